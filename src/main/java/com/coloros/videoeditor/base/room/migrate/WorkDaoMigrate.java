/*
 * Moves work rows to new paths after a package name change. Each row's project, AI cache and data
 * paths are passed through PackNameChangeMigrateUtils.convertToOplusPath. When any of them comes
 * back non-empty, the old row is deleted through a copy holding only its old project path and the
 * changed entity is queued. After the loop the queue is inserted in one batch.
 */
package com.coloros.videoeditor.base.room.migrate;

import android.text.TextUtils;

import com.coloros.common.room.BaseDaoMigrateAdapter;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PackNameChangeMigrateUtils;
import com.coloros.videoeditor.base.room.dao.WorksDao;
import com.coloros.videoeditor.editor.pojo.drafs.WorksEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 本类用于包名变化后的数据库内容更新
 */
public class WorkDaoMigrate extends BaseDaoMigrateAdapter<WorksDao> {
    public WorkDaoMigrate(WorksDao dao) {
        super(dao);
    }

    @Override
    protected void onMigrate(WorksDao dao) {
        List<WorksEntity> all = dao.getAll();

        List<WorksEntity> updateList = new ArrayList<>();

        Debugger.logDebug("BaseDaoMigrateAdapter","onUpdate all size:"+(all == null ? 0 : all.size()));
        if(all==null||all.isEmpty()){
            return;
        }

        for(WorksEntity entity:all){
            // Built before the project path changes, so it still carries the old value that the
            // delete must match.
            WorksEntity target = new WorksEntity();
            target.setProjectPath(entity.getProjectPath());

            String projectPath =PackNameChangeMigrateUtils.convertToOplusPath(entity.getProjectPath());
            boolean update = false;
            // An empty result leaves the field as it is; a row with all three results empty is not
            // touched.
            if(!TextUtils.isEmpty(projectPath)){
                update = true;
                entity.setProjectPath(projectPath);
            }

            String aiCachePath = PackNameChangeMigrateUtils.convertToOplusPath(entity.getAiCachePath());
            if(!TextUtils.isEmpty(aiCachePath)){
                update = true;
                entity.setAiCachePath(aiCachePath);
            }

            String dataPath = PackNameChangeMigrateUtils.convertToOplusPath(entity.getDataPath());
            if(!TextUtils.isEmpty(dataPath)){
                update = true;
                entity.setDataPath(dataPath);
            }

            if(update){
                dao.delete(target);
                updateList.add(entity);
            }
        }

        // Only whether anything changed is logged, not how many rows.
        Debugger.logDebug("BaseDaoMigrateAdapter","WorkDaoMigrate update result, updateList.isEmpty:"+updateList.isEmpty());
        if(!updateList.isEmpty()){
            // Reinserts every changed row in one call, after all the deletes.
            dao.insertAll(updateList);
        }
    }
}
