package com.aldelin.rtc.sdk.media;

/**
 * A media object that renders its video track into views: the local source of a push session and
 * the remote stream of a puller (both VideoMediaBase).
 */
public interface RenderableSink {

    /**
     * Detaches every renderer, releasing each one when release is set.
     */
    void removeAllRenderers(boolean release);
}
