/*
 * Migration hook for StickerCategoryDao whose onMigrate makes no database calls. It only writes a
 * debug log, under the shared BaseDaoMigrateAdapter tag, saying no path needs updating.
 */
package com.coloros.videoeditor.resource.room.update;

import com.coloros.common.room.BaseDaoMigrateAdapter;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.resource.room.dao.StickerCategoryDao;

public class StickerCategoryMigrate extends BaseDaoMigrateAdapter<StickerCategoryDao> {
    public StickerCategoryMigrate(StickerCategoryDao stickerCategoryDao) {
        super(stickerCategoryDao);
    }

    @Override
    public void onMigrate(StickerCategoryDao oldDao) {
        Debugger.logDebug("BaseDaoMigrateAdapter", "StickerCategoryMigrate not need update path");
    }
}
