package com.aldelin.sgcp.voip;

import android.content.Context;

import com.aldelin.appcloud.voip.sdk.VoipManagerCompat;
import com.aldelin.appcloud.voip.sdk.bean.VoipUserInfo;
import com.aldelin.juguang.msgpush.sdk.MsgConfig;
import com.aldelin.juguang.msgpush.sdk.MsgPushManager;
import com.aldelin.juguang.msgpush.sdk.bean.UserInfo;
import com.aldelin.sgcp.util.http.UrlBuilder;

/**
 * Starts and stops the message push that carries VoIP call messages.
 */
public class MsgPushUtils {

    /**
     * The push server's client config on the app server; it names the push URLs.
     */
    private static final String CLIENT_CONFIG_PATH = "/msgpush/clientConfig";

    static void login(Context context, VoipUserInfo user) {
        MsgPushManager.getInstance().login(context, new MsgConfig(UrlBuilder.buildUrl(CLIENT_CONFIG_PATH)),
                new UserInfo(user.id, user.name, "", user.orgName));
    }

    public static void destroyVoIP() {
        // close() logs out of the push and the RTC server once logged in; forceClose() also ends
        // a session whose push login had not completed.
        VoipManagerCompat.getInstance().close();
        VoipManagerCompat.getInstance().forceClose();
    }
}
