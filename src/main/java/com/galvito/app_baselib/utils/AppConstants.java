/*
 * Holds app-wide constants, including an app identifier hashed from the device ID and the package
 * name. The device ID is read through TelephonyManager and cached in a static field after the
 * first successful read.
 */
package com.galvito.app_baselib.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.blankj.utilcode.util.AppUtils;

/**
 * des:  app内部常量
 */
public class AppConstants {


    public static final boolean DEBUG_VER = false;
    /**
     * Cached device ID. It stays empty while the permission is missing, so each later call repeats
     * the permission check.
     */
    private static String DEV_SERIAL;
    /**
     * Computed once during class initialization, over the device serial (read through
     * getDevSerial, "null" without READ_PHONE_STATE) plus the package name.
     */
    public static final String APPID = String.valueOf((getDevSerial() + AppUtils.getAppPackageName()).hashCode());


    public static String getDevSerial() {

        if (TextUtils.isEmpty(DEV_SERIAL)) {
            if (ContextCompat.checkSelfPermission(ContextHolder.getContext(), Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Without READ_PHONE_STATE this returns null and caches nothing.
                return null;
            }
            TelephonyManager tm = (TelephonyManager) ContextHolder.getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can return null. The cache then stays empty and the next call queries
            // TelephonyManager again.
            DEV_SERIAL = tm.getDeviceId();
            return DEV_SERIAL;
        }
        return DEV_SERIAL;
    }
}
