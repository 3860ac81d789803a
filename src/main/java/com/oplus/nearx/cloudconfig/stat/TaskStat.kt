/*
 * Tracks one config item's progress as a step number and reports how it ends. Each onStep call
 * records the step and logs it, and onSuccess only logs. onFailure logs, then passes the last
 * recorded step and the cause first to the state listener and then to the control's exception
 * handler. The reported step is therefore whatever onStep last set, or 0 if onStep was never
 * called. Instances come only from create, because the constructor is private.
 */
package com.oplus.nearx.cloudconfig.stat

import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.impl.CloudConfigStateListener

/**
 * What happened to one config item on its way from the server to the disk: its steps, and at the
 * end success, or the failure reported to the state listener.
 */
class TaskStat private constructor(
    val stateCode: Int,
    val productId: String,
    val configId: String,
    val configType: Int,
    val version: Int,
    val niceCheckCode: Int,
    val packageName: String,
    private val ctrl: CloudConfigCtrl,
    private val stateListener: CloudConfigStateListener,
    private val log: (String) -> Unit
) {
    /**
     * Volatile so that a step set on one thread is seen by onFailure or toString running on
     * another.
     */
    @Volatile
    var step: Int = 0
        private set

    fun onStep(step: Int, message: String = "") {
        this.step = step
        log("config[$configId] v$version step $step $message")
    }

    fun onSuccess() {
        log("config[$configId] v$version applied")
    }

    /**
     * The step in the log and in both reports is read from the field, so call onStep before any
     * work that can fail.
     */
    fun onFailure(cause: Throwable) {
        log("config[$configId] v$version failed at step $step: $cause")
        stateListener.onFailureWithThrowable(configType, configId, step, cause)
        ctrl.handleException("config[$configId] failed at step $step", cause)
    }

    override fun toString(): String =
        "TaskStat(productId=$productId, configId=$configId, type=$configType, version=$version, step=$step)"

    companion object {
        /**
         * JvmStatic lets Java call TaskStat.create directly. This is the only way to build an
         * instance.
         */
        @JvmStatic
        fun create(
            stateCode: Int,
            productId: String,
            configId: String,
            configType: Int,
            version: Int,
            niceCheckCode: Int,
            packageName: String,
            ctrl: CloudConfigCtrl,
            stateListener: CloudConfigStateListener,
            log: (String) -> Unit
        ): TaskStat = TaskStat(
            stateCode, productId, configId, configType, version, niceCheckCode, packageName,
            ctrl, stateListener, log
        )
    }
}
