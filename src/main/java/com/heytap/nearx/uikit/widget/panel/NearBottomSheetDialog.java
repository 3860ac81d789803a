/*
 * Wraps every view passed to setContentView in a vertical panel with a drag bar above it, then
 * hands the panel to the material BottomSheetDialog. It also remembers the unwrapped view for
 * getContentView. Every dismissal goes through the overridden dismiss(), which calls the optional
 * listener after the base class has run. dismiss(boolean) first sets whether the sheet slides
 * down.
 */
package com.heytap.nearx.uikit.widget.panel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * The UI kit's bottom sheet dialog. It remembers its content view and tells a listener when its
 * dismissal has ended.
 */
public class NearBottomSheetDialog extends BottomSheetDialog {

    /** Told once the dialog has been dismissed. */
    public interface OnDismissAnimationEndListener {
        void onDismissAnimationEnd();
    }

    /**
     * Holds the caller's view, not the wrapping panel, so callers reach their own layout; it stays
     * null until a setContentView(View) overload runs.
     */
    private View contentView;
    private OnDismissAnimationEndListener onDismissAnimationEndListener;

    public NearBottomSheetDialog(Context context) {
        super(context);
    }

    public NearBottomSheetDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void setContentView(View view) {
        contentView = view;
        super.setContentView(inPanel(view, null));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // The caller's params are applied to the content inside the panel; the panel itself goes
        // to the base class without params.
        contentView = view;
        super.setContentView(inPanel(view, params));
    }

    /**
     * The UI kit's panel holds its drag bar first, then the content view; callers hide the panel's
     * first child to drop the bar.
     */
    private View inPanel(View view, ViewGroup.LayoutParams params) {
        LinearLayout panel = new LinearLayout(getContext());
        panel.setOrientation(LinearLayout.VERTICAL);
        // Pixels per dp: at density 3 the bar is 96 by 12 pixels with 24-pixel margins above and
        // below, and the int casts drop any fraction.
        float dp = getContext().getResources().getDisplayMetrics().density;
        View dragBar = new View(getContext());
        dragBar.setBackgroundColor(0x33000000);
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams((int) (32 * dp), (int) (4 * dp));
        barParams.gravity = android.view.Gravity.CENTER_HORIZONTAL;
        barParams.topMargin = (int) (8 * dp);
        barParams.bottomMargin = (int) (8 * dp);
        panel.addView(dragBar, barParams);
        // LinearLayout turns params of another type into its own, keeping width and height; with
        // no params the content fills the width and wraps its height.
        panel.addView(view, params != null ? params : new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return panel;
    }

    /** The view given to setContentView(View), or null. */
    public View getContentView() {
        return contentView;
    }

    public void setOnDismissAnimationEndListener(OnDismissAnimationEndListener listener) {
        this.onDismissAnimationEndListener = listener;
    }

    /** Dismisses the dialog, sliding the sheet down first when {@code withAnimation}. */
    public void dismiss(boolean withAnimation) {
        // The animation choice stays set on the dialog, so later plain dismiss() calls keep it.
        setDismissWithAnimation(withAnimation);
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs on every dismiss() call once the base class has returned, including repeated calls
        // on a dialog already dismissed.
        if (onDismissAnimationEndListener != null) {
            onDismissAnimationEndListener.onDismissAnimationEnd();
        }
    }
}
