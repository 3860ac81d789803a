/*
 * Feeds a sticker RecyclerView with two kinds of rows: sticker rows, whose viewType equals the
 * sticker layout id, and tip rows, which have any other viewType. Tip rows get their own holders
 * in createCustomViewHolder, and bindItem leaves them untouched. Batch selection lives in
 * selectedPositions, keyed by adapter position, and toggleSelection, toggleSelectAll,
 * getSelectedItems and deleteSelected all read or change it, so those keys must keep matching the
 * items list. bindItem also records each sticker id's current position in positionById, which
 * updateLikeStatus uses to find the rows to refresh. Download progress per position drives the
 * progress ring.
 */
package com.coloros.videoeditor.sticker;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.ui.BaseRecyclerViewAdapter;
import com.coloros.common.ui.RoundProgressView;
import com.coloros.common.ui.data.BaseItemData;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.room.entity.StickerEntity;
import com.coloros.videoeditor.sticker.data.StickerLikeStatusBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sticker list adapter.
 */
public class StickerListDataAdapter extends
        BaseRecyclerViewAdapter<BaseItemData, BaseRecycleViewHolder> {

    /**
     * Progress keyed by adapter position, not by sticker id; setDownloadProgress writes it.
     * bindItem shows the ring only for values 0..99 and drops any other stored value once it is
     * bound.
     */
    protected SparseArray<Integer> downloadProgress = new SparseArray<>();

    /**
     * Filled only as rows are bound, so updateLikeStatus can find only stickers that have been
     * bound at least once. A rebind overwrites an entry; nothing in this class removes one.
     */
    protected SparseArray<Integer> positionById = new SparseArray<>();
    /**
     * 记录已选中的item位置.
     */
    protected ArrayMap<Integer, Boolean> selectedPositions = new ArrayMap<>();

    /**
     * Changes only how isAllSelected counts rows.
     */
    private boolean editMode = false;
    private boolean showManagerTips = false;

    public StickerListDataAdapter(Context context) {
        super(context, null);
    }

    public boolean isAllSelected() {
        if (editMode) {
            // In edit mode one row is left out of the count, so with 10 items "all selected" means
            // 9 marked positions.
            return selectedPositions.size() == getItemCount() - 1;
        } else {
            return selectedPositions.size() == getItemCount();
        }
    }

    public int getSelectedCount() {
        return selectedPositions.size();
    }

    /**
     * 清空选中数据信息.
     */
    @Override
    public void clearItems() {
        super.clearItems();
        selectedPositions.clear();
    }

    /**
     * 全选或反选.
     */
    public void toggleSelectAll() {
        // items belongs to the base adapter and can be null before data is set.
        if (items == null) {
            return;
        }
        // When everything is already selected this acts as "deselect all"; otherwise it marks
        // every sticker row.
        if (isAllSelected()) {
            selectedPositions.clear();
        } else {
            for (int i = 0; i < items.size(); i++) {
                // Only sticker rows are marked, so tip rows never enter the selection.
                if (getItemViewType(i) == getLayoutId()) {
                    selectedPositions.put(i, true);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 删除选中的item.
     */
    public void deleteSelected() {
        int count = getItemCount();
        // Works on a copy of the keys, because the map is changed inside the loop.
        List<Integer> positions = new ArrayList<>(selectedPositions.keySet());
        positions.remove(null);
        // Removes from the highest position down so that earlier removals don't shift positions
        // still waiting. For selected {2, 5}, ascending order would remove 2 first, and the item
        // at 5 would then be a different one.
        Collections.sort(positions, Collections.reverseOrder());
        for (Integer position : positions) {
            selectedPositions.remove(position);
            // count was taken before any removal; since removals go downward, each remaining
            // position is still valid against it.
            if (position >= 0 && position < count) {
                removeItem(position);
            }
        }
        selectedPositions.clear();
    }

    private void removeItem(int position) {
        items.remove(position);
        // The per-item notification lets the RecyclerView animate each removal.
        notifyItemRemoved(position);
    }

    /**
     * 获取选中的item.
     */
    public List<BaseItemData> getSelectedItems() {
        // Returns null, not an empty list, when nothing is selected, so callers must check for
        // null.
        if (items == null || selectedPositions.isEmpty()) {
            return null;
        }
        int count = getItemCount();
        List<BaseItemData> result = new ArrayList<>();
        // Results follow the map's key order, and out-of-range positions are skipped silently.
        for (Integer position : selectedPositions.keySet()) {
            if (position == null || position < 0 || position >= count) {
                continue;
            }
            BaseItemData item = getItem(position);
            result.add(item);
        }
        return result;
    }

    public void toggleSelection(int position) {
        // remove returns the old value, so null means the row was not selected and gets selected
        // now. Otherwise the removal itself deselects it.
        if (selectedPositions.remove(position) == null) {
            selectedPositions.put(position, true);
        }
        notifyItemChanged(position);
    }


    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setShowManagerTips(boolean showManagerTips) {
        this.showManagerTips = showManagerTips;
    }

    public boolean isShowManagerTips() {
        return showManagerTips;
    }

    /**
     * Number of rows that are not stickers (tips rows).
     */
    public int getTipsCount() {
        // Counts every item whose viewType is not the sticker layout, for example 2 tips among 12
        // items gives 2.
        int count = 0;
        if (items != null) {
            for (BaseItemData item : items) {
                if (item.viewType != getLayoutId()) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_sticker_list;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own viewType picks the layout. Positions without data fall back to the base
        // adapter.
        BaseItemData data = getItem(position);
        if (data != null) {
            return data.viewType;
        }
        return super.getItemViewType(position);
    }

    /**
     * Binds the data to the view of the specified position in the {@link
     * BaseRecyclerViewAdapter}.
     *
     * @param holder The view holder
     * @param position The view position
     * @param data The view data
     */
    @Override
    public void bindItem(BaseRecycleViewHolder holder, int position, BaseItemData data) {
        // Tip rows have nothing to bind.
        if (data.viewType != getLayoutId()) {
            return;
        }
        MyViewHolder myHolder = (MyViewHolder) holder;
        // The batch checkbox shows only when the base adapter's allowDoubleClick is set, and it is
        // ticked from selectedPositions.
        myHolder.checkBox.setVisibility(allowDoubleClick ? View.VISIBLE : View.GONE);
        myHolder.checkBox.setChecked(selectedPositions.get(position) != null);

        StickerEntity entity = (StickerEntity) data.data;

        positionById.put(entity.getStickerId(), position);

        // The task icon shows only for a sticker tied to a task whose show flag is still 0.
        if (entity.getTaskId() > 0 && entity.getIsShowTaskIcon() == 0) {
            myHolder.taskIconView.setVisibility(View.VISIBLE);
        } else {
            myHolder.taskIconView.setVisibility(View.GONE);
        }

        // The mark badge shows only for subscript type 1.
        if (entity.getSubscriptType() > 0 && entity.getSubscriptType() == 1) {
            myHolder.markView.setVisibility(View.VISIBLE);
        } else {
            myHolder.markView.setVisibility(View.GONE);
        }

        myHolder.progressView = myHolder.itemView.findViewById(R.id.sticker_download_progress);
        // A missing entry counts as -1. A stored 45 shows the ring at 45, while 100 hides the ring
        // and removes the entry, so a finished download doesn't show again.
        int progress = downloadProgress.get(position) != null ? downloadProgress.get(
                position) : -1;
        if (progress >= 0 && progress < 100) {
            myHolder.progressView.setVisibility(View.VISIBLE);
            myHolder.progressView.setProgress(progress);
        } else {
            myHolder.progressView.setVisibility(View.GONE);
            if (downloadProgress.get(position) != null) {
                downloadProgress.remove(position);
            }
        }

        // Id -1 in category 0 marks the delete-entrance entry. It gets a fixed delete icon, and
        // every badge set above is hidden again.
        if (entity.getId() == -1 && entity.getCategoryId() == 0) {
            myHolder.iconView.setImageResource(R.drawable.editor_drawable_stickers_delete);
            myHolder.chosenIconView.setVisibility(View.GONE);
            myHolder.collectionIconView.setVisibility(View.GONE);
            myHolder.markView.setVisibility(View.GONE);
            myHolder.taskIconView.setVisibility(View.GONE);
        } else {
            // The default sticker drawable serves as both placeholder and error image.
            ImageLoader.getInstance().loadWithDrawables(context, entity.getIconUrl(),
                    myHolder.iconView, context.getDrawable(R.drawable.icon_sticker_default),
                    context.getDrawable(R.drawable.icon_sticker_default));
            // The chosen mark follows the base adapter's single selectedPosition, which is
            // separate from the batch checkbox map.
            myHolder.chosenIconView
                    .setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
            myHolder.collectionIconView.setVisibility(
                    entity.isLocalFavorited() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sets the like flag on each listed sticker, refreshes its row, then saves the changed
     * stickers. Ids without a known position are skipped.
     */
    public void updateLikeStatus(StickerLikeStatusBean statusBean) {
        if (statusBean == null) {
            return;
        }
        List<StickerEntity> list = new ArrayList<>();
        List<Integer> idList = statusBean.getIdList();
        // Stays -1 if no listed id matches a row. Otherwise it holds the category of the last
        // sticker updated.
        int categoryId = -1;
        for (int id : idList) {
            Integer i = positionById.get(id);
            if (i == null) {
                continue;
            }
            // A recorded position can be past the current end after the list shrinks, so it is
            // checked against the item count.
            if (i < 0 || getItemCount() <= i) {
                continue;
            }
            BaseItemData data = getItem(i);
            if (data == null || !(data.data instanceof StickerEntity)) {
                continue;
            }
            StickerEntity entity = (StickerEntity) data.data;
            categoryId = entity.getCategoryId();
            entity.setIsFavorited(statusBean.getIsLike());
            list.add(entity);
            notifyItemChanged(i);
        }
        // Called even when the list is empty.
        StickerPresenter.saveStickers(categoryId, statusBean.getIsLike(), list);
    }

    public void setDownloadProgress(int position, int progress) {
        // Refreshes the row so that bindItem shows or clears the ring.
        downloadProgress.put(position, progress);
        notifyItemChanged(position);
    }

    /**
     * Create custom view holder.
     *
     * @param parent the parent view of the holder
     * @param viewType: the view type of the holder view
     * @return custom view holder
     */
    @Override
    protected BaseRecycleViewHolder createCustomViewHolder(ViewGroup parent, int viewType) {
        BaseRecycleViewHolder holder;
        // The sticker layout gets the full holder and the favorite-manager tips layout a bare one.
        // Any other viewType is inflated as a text tip whose clean view opens the favorite list,
        // passing the host context's simple class name.
        if (viewType == getLayoutId()) {
            holder = new MyViewHolder(inflater.inflate(getLayoutId(), parent, false));
        } else if (viewType == R.layout.item_sticker_manager_list_tips) {
            holder = new FavTipsViewHolder(inflater.inflate(viewType, parent, false));
        } else {
            TextTipViewHolder viewHolder = new TextTipViewHolder(
                    inflater.inflate(viewType, parent, false));
            viewHolder.clearView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StickerFavoriteListActivity.start(context, context.getClass().getSimpleName());
                }
            });
            holder = viewHolder;

        }
        return holder;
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
     * MyViewHolder init definition.
     */
    static class MyViewHolder extends BaseRecycleViewHolder {

        ImageView iconView;
        ImageView chosenIconView;
        TextView markView;

        RoundProgressView progressView;

        ImageView collectionIconView;

        CheckBox checkBox;

        ImageView taskIconView;

        /**
         * Looks up every child view once. bindItem assumes that all of them exist in the sticker
         * layout.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.sticker_icon);
            taskIconView = itemView.findViewById(R.id.task_icon_item_sticker_list);
            markView = itemView.findViewById(R.id.tv_sticker_item_mark);
            progressView = itemView.findViewById(R.id.sticker_download_progress);
            collectionIconView = itemView.findViewById(R.id.iv_material_collection);
            checkBox = itemView.findViewById(R.id.cb_material_select);
            chosenIconView = itemView.findViewById(R.id.iv_chosen);
        }
    }


    /**
     * ViewHolder init definition.
     */
    static class FavTipsViewHolder extends BaseRecycleViewHolder {

        public FavTipsViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * ViewHolder init definition.
     */
    static class TextTipViewHolder extends BaseRecycleViewHolder {
        /**
         * The clean action view, wired to the favorite list in createCustomViewHolder.
         */
        private View clearView;

        public TextTipViewHolder(View itemView) {
            super(itemView);
            clearView = itemView.findViewById(R.id.tv_clean);
        }

    }
}
