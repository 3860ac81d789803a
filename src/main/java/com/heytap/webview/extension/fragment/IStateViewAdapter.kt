/*
 * WebExtFragment makes one only when the style gives a status layer, calls onCreate with that
 * layer and its arguments, then forwards load and lifecycle events until onDestroyView.
 */
package com.heytap.webview.extension.fragment

import android.os.Bundle
import android.view.ViewGroup

/**
 * Shows a page's load state (loading, done, error) in the style's status layer.
 */
interface IStateViewAdapter {
    fun onCreate(container: ViewGroup, bundle: Bundle?)

    fun onPageStarted()

    fun onProgressChanged(newProgress: Int)

    fun onPageFinished()

    fun onReceivedError(errorCode: Int, message: CharSequence?)

    fun onSaveInstanceState(bundle: Bundle)

    fun onResume()

    fun onPause()

    fun onDestroy()
}
