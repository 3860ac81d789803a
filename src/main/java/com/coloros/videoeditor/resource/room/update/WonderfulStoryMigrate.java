/*
 * Migration hook for WonderfulStoryDao whose protected onMigrate makes no database calls. It only
 * logs, under the shared BaseDaoMigrateAdapter tag, that no path needs updating.
 */
package com.coloros.videoeditor.resource.room.update;

import com.coloros.common.room.BaseDaoMigrateAdapter;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.resource.room.dao.WonderfulStoryDao;

public class WonderfulStoryMigrate extends BaseDaoMigrateAdapter<WonderfulStoryDao> {

    public WonderfulStoryMigrate(WonderfulStoryDao wonderfulStoryDao) {
        super(wonderfulStoryDao);
    }

    @Override
    protected void onMigrate(WonderfulStoryDao oldDao) {
        Debugger.logDebug("BaseDaoMigrateAdapter", "WonderfulStoryMigrate not need update path");
    }
}
