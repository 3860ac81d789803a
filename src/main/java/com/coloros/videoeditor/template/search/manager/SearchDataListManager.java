package com.coloros.videoeditor.template.search.manager;

import com.coloros.videoeditor.template.search.data.SearchFeedVoData;
import com.coloros.videoeditor.template.search.data.base.SearchBaseData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 描述：专题或者快报数据管理类(二方库)
 */

public class SearchDataListManager {
    private static volatile SearchDataListManager instance;

    //有序，可以重复
    private List<SearchBaseData> items = Collections.synchronizedList(new ArrayList<SearchBaseData>());

    /**
     * 根据指定位置获得{@link SearchBaseData }的类型
     *
     * @param position item所在的位置 index某个位置
     * @return 类型
     */
    public int getTypeAt(int position) {
        // Any index outside 0..size-1, including any index on an empty list, gives -1.
        if (position >= 0 && position < items.size()) {
            return items.get(position).getType();
        } else {
            return -1;
        }
    }

    /**
     * 根据指定位置获得 {@link SearchBaseData}
     *
     * @param position item的坐标
     * @return 返回{@link SearchBaseData}
     */
    public SearchBaseData getAt(int position) {
        // Out-of-range positions return null instead of throwing, so callers must null-check.
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        } else {
            return null;
        }

    }

    /**
     * 获取list的大小
     *
     * @return list的大小
     */
    public int getSize() {
        return items.size();
    }

    /**
     * 增加item到list
     *
     * @param item item
     * @return true 增加成功 ,false 增加失败
     */
    public boolean add(SearchBaseData item) {
        // Null is rejected here as well as in insert. Appending uses size, the one index past the
        // end that insert accepts.
        if (item == null) {
            return false;
        }
        return insert(items.size(), item);
    }

    /**
     * 插入item到list的某个位置
     *
     * @param position list的index
     * @param item item
     * @return true 插入成功 ,false 插入失败
     */
    public boolean insert(int position, SearchBaseData item) {
        // position may equal size, which appends. Larger or negative values return false instead
        // of throwing.
        if (item == null || position < 0 || position > items.size()) {
            return false;
        }
        items.add(position, item);
        return true;
    }

    /**
     * 从尾部插入List
     *
     * @param list SearchBaseData的集合
     * @return true 插入成功 ,false 插入失败
     */
    public boolean addAll(List<SearchBaseData> list) {
        return insertAll(items.size(), list);
    }

    /**
     * 从某个位置插入List
     *
     * @param position 位置
     * @param list SearchBaseData的集合
     * @return true 插入成功 ,false 插入失败
     */
    public boolean insertAll(int position, List<SearchBaseData> list) {

        // This also returns false for an empty list, because List.addAll reports whether anything
        // changed. A null list throws NullPointerException.
        if (position >= 0 && position <= items.size()) {
            return items.addAll(position, list);
        }
        return false;
    }

    /**
     * 重置数据，将list全部替换成新的集合
     *
     * @param newList SearchBaseData的集合
     * @return true 插入成功 ,false 插入失败
     */
    public boolean replaceAll(List<SearchBaseData> newList) {
        // The old items are always dropped first, so an empty newList leaves the manager empty and
        // returns false.
        if (!items.isEmpty()) {
            items.clear();
        }
        return items.addAll(newList);
    }

    /**
     * list是否为空
     *
     */
    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * 清空list
     *
     */
    public boolean clear() {
        // Returns false when nothing was removed.
        if (!items.isEmpty()) {
            items.clear();
            return true;
        }
        return false;
    }

    /**
     * 根据类型获得list
     *
     * @param type item类型
     * @return 对应类型的list
     */
    public List<SearchBaseData> getListByType(int type) {
        // Always a new list, never null, even when no item matches.
        List<SearchBaseData> result = new ArrayList<>();

        if (items.isEmpty()) {
            return result;
        }
        for (SearchBaseData searchBaseData : items) {
            if (searchBaseData.getType() == type) {
                result.add(searchBaseData);
            }
        }
        return result;
    }

    /**
     * Picks items by class rather than by type number, because video items take their type from an
     * aspect-ratio index.
     */
    public List<SearchFeedVoData> getFeedVoList() {
        List<SearchFeedVoData> result = new ArrayList<>();
        if (items.isEmpty()) {
            return result;
        }
        for (SearchBaseData searchBaseData : items) {
            if (searchBaseData instanceof SearchFeedVoData) {
                result.add((SearchFeedVoData) searchBaseData);
            }
        }

        return result;

    }
}
