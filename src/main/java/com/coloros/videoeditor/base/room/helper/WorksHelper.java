/*
 * Single lazily created access point to the works table, with its DAO taken from the shared
 * storage database when the instance is built. Both lookups log any exception under the class name
 * and return null rather than throw.
 */
package com.coloros.videoeditor.base.room.helper;

import com.coloros.common.room.helper.AbsTableHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.base.room.StorageDatabaseHelper;
import com.coloros.videoeditor.base.room.dao.WorksDao;
import com.coloros.videoeditor.editor.pojo.drafs.WorksEntity;

import java.util.List;

/**
 * 作品数据库帮助类
 */
public class WorksHelper extends AbsTableHelper<WorksEntity, WorksDao> {
    /**
     * volatile together with the double null check in getInstance lets threads skip the lock once
     * the instance exists.
     */
    private static volatile WorksHelper instance; //volatile 修饰符能保证，如果对象被修改，其他线程能读到这个修改后的值
    private static final String TAG = WorksHelper.class.getSimpleName();

    /**
     * 獲取單例對象
     */
    public static WorksHelper getInstance() {
        if (instance == null) {
            synchronized (WorksHelper.class) {
                if (instance == null) {
                    instance = new WorksHelper();
                }
            }
        }
        return instance;
    }

    private WorksHelper() {
        dao = StorageDatabaseHelper.getInstance().getDatabase().worksDao();
    }

    /**
     * 获取工程实体对象
     */
    public WorksEntity getWork(String projectPath) {
        try {
            return dao.findByPath(projectPath);
        } catch (Exception e) {
            // The path is logged with the error so the failed lookup can be traced to a project.
            Debugger.logError(TAG, "get " + projectPath + " e:" + e);
            return null;
        }
    }

    /**
     * 获取所有作品数据库实体对象
     */
    public List<WorksEntity> getAll() {
        try {
            return dao.getAll();
        } catch (Exception e) {
            Debugger.logError(TAG, "getAll e:" + e);

        }
        // Null means the query threw, not that the table is empty.
        return null;
    }

}
