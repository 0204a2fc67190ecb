/*
 * Numbers the five call states 1 to 5 so they can be written to a parcel as ints and read back.
 */
package com.aldelin.calllib;

/**
 * 音视频通话-通话状态
 */
public enum CallState {
    OUTGOING(1), INCOMING(2), RINGING(3), CONNECTED(4), IDLE(5);

    private int value;

    CallState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
    /**
     * Any code outside 1 to 5, such as 0, yields null.
     */
    public static CallState fromValue(int value) {
        for (CallState callState : values()) {
            if (callState.value == value) {
                return callState;
            }
        }
        return null;
    }
}
