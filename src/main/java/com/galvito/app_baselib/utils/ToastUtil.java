/*
 * Shows short or long toasts through the application context held by ContextHolder, so
 * ContextHolder.init must have run first. showLong accepts either text or a string resource id.
 */
package com.galvito.app_baselib.utils;

import android.support.annotation.StringRes;
import android.widget.Toast;

/**
 * Toast 工具类
 */
public class ToastUtil {

    public static void showLong(String msg) {
        Toast.makeText(ContextHolder.getContext(), msg, Toast.LENGTH_LONG).show();
    }

    public static void showLong(@StringRes int resId) {
        Toast.makeText(ContextHolder.getContext(), resId, Toast.LENGTH_LONG).show();
    }

    public static void showShort(String msg) {
        Toast.makeText(ContextHolder.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
