/*
 * Caches a circular progress bar and two text views of one list row, so an adapter can switch
 * between them without looking them up again.
 */
package com.coloros.videoeditor.editor.ui.holder;

import android.view.View;
import android.widget.TextView;

import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.ui.CommonCircleProgressBar;
import com.coloros.videoeditor.main.R;

public class IndicatorViewHolder extends BaseRecycleViewHolder {
    public CommonCircleProgressBar loadingProgress;
    public TextView loadingText;
    public TextView noMoreText;

    public IndicatorViewHolder(View itemView) {
        super(itemView);
        // Lookups run once per holder. The fields are public, so callers set visibility and text
        // on them directly.
        loadingProgress = itemView.findViewById(R.id.iv_loading);
        loadingText = itemView.findViewById(R.id.tv_loading);
        noMoreText = itemView.findViewById(R.id.tv_no_more);
    }

}
