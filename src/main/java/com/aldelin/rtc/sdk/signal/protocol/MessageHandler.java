package com.aldelin.rtc.sdk.signal.protocol;

import android.os.Handler;

/**
 * 消息处理器抽象类
 *
 * <p>
 * 该类提供了一种机制来处理信令消息，并管理回调消息和Ui线程执行。
 *
 * @param <T> 这是一个泛型参数，代表与该消息处理器相关的基类
 */
public abstract class MessageHandler<T extends BaseSession> {

    /**
     * 一个消息回调接口
     * 定义了发送信令消息的方法。
     */
    @FunctionalInterface
    public interface MessageCallback {
        void send(SignalType type, com.alibaba.fastjson.JSONObject data);
    }

    /**
     * 房间事件监听
     */
    public interface SessionCallback<T extends BaseSession> {
        void onSessionStarted(T room);

        void onSessionFailed(T room, String reason);
        void onStreamStateChanged(boolean isAudioStreamEnabled, boolean isVideoStreamEnabled);


        void onSessionClosed(T room);
    }
    private final Handler uiHandler;
    /**
     * Outgoing-message callback, not a Room instance. It stays null until setRoom.
     */
    protected MessageCallback signaling;

    /**
     *
     *<p>Constructs a new MessageHandler instance.</p>
     *
     * @param uiHandler the handler for posting messages to the UI thread
     */
    public MessageHandler(Handler uiHandler) {
        this.uiHandler = uiHandler;
    }
    /**
     * 设置消息回调
     * @param mcb 用于发送信令消息的回调
     */
    public void setRoom(MessageCallback mcb) {
        this.signaling = mcb;
    }
    
    /**
     * UI线程执行
     * @param runnable 需要在UI线程执行的任务
     */
    public void post(Runnable runnable) {
        // The task is always queued on the handler's looper, even when the caller is already on
        // that thread.
        uiHandler.post(runnable);
    }

    /**
     * 处理信令消息。
     *
     * <p>
     * 这是一个抽象方法，应该由子类实现以处理传入的消息。
     *
     * @param type 信令消息的类型。
     * @param data 消息数据。
     */
    public abstract void handleMessage(SignalType type, com.alibaba.fastjson.JSONObject data);

    /**
     * 获取此处理器支持的信令消息类型。
     *
     * <p>
     * 这是一个抽象方法，应该由子类实现以指定它们支持的消息类型。
     *
     * @return 支持的信令消息类型数组
     */
    public abstract SignalType[] getSupportedTypes();
}
