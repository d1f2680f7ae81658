/*
 * Activity base that sets the subclass layout and wraps runtime permissions. hasPermissions checks
 * them, requestPermissions asks the system under one fixed request code, and the result callback
 * passes only the granted permissions on to onPermissionsGranted.
 */
package com.galvito.baselib.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.galvito.baselib.permission.aspcore.BasePermissionUtils;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础Activity：设置布局并提供运行时权限的请求与回调
 */
public abstract class BaseAppCompatActivity extends RxAppCompatActivity {

    private static final int REQUEST_CODE_PERMISSIONS = 0x1001;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }

    public void showLongToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    public boolean hasPermissions(String[] permissions) {
        return BasePermissionUtils.hasPermission(this, permissions);
    }

    public void requestPermissions(String[] permissions) {
        // Every request uses REQUEST_CODE_PERMISSIONS, and that is the code onPermissionsGranted
        // receives for these requests.
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_PERMISSIONS);
    }

    /**
     * 请求的权限中被授予的部分
     */
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<String> granted = new ArrayList<>();
        // grantResults lines up with permissions by index.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            }
        }
        // Nothing is called when all permissions were denied or the arrays came back empty. For
        // example, asking for camera and storage with only camera allowed passes a one-item list.
        if (!granted.isEmpty()) {
            onPermissionsGranted(requestCode, granted);
        }
    }
}
