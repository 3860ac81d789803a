/*
 * Rewrites the file path of every sticker row read from StickerDao.getAll through
 * PackNameChangeMigrateUtils.convertToOplusPath. The rows whose conversion returned a non-empty
 * string are saved in a single updateAll call.
 */
package com.coloros.videoeditor.resource.room.update;

import android.text.TextUtils;

import com.coloros.common.room.BaseDaoMigrateAdapter;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PackNameChangeMigrateUtils;
import com.coloros.videoeditor.resource.room.dao.StickerDao;
import com.coloros.videoeditor.resource.room.entity.StickerEntity;

import java.util.ArrayList;
import java.util.List;

public class StickerDaoMigrate extends BaseDaoMigrateAdapter<StickerDao> {


    public StickerDaoMigrate(StickerDao stickerDao) {
        super(stickerDao);
    }

    @Override
    public void onMigrate(StickerDao oldDao) {
        List<StickerEntity> stickerEntities = oldDao.getAll();
        List<StickerEntity> needUpdateStickerEntities = new ArrayList<>();
        if (stickerEntities != null && !stickerEntities.isEmpty()) {
            for (StickerEntity entity : stickerEntities) {
                boolean needUpdate = false;
                String fileName = PackNameChangeMigrateUtils.convertToOplusPath(entity.getFilePath());
                // Only a non-empty conversion result replaces the stored path and flags the
                // entity; a null or empty result keeps the old value.
                if (!TextUtils.isEmpty(fileName)) {
                    entity.setFilePath(fileName);
                    needUpdate = true;
                }
                if (needUpdate) {
                    needUpdateStickerEntities.add(entity);
                }
            }
            // This is logged whenever rows were read, even if none were queued, while updateAll
            // runs only for a non-empty queue.
            Debugger.logDebug("BaseDaoMigrateAdapter", "StickerDaoMigrate size:" + needUpdateStickerEntities.size());
            if (!needUpdateStickerEntities.isEmpty()) {
                oldDao.updateAll(needUpdateStickerEntities);
            }
        }
    }
}
