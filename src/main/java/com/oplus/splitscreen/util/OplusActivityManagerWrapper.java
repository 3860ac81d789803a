/*
 * Swaps the two sides of the legacy split screen in one window-container transaction. It reads
 * both roots' children from the controller's task organizer and picks the first secondary child
 * that is not home or recents. That task moves into primary, the other primary children move into
 * secondary, and secondary is brought to the front. The screen is frozen around the work, and the
 * finally block always releases it.
 */
package com.oplus.splitscreen.util;

import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.app.WindowConfiguration;
import android.os.RemoteException;
import android.util.Log;
import android.view.WindowManagerGlobal;
import android.window.TaskOrganizer;
import android.window.WindowContainerTransaction;

import com.android.wm.shell.legacysplitscreen.LegacySplitScreenController;
import com.android.wm.shell.legacysplitscreen.LegacySplitScreenTaskListener;

import java.util.List;

public class OplusActivityManagerWrapper {

    private final ActivityTaskManager activityTaskManager;

    private static final OplusActivityManagerWrapper instance = new OplusActivityManagerWrapper();

    public static OplusActivityManagerWrapper getInstance() {
        return instance;
    }

    private OplusActivityManagerWrapper() {
        activityTaskManager = ActivityTaskManager.getInstance();
    }

    public void swapDockedStack(LegacySplitScreenController splitScreenController) {
        TaskOrganizer taskOrganizer = splitScreenController.getTaskOrganizer();
        LegacySplitScreenTaskListener taskListener = splitScreenController.getSplits();
        LogUtil.logDebug("OplusActivityManagerWrapper", "swapDockedStack");
        try {
            // Freeze the configuration so only the task windows are moving and not resizing
            List<ActivityManager.RunningTaskInfo> primaryTasks = taskOrganizer.getChildTasks(taskListener.mPrimary.token, null);
            List<ActivityManager.RunningTaskInfo> secondaryTasks = taskOrganizer.getChildTasks(taskListener.mSecondary.token, null);

            // With no children on either side there is nothing to swap. The early return happens
            // before freezing, but the finally block still calls stopFreezingScreen.
            if ((primaryTasks == null) || primaryTasks.isEmpty() || (secondaryTasks == null) || secondaryTasks.isEmpty()) {
                return;
            }

            // From here the screen stays frozen until the finally block, on every exit path
            // including early returns and remote failures.
            WindowManagerGlobal.getWindowManagerService().startFreezingScreen(0, 0);

            // Find the top secondary task, skipping home and recents tasks
            boolean isInvisibleTask = false;
            ActivityManager.RunningTaskInfo topSecondaryTask = null;
            // Secondary children are walked in list order, and the loop stops at the first task
            // that is neither home nor recents. If a home or recents task came before it,
            // isInvisibleTask is set. Example: [home, A] picks A and sets the flag; [A, home]
            // picks A and leaves it false.
            for (int i = 0; i < secondaryTasks.size(); i++) {
                ActivityManager.RunningTaskInfo task = secondaryTasks.get(i);
                int activityType = task.configuration.windowConfiguration.getActivityType();
                if ((activityType == WindowConfiguration.ACTIVITY_TYPE_HOME) || (activityType == WindowConfiguration.ACTIVITY_TYPE_RECENTS)) {
                    isInvisibleTask = true;
                } else {
                    topSecondaryTask = task;
                    break;
                }
            }
            // When every secondary child is home or recents, no transaction is built and nothing
            // moves.
            if (topSecondaryTask == null) {
                LogUtil.logDebug("OplusActivityManagerWrapper", "topSecondaryTask is null");
                return;
            }

            LogUtil.logDebug("OplusActivityManagerWrapper", "swapDockedStack: topSecondaryTask = " + topSecondaryTask);
            WindowContainerTransaction wct = new WindowContainerTransaction();

            //move topSecondaryTask to primary
            wct.reparent(topSecondaryTask.token, taskListener.mPrimary.token, true);
            wct.setBounds(topSecondaryTask.token, null);

            //set primary to secondary
            for (int i = (primaryTasks.size() - 1); i >= 0; i--) {
                ActivityManager.RunningTaskInfo task = primaryTasks.get(i);
                if (task.taskId == topSecondaryTask.taskId) {
                    continue;
                }
                LogUtil.logDebug("OplusActivityManagerWrapper", "swapDockedStack: primaryChildren[" + i + "] = " + task);
                wct.reparent(task.token, taskListener.mSecondary.token, !isInvisibleTask);
            }

            //make secondary on top
            wct.reorder(taskListener.mSecondary.token, true);

            // The reparents, the bounds reset and the reorder that puts secondary on top all take
            // effect together in this single call. A RemoteException is only logged below and
            // never rethrown.
            taskOrganizer.applyTransaction(wct);
        } catch (RemoteException e) {
            Log.e("OplusActivityManagerWrapper", "swapDockedStack error");
        } finally {
            try {
                WindowManagerGlobal.getWindowManagerService().stopFreezingScreen();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
