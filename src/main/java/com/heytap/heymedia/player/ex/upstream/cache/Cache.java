/*
 * A keyed store of resource byte ranges, handed back as CacheSpan sets. Implementations must give
 * a live ExoPlayer cache through getExoCache, because CacheDataSink and CacheDataSource are built
 * directly on it.
 */
package com.heytap.heymedia.player.ex.upstream.cache;

import java.util.NavigableSet;

/**
 * A cache of resource ranges under string keys.
 */
public interface Cache {
    NavigableSet<CacheSpan> getCachedSpans(String key);

    void removeSpan(CacheSpan span);

    void releaseHoleSpan(CacheSpan holeSpan);

    void removeResource(String key);

    long getCacheSpace();

    boolean isCached(String key, long position, long length);

    void release();

    /**
     * The ExoPlayer cache that holds the data.
     */
    com.google.android.exoplayer2.upstream.cache.Cache getExoCache();
}
