/*
 * Downloads an APK to the storage root behind a blocking progress dialog, then hands it to the
 * system installer. The download runs on a cached-pool thread; the finish, error and cancel
 * callbacks return to the main thread to dismiss the dialog, and only a completed download goes on
 * to install.
 */
package com.garralin.cloudquery_cqhxjs.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.net.download.DownloadCallback;
import com.garralin.cloudquery_cqhxjs.net.download.FileDownloader;

import java.io.File;

/**
 * 下载并安装其他应用的安装包（apkInfo.path 为下载地址），安装包保存在存储根目录下
 */
public class UpdateAppApkUtil {

    public static void downFile(final PubDef.ApkInfo apkInfo, final Activity activity) {
        final String url = apkInfo.path;
        // The file name is the text after the last slash, e.g. ".../files/app.apk" gives
        // "app.apk"; a URL with no slash keeps the whole string.
        final String fileName = url.substring(url.lastIndexOf('/') + 1);
        final File file = new File(FileUtil.getRootPath(), fileName);
        // Any earlier file of that name is deleted before the new download.
        if (file.exists()) {
            file.delete();
        }
        final ProgressDialog pBar = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_LIGHT);
        pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pBar.setTitle("正在下载");
        pBar.setMessage("请稍候...");
        // Not cancelable, so the user waits until a callback dismisses it; a max of 100 matches
        // the percent handed to onProgress.
        pBar.setCancelable(false);
        pBar.setMax(100);
        pBar.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                FileDownloader.getInstance().download(url, FileUtil.getRootPath(), fileName, new DownloadCallback() {
                    @Override
                    public void onComplete() {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pBar.dismiss();
                                install(activity, file);
                            }
                        });
                    }

                    @Override
                    public void onProgress(int percent, long complete, long sum) {
                        // Set directly from the downloader's callback thread, unlike the other
                        // callbacks.
                        pBar.setProgress(percent);
                    }

                    @Override
                    public void onError(final Throwable e) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pBar.dismiss();
                                // A throwable without a message shows the text "null" after the
                                // prefix.
                                ToastUtil.showMsg(activity, "下载失败：" + e.getMessage());
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pBar.dismiss();
                            }
                        });
                    }
                });
            }
        });
    }

    private static void install(Activity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 24) {
            Uri apkUri = FileProvider.getUriForFile(activity, "com.garralin.cloudquery_cqhxjs.fileprovider", file);
            // Lets the installer read that content Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        activity.startActivity(intent);
    }
}
