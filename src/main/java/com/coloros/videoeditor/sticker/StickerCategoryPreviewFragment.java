/*
 * Shows one sticker category as a static preview. It reuses the sticker list fragment's loading,
 * then reshapes that fragment's views once the base view exists: the container and load view get
 * preview sizes, horizontal padding is removed and item clicks are turned off. Rows come from an
 * inner adapter that only draws rounded icons and marks nothing as selectable, and an inner
 * decoration spaces them. Page enter, leave and refresh callbacks are passed on as start, loaded
 * and failed to the preview load listener, which only hears them if it was set through
 * setPreviewLoadListener.
 */
package com.coloros.videoeditor.sticker;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.ui.BaseRecyclerViewAdapter;
import com.coloros.common.ui.data.BaseItemData;
import com.coloros.videoeditor.limitTask.OnLimitPreviewLoadListener;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.room.entity.StickerEntity;

/**
 * 资源限额版本，作为资源列表里的某个种类的展示
 */
public class StickerCategoryPreviewFragment extends StickerListFragment implements OnStickerListener {

    public OnLimitPreviewLoadListener previewLoadListener;

    /**
     * The category id goes into the arguments bundle under "category" rather than into a field, so
     * it is kept when the system recreates the fragment.
     */
    public static StickerCategoryPreviewFragment newInstance(int categoryId) {
        StickerCategoryPreviewFragment fragment = new StickerCategoryPreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("category", categoryId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Runs first so the changes below are applied on top of the base fragment's setup rather
        // than before it.
        super.onViewCreated(view, savedInstanceState);
        if(mCategoryContainer != null) {
            ViewGroup.LayoutParams layoutParams = mCategoryContainer.getLayoutParams();
            if(layoutParams != null) {
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            mCategoryContainer.setBackground(getResources().getDrawable(R.drawable.limit_task_preview_background));
        }

        if(mRecyclerView != null) {
            // Start and end padding are zeroed and top and bottom are kept, so items reach the
            // sides of the preview background.
            mRecyclerView.setPaddingRelative(0, mRecyclerView.getPaddingTop(), 0, mRecyclerView.getPaddingBottom());
        }

        if(mDataLoadView != null) {
            ViewGroup.LayoutParams layoutParams = mDataLoadView.getLayoutParams();
            if(layoutParams != null) {
                // The load view gets fixed preview dimensions, and setLayoutParams is called so
                // the new size takes effect on the next layout.
                layoutParams.width = getResources().getDimensionPixelOffset(R.dimen.limit_sticker_category_width);
                layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.limit_sticker_category_height);
                mDataLoadView.setLayoutParams(layoutParams);
            }
        }

        // 屏蔽点击事件
        if (mAdapter != null) {
            // The cast to OnItemClickListener picks that overload of setItemClickListener for a
            // null argument; with no listener, tapping a sticker does nothing.
            mAdapter.setItemClickListener((BaseRecyclerViewAdapter.OnItemClickListener) null);
        }

        // Registers this fragment as the sticker listener; its exposure, selection and download
        // callbacks at the end are empty, so those events are dropped.
        setStickerListener(this);
    }

    public void setPreviewLoadListener(OnLimitPreviewLoadListener listener) {
        previewLoadListener = listener;
    }

    @Override
    protected StickerListDataAdapter createAdapter() {
        return new LimitStickerListDataAdapter(getActivity());
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new LimitStickerItemDecoration(getActivity(), mColumnCount);
    }

    /**
     * The expression (position + 1) % spanCount puts the last column in case 0 and every other
     * column in the shared case. With 4 columns and spacing 12, position 3 gives 0 and gets left
     * 6, right 12, while positions 0 to 2 get left 12, right 6. A view that has left the adapter
     * reports position -1, which also lands in case 0.
     */
    public class LimitStickerItemDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;
        private Context context;

        public LimitStickerItemDecoration(Context context, int spanCount) {
            this.context = context;
            this.spanCount = spanCount;
            // The spacing is read once, when the decoration is built, and is reused for every
            // item.
            spacing = this.context.getResources().getDimensionPixelOffset(R.dimen.limit_sticker_list_item_space);
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                   @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            final int position = parent.getChildAdapterPosition(view);
            int rowIndex = (position + 1) % spanCount;

            outRect.top = spacing;
            if (rowIndex == 0) {
                outRect.left = spacing / 2;
                outRect.right = spacing;
            } else if (rowIndex == 1) {
                outRect.left = spacing;
                outRect.right = spacing / 2;
            } else {
                outRect.left = spacing;
                outRect.right = spacing / 2;
            }

            // Adds bottom spacing to the last spanCount adapter positions. With 10 items and 4
            // columns, positions 6 through 9 get it.
            if (mAdapter != null && position >= (mAdapter.getItemCount() - spanCount) && position < mAdapter.getItemCount()) {
                outRect.bottom = spacing;
            }
        }
    }

    @Override
    public void onPageEnter() {
        // The field is read once into a local variable, so the null check and the call act on the
        // same listener.
        OnLimitPreviewLoadListener listener = this.previewLoadListener;
        if (listener != null) {
            listener.onLoadStart();
        }
    }

    @Override
    public void onPageLeave() {
        OnLimitPreviewLoadListener listener = this.previewLoadListener;
        if (listener != null) {
            listener.onLoaded();
        }
    }

    @Override
    public void onPageRefresh() {
        OnLimitPreviewLoadListener listener = this.previewLoadListener;
        if (listener != null) {
            listener.onLoadFailed();
        }
    }

    /**
     * Each row draws only the sticker icon. Rows can never be selected, and the adapter reports no
     * tip rows and no manager tips.
     */
    public class LimitStickerListDataAdapter extends StickerListDataAdapter {
        public LimitStickerListDataAdapter(Context context) {
            super(context);
        }

        @Override protected BaseRecycleViewHolder createCustomViewHolder(ViewGroup parent, int viewType) {
            // 资源限额版本采用自定义的view
            return new BaseRecycleViewHolder(inflater.inflate(R.layout.item_limit_sticker_list, parent, false));
        }

        @Override public void bindItem(final BaseRecycleViewHolder holder, int position, final BaseItemData item) {
            // Every item's data is cast to StickerEntity; an item holding any other type throws
            // ClassCastException here.
            final StickerEntity sticker = (StickerEntity) item.data;

            final ImageView thumbnail = holder.itemView.findViewById(R.id.sticker_icon);
            // Loads the icon with a dp_12 corner radius and passes the default sticker icon for
            // both fallback drawables.
            ImageLoader.getInstance().loadRoundedWithThumbnails(context,
                    sticker.getIconUrl(), thumbnail,
                    context.getResources().getDimensionPixelOffset(R.dimen.dp_12),
                    R.drawable.icon_sticker_default, R.drawable.icon_sticker_default);
        }

        @Override public boolean isSelectable(BaseRecycleViewHolder holder) {
            return false;
        }

        @Override public int getTipsCount() {
            return 0;
        }

        @Override public boolean isShowManagerTips() {
            return false;
        }
    }

    @Override
    public void onStickersExposed(SparseArray<StickerEntity> exposedResource) {

    }

    @Override
    public void onStickerSelected(StickerEntity sticker) {

    }

    @Override
    public void onStickerDownloaded(StickerEntity sticker, int status) {

    }
}
