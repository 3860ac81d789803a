/*
 * Rewrites the unzip path of every caption template row through the shared path updater and
 * persists only the rows that received a non-empty replacement.
 */
package com.coloros.videoeditor.resource.room.update;

import android.text.TextUtils;

import com.coloros.common.room.BaseDaoMigrateAdapter;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PackNameChangeMigrateUtils;
import com.coloros.videoeditor.captiontemplate.dao.CaptionTemplateDao;
import com.coloros.videoeditor.captiontemplate.pojo.CaptionTemplateEntity;

import java.util.ArrayList;
import java.util.List;

public class CaptionTemplateMigrate extends BaseDaoMigrateAdapter<CaptionTemplateDao> {
    public CaptionTemplateMigrate(CaptionTemplateDao dao) {
        super(dao);
    }

    /**
     * Only the file path (the unzip path) is migrated, and changed rows are written in one batch.
     */
    @Override
    public void onMigrate(CaptionTemplateDao dao) {
        List<CaptionTemplateEntity> entityList = dao.getAll();
        List<CaptionTemplateEntity> updateList = new ArrayList<>();
        // With a null or empty table, nothing is logged and the DAO is not written.
        if (entityList != null && !entityList.isEmpty()) {
            for (CaptionTemplateEntity entity : entityList) {
                boolean needUpdate = false;
                String oldPath = entity.getUnzipPath();
                String newPath = PackNameChangeMigrateUtils.updateFileOrCachePath(oldPath);
                if (!TextUtils.isEmpty(newPath)) {
                    entity.setUnzipPath(newPath);
                    needUpdate = true;
                }
                if (needUpdate) {
                    updateList.add(entity);
                }
            }
            // Starts at -1 so the log shows -1 when no update ran; for example, a table with no
            // changed paths logs size:0,rlt:-1.
            int rlt = -1;
            if (!updateList.isEmpty()) {
                rlt = dao.updateAll(updateList);
            }
            // Logged after the write so that the DAO's return value can be shown beside the number
            // of queued rows.
            Debugger.logDebug("BaseDaoMigrateAdapter", "CaptionTemplateMigrate size:" + updateList.size() + ",rlt:" + rlt);
        }
    }
}
