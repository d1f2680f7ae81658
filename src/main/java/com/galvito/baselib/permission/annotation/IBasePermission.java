/*
 * Callbacks for the start, cancellation and denial of a permission request.
 */
package com.galvito.baselib.permission.annotation;

public interface IBasePermission {
    void permissionBegin();
    void permissionCanceled();
    void permissionDenied();
}
