/*
 * Picks one badge implementation when the class loads, based on the theme check, and shares it
 * among all manager instances; showBadge passes the stored context to it.
 */
package com.coloros.common.notification;

import android.content.Context;

import com.heytap.nearx.uikit.NearManager;

public class NumberBadgeManager {

    private Context appContext;
    private static INumberBadge badge;

    static {
        if (NearManager.isThemeTypeOne()) {
            badge = new SoloopNumberBadgeImpl();
        } else {
            badge = new BaseBadgeImpl();
        }
    }

    private NumberBadgeManager(Context context) {
        // Keeping the application context means the manager never holds an Activity alive.
        appContext = context.getApplicationContext();
    }

    public static NumberBadgeManager create(Context context) {
        return new NumberBadgeManager(context);
    }

    public void showBadge() {
        badge.showBadge(appContext);
    }

}
