/*
 * Holds the push server addresses and converts them to and from a flat JSON object keyed by the
 * KEY_ constants. fromJson and toJson cover the same six fields: server, socket connection URL,
 * and the send-message, join-room, leave-room and bind-user URLs. myRoomsUrl, roomMembersUrl and
 * offlineMsgsUrl are not part of the JSON form, so they stay null after parsing unless set in
 * code.
 */
package com.aldelin.juguang.msgpush.sdk.bean;

import com.aldelin.juguang.msgpush.sdk.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 服务器配置信息表
 */
public class ClientConfigBean implements Serializable {

    /**
     * Changing this value makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 8630719584356615199L;

    /**
     * These key names are the JSON contract for both directions; renaming one means JSON written
     * under the old name no longer fills that field.
     */
    private static final String KEY_SOCKET_SERVER_URL = "socket_server_url";
    private static final String KEY_SEND_MESSAGE_URL = "send_message_url";
    private static final String KEY_JOIN_ROOM_URL = "join_room_url";
    private static final String KEY_LEAVE_ROOM_URL = "leave_room_url";

    private static final String KEY_BIND_USER_URL = "bind_user_url";
    private static final String KEY_SERVER = "server";

    /** 服务地址 */
    public String server;

    /** 连接地址 */
    public String socketServerUrl;

    /** 发送消息 HTTP 接口地址 */
    public String sendMessageUrl;

    /** 进入房间接口地址 */
    public String joinRoomUrl;

    /** 离开房间接口地址 */
    public String leaveRoomUrl;

    /** 绑定用户 */
    public String bindUserUrl;

    /** 我所在的房间列表接口地址 */
    public String myRoomsUrl;

    /** 房间成员列表接口地址 */
    public String roomMembersUrl;

    /** 查询离线消息接口地址 */
    public String offlineMsgsUrl;

    public ClientConfigBean() {
    }

    /**
     * Fills only the six mapped fields from the given JSON text, using JsonUtil for parsing and
     * lookup.
     */
    public ClientConfigBean(String json) {
        fromJson(json);
    }

    private void fromJson(String json) {
        JSONObject jsonObject = JsonUtil.newJsonObject(json);

        socketServerUrl = JsonUtil.getString(jsonObject, KEY_SOCKET_SERVER_URL);

        sendMessageUrl = JsonUtil.getString(jsonObject, KEY_SEND_MESSAGE_URL);

        joinRoomUrl = JsonUtil.getString(jsonObject, KEY_JOIN_ROOM_URL);

        leaveRoomUrl = JsonUtil.getString(jsonObject, KEY_LEAVE_ROOM_URL);

        bindUserUrl = JsonUtil.getString(jsonObject, KEY_BIND_USER_URL);

        server = JsonUtil.getString(jsonObject, KEY_SERVER);

    }

    public String toJson() {

        // org.json's put with a null value leaves that key out, so a field that is still null
        // produces no key in the output.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_SOCKET_SERVER_URL, socketServerUrl);
            jsonObject.put(KEY_SEND_MESSAGE_URL, sendMessageUrl);
            jsonObject.put(KEY_JOIN_ROOM_URL, joinRoomUrl);
            jsonObject.put(KEY_LEAVE_ROOM_URL, leaveRoomUrl);
            jsonObject.put(KEY_BIND_USER_URL, bindUserUrl);
            jsonObject.put(KEY_SERVER, server);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

}
