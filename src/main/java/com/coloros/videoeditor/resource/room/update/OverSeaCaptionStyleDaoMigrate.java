/*
 * Updates the zip file path and the directory path of each oversea caption style row returned by
 * OverseaCaptionStyleDao.getAll. Each path is passed through
 * PackNameChangeMigrateUtils.convertToOplusPath and replaced only when the result is non-empty.
 * The rows touched are saved together through updateAll.
 */
package com.coloros.videoeditor.resource.room.update;

import android.text.TextUtils;

import com.coloros.common.room.BaseDaoMigrateAdapter;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PackNameChangeMigrateUtils;
import com.coloros.videoeditor.resource.room.dao.OverseaCaptionStyleDao;
import com.coloros.videoeditor.resource.room.entity.OverseaCaptionStyleEntity;

import java.util.ArrayList;
import java.util.List;

public class OverSeaCaptionStyleDaoMigrate extends BaseDaoMigrateAdapter<OverseaCaptionStyleDao> {


    public OverSeaCaptionStyleDaoMigrate(OverseaCaptionStyleDao oversaeCaptionStyleDao) {
        super(oversaeCaptionStyleDao);
    }

    @Override
    public void onMigrate(OverseaCaptionStyleDao oldDao) {
        List<OverseaCaptionStyleEntity> tempOverseaCaptionStyle = oldDao.getAll();
        List<OverseaCaptionStyleEntity> needUpdateOverseaCaptionStyle = new ArrayList<>();

        if (tempOverseaCaptionStyle != null && !tempOverseaCaptionStyle.isEmpty()) {
            for (OverseaCaptionStyleEntity entity : tempOverseaCaptionStyle) {
                // A row is queued if either path converts. For example, a row with a converted zip
                // path and an empty result for its directory path is saved with the directory path
                // left as stored.
                boolean needUpdate = false;

                String zipFilePath = PackNameChangeMigrateUtils.convertToOplusPath(entity.getZipFilePath());
                if (!TextUtils.isEmpty(zipFilePath)) {
                    entity.setZipFilePath(zipFilePath);
                    needUpdate = true;
                }

                String dirFilePath = PackNameChangeMigrateUtils.convertToOplusPath(entity.getDirFilePath());
                if (!TextUtils.isEmpty(dirFilePath)) {
                    entity.setDirFilePath(dirFilePath);
                    needUpdate = true;
                }

                if (needUpdate) {
                    needUpdateOverseaCaptionStyle.add(entity);
                }
            }
            Debugger.logDebug("BaseDaoMigrateAdapter", "OverSeaCaptionStyleDaoMigrate size:" + needUpdateOverseaCaptionStyle.size());
            // Only the collected rows reach updateAll, so rows with no converted path are never
            // rewritten.
            if (!needUpdateOverseaCaptionStyle.isEmpty()) {
                oldDao.updateAll(needUpdateOverseaCaptionStyle);
            }
        }
    }
}
