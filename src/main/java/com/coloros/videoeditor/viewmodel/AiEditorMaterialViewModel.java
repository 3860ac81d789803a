/*
 * Drives an AI editing screen: it loads a list of templates, moves one of them to the front, and
 * publishes the list through resultLiveData. The front template is either the first id from a
 * recommendation request on the stored label map or a random pick. setLabelMap must be called
 * first, because it stores the labels that onTemplateLoadingFinish later passes to
 * requestRecommendTemplates, and because it starts the local list load and, when
 * SystemUtils.shouldRemind() holds, a network load. Selected media are converted on an io thread
 * after a 500 ms timer and wrapped in a UserSegmentSelector on selectorData, while AI tab sample
 * folders are resolved through aiTabData and scanned by scanLocalFiles into the same kind of
 * selector.
 */
package com.coloros.videoeditor.viewmodel;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.coloros.common.base.BaseViewModel;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.networklib.utils.MainSwitchHandler;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.File;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.editor.pojo.ConvertUtile;
import com.coloros.videoeditor.editor.pojo.IConvertUtileListion;
import com.coloros.videoeditor.editor.pojo.SimplePickerItem;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.interfaces.IAVFileInfo;
import com.coloros.videoeditor.engine.utils.FileConvertUtil;
import com.coloros.videoeditor.gallery.data.MediaItem;
import com.coloros.videoeditor.gallery.util.MediaUtils;
import com.coloros.videoeditor.resource.data.RecommendTemplateBean;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.resource.listener.TemplateOnLoadingListener;
import com.coloros.videoeditor.resource.room.entity.AiTabEntity;
import com.coloros.videoeditor.resource.room.entity.TemplateEntity;
import com.coloros.videoeditor.resource.room.helper.AiTabTableHelper;
import com.coloros.videoeditor.template.TemplateManager;
import com.coloros.videoeditor.template.UserSegmentSelector;
import com.coloros.videoeditor.template.data.Template;
import com.coloros.videoeditor.util.PickerUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AiEditorMaterialViewModel extends BaseViewModel<List<Template>> {
    private static final String TAG = "AiEditorMaterialViewModel";
    private static final String RANDOM_RECOMMEND = "random_recommend";

    /**
     * Passed as the limit to both loadTemplateData and requestNetworkResourceV2, so the local and
     * network loads ask for the same count.
     */
    private int templateLimit = 2;
    /**
     * 加载模板结果
     */
    private MutableLiveData<TemplateEntity> templateData = new MutableLiveData<>();
    /**
     * 选中素材结果
     */
    private MutableLiveData<UserSegmentSelector> selectorData = new MutableLiveData<>();
    private MutableLiveData<AiTabEntity> aiTabData = new MutableLiveData<>();
    /**
     * 数据结果
     */
    private MutableLiveData<Integer> statusData = new MutableLiveData<>();
    /**
     * Only written by resetRecommendState, which sets it to an empty list.
     */
    private MutableLiveData<ArrayList<Integer>> recommendIdData = new MutableLiveData<>();
    /**
     * Holds the running conversion chain; convertFile disposes it before starting a new one and
     * releaseConvert disposes it, so this field tracks at most one subscription.
     */
    private Disposable convertDisposable;
    /**
     * Stays null until setLabelMap runs; a null or empty map makes requestRecommendTemplates fall
     * back to a random pick.
     */
    private HashMap<String, Integer> labelMap;
    private Random random = new Random();
    /**
     * Every postRandomRecommend sets it back to RANDOM_RECOMMEND; the id-based recommendation path
     * leaves it unchanged, so only setRecommendMode can store another value.
     */
    private String recommendMode = RANDOM_RECOMMEND;

    /**
     * 传入labelMap数据
     */
    public void setLabelMap(HashMap<String, Integer> labelMap) {
        this.labelMap = labelMap;
        // The local list is posted as soon as it loads, and a later network result posts over it
        // on the same resultLiveData.
        loadTemplateList();
        // Without this condition only the local list is loaded and loadingListener never fires.
        if (SystemUtils.shouldRemind()) {
            loadTemplates();
        }
    }

    /**
     * 设置推荐类型
     */
    public void setRecommendMode(String mode) {
        recommendMode = mode;
    }

    /**
     * 重置推荐状态
     */
    public void resetRecommendState(List<MediaItem> mediaItems) {
        // Uses setValue, so this must run on the main thread; status 10005 is posted before the id
        // list is cleared.
        statusData.setValue(10005);
        recommendIdData.setValue(new ArrayList<>());
    }

    public String getRecommendMode() {
        return recommendMode;
    }

    /**
     * 加载模板资源
     */
    private void loadTemplates() {
        // Cancels the manager's current request and registers loadingListener before the new
        // network request that uses templateLimit.
        TemplateManager.getInstance().disposeRequest();
        TemplateManager.getInstance().setLoadingListener(loadingListener);
        TemplateManager.getInstance().requestNetworkResourceV2(true, null, true, templateLimit, loadingListener);
    }

    /**
     * 加载模板成功后，请求推荐
     */
    public void requestRecommendTemplates(HashMap<String, Integer> labelMap,
                                          List<Template> list) {
        // Without labels no recommendation request is made; a non-empty list still gets a random
        // template moved to the front.
        if (labelMap != null && !labelMap.isEmpty()) {
            // Only the first returned id is used. Example: ids [7, 3] and list [A(3), B(7)] give
            // [B, A]. An id that is in no template leaves the order unchanged but still posts the
            // list, and an id of 0 or less falls back to a random pick.
            TemplateManager.getInstance().requestRecommendTemplateList(labelMap, null).subscribe(new Consumer<RecommendTemplateBean>() {
                @Override
                public void accept(RecommendTemplateBean result) throws Exception {
                    // A null result posts nothing, so the list posted earlier stays current.
                    if (result == null) {
                        return;
                    }
                    ArrayList<Integer> templateList = result.getTemplateIdList();
                    if (templateList == null || templateList.size() == 0) {
                        postRandomRecommend(list);
                        return;
                    }
                    int templateId = templateList.get(0);
                    Debugger.logDebug(TAG, " requestRecommendTemplateList templateId :" + templateId);
                    if (templateId > 0) {
                        Template recommendTemplate = null;
                        for (Template template : list) {
                            if (templateId == template.getTemplateId()) {
                                recommendTemplate = template;
                                break;
                            }
                        }
                        if (recommendTemplate != null) {
                            list.remove(recommendTemplate);
                            list.add(0, recommendTemplate);
                        }
                        Resource<List<Template>> resource = Resource.success(list);
                        // postValue is used because this consumer is not put on the main thread
                        // here.
                        resultLiveData.postValue(resource);
                    } else {
                        postRandomRecommend(list);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    Debugger.logDebug(TAG, "requestRecommendTemplateList error:" + throwable.getMessage());
                    // After a request error an empty list is not posted at all.
                    if (list.size() > 0) {
                        postRandomRecommend(list);
                    }
                }
            });
        } else {
            Debugger.logDebug(TAG, "requestRecommendTemplateList labelMap empty");
            if (list.size() > 0) {
                postRandomRecommend(list);
            }
        }
    }

    /**
     * 随机选取一个模板置顶后发布列表
     */
    private void postRandomRecommend(List<Template> list) {
        // Reorders the caller's list in place. Example: with size 4 and nextInt returning 2, the
        // third template moves to index 0 and the first two shift down by one. A single-element
        // list is posted unchanged.
        if (list.size() > 1) {
            int index = random.nextInt(list.size());
            Template newTemplate = list.get(index);
            list.remove(newTemplate);
            list.add(0, newTemplate);
        }
        recommendMode = RANDOM_RECOMMEND;
        Resource<List<Template>> resource = Resource.success(list);
        resultLiveData.postValue(resource);
    }


    /**
     * 加载模板列表
     */
    private void loadTemplateList() {
        // A null list posts nothing, while a non-null list, even an empty one, goes through
        // postRandomRecommend.
        TemplateManager.getInstance().loadTemplateData(new TemplateManager.DataCallback() {
            @Override
            public void onSuccess(List<Template> list, List<AiTabEntity> tabList) {
                if (list != null) {
                    Debugger.logDebug(TAG, "loadTemplateList list  size :" + list.size());
                    postRandomRecommend(list);
                } else {
                    Debugger.logDebug(TAG, "loadTemplateList list  == null");
                }
            }

            @Override
            public void onError(String msg) {
                Debugger.logError(TAG, "onLoadFailed:" + msg);
            }
        }, templateLimit);
    }

    @Override
    public void load() {
    }


    /**
     * Receives the network load started by loadTemplates; only onItemLoaded and
     * onTemplateLoadingFinish feed data back into this view model.
     */
    private TemplateOnLoadingListener<TemplateEntity> loadingListener = new TemplateOnLoadingListener<TemplateEntity>() {

        @Override
        public void onItemLoaded(TemplateEntity entity) {
            // setValue needs this callback to arrive on the main thread.
            templateData.setValue(entity);
        }

        @Override
        public void onLoadingFinish(int errCode, List<TemplateEntity> entityList) {
        }

        @Override
        public void onTemplateLoadingFinish(int errCode, List<TemplateEntity> templateList, List<AiTabEntity> aiTabList) {
            Debugger.logDebug(TAG, "TemplateList ready code = " + errCode);
            // Only codes 33 and 34 lead to a recommendation, and other codes are only logged. The
            // entities are turned into Template objects, and a null or empty result is dropped.
            if (errCode == 33 || errCode == 34) {
                List<Template> list = TemplateManager.getInstance().getTemplatesFromResourceLists(templateList);
                if (list != null && list.size() > 0) {
                    requestRecommendTemplates(labelMap, list);
                }
            }
        }

        @Override
        public void onLoadingError(int errCode) {
            Debugger.logError(TAG, "onTemplateLoadingError errCode = " + errCode);
        }

        @Override
        public void onItemUpdated(int errCode, TemplateEntity entity) {
            Debugger.logError(TAG, "onTemplateIconDownloadError errCode = " + errCode + ", templateEntity = " + entity);
        }
    };

    public void convertFile(List<MediaItem> mediaItemList) {
        Debugger.logDebug(TAG, "convertFile");
        if (convertDisposable != null && !convertDisposable.isDisposed()) {
            convertDisposable.dispose();
        }
        // concat subscribes to the conversion only after the 500 ms timer completes. The timer's
        // Long value also reaches the subscriber, which is why the result is filtered by type
        // below.
        convertDisposable = Observable.concat(createDelayObservable(), createConvertObservable(mediaItemList))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    Debugger.logDebug(TAG, "convertFile result :" + result);
                    // Skips the timer's Long emission.
                    if (result instanceof UserSegmentSelector) {
                        selectorData.setValue((UserSegmentSelector) result);
                    }
                }, throwable -> {
                    Debugger.logError(TAG, "convertFile throwable :" + throwable);
                });
    }

    /**
     * Fallback used when conversion returns nothing. It builds picker items straight from the
     * gallery entries and marks none of them for conversion.
     */
    private List<PickerUtils.PickerItemInfo> mediaItemsToPickerItems(List<MediaItem> mediaItemList) {
        PickerUtils.PickerItemInfo pickerItem;
        MediaItem mediaItem;
        List<PickerUtils.PickerItemInfo> pickerItemInfoList = new ArrayList<>();
        for (int i = 0; i < mediaItemList.size(); i++) {
            mediaItem = mediaItemList.get(i);
            pickerItem = new PickerUtils.PickerItemInfo();
            pickerItem.path = mediaItem.getFilePath();
            pickerItem.srcFilePath = mediaItem.getFilePath();
            pickerItem.fileSystemPath = mediaItem.getSubtitle();
            pickerItem.width = mediaItem.getWidth();
            pickerItem.height = mediaItem.getHeight();
            // Gallery media type 4 maps to picker type 0, the only type that reads a duration from
            // the file; every other type maps to 1.
            pickerItem.mediaType = mediaItem.getMediaType() == 4 ? 0 : 1;
            pickerItem.needConvert = false;
            if (pickerItem.mediaType == 0) {
                pickerItem.duration = FileConvertUtil.getVideoFileDuration(pickerItem.path);
            }
            // Swaps width and height for type 1 items rotated by 90 or 270 degrees, so 4000x3000
            // becomes 3000x4000.
            if (pickerItem.mediaType == 1 && MediaUtils.isRotated90or270(mediaItem.getRotationDefault())) {
                int height = pickerItem.width;
                pickerItem.width = pickerItem.height;
                pickerItem.height = height;
            }
            pickerItem.labelNames = mediaItem.getTags();
            pickerItemInfoList.add(pickerItem);
        }
        return pickerItemInfoList;
    }

    /**
     * Builds a picker item for one sample file. AV file type 2 maps to picker type 1 and any other
     * type to 0, path keeps the file's own path, and the two other paths use the absolute form. No
     * label names are set.
     */
    private PickerUtils.PickerItemInfo avFileInfoToPickerItem(IAVFileInfo fileInfo, File file) {
        PickerUtils.PickerItemInfo pickerItem = new PickerUtils.PickerItemInfo();
        pickerItem.mediaType = fileInfo.getAVFileType() == 2 ? 1 : 0;
        pickerItem.duration = fileInfo.getDuration();
        pickerItem.width = fileInfo.getVideoWidth();
        pickerItem.height = fileInfo.getVideoHeidht();
        pickerItem.path = file.getPath();
        pickerItem.srcFilePath = file.getAbsolutePath();
        pickerItem.fileSystemPath = file.getAbsolutePath();
        pickerItem.needConvert = false;
        return pickerItem;
    }

    /**
     * Copies each converter result field by field, keeping its needConvert flag and labels.
     */
    private List<PickerUtils.PickerItemInfo> simpleItemsToPickerItems(ArrayList<SimplePickerItem> simplePickerItemList) {
        PickerUtils.PickerItemInfo pickerItem;
        List<PickerUtils.PickerItemInfo> pickerItemList = new ArrayList<>();
        for (SimplePickerItem simplePickerItem : simplePickerItemList) {
            pickerItem = new PickerUtils.PickerItemInfo();
            pickerItem.mediaType = simplePickerItem.mediaType;
            pickerItem.duration = simplePickerItem.duration;
            pickerItem.width = simplePickerItem.width;
            pickerItem.height = simplePickerItem.height;
            pickerItem.path = simplePickerItem.path;
            pickerItem.srcFilePath = simplePickerItem.srcFilePath;
            pickerItem.fileSystemPath = simplePickerItem.fileSystemPath;
            pickerItem.needConvert = simplePickerItem.needConvert;
            pickerItem.labelNames = simplePickerItem.labelNames;
            pickerItemList.add(pickerItem);
        }
        return pickerItemList;
    }

    /**
     * 延迟 500 毫秒
     */
    private Observable<Long> createDelayObservable() {
        return Observable.timer(500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Blocks its io thread until the converter calls onFinish or onCancel, then emits one
     * selector.
     */
    private Observable<UserSegmentSelector> createConvertObservable(List<MediaItem> mediaItems) {
        return Observable.create(new ObservableOnSubscribe<UserSegmentSelector>() {
            @Override
            public void subscribe(ObservableEmitter<UserSegmentSelector> emitter) throws Exception {
                Debugger.logDebug(TAG, "subscribe");
                List<PickerUtils.PickerItemInfo> pickerItemInfoList = new ArrayList<>();
                // A count of one lets the converter's callback release the waiting subscribe call;
                // whichever of onFinish or onCancel runs first releases it.
                CountDownLatch countDownLatch = new CountDownLatch(1);
                ConvertUtile convertUtile = new ConvertUtile(getAppContext(), new IConvertUtileListion() {
                    @Override
                    public void onStart() {
                        // Status 10001 is posted through MainSwitchHandler rather than set
                        // directly from the converter's callback.
                        MainSwitchHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                statusData.setValue(10001);
                            }
                        });
                    }

                    @Override
                    public void onFinish(ArrayList<SimplePickerItem> simplePickerItemList) {
                        Debugger.logDebug(TAG, "loadData endConvert simplePickerItemList.size = " + simplePickerItemList.size());
                        // The items are added before countDown, so they are in the list when await
                        // returns.
                        pickerItemInfoList.addAll(simpleItemsToPickerItems(simplePickerItemList));
                        countDownLatch.countDown();
                    }

                    @Override
                    public void onCancel() {
                        Debugger.logError(TAG, "loadData convertTimeout!");
                        countDownLatch.countDown();
                    }

                    @Override
                    public void onError() {
                    }
                });
                convertUtile.startConvert((List) mediaItems);
                // If the wait is interrupted, the stack trace is printed and the method continues
                // with whatever items were collected.
                try {
                    // 阻塞等待转码结束
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Debugger.logDebug(TAG, "countDownLatch await end");
                // When conversion was cancelled or returned nothing, the gallery entries are used
                // unconverted, so the selector gets an empty list only if mediaItems is empty.
                if (pickerItemInfoList.isEmpty()) {
                    pickerItemInfoList.addAll(mediaItemsToPickerItems(mediaItems));
                }
                UserSegmentSelector selector = new UserSegmentSelector();
                selector.setPickerItemList(pickerItemInfoList);
                // Uses the same fixed-duration settings as scanLocalFiles, so both paths give the
                // editor alike selectors.
                selector.setFixedDurationEnabled(true);
                selector.setFixedDuration(13000000L);
                emitter.onNext(selector);
            }
        }).subscribeOn(Schedulers.io());
    }

    private Context getAppContext() {
        return AppUtil.getInstance().getAppGlobal().getContext();
    }


    /**
     * A null template, entity or tab is only logged. Otherwise status 10002 is set, and a tab that
     * already has a sample folder path is published at once. If the path is empty, the sample is
     * downloaded and the tab is published only from onErrorMessage; onComplete and onFailed
     * publish nothing.
     */
    public void downloadAiTabSample(Template detailsTemplate) {
        if (detailsTemplate == null) {
            Debugger.logError(TAG, "downloadAiTabSample Template == null");
            return;
        }
        if (detailsTemplate.getEntity() == null) {
            Debugger.logError(TAG, "downloadAiTabSample TemplateEntity == null");
            return;
        }
        AiTabEntity aiTab = AiTabTableHelper.getInstance().getTabById(detailsTemplate.getEntity().getAiTabId());
        if (aiTab == null) {
            Debugger.logError(TAG, "downloadAiTabSample tabById == null");
            return;
        }
        statusData.setValue(10002);
        if (TextUtil.isEmpty(aiTab.getSampleDirPath())) {
            TemplateManager.getInstance().downloadSample(aiTab, new FileDownloadListener() {
                @Override
                public void onProgress(int percent) {
                }

                @Override
                public void onComplete(String filePath) {
                }

                @Override
                public void onFailed(int errCode) {
                    Debugger.logDebug(TAG, "onError downloadAiTabSample errCode:" + errCode);
                }

                @Override
                public void onErrorMessage(String errorMessage) {
                    // Reads the tab again by id instead of reusing aiTab, so the published entity
                    // is the table's current row.
                    AiTabEntity entity = AiTabTableHelper.getInstance().getTabById(aiTab.getTabId());
                    aiTabData.setValue(entity);
                }
            });
        } else {
            aiTabData.setValue(aiTab);
        }
    }

    /**
     * Runs synchronously on the caller's thread. It lists the folder at aiSample, sorts the files
     * by numeric name, keeps media files, and asks the engine for each one's file info. Example:
     * 10.mp4, 2.png and cover.jpg become 2.png, 10.mp4, cover.jpg.
     */
    public UserSegmentSelector scanLocalFiles(String aiSample) {
        List<PickerUtils.PickerItemInfo> pickerItemInfoList = new ArrayList<>();
        ArrayList<File> aiFiles = FileUtil.listFiles(aiSample);
        //根据文件名排序
        sortByNumericName(aiFiles);
        for (File file : aiFiles) {
            if (!isMediaFile(file)) {
                continue;
            }
            PickerUtils.PickerItemInfo pickerItemInfo = avFileInfoToPickerItem(EditorEngineGlobalContext.getInstance().getAVFileInfo(file.getAbsolutePath()), file);
            pickerItemInfoList.add(pickerItemInfo);
        }
        UserSegmentSelector selector = new UserSegmentSelector();
        selector.setPickerItemList(pickerItemInfoList);
        selector.setFixedDurationEnabled(true);
        selector.setFixedDuration(13000000L);
        return selector;
    }

    private boolean isMediaFile(File file) {
        // The suffix match is case sensitive, so files ending in .MP4 or .JPG are skipped.
        return file.getName().endsWith(".mp4") || file.getName().endsWith(".png") || file.getName().endsWith(".jpg");
    }

    /**
     * Compares the name part before the first dot as an integer, so 2.png comes before 10.mp4,
     * unlike string order. A file whose prefix is not all digits is placed after the file it is
     * compared with.
     */
    private void sortByNumericName(ArrayList<File> flies) {
        flies.sort(new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
                String[] s1 = file1.getName().split("\\.");
                if (!TextUtil.isDigitsOnly(s1[0])) {
                    return 1;
                }
                String[] s2 = file2.getName().split("\\.");
                if (!TextUtil.isDigitsOnly(s2[0])) {
                    return -1;
                }
                return Integer.valueOf(s1[0]) - Integer.valueOf(s2[0]);
            }
        });
    }

    public LiveData<UserSegmentSelector> getSelectorLiveData() {
        return selectorData;
    }

    public LiveData<AiTabEntity> getAiTabLiveData() {
        return aiTabData;
    }

    public LiveData<TemplateEntity> getTemplateLiveData() {
        return templateData;
    }

    public LiveData<Integer> getStatusLiveData() {
        return statusData;
    }

    public LiveData<ArrayList<Integer>> getRecommendIdLiveData() {
        return recommendIdData;
    }

    /**
     * 终止当前任务
     */
    public void releaseConvert() {
        // Does nothing when no chain was started or the chain is already disposed, so repeated
        // calls are harmless.
        if (convertDisposable != null && !convertDisposable.isDisposed()) {
            convertDisposable.dispose();
        }
    }

}
