/*
 * Rewrites the draft and cache paths of every video cache row after a package name change. Each
 * path is converted on its own, a row counts as changed if either conversion returns text, and all
 * changed rows go to the DAO in one updateAll call. Nothing runs when the query returns null or an
 * empty list.
 */
package com.coloros.videoeditor.base.room.migrate;

import android.text.TextUtils;

import com.coloros.common.room.BaseDaoMigrateAdapter;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PackNameChangeMigrateUtils;
import com.coloros.videoeditor.base.room.dao.VideoCacheDao;
import com.coloros.videoeditor.base.room.entity.VideoCacheEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 本类用于包名变化后的数据库内容更新
 */
public class VideoCacheDaoMigrate extends BaseDaoMigrateAdapter<VideoCacheDao> {
    public VideoCacheDaoMigrate(VideoCacheDao dao) {
        super(dao);
    }

    @Override
    protected void onMigrate(VideoCacheDao dao) {
        List<VideoCacheEntity> all = dao.getAll();

        if(all!=null && !all.isEmpty()){
            List<VideoCacheEntity> updateList = new ArrayList<>();

            for(VideoCacheEntity entity:all){
                boolean update = false;
                // Converted separately from the cache path: if only the draft path converts, the
                // row is still updated with just that field changed.
                String draftPath = PackNameChangeMigrateUtils.convertToOplusPath(entity.getDraftPath());
                if(!TextUtils.isEmpty(draftPath)){
                    entity.setDraftPath(draftPath);
                    update = true;
                }

                String cachePath = PackNameChangeMigrateUtils.convertToOplusPath(entity.getCachePath());
                if(!TextUtils.isEmpty(cachePath)){
                    entity.setCachePath(cachePath);
                    update = true;
                }

                // A row where both conversions came back empty is skipped.
                if(update){
                    updateList.add(entity);
                }
            }

            Debugger.logDebug("BaseDaoMigrateAdapter","VideoCacheDaoMigrate size:"+updateList.size());
            if(!updateList.isEmpty()){
                // The result is only logged; a count lower than updateList.size() is not acted on.
                int result = dao.updateAll(updateList);
                Debugger.logDebug("BaseDaoMigrateAdapter","VideoCacheDaoMigrate update result:"+result);
            }
        }
    }
}
