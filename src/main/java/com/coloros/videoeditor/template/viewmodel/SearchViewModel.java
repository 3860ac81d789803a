/*
 * Drives template search with three kinds of request: association suggestions for typed text,
 * keyword searches over one or more types, and a paged special-topic list. Each request posts a
 * loading state, then success, empty or error, into resultLiveData. Keyword searches build one
 * SearchBody per type, optionally with a filter, and send them together to
 * TemplateRepository.searchTemplates. SearchTransferData turns association and search responses
 * into the published SearchBaseData list. searchWithBodies and loadSpecialData share the loading
 * flag, so only one of those requests runs at a time, while association requests are not gated.
 * The inherited pageSize serves as the page counter and as every body's offset, and callers
 * advance it with nextPage.
 */
package com.coloros.videoeditor.template.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.coloros.common.base.BaseViewModel;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.utils.CommonStatisticsKey;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.coloros.videoeditor.template.pojo.SpecialTopicResponseData;
import com.coloros.videoeditor.template.pojo.SpecialTopicVO;
import com.coloros.videoeditor.template.repository.TemplateRepository;
import com.coloros.videoeditor.template.search.data.SearchSpecialVoData;
import com.coloros.videoeditor.template.search.data.base.SearchBaseData;
import com.coloros.videoeditor.template.search.data.service.SearchAssociationServiceData;
import com.coloros.videoeditor.template.search.manager.SearchTransferData;
import com.coloros.videoeditor.template.search.request.SearchBody;
import com.coloros.videoeditor.template.search.request.SearchFilter;
import com.coloros.videoeditor.template.search.request.SearchResponseData;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SearchViewModel extends BaseViewModel<List<SearchBaseData>> {

    private static final String TAG = "SearchViewModel";

    /**
     * Built with the request source name from the constructor and reused across calls; its data
     * list is what success results carry.
     */
    private SearchTransferData transferData;
    /**
     * Replaced by the body list of each accepted search, before the request completes.
     */
    private List<SearchBody> searchBodies = new ArrayList<>();
    private boolean loading;

    /**
     * Private; instances come from SearchModelFactory, which can reach it as a nested class.
     */
    private SearchViewModel(int page, String requestFrom) {
        super(page);
        transferData = new SearchTransferData(requestFrom);
    }

    private SearchViewModel() {
        this(0, "request_from_search_result");
    }

    public List<SearchBody> getSearchBodies() {
        return searchBodies;
    }

    /**
     * Does nothing; loading starts through the explicit methods below.
     */
    @Override
    public void load() {

    }

    /**
     * Not gated by loading, so it may overlap a running search, and both post into the same
     * resultLiveData.
     */
    public void loadAssociationData(final String content) {
        TemplateRepository.getInstance().fetchSearchAssociation(content)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SearchAssociationServiceData>() {
                    @Override
                    public void accept(SearchAssociationServiceData data) throws Exception {
                        // A null response posts nothing.
                        if (data != null) {
                            // transferAssociationData returns a code that the switch below maps;
                            // its data list is posted only on code 2.
                            int result = transferData.transferAssociationData(data);
                            Resource fetchResult;
                            // 1: transfer error, 2: valid data, otherwise no data
                            switch (result) {
                                case 2:
                                    fetchResult = Resource.success(transferData.getDataList());
                                    break;
                                case 1:
                                    fetchResult = Resource.error("transfer data error", null);
                                    break;
                                default:
                                    fetchResult = Resource.empty();
                                    break;
                            }
                            resultLiveData.postValue(fetchResult);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Debugger.logError(TAG,"loadAssociationData ,error:"+throwable.getMessage());
                        resultLiveData.postValue(Resource.error(throwable.getMessage(), null));
                    }
                });
    }

    /**
     * @param isResetPage 是否重新搜索
     * @param content     搜索关键字
     * @param types       搜索的类型
     */
    public void searchWithBodies(boolean isResetPage, final String content,final String... types) {
        List<SearchBody> searchBodyList = new ArrayList<>();

        if (isResetPage) {
            setPage(0);
        }

        // Each type gets its own body with 10 items, no filter and the current page as offset; for
        // example, isResetPage true with types "x" and "y" yields two bodies with offset 0. Zero
        // types yield an empty list, which the overload ignores.
        for (String type : types) {
            SearchBody searchBody = new SearchBody();
            searchBody.setContent(content);
            searchBody.setNumber(10);
            searchBody.setOffset(getPage());
            searchBody.setType(type);
            searchBody.setSearchFilter(null);

            searchBodyList.add(searchBody);
        }
        // Delegates with the same reset flag; when resetting, pageSize was already set to 0 above.
        searchWithBodies(isResetPage, searchBodyList);
    }

    /**
     * Like searchWithBodies, but builds one body per key of filterMap and attaches that key's
     * filter. Body order follows the map's key set order.
     */
    public void searchWithFilters(boolean reload, String content, Map<String, SearchFilter> filterMap) {
        List<SearchBody> searchBodyList = new ArrayList<>();
        // A null filterMap throws NullPointerException here.
        Set<String> keys = filterMap.keySet();

        // Resetting before the loop makes every body start at offset 0.
        if (reload) {
            setPage(0);
        }

        for (String type : keys) {
            SearchBody searchBody = new SearchBody();
            searchBody.setContent(content);
            searchBody.setNumber(10);
            searchBody.setOffset(getPage());
            searchBody.setType(type);
            // A key mapped to null sends a body without a filter, as in the types overload.
            searchBody.setSearchFilter(filterMap.get(type));

            searchBodyList.add(searchBody);
        }
        searchWithBodies(reload, searchBodyList);
    }

    /**
     * 常规的搜索方式
     */
    public void searchWithBodies(boolean reload, final List<SearchBody> searchBodyList) {
        // An empty list returns before the loading flag is set, so nothing is posted and no
        // request is made.
        if (searchBodyList.isEmpty()) {
            Debugger.logDebug(TAG, "searchBodyList is empty...");
            return;
        }

        // While a search or special-topic load is in flight, the call is dropped and its bodies
        // are discarded.
        if (loading) {
            Debugger.logDebug(TAG, "loading...");
            return;
        }
        loading = true;

        // Only the counter is reset; offsets already set in the bodies are used as given.
        if (reload) {
            pageSize = 0;
        }
        Debugger.logDebug(TAG, "mCurrentPage: " + pageSize);
        resultLiveData.postValue(Resource.loadingEmpty());

        // Stored before the request, so getSearchBodies reflects this request even if it later
        // fails.
        this.searchBodies = searchBodyList;

        //正在搜索的类型列表
        final List<String> types = new ArrayList<>();
        for (SearchBody body : searchBodyList) {
            types.add(body.getType());
        }
        // The keyword comes from the first body only; the list is known to be non-empty here.
        final String content = searchBodyList.get(0).getContent();

        Debugger.logDebug(TAG, "searchBody:" + JsonUtil.toJson(searchBodyList));

        // Runs the request on the io scheduler and delivers the callbacks on the main thread.
        TemplateRepository.getInstance().searchTemplates(searchBodyList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SearchResponseData>() {
                    @Override
                    public void accept(SearchResponseData data) throws Exception {
                        // Types and keyword reach transferData only when a response arrives, just
                        // before dealSearchData reads them.
                        transferData.setWordList(types);
                        transferData.setKeyword(content);
                        int result = transferData.dealSearchData(data);

                        Debugger.logDebug(TAG, "transferResult:" + result);
                        Resource fetchResult;
                        // 1: transfer error, 2: valid data, otherwise no data
                        switch (result) {
                            case 2:
                                fetchResult = Resource.success(transferData.getDataList());
                                break;
                            case 1:
                                fetchResult = Resource.error("transfer data error", null);
                                break;
                            default:
                                fetchResult = Resource.empty();
                                break;
                        }
                        resultLiveData.postValue(fetchResult);
                        // Cleared in both callbacks so the next search or special-topic load can
                        // start.
                        loading = false;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Debugger.logDebug(TAG, "error:" + throwable.getMessage());
                        resultLiveData.postValue(Resource.error(throwable.getMessage(), null));
                        loading = false;
                    }
                });
    }

    /**
     * 搜索特殊专题
     */
    public void loadSpecialData(boolean reload) {
        if (loading) {
            Debugger.logDebug(TAG, "loadSpecialData, loading...");
            return;
        }
        loading = true;

        if (reload) {
            pageSize = 0;
        }

        Debugger.logDebug(TAG, "loadSpecialData, mCurrentPage: " + pageSize);
        resultLiveData.postValue(Resource.loadingEmpty());

        // Requests 10 topics for the current pageSize; pageSize is not advanced here.
        TemplateRepository.getInstance().fetchSpecialTopics(pageSize, 10)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SpecialTopicResponseData>() {
                    @Override
                    public void accept(SpecialTopicResponseData data) throws Exception {
                        Debugger.logDebug(TAG, "loadSpecialData, success!");
                        Resource result;
                        if (data != null) {
                            List<SpecialTopicVO> specialTopicVOList = data.getSpecialTopicVOList();
                            // A null response, a null list or an empty list all post empty.
                            if (specialTopicVOList != null && !specialTopicVOList.isEmpty()) {
                                List<SearchSpecialVoData> specials = new ArrayList<>();
                                for (SpecialTopicVO vo : specialTopicVOList) {
                                    SearchSpecialVoData searchSpecialVoData = new SearchSpecialVoData(12, vo);
                                    // Each item's label is its topic id as text.
                                    searchSpecialVoData.setLabel(String.valueOf(vo.getSpecialTopicId()));
                                    specials.add(searchSpecialVoData);
                                }
                                // The experiment id and parameters are stored globally only when
                                // at least one topic arrived.
                                CommonStatisticsKey.getInstance().setExpId(data.getExpId());
                                CommonStatisticsKey.getInstance().setExpParam(data.getExpParam());
                                result = Resource.success(specials);
                            } else {
                                result = Resource.empty();
                            }
                        } else {
                            result = Resource.empty();
                        }

                        resultLiveData.postValue(result);
                        loading = false;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Debugger.logDebug(TAG, "loadSpecialData, error:" + throwable.getMessage());
                        resultLiveData.postValue(Resource.error(throwable.getMessage(), null));
                        loading = false;
                    }
                });
    }

    /**
     * True after a reset or after setPage(0).
     */
    public boolean isFirstPage() {
        return pageSize == 0;
    }

    /**
     * 切换下一页
     */
    public void nextPage() {
        // Must be called before the next non-reset search or special-topic load to request the
        // following page; for example, two calls from 0 give offset 2.
        pageSize++;
    }

    public int getPage() {
        return pageSize;
    }

    /**
     * Sets the same counter that reload resets; the search builders use it before the bodies take
     * their offset.
     */
    public void setPage(int offset){
        this.pageSize = offset;
    }


    /**
     * Builds SearchViewModel with the given type and request source; the type value is handed to
     * the constructor's page parameter, so it becomes the starting pageSize.
     */
    public static class SearchModelFactory implements ViewModelProvider.Factory {

        int type = 0;
        String requestFrom = "request_from_search_result";

        public SearchModelFactory(int type, String requestFrom) {
            this.type = type;
            this.requestFrom = requestFrom;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Ignores modelClass; the result is cast unchecked to T.
            return (T) new SearchViewModel(type, requestFrom);
        }
    }

}
