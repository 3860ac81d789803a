/*
 * Loads paged template feeds for a personal page and publishes them through the inherited
 * resultLiveData. load and loadTab both lead into loadTabWithFlags, which guards with its own
 * loading2 flag and can reset paging and the seen-id set. It requests 10 feeds from
 * TemplateRepository.fetchFeed with the page type and reports a "load" event through a
 * PersonalPageStatistic when one is set. It then removes feeds already delivered and posts
 * success, empty or error. The nested factory builds instances with a type and a starting page.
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
import com.pribelio.statistic.impl.PersonalPageStatistic;
import com.pribelio.statistic.impl.TemplateStatistics;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.Iterator;
import java.util.List;

public class PersonalPageViewModel extends TemplateViewModel {

    private static final String TAG = "PersonalPageViewModel";

    /**
     * Passed to fetchFeed as the second argument on every request.
     */
    private int type = 0;
    /**
     * Set only through setStatistics; while it is null, no load events are reported.
     */
    private PersonalPageStatistic statistic;
    /**
     * Guards this class's requests in place of the inherited loading flag; it is true from the
     * start of a request until either callback runs.
     */
    private boolean loading2;

    public PersonalPageViewModel(int type, int page) {
        super(page);
        this.type = type;
    }

    @Override
    public void load() {
        // Uses a fixed tab id, passed on unchanged to the repository.
        loadTab("1234567890");
    }

    @Override
    public void loadTab(String tabId) {
        // Never reloads and always posts the loading state first.
        loadTabWithFlags(tabId, false, true);
    }

    @Override
    public void loadTabWithFlags(String tabId, boolean reload, boolean loadingMore) {
        if (loading2) {
            return;
        }
        loading2 = true;
        // Reload returns to page 0 and clears the seen ids, so the new first page is not filtered
        // against earlier ones.
        if (reload) {
            pageSize = 0;
            loadedFeedIds.clear();
        }
        if (loadingMore) {
            resultLiveData.postValue(Resource.loadingEmpty());
        }
        // Captured per request in a local, so each callback measures the duration of its own
        // request in milliseconds.
        final long loadStartTime = System.currentTimeMillis();
        TemplateRepository.getInstance().fetchFeed(tabId, type, 10, pageSize)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<VideoFeed>() {
                    @Override
                    public void accept(VideoFeed data) throws Exception {
                        Resource result;
                        if (statistic != null) {
                            StatisticsEvent eventDisplay = statistic.createEvent("load");
                            eventDisplay.putParam("oper_duration", String.valueOf(System.currentTimeMillis() - loadStartTime));
                            eventDisplay.putParam("oper_page", String.valueOf(pageSize));
                            // True only for an empty response after page 0; an empty first page
                            // reports false.
                            if (pageSize > 0 && (data == null || data.getFeedList() == null || data.getFeedList().size() == 0)) {
                                eventDisplay.putParam("is_bottom", String.valueOf(true));
                            } else {
                                eventDisplay.putParam("is_bottom", String.valueOf(false));
                            }
                            statistic.dispatchReport(new BaseStatistic.EventReport(eventDisplay));
                        }

                        // Checked before filtering, so a response made only of seen feeds still
                        // posts success with an empty list.
                        if (null == data || null == data.getFeedList() || 0 == data.getFeedList().size()) {
                            result = Resource.empty();
                        } else {
                            List<VideoFeedVO> list = data.getFeedList();
                            Iterator<VideoFeedVO> it = list.iterator();
                            while (it.hasNext()) {
                                VideoFeedVO videoFeedVO = it.next();
                                // For example, seen {a} and a response [a, b, b] leave [b] and
                                // seen {a, b}.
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
                        loading2 = false;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (statistic != null) {
                            StatisticsEvent eventDisplay = statistic.createEvent("load");
                            eventDisplay.putParam("oper_duration", String.valueOf(System.currentTimeMillis() - loadStartTime));
                            eventDisplay.putParam("oper_page", String.valueOf(pageSize));
                            eventDisplay.putParam("is_bottom", String.valueOf(false));
                            statistic.dispatchReport(new BaseStatistic.EventReport(eventDisplay));
                        }
                        resultLiveData.postValue(Resource.error(throwable.getMessage(), null));
                        loading2 = false;
                    }
                });
    }

    @Override
    public void setStatistics(TemplateStatistics statistics) {
        // Any other TemplateStatistics subtype, or null, is ignored and the previous statistic is
        // kept.
        if (statistics instanceof PersonalPageStatistic) {
            statistic = (PersonalPageStatistic) statistics;
        }
    }


    public static class PersonalModelFactory implements ViewModelProvider.Factory {

        int type = 0;
        int page = 0;

        public PersonalModelFactory(int type, int page) {
            this.type = type;
            this.page = page;
        }

        /**
         * The starting page defaults to 0.
         */
        public PersonalModelFactory(int type) {
            this(type, 0);
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Ignores modelClass and always returns a PersonalPageViewModel, cast unchecked to T.
            return (T) new PersonalPageViewModel(type, page);
        }
    }
}
