/*
 * Migrates cartoon rows by passing each row's file path and directory path through the shared path
 * updater, replacing a field only when a non-empty value comes back. Rows with any replaced field
 * are gathered and written with one updateAll call, whose result is logged alongside the count of
 * changed rows.
 */
package com.coloros.videoeditor.resource.room.update;

import android.text.TextUtils;

import com.coloros.common.room.BaseDaoMigrateAdapter;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PackNameChangeMigrateUtils;
import com.coloros.videoeditor.resource.room.dao.CartoonDao;
import com.coloros.videoeditor.resource.room.entity.CartoonEntity;

import java.util.ArrayList;
import java.util.List;

public class CartoonDaoMigrate extends BaseDaoMigrateAdapter<CartoonDao> {
    public CartoonDaoMigrate(CartoonDao dao) {
        super(dao);
    }

    @Override
    public void onMigrate(CartoonDao dao) {
        List<CartoonEntity> entityList = dao.getAll();
        List<CartoonEntity> updateList = new ArrayList<>();
        if (entityList != null && !entityList.isEmpty()) {
            for (CartoonEntity entity : entityList) {
                // Set by either check, so a row is added to the update list at most once.
                boolean needUpdate = false;
                String oldPath = entity.getFilePath();
                String newPath = PackNameChangeMigrateUtils.updateFileOrCachePath(oldPath);
                if (!TextUtils.isEmpty(newPath)) {
                    entity.setFilePath(newPath);
                    needUpdate = true;
                }

                oldPath = entity.getDirPath();
                newPath = PackNameChangeMigrateUtils.updateFileOrCachePath(oldPath);
                if (!TextUtils.isEmpty(newPath)) {
                    entity.setDirPath(newPath);
                    needUpdate = true;
                }
                if (needUpdate) {
                    updateList.add(entity);
                }
            }
            // Stays -1 in the log when no row changed, for example size:0,rlt:-1, because
            // updateAll is then skipped.
            int rlt = -1;
            if (!updateList.isEmpty()) {
                rlt = dao.updateAll(updateList);
            }
            Debugger.logDebug("BaseDaoMigrateAdapter", "CartoonDaoMigrate size:" + updateList.size() + ",rlt:" + rlt);
        }
    }
}
