/*
 * Keeps search queries most-recent-first, at most maxSize (10), and stores them as JSON under
 * "search_history_list". When the in-memory list is empty, addHistory first loads the saved list
 * and adds to it. Only clearHistory saves by itself, so additions persist only after saveHistory
 * is called. The base type is fixed at 5.
 */
package com.coloros.videoeditor.template.search.data;

import android.text.TextUtils;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.template.search.data.base.SearchBaseData;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryData extends SearchBaseData {

    private List<String> historyList = new ArrayList<>();
    private int maxSize = 10;

    @Override
    public Object getData() {
        return getHistoryList();
    }

    public SearchHistoryData(List<String> historyList) {
        super(5, historyList);
        this.historyList = historyList;
    }

    public boolean addHistory(String history) {
        return addHistory(history, 0);
    }

    /**
     * Trace with list [a, b, c] and "b": the list is not empty, "b" is not first and size 3 is
     * under 10, so "b" is removed and reinserted at the front, giving [b, a, c]. Adding "a" to
     * that list instead returns false, and an empty history string also returns false.
     */
    public boolean addHistory(String history, int position) {
        if (TextUtils.isEmpty(history)) {
            return false; // 无效,不添加
        }
        if (historyList.isEmpty()) {
            // loadHistory returns null when nothing has been saved yet, and that case falls back
            // to a new empty list.
            historyList = loadHistory();
            if (historyList == null) {
                historyList = new ArrayList<>();
            }
            if (historyList.size() == maxSize) {
                removeOldest();
            }
            // Removing the query before inserting it at index 0 moves an existing entry to the
            // front instead of duplicating it.
            historyList.remove(history);
            historyList.add(0, history);
            return true;
        } else if (history.equals(historyList.get(0))) { // 与最近一条重复的不添加
            return false;
        } else {
            if (historyList.size() == maxSize) {
                removeOldest();
            }
            historyList.remove(history);
            historyList.add(0, history);
            return true;
        }
    }

    /**
     * Drops the last element, which is the oldest because new entries go in at index 0; it returns
     * false only when the list is empty.
     */
    public boolean removeOldest() {
        if (historyList.isEmpty()) {
            return false; // 列表为空，不需要移除
        }
        historyList.remove(historyList.size() - 1);
        return true;
    }

    public boolean clearHistory() {
        historyList.clear();
        saveHistory(); // 保存清空后的列表
        return true;
    }

    public void saveHistory() {
        String json = JsonUtil.toJson(historyList);
        VideoUtils.saveString(AppUtil.getInstance().getAppGlobal().getContext(), "search_history_list", json);
    }

    /**
     * Returns null when the key has never been written; otherwise Gson parses the stored JSON into
     * a List<String>.
     */
    public List<String> loadHistory() {
        String gsonList = VideoUtils.getString(AppUtil.getInstance().getAppGlobal().getContext(), "search_history_list", null);
        if (gsonList != null) {
            return JsonUtil.fromJsonType(gsonList, new TypeToken<List<String>>() {
            });
        }
        return null;
    }

    /** A null list (nothing saved yet) is kept as an empty one, which addHistory fills from storage. */
    public void setHistoryList(List<String> historyList) {
        this.historyList = historyList == null ? new ArrayList<>() : historyList;
        // The base data field is pointed at the same list object, so getData and the base class
        // see every later change to the history.
        this.data = this.historyList;
    }

    public List<String> getHistoryList() {
        return historyList;
    }

    @Override
    public String toString() {
        return "SearchHistoryData{" +
                "mType=" + getType() +
                "', mPosition=" + getPosition() +
                "', mHistoryList=" + historyList +
                "'}";
    }
}
