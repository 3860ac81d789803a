/*
 * Holds a search-history row in the search results list. The constructor only passes the view and
 * position to the base holder, and bind changes none of the row's views.
 */
package com.coloros.videoeditor.template.viewholder.searchviewholder;

import android.view.View;

import com.coloros.videoeditor.template.search.data.SearchHistoryData;
import com.coloros.videoeditor.template.viewholder.searchviewholder.base.SearchBaseViewHolder;

public class SearchHistoryViewHolder extends SearchBaseViewHolder<SearchHistoryData> {

    public SearchHistoryViewHolder(View view, int position) {
        super(view, position);

    }

    @Override
    public void bind(SearchHistoryData data, int position) {

    }
}
