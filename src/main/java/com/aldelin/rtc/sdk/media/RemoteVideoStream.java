/*
 * Attaches the first received video track of a given peer connection to this stream's sink and
 * renderers, and disposes that track when the stream closes.
 */
package com.aldelin.rtc.sdk.media;

import android.content.Context;

import java.io.IOException;

import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.RtpTransceiver;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoSink;
import org.webrtc.VideoTrack;

// 远程视频会话
public class RemoteVideoStream extends VideoMediaBase {

  private boolean enabled = true;
  private VideoTrack videoTrack;
  private VideoSink videoSink;


  public RemoteVideoStream(Context context) {
    super(context);
  }

  /**
   * Scans the transceivers in order and returns the first receiver track that is a VideoTrack, or
   * null when there is none.
   */
  private VideoTrack findVideoTrack(PeerConnection pc) {
    for (RtpTransceiver transceiver : pc.getTransceivers()) {
      MediaStreamTrack track = transceiver.getReceiver().track();
      if (track instanceof VideoTrack) {
        return (VideoTrack) track;
      }
    }
    return null;

  }

  public void bindTrack(PeerConnection pc) {
    videoTrack = findVideoTrack(pc);
    videoTrack.setEnabled(enabled);
    if (videoSink != null) {
      videoTrack.addSink(videoSink);
    }

    // Every renderer held by the base class gets the same track as a sink, so one remote video can
    // show in several views.
    if (getRenderers() != null) {
      for (SurfaceViewRenderer renderer : getRenderers()) {
        videoTrack.addSink(renderer);
      }
    }

  }

  @Override
  public VideoTrack getVideoTrack() {
    return videoTrack;
  }

  @Override
  public void close() throws IOException {
    super.close();
    // Clearing the field makes a repeated close skip the dispose call.
    if (videoTrack != null) {
      videoTrack.dispose();
      videoTrack = null;
    }
  }
}
