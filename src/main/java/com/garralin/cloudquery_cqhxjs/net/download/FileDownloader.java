/*
 * Downloads files over HTTP into a local file, resuming from the bytes already on disk by sending
 * a Range request from the current file length. Each download first passes the URL through
 * getRealUrl, which may ask the survey server for a temporary address, and uses getFileSize to
 * skip files that are already complete. All transfers share one OkHttpClient held by a lazily
 * built singleton. Calls in flight sit in a static map keyed by the requested URL, so cancel and
 * isDownloading can reach them from another thread. Every request blocks, so callers must run
 * these methods off the Android main thread.
 */
package com.garralin.cloudquery_cqhxjs.net.download;

import android.text.TextUtils;
import android.util.Log;

import com.garralin.cloudquery_cqhxjs.app.SSLSocketClient;
import com.garralin.cloudquery_cqhxjs.app.SurveyLogic;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class FileDownloader {
    private OkHttpClient client;
    /**
     * volatile so the double-checked locking in getInstance sees a fully constructed instance.
     */
    private static volatile FileDownloader instance;
    /**
     * Keyed by the URL actually requested. An entry lives from just before execute until the
     * download's finally block, and Hashtable synchronizes access between download threads and
     * cancel callers.
     */
    private static Map<String, Call> tasks = new Hashtable<>();

    /**
     * One-minute connect, read and write timeouts; the TLS socket factory, trust manager and
     * hostname verifier all come from SSLSocketClient.
     */
    private FileDownloader() {
        client = new OkHttpClient.Builder()
                .connectTimeout(1*60, TimeUnit.SECONDS)
                .readTimeout(1*60, TimeUnit.SECONDS)
                .writeTimeout(1*60, TimeUnit.SECONDS)
                .sslSocketFactory(SSLSocketClient.getSSLSocketFactory(), SSLSocketClient.getTrustManager())
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                .build();
    }

    public static FileDownloader getInstance() {
        if (instance == null) {
            synchronized (FileDownloader.class) {
                if (instance == null) {
                    instance = new FileDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * Cancelling makes the blocked execute or body read in download throw; download then sees
     * isCanceled and reports onCancel instead of onError. A URL with no stored call is ignored.
     */
    public static void cancel(String url) {
        Call call = tasks.get(url);
        if (call != null) {
            call.cancel();
            tasks.remove(url);
        }
    }

    /**
     * True only while a call for that exact URL is stored; once download's finally removes it,
     * this returns false.
     */
    public static boolean isDownloading(String url) {
        Call call = tasks.get(url);
        return call != null ? call.isExecuted() : false;
    }

    /**
     * Returns the input unchanged unless it is non-empty and contains either host marker. In that
     * case it GETs the tempUrl endpoint with the session cookie for the current prefix and uses
     * the JSON data field when status is OK and data is non-empty; any failure falls back to the
     * input URL.
     */
    private String getRealUrl(String url) {
        String res = url;
        if (!TextUtils.isEmpty(url) && (url.contains("myhuaweicloud.com") || url.contains("obs"))) {
            String get_url = SurveyLogic.getUrlPrefix() + "/tempUrl/getUrl.action?sourceUrl=" + url;
            // An empty Cookie header is sent when no session is stored for this prefix.
            String cookie = "";
            if (SurveyLogic.MAP_SESSION.containsKey(SurveyLogic.getUrlPrefix()))
                cookie = SurveyLogic.MAP_SESSION.get(SurveyLogic.getUrlPrefix());
            Request request = new Request.Builder()
                    .url(get_url)
                    .addHeader("Cookie", cookie)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) //应答成功
                {
                    // string() consumes and closes the body, so only the failure branch closes the
                    // response explicitly.
                    String info = response.body().string();
                    JSONObject jsonObject = new JSONObject(info);
                    if(jsonObject.getString("status").equalsIgnoreCase("OK")){
                        String data = jsonObject.getString("data");
                        if (!TextUtils.isEmpty(data)) {
                            res=data;
                            Log.e("testObs", "checkObs get: " + res);
                        }
                    }
                } else {
                    response.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return res;
    }

    /**
     * 支持端点续传的文件下载器
     */
    public void download(String surl, String sfiledir, String sfilename, DownloadCallback callback) {
        // The URL is resolved first, so the tasks key, the size check and the ranged request all
        // use the resolved address, and cancel must be given that resolved URL. Callbacks run
        // synchronously on the calling thread.
        surl=getRealUrl(surl);

        File file = new File(sfiledir, sfilename);
        long offset = 0;    //文件断点位置
        //如果文件存在，则获取文件大小
        if (!file.exists()) {
            // A missing file gets its parent directories and an empty file, and offset stays 0 so
            // the whole body is fetched; a failed createNewFile is only logged.
            File filedir = new File(sfiledir);
            if (!filedir.exists()) {
                filedir.mkdirs();
            }
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            //如果文件已经存在，则获取已经下载的长度
            offset = file.length();
        }
        //获取文件总的大小，如果文件已经下载完成，直接回调返回，取消下载。
        if (offset != 0) {
            // Only resumed files are size-checked. For example, 4000 bytes on disk and a 4000-byte
            // remote file give onComplete with no transfer, while a size of 0 means getFileSize
            // failed. getFileSize runs the already resolved URL through getRealUrl again.
            long sumLength = getFileSize(surl);
            if (sumLength==0){
                callback.onError(new IllegalArgumentException("获取文件大小为0"));
                return;
            } else if (sumLength==offset){
                callback.onComplete();
                return;
            }
        }
        //RANGE 从文件哪个位置开始继续下载，如果为0从头进行下载。
        Request request = new Request.Builder()
                .url(surl)
                .header("RANGE", "bytes=" + Long.toString(offset) + "-")
                .build();

        // The call is registered before execute so cancel can reach it while it blocks.
        Call call = client.newCall(request);
        tasks.put(surl, call);
        try (Response response = call.execute()) {
            if (response.isSuccessful()) //应答成功
            {
                byte[] buf = new byte[2048];
                int len;
                // The ranged body holds only the remaining bytes, so the total is offset plus its
                // length. For example, 3000 bytes on disk and a 7000-byte body give 10000; after
                // the next 2048-byte chunk, offset 5048 yields 50 percent.
                long sumLength = offset + response.body().contentLength();
                InputStream is = response.body().byteStream();
                // rwd mode writes content to storage synchronously on each write, and seeking to
                // offset keeps the bytes already on disk.
                try (RandomAccessFile raf = new RandomAccessFile(file, "rwd")) {
                    raf.seek(offset);   //指定文件的偏移量进行续传
                    int last_percent = 0;
                    while ((len = is.read(buf)) != -1) {
                        raf.write(buf, 0, len);
                        offset += len;   //每次写入文件，偏移量都随之增大
                        int percent = (int) (offset * 100 / sumLength);
                        // Progress fires once per new whole percent above zero, not once per
                        // chunk.
                        if (percent>0 && percent!=last_percent) {
                            callback.onProgress(percent, offset, sumLength);
                            last_percent = percent;
                        }
                    }
                }
                callback.onComplete();
            } else {    //应答失败
                // A non-2xx answer reports the HTTP message and leaves the partial file on disk
                // for a later resume.
                callback.onError(new Throwable(response.message()));
            }
        } catch (Exception e) {
            // A cancelled call throws here, so isCanceled separates a user cancel from an I/O or
            // parse error.
            if (call.isCanceled()) {
                callback.onCancel();
            } else {
                callback.onError(e);
            }
        } finally {
            // Runs on every path, including cancel, which has already removed the entry.
            tasks.remove(surl);
        }
    }

    /**
     * Blocking variant that returns success and appends error text to stringBuffer instead of
     * using callbacks, and reports no progress. Unlike the callback version, it size-checks with
     * the raw URL and resolves it only afterwards, so tasks is keyed by the resolved URL.
     */
    public boolean download(String surl,String sfiledir, String sfilename,StringBuffer stringBuffer) {
        boolean res=true;
        File file = new File(sfiledir, sfilename);
        long offset = 0;    //文件断点位置
        //如果文件存在，则获取文件大小
        if (!file.exists()) {
            File filedir = new File(sfiledir);
            if (!filedir.exists()) {
                filedir.mkdirs();
            }
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            //如果文件已经存在，则获取已经下载的长度
            offset = file.length();
        }
        //获取文件总的大小，如果文件已经下载完成，直接回调返回，取消下载。
        if (offset != 0) {
            long sumLength = getFileSize(surl);
            if (sumLength==0){
                stringBuffer.append("获取文件大小为0");
                return false;
            } else if (sumLength==offset){
                return true;
            }
        }
        String _url=getRealUrl(surl);
        //RANGE 从文件哪个位置开始继续下载，如果为0从头进行下载。
        Request request = new Request.Builder()
                .url(_url)
                .header("RANGE", "bytes=" + Long.toString(offset) + "-")
                .build();

        Call call = client.newCall(request);
        tasks.put(_url, call);
        try (Response response = call.execute()) {
            if (response.isSuccessful()) //应答成功
            {
                byte[] buf = new byte[2048];
                int len;
                long sumLength = response.body().contentLength();
                InputStream is = response.body().byteStream();
                try (RandomAccessFile raf = new RandomAccessFile(file, "rwd")) {
                    raf.seek(offset);   //指定文件的偏移量进行续传
                    while ((len = is.read(buf)) != -1) {
                        raf.write(buf, 0, len);
                        offset += len;   //每次写入文件，偏移量都随之增大
                        int percent = (int) (offset * 100 / sumLength);
                    }
                }
            } else {    //应答失败
                // Error text is appended, so a reused buffer collects messages from several calls.
                stringBuffer.append(response.message());
                res=false;
            }
        } catch (Exception e) {
            stringBuffer.append(e.getMessage());
            res=false;
        } finally {
            tasks.remove(_url);
        }
        return res;
    }

    /**
     * 获取文件大小
     * @param url 下载地址
     */
    public long getFileSize(String url) {
        // Uses its own default client, so the shared client's timeouts and SSL settings don't
        // apply. A full GET, not HEAD, is sent, and only the body's length is read before the body
        // is closed.
        OkHttpClient httpClient = new OkHttpClient();

        url = getRealUrl(url);
        Request request = new Request.Builder()
                .url(url)
                .build();
        try {
            Response response = httpClient.newCall(request).execute();
            if (response != null) {
                if (response.isSuccessful()) {
                    // OkHttp reports -1 when the length is unknown; that value matches neither
                    // check in download, which then goes on with a ranged request.
                    long sumLength = response.body().contentLength();
                    response.body().close();
                    return sumLength;
                }
                response.close();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // 0 doubles as the failure value for I/O errors and non-2xx responses, and download treats
        // it as an error.
        return 0;
    }
}
