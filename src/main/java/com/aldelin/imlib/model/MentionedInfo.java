/*
 * Describes who a message mentions: a scope of all or part, the mentioned user ids and a content
 * string, parcelled in the order scope, ids, content. MentionScope turns the scope into an int
 * code and back, falling back to ALL, so a parcel with an unknown code still yields a scope.
 */
package com.aldelin.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelUtils;

import java.util.List;

public class MentionedInfo implements Parcelable {

    private List<String> mentionedUserIds;
    private MentionScope scope;
    private String content;

    public MentionedInfo(Parcel in) {
        setScope(MentionScope.fromValue(ParcelUtils.readInteger(in)));
        // Read with the String element type, matching the id list that writeToParcel writes with
        // writeGenericList.
        setMentionedUserIds(ParcelUtils.<String>readArrayList(in, String.class));
        setContent(ParcelUtils.readString(in));
    }

    public static final Creator<MentionedInfo> CREATOR = new Creator<MentionedInfo>() {
        @Override
        public MentionedInfo createFromParcel(Parcel in) {
            return new MentionedInfo(in);
        }

        @Override
        public MentionedInfo[] newArray(int size) {
            return new MentionedInfo[size];
        }
    };

    public MentionedInfo() {

    }


    public String getContent() {
        return content;
    }

    public List<String> getMentionedUserIds() {
        return mentionedUserIds;
    }

    public MentionScope getScope() {
        return scope;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // getScope must be non-null here, since getValue is called on it; the no-arg constructor
        // leaves it null until setScope runs.
        ParcelUtils.writeInteger(dest, getScope().getValue());
        ParcelUtils.writeGenericList(dest, getMentionedUserIds());
        ParcelUtils.writeString(dest, getContent());
    }

    public enum MentionScope {
        ALL(1), PART(2);

        private int value;

        MentionScope(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unknown codes map to ALL rather than null; for example 0 or 3 yields ALL.
         */
        public static MentionScope fromValue(int value) {
            for (MentionScope scope : values()) {
                if (scope.getValue() == value)
                    return scope;
            }
            return MentionScope.ALL;
        }
    }

    public void setScope(MentionScope scope) {
        this.scope = scope;
    }

    public void setMentionedUserIds(List<String> mentionedUserIds) {
        this.mentionedUserIds = mentionedUserIds;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
