// Stand-in for VideoEncoderSupportedCallback of the WebRTCExtension library (JitPack only, not on
// Maven Central): tells which hardware encoders may be used for each codec.
package org.webrtc;

import android.media.MediaCodecInfo;

public interface VideoEncoderSupportedCallback {

    boolean isSupportedH264(MediaCodecInfo info);

    boolean isSupportedVp8(MediaCodecInfo info);

    boolean isSupportedVp9(MediaCodecInfo info);
}
