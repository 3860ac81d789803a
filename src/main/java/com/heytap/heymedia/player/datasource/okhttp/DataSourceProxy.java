/*
 * Adapts an upstream data source to the player's DataSource interface, tracking whether it is
 * open, whether the end of the stream was reached, the total length and the current byte position.
 * Open, seek, read and close each run their work through DataSourceUtils.run, with callbacks that
 * treat a 416 response code as end of stream and close the upstream source from handleException.
 * The length comes only from open. Seek closes and reopens at a byte offset, read advances the
 * position, and eof compares the position with the length. Cancel closes the upstream source
 * directly and resets state.
 */
package com.heytap.heymedia.player.datasource.okhttp;

import android.net.Uri;

import com.heytap.heymedia.player.MediaSpec;
import com.heytap.heymedia.player.datasource.DataSource;
import com.heytap.heymedia.player.datasource.DataSpec;
import com.heytap.heymedia.player.log.Logger;
import com.heytap.heymedia.player.util.DataSourceUtils;

public class DataSourceProxy implements DataSource {

    private static String TAG = "CacheDataSourceProxy";

    private final Uri mUri;
    private final MediaSpec mMediaSpec;
    private final com.heytap.heymedia.player.ex.upstream.DataSource mDataSource;
    private boolean mOpened = false;
    private boolean mEof = false;
    /**
     * Total byte length reported by the upstream open; -1 means unknown. Seek does not change it,
     * so it keeps the value from the last open.
     */
    private long mLength = -1;
    /**
     * Byte offset of the next read. Open does not set it, so after open it still holds 0 from
     * construction or from the last reset.
     */
    private long mCurrentPosition = 0;

    public DataSourceProxy(Uri uri, MediaSpec mediaSpec, com.heytap.heymedia.player.ex.upstream.DataSource dataSource) {
        mUri = uri;
        mMediaSpec = mediaSpec;
        mDataSource = dataSource;
    }

    /**
     * Clears only the open flag and the position; mEof and mLength survive, so eof() can still
     * report true after close.
     */
    private void reset() {
        mOpened = false;
        mCurrentPosition = 0;
    }

    @Override
    public int open() {
        return (int) DataSourceUtils.run(new DataSourceUtils.DataSourceOperation() {
            @Override
            public long execute() throws Exception {
                DataSpec dataSpec = new DataSpec(mUri);
                mLength = mDataSource.open(dataSpec);
                mOpened = true;
                mEof = false;
                // Returns 0 as a status code, not the length; callers get the length through
                // size().
                return 0;
            }

            @Override
            public void handleInvalidResponseCode(int responseCode) {
                // 416: requested range not satisfiable, treated as end of stream
                if (responseCode == 416) {
                    mOpened = false;
                    mEof = true;
                    // Moving the position to the length makes eof() true through either check;
                    // when the length is -1, mEof alone carries it.
                    mCurrentPosition = mLength;
                }
            }

            @Override
            public void handleException(Exception exception) throws Exception {
                mDataSource.close();
            }

            @Override
            public void handleFinally() {
            }
        }, mUri.toString(), "open", TAG);
    }

    @Override
    public boolean seekable() {
        // Unknown (-1) and zero lengths both report not seekable.
        return mLength > 0;
    }

    @Override
    public long seek(final long pos) {
        return DataSourceUtils.run(new DataSourceUtils.DataSourceOperation() {
            @Override
            public long execute() throws Exception {
                Logger.i(TAG, "seek to: " + pos + ".");
                // The previous upstream connection is closed before opening a new range; close()
                // returns at once if nothing is open.
                close();
                // Seeking exactly to a known length makes no request. For example, with length
                // 1000, seek(1000) marks end of stream and returns 1000, while seek(500) opens the
                // range starting at 500 with unbounded length and returns 500.
                if (mLength == -1 || pos != mLength) {
                    DataSpec dataSpec = new DataSpec(mUri, pos, -1, null);
                    // The length returned by this open is ignored, so mLength is not updated by
                    // seeking.
                    mDataSource.open(dataSpec);
                    mCurrentPosition = pos;
                    mOpened = true;
                    mEof = false;
                    return pos;
                } else {
                    mEof = true;
                    mCurrentPosition = mLength;
                    return mCurrentPosition;
                }
            }

            @Override
            public void handleInvalidResponseCode(int responseCode) {
                // 416: requested range not satisfiable, treated as end of stream
                if (responseCode == 416) {
                    mOpened = false;
                    mEof = true;
                    mCurrentPosition = mLength;
                }
            }

            @Override
            public void handleException(Exception exception) throws Exception {
                mDataSource.close();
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
                // Once eof() is true, reads return 0 without touching the upstream source.
                if (!eof()) {
                    final int readLength = mDataSource.read(buffer, 0, buffer.length);
                    // -1 signals end of input
                    if (readLength == -1) {
                        mEof = true;
                        // Returns 0 rather than -1, so a caller must check eof() to tell end of
                        // stream from an empty read.
                        return 0;
                    } else if (readLength < 0) {
                        Logger.e(TAG, "Read data failed! Return value: " + readLength + "\n");
                        // Any other negative value is passed through to the caller unchanged.
                        return readLength;
                    }
                    mCurrentPosition += readLength;
                    return readLength;
                }
                return 0;
            }

            @Override
            public void handleInvalidResponseCode(int responseCode) {
                // 416: requested range not satisfiable, treated as end of stream
                if (responseCode == 416) {
                    mOpened = false;
                    mEof = true;
                    mCurrentPosition = mLength;
                }
            }

            @Override
            public void handleException(Exception exception) throws Exception {
                mDataSource.close();
            }

            @Override
            public void handleFinally() {
            }
        }, mUri.toString(), "read", TAG);
    }

    @Override
    public int close() {
        // Repeated calls return 0 without touching the upstream source.
        if (!mOpened) {
            return 0;
        }
        return (int) DataSourceUtils.run(new DataSourceUtils.DataSourceOperation() {
            @Override
            public long execute() throws Exception {
                mDataSource.close();
                return 0;
            }

            @Override
            public void handleInvalidResponseCode(int responseCode) {
                // 416: requested range not satisfiable, treated as end of stream
                if (responseCode == 416) {
                    mOpened = false;
                    mEof = true;
                    mCurrentPosition = mLength;
                }
            }

            @Override
            public void handleException(Exception exception) throws Exception {
                mDataSource.close();
            }

            @Override
            public void handleFinally() {
                // The open flag and position are reset in handleFinally rather than in execute.
                reset();
            }
        }, mUri.toString(), "close", TAG);
    }

    @Override
    public boolean eof() {
        // With length 1000 and position 1000 this is true. With length -1, only mEof can make it
        // true.
        return mEof || (mLength != -1 && mCurrentPosition >= mLength);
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

    @Override
    public int cancel() {
        // Bypasses DataSourceUtils.run; any exception from close is swallowed, 0 is returned, and
        // reset() runs in the finally block even when close throws.
        try {
            mDataSource.close();
            return 0;
        } catch (Exception e) {
            return 0;
        } finally {
            reset();
        }
    }
}
