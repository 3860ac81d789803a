/*
 * Backs the compile screen with two LiveData streams: a banner fetched from the web service, and
 * the material tasks that the current compile completes. loadData and updateTaskProgress each end
 * by calling postBanner, which publishes only when a banner has been fetched and bannerVisible is
 * true, so whichever of the two finishes last decides whether it appears. updateTaskProgress and
 * checkCompileTasks do their database work on the application ThreadPool and write fields that the
 * getters read later, so results reach the UI through postValue. Each task change is either
 * reported to the server at once for guests or stored with retransmission 1 and cached.
 */
package com.coloros.videoeditor.editor.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.base.VideoEditorContext;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.SchedulersUtil;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.webservice.WebServiceFactory;
import com.coloros.oversea.main.viewmodel.MaterialTaskManage;
import com.coloros.videoeditor.editor.data.BannerBean;
import com.coloros.videoeditor.editor.ws.CompileService;
import com.coloros.videoeditor.engine.base.data.BaseSticker;
import com.coloros.videoeditor.engine.base.data.BaseVideoFx;
import com.coloros.videoeditor.engine.base.interfaces.IAudioClip;
import com.coloros.videoeditor.engine.base.interfaces.IAudioTrack;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.repository.MaterialTaskRepository;
import com.coloros.videoeditor.resource.manager.StickerManager;
import com.coloros.videoeditor.resource.room.entity.MaterialTaskEntity;
import com.coloros.videoeditor.resource.room.entity.StickerEntity;
import com.coloros.videoeditor.resource.room.entity.TaskEntity;
import com.coloros.videoeditor.resource.room.helper.MaterialTaskTableHelper;
import com.coloros.videoeditor.resource.room.helper.StickerTableHelper;
import com.coloros.videoeditor.resource.room.helper.TaskTableHelper;
import com.coloros.videoeditor.sticker.data.StickerCategoryBean;
import com.coloros.videoeditor.user.UserInfoHelper;
import com.google.gson.reflect.TypeToken;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑页
 *
 */
public class CompileViewModel extends ViewModel {
    private static final String TAG = "CompileViewModel";
    /**
     * First entry of the last non-empty banner list that loadData received; stays null until a
     * fetch returns data.
     */
    private BannerBean banner;
    /**
     * Gate read by postBanner and set only by updateTaskProgress: true when no received task is
     * left unfinished, false while one still has steps left or while a scan is running.
     */
    private boolean bannerVisible;
    private CompileService compileService;
    /**
     * Copy of the received-task list from the most recent updateTaskProgress run, expired entries
     * included; null before the first run.
     */
    private ArrayList<TaskEntity> taskEntities;
    /**
     * Carries either a banner wrapped in Resource.success or, through a raw Resource, a
     * ShowStickerBean marker, so observers must check the payload type.
     */
    private MutableLiveData<Resource<BannerBean>> bannerLiveData = new MutableLiveData<>();
    private MutableLiveData<Resource<List<MaterialTaskEntity>>> materialTaskLiveData = new MutableLiveData<>();
    /**
     * Handle of the banner request, kept so cancelLoadData can stop it.
     */
    private Disposable loadDisposable;
    /**
     * Largest totalTrans among unfinished, unexpired tasks seen so far; progress holds that same
     * task's progress, and both change only when a task with a larger total appears.
     */
    private int totalTrans = 0;
    private int progress = 0;

    /**
     * Returns the list instance assigned by the last updateTaskProgress run, which writes it from
     * a pool thread.
     */
    public ArrayList<TaskEntity> getTaskEntities() {
        return taskEntities;
    }

    public int getTotalTrans() {
        return totalTrans;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * The service proxy is built once per ViewModel and reused by every loadData call.
     */
    public CompileViewModel() {
        compileService = WebServiceFactory.getInstance().create(CompileService.class);
    }

    /**
     * 加载横幅数据
     */
    public void loadData() {
        // flowableIoToMain runs the request on the IO scheduler and delivers results on the main
        // thread; the handle is stored for cancelLoadData.
        loadDisposable = compileService.getBannerResources().compose(SchedulersUtil.<List<BannerBean>>flowableIoToMain()).subscribe(new Consumer<List<BannerBean>>() {
            @Override
            public void accept(List<BannerBean> dataList) throws Exception {
                Debugger.logDebug(TAG, "loadData dataList:" + dataList);
                // A null or empty list leaves any earlier banner in place and posts nothing; only
                // the first element is used, so a list of three banners shows index 0 alone.
                if (dataList != null && dataList.size() != 0) {
                    banner = dataList.get(0);
                    // Posts only if updateTaskProgress has already set bannerVisible to true;
                    // otherwise the postBanner call at the end of updateTaskProgress publishes it.
                    postBanner();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Failures are only logged; bannerLiveData receives no error resource, so
                // observers see no change.
                Debugger.logError(TAG, "loadData banner data err:" + throwable.getMessage());
            }
        });
    }

    /**
     * 刷新数据
     */
    private void postBanner() {
        // Both a fetched banner and visibility allowed by updateTaskProgress are required.
        // postValue is used because callers run either on the main thread or on a pool thread.
        if (banner != null && bannerVisible) {
            Resource<BannerBean> resource = Resource.success(banner);
            bannerLiveData.postValue(resource);
        }
    }

    public MutableLiveData<Resource<BannerBean>> getBannerLiveData() {
        return bannerLiveData;
    }

    public MutableLiveData<Resource<List<MaterialTaskEntity>>> getMaterialTaskLiveData() {
        return materialTaskLiveData;
    }

    public void cancelLoadData() {
        // Does nothing when loadData was never called or the request has already ended or been
        // disposed.
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
    }

    /**
     * 检查物料任务是否完成
     */
    public void checkCompileTasks(ITimeline timeline, boolean isFromAiEditor, int compileSource) {
        Debugger.logError(TAG, "isFromAiEditor" + isFromAiEditor + "compileSource" + compileSource);
        // Without an application context or its thread pool the check stops after logging, so
        // neither gifts nor tasks are updated for this compile.
        VideoEditorContext context = BaseApplication.getInstance();
        if (context == null) {
            Debugger.logError(TAG, "context is null!");
            return;
        }
        ThreadPool threadPool = context.getThreadPool();
        if (threadPool == null) {
            Debugger.logError(TAG, "ThreadPool is null!");
            return;
        }
        // One job runs the gift check before task completion, so for a single call the two
        // database passes happen in that order on the same pool thread, and the timeline is read
        // from that thread.
        threadPool.submit(new ThreadPool.Job<Object>() {
            @Override
            public Object run(ThreadPool.JobContext jc) {
                Debugger.logDebug(TAG, "run context is null!");
                checkMaterialGifts(timeline);
                completeMaterialTasks(isFromAiEditor, compileSource);
                return null;
            }
        });
    }

    /**
     * 更新物料任务已完成
     */
    public void completeMaterialTasks(boolean isFromAiEditor, int compileSource) {
        // Decides by jumpUrl whether this compile counts for each completed task: "2" needs
        // compileSource 1 with isFromAiEditor true, "3" needs compileSource 1 with isFromAiEditor
        // false, "1" needs compileSource 2, and any other value always counts. For example,
        // compileSource 1 from the AI editor accepts "2" tasks and other-valued tasks but skips
        // "3" and "1" tasks.
        List<MaterialTaskEntity> completeMaterialTask = MaterialTaskTableHelper.getInstance().getCompletedMaterialTasks();
        // A null result posts nothing; a list in which every task is skipped also posts nothing
        // because of the size check below.
        if (completeMaterialTask != null) {
            List<MaterialTaskEntity> bannerList = new ArrayList<>();
            for (MaterialTaskEntity materialTaskEntity : completeMaterialTask) {
                if ("2".equals(materialTaskEntity.getJumpUrl())) {
                    if (compileSource != 1 || !isFromAiEditor) {
                        continue;
                    }
                    // Each accepted task gets receive 0, taskStatus 1 and the current time as
                    // completeTime before it is reported or stored; every branch below repeats
                    // these same steps.
                    materialTaskEntity.setReceive(0);
                    materialTaskEntity.setTaskStatus(1);
                    materialTaskEntity.setCompleteTime(System.currentTimeMillis());
                    // Guests report the completion to the server now, and reportMaterialTask
                    // stores the outcome; other users store the task with retransmission 1 and
                    // cache it without any request here.
                    if (UserInfoHelper.getInstance().getUserInfo().isGuest()) {
                        reportMaterialTask(materialTaskEntity);
                    } else {
                        materialTaskEntity.setRetransmission(1);
                        MaterialTaskTableHelper.getInstance().update(materialTaskEntity);
                        MaterialTaskManage.getInstance().cacheTask(materialTaskEntity);
                    }
                    // Added right away even for guests, whose report completes asynchronously
                    // after this list is posted.
                    bannerList.add(materialTaskEntity);
                } else if ("3".equals(materialTaskEntity.getJumpUrl())) {
                    if (compileSource != 1 || isFromAiEditor) {
                        continue;
                    }
                    materialTaskEntity.setReceive(0);
                    materialTaskEntity.setTaskStatus(1);
                    materialTaskEntity.setCompleteTime(System.currentTimeMillis());
                    if (UserInfoHelper.getInstance().getUserInfo().isGuest()) {
                        reportMaterialTask(materialTaskEntity);
                    } else {
                        materialTaskEntity.setRetransmission(1);
                        MaterialTaskTableHelper.getInstance().update(materialTaskEntity);
                        MaterialTaskManage.getInstance().cacheTask(materialTaskEntity);
                    }
                    bannerList.add(materialTaskEntity);
                } else if ("1".equals(materialTaskEntity.getJumpUrl())) {
                    if (compileSource != 2) {
                        continue;
                    }
                    materialTaskEntity.setReceive(0);
                    materialTaskEntity.setTaskStatus(1);
                    materialTaskEntity.setCompleteTime(System.currentTimeMillis());
                    if (UserInfoHelper.getInstance().getUserInfo().isGuest()) {
                        reportMaterialTask(materialTaskEntity);
                    } else {
                        materialTaskEntity.setRetransmission(1);
                        MaterialTaskTableHelper.getInstance().update(materialTaskEntity);
                        MaterialTaskManage.getInstance().cacheTask(materialTaskEntity);
                    }
                    bannerList.add(materialTaskEntity);
                } else {
                    // 其他跳转类型的任务不受来源限制
                    materialTaskEntity.setReceive(0);
                    materialTaskEntity.setTaskStatus(1);
                    materialTaskEntity.setCompleteTime(System.currentTimeMillis());
                    if (UserInfoHelper.getInstance().getUserInfo().isGuest()) {
                        reportMaterialTask(materialTaskEntity);
                    } else {
                        materialTaskEntity.setRetransmission(1);
                        MaterialTaskTableHelper.getInstance().update(materialTaskEntity);
                        MaterialTaskManage.getInstance().cacheTask(materialTaskEntity);
                    }
                    bannerList.add(materialTaskEntity);
                }
            }
            // Observers receive only the tasks accepted by this call, for example two of five
            // completed tasks; postValue is needed because this runs on a pool thread.
            if (bannerList.size() != 0) {
                Resource<List<MaterialTaskEntity>> resource = Resource.success(bannerList);
                materialTaskLiveData.postValue(resource);
            }

        }
    }

    /**
     * 上报物料任务已完成
     */
    public void reportMaterialTask(MaterialTaskEntity materialTaskEntity) {
        Debugger.logDebug(TAG, "requestMaterialTaskCompleted ");
        // No scheduler switch is applied here, so the callbacks run on whatever thread the
        // repository's Single delivers on; the Disposable from onSubscribe is not kept.
        MaterialTaskRepository.getInstance().getTaskCompletion(materialTaskEntity.getTaskId()).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String result) {
                Debugger.logDebug(TAG, "requestMaterialTaskCompleted onSuccess" + result);
                // Success clears retransmission to 0 and writes the entity to both the table and
                // MaterialTaskManage's cache so the two agree.
                materialTaskEntity.setRetransmission(0);
                MaterialTaskTableHelper.getInstance().update(materialTaskEntity);
                MaterialTaskManage.getInstance().cacheTask(materialTaskEntity);
            }

            @Override
            public void onError(Throwable e) {
                Debugger.logError(TAG, "requestMaterialTaskCompleted onError" + e.getMessage());
                // Failure keeps retransmission at 1 and stores the entity, the same state
                // non-guest users get without any request.
                materialTaskEntity.setRetransmission(1);
                MaterialTaskTableHelper.getInstance().update(materialTaskEntity);
                MaterialTaskManage.getInstance().cacheTask(materialTaskEntity);
            }
        });
    }

    /**
     * 检查物料礼包是否已使用
     */
    public void checkMaterialGifts(ITimeline timeline) {
        Debugger.logDebug(TAG, "checkMaterialGiftCompleted ");
        // Scans queued tasks whose completeTime passes isTaskValid, decodes their stored JSON id
        // lists, and compares them with the ids of stickers, video effects and audio clips on the
        // timeline.
        List<MaterialTaskEntity> unreportedTasks = MaterialTaskTableHelper.getInstance().getQueuedMaterialTasks();

        // A null result from the table ends the check with no changes.
        if (unreportedTasks != null) {
            for (MaterialTaskEntity materialTaskEntity : unreportedTasks) {
                if (MaterialTaskManage.getInstance().isTaskValid(materialTaskEntity.getCompleteTime())) {
                    // The three lists are decoded separately, so a task may carry only some of
                    // them; a list that decodes to null skips that kind of material.
                    List<String> decalIdList = JsonUtil.fromJsonType(materialTaskEntity.getDecalIdList(),
                            new TypeToken<List<String>>() {
                            });
                    List<String> specialEffectIdList = JsonUtil.fromJsonType(materialTaskEntity.getSpecialEffectIdList(),
                            new TypeToken<List<String>>() {
                            });
                    List<String> songIdList = JsonUtil.fromJsonType(materialTaskEntity.getSongIdList(),
                            new TypeToken<List<String>>() {
                            });

                    // The timeline contents are read again for every valid task.
                    List<BaseSticker> stickerList = timeline.getAnimatedStickers();
                    List<BaseVideoFx> videoFxList = timeline.getVideoFxs();
                    List<? extends IAudioTrack> audioTrackList = timeline.getAudioTrackList();

                    Debugger.logDebug(TAG, "checkMaterialGiftCompleted start");
                    if (stickerList != null) {
                        Debugger.logDebug(TAG, "stickerItem");
                        for (BaseSticker sticker : stickerList) {
                            long id = sticker.getStickerId();
                            Debugger.logDebug(TAG, "stickerItem id" + id);
                            if (decalIdList != null) {
                                Debugger.logDebug(TAG, "decalIdList" + decalIdList.toString());
                                // Ids are compared as decimal strings, so sticker id 1024 matches
                                // only the entry "1024" in decalIdList.
                                if (decalIdList.contains(String.valueOf(id))) {
                                    // A match sets taskStatus 3 and then reports or stores the
                                    // task; the step runs once per matching item, so a task whose
                                    // ids match several stickers, effects or clips goes through it
                                    // several times.
                                    materialTaskEntity.setTaskStatus(3);
                                    if (UserInfoHelper.getInstance().getUserInfo().isGuest()) {
                                        requestMaterialGiftComplete(materialTaskEntity);
                                    } else {
                                        materialTaskEntity.setRetransmission(1);
                                        MaterialTaskTableHelper.getInstance().update(materialTaskEntity);
                                        MaterialTaskManage.getInstance().cacheTask(materialTaskEntity);
                                    }
                                }
                            }
                        }
                    }

                    if (videoFxList != null) {
                        Debugger.logDebug(TAG, "listFx");
                        for (BaseVideoFx baseVideoFx : videoFxList) {
                            long id = baseVideoFx.getFxId();
                            Debugger.logDebug(TAG, "baseVideoFx id" + id);
                            if (specialEffectIdList != null) {
                                // Same matching as for stickers, comparing getFxId against
                                // specialEffectIdList.
                                if (specialEffectIdList.contains(String.valueOf(id))) {
                                    materialTaskEntity.setTaskStatus(3);
                                    if (UserInfoHelper.getInstance().getUserInfo().isGuest()) {
                                        requestMaterialGiftComplete(materialTaskEntity);
                                    } else {
                                        materialTaskEntity.setRetransmission(1);
                                        MaterialTaskTableHelper.getInstance().update(materialTaskEntity);
                                        MaterialTaskManage.getInstance().cacheTask(materialTaskEntity);
                                    }
                                }
                            }
                        }
                    }

                    if (audioTrackList != null) {
                        Debugger.logDebug(TAG, "listAudio");
                        for (IAudioTrack iAudioTrack : audioTrackList) {
                            // Every clip of every track is checked; a track whose clip list is
                            // null is skipped.
                            List<IAudioClip> audioClipList = iAudioTrack.getClipList();
                            if (audioClipList != null) {
                                for (IAudioClip iAudioClip : audioClipList) {
                                    long id = iAudioClip.getMusicId();
                                    Debugger.logDebug(TAG, "listAudio id" + id);
                                    if (songIdList != null) {
                                        if (songIdList.contains(String.valueOf(id))) {
                                            materialTaskEntity.setTaskStatus(3);
                                            if (UserInfoHelper.getInstance().getUserInfo().isGuest()) {
                                                requestMaterialGiftComplete(materialTaskEntity);
                                            } else {
                                                materialTaskEntity.setRetransmission(1);
                                                MaterialTaskTableHelper.getInstance().update(materialTaskEntity);
                                                MaterialTaskManage.getInstance().cacheTask(materialTaskEntity);
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * 请求物料礼包使用
     */
    private void requestMaterialGiftComplete(MaterialTaskEntity materialTaskEntity) {
        Debugger.logDebug(TAG, "requestMaterialGiftCompleted");
        // Unlike reportMaterialTask, the callbacks are moved to the main thread, so the table
        // write and cache update happen there.
        MaterialTaskRepository.getInstance().getRewardUsed(materialTaskEntity.getTaskId()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(String result) {
                Debugger.logDebug(TAG, "requestMaterialTaskCompleted onSuccess" + result);
                materialTaskEntity.setRetransmission(0);
                MaterialTaskTableHelper.getInstance().update(materialTaskEntity);
                MaterialTaskManage.getInstance().cacheTask(materialTaskEntity);
            }

            @Override
            public void onError(Throwable e) {
                Debugger.logError(TAG, "requestMaterialTaskCompleted onError" + e.getMessage());
                materialTaskEntity.setRetransmission(1);
                MaterialTaskTableHelper.getInstance().update(materialTaskEntity);
                MaterialTaskManage.getInstance().cacheTask(materialTaskEntity);
            }
        });
    }

    public void updateTaskProgress() {
        VideoEditorContext context = BaseApplication.getInstance();
        if (context == null) {
            Debugger.logError(TAG, "context is null!");
            return;
        }
        ThreadPool threadPool = context.getThreadPool();
        if (threadPool == null) {
            Debugger.logError(TAG, "ThreadPool is null!");
            return;
        }
        threadPool.submit(new ThreadPool.Job<Object>() {
            @Override
            public Object run(ThreadPool.JobContext jc) {
                // Loads tasks with receive status 1, advances each unexpired one by one step up to
                // its totalTrans, saves them back, and decides between the banner and the sticker
                // prompt.
                List<TaskEntity> taskEntityList = TaskTableHelper.getInstance().getEntityListByReceiveStatus(1);
                // Cleared before the scan, so a loadData callback arriving meanwhile does not post
                // the banner.
                bannerVisible = false;
                if (taskEntityList != null && taskEntityList.size() > 0) {
                    for (TaskEntity taskEntity : taskEntityList) {
                        // Tasks past their end time are skipped unchanged but are still saved by
                        // updateAll below and kept in taskEntities.
                        if (System.currentTimeMillis() > taskEntity.getTaskEndTime()) {
                            continue;
                        }
                        // Progress is capped at totalTrans: progress 2 of 5 becomes 3, while 5 of
                        // 5 stays 5.
                        int temRealProgress = taskEntity.getProgress();
                        if (temRealProgress < taskEntity.getTotalTrans()) {
                            temRealProgress = temRealProgress + 1;
                        }
                        taskEntity.setProgress(temRealProgress);

                        // Still unfinished after the step: the task with the largest totalTrans so
                        // far supplies both fields, so 3 of 5 sets them to 5 and 3 when the
                        // earlier maximum was 0.
                        if (taskEntity.getProgress() < taskEntity.getTotalTrans()) {
                            if (taskEntity.getTotalTrans() > totalTrans) {
                                totalTrans = taskEntity.getTotalTrans();
                                progress = taskEntity.getProgress();
                            }
                        } else {
                            // Finished task, reached when progress equals totalTrans, such as 4 of
                            // 5 stepped to 5: every sticker category and sticker row with the same
                            // taskId gets its task icon flag set to 1.
                            List<StickerCategoryBean> stickerCategoryLists = StickerManager.getInstance().getCategoryCache();
                            if (stickerCategoryLists != null) {
                                boolean needUpdate = false;
                                for (StickerCategoryBean stickerCategoryBean : stickerCategoryLists) {
                                    // Category ids are matched in the in-memory cache, which is
                                    // written back only if at least one category matched.
                                    if (taskEntity.getTaskId() == stickerCategoryBean.getTaskId()) {
                                        stickerCategoryBean.setShowTaskIcon(1);
                                        needUpdate = true;
                                    }
                                }
                                if (needUpdate) {
                                    StickerManager.getInstance().setCategoryCache(stickerCategoryLists);
                                }
                            }
                            List<StickerEntity> stickerLists = StickerTableHelper.getInstance().getAll();
                            if (stickerLists != null) {
                                boolean needUpdate = false;
                                for (StickerEntity stickerEntity : stickerLists) {
                                    if (taskEntity.getTaskId() == stickerEntity.getTaskId()) {
                                        stickerEntity.setIsShowTaskIcon(1);
                                        needUpdate = true;
                                    }
                                }
                                // The StickerManager cache is cleared before updateAll writes the
                                // rows, and only when at least one row matched.
                                if (needUpdate) {
                                    StickerManager.getInstance().clearCache();
                                    StickerTableHelper.getInstance().updateAll(stickerLists);
                                }
                            }
                        }
                    }

                    // Copied after the loop, so it holds the stepped progress values together with
                    // the expired tasks.
                    taskEntities = new ArrayList<>(taskEntityList);
                    TaskTableHelper.getInstance().updateAll(taskEntityList);

                    // A positive gap means some unfinished task remains: totalTrans 5 and progress
                    // 3 give a gap of 2, which posts a ShowStickerBean marker and keeps the banner
                    // hidden; a gap of 0 allows the banner.
                    if ((totalTrans - progress) > 0) {
                        Debugger.logDebug(TAG, "");
                        bannerVisible = false;
                        Resource resource = Resource.success(new ShowStickerBean());
                        bannerLiveData.postValue(resource);
                    } else {
                        bannerVisible = true;
                    }
                } else {
                    // Having no received tasks at all also allows the banner.
                    bannerVisible = true;
                }
                // Publishes the banner if loadData has already stored one; after the marker was
                // posted above, bannerVisible is false and nothing more is sent.
                postBanner();
                return null;
            }
        });
    }

    /**
     * Empty marker posted through bannerLiveData to signal that an unfinished task exists, in
     * place of a banner.
     */
    public static class ShowStickerBean {
    }

}
