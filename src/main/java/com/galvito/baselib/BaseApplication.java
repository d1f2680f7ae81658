/*
 * Keeps the application Context in a static field set in onCreate. getAppContext returns null
 * before that.
 */
package com.galvito.baselib;

import android.app.Application;
import android.content.Context;

/**
 * 基础Application，保存全局的应用Context
 */
public class BaseApplication extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
