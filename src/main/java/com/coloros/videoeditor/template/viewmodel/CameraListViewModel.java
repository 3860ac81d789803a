/*
 * Loads one page of camera template feeds for a tab and publishes it through the inherited
 * resultLiveData as a Resource. loadTabWithFlags guards with the inherited loading flag and can
 * reset paging and the seen-id set. It requests the page from TemplateRepository with cameraType
 * and reports a "load" statistics event. It then drops feeds already delivered, posts success,
 * empty or error, and clears the flag. The nested factory lets ViewModelProvider build instances
 * with a camera type and a starting page.
 */
package com.coloros.videoeditor.template.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.coloros.common.mvvm.Resource;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.template.pojo.VideoFeed;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;
import com.coloros.videoeditor.template.repository.TemplateRepository;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.Iterator;
import java.util.List;

public class CameraListViewModel extends TemplateViewModel {

    private static final String TAG = "CameraListViewModel";

    /**
     * Public and mutable; it is sent as the last argument of fetchFeedNoCache on every load.
     */
    public int cameraType = 0;

    public CameraListViewModel(int page) {
        super(page);
    }

    public CameraListViewModel() {
        this(0);
    }

    /**
     * Calls the no-argument super constructor and then assigns the inherited pageSize directly, so
     * page becomes the starting value sent to the repository.
     */
    public CameraListViewModel(int type, int page) {
        super();
        cameraType = type;
        pageSize = page;
    }

    @Override
    public void loadTabWithFlags(String tabId, boolean reload, boolean loadingMore) {
        // A second call while a request is in flight is ignored entirely; the flag is cleared only
        // in the success or error callback.
        if (loading) {
            return;
        }
        Debugger.logDebug(TAG, "mCurrentPage =" + pageSize + " cameraType =" + cameraType + " tabId =" + tabId);
        loading = true;
        // Reload restarts from page 0 and forgets every feed id seen so far, so the next response
        // is not filtered against older pages.
        if (reload) {
            pageSize = 0;
            loadedFeedIds.clear();
        }
        if (loadingMore) {
            resultLiveData.postValue(Resource.loadingEmpty());
        }
        // Read by both callbacks to report oper_duration in milliseconds.
        lastLoadTime = System.currentTimeMillis();
        // Always asks for 10 items; pageSize is passed as is and is not advanced here.
        TemplateRepository.getInstance().fetchFeedNoCache(tabId, 10, pageSize, cameraType)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<VideoFeed>() {
                    @Override
                    public void accept(VideoFeed data) throws Exception {
                        Resource result;
                        if (statistics != null) {
                            StatisticsEvent eventDisplay = statistics.createEvent("load");
                            eventDisplay.putParam("oper_duration", String.valueOf(System.currentTimeMillis() - lastLoadTime));
                            eventDisplay.putParam("oper_page", String.valueOf(pageSize));
                            // is_bottom is true only for an empty response past the first page; an
                            // empty first page (pageSize 0) reports false.
                            if (pageSize > 0 && (data == null || data.getFeedList() == null || data.getFeedList().size() == 0)) {
                                eventDisplay.putParam("is_bottom", String.valueOf(true));
                            } else {
                                eventDisplay.putParam("is_bottom", String.valueOf(false));
                            }
                            statistics.dispatchReport(new BaseStatistic.EventReport(eventDisplay));
                        }
                        // The empty check runs before filtering, so a response whose feeds were
                        // all seen before still posts success with an empty list.
                        if (null == data || null == data.getFeedList() || 0 == data.getFeedList().size()) {
                            result = Resource.empty();
                        } else {
                            List<VideoFeedVO> list = data.getFeedList();
                            Iterator<VideoFeedVO> it = list.iterator();
                            while (it.hasNext()) {
                                VideoFeedVO videoFeedVO = it.next();
                                // Filters duplicates in place and records new ids; for example,
                                // seen {a, b} and a response [b, c, c] leave [c] and seen {a, b,
                                // c}.
                                if (loadedFeedIds.contains(videoFeedVO.getFeedId())) {
                                    Debugger.logDebug(TAG, "loadData, remove feedId =" + videoFeedVO.getFeedId());
                                    it.remove();
                                } else {
                                    loadedFeedIds.add(videoFeedVO.getFeedId());
                                }
                            }
                            data.setFeedList(list);
                            result = Resource.success(data);
                        }
                        resultLiveData.postValue(result);
                        loading = false;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (statistics != null) {
                            StatisticsEvent eventDisplay = statistics.createEvent("load");
                            eventDisplay.putParam("oper_duration", String.valueOf(System.currentTimeMillis() - lastLoadTime));
                            eventDisplay.putParam("oper_page", String.valueOf(pageSize));
                            eventDisplay.putParam("is_bottom", String.valueOf(false));
                            statistics.dispatchReport(new BaseStatistic.EventReport(eventDisplay));
                        }
                        resultLiveData.postValue(Resource.error(throwable.getMessage(), null));
                        loading = false;
                    }
                });
    }

    public static class CameraListModelFactory implements ViewModelProvider.Factory {

        int cameraType = 0;
        int page = 0;

        public CameraListModelFactory(int type, int cur) {
            cameraType = type;
            page = cur;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Ignores modelClass and always returns a CameraListViewModel, cast unchecked to T.
            return (T) new CameraListViewModel(cameraType, page);
        }
    }
}
