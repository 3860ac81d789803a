/*
 * Default retry policy: logs a warning on each failed request, keeps no state to reset, and always
 * returns a fixed interval of 30 * 1000.
 */
package com.oplus.nearx.cloudconfig.retry

import android.content.Context
import com.oplus.nearx.cloudconfig.CloudConfigCtrl

/**
 * @Describe 默认请求重试策略
 */
class DefaultRetryPolicy : IRetryPolicy {
    private var cloudConfigCtrl: CloudConfigCtrl? = null

    override fun init(cloudConfigCtrl: CloudConfigCtrl, context: Context, map: Map<String, String>) {
        this.cloudConfigCtrl = cloudConfigCtrl
    }

    override fun onRequestFailed(tag: String) {
        // Before init sets the controller, this is null and failures are silently ignored.
        cloudConfigCtrl?.logger?.w("DefaultRetryPolicyTAG", "request failed.....default policy catch")
    }

    override fun reset() {

    }

    override fun getRetryInterval(): Long {
        return 30 * 1000
    }

}
