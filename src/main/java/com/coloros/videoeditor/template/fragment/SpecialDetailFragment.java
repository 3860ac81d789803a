/*
 * Shows a two-column staggered grid of topic content, either the main special-topic feed or search
 * results, chosen by the "intent_main_special" argument. onViewCreated runs a fixed order:
 * arguments are read first because the page id and load-more mode depend on them, then statistics,
 * views and the SearchViewModel are set up, then the first page is requested. Each load result
 * arrives through the ViewModel's LiveData and goes to processData, which switches between list
 * content and the DataLoadView status panel and drives the refresh layout's load-more state.
 * Scroll callbacks and the ExposurePage decide which items count as seen, and lifecycle hooks
 * report topic enter and duration events.
 */
package com.coloros.videoeditor.template.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.coloros.common.base.IFragment;
import com.coloros.common.data.AbTestResponseBean;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.Status;
import com.coloros.common.ui.BetterSmartRefreshLayout;
import com.coloros.common.ui.DataLoadView;
import com.coloros.common.ui.MainRecyclerViewTopRecord;
import com.coloros.common.ui.TemplateListRecyclerView;
import com.coloros.common.utils.CommonStatisticsKey;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.adapter.SearchRecyclerViewAdapter;
import com.coloros.videoeditor.template.pojo.SpecialTopicVO;
import com.coloros.videoeditor.template.search.SearchResultItemDecoration;
import com.coloros.videoeditor.template.search.data.SearchFeedCardVoData;
import com.coloros.videoeditor.template.search.data.SearchFeedVoData;
import com.coloros.videoeditor.template.search.data.SearchSpecialVoData;
import com.coloros.videoeditor.template.search.data.SearchSpecialVoListData;
import com.coloros.videoeditor.template.search.data.base.SearchBaseData;
import com.coloros.videoeditor.template.viewholder.searchviewholder.SearchPullLoadHorizontalViewHolder;
import com.coloros.videoeditor.template.viewmodel.SearchViewModel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.pribelio.exposure.ExposureManager;
import com.pribelio.exposure.ExposurePage;
import com.pribelio.exposure.bean.ExposureInfo;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.IStatistics;
import com.pribelio.statistic.StatManager;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.MainPageStatistics;
import com.pribelio.statistic.impl.TemplateStatistics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索结果展示详情页Fragment
 */
public class SpecialDetailFragment extends Fragment implements View.OnClickListener, IFragment,
    SearchRecyclerViewAdapter.ReportClickListener, IStatistics {
    /**
     * Log tag shared by every debug and error message in this fragment.
     */
    private static final String TAG = "SpecialDetailFragment";

    /**
     * Set in onAttach and again in onCreateView, and passed to the adapter, statistics, exposure
     * manager and preference helpers.
     */
    private Context context;
    /**
     * Created in initViewModel with a request key that depends on fromMainSpecial, so it must not
     * be created before initData has run.
     */
    private SearchViewModel viewModel;
    /**
     * Grid list that hosts the adapter and reports move events back to this fragment.
     */
    private TemplateListRecyclerView recyclerView;
    /**
     * Wraps the list and supplies load-more for paging; pull-to-refresh is turned off in initView.
     */
    private BetterSmartRefreshLayout refreshLayout;
    /**
     * Holds mock, real or empty-state items; processData replaces its data for the first page and
     * appends to it for later pages.
     */
    private SearchRecyclerViewAdapter adapter;
    /**
     * Status panel for the failed, no-network and empty states; while it is visible, onResume
     * reloads the first page.
     */
    private DataLoadView dataLoadView;
    /**
     * Two spans, so every find*VisibleItemPositions call in this class returns an array of length
     * 2, one entry per column.
     */
    private StaggeredGridLayoutManager layoutManager;
    /**
     * Smallest first-visible position over both columns, updated by the go-to-top observer and at
     * the end of each move.
     */
    private int firstVisiblePosition;
    /**
     * Largest last-visible position over both columns, updated at the end of each move.
     */
    private int lastVisiblePosition;
    /**
     * Smallest first completely visible position, recomputed on every scroll.
     */
    private int scrollTopPosition;
    /**
     * 上次进入专题页的时间戳，用于判断是否展示“新”标记
     */
    private long lastClickTime = 0L;

    /**
     * Posts the delayed exposure upload; onDestroyView clears it so nothing pending runs after the
     * view is gone.
     */
    private Handler handler = new Handler();
    /**
     * True when opened from the main special entry; it picks the loader (loadSpecialData or
     * searchWithBodies), the page id prefix and whether the adapter allows pull-load.
     */
    private boolean fromMainSpecial;
    private Activity activity;
    /**
     * Search inputs read from the arguments; they stay at "" when no arguments Bundle is present.
     */
    private String searchWord = "";
    private String searchType = "";
    /**
     * Kept so the observer registered in initViewModel has a handle on the ViewModel's result
     * stream.
     */
    private LiveData<Resource<List<SearchBaseData>>> resultLiveData;
    private List<Integer> positionList;
    private TemplateStatistics templateStatistics;
    private MainPageStatistics mainPageStatistics;
    private ExposurePage exposurePage;
    /**
     * Height passed in through arguments and added to the refresh layout height to form the lower
     * exposure boundary in screen coordinates.
     */
    private int totalTabHeight;
    /**
     * Position the go-to-top observer jumps to before smooth scrolling, so the animated part
     * covers at most this many rows.
     */
    private int topScrollThreshold = 10;
    /**
     * Timestamps bracketing a visible period; pause minus resume is sent as the "duration" topic
     * event.
     */
    private long resumeTime;
    private long pauseTime;

    /**
     * UI初始化
     * @param inflater    布局对象
     * @param container   布局的渲染容器
     * @param savedInstanceState 保存的Bundle
     * @return 页面视图对象
     */
    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores from the saved state, then captures context and activity before inflating the
        // page layout without a parent.
        super.onCreate(savedInstanceState);
        context = getContext();
        activity = getActivity();
        View view = View.inflate(context, R.layout.special_detail_layout, null);

        return view;
    }

    /**
     * Both onAttach overloads store the given context so it is available before onCreateView runs.
     */
    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public void onAttach(Activity activity) {
        this.context = activity;
        super.onAttach(activity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: initData sets fromMainSpecial before initStatistics uses getPageId and
        // before initView and initViewModel read the same flag.
        super.onViewCreated(view, savedInstanceState);
        initData();
        initStatistics();
        initView(view);
        initViewModel();
        observeGoToTop();
        // Requests the first page (argument true) from whichever source this page was opened for.
        if (fromMainSpecial) {
            viewModel.loadSpecialData(true);
        } else {
            viewModel.searchWithBodies(true, searchWord, searchType);
        }
    }

    /**
     * 监听回到顶部事件，列表滚动到顶部
     */
    private void observeGoToTop() {
        // Tied to the view lifecycle owner, so the subscription ends when the view is destroyed
        // and cannot reach a stale layoutManager.
        LiveDataBus.getInstance().with("main_new_create_fragment_go_to_top", String.class).observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // Jumps near the top first when far down, then smooth scrolls; for example, with
                // first visible 50 the list jumps to 10 and animates from there to 0, while with
                // first visible 4 it animates straight to 0.
                int[] firstVisibleItems = new int[layoutManager.getSpanCount()];
                firstVisibleItems = layoutManager.findFirstVisibleItemPositions(firstVisibleItems);
                firstVisiblePosition = findExtremePosition(firstVisibleItems, false);
                if (firstVisiblePosition > topScrollThreshold) {
                    recyclerView.scrollToPosition(topScrollThreshold);
                }
                recyclerView.smoothScrollToPosition(0);
            }
        });
    }

    @Override
    public void onResume() {
        // Resets the start of the duration measured in onPause.
        super.onResume();
        resumeTime = System.currentTimeMillis();
        // A visible status panel means the last load failed or came back empty, so returning to
        // the page retries the first page.
        if(dataLoadView.getVisibility() == View.VISIBLE) {
            if(fromMainSpecial) {
                viewModel.loadSpecialData(true);
            } else {
                viewModel.searchWithBodies(true, searchWord, searchType);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sends the time since the last onResume or refreshData as the duration, then flushes
        // exposures cached under this page's key.
        pauseTime = System.currentTimeMillis();
        reportTopicEvent("duration", String.valueOf(pauseTime - resumeTime));
        ExposureManager.getInstance(context).uploadCachedExposure(getPageKey());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the 500 ms exposure upload runnable so it cannot run against a destroyed view.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Without arguments the fields keep their defaults: empty search word and type, not from
        // the main special entry, and zero tab height.
        Bundle data = getArguments();
        if (data == null) {
            Debugger.logDebug(TAG, "initData, bundle is null.");
            return;
        }

        searchWord = data.getString("intent_search_word");
        searchType = data.getString("intent_search_type");
        fromMainSpecial = data.getBoolean("intent_main_special", false);
        totalTabHeight = data.getInt("totalTabHeight");
        Debugger.logDebug(TAG, "isFromMainSpecial:" + fromMainSpecial);
    }

    /**
     * Builds the list, the adapter and the load-more wiring; it needs templateStatistics, so
     * initStatistics must run first.
     */
    public void initView(View view) {
        initExtraViews(view);
        positionList = Collections.synchronizedList(new ArrayList<Integer>());
        dataLoadView = (DataLoadView)view.findViewById(R.id.unavailable_view);
        dataLoadView.setOnClickListener(this);
        recyclerView = (TemplateListRecyclerView)view.findViewById(R.id.recycler_view);
        refreshLayout = (BetterSmartRefreshLayout)view.findViewById(R.id.refresh_layout);
        adapter = new SearchRecyclerViewAdapter(context);
        // Pull-load inside the adapter is only enabled for the main special feed.
        adapter.setPullLoadEnabled(fromMainSpecial);
        adapter.setStatistics(templateStatistics);
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // Value 2 corresponds to StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS,
        // which lets items shift between columns to close gaps.
        layoutManager.setGapStrategy(2);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        // Load-more asks for the next page (argument false) from the same source used for the
        // first page.
        refreshLayout.setOnLoadMoreListener((new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if(fromMainSpecial) {
                    viewModel.loadSpecialData(false);
                } else {
                    viewModel.searchWithBodies(false, searchWord, searchType);
                }
            }
        }));
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SearchResultItemDecoration());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    // When scrolling stops, exposures for the visible items are computed and sent
                    // at once, the cache is uploaded 500 ms later, and other listeners are told
                    // that the list is at rest.
                    case RecyclerView.SCROLL_STATE_IDLE:
                        ExposureManager.getInstance(recyclerView.getContext()).sendExposure(exposurePage);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ExposureManager.getInstance(SpecialDetailFragment.this.recyclerView.getContext())
                                        .uploadCachedExposure(getPageKey());
                            }
                        }, 500);
                        LiveDataBus.getInstance().with("list_scroll_status").setValue(true);
                        break;
                    // While the user drags or the list settles, pending exposure is cancelled so
                    // items passing by quickly are not counted as seen.
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        ExposureManager.getInstance(recyclerView.getContext()).cancelExposure(exposurePage);
                        LiveDataBus.getInstance().with("list_scroll_status").setValue(false);
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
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
                // Takes the smallest first completely visible position over both columns; the
                // pending flag is true only when item 0 is fully shown.
                int[] firstVisibleItems = new int[layoutManager.getSpanCount()];
                firstVisibleItems = layoutManager.findFirstCompletelyVisibleItemPositions(firstVisibleItems);
                scrollTopPosition = findExtremePosition(firstVisibleItems, false);
                MainRecyclerViewTopRecord.getInstance().setPending(scrollTopPosition == 0);
            }
        });
        recyclerView.setOnMoveTouchEventListener(new TemplateListRecyclerView.OnMoveTouchEventListener() {
            @Override
            public void onMove(float x, float y, float moveY, float offsetY) {
            }

            @Override
            public void onMoveEnd() {
                // At the end of a move, works out the visible range from the smallest
                // first-visible to the largest last-visible position over both columns.
                int[] findLastVisibleItems = new int[layoutManager.getSpanCount()];
                findLastVisibleItems = layoutManager.findLastVisibleItemPositions(findLastVisibleItems);
                lastVisiblePosition = findExtremePosition(findLastVisibleItems, true);

                int[] findFirstVisibleItems = new int[layoutManager.getSpanCount()];
                findFirstVisibleItems = layoutManager.findFirstVisibleItemPositions(findFirstVisibleItems);
                firstVisiblePosition = findExtremePosition(findFirstVisibleItems, false);
                RecyclerView.ViewHolder viewHolder;
                // Scans positions from first up to but not including last, so the item at
                // lastVisiblePosition is not checked.
                for (int i = firstVisiblePosition; i < lastVisiblePosition; i++) {
                    viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                    // Only pull-load horizontal holders in the scanned range get the ignore-click flag.
                    if (viewHolder instanceof SearchPullLoadHorizontalViewHolder) {
                        SearchPullLoadHorizontalViewHolder holder = (SearchPullLoadHorizontalViewHolder)viewHolder;
                        holder.updateAdapterNewTip(recyclerView.isFirstMoveY());
                    }
                }
            }
        });
    }

    /**
     * 处理ViewModel相关逻辑
     */
    private void initViewModel() {
        // The request key lets the ViewModel tell main-special requests from search-detail
        // requests; the factory also receives 0 as its first argument.
        String key = fromMainSpecial ? "request_from_main_special" : "request_from_search_detail";
        SearchViewModel.SearchModelFactory factory = new SearchViewModel.SearchModelFactory(0, key);
        // Scoped to this fragment, so the same ViewModel and its paging state survive view
        // recreation while the fragment lives.
        viewModel = ViewModelProviders.of(this, factory).get(SearchViewModel.class);
        resultLiveData = viewModel.getLiveData();
        // Each emitted resource goes to processData; observing with the view lifecycle owner stops
        // updates after onDestroyView.
        resultLiveData.observe(getViewLifecycleOwner(), new Observer<Resource<List<SearchBaseData>>>() {

            @Override
            public void onChanged(Resource<List<SearchBaseData>> resource) {
                handleResource(resource);
            }

            private void handleResource(Resource<List<SearchBaseData>> resource) {
                processData(resource);
            }
        });
    }

    /**
     * 初始化统计相关类
     */
    private void initStatistics() {
        // The page id depends on fromMainSpecial, so initData must have run before this.
        templateStatistics = new TemplateStatistics(getPageId());
        mainPageStatistics = new MainPageStatistics();

        // 初始化参数，传入应用启动时间
        templateStatistics.initWithStartTime(context, AppLaunchStatistics.getInstance().getStartTimestamp());
        mainPageStatistics.initWithStartTime(context, AppLaunchStatistics.getInstance().getStartTimestamp());

        // 设置前一页面ID
        String channelOrNull = StatManager.getInstance().getChannelOrNull(getClass().getSimpleName());
        templateStatistics.setPrePageId(channelOrNull);
        mainPageStatistics.setPrePageId(channelOrNull);
        // Reports "enter" as soon as statistics exist, before any data has loaded.
        reportTopicEvent("enter", "");
        exposurePage = new ExposurePage(templateStatistics, this) {
            @Override
            public List<ExposureInfo> getExposureInfos() { // 实现获取曝光数据
                // Returning null means nothing is reported for this pass; this happens before the
                // list or adapter exist or when positions cannot be resolved.
                if (recyclerView == null || recyclerView.getAdapter() == null) {
                    return null;
                }
                List<ExposureInfo> list = new ArrayList<>();
                if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) { // 有效性判断
                    SearchRecyclerViewAdapter adapter = (SearchRecyclerViewAdapter)(recyclerView.getAdapter());
                    int minFirst;
                    int maxLast;
                    try {
                        // 获取第一个可见和最后一个可见的位置
                        int[] first = layoutManager.findFirstVisibleItemPositions((int[])null);
                        int[] last = layoutManager.findLastVisibleItemPositions((int[])null);
                        // 排序
                        Arrays.sort(first);
                        Arrays.sort(last);
                        // After sorting, the lowest first-visible and highest last-visible
                        // positions span the whole visible range across both columns.
                        minFirst = first[0];
                        maxLast = last[last.length - 1];
                    } catch (Exception e) {
                        Debugger.logDebug(TAG, e.getMessage());
                        return null;
                    }
                    // A -1 from either call means a column has no visible item, and that case is
                    // skipped.
                    if (minFirst < 0 || maxLast < 0) { // 判断位置的有效性
                        Debugger.logError(TAG,
                            "getExposure, find visible error, minFirst: " + minFirst + ", maxLast: " + maxLast);
                        return null;
                    }
                    int headViewHeight = refreshLayout.getLayout().getHeight(); // 刷新布局的高度
                    // 处理范围[minFirst, maxLast]的曝光
                    for (int i = minFirst; i < maxLast + 1; i++) {
                        View itemView = layoutManager.findViewByPosition(i); // 通过位置，获取item的view
                        SearchBaseData searchBaseData = adapter.getItem(i); // 通过位置，获取item的数据
                        // Only feed, feed-card and special items are counted; items without a
                        // laid-out view or adapter data are ignored.
                        if (itemView != null && searchBaseData != null && isExposureData(searchBaseData)) {
                            int top = itemView.getTop(); // 获取view顶部坐标
                            float pivotY = itemView.getPivotY(); // 获取view的pivotY
                            if (top < 0) { // view顶部超出列表上边界
                                // An item partly above the list counts once its pivot point is
                                // inside; for example, top -100 with pivotY 150 gives 50 > 0, so
                                // it counts.
                                if ((top + pivotY) > 0) { // view的pivotY位置仍在列表内
                                    list.add(createExposureInfo(searchBaseData, i)); // 归为曝光item
                                }
                            } else {
                                // 通过屏幕坐标判断item是否已进入可见区域
                                int[] location = new int[2]; // 屏幕坐标数组
                                itemView.getLocationOnScreen(location); // 通过view，获取view的屏幕坐标
                                // Other items count when their pivot lies above the refresh layout
                                // height plus the tab height in screen coordinates; for example,
                                // with a limit of 1800 + 200 = 2000, an item at 1900 with pivotY
                                // 150 reaches 2050 and is not counted.
                                if (location[1] + pivotY < (headViewHeight + totalTabHeight)) {
                                    list.add(createExposureInfo(searchBaseData, i));
                                }
                            }
                        }
                    }
                }
                return list;
            }
        };
    }

    /**
     * Same three item types that createExposureInfo knows how to describe.
     */
    private boolean isExposureData(SearchBaseData searchBaseData) {
        return (searchBaseData instanceof SearchFeedVoData)
            || (searchBaseData instanceof SearchFeedCardVoData)
            || (searchBaseData instanceof SearchSpecialVoData);
    }

    /**
     * Fills id, type and position by item type, using "template" for feed items and "topic" for
     * card and special items; topic items also carry the topic URL and experiment values as extra
     * parameters.
     */
    private ExposureInfo createExposureInfo(SearchBaseData searchBaseData, int position) {
        ExposureInfo info = new ExposureInfo();
        // The three instanceof checks are separate, so an item matching none of them gets an
        // ExposureInfo with no fields set.
        if (searchBaseData instanceof SearchFeedVoData) {
            SearchFeedVoData feedVoData = (SearchFeedVoData)searchBaseData;
            info.setItemId(feedVoData.getLabel());
            info.setItemType("template");
            info.setPosition(position);
        }
        if (searchBaseData instanceof SearchFeedCardVoData) {
            SearchFeedCardVoData cardVoData = (SearchFeedCardVoData)searchBaseData;
            info.setItemId(cardVoData.getLabel());
            info.setItemType("topic");
            info.setPosition(position);

            Map<String, String> params = new HashMap<>();
            String topicId = cardVoData.getVideoFeedCardVO().getCardUrl();
            // A missing URL is stored as "" so the parameter map never holds null for topic_url.
            if (TextUtils.isEmpty(topicId)) {
                topicId = "";
            }
            params.put("topic_url", topicId);
            params.put("experience_parameter",
                CommonStatisticsKey.getInstance().getExperienceParameter());
            params.put("experience_id",
                CommonStatisticsKey.getInstance().getExperienceId());
            info.setItemExt(params);
        }
        if (searchBaseData instanceof SearchSpecialVoData) {
            SearchSpecialVoData specialVoData = (SearchSpecialVoData)searchBaseData;
            info.setItemId(specialVoData.getLabel());
            info.setItemType("topic");
            info.setPosition(position);

            Map<String, String> params = new HashMap<>();
            String topicId = specialVoData.getSpecialTopic().getSpecialTopicUrl();
            if (TextUtils.isEmpty(topicId)) {
                topicId = "";
            }
            params.put("topic_url", topicId);
            params.put("experience_parameter",
                CommonStatisticsKey.getInstance().getExperienceParameter());
            params.put("experience_id",
                CommonStatisticsKey.getInstance().getExperienceId());
            info.setItemExt(params);
        }
        return info;
    }

    /**
     * Required by IStatistics; this page sends its own events through reportTopicEvent instead.
     */
    @Override
    public void report(StatisticsEvent statisticsEvent) {

    }

    /**
     * Builds a "topic" event whose item_id is the action, such as "enter" or "duration";
     * item_value is attached only for duration.
     */
    private void reportTopicEvent(String itemId, String itemValue) {
        // Events are dropped with an error log if called before initStatistics has created
        // mainPageStatistics.
        if (mainPageStatistics == null) {
            Debugger.logError(TAG, "reportTopicEvent: Statistics is null.");
            return;
        }
        StatisticsEvent event = mainPageStatistics.createEvent("topic");
        event.putParam("item_id", itemId);
        if ("duration".equals(itemId)) {
            event.putParam("item_value", itemValue);
        }
        // Experiment id and parameter from the A/B bean stored under this key are appended to the
        // common experiment values; a missing bean adds nothing.
        AbTestResponseBean bean =
                CommonStatisticsKey.getInstance().getAbTestBean("V38Adjustment");
        String expItemId = null;
        String expParam = null;
        if (bean != null) {
            expItemId = bean.getExpItemId();
            expParam = bean.getExpParam();
        }
        event.putParam("experience_id", joinWithComma(CommonStatisticsKey.getInstance().getExperienceId(), expItemId));
        event.putParam("experience_parameter",
                joinWithComma(CommonStatisticsKey.getInstance().getExperienceParameter(), expParam));
        mainPageStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * join
     * @param str1 String1
     * @param str2 String2
     * @return 拼接后字符串String
     */
    private String joinWithComma(String str1, String str2) {
        // Skips empty parts and inserts a comma only between two non-empty ones; for example,
        // ("a","b") gives "a,b", ("","b") gives "b", and (null,null) gives "".
        StringBuffer buffer = new StringBuffer();
        if (!TextUtils.isEmpty(str1)) {
            buffer.append(str1);
        }
        if (!TextUtils.isEmpty(str2)) {
            if (buffer.length() > 0) {
                buffer.append(",");
            }
            buffer.append(str2);
        }
        return buffer.toString();
    }

    /**
     * process data resource
     * @param resource resource
     */
    private void processData(Resource<List<SearchBaseData>> resource) {
        // The first-page flag is read before any branch runs; in SUCCESS, nextPage is called only
        // after the data has been applied.
        Status status = resource.status;
        boolean firstPage = viewModel.isFirstPage();
        switch (status) {
            case LOADING:
                Debugger.logDebug(TAG, "processData, status: loading");
                // The first page shows placeholder rows and blocks load-more until the result
                // arrives, so no second request can overlap it.
                if (firstPage) {
                    showMockData();
                    refreshLayout.setEnableLoadMore(false);
                }
                break;

            case SUCCESS:
                Debugger.logDebug(TAG, "processData, status: success");
                // The adapter's loading topics are reset before the new data is applied.
                removeLoadingFooter();
                List<SearchBaseData> searchBaseDataList = resource.data;
                // A success without a list is shown as a load failure, and the load-more spinner
                // is stopped.
                if (searchBaseDataList == null) {
                    showLoadFailed();
                    Debugger.logDebug(TAG, "processData, searchBaseDataList is null.");
                    refreshLayout.finishLoadMore();
                    break;
                }

                // The first page replaces the mock rows and scrolls to the top after layout; later
                // pages are appended.
                if (firstPage) {
                    adapter.setData(searchBaseDataList);
                    adapter.resetLoadingTopics(recyclerView);
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.scrollToPosition(0);
                        }
                    });
                } else {
                    adapter.addData(searchBaseDataList);
                }
                // A full page means more may follow, unless the search type is "card", which
                // always ends paging. For example, with a page size of 20, 20 items keep load-more
                // on and 12 items show the no-more footer.
                if (searchBaseDataList.size() >= viewModel.getPageSize()
                    && !("card".equals(searchType))) {
                    refreshLayout.setEnableLoadMore(true);
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh(500);
                } else {
                    adapter.showNoMore();
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
                viewModel.nextPage();
                break;

            case EMPTY:
                Debugger.logDebug(TAG, "processData, status: empty");
                // An empty first page shows the empty panel; an empty later page only shows the
                // no-more footer and keeps the loaded items.
                if (firstPage) {
                    showEmpty();
                    adapter.refreshEmptyState();
                } else {
                    adapter.showNoMore();
                }
                refreshLayout.finishRefresh(500);
                refreshLayout.finishLoadMoreWithNoMoreData();
                break;

            case ERROR:
                Debugger.logDebug(TAG, "processData, status: error");
                // Errors on the first page show a retry panel whose text depends on connectivity;
                // errors on later pages keep the list and show a toast.
                if (NetworkUtils.isNetworkActive(context)) { // 在线情况下，网络出现异常
                    Debugger.logDebug(TAG, "processData, error: net error");
                    if (viewModel.isFirstPage()) {
                        showLoadFailed();
                        adapter.refreshEmptyState();
                        refreshLayout.setEnableLoadMore(false);
                    } else {
                        ScreenUtils.showToast(context, getText(R.string.page_retry_for_network_abnormal).toString(),
                            Toast.LENGTH_LONG);
                    }
                } else { // 无网络
                    Debugger.logDebug(TAG, "processData, error: no net work");
                    if (viewModel.isFirstPage()) {
                        showNetworkError();
                        adapter.refreshEmptyState();
                        refreshLayout.setEnableLoadMore(false);
                    } else {
                        ScreenUtils.showToast(context, getText(R.string.page_retry_for_network_abnormal).toString(),
                            Toast.LENGTH_LONG);
                    }
                }
                // Always stops the load-more spinner so the user can try loading again.
                refreshLayout.finishLoadMore();
                break;

            default:
                break;
        }
    }

    /**
     * 展示加载中的占位数据
     */
    public void showMockData() {
        // Hides the status panel and fills the list with three copies of the same placeholder
        // entry, each built from one empty SpecialTopicVO with type code 14.
        dataLoadView.setVisibility(View.GONE);
        List<SpecialTopicVO> specialTopicVOList = new ArrayList<>();
        specialTopicVOList.add(new SpecialTopicVO());
        List<SearchBaseData> mockDataList = new ArrayList<>();
        SearchSpecialVoListData listData = new SearchSpecialVoListData(14, specialTopicVOList);
        mockDataList.add(listData);
        mockDataList.add(listData);
        mockDataList.add(listData);
        adapter.setData(mockDataList);
    }

    /**
     * 展示网络错误
     */
    public void showNetworkError() {
        // The network-error and load-failed panels are clickable so that a tap on them retries
        // through onClick.
        dataLoadView.setClickable(true);
        dataLoadView.setVisibility(View.VISIBLE);
        dataLoadView.showNoNetwork();
        adapter.resetLoadingTopics(recyclerView);
        // Marks the top-record as pending, as in the other status states, since the list shows no
        // scrolled content.
        MainRecyclerViewTopRecord.getInstance().setPending(true);
    }

    /**
     * 展示加载失败
     */
    public void showLoadFailed() {
        dataLoadView.setClickable(true);
        dataLoadView.setVisibility(View.VISIBLE);
        dataLoadView.showLoadFailed(getString(R.string.page_loading_fail));
        adapter.resetLoadingTopics(recyclerView);
        MainRecyclerViewTopRecord.getInstance().setPending(true);
    }

    /**
     * 展示数据为空
     */
    public void showEmpty() {
        // The empty panel is not clickable, so tapping it does not retry; onResume still reloads
        // while it is visible.
        dataLoadView.setClickable(false);
        dataLoadView.setVisibility(View.VISIBLE);
        dataLoadView.showNoData(getString(R.string.no_qualified_content));
        adapter.resetLoadingTopics(recyclerView);
        MainRecyclerViewTopRecord.getInstance().setPending(true);
    }

    /**
     * Called at the start of each successful load so footer or loading items do not stay next to
     * the new data.
     */
    public void removeLoadingFooter() {
        adapter.resetLoadingTopics(recyclerView);
    }

    /**
     * 获取获取极值位置
     * @param positions 位置数组
     * @param isDescending 是否降序
     * @return 极值位置
     */
    private int findExtremePosition(int[] positions, boolean isDescending) {
        // Returns the largest value when isDescending is true and the smallest otherwise; for {3,
        // 5} that gives 5 or 3. The array must not be empty, which holds here since it always has
        // one entry per span.
        int extremePosition = positions[0];
        for (int position : positions) {
            if (isDescending ? position > extremePosition : position < extremePosition) {
                extremePosition = position;
            }
        }
        return extremePosition;
    }

    /**
     * 获取页面ID
     * @return 页面ID
     */
    @Override
    public String getPageId() {
        // Yields "main_SpecialDetailFragment" or "search_SpecialDetailFragment", so both entry
        // points report under different ids.
        String prefix = fromMainSpecial ? "main_" : "search_";
        return prefix + SpecialDetailFragment.class.getSimpleName();
    }

    @Override
    public String getPageKey() {
        // Adds the instance hash code so that two open instances keep separate exposure caches.
        return getPageId() + "-" + hashCode();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Retrying from the status panel requests the first page again; the search branch reuses
        // the ViewModel's stored search bodies rather than searchWord and searchType.
        if(id == R.id.unavailable_view) {
            if (fromMainSpecial) {
                viewModel.loadSpecialData(true);
            } else {
                viewModel.searchWithBodies(true, viewModel.getSearchBodies());
            }
        }
    }


    /**
     * 刷新数据，以便实现小红点策略
     */
    @Override
    public void refreshData() {
        // Starts a new duration period, matching the timestamp later read by initView() or
        // onPause.
        resumeTime = System.currentTimeMillis();
        if (fromMainSpecial) {
            /*
             * 1、按上一次进入的时间刷新可见item的“新”标记
             * 2、记录本次进入的时间
             */
            lastClickTime = VideoUtils.getLong(context, "last_click_time_in_special", 0L);
            adapter.setNewTipTime(lastClickTime);
            // Both arrays are sorted and their smallest entries are used as the loop bounds; the
            // loop runs only when a first position exists and is not past the last.
            int[] findFirstVisibleItems = layoutManager.findFirstVisibleItemPositions((int[])null);
            int[] findLastVisibleItems = layoutManager.findLastVisibleItemPositions((int[])null);
            Arrays.sort(findFirstVisibleItems); // 排序后，最小值为第一位
            int firstVisiblePosition = findFirstVisibleItems[0];
            Arrays.sort(findLastVisibleItems); // 排序后取最小值
            int lastVisiblePosition = findLastVisibleItems[0];
            if ((firstVisiblePosition != -1) && (firstVisiblePosition <= lastVisiblePosition)) {
                for (int position = firstVisiblePosition; position <= lastVisiblePosition; position++) {
                    adapter.notifyNewTipVisibility(position);
                }
            }
            VideoUtils.saveLong(context, "last_click_time_in_special", System.currentTimeMillis());
        }
    }

    @Override
    public void initView() {
        // Ends the visible period the same way onPause does: reports the duration since the last
        // start time and uploads cached exposures when a context is available.
        pauseTime = System.currentTimeMillis();
        reportTopicEvent("duration", String.valueOf(pauseTime - resumeTime));
        if (context != null) {
            ExposureManager.getInstance(context).uploadCachedExposure(getPageKey());
        }
    }

    /**
     * Hook called first in initView with the inflated view; it currently adds nothing.
     */
    private void initExtraViews(View view) {

    }

}
