package com.coloros.videoeditor.gallery.timeline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.gallery.R;
import com.coloros.videoeditor.gallery.data.MediaItem;
import com.coloros.videoeditor.gallery.imageloader.IThumbnailLoader;
import com.coloros.videoeditor.gallery.timeline.viewholder.BaseViewHolder;
import com.coloros.videoeditor.gallery.timeline.viewholder.MaterialPreviewViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for a flat preview list. Every position uses the same layout and holder type, because
 * getItemViewType is not overridden.
 */
public class MaterialPreviewAdapter extends RecyclerView.Adapter {
    private OnPreviewViewOperationListener listener;
    /**
     * Owned list that setItems copies entries into. Later changes to the caller's list are not
     * seen until setItems is called again.
     */
    private List<MediaItem> items = new ArrayList<>();
    private Context context;
    private IThumbnailLoader thumbnailLoader = null;

    public MaterialPreviewAdapter(Context context) {
        this.context = context;
    }

    /**
     * @param thumbnailLoader thumbnail loader.
     */
    public void setThumbnailLoader(IThumbnailLoader thumbnailLoader) {
        this.thumbnailLoader = thumbnailLoader;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Create item view holder
     *
     * @param parent   The ViewGroup into which the new View will be added.
     * @param viewType The view type of the new View.
     */
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.material_preview_item, parent, false);
        MaterialPreviewViewHolder holder = new MaterialPreviewViewHolder(context, view);
        // The holder gets the listener current at creation time. Calling setListener afterwards
        // does not reach holders that already exist.
        holder.setOperationListener(listener);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast requires every holder to be a BaseViewHolder. This holds because
        // createItemViewHolder is the only factory used.
        bindItemViewHolder((BaseViewHolder) holder, position);
    }

    /**
     * Bind data to BaseViewHolder.
     *
     * @param holder   BaseViewHolder
     * @param position ViewHolder position
     */
    public void bindItemViewHolder(BaseViewHolder holder, int position) {
        // The holder receives the whole list and the position, and picks its own item.
        holder.bindData(items, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Set a views operation overrider.
     */
    public interface OnPreviewViewOperationListener {
        /**
         * Set head layout visibility.
         *
         * @param visibility visible mode
         */
        void setHeadLayoutVisibility(boolean visibility);

        /**
         * Callback to click cancel button.
         */
        void onCancel();

        /**
         * Callback to click confirm button.
         */
        void onConfirm();

        /**
         * Callback to click play button.
         */
        void onPlayClick();

        /**
         * Callback to delete current item.
         */
        void onDeleteClick();
    }

    /**
     * set media item datas.
     *
     * @param mediaItems item datas
     */
    public void setItems(List<MediaItem> mediaItems) {
        // Clearing first means a null or empty argument leaves the adapter empty rather than
        // keeping the old items.
        items.clear();
        if (null != mediaItems && !mediaItems.isEmpty()) {
            items.addAll(mediaItems);
        }
        notifyDataSetChanged();
    }

    /**
     * get MediaItem by position
     *
     * @param position item position
     * @return media item
     */
    public MediaItem getMediaItem(int position) {
        // Out-of-range positions, including negative ones, are logged and return null, so callers
        // must check the result.
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        } else {
            Debugger.logError("MaterialPreviewAdapter", "getMediaItem position is out of index, position = " + position + ", size = " + items.size());
            return null;
        }
    }

    /**
     * Set a listener to click operation listener.
     *
     * @param listener operation listener.
     */
    public void setListener(OnPreviewViewOperationListener listener) {
        this.listener = listener;
    }
}
