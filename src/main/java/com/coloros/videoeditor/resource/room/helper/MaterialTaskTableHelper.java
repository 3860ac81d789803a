/*
 * Lists material task rows through a DAO from the shared resource database. The list can be the
 * whole table, or a subset from one of three DAO queries, each given the literal value 1. Each
 * query logs any exception and returns null, so callers must treat null as a failure rather than
 * as no tasks.
 */
package com.coloros.videoeditor.resource.room.helper;

import com.coloros.common.room.helper.AbsTableHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.resource.room.dao.MaterialTaskDao;
import com.coloros.videoeditor.resource.room.entity.MaterialTaskEntity;

import java.util.List;

/**
 * 素材任务表相关操作
 **/
public class MaterialTaskTableHelper extends AbsTableHelper<MaterialTaskEntity, MaterialTaskDao> {
    /**
     * Declared volatile so that the unlocked null check in getInstance sees a fully constructed
     * helper.
     */
    private static volatile MaterialTaskTableHelper instance = null;

    public static MaterialTaskTableHelper getInstance() {
        if (instance == null) {
            synchronized (TaskTableHelper.class) {
                if (instance == null) {
                    instance = new MaterialTaskTableHelper();
                }
            }
        }
        return instance;
    }

    private MaterialTaskTableHelper() {
        dao = ResourceDatabaseHelper.getInstance().getDatabase().materialTaskDao();
    }

    /**
     * 获取所有素材任务
     * @return 任务列表
     */
    public List<MaterialTaskEntity> getAllMaterialTasks() {
        try {
            return dao.getAll();
        } catch (Exception e) {
            Debugger.logError("MaterialTaskTableHelper", "getAll e:" + e);
        }
        return null;
    }

    public List<MaterialTaskEntity> getActiveMaterialTasks() {
        try {
            // Filters on the task type column with the value 1.
            return dao.getByTaskType(1);
        } catch (Exception e) {
            Debugger.logError("MaterialTaskTableHelper", "getAll e:" + e);
        }
        return null;
    }

    public List<MaterialTaskEntity> getCompletedMaterialTasks() {
        try {
            // Filters on the state column with the same value, 1, as the task-type query, but on a
            // different column.
            return dao.getByState(1);
        } catch (Exception e) {
            Debugger.logError("MaterialTaskTableHelper", "getAll e:" + e);
        }
        return null;
    }

    public List<MaterialTaskEntity> getQueuedMaterialTasks() {
        try {
            // Filters on the category column with the value 1.
            return dao.getByCategory(1);
        } catch (Exception e) {
            Debugger.logError("MaterialTaskTableHelper", "getAll e:" + e);
        }
        return null;
    }
}
