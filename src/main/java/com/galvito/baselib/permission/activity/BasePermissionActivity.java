/*
 * Runs a runtime-permission request from any Context through a transient activity.
 * requestPermission stores the callback in a static field, answers at once if the permissions are
 * already held, and otherwise starts this activity with the permissions and request code as
 * extras. onCreate reads them back and asks the system, and onRequestPermissionsResult reports the
 * outcome to the stored callback before finishing. Window animations are turned off on entry and
 * exit so the hop is not visible.
 */
package com.galvito.baselib.permission.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.galvito.baselib.R;
import com.galvito.baselib.permission.aspcore.BasePermissionUtils;
import com.galvito.baselib.permission.aspcore.IPermission;

/**
 * 界面无显示的Activity
 * 仅用来请求权限使用,
 * 不在 mainfest 中注册则无法启动
 */
public class BasePermissionActivity extends AppCompatActivity {
    private static final String KEY_PERMISSION = "base_Permission";
    private static final String KEY_PERMISSION_CDOE = "base_Permission_request_code";
    /**
     * Static so that the callback given to requestPermission reaches the started instance, since
     * an interface object cannot travel in the Intent; a later request replaces it.
     */
    private static IPermission mIPermission;
    private String[] mPermissions;
    private int mRequestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_base_permission);

        mPermissions = getIntent().getStringArrayExtra(KEY_PERMISSION);
        // Falls back to -1 when no code was supplied.
        mRequestCode = getIntent().getIntExtra(KEY_PERMISSION_CDOE,-1);


        if (mPermissions != null && mPermissions.length >= 0 && mIPermission != null) {
            // Checked again because the grant state can change between launching and creating the
            // activity.
            if (BasePermissionUtils.hasPermission(this, mPermissions)) {
                mIPermission.authorized();
                finish();
            } else {
                ActivityCompat.requestPermissions(this, mPermissions, mRequestCode);
            }
        } else {
            finish();
        }
    }

    /**
     * 请求权限
     *
     * @param permission    需要请求的权限
     * @param requestCode   请求的编码
     * @param iPermission   权限处理接口
     */
    public static void requestPermission(Context context, String[] permission, int requestCode, IPermission iPermission) {
        // Stored before the check so that onCreate can find it once the activity starts.
        mIPermission = iPermission;

        if (!BasePermissionUtils.hasPermission(context, permission)) {

            Intent intent = new Intent(context, BasePermissionActivity.class);

            // NEW_TASK allows starting from a non-Activity context, such as an application or
            // service context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            bundle.putStringArray(KEY_PERMISSION, permission);
            bundle.putInt(KEY_PERMISSION_CDOE, requestCode);
            intent.putExtras(bundle);

            context.startActivity(intent);
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(0, 0);
            }
        } else {
            if (mIPermission != null)
                mIPermission.authorized();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A granted result reports authorized; otherwise the helper's rationale check picks
        // deniedPermission when it is false and cancelPermission when it is true.
        if (BasePermissionUtils.verifyPermission(this, grantResults)) {
            mIPermission.authorized();
            finish();
        } else {
            if (!BasePermissionUtils.shouldShowRequestPermissionRationale(this, permissions)) {
                mIPermission.deniedPermission();
                finish();
            } else {
                mIPermission.cancelPermission();
                finish();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Suppresses the exit animation, to match the zero-animation start.
        overridePendingTransition(0, 0);
    }

}
