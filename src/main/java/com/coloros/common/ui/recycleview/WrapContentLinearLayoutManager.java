/*
 * Linear layout manager whose layout pass catches an IndexOutOfBoundsException from the parent
 * class, hands a message to Debugger.e with this class's name, and returns, leaving the children
 * as far as that pass got. Any other exception still propagates.
 */
package com.coloros.common.ui.recycleview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.utils.Debugger;

/**
 * 可包裹的内容的线性布局管理器
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    public WrapContentLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Debugger.e("WrapContentLinearLayoutManager",
                    "meet a IndexOutOfBoundsException in RecyclerView");
        }
    }
}
