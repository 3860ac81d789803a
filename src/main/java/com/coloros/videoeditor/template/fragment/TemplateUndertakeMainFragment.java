/*
 * Shows the template material screen: a tab strip over a ViewPager of per-tab child fragments,
 * built from a VideoFeed, with loading, error and empty states, numbered red-dot badges per tab,
 * and statistics events. onViewCreated reads the arguments, binds the views, then observes two
 * fragment-scoped view models. A successful feed load rebuilds the tabs in setupTabs and, when
 * reminders are on, starts the red-dot load; the red-dot result flows through refreshRedDot into
 * the badges. Which badges the user has already opened is stored as a JSON map in a preference,
 * written by updateTabRedDot and read by showRedDotForTab. LiveDataBus channels deliver the entry
 * mode, refresh requests and animation end. A connectivity receiver registered in onViewCreated is
 * removed in onDestroyView.
 */
package com.coloros.videoeditor.template.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.common.base.IFragment;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.Status;
import com.coloros.common.router.FragmentUtils;
import com.coloros.common.ui.DataLoadView;
import com.coloros.common.ui.TemplateListRecyclerView;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.IntentDataHolder;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.TripartiteApplicationUtils;
import com.coloros.common.utils.VideoUtils;
import com.coloros.common.utils.WindowUtils;
import com.coloros.videoeditor.editor.pojo.RedDotNumberBean;
import com.coloros.videoeditor.editor.pojo.TaskDecoratorInfo;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.UndertakeMaterialActivity;
import com.coloros.videoeditor.template.adapter.OverseaTemplateRecyclerAdapter;
import com.coloros.videoeditor.template.pojo.RedDotClickMapBean;
import com.coloros.videoeditor.template.pojo.VideoFeed;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;
import com.coloros.videoeditor.template.pojo.VideoTabVO;
import com.coloros.videoeditor.template.user.PersonalPageActivity;
import com.coloros.videoeditor.template.viewholder.OverseaMaterialRedDotNumberViewModel;
import com.coloros.videoeditor.template.viewmodel.OverseaTemplateMaterialViewModel;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;
import com.heytap.nearx.uikit.widget.NearHintRedDot;
import com.pribelio.exposure.ExposureManager;
import com.pribelio.exposure.ExposureUploader;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.IStatistics;
import com.pribelio.statistic.OverseaMaterialLibraryStatisticsHelper;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.OverseaMaterialLibraryStatistics;
import com.pribelio.statistic.impl.TemplateStatistics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Implements IFragment so a host can drive it: refreshData marks the page start time, and initView
 * reports the stay time and uploads cached exposure. IStatistics supplies the page id and
 * per-instance page key used by the statistics objects.
 */
public class TemplateUndertakeMainFragment extends Fragment
        implements IFragment, IStatistics {
    private static final String TAG = "TemplateUndertakeMainFragment";

    private View nothingView;
    private OverSeaMainNothingFragment nothingFragment;
    private TemplateListRecyclerView recyclerView;
    private RelativeLayout recommendTabLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private LiveData<Resource<VideoFeed>> videoFeedLiveData;
    private LiveData<Resource<RedDotNumberBean>> redDotLiveData;
    private RedDotNumberBean redDotNumberBean;
    private View contentLayout;
    private ImageView tabLoadingImage;
    private View loadingViewLayout;
    private View loadingView;
    private DataLoadView dataLoadView;
    private StaggeredGridLayoutManager staggeredLayoutManager;
    private OverseaTemplateRecyclerAdapter templateAdapter;
    private boolean isClickMakeSameVideo = false;
    /**
     * Parsed from the "main_page_assign_tab" argument; only handleEnterEvent reads it, passing it
     * to fillEnterStatistics when mainPageTab is set.
     */
    private Uri assignTabUri;
    private ImageView filterImage;
    private TemplateStatistics statistics;
    private Context context;
    /**
     * tabIds, tabNames and tabFragments are parallel lists indexed by tab position. setupTabs
     * clears and refills all three together, and the pager adapter, reportTabSelect and
     * findTabPosition rely on them staying the same length.
     */
    private ArrayList<String> tabIds = new ArrayList<>();
    private List<String> tabNames = new ArrayList<>();
    /**
     * Position of the page treated as current: setupTabs sets it to the feed's default tab,
     * findTabPosition and onPageSelected move it, and the filter button and refreshRedDot read it.
     */
    private int currentTabIndex;
    private List<Fragment> tabFragments = new ArrayList<>();
    /**
     * isSwitchByUser is cleared by a tab click and restored by the next onPageSelected;
     * hasSwitched stays false until the first page selection, so the first selection after setup
     * is never reported as a slide.
     */
    private boolean isSwitchByUser = true;
    private boolean hasSwitched = false;
    private String fromType;
    private String sourceTabId;
    private String expId;
    private String expParam;
    /**
     * Set by refreshData and subtracted in initView to get the stay duration; it stays 0 until
     * refreshData runs.
     */
    private long pageStartTime;
    private int exitPageLimit;
    private String personalTypeId;
    private TemplateStatistics reloadStatistics;
    private OverseaMaterialLibraryStatistics materialStatistics;
    /**
     * Position of the feed's default tab after setupTabs. updateTabRedDot lets this tab pass once
     * even when its dot is hidden, then sets it to -1.
     */
    private int defaultTabIndex = 0;
    /**
     * Not read or written by any method here.
     */
    private List<String> tabIdCache = new ArrayList<>();
    private boolean pendingLoadFlag = false;
    private boolean pendingEnterFlag = false;
    private int delayMillis = 500;
    private boolean firstResume = true;
    private boolean isScrollIgnored = true;
    private boolean isVisibleFlag = false;
    private Handler handler = new Handler();
    private boolean isResumed = false;
    /**
     * Numeric "tabid" query parameter of the "oaps_url" argument, or -1 when it is missing or not
     * a number; setupTabs preselects that tab if its id exists.
     */
    private int tabIdFromUrl = -1;
    /**
     * Reminder preference, default true. When it is false, no red-dot load is started, and
     * updateRedDot and updateTabRedDot leave the badges as they are.
     */
    private boolean messageRemindEnabled;
    private String mainPageTab = null;
    /**
     * Red-dot labels from the latest red-dot response; null until refreshRedDot sees a non-empty
     * list.
     */
    private List<RedDotNumberBean.VideoLabelBean> videoLabels;
    private VideoFeed videoFeed;
    /**
     * Map from tab id to the JSON of a RedDotClickMapBean. It is saved to the preference only when
     * the stored value is empty; after that, updateTabRedDot edits a parsed copy of the preference
     * instead.
     */
    private Map<String, String> tabRedDotClickMap = new HashMap<>();
    private boolean redDotFlag = false;
    /**
     * "1" or "0" for whether the newly selected tab's dot was visible at selection time, captured
     * before updateTabRedDot hides it; null until a tab is selected while resumed.
     */
    private String sortRedDotState;
    private boolean fromUnlockMaterial = false;
    private long unlockMaterialId;
    private TaskDecoratorInfo limitTask;
    /**
     * Becomes true on the first successful red-dot response, even one with null data; until then
     * notifyFragmentShown reports the red-dot state as -1.
     */
    private boolean redDotLoaded = false;
    /**
     * Entry mode sent as click_source or select_source in events. It starts at 4 and is replaced
     * by each value on the "oversea_enter_template" channel.
     */
    private int enterMode = 4;
    // 等待刷新标志位
    private boolean pendingRefresh = false;
    /**
     * Set from the "main_data_refresh" channel. While true, the next LOADING status leaves the
     * current content in place instead of showing the spinner, and that status clears the flag.
     */
    private boolean refreshing = false;
    private OverseaTemplateMaterialViewModel materialViewModel;
    private OverseaMaterialRedDotNumberViewModel redDotViewModel;
    private ExposureUploader.UploadListener uploadListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Makes the system bars transparent before inflating; bindViews then pushes the icon row
        // down by the status-bar height to match.
        ScreenUtils.setTransparentBars(getActivity().getWindow(), true);
        // Inflated without a parent; the returned view becomes the fragment's root.
        return View.inflate(getContext(), R.layout.template_undertake_main_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Holds the activity as context; the red-dot preference reads and writes use it.
        context = getActivity();
        initStatistics(view);

        if (getArguments() != null) {
            isClickMakeSameVideo = getArguments().getBoolean(
                    "is_click_button_make_same_video");
            enterType = getArguments().getString("oversea_enter_type", "");
            mainPageTab = getArguments().getString("main_page_tab");
            String assignTab = getArguments().getString("main_page_assign_tab");
            if (!TextUtils.isEmpty(assignTab)) {
                assignTabUri = Uri.parse(assignTab);
            }
        }
        // Order matters. initData must run before setupTabs can use tabIdFromUrl, and statistics
        // must exist before any click or enter event. The views and the nothing fragment must be
        // bound before observeViewModels, because its observers can call showLoading or
        // showContent straight away.
        initData();
        initStatisticsWithContext(view.getContext());
        bindViews(view);
        bindLoadViews(view);
        initNothingView(view);
        observeViewModels(mainPageTab);
        observeLiveData();
        registerNetReceiver();
    }

    private void initData() {
        // Reminder switch, default true; it gates both the red-dot load and the badge updates.
        messageRemindEnabled = VideoUtils.getBoolean(getContext(),
                "pref_open_message_remind", true);
        String uriString = getArguments().getString("oaps_url");
        Debugger.logDebug(TAG, "initData uriString:" + uriString);
        if (!TextUtils.isEmpty(uriString)) {
            Uri uri = Uri.parse(uriString);
            // Only the "tabid" query parameter is used. For example, "...?tabid=12" gives
            // tabIdFromUrl 12, while a non-numeric value is logged and leaves -1.
            String tabId = uri.getQueryParameter("tabid");
            if(tabId != null) {
                Debugger.logDebug(TAG, "initData tabid:" +tabId);
                try {
                    tabIdFromUrl = Integer.parseInt(tabId);
                } catch (Exception e) {
                    Debugger.logWarn(TAG, "initData number format err");
                }
            }
        }
    }

    private void initStatistics(View view) {
        materialStatistics = new OverseaMaterialLibraryStatistics(getContext());
        // Both statistics objects measure from the app launch timestamp, not from the moment this
        // fragment is created.
        long pageStartTime = AppLaunchStatistics.getInstance().getStartTimestamp();
        materialStatistics.initWithStartTime(view.getContext(), pageStartTime);
        materialStatistics.setPrePageId(getPageId());
    }

    private void bindViews(View view) {
        RelativeLayout llMainPageIconImage = (RelativeLayout)view.findViewById(R.id.ll_main_page_icon_image);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llMainPageIconImage.getLayoutParams();
        // Grows the top margin by the status-bar height, so the row clears the area under the
        // transparent bar set in onCreateView.
        layoutParams.topMargin += WindowUtils.getStatusBarHeight(Objects.requireNonNull(getContext()));
        llMainPageIconImage.setLayoutParams(layoutParams);
        viewPager = (ViewPager)view.findViewById(R.id.vp_undertake_main);
        tabLayout = (TabLayout)view.findViewById(R.id.tl_undertake_main);
        coverLayout = (FrameLayout) view.findViewById(R.id.fl_cover);
        recommendTabLayout = (RelativeLayout)view.findViewById(R.id.recommend_tab_layout);
        // Registered before the reporting listener below, so each page change updates the tab
        // strip first.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Reports a "slide" only for a swipe after the first selection; a tab click has
                // already reported "click" and cleared isSwitchByUser.
                if (isSwitchByUser && hasSwitched) {
                    reportTabSelect(position, "slide");
                }
                // The outgoing page gets its leave hook before currentTabIndex moves to the new
                // position.
                if (currentTabIndex != position) {
                    notifyFragmentHidden(currentTabIndex);
                    currentTabIndex = position;
                }
                FragmentActivity activity = getActivity();
                // The new page is told it is shown only when the host is UndertakeMaterialActivity
                // and that activity's template tab is selected.
                if (activity instanceof UndertakeMaterialActivity) {
                    UndertakeMaterialActivity materialActivity = (UndertakeMaterialActivity) activity;
                    if (materialActivity.isTemplateTabSelected()) {
                        notifyFragmentShown(position);
                    }
                }
                // Both flags are restored here, so a cleared isSwitchByUser suppresses exactly one
                // slide report.
                isSwitchByUser = true;
                hasSwitched = true;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Debugger.logDebug(TAG, "onTabSelected , form mTabLayout" + tab.getPosition());
                // Tab taps move the pager with smooth scrolling; a swipe reaches here through the
                // page listener with the pager already on that page.
                viewPager.setCurrentItem(tab.getPosition(), true);
                // Tabs selected while not resumed, such as the default tab picked during
                // setupTabs, only move the pager: no badge is cleared and no statistics are
                // written.
                if (!isResumed){
                    return;
                }
                NearHintRedDot hintredDot = getTabRedDot(tab.getPosition());
                if (hintredDot != null) {
                    sortRedDotState = null;
                    // Captured before updateTabRedDot hides the dot, so it records the state the
                    // user saw when choosing the tab.
                    sortRedDotState = String.valueOf(hintredDot.getVisibility() == View.VISIBLE ? 1 : 0);
                }
                updateTabRedDot(tab);
                String materialId = getCurrentTabId();
                if (materialId == null) {
                    return;
                }
                // The shared statistics helper tracks the selected tab's id and position; onResume
                // restores the same values.
                OverseaMaterialLibraryStatisticsHelper.getInstance().setMaterialId(materialId);
                OverseaMaterialLibraryStatisticsHelper.getInstance().setMaterialType(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        filterImage = (ImageView) view.findViewById(R.id.iv_filter_display);
        filterImage.setVisibility(View.VISIBLE);
        filterImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores rapid repeated taps.
                if (ClickUtil.isFastClick()) {
                    Debugger.logWarn(TAG, "onClick() isDoubleClick view = " + String.valueOf(view));
                    return;
                }
                if (tabIds != null && tabIds.size() > 0) {
                    StatisticsEvent event = statistics.createEvent("click");
                    event.putParam("item_id", "click_sort");
                    event.putIntParam("click_source", enterMode);
                    statistics.dispatchReport(new BaseStatistic.EventReport(event));
                    // Opens the filter screen with the current tab's id. The "3" tab that
                    // setupTabs puts first is sent as an empty id, as is done for no specific tab.
                    String selectedTabId = "3".equals(tabIds.get(currentTabIndex)) ? "" : tabIds.get(currentTabIndex);
                    ARouter.getInstance().build("/template/filter_template").withString("selected_tab_id", selectedTabId).navigation();
                }
            }
        });
    }

    private void initNothingView(View view) {
        nothingView = view.findViewById(R.id.nothing_view);
        nothingFragment = new OverSeaMainNothingFragment();
        // The placeholder fragment is a child of this fragment, placed in the nothing_view
        // container.
        getChildFragmentManager().beginTransaction().add(R.id.nothing_view, nothingFragment).commit();
    }

    private void updateNothingState(boolean show) {
        // Showing the placeholder also hides the tab strip. Hiding the placeholder uses INVISIBLE,
        // so the container keeps its layout space.
        if (show) {
            nothingView.setVisibility(View.VISIBLE);
            nothingFragment.updateNoDataTip(true);
            recommendTabLayout.setVisibility(View.GONE);
        } else {
            nothingView.setVisibility(View.INVISIBLE);
            nothingFragment.updateNoDataTip(false);
            recommendTabLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateTabRedDot(TabLayout.Tab tab) {
        // Runs only with reminders on, red-dot labels loaded and a feed present; otherwise the
        // tab's badge and the stored click map are left unchanged.
        if (messageRemindEnabled && videoLabels != null && videoFeed!=null) {
            List<VideoTabVO> tabList = videoFeed.getTabList();
            View tabView = tab.getCustomView();
            if (null == tabView) {
                return;
            }
            TextView nameTextView = tabView.findViewById(R.id.tv_tab_name);
            NearHintRedDot tabRedDot = tabView.findViewById(R.id.template_sort_red_dot_number);
            // The tab id is found by matching the tab's displayed text against the feed's tab
            // names, so the first tab with an equal name wins.
            String tabId = findTabIdByName(tabList, nameTextView.getText());
            // Acts only if the dot is visible or this is the default tab. Clearing defaultTabIndex
            // means the default tab gets this pass only once.
            if (tabId!= null && (tabRedDot.getVisibility() == View.VISIBLE || tab.getPosition() == defaultTabIndex)) {
                defaultTabIndex = -1;
                tabRedDot.setVisibility(View.GONE);
                boolean hasClick = false;
                for (int i = 0; i < videoLabels.size(); i++) {
                    RedDotNumberBean.VideoLabelBean videoLabel = videoLabels.get(i);
                    if (tabId.equals(videoLabel.getTabId())) {
                        // The preference holds a JSON object from tab id to the JSON of a
                        // RedDotClickMapBean.
                        String tabRedDotClickMapJson = VideoUtils.getString(context, "pref_material_template_tab_tow_is_click",
                                "");
                        // First write: the entry goes into the in-memory map and the whole map is
                        // saved.
                        if (TextUtil.isEmpty(tabRedDotClickMapJson)) {
                            RedDotClickMapBean bean = buildRedDotClickMap(videoLabel, 1);
                            tabRedDotClickMap.put(videoLabel.getTabId(), JsonUtil.toJson(bean));
                            VideoUtils.saveString(context, "pref_material_template_tab_tow_is_click",
                                    JsonUtil.toJson(tabRedDotClickMap));
                        } else {
                            // Later writes parse the stored map, replace the entry for this tab or
                            // add one, and save it back. If the stored text does not parse,
                            // nothing is saved.
                            Map<String, String> clickTempMap = JsonUtil.fromJsonType(tabRedDotClickMapJson,
                                    new TypeToken<HashMap<String, String>>() {
                                    });
                            if (null != clickTempMap) {
                                for (Map.Entry<String, String> entry : clickTempMap.entrySet()) {
                                    String oldTabId = entry.getKey();
                                    if (oldTabId.equals(videoLabel.getTabId())) {
                                        RedDotClickMapBean bean = buildRedDotClickMap(videoLabel, 1);
                                        // Replacing the record stores the label's current version
                                        // flag. For example, a stored record for tab 5 with
                                        // version "a" becomes version "b" once tab 5 is opened
                                        // with label version "b".
                                        clickTempMap.replace(oldTabId, JsonUtil.toJson(bean));
                                        hasClick = true;
                                        break;
                                    }
                                }
                                if (!hasClick) {
                                    RedDotClickMapBean bean = buildRedDotClickMap(videoLabel, 1);
                                    clickTempMap.put(videoLabel.getTabId(), JsonUtil.toJson(bean));
                                }
                                VideoUtils.saveString(context, "pref_material_template_tab_tow_is_click",
                                        JsonUtil.toJson(clickTempMap));
                                // Stops after the first matching label has been written.
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Linear search over the feed tabs using CharSequence.equals against each name; returns null
     * when no name matches.
     */
    public String findTabIdByName(List<VideoTabVO> videoTabs, CharSequence name) {
        for (int i = 0; i < videoTabs.size(); i++) {
            VideoTabVO videoTab = videoTabs.get(i);
            if (name.equals(videoTab.getName())) {
                return videoTab.getTabId();
            }
        }
        return null;
    }

    /**
     * The record keeps the label's version flag and size, so showRedDotForTab can later tell
     * whether a newer version has arrived since the click.
     */
    private RedDotClickMapBean buildRedDotClickMap(RedDotNumberBean.VideoLabelBean videoLabel, int tabClickState) {
        RedDotClickMapBean bean = new RedDotClickMapBean();
        bean.setTabId(videoLabel.getTabId());
        bean.setTabClickState(1); // 1 表示已经点击
        bean.setTabVersionFalg(videoLabel.getLabelVersionFlag());
        bean.setSize(videoLabel.getSize());
        return bean;
    }

    private void observeViewModels(String mainPageTab) {
        // Scoped to this fragment, so the view model, and the last result its LiveData holds, are
        // kept while the fragment instance lives.
        materialViewModel = ViewModelProviders.of(this).get(OverseaTemplateMaterialViewModel.class);
        videoFeedLiveData = materialViewModel.getLiveData();
        // Observed with the fragment as lifecycle owner, so callbacks arrive only while it is at
        // least started.
        videoFeedLiveData.observe(this, new Observer<Resource<VideoFeed>>() {
            @Override
            public void onChanged(@NonNull Resource<VideoFeed> resource) {
                handleResource(resource);
            }

            public void handleResource(Resource<VideoFeed> resource) {
                Status status = resource.status;
                if (status == Status.SUCCESS) {
                    videoFeed = resource.data;
                    // When the fragment is not visible, showing content is deferred:
                    // pendingRefresh is consumed by the "oversea_template_animation_end" event.
                    if (isVisible()) {
                        pendingRefresh = false;
                        showContent();
                    } else {
                        pendingRefresh = true;
                    }
                    // setupTabs is posted to run in a later turn of the main loop, after this
                    // callback returns. mainPageTab is passed so that tab is selected after the
                    // rebuild.
                    viewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            setupTabs(videoFeed, mainPageTab,null);
                        }
                    });
                    // Red dots load only after a successful feed, because applying them needs
                    // videoFeed to map labels to tabs.
                    if(messageRemindEnabled){
                        redDotViewModel.load();
                    }
                } else if (status == Status.EMPTY) {
                    showLoading();
                } else if (status == Status.LOADING) {
                    // A LOADING status right after a "main_data_refresh" with true keeps the
                    // current content, and clears the flag.
                    if (!refreshing) {
                        showLoading();
                    } else {
                        refreshing = false;
                    }
                } else if (status == Status.ERROR) {
                    // Skips the error views once the activity is gone or finishing.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    boolean connected = NetworkUtils.isConnected(getActivity());
                    if (connected) {
                        showNetworkError();
                    } else {
                        showLoadError();
                    }
                }
            }
        });

        redDotViewModel = ViewModelProviders.of(this).get(OverseaMaterialRedDotNumberViewModel.class);
        redDotLiveData = redDotViewModel.getLiveData();
        redDotLiveData.observe(this, new Observer<Resource<RedDotNumberBean>>() {
            @Override
            public void onChanged(@NonNull Resource<RedDotNumberBean> booleanResource) {
                handleResource(booleanResource);
            }

            public void handleResource(Resource<RedDotNumberBean> bean) {
                // Only SUCCESS is handled. Other statuses leave badges and redDotLoaded unchanged,
                // and a null payload sets redDotLoaded without touching the badges.
                if (bean.status.equals(Status.SUCCESS)) {
                    redDotLoaded = true;
                    redDotNumberBean = bean.data;
                    if (null == redDotNumberBean) {
                        return;
                    }
                    Debugger.logDebug(TAG, "getCount" + redDotNumberBean.getCount());
                    refreshRedDot();
                }
            }
        });
        // Started only after both observers are attached, so the first feed result and the red-dot
        // load it triggers are both observed.
        materialViewModel.load();
    }

    private void refreshRedDot() {
        if (redDotNumberBean != null) {
            int count = redDotNumberBean.getCount();
            videoLabels = redDotNumberBean.getVideoLabels();
            // An empty label list neither broadcasts nor changes any badge.
            if (null == videoLabels || videoLabels.size() == 0) {
                return;
            }
            MutableLiveData<RedDotNumberBean> mutableLiveData =
                    LiveDataBus.getInstance().with("oversea_red_template", RedDotNumberBean.class);
            // Shares the red-dot data with other screens on the "oversea_red_template" channel.
            // setValue requires the main thread, which is where LiveData observers run.
            mutableLiveData.setValue(redDotNumberBean);

            Debugger.logDebug(TAG, "isVisible" + isVisible());
            // Badges change only while visible: first the current tab's dot is cleared and
            // recorded as clicked, then every tab is re-evaluated.
            if (isVisible()) {
                TabLayout.Tab tab = tabLayout.getTabAt(currentTabIndex);
                updateTabRedDot(tab);
                applyRedDotStates(redDotNumberBean.getRedDotType());
            }
        }
    }
    private void applyRedDotStates(int redDotType) {
        // Needs the feed's tab list; without it, no badge changes.
        if (videoFeed == null) {
            return;
        }
        List<VideoTabVO> tabList = videoFeed.getTabList();
        if (null == tabList || tabList.size() == 0) {
            return;
        }
        // Copies each label's size and version onto the feed tab objects with a matching id, so
        // the loop below can read them per tab.
        bindRedDotNumbers(tabList);
        // restore previous tab red dot.
        int tabCount = tabLayout.getTabCount();
        // Each tab's custom view is matched back to its feed entry by displayed name. A count
        // above zero goes through showRedDotForTab; zero hides the dot.
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                View tabView = tab.getCustomView();
                if (tabView != null) {
                    CharSequence tabName = ((TextView) tabView.findViewById(R.id.tv_tab_name)).getText();
                    NearHintRedDot tabRedDot = tabView.findViewById(R.id.template_sort_red_dot_number);
                    VideoTabVO videoLabels = findTabByName(tabList, tabName);
                    if (videoLabels != null) {
                        int redDotNumber = videoLabels.getRedDotNumber();
                        if (redDotNumber > 0) {
                            showRedDotForTab(tab, tabRedDot, videoLabels, redDotNumber, redDotType);
                        } else {
                            tabRedDot.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }
    private void showRedDotForTab(TabLayout.Tab tab, NearHintRedDot tabRedDot, VideoTabVO videoTab, int redDotNumber, int redDotType) {
        boolean needShowRedDot = true;
        // Reads the same tab-id map that updateTabRedDot writes. A map that is missing or fails to
        // parse means the dot is shown.
        String tabClickRecord = VideoUtils.getString(context, "pref_material_template_tab_tow_is_click", "");
        Map<String, String> clickTempMap = JsonUtil.fromJsonType(tabClickRecord, new TypeToken<HashMap<String, String>>() {
        });
        if (null == clickTempMap) {
            needShowRedDot = true;
        } else {
            for (Map.Entry<String, String> entry : clickTempMap.entrySet()) {
                String oldData = entry.getValue();
                RedDotClickMapBean clickMap = JsonUtil.fromJsonType(oldData,
                        new TypeToken<RedDotClickMapBean>() {
                        });
                if (null == clickMap) {
                    continue;
                }
                String preTabId = clickMap.getTabId();
                int preTabClickState = clickMap.getTabClickState();
                String preTabVersionFalg = clickMap.getTabVersionFalg();
                // Only the entry for this tab with a non-empty current version decides. For
                // example, a stored record of state 1 and version "v2" hides the dot while the
                // tab's version is still "v2", and shows it again once the version becomes "v3".
                // An empty version keeps the search going, leaving the default of showing.
                if (videoTab.getTabId().equals(preTabId)) {
                    if (!TextUtil.isEmpty(videoTab.getRedDotVison())) {
                        if (preTabClickState == 1 && videoTab.getRedDotVison().equals(preTabVersionFalg)) {
                            needShowRedDot = false;
                        } else {
                            needShowRedDot = true;
                        }
                        break;
                    }
                }
            }
        }

        if (needShowRedDot) {
            showRedDot(tab, tabRedDot, redDotNumber, redDotType);
        }
    }

    private void showRedDot(TabLayout.Tab tab, NearHintRedDot tabRedDot, int redDotNumber, int redDotType) {
        // The dot is never shown on the page currently in the pager.
        if (viewPager.getCurrentItem() != tab.getPosition()) {
            // Type 0 selects point mode 1; any other type selects point mode 3. The number is set
            // after the dot is made visible.
            if (redDotType == 0) {
                tabRedDot.setPointMode(1);
            } else {
                tabRedDot.setPointMode(3);
            }
            tabRedDot.setVisibility(View.VISIBLE);
            tabRedDot.setPointNumber(redDotNumber);
        }
    }
    /**
     * Same name-based search as findTabIdByName, but it returns the tab object; null when no name
     * matches.
     */
    private VideoTabVO findTabByName(List<VideoTabVO> videoTabs, CharSequence name) {
        for (int i = 0; i < videoTabs.size(); i++) {
            VideoTabVO videoTab = videoTabs.get(i);
            if (name.equals(videoTab.getName())) {
                return videoTab;
            }
        }
        return null;
    }

    private void bindRedDotNumbers(List<VideoTabVO> videoTabs) {
        // Nested scan over tabs and labels. When several labels share a tab id, the last one's
        // size and version are kept.
        for (int i = 0; i < videoTabs.size(); i++) {
            VideoTabVO videoTab = videoTabs.get(i);
            for (int j = 0; j < videoLabels.size(); j++) {
                RedDotNumberBean.VideoLabelBean videoLabel = videoLabels.get(j);
                if (videoTab.getTabId().equals(videoLabel.getTabId())) {
                    videoTab.setRedDotNumber(videoLabel.getSize());
                    videoTab.setRedDotVison(videoLabel.getLabelVersionFlag());
                    videoTabs.set(i, videoTab);
                }
            }
        }
    }

    private void bindLoadViews(View view) {
        contentLayout = view.findViewById(R.id.content_layout);
        tabLoadingImage = (ImageView) view.findViewById(R.id.tab_loading);
        loadingViewLayout = view.findViewById(R.id.loading_view_layout);
        loadingView = view.findViewById(R.id.loading_view);

        dataLoadView = view.findViewById(R.id.data_load_view);
        // Tapping the load-state view starts a reload.
        dataLoadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadData();
            }
        });

        // The settings action only reports a "setup" click; missing experiment id or parameter are
        // sent as empty strings.
        dataLoadView.setSettingListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsEvent event = statistics.createEvent("click");
                event.putParam("item_id",
                        "setup");
                event.putParam("experience_id",
                        TextUtils.isEmpty(expId) ? "" : expId);
                event.putParam("experience_parameter",
                        !TextUtils.isEmpty(expParam) ? expParam : "");
                statistics.dispatchReport(new BaseStatistic.EventReport(event));
            }
        });
    }

    private View.OnClickListener reloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            StatisticsEvent event = reloadStatistics.createEvent("click");
            if ("from_make_same_video".equals(fromType)) {
                event.putParam("tab_id", sourceTabId);
            }
            event.putParam("item_id",
                    "reload");
            event.putParam("experience_id",
                    TextUtils.isEmpty(expId) ? "" : expId);
            event.putParam("experience_parameter",
                    !TextUtils.isEmpty(expParam) ? expParam : "");
            reloadStatistics.dispatchReport(new BaseStatistic.EventReport(event));
            reloadData();
        }
    };

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A tap on a tab view reports "click" with the index stored in the view's tag by
            // setupTabs. It clears isSwitchByUser so the page selection that follows does not also
            // report a "slide".
            isSwitchByUser = false;
            int tabIndex = (Integer) view.getTag();
            reportTabSelect(tabIndex, "click");
        }
    };

    private void reportTabSelect(int position, String operType) {
        // Skips reporting until tabs exist. position must be within tabIds, which setupTabs keeps
        // in step with the tabs.
        if (tabIds != null && !tabIds.isEmpty()) {
            StatisticsEvent event = statistics.createEvent("tab_select");
            event.putParam("tab_id", tabIds.get(position));
            event.putParam("oper_type", operType);
            event.putIntParam("select_source", enterMode);
            statistics.dispatchReport(new BaseStatistic.EventReport(event));
        }
    }

    private void notifyFragmentShown(int tabIndex) {
        // Ignores indexes outside the current fragment list; a child that is not an IFragment is
        // neither refreshed nor reported.
        if (tabIndex >= 0 && tabIndex <= tabFragments.size() - 1) {
            Fragment fragment = tabFragments.get(tabIndex);
            if (fragment instanceof IFragment) {
                IFragment iFragment = (IFragment) fragment;
                iFragment.refreshData();
                // Red-dot state is -1 while red dots have never loaded; otherwise it is 1 if the
                // tab's dot is visible and 0 if not.
                int redDotState = -1;
                if (isRedDotLoaded()) {
                    NearHintRedDot redDot = getTabRedDot(tabIndex);
                    boolean redDotVisible = false;
                    if (redDot != null) {
                        redDotVisible = redDot.getVisibility() == View.VISIBLE;
                    }
                    redDotState = redDotVisible ? 1 : 0;
                }
                materialStatistics.reportTemplateCategory(sourceTabId, tabIndex, redDotState);
            }
        }
    }

    private NearHintRedDot getTabRedDot(int tabIndex) {
        // Null when the tab or its custom view does not exist.
        TabLayout.Tab tab = tabLayout.getTabAt(tabIndex);
        if (tab != null) {
            View tabView = tab.getCustomView();
            if (tabView != null) {
                return tabView.findViewById(R.id.template_sort_red_dot_number);
            }
        }
        return null;
    }

    private void notifyFragmentHidden(int tabIndex) {
        if (tabIndex >= 0 && tabIndex <= tabFragments.size() - 1) {
            Fragment fragment = tabFragments.get(tabIndex);
            if (fragment instanceof IFragment) {
                IFragment iFragment = (IFragment) fragment;
                // IFragment.initView serves as the leave hook for the outgoing page, matching this
                // class's own initView, which reports stay time and uploads exposure.
                iFragment.initView();
            }
        }
    }

    /**
     * Serves the prebuilt fragments in tabFragments instead of creating pages on demand; titles
     * come from the parallel tabNames list.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager;

        public ViewPagerAdapter(@NonNull FragmentManager fm, int behavior) {
            // Behavior 1 is FragmentPagerAdapter's resume-only-current-fragment mode, so only the
            // page on screen reaches the resumed state.
            super(fm, behavior);
            this.fragmentManager = fm;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return tabFragments.get(position);
        }

        @Override
        public int getCount() {
            return tabFragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Each page is explicitly shown when it is attached. The commit tolerates running
            // after the state has been saved.
            fragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss();
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Fragment fragment = tabFragments.get(position);
            // Hides the page without calling the base class, so the base class never detaches it:
            // the fragment and its view stay alive while it is off screen.
            fragmentManager.beginTransaction().hide(fragment).commitAllowingStateLoss();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return tabNames.get(position);
        }
    }

    private FrameLayout coverLayout;

    private void setupTabs(VideoFeed videoFeed, String tabId, List<RedDotNumberBean.VideoLabelBean> videoLabels) {
        Context context = getContext();
        // Returns without changes once the fragment is detached; this can happen because the call
        // is posted from the feed observer.
        if (context == null) {
            return;
        }
        // 初始化给fragment传递的参数
        expId = videoFeed.getExpId();
        expParam = videoFeed.getExpParam();
        List<VideoTabVO> videoTabs = videoFeed.getTabList();

        if (videoTabs != null && videoTabs.size() > 0) {
            // Keeps every tab's page alive, so pages are not destroyed as the user swipes between
            // them.
            viewPager.setOffscreenPageLimit(videoTabs.size());
            // 把「喜欢」添加到tabs首位
            currentTabIndex = 0;
            // Puts the "like" tab, id "3", first in the feed's list unless it is already there. A
            // repeated setup on the same feed therefore does not add it twice.
            if (!"3".equals(videoTabs.get(0).getTabId())) {
                String liketext = context.getResources().getString(R.string.like);
                videoTabs.add(0, new VideoTabVO("3", liketext, 0, "", "", false, 0));
            }
            // Teardown order: detach the adapter, flush pending child transactions, then remove
            // the old fragments synchronously. After that the parallel lists and tab views are
            // cleared before the rebuild.
            viewPager.setAdapter(null);
            FragmentManager childManager = getChildFragmentManager();
            childManager.executePendingTransactions();
            FragmentTransaction transaction = childManager.beginTransaction();
            for (Fragment oldFragment : tabFragments) {
                transaction.remove(oldFragment);
            }
            transaction.commitNowAllowingStateLoss();
            tabNames.clear();
            tabIds.clear();
            tabFragments.clear();
            tabLayout.removeAllTabs();
            // For each tab, this inflates a custom view with a name and red dot, adds the tab, and
            // builds a child fragment whose arguments describe that tab.
            for (int i = 0; i < videoTabs.size(); i++) {
                VideoTabVO videoTab = videoTabs.get(i);
                String name = videoTab.getName();
                // The like tab always shows the localized string, whatever name the feed gives it.
                if ("3".equals(videoTab.getTabId())) {
                    name = context.getResources().getString(R.string.like);
                    tabNames.add(name);
                } else {
                    tabNames.add(name);
                }
                View tabView = LayoutInflater.from(context).inflate(R.layout.oversea_template_tab_custom_view, null);
                TextView nameTextView = tabView.findViewById(R.id.tv_tab_name);
                NearHintRedDot tabRedDot = tabView.findViewById(R.id.template_sort_red_dot_number);
                nameTextView.setText(name);
                nameTextView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                Bundle bundle = new Bundle();
                tabIds.add(videoTab.getTabId());
                // The feed's own tab id marks the default tab: it is added as selected, and both
                // currentTabIndex and defaultTabIndex take its position.
                if (videoFeed.getTabId().equals(videoTab.getTabId())) {
                    updateRedDot(videoTab, tabRedDot);
                    bundle.putBoolean("isDefaultPage", true);
                    currentTabIndex = i;
                    defaultTabIndex = i;
                    TabLayout.Tab defaultTab = tabLayout.newTab().setCustomView(tabView);
                    tabLayout.addTab(defaultTab, true);
                    if (null != defaultTab && null != defaultTab.getCustomView()) {
                        // The custom view's parent is the tab's own view; it gets the position as
                        // its tag and the click listener that reports tab clicks.
                        View tempView = (View) defaultTab.getCustomView().getParent();
                        tempView.setTag(i);
                        tempView.setOnClickListener(tabClickListener);
                    }
                } else {
                    updateRedDot(videoTab, tabRedDot);
                    bundle.putBoolean("isDefaultPage", false);
                    TabLayout.Tab newTab = tabLayout.newTab().setCustomView(tabView);
                    tabLayout.addTab(newTab, false);
                    if (null != newTab && null != newTab.getCustomView()) {
                        View tempView = (View) newTab.getCustomView().getParent();
                        tempView.setTag(i);
                        tempView.setOnClickListener(tabClickListener);
                    }
                }
                bundle.putString("tabId", videoTab.getTabId());
                bundle.putInt("tabType", videoTab.getTabType());
                bundle.putInt("tabType", videoTabs.get(i).getTabType());
                if (fromUnlockMaterial) {
                    bundle.putBoolean("from_unlock_material", true);
                    bundle.putLong("unlock_material_id", unlockMaterialId);
                    bundle.putSerializable("limitTaskId", limitTask);
                }
                // Every child receives the same "from_make_same_video" source and the current
                // entry mode. Experiment id and parameter are added only when non-empty.
                bundle.putString("key_from", "from_make_same_video");
                bundle.putInt("oversea_template_enter_mode", enterMode);
                if (!TextUtils.isEmpty(expId)) {
                    bundle.putString("expId", expId);
                }
                if (!TextUtils.isEmpty(expParam)) {
                    bundle.putString("expParam", expParam);
                }
                Fragment fragment = FragmentUtils.getOverseaTemplateFragment(bundle);
                tabFragments.add(fragment);
            }
            // A tab id taken from the URL overrides the default tab when that id exists, through
            // findTabPosition's update of currentTabIndex.
            if (tabIdFromUrl != -1) {
                findTabPosition(String.valueOf(tabIdFromUrl));
            }
            viewPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager(), 1));
            // An explicit tab id wins over everything else. For example, with tabs
            // ["3","10","20"], feed default "10" and URL tabid 20, currentTabIndex moves from 1 to
            // 2; passing "3" instead selects page 0.
            if (!TextUtil.isEmpty(tabId)) {
                viewPager.setCurrentItem(findTabPosition(tabId));
            } else {
                viewPager.setCurrentItem(currentTabIndex);
            }
        }
    }

    private void updateRedDot(VideoTabVO videoTab, NearHintRedDot tabRedDot) {
        // With reminders off, the dot keeps the visibility it was inflated with.
        if (messageRemindEnabled) {
            int num = videoTab.getRedDotNumber();
            if (num > 0) {
                tabRedDot.setVisibility(View.VISIBLE);
                tabRedDot.setPointNumber(num);
            } else {
                tabRedDot.setVisibility(View.GONE);
            }
        }
    }

    public String getSortRedDotState() {
        return sortRedDotState;
    }

    private String enterType;

    @Override
    public void initView() {
        // Measures the time since refreshData. The duration is reported only when the source is
        // make-same-video and the stay exceeds 50 ms.
        long pageDuration = System.currentTimeMillis() - pageStartTime;
        if ("from_make_same_video".equals(fromType) && pageDuration > 50) {
            // 模版tap停留页面时长
            if (reloadStatistics != null) {
                StatisticsEvent event = reloadStatistics.createEvent("tab_duration");
                event.putParam("page_duration", String.valueOf(pageDuration));
                event.putParam("tab_id", sourceTabId);
                reloadStatistics.dispatchReport(new BaseStatistic.EventReport(event));
            }
        }
        String key = getPageKey();
        // Uploads the exposure cached under this instance's page key.
        ExposureManager.getInstance(getActivity()).uploadCachedExposure(key);
    }

    private void handleEnterEvent() {
        // With mainPageTab set, that tab is selected and entry details come from assignTabUri;
        // otherwise the source is "normal" and the current tab is reselected.
        StatisticsEvent event = statistics.createEvent("enter");
        if (!TextUtil.isEmpty(mainPageTab)) {
            viewPager.setCurrentItem(findTabPosition(mainPageTab));
            fillEnterStatistics(assignTabUri, event);
        } else {
            event.putParam("enter_source", "normal");
            viewPager.setCurrentItem(currentTabIndex);
        }
        event.putIntParam("click_source", enterMode);
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    private int findTabPosition(String tabId) {
        // Returns the tab's position and also stores it in currentTabIndex. An unknown id is
        // logged and leaves currentTabIndex unchanged, so the caller falls back to the current
        // page.
        int index = tabIds.indexOf(tabId);

        if (index >= 0 && index <= tabFragments.size() - 1) {
            currentTabIndex = index;
        } else {
            Debugger.logDebug(TAG, "findTabPositionByTabId tab not found,mTabId:" + tabId);
        }

        return currentTabIndex;
    }

    public void fillEnterStatistics(Uri uri, StatisticsEvent event) {
        // Without a URI, the event gets no entry details.
        if (uri == null) {
            return;
        }
        String id = uri.getQueryParameter("id");
        if (!TextUtils.isEmpty(id)) {
            event.putParam("enter_page_value",
                    id);
        }
        event.putParam("enter_page_type",
                "create_tab");
        String startFrom = uri.getQueryParameter("start_from");
        if (!TextUtils.isEmpty(startFrom)) {
            // A "pictorial_video" source is replaced by the more specific type read from the URI,
            // when there is one.
            if ("pictorial_video".equals(startFrom)) {
                String pictorialType = TripartiteApplicationUtils.
                        getPictorialType(uri);
                if (!TextUtils.isEmpty(pictorialType)) {
                    startFrom = pictorialType;
                }
            }
            event.putParam("enter_source",
                    startFrom);
        }
        String messageId = uri.getQueryParameter("message_id");
        if (!TextUtils.isEmpty(messageId)) {
            event.putParam("message_id",
                    messageId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // From here until onPause, tab selections also update badges and statistics.
        isResumed = true;
        firstResume = false;
        materialStatistics.setPageStartTime(System.currentTimeMillis());
        if (isClickMakeSameVideo) {
            handler.sendEmptyMessageDelayed(1, 300L);
        }
        // Both load views visible means a previous load ended on the retry state, so returning to
        // the page retries it.
        if (loadingViewLayout.getVisibility() == View.VISIBLE &&
                dataLoadView.getVisibility() == View.VISIBLE) {
            reloadData();
        }
        // Stops updating the statistics helper while no tab is selected or the feed has no
        // matching tab.
        String materialId = getCurrentTabId();
        if (materialId == null) {
            return;
        }
        OverseaMaterialLibraryStatisticsHelper.getInstance().setMaterialId(materialId);
        int selectedTabPosition = tabLayout.getSelectedTabPosition();
        if(selectedTabPosition == -1){
            return;
        }
        OverseaMaterialLibraryStatisticsHelper.getInstance().setMaterialType(selectedTabPosition);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Statistics for the current tab are reported on every pause.
        isResumed = false;
        String materialId = getCurrentTabId();
        if (materialId == null) {
            return;
        }
        materialStatistics.reportTemplateTab(materialId);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming hidden while the retry state is shown starts a reload, so the data is fresh
        // when the page is shown again.
        if (hidden &&
                (loadingViewLayout.getVisibility() == View.VISIBLE && dataLoadView.getVisibility() == View.VISIBLE)) {
            reloadData();
        }
        // Runs on both hide and show. While hidden, isVisible() is false, so only the shared
        // red-dot broadcast is redone.
        refreshRedDot();
        String materialId = getCurrentTabId();
        if (materialId == null) {
            return;
        }
        if (hidden) {
            materialStatistics.reportTemplateTab(materialId);
        }
    }

    private String getCurrentTabId() {
        String materialId;
        if (tabLayout == null) {
            return null;
        }
        // Maps the selected tab position onto the tab list of the feed currently held by the
        // LiveData. Returns null before views exist, before any feed has arrived, or when the
        // position is out of range.
        int selectedTabPosition = tabLayout.getSelectedTabPosition();
        LiveData<Resource<VideoFeed>> data = videoFeedLiveData;
        Resource<VideoFeed> model = data.getValue();
        if (model == null) {
            return null;
        }
        VideoFeed feeds = model.data;
        if (feeds == null) {
            return null;
        }
        List<VideoTabVO> tabList = feeds.getTabList();
        if (tabList == null || tabList.isEmpty() ||
                selectedTabPosition >= tabList.size() || selectedTabPosition < 0) {
            return null;
        }
        VideoTabVO videoTab = tabList.get(selectedTabPosition);
        materialId = videoTab.getTabId();
        return materialId;
    }

    @Override
    public void refreshData() {
        // Start of the stay interval that initView measures.
        pageStartTime = System.currentTimeMillis();
    }

    @Override
    public String getPageId() {
        return this.getClass().getSimpleName();
    }

    @NonNull
    @Override
    public String getPageKey() {
        // The hash code makes the key distinct for each instance of this fragment, so exposure
        // caches do not mix across instances.
        return getPageId() + "-" + hashCode();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ExposureManager exposureManager = ExposureManager.getInstance(getActivity());
        // Detaches the exposure upload listener from the manager before the fragment goes away.
        exposureManager.removeUploadListener(uploadListener);
    }

    private void initStatisticsWithContext(Context context) {
        // This statistics object is keyed by the simple class name and timed from app launch.
        statistics = new TemplateStatistics(getPageId());
        long pageStartTime = AppLaunchStatistics.getInstance().getStartTimestamp();
        statistics.initWithStartTime(context, pageStartTime);
    }

    private void observeLiveData() {
        // Scrolls the list back to the top, if a list is present.
        LiveDataBus.getInstance().with("main_create_fragment_back_to_top", String.class).
                observe(this, new Observer<String>() {
            @Override
            public void onChanged(@NonNull String key) {
                handleBackToTop(key);
            }

            public void handleBackToTop(String key) {
                if (recyclerView != null) {
                    recyclerView.scrollToPosition(0);
                }
            }
        });

        // Forwards like-count changes to the adapter, if one is present.
        LiveDataBus.getInstance().with("notice_template_like_num_change", VideoFeedVO.class)
                .observe(this, new Observer<VideoFeedVO>() {
                    @Override
                    public void onChanged(@NonNull VideoFeedVO videoFeedVO) {
                        handleLikeNumChange(videoFeedVO);
                    }

                    public void handleLikeNumChange(VideoFeedVO videoFeedVO) {
                        if (templateAdapter != null) {
                            templateAdapter.updateLikeStatus(videoFeedVO);
                        }
                    }
                });

                LiveDataBus.getInstance().with("main_create_fragment_scroll_to_position", Bundle.class).
                        observe(this, new Observer<Bundle>() {
                            @Override
                            public void onChanged(@NonNull Bundle bundle) {
                                handleScrollToPosition(bundle);
                            }

                            public void handleScrollToPosition(Bundle bundle) {
                                if (isScrollIgnored) {
                                    return;
                                }
                                if (bundle != null) {
                                    int exitPosition = bundle.getInt("exit_position");
                                    int exitPageNum = bundle.getInt("exit_page_num");
                                    if ("from_personal_page".equals(fromType)
                                            && sourceTabId.equals(bundle.getString("exit_soloop_id"))
                                            && personalTypeId.equals(bundle.getString("exit_personal_type_id")) ||
                                            "from_make_same_video".equals(fromType)
                                                    && sourceTabId.equals(bundle.getString("exit_tab"))) {
                                        List<VideoFeedVO> datas = IntentDataHolder.getInstance().
                                                popExtraList("data_main_template_souece", VideoFeedVO.class);
                                        if (datas == null) {
                                            return;
                                        }
                                        // 追加数据到数据原中
                                        templateAdapter.appendFeeds(datas);
                                        // 滚动到编辑退出的位置
                                        recyclerView.scrollToPosition(exitPosition + 1);
                                        templateAdapter.setMode(exitPageNum);
                                        updateVisibleRange();
                                    }
                                    if (exitPosition + 1 > exitPageLimit) {
                                        if ("from_personal_page".equals(fromType)) {
                                            LiveDataBus.getInstance().with("personal_page_appbar_to_top").setValue("");
                                        } else if ("from_make_same_video".equals(fromType)) {
                                            LiveDataBus.getInstance().with("main_create_fragment_appbar_to_top").setValue("");
                                        }
                                    }
                                }
                            }
                        });
        // 海外新增埋点：进入楼层方式
        LiveDataBus.getInstance().with("oversea_enter_template", Integer.class).
                observe(this, new Observer<Integer>() {
                    @Override
                    public void onChanged(@NonNull Integer mode) {
                        handleEnterTemplate(mode);

                    }

                    // Each new entry mode updates enterMode, sends an "enter" event, and passes
                    // the mode on to every sub fragment of type TemplateUndertakeSubFragment.
                    public void handleEnterTemplate(Integer mode) {
                        if (mode != null) {
                            enterMode = mode;
                            handleEnterEvent();
                            if (tabFragments == null || tabFragments.size() == 0) {
                                return;
                            }
                            for (Fragment fragment : tabFragments) {
                                if (fragment instanceof TemplateUndertakeSubFragment) {
                                    ((TemplateUndertakeSubFragment) fragment).setSlideSource(mode);
                                }
                            }
                        }
                    }
                });

        //海外通知动画播放完毕
        LiveDataBus.getInstance().with("oversea_template_animation_end", Boolean.class).
                observe(this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(@NonNull Boolean checkBoxVisible) {

                        handleAnimationEnd(checkBoxVisible);
                    }

                    public void handleAnimationEnd(Boolean checkBoxVisible) {
                        // Applies a content display that was deferred because the feed arrived
                        // while the fragment was not visible.
                        if (pendingRefresh) {
                            pendingRefresh = false;
                            showContent();
                        }
                    }
                });
        LiveDataBus.getInstance().with("main_data_refresh", Boolean.class).observe(this,
                new Observer<Boolean>() {
                    @Override
                    public void onChanged(@NonNull Boolean show) {
                        handleDataRefresh(show);
                    }

                    // true suppresses the spinner for the next LOADING status; either value starts
                    // a reload.
                    public void handleDataRefresh(Boolean show) {
                        refreshing = show;
                        reloadData();
                    }
                });
    }

    private void updateVisibleRange() {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Takes the smallest first-visible and largest last-visible positions across all
                // spans. For example, two spans with first positions [4,3] and last positions
                // [9,10] give the range starting at 3 with 8 items.
                int[] firstItems = new int[staggeredLayoutManager.getSpanCount()];
                int[] lastItems = new int[staggeredLayoutManager.getSpanCount()];
                int[] firstPositions = staggeredLayoutManager.findFirstVisibleItemPositions(firstItems);
                int[] lastPositions = staggeredLayoutManager.findLastVisibleItemPositions(lastItems);
                if (firstPositions != null && firstPositions.length != 0 &&
                        lastPositions != null && lastPositions.length != 0) {
                    Arrays.sort(firstPositions);
                    Arrays.sort(lastPositions);
                    int firstIndex = firstPositions[0];
                    int lastIndex = lastPositions[lastPositions.length - 1];
                    int visibleRange = lastIndex - firstIndex + 1;
                    templateAdapter.notifyItemRangeChanged(firstIndex, visibleRange);
                }
            }
        });
    }

    // 重新请求刷新数据
    private void reloadData() {
        if (materialViewModel != null){
            materialViewModel.load();
        }
        // Also refreshes the type counts when the host is a PersonalPageActivity.
        if (getActivity() instanceof PersonalPageActivity) {
            ((PersonalPageActivity) getActivity()).loadTypeCounts();
        }
    }

    /**
     * Reveals the pager, tabs and filter, and hides every loading view and the placeholder.
     */
    private void showContent() {
        viewPager.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
        filterImage.setVisibility(View.VISIBLE);
        tabLoadingImage.setVisibility(View.GONE);
        loadingViewLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        updateNothingState(false);
    }

    /**
     * Used when connected: the pager and filter are hidden and the placeholder fragment is shown
     * instead of the retry view.
     */
    private void showNetworkError() {
        viewPager.setVisibility(View.GONE);
        filterImage.setVisibility(View.GONE);
        loadingViewLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        dataLoadView.setVisibility(View.GONE);
        updateNothingState(true);
    }

    /**
     * Used when offline. It sets the same views as showNetworkError: placeholder shown, retry view
     * hidden.
     */
    private void showLoadError(){
        viewPager.setVisibility(View.GONE);
        filterImage.setVisibility(View.GONE);
        loadingViewLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        dataLoadView.setVisibility(View.GONE);
        updateNothingState(true);
    }

    /**
     * Hides pager and tabs behind the spinner. The placeholder is hidden too, which brings the tab
     * container back as visible although the tabs inside it are gone.
     */
    private void showLoading() {
        viewPager.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
        tabLoadingImage.setVisibility(View.GONE);
        loadingViewLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        dataLoadView.setVisibility(View.GONE);
        updateNothingState(false);
    }

    public boolean isRedDotLoaded() {
        return redDotLoaded;
    }

    private NetWorkStateReceiver mReceiver;


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterNetReceiver();
    }

    public void registerNetReceiver() {
        // The receiver object is created once and reused for every later registration.
        if (mReceiver == null) {
            mReceiver = new NetWorkStateReceiver();
        }
        final IntentFilter filter = new IntentFilter();
        // Listens to the connectivity-change broadcast. It is registered on the fragment's context
        // in onViewCreated and unregistered in onDestroyView.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        getContext().registerReceiver(mReceiver, filter);
    }

    public void unregisterNetReceiver() {
        if (mReceiver != null) {
            // Uses the same context that registered the receiver.
            getContext().unregisterReceiver(mReceiver);
        }
    }

    public class NetWorkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebroadcasts the current network state on "notice_net_change". postValue is usable
            // from any thread and delivers on the main thread.
            boolean isConnect = NetworkUtils.isNetworkActive(getContext());
            LiveDataBus.getInstance().with("notice_net_change").postValue(isConnect);
        }
    }
}
