/*
 * Shows one interest label as a text view whose enabled state stands for selection. A tap, unless
 * ClickUtil treats it as too fast, flips the enabled state, writes it back into the label object,
 * calls the listener when one was given, and posts the label on the notify_select_label_item
 * LiveDataBus channel.
 */
package com.coloros.videoeditor.template.adapter;

import android.view.View;

import com.coloros.common.event.LiveDataBus;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.fragment.TemplateInterestLabelFragment;
import com.coloros.videoeditor.template.pojo.UserInterestLabelVO;
import com.coloros.videoeditor.template.viewholder.BaseTypeViewHolder;

public class TemplateInterestLabelHolder extends BaseTypeViewHolder<UserInterestLabelVO.InterestLabelVO> {
    /**
     * Root of the row that takes taps, separate from the label text view whose enabled state holds
     * the selection.
     */
    private final View itemRoot;
    private SuitableSizeG2TextView labelView;
    private final TemplateInterestLabelFragment.OnItemClickListener listener;

    public TemplateInterestLabelHolder(View itemView, TemplateInterestLabelFragment.OnItemClickListener listener) {
        super(itemView);
        this.itemRoot = itemView.findViewById(R.id.item_view);
        this.labelView = itemView.findViewById(R.id.tv_label);
        this.listener = listener;
    }

    public void bind(final UserInterestLabelVO.InterestLabelVO label, int position) {
        // Every bind sets the view from the label's select flag. An empty
        // name leaves the current text as it is.
        labelView.setEnabled(label.isSelect());
        String labelName = label.getName();
        if (!TextUtil.isEmpty(labelName)) {
            labelView.setText(labelName);
        }
        // A new listener is set on each bind and captures that bind's label, so a recycled row
        // toggles the label it shows now.
        itemRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap treated as too fast changes neither the view nor the label.
                if (ClickUtil.isFastClick()) {
                    return;
                }
                // The view state is toggled first and then copied into the label, so view and data
                // agree after each tap.
                labelView.setEnabled(!labelView.isEnabled());
                label.setSelect(labelView.isEnabled());
                if (listener != null) {
                    listener.onItemClick(label);
                }
                // Posted after the listener has run, carrying the label with its select flag
                // already updated.
                LiveDataBus.getInstance().with("notify_select_label_item",
                        UserInterestLabelVO.InterestLabelVO.class).setValue(label);
            }
        });
    }
}
