/*
 * Wraps each method annotated with PermissionBegin in AspectJ around-advice that holds back its
 * body until the listed permissions are granted. The advice finds a Context from the intercepted
 * object and passes the permissions, the request code and a callback to
 * BasePermissionActivity.requestPermission. Later, the callback either proceeds into the original
 * method or passes the object to BasePermissionUtils.invokeAnnotation with the cancel or deny
 * annotation type.
 */
package com.galvito.baselib.permission.aspcore;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.galvito.baselib.permission.activity.BasePermissionActivity;
import com.galvito.baselib.permission.annotation.PermissionBegin;
import com.galvito.baselib.permission.annotation.PermissionCanceled;
import com.galvito.baselib.permission.annotation.PermissionDenied;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

/**
 * 权限切面
 * 拦截所有标记@PermissionBegin注解的方法
 */
@Aspect
public class PermissionAspect {
    private static final String TAG = "PermissionAspect";
    /**
     * Binds the annotation instance so that the advice can read its value and requestCode.
     */
    @Pointcut("execution(@com.galvito.baselib.permission.annotation.PermissionBegin * *(..)) && @annotation(permissionBegin)")
    public void requestPermission(PermissionBegin permissionBegin) {
    }


    @Around("requestPermission(permissionBegin)")
    public void aroundsJosintPoint
            (final ProceedingJoinPoint joinPoint, PermissionBegin permissionBegin) {

        final Object joinPointThis = joinPoint.getThis();

        // An Activity or Service is itself a Context; a fragment lends its host activity, which is
        // null while the fragment is detached.
        Context context = null;
        if (joinPointThis instanceof Context) {
            context = (Context) joinPointThis;
        } else if (joinPointThis instanceof Fragment) {
            context = ((Fragment) joinPointThis).getActivity();
        } else if (joinPointThis instanceof android.app.Fragment) {
            context = ((android.app.Fragment) joinPointThis).getActivity();
        }

        // Without a Context the original method does not run, and only a debug line is logged.
        if (context != null && permissionBegin != null) {

            BasePermissionActivity.requestPermission(context,permissionBegin.value(),permissionBegin.requestCode(),new IPermission() {
                @Override
                public void authorized() {
                    try {
                        // Runs the original method body. When permissions were missing, this
                        // happens after the call site has already returned, and any exception the
                        // method throws is printed, not rethrown.
                        joinPoint.proceed();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }

                @Override
                public void cancelPermission() {
                    BasePermissionUtils.invokeAnnotation(joinPointThis, PermissionCanceled.class);
                }

                @Override
                public void deniedPermission() {
                    BasePermissionUtils.invokeAnnotation(joinPointThis, PermissionDenied.class);
                }
            });
        } else {
            Log.d(TAG, "PermissionAspect  err");
        }

    }


}
