/*
 * Marks a no-argument method that PermissionAspect invokes when a request is refused.
 */
package com.garralin.cloudquery_cqhxjs.permission.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用户拒绝了 requestCode 相同的权限申请时调用的方法
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionCancel {
    /**
     * Must equal the Permission requestCode for the method to be called.
     */
    int rquestCode() default 0;
}
