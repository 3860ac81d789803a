/*
 * Specializes the feed loading of TemplateViewModel for liked templates. loadFeedPage guards
 * against overlapping loads, optionally posts a loading state, resets paging on refresh and then
 * picks a remote or local request by login state. The remote request fetches a page of 10 through
 * the repository's cached call, reports a load statistic with duration, page and bottom flag when
 * statistics are set, and posts success or empty. Both callbacks clear the inherited loading flag,
 * which is what lets the next page load proceed.
 */
package com.coloros.videoeditor.template.viewmodel;

import com.coloros.common.mvvm.Resource;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.template.pojo.VideoFeed;
import com.coloros.videoeditor.template.repository.TemplateRepository;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * 模板点赞ViewModel
 */
public class TemplateLikeViewModel extends TemplateViewModel {
    private static final String TAG = "TemplateLikeViewModel";

    /**
     * Updated on every accepted loadFeedPage call, which then passes them to requestFeed.
     */
    public String tabId;
    public String feedId;

    public TemplateLikeViewModel(int currentPage) {
        super(currentPage);
    }

    public TemplateLikeViewModel() {
        this(0);
    }

    @Override
    public void loadFeedPage(String tabId, String feedId, boolean refresh, boolean showLoading) {
        // A call made while a load is running is dropped entirely, including its ids, its refresh
        // request and its loading indicator.
        if (loading) {
            return;
        }
        Debugger.logDebug(TAG, "loadData mCurrentPage =" + pageSize + ",tabId:" + tabId + " feedId:" + feedId);
        loading = true;

        if (showLoading) {
            resultLiveData.postValue(Resource.loadingEmpty());
        }
        // Refresh starts paging over at 0 and clears the inherited set of loaded feed ids.
        if (refresh) {
            pageSize = 0;
            loadedFeedIds.clear();
        }
        // Start time used to compute oper_duration in both callbacks.
        lastLoadTime = System.currentTimeMillis();
        this.tabId = tabId;
        this.feedId = feedId;
        if (isLoggedIn()) {
            requestFeed(this.tabId, this.feedId);
        } else {
            requestLocalFeed();
        }
    }

    @Override
    public void requestFeed(String tabId, String feedId) {
        // Passes a fixed count of 10 along with the current pageSize; pageSize is not changed
        // here.
        TemplateRepository.getInstance()
                .fetchFeedWithCache(tabId, feedId, 10, pageSize)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<VideoFeed>() {
                    @Override
                    public void accept(VideoFeed videoFeed) throws Exception {
                        if (statistics != null) {
                            StatisticsEvent event = statistics.createEvent("load");
                            event.putParam("oper_duration", String.valueOf(System.currentTimeMillis() - lastLoadTime));
                            event.putParam("oper_page", String.valueOf(pageSize));
                            // is_bottom is true only past the first page when the feed list is
                            // missing or empty: pageSize 2 with an empty list gives true, while
                            // pageSize 0 with an empty list gives false. Only the feed list is
                            // checked, so a later page with cards but no feed items still reports
                            // true.
                            if (pageSize > 0 && (videoFeed == null || videoFeed.getFeedList() == null
                                    || videoFeed.getFeedList().size() == 0)) {
                                event.putParam("is_bottom", String.valueOf(true));
                            } else {
                                event.putParam("is_bottom", String.valueOf(false));
                            }
                            statistics.dispatchReport(new BaseStatistic.EventReport(event));
                        }
                        // Success needs a non-null feed with at least one feed item or at least
                        // one feed card; a feed with 0 items and 3 cards counts as success, while
                        // one with 0 items and 0 cards is empty.
                        Resource<VideoFeed> resource = videoFeed != null
                                && (videoFeed.getFeedList() != null && videoFeed.getFeedList().size() != 0
                                || videoFeed.getFeedCardList() != null && videoFeed.getFeedCardList().size() != 0)
                                ? Resource.success(videoFeed) : Resource.empty();
                        resultLiveData.postValue(resource);
                        loading = false;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failures are reported with is_bottom false whatever the page.
                        if (statistics != null) {
                            StatisticsEvent event = statistics.createEvent("load");
                            event.putParam("oper_duration", String.valueOf(System.currentTimeMillis() - lastLoadTime));
                            event.putParam("oper_page", String.valueOf(pageSize));
                            event.putParam("is_bottom", String.valueOf(false));
                            statistics.dispatchReport(new BaseStatistic.EventReport(event));
                        }
                        resultLiveData.postValue(Resource.error(throwable.getMessage(), null));
                        loading = false;
                    }
                });
    }
}
