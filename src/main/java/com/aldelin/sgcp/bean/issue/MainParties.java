package com.aldelin.sgcp.bean.issue;

import com.aldelin.sgcp.bean.PropertyDictSimple;

import java.io.Serializable;

/**
 * 事件的当事人
 */
public class MainParties implements Serializable {
	private static final long serialVersionUID = 1L;

	private String partyName;
	private PropertyDictSimple certifivateType;
	private String certifivateNumber;
	private String partyLinkPattern;
	private String partyAddress;

	public String getPartyName() {
		return partyName;
	}

	public void setPartyName(String partyName) {
		this.partyName = partyName;
	}

	public PropertyDictSimple getCertifivateType() {
		return certifivateType;
	}

	public void setCertifivateType(PropertyDictSimple certifivateType) {
		this.certifivateType = certifivateType;
	}

	public String getCertifivateNumber() {
		return certifivateNumber;
	}

	public void setCertifivateNumber(String certifivateNumber) {
		this.certifivateNumber = certifivateNumber;
	}

	public String getPartyLinkPattern() {
		return partyLinkPattern;
	}

	public void setPartyLinkPattern(String partyLinkPattern) {
		this.partyLinkPattern = partyLinkPattern;
	}

	public String getPartyAddress() {
		return partyAddress;
	}

	public void setPartyAddress(String partyAddress) {
		this.partyAddress = partyAddress;
	}
}
