/*
 * Mutable request holder for a push notification. It carries the text, title, icon, content image,
 * reminder type and target platform, plus how the app opens on tap: the open type, the page path
 * and custom parameters. No field has a default or any checks, so every field is null until set.
 */
package com.aldelin.juguang.msgpush.sdk.bean;

import java.util.HashMap;

/**
 *
 * 发送推送实体类
 *
 */
public class PushNotifyRequestBean {
    /** 消息内容 */
    private String content;

    /** 消息提醒类型 */
    private String remindType;

    /** 推送图标 */
    private String icon;

    /** 打开应用类型 */
    private String openAppType;

    /** 打开应用的页面 */
    private String openAppPath;

    /** 设备类型 */
    private String platform;

    /** 消息标题*/
    private String title;

    /** 自定义参数*/
    private HashMap<String, String> openAppParams;

    /** 自定义消息用内容图片 */
    private String image;

    public String getContent() {
        return content;
    }

    public String getIcon() {
        return icon;
    }

    public String getImage() {
        return image;
    }

    /**
     * Returns the stored map itself, so a caller that changes it changes this request.
     */
    public HashMap<String, String> getOpenAppParams() {
        return openAppParams;
    }

    public String getOpenAppPath() {
        return openAppPath;
    }

    public String getOpenAppType() {
        return openAppType;
    }

    public String getPlatform() {
        return platform;
    }

    public String getRemindType() {
        return remindType;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Keeps the caller's map by reference and does not copy it.
     */
    public void setOpenAppParams(HashMap<String, String> openAppParams) {
        this.openAppParams = openAppParams;
    }

    public void setOpenAppPath(String openAppPath) {
        this.openAppPath = openAppPath;
    }

    public void setOpenAppType(String openAppType) {
        this.openAppType = openAppType;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setRemindType(String remindType) {
        this.remindType = remindType;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
