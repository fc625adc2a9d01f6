package com.garralin.cloudquery_cqhxjs.video.online.team;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the public no-argument method that PermissionRequester runs once the permissions of the
 * request with this code are granted.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionGranted {
    int requestCode();
}
