package com.aldelin.messagecenter.api.util;

import java.util.Base64;

/**
 * Base64 text of bytes (standard alphabet, no line breaks).
 */
public class Base64Util {

    public static String encodeBase64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
