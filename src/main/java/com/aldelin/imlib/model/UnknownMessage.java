/*
 * Placeholder message content that Message falls back to when a content class name is null or
 * cannot be loaded; it carries no data.
 */
package com.aldelin.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelUtils;

public class UnknownMessage extends MessageContent {
    public UnknownMessage() {
        super();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A single 0 is written so the paired Parcel constructor has exactly one int to consume,
        // keeping the parcel position in step.
        ParcelUtils.writeInteger(dest, 0);
    }

    public static final Creator<UnknownMessage> CREATOR = new Creator<UnknownMessage>() {
        @Override
        public UnknownMessage createFromParcel(Parcel in) {
            return new UnknownMessage(in);
        }

        @Override
        public UnknownMessage[] newArray(int size) {
            return new UnknownMessage[size];
        }
    };


    public UnknownMessage(Parcel in) {
        // The value is read and discarded only to advance past the placeholder int.
        ParcelUtils.readInteger(in);
    }
}
