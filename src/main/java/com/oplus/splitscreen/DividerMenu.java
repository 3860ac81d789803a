/*
 * Drives a divider menu through Handler messages: show and hide requests are queued as MENU_SHOW
 * and MENU_HIDE, while removal takes the window view down at once and tells the callback. Each
 * show request records a menu open, and each hide or removal reports the collected menu
 * statistics. When the docked stack is minimized, the menu can be shown after a delay, limited by
 * a count kept in shared preferences. The close and exchange actions hide the menu first and then
 * act on split screen through the LegacySplitScreenController.
 */
package com.oplus.splitscreen;

import android.content.Context;
import android.os.Handler;

import com.android.wm.shell.legacysplitscreen.LegacySplitScreenController;
import com.oplus.splitscreen.util.LogUtil;
import com.oplus.splitscreen.util.OplusActivityManagerWrapper;
import com.oplus.splitscreen.util.StackDividerSharedPreferenceHelper;
import com.oplus.splitscreen.util.StackDividerStatisticUtils;

public class DividerMenu {
    private Context context;

    private LegacySplitScreenController splitScreenController;

    private DividerMenuView menuView;

    private DividerMenuWindowManager windowManager;

    private DividerMenuCallback callback;

    private boolean menuVisible;

    private boolean dockedStackVisible;
    private boolean dockedStackMinimized;

    private static final int MENU_SHOW = 1;

    private static final int MENU_HIDE = 2;

    private boolean minimizedShowing;

    private Handler handler;

    public interface DividerMenuCallback {
        void onVisibilityChanged(boolean show);
    }

    public void showMenuIfNeed() {
        LogUtil.logDebug("DividerMenu", "showMenuIfNeed");
        // Any pending show is dropped first so only one MENU_SHOW is queued; the open is recorded
        // on every call, even if the menu is already up.
        if (handler.hasMessages(MENU_SHOW)) {
            handler.removeMessages(MENU_SHOW);
        }
        handler.sendEmptyMessage(MENU_SHOW);
        StackDividerStatisticUtils.getMenuOperationInfo().recordOpenMenu();
    }

    public void hideMenu() {
        LogUtil.logDebug("DividerMenu", "hideMenu");
        // Pending shows are removed as well, so a show queued earlier cannot reopen the menu after
        // this hide runs.
        if (handler.hasMessages(MENU_HIDE)) {
            handler.removeMessages(MENU_HIDE);
        }
        if (handler.hasMessages(MENU_SHOW)) {
            handler.removeMessages(MENU_SHOW);
        }
        handler.sendEmptyMessage(MENU_HIDE);
        StackDividerStatisticUtils.reportMenuOperations(context);
    }

    public void removeMenu() {
        LogUtil.logDebug("DividerMenu", "removeMenu");
        if (handler.hasMessages(MENU_HIDE)) {
            handler.removeMessages(MENU_HIDE);
        }
        if (handler.hasMessages(MENU_SHOW)) {
            handler.removeMessages(MENU_SHOW);
        }
        // Removal happens on the calling thread rather than through a message, so the view is gone
        // and menuVisible is false before this method returns.
        windowManager.removeMenuView();
        menuVisible = false;
        menuView = null;
        if (callback != null) {
            callback.onVisibilityChanged(false);
        }
        StackDividerStatisticUtils.reportMenuOperations(context);
    }

    public void showMinimizedDockStackMenu() {
        showMenuForMinimizedDockStack(800);
    }

    public void setDockedStackVisible(boolean visible) {
        LogUtil.logDebug("DividerMenu", "setDockedStackVisible: visible = " + visible);
        // When the docked stack becomes hidden, the menu is removed before the flag is stored.
        if (!visible) {
            removeMenu();
        }
        dockedStackVisible = visible;
    }

    // The minimized menu is shown at most three times in total.
    private void showMenuForMinimizedDockStack(long delay) {
        int shownCount = StackDividerSharedPreferenceHelper.getInstance(context).getInt("minimized_divider_menu", 0);
        LogUtil.logDebug("DividerMenu", "showMenuForMinimizedDockStack: dockedStackMinimized = " + dockedStackMinimized + ";minimizedShowing = " + minimizedShowing + ";delay = " + delay + ";num = " + shownCount);
        // Example: a stored count of 2 is raised to 3 and the menu is queued; the next call reads
        // 3 and does nothing. While minimizedShowing is true, further calls are skipped as well.
        if (dockedStackMinimized && !minimizedShowing && shownCount < 3) {
            StackDividerSharedPreferenceHelper.getInstance(context).putInt("minimized_divider_menu", shownCount + 1);
            minimizedShowing = true;
            handler.sendEmptyMessageDelayed(MENU_SHOW, delay);
        }
    }

    /**
     * Statistics are flushed before hideMenu reports them. The swap runs 200 ms later through the
     * controller's handler, after the hide message is queued.
     */
    public void exchangeSplitScreen() {
        StackDividerStatisticUtils.flushStatistics(context);
        hideMenu();
        splitScreenController.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                OplusActivityManagerWrapper.getInstance().swapDockedStack(splitScreenController);
            }
        }, 200);
    }

    public void closeSplitScreen() {
        // The close is recorded before hideMenu reports statistics, so it is part of that report.
        StackDividerStatisticUtils.getMenuOperationInfo().recordCloseMenu();
        hideMenu();
        splitScreenController.exitSplitScreen(3);
    }
}
