// Stand-in for the update_app library (com.vector.update_app, not served here): where the package
// is saved, the installer intent, and the installed version.
package com.vector.update_app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.vector.update_app.UpdateAppBean;

import java.io.File;

public final class AppUpdateUtils {

    private AppUpdateUtils() {
    }

    public static File getAppFile(UpdateAppBean updateApp) {
        String url = updateApp.getApkFileUrl();
        return new File(updateApp.getTargetPath(), url.substring(url.lastIndexOf('/') + 1));
    }

    public static void installApp(Activity activity, File appFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(appFile), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
