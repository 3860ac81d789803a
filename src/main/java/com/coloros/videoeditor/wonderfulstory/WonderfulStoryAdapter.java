/*
 * Feeds a RecyclerView with story entries, where positions map straight to indices in mItems.
 * Position 0 uses the header layout, and when there are more than 7 entries one extra trailing
 * position is added for a footer layout. getItemViewType classifies each position, createHolder
 * inflates the matching layout and holder, and bindHolder fills in the cover, new tag, select box
 * and localized title for holders that carry those views. Selection state lives on the entities:
 * setItemSelected and setRangeSelected change their flags and refresh only the rows that changed,
 * while setSelectMode redraws every row. Listeners must be set before rows are bound, or they are
 * not attached.
 */
package com.coloros.videoeditor.wonderfulstory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FontSizeAdaptiveHelper;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.room.entity.WonderfulStoryEntity;
import com.coloros.videoeditor.util.PickerUtils;

import java.util.List;

public class WonderfulStoryAdapter extends RecyclerView.Adapter {
    private static final String TAG = "WonderfulStoryAdapter";
    // view types: 0 header, 1 content, 2 footer
    private int mViewType = 0;
    /**
     * Number of extra positions that getItemCount appends after the data once the list holds more
     * than 7 entries.
     */
    private int mFootCount = 1;

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<WonderfulStoryEntity> mItems;
    private boolean mSelectMode;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    public WonderfulStoryAdapter(Context context, List<WonderfulStoryEntity> items) {
        this.mContext = context;
        this.mItems = items;
        this.mLayoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Keeps the given list reference and redraws everything; a null list gives zero positions
     * through getDataSize.
     */
    public void setItems(List<WonderfulStoryEntity> list) {
        this.mItems = list;
        notifyDataSetChanged();
    }

    public List<WonderfulStoryEntity> getItems() {
        return mItems;
    }

    public boolean getSelectMode() {
        return this.mSelectMode;
    }

    /**
     * Every bound row reads this flag to show or hide its select box, which is why the whole list
     * is refreshed.
     */
    public void setSelectMode(boolean selectMode) {
        mSelectMode = selectMode;
        notifyDataSetChanged();
    }

    /**
     * 点击条目回调接口
     */
    public interface OnItemClickListener {
        void onItemClick(int position, WonderfulStoryEntity item, boolean selectMode);
    }

    /**
     * 长按接口
     */
    public interface OnItemLongClickListener {
        void onItemLongClick(int position, WonderfulStoryEntity item, boolean selectMode);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    /**
     * True only for the extra trailing position: with 8 entries getItemCount is 9, so position 8
     * is the footer; with 7 or fewer entries there is no footer.
     */
    public boolean isFooterPosition(int position) {
        return mItems != null && (mItems.size() > 7)
                && (position == getItemCount() - 1);
    }

    /**
     * Uses position directly as an index into mItems, and notifies the row only when the flag
     * actually changes, so unchanged rows are not rebound.
     */
    public void setItemSelected(int position, boolean isSelected) {
        WonderfulStoryEntity item = mItems.get(position);
        if (item.isSelected() != isSelected) {
            item.setSelected(isSelected);
            notifyItemChanged(position);
        }
    }

    /**
     * The range includes both ends. If either end is out of bounds, nothing at all is updated, and
     * if fromPosition exceeds toPosition the loops do nothing. For example, 2 to 4 with only entry
     * 3 already selected sets and refreshes entries 2 and 4 only.
     */
    public void setRangeSelected(int fromPosition, int toPosition, boolean isSelected) {
        if (fromPosition < 0 || toPosition >= mItems.size()) {
            return;
        }
        if (isSelected) {
            selectRange(fromPosition, toPosition);
        } else {
            deselectRange(fromPosition, toPosition);
        }
    }

    private void selectRange(int fromPosition, int toPosition) {
        for (int i = fromPosition; i <= toPosition; i++) {
            WonderfulStoryEntity item = mItems.get(i);
            if (!item.isSelected()) {
                item.setSelected(true);
                notifyItemChanged(i);
            }
        }
    }

    private void deselectRange(int fromPosition, int toPosition) {
        for (int i = fromPosition; i <= toPosition; i++) {
            WonderfulStoryEntity item = mItems.get(i);
            if (item.isSelected()) {
                item.setSelected(false);
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseRecycleViewHolder) holder, position);
    }

    /**
     * Depends on createHolder having stored mViewType first; any type other than 0 or 2 gets the
     * item layout.
     */
    private int getLayoutResId() {
        if (this.mViewType == 0) {
            return R.layout.recycle_head_wonderful_story;
        } else if (this.mViewType == 2) {
            return R.layout.recycle_foot_wonderful_story;
        } else {
            return R.layout.recycle_item_wonderful_story;
        }
    }

    /**
     * Position 0 is always the header, the last position is the footer only past 7 entries, and
     * every other position is content.
     */
    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return 0;
        }

        if (isFooterPosition(position)) {
            return 2;
        }
        return 1;
    }

    /**
     * Stores viewType in the shared field before inflating so that getLayoutResId picks the
     * matching layout; inflating with attachToRoot false leaves attaching the view to
     * RecyclerView.
     */
    public BaseRecycleViewHolder createHolder(ViewGroup parent, int viewType) {
        this.mViewType = viewType;
        View layout = mLayoutInflater.inflate(getLayoutResId(), parent, false);
        if (this.mViewType == 0) {
            return new HeaderViewHolder(layout);
        } else if (this.mViewType == 1) {
            return new ContentViewHolder(layout);
        } else {
            return new FootViewHolder(layout);
        }
    }

    /**
     * Footer holders are not WonderfulStoryViewHolder, so they are skipped and the footer position
     * never indexes mItems. Header and content rows use their adapter position as the index, so
     * position 0 shows entry 0 in the header layout.
     */
    public void bindHolder(BaseRecycleViewHolder holder, int position) {
        if (holder instanceof WonderfulStoryViewHolder) {
            bindClickListener(holder, position);
            bindLongClickListener(holder, position);

            WonderfulStoryEntity item = mItems.get(position);
            // INVISIBLE rather than GONE keeps the box's space in the layout when select mode is
            // off.
            int selectVisibility = mSelectMode ? View.VISIBLE : View.INVISIBLE;

            final WonderfulStoryViewHolder viewHolder = (WonderfulStoryViewHolder) holder;
            List<PickerUtils.PickerItemInfo> pickerItemInfoList = item.getPickerItemInfoList();

            // With no picker items the default sticker icon is set directly; otherwise the first
            // item's path is loaded, with the same icon as placeholder and error image.
            if (pickerItemInfoList == null || pickerItemInfoList.isEmpty()) {
                viewHolder.frontCover.setImageResource(R.drawable.icon_sticker_default);
            } else {
                ImageLoader.getInstance().loadWithPlaceholderAndError(mContext, pickerItemInfoList.get(0).path,
                            viewHolder.frontCover,
                            R.drawable.icon_sticker_default,
                            R.drawable.icon_sticker_default);
            }

            // The new tag is shown only while useStatus is zero or negative.
            if (item.getUseStatus() > 0) {
                viewHolder.newTag.setVisibility(View.GONE);
            } else {
                viewHolder.newTag.setVisibility(View.VISIBLE);
            }
            viewHolder.selectBox.setVisibility(selectVisibility);
            viewHolder.selectBox.setSelected(item.isSelected());

            // The English name is the fallback; simplified Chinese locales use getZhName and
            // traditional Chinese ones use getChName.
            String showName = item.getEnName();
            if (ResourceUtils.isSimplifiedChinese()) {
                showName = item.getZhName();
            } else if (ResourceUtils.isTraditionalChinese()) {
                showName = item.getChName();
            }

            viewHolder.titleView.setText(showName);
            FontSizeAdaptiveHelper.applyAutoSize(viewHolder.titleView, 17, 12);
        }
    }


    /**
     * position is captured at bind time, so the callback reports the index the row had when it was
     * bound; the bounds check covers a list that has shrunk since then.
     */
    private void bindClickListener(BaseRecycleViewHolder holder, final int position) {
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (position >= 0 && position < mItems.size()) {
                        WonderfulStoryEntity item = mItems.get(position);
                        mOnItemClickListener.onItemClick(position, item, mSelectMode);
                    } else {
                        Debugger.logDebug(TAG, "position is invalid");
                    }
                }
            });
        }
    }

    private void bindLongClickListener(BaseRecycleViewHolder holder, final int position) {
        if (mOnItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (position >= 0 && position < mItems.size()) {
                        WonderfulStoryEntity item = mItems.get(position);
                        mOnItemLongClickListener.onItemLongClick(position, item, mSelectMode);
                    } else {
                        Debugger.logDebug(TAG, "position is invalid");
                    }
                    // Returning false reports the long press as not consumed.
                    return false;
                }
            });
        }
    }

    /**
     * Empty or null data gives 0 positions and no footer. Above 7 entries mFootCount is added, so
     * 10 entries give 11 positions; at 7 or fewer, the number of positions equals the number of
     * entries.
     */
    @Override
    public int getItemCount() {
        int dataSize = getDataSize();
        if (dataSize == 0) {
            return 0;
        }

        if (dataSize > 7) {
            dataSize += mFootCount;
        }
        return dataSize;
    }

    private int getDataSize() {
        return (mItems == null) ? 0 : mItems.size();
    }

    public boolean isHeaderPosition(int position) {
        return position == 0;
    }

    /**
     * Looks up the four views once per holder so that bindHolder can update them on every bind
     * without searching the view tree again.
     */
    private class WonderfulStoryViewHolder extends BaseRecycleViewHolder {
        ImageView frontCover;
        ImageView newTag;
        ImageView selectBox;
        TextView titleView;

        private WonderfulStoryViewHolder(View itemView) {
            super(itemView);

            frontCover = itemView.findViewById(R.id.iv_item_wonderful_story_front_cover);
            newTag = itemView.findViewById(R.id.iv_item_wonderful_story_tag_new);
            selectBox = itemView.findViewById(R.id.iv_item_wonderful_story_select_box);
            titleView = itemView.findViewById(R.id.tv_item_wonderful_story_title);
        }
    }

    /**
     * Header and content holders share all of their binding; only the inflated layout differs.
     */
    private class HeaderViewHolder extends WonderfulStoryViewHolder {
        private HeaderViewHolder(View headView) {
            super(headView);
        }
    }

    private class ContentViewHolder extends WonderfulStoryViewHolder {
        private ContentViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Does not extend WonderfulStoryViewHolder, which is what makes bindHolder leave the footer
     * unbound.
     */
    private class FootViewHolder extends BaseRecycleViewHolder {
        private FootViewHolder(View footView) {
            super(footView);
        }
    }

}
