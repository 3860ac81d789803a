/*
 * Shows the clips as a horizontal list whose items can be reordered by dragging, and reports
 * clicks and finished moves to one OnUpdateListener. createView builds the adapter over the
 * sortData list and attaches an ItemTouchHelper; drags are started only through the adapter's
 * DragListener. During a drag the adapter is reordered step by step, while previousIndex,
 * targetIndex and moved hold the drag's start, end and whether anything moved, so the listener
 * receives a single onItemMoved when the drag is released.
 */
package com.coloros.videoeditor.editor.ui.uicontroller;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.ui.HorizontalListView;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.editor.data.ClipSortData;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.editor.ui.adapter.SortMenuDataAdapter;
import com.coloros.videoeditor.main.R;

import java.util.ArrayList;

/**
 * 编辑界面UI控制器拆分-排序界面
 */
public class EditorSortUIController extends EditorBaseUIController implements SortMenuDataAdapter.OnItemClickListener {

    private ArrayList<ClipSortData> sortData;

    private SortMenuDataAdapter sortAdapter;
    private ItemTouchHelper itemTouchHelper;
    private int currentIndex;
    private HorizontalListView sortListView;
    private OnUpdateListener updateListener;
    /**
     * Adapter position where the current drag began; -1 when no drag is in progress.
     */
    private int previousIndex = -1;
    private int targetIndex = -1;
    /**
     * Set by any onMove during the current drag and cleared in clearView, so a pick-up and drop
     * without movement does not report a move.
     */
    private boolean moved = false;
    
    /**
     * 构造函数
     *
     * @param context           上下文
     * @param parentView        父view
     * @param stateContext      上下文状态
     * @param currentIndex      初始选中项
     * @param sortData          数据来源list
     * @param showAnimationEndListener   动画监听
     */
    public EditorSortUIController(Context context, ViewGroup parentView,
                                  EditorBaseState stateContext, int currentIndex,
                                  ArrayList<ClipSortData> sortData, ShowAnimationEndListener showAnimationEndListener) {
        super(context, parentView, stateContext, showAnimationEndListener);
        this.currentIndex = currentIndex;
        this.sortData = sortData;
        // Marks this controller as animated through the inherited isAnimated flag.
        isAnimated = true;
    }

    /**
     * 设置数据更新listener
     *
     * @param listener listener
     */
    public void setOnUpdateListener(OnUpdateListener listener) {
        this.updateListener = listener;
    }

    /**
     * Stores the position even before createView, so a later createView opens on it.
     */
    public void loadIconDrawable(int position) {
        currentIndex = position;
        if (sortListView == null) {
            Debugger.logError("EditorSortUIController", "selectItem: mHorizontalListView is null!");
            return;
        }
        RecyclerView.Adapter adapter = sortListView.getAdapter();
        if (adapter == null) {
            Debugger.logError("EditorSortUIController", "selectItem: Adapter is null!");
            return;
        }
        if (adapter instanceof SortMenuDataAdapter) {
            ((SortMenuDataAdapter) adapter).setSelectedPosition(currentIndex);
            sortListView.post(new Runnable() {
                @Override
                public void run() {
                    RecyclerView.Adapter adapter = sortListView.getAdapter();
                    if (adapter == null) {
                        Debugger.logError("EditorSortUIController", "selectItem mHorizontalListView.post: Adapter is null!");
                        return;
                    }
                    int visibleItemNum = sortListView.getVisibleItemNum();
                    // Scrolls half a screen past the selected item so that it ends up near the
                    // middle, clamped to the last item: for example position 3 with 6 visible
                    // items targets 6, and with 5 items in total it targets 4.
                    int animPosition = currentIndex + visibleItemNum / 2;
                    int maxPosition = adapter.getItemCount() - 1;
                    Debugger.logDebug("EditorSortUIController", "setSelection,visibleItemNum:" + visibleItemNum + "mCurrentIndex:" + currentIndex + ",animPosition:" + animPosition
                            + ",maxPosition:" + maxPosition);
                    if (animPosition <= maxPosition) {
                        sortListView.smoothScrollToPosition(animPosition);
                    } else {
                        sortListView.smoothScrollToPosition(maxPosition);
                    }
                }
            });
        }
    }

    @Override
    public int getMenuLayoutId() {
        return R.layout.editor_sort_menu_layout;
    }
    
    @Override
    public int getSubMenuLayoutId() {
        return R.layout.editor_sort_state_submenu_layout;
    }

    @Override
    public int getBottomBarLayoutId() {
        return 0;
    }
    
    @Override
    public void createView() {
        super.createView();
        // Looked up in menuLayout after the super call, which has to populate it first.
        sortListView = menuLayout.findViewById(R.id.sort_horizontal_list);
        sortAdapter = new SortMenuDataAdapter(context, sortData);
        sortAdapter.setSelectedPosition(currentIndex);
        sortAdapter.setItemClickListener((SortMenuDataAdapter.OnItemClickListener) this);
        sortListView.setAdapter(sortAdapter);
        sortListView.setOverScrollEnable(false);

        // set for clip drag sort
        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public boolean isLongPressDragEnabled() {
                // Long press is switched off; drags start only when the adapter's DragListener
                // calls startDrag.
                return false;
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int swipeFlags = 0;
                // Dragging is allowed in every direction and swiping is disabled with zero flags,
                // so onSwiped is never reached.
                int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                return makeMovementFlags(dragFlags, swipeFlags);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int swipeDir) {}

            @Override
            public boolean onMove(RecyclerView hRecyclerView,
                                  RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                int fromPosition = srcHolder.getAdapterPosition();
                int targetPosition = targetHolder.getAdapterPosition();
                // Reorders the adapter at each step of a drag without notifying the model; a drag
                // from 1 to 4 moves 1→2, 2→3 and 3→4 here, and clearView then reports
                // onItemMoved(1, 4) once.
                sortAdapter.moveItem(fromPosition, targetPosition);
                moved = true;
                return true;
            }

            @Override
            public void clearView(RecyclerView rv, RecyclerView.ViewHolder viewHolder) {
                super.clearView(rv, viewHolder);
                // Runs when the dragged view is released; its final adapter position becomes the
                // drag target.
                int position = viewHolder.getAdapterPosition();
                targetIndex = position;
                // previous 和 target不一致时才通知模型层更新，否则需要恢复成初始状态
                if (moved && updateListener != null && previousIndex >= 0 && targetIndex >= 0
                        && previousIndex != targetIndex) {
                    updateListener.onItemMoved(previousIndex, targetIndex);
                }
                // Resets the drag state after every release, including drags that were not
                // reported.
                previousIndex = -1;
                targetIndex = -1;
                moved = false;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                // When a drag ends, ItemTouchHelper passes a null holder with the idle state;
                // skipping null keeps the start position so that clearView can still read it.
                if (viewHolder != null) {
                    previousIndex = viewHolder.getAdapterPosition();
                }
                // 拖动的是选中项且不是空闲状态时，通知更新
                if (previousIndex != getSelectedPosition()) {
                    if (updateListener != null && previousIndex == getSelectedIndex()) {
                        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                            updateListener.onItemClicked(previousIndex);
                        }
                    }
                }
            }
        });
        sortAdapter.setDragListener(new SortMenuDataAdapter.DragListener() {
            @Override
            public void onDragStart(BaseRecycleViewHolder v) {
                if (itemTouchHelper != null) {
                    itemTouchHelper.startDrag(v);
                }
            }
        });
        itemTouchHelper.attachToRecyclerView(sortListView);
    }

    /**
     * 获取选中位置
     *
     * @return 位置
     */
    public int getSelectedIndex() {
        // Reads the adapter's selection, so createView must have run or sortAdapter is null.
        return sortAdapter.getSelectedPosition();
    }

    @Override
    public void onItemClick(int position) {
        if (updateListener != null) {
            updateListener.onItemClicked(position);
        }
    }

    /**
     * Stores the string in the adapter as its last interaction; ignored before createView.
     */
    public void setFilter(String filter) {
        if (sortAdapter != null) {
            sortAdapter.setLastInteraction(filter);
        }
    }
    
    /**
     * 获取上次交互的内容
     *
     * @return 上次交互的内容，适配器为空时返回空串
     */
    public String removeBottomViews() {
        // Returns what setFilter last stored, through the adapter.
        if (sortAdapter != null) {
            return sortAdapter.getLastInteraction();
        }
        return "";
    }

    /**
     * 数据更新监听
     */
    public interface OnUpdateListener {

        /**
         * item被交换位置监听
         *
         * @param fromIndex 起点
         * @param toIndex   终点
         */
        void onItemMoved(int fromIndex,int toIndex);

        /**
         * item被选中
         *
         * @param position 位置
         */
        void onItemClicked(int position);
    }
}
