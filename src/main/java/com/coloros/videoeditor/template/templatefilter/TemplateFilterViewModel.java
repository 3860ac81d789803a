/*
 * Loads one filtered page of template feeds for a tab, clip filter and duration filter and posts
 * it to resultLiveData; TemplateFilterModelFactory builds it with the starting filters and page.
 * loadTab and loadTabWithFlags forward to loadFeeds with the stored filters. loadFeeds refuses
 * overlapping requests through isLoading and drops feeds whose ids earlier loads already
 * delivered. When a request finishes, loadFeeds stores the filters it used and rebuilds the string
 * returned by getQueryString. load does nothing here.
 */
package com.coloros.videoeditor.template.templatefilter;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.coloros.common.mvvm.Resource;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.template.pojo.VideoFeed;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;
import com.coloros.videoeditor.template.repository.TemplateRepository;
import com.coloros.videoeditor.template.viewmodel.TemplateViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TemplateFilterViewModel extends TemplateViewModel {
    private boolean isLoading;
    private int page = 0;
    /**
     * Ids of every feed delivered since the last reset, shared across loads so a later page never
     * repeats an item already posted.
     */
    private ArrayList<String> feedIds = new ArrayList<>();
    private String tabId;
    private String clipFilter;
    private String durationFilter;
    private boolean clipEnabled;
    private boolean durationEnabled;
    /**
     * Tab, duration and clip joined in that order; null until the first request finishes, and
     * getQueryString returns an empty string until then.
     */
    private StringBuilder queryString;

    public TemplateFilterViewModel(String tabId, String clip, String duration, boolean clipEnabled, boolean durationEnabled, int page) {
        super(page);
        this.tabId = tabId;
        this.clipFilter = clip;
        this.durationFilter = duration;
        this.clipEnabled = clipEnabled;
        this.durationEnabled = durationEnabled;
        // pageSize comes from TemplateViewModel and is sent as the page with each request; in this
        // class it is set only here and zeroed by a reset.
        this.pageSize = page;
    }

    @Override
    public void load() {
    }

    /**
     * 获取tab对应的feed列表
     *
     * @param tabId
     * @param clip
     * @param duration
     * @param showLoading  是否更新完成前显示加载中
     * @param reset        是否将tabId所在页重置为第一页
     */
    public void loadFeeds(String tabId, String clip, String duration, boolean showLoading, boolean reset) {
        // A call made while a request is outstanding is dropped without posting anything; both the
        // success and error callbacks clear isLoading.
        if (isLoading) {
            return;
        }
        Debugger.logDebug("TemplateFilterViewModel", "mCurrentPage =" + pageSize + ",tabId:" + tabId);
        isLoading = true;
        if (showLoading) {
            resultLiveData.postValue(Resource.loadingEmpty());
        }
        // A reset also forgets the seen ids, otherwise feeds from the first page would be stripped
        // as repeats when that page is fetched again.
        if (reset) {
            pageSize = 0;
            feedIds.clear();
        }
        TemplateRepository.getInstance().fetchTemplateFilterFeed(tabId, 10, pageSize, clip, duration).subscribeOn(AndroidSchedulers.mainThread()).subscribe(
                new Consumer<VideoFeed>() {
                    @Override
                    public void accept(VideoFeed videoFeed) throws Exception {
                        Resource<VideoFeed> result;
                        if (videoFeed != null
                                && videoFeed.getFeedList() != null
                                && videoFeed.getFeedList().size() != 0) {
                            List<VideoFeedVO> list = videoFeed.getFeedList();
                            Iterator<VideoFeedVO> iterator = list.iterator();
                            // Removes repeats in place through the iterator: if earlier loads saw
                            // ids A and B and this response holds A and C, A is dropped, C is
                            // recorded, and the list becomes [C]. When every item repeats, the
                            // result is still success with an empty list.
                            while (iterator.hasNext()) {
                                VideoFeedVO ele = iterator.next();
                                if (feedIds.contains(ele.getFeedId())) {
                                    Debugger.logDebug("TemplateFilterViewModel", "loadData, remove feedId =" + ele.getFeedId());
                                    iterator.remove();
                                } else {
                                    feedIds.add(ele.getFeedId());
                                }
                            }
                            videoFeed.setFeedList(list);
                            result = Resource.success(videoFeed);
                        } else {
                            result = Resource.empty();
                        }
                        // The filters are stored only after a response or error, so getQueryString
                        // describes the last finished request, not the one in flight.
                        setFilters(tabId, clip, duration);
                        resultLiveData.postValue(result);
                        isLoading = false;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        setFilters(tabId, clip, duration);
                        resultLiveData.postValue(Resource.error(throwable.getMessage(), null));
                        isLoading = false;
                    }
                }
        );
    }

    @Override
    public void loadTab(String tab) {
        // Uses the stored tab and filters; the tab argument is not read.
        loadFeeds(tabId, clipFilter, durationFilter, true, false);
    }

    @Override
    public void loadTabWithFlags(String tab, boolean reset, boolean showLoading) {
        loadFeeds(tabId, clipFilter, durationFilter, showLoading, reset);
    }

    public void setFilters(String tab,String clip,String duration) {
        this.tabId = tab;
        this.clipFilter = clip;
        this.durationFilter = duration;
        // buildQuery takes duration before clip, so tab t1, clip c and duration d give the query
        // string t1dc; StringBuilder appends a null part as the text null.
        buildQuery(tab,duration,clip);
    }

    public String getQueryString() {
        if (queryString != null) {
            return queryString.toString();
        }
        return "";
    }

    private void buildQuery(String tab,String duration,String clip){
        queryString = new StringBuilder();
        queryString.append(tab).append(duration).append(clip);
    }

    /**
     * Keeps the constructor arguments and builds a TemplateFilterViewModel from them, casting to
     * the requested type without checking modelClass.
     */
    public static class TemplateFilterModelFactory implements ViewModelProvider.Factory {

        String tabId, clipFilter, durationFilter;
        int page = 0;
        boolean clipEnabled, durationEnabled;

        public TemplateFilterModelFactory(String tabId, String clipFilter, String durationFilter, boolean clipEnabled, boolean durationEnabled, int page) {
            this.tabId = tabId;
            this.clipFilter = clipFilter;
            this.durationFilter = durationFilter;
            this.clipEnabled = clipEnabled;
            this.durationEnabled = durationEnabled;
            this.page = page;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new TemplateFilterViewModel(tabId, this.clipFilter, durationFilter, clipEnabled, durationEnabled, page);
        }
    }


}
