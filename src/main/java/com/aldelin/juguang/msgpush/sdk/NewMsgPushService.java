/*
 * Manages the lifecycle of the socket.io client socket held by MsgPushManager. initSocket attaches
 * connect, disconnect, error and timeout listeners and then connects; disconnect and reConnect
 * detach those same listeners again. The listeners copy the socket state into MsgPushManager's
 * connected flag and pass the events on to the callbacks registered there. Because the listener
 * objects live in fields, the instances passed to off are the same ones that were passed to on.
 * reConnect has MsgPushManager create a new socket and wires it up only when creation returns
 * non-null.
 */
package com.aldelin.juguang.msgpush.sdk;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

public class NewMsgPushService {

    /**
     * Sets the connected flag and calls reRegListeners before the caller's connect listener, so
     * that callback runs with both already done.
     */
    private Emitter.Listener onConnect = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            MsgPushManager.getInstance().setConnect(true);

            MsgPushManager.getInstance().reRegListeners();

            if (MsgPushManager.getInstance().getConnectListener() != null) {
                MsgPushManager.getInstance().getConnectListener().call(args);
            }
        }
    };

    private Emitter.Listener onDisconnect = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            MsgPushManager.getInstance().setConnect(false);

            if (MsgPushManager.getInstance().getDisConnectListener() != null) {
                MsgPushManager.getInstance().getDisConnectListener().call(args);
            }
        }
    };

    /**
     * Handles both connect_error and connect_timeout: it passes the arguments to MsgPushManager
     * first and clears the connected flag afterwards.
     */
    private Emitter.Listener onConnectError = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            MsgPushManager.getInstance().onConnectError(args);
            MsgPushManager.getInstance().setConnect(false);
        }
    };

    /**
     * 断开连接
     */
    protected void disconnect() {
        Socket socket = MsgPushManager.getInstance().getSocket();
        if (socket != null) {
            // The leave event is emitted before user info is released and before the socket is
            // closed.
            socket.emit("leaveAndDisConnect", "");

            // 释放用户信息
            MsgPushManager.getInstance().logout();

            // Listeners are removed only after disconnect(), so onDisconnect can still run for
            // this close and clear the flag.
            socket.disconnect();
            socket.off("connect", onConnect);
            socket.off("disconnect", onDisconnect);
            socket.off("connect_error", onConnectError);
            socket.off("connect_timeout", onConnectError);

            // 断开连接
            MsgPushManager.getInstance().doDisConnect();
        }
    }

    /**
     * Does nothing when MsgPushManager holds no socket; the listeners are attached before
     * connect() so the first connect event reaches onConnect.
     */
    protected void initSocket() {
        Socket socket = MsgPushManager.getInstance().getSocket();
        if (socket != null) {
            socket.on("connect", onConnect);
            socket.on("disconnect", onDisconnect);
            socket.on("connect_error", onConnectError);
            socket.on("connect_timeout", onConnectError);

            socket.connect();
        }
    }

    protected void onDestroy() {
        disconnect();
    }

    /**
     * 重连
     */
    protected void reConnect() {
        // Listeners are detached before disconnect(), so closing the old socket neither changes
        // the connected flag nor calls the caller's disconnect listener.
        Socket socket = MsgPushManager.getInstance().getSocket();
        if (socket != null) {
            socket.off("connect", onConnect);
            socket.off("disconnect", onDisconnect);
            socket.off("connect_error", onConnectError);
            socket.off("connect_timeout", onConnectError);

            socket.disconnect();
        }

        // If createSocket returns null, no socket is wired up; any exception is printed and
        // swallowed, and the method returns normally.
        try {
            if (MsgPushManager.getInstance().createSocket() != null) {
                initSocket();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
