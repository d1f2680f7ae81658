/*
 * Supplies, for a given Context, the Intent that a menu action starts.
 */
package com.galvito.baselib.permission.annotation;

import android.content.Context;
import android.content.Intent;

/**
 *   允许toolbar的按钮实现此接口，跳转上层的权限界面
 */

public interface IPermissionMenu {
    Intent getPermissionIntent(Context context);
}
