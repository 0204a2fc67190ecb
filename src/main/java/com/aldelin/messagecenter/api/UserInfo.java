/*
 * Identifies a user by id, namespace and client namespace; UserTokenInfo pairs it with a token.
 * Every field starts null, and the setters accept any value.
 */
package com.aldelin.messagecenter.api;

import java.io.Serializable;

public class UserInfo implements Serializable {

	private static final long serialVersionUID = -4389588223618563165L;
	private String  userId		;
	private String  clientNamespace	 ;
	private String namespace ;
	public String getClientNamespace() {
		return clientNamespace;
	}
	public String getNamespace() {
		return namespace;
	}
	public String getUserId() {
		return userId;
	}
	public void setClientNamespace(String clientNamespace) {
		this.clientNamespace = clientNamespace;
	}
	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}

	
}
