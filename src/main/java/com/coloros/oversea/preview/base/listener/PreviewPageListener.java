/*
 * Callbacks a paged preview list uses for batch and single item changes, page visibility and page
 * count; the visibility hooks default to no-ops.
 */
package com.coloros.oversea.preview.base.listener;

import java.util.List;

/**
 * 分页数据加载监听
 */
public interface PreviewPageListener<T> {
    void onItemsAdded(List<T> list);

    void onItemRemoved(T item);

    void onItemAdded(T item);

    default void onPageShown() {
    }

    default void onPageHidden() {
    }

    int getPageCount();
}
