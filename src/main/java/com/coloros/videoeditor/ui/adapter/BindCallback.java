/*
 * Fills a holder's views from one data item.
 */
package com.coloros.videoeditor.ui.adapter;

public interface BindCallback<T> {
    // 执行时机一定在创建完成之后
    void bind(T t);
}
