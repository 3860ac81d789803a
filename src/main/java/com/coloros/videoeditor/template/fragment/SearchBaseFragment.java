package com.coloros.videoeditor.template.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.coloros.common.mvvm.Resource;
import com.coloros.common.ui.DataLoadView;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.search.data.base.SearchBaseData;
import com.coloros.videoeditor.template.search.request.SearchBody;
import com.coloros.videoeditor.template.search.request.SearchFilter;
import com.coloros.videoeditor.template.viewmodel.SearchViewModel;
import com.pribelio.statistic.IStatistics;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.TemplateStatistics;

import java.util.List;
import java.util.Map;

/**
 * The Base fragment of search result
 *
 */
public abstract class SearchBaseFragment extends Fragment implements IStatistics {
    /**
     * Data load view showing no-network, load-failed and no-data states
     */
    protected DataLoadView dataLoadView;

    /**
     * the view shown while loading
     */
    protected View loadingView;

    /**
     * the hint text view shown while loading
     */
    protected SuitableSizeG2TextView hintView;

    /**
     * search live data
     */
    private LiveData<Resource<List<SearchBaseData>>> resultLiveData;

    /**
     * Created in observeSearchResult. Every request method below needs it, so they may only be
     * called after onViewCreated.
     */
    private SearchViewModel viewModel;

    /**
     * search word
     */
    private String searchWord;

    /**
     * the Statistics of fragment
     */
    protected TemplateStatistics statistics;

    /**
     * Subclasses that override this must call super. Otherwise no results reach onResourceChanged
     * and the view model stays null.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        observeSearchResult();
    }

    /**
     * The word is reloaded only when the fragment is shown; hiding it keeps the current value.
     * Without such a change, setSearchWord must supply the word.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            loadSearchWord();
        }
    }

    /**
     * Get search word
     */
    public void loadSearchWord() {
        // With no arguments the current word is kept. With arguments but no key, the word becomes
        // "".
        Bundle bundle = getArguments();
        if (bundle != null) {
            searchWord = bundle.getString("key_search_word", "");
        }
    }

    /**
     * Search result LiveData observing
     */
    public void observeSearchResult() {
        // The view model is scoped to this fragment, so each subclass instance keeps its own
        // search state and results.
        SearchViewModel.SearchModelFactory factory = new
                SearchViewModel.SearchModelFactory(0, "request_from_search_result");
        viewModel = ViewModelProviders.of(this, factory).get(SearchViewModel.class);

        resultLiveData = viewModel.getLiveData();
        // The fragment is the lifecycle owner, so updates arrive only while it is at least started
        // and stop when it is destroyed.
        resultLiveData.observe(this, new Observer<Resource<List<SearchBaseData>>>() {
            @Override
            public void onChanged(
                    @androidx.annotation.Nullable Resource<List<SearchBaseData>> resource) {
                onResourceChanged(resource);
            }
        });
    }

    /**
     * Handle search result changes in child classes
     *
     * @param baseDataResource the search result resource
     */
    public abstract void onResourceChanged(
            @NonNull Resource<List<SearchBaseData>> baseDataResource);

    public String getSearchWord() {
        return searchWord;
    }

    public void setSearchWord(String word) {
        searchWord = word;
    }

    public List<SearchBody> getSearchBodies() {
        return viewModel.getSearchBodies();
    }

    /**
     * request search with the default type
     *
     * @param refresh refresh flag passed to the view model
     * @param word    key words to search
     */
    public void requestSearch(boolean refresh, String word) {
        viewModel.searchWithBodies(refresh, word, "video", "card");
    }

    /**
     * request search with filters
     *
     * @param refresh refresh flag passed to the view model
     * @param word    key words to search
     * @param filters filters for searching
     */
    public void requestSearchWithFilters(boolean refresh, String word,
                                         Map<String, SearchFilter> filters) {
        // A null or empty filter map falls back to the default "video"/"card" search.
        if (filters == null || filters.isEmpty()) {
            // if filters are null or empty, search without filters
            requestSearch(refresh, word);
        } else {
            viewModel.searchWithFilters(refresh, word, filters);
        }
    }

    public void requestSearchBodies(boolean refresh, List<SearchBody> searchBodies) {
        viewModel.searchWithBodies(refresh, searchBodies);
    }

    /**
     * Load association data for the word
     *
     * @param word search word
     */
    public void requestAssociation(String word) {
        viewModel.loadAssociationData(word);
    }

    /**
     * Set the page index
     *
     * @param page page id
     */
    public void requestPage(int page) {
        viewModel.setPage(page);
    }

    /**
     * load the next page
     */
    public void loadMore() {
        viewModel.nextPage();
    }

    public boolean hasMore() {
        return viewModel.isFirstPage();
    }

    public int getPageIndex() {
        return viewModel.getPage();
    }

    /**
     * These state methods do nothing until a subclass assigns dataLoadView, loadingView and
     * hintView.
     */
    public void showLoading() {
        if (areViewsMissing()) {
            return;
        }
        dataLoadView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        hintView.setVisibility(View.VISIBLE);
    }

    public void showNoNetwork() {
        if (areViewsMissing()) {
            return;
        }
        // The failure states leave dataLoadView clickable; showEmpty turns clicks off.
        dataLoadView.setClickable(true);
        loadingView.setVisibility(View.GONE);
        hintView.setVisibility(View.GONE);
        dataLoadView.setVisibility(View.VISIBLE);
        dataLoadView.showNoNetwork();
    }

    public void showLoadFailed() {
        if (areViewsMissing()) {
            return;
        }
        dataLoadView.setClickable(true);
        loadingView.setVisibility(View.GONE);
        hintView.setVisibility(View.GONE);
        dataLoadView.setVisibility(View.VISIBLE);
        dataLoadView.showLoadFailed(getString(R.string.page_loading_fail));
    }

    public void showEmpty() {
        if (areViewsMissing()) {
            return;
        }
        dataLoadView.setClickable(false);
        loadingView.setVisibility(View.GONE);
        hintView.setVisibility(View.GONE);
        dataLoadView.setVisibility(View.VISIBLE);
        dataLoadView.showNoData(getString(R.string.no_qualified_content));
    }

    public void hideHintViews() {
        if (areViewsMissing()) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        hintView.setVisibility(View.GONE);
    }

    /**
     * Set statistics for the fragment
     *
     * @param statistics Template statistics
     */
    public void setStatistics(TemplateStatistics statistics) {
        this.statistics = statistics;
    }

    /**
     * Track search click
     *
     * @param itemId        the item id of search result
     * @param clickSortName click sort name
     * @param sortName      sort name
     * @param searchKeyword search keyword
     * @param searchType    search type
     */
    protected void trackClick(String itemId,
                              String clickSortName,
                              String sortName,
                              String searchKeyword,
                              String searchType) {
        // Nothing is reported until setStatistics supplies an instance. is_oper is always sent as
        // "false".
        if (statistics != null) {
            StatisticsEvent event = statistics.createEvent("click");
            event.putParam("item_id", itemId);
            event.putParam("click_sort_name", clickSortName);
            event.putParam("sort_name", sortName);
            event.putParam("search_type", searchType);
            event.putParam("is_oper", "false");
            event.putParam("search_keyword", searchKeyword);
            statistics.report(event);
        }
    }

    /**
     * True while any of the three state views is still unassigned.
     */
    private boolean areViewsMissing() {
        return dataLoadView == null
                || loadingView == null
                || hintView == null;
    }
}
