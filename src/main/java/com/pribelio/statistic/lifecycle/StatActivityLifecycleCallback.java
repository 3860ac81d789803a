/*
 * Application-wide activity callback that keeps the statistics helper's current page id up to
 * date. On every resume it sets the page id to the activity's simple class name, and it ignores
 * every other lifecycle event. It acts only after it has been registered with the Application.
 */
package com.pribelio.statistic.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.coloros.videoeditor.util.StatisticsHelper;

/**
 * Keeps the statistics' current page: each activity becomes the current page when it resumes, so a
 * page created next reads it as its previous page (StatisticsHelper.getPrePageIdOf).
 */
public class StatActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The id is set on resume, not create, so an activity the user returns to from the back
        // stack becomes current again. The simple name drops the package, so two activities with
        // the same class name in different packages share one page id.
        StatisticsHelper.setCurrentPageId(activity.getClass().getSimpleName());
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
    }
}
