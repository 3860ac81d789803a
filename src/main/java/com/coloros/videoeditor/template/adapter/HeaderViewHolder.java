/*
 * Holds the loading-header row of the oversea template list, looking up its LoadingIndicatorView
 * once at construction so binding code can reach it through the public field.
 */
package com.coloros.videoeditor.template.adapter;

import android.view.View;

import com.coloros.common.ui.LoadingIndicatorView;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.viewholder.BaseTypeViewHolder;

class HeaderViewHolder extends BaseTypeViewHolder {

    public LoadingIndicatorView loadingIndicator;

    public HeaderViewHolder(View itemView) {
        super(itemView);

        loadingIndicator = itemView.findViewById(R.id.indicator);
    }
}
