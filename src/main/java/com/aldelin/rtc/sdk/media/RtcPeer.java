/*
 * Base class for a WebRTC peer that owns one PeerConnectionFactory and one PeerConnection, with
 * most WebRTC calls queued on the shared SdkConfig executor. The constructor queues global
 * initialization and factory creation. connect and startPublishing queue creation of the
 * connection, and startPublishing also requests an offer. Offer creation and the local and remote
 * description steps report back through SdpObserverBase subclasses, and a successful remote
 * description ends in notifyConnected. The closing flag, set by close, blocks further offer and
 * description calls while the connection and factory are being disposed.
 */
package com.aldelin.rtc.sdk.media;

import android.content.Context;
import android.media.MediaCodecInfo;

import com.aldelin.rtc.sdk.SdkConfig;
import com.aldelin.rtc.sdk.webrtc.AudioUtils;
import com.aldelin.rtc.sdk.webrtc.EglContextHolder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;

import org.webrtc.CandidatePairChangeEvent;
import org.webrtc.DataChannel;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactoryExtKt;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpTransceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SoftwareVideoDecoderFactory;
import org.webrtc.SoftwareVideoEncoderFactory;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;
import org.webrtc.VideoEncoderSupportedCallback;
import org.webrtc.audio.AudioDeviceModule;

public abstract class RtcPeer  extends MediaBase {

  protected PeerConnectionFactory factory;
  protected PeerConnection peerConnection;
  /**
   * Holds the first offer created; subclasses read its SDP text to send it out.
   */
  protected SessionDescription localOffer;
  protected final PeerObserver peerObserver = new PeerObserver();
  /**
   * Set by close and checked before offer and description calls, so nothing new reaches a
   * connection that is queued for disposal.
   */
  protected boolean closing;
  /**
   * A single listener; addMediaStateListener replaces any earlier one.
   */
  protected MediaStateListener stateListener;
  /**
   * Off by default, so PeerObserver ignores incoming data channels.
   */
  protected boolean dataChannelEnabled = false;


  /**
   * Hooks called from PeerObserver when a stream is added or removed. They are empty here, so
   * subclasses override only what they need.
   */
  public void onStreamAdded(MediaStream stream) {

  }

  public void onStreamRemoved(MediaStream stream) {

  }

  // 状态监听器
  public interface MediaStateListener {

    void onConnected();

    void onDisconnected();

  }

  public RtcPeer(Context context) {
    super(context);

    // Initialization runs on the executor, so factory stays null until this task finishes, and
    // createPeerConnection depends on it.
    SdkConfig.executor.execute(() -> {
      initWebRtc();
      initFactory();
    });
  }

  protected void setRemoteDescription(SessionDescription remote) {
    SdkConfig.executor.execute(() -> {
      if (this.peerConnection != null && !closing) {
        // A fresh RemoteDescriptionObserver carries a successful result back to
        // onLocalDescriptionSet.
        this.peerConnection.setRemoteDescription(new RemoteDescriptionObserver(this), remote);
      }
    });
  }

  public void addMediaStateListener(MediaStateListener listener) {
    this.stateListener = listener;
  }

  @Override
  public void close() throws IOException {
    // The flag is set at once so that work queued before disposal sees it, while disposal itself
    // runs on the executor. The connection is disposed before the factory that created it.
    closing = true;
    SdkConfig.executor.execute(() -> {
      if (this.peerConnection != null) {
        this.peerConnection.dispose();
      }
      this.peerConnection = null;
      if (this.factory != null) {
        this.factory.dispose();
      }
      this.factory = null;
    });
  }


  // 初始化音视频工厂类
  protected void initFactory() {
    PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
    final AudioDeviceModule adm = AudioUtils.createAudioDeviceModule(getContext());
    final VideoEncoderFactory encoderFactory;
    final VideoDecoderFactory decoderFactory;

    // The hardware path builds encoders and decoders on the shared EGL context; the software path
    // needs no context.
    if (SdkConfig.settings.useHardwareCodec) {
      encoderFactory =
          DefaultVideoEncoderFactoryExtKt.createCustomVideoEncoderFactory(
          EglContextHolder.getEglBaseContext(), true, SdkConfig.settings.enableH264HighProfile,
          new VideoEncoderSupportedCallback() {
            // Each check returns true, so no MediaCodecInfo is turned away for H.264, VP8 or VP9.
            @Override
            public boolean isSupportedH264(MediaCodecInfo codecInfo) {
              return true;
            }

            @Override
            public boolean isSupportedVp8(MediaCodecInfo codecInfo) {
              return true;
            }

            @Override
            public boolean isSupportedVp9(MediaCodecInfo codecInfo) {
              return true;
            }
          });
      decoderFactory = new DefaultVideoDecoderFactory(EglContextHolder.getEglBaseContext());
    } else {
      encoderFactory = new SoftwareVideoEncoderFactory();
      decoderFactory = new SoftwareVideoDecoderFactory();
    }

    factory = PeerConnectionFactory
        .builder()
        .setOptions(options)
        .setAudioDeviceModule(adm)
        .setVideoEncoderFactory(encoderFactory)
        .setVideoDecoderFactory(decoderFactory)
        .createPeerConnectionFactory();
    // The factory has already been built with the audio module, so this local reference is
    // released here.
    adm.release();
  }


  protected void createOffer() {
    if (this.peerConnection != null && !closing) {
      this.peerConnection
          .createOffer(new OfferObserver(this), new MediaConstraints());
    }
  }


  // 创建 peer 连接通道
  protected void createPeerConnection() {
    // 配置
    PeerConnection.RTCConfiguration rtcConfig =
        new PeerConnection.RTCConfiguration(
            SdkConfig.settings.skipIceServers ? Collections.emptyList() : SdkConfig.iceServers);

    // PushSession adds its tracks with addTransceiver, which relies on Unified Plan semantics.
    rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;

    peerConnection = factory
        .createPeerConnection(rtcConfig, peerObserver);
    Logging.enableLogToDebugOutput(Logging.Severity.LS_VERBOSE);

  }


  protected void initWebRtc() {
    PeerConnectionFactory.InitializationOptions options = PeerConnectionFactory.InitializationOptions
        .builder(getContext())
        .setEnableInternalTracer(true)
        .createInitializationOptions();
    PeerConnectionFactory.initialize(options);
  }

  /**
   * Called once the local description is set; subclasses deliver localOffer to the remote side
   * here.
   */
  protected abstract void sendOffer();

  /**
   * Reached from RemoteDescriptionObserver after a remote description is applied; it only raises
   * the connected notification.
   */
  protected void onLocalDescriptionSet() {
    notifyConnected();
  }

  // 通知已连接，让 session 做一些事情
  protected void notifyConnected() {
    if (this.stateListener != null) {
      stateListener.onConnected();
    }
  }


  // 通知已停止， 让 session 做一些事情
  protected void notifyDisconnected() {
    if (this.stateListener != null) {
      stateListener.onDisconnected();
    }
  }


  // created peer Connection
  public void connect() {
    // Creates the connection only if none exists, so repeated calls keep the first one.
    SdkConfig.executor.execute(() -> {
      if (this.peerConnection == null) {
        createPeerConnection();
      }
    });
  }


  // 拉流， 发布流
  public void startPublishing() {
    // Builds the connection if needed, then requests an offer in the same task, so the offer step
    // runs after the connection step.
    SdkConfig.executor.execute(() -> {
      if (this.peerConnection == null) {
        createPeerConnection();
      }
      createOffer();
    });
  }


  // 断开连接
  public void stop() {
    // Only notifies the listener; the connection stays open until close.
    notifyDisconnected();
  }


  /**
   * A no-op SdpObserver, so the observers override only the callbacks they use. Because it is an
   * inner class, each instance is tied to one RtcPeer.
   */
  protected abstract class SdpObserverBase implements SdpObserver {

    @Override
    public void onCreateSuccess(SessionDescription sdp) {
    }

    @Override
    public void onSetSuccess() {
    }

    @Override
    public void onCreateFailure(String error) {
    }

    @Override
    public void onSetFailure(String error) {
    }
  }


  // Peer 连接状态变化监听
  private class PeerObserver implements PeerConnection.Observer {

    @Override
    public void onSignalingChange(PeerConnection.SignalingState newState) {
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {

    }


    @Override
    public void onStandardizedIceConnectionChange(PeerConnection.IceConnectionState newState) {
      PeerConnection.Observer.super.onStandardizedIceConnectionChange(newState);
    }

    @Override
    public void onConnectionChange(PeerConnection.PeerConnectionState newState) {

    }


    @Override
    public void onIceConnectionReceivingChange(boolean receiving) {
    }


    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
    }

    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
    }


    /**
     * Only stream add and remove events reach the outer hooks. The other connection events are
     * ignored or left to the interface defaults.
     */
    @Override
    public void onAddStream(MediaStream stream) {
      RtcPeer.this.onStreamAdded(stream);
    }

    @Override
    public void onTrack(RtpTransceiver transceiver) {
      PeerConnection.Observer.super.onTrack(transceiver);
    }

    @Override
    public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {

    }

    @Override
    public void onRemoveStream(MediaStream stream) {
      RtcPeer.this.onStreamRemoved(stream);
    }


    @Override
    public void onRemoveTrack(RtpReceiver receiver) {
      PeerConnection.Observer.super.onRemoveTrack(receiver);
    }

    @Override
    public void onRenegotiationNeeded() {

    }


    @Override
    public void onSelectedCandidatePairChanged(CandidatePairChangeEvent event) {
    }


    @Override
    public void onDataChannel(final DataChannel dc) {
      // When this is disabled, a channel opened by the remote side gets no observer, and its
      // messages are not read.
      if (!dataChannelEnabled)
        return;

      dc.registerObserver(new DataChannel.Observer() {
        @Override
        public void onBufferedAmountChange(long previousAmount) {
        }

        @Override
        public void onStateChange() {
        }

        @Override
        public void onMessage(final DataChannel.Buffer buffer) {
          // Binary messages are dropped; a text message is read out of its buffer and not used.
          if (buffer.binary) {
            return;
          }
          ByteBuffer data = buffer.data;
          final byte[] bytes = new byte[data.capacity()];
          data.get(bytes);
        }
      });
    }

  } // end inner class

}
