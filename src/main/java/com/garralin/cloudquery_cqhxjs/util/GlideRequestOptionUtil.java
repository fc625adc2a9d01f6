/*
 * Sets a time-based signature so Glide treats an image at an unchanged address as a new cache
 * entry.
 */
package com.garralin.cloudquery_cqhxjs.util;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

public class GlideRequestOptionUtil {

    /**
     * 以时间为签名，头像地址不变而图片更新时让Glide重新加载
     */
    public static void updateOptions(RequestOptions options, long time) {
        if (options != null) {
            // A different time value changes Glide's cache key and forces a reload; the same value
            // keeps the cached image.
            options.signature(new ObjectKey(time));
        }
    }
}
