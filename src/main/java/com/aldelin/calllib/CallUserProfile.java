/*
 * Carries one call participant's id, name, media type and call state across a Parcel, with the two
 * enums stored as their int codes and rebuilt through their fromValue lookups.
 */
package com.aldelin.calllib;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelUtils;

public class CallUserProfile implements Parcelable {
    private String userId;
    private String userName;
    private CallMediaType mediaType;
    private CallState callState;

    public CallState getCallState() {
        return this.callState;
    }

    public String getUserId() {
        return this.userId;
    }

    /**
     * Field order here must match the Parcel constructor; mediaType and callState must be
     * non-null, since getValue is called on each.
     */
    public void writeToParcel(final Parcel parcel, final int n) {
        ParcelUtils.writeString(parcel, this.userId);
        ParcelUtils.writeString(parcel, this.userName);
        ParcelUtils.writeInteger(parcel, this.mediaType.getValue());
        ParcelUtils.writeInteger(parcel, this.callState.getValue());
    }

    public int describeContents() {
        return 0;
    }

    public CallUserProfile() {
    }

    public static final Creator<CallUserProfile> CREATOR = (Creator<CallUserProfile>)new Creator<CallUserProfile>() {
        public CallUserProfile createFromParcel(final Parcel parcel) {
            return new CallUserProfile(parcel);
        }

        public CallUserProfile[] newArray(final int n) {
            return new CallUserProfile[n];
        }
    };

    /**
     * Reads in the same order writeToParcel writes; an unknown media or state code leaves that
     * field null rather than failing.
     */
    public CallUserProfile(Parcel parcel) {
        this.userId = ParcelUtils.readString(parcel);
        this.userName = ParcelUtils.readString(parcel);
        this.mediaType = CallMediaType.fromValue(ParcelUtils.readInteger(parcel));
        this.callState = CallState.fromValue(ParcelUtils.readInteger(parcel));
    }
}
