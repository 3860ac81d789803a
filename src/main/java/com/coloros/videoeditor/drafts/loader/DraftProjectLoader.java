/*
 * Binds the base loader to the draft table. Each hook delegates to the DraftDataManager singleton:
 * getResultCache updates the entity through the draft DAO, getParseTaskMap deletes the draft and
 * returns the manager's success flag, and createEntity builds an empty DraftEntity. saveResult
 * writes the timeline, caption cache and picks to the stored draft, and queryDrafts asks the DAO
 * for drafts matching the oversea flag.
 */
package com.coloros.videoeditor.drafts.loader;

import com.coloros.videoeditor.base.room.entity.DraftEntity;
import com.coloros.videoeditor.drafts.manager.DraftDataManager;
import com.coloros.videoeditor.editor.data.AiCaptionsCache;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.util.PickerUtils;

import java.util.List;

public class DraftProjectLoader extends BaseDraftProjectLoader<DraftEntity> {


    @Override
    protected void getResultCache(DraftEntity projectEntity) {
        saveDraftEntity(projectEntity);
    }

    @Override
    protected boolean getParseTaskMap(DraftEntity projectEntity) {
        return removeDraftEntity(projectEntity);
    }

    @Override
    protected DraftEntity createEntity() {
        return newDraftEntity();
    }

    /**
     * 更新草稿实体
     *
     * @param draftEntity 草稿实体
     **/
    protected void saveDraftEntity(DraftEntity draftEntity) {
        // Writes the entity's current fields through the DAO. The base loader reaches this after
        // stamping the oversea flag or after filling in completion and duration.
        DraftDataManager.getInstance().getDraftDao().update(draftEntity);
    }

    /**
     * 删除草稿
     */
    protected boolean removeDraftEntity(DraftEntity draftEntity) {
        return DraftDataManager.getInstance().deleteDraft(draftEntity);
    }

    @Override
    protected boolean saveResult(Object entity, ITimeline timeline, AiCaptionsCache aiCaptionsCache, List<PickerUtils.PickerItemInfo> pickerItems) {
        // The entity must be a DraftEntity; the base loader passes the result's entity here.
        return DraftDataManager.getInstance().updateDraftInfo((DraftEntity) entity, timeline,
                aiCaptionsCache, pickerItems);
    }

    @Override
    protected List<DraftEntity> loadAllEntities() {
        // Every stored draft; the base loader uses this for version migration and getDraftInfos.
        return DraftDataManager.getInstance().getDraftDao().getAll();
    }

    @Override
    protected List<DraftEntity> loadPendingEntities() {
        // Unlike loadAllEntities, the pending list comes from the manager rather than straight
        // from the DAO.
        return DraftDataManager.getInstance().getDraftList();
    }

    protected DraftEntity newDraftEntity() {
        return new DraftEntity();
    }

    @Override
    protected List<DraftEntity> queryDrafts(int param) {
        // The base loader passes 1 or 0 here as the oversea flag.
        return DraftDataManager.getInstance().getDraftDao().getOverseaDrafts(param);
    }
}
