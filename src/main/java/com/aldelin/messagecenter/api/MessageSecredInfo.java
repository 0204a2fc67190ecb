/*
 * Signed form of a message: the MessageInfo plus a signature, the name of the method used for it
 * and an app key. MsgAuthUtil.wrapMsgSignInfo builds one, and MsgSecredApi.sendMsgBySecred posts
 * it as JSON.
 */
package com.aldelin.messagecenter.api;

import java.io.Serializable;

public class MessageSecredInfo
	implements Serializable
{
	private static final long serialVersionUID = 4314519063525234186L;

	private String sign;
	private String secretMethod;
	private String appKey;
	private MessageInfo info;
	
	public String getAppKey()
	{
		return appKey;
	}

	public MessageInfo getInfo()
	{
		return info;
	}

	public String getSecretMethod()
	{
		return secretMethod;
	}

	public String getSign()
	{
		return sign;
	}

	public void setAppKey(String appKey)
	{
		this.appKey = appKey;
	}

	public void setInfo(MessageInfo info)
	{
		this.info = info;
	}

	public void setSecretMethod(String secretMethod)
	{
		this.secretMethod = secretMethod;
	}

	public void setSign(String sign)
	{
		this.sign = sign;
	}
}
