/*
 * Plugs a custom fetcher into Glide for GlideUrl models. The factory gives each loader it builds
 * one Call.Factory, and every load request becomes a LoadData keyed by the URL, with the fetching
 * done by ObsUrlFetcher. Factories made with the no-argument constructor all share one lazily
 * created OkHttpClient.
 */
package com.garralin.cloudquery_cqhxjs.glideobs;

import android.support.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class ObsModelLoader implements ModelLoader<GlideUrl, InputStream> {
    private final Call.Factory client;

    public ObsModelLoader(Call.Factory client) {
        this.client = client;
    }

    /**
     * The GlideUrl itself is the cache key, so width, height and options have no effect on caching
     * or on fetching here.
     */
    @Override
    public LoadData<InputStream> buildLoadData(@NonNull GlideUrl model, int width, int height,@NonNull Options options) {
        //此处进行拦截
        return new LoadData<>(model, new ObsUrlFetcher(this.client, model));
    }

    /**
     * Returns true for every GlideUrl, which leaves the per-URL decision to ObsUrlFetcher.
     */
    @Override
    public boolean handles(@NonNull GlideUrl model) {
        return true;
    }

    public static class ObsLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {
        /**
         * The field is volatile so that a thread seeing a non-null value also sees a fully built
         * client. The second null check inside the lock stops two threads from each creating one.
         */
        private static volatile Call.Factory sharedClient;
        private final Call.Factory client;

        private static Call.Factory getSharedClient() {
            if (sharedClient == null) {
                synchronized (ObsLoaderFactory.class) {
                    if (sharedClient == null) {
                        sharedClient = new OkHttpClient();
                    }
                }
            }

            return sharedClient;
        }

        public ObsLoaderFactory() {
            this(getSharedClient());
        }

        public ObsLoaderFactory(Call.Factory client) {
            this.client = client;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new ObsModelLoader(this.client);
        }

        /**
         * There is nothing to release, because the shared client outlives any factory.
         */
        @Override
        public void teardown() {
        }
    }
}
