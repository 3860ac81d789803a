/*
 * Caches screen size and system-bar heights in static fields, and offers helpers for bar colours,
 * system UI flags, toasts, dark mode and RTL checks. The width, height and status bar getters
 * return zero until initDisplayInfo or loadScreenMetrics has run, and setStatusBarContentMode
 * reruns loadScreenMetrics when the mode changes. Navigation bar state has two sources.
 * navigationBarPresent is read from a framework resource and overridden by a system property.
 * navigationBarMode is recorded by updateNavigationBarMode from an Activity's decor view, and on
 * API 30+ a non-zero value decides. Toasts are shown on the main thread, and each new one cancels
 * the previous one.
 */
package com.coloros.common.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.coloros.common.R;
import com.coloros.common.base.BaseApplication;
import com.coloros.common.ui.SuitableSizeG2TextView;

import java.lang.reflect.Method;

public class ScreenUtils {
    private static final String TAG = "ScreenUtils";
    /**
     * Filled by loadScreenMetrics from the display's real metrics, so they cover the areas under
     * the system bars; they stay zero until it runs.
     */
    private static int screenWidth;
    private static int screenHeight;
    private static int statusBarHeight;
    /**
     * Height in pixels, or 0 when the bar was judged not shown at the last loadScreenMetrics.
     */
    private static int navigationBarHeight;
    private static int navigationBarHeightCache;
    /**
     * Last result of hasNavigationBar; it stays false until that method is first called.
     */
    public static boolean navigationBarPresent;
    /**
     * 0 means no mode is recorded, 1 means the bar was seen shown and 2 means hidden, as set by
     * updateNavigationBarMode; on API 30+ a non-zero value overrides navigationBarPresent.
     */
    public static int navigationBarMode;
    /**
     * Only compared in setStatusBarContentMode, where a change triggers a metrics reload.
     */
    public static int statusBarContentMode;

    /**
     * Most recent toast, kept so the next showToast or cancelToast can cancel it.
     */
    private static Toast currentToast;

    /**
     * Whether the device has navigation bar.
     *
     * @param context A valid context
     * @return is or not
     */
    public static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();

        // getIdentifier returns 0 when the framework has no such resource, and then the previous
        // navigationBarPresent value is kept.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            navigationBarPresent = resources.getBoolean(id);
        }
        // the system property overrides the resource value
        try {
            // android.os.SystemProperties is a hidden class, so it is reached by reflection; any
            // failure leaves the resource-based value in place.
            @SuppressLint("PrivateApi") Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method m = systemProperties.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemProperties, "qemu.hw.mainkeys");
            // "1" forces no bar and "0" forces a bar; any other value changes nothing.
            if ("1".equals(navBarOverride)) {
                navigationBarPresent = false;
            } else if ("0".equals(navBarOverride)) {
                navigationBarPresent = true;
            }
        } catch (Exception e) {
            // keep the default value
            Debugger.logWarn(TAG, "hasNavigationBar, e " + e);
        }
        return navigationBarPresent;
    }

    /**
     * hasNavigationBar runs first so that navigationBarPresent is current before the heights are
     * read.
     */
    public static void initDisplayInfo(Context context) {
        hasNavigationBar(context);
        loadScreenMetrics(context);
    }

    /**
     * Refreshes every cached metric from the default display. The navigation bar height depends on
     * navigationBarMode and navigationBarPresent at the time of the call, so call this again after
     * they change.
     */
    public static void loadScreenMetrics(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        screenWidth = width;
        screenHeight = height;
        statusBarHeight = readStatusBarHeight(context);
        navigationBarHeight = readNavigationBarHeight(context);
    }

    /**
     * Only when SDKUtils.isNougatOrLater() is true. The first call replaces all system UI flags
     * with the fullscreen-layout flag, and the light-status-bar flag is then added on top of it.
     */
    public static void setFullScreenLayout(Window window) {
        if (window == null) {
            return;
        }
        if (SDKUtils.isNougatOrLater()) {
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * darkStatusBar chooses between fullscreen layout (content drawn under the status bar) and
     * stable layout, and either choice replaces the earlier system UI flags.
     */
    public static void setTransparentBars(Window window, boolean darkStatusBar) {
        if (window == null) {
            return;
        }

        if (SDKUtils.isNougatOrLater()) {
            //Set navi bar translucent
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(0x00000000);

            View decorView = window.getDecorView();
            if (darkStatusBar) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }

            window.setStatusBarColor(0x00000000);
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Runs even when the version check fails, and clears the light-status-bar flag that was
        // added just above.
        setStatusBarContentColor(window, 0);
    }

    /**
     * Rounds to the nearest pixel, for example 16dp at density 2.75 gives 44.0 + 0.5, which
     * truncates to 44.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static int getStatusBarHeight() {
        return statusBarHeight;
    }

    /**
     * Reads the framework status_bar_height dimension, and returns 0 when the resource is missing
     * or cannot be read.
     */
    private static int readStatusBarHeight(Context context) {
        int statusHeight = 0;
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            try {
                statusHeight = context.getResources().getDimensionPixelSize(resourceId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusHeight;
    }

    /**
     * Returns the framework height only when the bar is judged shown. On API 30+ a recorded
     * navigationBarMode decides this; otherwise hasNavigationBar decides, which also refreshes
     * navigationBarPresent. The local variable shadows the static field, and the caller stores the
     * result.
     */
    private static int readNavigationBarHeight(Context context) {
        int navigationBarHeight = 0;
        boolean shown = false;
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (navigationBarMode != 0) {
                    shown = (navigationBarMode == 1);
                } else {
                    shown = hasNavigationBar(context);
                }
            } else {
                shown = hasNavigationBar(context);
            }
            if (shown) {
                navigationBarHeight = resources.getDimensionPixelSize(resourceId);
            }
        }
        Debugger.logDebug(TAG, "getNavigationBarHeight, navigationBarHeight = " + navigationBarHeight);
        return navigationBarHeight;
    }

    /**
     * Uses the cached height, so loadScreenMetrics must have run. On API 30+ mode 1 returns that
     * height, and any other non-zero mode returns 0. Mode 0 falls through to hasNavigationBar,
     * which rereads the resource and the property on every call.
     */
    public static int getNavigationBarHeight(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            switch (navigationBarMode) {
                case 1:
                    return navigationBarHeight;
                case 0:
                    break;
                default:
                    return 0;
            }
        }
        return hasNavigationBar(context) ? navigationBarHeight : 0;
    }

    /**
     * Needs no Context, and unlike getNavigationBarHeight it also honours the hide-navigation-bar
     * system property.
     */
    public static int getNavigationBarHeightIfShown() {
        return isNavigationBarShown() ? navigationBarHeight : 0;
    }

    public static boolean isNavigationBarShown() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            switch (navigationBarMode) {
                case 1:
                    return true;
                case 0:
                    break;
                default:
                    return false;
            }
        }
        // With no recorded mode, the bar counts as shown when the cached navigationBarPresent is
        // true and the hide property is not 1; the property reads as 0 when it cannot be fetched.
        return navigationBarPresent && (1 != SystemProperties.getIntProperty("oppo.hide.navigationbar", 0));
    }

    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window paint the bar colour; a null window is
     * ignored.
     */
    public static void setNavigationBarColor(Window window, int color) {
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(color);
        }
    }

    /**
     * Contexts that are not an Activity have no window, so nothing happens.
     */
    public static void setNavigationBarColor(Context context, int color) {
        if (context instanceof Activity) {
            setNavigationBarColor(((Activity) context).getWindow(), color);
        }
    }

    public static void setStatusBarColor(Window window, int color) {
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * @param activity
     * @param mode     0  Light, 1 dark
     */
    public static void setStatusBarContentColor(Activity activity, int mode) {
        setStatusBarContentColor(activity.getWindow(), mode);
    }

    /**
     * window must be non-null. Mode 1 adds the light-status-bar flag and mode 0 removes it, while
     * other modes change nothing. All other system UI flags are preserved.
     */
    public static void setStatusBarContentColor(Window window, int mode) {
        View decorView = window.getDecorView();
        Debugger.logDebug(TAG, "setStatusBarContentColor decorView = " + decorView);
        if (decorView == null) {
            return;
        }
        switch (mode) {
            case 1:
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                break;
            case 0:
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                break;
            default:
                break;
        }
    }

    public static void showToast(final Context context, final String content) {
        showToast(context, content, Toast.LENGTH_SHORT);
    }

    public static void showToast(final Context context, final String content, final int duration) {
        // Calls from other threads are reposted to the main looper and rerun there, so the toast
        // code below only runs on the main thread.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showToast(context, content, duration);
                }
            });
            return;
        }

        // The Toast and the inflater use the application context, while the bottom offset is read
        // from the caller's resources.
        Context application = context.getApplicationContext();
        // Cancelling first makes a new toast replace the previous one instead of queueing behind
        // it.
        cancelToast();
        LayoutInflater inflater = (LayoutInflater) application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            currentToast = new Toast(application);
            // The root of layout_custom_toast must be a SuitableSizeG2TextView for this cast.
            SuitableSizeG2TextView textView = (SuitableSizeG2TextView) inflater.inflate(R.layout.layout_custom_toast, null);
            textView.setText(content);
            currentToast.setView(textView);
            currentToast.setDuration(duration);
            currentToast.setGravity(Gravity.BOTTOM, 0, context.getResources().getDimensionPixelOffset(R.dimen.dp_86));
            currentToast.show();
        }
    }

    public static void cancelToast() {
        if (currentToast != null) {
            currentToast.cancel();
        }
    }

    public static void showToast(Context context, int textId) {
        // A non-positive resource id or a null context makes this a silent no-op.
        if (textId > 0 && context != null) {
            String content = context.getResources().getString(textId);
            showToast(context, content);
        }
    }

    public static void showToast(Context context, int textId, int duration) {
        if (textId > 0 && context != null) {
            String content = context.getResources().getString(textId);
            showToast(context, content, duration);
        }
    }

    /**
     * Judge layout direction is RTL or not
     *
     * @param context Context
     * @return true if layout is RTL,false otherwise
     */
    public static boolean isLayoutRtl(Context context) {
        return View.LAYOUT_DIRECTION_RTL == context.getResources().getConfiguration().getLayoutDirection();
    }

    /**
     * 判断是否已经设置为黑色模式
     * @param context
     * @return true:系统已设置为黑色模式， false：系统未设置为黑色模式
     */
    public static boolean isDarkMode(Context context) {
        // Keeps only the night bits of uiMode, so an undefined night mode counts as not dark.
        int mode = context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;

        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * true sets the light-status-bar flag and false clears it, leaving the other flags as they
     * were.
     */
    public static void setStatusBarLightMode(Window window,boolean isDarkFont) {
        int state = window.getDecorView().getSystemUiVisibility();
        if (isDarkFont) {
            state |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            state &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(state);
    }

    /**
     * Only on API 30+, and only while no mode is recorded. It also returns with the mode left at 0
     * if the window hides the navigation bar or is fullscreen. Otherwise it searches the decor
     * view's direct children for a visible view whose resource entry name is
     * navigationBarBackground: found gives mode 1, not found gives mode 2.
     */
    public static void updateNavigationBarMode(Activity activity) {
        if (navigationBarMode != 0) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        int uiVisibilityFlags = decorView.getSystemUiVisibility();
        if ((uiVisibilityFlags & (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN)) != 0) {
            return;
        }
        boolean overlappingNavigation = false;
        ViewGroup content = (ViewGroup) decorView;
        int childCount = content.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = content.getChildAt(i);
            int id = child.getId();
            if (id != View.NO_ID) {
                String idName = "";
                // Ids that do not resolve to a resource name leave idName unmatched, and the child
                // is skipped.
                try {
                    idName = activity.getResources().getResourceEntryName(id);
                } catch (Exception e) {}
                if ("navigationBarBackground".equals(idName)) {
                    if (child.getVisibility() == View.VISIBLE) {
                        overlappingNavigation = true;
                        break;
                    }
                }
            }
        }
        if (overlappingNavigation) {
            // the navigation bar background is visible; it counts as shown unless it is hidden
            overlappingNavigation = ((decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0);
        }

        navigationBarMode = overlappingNavigation ? 1 : 2;
    }

    /**
     * Clears the recorded mode, so the next updateNavigationBarMode detects it again and the
     * getters fall back to navigationBarPresent meanwhile.
     */
    public static void resetNavigationBarMode() {
        navigationBarMode = 0;
    }

    public static void setStatusBarContentMode(int mode) {
        // Setting the same mode again does nothing; a new mode reloads all metrics through the
        // application context.
        if (statusBarContentMode != mode) {
            statusBarContentMode = mode;
            ScreenUtils.loadScreenMetrics(BaseApplication.getInstance().getContext());
        }
    }

    public static int withAlpha(int color, float alpha) {
        // Replaces the alpha byte with alpha (expected in 0 to 1) scaled to 0-255, for example
        // 0xFF336699 with alpha 0.5 gives (int)127.5 = 0x7F, so 0x7F336699.
        return (color & 0x00ffffff) | ((int) (alpha * 255.0f)) << 24;
    }
}
