/*
 * AnnotationExecutorFactory wraps annotated fragment methods in this interface.
 */
package com.heytap.webview.extension.jsapi;

/**
 * Runs one JS API method called by a page.
 */
public interface IJsApiExecutor {
    void execute(IJsApiFragmentInterface fragment, JsApiObject arguments, IJsApiCallback callback);
}
