/*
 * WebExtFragment sends both success forms as code 0, and fail with the given code.
 */
package com.heytap.webview.extension.jsapi;

import org.json.JSONObject;

/**
 * Returns the result of one JS API call to the page.
 */
public interface IJsApiCallback {
    void success();

    void success(JSONObject result);

    void fail(int code, String message);
}
