package com.aldelin.juguang.msgpush.sdk.notification;

/**
 * 推送后，在客户端通知栏显示的样式。
 */

public enum NotificationType {
    /**
     * 单行文本消息模式
     */
    SIMPLE,
    /**
     * 长文本消息模式
     */
    Long_text,
    /**
     * 大图模式
     */
    Big_pic
}
