/*
 * Turns WebRTC ICE candidates and session descriptions into JSON strings for signalling. Any
 * exception is printed and an empty string is returned, so callers must treat an empty result as a
 * failure.
 */
package com.aldelin.appcloud.voip.sdk.engine.signal;

import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

public class SignalConstructor {

    private static final String KEY_TYPE = "type";
    private static final String KEY_CANDIDATE = "candidate";
    private static final String KEY_SDP = "sdp";
    private static final String KEY_ID = "id";
    private static final String KEY_LABEL = "label";

    /**
     * The m-line index goes under label and the media id under id, with type fixed to the word
     * candidate.
     */
    public static String constructCandidate(IceCandidate candidate) {
        try {
            JSONObject object = new JSONObject();
            object.put(KEY_LABEL, candidate.sdpMLineIndex);
            object.put(KEY_ID, candidate.sdpMid);
            object.put(KEY_TYPE, KEY_CANDIDATE);
            object.put(KEY_CANDIDATE, candidate.sdp);

            return object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String constructSdp(String sdp, SessionDescription.Type type) {
        try {
            JSONObject object = new JSONObject();
            // The enum name is lower-cased, so OFFER becomes offer and ANSWER becomes answer.
            object.put(KEY_TYPE, type.name().toLowerCase());
            object.put(KEY_SDP, sdp);
            return object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
