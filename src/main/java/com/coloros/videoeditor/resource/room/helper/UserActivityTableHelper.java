/*
 * Gives lazily created single-instance access to the user-activity table through the DAO taken
 * from the shared resource database. Each query method forwards to one DAO call, catches any
 * exception, logs it under the class tag and returns null instead, so callers must treat null as
 * meaning either a missing row or a failed query.
 */
package com.coloros.videoeditor.resource.room.helper;

import com.coloros.common.room.helper.AbsTableHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.resource.room.dao.UserActivityDao;
import com.coloros.videoeditor.resource.room.entity.UserActivityEntity;

import java.util.List;

/**
 * "用户活动"表格管理类，提供全局使用
 */
public class UserActivityTableHelper extends AbsTableHelper<UserActivityEntity, UserActivityDao> {
    private static final String TAG = "UserActivityTableHelper";
    /**
     * Volatile so that a thread seeing a non-null value in the unsynchronized check also sees the
     * fully constructed helper.
     */
    private static volatile UserActivityTableHelper INSTANCE;

    public static UserActivityTableHelper getInstance() {
        if (INSTANCE == null) {
            synchronized (UserActivityTableHelper.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from creating two instances.
                if (INSTANCE == null) {
                    INSTANCE = new UserActivityTableHelper();
                }
            }
        }
        return INSTANCE;
    }

    private UserActivityTableHelper() {
        dao = ResourceDatabaseHelper.getInstance().getDatabase().userActivityDao();
    }

    public List<UserActivityEntity> getAll() {
        try {
            return dao.getAll();
        } catch (Exception e) {
            Debugger.logError(TAG, "getAll e:" + e);
        }
        return null;
    }

    public UserActivityEntity getEntityById(int id) {
        try {
            return dao.getById(id);
        } catch (Exception e) {
            Debugger.logError(TAG, "getEntityById e:" + e);
        }
        return null;
    }

    public UserActivityEntity getEntityByFilePath(String packageId) {
        try {
            return dao.getByPackageId(packageId);
        } catch (Exception e) {
            Debugger.logError(TAG, "getEntityByFilePath e: " + e);
        }
        return null;
    }

    public UserActivityEntity getEntityByAltFilePath(String packageId) {
        try {
            return dao.getByName(packageId);
        } catch (Exception e) {
            Debugger.logError(TAG, "getEntityByFilePath e: " + e);
        }
        return null;
    }
}
