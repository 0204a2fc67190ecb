package com.aldelin.messagecenter.api.data;

import java.io.Serializable;

/**
 * An app registered with the message center: its id, the key it calls with and the secret its
 * requests are signed with (for SHA1WithRSA, the Base64 public key).
 */
public class AppSecredVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private String appId;
	private String appKey;
	private String appSecret;

	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getAppSecret() {
		return appSecret;
	}
}
