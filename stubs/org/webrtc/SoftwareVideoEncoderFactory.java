// Stand-in for SoftwareVideoEncoderFactory of the WebRTC Android library (io.github.webrtc-sdk:android), whose native library
// can't load here: a codec factory; no codec runs here.
package org.webrtc;

public class SoftwareVideoEncoderFactory implements VideoEncoderFactory {

    public SoftwareVideoEncoderFactory() {
    }
}
