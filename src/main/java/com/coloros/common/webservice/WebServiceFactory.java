/*
 * Builds one process-wide Retrofit instance on an OkHttp client with 10-second timeouts, RxJava2
 * call adapters and the custom Gson converters, and hands out service proxies through create.
 * Interceptors run in the order they are added: headers, then debug logging, then an optional
 * injected interceptor, then per-request timeouts. An injected interceptor takes effect only if it
 * is supplied before the first instance is built.
 */
package com.coloros.common.webservice;

import com.coloros.common.environment.EnvironmentManager;
import com.coloros.common.utils.Debugger;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class WebServiceFactory {

    private static volatile WebServiceFactory instance;

    /**
     * Static so it can be set before the constructor reads it; it is written only while it is
     * still null.
     */
    private static Interceptor interceptor;
    private Retrofit retrofit;
    /**
     * The base URL is read from EnvironmentManager once, when the instance is built, so a later
     * environment switch does not reach this instance.
     */
    private String baseUrl = EnvironmentManager.getInstance().getHost();

    private WebServiceFactory() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(10L, TimeUnit.SECONDS);

        clientBuilder.addInterceptor(new HeaderInterceptor());
        if (Debugger.isDebugMode()) {
            clientBuilder.addInterceptor(new HttpLogInterceptor());
        }
        //外部注入interceptor
        if (interceptor != null) {
            clientBuilder.addInterceptor(interceptor);
        }
        // Added last so its adjusted timeouts apply to everything below it in the chain, including
        // the network call.
        clientBuilder.addInterceptor(new TimeoutInterceptor());

        OkHttpClient okHttpClient = clientBuilder.build();

        retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(CustomGsonConverterFactory.create())
                .build();
    }

    public static WebServiceFactory getInstance() {

        // Double-checked locking on the volatile field builds the instance at most once across
        // threads.
        if (instance == null) {
            synchronized (WebServiceFactory.class) {

                if (instance == null) {
                    instance = new WebServiceFactory();
                }
            }
        }

        return instance;
    }

    //注入外部interceptor
    public static WebServiceFactory getInstanceWithInterceptor(Interceptor intercepto) {
        // The first non-null interceptor wins and later ones are ignored; once the instance
        // exists, none is applied.
        if (interceptor == null) {
            interceptor = intercepto;
        }

        if (instance == null) {
            synchronized (WebServiceFactory.class) {

                if (instance == null) {
                    instance = new WebServiceFactory();
                }
            }
        }
        return instance;
    }

    public <T> T create(Class<T> service) {
        // Each call makes a new proxy for the interface, and all proxies share the one client.
        return retrofit.create(service);
    }
}
