package com.coloros.videoeditor;

/**
 * This is implemented by views that are handed their presenter of type T.
 */
public interface BaseView<T> {
    void setPresenter(T t);
}
