/*
 * Migration hook for TaskDao whose onMigrate only logs, under the shared BaseDaoMigrateAdapter
 * tag, that task rows need no path conversion.
 */
package com.coloros.videoeditor.resource.room.update;

import com.coloros.common.room.BaseDaoMigrateAdapter;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.resource.room.dao.TaskDao;

public class TaskMigrate extends BaseDaoMigrateAdapter<TaskDao> {

    public TaskMigrate(TaskDao dao) {
        super(dao);
    }

    @Override
    public void onMigrate(TaskDao oldDao) {
        Debugger.logDebug("BaseDaoMigrateAdapter", "TaskMigrate not need update path");
    }
}
