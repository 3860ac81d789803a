/*
 * Migrates the icon and file paths of transition rows from TransitionDao.getAllSorted. Each path
 * is replaced with the PackNameChangeMigrateUtils.convertToOplusPath result when that result is
 * non-empty. Changed entities are edited in place, queued, and saved with a single updateAll call.
 */
package com.coloros.videoeditor.resource.room.update;

import android.text.TextUtils;

import com.coloros.common.room.BaseDaoMigrateAdapter;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PackNameChangeMigrateUtils;
import com.coloros.videoeditor.resource.room.dao.TransitionDao;
import com.coloros.videoeditor.resource.room.entity.TransitionEntity;

import java.util.ArrayList;
import java.util.List;

public class TransitionDaoMigrate extends BaseDaoMigrateAdapter<TransitionDao> {


    public TransitionDaoMigrate(TransitionDao transitionDao) {
        super(transitionDao);
    }

    @Override
    public void onMigrate(TransitionDao oldDao) {

        List<TransitionEntity> transitionEntities = oldDao.getAllSorted();
        if (transitionEntities != null && !transitionEntities.isEmpty()) {
            // This list is created inside the guard, so a null or empty read returns with no
            // allocation, log or write.
            List<TransitionEntity> needUpdateTransitionEntities = new ArrayList<>();

            for (TransitionEntity entity : transitionEntities) {
                // Either conversion can set this flag. An entity whose icon path converts but
                // whose file path does not is still queued once, with its file path left as read.
                boolean needUpdate = false;
                String iconPath = PackNameChangeMigrateUtils.convertToOplusPath(entity.getIconPath());
                if (!TextUtils.isEmpty(iconPath)) {
                    entity.setIconPath(iconPath);
                    needUpdate = true;
                }

                String filePath = PackNameChangeMigrateUtils.convertToOplusPath(entity.getFilePath());
                if (!TextUtils.isEmpty(filePath)) {
                    entity.setFilePath(filePath);
                    needUpdate = true;
                }

                if (needUpdate) {
                    needUpdateTransitionEntities.add(entity);
                }
            }
            Debugger.logDebug("BaseDaoMigrateAdapter", "TransitionDaoMigrate size:" + needUpdateTransitionEntities.size());
            if (!needUpdateTransitionEntities.isEmpty()) {
                oldDao.updateAll(needUpdateTransitionEntities);
            }
        }
    }
}
