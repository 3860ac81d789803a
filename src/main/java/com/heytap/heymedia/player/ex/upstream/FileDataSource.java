/*
 * Adapts the player's DataSource onto one ExoPlayer FileDataSource that lives as long as this
 * object, forwarding every call to it. Only the listener and the DataSpec are converted on the way
 * in, through ExoAdapters. Calls follow ExoPlayer's order: open before read, and close after.
 */
package com.heytap.heymedia.player.ex.upstream;

import android.net.Uri;

import com.heytap.heymedia.player.datasource.DataSpec;

import java.io.IOException;

/**
 * Reads a local file (ExoPlayer's FileDataSource underneath).
 */
public final class FileDataSource implements DataSource {
    /**
     * Created once per wrapper, so one instance reads only one spec at a time.
     */
    private final com.google.android.exoplayer2.upstream.FileDataSource fileDataSource =
            new com.google.android.exoplayer2.upstream.FileDataSource();

    public FileDataSource() {
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
        // The wrapper itself is handed over because TransferListener's callbacks take a player
        // DataSource, which the inner ExoPlayer source is not.
        fileDataSource.addTransferListener(ExoAdapters.toExo(this, transferListener));
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        return fileDataSource.open(ExoAdapters.toExo(dataSpec));
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        return fileDataSource.read(buffer, offset, readLength);
    }

    @Override
    public Uri getUri() {
        return fileDataSource.getUri();
    }

    @Override
    public void close() throws IOException {
        fileDataSource.close();
    }
}
