// Stand-in for PeerConnectionFactory of the WebRTC Android library (io.github.webrtc-sdk:android), whose
// native library can't load here. It runs no media: it builds peer connections, sources and tracks that
// only keep their state.
package org.webrtc;

import android.content.Context;

import org.webrtc.audio.AudioDeviceModule;

public class PeerConnectionFactory {
    private static boolean initialized;

    public static class InitializationOptions {

        public static Builder builder(Context context) {
            return new Builder();
        }

        public static class Builder {

            public Builder setEnableInternalTracer(boolean enable) {
                return this;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions();
            }
        }
    }

    public static class Options {
    }

    public static class Builder {

        public Builder setOptions(Options options) {
            return this;
        }

        public Builder setAudioDeviceModule(AudioDeviceModule audioDeviceModule) {
            return this;
        }

        public Builder setVideoEncoderFactory(VideoEncoderFactory factory) {
            return this;
        }

        public Builder setVideoDecoderFactory(VideoDecoderFactory factory) {
            return this;
        }

        public PeerConnectionFactory createPeerConnectionFactory() {
            if (!initialized) {
                throw new IllegalStateException("PeerConnectionFactory.initialize was not called before creating a factory");
            }
            return new PeerConnectionFactory();
        }
    }

    public static synchronized void initialize(InitializationOptions options) {
        initialized = true;
    }

    public static Builder builder() {
        return new Builder();
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration config, PeerConnection.Observer observer) {
        return new PeerConnection(observer);
    }

    public VideoSource createVideoSource(boolean isScreencast) {
        return new VideoSource();
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack(id);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    public void dispose() {
    }
}
