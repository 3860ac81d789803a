/*
 * Migration hook for UserActivityDao whose onMigrate touches no rows. It only logs, under the
 * shared BaseDaoMigrateAdapter tag, that user activity data needs no path update.
 */
package com.coloros.videoeditor.resource.room.update;

import com.coloros.common.room.BaseDaoMigrateAdapter;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.resource.room.dao.UserActivityDao;

public class UserActivityDaoMigrate extends BaseDaoMigrateAdapter<UserActivityDao> {
    public UserActivityDaoMigrate(UserActivityDao userActivityDao) {
        super(userActivityDao);
    }

    @Override
    public void onMigrate(UserActivityDao oldDao) {
        Debugger.logDebug("BaseDaoMigrateAdapter", "UserActivityDaoMigrate not need update path");
    }
}
