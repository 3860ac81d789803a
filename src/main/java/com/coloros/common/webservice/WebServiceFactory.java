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

    private static Interceptor interceptor;
    private Retrofit retrofit;
    private String baseUrl = EnvironmentManager.getInstance().getHost();

    private WebServiceFactory() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.a(10L, TimeUnit.SECONDS)
                .b(10L, TimeUnit.SECONDS)
                .c(10L, TimeUnit.SECONDS);

        clientBuilder.a(new HeaderInterceptor());
        if (Debugger.isDebugMode()) {
            clientBuilder.a(new HttpLogInterceptor());
        }
        //外部注入interceptor
        if (interceptor != null) {
            clientBuilder.a(interceptor);
        }
        clientBuilder.a(new TimeoutInterceptor());

        OkHttpClient okHttpClient = clientBuilder.build();

        retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(CustomGsonConverterFactory.create())
                .build();
    }

    public static WebServiceFactory getInstance() {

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
        return retrofit.create(service);
    }
}
