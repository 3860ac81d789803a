// Stand-in for the phone maker's mobile-services SDK (com.heytap.msp, not served by any registry).
package com.heytap.msp.sdk.base.callback;

/** Receives the answer of one SDK call, on the main thread. */
public interface Callback<T> {
    void callback(T t);
}
