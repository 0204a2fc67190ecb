// Stand-in for CandidatePairChangeEvent of the WebRTC Android library (io.github.webrtc-sdk:android), whose native library
// can't load here: the ICE candidate pair change the stand-in never reports.
package org.webrtc;

public final class CandidatePairChangeEvent {
}
