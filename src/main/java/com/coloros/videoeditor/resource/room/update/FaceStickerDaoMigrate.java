/*
 * Migrates face sticker rows by sending each stored file path through the shared path updater and
 * saving, in one batch, the rows whose path got a non-empty replacement.
 */
package com.coloros.videoeditor.resource.room.update;

import android.text.TextUtils;

import com.coloros.common.room.BaseDaoMigrateAdapter;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PackNameChangeMigrateUtils;
import com.coloros.videoeditor.resource.room.dao.FaceStickerDao;
import com.coloros.videoeditor.resource.room.entity.FaceStickerEntity;

import java.util.ArrayList;
import java.util.List;

public class FaceStickerDaoMigrate extends BaseDaoMigrateAdapter<FaceStickerDao> {
    public FaceStickerDaoMigrate(FaceStickerDao dao) {
        super(dao);
    }

    @Override
    public void onMigrate(FaceStickerDao dao) {
        List<FaceStickerEntity> entityList = dao.getAll();
        List<FaceStickerEntity> updateList = new ArrayList<>();
        // A null or empty result from getAll ends the step at once, without the size log or any
        // write.
        if (entityList != null && !entityList.isEmpty()) {
            for (FaceStickerEntity entity : entityList) {
                boolean needUpdate = false;
                String oldPath = entity.getFilePath();
                String newPath = PackNameChangeMigrateUtils.updateFileOrCachePath(oldPath);
                if (!TextUtils.isEmpty(newPath)) {
                    entity.setFilePath(newPath);
                    needUpdate = true;
                }
                // With a single checked field, the flag simply records whether this row's file
                // path was replaced.
                if (needUpdate) {
                    updateList.add(entity);
                }
            }
            Debugger.logDebug("BaseDaoMigrateAdapter", "FaceStickerDaoMigrate size:" + updateList.size());
            // Empty lists are skipped, so the DAO is written only when at least one row changed.
            if (!updateList.isEmpty()) {
                dao.updateAll(updateList);
            }
        }
    }
}
