/*
 * Keeps one process-wide currentScreen, set from Activity lifecycle callbacks that initArms
 * registers on the Application. Before initArms runs, and between a pause and the next resume,
 * currentScreen is null.
 */
package com.heytap.nearx.track

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.heytap.nearx.track.internal.utils.screenName

/**
 * Visual tracking: follows which screen is shown, so events can be tied to it.
 */
object TrackVisualizeAsmHelper {
    @Volatile
    var currentScreen: String? = null
        private set

    private var registered = false

    @JvmStatic
    @Synchronized
    fun initArms(application: Application) {
        // Repeated or concurrent calls register the callbacks only once; an Application passed on
        // a later call is ignored.
        if (registered) return
        registered = true
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                currentScreen = activity.screenName()
            }

            override fun onActivityPaused(activity: Activity) {
                // Compared by screen name, so a pause from an activity other than the last one
                // resumed leaves currentScreen as it is. Two activities whose screenName is the
                // same count as one screen.
                if (currentScreen == activity.screenName()) currentScreen = null
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}
