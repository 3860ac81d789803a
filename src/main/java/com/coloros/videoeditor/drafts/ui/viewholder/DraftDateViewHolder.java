/*
 * Binds a date header row in the drafts list by formatting the item's numeric value as a date into
 * one text view, which also serves as the accessibility content description.
 */
package com.coloros.videoeditor.drafts.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import com.coloros.videoeditor.drafts.entity.DraftDateItem;
import com.coloros.videoeditor.gallery.timeline.viewholder.DateItemViewHolder;
import com.coloros.videoeditor.gallery.util.GalleryUtils;
import com.coloros.videoeditor.main.R;

public class DraftDateViewHolder extends DateItemViewHolder<DraftDateItem> {

    public final TextView dateView;

    public DraftDateViewHolder(final View itemView) {
        super(itemView);
        dateView = itemView.findViewById(R.id.tv_draft_date);
    }

    @Override
    public void bindData(DraftDateItem value ,int position) {
        dateView.setText(GalleryUtils.formatDate(dateView.getContext(), value.data.longValue()));
    }

    @Override
    public CharSequence getContentDescription() {
        // Returns whatever bindData last set; before the first bind it is whatever text the view
        // started with.
        return dateView.getText();
    }
}
