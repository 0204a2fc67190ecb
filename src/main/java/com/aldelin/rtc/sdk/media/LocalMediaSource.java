/*
 * Builds and controls the local camera or file video track and microphone audio track for a peer
 * connection. createVideoTrack gets a capturer from createCapturer, wires it through a
 * SurfaceTextureHelper into a VideoSource, starts capture at the preset size and rate, and adds
 * every renderer held by the base class as a sink. The enable, start, stop and switch methods run
 * on SdkConfig.executor and share the capturer and track fields, and close releases them all. The
 * capturePaused flag stops startCapture and stopCapture from repeating a start or a stop.
 */
package com.aldelin.rtc.sdk.media;

import android.content.Context;

import com.aldelin.rtc.sdk.SdkConfig;
import com.aldelin.rtc.sdk.media.preset.VideoPreset;
import com.aldelin.rtc.sdk.webrtc.AudioUtils;
import com.aldelin.rtc.sdk.webrtc.EglContextHolder;

import java.io.IOException;
import java.lang.reflect.Method;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.FileVideoCapturer;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

public class LocalMediaSource extends VideoMediaBase {

    private VideoCapturer videoCapturer;
    private VideoTrack videoTrack;
    private AudioTrack audioTrack;
    private SurfaceTextureHelper surfaceTextureHelper;
    /**
     * Width, height and fps for every startCapture come from this preset, read from
     * SdkConfig.settings when the object is built.
     */
    private VideoPreset videoFormat = SdkConfig.settings.videoQuality;

    private VideoSource videoSource;
    private AudioSource audioSource;

    private String fakeVideoPath;
    /**
     * File capture is chosen only when fakeVideoPath is also set; otherwise a camera is used.
     */
    private boolean useFileCapture = false;
    private boolean useCustomCapture = false;
    /**
     * Passed to Camera1Enumerator both when opening a camera and when looking up the other camera.
     */
    private boolean captureToTexture = true;
    private boolean videoEnabled = true;
    private boolean audioEnabled = true;
    /**
     * Set once a capturer is stopped; startCapture acts only when it is true and stopCapture only
     * when it is false.
     */
    private boolean capturePaused;

    public LocalMediaSource(Context context) {
        super(context);
    }

    /**
     * Returns the first front-facing camera whose createCapturer gives a capturer, else the first
     * other camera that does, else null; no camera event handler is attached.
     */
    private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();

        // 先尝试找到前置摄像头
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        // 然后尝试后置摄像头
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        return null;
    }

    /**
     * Creates the capturer once and caches it in videoCapturer, so later calls return the same
     * one; the order is file, custom, Camera2 when supported, then Camera1.
     */
    private VideoCapturer createCapturer(){
        // 打开摄像头并启动捕获
        // 设置捕获到的视频帧要交给那些Renderer使用
        if (videoCapturer == null) {
            if (useFileCapture && fakeVideoPath != null) {
                try {
                    videoCapturer = new FileVideoCapturer(fakeVideoPath);
                } catch (IOException e) {
                    String msg = "Failed to open video file for emulated camera";
                    log(msg);
                    // The field stays null, so a later call tries to open the file again.
                    return null;
                }
            } else if (useCustomCapture) {
                return createCustomCapturer();
            } else if (isCamera2Supported()) {
                videoCapturer = createCameraCapturer(new Camera2Enumerator(getContext()));
            } else {
                videoCapturer = createCameraCapturer(new Camera1Enumerator(captureToTexture));
            }
            // Logs and returns null when no camera could be opened.
            if (videoCapturer == null) {
                String msg = "Failed to open camera";
                log(msg);
                return null;
            }

        }
        return videoCapturer;
    }

    /**
     * Reads the current camera name, asks a new enumerator of the same kind whether it faces
     * front, then returns the first back-facing name for a front camera or the first front-facing
     * name otherwise; null when there is no capturer or no such camera.
     */
    private String getOtherCameraName(){
        if (videoCapturer == null) {
            return null;
        }

        String currentName = "";
        try {
            // 通过反射读取当前摄像头名称
            Method getCameraNameMethod = videoCapturer.getClass()
                    .getSuperclass().getDeclaredMethod("getCameraName");
            getCameraNameMethod.setAccessible(true);
            currentName = (String) getCameraNameMethod.invoke(videoCapturer);

        } catch (Exception e) {
            e.printStackTrace();
        }
        CameraEnumerator enumerator;
        if (isCamera2Supported()) {
            enumerator = new Camera2Enumerator(context);
        } else {
            enumerator = new Camera1Enumerator(captureToTexture);
        }

        // Any camera not reported as front-facing is treated as back, so the search below turns to
        // front cameras.
        boolean isFront = enumerator.isFrontFacing(currentName) ? true : false;
        String[] deviceNames = enumerator.getDeviceNames();
        if (isFront) {
            // 前置摄像头，找后置摄像头
            for (String deviceName : deviceNames) {
                if (enumerator.isBackFacing(deviceName)) {
                    return deviceName;
                }
            }
        } else {
            // 后置摄像头，找前置摄像头
            for (String deviceName : deviceNames) {
                if (enumerator.isFrontFacing(deviceName)) {
                    return deviceName;
                }
            }
        }
        return null;
    }

    private boolean isCamera2Supported(){
        return Camera2Enumerator.isSupported(getContext());
    }


    /**
     * initialize must come before startCapture so frames reach the source's observer; the helper's
     * CaptureThread uses the shared EGL context. The track starts in the current videoEnabled
     * state, and renderers added before it exists get it here.
     */
    public VideoTrack createVideoTrack(PeerConnectionFactory factory) {
        createCapturer();
        videoSource = factory.createVideoSource(videoCapturer.isScreencast());
        surfaceTextureHelper =
                SurfaceTextureHelper.create("CaptureThread", EglContextHolder.getEglBaseContext());
        videoCapturer.initialize(surfaceTextureHelper, getContext(), videoSource.getCapturerObserver());
        videoCapturer.startCapture(videoFormat.getParams().getWidth(),videoFormat.getParams().getHeight(),
                videoFormat.getParams().getFps());
        videoTrack = factory.createVideoTrack("ARDAMSv0",videoSource);
        videoTrack.setEnabled(videoEnabled);

        if(getRenderers()!=null) {
            for (SurfaceViewRenderer renderer:getRenderers()){
                videoTrack.addSink(renderer);
            }
        }
        return videoTrack;
    }

    /**
     * Each resource is disposed and nulled, so a second close skips it; an interrupt while
     * stopping the capturer is rethrown as RuntimeException before the later steps run.
     */
    @Override
    public void close() throws IOException {
        super.close();
        if (this.audioSource != null) {
            this.audioSource.dispose();
            this.audioSource = null;
        }
        if (this.videoCapturer != null) {
            try {
                this.videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            this.capturePaused = true;
            this.videoCapturer.dispose();
            this.videoCapturer = null;
        }
        if (this.videoSource != null) {
            this.videoSource.dispose();
            this.videoSource = null;
        }
        if (this.surfaceTextureHelper != null) {
            this.surfaceTextureHelper.dispose();
            this.surfaceTextureHelper = null;
        }
        if (this.videoTrack != null) {
            this.videoTrack.dispose();
            this.videoTrack = null;
        }
        if (this.audioTrack != null) {
            this.audioTrack.dispose();
            this.audioTrack = null;
        }
    }

    /**
     * The flag is stored even before a track exists, so createAudioTrack applies it later; the
     * change lands on the executor after this call returns.
     */
    public void setAudioEnabled(boolean isEnabled) {
        SdkConfig.executor.execute(() -> {
            this.audioEnabled = isEnabled;
            if (this.audioTrack != null) {
                this.audioTrack.setEnabled(this.audioEnabled);
            }

        });
    }

    public void setVideoEnabled(boolean isEnabled) {
        SdkConfig.executor.execute(() -> {
            this.videoEnabled = isEnabled;
            if (this.videoTrack != null) {
                this.videoTrack.setEnabled(this.videoEnabled);
            }

        });
    }

    @Override
    public VideoTrack getVideoTrack() {
        return videoTrack;
    }

    /**
     * Restarts a capturer stopped by stopCapture at the same preset; does nothing before
     * createVideoTrack, after close, or while capture is running.
     */
    public void startCapture() {
        SdkConfig.executor.execute(() -> {
            if (this.videoCapturer != null && this.capturePaused) {
                this.videoCapturer.startCapture(videoFormat.getParams().getWidth(),videoFormat.getParams().getHeight(),
                        videoFormat.getParams().getFps());
                this.capturePaused = false;
            }

        });
    }

    /**
     * An interrupt during stopCapture is swallowed, and the source is still marked paused.
     */
    public void stopCapture() {
        SdkConfig.executor.execute(() -> {
            if (this.videoCapturer != null && !this.capturePaused) {
                try {
                    this.videoCapturer.stopCapture();
                } catch (InterruptedException e) {
                }

                this.capturePaused = true;
            }

        });
    }

    public void switchCamera(boolean frontCamera){
        SdkConfig.executor.execute(() -> {
            this.switchCameraNow(frontCamera);
        });
    }

    /**
     * Acts only on camera capturers, and only when video is enabled and frontCamera is false; it
     * then switches to whatever camera getOtherCameraName finds. When the switch finishes,
     * renderers are mirrored for a front camera and unmirrored otherwise; switch errors are
     * ignored.
     */
    private void switchCameraNow(boolean frontCamera) {
        if (this.videoCapturer instanceof CameraVideoCapturer) {
            if (this.videoEnabled && !frontCamera) {
                String cameraName = getOtherCameraName();
                if (cameraName == null) {
                    return;
                }
                ((CameraVideoCapturer)this.videoCapturer).switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
                    @Override
                    public void onCameraSwitchDone(boolean isFrontCamera) {
                        if(getRenderers()!=null){
                            for(SurfaceViewRenderer surfaceViewRenderer:getRenderers()){
                                surfaceViewRenderer.setMirror(isFrontCamera);
                            }
                        }
                    }

                    @Override
                    public void onCameraSwitchError(String error) {
                    }
                },cameraName);
            }

        }
    }

    /**
     * Each call makes a new source and track and overwrites both fields; the track starts in the
     * current audioEnabled state.
     */
    public AudioTrack createAudioTrack(PeerConnectionFactory factory){
        audioSource = factory.createAudioSource(AudioUtils.createAudioConstraints());
        audioTrack = factory.createAudioTrack("ARDAMSa0", audioSource);
        audioTrack.setEnabled(audioEnabled);
        return audioTrack;
    }

    private VideoCapturer createCustomCapturer(){
        return null;
    }

}
