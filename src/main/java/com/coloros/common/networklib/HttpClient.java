/*
 * Builds two OkHttp clients from one Builder configuration and keeps the result as a static
 * singleton. Builder.build creates a new HttpClient and replaces the stored instance, so later
 * getInstance callers see only the most recent settings. The base client gets only timeouts and
 * interceptors. The full client also gets certificate pinning, connection specs, the SSL socket
 * factory with its trust manager, and the hostname verifier when these are set. getInstance throws
 * NetException until build has run once.
 */
package com.coloros.common.networklib;

import androidx.annotation.NonNull;

import com.coloros.common.networklib.exception.NetException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CertificatePinner;
import okhttp3.ConnectionSpec;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * 用于生成okhttp client的工具类，单例模式，由Builder.build()创建并保存实例
 */
public class HttpClient {
    private OkHttpClient baseClient;
    private OkHttpClient fullClient;
    private static HttpClient instance;

    private HttpClient() {
        baseClient = new OkHttpClient();
        fullClient = new OkHttpClient();
    }

    private HttpClient(Builder builder) {
        applyBuilder(builder);
    }

    // baseClient只设置超时和拦截器，fullClient额外设置证书锁定、连接规格和SSL相关配置
    private HttpClient applyBuilder(Builder builder) {
        OkHttpClient.Builder okhttpBaseClientBuilder = new OkHttpClient.Builder();
        OkHttpClient.Builder okhttpFullClientBuilder = new OkHttpClient.Builder();

        // Values are in seconds, so the Builder defaults of 15, 120 and 120 give a 15 s connect
        // timeout and 120 s read and write timeouts. A value of zero or less skips the call and
        // keeps OkHttp's own default; it does not disable the timeout.
        if (builder.connectTimeout > 0) {
            okhttpBaseClientBuilder.connectTimeout(builder.connectTimeout, TimeUnit.SECONDS);
            okhttpFullClientBuilder.connectTimeout(builder.connectTimeout, TimeUnit.SECONDS);
        }

        if (builder.readTimeout > 0) {
            okhttpBaseClientBuilder.readTimeout(builder.readTimeout, TimeUnit.SECONDS);
            okhttpFullClientBuilder.readTimeout(builder.readTimeout, TimeUnit.SECONDS);
        }

        if (builder.writeTimeout > 0) {
            okhttpBaseClientBuilder.writeTimeout(builder.writeTimeout, TimeUnit.SECONDS);
            okhttpFullClientBuilder.writeTimeout(builder.writeTimeout, TimeUnit.SECONDS);
        }

        if (builder.certificatePinner != null) {
            okhttpFullClientBuilder.certificatePinner(builder.certificatePinner);
        }

        // An empty connectionSpecs list is skipped, which leaves the full client on OkHttp's
        // default connection specs.
        if (builder.connectionSpecs != null && builder.connectionSpecs.size() > 0) {
            okhttpFullClientBuilder.connectionSpecs(builder.connectionSpecs);
        }

        // The socket factory is applied only when both it and the trust manager are set. Setting
        // only setTrustManager leaves the full client on the platform's default TLS setup.
        if (builder.sslSocketFactory != null && builder.trustManager != null) {
            okhttpFullClientBuilder.sslSocketFactory(builder.sslSocketFactory, builder.trustManager);
        }

        if (builder.hostnameVerifier != null) {
            okhttpFullClientBuilder.hostnameVerifier(builder.hostnameVerifier);
        }

        // Both builders receive the same interceptor objects in the same order, so each
        // interceptor runs for calls made by either client.
        okhttpBaseClientBuilder.interceptors().addAll(builder.interceptors);
        okhttpFullClientBuilder.interceptors().addAll(builder.interceptors);
        baseClient = okhttpBaseClientBuilder.build();
        fullClient = okhttpFullClientBuilder.build();

        return this;
    }

    public static HttpClient getInstance() throws NetException {
        if (instance == null) {
            // A freshly created NullPointerException has no cause, so the cause passed here is
            // null and the exception carries only its message.
            throw new NetException("HTTP is null, please init it.", new NullPointerException().getCause());
        } else {
            return instance;
        }
    }

    @NonNull
    public OkHttpClient getClient() throws NetException {
        if (baseClient == null) {
            throw new NetException("mOkHttpsClient is NULL,HTTP is not initialized", new NullPointerException().getCause());
        }
        return baseClient;
    }

    /**
     * Returns the client that has pinning, connection specs and SSL settings applied. Use
     * getClient when only timeouts and interceptors are wanted.
     */
    @NonNull
    public OkHttpClient getSslClient() throws NetException {
        if (fullClient == null) {
            throw new NetException("mOkHttpsClient is NULL,HTTP is not initialized", new NullPointerException().getCause());
        }
        return fullClient;
    }

    /**
     * Starts with a 15 s connect timeout, 120 s read and write timeouts, no pinning, and empty
     * spec and interceptor lists. Every setter returns this Builder so calls can be chained.
     */
    public static class Builder {
        private long connectTimeout = 15L;
        private long readTimeout = 120L;
        private long writeTimeout = 120L;
        private CertificatePinner certificatePinner = null;
        private List<ConnectionSpec> connectionSpecs = new ArrayList();
        private SSLSocketFactory sslSocketFactory = null;
        private X509TrustManager trustManager;
        private HostnameVerifier hostnameVerifier = null;
        private List<Interceptor> interceptors = new ArrayList();

        public Builder() {
        }

        public HttpClient.Builder setReadTimeout(long readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public HttpClient.Builder setWriteTimeout(long writeTimeout) {
            this.writeTimeout = writeTimeout;
            return this;
        }


        public HttpClient.Builder setTrustManager(X509TrustManager trustManager) {
            this.trustManager = trustManager;
            return this;
        }

        public HttpClient.Builder setHostnameVerifier(HostnameVerifier hostnameVerifier) {
            this.hostnameVerifier = hostnameVerifier;
            return this;
        }

        /**
         * A null interceptor is ignored. The others are kept in the order added, which becomes
         * their order in both clients.
         */
        public HttpClient.Builder addInterceptor(Interceptor interceptor) {
            if (interceptor != null) {
                this.interceptors.add(interceptor);
            }

            return this;
        }

        /**
         * Each build replaces the static instance. Code still holding an earlier HttpClient keeps
         * using that object's clients.
         */
        public HttpClient build() {
            instance = new HttpClient(this);
            return instance;
        }
    }
}
