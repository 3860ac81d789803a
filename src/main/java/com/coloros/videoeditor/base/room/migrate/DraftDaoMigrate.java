/*
 * Rewrites stored draft paths after a package name change. Every draft row is loaded, and each of
 * its five path fields is run through PackNameChangeMigrateUtils.convertToOplusPath; a non-empty
 * result replaces the old value. A changed row is deleted through a copy that holds only its old
 * project path, then all changed rows are reinserted in one batch rather than updated in place.
 */
package com.coloros.videoeditor.base.room.migrate;

import android.text.TextUtils;

import com.coloros.common.room.BaseDaoMigrateAdapter;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PackNameChangeMigrateUtils;
import com.coloros.videoeditor.base.room.dao.DraftDao;
import com.coloros.videoeditor.base.room.entity.DraftEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 本类用于包名变化后的数据库内容更新
 */
public class DraftDaoMigrate extends BaseDaoMigrateAdapter<DraftDao> {
    public DraftDaoMigrate(DraftDao dao) {
        super(dao);
    }

    @Override
    protected void onMigrate(DraftDao dao) {
        List<DraftEntity> all = dao.getAll();
        List<DraftEntity> updateList = new ArrayList<>();

        Debugger.logDebug("BaseDaoMigrateAdapter","onUpdate :"+(all == null ? 0 : all.size()));

        if(all==null||all.isEmpty()){
            return;
        }

        for(DraftEntity entity:all){
            // Throwaway entity carrying only the old project path, captured before entity is
            // modified, so the delete below matches the original row.
            DraftEntity target =new DraftEntity();
            target.setProjectPath(entity.getProjectPath());

            boolean update = false ;

            // An empty result means this path needs no change, and the field keeps its old value.
            String projectPath = PackNameChangeMigrateUtils.convertToOplusPath(entity.getProjectPath());
            if(!TextUtils.isEmpty(projectPath)){
                entity.setProjectPath(projectPath);
                update = true;
            }

            String coverPath = PackNameChangeMigrateUtils.convertToOplusPath(entity.getCoverPath());
            if(!TextUtils.isEmpty(coverPath)){
                entity.setCoverPath(coverPath);
                update = true;
            }

            String aiCachePath = PackNameChangeMigrateUtils.convertToOplusPath(entity.getAiCachePath());
            if(!TextUtils.isEmpty(aiCachePath)){
                entity.setAiCachePath(aiCachePath);
                update = true;
            }

            String dataPath =PackNameChangeMigrateUtils.convertToOplusPath(entity.getDataPath());
            if(!TextUtils.isEmpty(dataPath)){
                entity.setDataPath(dataPath);
                update = true;
            }

            String storyPath = PackNameChangeMigrateUtils.convertToOplusPath(entity.getStoryPath());
            if(!TextUtils.isEmpty(storyPath)){
                entity.setStoryPath(storyPath);
                update = true;
            }

            // Deleting now and inserting later moves the row to its new paths; a row with no
            // converted field is left untouched.
            if(update){
                dao.delete(target);
                updateList.add(entity);
            }
            Debugger.logDebug("BaseDaoMigrateAdapter","onUpdate entity:"+entity.getProjectPath());
        }

        // All reinserts happen in one call, after every delete in the loop has run.
        if(!updateList.isEmpty()){
            dao.insertAll(updateList);
            Debugger.logDebug("BaseDaoMigrateAdapter","DraftDaoMigrate update result");
        }
    }
}
