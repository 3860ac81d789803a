/*
 * Recycler adapter for the moments list, where each row's viewType is its layout resource id and
 * picks the view holder: option rows, timeline rows, a tips header and a loading footer. setItems
 * puts the shared tipsItem at index 0, addLoadingFooter and appendData append without duplicates,
 * and removeItem and updateTimelineItem edit rows in place with matching notify calls. The
 * viewModel field is copied into option and timeline holders when they are created, so holders
 * created before it is set keep whatever value it had then.
 */
package com.coloros.videoeditor.ui.main.moments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.ui.BaseRecyclerViewAdapter;
import com.coloros.common.ui.data.BaseItemData;
import com.coloros.videoeditor.gallery.data.MediaItem;
import com.coloros.videoeditor.gallery.imageloader.IThumbnailLoader;
import com.coloros.videoeditor.main.R;

import java.util.List;

/*
 * used for moment displaying
 * */
public class MyMomentAdapter extends BaseRecyclerViewAdapter<BaseItemData, BaseRecycleViewHolder> {
    MyMomentViewModel viewModel;
    IThumbnailLoader<MediaItem> thumbnailLoader = null;
    /**
     * Kept as single instances so addItem, removeLoadingFooter and setItems can find the same
     * objects again in the list.
     */
    private BaseItemData loadingItem;
    private BaseItemData tipsItem;

    public MyMomentAdapter(Context context, List<BaseItemData> items) {
        super(context, items);
        loadingItem = new BaseItemData("", R.layout.loading_no_more);
        tipsItem = new BaseItemData("", R.layout.item_moment_tips_viewholder);
    }

    @Override
    public void bindItem(final BaseRecycleViewHolder holder, final int position,
                         final BaseItemData item) {
        holder.bindData(position, item);
    }

    @Override
    public boolean isDeselectable() {
        return false;
    }

    @Override
    public boolean isSelectable(BaseRecycleViewHolder holder) {
        return false;
    }

    /**
     * Returns 0 because each row's layout is taken from its viewType in createCustomViewHolder
     * instead.
     */
    @Override
    public int getLayoutId() {
        return 0;
    }

    /**
     * The item's viewType is used directly as the layout id inflated in createCustomViewHolder; a
     * null item falls back to the base type.
     */
    @Override
    public int getItemViewType(int position) {
        BaseItemData item = getItem(position);
        if (item != null) {
            return item.viewType;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    protected BaseRecycleViewHolder createCustomViewHolder(ViewGroup parent, int viewType) {
        if (viewType == R.layout.item_mymoment_prefer) {
            ItemDataMomentOpt.MomentOptViewHolder optViewHolder = new ItemDataMomentOpt.MomentOptViewHolder(inflater.inflate(viewType, parent, false));
            optViewHolder.viewModel = viewModel;
            return optViewHolder;
        } else if (viewType == R.layout.item_mymoment_timeline) {
            ItemDataMomentTimeline.MomentTimelineViewHolder holder = new ItemDataMomentTimeline.MomentTimelineViewHolder(inflater.inflate(viewType, parent, false));
            holder.viewModel = viewModel;
            return holder;
        } else if (viewType == R.layout.item_moment_tips_viewholder) {
            return new HeadTipsViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.item_moment_tips_viewholder, parent, false));
        } else {
            // Any viewType not matched above, including loading_no_more, becomes a footer with its
            // text made visible.
            FooterViewHolder footerViewHolder = new FooterViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.loading_no_more, parent, false));
            footerViewHolder.footText.setVisibility(View.VISIBLE);
            return footerViewHolder;
        }
    }

    public void addLoadingFooter() {
        addItem(loadingItem);
    }

    /**
     * Skips items the list already contains, then appends and notifies the new last index; with 5
     * rows the item lands at index 5.
     */
    public void addItem(BaseItemData item) {
        if (items.contains(item)) return;
        int lastIndex = items.size();
        items.add(item);
        notifyItemInserted(lastIndex);
    }

    /**
     * Adds a loaded page at the end; items already in the list are skipped.
     */
    public void appendData(List<BaseItemData> list) {
        for (BaseItemData item : list) {
            addItem(item);
        }
    }

    /**
     * Notifies only when the footer was actually in the list and at least one row remains.
     */
    public void removeLoadingFooter() {
        boolean removed = getItems().remove(loadingItem);
        if (removed) {
            if (getItemCount() > 0)
                notifyItemRangeRemoved(getItemCount() - 1, 1);
        }
    }

    /**
     * Inserts tipsItem into the caller's own list, once, so a newly added header sits at row 0; a
     * null list is stored as is.
     */
    @Override
    public void setItems(List<BaseItemData> items) {
        if (items != null && !items.contains(tipsItem)) {
            items.add(0, tipsItem);
        }
        this.items = items;
        notifyItemRangeChanged(0, getItemCount());
    }

    /**
     * position -1 removes the top-level row at subPosition; any other position removes entry
     * subPosition from the ItemDataMomentOpt's data, looked for at row 0 or, when row 0 is
     * something else such as the tips header, row 1, then refreshes that row. Returns true when 4
     * or fewer rows remain, e.g. tips, options and two timelines, and false for an empty list or
     * negative subPosition.
     */
    boolean removeItem(int position, int subPosition) {
        if (items == null || items.isEmpty()) return false;
        if (subPosition < 0) return false;
        if (position == -1) {
            if (items.size() > subPosition) {
                items.remove(subPosition);

                notifyItemRemoved(subPosition);
                // Rows after the removed one shift up, so their bound positions are refreshed.
                notifyItemRangeChanged(subPosition, getItemCount() - subPosition);
            }
        } else {
            BaseItemData item = items.get(0);
            int adapterPosition = 0;
            if (!(item instanceof ItemDataMomentOpt)) {
                if (items.size() > 1) {
                    adapterPosition = 1;
                    item = items.get(1);
                }
            }
            if (item instanceof ItemDataMomentOpt) {
                ItemDataMomentOpt optRoot = (ItemDataMomentOpt) item;
                if (optRoot.data != null && optRoot.data.size() > subPosition) {
                    ((List) optRoot.data).remove(subPosition);
                    notifyItemChanged(adapterPosition);
                }
            }
        }
        if (items.size() <= 4) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Scans rows for the first timeline row and for a row to replace: the first timeline whose
     * memory title equals the moment_chosen_today string ignoring case, or whose createTime equals
     * the new memory's, with the title test checked first on each row. A match is replaced in
     * place; with no match the new row is inserted at the first timeline row's index, and with no
     * timeline rows nothing changes.
     */
    void updateTimelineItem(BaseItemData timeline) {
        if (timeline == null) return;
        if (timeline.data == null) return;
        if (!(timeline instanceof ItemDataMomentTimeline)) return;
        if (((ItemDataMomentTimeline) timeline).data.getMemory() == null) return;
        int position;
        int ret = -1;
        int v = -1;
        for (position = 0; position < getItemCount(); position++) {
            BaseItemData item = getItem(position);
            if (item instanceof ItemDataMomentTimeline) {
                if (ret < 0) {
                    ret = position;
                }
                if (((ItemDataMomentTimeline) item).data != null && ((ItemDataMomentTimeline) item).data.getMemory() != null) {
                    if (BaseApplication.getInstance().getResources().getString(R.string.moment_chosen_today).equalsIgnoreCase(((ItemDataMomentTimeline) item).data.getMemory().title)) {
                        v = position;
                        break;
                    } else if (((ItemDataMomentTimeline) (timeline)).data.getMemory().createTime == ((ItemDataMomentTimeline) item).data.getMemory().createTime) {
                        v = position;
                        break;
                    }
                }
            }
        }
        if (v < 0) {

            if (ret >= 0) {
                items.add(ret, timeline);
                notifyItemInserted(ret);
            }
        } else {
            items.remove(v);
            items.add(v, timeline);
            notifyItemChanged(v);
        }
    }

    private static class FooterViewHolder extends BaseRecycleViewHolder {
        TextView footText;

        public FooterViewHolder(View itemView) {
            super(itemView);
            footText = (TextView) itemView.findViewById(R.id.foot_text);
        }
    }

    private static class HeadTipsViewHolder extends BaseRecycleViewHolder {
        public HeadTipsViewHolder(View itemView) {
            super(itemView);
        }
    }
}
