// Stand-in for the phone maker's mobile-services SDK (com.heytap.msp, not served by any registry).
package com.heytap.msp.sdk.base.callback;

/** Told whether the services app must be upgraded. */
public interface UpgradeCallback {
    void onUpgrade(boolean needUpgrade);
}
