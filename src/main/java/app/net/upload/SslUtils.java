/*
 * Builds a TLS socket factory and a hostname verifier that both defer to the platform defaults.
 * TrustAllManager forwards every certificate check to the system's default X509TrustManager.
 * TrustAllHostnameVerifier forwards to HttpsURLConnection's default verifier.
 */
package app.net.upload;

import android.annotation.SuppressLint;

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
 * 功能描述：上传证书管理
 */

public class SslUtils {

    @SuppressLint("TrulyRandom")
    public static SSLSocketFactory createSslSocketFactory() {
        // Stays null when any step fails, because the catch block swallows every Exception. That
        // includes the IllegalStateException that creating TrustAllManager can throw, so callers
        // must handle a null return.
        SSLSocketFactory sSLSocketFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // With no key managers (null), no client certificate is offered; SecureRandom seeds
            // the context.
            sc.init(null, new TrustManager[]{new TrustAllManager()}, new SecureRandom());
            sSLSocketFactory = sc.getSocketFactory();
        } catch (Exception e) {
        }
        return sSLSocketFactory;
    }

    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system's default trust anchors.
            tmf.init((KeyStore) null);
            // The first X509TrustManager found is returned. If there is none, or if the factory
            // fails, an IllegalStateException is thrown.
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No default X509TrustManager");
    }

    /**
     * 功能描述：默认证书校验
     */
    public static class TrustAllManager implements X509TrustManager {
        /**
         * Resolved once per instance at construction, so a failure in defaultTrustManager surfaces
         * from the constructor.
         */
        private final X509TrustManager delegate = defaultTrustManager();

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            delegate.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            delegate.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return delegate.getAcceptedIssuers();
        }
    }

    /**
     * 功能描述：默认Host校验
     */
    public static class TrustAllHostnameVerifier implements HostnameVerifier {

        @Override
        public boolean verify(String arg0, SSLSession arg1) {
            // The result is whatever the current default verifier returns for this host and
            // session.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(arg0, arg1);
        }
    }
}
