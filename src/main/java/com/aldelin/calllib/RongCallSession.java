/*
 * Holds one call session, with its parties, timestamps, engine and participant profiles, and
 * flattens it to a Parcel and back. The writer and the Parcel constructor walk the twelve fields
 * in one fixed order, with the two enums carried as int codes and the profiles as a list of
 * CallUserProfile. Only the call id, media type and profile list are exposed through getters.
 */
package com.aldelin.calllib;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelUtils;

import java.util.List;

public class RongCallSession
implements Parcelable {
    private String callId;
    private long connectTime;
    private String extra;
    private long endTime;
    private String remark;
    private String senderId;
    private long startTime;
    private String targetId;
    private List<CallUserProfile> userProfiles;
    private String token;
    private CallMediaType mediaType;
    private CallEngineType engineType;

    public CallMediaType getMediaType() {
        return this.mediaType;
    }

    public List<CallUserProfile> getUserProfiles() {
        return this.userProfiles;
    }

    public String getCallId() {
        return this.callId;
    }

    /**
     * The order senderId, targetId, media, engine, the three times, callId, extra, token,
     * profiles, remark is the wire layout; mediaType and engineType must be non-null here because
     * getValue is called on each.
     */
    public void writeToParcel(final Parcel parcel, final int n) {
        ParcelUtils.writeString(parcel, this.senderId);
        ParcelUtils.writeString(parcel, this.targetId);
        ParcelUtils.writeInteger(parcel, this.mediaType.getValue());
        ParcelUtils.writeInteger(parcel, this.engineType.getValue());
        ParcelUtils.writeLong(parcel, this.startTime);
        ParcelUtils.writeLong(parcel, this.connectTime);
        ParcelUtils.writeLong(parcel, this.endTime);
        ParcelUtils.writeString(parcel, this.callId);
        ParcelUtils.writeString(parcel, this.extra);
        ParcelUtils.writeString(parcel, this.token);
        ParcelUtils.writeList(parcel, this.userProfiles);
        ParcelUtils.writeString(parcel, this.remark);
    }

    public int describeContents() {
        return 0;
    }

    public RongCallSession() {
    }

    public static final Creator<RongCallSession> CREATOR = (Creator<RongCallSession>)new Creator<RongCallSession>() {
        public RongCallSession createFromParcel(final Parcel parcel) {
            return new RongCallSession(parcel);
        }

        public RongCallSession[] newArray(final int n) {
            return new RongCallSession[n];
        }
    };

    /**
     * Mirrors writeToParcel step by step, so moving a field on one side shifts every later field
     * on the other; a code with no matching enum constant sets mediaType or engineType to null.
     */
    public RongCallSession(Parcel parcel) {
        this.senderId = ParcelUtils.readString(parcel);
        this.targetId = ParcelUtils.readString(parcel);
        this.mediaType = CallMediaType.fromValue(ParcelUtils.readInteger(parcel));
        this.engineType = CallEngineType.fromValue(ParcelUtils.readInteger(parcel));
        this.startTime = ParcelUtils.readLong(parcel);
        this.connectTime = ParcelUtils.readLong(parcel);
        this.endTime = ParcelUtils.readLong(parcel);
        this.callId = ParcelUtils.readString(parcel);
        this.extra = ParcelUtils.readString(parcel);
        this.token = ParcelUtils.readString(parcel);
        // CallUserProfile.class is passed as the element type of the list written by writeList
        // above.
        this.userProfiles = (List<CallUserProfile>)ParcelUtils.readArrayList(parcel, CallUserProfile.class);
        this.remark = ParcelUtils.readString(parcel);
    }
}
