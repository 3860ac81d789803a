/*
 * Rewrites the file path of each template-music row from MusicInTemplateDao.getAll using
 * PackNameChangeMigrateUtils.convertToOplusPath. Only the rows that changed are then saved, with a
 * single updateAll call.
 */
package com.coloros.videoeditor.resource.room.update;

import android.text.TextUtils;

import com.coloros.common.room.BaseDaoMigrateAdapter;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PackNameChangeMigrateUtils;
import com.coloros.videoeditor.resource.room.dao.MusicInTemplateDao;
import com.coloros.videoeditor.resource.room.entity.MusicInTemplateEntity;

import java.util.ArrayList;
import java.util.List;

public class MusicTemplateDaoMigrate extends BaseDaoMigrateAdapter<MusicInTemplateDao> {

    public MusicTemplateDaoMigrate(MusicInTemplateDao musicInTemplateDao) {
        super(musicInTemplateDao);
    }

    @Override
    public void onMigrate(MusicInTemplateDao oldDao) {
        List<MusicInTemplateEntity> musicInTemplateEntities = oldDao.getAll();
        List<MusicInTemplateEntity> needUpdateMusicInTemplateEntities = new ArrayList<>();

        if (musicInTemplateEntities != null && !musicInTemplateEntities.isEmpty()) {
            for (MusicInTemplateEntity entity : musicInTemplateEntities) {
                boolean needUpdate = false;
                // fileName holds the converted value of getFilePath. A null or empty result leaves
                // the stored path unchanged and keeps the row out of the update list.
                String fileName = PackNameChangeMigrateUtils.convertToOplusPath(entity.getFilePath());
                if (!TextUtils.isEmpty(fileName)) {
                    entity.setFilePath(fileName);
                    needUpdate = true;
                }

                if (needUpdate) {
                    needUpdateMusicInTemplateEntities.add(entity);
                }
            }
            // The logged count is the number of rows queued, not a result reported by updateAll.
            // It is logged even when it is zero.
            Debugger.logDebug("BaseDaoMigrateAdapter", "MusicTemplateDaoMigrate size:" + needUpdateMusicInTemplateEntities.size());
            if (!needUpdateMusicInTemplateEntities.isEmpty()) {
                oldDao.updateAll(needUpdateMusicInTemplateEntities);
            }
        }
    }
}
