/*
 * Rewrites the stored file path of local stickers after a package name change. Every row is
 * loaded, its file path is passed to PackNameChangeMigrateUtils.convertToOplusPath, and rows given
 * a non-empty result are updated in place in a single updateAll call.
 */
package com.coloros.videoeditor.base.room.migrate;

import android.text.TextUtils;

import com.coloros.common.room.BaseDaoMigrateAdapter;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PackNameChangeMigrateUtils;
import com.coloros.videoeditor.base.room.dao.LocalStickerDao;
import com.coloros.videoeditor.base.room.entity.LocalStickerEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 本类用于包名变化后的数据库内容更新
 */
public class LocalStickerDaoMigrate extends BaseDaoMigrateAdapter<LocalStickerDao> {
    public LocalStickerDaoMigrate(LocalStickerDao dao) {
        super(dao);
    }

    @Override
    protected void onMigrate(LocalStickerDao dao) {
        List<LocalStickerEntity> all = dao.getAll();
        if(all!=null && !all.isEmpty()){
            List<LocalStickerEntity> updateList = new ArrayList<>();
            for(LocalStickerEntity entity:all){
                boolean update = false;
                // Only the file path is converted; an empty result means no change, and the row is
                // not queued.
                String stickerPath = PackNameChangeMigrateUtils.convertToOplusPath(entity.getFilePath());
                if(!TextUtils.isEmpty(stickerPath)){
                    entity.setFilePath(stickerPath);
                    update = true;
                }

                if(update){
                    updateList.add(entity);
                }
            }

            Debugger.logDebug("BaseDaoMigrateAdapter","LocalStickerDaoMigrate size:"+updateList.size());
            if(!updateList.isEmpty()){
                // Updated in place with one batch call; the count it returns is only logged.
                int result = dao.updateAll(updateList);
                Debugger.logDebug("BaseDaoMigrateAdapter","LocalStickerDaoMigrate update result:"+result);
            }
        }
    }
}
