package com.aldelin.appcloud.voip.sdk.bgstart.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.aldelin.appcloud.voip.sdk.bgstart.api.PermissionListener;

/**
 * From Android 10 an app in the background may open a screen (the incoming call) only with the
 * "display over other apps" permission.
 */
public class BgStart {
    private static final BgStart INSTANCE = new BgStart();

    public static BgStart getInstance() {
        return INSTANCE;
    }

    public boolean hasBgStartPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Settings.canDrawOverlays(context);
    }

    /**
     * Granted at once when the permission is held; otherwise the system page for it is opened and
     * the listener hears onDenied until the user grants it there.
     */
    public void requestStartPermission(Activity activity, PermissionListener listener, String... modelNames) {
        if (hasBgStartPermission(activity)) {
            listener.onGranted();
            return;
        }
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())));
        listener.onDenied();
    }
}
