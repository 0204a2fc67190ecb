package com.aldelin.voip.prefs;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class DensityUtils {

    /**
     * dp 转 px
     *
     * @param dpValue 距离
     * @return 像素值
     */
    public static int dpToPx(float dpValue) {

        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // Adding 0.5 rounds positive values to the nearest pixel. For example, 10dp at density
        // 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dpValue * dm.density + 0.5f);
    }
}
