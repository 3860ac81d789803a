/*
 * Feeds a list of VideoFeedVO items to a playback RecyclerView. onCreateViewHolder picks the
 * layout and holder class from the video type and the UI language. It copies the listeners and
 * page settings into each holder and registers the holder as a lifecycle observer of
 * TemplatePlayActivity. The adapter keeps one selected position and passes it to every bind, so
 * each holder can tell whether it is the current one.
 */
package com.coloros.videoeditor.template.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.data.CameraInfo;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.TemplatePlayActivity;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;
import com.coloros.videoeditor.template.viewholder.TemplatePlayViewHolder;
import com.coloros.videoeditor.template.viewholder.TemplateResourcesPlayViewHolder;

import java.util.List;

public class TemplatePlayAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, so appendVideos adds to the caller's list.
     */
    private List<VideoFeedVO> videos;
    /**
     * -1 means that no item has been selected yet.
     */
    private int selectedPosition = -1;
    private TemplatePlayViewHolder.OnEventListener eventListener;
    private TemplatePlayViewHolder.OnTemplateNeedNewerVersionApkListener newerVersionListener = null;
    private Context context;
    private int sourceType;
    private CameraInfo cameraInfo;
    private String sourceName;
    private String pageTag;
    private String categoryId;

    public TemplatePlayAdapter(Context context, List<VideoFeedVO> videos, TemplatePlayViewHolder.OnEventListener eventListener) {
        this.context = context;
        this.videos = videos;
        this.eventListener = eventListener;
    }

    public void setNewerVersionListener(TemplatePlayViewHolder.OnTemplateNeedNewerVersionApkListener listener) {
        this.newerVersionListener = listener;
    }

    /**
     * Types 0 and 4 use TemplatePlayViewHolder, and type 3 uses TemplateResourcesPlayViewHolder.
     * Both use the template layout, in a Chinese or foreign variant depending on the language. Any
     * other type gets the tutorial layout and no camera info.
     */
    @Override
    public TemplatePlayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        TemplatePlayViewHolder holder = null;
        if (viewType == 0 || viewType == 4) {
            if (ResourceUtils.isChineseLanguage()) {
                View view = LayoutInflater.from(context).inflate(R.layout.template_play_item_template, parent, false);
                holder = new TemplatePlayViewHolder(context, view, viewType, sourceType, sourceName);
                holder.setCameraInfo(cameraInfo);
            } else {
                View view = LayoutInflater.from(context).inflate(R.layout.template_play_item_template_foreign, parent, false);
                holder = new TemplatePlayViewHolder(context, view, viewType, sourceType, sourceName);
                holder.setCameraInfo(cameraInfo);
            }
        } else if (viewType == 3) {
            //系统资源内的模板类型
            if (ResourceUtils.isChineseLanguage()) {
                View view = LayoutInflater.from(context).inflate(R.layout.template_play_item_template, parent, false);
                holder = new TemplateResourcesPlayViewHolder(context, view, viewType, sourceType, sourceName);
                holder.setCameraInfo(cameraInfo);
            } else {
                View view = LayoutInflater.from(context).inflate(R.layout.template_play_item_template_foreign, parent, false);
                holder = new TemplateResourcesPlayViewHolder(context, view, viewType, sourceType, sourceName);
                holder.setCameraInfo(cameraInfo);
            }
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.template_play_item_tutorial, parent, false);
            holder = new TemplatePlayViewHolder(context, view, viewType, sourceType, sourceName);
        }
        ((TemplatePlayActivity)context).getLifecycle().addObserver(holder);
        holder.setOnEventListener(eventListener);
        holder.setOnTemplateNeedNewerVersionApkListener(newerVersionListener);
        holder.setTabId(pageTag);
        holder.setCameraStartFrom(categoryId);
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        return videos.get(position).getVideoType();
    }

    /**
     * Passes the whole list, the row position and the selected position so the holder can compare
     * them.
     */
    public void onBindViewHolder(TemplatePlayViewHolder holder, int position) {
        holder.bindItemCount(videos, position, selectedPosition);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((TemplatePlayViewHolder) holder,position);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }


    /**
     * Ignores positions outside 0..size-1. Otherwise it rebinds the old selection and, if the
     * position changed, the new one. For example, moving from 2 to 5 rebinds rows 2 and 5, while
     * selecting 2 again rebinds only row 2.
     */
    public void setCurrentPosition(int position) {
        if (position < 0 || position > videos.size() - 1) {
            Debugger.logError("TemplatePlayAdapter", "setCurrentPosition,invalid position");
            return;
        }
        notifyItemChanged(selectedPosition);
        if (selectedPosition != position) {
            selectedPosition = position;
            notifyItemChanged(selectedPosition);
        }
    }


    /**
     * Appends after the existing items and notifies only the inserted range. For example, 10
     * existing items plus 5 new ones notifies positions 10 to 14.
     */
    public void appendVideos(List<VideoFeedVO> videos) {
        int begin = this.videos.size();
        this.videos.addAll(begin, videos);
        notifyItemRangeInserted(begin, videos.size());
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setCameraInfo(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    public void setPageTag(String tag) {
        this.pageTag = tag;
    }

    /**
     * Passed to each new holder through setCameraStartFrom.
     */
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

}
