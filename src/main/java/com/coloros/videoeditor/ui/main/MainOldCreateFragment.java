/*
 * Drives the main creation page: a header with manual and AI create entries, a collapsible app
 * bar, and a tab strip over a ViewPager of template list fragments built from a feed that
 * MainCreateViewModel loads. onViewCreated wires the views, then setupViewModel observes the feed,
 * and initTabs rebuilds the tabs, child fragments and parallel tab lists on each successful
 * result. A shared Handler drives the load timeout, the banner re-show and the back-to-top width
 * animation. LiveDataBus events from other screens collapse or expand the app bar, follow banner
 * links and hide or show the floating activity banner, while a first-run guide, a same-template
 * tip and statistics events sit on top of this flow.
 */
package com.coloros.videoeditor.ui.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.common.FolderConstants;
import com.coloros.common.base.IFragment;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.Status;
import com.coloros.common.router.FragmentUtils;
import com.coloros.common.ui.CommonTipView;
import com.coloros.common.ui.DataLoadView;
import com.coloros.common.ui.EventDecorView;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.BridgeDeeplinkUtil;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.CommonStatisticsKey;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.PrefUtils;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.VideoUtils;
import com.coloros.common.utils.WindowUtils;
import com.coloros.common.utils.async.AsyncDbCommand;
import com.coloros.common.utils.permission.PermissionUtils;
import com.coloros.videoeditor.MainActivity;
import com.coloros.videoeditor.base.publics.push.ui.PointBadgeView;
import com.coloros.videoeditor.editor.pojo.update.InterestedFeedInfo;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.picker.MaterialPickerActivity;
import com.coloros.videoeditor.resource.data.UpdateNewBean;
import com.coloros.videoeditor.resource.manager.UserActivityManager;
import com.coloros.videoeditor.resource.room.entity.UserActivityEntity;
import com.coloros.videoeditor.resource.room.helper.UserActivityTableHelper;
import com.coloros.videoeditor.template.pojo.VideoFeed;
import com.coloros.videoeditor.template.pojo.VideoTabVO;
import com.coloros.videoeditor.templateoperation.TemplateOperationActivity;
import com.coloros.videoeditor.ui.widget.RedActivityView;
import com.coloros.videoeditor.update.manager.VersionUpdateManager;
import com.coloros.videoeditor.util.ShowUserActivityHelper;
import com.garberex.responsiveui.config.ResponsiveUIConfig;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.pribelio.exposure.ExposureManager;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.TemplateStatistics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class MainOldCreateFragment extends MainCreateFragment {
    /**
     * Message codes for the shared handler; they only need to differ from each other and from
     * MSG_REQUEST_TIME_OUT. MSG_ANIM_WIND_PANEL starts the back-to-top width animation.
     */
    private static final int MSG_ANIM_WIND_PANEL = 2;

    /**
     * MSG_ANIM_BANNER slides the activity banner back in. It is posted with a 500 ms delay when
     * list scrolling stops and removed whenever scrolling starts again.
     */
    private static final int MSG_ANIM_BANNER = 4;
    private View recommendTabLayout;
    private RelativeLayout backToTopLayout;
    private ImageView bannerActivityCloseButton;
    /**
     * One banner slide animator is shared by show and hide, so each of them starts by cancelling
     * the other.
     */
    private ObjectAnimator bannerAnimator;
    private ValueAnimator backToTopWidthAnimator;
    private ValueAnimator appBarScrollAnimator;
    /**
     * Index of the tab treated as current. onTabSelected, findTabPosition and initTabs update it,
     * and notifyTabShown/notifyTabHidden use it to tell child fragments they were entered or left.
     */
    private int currentTabIndex;
    private RelativeLayout logoLayout;
    private RedActivityView redActivityView;
    private Fragment specialTopicFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for clear callbacks from VersionUpdateManager; onDestroy removes the same
        // listener, so the two calls must stay paired.
        VersionUpdateManager.getInstance().addClearListener(this);
    }

    /**
     * Adds the special topic fragment into its container on each view creation; notifyTabShown and
     * notifyTabHidden forward visibility to it along with the current tab.
     */
    private void initSpecialTopic() {
        specialTopicFragment = FragmentUtils.getSpecialTopicFragment(null);
        getChildFragmentManager().beginTransaction().add(R.id.special_topic_fragment, specialTopicFragment).commit();
    }

    /**
     * Subscribes to LiveDataBus channels with this fragment as lifecycle owner, so delivery stops
     * when it is destroyed. It is called from onViewCreated after setupViewModel, since the
     * callbacks use viewModel, statistics and the views.
     */
    private void registerLiveDataObservers() {
        LiveDataBus.getInstance().with("main_create_fragment_appbar_to_top", String.class)
                .observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(String action) {
                        // Collapses the app bar at once, without animation.
                        scrollAppBarToTop();
                    }
                });

        // 接收轮播图运营位跳转的消息
        LiveDataBus.getInstance().with("template_banner", Bundle.class)
                .observe(this, new Observer<Bundle>() {
                    @Override
                    public void onChanged(Bundle bundle) {
                        // Banner jumps are ignored until the first onResume has cleared
                        // isNotResumed.
                        if (isNotResumed) {
                            return;
                        }
                        int urlType;
                        String jumpUrl;
                        String bannerTitle;
                        String bannerTab;
                        int bannerId;
                        int bannerPosition;
                        urlType = bundle.getInt("url_type");
                        Debugger.logDebug("MainCreateFragment", "urlType:" + urlType);
                        jumpUrl = bundle.getString("jump_url");
                        bannerTitle = bundle.getString("banner_title");
                        bannerId = bundle.getInt("banner_id");
                        bannerTab = bundle.getString("banner_tab");
                        bannerPosition = bundle.getInt("position");

                        // Only url_type 0 leads to a jump; any other value is logged and dropped,
                        // and an empty jump_url does nothing at all.
                        if (urlType != 0) {
                            Debugger.logDebug("MainCreateFragment", "no jump, urlType:" + urlType);
                        } else {
                            if (!TextUtils.isEmpty(jumpUrl)) {
                                // Without a network the user gets a toast, and no select event is
                                // reported.
                                if (!NetworkUtils.isConnected(getContext())) {
                                    ScreenUtils.showToast(getContext(), R.string.template_operation_no_network);
                                    return;
                                }

                                String actId = null;
                                // This fixed value opens the template operation screen directly
                                // instead of going through the deeplink bridge.
                                if (jumpUrl.equals("enter_template_operation_activity")) {
                                    Intent intent = new Intent(getContext(), TemplateOperationActivity.class);
                                    startActivity(intent);
                                } else {// 若进入应用内页面，则直接跳转
                                    int bridgeStatus = BridgeDeeplinkUtil.jumpUrl(jumpUrl, getContext(), null);
                                    // act_id is read from the link's query only when the bridge
                                    // returns a status above 1; otherwise it stays null in the
                                    // report. For example, a jump_url ending in "?act_id=7" with
                                    // status 2 reports act_id "7".
                                    if (bridgeStatus > 1) {
                                        actId = Uri.parse(jumpUrl).getQueryParameter("act_id");
                                    }
                                    Debugger.logDebug("MainCreateFragment", "onChanged, banner jump result:" + bridgeStatus);
                                }
                                // These two calls dismiss and release the banner tip and the user
                                // guide tip before the page is left.
                                registerListeners();
                                refreshUi();
                                // Reports the banner click with its position, identifiers and
                                // current experiment values, sending empty strings when no
                                // experiment id or parameter is known.
                                StatisticsEvent event = statistics.createEvent("select");
                                event.putParam("banner", "broadcast" + bannerPosition);
                                event.putParam("act_id", actId);
                                event.putParam("banner_id", String.valueOf(bannerId));
                                event.putParam("banner_title", bannerTitle);
                                event.putParam("banner_position", String.valueOf(bannerPosition));
                                event.putParam("banner_tab", bannerTab);
                                event.putParam("jump_url", jumpUrl);
                                event.putParam("item_id", "banner");
                                event.putParam("experience_id", TextUtils.isEmpty(expId) ? "" : expId);
                                event.putParam("experience_parameter", !TextUtils.isEmpty(expParam) ? expParam : "");
                                statistics.dispatchReport(new BaseStatistic.EventReport(event));
                            }
                        }
                    }
                });

        LiveDataBus.getInstance().with("list_scroll_status", Boolean.class)
                .observe(this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean status) {
                        // Scroll events matter only while the banner is showing; bannerVisible is
                        // set by showUserActivity and showBannerActivity.
                        if (!bannerVisible) {
                            return;
                        }
                        // true schedules the banner to come back after 500 ms, and removing any
                        // earlier pending message first makes repeated events restart the wait.
                        // false cancels the pending show, dismisses the tip and slides the banner
                        // out.
                        if (status) {
                            handler.removeMessages(MSG_ANIM_BANNER);
                            handler.sendEmptyMessageDelayed(MSG_ANIM_BANNER, 500);
                        } else {
                            handler.removeMessages(MSG_ANIM_BANNER);
                            bannerTip.dismissAndRelease();
                            hideBannerActivity();
                        }
                    }
                });
        LiveDataBus.getInstance().with("main_data_refresh", Boolean.class)
                .observe(this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean refreshing) {
                        // While this flag is true, the next LOADING state from the feed observer
                        // keeps the current content instead of switching to the full loading view;
                        // that observer resets the flag.
                        dataRefreshing = refreshing;
                        loadFeed();
                    }
                });

        LiveDataBus.getInstance().with("template_play_exp_id", String.class)
                .observe(this, (mainExpId) -> {
                    // Empty ids are ignored, so a blank event never clears the experiment id used
                    // in later reports.
                    if (!TextUtil.isEmpty(mainExpId)) {
                        expId = mainExpId;
                    }
                });
        LiveDataBus.getInstance().with("notify_template_layout_top", String.class)
                .observe(this, (topLive) -> {
                    // Collapses the app bar with animation.
                    animateScrollToTop();
                });
    }

    /**
     * Slides the banner down by the dp_100 dimension over 300 ms, starting from its current
     * translation so a half-finished show reverses smoothly. At the end it hides the banner and
     * drops the animator reference.
     */
    private void hideBannerActivity() {
        int offset = getResources().getDimensionPixelSize(R.dimen.dp_100);
        if (bannerAnimator != null) {
            bannerAnimator.cancel();
        }
        bannerAnimator = ObjectAnimator.ofFloat(bannerActivityLayout, "translationY",
                bannerActivityLayout.getTranslationY(), offset).setDuration(300L);
        bannerAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                bannerActivityLayout.setVisibility(View.GONE);
                bannerAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
        bannerAnimator.start();
    }

    /**
     * Slides the banner back to translation 0 over 300 ms. It becomes visible and sets
     * bannerVisible only when an activity is loaded and its id differs from the one the close
     * button stored through PrefUtils; otherwise the animation runs on the hidden view.
     */
    private void showBannerActivity() {
        if (bannerAnimator != null) {
            bannerAnimator.cancel();
        }
        bannerAnimator = ObjectAnimator.ofFloat(bannerActivityLayout, "translationY",
                bannerActivityLayout.getTranslationY(), 0.0f).setDuration(300L);
        int closedActivityId = PrefUtils.getUserActivityId(getActivity());
        if (userActivity != null && closedActivityId != userActivity.getId()) {
            bannerVisible = true;
            bannerActivityLayout.setVisibility(View.VISIBLE);
        }
        bannerAnimator.start();
    }

    /**
     * Sets the behavior offset straight to minus the total scroll range, which fully collapses the
     * app bar without animation. If the layout has no AppBarLayout.Behavior, nothing happens.
     */
    private void scrollAppBarToTop() {
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
        if (behavior instanceof AppBarLayout.Behavior) {
            ((AppBarLayout.Behavior) behavior).setTopAndBottomOffset(-appBarLayout.getTotalScrollRange());
        }
    }

    private TemplateStatistics statistics;
    private static final String TAG = "MainCreateFragment";

    private Activity activity;
    private MainNothingFragment nothingFragment;
    private DataLoadView dataLoadView;
    private CommonTipView userGuideTip;
    private CommonTipView sameTemplateTip;
    private CreateFragmentHeadView headView;
    private ImageView searchButton;
    private ImageView filterButton;
    private CommonTipView bannerTip;
    private ObjectAnimator headAlphaAnimator;
    private ObjectAnimator guideAlphaAnimator;
    private AnimatorSet tipAnimatorSet;

    /**
     * Guide variant: 1 shows the create-button overlay, 2 and 3 show the same-template tip, and
     * any other value only sets the shown flag. It is read from the arguments and forced to 1 by
     * onPageShown.
     */
    private int guideType = 0; // 引导类型

    /**
     * 新手引导整体布局
     */
    private View guideLayout;
    /**
     * make same video tip cover
     */
    private View sameTemplateCover;
    private EventDecorView rootLayout;
    /**
     * Link passed in the arguments. Its parameters go into the enter event that initTabs reports
     * when it jumps to a requested tab.
     */
    private Uri assignTabUri;

    /**
     * Set when onResume wants to show the guide while the fragment is hidden; onHiddenChanged
     * shows the guide once the fragment becomes visible.
     */
    private boolean pendingGuideShow = false;
    /**
     * Start time for the duration event; refreshData sets it and initView reads it.
     */
    private long pageStartTime;
    /**
     * Stays true until the first onResume; while it is true, banner jump events are ignored.
     */
    private boolean isNotResumed = true;
    // Layout
    private TabLayout tabLayout;
    private View contentLayout;
    private ImageView loadingTabImage;
    private View loadingViewLayout;
    private View nothingView;
    private View loadingView;
    private AppBarLayout appBarLayout;
    private SuitableSizeG2TextView backToTopText;
    private ImageView backToTopImage;
    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;

    /**
     * initTabs fills these three lists together and indexes them by tab position; tabFragments is
     * also the list handed to the pager adapter.
     */
    private List<Fragment> tabFragments = new ArrayList<>();
    private List<String> tabNames = new ArrayList<>();
    private ArrayList<String> tabIds = new ArrayList<>();

    private long templateLabelVersion;
    /**
     * Set from the main_data_refresh event so that a refresh does not replace the content with the
     * loading view.
     */
    private boolean dataRefreshing = false;
    //为false时表示tab选中由点击触发,此时不上报滑动
    private boolean userSelectingTab = true;
    //是否已有过tab选中,首次选中不上报滑动
    private boolean slideTabSelected = false;
    //临时记录是否有点击事件发生
    private boolean pendingClick = false;
    /**
     * orgTabId is the tab from the arguments and stays fixed. targetTabId is the tab initTabs
     * selects, and it may be replaced by the interested-feed tab when orgTabId is empty.
     */
    private String orgTabId = null;
    private String targetTabId = null;
    private NetWorkStateReceiver networkReceiver;
    /**
     * Interested-feed hint from the view model; onClearInterestedFeedInfo clears it.
     */
    private InterestedFeedInfo interestedFeed = null;
    /**
     * Argument keys written for each tab fragment in initTabs, under the names the child fragments
     * read.
     */
    private static final String TABID = "tabId";
    private static final String EXPID = "expId";
    private static final String EXPPARAM = "expParam";
    private static final String TOTAL_TAB_HEGHT = "totalTabHeight";
    private static final String TYPE = "tabType";

    // Bundle Key
    private static final String MAIN_PAGE_TAB = "main_page_tab";
    /**
     * Argument keys read in onViewCreated: the tab to open, whether to start collapsed, and a link
     * string parsed into assignTabUri. MAIN_CREATE_FRAGMENT_LABEL_MAP is an intent extra for the
     * material picker.
     */
    private static final String MAIN_PAGE_TAB_DEFAULT_TOP = "main_page_tab_default_top";
    private static final String MAIN_PAGE_ASSIGN_TAB = "main_page_assign_tab";
    private static final String MAIN_CREATE_FRAGMENT_LABEL_MAP = "main_fragment_label_map";

    private MainCreateViewModel viewModel;
    private LiveData<Resource<VideoFeed>> feedLiveData;

    /**
     * After this 10 second wait the handler checks whether the feed is still loading and, if so,
     * cancels the request and refreshes from cache.
     */
    private static final long LOAD_DELAY = 10 * 1000;
    /**
     * How long the first-run guide stays fully visible before its 500 ms fade starts.
     */
    private static final long HIDE_GUIDE_DELAY = 2 * 1000;
    /**
     * Delay before the banner tip is shown; bannerVisible is checked again when the delay ends.
     */
    private static final long BANNER_SHOW_TIPS_DELAY = 100L;

    /**
     * Preference flag that lets the guide appear at most once. showUserGuide sets it before
     * showing and clears it only when the same-template guide finds no tabs.
     */
    private static final String SHOW_TIPS_KEY = "has_show_main_user_guide_tips_second_ver";

    /**
     * Last status seen by the feed observer. The timeout message and the second feed observer act
     * only while it is LOADING.
     */
    private Status loadStatus = Status.START;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the activity as context and no parent, so the root's layout params are not
        // resolved against a container.
        return View.inflate(getActivity(), R.layout.main_create_fragment, null);
    }

    /**
     * Works as the page-shown hook: it forwards the shown notice to the current tab and the
     * special topic fragment, and starts the duration clock that initView reads.
     */
    @Override
    public void refreshData() {
        notifyTabShown(currentTabIndex);
        pageStartTime = System.currentTimeMillis();
    }

    /**
     * Works as the page-hidden hook: it notifies the current tab, reports the time since
     * refreshData if that is over 50 ms, and flushes cached exposure events under getPageKey. For
     * example, shown at 10 000 ms and hidden at 12 500 ms reports page_duration "2500".
     */
    @Override
    public void initView() {
        notifyTabHidden(currentTabIndex);
        long pageDuration = System.currentTimeMillis() - pageStartTime;
        if (pageDuration > 50) {
            StatisticsEvent event = statistics.createEvent("duration");
            event.putParam("page_duration", String.valueOf(pageDuration));
            statistics.dispatchReport(new BaseStatistic.EventReport(event));
        }
        ExposureManager.getInstance(getActivity()).uploadCachedExposure(getPageKey());
    }

    @Override
    public void onAssignTab(String tab, boolean animate, Uri uri) {
        // Kept so that, if the tabs are not built yet, initTabs selects this tab once the feed
        // arrives and then clears it.
        pendingTabId = tab;
        if (animate) {
            scrollAppBarToTop();
        }

        // If the tab is unknown or there are no tabs, findTabPosition returns the current index,
        // so the pager stays where it is.
        int index = findTabPosition(tab);
        viewPager.setCurrentItem(index, false);
        if (getMainActivity() != null) {
            getMainActivity().switchTab("select_create_tab");
        } else {
            Debugger.logDebug(TAG, "getMainActivity() is null");
        }
        StatisticsEvent event = statistics.createEvent("enter");
        applyEnterParams(uri, event);
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Posts the connectivity state on notice_net_change for any listener. It is registered in
     * onViewCreated and removed in onDestroyView.
     */
    public class NetWorkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Connectivity is read fresh rather than from the intent, so the posted value is the
            // state at the time the broadcast is handled.
            boolean connectState = NetworkUtils.isConnected(getContext());
            LiveDataBus.getInstance().with("notice_net_change").postValue(connectState);
        }
    }

    private void initStatistics(Context context) {
        // Runs first in onViewCreated because the later setup and callbacks build events from
        // statistics.
        statistics = new TemplateStatistics(getPageId());
        statistics.initWithStartTime(context, AppLaunchStatistics.getInstance().getStartTimestamp());
    }

    private void setupViewModel(String savedTab, boolean isDefaultTop) {
        orgTabId = savedTab;
        targetTabId = orgTabId;
        // The view model is scoped to this fragment, while the observers below are tied to the
        // view lifecycle.
        viewModel = ViewModelProviders.of(this).get(MainCreateViewModel.class);
        interestedFeed = viewModel.getInterestedFeedInfo();
        feedLiveData = viewModel.getLiveData();
        feedLiveData.observe(getViewLifecycleOwner(), new Observer<Resource<VideoFeed>>() {
            @Override
            public void onChanged(Resource<VideoFeed> resource) {
                // Any status except LOADING cancels the pending timeout message that loadFeed
                // posted.
                loadStatus = resource.status;
                Debugger.logDebug(TAG, "mLiveData status" + loadStatus);
                if (loadStatus != Status.LOADING) {
                    handler.removeMessages(MSG_REQUEST_TIME_OUT);
                }
                if (loadStatus == Status.SUCCESS) {
                    // Reports the time since the view model's lastRefreshTime, with page 0 and
                    // result true, before the tabs are rebuilt.
                    reportLoad(viewModel.lastRefreshTime, 0, false, true, "");
                    showContent();
                    initTabs(resource.data, targetTabId, isDefaultTop);
                } else if (loadStatus == Status.EMPTY) {
                    showEmpty();
                } else if (loadStatus == Status.LOADING) {
                    // A refresh started by main_data_refresh keeps the current content visible.
                    // The flag is consumed here, so a later plain load shows the loading view
                    // again.
                    if (!dataRefreshing) {
                        showLoading();
                    } else {
                        dataRefreshing = false;
                    }
                } else if (loadStatus == Status.ERROR) {
                    // Errors are shown only while the host activity is alive. A connected device
                    // shows the network error view and reports a timeout; a disconnected one shows
                    // the no-network view.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        if (NetworkUtils.isConnected(getActivity())) {
                            showNetworkError();
                            reportLoad(viewModel.lastRefreshTime, 0,
                                    false, false, "network connection timeout");
                        } else {
                            showNoNetwork();
                            reportLoad(viewModel.lastRefreshTime, 0,
                                    false, false, "no network");
                        }
                    }

                }
            }
        });
        // Second feed source. It acts only while the main feed is still LOADING, so it cannot
        // override a feed that already arrived, and an EMPTY result here shows the network error
        // view.
        viewModel.getVideoFeedLiveData().observe(getViewLifecycleOwner(), new Observer<Resource<VideoFeed>>() {
            @Override
            public void onChanged(Resource<VideoFeed> feed) {
                Status status = feed.status;
                Debugger.logDebug(TAG, "StoryFeedLiveData status" + status);
                if (loadStatus == Status.LOADING) {
                    if (status == Status.EMPTY) {
                        showNetworkError();
                    } else if (status == Status.SUCCESS) {
                        showContent();
                        initTabs(feed.data, targetTabId, isDefaultTop);
                    }
                }
            }
        });

        viewModel.refreshThreeDCartoonState(getContext());

        // The first load starts only after both observers are attached, so its first results are
        // not missed.
        loadFeed();
        observeViewModelData();

    }

    /**
     * Called on setup, on refresh events, on retry taps and on resume while the error view shows.
     * Each call posts its own timeout message and earlier ones stay queued; each one checks
     * loadStatus when it fires.
     */
    private void loadFeed() {
        // The interested feed decides the target tab only when no tab came in the arguments.
        // onClearInterestedFeedInfo drops it.
        if (TextUtils.isEmpty(orgTabId)) {
            if (InterestedFeedInfo.isValid(interestedFeed)) {
                targetTabId = interestedFeed.getTabId();
            }
        }
        Debugger.logDebug(TAG, "loadData mOrgTabId:" + orgTabId + " mTargetTabId:" + targetTabId + " mInterestedFeedInfo:" + interestedFeed);
        viewModel.load();
        handler.sendEmptyMessageDelayed(MSG_REQUEST_TIME_OUT, LOAD_DELAY);
    }

    /**
     * Connects view model results to the header label: update info goes to handleTabUpdates and
     * consent results go to handleStoryLabel, both observed with the fragment as owner.
     */
    private void observeViewModelData() {

        viewModel.getUpdateNewLiveData().observe(this, this::handleTabUpdates);

        viewModel.getConsentLiveData().observe(this, this::handleStoryLabel);
    }

    /**
     * Chooses the header label from update info. A missing or empty list clears the label. A
     * "template" entry with status above 0 shows the template-update label only when its create
     * time differs from the version saved at the last AI create, and status 0 or below clears it.
     * If the template label ends up shown, story info is ignored.
     */
    private void handleTabUpdates(Resource result) {
        UpdateNewBean templateUpdateInfo = null;
        if (result == null || result.data == null) {
            headView.setLabel(false, "");
            return;
        }
        // The raw Resource data is cast to a list of update beans; only the first bean with each
        // key is used.
        List<UpdateNewBean> 값 = (List<UpdateNewBean>) result.data;
        if (값.isEmpty()) {
            headView.setLabel(false, "");
            return;
        }
        for (UpdateNewBean bean : 값) {
            if (TextUtils.equals(bean.getKey(), "template")) {
                templateUpdateInfo = bean;
                break;
            }
        }
        if (templateUpdateInfo != null) {
            if (templateUpdateInfo.getStatus() > 0) {
                long lastVersion = 0;
                if (getActivity() != null) {
                    lastVersion = PrefUtils.getLong(getActivity(), "template_label_version", 0L);
                }
                // Example: a saved version of 100 and a create time of 200 show the label and keep
                // 200 in templateLabelVersion. openMaterialPicker saves 200 when AI create is
                // tapped, so the same update is not labelled again.
                if (lastVersion != templateUpdateInfo.getCreateTime()) {
                    templateLabelVersion = templateUpdateInfo.getCreateTime();
                    headView.setLabel(true, getString(R.string.editor_ai_template_update));
                    reportExposeLabel("new_tag");
                }
            } else {
                headView.setLabel(false, "");
            }
        }
        if (TextUtils.equals(headView.getLabelText(), getString(R.string.editor_ai_template_update)) && headView.isLabelShown()) {
            return;
        }
        UpdateNewBean storyUpdateInfo = null;
        for (UpdateNewBean bean : 값) {
            if (TextUtils.equals(bean.getKey(), "story")) {
                storyUpdateInfo = bean;
                break;
            }
        }
        // A "story" entry with a positive status asks the view model to observe story state; a
        // non-positive status clears the label, and a missing entry leaves it as is.
        if (storyUpdateInfo != null) {
            if (storyUpdateInfo.getStatus() > 0) {
                viewModel.observeWonderfulStory();
            } else {
                headView.setLabel(false, "");
            }
        }
    }

    /**
     * Shows the story label and reports its exposure when the result data is true. false clears
     * the label, and null data leaves it unchanged.
     */
    private void handleStoryLabel(Resource result) {
        //获取精彩瞬间更新标识
        if (result == null || result.data == null) {
            return;
        }
        Debugger.logDebug(TAG, "checkStoryLabel, result : " + result.data);
        if ((boolean) result.data) {
            headView.setLabel(true, getString(R.string.main_page_wonderful_story));
            reportExposeLabel("story_tag");
        } else {
            headView.setLabel(false, "");
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = getActivity();
        if (getMainActivity() != null) {
            getMainActivity().setAssignTabListener(this);
        }

        // Arguments are optional. Without them no tab is preselected, the app bar starts expanded
        // and guideType stays 0.
        String savedTab = null;
        boolean isDefaultTop = false;
        Bundle bundle = getArguments();
        if (bundle != null) {
            guideType = getArguments().getInt("type_user_guide");
            savedTab = getArguments().getString(MAIN_PAGE_TAB);
            isDefaultTop = getArguments().getBoolean(MAIN_PAGE_TAB_DEFAULT_TOP, false);
            String savedAssignTab = getArguments().getString(MAIN_PAGE_ASSIGN_TAB);
            if (!TextUtils.isEmpty(savedAssignTab)) {
                assignTabUri = Uri.parse(savedAssignTab);
            }
        }

        // The order matters: statistics comes first, the view lookups come before setupViewModel
        // because its observers and loadFeed touch those views, and the bus observers come after
        // the view model because their callbacks use it.
        initStatistics(view.getContext());
        initBannerViews(view);
        initTopViews(view);
        initSpecialTopic();
        initLoadingViews(view);
        initGuideViews(view);
        initAppBar(view);

        setupViewModel(savedTab, isDefaultTop);

        registerLiveDataObservers();

        // Registered on every view creation and unregistered in onDestroyView.
        registerNetworkReceiver();

        loadBannerActivity();
    }

    /**
     * Sends a load event whose duration is now minus loadTime; for example, a lastRefreshTime 1500
     * ms ago gives oper_duration "1500". load_fail is added only when loadResult is false.
     */
    private void reportLoad(long loadTime, int
            loadPage, boolean loadBottom, boolean loadResult, String loadFail) {
        if (statistics != null) {
            StatisticsEvent event = statistics.createEvent("load");
            event.putParam("oper_duration", String.valueOf(System.currentTimeMillis() -
                    loadTime));
            event.putParam("oper_page", String.valueOf(loadPage));
            event.putParam("is_bottom", String.valueOf(loadBottom));
            event.putParam("load_result", String.valueOf(loadResult));
            if (!loadResult) {
                event.putParam("load_fail", loadFail);
            }
            statistics.dispatchReport(new BaseStatistic.EventReport(event));
        }
    }

    /**
     * Sends an expose event whose item is a LabelInfo serialized to JSON with type ai_tag. Every
     * entry of the shared statistics key map that has a non-null key is added as well.
     */
    private void reportExposeLabel(String labelId) {
        StatisticsEvent event = statistics.createEvent("expose");
        MainCreateFragment.LabelInfo currentLabelInfo = new MainCreateFragment.LabelInfo();
        currentLabelInfo.setItemId(labelId);
        currentLabelInfo.setItemType("ai_tag");
        event.putParam("item", JsonUtil.toJson(currentLabelInfo));
        Map<String, String> keyMap = CommonStatisticsKey.getInstance().getKeyMap();
        if (keyMap != null) {
            for (Map.Entry<String, String> entry : keyMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (key != null) {
                    event.putParam(key, value);
                }
            }
        }
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Rebuilds the whole tab strip and pager from a feed. The experiment id and parameter are
     * replaced from the feed, all lists and tabs are cleared, and currentTabIndex restarts at 0,
     * so a feed without a matching default tab starts on the first tab.
     */
    private void initTabs(VideoFeed feed, String tabId, boolean isDefaultTop) {
        Debugger.logDebug(TAG, "initTab tabId:" + tabId + ", isDefaultTop=" + isDefaultTop);
        expId = feed.getExpId();
        expParam = feed.getExpParam();
        List<VideoTabVO> listTabs = feed.getTabList();
        tabNames.clear();
        tabIds.clear();
        tabFragments.clear();
        tabLayout.removeAllTabs();
        currentTabIndex = 0;
        // Passed to each tab fragment; for example, a 144 px tab bar and a 96 px status bar give
        // 240.
        int totalTabHeight = recommendTabLayout.getHeight() + ScreenUtils.getStatusBarHeight();

        // tabNames, tabIds, tabFragments and the TabLayout are filled in the same order, so index
        // i means the same tab in all of them. Lookups such as tabIds.get(tab.getPosition()) rely
        // on that. Each call rebuilds the lists.
        for (int i = 0; i < listTabs.size(); i++) {
            String tabName = listTabs.get(i).getName();
            tabNames.add(tabName);
            View tabView = LayoutInflater.from(getContext()).inflate(R.layout.main_recommend_tab_custom_view_with_tag, null);
            TextView tabTitle = tabView.findViewById(R.id.title);
            tabTitle.setText(tabName);
            tabTitle.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            SuitableSizeG2TextView tabTag = tabView.findViewById(R.id.tab_tag);
            RelativeLayout tabTagGroup = tabView.findViewById(R.id.tab_tag_layout);
            String labelId = listTabs.get(i).getLabelId();
            String labelName = listTabs.get(i).getLabelName();
            int showLabel = listTabs.get(i).getShowLabel();
            // The tag badge appears only when the label id and label name are both non-empty and
            // show_label is exactly 1.
            if (TextUtil.isEmpty(labelId) || TextUtil.isEmpty(labelName) || showLabel != 1) {
                tabTagGroup.setVisibility(View.GONE);
            } else {
                tabTag.setText(labelName);
                tabTagGroup.setVisibility(View.VISIBLE);
            }
            Bundle args = new Bundle();
            tabIds.add(listTabs.get(i).getTabId());
            // The feed's own default tab is added in the selected state and becomes
            // currentTabIndex; its fragment gets isDefaultPage true.
            if (feed.getTabId().equals(listTabs.get(i).getTabId())) {
                args.putBoolean("isDefaultPage", true);
                currentTabIndex = i;
                TabLayout.Tab tab = tabLayout.newTab().setCustomView(tabView);
                tabLayout.addTab(tab, true);
                if (tab != null && tab.getCustomView() != null) {
                    // The tab id tag and click listener go on the tab's parent view, so
                    // tabClickListener can find the tab by id when it is tapped.
                    View recommendTab = (View) tab.getCustomView().getParent();
                    recommendTab.setTag(tabIds.get(i));
                    recommendTab.setOnClickListener(tabClickListener);
                }
            } else {
                args.putBoolean("isDefaultPage", false);
                TabLayout.Tab tab = tabLayout.newTab().setCustomView(tabView);
                tabLayout.addTab(tab, false);
                if (tab != null && tab.getCustomView() != null) {
                    View recommendTab = (View) tab.getCustomView().getParent();
                    recommendTab.setTag(tabIds.get(i));
                    recommendTab.setOnClickListener(tabClickListener);
                }
            }
            String tempTabId = listTabs.get(i).getTabId();
            // The interested-feed tab, if there is one, gets a flag in its arguments that tells
            // that fragment it was chosen from the hint.
            if (InterestedFeedInfo.isValid(interestedFeed)) {
                if (interestedFeed.getTabId().equals(tempTabId)) {
                    Debugger.logDebug(TAG, "initTab name:" + tabName + " tempTabId:" + tempTabId + " is interested tab mInterestedFeedInfo:" + interestedFeed);
                    args.putBoolean("is_interested_tab", true);
                }
            }
            args.putString(TABID, tempTabId);
            args.putInt(TOTAL_TAB_HEGHT, totalTabHeight);
            args.putInt(TYPE, listTabs.get(i).getTabType());
            args.putString("key_from", "from_make_same_video");
            if (!TextUtils.isEmpty(expId)) {
                args.putString(EXPID, expId);
            }
            if (!TextUtils.isEmpty(expParam)) {
                args.putString(EXPPARAM, expParam);
            }
            Fragment fragment;
            // Tab type 2 uses the template-like fragment; every other type uses the template list
            // fragment with the same arguments.
            if (2 == listTabs.get(i).getTabType()) {
                fragment = FragmentUtils.getTemplateLikeFragment(args);
            } else {
                fragment = FragmentUtils.getTemplateListFragment(args);
            }
            tabFragments.add(fragment);
        }
        // Keeping every page offscreen means tab fragments are not destroyed while the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(listTabs.size());
        // Behavior 1 is FragmentPagerAdapter's resume-only-current-fragment mode, so only the
        // visible tab reaches RESUMED.
        pagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), 1, tabFragments);
        viewPager.setAdapter(pagerAdapter);

        // An explicit tab id wins. Otherwise a tab assigned earlier through onAssignTab is used
        // once and cleared, and when neither exists the feed's default tab is shown.
        String tabToSelect = tabId;
        if (TextUtils.isEmpty(tabId)) {
            tabToSelect = pendingTabId;
            pendingTabId = null;
        }
        //跳转对应的tab(标签)
        if (!TextUtil.isEmpty(tabToSelect)) {
            // A requested id that is not in the new list leaves currentTabIndex at the default tab
            // found above.
            int index = findTabPosition(tabToSelect);
            viewPager.setCurrentItem(index);
            if (getMainActivity() != null) {
                getMainActivity().switchTab("select_create_tab");
            } else {
                Debugger.logDebug(TAG, "getMainActivity() is null");
            }
            StatisticsEvent event = statistics.createEvent("enter");
            applyEnterParams(assignTabUri, event);
            statistics.dispatchReport(new BaseStatistic.EventReport(event));
        } else {
            viewPager.setCurrentItem(currentTabIndex);
        }

        // With the default-top argument, the app bar collapses right after the tabs are built.
        if (isDefaultTop) {
            scrollAppBarToTop();
        }
    }

    /**
     * Looks up the app bar and back-to-top views, and watches the app bar offset to track whether
     * it is fully collapsed.
     */
    private void initAppBar(View view) {
        appBarLayout = view.findViewById(R.id.appBarLayout);
        backToTopText = view.findViewById(R.id.back_to_top_text);
        backToTopImage = view.findViewById(R.id.back_to_top_image);
        backToTopLayout = view.findViewById(R.id.back_to_top_layout);
        backToTopLayout.setVisibility(View.GONE);//返回顶部按钮隐藏
        backToTopLayout.setOnClickListener(this);
        // For a non-Chinese UI, the label text is hidden and the button is narrowed to the width
        // the width animation would reach, so only the icon shows.
        if (!ResourceUtils.isChineseLanguage()) {
            //隐藏返回至顶按钮的文字
            backToTopText.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams depinImage = (ViewGroup.MarginLayoutParams) (backToTopImage.getLayoutParams());
            depinImage.setMarginStart((int) getResources().getDimension(R.dimen.main_page_back_to_top_image_margin_start_end));
            depinImage.setMarginEnd((int) getResources().getDimension(R.dimen.main_page_back_to_top_image_margin_start_end));
            backToTopImage.setLayoutParams(depinImage);

            ViewGroup.LayoutParams layoutParams = backToTopLayout.getLayoutParams();
            layoutParams.width = (int) getResources().getDimension(R.dimen.main_page_back_to_top_layout_height);
            backToTopLayout.setLayoutParams(layoutParams);
        }

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                // Repeated callbacks while the bar is already fully collapsed are ignored. For
                // example, with a range of 300, offsets of -300 and then -300 run the body only
                // once, since lastOffset holds 300 after the first.
                if (lastOffset == appBarLayout.getTotalScrollRange() && verticalOffset == -appBarLayout.getTotalScrollRange()) {
                    return;
                }
                lastOffset = -verticalOffset;

                // Any upward scroll dismisses the user guide tip.
                if (verticalOffset < 0) {
                    refreshUi();
                }

                // When fully collapsed, this tells the activity, hides the button and, for a
                // Chinese UI, schedules the width animation 3 seconds later until it has run once.
                // Any less collapsed offset tells the activity and cancels that pending message.
                if (verticalOffset == -appBarLayout.getTotalScrollRange()) {
                    if (getMainActivity() != null) {
                        getMainActivity().setBackToTopState(true);
                    }
                    backToTopLayout.setVisibility(View.GONE);
                    if (backToTopAutoShow && ResourceUtils.isChineseLanguage()) {
                        handler.sendEmptyMessageDelayed(MSG_ANIM_WIND_PANEL, 3000);
                    }
                } else if (verticalOffset > -appBarLayout.getTotalScrollRange()) {
                    if (getMainActivity() != null) {
                        getMainActivity().setBackToTopState(false);
                    }
                    backToTopLayout.setVisibility(View.GONE);
                    if (handler.hasMessages(MSG_ANIM_WIND_PANEL)) {
                        handler.removeMessages(MSG_ANIM_WIND_PANEL);
                    }
                }

            }
        });
    }

    private TimeInterpolator createInterpolator() {
        // Cubic Bézier easing with control points (0.4, 0) and (0.2, 1), used for the back-to-top
        // width animation.
        return new PathInterpolator(0.4f, 0.f, 0.2f, 1.f);
    }

    /**
     * Cleared when the width animation finishes, so the automatic shrink runs at most once per
     * fragment.
     */
    private boolean backToTopAutoShow = true;
    /**
     * App bar height, cached by unlockAppBarDrag on first use so it is measured only once.
     */
    private int appBarHeight = 0;

    /**
     * Positive distance the app bar was last scrolled, used only to drop duplicate fully-collapsed
     * callbacks.
     */
    private int lastOffset = 0;

    /**
     * Timeout message posted by loadFeed and removed by the feed observer once the status leaves
     * LOADING.
     */
    private static final int MSG_REQUEST_TIME_OUT = 6;

    /**
     * Tab requested through onAssignTab before the tabs exist; initTabs consumes it.
     */
    private String pendingTabId;
    private String expId;
    private String expParam;
    /**
     * Banner id and icon url from the last banner click or close. reportSelect attaches them to
     * every select event, and they are 0 and null until then.
     */
    private int bannerActivityId;
    private String bannerIconUrl;

    /**
     * 通过tab ID 获取对应的位置
     *
     * @param tabId tabId
     * @return tab 位置
     */
    private int findTabPosition(String tabId) {
        // Returns the position of tabId and makes it current; an unknown id keeps and returns the
        // existing currentTabIndex. For example, with ids [a, b, c], "b" returns 1 and sets the
        // current index to 1, while "x" logs and returns whatever index was current.
        int tabPosition = tabIds.indexOf(tabId);
        Debugger.logDebug(TAG, "findTabPositionByTabId mTabIds:" + tabIds + ",tabPosition:" + tabPosition);
        if (tabPosition < 0 || tabPosition > tabFragments.size() - 1) {
            Debugger.logDebug(TAG, "tab not found:" + tabPosition);
        } else {
            currentTabIndex = tabPosition;
        }
        return currentTabIndex;
    }

    @Override
    public void onResume() {
        super.onResume();
        isNotResumed = false;

        // The guide is considered only when a reminder is due and storage permission is granted; a
        // hidden fragment defers it to onHiddenChanged.
        if (SystemUtils.shouldRemind() && PermissionUtils.hasStoragePermissions(getContext())) {
            if (!isHidden()) {
                showUserGuide();
            } else {
                pendingGuideShow = true;
            }
        }
        // When the loading layout and its data-load view are both showing, an empty or failed
        // state is on screen, so resuming retries the load.
        if (loadingViewLayout.getVisibility() == View.VISIBLE && dataLoadView.getVisibility() == View.VISIBLE) {
            loadFeed();
        }
        refreshOnResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Shows a guide that onResume deferred, once the fragment becomes visible. The flag is
        // cleared first so the guide runs only once.
        if (!hidden && pendingGuideShow) {
            pendingGuideShow = false;
            showUserGuide();
        }
    }

    private void refreshOnResume() {
        // Asks the view model for fresh update info on each resume, so the header label can
        // change.
        viewModel.getUpdateNewInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the guide overlay and tip when the page pauses. The guide does not come back,
        // because its shown flag was saved before it appeared.
        hideUserGuide();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing all messages and callbacks also drops the pending guide fade and banner
        // re-show, so none of them runs after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (viewModel != null) {
            viewModel.stopIdentify();
        }
        // Dismisses the banner tip and the user guide tip; each animator is cancelled after that
        // and the same-template tip is released.
        registerListeners();
        refreshUi();
        if (null != guideAlphaAnimator) {
            guideAlphaAnimator.cancel();
        }
        if (backToTopWidthAnimator != null) {
            backToTopWidthAnimator.removeAllUpdateListeners();
            backToTopWidthAnimator.cancel();
        }
        if (appBarScrollAnimator != null) {
            appBarScrollAnimator.removeAllUpdateListeners();
            appBarScrollAnimator.cancel();
        }
        if (bannerAnimator != null) {
            bannerAnimator.removeAllUpdateListeners();
            bannerAnimator.cancel();
        }
        if (headAlphaAnimator != null) {
            headAlphaAnimator.cancel();
        }
        releaseResources();
        // Resets the not-wifi toast flag so that the toast can appear again later.
        VideoUtils.saveBoolean(getContext(), "has_show_not_wifi_toast", false);
        UserActivityManager.getInstance().setListener(null);
        VersionUpdateManager.getInstance().removeClearListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registerNetworkReceiver in onViewCreated.
        unregisterNetworkReceiver();
    }

    @Override
    public void onClearInterestedFeedInfo() {
        // Falls back to the tab from the arguments, and from now on loadFeed and initTabs no
        // longer use the interested feed.
        targetTabId = orgTabId;
        interestedFeed = null;
    }

    /**
     * Binds the first-run guide overlay: picks image or text captions by locale, sizes the two
     * buttons for fold state, shifts the overlay down by the top inset, and builds the tip
     * anchored to the AI create button.
     */
    private void initGuideViews(View view) {
        guideLayout = view.findViewById(R.id.rl_tips_layout);
        View ai_create_button = guideLayout.findViewById(R.id.main_page_button_ai_create);
        FrameLayout createLayout = guideLayout.findViewById(R.id.create_layout);
        FrameLayout manualLayout = guideLayout.findViewById(R.id.manual_layout);
        SuitableSizeG2TextView manual_create_text = guideLayout.findViewById(R.id.main_page_button_manual_create_text);
        SuitableSizeG2TextView manual_create_sum_text = guideLayout.findViewById(R.id.main_page_button_manual_create_text_description);
        ImageView manual_create_text_pic = guideLayout.findViewById(R.id.main_page_button_manual_create_text_pic);
        SuitableSizeG2TextView ai_create_text = guideLayout.findViewById(R.id.main_page_button_ai_create_text);
        SuitableSizeG2TextView ai_create_sum_text = guideLayout.findViewById(R.id.main_page_button_ai_create_text_description);
        ImageView ai_create_text_pic = guideLayout.findViewById(R.id.main_page_button_ai_create_text_pic);

        // A Chinese locale shows the picture captions and hides the text ones; other locales do
        // the reverse. The manual-create views are null-checked because they may be absent from
        // the layout.
        if (SystemUtils.isChineseLocale()) {
            ai_create_text_pic.setVisibility(View.VISIBLE);
            ai_create_text.setVisibility(View.GONE);
            ai_create_sum_text.setVisibility(View.GONE);
            if (manual_create_text_pic != null) {
                manual_create_text_pic.setVisibility(View.VISIBLE);
            }
            if (manual_create_text != null) {
                manual_create_text.setVisibility(View.GONE);
            }
            if (manual_create_sum_text != null) {
                manual_create_sum_text.setVisibility(View.GONE);
            }
        } else {
            ai_create_text_pic.setVisibility(View.GONE);
            ai_create_text.setVisibility(View.VISIBLE);
            ai_create_sum_text.setVisibility(View.VISIBLE);
            if (manual_create_text_pic != null) {
                manual_create_text_pic.setVisibility(View.GONE);
            }
            if (manual_create_text != null) {
                manual_create_text.setVisibility(View.VISIBLE);
            }
            if (manual_create_sum_text != null) {
                manual_create_sum_text.setVisibility(View.VISIBLE);
            }
        }

        // Observed with the host activity as owner. Folded devices split the width 1:1 and
        // unfolded ones 19:13, so with 640 px to share the create button gets 380 px and the
        // manual one 260 px; other states keep the previous params.
        ResponsiveUIConfig.getDefault(getContext()).getUiConfig().observe((LifecycleOwner) getContext(), uiConfig -> {
            if (FolderConstants.isFolded()) {
                createLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
                manualLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            } else if (FolderConstants.isUnfolded()) {
                createLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 19f));
                manualLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 13f));
            }
        });
        //增加避让导航栏上移后的高度
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) (guideLayout.getLayoutParams());
        // Pushes the overlay down by the window's top inset so it lines up with the content below
        // the status area.
        layoutParams.topMargin += WindowUtils.getTopInset(Objects.requireNonNull(getContext()));
        guideLayout.setLayoutParams(layoutParams);
        userGuideTip = new CommonTipView(getContext(), 102, ai_create_button, 1);
        int tipsWidth = (int) getResources().getDimension(R.dimen.dp_12);
        userGuideTip.updateArrowMargin(tipsWidth, 0, true);
        userGuideTip.setOutsideTouchable(true);
        userGuideTip.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissGuide();
                reportSelect("confirm_guide_tip", "", "", "", "");
            }
        });

        sameTemplateCover = view.findViewById(R.id.main_cut_same_template_cover);
        rootLayout = view.findViewById(R.id.root_layout);
        // A touch-down anywhere on the page while a same-template tip exists dismisses that tip
        // and hides its cover. The header click listener that showUserGuide removed is restored
        // only if the cover was already hidden when the touch arrived.
        rootLayout.setEventListener(new EventDecorView.TouchEventListener() {
            @Override
            public void dispatchEvent(MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    return;
                }
                if (sameTemplateTip == null) {
                    return;
                }
                if (sameTemplateCover.getVisibility() == View.GONE) {
                    headView.setOnMainPageClickEventListener(headClickListener);
                }
                releaseResources();
            }
        });

        filterButton = view.findViewById(R.id.iv_filter_display);
        // The filter and search buttons are shown and wired only for users who are not overseas;
        // otherwise they keep their layout visibility and get no click listener.
        if (!SystemUtils.isOverseaUser()) {
            filterButton.setVisibility(View.VISIBLE);
            filterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtil.isFastClick()) {
                        Debugger.logWarn(TAG, "onClick() isDoubleClick view = " + view);
                        return;
                    }
                    if (null != tabIds && tabIds.size() > 0) {

                        String selectedTabId = "";
                        // Tab ids "3" and "2" open the filter with no preselected tab, and any
                        // other current tab id is passed through. Nothing opens while the tab list
                        // is empty.
                        if ("3".equals(tabIds.get(currentTabIndex))) {
                            selectedTabId = "";
                        } else {
                            selectedTabId = tabIds.get(currentTabIndex);
                        }
                        if (selectedTabId.equals("2")) {
                            selectedTabId = "";
                        }
                        ARouter.getInstance().build("/template/filter_template")
                                .withString("selected_tab_id", selectedTabId)
                                .navigation();
                    }
                }
            });
        }

        searchButton = view.findViewById(R.id.iv_search_display);
        if (!SystemUtils.isOverseaUser()) {
            searchButton.setVisibility(View.VISIBLE);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtil.isFastClick()) {
                        Debugger.logWarn(TAG, "onClick() isDoubleClick view = " + view);
                        return;
                    }
                    StatisticsEvent event = statistics.createEvent("click");
                    event.putParam("is_oper", "false");
                    event.putParam("item_id", "click_search");
                    statistics.dispatchReport(new BaseStatistic.EventReport(event));

                    ARouter.getInstance().build("/template/search").navigation();
                }
            });
        }
    }

    /**
     * Binds the header, logo, pager and tab strip, links the pager and tabs both ways, and sets up
     * the red activity view with this page id.
     */
    private void initTopViews(View view) {
        headView = view.findViewById(R.id.main_page_head_view);
        headView.setOnMainPageClickEventListener(headClickListener);
        logoLayout = view.findViewById(R.id.ll_main_page_icon_image);
        logoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This branch runs only when isFastClick reports a quick repeat, so a rapid double
                // tap expands the app bar and posts the back-to-top event.
                if (ClickUtil.isFastClick()) {
                    scrollToTop();
                    reportSelect("logo_back_top", "", "", "", "");
                }
            }
        });

        //增加避让导航栏上移后的高度
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) (logoLayout.getLayoutParams());
        // Applies the same top-inset shift as the guide overlay, keeping the logo clear of the
        // status area.
        layoutParams.topMargin += WindowUtils.getTopInset(Objects.requireNonNull(getContext()));
        logoLayout.setLayoutParams(layoutParams);
        viewPager = view.findViewById(R.id.viewpager);

        tabLayout = view.findViewById(R.id.tablayout);
        recommendTabLayout = view.findViewById(R.id.recommend_tab_layout);

        // The pager listener moves the tab indicator on swipes, and the tab listener below moves
        // the pager on tab selection, so either side drives the other.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int postion = tab.getPosition();
                viewPager.setCurrentItem(postion);
                View customView = tab.getCustomView();
                if (null == customView) {
                    return;
                }
                RelativeLayout tabTagGroup = customView.findViewById(R.id.tab_tag_layout);
                if (null == tabTagGroup) {
                    return;
                }
                boolean isMark = false;
                // A visible tag badge is hidden on first selection, and the view model is asked
                // for that tab's templates by id; isMark records that the tab was marked.
                if (tabTagGroup.getVisibility() == View.VISIBLE) {
                    tabTagGroup.setVisibility(View.GONE);
                    viewModel.requestTemplateByKey(tabIds.get(tab.getPosition()));
                    isMark = true;
                }

                String tabISPriority = tabIds.get(postion);
                // A slide is reported only when the selection did not come from tabClickListener
                // and a tab had already been selected before, so the first automatic selection in
                // initTabs is not reported.
                if (userSelectingTab && slideTabSelected) {
                    reportTabSelect(tabISPriority, "slide", isMark);
                }
                // The previous tab is told it was hidden before the new one is told it is shown,
                // keeping one current child at a time.
                if (currentTabIndex != postion) {
                    notifyTabHidden(currentTabIndex);
                    currentTabIndex = postion;
                }
                notifyTabShown(postion);
                // Restored so the next selection counts as a swipe unless a tap clears it again.
                userSelectingTab = true;
                slideTabSelected = true;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        redActivityView = view.findViewById(R.id.main_page_red_activity);
        redActivityView.setActivityId("2");
        redActivityView.setPageId(getPageId());
        redActivityView.setPrePageId(getActivity().getClass().getSimpleName());

    }

    /**
     * Binds the loading, empty and error views. Tapping the data-load view retries loadFeed, and
     * its settings link only reports a click event.
     */
    private void initLoadingViews(View view) {
        nothingView = view.findViewById(R.id.nothing_view);
        contentLayout = view.findViewById(R.id.content_layout);
        loadingTabImage = view.findViewById(R.id.tab_loading);
        loadingViewLayout = view.findViewById(R.id.loading_view_layout);
        loadingView = view.findViewById(R.id.loading_view);

        dataLoadView = view.findViewById(R.id.data_load_view);
        dataLoadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadFeed();
            }
        });
        dataLoadView.setSettingListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsEvent event = statistics.createEvent("click");
                event.putParam("item_id", "setup");
                event.putParam("experience_id", TextUtils.isEmpty(expId) ? "" : expId);
                event.putParam("experience_parameter", !TextUtils.isEmpty(expParam) ? expParam : "");
                statistics.dispatchReport(new BaseStatistic.EventReport(event));
            }
        });
    }

    /**
     * Adds the nothing fragment once and commits it immediately, so setNothingVisible can call
     * into it right after. State loss is allowed, so this also works after state has been saved.
     */
    private void showNothingFragment() {
        if (nothingFragment == null) {
            nothingFragment = new MainNothingFragment();
            getChildFragmentManager().beginTransaction().add(R.id.nothing_view, nothingFragment).commitNowAllowingStateLoss();
        }
    }

    @Override
    public void onTabSelectedChanged(boolean isSelectedTab) {
        // A create tap that the permission check held back earlier is replayed when this tab
        // becomes selected again.
        if (isSelectedTab && pendingClick) {
            handleCreateAction(clickedPosition);
        }
    }

    /**
     * Runs on a direct tap of a tab. It marks the next selection as a tap so onTabSelected skips
     * the slide report, collapses the app bar, and reports a click with whether the tag badge was
     * visible at that moment.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            userSelectingTab = false;
            String tabId = (String) v.getTag();
            int position = tabIds.indexOf(tabId);
            TabLayout.Tab tab = tabLayout.getTabAt(position);
            if (tab == null) {
                return;
            }
            View customView = tab.getCustomView();
            if (customView == null) {
                return;
            }

            animateScrollToTop();

            RelativeLayout tabTagGroup = customView.findViewById(R.id.tab_tag_layout);
            if (null == tabTagGroup) {
                return;
            }
            boolean isMark = tabTagGroup.getVisibility() == View.VISIBLE;

            reportTabSelect(tabId, "click", isMark);
        }
    };

    /**
     * Header create taps: fast repeats are dropped, and the position is kept with pendingClick
     * set. The action runs at once only when the host is MainActivity with storage permission;
     * otherwise it waits for onTabSelectedChanged.
     */
    private CreateFragmentHeadView.OnMainPageClickEventListener headClickListener = new CreateFragmentHeadView.OnMainPageClickEventListener() {
        @Override
        public void onItemClick(int position, View view, Map<String, Object> params) {
            if (ClickUtil.isFastClick()) {
                Debugger.logWarn(TAG, "onClick() isDoubleClick view = " + view);
                return;
            }
            clickedPosition = position;
            pendingClick = true;
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                if (!((MainActivity) getActivity()).hasStoragePermission()) {
                    Debugger.logDebug(TAG, "onClick,storage permission not allowed");
                    return;
                }
                handleCreateAction(clickedPosition);
            }
        }
    };

    /**
     * Binds the banner image and close button to onClick and builds the banner tip. The tip's
     * close icon dismisses it and reports a close select with the current activity value.
     */
    private void initBannerViews(View view) {
        bannerActivityImage = view.findViewById(R.id.banner_activity_image);
        bannerActivityLayout = view.findViewById(R.id.banner_activity_layout);
        bannerActivityCloseButton = view.findViewById(R.id.banner_activity_image_close);
        bannerActivityImage.setOnClickListener(this);
        bannerActivityCloseButton.setOnClickListener(this);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View tipView = inflater.inflate(R.layout.banner_activity_tip_layout, null);
        ImageView tipsClose = tipView.findViewById(R.id.tips_close);
        bannerTip = new CommonTipView(getContext(), bannerActivityLayout, tipView, 0);
        tipsClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bannerTip != null) {
                    bannerTip.dismissPopup();
                }
                reportSelect("close", "", "", buildActivityValue(userActivity), "");
            }
        });
    }

    /**
     * Forwards the shown notice to the child's refreshData and to the special topic fragment.
     * Out-of-range indexes are ignored, including every index while there are no tabs.
     */
    private void notifyTabShown(int index) {
        if (index < 0 || index > tabFragments.size() - 1) {
            return;
        }
        Fragment fragment = tabFragments.get(index);
        if (fragment instanceof IFragment) {
            ((IFragment) fragment).refreshData();
        }

        if (specialTopicFragment instanceof IFragment) {
            ((IFragment) specialTopicFragment).refreshData();
        }
    }

    /**
     * Counterpart of notifyTabShown; it forwards through initView with the same range check.
     */
    private void notifyTabHidden(int index) {
        if (index < 0 || index > tabFragments.size() - 1) {
            return;
        }
        Fragment fragment = tabFragments.get(index);
        if (fragment instanceof IFragment) {
            ((IFragment) fragment).initView();
        }
        if (specialTopicFragment instanceof IFragment) {
            ((IFragment) specialTopicFragment).initView();
        }
    }

    /**
     * Used when content is shown: the content fills its parent and the app bar may be dragged.
     */
    private void lockAppBarDrag() {
        ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
        ViewGroup.LayoutParams appBarLayoutLayoutParams = appBarLayout.getLayoutParams();
        if (layoutParams != null && appBarLayoutLayoutParams instanceof CoordinatorLayout.LayoutParams) {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appBarLayoutLayoutParams;
            CoordinatorLayout.Behavior behavior = lp.getBehavior();
            if (behavior instanceof AppBarLayout.Behavior) {
                ((AppBarLayout.Behavior) behavior).setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                    @Override
                    public boolean canDrag(AppBarLayout appBarLayout) {
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Used for the loading, empty and error states. It sets the content height to the screen
     * height minus the app bar and tab layout heights, and disables app bar drag; for example,
     * 2400 − 600 − 120 gives 1680 px.
     */
    private void unlockAppBarDrag() {
        ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
        ViewGroup.LayoutParams appBarLayoutLayoutParams = appBarLayout.getLayoutParams();
        if (layoutParams != null && appBarLayoutLayoutParams instanceof CoordinatorLayout.LayoutParams) {
            if (appBarHeight == 0) {
                // Measured with unspecified specs and then cached, since the app bar may not be
                // laid out yet.
                appBarLayout.measure(0, 0);
                appBarHeight = appBarLayout.getMeasuredHeight();
            }
            layoutParams.height = ScreenUtils.getScreenHeight() - appBarHeight
                    - getResources().getDimensionPixelOffset(R.dimen.main_page_tab_layout_height);
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appBarLayoutLayoutParams;
            CoordinatorLayout.Behavior behavior = lp.getBehavior();
            if (behavior instanceof AppBarLayout.Behavior) {
                ((AppBarLayout.Behavior) behavior).setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                    @Override
                    public boolean canDrag(AppBarLayout appBarLayout) {
                        return false;
                    }
                });
            }
        }
    }

    /**
     * true adds the nothing fragment if needed, shows it and passes true to updateNetState. false
     * makes it invisible and passes false, but only if the fragment exists.
     */
    private void setNothingVisible(boolean visible) {
        if (visible) {
            showNothingFragment();
            nothingView.setVisibility(View.VISIBLE);
            nothingFragment.updateNetState(true);
        } else {
            nothingView.setVisibility(View.INVISIBLE);
            if (nothingFragment != null) {
                nothingFragment.updateNetState(false);
            }
        }
    }

    /**
     * Content state: pager and tabs visible, loading views gone, app bar drag enabled.
     */
    private void showContent() {
        lockAppBarDrag();
        viewPager.setVisibility(View.VISIBLE);
        recommendTabLayout.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
        loadingTabImage.setVisibility(View.GONE);
        loadingViewLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);

        setNothingVisible(false);
    }

    /**
     * Empty state: the pager is hidden and the data-load view shows the no-template message.
     */
    private void showEmpty() {
        unlockAppBarDrag();
        viewPager.setVisibility(View.GONE);
        recommendTabLayout.setVisibility(View.GONE);

        loadingViewLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        dataLoadView.showNoData(getString(R.string.make_same_video_no_template));

        setNothingVisible(false);
    }

    /**
     * Loading state: only the loading view is visible and the data-load view is hidden.
     */
    private void showLoading() {
        unlockAppBarDrag();
        viewPager.setVisibility(View.GONE);
        recommendTabLayout.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
        loadingTabImage.setVisibility(View.GONE);
        loadingViewLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        dataLoadView.setVisibility(View.GONE);

        setNothingVisible(false);
    }

    /**
     * Network error state; it sets the same views as showNoNetwork, and both show the nothing
     * fragment.
     */
    private void showNetworkError() {
        unlockAppBarDrag();
        viewPager.setVisibility(View.GONE);
        recommendTabLayout.setVisibility(View.GONE);

        loadingViewLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        dataLoadView.setVisibility(View.GONE);
        setNothingVisible(true);
    }

    private void showNoNetwork() {
        unlockAppBarDrag();
        viewPager.setVisibility(View.GONE);
        recommendTabLayout.setVisibility(View.GONE);

        loadingViewLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        dataLoadView.setVisibility(View.GONE);
        setNothingVisible(true);
    }

    /**
     * Position 0 opens the picker for manual editing and 1 opens it for AI; both then dismiss the
     * guide tip. Other positions do nothing. pendingClick is cleared in every case.
     */
    private void handleCreateAction(int position) {
        switch (position) {
            case 0: // Edit
                openMaterialPicker(false);
                refreshUi();
                break;
            case 1: // AI Editor
                openMaterialPicker(true);
                refreshUi();
                break;
            default:
                break;
        }
        pendingClick = false;
    }

    private boolean clickedSameVideoButton = false;

    /**
     * Opens the material picker, and does nothing when the host is not MainActivity. In AI mode
     * the header label that is showing decides the reported tag, and a template-update label is
     * also saved as seen and cleared.
     */
    private void openMaterialPicker(boolean isSmartVideo) {
        if (getMainActivity() == null) {
            return;
        }
        if (isSmartVideo) {
            String labelId = "";
            if (headView.isLabelShown()) {
                // compareTo returning 0 means the two texts are equal.
                if (getString(R.string.editor_ai_template_update).compareTo(headView.getLabelText()) == 0) {
                    FragmentActivity activity = getActivity();
                    if (null != activity) {
                        PrefUtils.setLong(activity, "template_label_version", templateLabelVersion);
                    }
                    headView.setLabel(false, "");
                    labelId = "new_tag";
                } else if (getString(R.string.main_page_wonderful_story).compareTo(headView.getLabelText()) == 0) {
                    labelId = "story_tag";
                }
            }
            reportSelect("ai_create", "new", "false", "", labelId);
        } else {
            reportSelect("manual_create", "new", "false", "", "");
        }
        Intent intent = new Intent();
        intent.setClass(getMainActivity(), MaterialPickerActivity.class);
        intent.putExtra("From AI Editor Choose", isSmartVideo);
        intent.putExtra("From Editor Choose", !isSmartVideo);

        // AI mode attaches label data from the view model: the counts under
        // MAIN_CREATE_FRAGMENT_LABEL_MAP and the label source as recommend_strategy.
        if (isSmartVideo) {
            viewModel.attachLabels();
            intent.putExtra(MAIN_CREATE_FRAGMENT_LABEL_MAP, viewModel.getLabelCounts());
            intent.putExtra("recommend_strategy", viewModel.getLabelSource());
        }
        if (clickedSameVideoButton) {
            intent.putExtra("is_click_button_make_same_video", false);
            clickedSameVideoButton = false;
        }
        // Uses request code 1; the statistics keys are cleared once the picker is launched.
        startActivityForResult(intent, 1);
        VideoUtils.clearStatisticsKeys();
    }

    /**
     * Dismisses and releases the user guide tip if one exists; callers use it before leaving the
     * page or while scrolling.
     */
    @Override
    public void refreshUi() {
        if (userGuideTip != null) {
            userGuideTip.dismissAndRelease();
        }
    }

    /**
     * Dismisses and releases the banner tip if one exists.
     */
    @Override
    public void registerListeners() {
        if (bannerTip != null) {
            bannerTip.dismissAndRelease();
        }
    }

    /**
     * Dismisses the same-template tip and hides its cover.
     */
    @Override
    public void releaseResources() {
        if (sameTemplateTip != null) {
            sameTemplateTip.dismissAndRelease();
        }
        sameTemplateCover.setVisibility(View.GONE);
    }

    /**
     * Header position waiting for handleCreateAction.
     */
    private int clickedPosition = 0;
    /**
     * Created without a looper argument, so it is bound to the looper of the thread that
     * constructs the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Debugger.logDebug(TAG, "handleMessage,: msg.what: " + msg.what);
            switch (msg.what) {
                case MSG_ANIM_BANNER:
                    showBannerActivity();
                    break;
                case MSG_ANIM_WIND_PANEL:
                    // Shrinks the button from its current width to the collapsed-size dimension
                    // over 400 ms, hiding the text first and applying the narrow image margins.
                    backToTopWidthAnimator = ValueAnimator.ofInt(backToTopLayout.getWidth(), (int) getResources().getDimension(R.dimen.main_page_back_to_top_layout_height));
                    backToTopWidthAnimator.setDuration(400);
                    backToTopText.setVisibility(View.GONE);
                    backToTopWidthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {

                            // The animated value is boxed; parsing its string form gives the int
                            // width.
                            int value = Integer.parseInt(valueAnimator.getAnimatedValue().toString());
                            ViewGroup.LayoutParams layoutParams = backToTopLayout.getLayoutParams();
                            layoutParams.width = value;
                            backToTopLayout.setLayoutParams(layoutParams);
                        }
                    });

                    ViewGroup.MarginLayoutParams depinImage = (ViewGroup.MarginLayoutParams) (backToTopImage.getLayoutParams());
                    depinImage.setMarginStart((int) getResources().getDimension(R.dimen.main_page_back_to_top_image_margin_start_end));
                    depinImage.setMarginEnd((int) getResources().getDimension(R.dimen.main_page_back_to_top_image_margin_start_end));
                    backToTopImage.setLayoutParams(depinImage);

                    backToTopWidthAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            super.onAnimationEnd(animator);
                            backToTopAutoShow = false;
                        }
                    });
                    backToTopWidthAnimator.setInterpolator(createInterpolator());
                    backToTopWidthAnimator.start();
                    break;
                case MSG_REQUEST_TIME_OUT:
                    // If the feed is still loading when the delay ends, the request is cancelled
                    // and the view model refreshes the feed from cache.
                    if (loadStatus == Status.LOADING) {
                        viewModel.cancelTemplateRequest();
                        viewModel.refreshVideoFeedFromCache();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * true while the banner is on screen. showUserActivity and showBannerActivity set it, and it
     * is cleared when the activity is one the user closed.
     */
    private boolean bannerVisible = false;

    /**
     * Hides the badge at once, then through an AsyncDbCommand loads the activity row by id, sets
     * its badge flag to 0 and writes it back, so the badge stays off on later loads.
     */
    private void markActivityBadgeRead(final int id) {
        if (null != pointBadge) {
            pointBadge.setVisibility(View.GONE);
        }
        new AsyncDbCommand() {
            @Override
            protected Object executeQuery() {
                return queryActivity();
            }

            protected UserActivityEntity queryActivity() {
                UserActivityEntity entity = UserActivityTableHelper.getInstance().getEntityById(id);
                entity.setIsShowBadge(0);
                UserActivityTableHelper.getInstance().update(entity);
                return entity;
            }
        }.execute();
    }

    /**
     * Acts only while the guide tip is showing: it stops the tip animation, dismisses the tip, and
     * hides the overlay and the activity's make-same-video cover.
     */
    private void hideUserGuide() {
        if (userGuideTip != null && userGuideTip.isTipShowing()) {
            if (guideLayout == null) {
                return;
            }
            if (tipAnimatorSet != null && tipAnimatorSet.isRunning()) {
                tipAnimatorSet.cancel();
            }
            refreshUi();
            guideLayout.setVisibility(View.GONE);
            if (getMainActivity() != null) {
                getMainActivity().getMakeSameVideoCover().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the first-run guide at most once, using SHOW_TIPS_KEY; when it was already shown, the
     * banner activity is loaded instead. The flag is saved before the guide appears, so an
     * interrupted guide does not return.
     */
    private void showUserGuide() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (VideoUtils.getBoolean(context, SHOW_TIPS_KEY, false)) {
            loadBannerActivity();
            return;
        }
        VideoUtils.saveBoolean(context, SHOW_TIPS_KEY, true);
        if (guideType == 1) {
            View ai_create_button = guideLayout.findViewById(R.id.main_page_button_ai_create);
            View manualCreateButton = guideLayout.findViewById(R.id.main_page_button_manual_create);
            guideLayout.setVisibility(View.VISIBLE);
            if (getMainActivity() != null) {
                getMainActivity().getMakeSameVideoCover().setVisibility(View.VISIBLE);
            }

            // The overlay consumes every touch, so the page below cannot be used while it shows.
            guideLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
            ai_create_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissGuide();
                    openMaterialPicker(true);
                }
            });
            manualCreateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissGuide();
                    openMaterialPicker(false);
                }
            });

            // After two seconds, the overlay and the activity's cover both fade out over 500 ms;
            // when the overlay's fade ends it is hidden and the banner activity is loaded.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    guideAlphaAnimator = ObjectAnimator.ofFloat(guideLayout, "alpha", 1.0f, 0.0f);
                    guideAlphaAnimator.setDuration(500);
                    guideAlphaAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            guideLayout.setVisibility(View.GONE);
                            loadBannerActivity();
                        }
                    });
                    guideAlphaAnimator.start();

                    if (getMainActivity() != null) {
                        View cover = getMainActivity().getMakeSameVideoCover();
                        headAlphaAnimator = ObjectAnimator.ofFloat(cover, "alpha", 1.0f, 0.0f);
                        headAlphaAnimator.setDuration(500);
                        headAlphaAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                cover.setVisibility(View.GONE);
                            }
                        });
                        headAlphaAnimator.start();
                    }
                }
            }, HIDE_GUIDE_DELAY);

            // Posted so the tip is placed after the button has been laid out.
            ai_create_button.post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null && getContext() != null) {
                        userGuideTip.showAtAnchor(getContext(), getResources().getString(R.string.tip_click_here_to_make_videos), 0, 0);
                    }
                }
            });
        } else if (guideType == 2 || guideType == 3) {
            loadBannerActivity();
            // With no tabs there is nothing to anchor the tip to, so the flag is reset and the
            // guide can appear later.
            if (tabLayout.getTabCount() <= 0) {
                VideoUtils.saveBoolean(getContext(), SHOW_TIPS_KEY, false);
                return;
            }

            // Same Template
            sameTemplateCover.setVisibility(View.VISIBLE);
            // Runs after layout so the tab strip has a screen position. The tip is shown only
            // while the window is active, and the cover's height is set to the tab strip's screen
            // y, so a strip at y 400 gets a 400 px cover that ends right above the tabs.
            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    Activity mainActivity = getMainActivity();
                    if (mainActivity != null && !mainActivity.isFinishing() && !mainActivity.isDestroyed()) {
                        Window window = mainActivity.getWindow();
                        if (window != null && window.isActive()) {
                            sameTemplateTip = new CommonTipView(mainActivity, 104, tabLayout, 4);
                            sameTemplateTip.setOutsideTouchable(true);
                            sameTemplateTip.setText(getResources().getString(R.string.same_template_guide_main_tip));
                            sameTemplateTip.showTipView(tabLayout);
                            sameTemplateTip.setCloseListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    sameTemplateTip.dismissAndRelease();
                                }
                            });
                        }
                        int[] coordinate = new int[2];
                        tabLayout.getLocationOnScreen(coordinate);
                        int yCord = coordinate[1];
                        //根据多tab背景图所在的屏幕坐标，调整cover位置，实现背景高亮效果
                        RelativeLayout.LayoutParams mutiTabParam = (RelativeLayout.LayoutParams) (sameTemplateCover.getLayoutParams());
                        mutiTabParam.height = yCord;
                        sameTemplateCover.setLayoutParams(mutiTabParam);
                    }
                }
            });
            // Header taps are disabled while the tip shows; the root touch listener restores them.
            headView.setOnMainPageClickEventListener(null);
        }
    }

    /**
     * Stops both fade animations and the tip and hides the overlay; it does not change the
     * activity's cover.
     */
    private void dismissGuide() {
        if (null != guideAlphaAnimator) {
            guideAlphaAnimator.cancel();
        }
        if (null != headAlphaAnimator) {
            headAlphaAnimator.cancel();
        }
        if (null != userGuideTip) {
            userGuideTip.dismissAndRelease();
        }
        guideLayout.setVisibility(View.GONE);
    }

    /**
     * Callbacks from ShowUserActivityHelper: a fresh activity is shown with an exposure report, a
     * cached one without it, and no activity clears the banner image and badge and dismisses the
     * tip.
     */
    private ShowUserActivityHelper.OnloadingActivityEntityListener activityListener = new ShowUserActivityHelper.OnloadingActivityEntityListener() {
        @Override
        public void onActivityLoaded(UserActivityEntity userActivityEntity) {
            showUserActivity(userActivityEntity, true);
        }

        @Override
        public void onNoActivity() {
            // Posted to the handler, so the view changes run on the handler's looper.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    bannerActivityImage.setClickable(true);
                    bannerActivityImage.setImageBitmap(null);
                    bannerActivityImage.setVisibility(View.GONE);
                    if (pointBadge != null) {
                        pointBadge.setVisibility(View.GONE);
                    }
                    registerListeners();
                }
            });
        }

        @Override
        public void onCachedActivityLoaded(UserActivityEntity userActivityEntity) {
            showUserActivity(userActivityEntity, false);
        }
    };

    /**
     * Disables banner clicks until one of the listener callbacks restores them. Nothing is loaded
     * while the host activity is missing or finishing.
     */
    private void loadBannerActivity() {
        bannerActivityImage.setClickable(false);
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        ShowUserActivityHelper.getInstance().loadActivity(getActivity().getApplicationContext(), activityListener, 0);
    }

    private PointBadgeView pointBadge;
    private RelativeLayout bannerActivityLayout;
    private ImageView bannerActivityImage;
    private UserActivityEntity userActivity;

    /**
     * Posts to the handler and then loads the activity icon. An empty icon url hides the banner
     * and clears its image, badge and tip instead.
     */
    private void showUserActivity(final UserActivityEntity entity, final boolean reportExposure) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(entity.getHomeIconUrl())) {
                    Debugger.logError(TAG, "showUserActivityView,the icon url is null");
                    bannerActivityImage.setImageBitmap(null);
                    bannerActivityLayout.setVisibility(View.GONE);
                    bannerActivityImage.setClickable(true);
                    if (pointBadge != null) {
                        pointBadge.setVisibility(View.GONE);
                    }
                    registerListeners();
                    return;
                }
                ImageLoader.getInstance().loadGifWithListener(getContext(), entity.getHomeIconUrl(), bannerActivityImage.getDrawable(), new ImageLoader.OnBitmapDownloadListener() {

                    @Override
                    public void onResourceReady(Drawable drawable) {
                        bannerActivityImage.setImageDrawable(drawable);
                        // An activity the user closed keeps its banner hidden with bannerVisible
                        // false; otherwise the banner appears and an icon expose event is sent.
                        if (PrefUtils.getUserActivityId(getActivity()) == entity.getId()) { //user closed this activity icon
                            bannerActivityLayout.setVisibility(View.GONE);
                            bannerVisible = false;
                        } else {
                            bannerActivityLayout.setVisibility(View.VISIBLE);
                            StatisticsEvent event = statistics.createEvent("expose");
                            event.putParam("item_type", "icon");
                            event.putParam("icon_url", entity.getHomeIconUrl());
                            event.putIntParam("icon_id", entity.getId());
                            statistics.dispatchReport(new BaseStatistic.EventReport(event));
                            bannerVisible = true;
                        }

                        // The badge is shown only when both flags equal 1; its view is created
                        // once and reused.
                        if (entity.getIsShowBadge() == 1 && entity.getRedPointFlag() == 1) {
                            if (pointBadge == null) {
                                pointBadge = new PointBadgeView(getContext());
                            }
                            pointBadge.setVisibility(View.VISIBLE);
                            pointBadge.attachToTargetView(bannerActivityImage);
                        }
                        userActivity = entity;
                        // The tip appears only for activities with home content, and only until
                        // the user taps a banner, which sets has_show_banner_activity_tips.
                        if (!TextUtils.isEmpty(entity.getHomeContent())
                                && !VideoUtils.getBoolean(getContext(), "has_show_banner_activity_tips", false)) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (bannerVisible) {
                                        bannerTip.showAtAnchor(getContext(), entity.getHomeContent(), 0, 0);
                                    }
                                }
                            }, BANNER_SHOW_TIPS_DELAY);
                        }
                        bannerActivityImage.setClickable(true);
                        // The activity event is sent only for fresh loads, not for cached ones.
                        if (reportExposure) {
                            StatisticsEvent event = statistics.createEvent("activity");
                            event.putParam("icon_view_value", buildActivityValue(entity));
                            statistics.dispatchReport(new BaseStatistic.EventReport(event));
                        }
                    }
                });
            }
        });

    }

    /**
     * Based on the activity captured in onViewCreated, so it returns null before that point or
     * when the host is another activity.
     */
    private MainActivity getMainActivity() {
        if (activity instanceof MainActivity) {
            return (MainActivity) activity;
        } else {
            return null;
        }
    }

    /**
     * Reuses one receiver instance and listens for connectivity change broadcasts on the
     * fragment's context.
     */
    public void registerNetworkReceiver() {
        if (networkReceiver == null) {
            networkReceiver = new NetWorkStateReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        getContext().registerReceiver(networkReceiver, intentFilter);
    }

    /**
     * Does nothing if registerNetworkReceiver never created the receiver.
     */
    public void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            getContext().unregisterReceiver(networkReceiver);
        }
    }

    /**
     * Joins the name, home link, icon url, home content and red-point flag with "*". For example,
     * name "A", link "L", icon "I", content "C" and flag 1 give "A*L*I*C*1"; a null entity gives
     * "".
     */
    private String buildActivityValue(UserActivityEntity userActivity) {
        if (userActivity == null) {
            return "";
        }
        return userActivity.getActivityName() + "*" + userActivity.getHomeLink() + "*" + userActivity.getHomeIconUrl() + "*" + userActivity.getHomeContent() + "*" + userActivity.getRedPointFlag();
    }

    /**
     * Builds a select event. Nothing is sent when the first four arguments are all empty, even if
     * labelId is set. iconValue is attached only for the item ids "close" and "activity", while
     * the banner url and id from the last click or close are always added.
     */
    private void reportSelect(String addClick, String createWay, String errorInfo, String iconValue, String labelId) {
        if (TextUtils.isEmpty(addClick) && TextUtils.isEmpty(createWay) &&
                TextUtils.isEmpty(errorInfo) && TextUtils.isEmpty(iconValue)) {
            return;
        }
        StatisticsEvent event = statistics.createEvent("select");
        if (!TextUtils.isEmpty(addClick)) {
            event.putParam("item_id", addClick);
        }
        if (!TextUtils.isEmpty(createWay)) {
            event.putParam("value_select", createWay);
        }
        if (!TextUtils.isEmpty(errorInfo)) {
            event.putParam("is_exception", errorInfo);
        }
        if (!TextUtils.isEmpty(iconValue)) {
            if (addClick.equals("close")) {
                event.putParam("icon_tip_close_value", iconValue);
            }
            if (addClick.equals("activity")) {
                event.putParam("icon_click_value", iconValue);
            }
        }

        if (!TextUtils.isEmpty(labelId)) {
            event.putParam("ai_tag", labelId);
        }
        event.putParam("icon_url", bannerIconUrl);
        event.putIntParam("icon_id", bannerActivityId);
        event.putParam("experience_id", TextUtils.isEmpty(expId) ? "" : expId);
        event.putParam("experience_parameter", !TextUtils.isEmpty(expParam) ? expParam : "");
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Shared click handler for the banner image, the banner close button and the back-to-top
     * button; fast repeat taps are dropped.
     */
    @Override
    public void onClick(View v) {
        if (ClickUtil.isFastClick()) {
            Debugger.logWarn(TAG, "onClick() isDoubleClick v = " + v);
            return;
        }
        int id = v.getId();
        if (id == R.id.banner_activity_image) {
            if (userActivity == null) { //if there is no banner activity, just return,do not do anything when click it
                return;
            }
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                if (!((MainActivity) getActivity()).hasStoragePermission()) {
                    Debugger.logDebug(TAG, "onClick,storage perTemplateRecyclerAdaptermission not allowed");
                    return;
                }
            }
            // A banner tap needs a non-empty link and a visible image. It records the banner id
            // and url for reports, follows the link, marks the banner tip as seen, dismisses both
            // tips, clears the badge and reports the click.
            if (!TextUtils.isEmpty(userActivity.getHomeLink())) {
                if (bannerActivityImage.getVisibility() == View.VISIBLE) {
                    bannerIconUrl = userActivity.getHomeIconUrl();
                    bannerActivityId = userActivity.getId();
                    int result = BridgeDeeplinkUtil.jumpUrl(userActivity.getHomeLink(), getContext(), userActivity.getHomeName(), "");
                    Debugger.logDebug(TAG, "onClick, result:" + result);
                    VideoUtils.saveBoolean(getContext(),
                            "has_show_banner_activity_tips", true);
                    registerListeners();
                    refreshUi();
                    markActivityBadgeRead(userActivity.getId());
                    reportSelect("activity", "", "", buildActivityValue(userActivity), "");
                }
            }
        } else if (id == R.id.back_to_top_layout) {
            // Back-to-top reports a click and then expands the app bar.
            StatisticsEvent event = statistics.createEvent("click");
            event.putParam("item_id", "toptab");
            event.putParam("experience_id", TextUtils.isEmpty(expId) ? "" : expId);
            event.putParam("experience_parameter", !TextUtils.isEmpty(expParam) ? expParam : "");
            statistics.dispatchReport(new BaseStatistic.EventReport(event));
            scrollToTop();
        } else if (id == R.id.banner_activity_image_close) {
            if (userActivity == null) { //if there is no banner activity, just return,do not do anything when click it
                return;
            }
            // Closing stores the activity id so later loads keep this banner hidden, then hides
            // the banner at once and reports icon_close.
            bannerIconUrl = userActivity.getHomeIconUrl();
            bannerActivityId = userActivity.getId();
            bannerTip.dismissAndRelease(); //hide tip when close activity
            PrefUtils.setUserActivityId(getActivity(), userActivity.getId());
            bannerActivityLayout.setVisibility(View.GONE); // close banner immediately
            reportSelect("icon_close", "", "", buildActivityValue(userActivity), "");
        }
    }

    /**
     * Expands the app bar to offset 0 with animation only when it is not already there, and in
     * every case posts main_create_fragment_back_to_top for listeners.
     */
    public void scrollToTop() {
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        CoordinatorLayout.Behavior behavior = lp.getBehavior();
        if (behavior instanceof AppBarLayout.Behavior) {
            AppBarLayout.Behavior appBarLayoutBehavior = (AppBarLayout.Behavior) behavior;
            int topAndBottomOffset = appBarLayoutBehavior.getTopAndBottomOffset();
            if (topAndBottomOffset != 0) {
                appBarLayoutBehavior.setTopAndBottomOffset(0);
                appBarLayout.setExpanded(true, true);
            }
        }
        LiveDataBus.getInstance().with("main_create_fragment_back_to_top").setValue("");

    }

    /**
     * Animates the app bar from its current offset to fully collapsed over 333 ms and hides the
     * back-to-top button at the end; the back-to-top event is posted at once. With no
     * AppBarLayout.Behavior, only the event is posted.
     */
    private void animateScrollToTop() {
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        CoordinatorLayout.Behavior behavior = lp.getBehavior();
        if (behavior instanceof AppBarLayout.Behavior) {
            final AppBarLayout.Behavior appBarBehavior = (AppBarLayout.Behavior) behavior;
            appBarScrollAnimator = ValueAnimator.ofInt(appBarBehavior.getTopAndBottomOffset(), -appBarLayout.getTotalScrollRange());
            appBarScrollAnimator.setDuration(333);
            appBarScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    appBarBehavior.setTopAndBottomOffset(value);
                }
            });
            appBarScrollAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    backToTopLayout.setVisibility(View.GONE);
                }
            });
            appBarScrollAnimator.start();
        }
        LiveDataBus.getInstance().with("main_create_fragment_back_to_top").setValue("");

    }

    /**
     * Pager adapter over the list from initTabs. It keeps its own copy of that list and uses
     * fragment identity for item ids and positions, so a rebuilt tab list replaces the old pages
     * instead of reusing them.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments = new ArrayList<>();

        private FragmentManager fragmentManager;

        public ViewPagerAdapter(final FragmentManager fm, int behavior, List<Fragment> fragments) {
            super(fm, behavior);
            fragmentManager = fm;
            updateFragments(fragments);
        }

        /**
         * Replaces the adapter's list and refreshes the pager; it is skipped when the host
         * activity is gone or finishing. An IllegalStateException from the refresh is logged, and
         * the offscreen limit is then left unchanged.
         */
        public void updateFragments(List<Fragment> fragments) {
            Activity mainActivity = getActivity();
            if (mainActivity == null) {
                return;
            }
            if (mainActivity.isFinishing()) {
                return;
            }
            if (!this.fragments.isEmpty()) {
                this.fragments.clear();
            }
            this.fragments.addAll(fragments);
            try {
                notifyDataSetChanged();
            } catch (IllegalStateException e) {
                Debugger.logDebug(TAG, "updateFragmentList(), " + e.getMessage());
                return;
            }

            viewPager.setOffscreenPageLimit(this.fragments.size());
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Item ids come from each fragment's hashCode, so FragmentPagerAdapter's per-id tags
         * differ for a new fragment instance at the same position.
         */
        @Override
        public long getItemId(int position) {
            return fragments.get(position).hashCode();
        }

        /**
         * Returns POSITION_NONE for fragments that are not added or no longer in the list, so the
         * pager drops them; the others report their current index.
         */
        @Override
        public int getItemPosition(Object object) {
            Fragment fragment = (Fragment) object;
            if (!fragment.isAdded()) {
                return POSITION_NONE;
            }
            if (fragments.contains(fragment)) {
                return fragments.indexOf(fragment);
            } else {
                return POSITION_NONE;
            }
        }

        /**
         * If the fragment found by the base class is not the one now in the list at this position,
         * the list's fragment is added to the container and returned instead.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            Fragment tempFragment = fragments.get(position);
            if (fragment == tempFragment) {
                return fragment;
            }

            fragmentManager.beginTransaction().add(container.getId(), tempFragment).commitAllowingStateLoss();
            return tempFragment;
        }

        /**
         * Fragments no longer in the list are removed from the manager unless state has been
         * saved; fragments still listed are handled by the base class.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Fragment fragment = (Fragment) object;
            if (!fragments.contains(fragment)) {
                if (isStateSaved()) {
                    return;
                }
                fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                return;
            }
            super.destroyItem(container, position, object);
        }

        /**
         * No pager state is saved, so the pages come from the list again after restoration.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    /**
     * Forces the create-button guide variant and tries to show it; showUserGuide still shows it
     * only once.
     */
    @Override
    public void onPageShown() {
        guideType = 1;
        showUserGuide();
    }

    @Override
    public String getPageId() {
        return getClass().getSimpleName();
    }

    /**
     * Adds the instance hash, so two live instances of this page get different exposure cache
     * keys.
     */
    @Override
    public String getPageKey() {
        return getPageId() + "-" + hashCode();
    }

    /**
     * Sends a tab_select event with the operation type and is_mark "1" or "0", then posts isMark
     * on notice_template_list_fragment_from_show_label. Nothing happens while there are no tabs.
     */
    private void reportTabSelect(String tabId, String name, boolean isMark) {
        if (null == tabIds || tabIds.isEmpty()) {
            return;
        }
        StatisticsEvent event = statistics.createEvent("tab_select");
        event.putParam("tab_id", tabId);
        event.putParam("oper_type", name);
        if (isMark) {
            event.putParam("is_mark", "1");
        } else {
            event.putParam("is_mark", "0");
        }
        event.putParam("experience_id", TextUtils.isEmpty(expId) ? "" : expId);
        event.putParam("experience_parameter", !TextUtils.isEmpty(expParam) ? expParam : "");
        statistics.dispatchReport(new BaseStatistic.EventReport(event));

        LiveDataBus.getInstance().with("notice_template_list_fragment_from_show_label").setValue(isMark);
    }

    /**
     * Expands the app bar and posts the back-to-top event.
     */
    @Override
    public void loadData() {
        scrollToTop();
    }
}
