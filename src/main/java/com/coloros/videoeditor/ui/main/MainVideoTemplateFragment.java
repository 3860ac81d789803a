/*
 * Loads a video template feed through MainCreateViewModel and shows it as a TabLayout over a
 * ViewPager of per-tab child fragments, switching between loading, empty, timeout, no-network and
 * content layouts as the feed status changes. onViewCreated finds the views, then loadFeedData
 * attaches two feed observers and calls loadData, which starts a request and arms a 10 second
 * timeout message on mHandler. A successful feed reaches initTabs, which rebuilds the parallel
 * lists mTabIds, mTabNames and mFragments, whose indices match the TabLayout tab positions and
 * mCurrentPosition. Banner, refresh and experiment-id events arrive over LiveDataBus channels, and
 * connectivity broadcasts are forwarded to another channel. Most user actions also dispatch
 * statistics events that carry the experiment ids merged by joinNonEmpty.
 */
package com.coloros.videoeditor.ui.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.common.base.IFragment;
import com.coloros.common.data.AbTestResponseBean;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.Status;
import com.coloros.common.router.FragmentUtils;
import com.coloros.common.ui.CommonTipView;
import com.coloros.common.ui.DataLoadView;
import com.coloros.common.ui.MainRecyclerViewTopRecord;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.BridgeDeeplinkUtil;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.CommonStatisticsKey;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.TripartiteApplicationUtils;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.MainActivity;
import com.coloros.videoeditor.editor.pojo.update.InterestedFeedInfo;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.manager.UserActivityManager;
import com.coloros.videoeditor.template.pojo.VideoFeed;
import com.coloros.videoeditor.template.pojo.VideoTabVO;
import com.coloros.videoeditor.templateoperation.TemplateOperationActivity;
import com.coloros.videoeditor.update.listener.OnClearInterestedFeedInfoListener;
import com.coloros.videoeditor.update.manager.VersionUpdateManager;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;
import com.pribelio.exposure.ExposureManager;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.IStatistics;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.TemplateStatistics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements IFragment so the host can call refreshData when the page is shown and initView when
 * it is hidden; both calls are passed on to the current child tab. It is registered as a
 * VersionUpdateManager clear listener from onCreate until onDestroy.
 */
public class MainVideoTemplateFragment extends Fragment implements
        View.OnClickListener, IFragment, OnClearInterestedFeedInfoListener, IStatistics {
    private static final String TAG = "MainCreateFragment";
    /**
     * What codes mHandler handles: MSG_BACK_TO_TOP_ANIMATION starts the width animation,
     * MSG_LOAD_FAIL is the load timeout armed by loadData.
     */
    private static final int MSG_BACK_TO_TOP_ANIMATION = 2;
    private static final int MSG_LOAD_FAIL = 6;
    /**
     * Milliseconds; initView reports a page duration only when it is strictly greater than this.
     */
    private static final int STATISTICS_REPORT_THRESHOLD = 50;
    /**
     * Key and value put into every child tab bundle in initTabs.
     */
    private static final String ORIGIN_PAGE_KEY = "key_from";
    private static final String RECOMMEND_TEMPLATE_TYPE = "from_make_same_video";
    /**
     * Query parameter names read from an entry Uri in addEnterParams.
     */
    private static final String MSG_MESSAGE_ID = "message_id";
    private static final String MSG_JSON_EXTRA = "extra_info";
    private static final String MSG_QUERY_VALUE = "id";

    /**
     * Created in initStatistics during onViewCreated; selectTab, the banner observer and the click
     * handlers use it without a null check, so they must only run after the view exists.
     */
    private TemplateStatistics mStatistics;
    // record staring time, used for uploading user ui operation duration
    private long mPageStartTime;

    /**
     * Set to false by mTabClickListener so the onTabSelected that follows a tap does not also
     * report a "slide" event; onTabSelected sets it back to true after every selection.
     */
    private boolean mTabChangeEnabled = true;
    /**
     * Parsed from the "main_page_assign_tab" argument; initTabs uses it as the Uri for the "enter"
     * event when a tab is selected by id.
     */
    private Uri mAssignTabUrl;

    /**
     * Index-aligned with mTabIds, mTabNames and the TabLayout tabs; initTabs clears all of them
     * and rebuilds them in the same loop.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private MainNothingFragment mNFragment;
    private ViewPagerAdapter mViewPagerAdapter;
    private int mUserGuideType = 0;
    private ArrayList<String> mTabIds = new ArrayList<>();
    /**
     * Index of the selected tab, written by initTabs, findTabPosition and onTabSelected;
     * notifyFragmentShow and notifyFragmentHide use it to pick the child.
     */
    private int mCurrentPosition = 0;
    /**
     * Starts true and is cleared in onResume, so banner events that arrive before the first resume
     * are ignored.
     */
    private boolean isNFragmentApplyed = true;
    /**
     * Tab id given to selectTab, kept for initTabs when no argument tab id is passed; initTabs
     * consumes it once and then nulls it.
     */
    private String mPendingTab;
    private List<String> mTabNames = new ArrayList<>();

    /**
     * False until the first onTabSelected, so the automatic first selection is not reported as a
     * tab-select event.
     */
    private boolean mTabSelectReady = false;
    /**
     * Tab id from the arguments; onClearInterestedFeedInfo restores mTargetTabId to it, and
     * loadData only redirects to the interested tab while it is empty.
     */
    private String mOrgTabId = null;

    private MainCreateViewModel mViewModel;
    private LiveData<Resource<VideoFeed>> mLiveData;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private View mNothingView;
    private View mContentLayout;
    private View mRecommendTabLayout;
    private ImageView mLoadImageView;
    private View mLoadViewLayout;
    private View mLoadView;
    private DataLoadView mDataLoadView;
    private SuitableSizeG2TextView mBackToTopTextView;
    private ImageView mBackToTopImageView;
    private RelativeLayout mBackToTopLayout;
    /**
     * Set from the "main_data_refresh" channel; when true the next LOADING status keeps the
     * current layout instead of showing the loading view and clears the flag.
     */
    private boolean mIsRefresh = false;
    private ValueAnimator mWidthAnimator;
    private ObjectAnimator mBackToTopAnimator;
    private Activity mActivity;
    private ImageView mDisplayFilter;
    private NetWorkStateReceiver mNetReceiver;

    private String mExpId; //从数据接口返回的试验Id
    private String mExpParam; //从数据接口返回的实验参数
    private String mPlayExpId; //视频播放模块实验Id
    private String mABTestId; //A/B测试实验Id
    private String mABTestParam; //A/B测试试验参数

    private CommonTipView mCommonTipView;

    /**
     * Read once from the ViewModel in loadFeedData and set to null by onClearInterestedFeedInfo;
     * when valid it can pick the tab to open and marks that tab's child bundle.
     */
    private InterestedFeedInfo mInterestedFeedInfo = null;
    private String mTargetTabId = null;
    /**
     * Last status seen by the mLiveData observer; the MSG_LOAD_FAIL handler and the fallback feed
     * observer only act while it is LOADING.
     */
    private Status mLoadStatus = Status.START;

    /**
     * Built with the no-argument Handler constructor, so it uses the Looper of the thread that
     * creates the fragment and runs handleMessage there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Debugger.logDebug(TAG, "handleMessage,: msg.what: " + msg.what);
            switch (msg.what) {
               case MSG_BACK_TO_TOP_ANIMATION:
                   //开始增加背景动画效果
                   startBackToTopLayoutAnim();
                   break;
               case MSG_LOAD_FAIL:
                   //加载超时
                   if (mLoadStatus == Status.LOADING) {
                       mViewModel.cancelTemplateRequest();
                       mViewModel.refreshVideoFeedFromCache();
                   }
                   break;
               default:
                   break;
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeClearListener in onDestroy, so onClearInterestedFeedInfo can be called
        // at any time between the two.
        VersionUpdateManager.getInstance().addClearListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout params declared on the root of the XML are
        // not applied against the container.
        return View.inflate(getActivity(), R.layout.main_video_template_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActivity = getActivity();
        String tabId = null;
        boolean isDefaultPage = false;
        // Arguments are optional; without them tabId stays null, isDefaultPage false and no assign
        // Uri is set, so initTabs falls back to the pending or default tab.
        if (getArguments() != null) {
            mUserGuideType = getArguments().getInt("type_user_guide");
            tabId = getArguments().getString("main_page_tab");
            isDefaultPage = getArguments().getBoolean("main_page_tab_default_top", false);
            String assignTabStr = getArguments().getString("main_page_assign_tab");
            if (!TextUtils.isEmpty(assignTabStr)) {
                mAssignTabUrl = Uri.parse(assignTabStr);
            }
        }
        // Statistics and views are set up before loadFeedData because the feed observers call the
        // show methods and initTabs, which use mStatistics and the views found here.
        initStatistics(view.getContext());
        initTabLayout(view);
        initLoadViews(view);
        initBackToTop(view);
        loadFeedData(tabId, isDefaultPage);
        observeBusEvents();
        // The receiver registered here is unregistered in onDestroyView.
        registerNetReceiver();
    }

    private void observeBusEvents() {
        // All three channels use the fragment itself, not its view lifecycle, as the observer
        // owner.
        LiveDataBus.getInstance().with("template_banner", Bundle.class).observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onBannerChanged((Bundle) o);
            }

            public void onBannerChanged(Bundle bundle) {
                // Ignored until the first onResume has cleared isNFragmentApplyed.
                if (isNFragmentApplyed) {
                    return;
                }
                int urlType = bundle.getInt("url_type");
                Debugger.logDebug(TAG, "urlType:" + urlType);
                String jumpUrl = bundle.getString("jump_url");
                String bannerTitle = bundle.getString("banner_title");
                int bannerId = bundle.getInt("banner_id");
                String tab = bundle.getString("banner_tab");
                int position = bundle.getInt("position");
                // Only urlType 0 leads to a jump; other types are logged and dropped, and an empty
                // jump URL with type 0 does nothing at all.
                if (urlType == 0) {
                    if (!TextUtils.isEmpty(jumpUrl)) {
                        if (NetworkUtils.isConnected(getContext())) {
                            String param = null;
                            // This one value opens TemplateOperationActivity directly; any other
                            // URL goes through BridgeDeeplinkUtil.jumpUrl.
                            if (jumpUrl.equals("enter_template_operation_activity")) { // 跳转到弹窗页面(运营活动页)
                                Intent intent = new Intent(getContext(), TemplateOperationActivity.class);
                                startActivity(intent);
                            } else {
                                int result = BridgeDeeplinkUtil.jumpUrl(jumpUrl, getContext(), null);
                                // Only a jumpUrl result greater than 1 reads "act_id" from the
                                // URL; otherwise the event carries a null act_id.
                                if (result > 1) {
                                    param = Uri.parse(jumpUrl).getQueryParameter("act_id");
                                }
                                Debugger.logDebug(TAG, "onChanged, banner jump result:" + result);
                            }
                            dismissTipView();
                            // The select event is sent only after a jump attempt with a network;
                            // for position 2 the "banner" param becomes "broadcast2" and
                            // "banner_position" is "2".
                            StatisticsEvent event = mStatistics.createEvent("select");
                            event.putParam("banner", "broadcast" + position);
                            event.putParam("act_id", param);
                            event.putParam("banner_id", String.valueOf(bannerId));
                            event.putParam("banner_title", bannerTitle);
                            event.putParam("banner_position", String.valueOf(position));
                            event.putParam("banner_tab", tab);
                            event.putParam("jump_url", jumpUrl);
                            event.putParam("item_id", "banner");
                            event.putParam("experience_id", TextUtils.isEmpty(mExpId) ? "" : mExpId);
                            event.putParam("experience_parameter", TextUtils.isEmpty(mExpParam) ? "" : mExpParam);
                            mStatistics.dispatchReport(new BaseStatistic.EventReport(event));
                            return;
                        } else {
                            // Without a connection only a toast is shown and no select event is
                            // sent.
                            ScreenUtils.showToast(getContext(), R.string.template_operation_no_network);
                            return;
                        }
                    }
                } else {
                    Debugger.logDebug(TAG, "no jump, urlType:" + urlType);
                    return;
                }
            }
        });

        LiveDataBus.getInstance().with("main_data_refresh", Boolean.class).observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onDataRefresh((Boolean) o);
            }

            // Stores the flag before loadData so the LOADING status caused by this reload sees it
            // and skips the loading layout.
            public void onDataRefresh(Boolean isRefresh) {
                mIsRefresh = isRefresh;
                loadData();
            }
        });

        LiveDataBus.getInstance().with("template_play_exp_id", String.class).observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onPlayExpIdChanged((String) o);
            }

            public void onPlayExpIdChanged(String expId) {
                // Empty ids are ignored, so the last non-empty play experiment id is kept and
                // merged into later experience ids.
                if (!TextUtil.isEmpty(expId)) {
                    mPlayExpId = expId;
                }
            }
        });
    }

    @Override
    public void refreshData() {
        // Passes the show hook to the current child, then starts the page timer read by initView.
        notifyFragmentShow(mCurrentPosition);
        // 记录开始时间
        mPageStartTime = System.currentTimeMillis();
    }

    @Override
    public void initView() {
        // Hides the current child first, then reports the time since refreshData; for example a
        // start at 1000 ms and a hide at 1030 ms gives 30 ms, which is not above the threshold and
        // is not sent. Cached exposure data for this instance's page key is uploaded in any case.
        notifyFragmentHide(mCurrentPosition);
        // 上报耗时
        long reportStartTime = System.currentTimeMillis() - mPageStartTime;
        // 阀值为50ms
        if (reportStartTime > STATISTICS_REPORT_THRESHOLD && mStatistics != null) {
            StatisticsEvent event = mStatistics.createEvent("duration");
            event.putParam("page_duration", String.valueOf(reportStartTime));
            mStatistics.dispatchReport(new BaseStatistic.EventReport(event));
        }
        ExposureManager.getInstance(getActivity()).uploadCachedExposure(getPageKey());
    }

    public void selectTab(String tabId, boolean enterMakeSame, Uri uri) {
        // Stored as pending so initTabs can still open this tab if the tabs are rebuilt after this
        // call.
        mPendingTab = tabId;
        // If the tabs are not built yet or the id is unknown, findTabPosition returns the existing
        // mCurrentPosition, so the pager stays where it is.
        int tabPosition = findTabPosition(tabId);
        // false jumps to the page without scroll animation.
        mViewPager.setCurrentItem(tabPosition, false);
        MainActivity host = getMainActivity();
        if (host != null) {
            host.switchTab("select_create_tab");
        } else {
            Debugger.logDebug(TAG, "getMainActivity() is null");
        }

        // Each call sends an "enter" event whose extra params come from the given Uri; a null Uri
        // adds none of them.
        StatisticsEvent event = mStatistics.createEvent("enter");
        addEnterParams(uri, event);
        mStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    private void initStatistics(Context context) {
        mStatistics = new TemplateStatistics(getPageId());
        // The page timing starts from the app launch timestamp kept by AppLaunchStatistics rather
        // than from this call.
        mStatistics.initWithStartTime(context, AppLaunchStatistics.getInstance().getStartTimestamp());
    }

    private void loadFeedData(final String tabId, final boolean isDefaultPage) {
        // Both ids start from the argument; loadData may later move only mTargetTabId to the
        // interested tab.
        mOrgTabId = tabId;
        mTargetTabId = tabId;
        // Scoped to this fragment, so the ViewModel and its LiveData outlive configuration changes
        // of the fragment but not the fragment itself.
        mViewModel = ViewModelProviders.of(this).get(MainCreateViewModel.class);
        mInterestedFeedInfo = mViewModel.getInterestedFeedInfo();
        mLiveData = mViewModel.getLiveData();
        mLiveData.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onFeedChanged((Resource<VideoFeed>) o);
            }

            public void onFeedChanged(Resource<VideoFeed> videoFeedResource) {
                // Stored before anything else so the timeout handler and the fallback observer see
                // the newest status.
                mLoadStatus = videoFeedResource.status;
                Debugger.logDebug(TAG, "mLiveData status" + mLoadStatus);
                //不是LOADING状态，说明数据已经加载成功或失败或其它情况，需要取消耗时统计handler
                if (mLoadStatus != Status.LOADING) {
                    mHandler.removeMessages(MSG_LOAD_FAIL);
                }
                if (mLoadStatus == Status.SUCCESS) {
                    // The reported duration is the time since the ViewModel's lastRefreshTime;
                    // page type 0 and not-bottom are fixed for this page.
                    reportLoadEvent(mViewModel.lastRefreshTime, 0, false, true, "");
                    // The content layout is made visible before initTabs so the tab views exist
                    // when tabs are added and selected.
                    showContent();
                    initTabs(videoFeedResource.data, mTargetTabId, isDefaultPage);
                } else if (mLoadStatus == Status.EMPTY) {
                    showEmpty();
                } else if (mLoadStatus == Status.LOADING) {
                    // A refresh started from the "main_data_refresh" channel keeps the current
                    // layout; the flag is reset so the following load shows the loading view
                    // again.
                    if (!mIsRefresh) {
                        showLoading();
                    } else {
                        mIsRefresh = false;
                    }
                } else if (mLoadStatus == Status.ERROR) {
                    // The status can arrive after the activity is gone; nothing is shown or
                    // reported then.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    // An error with a connection is shown as a timeout, without one as no network,
                    // and each case reports its own failure reason.
                    if (NetworkUtils.isConnected(getActivity())) {
                        showNetworkTimeout();
                        reportLoadEvent(mViewModel.lastRefreshTime, 0, false,
                                false, "network connection timeout");
                    } else {
                        showNoNetwork();
                        reportLoadEvent(mViewModel.lastRefreshTime, 0, false,
                                false, "no network");
                    }
                }
            }
        });
        // Acts as a fallback while the main feed is still LOADING: an EMPTY result shows the
        // timeout layout and a SUCCESS result builds the tabs from it; other statuses and any
        // result after the main feed has settled are ignored.
        mViewModel.getVideoFeedLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onStoryFeedChanged((Resource<VideoFeed>) o);
            }

            public void onStoryFeedChanged(Resource<VideoFeed> storyFeedInfoResource) {
                Status storyFeedLoadStatus = storyFeedInfoResource.status;
                Debugger.logDebug(TAG, "StoryFeedLiveData status" + storyFeedLoadStatus);
                if (mLoadStatus == Status.LOADING) {
                    if (storyFeedLoadStatus == Status.EMPTY) {
                        showNetworkTimeout();
                    } else if (storyFeedLoadStatus == Status.SUCCESS) {
                        showContent();
                        initTabs(storyFeedInfoResource.data, mTargetTabId, isDefaultPage);
                    }
                }
            }
        });
        // Observers are attached before loadData so the first status from this load is not missed.
        mViewModel.refreshThreeDCartoonState(getContext());
        loadData();
    }

    private void loadData() {
        // The interested tab only replaces the target when no tab id came from the arguments, so
        // an explicit tab id always wins.
        if (TextUtils.isEmpty(mOrgTabId) && InterestedFeedInfo.isValid(mInterestedFeedInfo)) {
            mTargetTabId = mInterestedFeedInfo.getTabId();
        }
        Debugger.logDebug(TAG, "loadData mOrgTabId:" + mOrgTabId + " mTargetTabId:" + mTargetTabId + " mInterestedFeedInfo:" + mInterestedFeedInfo);
        mViewModel.load();
        // Every call queues another timeout message; removeMessages in the feed observer clears
        // all of them once the status leaves LOADING.
        mHandler.sendEmptyMessageDelayed(MSG_LOAD_FAIL, 10000L);
    }

    private void refreshOnResume() {
        mViewModel.getUpdateNewInfo();
    }

    /**
     * Sends one "load" event with the duration now minus startTime; "load_fail" is only added on
     * failure. Experience ids are merged as joinNonEmpty does, for example "a", null and "c" give
     * "a,c", and all empty values give "".
     */
    private void reportLoadEvent(long startTime, int pageType, boolean isBottom, boolean isLoadSuccess, String failReason) {
        if (mStatistics != null) {
            StatisticsEvent event = mStatistics.createEvent("load");
            event.putParam("oper_duration",
                    String.valueOf(System.currentTimeMillis() - startTime));
            event.putParam("oper_page", String.valueOf(pageType));
            event.putParam("is_bottom", String.valueOf(isBottom));
            event.putParam("load_result", String.valueOf(isLoadSuccess));
            if (!isLoadSuccess) {
                event.putParam("load_fail", failReason);
            }
            event.putParam("experience_id",
                    TextUtils.isEmpty(joinNonEmpty(mExpId, mPlayExpId, mABTestId)) ? "" : joinNonEmpty(mExpId, mPlayExpId, mABTestId));
            event.putParam("experience_parameter",
                    TextUtils.isEmpty(joinNonEmpty(mExpParam, "", mABTestParam)) ? "" : joinNonEmpty(mExpParam, "", mABTestParam));
            mStatistics.dispatchReport(new BaseStatistic.EventReport(event));
        }
    }

    private void initTabs(VideoFeed videoFeedConfig, String tabId, final boolean isDefaultTop) {
        Debugger.logDebug(TAG, "initTab tabId:" + tabId + ", isDefaultTop=" + isDefaultTop);

        // Experiment ids are taken from each new feed; the A/B values are only replaced when a
        // response exists, so older ones are kept otherwise.
        mExpId = videoFeedConfig.getExpId();
        mExpParam = videoFeedConfig.getExpParam();
        AbTestResponseBean abTest = CommonStatisticsKey.getInstance().getAbTestResponse("V38Adjustment");
        if (abTest != null) {
            mABTestId = abTest.getExpItemId();
            mABTestParam = abTest.getExpParam();
        }

        List<VideoTabVO> tabList = videoFeedConfig.getTabList();
        // Reset so a feed whose default tab id matches no tab opens the first tab.
        mCurrentPosition = 0;
        //totalTabHeight 可滑动的tab面板的高度
        int totalTabHeight = mRecommendTabLayout.getHeight() + ScreenUtils.getStatusBarHeight();
        // All parallel lists and the tabs are cleared together so the indices built in the loop
        // start at 0 again.
        mFragments.clear();
        mTabIds.clear();
        mTabNames.clear();
        mTabLayout.removeAllTabs();
        for (int position = 0; position < tabList.size(); position++) {
            String tabName = tabList.get(position).getName();
            mTabNames.add(tabName);
            TextView textView = (TextView) LayoutInflater.from(getContext())
                    .inflate(R.layout.main_video_template_tab_custom_view, null);
            textView.setText(tabName);
            Bundle bundle = new Bundle();
            // 保存当前界面的tab id，用于打点
            mTabIds.add(tabList.get(position).getTabId());
            // The tab whose id equals the feed's tab id is the default one: it is added selected,
            // flagged isDefaultPage and becomes mCurrentPosition.
            if (videoFeedConfig.getTabId().equals(tabList.get(position).getTabId())) {
                bundle.putBoolean("isDefaultPage", true);
                mCurrentPosition = position;
                TabLayout.Tab tab = mTabLayout.newTab().setCustomView(textView);
                mTabLayout.addTab(tab, true);

                if (tab != null && tab.getCustomView() != null) {
                    // The parent of the custom view is the tab's own view; it is tagged with the
                    // tab id so mTabClickListener can find the position from a tap.
                    View tabView = (View) tab.getCustomView().getParent();
                    tabView.setTag(mTabIds.get(position));
                    tabView.setOnClickListener(mTabClickListener);
                }
            } else {
                bundle.putBoolean("isDefaultPage", false);
                TabLayout.Tab tab = mTabLayout.newTab().setCustomView(textView);
                mTabLayout.addTab(tab, false);
                if (tab != null && tab.getCustomView() != null) {
                    View tabView = (View) tab.getCustomView().getParent();
                    tabView.setTag(mTabIds.get(position));
                    tabView.setOnClickListener(mTabClickListener);
                }
            }
            String tempTabId = tabList.get(position).getTabId();
            // Only the tab whose id matches a valid interested feed info gets "is_interested_tab";
            // the other bundles do not contain the key.
            if (InterestedFeedInfo.isValid(mInterestedFeedInfo) && mInterestedFeedInfo.getTabId().equals(tempTabId)) {
                Debugger.logDebug(TAG, "initTab name:" + tabName + " tempTabId:" + tempTabId + " is interested tab mInterestedFeedInfo:"  + mInterestedFeedInfo);
                bundle.putBoolean("is_interested_tab", true);
            }
            bundle.putString("tabId", tempTabId);
            bundle.putInt("totalTabHeight", totalTabHeight);
            bundle.putInt("tabType", tabList.get(position).getTabType());
            bundle.putString(ORIGIN_PAGE_KEY, RECOMMEND_TEMPLATE_TYPE);

            // The merged ids are added only when non-empty, so children receive no "expId" or
            // "expParam" key when no experiment is active.
            String expId = joinNonEmpty(mExpId, mPlayExpId, mABTestId);
            if (!TextUtils.isEmpty(expId)) {
                bundle.putString("expId", expId);
            }
            String expParam = joinNonEmpty(mExpParam, "", mABTestParam);
            if (!TextUtils.isEmpty(expParam)) {
                bundle.putString("expParam", expParam);
            }

            Fragment fragment;
            // Tab type 2 gets the like fragment; every other type gets the list fragment.
            if (2 == tabList.get(position).getTabType()) {
                fragment = FragmentUtils.getTemplateLikeFragment(bundle);
            } else {
                fragment = FragmentUtils.getTemplateListFragment(bundle);
            }

            mFragments.add(fragment);
        }
        // A limit equal to the tab count keeps every page alive once created instead of destroying
        // pages far from the current one.
        mViewPager.setOffscreenPageLimit(tabList.size());
        // A new adapter is made for every rebuild; with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only
        // the visible page is resumed, the others stay started.
        mViewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, mFragments);
        mViewPager.setAdapter(mViewPagerAdapter);
        // The tab id passed in wins; without it the pending id from selectTab is used once and
        // cleared, so it cannot be applied to a later rebuild.
        String selectedTab = tabId;
        if (TextUtils.isEmpty(selectedTab)) {
            selectedTab = mPendingTab;
            mPendingTab = null;
        }
        if (!TextUtil.isEmpty(selectedTab)) {
            // An id not found among the new tabs leaves the default tab chosen above.
            mViewPager.setCurrentItem(findTabPosition(selectedTab));
            MainActivity host = getMainActivity();
            if (host != null) {
                host.switchTab("select_create_tab");
            } else {
                Debugger.logDebug(TAG, "getMainActivity() is null");
            }

            StatisticsEvent event = mStatistics.createEvent("enter");
            // Tabs opened by id report "enter" with the assign Uri from the arguments, which may
            // be null and then adds no Uri params.
            addEnterParams(mAssignTabUrl, event);
            mStatistics.dispatchReport(new BaseStatistic.EventReport(event));
        } else {
            // Without a requested tab the pager shows the feed's default tab and no "enter" event
            // is sent.
            mViewPager.setCurrentItem(mCurrentPosition);
        }
    }

    private void initBackToTop(View view) {
        mBackToTopTextView = view.findViewById(R.id.back_to_top_text);
        mBackToTopImageView = view.findViewById(R.id.back_to_top_image);
        mBackToTopLayout = view.findViewById(R.id.back_to_top_layout);
        // The button starts hidden and is only shown by code outside this method.
        mBackToTopLayout.setVisibility(View.GONE);
        mBackToTopLayout.setOnClickListener(this);

        // For non-Chinese locales the label is hidden and the layout width is set to the height
        // dimension, leaving an icon-only button with equal start and end margins.
        if (!ResourceUtils.isChineseLanguage()) {
            mBackToTopTextView.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams imageLayoutParams =
                    (ViewGroup.MarginLayoutParams) mBackToTopImageView.getLayoutParams();
            imageLayoutParams.setMarginStart((int) getResources().getDimension(
                    R.dimen.main_page_back_to_top_image_margin_start_end));
            imageLayoutParams.setMarginEnd((int) getResources().getDimension(
                    R.dimen.main_page_back_to_top_image_margin_start_end));
            mBackToTopImageView.setLayoutParams(imageLayoutParams);

            ViewGroup.LayoutParams layoutParams = mBackToTopLayout.getLayoutParams();
            layoutParams.width = (int) getResources().getDimension(R.dimen.main_page_back_to_top_layout_height);
            mBackToTopLayout.setLayoutParams(layoutParams);
        }
    }

    private TimeInterpolator createScrollInterpolator() {
        // Cubic Bezier ease with control points (0.4, 0) and (0.2, 1): quick start, slow finish.
        return new PathInterpolator(0.4f, 0f, 0.2f, 1f);
    }

    private void startBackToTopLayoutAnim() {
        // Animates the width from its current value down to the height dimension over 400 ms,
        // collapsing the button to the icon; the label is hidden at once, not at the end.
        mWidthAnimator = ValueAnimator.ofInt(mBackToTopLayout.getWidth(),
                (int) getResources().getDimension(R.dimen.main_page_back_to_top_layout_height));
        mWidthAnimator.setDuration(400);
        mBackToTopTextView.setVisibility(View.GONE);
        mWidthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // getAnimatedValue returns an Object, an Integer for ofInt, so it is converted
                // through its string form.
                int width = Integer.parseInt(animation.getAnimatedValue().toString());
                ViewGroup.LayoutParams layoutParams = mBackToTopLayout.getLayoutParams();
                layoutParams.width = width;
                mBackToTopLayout.setLayoutParams(layoutParams);
            }
        });

        // Gives the icon the same margins as the non-Chinese layout so the collapsed button
        // matches it.
        ViewGroup.MarginLayoutParams imageLayoutParams =
                (ViewGroup.MarginLayoutParams) mBackToTopImageView.getLayoutParams();
        imageLayoutParams.setMarginStart((int) getResources().getDimension(
                R.dimen.main_page_back_to_top_image_margin_start_end));
        imageLayoutParams.setMarginEnd((int) getResources().getDimension(
                R.dimen.main_page_back_to_top_image_margin_start_end));
        mBackToTopImageView.setLayoutParams(imageLayoutParams);

        mWidthAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        mWidthAnimator.setInterpolator(createScrollInterpolator());
        mWidthAnimator.start();
    }


    private int findTabPosition(String tabId) {
        // indexOf gives -1 for an unknown id; only an index within mFragments updates
        // mCurrentPosition. With mTabIds [a, b, c] and three fragments, "b" returns 1, while "z"
        // returns the previous position unchanged.
        int tabPosition = mTabIds.indexOf(tabId);
        Debugger.logDebug(TAG, "findTabPositionByTabId mTabIds:" + mTabIds + ",tabPosition:" + tabPosition);
        if (tabPosition >= 0 && tabPosition <= mFragments.size() - 1) {
            mCurrentPosition = tabPosition;
        } else {
            Debugger.logDebug(TAG, "tab not found:" + tabPosition);
        }
        return mCurrentPosition;
    }

    @Override
    public void onResume() {
        super.onResume();
        isNFragmentApplyed = false;
        // Reloads only while the load layout and its data load view are both visible, which is the
        // case after showEmpty; the loading, timeout and no-network layouts hide the data load
        // view.
        if (View.VISIBLE == mLoadViewLayout.getVisibility() &&
                View.VISIBLE == mDataLoadView.getVisibility()) {
            loadData();
        }
        refreshOnResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears all pending messages so a queued timeout cannot reach the ViewModel after the
        // fragment is destroyed.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (null != mViewModel) {
            mViewModel.stopIdentify();
        }
        dismissTipView();

        // Update listeners are removed before cancelling so no last frame writes layout params to
        // the destroyed view.
        if (mWidthAnimator != null) {
            mWidthAnimator.removeAllUpdateListeners();
            mWidthAnimator.cancel();
        }
        if (mBackToTopAnimator != null) {
            mBackToTopAnimator.removeAllUpdateListeners();
            mBackToTopAnimator.cancel();
        }
        // Resets the stored "has_show_not_wifi_toast" flag to false when the page is destroyed.
        VideoUtils.saveBoolean(getContext(), "has_show_not_wifi_toast", false);
        UserActivityManager.getInstance().setListener(null);

        VersionUpdateManager.getInstance().removeClearListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onViewCreated, so the receiver lives exactly as long as the
        // view.
        unregisterNetReceiver();
    }

    @Override
    public void onClearInterestedFeedInfo() {
        // Drops the interested info so later loadData calls no longer redirect, and points the
        // target back at the argument tab.
        mTargetTabId = mOrgTabId;
        mInterestedFeedInfo = null;
    }

    /**
     * @description 初始化Tablayout
     */
    private void initTabLayout(View view) {
        mViewPager = view.findViewById(R.id.viewpager);
        mTabLayout = view.findViewById(R.id.tablayout);
        mTabLayout.setSelectedTabIndicator(0);
        mRecommendTabLayout = view.findViewById(R.id.recommend_tab_layout);
        mDisplayFilter = view.findViewById(R.id.iv_filter_display);
        mDisplayFilter.setOnClickListener(this);

        // Keeps the TabLayout selection in step when the user swipes the pager.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Runs for both taps and swipes, and also when addTab selects the default tab in
                // initTabs.
                int position = tab.getPosition();
                mViewPager.setCurrentItem(position);
                // Tabs without a custom view move the pager but skip reporting and the show and
                // hide hooks.
                if (tab.getCustomView() == null) {
                    return;
                }
                String tabId = mTabIds.get(position);
                // Reports "slide" only when the selection was not started by a tap and is not the
                // first one after the fragment was created.
                if (mTabChangeEnabled && mTabSelectReady) {
                    reportTabSelect(tabId, "slide", false);
                }

                // The previous child is hidden before the new one is shown; reselecting the same
                // position only shows it again.
                if (mCurrentPosition != position) {
                    notifyFragmentHide(mCurrentPosition);
                    mCurrentPosition = position;
                }
                notifyFragmentShow(position);
                mTabChangeEnabled = true;
                mTabSelectReady = true;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * @description 初始化加载动画和空白页面
     */
    private void initLoadViews(View view) {
        mNothingView = view.findViewById(R.id.nothing_view);
        mContentLayout = view.findViewById(R.id.content_layout);
        mLoadImageView = view.findViewById(R.id.tab_loading);
        mLoadViewLayout = view.findViewById(R.id.loading_view_layout);
        mLoadView = view.findViewById(R.id.loading_view);
        mDataLoadView = view.findViewById(R.id.data_load_view);
        // Tapping the data load view retries the whole feed load, timeout included.
        mDataLoadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        mDataLoadView.setSettingListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings button of the data load view only reports a "click" event here.
                StatisticsEvent event = mStatistics.createEvent("click");
                event.putParam("item_id", "setup");
                event.putParam("experience_id", TextUtils.isEmpty(joinNonEmpty(mExpId, mPlayExpId, mABTestId)) ?
                        "" : joinNonEmpty(mExpId, mPlayExpId, mABTestId));
                event.putParam("experience_parameter", TextUtils.isEmpty(joinNonEmpty(mExpParam, "", mABTestParam)) ? "" : joinNonEmpty(mExpParam, "", mABTestParam));
                mStatistics.dispatchReport(new BaseStatistic.EventReport(event));
            }
        });
    }

    private void showNothingFragment() {
        // Created and added once; commitNowAllowingStateLoss attaches it at once so
        // setNothingVisible can call it straight after, even after state was saved.
        if (mNFragment == null) {
            mNFragment = new MainNothingFragment();
            getChildFragmentManager().beginTransaction()
                    .add(R.id.nothing_view, mNFragment).commitNowAllowingStateLoss();
        }
    }

    public void addEnterParams(Uri uri, StatisticsEvent event) {
        // A null Uri adds nothing, not even the experience ids.
        if (uri == null) {
            return;
        }

        // For a query such as "id=5&start_from=push" this puts enter_page_value "5" and
        // enter_source "push".
        String id = uri.getQueryParameter(MSG_QUERY_VALUE);
        if (!TextUtils.isEmpty(id)) {
            event.putParam("enter_page_value", id);
        }
        event.putParam("enter_page_type", "create_tab");

        String source = uri.getQueryParameter("start_from");
        if (!TextUtils.isEmpty(source)) {
            // For this source value the type read by TripartiteApplicationUtils replaces it,
            // unless that type is empty.
            if ("pictorial_video".equals(source)) {
                String type = TripartiteApplicationUtils.getPictorialType(uri);
                if (!TextUtils.isEmpty(type)) {
                    source = type;
                }
            }
            event.putParam("enter_source", source);
        }
        String message = uri.getQueryParameter(MSG_MESSAGE_ID);
        if (!TextUtils.isEmpty(message)) {
            event.putParam("message_id", message);
        }
        String extraInfo = uri.getQueryParameter(MSG_JSON_EXTRA);
        if (!TextUtils.isEmpty(extraInfo)) {
            // Each entry of the JSON object becomes its own param; a value that does not parse
            // into a map is skipped.
            Map<String, String> extraMap =
                    JsonUtil.fromJsonType(extraInfo, new TypeToken<Map<String, String>>() {
                    });
            if (extraMap != null) {
                for (String key : extraMap.keySet()) {
                    event.putParam(key, extraMap.get(key));
                }
            }
        }
        // Experience params are written last, so they replace any same-named keys from the extra
        // JSON.
        event.putParam("experience_id", TextUtils.isEmpty(joinNonEmpty(mExpId, mPlayExpId, mABTestId)) ? "" :
                joinNonEmpty(mExpId, mPlayExpId, mABTestId));
        event.putParam("experience_parameter", TextUtils.isEmpty(joinNonEmpty(mExpParam, "", mABTestParam)) ? "" :
                joinNonEmpty(mExpParam, "", mABTestParam));
    }

    private void notifyFragmentShow(int position) {
        // Out-of-range positions are skipped; with an empty list size - 1 is -1, so even position
        // 0 is ignored.
        if (position >= 0 && position <= mFragments.size() - 1) {
            Fragment fragment = mFragments.get(position);
            if (fragment instanceof IFragment) {
                ((IFragment) fragment).refreshData();
            }
        }
    }

    private void notifyFragmentHide(int position) {
        if (position >= 0 && position <= mFragments.size() - 1) {
            Fragment fragment = mFragments.get(position);
            if (fragment instanceof IFragment) {
                ((IFragment) fragment).initView();
            }
        }
    }

    private void setNothingVisible(boolean visible) {
        // Showing creates the fragment lazily and marks the top record as scrolled; hiding uses
        // INVISIBLE and only informs the fragment if it exists.
        if (visible) {
            showNothingFragment();
            mNothingView.setVisibility(View.VISIBLE);
            mNFragment.updateNetState(true);
            MainRecyclerViewTopRecord.getInstance().setScrolled(true);
        } else {
            mNothingView.setVisibility(View.INVISIBLE);
            if (mNFragment != null) {
                mNFragment.updateNetState(false);
            }
        }
    }

    /**
     * The only layout that shows the pager and tabs; it also hides the loading views.
     */
    private void showContent() {
        mViewPager.setVisibility(View.VISIBLE);
        mRecommendTabLayout.setVisibility(View.VISIBLE);
        mTabLayout.setVisibility(View.VISIBLE);
        mLoadImageView.setVisibility(View.GONE);
        mLoadViewLayout.setVisibility(View.GONE);
        mLoadView.setVisibility(View.GONE);
        setNothingVisible(false);
    }

    private void showEmpty() {
        mViewPager.setVisibility(View.GONE);
        mRecommendTabLayout.setVisibility(View.GONE);
        mLoadViewLayout.setVisibility(View.VISIBLE);
        mLoadView.setVisibility(View.GONE);
        // The tab layout keeps its visibility here; only the pager and recommend layout are
        // hidden.
        mDataLoadView.showNoData(getString(R.string.make_same_video_no_template));
        setNothingVisible(false);
    }

    /**
     * The data load view is hidden so its retry tap cannot start a second load while this one
     * runs.
     */
    private void showLoading() {
        mViewPager.setVisibility(View.GONE);
        mRecommendTabLayout.setVisibility(View.GONE);
        mTabLayout.setVisibility(View.GONE);
        mLoadImageView.setVisibility(View.GONE);
        mLoadViewLayout.setVisibility(View.VISIBLE);
        mLoadView.setVisibility(View.VISIBLE);
        mDataLoadView.setVisibility(View.GONE);
        setNothingVisible(false);
    }

    /**
     * Apart from the method name this is the same layout as showNoNetwork; both rely on the
     * fragment in nothing_view.
     */
    private void showNetworkTimeout() {
        mViewPager.setVisibility(View.GONE);
        mRecommendTabLayout.setVisibility(View.GONE);
        mLoadViewLayout.setVisibility(View.VISIBLE);
        mLoadView.setVisibility(View.GONE);
        mDataLoadView.setVisibility(View.GONE);
        setNothingVisible(true);
    }

    private void showNoNetwork() {
        mViewPager.setVisibility(View.GONE);
        mRecommendTabLayout.setVisibility(View.GONE);
        mLoadViewLayout.setVisibility(View.VISIBLE);
        mLoadView.setVisibility(View.GONE);
        mDataLoadView.setVisibility(View.GONE);
        setNothingVisible(true);
    }

    public void dismissTipView() {
        // Does nothing while no tip view is set.
        if (mCommonTipView != null) {
            mCommonTipView.dismissAndRelease();
        }
    }

    private MainActivity getMainActivity() {
        // Null when the fragment sits in any other activity; callers log and skip the host tab
        // switch then.
        if (mActivity instanceof MainActivity) {
            return (MainActivity) mActivity;
        }
        return null;
    }

    /**
     * Keeps its own copy of the fragment list and supplies it by position; the overrides make a
     * rebuilt list replace the pages it previously showed.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {

        private FragmentManager fragmentManager;
        private List<Fragment> fragments = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm, int behavior, List<Fragment> fragments) {
            super(fm, behavior);
            fragmentManager = fm;
            setFragments(fragments);
        }

        public void setFragments(List<Fragment> lFragments) {
            // The list is left unchanged when the activity is gone or finishing.
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (!fragments.isEmpty()) {
                fragments.clear();
            }
            fragments.addAll(lFragments);
            // A failed notify is logged and returns early, leaving the offscreen limit as it was.
            try {
                notifyDataSetChanged();
            } catch (IllegalStateException e) {
                Debugger.logDebug(TAG, "updateFragmentList(), " + e.getMessage());
                return;
            }
            mViewPager.setOffscreenPageLimit(fragments.size());
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public long getItemId(int position) {
            // The id is the fragment's hash, so new fragment instances get new ids and are not
            // matched with earlier pages of the same position.
            return fragments.get(position).hashCode();
        }

        @Override
        public int getItemPosition(Object object) {
            // object is Fragment type.
            return (((Fragment) object).isAdded() && fragments.contains(object)) ? fragments.indexOf(object) : POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class may return a fragment it already has under this page id; when it is
            // not the list entry, the list fragment is added to the container instead.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            Fragment newFragment =  fragments.get(position);
            if (fragment == newFragment) {
                return fragment;
            }
            fragmentManager.beginTransaction().add(
                    container.getId(), newFragment).commitAllowingStateLoss();
            return newFragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Fragment fragment = (Fragment) object;
            // Fragments still in the list go through the base class; any other is removed, unless
            // state was already saved.
            if (fragments.contains(fragment)) {
                super.destroyItem(container, position, object);
                return;
            }
            if (!isStateSaved()) {
                fragmentManager.beginTransaction().remove((Fragment) object).commitAllowingStateLoss();
            }
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager saves no state for its pages.
            return null;
        }
    }

    @Override
    public void onClick(View view) {
        //防止快速点击错误显示的问题
        if (ClickUtil.isFastClick()) {
            Debugger.logWarn(TAG, "onClick() isDoubleClick v = " + view);
            return;
        }
        if (view.getId() == R.id.iv_filter_display) {
            // The filter opens with the current tab id, except that ids "3" and "2" are sent as an
            // empty string.
            if (mTabIds != null && mTabIds.size() > 0) {
                String selectTabId;
                if ("3".equals(mTabIds.get(mCurrentPosition))) {
                    selectTabId = "";
                } else {
                    selectTabId = mTabIds.get(mCurrentPosition);
                }
                ARouter.getInstance().build("/template/filter_template")
                        .withString("selected_tab_id",
                                selectTabId.equals("2") ? "" : selectTabId)
                        .navigation();
            }
        } else if (view.getId() == R.id.back_to_top_layout) {
            // The back-to-top tap only reports a "click" event here.
            StatisticsEvent event = mStatistics.createEvent("click");
            event.putParam("item_id", "toptab");
            event.putParam("experience_id", TextUtils.isEmpty(mExpId) ? "" : mExpId);
            event.putParam("experience_parameter", TextUtils.isEmpty(mExpParam) ? "" : mExpParam);
            mStatistics.dispatchReport(new BaseStatistic.EventReport(event));
        }
    }

    @Override
    public String getPageId() {
        return getClass().getSimpleName();
    }

    @Override
    public String getPageKey() {
        // Class name plus hash code, so each instance has its own exposure key.
        return getPageId() + "-" + hashCode();
    }

    /**
     * Clears mTabChangeEnabled before checks, so the next onTabSelected does not report "slide"
     * even if this tap reports nothing.
     */
    private View.OnClickListener mTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mTabChangeEnabled = false;
            String tabId = (String) v.getTag();
            // Uses the tab id from the tag, so the position stays correct after tabs are rebuilt.
            int position = mTabIds.indexOf(tabId);
            TabLayout.Tab tab = mTabLayout.getTabAt(position);
            if (tab == null) {
                return;
            }
            if (tab.getCustomView() == null) {
                return;
            }
            reportTabSelect(tabId, "click", false);

        }
    };

    private void reportTabSelect(String tabId, String operType, boolean isMark) {
        // Nothing is sent while no tabs exist.
        if (mTabIds == null || mTabIds.isEmpty()) {
            return;
        }

        StatisticsEvent event = mStatistics.createEvent("tab_select");
        event.putParam("tab_id", tabId);
        event.putParam("oper_type", operType);
        // Callers here always pass false, so is_mark is "0".
        if (isMark) {
            event.putParam("is_mark", "1");
        } else {
            event.putParam("is_mark", "0");
        }
        event.putParam("tab_type", "1");
        event.putParam("experience_id", TextUtils.isEmpty(joinNonEmpty(mExpId, mPlayExpId, mABTestId)) ?
                "" : joinNonEmpty(mExpId, mPlayExpId, mABTestId));
        event.putParam("experience_parameter", TextUtils.isEmpty(joinNonEmpty(mExpParam, "", mABTestParam)) ?
                "" : joinNonEmpty(mExpParam, "", mABTestParam));
        mStatistics.dispatchReport(new BaseStatistic.EventReport(event));
        // setValue must run on the main thread; template list fragments listening on this channel
        // receive isMark.
        LiveDataBus.getInstance().getChannel("notice_template_list_fragment_from_show_label").setValue(isMark);
    }

    private String joinNonEmpty(String user, String serv, String server) {
        // Joins the non-empty values with commas in argument order: ("a", "", "c") gives "a,c" and
        // all empty or null values give "".
        StringBuffer allExp = new StringBuffer();
        if (!TextUtils.isEmpty(user)) {
            allExp.append(user);
        }
        if (!TextUtils.isEmpty(serv)) {
            if (allExp.length() > 0) {
                allExp.append(",");
            }
            allExp.append(serv);
        }
        if (!TextUtils.isEmpty(server)) {
            if (allExp.length() > 0) {
                allExp.append(",");
            }
            allExp.append(server);
        }
        return allExp.toString();
    }

    public void registerNetReceiver() {
        // The receiver object is reused, but every call registers it again.
        if (mNetReceiver == null) {
            mNetReceiver = new NetWorkStateReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        getContext().registerReceiver(mNetReceiver, intentFilter);
    }

    public void unregisterNetReceiver() {
        if (mNetReceiver != null) {
            getContext().unregisterReceiver(mNetReceiver);
        }
    }

    public class NetWorkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the network state itself instead of the intent extras and posts it with
            // postValue, which may be called off the main thread.
            boolean isNetworkAvailable = NetworkUtils.isNetworkActive(getContext());
            LiveDataBus.getInstance().getChannel("notice_net_change").postValue(isNetworkAvailable);
        }
    }
}
