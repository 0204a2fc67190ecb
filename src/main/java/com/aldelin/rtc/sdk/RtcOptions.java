/*
 * Mutable settings with defaults, passed to RtcClient.init and kept in SdkConfig.settings. RoomApi
 * and StreamApi copy host, port, secure and includePort when they are constructed, so later edits
 * to those fields do not reach an API object that already exists; StreamApi reads codec on each
 * publish.
 */
package com.aldelin.rtc.sdk;

import com.aldelin.rtc.sdk.media.preset.VideoPreset;

public class RtcOptions {
    public boolean secure = true;
    public String host = "";
    public int port = 443;
    public boolean includePort = false;
    public String appKey = "";
    public String codec = "";
    public boolean enableVideo = true;
    public boolean enableAudio = true;
    public VideoPreset videoQuality = VideoPreset.MEDIUM;
    public boolean audioMuted = false;
    public boolean videoMuted = false;
    public boolean autoPublish = true;
    public boolean useHardwareCodec = true;
    public boolean enableH264HighProfile = false;
    // SdkConfig.iceServers is set nowhere, so peers connect to the media server without STUN/TURN
    public boolean skipIceServers = true;
    public boolean disableHardwareAec = false;
    public boolean disableHardwareNs = false;

    static {
        new RtcOptions();
    }

    public RtcOptions() {
        VideoPreset small = VideoPreset.SMALL;
        VideoPreset hd = VideoPreset.HD;
    }

}
