/*
 * Runs one FileDownloader download of url into dir under fileName and forwards each callback to a
 * DownloadListener. Call start() to get a separate thread; calling run() directly downloads on the
 * caller's thread. Cancellation reaches the listener through onError, not through a separate
 * callback.
 */
package com.garralin.cloudquery_cqhxjs.download;

import com.garralin.cloudquery_cqhxjs.net.download.DownloadCallback;
import com.garralin.cloudquery_cqhxjs.net.download.FileDownloader;

/**
 * 下载线程：用 FileDownloader（支持断点续传）把 url 下载到 dir/fileName
 */
public class DownloadThread extends Thread {

    private final String url;
    private final String dir;
    private final String fileName;
    private final DownloadListener listener;

    public DownloadThread(String url, String dir, String fileName, DownloadListener listener) {
        this.url = url;
        this.dir = dir;
        this.fileName = fileName;
        this.listener = listener;
    }

    @Override
    public void run() {
        FileDownloader.getInstance().download(url, dir, fileName, new DownloadCallback() {
            @Override
            public void onComplete() {
                listener.onFinished();
            }

            @Override
            public void onProgress(int percent, long complete, long sum) {
                // The callback supplies (complete, sum) but the listener takes (total,
                // downloaded), so the arguments are swapped here. For example, 40 of 100 becomes
                // updateProgress(percent, 100, 40).
                listener.updateProgress(percent, sum, complete);
            }

            @Override
            public void onError(Throwable e) {
                // getMessage() returns null for exceptions built without a message, so the
                // listener may receive null.
                listener.onError(e.getMessage());
            }

            @Override
            public void onCancel() {
                listener.onError("下载已取消");
            }
        });
    }
}
