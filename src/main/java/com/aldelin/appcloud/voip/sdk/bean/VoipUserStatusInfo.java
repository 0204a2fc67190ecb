/*
 * Mutable per-participant state: identity, caller flags, media toggles, and the UIState and UIType
 * codes. Each constructor sets a different subset of fields. Everything else keeps its default:
 * uiState STATE_WAIT, uiType 0 (FULL_SCREEN_TYPE), video and microphone off, and isMeetingRoom
 * true.
 */
package com.aldelin.appcloud.voip.sdk.bean;

public class VoipUserStatusInfo {
    public boolean isSelf;
    public String nickname;
    public String userId;
    public String orgName;
    public boolean isCaller;
    public boolean currentUserIsCaller;
    public long joinRoomTimeStamp;
    public boolean enableVideo = false;
    public boolean enableMicphone = false;
    public int uiState = UIState.STATE_WAIT;
    public int uiType;//UI界面的显示方式，见UIType

    public boolean isMeetingRoom = true;

    /**
     * Leaves userId and orgName null.
     */
    public VoipUserStatusInfo(boolean isSelf, String nickname) {
        this.isSelf = isSelf;
        this.nickname = nickname;
    }

    public VoipUserStatusInfo(String nickname, String userId) {
        this.nickname = nickname;
        this.userId = userId;
    }

    public VoipUserStatusInfo(boolean currentUserIsCaller, String nickname, String userId, String orgName) {
        this.currentUserIsCaller = currentUserIsCaller;
        this.nickname = nickname;
        this.userId = userId;
        this.orgName = orgName;
    }

    public VoipUserStatusInfo(boolean isSelf, boolean isCaller, boolean currentUserIsCaller, String nickname, String userId, String orgName) {
        this.isSelf = isSelf;
        this.isCaller = isCaller;
        this.currentUserIsCaller = currentUserIsCaller;
        this.nickname = nickname;
        this.userId = userId;
        this.orgName = orgName;
    }

    /**
     * The leading booleans differ between overloads. Here the first is isMeetingRoom and the
     * second is currentUserIsCaller, while the four-argument form takes currentUserIsCaller first.
     * Moving a call from one overload to the other silently changes its meaning. This form leaves
     * isSelf and isCaller false.
     */
    public VoipUserStatusInfo(boolean isMeetingRoom, boolean currentUserIsCaller, String nickname, String userId, String orgName) {
        this.isMeetingRoom = isMeetingRoom;
        this.currentUserIsCaller = currentUserIsCaller;
        this.nickname = nickname;
        this.userId = userId;
        this.orgName = orgName;
    }

    /**
     * Refuse and busy are the only negative codes; wait, join and play count up from 0.
     */
    public static class UIState {
        public static final int STATE_WAIT = 0;
        public static final int STATE_JOIN = 1;
        public static final int STATE_PLAY = 2;
        public static final int STATE_REFUSE = -1;
        public static final int STATE_BUSY = -2;//忙线
    }

    public static class UIType {
        public static final int FULL_SCREEN_TYPE = 0;
        public static final int HALF_TYPE = 1;
        public static final int THIRD_SPECIAL_TYPE = 2;
        public static final int QUARTER_TYPE = 3;
    }
}
