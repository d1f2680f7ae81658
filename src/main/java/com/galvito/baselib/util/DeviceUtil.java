/*
 * Reads device identifiers: the build serial, cached after the first non-empty read, and the MAC
 * address from the utilcode library, both trimmed.
 */
package com.galvito.baselib.util;

import android.os.Build;
import android.text.TextUtils;

import com.blankj.utilcode.util.DeviceUtils;

public class DeviceUtil {



    private static String deviceId = null;

    public static String getSerialNumber() {
        if (TextUtils.isEmpty(deviceId)) {
            String serial;
            // Build.getSerial replaces the deprecated SERIAL field from Android O onward and needs
            // the phone-state permission there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                serial = Build.getSerial();
            } else {
                serial = Build.SERIAL;
            }

            return deviceId = serial.trim();
        } else {
            return deviceId;
        }
    }

    public static String getMacAddress() {
        String macAddress = DeviceUtils.getMacAddress();
        return macAddress.trim();
    }
}
