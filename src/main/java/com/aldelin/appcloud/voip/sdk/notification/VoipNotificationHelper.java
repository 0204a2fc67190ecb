/*
 * Builds, posts and cancels the incoming-call notification. Its heads-up view carries answer and
 * hang-up buttons that broadcast to VoipCallBroadcastReceiver. Tapping the body opens the
 * incoming-call intent supplied by VoipManagerCompat. activeIncomingCallNotification is the entry
 * point. Before building, it ensures the channel exists, then makeNotificationBuilder fills in the
 * title, ticker, icon, ringtone and defaults under the channel id.
 */
package com.aldelin.appcloud.voip.sdk.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.aldelin.appcloud.sdk.voip.R;
import com.aldelin.appcloud.voip.sdk.VoipManager;
import com.aldelin.appcloud.voip.sdk.VoipManagerCompat;
import com.aldelin.appcloud.voip.sdk.bean.CallMessageInfo;

/**
 * 语音通话中 通知栏消息通知
 */
public class VoipNotificationHelper {
    /**
     * 通知栏notification id
     */
    private static final int CALLING_NOTIFY_ID           = 1111;
    private static final int MISS_CALL_NOTIFY_ID         = 1112;
    /**
     * Posting and cancelling both use this one id, so a new incoming call replaces the shown one,
     * and cancel removes it whichever call it belongs to.
     */
    private static final int INCOMING_CALL_NOTIFY_ID     = 1113;


    // 构建incoming call的通知
    public static void activeIncomingCallNotification(Context context, boolean active,
        CallMessageInfo callMessageInfo) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                                                      Context.NOTIFICATION_SERVICE);
        if (null == notificationManager) {
            return;
        }

        // When active is false, callMessageInfo is never read, so it may be null.
        if (active) {
            Notification notification = buildIncomingCallNotification(context, callMessageInfo);
            notificationManager.notify(INCOMING_CALL_NOTIFY_ID, notification);
        } else {
            notificationManager.cancel(INCOMING_CALL_NOTIFY_ID);
        }
    }

    private static Notification buildIncomingCallNotification(Context context,
        CallMessageInfo callMessageInfo) {

        //此处判断 channel id 是否创建，如果没创建，就创建之
        VoipNotificationChannelCompat26.createVoipNotificationChannel(context);

        // caller is the name of the member whose uid equals from. It stays empty when members is
        // null or no member matches. Example: from u2, with members (u1, A) and (u2, B), gives
        // caller B and the content "B 正在邀请你[视频通话]".
        String caller = "";
        if(callMessageInfo.members != null) {
            for (CallMessageInfo.Member member : callMessageInfo.members) {
                if(callMessageInfo.from.equals(member.uid)){
                    caller = member.name;
                    break;
                }
            }
        }


        PendingIntent makePendingIntent = makePendingIntent(context, callMessageInfo);
        // The type text is fixed to video call for every incoming call.
        String callType = "视频通话";
        String callContent = String.format("%s 正在邀请你[%s]", caller, callType);
        int notificationSmallIconId = getNotificationSmallIconId(context);

        // The same content string serves as the title, the heads-up text and the ticker. The
        // content text is a fixed tap-to-enter prompt, and ring and urge are both true.
        NotificationCompat.Builder builder = makeNotificationBuilder(context, makeHeadsUpContentView(context
            , callMessageInfo, callContent), makePendingIntent,
            callContent, "点击进入", callContent, notificationSmallIconId,
            true, true );

        // Priority and category matter below O, where there is no channel importance. The category
        // also marks the notification as a call.
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setCategory(Notification.CATEGORY_CALL);
        builder.setAutoCancel(true);

        return builder.build();
    }

    /**
     * 配置 ring noti 提示
     *
     * @param isRing  noti消息是否是 ring 提示
     * @param context context
     * @param builder builder
     */
    private static void configRing(boolean isRing, Context context, NotificationCompat.Builder builder) {
        //如果铃声需要变化
        if (isRing) {
            // Below O this sound belongs to the notification itself. On O and later the channel's
            // sound is used instead.
            Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
            if (null != ringtone) {
                builder.setSound(ringtone);
            }
        }
    }


    /**
     * A configured icon of zero or less falls back to the SDK's default drawable. The status-bar
     * icon and the heads-up image both come from here.
     */
    private static int getNotificationIconRes() {
        int notificationIconRes =VoipManager.getInstance().getVoipConfig().getNotificationIconRes();
        if (notificationIconRes <= 0) {
            notificationIconRes = R.drawable.voip_notification_icon_default;
        }
        return notificationIconRes;
    }

    private static int getNotificationSmallIconId(Context context) {
        return getNotificationIconRes();
    }


    /**
     * 1v1 incoming call的 head up 通知
     *
     * @param context         context
     * @param notiCallContent 电话通知内容
     * @return 加载了定制view的自定义的 头高通知
     */
    private static RemoteViews makeHeadsUpContentView(Context context,
            CallMessageInfo callMessageInfo, String notiCallContent) {
        Intent notiIntent = new Intent();
        // The package restricts the two broadcasts to this app's own receiver.
        notiIntent.setPackage(context.getPackageName());

        /*
         * 对接听、挂断动作添加监听
         */
        //接听
        notiIntent.setAction(VoipCallBroadcastReceiver.ACTION_ANSWER);
        notiIntent.putExtra("tqvoip.io.EXTRA_CALL_DATA", callMessageInfo);
        // One Intent is reused. The answer PendingIntent is made before the action switches to
        // hang-up, and request codes 1 and 2 keep the two apart. FLAG_UPDATE_CURRENT puts the
        // latest call data into both on each build.
        PendingIntent clickAnswer = PendingIntent.getBroadcast(context, 1, notiIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        //挂断
        notiIntent.setAction(VoipCallBroadcastReceiver.ACTION_HANGUP);

        PendingIntent cancelAction = PendingIntent.getBroadcast(context, 2, notiIntent,
                                     PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        // The voip_notification_call layout must contain iv_hang_up, iv_answer, iv_icon and
        // tv_title, which the calls below fill.
        RemoteViews headsUpContentView = new RemoteViews(
            context.getPackageName(), R.layout.voip_notification_call);
        headsUpContentView.setOnClickPendingIntent(R.id.iv_hang_up, cancelAction);

        headsUpContentView.setOnClickPendingIntent(R.id.iv_answer, clickAnswer);


        int notificationIconRes = getNotificationIconRes();

        headsUpContentView.setImageViewResource(R.id.iv_icon, notificationIconRes);

        headsUpContentView.setTextViewText(R.id.tv_title, notiCallContent);

        return headsUpContentView;
    }

    /**
     * 创建 通知栏 notification
     *
     * @param context          context
     * @param contentPendIntent 打开Notification时候执行的intent
     * @param contentTitle     设置通知栏标题
     * @param contentText      设置通知栏显示内容
     */
    private static Notification makeNotification(Context context, //NOSONAR
            PendingIntent contentPendIntent, String contentTitle,
            String contentText, String tickerText, int smallIcon, boolean isRing, boolean isUrge) {
        // Builds at once with the same settings as the overload without a custom heads-up view.
        NotificationCompat.Builder builder = makeNotificationBuilder(context,
                            contentPendIntent, contentTitle, contentText, tickerText, smallIcon, isRing, isUrge);
        return builder.build();
    }

    /**
     * 创建带自定义 head up 视图的 notification builder
     *
     * @param context          context
     * @param headsUpContentView 自定义的 head up 视图
     * @param contentPendIntent 打开Notification时候执行的intent
     * @param contentTitle     设置通知栏标题
     * @param contentText      设置通知栏显示内容
     * @param tickerText       显示在状态栏中的文字
     * @param smallIcon        设置通知小ICON
     * @param isRing           noti消息是否是 ring 提示
     * @param isUrge           是否是紧急消息
     * @return NotificationCompat.Builder
     */
    private static NotificationCompat.Builder makeNotificationBuilder(Context context, RemoteViews headsUpContentView,
            PendingIntent contentPendIntent, String contentTitle,
            String contentText, String tickerText, int smallIcon, boolean isRing, boolean isUrge) {

        //如果是build的版本是非O的，会自动转为默认值
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                                      VoipNotificationChannelCompat26.getVoipChannelId(context));
        //下拉显示的有标题的内容
        builder.setContentTitle(contentTitle);
        //下拉显示的内容
        builder.setContentText((CharSequence) contentText);
        // The custom view replaces only the heads-up presentation; the shade still shows the title
        // and text set above.
        builder.setCustomHeadsUpContentView(headsUpContentView);
        //点击的意图
        builder.setContentIntent(contentPendIntent);
        //当点击消息时就清除消息，点完之后，一划没有了
        //noinspection deprecation
        builder.setAutoCancel(true);

        // 紧急消息额外加上震动
        int defaults = isUrge ? 6 : 4;

        //ticker是状态栏显示的提示
        //noinspection deprecation
        builder.setTicker(tickerText);
        //设置通知的图标，显示到状态栏的小图标。
        builder.setSmallIcon(smallIcon);
        // configuration ring noti
        configRing(isRing, context, builder);
        // This overload differs from the one below only in the custom heads-up view.
        builder.setDefaults(defaults);
        return builder;
    }

    /**
     * 一旦点中消息后，执行的动作
     */
    private static PendingIntent makePendingIntent(Context context, CallMessageInfo callMessageInfo) {
        VoipManagerCompat instance = VoipManagerCompat.getInstance();

        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent that has request
        // code CALLING_NOTIFY_ID and a matching intent. Tapping therefore opens the latest call,
        // not an earlier one.
        Intent incomingCallIntent = instance.getIncomingCallIntent(callMessageInfo);
        return PendingIntent.getActivity(context, CALLING_NOTIFY_ID,
                                        incomingCallIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }


    /**
     * 创建 notification builder
     *
     * @param context          context
     * @param contentPendIntent 打开Notification时候执行的intent
     * @param contentTitle     设置通知栏标题
     * @param contentText      设置通知栏显示内容
     * @param tickerText       显示在状态栏中的文字
     * @param smallIcon        设置通知小ICON
     * @param isRing           noti消息是否是 ring 提示
     * @param isUrge           是否是紧急消息
     * @return NotificationCompat.Builder
     */
    private static NotificationCompat.Builder makeNotificationBuilder(Context context,
            PendingIntent contentPendIntent, String contentTitle,
            String contentText, String tickerText, int smallIcon, boolean isRing, boolean isUrge) {

        //如果是build的版本是非O的，会自动转为默认值
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                                      VoipNotificationChannelCompat26.getVoipChannelId(context));
        //下拉显示的有标题的内容
        builder.setContentTitle(contentTitle);
        //下拉显示的内容
        builder.setContentText((CharSequence) contentText);
        //当点击消息时就清除消息，点完之后，一划没有了
        //noinspection deprecation
        builder.setAutoCancel(true);
        //点击的意图
        builder.setContentIntent(contentPendIntent);

        // 紧急消息额外加上震动
        int defaults = isUrge ? 6 : 4;

        //ticker是状态栏显示的提示
        //noinspection deprecation
        builder.setTicker(tickerText);
        //设置通知的图标，显示到状态栏的小图标。
        builder.setSmallIcon(smallIcon);
        // configuration ring noti
        configRing(isRing, context, builder);
        // Same as the overload above but without a heads-up view; makeNotification calls this one.
        builder.setDefaults(defaults);
        return builder;
    }
}
