/*
 * Contract for setting the app icon badge given a Context.
 */
package com.coloros.common.notification;

import android.content.Context;

interface INumberBadge {

    void showBadge(Context context);

}
