// Stand-in for the phone maker's mobile-services SDK (com.heytap.msp, not served by any registry).
package com.heytap.msp.sdk.common.dialog;

/** The buttons of a CommonDialog. */
public interface OnCallback {
    void confirm();

    void cancel();
}
