package com.aldelin.voip.overlay;

/**
 * A text watermark. width, height and backgroundColor take effect only when width and height are
 * both positive. fontSize is in sp.
 */
public class TextOverlayConfig {
    /**
     * 水印文字
     */
    public String text;
    /**
     * 背景色
     */
    public int backgroundColor;
    /**
     * 文字颜色
     */
    public int textColor;
    /**
     * 字体大小
     */
    public int fontSize;
    /**
     * 水印文字视图间距左边
     */
    public int marginLeft;
    /**
     * 水印文字视图间距上面
     */
    public int marginTop;
    /**
     * 水印文字视图宽度
     */
    public int width;
    /**
     * 水印文字视图高度
     */
    public int height;
}
