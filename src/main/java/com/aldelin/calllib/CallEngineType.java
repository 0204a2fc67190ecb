/*
 * Gives each call engine constant a fixed int code and turns codes back into constants so the
 * engine can be parcelled as an int.
 */
package com.aldelin.calllib;

/**
 * 音视频通话-SDK类型
 */
public enum CallEngineType {
    /**
     * 声网
     */
    ENGINE_TYPE_AGORA(1),
    /**
     * 融云
     */
    ENGINE_TYPE_RONG(2),
    /**
     * 网宿
     */
    ENGINE_TYPE_VOIP(3);

    private int value;

    CallEngineType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Scans the constants in order; a code with no match, such as 0 or 4, returns null.
     */
    public static CallEngineType fromValue(int value) {
        for (CallEngineType engineType : values()) {
            if (engineType.value == value) {
                return engineType;
            }
        }
        return null;
    }
}
