/*
 * Broadcasts page load errors and SSL errors to every registered handler in the order added, so
 * several handlers can each react to the same failure.
 */
package com.heytap.webview.extension

import android.net.http.SslError

import com.heytap.webview.extension.config.IErrorHandler
import com.heytap.webview.extension.jsapi.IJsApiFragmentInterface

class ErrorHandlerGroup : IErrorHandler {
    private val errorHandlers = mutableListOf<IErrorHandler>()

    /**
     * Returns the list's add result, which is always true, since duplicates are kept.
     */
    fun add(handler: IErrorHandler) = errorHandlers.add(handler)

    override fun onReceivedError(fragment: IJsApiFragmentInterface, errorCode: Int, description: String) {
        errorHandlers.forEach {
            it.onReceivedError(fragment, errorCode, description)
        }
    }

    override fun onReceivedSslError(fragment: IJsApiFragmentInterface, error: SslError) {
        errorHandlers.forEach {
            it.onReceivedSslError(fragment, error)
        }
    }
}
