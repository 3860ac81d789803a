/*
 * Handles touches on links in a TextView so that a pressed ClickableSpan is highlighted and
 * selected, and releasing it fires its click. onTouchEvent maps each down, move, cancel or up
 * event to a character offset and passes it to a helper for the link under it. The helpers lay
 * BackgroundColorSpans over the link's range. A touch on no link clears the selection.
 */
package com.coloros.videoeditor.util.permission;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/***
 * @Description: LinkType text title view style
 */
public class PolicyLinkMovementMethod extends LinkMovementMethod {
    private static final int POLICY_COLOR = 0x33007AFF;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE ||
                action == MotionEvent.ACTION_CANCEL) {
            // Touch coordinates are relative to the view. Subtracting the total padding and adding
            // the scroll offset turns them into layout coordinates, so the line and offset found
            // match the drawn text.
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // Only spans that cover the exact touched offset count; when several overlap, the
            // first one returned is used.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length > 0) {

                switch (action) {
                    case MotionEvent.ACTION_UP:
                        touchUp(widget, buffer, link[0]);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        touchMove(buffer, link[0]);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        touchMove(buffer, link[0]);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        touchDown(buffer, link[0]);
                        break;
                }
                // Every path returns false, so this method never reports the event as handled.
                return false;
            } else {
                Selection.removeSelection(buffer);
            }
        }
        return false;
    }

    private void touchDown(Spannable spannable, ClickableSpan span) {
        // The press paints POLICY_COLOR behind the span's full range and selects the same range,
        // marking that link as the active one.
        BackgroundColorSpan bcs = new BackgroundColorSpan(POLICY_COLOR);
        spannable.setSpan(bcs, spannable.getSpanStart(span), spannable.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Selection.setSelection(spannable, spannable.getSpanStart(span), spannable.getSpanEnd(span));
    }

    private void touchMove(Spannable spannable, ClickableSpan span) {
        // Move and cancel lay a BackgroundColorSpan with color value 0 over the link's range, and
        // touchUp does the same.
        BackgroundColorSpan bcs = new BackgroundColorSpan(0x00000000);
        spannable.setSpan(bcs, spannable.getSpanStart(span), spannable.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void touchUp(TextView widget, Spannable spannable, ClickableSpan span) {
        // The click runs before the color-0 background span is laid over the link range.
        span.onClick(widget);

        BackgroundColorSpan bcs = new BackgroundColorSpan(0x00000000);
        spannable.setSpan(bcs, spannable.getSpanStart(span), spannable.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
