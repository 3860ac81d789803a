/*
 * Meets the migration adapter contract for font categories with a migrate step that leaves every
 * row as it is and only writes a debug log entry.
 */
package com.coloros.videoeditor.resource.room.update;

import com.coloros.common.room.BaseDaoMigrateAdapter;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.resource.room.dao.FontCategoryDao;

public class FontCategoryMigrate extends BaseDaoMigrateAdapter<FontCategoryDao> {
    public FontCategoryMigrate(FontCategoryDao dao) {
        super(dao);
    }

    @Override
    public void onMigrate(FontCategoryDao dao) {
        Debugger.logDebug("BaseDaoMigrateAdapter", "FontCategoryMigrate not need update path");
    }
}
