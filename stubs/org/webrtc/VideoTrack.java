// Stand-in for VideoTrack of the WebRTC Android library (io.github.webrtc-sdk:android), whose native
// library can't load here: a video track whose sinks no frame reaches.
package org.webrtc;

public class VideoTrack extends MediaStreamTrack {
    VideoTrack(String id) {
        super(id, "video");
    }

    public synchronized void addSink(VideoSink sink) {
        if (sink == null) {
            throw new IllegalArgumentException("The VideoSink is not allowed to be null");
        }
        checkNotDisposed();
    }

    public synchronized void removeSink(VideoSink sink) {
        checkNotDisposed();
    }
}
