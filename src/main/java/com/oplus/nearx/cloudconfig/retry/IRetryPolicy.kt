/*
 * ConfigsUpdateLogic calls onRequestFailed after a failed update check and reset after a good one.
 */
package com.oplus.nearx.cloudconfig.retry

import android.content.Context
import com.oplus.nearx.cloudconfig.CloudConfigCtrl

/**
 * When a failed config request is tried again.
 */
interface IRetryPolicy {
    fun init(cloudConfigCtrl: CloudConfigCtrl, context: Context, map: Map<String, String>)

    fun onRequestFailed(tag: String)

    fun reset()

    /** Milliseconds to wait before the next try. */
    fun getRetryInterval(): Long
}
