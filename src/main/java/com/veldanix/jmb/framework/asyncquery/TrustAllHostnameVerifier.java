/*
 * Hostname verifier that logs each hostname it is asked about and returns whatever the platform's
 * default HttpsURLConnection verifier decides.
 */
package com.veldanix.jmb.framework.asyncquery;

import com.veldanix.jmb.framework.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class TrustAllHostnameVerifier implements HostnameVerifier {

    private static final String TAG = "TrustAnyHostnameVerifier";

    /**
     * Captured once when the class initialises, so a default verifier installed later is not
     * picked up.
     */
    private static final HostnameVerifier DEFAULT_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public boolean verify(String hostname, SSLSession session) {
        Logger.d(TAG, "verify() - hostname:"+hostname);
        return DEFAULT_VERIFIER.verify(hostname, session);
    }

}
