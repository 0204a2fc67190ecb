/*
 * Carries one message: where it goes (namespace, client namespace, room, target client ids), what
 * it holds (id, type, content) and delivery options (offline support, timeout, offline time,
 * send-success check). MsgApi posts it directly as JSON, while MessageSecredInfo and
 * MessageTokenInfo wrap it for the signed and token requests. fastjson builds the JSON keys from
 * the getter names, so getMgsId yields the key mgsId, and renaming a getter changes what the agent
 * receives.
 */
package com.aldelin.messagecenter.api;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 消息实体类
 */
public class MessageInfo implements Serializable {

	private static final long serialVersionUID = -4389588223618563165L;
	private String  room		;
	private String  mgsId	 ;
	private String sourceId ;
	/**
	 * Boxed Boolean, so it has three states: true, false, or null when never set.
	 */
	private Boolean  suportOffline;
	private Long timeOut ;
	private Boolean  suportSendSuccessCheck;
	private String namespace ;
	/**
	 * The setter stores the caller's array and the getter hands that same array back, so changing
	 * its elements later also changes this message.
	 */
	private String targetClientId[] ;
	private String clientNamespace ;
	private String msgType;
	private String msgContent ;
	private Long offlineTime ;
	public String getClientNamespace() {
		return clientNamespace;
	}
	public String getMgsId() {
		return mgsId;
	}
	public String getMsgContent() {
		return msgContent;
	}
	public String getMsgType() {
		return msgType;
	}
	public String getNamespace() {
		return namespace;
	}

	public Long getOfflineTime() {
		return offlineTime;
	}
	public String getRoom() {
		return room;
	}
	public String getSourceId() {
		return sourceId;
	}
	public Boolean getSuportOffline() {
		return suportOffline;
	}
	public Boolean getSuportSendSuccessCheck() {
		return suportSendSuccessCheck;
	}
	
	public String[] getTargetClientId() {
		return targetClientId;
	}
	public Long getTimeOut() {
		return timeOut;
	}
	public void setClientNamespace(String clientNamespace) {
		this.clientNamespace = clientNamespace;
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
	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}
	
	public void setOfflineTime(Long offlineTime) {
		this.offlineTime = offlineTime;
	}
	public void setRoom(String room) {
		this.room = room;
	}
	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}
	public void setSuportOffline(Boolean suportOffline) {
		this.suportOffline = suportOffline;
	}
	public void setSuportSendSuccessCheck(Boolean suportSendSuccessCheck) {
		this.suportSendSuccessCheck = suportSendSuccessCheck;
	}
	public void setTargetClientId(String[] targetClientId) {
		this.targetClientId = targetClientId;
	}
	public void setTimeOut(Long timeOut) {
		this.timeOut = timeOut;
	}
	/**
	 * Arrays.toString prints each target id, e.g. [user1, user2], or null when no array was set;
	 * msgContent appears in full.
	 */
	@Override
	public String toString() {
		return "MessageInfo [mgsId=" + mgsId + ", sourceId=" + sourceId + ", suportOffline=" + suportOffline
				+ ", timeOut=" + timeOut + ", suportSendSuccessCheck=" + suportSendSuccessCheck + ", clientNamespace="
				+ clientNamespace + ", namespace=" + namespace + ", room=" + room + ", targetClientId="
				+ Arrays.toString(targetClientId) + ", msgType=" + msgType + ", msgContent="+msgContent+", offlineTime=" + offlineTime + "]";
	}
	
		
}
