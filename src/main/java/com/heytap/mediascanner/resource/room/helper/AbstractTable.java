/*
 * Each method forwards one call to the DAO held in mBaseDao and catches any exception, logs it and
 * returns a failure value instead of rethrowing. Subclasses supply the DAO and inherit these write
 * operations.
 */
package com.heytap.mediascanner.resource.room.helper;

import com.coloros.common.utils.Debugger;
import com.heytap.mediascanner.resource.room.dao.BaseDao;

import java.util.List;

public abstract class AbstractTable<T, V extends BaseDao> {
    private static final String TAG = "AbstractTable";

    /**
     * Subclasses assign this in their constructor. If it is null, every method logs the
     * NullPointerException and returns its failure value.
     */
    protected V mBaseDao;

    public long insert(T entity) {
        try {
            return mBaseDao.insert(entity);
        } catch (Exception e) {
            Debugger.e(TAG, "insert e:" + e);
        }
        // -1 is the failure value for the single-row write methods.
        return -1;
    }

    public List<Long> insertAll(List<T> entityList) {
        try {
            return mBaseDao.insertAll(entityList);
        } catch (Exception e) {
            Debugger.e(TAG, "insertAll e:" + e);
        }
        // Failure gives null rather than an empty list, so callers must null-check.
        return null;
    }

    public int update(T entity) {
        try {
            return mBaseDao.update(entity);
        } catch (Exception e) {
            Debugger.e(TAG, "update e:" + e);
        }
        return -1;
    }

    public int updateAll(List<T> entityList) {
        try {
            // The whole list goes to the DAO's list overload of update in one call.
            return mBaseDao.update(entityList);
        } catch (Exception e) {
            Debugger.e(TAG, "updateAll e:" + e);
        }
        return -1;
    }

    public int clearAll(List<T> entityList) {
        try {
            return mBaseDao.deleteAll(entityList);
        } catch (Exception e) {
            Debugger.e(TAG, "clearAll e:" + e);
        }
        return -1;
    }

    public int delete(T entity) {
        try {
            return mBaseDao.delete(entity);
        } catch (Exception e) {
            Debugger.e(TAG, "delete e:" + e);
        }
        return -1;
    }

}
