/*
 * Initialises a context holder, ARouter and AutoSize when the process starts, keeps the main
 * thread's Handler and id in statics, and tracks activities through its own lifecycle callbacks.
 * Each created Activity is held by weak reference in one list and removed on destroy, so
 * closeAllActivitys can finish every live screen and exitApp can then end the process. Every
 * access to that list locks on the list itself.
 */
package com.galvito.app_baselib.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.galvito.app_baselib.utils.ContextHolder;
import com.galvito.baselib.BaseApplication;
import com.alibaba.android.arouter.launcher.ARouter;
import com.socks.library.KLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import me.jessyan.autosize.AutoSizeConfig;

/**
 * <dl>
 * <dd>Description:Application类</dd>
 * </dl>
 */

/*
 * 基础Application类，用于初始化路由、自动屏幕适应，并管理已打开的Activity
 * 需要在启动类中继承本Application，或者其他具备本类的所有功能的Application类
 * */
public class BaseLibApplication extends BaseApplication implements Application.ActivityLifecycleCallbacks {
    private static volatile BaseLibApplication instance;
    private final List<WeakReference<Activity>> activitys = new ArrayList<>();

    /**
     * Registering first means every Activity created after this point is tracked; instance, the
     * handler and the thread id stay null or -1 until this method has run.
     */
    @Override public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);

        ContextHolder.init(this);
        instance = this;
        ARouter.init(this);
        AutoSizeConfig.getInstance().setCustomFragment(true); //自动屏幕适应
        // A no-argument Handler binds to the calling thread's Looper, and onCreate runs on the
        // main thread, so anything posted through getHandler() runs there.
        mMainThreadHandler = new Handler();
        mMainThreadId = android.os.Process.myTid();
    }

    public static BaseLibApplication getInstance() {
        return instance;
    }

    private static Handler mMainThreadHandler;
    private static int mMainThreadId = -1;

    //获取主线程的handler
    public static Handler getHandler() {
        return mMainThreadHandler;
    }

    //获取主线程的id
    public static int getThreadId() {
        return mMainThreadId;
    }

    @Override public void onTerminate() {
        super.onTerminate();
        ARouter.getInstance().destroy();
    }

    public void exitApp() {
        closeAllActivitys();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Copies the still-live activities under the lock, then calls finish() outside it, so code
     * reached from finish() can take the lock while the list is not being iterated; entries are
     * not removed here but later in onActivityDestroyed.
     */
    public void closeAllActivitys() {
        List<Activity> acts = new LinkedList<Activity>();
        synchronized (activitys) {
            for (WeakReference<Activity> act : activitys) {
                Activity activity = act.get();
                if (activity != null) {
                    acts.add(activity);
                }
            }
        }

        for (Activity activity : acts) {
            activity.finish();
        }
    }

    private void addActivity(Activity act) {
        synchronized (activitys) {
            activitys.add(new WeakReference<Activity>(act));
        }
    }

    /**
     * Matches by identity and removes only the first matching entry; cleared references never
     * match and stay in the list.
     */
    private void removeActivity(Activity act) {
        synchronized (activitys) {
            Iterator<WeakReference<Activity>> it = activitys.iterator();
            while (it.hasNext()) {
                if (it.next().get() == act) {
                    it.remove();
                    break;
                }
            }
        }
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        KLog.i(activity + ":onActivityCreated");
        addActivity(activity);
    }

    @Override public void onActivityStarted(Activity activity) {

    }

    @Override public void onActivityResumed(Activity activity) {

    }

    @Override public void onActivityPaused(Activity activity) {

    }

    @Override public void onActivityStopped(Activity activity) {

    }

    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override public void onActivityDestroyed(Activity activity) {
        removeActivity(activity);
    }
}
