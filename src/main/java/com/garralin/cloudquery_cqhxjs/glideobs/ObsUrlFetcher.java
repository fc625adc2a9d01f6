/*
 * Fetches image bytes for Glide and first rewrites some storage URLs through a server endpoint. If
 * the URL contains either host marker, loadData synchronously calls the prefix's getUrl.action
 * with the session cookie and reads a JSON reply; on status OK, the reply's data field becomes the
 * real URL. It then enqueues an OkHttp call carrying the GlideUrl's headers, and onResponse or
 * onFailure reports to the stored callback. The fields callback, call, responseStream and
 * responseBody link loadData, the OkHttp callbacks, cancel and cleanup.
 */
package com.garralin.cloudquery_cqhxjs.glideobs;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;
import com.bumptech.glide.util.Preconditions;
import com.garralin.cloudquery_cqhxjs.app.SurveyLogic;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class ObsUrlFetcher implements DataFetcher<InputStream>, Callback {
    private final Call.Factory client;
    private final GlideUrl glideUrl;
    private InputStream responseStream;
    private ResponseBody responseBody;
    private DataCallback<? super InputStream> callback;
    /**
     * volatile so that cancel, which Glide may call from another thread, sees the call assigned by
     * loadData.
     */
    private volatile Call call;

    public ObsUrlFetcher(Call.Factory client, GlideUrl url) {
        this.client = client;
        this.glideUrl = url;
    }

    /**
     * Decodes as UTF-8, joins all lines without their line breaks, and closes the reader and with
     * it the stream; the one-line JSON reply parses the same either way.
     */
    private String readStream(InputStream is) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(is, "utf-8"));
        StringBuffer bf = new StringBuffer();
        String line = null;
        while ((line = in.readLine()) != null) {
            bf.append(line);
        }
        in.close();
        return bf.toString();
    }

    @Override
    public void cancel() {
        // Reads the volatile field once, so the null check and the cancel act on the same call.
        Call local = this.call;
        if (local != null) {
            local.cancel();
        }

    }

    @Override
    public void cleanup() {
        // The stream and the body are closed separately, and a failing stream close is swallowed
        // so that the body still gets closed.
        try {
            if (this.responseStream != null) {
                this.responseStream.close();
            }
        } catch (IOException ignored) {
        }

        if (this.responseBody != null) {
            this.responseBody.close();
        }

        this.callback = null;
    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public DataSource getDataSource() {
        // Tells Glide the data came from the network, which feeds its disk-cache decisions.
        return DataSource.REMOTE;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull final DataCallback<? super InputStream> callback) {
        // requestUrl keeps the endpoint address for logging, while transUrl is later overwritten
        // with the resolved address.
        String requestUrl = null, transUrl = null;
        //OBS兼容处理
        if (this.glideUrl != null) {
            // A URL containing either marker anywhere in its text goes through the endpoint first;
            // all other URLs go straight to OkHttp.
            if (this.glideUrl.toStringUrl().contains("myhuaweicloud.com") || this.glideUrl.toStringUrl().contains("obs")) {
                //带?图片样式的obs图片
                if (this.glideUrl.toStringUrl().contains("?x-image-process")) {
                    // Example: host/a.jpg?x-image-process=style/s becomes
                    // prefix/tempUrl/getUrl.action?sourceUrl=host/a.jpg&x-image-process=style/s,
                    // so the processing setting travels as a separate endpoint parameter. Only the
                    // first two segments are used.
                    String[] split = this.glideUrl.toStringUrl().split("\\?");
                    if (split != null && split.length != 0) {
                        transUrl = SurveyLogic.getUrlPrefix() + "/tempUrl/getUrl.action?sourceUrl=" + split[0] +
                                "&" + split[1];
                    }
                } else {
                    // sourceUrl is appended as it stands, so any query of the original URL turns
                    // into parameters of the endpoint request.
                    transUrl = SurveyLogic.getUrlPrefix() + "/tempUrl/getUrl.action?sourceUrl=" + this.glideUrl.toStringUrl();
                }
                requestUrl = transUrl;
                HttpURLConnection conn = null;
                InputStream is = null;
                try {
                    URL url = new URL(transUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    // Sends the session cookie stored for this prefix, or an empty Cookie header
                    // when none is stored.
                    conn.setRequestProperty("Cookie", SurveyLogic.MAP_SESSION.containsKey(SurveyLogic.getUrlPrefix()) ?
                            SurveyLogic.MAP_SESSION.get(SurveyLogic.getUrlPrefix()) : "");
                    conn.setRequestMethod("GET");
                    // The endpoint request runs on the calling thread, so these timeouts bound how
                    // long loadData blocks: 5 s to connect and 5 s per read.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    //设置应用程序要从网络连接读取数据
                    conn.setDoInput(true);
                    conn.connect();
                    //判断请求是否成功
                    if (conn.getResponseCode() != 200) {
                        //请求失败
                        Log.d("OkHttpFetcher", "转换URL失败!");
                    }
                    is = conn.getInputStream();
                    String strJsonSrc = readStream(is);
                    JSONObject jsonSrc = new JSONObject(strJsonSrc);
                    String mapName = null;
                    // getString throws when status or data is missing; the JSONException lands in
                    // the catch and fails the load like any network error.
                    if (jsonSrc.getString("status").equalsIgnoreCase("OK")) {
                        String data = jsonSrc.getString("data");
                        mapName = data;
                        transUrl = mapName;
                    } else {
                        Log.d("OkHttpFetcher", "获取转换后URL失败!");
                        // Returns before any OkHttp call is made, so neither onResponse nor
                        // onFailure runs for this load.
                        callback.onLoadFailed(new Exception("获取转换后URL失败!"));
                        return;
                    }
                    Log.e("testObs", "loadData getUrl.action: " + requestUrl);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    callback.onLoadFailed(ex);
                    return;
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }
        // Falls back to the original URL when no rewrite happened; an empty data value also falls
        // back.
        String destUrl = TextUtils.isEmpty(transUrl) ? this.glideUrl.toStringUrl() : transUrl;
        Request.Builder requestBuilder = (new Request.Builder()).url(destUrl);
        // The GlideUrl headers go only on the final image request, not on the endpoint lookup.
        Iterator iterator = this.glideUrl.getHeaders().entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, String> headerEntry = (Map.Entry) iterator.next();
            requestBuilder.addHeader(headerEntry.getKey(), headerEntry.getValue());
        }

        Request request = requestBuilder.build();
        // The callback is stored before enqueue, so it is in place before OkHttp can call
        // onResponse or onFailure on its own thread.
        this.callback = callback;
        this.call = this.client.newCall(request);
        this.call.enqueue(this);
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        // Level 3 is Log.DEBUG.
        if (Log.isLoggable("OkHttpFetcher", 3)) {
            Log.d("OkHttpFetcher", "OkHttp failed to obtain result", e);
        }

        this.callback.onLoadFailed(e);
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) {
        // The body is kept even for a failed reply, so that cleanup can close it.
        this.responseBody = response.body();
        if (response.isSuccessful()) {
            long contentLength = Preconditions.checkNotNull(this.responseBody).contentLength();
            // Wraps the body so reads are checked against the declared length; OkHttp reports -1
            // when the length is unknown.
            this.responseStream = ContentLengthInputStream.obtain(this.responseBody.byteStream(), contentLength);
            this.callback.onDataReady(this.responseStream);
        } else {
            // Replies outside 200-299 fail with the HTTP message and status code.
            this.callback.onLoadFailed(new HttpException(response.message(), response.code()));
        }

    }
}
