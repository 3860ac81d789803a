/*
 * Lays out the transition strip of a timeline as RecyclerView items. Position 0 is a head, the
 * last position is a foot, and each item in between is a TransitionData whose duration is used
 * directly as its pixel width. Binding shows a cut icon for enabled transitions, choosing the
 * drawable by cutOn, and hides it on the item just before the foot. hasTransitionAfter maps a clip
 * index to the item one position later.
 */
package com.coloros.videoeditor.engine.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.videoeditor.engine.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Transition time line view
 */

public class EditorTimeTransitionAdapter extends RecyclerView.Adapter {

    private List<TransitionData> transitions = new ArrayList<>();

    private Context context;

    private int headWidth;

    private int footWidth;

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else if (position == getItemCount() - 1) {
            return 2;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Taken from the parent on each creation; binding does not use it.
        context = parent.getContext();
        if (viewType == 0) {
            View view = new View(context);
            view.setLayoutParams(new ViewGroup.LayoutParams(headWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            holder = new HeadHolder(view);
        } else if (viewType == 2) {
            View view = new View(context);
            view.setLayoutParams(new ViewGroup.LayoutParams(footWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            holder = new FootHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.engin_timeline_editor_transition_view, parent, false);
            holder = new MyViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeadHolder) {
            // The head's width comes from the first TransitionData's duration at bind time,
            // replacing headWidth. The foot is never resized after creation.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(transitions.get(position).getDuration(),
                    ViewGroup.LayoutParams.MATCH_PARENT);
            holder.itemView.setLayoutParams(layoutParams);
        } else if (holder instanceof MyViewHolder) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(transitions.get(position).getDuration(),
                    ViewGroup.LayoutParams.MATCH_PARENT);
            ((MyViewHolder) holder).transitionLayout.setLayoutParams(layoutParams);
            // The item just before the foot never shows an icon. For example, with 5 items,
            // position 3 is hidden whatever its data says.
            if (position == transitions.size() - 2) {
                ((MyViewHolder) holder).transitionView.setVisibility(View.GONE);
            } else if (transitions.get(position).hasTransition()) {
                ((MyViewHolder) holder).transitionView.setVisibility(View.VISIBLE);
                if (transitions.get(position).cutOn) {
                    ((MyViewHolder) holder).transitionView.setBackgroundResource(R.drawable.edit_ic_time_edit_cut_to_on);
                } else {
                    ((MyViewHolder) holder).transitionView.setBackgroundResource(R.drawable.edit_ic_time_edit_cutto);
                }
            } else {
                ((MyViewHolder) holder).transitionView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return transitions.size();
    }

    /**
     * duration is a pixel width, not a time, because binding passes it straight to layout params.
     */
    class TransitionData {
        boolean enabled;
        boolean cutOn;
        int duration;

        public boolean hasTransition() {
            return enabled;
        }

        public int getDuration() {
            return duration;
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout transitionLayout;
        View transitionView;


        MyViewHolder(View itemView) {
            super(itemView);
            transitionLayout = itemView.findViewById(R.id.edit_thumbnail_trans_layout);
            transitionView = itemView.findViewById(R.id.edit_thumbnail_trans_view);
        }
    }

    class HeadHolder extends RecyclerView.ViewHolder {
        HeadHolder(View itemView) {
            super(itemView);
        }
    }

    class FootHolder extends RecyclerView.ViewHolder {
        FootHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Item 0 is the head, so clip i reads item i + 1; for example, clip 0 reads item 1. Indexes
     * out of range, including any below -1, return false.
     */
    public boolean hasTransitionAfter(int clipIndex) {
        if (!transitions.isEmpty() && clipIndex + 1 >= 0 && clipIndex + 1 < transitions.size()) {
            return transitions.get(clipIndex + 1).hasTransition();
        }
        return false;
    }
}
