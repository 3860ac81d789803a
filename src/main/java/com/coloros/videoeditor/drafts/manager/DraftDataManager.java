/*
 * Keeps each editor draft as a project folder on disk plus a DraftEntity row in the draft table.
 * Saves go through saveTimeLineEntity or saveTemplateToDraft, which share the inherited
 * currentProjectDir field. Each save reuses that folder if checkProjectDir accepts it, otherwise
 * creates a new one, then writes the project through saveEditorProject. It can then grab a JPEG
 * cover from the timeline on the main handler and insert a row. The public save wrappers always
 * post on the "save_draft_finished" bus key afterwards, whether or not the save worked.
 * getDraftList brings stored rows in line with the oversea setting and, when no row matches,
 * rebuilds rows from the draft folders.
 */
package com.coloros.videoeditor.drafts.manager;

import android.graphics.Bitmap;
import android.os.ConditionVariable;
import android.text.TextUtils;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.networklib.utils.MainSwitchHandler;
import com.coloros.common.utils.BitmapUtils;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.PhoneUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.Utils;
import com.coloros.videoeditor.base.EditorProject;
import com.coloros.videoeditor.base.editorproject.BaseProjectDataManager;
import com.coloros.videoeditor.base.room.StorageDatabaseHelper;
import com.coloros.videoeditor.base.room.dao.DraftDao;
import com.coloros.videoeditor.base.room.entity.DraftEntity;
import com.coloros.videoeditor.cache.CacheManager;
import com.coloros.videoeditor.cache.manager.ConvertCacheManager;
import com.coloros.videoeditor.editor.data.AiCaptionsCache;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.story.data.BaseProjectEntity;
import com.coloros.videoeditor.util.DraftUtils;
import com.coloros.videoeditor.util.PickerUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 草稿数据管理
 */
public class DraftDataManager extends BaseProjectDataManager {

    private static final String TAG = "DraftDataManager";

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile DraftDataManager instance;

    private DraftDataManager() {

    }

    /**
     * Lazily creates the single shared manager; the second null check inside the lock stops two
     * racing threads from each building one.
     */
    public static DraftDataManager getInstance() {
        if (instance == null) {
            synchronized (DraftDataManager.class) {
                if (instance == null) {
                    instance = new DraftDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Casts to DraftEntity, so callers of the base hook must pass draft rows only; a WorksEntity
     * here would throw ClassCastException.
     */
    @Override
    protected void updateEntityStatus(BaseProjectEntity entity, int state) {
        setEntityState((DraftEntity) entity, state);
    }

    /**
     * Writes the entity's row; the insert replaces a row with the same project path. True when the
     * DAO returns a row id.
     */
    @Override
    protected boolean persistEntity(BaseProjectEntity entity) {
        return getDraftDao().insert((DraftEntity) entity) > 0;
    }

    /**
     * Removes both the folder and the row through deleteDraft, which always reports true.
     */
    protected boolean deleteEntity(BaseProjectEntity entity) {
        return deleteDraft((DraftEntity) entity);
    }

    /**
     * create a folder which as draft dir, falls back to the current time when time is not positive
     *
     * @param time of ms
     */
    public boolean createDraftDir(long time) {
        // A path from DraftUtils.getDraftDir becomes the new currentProjectDir; an empty result
        // leaves the previous directory in place and returns false.
        String path = DraftUtils.getDraftDir(time > 0 ? time : System.currentTimeMillis());
        if (TextUtil.isEmpty(path)) {
            Debugger.logError(TAG, "create DraftDir path = null!");
            return false;
        }
        // Every later save step writes into this directory, so it must be set before
        // saveEditorProject and the entity are built.
        setCurrentProjectDir2(path);
        return true;
    }

    /**
     * Only points currentProjectDir at the given path; no file is read here.
     */
    public void readTextFile(String path) {
        setCurrentProjectDir2(path);
    }

    /**
     * Plain setter for the inherited field, so later saves reuse this folder instead of creating
     * one.
     */
    public void setCurrentProjectDir2(String path) {
        currentProjectDir = path;
    }


    /**
     * Same as saveTimeLineAndNotify with the AI template enter type fixed at 2.
     */
    public boolean saveTimeLine(long timeMs, ITimeline timeline,
                                AiCaptionsCache aiCaptionsCache,
                                List<PickerUtils.PickerItemInfo> pickItems,
                                boolean isSaveToTemporary,
                                boolean isAiEditor,
                                boolean saveCover,
                                int draftType,
                                String nodeSelectResolution) {
        // The trailing 2 is stored as the entity's AI template enter type.
        return saveTimeLineAndNotify(timeMs, timeline, aiCaptionsCache, pickItems, isSaveToTemporary,
                isAiEditor, saveCover, draftType, nodeSelectResolution, 2);
    }

    /**
     * Saves, then notifies listeners even when the save failed; the returned flag is the only way
     * to tell success.
     */
    public boolean saveTimeLineAndNotify(long timeMs, ITimeline timeline,
                                         AiCaptionsCache aiCaptionsCache,
                                         List<PickerUtils.PickerItemInfo> pickItems,
                                         boolean isSaveToTemporary,
                                         boolean isAiEditor,
                                         boolean saveCover,
                                         int draftType,
                                         String nodeSelectResolution,
                                         int aiTemplateEnterType) {
        boolean isSuccess = saveTimeLineEntity(timeMs, timeline, aiCaptionsCache, pickItems, isSaveToTemporary,
                isAiEditor, saveCover, draftType, nodeSelectResolution, aiTemplateEnterType);
        // Posted unconditionally, so observers of "save_draft_finished" must not assume the draft
        // was written.
        notifyDraftSaved();
        return isSuccess;
    }

    /**
     * 保存时间轴
     *
     * @return 保存成功，失败
     */
    public boolean saveTemplateAndNotify(long timeMillis, ITimeline timeline, ITimeline templateTimeline, String templateDraftInfo, String nodeSelectResolution) {
        // As with the timeline save, the notification goes out whatever the result.
        boolean isSuccess = saveTemplateToDraft(timeMillis, timeline, templateTimeline, templateDraftInfo, nodeSelectResolution);
        notifyDraftSaved();
        return isSuccess;
    }

    /**
     * 保存模板草稿时，AI字幕，素材选择设置为空
     *
     * @param timeMillis           草稿时间
     * @param timeline             时间线
     * @param templateTimeline     模板时间线
     * @param templateDraftInfo    模板额外信息
     * @param nodeSelectResolution resolution
     * @return 是否保存成功
     */
    public boolean saveTemplateToDraft(long timeMillis, ITimeline timeline, ITimeline templateTimeline, String templateDraftInfo, String nodeSelectResolution) {
        // A null timeline stops the save before any directory or file is touched.
        if (timeline == null) {
            Debugger.logError(TAG, "Call saveTimeLineToDraft, timeline is null!");
            return false;
        }
        // Keeps an accepted current directory; only when checkProjectDir rejects it is a new
        // folder made from timeMillis, and failing both aborts the save.
        if (!checkProjectDir(currentProjectDir) &&
                !createDraftDir(timeMillis)) {
            Debugger.logError(TAG, "saveTimeLineToDraft, draftDir is null!");
            return false;
        }
        // Template drafts carry no caption cache or picker list and are never marked as AI editor;
        // only the template timeline is added.
        EditorProject editorProject = new EditorProject();
        editorProject.setTimeline(timeline);
        editorProject.setCaptionCache(null);
        editorProject.setPickerList(null);
        editorProject.setStoryPath("");
        editorProject.setAiEditor(false);
        editorProject.setTemplateTimeline(templateTimeline);
        // Written as a permanent save (false), so the project lands in currentProjectDir rather
        // than the temporary area.
        if (!saveEditorProject(currentProjectDir, editorProject, false)) {
            return false;
        }
        // Unlike saveTimeLineEntity, a template draft always grabs a cover, and a failed grab
        // fails the whole save before any row is written.
        if (!saveTimeline(currentProjectDir, timeline)) {
            return false;
        }
        // The row points at files in currentProjectDir; the oversea flag is 1 when the user is not
        // an oversea user and 0 otherwise.
        DraftEntity entity = new DraftEntity();
        entity.setProjectPath(currentProjectDir);
        entity.setAiCachePath(getAICachePath());
        entity.setDataPath(getDataJsonPath(currentProjectDir));
        entity.setFromStory(false);
        entity.setStoryPath("");
        // Template drafts are always stored with draft type 2.
        entity.setDraftType(2);
        entity.setCoverPath(getCoverFilePath(currentProjectDir));
        entity.setNodeSelectResolution(nodeSelectResolution);
        entity.setLastModifiedTime(System.currentTimeMillis());
        entity.setDuration(timeline.getDuration());
        entity.setTemplateDraftInfo(templateDraftInfo);
        if (!SystemUtils.isOverseaUser()) {
            entity.setOversea(1);
        } else {
            entity.setOversea(0);
        }
        // Stamps the app version code; getDraftList later compares this against the running
        // version to decide whether to rewrite the oversea flag.
        entity.setDraftVersionCode(PhoneUtils.getVersionCode(BaseApplication.getAppContext().getApplicationContext()));
        // Success means the DAO returned a positive row id.
        long draftUid = getDraftDao().insert(entity);
        return draftUid > 0;
    }

    /**
     * 保存时间轴
     *
     * @return 保存成功，失败
     */
    private boolean saveTimeLineEntity(long timeMs, ITimeline timeline,
                                       AiCaptionsCache aiCaptionsCache,
                                       List<PickerUtils.PickerItemInfo> pickItems,
                                       boolean isSaveToTemporary,
                                       boolean isAiEditor,
                                       boolean saveCover,
                                       int draftType,
                                       String nodeSelectResolution,
                                       int aiTemplateEnterType) {
        // Shared by both save entry points; a null timeline fails before any directory work.
        if (timeline == null) {
            Debugger.logError(TAG, "Call saveTimeLineToDraft, timeline is null!");
            return false;
        }
        // 如果保存临时草稿，不需要在根目录创建草稿目录
        if (!isSaveToTemporary) {
            // Temporary saves skip this, so they write with whatever currentProjectDir holds, even
            // null.
            if (!checkProjectDir(currentProjectDir) &&
                    !createDraftDir(timeMs)) {
                Debugger.logError(TAG, "saveTimeLineToDraft, draftDir is null!");
                return false;
            }
        }
        Debugger.logDebug(TAG, "saveTimeLineInfo, currentProjectDir: " + currentProjectDir);
        EditorProject editorProject = new EditorProject();
        editorProject.setTimeline(timeline);
        editorProject.setCaptionCache(aiCaptionsCache);
        editorProject.setPickerList(pickItems);
        editorProject.setStoryPath("");
        editorProject.setAiEditor(isAiEditor);
        // For temporary saves the flag is passed on so the project goes to the temporary location.
        if (!saveEditorProject(currentProjectDir, editorProject, isSaveToTemporary)) {
            return false;
        }
        // Temporary saves end here: no cover, no database row.
        if (isSaveToTemporary) {
            return true;
        }
        // The cover grab is optional here; when skipped, the entity still records the cover path,
        // though no file may exist there.
        if (saveCover) {
            if (!saveTimeline(currentProjectDir, timeline)) {
                return false;
            }
        }
        // Same row layout as the template save, but with the caller's draft type and AI template
        // enter type.
        DraftEntity entity = new DraftEntity();
        entity.setProjectPath(currentProjectDir);
        entity.setAiCachePath(getAICachePath());
        entity.setDataPath(getDataJsonPath(currentProjectDir));
        entity.setFromStory(false);
        entity.setStoryPath("");
        // draftType comes from the caller, while template drafts always use 2.
        entity.setDraftType(draftType);
        entity.setNodeSelectResolution(nodeSelectResolution);
        entity.setCoverPath(getCoverFilePath(currentProjectDir));
        entity.setLastModifiedTime(System.currentTimeMillis());
        entity.setDuration(timeline.getDuration());
        entity.setAiTemplateEnterType(aiTemplateEnterType);
        // Oversea flag mapping: non-oversea user gives 1, oversea user gives 0, the same value
        // getDraftList later queries with.
        if (!SystemUtils.isOverseaUser()) {
            entity.setOversea(1);
        } else {
            entity.setOversea(0);
        }
        entity.setDraftVersionCode(PhoneUtils.getVersionCode(BaseApplication.getAppContext().getApplicationContext()));
        long draftUid = getDraftDao().insert(entity);
        return draftUid > 0;
    }

    /**
     * Writes the given state into the entity's draft version code field; null entities are
     * ignored.
     */
    protected void setEntityState(DraftEntity entity, int state) {
        if (entity != null) {
            entity.setDraftVersionCode(state);
        }
    }

    /**
     * Grabs a frame from the timeline and stores it as the JPEG cover file in the project
     * directory, blocking the caller while the grab runs on the main handler.
     */
    @Override
    protected boolean saveTimeline(String currentProjectDir, ITimeline timeline) {
        if (timeline == null) {
            Debugger.logError(TAG, "Call saveCover, timeline is null!");
            return false;
        }
        // The cover path derives from the project dir and getCoverFileName, so an empty result
        // means there is nowhere to write.
        String coverFilePath = getCoverFilePath(currentProjectDir);
        if (TextUtil.isEmpty(coverFilePath)) {
            Debugger.logError(TAG, "Call saveCover, coverFilePath is null!");
            return false;
        }
        // The condition variable hands the result from the handler thread back to this one; the
        // one-element array lets the anonymous Runnable write a value the caller can read.
        final ConditionVariable cond = new ConditionVariable();
        final Boolean[] isGrabSuccess = {false};
        // grab the cover on the main handler and wait up to one second for it
        MainSwitchHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Grabs the frame at time 0 of the timeline.
                Bitmap bitmap = timeline.grabImageFromTimeline(0L, 459);
                Debugger.logDebug(TAG, "saveCover.onImageGrabbedArrived, w = " + (bitmap != null ? bitmap.getWidth() : null)
                        + ", h = " + (bitmap != null ? bitmap.getHeight() : null));
                if (bitmap != null) {
                    FileOutputStream os = null;
                    try {
                        // Encoding or write errors are only logged; the success flag below depends
                        // only on whether a bitmap was grabbed, not on whether the file was
                        // written.
                        os = new FileOutputStream(coverFilePath);
                        byte[] data = BitmapUtils.toJpegBytes(bitmap);
                        os.write(data);
                        os.flush();
                    } catch (Exception e) {
                        Debugger.logErrorWithThrowable(TAG, "saveCover the path of file:" + coverFilePath + ", error:", e);
                    } finally {
                        Utils.closeQuietly(os);
                    }
                }
                // Set before opening the condition so the waiting thread sees the final value once
                // block returns.
                isGrabSuccess[0] = bitmap != null;
                cond.open();
            }
        });
        // Clears the condition before waiting, so block relies on the Runnable's open call to
        // release it.
        cond.close();
        // Waits at most 1000 ms; if the grab has not finished by then, the flag is still false and
        // the save reports failure.
        cond.block(1000L);
        Debugger.logDebug(TAG, "saveCover, isGrabSuccess:" + isGrabSuccess[0]);
        return isGrabSuccess[0];
    }

    /**
     * Folder listing for getDraftList starts from the draft root directory.
     */
    @Override
    protected String getProjectDir() {
        return DraftUtils.createDraftRootDir();
    }

    /**
     * get the last time line
     *
     * @return the <code>EditorProject</code>
     */
    public EditorProject getLastProject() {
        // Loads the project kept in the temporary draft directory, the one temporary saves target.
        String lastDraftDir = DraftUtils.createTemporaryDir();
        if (TextUtil.isEmpty(lastDraftDir)) {
            Debugger.logError(TAG, "Call getLastTimeline, draftJson is null!");
            return null;
        }
        // Captions are not attached (false), so the returned project has no caption cache even if
        // the file exists.
        EditorProject editorProject =
                loadProjectFromJson(getDataFilePath(lastDraftDir), EditorProject.class,
                        false, getAICacheFilePath(lastDraftDir));
        if (editorProject == null) {
            Debugger.logError(TAG, "Call getLastTimeline, editorProject is null!");
            return null;
        }
        return editorProject;
    }

    /**
     * Parses the JSON file into the requested type and, only when withCaptionsCache is set and the
     * result is an EditorProject, attaches captions read from aiCaptionsFile.
     */
    public <T> T loadProjectFromJson(String jsonFile, Class<T> entityType, boolean withCaptionsCache, String aiCaptionsFile) {
        T entity = (T) loadFromFile(jsonFile, entityType);
        // instanceof also guards a null result, so a failed load simply returns null.
        if (withCaptionsCache && entity instanceof EditorProject) {
            EditorProject project = (EditorProject) entity;
            project.setCaptionCache(loadCaptions(aiCaptionsFile));
        }
        return entity;
    }

    /**
     * Returns null for an empty path, a missing file or empty file contents; otherwise the parsed
     * cache.
     */
    public AiCaptionsCache loadCaptions(String captionsFile) {

        if (TextUtils.isEmpty(captionsFile)) {
            Debugger.logError(TAG, "Source directory is null");
            return null;
        }
        File file = new File(captionsFile);
        if (!file.exists()) {
            Debugger.logError(TAG, "file don't exist:" + captionsFile);
            return null;
        }
        // An empty file counts as no captions rather than a parse error.
        String json = loadJsonText(captionsFile);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return (AiCaptionsCache) fromJson(json, AiCaptionsCache.class);
    }

    /**
     * Delete draft DB data and draft folder data
     *
     * @param entity the <code>DraftEntity</code>
     */
    public boolean deleteDraft(DraftEntity entity) {
        FileUtil.deleteFile(entity.getProjectPath(), true);
        getDraftDao().delete(entity);
        ((ConvertCacheManager) CacheManager.getInstance().getCache("cache_convert")).deleteDraftCache(entity.getProjectPath());
        // Deletes the folder, the row and the convert cache for that project path, then always
        // returns true without checking any step.
        return true;
    }

    /**
     * Name of the project JSON inside each draft folder, used to build data file paths.
     */
    @Override
    public String getDataFileName() {
        return "draftInfo.json";
    }

    /**
     * Name of the cover file written by saveTimeline.
     */
    @Override
    public String getCoverFileName() {
        return "cover.data";
    }

    /**
     * Posts an empty string; listeners only care that the key fired.
     */
    private void notifyDraftSaved() {
        LiveDataBus.get().with("save_draft_finished").postValue("");
    }

    /**
     * Fetched from the database helper on each call rather than cached in a field.
     */
    public DraftDao getDraftDao() {
        return StorageDatabaseHelper.getInstance().getDatabase().draftDao();
    }

    /**
     * get <code>DraftEntity</code> by path
     *
     * @param path to find item at database
     * @return the <code>DraftEntity</code>
     */
    public DraftEntity getDraft(String path) {
        // A null DAO yields null, as does a path with no matching row.
        DraftDao draftDao = getDraftDao();
        if (draftDao == null) {
            Debugger.logError(TAG, "getDraft path is null!");
            return null;
        }
        return draftDao.findByProjectPath(path);
    }

    /**
     * get the list of project
     *
     * @return List<DraftEntity>
     */
    public List<DraftEntity> getDraftList() {
        // Returned empty when the folder scan below finds no folder paths at all.
        List<DraftEntity> entities = new ArrayList<DraftEntity>();

        //Check switch status for oversea, and update if needed
        int switch_status = 1;
        // The queried oversea value is 1 for non-oversea users and 0 for oversea users, matching
        // what the save paths write.
        if (SystemUtils.isOverseaUser()) {
            switch_status = 0;
        }
        // Rows stamped with an older app version code get their oversea flag set to the current
        // value and are written back. For example, with current version 20 a row stamped 19 is
        // updated, while one stamped 20 is left alone.
        if (!SystemUtils.isOverseaDefault()) {
            List<DraftEntity> entityList = getDraftDao().getAllOrderedByModifiedTime();
            if (entityList != null && entityList.size() > 0) {
                int currentVersionCode = PhoneUtils.getVersionCode(
                        BaseApplication.getAppContext().getApplicationContext());
                for (int i = 0; i < entityList.size(); i++) {
                    DraftEntity entity = entityList.get(i);
                    // The rewritten row keeps its old version code, so it is rewritten again on
                    // every list call.
                    if (entity.getDraftVersionCode() < currentVersionCode) {
                        entity.setOversea(switch_status);
                        getDraftDao().insert(entity);
                    }
                }
            }
        }
        // Rows are filtered by the oversea value worked out above.
        List<DraftEntity> overseaEntities = getDraftDao().getOverseaDrafts(switch_status);

        // Any of these three checks returns the query result as is, even if empty, and skips
        // rebuilding rows from folders.
        if (SystemUtils.isOverseaUser() != SystemUtils.isFirstEnterDistrictOversea()) {
            return overseaEntities;
        }
        // A non-empty intelligent user switch value also skips the folder scan.
        if (!TextUtil.isEmpty(SystemUtils.getIntelligentUserActiveSwitch())) {
            return overseaEntities;
        }
        // Existing rows win; folders are only scanned when the query found nothing.
        if (overseaEntities != null && !overseaEntities.isEmpty()) {
            return overseaEntities;
        }

        // Rebuilds rows from folders on disk when the database has none for this oversea value.
        ArrayList<String> folderList = listProjectPaths();
        if ((folderList == null || folderList.isEmpty())) {
            return entities;
        }

        // Each folder that exists and holds at least one file gets a new row; missing or empty
        // folders are skipped.
        for (String path : folderList) {
            File file = new File(path);
            if (!file.exists()) {
                continue;
            }
            // listFiles returns null for a non-directory or an I/O error, and both cases are
            // skipped.
            if (file.listFiles() == null || file.listFiles().length == 0) {
                Debugger.logDebug(TAG, "loadProjectList,empty folder");
                continue;
            }
            DraftEntity entity = new DraftEntity();
            entity.setProjectPath(path);
            entity.setDataPath(getDataFilePath(path));
            entity.setCoverPath(getCoverFilePath(path));
            entity.setAiCachePath(getAICacheFilePath(path));
            // The modified time comes from the folder's data JSON file; a missing file gives 0.
            entity.setLastModifiedTime(new File(getDataFilePath(path)).lastModified());
            // Duration -1 marks a row rebuilt from disk whose timeline length is unknown.
            entity.setDuration(-1L);

            if (!SystemUtils.isOverseaUser()) {
                entity.setOversea(1);
            } else {
                entity.setOversea(0);
            }
            // The returned id is only logged; a failed insert does not stop the loop.
            long draftUid = getDraftDao().insert(entity);
            Debugger.logDebug(TAG, "loadProjectList,insert folder: " + draftUid);
        }
        // Queried again so the result includes the rows just inserted.
        entities = getDraftDao().getOverseaDrafts(switch_status);
        return entities;
    }
}
