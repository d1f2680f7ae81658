/*
 * Static permission helpers. They check that all permissions are held, check that all results were
 * granted, tell whether a rationale is due, call annotated methods by reflection and open the
 * app's settings page.
 */
package com.galvito.baselib.permission.aspcore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

/**
 * 权限工具类
 */
public class BasePermissionUtils {

    /**
     * 是否已经拥有全部权限
     */
    public static boolean hasPermission(Context context, String... permissions) {
        // An empty permission list returns true, since there is nothing to fail.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 检查请求结果是否全部授予
     */
    public static boolean verifyPermission(Context context, int... grantResults) {
        // Null or empty results count as not granted.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否需要向用户解释权限（用户拒绝过但没有勾选不再询问）
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
        for (String permission : permissions) {
            // Returns true as soon as any one permission needs a rationale.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 调用目标对象上带有指定注解的方法
     */
    public static void invokeAnnotation(Object target, Class<? extends Annotation> annotationClass) {
        if (target == null) {
            return;
        }
        // Walks from the target's class up to, but not including, Object, so annotated methods in
        // superclasses run too, after those of subclasses.
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(annotationClass)) {
                    try {
                        // This lets private methods be called. The call passes no arguments, so an
                        // annotated method with parameters throws. That exception is caught and
                        // printed like any failure inside the method.
                        method.setAccessible(true);
                        method.invoke(target);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 打开应用详情设置界面
     */
    public static void startPermissionSettingMenu(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        // Needed when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
