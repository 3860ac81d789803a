/*
 * Converts the icon, file and system file paths of each music row from MusicDao.getAllSorted
 * through PackNameChangeMigrateUtils.convertToOplusPath, and saves the changed rows with one
 * updateAll call. The three fields are handled independently. A row is saved if any one conversion
 * gives a non-empty string, and fields whose conversion is empty keep their stored value.
 */
package com.coloros.videoeditor.resource.room.update;

import android.text.TextUtils;

import com.coloros.common.room.BaseDaoMigrateAdapter;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PackNameChangeMigrateUtils;
import com.coloros.videoeditor.resource.room.dao.MusicDao;
import com.coloros.videoeditor.resource.room.entity.MusicEntity;

import java.util.ArrayList;
import java.util.List;

public class MusicDaoMigrate extends BaseDaoMigrateAdapter<MusicDao> {

    public MusicDaoMigrate(MusicDao dao) {
        super(dao);
    }

    @Override
    public void onMigrate(MusicDao oldDao) {
        List<MusicEntity> musicEntities = oldDao.getAllSorted();
        List<MusicEntity> needUpdateMusicEntities = new ArrayList<>();
        if (musicEntities != null && !musicEntities.isEmpty()) {
            for (MusicEntity entity : musicEntities) {
                // Any of the three checks below can set this flag, and one hit is enough to queue
                // the whole entity, unchanged fields included.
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

                String systemFilePath = PackNameChangeMigrateUtils.convertToOplusPath(entity.getSystemFilePath());
                if (!TextUtils.isEmpty(systemFilePath)) {
                    entity.setSystemFilePath(systemFilePath);
                    needUpdate = true;
                }

                // For example, a row whose icon path converts but whose file and system file paths
                // return empty is still written once, with only the icon path changed.
                if (needUpdate) {
                    needUpdateMusicEntities.add(entity);
                }
            }
            Debugger.logDebug("BaseDaoMigrateAdapter", "MusicDaoUpdate size:" + needUpdateMusicEntities.size());
            if (!needUpdateMusicEntities.isEmpty()) {
                oldDao.updateAll(needUpdateMusicEntities);
            }
        }
    }
}
