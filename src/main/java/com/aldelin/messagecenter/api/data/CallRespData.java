/*
 * Serializable reply packet that carries the source and target ids, the app id, the call status
 * and the conversation id, exposed only through getters and setters.
 */
package com.aldelin.messagecenter.api.data;

import java.io.Serializable;

/**
 * 应答数据包<br/>
 * 类说明
 *
 */
public class CallRespData implements Serializable{

	private static final long serialVersionUID = 1L;
	/** 服务 源*/
	private String sourceId;
	/** 服务 目标*/
	private String targetId;
	/** 用户appId*/
	private String appId;
	/**调用状态*/
	private Integer status;
	/**应答video Chat Id*/
	private String convId;
	
	
	public String getAppId() {
		return appId;
	}
	public String getConvId() {
		return convId;
	}
	public String getSourceId() {
		return sourceId;
	}
	/**
	 * status is a boxed Integer that stays null until set, so callers that unbox it must check for
	 * null first.
	 */
	public Integer getStatus() {
		return status;
	}
	public String getTargetId() {
		return targetId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public void setConvId(String convId) {
		this.convId = convId;
	}
	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}
}
