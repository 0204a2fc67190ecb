/*
 * Holds the room id and sender for a call-refuse event in public, mutable fields.
 */
package com.aldelin.appcloud.voip.sdk.event;

public class EventCallRefuse {
    public String roomId;
    public String from;

    public EventCallRefuse(String roomId, String from) {
        this.roomId = roomId;
        this.from = from;
    }
}
