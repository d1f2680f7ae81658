/*
 * Thin wrappers over android.util.Log. Debug messages and stack traces go under the fixed tag
 * "Logs", and errors go under a tag the caller supplies.
 */
package com.galvito.baselib.util;

import android.util.Log;

/**
 * 日志工具类
 */
public class Logs {

    private static final String TAG = "Logs";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void printStackTrace(Exception e) {
        Log.e(TAG, Log.getStackTraceString(e));
    }
}
