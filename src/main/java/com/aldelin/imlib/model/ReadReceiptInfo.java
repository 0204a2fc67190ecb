/*
 * Tracks whether a read receipt was requested, whether the message was read, and a map from user
 * id to a long per reader, parcelled as read flag, requested flag, then the map.
 */
package com.aldelin.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelUtils;

import java.util.HashMap;

public class ReadReceiptInfo implements Parcelable {
    private boolean requested;
    private boolean read;
    /**
     * Starts empty for the no-arg constructor; the Parcel constructor replaces it with whatever
     * readMap returns, cast to HashMap.
     */
    private HashMap<String, Long> readUsers = new HashMap<>();

    public ReadReceiptInfo(Parcel in) {
        // Booleans travel as 1 or 0; any other stored int reads back as false because only 1
        // counts as true.
        setRead(ParcelUtils.readInteger(in) == 1);
        setRequested(ParcelUtils.readInteger(in) == 1);
        setReadUsers((HashMap<String, Long>) ParcelUtils.readMap(in));
    }

    public static final Creator<ReadReceiptInfo> CREATOR = new Creator<ReadReceiptInfo>() {
        @Override
        public ReadReceiptInfo createFromParcel(Parcel in) {
            return new ReadReceiptInfo(in);
        }

        @Override
        public ReadReceiptInfo[] newArray(int size) {
            return new ReadReceiptInfo[size];
        }
    };

    public ReadReceiptInfo() {

    }

    public void setRequested(boolean requested) {
        this.requested = requested;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeInteger(dest, read ? 1 : 0);
        ParcelUtils.writeInteger(dest, requested ? 1 : 0);
        ParcelUtils.writeMap(dest, readUsers);
    }

    public void setReadUsers(HashMap<String, Long> readUsers) {
        this.readUsers = readUsers;
    }
}
