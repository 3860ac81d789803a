/*
 * Caches the new file for configId and emits it to the observer under that key; repeating the
 * cached path is ignored.
 */
package com.oplus.nearx.cloudconfig.impl

import java.io.File

internal class FileServiceWatchLambda2(private val impl: FileServiceImpl) :
  Function2<String, File, Unit> {
  override fun invoke(configId: String, file: File) {
    val old = impl.fileCache.get(configId)
    if (old != file) {
      impl.fileCache.put(configId, file)
      impl.observers.filter {
        it.key == configId
      }.forEach {
        it.value.emit(file)
      }
      impl.log("on File configChanged: $configId -> $file ..")
    }
  }
}
