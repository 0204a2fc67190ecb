package com.aldelin.voip.overlay;

/**
 * A text watermark: the time overlay's box and font, with a fixed text.
 */
public class TextOverlayConfig extends TimeOverlayConfig {
    /**
     * 水印文字
     */
    public String text;
}
