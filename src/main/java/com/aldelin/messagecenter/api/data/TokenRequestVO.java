/*
 * Serializable request an app user sends to obtain a token. appId, appKey and userId identify the
 * caller, and sign is computed over them with the method named in secretMethod, as
 * MsgAuthUtil.wrapTokenSignInfo fills it.
 */
package com.aldelin.messagecenter.api.data;

import java.io.Serializable;

/**
 * 用户申请token对象<br/>
 * 类说明
 *
 */
public class TokenRequestVO implements Serializable{

	private static final long serialVersionUID = -5180176217566209446L;

	/**
	 * These three fields are public, so they can be changed without the setters, while
	 * secretMethod and sign are reached only through their accessors.
	 */
	public String appId;
	public String appKey;
	public String userId;
	private String secretMethod;
	private String sign;

	
	/**
	 * 调用方appId
	 */
	public String getAppId() {
		return appId;
	}
	/**
	 * 调用方appKey
	 */
	public String getAppKey() {
		return appKey;
	}
	/**
	 * 该用户所使用的签名方式
	 */
	public String getSecretMethod() {
		// wrapTokenSignInfo stores the method it was given here, and a value matching neither
		// MsgAuthConstant name there, null included, means the MD5 hex branch was used.
		return secretMethod;
	}
	/**
	 * 用户通过指定的加密方式，签名返回的字符串
	 */
	public String getSign() {
		return sign;
	}
	/**
	 * 该用户在appid中的唯一标识
	 */
	public String getUserId() {
		return userId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
	public void setSecretMethod(String secretMethod) {
		this.secretMethod = secretMethod;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}

}
