/*
 * Loads stored entities into DraftInfo objects and keeps those infos in step with parsed project
 * data, leaving storage to subclasses through abstract hooks. queryProjects first stamps outdated
 * entities with a flag and writes them back, then builds the list, filters it and hands it to a
 * load listener. Parsing produces a DraftUpdateResult whose extras hold the EditorProject,
 * attached by onProjectParsed, and, when bit 4 of the parse code is set, the AI caption cache.
 * needUpdate decides whether a cached DraftInfo must change, and updateDraftParseInfo merges the
 * extras into it according to bits 2 and 4. onUpdateResult persists results that carry both bits.
 */
package com.coloros.videoeditor.drafts.loader;

import android.text.TextUtils;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.PhoneUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.videoeditor.base.EditorProject;
import com.coloros.videoeditor.base.StoryProject;
import com.coloros.videoeditor.base.editorproject.BaseDraftProjectCheckLoader;
import com.coloros.videoeditor.base.editorproject.BaseEditorProjectLoader;
import com.coloros.videoeditor.base.editorproject.EditProjectChecker;
import com.coloros.videoeditor.base.editorproject.ProjectParseParam;
import com.coloros.videoeditor.base.editorproject.ProjectUpdateResult;
import com.coloros.videoeditor.drafts.entity.DraftParseParam;
import com.coloros.videoeditor.drafts.entity.DraftUpdateResult;
import com.coloros.videoeditor.drafts.manager.DraftDataManager;
import com.coloros.videoeditor.editor.data.AiCaptionsCache;
import com.coloros.videoeditor.editor.pojo.drafs.BaseProjectInfo;
import com.coloros.videoeditor.editor.pojo.drafs.BaseWorksOrDraftEntity;
import com.coloros.videoeditor.editor.pojo.drafs.DraftInfo;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.resource.TimelineResourceChecker;
import com.coloros.videoeditor.story.data.BaseProjectEntity;
import com.coloros.videoeditor.util.DraftUtils;
import com.coloros.videoeditor.util.PickerUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for loading  works/draftData
 */
public abstract class BaseDraftProjectLoader<Entity extends BaseWorksOrDraftEntity>
        extends BaseDraftProjectCheckLoader {

    private static final String TAG = "DraftProjectLoader";

    /**
     * Left empty, so nothing is loaded at this step.
     */
    @Override
    protected void loadInitialData() {

    }

    @Override
    protected ProjectUpdateResult parseProject(ProjectParseParam param) {
        // The param must be a DraftParseParam; any other ProjectParseParam throws
        // ClassCastException here.
        return parseDraft((DraftParseParam) param);
    }

    protected boolean needUpdate(BaseProjectInfo projectInfo, ProjectUpdateResult result) {
        // Bridges the generic signature to the DraftInfo/DraftUpdateResult overload by casting; a
        // null argument passes through the cast unchanged.
        return needUpdate((DraftInfo) projectInfo, (DraftUpdateResult) result);
    }

    @Override
    protected boolean needUpdate(BaseProjectInfo projectInfo, DraftUpdateResult result) {
        return needUpdate((DraftInfo) projectInfo, result);
    }

    public void updateParseInfo(DraftUpdateResult result, BaseProjectInfo projectInfo) {
        // Argument order is swapped on the way to updateDraftParseInfo, which takes the result
        // first.
        updateDraftParseInfo(result, (DraftInfo) projectInfo);
    }

    @Override
    protected void onDeleteProject(BaseProjectEntity entity, BaseEditorProjectLoader.OnDeleteListener listener) {
        // The entity must be a BaseWorksOrDraftEntity of this loader's Entity type; the generic
        // cast itself is unchecked.
        deleteProject((Entity) (BaseWorksOrDraftEntity) entity, listener);
    }

    @Override
    protected List queryProjects(BaseEditorProjectLoader.OnLoadListener loadListener) {
        // The negation of isOverseaUser is kept here and turned into 1 or 0. That value is both
        // written to migrated entities and passed to queryDrafts.
        boolean isOversea = !SystemUtils.isOverseaUser();
        // Unless the oversea default is set, each stored entity whose draft version code is below
        // the installed app's version code is stamped with the flag and passed to getResultCache.
        // E.g. version 10 under app version 12 is rewritten, while version 12 is left alone.
        if (!SystemUtils.isOverseaDefault()) {
            List<Entity> entityList = loadAllEntities();
            if (entityList != null && entityList.size() > 0) {
                int versionCode = PhoneUtils.getVersionCode(BaseApplication.getAppContext().getApplicationContext());
                for (int i = 0; i < entityList.size(); i++) {
                    Entity entity = entityList.get(i);
                    if (entity.getDraftVersionCode() < versionCode) {
                        entity.setOversea(isOversea ? 1 : 0);
                        getResultCache(entity);
                    }
                }
            }
        }

        // queryDrafts returns entities matching the flag, while loadPendingEntities supplies the
        // entities that end up in the list.
        List<Entity> entityList = queryDrafts(isOversea ? 1 : 0);
        List<Entity> pendingEntities = loadPendingEntities();

        List<DraftInfo> resultList = new ArrayList<>();
        // Pending entities are fully parsed only when the flag query finds nothing and the pending
        // list is non-empty. Otherwise they are wrapped without parsing, and a null pending list
        // then yields an empty result.
        if (entityList != null && pendingEntities != null && entityList.isEmpty() && !pendingEntities.isEmpty()) {
            for (Entity entity : pendingEntities) {
                // Code 2 selects project parsing only, with no AI captions.
                DraftParseParam parseParam = new DraftParseParam(entity, 2);
                DraftUpdateResult draftParseResult = (DraftUpdateResult) loadProject(parseParam);
                // Entities whose parse gives no result or no project are left out of the list.
                if (draftParseResult != null && draftParseResult.getExtra("draft_project") != null) {
                    EditorProject project = (EditorProject) draftParseResult.getExtra("draft_project");
                    entity.setCompleted(project.isCompileVideo());
                    // Duration falls back to 0 when the project has no timeline; the entity is
                    // then written back through getResultCache.
                    entity.setDuration(project.getTimeline() == null ? 0L : project.getTimeline().getDuration());
                    getResultCache(entity);
                    DraftInfo draftItem = new DraftInfo(entity);
                    long draftSize = FileUtil.getFileSize(entity.getDataPath());
                    draftItem.setUpdateTime(draftSize);
                    if (filterDraft(draftItem, loadListener)) {
                        resultList.add(draftItem);
                    }
                }

            }

        } else {
            if (pendingEntities != null && !pendingEntities.isEmpty()) {
                for (Entity entity : pendingEntities) {
                    DraftInfo draftItem = new DraftInfo(entity);
                    long draftSize = FileUtil.getFileSize(entity.getDataPath());
                    draftItem.setUpdateTime(draftSize);
                    if (filterDraft(draftItem, loadListener)) {
                        resultList.add(draftItem);
                    }
                }
            }
        }

        // The listener receives the same list object that is returned.
        notifyLoaded(resultList, loadListener);

        return resultList;
    }

    protected boolean filterDraft(DraftInfo draftInfo, BaseEditorProjectLoader.OnLoadListener<DraftInfo> loadListener) {
        boolean isExist = true;
        // 没有监听时保留所有草稿
        if (loadListener != null) {
            isExist = loadListener.filterProject(draftInfo);
        }
        return isExist;
    }

    protected void notifyLoaded(List<DraftInfo> resultList, BaseEditorProjectLoader.OnLoadListener<DraftInfo> loadListener) {
        if (null != loadListener) {
            loadListener.onLoaded(resultList);
        }
    }

    /**
     * Persistence hooks: in the shown subclasses, getResultCache updates the stored entity and
     * getParseTaskMap deletes it, returning whether the delete succeeded.
     */
    protected abstract void getResultCache(Entity entity);
    protected abstract boolean getParseTaskMap(Entity entity);


    /**
     * 创建草稿的实体
     */
    protected abstract Entity createEntity();

    /**
     * 保存解析结果
     */
    protected abstract boolean saveResult(Object o, ITimeline timeline, AiCaptionsCache aiCaptionsCache, List<PickerUtils.PickerItemInfo> pickerItemInfoList);

    /**
     * 获取草稿草稿列表
     */
    protected abstract List<Entity> loadAllEntities();

    protected abstract List<Entity> loadPendingEntities();


    /**
     * 查询草稿
     */
    protected abstract List<Entity> queryDrafts(int param);

    /**
     * 解析草稿内容
     *
     * @param parseParam 解析的草稿实体
     */
    @Override
    public DraftUpdateResult parseDraft(DraftParseParam parseParam) {
        // The parent parse runs first. Bit 4 then adds the AI caption cache to the same result, so
        // code 6 (2|4) gets captions while code 2 does not.
        DraftUpdateResult updateResult = super.parseDraft(parseParam);
        BaseWorksOrDraftEntity entity = (BaseWorksOrDraftEntity) parseParam.getEntity();
        int codeFlag = parseParam.getParseType();
        if ((codeFlag & 4) == 4) {
            // PARSE AI CAPTION
            loadAiCache(entity.getAiCachePath(), updateResult);
        }
        return updateResult;
    }

    /**
     * delete draft data
     *
     * @param entity 草稿实体
     **/
    protected void deleteProject(Entity entity, BaseEditorProjectLoader.OnDeleteListener<Entity> onDeleteListener) {
        // Deletion happens even without a listener; in that case the success flag is simply
        // discarded.
        boolean isSuccess = getParseTaskMap(entity);
        if (null != onDeleteListener) {
            onDeleteListener.onDeleteResult(entity, isSuccess);
        }
    }

    /**
     * 获取草稿Project类
     * 1.内部的线程任务过来后会先从porjectCache中拿project类
     * 2.没有缓存的解析则会从草稿的主文件读取
     *
     * @param entity 草稿实体
     */
    @Override
    protected void onProjectParsed(BaseProjectEntity entity, DraftUpdateResult updateResult) {
        // A null entity leaves the result without a "draft_project" extra.
        if (null == entity) {
            Debugger.logError(TAG, "getAndUpdateMainData draftPath error");
            return;
        }
        TimelineResourceChecker resourceChecker = new TimelineResourceChecker();
        String path = entity.getDataPath();
        entity.getProjectPath();
        // A project cached under the data path is reused as is. Only a fresh JSON load passes its
        // timeline through fixErrorTimeline, using the entity's dataTaken.
        EditorProject project = (EditorProject) getCachedResult(path);
        if (project == null) {
            project = DraftDataManager.getInstance().loadProjectFromJson(path, EditorProject.class, false, "");
            if (project != null) {
                //草稿数据有异常的检查 ，纠正
                ITimeline timeline = project.getTimeline();
                resourceChecker.fixErrorTimeline(entity.getDataTaken(), timeline);
                project.setTimeline(timeline);
            }
        } else {
            Debugger.logDebug(TAG, "getAndUpdateMainData fromCache");
        }
        Debugger.logDebug(TAG, "getAndUpdateMainData, editorProject == null " + (project == null));
        // A null project adds no extra, because putExtra drops nulls, but it is still passed to
        // putCachedResult under the path.
        updateResult.putExtra("draft_project", project);
        putCachedResult(path, project);
    }

    /**
     * 判断是否需要更新缓存
     *
     * @param draftInfo    外部缓存的草稿Info
     * @param parseResult 新解析出来值和checkDraftParam匹配的结果
     */
    protected boolean needUpdate(DraftInfo draftInfo, DraftUpdateResult parseResult) {

        // No result means no update.
        if (parseResult == null) {
            return false;
        }
        boolean needUpdate = true;
        // Only parse results with a cached DraftInfo are compared. A null draftInfo, a non-parse
        // action such as a check, or a missing param all return true.
        if (draftInfo != null && parseResult.getActionName().equals("draft_action_parse")) {
            ProjectParseParam parseParam = parseResult.getParam();
            if (parseParam != null) {
                int codeFlag = parseParam.getParseType();
                boolean needUpdateAi = true;
                // Worked cases beyond the note below: code 4 returns isStoryChanged alone, and
                // code 6 returns timeline-changed or story-changed.
                if ((codeFlag & 4) == 4) {
                    needUpdateAi = isStoryChanged(draftInfo, parseResult);
                }

                // With bit 2, a change in either the timeline or, when bit 4 is set, the AI data
                // triggers an update. Code 2 depends on the timeline alone, and code 0 gives true.
                if ((codeFlag & 2) == 2) {
                    needUpdate = isTimelineChanged(draftInfo, parseResult)
                            || ((codeFlag & 4) == 4 && needUpdateAi);
                } else {
                    needUpdate = needUpdateAi;
                }
            }
        }
        // Logged only when an update is needed.
        if (needUpdate) {
            Debugger.logDebug(TAG, "needUpdate: " + needUpdate);
        }
        return needUpdate;
    }

    /**
     * 将新解析的结果更新到草稿信息中
     *
     * @param draftInfo    已经缓存的草稿信息
     * @param draftUpdateResult 新解析的草稿得到的信息
     */
    public void updateDraftParseInfo(DraftUpdateResult draftUpdateResult, DraftInfo draftInfo) {
        // Check results ("draft_action_check") carry no parse param and have nothing to merge.
        int codeFlag = draftUpdateResult.getParam() == null ? 0 : draftUpdateResult.getParam().getParseType();
        Debugger.logDebug(TAG, "updateDraftParseInfo, parseCode: " + codeFlag + ", source.isInvalid:" + draftUpdateResult.isInvalid());
        // Bit 4 copies the story timeline and caption cache from the extras, overwriting the
        // cached fields with null when an extra is absent.
        if ((codeFlag & 4) == 4) {
            // PARSE AI CAPTION
            updateStoryCache(draftUpdateResult, draftInfo);
        }

        if ((codeFlag & 2) == 2) {
            // PARSE PROJECT
            EditorProject project = (EditorProject) draftUpdateResult.getExtra("draft_project");
            // A missing project leaves the previous editor timeline, original timeline and pick
            // list untouched.
            if (project != null) {
                //更新到缓存中
                draftInfo.editorTimeline = project.getTimeline();
                draftInfo.originalTimeline = project.getTemplateTimeline();
                // The picker list must be an ArrayList or null, otherwise this cast throws.
                draftInfo.pickList = (ArrayList<PickerUtils.PickerItemInfo>) project.getPickerList();
            }
            Debugger.logDebug(TAG, "updateDraftParseInfo,"
                    + "timeline is null : " + (null == draftInfo.editorTimeline)
                    + ", pickList is null : " + (null == draftInfo.pickList)
                    + ", mAiCaptionsCache is null : " + (null == draftInfo.aiCaptionsCache)
                    + ", mStoryTimeline is null : " + (null == draftInfo.timeline));
            if (null != draftInfo.editorTimeline) {
                Debugger.logDebug(TAG, "updateDraftParseInfo,"
                        + "timeline is null : " + ","
                        + "mDuration:" + draftInfo.editorTimeline.getDuration());
            }
            // Runs a resource check with no listener when the info is not yet marked as
            // resource-checked.
            if (!draftInfo.resourceChecked) {
                processCheck(draftInfo, null);
            }
        }
    }

    /**
     * 草稿模型处理草稿结束后成功后调用
     */
    @Override
    protected void onUpdateResult(DraftUpdateResult data, boolean isSucceed) {
        // Saves only successful results whose code has both bits 2 and 4 set, e.g. 6 or 7. Codes 2
        // or 4 alone save nothing.
        if (isSucceed && data != null && data.getParam() != null) {
            ProjectParseParam peParam = data.getParam();
            int parseCode = peParam.getParseType();
            if ((parseCode & 2) == 2
                    && (parseCode & 4) == 4) {

                // PARSE PROJECT
                EditorProject project = (EditorProject) data.getExtra("draft_project");
                // Timeline and picks stay null when the result holds no project, and the save
                // still runs with those nulls.
                ITimeline timeline = null;
                List<PickerUtils.PickerItemInfo> picks = null;
                if (project != null) {
                    timeline = project.getTimeline();
                    picks = project.getPickerList();
                }
                AiCaptionsCache captionsCache = (AiCaptionsCache) data.getExtra("draft_ai_captions_cache");
                boolean saveResult = saveResult(data.getEntity(), timeline, captionsCache, picks);
                // The save outcome is only logged and does not change the result.
                Debugger.logDebug(TAG, "afterCheckResourceStatus, saveResult: " + saveResult);
            }
        }
    }

    private void updateStoryCache(DraftUpdateResult draftUpdateResult, DraftInfo draftInfo) {
        StoryProject storyTimeline = (StoryProject) draftUpdateResult.getExtra("draft_story_cache");
        if (storyTimeline == null) {
            draftInfo.timeline = null;
        } else {
            draftInfo.timeline = storyTimeline.getTimeline();
        }
        draftInfo.aiCaptionsCache = (AiCaptionsCache) draftUpdateResult.getExtra("draft_ai_captions_cache");
    }

    /**
     * Compares by reference, not content: it is true when either cached field is null or is not
     * the same object as the result's story timeline or caption cache. A reloaded but equal cache
     * therefore counts as changed.
     */
    private boolean isStoryChanged(DraftInfo draftInfo, DraftUpdateResult draftUpdateResult) {
        StoryProject storyTimeline = (StoryProject) draftUpdateResult.getExtra("draft_story_cache");
        ITimeline story = null;
        if (storyTimeline != null) {
            story = storyTimeline.getTimeline();
        }

        return draftInfo.timeline == null
                || draftInfo.timeline != story
                || draftInfo.aiCaptionsCache == null
                || draftInfo.aiCaptionsCache != draftUpdateResult.getExtra("draft_ai_captions_cache");
    }

    /**
     * @param path AI字幕缓存路径
     */
    private void loadAiCache(String path, DraftUpdateResult updateResult) {
        // A null or empty path leaves the caption extra unset.
        if (TextUtils.isEmpty(path)) {
            Debugger.logError(TAG, "getAndUpdateAICache aiPath error");
            return;
        }
        // A cache object stored under the path is reused; otherwise it is loaded through
        // DraftDataManager. Either way it is put on the result and written back to the cache under
        // the path.
        AiCaptionsCache cache = (AiCaptionsCache) getCachedResult(path);
        if (cache == null) {
            cache = DraftDataManager.getInstance().loadCaptions(path);
            updateResult.putExtra("draft_ai_captions_cache", cache);
        } else {
            Debugger.logDebug(TAG, "getAndUpdateAICache fromCache");
        }
        updateResult.putExtra("draft_ai_captions_cache", cache);
        putCachedResult(path, cache);
    }

    public List<DraftInfo> getDraftInfos() {
        // Wraps every stored entity in a DraftInfo without parsing or filtering; a null or empty
        // store gives an empty list.
        List<Entity> drafts = loadAllEntities();
        List<DraftInfo> list = new ArrayList<>();
        if (drafts != null && !drafts.isEmpty()) {
            for (Entity entity : drafts) {
                DraftInfo info = new DraftInfo(entity);
                long draftSize = FileUtil.getFileSize(entity.getDataPath());
                info.setUpdateTime(draftSize);
                list.add(info);
            }
        }
        return list;
    }

    /**
     * 检查是否有temporary project
     *
     * @param listener listener
     */
    public void checkTemporaryDraft(BaseEditorProjectLoader.ProjectResultUpdateListener<DraftUpdateResult> listener) {
        BaseApplication application = BaseApplication.getInstance();
        // The work and the call to updateResult run inside a job on the application thread pool,
        // not on the caller's thread.
        application.getThreadPool().submit(new ThreadPool.Job<Void>() {
            @Override
            public Void run(ThreadPool.JobContext environment) {
                Debugger.logDebug(TAG, "checkTemporaryDraft Thread running");
                Entity entity = createEntity();
                EditorProject lastProject = DraftDataManager.getInstance().getLastProject();
                if (lastProject != null) {
                    // A last project gets a fresh temporary directory and the key DraftUtils
                    // makes from its path.
                    entity.setProjectPath(DraftUtils.createTemporaryDir());
                    entity.setId(DraftUtils.makeDraftKey(entity.getProjectPath()));
                    ITimeline timeline = lastProject.getTimeline();
                    // Only a last project whose timeline passes EditProjectChecker yields a check
                    // result that carries it as "draft_project"; anything else falls through.
                    int result = EditProjectChecker.checkTimeline(timeline);
                    if (EditProjectChecker.isCheckPassed(result)) {
                        DraftUpdateResult updateResult = buildCheckResult(entity, result);
                        updateResult.putExtra("draft_project", lastProject);
                        updateResult(null, updateResult, listener);
                        return null;
                    }
                }
                // Reached when there is no last project or its timeline fails the check. The
                // result is marked invalid and caption-changed, and it carries no project.
                DraftUpdateResult updateResult = new DraftUpdateResult<>(entity, "draft_action_check");
                updateResult.setCaptionChanged(true);
                updateResult.setInvalid(true);
                updateResult(null, updateResult, listener);
                return null;
            }
        });
    }


}
