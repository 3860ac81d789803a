package com.heytap.webview.extension.jsapi

/**
 * An executor and whether it must run on the main thread.
 */
data class ExecutorInfo(val executor: IJsApiExecutor, val uiThread: Boolean)
