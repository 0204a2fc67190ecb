package com.aldelin.rtc.sdk.api;

import com.aldelin.rtc.sdk.RtcClient;
import com.aldelin.rtc.sdk.SdkConfig;

import com.alibaba.fastjson.JSONObject;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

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

    /**
     * The host argument becomes the application segment of the stream path; the server address
     * always comes from the fields.
     */
    public String publish(String host,
                          String stream,
                          String sdp,
                          Callback response){

        VideoCodec codec = null;
        if(sdp.contains("")){
            codec = VideoCodec.AV1;
        }else if(sdp.contains("")){
            codec = VideoCodec.H264;
        }
        // Returns the stream URL straight away, before the server has answered.
        return publishWithCodec(host,stream,sdp,codec,response);
    }

    private String publishWithCodec(String app,
                                    String stream,
                                    String sdp,
                                    VideoCodec videoCodec,
                                    Callback response){
        // Each query parameter is collected with a leading separator; the first character is
        // removed below before the string is used.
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
        // For params "&codec=av1" the leading character is deleted, so both URLs get "?codec=av1"
        // appended.
        if (params.length() > 0){
            params.deleteCharAt(0);
            url += "?"+params.toString();
            streamUrl += "?"+params.toString();
        }
        final MediaType mediaType = MediaType.get("application/json; charset=utf-8");
        JSONObject sendJson = new JSONObject();
        try {
            sendJson.put("api", url);
            sendJson.put("streamurl",  streamUrl);
            sendJson.put("", sdp);
            final RequestBody requestBody = RequestBody.create(sendJson.toJSONString(), mediaType);
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.post(requestBody);
            Request request = requestBuilder.build();
            RtcClient
                    .getInstance()
                    .getHttpClient()
                    .newCall(request)
                    .enqueue(response);
            // The same stream URL is returned whether or not building the request failed; if the
            // failure comes before enqueue, the callback is not invoked.
            return streamUrl;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return streamUrl;
    }

    public void play(String streamUrl, String sdp, Callback response){

        String url = secure ? "https" : "http";
        url += "://" + host + ":" + port + playPath;
        if(streamUrl != null && streamUrl.contains("?")) {
            url += streamUrl.substring(streamUrl.indexOf("?"));
        }
        final MediaType mediaType = MediaType.get("application/json; charset=utf-8");
        JSONObject sendJson = new JSONObject();
        try {
            sendJson.put("api", url);
            sendJson.put("streamurl",  streamUrl);
            sendJson.put("", sdp);
            final RequestBody requestBody = RequestBody.create(sendJson.toJSONString(), mediaType);
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.post(requestBody);
            Request request = requestBuilder.build();
            RtcClient
                    .getInstance()
                    .getHttpClient()
                    .newCall(request)
                    .enqueue(response);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Codec tag taken from the SDP; only AV1 changes the publish request.
     */
    public enum VideoCodec {
        H264,
        AV1
    }
}
