/*
 * Fallback badge implementation whose showBadge does nothing.
 */
package com.coloros.common.notification;

import android.content.Context;

class BaseBadgeImpl implements INumberBadge {

    @Override
    public void showBadge(Context context) {
        // do nothing
    }

}
