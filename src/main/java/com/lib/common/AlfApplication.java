package com.lib.common;

import android.content.Context;

import com.blankj.utilcode.util.Utils;
import com.galvito.app_baselib.application.BaseLibApplication;

/**
 * 应用的 Application
 */
public class AlfApplication extends BaseLibApplication {

    private static AlfApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // AndroidUtilCode on the main thread: its first use may otherwise come from a request
        // built on an io thread, where it cannot start its activity tracking
        Utils.init(this);
    }

    public static AlfApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }
}
