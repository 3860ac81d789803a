/*
 * Adapts a cache-backed reader to the player's DataSource contract, with a one-way switch that
 * stops using the cache. Each IO method wraps its work in a DataSourceOperation passed to
 * DataSourceUtils.run, and every one of those operations treats a 416 response as end of stream
 * and closes the current source on an exception. Reads start on the CacheDataSource; fallback()
 * only sets a volatile flag, and the next open or read moves to the upstream source, reopening it
 * at the current position when the cache was serving data. Position, length and the opened and eof
 * flags are shared by all operations and by eof().
 */
package com.heytap.heymedia.player.datasource;

import android.net.Uri;

import com.heytap.heymedia.player.MediaSpec;
import com.heytap.heymedia.player.ex.upstream.DataSpec;
import com.heytap.heymedia.player.ex.upstream.cache.CacheDataSource;
import com.heytap.heymedia.player.ex.upstream.cache.CacheSpan;
import com.heytap.heymedia.player.log.Logger;
import com.heytap.heymedia.player.util.DataSourceUtils;

/**
 * FallbackCacheDataSource
 *
 * This dataSource use CacheDataSource by default.
 * thus{@code CacheDataSource read from upstream DataSource}
 *
 * when invoke {@code fallback()}, this dataSource is going to read data from upstream DataSource
 * on the next {@code open} or {@code read}.
 *
 */
public class FallbackCacheDataSource implements DataSource, DataSourceCache, DataSourceFallback {

    private static String TAG = "FallbackCacheDataSource";

    private final Uri mUri;
    private final MediaSpec mMediaSpec;

    private final CacheDataSource mCacheDataSource;
    private final com.heytap.heymedia.player.ex.upstream.DataSource mUpstreamDataSource;

    private boolean mOpened = false;
    private boolean mEof = false;
    /**
     * Stream length reported by the last open(), or -1 while unknown; eof() ignores the length
     * check while it is -1.
     */
    private long mLength = -1;
    private long mCurrentPosition = 0;

    /**
     * Volatile because fallback() may be called from a thread other than the reading one; it is
     * consumed and cleared by fallbackToUpstream().
     */
    private volatile boolean mPendingDisableCache = false;

    /* Either the cache data source or the upstream data source */
    private com.heytap.heymedia.player.ex.upstream.DataSource mCurrentDataSource;

    FallbackCacheDataSource(Uri uri, MediaSpec mediaSpec, CacheDataSource cacheDataSource) {
        mUri = uri;
        mMediaSpec = mediaSpec;
        mCacheDataSource = cacheDataSource;
        mUpstreamDataSource = cacheDataSource.getUpstreamDataSource();
        mCurrentDataSource = mCacheDataSource;
    }

    /**
     * once the method {@code open} or {@code read} has called,
     * this dataSource will fallback to upstream.
     */
    @Override
    public void fallback() {
        mPendingDisableCache = true;
    }

    /**
     * Called after a successful close, so a closed source reports not opened and eof() returns
     * true until the next open or seek.
     */
    private void reset() {
        mOpened = false;
        mCurrentPosition  = 0;
    }

    @Override
    public int open() {
        return (int) DataSourceUtils.run(new DataSourceUtils.DataSourceOperation() {

            @Override
            public long execute() throws Exception {
                // Applying a pending fallback first means the open below already goes to the
                // upstream source.
                fallbackToUpstream();

                DataSpec dataSpec = new DataSpec(mUri);
                // Opens from the start of the URI and records the returned length for eof() and
                // for seeking to the end.
                mLength = mCurrentDataSource.open(dataSpec);
                mOpened = true;
                mEof = false;
                return 0;
            }

            @Override
            public void handleInvalidResponseCode(int responseCode) {
                // HTTP 416 (range not satisfiable) means the requested position is past the data,
                // so the source is marked finished at its known length.
                if (responseCode == 416) { /* Reach eof */
                    mOpened = false;
                    mEof = true;
                    mCurrentPosition = mLength;
                }
            }

            @Override
            public void handleException(final Exception exception) throws Exception {
                mCurrentDataSource.close();
            }

            @Override
            public void handleFinally() {
            }
        }, mUri.toString(), "open", TAG);
    }

    @Override
    public long seek(long pos) {
        return DataSourceUtils.run(new DataSourceUtils.DataSourceOperation() {

            @Override
            public long execute() throws Exception {
                Logger.i(TAG, "seek to: " + pos + ".");
                // Closing first resets the position and opened flag, so a failed open below leaves
                // the source closed rather than pointing at the old position.
                close();
                // Seeking exactly to a known length opens nothing and just marks eof; for example,
                // with mLength 1000, seek(1000) returns 1000 with eof() true.
                if (mLength != -1 && pos == mLength) {
                    mEof = true;
                    mOpened = false;
                    mCurrentPosition = mLength;
                    return mCurrentPosition;
                }

                // Opens an unbounded range starting at pos; unlike open(), the returned length is
                // not stored, so mLength keeps its earlier value. A pending fallback is not
                // applied here.
                DataSpec dataSpec = new DataSpec(mUri, pos, -1, null);
                mCurrentDataSource.open(dataSpec);
                mCurrentPosition = pos;
                mOpened = true;
                mEof = false;

                return pos;
            }

            @Override
            public void handleInvalidResponseCode(int responseCode) {
                if (responseCode == 416) { /* Reach eof */
                    mOpened = false;
                    mEof = true;
                    mCurrentPosition = mLength;
                }
            }

            @Override
            public void handleException(final Exception exception) throws Exception {
                mCurrentDataSource.close();
            }

            @Override
            public void handleFinally() {
            }
        }, mUri.toString(), "seek", TAG);
    }

    @Override
    public int read(final byte[] buffer) {
        return (int) DataSourceUtils.run(new DataSourceUtils.DataSourceOperation() {

            @Override
            public long execute() throws Exception {
                fallbackToUpstream();

                // eof() is also true when the source is not opened, so a read before open or after
                // close returns this error code without touching the underlying source.
                if (eof()) {
                    return -2080309240L;
                }

                int bytesRead = mCurrentDataSource.read(buffer, 0, buffer.length);
                // -1 from the underlying read marks end of stream; it is latched in mEof and
                // reported with the same error code as the eof check above.
                if (bytesRead == -1) {
                    mEof = true;
                    return -2080309240L;
                } else if (bytesRead < 0) {
                    Logger.e(TAG, "Read data failed! Return value: " + bytesRead + "\n");
                } else {
                    mCurrentPosition += bytesRead;
                }

                return bytesRead;
            }

            @Override
            public void handleInvalidResponseCode(int responseCode) {
                if (responseCode == 416) { /* Reach eof */
                    mOpened = false;
                    mEof = true;
                    mCurrentPosition = mLength;
                }
            }

            @Override
            public void handleException(final Exception exception) throws Exception {
                mCurrentDataSource.close();
            }

            @Override
            public void handleFinally() {
            }
        }, mUri.toString(), "read", TAG);
    }

    @Override
    public int close() {
        return (int) DataSourceUtils.run(new DataSourceUtils.DataSourceOperation() {

            @Override
            public long execute() throws Exception {
                mCurrentDataSource.close();
                reset();
                return 0;
            }

            @Override
            public void handleInvalidResponseCode(int responseCode) {
                if (responseCode == 416) { /* Reach eof */
                    mOpened = false;
                    mEof = true;
                    mCurrentPosition = mLength;
                }
            }

            @Override
            public void handleException(final Exception exception) throws Exception {
                mCurrentDataSource.close();
            }

            @Override
            public void handleFinally() {
            }
        }, mUri.toString(), "close", TAG);
    }

    @Override
    public boolean eof() {
        // True when eof was latched, when the source is closed, or when the known length has been
        // reached; for example, mLength 1000 and mCurrentPosition 1000 give true, while mLength -1
        // leaves only the first two checks.
        return mEof || !mOpened || (mLength != -1 && mCurrentPosition >= mLength);
    }

    @Override
    public long size() {
        return mLength;
    }

    @Override
    public boolean opened() {
        return mOpened;
    }

    @Override
    public String getPath() {
        return mUri.toString();
    }

    @Override
    public MediaSpec getMediaSpec() {
        return mMediaSpec;
    }

    /**
     * Closes only the upstream source, whichever source is current, and ignores any exception so
     * cancel always returns 0.
     */
    @Override
    public int cancel() {
        try {
            mUpstreamDataSource.close();
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * Runs only once per fallback() call, because the flag is cleared at the end even when
     * reopening fails. mCurrentDataSource is never set back to the cache, so the switch is
     * permanent.
     */
    private void fallbackToUpstream() {
        if (!mPendingDisableCache) {
            return;
        }

        if (mCurrentDataSource != mUpstreamDataSource) {
            // When the cache is serving data, the upstream source is not positioned at the current
            // offset, so both are closed and the upstream is reopened at mCurrentPosition.
            // Otherwise the swap happens without reopening.
            if (mCacheDataSource.isReadingFromCache()) {
                /* Reopen the upstream at the current position */
                Logger.w(TAG, "data source read from cache");
                try {
                    mCacheDataSource.close();
                    mUpstreamDataSource.close();
                    DataSpec dataSpec = new DataSpec(mUri, mCurrentPosition, -1, null);
                    mUpstreamDataSource.open(dataSpec);
                } catch (Exception e) {
                    Logger.e(TAG, "re-open upstream cache");
                }
            }
            mCurrentDataSource = mUpstreamDataSource;
        }
        mPendingDisableCache = false;
    }

    @Override
    public void removeCache(String key) {
        try {
            // Releases the hole span for the key, starting at 0 with length -1; failures are only
            // logged.
            mCacheDataSource.getCache().releaseHoleSpan(new CacheSpan(key, 0, -1));
        } catch (Exception e) {
            Logger.e(TAG, "Remove cache of [" + key +"] failed!", e);
        }
    }

    @Override
    public boolean seekable() {
        return true;
    }

}
