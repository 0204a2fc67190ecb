/*
 * Shows a modal recording dialog with one toggle button, an elapsed-time label and a level
 * indicator, driving a SoundRecorder through the integer state field. A click starts recording
 * once RECORD_AUDIO and storage permissions are granted, stops it, or starts a fresh recorder; a
 * Timer ticks each second and posts the formatted time to the UI thread through uiHandler.
 * Recorders stopped by a click are kept in recorders, and dismissing the dialog stops the current
 * recorder, cancels the timer and passes that list to handleRecordings. showDialog must run before
 * any click, since it creates the views the other methods use.
 */
package com.aldelin.sgcp.util.sound_recorder;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.widget.IndicatorView;
import com.aldelin.sgcp.widget.dialog.DialogBuilder;
import com.aldelin.sgcp.widget.dialog.DialogWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class RecorderDialog implements android.view.View.OnClickListener, SoundRecorder.RecordingStateListener {
    private View dialogView;
    ImageButton recordButton;
    private TextView timeText;
    private Timer timer;
    private TimerTask timerTask;
    private long elapsedMillis = 0;
    IndicatorView indicator;

    SoundRecorder recorder;
    private Context context;
    /**
     * Reused Date whose millisecond time is the elapsed duration, not a wall-clock instant.
     */
    private Date elapsedDate = new Date(elapsedMillis);
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    // button state: 10 initial, 11 recording, 12 stopped
    int state = 10;

    // for timer
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The Handler binds to the Looper of the thread that constructs the dialog, so the
            // dialog must be built on the UI thread for this setText to reach the view.
            if (msg.what == 0x123) {
                timeText.setText((String) msg.obj);
            }
        }
    };

    public RecorderDialog(final Context context) {
        this.context = context;
        recorders = new ArrayList<>();
        // The override sets state to 12 whenever stopAll runs, including the stopAll that
        // SoundRecorder.startRecording itself calls first.
        recorder = new SoundRecorder() {
            @Override
            public void stopAll() {
                super.stopAll();
                RecorderDialog.this.state = 12;
            }
        };

        // With GMT+0 the duration is not shifted by the device zone: 65,000 ms formats as
        // 00:01:05, and HH wraps after 24 hours.
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
    }

    public void showDialog() {
        LayoutInflater localLayoutInflater = LayoutInflater.from(context);
        dialogView = localLayoutInflater.inflate(R.layout.sound_recorder, null);
        recordButton = (ImageButton) dialogView.findViewById(R.id.uvMeter);
        recordButton.setOnClickListener(this);
        timeText = (TextView) dialogView.findViewById(R.id.sound_timing_text);
        timeText.setText(timeFormat.format(elapsedDate));
        indicator = (IndicatorView) dialogView.findViewById(R.id.sound_indicator);
        // Range for the mic levels that the listener below forwards unchanged.
        indicator.setRange(0, 16);
        recorder.setOnMicStatusChangeListener(new SoundRecorder.MicLevelListener() {

            @Override
            public void onLevelChanged(int lirvel) {
                indicator.setCurrentScal(lirvel);
            }
        });
        // Restores the icon for the current state, so reopening after a stop shows the start
        // image.
        updateButton(state);
        DialogBuilder builder = new DialogBuilder(context);
        builder.enableCloseIcon();
        builder.setCustomView(dialogView);
        builder.setContentPadding((int) context.getResources().getDimension(R.dimen.widget_medium));
        builder.setTitle(context.getString(R.string.record));
        // Because back-press cannot cancel, the dialog closes through the close icon, and any
        // dismissal runs the cleanup below.
        builder.setCancelable(false);
        DialogWindow dialog = builder.build();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Through the override this leaves state at 12, so the next click after reopening
                // goes to the case 12 branch and creates a new recorder.
                recorder.stopAll();
                if (timer != null)
                    timer.cancel();
                // Receives every recorder stopped by a click, including ones from earlier
                // openings, since the constructor alone creates the list.
                handleRecordings(recorders);
            }
        });
        dialog.show();
    }

    /**
     * Maps state to the button image: 10 and 12 show the start image, 11 the stop image, and 13 or
     * any other value leaves it unchanged.
     */
    public void updateButton(int state) {
        switch (state) {
            case 12:
            case 10:
                recordButton.setBackgroundResource(R.drawable.start_recording_audio);
                break;
            case 13:
                break;
            case 11:
                recordButton.setBackgroundResource(R.drawable.stop_recording_audio);
                break;
        }
    }

    @Override
    public void onStateChanged(int state) {

    }

    @Override
    public void onError(int error) {
        Resources res = context.getResources();

        String message = null;
        switch (error) {
            case SoundRecorder.ERROR_APP_INTERNAL:
            case SoundRecorder.ERROR_IN_CALL:
                message = res.getString(R.string.error_app_internal);
                break;
            case SoundRecorder.ERROR_IO:
                message = res.getString(R.string.error_sdcard_access);
                break;
            default:
                break;
        }

        if (message != null) {
            ToastUtil.show(message, false);
        }
    }

    @Override
    public void onClick(View v) {
        // Branches on the state before the click; state 11 is set by the permission callback in
        // startRecording, not in this switch.
        switch (state) {
            case 10:
                // Permission is asked asynchronously, and the timer below is started whatever its
                // outcome.
                startRecording();
                elapsedMillis = 0;
                initTimer();

                // The first tick runs at once and increments before posting, so the label jumps to
                // 00:00:01 immediately and then advances each second.
                timer.schedule(timerTask, 0, 1000);
                break;
            case 11:
                recorder.stopRecording();
                // Set explicitly because stopRecording, unlike stopAll, is not overridden.
                state = 12;
                recorders.add(recorder);
                saveRecording(recorder);
                indicator.clear();
                timer.cancel();
                break;
            case 12:
                // A fresh recorder has no output file yet, so SoundRecorder creates a new
                // timestamped file instead of reusing the last one's path; it carries the same
                // stopAll override.
                recorder = new SoundRecorder() {
                    @Override
                    public void stopAll() {
                        super.stopAll();
                        RecorderDialog.this.state = 12;
                    }
                };
                initTimer();
                timer.schedule(timerTask, 0, 1000);
                startRecording();
                break;
            case 13:
                startRecording();
                break;
        }
        // The permission callback calls updateButton as well, so the icon follows state 11 once
        // recording actually starts.
        updateButton(state);
    }

    /**
     * Each call cancels the previous Timer and builds a new one, because a cancelled Timer cannot
     * schedule again; callers must schedule timerTask themselves.
     */
    private void initTimer() {
        elapsedMillis = 0;
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        timerTask = new TimerTask() {
            public void run() {
                // Runs on the Timer's own thread, hence the hand-off to uiHandler instead of
                // touching timeText here.
                elapsedMillis += 1000;

                elapsedDate.setTime(elapsedMillis);
                Message msg = new Message();
                msg.what = 0x123;
                msg.obj = timeFormat.format(elapsedDate);
                uiHandler.sendMessage(msg);
            }
        };
    }

    /**
     * Recorders stopped by a click, in order; created only in the constructor, so it persists
     * across reopenings.
     */
    List<SoundRecorder> recorders;

    void startRecording() {
        // Both permissions are requested together and the callback gets one combined result, true
        // only when all are granted.
        RxPermissions.getInstance(context).request(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new rx.functions.Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            // This call runs stopAll first, which through the override sets state
                            // to 12, so state must be set to 11 after it, not before.
                            recorder.startRecording(MediaRecorder.OutputFormat.THREE_GPP, ".3gpp", context);
                            // Replaces the listener from showDialog with one doing the same
                            // forwarding, which a recorder made in case 12 needs since it starts
                            // without one.
                            recorder.setOnMicStatusChangeListener(new SoundRecorder.MicLevelListener() {
                                @Override
                                public void onLevelChanged(int level) {
                                    indicator.setCurrentScal(level);
                                }
                            });
                            state = 11;
                            updateButton(state);
                        } else {
                            ToastUtil.show("未获取到系统录制音频的权限", false);
                        }
                    }
                });
    }

    public void saveRecording(SoundRecorder sr) {
        throw new NullPointerException();
    }

    public void handleRecordings(List<SoundRecorder> recorders) {

    }
}
