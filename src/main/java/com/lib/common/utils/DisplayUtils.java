/*
 * Converts between dp and px using the system density, computed once as densityDpi / 160 when the
 * class loads. Results are rounded to the nearest int.
 */
package com.lib.common.utils;

import android.content.res.Resources;

public class DisplayUtils {
    private static final float DENSITY = Resources.getSystem().getDisplayMetrics().densityDpi / 160f;

    /**
     * dp值转px值，保证尺寸大小不变
     *
     * @param dpValue dp值
     */
    public static int dp2px(float dpValue) {
        // At 480 dpi, DENSITY is 3.0, so 10 dp gives 30 px and 10.2 dp rounds 30.6 up to 31.
        return Math.round(DENSITY * dpValue);
    }

    /**
     * px值转dp值，保证尺寸大小不变
     *
     * @param pxValue px值
     */
    public static int px2dip(float pxValue) {
        return Math.round(pxValue / DENSITY);
    }


}
