/*
 * A RecyclerView that adds nothing of its own: each of its three constructors passes straight to
 * the parent, so it behaves exactly as RecyclerView does.
 */
package com.heytap.nearx.uikit.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The UI kit's recycler view.
 */
public class NearRecyclerView extends RecyclerView {
    public NearRecyclerView(Context context) {
        super(context);
    }

    public NearRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NearRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
