/*
 * Reads and writes string values in one private SharedPreferences file, which is fetched from the
 * application context on each call.
 */
package com.galvito.baselib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvito.baselib.BaseApplication;

/**
 * SharedPreferences 工具类
 */
public class SPUtils {

    private static final String FILE_NAME = "baselib_sp";

    /**
     * Fetched again on every call and not cached, so it needs BaseApplication.getAppContext() to
     * return a context by then.
     */
    private static SharedPreferences sp() {
        return BaseApplication.getAppContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply() commits to memory at once and writes to disk in the background, so a read
        // straight after sees the new value.
        sp().edit().putString(key, value).apply();
    }
}
