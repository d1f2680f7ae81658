/*
 * Forwards both status bar calls unchanged to the StatusBarUtil in the utils package, so callers
 * of either class get the same behaviour.
 */
package com.galvito.app_baselib.utils.statusbarutils;

import android.app.Activity;

/**
 * 状态栏工具类，实现在 com.galvito.app_baselib.utils.StatusBarUtil
 */
public class StatusBarUtil {

    public static void setStatusBarColor(Activity activity, int color) {
        com.galvito.app_baselib.utils.StatusBarUtil.setStatusBarColor(activity, color);
    }

    public static void setStatusBarColorAndBarLightMode(Activity activity, int color, boolean dark) {
        com.galvito.app_baselib.utils.StatusBarUtil.setStatusBarColorAndBarLightMode(activity, color, dark);
    }
}
