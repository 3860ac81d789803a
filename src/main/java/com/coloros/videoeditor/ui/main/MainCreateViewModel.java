/*
 * Supplies the create tab's data. load posts a loading state, then the template video feed from
 * the injected provider, into resultLiveData, and then calls refreshAll, which starts a gallery
 * label scan and two AB test requests. The scan runs on the app thread pool: it collects the media
 * from two album day-queries, sorts them by duration, stores them in mediaItems and submits each
 * one to IdentifyLabelHelper. A later attachLabels call stops that work and tallies the labels
 * into labelCounts and labelSource, which the getters expose. Other methods fetch update modules,
 * story consent, the cached feed and cartoon state into their own live data or preferences.
 */
package com.coloros.videoeditor.ui.main;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.common.base.BaseApplication;
import com.coloros.common.base.BaseViewModel;
import com.coloros.common.data.AbTestResponseBean;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.ContextUtil;
import com.coloros.common.utils.DateUtils;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.PrefUtils;
import com.coloros.common.utils.Utils;
import com.coloros.videoeditor.editor.pojo.update.InterestedFeedInfo;
import com.coloros.videoeditor.gallery.data.DataManager;
import com.coloros.videoeditor.gallery.data.LocalImage;
import com.coloros.videoeditor.gallery.data.LocalMediaItem;
import com.coloros.videoeditor.gallery.data.LocalVideo;
import com.coloros.videoeditor.gallery.data.MediaItem;
import com.coloros.videoeditor.gallery.data.Path;
import com.coloros.videoeditor.gallery.model.AlbumItem;
import com.coloros.videoeditor.gallery.util.AlbumLoader;
import com.coloros.videoeditor.gallery.util.GalleryOpenProviderHelper;
import com.coloros.videoeditor.repository.MainModuleRepository;
import com.coloros.videoeditor.resource.data.UpdateNewBean;
import com.coloros.videoeditor.template.TemplateManager;
import com.coloros.videoeditor.template._api.ITemplateProvider;
import com.coloros.videoeditor.template.pojo.VideoFeed;
import com.coloros.videoeditor.threedcartoon.bean.ThreeDCartoonListResponse;
import com.coloros.videoeditor.threedcartoon.manager.ThreeDCartoonListManager;
import com.coloros.videoeditor.update.manager.VersionUpdateManager;
import com.coloros.videoeditor.util.IdentifyLabelHelper;
import com.coloros.videoeditor.wonderfulstory.WondefulStoryManager;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MainCreateViewModel extends BaseViewModel<VideoFeed> {
    private static final String RANDOM_LABEL_NAME = "random_recommend";
    /**
     * Formats a day as a year-month-day string with Chinese unit characters; identifyGalleryLabels
     * passes it to AlbumLoader to pick the day's album, and uses it from the pool thread.
     */
    private final DateFormat dateFormat = new SimpleDateFormat(
            "yyyy年MM月dd日", Locale.getDefault());
    /**
     * Set by the ARouter injector during construction, so it must stay non-private. Every method
     * that uses it checks it for null first.
     */
    @Autowired
    ITemplateProvider mTemplateProvider;
    private final Path imagePath = LocalImage.ITEM_PATH;
    private final Path videoPath = LocalVideo.ITEM_PATH;
    /**
     * Cap used by attachLabels. Because the loop breaks only when the counter exceeds this value,
     * up to 21 items are tallied.
     */
    private final int pageSize2 = 20;
    private Disposable templateDisposable;
    /**
     * Set to the current time at the start of each load, before any result arrives.
     */
    public long lastRefreshTime = 0;
    /**
     * 请求更新模块接口
     */
    private MutableLiveData<Resource<List<UpdateNewBean>>> updateNewLiveData = new MutableLiveData<>();
    private MutableLiveData<Resource<Boolean>> consentLiveData = new MutableLiveData<>();
    private MutableLiveData<Resource<VideoFeed>> videoFeedLiveData = new MutableLiveData<>();
    private Disposable aiAbTestDisposable;
    private Disposable materialAbTestDisposable;

    private IdentifyLabelHelper identifyLabelHelper;
    /**
     * map of labels count
     */
    private HashMap<String, Integer> labelCounts = new HashMap<>();
    /**
     * source of labels
     */
    private String labelSource = RANDOM_LABEL_NAME;
    /**
     * media item list
     */
    private List<MediaItem> mediaItems = new ArrayList<>();

    public InterestedFeedInfo getInterestedFeedInfo() {
        return VersionUpdateManager.getInstance().getInterestedFeedInfo();
    }


    /**
     * Injection must run here so that mTemplateProvider is set before load or any other method
     * uses it.
     */
    public MainCreateViewModel() {
        ARouter.getInstance().inject(this);
    }

    @Override
    public void load() {
        lastRefreshTime = System.currentTimeMillis();
        // The loading state is posted before the request so observers see it first. Without a
        // provider, nothing else reaches resultLiveData.
        resultLiveData.postValue(Resource.loadingEmpty());

        if (mTemplateProvider != null) {
            templateDisposable = mTemplateProvider.getVideoFeed(10)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<VideoFeed>() {
                        @Override
                        public void accept(VideoFeed videoFeed) throws Exception {
                            Resource<VideoFeed> resource;
                            // A feed counts as a success only when its tab list is non-empty; a
                            // null feed or empty list posts empty. A failure posts an error
                            // carrying the throwable's message.
                            if (videoFeed != null && videoFeed.getTabList() != null && videoFeed.getTabList().size() != 0) {
                                resource = Resource.success(videoFeed);
                            } else {
                                resource = Resource.empty();
                            }
                            resultLiveData.postValue(resource);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            resultLiveData.postValue(Resource.error(throwable.getMessage(), null));
                        }
                    });
        }
        // refreshAll runs whether or not a provider exists, so label scanning and the AB tests
        // start on every load.
        refreshAll();
    }

    /**
     * 刷新数据
     */
    public void refreshAll() {
        identifyGalleryLabels();
        requestAiMaterialAbTest();
        requestMaterialButtonAbTest();
    }

    /**
     * 拉取AI素材abtest
     */
    public void requestAiMaterialAbTest() {
        int aiEditorAbTestResult;
        boolean cacheTemplate = NetworkUtils.isConnected(ContextUtil.getAppContext());
        // The request goes out only when the network is connected and no result is stored yet; the
        // stored value reads -1 when the key is absent. The key read here is the same one passed
        // as the third argument to requestABTestResult.
        if (cacheTemplate) {
            aiEditorAbTestResult = PreferenceManager.getDefaultSharedPreferences(ContextUtil.getAppContext())
                    .getInt("key_ai_material_ab_test_rnd_result", -1);
            Debugger.logDebug("MainCreateViewModel", "mAiEditorAbTestResult : " + aiEditorAbTestResult);
            if (aiEditorAbTestResult == -1) {
                // Any earlier pending request is disposed first, so at most one such subscription
                // is live.
                if (aiAbTestDisposable != null && !aiAbTestDisposable.isDisposed()) {
                    aiAbTestDisposable.dispose();
                }
                aiAbTestDisposable = TemplateManager.getInstance().requestABTestResult("MusicTemplateService.getVersionAbtest",
                        "ai_material_ab_test_pref_expid", "key_ai_material_ab_test_rnd_result")
                        .subscribe(new Consumer<AbTestResponseBean>() {
                            @Override
                            public void accept(AbTestResponseBean abTestResponseBean) throws Exception {
                                if (abTestResponseBean != null) {
                                    Debugger.logDebug("MainCreateViewModel", "abTestResponseBean : isHit :" + abTestResponseBean.getIsHit());
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                            }
                        });
            }
        }
    }

    /**
     * 拉取abtest
     */
    public void requestMaterialButtonAbTest() {
        int resultRnd;
        if (NetworkUtils.isConnected(ContextUtil.getAppContext())) {
            resultRnd = PreferenceManager.getDefaultSharedPreferences(ContextUtil.getAppContext())
                    .getInt("key_ai_material_button_ab_test_rnd_result", -1);
            // Same rule as the AI material request: the network is connected, and no result is
            // stored under the key that is also passed as the third argument. Any pending request
            // is disposed before a new one starts.
            if (resultRnd == -1) {
                if (materialAbTestDisposable != null && !materialAbTestDisposable.isDisposed()) {
                    materialAbTestDisposable.dispose();
                }
                materialAbTestDisposable = TemplateManager.getInstance().requestABTestResult("MaterialButton.getVersionAbtest",
                        "ai_material_button_ab_test_pref_expid", "key_ai_material_button_ab_test_rnd_result")
                        .subscribe(new Consumer<AbTestResponseBean>() {
                            @Override
                            public void accept(AbTestResponseBean abTestResponseBean) throws Exception {
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                            }
                        });
            }
        }
    }

    /**
     * 扫描相册，识别标签
     */
    public void identifyGalleryLabels() {
        // The helper is created once and then reused. If createInstance returns null, the scan
        // still loads media but submits nothing.
        if (identifyLabelHelper == null) {
            identifyLabelHelper = IdentifyLabelHelper.createInstance();
        }
        // Counts are cleared and any earlier identification is cancelled before a new scan, so
        // results from two scans do not mix in labelCounts.
        labelCounts.clear();
        if (identifyLabelHelper != null) {
            identifyLabelHelper.cancelIdentifyLabel();
        }
        // 在后台加载媒体库，识别其中的标签
        BaseApplication.getInstance().getThreadPool().submit(new ThreadPool.Job<Object>() {
            @Override
            public Object run(ThreadPool.JobContext jc) {
                // 加载今日的数据
                Date nowDate = new Date();
                List<AlbumItem> mediaList = AlbumLoader.loadAlbumItems(2, dateFormat.format(nowDate));
                // Media from a second day, offset by one day from now through DateUtils, is
                // appended to the first day's list.
                Date preDate = DateUtils.getOffsetDate(nowDate, 1);
                mediaList.addAll(AlbumLoader.loadAlbumItems(2, dateFormat.format(preDate)));


                // Overwrites the shared list, so an attachLabels call made before this job
                // finishes sees the previous scan's items or an empty list.
                mediaItems = filterMediaItems(mediaList);


                if (identifyLabelHelper != null) {
                    for (MediaItem item : mediaItems) {
                        // Each item is queued by content Uri, flagged as image or not, so the
                        // helper can fill the label cache that attachLabels reads.
                        identifyLabelHelper.submitUriTask(item.getContentUri(), item instanceof LocalImage);
                    }
                }

                return null;
            }
        });
    }

    /**
     * 识别标签关联
     */
    public void attachLabels() {
        // Identification is cancelled first so the cache is read as it stands, not while tasks
        // keep adding to it.
        if (identifyLabelHelper != null) {
            identifyLabelHelper.cancelIdentifyLabel();
        }
        int times = 0;
        HashMap<String, Map<String, Float>> resultInfo = new HashMap<>();
        if (identifyLabelHelper != null) {
            resultInfo = identifyLabelHelper.getLabelCache();
            Debugger.logDebug("MainCreateViewModel", "start  resultInfo size " + resultInfo.size() + ", mediaItems size:" + mediaItems.size());
        }

        // Example: with 30 items, times runs from 0 to 20 before the check 21 > 20 breaks, so the
        // 21 longest items are counted. Items with gallery tags use those tags; the others use the
        // cached identification result keyed by file path.
        for (MediaItem item : mediaItems) {
            if (times > pageSize2) {
                break;
            }
            // labelSource ends up naming the branch taken for the last counted item. It is never
            // reset, so an empty list keeps the previous value, which is random_recommend at
            // first.
            if (item.getTags() != null && !item.getTags().isEmpty()) {
                IdentifyLabelHelper.accumulateLabelCounts(labelCounts, item.getTags());
                labelSource = "gallery_label";
            } else {
                Map<String, Float> itemLabel = resultInfo.get(item.getFilePath());
                IdentifyLabelHelper.accumulateLabelCounts(labelCounts, itemLabel);
                labelSource = "media_parse";
            }

            times++;
        }
    }

    /**
     * 停止识别
     */
    public void stopIdentify() {
        // Does nothing when no scan has created the helper yet.
        if (identifyLabelHelper != null) {
            identifyLabelHelper.destroy();
        }
    }

    public HashMap<String, Integer> getLabelCounts() {
        return labelCounts;
    }

    public String getLabelSource() {
        return labelSource;
    }

    /**
     * filter material
     *
     * @param albumItemList is the list need to filter
     * @return list MediaItem
     */
    private List<MediaItem> filterMediaItems(List<AlbumItem> albumItemList) {
        // A null or empty input returns a new empty list. For each album, the gallery provider
        // gives the recent media ids, and each id is resolved through getMediaItemById; ids that
        // resolve to null are skipped.
        List<MediaItem> mediaItems = new ArrayList<>();
        if (albumItemList == null || albumItemList.isEmpty()) {
            Debugger.logError("MainCreateViewModel", "filterMaterial albumItemList is empty");
            return mediaItems;
        }
        Cursor cursor = null;
        for (AlbumItem albumItem : albumItemList) {
            try {
                // A failure in one album is logged and ends only that album's rows. The finally
                // block closes its cursor before the next album is queried.
                cursor = GalleryOpenProviderHelper.queryRecentMedia(ContextUtil.getAppContext(), albumItem.getAlbumId());
                if (cursor == null) {
                    Debugger.logError("MainCreateViewModel", "filterMaterial cursor is null");
                    continue;
                }
                while (cursor.moveToNext()) {
                    int mediaIdIndex = cursor.getColumnIndex("media_id");
                    // The missing-column check runs per row, so it logs once per row and adds
                    // nothing from that album.
                    if (mediaIdIndex < 0) {
                        Debugger.logError("MainCreateViewModel", "filterMaterial mediaIdIndex < 0");
                        continue;
                    }
                    int mediaId = cursor.getInt(mediaIdIndex);
                    MediaItem mediaItem = getMediaItemById(mediaId);
                    if (mediaItem == null) {
                        Debugger.logError("MainCreateViewModel", "filterMaterial mediaItem is null");
                        continue;
                    }
                    Debugger.logDebug("MainCreateViewModel", "getLabelNames :" + JsonUtil.toJson(mediaItem.getTags()));
                    mediaItems.add(mediaItem);
                }
            } catch (Exception e) {
                Debugger.logError("MainCreateViewModel", "filterMaterial error! msg = " + e.getMessage());
            } finally {
                Utils.closeQuietly(cursor);
            }
        }
        // Sorts by duration, longest first: durations 3000, 12000 and 500 come out as 12000, 3000,
        // 500. attachLabels relies on this order to take the longest items.
        Collections.sort(mediaItems, new Comparator<MediaItem>() {
            @Override
            public int compare(MediaItem o1, MediaItem o2) {
                return Long.valueOf(o2.getDuration()).compareTo(o1.getDuration());
            }
        });
        Debugger.logDebug("MainCreateViewModel", "mediaItemList :" + mediaItems.size());
        return mediaItems;
    }

    /**
     * Queries one media id and builds an item from image or video rows only; rows of other media
     * types are skipped. If several rows qualify, the item from the last one is returned. A null
     * cursor, a missing _id or media_type column, or no qualifying row gives null. On an exception
     * it logs and returns whatever was built so far, and the cursor is closed in every case.
     */
    private MediaItem getMediaItemById(int id) {
        MediaItem mediaItem = null;
        Cursor cursor = GalleryOpenProviderHelper.queryMediaById(ContextUtil.getAppContext(), id);
        try {
            if (cursor == null) {
                Debugger.logError("MainCreateViewModel", "getMediaItemByMediaId cursor is null");
                return null;
            }

            final int indexId = cursor.getColumnIndex("_id");
            final int indexType = cursor.getColumnIndex("media_type");
            if (indexId < 0 || indexType < 0) {
                Debugger.logError("MainCreateViewModel", "getMediaItemByMediaId indexId or indexType < 0 ");
                return null;
            }

            while (cursor.moveToNext()) {
                LocalMediaItem.LocalMediaType localMediaType = LocalMediaItem.LocalMediaType.TYPE_UNKNOWN;
                int id1 = cursor.getInt(indexId);
                int curType = cursor.getInt(indexType);
                Path path = null;
                if (curType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                    localMediaType = LocalMediaItem.LocalMediaType.TYPE_IMAGE;
                    // The path is the image or video root's child keyed by the row's _id, which is
                    // the key DataManager uses to find an object it already holds.
                    path = imagePath.getChild(id1);
                } else if (curType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    localMediaType = LocalMediaItem.LocalMediaType.TYPE_VIDEO;
                    path = videoPath.getChild(id1);
                } else {
                    continue;
                }
                mediaItem = createMediaItem(path, cursor, DataManager.getInstance(),
                        AppUtil.getInstance().getAppGlobal().getContext(), localMediaType);
            }
        } catch (Exception e) {
            Debugger.logError("MainCreateViewModel", "getMediaItemByMediaId error! " + e.getMessage());
        } finally {
            Utils.closeQuietly(cursor);
        }
        return mediaItem;
    }

    /**
     * Reuses the object DataManager already holds for the path and rebinds it to the current
     * cursor row; otherwise it builds a new LocalImage or LocalVideo from the row. An unknown type
     * with no held object returns null. A held object is cast to LocalMediaItem, so any other type
     * stored under the path throws ClassCastException.
     */
    protected MediaItem createMediaItem(Path path, Cursor cursor, DataManager dataManager,
                                        Context context, LocalMediaItem.LocalMediaType localMediaType) {
        LocalMediaItem item = (LocalMediaItem) dataManager.peekMediaObject(path);
        if (item == null) {
            switch (localMediaType) {
                case TYPE_IMAGE:
                    item = new LocalImage(path, context, cursor, true);
                    break;
                case TYPE_VIDEO:
                    item = new LocalVideo(path, context, cursor, true);
                    break;
                default:
                    break;
            }
        } else {
            item.bindCursor(cursor);
        }
        return item;
    }

    /*-----------------------网络视频模板接口------------------------*/

    /**
     * 取消请求视频模板
     */
    public void cancelTemplateRequest() {
        // Disposes the load subscription; the field keeps the disposed instance, and disposing it
        // again has no effect.
        if (templateDisposable != null) {
            templateDisposable.dispose();
        }
    }

    /**
     * 刷新视频模板
     */
    public void requestTemplateByKey(String id) {
        // Only asks the provider to reset the feed for this id; no live data is posted here.
        if (mTemplateProvider != null) {
            mTemplateProvider.resetVideoFeed(id);
        }
    }

    /*-----------------------网络可更新模块接口------------------------*/

    /**
     * 请求可更新模块内容
     */
    public void getUpdateNewInfo() {
        // A null list posts empty. A failure is only logged and leaves updateNewLiveData
        // unchanged. postValue allows publishing from the io thread.
        MainModuleRepository.getInstance().getUpdateList()
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<List<UpdateNewBean>>() {
                    @Override
                    public void accept(List<UpdateNewBean> data) throws Exception {
                        if (data != null) {
                            updateNewLiveData.postValue(Resource.success(data));
                        } else {
                            updateNewLiveData.postValue(Resource.empty());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Debugger.logDebug("MainCreateViewModel", "getUpdateNewInfo(), error: " + throwable.getMessage());
                    }
                });
    }

    public void observeWonderfulStory() {
        // Results are delivered on the main thread, and each one is posted as a success; errors
        // are only logged. The subscription is not kept, so it cannot be cancelled from here.
        WondefulStoryManager.getInstance().checkNewStoryAvailable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consent -> postConsentResult(consent),
                        throwable -> Debugger.logDebug("MainCreateViewModel", "observeWonderfulStory(), error: " + throwable.getMessage()));
    }

    private void postConsentResult(Boolean consent) throws Exception {
        consentLiveData.postValue(Resource.success(consent));
    }

    /*-----------------------UI 层获取数据------------------------*/

    public MutableLiveData<Resource<List<UpdateNewBean>>> getUpdateNewLiveData() {
        return updateNewLiveData;
    }

    public MutableLiveData<Resource<Boolean>> getConsentLiveData() {
        return consentLiveData;
    }

    public MutableLiveData<Resource<VideoFeed>> getVideoFeedLiveData() {
        return videoFeedLiveData;
    }

    public void refreshThreeDCartoonState(final Context context) {
        // The display preference is set true only when the response has a non-empty data list. A
        // null response or an empty list sets it false, and an error leaves it as it was.
        ThreeDCartoonListManager.getInstance().queryCartoonList(0).subscribe(new SingleObserver<ThreeDCartoonListResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(ThreeDCartoonListResponse threeDCartoonListResponse) {
                if (threeDCartoonListResponse == null) {
                    PrefUtils.setEditorCartoonIsShow(context, false);
                } else {
                    if (threeDCartoonListResponse.getData() == null
                            || threeDCartoonListResponse.getData().size() == 0) {
                        PrefUtils.setEditorCartoonIsShow(context, false);
                    } else {
                        PrefUtils.setEditorCartoonIsShow(context, true);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Posts into videoFeedLiveData, not the resultLiveData used by load, with the same non-empty
     * tab list rule. Nothing is posted when there is no provider.
     */
    public void refreshVideoFeedFromCache() {
        if (mTemplateProvider != null) {
            VideoFeed videoFeed = mTemplateProvider.getCachedVideoFeed();
            Resource<VideoFeed> resource;
            if (videoFeed != null && videoFeed.getTabList() != null && videoFeed.getTabList().size() != 0) {
                videoFeed.setIsCache(videoFeed.isIsCache());
                resource = Resource.success(videoFeed);
            } else {
                resource = Resource.empty();
            }
            videoFeedLiveData.postValue(resource);
        }
    }
}
