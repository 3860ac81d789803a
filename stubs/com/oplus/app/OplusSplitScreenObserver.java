// Stand-in for the phone maker's system split-screen observer (com.oplus.app.OplusSplitScreenObserver, not
// served by any registry): receives split-screen state changes sent through OplusSplitScreenManager.
package com.oplus.app;

import android.os.Bundle;

public class OplusSplitScreenObserver {
    public void onStateChanged(String event, Bundle bundle) {
    }
}
