/*
 * Reuses DraftListAdapter's selection and binding for a works list, but builds rows from
 * works_item with WorksItemViewHolder. Those holders are sized by thumbnail dimensions read from
 * resources in the constructor. It also defines a trailing footer: view type 1 at the last
 * position, spanning a full grid row and skipping item binding. hasFooter returns false, so every
 * position reports type 0 and the count equals the base count.
 */
package com.coloros.videoeditor.drafts.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.drafts.entity.DraftItem;
import com.coloros.videoeditor.drafts.ui.viewholder.WorksItemViewHolder;
import com.coloros.videoeditor.drafts.ui.widget.UserInfoView;
import com.coloros.videoeditor.main.R;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * WorksListAdapter.
 */
public class WorksListAdapter extends DraftListAdapter {

    private static final String TAG = WorksListAdapter.class.getSimpleName();

    /**
     * Set by FooterViewHolder when a footer is built, so that setFooterHidden can toggle it.
     */
    private View footerView;
    private int thumbnailWidth = 0;
    private int thumbnailHeight = 0;

    public WorksListAdapter(Context context, CopyOnWriteArrayList<DraftItem> data) {
        super(context, data);

        // With a null context, both sizes stay 0.
        if (context != null) {
            thumbnailWidth = (int) context.getResources().getDimension(R.dimen.works_thumbnail_width);
            thumbnailHeight = (int) context.getResources().getDimension(R.dimen.works_thumbnail_height);
        }
    }

    /**
     * hide or show the footer view.
     *
     * @param hidden if true hide the footer view
     */
    public void setFooterHidden(boolean hidden) {
        if (this.footerView != null) {
            // INVISIBLE keeps the footer's space, so hiding it does not shift the rows above it.
            this.footerView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager gets this lookup. The footer, type 1, spans all columns and
        // each work takes one; with 3 columns, for example, the footer takes all 3.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == 1 ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A footer carries no DraftItem, so the base binding is skipped for it.
        if (holder instanceof FooterViewHolder) {
            return;
        }

        super.onBindViewHolder(holder, position);
    }

    /**
     * The number of draft rows, not counting any footer.
     */
    public int getBaseItemCount() {
        return super.getItemCount();
    }

    @Override
    public int getItemCount() {
        return hasFooter() ? super.getItemCount() + 1 : super.getItemCount();
    }

    @Override
    public int getLayoutId() {
        return R.layout.works_item;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new FooterViewHolder(inflater.inflate(R.layout.fragment_draft_list_footer, parent, false));
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at the last position, and only when hasFooter is true.
        return position == getItemCount() - 1 && hasFooter() ? 1 : 0;
    }

    @Override
    protected BaseRecycleViewHolder createCustomViewHolder(ViewGroup parent, int viewType) {
        // Each holder gets the thumbnail height and width read in the constructor.
        WorksItemViewHolder itemViewHolder = new WorksItemViewHolder(inflater.inflate(getLayoutId(), parent, false));
        itemViewHolder.setThumbHeight(thumbnailHeight);
        itemViewHolder.findCachedView(thumbnailWidth);
        return itemViewHolder;
    }

    /**
     * 是否有底栏.
     * @return false表示没底栏
     */
    private boolean hasFooter() {
        return false;
    }

    /**
     * FooterViewHolder.
     */
    class FooterViewHolder extends BaseRecycleViewHolder {

        private UserInfoView userInfoView;

        public FooterViewHolder(View view) {
            super(view);

            Debugger.logDebug(TAG, "createFooterViewHolder");
            // As an inner class, the holder stores its view in the outer footerView and builds
            // UserInfoView with the outer context.
            footerView = view;
            if (userInfoView == null) {
                userInfoView = new UserInfoView(context);
                // The owner activity is set only when the adapter's context is an Activity.
                if (context instanceof Activity) {
                    userInfoView.setOwnerActivity((Activity) context);
                }
            }
            // Tapping anywhere on the footer opens the pictorial through userInfoView.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userInfoView != null) {
                        userInfoView.openPictorial();
                    }
                }
            });
        }
    }
}
