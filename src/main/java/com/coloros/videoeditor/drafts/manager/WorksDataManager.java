/*
 * Keeps finished works, exported videos, as project folders plus rows in the works table, named
 * after the video id. saveTimeLineRecord and saveTemplateRecord point currentProjectDir at a works
 * folder built from the video id. They write the captions and project JSON through the overridden
 * saveEditorProject, then insert a WorksEntity whose cover path is the output URI. The public
 * wrappers then post on the same "save_draft_finished" bus key that drafts use. No cover frame is
 * grabbed, since saveTimeline always returns false. getWorksList reconciles rows with the oversea
 * setting and rebuilds them from folders just as the draft manager does.
 */
package com.coloros.videoeditor.drafts.manager;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.PhoneUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.base.EditorProject;
import com.coloros.videoeditor.base.editorproject.BaseProjectDataManager;
import com.coloros.videoeditor.base.room.StorageDatabaseHelper;
import com.coloros.videoeditor.base.room.dao.WorksDao;
import com.coloros.videoeditor.base.room.entity.DraftEntity;
import com.coloros.videoeditor.cache.CacheManager;
import com.coloros.videoeditor.cache.manager.ConvertCacheManager;
import com.coloros.videoeditor.editor.data.AiCaptionsCache;
import com.coloros.videoeditor.editor.pojo.drafs.WorksEntity;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.story.data.BaseProjectEntity;
import com.coloros.videoeditor.util.DraftUtils;
import com.coloros.videoeditor.util.PickerUtils;
import com.coloros.videoeditor.util.WorksUtils;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WorksDataManager extends BaseProjectDataManager {

    private static final String TAG = "WorksDataManager";
    /**
     * Volatile for the double-checked locking in getInstance, so no thread sees a partly built
     * instance.
     */
    private static volatile WorksDataManager instance;

    private WorksDataManager() {

    }

    /**
     * Lazily creates the single instance; the inner null check stops two racing threads from each
     * creating one.
     */
    public static WorksDataManager getInstance() {
        if (instance == null) {
            synchronized (WorksDataManager.class) {
                if (instance == null) {
                    instance = new WorksDataManager();
                }
            }
        }
        return instance;
    }

    @Override
    protected void updateEntityStatus(BaseProjectEntity entity, int state) {
        setEntityState((WorksEntity) entity, state);
    }

    /**
     * Writes the entity's row; the insert replaces a row with the same project path. True when the
     * DAO returns a row id.
     */
    @Override
    protected boolean persistEntity(BaseProjectEntity entity) {
        return getWorksDao().insert((WorksEntity) entity) > 0;
    }

    /**
     * Delegates to deleteWork, which always reports true.
     */
    protected boolean deleteEntity(BaseProjectEntity entity) {
        return deleteWork((WorksEntity) entity);
    }

    /**
     * create a folder which as draft dir, falls back to the current time when time is not positive
     *
     * @param time of ms
     */
    public boolean createDraftDir(long time) {
        // Works folders come from WorksUtils.createWorksDir; a time of zero or less falls back to
        // the current time.
        String path = WorksUtils.createWorksDir(time > 0 ? time : System.currentTimeMillis());
        if (TextUtil.isEmpty(path)) {
            Debugger.logError(TAG, "create DraftDir path = null!");
            return false;
        }
        // Only sets currentProjectDir; an empty path leaves it unchanged and returns false.
        readTextFile(path);
        return true;
    }

    private void readTextFile(String path) {
        currentProjectDir = path;
    }

    /**
     * 保存时间轴
     *
     * @return 保存成功，失败
     */
    public boolean updateDraftInfo(WorksEntity entity, ITimeline timeline,
                                   AiCaptionsCache aiCaptionsCache,
                                   List<PickerUtils.PickerItemInfo> pickItems) {
        // Both the entity and the timeline are required; either being null fails before any file
        // is written.
        if (entity == null || timeline == null) {
            Debugger.logError(TAG, "Call updateDraftInfo, timeline is null!");
            return false;
        }
        // Writes into the entity's own folder and never creates one, so a rejected folder fails
        // the update.
        if (!checkProjectDir(entity.getProjectPath())) {
            Debugger.logError(TAG, "updateDraftInfo, draftDir is null!");
            return false;
        }
        EditorProject editorProject = new EditorProject();
        editorProject.setTimeline(timeline);
        editorProject.setCaptionCache(aiCaptionsCache);
        editorProject.setPickerList(pickItems);
        // The new version code is set only on the passed object; this method writes project files
        // but no database row.
        int versionCode = PhoneUtils.getVersionCode(
                BaseApplication.getAppContext().getApplicationContext());
        entity.setDraftVersionCode(versionCode);
        // A permanent save into the entity's project path; the result is that of the JSON write.
        if (!saveEditorProject(entity.getProjectPath(), editorProject, false)) {
            return false;
        }
        return true;
    }

    /**
     * Writes the caption cache and the project JSON either into projectDir or, for temporary
     * saves, into the temporary draft directory.
     */
    @Override
    public boolean saveEditorProject(String projectDir,
                                     EditorProject editorProject,
                                     boolean isSaveToTemporary) {
        // 删除之前的临时草稿元数据信息
        if (isSaveToTemporary) {
            // Clears the previous temporary contents first so stale files from an older temporary
            // save are not mixed with the new one.
            FileUtil.deleteFile(DraftUtils.createTemporaryDir(), false);
        }
        Debugger.logDebug(TAG, "saveEditorProject,isSaveToTemporary: " +
                isSaveToTemporary + ", projectDir: " + projectDir);
        // The caption write result is ignored; only the project JSON write decides success.
        writeAiCaptionsCache(projectDir, editorProject.getCaptionCache(), isSaveToTemporary);
        return writeEditorProjectJson(projectDir, editorProject, isSaveToTemporary);
    }

    private boolean writeEditorProjectJson(String projectDir, EditorProject editorProject, boolean isSaveToTemporary) {
        String data;
        String path;
        // Serialises with an explicit TypeToken, then writes to the data file in the temporary dir
        // or in projectDir.
        data = toJson(editorProject, new TypeToken<EditorProject>() {
        }.getType());
        if (isSaveToTemporary) {
            path = getDataFilePath(DraftUtils.createTemporaryDir());
        } else {
            path = getDataFilePath(projectDir);
        }
        if (!writeFile(data, path)) {
            Debugger.logError(TAG, "Failed to write data, path of json:" + path);
            return false;
        }
        return true;
    }

    /**
     * Serialises the caption cache to the AI cache file in the chosen directory; a null cache is
     * still passed to toJson.
     */
    private boolean writeAiCaptionsCache(String projectDir, AiCaptionsCache captionsCache, boolean isSaveToTemporary) {
        String data;
        String path;
        data = toJson(captionsCache, new TypeToken<AiCaptionsCache>() {
        }.getType());
        if (isSaveToTemporary) {
            path = getAICacheFilePath(DraftUtils.createTemporaryDir());
        } else {
            path = getAICacheFilePath(projectDir);
        }

        if (!writeFile(data, path)) {
            Debugger.logError(TAG, "Failed to write data, path of json:" + path);
            return false;
        }
        return true;
    }

    /**
     * Stores the state value in the entity's draft version code field; null is ignored.
     */
    protected void setEntityState(WorksEntity entity, int state) {
        if (entity != null) {
            entity.setDraftVersionCode(state);
        }
    }

    @Override
    protected String getProjectDir() {
        return DraftUtils.createDraftRootDir();
    }

    /**
     * Deletes the folder, the row and the convert cache for the project path, and returns true
     * without checking any step.
     */
    public boolean deleteWork(WorksEntity entity) {
        FileUtil.deleteFile(entity.getProjectPath(), true);
        getWorksDao().delete(entity);
        ((ConvertCacheManager) CacheManager.getInstance().getCache("cache_convert")).deleteDraftCache(entity.getProjectPath());
        return true;
    }

    /**
     * Looked up from the database helper on every call.
     */
    public WorksDao getWorksDao() {
        return StorageDatabaseHelper.getInstance().getDatabase().worksDao();
    }

    /**
     * get the list of project
     *
     * @return List<WorksEntity>
     */
    public List<WorksEntity> getWorksList() {
        // Returned empty when the folder scan finds no folder paths.
        List<WorksEntity> entities = new ArrayList<WorksEntity>();

        //Check switch status for oversea, and update if needed
        int switch_status = 1;
        if (SystemUtils.isOverseaUser()) {
            switch_status = 0;
        }
        // Rows with an older version code get their oversea flag set to the current value (1 for
        // non-oversea users, 0 for oversea users) and are written back.
        if (!SystemUtils.isOverseaDefault()) {
            List<WorksEntity> entityList = getWorksDao().getRecent();
            if (entityList != null && entityList.size() > 0) {
                int currentVersionCode = PhoneUtils.getVersionCode(
                        BaseApplication.getAppContext().getApplicationContext());
                for (int i = 0; i < entityList.size(); i++) {
                    WorksEntity entity = entityList.get(i);
                    // A row stamped with version 19 under running version 20 is rewritten; one
                    // stamped 20 is not.
                    if (entity.getDraftVersionCode() < currentVersionCode) {
                        entity.setOversea(switch_status);
                        getWorksDao().insert(entity);
                    }
                }
            }
        }
        // Filtered by the same oversea value that saves write.
        List<WorksEntity> statusEntities = getWorksDao().getByStatus(switch_status);

        // A mismatch here, a non-empty intelligent switch value or a non-empty result all return
        // the query result without a folder scan.
        if (SystemUtils.isOverseaUser() != SystemUtils.isFirstEnterDistrictOversea()) {
            return statusEntities;
        }
        if (!TextUtil.isEmpty(SystemUtils.getIntelligentUserActiveSwitch())) {
            return statusEntities;
        }
        if (statusEntities != null && !statusEntities.isEmpty()) {
            return statusEntities;
        }

        // Folders come from the inherited listing; getProjectDir points it at the draft root
        // directory.
        ArrayList<String> folderList = listProjectPaths();
        if ((folderList == null || folderList.isEmpty())) {
            return entities;
        }

        for (String path : folderList) {
            File file = new File(path);
            if (!file.exists()) {
                continue;
            }
            // A missing folder, a non-directory or an empty folder is skipped.
            if (file.listFiles() == null || file.listFiles().length == 0) {
                Debugger.logDebug(TAG, "loadProjectList,empty folder");
                continue;
            }
            WorksEntity entity = new WorksEntity();
            entity.setProjectPath(path);
            entity.setDataPath(getDataFilePath(path));
            entity.setCoverPath(getCoverFilePath(path));
            entity.setAiCachePath(getAICacheFilePath(path));
            entity.setLastModifiedTime(new File(getDataFilePath(path)).lastModified());
            // Duration -1 marks a row rebuilt from disk with unknown length.
            entity.setDuration(-1L);

            if (!SystemUtils.isOverseaUser()) {
                entity.setOversea(1);
            } else {
                entity.setOversea(0);
            }
            long draftUid = getWorksDao().insert(entity);
            Debugger.logDebug(TAG, "loadProjectList,insert folder: " + draftUid);
        }
        entities = getWorksDao().getByStatus(switch_status);
        return entities;
    }

    /**
     * 保存时间轴
     *
     * @param videoId                       对应的草稿videoId
     * @param timeline                      时间线
     * @param draftType                     草稿类型
     * @param nodeSelectResolution          保存分辨率
     * @return 保存成功，失败
     */
    public boolean saveTimeLineInfo(final long videoId, ITimeline timeline,
                                    final AiCaptionsCache aiCaptionsCache,
                                    final List<PickerUtils.PickerItemInfo> pickItems, final boolean isAiEditor, final int draftType,
                                    final String nodeSelectResolution, final int aiTemplateEnterType, final String outUri) {
        // Saves, then always notifies listeners; the returned flag carries the result.
        boolean isSuccess = saveTimeLineRecord(videoId, timeline, aiCaptionsCache, pickItems, isAiEditor, draftType, nodeSelectResolution, aiTemplateEnterType, outUri);
        // Uses the same bus key as draft saves, so one listener hears both.
        notifyWorksSaved();
        return isSuccess;
    }

    public boolean saveTimeLineRecord(final long videoId, ITimeline timeline,
                                      final AiCaptionsCache aiCaptionsCache,
                                      final List<PickerUtils.PickerItemInfo> pickItems, final boolean isAiEditor, final int draftType,
                                      final String nodeSelectResolution, final int aiTemplateEnterType, final String outUri) {
        if (timeline == null) {
            Debugger.logError(TAG, "saveTimeLineInfo, timeline is null!");
            return false;
        }

        // One timestamp is reused for created, last modified and taken times, so all three match.
        final long timeMillis = System.currentTimeMillis();
        Debugger.logDebug(TAG, "saveTimeLineInfo videoId:" + videoId + " timeMillis:" + timeMillis);
        // The video id is passed as the folder time, so a video id of zero or less gets a folder
        // named from the current time.
        if (!createDraftDir(videoId)) {
            Debugger.logError(TAG, "saveTimeLineInfo, draftDir is null!");
            return false;
        }
        EditorProject editorProject = new EditorProject();
        editorProject.setTimeline(timeline);
        editorProject.setCaptionCache(aiCaptionsCache);
        editorProject.setPickerList(pickItems);
        editorProject.setStoryPath("");
        editorProject.setAiEditor(isAiEditor);
        // Always a permanent save into the works folder just created.
        if (!saveEditorProject(currentProjectDir, editorProject, false)) {
            return false;
        }
        // The output URI doubles as the cover path, since no cover frame is grabbed for works.
        WorksEntity entity = new WorksEntity();
        entity.setCompleted(true);
        entity.setVideoId(videoId);
        entity.setCreatedTime(timeMillis);
        entity.setOutputUri(outUri);
        entity.setProjectPath(currentProjectDir);
        entity.setAiCachePath(getAICachePath());
        entity.setDataPath(getDataJsonPath(currentProjectDir));
        entity.setDraftType(draftType);
        entity.setCoverPath(outUri);
        entity.setNodeSelectResolution(nodeSelectResolution);
        entity.setLastModifiedTime(timeMillis);
        entity.setDuration(timeline.getDuration());
        entity.setAiTemplateEnterType(aiTemplateEnterType);
        entity.setDataTaken(timeMillis);
        if (!SystemUtils.isOverseaUser()) {
            entity.setOversea(1);
        } else {
            entity.setOversea(0);
        }
        entity.setDraftVersionCode(PhoneUtils.getVersionCode(BaseApplication.getAppContext().getApplicationContext()));
        // Success means a positive row id from the works DAO.
        boolean isSuccess = getWorksDao().insert(entity) > 0;
        if (isSuccess) {
            // Looks up the draft folder for the same video id; a missing draft row is only logged
            // and does not change the result.
            String draftDir = DraftUtils.getSingleDraftDir(videoId);
            DraftEntity draftEntity = DraftDataManager.getInstance().getDraftDao().getByProjectPath(draftDir);
            if (draftEntity == null) {
                Debugger.logDebug(TAG, "saveTimeLineInfo draftEntity == null");
            }
        } else {
            Debugger.logError(TAG, "saveTimeLineInfo insert to DB err");
        }

        return isSuccess;
    }

    /**
     * 保存时间轴
     *
     * @param timeline          时间线
     * @param templateTimeline  模板时间线
     * @param templateDraftInfo 草稿模版信息
     * @return 保存成功，失败
     */
    public boolean saveTemplateInfo(final long videoId, ITimeline timeline, final ITimeline templateTimeline, final String templateDraftInfo,
                                    final String nodeSelectResolution, final String outUri) {
        // Always notifies after the attempt, whatever the outcome.
        boolean isSuccess = saveTemplateRecord(videoId, timeline, templateTimeline, templateDraftInfo, nodeSelectResolution, outUri);
        notifyWorksSaved();
        return isSuccess;
    }

    public boolean saveTemplateRecord(final long videoId, ITimeline timeline, final ITimeline templateTimeline, final String templateDraftInfo,
                                      final String nodeSelectResolution, final String outUri) {
        if (timeline == null) {
            Debugger.logError(TAG, "saveTemplateTimeLineInfo, timeline is null!");
            return false;
        }

        // Shares one timestamp across created, modified and taken times.
        final long timeMillis = System.currentTimeMillis();
        Debugger.logDebug(TAG, "saveTemplateTimeLineInfo videoId:" + videoId + " timeMillis:" + timeMillis);
        // As with timeline works, the video id sets the folder; zero or less falls back to the
        // current time.
        if (!createDraftDir(videoId)) {
            Debugger.logError(TAG, "saveTemplateTimeLineInfo, draftDir is null!");
            return false;
        }
        EditorProject editorProject = new EditorProject();
        editorProject.setTimeline(timeline);
        // Template works store no captions or picker list, are never AI editor, and keep the
        // template timeline.
        editorProject.setCaptionCache(null);
        editorProject.setPickerList(null);
        editorProject.setStoryPath("");
        editorProject.setAiEditor(false);
        editorProject.setTemplateTimeline(templateTimeline);
        if (!saveEditorProject(currentProjectDir, editorProject, false)) {
            return false;
        }
        WorksEntity entity = new WorksEntity();
        entity.setCompleted(true);
        entity.setVideoId(videoId);
        entity.setCreatedTime(timeMillis);
        entity.setOutputUri(outUri);
        entity.setProjectPath(currentProjectDir);
        entity.setAiCachePath(getAICachePath());
        entity.setDataPath(getDataJsonPath(currentProjectDir));
        // Template works always use draft type 2, as template drafts do.
        entity.setDraftType(2);
        entity.setCoverPath(outUri);
        entity.setNodeSelectResolution(nodeSelectResolution);
        entity.setLastModifiedTime(timeMillis);
        entity.setDuration(timeline.getDuration());
        entity.setTemplateDraftInfo(templateDraftInfo);
        entity.setDataTaken(timeMillis);
        if (!SystemUtils.isOverseaUser()) {
            entity.setOversea(1);
        } else {
            entity.setOversea(0);
        }
        entity.setDraftVersionCode(PhoneUtils.getVersionCode(BaseApplication.getAppContext().getApplicationContext()));
        // The draft lookup after a successful insert only logs; it never changes the result.
        boolean isSuccess = getWorksDao().insert(entity) > 0;
        if (isSuccess) {
            String draftDir = DraftUtils.getSingleDraftDir(videoId);
            DraftEntity draftEntity = DraftDataManager.getInstance().getDraftDao().getByProjectPath(draftDir);
            if (draftEntity == null) {
                Debugger.logDebug(TAG, "saveTemplateTimeLineInfo draftEntity == null");
            }
        } else {
            Debugger.logError(TAG, "saveTemplateTimeLineInfo insert to DB err");
        }
        return isSuccess;
    }

    /**
     * Posts an empty string on the shared draft-save key.
     */
    private void notifyWorksSaved() {
        LiveDataBus.get().with("save_draft_finished").postValue("");
    }

    /**
     * Always false, so no cover frame is ever grabbed for works; they use the output URI instead.
     */
    @Override
    protected boolean saveTimeline(String currentProjectDir, ITimeline timeline) {
        return false;
    }

    /**
     * Same data and cover file names as drafts, so both folder types share one layout.
     */
    @Override
    public String getDataFileName() {
        return "draftInfo.json";
    }

    @Override
    public String getCoverFileName() {
        return "cover.data";
    }
}
