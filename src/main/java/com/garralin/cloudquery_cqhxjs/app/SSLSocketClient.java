/*
 * Hands out the platform's default TLS parts (socket factory, trust manager and host name
 * verifier) for HTTP clients; it adds no certificates or checks of its own.
 */
package com.garralin.cloudquery_cqhxjs.app;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import java.security.KeyStore;

/**
 * 下载用的HTTPS设置：系统的证书校验与主机名校验
 */
public class SSLSocketClient {

    public static SSLSocketFactory getSSLSocketFactory() {
        try {
            // Falls back to HttpsURLConnection's default factory when the default SSLContext
            // cannot be obtained.
            return SSLContext.getDefault().getSocketFactory();
        } catch (Exception e) {
            return HttpsURLConnection.getDefaultSSLSocketFactory();
        }
    }

    /** 与getSSLSocketFactory相同的系统证书校验（OkHttp 4的sslSocketFactory需要） */
    public static X509TrustManager getTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store; the first
            // trust manager is cast to X509TrustManager, and any failure is rethrown as
            // IllegalStateException.
            factory.init((KeyStore) null);
            return (X509TrustManager) factory.getTrustManagers()[0];
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static HostnameVerifier getHostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }
}
