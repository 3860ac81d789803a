/*
 * Shows DraftItem rows through the base adapter, inflating getLayoutId's layout into
 * DraftItemViewHolder. Each holder receives time-label strings, the long-click listener and a
 * shared thumbnail loader. It also keeps a multi-select state made of inSelectMode, isSelectAll
 * and the selectedItems set. Callers enter select mode, toggle single rows with setItemSelected or
 * all rows with setSelectAll, then read getSelectedItems; leaving select mode empties the set and
 * resets select-all. bindCheckBox copies set membership onto each item's selected flag and its
 * checkbox.
 */
package com.coloros.videoeditor.drafts.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.drafts.DraftThumbnailLoader;
import com.coloros.videoeditor.drafts.entity.DraftItem;
import com.coloros.videoeditor.drafts.ui.viewholder.DraftItemViewHolder;
import com.coloros.videoeditor.main.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * DraftListAdapter.
 */
@SuppressLint("NotifyDataSetChanged")
public class DraftListAdapter extends BaseRecycleAdapter<DraftItem> {

    private static final String TAG = DraftListAdapter.class.getSimpleName();

    private final DraftThumbnailLoader thumbnailLoader;

    /**
     * Rows chosen in select mode; as a HashSet, it matches items by their equals and hashCode.
     */
    private final Set<DraftItem> selectedItems = new HashSet<>();

    private boolean inSelectMode = false;

    /**
     * Set by setSelectAll and recomputed by setItemSelected; while it is true, bindCheckBox adds
     * each bound row to selectedItems.
     */
    private boolean isSelectAll = false;

    private OnItemLongClickListener longClickListener = null;

    /**
     * This string and the three formats below are loaded once in the constructor and pushed into
     * the holder on every bind.
     */
    private String justNowText;

    private String todayTimeFormat = null;

    private String yesterdayTimeFormat = null;

    private String dateTimeFormat = null;

    @SuppressLint("NotifyDataSetChanged")
    public DraftListAdapter(Context context, CopyOnWriteArrayList<DraftItem> data) {
        super(context, data);
        justNowText = context.getString(R.string.draft_just_now_updated);
        todayTimeFormat = context.getString(R.string.draft_today_time_format);
        yesterdayTimeFormat = context.getString(R.string.draft_yesterday_time_format);
        dateTimeFormat = context.getString(R.string.draft_date_time_format);
        // One loader, backed by the application's thread pool, serves all rows; onDestroy releases
        // it.
        thumbnailLoader = new DraftThumbnailLoader(BaseApplication.getInstance().getThreadPool());
    }

    /**
     * set OnItemLongClickListener for the long click event.
     *
     * @param listener the long click callback.
     */
    public void setOnItemLongClickListener(DraftListAdapter.OnItemLongClickListener listener) {
        longClickListener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.draft_item;
    }

    public boolean isInSelectMode() {
        return inSelectMode;
    }

    /**
     * set the status if is select state.
     *
     * @param inSelectMode the other modes.
     */
    public void setInSelectMode(boolean inSelectMode) {
        this.inSelectMode = inSelectMode;
        // Leaving select mode drops the whole selection and the select-all flag; entering it keeps
        // the current set. Every row is then redrawn so the checkboxes show or hide.
        if (!this.inSelectMode) {
            isSelectAll = false;
            selectedItems.clear();
        }
        notifyDataSetChanged();
    }

    public boolean isSelectAll() {
        return isSelectAll;
    }

    /**
     * Set All selected.
     *
     * @param selected whether selected all.
     */
    public void setSelectAll(boolean selected) {
        // Select-all is refused outside select mode: an error is logged and no state changes.
        if (!inSelectMode) {
            Debugger.logError(TAG, "setSelectAll is not InSelectState");
            return;
        }

        // The flag is stored even for an empty list, but the set and the views are touched only
        // when there are rows.
        isSelectAll = selected;
        if (getItemCount() > 0) {
            if (isSelectAll) {
                // items is the base adapter's list, so every current row is marked.
                selectedItems.addAll(items);
            } else {
                selectedItems.clear();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * get the count of selected.
     *
     * @return the count of selected.
     */
    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * return items has been selected.
     *
     * @return return select items
     */
    public Set<DraftItem> getSelectedItems() {
        // Returns the adapter's own set, not a copy, so changes made by a caller alter the
        // selection.
        return selectedItems;
    }

    /**
     * removeItems from draft list.
     *
     * @param items remove items
     */
    @SuppressLint("NotifyDataSetChanged")
    public void removeItems(List<DraftItem> items) {
        // Does nothing when either list is null. Otherwise removeAll drops each element equal to
        // one passed in, and the whole list is redrawn.
        if (this.items != null && items != null) {
            this.items.removeAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Select an item.
     *
     * @param position Select the position in the RecycleView.
     * @param isSelect whether selected.
     */
    public void setItemSelected(int position, boolean isSelect) {
        // Positions at or past the list size are ignored.
        if (items != null && items.size() > position) {
            DraftItem draftItem = items.get(position);
            if (draftItem == null) {
                return;
            }

            // The item's own flag and its set membership are updated together.
            draftItem.setSelected(isSelect);
            if (isSelect) {
                if (!selectedItems.contains(draftItem)) {
                    selectedItems.add(draftItem);
                }
            } else {
                selectedItems.remove(draftItem);
            }
            // Select-all is recomputed from the counts. With three rows, selecting the third makes
            // the set size 3 and turns it on; deselecting any row turns it off.
            isSelectAll = (selectedItems.size() == getItemCount());

            // Only this row is redrawn.
            notifyItemChanged(position);
        }
    }

    @Override
    protected BaseRecycleViewHolder createCustomViewHolder(ViewGroup parent, int viewType) {
        return new DraftItemViewHolder(inflater.inflate(getLayoutId(), parent, false));
    }

    @Override
    public void bindItem(BaseRecycleViewHolder holder, int position, DraftItem item) {
        if (holder instanceof DraftItemViewHolder) {
            DraftItemViewHolder itemViewHolder = (DraftItemViewHolder) holder;

            // The strings, the listener and the loader are set on every bind, before bind(), so a
            // recycled holder gets them again.
            itemViewHolder.setTimeLabel(justNowText);
            itemViewHolder.setTodayFormat(todayTimeFormat);
            itemViewHolder.setYesterdayFormat(yesterdayTimeFormat);
            itemViewHolder.setOlderFormat(dateTimeFormat);
            itemViewHolder.setOnItemLongClickListener(longClickListener);
            itemViewHolder.setThumbnailLoader(thumbnailLoader);
            itemViewHolder.bind(item, position);

            bindCheckBox(itemViewHolder, item, position);
        }
    }

    private void bindCheckBox(DraftItemViewHolder itemViewHolder, DraftItem item, int position) {
        // The holder is told the mode on every bind; outside select mode no other selection state
        // is touched.
        itemViewHolder.setSelectMode(inSelectMode);
        if (inSelectMode) {
            boolean isSelected = selectedItems.contains(item);
            // Under select-all, a row not yet in the set joins it when it is first bound,
            // including a row added after setSelectAll ran.
            if (!isSelected && isSelectAll) {
                selectedItems.add(item);
                isSelected = true;
            }
            item.setSelected(isSelected);
            Debugger.logDebug(TAG, "bindVideoItemCheckBox mIsSelectAll:" + isSelectAll + " contains:" + isSelected + " isSelected:" + item.isSelected() + " position:"
                + position);
            // The holder's checkbox receives the final state.
            itemViewHolder.setSelected2(isSelected);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // Runs on an ON_DESTROY event from a lifecycle this adapter observes, releasing and then
        // clearing the shared loader.
        if (thumbnailLoader != null) {
            thumbnailLoader.release();
            thumbnailLoader.clear();
        }
    }

    @Override
    public boolean isSelectable(BaseRecycleViewHolder holder) {
        // Returns false for every holder; selection here is held in selectedItems and the items'
        // own flags.
        return false;
    }

    @Override
    public boolean isDeselectable() {
        return false;
    }

    /**
     * Long-press event listener interface.
     */
    public interface OnItemLongClickListener {
        /**
         * Long-press event callback.
         *
         * @param view     the long click view.
         * @param position the position of item.
         * @param item     the data of item.
         * @return true if the event was consumed.
         */
        boolean onItemLongClick(View view, int position, DraftItem item);
    }
}
