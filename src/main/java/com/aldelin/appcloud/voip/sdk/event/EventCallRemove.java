/*
 * Holds the room id, the sender and the id of the removed member for a call-remove event, all in
 * public fields.
 */
package com.aldelin.appcloud.voip.sdk.event;

public class EventCallRemove {
    public String roomId;
    public String from;
    public String removeId;

    public EventCallRemove(String roomId, String from, String removeId) {
        this.roomId = roomId;
        this.from = from;
        this.removeId = removeId;
    }
}
