// Stand-in for DefaultVideoDecoderFactory of the WebRTC Android library (io.github.webrtc-sdk:android), whose native library
// can't load here: a codec factory; no codec runs here.
package org.webrtc;

public class DefaultVideoDecoderFactory implements VideoDecoderFactory {

    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
    }
}
