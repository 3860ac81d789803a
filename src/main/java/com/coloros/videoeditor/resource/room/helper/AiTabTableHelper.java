/*
 * Reads and clears rows of the AI tab table through a DAO taken from the shared resource database.
 * One lazily created instance holds that DAO, and each public method forwards to a single DAO call
 * inside a try block. An exception is logged through Debugger, and the method then returns null
 * for queries or 0 for counts, so callers cannot tell a failure from an empty or zero result. The
 * show-type query also returns null whenever TimeUtil reports an offline period.
 */
package com.coloros.videoeditor.resource.room.helper;

import com.coloros.common.room.helper.AbsTableHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.TimeUtil;
import com.coloros.videoeditor.resource.room.dao.AiTabDao;
import com.coloros.videoeditor.resource.room.entity.AiTabEntity;

import java.util.List;

/**
 * AiTab表相关操作
 **/
public class AiTabTableHelper extends AbsTableHelper<AiTabEntity, AiTabDao> {
    /**
     * Declared volatile so that the unlocked read in getInstance sees a fully built helper and
     * never a half-constructed one.
     */
    private static volatile AiTabTableHelper instance = null;

    public static AiTabTableHelper getInstance() {
        // The first check skips the lock once the helper exists. The second check, inside the
        // lock, stops two threads that both saw null from each building a helper.
        if (instance == null) {
            synchronized (AiTabTableHelper.class) {
                if (instance == null) {
                    instance = new AiTabTableHelper();
                }
            }
        }
        return instance;
    }

    private AiTabTableHelper() {
        // Needs ResourceDatabaseHelper to be able to hand out the database by the time getInstance
        // is first called.
        dao = ResourceDatabaseHelper.getInstance().getDatabase().aiTabDao();
    }

    public List<AiTabEntity> getAllTabs() {
        try {
            return dao.findAll();
        } catch (Exception e) {
            Debugger.logError("AiTabTableHelper", "getAll e:" + e);
        }
        return null;
    }

    public List<AiTabEntity> getTabsByType(int type) {
        try {
            // This is checked before any query, so during an offline period the caller gets null
            // without the database being touched, the same value it gets on failure.
            if (TimeUtil.isOfflinePeriod()) {
                return null;
            }

            return dao.findByShowType(type);
        } catch (Exception e) {
            Debugger.logError("AiTabTableHelper", "getAllFilterType e:" + e);
        }
        return null;
    }

    public AiTabEntity getTabById(String id) {
        try {
            return dao.findByTabId(id);
        } catch (Exception e) {
            Debugger.logError("AiTabTableHelper", "getTabById e:" + e);
        }
        return null;
    }

    public int insertTabs(List<AiTabEntity> entityList) {
        try {
            return dao.deleteAll(entityList);
        } catch (Exception e) {
            Debugger.logError("AiTabTableHelper", "getAll e:" + e);
        }
        return 0;
    }

    public int deleteAllTabs() {
        try {
            // Passes on the DAO's int result, and returns 0 after a logged exception.
            return dao.clearTable();
        } catch (Exception e) {
            Debugger.logError("AiTabTableHelper", "deleteAll e:" + e);
        }
        return 0;
    }
}
