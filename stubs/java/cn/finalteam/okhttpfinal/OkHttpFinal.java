// Stand-in for OkHttpFinal (cn.finalteam.okhttpfinal.OkHttpFinal), which no registry serves: init builds
// the shared OkHttp client from the configuration.
package cn.finalteam.okhttpfinal;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpFinal {
    private static final OkHttpFinal INSTANCE = new OkHttpFinal();
    private OkHttpClient client;

    public static OkHttpFinal getInstance() {
        return INSTANCE;
    }

    public synchronized void init(OkHttpFinalConfiguration configuration) {
        client = new OkHttpClient.Builder()
                .connectTimeout(configuration.timeout, TimeUnit.MILLISECONDS)
                .readTimeout(configuration.timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(configuration.timeout, TimeUnit.MILLISECONDS)
                .build();
    }

    public synchronized OkHttpClient getOkHttpClient() {
        return client;
    }
}
