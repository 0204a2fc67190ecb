/*
 * Takes the message text from the first argument: a String as is, a JSONArray's first element, or
 * toString otherwise.
 */
package com.aldelin.juguang.msgpush.sdk.util;

import org.json.JSONArray;
import org.json.JSONException;

public class MessageUtil {

    /**
     * 取第一个参数的文本作为消息内容
     */
    public static String getMessage(Object... objects) {
        String message = "";
        // objects[0] must be non-null; an empty JSONArray leaves "".
        if (objects[0] instanceof String) {
            message = (String) objects[0];
        } else if (objects[0] instanceof JSONArray) {
            try {
                message = ((JSONArray) objects[0]).get(0).toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            message = objects[0].toString();
        }

        return message;
    }
}
