/*
 * Extends the header and footer wrapper with up to two more trailing rows, a loading header and a
 * loading footer, each present only while its View is set. They sit after every row of the base
 * class and get their own view types and holders here; anything else falls through to the base
 * class. setFooterView sends the matching insert, change or remove notification.
 */
package com.coloros.common.ui.recycleview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.utils.ScreenUtils;

/**
 * 加载动画的适配器
 */
public class PullToLoadAdapter<T extends RecyclerView.Adapter> extends HeaderAndFooterAdapter {

    /**
     * The loading header uses view type 30000000 and the loading footer 40000000; these must not
     * clash with the wrapped adapter's types or the header and footer keys.
     */
    private static int loadingViewType = 30000000;

    protected T contentAdapter;
    private View footerView;
    private View headerView;

    private boolean isLargeScreen;

    public PullToLoadAdapter(Context context, RecyclerView.Adapter adapter) {
        super(context, adapter);
        contentAdapter = (T) adapter;
        isLargeScreen = ScreenUtils.isLayoutRtl(context);
    }

    public T getContentAdapter() {
        return contentAdapter;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (headerView == null && footerView == null) {
            count = super.getItemCount();
        } else if (headerView != null && footerView != null) {
            // Both views add two rows and one view adds one: 5 base rows and a footer give 6.
            count = super.getItemCount() + 2;
        } else {
            count = super.getItemCount() + 1;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        if (isLoadingHeaderPosition(position)) {
            type = loadingViewType;
        } else if (isLoadingFooterPosition(position)) {
            type = loadingViewType + 10000000;
        } else {
            type = super.getItemViewType(position);
        }
        return type;
    }

    /**
     * 根据类型创建ViewHolder
     * @param parent parent
     * @param viewType viewType
     * @return 新创建的ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == loadingViewType) {
            vh = new RecyclerView.ViewHolder(headerView) {
            };
        } else if (viewType == loadingViewType + 10000000) {
            vh = new RecyclerView.ViewHolder(footerView) {
            };
        } else {
            vh = super.onCreateViewHolder(parent, viewType);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading rows lie past the base count, so the base class treats them as footers. If the
        // content adapter implements LayoutParamInfo, the base class sets the loading footer's
        // height from it.
        super.onBindViewHolder(holder, position);
    }

    private boolean isLoadingHeaderPosition(int position) {
        if (headerView == null) {
            return false;
        }

        // The loading header takes the second-to-last slot, ahead of the footer.
        return position == (getItemCount() - 2);
    }

    private boolean isLoadingFooterPosition(int position) {
        if (footerView == null) {
            return false;
        }
        return position == getItemCount() - 1;
    }

    public void setFooterView(View footerView) {
        boolean hadFooter = this.footerView != null;
        // The notifies below read the count after this assignment, so they target the new last
        // position.
        this.footerView = footerView;
        // 刷新footerView
        if (hadFooter == (footerView != null)) {
            // Both null also lands here, reporting the last remaining row as changed.
            notifyItemChanged(getItemCount() - 1);
        } else if (footerView != null) {
            notifyItemInserted(getItemCount() - 1);
        } else {
            // The new count equals the old last index: with 5 base rows, the removed footer was at
            // 5.
            notifyItemRemoved(getItemCount());
        }
    }

    public void setHeaderVisible(boolean visible) {
        if (headerView != null) {
            // Only visibility changes; the row stays counted and keeps its slot.
            headerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
