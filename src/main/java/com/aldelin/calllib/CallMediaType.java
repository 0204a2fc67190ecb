/*
 * Pairs the audio and video media types with the int codes 1 and 2 used when parcelling.
 */
package com.aldelin.calllib;

/**
 * 音视频通话-媒体类型
 */
public enum CallMediaType {
    AUDIO(1), VIDEO(2);
    private int value;

    CallMediaType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
    /**
     * Returns null for any code other than 1 or 2.
     */
    public static CallMediaType fromValue(int value) {
        for (CallMediaType mediaType : values()) {
            if (mediaType.value == value) {
                return mediaType;
            }
        }
        return null;
    }
}
