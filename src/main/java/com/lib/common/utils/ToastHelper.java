/*
 * Shows toasts with the application context so callers need no activity. Call it from a thread
 * with a Looper, normally the main thread.
 */
package com.lib.common.utils;

import android.widget.Toast;

import com.lib.common.AlfApplication;

/**
 * 全局Toast
 */
public class ToastHelper {

    public static void show(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    /**
     * @param duration Toast.LENGTH_SHORT / Toast.LENGTH_LONG
     */
    public static void show(String msg, int duration) {
        Toast.makeText(AlfApplication.getAppContext(), msg, duration).show();
    }
}
