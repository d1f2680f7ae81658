package com.tencent.bugly.beta;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Toast;

import com.galvito.app_baselib.constant.Constants;
import com.galvito.app_baselib.utils.ContextHolder;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for Tencent Bugly's upgrade module (com.tencent.bugly:crashreport_upgrade): the served
 * AAR loads under Robolectric, but without Bugly.init it only logs NullPointerExceptions, and with
 * it it asks Bugly's own servers, which are not reachable here. This one asks the app's update
 * path instead (GET /appManager/version/list on the app's server, the list the app's own update
 * check reads), keeps the newest entry as the upgrade info and, when it is newer than the
 * installed version, shows it in a dialog over the resumed screen whose button opens the package
 * URL; a manual check that finds nothing newer says so in a toast.
 */
public class Beta {

    private static final String APP_NAME = "communitapp";

    private static volatile UpgradeInfo upgradeInfo;

    /** The resumed screen, for the dialog (Bugly follows the screens from its init on; here from first use). */
    private static WeakReference<Activity> resumed = new WeakReference<>(null);
    private static Application tracked;

    private static synchronized void track() {
        Context app = ContextHolder.getContext();
        if (!(app instanceof Application) || app == tracked) {
            return;
        }
        tracked = (Application) app;
        tracked.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { resumed = new WeakReference<>(activity); }
            @Override public void onActivityPaused(Activity activity) {
                if (resumed.get() == activity) {
                    resumed = new WeakReference<>(null);
                }
            }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
    }

    public static UpgradeInfo getUpgradeInfo() {
        track();
        return upgradeInfo;
    }

    /**
     * @param isManual  the user asked: the result is shown even when there is nothing newer
     * @param isSilence no dialog for a newer version (the info is kept only)
     */
    public static void checkUpgrade(final boolean isManual, final boolean isSilence) {
        track();
        final Context context = ContextHolder.getContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                UpgradeInfo found = null;
                boolean failed = false;
                try {
                    found = fetch();
                } catch (Exception e) {
                    failed = true;
                }
                final UpgradeInfo info = found;
                final boolean error = failed;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!error) {
                            upgradeInfo = info;
                        }
                        show(context, info, error, isManual, isSilence);
                    }
                });
            }
        }, "bugly-upgrade").start();
    }

    private static UpgradeInfo fetch() throws Exception {
        Request request = new Request.Builder()
                .url(Constants.getServerUrl() + "/appManager/version/list?os=android&appName=" + APP_NAME)
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IllegalStateException("HTTP " + response.code());
            }
            JSONArray list = new JSONObject(response.body().string()).optJSONArray("result");
            UpgradeInfo newest = null;
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject v = list.getJSONObject(i);
                if (newest == null || v.optInt("versionCode") > newest.versionCode) {
                    newest = new UpgradeInfo();
                    newest.versionCode = v.optInt("versionCode");
                    newest.versionName = v.optString("versionName");
                    newest.newFeature = v.optString("updateContent");
                    newest.apkUrl = v.optString("packageUrl");
                }
            }
            return newest;
        }
    }

    private static void show(final Context context, final UpgradeInfo info, boolean error,
                             boolean isManual, boolean isSilence) {
        if (context == null) {
            return;
        }
        if (error) {
            if (isManual) {
                Toast.makeText(context, "检查新版本失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (info != null && info.versionCode > installedVersionCode(context)) {
            if (isSilence) {
                return;
            }
            Activity owner = resumed.get();
            if (owner == null) {
                return;
            }
            new AlertDialog.Builder(owner)
                    .setTitle("发现新版本 v" + info.versionName)
                    .setMessage(info.newFeature)
                    .setNegativeButton("以后再说", null)
                    .setPositiveButton("立即更新", (dialog, which) -> {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(info.apkUrl));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    })
                    .show();
        } else if (isManual) {
            Toast.makeText(context, "你已经是最新版了", Toast.LENGTH_SHORT).show();
        }
    }

    private static int installedVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
