/*
 * Dispose action for an executor: removes it from its configTrace's observers and logs the
 * unregistering under its configId.
 */
package com.oplus.nearx.cloudconfig.impl

internal class ObservableQueryExecutorObservableLambda(
  private val executor: ObservableQueryExecutor<*>
) : Function0<Unit> {

  override fun invoke() {
    executor.configTrace.removeObserver(executor)
    executor.cloudConfigCtrl.logger.v(executor.configId,
        "onDisposed, unregister current observable ... ")
  }
}
