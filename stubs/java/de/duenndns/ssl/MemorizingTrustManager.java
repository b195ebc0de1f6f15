/*
 * Stand-in for MemorizingTrustManager (de.duenndns.ssl, distributed as source only, not served by any registry).
 * It wraps the platform's default X509TrustManager and a given hostname verifier. The real one would also ask the
 * user about an unknown certificate and remember the answer; this one has no such dialog, so a certificate the
 * default trust manager refuses is refused.
 */
package de.duenndns.ssl;

import android.content.Context;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class MemorizingTrustManager implements X509TrustManager {

    private final X509TrustManager defaultTrustManager;

    /**
     * The context is ignored here; the real class uses it to keep remembered certificates in an
     * app keystore and to show its dialog.
     */
    public MemorizingTrustManager(Context context) {
        defaultTrustManager = findDefaultTrustManager();
    }

    private static X509TrustManager findDefaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            throw new IllegalStateException("No default trust manager", e);
        }
        throw new IllegalStateException("No default X509TrustManager");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        defaultTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        defaultTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return defaultTrustManager.getAcceptedIssuers();
    }

    /**
     * Returns a verifier that accepts exactly the host names the given verifier accepts.
     */
    public HostnameVerifier wrapHostnameVerifier(HostnameVerifier defaultVerifier) {
        if (defaultVerifier == null) {
            throw new IllegalArgumentException("The HostnameVerifier can't be null");
        }
        // Unlike the real class, a host name the given verifier refuses is never put to the user,
        // so it stays refused.
        return (hostname, session) -> defaultVerifier.verify(hostname, session);
    }
}
