/*
 * Holds the template feed screen's state and turns repository results into Resource values on the
 * inherited resultLiveData. loadFeedPage is the entry point for every feed load: the loading flag
 * drops calls while one is in flight, and the request goes either to the network feed or to local
 * favorites. The network path and getFeedResource strip any feed already listed in loadedFeedIds,
 * so pages never repeat an item. A separate matchStrategLiveData carries strategy-match results. A
 * lazily created StrategyMediaMatch does matching and timeline downloads and is released in
 * onCleared.
 */
package com.coloros.videoeditor.template.viewmodel;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.common.base.BaseViewModel;
import com.coloros.common.mvvm.LiveRxStreams;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.template.listener.StrategyMatchListener;
import com.coloros.videoeditor.template.pojo.MatchStrategInfo;
import com.coloros.videoeditor.template.pojo.VideoFeed;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;
import com.coloros.videoeditor.template.repository.TemplateRepository;
import com.coloros.videoeditor.template.utils.StrategyMediaMatch;
import com.coloros.videoeditor.user._api.IUserInfoProvider;
import com.pribelio.statistic.impl.TemplateStatistics;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TemplateViewModel extends BaseViewModel<VideoFeed> {
    private static final String TAG = "TemplateViewModel";

    /**
     * Set from System.currentTimeMillis() each time loadFeedPage starts a request, not when the
     * response arrives.
     */
    public long lastLoadTime;

    public TemplateStatistics statistics;
    protected StrategyMediaMatch mediaMatch;
    protected MutableLiveData<Resource<MatchStrategInfo>> matchStrategLiveData;
    /**
     * Set to true by loadFeedPage and cleared only in the success and error callbacks of
     * requestFeed and requestLocalFeed. While it is true, further loadFeedPage calls return at
     * once and are not queued.
     */
    public boolean loading;
    public IUserInfoProvider userInfoProvider = null;

    /**
     * Only this no-argument constructor resolves userInfoProvider eagerly through ARouter.
     * Instances built by TemplateModelFactory start with null, and isLoggedIn looks the provider
     * up on first use.
     */
    public TemplateViewModel() {
        this(0);
        userInfoProvider = (IUserInfoProvider) ARouter.getInstance()
                .build("/mine/api").navigation();
    }

    public TemplateViewModel(int initialPage) {
        super(initialPage);
    }

    /**
     * Feed IDs already delivered to observers across pages. The de-duplication in getFeedResource
     * and requestFeed appends to it, and a loadFeedPage call with needReset clears it.
     */
    protected List<String> loadedFeedIds = new ArrayList<>();

    /**
     * Creates the matcher only once. Later calls with a different context or listener leave the
     * first ones in place until onCleared nulls the field.
     */
    public void initMediaMatch(Context context, StrategyMatchListener listener) {
        if (mediaMatch == null) {
            mediaMatch = new StrategyMediaMatch(context, listener);
        }
    }

    @Override
    public void load() {
        // Default load: tab "-1" with an empty feed ID, no reset, and the loading placeholder
        // shown.
        loadTab("-1");
    }

    /**
     * Takes the repository's latest feed and removes, in place, any entry whose ID was already
     * delivered, recording the rest. Because the dedup step writes to loadedFeedIds, a second call
     * on the same feed removes every entry. It still returns success with an empty list, since
     * emptiness is checked before filtering.
     */
    public Resource<VideoFeed> getFeedResource() {
        Resource<VideoFeed> result;
        VideoFeed videoFeed = TemplateRepository.getInstance().getLatestFeed();
        if (videoFeed == null || videoFeed.getFeedList() == null
                || videoFeed.getFeedList().size() == 0) {
            result = Resource.empty();
        } else {
            Iterator<VideoFeedVO> iter = videoFeed.getFeedList().iterator();
            while (iter.hasNext()) {
                VideoFeedVO videoFeedVO = iter.next();
                // Example: with loadedFeedIds [a, b] and an incoming list [b, c], b is removed,
                // the list becomes [c] and loadedFeedIds becomes [a, b, c].
                if (loadedFeedIds.contains(videoFeedVO.getFeedId())) {
                    Debugger.logDebug(TAG, "loadData, remove feedId =" + videoFeedVO.getFeedId());
                    iter.remove();
                    continue;
                }
                loadedFeedIds.add(videoFeedVO.getFeedId());
            }
            result = Resource.success(videoFeed);
        }
        return result;
    }

    public void loadTab(String tabId) {
        loadTabAndFeed(tabId,  "");
    }

    public void loadTabAndFeed(String tabId, String feedId) {
        loadFeedPage(tabId, feedId, false, true);
    }

    /**
     * The inherited pageSize field holds the zero-based page index, not a count of items per page.
     */
    public boolean isFirstPage() {
        return pageSize == 0;
    }

    public void nextPage() {
        pageSize ++;
    }

    public int getCurrentPage() {
        return pageSize;
    }

    public void setCurrentPage(int currentPage) {
        pageSize = currentPage;
    }

    public void loadTabWithFlags(String tabId, boolean needReset, boolean needLoading) {
        loadFeedPage(tabId, "", needReset, needLoading);
    }

    /**
     * Order matters here. The guard comes first, then the optional loading placeholder, then the
     * cached local feed on a fresh first page, and only then the reset. This means a reset from a
     * later page does not post the cache on the same call.
     */
    public void loadFeedPage(String tabId, String feedId, boolean needReset, boolean needLoading) {
        if (loading) {
            return;
        }
        Debugger.logDebug(TAG, "loadData mCurrentPage =" + pageSize
                        + ",tabId:" + tabId + " feedId:" + feedId);
        loading = true;
        if (needLoading) {
                resultLiveData.postValue(Resource. loadingEmpty());
        }
        // On the very first load, the repository's local feed for the tab is posted as
        // Resource.loading, so something is visible before the network answers.
        if (pageSize == 0 && loadedFeedIds.isEmpty()) {
            VideoFeed videoFeed = TemplateRepository.getInstance().loadLocalFeed(tabId, 0);
            resultLiveData.postValue(Resource.loading(videoFeed));
        }

        // Resetting to page 0 and clearing the ID list lets the next response include feeds that
        // were already shown.
        if (needReset) {
            pageSize = 0;
            loadedFeedIds.clear();
        }
        lastLoadTime = System.currentTimeMillis();
        // tab "3" is served from local data when the user is not logged in
        if (!isLoggedIn() && "3".equals(tabId)) {
            requestLocalFeed();
        } else {
            requestFeed(tabId, feedId);
        }
    }

    public void setStatistics(TemplateStatistics statistics) {
        this.statistics = statistics;
    }

    /**
     * Each call wraps a new repository stream and returns a new LiveData. Callers must observe the
     * returned object.
     */
    public LiveData<Resource<String>> fetchTemplateByIds(List<String> ids) {
        return LiveRxStreams.toLiveData(TemplateRepository.getInstance().submitTemplateIds(ids));
    }

    public LiveData<Resource<Map<String, String>>> fetchTemplateMap() {
        return LiveRxStreams.toLiveData(TemplateRepository.getInstance().fetchConfigMap());
    }

    /**
     * Replaces the field on every call. Observers of an earlier returned LiveData get no further
     * match results.
     */
    public LiveData<Resource<MatchStrategInfo>> getMatchStrategLiveData() {
        matchStrategLiveData = new MutableLiveData<>();
        return matchStrategLiveData;
    }

    /**
     * getMatchStrategLiveData must be called before this, because it creates the field this method
     * posts to. The loading placeholder is posted before the request starts.
     */
    public void requestMatchStrategy(String videoPath, String strategyUrl, String configUrl) {
        matchStrategLiveData.postValue(Resource.loadingEmpty());
        TemplateRepository.getInstance().fetchMatchStrategy(videoPath,
                strategyUrl, configUrl).subscribeOn(AndroidSchedulers.mainThread()).subscribe((new Consumer<MatchStrategInfo>() {
            @Override
            public void accept(MatchStrategInfo matchStrategInfo) throws Exception {
                Resource<MatchStrategInfo> resource = Resource.success(matchStrategInfo);
                matchStrategLiveData.postValue(resource);
            }
        }), (new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                matchStrategLiveData.postValue(Resource.error(throwable.getMessage(), null));
            }
        }));
    }

    /**
     * Runs matching only when a strategy is present, has not already matched successfully, and the
     * context is an Activity that is not finishing. Otherwise the call does nothing.
     */
    public void matchAndGenerate(Context context, VideoFeedVO videoFeedVO,
                                                   MatchStrategInfo matchStrategInfo,
                                                   StrategyMatchListener listener) {
        if (matchStrategInfo != null && !matchStrategInfo.mIsMatchSuccess
                && context instanceof Activity && !((Activity) context).isFinishing()) {
            initMediaMatch(context, listener);
            mediaMatch.matchStrategy(matchStrategInfo, videoFeedVO);
        }
    }

    /**
     * Sets mGenerate on the feed's strategy before starting the timeline download. A feed without
     * strategy info is skipped silently.
     */
    public void generateVideo(Context context, VideoFeedVO videoFeedVO,
                                               StrategyMatchListener listener) {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            initMediaMatch(context, listener);
            MatchStrategInfo matchStrategInfo = videoFeedVO.getMatchStrategInfo();
            if (matchStrategInfo != null) {
                matchStrategInfo.mGenerate = true;
                Debugger.logDebug(TAG, "generateVideoEdit" + videoFeedVO.getFeedId());
                mediaMatch.downloadTimeline(videoFeedVO, matchStrategInfo);
            }
        }
    }

    /**
     * Relies on mediaMatch having been created by matchAndGenerate or generateVideo. It cancels
     * the matcher's download and clears mGenerate only when the feed has strategy info.
     */
    public void cancelGenerate(VideoFeedVO videoFeedVO) {
        MatchStrategInfo matchStrategInfo = videoFeedVO.getMatchStrategInfo();
        if (matchStrategInfo != null) {
            mediaMatch.cancelDownload();
            matchStrategInfo.mGenerate = false;
        }
    }

    /**
     * Releasing and nulling the matcher means any later initMediaMatch call would build a new one.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        if (mediaMatch != null) {
            mediaMatch.release();
            mediaMatch = null;
        }
    }

    /**
     * Requests 10 items for the current page index. Success posts the de-duplicated feed and error
     * posts Resource.error; both paths clear the loading flag.
     */
    public void requestFeed(String tab, String feedId) {
        TemplateRepository.getInstance().fetchFeedWithCache(tab,
                feedId, 10, pageSize).subscribeOn(AndroidSchedulers
                .mainThread()).subscribe((new Consumer<VideoFeed>() {
            @Override
            public void accept(VideoFeed videoFeed) throws Exception {
                Resource<VideoFeed> result;
                // The result is empty only when both the feed list and the card list are missing
                // or empty. A response with cards but no feeds still counts as success.
                if (videoFeed == null || ((videoFeed.getFeedList() == null || videoFeed.getFeedList().size() == 0) &&
                        (videoFeed.getFeedCardList() == null || videoFeed.getFeedCardList().size() == 0))) {
                    result = Resource.empty();
                } else {
                    List<VideoFeedVO> responseList = videoFeed.getFeedList();
                    if (responseList != null) {
                        Iterator<VideoFeedVO> iter = responseList.iterator();
                        while (iter.hasNext()) {
                            VideoFeedVO videoFeedVO = iter.next();
                            if (loadedFeedIds.contains(videoFeedVO.getFeedId())) {
                                Debugger.logDebug(TAG, "loadData, remove feedId =" + videoFeedVO.getFeedId());
                                iter.remove();
                                continue;
                            }
                            loadedFeedIds.add(videoFeedVO.getFeedId());
                        }
                    }
                    // Writes the filtered list back so the posted feed matches what was recorded
                    // in loadedFeedIds.
                    videoFeed.setFeedList(responseList);
                    result = Resource.success(videoFeed);
                }
                resultLiveData.postValue(result);
                loading = false;
            }
        }), (new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Debugger.logDebug(TAG, "error:" + throwable.getMessage());
                resultLiveData.postValue(Resource.error(throwable.getMessage(), null));
                loading = false;
            }
        }));
    }

    /**
     * Pages favorites by offset. For example, page index 2 gives limit 10 and offset 20. The query
     * runs on the io scheduler, and results are delivered on the main thread.
     */
    public void requestLocalFeed() {
        TemplateRepository.getInstance().getFavorites(10, pageSize * 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((new Consumer<List<VideoFeedVO>>() {
                    @Override
                    public void accept(List<VideoFeedVO> videoFeedVOS) throws Exception {
                        Debugger.logDebug(TAG, "mCurrentPage" + pageSize + "requestLocalData"
                                        + (videoFeedVOS != null ? videoFeedVOS.size() : 0));
                        VideoFeed response = new VideoFeed();
                        response.setFeedList(videoFeedVOS);
                        Resource<VideoFeed> result = (videoFeedVOS != null && !videoFeedVOS.isEmpty()) ?
                                Resource.success(response) : Resource.empty();
                        resultLiveData.postValue(result);
                        loading = false;
                    }
                }), (new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        resultLiveData.postValue(Resource.error(throwable.getMessage(), null));
                        loading = false;
                    }
                }));
    }


    /**
     * Returns the provider's isGuest() flag, first resolving the provider through ARouter at
     * "/mine/api" when the field is still null.
     */
    public boolean isLoggedIn() {
        if (userInfoProvider != null) {
            return userInfoProvider.getUserInfo().isGuest();
        } else {
            userInfoProvider = (IUserInfoProvider) ARouter.getInstance()
                    .build("/mine/api").navigation();
            return userInfoProvider.getUserInfo().isGuest();
        }
    }

    /**
     * Ignores modelClass and always builds a TemplateViewModel with the stored start page (0 by
     * default), leaving userInfoProvider to be resolved lazily.
     */
    public static class TemplateModelFactory implements ViewModelProvider.Factory {

        int initialPage = 0;

        public TemplateModelFactory(int initialPage) {
            this.initialPage = initialPage;
        }

        public TemplateModelFactory(){
            this(0);
        }

        @Override
        public  <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new TemplateViewModel(initialPage);
        }
    }
}
