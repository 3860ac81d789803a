/*
 * Tracks live activities through lifecycle callbacks. onActivityCreated appends and
 * onActivityDestroyed removes, so the list is in creation order and holds strong references until
 * each activity is destroyed. The list methods synchronize on the instance. The first creation
 * into an empty list also records launch times through recordLaunch, which getAppLaunchTime and
 * getLastLaunchTime then report.
 */
package com.coloros.videoeditor.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's live activities in start order, registered by MainModuleLifecycle. A launch is
 * the first activity created while none is alive: its time is kept, and the time of the launch
 * before it is read from the preferences.
 */
public class ActivityLifeCircle implements Application.ActivityLifecycleCallbacks {
    private static final String PREF_NAME = "activity_life_circle";
    private static final String PREF_KEY_LAST_LAUNCH_TIME = "last_launch_time";
    private static final String ANDROID_APP_SCHEME = "android-app";

    private static volatile ActivityLifeCircle sInstance;

    private final List<Activity> mActivities = new ArrayList<>();
    private long mAppLaunchTime;
    private long mLastLaunchTime;

    private ActivityLifeCircle() {
    }

    public static ActivityLifeCircle getInstance() {
        if (sInstance == null) {
            synchronized (ActivityLifeCircle.class) {
                if (sInstance == null) {
                    sInstance = new ActivityLifeCircle();
                }
            }
        }
        return sInstance;
    }

    /**
     * The package that started the activity: the android-app referrer's host, else the calling
     * package; null when neither is known.
     */
    public static String getReferrer(Activity activity) {
        if (activity == null) {
            return null;
        }
        Uri referrer = activity.getReferrer();
        if ((referrer != null) && ANDROID_APP_SCHEME.equals(referrer.getScheme())) {
            return referrer.getHost();
        }
        return activity.getCallingPackage();
    }

    public synchronized int getActivityCount() {
        return mActivities.size();
    }

    /**
     * The activity created last among the live ones, or null.
     */
    public synchronized Activity getTopActivity() {
        // The last created activity need not be the one in front: an older activity that is
        // resumed later stays earlier in the list.
        return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
    }

    public synchronized boolean hasActivity(Class<? extends Activity> clazz) {
        for (Activity activity : mActivities) {
            // Only an exact class match counts; a subclass of clazz does not.
            if (activity.getClass() == clazz) {
                return true;
            }
        }
        return false;
    }

    public long getAppLaunchTime() {
        return mAppLaunchTime;
    }

    public long getLastLaunchTime() {
        return mLastLaunchTime;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (this) {
            // The list becomes empty whenever every activity is destroyed. A new activity after
            // that counts as another launch, even in the same process.
            if (mActivities.isEmpty()) {
                recordLaunch(activity.getApplicationContext());
            }
            mActivities.add(activity);
        }
    }

    private void recordLaunch(Context context) {
        mAppLaunchTime = System.currentTimeMillis();
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Read before the write below, so it holds the previous launch's time, or 0 on the first
        // launch ever. apply writes in the background.
        mLastLaunchTime = preferences.getLong(PREF_KEY_LAST_LAUNCH_TIME, 0);
        preferences.edit().putLong(PREF_KEY_LAST_LAUNCH_TIME, mAppLaunchTime).apply();
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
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
    public synchronized void onActivityDestroyed(Activity activity) {
        mActivities.remove(activity);
    }
}
