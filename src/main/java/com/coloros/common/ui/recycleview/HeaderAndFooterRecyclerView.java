/*
 * RecyclerView that passes every adapter through a HeaderAndFooterAdapter, keeps a
 * HeaderAndFooterObserver on that wrapper to toggle an optional empty view, and turns off item
 * animations. setAdapter picks the wrapper and the real content adapter and hands both to the
 * observer, so empty view handling only takes effect once an adapter is set.
 */
package com.coloros.common.ui.recycleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

/**
 * 添加HeaderAndFooter功能的承载RV，支持显示EmptyView，并关闭Item动画
 */
public class HeaderAndFooterRecyclerView extends RecyclerView {

    protected HeaderAndFooterAdapter headerAndFooterAdapter;
    protected RecyclerView.Adapter realAdapter;
    protected final HeaderAndFooterObserver observer;

    public HeaderAndFooterRecyclerView(Context context) {
        super(context);
        disableItemAnimations();
        // The adapter fields are still null here, so the observer starts inert and excludes header
        // and footer rows from the empty count.
        observer = new HeaderAndFooterObserver<HeaderAndFooterAdapter>(this, null, realAdapter, headerAndFooterAdapter, true);
    }

    public HeaderAndFooterRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        disableItemAnimations();
        observer = new HeaderAndFooterObserver<HeaderAndFooterAdapter>(this, null, realAdapter, headerAndFooterAdapter, true);

    }

    public HeaderAndFooterRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        disableItemAnimations();
        observer = new HeaderAndFooterObserver<HeaderAndFooterAdapter>(this, null, realAdapter, headerAndFooterAdapter, true);

    }

    @Override
    public void setAdapter(Adapter adapter) {
        HeaderAndFooterAdapter adapterWrapper = null;
        realAdapter = adapter;
        if (adapter instanceof PullToLoadAdapter) {
            // For a PullToLoadAdapter the empty check counts its content adapter, so the loading
            // rows never hide the empty view.
            realAdapter = ((PullToLoadAdapter) adapter).getContentAdapter();
        }
        if (adapter instanceof HeaderAndFooterAdapter) {
            adapterWrapper = (HeaderAndFooterAdapter) adapter;

        } else {
            adapterWrapper = new HeaderAndFooterAdapter(getContext(), adapter);
        }

        super.setAdapter(adapterWrapper);
        this.headerAndFooterAdapter = adapterWrapper;

        observer.setHeaderFooterAdapter(headerAndFooterAdapter);
        observer.setAdapter(realAdapter);

        // Registering makes later changes reach the observer. The same wrapper must not be set
        // twice, because registering the observer a second time throws IllegalStateException.
        adapterWrapper.registerAdapterDataObserver(observer);
        // Runs one refresh now, so the empty view matches the new adapter without waiting for a
        // change.
        observer.onChanged();
    }

    public void disableItemAnimations() {
        ItemAnimator itemAnimator = getItemAnimator();

        itemAnimator.setAddDuration(0);
        itemAnimator.setRemoveDuration(0);
        itemAnimator.setMoveDuration(0);
        itemAnimator.setChangeDuration(0);

        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

    }

    public RecyclerView.Adapter getRealAdapter() {
        return realAdapter;
    }

    public void setEmptyView(View emptyView) {
        observer.setEmptyView(emptyView);
        observer.onChanged();
    }

    private View loadingView;
    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }
}
