/*
 * Lazily creates one registry of caches keyed by a type string. Building it registers the convert
 * cache and its table helper under the same key, and ConvertCacheManager uses that key to look up
 * the helper. Later callers fetch a cache by key and cast it to the type they expect.
 */
package com.coloros.videoeditor.cache;

import android.text.TextUtils;

import com.coloros.videoeditor.base.room.helper.VideoCacheTableHelper;
import com.coloros.videoeditor.cache.base.ICache;
import com.coloros.videoeditor.cache.manager.ConvertCacheManager;

import java.util.HashMap;
import java.util.Map;

public class CacheManager {
    private volatile static CacheManager instance = null;

    private Map<String, ICache> caches = new HashMap<>();

    private CacheManager() {
        initialize();
    }


    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }


    private void initialize() {
        registerDefaultCaches();
    }

    private void registerDefaultCaches(){
        putCache("cache_convert", new ConvertCacheManager());
        // This key must match the one the convert cache looks up; without the helper, its database
        // lookups get null and every file counts as unreferenced.
        CacheDbManager.getInstance().registerHelper("cache_convert", new VideoCacheTableHelper());
    }


    public synchronized <T extends ICache> T getCache(String cacheType) {
        if (TextUtils.isEmpty(cacheType)) {
            return null;
        }
        // Unchecked cast: a wrong target type only fails at the caller's assignment, with a
        // ClassCastException.
        return (T) caches.get(cacheType);
    }

    private synchronized void putCache(String cacheType, ICache cacheBase) {
        if (TextUtils.isEmpty(cacheType)) {
            return;
        }
        caches.put(cacheType, cacheBase);
    }


}
