/*
 * Builds a TLS context around this class and makes it the default for HttpsURLConnection. Each
 * client or server check is passed to the platform's default X509TrustManager, which is looked up
 * again on every call. Any failure in that lookup becomes a CertificateException, so the chain is
 * rejected.
 */
package com.zenvator.network;

import com.zenvator.image.Logger;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * SSL证书管理类
 */
public class TrustAllManager implements X509TrustManager {
    private static final X509Certificate[] emptyCertificates = {};
    private static TrustManager[] trustManagers = null;

    public static void installTrustAll() {
        SSLContext context = null;
        // The manager array is created once and reused by later installs.
        if (trustManagers == null) {
            trustManagers = new TrustManager[] { new TrustAllManager() };
        }

        try {
            context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered.
            context.init(null, trustManagers, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            Logger.logException(e);
        } catch (KeyManagementException e) {
            Logger.logException(e);
        }
        // Only connections made through HttpsURLConnection take this factory as their default.
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's installed certificate
            // authorities.
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        // Reached when the factory offers no X509 manager.
        throw new CertificateException("No X509TrustManager available");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platformTrustManager().checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platformTrustManager().checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Returns the same shared empty array on every call, not the platform manager's issuer
        // list.
        return emptyCertificates;
    }

}
