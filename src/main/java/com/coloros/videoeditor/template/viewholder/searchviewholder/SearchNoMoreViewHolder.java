/*
 * Shows the footer row at the end of the search results. Binding ignores both the data and the
 * position.
 */
package com.coloros.videoeditor.template.viewholder.searchviewholder;

import android.view.View;
import android.widget.TextView;

import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.search.data.SearchNoMoreData;
import com.coloros.videoeditor.template.viewholder.searchviewholder.base.SearchBaseViewHolder;

public class SearchNoMoreViewHolder extends SearchBaseViewHolder<SearchNoMoreData> {
    /**
     * Constructor
     *
     * @param view The view to be displayed
     * @param position The position of the view
     */
    public SearchNoMoreViewHolder(View view, int position) {
        super(view, position);
    }

    @Override
    public void bind(SearchNoMoreData data, int position) {
        // The footer text is looked up and made visible on every bind, so it shows even if the
        // layout or an earlier state hid it.
        TextView textView =getView().findViewById(R.id.foot_text);
        textView.setVisibility(View.VISIBLE);
    }
}
