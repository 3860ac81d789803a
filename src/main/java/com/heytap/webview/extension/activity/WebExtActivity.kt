/*
 * Open, empty subclass of AbstractWebExtActivity that other code can extend.
 */
package com.heytap.webview.extension.activity

open class WebExtActivity : AbstractWebExtActivity() {
}
