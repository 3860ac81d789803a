/*
 * Downloads a byte range of a URL through a CacheDataSource that writes what it reads into the
 * shared download cache, then discards the bytes themselves. Every run goes through one static
 * single-thread executor shared by all instances, so runs from every proxy queue behind each
 * other. The tasks map, keyed by URL, blocks a second request while one is queued or running and
 * lets the stop calls cancel it; each task removes its own entry when it ends. Listeners are
 * called on the worker thread: a start, then a finish or an error.
 */
package com.heytap.heymedia.player.cache.service;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.cache.ContentMetadata;
import com.heytap.heymedia.player.HeymediaPlayerConfig;
import com.heytap.heymedia.player.MediaSpec;
import com.heytap.heymedia.player.cache.ICacheListener;
import com.heytap.heymedia.player.datasource.okhttp.OkHttpDataSourceFactory;
import com.heytap.heymedia.player.ex.upstream.DataSource;
import com.heytap.heymedia.player.ex.upstream.DataSpec;
import com.heytap.heymedia.player.ex.upstream.FileDataSource;
import com.heytap.heymedia.player.ex.upstream.cache.CacheDataSink;
import com.heytap.heymedia.player.ex.upstream.cache.CacheDataSource;
import com.heytap.heymedia.player.ex.upstream.cache.SimpleCache;
import com.heytap.heymedia.player.log.Logger;

import java.io.InterruptedIOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Pre-caches ranges of URLs into the player's download cache (HeymediaPlayerConfig), one URL at a
 * time on a worker thread, so that playback can start from the cache. Listeners hear on that
 * thread.
 */
public class CacheManagerProxy {
    private static final String TAG = "CacheManagerProxy";
    /**
     * Codes passed to onCacheError: no cache configured, or any exception during the run,
     * including a stop.
     */
    public static final int ERROR_NO_CACHE = -1;
    public static final int ERROR_IO = -2;

    /**
     * Static, so all proxy instances share this one thread; a long download delays every other
     * queued URL.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Copy-on-write, so the worker thread can iterate while callers register or unregister.
     */
    private final List<ICacheListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Maps each URL to its queued or running task; ConcurrentHashMap because the worker removes
     * entries while callers add and cancel.
     */
    private final Map<String, Future<?>> tasks = new ConcurrentHashMap<>();
    /**
     * One factory per proxy, so every run reuses the same lazily built OkHttp call factory.
     */
    private final OkHttpDataSourceFactory dataSourceFactory = new OkHttpDataSourceFactory();

    public void registerCacheListener(ICacheListener listener) {
        // The contains check keeps a listener from being called twice per event; a null listener
        // is dropped.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterCacheListener(ICacheListener listener) {
        listeners.remove(listener);
    }

    /**
     * Caches length bytes (-1: to the end) of url from startOffset; a URL already being cached is
     * left to its run.
     */
    public void startCache(final String url, final MediaSpec mediaSpec, final long startOffset, final long length) {
        // The URL is the map key, and ConcurrentHashMap rejects null keys, so a null URL is
        // ignored.
        if (url == null) {
            return;
        }
        Future<?> running = tasks.get(url);
        // Once an earlier run is done its entry can be replaced, so the same URL can be cached
        // again, e.g. with another range.
        if (running != null && !running.isDone()) {
            return;
        }
        // The finally removes the entry whatever the outcome; a done future left in the map is
        // treated as absent by the isDone check above.
        tasks.put(url, EXECUTOR.submit(() -> {
            try {
                cache(url, mediaSpec, startOffset, length);
            } finally {
                tasks.remove(url);
            }
        }));
    }

    public void stopCache(String url) {
        // Removing first lets a later startCache submit a fresh run; a queued task is dropped, and
        // a running one is interrupted and stops at its next read check.
        Future<?> task = tasks.remove(url);
        if (task != null) {
            task.cancel(true);
        }
    }

    public void stopAllCache() {
        // stopCache removes entries during this loop; ConcurrentHashMap key views tolerate that
        // without ConcurrentModificationException.
        for (String url : tasks.keySet()) {
            stopCache(url);
        }
    }

    private void cache(String url, MediaSpec mediaSpec, long startOffset, long length) {
        // Read on every run, so a cache configured after this proxy was built is picked up.
        SimpleCache cache = HeymediaPlayerConfig.getInstance().getDownloadCache();
        // Without a cache, listeners get only this error, with no onCacheStart before it.
        if (cache == null) {
            for (ICacheListener listener : listeners) {
                listener.onCacheError(url, ERROR_NO_CACHE, "no download cache");
            }
            return;
        }
        for (ICacheListener listener : listeners) {
            listener.onCacheStart(url);
        }
        // Combines the cache, an HTTP upstream built from the media spec, a file reader and a sink
        // that writes into the same cache.
        DataSource dataSource = new CacheDataSource(cache, dataSourceFactory.createHttpDataSource(mediaSpec),
                new FileDataSource(), new CacheDataSink(cache), 0, null);
        // Ends as the offset just past the last byte read: start 1000 plus three reads of 32768
        // gives 99304, reported as endOffset.
        long position = startOffset;
        try {
            // A length of -1 reads to the end of the resource; the key is null, so the URL names
            // the cache entry.
            dataSource.open(new DataSpec(Uri.parse(url), startOffset, length, null));
            // 32 KiB per read; the bytes are thrown away, because the cache write is the point of
            // the run.
            byte[] buffer = new byte[32 * 1024];
            int read;
            while ((read = dataSource.read(buffer, 0, buffer.length)) != DataSource.RESULT_END_OF_INPUT) {
                // cancel(true) sets the interrupt flag; checking after each read turns it into an
                // exception, so the catch below closes the source and reports ERROR_IO.
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedIOException("cache of " + url + " stopped");
                }
                position += read;
            }
        } catch (Exception e) {
            Logger.e(TAG, "cache " + url + " error: ", e);
            closeQuietly(dataSource);
            for (ICacheListener listener : listeners) {
                listener.onCacheError(url, ERROR_IO, String.valueOf(e));
            }
            return;
        }
        closeQuietly(dataSource);
        // The full length comes from the metadata the cache stored for the URL, and is -1 when
        // unknown.
        long fullSize = ContentMetadata.getContentLength(cache.getExoCache().getContentMetadata(url));
        // With an unknown length the range runs to Long.MAX_VALUE, i.e. every cached byte from 0;
        // the count covers all runs so far, not just this one.
        long cacheSize = cache.getExoCache().getCachedBytes(url, 0, fullSize > 0 ? fullSize : Long.MAX_VALUE);
        for (ICacheListener listener : listeners) {
            listener.onCacheFinish(url, startOffset, position, fullSize, cacheSize);
        }
    }

    /**
     * Close errors are swallowed, so they neither hide the original error nor stop the listener
     * calls.
     */
    private static void closeQuietly(DataSource dataSource) {
        try {
            dataSource.close();
        } catch (Exception ignored) {
        }
    }
}
