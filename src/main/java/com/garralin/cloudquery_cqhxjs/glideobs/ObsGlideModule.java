package com.garralin.cloudquery_cqhxjs.glideobs;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

/**
 * Puts ObsModelLoader in front of Glide's URL loading, so pictures stored in OBS (chat, notices,
 * snaps) load through a URL the app server resolves. Glide finds it through the manifest entry
 * &lt;meta-data android:name="com.garralin.cloudquery_cqhxjs.glideobs.ObsGlideModule"
 * android:value="GlideModule"/&gt;.
 */
public class ObsGlideModule implements GlideModule {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        registry.replace(GlideUrl.class, InputStream.class, new ObsModelLoader.ObsLoaderFactory());
    }
}
