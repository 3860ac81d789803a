/*
 * A pull-style reader contract: open a spec, read chunks until RESULT_END_OF_INPUT, then close.
 * Listeners added beforehand hear about the transfer.
 */
package com.heytap.heymedia.player.ex.upstream;

import android.net.Uri;

import com.heytap.heymedia.player.datasource.DataSpec;

import java.io.IOException;

/**
 * Reads bytes of a resource (the player's own copy of ExoPlayer's upstream DataSource).
 */
public interface DataSource {
    /**
     * The value read returns at the end; OkHttpDataSource also returns it once a known length is
     * used up.
     */
    int RESULT_END_OF_INPUT = -1;

    void addTransferListener(TransferListener transferListener);

    /**
     * @return the bytes that can be read from the spec's position, or -1 when unknown
     */
    long open(DataSpec dataSpec) throws IOException;

    /**
     * @return bytes read, or RESULT_END_OF_INPUT
     */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    Uri getUri();

    void close() throws IOException;
}
