package com.aldelin.rtc.sdk.signaling;

import com.aldelin.rtc.sdk.RtcClient;

import com.aldelin.rtc.sdk.signal.protocol.SignalType;

import com.alibaba.fastjson.JSONObject;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one signaling connection. State goes NEW, then CONNECTED once the socket callback below
 * fires, then REGISTERED after register sends the registration message. CLOSED and ERROR are
 * final, because connect only runs from NEW.
 */
public class SignalingClient {
    // WebSocket客户端状态
    public enum State {
        NEW,
        CONNECTED,
        REGISTERED,
        CLOSED,
        ERROR
    }

    // 信令回调接口
    public interface SignalingListener {
        void onOpened();

        void onMessage(String message);

        void onClosed();

        void onError(String description);
    }

    private final SignalingListener listener;
    private String clientId;
    private String url;
    private volatile State state;
    private final Object lock = new Object();
    private boolean closed;
    private final List<String> pendingMessages = new ArrayList<String>();
    private WebSocket webSocket;

    /**
     * State is read and written here and by the public methods without the lock. Only the closed
     * flag is guarded by lock.
     */
    private WebSocketListener socketListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            if (state == State.CLOSED) {
                return;
            }
            SignalingClient.this.webSocket = webSocket;
            state = State.CONNECTED;
            // A clientId passed to register before the socket opened was only stored, so
            // registration happens here. Callers may register before or after connect.
            if (clientId != null) {
                register(clientId);
            }
            if (listener != null) {
                listener.onOpened();
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            // Text that arrives before CONNECTED, or after close or error, is dropped.
            if (state == State.CONNECTED || state == State.REGISTERED) {
                listener.onMessage(text);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {

        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Closes with code 1000, the same code disconnect uses.
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            // Sets closed before notify so a disconnect(true) caller waiting on lock sees it and
            // can stop waiting.
            synchronized (lock) {
                closed = true;
                lock.notify();
            }
            // If disconnect already set CLOSED, onClosed is not reported a second time.
            if (state != State.CLOSED) {
                state = State.CLOSED;
                listener.onClosed();
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable all, Response response) {
            synchronized (lock) {
                closed = true;
                lock.notify();
            }
            final String msg = all.getMessage();
            // A failure after a local disconnect is not reported. Otherwise state becomes ERROR
            // before the listener runs.
            if (state != State.CLOSED) {
                state = State.ERROR;
                listener.onError(msg);
            }
        }
    };



    public SignalingClient(SignalingListener listener) {
        this.listener = listener;
        this.clientId = null;
        this.state = State.NEW;
    }

    public State getState() {
        return this.state;
    }

    private void reportError(String error_msg) {
        // Only the first error is reported. Repeats while already in ERROR are dropped.
        if (state != State.ERROR) {
            state = State.ERROR;
            listener.onError(error_msg);
        }
    }

    public synchronized void send(String message){
        // 在新状态下排队传出消息。
        switch (state) {
            case NEW: case CONNECTED:
                // In this state we can queue outgoing messages.
                pendingMessages.add(message);
                return;
            case ERROR: case CLOSED:
                return;
            case REGISTERED:
                webSocket.send(message);
                break;
        }
    }

    // 建立连接返回连接状态
    public void connect(String wsUrl, String postUrl) {
        // Only one connect per instance. Calls after close or error do nothing.
        if (state != State.NEW) {
            return;
        }
        url = wsUrl;
        closed = false;

        // 建立连接websocket
        Request.Builder builder = new Request.Builder();
        builder.url(wsUrl);
        Request request = builder.build();
        webSocket = RtcClient.getInstance().getHttpClient().newWebSocket(request, socketListener);
    }

    public synchronized void register(String clientId) {
        this.clientId = clientId;
        // In any state but CONNECTED this only remembers clientId for the open callback.
        if (state != State.CONNECTED) {
            return;
        }

        JSONObject json = new JSONObject();
        try {
            // 注册到WebSocket服务器
            json.put("type", SignalType.New.getValue());
            JSONObject data = new JSONObject();
            data.put("name", clientId);
            data.put("id", clientId);
            data.put("user_agent", "rtc-android");
            json.put("data",data);
            webSocket.send(json.toString());
            // Must be REGISTERED before the flush. Otherwise send would append each message back
            // into the list being iterated and throw ConcurrentModificationException.
            state = State.REGISTERED;
            // 发送任何待处理的消息
            for (String message : pendingMessages) {
                send(message);
            }
            pendingMessages.clear();
        } catch (Exception e) {
            reportError("WebSocket register JSON error: " + e.getMessage());
        }
    }


    public void sendJson(JSONObject json){
        send(json.toString());
    }


    public void disconnect(boolean waitForComplete){
        // Bye is sent while still REGISTERED, since send in CONNECTED would only queue it.
        if (state == State.REGISTERED) {
            send("{\"type\": \"bye\"}");
            state = State.CONNECTED;
        }
        // Close WebSocket in CONNECTED or ERROR states, or in NEW once connect has started.
        if (state == State.CONNECTED || state == State.ERROR || (state == State.NEW && webSocket != null)) {
            // Set before the close callback runs, so that callback does not report onClosed.
            state = State.CLOSED;
            webSocket.close(1000, "normal close");
            // 等待关闭回调
            if (waitForComplete) {
                synchronized (lock) {
                    // This is at most one wait of 1000 ms. The break ends the loop after the first
                    // wake-up or timeout.
                    while (!closed) {
                        try {
                            lock.wait(1000);
                            break;
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
            }
        }

    }

}
