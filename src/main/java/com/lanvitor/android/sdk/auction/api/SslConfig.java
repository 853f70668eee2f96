/*
 * Acts as an X509TrustManager that delegates each check to the platform's default trust manager,
 * and supplies an SSLSocketFactory built on itself. build must be called before the checks are
 * used: it looks up the default TrustManagerFactory initialised with the system key store and
 * keeps its first X509TrustManager. If none is found, client and server checks throw
 * CertificateException and no issuers are reported, so connections fail instead of going ahead.
 */
package com.lanvitor.android.sdk.auction.api;

import com.lanvitor.android.sdk.auction.util.LogUtil;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * <pre>
 *     desc   : SSL
 * </pre>
 */
public class SslConfig implements X509TrustManager {

    // 系统默认的证书校验
    private X509TrustManager defaultTrustManager;

    public SslConfig build() {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted certificates.
            trustManagerFactory.init((KeyStore) null);
            for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    defaultTrustManager = (X509TrustManager) trustManager;
                    break;
                }
            }
        } catch (GeneralSecurityException e) {
            // Failure is only logged; defaultTrustManager stays null and every later check is
            // rejected.
            LogUtil.i("SslConfig", "TrustManager构建失败: " + e);
        }
        return this;
    }

    public SSLSocketFactory createSSLSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Passing this as the sole trust manager routes each handshake's certificate check
            // through the methods below; null key managers and random source select the defaults.
            sslContext.init(null, new TrustManager[]{this}, null);
            return sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            // Wrapped as unchecked so callers such as AuctionApiClient.reset need no catch block.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (defaultTrustManager == null) {
            throw new CertificateException("No default trust manager");
        }
        defaultTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (defaultTrustManager == null) {
            throw new CertificateException("No default trust manager");
        }
        defaultTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        if (defaultTrustManager == null) {
            return new X509Certificate[0];
        }
        return defaultTrustManager.getAcceptedIssuers();
    }
}
