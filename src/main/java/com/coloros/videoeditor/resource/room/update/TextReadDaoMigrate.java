/*
 * Rewrites the icon path of each tone row read from TextReadDao.getAll using
 * PackNameChangeMigrateUtils.convertToOplusPath. The rows that got a non-empty converted path are
 * saved with one updateAll call.
 */
package com.coloros.videoeditor.resource.room.update;

import android.text.TextUtils;

import com.coloros.common.room.BaseDaoMigrateAdapter;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PackNameChangeMigrateUtils;
import com.coloros.videoeditor.resource.room.dao.TextReadDao;
import com.coloros.videoeditor.textRead.bean.ToneDbEntity;

import java.util.ArrayList;
import java.util.List;

public class TextReadDaoMigrate extends BaseDaoMigrateAdapter<TextReadDao> {

    public TextReadDaoMigrate(TextReadDao textReadDao) {
        super(textReadDao);
    }

    @Override
    public void onMigrate(TextReadDao oldDao) {
        List<ToneDbEntity> toneEntities = oldDao.getAll();
        List<ToneDbEntity> needUpdateToneEntities = new ArrayList<>();

        if (toneEntities != null && !toneEntities.isEmpty()) {
            for (ToneDbEntity entity : toneEntities) {
                boolean needUpdate = false;
                // The icon path is the only field converted for tone entities. A null or empty
                // result leaves it as stored and keeps the row out of the update.
                String iconPath = PackNameChangeMigrateUtils.convertToOplusPath(entity.getIconPath());
                if (!TextUtils.isEmpty(iconPath)) {
                    entity.setIconPath(iconPath);
                    needUpdate = true;
                }
                if (needUpdate) {
                    needUpdateToneEntities.add(entity);
                }
            }
            // This is the count of queued tone rows. It is zero when no icon path converted, and
            // then no write happens.
            Debugger.logDebug("BaseDaoMigrateAdapter", "TextReadDaoMigrate size:" + needUpdateToneEntities.size());
            if (!needUpdateToneEntities.isEmpty()) {
                oldDao.updateAll(needUpdateToneEntities);
            }
        }
    }
}
