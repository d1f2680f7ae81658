package com.galvito.baselib.permission.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 权限请求 注解
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionBegin {
    /**
     *  权限
     */
    String[] value() ;

    /**
     * 请求码，用于与标记了 {@link PermissionCanceled}与{@link PermissionDenied} 的 方法同步
     */
    int requestCode() default 180099472;

}
