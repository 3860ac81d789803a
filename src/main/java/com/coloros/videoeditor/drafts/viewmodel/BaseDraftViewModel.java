/*
 * Keeps the list of draft projects on screen in sync with a project loader and publishes it as
 * LiveData. `init` must run first: it asks the subclass for a loader and registers this model as
 * its load and result-update listener. `load` clears the list and the path map, then starts
 * loading. Each candidate passes through `filterProject` and `addDraftItem`, where `isTargetDraft`
 * decides whether a `DraftItem` is kept, and `onLoaded` posts the kept items. Deletes, single-item
 * parse updates and on-demand parses all find items by project path and update `draftItems`,
 * `draftInfos` and `draftItemMap` together.
 */
package com.coloros.videoeditor.drafts.viewmodel;

import android.content.Context;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.base.BaseViewModel;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PhoneUtils;
import com.coloros.videoeditor.base.EditorProject;
import com.coloros.videoeditor.base.StoryProject;
import com.coloros.videoeditor.base.editorproject.BaseEditorProjectLoader;
import com.coloros.videoeditor.base.room.entity.DraftEntity;
import com.coloros.videoeditor.drafts.entity.DraftItem;
import com.coloros.videoeditor.drafts.entity.DraftParseParam;
import com.coloros.videoeditor.drafts.entity.DraftUpdateResult;
import com.coloros.videoeditor.drafts.loader.BaseDraftProjectLoader;
import com.coloros.videoeditor.editor.data.AiCaptionsCache;
import com.coloros.videoeditor.editor.pojo.drafs.BaseWorksOrDraftEntity;
import com.coloros.videoeditor.editor.pojo.drafs.DraftInfo;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.story.data.BaseProjectEntity;
import com.coloros.videoeditor.util.StatisticsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * `Entity` is only the type handed to delete listeners; `onGotDeleteResultListener` casts the
 * loader's entity to it without a check.
 */
public abstract class BaseDraftViewModel<Entity extends BaseWorksOrDraftEntity>
        extends BaseViewModel<List<DraftItem>>
        implements BaseEditorProjectLoader.OnLoadListener,
        BaseEditorProjectLoader.ProjectDataListener<DraftInfo>,
        BaseEditorProjectLoader.ProjectResultUpdateListener<DraftUpdateResult>{

    private final static String TAG = "BaseDraftViewModel";
    protected Context context;
    protected BaseDraftProjectLoader projectLoader = null;
    /**
     * The same list instance is posted through `resultLiveData`, and being copy-on-write,
     * observers can iterate it while deletes remove entries from it.
     */
    protected CopyOnWriteArrayList<DraftItem> draftItems = new CopyOnWriteArrayList<>();
    /**
     * Null until `onLoaded` runs, then the loader's full project list, including entries
     * `isTargetDraft` rejected; deletes also remove from it.
     */
    protected List<DraftInfo> draftInfos = null;
    /**
     * Keyed by project path; items whose `DraftInfo` has no entity are listed but never mapped,
     * and when two items share a path the later one replaces the earlier here while both stay in
     * `draftItems`.
     */
    protected Map<String, DraftItem> draftItemMap = new HashMap<>();
    /**
     * Posts one item each time `onResultUpdated` merges a parse result into it.
     */
    protected MutableLiveData<Resource<DraftItem>> itemUpdateLiveData = new MutableLiveData<>();
    /**
     * Posts the outcome of `parseDraftInfo`: success with the matching item, or an error when no
     * item has the parsed path.
     */
    protected MutableLiveData<Resource<DraftItem>> draftParseLiveData = new MutableLiveData<>();

    /**
     * Called once per item after the loader reports a delete, with the loader's success flag.
     */
    protected interface OnDeleteListener<Bean, Entity>{
        void onDelete(Bean item, Entity entity, boolean result);
    }

    public MutableLiveData<Resource<DraftItem>> getItemUpdateLiveData() {
        return itemUpdateLiveData;
    }

    public MutableLiveData<Resource<DraftItem>> getDraftParseLiveData() {
        return draftParseLiveData;
    }

    public BaseDraftViewModel(){
        this(0);
    }

    /**
     * `keepDuration` is passed straight to `BaseViewModel`; the no-argument constructor uses 0.
     */
    public BaseDraftViewModel(int keepDuration){
        super(keepDuration);
    }

    /**
     * The loader is created only once, so repeated calls just replace the context. It is attached
     * without a lifecycle owner, so a host has to register `getLifecycleObserver()` itself if the
     * loader needs lifecycle events.
     */
    public void init(Context context) {
        this.context = context;
        if(projectLoader == null ){
            projectLoader = createProjectLoader();
            projectLoader.attach((LifecycleOwner) null, this);
            projectLoader.addResultUpdateListener(this);
        }
    }

    /**
     * 创建工程加载器
     * @return BaseDraftProjectLoader
     */
    protected abstract BaseDraftProjectLoader createProjectLoader();

    /**
     * Returns null until `init` has been called.
     */
    public LifecycleObserver getLifecycleObserver() {
        return projectLoader;
    }

    /**
     * Returns whether the project was kept, as decided by `isTargetDraft`.
     */
    @Override
    public boolean filterProject(Object draft) {
        return addDraftItem((DraftInfo)draft);
    }

    /**
     * Clearing first keeps a reload from duplicating items. Without `init` there is no loader, so
     * nothing loads and `onLoaded` never posts.
     */
    @Override
    public void load() {
        draftItems.clear();
        draftItemMap.clear();
        if(projectLoader != null) {
            projectLoader.submitPendingTasks();
            projectLoader.loadAllProjects(this);
        }
    }

    /**
     * Rejected infos are only logged. Accepted ones are appended in arrival order, so the list
     * order follows the order of the loader's callbacks.
     */
    public boolean addDraftItem(DraftInfo draftInfo){
        boolean isTargetDraft = isTargetDraft(draftInfo);
        if(isTargetDraft){
            DraftItem draftItem = new DraftItem(draftInfo);
            if (draftInfo.getEntity() != null) {
                draftItemMap.put(draftInfo.getEntity().getProjectPath(), draftItem);
            }
            draftItems.add(draftItem);
        }else{
            Debugger.logDebug(TAG, "onLoad not target Type Draft");
        }
        return  isTargetDraft;
    }

    @Override
    public void onLoaded(List projects) {
        draftInfos = projects;
        Debugger.logDebug(TAG,
                "onCompleteLoad size:" + (projects != null ? projects.size() : 0) + this);
        resultLiveData.postValue(Resource.success(draftItems));
    }

    public DraftItem getDraftItem(String path) {
        return draftItemMap.get(path);
    }

    /**
     * The parameter shadows the field; the final post sends the field list. Items are visited from
     * last to first, and the flag passed to `appendProjectInfo` is true only for the first one
     * appended. The full list is posted once the number of delete callbacks equals the input size.
     * For example, 3 items with one null give only 2 callbacks, so nothing is posted. Returns the
     * appended project info, or null for null or empty input.
     */
    public StringBuilder deleteDraftItems(List<DraftItem> draftItems) {
        if (draftItems != null && !draftItems.isEmpty()) {
            StringBuilder projectInfos = new StringBuilder();
            final int size = draftItems.size();
            final List<DraftItem> deleted = new ArrayList<>();
            for (int i = size - 1; i >= 0; i--) {
                DraftItem draftItem = draftItems.get(i);
                if (draftItem != null) {
                    StatisticsHelper.appendProjectInfo(draftItem.data, projectInfos, i == size - 1);
                    doDelete(draftItem, new OnDeleteListener<DraftItem, Entity>() {
                        @Override
                        public void onDelete(DraftItem item, Entity entity, boolean result) {
                            deleted.add(item);
                            if (deleted.size() == size) {
                                Debugger.logDebug(TAG, "delete(list) to postValue");
                                deleted.clear();
                                resultLiveData.postValue(Resource.success(BaseDraftViewModel.this.draftItems));
                            }
                        }
                    });
                }
            }
            return projectInfos;
        } else {
            Debugger.logError(TAG, "delete draftItemList is null or empty");
        }
        return null;
    }

    /**
     * Returns true once the delete is handed to the loader; the real outcome arrives later through
     * `listener`. On false, no callback is made.
     */
    public boolean doDelete(DraftItem item, OnDeleteListener<DraftItem, Entity> listener){
        if(item == null){
            Debugger.logError(TAG, "doDelete item == null");
            return false;
        }
        if(item.data == null){
            Debugger.logError(TAG, "doDelete item.data == null");
            return false;
        }
        if(item.data.getEntity() instanceof BaseWorksOrDraftEntity == false){
            Debugger.logError(TAG, "doDelete ProjectEntity is not BaseWorksOrDraftEntity");
            return false;
        }
        if(projectLoader == null){
            Debugger.logError(TAG, "doDelete mDraftProjectLoader == null");
            return false;
        }
        projectLoader.deleteProject(item.data.getEntity(), (entity, result) -> {
            onGotDeleteResultListener(item, listener, (BaseWorksOrDraftEntity) entity, result);
        });
        return true;
    }

    /**
     * The item is removed locally even when `result` is false, and only then is the listener told.
     */
    private void onGotDeleteResultListener(DraftItem item, OnDeleteListener<DraftItem, Entity> listener,
                                           BaseWorksOrDraftEntity entity, boolean result){
        removeDraftItem(item, result);
        if(listener != null) {
            listener.onDelete(item, (Entity)entity, result);
        }
    }

    /**
     * `result` is not consulted here. The list and info removals happen before the `data` null
     * check, so only the map removal is skipped when `data` is missing.
     */
    protected void removeDraftItem(DraftItem item, boolean result){
        if(item == null){
            Debugger.logError(TAG, "onGotDeleteResult item == null");
            return;
        }
        draftItems.remove(item);
        if(draftInfos!= null){
            draftInfos.remove(item.data);
        }
        if(item.data == null){
            Debugger.logError(TAG, "onGotDeleteResult item.data == null");
            return;
        }
        draftItemMap.remove(item.data.getEntity().getProjectPath());
    }


    /**
     * Asks the loader to parse one project asynchronously with parse type 6. In the callback, the
     * cached story timeline, AI caption cache and, for type 6, the editor timeline and picker list
     * are copied from the result extras into `info`. Then the item for the entity's path is looked
     * up and posted on `draftParseLiveData`.
     */
    public void parseDraftInfo(DraftInfo info){
        if(info == null){
            return;
        }
        DraftParseParam draftParseParam = new DraftParseParam(info.getEntity(), 6, true);
        if(projectLoader == null){
            return;
        }
        projectLoader.parseSingleProjectAsync(draftParseParam,
                new BaseEditorProjectLoader.ProjectResultUpdateListener<DraftUpdateResult>() {
                    @Override
                    public void onResultUpdated(DraftUpdateResult result) {
                        DraftItem draftItem = null;
                        Debugger.logDebug(TAG, "parseDraftInfo, onUpdate");
                        StoryProject storyProject = (StoryProject) result.getExtra("draft_story_cache");
                        info.timeline = (storyProject == null ? null : storyProject.getTimeline());
                        info.aiCaptionsCache = (AiCaptionsCache) result.getExtra("draft_ai_captions_cache");
                        if(result.getParam() != null
                                && result.getParam().getParseType() == 6) {
                            EditorProject project = (EditorProject) result.getExtra("draft_project");
                            if (project != null) {
                                info.editorTimeline = project.getTimeline();
                                info.pickList = (ArrayList) project.getPickerList();
                            }
                        }
                        BaseProjectEntity entity = info.getEntity();
                        if (entity instanceof BaseWorksOrDraftEntity) {
                            int versionCode = PhoneUtils.getVersionCode(BaseApplication.getAppContext().getApplicationContext());
                            // Runs only when the draft's saved version code is below the installed
                            // app's version code; it then drops captions of type 3 from the editor
                            // timeline.
                            if (((BaseWorksOrDraftEntity) entity).getDraftVersionCode() < versionCode) {
                                //版本升级后兼容处理逻辑
                                if (info.editorTimeline != null) {
                                    List<BaseCaption> captionList = info.editorTimeline.getCaptionList();
                                    for (BaseCaption caption : captionList) {
                                        if (caption.getCaptionType() == 3) {
                                            info.editorTimeline.removeCaption(caption);
                                        }
                                    }
                                }
                            }
                            draftItem = draftItemMap.get(entity.getProjectPath());
                        }
                        if (draftItem != null) {
                            draftParseLiveData.postValue(Resource.success(draftItem));
                        } else {
                            draftParseLiveData.postValue(Resource.error("draftItem == null", null));
                        }
                    }
                });
    }

    /**
     * The base rule keeps only `DraftEntity` projects; a null info or entity is rejected.
     */
    protected boolean isTargetDraft(DraftInfo info){
        if(info == null || info.getEntity() == null){
            return false;
        }
        return info.getEntity() instanceof DraftEntity;
    }

    /**
     * Updates for paths that are not in `draftItemMap` are dropped. The loader merges the result
     * into the item's existing `DraftInfo`, so observers receive the same `DraftItem` instance
     * with updated data.
     */
    public void onResultUpdated(DraftUpdateResult draftUpdateResult) {
        if(draftUpdateResult == null){
            Debugger.logError(TAG, "onUpdate draftUpdateResult == null");
            return;
        }
        if( draftUpdateResult.getEntity() == null){
            Debugger.logError(TAG, "onUpdate ProjectEntity == null");
            return;
        }
        String projectPath = draftUpdateResult.getEntity().getProjectPath();
        DraftItem draftItem = draftItemMap.get(projectPath);
        if(draftItem == null){
            Debugger.logError(TAG, "onUpdate draftItem == null");
            return;
        }
        DraftInfo draftInfo = draftItem.data;
        projectLoader.updateParseInfo(draftUpdateResult, draftInfo);
        itemUpdateLiveData.postValue(Resource.success(draftItem));
    }



    /**
     * Unfiltered list from the last load, minus deleted items; null before the first `onLoaded`.
     */
    public List<DraftInfo> getProjects() {
        return draftInfos;
    }
}
