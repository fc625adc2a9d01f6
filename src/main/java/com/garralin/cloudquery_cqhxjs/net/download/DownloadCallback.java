/*
 * Receives completion, progress, error and cancel events from a file download.
 */
package com.garralin.cloudquery_cqhxjs.net.download;

public interface DownloadCallback {
    void onComplete();

    void onProgress(int percent, long complete, long sum);

    void onError(Throwable e);

    void onCancel();
}
