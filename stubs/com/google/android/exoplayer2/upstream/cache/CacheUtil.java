// Stands in for ExoPlayer 2.11's com.google.android.exoplayer2.upstream.cache.CacheUtil.cache,
// which ExoPlayer 2.14.2 (the served version) replaced with CacheWriter: it hands on to CacheWriter.
package com.google.android.exoplayer2.upstream.cache;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CacheUtil {
    /** Progress of {@link #cache}: the requested length, the bytes cached, and those new in this call. */
    public interface ProgressListener {
        void onProgress(long requestLength, long bytesCached, long newBytesCached);
    }

    private CacheUtil() {
    }

    /** Reads dataSpec from upstream into the cache, blocking until it is cached. */
    public static void cache(DataSpec dataSpec, Cache cache, @Nullable CacheKeyFactory cacheKeyFactory,
                             DataSource upstream, @Nullable ProgressListener progressListener,
                             @Nullable AtomicBoolean isCanceled) throws IOException, InterruptedException {
        if (isCanceled != null && isCanceled.get()) {
            throw new InterruptedException();
        }
        CacheDataSource dataSource = new CacheDataSource(cache, upstream, new com.google.android.exoplayer2.upstream.FileDataSource(),
                new CacheDataSink(cache, CacheDataSink.DEFAULT_FRAGMENT_SIZE), 0, null, cacheKeyFactory);
        CacheWriter.ProgressListener listener = progressListener == null ? null
                : progressListener::onProgress;
        // Cancellation is read only once, above, before copying starts. Setting isCanceled later
        // does not stop this write, unlike ExoPlayer 2.11, which checks it throughout the copy.
        new CacheWriter(dataSource, dataSpec, null, listener).cache();
    }
}
