/*
 * Drives a two-tab page of drafts and works, built on a ViewPager and a TabLayout, and shows each
 * tab's item count in its title. It also runs a selection mode that hides the tabs and top bar and
 * shows a select toolbar and a bottom delete menu. The child list fragments report back through
 * onDataLoaded, onSelectionStart and onItemSelectionChanged. The two data-ready flags gate the
 * one-time enter statistics and the delayed tab exposure report. Bus events for saved drafts and
 * deleted drafts or works reload or trim the lists, and a broadcast receiver refreshes user info
 * and template counts when connectivity changes. onCreate must run before onCreateView, because
 * the receiver it creates is registered there; the selected tab index is saved to preferences on
 * stop and destroy and restored when the tabs are built.
 */
package com.coloros.videoeditor.drafts.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.common.base.BaseApplication;
import com.coloros.common.base.IFragment;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.mvvm.LiveRxStreams;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.Status;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.ui.CommonTipView;
import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.ui.ViewPagerWithScrollSwitch;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.CustomDialogHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.PrefUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SoundPlayer;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.VideoUtils;
import com.coloros.common.widget.CustomTopBar;
import com.coloros.oversea.main.OverSeaMainActivity;
import com.coloros.oversea.main.viewmodel.MaterialTaskManage;
import com.coloros.videoeditor.base.publics.push.ui.PointBadgeView;
import com.coloros.videoeditor.drafts.entity.DraftItem;
import com.coloros.videoeditor.drafts.ui.listener.OnCheckPermissionListener;
import com.coloros.videoeditor.drafts.ui.listener.UpdateDraftListener;
import com.coloros.videoeditor.drafts.ui.widget.UserInfoView;
import com.coloros.videoeditor.drafts.viewmodel.DraftViewModel;
import com.coloros.videoeditor.drafts.viewmodel.WorksViewModel;
import com.coloros.videoeditor.editor.pojo.drafs.BaseProjectInfo;
import com.coloros.videoeditor.editor.pojo.drafs.BaseWorksOrDraftEntity;
import com.coloros.videoeditor.editor.pojo.drafs.DraftInfo;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.message.InnerMessageActivity;
import com.coloros.videoeditor.setting.ui.SettingActivity;
import com.coloros.videoeditor.template._api.ITemplateProvider;
import com.coloros.videoeditor.template.pojo.TemplateLikeDecorator;
import com.coloros.videoeditor.template.pojo.TypeVideoCntVO;
import com.coloros.videoeditor.update.manager.VersionUpdateManager;
import com.coloros.videoeditor.update.model.VersionUpdateInfo;
import com.coloros.videoeditor.user.UserInfoHelper;
import com.coloros.videoeditor.user.pojo.UserInfo;
import com.coloros.videoeditor.util.StatisticsHelper;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.heytap.nearx.uikit.widget.NearBottomNavigationView;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.DraftStatistics;
import com.pribelio.statistic.impl.MainMineFragmentPageStatistics;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The fragment implements many listener interfaces so it can pass itself as the listener to its
 * child list fragments, the bottom navigation, its clickable views and the delete dialog, instead
 * of using separate listener objects.
 */
public class MainMineFragment extends Fragment implements DialogInterface.OnClickListener, View.OnClickListener, IFragment, BaseDraftListFragment.OnLoadedDataListener<DraftItem>, BaseDraftListFragment.SelectionListener, OnCheckPermissionListener, UserInfoView.OnUpdateListener, NearBottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Holds the delete menu item. It is shown only in selection mode, and setMenuItemEnabled
     * enables the item only when something is selected.
     */
    private NearBottomNavigationView mBottomNavigationView = null;
    private AppBarLayout mAppBarLayout;
    private TextView mEditTextView;
    private View mSelectToolBar;
    private View mCancelSelectLayout;
    private TextView mSelectTitleText;
    private View mCheckLayout;
    private ImageView mUnSelectImg;
    private ImageView mSelectImg;
    private PointBadgeView mPointBadgeView;

    private CustomTopBar mTopBar;
    private View mTabContainerView;
    private TabLayout mTabLayout;
    private ViewPagerAdapter mViewPagerAdapter;
    private View mTabDividerView;
    private ViewPagerWithScrollSwitch mViewPager;

    /**
     * Read in initViews before initTabs runs, then passed to each list fragment as bottom padding,
     * so list content can clear the bottom navigation bar.
     */
    private int mNavigationViewHeight = 0;
    /**
     * Set only in onTabSelected. updateSelectUi uses it to choose draft or works wording for the
     * selection title.
     */
    private int mCurrentTabIndex = 0;
    private CustomAlertDialog mMainDialog;
    private CustomAlertDialog mSubDialog;
    private Handler mHandler;

    private boolean mSwitching = false;

    /**
     * Position 0 is the draft list and position 1 is the works list. Tab positions, onDataLoaded
     * and the delete flow rely on indexOf into this list to tell the two apart.
     */
    private List<BaseDraftListFragment> mFragmentList = new ArrayList<>();
    /**
     * The target of select, delete, refresh and removeDeletedItem calls. It stays null until
     * initTabs assigns the restored tab's fragment, and onPageSelected can reset it to null for an
     * out-of-range position.
     */
    private BaseDraftListFragment mCurrentSelectedFragment = null;

    private Context mContext;
    private Activity mActivity;

    /**
     * True while the page is in selection mode. onBackPressed uses it to decide whether a back
     * press is consumed.
     */
    private boolean mIsSelected = false;
    /**
     * Mirrors the check-all toggle. setInSelectState resets it to false, onClick flips it, and
     * onItemSelectionChanged copies it from the current fragment.
     */
    private boolean mIsSelectAll = false;
    /**
     * Cached by updateSelectUi from the current fragment's selected count. showDeleteDialog uses
     * it for the plural button label.
     */
    private int mSelectedDataCnt = 0;

    private AccountReceiver mAccountReceiver;
    private boolean mNeedRefresh = false;
    /**
     * When this is true and a status callback reports user info, the message center opens once and
     * the flag is cleared. A callback without user info also clears it.
     */
    private boolean mWaitingForLogin;
    // 是否是第一次加载
    private boolean mIsFirstLoad = true;
    // 是否需要更新用户信息
    private boolean mNeedUpdateUserInfo = true;

    /**
     * Latest non-null update info from either the update check or the bus. Passed as the
     * "version_info" extra when the settings screen opens.
     */
    private VersionUpdateInfo mVersionUpdateInfo;
    /**
     * Tracks onHiddenChanged. While hidden, onResume skips updateSomeData and the receiver ignores
     * connectivity changes.
     */
    private boolean mIsHidden = false;
    /**
     * JSON array describing both tabs, built once in initTabs. The delayed exposure event sends it
     * as the "item" parameter.
     */
    private String mTabItemsInfo = null;

    private DraftViewModel mDraftViewModel;
    private WorksViewModel mWorksViewModel;
    private DraftListFragment mDraftListFragment;
    private WorksListFragment mWorksListFragment;
    /**
     * Set in onDataLoaded for the matching list and cleared whenever that list is reloaded or
     * items are deleted from it. The first enter report and the exposure report wait until both
     * flags are true.
     */
    private boolean mDraftDataReady = false;
    private boolean mWorksDataReady = false;
    private int mInitTabIndex = 0;
    private CustomAlertDialog mDeleteDialog;

    /**
     * mStartTimeStamp is set each time updateSomeData runs. reportPageDuration subtracts it from
     * the hide time to get the page duration.
     */
    private long mStartTimeStamp;
    private long mEndTimeStamp;

    private TemplateLikeDecorator mTemplateLikeDecorator;
    private OnUpdateRedDotCntListener mUpdateRedDotCntListener;
    private OnCheckUnReadMessageListener mCheckUnreadMessageListener;
    private OnSelectStateChangedListener mSelectStateChangedListener;
    private OnCheckPermissionListener mCheckPermissionListener;
    private UpdateDraftListener mUpdateDraftListener;
    private CommonTipView mTipView;
    private MainMineFragmentPageStatistics mMainMineFragmentPageStatistics;
    private DraftStatistics mDraftStatistics;
    private Disposable mExposureDisposable;

    /**
     * Package-private so the generated injector in the same package can assign it during
     * ARouter.inject in onCreate. updateCount needs it to be set first.
     */
    ITemplateProvider mITemplateProvider;
    /**
     * Holds the template and tutorial counts (and the cached story count) gathered in updateCount,
     * keyed by the same names used in preferences.
     */
    private Map<String, Integer> mTemplateCnt = new ArrayMap<>();
    /**
     * Rebuilt on each draft load: the total plus per-type counts, serialized as JSON for the
     * update-draft listener.
     */
    private Map<String, Integer> mDraftTypeCnt = new ArrayMap<>();

    public void setUpdateRedDotCntListener(OnUpdateRedDotCntListener listener) {
        mUpdateRedDotCntListener = listener;
    }

    public void setUnReadMessageListener(OnCheckUnReadMessageListener listener) {
        mCheckUnreadMessageListener = listener;
    }

    public void setSelectStateChangedListener(OnSelectStateChangedListener listener) {
        mSelectStateChangedListener = listener;
    }

    public void setCheckPermissionListener(OnCheckPermissionListener listener) {
        mCheckPermissionListener = listener;
    }

    public void setUpdateDraftListener(UpdateDraftListener mUpdateDraftListener) {
        this.mUpdateDraftListener = mUpdateDraftListener;
    }

    /**
     * Implemented by the host. openMessageCenter and onActivityResult call it with 0 to clear the
     * unread badge.
     */
    public interface OnUpdateRedDotCntListener {
        void onUpdateRedDotCnt(int cnt);
    }

    /**
     * Asked by the host-visible tip logic in onHiddenChanged. With no listener set,
     * checkUnReadMessage treats the answer as false.
     */
    public interface OnCheckUnReadMessageListener {
        boolean hasUnReadMessage();
    }

    /**
     * Notified each time setInSelectState passes the permission check, with the new selection-mode
     * flag.
     */
    public interface OnSelectStateChangedListener {
        void onSelectStateChanged(boolean isInSelectState);
    }

    /**
     * Injection runs first so mITemplateProvider is set before any path reaches updateCount. The
     * three bus observers are bound to this fragment's lifecycle. The receiver is only created
     * here; onCreateView registers it and onDestroy unregisters it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ARouter.getInstance().inject(this);
        observeSaveDraftFinished(); //订阅保存草稿完成
        observeDeletedDraft();
        observeDeletedWorks();
        mAccountReceiver = new AccountReceiver();
    }

    /**
     * Acts only when the current UserInfo reports isGuest(). It then uploads locally stored like
     * data (if the decorator exists yet) and asks MaterialTaskManage to retransmit its tasks.
     */
    public void syncUserInfo() {
        Debugger.logInfo("MainMineFragment", "synInfo" + UserInfoHelper.getInstance().getUserInfo().isGuest());
        if (UserInfoHelper.getInstance().getUserInfo().isGuest()) {
            if (mTemplateLikeDecorator != null) {
                mTemplateLikeDecorator.uploadLocalData();
            }

            MaterialTaskManage.getInstance().retransmitTasks();
        }
    }

    /**
     * User info is refreshed on every resume, but page data and statistics are refreshed only
     * while the fragment is visible. The extra loads cover lists that have not reported data
     * before the first enter report is sent.
     */
    @Override
    public void onResume() {
        super.onResume();
        Debugger.logInfo("MainMineFragment", "onResume");
        updateUserInfo();
        syncUserInfo();
        if (!mIsHidden) {
            updateSomeData();
        }
        // Only before the first full load, kick any list that has not reported data yet, so both
        // ready flags can become true and reportEnterEvents can run once.
        if (mIsFirstLoad) {
            if (null != mDraftListFragment && !mDraftDataReady) {
                mDraftListFragment.loadData();
            }
            if (null != mWorksListFragment && !mWorksDataReady) {
                mWorksListFragment.loadData();
            }
        }
    }

    /**
     * Sets up the context, the receiver and both statistics objects before building views, because
     * initTabs hands mMainMineFragmentPageStatistics to the child fragments and reads it in its
     * tab-selected callback.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getContext();
        mActivity = getActivity();

        registerAccountReceiver();
        mDraftStatistics = new DraftStatistics();
        mMainMineFragmentPageStatistics = new MainMineFragmentPageStatistics();
        // Both statistics objects share the same previous-page id and page id, and are started
        // from the app launch timestamp.
        String source = StatisticsHelper.getPrePageIdOf("MainMineFragment");
        mMainMineFragmentPageStatistics.initWithStartTime(mContext, AppLaunchStatistics.getInstance().getStartTimestamp());
        mMainMineFragmentPageStatistics.setPrePageId(source);
        mMainMineFragmentPageStatistics.setPageId("MainMineFragment");

        mDraftStatistics.initWithStartTime(mContext, AppLaunchStatistics.getInstance().getStartTimestamp());
        mDraftStatistics.setPrePageId(source);
        mDraftStatistics.setPageId("MainMineFragment");
        ScreenUtils.setTransparentBars(mActivity.getWindow(), true);
        View myMineView = inflater.inflate(R.layout.main_mine_fragment_view_new_layout, container, false);

        // Order matters: the handler must exist before posts from updateSomeData and the user-info
        // listener. initViews builds the tabs and fragment list that initViewModels then loads,
        // and refreshCurrentTabCount needs mCurrentSelectedFragment from initTabs.
        initHandler();
        initViews(myMineView);
        initViewModels();
        initAppBarOffsetListener();

        refreshCurrentTabCount();

        observeVersionUpdate();

        return myMineView;
    }

    /**
     * Fades the top bar background and title as the app bar collapses. The alpha is the scrolled
     * fraction of the total scroll range, clamped to 0..1. Example: range 200 and verticalOffset
     * -50 give 50/200 = 0.25.
     */
    public void initAppBarOffsetListener() {
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                float offset = Math.abs(verticalOffset) / (float) appBarLayout.getTotalScrollRange();
                if (offset < 0) {
                    offset = 0;
                }
                if (offset > 1) {
                    offset = 1;
                }
                mTopBar.setBackGroundAlpha(offset);
                mTopBar.setTitleAlpha(offset);
            }
        });
    }

    /**
     * On show, a tip check is posted to run after layout, and counts and statistics are refreshed.
     * On hide, the tip is dismissed, the visible duration is reported, and the tab exposure report
     * is scheduled once both lists have loaded.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        mIsHidden = hidden;
        Debugger.logInfo("MainMineFragment", "onHiddenChanged, mIsHidden:" + mIsHidden);
        if (!hidden) {
            mTopBar.post(new Runnable() {
                @Override
                public void run() {
                    // The "is_show_inner_message_tip" preference limits this to one time: it is
                    // written as true before the tip is built, so later shows skip this block even
                    // if a tip never appeared.
                    if (!VideoUtils.getBoolean(mTopBar.getContext(), "is_show_inner_message_tip", false)) {
                        if (checkUnReadMessage()) {
                            if (null != getActivity() && !getActivity().isFinishing()) {
                                VideoUtils.saveBoolean(mTopBar.getContext(), "is_show_inner_message_tip", true);
                                mTipView = new CommonTipView(getActivity(), 102);
                                mTipView.setText(getResources().getString(R.string.message_click_to_view_message));
                                mTipView.setOutsideTouchable(true);
                                mTipView.setCloseVisible(true);
                            }
                        }
                    }
                }
            });

            updateSomeData();
        } else {
            if (null != mTipView && mTipView.getPopupWindow().isShowing()) {
                mTipView.dismiss();
            }
            reportPageDuration();
            if (mDraftDataReady && mWorksDataReady) {
                startTabExposureReport();
            }
        }
    }

    private boolean checkUnReadMessage() {
        if (null != mCheckUnreadMessageListener) {
            return mCheckUnreadMessageListener.hasUnReadMessage();
        }
        return false;
    }

    /**
     * Restarts the page-duration clock and posts a tab count refresh to the handler, so it runs
     * after the current message. It then registers a login-status listener that sends the "enter"
     * event and asks UserInfoHelper to notify login status.
     */
    private void updateSomeData() {
        updateCount();
        mStartTimeStamp = System.currentTimeMillis();
        Debugger.logInfo("MainMineFragment", "updateSomeData");
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    refreshCurrentTabCount();
                }
            });
        }
        if (mMainMineFragmentPageStatistics != null) {
            UserInfoHelper.getInstance().setLoginStatusListener(new UserInfoHelper.OnUserLoginStatusChangeListener() {
                @Override
                public void onLoginStatusChanged(boolean isLogin) {
                    StatisticsEvent event = mMainMineFragmentPageStatistics.createEvent("enter");
                    event.putParam("account_status", isLogin ? "logged_in" : "logged_out");
                    event.putParam("is_talent", String.valueOf(UserInfoHelper.getInstance().getUserInfo().isTalent()));
                    // exception_type is "2" when the network is active and "1" when it is not.
                    // draft_cnt is the item count of whichever tab is current.
                    event.putParam("exception_type", NetworkUtils.isNetworkActive(mContext) ? "2" : "1");
                    event.putParam("draft_cnt", String.valueOf(getCurrentDataCount()));
                    mMainMineFragmentPageStatistics.dispatchReport(new BaseStatistic.EventReport(event));
                }
            });
            UserInfoHelper.getInstance().notifyLoginStatus();
        }

    }

    /**
     * mStartTimeStamp stays 0 until updateSomeData first runs, so nothing is sent before the page
     * has been shown. Example: shown at 10000 ms and hidden at 25000 ms reports page_duration
     * "15000".
     */
    private void reportPageDuration() {
        mEndTimeStamp = System.currentTimeMillis();
        final long duration = mEndTimeStamp - mStartTimeStamp;
        if (mMainMineFragmentPageStatistics != null && mStartTimeStamp != 0) {
            StatisticsEvent event = mMainMineFragmentPageStatistics.createEvent("duration");
            event.putParam("page_duration", String.valueOf(duration));
            mMainMineFragmentPageStatistics.dispatchReport(new BaseStatistic.EventReport(event));
        }
    }

    /**
     * The mNeedUpdateUserInfo guard lets only one account load start at a time. It is cleared here
     * and set back to true by mUserInfoStatusListener when the result arrives. Without a network,
     * nothing is loaded and the flag stays set for a later attempt.
     */
    private void updateUserInfo() {
        if (NetworkUtils.isNetworkActive(mContext)) {
            if (mNeedUpdateUserInfo) {
                mNeedUpdateUserInfo = false;
                UserInfoHelper.getInstance().addUserInfoListener(mUserInfoStatusListener);
                UserInfoHelper.getInstance().loadAccountInfo();
            }
        } else {
            Debugger.logInfo("MainMineFragment", "updateUserInfo network is unavailable");
        }
    }

    /**
     * Created once per fragment with the no-argument constructor, so it uses the looper of the
     * thread calling onCreateView. Message 8 dismisses both dialogs, 7 shows the main dialog and 6
     * shows the sub dialog; any other value is ignored.
     */
    private void initHandler() {
        if (mHandler == null) {
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 8:
                            CustomDialogHelper.dismissDialog(mMainDialog);
                            CustomDialogHelper.dismissDialog(mSubDialog);
                            break;
                        case 7:
                            mMainDialog = CustomDialogHelper.showDialog(mActivity, mMainDialog);
                            break;
                        case 6:
                            mSubDialog = CustomDialogHelper.showDialog(mActivity, mSubDialog, null);
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }

    /**
     * Binds views and click targets, wires the pager to the tabs, and sets up the top bar
     * callbacks. Ends with initTabs, which needs mNavigationViewHeight and the pager to be ready.
     */
    private void initViews(View view) {
        mBottomNavigationView = view.findViewById(R.id.nv_draft);
        mAppBarLayout = view.findViewById(R.id.appBarLayout);
        mEditTextView = view.findViewById(R.id.edit_textView);
        mSelectToolBar = view.findViewById(R.id.draft_select_tool_bar);
        mCancelSelectLayout = view.findViewById(R.id.cancel_select_layout);
        mSelectTitleText = view.findViewById(R.id.select_title);
        mCheckLayout = view.findViewById(R.id.check_layout);
        mUnSelectImg = view.findViewById(R.id.un_select_img);
        mSelectImg = view.findViewById(R.id.select_img);

        mTopBar = view.findViewById(R.id.title_bar);
        mTabContainerView = view.findViewById(R.id.rl_tab_layout);
        mTabLayout = view.findViewById(R.id.tab_layout);
        mTabDividerView = view.findViewById(R.id.mine_tab_divider);
        mViewPager = view.findViewById(R.id.view_pager);

        // Gives the select toolbar a top margin equal to the top bar's top padding, so both sit at
        // the same offset. This only applies when the toolbar's parent uses RelativeLayout params.
        final int topMargin = mTopBar.getPaddingTop();
        ViewGroup.LayoutParams toolBarLayoutParams = mSelectToolBar.getLayoutParams();
        if (toolBarLayoutParams instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) toolBarLayoutParams).topMargin = topMargin;
            mSelectToolBar.setLayoutParams(toolBarLayoutParams);
        }

        mEditTextView.setOnClickListener(this);
        mCancelSelectLayout.setOnClickListener(this);
        mCheckLayout.setOnClickListener(this);

        mBottomNavigationView.setOnNavigationItemSelectedListener(this);
        mTopBar.hideBackIcon();
        mTopBar.setTitleGravity(Gravity.CENTER);
        // The first listener keeps the tab indicator in step with swipes. The second one below
        // updates the current fragment and the tab count for the new page.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Debugger.logInfo("MainMineFragment", "onPageSelected position:" + position);
                mCurrentSelectedFragment = null;
                if (mFragmentList != null && mFragmentList.size() > position) {
                    mCurrentSelectedFragment = mFragmentList.get(position);
                    mCurrentSelectedFragment.refreshData();
                }
                updateTabCount(mCurrentSelectedFragment);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mViewPager.setAdapter(mViewPagerAdapter);

        mNavigationViewHeight = getResources().getDimensionPixelOffset(R.dimen.draft_navigation_view_height);

        mTopBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Tapping the features icon hides the update badge, records a "setup" select event, and
        // opens settings with the latest update info when one is known.
        mTopBar.setOperationCallback(new CustomTopBar.OperationCallback() {
            @Override
            public void onBackClick() {
            }

            @Override
            public void onFeaturesClick() {
                if (mPointBadgeView != null) {
                    mPointBadgeView.setVisibility(View.GONE);
                }

                reportSelectEvent("setup");

                Intent intent = new Intent(mContext, SettingActivity.class);
                if (mVersionUpdateInfo != null) {
                    intent.putExtra("version_info", mVersionUpdateInfo);
                }
                startActivity(intent);
            }
        });
        initTabs();

        // The overseas host activity shows only its own logo image. Any other host shows the
        // regular logo image and its text.
        if (mActivity instanceof OverSeaMainActivity) {
            view.findViewById(R.id.oversea_mine_page_tab_soloop_iv).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.mine_page_tab_soloop_iv).setVisibility(View.VISIBLE);
            view.findViewById(R.id.mine_page_tab_soloop_tv).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates both list fragments and connects them to this fragment. It then builds one custom
     * tab view per fragment along with the exposure JSON, and restores the last selected tab from
     * preferences.
     */
    private void initTabs() {
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                Debugger.logInfo("MainMineFragment", "onTabSelected position:" + position);
                mCurrentTabIndex = position;
                mViewPager.setCurrentItem(position);
                if (mFragmentList != null && mFragmentList.size() > position) {
                    mCurrentSelectedFragment = mFragmentList.get(position);
                }
                StatisticsEvent event = mMainMineFragmentPageStatistics.createEvent("select");
                // Only positions 0 and 1 get an item_id. Any other position sends the select event
                // without one.
                switch (position) {
                    case 0:
                        event.putParam("item_id", "draft_tab");
                        break;
                    case 1:
                        event.putParam("item_id", "works_tab");
                        break;
                }

                mSelectedTabIndex = position;
                updateTabCount(mCurrentSelectedFragment);
                mCurrentSelectedFragment.refreshData();
                mMainMineFragmentPageStatistics.dispatchReport(new BaseStatistic.EventReport(event));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Debugger.logInfo("MainMineFragment", "onTabUnselected position:" + tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Debugger.logInfo("MainMineFragment", "onTabReselected position:" + tab.getPosition());
            }
        });

        // Both lists share the tab divider view as their tip view.
        mDraftListFragment = new DraftListFragment();
        mWorksListFragment = new WorksListFragment();
        mDraftListFragment.setTipView(mTabDividerView);
        mWorksListFragment.setTipView(mTabDividerView);

        mFragmentList.add(mDraftListFragment);
        mFragmentList.add(mWorksListFragment);

        List<String> tabTexts = new ArrayList<>();
        tabTexts.add("draft");
        tabTexts.add("works");

        // Each child gets the same bottom padding, permission check, selection callbacks, load
        // callback and page statistics, all routed back to this fragment.
        for (BaseDraftListFragment baseDraftListFragment : mFragmentList) {
            baseDraftListFragment.setBottomPadding(mNavigationViewHeight);
            baseDraftListFragment.setPermissionListener((OnCheckPermissionListener) this);
            baseDraftListFragment.setSelectionListener((BaseDraftListFragment.SelectionListener) this);
            baseDraftListFragment.setOnLoadedDataListener((BaseDraftListFragment.OnLoadedDataListener) this);
            baseDraftListFragment.setPageStatistics(mMainMineFragmentPageStatistics);
        }

        // The offscreen limit equals the list size, so both pages stay attached and both lists can
        // load even while only one is visible.
        mViewPager.setOffscreenPageLimit(mFragmentList.size());
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches the RESUMED
        // state; the other page stays STARTED.
        mViewPagerAdapter = new ViewPagerAdapter<>(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, mFragmentList);
        mViewPager.setAdapter(mViewPagerAdapter);
        mTabCnt = mFragmentList.size();

        JsonArray tabArray = new JsonArray();
        // Each tab gets a custom view with its tag area hidden, and only tab 0 is added as
        // selected. The tab's exposure entry for index 1 looks like
        // {"item_type":"personal_tab","item_id":"works","position":1}.
        for (int i = 0; i < mTabCnt; i++) {
            View customView = LayoutInflater.from(getContext()).inflate(R.layout.main_recommend_tab_custom_view_with_tag, null);
            TextView textView = (TextView) customView.findViewById(R.id.title);
            textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            SuitableSizeG2TextView tagView = (SuitableSizeG2TextView) customView.findViewById(R.id.tab_tag);
            RelativeLayout tagLayout = (RelativeLayout) customView.findViewById(R.id.tab_tag_layout);
            tagLayout.setVisibility(View.GONE);
            TabLayout.Tab tab = mTabLayout.newTab().setCustomView(customView);
            mTabLayout.addTab(tab, i == 0);

            JsonObject object = new JsonObject();
            object.addProperty("item_type", "personal_tab");
            object.addProperty("item_id", tabTexts.get(i));
            object.addProperty("position", i);
            tabArray.add(object);
        }
        // A stored index outside 0..1 falls back to 0, so the get call below cannot go out of
        // range for the two-item list.
        mSelectedTabIndex = PrefUtils.getInt(getContext(), "main_mine_page_selected_tab_index", 0);
        if (!isValidTabIndex(mSelectedTabIndex)) {
            mSelectedTabIndex = 0;
        }

        mViewPager.setCurrentItem(mSelectedTabIndex);
        mCurrentSelectedFragment = mFragmentList.get(mSelectedTabIndex);
        mTabItemsInfo = tabArray.toString();
    }

    /**
     * The delete sound is preloaded before any delete can play it. Both view models are scoped to
     * this fragment. resetAndRefreshFragments then clears the ready flags and starts both loads.
     */
    private void initViewModels() {
        SoundPlayer.getInstance().loadGlobalDeleteSound();
        mTemplateLikeDecorator = new TemplateLikeDecorator();
        mDraftViewModel = ViewModelProviders.of(this).get(DraftViewModel.class);
        mWorksViewModel = ViewModelProviders.of(this).get(WorksViewModel.class);
        resetAndRefreshFragments();
    }

    /**
     * Clearing both flags before loading means onDataLoaded must hear from both lists again before
     * any flag-gated report runs.
     */
    private void resetAndRefreshFragments() {
        mDraftDataReady = false;
        mWorksDataReady = false;
        for (BaseDraftListFragment fragment : mFragmentList) {
            if (fragment == null) {
                continue;
            }
            fragment.loadData();
        }
    }

    /**
     * Opens the message center with request code 1 and clears the unread count right away.
     * onActivityResult clears it again when that screen returns.
     */
    private void openMessageCenter(StatisticsEvent event) {
        event.putParam("oper_type", "enter_msg");
        Intent intent = new Intent(mContext, InnerMessageActivity.class);
        startActivityForResult(intent, 1);
        if (null != mUpdateRedDotCntListener) {
            mUpdateRedDotCntListener.onUpdateRedDotCnt(0);
        }
    }

    private void refreshCurrentTabCount() {
        updateTabCount(mCurrentSelectedFragment);
    }

    /**
     * Finds the fragment's tab through a chain of guards that each log and return: a null
     * fragment, a missing index, a missing tab, a missing custom view or a missing title view. It
     * then writes the count into the tab title, and for the selected tab only, shows the edit
     * button when the count is above zero.
     */
    private void updateTabCount(BaseDraftListFragment baseDraftListFragment) {
        if (null == baseDraftListFragment) {
            Debugger.logError("MainMineFragment", "updateDataCntToUi baseDraftListFragment == null");
            return;
        }
        int index = mFragmentList.indexOf(baseDraftListFragment);
        Debugger.logInfo("MainMineFragment", "updateDataCntToUi index:" + index);
        if (index < 0) {
            Debugger.logError("MainMineFragment", "updateDataCntToUi index < 0");
            return;
        } else if (index > mTabCnt) {
            Debugger.logError("MainMineFragment", "updateDataCntToUi index " + index + " > mTabCnt " + mTabCnt);
            return;
        }
        TabLayout.Tab tab = mTabLayout.getTabAt(index);
        if (null == tab) {
            Debugger.logError("MainMineFragment", "updateDataCntToUi tab == null");
            return;
        }
        View customView = tab.getCustomView();
        if (null == customView) {
            Debugger.logError("MainMineFragment", "updateDataCntToUi view == null");
            return;
        }
        TextView textView = (TextView) customView.findViewById(R.id.title);
        if (null == textView) {
            Debugger.logError("MainMineFragment", "updateDataCntToUi textView == null");
            return;
        }
        int count = baseDraftListFragment.getDraftCount();
        // Counts above 999 switch to a fixed "large" string without a number. Example: 1200 items
        // uses the plain string, while 5 items formats the plural resource with quantity 5 and
        // argument 5.
        boolean showLargeText = count > 999;
        int resourceId = 0;
        switch (index) {
            case 0:
                if (showLargeText) {
                    resourceId = R.string.draft_cnt_large;
                } else {
                    resourceId = R.plurals.make_same_video_draft_count;
                }
                break;
            case 1:
                if (showLargeText) {
                    resourceId = R.string.works_cnt_large;
                } else {
                    resourceId = R.plurals.works_cnt;
                }
                break;
            default:
                break;
        }
        // resourceId stays 0 for an index other than 0 or 1, so nothing is updated for such an
        // index.
        if (resourceId > 0) {
            if (showLargeText) {
                textView.setText(getResources().getString(resourceId));
            } else {
                textView.setText(getResources().getQuantityString(resourceId, count, count));
            }
            // 如果不是选中的tab，不显示
            if (index == mSelectedTabIndex) {
                if (count > 0) {
                    if (mEditTextView.getVisibility() != View.VISIBLE) {
                        mEditTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mEditTextView.getVisibility() != View.GONE) {
                        mEditTextView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Builds the project detail string on the app thread pool and sends the draft "enter" event
     * from there. With no thread pool, nothing is reported.
     */
    private void reportDraftEnterStatistic(final List<DraftItem> dataList) {
        ThreadPool threadPool = BaseApplication.getInstance().getThreadPool();
        if (null == threadPool) {
            Debugger.logError("MainMineFragment", "draftEnterStatistic threadPool == null");
            return;
        }
        threadPool.submit(new ThreadPool.Job<Object>() {
            @Override
            public Object run(ThreadPool.JobContext jc) {
                StringBuilder stringBuilder;
                String draftDetail = "null";
                // The detail string is read once the last item has been appended. A null or empty
                // list leaves the literal "null" as set_detail.
                if (null != dataList && !dataList.isEmpty()) {
                    stringBuilder = new StringBuilder();
                    for (DraftItem draft : dataList) {
                        boolean isLast = dataList.indexOf(draft) == dataList.size() - 1;
                        StatisticsHelper.appendProjectInfo(null != draft ? (BaseProjectInfo) draft.data : null, stringBuilder, isLast);
                        if (isLast) {
                            draftDetail = stringBuilder.toString();
                        }
                    }
                } else {
                    Debugger.logInfo("MainMineFragment", "draftEnterStatistic has no data");
                }
                Debugger.logInfo("MainMineFragment", "draftEnterStatistic to report enter event");
                StatisticsEvent event = mDraftStatistics.createEvent("enter");
                event.putParam("set_detail", draftDetail);
                mDraftStatistics.dispatchReport(new BaseStatistic.EventReport(event));
                return null;
            }
        });
    }

    /**
     * Sends works_cnt as an integer parameter; a null list counts as 0.
     */
    private void reportWorksEnterStatistic(final List<DraftItem> dataList) {
        int worksCount = 0;
        if (null != dataList) {
            worksCount = dataList.size();
        }
        Debugger.logInfo("MainMineFragment", "worksEnterStatistic is works dataCnt:" + worksCount);
        StatisticsEvent event = mMainMineFragmentPageStatistics.createEvent("enter");
        event.putIntParam("works_cnt", worksCount);
        mMainMineFragmentPageStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Returns 0 when no tab fragment is current yet.
     */
    private int getCurrentDataCount() {
        int dataCount = 0;
        if (mCurrentSelectedFragment != null) {
            dataCount = mCurrentSelectedFragment.getDraftCount();
        }
        return dataCount;
    }

    /**
     * The update-check result decides the settings badge. When an update is not needed, an
     * existing badge is hidden. When one is needed, a badge is created once, attached to the top
     * bar's features view and shown; if it already exists it is left as is. The bus observer only
     * refreshes the stored info and never touches the badge.
     */
    private void observeVersionUpdate() {
        VersionUpdateManager.getInstance().checkUpdate().subscribe(new Consumer<VersionUpdateInfo>() {
            @Override
            public void accept(VersionUpdateInfo versionUpdateInfo) throws Exception {
                mVersionUpdateInfo = versionUpdateInfo;
                Debugger.logInfo("MainMineFragment", "updateSettingBadgeView versionUpdateInfo:" + versionUpdateInfo);
                // A null result still replaces mVersionUpdateInfo before this early return, so
                // settings then opens without the version extra.
                if (null == versionUpdateInfo) {
                    return;
                }
                if (!versionUpdateInfo.mNeedShowUpdate) {
                    if (mPointBadgeView != null) {
                        mPointBadgeView.setVisibility(View.GONE);
                    }
                } else {
                    if (null == mPointBadgeView) {
                        mPointBadgeView = new PointBadgeView(getContext());
                        mPointBadgeView.attachToTargetView(mTopBar.getFeatures(), true);
                        mPointBadgeView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        LiveDataBus.getInstance().getLiveData("apk_version_info", VersionUpdateInfo.class).observe(this, new Observer<VersionUpdateInfo>() {
            @Override
            public void onChanged(VersionUpdateInfo versionUpdateInfo) {
                if (versionUpdateInfo != null) {
                    mVersionUpdateInfo = versionUpdateInfo;
                }
            }
        });
    }

    /**
     * Registers for two logout actions, user-info change and connectivity change. AccountReceiver
     * acts only on CONNECTIVITY_CHANGE.
     */
    private void registerAccountReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.heytap.usercenter.account_logout");
        intentFilter.addAction("com.oppo.usercenter.account_logout");
        intentFilter.addAction("com.usercenter.action.broadcast.USERINFO_CHANGED");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        mContext.registerReceiver(mAccountReceiver, intentFilter);
    }

    /**
     * setInSelectState can return early without storage permission, but the enter_select "0" event
     * below is still sent in that case.
     */
    @Override
    public void onSelectionStart(BaseDraftListFragment baseDraftListFragment) {
        setInSelectState(baseDraftListFragment, true);

        StatisticsEvent event = mDraftStatistics.createEvent("set_select");
        event.putParam("enter_select", "0");
        mDraftStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Recomputes the select-all state from the fragment and refreshes the toolbar each time an
     * item's selection changes.
     */
    @Override
    public void onItemSelectionChanged(int position, DraftItem draft) {
        if (null != mCurrentSelectedFragment) {
            mIsSelectAll = mCurrentSelectedFragment.isAllSelected();
            updateSelectUi();
        }

        StatisticsEvent event = mDraftStatistics.createEvent("set_select");
        event.putParam("select_type", "0");
        mDraftStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Toggles selection mode for the whole page. Without storage permission, nothing changes.
     * Otherwise it locks pager swiping while selecting, resets select-all, swaps the tab
     * container, top bar and edit button for the select toolbar and bottom navigation, and tells
     * the host.
     */
    private void setInSelectState(BaseDraftListFragment baseDraftListFragment, boolean isSelect) {
        Debugger.logInfo("MainMineFragment", "setInSelectState inSelectState:" + isSelect + " baseDraftListFragment:" + baseDraftListFragment);
        if (!hasStoragePermission()) {
            Debugger.logInfo("MainMineFragment", "setInSelectState storage permission not allowed");
            return;
        }

        mIsSelected = isSelect;
        mViewPager.setScroll(!mIsSelected);
        mIsSelectAll = false;

        mTabContainerView.setVisibility(mIsSelected ? View.GONE : View.VISIBLE);
        mTopBar.setVisibility(mIsSelected ? View.INVISIBLE : View.VISIBLE);
        mEditTextView.setVisibility(mIsSelected ? View.GONE : View.VISIBLE);
        mSelectToolBar.setVisibility(mIsSelected ? View.VISIBLE : View.GONE);
        mBottomNavigationView.setVisibility(mIsSelected ? View.VISIBLE : View.GONE);
        // Adapter mode is set on the works list whichever fragment is entering or leaving
        // selection.
        mWorksListFragment.setAdapterMode(mIsSelected);

        if (null != mSelectStateChangedListener) {
            mSelectStateChangedListener.onSelectStateChanged(mIsSelected);
        }

        // The page-level views have already been switched by this point, so a null fragment still
        // leaves the page in the new mode; only the per-fragment steps and the event are skipped.
        if (null == baseDraftListFragment) {
            Debugger.logError("MainMineFragment", "setInSelectState baseDraftListFragment == null");
            return;
        }
        baseDraftListFragment.setSelectModeState(isSelect);
        baseDraftListFragment.setSelectAll(mIsSelectAll);
        // 全选/取消全选
        if (mIsSelectAll) {
            reportSelectEvent("select_all");
        }
        updateSelectUi();

        StatisticsEvent event = mDraftStatistics.createEvent("set_select");
        // enter_select is "1" when entering selection mode and "2" when leaving it.
        event.putParam("enter_select", isSelect ? "1" : "2");
        mDraftStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != mUpdateRedDotCntListener) {
            mUpdateRedDotCntListener.onUpdateRedDotCnt(0);
        }
    }

    /**
     * Maps the reporting fragment to its ready flag by list position. A fragment not in the list
     * is treated as neither list. The first time both flags are set, the enter events are sent
     * once. Draft-type statistics are built only for the draft list.
     */
    @Override
    public void onDataLoaded(BaseDraftListFragment baseDraftListFragment, List<DraftItem> data) {
        int index = mFragmentList.indexOf(baseDraftListFragment);
        boolean isDraft = true;
        switch (index) {
            case 0:
                mDraftDataReady = true;
                break;
            case 1:
                isDraft = false;
                mWorksDataReady = true;
                break;
            default:
                isDraft = false;
                break;
        }
        Debugger.logInfo("MainMineFragment", "onLoadedData isDraft:" + isDraft);
        if (mIsFirstLoad) {
            if (mDraftDataReady && mWorksDataReady) {
                mIsFirstLoad = false;
                reportEnterEvents();
            }
        }
        updateTabCount(baseDraftListFragment);
        if (isDraft) {
            updateDraftCountStatistics(data);
        }
    }

    /**
     * Sends the draft enter event (built asynchronously) and the works enter event from the two
     * lists' current items, logging instead if either fragment is null.
     */
    private void reportEnterEvents() {
        Debugger.logInfo("MainMineFragment", "reportEnterEvent");
        if (null == mDraftListFragment) {
            Debugger.logError("MainMineFragment", "reportEnterEvent mDraftListFragment == null");
        } else {
            reportDraftEnterStatistic(mDraftListFragment.getDraftItems());
        }
        if (null == mWorksListFragment) {
            Debugger.logError("MainMineFragment", "reportEnterEvent mWorksListFragment == null");
        } else {
            reportWorksEnterStatistic(mWorksListFragment.getDraftItems());
        }
    }

    /**
     * Reached through UserInfoView.OnUpdateListener after login; re-fetches the template and
     * tutorial counts.
     */
    @Override
    public void onLoggedIn() {
        updateCount();
    }

    /**
     * Shows the new nickname as the top bar title.
     */
    @Override
    public void onNameChanged(String updateNickName) {
        if (mTopBar != null) {
            mTopBar.setTitle(updateNickName);
        }
    }

    @Override
    public boolean checkPermission() {
        return hasStoragePermission();
    }

    /**
     * Part of IFragment. Refreshes only the current tab, then sends both enter events again.
     */
    @Override
    public void refreshData() {
        if (null != mCurrentSelectedFragment) {
            mCurrentSelectedFragment.refreshData();
        }
        reportEnterEvents();
    }

    /**
     * Hiding is handled by onHiddenChanged, which reports the page duration.
     */
    @Override
    public void initView() {
    }

    /**
     * Reloads both lists without clearing the ready flags, unlike resetAndRefreshFragments and
     * onSaveDraftFinished.
     */
    public void onFragmentReselected() {
        for (BaseDraftListFragment fragment : mFragmentList) {
            if (fragment == null) {
                continue;
            }
            fragment.loadData();
        }
    }

    /**
     * Counts draft types for items whose entity is a BaseWorksOrDraftEntity. Type 0 is manual, 1
     * or 3 is AI, and 2 is template; any other type counts only toward the total. Example: types
     * [0,1,3,2,5] give total 5, ai 2, manual 1, template 1. Newlines are stripped from the JSON
     * before it goes to the listener.
     */
    private void updateDraftCountStatistics(List<DraftItem> data) {
        mDraftTypeCnt.clear();
        mDraftTypeCnt.put("total_draft", data.size());

        int aiDtaftCount = 0;
        int manualDraftCount = 0;
        int templateCount = 0;
        for (DraftItem draftItem : data) {
            if (draftItem.data != null) {
                Object object = draftItem.data.getEntity();
                if (object instanceof BaseWorksOrDraftEntity) {
                    int type = draftItem.data.getEntity().getDraftType();
                    switch (type) {
                        case 0:
                            manualDraftCount++;
                            break;
                        case 1:
                        case 3:
                            aiDtaftCount++;
                            break;
                        case 2:
                            templateCount++;
                            break;
                    }
                }
            }
        }
        mDraftTypeCnt.put("ai_draft", aiDtaftCount);
        mDraftTypeCnt.put("manua_draft", manualDraftCount);
        mDraftTypeCnt.put("template_draft", templateCount);
        if (null != mUpdateDraftListener) {
            mUpdateDraftListener.onUpdateDraft(JsonUtil.toJson(mDraftTypeCnt).trim().replace("\n", ""));
        }
    }

    /**
     * Requires page statistics, a non-null UserInfo and a non-empty soloop id, and returns
     * silently otherwise. It then observes the provider's type-count stream: on success it stores
     * fresh counts in the map and in preferences, and on empty or error it falls back to the
     * stored counts. Either way it sends the "enter" event.
     */
    private void updateCount() {
        if (mMainMineFragmentPageStatistics == null) {
            Debugger.logInfo("MainMineFragment", "updateCount, mMainMineFragmentPageStatistics is null");
            return;
        }
        final StatisticsEvent event = mMainMineFragmentPageStatistics.createEvent("enter");
        if (null == UserInfoHelper.getInstance().getUserInfo()) {
            Debugger.logInfo("MainMineFragment", "updateCount, userInfo is null");
            return;
        }
        String soloopId = UserInfoHelper.getInstance().getUserInfo().getSoloopId();
        if (TextUtil.isEmpty(soloopId)) {
            Debugger.logInfo("MainMineFragment", "updateCount, soloopId is null");
            return;
        }
        // Single-element arrays let the anonymous observer assign these counts, since captured
        // locals must be effectively final.
        final int[] templateCount = new int[1];
        final int[] tutorialCount = new int[1];

        LiveRxStreams.toLiveData(mITemplateProvider.getTypeVideoCounts(soloopId)).observe(this, new Observer<Resource<List<TypeVideoCntVO>>>() {
            @Override
            public void onChanged(Resource<List<TypeVideoCntVO>> listResource) {
                if (listResource.status == Status.SUCCESS) {
                    Debugger.logInfo("MainMineFragment", "onChanged, status is success");
                    if (listResource.data != null) {
                        List<TypeVideoCntVO> typeVideoCnt = listResource.data;
                        if (typeVideoCnt.size() > 0) {
                            for (int i = 0; i < typeVideoCnt.size(); i++) {
                                TypeVideoCntVO vo = typeVideoCnt.get(i);

                                // Type 0 is the template count and type 1 the tutorial count;
                                // other types are ignored. Counts are narrowed from long to int.
                                // On success, a parameter is set only for types present in the
                                // list, and an empty list sends no event.
                                if (vo.getType() == 0) {
                                    templateCount[0] = (int) vo.getCount();
                                    mTemplateCnt.put("key_template_count", templateCount[0]);
                                    saveCountPref("key_template_count", templateCount[0]);
                                    event.putParam("template_cnt", String.valueOf(templateCount[0]));
                                } else if (vo.getType() == 1) {
                                    tutorialCount[0] = (int) vo.getCount();
                                    mTemplateCnt.put("key_tutorial_count", tutorialCount[0]);
                                    saveCountPref("key_tutorial_count", tutorialCount[0]);
                                    event.putParam("tutorial_cnt", String.valueOf(tutorialCount[0]));
                                }
                            }
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                            mMainMineFragmentPageStatistics.dispatchReport(new BaseStatistic.EventReport(event));
                        }
                    } else {
                        Debugger.logInfo("MainMineFragment", "onChanged, status is success but data is null");
                    }
                } else if (listResource.status == Status.EMPTY || listResource.status == Status.ERROR) {
                    Debugger.logInfo("MainMineFragment", "onChanged, status is not success");
                    templateCount[0] = loadCountPref("key_template_count");
                    mTemplateCnt.put("key_template_count", templateCount[0]);
                    event.putParam("template_cnt", String.valueOf(templateCount[0]));

                    tutorialCount[0] = loadCountPref("key_tutorial_count");
                    mTemplateCnt.put("key_tutorial_count", tutorialCount[0]);
                    event.putParam("tutorial_cnt", String.valueOf(tutorialCount[0]));

                    int storyCount = loadCountPref("key_story_count");
                    mTemplateCnt.put("key_story_count", storyCount);
                    event.putParam("story_cnt", String.valueOf(storyCount));
                    event.putParam("story_cnt", String.valueOf(storyCount));

                    mMainMineFragmentPageStatistics.dispatchReport(new BaseStatistic.EventReport(event));
                }
            }
        });
    }

    /**
     * apply writes to disk asynchronously.
     */
    private void saveCountPref(String key, int count) {
        // All counts share one private preferences file named "key_update_count", which
        // loadCountPref reads back.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("key_update_count", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, count);
        editor.apply();
    }

    private int loadCountPref(String key) {
        SharedPreferences pref = mContext.getSharedPreferences("key_update_count", Context.MODE_PRIVATE);
        return pref.getInt(key, 0);
    }

    /**
     * With no permission listener, permission is treated as denied, so selection mode cannot
     * start.
     */
    private boolean hasStoragePermission() {
        if (null != mCheckPermissionListener) {
            return mCheckPermissionListener.checkPermission();
        }
        return false;
    }

    /**
     * Observed with this fragment as lifecycle owner, so callbacks stop once it is destroyed.
     */
    private void observeSaveDraftFinished() {
        LiveDataBus.getInstance().getLiveData("save_draft_finished", String.class).observe(this, this::onSaveDraftFinished);
    }

    // 保存草稿完成
    private void onSaveDraftFinished(String s) {
        // Same reset-and-reload as resetAndRefreshFragments: both ready flags are cleared, then
        // every non-null list reloads.
        mDraftDataReady = false;
        mWorksDataReady = false;
        for (BaseDraftListFragment fragment : mFragmentList) {
            if (null == fragment) {
                continue;
            }
            fragment.loadData();
        }
    }

    private void observeDeletedDraft() {
        LiveDataBus.getInstance().getLiveData("deleted_draft", DraftInfo.class).observe(this, this::onDeletedDraft);
    }

    // 删除了草稿
    private void onDeletedDraft(DraftInfo draftInfo) {
        removeDeletedItem(draftInfo);
    }

    private void observeDeletedWorks() {
        LiveDataBus.getInstance().getLiveData("deleted_works", DraftInfo.class).observe(this, this::onDeletedWorks);
    }

    // 删除了作品
    private void onDeletedWorks(DraftInfo draftInfo) {
        removeDeletedItem(draftInfo);
    }

    /**
     * Removes the deleted item by project path from the current tab's fragment only. A missing
     * fragment, info, entity or path is logged and ignored.
     */
    private void removeDeletedItem(DraftInfo draftInfo) {
        if (null == mCurrentSelectedFragment) {
            Debugger.logError("MainMineFragment", "onDelete mCurrentSelectedFragment == null");
            return;
        }
        if (null == draftInfo) {
            Debugger.logError("MainMineFragment", "onDelete draftInfo == null");
            return;
        }
        if (null == draftInfo.getEntity()) {
            Debugger.logError("MainMineFragment", "onDelete ProjectEntity == null");
            return;
        }

        if (null == draftInfo.getEntity().getProjectPath()) {
            Debugger.logError("MainMineFragment", "onDelete ProjectPath == null");
            return;
        }
        String projectPath = draftInfo.getEntity().getProjectPath();
        mCurrentSelectedFragment.removeDraftItemById(projectPath);
    }

    //UserInfo status change Listener
    private UserInfoHelper.OnUserInfoStatusChangeListener mUserInfoStatusListener = new UserInfoHelper.OnUserInfoStatusChangeListener() {
        @Override
        public void userLoginStatus(final boolean hasUserInfo, UserInfo userInfo) {
            mNeedUpdateUserInfo = true;
            if (null != mHandler) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MutableLiveData<Object> liveData = LiveDataBus.getInstance().getLiveData("account_check");
                        if (liveData != null) {
                            liveData.setValue(hasUserInfo);
                        }
                    }
                });
            }

            syncUserInfo();

            if (hasUserInfo) {
                if (mWaitingForLogin) {
                    mWaitingForLogin = false;
                    if (null != mHandler) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                final StatisticsEvent event = mMainMineFragmentPageStatistics.createEvent("message_center");
                                openMessageCenter(event);
                                mMainMineFragmentPageStatistics.dispatchReport(new BaseStatistic.EventReport(event));
                            }
                        });
                    }
                }
            } else {
                mWaitingForLogin = false;
            }
        }
    };

    /**
     * Connectivity changes are acted on only while the page is visible. After 500 ms, if the
     * network is active, it reloads user info and template counts.
     */
    class AccountReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();

            if (action != null && "android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                Debugger.logInfo("MainMineFragment", "network status has changed!");
                if (!mIsHidden) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (NetworkUtils.isNetworkActive(context)) {
                                updateUserInfo();
                                updateCount();
                            }
                        }

                    }, 500);
                }
            }
        }
    }

    /**
     * Consumes the back press while in selection mode by leaving it. It returns false otherwise,
     * so the host handles back.
     */
    public boolean onBackPressed() {
        if (mIsSelected) {
            if (null != mCurrentSelectedFragment) {
                setInSelectState(mCurrentSelectedFragment, false);
            }
            mIsSelected = false;
            return true;
        }
        return false;
    }


    /**
     * The edit button enters selection mode and the cancel area leaves it; select_type "4" is
     * reported for both clicks. The check area flips select-all on the current fragment and
     * reports "2" for selecting all or "3" for clearing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.edit_textView || id == R.id.cancel_select_layout) {
            boolean isEdit = v.getId() == R.id.edit_textView;
            Debugger.logInfo("MainMineFragment", "onClick inSelectState:" + isEdit);
            if (mCurrentSelectedFragment != null) {
                setInSelectState(mCurrentSelectedFragment, isEdit);
            }

            StatisticsEvent cancelEvent = mDraftStatistics.createEvent("set_select");
            cancelEvent.putParam("select_type", "4");
            mDraftStatistics.dispatchReport(new BaseStatistic.EventReport(cancelEvent));
        } else if (id == R.id.check_layout) {
            mIsSelectAll = !mIsSelectAll;
            if (null != mCurrentSelectedFragment) {
                mCurrentSelectedFragment.setSelectAll(mIsSelectAll);
                if (mIsSelectAll) {
                    reportSelectEvent("select_all");
                }
            }
            updateSelectUi();

            StatisticsEvent selectAllEvent = mDraftStatistics.createEvent("set_select");
            if (mIsSelectAll) {
                selectAllEvent.putParam("select_type", "2");
            } else {
                selectAllEvent.putParam("select_type", "3");
            }
            mDraftStatistics.dispatchReport(new BaseStatistic.EventReport(selectAllEvent));
        } else {
            Debugger.logInfo("MainMineFragment", "onClick no view would deal this click event");
        }
    }

    /**
     * Refreshes the check icons, the selection title and the delete item's enabled state from the
     * current fragment's selected count. Example: 0 shows the plain select title and disables
     * delete, while 3 shows the plural "selected" text and enables delete. It ends by refreshing
     * the tab count.
     */
    private void updateSelectUi() {
        mUnSelectImg.setVisibility(mIsSelectAll ? View.GONE : View.VISIBLE);
        mSelectImg.setVisibility(mIsSelectAll ? View.VISIBLE : View.GONE);
        if (null != mCurrentSelectedFragment) {
            int count = mCurrentSelectedFragment.getSelectedCount();
            mSelectedDataCnt = count;

            String result = null;
            String baseResult = null;
            switch (mCurrentTabIndex) {
                case 0:
                    baseResult = getString(R.string.draft_select_title);
                    result = getResources().getQuantityString(R.plurals.selected_draft_cnt, count, count);
                    break;
                case 1:
                    baseResult = getString(R.string.select_works);
                    result = getResources().getQuantityString(R.plurals.selected_works_cnt, count, count);
                    break;
                default:
                    break;
            }
            if (!TextUtils.isEmpty(baseResult) && !TextUtils.isEmpty(result)) {
                mSelectTitleText.setText(count == 0 ? baseResult : result);
            }
            setMenuItemEnabled(R.id.draft_delete, count > 0);
        }
        refreshCurrentTabCount();
    }

    /**
     * Handles both buttons of the delete dialog. Fast repeat clicks are ignored. The selected
     * items' details and whether the positive button was pressed are reported. On confirm, the
     * data is deleted, the delete sound plays if enabled, selection mode ends, and the affected
     * tab's ready flag is cleared.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (ClickUtil.isFastClick()) {
            Debugger.logDebug("MainMineFragment", "onClick, isDoubleClick");
            return;
        }

        if (dialog == mDeleteDialog) {
            StringBuilder stringBuilder = new StringBuilder();
            List<DraftItem> dataList = mCurrentSelectedFragment.getSelectedItems();
            if (null != dataList) {
                for (DraftItem draft : dataList) {
                    boolean isLast = dataList.indexOf(draft) == dataList.size() - 1;
                    StatisticsHelper.appendProjectInfo((BaseProjectInfo) draft.data, stringBuilder, isLast);
                }
            }

            StatisticsEvent event = mDraftStatistics.createEvent("set_delete");
            event.putParam("set_detail", stringBuilder.toString())
                    .putParam("is_delete", which == DialogInterface.BUTTON_POSITIVE ? "true" : "false");
            mDraftStatistics.dispatchReport(new BaseStatistic.EventReport(event));

            if (which == DialogInterface.BUTTON_POSITIVE) {
                if (null != mCurrentSelectedFragment) {
                    mCurrentSelectedFragment.deleteSelectedData();
                    if (SoundPlayer.getInstance().isGlobalDeleteSoundEnabled(mContext)) {
                        SoundPlayer.getInstance().playSound("/system/media/audio/ui/global_delete.ogg");
                    }
                    setInSelectState(mCurrentSelectedFragment, false);

                    int index = mFragmentList.indexOf(mCurrentSelectedFragment);
                    switch (index) {
                        case 0:
                            mDraftDataReady = false;
                            break;
                        case 1:
                            mWorksDataReady = false;
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Quietly does nothing if the navigation view, its menu or the item is missing.
     */
    private void setMenuItemEnabled(@IdRes int resId, boolean enable) {
        if (mBottomNavigationView == null) {
            return;
        }
        Menu menu = mBottomNavigationView.getMenu();
        if (menu == null) {
            return;
        }
        MenuItem menuItem = menu.findItem(resId);
        if (menuItem != null) {
            menuItem.setEnabled(enable);
        }
    }

    /**
     * Only the delete item is handled, and it opens the confirmation dialog; other items return
     * false.
     */
    @Override
    public boolean onItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.draft_delete) {
            showDeleteDialog();

            //删除作品或草稿
            reportSelectEvent("delete");

            StatisticsEvent event = mDraftStatistics.createEvent("set_select");
            event.putParam("select_type", "5");
            mDraftStatistics.dispatchReport(new BaseStatistic.EventReport(event));

            return true;
        }
        return false;
    }

    /**
     * The dialog is created once and reused, with its positive label rebuilt each time from
     * mSelectedDataCnt (for example quantity 3 for three items). show is skipped while it is
     * already showing.
     */
    private void showDeleteDialog() {
        if (null == mDeleteDialog) {
            mDeleteDialog = CustomDialogHelper.createDeleteDialog(mContext, this, this);
        }
        String message = getResources().getQuantityString(R.plurals.delete_cnt, mSelectedDataCnt, mSelectedDataCnt);
        mDeleteDialog.setPositiveButton(message, this, true);
        if (null != mDeleteDialog) {
            if (!mDeleteDialog.isShowing()) {
                mDeleteDialog.show();
            }
        }
    }

    /**
     * Adapter over a fixed fragment list that uses each fragment's identity for item ids and
     * positions, and saves no pager state.
     */
    private class ViewPagerAdapter<T extends Fragment> extends FragmentPagerAdapter {

        private final String TAG = "MainMineFragment";
        private List<T> fragments = new ArrayList<>();
        private FragmentManager fragmentManager;

        public ViewPagerAdapter(FragmentManager fm, int behavior, List<T> list) {
            super(fm, behavior);
            this.fragmentManager = fm;

            setFragments(list);
        }

        /**
         * Does nothing when the activity is gone or finishing. If notifyDataSetChanged throws
         * IllegalStateException, the error is logged and the offscreen limit update is skipped.
         */
        public void setFragments(List<T> list) {
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (!fragments.isEmpty()) {
                fragments.clear();
            }
            fragments.addAll(list);

            try {
                notifyDataSetChanged();
            } catch (IllegalStateException e) {
                Debugger.logInfo(TAG, "updateFragmentList(), " + e.getMessage());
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

        /**
         * FragmentPagerAdapter uses this id in the tag of the fragment it adds, so the hashCode
         * ties each page to its fragment instance.
         */
        @Override
        public long getItemId(int position) {
            return fragments.get(position).hashCode();
        }

        /**
         * Returns POSITION_NONE for a fragment that is not added or no longer in the list, so the
         * pager drops that page on the next data change.
         */
        @Override
        public int getItemPosition(Object object) {
            if (((Fragment) object).isAdded() && fragments.contains(object)) {
                return fragments.indexOf(object);
            } else {
                return POSITION_NONE;
            }
        }

        /**
         * If the fragment manager returned a different instance for this position, the list's own
         * fragment is added to the container instead and returned as the page.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            Fragment newFragment = fragments.get(position);
            if (fragment == newFragment) {
                return fragment;
            }
            fragmentManager.beginTransaction().add(container.getId(), newFragment).commit();
            return newFragment;
        }

        /**
         * Fragments still in the list go through the normal detach. Others are removed with a
         * direct transaction, skipped once state is saved, because committing after that throws.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Fragment f = (Fragment) object;
            if (fragments.contains(f)) {
                super.destroyItem(container, position, object);
            } else {
                if (!isStateSaved()) {
                    fragmentManager.beginTransaction().remove(f).commit();
                }
            }
        }

        /**
         * Returning null means the pager keeps no adapter state across recreation.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    /**
     * Saves the selected tab so initTabs can restore it the next time the view is built.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (isValidTabIndex(mSelectedTabIndex)) {
            PrefUtils.setInt(getContext(), "main_mine_page_selected_tab_index", mSelectedTabIndex);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mActivity = null;
    }

    /**
     * Dismisses both dialogs, saves the tab index, drops any pending handler posts so they do not
     * run after destroy, and unregisters the receiver that onCreateView registered on mContext.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        CustomDialogHelper.dismissDialog(mMainDialog);
        CustomDialogHelper.dismissDialog(mSubDialog);

        if (isValidTabIndex(mSelectedTabIndex)) {
            PrefUtils.setInt(getContext(), "main_mine_page_selected_tab_index", mSelectedTabIndex);
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mAccountReceiver != null && mContext != null) {
            mContext.unregisterReceiver(mAccountReceiver);
            mAccountReceiver = null;
        }

        if (!mDisposables.isDisposed()) {
            mDisposables.isDisposed();
        }
    }

    /**
     * Requires statistics, the pager and a live activity. It cancels any pending report, then
     * after a one-second timer re-checks the activity and sends the tab exposure event on the main
     * thread.
     */
    private void startTabExposureReport() {
        if (null == mMainMineFragmentPageStatistics) {
            Debugger.logError("MainMineFragment", "startReportTabExposureTask mMainMineFragmentPageStatistics == null");
            return;
        }

        if (null == mViewPager) {
            Debugger.logError("MainMineFragment", "startReportTabExposureTask mViewPager == null");
            return;
        }

        if (null == mActivity || mActivity.isFinishing()) {
            Debugger.logError("MainMineFragment", "startReportTabExposureTask mActivity == null or isFinishing");
            return;
        }

        cancelTabExposureReport();

        // 延迟1秒后上报tab曝光
        mExposureDisposable =
                Flowable.timer(1L, TimeUnit.SECONDS)
                        .map(new Function<Long, String>() {
                            @Override
                            public String apply(Long aLong) throws Exception {
                                // In RxJava 2 a null from map ends the stream with an error, so
                                // this path ends in the error consumer, which clears the handle.
                                if (null == mActivity || mActivity.isFinishing()) {
                                    Debugger.logError("MainMineFragment", "startReportTabExposureTask mActivity == null or isFinishing");
                                    return null;
                                }
                                return mTabItemsInfo;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String itemsInfo) throws Exception {
                                // The handle is cleared when the timer fires, so a later
                                // cancelTabExposureReport does not dispose a finished stream.
                                mExposureDisposable = null;
                                if (TextUtils.isEmpty(itemsInfo)) {
                                    Debugger.logError("MainMineFragment", "startReportTabExposureTask itemsInfo is empty");
                                    return;
                                }

                                final StatisticsEvent exposureEvent = mMainMineFragmentPageStatistics.createCustomEvent("116", "expose");
                                exposureEvent.putParam("item_type", "personal_tab");
                                exposureEvent.putParam("item", itemsInfo);
                                mMainMineFragmentPageStatistics.dispatchReport(new BaseStatistic.EventReport(exposureEvent));

                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Debugger.logError("MainMineFragment", "startReportTabExposureTask exception! msg = " + throwable.getMessage());
                                mExposureDisposable = null;
                            }
                        });
    }

    private void cancelTabExposureReport() {
        if (null != mExposureDisposable) {
            mExposureDisposable.dispose();
            mExposureDisposable = null;
        }

    }

    /**
     * Records a "select" event whose item_id names the action, such as "setup", "delete" or
     * "select_all".
     */
    private void reportSelectEvent(String itemID) {
        StatisticsEvent event = mMainMineFragmentPageStatistics.createEvent("select");
        event.putParam("item_id", itemID);
        mDraftStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Saved to and restored from the "main_mine_page_selected_tab_index" preference.
     * updateTabCount only shows or hides the edit button for this tab.
     */
    private int mSelectedTabIndex = 0;
    /**
     * Set to the fragment list size (2) in initTabs; initTabs creates one tab view per fragment.
     */
    private int mTabCnt = 0;
    private CompositeDisposable mDisposables = new CompositeDisposable();

    /**
     * Only 0 and 1 are valid, matching the two tabs.
     */
    private static boolean isValidTabIndex(int tabIndex) {
        return tabIndex >= 0 && tabIndex <= 1;
    }
}
