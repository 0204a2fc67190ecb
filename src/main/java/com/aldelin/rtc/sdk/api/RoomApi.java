package com.aldelin.rtc.sdk.api;

import com.aldelin.rtc.sdk.RtcClient;
import com.aldelin.rtc.sdk.SdkConfig;

import g.a0;
import g.f_2;
import g.s;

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

    public void createRoom(String uid, String sign, f_2 response){
        String url = secure ? "https" : "http";
        url += "://" + host + ":" + port + roomPath + "/";
        try {

            final s requestBody = new s.a().a("roomName","live")
                    .a("uid",uid)
                    .a("masterSecret",sign)
                    .a();
            a0.a requestBuilder = new a0.a();
            requestBuilder.b(url);
            requestBuilder.a(requestBody);
            a0 request = requestBuilder.a();
            RtcClient
                    .getInstance()
                    .getHttpClient()
                    .a(request)
                    .a(response);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
