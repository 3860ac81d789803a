/*
 * Runs the background check of draft projects and routes each parse or check result to the shown
 * draft info. refreshProjects hands the project list to a new EditProjectChecker. Its pass and
 * fail callbacks turn a bit-coded check result into a DraftUpdateResult, while parse requests
 * reach subclasses through onProjectParsed. updateResult then routes every result. When the
 * project's timeline names a template and the network is up, the template and its resources are
 * fetched and the template is reapplied before dispatch; otherwise the result goes straight to
 * dispatch, through a timeline resource check when a full parse was asked for. Each path ends in
 * the abstract onUpdateResult and, when one is given, the listener. A cache keyed by project
 * directory holds weak references to loaded projects, which the invalidity test for failed checks
 * reads.
 */
package com.coloros.videoeditor.base.editorproject;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.base.EditorProject;
import com.coloros.videoeditor.drafts.entity.DraftParseParam;
import com.coloros.videoeditor.drafts.entity.DraftUpdateResult;
import com.coloros.videoeditor.drafts.manager.DraftDataManager;
import com.coloros.videoeditor.editor.pojo.drafs.BaseProjectInfo;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.resource.ResourceChecker;
import com.coloros.videoeditor.resource.TimelineResourceChecker;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.resource.listener.OnLoadingListener;
import com.coloros.videoeditor.resource.listener.RxDownloadListener;
import com.coloros.videoeditor.resource.manager.DownloadManager;
import com.coloros.videoeditor.resource.room.entity.TemplateEntity;
import com.coloros.videoeditor.story.data.BaseProjectEntity;
import com.coloros.videoeditor.template.TemplateManager;
import com.coloros.videoeditor.template.UserSegmentSelector;
import com.coloros.videoeditor.template.data.Template;
import com.coloros.videoeditor.util.PickerUtils;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 草稿或模板续接剪的加载基类
 * <p>
 * 负责封装草稿，模板续接剪共同使用的检查流程工具方法 ，包括草稿解析，草稿检查信息，草稿检查结果处理等
 */
public abstract class BaseDraftProjectCheckLoader<Entity extends BaseProjectEntity, Info extends BaseProjectInfo<Entity>>
        extends BaseEditorProjectLoader implements EditProjectChecker.DraftProjectCheckerCallback<Entity> {

    private static final String TAG = "BaseDraftProjectCheckLoader";

    // 存储检查结果缓存
    private ConcurrentHashMap<String, WeakReference<DraftUpdateResult>> resultCache = new ConcurrentHashMap<>();
    //data checker
    private TimelineResourceChecker resourceChecker = new TimelineResourceChecker();
    //项目内容检查器
    private EditProjectChecker<Info> projectChecker;

    // 模板下载逻辑工具类
    private TemplateResourceUpdate templateUpdate = new TemplateResourceUpdate();

    //解析草稿流程逻辑
    @Override
    protected ProjectUpdateResult parseProject(ProjectParseParam projectParam) {
        // The base class passes a ProjectParseParam, but this loader needs a DraftParseParam; any
        // other parameter type fails here with a ClassCastException.
        return parseDraft((DraftParseParam) projectParam);
    }

    /**
     * Bridges the base class's untyped dispatch to updateResult; the info must be an Info or null
     * and the result must be a DraftUpdateResult.
     */
    @Override
    protected void dispatchResult(BaseProjectInfo draftInfo, ProjectUpdateResult result,
                                  ProjectResultUpdateListener resultListener) {
        updateResult((Info) draftInfo, (DraftUpdateResult) result, resultListener);
    }

    /**
     * The base class's validity test is answered by needUpdate, so a result counts as valid when
     * it would change the shown info.
     */
    @Override
    protected boolean isResultValid(BaseProjectInfo draftInfo, ProjectUpdateResult result) {
        return needUpdate((Info) draftInfo, (DraftUpdateResult) result);
    }

    /**
     * Runs the check for one item synchronously through checkDraftInfo, which first parses the
     * draft when no timeline is held yet.
     */
    @Override
    public ProjectUpdateResult processProject(BaseProjectInfo draftInfo) {
        return checkDraftInfo((Info) draftInfo);
    }

    /**
     * 检查刷新草稿列表方法
     *
     * @param checkList {@link BaseProjectInfo}集合
     */
    @Override
    public void refreshProjects(List checkList) {
        // A null or empty list returns early and leaves any running background check untouched.
        if (checkList == null || checkList.isEmpty()) {
            Debugger.logError(TAG, "checkProjectAsync,checkList empty");
            return;
        }
        Debugger.logDebug(TAG, "checkProjectAsync,checkList size: " + checkList.size());
        // The earlier checker is stopped before the field is overwritten, because once replaced
        // its pass could no longer be cancelled here or in releaseResources.
        if (projectChecker != null) {
            projectChecker.cancelBackgroundCheck();
        }
        projectChecker = new EditProjectChecker<>();
        projectChecker.setCallback(this);
        // The list is cast to ArrayList, so callers must pass an ArrayList or a ClassCastException
        // is thrown; results come back through onCheckPassed and onCheckFailed on this object.
        projectChecker.startBackgroundCheck((ArrayList) checkList);
    }

    /**
     * 解析草稿.
     * <p>
     * 草稿解析成功后继续处理草稿加载结果，例如草稿简介的更新
     *
     * @param param {@link DraftParseParam} 草稿解析相关参数
     * @return {@link ProjectUpdateResult} 草稿解析结果{@link DraftUpdateResult}
     */
    protected DraftUpdateResult parseDraft(DraftParseParam param) {
        // The result carries the entity and the action name "draft_action_parse", which needUpdate
        // and updateDraftInfo later switch on.
        BaseProjectEntity projectDirPath = param.getEntity();
        String dir = projectDirPath.getProjectPath();
        DraftUpdateResult result = new DraftUpdateResult<>(projectDirPath, "draft_action_parse");

        Debugger.logDebug(TAG, "onLoadProjectData,projectParam: "
                + dir + ", getParseCode: " + param.getParseType());

        // Bit 2 of the parse type asks the subclass to parse. For example, a type of 2 or 3 calls
        // onProjectParsed, while 1 returns the bare result with no project extra. checkDraftInfo
        // always passes 2.
        if ((param.getParseType() & 2) == 2) {
            onProjectParsed(projectDirPath, result);
        }
        return result;
    }

    /**
     * 检查草稿信息
     *
     * @param draftInfo 草稿参数
     * @return 草稿检查结果
     */
    public DraftUpdateResult checkDraftInfo(Info draftInfo) {
        // With no timeline held, the draft is loaded through loadProject with parse type 2 so that
        // onProjectParsed can supply an EditorProject under "draft_project". If none is produced,
        // the timeline is set to null and checkTimeline receives null.
        if (draftInfo.timeline == null) {
            Debugger.logDebug(TAG, "onCheckProject, timeLine null");

            DraftUpdateResult result = (DraftUpdateResult) loadProject(
                    new DraftParseParam(draftInfo.getEntity(), 2));
            EditorProject project = (EditorProject) result.getExtra("draft_project");

            if (null != project) {
                draftInfo.timeline = project.getTimeline();
            } else {
                draftInfo.timeline = null;
            }
        }

        // checkTimeline yields a bit code and isCheckPassed picks the branch. Failures here pass
        // isFromCheck as false, so code 16 never reaches the file-existence lookup on this path.
        int code = EditProjectChecker.checkTimeline(draftInfo.timeline);
        if (EditProjectChecker.isCheckPassed(code)) {
            return buildCheckResult(draftInfo.getEntity(), code);
        } else {
            return buildFailedResult(draftInfo.getEntity(), code, false);
        }
    }

    @Override
    protected void releaseResources() {
        // Stops any background pass and empties the cache; the checker reference is kept, so a
        // later refreshProjects cancels it again before replacing it.
        if (projectChecker != null) {
            projectChecker.cancelBackgroundCheck();
        }
        resultCache.clear();
    }

    @Override
    public void onCheckPassed(Entity draftInfo, int code) {
        // This is a background-check callback. No Info or listener is available, so updateResult
        // gets null for both and the result reaches only onUpdateResult and the base dispatch.
        updateResult(null, buildCheckResult(draftInfo, code), (ProjectResultUpdateListener) null);
    }

    /**
     * 检查完成，构建草稿检查结果
     *
     * @param model 草稿简介
     * @param code  检查结果码
     * @return {@link DraftUpdateResult}
     */
    protected DraftUpdateResult buildCheckResult(Entity model, int code) {
        // Code 0 marks the story as changed. Any nonzero code leaves it unchanged and sets flags
        // from its bits: 1 sets cacheHit, 2 sets networkUpdated, 4 sets resourceMissing and 0x800
        // sets saveRequired. For example, 0x805 sets cacheHit, resourceMissing and saveRequired.
        DraftUpdateResult result = new DraftUpdateResult<>(model, "draft_action_check");
        if (code == 0) {
            result.setStoryChanged(true);
        } else {
            result.setStoryChanged(false);
            if ((code & 1) > 0) {
                result.setCacheHit(true);
            }
            if ((code & 2) > 0) {
                result.setNetworkUpdated(true);
            }
            if ((code & 4) > 0) {
                result.setResourceMissing(true);
            }
            if ((code & 0x800) > 0) {
                result.setSaveRequired(true);
            }
        }

        // Every passing result, whatever the code, is marked caption-changed and valid, and
        // updateDraftCheckInfo later copies both flags into the info.
        result.setCaptionChanged(true);
        result.setInvalid(false);
        Debugger.logDebug(TAG,
                "onCheckDraftProjectSucceeded, dir: " + model.getProjectPath() + ", code:"
                        + code);
        return result;
    }

    @Override
    public void onCheckFailed(Entity draftInfo, int code) {
        Debugger.logDebug(TAG, "onCheckDraftProjectFailed");
        updateResult(null, buildFailedResult(draftInfo, code, true), (ProjectResultUpdateListener) null);

    }

    /**
     * 检查草稿失败时构建结果
     *
     * @param model 草稿简介
     * @param code  检查结果
     * @return {@link DraftUpdateResult}
     */
    protected DraftUpdateResult buildFailedResult(Entity model, int code, boolean isFromCheck) {
        Debugger.logError(TAG, "checkDraftProjectFail, dir: " + model.getProjectPath() + ", code:" + code);
        // By default a failed check marks the caption as changed and the draft as invalid; the
        // branch below can override both.
        DraftUpdateResult result = new DraftUpdateResult<>(model, "draft_action_check");
        result.setCaptionChanged(true);
        result.setInvalid(true);

        // 这种情况判断资源释放存在，这种情况设置为false
        if (code == 16 && isFromCheck) {
            // This runs only when the code is exactly 16 and came from the background checker. The
            // caption is not marked changed, and the draft is invalid only when getResultCache
            // finds a missing source file. A code such as 0x810 skips this branch.
            result.setCaptionChanged(false);
            result.setInvalid(getResultCache(model));
        }

        // The 0x800 bit sets saveRequired on failures too, regardless of the branch above.
        if ((code & 0x800) > 0) {
            result.setSaveRequired(true);
        }

        return result;
    }

    /**
     * 判断缓存草稿是否失效
     *
     * @param model 草稿简介
     * @return true 草稿失效，false 草稿未失效
     */
    private boolean getResultCache(Entity model) {
        // Reads the cached object for the project path first. On a miss, including a weak
        // reference that has been cleared, the project is read from its JSON through
        // DraftDataManager. Only an EditorProject is inspected; any other object, or null, yields
        // false.
        Object data = getCachedResult(model.getProjectPath());
        boolean isResultCache = false;
        if (data == null) {
            data = DraftDataManager.getInstance().loadProjectFromJson(model.getProjectPath(),
                    EditorProject.class, false, "");
        }
        if (data instanceof EditorProject) {
            EditorProject project = (EditorProject) data;
            List<PickerUtils.PickerItemInfo> pickList = project.getPickerList();
            // Returns true at the first picker item whose non-empty source path no longer exists.
            // Empty paths are skipped, and a null picker list yields false.
            if (pickList != null) {
                for (PickerUtils.PickerItemInfo itemRange : pickList) {
                    String filePath = itemRange.srcFilePath;
                    if (!TextUtil.isEmpty(filePath)
                            && !FileUtil.isPathExists(filePath)) {
                        isResultCache = true;
                        break;
                    }
                }
            }
        }
        return isResultCache;
    }

    /**
     * 获取草稿内部缓存，用于草稿信息检查
     *
     * @param projectDir 草稿目录
     * @return {@link Object}
     */
    public synchronized Object getCachedResult(String projectDir) {
        // A null or empty directory returns null without touching the map, because
        // ConcurrentHashMap rejects null keys.
        if (!TextUtil.isEmpty(projectDir)) {
            WeakReference<DraftUpdateResult> reference = resultCache.get(projectDir);
            if (reference != null) {
                // The entry is a weak reference, so its object may already have been collected; a
                // null here is treated the same as a miss.
                return reference.get();
            }
        }
        return null;
    }

    /**
     * 放入草稿内部缓存
     *
     * @param projectDir   草稿目录
     * @param editorObject 草稿内部结构信息
     */
    public synchronized void putCachedResult(String projectDir, Object editorObject) {
        // Only a weak reference is stored, so the cache does not keep the object alive; an
        // existing entry for the same directory is replaced, and a null directory throws from
        // ConcurrentHashMap.
        resultCache.put(projectDir, new WeakReference(editorObject));
    }

    public void submitPendingTasks() {
        // Drops every cached entry, like releaseResources but without cancelling the background
        // checker.
        resultCache.clear();
    }

    /**
     * 判断当前草稿信息是否更新
     *
     * @param info   最新草稿信息
     * @param result 需要更新的草稿信息
     * @return true 草稿信息需要更新，false 草稿信息无需更新
     */
    protected boolean needUpdate(Info info, DraftUpdateResult result) {
        // A null result means no update. Check results, and parse results that lack an Info or a
        // param, always count as needing an update; only parse results that have both are
        // compared.
        if (result == null) {
            return false;
        }
        boolean isNeedUpdate = true;
        if (info != null && result.getActionName().equals("draft_action_parse")
                && result.getParam() != null) {
            isNeedUpdate = isTimelineChanged(info, result);
        }
        Debugger.logDebug(TAG, "needUpdate: " + isNeedUpdate);
        return isNeedUpdate;
    }

    /**
     * 判断timeline和pickList是否变化
     *
     * @param info   草稿信息参数
     * @param result 更新结果
     * @return true 需要更新，false 无需更新
     */
    protected boolean isTimelineChanged(Info info, DraftUpdateResult result) {
        // Both values stay null unless the result carries a project under "draft_project".
        ITimeline timeline = null;
        List<PickerUtils.PickerItemInfo> pickList = null;
        if (result != null) {
            if (result.getExtra("draft_project") != null) {
                EditorProject project = (EditorProject) result.getExtra("draft_project");
                timeline = project.getTimeline();
                pickList = project.getPickerList();
            }
        }

        // Values are compared by reference, so a new timeline or picker list object counts as a
        // change even if its content is equal. A missing timeline or list on the info also counts
        // as a change, and so does a result without a project when the info holds a timeline. For
        // example, an info holding T and L and a result project holding T and L gives false.
        boolean isTimelineNeedUpdate = (info.timeline == null
                || (info.timeline != timeline) || info.pickList == null
                || (info.pickList != pickList));
        return isTimelineNeedUpdate;
    }

    /**
     * 根据检查流程，更新草稿信息
     *
     * @param result 草稿检查结果信息
     * @param info   草稿参数信息
     */
    public void updateDraftInfo(DraftUpdateResult result, Info info) {
        if (result == null || info == null) {
            Debugger.logDebug(TAG, "updateDraftInfo, error");
            return;
        }
        // Routes on the action name; any other name is ignored, and a null name throws from
        // equals.
        if (result.getActionName().equals("draft_action_check")) {
            updateDraftCheckInfo(result, info);
        } else if (result.getActionName().equals("draft_action_parse")) {
            updateDraftParseInfo(result, info);
        }
    }

    /**
     * 更新草稿解析信息
     *
     * @param result 最新草稿解析结果
     * @param info   草稿参数信息
     */
    public void updateDraftParseInfo(DraftUpdateResult result, Info info) {
        // The result's param must be non-null here, because its parse type is read without a
        // check.
        int parseCode = result.getParam().getParseType();
        Debugger.logDebug(TAG, "updateDraftParseInfo, parseCode: " + parseCode
                + ", source.isInvalid:" + result.isInvalid());

        // Only a parse type of exactly 2 updates the info. A type of 3 runs onProjectParsed in
        // parseDraft but is ignored here, since this test checks equality and not the bit.
        if (parseCode == 2) {
            EditorProject project = (EditorProject) result.getExtra("draft_project");
            if (null != project) {
                info.timeline = project.getTimeline();
                info.pickList = (ArrayList<PickerUtils.PickerItemInfo>) project.getPickerList();
            }
            Debugger.logDebug(TAG, "updateDraftParseInfo,timeline is null : "
                    + (info.timeline == null) + ", pickList is null : "
                    + (info.pickList == null));
            // A new check starts through processCheck, with no listener, only while the caption is
            // not yet marked changed. Once a check result has set captionChanged to true, later
            // parses do not trigger another check.
            if (!info.captionChanged) {
                // 草稿内容发生变化, 进入后续check草稿流程
                this.processCheck(info, null);
            }
        }
    }

    /**
     * 更新草稿检查信息
     *
     * @param result    草稿检查结果
     * @param draftInfo 草稿参数信息
     */
    private void updateDraftCheckInfo(DraftUpdateResult result, Info draftInfo) {
        if (result == null || draftInfo == null) {
            return;
        }
        // Copies every status flag from the result; completed comes straight from the result,
        // because neither build method in this class sets it.
        draftInfo.invalid = result.isInvalid();
        draftInfo.cacheHit = result.isCacheHit();
        draftInfo.networkUpdated = result.isNetworkUpdated();
        draftInfo.resourceMissing = result.isResourceMissing();
        draftInfo.captionChanged = result.isCaptionChanged();
        draftInfo.saveRequired = result.isSaveRequired();
        draftInfo.completed = result.isCompleted();
    }

    /**
     * 根据草稿检查结果、草稿解析结果，更新草稿展示信息
     *
     * @param projectInfo    草稿参数
     * @param result         草稿结果信息
     * @param resultListener 草稿更新回调listener
     */
    protected void updateResult(
            Info projectInfo,
            DraftUpdateResult result,
            final ProjectResultUpdateListener<DraftUpdateResult> resultListener) {
        if (result == null) {
            return;
        }

        ProjectParseParam param = result.getParam();
        boolean isDeal = false;

        boolean isCheckResource = false;
        boolean isForceUpdate = false;
        // Only a DraftParseParam carries the full-parse and force-update flags. Full parse later
        // selects the resource check. Without such a param, both flags stay false.
        if (param != null && (result.getParam() instanceof DraftParseParam)) {
            isCheckResource = ((DraftParseParam) result.getParam()).isFullParse();
            isForceUpdate = ((DraftParseParam) result.getParam()).isForceUpdate();
        }
        EditorProject project = null;
        Object object = result.getExtra("draft_project");
        boolean isProject = object instanceof EditorProject;
        Debugger.logDebug(TAG, "updateResult EditorProject:" + isProject);
        if (isProject) {
            project = (EditorProject) object;
            ITimeline timeline = project.getTimeline();
            Debugger.logDebug(TAG,
                    "updateResult timeline != null " + (timeline != null));
            // The template path applies only when the project's timeline exists and its template
            // id is positive.
            if (timeline != null && timeline.getTemplateId() > 0) {
                TemplateEntity templateEntity = TemplateManager.getInstance()
                        .getTemplateEntity(timeline.getTemplateId());
                Debugger.logDebug(TAG, "updateResult timeline template id "
                        + timeline.getTemplateId());
                // An update is forced if the caller asked for one, the template is unknown
                // locally, or its template file is not downloaded (download-state flag 0x2 missing).
                isForceUpdate = isForceUpdate || templateEntity == null
                        || TemplateManager.lacksFlagTwo(templateEntity.getDownloadState());
                // A true return means updateResultWithResource has taken over dispatch
                // asynchronously, so this method must not dispatch the result again.
                isDeal = updateResultWithResource(projectInfo, isCheckResource, isForceUpdate, result, resultListener);
            }
        }
        Debugger.logDebug(TAG, "updateResult,isDeal:" + isDeal + ",isInvalid:" + result.isInvalid());
        if (!isDeal) {
            // This fallback runs when the template path did not take over. The update flag is
            // false, and invalidity is the OR of force-update and the result's own invalid flag.
            // For example, a template missing locally while offline gives isForceUpdate true, so
            // the result is dispatched as invalid.
            dispatchResult(projectInfo, isCheckResource, false, isForceUpdate | result.isInvalid(), result, resultListener);
        }
    }

    /**
     * 草稿更新逻辑，包括项目资源检查、草稿失效处理、展示结果最终更新
     *
     * @param projectInfo      草稿参数
     * @param isCheckResource  是否需要检查资源
     * @param isResultUpdate   是否需要更新草稿结果
     * @param isResultValid    当前草稿是否失效
     * @param timelineResult   草稿检查、解析结果
     * @param resultListener   草稿更新结果listener
     */
    private void dispatchResult(Info projectInfo, boolean isCheckResource,
                                boolean isResultUpdate, boolean isResultValid, DraftUpdateResult timelineResult,
                                final ProjectResultUpdateListener<DraftUpdateResult> resultListener) {
        Debugger.logDebug(TAG, "updateResult , isCheckResource: " + isCheckResource
                + ", isSaveResult: " + isResultUpdate + ", isResultInvalid: " + isResultValid);
        if (timelineResult == null) {
            return;
        }
        Object object = timelineResult.getExtra("draft_project");
        // The fourth flag overwrites the result's invalid state before any dispatch, so any
        // invalid state set earlier is replaced.
        timelineResult.setInvalid(isResultValid);
        boolean isProject = object instanceof EditorProject;
        Debugger.logDebug(TAG, "updateResult , project instanceof EditorProject: " + isProject);

        if (isProject) {
            final EditorProject project = (EditorProject) object;
            // With a resource check, the base dispatch is skipped and the listener is called later
            // from the checker's callback; without one, the base dispatch runs first and
            // onUpdateResult follows.
            if (isCheckResource) {
                checkResourceAndUpdate(project, timelineResult, resultListener);
            } else {
                super.dispatchResult(projectInfo, timelineResult, resultListener);
                onUpdateResult(timelineResult, isResultUpdate);
            }
        } else {
            super.dispatchResult(projectInfo, timelineResult, resultListener);
            onUpdateResult(timelineResult, isResultUpdate);
        }
    }

    /**
     * 检查并更新草稿结果，判断草稿资源是否存在，已经草稿是否失效
     *
     * @param project        最新草稿项目
     * @param result         草稿检查、解析结果
     * @param resultListener 结果回调listener
     */
    private void checkResourceAndUpdate(final EditorProject project, final DraftUpdateResult result,
                                        final ProjectResultUpdateListener<DraftUpdateResult> resultListener) {
        final DraftUpdateResult timelineResult = result;
        if (timelineResult == null) {
            return;
        }
        // Completes asynchronously. The checker returns the timeline to use and whether anything
        // changed, and that flag becomes the update flag passed to onUpdateResult.
        resourceChecker.checkAndUpdateResource(project.getTimeline(), new ResourceChecker.ResourceCheckListener<ITimeline>() {
            @Override
            public void onResourceChecked(ITimeline data, boolean isChanged) {
                // The checked timeline is written back, and invalidity is decided again from the
                // template's download state: a template that lacks flag 2 is invalid. An unknown
                // template with a nonzero id is invalid, while id 0 with no entity keeps the
                // earlier flag.
                project.setTimeline(data);
                TemplateEntity entity = TemplateManager.getInstance().getTemplateEntity(data.getTemplateId());
                if (entity != null) {
                    Debugger.logDebug(TAG, "checkResourceAndUpdateProject, downState: "
                            + entity.getDownloadState());
                    timelineResult.setInvalid(
                            TemplateManager.lacksFlagTwo(entity.getDownloadState()));
                } else {
                    Debugger.logDebug(TAG, "checkResourceAndUpdateProject, entity == null");
                    if (data.getTemplateId() != 0) {
                        timelineResult.setInvalid(true);
                    }
                    Debugger.logDebug(TAG,
                            "checkResourceAndUpdateProject,invailid: " + timelineResult.isInvalid());
                }
                // The project is stored again so the extra holds the updated timeline. Then
                // onUpdateResult runs, and the listener is notified last.
                timelineResult.putExtra("draft_project", project);

                Debugger.logDebug(TAG, "updateResult, onCheckFinish, isChang:" + isChanged);

                // 数据处理完毕，回调更新结果
                onUpdateResult(timelineResult, isChanged);
                if (resultListener != null) {
                    resultListener.onResultUpdated(timelineResult);
                }
            }
        });
    }

    /**
     * 更新草稿资源
     *
     * @param projectInfo            草稿参数
     * @param isCheckResource        是否需要检查资源
     * @param isForceUpdateTimeline  是否需要更新草稿资源
     * @param timelineResult         草稿更新结果
     * @param resultListener         草稿结果更新listener
     * @return true 已开始更新模板资源，false 未处理
     */
    private boolean updateResultWithResource(final Info projectInfo, final boolean isCheckResource, final boolean isForceUpdateTimeline,
                                             final DraftUpdateResult timelineResult, final ProjectResultUpdateListener<DraftUpdateResult> resultListener) {
        Debugger.logError(TAG, "updateResultWithResource isCheckResource:" + isCheckResource + ",isForceUpdateTimeline: " + isForceUpdateTimeline);
        // When offline this returns false, so updateResult dispatches the result synchronously
        // instead.
        if (!NetworkUtils.isConnected(BaseApplication.getInstance().getContext())) {
            Debugger.logError(TAG, "updateResultWithResource Network is not Connected");
            return false;
        }

        if (timelineResult == null) {
            return false;
        }
        Object object = timelineResult.getExtra("draft_project");
        boolean isProject = object instanceof EditorProject;
        if (!isProject) {
            return false;
        }

        final EditorProject project = (EditorProject) object;
        final ITimeline timeline = project.getTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "updateResultWithResource timeline empty");
            return false;
        }
        final int templateId = timeline.getTemplateId();
        // A non-positive template id means there is nothing to fetch, so the caller dispatches
        // directly.
        if (templateId <= 0) {
            Debugger.logError(TAG, "updateResultWithResource no template");
            return false;
        }

        DownloadManager.restartAllResources();
        // The template update is asynchronous and this method returns true at once; the dispatch
        // happens later from this listener.
        templateUpdate.updateTemplate(templateId, new TemplateResourceUpdate.TemplateResourceUpdateListener() {
            @Override
            public void onSuccess(boolean isResult) {
                Debugger.logDebug(TAG, "updateResultWithResource onSuccess:" + isResult);
                boolean isInvalid = false;
                // The template is reapplied when resources were just downloaded or an update was
                // forced. For example, resources already present and no force give isResult false,
                // so the timeline is unchanged and the result is dispatched as valid. If
                // applyTemplate returns null, the old timeline is kept and the result is marked
                // invalid.
                if (isResult || isForceUpdateTimeline) {
                    ITimeline newTimeline = applyTemplate(templateId, project.getPickerList(), timeline);
                    if (newTimeline == null) {
                        isInvalid = true;
                    }
                    if (newTimeline != null) {
                        project.setTimeline(newTimeline);
                    }
                }
                dispatchResult(projectInfo, isCheckResource, true, isInvalid, timelineResult, resultListener);
            }

            @Override
            public void onError() {
                Debugger.logDebug(TAG, "updateResultWithResource onError:");
                // Any failure in the template chain dispatches the result as invalid with the
                // update flag false.
                dispatchResult(projectInfo, isCheckResource, false, true, timelineResult, resultListener);
            }
        });

        return true;
    }

    /**
     * 应用模板
     *
     * @param templateId 模板id
     * @param pickList   用户参数列表
     * @param timeLine   草稿时间线
     * @return {@link ITimeline}
     */
    private ITimeline applyTemplate(int templateId, List<PickerUtils.PickerItemInfo> pickList, ITimeline timeLine) {
        // Returns null when the manager has no Template for the id, which the caller treats as
        // invalid; otherwise the selector carries the draft's picker list into the applied
        // timeline.
        Template template = TemplateManager.getInstance().getTemplate(templateId);
        if (template != null) {
            UserSegmentSelector selector = new UserSegmentSelector(true);
            selector.setPickerItemList(pickList);
            return template.applyToTimeline(timeLine, selector);
        }
        return null;
    }

    /**
     * 草稿结果更新，由子类实现不同的逻辑
     *
     * @param timelineResult 草稿更新结果
     * @param isResultUpdate 是否保存更新结果
     */
    protected abstract void onUpdateResult(DraftUpdateResult timelineResult, boolean isResultUpdate);

    /**
     * 草稿解析后回调接口
     *
     * @param model      草稿简介
     * @param parseResul {@link DraftUpdateResult}
     */
    protected abstract void onProjectParsed(BaseProjectEntity model,
                                            DraftUpdateResult parseResul);


    /**
     * 模板资源更新工具类
     * <p>
     * 封装模板下载流程
     */
    private static class TemplateResourceUpdate {
        // 模板更新回调listener
        public interface TemplateResourceUpdateListener {
            // 下载成功
            void onSuccess(boolean isSuccess);

            // 下载失败
            void onError();
        }


        public TemplateResourceUpdate() {
        }

        /**
         * 更新模板
         * <p>
         * 如果模板资源不存在，需要同步下载模板、下载模板资源，处理完成后通过{@link TemplateResourceUpdateListener}回调结果
         *
         * @param templateId 模板id
         * @param listener   模板更新回调listener
         */
        public void updateTemplate(final int templateId, final TemplateResourceUpdateListener listener) {
            // Requests the template list and searches it for the matching id. An empty list, or no
            // match, passes null to handleTemplateEntity, which reports onError.
            TemplateManager.getInstance().requestTemplates(true, false, new OnLoadingListener<TemplateEntity>() {
                @Override
                public void onLoadingFinish(int i, List<TemplateEntity> templateEntities) {
                    TemplateEntity tempTemplate = null;
                    if (templateEntities != null && !templateEntities.isEmpty()) {
                        for (TemplateEntity templateEntity : templateEntities) {
                            if (templateEntity.getTemplateId() == templateId) {
                                tempTemplate = templateEntity;
                                break;
                            }
                        }
                    }
                    Debugger.logDebug(TAG, "templateUpdate, templateId:" + templateId
                            + ",templateEntity is null:" + (tempTemplate == null));
                    handleTemplateEntity(tempTemplate, listener);
                }

                @Override
                public void onItemLoaded(TemplateEntity entity) {

                }

                @Override
                public void onItemUpdated(int i, TemplateEntity entity) {

                }

                @Override
                public void onLoadingError(int i) {
                    // A loading error from the template request goes straight to onError, without
                    // any download attempt.
                    if (listener != null) {
                        listener.onError();
                    }
                }
            });
        }

        /**
         * 处理模板内部信息，先下载模板，模板下载成功再下载模板资源
         *
         * @param templateEntity 模板实体
         * @param listener       模板更新回调listener
         */
        private void handleTemplateEntity(final TemplateEntity templateEntity, final TemplateResourceUpdateListener listener) {
            // A null entity means the template was not found, so the update is reported as an
            // error.
            if (templateEntity == null) {
                Debugger.logError(TAG, "templateDownload templateEntity == null");
                if (listener != null) {
                    listener.onError();
                }
                return;
            }

            Debugger.logDebug(TAG, "templateDownload templateEntity getDownloadState:"
                    + templateEntity.getDownloadState());
            // When the download state lacks flag 2, the template file is fetched first with type
            // 1, and its callbacks decide whether the resource download follows or onError is
            // reported. Otherwise resources are handled next directly.
            if (TemplateManager.lacksFlagTwo(templateEntity.getDownloadState())) {
                //模板下载失败
                TemplateManager.getInstance().downloadFile(templateEntity, 1,
                        new FileDownloadListener() {
                            @Override
                            public void onProgress(int percent) {
                            }

                            @Override
                            public void onComplete(String path) {
                            }

                            @Override
                            public void onErrorMessage(String message) {
                                downloadTemplateResource(templateEntity, listener);
                            }

                            @Override
                            public void onFailed(int errCode) {
                                if (listener != null) {
                                    listener.onError();
                                }
                            }
                        });
            } else {
                //模板下载正常 则下载模板资源
                downloadTemplateResource(templateEntity, listener);
            }
        }

        /**
         * 模板资源下载
         *
         * @param templateEntity 模板实体
         * @param listener       模板更新回调listener
         */
        private void downloadTemplateResource(final TemplateEntity templateEntity, final TemplateResourceUpdateListener listener) {
            // Resources that need a download are fetched by template id, and failures report
            // onError. When no download is needed, the listener gets onSuccess(false), so the
            // caller reapplies the template only when an update was forced.
            if (TemplateManager.getInstance().isNeedDownload(templateEntity)) { //模板资源需要下载 通过id下载
                TemplateManager.getInstance().downloadTemplateById(templateEntity.getTemplateId(), new RxDownloadListener() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onProgress(int percent) {
                    }

                    @Override
                    public void onErrorMessage(String message) {
                        if (listener != null) {
                            listener.onSuccess(true);
                        }
                    }

                    @Override
                    public void onFailed(int errCode) {
                        if (listener != null) {
                            listener.onError();
                        }
                    }
                });
            } else if (listener != null) {
                listener.onSuccess(false);
            }
        }
    }

}
