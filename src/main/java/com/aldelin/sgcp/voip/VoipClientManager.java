package com.aldelin.sgcp.voip;

import android.content.Context;

import com.aldelin.appcloud.voip.sdk.VoipConfig;
import com.aldelin.appcloud.voip.sdk.VoipManagerCompat;
import com.aldelin.appcloud.voip.sdk.bean.CallMessageInfo;
import com.aldelin.appcloud.voip.sdk.bean.VoipUserInfo;
import com.aldelin.rtc.sdk.RtcClient;
import com.aldelin.rtc.sdk.RtcOptions;
import com.aldelin.rtc.sdk.account.Account;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.User;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.NullConsumer;
import com.aldelin.sgcp.util.http.HttpConfig;

import java.util.List;

/**
 * The app's one entry into VoIP and message push.
 */
public class VoipClientManager {

    /**
     * Path of the RTC signalling websocket on the app server.
     */
    private static final String RTC_SIGNAL_PATH = "/webrtc/signal";

    /**
     * After a login or a returning user's load: VoIP for CommonVariable.currentUser, whose id is
     * the uid of call messages, and the message push that brings them.
     */
    public static void login(Context context) {
        User user = CommonVariable.currentUser;
        if (user == null || user.getId() == null) {
            return;
        }
        // A new login replaces the session of an earlier one (VoipManager takes one init only).
        MsgPushUtils.destroyVoIP();
        String uid = String.valueOf(user.getId());
        String orgName = user.getOrganization() == null ? "" : user.getOrganization().getOrgName();
        VoipUserInfo userInfo = new VoipUserInfo(uid, user.getName(), orgName);

        RtcOptions options = new RtcOptions();
        options.secure = false;
        options.host = HttpConfig.host;
        options.port = Integer.parseInt(context.getString(R.string.rtc_port));
        options.includePort = true;
        options.appKey = RTC_SIGNAL_PATH;
        RtcClient.init(context, new Account(uid, user.getName(), user.getAccessToken()), options);
        try {
            VoipManagerCompat.getInstance().init(context, new VoipConfig(userInfo, user.getAccessToken()));
        } catch (Exception e) {
            NullConsumer.consume(e);
        }
        MsgPushUtils.login(context, userInfo);
    }

    /**
     * The user is logged into the message push, so calls can be made and received.
     */
    public static boolean isLogin() {
        return VoipManagerCompat.getInstance().isLogined();
    }

    public static void startVideoMeeting(Context context, List<CallMessageInfo.Member> members, boolean enableInvite) {
        VoipManagerCompat.getInstance().connectManyPeopleRoom(members, enableInvite);
    }

    /**
     * Tears down VoIP and message push, on logout or when the session is taken elsewhere.
     */
    public static void onDestroy() {
        MsgPushUtils.destroyVoIP();
    }
}
