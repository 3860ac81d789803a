package com.coloros.videoeditor.picker;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.coloros.videoeditor.gallery.R;
import com.coloros.videoeditor.gallery.data.MediaItem;
import com.coloros.videoeditor.gallery.imageloader.MediaPickerThumbnailLoader;

import java.util.List;

/**
 * 素材选择接口
 *
 */
public abstract class BaseMaterialImportPicker<V, T> {
    /**
     * Context the picker was built with. Subclasses check its type to reach statistics and host
     * features.
     */
    protected Context mContext;

    public abstract void setPickerData(T data);

    public abstract List<MediaItem> getSelectedItems();

    public abstract void clearSelection();

    public abstract boolean selectItem(MediaItem media);

    public abstract long getItemId(int position);

    /**
     * 将素材移除
     *
     * @param position 移除的素材所在的位置
     * @return whether the media between container and data changed
     */
    public abstract boolean removeItem(int position);

    public abstract int getSelectedCount();

    public abstract int getMaxSelectCount();

    public abstract void setPickViewVisible(int viewVisible);

    public abstract void setGuideVisible(int viewVisible);

    public abstract int getPickViewVisibility();

    public abstract void showTipText();

    public abstract void hideTipText();

    /**
     * Null until setListener is called. Subclasses check it before every callback.
     */
    protected OnMediaItemSelectListener listener;

    protected MediaPickerThumbnailLoader thumbnailLoader;

    protected T data;

    public abstract TextView getDoneButton();

    public abstract void updateDoneButtonText();

    public interface MaterialPickerListener {
        /**
         * view 渲染完成后回调
         * @param contentView : picker创建的根view
         */
        void onViewCreated(View contentView);
    }

    public interface OnMediaItemSelectListener {
        /**
         * media item selection changed callback.
         *
         * @param item        : changed item
         * @param mediaPosition : changed item position
         */
        void onItemSelected(MediaItem item, int mediaPosition);

        /**
         * media item selection changed callback.
         *
         * @param item        : changed item
         * @param mediaPosition : changed item position
         */
        void onItemUnselected(int mediaPosition, MediaItem item);

        /**
         * content of the media item list changed.
         *
         * @param oldMediaPosition : old position of the item
         * @param newMediaPosition : new position of the item
         */
        void onItemMoved(int oldMediaPosition, int newMediaPosition);

        /**
         * click pick done button.
         *
         * @param items : currently selected items
         */
        void onPickDone(List<MediaItem> items);
    }

    public BaseMaterialImportPicker(Context context, T data) {
        mContext = context;
        this.data = data;
        // Each picker gets its own thumbnail loader, built here so subclasses can pass it to their
        // adapters.
        thumbnailLoader = new MediaPickerThumbnailLoader(true, context);
    }

    public void setListener(OnMediaItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * The V input is ignored. This returns the current data field unchanged.
     */
    public T resolveData(V data) {
        // do nothing
        return this.data;
    }

    /**
     * @return data
     */
    public T getData() {
        return data;
    }

    /**
     * Default strip height. Subclasses may override it with their own dimension.
     */
    public int getSortLayoutHeight() {
        return mContext.getResources().getDimensionPixelOffset(R.dimen.picker_sort_layout_height);
    }

    /**
     * Uses the context given to the constructor. The created view is discarded here and reaches
     * the caller only through pickerListener.onViewCreated.
     */
    public final void createView(MaterialPickerListener pickerListener) {
        createView(mContext, pickerListener);
    }

    public abstract View createView(Context context, MaterialPickerListener listener);
}
