/*
 * Repoints caption-style rows at new storage locations by running three fields per row, the zip
 * file path, the directory path and the package path, through the shared path updater. Any
 * non-empty result replaces its field and marks the row, and all marked rows are saved together in
 * one batch after the loop.
 */
package com.coloros.videoeditor.resource.room.update;

import android.text.TextUtils;

import com.coloros.common.room.BaseDaoMigrateAdapter;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PackNameChangeMigrateUtils;
import com.coloros.videoeditor.resource.room.dao.CaptionStyleDao;
import com.coloros.videoeditor.resource.room.entity.CaptionStyleEntity;

import java.util.ArrayList;
import java.util.List;

public class CaptionStyleDaoMigrate extends BaseDaoMigrateAdapter<CaptionStyleDao> {
    public CaptionStyleDaoMigrate(CaptionStyleDao dao) {
        super(dao);
    }

    @Override
    public void onMigrate(CaptionStyleDao dao) {
        List<CaptionStyleEntity> entityList = dao.getAll();
        List<CaptionStyleEntity> updateList = new ArrayList<>();
        if (entityList != null && !entityList.isEmpty()) {
            for (CaptionStyleEntity entity : entityList) {
                // One flag covers all three fields, so a row whose zip and directory paths both
                // change is still listed only once.
                boolean needUpdate = false;
                String oldPath = entity.getZipFilePath();
                String newPath = PackNameChangeMigrateUtils.updateFileOrCachePath(oldPath);
                if (!TextUtils.isEmpty(newPath)) {
                    entity.setZipFilePath(newPath);
                    needUpdate = true;
                }

                oldPath = entity.getDirFilePath();
                newPath = PackNameChangeMigrateUtils.updateFileOrCachePath(oldPath);
                if (!TextUtils.isEmpty(newPath)) {
                    entity.setDirFilePath(newPath);
                    needUpdate = true;
                }
                // If the updater returns null or an empty string for this field, the stored
                // package path stays unchanged.
                oldPath = entity.getPackagePath();
                newPath = PackNameChangeMigrateUtils.updateFileOrCachePath(oldPath);
                if (!TextUtils.isEmpty(newPath)) {
                    entity.setPackagePath(newPath);
                    needUpdate = true;
                }
                if (needUpdate) {
                    updateList.add(entity);
                }
            }
            Debugger.logDebug("BaseDaoMigrateAdapter", "CaptionStyleDaoMigrate size:" + updateList.size());
            // No update call is made for an empty list, though the size is still logged as zero.
            if (!updateList.isEmpty()) {
                dao.updateAll(updateList);
            }
        }
    }
}
