/*
 * Turns config state changes into emissions of the query tag on an observable. invoke receives a
 * state, onStateChanged decides whether to fire, and fireEvent emits and marks the executor as
 * subscribed. A change reported by the state or by configTrace always fires. After the config is
 * fetched, a failed state, or a loaded one while fireUntilFetched is off, fires only while nothing
 * has been emitted yet. Errors pass to the observable through onError.
 */
package com.oplus.nearx.cloudconfig.impl

import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.bean.ConfigTrace
import com.oplus.nearx.cloudconfig.bean.isLoaded
import com.oplus.nearx.cloudconfig.bean.isChanged
import com.oplus.nearx.cloudconfig.bean.isFailed
import com.oplus.nearx.cloudconfig.observable.Observable
import com.oplus.nearx.cloudconfig.observable.OnErrorSubscriber
import java.util.concurrent.atomic.AtomicBoolean

internal class ObservableQueryExecutor<T> : QueryExecutor<T>(), OnErrorSubscriber,
    Function1<Any?, Unit> {

    internal lateinit var configTrace: ConfigTrace
    private lateinit var observable: Observable<String>
    internal lateinit var cloudConfigCtrl: CloudConfigCtrl
    /**
     * Set by the first fireEvent and never cleared, so the first-time branches below run at most
     * once per executor.
     */
    private var subscribed: AtomicBoolean = AtomicBoolean(false)

    fun onStateChanged(state: Int) {
        when {
            state.isChanged() || configTrace.isStateUpdated(state) -> {
                val msg = "onConfigChanged, fireEvent with state: ${configTrace.describe()}..."
                fireEvent(msg)
            }
            cloudConfigCtrl.isConfigFetched && !subscribed.get() -> {
                when {
                    // A loaded state fires here only when fireUntilFetched is false; a failed
                    // state fires regardless of that flag.
                    state.isLoaded() && !cloudConfigCtrl.fireUntilFetched -> {
                        val msg = "onConfigLoaded, fireEvent for first time, state: ${configTrace.describe()}"
                        fireEvent(msg)
                    }
                    state.isFailed() -> {
                        val msg = "onConfigFailed, fireEvent for first time, state: ${configTrace.describe(true)}"
                        fireEvent(msg)
                    }
                    else -> {
                        val msg = "onConfigStateChanged,  need not fireEvent, state: ${configTrace.describe()}"
                        cloudConfigCtrl.logger.v(configId, msg)
                    }
                }
            }
            else -> {
                val msg = "onConfigStateChanged,  needn't fireEvent, state: ${configTrace.describe()}"
                cloudConfigCtrl.logger.v(configId, msg)
            }
        }
    }

    private fun fireEvent(msg: String) {
        // Emits tag, the query's tag inherited from QueryExecutor, not the log message.
        observable.emit(tag)
        subscribed.set(true)
        cloudConfigCtrl.logger.v(configId, msg)
    }

    override fun onError(e: Throwable) {
        observable.error(e)
    }

    override fun invoke(state: Any?) {
        // The state must be a Number; any other value fails this cast.
        onStateChanged((state as Number).toInt())
    }
}
