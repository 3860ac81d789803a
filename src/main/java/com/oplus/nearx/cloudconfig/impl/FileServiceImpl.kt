/*
 * Holds the file service's shared state: fileCache keeps the last File seen per configId, and
 * observers keeps one Observable per configId, which the watch and dispose lambdas read and
 * change.
 */
package com.oplus.nearx.cloudconfig.impl

import com.oplus.common.Logger
import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.observable.Observable
import java.io.File
import java.util.concurrent.ConcurrentHashMap

internal class FileServiceImpl(
    private val cloudconfig: CloudConfigCtrl,
    private val logger: Logger
) {


    val fileCache: ConcurrentHashMap<String, File> = ConcurrentHashMap()
    val observers: ConcurrentHashMap<String, Observable<File>> = ConcurrentHashMap()


    internal fun log(message: Any?, tag: String = "FileService") {
        logger.d(tag, message.toString())
    }


}
