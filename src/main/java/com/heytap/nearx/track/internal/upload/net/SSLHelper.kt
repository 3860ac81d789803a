/*
 * Provides TLS for uploads from the platform's default trust. getTrustManager finds the default
 * X.509 manager, and getSSLSocketFactory wraps it in a socket factory, preferring Android's
 * session-caching factory. Both return null instead of throwing, so callers must handle a missing
 * manager or factory.
 */
package com.heytap.nearx.track.internal.upload.net

import android.net.SSLCertificateSocketFactory
import android.net.SSLSessionCache
import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * TLS for uploads: the platform's default trust and a socket factory that reuses TLS sessions.
 */
object SSLHelper {

    /** The platform's default X.509 trust manager, or null when there is none. */
    @JvmStatic
    fun getTrustManager(): X509TrustManager? {
        return try {
            val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            // Initialising with a null KeyStore makes the factory load the platform's default
            // trusted certificates.
            factory.init(null as KeyStore?)
            // Only the first X509TrustManager is kept, and any other managers are ignored.
            factory.trustManagers.firstOrNull { it is X509TrustManager } as? X509TrustManager
        } catch (e: Exception) {
            null
        }
    }

    /**
     * A socket factory trusting what [trustManager] trusts and caching sessions in [cache]; null when
     * TLS can't be set up.
     */
    @JvmStatic
    fun getSSLSocketFactory(trustManager: X509TrustManager, cache: SSLSessionCache?): SSLSocketFactory? {
        return try {
            @Suppress("DEPRECATION")
            val factory = SSLCertificateSocketFactory.getDefault(0, cache) as? SSLCertificateSocketFactory
            if (factory != null) {
                factory.setTrustManagers(arrayOf(trustManager))
                factory
            } else {
                // When the cast fails, a plain TLS context is built with the same trust manager,
                // but it has no session cache.
                SSLContext.getInstance("TLS").apply { init(null, arrayOf(trustManager), null) }.socketFactory
            }
        } catch (e: Exception) {
            null
        }
    }
}
