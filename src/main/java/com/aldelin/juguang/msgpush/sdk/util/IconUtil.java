/*
 * getIcon returns null whatever url and context are passed, so callers must handle a missing
 * bitmap.
 */
package com.aldelin.juguang.msgpush.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.aldelin.messagecenter.api.util.StringUtil;

public class IconUtil {

    public static Bitmap getIcon(String url, Context context) {

        if(!StringUtil.isEmpty(url)) {
            if(!url.startsWith("http")) {
            }
        }

        return null;
    }
}
