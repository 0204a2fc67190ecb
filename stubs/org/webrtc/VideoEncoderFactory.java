// Stand-in for VideoEncoderFactory of the WebRTC Android library (io.github.webrtc-sdk:android), whose native library
// can't load here: makes the video encoders a peer connection uses.
package org.webrtc;

public interface VideoEncoderFactory {
}
