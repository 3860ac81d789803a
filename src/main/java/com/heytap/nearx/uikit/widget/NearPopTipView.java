/*
 * Wraps a PopupWindow around a single TextView styled in code as a rounded bubble. The constructor
 * builds both. setContent fills the text, and showAtView measures the bubble and places it from
 * the anchor's position in the window. A tap on the bubble, or a call to dismiss(), closes it.
 */
package com.heytap.nearx.uikit.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A tip bubble shown above (or, for {@link #TYPE_BELOW}, below) an anchor view in a window.
 */
public class NearPopTipView {
    public static final int TYPE_ABOVE = 1;
    public static final int TYPE_BELOW = 2;

    private final Window window;
    /**
     * Any value other than TYPE_BELOW places the tip above the anchor.
     */
    private final int type;
    private final PopupWindow popupWindow;
    private final TextView contentView;

    public NearPopTipView(Window window, int type) {
        this.window = window;
        this.type = type;
        Context context = window.getContext();
        contentView = new TextView(context);
        // 12dp, truncated to whole pixels; it also serves, halved, as the vertical padding, and
        // whole as the corner radius.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        contentView.setPadding(padding, padding / 2, padding, padding / 2);
        contentView.setTextColor(0xFFFFFFFF);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xE6000000);
        background.setCornerRadius(padding);
        contentView.setBackground(background);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // On by default without focus; setDismissOnTouchOutside later sets this and focusability
        // to the same value.
        popupWindow.setOutsideTouchable(true);
        contentView.setOnClickListener(v -> dismiss());
    }

    public void setContent(CharSequence content) {
        contentView.setText(content);
    }

    /** Whether a touch outside the tip closes it. */
    public void setDismissOnTouchOutside(boolean dismiss) {
        popupWindow.setOutsideTouchable(dismiss);
        popupWindow.setFocusable(dismiss);
    }

    /** Shows the tip centred on {@code anchor}, above or below it as the type says. */
    public void showAtView(View anchor) {
        // A detached anchor has no window position to use, so the call does nothing.
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        // Measured before showing, so its width and height are known for placing it.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // Centres horizontally: an anchor at x 100 that is 40px wide, with a 120px tip, gives 100
        // + (40 - 120) / 2 = 60.
        int x = location[0] + (anchor.getWidth() - contentView.getMeasuredWidth()) / 2;
        // Below puts the tip's top at the anchor's bottom; above puts the tip's bottom at the
        // anchor's top.
        int y = type == TYPE_BELOW
                ? location[1] + anchor.getHeight()
                : location[1] - contentView.getMeasuredHeight();
        // The offsets are window coordinates taken from the top-left of the decor view, matching
        // getLocationInWindow.
        popupWindow.showAtLocation(window.getDecorView(), Gravity.TOP | Gravity.START, x, y);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        // Guarded so that repeated calls, including the bubble's own click handler, do nothing
        // once it is closed.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
