// Stand-in for MediaConstraints of the WebRTC Android library (io.github.webrtc-sdk:android), whose native library
// can't load here: the key/value constraints of a source or an offer.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaConstraints {

    public static class KeyValuePair {
        public final String key;
        public final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public final List<KeyValuePair> mandatory = new ArrayList<KeyValuePair>();
}
