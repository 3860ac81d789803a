/*
 * Rewrites the stored file locations of cloud effect processing results. All rows are loaded at
 * once, and each is updated in memory through its setters. Only rows marked as changed are
 * collected for a single batch write, and nothing is written or logged when the table is null or
 * empty.
 */
package com.coloros.videoeditor.resource.room.update;

import android.text.TextUtils;

import com.coloros.common.room.BaseDaoMigrateAdapter;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PackNameChangeMigrateUtils;
import com.coloros.videoeditor.resource.room.dao.CloudEffectDao;
import com.coloros.videoeditor.resource.room.entity.CloudEffectDealResultEntity;

import java.util.ArrayList;
import java.util.List;

public class CloudEffectDaoMigrate extends BaseDaoMigrateAdapter<CloudEffectDao> {
    public CloudEffectDaoMigrate(CloudEffectDao dao) {
        super(dao);
    }

    /**
     * Five path fields per row pass through updateFileOrCachePath. A row is saved once if any of them
     * gets a non-empty replacement.
     */
    @Override
    public void onMigrate(CloudEffectDao dao) {
        List<CloudEffectDealResultEntity> entityList = dao.getAll();
        List<CloudEffectDealResultEntity> updateList = new ArrayList<>();
        if (entityList != null && !entityList.isEmpty()) {
            for (CloudEffectDealResultEntity entity : entityList) {
                boolean needUpdate = false;
                // The output and temporary file paths are handled first; each updater call is
                // independent, and null or an empty string leaves that field untouched.
                String oldPath = entity.getOutputFilePath();
                String newPath = PackNameChangeMigrateUtils.updateFileOrCachePath(oldPath);
                if (!TextUtils.isEmpty(newPath)) {
                    entity.setOutputFilePath(newPath);
                    needUpdate = true;
                }

                oldPath = entity.getTempFilePath();
                newPath = PackNameChangeMigrateUtils.updateFileOrCachePath(oldPath);
                if (!TextUtils.isEmpty(newPath)) {
                    entity.setTempFilePath(newPath);
                    needUpdate = true;
                }

                oldPath = entity.getOrgSrcFilePath();
                newPath = PackNameChangeMigrateUtils.updateFileOrCachePath(oldPath);
                if (!TextUtils.isEmpty(newPath)) {
                    entity.setOrgFilePath(newPath);
                    needUpdate = true;
                }

                oldPath = entity.getOrgFileSystemPath();
                newPath = PackNameChangeMigrateUtils.updateFileOrCachePath(oldPath);
                if (!TextUtils.isEmpty(newPath)) {
                    entity.setOrgFileSystemPath(newPath);
                    needUpdate = true;
                }

                oldPath = entity.getOrgFilePath();
                newPath = PackNameChangeMigrateUtils.updateFileOrCachePath(oldPath);
                if (!TextUtils.isEmpty(newPath)) {
                    entity.setOrgFilePath(newPath);
                    needUpdate = true;
                }
                // The flag is true if any one of the five checks replaced a value; for example, a
                // change to only the temp path still queues the row.
                if (needUpdate) {
                    updateList.add(entity);
                }
            }
            // The logged size is the number of queued rows, not the number of changed fields.
            Debugger.logDebug("BaseDaoMigrateAdapter", "cloudEffectDaoMigrate size:" + updateList.size());
            // Guarding against an empty list avoids an update call with no rows to write.
            if (!updateList.isEmpty()) {
                dao.updateAll(updateList);
            }
        }
    }
}
