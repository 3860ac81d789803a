/*
 * Backs a screen that lists generated stories. It loads them into LiveData, tracks which ones the
 * user has selected, and writes used or deleted flags back to the story table. It also converts
 * one story into an editable timeline through a single RxJava chain of ConvertTask values: check
 * the story's material, fetch the template list and icon if the template is not known locally,
 * make sure the template and its music or zip are downloaded, then apply it to the story's picked
 * items. Each asynchronous step hands its emitter to a listener kept in a field, and that
 * listener's callback emits the next task.
 */
package com.coloros.videoeditor.wonderfulstory;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.coloros.common.networklib.base.task.NetTaskManager;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.IntentDataHolder;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.resource.listener.OnLoadingListener;
import com.coloros.videoeditor.resource.listener.RxDownloadListener;
import com.coloros.videoeditor.resource.room.entity.TemplateEntity;
import com.coloros.videoeditor.resource.room.entity.WonderfulStoryEntity;
import com.coloros.videoeditor.resource.room.helper.WonderfulStoryTableHelper;
import com.coloros.videoeditor.story.RecommendManager;
import com.coloros.videoeditor.template.TemplateManager;
import com.coloros.videoeditor.template.UserSegmentSelector;
import com.coloros.videoeditor.template.data.Template;
import com.coloros.videoeditor.util.PickerUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WonderfulStoryViewModel extends AndroidViewModel {

    private static final String TAG = "WonderfulStoryViewModel_TAG";

    /**
     * Full list of stories shown on screen. Set by loadStories and replaced with a trimmed copy
     * after a delete.
     */
    private MutableLiveData<List<WonderfulStoryEntity>> storyList = new MutableLiveData<>();
    /**
     * True while loadStories waits for its result. Set back to false on both success and error.
     */
    private MutableLiveData<Boolean> loading = new MutableLiveData<>();
    /**
     * Stories the user has ticked. Each change publishes a new list instance so that observers see
     * a new value.
     */
    private MutableLiveData<List<WonderfulStoryEntity>> selectedStories = new MutableLiveData<>();
    /**
     * Stays null until the first conversion starts. isConverting treats null like any state other
     * than CONVERTING.
     */
    private MutableLiveData<ConvertStatus> convertStatus = new MutableLiveData<>();
    /**
     * Holds the load, use-status and delete subscriptions so clear() can stop them. The convert
     * subscription is not kept here but in mConvertDisposable.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The three listener fields keep the callback objects, and the emitters they wrap, referenced
     * while a step waits. resetListeners drops them.
     */
    private OnRequestTempLateListListener templateListListener;
    private OnDownloadIconListener iconListener;
    private OnDownloadMusicOrZipListener musicOrZipListener;
    /**
     * Template index chosen by RecommendManager during conversion. It is reset to 0 when a
     * conversion starts or is cancelled.
     */
    private int mTemplateIndex;
    /**
     * Entity matched by the template-list listener. downloadIcon reads it afterwards, so it must
     * be set before that step runs.
     */
    private TemplateEntity mTemplateEntity;
    /**
     * Random entry from the fetched template list, picked when the wanted id is absent. Neither
     * startConvertTask nor cancelConvertTask resets it, so it carries over between conversions.
     */
    private TemplateEntity mRecommendTemplate;
    /**
     * File path recorded when the icon download completes. cancelConvertTask passes it to
     * NetTaskManager.
     */
    private String iconPath;
    private Disposable mConvertDisposable;

    public WonderfulStoryViewModel(Application application) {
        super(application);
    }

    public MutableLiveData<List<WonderfulStoryEntity>> getStoryList() {
        return storyList;
    }

    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }

    public MutableLiveData<List<WonderfulStoryEntity>> getSelectedStories() {
        return selectedStories;
    }

    public MutableLiveData<ConvertStatus> getConvertStatus() {
        return convertStatus;
    }

    public int getTemplateIndex() {
        return mTemplateIndex;
    }

    /**
     * Only a successful result replaces storyList. On error the old list stays and only the
     * loading flag is cleared. The subscription goes into disposables so clear() can cancel it.
     */
    public void loadStories() {
        loading.setValue(true);
        WondefulStoryManager.getInstance().loadStories().subscribe(new SingleObserver<List<WonderfulStoryEntity>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onSuccess(List<WonderfulStoryEntity> value) {
                Debugger.logDebug(TAG, "loadData onSuccess: data size = " + value.size());
                loading.setValue(false);
                storyList.setValue(value);
            }

            @Override
            public void onError(Throwable e) {
                Debugger.logError(TAG, "loadData error! msg = " + e.getMessage());
                loading.setValue(false);
            }
        });
    }

    /**
     * Relies on the caller having already flipped the entity's selected flag. The flag decides
     * whether the entity is added or removed. Calling it twice with the same selected entity adds
     * it twice, since add does not check for duplicates. remove drops the first element that
     * equals the entity.
     */
    public void updateSelection(WonderfulStoryEntity storyEntity) {
        List<WonderfulStoryEntity> selected = this.selectedStories.getValue();
        if (selected == null) {
            selected = new ArrayList<>();
        }
        if (storyEntity.isSelected()) {
            selected.add(storyEntity);
        } else {
            selected.remove(storyEntity);
        }
        // Publishing a copy rather than the same list instance gives observers a new value to
        // compare against.
        this.selectedStories.setValue(new ArrayList<>(selected));
    }

    /**
     * Status 1 returns early, so each story is written to the table at most once per change. The
     * in-memory entity is set first, then persisted on the io scheduler.
     */
    public void updateUseStatus(WonderfulStoryEntity storyEntity) {
        if (storyEntity.getUseStatus() == 1) {
            return;
        }
        storyEntity.setUseStatus(1);
        Disposable d = Observable.just(storyEntity)
                .doOnNext(new Consumer<WonderfulStoryEntity>() {
                    @Override
                    public void accept(WonderfulStoryEntity storyEntity) throws Exception {
                        WonderfulStoryTableHelper.getInstance().update(storyEntity);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<WonderfulStoryEntity>() {
                    @Override
                    public void accept(WonderfulStoryEntity storyEntity) throws Exception {
                        // Reads the row back by id only to log its stored status. This runs after
                        // the update on the main thread.
                        Debugger.logDebug(TAG, "updateUseStatus accept: getUseStatus = "
                                + WonderfulStoryTableHelper.getInstance().getEntityByConfigId(storyEntity.getId()).getUseStatus());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Debugger.logError(TAG, "updateUseStatus error: " + throwable.getMessage());
                    }
                });
        disposables.add(d);
    }

    /**
     * Each story's selected flag is cleared before the list is emptied. Otherwise entities still
     * held in storyList would keep showing as selected.
     */
    public void clearSelection() {
        List<WonderfulStoryEntity> selectedStories = this.selectedStories.getValue();
        if (selectedStories == null || selectedStories.isEmpty()) {
            return;
        }
        for (WonderfulStoryEntity story : selectedStories) {
            story.setSelected(false);
        }
        selectedStories.clear();
        this.selectedStories.setValue(new ArrayList<>());
    }

    /**
     * Uses the same list instance held by selectedStories. The flags are set on it on the io
     * thread before the table update, and the main thread then removes those entities from
     * storyList.
     */
    public void deleteSelectedStories() {
        List<WonderfulStoryEntity> selectedStories = this.selectedStories.getValue();
        if (selectedStories == null || selectedStories.isEmpty()) {
            return;
        }
        Observable.just(selectedStories)
                .doOnNext(new Consumer<List<WonderfulStoryEntity>>() {
                    @Override
                    public void accept(List<WonderfulStoryEntity> list) throws Exception {
                        for (WonderfulStoryEntity story : list) {
                            // Marks the rows as deleted and used and clears the selection flag.
                            // updateAll then writes them all in one call.
                            story.setDeleteStatus(1);
                            story.setUseStatus(1);
                            story.setSelected(false);
                        }
                        Debugger.logDebug(TAG, "delete story, updateAll = " + WonderfulStoryTableHelper.getInstance().updateAll(list));

                        // Reads each row back only for logging. A missing row is logged and
                        // skipped and does not stop the delete.
                        for (WonderfulStoryEntity story : list) {
                            WonderfulStoryEntity byConfig = WonderfulStoryTableHelper.getInstance().getEntityByConfigId(story.getId());
                            if (byConfig == null) {
                                Debugger.logError(TAG, "byConfig is null");
                                continue;
                            }
                            Debugger.logDebug(TAG, "deleteStatus = " + byConfig.getDeleteStatus());

                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<WonderfulStoryEntity>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(List<WonderfulStoryEntity> wonderfulStoryEntities) {
                        // Selection is emptied first, so it is cleared even when storyList has
                        // nothing to trim.
                        WonderfulStoryViewModel.this.selectedStories.setValue(new ArrayList<>());
                        List<WonderfulStoryEntity> value = storyList.getValue();
                        if (value == null || value.isEmpty()) {
                            return;
                        }
                        // removeAll matches by equals. The trimmed list is then republished as a
                        // new instance.
                        boolean removeAll = value.removeAll(wonderfulStoryEntities);
                        Debugger.logDebug(TAG, "deleteLocalStory onComplete, removeAll = " + removeAll);
                        storyList.setValue(new ArrayList<>(value));
                    }

                    @Override
                    public void onError(Throwable e) {
                        Debugger.logError(TAG, "delete story error! " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Cancels every subscription in disposables. The conversion chain is not among them and is
     * stopped only by cancelConvertTask.
     */
    public void clear() {
        disposables.dispose();
        disposables.clear();
    }

    /**
     * Linear search that returns the first entity whose id matches, or null when none does. The
     * list must be non-null. Its one caller has already rejected null and empty lists.
     */
    private static TemplateEntity findTemplateById(List<TemplateEntity> list, int templateId) {
        Debugger.logDebug(TAG, "target templateId = " + templateId);
        for (TemplateEntity entity : list) {
            Debugger.logDebug(TAG, "entity.getTemplateId() = " + entity.getTemplateId());
            if (entity.getTemplateId() == templateId) {
                return entity;
            }
        }
        return null;
    }

    /**
     * True when TemplateManager has no template for the id. startConvertTask then fetches the
     * template list before downloading.
     */
    private boolean isTemplateMissing(int templateId) {
        return TemplateManager.getInstance().getTemplate(templateId) == null;
    }

    /**
     * Ignored while a conversion is in CONVERTING. Every other state, including FAILED and
     * COMPLETE, allows a new start. The selector is built once and shared by all later steps and
     * listeners. The index and the matched entity are cleared so no values from an earlier run
     * leak in.
     */
    public void startConvertTask(WonderfulStoryEntity entity) {
        if (isConverting()) {
            return;
        }
        resetListeners();

        final UserSegmentSelector selector = new UserSegmentSelector();
        selector.setPickerItemList(entity.getPickerItemInfoList());
        final int templateId = entity.getTemplateId();
        mTemplateIndex = 0;
        mTemplateEntity = null;
        convertStatus.setValue(ConvertStatus.CONVERTING);

        // The first step emits exactly one task. FAILED means the material is unavailable,
        // REQUEST_TEMPLATE_LIST means the template must first be found online, and
        // DOWNLOAD_TEMPLATE means it is already known. This emitter and the listener-driven ones
        // never call onComplete. The chain therefore ends only through onError or disposal.
        Observable.create(new ObservableOnSubscribe<ConvertTask>() {
            @Override
            public void subscribe(ObservableEmitter<ConvertTask> emitter) throws Exception {
                if (!WondefulStoryManager.getInstance().isMaterialAvailable(entity)) {
                    Debugger.logError(TAG, "startConvertTask materialAvailable is false");
                    emitter.onNext(ConvertTask.FAILED);
                } else if (isTemplateMissing(templateId)) {
                    emitter.onNext(ConvertTask.REQUEST_TEMPLATE_LIST);
                } else {
                    emitter.onNext(ConvertTask.DOWNLOAD_TEMPLATE);
                }
            }
        }).subscribeOn(Schedulers.single())
                .flatMap(new Function<ConvertTask, ObservableSource<ConvertTask>>() {
                    @Override
                    public ObservableSource<ConvertTask> apply(ConvertTask task) throws Exception {
                        Debugger.logDebug(TAG, "REQUEST_TEMPLATE_LIST or DOWNLOAD_TEMPLATE: " + task);
                        if (task == ConvertTask.REQUEST_TEMPLATE_LIST) {
                            return requestTemplateList(templateId);
                        }

                        ArrayList items = PickerUtils.getPickedItems();
                        items.clear();
                        items.addAll(entity.getPickerItemInfoList());
                        boolean unique = PickerUtils.checkAspectRatio(true);
                        if (unique) {
                            return wrapTask(ConvertTask.FAILED);
                        }
                        return wrapTask(task);
                    }
                })
                //下载模板
                .flatMap(new Function<ConvertTask, ObservableSource<ConvertTask>>() {
                    @Override
                    public ObservableSource<ConvertTask> apply(ConvertTask task) throws Exception {
                        Debugger.logDebug(TAG, "DOWNLOAD_TEMPLATE or FAILED: " + task);
                        if (task == ConvertTask.DOWNLOAD_TEMPLATE) {
                            return downloadTemplate(selector, templateId);
                        } else {
                            return wrapTask(task);
                        }
                    }
                }).flatMap(new Function<ConvertTask, ObservableSource<ConvertTask>>() {
            @Override
            public ObservableSource<ConvertTask> apply(ConvertTask task) throws Exception {
                Debugger.logDebug(TAG, "DOWNLOAD_MUSIC_OR_ZIP or FAILED: " + task);
                if (task == ConvertTask.DOWNLOAD_MUSIC_OR_ZIP) {
                    return downloadMusicOrZip(selector, templateId);
                } else {
                    return wrapTask(task);
                }
            }
        }).doOnNext(new Consumer<ConvertTask>() {
            @Override
            public void accept(ConvertTask task) throws Exception {
                switch (task) {
                    case FAILED:
                        ArrayList items = PickerUtils.getPickedItems();
                        items.clear();
                        items.addAll(entity.getPickerItemInfoList());
                        boolean unique = PickerUtils.checkAspectRatio(true);
                        if (unique || mRecommendTemplate == null) {
                            Debugger.logDebug(TAG, "use recommendTemplate");
                            RecommendManager recommendManager = RecommendManager.getInstance();
                            mTemplateIndex = recommendManager.recommendTemplateId(selector.getPickerItemList());
                            ITimeline timeline = recommendManager.recommendTimelineForSelection(selector, -1);
                            IntentDataHolder.getInstance().putExtra("data_timeline", timeline);
                        } else {
                            TemplateManager.getInstance().getTemplate(mRecommendTemplate.getTemplateId());
                            RecommendManager recommendManager = RecommendManager.getInstance();
                            PickerUtils.buildTimelineFirstSize(selector.getPickerItemList(), true);
                            mTemplateIndex = recommendManager.recommendTemplateId(selector.getPickerItemList());
                            ITimeline timeline = recommendManager.recommendTimelineForSelection(selector, -1);
                            IntentDataHolder.getInstance().putExtra("data_timeline", timeline);
                        }

                        break;
                    default:
                        break;
                }
            }
        })
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ConvertTask>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so cancelConvertTask can stop the chain. It is replaced on every
                        // start.
                        mConvertDisposable = d;
                    }

                    @Override
                    public void onNext(ConvertTask convertTask) {
                        Debugger.logDebug(TAG, "startConvertTask onNext: " + convertTask);
                        resetListeners();
                        switch (convertTask) {
                            case FAILED:
                                convertStatus.setValue(ConvertStatus.FAILED);
                                break;
                            default:
                                convertStatus.setValue(ConvertStatus.COMPLETE);
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Debugger.logDebug(TAG, "startConvertTask onError: " + e.getMessage());
                        convertStatus.setValue(ConvertStatus.FAILED);
                        resetListeners();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public boolean isConverting() {
        ConvertStatus value = convertStatus.getValue();
        if (value == null) {
            return false;
        }
        return value == ConvertStatus.CONVERTING;
    }

    /**
     * Stops the chain, drops the listeners, and asks NetTaskManager and TemplateManager to abort
     * their pending network work. Setting DEFAULT lets a new conversion start at once.
     */
    public void cancelConvertTask() {
        Debugger.logDebug(TAG, "cancelConvertTask");
        if (mConvertDisposable != null) {
            mConvertDisposable.dispose();
            mConvertDisposable = null;
        }
        resetListeners();

        NetTaskManager.getInstance().cancelTask(iconPath, true);
        TemplateManager.getInstance().disposeRequest();
        TemplateManager.getInstance().disposeDownloads();
        mTemplateIndex = 0;
        mTemplateEntity = null;
        convertStatus.setValue(ConvertStatus.DEFAULT);
    }

    /**
     * Only the references are dropped. Whatever the managers still hold is left untouched.
     */
    private void resetListeners() {
        templateListListener = null;
        iconListener = null;
        musicOrZipListener = null;
    }

    /**
     * The download is started from inside subscribe, so it begins only when the chain reaches this
     * step. The listener's callbacks then emit SUCCESS or FAILED into this emitter.
     */
    private ObservableSource<ConvertTask> downloadMusicOrZip(final UserSegmentSelector selector, final int templateId) {
        return Observable.create(new ObservableOnSubscribe<ConvertTask>() {
            @Override
            public void subscribe(ObservableEmitter<ConvertTask> emitter) throws Exception {
                musicOrZipListener = new OnDownloadMusicOrZipListener(emitter, templateId, selector);
                TemplateManager.getInstance().downloadTemplateById(templateId, musicOrZipListener);
            }
        }).subscribeOn(Schedulers.single());
    }

    /**
     * Loads the template already known to TemplateManager. mTemplateIndex is set from the picked
     * items even when the template turns out to be null. If music or zip files are still needed,
     * it hands off with DOWNLOAD_MUSIC_OR_ZIP. Otherwise it applies the template to a freshly
     * built timeline and stores it under "data_timeline".
     */
    private ObservableSource<ConvertTask> downloadTemplate(final UserSegmentSelector selector, final int templateId) {
        return Observable.create(new ObservableOnSubscribe<ConvertTask>() {
            @Override
            public void subscribe(ObservableEmitter<ConvertTask> emitter) throws Exception {
                final Template recommendTemplate = TemplateManager.getInstance().getTemplate(templateId);
                PickerUtils.buildTimelineFirstSize(selector.getPickerItemList(), true);
                mTemplateIndex = RecommendManager.getInstance().recommendTemplateId(selector.getPickerItemList());
                if (recommendTemplate != null) {
                    boolean isNeedDownloadMusicOrZip = TemplateManager.getInstance().isNeedDownload(recommendTemplate.getEntity());
                    Debugger.logDebug(TAG, "download template: isNeedDownloadMusicOrZip =   " + isNeedDownloadMusicOrZip);
                    if (isNeedDownloadMusicOrZip) {
                        emitter.onNext(ConvertTask.DOWNLOAD_MUSIC_OR_ZIP);
                    } else {
                        ITimeline timeline = recommendTemplate.applyToTimeline(PickerUtils.buildTimelineFirstSize(selector.getPickerItemList(), true), selector);
                        IntentDataHolder.getInstance().putExtra("data_timeline", timeline);
                        emitter.onNext(ConvertTask.SUCCESS);
                    }

                } else {
                    Debugger.logDebug(TAG, "download template: recommendTemplate = null");
                    emitter.onNext(ConvertTask.FAILED);
                }
            }
        }).subscribeOn(Schedulers.single());
    }

    /**
     * The template-list request reports through the listener, which emits DOWNLOAD_ICON or FAILED.
     * The inner flatMap turns DOWNLOAD_ICON into the icon download, so the outer chain only sees
     * that step's DOWNLOAD_TEMPLATE or FAILED.
     */
    private ObservableSource<ConvertTask> requestTemplateList(final int templateId) {
        return Observable.create(new ObservableOnSubscribe<ConvertTask>() {
            @Override
            public void subscribe(ObservableEmitter<ConvertTask> emitter) throws Exception {
                templateListListener = new OnRequestTempLateListListener(emitter, templateId);
                TemplateManager.getInstance().requestTemplates(true, false, templateListListener);
            }
        }).subscribeOn(Schedulers.single()).flatMap(new Function<ConvertTask, ObservableSource<ConvertTask>>() {
            @Override
            public ObservableSource<ConvertTask> apply(ConvertTask task) throws Exception {
                Debugger.logDebug(TAG, "DOWNLOAD_ICON or FAILED: " + task);
                if (task == ConvertTask.DOWNLOAD_ICON) {
                    return downloadIcon();
                } else {
                    return wrapTask(task);
                }
            }
        })
                .subscribeOn(Schedulers.single());
    }

    /**
     * Depends on the template-list listener having set mTemplateEntity. A null entity fails at
     * once, without starting a download.
     */
    private ObservableSource<ConvertTask> downloadIcon() {
        return Observable.create(new ObservableOnSubscribe<ConvertTask>() {
            @Override
            public void subscribe(ObservableEmitter<ConvertTask> emitter) throws Exception {
                if (mTemplateEntity == null) {
                    Debugger.logError(TAG, "downloadIcon, mTemplateEntity = null");
                    emitter.onNext(ConvertTask.FAILED);
                    return;
                }

                iconListener = new OnDownloadIconListener(emitter);
                TemplateManager.getInstance().downloadFile(mTemplateEntity, 1, iconListener);
            }
        }).subscribeOn(Schedulers.single());
    }

    /**
     * Turns a plain task into a one-item source on the same single scheduler, so every flatMap
     * branch returns the same kind of source.
     */
    private ObservableSource<ConvertTask> wrapTask(ConvertTask task) {
        return Observable.just(task).subscribeOn(Schedulers.single());
    }

    /**
     * States published to the screen. DEFAULT follows a cancel, CONVERTING lasts until the chain
     * emits, COMPLETE follows SUCCESS, and FAILED follows a FAILED task or an error.
     */
    public enum ConvertStatus {
        DEFAULT, CONVERTING, COMPLETE, FAILED
    }

    /**
     * Tokens passed between conversion steps. Each step acts on its own token and forwards the
     * others unchanged, so FAILED or SUCCESS flows through to the end.
     */
    private enum ConvertTask {
        REQUEST_TEMPLATE_LIST, DOWNLOAD_ICON, DOWNLOAD_TEMPLATE, DOWNLOAD_MUSIC_OR_ZIP, FAILED, SUCCESS
    }

    /**
     * Bridges the template-list callback into the conversion chain. It keeps the wanted id to look
     * up once the list arrives.
     */
    private class OnRequestTempLateListListener implements OnLoadingListener<TemplateEntity> {

        private int templateId;
        private ObservableEmitter<ConvertTask> emitter;

        private OnRequestTempLateListListener(ObservableEmitter<ConvertTask> emitter, int templateId) {
            this.emitter = emitter;
            this.templateId = templateId;
        }

        @Override
        public void onLoadingFinish(int loadingCount, List<TemplateEntity> templateEntityList) {
            if (templateEntityList == null || templateEntityList.isEmpty()) {
                Debugger.logError(TAG, "requestTemplateList onLoadingFinish, templateEntityList is empty");
                emitter.onNext(ConvertTask.FAILED);
                return;
            }

            mTemplateEntity = findTemplateById(templateEntityList, templateId);
            if (mTemplateEntity == null) {
                Debugger.logError(TAG, "requestTemplateList onLoadingFinish, templateEntity = null ");
                Random random = new Random();
                mRecommendTemplate = templateEntityList.get(random.nextInt(templateEntityList.size()));
                emitter.onNext(ConvertTask.FAILED);
            } else {
                emitter.onNext(ConvertTask.DOWNLOAD_ICON);
            }
        }

        @Override
        public void onItemLoaded(TemplateEntity templateEntity) {

        }

        @Override
        public void onLoadingError(int errorCode) {
            Debugger.logError(TAG, "requestTemplateList onLoadingError");
            emitter.onNext(ConvertTask.FAILED);
        }

        @Override
        public void onItemUpdated(int i, TemplateEntity templateEntity) {

        }
    }

    /**
     * onErrorMessage moves the chain on to DOWNLOAD_TEMPLATE, and onFailed yields FAILED.
     * onComplete only records the path that cancelConvertTask passes to NetTaskManager.
     */
    private class OnDownloadIconListener implements FileDownloadListener {

        private ObservableEmitter<ConvertTask> emitter;

        private OnDownloadIconListener(ObservableEmitter<ConvertTask> emitter) {
            this.emitter = emitter;
        }

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onErrorMessage(String message) {
            Debugger.logDebug(TAG, "downloadIcon onFinish");
            emitter.onNext(ConvertTask.DOWNLOAD_TEMPLATE);
        }

        @Override
        public void onFailed(int error) {
            Debugger.logError(TAG, "downloadIcon onError");
            emitter.onNext(ConvertTask.FAILED);
        }

        @Override
        public void onComplete(String filePath) {
            iconPath = filePath;
        }
    }

    /**
     * Bridges the music or zip download callbacks into the conversion chain. It keeps the template
     * id and selector so it can apply the template once the files are ready.
     */
    private class OnDownloadMusicOrZipListener implements RxDownloadListener {

        private ObservableEmitter<ConvertTask> emitter;
        private int templateId;
        private UserSegmentSelector selector;

        private OnDownloadMusicOrZipListener(ObservableEmitter<ConvertTask> emitter, int templateId, UserSegmentSelector selector) {
            this.emitter = emitter;
            this.templateId = templateId;
            this.selector = selector;
        }

        @Override
        public void onErrorMessage(String s) {
            Template template = TemplateManager.getInstance().getTemplate(templateId);
            Debugger.logDebug(TAG, "downloadMusicOrZip onFinish: template = null? " + (template == null));
            if (template != null) {
                ITimeline timeline = template.applyToTimeline(PickerUtils.buildTimelineFirstSize(selector.getPickerItemList(),
                        true), selector);
                IntentDataHolder.getInstance().putExtra("data_timeline", timeline);
            }
            emitter.onNext(ConvertTask.SUCCESS);
        }

        @Override
        public void onFailed(int i) {
            Debugger.logError(TAG, "downloadMusicOrZip onError");
            emitter.onNext(ConvertTask.FAILED);
        }

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onSubscribe(Disposable disposable) {

        }
    }
}
