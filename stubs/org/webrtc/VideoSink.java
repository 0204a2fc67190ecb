// Stand-in for VideoSink of the WebRTC Android library (io.github.webrtc-sdk:android), whose native library
// can't load here: what a video track renders into (no frames here).
package org.webrtc;

public interface VideoSink {
}
