/*
 * X509 trust manager that logs each check and hands it to the platform's default X509 trust
 * manager, so chains are accepted or rejected as the default decides. Each instance locates that
 * default once, by initialising a TrustManagerFactory for the default algorithm with a null
 * KeyStore, which uses the system's installed trust anchors.
 */
package com.veldanix.jmb.framework.asyncquery;

import com.veldanix.jmb.framework.logging.Logger;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 使用系统默认的证书校验过滤HTTPS的证书
 */
public class TrustAllManager implements X509TrustManager {

    private static final String TAG = "TrustAnyX509TrustManager";

    private final X509TrustManager defaultTrustManager = findDefaultTrustManager();

    /**
     * Returns the first X509TrustManager the factory offers; a factory error or no X509 manager
     * throws IllegalStateException, which makes constructing this class fail.
     */
    private static X509TrustManager findDefaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        Logger.d(TAG, "checkClientTrusted() - authType:"+authType);
        // A CertificateException from the default propagates to the caller, which rejects the
        // chain.
        defaultTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        Logger.d(TAG, "checkServerTrusted");
        // Same delegation for server chains; any exception thrown by the default is passed on
        // unchanged.
        defaultTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        Logger.d(TAG, "getAcceptedIssuers()");
        return defaultTrustManager.getAcceptedIssuers();
    }

}
