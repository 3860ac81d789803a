/*
 * Owns one ExoPlayer SimpleCache over cacheDir, with a least-recently-used evictor capped at
 * maxBytes, and maps each Cache call onto it. Spans leave as CacheSpan copies and come back in
 * through toExo. getExoCache hands out this same cache, so CacheDataSource and CacheDataSink share
 * its index and eviction. Creating a second instance on a folder still held makes ExoPlayer throw,
 * so release must be called before the folder is reused, and nothing should be called after it.
 */
package com.heytap.heymedia.player.ex.upstream.cache;

import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;

import java.io.File;
import java.util.NavigableSet;
import java.util.TreeSet;

/**
 * A cache in one folder, dropping the least recently used data past maxBytes (ExoPlayer's
 * SimpleCache underneath; one instance per folder).
 */
public class SimpleCache implements Cache {
    private final File cacheDir;
    private final com.google.android.exoplayer2.upstream.cache.SimpleCache cache;

    /**
     * The two-argument ExoPlayer constructor is deprecated; the annotation only silences that
     * warning.
     */
    @SuppressWarnings("deprecation")
    public SimpleCache(File cacheDir, long maxBytes) {
        this.cacheDir = cacheDir;
        this.cache = new com.google.android.exoplayer2.upstream.cache.SimpleCache(cacheDir,
                new LeastRecentlyUsedCacheEvictor(maxBytes));
    }

    public File getCacheDir() {
        return cacheDir;
    }

    @Override
    public NavigableSet<CacheSpan> getCachedSpans(String key) {
        // A new TreeSet on each call, ordered by CacheSpan.compareTo. Callers get a snapshot that
        // later cache changes do not alter, and an empty set for an unknown key.
        NavigableSet<CacheSpan> spans = new TreeSet<>();
        for (com.google.android.exoplayer2.upstream.cache.CacheSpan span : cache.getCachedSpans(key)) {
            spans.add(new CacheSpan(span));
        }
        return spans;
    }

    @Override
    public void removeSpan(CacheSpan span) {
        cache.removeSpan(span.toExo());
    }

    @Override
    public void releaseHoleSpan(CacheSpan holeSpan) {
        cache.releaseHoleSpan(holeSpan.toExo());
    }

    @Override
    public void removeResource(String key) {
        cache.removeResource(key);
    }

    @Override
    public long getCacheSpace() {
        return cache.getCacheSpace();
    }

    @Override
    public boolean isCached(String key, long position, long length) {
        // True only when every byte from position for length bytes is already cached under key.
        return cache.isCached(key, position, length);
    }

    @Override
    public void release() {
        cache.release();
    }

    @Override
    public com.google.android.exoplayer2.upstream.cache.Cache getExoCache() {
        return cache;
    }
}
