/*
 * Removes configId's observer from the impl, so later file changes no longer reach it.
 */
package com.oplus.nearx.cloudconfig.impl

internal class FileServiceObserveFileLambda2(
  private val impl: FileServiceImpl,
  private val configId: String
) : Function0<Unit> {

  override fun invoke() {
    impl.observers.remove(configId)
  }
}
