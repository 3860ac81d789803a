/*
 * Wraps one void service call as a value, leaving the RemoteException to whoever runs it.
 */
package com.heytap.heymedia.player.remote;

import android.os.RemoteException;

/**
 * One call to the player service; a RemoteException means the binder died.
 */
interface RemoteInvoker {
    void invoke() throws RemoteException;
}
