// Stand-in for AudioSource of the WebRTC Android library (io.github.webrtc-sdk:android), whose native library
// can't load here: an audio source; no microphone is opened.
package org.webrtc;

public class AudioSource {

    AudioSource() {
    }

    public void dispose() {
    }
}
