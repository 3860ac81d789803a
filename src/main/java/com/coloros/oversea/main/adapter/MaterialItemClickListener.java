/*
 * Callback for material item taps, with an optional hook for reporting which category and item are
 * selected.
 */
package com.coloros.oversea.main.adapter;

import android.view.View;

public interface MaterialItemClickListener {
    void onItemClick(int resId, int taskId, Object extra, View shareView, boolean isTask, boolean startPublish);

    default void onSelected(int category, int item){}
}
