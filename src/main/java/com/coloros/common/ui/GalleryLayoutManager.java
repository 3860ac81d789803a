/*
 * Extends LinearLayoutManager with a LinearSnapHelper, end padding and a per-item callback. attach
 * must be called first: it installs this manager, the snap helper and a scroll listener on the
 * list. On every layout and scroll, each visible child gets a fraction from the distance between
 * its centre and the list's centre. When scrolling stops, the snapped child becomes the selection
 * and is reported if it changed.
 */
package com.coloros.common.ui;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays a list out as a gallery: items side by side, the selected one snapped to the centre, each
 * item transformed (scaled, faded...) by how far it is from the centre.
 */
public class GalleryLayoutManager extends LinearLayoutManager {
    /**
     * Same values as RecyclerView's orientations, for use with the constructors.
     */
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    /** Changes an item by its distance from the centre: fraction 0 in the centre, +/-1 one item away. */
    public interface ItemTransformer {
        void transformItem(GalleryLayoutManager layoutManager, View item, float fraction);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(RecyclerView recyclerView, View item, int position);
    }

    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private RecyclerView recyclerView;
    private ItemTransformer itemTransformer;
    private OnItemSelectedListener onItemSelectedListener;
    /**
     * NO_POSITION until attach sets it; after that, only notifySelection changes it.
     */
    private int currentSelectedPosition = RecyclerView.NO_POSITION;

    public GalleryLayoutManager(int orientation) {
        super(null, orientation, false);
    }

    public GalleryLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    /** Becomes the list's layout manager, snapping items to the centre, and selects the given item. */
    public void attach(RecyclerView recyclerView, int selectedPosition) {
        if (recyclerView == null) {
            throw new IllegalArgumentException("The attach RecycleView must not null!!");
        }
        this.recyclerView = recyclerView;
        recyclerView.setLayoutManager(this);
        // Clears any fling listener, because LinearSnapHelper.attachToRecyclerView throws when one
        // is already set.
        recyclerView.setOnFlingListener(null);
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                transformItems();
            }

            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    notifySelection();
                }
            }
        });
        // Negative values become 0, so NO_POSITION selects the first item. Larger values are not
        // checked, and this first selection is not sent to the listener.
        currentSelectedPosition = Math.max(0, selectedPosition);
        scrollToPosition(currentSelectedPosition);
    }

    public void setItemTransformer(ItemTransformer itemTransformer) {
        this.itemTransformer = itemTransformer;
        // Applies at once to the children already laid out.
        transformItems();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public int getCurrentSelectedPosition() {
        return currentSelectedPosition;
    }

    /** Playback has reached the end: the gallery moves on to its last item. */
    public void onPlayToEnd() {
        // Does nothing on an empty list (last is -1) or when the last item is already selected;
        // the new selection is reported only once the scroll settles.
        int last = getItemCount() - 1;
        if (recyclerView != null && last >= 0 && currentSelectedPosition != last) {
            recyclerView.smoothScrollToPosition(last);
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Padding and transforms are redone after each layout, because a layout can change child
        // sizes and positions.
        super.onLayoutChildren(recycler, state);
        updatePadding();
        transformItems();
    }

    /** Lets the first and last items reach the centre. */
    private void updatePadding() {
        // Needs attach to have run, and at least one laid-out child to measure.
        if (recyclerView == null || getChildCount() == 0) {
            return;
        }
        View child = getChildAt(0);
        if (getOrientation() == HORIZONTAL) {
            // The first laid-out child sets the padding for every item, so the ends are centred
            // only when all items share one size. Example: a list 1080 px wide with 360 px items
            // gets 360 px on each side.
            int padding = Math.max(0, (getWidth() - child.getWidth()) / 2);
            // Only the left padding is compared, because both sides are always set to the same
            // value here.
            if (recyclerView.getPaddingLeft() != padding) {
                // With clipToPadding off, items stay drawn while they pass through the padding.
                recyclerView.setClipToPadding(false);
                recyclerView.setPadding(padding, recyclerView.getPaddingTop(), padding,
                        recyclerView.getPaddingBottom());
            }
        } else {
            int padding = Math.max(0, (getHeight() - child.getHeight()) / 2);
            if (recyclerView.getPaddingTop() != padding) {
                recyclerView.setClipToPadding(false);
                recyclerView.setPadding(recyclerView.getPaddingLeft(), padding,
                        recyclerView.getPaddingRight(), padding);
            }
        }
    }

    private void transformItems() {
        if (itemTransformer == null) {
            return;
        }
        boolean horizontal = getOrientation() == HORIZONTAL;
        float parentCenter = horizontal ? getWidth() / 2f : getHeight() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == null) {
                continue;
            }
            float size = horizontal ? child.getWidth() : child.getHeight();
            // Skips children not yet measured, which would otherwise divide by zero.
            if (size <= 0) {
                continue;
            }
            float childCenter = horizontal ? (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f
                    : (getDecoratedTop(child) + getDecoratedBottom(child)) / 2f;
            // Example: a list 1080 px wide (centre 540) and a 360 px item with decorated edges 720
            // and 1080 (centre 900) give a fraction of (900 - 540) / 360 = 1.
            itemTransformer.transformItem(this, child, (childCenter - parentCenter) / size);
        }
    }

    private void notifySelection() {
        // The snap helper picks the child closest to the centre.
        View snapView = snapHelper.findSnapView(this);
        if (snapView == null) {
            return;
        }
        int position = getPosition(snapView);
        // Settling on the item already selected sends nothing.
        if (position != currentSelectedPosition) {
            currentSelectedPosition = position;
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(recyclerView, snapView, position);
            }
        }
    }
}
