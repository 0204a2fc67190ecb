package com.aldelin.calllib;

/**
 * What the waiting screen is opened for; passed in the "callAction" extra by name.
 */
public enum CallAction {
    ACTION_OUTGOING_CALL,
    ACTION_INCOMING_CALL,
    ACTION_RESUME_CALL;

    public String getValue() {
        return name();
    }

    public String getAction() {
        return name();
    }
}
