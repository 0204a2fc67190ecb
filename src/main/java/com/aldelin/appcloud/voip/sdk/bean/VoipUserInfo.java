/*
 * Serializable holder for a user's id, name, organization name and avatar URL. Every field is
 * public, and the shorter constructors leave the remaining fields null.
 */
package com.aldelin.appcloud.voip.sdk.bean;

import java.io.Serializable;

public class VoipUserInfo implements Serializable {
    private static final long serialVersionUID = 5953827493817974100L;

    public String name;
    public String id;
    public String orgName;
    public String avatarUrl;

    public VoipUserInfo() {

    }

    public VoipUserInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public VoipUserInfo(String id, String name, String orgName) {
        this.id = id;
        this.name = name;
        this.orgName = orgName;
    }

    /**
     * Argument order is id, name, avatarUrl, orgName, with avatar before organization. In the
     * three-argument form, orgName is the third argument.
     */
    public VoipUserInfo(String id, String name, String avatarUrl, String orgName) {
        this.id = id;
        this.name = name;
        this.avatarUrl = avatarUrl;
        this.orgName = orgName;
    }
}
