// Stand-in for VideoTrack of the WebRTC Android library (io.github.webrtc-sdk:android), whose native
// library can't load here: a video track and the sinks added to it; no frame reaches them.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class VideoTrack extends MediaStreamTrack {
    private final List<VideoSink> sinks = new ArrayList<VideoSink>();

    VideoTrack(String id) {
        super(id, "video");
    }

    public synchronized void addSink(VideoSink sink) {
        if (sink == null) {
            throw new IllegalArgumentException("The VideoSink is not allowed to be null");
        }
        checkNotDisposed();
        if (!sinks.contains(sink)) {
            sinks.add(sink);
        }
    }

    public synchronized void removeSink(VideoSink sink) {
        checkNotDisposed();
        sinks.remove(sink);
    }

    @Override
    public synchronized void dispose() {
        sinks.clear();
        super.dispose();
    }
}
