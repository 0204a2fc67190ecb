/*
 * Prefixes a client id with its namespace.
 */
package com.aldelin.juguang.msgpush.sdk.util;

public class ClientNameSpaceUtil {

    private static final String ClientIdNameSpaceSplit = "__namespace__";
    public static String generateClientId(String namespace, String clientId) {

        // ("ns", "42") gives "ns__namespace__42"; a null or empty namespace returns clientId
        // unchanged.
        if(namespace != null && namespace.length() > 0)
            return namespace+ ClientIdNameSpaceSplit +clientId;
        return clientId;
    }

}
