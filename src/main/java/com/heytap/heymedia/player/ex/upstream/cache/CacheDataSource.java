/*
 * Builds one ExoPlayer CacheDataSource from the player's cache, the upstream source, an optional
 * cache-read source and an optional write sink, and sends open, read, getUri and close to it. The
 * inner source decides, range by range, whether bytes come from the cache-read source or from
 * upstream. A given cache-read source is wrapped in CacheReadSource, whose open and close set
 * readingFromCache, and that flag is all isReadingFromCache reports. A given EventListener is
 * adapted so that only cached-byte counts reach it.
 */
package com.heytap.heymedia.player.ex.upstream.cache;

import android.net.Uri;

import com.heytap.heymedia.player.datasource.DataSpec;
import com.heytap.heymedia.player.ex.upstream.DataSource;
import com.heytap.heymedia.player.ex.upstream.ExoAdapters;
import com.heytap.heymedia.player.ex.upstream.TransferListener;

import java.io.IOException;

/**
 * Reads from the cache where it holds the bytes, else from upstream while writing them into the
 * cache (ExoPlayer's CacheDataSource underneath; flags are its FLAG_ values).
 */
public final class CacheDataSource implements DataSource {
    public static final int FLAG_BLOCK_ON_CACHE =
            com.google.android.exoplayer2.upstream.cache.CacheDataSource.FLAG_BLOCK_ON_CACHE;
    public static final int FLAG_IGNORE_CACHE_ON_ERROR =
            com.google.android.exoplayer2.upstream.cache.CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR;
    public static final int FLAG_IGNORE_CACHE_FOR_UNSET_LENGTH_REQUESTS =
            com.google.android.exoplayer2.upstream.cache.CacheDataSource.FLAG_IGNORE_CACHE_FOR_UNSET_LENGTH_REQUESTS;

    /**
     * Hears how many bytes came from the cache.
     */
    public interface EventListener {
        void onCachedBytesRead(long cacheSizeBytes, long cachedBytesRead);
    }

    private final Cache cache;
    private final DataSource upstreamDataSource;
    private final com.google.android.exoplayer2.upstream.cache.CacheDataSource cacheDataSource;
    /**
     * Volatile because it is written inside the inner source's open and close on the reading
     * thread, and a reader on another thread must see the latest value.
     */
    private volatile boolean readingFromCache;

    public CacheDataSource(Cache cache, DataSource upstream, DataSource cacheReadDataSource,
                           CacheDataSink cacheWriteDataSink, int flags, final EventListener eventListener) {
        this.cache = cache;
        this.upstreamDataSource = upstream;
        // Stays null when no listener is given, so ExoPlayer gets no listener at all rather than
        // an empty one.
        com.google.android.exoplayer2.upstream.cache.CacheDataSource.EventListener exoListener = null;
        if (eventListener != null) {
            exoListener = new com.google.android.exoplayer2.upstream.cache.CacheDataSource.EventListener() {
                @Override
                public void onCachedBytesRead(long cacheSizeBytes, long cachedBytesRead) {
                    eventListener.onCachedBytesRead(cacheSizeBytes, cachedBytesRead);
                }

                // EventListener has no counterpart for this, so the reason is dropped.
                @Override
                public void onCacheIgnored(int reason) {
                }
            };
        }
        // With a null cache-read source no CacheReadSource exists, so readingFromCache never
        // becomes true. With a null sink, bytes fetched from upstream are not written into the
        // cache.
        this.cacheDataSource = new com.google.android.exoplayer2.upstream.cache.CacheDataSource(
                cache.getExoCache(),
                ExoAdapters.toExo(upstream),
                cacheReadDataSource == null ? null : new CacheReadSource(ExoAdapters.toExo(cacheReadDataSource)),
                cacheWriteDataSink == null ? null : cacheWriteDataSink.sink,
                flags,
                exoListener);
    }

    /**
     * Whether the bytes now being read come from the cache rather than from upstream.
     */
    public boolean isReadingFromCache() {
        // Only CacheReadSource changes the flag, so it reads false before the first open and after
        // every close of the cache-read source.
        return readingFromCache;
    }

    public DataSource getUpstreamDataSource() {
        return upstreamDataSource;
    }

    public Cache getCache() {
        return cache;
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
        // The wrapper itself is handed over because TransferListener's callbacks take a player
        // DataSource, not the inner ExoPlayer one.
        cacheDataSource.addTransferListener(ExoAdapters.toExo(this, transferListener));
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        // The returned length covers the whole request, even when the inner source serves it
        // partly from the cache and partly from upstream.
        return cacheDataSource.open(ExoAdapters.toExo(dataSpec));
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        // A read can close one inner source and open the next when it crosses from a cached range
        // into an uncached one, so readingFromCache may change during this call.
        return cacheDataSource.read(buffer, offset, readLength);
    }

    @Override
    public Uri getUri() {
        return cacheDataSource.getUri();
    }

    @Override
    public void close() throws IOException {
        // Closes whichever inner source is open; if that is the cache-read source,
        // readingFromCache drops to false.
        cacheDataSource.close();
    }

    /**
     * The cache-read source as ExoPlayer opens it: notes while it is the one being read.
     */
    private final class CacheReadSource implements com.google.android.exoplayer2.upstream.DataSource {
        private final com.google.android.exoplayer2.upstream.DataSource source;

        CacheReadSource(com.google.android.exoplayer2.upstream.DataSource source) {
            this.source = source;
        }

        @Override
        public void addTransferListener(com.google.android.exoplayer2.upstream.TransferListener transferListener) {
            source.addTransferListener(transferListener);
        }

        @Override
        public long open(com.google.android.exoplayer2.upstream.DataSpec dataSpec) throws IOException {
            // The flag is raised only after open returns, so an open that throws leaves it false.
            long length = source.open(dataSpec);
            readingFromCache = true;
            return length;
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            return source.read(buffer, offset, readLength);
        }

        @Override
        public Uri getUri() {
            return source.getUri();
        }

        @Override
        public void close() throws IOException {
            // Cleared before the inner close, so the flag is false even if close throws.
            readingFromCache = false;
            source.close();
        }
    }
}
