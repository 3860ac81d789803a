// Stand-in for the system window-manager shell's legacy split-screen task listener (com.android.wm.shell,
// part of the phone's system UI, not served by any registry): holds the primary and secondary root tasks.
package com.android.wm.shell.legacysplitscreen;

import android.app.ActivityManager;

public class LegacySplitScreenTaskListener {
    /** The root task of the primary (top/left) split, or null while split screen is not set up. */
    public ActivityManager.RunningTaskInfo mPrimary;
    /** The root task of the secondary (bottom/right) split, or null while split screen is not set up. */
    public ActivityManager.RunningTaskInfo mSecondary;

    public boolean isSplitScreenSupported() {
        return mPrimary != null && mSecondary != null;
    }
}
