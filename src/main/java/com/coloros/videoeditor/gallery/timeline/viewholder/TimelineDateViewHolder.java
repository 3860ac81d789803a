/*
 * Shows a date string in the timeline's date row and exposes that text as the content description,
 * which FloatingItemDecoration reads as its floating header title.
 */
package com.coloros.videoeditor.gallery.timeline.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.coloros.videoeditor.gallery.R;

/**
 * The date item view holder for the timeline.
 */

public class TimelineDateViewHolder extends DateItemViewHolder<String> {
    public final TextView dateView;
    private final Context context;

    public TimelineDateViewHolder(final View itemView) {
        super(itemView);
        this.dateView = (TextView) itemView.findViewById(R.id.tv_date);
        this.context = itemView.getContext();
    }

    @Override
    public void bindData(final String date, final int position) {
        dateView.setText(date);
        dateView.setVisibility(View.VISIBLE);
    }

    @Override
    public CharSequence getContentDescription() {
        return dateView != null ? dateView.getText() : "";
    }
}
