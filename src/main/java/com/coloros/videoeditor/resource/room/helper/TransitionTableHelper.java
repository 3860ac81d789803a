package com.coloros.videoeditor.resource.room.helper;

import com.coloros.common.room.helper.AbsTableHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.resource.room.dao.TransitionDao;
import com.coloros.videoeditor.resource.room.entity.TransitionEntity;

import java.util.List;

/**
 * Singleton helper over the transition table. Every query catches any exception, logs it and
 * returns a fallback value instead of throwing.
 */
public class TransitionTableHelper extends AbsTableHelper<TransitionEntity, TransitionDao> {
    private static final String TAG = "TransitionTableHelper";
    private static volatile TransitionTableHelper INSTANCE;

    /**
     * Double-checked locking. The volatile field lets callers skip the lock once it is set, and
     * the second null check inside the lock stops two threads from both constructing.
     */
    public static TransitionTableHelper getInstance() {
        if (INSTANCE == null) {
            synchronized (TransitionTableHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TransitionTableHelper();
                }
            }
        }
        return INSTANCE;
    }

    private TransitionTableHelper() {
        // The DAO is bound once here, so the resource database must be reachable when
        // getInstance() first runs.
        dao = ResourceDatabaseHelper.getInstance().getDatabase().transitionDao();
    }

    /**
     * get all builtin transition entity
     *
     * @return all builtin transition entity
     */
    public List<TransitionEntity> getAllBuiltin() {
        try {
            return dao.getAll();
        } catch (Exception e) {
            Debugger.logError(TAG, "getAllBuiltin e:" + e);
        }
        // Null here means the query threw, which is distinct from an empty list.
        return null;
    }

    /**
     * delete all builtin transition entity
     *
     * @return delete all builtin transition entity
     */
    public int deleteAllBuiltin() {
        try {
            return dao.count();
        } catch (Exception e) {
            Debugger.logError(TAG, "deleteAllBuiltin e:" + e);
        }
        return -1;
    }

    /**
     * get size
     *
     * @return size
     */
    public int getAllBuiltinSize() {
        List<TransitionEntity> entityList = getAllBuiltin();
        // A failed query is reported as size 0, so callers cannot tell a failure from an empty
        // table.
        if (entityList == null) {
            Debugger.logError(TAG, "getAllBuiltinSize entityList is null!");
            return 0;
        }
        return entityList.size();
    }

    /**
     * get all support package id transition entity
     *
     * @return all support package id transition entity
     */
    public List<TransitionEntity> getAll() {
        try {
            return dao.getAllSorted();
        } catch (Exception e) {
            Debugger.logError(TAG, "getAll e:" + e);
        }
        return null;
    }

    /**
     * get package id transition entity
     *
     * @param packageId package id
     * @return return entity
     */
    public TransitionEntity getEntityByPackageId(String packageId) {
        try {
            return dao.getByName(packageId);
        } catch (Exception e) {
            Debugger.logError(TAG, "getEntityByPackageId e: " + e);
        }
        return null;
    }
}
