/*
 * Caches display facts in static fields and changes a window's system bar flags, colors and status
 * bar content mode. initDisplayInfo (or setScreenWidth) has to run before the plain getters, which
 * otherwise return 0 (or a 0.5 ratio). hasNavigationBar rewrites the shared sHasNavigationBar
 * flag, which isNavigationBarShowing and the navigation bar height methods rely on. The remaining
 * methods edit Window flags or the decor view's system UI visibility bits; some OR into the
 * current bits while others replace them all, so the order of calls decides which bits survive.
 */
package com.pribelio.requestconverter.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Method;

public class ScreenUtils {
    private static final String TAG = "ScreenUtils";

    /**
     * Returned by getScreenRatio while the cached height is still 0, so callers never divide by
     * zero before setScreenWidth has run.
     */
    private static final float SCREEN_RATIO_DEFAULT = 0.5f;
    /**
     * Adding 0.5 before the int cast rounds positive results to the nearest pixel instead of
     * truncating them.
     */
    private static final float DP_TO_PX_OFFSET = 0.5f;

    public static final int SEC_PER_MINUTE = 60;
    public static final int TIME_LIMIT_MS = 1000;

    private static int sThumbnailSize;
    private static int sStatusBarHeight;
    private static int sNavigationBarHeight;
    private static Toast sToast;

    private static final int COLOR_RGB_WHITE_WITH_ALPHA = 0x00ffffff;

    /**
     * Bit that setStatusBarContentColor sets for the black content mode and clears for the white
     * one; setImmersiveStatusBar and transparentStatusBarAndNavigationBar also OR it in.
     */
    public static final int SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT = 0x00002000;

    private static int sScreenWidth;
    private static int sScreenHeight;

    /**
     * Written only by hasNavigationBar and read without re-querying by isNavigationBarShowing, so
     * it stays false until hasNavigationBar has run at least once.
     */
    public static boolean sHasNavigationBar = false;

    public static final int STATUS_BAR_CONTENT_COLOR_WHITE = 0;
    public static final int STATUS_BAR_CONTENT_COLOR_BLACK = 1;

    /**
     * Works out the result from the framework resource first and then lets a system property
     * override it, storing the outcome in sHasNavigationBar as well as returning it.
     */
    public static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        // getIdentifier returns 0 when the resource is absent; in that case the field keeps
        // whatever value it held before this call.
        if (id > 0) {
            sHasNavigationBar = resources.getBoolean(id);
        }
        // The property is read through reflection: "1" forces false and "0" forces true. Any other
        // value, including a missing one, keeps the resource-based answer.
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getProperty = systemPropertiesClass.getMethod("get", String.class);
            String negNav = (String) getProperty.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(negNav)) {
                sHasNavigationBar = false;
            } else if ("0".equals(negNav)) {
                sHasNavigationBar = true;
            }

        } catch (Exception e) {
            // A reflection failure is only logged, so the resource-based value from above is what
            // gets returned.
            Debugger.w(TAG, "hasNavigationBar, e " + e);
        }
        return sHasNavigationBar;
    }

    /**
     *  Initializes the cached navigation bar state and screen metrics.
     */
    public static void initDisplayInfo(Context context) {
        // Refreshes the shared navigation bar flag first; setScreenWidth then reads it again while
        // it computes the cached bar heights.
        hasNavigationBar(context);
        setScreenWidth(context);
    }

    /**
     * Despite its name, this fills every cached metric: both screen sides and both bar heights.
     */
    public static void setScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        // getRealMetrics reports the full display size, including the areas covered by system
        // bars.
        defaultDisplay.getRealMetrics(outMetrics);

        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        // The cache does not depend on orientation. For example, a 2400x1080 landscape reading
        // stores width 1080 and height 2400, so the width is always the shorter side.
        int longerSide = width > height ? width : height;
        int shorterSide = width < height ? width : height;
        sScreenWidth = shorterSide;
        sScreenHeight = longerSide;

        sStatusBarHeight = getStatusBarHeight(context);
        // This indirectly calls hasNavigationBar again, which refreshes sHasNavigationBar as a
        // side effect.
        sNavigationBarHeight = getNavigationBarHeight(context);
    }

    public static void transparentStatusBarAndNavigationBar(Window window, boolean isImmersive) {
        if (window == null) {
            return;
        }
        if (SDKUtils.hasN()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(Color.TRANSPARENT);
            View decorView = window.getDecorView();
            if (isImmersive) {
                // Both branches replace all existing visibility bits rather than adding to them.
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
            window.setStatusBarColor(Color.TRANSPARENT);
            // ORing keeps the layout flag chosen just above.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                        | SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT);
        }
        // This runs whether or not the block above ran. It clears the same tint bit, so the status
        // bar ends in the white content mode.
        setStatusBarContentColor(window, STATUS_BAR_CONTENT_COLOR_WHITE);
    }

    /**
     * Example: at density 2.75, 10dp gives 27.5 + 0.5 = 28.0, which is cast to 28 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + DP_TO_PX_OFFSET);
    }

    public static int getScreenWidth() {
        return sScreenWidth;
    }

    public static int getScreenHeight() {
        return sScreenHeight;
    }

    /**
     * Example: cached 1080x2400 gives 0.45. Because the width is stored as the shorter side, the
     * result is at most 1.
     */
    public static float getScreenRatio() {
        if (sScreenHeight == 0) {
            return SCREEN_RATIO_DEFAULT;
        }
        return (float) sScreenWidth / (float) sScreenHeight;
    }

    public static int getThumbnailSize() {
        return sThumbnailSize;
    }

    public static int getStatusBarHeight() {
        return sStatusBarHeight;
    }

    /**
     * Returns 0 when the dimension resource does not exist or cannot be read.
     */
    private static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            try {
                result = context.getResources().getDimensionPixelSize(resourceId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Only setScreenWidth calls this. It yields 0 whenever the navigation bar is reported absent,
     * even if the dimension resource exists.
     */
    private static int getNavigationBarHeight(Context context) {
        int navigationBarHeight = 0;
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // If has navigation bar
        if (resourceId > 0 && hasNavigationBar(context)) {
            navigationBarHeight = resources.getDimensionPixelSize(resourceId);
        }
        Debugger.d(TAG, "getNavigationBarHeight, navigationBarHeight = " + navigationBarHeight);
        return navigationBarHeight;
    }

    public static int getNormalNavigationBarHeight(Context context) {
        // Re-evaluates presence on each call but returns the height cached by setScreenWidth, so
        // the result is 0 if that method never ran.
        if (hasNavigationBar(context)) {
            return sNavigationBarHeight;
        } else {
            return 0;
        }
    }

    /**
     * Relies on the cached flag and height, so both must already have been filled by
     * initDisplayInfo.
     */
    public static int getShowingNavigationBarHeight() {
        int navBarHeight = 0;
        if (isNavigationBarShowing()) {
            navBarHeight = sNavigationBarHeight;
        }
        return navBarHeight;
    }

    public static boolean isNavigationBarShowing() {
        // Reads a system property with default 0; only the value 1 counts as hidden. The result is
        // false whenever the cached flag is false.
        if (sHasNavigationBar) {
            int hide = SystemProperties.getInt("oppo.hide.navigationbar", 0);
            return !(hide == 1);
        }
        return false;
    }

    public static void setNavigationBarColor(Window window, int color) {
        if (window != null) {
            // A window must carry this flag for the navigation bar color set next to be drawn.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(color);
        }
    }

    public static void setNavigationBarColor(Context context, int color) {
        // A context that is not an Activity has no window to change, so the call does nothing.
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

    public static void setNavigationBarColorResId(Window window, int colorId) {
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The color resource is resolved through the window's own context, so the theme of
            // that window applies.
            window.setNavigationBarColor(window.getContext().getColor(colorId));
        }
    }

    public static boolean isNavigationBarTransparent(Window window) {
        // Only an exact match with Color.TRANSPARENT counts; a color that is merely partly
        // transparent returns false.
        if (window != null && window.getNavigationBarColor() == Color.TRANSPARENT) {
            return true;
        } else {
            return false;
        }
    }

    public static void clearNavigationBar(Window window) {
        if (window != null) {
            // Clearing this flag stops the window from drawing its own bar backgrounds, so any
            // color set earlier no longer shows.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    public static void setImmersiveStatusBar(Activity activity) {
        setImmersiveStatusBar(activity.getApplicationContext(), activity.getWindow());
    }

    /**
     * The window must be non-null because it is dereferenced at once; the context argument is not
     * read.
     */
    public static void setImmersiveStatusBar(Context context, Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = window.getDecorView();
        if (decorView != null) {
            int uiFlags = decorView.getSystemUiVisibility();
            // ORs the tint bit into the current bits so that other visibility flags are kept.
            uiFlags |= SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT;
            decorView.setSystemUiVisibility(uiFlags);
        }
    }

    public static void setStatusBarContentColor(Activity activity, int colorMode) {
        setStatusBarContentColor(activity.getWindow(), colorMode);
    }

    /**
     * The window must be non-null because it is dereferenced at once. Values other than the two
     * constants leave the visibility bits unchanged.
     */
    public static void setStatusBarContentColor(Window window, int colorMode) {
        View decorView = window.getDecorView();
        Debugger.d(TAG, "setStatusBarContentColor decorView = " + decorView);
        if (decorView == null) {
            return;
        }
        switch (colorMode) {
            case STATUS_BAR_CONTENT_COLOR_WHITE:
                // When set the status bar color white, it is drawn white light mode.
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() &
                        (~SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT));
                break;
            case STATUS_BAR_CONTENT_COLOR_BLACK:
                // When setting the status bar color to black, it is drawn black dark mode.
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() |
                        SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT);
                break;
            default:
                break;
        }
    }

    public static boolean isLayoutRtl(Context context) {
        if (context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            return true;
        }
        return false;
    }

    public static boolean isNightMode(Context context) {
        int nightModeFlags = context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        return Configuration.UI_MODE_NIGHT_YES == nightModeFlags;
    }

    /**
     * Keeps the RGB bits and replaces the alpha byte. Example: 0xFF336699 with alpha 0.5 gives
     * (int) 127.5 = 0x7F, so the result is 0x7F336699.
     */
    public static int alphaColor(int color, float alpha) {
        return (color & COLOR_RGB_WHITE_WITH_ALPHA) | (((int) (0xFF * alpha)) << 24);
    }

    /**
     * Lays the view out behind the status and navigation bars, optionally hiding the status bar.
     *
     * @param view The View whose system UI visibility is set.
     * @param state true to also hide the status bar, false to keep it shown.
     */
    public static void setLightsOutMode(View view, boolean state) {
        Debugger.d(TAG, "setLightsOutMode view = " + view + ", enabled = " + state);

        if (view == null) {
            return;
        }
        // Always lays content out behind both bars. When state is false the bars remain visible;
        // true adds FULLSCREEN to hide the status bar. The result replaces every previous
        // visibility bit.
        int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        int extra = state ? View.SYSTEM_UI_FLAG_FULLSCREEN : 0;
        visibility |= extra | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        view.setSystemUiVisibility(visibility);
    }

    public static void hideStatusBar(Window window) {
        if (window != null) {
            // setFlags is only called when the fullscreen flag is missing, so repeated calls do
            // not touch the window again.
            if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    public static void showStatusBar(Window window) {
        if (window != null) {
            if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
                // A value of 0 with the fullscreen mask clears just that flag and leaves the other
                // window flags as they were.
                window.setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    public static void showStatusBar(Activity activity) {
        showStatusBar(activity.getWindow());
    }

    public static void hideStatusBar(Activity activity) {
        hideStatusBar(activity.getWindow());
    }

    public static void hideNavigationBar(Activity activity) {
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        // These bits replace all current visibility bits. IMMERSIVE keeps the navigation bar
        // hidden after the user interacts with the screen, instead of showing it again on the
        // first touch.
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;

        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(uiOptions);
    }

    public static void showNavigationBar(Activity activity) {
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        View decorView = window.getDecorView();
        // SYSTEM_UI_FLAG_VISIBLE is 0, so this clears every visibility bit, including the tint and
        // layout bits set by other methods here.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }
}
