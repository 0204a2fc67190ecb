package com.aldelin.sgcp.bean;

public class PropertyDict extends PropertyDictSimple {

	private static final long serialVersionUID = 1L;

	private int displaySeq;

	public void setId(long id) {
		setId(Long.valueOf(id));
	}

	public int getDisplaySeq() {
		return displaySeq;
	}

	public void setDisplaySeq(int displaySeq) {
		this.displaySeq = displaySeq;
	}
}
