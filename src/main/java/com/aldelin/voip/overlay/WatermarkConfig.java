/*
 * Groups one clock watermark with any number of image and text watermarks for a video view.
 */
package com.aldelin.voip.overlay;

public class WatermarkConfig {
    /**
     * 水印时间
     */
    public TimeOverlayConfig timeOverlay;
    /**
     * 水印图片
     */
    public ImageOverlayConfig[] imageOverlays;
    /**
     * 水印文字
     */
    public TextOverlayConfig[] textOverlays;
}
