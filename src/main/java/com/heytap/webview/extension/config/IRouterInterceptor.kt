/*
 * Added through WebExtManager.addRouterInterceptor; WebExtRouter.startUrl starts no activity once
 * an interceptor returns true.
 */
package com.heytap.webview.extension.config

import android.content.Context
import com.heytap.webview.extension.activity.RouterData

/**
 * Sees each route before its activity starts; returning true means it handled the route.
 */
interface IRouterInterceptor {
    fun intercept(context: Context, router: RouterData): Boolean
}
