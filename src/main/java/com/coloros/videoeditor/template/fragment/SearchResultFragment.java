/*
 * Shows search results in a staggered grid with a collapsible filter panel of tab, clip and
 * duration options, and turns the chosen options into new search requests. loadData fetches the
 * options and bindFeedData marks index 0 of each group as chosen. rebuildConditionViews then
 * builds one scrollable row per group, and each chip's click updates the model and the summary
 * text and calls applyFilterSearch. Results arrive through onResourceChanged, which replaces or
 * appends adapter data and drives the load-more footer; further pages come from the load-more
 * listener, which re-sends the base fragment's search bodies. toggleFilterPanel moves the panel
 * and grid together through translationY, and filterExpanded records which state is showing. An
 * ExposurePage built in initExposure reports visible items: it is sent on scroll idle, resume and
 * reshow, and its cache is uploaded on pause, on hide and shortly after idle.
 */
package com.coloros.videoeditor.template.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.coloros.common.FolderConstants;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.Status;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.SearchActivity;
import com.coloros.videoeditor.template.adapter.SearchRecyclerViewAdapter;
import com.coloros.videoeditor.template.repository.TemplateRepository;
import com.coloros.videoeditor.template.search.SearchResultItemDecoration;
import com.coloros.videoeditor.template.search.data.SearchFeedCardVoData;
import com.coloros.videoeditor.template.search.data.SearchFeedVoData;
import com.coloros.videoeditor.template.search.data.SearchSpecialVoData;
import com.coloros.videoeditor.template.search.data.base.SearchBaseData;
import com.coloros.videoeditor.template.search.request.SearchBody;
import com.coloros.videoeditor.template.search.request.SearchFilter;
import com.coloros.videoeditor.template.templatefilter.feedquery.Clip;
import com.coloros.videoeditor.template.templatefilter.feedquery.Duration;
import com.coloros.videoeditor.template.templatefilter.feedquery.FeedListQueryVo;
import com.coloros.videoeditor.template.templatefilter.feedquery.Tab;
import com.garberex.responsiveui.config.ResponsiveUIConfig;
import com.garberex.responsiveui.config.UIConfig;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.pribelio.exposure.ExposureManager;
import com.pribelio.exposure.ExposurePage;
import com.pribelio.exposure.bean.ExposureInfo;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.TemplateStatistics;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 搜索结果界面
 */
public class SearchResultFragment extends SearchBaseFragment implements
        View.OnClickListener, SearchRecyclerViewAdapter.ReportClickListener {

    private static final String TAG = "SearchResultFragment";

    /**
     * Options of each filter group as received; the selected*Index fields index into these, and
     * each list is kept in the same order as its chip list so that option n always matches chip n.
     */
    private List<Tab> tabList = new ArrayList<>();

    private List<Clip> clipList = new ArrayList<>();

    private List<Duration> durationList = new ArrayList<>();

    /**
     * One entry per non-empty group, added in the order tabs, clips, durations;
     * rebuildConditionViews makes one row per entry, and a chip's click handler finds its group
     * through the row index it captured.
     */
    private ArrayList<List<?>> conditionLists = new ArrayList<>();

    /**
     * Chip views in the same order as their option lists, filled by rebuildConditionViews;
     * refreshSelectionStates and resetFilterSelection look chips up by option index, so each chip
     * list must be at least as long as its option list.
     */
    private ArrayList<SuitableSizeG2TextView> tabViews = new ArrayList<>();

    private ArrayList<SuitableSizeG2TextView> clipViews = new ArrayList<>();

    private ArrayList<SuitableSizeG2TextView> durationViews = new ArrayList<>();

    /**
     * Chip labels of the last clicked option in each group; tab text is also set by bindFeedData,
     * the three-way case of updateFilterText reads all three, and resetFilterSelection empties
     * them.
     */
    private String selectedClipText = "";

    private String selectedTabText = "";

    private String selectedDurationText = "";

    private RelativeLayout rootLayout;

    private LinearLayout conditionLayout;

    private SuitableSizeG2TextView filterText;

    private SuitableSizeG2TextView filterButton;

    private ImageView showFilterImage;

    // 当前选中的片段
    private int selectedClipIndex = 0;

    // 当前选中的标签
    private int selectedTabIndex = 0;

    // 当前选中的时长
    private int selectedDurationIndex = 0;

    /**
     * Index treated as the default option of every group; this class never reassigns it, so index
     * 0 is both the initial choice and the "no filter" choice that updateFilterText and
     * resetFilterSelection test against.
     */
    private int selectedPosition = 0;

    /**
     * Flag values written with setClicked and compared with getClicked: 1 marks the one chosen
     * option of a group, 0 every other option.
     */
    private int selectedState = 1;

    private int unselectedState = 0;

    /**
     * Ids sent with a filter search; each stays empty until a chip of that group is clicked, and
     * applyFilterSearch uses the plain search only while all three are empty.
     */
    private String selectedClipId = "";

    private String selectedDurationId = "";

    private String selectedTabId = "";

    private RecyclerView recyclerView;

    private StaggeredGridLayoutManager layoutManager;

    private SearchRecyclerViewAdapter adapter;

    private SmartRefreshLayout refreshLayout;

    private View filterTitle;

    /**
     * Runs the delayed exposure upload after scrolling stops; its pending callbacks are dropped in
     * both onDestroyView and onDestroy.
     */
    private Handler handler = new Handler();

    /**
     * Added to the grid height when deciding whether an item below the top edge counts as exposed.
     */
    private int titleHeight;

    /**
     * Full alpha marks a real filter summary; 0.3 dims the placeholder prompts.
     */
    private float enabledAlpha = 1.0f;

    private float disabledAlpha = 0.3f;

    /**
     * True while the filter panel is open; only toggleFilterPanel sets it, and it picks the
     * filter_on or filter_off event and makes a drag close the panel.
     */
    private boolean filterExpanded;

    /**
     * Set on the first reshow and never cleared in this class, so the snap-closed of the panel in
     * onHiddenChanged runs only once.
     */
    private boolean animationPending = false;

    /**
     * Keeps load-more requests from stacking; every finishing branch of onResourceChanged clears
     * it (error, null data, success, empty), but LOADING does not.
     */
    private boolean loadingMore = false;

    /**
     * Column count, changed to 4 or 2 by the UI config observer; it starts at 2 to match the
     * layout manager built in initViews.
     */
    private int spanCount = 2;

    /**
     * 上一次筛选操作的TAG，用于埋点
     */
    private String lastFilterTag;
    /**
     * Current filter summary with its parts joined by "*", set by updateFilterText and cleared by
     * resetFilterSelection; it is used for click tracking and merged into the search word by
     * report.
     */
    private String filterLabel;

    /**
     * 曝光设置
     */
    private ExposurePage exposurePage;

    /**
     * Statistics object given to the ExposurePage; initExposure creates it with the app launch
     * start time.
     */
    private TemplateStatistics templateStatistics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout params of the XML root are not applied until the
        // fragment's container adds the view.
        return View.inflate(getContext(), R.layout.search_result_fragment_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views come first: rebuildConditionViews returns early while conditionLayout is null, and
        // initExposure needs the adapter and grid that initViews creates.
        initViews(view);
        loadData();
        observeScrollPosition();
        initExposure(getContext());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding closes the panel at once and resets its selections, then uploads the exposures
        // cached under this page key; showing again sends a fresh exposure pass.
        if (hidden) {
            // 隐藏，由显示到隐藏
            toggleFilterPanel(true, false, false);
            // 触发曝光数据上报
            ExposureManager.getInstance(getContext()).uploadCachedExposure(getPageKey());
        } else {
            // 由隐藏到显示
            if (!animationPending) {
                // The panel is hidden first, and the slide is posted so that it runs after layout,
                // when the measured height exists; the zero-length animator moves the panel above
                // its own top, and the panel becomes visible only when that animator ends, so it
                // never appears in the open position.
                animationPending = true;
                conditionLayout.setVisibility(View.INVISIBLE);
                conditionLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        ObjectAnimator animator1 = createSlideAnimator(false, conditionLayout);
                        animator1.setDuration(0);
                        animator1.start();
                        animator1.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                conditionLayout.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {
                            }
                        });
                    }
                });
            }
            // 添加曝光
            ExposureManager.getInstance(getContext()).sendExposure(exposurePage);
        }
    }

    /**
     * 展现有内容或者无内容提示时，view被移除的情况
     */
    public void areViewsMissing() {
        // Only adapter position 1 is checked; if its view type is 7 or 10, that item is told to
        // upload its exposure.
        if (7 == adapter.getItemViewType(1) || 10 == adapter.getItemViewType(1)) {
            adapter.notifyUploadExposure(1);
        }
    }

    private void initViews(View view) {
        rootLayout = view.findViewById(R.id.root);
        filterTitle = view.findViewById(R.id.search_filter_title);
        // Returning true consumes every touch on the filter title bar, so views below it never
        // receive those touches.
        filterTitle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        conditionLayout = view.findViewById(R.id.search_filter_layout);
        titleHeight = filterTitle.getHeight();
        filterText = view.findViewById(R.id.search_filter_text);
        filterButton = view.findViewById(R.id.search_filter);
        showFilterImage = view.findViewById(R.id.search_show_filter_image);
        //基于不同语言展示不同的筛选按钮样式
        if (!ResourceUtils.isChineseLanguage()) {
            // Outside Chinese only the icon opens the panel; updateFilterVisibility also keeps the
            // text button hidden for other languages.
            filterButton.setVisibility(View.GONE);
            showFilterImage.setImageResource(R.drawable.filter_display);
        } else {
            filterButton.setVisibility(View.VISIBLE);
            showFilterImage.setImageResource(R.drawable.icon_show_filter);
        }
        filterButton.setOnClickListener(this);
        showFilterImage.setOnClickListener(this);
        recyclerView = view.findViewById(R.id.recycler_view);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        // Only pull-up is enabled: the result list is extended by loading more pages and is never
        // refreshed by pulling down.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The offset bump runs after the card check for each body, so a removed card body
                // is bumped too but is no longer in the list sent. Example: bodies video offset 0
                // and card offset 0 give a request holding only video at offset 1.
                if (!loadingMore) {
                    loadingMore = true;
                    List<SearchBody> searchBodies = getSearchBodies();
                    Iterator<SearchBody> iterator = searchBodies.iterator();
                    while (iterator.hasNext()) {
                        SearchBody body = iterator.next();
                        // 移除card类型的请求体
                        if ("card".equals(body.getType())) {
                            iterator.remove();
                        }
                        // 页面偏移加1
                        body.setOffset(body.getOffset() + 1);
                    }
                    // false is passed for this follow-up page, while the fresh searches in this
                    // class pass true; onResourceChanged clears loadingMore once the result
                    // arrives.
                    requestSearchBodies(false, searchBodies);
                } else {
                    Debugger.logDebug(TAG, "onLoadMore(), load more ing...");
                }
            }
        });
        // Fields declared by the base fragment; tapping the unavailable view re-sends the current
        // search bodies in onClick, and onResume does the same while that view is visible.
        dataLoadView = view.findViewById(R.id.unavailable_view);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dataLoadView.getLayoutParams();
        dataLoadView.setOnClickListener(this);
        loadingView = view.findViewById(R.id.search_loading);
        hintView = view.findViewById(R.id.search_loading_text);
        adapter = new SearchRecyclerViewAdapter(getContext());
        adapter.setStatistics(statistics);
        // Starts with two vertical columns; the observer below can switch it to four.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // Observed with the activity as lifecycle owner, so the observer stays active for as long
        // as the activity does rather than only for this fragment's view.
        ResponsiveUIConfig.getDefault(getActivity()).getUiConfig().observe(getActivity(), new Observer() {
            @Override
            public void onChanged(Object o) {
                UIConfig uiConfig = (UIConfig) o;
                updateSpanCount(uiConfig);
            }

            public void updateSpanCount(UIConfig uiConfig) {
                // When neither isUnfolded nor isFolded reports true, spanCount keeps its previous
                // value.
                if (FolderConstants.isUnfolded()) {
                    spanCount = 4;
                } else if (FolderConstants.isFolded()) {
                    spanCount = 2;
                }
                if (layoutManager != null) {
                    layoutManager.setSpanCount(spanCount);
                }
            }
        });
        // Lets the staggered grid move items between columns to close gaps, which the idle handler
        // below also triggers at the top.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SearchResultItemDecoration());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // 停止滚动
                        int[] firstVisibleItemPositions = new int[layoutManager.getSpanCount()];
                        // One slot per column; after sorting, slot 0 holds the smallest first
                        // fully visible position. When that is 0 the grid is at the top, and
                        // invalidateSpanAssignments lets it re-lay items across columns. Example:
                        // columns report [3,0], sorted to [0,3], so assignments are invalidated.
                        layoutManager.findFirstCompletelyVisibleItemPositions(firstVisibleItemPositions);
                        Arrays.sort(firstVisibleItemPositions);
                        if (firstVisibleItemPositions[0] == 0) {
                            layoutManager.invalidateSpanAssignments();
                        }
                        // Exposure is sent right away and the cached batch is uploaded 500 ms
                        // later, both under this fragment's page key.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ExposureManager.getInstance(SearchResultFragment.this.recyclerView.getContext())
                                        .uploadCachedExposure(getPageKey());
                            }
                        }, 500);
                        ExposureManager.getInstance(recyclerView.getContext()).sendExposure(exposurePage);
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        // 收起显示筛选内容列表
                        if (filterExpanded) {
                            // A drag closes an open panel with animation but keeps the chosen
                            // filters, because resetSelection is false.
                            toggleFilterPanel(false, false, true);
                        }
                        // 用户手动拖动
                        ExposureManager.getInstance(recyclerView.getContext()).cancelExposure(exposurePage);
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        // 自动滚动
                        Debugger.logDebug(TAG, "onScrollStateChanged, newState:" + newState);
                        ExposureManager.getInstance(recyclerView.getContext()).cancelExposure(exposurePage);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * 处理内容的加载状态变化
     *
     * @param result 处理后的数据
     */
    @Override
    public void onResourceChanged(Resource<List<SearchBaseData>> result) {
        Status status = result.status;
        // isFirstPage is taken from hasMore(); it decides whether LOADING shows the full-screen
        // indicator and whether SUCCESS and EMPTY replace the list or extend it. The ERROR branch
        // calls hasMore() again to make the same choice.
        final boolean isFirstPage = hasMore();
        switch (status) {
            case LOADING:
                Debugger.logDebug(TAG, "processData, status: loading");
                if (isFirstPage) {
                    showLoading();
                }
                break;
            case ERROR:
                Debugger.logDebug(TAG, "processData, status: error");
                // On a first page the whole view switches to the failure or no-network hint and
                // the list is emptied; on later pages only a toast appears, so items already
                // loaded stay visible.
                if (NetworkUtils.isConnected(getContext())) {
                    Debugger.logDebug(TAG, "processData, error: net error");
                    // 有网络，网络链接异常
                    if (hasMore()) {
                        showLoadFailed();
                        adapter.refreshEmptyState();
                    } else {
                        ScreenUtils.showToast(getContext(), getText(R.string.page_retry_for_network_abnormal).toString(), 1);
                    }
                } else {
                    Debugger.logDebug(TAG, "processData, error: no net work");
                    // 没有网络
                    if (hasMore()) {
                        showNoNetwork();
                        adapter.refreshEmptyState();
                    } else {
                        ScreenUtils.showToast(getContext(), getText(R.string.page_retry_for_network_abnormal).toString(), 1);
                    }
                }
                // The footer is released and the guard cleared after every error, so the user can
                // pull again to retry.
                refreshLayout.finishLoadMore();
                loadingMore = false;
                break;
            case SUCCESS:
                Debugger.logDebug(TAG, "processData, status: success");
                hideHintViews();
                List<SearchBaseData> searchBaseDataList = result.data;
                // Null data is handled like a failure: the failure view shows and paging is
                // released, but the adapter and the filter title are left as they were.
                if (null == searchBaseDataList) {
                    showLoadFailed();
                    Debugger.logDebug(TAG, "processData, searchBaseDataList is null.");
                    refreshLayout.finishLoadMore();
                    loadingMore = false;
                    return;
                }
                // The first successful result reveals the filter title bar, and later results
                // leave it shown.
                if (filterTitle.getVisibility() != View.VISIBLE) {
                    filterTitle.setVisibility(View.VISIBLE);
                }
                // A first page replaces the adapter data. Once the grid has laid it out, the
                // filter controls are checked against the new data, the list jumps to the top, and
                // position 1 gets a send-exposure call when its view type is 7 or 10.
                if (isFirstPage) {
                    adapter.setData(searchBaseDataList);
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            updateFilterVisibility();
                            recyclerView.scrollToPosition(0);
                            if (7 == adapter.getItemViewType(1) || 10 == adapter.getItemViewType(1)) {
                                adapter.notifySendExposure(1);
                            }
                        }
                    });
                } else {
                    adapter.addData(searchBaseDataList);
                }
                int size = searchBaseDataList.size();
                // When fewer items arrive than getPageIndex() returns, the footer shows that no
                // more data exists; otherwise it is reset so a later pull can load again. Example:
                // with getPageIndex() at 20, 12 items close paging and 20 items keep it open.
                if (size < getPageIndex()) {
                    adapter.showNoMore();
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh(500);
                    refreshLayout.setNoMoreData(false);
                }
                hideHintViews();
                loadingMore = false;
                break;
            case EMPTY:
                Debugger.logDebug(TAG, "processData, status: empty");
                // An empty first page shows the empty hint and clears the list; an empty later
                // page only adds the no-more marker. In both cases load-more is closed.
                if (isFirstPage) {
                    showEmpty();
                    adapter.refreshEmptyState();
                } else {
                    adapter.showNoMore();
                }
                refreshLayout.finishRefresh(500);
                refreshLayout.finishLoadMoreWithNoMoreData();
                loadingMore = false;
                break;
            default:
                break;
        }
    }

    /**
     * 加载数据
     */
    public void loadData() {
        // Fetches filter options from the repository and passes them to bindFeedData; a null
        // result or an error only logs, so any rows already built stay. No observeOn is set, so
        // the callbacks run on the thread the repository's stream emits on.
        TemplateRepository.getInstance().fetchFeedListQuery()
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FeedListQueryVo>() {
                    @Override
                    public void accept(FeedListQueryVo feedListQueryVo) throws Exception {
                        if (feedListQueryVo == null) {
                            Debugger.logDebug(TAG, "feedListQueryVo is null");
                            return;
                        }
                        bindFeedData(feedListQueryVo);
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Debugger.logError(TAG, "loadData=" + throwable.getMessage());
                    }
                });
    }

    /**
     * Rebuilds the option lists from a query result and marks index selectedPosition (0) of each
     * group as chosen before the rows are rebuilt. Option and chip lists are emptied first, so the
     * chips are rebuilt in step with the new options.
     */
    public void bindFeedData(FeedListQueryVo data) {
        Debugger.logError(TAG, "data =" + data);
        tabList.clear();
        clipList.clear();
        durationList.clear();
        tabViews.clear();
        clipViews.clear();
        durationViews.clear();

        // A null result leaves every option and chip list empty, and no rows are rebuilt.
        if (data == null) return;
        // 初始化标签数据
        List<Tab> tabs = data.getTabs();
        if (tabs != null && !tabs.isEmpty()) {
            // Tabs whose id is "1" are removed from the received list itself before copying, so
            // index 0 becomes the first remaining tab.
            tabs.removeIf(SearchResultFragment::isDefaultTab);
            tabList.addAll(tabs);
        }
        // 初始化片段数据
        List<Clip> clipss = data.getClips();
        if (clipss != null) {
            clipList.addAll(clipss);
        }
        // 初始化时长数据
        List<Duration> durationss = data.getDurations();
        if (durationss != null) {
            durationList.addAll(durationss);
        }

        // 标签mTabList不为空，类型添加到conditionLists中
        if (tabList.size() > 0) {
            // Only the tab group stores its default text here; the clip and duration texts keep
            // their values until a chip in that group is clicked.
            for (int i = 0; i < tabList.size(); i++) {
                Tab tab = tabList.get(i);
                if (selectedPosition == i) {
                    tab.setClicked(selectedState);
                    selectedTabIndex = i;
                    selectedTabText = tabList.get(i).getTabName();
                } else {
                    tab.setClicked(unselectedState);
                }
            }
            conditionLists.add(tabList);
        } else {
            Debugger.logDebug(TAG, "loadData:mTabList is null");
        }
        // 片段mClipList不为空，类型添加到conditionLists中
        if (clipList.size() > 0) {
            for (int i = 0; i < clipList.size(); i++) {
                Clip clip = clipList.get(i);
                if (selectedPosition == i) {
                    clip.setClicked(selectedState);
                    selectedClipIndex = i;
                } else {
                    clip.setClicked(unselectedState);
                }
            }
            conditionLists.add(clipList);
        } else {
            Debugger.logDebug(TAG, "loadData:mClipList is null");
        }

        // 时长mDurationList不为空，类型添加到conditionLists中
        if (durationList.size() > 0) {
            for (int i = 0; i < durationList.size(); i++) {
                Duration duration = durationList.get(i);
                if (selectedPosition == i) {
                    duration.setClicked(selectedState);
                    selectedDurationIndex = i;
                } else {
                    duration.setClicked(unselectedState);
                }
            }
            conditionLists.add(durationList);
        } else {
            Debugger.logDebug(TAG, "loadData:mDurationList is null");
        }
        rebuildConditionViews();
    }

    /**
     * 判断tab是否为默认tab
     */
    private static boolean isDefaultTab(Tab tab) {
        // Compares the id with the string "1"; a null id gives false, so such a tab is kept.
        return String.valueOf(1).equals(tab.getTabId());
    }

    private void rebuildConditionViews() {
        // Returns after logging when called before initViews has set the panel, which leaves the
        // chip lists empty.
        if (conditionLayout == null) {
            Debugger.logError(TAG, "initCondition: mTemplateFilterCondition=null");
            return;
        }

        // 先清空布局内容
        conditionLayout.removeAllViews();
        if (conditionLists == null || conditionLists.size() <= 0) return;

        // Row spacing: the row at selectedPosition (the first) gets the small top margin, the
        // middle rows the normal one, and the last row the normal top margin plus the bottom
        // margin. With a single row, only the small top margin applies.
        int standardNormalMargin = (int) getResources().getDimension(R.dimen.dp_12);
        int standardSelectedMargin = (int) getResources().getDimension(R.dimen.dp_3_33);
        int standardBottomMargin = (int) getResources().getDimension(R.dimen.dp_20);

        for (int i = 0; i < conditionLists.size(); i++) {
            View conditionView = LayoutInflater.from(getContext()).inflate(R.layout.template_filter_condition_item, null);
            LinearLayout linearLayout = conditionView.findViewById(R.id.filter_condition_item);
            RelativeLayout templateFilterItem = conditionView.findViewById(R.id.template_filter_item);
            HorizontalScrollView horizontalScrollView = conditionView.findViewById(R.id.filter_condition);

            if (selectedPosition == i) {
                applyTopMargin(templateFilterItem, standardSelectedMargin);
            } else {
                if (i < conditionLists.size() - 1) {
                    applyTopMargin(templateFilterItem, standardNormalMargin);
                } else {
                    applyMargins(templateFilterItem, standardNormalMargin, standardBottomMargin);
                }
            }
            // Each option becomes a chip tagged with its index and added to the chip list of its
            // type, so chip n lines up with option n as long as every group holds a single type.
            for (int j = 0; j < this.conditionLists.get(i).size(); j++) {
                View filterConditionItemView = LayoutInflater.from(getContext()).inflate(R.layout.filter_condition_item, null);
                LinearLayout llCondition = filterConditionItemView.findViewById(R.id.ll_condition);
                SuitableSizeG2TextView tvCondition = filterConditionItemView.findViewById(R.id.tv_condition);
                tvCondition.setTag(j);
                if (this.conditionLists.get(i).get(j) instanceof Clip) {
                    tvCondition.setText(((Clip) this.conditionLists.get(i).get(j)).getClipName());
                    if (selectedState == ((Clip) this.conditionLists.get(i).get(j)).getClicked()) {
                        setConditionSelected(tvCondition, true);
                    } else {
                        setConditionSelected(tvCondition, false);
                    }
                    clipViews.add(tvCondition);
                } else if (this.conditionLists.get(i).get(j) instanceof Tab) {
                    tvCondition.setText(((Tab) this.conditionLists.get(i).get(j)).getTabName());
                    if (selectedState == ((Tab) this.conditionLists.get(i).get(j)).getClicked()) {
                        setConditionSelected(tvCondition, true);
                        // While rows are built, only the chosen tab chip is scrolled into view;
                        // chosen clip and duration chips are not.
                        scrollToView(horizontalScrollView, llCondition);
                    } else {
                        setConditionSelected(tvCondition, false);
                    }
                    tabViews.add(tvCondition);
                } else if (this.conditionLists.get(i).get(j) instanceof Duration) {
                    tvCondition.setText(((Duration) this.conditionLists.get(i).get(j)).getDurationName());
                    if (selectedState == ((Duration) this.conditionLists.get(i).get(j)).getClicked()) {
                        setConditionSelected(tvCondition, true);
                    } else {
                        setConditionSelected(tvCondition, false);
                    }
                    durationViews.add(tvCondition);
                }

                // Row and option indices are captured so that the click handler can look up the
                // option in conditionLists when the chip is tapped.
                final int conditionPos = i;
                final int itemPos = j;
                tvCondition.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickUtil.isFastClick()) {
                            Debugger.logWarn(TAG, "onClick() isDoubleClick view = " + conditionView);
                            return;
                        }
                        if (conditionLists != null && conditionLists.size() > 0) {
                            // The clicked option's type picks its group; every option in that
                            // group is re-marked so that exactly one holds selectedState, its
                            // index and id are stored, and the chip styles are refreshed from the
                            // data. Example: clicking the third clip sets selectedClipIndex to 2
                            // and selectedClipId to that clip's interval.
                            if (conditionLists.get(conditionPos).get(itemPos) instanceof Clip) {
                                for (int n = 0; n < clipList.size(); n++) {
                                    Clip clip = clipList.get(n);
                                    if (n == itemPos) {
                                        clip.setClicked(selectedState);
                                        selectedClipIndex = n;
                                        selectedClipId = clip.getClipInterval();
                                    } else {
                                        clip.setClicked(unselectedState);
                                    }
                                }
                                selectedClipText = tvCondition.getText().toString();
                                conditionLists.set(conditionPos, clipList);
                                refreshSelectionStates(clipList, tvCondition);
                            } else if (conditionLists.get(conditionPos).get(itemPos) instanceof Tab) {
                                for (int m = 0; m < tabList.size(); m++) {
                                    Tab tab = tabList.get(m);
                                    if (m == itemPos) {
                                        tab.setClicked(selectedState);
                                        selectedTabIndex = m;
                                        selectedTabId = tab.getTabId();
                                    } else {
                                        tab.setClicked(unselectedState);
                                    }
                                }
                                conditionLists.set(conditionPos, tabList);
                                selectedTabText = tvCondition.getText().toString();
                                refreshSelectionStates(tabList, tvCondition);
                            } else if (conditionLists.get(conditionPos).get(itemPos) instanceof Duration) {
                                for (int k = 0; k < durationList.size(); k++) {
                                    Duration duration = durationList.get(k);
                                    if (k == itemPos) {
                                        duration.setClicked(selectedState);
                                        selectedDurationIndex = k;
                                        selectedDurationId = duration.getDurationInterval();
                                    } else {
                                        duration.setClicked(unselectedState);
                                    }
                                }
                                conditionLists.set(conditionPos, durationList);
                                selectedDurationText = tvCondition.getText().toString();
                                refreshSelectionStates(durationList, tvCondition);
                            }
                            // The row scrolls only when the chip is cut off at the left edge or
                            // the right edge of the screen.
                            if (!isViewFullyVisible(llCondition)) {
                                scrollToView(horizontalScrollView, llCondition);
                            }
                            // The summary is rebuilt first, because applyFilterSearch and the
                            // tracked click both use the updated lastFilterTag and filterLabel.
                            updateFilterText(tvCondition.getText().toString());
                            applyFilterSearch(selectedTabId, selectedDurationId, selectedClipId);
                            trackClick("click_sort", lastFilterTag,
                                    filterLabel, "", "");
                        }
                    }
                });
                linearLayout.addView(filterConditionItemView);
            }
            conditionLayout.addView(conditionView);
        }
    }

    /**
     * 设置当前条件文本顶部外边距
     *
     * @param templateFilterItem 当前条件文本布局
     * @param topMargin          当前条件文本顶部外边距
     */
    private void applyTopMargin(RelativeLayout templateFilterItem, int topMargin) {
        // New wrap-content LinearLayout params replace any from the XML, with only the top margin
        // set.
        if (templateFilterItem != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, topMargin, 0, 0);
            templateFilterItem.setLayoutParams(params);
        }
    }

    /**
     * 设置当前条件文本顶部外边距和底部外边距
     *
     * @param templateFilterItem 当前条件文本布局
     * @param topMargin          当前条件文本顶部外边距
     * @param bottomMargin       当前条件文本底部外边距
     */
    private void applyMargins(RelativeLayout templateFilterItem, int topMargin, int bottomMargin) {
        if (templateFilterItem != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, topMargin, 0, bottomMargin);
            templateFilterItem.setLayoutParams(params);
        }
    }

    /**
     * Restyles every chip of one group from the options' clicked flags, taking each chip from the
     * chip list of the option's type by the option's index; the selectedTextView argument is not
     * read.
     */
    private void refreshSelectionStates(List<?> list, SuitableSizeG2TextView selectedTextView) {
        for (int n = 0; n < list.size(); n++) {
            if (list.get(n) instanceof Tab) {
                if (((Tab) list.get(n)).getClicked() == selectedState) {
                    setConditionSelected(tabViews.get(n), true);
                } else {
                    setConditionSelected(tabViews.get(n), false);
                }
            } else if (list.get(n) instanceof Clip) {
                if (((Clip) list.get(n)).getClicked() == selectedState) {
                    setConditionSelected(clipViews.get(n), true);
                } else {
                    setConditionSelected(clipViews.get(n), false);
                }
            } else if (list.get(n) instanceof Duration) {
                if (((Duration) list.get(n)).getClicked() == selectedState) {
                    setConditionSelected(durationViews.get(n), true);
                } else {
                    setConditionSelected(durationViews.get(n), false);
                }
            }
        }
    }

    /**
     * 设置标签/片段/时长被选中
     *
     * @param selectedTextView 被选中的标签/片段/时长
     * @param selected         是否被选中
     */
    private void setConditionSelected(SuitableSizeG2TextView selectedTextView, boolean selected) {
        if (selected) {
            selectedTextView.setBackgroundResource(R.drawable.template_compile_button_background);
            selectedTextView.setTextColor(getResources().getColor(R.color.soloop_black));
        } else {
            selectedTextView.setBackgroundResource(R.drawable.editor_button_item_background);
            selectedTextView.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Posted so that the chip's position and width exist after layout; the scroll puts the chip's
     * center at the horizontal middle of the display.
     */
    private void scrollToView(final HorizontalScrollView scrollView, final LinearLayout target) {
        // 将目标滚动到屏幕中间
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                Activity activityContext = getActivity();
                if (activityContext == null) {
                    return;
                }
                // 获取屏幕宽度
                Display defaultDisplay = activityContext.getWindowManager().getDefaultDisplay();
                // Example: display width 1080, chip x 900 and width 200 give a center of 1000 and
                // a scroll to 460.
                int screenWidth = defaultDisplay.getWidth();
                int targetCenter = (int) target.getX() + target.getWidth() / 2;
                int scrollTo = targetCenter - screenWidth / 2;
                scrollView.scrollTo(scrollTo, 0);
            }
        });
    }

    /**
     * 更新筛选文本
     */
    private void updateFilterText(String filterTag) {
        // Saves the clicked chip text as lastFilterTag, then builds the summary from the groups
        // that are away from index 0: only those groups are named, joined with " · " in the order
        // tab, clip, duration. Example: tab 2 "Travel", clip 0 and duration 1 "15s" give "Travel ·
        // 15s". When all three groups differ from the default, the names come from the stored chip
        // texts instead of the option lists.
        lastFilterTag = filterTag;
        if (filterText != null) {
            if (selectedPosition == selectedClipIndex && selectedPosition == selectedTabIndex && selectedPosition == selectedDurationIndex) {
                // 全部条件为第一个时，按钮展示为：全部
                filterText.setText(R.string.template_screening_all);
            } else if (selectedPosition == selectedClipIndex && selectedPosition == selectedTabIndex && selectedPosition != selectedDurationIndex) {
                // 片段和标签为第一个，时长为其他时：时长
                filterText.setText(durationList.get(selectedDurationIndex).getDurationName());
            } else if (selectedPosition == selectedClipIndex && selectedPosition != selectedTabIndex && selectedPosition == selectedDurationIndex) {
                // 片段和时长为第一个，标签为其他时：标签
                filterText.setText(tabList.get(selectedTabIndex).getTabName());
            } else if (selectedPosition != selectedClipIndex && selectedPosition == selectedTabIndex && selectedPosition == selectedDurationIndex) {
                // 标签和时长为第一个，片段为其他时：片段
                filterText.setText(clipList.get(selectedClipIndex).getClipName());
            } else if (selectedPosition != selectedClipIndex && selectedPosition != selectedTabIndex && selectedPosition == selectedDurationIndex) {
                // 标签和片段为其他,时长为第一个时：标签*片段
                String filterTab = tabList.get(selectedTabIndex).getTabName();
                String filterClip = clipList.get(selectedClipIndex).getClipName();
                filterText.setText(filterTab + " · " + filterClip);
            } else if (selectedPosition == selectedClipIndex && selectedPosition != selectedTabIndex && selectedPosition != selectedDurationIndex) {
                // 片段为第一个，标签和时长为其他时：标签*时长
                String filterTab = tabList.get(selectedTabIndex).getTabName();
                String filterDuration = durationList.get(selectedDurationIndex).getDurationName();
                filterText.setText(filterTab + " · " + filterDuration);
            } else if (selectedPosition != selectedClipIndex && selectedPosition == selectedTabIndex && selectedPosition != selectedDurationIndex) {
                // 标签为第一个，片段和时长为其他时：片段*时长
                String filterClip = clipList.get(selectedClipIndex).getClipName();
                String filterDuration = durationList.get(selectedDurationIndex).getDurationName();
                filterText.setText(filterClip + " · " + filterDuration);
            } else {
                // 三者均为其他：标签*片段*时长
                String filterTab = selectedTabText;
                String filterClip = selectedClipText;
                String filterDuration = selectedDurationText;
                filterText.setText(filterTab + " · " + filterClip + " · " + filterDuration);
            }
            // filterLabel is rebuilt only when both the summary and the clicked tag are non-empty;
            // " · " becomes "*", so "Travel · 15s" is stored as "Travel*15s" and passed to the
            // adapter.
            String text = filterText.getText().toString();
            if (!TextUtil.isEmpty(text) && !TextUtil.isEmpty(filterTag)) {
                // 如果在搜索时点击了筛选，则构造筛选标签，用于上报点击事件时使用
                filterLabel = text.replace(" · ", "*");
                adapter.setSourceFunctionCategory(filterLabel);
            }
            // Any real summary is shown at full alpha; when every group is at the default, the
            // "all" text is replaced by the dimmed click-to-screen prompt, after filterLabel has
            // already been built from the "all" text.
            filterText.setAlpha(enabledAlpha);
            if (TextUtils.equals(text, getString(R.string.template_screening_all))) {
                filterText.setText(R.string.click_to_screen_out);
                filterText.setAlpha(disabledAlpha);
            }
        }
    }

    /**
     * 执行搜索请求
     */
    private void applyFilterSearch(String tabId, String durationId, String clipId) {
        // Ids of groups never clicked are empty strings; they are still set on the filter when at
        // least one other id is present.
        Debugger.logDebug(TAG, "selectedTab:" + tabId + ", selectedDuration:" + durationId + ", selectedClip:" + clipId);
        if (TextUtils.isEmpty(tabId) && TextUtils.isEmpty(durationId) && TextUtils.isEmpty(clipId)) {
            // 如果全部参数都为空，则请求普通搜索接口
            requestSearch(true, getSearchWord());
        } else {
            // The filter is stored under the key "video", which is the only entry in the map.
            SearchFilter searchFilter = new SearchFilter();
            searchFilter.setTabId(tabId);
            searchFilter.setDurationInterval(durationId);
            searchFilter.setClipInterval(clipId);
            Map<String, SearchFilter> filters = new HashMap<>();
            filters.put("video", searchFilter);
            requestSearchWithFilters(true, getSearchWord(), filters);
        }
        // The grid is emptied and the loading view shown at once, before any result arrives.
        adapter.refreshEmptyState();
        loadingView.setVisibility(View.VISIBLE);
    }

    private boolean isViewFullyVisible(View view) {
        Activity activityContext = getActivity();
        if (activityContext == null) {
            return false;
        }
        // 获取屏幕宽度
        Display defaultDisplay = activityContext.getWindowManager().getDefaultDisplay();
        int screenWidth = defaultDisplay.getWidth();
        // 获取View相对于屏幕的位置
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Counts as fully visible only when the left edge is right of 0 and the space to the right
        // of that edge is wider than the view. Example: width 1080, left 950, view width 200 gives
        // 130, which is not more than 200, so the view is treated as cut off.
        int left = location[0]; // View的左侧位置
        // 判断右侧是否完全可见
        if (screenWidth - left > view.getWidth() && left > 0) {
            return true;
        } else {
            // 右侧超出了屏幕
            return false;
        }
    }

    /**
     * 处理点击事件
     */
    @Override
    public void onClick(View v) {
        if (ClickUtil.isFastClick()) {
            Debugger.logDebug(TAG, "onClick, doubleClick");
            return;
        }
        // Both the text button and the icon toggle the panel with animation and keep the
        // selections; filter_on or filter_off is chosen from the state before the toggle.
        if (v.getId() == R.id.search_filter || v.getId() == R.id.search_show_filter_image) {
            if (!filterExpanded) {
                trackClick("filter_on",
                        lastFilterTag, filterLabel, "", "");
            } else {
                trackClick("filter_off",
                        lastFilterTag, filterLabel, "", "");
            }
            toggleFilterPanel(false, !filterExpanded, true);
        }
        if (v.getId() == R.id.unavailable_view) {
            // Tapping the unavailable view retries the current search bodies as a first-page
            // request.
            requestSearchBodies(true, getSearchBodies());
        }
    }

    /**
     * True only when filter rows exist and at least one of these holds: the feed list is
     * non-empty, the adapter items for 7 are empty, or the adapter items for 10 are empty.
     */
    public boolean hasFilterConditions() {
        if (conditionLayout.getChildCount() != 0 &&
                (!adapter.getFeedDataList().isEmpty() ||
                        adapter.getItemsAt(7).isEmpty() ||
                        adapter.getItemsAt(10).isEmpty())) {
            return true;
        } else {
            return false;
        }
    }

    public void toggleFilterPanel(boolean resetSelection, boolean isShow, boolean isNeedAnimation) {
        filterExpanded = isShow;
        // All four animators are built on every call, but only one pair starts. Showing moves the
        // panel to translationY 0 and pushes the grid down by the panel's measured height; hiding
        // lifts the panel by that height and returns the grid to 0. Example: a 300 px panel leaves
        // the grid at 300 when open and the panel at -300 when closed.
        ObjectAnimator animator1 = createSlideAnimator(true, conditionLayout);
        ObjectAnimator animator2 = createSlideAnimator(false, conditionLayout);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(recyclerView, "translationY", conditionLayout.getMeasuredHeight());
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(recyclerView, "translationY", 0);
        if (isShow) {
            // Without animation the duration is 0, which hiding the fragment uses so the change
            // happens at once.
            if (isNeedAnimation) {
                animator1.setDuration(250);
                animator3.setDuration(250);
            } else {
                animator1.setDuration(0);
                animator3.setDuration(0);
            }
            animator1.start();
            animator3.start();
            filterButton.setTextColor(getContext().getColor(R.color.main_yellow_color));
            if (ResourceUtils.isChineseLanguage()) {
                showFilterImage.setImageResource(R.drawable.icon_hide_filter_select);
            } else {
                showFilterImage.setImageResource(R.drawable.filter_open);
            }
            // While the panel is open the dimmed "related content" placeholder becomes the
            // click-to-screen prompt, and closing reverses this; a real summary is left as it is.
            if (TextUtils.equals(filterText.getText(), getString(R.string.related_content))) {
                filterText.setText(R.string.click_to_screen_out);
                filterText.setAlpha(disabledAlpha);
            }
        } else {
            if (isNeedAnimation) {
                animator2.setDuration(250);
                animator4.setDuration(250);
            } else {
                animator2.setDuration(0);
                animator4.setDuration(0);
            }
            animator2.start();
            animator4.start();
            filterButton.setTextColor(getContext().getColor(R.color.white));
            if (ResourceUtils.isChineseLanguage()) {
                showFilterImage.setImageResource(R.drawable.icon_show_filter);
            } else {
                showFilterImage.setImageResource(R.drawable.filter_display);
            }
            if (TextUtils.equals(filterText.getText(), getString(R.string.click_to_screen_out))) {
                filterText.setText(R.string.related_content);
                filterText.setAlpha(disabledAlpha);
            }
        }

        // The filter controls are checked on every toggle, and the selection reset, when
        // requested, runs last.
        updateFilterVisibility();
        if (resetSelection) {
            resetFilterSelection();
        }
    }

    public void resetFilterSelection() {
        // Runs only when all three groups have options; if any group is empty, nothing is reset,
        // ids included. Otherwise each group's chosen option and chip are cleared and index
        // selectedPosition is chosen again, which depends on each chip list matching its option
        // list by index.
        if (!durationList.isEmpty() && !clipList.isEmpty() && !tabList.isEmpty()) {
            durationList.get(selectedDurationIndex).setClicked(unselectedState);
            setConditionSelected(durationViews.get(selectedDurationIndex), false);
            durationList.get(selectedPosition).setClicked(selectedState);
            setConditionSelected(durationViews.get(selectedPosition), true);

            clipList.get(selectedClipIndex).setClicked(unselectedState);
            setConditionSelected(clipViews.get(selectedClipIndex), false);
            clipList.get(selectedPosition).setClicked(selectedState);
            setConditionSelected(clipViews.get(selectedPosition), true);

            tabList.get(selectedTabIndex).setClicked(unselectedState);
            setConditionSelected(tabViews.get(selectedTabIndex), false);
            tabList.get(selectedPosition).setClicked(selectedState);
            setConditionSelected(tabViews.get(selectedPosition), true);
            // The summary falls back to the dimmed placeholder, and the label, ids, texts and
            // indices return to their defaults, so a search sent with no further click uses the
            // plain search.
            filterText.setText(R.string.related_content);
            filterText.setAlpha(disabledAlpha);
            selectedClipId = "";
            selectedDurationId = "";
            selectedTabId = "";
            selectedTabText = "";
            selectedClipText = "";
            selectedDurationText = "";
            selectedTabIndex = 0;
            selectedClipIndex = 0;
            selectedDurationIndex = 0;
            filterLabel = "";
        }
    }

    /**
     * Builds an animator without starting it: translationY goes to 0 when showing and to minus the
     * view's measured height when hiding. A view not yet measured has height 0, so hiding it would
     * not move it.
     */
    public ObjectAnimator createSlideAnimator(boolean isShow, View conditionLayout) {
        if (isShow) {
            return ObjectAnimator.ofFloat(conditionLayout, "translationY", 0);
        } else {
            return ObjectAnimator.ofFloat(conditionLayout, "translationY", -conditionLayout.getMeasuredHeight());
        }
    }

    /**
     * Shows the icon when hasFilterConditions holds, and the text button too but only for Chinese;
     * otherwise both are hidden and the summary is reset to the placeholder.
     */
    public void updateFilterVisibility() {
        // 更新筛选图标和筛选按钮的显示状态
        if (hasFilterConditions()) {
            showFilterImage.setVisibility(View.VISIBLE);
            if (ResourceUtils.isChineseLanguage()) filterButton.setVisibility(View.VISIBLE);
        } else {
            filterText.setText(R.string.related_content);
            showFilterImage.setVisibility(View.GONE);
            filterButton.setVisibility(View.GONE);
        }
    }

    public void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);
    }

    public void clearResults() {
        adapter.refreshEmptyState();
    }

    /**
     * The observer is tied to this fragment's lifecycle, so it stops when the fragment is
     * destroyed.
     */
    private void observeScrollPosition() {
        // 定义接收指定模型的 Observer 对象
        LiveDataBus.get()
                .with("main_create_fragment_scroll_to_position", Bundle.class)
                .observe(this, new Observer() {
                    @Override
                    public void onChanged(Object o) {
                        Bundle bundle = (Bundle) o;
                        onExitPositionChanged(bundle);
                    }

                    public void onExitPositionChanged(Bundle value) {
                        if (null != value) {
                            // Bundle.getInt gives 0 when exit_position is absent, so such a
                            // message scrolls to the top.
                            int position = value.getInt("exit_position");
                            recyclerView.scrollToPosition(position);
                        }
                    }
                });
    }

    @Override
    public String getPageId() {
        return SearchActivity.class.getSimpleName();
    }

    @Override
    public String getPageKey() {
        // The instance hash code keeps cached exposures of two instances of this fragment apart;
        // every upload and send in this class uses this key or this fragment's ExposurePage.
        return getPageId() + "-" + hashCode();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing is sent while the activity is missing or finishing.
        if (getActivity() == null || getActivity().isFinishing()) return;
        ExposureManager.getInstance(getActivity()).sendExposure(exposurePage);
        if (dataLoadView.getVisibility() == View.VISIBLE) {// 未加载出数据时刷新当前页
            // Filter rows are fetched again only if none were built; then the current search
            // bodies are re-sent as a first-page request.
            if (conditionLayout.getChildCount() == 0) loadData();
            requestSearchBodies(true, getSearchBodies());
        }
    }

    @Override
    public void onPause() {
        // Pausing uploads the exposures cached under this page key, as hiding does.
        super.onPause();
        // 触发曝光数据上报
        ExposureManager.getInstance(getContext()).uploadCachedExposure(getPageKey());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending delayed upload so that it cannot run after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 初始化曝光配置
     */
    private void initExposure(Context context) {
        // Must run after initViews, because the ExposurePage below reads the grid, layout manager
        // and refresh layout, and this method hands the adapter to the report listener.
        templateStatistics = new TemplateStatistics(getPageId());
        templateStatistics.initWithStartTime(context, AppLaunchStatistics.getInstance()
                .getStartTimestamp());
        // getExposureInfos returns null instead of a list when the grid is not ready, when
        // position lookup throws, or when a column has no visible item; otherwise it returns the
        // exposable items that are far enough on screen.
        exposurePage = new ExposurePage(templateStatistics, SearchResultFragment.this) {
            @Override
            public List<ExposureInfo> getExposureInfos() {
                if (recyclerView == null || recyclerView.getAdapter() == null) {
                    return null;
                }
                List<ExposureInfo> exposureInfoList = new ArrayList<>();
                if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                    SearchRecyclerViewAdapter adapter = (SearchRecyclerViewAdapter) recyclerView.getAdapter();
                    int minFirst;
                    int maxLast;
                    // Passing null lets the layout manager allocate one slot per column; after
                    // sorting, the smallest first and the largest last position cover every
                    // column. Example: firsts [4,2] and lasts [9,11] mean positions 2 through 11
                    // are checked.
                    try {
                        // 瀑布流
                        int[] firstVisibleItemPositions = layoutManager.findFirstVisibleItemPositions((int[]) null);
                        int[] lastVisibleItemPositions = layoutManager.findLastVisibleItemPositions((int[]) null);
                        Arrays.sort(firstVisibleItemPositions);
                        Arrays.sort(lastVisibleItemPositions);
                        minFirst = firstVisibleItemPositions[0];
                        maxLast = lastVisibleItemPositions[lastVisibleItemPositions.length - 1];
                    } catch (Exception e) {
                        Debugger.logDebug(TAG, e.getMessage());
                        return null;
                    }
                    // RecyclerView reports NO_POSITION (-1) for a column with no visible child,
                    // and any such value ends the pass with null.
                    if (minFirst < 0 || maxLast < 0) {
                        Debugger.logError(TAG, "getExposure, find visible error, minFirst: " + minFirst
                                + ", maxLast: " + maxLast);
                        return null;
                    }
                    // 视窗高度
                    int parentHeight = refreshLayout.getLayout().getHeight();
                    // 遍历可见item
                    for (int i = minFirst; i < maxLast + 1; i++) {
                        View childAt = layoutManager.findViewByPosition(i);
                        SearchBaseData item = adapter.getItem(i);
                        if (childAt != null && item != null && isExposable(item)) {
                            // An item cut off at the top counts once its top plus pivotY is above
                            // 0 (example: top -100 and pivotY 150 give 50, so it counts); other
                            // items count when their screen y plus pivotY is below the refresh
                            // layout height plus titleHeight.
                            int offsetParent = childAt.getTop();
                            float pivotY = childAt.getPivotY();
                            if (offsetParent < 0) {
                                if (offsetParent + pivotY > 0) {
                                    // 最上方的item
                                    exposureInfoList.add(buildExposureInfo(item, i));
                                }
                            } else {
                                int[] tmp = new int[2];
                                childAt.getLocationOnScreen(tmp);
                                if (tmp[1] + pivotY < parentHeight + titleHeight) {
                                    // 非最上方的item
                                    exposureInfoList.add(buildExposureInfo(item, i));
                                }
                            }
                        }
                    }
                }
                return exposureInfoList;
            }
        };

        // Clicks the adapter reports go through report below, which adds the search word and the
        // filter label.
        adapter.setReportClickListener(this);
    }

    /**
     * 是否需曝光的元素
     */
    private boolean isExposable(SearchBaseData feedData) {
        // Only feed, feed-card and special items are measured for exposure; every other adapter
        // item is skipped.
        if (feedData instanceof SearchFeedVoData
                || feedData instanceof SearchFeedCardVoData
                || feedData instanceof SearchSpecialVoData) {
            return true;
        }
        return false;
    }

    /**
     * 构建曝光信息
     *
     * @param item     当前项
     * @param position 所处位置
     * @return 曝光信息
     */
    private ExposureInfo buildExposureInfo(SearchBaseData item, int position) {
        // Feed items get their label as id with type "template", card items their label with type
        // "topic"; special items are exposable but carry only their position.
        ExposureInfo exposureInfo = new ExposureInfo();
        if (item instanceof SearchFeedVoData) {
            exposureInfo.setItemId(((SearchFeedVoData) item).getLabel());
            exposureInfo.setItemType("template");
        }
        if (item instanceof SearchFeedCardVoData) {
            exposureInfo.setItemId(((SearchFeedCardVoData) item).getLabel());
            exposureInfo.setItemType("topic");
        }
        exposureInfo.setPosition(position);
        return exposureInfo;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears pending callbacks as soon as the view goes away, so the delayed upload never runs
        // without the grid it reads.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 结合搜索词上报
     */
    @Override
    public void report(StatisticsEvent event) {
        // The sort_name parameter joins the search word and filterLabel with "|", uses the one
        // present if only one is, and is null when both are empty. Example: "cat" and "Travel*15s"
        // give "cat|Travel*15s".
        String searchWord = getSearchWord();
        if (!TextUtil.isEmpty(searchWord) && !TextUtil.isEmpty(filterLabel)) {
            searchWord = searchWord + "|" + filterLabel;
        } else if (!TextUtil.isEmpty(searchWord) && TextUtil.isEmpty(filterLabel)) {
            // 仅有搜索词时保持不变
        } else if (TextUtil.isEmpty(searchWord) && !TextUtil.isEmpty(filterLabel)) {
            searchWord = filterLabel;
        } else {
            searchWord = null;
        }
        event.putParam("sort_name", searchWord);
        statistics.report(event);
    }
}
