/*
 * Holds the room id and sender for a call-busy event in public, mutable fields.
 */
package com.aldelin.appcloud.voip.sdk.event;

public class EventCallBusy {
    public String roomId;
    public String from;

    public EventCallBusy(String roomId, String from) {
        this.roomId = roomId;
        this.from = from;
    }
}
