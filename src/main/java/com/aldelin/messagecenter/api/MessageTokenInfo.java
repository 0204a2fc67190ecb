/*
 * Pairs a MessageInfo with a token; MsgAuthUtil.wrapMsgTokenInfo builds one, and
 * MsgTokenApi.sendMsgByToken posts it as JSON.
 */
package com.aldelin.messagecenter.api;

import java.io.Serializable;

public class MessageTokenInfo implements Serializable {

	private static final long serialVersionUID = -8576865453790453521L;
	private String token;
	private MessageInfo info;
	public MessageInfo getInfo() {
		return info;
	}
	public String getToken() {
		return token;
	}
	public void setInfo(MessageInfo info) {
		this.info = info;
	}
	public void setToken(String token) {
		this.token = token;
	}
	
	
}
