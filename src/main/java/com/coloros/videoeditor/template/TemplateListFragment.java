/*
 * Shows one tab of a staggered-grid video template feed, with a banner, topic cards, an
 * interest-label card, pull-to-refresh and load-more. It runs in one of several modes chosen by
 * the "key_from" argument: personal page, camera, filter, or the default make-same-video list.
 * onViewCreated wires things in a fixed order: route injection, arguments, statistics, banner,
 * recycler view, view models, then event-bus observers. Each feed result from the view model goes
 * through processData. On success, handleFeed merges feeds with cards and labels for
 * TemplateRecyclerAdapter; empty, loading and error results swap in skeleton or placeholder rows.
 * Scroll callbacks drive paging, exposure reporting and the shared top-of-list record, while
 * mExpId and mExpParam gather experiment ids that are attached to load, slide, click and exposure
 * reports.
 */
package com.coloros.videoeditor.template;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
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

import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.common.FolderConstants;
import com.coloros.common.base.IFragment;
import com.coloros.common.data.CameraInfo;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.Status;
import com.coloros.common.ui.MainRecyclerViewTopRecord;
import com.coloros.common.ui.TemplateListRecyclerView;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.IntentDataHolder;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.PrefUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.editor._api.IUpdateProvider;
import com.coloros.videoeditor.editor.pojo.update.InterestedFeedInfo;
import com.coloros.videoeditor.template.adapter.TemplateCardViewHolder;
import com.coloros.videoeditor.template.adapter.TemplateInterestViewHolder;
import com.coloros.videoeditor.template.adapter.TemplateRecyclerAdapter;
import com.coloros.videoeditor.template.data.report.BannerResponseData;
import com.coloros.videoeditor.template.feedplay.FeedVideosPlayManager;
import com.coloros.videoeditor.template.pojo.BaseVideoFeedVO;
import com.coloros.videoeditor.template.pojo.UserInterestLabelVO;
import com.coloros.videoeditor.template.pojo.VideoFeed;
import com.coloros.videoeditor.template.pojo.VideoFeedCardVO;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;
import com.coloros.videoeditor.template.templatefilter.TemplateFilterViewModel;
import com.coloros.videoeditor.template.ui.ClickMaskGuideView;
import com.coloros.videoeditor.template.ui.MainBannerView;
import com.coloros.videoeditor.template.ui.SlidingGuideMaskView;
import com.coloros.videoeditor.template.user.PersonalPageActivity;
import com.coloros.videoeditor.template.utils.TemplateUtil;
import com.coloros.videoeditor.template.viewholder.BaseTypeViewHolder;
import com.coloros.videoeditor.template.viewholder.TemplateTypeViewHolder;
import com.coloros.videoeditor.template.viewmodel.CameraListViewModel;
import com.coloros.videoeditor.template.viewmodel.PersonalPageViewModel;
import com.coloros.videoeditor.template.viewmodel.TemplateLabelViewModel;
import com.coloros.videoeditor.template.viewmodel.TemplateViewModel;
import com.garberex.responsiveui.config.ResponsiveUIConfig;
import com.garberex.responsiveui.config.UIConfig;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.pribelio.exposure.ExposureManager;
import com.pribelio.exposure.ExposurePage;
import com.pribelio.exposure.ExposureUploader;
import com.pribelio.exposure.bean.ExposureInfo;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.IStatistics;
import com.pribelio.statistic.StatManager;
import com.coloros.videoeditor.util.StatisticsHelper;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.PersonalPageStatistic;
import com.pribelio.statistic.impl.TemplateStatistics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements the IFragment selection callbacks (refreshData when its tab is selected, initView
 * when it is deselected), the adapter's page-change listener, and IStatistics, whose page id and
 * page key identify this fragment to the exposure manager.
 */
public class TemplateListFragment extends Fragment implements IFragment, TemplateRecyclerAdapter.OnNotifyPageChangedListener, IStatistics {
    private static final String TAG = "TemplateListFragment";
    private StaggeredGridLayoutManager mStaggeredLayoutManager;
    /**
     * The concrete type depends on mFromKey (see initViewModels); the filter and camera subclasses
     * are reached elsewhere through instanceof checks and casts.
     */
    protected TemplateViewModel mViewModel;
    private Activity mActivity;
    private PersonalPageStatistic mPersonalPageStatistic;
    private ExposurePage mExposurePage;
    private ExposureUploader.UploadListener mUploadListener;
    private TemplateListRecyclerView mRecyclerView;
    private RefreshLayout mRefreshLayout;
    protected LiveData<Resource<VideoFeed>> mFeedLiveData;
    protected TemplateLabelViewModel mLabelViewModel;
    protected TemplateRecyclerAdapter mAdapter;
    private String mTabParam;
    private int mTabType;
    private boolean mClickable;
    private String mPersonalTabType;
    private String mFromKey;
    private Bundle mBundle;
    private String mCameraStartFrom;
    private String mExpId;
    /**
     * Starts from the "expId" argument and grows over time: handleFeed and the play-exp-id
     * observer append new ids with joinParams, e.g. "100" becomes "100,200".
     */
    private String mExpParam;
    /**
     * Last experiment id taken from a feed response; handleFeed compares against it so the same id
     * is not appended again on the next page.
     */
    private String mLastExpId;
    private String mLastExpParam;
    private String mPlayExpId;
    /**
     * The default tab reuses the view model's cached feed resource instead of issuing a fresh
     * request on first show.
     */
    private boolean mIsDefaultPage;
    /**
     * 当前已加载出的tab
     */
    private List<String> mLoadedTabs = new ArrayList<>();
    /**
     * 当前选择的兴趣标签列表
     */
    private List<UserInterestLabelVO.InterestLabelVO> mLabelList = new ArrayList<>();
    protected TemplateStatistics mStatistics;
    private CameraInfo mCameraInfo;
    /**
     * True while skeleton or placeholder rows stand in for feeds. prepareRecyclerLayout clears
     * those rows on the next success, and back-to-top does nothing while it holds.
     */
    private boolean mEmptyState = false;
    /**
     * Set by showPlaceholder so the next onResume reloads; cleared by prepareRecyclerLayout once
     * real data arrives.
     */
    private boolean mNeedRefresh = false;
    private UpdateLikeTabReceiver mUpdateLikeTabReceiver;
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * From the "totalTabHeight" argument; added to the refresh layout's height to give the lower
     * edge of the area in which items count as exposed.
     */
    private int mTotalTabHeight;
    /**
     * Milliseconds: delay before a refresh animation finishes and before the idle slide report
     * runs.
     */
    private int mLoadDelay = 500;
    private MainBannerView mMainBannerView;
    /**
     * 个人主页是否需要url来刷新数据
     */
    private boolean mPersonalDataLoaded = true;
    private boolean mHasBanner = false;
    /**
     * 刷新或加载更多触发时为true，滑动停止后不再上报滑动事件
     */
    private boolean mLoadTriggered;
    /**
     * Stays true until the first onResume; scroll-to-position events that arrive earlier are
     * ignored.
     */
    private boolean mFirstResume = true;
    private Handler mHandler = new Handler();
    /**
     * Tells the first onViewCreated apart from later view recreations. The first one uses the
     * cached feed or waits for onResume; later ones reload.
     */
    private boolean mIsFirstInit = true;
    private boolean mShowLabel = false;
    private boolean mScrollIdle = true;
    /**
     * 当前可见item最大位置
     */
    private int mLastVisiblePosition;
    /**
     * 当前可见item最小位置
     */
    private int mFirstVisiblePosition;
    /**
     * 当前可完全视见item最小位置
     */
    private int mFirstCompletelyVisiblePosition;
    /**
     * 当前处于滑动状态，0：空闲 1：拖拽 2：抛掷
     */
    private int mScrollState;
    private FeedVideosPlayManager mFeedVideosPlayManager;
    private List<BaseVideoFeedVO> mVideoFeedList = new ArrayList<>();
    /**
     * Feed index of the playing item, -1 when none; the adapter notifications for it use this
     * index plus one.
     */
    private int mCurrentPlayPosition = -1;
    private boolean mDelayPlay = false;
    private boolean mPlaying = false;
    private long mSelectedTime;
    /**
     * Whether this tab is the selected one; startPlay refuses to start while false.
     */
    private boolean mSelected = true;
    private String mTabIdArg = "";
    private String mClipIntervalArg = "";
    private String mDurationIntervalArg = "";
    private boolean mFilterFlag = true;
    private VideoFeedVO mGuideFeedVO;
    /**
     * Decided once in initArguments. handleFeed marks at most one feed per first page as the guide
     * feed and keeps it in mGuideFeedVO so dismissClickGuide can clear it.
     */
    private boolean mGuideShowing = false;

    private boolean mIsInterestedTab = false;
    private boolean mShowRecommend = false;
    private InterestedFeedInfo mInterestedFeedInfo = null;
    /**
     * Non-empty while a followed feed must lead the interested tab. Loads then go through
     * loadFeedPage with this id, and processData clears it once that feed comes back first.
     */
    private String mInterestedFeedId = "";
    /**
     * When the list is further down than this, go-to-top first jumps here, so the smooth scroll
     * covers at most this many items.
     */
    private int mPageThreshold = 10;
    private boolean mVisibleTabSelected = false;
    /**
     * Grid column count: 4 when the device is unfolded, 2 when folded, otherwise left at its last
     * value.
     */
    private int mSpanCount = 2;
    /**
     * Filled by ARouter injection in injectRoutes; it must be set before initArguments reads it
     * for an interested tab.
     */
    protected IUpdateProvider mIUpdateProvider;
    private TemplateTypeViewHolder.OnCurrentPlayVideoFeedVOListener mOnPlayListener = new TemplateTypeViewHolder.OnCurrentPlayVideoFeedVOListener() {

        @Override
        public void onPlayStateChanged(VideoFeedVO videoFeedVO, int playStatus) {
            Debugger.logDebug(TAG, "currentPlayVideoFeedVO(), playStatus =  " + playStatus);

            // Statuses 0, 4 and 5 first clear the current play position and then prepare playback;
            // status 1 prepares without clearing; any other status is ignored.
            if (playStatus == 0 | playStatus == 5 | playStatus == 4) {
                mCurrentPlayPosition = -1;
                prepareForPlayVideo(videoFeedVO);
            } else if (playStatus == 1) {
                prepareForPlayVideo(videoFeedVO);
            }
        }
    };
    /**
     * Reload button on a placeholder row. It reports a "reload" click, tagged with the tab id only
     * in make-same-video and camera modes, then requests data again.
     */
    private View.OnClickListener mOnReloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StatisticsEvent eventData = mStatistics.createEvent("click");
            if ("from_make_same_video".equals(mFromKey) || "from_make_camera_video".equals(mFromKey)) {
                eventData.putParam("tab_id", mTabParam);
            }
            eventData.putParam("item_id", "reload");
            eventData.putParam("experience_id", TextUtils.isEmpty(mExpId) ? "" : mExpId);
            eventData.putParam("experience_parameter", !TextUtils.isEmpty(mExpParam) ? mExpParam : "");
            mStatistics.dispatchReport(new BaseStatistic.EventReport(eventData));
            loadData();
        }
    };
    private MainBannerView.OnBannerClickListener mOnBannerClickListener = new MainBannerView.OnBannerClickListener() {
        @Override
        public void onBannerClick(int uriType, String token, int bannerId, String bannerName, int pos, String tabId) {
            // Rapid repeat clicks are dropped. Otherwise the banner's fields are packed into a
            // Bundle and posted on the "template_banner" bus channel; this class only publishes
            // it.
            if (ClickUtil.isFastClick()) {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putInt("url_type", uriType);
            bundle.putString("jump_url", token);
            bundle.putInt("banner_id", bannerId);
            bundle.putString("banner_tab", tabId);
            bundle.putString("banner_title", bannerName);
            bundle.putInt("position", pos);
            LiveDataBus.getInstance().channel("template_banner").setValue(bundle);
        }

    };
    private TemplateRecyclerAdapter.OnInterestLabelClickListener mOnLabelClickListener = new TemplateRecyclerAdapter.OnInterestLabelClickListener() {
        @Override
        public void onInterestLabelClick(final String flag) {
            if (ClickUtil.isFastClick()) {
                return;
            }
            //隐藏置顶
            LiveDataBus.getInstance().with("notify_template_layout_top", String.class).setValue("0");
            // After 350 ms, ends any running refresh and starts a new one, then sends the chosen
            // labels to the label view model. That model's success result triggers loadTabData
            // (see initViewModels).
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.equals(flag, "1")) {
                        mShowRecommend = true;
                    }
                    mRefreshLayout.finishRefresh();
                    mRefreshLayout.autoRefresh();
                    Debugger.logDebug(TAG, "CONFIRM_CLICK : mLabelList size = " + mLabelList.size() + " , data = " + mLabelList.toString());
                    // Only flag "1" sends ids, joined with commas (ids 3 and 8 give "3,8"); any
                    // other flag sends an empty string. Only "1" sets mShowRecommend, which makes
                    // the next successful feed show a toast.
                    StringBuilder selectText = new StringBuilder();
                    if (TextUtils.equals(flag, "1")) {
                        for (int i = 0; i < mLabelList.size(); i++) {
                            selectText.append(mLabelList.get(i).getId());
                            if (i != mLabelList.size() - 1) {
                                selectText.append(",");
                            }
                        }
                    }
                    mLabelViewModel.loadLabel(selectText.toString(), flag);
                }
            }, 350L);
        }
    };

    /**
     * Replaces the list with a feed list sent by local broadcast. Existing feeds are cleared, the
     * new list is added, the staggered layout manager is restored if a placeholder swapped it out,
     * and for tab type 2 the adapter's page number is synced to the view model.
     */
    public class UpdateLikeTabReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_update_video_feed_vo_list")) {
                Bundle args = intent.getBundleExtra("key_update_video_feed_vo_list_data");
                if (args != null) {
                    @SuppressWarnings("unchecked") List<BaseVideoFeedVO> videoFeedVOList = (List<BaseVideoFeedVO>) args.getSerializable("key_update_video_feed_vo_list");
                    if (mAdapter != null) {
                        Debugger.logDebug(TAG, "update like list");
                        if (mAdapter.hasDisplayableFeeds()) {
                            mAdapter.clearFeeds();
                        }
                        mAdapter.addFeeds(videoFeedVOList, mTabType);
                        if (!(mRecyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager)) {
                            mRecyclerView.setLayoutManager(mStaggeredLayoutManager);
                        }
                        if (2 == mTabType) {
                            mAdapter.setCurrentPage(mViewModel.getCurrentPage());
                        }
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root gets no layout params from the container.
        return View.inflate(getContext(), R.layout.template_list_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters. Injection supplies mIUpdateProvider for initArguments. initArguments sets
        // mFromKey and mActivity, which pick the statistics object and are needed by the broadcast
        // manager. mStatistics must exist before the banner, adapter and view models bind it. The
        // adapter and refresh layout must exist before view model observers call processData.
        injectRoutes();
        initArguments();
        initStatistics(view.getContext());
        initBannerView();
        initRecyclerView(view);
        initViewModels();
        registerLiveDataObservers();
        Debugger.logDebug(TAG, "onViewCreated mIsFirstInit =" + mIsFirstInit + ",mIsDefault = " + mIsDefaultPage);

        // Camera mode loads nothing here. On the first view creation only the default tab shows
        // the view model's cached feed, and other tabs wait for loadDataIfNeeded in onResume; a
        // recreated view reloads.
        if (!"from_make_camera_video".equals(mFromKey)) {
            if (mIsFirstInit) {
                mIsFirstInit = false;
                if (mIsDefaultPage) {
                    processData(mViewModel.getFeedResource());
                }
            } else {
                loadData();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Debugger.logDebug(TAG, "onResume()");
        // Clearing mFirstResume lets the scroll-to-position observer act from now on.
        mFirstResume = false;
        loadDataIfNeeded();
        // mNeedRefresh is set whenever a placeholder was shown, so coming back to the fragment
        // retries the load.
        if (mNeedRefresh) {
            loadData();
        }
        if ("from_make_same_video".equals(mFromKey) || "from_make_camera_video".equals(mFromKey)) {
            StatisticsEvent eventData = mStatistics.createEvent("enter");
            eventData.putParam("tab_id", mTabParam);
            mStatistics.dispatchReport(new BaseStatistic.EventReport(eventData));
        }

        if (mActivity != null && !mActivity.isFinishing()) {
            ExposureManager.getInstance(mActivity).sendExposure(mExposurePage);
        }

        if (mMainBannerView != null) {
            mMainBannerView.startRolling();
            mMainBannerView.setShowing(true);
        }
        // Adds an observer on the server config map on each resume; its results go to
        // applyShareConfig.
        observeTemplateData();
    }

    @Override
    public void refreshData() {
        Debugger.logDebug(TAG, "onSelected()");
        mSelected = true;
        mVisibleTabSelected = true;
        mSelectedTime = System.currentTimeMillis();
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        Debugger.logDebug(TAG, "onSelected(), prepareForPlay.");
        prepareForPlay();
    }

    @Override
    public void initView() {
        Debugger.logDebug(TAG, "onUnSelected()");
        mSelected = false;
        mVisibleTabSelected = false;
        if (mCurrentPlayPosition != -1) {
            stopPlayNormal();
        }
        long duration = System.currentTimeMillis() - mSelectedTime;
        if (("from_make_same_video".equals(mFromKey) || "from_make_camera_video".equals(mFromKey))
                && duration > 50L) {
            if (mStatistics != null) {
                StatisticsEvent eventData = mStatistics.createEvent("tab_duration");
                eventData.putParam("page_duration", String.valueOf(duration));
                eventData.putParam("tab_id", mTabParam);
                mStatistics.dispatchReport(new BaseStatistic.EventReport(eventData));
            }
        }
        if (mMainBannerView != null) {
            mMainBannerView.setShowing(false);
            mMainBannerView.stopRolling();
        }

        ExposureManager.getInstance(mActivity).uploadCachedExposure(getPageKey());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Debugger.logDebug(TAG, "onDestroy()");
        // Undoes the addUploadListener call made in initStatistics.
        ExposureManager.getInstance(mActivity).removeUploadListener(mUploadListener);

        if (mMainBannerView != null) {
            mMainBannerView.release();
        }
    }

    private void initBannerView() {
        // Created in code and later handed to the adapter by updateBanner; it reports clicks
        // through mStatistics, so initStatistics must run first.
        mMainBannerView = new MainBannerView(getContext());
        mMainBannerView.bindStatistic(mStatistics, "select", getPageId());
    }

    private void observeTemplateData() {
        mViewModel.fetchTemplateMap().observe(this, resource -> applyShareConfig(resource));
    }

    @SuppressWarnings("unchecked")
    private void applyShareConfig(Resource resource) {
        if (resource.status != Status.SUCCESS) {
            return;
        }
        Map<String, String> configMap = (Map<String, String>) resource.data;
        if (configMap == null) {
            return;
        }
        Set<String> mapSet = configMap.keySet();
        for (String key : mapSet) {
            if (TextUtils.equals(key, "showWeChat")) {
                VideoUtils.saveBoolean(getContext(), "wechat_share_is_open", TextUtils.equals(configMap.get(key), "1"));
            }
            if (TextUtils.equals(key, "showShare")) {
                VideoUtils.saveBoolean(getContext(), "template_share_is_open", TextUtils.equals(configMap.get(key), "1"));
            }
            if (TextUtils.equals(key, "showQQ")) {
                VideoUtils.saveBoolean(getContext(), "is_qq_share_use_default_iamge", TextUtils.equals(configMap.get(key), "1"));
            }
            if (TextUtils.equals(key, "showMinePictorial")) {
                VideoUtils.saveBoolean(getContext(), "show_mine_pictorial", TextUtils.equals(configMap.get(key), "1"));
            }
            if (TextUtils.equals(key, "showCompilePictorial")) {
                VideoUtils.saveBoolean(getContext(), "show_compile_pictorial", TextUtils.equals(configMap.get(key), "1"));
            }
        }
    }

    private void initStatistics(Context context) {
        // Both statistics objects share the app launch timestamp; the exposure page reports
        // through the personal-page one only when the fragment is opened from the personal page.
        mStatistics = new TemplateStatistics(getPageId());
        mStatistics.initWithStartTime(context, AppLaunchStatistics.getInstance().getStartTimestamp());

        mPersonalPageStatistic = new PersonalPageStatistic(getPageId());
        mPersonalPageStatistic.initWithStartTime(context, AppLaunchStatistics.getInstance().getStartTimestamp());

        // The referrer recorded for this class name becomes the personal-page statistic's previous
        // page id.
        String oldReferrer =  StatisticsHelper.getPrePageIdOf(getClass().getSimpleName());
        mPersonalPageStatistic.setPrePageId(oldReferrer);
        TemplateStatistics statistics = mStatistics;
        if ("from_personal_page".equals(mFromKey)) {
            statistics = mPersonalPageStatistic;
        }
        mExposurePage = new ExposurePage(statistics, this) {

            @Override
            public List<ExposureInfo> getExposureInfos() {
                // Returns null when nothing can be measured: no adapter, a failing lookup,
                // negative positions, or only position 0 visible. It returns an empty list when
                // the layout manager isn't staggered, as while a placeholder is shown.
                if (mRecyclerView == null || mRecyclerView.getAdapter() == null) {
                    return null;
                }
                List<ExposureInfo> exposureInfos = new ArrayList<>();
                if (mRecyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                    TemplateRecyclerAdapter adapter = (TemplateRecyclerAdapter) mRecyclerView.getAdapter();
                    int minFirstPos;
                    int maxLastPos;
                    try {
                        int[] firstPositions = mStaggeredLayoutManager.findFirstVisibleItemPositions((int[]) null);
                        int[] lastPositions = mStaggeredLayoutManager.findLastVisibleItemPositions((int[]) null);

                        // Each span reports its own first and last visible positions. Sorting
                        // yields the smallest first and largest last across spans, e.g. firsts
                        // [4,3] and lasts [9,10] scan positions 3 to 10.
                        Arrays.sort(firstPositions);
                        Arrays.sort(lastPositions);

                        minFirstPos = firstPositions[0];
                        maxLastPos = lastPositions[lastPositions.length - 1];
                    } catch (Exception e) {
                        Debugger.logDebug(TAG, e.getMessage());
                        return null;
                    }

                    if (minFirstPos < 0 || maxLastPos < 0) {
                        Debugger.logError(TAG, "getExposure, find visible error, minFirst: " + minFirstPos + ", maxLast: " + maxLastPos);
                        return null;
                    }

                    // Position 0 is never reported: a range starting there starts from 1 instead,
                    // and a range holding only position 0 gives null.
                    if (minFirstPos == 0) {
                        if (maxLastPos < 1) {
                            return null;
                        }

                        minFirstPos = 1;
                    }

                    // Height of the refresh layout's view; together with mTotalTabHeight it forms
                    // the lower edge of the counted area.
                    int barHeight = mRefreshLayout.getLayout().getHeight();

                    for (int i = minFirstPos; i < maxLastPos + 1; i++) {
                        View itemView = mStaggeredLayoutManager.findViewByPosition(i);
                        RecyclerView.ViewHolder baseVideoViewHolder = mRecyclerView.findViewHolderForLayoutPosition(i);
                        BaseVideoFeedVO baseVideoFeedVO = adapter.getFeedAt(i);
                        if (itemView == null || baseVideoFeedVO == null) {
                            continue;
                        }

                        // An item counts when its pivot point (the view centre unless a pivot was
                        // set) lies in view. Partly above the top: top -60 with pivot 150 gives 90
                        // > 0, so it is counted. Otherwise screen Y plus pivot must be below
                        // mTotalTabHeight plus the bar height; 1900 + 150 = 2050 is not below 200
                        // + 1800 = 2000, so it is skipped.
                        int realTop = itemView.getTop();
                        float realBottom = itemView.getPivotY();

                        if (realTop < 0) {
                            if ((realTop + realBottom) > 0) {
                                exposureInfos.add(buildExposureInfo(baseVideoFeedVO, baseVideoViewHolder, i));
                            }
                        } else {
                            int[] positions = new int[2];
                            itemView.getLocationOnScreen(positions);
                            if ((positions[1] + realBottom) < (mTotalTabHeight + barHeight)) {
                                exposureInfos.add(buildExposureInfo(baseVideoFeedVO, baseVideoViewHolder, i));
                            }
                        }
                    }
                }
                return exposureInfos;
            }
        };

        // Handles only uploads for this fragment's page key. The exposed item ids are passed to
        // the view model's fetchTemplateByIds, and the result is only logged.
        mUploadListener = (key, exposureInfos) -> {
            if (TextUtils.isEmpty(key) || !key.equals(getPageKey())) {
                return;
            }

            if (exposureInfos == null || exposureInfos.size() == 0) {
                return;
            }

            if (mViewModel != null) {
                List<String> ids = new ArrayList<>();
                for (ExposureInfo exposureInfo : exposureInfos) {
                    ids.add(exposureInfo.getItemId());
                }

                mViewModel.fetchTemplateByIds(ids).observe(TemplateListFragment.this, new Observer<Resource<String>>() {
                    @Override
                    public void onChanged(Resource<String> resource) {
                        Debugger.logDebug(TAG, "exposureStatistics result: " + resource.status);
                    }
                });
            }
        };
        ExposureManager.getInstance(context).addUploadListener(mUploadListener, true);
    }

    /**
     * Sends one "load" event. The empty flag becomes "is_bottom", and the reason is attached only
     * on failure; a failed load of 800 ms on page 2 gives oper_duration "800", oper_page "2" and
     * load_result "false".
     */
    private void reportLoad(long duration, int page, boolean empty, boolean success, String reason) {
        if (mStatistics != null) {
            StatisticsEvent eventData = mStatistics.createEvent("load");
            eventData.putParam("oper_duration", String.valueOf(duration));
            eventData.putParam("oper_page", String.valueOf(page));
            eventData.putParam("is_bottom", String.valueOf(empty));
            eventData.putParam("load_result", String.valueOf(success));
            eventData.putParam("experience_id", TextUtils.isEmpty(mExpId) ? "" : mExpId);
            eventData.putParam("experience_parameter", !TextUtils.isEmpty(mExpParam) ? mExpParam : "");

            if (!success) {
                eventData.putParam("load_fail", reason);
            }
            mStatistics.dispatchReport(new BaseStatistic.EventReport(eventData));
        }
    }

    /**
     * The item id and type come from the concrete feed class. Template feeds use the feed id and
     * topic cards the card id, each with a camera-specific type in camera mode. An interest-label
     * card gets only a type; its selected label ids go into the extra map when its holder is a
     * TemplateInterestViewHolder.
     */
    private ExposureInfo buildExposureInfo(BaseVideoFeedVO baseVideoFeedVO, RecyclerView.ViewHolder vh, int position) {
        ExposureInfo exposureInfo = new ExposureInfo();
        boolean isFeedVo = baseVideoFeedVO instanceof VideoFeedVO;
        if (isFeedVo) {
            exposureInfo.setItemId(((VideoFeedVO) baseVideoFeedVO).getFeedId());
            if ("from_make_camera_video".equals(mFromKey)) {
                exposureInfo.setItemType("camera_templete");
            } else {
                exposureInfo.setItemType("template");
            }
        }

        if (baseVideoFeedVO instanceof VideoFeedCardVO) {
            exposureInfo.setItemId(((VideoFeedCardVO) baseVideoFeedVO).getTopicCardId());
            if ("from_make_camera_video".equals(mFromKey)) {
                exposureInfo.setItemType("camera_card");
            } else {
                exposureInfo.setItemType("card");
            }
        }

        if (baseVideoFeedVO instanceof UserInterestLabelVO) {
            exposureInfo.setItemType("interest_card");
        }

        exposureInfo.setPosition(position);

        Map<String, String> extra = new HashMap<>();
        extra.put("experience_id", TextUtils.isEmpty(mExpId) ? "" : mExpId);
        extra.put("experience_parameter", TextUtils.isEmpty(mExpParam) ? "" : mExpParam);
        if ("from_make_same_video".equals(mFromKey) || "from_make_camera_video".equals(mFromKey)) {
            extra.put("tab_id", !TextUtils.isEmpty(mTabParam) ? mTabParam : "");
        }

        // Reflects the last value received on the show-label bus channel.
        extra.put("tab_mark", mShowLabel ? "1" : "0");

        if (isFeedVo) {
            if (((VideoFeedVO) baseVideoFeedVO).isClickGuide()) {
                extra.put("is_guide", String.valueOf(1));
            } else {
                extra.put("is_guide", String.valueOf(0));
            }
        }

        if (vh instanceof TemplateInterestViewHolder) {
            List<UserInterestLabelVO.InterestLabelVO> labelVOS = ((TemplateInterestViewHolder) vh).getSelectedLabels();
            StringBuilder stringBuilder = new StringBuilder();
            if (labelVOS != null && labelVOS.size() > 0) {
                for (int i = 0; i < labelVOS.size(); i++) {
                    stringBuilder.append(labelVOS.get(i).getId());
                    if (i != labelVOS.size() - 1) {
                        stringBuilder.append(",");
                    }
                }
            }
            extra.put("item_id", stringBuilder.toString());
            extra.put("position", String.valueOf(position));
        }

        // Attachment entries are written last, so an attachment key equal to an earlier one such
        // as tab_mark replaces that value; entries with a null key are dropped.
        if (isFeedVo) {
            Map<String, String> attach = ((VideoFeedVO) baseVideoFeedVO).getAttachment();
            if (attach != null) {
                for (Map.Entry<String, String> entry : attach.entrySet()) {
                    String attachKey = entry.getKey();
                    String attachValue = entry.getValue();
                    if (attachKey != null) {
                        extra.put(attachKey, attachValue);
                    }
                }
            }
        }


        exposureInfo.setItemExt(extra);
        return exposureInfo;
    }

    /**
     * Joins two values with a comma and drops empty ones: ("100","200") gives "100,200",
     * ("","200") gives "200", ("100",null) gives "100". Callers decide whether a value is new
     * before appending it.
     */
    private String joinParams(String parentParamValue, String childParamValue) {
        StringBuffer paramsBuffer = new StringBuffer();
        if (!TextUtils.isEmpty(parentParamValue)) {
            paramsBuffer.append(parentParamValue);
        }
        if (!TextUtils.isEmpty(childParamValue)) {
            if (paramsBuffer.length() > 0) {
                paramsBuffer.append(",");
            }
            paramsBuffer.append(childParamValue);
        }
        return paramsBuffer.toString();
    }

    protected void injectRoutes() {
        // Fills mIUpdateProvider through the generated ISyringe for this class.
        ARouter.getInstance().inject(this);
    }

    protected void initArguments() {
        // mActivity is set before the null-arguments return; without arguments, every other field
        // keeps its default.
        mActivity = getActivity();
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        mCameraStartFrom = arguments.getString("template_camera_start_from");
        mExpId = arguments.getString("expId");
        mExpParam = arguments.getString("expParam");
        mIsDefaultPage = arguments.getBoolean("isDefaultPage");
        mTotalTabHeight = arguments.getInt("totalTabHeight", 0);
        mTabType = arguments.getInt("tabType", 0);
        mClickable = arguments.getBoolean("clickable", true);
        // mFromKey is read before getTabParam, which uses it to choose between "soloop_id" and
        // "tabId".
        mFromKey = arguments.getString("key_from");
        mPersonalTabType = arguments.getString("key_personal_tab_type");
        mTabParam = getTabParam(arguments);

        // Needed in camera mode, where initViewModels reads its cameraType.
        mCameraInfo = (CameraInfo)arguments.getSerializable("template_camera_info");

        mBundle = arguments.getBundle("key_like_bundle");

        mTabIdArg = arguments.getString("tabId");
        mClipIntervalArg = arguments.getString("clipInterval");
        mDurationIntervalArg = arguments.getString("durationInterval");

        mIsInterestedTab = arguments.getBoolean("is_interested_tab");
        // Interested tabs fetch the followed feed from the update provider; only a valid one sets
        // mInterestedFeedId, which then pins that feed in loads.
        if (mIsInterestedTab) {
            mInterestedFeedInfo = mIUpdateProvider.getInterestedFeedInfo();
        }
        Debugger.logDebug(TAG, "initData mIsInterestedTab:" + mIsInterestedTab +
                " mParam:" + mTabParam + " mInterestedFeedInfo:" + mInterestedFeedInfo);
        if (mIsInterestedTab && InterestedFeedInfo.isValid(mInterestedFeedInfo)) {
            mInterestedFeedId = mInterestedFeedInfo.getFeedId();
        }

        //获取是否显示指导
        if ("from_make_same_video".equals(mFromKey) && mIsDefaultPage && SystemUtils.isGuideSupported()) {
            // Applies only to the default make-same-video tab on supported systems. If the sliding
            // guide is due, the click-guide flag is saved as done and mGuideShowing stays false.
            // Otherwise mGuideShowing turns true until dismissClickGuide saves that flag.
            if (SlidingGuideMaskView.shouldShowGuide(getContext())) {
                PrefUtils.setBoolean(getContext(), "template_click_guide", true);
            } else if (!PrefUtils.getBoolean(getContext(), "template_click_guide", false)) {
                mGuideShowing = true;
            }
        }
    }

    protected void initViewModels() {
        // Detaches observers from any earlier feed LiveData and resets the old model's page, so
        // running this again doesn't pass results twice into processData.
        if (mFeedLiveData != null) {
            mFeedLiveData.removeObservers(this);
        }

        if (mViewModel != null) {
            mViewModel.setCurrentPage(0);
        }

        // The model type follows mFromKey: personal page (built per tab type, reporting through
        // the personal statistic), camera (camera type copied from mCameraInfo), filter (built
        // from the filter arguments), or the plain template model. ViewModelProviders returns the
        // instance already held for this fragment when one exists, so factory arguments only apply
        // at first creation.
        if ("from_personal_page".equals(mFromKey)) {
            mViewModel = ViewModelProviders.of(this, new PersonalPageViewModel.PersonalModelFactory(mTabType)).get(PersonalPageViewModel.class);
            mViewModel.setStatistics(mPersonalPageStatistic);
        } else if ("from_make_camera_video".equals(mFromKey)) {
            mViewModel = ViewModelProviders.of(this).get(CameraListViewModel.class);
            ((CameraListViewModel)mViewModel).cameraType = mCameraInfo.cameraType;
            mViewModel.setStatistics(mStatistics);
        } else if("from_template_filter".equals(mFromKey)) {
            TemplateFilterViewModel.TemplateFilterModelFactory modelFactory = new TemplateFilterViewModel.TemplateFilterModelFactory(mTabIdArg, mClipIntervalArg, mDurationIntervalArg, true, mFilterFlag, 0);
            mViewModel = ViewModelProviders.of(this, modelFactory).get(TemplateFilterViewModel.class);
            mViewModel.setStatistics(mStatistics);
        } else {
            TemplateViewModel.TemplateModelFactory modelFactory = new TemplateViewModel.TemplateModelFactory();
            mViewModel = ViewModelProviders.of(this, modelFactory).get(TemplateViewModel.class);
            mViewModel.setStatistics(mStatistics);
        }

        // Paging restarts at 0 on every call.
        mViewModel.setCurrentPage(0);
        mFeedLiveData = mViewModel.getLiveData();
        mFeedLiveData.observe(this, new Observer<Resource<VideoFeed>>() {
            @Override
            public void onChanged(Resource<VideoFeed> resource) {
                logFeedResult(resource);
            }

            public void logFeedResult(Resource<VideoFeed> resource) {
                processData(resource);
            }
        });

        mLabelViewModel = ViewModelProviders.of(this).get(TemplateLabelViewModel.class);
        // A successful label load starts a new tab load; an error shows a toast and ends the
        // refresh animation.
        mLabelViewModel.getLiveData().observe(this, new Observer<Resource<String>>() {
            @Override
            public void onChanged(Resource<String> resource) {
                handleLabelResult(resource);
            }

            public void handleLabelResult(Resource<String> resource) {
                if (resource.status == Status.SUCCESS) {
                    Debugger.logDebug(TAG, "loadInterestData success");
                    loadTabData(getContext());
                } else if (resource.status == Status.ERROR) {
                    ScreenUtils.showToast(getContext(), getResources().getString(R.string.main_create_template_load_fail));
                    mRefreshLayout.finishRefresh();
                    Debugger.logError(TAG, "loadInterestData error:" + resource.message);
                }
            }
        });
    }

    private void loadDataIfNeeded() {
        // Runs on each onResume. A tab id already in mLoadedTabs (added by handleFeed) is not
        // loaded again. The personal page loads only on the first pass, after which
        // mPersonalDataLoaded stays false. Otherwise the default tab uses the cached feed resource
        // and other tabs request data.
        if (mLoadedTabs.contains(mTabParam)) {
            Debugger.logDebug(TAG, "tab has Refresh Data ,tabId = " + mTabParam);
            return;
        }

        if ("from_personal_page".equals(mFromKey)) {
            if (!mPersonalDataLoaded) {
                Debugger.logDebug(TAG, "personal page fragment has Refresh Data ,type = " + mTabParam);
                return;
            }

            mPersonalDataLoaded = false;
        }
        if (mIsDefaultPage) {
            processData(mViewModel.getFeedResource());
        } else {
            loadData();
        }
    }

    protected void processData(Resource<VideoFeed> resource) {
        // Central handler for every feed result, whether pushed by the LiveData observer or passed
        // in directly.
        Status status = resource.status;
        if (mViewModel == null) {
            Debugger.logDebug(TAG, "processData, mViewModel is null");
            return;
        }

        // Read before nextPage is called, so the success path still knows whether to replace or
        // append.
        boolean isFirstPage = mViewModel.isFirstPage();
        if (status == Status.SUCCESS) {
            Debugger.logDebug(TAG, "status == Status.SUCCESS");
            // For the filter model, a success is discarded and a new load started when its query
            // string differs from the key built from the current filter arguments.
            if (mViewModel instanceof TemplateFilterViewModel) {
                String filterKey = joinFilterKey(mTabIdArg, mDurationIntervalArg, mClipIntervalArg);
                String filterKey_cache = ((TemplateFilterViewModel) mViewModel).getQueryString();
                if (!TextUtil.isEmpty(filterKey) && !TextUtil.isEmpty(filterKey_cache) && !filterKey.equals(filterKey_cache)) {
                    mRefreshLayout.autoRefresh();
                    ((TemplateFilterViewModel) mViewModel).loadFeeds(mTabIdArg, mClipIntervalArg, mDurationIntervalArg, true, mFilterFlag);
                    mAdapter.setFooterHidden(true);
                    mRefreshLayout.finishRefresh(mLoadDelay);
                    mRefreshLayout.finishLoadMore();
                    return;
                }
            }
            Debugger.logDebug(TAG, "onChanged ,Status.SUCCESS");
            prepareRecyclerLayout();
            // nextPage runs before handleFeed, so the adapter receives the page number that
            // follows this result.
            mViewModel.nextPage();
            handleFeed(resource.data, isFirstPage);
            mAdapter.setFooterHidden(true);
            mRefreshLayout.finishRefresh(mLoadDelay);
            mRefreshLayout.finishLoadMore();
            mRefreshLayout.setNoMoreData(false);
            mRefreshLayout.setEnableRefresh(true);
            mRefreshLayout.setEnableLoadMore(true);
            Debugger.logDebug(TAG, "processData mIsInterestedTab:" + mIsInterestedTab +
                    " mTabId:" + mTabIdArg + " mInterestedFeedInfo:" + mInterestedFeedInfo);
            // When the first feed of this result is the followed feed (same tab id and feed id),
            // the stored follow info is cleared in the provider and here, so later loads no longer
            // pin it.
            if (mIsInterestedTab && mInterestedFeedInfo != null) {
                List<VideoFeedVO> videoFeedVOList = resource.data.getFeedList();
                if (videoFeedVOList != null && !videoFeedVOList.isEmpty()) {
                    //判断当前刷新的兴趣tab里，第一个数据与被点击的关注数据
                    VideoFeedVO videoFeedVO = videoFeedVOList.get(0);
                    Debugger.logDebug(TAG, "processData . is interested tab. feedId of 1st videoFeedVO:" +
                            (videoFeedVO != null ? videoFeedVO.getFeedId() : null) +
                            " data.getTabId:" + resource.data.getTabId() +
                            " mParam:" + mTabParam +
                            " mTabId:" + mTabIdArg);
                    if (videoFeedVO != null && InterestedFeedInfo.isValid(mInterestedFeedInfo)) {
                        InterestedFeedInfo feedInfo = new InterestedFeedInfo(resource.data.getTabId(), videoFeedVO.getFeedId());
                        if (mInterestedFeedInfo.equals(feedInfo)) {
                            //移除关注数据
                            if (mIUpdateProvider != null) {
                                mIUpdateProvider.clearInterestedFeedInfo();
                            }
                            mInterestedFeedInfo = null;
                            mInterestedFeedId = "";
                        }
                    }
                } else {
                    Debugger.logDebug(TAG, " videoFeedVOList is null or empty");
                }
            }

            boolean netWorkConnected = NetworkUtils.isConnected(getContext());

            // A cached result means the network fetch did not deliver, so it is reported as a
            // failure, with the reason picked by connectivity.
            if (!resource.data.isIsCache()) {
                reportLoad((System.currentTimeMillis() - mViewModel.lastLoadTime), mViewModel.getCurrentPage(), false, true, "");
            } else if (netWorkConnected) {
                reportLoad((System.currentTimeMillis() - mViewModel.lastLoadTime), mViewModel.getCurrentPage(), false, false, "network connection timeout");
            } else {
                reportLoad((System.currentTimeMillis() - mViewModel.lastLoadTime), mViewModel.getCurrentPage(), false, false, "no network");
            }

            updateAdapterState(netWorkConnected, resource.data.isIsCache());

            // Set by confirming interest labels; the toast shows once, on the next success.
            if (mShowRecommend) {
                mShowRecommend = false;
                ScreenUtils.showToast(getContext(), R.string.main_create_template_recommend);
            }
        } else if (status == Status.EMPTY) {
            Debugger.logDebug(TAG, "onChanged ,Status.EMPTY");
            // An empty first page shows the empty placeholder only when the adapter reports
            // displayable feeds or in filter mode. An empty later page shows the footer and stops
            // load-more.
            if (isFirstPage) {
                if (mAdapter.hasDisplayableFeeds() || "from_template_filter".equals(mFromKey)) {
                    showEmptyPage();
                    MainRecyclerViewTopRecord.getInstance().setTopRecorded(true);
                }
            } else {
                mAdapter.setFooterHidden(false);
                mRefreshLayout.finishRefresh(mLoadDelay);
                mRefreshLayout.finishLoadMoreWithNoMoreData();
                mAdapter.notifyLastItemChanged();
            }
            reportLoad((System.currentTimeMillis() - mViewModel.lastLoadTime), mViewModel.getCurrentPage(), true, true, "");
        } else if (status == Status.LOADING) {
            Debugger.logDebug(TAG, "onChanged ,Status.LOADING");
            // A loading result may carry cached data, shown as a first page; the skeleton then
            // appears when this is the first page and the adapter reports displayable feeds.
            if (resource.data != null) {
                handleFeed(resource.data, true);
            }
            if (isFirstPage && mAdapter.hasDisplayableFeeds()) {
                showSkeleton();
            }
        } else if (status == Status.ERROR) {
            Debugger.logDebug(TAG, "onChanged ,Status.ERROR");
            boolean netWorkConnected = NetworkUtils.isConnected(getContext());
            if (netWorkConnected) {
                reportLoad((System.currentTimeMillis() - mViewModel.lastLoadTime), mViewModel.getCurrentPage(), false, false, "network connection timeout");
            } else {
                reportLoad((System.currentTimeMillis() - mViewModel.lastLoadTime), mViewModel.getCurrentPage(), false, false, "no network");
            }
            // A first-page error shows the network-error placeholder when connected or the retry
            // placeholder when offline, under the same adapter condition as EMPTY. Errors on later
            // pages keep the feeds and only show a toast.
            if (isFirstPage) {
                if (mActivity == null || mActivity.isFinishing()) {
                    return;
                }

                if (mAdapter.hasDisplayableFeeds() || "from_template_filter".equals(mFromKey)) {
                    if (netWorkConnected) {
                        showNetworkErrorPage();
                    } else {
                        showRetryPage();
                    }
                    MainRecyclerViewTopRecord.getInstance().setTopRecorded(true);
                } else {
                    updateAdapterState(netWorkConnected, true);
                }
            } else {
                finishRefreshAndLoad();
                mAdapter.setFooterHidden(true);
                updateAdapterState(netWorkConnected, true);
                if (netWorkConnected) {
                    ScreenUtils.showToast(mActivity, getString(R.string.page_retry_for_network_abnormal), 1);
                } else {
                    ScreenUtils.showToast(mActivity, getString(R.string.no_network_please_Setting), 1);
                }
            }
        }
    }

    private void updateAdapterState(boolean netWorkConnected, boolean isCache) {
        // Only in make-same-video mode, and only while the adapter has no displayable feeds, is
        // the adapter's banner state updated.
        if (mAdapter != null && !mAdapter.hasDisplayableFeeds()) {
            if ("from_make_same_video".equals(mFromKey)) {
                mAdapter.updateBannerState(netWorkConnected, isCache, mRecyclerView);
            }
        }
    }

    private boolean isAdapterBusy() {
        // Busy means the adapter currently holds a banner state; a null adapter is never busy.
        return mAdapter != null ? mAdapter.hasBannerState() : false;
    }

    private void updateBanner(String tabId, boolean isFirstPage, List<MainBannerView.MainBannerBean> beans) {
        // Only first pages in make-same-video mode touch the banner. A non-empty list refreshes
        // its experiment info, sets and starts it, and hands the view to the adapter; an empty or
        // null list hides the banner slot.
        if (isFirstPage && "from_make_same_video".equals(mFromKey)) {
            if (beans != null && beans.size() > 0) {
                Debugger.logDebug(TAG, "tabId: " + tabId + ", banner count = " + beans.size());
                refreshBannerExposure();
                mAdapter.setBannerHidden(false);
                mMainBannerView.setData(beans, mOnBannerClickListener);
                mMainBannerView.startRolling();
                mAdapter.setBannerView(mMainBannerView);
            } else {
                Debugger.logDebug(TAG, "tabId: " + tabId + ", no banner.");
                mAdapter.setBannerHidden(true);
            }
        }
    }

    /**
     * Builds the displayed list: template feeds in server order, then topic cards and the
     * interest-label card inserted at their 1-based placements. A first page replaces the adapter
     * contents, sets the banner, scrolls to the top and registers the click guide; later pages are
     * appended.
     */
    private void handleFeed(VideoFeed data, boolean isFirstPage) {
        // A new experiment id is appended to mExpId once. mExpId "100" with response id "200"
        // becomes "100,200", and a later page carrying "200" leaves it unchanged because
        // mLastExpId matches. The parameter below follows the same rule.
        if (TextUtils.isEmpty(mLastExpId) || !mLastExpId.equals(data.getExpId())) {
            if (!TextUtil.isEmpty(data.getExpId())) {
                mLastExpId = data.getExpId();
                mExpId = joinParams(mExpId, mLastExpId);
            }
        }

        if (TextUtils.isEmpty(mLastExpParam) || !mLastExpParam.equals(data.getExpParam())) {
            if (!TextUtil.isEmpty(data.getExpParam())) {
                mLastExpParam = data.getExpParam();
                mExpParam = joinParams(mExpParam, mLastExpParam);
            }
        }

        List<MainBannerView.MainBannerBean> bannerList = toBannerBeans(data.getOpBannerList(), data.getTabId());
        List<VideoFeedVO> videoFeedVOList = data.getFeedList();

        List<VideoFeedCardVO> videoFeedCardVOList = data.getFeedCardList();
        UserInterestLabelVO labelVO = data.getUserInterestLabelVO();
        List<String> expList = null;
        String expListStr = data.getExpId();
        // The experiment string is split on commas. Which id is checked depends on
        // !SystemUtils.isOverseaDefault(). When isIgnoreOperateStrategy holds, the interest label
        // card is left out and the click guide may be set.
        if (!TextUtil.isEmpty(expListStr)) {
            expList = Arrays.asList(expListStr.split(","));
        }
        // With the id list "12,4532" and SystemUtils.isOverseaDefault() false, isSupportCamera is
        // true, so isIgnoreOperateStrategy holds.
        boolean isSupportCamera = expList != null && expList.contains("4532");
        boolean isSupportGlobalCamera = expList != null && expList.contains("13196");
        boolean isIgnoreOperateStrategy = (!SystemUtils.isOverseaDefault() && isSupportCamera)
                || (SystemUtils.isOverseaDefault() && isSupportGlobalCamera);
        List<BaseVideoFeedVO> result = new ArrayList<>();
        List<BaseVideoFeedVO> mixList = new ArrayList<>();
        if (videoFeedCardVOList != null && !videoFeedCardVOList.isEmpty()) {
            mixList.addAll(videoFeedCardVOList);
        }
        if (!isIgnoreOperateStrategy && labelVO != null) {
            mixList.add(labelVO);
        }
        //标签和卡牌混合数据排序
        Collections.sort(mixList, new Comparator<BaseVideoFeedVO>() {
            @Override
            public int compare(BaseVideoFeedVO leftVideoFeedVO, BaseVideoFeedVO rightVideoFeedVO) {
                int leftPosition = 0;
                int rightPosition = 0;
                if (leftVideoFeedVO instanceof VideoFeedCardVO) {
                    leftPosition = ((VideoFeedCardVO) leftVideoFeedVO).getPlacement();
                } else if (leftVideoFeedVO instanceof UserInterestLabelVO) {
                    leftPosition = ((UserInterestLabelVO) leftVideoFeedVO).getPosition();
                }
                if (rightVideoFeedVO instanceof VideoFeedCardVO) {
                    rightPosition = ((VideoFeedCardVO) rightVideoFeedVO).getPlacement();
                } else if (rightVideoFeedVO instanceof UserInterestLabelVO) {
                    rightPosition = ((UserInterestLabelVO) rightVideoFeedVO).getPosition();
                }
                return leftPosition - rightPosition;
            }
        });
        if (videoFeedVOList != null && !videoFeedVOList.isEmpty()) {
            boolean showGuide = true;
            for (int j = 0; j < videoFeedVOList.size(); j++) {
                VideoFeedVO feedVO = videoFeedVOList.get(j);

                // The view type comes from the video's aspect ratio; a feed of view type 3 is
                // never picked as the guide feed.
                feedVO.setViewType(TemplateUtil.getAspectRatioIndex(feedVO.getVideoWidth(), feedVO.getVideoHeight()));
                //首个模板类型设置指导View的配置
                if (isIgnoreOperateStrategy && mGuideShowing && showGuide && isFirstPage
                        && feedVO.getViewType() != 3) {
                    feedVO.setClickGuide(mGuideShowing);
                    mGuideFeedVO = feedVO;
                    // Clearing showGuide makes this the only guide feed of the page; it is kept so
                    // dismissClickGuide can clear it.
                    showGuide = false;

                }
                result.add(feedVO);
            }
        }

        //插入精选话题
        for (BaseVideoFeedVO baseFeedVO : mixList){
            int placement = 0;
            if (baseFeedVO instanceof VideoFeedCardVO) {
                baseFeedVO.setType(11);
                placement = ((VideoFeedCardVO) baseFeedVO).getPlacement();
            } else if (baseFeedVO instanceof UserInterestLabelVO) {
                baseFeedVO.setType(12);
                placement = ((UserInterestLabelVO) baseFeedVO).getPosition();
            }
            // Placement is 1-based and clamped. With 10 feeds, placement 3 inserts at index 2 and
            // placement 15 at index 9, before the last feed; placement 0, or an empty list,
            // inserts at index 0.
            placement--;
            if (placement >= result.size()) {
                placement = result.size() - 1;
            }
            result.add(Math.max(placement, 0), baseFeedVO);
        }

        // Marks the tab as loaded, so loadDataIfNeeded skips it on later resumes.
        mLoadedTabs.add(data.getTabId());

        mAdapter.setExperiment(mExpId, mExpParam);
        //设置请求页面位置
        mAdapter.setCurrentPage(mViewModel.getCurrentPage());

        if (isFirstPage) {
            mAdapter.replaceFeeds(result);
            updateBanner(data.getTabId(), isFirstPage, bannerList);
            mRecyclerView.scrollToPosition(0);
            registerClickGuide();
        } else {
            mAdapter.addFeeds(result, mTabType);
        }

    }

    /**
     * 注册点击指导View
     */
    protected void registerClickGuide() {
        // Only camera mode shows this guide. After the next layout pass, if the fragment is
        // visible and the guide is due, adapter position 1 gets a click mask guide when it is a
        // template holder. The listener removes itself after that single pass, whatever the
        // outcome.
        if (!"from_make_camera_video".equals(mFromKey)) {
            return;
        }
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mActivity != null && isVisible() && ClickMaskGuideView.shouldShowGuide(mActivity)) {
                    RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(1);
                    if (holder != null && holder instanceof TemplateTypeViewHolder) {
                        ((TemplateTypeViewHolder) holder).showClickMaskGuide();
                    }
                }
                mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Saves the guide as done, clears the flag on the guide feed and redraws the whole list. It
     * does nothing once dismissed or when no guide feed was picked.
     */
    protected void dismissClickGuide() {
        if (mGuideShowing && mGuideFeedVO != null) {
            PrefUtils.setBoolean(getContext(), "template_click_guide", true);
            mGuideFeedVO.setClickGuide(false);
            mAdapter.notifyDataSetChanged();
            mGuideShowing = false;
            mGuideFeedVO = null;
        }
    }

    protected void registerLiveDataObservers() {
        LiveDataBus.getInstance().with("main_create_fragment_back_to_top", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                handleBackToTop(s);
            }

            public void handleBackToTop(String s) {
                //停止正在播放
                if (mCurrentPlayPosition != -1) {
                    stopPlayNormal();
                    mRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!mEmptyState) {
                                mRecyclerView.scrollToPosition(0);
                                mRefreshLayout.setEnableLoadMore(true);
                                mRefreshLayout.setEnableRefresh(true);
                            }
                        }
                    });
                } else {
                    if (!mEmptyState) {
                        mRecyclerView.scrollToPosition(0);
                        mRefreshLayout.setEnableLoadMore(true);
                        mRefreshLayout.setEnableRefresh(true);
                    }
                }

            }
        });

        mUpdateLikeTabReceiver = new UpdateLikeTabReceiver();
        // Uses mActivity, so initArguments must have run; the receiver is unregistered in
        // onDestroyView.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mActivity);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(1000);
        intentFilter.addAction("action_update_video_feed_vo_list");
        mLocalBroadcastManager.registerReceiver(mUpdateLikeTabReceiver, intentFilter);

        LiveDataBus.getInstance().with("main_create_fragment_scroll_to_position", Bundle.class).observe(this, new Observer<Bundle>() {
            @Override
            public void onChanged(Bundle bundle) {
                handleScrollToPosition(bundle);
            }

            public void handleScrollToPosition(Bundle exitBundle) {
                // Ignored before the first onResume and for tab type 2.
                if (mFirstResume) {
                    return;
                }
                if (2 == mTabType) {
                    return;
                }
                if (exitBundle != null) {
                    int exitPageNum = exitBundle.getInt("exit_page_num");
                    // Matches the detail page's exit info to this tab. Personal mode needs both
                    // the soloop id and the personal type id; make-same-video and camera modes
                    // need the tab id.
                    if (("from_personal_page".equals(mFromKey) && mTabParam.equals(exitBundle.getString("exit_soloop_id")) && mPersonalTabType.equals(exitBundle.getString("exit_personal_type_id")))
                            || ("from_make_same_video".equals(mFromKey) && mTabParam.equals(exitBundle.getString("exit_tab")))
                            || ("from_make_camera_video".equals(mFromKey) && mTabParam.equals(exitBundle.getString("exit_tab")))) {
                        List<BaseVideoFeedVO> videoFeedVOList = IntentDataHolder.getInstance().popExtraList("data_main_template_and_card_souece",
                                BaseVideoFeedVO.class);
                        VideoFeedVO videoFeedVO = IntentDataHolder.getInstance().popExtra("data_exit_current_template_play_source",
                                VideoFeedVO.class);
                        // These values are handed back by the detail page; without the list
                        // nothing happens.
                        if (videoFeedVOList == null) {
                            return;
                        }
                        mAdapter.addFeeds(videoFeedVOList, mTabType);
                        //退出详情，直接刷新到页面
                        int position = mAdapter.getFeedItems().indexOf(videoFeedVO);
                        mViewModel.setCurrentPage(exitPageNum);
                        if (position != -1) {
                            mRecyclerView.scrollToPosition(0);
                            mRecyclerView.scrollToPosition(position + 1);
                        }
                        mAdapter.setCurrentPage(mViewModel.getCurrentPage());
                        updateVisibleItems();
                        position++;
                        if (position > mLastVisiblePosition) {
                            if ("from_personal_page".equals(mFromKey)) {
                                LiveDataBus.getInstance().channel("personal_page_appbar_to_top").setValue("");
                            } else if ("from_make_same_video".equals(mFromKey)) {
                                LiveDataBus.getInstance().channel("main_create_fragment_appbar_to_top").setValue("");
                            }
                        }
                    }
                }
            }
        });

        LiveDataBus.getInstance().with("notice_template_list_fragment_from_show_label", Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean flag) {
                handleShowLabel(flag);
            }

            public void handleShowLabel(Boolean flag) {
                mShowLabel = flag;
            }
        });

        LiveDataBus.getInstance().with("notice_net_change", Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean netWorkCustomable) {
                handleNetChange(netWorkCustomable);
            }

            public void handleNetChange(Boolean netWorkCustomable) {
                // When the adapter shows a banner state and this tab is selected, load-more is
                // re-enabled by resetting no-more-data; the banner state is then refreshed with
                // the new connectivity.
                if (isAdapterBusy() && mSelected) {
                    mRefreshLayout.resetNoMoreData();
                }

                updateAdapterState(netWorkCustomable, false);
            }
        });

        LiveDataBus.getInstance().with("click_template_play", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String feedId) {
                handleClickPlay(feedId);
            }

            public void handleClickPlay(String feedId) {
                dismissClickGuide();
            }
        });

        LiveDataBus.getInstance().with("template_play_exp_id", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String playExpId) {
                handlePlayExpId(playExpId);
            }

            public void handlePlayExpId(String playExpId) {
                if (!TextUtil.isEmpty(playExpId)) {
                    //记录当前正在播放的实验id
                    mPlayExpId = playExpId;
                    //合并实验id
                    mExpId = joinParams(mExpId, mPlayExpId);
                    if (mMainBannerView != null) {
                        //更新轮播图中的exp实验id
                        mMainBannerView.setExperienceInfo(mExpId, "");
                    }
                }
            }
        });

        LiveDataBus.getInstance().with("notify_select_label_item", UserInterestLabelVO.InterestLabelVO.class).observe(this, new Observer<UserInterestLabelVO.InterestLabelVO>() {
            @Override
            public void onChanged(UserInterestLabelVO.InterestLabelVO label) {
                handleLabelSelected(label);
            }

            public void handleLabelSelected(UserInterestLabelVO.InterestLabelVO label) {
                // Keeps mLabelList as the set of selected labels: a selected label is added once
                // and a deselected one removed. The list is cleared on pull-to-refresh and read
                // when labels are confirmed.
                if (label.isSelect()) {
                    if (!mLabelList.contains(label)) {
                        mLabelList.add(label);
                    }
                } else {
                    mLabelList.remove(label);
                }
                Debugger.logDebug(TAG, "onClick : mLabelList size = " + mLabelList.size() + " , data = " + mLabelList.toString());
            }
        });

        LiveDataBus.getInstance().with("main_new_create_fragment_go_to_top", String.class).observe(this, new Observer<String>() {

            @Override
            public void onChanged(String flag) {
                handleGoToTop(flag);
            }

            public void handleGoToTop(String flag) {
                // From far down, jumps to mPageThreshold without animation, then smooth-scrolls to
                // 0. A first visible position of 40 jumps to 10 and animates 10 items; a first
                // visible position of 6 only animates.
                int[] firstItem = new int[mStaggeredLayoutManager.getSpanCount()];
                int[] staggeredFirstPos = mStaggeredLayoutManager.findFirstVisibleItemPositions(firstItem);
                mFirstVisiblePosition = findExtremePosition(staggeredFirstPos, false);
                if (mFirstVisiblePosition > mPageThreshold) {
                    mRecyclerView.scrollToPosition(mPageThreshold);
                }
                mRecyclerView.smoothScrollToPosition(0);
            }
        });
    }

    private void loadTabData(Context context){
        // Marks a load as triggered so the next idle scroll skips its slide report. Online, the
        // filter model gets the current filters and a pinned followed feed is requested through
        // loadFeedPage. Offline, the banner state, the refresh animations and a "no network" load
        // report are updated instead.
        mLoadTriggered = true;
        if (NetworkUtils.isConnected(context)) {
            if (mViewModel instanceof TemplateFilterViewModel) {
                ((TemplateFilterViewModel) mViewModel).setFilters(mTabIdArg, mClipIntervalArg, mDurationIntervalArg);
            }
            if (!TextUtil.isEmpty(mInterestedFeedId)) {
                mViewModel.loadFeedPage(mTabParam, mInterestedFeedId, true, false);
            } else {
                mViewModel.loadTabWithFlags(mTabParam, true, false);
            }
        } else {
            updateAdapterState(false, false);
            finishRefreshAndLoad();
            reportLoad(0L, 0, false, false, "no network");
        }
    }

    private void updateVisibleItems() {
        // Posted so it runs after pending layout. It rebinds the visible range across all spans:
        // firsts [2,3] and lasts [7,6] sort to 2 and 7, giving notifyItemRangeChanged(2, 6). It
        // returns early on an empty span count or any unset position.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                int[] firstVisibleItem = new int[mStaggeredLayoutManager.getSpanCount()];
                int[] lastVisibleItem = new int[mStaggeredLayoutManager.getSpanCount()];
                if (firstVisibleItem.length == 0 || lastVisibleItem.length == 0) {
                    return;
                }

                firstVisibleItem = mStaggeredLayoutManager.findFirstVisibleItemPositions(firstVisibleItem);
                lastVisibleItem = mStaggeredLayoutManager.findLastVisibleItemPositions(lastVisibleItem);

                if (firstVisibleItem == null || firstVisibleItem.length == 0 || lastVisibleItem == null || lastVisibleItem.length == 0
                        || firstVisibleItem[0] == -1 || lastVisibleItem[0] == -1) {
                    return;
                }

                Arrays.sort(firstVisibleItem);
                Arrays.sort(lastVisibleItem);
                int minFirstPos = firstVisibleItem[0];
                int maxLastPos = lastVisibleItem[lastVisibleItem.length - 1];
                if (minFirstPos < 0 || maxLastPos < 0) {
                    Debugger.logError(TAG, "updateVisibleItems, find visible error, minFirst: " + minFirstPos + ", maxLast: " + maxLastPos);
                    return;
                }

                mAdapter.notifyItemRangeChanged(minFirstPos, maxLastPos - minFirstPos + 1);
            }
        });
    }

    private void initRecyclerView(View view) {
        mRecyclerView = view.findViewById(R.id.recycler_view);
        // Filter mode adds start and end margins to the list.
        if ("from_template_filter".equals(mFromKey)) {
            SmartRefreshLayout.LayoutParams layoutParams = (SmartRefreshLayout.LayoutParams) mRecyclerView.getLayoutParams();
            int margin = getResources().getDimensionPixelOffset(R.dimen.template_recyclerview_margin_start_end);
            layoutParams.setMargins(margin, 0, margin, 0);
            mRecyclerView.setLayoutParams(layoutParams);
        }
        mRefreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);

        ResponsiveUIConfig uiConfig = ResponsiveUIConfig.getDefault(getActivity());
        // Observed with the activity as owner. If a value is delivered right away, no layout
        // manager exists yet, so only mSpanCount changes and the constructor below picks it up;
        // later changes are applied to the manager directly.
        uiConfig.getUiConfig().observe(getActivity(), new Observer<UIConfig>() {
            @Override
            public void onChanged(UIConfig uiConfig) {
                handleUiConfig(uiConfig);
            }

            public void handleUiConfig(UIConfig uiConfig) {
                if (FolderConstants.isUnfolded()) {
                    //大屏展开状态  4列
                    mSpanCount = 4;
                } else if (FolderConstants.isFolded()) {
                    //大屏折叠状态  2列
                    mSpanCount = 2;
                }
                Debugger.logDebug(TAG, "onChanged UIConfig" + mSpanCount);
                if (mStaggeredLayoutManager != null) {
                    mStaggeredLayoutManager.setSpanCount(mSpanCount);
                    mRecyclerView.requestLayout();
                }
            }
        });

        mStaggeredLayoutManager = new StaggeredGridLayoutManager(mSpanCount, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mStaggeredLayoutManager);
        // With no item animator, payload updates such as play start and stop change rows without
        // animation.
        mRecyclerView.setItemAnimator(null);
        // Lets the manager move items between spans to close gaps.
        mStaggeredLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The largest last and smallest first visible positions across spans feed the
                // paging check, the banner (showing only while position 0 is first), and the top
                // record.
                int[] lastPosition = new int[mStaggeredLayoutManager.getSpanCount()];
                int[] lastVisiblePositions = mStaggeredLayoutManager.findLastVisibleItemPositions(lastPosition);
                mLastVisiblePosition = findExtremePosition(lastVisiblePositions, true);

                int[] firstPosition = new int[mStaggeredLayoutManager.getSpanCount()];
                int[] staggeredFirstPos = mStaggeredLayoutManager.findFirstVisibleItemPositions(firstPosition);
                mFirstVisiblePosition = findExtremePosition(staggeredFirstPos, false);
                mMainBannerView.setShowing(mFirstVisiblePosition == 0);

                // Page check: with a page size of 20 and last visible position 25, itemSize is 5
                // and pageSize is 2, so the next page loads if the current page is 2. Only
                // remainders 0 to 9 trigger it, only with an active network, and never in filter
                // mode.
                int itemSize = mLastVisiblePosition % mViewModel.getPageSize();
                int pageSize = mLastVisiblePosition / mViewModel.getPageSize() + 1;

                if (itemSize <= 9
                        && pageSize == mViewModel.getCurrentPage()
                        && NetworkUtils.isNetworkActive(view.getContext())  && !"from_template_filter".equals(mFromKey)) {
                    Debugger.logDebug(TAG, "can load next page");
                    mViewModel.loadTab(mTabParam);
                }

                // Only the default or selected tab updates the shared top record. It counts as at
                // the top when the first completely visible position is 0 or 1, or while
                // mEmptyState holds.
                if (mIsDefaultPage || mVisibleTabSelected) {
                    int[] firstItems = new int[mStaggeredLayoutManager.getSpanCount()];
                    int[] firstVisibleCompletelyItems = mStaggeredLayoutManager.findFirstCompletelyVisibleItemPositions(firstItems);
                    mFirstCompletelyVisiblePosition = findExtremePosition(firstVisibleCompletelyItems, false);

                    MainRecyclerViewTopRecord.getInstance().setTopRecorded(mFirstCompletelyVisiblePosition == 0 || mFirstCompletelyVisiblePosition == 1
                            || mEmptyState);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                switch (state) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // The lookup fills the array in place. If the smallest first completely
                        // visible position is 1, span assignments are invalidated so the layout
                        // can rebalance the columns at the top.
                        int[] firstItem = new int[mStaggeredLayoutManager.getSpanCount()];
                        mStaggeredLayoutManager.findFirstCompletelyVisibleItemPositions(firstItem);
                        Arrays.sort(firstItem);
                        if (firstItem[0] == 1) {
                            mStaggeredLayoutManager.invalidateSpanAssignments();
                        }
                        mScrollState = 0;
                        Debugger.logDebug(TAG, "onScrollStateChanged(), mScrollState:" + mScrollState);
                        mScrollIdle = true;
                        // mCurrentPlayPosition may be -1 here; a result that isn't a template feed
                        // becomes null.
                        BaseVideoFeedVO feedVo = mAdapter.getFeedByIndex(mCurrentPlayPosition);
                        VideoFeedVO currentPlayVideoFeedVO = null;
                        if (feedVo instanceof VideoFeedVO) {
                            currentPlayVideoFeedVO = (VideoFeedVO) feedVo;
                        }
                        Debugger.logDebug(TAG, "onScrollStateChanged(), prepareForPlay");
                        prepareForPlayVideo(currentPlayVideoFeedVO);

                        // After mLoadDelay ms, a slide event with oper_type 2 is sent unless a
                        // refresh or load-more set mLoadTriggered in the meantime; the flag is
                        // then cleared. Filter mode also flushes cached exposure.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!mLoadTriggered) {
                                    //统计滑动事件
                                    StatisticsEvent eventData = mStatistics.createEvent("slide");
                                    eventData.putParam("oper_type", "2");
                                    eventData.putParam("experience_id", TextUtils.isEmpty(mExpId) ? "" : mExpId);
                                    eventData.putParam("experience_parameter", !TextUtils.isEmpty(mExpParam) ? mExpParam : "");
                                    mStatistics.dispatchReport(new BaseStatistic.EventReport(eventData));
                                }
                                mLoadTriggered = false;
                                if (!TextUtil.isEmpty(mFromKey) && "from_template_filter".equals(mFromKey)) {
                                    ExposureManager.getInstance(mActivity).uploadCachedExposure(getPageKey());
                                }
                            }
                        }, mLoadDelay);

                        // Exposure is measured only at rest: idle sends it, while dragging and
                        // settling cancel the pending one.
                        ExposureManager.getInstance(recyclerView.getContext()).sendExposure(mExposurePage);

                        LiveDataBus.getInstance().channel("list_scroll_status").setValue(true);
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        mScrollState = 1;
                        Debugger.logDebug(TAG, "onScrollStateChanged(), mScrollState:" + mScrollState);
                        ExposureManager.getInstance(recyclerView.getContext()).cancelExposure(mExposurePage);

                        LiveDataBus.getInstance().channel("list_scroll_status").setValue(false);
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        mScrollState = 2;
                        Debugger.logDebug(TAG, "onScrollStateChanged(), mScrollState:" + mScrollState);
                        mScrollIdle = false;
                        ExposureManager.getInstance(recyclerView.getContext()).cancelExposure(mExposurePage);
                        break;
                }
            }
        });
        mRecyclerView.setOnMoveTouchEventListener(new TemplateListRecyclerView.OnMoveTouchEventListener() {
            @Override
            public void onMove(float startX, float startY, float moveX, float moveY) {

            }

            @Override
            public void onMoveEnd() {
                // Sets each visible holder's selected state from isFirstMoveY, from the first
                // visible position up to, but not including, the last one.
                if (mIsDefaultPage || mVisibleTabSelected) {
                    int[] lastPosition = new int[mStaggeredLayoutManager.getSpanCount()];
                    int[] lastVisiblePositions = mStaggeredLayoutManager.findLastVisibleItemPositions(lastPosition);
                    mLastVisiblePosition = findExtremePosition(lastVisiblePositions, true);

                    int[] firstPosition = new int[mStaggeredLayoutManager.getSpanCount()];
                    int[] staggeredFirstPos = mStaggeredLayoutManager.findFirstVisibleItemPositions(firstPosition);
                    mFirstVisiblePosition = findExtremePosition(staggeredFirstPos, false);

                    for (int i = mFirstVisiblePosition; i < mLastVisiblePosition; i++) {
                        RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(i);
                        if (holder instanceof BaseTypeViewHolder) {
                            ((BaseTypeViewHolder)holder).setSelected(mRecyclerView.isFirstMoveY());
                        }
                    }
                }
            }
        });
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh clears the chosen labels, loads the tab and reports a slide with
                // oper_type 0; load-more below reports oper_type 1.
                mLabelList.clear();
                loadTabData(view.getContext());
                //刷新滑动事件
                StatisticsEvent eventData = mStatistics.createEvent("slide");
                eventData.putParam("oper_type", "0");
                eventData.putParam("experience_id", TextUtils.isEmpty(mExpId) ? "" : mExpId);
                eventData.putParam("experience_parameter", !TextUtils.isEmpty(mExpParam) ? mExpParam : "");
                mStatistics.dispatchReport(new BaseStatistic.EventReport(eventData));
                dismissClickGuide();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                mLoadTriggered = true;
                //加载更多滑动事件
                StatisticsEvent eventData = mStatistics.createEvent("slide");
                eventData.putParam("oper_type", "1");
                eventData.putParam("experience_id", TextUtils.isEmpty(mExpId) ? "" : mExpId);
                eventData.putParam("experience_parameter", !TextUtils.isEmpty(mExpParam) ? mExpParam : "");
                mStatistics.dispatchReport(new BaseStatistic.EventReport(eventData));

                // Offline, load-more ends the animations, shows a toast and reports the failure
                // for the current page.
                if (NetworkUtils.isConnected(view.getContext())) {
                    mViewModel.loadTab(mTabParam);
                } else {
                    updateAdapterState(false, false);
                    finishRefreshAndLoad();
                    ScreenUtils.showToast(mActivity, getString(R.string.no_network_please_Setting), 1);
                    reportLoad(0L, mViewModel.getCurrentPage(), false, false, "no network");
                }
            }
        });
        // The adapter is built from mActivity and mCameraInfo (set in initArguments) and
        // mStatistics (set in initStatistics), and it takes the reload, play-state and label
        // listeners defined above.
        mFeedVideosPlayManager = new FeedVideosPlayManager();
        mAdapter = new TemplateRecyclerAdapter(mActivity, mCameraInfo, mOnLabelClickListener);
        mAdapter.setClickListener(mOnReloadClickListener);
        mAdapter.setCurrentPlayListener(mOnPlayListener);
        mAdapter.setPageChangedListener(this);

        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setStatistics(mStatistics);
        mAdapter.setTabName(mTabParam);
        mAdapter.setExpId(mExpId);
        mAdapter.setExpParam(mExpParam);
        mAdapter.setClickable(mClickable);
        mAdapter.setPersonalTabType(mPersonalTabType);
        mAdapter.setFromKey(mFromKey);
        mAdapter.setCameraStartFrom(mCameraStartFrom);
    }

    @Override
    public void onDestroyView() {
        // Stops playback, unregisters the like-tab receiver, drops every pending handler task (the
        // delayed label refresh, the slide report, a delayed play start) and clears mActivity.
        super.onDestroyView();
        if (mCurrentPlayPosition != -1) {
            stopPlayNormal();
        }

        if (mUpdateLikeTabReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mUpdateLikeTabReceiver);
            mUpdateLikeTabReceiver = null;
        }

        mHandler.removeCallbacksAndMessages(null);

        if (mActivity != null) {
            mActivity = null;
        }
    }

    private void refreshBannerExposure() {
        if (mMainBannerView != null) {
            mMainBannerView.setExperienceInfo(mExpId, mExpParam);
        }
    }

    /**
     * Null or empty input sets mHasBanner false and returns null, which updateBanner treats as no
     * banner. Null entries are skipped, so a list of only nulls returns an empty list while
     * setting mHasBanner true.
     */
    public List<MainBannerView.MainBannerBean> toBannerBeans(List<BannerResponseData.BannerListBean> bannerResponseDataList, String tabId) {
        if (bannerResponseDataList == null || bannerResponseDataList.size() <= 0) {
            Debugger.logDebug(TAG, "bannerResponseDataList is null or empty");
            mHasBanner = false;
            return null;
        }

        List<MainBannerView.MainBannerBean> mainBannerBeans = new ArrayList<>();
        for (BannerResponseData.BannerListBean bannerListBean : bannerResponseDataList) {
            if (bannerListBean == null) {
                continue;
            }
            MainBannerView.MainBannerBean mainBannerBean = new MainBannerView.MainBannerBean();

            mainBannerBean.setType(0);
            mainBannerBean.setUrl(bannerListBean.getBannerUrl());
            mainBannerBean.setTitle(bannerListBean.getBannerIcon());
            mainBannerBean.setName(bannerListBean.getBannerTitle());
            mainBannerBean.setId(bannerListBean.getId());
            mainBannerBean.setType(bannerListBean.getOnlineType());
            mainBannerBean.setSortOrder(R.drawable.banner_loading_default);
            mainBannerBean.setTabId(tabId);

            mainBannerBeans.add(mainBannerBean);
        }
        mHasBanner = true;

        return mainBannerBeans;
    }

    /**
     * 返回数组中的最大值或最小值
     */
    private int findExtremePosition(int[] visibleItems, boolean max) {
        // Scans for the largest value when max is true and the smallest otherwise, so [4,7] gives
        // 7 or 4. The array must hold at least one element.
        int error = visibleItems[0];
        for (int i = 0; i < visibleItems.length; i++) {
            if (max) {
                if (visibleItems[i] > error) {
                    error = visibleItems[i];
                }
            } else {
                if (visibleItems[i] < error) {
                    error = visibleItems[i];
                }
            }
        }
        return error;
    }

    /**
     * Picks the load call by exact model class. Filter models reload with the current filters. The
     * plain TemplateViewModel, matched by class name so subclasses fall through, uses loadFeedPage
     * with the followed feed id, and every other model uses loadTabWithFlags. Inside
     * PersonalPageActivity the per-type counts reload too.
     */
    private void loadData() {
        Debugger.logError(TAG, "loadData mViewModel:" + mViewModel + " mParam:" +
                mTabParam + " mFeeId:" + mInterestedFeedId);
        if (mViewModel != null) {
            if (mViewModel instanceof TemplateFilterViewModel) {
                ((TemplateFilterViewModel) mViewModel).loadFeeds(mTabIdArg, mClipIntervalArg, mDurationIntervalArg, true,  mFilterFlag);
            } else if (TemplateViewModel.class.getName().equals(mViewModel.getClass().getName())) {
                mViewModel.loadFeedPage(mTabParam, mInterestedFeedId, true, true);
            } else {
                mViewModel.loadTabWithFlags(mTabParam, true, true);
            }
        } else {
            Debugger.logError(TAG, "loadData mViewModel == null");
        }
        if (mActivity instanceof PersonalPageActivity) {
            ((PersonalPageActivity) mActivity).loadTypeCounts();
        }
    }

    private void prepareRecyclerLayout() {
        // Runs on every successful load. It clears the refresh flag and restores the shared
        // staggered manager; when skeleton or placeholder rows are showing, it stops their loading
        // and clears them before real feeds are added.
        mNeedRefresh = false;
        if (!(mRecyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager)) {
            mRecyclerView.setLayoutManager(mStaggeredLayoutManager);
        }
        if (mEmptyState && mAdapter != null) {
            mEmptyState = false;
            mAdapter.stopLoading(mRecyclerView);
            mAdapter.clearFeeds();
        }
    }

    protected void showEmptyPage() {
        // Tab type 1 gets placeholder type 3, every other tab type 0.
        if (mTabType == 1) {
            showPlaceholder(3);
        } else {
            showPlaceholder(0);
        }
    }

    private void finishRefreshAndLoad() {
        mRefreshLayout.finishRefresh(mLoadDelay);
        mRefreshLayout.finishLoadMore();
    }

    private void showSkeleton() {
        // Disables refresh and load-more and shows 4 skeleton rows, or 8 when unfolded, all the
        // same view type 5 item. A new staggered manager is built only if the current one isn't
        // staggered; prepareRecyclerLayout later restores the shared one.
        mEmptyState = true;
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setEnableLoadMore(false);
        if (!(mRecyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager)) {
            int count = FolderConstants.isUnfolded() ? 4 : 2;
            mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(count, StaggeredGridLayoutManager.VERTICAL));
        }
        List<BaseVideoFeedVO> skeletonItems = new ArrayList<>();
        VideoFeedVO skeletonItem = new VideoFeedVO();
        skeletonItem.setViewType(5);
        skeletonItems.add(skeletonItem);
        skeletonItems.add(skeletonItem);
        skeletonItems.add(skeletonItem);
        skeletonItems.add(skeletonItem);
        if (FolderConstants.isUnfolded()) {
            skeletonItems.add(skeletonItem);
            skeletonItems.add(skeletonItem);
            skeletonItems.add(skeletonItem);
            skeletonItems.add(skeletonItem);
        }

        mAdapter.replaceFeeds(skeletonItems);
    }

    private void showNetworkErrorPage() {
        showPlaceholder(2);
    }

    private void showRetryPage() {
        showPlaceholder(1);
    }

    protected void showPlaceholder(int type) {
        // Switches to a single-column list holding one view type 8 row, whose data view type picks
        // the page: 0 or 3 from showEmptyPage, 1 retry, 2 network error. The flags make the next
        // resume reload and the next success clear the row.
        mNeedRefresh = true;
        mEmptyState = true;
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setEnableLoadMore(false);
        mAdapter.stopLoading(mRecyclerView);
        if (!(mRecyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        }
        List<BaseVideoFeedVO> videoFeedVOList = new ArrayList<>();
        VideoFeedVO placeholder = new VideoFeedVO();
        placeholder.setViewType(8);
        placeholder.setDataViewType(type);
        videoFeedVOList.add(placeholder);
        mAdapter.replaceFeeds(videoFeedVOList);
    }

    private String getTabParam(Bundle bundle) {
        if ("from_personal_page".equals(mFromKey)) {
            return bundle.getString("soloop_id");
        } else {
            return bundle.getString("tabId");
        }
    }

    private boolean isSuitableForPlay() {
        return false;
    }

    private void prepareForPlay() {
        prepareForPlayVideo((VideoFeedVO) null);
    }

    private void prepareForPlayVideo(VideoFeedVO videoFeedVO) {
        // Without a recycler view or adapter, the players are cleared and the play position reset;
        // otherwise isSuitableForPlay chooses between playVideo and the same reset.
        if (mRecyclerView == null || mRecyclerView.getAdapter() == null) {
            restoreInitial();
            return;
        }

        boolean isSuitable = isSuitableForPlay();
        Debugger.logDebug(TAG, "prePareForPlay(), isSuitable: " + isSuitable);
        if (isSuitable) {
            playVideo(videoFeedVO);
        } else {
            restoreInitial();
        }
    }


    /**
     * Starts after the given feed, or from the first video when it is null, as the play manager
     * decides; a feed not found in the adapter resets instead. With mDelayPlay the start waits 500
     * ms.
     */
    private void playVideo(VideoFeedVO videoFeedVO) {
        VideoFeedVO neededVO;
        if (videoFeedVO != null) {
            neededVO = mFeedVideosPlayManager.getNextVideo(videoFeedVO);
        } else {
            neededVO = mFeedVideosPlayManager.getFirstVideo();
        }

        final int position = mAdapter.indexOfFeed(neededVO);
        if (position == -1) {
            Debugger.logDebug(TAG, "currentPlayVideoFeedVO(), no this pos");
            restoreInitial();
            return;
        }

        Debugger.logDebug(TAG, "playVideo(), notice holder to play");
        if (mDelayPlay) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Debugger.logDebug(TAG, "playVideo(), delay startPlay");
                    startPlay(position);
                }
            }, 500L);
        } else {
            Debugger.logDebug(TAG, "playVideo(), startPlay");
            startPlay(position);
        }
    }

    private void startPlay(int position) {
        // Does nothing while another item plays, while the tab is unselected, or while layout is
        // being computed, because adapter notifications are not allowed during layout. The payload
        // tells the holder at adapter position index + 1 to start, and the other GIF covers are
        // hidden.
        if (mCurrentPlayPosition != -1 || !mSelected || mRecyclerView.isComputingLayout()) {
            return;
        }
        mCurrentPlayPosition = position;
        mPlaying = true;
        mAdapter.notifyItemChanged(mCurrentPlayPosition + 1, "update_start_play");
        setOtherGifVisible(false);
    }

    private void stopPlayNormal() {
        stopPlayWithType(0);
    }

    /**
     * stopType 1 sends the slide-out payload and any other value the normal stop.
     * setOtherGifVisible runs before restoreInitial because it reads mCurrentPlayPosition, which
     * restoreInitial resets to -1.
     */
    private void stopPlayWithType(int stopType) {
        final String payLoad = stopType == 1 ? "update_start_stop_by_slide_out" : "update_start_stop_normal";
        Debugger.logDebug(TAG, "stopPlay(), stopType:" + stopType);
        if (mCurrentPlayPosition == -1 || mRecyclerView.isComputingLayout()) {
            return;
        }
        mAdapter.notifyItemChanged(mCurrentPlayPosition + 1, payLoad);
        setOtherGifVisible(true);
        restoreInitial();
    }


    private void restoreInitial() {
        Debugger.logDebug(TAG, "restoreInitial()");
        mFeedVideosPlayManager.clearPlayers();
        mCurrentPlayPosition = -1;
    }

    private void setOtherGifVisible(boolean visible) {
        Debugger.logDebug(TAG, "setOtherGIFVisible(" + visible + ")");
        // Covers indexes from the playing one minus 5 up to plus 4, skipping the playing one.
        // Playing index 7 touches adapter positions 3 to 12 except 8; only template and card
        // holders with GIF covers change.
        int start = mCurrentPlayPosition - 5;
        int end = mCurrentPlayPosition + 5;
        for (int i = start; i < end; i++) {
            if (i == mCurrentPlayPosition) {
                continue;
            }
            final RecyclerView.ViewHolder vh = mRecyclerView.findViewHolderForAdapterPosition(i + 1);
            if (vh instanceof TemplateTypeViewHolder) {
                TemplateTypeViewHolder tVh = (TemplateTypeViewHolder) vh;
                if (tVh.isGifCover()) {
                    tVh.setGifVisible(visible);
                }
            } else if (vh instanceof TemplateCardViewHolder) {
                TemplateCardViewHolder tVh = (TemplateCardViewHolder) vh;
                if (tVh.isGifCover()) {
                    tVh.setGifVisible(visible);
                }
            }
        }
    }

    @Override
    public String getPageId() {
        // Filter mode reports as "TemplateFilterActivity"; every other mode uses this class's
        // simple name.
        if (!TextUtil.isEmpty(mFromKey) && "from_template_filter".equals(mFromKey)) {
            return "TemplateFilterActivity";
        } else {
            return getClass().getSimpleName();
        }
    }

    @Override
    public String getPageKey() {
        // The hash code separates fragments that share a page id; the upload listener only accepts
        // uploads for this key.
        return getPageId() + "-" + hashCode();
    }

    @Override
    public void onPageCountChanged(int pageCount) {
        // Only tab type 2 reacts. Zero pages resets paging and loads tab "3"; otherwise the list
        // scrolls to the top and the page count becomes the current page.
        if (2 == mTabType) {
            if (pageCount == 0) {
                mViewModel.setCurrentPage(0);
                mViewModel.loadTab("3");
            } else {
                mRecyclerView.scrollToPosition(0);
                mViewModel.setCurrentPage(pageCount);
            }
        }
    }

    @Override
    public void onPageChanged() {
        // Re-enables load-more after the adapter reports a page change.
        mRefreshLayout.resetNoMoreData();
    }

    public void updateFilter(String clipInterval, String tabId, String durationInterval) {
        // Only the filter model takes new filters. Refresh and load-more are re-enabled because a
        // placeholder may have disabled them, and the refresh animation restarts around the new
        // load.
        if (mViewModel instanceof TemplateFilterViewModel) {
            mTabIdArg = tabId;
            mClipIntervalArg = clipInterval;
            mDurationIntervalArg = durationInterval;
            mFilterFlag = true;
            mRefreshLayout.setEnableRefresh(true);
            mRefreshLayout.setEnableLoadMore(true);
            mRefreshLayout.finishRefresh();
            mRefreshLayout.autoRefresh();
            ((TemplateFilterViewModel) mViewModel).loadFeeds(mTabIdArg, mClipIntervalArg, mDurationIntervalArg, true, mFilterFlag);
        }
    }

    private String joinFilterKey(String tabIdArg, String clipIntervalArg, String durationIntervalArg) {
        // Concatenates with no separator, so "5", "30" and "2" give "5302"; processData passes the
        // tab id, the duration and then the clip value.
        return tabIdArg + clipIntervalArg + durationIntervalArg;
    }

}
