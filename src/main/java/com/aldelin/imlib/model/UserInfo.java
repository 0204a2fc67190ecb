/*
 * Holds a user's id, display name and portrait Uri and parcels them in that order.
 */
package com.aldelin.imlib.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.parcel.ParcelUtils;

public class UserInfo implements Parcelable {

    private String userId;
    private String name;
    private Uri portraitUri;

    /**
     * The id is stored through the setter without checks, so an empty id read from a parcel only
     * fails later when getUserId is called.
     */
    public UserInfo(Parcel in) {
        setUserId(ParcelUtils.readString(in));
        setName(ParcelUtils.readString(in));
        setPortraitUri(ParcelUtils.readParcelable(in, Uri.class));

    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        // Null and empty ids are treated alike by TextUtils.isEmpty, so both throw.
        if (TextUtils.isEmpty(userId)) {
            // 未进行初始化
            throw new NullPointerException("userId  is null");
        }
        return userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Goes through getUserId, so writing a UserInfo without a non-empty id throws
        // NullPointerException before anything is written.
        ParcelUtils.writeString(dest, getUserId());
        ParcelUtils.writeString(dest, getName());
        ParcelUtils.writeParcelable(dest, getPortraitUri());
    }

    public void setName(String name) {
        this.name = name;
    }

    public Uri getPortraitUri() {
        return portraitUri;
    }

    public void setPortraitUri(Uri portraitUri) {
        this.portraitUri = portraitUri;
    }


}
