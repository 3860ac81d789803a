/*
 * Rewrites the stored file path of every effect row read from FxDao.getAll through
 * PackNameChangeMigrateUtils.convertToOplusPath, and writes back only the rows whose conversion
 * gave a non-empty string. Entities are changed in place, collected into a second list, and sent
 * to updateAll in one call.
 */
package com.coloros.videoeditor.resource.room.update;

import android.text.TextUtils;

import com.coloros.common.room.BaseDaoMigrateAdapter;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PackNameChangeMigrateUtils;
import com.coloros.videoeditor.resource.room.dao.FxDao;
import com.coloros.videoeditor.resource.room.entity.FxEntity;

import java.util.ArrayList;
import java.util.List;

public class FxDaoMigrate extends BaseDaoMigrateAdapter<FxDao> {


    public FxDaoMigrate(FxDao fxDao) {
        super(fxDao);
    }

    @Override
    public void onMigrate(FxDao oldDao) {
        // A null or empty list skips the loop, the log line and updateAll.
        List<FxEntity> fxEntities = oldDao.getAll();
        List<FxEntity> needUpdateFxEntities = new ArrayList<>();
        if (fxEntities != null && !fxEntities.isEmpty()) {
            for (FxEntity entity : fxEntities) {
                boolean needUpdate = false;
                String filePath = PackNameChangeMigrateUtils.convertToOplusPath(entity.getFilePath());
                // TextUtils.isEmpty treats null and "" alike, so when the conversion returns
                // either, the old path is kept and the row is not rewritten.
                if (!TextUtils.isEmpty(filePath)) {
                    entity.setFilePath(filePath);
                    needUpdate = true;
                }

                if (needUpdate) {
                    needUpdateFxEntities.add(entity);
                }
            }
            Debugger.logDebug("BaseDaoMigrateAdapter", "FxDaoMigrate size:" + needUpdateFxEntities.size());
            if (!needUpdateFxEntities.isEmpty()) {
                oldDao.updateAll(needUpdateFxEntities);
            }
        }
    }
}
