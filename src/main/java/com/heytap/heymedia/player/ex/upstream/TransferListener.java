/*
 * Callbacks that report a data source's transfers, each naming the source and the DataSpec it
 * serves, so one listener can follow several sources.
 */
package com.heytap.heymedia.player.ex.upstream;

import com.heytap.heymedia.player.datasource.DataSpec;

/**
 * Hears of the transfers of a data source.
 */
public interface TransferListener {
    void onTransferStart(DataSource source, DataSpec dataSpec);

    void onBytesTransferred(DataSource source, DataSpec dataSpec, int bytesTransferred);

    void onTransferEnd(DataSource source, DataSpec dataSpec);
}
