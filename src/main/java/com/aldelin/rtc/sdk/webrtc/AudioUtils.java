/*
 * Builds audio settings for WebRTC. One method creates a JavaAudioDeviceModule whose hardware echo
 * cancelling and noise suppression follow SdkConfig.settings and which has error and state
 * callbacks attached. The other returns constraints asking for echo cancellation, gain control,
 * high-pass filtering and noise suppression.
 */
package com.aldelin.rtc.sdk.webrtc;

import android.content.Context;
import android.util.Log;

import com.aldelin.rtc.sdk.SdkConfig;

import org.webrtc.MediaConstraints;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;

public class AudioUtils {

    /**
     * Hardware echo cancellation and noise suppression stay on unless SdkConfig.settings disables
     * them. The record error callbacks log their message; the track error callbacks do nothing.
     * The state callbacks are empty.
     */
    public static AudioDeviceModule createAudioDeviceModule(
            Context context) {

        // Record errors are only logged under the AudioUtils tag; nothing is retried or passed to
        // callers.
        JavaAudioDeviceModule.AudioRecordErrorCallback audioRecordErrorCallback = new JavaAudioDeviceModule.AudioRecordErrorCallback(){

            @Override
            public void onWebRtcAudioRecordInitError(String s) {
                String msg = "onWebRtcAudioRecordInitError: " + s;
                Log.e("AudioUtils", msg);
            }

            @Override
            public void onWebRtcAudioRecordStartError(JavaAudioDeviceModule.AudioRecordStartErrorCode audioRecordStartErrorCode, String s) {
                // The start error code is printed by its enum name before the message text.
                String msg = "onWebRtcAudioRecordStartError: " + audioRecordStartErrorCode + ". " + s;
                Log.e("AudioUtils", msg);
            }

            @Override
            public void onWebRtcAudioRecordError(String s) {
                String msg = "onWebRtcAudioRecordError: " + s;
                Log.e("AudioUtils", msg);
            }
        };

        JavaAudioDeviceModule.AudioTrackErrorCallback audioTrackErrorCallback = new JavaAudioDeviceModule.AudioTrackErrorCallback(){

            @Override
            public void onWebRtcAudioTrackInitError(String s) {
            }

            @Override
            public void onWebRtcAudioTrackStartError(JavaAudioDeviceModule.AudioTrackStartErrorCode audioTrackStartErrorCode, String s) {
            }

            @Override
            public void onWebRtcAudioTrackError(String s) {
            }
        };
        // 设置音频录入callback
        JavaAudioDeviceModule.AudioRecordStateCallback audioRecordStateCallback = new JavaAudioDeviceModule.AudioRecordStateCallback(){

            @Override
            public void onWebRtcAudioRecordStart() {
            }

            @Override
            public void onWebRtcAudioRecordStop() {
            }
        };
        // 设置音频播放callback
        JavaAudioDeviceModule.AudioTrackStateCallback audioTrackStateCallback = new JavaAudioDeviceModule.AudioTrackStateCallback(){

            @Override
            public void onWebRtcAudioTrackStart() {
            }

            @Override
            public void onWebRtcAudioTrackStop() {
            }

        };

        // 使用建造模式 设置参数
        return JavaAudioDeviceModule.builder(context)
                .setUseHardwareAcousticEchoCanceler(!SdkConfig.settings.disableHardwareAec)
                .setUseHardwareNoiseSuppressor(!SdkConfig.settings.disableHardwareNs)
                .setAudioRecordErrorCallback(audioRecordErrorCallback)
                .setAudioTrackErrorCallback(audioTrackErrorCallback)
                .setAudioRecordStateCallback(audioRecordStateCallback)
                .setAudioTrackStateCallback(audioTrackStateCallback)
                .createAudioDeviceModule();
    }

    /**
     * Each call returns a new object with the same four mandatory keys, all set to true;
     * LocalMediaSource.createAudioTrack passes it to createAudioSource, so every local audio
     * source gets them.
     */
    public static MediaConstraints createAudioConstraints(){
        MediaConstraints audioConstraints = new MediaConstraints();
        audioConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair("googEchoCancellation", "true"));
        audioConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair("googAutoGainControl", "true"));
        audioConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair("googHighpassFilter", "true"));
        audioConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair("googNoiseSuppression", "true"));
        return audioConstraints;
    }

}
