/*
 * Holds one process-wide config in a static field. initInstance installs a built config, opens its
 * download cache and starts the native library. getInstance returns the installed config or, if
 * none was installed, builds a default with no context and no cache folder, and so no cache.
 * Builder fixes the context, data source factory, folder and size. useCache and decodeMode stay
 * mutable and volatile so every thread sees changes.
 */
package com.heytap.heymedia.player;

import android.content.Context;

import com.heytap.heymedia.HeymediaLibrary;
import com.heytap.heymedia.player.datasource.DataSourceFactory;
import com.heytap.heymedia.player.ex.upstream.cache.SimpleCache;
import com.heytap.heymedia.player.log.Logger;

import java.io.File;

/**
 * The player's global settings: data source factory, download cache (folder and size) and
 * decoding. initInstance loads and starts the native library and opens the cache; until then
 * getInstance answers a default config without a cache.
 */
public class HeymediaPlayerConfig {
    private static final String TAG = "HeymediaPlayerConfig";
    public static final String CACHE_DIR_NAME = "heymedia_video_cache";
    /**
     * 100 MiB: 100 * 1024 * 1024 = 104,857,600 bytes, computed as a long.
     */
    public static final long DEFAULT_MAX_CACHE_SIZE = 100L * 1024 * 1024;

    private static volatile HeymediaPlayerConfig instance;
    /**
     * Guarded by the class lock in loadLibrary, so the library load runs once per process.
     */
    private static boolean libraryLoaded;

    private final Context context;
    private final DataSourceFactory dataSourceFactory;
    private final long maxCacheSize;
    private final File cacheDir;
    private volatile boolean useCache;
    private volatile CodecMode decodeMode = CodecMode.kHardwareFirst;
    private volatile SimpleCache downloadCache;

    private HeymediaPlayerConfig(Builder builder) {
        this.context = builder.context;
        this.dataSourceFactory = builder.dataSourceFactory;
        this.maxCacheSize = builder.maxCacheSize;
        this.cacheDir = builder.cacheDir;
    }

    /**
     * If HeymediaLibrary.load throws, the flag stays false and the next call tries again.
     */
    static synchronized void loadLibrary() {
        if (!libraryLoaded) {
            HeymediaLibrary.load();
            libraryLoaded = true;
        }
    }

    /**
     * Makes config the global one, starts the native library and opens the download cache.
     *
     * @throws IllegalStateException when the native player library is not available (the config
     *                               and its cache stay in force for the Java side)
     */
    public static void initInstance(Context context, HeymediaPlayerConfig config) {
        synchronized (HeymediaPlayerConfig.class) {
            // A different config replacing an installed one releases the old cache first.
            // Installing the same config twice keeps its cache open and does not reopen it.
            if (instance != null && instance.downloadCache != null && instance != config) {
                instance.downloadCache.release();
            }
            instance = config;
            if (config.downloadCache == null && config.cacheDir != null) {
                try {
                    config.downloadCache = new SimpleCache(config.cacheDir, config.maxCacheSize);
                } catch (RuntimeException e) {
                    Logger.e(TAG, "open download cache error: ", e);
                }
            }
        }
        // Loading and initializing run outside the lock, after the config is installed, so a
        // failure below leaves the new config in place.
        loadLibrary();
        try {
            HeymediaLibrary.initialize(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        } catch (UnsatisfiedLinkError e) {
            throw new IllegalStateException("native player library is not available", e);
        }
    }

    public static HeymediaPlayerConfig getInstance() {
        HeymediaPlayerConfig config = instance;
        if (config == null) {
            synchronized (HeymediaPlayerConfig.class) {
                if (instance == null) {
                    // Builder(null) already leaves cacheDir null, and the default config never
                    // opens a cache because only initInstance does.
                    instance = new Builder(null).setCacheDir(null).build();
                }
                config = instance;
            }
        }
        return config;
    }

    public Context getContext() {
        return context;
    }

    public DataSourceFactory getDataSourceFactory() {
        return dataSourceFactory;
    }

    public long getMaxCacheSize() {
        return maxCacheSize;
    }

    public File getCacheDir() {
        return cacheDir;
    }

    /**
     * The cache opened by initInstance, or null.
     */
    public SimpleCache getDownloadCache() {
        return downloadCache;
    }

    public boolean isUseCache() {
        return useCache;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public CodecMode getDecodeMode() {
        return decodeMode;
    }

    public void setDecodeMode(CodecMode decodeMode) {
        this.decodeMode = decodeMode;
    }

    public static class Builder {
        private final Context context;
        private DataSourceFactory dataSourceFactory;
        private long maxCacheSize = DEFAULT_MAX_CACHE_SIZE;
        private File cacheDir;

        public Builder(Context context) {
            this.context = context;
            // With a context, the folder defaults to heymedia_video_cache under the app's cache
            // directory; setCacheDir(null) turns the cache off.
            if (context != null) {
                this.cacheDir = new File(context.getCacheDir(), CACHE_DIR_NAME);
            }
        }

        public Builder setDataSourceFactory(DataSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
            return this;
        }

        public Builder setMaxCacheSize(long maxCacheSize) {
            this.maxCacheSize = maxCacheSize;
            return this;
        }

        public Builder setCacheDir(File cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        public HeymediaPlayerConfig build() {
            return new HeymediaPlayerConfig(this);
        }
    }
}
