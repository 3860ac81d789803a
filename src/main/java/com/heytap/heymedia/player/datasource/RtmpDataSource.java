/*
 * Wraps an RtmpClient as a forward-only DataSource. Connection state drives opened() and eof(),
 * and size() is always 0. Failures from the client are logged and turned into the same error code
 * that seek() always returns.
 */
package com.heytap.heymedia.player.datasource;

import android.net.Uri;

import com.heytap.heymedia.player.MediaSpec;
import com.heytap.heymedia.player.log.Logger;

import net.butterflytv.rtmp_client.RtmpClient;

public class RtmpDataSource implements DataSource {
    
    private static String TAG = "RtmpDataSource";
    
    private RtmpClient rtmpClient;
    private Uri uri;

    public RtmpDataSource(Uri uri) {
        this.uri = uri;
        rtmpClient = new RtmpClient();
    }

    @Override
    public int open() {
        try {
            // The second argument to open is always false here.
            rtmpClient.open(uri.toString(), false);
        } catch (Exception e) {
            Logger.e(TAG, e);
            return -2080309240;
        }
        return 0;
    }

    @Override
    public long seek(long pos) {
        return -2080309240L;
    }

    @Override
    public int read(byte[] buffer) {
        try {
            return rtmpClient.read(buffer, 0, buffer.length);
        } catch (Exception e) {
            Logger.e(TAG, e);
            return -2080309240;
        }
    }

    @Override
    public int close() {
        try {
            rtmpClient.close();
        } catch (Exception e) {
            Logger.e(TAG, e);
            return -2080309240;
        }
        return 0;
    }

    @Override
    public boolean eof() {
        // End of stream is inferred only from the connection dropping, so eof() is also true
        // before open().
        return !rtmpClient.isConnected();
    }

    @Override
    public long size() {
        return 0;
    }

    @Override
    public boolean opened() {
        return rtmpClient.isConnected();
    }

    @Override
    public String getPath() {
        return uri.toString();
    }

    @Override
    public int cancel() {
        // The result of close() is discarded, so cancel always reports 0.
        close();
        return 0;
    }

    @Override
    public MediaSpec getMediaSpec() {
        return null;
    }

    @Override
    public boolean seekable() {
        return false;
    }
}
