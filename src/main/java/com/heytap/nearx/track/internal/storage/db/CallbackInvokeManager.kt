/*
 * Keeps callbacks in thread-safe maps under generated integer keys that can be handed elsewhere
 * and later traded back; removing returns the callback and drops it. No-argument and one-argument
 * callbacks are kept in separate maps, so a key only works with its matching remove method.
 */
package com.heytap.nearx.track.internal.storage.db

import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

class CallbackInvokeManager {
    private val zeroArgCallbacks: ConcurrentHashMap<Int, () -> Unit> = ConcurrentHashMap()
    private val oneArgCallbacks: ConcurrentHashMap<Int, (Any?) -> Unit> = ConcurrentHashMap()
    /**
     * The fixed seed 23 makes every manager draw the same sequence of offsets.
     */
    private val random: Random = Random(23)

    fun addCallback(callback: (() -> Unit)?): Int {
        return if (callback != null) {
            (callback.hashCode() + random.nextInt(10000)).also {
                zeroArgCallbacks[it] = callback
            }
        } else {
            -1
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> addCallbackWithArg(callback: ((T) -> Unit)?): Int {
        return if (callback != null) {
            (callback.hashCode() + random.nextInt(10000)).also {
                oneArgCallbacks[it] = callback as (Any?) -> Unit
            }
        } else {
            -1
        }
    }

    fun <T> removeCallbackWithArg(hashCode: Int): ((T) -> Unit)? {
        return oneArgCallbacks.get(hashCode)?.apply {
            oneArgCallbacks.remove(hashCode)
        }
    }

    fun removeCallback(hashCode: Int): (() -> Unit)? {
        return zeroArgCallbacks.get(hashCode)?.apply {
            zeroArgCallbacks.remove(hashCode)
        }
    }
}
