/*
 * Serializable holder for a short message form: id, type, send time and content. With no
 * serialVersionUID declared, Java derives one from the class shape, so changing its members breaks
 * reading earlier serialized copies.
 */
package com.aldelin.messagecenter.api;

import java.io.Serializable;

public class SimpleMsgInfo implements Serializable {
	private String mgsId;
	private String msgType;
	private Long sendTime;
	private String msgContent;

	public String getMgsId() {
		return mgsId;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public String getMsgType() {
		return msgType;
	}

	public Long getSendTime() {
		return sendTime;
	}

	public void setMgsId(String mgsId) {
		this.mgsId = mgsId;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public void setSendTime(Long sendTime) {
		this.sendTime = sendTime;
	}

}
