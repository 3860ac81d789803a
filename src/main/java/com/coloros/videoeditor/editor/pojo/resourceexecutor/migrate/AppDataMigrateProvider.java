/*
 * Moves app data after a package-name change, either by wiping drafts and works or by rewriting
 * stored resource paths in the resource, storage and SDK-config databases and then in saved drafts
 * and works. migrateWithDialog reads a preference flag and runs migrateData behind a loading
 * dialog only when the flag is unset, setting it on success so later calls return true at once.
 * For type 2, migrateDrafts turns each parsed draft timeline into a checkDraft pipeline of
 * checkoutResource, migrateAllResourcePath, installEffect and transformTimeline. Every step shares
 * the static resourceExecutors map.
 */
package com.coloros.videoeditor.editor.pojo.resourceexecutor.migrate;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.common.room.database.SDKConfigDatabaseHelper;
import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.CustomDialogHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.PackNameChangeMigrateUtils;
import com.coloros.common.utils.PrefUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.Utils;
import com.coloros.videoeditor.base.EditorProject;
import com.coloros.videoeditor.base.room.StorageDatabaseHelper;
import com.coloros.videoeditor.base.room.entity.DraftEntity;
import com.coloros.videoeditor.drafts.entity.DraftParseParam;
import com.coloros.videoeditor.drafts.entity.DraftUpdateResult;
import com.coloros.videoeditor.drafts.loader.DraftProjectLoader;
import com.coloros.videoeditor.drafts.loader.WorksProjectLoader;
import com.coloros.videoeditor.drafts.manager.DraftDataManager;
import com.coloros.videoeditor.drafts.manager.WorksDataManager;
import com.coloros.videoeditor.editor.pojo.ResourceDownloadInfo;
import com.coloros.videoeditor.editor.pojo.ResourceDownloadResult;
import com.coloros.videoeditor.editor.pojo.drafs.BaseWorksOrDraftEntity;
import com.coloros.videoeditor.editor.pojo.drafs.DraftInfo;
import com.coloros.videoeditor.editor.pojo.drafs.WorksEntity;
import com.coloros.videoeditor.editor.pojo.resourceexecutor.BaseTimelineResourceExecutor;
import com.coloros.videoeditor.editor.pojo.resourceexecutor.CaptionCartoonResourceExecutor;
import com.coloros.videoeditor.editor.pojo.resourceexecutor.CaptionFontResourceExecutor;
import com.coloros.videoeditor.editor.pojo.resourceexecutor.CaptionStyleResourceExecutor;
import com.coloros.videoeditor.editor.pojo.resourceexecutor.CaptionTemplateResourceExecutor;
import com.coloros.videoeditor.editor.pojo.resourceexecutor.CartoonResourceExecutor;
import com.coloros.videoeditor.editor.pojo.resourceexecutor.FaceStickerResourceExecutor;
import com.coloros.videoeditor.editor.pojo.resourceexecutor.FilterResourceExecutor;
import com.coloros.videoeditor.editor.pojo.resourceexecutor.MusicResourceExecutor;
import com.coloros.videoeditor.editor.pojo.resourceexecutor.NarratorResourceExecutor;
import com.coloros.videoeditor.editor.pojo.resourceexecutor.StickerResourceExecutor;
import com.coloros.videoeditor.editor.pojo.resourceexecutor.TransitionResourceExecutor;
import com.coloros.videoeditor.editor.pojo.template.TemplateResourceSetHelper;
import com.coloros.videoeditor.editor.provider.ResourceProvider;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.room.helper.ResourceDatabaseHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * All members are static; the class keeps no per-instance state, so the executor map and flags are
 * shared by every migration run.
 */
public class AppDataMigrateProvider {
    private static final String TAG = "AppDataMigrateProvider";
    private static final String SP_PACKAGE_CHANGE_UPDATE = "package_change_update";
    /**
     * When true, checkDraft and checkoutResource also log full JSON dumps of the timeline and the
     * request set.
     */
    private static boolean verboseLog = true;
    /**
     * A LinkedHashMap keeps insertion order, so checkoutResource asks executors in the order
     * registered below. migrateAllResourcePath looks executors up again by request-set key, which
     * works only if each key here equals that executor's getResourceType().
     */
    private static HashMap<String, BaseTimelineResourceExecutor<?>> resourceExecutors = new LinkedHashMap<>();

    static {
        resourceExecutors.put("transition", new TransitionResourceExecutor());
        resourceExecutors.put("caption_style", new CaptionStyleResourceExecutor());
        resourceExecutors.put("caption_font", new CaptionFontResourceExecutor());
        resourceExecutors.put("music", new MusicResourceExecutor());
        resourceExecutors.put("video_fx", new VideoFxMigrateResourceExecutor());
        resourceExecutors.put("sticker", new StickerResourceExecutor());
        resourceExecutors.put("narrator", new NarratorResourceExecutor());
        resourceExecutors.put("cartoon", new CartoonResourceExecutor());
        resourceExecutors.put("background", new BackgroundResourceMigrateExecutor());
        resourceExecutors.put("caption_cartoon", new CaptionCartoonResourceExecutor());
        resourceExecutors.put("filter", new FilterResourceExecutor());
        resourceExecutors.put("face_sticker", new FaceStickerResourceExecutor());
        resourceExecutors.put("caption_template", new CaptionTemplateResourceExecutor());

        // Registered last, so its checkResource runs after every typed executor.
        resourceExecutors.put("local", new LocalPathMigrateExecutor());
    }

    /**
     * Returns true at once when the context is null or its package name equals the name hard-coded
     * in the check. Otherwise it emits true if the flag shows an earlier migration finished or
     * this one completes, and false if it fails. Subscribing and observing on the main thread
     * keeps the flag read and the dialog calls on the UI thread.
     */
    public static Single<Boolean> migrateWithDialog(Context context, int migrateType) {
        if (context == null || "com.coloros.videoeditor".equalsIgnoreCase(context.getPackageName())) {
            Debugger.logDebug(TAG, "showMigrateLoadingDialog old name");
            return Single.just(true);
        }

        // Created eagerly but shown only by runMigrationWithDialog, so when the flag is already
        // set the dialog never appears.
        CustomAlertDialog migrateLoadingDialog = CustomDialogHelper.createLoadingDialog(context, context.getResources().getString(R.string.loading), null);
        // Holds the inner migrateData subscription so dismissAndDispose can cancel the migration
        // when the outer Single ends or is disposed.
        CompositeDisposable disposableList = new CompositeDisposable();
        return Single.create((SingleOnSubscribe<Boolean>) emitter ->
                emitUpdateFlag(context, emitter))
                .flatMap((Function<Boolean, SingleSource<Boolean>>) updateFlag -> migrateUnlessDone(migrateLoadingDialog, migrateType, disposableList, context, updateFlag))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Defaults to false, so a first run with no stored value performs the migration.
     */
    private static void emitUpdateFlag(Context context, SingleEmitter<Boolean> emitter) throws Exception {
        emitter.onSuccess(PrefUtils.getBoolean(context, SP_PACKAGE_CHANGE_UPDATE, false));
    }

    /**
     * A true flag means an earlier run completed, so nothing is redone. doFinally runs on success,
     * error and disposal alike, so the dialog is always closed and the migration subscription
     * cancelled.
     */
    private static SingleSource<Boolean> migrateUnlessDone(CustomAlertDialog migrateLoadingDialog, int migrateType, CompositeDisposable disposableList, Context context, Boolean isUpdate) throws Exception {
        if (isUpdate) {
            return Single.just(true);
        }
        return Single.create((SingleOnSubscribe<Boolean>) emitter ->
                runMigrationWithDialog(migrateLoadingDialog, migrateType, disposableList, context, emitter))
                .doFinally(() ->
                        dismissAndDispose(migrateLoadingDialog, disposableList));
    }

    /**
     * Shows the dialog, then runs migrateData on the io scheduler and handles its events on the
     * main thread. The emitter never gets onError: a failure becomes false, so callers see a value
     * rather than an error.
     */
    private static void runMigrationWithDialog(CustomAlertDialog migrateLoadingDialog, int migrateType, CompositeDisposable disposableList, Context context, SingleEmitter<Boolean> emitter) throws Exception {
        Debugger.logDebug(TAG, "showMigrateLoadingDialog");
        migrateLoadingDialog.show();
        migrateData(migrateType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                // Kept so that disposing the shared container in dismissAndDispose stops an
                // unfinished migration.
                disposableList.add(disposable);
            }

            @Override
            public void onNext(Integer progress) {
                updateProgress(progress);
            }

            public void updateProgress(Integer progress) {

            }

            @Override
            public void onError(Throwable e) {
                Debugger.logError(TAG, "showMigrateLoadingDialog, onError");
                if (migrateLoadingDialog.isShowing()) {
                    migrateLoadingDialog.dismiss();
                }
                // The flag stays unset, so the next migrateWithDialog call tries the migration
                // again.
                emitter.onSuccess(false);
            }

            @Override
            public void onComplete() {
                Debugger.logError(TAG, "showMigrateLoadingDialog, update finish");
                if (migrateLoadingDialog.isShowing()) {
                    migrateLoadingDialog.dismiss();
                }
                // Stored before emitting so that any later migrateWithDialog call short-circuits
                // on the flag.
                PrefUtils.setBoolean(context, SP_PACKAGE_CHANGE_UPDATE, true);
                emitter.onSuccess(true);
            }
        });
    }

    /**
     * The isShowing check matters because onError and onComplete may already have dismissed the
     * dialog before doFinally runs.
     */
    private static void dismissAndDispose(CustomAlertDialog migrateLoadingDialog, CompositeDisposable disposableList) throws Exception {
        if (migrateLoadingDialog.isShowing()) {
            migrateLoadingDialog.dismiss();
        }
        if (!disposableList.isDisposed()) {
            disposableList.dispose();
        }
    }

    /**
     * Cold observable: nothing runs until subscription, and the work runs on the subscriber's
     * thread. Type 1 clears drafts, works and the external files directory. Type 2 migrates three
     * databases, then drafts, forwarding draft progress. Any other type completes with no work.
     */
    public static Observable<Integer> migrateData(int migrateType) {
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                // When storage permission is missing, the not-remind-again permission setting is
                // set to false before migrating.
                if (!Utils.checkStoragePermission(AppUtil.getInstance().getAppGlobal().getContext())) {
                    SystemUtils.setPermissionNotRemindAgain(AppUtil.getInstance().getAppGlobal().getContext(), false);
                }
                Debugger.logDebug(TAG, "startMigrateData, migrateType:" + migrateType);
                if (migrateType == 1) {
                    try {
                        StorageDatabaseHelper.getInstance().beginTransaction();
                        StorageDatabaseHelper.getInstance().getDatabase().draftDao().deleteAll();
                        StorageDatabaseHelper.getInstance().getDatabase().worksDao().deleteAll();
                        StorageDatabaseHelper.getInstance().setTransactionSuccessful();
                    } catch (Exception e) {
                        Debugger.logError(TAG, "startMigrateData e:" + e.getMessage());
                    } finally {
                        Debugger.logDebug(TAG, "startMigrateData, delete all draft work");
                        StorageDatabaseHelper.getInstance().endTransaction();
                    }
                    FileUtil.deleteFile(FileUtil.getExternalFilesDirPath(), false);
                    // Type 1 emits no progress values, only completion.
                    emitter.onComplete();
                } else if (migrateType == 2) {
                    // Each of the three databases gets its own transaction. A failure in one is
                    // logged and does not stop the next one or the draft migration.
                    try {
                        ResourceDatabaseHelper.getInstance().beginTransaction();
                        ResourceDatabaseHelper.getInstance().migrateAll();
                        ResourceDatabaseHelper.getInstance().setTransactionSuccessful();
                    } catch (Exception e) {
                        Debugger.logError(TAG, "startMigrateData e:" + e.getMessage());
                    } finally {
                        ResourceDatabaseHelper.getInstance().endTransaction();
                    }

                    try {
                        StorageDatabaseHelper.getInstance().beginTransaction();
                        StorageDatabaseHelper.getInstance().migrateResourcePaths();
                        StorageDatabaseHelper.getInstance().setTransactionSuccessful();
                    } catch (Exception e) {
                        Debugger.logError(TAG, "startMigrateData e:" + e.getMessage());
                    } finally {
                        StorageDatabaseHelper.getInstance().endTransaction();
                    }

                    try {
                        SDKConfigDatabaseHelper.getInstance().beginTransaction();
                        SDKConfigDatabaseHelper.getInstance().runMigrations();
                        SDKConfigDatabaseHelper.getInstance().setTransactionSuccessful();
                    } catch (Exception e) {
                        Debugger.logError(TAG, "startMigrateData e:" + e.getMessage());
                    } finally {
                        SDKConfigDatabaseHelper.getInstance().endTransaction();
                    }

                    // Draft progress is forwarded to this emitter, and a draft-stage error fails
                    // the whole migration. The migration completes only when migrateDrafts
                    // completes.
                    AppDataMigrateProvider.migrateDrafts()
                            .subscribe(new Observer<Integer>() {
                                @Override
                                public void onSubscribe(Disposable disposable) {

                                }

                                @Override
                                public void onNext(Integer progress) {
                                    forwardProgress(progress);
                                }

                                public void forwardProgress(Integer progress) {
                                    emitter.onNext(progress);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    Debugger.logDebug(TAG, "startMigrateData onError:" + e.getMessage());
                                    emitter.onError(e);
                                }

                                @Override
                                public void onComplete() {
                                    emitter.onComplete();
                                }
                            });
                } else {
                    // Unknown migrate types finish immediately without touching any data.
                    emitter.onComplete();
                }
            }
        });
    }

    /**
     * Gathers draft and works infos and parses each one. For every draft whose parse yields an
     * EditorProject with a timeline, it builds a checkDraft pipeline. It subscribes all of them at
     * once and completes after each has ended through onNext or onError. With nothing to migrate
     * it emits 100 and completes immediately.
     */
    private static Observable<Integer> migrateDrafts() {
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                ArrayList<Observable<ResourceDownloadResult<ITimeline>>> resultObservables = new ArrayList<>();
                DraftProjectLoader draftProjectLoader = new DraftProjectLoader();
                WorksProjectLoader worksProjectLoader = new WorksProjectLoader();
                List<DraftInfo> totalDraftInfos = draftProjectLoader.getDraftInfos();
                // The draft loader's result may be null; replacing it with an empty list lets the
                // works infos still be appended.
                if (totalDraftInfos == null) {
                    totalDraftInfos = new ArrayList<>();
                }
                totalDraftInfos.addAll(worksProjectLoader.getDraftInfos());
                if (totalDraftInfos == null || totalDraftInfos.isEmpty()) {
                    Debugger.logWarn(TAG, "migrateDraft no draft finish");
                    emitter.onNext(100);
                    emitter.onComplete();
                    return;
                }
                for (DraftInfo draftInfo : totalDraftInfos) {
                    DraftParseParam parseParam = new DraftParseParam(draftInfo.getEntity(), 6);
                    DraftUpdateResult<? extends BaseWorksOrDraftEntity> editorResult =
                            (DraftUpdateResult<? extends BaseWorksOrDraftEntity>) draftProjectLoader.parseDraft(parseParam);
                    // Drafts that fail to parse are skipped and not counted in the progress total.
                    if (editorResult == null) {
                        continue;
                    }

                    // The parsed EditorProject travels in the "draft_project" extra. Results
                    // without one, or whose timeline is null, are skipped.
                    Object extraResult = editorResult.getExtra("draft_project");
                    if (extraResult instanceof EditorProject) {
                        EditorProject project = (EditorProject) extraResult;
                        ITimeline timeline = project.getTimeline();

                        if (timeline == null) {
                            continue;
                        }

                        resultObservables.add(checkDraft(editorResult, timeline));
                    }
                }
                // count is fixed, and remaining counts down once per finished draft. For example,
                // with 3 pipelines remaining goes 3, 2, 1, 0, and onComplete fires on the update
                // that reaches 0.
                int count = resultObservables.size();
                final AtomicInteger remaining = new AtomicInteger(count);
                Debugger.logDebug(TAG, "migrateDraft ,size:" + remaining.get());
                // Reached when every draft failed to parse or lacked a timeline; completing here
                // avoids waiting on an empty list.
                if (remaining.get() <= 0) {
                    emitter.onNext(100);
                    emitter.onComplete();
                    return;
                }

                // Every pipeline is subscribed in this loop. Each starts its work on the io
                // scheduler, and all results arrive on the main thread.
                for (Observable<ResourceDownloadResult<ITimeline>> result : resultObservables) {
                    Observer<ResourceDownloadResult<ITimeline>> removeObserver = new Observer<ResourceDownloadResult<ITimeline>>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {

                        }

                        @Override
                        public void onNext(ResourceDownloadResult<ITimeline> result) {
                            onResult(result);
                        }

                        public void onResult(ResourceDownloadResult<ITimeline> result) {
                            // A successful draft counts as finished here; the pipeline's own
                            // onComplete is ignored.
                            remaining.decrementAndGet();
                            Debugger.logDebug(TAG, "onNext count:" + remaining.get());
                            emitter.onNext((remaining.get() / count) * 100);
                            if (remaining.get() <= 0) {
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed draft also counts as finished, and its error is not passed
                            // on, so one bad draft does not stop the others.
                            remaining.decrementAndGet();
                            Debugger.logDebug(TAG, "onError count:" + remaining.get() + "error:" + e.getMessage());
                            emitter.onNext((remaining.get() / count) * 100);
                            if (remaining.get() <= 0) {
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    };
                    result.subscribe(removeObserver);
                }
            }
        });
    }

    /**
     * Per-draft pipeline. On the io scheduler it lists the resource ids the timeline uses, maps
     * them to migrated paths, installs effects, then rewrites the timeline and saves the project.
     * The result is delivered on the main thread.
     */
    private static Observable<ResourceDownloadResult<ITimeline>> checkDraft(DraftUpdateResult<? extends BaseWorksOrDraftEntity> result, ITimeline timeline) {
        ResourceDownloadInfo<ITimeline> info = new ResourceDownloadInfo<>();
        info.timeline = timeline;
        Debugger.logDebug(TAG, "checkDraft start");
        return Observable
                .create(new ObservableOnSubscribe<TemplateResourceSetHelper.ResourceResultSet>() {
                    @Override
                    public void subscribe(ObservableEmitter<TemplateResourceSetHelper.ResourceResultSet> e) throws Exception {
                        // migrateDrafts already skips null timelines, so this guard only fires if
                        // info is changed elsewhere.
                        if (info.timeline == null) {
                            e.onError(new Throwable("downloadInfo  error empty"));
                            return;
                        }
                        Debugger.logDebug(TAG, "checkDraft localResourceUrl: " + info.resourceUrl);
                        TemplateResourceSetHelper.ResourceRequestSet resourceRequestSet = checkoutResource(info);
                        if (verboseLog) {
                            Debugger.logDebug(TAG, "checkDraft subscribe resourceRequestSet: " + JsonUtil.toJson(resourceRequestSet));
                        }
                        // Emits a single result set without completing; concatMap only needs that
                        // one item to start the next stage.
                        e.onNext(migrateAllResourcePath(resourceRequestSet));
                    }
                })
                .subscribeOn(Schedulers.io())
                .concatMap(resourceResultSet -> installEffectSource(info, resourceResultSet))
                .concatMap(resourceResultSet -> transformTimelineSource(result, info, resourceResultSet))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

    }

    private static ObservableSource<TemplateResourceSetHelper.ResourceResultSet> installEffectSource(ResourceDownloadInfo<ITimeline> info, TemplateResourceSetHelper.ResourceResultSet resourceResultSet) throws Exception {
        return installEffect(info, resourceResultSet);
    }

    private static ObservableSource<ResourceDownloadResult<ITimeline>> transformTimelineSource(DraftUpdateResult<? extends BaseWorksOrDraftEntity> result, ResourceDownloadInfo<ITimeline> info, TemplateResourceSetHelper.ResourceResultSet resourceResultSet) throws Exception {
        return transformTimeline(result, info, resourceResultSet);
    }

    /**
     * For each resource type and id, asks that type's executor for the stored path and rewrites it
     * with tryUpdateFileOrCachePath. Ids whose stored path is empty are left out. A null request
     * set yields an empty result set, so later stages run with nothing to replace.
     */
    private static TemplateResourceSetHelper.ResourceResultSet migrateAllResourcePath(TemplateResourceSetHelper.ResourceRequestSet resourceRequestSet) {
        Debugger.logDebug(TAG, "migrateAllResourcePath start");
        TemplateResourceSetHelper.ResourceResultSet resultSet = new TemplateResourceSetHelper.ResourceResultSet();
        if (resourceRequestSet == null) {
            Debugger.logError(TAG, "migrateAllResourcePath error resourceRequestSet == null");
            return resultSet;
        }
        Debugger.logDebug(TAG, "migrateAllResourcePath subscribe netRequest cnt：" + resourceRequestSet.getResourceCount());
        for (Map.Entry<String, List<?>> entry : resourceRequestSet.getResourceMap().entrySet()) {
            List<?> resourceIds = entry.getValue();
            // Raw type, because the entry values are only known as List<?> and the executor must
            // accept any id type.
            BaseTimelineResourceExecutor resourceExecutor = resourceExecutors.get(entry.getKey());
            for (int i = 0; i < resourceIds.size(); i++) {
                String serverPath = resourceExecutor.queryResourcePath(resourceIds.get(i));
                if (!TextUtils.isEmpty(serverPath)) {
                    String destFilePath = PackNameChangeMigrateUtils.tryUpdateFileOrCachePath(serverPath);
                    Debugger.logDebug(TAG, "migrateAllResourcePath onFinish " + "type:" + entry.getKey() + ",index:" + i
                            + ",id:" + resourceIds.get(i) + ", destFilePath: " + destFilePath);
                    resultSet.addResourceResult(entry.getKey(), resourceIds.get(i), destFilePath);
                }
            }
        }
        return resultSet;
    }

    /**
     * Applies the migrated paths to the timeline through ResourceProvider.updateTimeline. It puts
     * the new timeline into the draft's EditorProject and saves it through DraftDataManager or
     * WorksDataManager, depending on the entity type.
     */
    private static Observable<ResourceDownloadResult<ITimeline>> transformTimeline(DraftUpdateResult<? extends BaseWorksOrDraftEntity> result, ResourceDownloadInfo<ITimeline> info, TemplateResourceSetHelper.ResourceResultSet resourceResultSet) {
        Debugger.logDebug(TAG, "transformTimeline");
        return Observable.create(new ObservableOnSubscribe<ResourceDownloadResult<ITimeline>>() {
            @Override
            public void subscribe(ObservableEmitter<ResourceDownloadResult<ITimeline>> e) throws Exception {
                if (resourceResultSet == null) {
                    e.onError(new Throwable("resource result empty"));
                    return;
                }
                ITimeline updateTimeline = ResourceProvider.updateTimeline(resourceExecutors, info, resourceResultSet);
                if (updateTimeline == null) {
                    try {
                        // tryOnError delivers the error only if the downstream is still
                        // subscribed, instead of sending it to the global error handler after
                        // disposal.
                        e.tryOnError(new Throwable("updateResource fail"));
                    } catch (Throwable ignored) {
                    }
                } else {
                    Object extraResult = result.getExtra("draft_project");
                    if (extraResult instanceof EditorProject) {
                        EditorProject editorProject = (EditorProject) extraResult;
                        editorProject.setTimeline(updateTimeline);
                        // An entity that is neither a DraftEntity nor a WorksEntity is not saved,
                        // but the updated timeline is still emitted.
                        if (result.getEntity() instanceof DraftEntity) {
                            DraftDataManager.getInstance().saveEditorProject(result.getEntity().getProjectPath(), editorProject, false);
                        } else if (result.getEntity() instanceof WorksEntity) {
                            WorksDataManager.getInstance().saveEditorProject(result.getEntity().getProjectPath(), editorProject, false);
                        }
                        e.onNext(new ResourceDownloadResult<ITimeline>(updateTimeline));
                        e.onComplete();
                    }
                }
            }
        });
    }

    private static Observable<TemplateResourceSetHelper.ResourceResultSet> installEffect(ResourceDownloadInfo<ITimeline> info, TemplateResourceSetHelper.ResourceResultSet resourceResultSet) {
        Debugger.logDebug(TAG, "installEffect");
        return ResourceProvider.installEffects(resourceExecutors, info, resourceResultSet);
    }

    /**
     * Asks every registered executor which resources the timeline uses and files each non-null id
     * list under the executor's getResourceType(). localResourceUrl is copied over from the
     * download info unchanged.
     */
    private static TemplateResourceSetHelper.ResourceRequestSet checkoutResource(ResourceDownloadInfo<ITimeline> timelineInfo) {
        TemplateResourceSetHelper.ResourceRequestSet resourceRequestSet = new TemplateResourceSetHelper.ResourceRequestSet();
        resourceRequestSet.localResourceUrl = timelineInfo.resourceUrl;
        if (verboseLog) {
            Debugger.logDebug(TAG, "checkoutResource target:" + JsonUtil.toJson(timelineInfo.timeline));
        }
        for (Map.Entry<String, BaseTimelineResourceExecutor<?>> curExecutor : resourceExecutors.entrySet()) {
            BaseTimelineResourceExecutor curExecutorValue = curExecutor.getValue();
            List<String> checkoutResource = curExecutorValue.checkResource(timelineInfo);
            if (checkoutResource != null) {
                resourceRequestSet.addResourceRequest(curExecutorValue.getResourceType(), checkoutResource);
            }
        }
        Debugger.logDebug(TAG, "checkoutResource : resourceRequestSet:" + JsonUtil.toJson(resourceRequestSet));
        return resourceRequestSet;
    }
}
