/*
 * Static slot for the application Context, which stays null until init runs.
 */
package com.galvito.app_baselib.utils;

import android.content.Context;

/**
 * 持有应用 Context
 */
public class ContextHolder {

    private static Context context;

    public static void init(Context context) {
        // Stores the application context, so passing an Activity does not keep the Activity
        // itself.
        ContextHolder.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
