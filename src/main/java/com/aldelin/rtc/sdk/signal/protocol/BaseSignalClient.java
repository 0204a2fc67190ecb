/*
 * Holds the connection state shared by signaling clients, starting at CLOSED, together with one
 * optional listener. Subclasses assign the state directly and then call notifyStateChanged, which
 * forwards the new state only when a listener is set. Setting a listener replaces the previous
 * one.
 */
package com.aldelin.rtc.sdk.signal.protocol;

/**
 * 信令基类
 */
public abstract class BaseSignalClient {
    public ConnectionStateListener connectionStateListener;
    /**
     * Public and mutable; assigning it does not notify anyone, so only a notifyStateChanged call
     * informs the listener.
     */
    public ConnectionState state = ConnectionState.CLOSED;

    /**
     * 通知连接状态变化
     *
     * 此方法在连接状态发生变化时通知已设置的监听器
     *
     * @param newState 新的连接状态，表示状态的变化结果
     */
    public void notifyStateChanged(ConnectionState newState) {
        // With no listener set, state changes are simply not reported.
        if (connectionStateListener != null) {
            connectionStateListener.onStateChanged(newState);
        }
    }

    /**
     * 设置连接状态变化监听器
     *
     * @param listener 连接状态变化监听器实例，用于处理连接状态的变化
     */
    public void setOnConnectionStateChangeListener(ConnectionStateListener listener) {
        this.connectionStateListener = listener;
    }

    public enum ConnectionState {
        CONNECTING,
        OPEN,
        CLOSED,
        ERROR
    }

    public interface ConnectionCallback {
        void onConnected();

        void onDisconnected();
    }

    /**
     * 连接状态变化监听
     *
     * 当连接状态发生变化时，回调方法 onStateChanged 会被调用
     */
    public interface ConnectionStateListener {
        void onStateChanged(ConnectionState newState);
    }
}
