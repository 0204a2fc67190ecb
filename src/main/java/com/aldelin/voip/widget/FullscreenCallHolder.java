/*
 * Holds one fullscreen call view so the group list view and its adapter can share it.
 */
package com.aldelin.voip.widget;

public class FullscreenCallHolder {

    public FullscreenCallHolder(VideoCallBigStyleItemView fullscreenCallView) {
        this.fullscreenView = fullscreenCallView;
    }

    public VideoCallBigStyleItemView fullscreenView;

}
