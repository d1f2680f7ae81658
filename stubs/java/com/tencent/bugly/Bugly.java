// Stand-in for Tencent Bugly's crash report SDK (not served here: its crashreport_upgrade reports to
// Bugly's own servers): the user data that crash reports carry, kept for the process.
package com.tencent.bugly;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Bugly {
    private static final Map<String, String> USER_DATA = new ConcurrentHashMap<>();

    /** Adds a key and value to what a crash report of this app carries. */
    public static void putUserData(Context context, String key, String value) {
        if (key != null && value != null) {
            USER_DATA.put(key, value);
        }
    }
}
