/*
 * Room join or leave operation parsed from JSON text with action, clientid and room keys.
 */
package com.aldelin.juguang.msgpush.sdk.bean;

import com.aldelin.messagecenter.api.util.StringUtil;

import org.json.JSONObject;

public class RoomOperateBean {
    /** 加入房间 */
    public static final String Action_Join = "join";

    /** 离开房间 */
    public static final String Action_Leave = "leave";

    private String action;

    private String clientid;

    private String room;

    /**
     * Returns null for empty input, or when the text does not parse as a JSON object (the error is
     * printed).
     */
    public static RoomOperateBean toRoomOperateBean(String data) {
        if (StringUtil.isEmpty(data)) {
            return null;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(data);
            RoomOperateBean bean = new RoomOperateBean();
            // optString gives "" for a missing key, so parsing "{}" returns a bean whose room,
            // clientid and action are all "".
            bean.setRoom(jsonObject.optString("room"));
            bean.setClientid(jsonObject.optString("clientid"));
            bean.setAction(jsonObject.optString("action"));
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getAction() {
        return action;
    }

    public String getClientid() {
        return clientid;
    }

    public String getRoom() {
        return room;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setClientid(String clientid) {
        this.clientid = clientid;
    }

    public void setRoom(String room) {
        this.room = room;
    }

}
