/*
 * Holds one page of a music list: its items, whether more pages follow, and an extra value.
 */
package com.coloros.videoeditor.viewmodel;

import java.util.List;

public class MusicListInfo<T, V> {

    public List<T> items;

    public boolean hasMore;

    public V extra;

    public MusicListInfo(List<T> items, boolean hasMore, V extra) {
        this.items = items;
        this.hasMore = hasMore;
        this.extra = extra;
    }
}
