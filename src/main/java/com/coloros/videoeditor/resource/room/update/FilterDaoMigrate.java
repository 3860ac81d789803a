/*
 * Moves filter rows to new storage locations. Every row is loaded, and its icon path and file path
 * are passed through the shared path updater and replaced when a non-empty value comes back. Rows
 * with any replacement are written together in one updateAll call.
 */
package com.coloros.videoeditor.resource.room.update;

import android.text.TextUtils;

import com.coloros.common.room.BaseDaoMigrateAdapter;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PackNameChangeMigrateUtils;
import com.coloros.videoeditor.resource.room.dao.FilterDao;
import com.coloros.videoeditor.resource.room.entity.FilterEntity;

import java.util.ArrayList;
import java.util.List;

public class FilterDaoMigrate extends BaseDaoMigrateAdapter<FilterDao> {
    public FilterDaoMigrate(FilterDao dao) {
        super(dao);
    }

    @Override
    public void onMigrate(FilterDao dao) {
        List<FilterEntity> entityList = dao.getAll();
        List<FilterEntity> updateList = new ArrayList<>();
        // A null or empty table skips the loop, the size log and the write.
        if (entityList != null && !entityList.isEmpty()) {
            for (FilterEntity entity : entityList) {
                boolean needUpdate = false;
                String oldPath = entity.getIconPath();
                String newPath = PackNameChangeMigrateUtils.updateFileOrCachePath(oldPath);
                if (!TextUtils.isEmpty(newPath)) {
                    entity.setIconPath(newPath);
                    needUpdate = true;
                }

                oldPath = entity.getIconPath();
                newPath = PackNameChangeMigrateUtils.updateFileOrCachePath(oldPath);
                if (!TextUtils.isEmpty(newPath)) {
                    entity.setIconPath(newPath);
                    needUpdate = true;
                }

                // The file path check runs independently of the icon path result, so a row whose
                // icon stays the same can still be queued because of a new file path.
                oldPath = entity.getFilePath();
                newPath = PackNameChangeMigrateUtils.updateFileOrCachePath(oldPath);
                if (!TextUtils.isEmpty(newPath)) {
                    entity.setFilePath(newPath);
                    needUpdate = true;
                }
                if (needUpdate) {
                    updateList.add(entity);
                }
            }
            Debugger.logDebug("BaseDaoMigrateAdapter", "FilterDaoMigrate size:" + updateList.size());
            // No update call is issued when the list is empty.
            if (!updateList.isEmpty()) {
                dao.updateAll(updateList);
            }
        }
    }
}
