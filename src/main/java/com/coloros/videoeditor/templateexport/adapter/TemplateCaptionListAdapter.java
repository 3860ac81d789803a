/*
 * Lists captions with a checkbox each and tracks which adapter positions are chosen, starting with
 * every position selected. Tapping a row toggles its position in the set and rebinds that row so
 * the checkbox follows the set. When the context is TemplateExportActivity, it also receives the
 * action, position, caption duration and an ellipsis flag. getSelectedPositions hands the current
 * choice out as a copy.
 */
package com.coloros.videoeditor.templateexport.adapter;

import android.content.Context;
import android.text.Layout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.templateexport.TemplateExportActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TemplateCaptionListAdapter extends BaseRecycleAdapter<BaseCaption> {
    /**
     * Keyed by adapter position, so it is not adjusted when the item list changes.
     */
    private final Set<Integer> selectedPositions = new HashSet<>();

    public TemplateCaptionListAdapter(Context context, List<BaseCaption> items) {
        super(context, items);
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                selectedPositions.add(i);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.template_caption_item;
    }

    @Override
    public void bindItem(BaseRecycleViewHolder baseRecycleViewHolder, final int position, BaseCaption json) {
        RelativeLayout layout = baseRecycleViewHolder.itemView.findViewById(R.id.caption_item);
        TextView textView = baseRecycleViewHolder.itemView.findViewById(R.id.caption_text);
        textView.setText(json.getText());
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String action;
                // Toggles membership; notifyItemChanged below rebinds the row so its checkbox
                // shows the new state.
                if (selectedPositions.contains(position)) {
                    selectedPositions.remove(position);
                    action = "cancel_replace";
                } else {
                    selectedPositions.add(position);
                    action = "select_replace";
                }
                notifyItemChanged(position);
                // Duration is outTime minus inTime, e.g. 1500 and 4000 report 2500.
                if (context instanceof TemplateExportActivity) {
                    ((TemplateExportActivity) context).reportSubtitleClick(action, "", String.valueOf(position),
                            json.getOutTime() - json.getInTime(), getEllipsisFlag(textView));
                }
            }
        });
        CheckBox select = baseRecycleViewHolder.itemView.findViewById(R.id.caption_select);
        if (selectedPositions.contains(position)) {
            select.setChecked(true);
        } else {
            select.setChecked(false);
        }
    }

    /**
     * Returns no when the last laid-out line is ellipsized, and yes otherwise, including for a
     * null view or one not yet laid out.
     */
    private String getEllipsisFlag(TextView title) {
        if (title == null) {
            return "yes";
        }
        Layout layoutTitle = title.getLayout();
        if (layoutTitle != null && layoutTitle.getLineCount() > 0) {
            int lastLine = layoutTitle.getLineCount() - 1;
            int ellipsisCount = layoutTitle.getEllipsisCount(lastLine);
            if (ellipsisCount > 0) {
                return "no";
            }
        }
        return "yes";
    }

    /**
     * A copy, so callers cannot change the set through it; its order follows HashSet iteration,
     * not position.
     */
    public ArrayList<Integer> getSelectedPositions() {
        return new ArrayList<>(selectedPositions);
    }

    /**
     * Returns false for every holder, and isDeselectable also returns false; choice is tracked
     * only in selectedPositions.
     */
    @Override
    public boolean isSelectable(BaseRecycleViewHolder holder) {
        return false;
    }

    @Override
    public boolean isDeselectable() {
        return false;
    }
}
