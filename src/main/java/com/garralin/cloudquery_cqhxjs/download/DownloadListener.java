/*
 * Receives progress, completion and error callbacks for one download. Progress gives a percent
 * plus the total and downloaded sizes.
 */
package com.garralin.cloudquery_cqhxjs.download;

/**
 * 下载进度回调（在下载线程中调用）
 */
public interface DownloadListener {
    void updateProgress(int percent, long totalSize, long downloadSize);

    void onFinished();

    void onError(String errorMsg);
}
