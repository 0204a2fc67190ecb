package com.aldelin.rtc.sdk.account;

/**
 * The signed-in user as the RTC SDK sees it. The uid is the user's id everywhere: it registers the
 * signaling connection, joins rooms and names the published stream, and call messages carry it as
 * the member uid.
 */
public class Account {
    private final String uid;
    private final String displayName;
    private final String token;

    public Account(String uid, String displayName, String token) {
        this.uid = uid;
        this.displayName = displayName;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public String getUserId() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getToken() {
        return token;
    }
}
