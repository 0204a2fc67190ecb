/*
 * Describes one image watermark: its frame bitmaps, frame size, top-left offset, and the playback
 * rate and looping used when several frames are given.
 */
package com.aldelin.voip.overlay;

import android.graphics.Bitmap;

public class ImageOverlayConfig {
    // 1s 滚动的帧数
    public int frameRate;
    /**
     * 水印图片每帧宽度
     */
    public int frameWidth;
    /**
     * 水印图片每帧高度
     */
    public int frameHeight;
    /**
     * 水印图片左边间距
     */
    public int marginLeft;
    /**
     * 水印图片顶部间距
     */
    public int marginTop;
    /**
     * 是否循环
     */
    public boolean loop;

    /**
     * 水印每帧图片
     */
    public Bitmap[] frames;
}
