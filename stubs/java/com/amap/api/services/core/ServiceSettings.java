// Stand-in for the AMap search SDK (com.amap.api.services.core.ServiceSettings): where the searches go. The
// host is the setting "cloudquery.amapapi" (system property, default http://restapi.amap.com), which the
// start and the tests point at the stand-in server; the paths and answers are those of AMap's web service
// (/v3/place/around, /v3/place/detail, /v3/assistant/inputtips, /v3/config/district, status "1" = success).
// Asynchronous searches run on a thread of their own and answer on the main thread, as the SDK's do.
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ServiceSettings {
    private static final ServiceSettings INSTANCE = new ServiceSettings();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static ServiceSettings getInstance() {
        return INSTANCE;
    }

    /** GET path with the given name/value pairs; the answer, or null when the service did not answer "1". */
    public static JSONObject get(String path, String... params) {
        try {
            StringBuilder url = new StringBuilder(System.getProperty("cloudquery.amapapi", "http://restapi.amap.com")).append(path).append("?output=json");
            for (int i = 0; i + 1 < params.length; i += 2) {
                if (params[i + 1] != null) {
                    url.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
                }
            }
            HttpURLConnection con = (HttpURLConnection) new URL(url.toString()).openConnection();
            con.setConnectTimeout(15000);
            con.setReadTimeout(15000);
            try (InputStream in = con.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                JSONObject answer = JSON.parseObject(out.toString("UTF-8"));
                return "1".equals(answer.getString("status")) ? answer : null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** Runs the search off the main thread and hands its result to the main thread. */
    public static void async(final Runnable search) {
        new Thread(search, "amap-search").start();
    }

    public static void onMain(Runnable answer) {
        MAIN.post(answer);
    }
}
