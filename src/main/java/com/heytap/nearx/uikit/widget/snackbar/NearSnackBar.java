/*
 * A horizontal bar with a message that takes the spare width and an action label that stays hidden
 * until an action is set. make finds a FrameLayout above a view, adds the bar there pinned to the
 * bottom and leaves it hidden. show makes it visible and arms a timed dismiss. dismiss cancels
 * that timer, hides the bar and removes it from its parent.
 */
package com.heytap.nearx.uikit.widget.snackbar;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A short message bar at the bottom of a screen, with an optional action. {@link #make} puts it
 * into the nearest frame-like parent of a view; {@link #show} shows it for its duration (0 keeps
 * it until {@link #dismiss}).
 */
public class NearSnackBar extends LinearLayout {
    private final TextView contentView;
    private final TextView actionView;
    private int duration;
    /**
     * Kept as one field because removeCallbacks only removes the same Runnable instance that was
     * posted, and show, dismiss and the timer all share it.
     */
    private final Runnable dismissRunnable = this::dismiss;

    public NearSnackBar(Context context) {
        this(context, null);
    }

    public NearSnackBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(16);
        setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xE6333333);
        background.setCornerRadius(dp(12));
        setBackground(background);
        contentView = new TextView(context);
        contentView.setTextColor(0xFFFFFFFF);
        // Zero width with weight 1 lets the message take whatever the action label leaves, so long
        // text wraps instead of pushing the action out.
        addView(contentView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        actionView = new TextView(context);
        actionView.setTextColor(0xFF2AA876);
        actionView.setVisibility(GONE);
        addView(actionView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Starts hidden; only show makes it visible.
        setVisibility(GONE);
    }

    /**
     * Creates a snack bar with {@code text} in the nearest frame-like parent of {@code view}.
     *
     * @param duration how long {@link #show} shows it, in milliseconds; 0 shows it until dismissed
     */
    public static NearSnackBar make(View view, String text, int duration) {
        ViewGroup parent = findSuitableParent(view);
        if (parent == null) {
            // Fails at once when no FrameLayout lies on the path from view to the root, because
            // the bar is laid out with FrameLayout params.
            throw new IllegalArgumentException("No suitable parent found from the given view.");
        }
        NearSnackBar bar = new NearSnackBar(parent.getContext());
        bar.setContentText(text);
        bar.setDuration(duration);
        // These params fit the FrameLayout that findSuitableParent returns; bottom gravity plus
        // 16dp margins on every side float the bar above the parent's lower edge.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        int margin = bar.dp(16);
        lp.setMargins(margin, margin, margin, margin);
        parent.addView(bar, lp);
        return bar;
    }

    private static ViewGroup findSuitableParent(View view) {
        // The walk starts at view itself and climbs until a parent is not a View, as at the window
        // root. The content FrameLayout is returned at once. Otherwise each FrameLayout passed
        // overwrites fallback, so the outermost one wins, or null when there is none. Example: a
        // button in FrameLayout A inside the content frame yields the content frame, not A.
        ViewGroup fallback = null;
        View current = view;
        while (current != null) {
            if (current instanceof FrameLayout) {
                if (current.getId() == android.R.id.content) {
                    return (ViewGroup) current;
                }
                fallback = (ViewGroup) current;
            }
            current = current.getParent() instanceof View ? (View) current.getParent() : null;
        }
        return fallback;
    }

    public void setContentText(CharSequence text) {
        contentView.setText(text);
    }

    public CharSequence getContentText() {
        return contentView.getText();
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public void setAction(int actionTextId, OnClickListener listener) {
        setAction(getContext().getString(actionTextId), listener);
    }

    /** Shows an action that runs {@code listener} and closes the bar. */
    public void setAction(CharSequence actionText, OnClickListener listener) {
        actionView.setText(actionText);
        // A null or empty label hides the action, but the click handler below is still replaced.
        actionView.setVisibility(actionText == null || actionText.length() == 0 ? GONE : VISIBLE);
        // listener may be null; the bar is dismissed after it runs either way.
        actionView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            dismiss();
        });
    }

    public void show() {
        setVisibility(VISIBLE);
        // Dropping any pending dismiss first means a second show restarts the countdown from the
        // full duration; a duration of 0 or less leaves the bar up until dismiss.
        removeCallbacks(dismissRunnable);
        if (duration > 0) {
            postDelayed(dismissRunnable, duration);
        }
    }

    public void dismiss() {
        // Cancelling first keeps the timer from firing after removal; a second call finds no
        // parent and only hides the bar.
        removeCallbacks(dismissRunnable);
        setVisibility(GONE);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private int dp(float value) {
        // Converts dp to pixels by display density and truncates, so 16dp at density 2.75 is 44
        // pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
