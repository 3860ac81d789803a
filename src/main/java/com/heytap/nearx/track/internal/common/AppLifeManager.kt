/*
 * Counts the activities that are started to know whether any is visible, and notifies listeners
 * when the count falls to zero. Nothing is counted until initSdkCore registers with the
 * Application. Until then isForeground is false and no listener is called.
 */
package com.heytap.nearx.track.internal.common

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Follows the app's activities to tell when it goes to the background.
 */
class AppLifeManager private constructor() : Application.ActivityLifecycleCallbacks {

    companion object {
        @JvmStatic
        val instance: AppLifeManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { AppLifeManager() }
    }

    /**
     * Raised in onActivityStarted and lowered in onActivityStopped; above 0 means foreground.
     */
    private val started = AtomicInteger(0)
    private val registered = AtomicBoolean(false)
    private val listeners = CopyOnWriteArrayList<IGoBackGroundListener>()

    val isForeground: Boolean
        get() = started.get() > 0

    fun initSdkCore(application: Application) {
        // compareAndSet lets only the first call register, so repeated calls don't count each
        // activity twice.
        if (registered.compareAndSet(false, true)) {
            application.registerActivityLifecycleCallbacks(this)
        }
    }

    fun addBackgroundListener(listener: IGoBackGroundListener) {
        // addIfAbsent keeps one listener from being told twice per background change.
        listeners.addIfAbsent(listener)
    }

    fun removeBackgroundListener(listener: IGoBackGroundListener) {
        listeners.remove(listener)
    }

    override fun onActivityStarted(activity: Activity) {
        started.incrementAndGet()
    }

    override fun onActivityStopped(activity: Activity) {
        // Clamped back to 0, e.g. when registration came after an activity had started, so its
        // stop arrives without a matching start; listeners then run on every stop that leaves the
        // count at zero or below.
        if (started.decrementAndGet() <= 0) {
            started.set(0)
            // Listeners run on the thread delivering activity lifecycle callbacks, the main
            // thread.
            listeners.forEach { it.onGoBackground() }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
