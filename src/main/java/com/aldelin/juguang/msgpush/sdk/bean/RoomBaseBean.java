/*
 * Room identity data, made of namespace, client namespace, room and source id, with a conversion
 * into the messagecenter API's MessageInfo. That MessageInfo is a different type from the
 * MessageInfo in this package. Subclasses override the conversion to add message fields.
 */
package com.aldelin.juguang.msgpush.sdk.bean;

public class RoomBaseBean {

    /** 身份(命名空间) */
    private String namespace;

    /** 身份(客户端命名空间) */
    private String clientNamespace;

    private String room;

    private String sourceId;

    public String getClientNamespace() {
        return clientNamespace;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getRoom() {
        return room;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setClientNamespace(String clientNamespace) {
        this.clientNamespace = clientNamespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * 转换为 封装II sdk中的 MessageInfo 结构
     */
    public com.aldelin.messagecenter.api.MessageInfo toMessageInfo() {
        com.aldelin.messagecenter.api.MessageInfo messageInfo = new com.aldelin.messagecenter.api.MessageInfo();
        messageInfo.setNamespace(getNamespace());
        messageInfo.setClientNamespace(getClientNamespace());
        messageInfo.setRoom(getRoom());
        messageInfo.setSourceId(getSourceId());

        return messageInfo;
    }

}
