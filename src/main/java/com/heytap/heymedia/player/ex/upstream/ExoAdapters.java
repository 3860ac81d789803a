/*
 * Converts data specs both ways between the player and ExoPlayer, and wraps player sources and
 * listeners for ExoPlayer. Specs are copied field by field. A player source is wrapped so
 * ExoPlayer can open, read and close it. A player listener is wrapped so that ExoPlayer's transfer
 * events reach it naming the player source instead of ExoPlayer's. All methods are static and the
 * private constructor blocks instances.
 */
package com.heytap.heymedia.player.ex.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;

/**
 * Joins the player's upstream classes to ExoPlayer's (2.14), which do the work underneath.
 */
public final class ExoAdapters {
    private ExoAdapters() {
    }

    public static com.google.android.exoplayer2.upstream.DataSpec toExo(com.heytap.heymedia.player.datasource.DataSpec spec) {
        // Only uri, position, length and key carry over; ExoPlayer's other spec fields take its
        // constructor defaults.
        return new com.google.android.exoplayer2.upstream.DataSpec(spec.uri, spec.position, spec.length, spec.key);
    }

    public static DataSpec fromExo(com.google.android.exoplayer2.upstream.DataSpec spec) {
        // Returns the upstream subclass, so the result also works as a datasource.DataSpec.
        return new DataSpec(spec.uri, spec.position, spec.length, spec.key);
    }

    /**
     * Lets ExoPlayer read through one of the player's data sources.
     */
    public static com.google.android.exoplayer2.upstream.DataSource toExo(final DataSource source) {
        // A null source maps to null rather than to a wrapper.
        if (source == null) {
            return null;
        }
        return new com.google.android.exoplayer2.upstream.DataSource() {
            // ExoPlayer's listeners are dropped; transfer events come only from listeners added to
            // the wrapped source itself.
            @Override
            public void addTransferListener(TransferListener transferListener) {
            }

            @Override
            public long open(com.google.android.exoplayer2.upstream.DataSpec dataSpec) throws IOException {
                // The result passes through unchanged, so -1 for an unknown length keeps its
                // meaning on both sides.
                return source.open(fromExo(dataSpec));
            }

            @Override
            public int read(byte[] buffer, int offset, int readLength) throws IOException {
                int read = source.read(buffer, offset, readLength);
                // Any negative count becomes ExoPlayer's end-of-input value, e.g. -1 from the
                // player source maps to C.RESULT_END_OF_INPUT.
                return read < 0 ? com.google.android.exoplayer2.C.RESULT_END_OF_INPUT : read;
            }

            @Override
            public Uri getUri() {
                return source.getUri();
            }

            @Override
            public void close() throws IOException {
                source.close();
            }
        };
    }

    /**
     * Tells the player's listener of ExoPlayer's transfers, naming the given source.
     */
    public static TransferListener toExo(final DataSource source,
                                  final com.heytap.heymedia.player.ex.upstream.TransferListener listener) {
        // Each event is forwarded with the given source rather than ExoPlayer's, and the isNetwork
        // flag is dropped.
        return new TransferListener() {
            // The player's listener has no initializing callback, so this event is ignored.
            @Override
            public void onTransferInitializing(com.google.android.exoplayer2.upstream.DataSource s,
                                               com.google.android.exoplayer2.upstream.DataSpec dataSpec, boolean isNetwork) {
            }

            @Override
            public void onTransferStart(com.google.android.exoplayer2.upstream.DataSource s,
                                        com.google.android.exoplayer2.upstream.DataSpec dataSpec, boolean isNetwork) {
                listener.onTransferStart(source, fromExo(dataSpec));
            }

            @Override
            public void onBytesTransferred(com.google.android.exoplayer2.upstream.DataSource s,
                                           com.google.android.exoplayer2.upstream.DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
                listener.onBytesTransferred(source, fromExo(dataSpec), bytesTransferred);
            }

            @Override
            public void onTransferEnd(com.google.android.exoplayer2.upstream.DataSource s,
                                      com.google.android.exoplayer2.upstream.DataSpec dataSpec, boolean isNetwork) {
                listener.onTransferEnd(source, fromExo(dataSpec));
            }
        };
    }
}
