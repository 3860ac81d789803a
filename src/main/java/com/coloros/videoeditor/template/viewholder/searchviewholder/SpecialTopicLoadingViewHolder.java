/*
 * Placeholder row for the special-topic area of search results that shows only a LightningView
 * animation and displays no data, so bind() is empty. The owner calls start() and stop() to run
 * and halt the animation; both skip the call when the layout has no such view.
 */
package com.coloros.videoeditor.template.viewholder.searchviewholder;

import android.view.View;

import com.coloros.common.ui.LightningView;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.search.data.SearchSpecialVoListData;
import com.coloros.videoeditor.template.viewholder.searchviewholder.base.SearchBaseViewHolder;

public class SpecialTopicLoadingViewHolder  extends SearchBaseViewHolder<SearchSpecialVoListData> {
    private LightningView lightningView;

    public SpecialTopicLoadingViewHolder(View itemView, int viewType) {
        super(itemView, viewType);
        lightningView = itemView.findViewById(R.id.lightning_view);
    }

    @Override
    public void bind(SearchSpecialVoListData data, int position) {
    }

    public void start() {
        if (lightningView != null) {
            lightningView.startAnimation();
        }
    }

    public void stop() {
        if (lightningView != null) {
            lightningView.stopAnimation();
        }
    }
}
