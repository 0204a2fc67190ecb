/*
 * Returns the display width in pixels for the current rotation, or -1 when no window manager is
 * available.
 */
package com.aldelin.voip.prefs;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

public class ScreenUtils {
    /**
     * 获取屏幕的宽度
     * @param context 上下文
     * @return 屏幕的宽度
     */
    public static int getScreenWidth(Context context) {
        //此处直接使用系统方法，获取屏幕原始尺寸(包含系统导航栏)
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return -1;
        } else {
            Point point = new Point();
            // getRealSize, available from API 17, includes system bars such as the navigation bar,
            // while the older getSize excludes them.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                wm.getDefaultDisplay().getRealSize(point);
            } else {
                wm.getDefaultDisplay().getSize(point);
            }

            return point.x;
        }
    }
}
