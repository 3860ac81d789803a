// Stand-in for the phone maker's mobile-services SDK (com.heytap.msp, not served by any registry).
// Follows the app's activities and knows the one in front.
package com.heytap.msp.sdk.common.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public class ActivityLifeCallBack implements Application.ActivityLifecycleCallbacks {
    private static final ActivityLifeCallBack INSTANCE = new ActivityLifeCallBack();

    private WeakReference<Activity> current = new WeakReference<>(null);

    public static ActivityLifeCallBack getInstance() {
        return INSTANCE;
    }

    /** The activity last resumed, or null once it is destroyed. */
    public Activity getActivity() {
        return current.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }
}
