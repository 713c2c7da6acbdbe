/*
 * Opens HttpURLConnection objects with fixed timeouts and caching turned off, without connecting
 * them. HTTPS connections also get one shared TLS socket factory, built lazily under a lock, and
 * the file's hostname verifier. Callers get the single shared instance from getInstance.
 */
package com.veldanix.jmb.framework.asyncquery;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * 创建Http连接，https连接使用 TrustAllManager 和 TrustAllHostnameVerifier
 */
public class HttpConnectionFactory {

    /**
     * Connect timeout of 15 000 ms and read timeout of 30 000 ms, applied to every connection this
     * class opens.
     */
    public static final int CONNECT_TIMEOUT = 15 * 1000;
    public static final int READ_TIMEOUT = 30 * 1000;

    private static HttpConnectionFactory instance;

    private SSLSocketFactory sslSocketFactory;

    private HttpConnectionFactory() {
    }

    public static synchronized HttpConnectionFactory getInstance() {
        if (instance == null) {
            instance = new HttpConnectionFactory();
        }
        return instance;
    }

    /**
     * 打开一个连接（尚未连接），已设置超时时间
     */
    public HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setUseCaches(false);
        if (connection instanceof HttpsURLConnection) {
            HttpsURLConnection https = (HttpsURLConnection) connection;
            SSLSocketFactory factory = getSslSocketFactory();
            // If the socket factory could not be built, the connection keeps its default factory.
            if (factory != null) {
                https.setSSLSocketFactory(factory);
            }
            https.setHostnameVerifier(new TrustAllHostnameVerifier());
        }
        return connection;
    }

    private synchronized SSLSocketFactory getSslSocketFactory() {
        // On failure the field stays null, so the next connection tries to build the factory
        // again.
        if (sslSocketFactory == null) {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[]{new TrustAllManager()}, null);
                sslSocketFactory = context.getSocketFactory();
            } catch (GeneralSecurityException | IllegalStateException e) {
                return null;
            }
        }
        return sslSocketFactory;
    }
}
