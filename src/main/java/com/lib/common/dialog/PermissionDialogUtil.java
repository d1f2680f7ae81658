/*
 * Shows an alert telling the user that a needed permission was refused several times. When the
 * logged-in user has a name, the message greets them by it. The neutral button opens the
 * permission settings screen through BasePermissionUtils, and the negative button only dismisses
 * the alert.
 */
package com.lib.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.galvito.app_baselib.UserManage;
import com.galvito.app_baselib.entity.UserInfoEntity;
import com.galvito.baselib.permission.aspcore.BasePermissionUtils;
import com.socks.library.KLog;

public class PermissionDialogUtil {
    public static void permissionDenied(final Context context) {
        UserInfoEntity user = UserManage.getInstance().getUserInfo();
        String name = null;
        if (user != null) name = user.getName();
        String defMassage = "您好,我需要的权限被您屡次拒绝,没有您的允许我无法为您开启此功能,请您同意我的申请哦(^_^)";
        KLog.i("----->>>>permissionDenied");
        // A null or empty name falls back to the bare default text. Otherwise the name is wrapped
        // in a greeting and placed before it: name "A" gives "亲爱的A" followed by defMassage. The
        // same local variable is reused to hold the final message.
        if (!TextUtils.isEmpty(name)) name = "亲爱的" + name + defMassage;
        else name = defMassage;
        new AlertDialog.Builder(context).setTitle("权限被拒绝")
                .setMessage(name)
                .setNeutralButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The captured context is the one passed to permissionDenied, so the
                        // settings screen opens from that caller's context.
                        KLog.i("----->>>>onClick>>>DialogInterface");
                        //无权限对话框(打开设置界面)
                        BasePermissionUtils.startPermissionSettingMenu(context);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
