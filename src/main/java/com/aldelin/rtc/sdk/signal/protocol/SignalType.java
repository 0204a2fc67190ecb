package com.aldelin.rtc.sdk.signal.protocol;

/**
 * 描述可能的信令消息类型。
 * 每个枚举常量表示一种特定的信令消息类型。
 */
public enum SignalType {
    /**
     * 客户端向服务器注册,请求召开视频会议
     */
    New("new"),
    /**
     * 客户端向服务器请求接受视频会议
     */
    Invite("invite"),
    /**
     * 服务端通知发起invite人用户是否可以接收会议
     */
    Reply("reply"),
    /**
     * 客户端发起的SDP描述
     */
    Offer("offer"),
    /**
     * 服务端返回的SDP描述
     */
    Answer("answer"),
    /**
     * 服务端返回的candidate
     */
    Candidate("candidate"),
    /**
     * 心跳信息
     */
    KeepAlive("keepalive"),

    /**
     * 用于将对peer连接的引用删除，之后应该断开webRTC peer连接，并关闭视频流
     */
    Bye("bye"),


    /***************多人音视频通话*************/
    Join("join"),
    Leave("leave"),
    Joined("joined"),
    Left("left"),

    /***************房间相关消息,同时只能在一个room中****************/
    /**
     * 房间消息：通知加入房间
     */
    RoomJoin("room_user_join"),
    /**
     * 房间消息：通知退出房间
     */
    RoomLeave("room_user_leave"),
    /**
     * 由服务器通知，对方有更新
     */
    RoomUpdate("room_update"),
    /**
     * 房间消息：控制房间
     */
    RoomControl("room_control"),
    /**
     * 房间消息：房间成员列表
     */
    Peers("peers");
    /**
     * 私有变量，用于存储每个枚举类型的消息类型值
     */
    private final String value;

    /**
     * 构造函数，用于初始化消息类型的值。
     * @param value 消息类型的字符串表示
     */
    SignalType(String value) {
        // These strings are the wire type names matched by fromValue. They must stay unique, and
        // changing one breaks matching with the server.
        this.value = value;
    }

    /**
     * 获取信令消息类型的值。
     *
     * @return 信令消息的字符串表示。
     */
    public String getValue() {
        return value;
    }

    /**
     * 从字符串值返回相应的 SignalType 枚举。
     *
     * @param value 信令消息的字符串表示
     * @return 相应的 SignalType。
     * @throws IllegalArgumentException 如果找不到匹配的 SignalType。
     */
    public static SignalType fromValue(String value) throws IllegalArgumentException {
        // The match is exact and case-sensitive. Null or unknown input ends in
        // IllegalArgumentException, never in a null result.
        for (SignalType signalType : SignalType.values()) {
            if (signalType.getValue().equals(value)) {
                return signalType;
            }
        }
        throw new IllegalArgumentException("未匹配到对应的枚举值");
    }

}
