package com.aldelin.juguang.msgpush.sdk;

import e.a.b.e_2;
import e.a.c.a;

public class NewMsgPushService {

    /**
     * Marks the manager connected before re-registering listeners and before the optional connect
     * listener runs, so both see the connected state.
     */
    private a.a_2 onConnect = new a.a_2() {

        @Override
        public void call(Object... args) {
            MsgPushManager.getInstance().setConnect(true);

            MsgPushManager.getInstance().reRegListeners();

            if (MsgPushManager.getInstance().getConnectListener() != null) {
                MsgPushManager.getInstance().getConnectListener().call(args);
            }
        }
    };

    private a.a_2 onDisconnect = new a.a_2() {

        @Override
        public void call(Object... args) {
            MsgPushManager.getInstance().setConnect(false);

            if (MsgPushManager.getInstance().getDisConnectListener() != null) {
                MsgPushManager.getInstance().getDisConnectListener().call(args);
            }
        }
    };

    private a.a_2 onConnectError = new a.a_2() {

        @Override
        public void call(Object... args) {
            // The error args reach the manager before the flag is cleared. This handler serves
            // both connect_error and connect_timeout.
            MsgPushManager.getInstance().onConnectError(args);
            MsgPushManager.getInstance().setConnect(false);
        }
    };

    /**
     * 断开连接
     */
    protected void disconnect() {
        e_2 socket = MsgPushManager.getInstance().getSocket();
        // With no socket nothing happens, not even logout. Otherwise user info is released before
        // doDisConnect runs.
        if (socket != null) {
            socket.a("leaveAndDisConnect", "");

            // 释放用户信息
            MsgPushManager.getInstance().logout();

            socket.e();
            // These are the same four event names and handlers as in initSocket; keep the two
            // lists matched.
            socket.a("connect", onConnect);
            socket.a("disconnect", onDisconnect);
            socket.a("connect_error", onConnectError);
            socket.a("connect_timeout", onConnectError);

            // 断开连接
            MsgPushManager.getInstance().doDisConnect();
        }
    }

    protected void initSocket() {
        e_2 socket = MsgPushManager.getInstance().getSocket();
        if (socket != null) {
            socket.b("connect", onConnect);
            socket.b("disconnect", onDisconnect);
            socket.b("connect_error", onConnectError);
            socket.b("connect_timeout", onConnectError);

            socket.c();
        }
    }

    protected void onDestroy() {
        disconnect();
    }

    /**
     * 重连
     */
    protected void reConnect() {
        e_2 socket = MsgPushManager.getInstance().getSocket();
        if (socket != null) {
            socket.a("connect", onConnect);
            socket.a("disconnect", onDisconnect);
            socket.a("connect_error", onConnectError);
            socket.a("connect_timeout", onConnectError);

            socket.e();
        }

        // Socket creation failures are printed and swallowed, so reConnect never throws.
        // initSocket runs only when createSocket returns non-null.
        try {
            if (MsgPushManager.getInstance().createSocket() != null) {
                initSocket();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
