package com.lib.common;

import android.content.Context;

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
    }

    public static AlfApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }
}
