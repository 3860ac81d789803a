/*
 * Generic list item that pairs a payload with an integer type tag; both fields are final.
 */
package com.coloros.videoeditor.drafts.entity;

/**
 *
 * description 草稿item基类
 */
public class BaseDraftItem<T> {

    public final T data;

    public final int type;

    public BaseDraftItem(T data, int type) {
        this.data = data;
        this.type = type;
    }
}
