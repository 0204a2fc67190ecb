/*
 * Serializable carrier for a push message, holding its type, intent, target client ids, client
 * types, message and notice title and content, app keys, access key, id and an extra value. It has
 * no logic beyond getters and setters, and every field is null until set. The array fields are
 * stored and returned by reference.
 */
package com.aldelin.juguang.msgpush.sdk.bean;

import java.io.Serializable;

public class MessageInfo implements Serializable {

    /**
     * Changing this value makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 8855662310815543072L;

    private String messageType;
    private String intent;
    private String[] targetClientId;
    private String[] clientTypeSet;
    private String messageTitle;
    private String messageContent;
    private String noticeTitle;
    private String noticeContent;
    private String[] appKeySet;
    private String accessKey;
    private String msgId;
    private String extraValue;

    public String getAccessKey() {
        return accessKey;
    }

    /**
     * Returns the stored array itself, so any change the caller makes to it is visible in this
     * bean.
     */
    public String[] getAppKeySet() {
        return appKeySet;
    }

    public String[] getClientTypeSet() {
        return clientTypeSet;
    }

    public String getExtraValue() {
        return extraValue;
    }

    public String getIntent() {
        return intent;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getNoticeContent() {
        return noticeContent;
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }

    /**
     * Returns the array held by the bean, not a copy.
     */
    public String[] getTargetClientId() {
        return targetClientId;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    /**
     * Keeps the caller's array by reference, so later edits to it by the caller change this bean
     * too.
     */
    public void setAppKeySet(String[] appKeySet) {
        this.appKeySet = appKeySet;
    }

    public void setClientTypeSet(String[] clientTypeSet) {
        this.clientTypeSet = clientTypeSet;
    }

    public void setExtraValue(String extraValue) {
        this.extraValue = extraValue;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setNoticeContent(String noticeContent) {
        this.noticeContent = noticeContent;
    }

    public void setNoticeTitle(String noticeTitle) {
        this.noticeTitle = noticeTitle;
    }

    /**
     * The array is kept as passed, and null is accepted.
     */
    public void setTargetClientId(String[] targetClientId) {
        this.targetClientId = targetClientId;
    }
}
