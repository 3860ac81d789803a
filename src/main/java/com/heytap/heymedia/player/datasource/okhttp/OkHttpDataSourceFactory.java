/*
 * Hands out data sources that share one call factory. createHttpDataSource gives a bare
 * HeytapHttpDataSource, and create wraps a fresh one in a DataSourceProxy for a path. The call
 * factory is either set from outside or built once, lazily, on first use.
 */
package com.heytap.heymedia.player.datasource.okhttp;

import android.net.Uri;

import com.heytap.heymedia.player.MediaSpec;
import com.heytap.heymedia.player.datasource.DataSource;
import com.heytap.heymedia.player.datasource.DataSourceFactory;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * Makes HTTP data sources on one OkHttp call factory (a plain OkHttpClient until one is set).
 */
public class OkHttpDataSourceFactory implements DataSourceFactory {
    private Call.Factory callFactory;

    public void setCallFactory(Call.Factory callFactory) {
        this.callFactory = callFactory;
    }

    public Call.Factory getCallFactory() {
        if (callFactory == null) {
            callFactory = new OkHttpClient();
        }
        return callFactory;
    }

    /**
     * The upstream HTTP source, for a cache to read through.
     */
    public HeytapHttpDataSource createHttpDataSource(MediaSpec mediaSpec) {
        return new HeytapHttpDataSource(getCallFactory());
    }

    @Override
    public DataSource create(String path) {
        return create(path, null);
    }

    @Override
    public DataSource create(String path, MediaSpec mediaSpec) {
        // The path is parsed as a URI, and the proxy gets the media spec and a fresh HTTP source,
        // so each call has its own upstream.
        return new DataSourceProxy(Uri.parse(path), mediaSpec, createHttpDataSource(mediaSpec));
    }
}
