/*
 * Delivers one value to onDataSent. The value is either sent by sendData or, if none arrives, the
 * constructor default after the timeout posted on the main handler.
 */
package com.heytap.nearx.track.internal.common

import com.heytap.nearx.track.internal.extension.getMainHandler
import com.heytap.nearx.track.internal.extension.runDispatched
import java.util.concurrent.atomic.AtomicBoolean

abstract class TimeoutObserver<T>(
    val data: T? = null,
    timeout: Long = 3000L,
    private val runOnMain: Boolean = false
) : Runnable {

    /**
     * The first successful compareAndSet wins, so later sends and a late timeout are ignored.
     */
    private val lock = AtomicBoolean(false)

    init {
        getMainHandler().postDelayed(this, timeout)
    }

    fun sendData(data: T?) {
        if (lock.compareAndSet(false, true)) {
            getMainHandler().removeCallbacks(this)
            // When the timeout fires, the delivered value may be the default null, cast to T.
            runDispatched(runOnMain) { this@TimeoutObserver.onDataSent(data as T) }
        }
    }

    override fun run() {
        sendData(data)
    }

    abstract fun onDataSent(data: T)
}
