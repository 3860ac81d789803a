/*
 * Lists special topics as SpecialTopicViewHolder items, each bound from the full topic list by its
 * position, with an outer margin on the first and last items. Clicks go to the listener handed to
 * each holder when it is created.
 */
package com.coloros.videoeditor.template.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.pojo.SpecialTopicVO;
import com.coloros.videoeditor.template.viewholder.SpecialTopicViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题列表Adapter
 *
 */
public class SpecialTopicAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<SpecialTopicVO> topicList = new ArrayList<>();
    private SpecialTopicViewHolder.OnTopicClickListener topicClickListener;

    /**
     * onBindViewHolder
     *
     * @param holder holder
     * @param position position
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((SpecialTopicViewHolder) holder, position);
    }

    /**
     * onCreateViewHolder
     *
     * @param parent parent
     * @param viewType viewType
     * @return viewHolder
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public SpecialTopicAdapter(Context context) {
        this.context = context;
    }

    /**
     * The listener is captured when holders are created, so set it before the list is first laid
     * out.
     */
    public void setOnTopicClickListener(SpecialTopicViewHolder.OnTopicClickListener topicClickListener) {
        this.topicClickListener = topicClickListener;
    }

    public SpecialTopicViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
            .inflate(R.layout.special_topic_list_layout,
                parent, false);
        return new SpecialTopicViewHolder(context, view, topicClickListener);
    }

    public void bindItem(SpecialTopicViewHolder holder, int position) {
        holder.bindItem(topicList, position);
        View root = holder.itemView.findViewById(R.id.root_view);
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) root.getLayoutParams();
        // A dp_15 left margin goes on the first item and a right margin on the last, and a single
        // item gets both. Each branch sets the margin, so recycled views lose margins from earlier
        // positions.
        if (position == 0) {
            lp.leftMargin = (int) context.getResources().getDimension(R.dimen.dp_15);
        } else {
            lp.leftMargin = 0;
        }
        if (position == getItemCount() - 1) {
            lp.rightMargin = (int) context.getResources().getDimension(R.dimen.dp_15);
        } else {
            lp.rightMargin = 0;
        }
        root.setLayoutParams(lp);
    }

    @Override
    public int getItemCount() {
        return topicList.size();
    }

    public void setTopics(List<SpecialTopicVO> topics) {
        // Replaces the whole list and then redraws every item.
        if (!topicList.isEmpty()) {
            topicList.clear();
        }
        topicList.addAll(topics);
        notifyDataSetChanged();
    }

    public SpecialTopicVO getTopic(int index) {
        // Returns null for an out-of-range index instead of throwing.
        if (index < 0 || index >= topicList.size()) {
            return null;
        }
        return topicList.get(index);
    }
}
