package com.aldelin.rtc.sdk.webrtc;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fits the media server's SDP answer to the local offer before it is applied. With Unified Plan
 * the answer's media sections must come in the offer's order; a server may list audio before
 * video, so the sections are put back in the order of the offer's a=mid values.
 */
public class SdpHelper {

    /** Splits before each line that starts a media section. */
    private static final String SECTION_START = "(?<=\\n)(?=m=)";
    private static final Pattern MID = Pattern.compile("a=mid:(\\S+)");

    /**
     * Answer to a publish offer (push session).
     */
    public static String processAnswer(String localOffer, String remoteSdp) {
        return orderLikeOffer(localOffer, remoteSdp);
    }

    /**
     * Answer to a play offer (stream puller).
     */
    public static String adaptRemoteSdp(String localOffer, String remoteSdp) {
        return orderLikeOffer(localOffer, remoteSdp);
    }

    /**
     * An answer whose mids do not match the offer's one to one is returned unchanged.
     */
    private static String orderLikeOffer(String offer, String answer) {
        if (offer == null || answer == null) {
            return answer;
        }
        List<String> offerMids = new ArrayList<>(sections(offer).keySet());
        Map<String, String> answerSections = sections(answer);
        if (!answerSections.keySet().equals(new HashSet<>(offerMids))) {
            return answer;
        }
        StringBuilder out = new StringBuilder(answer.split(SECTION_START)[0]);
        for (String mid : offerMids) {
            out.append(answerSections.get(mid));
        }
        return out.toString();
    }

    /**
     * Media sections (from an "m=" line up to the next one) keyed by their a=mid value, in SDP
     * order.
     */
    private static Map<String, String> sections(String sdp) {
        Map<String, String> sections = new LinkedHashMap<>();
        String[] parts = sdp.split(SECTION_START);
        for (int i = 1; i < parts.length; i++) {
            Matcher mid = MID.matcher(parts[i]);
            sections.put(mid.find() ? mid.group(1) : String.valueOf(i), parts[i]);
        }
        return sections;
    }
}
