/*
 * Supplies the pieces ImageUploader uses for an upload: a progress-reporting wrapper for an OkHttp
 * request body, a TLS socket factory, and trust and hostname checks that defer to the platform
 * defaults. The socket factory's context uses a SystemTrustManager. That manager looks up the
 * system X509 trust manager once, when it is constructed, and hands every certificate check to it.
 */
package com.zenvator.net.upload;

import okhttp3.RequestBody;

import android.annotation.SuppressLint;

import com.zenvator.net.upload.progress.ProgressListener;
import com.zenvator.net.upload.progress.ProgressRequestBody;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * HTTP相关帮助类
 */
public class HttpUtils {

    /**
     * 构建一个ProgressRequestBody
     *
     * @param requestBody      实际的requestBody
     * @param progressListener 监听接口
     * @return ProgressRequestBody
     */
    public static ProgressRequestBody createProgressRequestBody(RequestBody requestBody, ProgressListener progressListener) {
        // Progress is reported only when OkHttp calls writeTo on the returned wrapper, so the
        // wrapper, not the inner body, has to be the body given to the request.
        return new ProgressRequestBody(requestBody, progressListener);
    }

    /**
     * 构建支持https的SSLSocketFactory
     *
     * @return SSLSocketFactory
     */
    @SuppressLint("TrulyRandom")
    public static SSLSocketFactory createSslSocketFactory() {
        // Any exception while setting up the context is caught and null is returned, so the caller
        // receives null rather than an exception.
        SSLSocketFactory ssfFactory = null;
        SSLContext sc = null;
        try {
            sc = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered, and the single
            // SystemTrustManager decides which server chains are accepted.
            sc.init(null, new TrustManager[]{new SystemTrustManager()}, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
        }

        return ssfFactory;
    }

    /**
     * 获取系统默认的X509TrustManager,获取失败时返回null
     */
    private static X509TrustManager systemTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default set of trusted
            // certificate authorities, and the first X509TrustManager it yields is used.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
        }
        return null;
    }

    /**
     * 实现X509TrustManager接口,使用系统默认的证书校验
     */
    public static class SystemTrustManager implements X509TrustManager {

        private final X509TrustManager delegate = systemTrustManager();

        @Override
        public void checkClientTrusted(X509Certificate[] chain,
                                       String authType) throws CertificateException {
            // Without a system delegate every check fails instead of accepting the chain.
            if (delegate == null) {
                throw new CertificateException("no system trust manager");
            }
            delegate.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain,
                                       String authType) throws CertificateException {
            if (delegate == null) {
                throw new CertificateException("no system trust manager");
            }
            delegate.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return delegate == null ? new X509Certificate[0] : delegate.getAcceptedIssuers();
        }
    }

    /**
     * 使用系统默认的主机名校验
     */
    public static class SystemHostnameVerifier implements HostnameVerifier {

        @Override
        public boolean verify(String hostname, SSLSession session) {
            // The default verifier is fetched at each call, so a default replaced elsewhere in the
            // process also applies here.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }
}
