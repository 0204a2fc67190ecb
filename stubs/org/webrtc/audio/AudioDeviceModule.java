// Stand-in for AudioDeviceModule of the WebRTC Android library (io.github.webrtc-sdk:android), whose
// native library can't load here: the microphone and speaker of calls.
package org.webrtc.audio;

public interface AudioDeviceModule {
    void release();
}
