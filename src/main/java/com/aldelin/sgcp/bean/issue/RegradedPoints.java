package com.aldelin.sgcp.bean.issue;

import java.io.Serializable;

/**
 * 事件的改判扣分记录
 */
public class RegradedPoints implements Serializable {
	private static final long serialVersionUID = 1L;
}
