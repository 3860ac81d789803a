package com.heytap.webview.extension.jsapi;

import android.app.Activity;
import android.content.Intent;

/**
 * What a JS API executor may ask of the page that called it.
 */
public interface IJsApiFragmentInterface {
    /**
     * The activity the page is shown in, or null once it is detached.
     */
    Activity getActivity();

    /**
     * Starts an activity; its result goes to the observer.
     */
    void startActivityForResult(Intent intent, int requestCode, IWaitForResultObserver observer);

    /**
     * Asks for runtime permissions; the answer goes to the observer.
     */
    void requestPermissions(String[] permissions, IWaitForPermissionObserver observer);
}
