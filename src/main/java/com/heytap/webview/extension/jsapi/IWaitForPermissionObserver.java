/*
 * WebExtFragment calls it once, for the request code it generated.
 */
package com.heytap.webview.extension.jsapi;

/**
 * Receives the answer to a permission request made for a page.
 */
public interface IWaitForPermissionObserver {
    void onResult(String[] permissions, int[] grantResults);
}
