/*
 * Binds a special topic row: its title, up to three cover images taken in order from the topic's
 * id-to-url map, and a pluralized usage count. The bound topic is kept so that a click on the root
 * view can pass its jump url and id to the OnTopicClickListener. imageUrls is reused across binds
 * and refilled only when the topic has a map.
 */
package com.coloros.videoeditor.template.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.NumberFormatUtil;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.pojo.SpecialTopicVO;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class SpecialTopicViewHolder extends BaseTypeViewHolder<SpecialTopicVO>
    implements View.OnClickListener {
    private SuitableSizeG2TextView titleView;
    private ImageView imageOne;
    private ImageView imageTwo;
    private ImageView imageThree;
    private SuitableSizeG2TextView usageView;
    private ConstraintLayout rootView;

    /**
     * Holds the urls of the last topic that had a non-null map; a topic with a null map leaves
     * this list and the three images as they were.
     */
    private List<String> imageUrls = new ArrayList<String>();
    private SpecialTopicVO topic;
    private OnTopicClickListener listener;
    private Context context;

    public SpecialTopicViewHolder(Context context, View itemView, OnTopicClickListener listener) {
        super(itemView);
        this.context = context;
        titleView = itemView.findViewById(R.id.title);
        imageOne = itemView.findViewById(R.id.image_one);
        imageTwo = itemView.findViewById(R.id.image_two);
        imageThree = itemView.findViewById(R.id.image_three);
        usageView = itemView.findViewById(R.id.usage);
        rootView = itemView.findViewById(R.id.root_view);
        rootView.setOnClickListener(this);
        this.listener = listener;
    }

    @Override
    public void bindItem(List<SpecialTopicVO> items, int position) {
        // Throws if position is outside items; a null item leaves the previous topic and views in
        // place.
        SpecialTopicVO item = items.get(position);
        if (item == null) {
            return;
        }
        topic = item;
        titleView.setText(topic.getTitle());
        // A LinkedHashMap iterates in insertion order, so the first three inserted entries fill
        // images one to three; further urls are collected but not shown.
        LinkedHashMap idUrlMap = topic.getIdUrlMap();
        if (idUrlMap != null) {
            // drop urls of a previously bound topic
            imageUrls.clear();
            Set set = idUrlMap.keySet();
            for (Object s : set) {
                imageUrls.add((String) idUrlMap.get(s));
            }
            // For example, two urls show images one and two with the default cover as placeholder
            // and hide image three.
            if (imageUrls.size() >= 1) {
                imageOne.setVisibility(View.VISIBLE);
                ImageLoader.getInstance()
                    .loadWithPlaceholderAndCache(context, imageUrls.get(0), imageOne,
                        R.drawable.special_topic_default_cover, true);
            } else {
                imageOne.setVisibility(View.GONE);
            }
            if (imageUrls.size() >= 2) {
                imageTwo.setVisibility(View.VISIBLE);
                ImageLoader.getInstance()
                    .loadWithPlaceholderAndCache(context, imageUrls.get(1), imageTwo,
                        R.drawable.special_topic_default_cover, true);
            } else {
                imageTwo.setVisibility(View.GONE);
            }
            if (imageUrls.size() >= 3) {
                imageThree.setVisibility(View.VISIBLE);
                ImageLoader.getInstance()
                    .loadWithPlaceholderAndCache(context, imageUrls.get(2), imageThree,
                        R.drawable.special_topic_default_cover, true);
            } else {
                imageThree.setVisibility(View.GONE);
            }
        }
        // The raw usage picks the plural form, while the formatted count is the text argument
        // inserted into it.
        usageView.setText(context.getResources().getQuantityString(R.plurals.template_use_count,
            topic.getUsage(), NumberFormatUtil.formatCount(topic.getUsage())));
    }

    @Override
    public void onClick(View view) {
        // The constructor registers this listener only on the root view.
        if (view.getId() == R.id.root_view) {
            String jumpUrl = topic.getSpecialTopicUrl();
            String id = String.valueOf(topic.getSpecialTopicId());
            if (listener != null) {
                listener.onTopicClick(jumpUrl, id);
            }
        }
    }

    public interface OnTopicClickListener {
        void onTopicClick(String jumpUrl, String specialid);
    }

}
