/*
 * Shows the screen a user sees while a call is ringing or being placed, before it is connected. On
 * creation the activity reads the call data and call action from its intent and picks audio or
 * video from the action, a passed session or a conversation type. It then fills in the caller
 * labels, shows the answer controls and ring sound for incoming calls, and asks for microphone or
 * camera permission before startCall runs. Answering forwards the same extras to CallActivity, and
 * hanging up sends a refusal to the room. Both paths, like an EventCallFinish posted on EventBus,
 * end in endCall, which stops whatever sound the shared mediaPlayer and ringtone fields hold and
 * finishes the activity.
 */
package com.aldelin.voip;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelin.appcloud.sdk.voip.R;
import com.aldelin.appcloud.voip.sdk.VoipManagerCompat;
import com.aldelin.appcloud.voip.sdk.bean.CallMessageInfo;
import com.aldelin.appcloud.voip.sdk.event.EventCallFinish;
import com.aldelin.calllib.CallAction;
import com.aldelin.calllib.CallMediaType;
import com.aldelin.calllib.CallState;
import com.aldelin.calllib.CallUserProfile;
import com.aldelin.calllib.RongCallSession;

import app.voip.CallConstants;
import app.voip.CallMessageSender;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WaitingActivity extends Activity {



    /**
     * Call data from the intent, used for the name labels and room id, sent with the refusal and
     * forwarded unchanged to CallActivity.
     */
    private CallMessageInfo callData;
    /**
     * This flag and the two fields below are only read from the intent and passed on to
     * CallActivity.
     */
    private boolean cameraEnabled = true;
    private boolean observerMode = false;
    private String roomTitle;

    /**
     * Main-looper handler that posts the CallActivity launch.
     */
    Handler handler;
    /**
     * Player for whatever ring is sounding, or null when none is. startCall only starts an
     * outgoing ring while this is null, so running startCall again after a permission result or a
     * new intent does not stack players.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Set only by the fallback in playRingtone. When set, stopRinging stops this Ringtone instead
     * of releasing mediaPlayer itself.
     */
    Ringtone ringtone;
    RongCallSession callSession;

    /**
     * When true, the next permission result only clears this flag and neither starts nor ends the
     * call.
     */
    boolean checkPermissions = false;

    /**
     * Action name forwarded to CallActivity. When the extra is absent it holds
     * ACTION_INCOMING_CALL's getAction() value.
     */
    private String callAction;

    /**
     * Used only below API 26. It is created once in onResume and re-enabled in onDestroy.
     */
    private KeyguardManager.KeyguardLock keyguardLock;

    /**
     * Set when the user answers, so onDestroy leaves the manager's calling flag on while the call
     * continues in CallActivity.
     */
    private boolean received = false;

    @Override
    public void onBackPressed() {
        // With a session, back is honoured only when the profile whose user id equals the
        // session's call id is CONNECTED; otherwise the press is ignored.
        if (callSession != null) {
            CallState callState = null;
            for (CallUserProfile profile : callSession.getUserProfiles()) {
                if (profile.getUserId().equals(callSession.getCallId())) {
                    callState = profile.getCallState();
                    break;
                }
            }
            if (callState != null && callState.equals(CallState.CONNECTED)) {
                super.onBackPressed();
            }
        } else {
            // With no session, back behaves like the hang-up button, which sends a refusal before
            // finishing.
            onHangupBtnClick(null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the ringing screen appear over the lock screen, wake the display and
        // keep it on.
        getWindow()
                .addFlags(
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // requestWindowFeature must run before setContentView below, or the platform rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // From API 28 the show-when-locked window flag is superseded by this call, so both are
        // applied.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
        }
        WindowManager.LayoutParams params = getWindow()
                .getAttributes();
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        getWindow().setAttributes(params);

        setContentView(getLayoutId());
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        callData = (CallMessageInfo) intent.getSerializableExtra("tqvoip.io.EXTRA_CALL_DATA");
        cameraEnabled = intent.getBooleanExtra("tqvoip.io.EXTRA_CAMERA", false);
        observerMode = intent.getBooleanExtra("tqvoip.io.EXTRA_OBSERVER", false);
        roomTitle = intent.getStringExtra("tqvoip.io.EXTRA_ROOM_TITLE");
        handler = new Handler(Looper.getMainLooper());
        checkPermissions = intent.getBooleanExtra("checkPermissions", false);

        CallMediaType mediaType = CallMediaType.VIDEO;
        callAction = intent.getStringExtra("callAction");
        CallAction action = null;
        // valueOf never returns null and throws on an unknown name, so action is null here only
        // when the extra is missing.
        if (callAction != null) {
            action = CallAction.valueOf(callAction);
        }
        if (action == null) {
            action = CallAction.ACTION_INCOMING_CALL;
            callAction = action.getAction();
        }
        // For outgoing calls the intent action chooses the type: the SINGLEAUDIO action gives
        // AUDIO and any other action gives VIDEO.
        if (action.equals(CallAction.ACTION_OUTGOING_CALL)) {
            String callType = intent.getAction();
            if ("io.rong.intent.action.voip.SINGLEAUDIO".equals(callType)) {
                mediaType = CallMediaType.AUDIO;
            } else {
                mediaType = CallMediaType.VIDEO;
            }
        } else if (action.equals(CallAction.ACTION_INCOMING_CALL)) {
            callSession = intent.getParcelableExtra("callSession");
            if (callSession != null) {
                mediaType = callSession.getMediaType();
            }
        } else {
            if (callSession != null) {
                mediaType = callSession.getMediaType();
            }
        }

        // A TYPE_VIDEO conversation type overrides the choice above. For example, an outgoing
        // SINGLEAUDIO intent carrying TYPE_VIDEO ends up VIDEO. The TYPE_VOICE default leaves the
        // choice unchanged.
        int conversationType = intent.getIntExtra("tqvoip.io.conversationType", CallConstants.TYPE_VOICE);
        if (conversationType == CallConstants.TYPE_VIDEO) {
            mediaType = CallMediaType.VIDEO;
        }

        LayoutInflater.from(this);
        updateCallView(mediaType, action);

        // The ringing screen replaces the incoming-call notification, and the manager is marked
        // busy until onDestroy clears it.
        VoipManagerCompat.getInstance().cancelIncomingCallNotification(this);
        VoipManagerCompat.getInstance().setCalling(true);

        // When permission is missing, a dialog or system prompt is now showing. startCall is then
        // left to onRequestPermissionsResult.
        boolean permisisons = requestCallPermissions(mediaType);
        if (!permisisons) {
            return;
        }

        startCall();
    }

    @Override
    protected void onDestroy() {
        // The calling flag is kept when the user answered, because CallActivity now owns the call.
        VoipManagerCompat.getInstance().cancelIncomingCallNotification(this);
        if (!received) {
            VoipManagerCompat.getInstance().setCalling(false);
        }
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * MAIN thread mode makes endCall, and so finish(), run on the UI thread whatever thread posted
     * the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventFinish(EventCallFinish event) {
        endCall();
    }

    public void onHandFreeButtonClick(View v) {
        v.setSelected(!v.isSelected());
        v.isSelected();
    }

    /**
     * v may be null, because onBackPressed calls this directly.
     */
    public void onHangupBtnClick(View v) {
        refuseCall();
        endCall();
    }

    private void refuseCall() {
        // Tells every member of the room that this side refused the call.
        CallMessageSender.dispatchRoomEvent(callData.members, callData.roomId, "refuse");
    }

    /**
     * Leaves the screen without sending a refusal, unlike hang-up.
     */
    public void onMinimizeClick(View v) {
        endCall();
    }

    public void onMuteButtonClick(View v) {
        v.setSelected(!v.isSelected());
        v.isSelected();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Works out the media type the same way onCreate does, but without touching the callAction
        // field or the views. The local callAction hides the field of the same name.
        checkPermissions = intent.getBooleanExtra("checkPermissions", false);
        CallMediaType mediaType = CallMediaType.VIDEO;
        String callAction = intent.getStringExtra("callAction");
        CallAction action = null;
        if (callAction != null) {
            action = CallAction.valueOf(callAction);
        }
        if (action == null) {
            action = CallAction.ACTION_INCOMING_CALL;
        }
        if (action.equals(CallAction.ACTION_OUTGOING_CALL)) {
            String callType = intent.getAction();
            if ("io.rong.intent.action.voip.SINGLEAUDIO".equals(callType)) {
                mediaType = CallMediaType.AUDIO;
            } else {
                mediaType = CallMediaType.VIDEO;
            }
        } else if (action.equals(CallAction.ACTION_INCOMING_CALL)) {
            callSession = intent.getParcelableExtra("callSession");
            if (callSession != null) {
                mediaType = callSession.getMediaType();
            }
        } else {
            if (callSession != null) {
                mediaType = callSession.getMediaType();
            }
        }
        boolean permisisons = requestCallPermissions(mediaType);
        if (!permisisons) {
            return;
        }

        // startCall reads getIntent(), which still returns the intent the activity was created
        // with, since setIntent is not called here.
        startCall();
        super.onNewIntent(intent);
    }

    public void onReceiveBtnClick(View v) {
        // Set before the launch so that onDestroy keeps the calling flag on.
        received = true;
        // The launch is posted, so it runs after this handler's endCall has already finished the
        // activity. The posted runnable then calls endCall again, and stopRinging finds
        // mediaPlayer already null.
        startCallActivity();

        endCall();
    }

    public void onSwitchCameraClick(View v) {

    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 100 is the request code every permission request in this class uses.
            case 100: {
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Both entries are seeded as granted, so a permission that was not part of this
                // request counts as granted. For example, an audio-only request denied for
                // RECORD_AUDIO gives RECORD_AUDIO=DENIED and CAMERA=GRANTED, which takes the
                // denied branch.
                perms.put(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                if (perms.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    if (checkPermissions) {
                        checkPermissions = false;
                    } else {
                        startCall();
                    }
                } else {
                    if (checkPermissions) {
                        checkPermissions = false;
                    } else {
                        // Without the permissions the call cannot go on, so the screen closes.
                        endCall();
                    }
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The keyguard is dismissed each time the screen resumes so the call controls can be used
        // on a locked device.
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later the dismiss request replaces the keyguard lock. The callback
            // only defers to its default handling.
            keyguardManager.requestDismissKeyguard(this, new KeyguardManager.KeyguardDismissCallback() {
                @Override
                public void onDismissCancelled() {
                    super.onDismissCancelled();
                }

                @Override
                public void onDismissError() {
                    super.onDismissError();
                }

                @Override
                public void onDismissSucceeded() {
                    super.onDismissSucceeded();
                }
            });
        } else {
            // The same lock is reused across resumes so that onDestroy re-enables the lock it
            // disabled.
            if (keyguardLock == null) {
                keyguardLock = keyguardManager.newKeyguardLock("unLock");
            }
            keyguardLock.disableKeyguard();
        }
    }

    private void startCall() {
        CallMediaType mediaType = CallMediaType.VIDEO;

        Intent intent = getIntent();
        // Re-derives the action from the activity's intent rather than the callAction field.
        String callAction = intent.getStringExtra("callAction");
        CallAction action = null;
        if (callAction != null) {
            action = CallAction.valueOf(callAction);
        }

        if (action == null) {
            action = CallAction.ACTION_INCOMING_CALL;
        }
        // A resumed call needs no ring, so nothing happens here.
        if (action.equals(CallAction.ACTION_RESUME_CALL)) {

            return;
        } else if (action.equals(CallAction.ACTION_INCOMING_CALL)) {
            // The incoming ring was already started by updateCallView, so this branch only stores
            // the session.
            callSession = intent.getParcelableExtra("callSession");
            if (callSession != null) {
                mediaType = callSession.getMediaType();
            }
        } else if (action.equals(CallAction.ACTION_OUTGOING_CALL)) {
            String callType = intent.getAction();
            if ("io.rong.intent.action.voip.SINGLEAUDIO".equals(callType)) {
                mediaType = CallMediaType.AUDIO;
            } else {
                mediaType = CallMediaType.VIDEO;
            }
            // The outgoing ring starts here rather than in updateCallView, and only after
            // permissions are confirmed.
            if (mediaPlayer == null) {
                playOutgoingRing();
            }
        } else {
            if (callSession != null) {
                mediaType = callSession.getMediaType();
            }
        }
        if (!mediaType.equals(CallMediaType.AUDIO)) {
            mediaType.equals(CallMediaType.VIDEO);
        }
    }

    private void updateCallView(CallMediaType type, CallAction action) {
        CallMessageInfo.Member toMember = null;
        if (callData != null) {
            // The room id is registered with the manager before the views are filled in.
            VoipManagerCompat.getInstance().setCurrentRoomId(callData.roomId);
            toMember = callData.getFromMember();
        }

        TextView tvName = (TextView) findViewById(R.id.tv_name);
        TextView tv_org_name = (TextView) findViewById(R.id.tv_org_name);
        if (toMember != null) {
            tvName.setText(toMember.name);
            tv_org_name.setText(toMember.orgFullName);
        } else {
            // Without call data the labels are blanked rather than left showing layout text.
            tvName.setText("");
            tv_org_name.setText("");
        }
        if (type.equals(CallMediaType.AUDIO)) {
            // Only incoming calls show the answer controls and ring. Outgoing and other actions
            // hide them, and startCall supplies the outgoing ring.
            if (action.equals(CallAction.ACTION_INCOMING_CALL)) {
                TextView callTypeTv = (TextView) findViewById(R.id.tv_call_type);
                callTypeTv.setText(R.string.rc_voip_audio_call_inviting);

                View answerView = findViewById(R.id.accept_layout);
                answerView.setVisibility(View.VISIBLE);

                playRingtone();
            } else {
                View answerView = findViewById(R.id.accept_layout);
                answerView.setVisibility(View.GONE);
            }
        } else {
            if (action.equals(CallAction.ACTION_INCOMING_CALL)) {
                TextView callTypeTv = (TextView) findViewById(R.id.tv_call_type);
                callTypeTv.setText(R.string.rc_voip_video_call_inviting);

                playRingtone();

                View answerView = findViewById(R.id.accept_layout);
                answerView.setVisibility(View.VISIBLE);
                ImageView receiveView = (ImageView) findViewById(R.id.rc_voip_call_answer_btn);
                // Video calls swap in the video answer icon.
                receiveView.setImageResource(R.drawable.rc_voip_vedio_answer_selector);
            } else {
                View answerView = findViewById(R.id.accept_layout);
                answerView.setVisibility(View.GONE);
            }
        }
    }

    private Intent createCallActivityIntent() {
        Intent intent = new Intent();
        VoipManagerCompat.getInstance().getVoipConfig();
        intent.setClass(this, CallActivity.class);
        return intent;
    }

    /**
     * Overridable layout. onCreate inflates it before any findViewById, so a replacement must
     * contain the same view ids.
     */
    protected int getLayoutId() {
        return R.layout.activity_waiting;
    }


    public void playRingtone() {
        // With no default ringtone set the URI is null and the incoming call rings silently.
        Uri ringUri = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE);
        if (ringUri == null) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(this, ringUri);
            mediaPlayer.setLooping(true);
            // prepare() runs synchronously, so start() follows straight away.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            // After releasing the failed player, it falls back first to the Ringtone's own player
            // and, if that throws, to the bundled outgoing ring.
            mediaPlayer.release();

            try {
                ringtone = RingtoneManager.getRingtone(this, ringUri);
                playRingtoneFallback(ringtone);
            } catch (Exception ex) {
                ex.printStackTrace();
                playOutgoingRing();
            }
        } catch (SecurityException e) {
            // A SecurityException from reading the ringtone URI is only logged, and no sound
            // plays.
            e.printStackTrace();
        }
    }

    public void playOutgoingRing() {
        // create() returns a player that is already prepared, so start() can be called directly.
        mediaPlayer = MediaPlayer.create(this, R.raw.voip_outgoing_ring);
        mediaPlayer.setLooping(true);
        try {
            mediaPlayer.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void stopRinging() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.stop();
            // A non-null ringtone means the player came from the fallback path, so the Ringtone is
            // stopped below instead of the player being released here.
            if (this.ringtone == null) {
                this.mediaPlayer.release();
            }
            // Clearing the field lets a later startCall start a fresh outgoing ring and makes
            // repeated stopRinging calls harmless.
            this.mediaPlayer = null;
        }
        if (this.ringtone != null) {
            this.ringtone.stop();
        }
    }

    private void startCallActivity() {
        // A zero delay still defers the launch to a later turn of the main loop.
        startCallActivityDelayed(0L);
    }

    private void startCallActivityDelayed(long delayMillis) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent callSingleIntent = createCallActivityIntent();
                // NEW_TASK is set because the launch goes through the base context rather than the
                // activity.
                callSingleIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                callSingleIntent.putExtra("tqvoip.io.EXTRA_CALL_DATA", callData);
                callSingleIntent.putExtra("tqvoip.io.EXTRA_CAMERA", cameraEnabled);
                callSingleIntent.putExtra("tqvoip.io.EXTRA_OBSERVER", observerMode);
                callSingleIntent.putExtra("tqvoip.io.EXTRA_ROOM_TITLE", roomTitle);
                callSingleIntent.putExtra("callAction", callAction);
                callSingleIntent.putExtra("callType", "single");
                getBaseContext().startActivity(callSingleIntent);
                endCall();
            }
        }, delayMillis);
    }

    public void endCall() {
        // The sound stops before finish() so that it does not outlive the screen. The manager's
        // wait deadline is cancelled on every exit path that comes through here.
        stopRinging();
        finish();
        VoipManagerCompat.getInstance().cancelWaitDeadLine();
    }

    // Uses the ringtone's internal player so it can be looped.
    private void playRingtoneFallback(Ringtone ringtone) throws Exception {
        // Any exception here, including a missing field or a null player, propagates to
        // playRingtone, which then plays the bundled outgoing ring instead.
        Field field = Ringtone.class.getDeclaredField("mLocalPlayer");
        field.setAccessible(true);
        mediaPlayer = (MediaPlayer) field.get(ringtone);
        mediaPlayer.setLooping(true);
        mediaPlayer.prepare();
        mediaPlayer.start();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermissionIfMissing(List<String> permissionsList, String permission) {
        try {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
                // Check for Rationale Option
                if (!shouldShowRequestPermissionRationale(permission))
                    return false;
            }
        } catch (Throwable e) {

        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean requestCallPermissions(CallMediaType mediaType) {

        // Before API 23 permissions are granted at install time, so the call may go ahead at once.
        boolean isMarshmallow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

        if (!isMarshmallow) {
            return true;
        }

        if (mediaType.equals(CallMediaType.VIDEO)) {

            List<String> errorMsgs = new ArrayList<String>();
            final List<String> permissionsList = new ArrayList<String>();

            // errorMsgs collects the permissions that need the explanation dialog. For example,
            // with the microphone granted and the camera missing without a rationale, the list
            // holds CAMERA, errorMsgs holds "Camera", and the camera message is shown.
            if (!addPermissionIfMissing(permissionsList, Manifest.permission.RECORD_AUDIO))
                errorMsgs.add("RecordAudio");

            if (!addPermissionIfMissing(permissionsList, Manifest.permission.CAMERA))
                errorMsgs.add("Camera");

            if (permissionsList.size() > 0) {
                if (errorMsgs.size() > 0) {
                    String message = null;
                    if (errorMsgs.size() > 1) {
                        message = getResources().getString(R.string.rc_permission_grant_needed)
                                + getResources().getString(R.string.rc_permission_microphone_and_camera);
                    } else if (errorMsgs.get(0).equals("RecordAudio")) {
                        message = getResources().getString(R.string.rc_permission_grant_needed)
                                + getResources().getString(R.string.rc_permission_microphone);
                    } else if (errorMsgs.get(0).equals("Camera")) {
                        message = getResources().getString(R.string.rc_permission_grant_needed)
                                + getResources().getString(R.string.rc_permission_camera);
                    }


                    // Confirming asks for every missing permission at once. Cancelling finishes
                    // the activity without going through endCall.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(message)
                            .setPositiveButton(R.string.rc_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestPermissions(
                                            permissionsList.toArray(new String[permissionsList.size()]), 100);

                                }
                            })
                            .setNegativeButton(R.string.rc_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    WaitingActivity.this.finish();
                                }
                            }).create().show();

                    // Returning false tells the caller to wait, because the call starts later in
                    // onRequestPermissionsResult.
                    return false;
                }
                // When every missing permission should show a rationale, the system prompt is
                // shown directly with no explanation dialog.
                requestPermissions(
                        permissionsList.toArray(new String[permissionsList.size()]), 100);
                return false;
            }

            return true;

        } else if (mediaType.equals(CallMediaType.AUDIO)) {

            boolean result = false;

            try {
                if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

                    // A rationale-eligible microphone permission goes straight to the system
                    // prompt. Otherwise an explanation dialog comes first, matching the video
                    // branch.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {

                        requestPermissions(
                                new String[]{Manifest.permission.RECORD_AUDIO}, 100);

                        return false;
                    } else {
                        String message = getResources().getString(R.string.rc_permission_grant_needed) + getResources().getString(R.string.rc_permission_microphone);
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(message)
                                .setPositiveButton(R.string.rc_confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 100);
                                    }
                                })
                                .setNegativeButton(R.string.rc_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        WaitingActivity.this.finish();
                                    }
                                }).create().show();

                        return false;
                    }
                }
                result = true;
            } catch (Throwable e) {

            }

            // An exception during the checks leaves result false, so the call does not start.
            return result;
        }

        // A media type that is neither video nor audio never starts the call.
        return false;
    }

}
