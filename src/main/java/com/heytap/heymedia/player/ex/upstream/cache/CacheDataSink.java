/*
 * Holds an ExoPlayer CacheDataSink built over the given cache's ExoPlayer cache and offers no
 * write methods of its own. CacheDataSource takes the inner sink and passes it to ExoPlayer as its
 * write side.
 */
package com.heytap.heymedia.player.ex.upstream.cache;

/**
 * Writes what is read from upstream into a cache, in fragments of fragmentSize bytes
 * (ExoPlayer's CacheDataSink underneath).
 */
public final class CacheDataSink {
    public static final long DEFAULT_FRAGMENT_SIZE =
            com.google.android.exoplayer2.upstream.cache.CacheDataSink.DEFAULT_FRAGMENT_SIZE;

    private final Cache cache;
    /**
     * Package-private so CacheDataSource can pass it straight to ExoPlayer.
     */
    final com.google.android.exoplayer2.upstream.cache.CacheDataSink sink;

    public CacheDataSink(Cache cache) {
        this(cache, DEFAULT_FRAGMENT_SIZE);
    }

    public CacheDataSink(Cache cache, long fragmentSize) {
        this.cache = cache;
        // getExoCache is read once, here, so the cache must be usable at construction;
        // fragmentSize goes through unchanged.
        this.sink = new com.google.android.exoplayer2.upstream.cache.CacheDataSink(cache.getExoCache(), fragmentSize);
    }

    public Cache getCache() {
        return cache;
    }
}
