// Stand-in for SoftwareVideoDecoderFactory of the WebRTC Android library (io.github.webrtc-sdk:android), whose native library
// can't load here: a codec factory; no codec runs here.
package org.webrtc;

public class SoftwareVideoDecoderFactory implements VideoDecoderFactory {

    public SoftwareVideoDecoderFactory() {
    }
}
