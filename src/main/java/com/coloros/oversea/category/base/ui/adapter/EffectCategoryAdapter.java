/*
 * Adapts a list of effect categories into a RecyclerView of thumbnail-and-name rows and turns taps
 * into listener calls. Row views come from EffectCategoryViewHolder, and bindItem fills in the
 * thumbnail, the name, and a countdown or lock icon taken from MaterialTaskManage by the item's
 * task id. handleItemClick drops out-of-range and too-fast taps, reports every accepted tap, and
 * then tracks the inherited selectedPosition, so a second tap on the selected row reports a double
 * click and clears the selection. The listener must be set before view holders are created,
 * because click handlers are attached only when a holder is created.
 */
package com.coloros.oversea.category.base.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.oversea.category.base.data.EffectCategoryBean;
import com.coloros.oversea.category.base.ui.viewholder.EffectCategoryViewHolder;
import com.coloros.oversea.main.pojo.MaterialTaskBean;
import com.coloros.oversea.main.viewmodel.MaterialTaskManage;
import com.coloros.videoeditor.main.R;

import java.util.List;

/**
 * Effect category list view adapter.
 */
public class EffectCategoryAdapter<T extends EffectCategoryBean> extends BaseRecycleAdapter<T> {

    private static final String TAG = EffectCategoryAdapter.class.getSimpleName();
    /**
     * Receives taps, and also decides whether new rows get click handlers at all (see
     * onCreateViewHolder).
     */
    protected OnItemClickListener<T> listener;

    public interface OnItemClickListener<T> {
        /**
         * Triggered when an item is clicked.
         *
         * @param view          clicked view
         * @param pos           item position
         * @param effectCategoryBean categoryBean instance
         */
        void onItemClick(View view, int pos, T effectCategoryBean);

        /**
         * Triggered when an already selected item is clicked again.
         *
         * @param view          clicked view
         * @param pos           item position
         * @param effectCategoryBean categoryBean instance
         */
        void onItemDoubleClick(View view, int pos, T effectCategoryBean);

        /**
         * Triggered when an item is selected.
         *
         * @param view              clicked view
         * @param pos               item position
         * @param categoryBean      the categoryBean instance
         * @param scrollIntoView    whether the categoryBean is scroll into view
         */
        void onItemSelected(View view, int pos, T categoryBean, boolean scrollIntoView);
    }

    public EffectCategoryAdapter(Context context, List list) {
        super(context, list);
    }

    /**
     * Set item click listener.
     *
     * @param myItemClickListener Listener
     */
    public void setItemClickListener(OnItemClickListener<T> myItemClickListener) {
        this.listener = myItemClickListener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.effect_category_item;
    }

    @Override
    protected BaseRecycleViewHolder createCustomViewHolder(ViewGroup viewGroup,
                                                           int viewType) {
        return new EffectCategoryViewHolder(inflater.inflate(getLayoutId(), viewGroup, false));
    }

    @Override
    public BaseRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final BaseRecycleViewHolder viewHolder = (BaseRecycleViewHolder) super.onCreateViewHolder(parent, viewType);
        // The handler is attached only if a listener exists at this moment, so holders created
        // before setItemClickListener never get one, even if a listener is set later.
        if (listener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time rather than bind time, so it follows
                    // moved rows. It can be -1 for a row being removed, which handleItemClick
                    // rejects.
                    handleItemClick(viewHolder, view, viewHolder.getAdapterPosition());
                }
            });
        }
        return viewHolder;
    }

    @Override
    protected void handleItemClick(BaseRecycleViewHolder holder, View view, int position) {
        // Rejects stale positions, such as -1 from a row no longer in the adapter, before
        // items.get could throw.
        if (position < 0 || position >= items.size()) {
            Debugger.logDebug(TAG, "onItemClicked position is invalid");
            return;
        }

        // Taps that ClickUtil reports as too quick after the previous one are dropped entirely, so
        // neither the click callback nor the selection callbacks fire.
        if(ClickUtil.isFastClick()) {
            Debugger.logWarn(TAG, "onItemClicked isDoubleClick pos = " + position );
            return;
        }

        final int viewId = view.getId();

        T categoryBean = items.get(position);

        // onItemClick fires for every accepted tap, before and independent of the selection change
        // below.
        if (listener != null) {
            listener.onItemClick(view, position, categoryBean);
        }

        //handel Double Click
        if (selectedPosition != position) {
            // Example: with row 0 selected, tapping row 2 calls onItemClick, then onItemSelected,
            // and selects 2. Tapping row 2 again calls onItemClick, then onItemDoubleClick, and
            // resets the selection to -1, so a third tap selects it again.
            selectedPosition = position;
            if (listener != null) {
                listener.onItemSelected(view, position, categoryBean, false);
            }
        } else {
            // A subclass that returns false here keeps the row selected on a repeat tap and gets
            // no double-click callback.
            if (isDeselectable()) {
                if (listener != null) {
                    listener.onItemDoubleClick(view, position, categoryBean);
                }
                selectedPosition = -1;
            } else {
                selectedPosition = position;
            }
        }

        clickedViewId = viewId;
        // A full refresh rebinds both the previously selected row and the newly selected row with
        // their new state.
        notifyDataSetChanged();
    }

    @Override
    public boolean isSelectable(BaseRecycleViewHolder holder) {
        return true;
    }

    /**
     * Returning true makes a second tap on the selected row clear the selection.
     */
    @Override
    public boolean isDeselectable() {
        return true;
    }

    @Override
    public void bindItem(BaseRecycleViewHolder viewHolder, int pos, T item) {
        // Holders of another type and null items leave the row exactly as it was.
        if (!(viewHolder instanceof EffectCategoryViewHolder) || (item == null)) {
            Debugger.logError(TAG, "bindData viewHolder is not EffectCategoryViewHolder or item == null");
            return;
        }

        final EffectCategoryViewHolder holder = (EffectCategoryViewHolder) viewHolder;
        // Applies the loaded flag left on this holder from its previous bind before the new load
        // begins. The loader callbacks below then switch between the placeholder and the
        // thumbnail.
        holder.updateImageVisibility();

        ImageLoader.getInstance().loadRoundedWithListener(context, item.getThumbnailUrl(), holder.thumbnailImage, 20, R.drawable.icon_sticker_default, new ImageLoader.OnBitmapDownloadListener() {
            @Override
            public void onResourceReady(Drawable drawable) {
                holder.setImageLoaded(true);
            }

            @Override
            public void onStart() {
                holder.setImageLoaded(false);
            }

            @Override
            public void onError(Exception e) {
                holder.setImageLoaded(false);
            }
        });

        TextView name = holder.nameText;

        // An empty or null name hides the text view instead of leaving a blank line.
        if (TextUtils.isEmpty(item.getCategoryName())) {
            name.setVisibility(View.GONE);
        } else {
            name.setVisibility(View.VISIBLE);
            name.setText(item.getCategoryName());
        }

        // Every branch sets both task views explicitly, because holders are recycled and would
        // otherwise keep the state of a previously bound item.
        if (item.getOverseasTaskId() > 0) {
            MaterialTaskBean materialTaskBean = MaterialTaskManage.getInstance().getTask(item.getOverseasTaskId());
            if (materialTaskBean == null) {
                holder.countdownText.setVisibility(View.GONE);
                holder.taskIcon.setVisibility(View.GONE);
            } else {
                // Status 1 shows the countdown, status 3 shows neither view, and any other status
                // shows the lock icon.
                if (1 == materialTaskBean.getTaskStatus()) {
                    holder.taskIcon.setVisibility(View.GONE);
                    holder.countdownText.setVisibility(View.VISIBLE);
                    int time = materialTaskBean.getCountDownTime();
                    // A count of zero or less shows the expired text. Otherwise the count picks
                    // the plural form and fills it in: for example, 3 gives the remaining-days
                    // text for 3.
                    if (time <= 0) {
                        holder.countdownText.setText(R.string.expired_again);
                    } else {
                        holder.countdownText.setText(String.format(context.getResources().getQuantityString(R.plurals.remaining_days,
                                time,
                                time)));
                    }
                } else if (3 == materialTaskBean.getTaskStatus()) {
                    holder.taskIcon.setVisibility(View.GONE);
                    holder.countdownText.setVisibility(View.GONE);
                } else {
                    holder.countdownText.setVisibility(View.GONE);
                    holder.taskIcon.setVisibility(View.VISIBLE);
                    holder.taskIcon.setImageResource(R.drawable.icon_task_lock_item);
                }
            }
        } else {
            holder.countdownText.setVisibility(View.GONE);
            holder.taskIcon.setVisibility(View.GONE);
        }
    }

}
