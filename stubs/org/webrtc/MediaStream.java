// Stand-in for MediaStream of the WebRTC Android library (io.github.webrtc-sdk:android), whose native library
// can't load here: a stream of the Plan B callbacks, which Unified Plan never makes.
package org.webrtc;

public class MediaStream {
}
