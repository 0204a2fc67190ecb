// Stand-in for AudioTrack of the WebRTC Android library (io.github.webrtc-sdk:android), whose native
// library can't load here: an audio track and its enabled state.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {

    AudioTrack(String id) {
        super(id, "audio");
    }
}
