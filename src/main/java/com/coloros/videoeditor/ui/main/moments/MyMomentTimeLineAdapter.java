/*
 * RecyclerView adapter that shows each ExtractClipData as a card with a thumbnail loaded through
 * ImageFrameLoad. Card clicks are forwarded by position to an optional listener.
 */
package com.coloros.videoeditor.ui.main.moments;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.videoeditor.editor.data.ExtractClipData;
import com.coloros.videoeditor.engine.utils.ImageFrameLoad;
import com.coloros.videoeditor.main.R;

import java.util.List;

/**
 * 推荐时间线adapter
 */

public class MyMomentTimeLineAdapter extends BaseRecycleAdapter<ExtractClipData> {
    /**
     * One frame loader serves every bound holder.
     */
    private ImageFrameLoad frameLoader=new ImageFrameLoad();
    private RecyclerView recyclerView;
    private MyMomentViewHolderListener viewHolderListener;
    @Override
    public void bindViewHolder(BaseRecycleViewHolder holder,int Position){
        super.bindViewHolder(holder,Position);
    }

    public MyMomentTimeLineAdapter(Context context, List<ExtractClipData> datas) {
        super(context, datas);
    }

    public void setViewHolderListener(MyMomentViewHolderListener viewHolderListener) {
        this.viewHolderListener = viewHolderListener;
    }

    /**
     * Told the adapter position of a clicked card.
     */
    public interface MyMomentViewHolderListener{
         void onTimelineItemClick(int pos);
    }
    @Override
    protected BaseRecycleViewHolder createCustomViewHolder(ViewGroup parent, int viewType) {
        // The item layout is inflated here directly.
        View itemView = inflater.inflate(R.layout.my_moment_time_line_item_layout, parent, false);
        return new MyMomentTimeLineAdapter.ItemViewHolder(itemView);
    }

    public void setRecyclerView(RecyclerView rootView) {
        recyclerView = rootView;
    }

    public class ItemViewHolder extends BaseRecycleViewHolder {
        public CardView cardView;
        public ImageView pictureView;
        public RelativeLayout rootView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.my_moment_timeline_cardView);
            pictureView = (ImageView) itemView.findViewById(R.id.iv_moment_picture_item);
            rootView = (RelativeLayout) itemView.findViewById(R.id.my_moment_timeline_item_root);

        }
    }

    /**
     * Returns false for every holder, so items never become selectable.
     */
    @Override
    public boolean isSelectable(BaseRecycleViewHolder holder) {
        return false;
    }

    @Override
    public boolean isDeselectable() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void bindItem(BaseRecycleViewHolder holder, int position, ExtractClipData item) {
        // The item's title is passed as the image path and its end time as the frame time; an
        // empty title skips loading and leaves the recycled view's previous image.
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        long endTime = item.getEndTime();
        bindPicture(
                itemViewHolder.pictureView,
                item.getTitle(),
                endTime,
                item,
                position);

        // The position is the one captured when this item was bound.
        itemViewHolder.cardView.setOnClickListener(v -> onItemClick(position, v));

    }
    private void onItemClick(int position, View v) {
        if (viewHolderListener != null) {
            viewHolderListener.onTimelineItemClick(position);
        }
    }

    /**
     * Loads the frame for this path at endtTime into iv.
     */
    private void bindPicture(ImageView iv, String path, long endtTime,ExtractClipData item, int position) {
        if(TextUtils.isEmpty(path)){
            return;
        }
        frameLoader.loadIcon(iv, path, endtTime);
    }
}
