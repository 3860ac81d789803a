// Stand-in for the system window-manager shell's legacy split-screen controller (com.android.wm.shell,
// part of the phone's system UI, not served by any registry). Outside the system UI there is no split
// screen: it is active only while both root tasks are set, and exiting clears them.
package com.android.wm.shell.legacysplitscreen;

import android.os.Handler;
import android.os.Looper;
import android.window.TaskOrganizer;

public class LegacySplitScreenController {
    private final LegacySplitScreenTaskListener splits = new LegacySplitScreenTaskListener();
    private final TaskOrganizer taskOrganizer;
    private final Handler mainHandler;
    private final Handler handler;
    private int lastExitReason = -1;

    public LegacySplitScreenController(TaskOrganizer taskOrganizer, Handler mainHandler, Handler handler) {
        this.taskOrganizer = taskOrganizer;
        this.mainHandler = mainHandler;
        this.handler = handler;
    }

    public LegacySplitScreenController(TaskOrganizer taskOrganizer) {
        this(taskOrganizer, new Handler(Looper.getMainLooper()), new Handler(Looper.getMainLooper()));
    }

    public TaskOrganizer getTaskOrganizer() {
        return taskOrganizer;
    }

    public LegacySplitScreenTaskListener getSplits() {
        return splits;
    }

    /** The main-thread handler the shell runs its own work on. */
    public Handler getMainHandler() {
        return mainHandler;
    }

    /** The handler the divider posts its delayed work to. */
    public Handler getHandler() {
        return handler;
    }

    public boolean isSplitActive() {
        return splits.mPrimary != null && splits.mSecondary != null;
    }

    /** Leaves split screen for the given reason; the root tasks are released. */
    public void exitSplitScreen(int exitReason) {
        lastExitReason = exitReason;
        splits.mPrimary = null;
        splits.mSecondary = null;
    }

    public int getLastExitReason() {
        return lastExitReason;
    }
}
