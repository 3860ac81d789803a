/*
 * Feeds a draft list RecyclerView from a DraftItemManager, which supplies the item count, the view
 * type of each position and the item bound there. createDraftViewHolder maps the type codes 1, 2,
 * 4, 8 and 16 to date, video, separator, no-more and mine-entrance rows, and hands each holder the
 * listeners, loaders and callbacks kept in this adapter's fields. Binding goes through
 * bindHolderWithPayloads. On an empty payload list it binds the data and the checkbox state. For
 * video rows it also recomputes alternating margins on every bind. As a lifecycle observer it
 * releases the shared thumbnail loader on ON_DESTROY.
 */
package com.coloros.videoeditor.drafts.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.MainActivity;
import com.coloros.videoeditor.drafts.DraftThumbnailLoader;
import com.coloros.videoeditor.drafts.entity.BaseDraftItem;
import com.coloros.videoeditor.drafts.entity.DraftVideoItem;
import com.coloros.videoeditor.drafts.loader.DraftProjectLoader;
import com.coloros.videoeditor.drafts.manager.DraftItemManager;
import com.coloros.videoeditor.drafts.ui.viewholder.DraftDateViewHolder;
import com.coloros.videoeditor.drafts.ui.viewholder.DraftVideoViewHolder;
import com.coloros.videoeditor.gallery.timeline.viewholder.BaseViewHolder;
import com.coloros.videoeditor.gallery.timeline.viewholder.SeparatorViewHolder;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.mine.viewholder.MineMainEntranceHolder;
import com.pribelio.statistic.impl.MainMineFragmentPageStatistics;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * the adapter of show draft list.
 */
public class DraftAdapter extends RecyclerView.Adapter implements LifecycleObserver {

    /**
     * item view Gesture listener.
     */
    public interface OnItemGestureListener {
        /**
         * the listener of item click.
         * @param item Selected item
         */
        void onItemClick(DraftVideoItem item);

        /**
         * the listener of item long click.
         * @param item Selected item
         * @return return true if consume the long click event
         */
        boolean onItemLongClick(DraftVideoItem item);
    }

    /**
     * item view CallBack.
     */
    public interface OnDraftViewCallBack {
        /**
         * callback with a view of the mine entrance.
         *
         * @param view the view
         */
        void onDraftView(View view);
    }

    /**
     * item view EventCallBack.
     */
    public interface OnDraftEventCallBack {
        /**
         * callback with an event of the mine entrance.
         *
         * @param id event id
         * @param data event data
         */
        void onDraftEvent(int id, Object data);
    }

    /**
     * Most recent mine-entrance view inflated by createDraftViewHolder; it is replaced each time
     * another type-16 holder is created.
     */
    private View mineEntranceView;

    /**
     * Most recent no-more view inflated for type 8, replaced the same way.
     */
    private View noMoreView;

    private Activity activity;

    /**
     * Passed into the constructor of every MineMainEntranceHolder this adapter builds.
     */
    private MainMineFragmentPageStatistics statistics;

    /**
     * One loader shared by all video holders; onDestroy releases and clears it.
     */
    private DraftThumbnailLoader thumbnailLoader;

    /**
     * When false, updateSelection hides video checkboxes with GONE, so they take no layout space.
     */
    private boolean inSelectMode;

    /**
     * Membership in this set decides whether a video row's checkbox is checked.
     */
    private Set<DraftVideoItem> selectedItems;

    private DraftProjectLoader projectLoader;

    /**
     * Supplies the count, the item at each position and the id that getItemViewType reports as the
     * view type.
     */
    private DraftItemManager itemManager;

    /**
     * Passed to each video holder only once, when createDraftViewHolder builds it.
     */
    private OnItemGestureListener itemGestureListener;

    private OnDraftViewCallBack viewCallBack;

    private OnDraftEventCallBack eventCallBack;

    /**
     * Given to the mine-entrance holder as its status map.
     */
    private Map<String, Integer> entranceCounts;

    /**
     * RecyclerView binds through the payload overload below because it is overridden here; this
     * two-argument form only forwards to bindBaseViewHolder.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindBaseViewHolder((BaseViewHolder) holder, position);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {

        // The cast holds for every holder createDraftViewHolder returns, since its declared return
        // type is BaseViewHolder.
        bindHolderWithPayloads((BaseViewHolder) holder, position, payloads);
    }

    @Override
    public int getItemViewType(int position) {
        // The manager's id doubles as the view type, so it has to be one of the codes
        // createDraftViewHolder handles; any other code yields a null holder.
        return itemManager.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return itemManager.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDraftViewHolder(parent, viewType);
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // The loader is released before it is cleared; the null check covers an adapter whose
        // loader was never set.
        if (thumbnailLoader != null) {
            thumbnailLoader.release();
            thumbnailLoader.clear();
        }
    }

    public void bindBaseViewHolder(BaseViewHolder holder, int position) {

    }

    /**
     * create draft viewHolder.
     *
     * @param parent . draft recycleView.
     * @param type   . adapter item type
     * @return holder
     */
    @SuppressLint("InflateParams")
    public BaseViewHolder createDraftViewHolder(ViewGroup parent, int type) {
        // Returns null when there is no parent to inflate into.
        if (parent == null) {
            return null;
        }
        BaseViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (type) {
            case 1:
                view = inflater.inflate(R.layout.draft_date_item, parent, false);
                holder = new DraftDateViewHolder(view);
                break;
            case 2:
                view = inflater.inflate(R.layout.draft_video_item, parent, false);
                // The view tag records the type code on the view itself.
                view.setTag(2);
                // Video holders get the gesture listener, the shared thumbnail loader and the
                // project loader at creation, not on each bind.
                holder = new DraftVideoViewHolder(view);
                ((DraftVideoViewHolder) holder).setOnItemGestureListener(itemGestureListener);
                ((DraftVideoViewHolder) holder).setThumbnailLoader(thumbnailLoader);
                ((DraftVideoViewHolder) holder).setProjectLoader(projectLoader);
                break;
            case 8:
                view = inflater.inflate(R.layout.draft_no_more, parent, false);
                view.setTag(8);
                noMoreView = view;
                holder = new SeparatorViewHolder(view);
                break;
            case 4:
                view = inflater.inflate(R.layout.draft_separator_item, parent, false);
                holder = new SeparatorViewHolder(view);
                break;
            case 16:
                view = inflater.inflate(R.layout.mine_view_layout, parent, false);
                view.setTag(16);
                mineEntranceView = view;
                // The entrance holder is built with the statistics object, then given the status
                // map, the activity and both callbacks.
                holder = new MineMainEntranceHolder(view, statistics);
                ((MineMainEntranceHolder) holder).setStatusMap(entranceCounts);
                ((MineMainEntranceHolder) holder).setActivity(activity);
                ((MineMainEntranceHolder) holder).setDraftEventCallBack(eventCallBack);
                ((MineMainEntranceHolder) holder).setDraftViewCallBack(viewCallBack);
                // The holder is added as a lifecycle observer only when the activity is a
                // MainActivity, so only then does it receive that activity's lifecycle events.
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).getLifecycle().addObserver(((MineMainEntranceHolder) holder));
                }
                break;
            // Any other type leaves holder null.
            default:
        }
        return holder;
    }

    /**
     * Bind the viewHolder.
     *
     * @param holder    ViewHolder.
     * @param position  adapter position.
     * @param originPay original data.
     */
    @SuppressLint("DefaultLocale")
    public void bindHolderWithPayloads(BaseViewHolder holder, int position, List<Object> originPay) {
        // A null holder, or a position with no item, binds nothing.
        if (holder == null) {
            return;
        }

        BaseDraftItem item = itemManager.getItem(position);

        if (item == null) {
            return;
        }

        // An empty payload list means a full rebind of data and checkbox state. A non-empty list
        // skips both and only redoes the margins below.
        if (originPay.isEmpty()) {
            holder.bindData(item, position);
            updateSelection(holder, item);
        }

        // videos in a row alternate their large and small margins
        if (item.type == 2) {
            int largeMargin = (int) holder.itemView.getResources().getDimension(R.dimen.draft_small_video_large_margin);
            int smallMargin = (int) holder.itemView.getResources().getDimension(R.dimen.draft_small_video_small_margin);
            // linePosition walks back from position until it reaches a non-video item, a null item
            // or index 0. Since item is reassigned inside the loop, the type check above used the
            // original item. position - linePosition is then the row's place in its run of videos.
            int linePosition = position;
            while (item != null && item.type == 2 && linePosition > 0) {
                linePosition--;
                item = itemManager.getItem(linePosition);
            }
            // Example: a header at 0 and videos at 1 to 3. Position 2 walks back to 0, giving 2
            // (even); position 1 gives 1 (odd). Even and odd rows get the two margins in swapped
            // order, and right-to-left layouts swap the pair again. If a run begins at index 0,
            // the walk stops on that video, so index 0 counts as 0.
            if (ScreenUtils.isLayoutRtl(holder.itemView.getContext())) {
                if ((position - linePosition) % 2 == 0) {
                    ((DraftVideoViewHolder) holder).setItemMargins(largeMargin, smallMargin);
                } else if ((position - linePosition) % 2 == 1) {
                    ((DraftVideoViewHolder) holder).setItemMargins(smallMargin, largeMargin);
                }
            } else {
                if ((position - linePosition) % 2 == 0) {
                    ((DraftVideoViewHolder) holder).setItemMargins(smallMargin, largeMargin);
                } else if ((position - linePosition) % 2 == 1) {
                    ((DraftVideoViewHolder) holder).setItemMargins(largeMargin, smallMargin);
                }
            }
        }
    }

    private void updateSelection(BaseViewHolder holder, BaseDraftItem item) {
        // Only holders created as video rows are touched; other row types have no checkbox here.
        if (holder.getItemViewType() == 2) {
            DraftVideoViewHolder videoViewHolder = (DraftVideoViewHolder) holder;
            if (selectedItems.contains(item)) {
                videoViewHolder.checkBox.setChecked(true);
            } else {
                videoViewHolder.checkBox.setChecked(false);
            }

            if (inSelectMode) {
                videoViewHolder.checkBox.setVisibility(View.VISIBLE);
            } else {
                videoViewHolder.checkBox.setVisibility(View.GONE);
            }
        }
    }
}
