/*
 * Extraction callbacks: byte total at start, progress, then success or failure.
 */
package com.garralin.cloudquery_cqhxjs.util;

/**
 * 解压进度回调
 */
public interface IUnZipProgress {
    void onStart(long total);

    void onProgress(long current, long total);

    void onSuccess();

    void onFail(Exception e);
}
