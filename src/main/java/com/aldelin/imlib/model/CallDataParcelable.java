/*
 * Carries call data across a Parcel: ids for the call, session, target and sender, an extra string
 * and two int codes. The only constructor reads from a Parcel, so instances come from CREATOR or
 * that constructor and may then be changed through the setters. Media type and state stay raw ints
 * here and are not mapped to any enum.
 */
package com.aldelin.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelUtils;

public class CallDataParcelable implements Parcelable {

    private String callId;
    private String sessionId;
    private String targetId;
    private String fromUserId;
    private String extra;
    /**
     * Both ints default to 0, but the Parcel constructor always overwrites them with the values it
     * reads.
     */
    private int mediaType = 0;
    private int state = 0;


    public String getExtra() {
        return extra;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getCallId() {
        return callId;
    }

    public int getMediaType() {
        return mediaType;
    }

    /**
     * Reads callId, sessionId, targetId, fromUserId, extra, mediaType, state in exactly the order
     * writeToParcel writes them; reordering either side shifts every later field.
     */
    public CallDataParcelable(Parcel in) {
        setCallId(ParcelUtils.readString(in));
        setSessionId(ParcelUtils.readString(in));
        setTargetId(ParcelUtils.readString(in));
        setFromUserId(ParcelUtils.readString(in));
        setExtra(ParcelUtils.readString(in));
        setMediaType(ParcelUtils.readInteger(in));
        setState(ParcelUtils.readInteger(in));
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing through the getters mirrors the constructor's use of the setters, field for
        // field.
        ParcelUtils.writeString(dest, getCallId());
        ParcelUtils.writeString(dest, getSessionId());
        ParcelUtils.writeString(dest, getTargetId());
        ParcelUtils.writeString(dest, getFromUserId());
        ParcelUtils.writeString(dest, getExtra());
        ParcelUtils.writeInteger(dest, getMediaType());
        ParcelUtils.writeInteger(dest, getState());
    }

    public static final Creator<CallDataParcelable> CREATOR = new Creator<CallDataParcelable>() {

        public CallDataParcelable createFromParcel(Parcel in) {
            return new CallDataParcelable(in);
        }

        public CallDataParcelable[] newArray(int size) {
            return new CallDataParcelable[size];
        }
    };

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

}
