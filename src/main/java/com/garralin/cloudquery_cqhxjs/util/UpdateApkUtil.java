/*
 * Handles the in-app update. processVersion compares the server's ApkInfo version with the
 * installed version name and, when it is newer, shows a prompt. That prompt either defers the
 * update, notifying the registered listener, or starts downFile. downFile streams the APK to a
 * fixed file on a background thread, then down() closes the progress dialog on the UI thread. It
 * then calls update(), which installs only if the archive's package name and signing certificates
 * match the running app. The dialogs and listener are static fields that isHandlingUpdate reads,
 * and a forced update that cannot download ends the process.
 */
package com.garralin.cloudquery_cqhxjs.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.view.MessageDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateApkUtil {

    /**
     * Every download uses this one name, so each download overwrites the previous file, and
     * update() reads this exact file.
     */
    private static final String APK_NAME = "CloudQuery.apk";
    // 提示框下载进度
    private static ProgressDialog pBar;
    // 自定义的提示框
    private static MessageDialog customPatient;
    // 稍后更新监听
    private static OnUpdateApkListener mOnUpdateApkListener;

    /**
     * 下载完成通知安装
     */
    private static void down(final Context context) {
        // Runs on the download thread; the dialog work is posted to the UI thread.
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This relies on pBar still holding the dialog created by downFile.
                pBar.cancel();
                update(context);
            }
        });
    }

    /**
     * 下载服务端更新的apk安装文件
     */
    public static void downFile(final PubDef.ApkInfo apkInfo, final Context context, final SurveyApp app) {

        // pBar is static so that down() and the failure branch, which run later, can reach it.
        pBar = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT); // 进度条，在下载的时候实时更新进度，提高用户友好度
        pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pBar.setTitle("正在下载");

        pBar.setMessage("请稍候...");

        // The dialog is not cancelable, so it closes only in down() or when the download fails.
        pBar.setCancelable(false);
        pBar.setProgress(0);
        pBar.show();
        new Thread() {
            @Override
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(apkInfo.path);
                HttpResponse response;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    // getContentLength() returns -1 when the server sends no length. The max then
                    // becomes 0 through integer division. With a length, a 5,242,880-byte file
                    // gives a max of 5120 one-KB steps.
                    int length = (int) entity.getContentLength();
                    int maxLength = length / 1024;
                    pBar.setMax(maxLength);
                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    try {
                        if (is != null) {

                            File file = new File(FileUtil.getRootPath(), APK_NAME);

                            fileOutputStream = new FileOutputStream(file);
                            byte[] buf = new byte[1024];
                            int ch = -1;
                            int count = 0;
                            while ((ch = is.read(buf)) != -1) {
                                fileOutputStream.write(buf, 0, ch);
                                count += ch;
                                // Progress is counted in whole KB, so after 3,000 bytes the bar
                                // shows 2.
                                pBar.setProgress(count / 1024);
                                // The label shows MB with two decimals. For example, 1,572,864 of
                                // 5,242,880 bytes gives "1.50/5.00 MB".
                                pBar.setProgressNumberFormat(formatSize(count) + "/" + formatSize(length) + " MB");
                            }
                        }
                        fileOutputStream.flush();
                    } finally {
                        if (is != null) {
                            is.close();
                        }
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    }
                    // This is reached only when the copy and both closes finished without an
                    // exception; down() then posts the install to the UI thread.
                    down(context);
                } catch (Exception e) {
                    // A failure in the request, the copy or a close lands here, and the progress
                    // dialog is cancelled from this background thread.
                    e.printStackTrace();
                    pBar.cancel();
                    // 如果是强制更新
                    if ("1".equals(apkInfo.isForce)) {
                        if (e != null && e.getMessage() != null) {
                            ThreadUtil.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    ToastUtil.showMsg(context, e.getMessage());
                                }
                            });
                        }
                        // A failed forced update does not return to the app: all activities are
                        // finished, location is stopped and the process is killed.
                        ActivityCollector.finishAll();
                        app.stopGaodeLocation();
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(10);
                    } else {
                        ThreadUtil.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ToastUtil.showMsg(context, "下载失败，请稍后重试");
                            }
                        });
                    }
                }
            }
        }.start();
    }

    /**
     * 格式化数据大小
     *
     * @param size 待格式化的数据
     * @return 格式化后的数据大小
     */
    private static String formatSize(double size) {
        // Every non-zero size is shown in MB by dividing by 1024 twice. For example, 524,288 bytes
        // gives "0.50", and only exactly 0 gives "0B". The decimal separator follows the default
        // locale.
        final DecimalFormat df = new DecimalFormat("#0.00");
        final double kiloByte = 1024;
        final double megaByte = kiloByte * 1024;

        if (size == 0) {
            return "0B";
        }
        if (size < megaByte) {
            return df.format(size * 1.0 / kiloByte / kiloByte);
        } else {
            return df.format(size * 1.0 / kiloByte / kiloByte);
        }
    }


    /**
     * 获取包信息
     *
     * @param context 上下文
     * @return PackageInfo
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo packageInfo = null;
        try {
            // If the lookup throws, the method returns null instead of rethrowing.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info.versionName;
    }

    /**
     * 更新处理中
     */
    public static boolean isHandlingUpdate() {
        // This is true while either the update prompt or the progress dialog is visible. Because
        // && binds tighter than ||, each null check guards only its own dialog.
        return customPatient != null && customPatient.isShowing() || pBar != null && pBar.isShowing();
    }

    /**
     * 检查版本是否需要更新
     *
     * @param context 上下文
     * @return boolean
     */
    public static boolean needUpdate(Context context, SurveyApp app) {
        PubDef.ApkInfo apkInfo = app.getApkInfo();
        // This is the same test processVersion uses before showing the prompt. For example, server
        // "2.10" against installed "2.9" returns true.
        return apkInfo != null && apkInfo.version != null && compareVersions(apkInfo.version, getVersionName(context)) > 0;
    }

    /**
     * Compares version names part by part as numbers, so "2.10" is newer than "2.9". A part
     * without leading digits counts as 0.
     */
    public static int compareVersions(String a, String b) {
        // Missing parts count as 0, so "1.2" and "1.2.0" compare equal. split also drops trailing
        // empty parts, so "1.2." behaves like "1.2".
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long x = i < pa.length ? versionPart(pa[i]) : 0;
            long y = i < pb.length ? versionPart(pb[i]) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    private static long versionPart(String s) {
        // Everything from the first non-digit onward is removed. "3beta" gives 3, "rc1" gives 0,
        // and a digit run above Long.MAX_VALUE throws NumberFormatException.
        String digits = s.trim().replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    /**
     * 处理版本更新
     */
    public static void processVersion(final Context context, final SurveyApp app) {
        PubDef.ApkInfo apkInfo = app.getApkInfo();
        // With no ApkInfo, or a version that is not newer, nothing is shown and the listener is
        // not called.
        if (apkInfo != null && apkInfo.version != null && compareVersions(apkInfo.version, getVersionName(context)) > 0) {
            final PubDef.ApkInfo updateInfo = apkInfo;
            MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(context, apkInfo.isForce);
            builder.setTitle(apkInfo.vname);
            builder.setMessage(apkInfo.log);
            // 设置稍后更新按钮
            builder.setPositiveButton("稍后更新", new DialogInterface.OnClickListener() {
                // "Later" only closes the dialog and notifies the single listener stored by
                // setOnUpdateApkListener.
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (mOnUpdateApkListener != null) {
                        mOnUpdateApkListener.dismiss();
                    }
                }
            });
            // 设置立即更新按钮
            builder.setNegativeButton("立即更新", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The connection is checked before downloading. Without one, a forced update
                    // ends the process here, while an optional update shows only a toast.
                    if (ConnectUtil.isNetworkConnected(context)) {
                        downFile(updateInfo, context, app);
                    } else {
                        ToastUtil.showMsg(context, "当前网络连接不可用，请打开网络后再重试！");
                        if ("1".equals(updateInfo.isForce)) {
                            ToastUtil.showMsg(context, "请检查网络连接");
                            ActivityCollector.finishAll();
                            app.stopGaodeLocation();
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(10);
                        }
                    }
                }
            });
            // The dialog is stored statically so isHandlingUpdate can see whether the prompt is
            // still showing.
            customPatient = builder.create();
            customPatient.show();
            Window dialogWindow = customPatient.getWindow();
            // The cast requires an Activity context. The screen size read here sizes the dialog
            // window after show().
            Display d = ((Activity) context).getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
            WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            p.height = (int) (d.getHeight() * 0.37); // 高度设置为屏幕的0.37
            p.width = (int) (d.getWidth() * 0.85); // 宽度设置为屏幕的0.85
            dialogWindow.setAttributes(p);
        }
    }

    public static void setOnUpdateApkListener(OnUpdateApkListener mListener) {
        // There is one static listener; each call replaces the previous one, and passing null
        // removes it.
        mOnUpdateApkListener = mListener;
    }

    /**
     * 更新程序
     */
    private static void update(Context context) {
        File file = new File(FileUtil.getRootPath(), APK_NAME);
        if (file.exists()) {
            // A downloaded file whose package name or signing certificates differ from the running
            // app is deleted, never installed.
            if (!hasSameSignature(context, file)) {
                file.delete();
                ToastUtil.showMsg(context, "安装包校验失败!");
                return;
            }
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            if (Build.VERSION.SDK_INT >= 24) {
                Uri apkUri = FileProvider.getUriForFile(context, "com.garralin.cloudquery_cqhxjs.fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            }else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
        } else {
            ToastUtil.showMsg(context, "安装包不存在!");
        }

    }

    private static boolean hasSameSignature(Context context, File file) {
        PackageManager pm = context.getPackageManager();
        // This reads the archive's package name and signatures without installing it. A null
        // result means the file could not be parsed as a package.
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // An archive with no signatures counts as a mismatch, so an unsigned file never
            // passes.
            if (archive.signatures == null || archive.signatures.length == 0 || installed.signatures == null) {
                return false;
            }
            // The signatures are compared as sets, so order does not matter but both sides must
            // hold the same certificates. An archive carrying one of two installed certificates
            // fails.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 更新apk结果监听接口
     *
     */
    public interface OnUpdateApkListener {
        /**
         * 点击了稍后更新按钮
         */
        void dismiss();
    }
}
