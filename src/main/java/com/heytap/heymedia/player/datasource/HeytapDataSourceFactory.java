/*
 * Builds the player's data sources from a path by looking at its scheme. HTTP and HTTPS paths get
 * a FallbackCacheDataSource over the shared download cache when caching is allowed, and otherwise
 * a plain OkHttp source. rtmp paths get an RtmpDataSource. Any other scheme yields null. Caching
 * needs both this factory's flag and the global player config to be on, and the download cache
 * must exist.
 */
package com.heytap.heymedia.player.datasource;

import android.net.Uri;

import com.heytap.heymedia.player.HeymediaPlayerConfig;
import com.heytap.heymedia.player.MediaSpec;
import com.heytap.heymedia.player.datasource.okhttp.DataSourceProxy;
import com.heytap.heymedia.player.datasource.okhttp.OkHttpDataSourceFactory;
import com.heytap.heymedia.player.ex.upstream.FileDataSource;
import com.heytap.heymedia.player.ex.upstream.cache.Cache;
import com.heytap.heymedia.player.ex.upstream.cache.CacheDataSink;
import com.heytap.heymedia.player.ex.upstream.cache.CacheDataSource;
import com.heytap.heymedia.player.ex.upstream.cache.SimpleCache;

import okhttp3.Call;

public class HeytapDataSourceFactory implements DataSourceFactory, DataSourceFactoryCache {

    /**
     * One OkHttp factory serves every source this factory creates, so setCallFactory affects all
     * HTTP sources made from it.
     */
    OkHttpDataSourceFactory okHttpDataSourceFactory = new OkHttpDataSourceFactory();
    private boolean useCache = false;

    /**
     * Uses flags 0 for the CacheDataSource.
     */
    private FallbackCacheDataSource createFallbackCacheDataSource(String uri, MediaSpec mediaSpec, Cache cache) {
        return createFallbackCacheDataSource(uri, mediaSpec, cache, 0);
    }

    private FallbackCacheDataSource createFallbackCacheDataSource(String uri, MediaSpec mediaSpec,
                                                                  Cache cache, int flags) {
        // Cached reads come from files through FileDataSource, network reads use the OkHttp
        // source, and CacheDataSink writes fetched data into the cache. The default flags are 0.
        FileDataSource sourceDataSource = new FileDataSource();
        CacheDataSink cacheSink = new CacheDataSink(cache);
        CacheDataSource cacheDataSource = new CacheDataSource(cache,
                okHttpDataSourceFactory.createHttpDataSource(mediaSpec), sourceDataSource, cacheSink, flags, null);
        return new FallbackCacheDataSource(Uri.parse(uri), mediaSpec, cacheDataSource);
    }

    /**
     * Same wiring as the fallback variant, but wraps the CacheDataSource in a DataSourceProxy
     * instead, with flags 0 by default.
     */
    private DataSourceProxy createCacheDataSource(Uri uri, MediaSpec mediaSpec, Cache cache) {
        return createCacheDataSource(uri, mediaSpec, cache, 0);
    }

    private DataSourceProxy createCacheDataSource(Uri uri, MediaSpec mediaSpec,
                                                  Cache cache, int flags) {
        FileDataSource sourceDataSource = new FileDataSource();
        CacheDataSink cacheSink = new CacheDataSink(cache);
        CacheDataSource cacheDataSource = new CacheDataSource(cache,
                okHttpDataSourceFactory.createHttpDataSource(mediaSpec), sourceDataSource, cacheSink, flags, null);
        return new DataSourceProxy(uri, mediaSpec, cacheDataSource);
    }

    public void setCallFactory(Call.Factory callFactory) {
        okHttpDataSourceFactory.setCallFactory(callFactory);
    }

    private DataSource createDataSource(String path, MediaSpec mediaSpec, boolean enableCache) {
        // The scheme test is case-sensitive, and a null path throws a NullPointerException here.
        if (path.startsWith("http://") || path.startsWith("https://")) {
            SimpleCache cache = HeymediaPlayerConfig.getInstance().getDownloadCache();
            // A missing download cache silently falls back to an uncached OkHttp source, even when
            // caching was requested.
            if (enableCache && cache != null) {
                return createFallbackCacheDataSource(path, mediaSpec, cache);
            }
            return okHttpDataSourceFactory.create(path, mediaSpec);
        } else if (path.startsWith("rtmp://")) {
            // The MediaSpec is not passed to RTMP sources.
            return new RtmpDataSource(Uri.parse(path));
        }

        return null;
    }

    @Override
    public DataSource create(String path) {
        // A null MediaSpec is passed on to the OkHttp and cache sources.
        return create(path, null);
    }

    @Override
    public DataSource create(String path, MediaSpec mediaSpec) {
        // Both this factory's flag and the global config must be true; for example,
        // setUseCache(true) has no effect while the config's isUseCache() is false.
        return createDataSource(path, mediaSpec, useCache && HeymediaPlayerConfig.getInstance().isUseCache());
    }

    @Override
    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }
}
