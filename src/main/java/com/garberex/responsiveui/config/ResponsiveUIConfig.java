/*
 * Keeps one process-wide LiveData of the window's UIConfig. It is seeded from the application's
 * configuration when getDefault first builds it, and it changes only when onActivityConfigChanged
 * receives a configuration that maps to a different UIConfig. Folded or unfolded depends only on
 * the smallest width, so FOLD and UNFOLD are the only statuses it produces.
 */
package com.garberex.responsiveui.config;

import android.content.Context;
import android.content.res.Configuration;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * Publishes the app window's {@link UIConfig} and updates it when an activity's configuration
 * changes. A window whose smallest side is at least 600dp counts as unfolded.
 */
public class ResponsiveUIConfig {
    private static final int UNFOLD_SMALLEST_WIDTH_DP = 600;
    private static volatile ResponsiveUIConfig sDefault;

    private final MutableLiveData<UIConfig> uiConfig;

    private ResponsiveUIConfig(Context context) {
        uiConfig = new MutableLiveData<>(fromConfiguration(context.getResources().getConfiguration()));
    }

    public static ResponsiveUIConfig getDefault(Context context) {
        if (sDefault == null) {
            synchronized (ResponsiveUIConfig.class) {
                if (sDefault == null) {
                    // The application context is held when there is one, so the singleton keeps no
                    // reference to the activity passed in.
                    sDefault = new ResponsiveUIConfig(context.getApplicationContext() != null
                            ? context.getApplicationContext() : context);
                }
            }
        }
        return sDefault;
    }

    public LiveData<UIConfig> getUiConfig() {
        return uiConfig;
    }

    /** Recomputes the UI config from an activity's new configuration; observers hear of changes only. */
    public void onActivityConfigChanged(Configuration newConfig) {
        UIConfig config = fromConfiguration(newConfig);
        // Rotating a 411x891dp phone keeps FOLD but changes the size and orientation, so the new
        // value is published; an identical configuration is not. LiveData.setValue requires the
        // main thread.
        if (!config.equals(uiConfig.getValue())) {
            uiConfig.setValue(config);
        }
    }

    private static UIConfig fromConfiguration(Configuration configuration) {
        UIConfig.Status status = configuration.smallestScreenWidthDp >= UNFOLD_SMALLEST_WIDTH_DP
                ? UIConfig.Status.UNFOLD : UIConfig.Status.FOLD;
        return new UIConfig(status,
                new UIScreenSize(configuration.screenWidthDp, configuration.screenHeightDp),
                configuration.orientation);
    }
}
