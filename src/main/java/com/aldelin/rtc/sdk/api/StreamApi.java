package com.aldelin.rtc.sdk.api;

import com.aldelin.rtc.sdk.RtcClient;
import com.aldelin.rtc.sdk.SdkConfig;

import d.a.a.e_2;

import g.a0;
import g.b0;
import g.f_2;
import g.x;

public class StreamApi {
    private String host;
    private int port;
    private boolean secure;
    private boolean includePort;
    private String publishPath = "/media/api/rtc/v1/publish/";
    private String playPath = "/media/api/rtc/v1/play/";

    public StreamApi() {
        host = SdkConfig.settings.host;
        port = SdkConfig.settings.port;
        secure = SdkConfig.settings.secure;
        includePort = SdkConfig.settings.includePort;
    }

    public String publish(String host,
                          String stream,
                          String sdp,
                          f_2 response){

        VideoCodec codec = null;
        if(sdp.contains("")){
            codec = VideoCodec.AV1;
        }else if(sdp.contains("")){
            codec = VideoCodec.H264;
        }
        return publishWithCodec(host,stream,sdp,codec,response);
    }

    private String publishWithCodec(String app,
                                    String stream,
                                    String sdp,
                                    VideoCodec videoCodec,
                                    f_2 response){
        StringBuilder params = new StringBuilder();
        if(includePort) {
            params.append("");
            params.append(host);
            params.append("&port=");
            params.append(port);
        }
        String url = secure ? "https" : "http";
        url += "://" + host + ":" + port + publishPath;

        String streamUrl = "webrtc://" + host + ":" + port + "/" + app + "/" + stream;

        if (videoCodec == VideoCodec.AV1 && "".equals(SdkConfig.settings.codec)){
            params.append("&codec=av1");
        }
        if (params.length() > 0){
            params.deleteCharAt(0);
            url += "?"+params.toString();
            streamUrl += "?"+params.toString();
        }
        final x mediaType = x.b("application/json; charset=utf-8");
        e_2 sendJson = new e_2();
        try {
            sendJson.put("api", url);
            sendJson.put("streamurl",  streamUrl);
            sendJson.put("", sdp);
            final b0 requestBody = b0.a(sendJson.a(), mediaType);
            a0.a requestBuilder = new a0.a();
            requestBuilder.b(url);
            requestBuilder.a(requestBody);
            a0 request = requestBuilder.a();
            RtcClient
                    .getInstance()
                    .getHttpClient()
                    .a(request)
                    .a(response);
            return streamUrl;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return streamUrl;
    }

    public void play(String streamUrl, String sdp, f_2 response){

        String url = secure ? "https" : "http";
        url += "://" + host + ":" + port + playPath;
        if(streamUrl != null && streamUrl.contains("?")) {
            url += streamUrl.substring(streamUrl.indexOf("?"));
        }
        final x mediaType = x.b("application/json; charset=utf-8");
        e_2 sendJson = new e_2();
        try {
            sendJson.put("api", url);
            sendJson.put("streamurl",  streamUrl);
            sendJson.put("", sdp);
            final b0 requestBody = b0.a(sendJson.a(), mediaType);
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


    public enum VideoCodec {
        H264,
        AV1
    }
}
