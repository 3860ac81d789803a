/*
 * Like RemoteInvoker, but hands back the call's result of type T, so getters can be wrapped too.
 */
package com.heytap.heymedia.player.remote;

import android.os.RemoteException;

/**
 * One call to the player service that answers a value; a RemoteException means the binder died.
 */
interface RemoteInvokerWithReturn<T> {
    T invoke() throws RemoteException;
}
