/*
 * Wraps one TextView in a vertical LinearLayout and toggles it between a two-line ellipsized view
 * and the full text. expanded tracks the state, and setExpanded is the single place that changes
 * the line limit and ellipsis together.
 */
package com.coloros.common.ui;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A text that shows its first lines and expands to the whole text when tapped (and collapses on
 * the next tap).
 */
public class ExpandableTextView extends LinearLayout {
    private static final int COLLAPSED_MAX_LINES = 2;

    private final TextView textView;
    /**
     * Starts false, matching the collapsed settings the constructor gives the text.
     */
    private boolean expanded;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        textView = new TextView(context);
        textView.setMaxLines(COLLAPSED_MAX_LINES);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // The click listener is on the inner TextView, so taps on this layout outside the text do
        // not toggle it.
        textView.setOnClickListener(v -> setExpanded(!expanded));
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Changes made to maxLines or ellipsize through this view are overwritten on the next toggle.
     */
    public TextView getTextView() {
        return textView;
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public CharSequence getText() {
        return textView.getText();
    }

    public void setHighlightColor(int color) {
        textView.setHighlightColor(color);
    }

    public void setMovementMethod(MovementMethod movementMethod) {
        textView.setMovementMethod(movementMethod);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // Integer.MAX_VALUE lifts the line limit, and a null ellipsize stops truncation; a text of
        // two lines or fewer looks the same in both states.
        textView.setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_MAX_LINES);
        textView.setEllipsize(expanded ? null : TextUtils.TruncateAt.END);
    }
}
