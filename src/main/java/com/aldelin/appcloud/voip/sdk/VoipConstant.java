/*
 * Collects the shared keys and fixed values of the VoIP layer. Most are names of Intent extras
 * that carry call data, room details and media switches between components. The rest are call-type
 * tags, resolution strings and a request code.
 */
package com.aldelin.appcloud.voip.sdk;

public class VoipConstant {

    public static final String SERVER_HOST = "192.168.199.219";

    public static final String Default_APPID = "1234567890abcdefg";
    public static final String EXTRA_AppKey = "tqvoip.io.appKey";
    public static final String EXTRA_ClientNamespace = "tqvoip.io.clientNamespace";
    public static final String NAMESPACE_DEFAULT = "com.aldelin.message.user";
    public static final String EXTRA_TARGETID = "tqvoip.io.targetid";
    public static final String EXTRA_conversationType = "tqvoip.io.conversationType";
    /**
     * Unlike most keys here this one has no prefix, so senders and readers must use the bare name.
     * VoipManager pairs it with callType_SINGLE for one-to-one video calls.
     */
    public static final String EXTRA_callType = "callType";
    public static final String callType_SINGLE = "single";
    public static final String callType_MULTI = "multi";

    public static final String EXTRA_CALL_DATA = "tqvoip.io.EXTRA_CALL_DATA";


    public static final String EXTRA_CallDataParcelable = "com.aldelin.callDataParcelable";

    public static final  String RESOLUTION = "RESOLUTION";
    /**
     * Resolution values are text made of two numbers joined by x. They are stored under the
     * RESOLUTION key.
     */
    public static final  String RESOLUTION_LOW = "288x352";// 低分辨率
    public static final  String RESOLUTION_MEDIUM = "480x640";// 中分辨率
    public static final  String RESOLUTION_HIGH = "720x1280";// 高分辨率

    public static final  String FPS = "FPS";

    public static final String EXTRA_CAMERA = "tqvoip.io.EXTRA_CAMERA";
    public static final String EXTRA_OBSERVER = "tqvoip.io.EXTRA_OBSERVER";

    // 发起连接请求标识
    public final static int CONNECTION_REQUEST = 1;


    public static final String EXTRA_ENABLE_INVITE = "tqvoip.io.EXTRA_ENABLE_INVITE";

    public static final String EXTRA_ROOMID = "tqvoip.io.ROOMID";
    /**
     * VoipManager writes this key as the literal "callAction" rather than through this constant,
     * so the two strings must stay equal.
     */
    public static final String EXTRA_callAction = "callAction";

    public static final String EXTRA_ROOM_TITLE = "tqvoip.io.EXTRA_ROOM_TITLE";
    public static final String EXTRA_ROOM_CREATOR = "tqvoip.io.EXTRA_ROOM_CREATOR";

    // 自定义连接
    public final static String EXTRA_SERVER_URL = "tqvoip.io.EXTRA_SERVER_URL";
    public final static String EXTRA_SEND_URL = "tqvoip.io.EXTRA_SEND_URL";
}
