/*
 * Runs the executor's query whenever a value arrives, ignoring that value; a null result is
 * reported through onError as an IllegalStateException and is still returned.
 */
package com.oplus.nearx.cloudconfig.impl

import com.oplus.nearx.cloudconfig.bean.EntityQueryParams

internal class ObservableQueryExecutorQueryEntitiesLambda(
  private val executor: ObservableQueryExecutor<*>,
  private val queryParams: EntityQueryParams,
  private val adapter: IDataWrapper
) : Function1<String, Any?> {

  override fun invoke(it: String): Any? {
    val result = executor.queryEntities<Any>(queryParams, adapter)
    if (result == null) executor.onError(IllegalStateException("未匹配到符合条件的数据"))
    return result
  }
}
