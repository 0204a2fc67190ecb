/*
 * Serializable user profile with an id, display name, avatar URL and organization name, built
 * through either of two constructors.
 */
package com.aldelin.juguang.msgpush.sdk.bean;

import java.io.Serializable;

/**
 *
 * 用户信息类
 *
 */

public class UserInfo implements Serializable {
    /**
     * Changing this value makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = -1572802433123037746L;
    private String userId;
    /**
     * Both constructors assign all four fields, so these "" defaults are always overwritten by the
     * constructor arguments.
     */
    private String displayName = "";
    private String avatarUrl = "";
    private String orgName = "";

    /**
     * Delegates to the four-argument constructor, passing "" for the avatar URL and organization
     * name.
     */
    public UserInfo(String userId, String displayName) {
        this(userId, displayName, "", "");
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getUserId() {
        return userId;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Stores the arguments as given, so passing null leaves that field null.
     */
    public UserInfo(String userId, String displayName, String avatarUrl, String orgName) {
        super();
        this.userId = userId;
        this.displayName = displayName;
        this.avatarUrl = avatarUrl;
        this.orgName = orgName;
    }

}
