/*
 * Runs the screen of a multi-party audio/video call. onCreate reads the call data from the intent,
 * starts audio routing and wires the views, then requests runtime permissions. Once all
 * permissions are granted, startRtcSession starts the local stream and connects to the signaling
 * server, and joinRoom either creates a room (current user is the caller) or joins the room id
 * carried in the intent. Room and member callbacks and EventBus events keep the shared
 * callInfo.members list and the CallRenderController tiles in step. Leaving goes through exitCall
 * or onDestroy, and the active flag keeps the room, audio helper and traffic monitor from being
 * released twice.
 */
package com.aldelin.voip;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldelin.appcloud.sdk.voip.R;
import com.aldelin.appcloud.voip.sdk.VoipManagerCompat;
import com.aldelin.appcloud.voip.sdk.bean.CallMessageInfo;
import com.aldelin.appcloud.voip.sdk.bean.VoipUserStatusInfo;
import com.aldelin.appcloud.voip.sdk.engine.binstack.util.FinLog;
import com.aldelin.appcloud.voip.sdk.engine.binstack.util.TrafficInfo;
import com.aldelin.appcloud.voip.sdk.event.EventCallBusy;
import com.aldelin.appcloud.voip.sdk.event.EventCallFinish;
import com.aldelin.appcloud.voip.sdk.event.EventCallRefuse;
import com.aldelin.appcloud.voip.sdk.event.EventCallRemove;
import com.aldelin.rtc.sdk.RtcClient;
import com.aldelin.rtc.sdk.SdkConfig;
import com.aldelin.rtc.sdk.signal.RoomManager;
import com.aldelin.rtc.sdk.signal.protocol.BaseSignalClient;
import com.aldelin.rtc.sdk.signal.protocol.MessageHandler;
import com.aldelin.rtc.sdk.signal.protocol.Room;
import com.aldelin.voip.invite.CallInviteHelper;
import com.aldelin.voip.invite.PermissionHelper;

import app.core.parcel.AnimationEndListener;
import app.core.parcel.CrashHandler;
import app.voip.CallMessageSender;
import com.aldelin.messagecenter.api.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CallActivity extends Activity {

    /**
     * Checked together on API 23 and later before any session starts; a single permission still
     * denied keeps startRtcSession from running.
     */
    private static final String[] REQUIRED_PERMISSIONS = new String[]{
        Manifest.permission.MODIFY_AUDIO_SETTINGS,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.INTERNET,
        Manifest.permission.CAMERA,
        Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Request code used for the first request and for every single-permission retry;
     * onRequestPermissionsResult does not check it.
     */
    private static final int REQUEST_PERMISSIONS = 0;

    private TextView roomNameView;

    private TextView timeView;

    private View inviteButton;
    private ViewGroup titleLayout;

    /**
     * Started in initAudio, then stopped and nulled by exitCall or onDestroy, whichever runs
     * first; the null check in each turns the second call into a no-op.
     */
    private AudioManagerHelper audioManager = null;

    /**
     * Created lazily in startRtcSession. For the caller its ids are filled in
     * sessionCallback.onSuccess; for the callee the room id comes from callInfo in joinRoom.
     * Handlers check it for null and isConnected because buttons can be tapped before a connection
     * exists.
     */
    protected Room rtcRoom;
    /**
     * Deserialized from the intent in parseIntent and not reassigned afterwards, so the handlers
     * below use it without a null check; its members list is shared state edited by room callbacks
     * and EventBus events alike.
     */
    private CallMessageInfo callInfo;
    /**
     * Stays true until exitCall does its own cleanup; onDestroy only closes the room and stops
     * audio and traffic monitoring while it is still true, so a plain finish() from another path
     * still releases them.
     */
    private boolean active = true;

    private Handler timerHandler = new Handler();
    /**
     * Defaults to "multi", and parseIntent keeps that default when the extra is missing or empty.
     */
    private String callType = "multi";
    private boolean isRoomCreator;
    /**
     * Seeded from the intent and flipped by the video button; true is the state paired with the
     * camera-mute icon and passed as the muted argument in setCameraEnabled.
     */
    private boolean cameraOn = false;
    /**
     * Flipped by the audio button; as with cameraOn, true is forwarded as the muted argument and
     * shown with the microphone-mute icon.
     */
    private boolean micOn = false;
    private boolean observer = false;
    private boolean enableInvite = false;
    /**
     * Built in initViews before permissions are requested, because startRtcSession may run
     * synchronously from onCreate and uses it at once.
     */
    private CallRenderController callController;
    private Animation maskOutAnimation; // 灰色蒙版动画
    /**
     * Kept so onStreamStateChanged can drive the same toggle path as a user tap.
     */
    private View videoToggleView;
    private View audioToggleView;
    /**
     * Registered in listenPhoneState and unregistered with LISTEN_NONE in onDestroy.
     */
    private PhoneStateListener phoneStateListener;
    /**
     * Shared by every single-child FrameLayout in the control panel; initViews attaches it, and
     * the id of the tapped view chooses the action.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();

            // Camera switching and the video and audio toggles are ignored until the room reports
            // a connection, so the flag and icon never change without the stream following.
            if (viewId == R.id.switch_camera) {
                if (rtcRoom != null && rtcRoom.isConnected()) {
                    switchCamera();
                }

            } else if (viewId == R.id.enable_video) {
                if (rtcRoom != null && rtcRoom.isConnected()) {
                    // Flip first, then apply, then swap the icon, so flag, stream and button face
                    // agree; e.g. cameraOn going false to true mutes video and shows the
                    // camera-mute icon.
                    CallActivity.this.cameraOn = !CallActivity.this.cameraOn;
                    setCameraEnabled(CallActivity.this.cameraOn);
                    int resId;
                    if (CallActivity.this.cameraOn) {
                        resId = R.drawable.voip_camera_mute_selector;
                    } else {
                        resId = R.drawable.voip_camera_selector;
                    }
                    v.setBackgroundResource(resId);
                }

            } else if (viewId == R.id.enable_audio) {
                if (rtcRoom != null && rtcRoom.isConnected()) {
                    // Same order as the video toggle: flip, forward to setMicEnabled, then swap
                    // the background.
                    CallActivity.this.micOn = !CallActivity.this.micOn;
                    setMicEnabled(CallActivity.this.micOn);
                    int resId;
                    if (CallActivity.this.micOn) {
                        resId = R.drawable.voip_microphone_mute_selector;
                    } else {
                        resId = R.drawable.voip_microphone_selector;
                    }
                    v.setBackgroundResource(resId);
                }

            } else if (viewId == R.id.hangup) {
                // Hang-up is not gated on the connection, so the user can leave while still
                // connecting.
                CallActivity.this.hangUp();
            }
        }
    };

    /**
     * Filled by requestPermissions and onRequestPermissionsResult; each clears it first so only
     * the latest answer counts.
     */
    private final List<String> deniedPermissions = new ArrayList<String>();
    // ///////////////////////////////////////////////////////////////////////////////////////
    // //////////////// sdk session callbacks
    private final RoomManager.RoomCallback<Room> sessionCallback = new RoomManager.RoomCallback<Room>() {
        // Callbacks for createRoom, used only on the caller side. Every branch hops to the UI
        // thread and drops the result if the activity is already finishing; both failure branches
        // show a toast and close the screen without sending any room event.
        @Override
        public void onException(Throwable o) {
            runOnUiThread(() -> {
                if (isFinishing()) {
                    return;
                }
                Toast.makeText(CallActivity.this, "创建会话失败，请稍后重试", Toast.LENGTH_LONG)
                        .show();
                finish();
            });
        }

        @Override
        public void onSuccess(final Room roomInfo) {
            runOnUiThread(() -> {
                if (isFinishing()) {
                    return;
                }
                // The room id is handed to VoipManagerCompat before joining, so its current-room
                // state is set for the rest of the call.
                VoipManagerCompat.getInstance().setCurrentRoomId(roomInfo.getRoomId());
                rtcRoom.setRoomId(roomInfo.getRoomId());
                rtcRoom.setChannelId(roomInfo.getChannelId());
                // The session key joins channel id and room id with a dash; e.g. channel "c1" and
                // room "42" give "c1-42".
                rtcRoom.setSessionKey(roomInfo.getChannelId() + "-" + roomInfo.getRoomId());
                rtcRoom.setUserId(roomInfo.getUserId());
                // Listeners are set before joinRoom so no session or member event can arrive
                // before they are registered.
                rtcRoom.setOnSessionEventListener(sessionEventListener);
                rtcRoom.setOnMemberChangeListener(memberChangeListener);

                // 加入房间
                RtcClient.getInstance().joinRoom(rtcRoom);
                callController.setRtcSession(rtcRoom);
            });

        }

        @Override
        public void onError(int code, String errMsg) {
            runOnUiThread(() -> {
                if (isFinishing()) {
                    return;
                }
                Toast.makeText(CallActivity.this, "创建会话失败，请稍后重试", Toast.LENGTH_LONG).show();
                finish();
            });
        }
    };

    /**
     * Receives session lifecycle and stream-state events for rtcRoom; set on the room by both the
     * caller and the callee join paths.
     */
    private final MessageHandler.SessionCallback<Room> sessionEventListener = new MessageHandler.SessionCallback<Room>() {

        @Override
        public void onSessionStarted(Room room) {
            FinLog.e("CallActivity", "onJoinSuccess");
            // Only the caller sends invitations, and only now that the created room id is known;
            // callInfo.roomId is also what onInviteClick and the "finish" event rely on.
            if (callInfo.getCurrentUserIsCaller()) {
                callInfo.roomId = rtcRoom.getRoomId();
                VoipManagerCompat.getInstance().inviteConnectRoom(callInfo);
            }
            callController.startPublishing();
        }

        @Override
        public void onSessionFailed(Room room, String s) {
            runOnUiThread(() -> {
                if (isFinishing()) {
                    return;
                }
                Toast.makeText(CallActivity.this, "加入房间失败", Toast.LENGTH_LONG).show();
            });
            // A failed join ends the call with forceQuit, so a "finish" event goes to every listed
            // member before the room closes.
            exitCallRefused();
        }

        @Override
        public void onSessionClosed(Room room) {
            exitCall(false);

        }

        @Override
        public void onStreamStateChanged(boolean isAudioMute, boolean isVideoMute) {
            // Reacts only to mute, never to unmute. Trace for audio: micOn is set to false, then
            // performClick on the toggle flips it back to true and calls setMicEnabled(true),
            // which mutes the room audio and shows the mute icon. The click only takes effect
            // while rtcRoom is connected.
            if (isAudioMute) {
                micOn = !isAudioMute;
                if (audioToggleView != null) {
                    audioToggleView.performClick();
                }
            }
            if (isVideoMute) {
                cameraOn = !isVideoMute;
                if (videoToggleView != null) {
                    videoToggleView.performClick();
                }
            }
        }
    };
    /**
     * Maps room membership to callInfo.members and controller tiles.
     */
    private final Room.MemberListener memberChangeListener = new Room.MemberListener() {
        @Override
        public void onMembersUpdated(List<Room.Member> members) {
            // Callee side: the member list is rebuilt as self plus every remote member whose
            // connectionState is above zero, then pushed to the controller, so the callee's list
            // mirrors the room's connected members.
            if (!callInfo.getCurrentUserIsCaller()) {
                final CallMessageInfo.Member selfMember = callInfo.getSelf();

                if (callInfo.members != null) {
                    callInfo.members.clear();
                    if (selfMember != null) {
                        callInfo.members.add(selfMember);
                    }
                }
                if (members != null) {
                    for (Room.Member member : members) {
                        if (member.connectionState <= 0) {
                            continue;
                        }
                        CallMessageInfo.Member cm = new CallMessageInfo.Member(member.memberId, member.displayName);
                        if (callInfo.members != null) {
                            callInfo.members.add(cm);
                        }

                    }
                }
                updateMemberList();
            }

            // Both roles then refresh every connected member's tile: video and audio state, the
            // joined marker and the stream.
            for (Room.Member member : members) {
                if (member.connectionState <= 0) {
                    continue;
                }
                // A member counts as video-on unless it is publishing with videoState false; no
                // publish state or not publishing yet both default to on. Audio follows the same
                // rule.
                boolean enableVideo = member.publishState == null || !member.publishState.publishing || member.publishState.videoState;
                boolean enableAudio = member.publishState == null || !member.publishState.publishing || member.publishState.audioState;
                callController.setUserVideoState(member.memberId, enableVideo);
                callController.setUserAudioState(member.memberId, enableAudio);
                callController.setUserUiState(member.memberId, VoipUserStatusInfo.UIState.STATE_JOIN);
                callController.onStreamAdded(member);
            }
        }

        @Override
        public void onMemberLeft(Room.Member member) {
            if (callInfo.members != null) {
                // Stops at the first uid match; the break matters because continuing the for-each
                // after removing from the list would throw ConcurrentModificationException.
                for (CallMessageInfo.Member cMember : callInfo.members) {
                    if (cMember.uid.equals(member.memberId)) {
                        callInfo.members.remove(cMember);
                        break;
                    }
                }
            }
            // The tile is removed even when no entry matched in callInfo.members.
            callController.removeUser(member.memberId);
        }

        @Override
        public void onMemberJoined(Room.Member member) {
            // Unlike onMembersUpdated, connectionState is not checked and a not-publishing member
            // gets no special case: only a missing publishState or a true videoState/audioState
            // counts as on.
            addMember(member);
            boolean enableVideo = member.publishState == null || member.publishState.videoState;
            boolean enableAudio = member.publishState == null || member.publishState.audioState;
            callController.setUserVideoState(member.memberId, enableVideo);
            callController.setUserAudioState(member.memberId, enableAudio);
            callController.setUserUiState(member.memberId, VoipUserStatusInfo.UIState.STATE_JOIN);
            callController.onStreamAdded(member);
        }

        // 成员状态改变
        @Override
        public void onMemberStateChanged(Room.Member member, List<Room.Member> remoteMembers) {
            // Only the video and audio flags and the stream are refreshed; the UI state set on
            // join is left as is, and remoteMembers is not read.
            if (member == null) {
                return;
            }

            boolean enableVideo = member.publishState == null || member.publishState.videoState;
            boolean enableAudio = member.publishState == null || member.publishState.audioState;

            callController.setUserVideoState(member.memberId, enableVideo);
            callController.setUserAudioState(member.memberId, enableAudio);
            callController.onStreamAdded(member);
        }
    };

    @Override
    public void onCreate(Bundle state) {
        // Order matters: the layout must be set before initViews looks views up, parseIntent must
        // fill callInfo before initViews reads it, and initViews must create callController before
        // requestPermissionsOrStart, which can start the session at once.
        super.onCreate(state);
        // Replaces the default handler for every thread in the process, not only this activity's.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // Lets the call screen appear over the lock screen, wake the display and keep it on for
        // the whole call.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        setContentView(getLayoutResId());
        EventBus.getDefault().register(this);

        parseIntent();
        initAudio();
        initViews();
        requestPermissionsOrStart();
        VoipManagerCompat.getInstance().cancelIncomingCallNotification(this);
        // Marks a call as in progress; onDestroy clears it.
        VoipManagerCompat.getInstance().setCalling(true);

    }

    @Override
    protected void onDestroy() {
        // Unregistered first so no EventBus event reaches the activity while it is being torn
        // down.
        EventBus.getDefault().unregister(this);
        if (phoneStateListener != null) {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        // Undoes the creator flag set in parseIntent.
        VoipManagerCompat.getInstance().setRoomCreator(false);
        // exitCall already released these and set active to false, so this branch only runs when
        // the screen ends through finish() elsewhere or is destroyed by the system.
        if (active) {
            if (rtcRoom != null) {
                RtcClient.getInstance().closeRoom(rtcRoom);
            }
            if (audioManager != null) {
                audioManager.stop();
                audioManager = null;
            }
            if (trafficInfo != null) {
                trafficInfo.stopCalculateNetSpeed();
            }
        }
        if (timerHandler != null) {
            timerHandler.removeCallbacks(timerRunnable);
        }
        VoipManagerCompat.getInstance().cancelIncomingCallNotification(this);
        VoipManagerCompat.getInstance().setCalling(false);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusy(EventCallBusy data) {
        if (data.from == null) {
            return;
        }
        for (CallMessageInfo.Member member : callInfo.members) {
            if (data.from.equals(member.uid)) {
                member.isBusy = true;
                callController.setUserUiState(member.uid, VoipUserStatusInfo.UIState.STATE_BUSY);
                return; // 找到即可退出
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventFinish(EventCallFinish data) {
        finishCall();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventInviteMember(CallMessageInfo callInfo) {
        if (callInfo.members == null || this.callInfo.members == null) {
            return;
        }

        List<CallMessageInfo.Member> newMembers = new ArrayList<>();
        for (CallMessageInfo.Member member : callInfo.members) {
            int index = this.callInfo.members.indexOf(member);
            if (index < 0) {
                newMembers.add(member);
            } else {
                CallMessageInfo.Member oldMember = this.callInfo.members.get(index);
                oldMember.isRefuse = false;
                oldMember.isBusy = false;

                int state = callController.findUserStatus(oldMember.uid).uiState;
                if (state == VoipUserStatusInfo.UIState.STATE_BUSY || state == VoipUserStatusInfo.UIState.STATE_REFUSE) {
                    callController.setUserUiState(oldMember.uid, VoipUserStatusInfo.UIState.STATE_WAIT);
                }
            }

        }
        if (this.callInfo.members != null) {
            this.callInfo.members.addAll(newMembers);
        }

        List<VoipUserStatusInfo> creatorMembers = new ArrayList<>();
        for (CallMessageInfo.Member member : newMembers) {
            VoipUserStatusInfo userInfo = new VoipUserStatusInfo(
                this.callInfo.getCurrentUserIsCaller(),
                member.name,
                member.uid,
                member.orgFullName
            );
            userInfo.enableMicphone = true;
            userInfo.enableVideo = true;
            // Self and caller marks are judged against the current call, not the incoming
            // invitation.
            if (this.callInfo.isSelf(member.uid)) {
                userInfo.isSelf = true;
            }
            if (this.callInfo.isCaller(member.uid)) {
                userInfo.isCaller = true;
            }
            creatorMembers.add(userInfo);
        }

        callController.addUsers(creatorMembers);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRefuse(EventCallRefuse data) {
        if (data.from == null) {
            return;
        }
        for (CallMessageInfo.Member member : callInfo.members) {
            if (data.from.equals(member.uid)) {
                member.isRefuse = true;
                callController.setUserUiState(member.uid, VoipUserStatusInfo.UIState.STATE_REFUSE);
                return; // 找到即可退出
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRemove(EventCallRemove data) {
        if (callInfo.members == null || data.removeId == null) {
            return;
        }
        for (CallMessageInfo.Member member : callInfo.members) {
            if (data.removeId.equals(member.uid)) {
                callInfo.members.remove(member); // 从列表中移除
                callController.removeUser(member.uid); // 从显示界面中移除
                break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        deniedPermissions.clear();
        for (int i = 0; i < permissions.length; ++i) {
            // -1 is the value of PackageManager.PERMISSION_DENIED.
            if (grantResults[i] == -1) {
                deniedPermissions.add(permissions[i]);
            }
        }
        // An empty result means the request was interrupted, so the denied set is taken from the
        // current permission state instead.
        if (grantResults.length == 0) {
            deniedPermissions.addAll(PermissionHelper.getInstance().getDeniedPermissions(this, REQUIRED_PERMISSIONS));
        }
        // For each denied permission: if the system will not show a rationale for it, the user is
        // told to enable it manually and the screen closes; otherwise that permission alone is
        // requested again and this method runs once more with its answer.
        for (String permission : deniedPermissions) {
            if (!PermissionHelper.getInstance().shouldShowRationale(this, permission)) {
                Toast.makeText(this, "权限: " + permission + " 已被禁止，请手动开启！", Toast.LENGTH_LONG).show();
                finish();
            } else {
                PermissionHelper.getInstance().requestPermissions(this, new String[]{permission}, REQUEST_PERMISSIONS);
            }
        }
        // The session starts only from an answer in which nothing is denied.
        if (deniedPermissions.size() == 0) {
            startRtcSession();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @TargetApi(23)
    private void requestPermissions() {
        // Starts at once when nothing is denied; otherwise all denied permissions go into one
        // request and the answer arrives in onRequestPermissionsResult.
        deniedPermissions.clear();
        List<String> deniedPermissionList = PermissionHelper.getInstance().getDeniedPermissions(this, REQUIRED_PERMISSIONS);
        deniedPermissions.addAll(deniedPermissionList);

        if (deniedPermissions.size() == 0) {
            startRtcSession();
        } else {
            String[] permissions = new String[deniedPermissions.size()];
            PermissionHelper.getInstance().requestPermissions(this, deniedPermissions.toArray(permissions), REQUEST_PERMISSIONS);
        }
    }

    private void startRtcSession() {
        // Created only once, so a restart after permission retries keeps the same room object.
        if (rtcRoom == null) {
            rtcRoom = RtcClient.getInstance().newRoom("");
        }
        // Local preview starts before the signaling connection, so the user sees the camera while
        // connecting.
        callController.attachActivity(this, observer);
        callController.setSelfUserId(callInfo.from);
        callController.setRtcSession(rtcRoom);
        callController.startLocalStream();
        // The caller already knows its invitees from the intent and shows them now; callees wait
        // for onMembersUpdated.
        if (callInfo.getCurrentUserIsCaller()) {
            updateMemberList();
        }
        // 连接IM
        RtcClient.getInstance().connect(new BaseSignalClient.ConnectionCallback() {

            @Override
            public void onDisconnected() {
               // A disconnect closes the screen with a toast; skipped when the activity is already
               // finishing.
               if (!isFinishing()) {
                   runOnUiThread(() -> {
                       Toast.makeText(CallActivity.this, "连接信令服务器失败", Toast.LENGTH_LONG)
                               .show();
                       finish();
                   });
               }
            }

            @Override
            public void onConnected() {
                try {
                    // joinRoom sets room listeners and touches the controller, so it is moved onto
                    // the UI thread.
                    runOnUiThread(() -> joinRoom());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void joinRoom() {
        // The caller creates a new room and continues in sessionCallback.onSuccess; the callee
        // joins the room id received with the call and wires the same listeners directly.
        if (callInfo.getCurrentUserIsCaller()) {
            // 创建房间
            RtcClient.getInstance().createRoom(sessionCallback);
        } else {
            rtcRoom.setRoomId(callInfo.roomId);
            rtcRoom.setOnSessionEventListener(sessionEventListener);
            rtcRoom.setOnMemberChangeListener(memberChangeListener);
            // 加入房间
            RtcClient.getInstance().joinRoom(rtcRoom);
            callController.setRtcSession(rtcRoom);
        }
    }

    private void updateElapsedTime() {
        // Each call advances the counter by one second and redraws the label; the traffic
        // monitor's handler calls it for every message with what equal to 1.
        elapsedSeconds++;
        timeView.setText(formatElapsed(elapsedSeconds));
    }

    private void exitCallRefused() {
        // Used when joining fails, so the other members are told to finish.
        exitCall(true);
    }

    private void finishCall() {
        finish();
    }

    private void logMemory() {
        // Logs heap limits in MiB and the system low-memory flag and threshold. The threshold is
        // in bytes: >> 10 gives KiB and / 1024 gives MiB, e.g. 134217728 → 131072 → 128.
        ActivityManager act = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        act.getMemoryInfo(info);
        Runtime rt = Runtime.getRuntime();
        long maxMemory = rt.maxMemory() / (1024 * 1024);
        FinLog.e("max Memory:" + Long.toString(maxMemory));
        long minMemory = rt.freeMemory() / (1024 * 1024);
        FinLog.e("free Memory:" + Long.toString(minMemory) + "m");
        long totalMemory = rt.totalMemory() / (1024 * 1024);
        FinLog.e("total Memory:" + Long.toString(totalMemory) + "m");
        // 低内存运行
        boolean lowMemory = info.lowMemory;
        FinLog.e("系统是否处于低Memory运行：" + lowMemory);
        // 低内存阈值，单位 m
        long threshold = info.threshold >> 10;
        long thresholdm = threshold / 1024;
        FinLog.e("当系统剩余Memory低于" + thresholdm + "m时就看成低内存运行");
    }

    private HangUpDialog hangUpDialog;

    private void hangUp() {
        // The caller gets a dialog shown in mode 1 while a remote user is still active, else mode
        // 2; result 2 sends "finish" to all members when a room exists, and any result then exits.
        // A callee leaves at once without notifying others.
        if (callInfo.getCurrentUserIsCaller()) {
            if (hangUpDialog == null) {
                // The dialog and its result callback are built once and reused for later taps.
                hangUpDialog = new HangUpDialog(this, result -> {
                    if (result == 2) {
                        if (rtcRoom != null) {
                            CallMessageSender.dispatchRoomEvent(callInfo.members, callInfo.roomId, "finish");
                        }
                    }
                    exitCall(false);
                });
            }
            // Dismissed before showAt so a second tap re-shows it with a fresh mode instead of
            // stacking.
            if (hangUpDialog.isShowing()) {
                hangUpDialog.dismiss();
            }
            View root = findViewById(R.id.call_big_render_container);
            hangUpDialog.showAt(
                    root, callController.hasActiveRemoteUser() ?
                            1 :
                            2
            );
        } else {
            exitCall(false);
        }
    }

    private void exitCall(boolean forceQuit) {
        // forceQuit sends a "finish" event to every member in callInfo before the room is closed.
        if (forceQuit) {
            CallMessageSender.dispatchRoomEvent(callInfo.members, callInfo.roomId, "finish");
        }

        if (rtcRoom != null) {
            RtcClient.getInstance().closeRoom(rtcRoom);
        }
        // Cleared before finish() so onDestroy does not close the room or stop audio and traffic
        // monitoring a second time.
        active = false;

        if (audioManager != null) {
            audioManager.stop();
            audioManager = null;
        }
        if(trafficInfo != null) {
            trafficInfo.stopCalculateNetSpeed();
        }
        finish();
    }

    private void setupMaskAnimation(final ViewGroup settingContainer) {
        // Tapping the big render area toggles the control panel: when visible it plays the
        // mask-out animation and hides the panel when that ends; when hidden it shows the panel at
        // once without animation.
        maskOutAnimation = AnimationUtils.loadAnimation(this, R.anim.voip_mask_out);
        maskOutAnimation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                settingContainer.setVisibility(View.INVISIBLE);
                settingContainer.clearAnimation();
            }
        });
        View root = findViewById(R.id.call_big_render_container);
        root.setOnClickListener(view -> {
            int visibility = settingContainer.getVisibility();
            if (visibility == View.VISIBLE) {
                // clearAnimation first, so a tap during a running fade restarts it rather than
                // layering two animations.
                settingContainer.clearAnimation();
                settingContainer.startAnimation(maskOutAnimation);
            } else {
                settingContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initAudio() {
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The helper is created with a readiness callback and started right away.
        audioManager = AudioManagerHelper.create(this, new Runnable() {

            @Override
            public void run() {
                onAudioManagerReady();
            }
        });

        FinLog.d("CallActivity", "Initializing the audio manager...");
        audioManager.start();
    }

    private void parseIntent() {
        Intent intent = getIntent();
        // Missing boolean flags default to false; the creator flag is handed to VoipManagerCompat
        // below and reset in onDestroy.
        callInfo = (CallMessageInfo) intent.getSerializableExtra("tqvoip.io.EXTRA_CALL_DATA");

        cameraOn = intent.getBooleanExtra("tqvoip.io.EXTRA_CAMERA", false);
        observer = intent.getBooleanExtra("tqvoip.io.EXTRA_OBSERVER", false);
        intent.getStringExtra("tqvoip.io.EXTRA_ROOM_TITLE");
        isRoomCreator = intent.getBooleanExtra("tqvoip.io.EXTRA_ROOM_CREATOR", false);
        enableInvite = intent.getBooleanExtra("tqvoip.io.EXTRA_ENABLE_INVITE", false);

        VoipManagerCompat.getInstance().setRoomCreator(isRoomCreator);
        intent.getStringExtra("callAction");

        this.callType = intent.getStringExtra("callType");
        // A missing or empty callType falls back to "multi".
        if (StringUtil.isEmpty(this.callType)) {
            this.callType = "multi";
        }
    }

    /**
     * 刷新成员列表信息
     */
    private void updateMemberList() {
        // Rebuilds every tile from callInfo.members. Refused wins over busy and busy over waiting,
        // e.g. a member flagged both refused and busy shows as refused; mic and video start on,
        // and self and caller marks come from callInfo.
        final boolean isCaller = this.callInfo.getCurrentUserIsCaller();
        List<VoipUserStatusInfo> userStatusInfos = new ArrayList<>();
        for (CallMessageInfo.Member member : this.callInfo.members) {
            VoipUserStatusInfo userStatusInfo = new VoipUserStatusInfo(isCaller, member.name, member.uid, member.orgFullName);
            if (member.isRefuse) {
                userStatusInfo.uiState = VoipUserStatusInfo.UIState.STATE_REFUSE;
            } else if (member.isBusy) {
                userStatusInfo.uiState = VoipUserStatusInfo.UIState.STATE_BUSY;
            } else {
                userStatusInfo.uiState = VoipUserStatusInfo.UIState.STATE_WAIT;
            }

            userStatusInfo.enableMicphone = true;
            userStatusInfo.enableVideo = true;

            if (this.callInfo.isSelf(member.uid)) {
                userStatusInfo.isSelf = true;
            }
            if (this.callInfo.isCaller(member.uid)) {
                userStatusInfo.isCaller = true;
            }

            userStatusInfos.add(userStatusInfo);
        }
        callController.updateUserList(userStatusInfos);
    }

    private void onInviteClick() {
        // Invitations need the room id, which for the caller is set only in onSessionStarted, so
        // taps before that do nothing.
        if (this.callInfo.roomId == null) {
            return;
        }
        CallInviteHelper.inviteMembers(this, this.callInfo, this.callController);
    }

    private void requestPermissionsOrStart() {
        // Runtime permissions exist only from API 23; earlier versions grant them at install, so
        // the session starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions();
        } else {
            startRtcSession();
        }
    }

    private void onAudioManagerReady() {

    }

    public void initViews() {
        this.titleLayout = (ViewGroup) findViewById(R.id.call_title_layout);

        this.titleLayout.setVisibility(View.VISIBLE);
        // An empty listener makes the title bar clickable, so taps on it are consumed instead of
        // reaching the render area beneath.
        this.titleLayout.setOnClickListener(view -> {

        });
        this.inviteButton = findViewById(R.id.btn_invite_member);
        this.roomNameView = (TextView) findViewById(R.id.call_room_name);
        this.timeView = (TextView) findViewById(R.id.call_time);

        CallMessageInfo.Member selfMember = this.callInfo.getFromMember();
        // The title shows the caller's name from callInfo, with an empty name when there is none.
        this.roomNameView.setText(String.format("%s发起的视频会议", selfMember != null ? selfMember.name : ""));
        this.roomNameView.setVisibility(View.VISIBLE);

        callController = new CallRenderController();

        // Invites need both the global switch and the intent flag, and the button is shown only to
        // the caller; INVISIBLE keeps its layout space.
        final boolean isEnableInvite = VoipManagerCompat.getInstance().isEnableInvite() && enableInvite;

        if (isEnableInvite && this.callInfo.getCurrentUserIsCaller()) {
            this.inviteButton.setVisibility(View.VISIBLE);
        } else {
            this.inviteButton.setVisibility(View.INVISIBLE);
        }
        this.inviteButton.setOnClickListener(view -> onInviteClick());

        ViewGroup settingContainer = (ViewGroup) findViewById(R.id.call_setting_container);
        int containerCount = settingContainer.getChildCount();
        // Each FrameLayout child of the panel holding exactly one view is treated as a button
        // holder: that view gets clickListener, and the video and audio toggles are kept for
        // onStreamStateChanged.
        for (int i = 0; i < containerCount; i++) {
            View container = settingContainer.getChildAt(i);
            if (container instanceof FrameLayout) {
                ViewGroup layout = (ViewGroup) container;
                if (layout.getChildCount() == 1) {
                    View view = layout.getChildAt(0);
                    view.setOnClickListener(clickListener);
                    if (view.getId() == R.id.enable_video) {
                        videoToggleView = view;
                        continue;
                    }
                    if (view.getId() == R.id.enable_audio) {
                        audioToggleView = view;
                        continue;
                    }
                }
            }
        }
        setupMaskAnimation(settingContainer);
        // The traffic monitor also drives the call timer through its handler.
        startTrafficMonitor();
        listenPhoneState();
    }

    public void switchCamera() {
        if (rtcRoom != null) {
            rtcRoom.switchCamera();
        }
    }

    public void addMemberStatus(VoipUserStatusInfo userStatusInfo) {
        // Delegates to CallInviteHelper with the shared callInfo and controller, so list and tiles
        // change together.
        CallInviteHelper.handleMemberRefused(userStatusInfo, this.callInfo, this.callController);
    }

    protected int getLayoutResId() {
        return R.layout.activity_call;
    }

    private void listenPhoneState() {
        // Mutes outgoing call audio while a cellular call rings or is active and unmutes on idle,
        // only while the room is connected; micOn and the toggle icon are left unchanged.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        if (rtcRoom != null && rtcRoom.isConnected()) {
                            rtcRoom.setAudioMuted(false);
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                    case TelephonyManager.CALL_STATE_RINGING:
                        if (rtcRoom != null && rtcRoom.isConnected()) {
                            rtcRoom.setAudioMuted(true);
                        }
                        break;
                }
            }
        };
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void removeMemberStatus(VoipUserStatusInfo userStatusInfo) {
        CallInviteHelper.removeMember(userStatusInfo, this.callInfo, this.callController);
    }

    public boolean setCameraEnabled(boolean enable) {
        // enable is passed straight as the muted argument and the own tile gets the opposite as
        // its video state; e.g. enable true mutes local video and marks the own tile video-off.
        // Returns the cameraOn field rather than the argument.
        if (rtcRoom != null) {
            rtcRoom.setVideoMuted(enable);
        }
        if (callController != null) {
            callController.setUserVideoState(SdkConfig.account.getUserId(), !enable);
        }
        return this.cameraOn;
    }

    private void addMember(Room.Member member) {

        // Adds a newly joined room member to callInfo.members and as a tile unless List.indexOf
        // finds an equal entry; with a null list nothing is added and no tile is created.
        if (this.callInfo.members == null) {
            return;
        }

        CallMessageInfo.Member cm = new CallMessageInfo.Member(member.memberId, member.displayName);

        List<CallMessageInfo.Member> newMembers = new ArrayList<>();
        {
            int index = this.callInfo.members.indexOf(cm);
            if (index < 0) {
                newMembers.add(cm);
            }

        }
        if (this.callInfo.members != null) {
            this.callInfo.members.addAll(newMembers);
        }

        List<VoipUserStatusInfo> creatorMembers = new ArrayList<>();
        for (CallMessageInfo.Member m : newMembers) {
            VoipUserStatusInfo userInfo = new VoipUserStatusInfo(callInfo.getCurrentUserIsCaller(), m.name, m.uid, m.orgFullName);
            userInfo.enableMicphone = true;
            userInfo.enableVideo = true;
            if (callInfo.isSelf(m.uid)) {
                userInfo.isSelf = true;
            }
            if (callInfo.isCaller(m.uid)) {
                userInfo.isCaller = true;
            }
            creatorMembers.add(userInfo);
        }

        callController.addUsers(creatorMembers);
    }

    public boolean setMicEnabled(boolean enable) {
        // Same convention as setCameraEnabled for audio: true mutes and marks the own tile
        // audio-off; returns the argument.
        if (rtcRoom != null) {
            rtcRoom.setAudioMuted(enable);
        }
        if (callController  != null) {
            callController.setUserAudioState(SdkConfig.account.getUserId(), !enable);
        }
        return enable;
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * Formats as mm:ss with two-digit zero padding; minutes are not capped or split into hours.
     * E.g. 5 → "00:05", 75 → "01:15", 3605 → "60:05".
     */
    private String formatElapsed(int seconds) {
        StringBuilder sb = new StringBuilder();
        if (seconds < 10) {
            sb.append("00:").append("0").append(seconds);
        } else if (seconds < 60) {
            sb.append("00:").append(seconds);
        } else {
            int left = seconds % 60;
            if (left < 10) {
                int head = seconds / 60;
                if (head < 10) {
                    sb.append("0").append(head).append(":").append("0").append(left);
                } else {
                    sb.append(head).append(":").append("0").append(left);
                }
            } else {
                int head = seconds / 60;
                if (head < 10) {
                    sb.append("0").append(head).append(":").append(left);
                } else {
                    sb.append(head).append(":").append(left);
                }
            }
        }
        return sb.toString();
    }

    private int elapsedSeconds = 0;
    /**
     * Once posted, it logs memory and reposts itself every 1000 ms; onDestroy removes any pending
     * run.
     */
    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            logMemory();
            if (timerHandler != null) {
                timerHandler.postDelayed(timerRunnable, 1000);
            }
        }
    };

    /**
     * Created once by startTrafficMonitor and stopped by exitCall or onDestroy.
     */
    TrafficInfo trafficInfo;
    private void startTrafficMonitor() {
        // Repeated calls are a no-op once a monitor exists.
        if (trafficInfo != null) {
            return;
        }
        // Created on the UI thread from initViews, so messages are handled on the main looper and
        // updateElapsedTime can set the text view directly.
        Handler speedHandle = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    updateElapsedTime();
                }
                super.handleMessage(msg);
            }
        };

        trafficInfo = new TrafficInfo(this, speedHandle);
        trafficInfo.startCalculateNetSpeed();
    }
}
