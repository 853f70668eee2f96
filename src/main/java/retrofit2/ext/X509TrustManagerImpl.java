/*
 * A delegating X509TrustManager whose every check goes to one platform trust manager chosen
 * through its Builder. The Builder must select a source, currently the platform's default CA
 * store, before build, or build throws. createSSLSocketFactory puts this instance into a fresh TLS
 * SSLContext as its only trust manager, so sockets from that factory validate servers exactly as
 * the delegate does.
 */
package retrofit2.ext;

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
 * A trust manager that trusts what the trust managers it was built with trust.
 */
public final class X509TrustManagerImpl implements X509TrustManager {
    private final X509TrustManager delegate;

    private X509TrustManagerImpl(X509TrustManager delegate) {
        this.delegate = delegate;
    }

    /**
     * A new context per call; null key managers present no client certificate and a null
     * SecureRandom takes the default source, while any setup failure becomes an
     * IllegalStateException.
     */
    public SSLSocketFactory createSSLSocketFactory() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{this}, null);
            return context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }

    public static final class Builder {
        private X509TrustManager delegate;

        /**
         * Trust the platform's default certificate authorities.
         */
        public Builder trustWhatSystemTrust() {
            // Initialising the factory with a null KeyStore loads the platform's default trusted
            // CAs.
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                // If the factory returns several X509TrustManagers, the last one wins.
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        delegate = (X509TrustManager) manager;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        public X509TrustManagerImpl build() {
            // Guards against building before trustWhatSystemTrust has chosen a delegate.
            if (delegate == null) {
                throw new IllegalStateException("no trust manager");
            }
            return new X509TrustManagerImpl(delegate);
        }
    }
}
