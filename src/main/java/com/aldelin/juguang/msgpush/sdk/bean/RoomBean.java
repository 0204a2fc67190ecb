/*
 * A room operation that adds a message type, join or leave, to the room identity and fills the
 * message fields during conversion.
 */
package com.aldelin.juguang.msgpush.sdk.bean;

import java.util.UUID;

public class RoomBean extends RoomBaseBean {
    /** 加入房间 */
    public static final String MsgType_Join = "join";
    /** 离开房间 */
    public static final String MsgType_Leave = "leave";

    /** 消息类型 */
    private String msgType;

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    /**
     * 转换为 封装II sdk中的 MessageInfo 结构
     */
    @Override
    public com.aldelin.messagecenter.api.MessageInfo toMessageInfo() {
        com.aldelin.messagecenter.api.MessageInfo messageInfo = new com.aldelin.messagecenter.api.MessageInfo();
        messageInfo.setNamespace(getNamespace());
        messageInfo.setClientNamespace(getClientNamespace());
        messageInfo.setRoom(getRoom());
        messageInfo.setSourceId(getSourceId());
        messageInfo.setMsgType(this.msgType);
        messageInfo.setMgsId(UUID.randomUUID().toString());
        // Content is the type and room joined by a colon: type "join" with room "r1" gives
        // "join:r1", and a null type gives "null:r1".
        messageInfo.setMsgContent(msgType + ":" + getRoom());

        return messageInfo;
    }
}
