/*
 * Mutable holder for a plain pushed message: its id, type, content, sender namespace, namespace
 * and an offline-support flag. There is no validation, and every field is null or false until set.
 */
package com.aldelin.juguang.msgpush.sdk.bean;

/**
 *
 * 普通消息体
 *
 */
public class MsgPushBean {
    /** 消息ID */
    private String mgsId;

    /** 消息类型 */
    private String msgType;

    /** 消息内容 */
    private String msgContent;

    /** 发送者Id */
    private String clientNamespace;

    /**
     * A primitive boolean, so it reads false when it was never set.
     */
    private boolean suportOffline;

    /**
     * Kept apart from clientNamespace, which the field comment describes as the sender id.
     */
    private String namespace;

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

    public boolean isSuportOffline() {
        return suportOffline;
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

    public void setSuportOffline(boolean suportOffline) {
        this.suportOffline = suportOffline;
    }

}
