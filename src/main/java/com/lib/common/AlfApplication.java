package com.lib.common;

import android.content.Context;

import com.blankj.utilcode.util.Utils;
import com.galvito.app_baselib.application.BaseLibApplication;
import com.galvito.rtcintercom.RtcVideoChatManager;

/**
 * 应用的 Application
 */
public class AlfApplication extends BaseLibApplication {

    private static AlfApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set before the init calls below, so getInstance and getAppContext work inside
        // them.
        instance = this;
        // utilcode (PathUtils...) starts on the main thread: on a device its own manifest provider
        // does this, here its AAR manifest is not merged
        Utils.init(this);
        // 对讲：注册 MQTT 主题服务，登录后由主页连接 MQTT
        RtcVideoChatManager.initConfig(this, new AlfRtcIntercomConfig(this));
    }

    public static AlfApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        // Before onCreate has run, instance is null and this throws a NullPointerException.
        return instance.getApplicationContext();
    }
}
