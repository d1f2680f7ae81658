/*
 * Outcome callback that BasePermissionActivity invokes once a permission request resolves.
 */
package com.galvito.baselib.permission.aspcore;

public interface IPermission {

     void authorized();
     void deniedPermission();
     void cancelPermission();
}
