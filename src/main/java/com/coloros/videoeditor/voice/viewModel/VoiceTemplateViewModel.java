/*
 * Turns a parsed voice command into template timelines. loadData cancels earlier work, posts the
 * title and 0% progress, then runs the rest on an io thread. Each material's media URIs are
 * resolved through the gallery provider into MediaItems, converted with ConvertUtile (the thread
 * waits on a latch), and wrapped in a fixed-duration UserSegmentSelector inside a Request. Each
 * Request runs through a DownloadChain, which posts progress to loadingData, and its timelines
 * land in resultData on the main thread. The downloadChain and loadDisposable fields are shared
 * between that pipeline and cancel, which stops both.
 */
package com.coloros.videoeditor.voice.viewModel;

import android.app.Application;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.Utils;
import com.coloros.videoeditor.editor.pojo.ConvertUtile;
import com.coloros.videoeditor.editor.pojo.IConvertUtileListion;
import com.coloros.videoeditor.editor.pojo.SimplePickerItem;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.utils.FileConvertUtil;
import com.coloros.videoeditor.gallery.data.DataManager;
import com.coloros.videoeditor.gallery.data.LocalImage;
import com.coloros.videoeditor.gallery.data.LocalMediaItem;
import com.coloros.videoeditor.gallery.data.LocalVideo;
import com.coloros.videoeditor.gallery.data.MediaItem;
import com.coloros.videoeditor.gallery.data.MediaLableManage;
import com.coloros.videoeditor.gallery.data.Path;
import com.coloros.videoeditor.gallery.util.GalleryOpenProviderHelper;
import com.coloros.videoeditor.gallery.util.MediaUtils;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.template.UserSegmentSelector;
import com.coloros.videoeditor.util.PickerUtils;
import com.coloros.videoeditor.voice.VoiceStatistic;
import com.coloros.videoeditor.voice.data.VoiceDataModel;
import com.coloros.videoeditor.voice.download.chain.DownloadChain;
import com.coloros.videoeditor.voice.download.template.Download;
import com.coloros.videoeditor.voice.download.template.RecommendTemplateDownload;
import com.coloros.videoeditor.voice.download.template.Request;
import com.coloros.videoeditor.voice.download.template.Response;
import com.coloros.videoeditor.voice.download.template.SmartTemplateDownload;
import com.coloros.videoeditor.voice.download.template.TemplateDownloadManager;
import com.coloros.videoeditor.voice.download.template.TemplateListDownload;
import com.pribelio.statistic.impl.AppLaunchStatistics;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * UI code reads the outcome only through the three LiveData getters.
 */
public class VoiceTemplateViewModel extends AndroidViewModel {

    /**
     * Carries the loading flag, message text and percentage. It is set with setValue at the start
     * and on error, and with postValue from download callbacks.
     */
    private MutableLiveData<VoiceTemplateLoadingData> loadingData = new MutableLiveData<>();

    /**
     * The spoken text from the voice data, wrapped in curly quotes.
     */
    private MutableLiveData<String> titleData = new MutableLiveData<>();

    /**
     * A result with null timelines means the download produced nothing. A null value means the
     * pipeline failed before that point.
     */
    private MutableLiveData<VoiceTemplateResult> resultData = new MutableLiveData<>();

    /**
     * Subscription of the current loadData run, disposed by cancel.
     */
    private Disposable loadDisposable;

    /**
     * Assigned inside downloadAllTemplate's subscribe on the io thread, and read and cleared by
     * cancel. Only the most recently created chain is kept.
     */
    private DownloadChain downloadChain;

    private VoiceStatistic statistic = new VoiceStatistic();

    public VoiceTemplateViewModel(Application application) {
        super(application);
        // The statistics are seeded with the app launch timestamp taken from AppLaunchStatistics.
        statistic.initWithStartTime(application, AppLaunchStatistics.getInstance().getStartTimestamp());
    }

    /**
     * Must run on the main thread because it calls setValue. voiceDataString goes unchanged into
     * every Request as "voice_data". voiceDataModel supplies the materials, the original text and
     * the keywords.
     */
    public void loadData(String voiceDataString, VoiceDataModel voiceDataModel) {
        Debugger.debug("VoiceTemplateViewModel", "loadData voiceDataModel,voiceDataString" + voiceDataString);
        // Passing false stops any earlier chain and subscription without reporting a user cancel.
        cancel(false);
        titleData.setValue("“" + voiceDataModel.getOriginContent() + "”");
        loadingData.setValue(new VoiceTemplateLoadingData(true,
                String.format(getAppContext().getResources().getString(R.string.voice_template_match), "0%"), 0));
        // Emits the whole material list once. A null or empty list goes straight to handleError.
        loadDisposable = Observable.create(new ObservableOnSubscribe<List<VoiceDataModel.MaterialsModel>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<VoiceDataModel.MaterialsModel>> emitter) throws Exception {
                        List<VoiceDataModel.MaterialsModel> materials = voiceDataModel.getMaterials();
                        if (materials == null || materials.isEmpty()) {
                            emitter.onError(new Throwable("loadData materials is empty"));
                        } else {
                            emitter.onNext(materials);
                            emitter.onComplete();
                        }
                    }
                }).flatMap(new Function() {
                    @Override
                    public Object apply(Object object) throws Exception {
                        // Splits the list so each material becomes its own Request and download.
                        return toMaterialObservable((List<VoiceDataModel.MaterialsModel>) object);
                    }

                    private ObservableSource<VoiceDataModel.MaterialsModel> toMaterialObservable(List<VoiceDataModel.MaterialsModel> materials) throws Exception{
                        return Observable.fromIterable(materials);
                    }
                }).map(new Function() {
                    @Override
                    public Object apply(Object object) throws Exception {
                        return toRequest((VoiceDataModel.MaterialsModel) object);
                    }

                    // Runs on the io thread once per material. Any exception thrown here ends the
                    // whole stream through handleError, so one unusable material stops the others
                    // as well.
                    private Request toRequest(VoiceDataModel.MaterialsModel material) throws Exception {
                        List<VoiceDataModel.MaterialsInfo> list = material.getMaterialInfos();
                        if (list == null || list.isEmpty()) {
                            throw new Exception("loadData material is null");
                        }
                        ArrayList<String> mediaIdList = new ArrayList<>();
                        for (VoiceDataModel.MaterialsInfo info : list) {
                            // URIs without a parseable id give null and are skipped rather than
                            // failing the material.
                            String mediaId = parseMediaId(info.getUri());
                            if (TextUtil.isEmpty(mediaId)) {
                                continue;
                            }
                            mediaIdList.add(mediaId);
                        }
                        // Fails only when none of the URIs gave an id.
                        if (mediaIdList.isEmpty()) {
                            throw new Exception("loadData mediaIdList is empty!");
                        }
                        // Returns null when the provider query gives no cursor, and skips rows
                        // that are neither image nor video.
                        List<MediaItem> mediaItemList = loadMediaItems(mediaIdList);
                        if (mediaItemList == null || mediaItemList.isEmpty()) {
                            throw new Exception("loadData mediaItemList is empty");
                        }
                        Debugger.debug("VoiceTemplateViewModel", "loadData mediaIdList.size = " + mediaIdList.size() + ", mediaItemList.size = " + mediaItemList.size());

                        List<PickerUtils.PickerItemInfo> pickerItemInfoList = new ArrayList<>();
                        // startConvert reports back through callbacks. onFinish and onError each
                        // release this latch, so await returns after one of them.
                        CountDownLatch countDownLatch = new CountDownLatch(1);
                        new ConvertUtile(getAppContext(), new IConvertUtileListion() {

                            @Override
                            public void onError() {
                                // Nothing is added on this path, so the fallback mapping below
                                // runs.
                                Debugger.error("VoiceTemplateViewModel", "loadData convertTimeout!");
                                countDownLatch.countDown();
                            }

                            @Override
                            public void onFinish(ArrayList<SimplePickerItem> simplePickerItemList) {
                                Debugger.debug("VoiceTemplateViewModel", "loadData endConvert simplePickerItemList.size = "
                                        + simplePickerItemList.size());
                                // Converted items are copied field by field into picker infos.
                                pickerItemInfoList.addAll(toPickerInfos(simplePickerItemList));
                                countDownLatch.countDown();
                            }

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onCancel() {

                            }
                        }).startConvert(mediaItemList);

                        // 等待转换结束或超时
                        countDownLatch.await();
                        Debugger.debug("VoiceTemplateViewModel", "countDownLatch await end");

                        // Fallback when conversion failed or returned nothing: the media items are
                        // mapped directly, with needConvert false.
                        if (pickerItemInfoList.isEmpty()) {
                            pickerItemInfoList.addAll(mediaItemsToPickerInfos(mediaItemList));
                        }

                        if (pickerItemInfoList.isEmpty()) {
                            throw new Exception("loadData pickerItemInfoList is empty");
                        }

                        // The selector holds the picker items. downloadAllTemplate later copies
                        // them into the result next to the timelines.
                        UserSegmentSelector selector = new UserSegmentSelector();
                        selector.setPickerItemList(pickerItemInfoList);
                        selector.setFixedDurationEnabled(true);
                        selector.setFixedDuration(13000000L);

                        // Carries the original text and the raw voice data as extras, flags a
                        // movie template without preferring movie, and attaches the selector.
                        return new Request().setMode(3)
                                .putExtra("original_text", voiceDataModel.getOriginContent())
                                .putExtra("voice_data", voiceDataString)
                                .setMovieTemplate(true).setPreferMovie(false).setSelector(selector);
                    }
                }).concatMap(request -> downloadTemplates(voiceDataModel, (Request) request))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object object) throws Exception {
                        // Called once per material, in order, because of concatMap. With several
                        // materials, each result replaces the previous value.
                        handleResult((VoiceTemplateResult) object);
                    }

                    private void handleResult(VoiceTemplateResult data) throws Exception {
                        // An empty result object is posted instead of null, so observers can tell
                        // "no timelines" apart from the error path, which posts null.
                        if (data.timelines == null || data.timelines.isEmpty()) {
                            Debugger.error("VoiceTemplateViewModel", "loadData error");
                            resultData.setValue(new VoiceTemplateResult());
                        } else {
                            Debugger.debug("VoiceTemplateViewModel", "loadData onSuccess, data.size = " + data.timelines.size());
                            resultData.setValue(data);
                        }
                    }
                }, new Consumer() {
                    @Override
                    public void accept(Object object) throws Exception {
                        handleError((Throwable) object);
                    }

                    private void handleError(Throwable error) throws Exception {
                        Debugger.error("VoiceTemplateViewModel", "loadData onError! msg = " + error.getMessage());
                        // Hides the loading state before the null result is posted.
                        loadingData.setValue(new VoiceTemplateLoadingData(false, "", 0));
                        resultData.setValue(null);
                    }
                });
    }

    /**
     * Wrapper with raw types for the concatMap lambda, with the argument order swapped.
     */
    private ObservableSource downloadTemplates(VoiceDataModel voiceDataModel, Request request) throws Exception {
        return downloadAllTemplate(request, voiceDataModel);
    }

    public VoiceStatistic getStatistic() {
        return statistic;
    }

    /**
     * Copies each SimplePickerItem into a new PickerItemInfo. The labelNames reference is shared,
     * not copied.
     */
    private List<PickerUtils.PickerItemInfo> toPickerInfos(ArrayList<SimplePickerItem> list) {
        List<PickerUtils.PickerItemInfo> pickerInfos = new ArrayList<>();
        for (SimplePickerItem item : list) {
            PickerUtils.PickerItemInfo info = new PickerUtils.PickerItemInfo();
            info.mediaType = item.mediaType;
            info.duration = item.duration;
            info.width = item.width;
            info.height = item.height;
            info.path = item.path;
            info.srcFilePath = item.srcFilePath;
            info.fileSystemPath = item.fileSystemPath;
            info.needConvert = item.needConvert;
            info.labelNames = item.labelNames;
            pickerInfos.add(info);
        }
        return pickerInfos;
    }


    /**
     * Stops the chain first so execute can return, then disposes the subscription. Only forUser
     * true also reports a cancel event to statistics.
     */
    public void cancel(boolean forUser) {
        Debugger.debug("VoiceTemplateViewModel", "cancel");
        if (downloadChain != null) {
            downloadChain.cancel();
            downloadChain = null;
        }
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
        // Cleared even when already disposed, so the next call starts from a clean state.
        loadDisposable = null;
        if (forUser) {
            getStatistic().getTimeConsumingStatistics()
                    .createEvent("resource_download")
                    .putParam("download_status", "cancel")
                    .report();
        }
    }

    public MutableLiveData<VoiceTemplateLoadingData> getLoadingData() {
        return loadingData;
    }

    public MutableLiveData<String> getTitleData() {
        return titleData;
    }

    public MutableLiveData<VoiceTemplateResult> getResultData() {
        return resultData;
    }

    private String parseMediaId(String uriStr) {
        if (TextUtils.isEmpty(uriStr)) {
            return null;
        }

        try {
            return String.valueOf(ContentUris.parseId(Uri.parse(uriStr)));
        } catch (Exception e) {
            Debugger.error("VoiceTemplateViewModel",
                    "getMediaIdByUriString error! msg = " + e.getMessage() + ", uriStr = " + uriStr);
        }
        return null;
    }

    private List<MediaItem> loadMediaItems(ArrayList<String> mediaIdList) {
        ArrayList<MediaItem> mediaItemList = new ArrayList<>();
        // Rows come newest first (ties broken by larger _id), and that order carries into the
        // picker items.
        Cursor cursor = GalleryOpenProviderHelper.queryByMediaIds(getAppContext(),
                mediaIdList, "date_modified DESC, _id DESC");

        if (cursor == null) {
            Debugger.error("VoiceTemplateViewModel", "loadMediaItemListByMediaIds cursor is null");
            return null;
        }

        MediaLableManage labelManage = new MediaLableManage();
        Debugger.debug("VoiceTemplateViewModel", "loadCategoryLableData");
        // Category labels are loaded before the loop so that MediaLableManage.getLabels can supply
        // tags for each row.
        labelManage.loadCategoryLabels();
        LocalMediaItem.LocalMediaType mediaType = LocalMediaItem.LocalMediaType.TYPE_UNKNOWN;
        try {

            // An exception partway through keeps the items collected so far. The cursor is closed
            // in every case.
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                int internalMediaType = cursor.getInt(
                        cursor.getColumnIndex("media_type"));

                // media_type 1 为图片, 3 为视频
                Path path;
                // Rows of any other media_type value are skipped.
                if (internalMediaType == 1) {
                    mediaType = LocalMediaItem.LocalMediaType.TYPE_IMAGE;
                    path = LocalImage.ITEM_PATH.getChild(id);

                } else if (internalMediaType == 3) {
                    mediaType = LocalMediaItem.LocalMediaType.TYPE_VIDEO;
                    path = LocalVideo.ITEM_PATH.getChild(id);
                } else {
                    continue;
                }

                MediaItem mediaItem = createMediaItem(path, cursor, DataManager.getInstance(),
                        getAppContext(), mediaType);
                // createMediaItem gives null only for types other than image or video.
                if (mediaItem == null) {
                    continue;
                }
                mediaItem.setTags(MediaLableManage.getLabels(id));
                mediaItemList.add(mediaItem);
            }
        } catch (Exception e) {
            Debugger.warn("VoiceTemplateViewModel", e.getMessage());
        } finally {
            Utils.closeQuietly(cursor);
        }

        return mediaItemList;
    }

    /**
     * Reuses a cached object from DataManager, rebinding it to the current cursor row, or builds a
     * new LocalImage or LocalVideo from that row. TYPE_UNKNOWN leaves the result null.
     */
    private MediaItem createMediaItem(Path path, Cursor cursor,
                                      DataManager dataManager,
                                      Context context,
                                      LocalMediaItem.LocalMediaType type) {
        LocalMediaItem mediaItem = (LocalMediaItem) dataManager.peekMediaObject(path);
        if (mediaItem != null) {
            (mediaItem).bindCursor(cursor);
        } else {
            switch (type) {
                case TYPE_IMAGE:
                    mediaItem = new LocalImage(path, context, cursor, true);
                    break;
                case TYPE_VIDEO:
                    mediaItem = new LocalVideo(path, context, cursor, true);
                    break;
            }
        }

        return mediaItem;
    }

    /**
     * Cold observable: nothing runs until concatMap subscribes. subscribe then builds the chain,
     * stores it in the field so cancel can reach it, and runs execute on the subscribing io
     * thread.
     */
    private Observable<VoiceTemplateResult> downloadAllTemplate(Request request, VoiceDataModel voiceDataModel) {
        Debugger.debug("VoiceTemplateViewModel", "downLoadAllTemplate start");
        return Observable.create(new ObservableOnSubscribe<VoiceTemplateResult>() {

            @Override
            public void subscribe(ObservableEmitter<VoiceTemplateResult> emitter) throws Exception {
                downloadChain = TemplateDownloadManager.getInstance().createChain(request,
                        new Download.IChainListener() {
                            // The Download most recently reported by onDownloadStart.
                            // formatProgress uses it to choose the wording.
                            Download download = null;

                            @Override
                            public void onDownloadFinish(Download download) {
                                Debugger.debug("VoiceTemplateViewModel", "onComplete");
                                // After dispose, the 100% update is dropped so a cancelled run
                                // does not show progress.
                                if (emitter.isDisposed()) {
                                    return;
                                }
                                // postValue is used because, unlike setValue, it may be called
                                // from any thread.
                                loadingData.postValue(new VoiceTemplateLoadingData(true,
                                        String.format(getAppContext().getResources().getString(R.string.voice_template_downing), "100%"),
                                        100));
                            }

                            private String formatProgress(int progress) {
                                // In right-to-left layouts the percent sign comes first: 40
                                // becomes "%40", otherwise "40%".
                                String lable = ScreenUtils.isLayoutRtl(getAppContext()) ? "%" + progress : progress + "%";
                                // Recommend and list downloads show the matching message. Every
                                // other download shows the downloading message.
                                if (download instanceof RecommendTemplateDownload || download instanceof TemplateListDownload) {
                                    return String.format(getAppContext().getResources().getString(R.string.voice_template_match), lable);
                                } else {
                                    return String.format(getAppContext().getResources().getString(R.string.voice_template_downing), lable);
                                }
                            }

                            @Override
                            public void onDownloadStart(Download obj) {
                                download = obj;
                            }

                            @Override
                            public void onDownloadResponse(Download download, Response response) {
                                Debugger.debug("VoiceTemplateViewModel", "onFinish");
                                // Only a SmartTemplateDownload that has DownloadInfo reports cost
                                // time, pending count, result and error JSON.
                                if (download instanceof SmartTemplateDownload) {
                                    SmartTemplateDownload.DownloadInfo info = ((SmartTemplateDownload) download).getDownloadInfo();
                                    if (null != info) {
                                        getStatistic().getTimeConsumingStatistics()
                                                .createEvent("resource_download")
                                                .putLongParam("download_duration", info.costTime)
                                                .putLongParam("download_size", info.pendingCount)
                                                .putParam("download_status", info.result)
                                                .putParam("download_fail_reason", info.getErrorJson())
                                                .report();
                                    }
                                }
                            }

                            @Override
                            public void onProgress(float progress) {
                                Debugger.debug("VoiceTemplateViewModel", "onProgress:" + progress);
                                if (!emitter.isDisposed()) {
                                    // The fractional part is dropped, so 42.9 shows as 42.
                                    int progress2 = (int) progress;
                                    loadingData.postValue(new VoiceTemplateLoadingData(true,
                                            formatProgress(progress2), progress2));
                                }
                            }
                        }, 1);

                // Blocks until the chain finishes. Its timelines are paired with the selector's
                // picker items.
                Response response = downloadChain.execute();
                VoiceTemplateResult result = new VoiceTemplateResult(response.getTimelines(), request.getSelector().getPickerItemList());
                // Topics come from the response's "topic" map. settingsJson is the keywords
                // serialised to JSON.
                result.topics = response.getMap("topic", Integer.class, String.class);
                result.settingsJson = JsonUtil.toJson(voiceDataModel.getKeywords());
                emitter.onNext(result);
                emitter.onComplete();
            }
        });
    }

    /**
     * Builds picker infos directly from media items when conversion produced nothing.
     */
    private List<PickerUtils.PickerItemInfo> mediaItemsToPickerInfos(List<MediaItem> mediaItemList) {
        List<PickerUtils.PickerItemInfo> pickerList = new ArrayList<>();
        for (int count = 0; count < mediaItemList.size(); count++) {
            MediaItem mediaItem = mediaItemList.get(count);
            PickerUtils.PickerItemInfo item = new PickerUtils.PickerItemInfo();
            item.path = mediaItem.getFilePath();
            item.srcFilePath = mediaItem.getFilePath();
            item.fileSystemPath = mediaItem.getSubtitle();
            item.width = mediaItem.getWidth();
            item.height = mediaItem.getHeight();
            // 媒体类型 4 对应视频(0), 其余为图片(1)
            item.mediaType = (mediaItem.getMediaType() == 4) ? 0 : 1;
            item.needConvert = false;
            // Only videos get a duration read from the file. Images keep the default.
            if (item.mediaType == 0) {
                item.duration = FileConvertUtil.getVideoFileDuration(item.path);
            }
            // For images rotated by 90 or 270 degrees, width and height are swapped: 4000x3000
            // becomes 3000x4000.
            if (item.mediaType == 1 && MediaUtils.isRotated90or270(mediaItem.getRotationDefault())) {
                int temp = item.width;
                item.width = item.height;
                item.height = temp;
            }
            item.labelNames = mediaItem.getTags();
            pickerList.add(item);
        }
        return pickerList;
    }

    private Context getAppContext() {
        return getApplication().getApplicationContext();
    }

    /**
     * Progress state for the UI. loading false with an empty message means loading ended with an
     * error.
     */
    public static class VoiceTemplateLoadingData {

        public boolean loading;

        public String message;

        public int progress = 0;

        public VoiceTemplateLoadingData(boolean loading, String message, int progress) {
            this.loading = loading;
            this.message = message;
            this.progress = progress;
        }
    }

    /**
     * The no-argument constructor leaves every field null and is used as the empty result.
     */
    public static class VoiceTemplateResult {

        public VoiceTemplateResult() {
            // Do nothing.
        }

        public List<ITimeline> timelines;

        public List<PickerUtils.PickerItemInfo> pickerItems;

        public Map<Integer, String> topics;

        public String settingsJson;

        public VoiceTemplateResult(List<ITimeline> timelines, List<PickerUtils.PickerItemInfo> pickerItems) {
            this.timelines = timelines;
            this.pickerItems = pickerItems;
        }
    }
}
