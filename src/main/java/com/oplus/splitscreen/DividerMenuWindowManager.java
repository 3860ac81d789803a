/*
 * Removes the tracked menu view from the WindowManager and clears the reference, so repeated
 * removal calls do nothing.
 */
package com.oplus.splitscreen;

import android.view.View;
import android.view.WindowManager;

public class DividerMenuWindowManager {

    private WindowManager windowManager;

    private View menuView;

    public void removeMenuView() {
        if (menuView != null) {
            windowManager.removeView(menuView);
        }
        menuView = null;
    }
}
