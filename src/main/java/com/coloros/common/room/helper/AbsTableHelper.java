/*
 * Wraps a DAO's insert, update and delete calls so that any exception is logged and becomes a
 * sentinel return value instead of propagating. Subclasses must assign dao in their constructor.
 * If it is still null, each call throws inside its try, and that is reported as an ordinary
 * failure.
 */
package com.coloros.common.room.helper;

import com.coloros.common.room.dao.BaseDao;
import com.coloros.common.utils.Debugger;

import java.util.List;

public abstract class AbsTableHelper<T, K extends BaseDao<T>> {
    /**
     * Assigned once by each subclass constructor from the shared database.
     */
    protected K dao;

    public long insert(T item) {
        try {
            return dao.insert(item);
        } catch (Exception e) {
            Debugger.logError(TAG, "insert e:" + e);
        }
        // -1 marks failure; otherwise the value comes straight from dao.insert.
        return -1;
    }

    public List<Long> insertAll(List<T> items) {
        try {
            return dao.insertAll(items);
        } catch (Exception e) {
            Debugger.logError(TAG, "insertAll e:" + e);
            // Null rather than an empty list, so callers such as SDKConfigManager can tell a
            // failed insert from an empty one.
            return null;
        }
    }

    public int update(T item) {
        try {
            return dao.update(item);
        } catch (Exception e) {
            Debugger.logError(TAG, "update e:" + e);
            // -1 marks failure here and in the update and delete methods below; otherwise the
            // DAO's own result is returned.
            return -1;
        }
    }

    public int updateAll(List<T> items) {
        try {
            return dao.updateAll(items);
        } catch (Exception e) {
            Debugger.logError(TAG, "updateAll e:" + e);
            return -1;
        }
    }

    public int delete(T item) {
        try {
            return dao.delete(item);
        } catch (Exception e) {
            Debugger.logError(TAG, "delete e:" + e);
            return -1;
        }
    }

    public int deleteAll(List<T> items) {
        try {
            return dao.deleteAll(items);
        } catch (Exception e) {
            Debugger.logError(TAG, "deleteAll e:" + e);
            return -1;
        }
    }

    private static final String TAG = "AbsTableHelper";
}
