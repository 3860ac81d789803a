package com.coloros.videoeditor.template.viewholder.searchviewholder;

import android.view.View;
import android.widget.LinearLayout;

import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.search.data.SearchAssociationData;
import com.coloros.videoeditor.template.viewholder.searchviewholder.base.SearchBaseViewHolder;

/**
 * Shows one search association suggestion. Clicking the row passes the suggestion's plain text to
 * the listener.
 */
public class SearchAssociationViewHolder extends SearchBaseViewHolder<SearchAssociationData> {
    /**
     * association text view
     */
    private SuitableSizeG2TextView associationTextView;

    /**
     * root view
     */
    private LinearLayout rootView;

    private OnAssociationClickListener clickListener;

    /**
     * Constructor
     *
     * @param view The view to be displayed
     * @param position The position of the view
     * @param clickListener the listener for item click event
     */
    public SearchAssociationViewHolder(View view, int position, OnAssociationClickListener clickListener) {
        super(view, position);
        associationTextView = view.findViewById(R.id.association_text);
        rootView = view.findViewById(R.id.association_root_view);
        this.clickListener = clickListener;
    }

    @Override
    public void bind(SearchAssociationData data, int position) {
        associationTextView.setText(data.getSpannableString());
        // Each bind replaces the previous listener, so a recycled row reports only the data it was
        // last bound with.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, clicks are ignored.
                if (clickListener != null) {
                    // toString drops the span styling, so the listener gets only the characters.
                    clickListener.onAssociationClick(data.getSpannableString().toString());
                }
            }
        });
    }

    /**
     * listener for item click event
     */
    public interface OnAssociationClickListener {
        /**
         * on association click
         *
         * @param text the clicked association text
         */
        void onAssociationClick(String text);
    }
}
