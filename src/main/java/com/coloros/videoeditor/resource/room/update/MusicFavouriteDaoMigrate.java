/*
 * Migrates the icon and file paths of favourite-music rows read by getAllFavorites. Each path is
 * replaced with the result of PackNameChangeMigrateUtils.convertToOplusPath when that result is
 * non-empty. Rows changed in place are gathered and written back together through updateAll, and
 * unchanged rows are left alone in the database.
 */
package com.coloros.videoeditor.resource.room.update;

import android.text.TextUtils;

import com.coloros.common.room.BaseDaoMigrateAdapter;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PackNameChangeMigrateUtils;
import com.coloros.videoeditor.resource.room.dao.MusicFavoriteDao;
import com.coloros.videoeditor.resource.room.entity.MusicFavoriteEntity;

import java.util.ArrayList;
import java.util.List;

public class MusicFavouriteDaoMigrate extends BaseDaoMigrateAdapter<MusicFavoriteDao> {

    public MusicFavouriteDaoMigrate(MusicFavoriteDao dao) {
        super(dao);
    }

    @Override
    public void onMigrate(MusicFavoriteDao oldDao) {
        List<MusicFavoriteEntity> musicEntities = oldDao.getAllFavorites();
        if (musicEntities != null && !musicEntities.isEmpty()) {
            // This list is created only after the read is known to be non-empty, so a null or
            // empty read allocates nothing and performs no write.
            List<MusicFavoriteEntity> needUpdateMusicEntities = new ArrayList<>();
            for (MusicFavoriteEntity entity : musicEntities) {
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
                    needUpdateMusicEntities.add(entity);
                }
            }
            Debugger.logDebug("BaseDaoMigrateAdapter", "MusicFavouriteDaoUpdate size:" + needUpdateMusicEntities.size());
            // Skipping updateAll when nothing converted avoids a write call with an empty list.
            if (!needUpdateMusicEntities.isEmpty()) {
                oldDao.updateAll(needUpdateMusicEntities);
            }
        }
    }
}
