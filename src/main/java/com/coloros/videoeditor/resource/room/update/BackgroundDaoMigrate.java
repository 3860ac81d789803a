/*
 * Rewrites stored background locations: every row is read, and its source path and source
 * directory are each passed through the shared path updater. Rows with a changed field are written
 * back in one batch, while a null or empty result from the updater leaves that field as it was.
 */
package com.coloros.videoeditor.resource.room.update;

import android.text.TextUtils;

import com.coloros.common.room.BaseDaoMigrateAdapter;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PackNameChangeMigrateUtils;
import com.coloros.videoeditor.background.dao.BackgroundDao;
import com.coloros.videoeditor.background.data.BackgroundDataEntity;

import java.util.ArrayList;
import java.util.List;

public class BackgroundDaoMigrate extends BaseDaoMigrateAdapter<BackgroundDao> {
    public BackgroundDaoMigrate(BackgroundDao dao) {
        super(dao);
    }

    @Override
    public void onMigrate(BackgroundDao dao) {
        List<BackgroundDataEntity> entityList = dao.getAll();
        List<BackgroundDataEntity> updateList = new ArrayList<>();
        if (entityList != null && !entityList.isEmpty()) {
            for (BackgroundDataEntity entity : entityList) {
                // Set by either field, so a row with both paths changed is still added only once.
                boolean needUpdate = false;
                String oldPath = entity.getSourcePath();
                String newPath = PackNameChangeMigrateUtils.updateFileOrCachePath(oldPath);
                if (!TextUtils.isEmpty(newPath)) {
                    entity.setSourcePath(newPath);
                    needUpdate = true;
                }
                oldPath = entity.getSourceDir();
                newPath = PackNameChangeMigrateUtils.updateFileOrCachePath(oldPath);
                if (!TextUtils.isEmpty(newPath)) {
                    entity.setSourceDir(newPath);
                    needUpdate = true;
                }
                if (needUpdate) {
                    updateList.add(entity);
                }
            }
            Debugger.logDebug("BaseDaoMigrateAdapter", "BackgroundDaoMigrate size:" + updateList.size());
            // Skipping the call when nothing changed avoids an empty batch update; a null or empty
            // table skips this whole step, including the log.
            if (!updateList.isEmpty()) {
                dao.updateAll(updateList);
            }
        }
    }
}
