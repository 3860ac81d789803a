/*
 * Binds face sticker items into a RecyclerView, treating each item's data as a FaceStickerEntity.
 * Download progress for each adapter position is kept in a SparseArray. setDownloadProgress fills
 * it and asks for a rebind, and bindItem reads it to show or hide a round progress ring. The
 * chosen position is stored in chosenPosition and drawn as a check mark. The sticker name is
 * picked by the device locale.
 */
package com.coloros.videoeditor.faceSticker;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.ui.BaseRecyclerViewAdapter;
import com.coloros.common.ui.RoundProgressView;
import com.coloros.common.ui.data.BaseItemData;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.room.entity.FaceStickerEntity;

public class FaceStickerListDataAdapter extends BaseRecyclerViewAdapter<BaseItemData, BaseRecycleViewHolder> {

    /**
     * Progress by adapter position, written by setDownloadProgress and read by bindItem; bindItem
     * removes an entry once it sees a value outside 0–99.
     */
    private SparseArray<Integer> downloadProgressMap = new SparseArray<>();

    /**
     * -1 matches no position, so no check mark shows until setSelectedPosition is called.
     */
    private int chosenPosition = -1;

    public FaceStickerListDataAdapter(Context context) {
        super(context, null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_face_sticker_list;
    }

    @Override
    public int getItemViewType(int position) {
        // A null item falls back to the base adapter's view type; otherwise the type stored on the
        // item data is used.
        BaseItemData data = getItem(position);
        if (data == null) {
            return super.getItemViewType(position);
        }
        return data.viewType;
    }

    @Override
    public void bindItem(BaseRecycleViewHolder viewHolder, int position, BaseItemData data) {
        MyViewHolder holder = (MyViewHolder) viewHolder;
        FaceStickerEntity faceStickerEntity = (FaceStickerEntity) data.data;
        holder.progressView = (RoundProgressView) (holder.itemView)
                .findViewById(R.id.face_sticker_download_progress);
        // A missing entry becomes -1 and takes the hidden branch. Example: 40 shows the ring at
        // 40; 100 hides it and removes the entry.
        int progress = downloadProgressMap.get(position) != null ?
                downloadProgressMap.get(position) : -1;
        if (progress >= 0 && progress < 100) {
            holder.progressView.setVisibility(View.VISIBLE);
            holder.progressView.setProgress(progress);
        } else {
            holder.progressView.setVisibility(View.GONE);
            if (downloadProgressMap.get(position) != null) {
                downloadProgressMap.remove(position);
            }
        }
        // id -1 is the "no sticker" item
        if (faceStickerEntity.getId() == -1) {
            holder.icon.setImageResource(
                    R.drawable.editor_drawable_face_stickers_nothing);
        } else {
            // Stickers other than id -1 load their icon URL with corners rounded by the dp_6
            // dimension, passing icon_sticker_default for both drawable arguments.
            ImageLoader.getInstance().loadRounded(context,
                    faceStickerEntity.getIconUrl(), holder.icon,
                    (int) context.getResources().getDimension(R.dimen.dp_6),
                    context.getDrawable(R.drawable.icon_sticker_default),
                    context.getDrawable(R.drawable.icon_sticker_default));
        }
        holder.chosenView.setVisibility(this.chosenPosition == position ?
                View.VISIBLE : View.GONE);
        // The name is hidden only when all three names are empty; otherwise Simplified Chinese
        // uses zhName, Traditional Chinese uses chName, and any other locale uses enName.
        if (TextUtils.isEmpty(faceStickerEntity.getZhName())
                && TextUtils.isEmpty(faceStickerEntity.getChName())
                && TextUtils.isEmpty(faceStickerEntity.getEnName())) {
            holder.nameView.setVisibility(View.GONE);
        } else {
            holder.nameView.setVisibility(View.VISIBLE);
            if (ResourceUtils.isSimplifiedChinese()) {
                holder.nameView.setText(faceStickerEntity.getZhName());
            } else if (ResourceUtils.isTraditionalChinese()) {
                holder.nameView.setText(faceStickerEntity.getChName());
            } else {
                holder.nameView.setText(faceStickerEntity.getEnName());
            }
        }
    }

    /**
     * @param pagePosition the item position
     * @param progress     the item progress
     */
    public void setDownloadProgress(int pagePosition, int progress) {
        // Storing before notifyItemChanged lets bindItem rerun for that position and read the new
        // value.
        downloadProgressMap.put(pagePosition, progress);
        this.notifyItemChanged(pagePosition);
    }

    @Override
    public void setSelectedPosition(int position) {
        // Stored before delegating; bindItem compares it against each position to set the check
        // mark.
        chosenPosition = position;
        super.setSelectedPosition(position);
    }

    public int getChosenPosition() {
        return chosenPosition;
    }

    @Override
    protected BaseRecycleViewHolder createCustomViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates the same layout; attachToRoot is false because RecyclerView
        // attaches item views itself.
        View view = inflater.inflate(getLayoutId(), parent, false);
        return new MyViewHolder(view);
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
     * Looks up the item's views once, so bindItem can reuse them.
     */
    static class MyViewHolder extends BaseRecycleViewHolder {
        ImageView icon;
        RoundProgressView progressView;
        ImageView chosenView;
        TextView nameView;

        public MyViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.face_sticker_icon);
            progressView = (RoundProgressView) view
                    .findViewById(R.id.face_sticker_download_progress);
            chosenView = (ImageView) view.findViewById(R.id.iv_chosen);
            nameView = (TextView) view.findViewById(R.id.tv_face_sticker_name);
        }
    }
}
