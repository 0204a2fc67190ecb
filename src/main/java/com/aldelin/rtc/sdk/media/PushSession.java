/*
 * Publishes local video and audio to a media server over send-only transceivers. The local SDP
 * offer is posted by HTTP, and the sdp field of the JSON reply is applied as the answer. The
 * applied answer leads to the connected notification, and capture starts on it. setSender must
 * supply a LocalMediaSource before the connection is created, and setStreamInfo supplies the app
 * name and stream key sent with the offer.
 */
package com.aldelin.rtc.sdk.media;

import android.content.Context;

import com.aldelin.rtc.sdk.SdkConfig;
import com.aldelin.rtc.sdk.api.StreamApi;
import com.aldelin.rtc.sdk.webrtc.SdpHelper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

import org.webrtc.RtpTransceiver;
import org.webrtc.SessionDescription;

// 推流会话
public class PushSession extends RtcPeer {

  // 音视频采集
  private LocalMediaSource sender;

  /**
   * Created lazily on the first push request and reused afterwards.
   */
  StreamApi httpClient;
  private String appName;
  private String streamKey;
  private String pushResult;

  protected boolean pushing = false;

  public PushSession(Context context) {
    super(context);
  }

  public LocalMediaSource getSender() {
    return this.sender;
  }

  public String getPushResult() {
    return pushResult;
  }

  // 将本地 sdp 发送给媒体服务器
  protected void requestPush() {
    if (this.httpClient == null) {
      this.httpClient = new StreamApi();
    }
    // The request carries localOffer's SDP text, so OfferObserver must already have stored the
    // offer. The call's return value is kept for getPushResult.
    this.pushResult = this.httpClient.publish(appName, this.streamKey, localOffer.description,
        new Callback() {
          @Override
          public void onFailure(Call request, IOException e) {
            String message = "push网络请求失败，" + e.getMessage();
            log(message);
            // A network failure is reported to the listener as a disconnect.
            notifyDisconnected();
          }

          @Override
          public void onResponse(Call call, Response response) throws IOException {
            try {
              String resStr = response.body().string();
              com.alibaba.fastjson.JSONObject res = com.alibaba.fastjson.JSON.parseObject(resStr);
              // The push counts as accepted only when code is 0 and an sdp field is present. Any
              // other reply is only logged, and no disconnect is raised.
              if (res.getIntValue("code") == 0 && res.containsKey("sdp")) {
                log("媒体服务器推流请求通过：" + resStr);
                String remoteSdp = res.getString("sdp");
                // The answer is adjusted against the local offer before it is applied as the
                // remote description.
                remoteSdp = SdpHelper.processAnswer(localOffer.description, remoteSdp);
                setRemoteDescription(new SessionDescription(SessionDescription.Type.ANSWER, remoteSdp));
              } else {
                log("媒体服务器推流未通过：" + resStr);
              }
            } catch (com.alibaba.fastjson.JSONException e) {
              e.printStackTrace();
            }
          }
        });
  }


  public void resumeSending() {
    if (sender != null) {
      sender.switchCamera(closing);
    }
  }


  public void setStreamInfo(String appName, String streamKey) {
    this.appName = appName;
    this.streamKey = streamKey;
  }

  public void setSendingMuted(boolean muted) {
    if (sender != null) {
      // Muting affects only the video track; audio is toggled separately through setAudioEnabled.
      sender.setVideoEnabled(!muted);
    }
  }

  @Override
  public void close() throws IOException {
    super.close();
    if (sender != null) {
      sender.close();
    }
    sender = null;
  }


  @Override
  protected void createPeerConnection() {
    super.createPeerConnection();

    // Video is added before audio, so the offer lists the video section first. Both transceivers
    // are send-only, so the offer asks to receive nothing.
    peerConnection
        .addTransceiver(sender.createVideoTrack(factory),
            new RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.SEND_ONLY));
    peerConnection
        .addTransceiver(sender.createAudioTrack(factory),
            new RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.SEND_ONLY));
  }

  @Override
  protected void sendOffer() {
    requestPush();
  }

  @Override
  protected void notifyConnected() {
    super.notifyConnected();
    // Capture starts only after the listener has been told that the server's answer was applied.
    sender.startCapture();
  }


  @Override
  protected void notifyDisconnected() {
    super.notifyDisconnected();
  }

  @Override
  public void connect() {
    super.connect();
    SdkConfig.executor.execute(() -> {
      if (this.sender != null) {
        this.sender.startCapture();
      }
    });
  }

  @Override
  public void startPublishing() {
    super.startPublishing();
    this.pushing = true;
  }

  @Override
  public void stop() {
    super.stop();
    sender.stopCapture();
    pushing = false;
  }

  public void setSender(LocalMediaSource sender) {
    this.sender = sender;
  }

  public void setAudioEnabled(boolean enabled) {
    if (sender != null) {
      sender.setAudioEnabled(enabled);
    }
  }
}
