/*
 * Called once, with RESULT_CANCELED and null data when no activity could start.
 */
package com.heytap.webview.extension.jsapi;

import android.content.Intent;

/**
 * Receives the result of an activity started for a page.
 */
public interface IWaitForResultObserver {
    void onResult(int resultCode, Intent data);
}
