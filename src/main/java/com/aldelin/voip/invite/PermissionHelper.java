/*
 * Wraps Android runtime-permission calls behind one shared instance. getDeniedPermissions keeps
 * only the permissions not yet granted, and the other two methods pass straight to ActivityCompat.
 */
package com.aldelin.voip.invite;

import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    public static PermissionHelper getInstance() {
        return PermissionHelper.Holder.INSTANCE;
    }

    /**
     * Holder is loaded on the first getInstance call, so the instance is created lazily and once,
     * with class loading providing the synchronisation.
     */
    private static class Holder {
        static final PermissionHelper INSTANCE = new PermissionHelper();
    }

    public List<String> getDeniedPermissions(Context context, String[] permissions) {
        List<String> deniedPermissions = new ArrayList<String>();

        try {
            for (String permission : permissions) {
                // 0 表示权限已授予
                if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) != 0) {
                    deniedPermissions.add(permission);
                }
            }
        } catch (Throwable throwable){
            throwable.printStackTrace();
        }
        return deniedPermissions;
    }

    public void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public boolean shouldShowRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
}
