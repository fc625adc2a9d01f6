/*
 * Transformers for use with compose() that put upstream work on the io scheduler and deliver
 * results on the Android main thread.
 */
package com.garralin.cloudquery_cqhxjs.util;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;

public class RxJavaUtil {
    public static <T> ObservableTransformer<T, T> transformerToMain() {
        ObservableTransformer<T, T> mTransformer = new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // subscribeOn moves subscription and upstream work to io, while observeOn moves
                // only the emissions downstream of it to the main thread.
                return upstream.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
        return mTransformer;
    }

    public static <T> FlowableTransformer<T, T> flowableTransformerToMain() {
        FlowableTransformer<T, T> mTransformer = new FlowableTransformer<T, T>() {
            @Override
            public Publisher<T> apply(Flowable<T> upstream) {
                // Same scheduling as transformerToMain, for Flowable, which carries backpressure.
                return upstream.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
        return mTransformer;
    }
}
