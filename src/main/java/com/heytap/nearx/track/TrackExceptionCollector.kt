/*
 * A per-module crash collector: create builds one for a context and a module id. register stores
 * the module's filter and adds this collector to the shared StatExceptionHandler.
 */
package com.heytap.nearx.track

import android.content.Context
import com.heytap.nearx.track.internal.autoevent.StatExceptionHandler

/**
 * Collects a module's crashes once it registers an [IExceptionProcess].
 */
class TrackExceptionCollector private constructor(val context: Context, val moduleId: Long) {

    /** The module's registered process, wrapped for the crash handler. */
    class ExceptionInterceptor(val process: IExceptionProcess)

    /**
     * interceptor stays null until register runs. It is volatile, so a read on another thread sees
     * the latest registration.
     */
    @Volatile
    var interceptor: ExceptionInterceptor? = null
        private set

    /**
     * Calling register again replaces the interceptor and adds this collector to the handler once
     * more.
     */
    fun register(process: IExceptionProcess) {
        interceptor = ExceptionInterceptor(process)
        StatExceptionHandler.instance().addCollector(this)
    }

    companion object {
        @JvmStatic
        fun create(context: Context, moduleId: Long): TrackExceptionCollector =
            TrackExceptionCollector(context, moduleId)
    }
}
