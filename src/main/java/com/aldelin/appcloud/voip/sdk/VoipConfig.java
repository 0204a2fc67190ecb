package com.aldelin.appcloud.voip.sdk;

import com.aldelin.appcloud.voip.sdk.bean.VoipUserInfo;
import com.aldelin.appcloud.voip.sdk.invite.IInviteMemberProvider;

/**
 * What the app gives the VoIP SDK at init: the current user and how calls are signalled.
 */
public class VoipConfig {

    private final VoipUserInfo userInfo;
    private final String accessKey;
    private Class<?> pushActivity;
    private boolean useNewMsgPush = true;
    private boolean debug;
    private long inviteTimeout = 60 * 1000;
    private IInviteMemberProvider inviteMemberProvider;
    private boolean enableInvite;
    private int notificationIconRes;
    private boolean useH5;

    /**
     * @param accessKey key the push server takes the call messages of this user with
     */
    public VoipConfig(VoipUserInfo userInfo, String accessKey) {
        this.userInfo = userInfo;
        this.accessKey = accessKey;
    }

    public VoipUserInfo getUserInfo() {
        return userInfo;
    }

    public String getAccessKey() {
        return accessKey;
    }

    /**
     * The screen a tap on the push notice opens; null sends call messages without a notice.
     */
    public Class<?> getPushActivity() {
        return pushActivity;
    }

    /**
     * Room events (refuse, busyline, finish, remove) go out through the push send URL only when set.
     */
    public boolean isUseNewMsgPush() {
        return useNewMsgPush;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * Milliseconds an outgoing invite waits for an answer.
     */
    public long getInviteTimeout() {
        return inviteTimeout;
    }

    public IInviteMemberProvider getInviteMemberProvider() {
        return inviteMemberProvider;
    }

    public boolean isEnableInvite() {
        return enableInvite;
    }

    /**
     * 0 means the SDK's own notification icon.
     */
    public int getNotificationIconRes() {
        return notificationIconRes;
    }

    public boolean isUseH5() {
        return useH5;
    }

    public void setUseH5(boolean useH5) {
        this.useH5 = useH5;
    }
}
