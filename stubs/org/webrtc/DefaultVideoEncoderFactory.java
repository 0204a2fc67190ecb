// Stand-in for DefaultVideoEncoderFactory of the WebRTC Android library (io.github.webrtc-sdk:android), whose native library
// can't load here: a codec factory; no codec runs here.
package org.webrtc;

public class DefaultVideoEncoderFactory implements VideoEncoderFactory {

    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {
    }
}
