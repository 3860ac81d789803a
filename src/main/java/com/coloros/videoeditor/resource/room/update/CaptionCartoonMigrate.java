/*
 * Updates caption-cartoon rows for a changed storage location. For each row, the file path and the
 * continuation icon path are sent through the shared updater, and a non-empty result replaces the
 * field. Any row with at least one replacement joins a list that is saved with a single updateAll
 * call.
 */
package com.coloros.videoeditor.resource.room.update;

import android.text.TextUtils;

import com.coloros.common.room.BaseDaoMigrateAdapter;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PackNameChangeMigrateUtils;
import com.coloros.videoeditor.caption.dao.CaptionCartoonDao;
import com.coloros.videoeditor.caption.pojo.CaptionCartoonEntity;

import java.util.ArrayList;
import java.util.List;

public class CaptionCartoonMigrate extends BaseDaoMigrateAdapter<CaptionCartoonDao> {
    public CaptionCartoonMigrate(CaptionCartoonDao dao) {
        super(dao);
    }

    @Override
    public void onMigrate(CaptionCartoonDao dao) {
        List<CaptionCartoonEntity> entityList = dao.getAll();
        List<CaptionCartoonEntity> updateList = new ArrayList<>();
        if (entityList != null && !entityList.isEmpty()) {
            for (CaptionCartoonEntity entity : entityList) {
                // Shared by both path checks, so a row is queued once even when both fields
                // change.
                boolean needUpdate = false;
                String oldPath = entity.getFilePath();
                String newPath = PackNameChangeMigrateUtils.updateFileOrCachePath(oldPath);
                if (!TextUtils.isEmpty(newPath)) {
                    entity.setFilePath(newPath);
                    needUpdate = true;
                }
                // Reads the second field after the first setter ran; the two fields are
                // independent, so their order does not change the outcome.
                oldPath = entity.getContinuationIconPath();
                newPath = PackNameChangeMigrateUtils.updateFileOrCachePath(oldPath);
                if (!TextUtils.isEmpty(newPath)) {
                    entity.setContinuationIconPath(newPath);
                    needUpdate = true;
                }
                if (needUpdate) {
                    updateList.add(entity);
                }
            }
            Debugger.logDebug("BaseDaoMigrateAdapter", "CaptionCartoonMigrate size:" + updateList.size());
            if (!updateList.isEmpty()) {
                dao.updateAll(updateList);
            }
        }
    }
}
