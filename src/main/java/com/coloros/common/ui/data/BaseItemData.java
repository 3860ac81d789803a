/*
 * Holds one list entry: a replaceable payload plus a fixed integer view type.
 */
package com.coloros.common.ui.data;

/**
 * 自定义列表的数据base类
 */
public class BaseItemData<T> {
    public T data;
    public final int viewType;

    public BaseItemData(T data, int viewType) {
        this.data = data;
        this.viewType = viewType;
    }
}
