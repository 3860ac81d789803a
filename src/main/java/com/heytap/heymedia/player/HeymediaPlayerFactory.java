/*
 * createLocalPlayer makes sure the native library is loaded before building a BasicHeymediaPlayer,
 * and falls back to StandInHeymediaPlayer when linking fails. createRemotePlayer only wraps the
 * context in a RemoteHeymediaPlayerImpl.
 */
package com.heytap.heymedia.player;

import android.content.Context;

import com.heytap.heymedia.player.log.Logger;
import com.heytap.heymedia.player.remote.RemoteHeymediaPlayerImpl;

/**
 * Makes players: a local one running the native player in this process, or a remote one driving
 * a local player in HeymediaPlayerService.
 */
public final class HeymediaPlayerFactory {
    private static final String TAG = "HeymediaPlayerFactory";

    private HeymediaPlayerFactory() {
    }

    /**
     * @return the native player, or the stand-in player where the native player library can't load
     */
    public static HeymediaPlayer createLocalPlayer(Context context) {
        HeymediaPlayerConfig.loadLibrary();
        try {
            return new BasicHeymediaPlayer();
        } catch (LinkageError e) {
            Logger.e(TAG, "native player library is not available, the stand-in player plays: ", e);
            return new StandInHeymediaPlayer();
        }
    }

    public static HeymediaPlayer createRemotePlayer(Context context) {
        return new RemoteHeymediaPlayerImpl(context);
    }
}
