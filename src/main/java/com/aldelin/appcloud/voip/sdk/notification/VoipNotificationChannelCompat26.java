/*
 * Creates the high-importance notification channel used for call alerts on Android O and later.
 * createVoipNotificationChannel deletes any listed legacy channels and then registers the current
 * one built by buildVoipChannel. getVoipChannelId hands the same id to notification builders. Both
 * go through isBuildAndTargetO, so on older devices, or in apps targeting below O, nothing is
 * created and the id is null.
 */
package com.aldelin.appcloud.voip.sdk.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import java.util.Arrays;
import java.util.List;

/**
 * 创建通知 通道的工具类
 */
class VoipNotificationChannelCompat26 {
    /**
     * The suffix is what changes when channel settings change; the previous ids must then move
     * into the legacy list below.
     */
    private static final String TQ_VOIP_CHANNEL_ID = "tq_voip_new_channel_003";
    private static final String TQ_VOIP_CHANNEL_NAME = "音视频聊天通知";
    private static final String TQ_VOIP_CHANNEL_DESC = "音视频聊天通知";

    /**
     * 后续版本 如果channel 更新 从老的频道id更新到新的，请在原来的channel id 字符串list中添加老的channel字符串
     */
    private static final List<String> TQ_VOIP_CHANNEL_LEGACY_IDS = Arrays.asList("tq_voip_new_channel_001", "tq_voip_new_channel_002");

    /**
     * 创建语音通话通知栏消息通知的 channel
     *
     * @param context context
     */
    @TargetApi(Build.VERSION_CODES.O)
    private static NotificationChannel buildVoipChannel(Context context) {
        // IMPORTANCE_HIGH is what allows the channel's notifications to appear as heads-up.
        NotificationChannel notiChannel = new NotificationChannel(VoipNotificationChannelCompat26.TQ_VOIP_CHANNEL_ID,
                                                                  VoipNotificationChannelCompat26.TQ_VOIP_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        notiChannel.setDescription(VoipNotificationChannelCompat26.TQ_VOIP_CHANNEL_DESC);

        // The phone's default ringtone is read when the channel is built; if none is set, the
        // channel keeps the system's default notification sound.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
        if (ringtone != null) {
            notiChannel.setSound(ringtone, Notification.AUDIO_ATTRIBUTES_DEFAULT);
        }

        // 触发震动
        notiChannel.enableVibration(true);
        // 应用图标上不显示角标（未读，到android oreo为止)
        notiChannel.setShowBadge(false);

        return notiChannel;

    }

    /**
     * 后续版本 更新channel
     *
     * @param context context
     */
    static void createVoipNotificationChannel(Context context) {
        if (!isBuildAndTargetO(context)) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                                                      Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        /**
         * 当通话频道id发生更新时，要对版本进行控制
         * 版本升级之后，先将老的有效channelId 的noti 删掉，再将新的id的 channel 创建出来。
         */
        for (String legacyChannelId : TQ_VOIP_CHANNEL_LEGACY_IDS) {
            // Only channels that still exist are deleted, so repeating this before every
            // notification does nothing once the old ones are gone.
            if (null != notificationManager.getNotificationChannel(legacyChannelId)) {
                notificationManager.deleteNotificationChannel(legacyChannelId);
            }
        }

        notificationManager.getNotificationChannel(TQ_VOIP_CHANNEL_ID);
        // Re-creating a channel whose id already exists does not change its sound or importance,
        // which is why new settings need a new id.
        notificationManager.createNotificationChannel(buildVoipChannel(context));
    }


    /**
     * 获取 语音通话通知栏消息通知的 channel id
     *
     * @param context context
     */
    static String getVoipChannelId(Context context) {
        return isBuildAndTargetO(context) ? VoipNotificationChannelCompat26.TQ_VOIP_CHANNEL_ID : null;
    }

    private static boolean isBuildAndTargetO(Context context) {
        // Both the device and the app's targetSdkVersion must be at least O. For example, an API
        // 30 device running an app that targets 25 gives false, so no channel is created.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context.getApplicationInfo()
               .targetSdkVersion >= Build.VERSION_CODES.O;
    }
}
