/*
 * ConfigTrace holds one config's load state and the observers registered on it, and the Int
 * extensions read its state codes. isStateUpdated lets a caller act only when the state has moved
 * since its last check.
 */
package com.oplus.nearx.cloudconfig.bean

import com.oplus.nearx.cloudconfig.datasource.DirConfig

/**
 * What is known of one config while it is loaded: its type, version, local path and load state
 * (0 new, 1 loaded from the local copy, 10 checking for an update, 40 failed, 200 updated).
 */
class ConfigTrace @JvmOverloads constructor(
    val dirConfig: DirConfig,
    val configId: String,
    var configType: Int = 0,
    var configVersion: Int = -1,
    var isHardcode: Boolean = false,
    var preload: Boolean = false
) {
    /**
     * Volatile, so a state written on one thread is seen at once by readers on other threads.
     */
    @Volatile
    var state: Int = 0

    /** The step a failure happened at, or 0. */
    var step: Int = 0

    var configPath: String = ""

    val version: Int
        get() = configVersion

    private var lastState: Int = 0

    /** Those following this trace's state (the observable query executors). */
    private val observers = java.util.concurrent.CopyOnWriteArrayList<Any>()

    fun registerObserver(observer: Any) {
        // addIfAbsent keeps one entry per observer. The copy-on-write list lets the observers be
        // walked while others register or leave.
        observers.addIfAbsent(observer)
    }

    fun removeObserver(observer: Any) {
        observers.remove(observer)
    }

    /** True when [state] differs from the state last seen by this call, which then remembers it. */
    fun isStateUpdated(state: Int): Boolean {
        // Example: with lastState 0, isStateUpdated(1) returns true, a second isStateUpdated(1)
        // returns false, and then isStateUpdated(200) returns true.
        val changed = state != lastState
        lastState = state
        return changed
    }

    fun describe(withStep: Boolean = false): String =
        "ConfigTrace(configId=$configId, type=$configType, version=$configVersion, state=$state" +
                (if (withStep) ", step=$step" else "") + ", path=$configPath)"

    override fun toString(): String = describe(true)
}

/** The config has a usable local copy. */
fun Int.isLoaded(): Boolean = this == 1 || this == 200

/** Loading or updating the config failed. */
fun Int.isFailed(): Boolean = this == 40

/** A newer version of the config was applied. */
fun Int.isChanged(): Boolean = this == 200
