package com.coloros.videoeditor;

/**
 * This is implemented by views that render one data item of type T.
 */
public interface BaseView<T> {
    void bindData(T t);
}
