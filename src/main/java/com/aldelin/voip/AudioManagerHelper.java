package com.aldelin.voip;

import android.content.Context;
import android.media.AudioManager;

/**
 * Puts the device's audio in call mode for the length of a video call: audio focus for the voice
 * call stream, communication mode, loudspeaker on and microphone open. stop gives back the focus
 * and the mode, speaker and microphone settings found at start.
 */
public class AudioManagerHelper {

    private final AudioManager audioManager;
    private final Runnable onReady;
    private boolean running;
    private int savedMode;
    private boolean savedSpeakerOn;
    private boolean savedMicMuted;
    private final AudioManager.OnAudioFocusChangeListener focusListener = focusChange -> {
    };

    private AudioManagerHelper(Context context, Runnable onReady) {
        this.audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        this.onReady = onReady;
    }

    public static AudioManagerHelper create(Context context, Runnable onReady) {
        return new AudioManagerHelper(context, onReady);
    }

    /**
     * Runs onReady once the audio is set up for the call.
     */
    public void start() {
        if (running) {
            return;
        }
        running = true;
        savedMode = audioManager.getMode();
        savedSpeakerOn = audioManager.isSpeakerphoneOn();
        savedMicMuted = audioManager.isMicrophoneMute();
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(true);
        audioManager.setMicrophoneMute(false);
        if (onReady != null) {
            onReady.run();
        }
    }

    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        audioManager.setSpeakerphoneOn(savedSpeakerOn);
        audioManager.setMicrophoneMute(savedMicMuted);
        audioManager.setMode(savedMode);
        audioManager.abandonAudioFocus(focusListener);
    }
}
