/*
 * Pulls a live stream from a media server as a receive-only WebRTC peer. createPeerConnection adds
 * receive-only video and audio transceivers as enabled and binds the sink. sendOffer posts the
 * local offer SDP to the stream URL through StreamApi.play, and a successful reply's SDP is
 * adapted against the offer and set as the remote answer. notifyConnected binds the sink again,
 * and close closes the sink after the peer.
 */
package com.aldelin.rtc.sdk.media;

import android.content.Context;
import android.text.TextUtils;

import com.aldelin.rtc.sdk.api.StreamApi;
import com.aldelin.rtc.sdk.webrtc.SdpHelper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.RtpTransceiver;
import org.webrtc.SessionDescription;

/**
 *
 * 拉取RTC 直播流
 */
public class StreamPuller extends RtcPeer{

    /**
     * Created on the first requestStream and reused after that.
     */
    StreamApi httpClient;
    private String streamUrl;
    private boolean receiveVideo = true;
    private boolean receiveAudio = true;
    private RemoteVideoStream sink;

    public StreamPuller(Context context) {
        super(context);
    }

    public RemoteVideoStream getSink() {
        return sink;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    /**
     * Needs localOffer from the base class; a null or empty URL returns silently, with no
     * disconnect notice.
     */
    protected void requestStream(){
        if(httpClient==null){
            httpClient = new StreamApi();
        }
        if(TextUtils.isEmpty(streamUrl)){
            return ;
        }
        httpClient.play(streamUrl, localOffer.description,new Callback(){

            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure ends the session through notifyDisconnected.
                String msg0 = "push网络请求失败，"+e.getMessage();
                log(msg0);
                notifyDisconnected();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try{
                    String body = response.body().string();
                    com.alibaba.fastjson.JSONObject jsonBody = com.alibaba.fastjson.JSON.parseObject(body);
                    // Accepted only when code is 0 and an sdp field exists; any other reply is
                    // logged with no disconnect, and malformed JSON is printed and dropped.
                    if(jsonBody.getIntValue("code")==0 && jsonBody.containsKey("sdp")){
                        log("媒体服务器拉流请求通过："+body);
                        String remote_sdp = jsonBody.getString("sdp");
                        // The server SDP is rewritten by SdpHelper against the offer before it is
                        // applied as the ANSWER.
                        String realRemoteSdp = SdpHelper.adaptRemoteSdp(localOffer.description,remote_sdp);
                        setRemoteDescription(new SessionDescription(
                                SessionDescription.Type.ANSWER,realRemoteSdp));
                    }else{
                        log("媒体服务器拉流未通过："+body);
                    }
                }catch (com.alibaba.fastjson.JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }

    public void setSink(RemoteVideoStream sink) {
        this.sink = sink;
    }

    @Override
    public void onStreamRemoved(MediaStream mediaStream) {
        super.onStreamRemoved(mediaStream);
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    @Override
    public void close() throws IOException {
        super.close();
        if(sink!=null){
            sink.close();
        }
    }

    @Override
    protected void createPeerConnection() {
        super.createPeerConnection();
        if(peerConnection==null){
            return;
        }
        // The receive flags are read when the connection is built, so setReceiveAudio must be
        // called before that.
        if(receiveVideo){
            peerConnection.addTransceiver(MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO,
                    new RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.RECV_ONLY));
        }
        if(receiveAudio){
            peerConnection.addTransceiver(MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO,
                    new RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.RECV_ONLY));
        }
        // Bound here and again in notifyConnected, so a sink set after the connection is created
        // is still bound once it connects.
        if(sink!=null){
            sink.bindTrack(peerConnection);
        }
    }

    /**
     * The offer goes out as an HTTP request to the media server.
     */
    @Override
    protected void sendOffer() {
        requestStream();
    }



    @Override
    protected void notifyConnected() {
        super.notifyConnected();
        if(sink!=null){
            sink.bindTrack(peerConnection);
        }
    }

    @Override
    protected void notifyDisconnected() {
        super.notifyDisconnected();
    }

    @Override
    public void startPublishing() {
        super.startPublishing();
    }

    @Override
    public void stop() {
        super.stop();
    }

    public void setReceiveAudio(boolean receiveAudio) {
        this.receiveAudio = receiveAudio;
    }

    @Override
    public void onStreamAdded(MediaStream mediaStream) {
        super.onStreamAdded(mediaStream);
    }



}
