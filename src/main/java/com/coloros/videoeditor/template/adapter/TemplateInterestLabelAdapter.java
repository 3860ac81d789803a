/*
 * Feeds a list of interest labels to a RecyclerView, creating one TemplateInterestLabelHolder per
 * row, and every holder shares the click listener given at construction. setLabels replaces the
 * content in place and redraws every row.
 */
package com.coloros.videoeditor.template.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.fragment.TemplateInterestLabelFragment;
import com.coloros.videoeditor.template.pojo.UserInterestLabelVO;

import java.util.ArrayList;
import java.util.List;

public class TemplateInterestLabelAdapter extends
        RecyclerView.Adapter<TemplateInterestLabelHolder> {
    /**
     * Holds its own list; setLabels copies the references in, so later changes to the caller's
     * list are not seen, but holders change the shared label objects' select flags directly.
     */
    private List<UserInterestLabelVO.InterestLabelVO> labels = new ArrayList<>();
    private final TemplateInterestLabelFragment.OnItemClickListener listener;

    public TemplateInterestLabelAdapter(TemplateInterestLabelFragment.OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * An empty list leaves no rows; a null list throws in addAll after any earlier labels are
     * cleared.
     */
    public void setLabels(List<UserInterestLabelVO.InterestLabelVO> labels) {
        if (!this.labels.isEmpty()) {
            this.labels.clear();
        }
        this.labels.addAll(labels);
        // Full refresh, since any number of rows may have changed.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TemplateInterestLabelHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_interest_label_item_view,
                parent, false);
        return new TemplateInterestLabelHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull TemplateInterestLabelHolder holder, int position) {
        // bind reads the label's select flag each time, so recycled rows always show the current
        // selection.
        holder.bind(labels.get(position), position);
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }
}
