/*
 * Marks a method whose body runs only after every listed runtime permission is granted.
 */
package com.garralin.cloudquery_cqhxjs.permission.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 方法执行前需要的权限；由 PermissionAspect 申请
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Permission {
    String[] value();

    /**
     * Matched against PermissionCancel.rquestCode.
     */
    int requestCode() default 0;
}
