/*
 * Process-wide entry point that owns one OkHttp client and one signaling connection, both built on
 * the first getInstance call. init stores the account and options in SdkConfig and then pushes the
 * account's uid and token into the signaling client, so init must run before anything else touches
 * the instance. connect hands a pending callback to the connection-state listener, which reports
 * the next state change to it and then drops it. Room creation, joining and leaving are handed to
 * the signaling client's room handler.
 */
package com.aldelin.rtc.sdk;

import android.content.Context;

import com.aldelin.rtc.sdk.account.Account;
import com.aldelin.rtc.sdk.signal.RoomManager;
import com.aldelin.rtc.sdk.signal.SignalClient;
import com.aldelin.rtc.sdk.signal.protocol.BaseSignalClient;
import com.aldelin.rtc.sdk.signal.protocol.Room;

import okhttp3.OkHttpClient;

import java.lang.ref.SoftReference;
import java.util.concurrent.TimeUnit;

public class RtcClient {
    OkHttpClient httpClient;
    SignalClient signaling;
    /**
     * Callback from the most recent connect call made while the connection was not open; the state
     * listener reads it and then clears it.
     */
    SoftReference<BaseSignalClient.ConnectionCallback> pendingCallback;

    /**
     * The JVM initialises this holder class only on first access, so the single instance is
     * created once, and its constructor then reads SdkConfig.account, which must already be set.
     */
    private static class Holder {
        private static final RtcClient instance = new RtcClient();
    }

    public static void init(Context context, Account account, RtcOptions settings) {
        SdkConfig.init(context, account, settings);
        RtcClient instance = RtcClient.getInstance();
        // Repeated here because the instance may already exist from an earlier call; this keeps
        // the signaling identity in step with the newest account.
        instance.getSignaling().setSelfId(SdkConfig.account.getUid(),SdkConfig.account.getToken());
    }

    public static RtcClient getInstance() {
        return Holder.instance;
    }

    public void disconnect(){
        signaling.disconnect();
    }

    public OkHttpClient getHttpClient(){
        return httpClient;
    }

    public SignalClient getSignaling() {
        return signaling;
    }

    public void connect(){
        this.connect(null);
    }

    public void closeRoom(Room room){
        if(room != null) {
            // Marked as stopping before the Leave message goes out; leaveRoom also drops the room
            // from the handler's map, so later server events for it are ignored.
            room.setStreamStopping(true);
            signaling.getRoomHandler().leaveRoom(room);
            try {
                // Close failures are only printed; by this point the room has already been left on
                // the signaling side.
                room.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * When the connection is already open the callback fires at once and nothing is stored.
     * Otherwise the callback replaces any earlier pending one, so only the latest caller hears the
     * result, and a connection already in progress is not started a second time.
     */
    public void connect(BaseSignalClient.ConnectionCallback connCallback){
        if (signaling.state == BaseSignalClient.ConnectionState.OPEN){
            if(connCallback != null)  connCallback.onConnected();
            return;
        }
        pendingCallback = new SoftReference<>(connCallback);
        if(signaling.state == BaseSignalClient.ConnectionState.CONNECTING){
            return;
        }
        signaling.connect();
    }

    public void createRoom(RoomManager.RoomCallback<Room> roomCallback){
        // The wrapper lets callers pass a null callback; each result is forwarded unchanged.
        this.signaling
                .getRoomHandler()
                .requestRoom(
                        SdkConfig.account.getUid(),
                        new RoomManager.RoomCallback<Room>(){
                            @Override
                            public void onSuccess(Room room) {
                                if(roomCallback != null) roomCallback.onSuccess(room);
                            }

                            @Override
                            public void onException(Throwable throwable) {
                                if(roomCallback != null) roomCallback.onException(throwable);
                            }

                            @Override
                            public void onError(int code, String msg) {
                                if(roomCallback != null) roomCallback.onError(code,msg);
                            }
                        });
    }

    /**
     * Builds a room locally without any network call; for uid "u1" and id "r9" the event name is
     * "u1-r9".
     */
    public Room newRoom(String roomId) {
        Room room = new Room(roomId);
        room.setSessionId(SdkConfig.account.getUid());
        room.onEvent(SdkConfig.account.getUid() + "-" + roomId);
        return room;
    }

    /**
     * Does nothing unless the connection is open; when it is open, the room is registered and a
     * Join message is sent.
     */
    public void joinRoom(Room room){
        if (signaling.state == BaseSignalClient.ConnectionState.OPEN) {
            signaling.getRoomHandler().setRoom(room);
        }
    }

    private RtcClient(){
        // Ten-second connect, read and write timeouts and no automatic retry, shared by the room
        // and stream HTTP calls.
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
        okBuilder.connectTimeout(10L, TimeUnit.SECONDS);
        okBuilder.readTimeout(10L, TimeUnit.SECONDS);
        okBuilder.writeTimeout(10L, TimeUnit.SECONDS);
        okBuilder.retryOnConnectionFailure(false);
        httpClient = okBuilder.build();
        signaling = new SignalClient();
        signaling.setSelfId(SdkConfig.account.getUid(), SdkConfig.account.getToken());
        // Runs on each state change that the signaling client reports.
        signaling.setOnConnectionStateChangeListener(state -> {
            switch (state){
                case OPEN:{
                    if(pendingCallback != null
                            && pendingCallback.get() != null
                            && !pendingCallback.isEnqueued()){
                        pendingCallback.get().onConnected();
                    }
                    break;
                }
                case ERROR:{
                    if(pendingCallback != null
                            && pendingCallback.get() != null
                            && !pendingCallback.isEnqueued()){
                        pendingCallback.get().onDisconnected();
                    }
                }
                case CLOSED:{
                    if(pendingCallback != null
                            && pendingCallback.get() != null
                            && !pendingCallback.isEnqueued()){
                        pendingCallback.get().onDisconnected();
                    }
                    break;
                }
            }
            // Cleared after every reported state, including states the switch ignores, so a stored
            // callback is never consulted again after the next state change.
            if(pendingCallback != null){
                 pendingCallback.clear();
                pendingCallback = null;
            }
        });
    }


}
