/*
 * Sets the launcher badge count through a content provider call, skipping any call that repeats
 * the last count that was sent successfully.
 */
package com.coloros.common.notification;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.coloros.common.utils.Debugger;

class SoloopNumberBadgeImpl implements INumberBadge {

    /**
     * Starts at -1, so the first call with a count of zero or more is always sent.
     */
    private int currentNumber = -1;

    @Override
    public void showBadge(Context context) {
        // showBadge always requests a count of 0.
        showBadgeNumber(context, 0);
    }

    public void showBadgeNumber(Context context, int number) {
        Debugger.logDebug("SoloopNumberBadgeImpl", "showBadgeNumber,number: " + number + ", mCurrentNumber: " + currentNumber);
        if (currentNumber == number) {
            return;
        }
        try {
            Bundle extra = new Bundle();
            extra.putInt("app_badge_count", number);
            context.getContentResolver().call(Uri.parse("content://com.android.badge/badge"),
                    "setAppBadgeCount", null, extra);
            // Updated only after the call returns, so a failed call is tried again on the next
            // request.
            currentNumber = number;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
