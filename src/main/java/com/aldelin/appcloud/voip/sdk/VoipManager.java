/*
 * A process-wide singleton that starts outgoing audio, video and multi-party calls and turns
 * incoming push messages into call screens, notifications and room events. init must run first: it
 * keeps the application context and config, builds a main-looper Handler, registers a push-message
 * observer and registers a receiver for answer and hang-up actions. The invite and connect methods
 * return early until then. Incoming payloads are Base64-encoded JSON dispatched on their type
 * field. Call messages open a screen or get a busy reply, and the other types are posted on the
 * EventBus after filtering against currentRoomId. That room id, the room-creator flag and the
 * calling flag are mutable state shared by the outgoing and incoming paths.
 */
package com.aldelin.appcloud.voip.sdk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.aldelin.appcloud.voip.sdk.bean.CallMessageBuilder;
import com.aldelin.appcloud.voip.sdk.bean.CallMessageInfo;
import com.aldelin.appcloud.voip.sdk.bean.VoipUserInfo;
import com.aldelin.appcloud.voip.sdk.engine.binstack.util.FinLog;
import com.aldelin.appcloud.voip.sdk.event.EventCallBusy;
import com.aldelin.appcloud.voip.sdk.event.EventCallFinish;
import com.aldelin.appcloud.voip.sdk.event.EventCallRefuse;
import com.aldelin.appcloud.voip.sdk.event.EventCallRemove;
import com.aldelin.appcloud.voip.sdk.notification.VoipCallBroadcastReceiver;
import com.aldelin.appcloud.voip.sdk.notification.VoipNotificationHelper;
import com.aldelin.calllib.CallAction;
import com.aldelin.juguang.msgpush.sdk.MessageObserve;
import com.aldelin.juguang.msgpush.sdk.MsgPushManager;
import com.aldelin.rtc.sdk.RtcClient;
import com.aldelin.voip.CallActivity;
import com.aldelin.voip.WaitingActivity;

import app.voip.CallMessageHelper;
import app.voip.core.common.EventWaitTimeout;
import com.aldelin.messagecenter.api.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class VoipManager implements IVoipManager {

    private VoipConfig voipConfig;
    private MsgPushManager msgPushManager = MsgPushManager.getInstance();
    private Context context;
    /**
     * Set by init and cleared by close or forceClose. It blocks a second init and makes the
     * outgoing-call methods return early before init.
     */
    private boolean isInited = false;
    private boolean isRoomCreator = false;
    /**
     * Room of the call being handled. onCallMessage sets it from an incoming call, and the
     * room-event handlers compare event room ids against it. It starts as the empty string.
     */
    private String currentRoomId = "";
    /**
     * Repeat interval of the incoming-call notification while the app stays in the background: 2 *
     * 1000 = 2000 ms.
     */
    private static final int LOOP_DELAY = 2 * 1000;
    /**
     * 60 * 1000 = 60000 ms after an incoming call is put in the notification loop, a clear message
     * ends that loop.
     */
    private static final int STOP_LOOP_DELAY = 60 * 1000;
    static final int MSG_WHAT_INCOMING_CALL = 1;
    static final int MSG_WHAT_INCOMING_CALL_CLEAR = 2;
    private Handler handler;
    /**
     * onCallMessage reads this to choose between opening the call screen and replying busy. It
     * changes only through setCalling.
     */
    private boolean calling;

    /**
     * Drives the incoming-call notification loop. Each MSG_WHAT_INCOMING_CALL shows the
     * notification, and while the app is in the background it reposts itself with the same
     * CallMessageInfo after LOOP_DELAY. MSG_WHAT_INCOMING_CALL_CLEAR removes the pending repeat,
     * which ends the loop. Returning true marks every message as handled.
     */
    Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_WHAT_INCOMING_CALL) {
                CallMessageInfo callMessageInfo = (CallMessageInfo) msg.obj;
                VoipNotificationHelper.activeIncomingCallNotification(context, true, callMessageInfo);
                if (isBackground()) {
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_WHAT_INCOMING_CALL, callMessageInfo), LOOP_DELAY);
                }
            } else if (msg.what == MSG_WHAT_INCOMING_CALL_CLEAR) {
                handler.removeMessages(MSG_WHAT_INCOMING_CALL);
            }

            return true;
        }
    };

    private VoipManager() {

    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and JVM class
     * initialisation makes that creation thread-safe.
     */
    private static class VoipManager2Holder {
        private static final VoipManager INSTANCE = new VoipManager();
    }


    /**
     * 获取VoipManager单例对象
     *
     * @return
     */
    public static VoipManager getInstance() {
        return VoipManager2Holder.INSTANCE;
    }


    @Override
    public boolean isConnect() {
        return msgPushManager != null && msgPushManager.isConnect();
    }

    @Override
    public boolean isLogined() {
        // Counts as logged in when the push client reports a non-empty user name. The connection
        // state is not checked.
        return msgPushManager != null && !StringUtil.isEmpty(msgPushManager.getUserName());

    }

    public String getUserId() {
        String uid = "";
        // Needs init to have stored a config. Returns an empty string when the config holds no
        // user info.
        if (voipConfig.getUserInfo() != null) {
            uid = voipConfig.getUserInfo().id;
        }
        return uid;
    }

    @Override
    public String getUserName() {
        return msgPushManager.getUserName();
    }

    @Override
    public void init(Context context, VoipConfig voipConfig) throws Exception {
        // A later call is ignored, even with a different config, until close or forceClose clears
        // the flag.
        if (isInited) {
            return;
        }

        isInited = true;
        // Keeping the application context stops the long-lived singleton from holding on to an
        // Activity.
        this.context = context.getApplicationContext();
        this.voipConfig = voipConfig;

        setDebug(voipConfig.isDebug());

        // The handler runs on the main looper, so the notification loop steps and the invite
        // timeout both run on the UI thread.
        handler = new Handler(context.getMainLooper(), callback);

        MsgPushManager.getInstance().registerMessageObserver(messageObserver);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.aldelin.appcloud.voip.intent.action.answer");
        filter.addAction("com.aldelin.appcloud.voip.intent.action.hangup");

        context.registerReceiver(new VoipCallBroadcastReceiver(), filter);
    }

    @Override
    public void close() {
        // When not logged in nothing is torn down and isInited stays true. forceClose skips this
        // check and also skips the RTC disconnect.
        if (!isLogined()) {
            FinLog.e("VoipManager", "未登录");
            return;
        }
        isInited = false;
        msgPushManager.logout();
        msgPushManager.onDestroy();
        RtcClient.getInstance().disconnect();
    }

    @Override
    public void forceClose() {
        isInited = false;
        msgPushManager.logout();
        msgPushManager.onDestroy();
    }

    public void cancelWaitDeadLine() {
        if (handler != null) {
            // Passing null removes every pending message and runnable, which stops both the
            // notification loop and the invite timeout.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 收到的呼叫消息转Intent
     *
     * @param callMessageInfo
     * @return
     */
    public Intent getIncomingCallIntent(CallMessageInfo callMessageInfo) {
        return getIncomingCallIntent(callMessageInfo, false, false);
    }

    /**
     * 收到的呼叫消息转Intent
     *
     * @param callMessageInfo
     * @param enableCamera
     * @param observer
     * @return
     */
    public Intent getIncomingCallIntent(CallMessageInfo callMessageInfo, boolean enableCamera, boolean observer) {
        // Someone answering an incoming call is never the room creator. false selects
        // WaitingActivity.
        setRoomCreator(false);
        Intent reveiveIntent = getManyPeopleIntent(false);
        reveiveIntent.putExtra(VoipConstant.EXTRA_CALL_DATA, callMessageInfo);
        reveiveIntent.putExtra(VoipConstant.EXTRA_CAMERA, enableCamera);
        reveiveIntent.putExtra(VoipConstant.EXTRA_OBSERVER, observer);
        reveiveIntent.putExtra(VoipConstant.EXTRA_ROOM_CREATOR, isRoomCreator());
        reveiveIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return reveiveIntent;
    }

    /**
     * 取消收到的信息通知
     *
     * @param context
     */
    public void cancelIncomingCallNotification(Context context) {
        // Passing false removes queued loop messages and tells the notification helper to
        // deactivate with a null message.
        loopActiveIncomingCallNotification(context, false, null);
    }

    @Override
    public void inviteConnectAudio(String uid, boolean observer) {
        CallMessageInfo.Member member = new CallMessageInfo.Member();
        member.uid = uid;
        member.name = "";
        member.avatarUrl = "";
        // Only the uid is known here, so name and avatar go out empty, and no title is set.
        inviteConnectAudio(member, observer, null);
    }


    public void inviteConnectAudio(CallMessageInfo.Member member, boolean observer, String title) {
        if (!isInited) {
            FinLog.e("VoipManager", "未初始化");
            return;
        }
        VoipUserInfo userInfo = getVoipConfig().getUserInfo();
        if (userInfo == null) {
            FinLog.e("VoipManager", "当前用户信息不能为空");
            return;
        }


        List<CallMessageInfo.Member> called = new ArrayList<>();
        called.add(member);
        // The caller is the current user's id, name and orgName. The called list holds just the
        // one member.
        CallMessageInfo callMessageInfo = CallMessageBuilder.createCallOutMessage(new CallMessageInfo.Member(userInfo.id, userInfo.name, userInfo.orgName),
                called);

        Intent intent = getSinglePageIntent();
        // A random UUID with its four dashes removed: 36 characters become 32 hex characters.
        String roomid = UUID.randomUUID().toString().replaceAll("-", "");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(VoipConstant.EXTRA_ROOMID, roomid);
        intent.putExtra(VoipConstant.EXTRA_CALL_DATA, callMessageInfo);
        intent.putExtra(VoipConstant.EXTRA_CAMERA, false);
        intent.putExtra(VoipConstant.EXTRA_OBSERVER, observer);
        intent.putExtra(VoipConstant.EXTRA_ROOM_TITLE, title);

        // The literal key must match VoipConstant.EXTRA_callAction.
        intent.putExtra("callAction", CallAction.ACTION_OUTGOING_CALL.getValue());
        context.startActivity(intent);

        // The call message is pushed only after the waiting screen has been started.
        CallMessageHelper.sendCallMessage(callMessageInfo);

        // Posts EventWaitTimeout after the configured invite timeout, unless cancelWaitDeadLine
        // removes it first.
        handler.postDelayed(closeWaitRunnable, voipConfig.getInviteTimeout());

    }

    @Override
    @Deprecated
    public void inviteConnectVideo(String member, boolean observer) {
        // Wraps a bare uid in a Member with empty name and avatar, then delegates with no title.
        CallMessageInfo.Member callMember = new CallMessageInfo.Member();
        callMember.uid = member;
        callMember.name = "";
        callMember.avatarUrl = "";
        inviteConnectVideo(callMember, observer);
    }

    public void inviteConnectVideo(CallMessageInfo.Member member, boolean observer) {
        inviteConnectVideo(member, observer, null);
    }


    public void inviteConnectVideo(CallMessageInfo.Member member, boolean observer, String title) {
        if (!isInited) {
            FinLog.e("VoipManager", "未初始化");
            return;
        }
        VoipUserInfo userInfo = getVoipConfig().getUserInfo();
        if (userInfo == null) {
            FinLog.e("VoipManager", "当前用户信息不能为空");
            return;
        }

        List<CallMessageInfo.Member> called = new ArrayList<>();
        called.add(member);
        CallMessageInfo callMessageInfo = CallMessageBuilder.createCallOutMessage(new CallMessageInfo.Member(userInfo.id, userInfo.name, userInfo.orgName),
                called);
        // Unlike the audio path, the video path connects the RTC client here. It sends no call
        // message and sets no timeout itself.
        RtcClient.getInstance().connect();

        Intent intent = getManyPeopleIntent(true);
        intent.putExtra(VoipConstant.EXTRA_CALL_DATA, callMessageInfo);
        intent.putExtra(VoipConstant.EXTRA_CAMERA, true);
        intent.putExtra(VoipConstant.EXTRA_OBSERVER, observer);
        intent.putExtra(VoipConstant.EXTRA_ROOM_CREATOR, isRoomCreator());
        // Marks the call as single with invites disabled, and always turns the camera on.
        intent.putExtra(VoipConstant.EXTRA_ENABLE_INVITE, false);
        intent.putExtra(VoipConstant.EXTRA_callType, VoipConstant.callType_SINGLE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    public void inviteConnectRoom(CallMessageInfo callMessageInfo) {
        // Only pushes the message. No screen is opened and no state changes.
        CallMessageHelper.sendCallMessage(callMessageInfo);
    }

    public void connectManyPeopleRoom(List<CallMessageInfo.Member> members, boolean enableInvite) {
        // Defaults: camera off and not an observer.
        connectManyPeopleRoom(members, false, false, enableInvite);
    }

    public void connectManyPeopleRoom(List<CallMessageInfo.Member> members) {
        connectManyPeopleRoom(members, false, false);
    }

    /**
     * 发起多人连接
     *
     * @param members
     * @param enableCamera
     * @param observer
     */
    public void connectManyPeopleRoom(List<CallMessageInfo.Member> members, boolean enableCamera, boolean observer) {
        // Defaults the invite switch to true.
        connectManyPeopleRoom(members, enableCamera, observer, true);
    }


    /**
     * 发起多人连接
     *
     * @param members
     * @param enableCamera
     * @param observer
     */
    public void connectManyPeopleRoom(List<CallMessageInfo.Member> members, boolean enableCamera, boolean observer, boolean enableInvite) {
        if (!isInited) {
            FinLog.e("VoipManager", "未初始化");
            return;
        }

        VoipUserInfo userInfo = getVoipConfig().getUserInfo();
        if (userInfo == null) {
            FinLog.e("VoipManager", "当前用户信息不能为空");
            return;
        }

        CallMessageInfo callMessageInfo = CallMessageBuilder.createCallOutMessage(new CallMessageInfo.Member(userInfo.id, userInfo.name, userInfo.orgName),
                members);

        // The person who starts a multi-party call is the room creator. The flag must be set
        // before it is copied into the intent.
        setRoomCreator(true);

        Intent intent = getManyPeopleIntent(true);
        intent.putExtra(VoipConstant.EXTRA_CALL_DATA, callMessageInfo);
        intent.putExtra(VoipConstant.EXTRA_CAMERA, enableCamera);
        intent.putExtra(VoipConstant.EXTRA_OBSERVER, observer);
        intent.putExtra(VoipConstant.EXTRA_ROOM_CREATOR, isRoomCreator());
        intent.putExtra(VoipConstant.EXTRA_ENABLE_INVITE, enableInvite);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);

    }

    @Override
    public void connectManyPeopleRoom(String roomId, List<String> userIds, boolean enableCamera, boolean observer) {

    }

    @Override
    public void connectManyPeopleRoom(String roomId, boolean enableCamera, boolean observer) {

    }

    @Override
    public void inviteConnectRoom(String roomId, List<String> userIds, boolean enableCamera, boolean observer) {

    }

    private Intent getSinglePageIntent() {
        Intent intent = new Intent();
        intent.setClass(context, WaitingActivity.class);
        return intent;
    }

    /**
     * true gives CallActivity and false gives WaitingActivity. One-to-one video calls also pass
     * true.
     */
    private Intent getManyPeopleIntent(boolean isManyPeople) {
        Intent intent = new Intent();
        if (isManyPeople) {
            intent.setClass(context, CallActivity.class);

        } else {

            intent.setClass(context, WaitingActivity.class);
        }

        return intent;
    }

    private void onCallMessage(CallMessageInfo callMessageInfo) {

        // A repeated call message for the room already held counts as the same room, so it gets no
        // busy reply.
        boolean isSameRoom = callMessageInfo.roomId != null && callMessageInfo.roomId.equals(currentRoomId);
        if (isCalling()) {
            if (!isSameRoom) {
                FinLog.e("VoipManager", "正在进行视频通话");
                // While in a call, a call for a different room is refused by sending a busyline
                // event to that message's members.
                CallMessageHelper.notifyRoomEvent(callMessageInfo.members, callMessageInfo.roomId, "busyline");
            }
        } else {
            // Records the room so later invite, busy, refuse, remove and finish messages can be
            // matched to it.
            currentRoomId = callMessageInfo.roomId;
            Intent intent = getManyPeopleIntent(false);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(VoipConstant.EXTRA_CALL_DATA, callMessageInfo);
            intent.putExtra(VoipConstant.EXTRA_OBSERVER, false);
            intent.putExtra(VoipConstant.EXTRA_CAMERA, false);
            setRoomCreator(false);
            intent.putExtra(VoipConstant.EXTRA_ROOM_CREATOR, isRoomCreator());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // On Android 10 (API Q) and later with the app in the background, a notification loop
            // replaces the activity start. It repeats every 2 s and the clear message stops it
            // after 60 s.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q && isBackground()) {
                loopActiveIncomingCallNotification(context, true, callMessageInfo);
                stopLoopIncomingCallNotificationDelay();
            } else {
                context.startActivity(intent);
            }
        }
    }

    private boolean isBackground() {
        // Looks for this app's process in the running-process list. Visible or foreground
        // importance means not in the background. If the process is not listed, the result stays
        // true.
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessList = mActivityManager.getRunningAppProcesses();
        boolean isBackground = true;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
            if (appProcess.processName.equals(context.getPackageName())) {
                FinLog.e("VoipManager", "isBackground=" + appProcess.importance);
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
                        || appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    isBackground = false;
                } else {
                    isBackground = true;
                }
            }
        }
        return isBackground;
    }

    private void loopActiveIncomingCallNotification(Context context, boolean isActive, CallMessageInfo callMessageInfo) {
        // Removing queued loop messages first keeps a new call from starting a second loop beside
        // an old one.
        handler.removeMessages(MSG_WHAT_INCOMING_CALL);
        if (isActive) {
            handler.sendMessage(handler.obtainMessage(MSG_WHAT_INCOMING_CALL, callMessageInfo));
        } else {
            VoipNotificationHelper.activeIncomingCallNotification(context, isActive, callMessageInfo);
        }
    }

    private void onInviteMessage(CallMessageInfo callMessageInfo) {

        // Invites are forwarded as the raw CallMessageInfo, and only for a non-empty room id equal
        // to the current room.
        if (!TextUtils.isEmpty(callMessageInfo.roomId)) {
            if (callMessageInfo.roomId.equals(currentRoomId)) {
                EventBus.getDefault().post(callMessageInfo);
            }
        }
    }

    private void onHangupMessage() {

    }

    private void onRemoveMessage(String roomId, String targetId, String removeId) {

        // An empty roomId passes as a match and the event is still posted. Only a non-empty,
        // different room is dropped. The same rule holds for busy and refuse.
        if (!TextUtils.isEmpty(roomId) && !roomId.equals(currentRoomId)) {
            // do nothing. not the same room.
        } else {
            EventBus.getDefault().post(new EventCallRemove(roomId, targetId, removeId));
        }

    }

    private void onBusyMessage(String roomId, String targetId) {
        if (!TextUtils.isEmpty(roomId) && !roomId.equals(currentRoomId)) {
            // do nothing. not the same room.
        } else {
            EventBus.getDefault().post(new EventCallBusy(roomId, targetId));
        }
    }

    private void onRefuseMessage(String roomId, String targetId) {
        if (!TextUtils.isEmpty(roomId) && !roomId.equals(currentRoomId)) {
            // do nothing. not the same room.
        } else {
            EventBus.getDefault().post(new EventCallRefuse(roomId, targetId));
        }

    }

    private void onFinishMessage(String roomId, String targetId) {

        // Unlike remove, busy and refuse, finish needs a non-empty roomId equal to the current
        // room. It also hides the incoming-call notification before posting.
        if (!TextUtils.isEmpty(roomId) && roomId.equals(currentRoomId)) {
            cancelIncomingCallNotification(context);
            EventBus.getDefault().post(new EventCallFinish(roomId, targetId));
        }

    }

    public Context getContext() {
        return context;
    }

    private void setDebug(boolean debug) {
        if (debug) {
            FinLog.setLevel(3);
        } else {
            FinLog.setLevel(8);
        }
    }

    public boolean isRoomCreator() {
        return isRoomCreator;
    }

    public void setRoomCreator(boolean roomCreator) {
        isRoomCreator = roomCreator;
    }

    public String getCurrentRoomId() {
        return currentRoomId;
    }

    public void setCurrentRoomId(String currentRoomId) {
        this.currentRoomId = currentRoomId;
    }

    public VoipConfig getVoipConfig() {
        return voipConfig;
    }

    /**
     * Posted by inviteConnectAudio with the invite timeout as its delay, and removed by
     * cancelWaitDeadLine.
     */
    private final Runnable closeWaitRunnable = new Runnable() {
        @Override
        public void run() {
            EventBus.getDefault().post(new EventWaitTimeout());
        }
    };

    private void stopLoopIncomingCallNotificationDelay() {
        // Removing an earlier clear message first gives each new background call a full 60 s of
        // repeated notifications.
        handler.removeMessages(MSG_WHAT_INCOMING_CALL_CLEAR);
        handler.sendEmptyMessageDelayed(MSG_WHAT_INCOMING_CALL_CLEAR, STOP_LOOP_DELAY);
    }

    private final MessageObserve.IMessageObserver messageObserver = new MessageObserve.IMessageObserver() {

        @Override
        public void onMessage(String msg) {
            String decodeMsg;
            try {
                // The payload is Base64 text holding JSON. The bytes become a String using the
                // platform default charset.
                decodeMsg = new String(Base64.decode(msg, Base64.DEFAULT));
                JSONObject jsonObject = new JSONObject(decodeMsg);
                // A missing type defaults to the empty string before it is checked against each
                // message kind in turn.
                String type = jsonObject.optString("type", "");

                if (CallMessageInfo.isCall(type)) {
                    // The RTC connection starts for every incoming call message, including one
                    // that onCallMessage then answers with busy.
                    RtcClient.getInstance().connect();
                    CallMessageInfo callMessageInfo = new Gson().fromJson(decodeMsg, CallMessageInfo.class);
                    VoipManager.this.onCallMessage(callMessageInfo);

                } else if (CallMessageInfo.isInvite(type)) {
                    CallMessageInfo callMessageInfo = new Gson().fromJson(decodeMsg, CallMessageInfo.class);
                    VoipManager.this.onInviteMessage(callMessageInfo);

                } else if (CallMessageInfo.isBusyCall(type)) {
                    String roomId = jsonObject.optString("roomId", "");
                    // The sender field "from" becomes targetId in the posted event. A missing
                    // field gives an empty string.
                    String targetId = jsonObject.optString("from", "");
                    VoipManager.this.onBusyMessage(roomId, targetId);

                } else if (CallMessageInfo.isRefuse(type)) {
                    String roomId = jsonObject.optString("roomId", "");
                    String targetId = jsonObject.optString("from", "");
                    VoipManager.this.onRefuseMessage(roomId, targetId);
                } else if (CallMessageInfo.isRemove(type)) {

                    String roomId = jsonObject.optString("roomId", "");
                    String targetId = jsonObject.optString("from", "");
                    // The id of the removed member is passed on in the event, apart from the
                    // sender.
                    String removeId = jsonObject.optString("removeId", "");
                    VoipManager.this.onRemoveMessage(roomId, targetId, removeId);
                } else if (CallMessageInfo.isFinish(type)) {
                    String roomId = jsonObject.optString("roomId", "");
                    String targetId = jsonObject.optString("from", "");
                    VoipManager.this.onFinishMessage(roomId, targetId);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    public boolean isCalling() {
        return calling;
    }

    public void setCalling(boolean calling) {
        this.calling = calling;
    }
}
