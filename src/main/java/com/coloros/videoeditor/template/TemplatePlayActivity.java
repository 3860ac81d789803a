/*
 * Plays template videos full screen, one item per page, in a vertical RecyclerView that a
 * PagerSnapHelper snaps to a single item. The starting feed list comes from IntentDataHolder and
 * the position from intent extras. The item that settles on screen plays. A view model picked by
 * entry source loads more pages as the user nears the end. Its match-strategy stream drives
 * one-click generation, and StrategyMatchListener callbacks run the progress dialog and tip. The
 * scroll listener, touch handler, statistics reporters and a delayed Handler message all share
 * mCurrentPosition, mVideoFeedVO and mGuideState. On back press the loaded feeds, exit position
 * and page go back through IntentDataHolder and LiveDataBus, and like changes go out in a local
 * broadcast.
 */
package com.coloros.videoeditor.template;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.common.base.BaseCommonActivity;
import com.coloros.common.data.CameraInfo;
import com.coloros.common.deeplink.DeeplinkUploadHelper;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.Status;
import com.coloros.common.ui.CommonTipView;
import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.ui.EventDecorView;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.CommonStatisticsKey;
import com.coloros.common.utils.CustomDialogHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.IntentDataHolder;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.MediaPlayer.HeyMediaPlayerWrapper;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.TripartiteApplicationUtils;
import com.coloros.common.utils.Utils;
import com.coloros.common.utils.VideoUtils;
import com.coloros.common.utils.WindowUtils;
import com.coloros.common.utils.permission.PermissionUtils;
import com.coloros.videoeditor.editor._api.IResourceProvider;
import com.coloros.videoeditor.editor._api.IUpdateProvider;
import com.coloros.videoeditor.editor.pojo.TaskDecoratorInfo;
import com.coloros.videoeditor.editor.pojo.template.TemplateMediaPickerData;
import com.coloros.videoeditor.gallery.data.LocalImage;
import com.coloros.videoeditor.gallery.data.LocalVideo;
import com.coloros.videoeditor.gallery.data.MediaItem;
import com.coloros.videoeditor.template.adapter.TemplatePlayAdapter;
import com.coloros.videoeditor.template.listener.StrategyMatchListener;
import com.coloros.videoeditor.template.pojo.BaseVideoFeedVO;
import com.coloros.videoeditor.template.pojo.MatchStrategInfo;
import com.coloros.videoeditor.template.pojo.UpdateLikeListInfo;
import com.coloros.videoeditor.template.pojo.VideoFeed;
import com.coloros.videoeditor.template.pojo.VideoFeedCardVO;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;
import com.coloros.videoeditor.template.templatefilter.TemplateFilterViewModel;
import com.coloros.videoeditor.template.ui.SlidingGuideMaskView;
import com.coloros.videoeditor.template.ui.TemplatePlayRecyclerView;
import com.coloros.videoeditor.template.utils.TemplateUtil;
import com.coloros.videoeditor.template.utils.WrapContentLinearLayoutManager;
import com.coloros.videoeditor.template.viewholder.TemplatePlayViewHolder;
import com.coloros.videoeditor.template.viewmodel.CameraListViewModel;
import com.coloros.videoeditor.template.viewmodel.PersonalPageViewModel;
import com.coloros.videoeditor.template.viewmodel.TemplatePlayViewModel;
import com.coloros.videoeditor.template.viewmodel.TemplateViewModel;
import com.coloros.videoeditor.user._api.IUserInfoProvider;
import com.google.gson.reflect.TypeToken;
import com.heytap.nearx.uikit.widget.dialog.AlertDialog;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatManager;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.bean.GlobalStatisticBean;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.PopupWindowStatistics;
import com.pribelio.statistic.impl.TemplatePlayStatistics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TemplatePlayActivity extends BaseCommonActivity implements View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener, StrategyMatchListener, TemplatePlayViewHolder.OnEventListener,
        TemplatePlayViewHolder.OnTemplateNeedNewerVersionApkListener {
    private static final String TAG = "TemplatePlayActivity";
    /**
     * Request code passed to requestStoragePermissions; onRequestPermissionsResult acts only on
     * results that carry this code.
     */
    private static final int PERMISSION_REQUEST = 1000;
    /**
     * Message what for the delayed match tip; scheduleMatchTip posts it and handler checks it
     * before showing the tip.
     */
    private static final int WHAT_SHOW_MATCH_DIALOG = 11;
    /**
     * These three providers are assigned by the ARouter injector in onCreate, which is why they
     * are package-private and not private.
     */
    IUserInfoProvider mUserInfoProvider;
    IResourceProvider mIResourceProvider;
    IUpdateProvider mIUpdateProvider;
    /**
     * Entry source from the key_from extra. It picks the view model, turns off paging for search
     * and special-video entries, and changes several statistics fields.
     */
    private String mKeyFrom;
    private String mSoloopId;
    private String mPersonalTypeId;
    private String mTabId;
    private String mExpId;
    private String mExpParam;
    private String mActId;
    /**
     * Feed and strategy source. initViewModel picks the concrete subclass from mIsClickable and
     * mKeyFrom, after initData has run, so code that can run earlier checks it for null.
     */
    private TemplateViewModel mViewModel;
    private TemplatePlayViewModel mPlayViewModel;
    private TemplatePlayRecyclerView mRecyclerView;
    /**
     * Holder of the item now playing. It is looked up again on touch, on scroll settle and on
     * first layout, and is null when that item is not bound.
     */
    private TemplatePlayViewHolder mCurrentHolder;
    private LiveData<Resource<VideoFeed>> mLiveData;
    private LinearLayoutManager mLayoutManager;
    private TemplatePlayAdapter mAdapter;
    private LiveData<Resource<MatchStrategInfo>> mStrategLiveData;

    private RefreshLayout mRefreshLayout;
    private ImageView mBackImageView;
    private int mLastVisiblePosition;
    /**
     * Video items shown in the pager; its indices are used as adapter positions everywhere in this
     * class, so it must stay in step with what the adapter shows.
     */
    private List<VideoFeedVO> mVideoFeedVOList = new ArrayList<>();
    /**
     * Feed ids from the initial oversea-homepage list; addFeeds drops later items whose ids are in
     * this set.
     */
    private Set<String> mFeedIds = new HashSet<>();
    /**
     * Feeds plus interleaved cards from every page loaded here, handed back to the caller on back
     * press.
     */
    private List<BaseVideoFeedVO> mVideoFeedVOAndCardList = new ArrayList<>();
    /**
     * Feed at the settled position; replaced when scrolling goes idle on a valid item and read by
     * every report method.
     */
    private VideoFeedVO mVideoFeedVO;
    /**
     * Feed the page was opened on; set once in initData and reported as source_function_id and
     * source tag.
     */
    private VideoFeedVO mSourceFeedVO;
    /**
     * Adapter position of the playing item, clamped into the list range in initData and updated
     * only when a scroll settles on a new item.
     */
    private int mCurrentPosition;
    private boolean mPendingSlide;
    /**
     * False when the caller passes clickable=false; this selects the personal page view model,
     * paging by soloop id and the mypage_enter entry source.
     */
    private boolean mIsClickable = true;
    private boolean mExiting;
    /**
     * Time of the last accepted loadMoreFeeds call; calls within 500 ms of it are dropped.
     */
    private long mLastLoadTime;
    /**
     * Page number given to the view model factory; initData turns 0 into 1, except for oversea
     * homepage entries, which always start at 0.
     */
    private int mTemplateCurrentPage = 1;
    /**
     * When false, initData marks every incoming feed with upload state 1.
     */
    private boolean mUseUpdateState = false;
    private int mCurrentOffset;
    private int mScrollState;
    /**
     * Set the first time the user settles on a different item; from then on every report uses
     * enter_source slide_enter.
     */
    private boolean mIsSlideEnter = false;
    /**
     * Set by the load-more footer, so an empty or failed result shows a toast only when the user
     * asked for more.
     */
    private boolean mLoadingMore;
    private boolean mFromOverseaHomepage;
    private String mKeyClipInterval = "";
    private String mKeyDurationInterval = "";
    private String mKeySelectedTabId = "";
    private TemplatePlayStatistics mPlayStatistics;
    /**
     * Created once and kept across resumes; registered in onResume and unregistered in onPause.
     */
    private HomeAndRecentKeyEventBroadcastReceiver mHomeKeyReceiver;
    private SuitableSizeG2TextView mActionBarMore;
    private CustomAlertDialog mDraftDeleteDialog;
    private AlertDialog mPermissionDialog;
    private CustomAlertDialog mExitDialog;
    private PopupWindowStatistics mPopupWindowStatistics;
    private Uri mOapsUri;
    private EventDecorView mEventDecorView;
    /**
     * True until the first onGlobalLayout, which records the starting navigation bar state without
     * treating it as a change.
     */
    private boolean mFirstLayout = true;
    /**
     * Navigation bar visibility at the previous global layout; a change triggers a refresh of the
     * use-template guide.
     */
    private boolean mLastScreenState = false;
    private SlidingGuideMaskView mSlidingGuideMask;
    /**
     * Which prompt the next touch should dismiss: 0 hides the holder's use-template guide, 1 is
     * the sliding guide, 2 is the match tip, and -1 means none. handleTouchEvent resets it to -1.
     */
    private int mGuideState = -1;
    private PagerSnapHelper mPagerSnapHelper;
    /**
     * Running sum of vertical scroll deltas; once its magnitude passes 100 the sliding guide
     * hides.
     */
    private int mScrollOffset;
    /**
     * mCurrentPosition at the previous onPlayPrepared; comparing the two gives the swipe direction
     * for preloading.
     */
    private int mLastPreloadPosition;
    private boolean mFromMimeFragment;
    /**
     * Turned on by a /play deep link with download=1; the first bound holder is told to start
     * downloading.
     */
    private boolean mIsAutoDownload = false;
    /**
     * Adapter position at which Use was tapped; a download result for another position is ignored.
     */
    private int mDownloadPosition = -1;
    private String mStartFrom;
    /**
     * Source id from key_ad_float_id, passed to the adapter and reported as enter_page_value for
     * ad float entries.
     */
    private int mAdFloatId;
    private CameraInfo mCameraInfo;
    private boolean mFromVideoFeedBridge = false;
    private boolean mFromInnerMessage = false;
    /**
     * Set by startMatch; reportMatchEvent subtracts it from the current time for the match_load
     * duration.
     */
    private long mMatchStartTime;
    private CommonTipView mCommonTipView;
    /**
     * Progress dialog shown during one-click generation; it starts at 65 and onMatchProgress moves
     * it toward 100.
     */
    private CustomAlertDialog m75ProgressDialog;
    private String mCameraStartFrom;
    /**
     * True only when toggleMatchDialog itself dismissed the dialog, so the dismiss listener can
     * tell that apart from a user cancel.
     */
    private boolean mDialogCancelled;
    private boolean mFromUnlockMaterial = false;
    private long mUnlockMaterialId;
    private GlobalStatisticBean mGlobalStatisticBean;
    private String mSourcePage;
    private String mSourceFunction;
    private String mSourceFunctionCategory;
    private String mSourceFunctionId;
    private String mSourceFunctionCategoryPosition;
    private String mSourceFunctionPosition;
    private TaskDecoratorInfo mTaskInfo;
    private long mPlayStartTime;
    private long mPauseTime;


    public String getSourcePage() {
        return mSourcePage;
    }

    public String getSourceFunction() {
        return mSourceFunction;
    }

    public String getSourceFunctionCategory() {
        return mSourceFunctionCategory;
    }

    public String getSourceFunctionId() {
        return mSourceFunctionId;
    }

    public String getSourceFunctionCategoryPosition() {
        return mSourceFunctionCategoryPosition;
    }

    public String getSourceFunctionPosition() {
        return mSourceFunctionPosition;
    }

    public GlobalStatisticBean getGlobalStatisticBean() {
        return mGlobalStatisticBean;
    }

    public boolean isSlideEnter() {
        return mIsSlideEnter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. The injection must come before initStatistics, which calls
        // mIUpdateProvider. initViews must come before initData, which uses the views it finds.
        // initViewModel reads the mIsClickable, mKeyFrom and mVideoFeedVO values that initData
        // sets.
        super.onCreate(savedInstanceState);
        ARouter.getInstance().inject(this);
        setContentView(R.layout.template_play_layout);
        initStatistics();
        ScreenUtils.setTransparentBars(this.getWindow(), true);
        initViews();
        initData();
        initClickObservers();
        initViewModel();
        initObservers();
        DeeplinkUploadHelper.getInstance().uploadDeeplink("0");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver and layout listener are added here and removed in onPause, so they are
        // active only while the page is in the foreground.
        if (mHomeKeyReceiver == null) {
            mHomeKeyReceiver = new HomeAndRecentKeyEventBroadcastReceiver();
        }
        // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when system keys such as home close transient
        // windows; the receiver reacts only to the homekey reason.
        registerReceiver(mHomeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        // onGlobalLayout then watches for the navigation bar appearing or disappearing.
        mEventDecorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mHomeKeyReceiver != null) {
            unregisterReceiver(mHomeKeyReceiver);
        }
        mEventDecorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    /**
     * Kept in a field so onDestroy can remove this exact observer from the finish channel.
     */
    private Observer mFinishObserver;

    private void initObservers() {
        mFinishObserver = new Observer<String>() {

            @Override
            public void onChanged(String s) {
                handleFinish(s);
            }

            public void handleFinish(String key) {
                // Entries from the personal page or the camera make flow finish without forwarding
                // the key to the save_draft_or_works_tip channel.
                if (!"from_personal_page".equals(mKeyFrom)
                        && !"from_make_camera_video".equals(mKeyFrom)) {
                    LiveDataBus.getInstance().getChannel("save_draft_or_works_tip").setValue(key);
                }
                LiveDataBus.getInstance().remove("template_play_activity_finish");
                finish();
            }
        };
        LiveDataBus.getInstance().with("template_play_activity_finish", String.class).observe(this, mFinishObserver);
        LiveDataBus.getInstance().with("notice_activity_with_template_play_finish", String.class).
                observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                handleNoticeFinish(s);
            }

            // Re-binds only the current item when the notice channel fires.
            public void handleNoticeFinish(String type) {
                if (mAdapter != null) {
                    mAdapter.notifyItemChanged(mCurrentPosition);
                }
            }
        });
    }

    private void initViews() {
        mBackImageView = findViewById(R.id.action_bar_back);
        mBackImageView.setOnClickListener(this);

        RelativeLayout actionBar = findViewById(R.id.action_bar);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) actionBar.getLayoutParams();
        // Adds the status bar height to the existing top margin because setTransparentBars lets
        // content draw under the status bar; e.g. a 24 px margin with a 63 px status bar becomes
        // 87 px.
        params.topMargin = WindowUtils.getStatusBarHeight(this) + params.topMargin;
        actionBar.setLayoutParams(params);
        mRecyclerView = findViewById(R.id.recycler_view);
        mActionBarMore = findViewById(R.id.action_bar_more);
        mActionBarMore.setOnClickListener(this);
        mPlayViewModel = ViewModelProviders.of(this).get(TemplatePlayViewModel.class);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        // Pull-to-refresh stays off; only load-more at the bottom is ever enabled.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mEventDecorView = findViewById(R.id.template_layuot);
        // Every touch on the root layout goes to handleTouchEvent, which closes whichever guide or
        // tip mGuideState records.
        mEventDecorView.setEventListener(new EventDecorView.TouchEventListener() {
            @Override
            public void dispatchEvent(MotionEvent ev) {
                handleTouchEvent();
            }
        });
    }

    private void initData() {
        // Without extras only the adapter setup below runs, so the list stays empty and nothing
        // plays.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Oversea homepage entry: the list comes from IntentDataHolder, and every id is
            // recorded so addFeeds can drop repeats from later pages.
            if (extras.getBoolean("from_oversea_homepage")) {
                mCurrentPosition = extras.getInt("video_feed_vo_current_position");
                mVideoFeedVOList = IntentDataHolder.getInstance().popExtraList("data_main_template_souece",
                        VideoFeedVO.class);
                if (mVideoFeedVOList == null) {
                    mVideoFeedVOList = new ArrayList<>();
                }
                for (int i = 0; i < mVideoFeedVOList.size(); i++) {
                    mFeedIds.add(mVideoFeedVOList.get(i).getFeedId());
                }
            } else {
                mVideoFeedVOList = IntentDataHolder.getInstance().popExtraList("data_main_template_souece",
                        VideoFeedVO.class);
                // A missing or empty list falls back to a single feed under a second key. The
                // position is then still read from the extra, and the clamp below brings any
                // position past the end back to 0 for that one item.
                if (mVideoFeedVOList == null || mVideoFeedVOList.size() == 0) {
                    mVideoFeedVOList = new ArrayList<>();
                    mVideoFeedVO = IntentDataHolder.getInstance().popExtra("data_main_template_single_souece",
                            VideoFeedVO.class);
                    mVideoFeedVOList.add(mVideoFeedVO);
                    mCurrentPosition = 0;
                    Debugger.logDebug(TAG, "initData ,mVideoFeedVOList =" + mVideoFeedVOList);
                }
                mCurrentPosition = extras.getInt("video_feed_vo_current_position");
                Debugger.logDebug(TAG, "initData ,mVideoFeedVOList.size =" + mVideoFeedVOList.size()
                        + ",mCurrentPosition =" + mCurrentPosition);
            }

            // Clamps into the list: negatives become 0, and a position past the end becomes the
            // last index; e.g. 3 items and position 7 give index 2.
            if (mCurrentPosition < 0) {
                mCurrentPosition = 0;
            }

            // With nothing to show the activity finishes at once.
            if (mVideoFeedVOList.isEmpty()) {
                Debugger.logError(TAG, "initData ,mVideoFeedVOList is Empty()");
                finish();
                return;
            }

            if (mVideoFeedVOList.size() > mCurrentPosition) {
                mVideoFeedVO = mVideoFeedVOList.get(mCurrentPosition);
                mSourceFeedVO = mVideoFeedVOList.get(mCurrentPosition);
            } else {
                mCurrentPosition = mVideoFeedVOList.size() - 1;
                mVideoFeedVO = mVideoFeedVOList.get(mVideoFeedVOList.size() - 1);
                mSourceFeedVO = mVideoFeedVOList.get(mVideoFeedVOList.size() - 1);
            }
            // A null entry, such as a missing single fallback feed, closes the activity together
            // with its task.
            if (mVideoFeedVO == null) {
                Debugger.logError(TAG, "initData ,mVideoFeedVO is null,"
                        + "mVideoFeedVOList =" + mVideoFeedVOList
                        + ",mCurrentPosition =" + mCurrentPosition);
                finishAndRemoveTask();
                return;
            }

            // Sets the opening feed's attachment as the shared statistics attachment; the scroll
            // listener replaces it on each settled item.
            CommonStatisticsKey.getInstance().setAttachment(mVideoFeedVO.getAttachment());

            mExpId = extras.getString("expId");
            mTabId = extras.getString("tabId");
            mKeyClipInterval = extras.getString("key_clip_interval");
            mKeyDurationInterval = extras.getString("key_duration_interval");
            mKeySelectedTabId = extras.getString("key_selected_tabid");
            mFromOverseaHomepage = extras.getBoolean("from_oversea_homepage", false);
            // Oversea homepage entries always use tab id 2 for loading and statistics, whatever
            // the tabId extra held.
            if (mFromOverseaHomepage) {
                mTabId = "2";
            }
            mFromUnlockMaterial = extras.getBoolean("from_unlock_material", false);
            mUnlockMaterialId = extras.getLong("unlock_material_id", 0);
            mTaskInfo = (TaskDecoratorInfo) extras.getSerializable("limitTaskId");
            mSoloopId = extras.getString("soloop_id");
            mPersonalTypeId = extras.getString("personal_type__id");
            mExpParam = extras.getString("expParam");
            mIsClickable = extras.getBoolean("clickable", true);
            mKeyFrom = extras.getString("key_from");
            mAdFloatId = extras.getInt("key_ad_float_id", 0);
            mCameraInfo = (CameraInfo) extras.getSerializable("template_camera_info");
            mUseUpdateState = extras.getBoolean("video_feed_use_update_state", false);
            mCameraStartFrom = extras.getString("template_camera_start_from", "");
            // Unless the caller asked to keep upload states, every feed gets upload state 1, the
            // same value addFeeds sets on later pages.
            if (mUseUpdateState == false) {
                for (VideoFeedVO videoFeedVO : mVideoFeedVOList) {
                    videoFeedVO.setUploadState(1);
                }
            }
            mFromVideoFeedBridge = extras.getBoolean("video_feed_from_bridge", false);
            mFromInnerMessage = extras.getBoolean("from_inner_message", false);
            mFromMimeFragment = extras.getBoolean("is_from_mime_fragment");
            mTemplateCurrentPage = extras.getInt("template_current_page");
            if (mFromMimeFragment) {
                mActionBarMore.setVisibility(View.VISIBLE);
            } else {
                mActionBarMore.setVisibility(View.GONE);
            }
            // Bridge and mime fragment entries start with load-more off, and canSlide keeps it off
            // while scrolling.
            if (mFromVideoFeedBridge || mFromMimeFragment) {
                mRefreshLayout.setEnableLoadMore(false);
            }

            // A deep link supplies the act id and start_from. On a /play path an absent download
            // parameter clears auto download, 1 sets it, and any other value leaves it as it was.
            String oapsUrl = extras.getString("oaps_url");
            if (!TextUtil.isEmpty(oapsUrl)) {
                mOapsUri = Uri.parse(oapsUrl);
                mActId = mOapsUri.getQueryParameter("act_id");
                String path = mOapsUri.getPath();
                if (path.startsWith("/play")) {
                    String download = mOapsUri.getQueryParameter("download");
                    if (TextUtil.isEmpty(download)) {
                        mIsAutoDownload = false;
                    } else {
                        if ("1".equals(download)) {
                            mIsAutoDownload = true;
                        }
                    }
                }

                mStartFrom = mOapsUri.getQueryParameter("start_from");
            }

            // In non-oversea builds all six source fields come from extras. In oversea builds the
            // function id is the opening feed's id, the category is the tab id, and the category
            // position stays null.
            if (!SystemUtils.isOverseaDefault()) {
                mSourcePage = extras.getString("source_page");
                mSourceFunction = extras.getString("source_function");
                mSourceFunctionCategory = extras.getString("source_function_category");
                mSourceFunctionId = extras.getString("source_function_id");
                mSourceFunctionCategoryPosition = extras.getString("source_function_category_position");
                mSourceFunctionPosition = extras.getString("source_function_position");
            } else {
                mSourcePage = extras.getString("source_page");
                mSourceFunction = extras.getString("source_function");
                mSourceFunctionId = mSourceFeedVO.getFeedId();
                mSourceFunctionPosition = extras.getString("source_function_position");
                mSourceFunctionCategory = mTabId;
            }

            // Search entries always take the category from the extra, whichever build is running.
            if ("SearchActivity".equals(mKeyFrom)) {
                mSourceFunctionCategory = extras.getString("source_function_category");
            }
            mGlobalStatisticBean = (GlobalStatisticBean) extras.getSerializable("global_statistic_bean");

            // The first enter event is sent before the adapter exists and describes the opening
            // feed.
            reportEnterEvent();

            // The factory's starting page is 1 for normal entries (0 is treated as unset) and 0
            // for oversea homepage entries.
            if (!mFromOverseaHomepage) {
                if (mTemplateCurrentPage == 0) {
                    mTemplateCurrentPage = 1;
                }
            } else {
                mTemplateCurrentPage = 0;
            }
        }

        // Special-video entries never page, so both refresh and load-more are turned off.
        if ("from_make_specia_video".equals(mKeyFrom)) {
            mRefreshLayout.setEnableRefresh(false);
            mRefreshLayout.setEnableLoadMore(false);
        }

        // The adapter gets the listeners and the entry context it needs to build each
        // TemplatePlayViewHolder.
        mAdapter = new TemplatePlayAdapter(this, mVideoFeedVOList, this);
        mAdapter.setNewerVersionListener(this);
        mAdapter.setSourceType(mAdFloatId);
        mAdapter.setCameraInfo(mCameraInfo);
        mAdapter.setSourceName(mKeyFrom);
        mAdapter.setPageTag(mTabId);
        mAdapter.setCategoryId(mCameraStartFrom);
        mRecyclerView.setAdapter(mAdapter);

        mLayoutManager = new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(null); // 禁用默认的item刷新动画

        // The snap helper makes each fling settle on one item; findSnapView on it is how the
        // settled item is found later.
        mPagerSnapHelper = new PagerSnapHelper();
        mPagerSnapHelper.attachToRecyclerView(mRecyclerView);
        mRecyclerView.scrollToPosition(mCurrentPosition); // 跳转到指定位置
        // Posted so that it runs after the scroll to mCurrentPosition has laid out the holder. If
        // that holder is still not bound, nothing plays, no guide shows and no match starts.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                TemplatePlayViewHolder holder = (TemplatePlayViewHolder)
                        mRecyclerView.findViewHolderForAdapterPosition(mCurrentPosition);
                if (holder != null) {
                    holder.playVideo(mCurrentPosition, false);
                    mCurrentHolder = (TemplatePlayViewHolder)
                            mRecyclerView.findViewHolderForAdapterPosition(mCurrentPosition);
                    showSlidingGuide();
                    mAdapter.setCurrentPosition(mCurrentPosition);
                    // Opening on one of the last two items requests the next page at once; e.g.
                    // with 10 items, position 8 or 9 triggers it.
                    if (mCurrentPosition >= mVideoFeedVOList.size() - 2) {
                        loadMoreFeeds();
                    }

                    if (mIsAutoDownload) {
                        mCurrentHolder.setAutoDownload(mIsAutoDownload);
                    }
                    // showSlidingGuide may have just created the mask; it is shown here and its
                    // exposure is reported as a play event for the opening feed.
                    if (mSlidingGuideMask != null && !mSlidingGuideMask.isShowing()) {
                        mSlidingGuideMask.show();
                        reportPlayEvent("template_page", mVideoFeedVO.getFeedId(), "", "6", "0",
                                "", "", "", "");
                    }
                    // Strategy matching starts for the opening feed only if the view model already
                    // exists when this runs.
                    if (mViewModel != null) {
                        startMatchIfNeeded(mVideoFeedVO);
                    }
                }
            }
        });

        initListeners();

        // 判断是否使用数据网络，如果使用数据网络则弹出toast，仅弹出一次
        if (NetworkUtils.isMobileConnected(this.getApplicationContext())
                && !(VideoUtils.getBoolean(this, "has_show_not_wifi_toast", false))) {
            ScreenUtils.showToast(this,
                    this.getResources().getString(R.string.page_using_data_network_tips));
            VideoUtils.saveBoolean(this, "has_show_not_wifi_toast", true);
        }

    }

    private void initClickObservers() {
        LiveDataBus.getInstance().with("click_templateplay", String.class).
                observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(String value) {
                        handleTemplateClick(value);
                    }

                    public void handleTemplateClick(String value) {
                        // Any click_templateplay event while the sliding guide shows hides it and
                        // reports the know click.
                        if (mSlidingGuideMask != null && mSlidingGuideMask.isShowing()) {
                            mSlidingGuideMask.hide();
                            reportClickEvent("know", "",
                                    "", "", "",
                                    "", "", "", "", "",
                                    "", false);
                        }
                    }
                });
    }

    /**
     * Shows the mask only when the guide is due and there are at least two items to swipe between.
     * The mask observes the lifecycle, and mGuideState becomes 1.
     */
    public void showSlidingGuide() {
        if (SlidingGuideMaskView.shouldShowGuide(this)) {
            if (mVideoFeedVOList != null && mVideoFeedVOList.size() > 1) {
                showGuideMask();
                getLifecycle().addObserver(mSlidingGuideMask);
                mGuideState = 1;
            }
        }
    }

    /**
     * Looks up the current holder again and, if it is bound, closes the prompt recorded in
     * mGuideState. State 1 only resets the flag, because the mask is hidden by the scroll and
     * click handlers.
     */
    public void handleTouchEvent() {
        mCurrentHolder = (TemplatePlayViewHolder)
                mRecyclerView.findViewHolderForAdapterPosition(mCurrentPosition);
        if (mCurrentHolder != null) {
            if (mGuideState == 0) {
                mCurrentHolder.hideUseTemplateGuide();
                mGuideState = -1;
            } else if (mGuideState == 1) {
                mGuideState = -1;
            } else if (mGuideState == 2) {
                showMatchTip(false);
                mGuideState = -1;
            }
        }
    }

    /**
     * Set once a mask has been created; reportClickEvent then sends is_guide 1 for the rest of
     * this activity's life.
     */
    private boolean mGuideShown = false;

    private void showGuideMask() {
        mGuideShown = true;
        mSlidingGuideMask = new SlidingGuideMaskView(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mEventDecorView.addView(mSlidingGuideMask, params);
        // Mask states 100 and 200 are both reported as the know click.
        mSlidingGuideMask.setmListener(new SlidingGuideMaskView.OnAnimatorsListener() {
            @Override
            public void onStateChanged(int state) {
                if (state == 100 || state == 200) {
                    reportClickEvent("know", "",
                            "", "", "",
                            "", "", "", "", "",
                            "", false);
                }
            }
        });
    }

    public Uri getOapsUri() {
        return mOapsUri;
    }

    public void setFromMimeFragment(boolean fromMimeFragment) {
        mFromMimeFragment = fromMimeFragment;
    }

    public boolean isFromVideoFeedBridge() {
        return mFromVideoFeedBridge;
    }

    public boolean isFromUnlockMaterial() {
        return mFromUnlockMaterial;
    }

    public long getUnlockMaterialId() {
        return mUnlockMaterialId;
    }

    public TaskDecoratorInfo getTaskInfo() {
        return mTaskInfo;
    }

    public long getPauseTime() {
        return mPauseTime;
    }

    public void setPauseTime(long pauseTime) {
        mPauseTime = pauseTime;
    }

    public boolean isClickable() {
        return mIsClickable;
    }

    public boolean isPendingSlide() {
        return mPendingSlide;
    }

    public void setPendingSlide(boolean pendingSlide) {
        mPendingSlide = pendingSlide;
    }

    public int getCurrentOffset() {
        return mCurrentOffset;
    }

    public void setCurrentOffset(int currentOffset) {
        mCurrentOffset = currentOffset;
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public String getTabId() {
        return mTabId;
    }

    public String getExpId() {
        return mExpId;
    }

    public String getExpParam() {
        return mExpParam;
    }

    public String getActId() {
        return mActId;
    }

    public boolean isUseUpdateState() {
        return mUseUpdateState;
    }

    public IResourceProvider getResourceProvider() {
        return mIResourceProvider;
    }

    public void setPlayStartTime(long playStartTime) {
        mPlayStartTime = playStartTime;
    }

    public long getPlayStartTime() {
        return mPlayStartTime;
    }

    /**
     * Stored by callers and only read back through getSavedPage; nothing in this class uses it.
     */
    private int mSavedPage;

    public void setSavedPage(int savedPage) {
        mSavedPage = savedPage;
    }

    public void setNeedAutoDownload(boolean needAutoDownload) {
        mIsAutoDownload = needAutoDownload;
    }

    public int getDownloadPosition() {
        return mDownloadPosition;
    }

    public void setDownloadPosition(int downloadPosition) {
        mDownloadPosition = downloadPosition;
    }

    public int getSavedPage() {
        return mSavedPage;
    }

    /**
     * Both statistics objects share the app launch timestamp and the previous page id from
     * StatManager. mIUpdateProvider must already be injected here, because it is told to ignore
     * this page and to report popups through mPopupWindowStatistics.
     */
    private void initStatistics() {
        mPopupWindowStatistics = new PopupWindowStatistics();
        mPopupWindowStatistics.initWithStartTime(TemplatePlayActivity.this,
                AppLaunchStatistics.getInstance().getStartTimestamp());
        String pageId = StatManager.getInstance()
                .getChannelOrNull(getClass().getSimpleName());
        mPopupWindowStatistics.setPrePageId(pageId);

        mPlayStatistics = new TemplatePlayStatistics();
        mPlayStatistics.initWithStartTime(this, AppLaunchStatistics.getInstance().getStartTimestamp());
        mPlayStatistics.setPrePageId(pageId);

        mIUpdateProvider.ignoreVersion(getClass().getSimpleName());
        mIUpdateProvider.setStatistics(mPopupWindowStatistics);

    }

    private void initListeners() {

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Net travel in either direction; e.g. scrolling 80 down and then 30 back gives
                // 50, which keeps the guide up, while 120 down hides it.
                mScrollOffset += dy;
                if (Math.abs(mScrollOffset) > 100 && mSlidingGuideMask != null && mSlidingGuideMask.isShowing()) {
                    mSlidingGuideMask.hide();
                }
                // 视频流中间上下滑动时不允许刷新内容
                mLastVisiblePosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();
                // Sliding to the top is allowed only on the first item and only for sources where
                // canSlide is true.
                if (mLastVisiblePosition == 0 && canSlide()) {
                    mRecyclerView.setSlidingToTop(true);
                } else {
                    mRecyclerView.setSlidingToTop(false);
                }
                // Load-more is enabled only while the last item is fully visible, sliding is
                // allowed and the entry is not a special video.
                mIsLastPage = mLastVisiblePosition == mVideoFeedVOList.size() - 1;
                if (mIsLastPage && canSlide()) {
                    if (!"from_make_specia_video".equals(mKeyFrom)) {
                        mRefreshLayout.setEnableLoadMore(true);
                    }
                } else {
                    mRefreshLayout.setEnableLoadMore(false);
                }
                // The snapped item's position is kept as the exit position sent back on back
                // press; it is updated on every scroll tick, not only when the scroll settles.
                View view = mPagerSnapHelper.findSnapView(mLayoutManager);
                if (view != null) {
                    mExitPosition = recyclerView.getChildAdapterPosition(view);
                }

                // Any scroll also closes the active guide or tip, just as a touch does.
                handleTouchEvent();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                mScrollState = newState;
                // Only the settled state changes the current item; a position outside the list,
                // e.g. -1 when no snap view exists, is ignored.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int position = recyclerView.getChildAdapterPosition(
                            mPagerSnapHelper.findSnapView(mLayoutManager));
                    Debugger.logDebug(TAG, " onScrollStateChanged ,newState =" + newState
                            + ", position =" + position);
                    if ((position < 0) || (position >= mVideoFeedVOList.size())) {
                        return;
                    }
                    mVideoFeedVO = mVideoFeedVOList.get(position);
                    CommonStatisticsKey.getInstance().setAttachment(mVideoFeedVO.getAttachment());

                    // Only a change of item starts playback, sets the slide-enter flag, tells the
                    // adapter, reruns matching and reports an enter event; settling back on the
                    // same item does none of this.
                    if (mCurrentPosition != position) {
                        mCurrentHolder = (TemplatePlayViewHolder)
                                recyclerView.findViewHolderForAdapterPosition(position);
                        if (mCurrentHolder != null) {
                            mCurrentHolder.playVideo(position, true);
                        }
                        mIsSlideEnter = true;
                        mAdapter.setCurrentPosition(position);
                        mCurrentPosition = position;

                        if (mViewModel != null) {
                            startMatchIfNeeded(mVideoFeedVO);
                        }

                        reportEnterEvent();

                    }

                    // Settling on the second-to-last item prefetches the next page; e.g. with 10
                    // items, position 8. The 500 ms guard in loadMoreFeeds absorbs repeats.
                    if (position == mVideoFeedVOList.size() - 2) {
                        loadMoreFeeds();
                    }
                } else {
                    if (mCurrentHolder != null) {
                        mCurrentHolder.dismissSnackBar();
                    }
                }
            }
        });

        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                mLoadingMore = true;
                // Search results have no more pages, so the footer closes after 500 ms with a
                // no-more toast.
                if (SearchActivity.class.getSimpleName().equals(mKeyFrom)) {
                    ScreenUtils.showToast(TemplatePlayActivity.this, R.string.page_no_more);
                    mRefreshLayout.finishLoadMore(500);
                    return;
                }
                // Offline requests skip the load and go straight to the error handling, which
                // shows the retry toast and closes the footer.
                if (NetworkUtils.isNetworkActive(TemplatePlayActivity.this)) {
                    loadMoreFeeds();
                } else {
                    handleLoadMoreError();
                }
            }
        });

        // A deleted music id refreshes the collect state on the current holder only; other bound
        // holders are not told.
        LiveDataBus.getInstance().with("com.heytap.delete_templatemusic", String.class).observe(
                this, value -> {
                    Debugger.logDebug(TAG, "addListener, TEMPLATE_MUSIC_DELETE onChanged, value:" + value);
                    if (mCurrentHolder != null && value != null) {
                        mCurrentHolder.refreshMusicCollectState(value);
                    }
                });
    }

    /**
     * False for mime fragment, bridge and ad float entries. Those keep a fixed list with no top
     * slide and no load-more footer.
     */
    public boolean canSlide() {
        return !mFromMimeFragment && !mFromVideoFeedBridge && !"from_ad_float".equals(mKeyFrom);
    }

    /**
     * Shows the network toast only when there is really no connection, and always closes the
     * footer so it does not spin.
     */
    private void handleLoadMoreError() {
        if (!NetworkUtils.isNetworkActive(TemplatePlayActivity.this)) {
            ScreenUtils.showToast(TemplatePlayActivity.this,
                    getString(R.string.page_retry_for_network_abnormal));
        }
        mRefreshLayout.finishLoadMore();
    }

    /**
     * Returns true only when storage permission is granted. If the stored not-remind flag is set
     * and permission is still missing, the settings guide dialog opens. Otherwise the system
     * request goes out with PERMISSION_REQUEST, and the result arrives in
     * onRequestPermissionsResult.
     */
    public boolean checkStoragePermission() {
        if (SystemUtils.isPermissionNotRemindAgain(TemplatePlayActivity.this)
                || Utils.checkStoragePermission(TemplatePlayActivity.this)) {
            if (!Utils.checkStoragePermission(TemplatePlayActivity.this)) {
                showPermissionGuideDialog(TemplatePlayActivity.this);
                return false;
            }
            return true;
        }
        PermissionUtils.requestStoragePermissions(this, PERMISSION_REQUEST);
        return false;
    }

    /**
     * Shown only while the activity is alive and no guide dialog is already showing. The dialog
     * cannot be dismissed by touch or back, so the positive button is the way out.
     */
    private void showPermissionGuideDialog(Context context) {
        if (!this.isFinishing() && !this.isDestroyed()) {
            if (mPermissionDialog == null || !mPermissionDialog.isShowing()) {
                mPermissionDialog = CustomDialogHelper.createPermissionDialog(context,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                Intent intent = new Intent().setAction(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS).
                                        setData(Uri.fromParts("package",
                                                context.getPackageName(), null))
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                                // 跳转到应用设置界面。
                                startActivityForResult(intent, 2);
                                // Records that the user was sent to settings and reports the setup
                                // click.
                                PreferenceManager.getDefaultSharedPreferences(context).edit()
                                        .putBoolean("pre_guide_set_permission", true)
                                        .apply();
                                reportPopupGuide("setup", "guide_button", null);
                            }
                        }, null);
                mPermissionDialog.setCanceledOnTouchOutside(false);
                mPermissionDialog.setCancelable(false);
                mPermissionDialog.show();
            }
        }
    }

    /**
     * Null arguments are left out of the event; operValue is sent as guide_status.
     */
    private void reportPopupGuide(String itemId, String operType, String operValue) {
        StatisticsEvent createEvent = mPopupWindowStatistics.
                createEvent("popup");
        if (null != itemId) {
            createEvent.putParam("item_id", itemId);
        }
        if (null != operType) {
            createEvent.putParam("value_select", operType);
        }
        if (null != operValue) {
            createEvent.putParam("guide_status", operValue);
        }
        mPopupWindowStatistics.dispatchReport(
                new BaseStatistic.EventReport(createEvent));
    }

    /**
     * Same as reportPopupGuide, except operValue is sent as oper_type.
     */
    public void reportPopupClick(String itemId, String operType, String operValue) {
        StatisticsEvent createEvent = mPopupWindowStatistics.
                createEvent("popup");
        if (null != itemId) {
            createEvent.putParam("item_id", itemId);
        }
        if (null != operType) {
            createEvent.putParam("value_select", operType);
        }
        if (null != operValue) {
            createEvent.putParam("oper_type", operValue);
        }
        mPopupWindowStatistics.dispatchReport(
                new BaseStatistic.EventReport(createEvent));
    }

    /**
     * Built once and reused. Delete reports item 0 and opens the confirmation dialog; cancel
     * reports item 1.
     */
    private void showDraftDeleteDialog() {
        if (mDraftDeleteDialog == null) {
            mDraftDeleteDialog = CustomAlertDialog.createDeleteDialog(this, 5);
            mDraftDeleteDialog.setPositiveButton(R.string.draft_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showTemplateDeleteDialog();
                    // Video types other than 0 and 4 are reported as tutorial_page, here and in
                    // most report methods.
                    reportMoreEvent(mVideoFeedVO.getVideoType() != 0
                                    && mVideoFeedVO.getVideoType() != 4 ?
                                    "tutorial_page" : "template_page",
                            mVideoFeedVO.getFeedId(),
                            "0");
                }
            }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    reportMoreEvent(mVideoFeedVO.getVideoType() != 0
                                    && mVideoFeedVO.getVideoType() != 4 ?
                                    "tutorial_page" : "template_page",
                            mVideoFeedVO.getFeedId(),
                            "1");
                }
            });
        }

        if (!mDraftDeleteDialog.isShowing()) {
            mDraftDeleteDialog.show();
        }
    }

    /**
     * Built once, so the title is chosen from the video type of the feed shown when the dialog is
     * first opened. Confirm reports item 3 and cancel reports item 2.
     */
    private void showTemplateDeleteDialog() {
        if (mExitDialog == null) {
            mExitDialog = CustomAlertDialog.createTwoButtonDialog(this);
            mExitDialog.setCanceledOnTouchOutside(false);
            if (mVideoFeedVO.getVideoType() != 0 && mVideoFeedVO.getVideoType() != 4) {
                mExitDialog.setTitle(R.string.main_page_template_delete_tutorial);
            } else {
                mExitDialog.setTitle(R.string.main_page_template_delete_template);
            }
            mExitDialog.setMessage(R.string.main_page_template_delete_unrecovery_tips);
            mExitDialog.setPositiveButton(R.string.draft_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mVideoFeedVO != null) {
                        reportMoreEvent(mVideoFeedVO.getVideoType() != 0
                                        && mVideoFeedVO.getVideoType() != 4 ?
                                        "tutorial_page" : "template_page",
                                mVideoFeedVO.getFeedId(),
                                "3"
                        );
                        // The request goes through mPlayViewModel with the feed and author ids,
                        // and its Boolean result arrives through the observed LiveData.
                        mPlayViewModel.loadLikeStatus(mVideoFeedVO.getFeedId(), mVideoFeedVO.getSourceSoloopId()).
                                observe(TemplatePlayActivity.this, resource -> handleDeleteResult(resource));
                    }
                }

                private void handleDeleteResult(Resource resource) {
                    // LOADING is ignored. SUCCESS with true returns the feed id with RESULT_OK and
                    // finishes; SUCCESS with false, or ERROR, shows the delete-failed toast.
                    if (resource.status != Status.LOADING) {
                        if (resource.status == Status.SUCCESS) {
                            if ((Boolean) resource.data) {
                                Intent intent = new Intent();
                                intent.putExtra("template_id", mVideoFeedVO.getFeedId());
                                setResult(RESULT_OK, intent);
                                TemplatePlayActivity.this.finish();
                            } else {
                                ScreenUtils.showToast(TemplatePlayActivity.this,
                                        TemplatePlayActivity.this.getResources().getString(R.string.delete_fail));
                            }
                        } else if (resource.status == Status.ERROR) {
                            ScreenUtils.showToast(TemplatePlayActivity.this,
                                    TemplatePlayActivity.this.getResources().getString(R.string.delete_fail));
                        }
                    }
                }
            }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    reportMoreEvent(mVideoFeedVO.getVideoType() != 0
                                    && mVideoFeedVO.getVideoType() != 4 ?
                                    "tutorial_page" : "template_page",
                            mVideoFeedVO.getFeedId(),
                            "2");
                }
            });
            mExitDialog.show();
        }
        if (!mExitDialog.isShowing()) {
            mExitDialog.show();
        }
    }

    /**
     * Clickable entries use the camera list, template filter or default template view model,
     * chosen by mKeyFrom. Non-clickable ones use the personal page model keyed by the current
     * video type. Every factory gets mTemplateCurrentPage as its starting page.
     */
    private void initViewModel() {
        if (mIsClickable) {
            if ("from_make_camera_video".equals(mKeyFrom)) {
                mViewModel = ViewModelProviders.of(this,
                        new CameraListViewModel.CameraListModelFactory(
                                mCameraInfo.cameraType, mTemplateCurrentPage))
                        .get(CameraListViewModel.class);
            } else if ("from_template_filter".equals(mKeyFrom)) {
                mViewModel = ViewModelProviders.of(this,
                        new TemplateFilterViewModel.TemplateFilterModelFactory(
                                mKeySelectedTabId, mKeyClipInterval, mKeyDurationInterval,
                                true, true, mTemplateCurrentPage))
                        .get(TemplateFilterViewModel.class);
            } else {
                mViewModel = ViewModelProviders.of(this,
                        new TemplateViewModel.TemplateModelFactory(mTemplateCurrentPage))
                        .get(TemplateViewModel.class);
            }
        } else {
            mViewModel = ViewModelProviders.
                    of(this, new PersonalPageViewModel.PersonalModelFactory(
                            mVideoFeedVO.getVideoType(), mTemplateCurrentPage))
                    .get(PersonalPageViewModel.class);
        }
        // Feed pages arrive here for every load request that loadMoreFeeds makes.
        mLiveData = mViewModel.getLiveData();
        mLiveData.observe(this, new Observer<Resource<VideoFeed>>() {
            @Override
            public void onChanged(Resource<VideoFeed> resource) {
                handleFeedResult(resource);
            }

            public void handleFeedResult(Resource<VideoFeed> resource) {
                processFeedData(resource);
            }
        });

        // Strategy replies requested by startMatchIfNeeded arrive here.
        mStrategLiveData = mViewModel.getMatchStrategLiveData();
        mStrategLiveData.observe(this, new Observer<Resource<MatchStrategInfo>>() {
            @Override
            public void onChanged(Resource<MatchStrategInfo> resource) {
                handleMatchResult(resource);
            }

            public void handleMatchResult(Resource<MatchStrategInfo> resource) {
                processMatchData(resource);
            }
        });
    }

    /**
     * Applies a strategy only if it belongs to the feed still on screen, so a late reply for a
     * feed the user has swiped past is dropped. A strategy already stored on the feed is kept, and
     * matching runs while that stored one has not succeeded.
     */
    private void processMatchData(Resource<MatchStrategInfo> resource) {
        Status status = resource.status;
        Debugger.logDebug(TAG, "processData, mViewModel is null" + status);
        if (status == Status.SUCCESS) {
            MatchStrategInfo strategInfo = resource.data;
            if (mVideoFeedVO != null && strategInfo != null) {
                Debugger.logDebug(TAG, "strategInfo" + strategInfo.toString());
                if (mVideoFeedVO.getFeedId().equals(strategInfo.getFeedId())) {//判断是否同一个视频
                    if (mVideoFeedVO.getMatchStrategInfo() == null) {
                        mVideoFeedVO.setMatchStrategInfo(strategInfo);
                    }
                    if (!mVideoFeedVO.getMatchStrategInfo().mIsMatchSuccess) {//未智能匹配成功时尝试匹配
                        mViewModel.matchAndGenerate(this, mVideoFeedVO, strategInfo, this);
                    }
                }
            }
        }
    }

    /**
     * SUCCESS advances the page, appends the items and closes the footer. EMPTY and ERROR give
     * feedback only when the user pulled load-more on the last item, and then clear the flag.
     * LOADING only logs.
     */
    private void processFeedData(Resource<VideoFeed> resource) {
        Status status = resource.status;
        if (mViewModel == null) {
            Debugger.logDebug(TAG, "processData, mViewModel is null");
            return;
        } else if (status == Status.SUCCESS) {
            Debugger.logDebug(TAG, "processData ,Status.SUCCESS");
            // The page counter moves forward before the items are added, so the next request asks
            // for the following page.
            mViewModel.nextPage();
            addFeeds(resource.data);
            mRefreshLayout.finishLoadMore();
            mRefreshLayout.closeHeaderOrFooter();
        } else if (status == Status.EMPTY) {
            Debugger.logDebug(TAG, "processData ,Status.EMPTY");
            // Closes the footer after 500 ms as a success but leaves the no-more-data state off,
            // so the user can pull again later.
            mRefreshLayout.finishLoadMore(500, true, false);
            if (mCurrentPosition >= (mVideoFeedVOList.size() - 1)
                    && mLoadingMore) {
                ScreenUtils.showToast(TemplatePlayActivity.this,
                        R.string.page_no_more);
                mLoadingMore = false;
            }
        } else if (status == Status.LOADING) {
            Debugger.logDebug(TAG, "processData ,Status.LOADING");
        } else if (status == Status.ERROR) {
            Debugger.logError(TAG, "processData ,Status.ERROR status" + resource.message);
            if (mCurrentPosition >= (mVideoFeedVOList.size() - 1)
                    && mLoadingMore) {
                handleLoadMoreError();
                mLoadingMore = false;
            }
        }
    }

    /**
     * Merges one page. Feeds are de-duplicated for oversea entries, cards are interleaved into the
     * combined list, and only plain feeds reach the adapter.
     */
    private void addFeeds(VideoFeed videoFeed) {
        List<VideoFeedVO> feedVOList = videoFeed.getFeedList();
        List<VideoFeedCardVO> videoFeedCardVOList = videoFeed.getFeedCardList();
        // Iterates backwards, so removing an item does not shift the indices still to be checked.
        if (mFromOverseaHomepage) {
            for (int i = feedVOList.size() - 1; i >= 0; i--) {
                VideoFeedVO feedVO = feedVOList.get(i);
                if ((feedVO != null) && mFeedIds.contains(feedVO.getFeedId())) {
                    feedVOList.remove(i);
                }
            }
        }

        // Cards go in at their 1-based placement, clamped to 1..size+1; e.g. with 5 items a
        // placement of 9 appends at index 5 and 0 puts the card first. Each insert grows the list,
        // so later cards see the larger size.
        List<BaseVideoFeedVO> videoFeedVOAndCardList = new ArrayList<>(feedVOList);
        if (videoFeedCardVOList != null && !videoFeedCardVOList.isEmpty()) {
            for (VideoFeedCardVO cardVO : videoFeedCardVOList) {
                cardVO.setType(11);
                int placement = cardVO.getPlacement();
                if (placement > videoFeedVOAndCardList.size() + 1) {
                    placement = videoFeedVOAndCardList.size() + 1;
                }
                if (placement < 1) {
                    placement = 1;
                }
                videoFeedVOAndCardList.add(placement - 1, cardVO);
            }
        }
        // Only plain feeds get upload state 1 and a view type from their aspect ratio, because
        // they alone are handed to the adapter.
        for (VideoFeedVO videoFeedVO : feedVOList) {
            int width = videoFeedVO.getVideoWidth();
            int height = videoFeedVO.getVideoHeight();
            videoFeedVO.setUploadState(1);
            videoFeedVO.setViewType(TemplateUtil.getAspectRatioIndex(width, height));
        }
        // Only pages loaded here go into these lists; the initial list is not added, and back
        // press returns only what was appended.
        mVideoFeedVOAndCardList.addAll(videoFeedVOAndCardList);
        mVideoFeedVOSourceList.addAll(feedVOList);
        mAdapter.appendVideos(feedVOList);
    }


    /**
     * Skipped for search and special-video entries, and for calls within 500 ms of the last
     * accepted one, e.g. a settle prefetch and a footer pull that arrive together.
     */
    private void loadMoreFeeds() {
        if (SearchActivity.class.getSimpleName().equals(mKeyFrom)) {
            return;
        } else if ("from_make_specia_video".equals(mKeyFrom)) {
            return;
        }
        long now = System.currentTimeMillis();
        // 若上次加载时间距本次不到mMinLoadTime，不重复加载
        long mMinLoadTime = 500;
        if (now - mLastLoadTime < mMinLoadTime) {
            return;
        }
        mLastLoadTime = now;
        // Clickable entries page by tab id, personal pages by soloop id.
        if (mIsClickable) {
            mViewModel.loadTabWithFlags(mTabId, false, true);
        } else {
            mViewModel.loadTabWithFlags(mSoloopId, false, true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_bar_back) {
            onBackPressed();
        } else if (v.getId() == R.id.action_bar_more) {
            showDraftDeleteDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
            int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST) {
            // Runs only when the grant and permission arrays are non-empty and the same length.
            if (grantResults.length > 0 && permissions.length > 0
                    && grantResults.length == permissions.length) {
                // Each granted read-storage permission reports true. The loop stops at the first
                // denied entry after a single report for it.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        if (permissions[i].equals("android.permission.READ_EXTERNAL_STORAGE")) {
                            reportPopupGuide("storage_auth", "true", null);
                        }
                        continue;
                    }
                    Debugger.logDebug(TAG, "permissions = " + permissions[i]);
                    boolean hadMoreAsk = SystemUtils.isPermissionNotRemindAgain(TemplatePlayActivity.this);
                    boolean notAskAgainCheck = !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
                    boolean isNoRemind = hadMoreAsk == notAskAgainCheck;

                    // When the rationale may no longer be shown, no_ask is reported only while the
                    // stored not-remind flag is still false, i.e. the first time the block is
                    // seen. Otherwise false is reported.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                        if (!isNoRemind) {
                            reportPopupGuide("storage_auth", "no_ask", null);
                        }
                    } else {
                        reportPopupGuide("storage_auth", "false", null);
                    }
                    break;
                }

                // The stored not-remind flag then follows the rationale state of the first
                // permission; checkStoragePermission reads it to choose between the system request
                // and the settings guide.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    SystemUtils.setPermissionNotRemindAgain(TemplatePlayActivity.this,
                            !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]));
                } else {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                            && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                        SystemUtils.setPermissionNotRemindAgain(TemplatePlayActivity.this, true);
                    } else {
                        SystemUtils.setPermissionNotRemindAgain(TemplatePlayActivity.this, false);
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public boolean isExiting() {
        return mExiting;
    }

    public void setExiting(boolean exiting) {
        mExiting = exiting;
    }

    /**
     * One entry per feed whose like state changed on this page, built by onLikeChanged and sent by
     * sendLikeUpdates.
     */
    private List<UpdateLikeListInfo> mUpdateLikeListInfos = new ArrayList<>();

    /**
     * Net like changes go to other screens in a local broadcast, so only receivers in this process
     * get them. The method also prunes mUpdateLikeListInfos in place.
     */
    public void sendLikeUpdates() {
        Iterator<UpdateLikeListInfo> iterator = mUpdateLikeListInfos.iterator();
        while (iterator.hasNext()) {
            UpdateLikeListInfo likeListInfo = iterator.next();
            int changetime = likeListInfo.getChangeTime();
            // 点赞状态变化偶数次等于未变化，无需同步
            if (changetime % 2 == 0) {
                iterator.remove();
            } else {
                // Odd counts are real changes: status 1 means now liked, 2 means now unliked; e.g.
                // like, unlike, like gives 3 changes and status 1.
                likeListInfo.setUpdateStatus(likeListInfo.isLikeStatus() ? 1 : 2);
            }
        }
        // The list is wrapped in a Bundle as a Serializable, so every entry must be serializable
        // for the broadcast extras.
        Bundle updateBundle = new Bundle();
        updateBundle.putSerializable("key_update_video_feed_vo_list",
                (Serializable) mUpdateLikeListInfos);
        Debugger.logDebug(TAG, "begin send like message");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        Intent updateIntent = new Intent();
        updateIntent.setAction("action_update_video_feed_vo_list");
        updateIntent.putExtra("key_update_video_feed_vo_list_data", updateBundle);
        localBroadcastManager.sendBroadcast(updateIntent);
    }

    /**
     * True while the last item is fully visible; set by the scroll listener.
     */
    private boolean mIsLastPage;

    public void startMatch(VideoFeedVO video) {
        // Setting the shown count to 3 means scheduleMatchTip will never show the tip again once
        // the user has started a match.
        VideoUtils.saveInt(TemplatePlayActivity.this, "is_show_match_strateg_size", 3);
        mViewModel.generateVideo(this, video, this);
        mMatchStartTime = System.currentTimeMillis();
        reportMatchEvent("click_match", "", "");
    }

    /**
     * Drops strategies that matched successfully with order option 1, so startMatchIfNeeded
     * requests a fresh one for those feeds next time. Other strategies are kept.
     */
    public void clearMatchStrategies() {
        for (VideoFeedVO videoFeedVO : mVideoFeedVOList) {
            if (videoFeedVO.getMatchStrategInfo() != null) {
                if (videoFeedVO.getMatchStrategInfo().mIsMatchSuccess
                        && (videoFeedVO.getMatchStrategInfo().getOrderByOption() == 1)) {
                    videoFeedVO.setMatchStrategInfo(null);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super runs first, so finishing has already started while the results are handed back
        // below.
        super.onBackPressed();
        mExiting = true;
        // Inner-message entries return nothing; the flag is cleared so a second back press goes
        // through the full path.
        if (mFromInnerMessage) {
            mFromInnerMessage = false;
            return;
        }
        clearMatchStrategies();
        Bundle bundle = new Bundle();
        // The loaded lists go through IntentDataHolder under the same key initData reads.
        // Position, page and ids go through the scroll-to-position channel.
        IntentDataHolder.getInstance().putExtra("data_main_template_souece", mVideoFeedVOSourceList);
        IntentDataHolder.getInstance().putExtra("data_main_template_and_card_souece", mVideoFeedVOAndCardList);
        IntentDataHolder.getInstance().putExtra("data_exit_current_template_play_source", mVideoFeedVO);
        bundle.putInt("exit_position", mExitPosition);
        // Reflects every nextPage call made on successful loads in this session.
        bundle.putInt("exit_page_num", mViewModel.getCurrentPage());
        bundle.putString("exit_tab", mTabId);
        bundle.putString("exit_soloop_id", mSoloopId);
        bundle.putString("exit_personal_type_id", mPersonalTypeId);
        LiveDataBus.getInstance().getChannel("main_create_fragment_scroll_to_position").setValue(bundle);

        sendLikeUpdates();
        // A download still running on the current holder is reported as interrupted by exit.
        TemplatePlayViewHolder holder = (TemplatePlayViewHolder)
                mRecyclerView.findViewHolderForAdapterPosition(mCurrentPosition);
        if (holder != null) {
            holder.reportDownloadInterrupt("exit");
        }
    }

    /**
     * Last snapped position seen while scrolling; it stays 0 if the user never scrolled, even when
     * the page opened at another position.
     */
    private int mExitPosition;

    /**
     * The shorter overloads fill every field they do not take with an empty string and pass
     * position -1, which the full version replaces with mCurrentPosition.
     */
    public void reportClickEvent(String itemId, String targetPackage,
            String targetAppName, String shareResult, String errorInfo, String praiseType,
            String praiseStatus, String videoTime, String templateStatus, String playStatus, String auditStatus,
            boolean isPraised) {
        reportClickEvent(itemId, targetPackage, targetAppName,
                shareResult, errorInfo, praiseType, praiseStatus, videoTime, templateStatus, playStatus,
                auditStatus, isPraised, "", "",
                "", -1, "",
                "", "",
                "", "",
                "", "", "");
    }

    public void reportClickEvent(String itemId, String targetPackage,
            String targetAppName, String shareResult, String errorInfo, String praiseType,
            String praiseStatus, String videoTime, String templateStatus, String playStatus, String auditStatus,
            boolean isPraised, String loadDuration, String loadResult) {
        reportClickEvent(itemId, targetPackage, targetAppName,
                shareResult, errorInfo, praiseType, praiseStatus, videoTime, templateStatus,
                playStatus, auditStatus, isPraised, "", "",
                "", -1, "",
                "", "", "", loadDuration,
                loadResult, "", "");
    }

    public void reportClickEvent(String itemId, String targetPackage,
            String targetAppName, String shareResult, String errorInfo, String praiseType,
            String praiseStatus, String videoTime, String templateStatus, String playStatus, String auditStatus,
            boolean isPraised, String tagName, String tagUrl, String tagId) {
        reportClickEvent(itemId, targetPackage, targetAppName,
                shareResult, errorInfo, praiseType, praiseStatus, videoTime, templateStatus,
                playStatus, auditStatus, isPraised, "", "",
                "", -1, "",
                tagName, tagUrl, tagId, "",
                "", "",
                "");
    }

    /**
     * Builds the click event from the current feed, the entry state and the arguments. Empty
     * optional arguments are left out. Extra params from CommonStatisticsKey are added last, after
     * the source params.
     */
    public void reportClickEvent(String itemId, String targetPackage,
            String targetAppName, String shareResult, String errorInfo, String praiseType,
            String praiseStatus, String videoTime, String templateStatus, String playStatus, String auditStatus,
            boolean isPraised, String downloadStatus, String downloadDuration, String interrupteDuration,
            int position, String templateId, String tagName, String tagUrl, String tagId,
            String loadDuration, String loadResult, String useTemplateStatus, String failReason) {
        StatisticsEvent event = mPlayStatistics.createEvent("click");
        event.putParam("page_source",
                mVideoFeedVO.getVideoType() != 0 && mVideoFeedVO.getVideoType() != 4 ?
                        "tutorial_page" : "template_page");
        // An empty templateId falls back to the current feed's id.
        if (TextUtils.isEmpty(templateId)) {
            event.putParam("template_id", mVideoFeedVO.getFeedId());
        } else {
            event.putParam("template_id", templateId);
        }
        // A failure reason is sent only along with status fail.
        if (!TextUtils.isEmpty(useTemplateStatus)) {
            event.putParam("use_template_status", useTemplateStatus);
            if ("fail".equals(useTemplateStatus)) {
                event.putParam("use_fail_reason", failReason);
            }
        }
        event.putParam("item_id", itemId);
        event.putParam("video_time", videoTime);
        if (mVideoFeedVO.getVideoType() == 0 || mVideoFeedVO.getVideoType() == 4) {
            event.putParam("template_status", templateStatus);
        }
        event.putParam("play_status", playStatus);
        event.putParam("audit_status", auditStatus);
        event.putParam("experience_id", TextUtils.isEmpty(mExpId) ? "" : mExpId);
        event.putParam("experience_parameter", TextUtils.isEmpty(mExpParam) ? "" : mExpParam);
        event.putParam("tab_id", TextUtils.isEmpty(mTabId) ? "" : mTabId);
        event.putParam("source_function_id", mSourceFeedVO.getFeedId());
        // Search entries report the category from the extra; all others report the tab id.
        if ("SearchActivity".equals(mKeyFrom)) {
            event.putParam("source_function_category", mSourceFunctionCategory);
        } else {
            event.putParam("source_function_category", mTabId);
        }
        // Material status 0 is reported as applicable; any other value is reported as not
        // applicable.
        event.putParam("is_applicable", mVideoFeedVO.getMaterialStatus() == 0 ? "true" : "false");
        if (!TextUtil.isEmpty(mSourcePage)) {
            event.putParam("source_page", mSourcePage);
        }
        if (!TextUtils.isEmpty(loadDuration)) {
            event.putParam("load_duration", loadDuration);
        }
        if (!TextUtils.isEmpty(loadResult)) {
            event.putParam("load_result", loadResult);
        }
        // is_guide says whether a sliding guide mask was created in this session, not whether one
        // is showing now.
        if (mGuideShown) {
            event.putParam("is_guide", "1");
        } else {
            event.putParam("is_guide", "0");
        }
        // -1 means use the playing position.
        if (position == -1) {
            event.putParam("position", String.valueOf(mCurrentPosition));
        } else {
            event.putParam("position", String.valueOf(position));
        }
        event.putParam("praise_status", praiseStatus);
        event.putParam("praise_type", praiseType);

        // The entry source is slide_enter after a swipe, URI parameters for bridge entries, and
        // normal or mypage_enter otherwise; unlock-material entries then add their own source and
        // id.
        if (mIsSlideEnter) {
            event.putParam("enter_source", "slide_enter");
        } else if (mFromVideoFeedBridge) {
            addUriParams(mOapsUri, event);
        } else {
            event.putParam("enter_source", mIsClickable ? "normal" : "mypage_enter");
        }
        if (mFromUnlockMaterial) {
            event.putParam("enter_source", "unlock_material");
            event.putParam("unlock_material_id", String.valueOf(mUnlockMaterialId));
        }
        if (isPraised) {
            event.putParam("is_praised", "true");
        } else {
            event.putParam("is_praised", "false");
        }
        // Share fields are sent only for share_app_click, and there shareResult and errorInfo must
        // not be null, since equals is called on them.
        if (TextUtils.equals(itemId, "share_app_click")) {
            event.putParam("target_package", targetPackage);
            event.putParam("target_appname", targetAppName);
            if (!shareResult.equals("")) {
                event.putParam("share_result", shareResult);
            }
            if (!errorInfo.equals("")) {
                event.putParam("error_info", errorInfo);
            }
        }
        if (!TextUtils.isEmpty(downloadDuration)) {
            event.putParam("download_duration", downloadDuration);
        }
        if (!TextUtils.isEmpty(downloadStatus)) {
            event.putParam("download_status", downloadStatus);
        }
        if (!TextUtils.isEmpty(interrupteDuration)) {
            event.putParam("interrupte_duration", interrupteDuration);
        }
        // Tag name and url are sent together, and only when both are non-empty.
        if (!TextUtils.isEmpty(tagName) && !TextUtils.isEmpty(tagUrl)) {
            event.putParam("tag_name", tagName);
            event.putParam("tag_url", tagUrl);
        }
        if (mFromUnlockMaterial) {
            event.putParam("enter_source", "unlock_material");
            event.putParam("unlock_material_id", String.valueOf(mUnlockMaterialId));
        }
        if (!TextUtil.isEmpty(tagId)) {
            event.putParam("tag_id", tagId);
        }
        // Adds the source fields; oversea builds skip them inside addSourceParams.
        addSourceParams(event);
        Map<String, String> map = CommonStatisticsKey.getInstance().getExtraParams();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (key != null) {
                    event.putParam(key, value);
                }
            }
        }

        // Play progress and durations from CommonStatisticsKey go only with exit, home_out,
        // use_template and slide clicks, and only when non-empty.
        if (TextUtils.equals(itemId, "exit")
                || TextUtils.equals(itemId, "home_out")
                || TextUtils.equals(itemId, "use_template")
                || TextUtils.equals(itemId, "slide")) {
            if (!TextUtil.isEmpty(CommonStatisticsKey.getInstance().getPlayProgress())) {
                event.putParam("play_progress", CommonStatisticsKey.getInstance().getPlayProgress());
            }
            if (!TextUtil.isEmpty(CommonStatisticsKey.getInstance().getTemplateDuration())) {
                event.putParam("template_duration", CommonStatisticsKey.getInstance().getTemplateDuration());
            }
            if (!TextUtil.isEmpty(CommonStatisticsKey.getInstance().getPlayDuration())) {
                event.putParam("play_duration", CommonStatisticsKey.getInstance().getPlayDuration());
            }
        }
        // Make-same-video entries also report whether the current feed was recommended.
        if ("from_make_same_video".equals(mKeyFrom)) {
            event.putParam("is_recommend", String.valueOf(mVideoFeedVO.ismIsRecommend()));
        }
        mPlayStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Click overload for use-template outcomes: it passes status and failure reason and leaves
     * share, download and tag fields empty.
     */
    public void reportClickEvent(String itemId, String videoTime, String templateStatus,
            String playStatus, String auditStatus, boolean isPraised, String useTemplateStatus, String failReason) {
        reportClickEvent(itemId, "", "",
                "", "", "", "", videoTime
                , templateStatus, playStatus, auditStatus, isPraised, "", "",
                "", -1, "",
                "", "",
                "", "", "",
                useTemplateStatus, failReason);
    }

    /**
     * Unlike click events, play events add the tab params for slide and normal entries, and they
     * send source_page only in oversea builds, where addSourceParams adds nothing.
     */
    public void reportPlayEvent(String page_source, String template_id, String loadDuration,
            String operType, String videoDuration, String loadResult, String loadFail, String stuckDuration, String stuckFail) {
        StatisticsEvent event = mPlayStatistics.createEvent("play");
        event.putParam("page_source", page_source);
        event.putParam("template_id", template_id);
        event.putParam("load_duration", loadDuration);
        event.putParam("oper_type", operType);
        event.putParam("video_time", videoDuration);
        event.putParam("source_function_id", mSourceFeedVO.getFeedId());
        if ("SearchActivity".equals(mKeyFrom)) {
            event.putParam("source_function_category", mSourceFunctionCategory);
        } else {
            event.putParam("source_function_category", mTabId);
        }
        event.putParam("load_result", loadResult);
        event.putParam("load_fail", loadFail);
        event.putParam("stuck_duration", stuckDuration);
        event.putParam("stuck_fail", stuckFail);
        event.putParam("experience_id", TextUtils.isEmpty(mExpId) ? "" : mExpId);
        event.putParam("experience_parameter", TextUtils.isEmpty(mExpParam) ? "" : mExpParam);
        if (mIsSlideEnter) {
            addTabParams(event);
            event.putParam("enter_source", "slide_enter");
        } else if (mFromVideoFeedBridge) {
            addUriParams(mOapsUri, event);
        } else {
            event.putParam("enter_source", mIsClickable ? "normal" : "mypage_enter");
            addTabParams(event);
        }
        if (mFromUnlockMaterial) {
            event.putParam("enter_source", "unlock_material");
            event.putParam("unlock_material_id", String.valueOf(mUnlockMaterialId));
        }
        addSourceParams(event);
        if (SystemUtils.isOverseaDefault() && !TextUtil.isEmpty(mSourcePage)) {
            event.putParam("source_page", mSourcePage);
        }
        Map<String, String> map = CommonStatisticsKey.getInstance().getExtraParams();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (key != null) {
                    event.putParam(key, value);
                }
            }
        }
        if ("from_make_same_video".equals(mKeyFrom)) {
            event.putParam("is_recommend",
                    String.valueOf(mVideoFeedVO.ismIsRecommend()));
        }
        mPlayStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Duration event. template_status is sent only for video types 0 and 4, and the entry source
     * follows the same three-way choice as the play event.
     */
    public void reportDurationEvent(String pageSource, String templateId,
            String durationType, String pageDuration, String templateStatus) {
        StatisticsEvent event = mPlayStatistics.createEvent("duration");
        event.putParam("page_source", pageSource);
        event.putParam("template_id", templateId);
        event.putParam("duration_type", durationType);
        event.putParam("page_duration", pageDuration);
        if (mVideoFeedVO.getVideoType() == 0 || mVideoFeedVO.getVideoType() == 4) {
            event.putParam("template_status", templateStatus);
        }
        if (mIsSlideEnter) {
            event.putParam("enter_source", "slide_enter");
            addTabParams(event);
        } else if (mFromVideoFeedBridge) {
            addUriParams(mOapsUri, event);
        } else {
            event.putParam("enter_source", mIsClickable ? "normal" : "mypage_enter");
            addTabParams(event);
        }
        addSourceParams(event);
        Map<String, String> map = CommonStatisticsKey.getInstance().getExtraParams();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (key != null) {
                    event.putParam(key, value);
                }
            }
        }
        mPlayStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Reports a choice in the more menu together with the entry source.
     */
    public void reportMoreEvent(String pageSource, String templateId, String itemId) {
        StatisticsEvent event = mPlayStatistics.createEvent("more");
        event.putParam("page_source", pageSource);
        event.putParam("template_id", templateId);
        event.putParam("item_id", itemId);
        if (mIsSlideEnter) {
            event.putParam("enter_source", "slide_enter");
        } else if (mFromVideoFeedBridge) {
            addUriParams(mOapsUri, event);
        } else {
            event.putParam("enter_source", mIsClickable ? "normal" : "mypage_enter");
        }
        mPlayStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Copies deep-link query parameters into the event, skipping absent or empty ones, except
     * act_enter_source, which is always sent and is empty when missing.
     */
    public void addUriParams(Uri uri, StatisticsEvent event) {
        if (uri == null) {
            return;
        }

        String enterPageValue = uri.getQueryParameter("id");
        if (!TextUtils.isEmpty(enterPageValue)) {
            event.putParam("enter_page_value", enterPageValue);
        }

        String enterTypeValue = uri.getQueryParameter("type");
        if (!TextUtils.isEmpty(enterTypeValue)) {
            event.putParam("enter_page_type", enterTypeValue);
        }

        // A pictorial_video start_from is replaced by the pictorial type read from the URI, when
        // one is found.
        String enterSource = uri.getQueryParameter("start_from");
        if (!TextUtils.isEmpty(enterSource)) {
            if ("pictorial_video".equals(enterSource)) {
                String pictorialType = TripartiteApplicationUtils.getPictorialType(uri);
                if (!TextUtils.isEmpty(pictorialType)) {
                    enterSource = pictorialType;
                }
            }
            event.putParam("enter_source", enterSource);
        }

        String messageId = uri.getQueryParameter("message_id");
        if (!TextUtils.isEmpty(messageId)) {
            event.putParam("message_id", messageId);
        }

        String actId = uri.getQueryParameter("act_id");
        if (!TextUtils.isEmpty(actId)) {
            event.putParam("act_id", actId);
        }

        String activityEnterSource = uri.getQueryParameter("act_enter_source");
        event.putParam("act_enter_source", TextUtils.isEmpty(activityEnterSource) ? "" : activityEnterSource);

        // extra_info is parsed as a JSON object of strings, and each pair is added as it is.
        String extraStr = uri.getQueryParameter("extra_info");
        if (!TextUtils.isEmpty(extraStr)) {
            Map<String, String> extraMap = JsonUtil.fromJsonType(
                    extraStr, new TypeToken<Map<String, String>>() {
                    });
            if (extraMap != null) {
                for (String key : extraMap.keySet()) {
                    event.putParam(key, extraMap.get(key));
                }
            }
        }
    }

    /**
     * Sent from initData and on each newly settled item, so it describes mVideoFeedVO at that
     * moment.
     */
    private void reportEnterEvent() {
        StatisticsEvent event = mPlayStatistics.createEvent("enter");

        if (mIsSlideEnter) {
            event.putParam("enter_source", "slide_enter");
            addTabParams(event);
        } else if (mFromVideoFeedBridge) {
            addUriParams(mOapsUri, event);
        } else if ("from_ad_float".equals(mKeyFrom)) {
            event.putParam("enter_source", "popup");
            event.putParam("enter_page_value", String.valueOf(mAdFloatId));
        } else {
            event.putParam("enter_source", mIsClickable ? "normal" : "mypage_enter");
            addTabParams(event);
        }
        // Reads the unlock-material extras again on every call, so it expects the intent to carry
        // extras.
        Bundle extras = getIntent().getExtras();
        mFromUnlockMaterial = extras.getBoolean("from_unlock_material", false);
        mUnlockMaterialId = extras.getLong("unlock_material_id", 0);
        if (mFromUnlockMaterial) {
            event.putParam("enter_source", "unlock_material");
            event.putParam("unlock_material_id", String.valueOf(mUnlockMaterialId));
        }
        addSourceParams(event);
        // is_owner is true only when the feed's author id equals the signed-in user's soloop id;
        // any missing id gives false.
        if (mVideoFeedVO.getSourceSoloopId() != null && mUserInfoProvider.getUserInfo() != null
                && mUserInfoProvider.getUserInfo().getSoloopId() != null) {
            event.putParam("is_owner",
                    String.valueOf(mVideoFeedVO.getSourceSoloopId().equals(
                            mUserInfoProvider.getUserInfo().getSoloopId())));
        } else {
            event.putParam("is_owner",
                    String.valueOf(false));
        }

        addSourceParams(event);

        // Here the tutorial page is chosen by video type 1 alone.
        event.putParam("page_source", mVideoFeedVO.getVideoType() == 1 ?
                "tutorial_page" : "template_page")
                .putParam("template_id", mVideoFeedVO.getFeedId());
        event.putParam("source_function_id", mSourceFeedVO.getFeedId());
        event.putParam("source_function_category", mTabId);
        event.putParam("is_auto_download", String.valueOf(mIsAutoDownload));
        event.putParam("tag_id", mSourceFeedVO.getTagId());
        // Search entries take the category from the extra; the others use the opening feed's tag
        // id.
        if ("SearchActivity".equals(mKeyFrom)) {
            event.putParam("source_function_category", mSourceFunctionCategory);
        } else {
            event.putParam("source_function_category", mSourceFeedVO.getTagId());
        }
        if (SystemUtils.isOverseaDefault() && !TextUtil.isEmpty(mSourcePage)) {
            event.putParam("source_page", mSourcePage);
        }
        event.putParam("experience_id", TextUtils.isEmpty(mExpId) ? "" : mExpId);
        event.putParam("experience_parameter", TextUtils.isEmpty(mExpParam) ? "" : mExpParam);

        mPlayStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Oversea builds add no source fields; otherwise each non-empty field is added.
     */
    private void addSourceParams(StatisticsEvent event) {
        if (SystemUtils.isOverseaDefault()) {
            return;
        }
        if (!TextUtils.isEmpty(mSourcePage)) {
            event.putParam("source_page", mSourcePage);
        }
        if (!TextUtils.isEmpty(mSourceFunction)) {
            event.putParam("source_function", mSourceFunction);
        }
        if (!TextUtils.isEmpty(mSourceFunctionCategory)) {
            event.putParam("source_function_category", mSourceFunctionCategory);
        }
        if (!TextUtils.isEmpty(mSourceFunctionId)) {
            event.putParam("source_function_id", mSourceFunctionId);
        }
        if (!TextUtils.isEmpty(mSourceFunctionCategoryPosition)) {
            event.putParam("source_function_category_position", mSourceFunctionCategoryPosition);
        }
        if (!TextUtils.isEmpty(mSourceFunctionPosition)) {
            event.putParam("source_function_position", mSourceFunctionPosition);
        }
    }

    /**
     * Tab, position and experiment fields. Null experiment values become empty strings, but the
     * tab id is passed as it is.
     */
    private void addTabParams(StatisticsEvent event) {
        event.putParam("tab_id", mTabId);
        event.putParam("position", String.valueOf(mCurrentPosition));
        event.putParam("experience_id", TextUtils.isEmpty(mExpId) ? "" : mExpId);
        event.putParam("experience_parameter", TextUtils.isEmpty(mExpParam) ? "" : mExpParam);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the holder at the current position is released; other bound holders are not touched
        // here.
        TemplatePlayViewHolder holder = (TemplatePlayViewHolder) mRecyclerView.findViewHolderForAdapterPosition(mCurrentPosition);
        if (holder != null) {
            holder.onDestroy();
            holder.hideUseTemplateGuide();
        }
        if (mFinishObserver != null) {
            LiveDataBus.getInstance().getChannel("template_play_activity_finish").removeObserver(mFinishObserver);
        }
        // An empty value on the notice channel tells its observers that this page is going away.
        LiveDataBus.getInstance().getChannel("notice_activity_with_template_play_finish").setValue("");
        mIUpdateProvider.checkUpdate();
        // Clears the pending match-tip message so it cannot fire after destroy.
        handler.removeCallbacksAndMessages(null);
        HeyMediaPlayerWrapper.getInstance().stopCache();
    }

    private List<VideoFeedVO> mVideoFeedVOSourceList = new ArrayList<>();
    /**
     * Feeds that already have an entry in mUpdateLikeListInfos; contains relies on VideoFeedVO
     * equality.
     */
    private List<VideoFeedVO> mLikeList = new ArrayList<>();

    /**
     * The first change for a feed creates an entry with change count 1. Each later change adds one
     * and keeps the newest status, so sendLikeUpdates can find net changes by parity.
     */
    @Override
    public void onLikeChanged(VideoFeedVO videoFeedVO, boolean likeStatus) {
        if (videoFeedVO == null) {
            Debugger.logDebug(TAG, "likeResult, videoFeedVo is null");
            return;
        }
        if (mLikeList.contains(videoFeedVO)) {
            for (UpdateLikeListInfo likeListInfo : mUpdateLikeListInfos) {
                if (likeListInfo.getVideoFeedVO().equals(videoFeedVO)) {
                    int changeTime = likeListInfo.getChangeTime();
                    changeTime += 1;
                    likeListInfo.setChangeTime(changeTime);
                    likeListInfo.setLikeStatus(likeStatus);
                    return;
                }
            }
        } else {
            mLikeList.add(videoFeedVO);
            UpdateLikeListInfo likeListInfo = new UpdateLikeListInfo();
            likeListInfo.setVideoFeedVO(videoFeedVO);
            likeListInfo.setChangeTime(likeListInfo.getChangeTime() + 1);
            likeListInfo.setLikeStatus(likeStatus);
            mUpdateLikeListInfos.add(likeListInfo);
        }
    }

    @Override
    public void onPlayPrepared() {
        // When the last preload was at position 0, as on the first call, the next two items after
        // the current one are cached, stopping at the end of the list; e.g. 7 items at position 5
        // caches only 6.
        if (mLastPreloadPosition == 0) {
            int preloadPosition = Math.min(mCurrentPosition + 2, mVideoFeedVOList.size() - 1);
            for (int i = preloadPosition; i > mCurrentPosition; i--) {
                HeyMediaPlayerWrapper.getInstance().cacheVideo(mVideoFeedVOList.get(i).getVideoFileUrl());
                ImageLoader.getInstance().preload(this, mVideoFeedVOList.get(i).getCoverFileUrl());
            }
        } else {
            // Moving down caches up to two items ahead. Moving up, e.g. from 4 to 3, caches items
            // 1 and 2. The same position as last time caches nothing.
            if (mCurrentPosition > mLastPreloadPosition) {
                int preloadPosition = Math.min(mCurrentPosition + 2, mVideoFeedVOList.size() - 1);
                for (int i = preloadPosition; i > mCurrentPosition; i--) {
                    HeyMediaPlayerWrapper.getInstance().cacheVideo(mVideoFeedVOList.get(i).getVideoFileUrl());
                    ImageLoader.getInstance().preload(this, mVideoFeedVOList.get(i).getCoverFileUrl());
                }
            } else if (mCurrentPosition < mLastPreloadPosition) {
                int preloadPosition = Math.max(mCurrentPosition - 2, 0);
                for (int i = preloadPosition; i < mCurrentPosition; i++) {
                    HeyMediaPlayerWrapper.getInstance().cacheVideo(mVideoFeedVOList.get(i).getVideoFileUrl());
                    ImageLoader.getInstance().preload(this, mVideoFeedVOList.get(i).getCoverFileUrl());
                }
            }
        }
        // Recorded even when nothing was cached, so the next call compares against this position.
        mLastPreloadPosition = mCurrentPosition;
    }

    /**
     * Describes the current feed's strategy. The picked media are joined with * as pic or video,
     * and anything that is not a LocalImage counts as video. Label counts are joined as
     * label:count with ||. Duration is filled only for match_load.
     */
    public void reportMatchEvent(String itemId, String useandTemplateStatus, String failReason) {
        StatisticsEvent event = mPlayStatistics.createEvent("click");
        event.putParam("page_source",
                mVideoFeedVO.getVideoType() != 0 && mVideoFeedVO.getVideoType() != 4 ?
                        "tutorial_page" : "template_page");
        event.putParam("template_id", mVideoFeedVO.getFeedId());
        StringBuilder materialTypeBuilder = new StringBuilder();
        StringBuilder labelDetailBuilder = new StringBuilder();
        String name = null;
        long matchDuration = 0L;
        MatchStrategInfo strategInfo = mVideoFeedVO.getMatchStrategInfo();
        if (strategInfo != null) {
            List<TemplateMediaPickerData<MediaItem>> mediaItemPickerList = strategInfo.mPickerDatalist;
            //若mPickerDatalist无有效数据，则使用去重后的数据
            if ((mediaItemPickerList == null || mediaItemPickerList.size() == 0
            || mediaItemPickerList.get(0).data == null)) {
                mediaItemPickerList = strategInfo.mDedupPickerlist;
            }
            // Counts every label across all picked items; e.g. two items tagged beach and one
            // tagged dog give beach:2 and dog:1, joined in HashMap iteration order.
            if (mediaItemPickerList != null) {
                HashMap<String, Integer> labelMap = new HashMap<>();
                for (TemplateMediaPickerData<MediaItem> data : mediaItemPickerList) {
                    if (materialTypeBuilder.length() > 0) {
                        materialTypeBuilder.append("*");
                    }
                    MediaItem item = data.data;
                        if (item != null) {
                            if (item instanceof LocalImage) {
                                materialTypeBuilder.append("pic");
                            } else if (item instanceof LocalVideo) {
                                materialTypeBuilder.append("video");
                            } else {
                                materialTypeBuilder.append("video");
                            }
                            //获取物料标签
                            List<String> tagList = item.getLabelList();
                            //将标签放入Map中统计
                            if (tagList != null) {
                                for (String label : tagList) {
                                    if (labelMap.get(label) != null) {
                                        labelMap.put(label, labelMap.get(label) + 1);
                                    } else {
                                        labelMap.put(label, 1);
                                    }
                                }
                            }
                        }
                }
                //标签统计拼接成 key:value||key:value 形式
                Iterator iter = labelMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String key = (String) entry.getKey();
                    Integer value = (Integer) entry.getValue();
                    if (labelDetailBuilder.length() > 0) {
                        labelDetailBuilder.append("||");
                    }
                    labelDetailBuilder.append(key + ":" + value);
                }
            }
            name = strategInfo.getStrategyName();
            // Other item ids report a duration of 0.
            if ("match_load".equals(itemId)) {
                matchDuration = System.currentTimeMillis() - mMatchStartTime;
            }
        }
        event.putParam("item_id", itemId);
        event.putParam("recom_load_result", useandTemplateStatus);
        event.putParam("recom_load_fail", failReason);
        event.putParam("recom_material_type", materialTypeBuilder.toString());
        event.putParam("recom_label_detail", labelDetailBuilder.toString());
        event.putParam("recom_load_duration", String.valueOf(matchDuration));
        event.putParam("recom_strategy", name);
        mPlayStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Runs only with storage permission, in oversea default builds, with the recommend helper
     * setting on (it defaults to true), and for a non-null item.
     */
    public void startMatchIfNeeded(VideoFeedVO item) {
        boolean hasPermission = PermissionUtils.hasStoragePermissions(getApplicationContext());
        boolean isOn = VideoUtils.getBoolean(this, "pref_music_recommend_helper", true);
        if (item != null && hasPermission && SystemUtils.isOverseaDefault() && isOn) {
            String tag = "";
            // The strategy request is tagged with mKeyFrom, or with from_deeplink_ plus start_from
            // when a deep link set it.
            if (TextUtil.isEmpty(mStartFrom)) {
                tag = mKeyFrom;
            } else {
                tag = "from_deeplink_" + mStartFrom;
            }
            // With no strategy yet one is requested. An unmatched strategy is matched again. A
            // matched one schedules the tip and reports exposure.
            if (item.getMatchStrategInfo() == null) {
                mViewModel.requestMatchStrategy(item.getFeedId(), mTabId, tag);
            } else if (!item.getMatchStrategInfo().mIsMatchSuccess) {
                mViewModel.matchAndGenerate(this, mVideoFeedVO, mVideoFeedVO.getMatchStrategInfo(), this);
            } else {
                scheduleMatchTip();
                reportMatchEvent("match_expose", "", "");
            }
        }
    }

    public void showMatchTip(boolean show) {
        if (show) {
            // Needs a bound holder with a start-match view. Any earlier tip is closed first, so
            // only one is ever shown.
            if (mCurrentHolder != null) {
                View matchView = mCurrentHolder.getIvStartMatch();
                if (matchView == null) {
                    return;
                }
                if (mCommonTipView != null) {
                    mCommonTipView.dismiss();
                }
                mCommonTipView = new CommonTipView(this, 103);
                mCommonTipView.setCloseVisible(true);
                mCommonTipView.setText(getResources().getString(R.string.one_click_generation));
                mCommonTipView.setOutsideTouchable(false);
                mCommonTipView.showTipView(matchView);
                reportMatchEvent("match_tip", "", "");
            }
        } else {
            if (mCommonTipView != null) {
                mCommonTipView.dismiss();
                mCommonTipView = null;
            }
        }
    }

    /**
     * Skipped while the use-template or sliding guide is pending. Otherwise it replaces any queued
     * tip message with a new one.
     */
    public void scheduleMatchTip() {
        if ((mGuideState == 0) || (mGuideState == 1)) {
            return;
        }
        int size = VideoUtils.getInt(this, "is_show_match_strateg_size", 0);
        long showTime = VideoUtils.getLong(this, "is_show_match_strateg_time", 0L);
        long now = System.currentTimeMillis();
        // 最多提示3次，且距上次提示超过7天
        if ((size < 3) && ((now - showTime) > 604800000L)) {
            if (handler != null) {
                handler.removeMessages(WHAT_SHOW_MATCH_DIALOG);
                Message message = new Message();
                message.what = WHAT_SHOW_MATCH_DIALOG;
                // The message carries the position, so the handler can drop it if the user has
                // moved on within the 3 seconds.
                message.arg1 = mCurrentPosition;
                handler.sendMessageDelayed(message, 3000L);
            }
        }
    }

    /**
     * Only a target match for the feed still on screen, with a bound holder, reveals the match
     * button, schedules the tip and reports exposure.
     */
    @Override
    public void onStrategyMatched(MatchStrategInfo info, boolean istarget) {
        if (mVideoFeedVO != null && (!isFinishing())) {
            String feedId = mVideoFeedVO.getFeedId();
            if (istarget && (feedId.equals(info.getFeedId()))) {
                if (mCurrentHolder != null) {
                    mCurrentHolder.setMatchVisible(istarget);
                    if (istarget) {
                        scheduleMatchTip();
                    }
                    reportMatchEvent("match_expose", "", "");
                }
            }
        }
    }

    @Override
    public void onMatchStart() {
        toggleMatchDialog(true);
    }

    @Override
    public void onMatchComplete() {
        toggleMatchDialog(false);
    }

    /**
     * Closes the progress dialog before reporting, so its dismiss listener does not count the
     * error as a cancel.
     */
    @Override
    public void onMatchError(int errCode) {
        toggleMatchDialog(false);
        if (mVideoFeedVO != null && mCurrentHolder != null) {
            reportMatchEvent("match_load", "fail", String.valueOf(errCode));
            // Error code 0 discards the strategy and hides the button, so the next visit requests
            // a new strategy.
            if (errCode == 0) {
                mVideoFeedVO.setMatchStrategInfo(null);
                mCurrentHolder.setMatchVisible(false);
            }
        }
    }

    @Override
    public void onMatchCancel() {
        reportMatchEvent("match_load", "success", "");
    }

    /**
     * Maps phase progress into the dialog's 65 to 100 range: phase 1 covers 65 to 90 and phase 2
     * covers 90 to 100. For example, phase 1 at 40 gives 75 and phase 2 at 50 gives 95. Other
     * phases are ignored.
     */
    @Override
    public void onMatchProgress(int what, int progress) {
        if (what == 1) {
            updateMatchProgress((int) (progress * 0.25 + 65.0));
        } else if (what == 2) {
            updateMatchProgress((int) (progress * 0.1 + 90.0));
        }
    }

    /**
     * Does nothing until a dialog has been created; the title puts the percentage into the
     * generate_matching string.
     */
    private void updateMatchProgress(int progress) {
        if (m75ProgressDialog != null) {
            m75ProgressDialog.setProgress(progress);
            m75ProgressDialog.setTitleText(
                    String.format(getString(R.string.generate_matching), progress));
        }
    }

    /**
     * The flag is reset on every call and set only when this method dismisses a showing dialog.
     * Any other dismissal, e.g. by back, counts as a user cancel that cancels generation and
     * reports cancel.
     */
    private void toggleMatchDialog(boolean show) {
        mDialogCancelled = false;
        if (!show) {
            if (m75ProgressDialog != null && m75ProgressDialog.isShowing()) {
                mDialogCancelled = true;
                m75ProgressDialog.dismiss();
            }
        } else {
            // A new dialog is built whenever none is showing. It starts at 65, the base that
            // onMatchProgress builds on.
            if (m75ProgressDialog == null || (!m75ProgressDialog.isShowing())) {
                m75ProgressDialog = CustomDialogHelper.
                        createProgressDialog(TemplatePlayActivity.this,
                                getResources().getString(R.string.generate_matching));
                m75ProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // 非程序主动关闭时视为用户取消
                        if (!mDialogCancelled) {
                            mViewModel.cancelGenerate(mVideoFeedVO);
                            reportMatchEvent("match_load",
                                    "cancel", "");
                        }
                    }
                });
                m75ProgressDialog.setCanceledOnTouchOutside(false);
                m75ProgressDialog.setTitleText(
                        String.format(getString(R.string.generate_matching), 65));
                m75ProgressDialog.show();
                // Progress is set after show, once the dialog is on screen.
                m75ProgressDialog.setProgress(65);
            }
        }
    }

    @Override
    public void onNeedNewerVersion(String templateId, String tabId) {
        mIUpdateProvider.showUpdateDialog(this, templateId, tabId);
    }

    /**
     * Compares navigation bar visibility with the previous layout; the first call only records it.
     */
    @Override
    public void onGlobalLayout() {
        boolean show = ScreenUtils.isNavigationBarShown();
        if (mFirstLayout) {
            mFirstLayout = false;
            mLastScreenState = show;
        }
        // On a change, the guide refresh is posted so it runs after the current layout pass
        // instead of inside it.
        if (mLastScreenState == !show) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCurrentHolder != null) {
                        mCurrentHolder.refreshUseTemplateGuide();
                    }
                }
            });
        }
        mLastScreenState = show;
    }

    /**
     * Handler created with the activity on the main thread and used for the delayed match tip. On
     * a valid message it shows the tip, raises the shown count, stores the time for the seven-day
     * gap and sets mGuideState to 2, so the next touch closes the tip.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //再次判断是否当前视频
            if (msg.what == WHAT_SHOW_MATCH_DIALOG && msg.arg1 == mCurrentPosition) {
                showMatchTip(true);
                int size = VideoUtils.getInt(TemplatePlayActivity.this,
                        "is_show_match_strateg_size", 0);
                long now = System.currentTimeMillis();
                VideoUtils.saveInt(TemplatePlayActivity.this,
                        "is_show_match_strateg_size", size + 1);
                VideoUtils.saveLong(TemplatePlayActivity.this,
                        "is_show_match_strateg_time", now);
                mGuideState = 2;
            }
        }
    };

    /**
     * Registered only between onResume and onPause, so a home press reaches it only while this
     * page is in the foreground.
     */
    class HomeAndRecentKeyEventBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                Debugger.logDebug(TAG, "HomeAndRecentKeyEventBroadcastReceiver onReceive:" + reason);
                // Only the homekey reason reports a home-out on the current holder; other reasons
                // are only logged.
                if (reason != null && reason.equals("homekey")) {
                    TemplatePlayViewHolder holder = (TemplatePlayViewHolder)
                            mRecyclerView.findViewHolderForAdapterPosition(mCurrentPosition);
                    if (holder != null) {
                        holder.reportHomeOut();
                    }
                }
            }
        }
    }

}
