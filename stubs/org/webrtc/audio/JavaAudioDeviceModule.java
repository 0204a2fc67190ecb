// Stand-in for JavaAudioDeviceModule of the WebRTC Android library (io.github.webrtc-sdk:android), whose
// native library can't load here: an audio module that opens no microphone or speaker, so none of its
// callbacks is ever called.
package org.webrtc.audio;

import android.content.Context;

public class JavaAudioDeviceModule implements AudioDeviceModule {

    public enum AudioRecordStartErrorCode {
    }

    public enum AudioTrackStartErrorCode {
    }

    public interface AudioRecordErrorCallback {
        void onWebRtcAudioRecordInitError(String errorMessage);

        void onWebRtcAudioRecordStartError(AudioRecordStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioRecordError(String errorMessage);
    }

    public interface AudioTrackErrorCallback {
        void onWebRtcAudioTrackInitError(String errorMessage);

        void onWebRtcAudioTrackStartError(AudioTrackStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioTrackError(String errorMessage);
    }

    public interface AudioRecordStateCallback {
        void onWebRtcAudioRecordStart();

        void onWebRtcAudioRecordStop();
    }

    public interface AudioTrackStateCallback {
        void onWebRtcAudioTrackStart();

        void onWebRtcAudioTrackStop();
    }

    public static class Builder {

        private Builder() {
        }

        public Builder setUseHardwareAcousticEchoCanceler(boolean useHardwareAcousticEchoCanceler) {
            return this;
        }

        public Builder setUseHardwareNoiseSuppressor(boolean useHardwareNoiseSuppressor) {
            return this;
        }

        public Builder setAudioRecordErrorCallback(AudioRecordErrorCallback callback) {
            return this;
        }

        public Builder setAudioTrackErrorCallback(AudioTrackErrorCallback callback) {
            return this;
        }

        public Builder setAudioRecordStateCallback(AudioRecordStateCallback callback) {
            return this;
        }

        public Builder setAudioTrackStateCallback(AudioTrackStateCallback callback) {
            return this;
        }

        public AudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule();
        }
    }

    public static Builder builder(Context context) {
        return new Builder();
    }

    @Override
    public void release() {
    }
}
