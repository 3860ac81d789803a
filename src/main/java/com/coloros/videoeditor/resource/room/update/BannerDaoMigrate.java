/*
 * Moves banner rows to new file locations by reading all rows, passing each file path through the
 * shared path updater and batching the changed rows into one update call.
 */
package com.coloros.videoeditor.resource.room.update;

import android.text.TextUtils;

import com.coloros.common.room.BaseDaoMigrateAdapter;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PackNameChangeMigrateUtils;
import com.coloros.videoeditor.resource.room.dao.BannerDao;
import com.coloros.videoeditor.resource.room.entity.BannerEntity;

import java.util.ArrayList;
import java.util.List;

public class BannerDaoMigrate extends BaseDaoMigrateAdapter<BannerDao> {
    public BannerDaoMigrate(BannerDao dao) {
        super(dao);
    }

    /**
     * Only the file path is migrated. A row is written back only if updateFileOrCachePath returns a
     * non-empty replacement.
     */
    @Override
    public void onMigrate(BannerDao dao) {
        List<BannerEntity> entityList = dao.getAll();
        List<BannerEntity> updateList = new ArrayList<>();
        // A null or empty table leaves nothing to do, so neither the size log nor the update runs.
        if (entityList != null && !entityList.isEmpty()) {
            for (BannerEntity entity : entityList) {
                // Only one field is checked here, so the flag just records whether that single
                // path got a replacement.
                boolean needUpdate = false;
                String oldPath = entity.getFilePath();
                String newPath = PackNameChangeMigrateUtils.updateFileOrCachePath(oldPath);
                if (!TextUtils.isEmpty(newPath)) {
                    entity.setFilePath(newPath);
                    needUpdate = true;
                }
                if (needUpdate) {
                    updateList.add(entity);
                }
            }
            // The logged size counts changed rows; for example, three rows of which only one got a
            // replaced path log size:1.
            Debugger.logDebug("BaseDaoMigrateAdapter", "BannerDaoMigrate size:" + updateList.size());
            if (!updateList.isEmpty()) {
                dao.updateAll(updateList);
            }
        }
    }
}
