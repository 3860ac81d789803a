/*
 * Chains router interceptors so the first one that claims a route stops the rest; the group
 * reports true only if some member intercepted.
 */
package com.heytap.webview.extension

import android.content.Context

import com.heytap.webview.extension.activity.RouterData
import com.heytap.webview.extension.config.IRouterInterceptor

class RouterInterceptorGroup : IRouterInterceptor {
    private val routerInterceptors = mutableListOf<IRouterInterceptor>()

    /**
     * Inserting at index 0 makes the most recently added interceptor run first.
     */
    fun add(routerInterceptor: IRouterInterceptor) = routerInterceptors.add(0, routerInterceptor)

    override fun intercept(context: Context, router: RouterData): Boolean {
        routerInterceptors.forEach {
            if (it.intercept(context, router)) {
                return true
            }
        }
        return false
    }
}
