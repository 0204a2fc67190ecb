// Stand-in for CapturerObserver of the WebRTC Android library (io.github.webrtc-sdk:android), whose native library
// can't load here: what a capturer reports to its video source (no frames here).
package org.webrtc;

public interface CapturerObserver {
}
