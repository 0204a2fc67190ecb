/*
 * Serializable bean for sending video call data: the service and client namespaces, source and
 * target, app id and user token, call status and conversation id. Fields are filled through
 * setters, and only status has a starting value.
 */
package com.aldelin.messagecenter.api.data;

import com.aldelin.messagecenter.api.CallConstant;

import java.io.Serializable;

/**
 * 视频数据发送封装类<br/>
 * 类说明
 *
 */
public class CallVideoData implements Serializable{

	/**
	 * A fixed serialVersionUID keeps serialized instances readable across builds as long as the
	 * field layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	/** 服务namespace*/
	private String namespace;
	/** 客户端namespace*/
	private String clientNamespace;
	/** 服务 源*/
	private String sourceId;
	/** 服务 目标*/
	private String targetId;
	/** 用户appId*/
	private String appId;
	/** 用户token*/
	private String token;
	/**调用状态，默认 CallConstant.STATUS_OK*/
	private Integer status = CallConstant.STATUS_OK;
	/**应答video Chat Id*/
	private String convId;
	
	public String getAppId() {
		return appId;
	}
	public String getClientNamespace() {
		return clientNamespace;
	}
	public String getConvId() {
		return convId;
	}
	public String getNamespace() {
		return namespace;
	}
	public String getSourceId() {
		return sourceId;
	}
	public Integer getStatus() {
		return status;
	}
	public String getTargetId() {
		return targetId;
	}
	public String getToken() {
		return token;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public void setClientNamespace(String clientNamespace) {
		this.clientNamespace = clientNamespace;
	}
	public void setConvId(String convId) {
		this.convId = convId;
	}
	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}
	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}
	/**
	 * Passing null replaces the default CallConstant.STATUS_OK, and getStatus then returns null.
	 */
	public void setStatus(Integer status) {
		this.status = status;
	}
	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}
	public void setToken(String token) {
		this.token = token;
	}
}
