/*
 * Migration hook for ThemeVideoDao whose onMigrate neither reads nor writes rows. It only logs,
 * under the shared BaseDaoMigrateAdapter tag, that no path needs converting.
 */
package com.coloros.videoeditor.resource.room.update;

import com.coloros.common.room.BaseDaoMigrateAdapter;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.resource.room.dao.ThemeVideoDao;

public class ThemeVideoDaoMigrate extends BaseDaoMigrateAdapter<ThemeVideoDao> {
    public ThemeVideoDaoMigrate(ThemeVideoDao themeVideoDao) {
        super(themeVideoDao);
    }

    @Override
    public void onMigrate(ThemeVideoDao oldDao) {
        Debugger.logDebug("BaseDaoMigrateAdapter", "ThemeVideoDaoMigrate not need update path");
    }
}
