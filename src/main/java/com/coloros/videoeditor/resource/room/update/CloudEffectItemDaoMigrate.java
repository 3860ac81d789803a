/*
 * Satisfies the migration adapter for cloud effect items with a migrate step that changes no rows
 * and only logs that no path update is needed.
 */
package com.coloros.videoeditor.resource.room.update;

import com.coloros.common.room.BaseDaoMigrateAdapter;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.resource.room.dao.CloudEffectItemDao;

public class CloudEffectItemDaoMigrate extends BaseDaoMigrateAdapter<CloudEffectItemDao> {
    public CloudEffectItemDaoMigrate(CloudEffectItemDao dao) {
        super(dao);
    }

    @Override
    public void onMigrate(CloudEffectItemDao dao) {
        Debugger.logDebug("BaseDaoMigrateAdapter", "CloudEffectItemDaoMigrate not need update path");
    }
}
