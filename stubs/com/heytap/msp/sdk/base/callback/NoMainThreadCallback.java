// Stand-in for the phone maker's mobile-services SDK (com.heytap.msp, not served by any registry).
package com.heytap.msp.sdk.base.callback;

/** A Callback called on the thread that produced the answer, not the main thread. */
public abstract class NoMainThreadCallback<T> implements Callback<T> {
}
