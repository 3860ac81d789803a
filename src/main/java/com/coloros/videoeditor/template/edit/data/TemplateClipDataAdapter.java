/*
 * Shows template clips as a thumbnail strip in which one row is selected at a time, with the
 * selection kept as a list of positions. bindViewHolder looks up the item and passes it to
 * bindItem. bindItem loads the thumbnail at the clip's trimIn, marks the row selected when its
 * position is in selectedPositions, and lets updateItemView choose the tip style by clip type.
 * Taps and long presses on the thumbnail report to the OnItemClickListener and then call
 * selectSingle, which moves the selection to that position and rebinds every row.
 */
package com.coloros.videoeditor.template.edit.data;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.ui.ThumbnailView;
import com.coloros.videoeditor.template.R;

import java.util.List;
import java.util.Vector;

public class TemplateClipDataAdapter extends BaseRecycleAdapter<TemplateEditClipData<?>> {

    /**
     * bindItem checks membership here, so a position stays highlighted until the list is replaced
     * or cleared. The touch handlers keep at most one entry, but setSelectedPositions accepts any
     * number.
     */
    private Vector<Integer> selectedPositions = new Vector<>();

    /**
     * clipIndex is the adapter position, and timelinePosition is the clip's timelinePointIn.
     */
    public interface OnItemClickListener {
        void onItemClick(int clipIndex, long timelinePosition);

        void onItemLongClick(int clipIndex, long timelinePosition);

        /**
         * Fired instead of onItemClick when the tapped row was already selected at its last bind.
         */
        void onSelectedItemClick(int clipIndex, TemplateEditClipData<?> data);
    }

    private OnItemClickListener onItemClickListener;

    public TemplateClipDataAdapter(Context context, List<TemplateEditClipData<?>> dataList) {
        super(context, dataList);
    }

    @Override
    public int getLayoutId() {
        return R.layout.template_edit_menu_item;
    }

    /**
     * A null list is ignored and the current selection is kept; any other list replaces the
     * selection, and all rows rebind.
     */
    public void setSelectedPositions(List<Integer> positions) {
        if (positions == null) {
            return;
        }
        selectedPositions.clear();
        selectedPositions.addAll(positions);
        notifyDataSetChanged();
    }

    public boolean isPositionSelected(int position) {
        return selectedPositions.contains(position);
    }

    @Override
    public void setItems(List<TemplateEditClipData<?>> items) {
        // Selection is dropped first because positions in the old list mean nothing for the new
        // one.
        selectedPositions.clear();
        super.setItems(items);
    }

    /**
     * 获取已选中的索引
     */
    public List<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    @Override
    public void bindItem(BaseRecycleViewHolder holder, final int position,
                               final TemplateEditClipData<?> clipData) {
        final View view = holder.itemView;
        ThumbnailView thumbnailView = (ThumbnailView) view.findViewById(R.id.edit_thumbnailView);
        thumbnailView.setMediaFilePathAtTime(clipData.clipFilePath, clipData.trimIn);
        // Selection is set on both the row and the thumbnail before updateItemView, which reads
        // view.isSelected() to choose between the edit prompt and the duration or caption text.
        boolean selected = isPositionSelected(position);
        view.setSelected(selected);
        thumbnailView.setSelected(selected);

        updateItemView(clipData, view);

        thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // Taps that ClickUtil reports as too fast are dropped before any state changes.
                if (ClickUtil.isFastClick()) {
                    Debugger.logDebug("TemplateClipDataAdapter", "bindData,onClick,DoubleClick");
                    return;
                }
                // A tap never selects a non-editable clip; the toast explaining this appears only
                // when SystemUtils reports a Chinese language setting.
                if(!clipData.editable) {
                    if (SystemUtils.isChineseLanguage()) {
                        ScreenUtils.showToast(context, R.string.editAble_off);
                    }
                    return;
                }
                updateItemView(clipData, view);
                // view.isSelected() still holds the value from the last bind. Example: with row 1
                // selected, tapping row 3 calls onItemClick(3, row 3's timelinePointIn), and
                // selectSingle then moves the highlight to row 3; tapping row 3 again calls
                // onSelectedItemClick.
                if(view.isSelected()){
                    if(onItemClickListener != null) {
                        onItemClickListener.onSelectedItemClick(position, clipData);
                    }
                }else{
                    if(onItemClickListener != null) {
                        onItemClickListener.onItemClick(position, clipData.timelinePointIn);
                    }
                }
                // Runs after the listener, so the listener sees the old selection; the full rebind
                // then refreshes every tip.
                selectSingle(holder, position, clipData);
            }
        });

        thumbnailView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View clickedView) {
                // Only type 0 clips react to a long press; the clip is selected before
                // onItemLongClick fires, and returning true consumes the press so no click
                // follows.
                if (clipData.type == 0) {
                    if(!clipData.editable) {
                        if (SystemUtils.isChineseLanguage()) {
                            ScreenUtils.showToast(context, R.string.editAble_off);
                        }
                        return false;
                    }
                    selectSingle(holder, position, clipData);
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemLongClick(position, clipData.timelinePointIn);
                    }
                    return true;
                }
                // Returning false leaves the long press unconsumed for other clip types.
                return false;
            }
        });
    }


    private void updateItemView(TemplateEditClipData<?> clipData, View view) {
        // Type 0 gets the edit icon and duration layout, and type 1 gets the lock and caption
        // layout; any other type leaves the tip view as it was.
        if(clipData.type == 0){
            bindEditableState(view, clipData);
        }else if(clipData.type == 1){
            bindLockedState(view, clipData);
        }
    }

    @Override
    public void bindViewHolder(BaseRecycleViewHolder holder, int position) {
        // items is held by BaseRecycleAdapter, and position must lie within it.
        final TemplateEditClipData<?> clipData = items.get(position);
        bindItem(holder, position, clipData);
    }


    @Override
    public boolean isSelectable(BaseRecycleViewHolder holder) {
        return true;
    }

    private void selectSingle(BaseRecycleViewHolder holder, int position,
                              final TemplateEditClipData<?> clipData) {
        // Replaces any selection with this single position and rebinds all rows, so the previous
        // highlight is cleared.
        selectedPositions.clear();
        selectedPositions.add(position);
        notifyDataSetChanged();
    }


    @Override
    public boolean isDeselectable() {
        return false;
    }

    private void bindEditableState(View view, TemplateEditClipData<?> clipData) {
        ImageView editIcon = (ImageView) view.findViewById(R.id.template_editor_icon);
        TextView editTipText = (TextView) view.findViewById(R.id.tv_edit_tip);
        // Background, drawables and size are reset first, because bindLockedState may have given
        // the same tip view a lock background and a fixed square size.
        editTipText.setVisibility(View.VISIBLE);
        editTipText.setBackground(null);
        editTipText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        ViewGroup.LayoutParams layoutParams = editTipText.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            editTipText.setLayoutParams(layoutParams);
        }

        // Selected rows show the edit icon and, when SystemUtils enables it, the edit prompt.
        // Unselected rows show the clip length from getDurationText, such as 2.5s. The sizes come
        // from pixel dimensions, so COMPLEX_UNIT_PX applies them unscaled.
        if (view.isSelected()) {
            editIcon.setVisibility(View.VISIBLE);
            if (SystemUtils.isEditTipTextEnabled()){
                editTipText.setText(R.string.template_click_editor);
                editTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.template_clip_edit_text_size));
            }else {
                editTipText.setVisibility(View.GONE);
            }
        } else {
            editIcon.setVisibility(View.GONE);
            editTipText.setText(clipData.getDurationText());
            editTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.template_clip_duration_text_size));
        }
    }

    private void bindLockedState(View view, TemplateEditClipData<?> clipData) {
        TextView editTipText = (TextView) view.findViewById(R.id.tv_edit_tip);
        editTipText.setVisibility(View.VISIBLE);
        ImageView editIcon = (ImageView) view.findViewById(R.id.template_editor_icon);
        // Type 1 clips never show the edit icon.
        editIcon.setVisibility(View.GONE);
        ViewGroup.LayoutParams layoutParams = editTipText.getLayoutParams();
        // A non-editable clip shows only the lock drawable on a square tip whose side is
        // template_item_tip_lock_width.
        if (!clipData.editable) {
            editTipText.setText("");
            editTipText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            editTipText.setBackground(context.getDrawable(R.drawable.template_clip_lock));
            if (layoutParams != null) {
                layoutParams.width = context.getResources()
                    .getDimensionPixelOffset(R.dimen.template_item_tip_lock_width);
                layoutParams.height = layoutParams.width;
                editTipText.setLayoutParams(layoutParams);
            }
        } else {
            // Editable clips show the can-edit drawable when selected and the caption text
            // otherwise, so content must be a BaseCaption here or the cast fails; the size goes
            // back to wrap-content to undo the lock square.
            if (view.isSelected()) {
                editTipText.setText("");
                editTipText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                editTipText.setBackground(context.getDrawable(R.drawable.template_clip_can_edit));
            } else {
                editTipText.setText(((BaseCaption)clipData.content).getText());
                editTipText.setBackground(null);
                editTipText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            if (layoutParams != null) {
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                editTipText.setLayoutParams(layoutParams);
            }

        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever the item moves in the list.
        return position;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        // Replaces any earlier listener; null turns the callbacks off.
        onItemClickListener = listener;
    }

}
