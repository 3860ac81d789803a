/*
 * Builds an HTTP client with read and write timeouts of 10, a custom hostname verifier and trust
 * manager, and interceptors applied in order: timeout, logging, then the given one.
 */
package com.coloros.videoeditor.base;

import com.coloros.common.callbacks.IAppHttp;
import com.coloros.common.networklib.HttpClient;
import com.coloros.common.webservice.HttpLogInterceptor;
import com.coloros.common.webservice.TimeoutInterceptor;

import okhttp3.Interceptor;

public class HttpImpl implements IAppHttp<Object> {

    @Override
    public void addInterceptor(Interceptor interceptor) {
        new HttpClient.Builder()
                .setReadTimeout(10L)
                .setWriteTimeout(10L)
                .setHostnameVerifier(new AppHostnameVerifier())
                .setTrustManager(new AppHttpSecureManager())
                .addInterceptor(new TimeoutInterceptor())
                .addInterceptor(new HttpLogInterceptor())
                .addInterceptor(interceptor)
                .build();
    }
}
