/*
 * Shows one tab of a two-column template feed, loads its pages through a view model and renders
 * them with an OverseaTemplateRecyclerAdapter. Lifecycle callbacks drive the flow. onViewCreated
 * reads the arguments and builds statistics, views, the view model and bus observers, then
 * onResume starts the first load. handleFeedResult turns each Resource status into list data, a
 * loading placeholder or a full-width status card. The sourceFrom argument selects the view model,
 * the statistics object and the bundle key holding the tab id. When scrolling stops, exposure
 * reporting records which cells are at least half visible, and after each upload the exposed ids
 * are sent back through the view model.
 */
package com.coloros.videoeditor.template.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.coloros.common.base.IFragment;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.Status;
import com.coloros.common.ui.TemplateListRecyclerView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.IntentDataHolder;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.editor.pojo.TaskDecoratorInfo;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.adapter.OverseaTemplateRecyclerAdapter;
import com.coloros.videoeditor.template.adapter.TemplateCardViewHolder;
import com.coloros.videoeditor.template.adapter.TemplateRecyclerAdapter;
import com.coloros.videoeditor.template.pojo.BaseVideoFeedVO;
import com.coloros.videoeditor.template.pojo.CommonDataWrapper;
import com.coloros.videoeditor.template.pojo.UpdateLikeListInfo;
import com.coloros.videoeditor.template.pojo.VideoFeed;
import com.coloros.videoeditor.template.pojo.VideoFeedCardVO;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;
import com.coloros.videoeditor.template.utils.TemplateUtil;
import com.coloros.videoeditor.template.viewholder.TemplateTypeViewHolder;
import com.coloros.videoeditor.template.viewmodel.PersonalPageViewModel;
import com.coloros.videoeditor.template.viewmodel.TemplateViewModel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.pribelio.consumer.TimeConsumingStatistics;
import com.pribelio.exposure.ExposureManager;
import com.pribelio.exposure.ExposurePage;
import com.pribelio.exposure.ExposureUploader;
import com.pribelio.exposure.bean.ExposureInfo;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.IStatistics;
import com.pribelio.statistic.StatManager;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.OverseaMaterialLibraryStatistics;
import com.pribelio.statistic.impl.PersonalPageStatistic;
import com.pribelio.statistic.impl.TemplateStatistics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself with the adapter for empty-data and page-change callbacks, and supplies page
 * ids to the exposure and statistics code through IStatistics.
 */
public class TemplateUndertakeSubFragment extends Fragment implements IFragment, OverseaTemplateRecyclerAdapter.OnDataChangeListener, TemplateRecyclerAdapter.OnNotifyPageChangedListener,
        IStatistics {
    private static final String TAG = "TemplateUndertakeSubFragment";

    // 页面来源
    private static final String KEY_FROM = "key_from";
    /**
     * Possible values of the KEY_FROM argument, compared with sourceFrom throughout the class to
     * choose view model, statistics and event parameters.
     */
    private static final String KEY_FROM_PERSONAL_PAGE = "from_personal_page";
    private static final String KEY_FROM_MAKE_SAME_VIDEO = "from_make_same_video";
    private static final String KEY_FROM_MAKE_CAMERA_VIDEO = "from_make_camera_video";
    private static final String KEY_FROM_TEMPLATE_FILTER = "from_template_filter";

    //个人页面
    private static final String KEY_PERSONAL_TAB_TYPE = "key_personal_tab_type";

    /**
     * Installed as the adapter's click listener when the adapter is created. It reports a "click"
     * event with item_id "reload" and then requests the first page again through reloadData.
     */
    private View.OnClickListener reloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StatisticsEvent statisticsEvent = templateStatistics.createEvent("click");
            // tab_id is attached only for the make-same-video source, matching the other template
            // events in this class.
            if (KEY_FROM_MAKE_SAME_VIDEO.equals(sourceFrom)) {
                statisticsEvent.putParam("tab_id", tabId);
            }
            statisticsEvent.putParam("item_id", "reload");
            // Null experience values are sent as empty strings, so both parameters are present on
            // every click event.
            statisticsEvent.putParam("experience_id", TextUtils.isEmpty(experienceId) ? "" : experienceId);
            statisticsEvent.putParam("experience_parameter", !TextUtils.isEmpty(experienceParameter) ? experienceParameter : "");
            templateStatistics.dispatchReport(new BaseStatistic.EventReport(statisticsEvent));
            reloadData();
        }
    };

    //数据是否处于可请求状态
    private boolean pageVisible = true;
    //记录已经请求数据的tabId
    private List<String> loadedTabIds = new ArrayList<>();
    //是否处理了“正在加载中”占位
    private boolean placeholderShown = false;
    //是否处理了"网络异常"和"暂无内容"状态
    private boolean pendingReload = false;
    /**
     * Delay in milliseconds, used both for finishing the refresh animation and for postponing the
     * idle-scroll slide report.
     */
    private int finishDelay = 500;
    //是否第一次请求数据
    private boolean firstLoad = true;
    /**
     * Cleared by the first onResume. Until then, scroll-restore events from the bus are ignored
     * because the list has not been loaded for this resume cycle.
     */
    private boolean firstResumePending = true;
    /**
     * Set by the pull-refresh and load-more listeners, which report their own "slide" event. The
     * delayed idle-scroll report then skips once and resets the flag.
     */
    private boolean skipSlideReport;

    private String experienceParameter;
    private String experienceId;
    private boolean defaultPage;
    //是否处于可点击状态
    private boolean clickable;

    private String sourceFrom;
    private TemplateViewModel viewModel;
    private String tabId;
    private String personalTabType;
    //滑动来源
    private int slideSource;
    //页面停留时间统计
    private long pageStartTime;

    private boolean fromUnlockMaterial = false;
    private long unlockMaterialId;
    private TaskDecoratorInfo taskDecoratorInfo;
    private boolean hasPendingTask = false;
    private Handler handler = new Handler();
    private RefreshLayout refreshLayout;
    private TemplateListRecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private OverseaTemplateRecyclerAdapter adapter;
    private OverseaMaterialLibraryStatistics materialStatistics;
    /**
     * Kind of the pending request, passed to reportTemplateLoad: 0 for reloadData, 1 for pull
     * refresh, 2 for load more.
     */
    private int loadType = 0;
    private TemplateStatistics templateStatistics;
    private PersonalPageStatistic personalStatistics;
    private TimeConsumingStatistics timeStatistics;
    private ExposurePage exposurePage;
    private ExposureUploader.UploadListener uploadListener;
    private LocalBroadcastManager localBroadcastManager;
    private UpdateLikeTabReceiver updateLikeReceiver;
    private LiveData<Resource<VideoFeed>> feedLiveData;
    /**
     * Rebuilt on every getExposureInfos call from the feed and card ids in the visible range.
     */
    private List<String> exposedFeedIds = new ArrayList<>();
    /**
     * -1 means the list's top edge has not been measured yet. The first exposure pass stores its
     * screen Y and reuses it afterwards.
     */
    private int recyclerViewStartPosY = -1;
    /**
     * Highest completely visible adapter position across both spans, updated on every scroll and
     * used when restoring a scroll position.
     */
    private int lastVisiblePosition;
    private int tabType;
    //页面可见
    private boolean resumed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the container's layout params are not applied here and the
        // fragment manager attaches the view itself.
        final View view = View.inflate(getContext(), R.layout.template_undertake_list_fragment, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created first because onResume, reloadData and reportLoadStatistics use it
        // unconditionally.
        materialStatistics = new OverseaMaterialLibraryStatistics(getContext());
        // The order matters. sourceFrom must be read before initStatistics picks the exposure
        // statistics and before initViewModel picks the view model. registerLiveDataBus needs
        // tabId to decide whether to register the broadcast receiver.
        readArguments();
        initStatistics(view.getContext());
        initViews(view);
        initViewModel();
        registerLiveDataBus();
    }

    @Override
    public void onResume() {
        super.onResume();
        firstResumePending = false;
        materialStatistics.setOperStartTime(System.currentTimeMillis());
        // pendingReload is set whenever a status card was shown, so a page left on an error or
        // empty card requests data again when it comes back.
        loadDataIfNeeded();
        if (pendingReload) {
            reloadData();
        }
        if (KEY_FROM_MAKE_SAME_VIDEO.equals(sourceFrom)) {
            StatisticsEvent statisticsPageEvent = templateStatistics.createEvent("enter");
            statisticsPageEvent.putParam("tab_id", tabId);
            templateStatistics.dispatchReport(new BaseStatistic.EventReport(statisticsPageEvent));
        }
        // Runs on every resume, so the share switches are refreshed each time the page becomes
        // active.
        observeShareConfig();
        // Set last so startExposure ignores exposure triggers that fire while the page is still
        // being resumed.
        resumed = true;
    }

    /**
     * Sends exposure only while resumed. It is called from the first global layout and from each
     * transition to an idle scroll state.
     */
    private void startExposure() {
        if (resumed) {
            ExposureManager.getInstance(recyclerView.getContext()).sendExposureWithUploadFlag(exposurePage, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        // Cancels any pending exposure so a paused page does not report cells the user can no
        // longer see.
        ExposureManager.getInstance(recyclerView.getContext()).cancelExposure(exposurePage);
    }

    /**
     * IFragment hook that marks the tab visible and starts the stay-time clock read by initView.
     */
    @Override
    public void refreshData() {
        pageStartTime = System.currentTimeMillis();
        pageVisible = true;
    }

    /**
     * Acts as the counterpart of refreshData: it reports the material item, marks the tab
     * invisible and sends tab_duration for the make-same-video source. A stay of 50 ms or less is
     * dropped; for example, start 10000 and now 10030 gives 30 and no event.
     */
    @Override
    public void initView() {
        if (materialStatistics != null) {
            materialStatistics.reportTemplateItem(tabId);
        }
        pageVisible = false;
        long duration = System.currentTimeMillis() - pageStartTime;
        if (KEY_FROM_MAKE_SAME_VIDEO.equals(sourceFrom) && (duration > 50) && templateStatistics != null) {
            StatisticsEvent statisticsPageEvent = templateStatistics.createEvent("tab_duration");
            statisticsPageEvent.putParam("page_duration", String.valueOf(duration));
            statisticsPageEvent.putParam("tab_id", tabId);
            templateStatistics.dispatchReport(new BaseStatistic.EventReport(statisticsPageEvent));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener added in initStatistics. The receiver exists only for tab "3",
        // hence the null check.
        ExposureManager.getInstance(getActivity()).removeUploadListener(uploadListener);
        if (updateLikeReceiver != null) {
            localBroadcastManager.unregisterReceiver(updateLikeReceiver);
            updateLikeReceiver = null;
        }
    }

    private void observeShareConfig() {
        viewModel.fetchTemplateMap().observe(this, resource -> handleShareConfig(resource));
    }

    /**
     * Only SUCCESS results are used. Each of the five known keys stores true exactly when its
     * value is "1", and unknown keys are ignored. For example, {"showShare":"1","showQQ":"0"}
     * stores template_share_is_open true and is_qq_share_use_default_iamge false.
     */
    private void handleShareConfig(Resource resource) {
        if (resource.status == Status.SUCCESS) {
            final Map<String, String> data = (Map<String, String>) resource.data;
            if (data != null) {
                for (String key : data.keySet()) {
                    if (TextUtils.equals(key, "showWeChat")) {
                        VideoUtils.saveBoolean(getContext(), "wechat_share_is_open",
                                TextUtils.equals(data.get(key), "1"));
                    }
                    if (TextUtils.equals(key, "showShare")) {
                        VideoUtils.saveBoolean(getContext(), "template_share_is_open",
                                TextUtils.equals(data.get(key), "1"));
                    }
                    if (TextUtils.equals(key, "showQQ")) {
                        VideoUtils.saveBoolean(getContext(), "is_qq_share_use_default_iamge",
                                TextUtils.equals(data.get(key), "1"));
                    }
                    if (TextUtils.equals(key, "showMinePictorial")) {
                        VideoUtils.saveBoolean(getContext(), "show_mine_pictorial",
                                TextUtils.equals(data.get(key), "1"));
                    }
                    if (TextUtils.equals(key, "showCompilePictorial")) {
                        VideoUtils.saveBoolean(getContext(), "show_compile_pictorial",
                                TextUtils.equals(data.get(key), "1"));
                    }
                }
            }
        }
    }


    /**
     * Both statistics objects share the app launch start time and this fragment's page id. The bus
     * channel registered under this class name becomes the previous page id.
     */
    private void initStatistics(Context context) {
        templateStatistics = new TemplateStatistics(getPageId());
        templateStatistics.initWithStartTime(context, AppLaunchStatistics.getInstance().getStartTimestamp());
        personalStatistics = new PersonalPageStatistic(getPageId());
        personalStatistics.initWithStartTime(context, AppLaunchStatistics.getInstance().getStartTimestamp());
        String fromChannel = StatManager.getInstance().getChannelOrNull(getClass().getSimpleName());
        personalStatistics.setPrePageId(fromChannel);
        // 个人中心
        TemplateStatistics exposureStatistics;
        // The personal page reports exposure through the personal statistics; every other source
        // uses the template statistics.
        if (KEY_FROM_PERSONAL_PAGE.equals(sourceFrom)) {
            exposureStatistics = personalStatistics;
        } else {
            exposureStatistics = templateStatistics;
        }
        // getExposureInfos returns null when there is no list or adapter, or when visible
        // positions cannot be determined. Otherwise it returns the cells whose vertical midpoint
        // is inside the visible area.
        exposurePage = new ExposurePage(exposureStatistics, this) {
            @Override
            public List<ExposureInfo> getExposureInfos() {
                if (recyclerView == null || recyclerView.getAdapter() == null) {
                    return null;
                }
                List<ExposureInfo> listExposure = new ArrayList<>();
                exposedFeedIds.clear();
                List<Integer> expose = new ArrayList<>();
                if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                    OverseaTemplateRecyclerAdapter adapter = (OverseaTemplateRecyclerAdapter) recyclerView.getAdapter();
                    int minPos, maxPos;
                    try {
                        // Each array holds one position per span. Sorting gives the overall range:
                        // firsts [4,3] and lasts [9,10] produce 3 to 10.
                        int[] start = layoutManager.findFirstVisibleItemPositions(null);
                        int[] end = layoutManager.findLastVisibleItemPositions(null);
                        Arrays.sort(start);
                        Arrays.sort(end);
                        minPos = start[0];
                        maxPos = end[end.length - 1];
                    } catch (Exception e) {
                        Debugger.logDebug(TAG, e.getMessage());
                        return null;
                    }
                    // A span with no visible item reports -1, so the pass is abandoned rather than
                    // iterating from a negative index.
                    if (minPos < 0 || maxPos < 0) {
                        Debugger.logError(TAG, "getExposure, find visible error, minFirst: " + minPos + ", maxLast: " + maxPos);
                        return null;
                    }
                    // Measured once and cached, on the assumption that the list's top edge does
                    // not move between passes.
                    if (recyclerViewStartPosY == -1) {
                        int[] location = new int[2];
                        recyclerView.getLocationOnScreen(location);
                        recyclerViewStartPosY = location[1];
                    }
                    Debugger.logDebug(TAG, "getExposure minFirst:" + minPos + ",maxLast:" +
                            maxPos + ",mRecyclerViewStartPosY:" + recyclerViewStartPosY);
                    // Bottom limit for the midpoint test: screen height minus the navigation bar
                    // when it is shown.
                    int maxHeight = ScreenUtils.getScreenHeight() - ScreenUtils.getNavigationBarHeightIfShown();
                    int exposeCnt = 0;
                    int successCnt = 0;
                    for (int i = minPos; i < maxPos + 1; i++) {
                        View view = layoutManager.findViewByPosition(i);
                        BaseVideoFeedVO videoFeedVO = adapter.getFeed(i);
                        if (view == null || videoFeedVO == null) {
                            continue;
                        }
                        // Starts as the whole cell height. For template and card holders it is
                        // replaced by the image height, so half-visibility is judged on the image
                        // alone.
                        int itemHeight = view.getHeight();
                        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                        if (videoFeedVO instanceof VideoFeedVO) {
                            VideoFeedVO feed = (VideoFeedVO) videoFeedVO;
                            if (feed.getFeedId() != null) {
                                exposedFeedIds.add(feed.getFeedId());
                            }
                            if (viewHolder instanceof TemplateTypeViewHolder) {
                                itemHeight = ((TemplateTypeViewHolder) viewHolder).getTemplateImageView().getHeight();
                            }
                            // exposeCnt counts every VideoFeedVO cell in the range, even ones that
                            // fail the midpoint test. successCnt counts those whose cover has
                            // loaded, and both go into the image_status event.
                            exposeCnt++;
                            // 有封面且已加载
                            if (feed.isCoverLoad()) {
                                successCnt++;
                            }
                        } else if (videoFeedVO instanceof VideoFeedCardVO) {
                            VideoFeedCardVO feedCard = (VideoFeedCardVO) videoFeedVO;
                            if (feedCard.getTopicCardId() != null) {
                                exposedFeedIds.add(feedCard.getTopicCardId());
                            }
                            if (viewHolder instanceof TemplateCardViewHolder) {
                                itemHeight = ((TemplateCardViewHolder) viewHolder).getCardImageView().getHeight();
                            }
                        }
                        int top = view.getTop();
                        // 获得位置onScreen,包括对于状态栏高度
                        int[] location = new int[2];
                        view.getLocationOnScreen(location);
                        // Converts the adapter position to the index in the data list, so the
                        // reported position ignores any extra adapter rows.
                        int dataIndex = adapter.toDataIndex(i);
                        // Item 向上滑出屏幕，有一半的空间在recyclerView内
                        if (top < 0) {
                            if (location[1] + itemHeight / 2 > recyclerViewStartPosY) {
                                listExposure.add(buildExposureInfo(videoFeedVO, dataIndex));
                                expose.add(i);
                            }
                        } else // 未滑出屏幕，有一半的空间在屏幕可见区域内
                            if ((location[1] + itemHeight / 2) < maxHeight) {
                                listExposure.add(buildExposureInfo(videoFeedVO, dataIndex));
                                expose.add(i);
                            }
                    }
                    if (timeStatistics != null) {
                        StatisticsEvent event = timeStatistics.createEvent("image_status");
                        event.putIntParam("expose_cnt", exposeCnt);
                        event.putIntParam("success_cnt", successCnt);
                        timeStatistics.dispatchReport(new BaseStatistic.EventReport(event));
                    }
                }
                Debugger.logDebug(TAG, "getExposure expose list index:" + expose);
                return listExposure;
            }
        };
        // 曝光上报成功后的回调
        uploadListener = new ExposureUploader.UploadListener() {
            @Override
            public void onExposureUploaded(String pageKey, List<ExposureInfo> exposureList) {
                if (TextUtils.isEmpty(pageKey) || !pageKey.equals(getPageKey())) {
                    return;
                }
                if (exposureList == null || exposureList.size() == 0) {
                    return;
                }
                if (viewModel == null) {
                    return;
                }
                List<String> ids = new ArrayList<>();
                for (ExposureInfo info : exposureList) {
                    ids.add(info.getItemId());
                }
                // Posted to the main looper because LiveData.observe must be called on the main
                // thread, while the upload callback may arrive on another thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The fetch result is only logged. The observer is tied to this fragment's
                        // lifecycle.
                        viewModel.fetchTemplateByIds(ids).observe(TemplateUndertakeSubFragment.this, new Observer<Resource<String>>() {
                            @Override
                            public void onChanged(Resource<String> resource) {
                                Debugger.logDebug(TAG, "exposureStatistics result: " + resource.status);
                            }
                        });
                    }
                });
            }
        };
        ExposureManager.getInstance(context).addUploadListener(uploadListener, true);
        // Used by getExposureInfos for the image_status event, so exposure passes before this
        // point skip that event.
        timeStatistics = new TimeConsumingStatistics();
        timeStatistics.initWithStartTime(context, AppLaunchStatistics.getInstance().getStartTimestamp());
        timeStatistics.setPageId(getPageId());
        timeStatistics.setPrePageId(fromChannel);
    }

    /**
     * Item id and type come from the feed id or the topic card id, with camera_ types for the
     * camera source. The extension map always carries the experience id and parameter. Feed cells
     * also get the badge, load status and, under TemplateUndertakeMainFragment, the sort red-dot
     * state. tab_id is added only for make-same-video.
     */
    private ExposureInfo buildExposureInfo(BaseVideoFeedVO videoFeedVO, int position) {
        ExposureInfo info = new ExposureInfo();
        boolean isFeedVo = false;
        if (videoFeedVO instanceof VideoFeedVO) {
            isFeedVo = true;
            info.setItemId(((VideoFeedVO) videoFeedVO).getFeedId());
            if (KEY_FROM_MAKE_CAMERA_VIDEO.equals(sourceFrom)) {
                info.setItemType("camera_templete");
            } else {
                info.setItemType("template");
            }
        }
        if (videoFeedVO instanceof VideoFeedCardVO) {
            info.setItemId(((VideoFeedCardVO) videoFeedVO).getTopicCardId());
            if (KEY_FROM_MAKE_CAMERA_VIDEO.equals(sourceFrom)) {
                info.setItemType("camera_card");
            } else {
                info.setItemType("card");
            }
        }
        info.setPosition(position);
        Map<String, String> itemExt = new HashMap<>();
        itemExt.put("experience_id", TextUtils.isEmpty(experienceId) ? "" : experienceId);
        itemExt.put("experience_parameter", TextUtils.isEmpty(experienceParameter) ? "" : experienceParameter);
        if (isFeedVo) {
            Fragment parent = getParentFragment();
            if (parent instanceof TemplateUndertakeMainFragment) {
                String sortRedDotState = ((TemplateUndertakeMainFragment) parent).getSortRedDotState();
                itemExt.put("tab_mark", TextUtils.isEmpty(sortRedDotState) ? String.valueOf(0) : sortRedDotState);
            }
            VideoFeedVO feedVO = (VideoFeedVO) videoFeedVO;
            // A missing badge type is reported as "0" so is_mark is never empty.
            itemExt.put("is_mark", TextUtil.isEmpty(feedVO.getBadgeType()) ? String.valueOf(0) : feedVO.getBadgeType());
            String status;
            // A loaded cover is reported as "net" when online and "cache" when offline. A cover
            // that is not loaded is reported as "none" whatever the connection state.
            if (feedVO.isCoverLoad()) {
                if (NetworkUtils.isConnected(getContext())) {
                    status = "net";
                } else {
                    status = "cache";
                }
            } else {
                status = "none";
            }
            itemExt.put("load_status", status);
        }
        if (KEY_FROM_MAKE_SAME_VIDEO.equals(sourceFrom)) {
            itemExt.put("tab_id", TextUtils.isEmpty(tabId) ? "" : tabId);
        }
        info.setItemExt(itemExt);
        return info;
    }


    /**
     * Without arguments every field keeps its field default. For example, clickable then stays
     * false even though the bundle default used below is true.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        experienceId = arguments.getString("expId");
        experienceParameter = arguments.getString("expParam");
        defaultPage = arguments.getBoolean("isDefaultPage");
        tabType = arguments.getInt("tabType", 0);
        clickable = arguments.getBoolean("clickable", true);
        sourceFrom = arguments.getString(KEY_FROM);
        personalTabType = arguments.getString(KEY_PERSONAL_TAB_TYPE);
        // Unlock-material data is read only when that flag is set. Otherwise the adapter receives
        // the defaults: false, 0 and null.
        if (arguments.getBoolean("from_unlock_material")) {
            fromUnlockMaterial = arguments.getBoolean("from_unlock_material");
            unlockMaterialId = arguments.getLong("unlock_material_id");
            taskDecoratorInfo = (TaskDecoratorInfo) arguments.getSerializable("limitTaskId");
        }

        // Must follow the read of sourceFrom, because the bundle key for the tab id depends on the
        // source.
        tabId = resolveTabId(arguments);
        slideSource = arguments.getInt("oversea_template_enter_mode", 4);
    }


    /**
     * The personal source gets a PersonalPageViewModel built with tabType, and make-same-video
     * gets a TemplateViewModel. Both report through the matching statistics, and every emission of
     * their live data goes to handleFeedResult.
     */
    private void initViewModel() {
        if (KEY_FROM_PERSONAL_PAGE.equals(sourceFrom)) {
            viewModel = ViewModelProviders.of(this, new PersonalPageViewModel.PersonalModelFactory(tabType)).get(PersonalPageViewModel.class);
            viewModel.setStatistics(personalStatistics);
        } else if (KEY_FROM_MAKE_SAME_VIDEO.equals(sourceFrom)) {
            viewModel = ViewModelProviders.of(this, new TemplateViewModel.TemplateModelFactory()).get(TemplateViewModel.class);
            viewModel.setStatistics(templateStatistics);
        }
        feedLiveData = viewModel.getLiveData();
        feedLiveData.observe(this, new Observer<Resource<VideoFeed>>() {
            @Override
            public void onChanged(Resource<VideoFeed> resource) {
                handleFeedResult(resource);
            }
        });
    }

    /**
     * Skips the request when bindFeed has already recorded this tab id. The personal source also
     * loads at most once per fragment through firstLoad. A default page shows the resource the
     * view model already holds instead of requesting it.
     */
    private void loadDataIfNeeded() {
        if (loadedTabIds.contains(tabId)) {
            Debugger.logDebug(TAG, "tab has Refresh Data ,tabId = " + tabId);
            return;
        } else if (KEY_FROM_PERSONAL_PAGE.equals(sourceFrom)) {
            if (!firstLoad) {
                Debugger.logDebug(TAG, "personal page fragment has Refresh Data ,type = " + tabId);
                return;
            } else {
                firstLoad = false;
            }
        }
        if (defaultPage) {
            Resource<VideoFeed> resource = viewModel.getFeedResource();
            handleFeedResult(resource);
        } else {
            reloadData();
        }
    }

    private void handleFeedResult(Resource<VideoFeed> resource) {
        Status status = resource.status;
        if (viewModel == null) {
            Debugger.logDebug(TAG, "processData, mViewModel is null");
            return;
        }
        // Read before nextPage advances the page, so bindFeed knows whether to replace the list or
        // append to it.
        boolean firstPage = viewModel.isFirstPage();
        if (status == Status.SUCCESS) {
            Debugger.logDebug(TAG, "onChanged ,Status.SUCCESS");
            onLoadSuccess();
            viewModel.nextPage();
            // onLoadSuccess runs first so any placeholder or status card is cleared before the
            // real feeds are bound.
            bindFeed(resource.data, firstPage);
            adapter.setNoMoreData(true);
            refreshLayout.finishRefresh(finishDelay);
            refreshLayout.finishLoadMore();
            reportLoadStatistics(false, true);
        } else if (status == Status.EMPTY) {
            Debugger.logDebug(TAG, "onChanged ,Status.EMPTY");
            // An empty first page shows the empty card. An empty later page ends paging by
            // disabling load more and marking no more data.
            if (firstPage) {
                showEmptyState();
            } else {
                adapter.setNoMoreData(false);
                refreshLayout.finishRefresh(finishDelay);
                refreshLayout.finishLoadMoreWithNoMoreData();
                refreshLayout.setEnableLoadMore(false);
                adapter.refreshList();
            }
            reportLoadStatistics(true, true);
        } else if (status == Status.LOADING) {
            Debugger.logDebug(TAG, "onChanged ,Status.LOADING");
            if (firstPage) {
                showLoadingPlaceholder();
            }
        } else if (status == Status.ERROR) {
            Debugger.logDebug(TAG, "onChanged ,Status.ERROR");
            reportLoadStatistics(false, false);
            // A first-page error replaces the list with a full card only when nothing is shown
            // yet, or always for the template filter source, choosing the error or no-network card
            // by connectivity. Otherwise existing content stays and only the footer changes.
            if (firstPage) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                } else if (adapter.hasNoContent() || KEY_FROM_TEMPLATE_FILTER.equals(sourceFrom)) {
                    if (NetworkUtils.isConnected(getActivity())) {
                        showErrorPage();
                    } else {
                        showNoNetworkPage();
                    }
                } else {
                    refreshLayout.finishRefresh(finishDelay);
                    updateFooterState(NetworkUtils.isNetworkActive(getContext()), true);
                }
            } else {
                showLoadFailedToast();
                adapter.setNoMoreData(true);
                updateFooterState(NetworkUtils.isNetworkActive(getContext()), true);
                ScreenUtils.showToast(getActivity(), getString(R.string.page_retry_for_network_abnormal), 1);
            }
        }
    }

    /**
     * On success this runs after nextPage, so the reported page index is the already-advanced one.
     */
    private void reportLoadStatistics(boolean isEmpty, boolean success) {
        int pageIndex = viewModel.getCurrentPage();
        materialStatistics.reportTemplateLoad(tabId, loadType, isEmpty, pageIndex, success);
    }

    /**
     * The server's experience id and parameter replace the local ones whenever they differ. Feeds
     * get a view type from their aspect ratio and a preloaded cover. Cards are then inserted at
     * their 1-based placement, clamped to 1..size+1: with six feeds, placement 10 becomes 7 and
     * appends at the end, while placement 0 inserts at the front.
     */
    private void bindFeed(VideoFeed data, boolean isFirstPage) {
        if (TextUtils.isEmpty(experienceId) || !experienceId.equals(data.getExpId())) {
            experienceId = data.getExpId();
        }
        if (TextUtils.isEmpty(experienceParameter) || !experienceParameter.equals(data.getExpParam())) {
            experienceParameter = data.getExpParam();
        }
        List<BaseVideoFeedVO> dataList = new ArrayList<>();

        List<VideoFeedVO> feedList = data.getFeedList();
        List<VideoFeedCardVO> cardList = data.getFeedCardList();
        if (feedList != null) {
            for (VideoFeedVO feedVO : feedList) {
                feedVO.setViewType(TemplateUtil.getAspectRatioIndex(feedVO.getVideoWidth(), feedVO.getVideoHeight()));
                ImageLoader.getInstance().preload(getContext(), feedVO.getCoverFileUrl());
                dataList.add(feedVO);
            }
        }
        if (cardList != null && !cardList.isEmpty()) {
            for (VideoFeedCardVO card : cardList) {
                // Cards are inserted one by one, so a later card with a small placement shifts
                // earlier cards down by one.
                card.setType(11);
                int placement = card.getPlacement();
                if (placement > dataList.size() + 1) {
                    placement = dataList.size() + 1;
                }
                if (placement < 1) {//1 start position
                    placement = 1;
                }
                dataList.add(placement - 1, card);
            }
        }
        // Recording the tab id here is what makes loadDataIfNeeded skip this tab on later resumes.
        loadedTabIds.add(data.getTabId());
        // The first successful page creates the adapter when no placeholder created it before.
        // Only this path also registers the page-changed listener.
        if (adapter == null) {
            // 个人中心
            if (KEY_FROM_PERSONAL_PAGE.equals(sourceFrom)) {
                // For the personal source the template statistics field is replaced by the
                // personal one, so every later event in this class goes there too.
                templateStatistics = personalStatistics;
            }
            CommonDataWrapper dataWrapper = new CommonDataWrapper();
            dataWrapper.mIsFromLimitTask = fromUnlockMaterial;
            dataWrapper.mLimitTaskId = unlockMaterialId;
            dataWrapper.mTaskDecoratorInfo = taskDecoratorInfo;
            adapter = new OverseaTemplateRecyclerAdapter(getContext(), dataList, templateStatistics, tabId, experienceId, experienceParameter, personalTabType, clickable, dataWrapper);
            adapter.setOnDataChangeListener(this);
            adapter.setOnNotifyPageChangedListener(this);
            adapter.setClickListener(reloadClickListener);
            recyclerView.setAdapter(adapter);
        } else {
            // With an existing adapter, the channel and page mode are updated and the visible
            // cells are rebound. The data then replaces the list and scrolls to the top on the
            // first page, or is appended for later pages.
            adapter.setChannel(experienceId, experienceParameter);
            adapter.setMode(viewModel.getCurrentPage());
            updateVisibleRange();
            if (isFirstPage) {
                adapter.replaceFeeds(dataList);
                recyclerView.scrollToPosition(0);
            } else {
                adapter.appendFeeds(dataList);
            }
        }
    }

    /**
     * The footer is touched only when the adapter shows real content, never on a placeholder or
     * status card.
     */
    private void updateFooterState(boolean enabled, boolean fail) {
        if (adapter != null && !adapter.hasNoContent()) {
            adapter.updateLoadState(enabled, fail, recyclerView);
        }
    }

    /**
     * Treats the adapter's load state as "refresh pending". Without an adapter it returns false.
     */
    private boolean isRefreshing() {
        return adapter != null ? adapter.isInLoadState() : false;
    }

    /**
     * Every observer uses the fragment as lifecycle owner, so each is removed on destroy without
     * explicit cleanup.
     */
    private void registerLiveDataBus() {
        LiveDataBus.getInstance().with("main_create_fragment_back_to_top", String.class)
                .observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(String data) {
                        handleBackToTop(data);
                    }

                    private void handleBackToTop(String data) {
                        recyclerView.scrollToPosition(0);
                    }
                });
        LiveDataBus.getInstance().with("notice_template_like_num_change", VideoFeedVO.class)
                .observe(this, new Observer<VideoFeedVO>() {
                    @Override
                    public void onChanged(VideoFeedVO videoFeedVO) {
                        handleLikeNumChange(videoFeedVO);
                    }

                    private void handleLikeNumChange(VideoFeedVO videoFeedVO) {
                        if (adapter != null) {
                            adapter.updateLikeStatus(videoFeedVO);
                        }
                    }
                });
        // 恢复列表数据和滚动位置
        LiveDataBus.getInstance().with("main_create_fragment_scroll_to_position", Bundle.class)
                .observe(this, new Observer<Bundle>() {
                    @Override
                    public void onChanged(Bundle data) {
                        handleScrollToPosition(data);
                    }

                    private void handleScrollToPosition(Bundle data) {
                        // Ignored until the first onResume has run.
                        if (firstResumePending) {
                            return;
                        }
                        if (data != null) {

                            int position = data.getInt("exit_position");
                            int pageNum = data.getInt("exit_page_num");
                            // The event applies only to this tab. The personal source must match
                            // both the soloop id and the personal type, and make-same-video must
                            // match the exit tab; && binds tighter than ||.
                            if (KEY_FROM_PERSONAL_PAGE.equals(sourceFrom) && tabId.equals(data.getString("exit_soloop_id"))
                                    && personalTabType.equals(data.getString("exit_personal_type_id"))
                                    || KEY_FROM_MAKE_SAME_VIDEO.equals(sourceFrom) && tabId.equals(data.getString("exit_tab"))) {
                                // The cached list is popped, so only the first matching tab
                                // restores it. Without a cache the method returns before the app
                                // bar step.
                                List<VideoFeedVO> cacheData = IntentDataHolder.getInstance()
                                        .popExtraList("data_main_template_souece", VideoFeedVO.class);
                                if (cacheData != null) {
                                    viewModel.setCurrentPage(pageNum);
                                    adapter.appendFeeds(cacheData);
                                    // Scrolling to the top first resets the grid, then position +
                                    // 1 lands on the restored item.
                                    recyclerView.scrollToPosition(0);
                                    recyclerView.scrollToPosition(position + 1);
                                    adapter.setMode(viewModel.getCurrentPage());
                                    updateVisibleRange();
                                } else {
                                    return;
                                }
                            }
                            // If the restored item lies past the last completely visible position,
                            // the host is asked to collapse its app bar through the bus key for
                            // this source. For example, position 9 with lastVisiblePosition 6
                            // gives 10 > 6.
                            if (position + 1 > lastVisiblePosition) {
                                if (KEY_FROM_PERSONAL_PAGE.equals(sourceFrom)) {
                                    LiveDataBus.getInstance().with("personal_page_appbar_to_top").setValue("");
                                } else if (KEY_FROM_MAKE_SAME_VIDEO.equals(sourceFrom)) {
                                    LiveDataBus.getInstance().with("main_create_fragment_appbar_to_top").setValue("");
                                }
                            }
                        }
                    }
                });
        // 网络变化
        LiveDataBus.getInstance().with("notice_net_change", Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean data) {
                handleNetChange(data);
            }

            private void handleNetChange(Boolean hasNet) {
                // A network change starts a pull refresh only when a load is pending and the tab
                // is visible. The footer is updated with the new state in either case.
                if (isRefreshing() && pageVisible) {
                    refreshLayout.autoRefresh();
                }
                updateFooterState(hasNet, false);
            }
        });
        // The like-list receiver is registered only for tab "3", and onDestroy unregisters it with
        // the matching null check.
        if ("3".equals(tabId)) {
            updateLikeReceiver = new UpdateLikeTabReceiver();
            localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            intentFilter.addAction("action_update_video_feed_vo_list");
            localBroadcastManager.registerReceiver(updateLikeReceiver, intentFilter);
        }
    }

    /**
     * Posted so it runs after the next layout pass. It rebinds every visible cell: first positions
     * [2,3] and last positions [7,8] notify 7 items starting at 2.
     */
    private void updateVisibleRange() {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                int[] start = new int[layoutManager.getSpanCount()];
                int[] end = new int[layoutManager.getSpanCount()];
                // A span count of zero leaves nothing to measure.
                if (start.length == 0 || end.length == 0) {
                    return;
                }
                int minPos = 0;
                int maxPos = 0;
                start = layoutManager.findFirstVisibleItemPositions(start);
                end = layoutManager.findLastVisibleItemPositions(end);
                // -1 in the first slot means no visible item, so there is nothing to notify.
                if (start == null || start.length == 0 ||
                        end == null || end.length == 0 ||
                        start[0] == -1 || end[0] == -1) {
                    return;
                }
                Arrays.sort(start);
                Arrays.sort(end);
                minPos = start[0];
                maxPos = end[end.length - 1];
                adapter.notifyItemRangeChanged(minPos, maxPos - minPos + 1);
            }
        });
    }

    /**
     * Sets up a two-column vertical staggered grid without item animations and wires scrolling,
     * pull refresh, load more and the first exposure.
     */
    private void initViews(View containerView) {
        recyclerView = containerView.findViewById(R.id.rv_undertake_list_fragment);
        refreshLayout = containerView.findViewById(R.id.refreshLayout);
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                switch (state) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // On idle, the slide report is delayed by finishDelay and skipped once
                        // after a refresh or load more. Exposure is started immediately.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!skipSlideReport) {
                                    StatisticsEvent statisticsEvent = templateStatistics.createEvent("slide");
                                    statisticsEvent.putParam("oper_type", "2");
                                    statisticsEvent.putIntParam("slide_source", slideSource);
                                    templateStatistics.dispatchReport(new BaseStatistic.EventReport(statisticsEvent));
                                }
                                skipSlideReport = false;
                            }
                        }, finishDelay);
                        startExposure();
                        break;
                    // Any new scroll motion cancels pending exposure, so only positions where the
                    // list settles are reported. The fall-through into default only breaks.
                    case RecyclerView.SCROLL_STATE_SETTLING:
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        ExposureManager.getInstance(recyclerView.getContext()).cancelExposure(exposurePage);
                    default:
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Each array is filled per span and reduced to one position. The maximum
                // completely visible position is kept for scroll restoration.
                int[] lastVisiblePositions = new int[layoutManager.getSpanCount()];
                lastVisiblePositions = layoutManager.findLastCompletelyVisibleItemPositions(lastVisiblePositions);
                lastVisiblePosition = findExtremePosition(lastVisiblePositions, true);
                int[] firstVisiblePositions = new int[layoutManager.getSpanCount()];
                firstVisiblePositions = layoutManager.findFirstVisibleItemPositions(firstVisiblePositions);
                findExtremePosition(firstVisiblePositions, false);
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull refresh reports its own slide event with oper_type "0". When online it
                // requests the tab with loadType 1; offline it shows the toast and ends the
                // refresh.
                skipSlideReport = true;
                StatisticsEvent statisticsEvent = templateStatistics.createEvent("slide");
                statisticsEvent.putParam("oper_type", "0");
                templateStatistics.dispatchReport(new BaseStatistic.EventReport(statisticsEvent));

                if (NetworkUtils.isConnected(containerView.getContext())) {
                    loadType = 1;
                    materialStatistics.setLoadStartTime(System.currentTimeMillis());
                    viewModel.loadTabWithFlags(tabId, true, false);
                } else {
                    showLoadFailedToast();
                }
            }
        });
        // Removed once the list has children, so exposure starts exactly once after the first
        // items are laid out.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (recyclerView.getChildCount() > 0) {
                    recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    startExposure();
                }
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load more reports oper_type "1" and, when online, requests the next page with
                // loadType 2. Offline it shows the toast and ends the spinner.
                skipSlideReport = true;
                StatisticsEvent statisticsEvent = templateStatistics.createEvent("slide");
                statisticsEvent.putParam("oper_type", "1");
                templateStatistics.dispatchReport(new BaseStatistic.EventReport(statisticsEvent));

                if (NetworkUtils.isConnected(containerView.getContext())) {
                    loadType = 2;
                    materialStatistics.setLoadStartTime(System.currentTimeMillis());
                    viewModel.loadTab(tabId);
                } else {
                    showLoadFailedToast();
                }
            }
        });
    }

    /**
     * Returns the maximum when isMax is set and the minimum otherwise; [5,-1] gives 5 or -1. The
     * array must be non-empty because positions[0] seeds the result.
     */
    private int findExtremePosition(int[] positions, boolean isMax) {
        int result = positions[0];
        for (int pos : positions) {
            if (isMax) {
                if (pos > result) {
                    result = pos;
                }
            } else {
                if (pos < result) {
                    result = pos;
                }
            }
        }
        return result;
    }

    /**
     * Full reload of the tab's first page, counted as load type 0 for the load statistics.
     */
    private void reloadData() {
        loadType = 0;
        materialStatistics.setLoadStartTime(System.currentTimeMillis());
        viewModel.loadTabWithFlags(tabId, true, true);
    }

    /**
     * Clears pendingReload and re-enables refresh and load more. It also restores the staggered
     * grid if a status card switched to a linear layout. Placeholder rows are cleared here so
     * bindFeed starts from an empty adapter.
     */
    private void onLoadSuccess() {
        pendingReload = false;
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        if (!(recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager)) {
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
        }
        if (placeholderShown && adapter != null) {
            placeholderShown = false;
            adapter.setLoading(false, recyclerView);
            adapter.clearFeeds();
        }
    }

    private void showEmptyState() {
        // tabType 1 uses status card 3; every other tab type uses card 0.
        if (tabType == 1) {
            showStatusCard(3);
        } else {
            showStatusCard(0);
        }
    }

    /**
     * The toast needs an attached context, but the refresh and load-more spinners are finished in
     * every case.
     */
    private void showLoadFailedToast() {
        Context context = getContext();
        if (context != null) {
            ScreenUtils.showToast(context, getString(R.string.page_retry_for_network_abnormal), 1);
        }
        refreshLayout.finishRefresh(finishDelay);
        refreshLayout.finishLoadMore();
    }

    /**
     * 显示加载中占位图
     */
    private void showLoadingPlaceholder() {
        // Marks the list as holding placeholders so the next success clears them. Refresh and load
        // more are disabled so no request starts while the first page is loading.
        placeholderShown = true;
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        if (!(recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager)) {
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
        }
        List<BaseVideoFeedVO> dataList = new ArrayList<>();
        // The same placeholder object is added four times, giving four rows of view type 5.
        VideoFeedVO loadingHolder = new VideoFeedVO();
        loadingHolder.setViewType(5);
        dataList.add(loadingHolder);
        dataList.add(loadingHolder);
        dataList.add(loadingHolder);
        dataList.add(loadingHolder);
        if (adapter == null) {
            // 个人中心
            if (KEY_FROM_PERSONAL_PAGE.equals(sourceFrom)) {
                templateStatistics = personalStatistics;
            }
            CommonDataWrapper dataWrapper = new CommonDataWrapper();
            dataWrapper.mIsFromLimitTask = fromUnlockMaterial;
            dataWrapper.mLimitTaskId = unlockMaterialId;
            dataWrapper.mTaskDecoratorInfo = taskDecoratorInfo;
            adapter = new OverseaTemplateRecyclerAdapter(getContext(), dataList, templateStatistics, tabId, experienceId, experienceParameter, personalTabType, clickable, dataWrapper);
            adapter.setOnDataChangeListener(this);
            adapter.setClickListener(reloadClickListener);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.replaceFeeds(dataList);
        }
        adapter.setLoading(true, recyclerView);
    }

    private void showErrorPage() {
        showStatusCard(2);
    }

    private void showNoNetworkPage() {
        showStatusCard(1);
    }

    /**
     * Shows a single row of view type 8, carrying viewType as its data view type, in a linear
     * layout. pendingReload makes the next resume retry, and placeholderShown makes the next
     * success remove the card.
     */
    private void showStatusCard(int viewType) {
        pendingReload = true;
        placeholderShown = true;
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }
        List<BaseVideoFeedVO> dataList = new ArrayList<>();
        VideoFeedVO loadingHolder = new VideoFeedVO();
        loadingHolder.setViewType(8);
        loadingHolder.setDataViewType(viewType);
        dataList.add(loadingHolder);
        if (adapter == null) {
            // 个人中心
            if (KEY_FROM_PERSONAL_PAGE.equals(sourceFrom)) {
                templateStatistics = personalStatistics;
            }
            // The page type is taken from the slide source only when the adapter is created here.
            // setSlideSource updates it later.
            templateStatistics.pageType = slideSource;
            CommonDataWrapper dataWrapper = new CommonDataWrapper();
            dataWrapper.mIsFromLimitTask = fromUnlockMaterial;
            dataWrapper.mLimitTaskId = unlockMaterialId;
            dataWrapper.mTaskDecoratorInfo = taskDecoratorInfo;
            adapter = new OverseaTemplateRecyclerAdapter(getContext(), dataList, templateStatistics, tabId, experienceId, experienceParameter, personalTabType, clickable, dataWrapper);
            adapter.setOnDataChangeListener(this);
            adapter.setClickListener(reloadClickListener);
            adapter.setLoading(false, recyclerView);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setLoading(false, recyclerView);
            adapter.replaceFeeds(dataList);
        }
    }

    /**
     * Before initStatistics has run, only the field is stored. The statistics page type is set
     * when a status card creates the adapter.
     */
    public void setSlideSource(int slideSource) {
        this.slideSource = slideSource;
        if (templateStatistics != null) {
            templateStatistics.pageType = slideSource;
        }
    }

    /**
     * The personal page identifies its tab by "soloop_id"; every other source uses "tabId".
     */
    private String resolveTabId(Bundle bundle) {
        if (KEY_FROM_PERSONAL_PAGE.equals(sourceFrom)) {
            return bundle.getString("soloop_id");
        }
        return bundle.getString("tabId");
    }

    /**
     * Adapter callback, shown with the same empty card as an empty first page.
     */
    @Override
    public void onEmptyData() {
        showEmptyState();
    }

    /**
     * Adapter callback that starts a pull refresh, which goes through the refresh listener set in
     * initViews.
     */
    @Override
    public void onPageChanged() {
        refreshLayout.autoRefresh();
    }

    @Override
    public String getPageId() {
        return getClass().getSimpleName();
    }

    @Override
    public void onPageCountChanged(int pageCount) {

    }

    /**
     * Adding the hash code separates instances with the same page id. The upload listener compares
     * against this key.
     */
    @Override
    public String getPageKey() {
        return getPageId() + "-" + hashCode();
    }


    /**
     * Inner receiver that reads the fragment's tabId and adapter. It checks the action, the tab,
     * the adapter and the bundle before appending the received feeds.
     */
    public class UpdateLikeTabReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!"action_update_video_feed_vo_list".equals(intent.getAction())) {
                return;
            }
            if (!"3".equals(tabId)) {
                return;
            }
            if (adapter == null) {
                return;
            }
            Bundle bundle = intent.getBundleExtra("key_update_video_feed_vo_list_data");
            if (bundle == null) {
                return;
            }
            List<UpdateLikeListInfo> mUpdateLikeListInfoList = (List<UpdateLikeListInfo>) bundle.getSerializable("key_update_video_feed_vo_list");
            if (mUpdateLikeListInfoList != null && mUpdateLikeListInfoList.size() > 0) {
                ArrayList<VideoFeedVO> videoFeedVOS = new ArrayList<VideoFeedVO>();
                // 按倒序插入列表
                for (int i = 0; i < mUpdateLikeListInfoList.size(); i++) {
                    videoFeedVOS.add(0, mUpdateLikeListInfoList.get(i).getVideoFeedVO());
                }
                adapter.appendFeeds(videoFeedVOS);
            }
        }
    }
}
