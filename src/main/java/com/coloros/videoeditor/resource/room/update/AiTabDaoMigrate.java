/*
 * Fulfils the migration adapter contract for the AiTab DAO without touching any rows; its migrate
 * step only writes a debug log line.
 */
package com.coloros.videoeditor.resource.room.update;

import com.coloros.common.room.BaseDaoMigrateAdapter;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.resource.room.dao.AiTabDao;

public class AiTabDaoMigrate extends BaseDaoMigrateAdapter<AiTabDao> {
    public AiTabDaoMigrate(AiTabDao dao) {
        super(dao);
    }

    @Override
    public void onMigrate(AiTabDao dao) {
        Debugger.logDebug("BaseDaoMigrateAdapter", "AiTabDaoMigrate not need update path");
    }
}
