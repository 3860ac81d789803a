/*
 * Added through WebExtManager.addErrorHandler; WebExtFragment reports only main-frame errors, and
 * reports SSL errors after it has already cancelled the load.
 */
package com.heytap.webview.extension.config

import android.net.http.SslError
import com.heytap.webview.extension.jsapi.IJsApiFragmentInterface

/**
 * Told of the load errors of the pages.
 */
interface IErrorHandler {
    fun onReceivedError(fragment: IJsApiFragmentInterface, errorCode: Int, description: String)

    fun onReceivedSslError(fragment: IJsApiFragmentInterface, error: SslError)
}
