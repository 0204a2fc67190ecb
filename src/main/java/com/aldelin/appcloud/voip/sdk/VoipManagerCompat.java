/*
 * Gives the app one entry point to the VoIP manager that works at any time. Each forwarding method
 * checks the wrapped VoipManager field and delegates only once init has set it, so calls made
 * before init do nothing instead of throwing. Before init, void methods return silently, boolean
 * queries report false and object queries return null; getUserId is the exception and returns an
 * empty string. The two background-start permission methods go straight to the BgStart singleton
 * and work without init. Several overload chains fill in defaults before reaching the method that
 * actually delegates.
 */
package com.aldelin.appcloud.voip.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.aldelin.appcloud.voip.sdk.bean.CallMessageInfo;
import com.aldelin.appcloud.voip.sdk.bgstart.api.PermissionListener;
import com.aldelin.appcloud.voip.sdk.bgstart.impl.BgStart;
import com.aldelin.appcloud.voip.sdk.invite.IInviteMemberProvider;

import java.util.List;

/**
 * 对VoipManager的封装，未初始化时调用不会出错
 */
public class VoipManagerCompat implements IVoipManager {
    /**
     * Null until init runs. It is the only state the wrapper keeps, and every null check in the
     * class reads it.
     */
    private VoipManager mVoipManager;

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call, under
     * class-initialization locking.
     */
    private static class VoipManagerCompatHolder {
        private static final VoipManagerCompat INSTANCE = new VoipManagerCompat();
    }

    public static VoipManagerCompat getInstance() {
        return VoipManagerCompatHolder.INSTANCE;
    }

    /**
     * 取消音视频来电推送
     */
    public void cancelIncomingCallNotification(Context context) {
        // Skipped silently before init, so a notification cannot be cancelled until the SDK is set
        // up.
        if (mVoipManager == null) {
            return;
        }
        mVoipManager.cancelIncomingCallNotification(context);
    }

    public void cancelWaitDeadLine() {
        if (mVoipManager == null) {
            return;
        }
        mVoipManager.cancelWaitDeadLine();
    }

    /**
     * 呼叫多人通话
     *
     * @param uids 需要被呼叫的用户列表
     */
    public void connectManyPeopleRoom(List<CallMessageInfo.Member> uids) {
        // Defaults isMeetingRoom and playRing to false, and through the three-flag overload sets
        // needTyro to true.
        connectManyPeopleRoom(uids, false, false);
    }

    @Override
    public void close() {
        if (mVoipManager != null) {
            mVoipManager.close();
        }
    }

    @Override
    public void forceClose() {
        if (mVoipManager != null) {
            mVoipManager.forceClose();
        }
    }

    public Context getContext() {
        if (mVoipManager == null) {
            return null;
        }
        return mVoipManager.getContext();
    }

    public Intent getIncomingCallIntent(CallMessageInfo info) {
        // Defaults both isNeedRing and isStartActivityByDefault to false.
        return getIncomingCallIntent(info, false, false);
    }

    public IInviteMemberProvider getInviteMemberProvider() {
        // Goes through getVoipConfig, so it yields null both before init and when the manager has
        // no config.
        if (getVoipConfig() != null) {
            return getVoipConfig().getInviteMemberProvider();
        }
        return null;
    }

    public String getUserId() {
        // Returns an empty string, not null, when init has not run or the config or its user info
        // is missing. getUserName returns null in the same situation.
        if (getVoipConfig() != null && getVoipConfig().getUserInfo() != null) {
            return getVoipConfig().getUserInfo().id;
        }
        return "";
    }

    @Override
    public String getUserName() {
        if (mVoipManager == null) {
            return null;
        }
        return mVoipManager.getUserName();
    }

    public VoipConfig getVoipConfig() {
        if (mVoipManager == null) {
            return null;
        }
        return mVoipManager.getVoipConfig();
    }

    /**
     * Does not go through the wrapped manager or its null check, so it answers even before init.
     */
    public boolean hasBgStartPermission(Context context) {
        return BgStart.getInstance().hasBgStartPermission(context);
    }

    /**
     * 初始化VoipSdk
     */
    @Override
    public void init(Context context, VoipConfig config) throws Exception {
        // The field is assigned before VoipManager.init runs, so if init throws, the field stays
        // set and later calls are still forwarded to that manager.
        mVoipManager = VoipManager.getInstance();
        mVoipManager.init(context, config);
    }

    /**
     * 邀请对方接听音频电话
     *
     * @param nickName 对方的名字
     */
    @Override
    public void inviteConnectAudio(String nickName, boolean enableTip) {
        if (mVoipManager == null) {
            return;
        }
        mVoipManager.inviteConnectAudio(nickName, enableTip);
    }

    /**
     * 邀请用户加入到会议中
     */
    @Override
    public void inviteConnectRoom(String roomId, List<String> userIds, boolean isMeetingRoom, boolean enableTip) {
        if (mVoipManager == null) {
            return;
        }
        mVoipManager.inviteConnectRoom(roomId, userIds, isMeetingRoom, enableTip);
    }

    /**
     * 邀请对方接听视频电话
     *
     * @param nickName 对方的名字
     */
    @Override
    @Deprecated
    public void inviteConnectVideo(String nickName, boolean enableTip) {
        if (mVoipManager == null) {
            return;
        }
        mVoipManager.inviteConnectVideo(nickName, enableTip);
    }

    public boolean isCalling() {
        if (mVoipManager == null) {
            return false;
        }
        return mVoipManager.isCalling();
    }

    @Override
    public boolean isConnect() {
        if (mVoipManager == null) {
            return false;
        }
        return mVoipManager.isConnect();
    }

    public boolean isEnableInvite() {
        // A null config, whether before init or unset, means invites count as disabled.
        VoipConfig voipConfig = getVoipConfig();
        if (voipConfig != null) {
            return voipConfig.isEnableInvite();
        }
        return false;
    }

    @Override
    public boolean isLogined() {
        if (mVoipManager == null) {
            return false;
        }
        return mVoipManager.isLogined();
    }

    public boolean isRoomCreator() {
        if (mVoipManager == null) {
            return false;
        }
        return mVoipManager.isRoomCreator();
    }

    /**
     * Bypasses the init check and delegates straight to BgStart, passing the activity, listener
     * and model names through unchanged.
     */
    public void requestStartPermission(Activity activity, PermissionListener listener, String... modelNames) {
        BgStart.getInstance().requestStartPermission(activity, listener, modelNames);
    }

    /**
     * 设置当前正在通话的状态
     */
    public void setCalling(boolean isCalling) {
        if (mVoipManager == null) {
            return;
        }
        mVoipManager.setCalling(isCalling);
    }

    public void setCurrentRoomId(String roomId) {
        if (mVoipManager == null) {
            return;
        }
        mVoipManager.setCurrentRoomId(roomId);
    }

    public void setRoomCreator(boolean roomCreator) {
        if (mVoipManager == null) {
            return;
        }
        mVoipManager.setRoomCreator(roomCreator);
    }

    /**
     * Private, so the holder's INSTANCE is the only instance.
     */
    private VoipManagerCompat() {

    }

    /**
     * Forwards isRtcRoom as the needTyro argument and fixes isMeetingRoom and playRing to false.
     * For example, connectManyPeopleRoom(uids, true) equals connectManyPeopleRoom(uids, false,
     * false, true).
     */
    public void connectManyPeopleRoom(List<CallMessageInfo.Member> uids, boolean isRtcRoom) {
        if (mVoipManager == null) {
            return;
        }
        mVoipManager.connectManyPeopleRoom(uids, false, false, isRtcRoom);
    }

    /**
     * Returns null before init, so callers must null-check the intent before using it.
     */
    public Intent getIncomingCallIntent(CallMessageInfo info, boolean isNeedRing, boolean isStartActivityByDefault) {
        if (mVoipManager == null) {
            return null;
        }
        return mVoipManager.getIncomingCallIntent(info, isNeedRing, isStartActivityByDefault);
    }

    public void inviteConnectAudio(CallMessageInfo.Member user, boolean isInCalling, String inviteMessage) {
        if (mVoipManager == null) {
            return;
        }
        mVoipManager.inviteConnectAudio(user, isInCalling, inviteMessage);
    }

    public void inviteConnectRoom(CallMessageInfo info) {
        if (mVoipManager == null) {
            return;
        }
        mVoipManager.inviteConnectRoom(info);
    }

    public void inviteConnectVideo(CallMessageInfo.Member user) {
        // Shorthand for a video invite outside an existing call with no invite message:
        // isInCalling is false and inviteMessage is null.
        inviteConnectVideo(user, false, null);
    }

    public void connectManyPeopleRoom(List<CallMessageInfo.Member> uids, boolean isMeetingRoom, boolean playRing) {
        // Here needTyro defaults to true, unlike the isRtcRoom overload, where the caller picks
        // it.
        connectManyPeopleRoom(uids, isMeetingRoom, playRing, true);
    }

    public void inviteConnectVideo(CallMessageInfo.Member user, boolean isInCalling) {
        inviteConnectVideo(user, isInCalling, null);
    }

    public void connectManyPeopleRoom(List<CallMessageInfo.Member> uids, boolean isMeetingRoom, boolean playRing, boolean needTyro) {
        if (mVoipManager == null) {
            return;
        }
        mVoipManager.connectManyPeopleRoom(uids, isMeetingRoom, playRing, needTyro);
    }

    public void inviteConnectVideo(CallMessageInfo.Member user, boolean isInCalling, String inviteMessage) {
        if (mVoipManager == null) {
            return;
        }
        mVoipManager.inviteConnectVideo(user, isInCalling, inviteMessage);
    }

    @Override
    public void connectManyPeopleRoom(String roomId, boolean isMeetingRoom, boolean playRing) {
        if (mVoipManager == null) {
            return;
        }
        mVoipManager.connectManyPeopleRoom(roomId, isMeetingRoom, playRing);
    }

    @Override
    public void connectManyPeopleRoom(String roomId, List<String> userIds, boolean isMeetingRoom, boolean playRing) {
        if (mVoipManager == null) {
            return;
        }
        mVoipManager.connectManyPeopleRoom(roomId, userIds, isMeetingRoom, playRing);
    }
}
