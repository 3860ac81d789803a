/*
 * Binds the base loader to the works table. Each hook delegates to the WorksDataManager singleton:
 * getResultCache updates the entity through the works DAO, getParseTaskMap deletes the work and
 * returns the manager's success flag, and createEntity builds an empty WorksEntity. saveResult
 * writes the timeline, caption cache and picks to the stored work, and queryDrafts asks the DAO
 * for works by status.
 */
package com.coloros.videoeditor.drafts.loader;

import com.coloros.videoeditor.drafts.manager.WorksDataManager;
import com.coloros.videoeditor.editor.data.AiCaptionsCache;
import com.coloros.videoeditor.editor.pojo.drafs.WorksEntity;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.util.PickerUtils;

import java.util.List;

public class WorksProjectLoader extends BaseDraftProjectLoader<WorksEntity> {


    @Override
    protected void getResultCache(WorksEntity projectEntity) {
        saveWorksEntity(projectEntity);
    }

    @Override
    protected boolean getParseTaskMap(WorksEntity projectEntity) {
        return removeWorksEntity(projectEntity);
    }

    @Override
    protected WorksEntity createEntity() {
        return newWorksEntity();
    }

    /**
     * 更新作品实体
     *
     * @param entity 作品实体
     **/
    protected void saveWorksEntity(WorksEntity entity) {
        // Writes the entity's current fields through the DAO. The base loader reaches this after
        // stamping the oversea flag or after filling in completion and duration.
        WorksDataManager.getInstance().getWorksDao().update(entity);
    }

    /**
     * 删除作品
     */
    protected boolean removeWorksEntity(WorksEntity entity) {
        return WorksDataManager.getInstance().deleteWork(entity);
    }

    @Override
    protected boolean saveResult(Object entity, ITimeline timeline, AiCaptionsCache aiCaptionsCache, List<PickerUtils.PickerItemInfo> pickerItems) {
        // The entity must be a WorksEntity; the base loader passes the result's entity here.
        return WorksDataManager.getInstance().updateDraftInfo((WorksEntity) entity, timeline, aiCaptionsCache, pickerItems);
    }

    @Override
    protected List<WorksEntity> loadAllEntities() {
        // Every stored work; the base loader uses this for version migration and getDraftInfos.
        return WorksDataManager.getInstance().getWorksDao().getAll();
    }

    @Override
    protected List<WorksEntity> loadPendingEntities() {
        // Unlike loadAllEntities, the pending list comes from the manager rather than straight
        // from the DAO.
        return WorksDataManager.getInstance().getWorksList();
    }

    protected WorksEntity newWorksEntity() {
        return new WorksEntity();
    }

    @Override
    protected List<WorksEntity> queryDrafts(int param) {
        // The 1 or 0 flag from the base loader is used here as a status value for the DAO query.
        return WorksDataManager.getInstance().getWorksDao().getByStatus(param);
    }

}
