/*
 * Serves read-only task lookups from the task table through one shared, lazily created instance
 * that holds the DAO from ResourceDatabaseHelper. Queries can select by task id, by receive
 * status, by the current time, or all tasks. Each catches exceptions, logs them through Debugger,
 * and returns null. The id lookup also returns null without touching the database when
 * SystemUtils.isOverseaDefault() reports true.
 */
package com.coloros.videoeditor.resource.room.helper;

import com.coloros.common.room.helper.AbsTableHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.SystemUtils;
import com.coloros.videoeditor.resource.room.dao.TaskDao;
import com.coloros.videoeditor.resource.room.entity.TaskEntity;

import java.util.List;

/**
 * Provider database data parsing Class. The operation Mainly be used on TaskDao
 *
 */
public class TaskTableHelper extends AbsTableHelper<TaskEntity, TaskDao> {

    private static final String TAG = "TaskTableHelper";

    /**
     * volatile lets threads reading the instance without the lock see it only after construction
     * has finished.
     */
    private static volatile TaskTableHelper instance;

    private TaskTableHelper() {
        dao = ResourceDatabaseHelper.getInstance().getDatabase().taskDao();
    }

    /**
     * Get Task Table singleton helper
     *
     * @return instance
     */
    public static TaskTableHelper getInstance() {
        if (instance == null) {
            synchronized (TaskTableHelper.class) {
                // Checked again inside the lock so that threads queued behind the first creator
                // reuse its instance.
                if (instance == null) {
                    instance = new TaskTableHelper();
                }
            }
        }
        return instance;
    }

    public TaskEntity getEntityByTaskId(long taskId) {
        // When the oversea default is active, the DAO is never queried, and callers get the same
        // null as for a failed query.
        if (SystemUtils.isOverseaDefault()) {
            return null;
        }
        try {
            return dao.findById(taskId);
        } catch (Exception e) {
            Debugger.logError(TAG, "getEntityByTaskId e:" + e);
            return null;
        }
    }

    public List<TaskEntity> getEntityListByReceiveStatus(int receiveStatus) {
        try {
            // The receive status value is passed to the DAO's findByType.
            return dao.findByType(receiveStatus);
        } catch (Exception e) {
            Debugger.logError(TAG, "getEntityByReceiveStatus e:" + e);
            return null;
        }
    }

    public List<TaskEntity> getUnexpiredTaskList() {
        try {
            // The clock is read on every call, so the result depends on when the method runs; this
            // millisecond timestamp is the only argument findByTaskId receives.
            long currentTimestampMillis = System.currentTimeMillis();
            return dao.findByTaskId(currentTimestampMillis);
        } catch (Exception e) {
            Debugger.logError(TAG, "getEntityByTaskType e:" + e);
            return null;
        }
    }

    public List<TaskEntity> getAll() {
        try {
            // Returns the DAO's findAll result, or null after logging if it throws.
            return dao.findAll();
        } catch (Exception e) {
            Debugger.logError(TAG, "getAll e:" + e);
            return null;
        }
    }
}
