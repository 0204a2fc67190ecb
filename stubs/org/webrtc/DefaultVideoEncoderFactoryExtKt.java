// Stand-in for DefaultVideoEncoderFactoryExt.kt of the WebRTCExtension library (JitPack only, not on
// Maven Central), which builds a hardware encoder factory whose codec checks are the callback's.
// Here the callback picks between the WebRTC stand-in's factories: when it accepts any of the device's
// H264/VP8/VP9 hardware encoders, DefaultVideoEncoderFactory (hardware, software fallback), else
// SoftwareVideoEncoderFactory.
package org.webrtc;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

public final class DefaultVideoEncoderFactoryExtKt {

    private DefaultVideoEncoderFactoryExtKt() {
    }

    public static VideoEncoderFactory createCustomVideoEncoderFactory(EglBase.Context eglContext,
            boolean enableIntelVp8Encoder, boolean enableH264HighProfile,
            VideoEncoderSupportedCallback callback) {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder() && isSupported(info, callback)) {
                return new DefaultVideoEncoderFactory(eglContext, enableIntelVp8Encoder, enableH264HighProfile);
            }
        }
        return new SoftwareVideoEncoderFactory();
    }

    private static boolean isSupported(MediaCodecInfo info, VideoEncoderSupportedCallback callback) {
        for (String type : info.getSupportedTypes()) {
            if (("video/avc".equalsIgnoreCase(type) && callback.isSupportedH264(info))
                    || ("video/x-vnd.on2.vp8".equalsIgnoreCase(type) && callback.isSupportedVp8(info))
                    || ("video/x-vnd.on2.vp9".equalsIgnoreCase(type) && callback.isSupportedVp9(info))) {
                return true;
            }
        }
        return false;
    }
}
