/*
 * Drives a strip of extracted clip segments that mixes data rows with fixed rows. Normally there
 * is one leading add row; when the AI-editor feature flag is on, there is a leading identity row
 * and a trailing add row. Data rows start at adapter position 1 in both layouts, so toDataIndex
 * subtracts one, while selectedPosition stays an adapter position. A tap on a data row either
 * selects it or, if it is already selected, reports onSelectedItemClick; onItemClick always
 * follows. Thumbnails come from an ImageFrameLoad that releaseIconGenerator frees.
 */
package com.coloros.videoeditor.editor.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.config.CommonConfigMgr;
import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.editor.data.ExtractClipData;
import com.coloros.videoeditor.engine.utils.ImageFrameLoad;
import com.coloros.videoeditor.main.R;

import java.util.List;

public class ExtractClipDataAdapter extends BaseRecycleAdapter<ExtractClipData> {
    private OnItemClickListener itemClickListener;
    /**
     * Read once from the feature config when the adapter is created; the row layout and counts
     * follow it for the adapter's whole lifetime.
     */
    private boolean aiEditorMode = CommonConfigMgr.getInstance().isFeatureEnabled("ai_editor_ab_test_rnd_result");
    private ImageFrameLoad frameLoader;
    private RecyclerView recyclerView;

    public ExtractClipDataAdapter(Context context, List<ExtractClipData> clips) {
        super(context, clips);
        frameLoader = new ImageFrameLoad();

    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * View types are 1 for the add row, 3 for the identity row and 2 for data rows. Type 3 only
     * arises in AI-editor mode, so the normal branch maps everything except 1 to a data row.
     */
    @Override
    protected BaseRecycleViewHolder createCustomViewHolder(ViewGroup parent, int viewType) {
        if (aiEditorMode) {
            if (viewType == 1) {
                View itemView = inflater.inflate(R.layout.editor_ai_extract_add_item, parent, false);
                return new AddViewHolder(itemView);
            } else if (viewType == 3) {
                View itemView = inflater.inflate(R.layout.editor_ai_extract_identity_item, parent, false);
                return new IdentityViewHolder(itemView);
            } else {
                View itemView = inflater.inflate(R.layout.editor_ai_extract_menu_item, parent, false);
                return new ItemViewHolder(itemView);
            }
        } else {
            if (viewType == 1) {
                View itemView = inflater.inflate(R.layout.editor_ai_extract_add_item, parent, false);
                return new AddViewHolder(itemView);
            } else {
                View itemView = inflater.inflate(R.layout.editor_ai_extract_menu_item, parent, false);
                return new ItemViewHolder(itemView);
            }
        }
    }

    public boolean isItemPosition(int position) {
        return getItemViewType(position) == 2;
    }

    /**
     * With three clips in AI-editor mode there are five rows: 0 identity, 1 to 3 data, 4 add.
     * Without that mode there are four: 0 add, 1 to 3 data.
     */
    @Override
    public int getItemViewType(int position) {
        if (!aiEditorMode) {
            return position == 0 ? 1 : 2;
        } else {
            if (position == 0) {
                return 3;
            }
            if (position == getItemCount() - 1) {
                return 1;
            }
            return 2;
        }
    }

    @Override
    public void bindItem(BaseRecycleViewHolder holder, int position, ExtractClipData item) {
        // Only called for data rows, because bindViewHolder returns early for the other types, so
        // the cast holds.
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        holder.itemView.setSelected(position == selectedPosition);
        itemViewHolder.thumbnailView.setSelected(position == selectedPosition);

        long trimIn = item.getTrimIn();
        Debugger.logDebug("ExtractClipDataAdapter", "bindData: position" + position + ",trimIn:" + trimIn);
        loadThumbnail(itemViewHolder.thumbnailView, item.getSourcePath(), trimIn, item, position);
        itemViewHolder.extractText.setText(item.getDurationText());
        // The adapter position equals the data index plus one, so the label is a 1-based number.
        itemViewHolder.indexText.setText(String.valueOf(position));
        itemViewHolder.indexText.setSelected(position == selectedPosition);
        if (selectedPosition == position) {
            itemViewHolder.indicatorView.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.indicatorView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A null or empty path loads nothing, so the view keeps whatever image it already had.
     */
    private void loadThumbnail(ImageView view, String path, long positionUs, ExtractClipData itemData, int position) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        frameLoader.loadIcon(view,path,positionUs);
    }



    public void releaseIconGenerator() {
        Debugger.logDebug("ExtractClipDataAdapter", "releaseIconGenerator");
        frameLoader.release();
    }

    /**
     * Accepts adapter positions from 0 up to items.size(), e.g. 0 to 3 with three items. Any other
     * value is ignored and the old selection stays. No rows are refreshed here.
     */
    @Override
    public void setSelectedPosition(int position) {
        if (items == null) {
            return;
        }

        if (position >= 0 && toDataIndex(position) < items.size()) {
            selectedPosition = position;
        }
    }


    /**
     * Steps the selection back one row unless it is 1, the first data row: 3 becomes 2, while 1
     * stays 1. No row is refreshed here.
     */
    public void onSelectItemDelete() {
        if (toDataIndex(selectedPosition) != 0) {
            selectedPosition--;
        }
        Debugger.logDebug("ExtractClipDataAdapter", "onSelectItemDelete mCurrentSelection:" + selectedPosition);
    }

    /**
     * Adds one row for the add entry and, in AI-editor mode, one more for the identity entry. A
     * null list gives no rows at all.
     */
    @Override
    public int getItemCount() {
        if (aiEditorMode) {
            return items == null ? 0 : items.size() + 2;
        } else {
            return items == null ? 0 : items.size() + 1;
        }
    }


    /**
     * Counts data items only, without the fixed rows; getDataSize returns the same value.
     */
    public int getDataCount() {
        return items == null ? 0 : items.size();
    }

    public int getDataSize() {
        return getDataCount();
    }

    /**
     * The add and identity rows are skipped here because their click handling is set in their
     * holder constructors.
     */
    @Override
    public void bindViewHolder(final BaseRecycleViewHolder holder, final int position) {
        int type = getItemViewType(position);
        if (type == 1 || type == 3) {
            return;
        }

        final BaseRecycleViewHolder viewHolder = holder;
        bindItem(holder, position, items.get(toDataIndex(position)));
        viewHolder.itemView.setSelected(position == selectedPosition && isSelectable(viewHolder));
        viewHolder.itemView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                if (ClickUtil.isFastClick()) {
                    return;
                }

                // The selected state set during binding decides the branch: a tap on the selected
                // row reports onSelectedItemClick, and any other tap selects the row. onItemClick
                // follows in both cases, with the adapter position rather than the data index.
                if (viewHolder.itemView.isSelected()) {
                    if (itemClickListener != null) {
                        itemClickListener.onSelectedItemClick(position);
                    }
                } else {
                    selectItem(view, holder);
                }
                if (itemClickListener!=null){
                    itemClickListener.onItemClick(position);
                }
            }
        });

    }

    /**
     * Reads the position at tap time, then rebinds the old and new rows so the highlight moves,
     * and records the tapped view's id in clickedViewId.
     */
    private void selectItem(View view, BaseRecycleViewHolder holder) {
        int selectPosition = holder.getAdapterPosition();
        int clickedItemId = view.getId();
        Debugger.logDebug("ExtractClipDataAdapter", "performClick,mCurrentSelection: " + selectedPosition + ",selectPosition: " + selectPosition);

        if (selectedPosition != selectPosition) {
            notifyItemChanged(selectedPosition);
            selectedPosition = selectPosition;
            clickedViewId = clickedItemId;

            notifyItemChanged(selectedPosition);
        }
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Subtracts the single leading fixed row: the add row normally, or the identity row in
     * AI-editor mode.
     */
    private int toDataIndex(int adapterPosition) {
        return adapterPosition - 1;
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    /**
     * Every holder counts as selectable, so the selected state in bindViewHolder depends only on
     * selectedPosition.
     */
    @Override
    public boolean isSelectable(BaseRecycleViewHolder holder) {
        return true;
    }

    @Override
    public boolean isDeselectable() {
        return false;
    }

    /**
     * onAddClick and onIdentityClick come from the fixed rows; the other two receive adapter
     * positions.
     */
    public interface OnItemClickListener {
        void onAddClick();
        void onIdentityClick();
        void onItemClick(int position);
        void onSelectedItemClick(int position);

    }

    /**
     * Click handling is attached once here, because bindViewHolder never binds this row type.
     */
    class IdentityViewHolder extends BaseRecycleViewHolder {

        public IdentityViewHolder(View v) {
            super(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtil.isFastClick()) {
                        return;
                    }
                    if (itemClickListener != null) {
                        itemClickListener.onIdentityClick();
                    }
                }
            });
        }
    }

    /**
     * As with the identity row, the listener is attached at creation and fast repeated taps are
     * ignored.
     */
    class AddViewHolder extends BaseRecycleViewHolder {


        public AddViewHolder(View v) {
            super(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtil.isFastClick()) {
                        return;
                    }

                    if (itemClickListener != null) {
                        itemClickListener.onAddClick();
                    }
                }
            });
        }

    }

    public class ItemViewHolder extends BaseRecycleViewHolder {
        public TextView extractText;
        public TextView indexText;
        public ImageView thumbnailView;
        public View indicatorView;

        /**
         * The four views are looked up once per holder and reused on every bind.
         */
        public ItemViewHolder(View v) {
            super(v);
            extractText = (TextView) v.findViewById(R.id.tv_extract_text);
            indexText = (TextView) v.findViewById(R.id.ai_extract_index);
            thumbnailView = (ImageView) v.findViewById(R.id.extract_thumbnailView);
            indicatorView = v.findViewById(R.id.view_indicator);
        }
    }


}
