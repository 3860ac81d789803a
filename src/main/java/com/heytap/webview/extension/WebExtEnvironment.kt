package com.heytap.webview.extension

/**
 * Switches shared by the web container.
 */
object WebExtEnvironment {
    /**
     * When true, JS API arguments are logged (see CommonReportExecutor).
     */
    @JvmStatic
    var debug: Boolean = false
}
