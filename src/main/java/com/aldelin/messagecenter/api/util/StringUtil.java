package com.aldelin.messagecenter.api.util;

/**
 * String checks shared by the message-center API, the push SDK and the VoIP screens.
 */
public class StringUtil {

    /**
     * Null or zero length.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * "http://host:port" plus the path, with one "/" between them.
     */
    public static String jointUrl(String host, String port, String path) {
        String url = host.startsWith("http") ? host : "http://" + host;
        if (!isEmpty(port)) {
            url += ":" + port;
        }
        return path.startsWith("/") ? url + path : url + "/" + path;
    }
}
