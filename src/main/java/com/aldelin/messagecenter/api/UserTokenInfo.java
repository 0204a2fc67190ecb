/*
 * Pairs a UserInfo with a token for serialization; both start null, and the setters accept any
 * value.
 */
package com.aldelin.messagecenter.api;

import java.io.Serializable;

public class UserTokenInfo implements Serializable {

	private static final long serialVersionUID = -8576865453790453521L;
	private String token;
	private UserInfo info;
	public UserInfo getInfo() {
		return info;
	}
	public String getToken() {
		return token;
	}
	public void setInfo(UserInfo info) {
		this.info = info;
	}
	public void setToken(String token) {
		this.token = token;
	}
	
	
}
