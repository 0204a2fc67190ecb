/*
 * Sends the room-creation request to the room HTTP endpoint through RtcClient's shared OkHttp
 * client. The constructor copies the server address and scheme from SdkConfig.settings, so
 * settings must be initialised first.
 */
package com.aldelin.rtc.sdk.api;

import com.aldelin.rtc.sdk.RtcClient;
import com.aldelin.rtc.sdk.SdkConfig;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;

public class RoomApi {
    private String host;
    private int port;
    private boolean secure;
    private String roomPath = "/webrtc/api/room/";

    public RoomApi() {
        host = SdkConfig.settings.host;
        port = SdkConfig.settings.port;
        secure = SdkConfig.settings.secure;
    }

    public void createRoom(String uid, String sign, Callback response){
        // The scheme follows the secure flag, and the port is always written out explicitly.
        String url = secure ? "https" : "http";
        url += "://" + host + ":" + port + roomPath + "/";
        try {

            // The form body fixes the room name to "live", and sign is sent as masterSecret.
            final FormBody requestBody = new FormBody.Builder().add("roomName","live")
                    .add("uid",uid)
                    .add("masterSecret",sign)
                    .build();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.post(requestBody);
            Request request = requestBuilder.build();
            // The call is asynchronous; the caller's Callback receives the outcome on an OkHttp
            // thread.
            RtcClient
                    .getInstance()
                    .getHttpClient()
                    .newCall(request)
                    .enqueue(response);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
