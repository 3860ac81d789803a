/*
 * Keeps the ordered list of media the user has picked, each shown as a thumbnail with a delete
 * button. The list starts empty. addMediaItem appends without notifying, so callers follow it with
 * notifyItemAdded. removeMediaItem, the delete button and clearMediaItems notify the view
 * themselves. moveMediaItem swaps two entries and sends matching move events. Deletions made
 * through the delete button are also reported to the unselect listener with the removed position.
 */
package com.coloros.videoeditor.editor.ui.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.gallery.R;
import com.coloros.videoeditor.gallery.data.MediaItem;
import com.coloros.videoeditor.gallery.imageloader.IThumbnailLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 编辑支持手动排序的图片、视频列表
 */
public class PickerMediaDataAdapter extends
        BaseRecycleAdapter<MediaItem> {

    /**
     * May stay null. bindItem then clears the thumbnail and loads nothing.
     */
    private IThumbnailLoader<MediaItem> thumbnailLoader = null;

    private OnMediaItemUnSelectListener unselectListener = null;
    /**
     * Layout used for every row. It defaults to the sort layout and can be replaced through the
     * second constructor.
     */
    private int layoutId = R.layout.picker_sort_media_item;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public PickerMediaDataAdapter(Context context) {
        super(context, new ArrayList<MediaItem>());
    }

    /**
     * 带layout id的构造函数
     *
     * @param context  上下文
     * @param layoutId Item的layoutId
     */
    public PickerMediaDataAdapter(Context context, int layoutId) {
        super(context, new ArrayList<MediaItem>());
        this.layoutId = layoutId;
    }

    /**
     * 加载缩略图的loader
     *
     * @param loader 缩略图loader
     */
    public void setThumbnailLoader(IThumbnailLoader<MediaItem> loader) {
        this.thumbnailLoader = loader;
    }

    /**
     * 设置反选的监听器
     *
     * @param listener 反选的监听器
     */
    public void setUnSelectListener(OnMediaItemUnSelectListener listener) {
        this.unselectListener = listener;
    }

    /**
     * 移动数据项
     *
     * @param fromPostion 移动前的位置
     * @param toPosition  移动后的位置
     */
    public void moveMediaItem(int fromPostion, int toPosition) {
        // Both indices must lie inside the list, or nothing happens. The entries are swapped, not
        // shifted, so items between them keep their places.
        int size = getItems().size();
        if (fromPostion >= 0 && fromPostion < size && toPosition >= 0 && toPosition < size) {
            Collections.swap(getItems(), fromPostion, toPosition);
            Debugger.logDebug("PickerMediaDataAdapter", "swapMediaItem from " + fromPostion + " to " + toPosition);
            notifyItemMoved(fromPostion, toPosition);
            // One move event alone would describe a shift, not a swap. For example, from 1 to 4:
            // the first event moves row 1 to 4 and slides rows 2-4 up; the second moves the row
            // now at 3 (the old row 4) back to 1. That leaves old 4, 2, 3, old 1, matching the
            // swap.
            if (Math.abs(fromPostion - toPosition) > 1) {
                notifyItemMoved(fromPostion < toPosition ? toPosition - 1 : toPosition + 1, fromPostion);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return layoutId;
    }

    @Override
    public void bindItem(BaseRecycleViewHolder holder, int position, final MediaItem item) {
        ImageView pictureView = (ImageView) holder.getView(R.id.thumbnailView);
        ImageView deleteButton = (ImageView) holder.getView(R.id.delete_button);
        // The old bitmap is cleared first, so a recycled view does not show another item's
        // thumbnail while the new one loads.
        pictureView.setImageBitmap(null);
        if (thumbnailLoader != null) {
            thumbnailLoader.loadThumbnail(item, pictureView);
        }
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is looked up from the captured item at click time, because the
                // bound position may be stale after earlier moves or removals. A click on an item
                // already gone does nothing.
                int position = getItems().indexOf(item);
                if (position == -1) {
                    return;
                } else {
                    getItems().remove(item);
                    Debugger.logDebug("PickerMediaDataAdapter", "removeMediaItem by deleteButton = " + item);
                    notifyItemRemoved(position);
                    // Rows from the removed index to the end are rebound after the removal event.
                    // The listener then receives the position the item held before it was removed.
                    notifyItemRangeChanged(position, getItems().size());
                    if (unselectListener != null) {
                        unselectListener.onMediaItemUnSelected(position, item);
                    }
                }
            }
        });
        pictureView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes every touch on the thumbnail, so the touch is not passed on to the item
                // view's own touch handling.
                return true;
            }
        });
    }

    @Override
    public void bindViewHolder(BaseRecycleViewHolder viewholder, int position) {
        super.bindViewHolder(viewholder, position);
    }

    /**
     * 将MediaItem增加到MediaItem列表中
     * @param mediaItem    MediaItem对象
     */
    public boolean addMediaItem(MediaItem mediaItem) {
        // Duplicates are refused, and false is returned when the list is null or already holds the
        // item. No change event is sent; callers must call notifyItemAdded afterwards so the new
        // row appears.
        List<MediaItem> mediaItems = getItems();
        if (mediaItems != null && !mediaItems.contains(mediaItem)) {
            mediaItems.add(mediaItem);
            Debugger.logDebug("PickerMediaDataAdapter", "addMediaItem = " + mediaItem);
            return true;
        }
        return false;
    }

    /**
     * 从MediaItem列表中移除MediaItem
     * @param mediaItem    MediaItem对象
     */
    public boolean removeMediaItem(MediaItem mediaItem) {
        List<MediaItem> mediaItems = getItems();
        if (mediaItems != null) {
            // The index is taken before removing, so the removal event names the row the item
            // occupied.
            int position = getItems().indexOf(mediaItem);
            if (position == -1) {
                return false;
            }
            boolean result = mediaItems.remove(mediaItem);
            Debugger.logDebug("PickerMediaDataAdapter", "removeMediaItem = " + mediaItem);
            notifyItemRemoved(position);
            return result;
        }
        return false;
    }

    /**
     * Number of media items in the list.
     */
    public int getSelectedCount() {
        List<MediaItem> mediaItems = getItems();
        return mediaItems == null ? 0 : mediaItems.size();
    }

    /**
     * Shows the item appended last by addMediaItem.
     */
    public void notifyItemAdded() {
        // Assumes the newest item is last in the list, as addMediaItem appends. It does nothing
        // when the list is empty.
        int count = getSelectedCount();
        if (count > 0) {
            notifyItemInserted(count - 1);
        }
    }

    /**
     * 清除MediaItem列表中的所有MediaItem
     */
    public void clearMediaItems() {
        // Empties the shared list in place and redraws everything. The unselect listener is not
        // told about the removed items.
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean isSelectable(BaseRecycleViewHolder holder) {
        return true;
    }

    @Override
    public boolean isDeselectable() {
        return false;
    }

    /**
     * 反选图片或视频的监听器
     */
    public interface OnMediaItemUnSelectListener {
        /**
         * 反选图片或视频
         *
         * @param position  图片或视频的索引
         * @param mediaItem 选中的图片或视频
         */
        void onMediaItemUnSelected(int position, MediaItem mediaItem);
    }
}
