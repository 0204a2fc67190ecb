// Stand-in for MediaStreamTrack of the WebRTC Android library (io.github.webrtc-sdk:android), whose native
// library can't load here: a track's id, kind and enabled state; it carries no media.
package org.webrtc;

public class MediaStreamTrack {

    public enum MediaType {
        MEDIA_TYPE_AUDIO, MEDIA_TYPE_VIDEO
    }

    private final String id;
    private final String kind;
    private boolean enabled = true;
    private boolean disposed;

    MediaStreamTrack(String id, String kind) {
        this.id = id;
        this.kind = kind;
    }

    public String id() {
        return id;
    }

    /** "audio" or "video". */
    public String kind() {
        return kind;
    }

    public synchronized boolean enabled() {
        return enabled;
    }

    public synchronized boolean setEnabled(boolean enable) {
        checkNotDisposed();
        enabled = enable;
        return true;
    }

    public synchronized void dispose() {
        checkNotDisposed();
        disposed = true;
    }

    synchronized void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("MediaStreamTrack has been disposed.");
        }
    }
}
