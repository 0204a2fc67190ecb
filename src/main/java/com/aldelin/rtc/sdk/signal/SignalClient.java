/*
 * Connects to the signaling server over a ws or wss URL built from SdkConfig.settings, tracks the
 * connection state it inherits, and routes messages both ways. The room manager sends outgoing
 * messages through sendMessage, which wraps each one with its type and the sender id and writes it
 * only while the state is OPEN. Incoming text is parsed into a type and a data object, then
 * dispatched to every handler that lists that type. The self id should be set before the
 * connection opens, because onOpened registers it, and incoming messages are ignored until the
 * connection reports REGISTERED.
 */
package com.aldelin.rtc.sdk.signal;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.aldelin.rtc.sdk.RtcOptions;
import com.aldelin.rtc.sdk.SdkConfig;
import com.aldelin.rtc.sdk.signaling.SignalingClient;
import com.aldelin.rtc.sdk.signal.protocol.BaseSignalClient;
import com.aldelin.rtc.sdk.signal.protocol.MessageHandler;
import com.aldelin.rtc.sdk.signal.protocol.SignalType;

/**
 * 信令客户端
 */
public class SignalClient extends BaseSignalClient implements SignalingClient.SignalingListener {
    /**
     * Main-looper handler given to the room manager, so its work can be posted to the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MessageHandler[] handlers;
    /**
     * Added as "from" to every outgoing message and registered when the connection opens;
     * setSelfId keeps only its first argument here.
     */
    String selfId;
    private SignalingClient connection;
    private RoomManager roomHandler;

    /**
     * 初始化房间处理器及其他消息处理组件
     */
    public SignalClient() {
        roomHandler = new RoomManager(mainHandler);
        // The room manager sends through this client's sendMessage, which ties its output to this
        // client's state check.
        roomHandler.setRoom(this::sendMessage);
        // The room manager is the only handler, so dispatch can reach only it for types other than
        // Peers.
        handlers = new MessageHandler[]{roomHandler};
    }
    public void setSelfId(String id,String mediaId) {
        selfId = id;
    }
    /**
     * 发送消息到服务器
     *
     * @param type 消息类型，表示要发送的消息的种类
     * @param data 消息数据，包含需要发送的具体信息
     */
    public void sendMessage(SignalType type, com.alibaba.fastjson.JSONObject data) {
        String action = "-------------- Send Message -- Type:" + type.getValue() + "" ;
        data.toString();
        // In any other state the message is dropped without an error. Example: type Bye with data
        // {} goes out as {"type":"bye","data":{"from":selfId}}; the caller's data object itself
        // gains the "from" key.
        if (state == ConnectionState.OPEN) {
            com.alibaba.fastjson.JSONObject newData = new com.alibaba.fastjson.JSONObject();
            try {
                newData.put("type", type.getValue());
                data.put("from",selfId);
                newData.put("data", data);
                connection.sendJson(newData);
            } catch (com.alibaba.fastjson.JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 断开与服务器的连接
     *
     * 此方法主要用于处理客户端与服务器的连接断开操作如果连接状态为开放，它将首先发送一个告别消息给服务器，
     * 然后调用连接对象的disconnect方法来结束连接
     */
    public void disconnect() {
        // 发送告别消息
        if (state == ConnectionState.OPEN) {
            // Bye is sent while the state is still OPEN, because once the state is CLOSED
            // sendMessage drops everything.
            sendMessage(SignalType.Bye, new com.alibaba.fastjson.JSONObject());
        }

        // 更新状态为关闭
        state = ConnectionState.CLOSED;

        // 断开底层连接
        if (connection != null) {
            connection.disconnect(true);
        }
    }

    /**
     * 建立连接
     * 此方法用于初始化与服务器的连接如果当前状态已经是打开或连接中，
     * 则不执行任何操作这样可以避免重复连接
     */
    public void connect() {
        // A repeated call while OPEN or CONNECTING does nothing; from CLOSED or ERROR a fresh
        // SignalingClient replaces any old one, which is disconnected first.
        if (state != ConnectionState.OPEN && state != ConnectionState.CONNECTING) {
            state = ConnectionState.CONNECTING;

            String buildUrl = buildUrl(SdkConfig.settings);
            if (connection != null) {
                connection.disconnect(true);
            }
            connection = new SignalingClient(this);
            connection.connect(buildUrl, null);
        }
    }

    /**
     * 获取房间处理器
     *
     * @return 返回RoomManager实例，用于处理房间相关的逻辑
     */
    public RoomManager getRoomHandler() {
        return roomHandler;
    }

    private String buildUrl(RtcOptions settings) {
        // 配置基本服务地址
        String protocol = settings.secure ? "wss" : "ws";
        String defaultUrl = protocol + "://" + settings.host + (settings.port > 0 ? (":" + settings.port ) : "") + settings.appKey;

        return defaultUrl;
    }

    /**
     * 根据不同的信号类型分发执行不同的操作
     *
     * @param type 信号类型，用于确定具体的操作
     * @param data 传递的数据，以JSON格式表示
     */
    public void dispatch(SignalType type,  com.alibaba.fastjson.JSONObject data) {
        // Peers is handled here and never passed to the handlers; every other type goes through
        // the handler loop.
        switch (type) {
            case Peers:
                try {
                    String msg = "更新在线成员信息：当前在线人数：" + data.getJSONArray("peers").size();
                } catch (com.alibaba.fastjson.JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                for (MessageHandler handler : handlers) {
                    SignalType[] supportedTypes = handler.getSupportedTypes();
                    for (SignalType supportedType : supportedTypes) {
                        if (supportedType.equals(type)) {
                            handler.handleMessage(type,  data);
                            // This break leaves only the inner loop, so one handler gets a message
                            // at most once, while several handlers could each get it.
                            break;
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onOpened() {
        // The state becomes OPEN before registering and before the listener is told.
        state = ConnectionState.OPEN;
        //连接信令成功注册用户
        connection.register(selfId);
        notifyStateChanged(state);
    }

    @Override
    public void onMessage(String message) {
        // Until registration completes, incoming messages are dropped.
        if (connection.getState() != SignalingClient.State.REGISTERED) {

            return;
        }

        try {
            com.alibaba.fastjson.JSONObject data = com.alibaba.fastjson.JSON.parseObject(message);
            String strType = data.getString("type");
            if (TextUtils.isEmpty(strType)) {
                return;
            }
            // An unknown type string makes fromValue throw IllegalArgumentException, which the
            // catch below absorbs, so such messages are ignored; a missing "data" key passes null
            // to dispatch.
            SignalType type = SignalType.fromValue(strType);
            dispatch(type, data.getJSONObject("data"));
            switch (type) {
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onError(String error) {
        // ERROR and CLOSED both let a later connect call start over.
        state = ConnectionState.ERROR;
        notifyStateChanged(state);
    }

    @Override
    public void onClosed() {
        state = ConnectionState.CLOSED;
        notifyStateChanged(state);
    }

}
