/*
 * Checks server certificates in three steps. A null chain is rejected first. Each certificate must
 * then be within its validity dates. Last, the chain goes to the platform's default X509 trust
 * manager, which is looked up from a new TrustManagerFactory on every check, and any lookup
 * failure surfaces as a CertificateException.
 */
package com.coloros.videoeditor.base;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class AppHttpSecureManager implements X509TrustManager {

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        if (chain == null) {
            // A null chain is reported as IllegalArgumentException rather than as
            // CertificateException.
            throw new IllegalArgumentException("Check Server X509Certificate is null");
        }
        if (chain.length < 0) {
            throw new IllegalArgumentException("Check Server X509Certificate is empty");
        }
        // Check certificate validity period.
        for (X509Certificate cert : chain) {
            // Throws CertificateExpiredException or CertificateNotYetValidException, both kinds of
            // CertificateException, at the first certificate outside its dates.
            cert.checkValidity();
        }
        // Verify the chain against the system trust store.
        getDefaultTrustManager().checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

    private static X509TrustManager getDefaultTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trust store.
            factory.init((KeyStore) null);
            // Returns the first X509TrustManager the factory yields.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            // Wraps algorithm and keystore failures so this lookup only ever throws
            // CertificateException.
            throw new CertificateException(e);
        }
        throw new CertificateException("No default X509TrustManager available");
    }
}
