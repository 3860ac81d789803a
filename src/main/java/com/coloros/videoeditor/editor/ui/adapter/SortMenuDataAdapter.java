/*
 * Shows the editor's clips as a reorderable strip of thumbnails with time labels. A tap selects a
 * row and reports it; a long press vibrates, selects the row and starts a drag. A touch-down
 * starts a drag only on the row already selected, since startDrag accepts only the selected
 * position. moveItem shifts the dragged clip to its new index, and the selection follows it.
 * lastInteraction records whether the last action was a click or a press, and it can be read back
 * or overwritten.
 */
package com.coloros.videoeditor.editor.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.editor.data.ClipSortData;
import com.coloros.videoeditor.engine.ui.ThumbnailView;
import com.coloros.videoeditor.main.R;

import java.util.Collections;
import java.util.List;

/**
 * 编辑支持手动排序的菜单数据Adapter
 */
public class SortMenuDataAdapter
        extends BaseRecycleAdapter<ClipSortData> {

    private DragListener dragListener = null;
    private OnItemClickListener clickListener;
    /**
     * Set to "click" after a tap and to "press" after a long press. It stays null until the first
     * interaction unless it is set from outside.
     */
    private String lastInteraction;
    private Vibrator vibrator;

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param items   数据列表
     */
    public SortMenuDataAdapter(Context context, List<ClipSortData> items) {
        super(context, items);
        // Can be null when the device has no vibrator service; the long-press handler checks for
        // null before vibrating.
        vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * 拖拽ItemViewHolder的监听器
     *
     * @param listener 拖拽ItemViewHolder的监听器
     */
    public void setDragListener(DragListener listener) {
        dragListener = listener;
    }

    /**
     * 移动数据项
     *
     * @param from 移动前的位置
     * @param to   移动后的位置
     */
    public void moveItem(int from, int to) {
        // Only the upper end of the target is clamped to the last index; from is used as given. A
        // target equal to the source leaves the list and the selection untouched.
        int itemCount = getItemCount();
        if (to >= itemCount) {
            Debugger.logWarn("SortMenuDataAdapter", "Index out of size");
            to = itemCount - 1;
        }

        if (from == to) {
            return;
        }

        // Adjacent swaps carry the moved clip step by step, so the clips in between shift by one
        // instead of trading places. For example, from 0 to 3 on A,B,C,D swaps 0-1, 1-2 and 2-3,
        // giving B,C,D,A.
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(getItems(), i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(getItems(), i, i - 1);
            }
        }
        // The selection follows the moved clip, which is the selected one because only the
        // selected row can start a drag.
        selectedPosition = to;
        notifyItemMoved(from, to);
    }

    @Override
    public int getLayoutId() {
        return R.layout.editor_sort_menu_item;
    }

    @Override
    public void bindItem(BaseRecycleViewHolder holder, int position, ClipSortData item) {
        LinearLayout linearLayout = (LinearLayout) holder.itemView;
        TextView timeText = (TextView) linearLayout.findViewById(R.id.icon_text);
        ThumbnailView imageView = (ThumbnailView) linearLayout.findViewById(R.id.thumbnailView);

        timeText.setSelected(position == selectedPosition);
        imageView.setSelected(position == selectedPosition);
        timeText.setText(item.getFormattedTime());
        // The thumbnail is the frame at the clip's end time, taken from the file path held in the
        // title.
        imageView.setMediaFilePathAtTime(item.getTitle(), item.getEndTime());
        Drawable drawable = null;
        // Only the selected row gets the highlight foreground. The others are cleared, since
        // recycled views may still hold it.
        if (position == selectedPosition) {
            drawable = context.getDrawable(R.drawable.editor_menu_item_foreground);
            imageView.setForeground(drawable);
        } else {
            imageView.setForeground(null);
        }
    }

    @Override
    public void bindViewHolder(BaseRecycleViewHolder holder, final int position) {
        super.bindViewHolder(holder, position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that come too soon after the previous one, as judged by ClickUtil, are
                // dropped.
                if (ClickUtil.isFastClick()) {
                    return;
                }
                selectItem(v, holder);
                if (clickListener != null) {
                    // The position is read from the holder at click time, not the bound position,
                    // so it stays right after moves.
                    clickListener.onItemClick(holder.getPosition());
                }
                lastInteraction = "click";
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Vibrates for 70 ms when a vibrator exists. It then selects the row before
                // starting the drag, so startDrag's selected-row check passes for the pressed row.
                if (vibrator != null) {
                    vibrator.vibrate(70L);
                }
                lastInteraction = "press";
                selectItem(v, holder);
                startDrag(holder);
                return true;
            }
        });

        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch-down starts a drag only on the row that is already selected. Returning
                // false lets tap and long-press handling still run.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startDrag(holder);
                }
                return false;
            }
        });
    }

    private void selectItem(View v, BaseRecycleViewHolder holder) {
        int position = holder.getPosition();
        int id = v.getId();
        // Reselecting the current row does nothing. Otherwise the old row is rebound to drop its
        // highlight, and the new row's foreground is set straight on its view instead of through a
        // rebind.
        if (selectedPosition != position) {
            // 选中某个Item
            notifyItemChanged(selectedPosition);
            selectedPosition = position;
            clickedViewId = id;

            ThumbnailView imageView = (ThumbnailView) holder.itemView
                    .findViewById(R.id.thumbnailView);
            if (imageView != null) {
                imageView.setForeground(context.getDrawable(R.drawable.editor_menu_item_foreground));
            }
        }
    }

    private void startDrag(BaseRecycleViewHolder holder) {
        int position = holder.getPosition();
        // 仅选中的Item可以拖拽
        if (dragListener != null && selectedPosition == position) {
            dragListener.onDragStart(holder);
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

    public void setItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public String getLastInteraction() {
        return lastInteraction;
    }

    public void setLastInteraction(String interaction) {
        this.lastInteraction = interaction;
    }

    /**
     * 拖拽菜单Item的监听器
     */
    public interface DragListener {
        /**
         * ViewHolder拖拽开始
         *
         * @param holder 拖拽的ViewHolder
         */
        void onDragStart(BaseRecycleViewHolder holder);
    }

    /**
     * Item的单击监听器
     */
    public interface OnItemClickListener {

        /**
         * Click事件
         *
         * @param position item position
         */
        void onItemClick(int position);
    }
}
