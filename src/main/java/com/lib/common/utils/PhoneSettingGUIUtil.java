/*
 * Opens the system security settings screen from the given activity, starting the intent with no
 * extras and expecting no result.
 */
package com.lib.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

/**
 * 打开系统设置界面
 */
public class PhoneSettingGUIUtil {

    /**
     * 打开设置锁屏密码和指纹的安全设置
     */
    public static void gotoSettingFingerprint(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
    }
}
