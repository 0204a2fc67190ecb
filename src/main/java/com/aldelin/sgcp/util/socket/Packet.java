/*
 * Carries a message with a type string, an arbitrary content object and an optional namespace
 * between the socket codecs and other Android components. toString renders the three fields as one
 * JSON object, which PacketEncoder sends as the wire text. Parcelable support moves a packet
 * between components and flattens content to its string form on the way.
 */
package com.aldelin.sgcp.util.socket;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Packet implements Parcelable {

    private String type;
    private Object content;
    private String namespace;

    public Packet() {
    }

    @Override
    public String toString() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            // Null content or namespace is written as an empty string so those keys are present; a
            // null type is not substituted, and org.json's put drops a key given a null value.
            jsonObject.put("content", content != null ? content : "");
            jsonObject.put("namespace", namespace != null ? namespace : "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Content is flattened to its string, so a packet rebuilt by CREATOR holds a String even
        // if it held a JSONObject; the order content, type, namespace must match the reads in
        // createFromParcel.
        dest.writeString(content.toString());
        dest.writeString(type);
        dest.writeString(namespace);
    }

    public Packet(String type, Object content) {
        this.type = type;
        this.content = content;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }


    public Object getContent() {
        return content;
    }

    public static final Parcelable.Creator<Packet> CREATOR = new Parcelable.Creator<Packet>() {
        @Override
        public Packet createFromParcel(Parcel source) {

            Packet packet = new Packet();
            // Reads in the same order writeToParcel wrote.
            packet.content = source.readString();
            packet.type = source.readString();
            packet.namespace = source.readString();
            return packet;
        }

        @Override
        public Packet[] newArray(int size) {
            return new Packet[size];
        }
    };
}
