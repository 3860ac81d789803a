/*
 * Runs the create page. A header with manual and AI create entries sits above a sliding container,
 * whose tab strip and pager switch between a moment fragment and a video template fragment; the
 * page also has an activity banner, guide tips and a topic tag on tab 2. onViewCreated wires these
 * in a fixed order: the fragments list is filled before the pager is built, and header and tab
 * heights are read in a posted runnable after layout. Clicks, live data events and server
 * responses mostly end in reports through one shared TemplateStatistics instance. A create click
 * refused for lack of storage permission stays pending and is replayed when the host tab is
 * selected again.
 */
package com.coloros.videoeditor.ui.main;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.common.base.IFragment;
import com.coloros.common.data.AbTestResponseBean;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.ui.CommonTipView;
import com.coloros.common.ui.SlideFrameLayout;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.BridgeDeeplinkUtil;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.CommonStatisticsKey;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.IntentDataHolder;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.PrefUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.VideoUtils;
import com.coloros.common.utils.WindowUtils;
import com.coloros.common.utils.async.AsyncDbCommand;
import com.coloros.common.utils.permission.PermissionUtils;
import com.coloros.videoeditor.MainActivity;
import com.coloros.videoeditor.base.publics.push.ui.PointBadgeView;
import com.coloros.videoeditor.gallery.dataloader.strategy.MemoryData;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.picker.MaterialPickerActivity;
import com.coloros.videoeditor.resource.data.UpdateNewBean;
import com.coloros.videoeditor.resource.manager.UserActivityManager;
import com.coloros.videoeditor.resource.room.entity.UserActivityEntity;
import com.coloros.videoeditor.resource.room.helper.UserActivityTableHelper;
import com.coloros.videoeditor.template._api.ITemplateProvider;
import com.coloros.videoeditor.template.pojo.RedDotResponse;
import com.coloros.videoeditor.template.pojo.TopicLabelVO;
import com.coloros.videoeditor.ui.main.moments.MyMomentFragment;
import com.coloros.videoeditor.update.manager.VersionUpdateManager;
import com.coloros.videoeditor.util.ShowUserActivityHelper;
import com.google.android.material.tabs.TabLayout;
import com.pribelio.exposure.ExposureManager;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.TemplateStatistics;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The fragment is also the click listener for both banner views and the activity's assign-tab
 * listener, as wired in initBanner and onViewCreated.
 */
public class MainNewCreateFragment extends MainCreateFragment {
    private static final String TAG = "MainNewCreateFragment";
    private static final String SPECIAL_TOPIC_LABEL = "special_label";
    private static final String IS_READ_SPECIAL_LABEL = "is_read_special_label";
    /**
     * Message code for the delayed banner re-show. Calling removeMessages on this code before each
     * send keeps at most one re-show scheduled.
     */
    private static final int UI_REFRESH = 4;
    /**
     * A/B experiment key read on every tab and select report. When a bean exists for it, it
     * overwrites experienceId and experienceParameter.
     */
    private static final String TEMPLATE_EXPERIENCE = "V38Adjustment";
    private ObjectAnimator tipAnimator;
    private CommonTipView guideTipView;
    private ObjectAnimator guideAnimator;
    private ObjectAnimator bannerAnimator;
    private CommonTipView bannerTipView;
    private NewCreateFragmentHeadView headView;
    private SlideFrameLayout slideContainer;
    private View tipsLayout;
    private View cutSameTemplateCover;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TemplateStatistics statistics;
    private ViewPagerAdapter pagerAdapter;
    private String[] tabTitles;
    private RelativeLayout bannerLayout;
    private ImageView bannerCloseImage;
    private ImageView bannerImage;
    /**
     * Created on first need when an entity asks for a badge, then attached to the banner image.
     * Hidden again on click, on no activity and on an empty icon URL.
     */
    private PointBadgeView pointBadgeView;
    /**
     * Set when a header create entry is tapped. It stays true when storage permission blocked the
     * click, so onTabSelectedChanged(true) can replay handleCreateClick for clickedPosition.
     */
    private boolean clickPending = false;
    /**
     * Parsed from arguments in onViewCreated, then passed both to the template fragment's
     * arguments and to handleDeeplink.
     */
    private Uri assignedTabUri;// 待处理页签元数据
    /**
     * createTime of the template bean that put the update label on the header. It is saved as
     * template_label_version when AI create is opened with that label, so the same version is not
     * labelled again.
     */
    private long templateLabelVersion;
    private Activity activity;
    private Context context;
    private boolean pendingRefresh = false;
    private UserActivityEntity userActivity;
    /**
     * Set by refreshData and onVisibilityChanged. initView subtracts it from the current time to
     * get the stay duration.
     */
    private long lastExposureTime;// 页面最近一次曝光时间
    private int clickedPosition;
    private MainCreateViewModel viewModel;
    /**
     * True only while the banner shows an activity other than the one the user closed. While it is
     * false, scroll events and the delayed banner tip do nothing.
     */
    private boolean bannerVisible = false;
    /**
     * Last experiment id, taken from template_play_exp_id live data or from the A/B bean. It is
     * reported as an empty string while unset.
     */
    private String experienceId;
    /**
     * iconUrl and iconId are captured on banner clicks and sent with every select report. Later
     * reports therefore carry the last clicked activity's icon.
     */
    private String iconUrl;
    private int iconId;
    private String experienceParameter;
    /**
     * Package-private because the generated ARouter syringe assigns it directly during inject in
     * onCreate. loadTopicLabel dereferences it, so injection must have run first.
     */
    ITemplateProvider mTemplateProvider;
    private ConstraintLayout rootView;
    private NetWorkStateReceiver networkReceiver;
    /**
     * Cleared by tabClickListener so that the following onTabSelected skips its "slide" report.
     * onTabSelected sets it back to true at its end.
     */
    private boolean tabSelectFromUser = true;
    /**
     * False until the first onTabSelected call, so the selection made by addTab while the tabs are
     * built is not reported.
     */
    private boolean hasTabSelected = false;
    private boolean isFirstVisit = true;
    /**
     * Shared index of tab and page. refreshData, onVisibilityChanged, initView and the moment
     * badge logic use it to address the current child.
     */
    private int selectedTabIndex; // 记录当前选中的tab位置
    /**
     * Pager pages in order, filled once in initMomentTab. The adapter, the offscreen limit, the
     * deeplink range check and the visibility notifications all read this list.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Null only when the moment tab is disabled, and handleDeeplink returns early in that case.
     */
    private MyMomentFragment myMomentFragment;

    /**
     * Packs the arguments that onViewCreated reads back. The assigned tab string is written only
     * for a non-null uri, so without one onViewCreated leaves assignedTabUri null.
     */
    public static MainNewCreateFragment newInstance(String tag, boolean topOrNew, Uri uri, String experienceInfo) {
        MainNewCreateFragment fragment = new MainNewCreateFragment();
        Bundle bundle = new Bundle();
        bundle.putString("main_page_tab", tag);
        bundle.putBoolean("main_page_tab_default_top", topOrNew);
        if (uri != null) {
            bundle.putString("main_page_assign_tab", uri.toString());
        }
        bundle.putString("extra_info", experienceInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Header create entries: position 0 opens the picker for manual create and position 1 for AI
     * create. Fast repeated taps are dropped before any state changes.
     */
    private NewCreateFragmentHeadView.OnMainPageClickEventListener headClickListener = new NewCreateFragmentHeadView.OnMainPageClickEventListener() {
        @Override
        public void onPageClick(int position, View view, Map<String, Object> paramMap) {
            if (ClickUtil.isFastClick()) {
                Debugger.logWarn(TAG, "onClick() isDoubleClick view = " + view);
                return;
            }
            clickedPosition = position;
            // Recorded before the permission check. A click refused below is then replayed by
            // onTabSelectedChanged once this page is selected again.
            clickPending = true;
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                // Without storage permission the click stays pending. With permission it runs now,
                // and handleCreateClick clears the pending flag.
                if (!((MainActivity) getActivity()).hasStoragePermission()) {
                    Debugger.logDebug(TAG, "onClick,storage permission not allowed");
                    return;
                }
                handleCreateClick(clickedPosition);
                LiveDataBus.getInstance().with("click_template_play").setValue("");

            }
        }
    };

    /**
     * Handler bound to the looper of the thread that constructs the fragment. It carries the
     * delayed UI_REFRESH re-show and the posted banner updates, and onDestroy removes all of its
     * messages.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Debugger.logDebug(TAG, "handleMessage,: msg.what: " + msg.what);
            if (msg.what == UI_REFRESH) {
                showBannerAnimated();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills mTemplateProvider through the generated syringe. This must happen before the
        // posted runnable in initTabs calls loadTopicLabel.
        ARouter.getInstance().inject(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the page hides the guide overlay, but only when the guide tip is currently
        // showing.
        hideTipsLayout();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.main_new_create_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = getActivity();
        context = getContext();
        // Lets the activity deliver assigned tabs to onAssignTab on this fragment.
        if (getMainActivity() != null) {
            getMainActivity().setAssignTabListener(this);
        }

        // Defaults used when there are no arguments: no tab name, not pinned to top, no extra info
        // and no assigned uri.
        String firstTabName = null;
        String extraInfo = null;
        boolean firstTabDefaultTop = false;
        if (getArguments() != null) {
            firstTabName = getArguments().getString("main_page_tab");
            firstTabDefaultTop = getArguments().getBoolean("main_page_tab_default_top", false);
            extraInfo = getArguments().getString("extra_info");
            String tabMetaData = getArguments().getString("main_page_assign_tab");
            if (!TextUtils.isEmpty(tabMetaData)) {
                assignedTabUri = Uri.parse(tabMetaData);
            }
        }

        // Order matters here. The view model and header come first, initMomentTab fills fragments
        // before initTabs sizes the pager, and handleDeeplink runs last so that the pager and
        // myMomentFragment already exist.
        initStatistics(view.getContext());
        initHeadView(view);
        initMomentTab(firstTabName, firstTabDefaultTop, assignedTabUri);
        initBanner(view);
        initTabs(extraInfo);
        initPlaceholderView(view);
        initGuideTips(view);
        observeLiveData();
        observeResources();
        registerNetworkReceiver();
        // Marks the second-version main user guide as shown every time the view is created.
        VideoUtils.saveBoolean(getMainActivity(), "has_show_main_user_guide_tips_second_ver", true);
        handleDeeplink(assignedTabUri);
    }

    private void handleDeeplink(Uri assignTab) {
        if (assignTab == null) {
            return;
        }
        // With no moment fragment the deeplink is ignored entirely, including index values above
        // 0.
        if (myMomentFragment == null) {
            return;
        }
        // Maps the uri to a pager index, and index 0 also stores the full uri as the moment key.
        // Example: index 1 with two fragments animates to the template page, while a negative
        // index or an index of 5 leaves the pager unchanged.
        int tabIndexByTabType = BridgeDeeplinkUtil.getMainTabFromUri(assignTab);
        if (tabIndexByTabType == 0) {
            MyMomentFragment.setMomentKey(assignTab.toString());
        }
        if (tabIndexByTabType >= 0 && tabIndexByTabType < fragments.size()) {
            if (viewPager != null) {
                viewPager.setCurrentItem(tabIndexByTabType, true);
            }
        }
    }


    private void initStatistics(Context context) {
        // The page id is the class's simple name, which also prefixes getPageKey. The start time
        // comes from the app launch statistics.
        statistics = new TemplateStatistics(getPageId());
        statistics.initWithStartTime(context, AppLaunchStatistics.getInstance().getStartTimestamp());
    }

    private void initHeadView(View view) {
        // The view model is scoped to this fragment, so it outlives configuration changes but not
        // the fragment.
        viewModel = ViewModelProviders.of(this).get(MainCreateViewModel.class);
        headView = view.findViewById(R.id.main_page_head_view);
        headView.setOnMainPageClickEventListener(headClickListener);
        slideContainer = view.findViewById(R.id.main_page_container);
        rootView = view.findViewById(R.id.new_create_root_view);
    }

    /**
     * The moment fragment must be added first. fragments.get(0), tab 0's badge and the deeplink
     * index 0 all assume it sits at position 0. The video template fragment follows it, with the
     * tab it opens on (the arguments it reads, as selectTab takes them).
     */
    private void initMomentTab(String firstTabName, boolean firstTabDefaultTop, Uri assignedTabUri) {
        // isMomentTabEnabled returns true, so myMomentFragment is always created, and the template
        // fragment ends up at index 1.
        if (isMomentTabEnabled()) {
            myMomentFragment = new MyMomentFragment();
            fragments.add(myMomentFragment);
        }
        MainVideoTemplateFragment templateFragment = new MainVideoTemplateFragment();
        Bundle bundle = new Bundle();
        bundle.putString("main_page_tab", firstTabName);
        bundle.putBoolean("main_page_tab_default_top", firstTabDefaultTop);
        // Passes the page's tab choice through so the template fragment can open its own sub-tab.
        // A null uri is stored as null.
        bundle.putString("main_page_assign_tab", assignedTabUri == null ? null : assignedTabUri.toString());
        templateFragment.setArguments(bundle);
        fragments.add(templateFragment);
    }

    private void initBanner(View view) {
        bannerImage = view.findViewById(R.id.banner_activity_image);
        bannerLayout = view.findViewById(R.id.banner_activity_layout);
        bannerCloseImage = view.findViewById(R.id.banner_activity_image_close);
        // Both banner views route to this fragment's onClick.
        bannerImage.setOnClickListener(this);
        bannerCloseImage.setOnClickListener(this);

        // Tip bubble anchored to bannerLayout. Its own close button only dismisses the bubble and
        // reports "close"; the banner stays visible.
        View bannerTipView = LayoutInflater.from(getContext()).inflate(R.layout.banner_activity_tip_layout, null);
        ImageView bannerCloseImage = bannerTipView.findViewById(R.id.tips_close);
        MainNewCreateFragment.this.bannerTipView = new CommonTipView(getContext(), bannerLayout, bannerTipView, 0);

        bannerCloseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainNewCreateFragment.this.bannerTipView != null) {
                    MainNewCreateFragment.this.bannerTipView.dismissPopup();
                }
                reportSelectEvent("close", "", "", buildActivityInfoKey(userActivity), "");
            }
        });
        // The banner image stays unclickable until one of the userActivityListener callbacks makes
        // it clickable again.
        loadUserActivity();
    }

    /**
     * Slides the banner down by dp_100, starting from its current offset, over 300 ms, and sets it
     * GONE when the animation ends. Starting from the current translation lets a running show
     * animation be replaced without a jump.
     */
    private void hideBannerAnimated() {
        int bannerHeight = getResources().getDimensionPixelSize(R.dimen.dp_100);
        if (bannerAnimator != null) {
            bannerAnimator.cancel();
        }
        bannerAnimator = ObjectAnimator.ofFloat(bannerLayout, "translationY", bannerLayout.getTranslationY(), bannerHeight).setDuration(300);
        bannerAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                bannerLayout.setVisibility(View.GONE);
                bannerAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        bannerAnimator.start();
    }

    /**
     * Slides the banner back to offset 0 over 300 ms. The banner becomes VISIBLE again only when
     * the loaded activity's id differs from the id saved when the user closed a banner; otherwise
     * the animation runs on a view that stays GONE.
     */
    private void showBannerAnimated() {
        if (bannerAnimator != null) {
            bannerAnimator.cancel();
        }
        bannerAnimator = ObjectAnimator.ofFloat(bannerLayout, "translationY", bannerLayout.getTranslationY(), 0).setDuration(300);
        int id = PrefUtils.getUserActivityId(getActivity());
        if (userActivity != null && id != userActivity.getId()) {
            bannerVisible = true;
            bannerLayout.setVisibility(View.VISIBLE);
        }
        bannerAnimator.start();
    }

    /**
     * Puts one activity entity on the banner; both fresh and cached results come through here. The
     * work is posted through uiHandler, so all view changes run on that handler's looper.
     */
    private void showUserActivityView(final UserActivityEntity entity, final boolean reportExposure) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                String url = entity.getHomeIconUrl();
                // With no icon the banner image is cleared and the banner hidden, any badge is
                // hidden, and the banner tip is dismissed (registerListeners does only that). The
                // method then stops.
                if (TextUtils.isEmpty(url)) {
                    Debugger.logError(TAG, "showUserActivityView,the icon url is null");
                    bannerImage.setImageBitmap(null);
                    bannerLayout.setVisibility(View.GONE);
                    bannerImage.setClickable(true);
                    if (pointBadgeView != null) {
                        pointBadgeView.setVisibility(View.GONE);
                    }
                    registerListeners();
                    return;
                }
                Drawable gifDrawable = bannerImage.getDrawable();
                ImageLoader.getInstance().loadGifWithListener(getContext(), entity.getHomeIconUrl(), gifDrawable, new ImageLoader.OnBitmapDownloadListener() {
                    @Override
                    public void onResourceReady(Drawable d) {
                        bannerImage.setImageDrawable(d);
                        int newId = entity.getId();
                        int currId = PrefUtils.getUserActivityId(getActivity());
                        // An entity whose id matches the one the user closed keeps the banner
                        // hidden and reports nothing. Example: saved id 12 and entity id 12 hide
                        // it; entity id 13 shows it and sends an "expose" event with icon_url and
                        // icon_id.
                        if (currId == newId) {
                            bannerLayout.setVisibility(View.GONE);
                            bannerVisible = false;
                        } else {
                            bannerLayout.setVisibility(View.VISIBLE);
                            StatisticsEvent event = statistics.createEvent("expose");
                            event.putParam("item_type", "icon");
                            event.putParam("icon_url", entity.getHomeIconUrl());
                            event.putIntParam("icon_id", entity.getId());
                            statistics.dispatchReport(new BaseStatistic.EventReport(event));
                            bannerVisible = true;
                        }

                        // The badge needs both flags equal to 1. After a banner click,
                        // clearActivityBadge writes isShowBadge 0 to the table, so the next load
                        // of that entity shows no badge.
                        if (entity.getIsShowBadge() == 1 && entity.getRedPointFlag() == 1) {
                            if (pointBadgeView == null) {
                                pointBadgeView = new PointBadgeView(getContext());
                            }
                            // 显示红点
                            pointBadgeView.setVisibility(View.VISIBLE);
                            pointBadgeView.attachToTargetView(bannerImage);
                        }

                        // userActivity is stored only after the image loads, and banner clicks
                        // return early while it is null.
                        MainNewCreateFragment.this.userActivity = entity;
                        if (!TextUtils.isEmpty(entity.getHomeContent())) {
                            // The tip appears until the banner is clicked once, since onClick sets
                            // has_show_banner_activity_tips. The 100 ms delay plus the
                            // bannerVisible check skip the tip when the banner was hidden in the
                            // meantime.
                            boolean hasShowTips = VideoUtils.getBoolean(getContext(), "has_show_banner_activity_tips", false);
                            if (!hasShowTips) {
                                uiHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (bannerVisible) {
                                            bannerTipView.showAtAnchor(getContext(), entity.getHomeContent(), 0, 0);
                                        }
                                    }
                                }, 100);
                            }
                        }

                        bannerImage.setClickable(true);
                        // Only fresh loads pass true and report the "activity" exposure; cached
                        // loads pass false, so only the fresh result is counted.
                        if (reportExposure) {
                            StatisticsEvent event = statistics.createEvent("activity");
                            event.putParam("icon_view_value", buildActivityInfoKey(entity));
                            statistics.dispatchReport(new BaseStatistic.EventReport(event));
                        }
                    }
                });
            }
        });
    }


    private void requestUpdateNewInfo() {
        viewModel.getUpdateNewInfo();
    }

    /**
     * Builds the tab strip and pager inside the slide container. Tab and page stay in step both
     * ways: the page-change listener selects tabs, and onTabSelected sets the pager item.
     */
    private void initTabs(String extraInfo) {
        View tabView = LayoutInflater.from(context).inflate(R.layout.main_page_container_layout, null);
        slideContainer.addView(tabView);
        tabLayout = tabView.findViewById(R.id.tablayout);
        viewPager = tabView.findViewById(R.id.viewpager);
        // Keeps every page alive offscreen. initMomentTab must already have filled fragments for
        // this limit to cover all pages.
        viewPager.setOffscreenPageLimit(fragments.size());
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the current page reaches RESUMED; the
        // other pages stay at STARTED.
        pagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTabIndex = tab.getPosition();
                // Reports "slide" only for selections after the first one and not triggered
                // through tabClickListener, which has already reported "click".
                if (tabSelectFromUser && hasTabSelected) {
                    String tabId = tabTitles[selectedTabIndex];
                    reportTabSelect(tabId, "slide", getTabTagType(selectedTabIndex));
                }
                // Selecting tab 0 or 2 clears its tag, and for tab 2 the topic label is also
                // marked read, which loadTopicLabel checks next time. This runs after the report
                // above, so is_mark still reflects the tag that was showing.
                if ((selectedTabIndex == 2 || selectedTabIndex == 0) && tab.getCustomView() != null) {
                    View tabTagView = tab.getCustomView();
                    RelativeLayout tabTagLayout = tabTagView.findViewById(R.id.tab_tag_layout);
                    SuitableSizeG2TextView tagName = tabTagView.findViewById(R.id.tab_tag);
                    tagName.setText("");
                    tabTagLayout.setVisibility(View.GONE);
                    Debugger.logDebug(TAG, "getTopicLabel: set!");
                    if (selectedTabIndex == 2) {
                        VideoUtils.saveBoolean(context, IS_READ_SPECIAL_LABEL, true);
                    }
                }

                if (tab.getCustomView() != null) {
                    TextView selectText = tab.getCustomView().findViewById(R.id.title);
                    Typeface tf = Typeface.create("sans-serif-medium", Typeface.NORMAL);
                    selectText.setTypeface(tf);
                }
                // Moves the pager when the selection came from the tab strip. When the pager drove
                // the selection, it is already on this item.
                viewPager.setCurrentItem(selectedTabIndex);
                // Tells the new child it became visible (isInited false) and passes the index to
                // the slide container.
                notifyFragmentVisible(selectedTabIndex, false);
                if (slideContainer != null) {
                    slideContainer.setCurrentSelectPage(selectedTabIndex);
                }
                tabSelectFromUser = true;
                hasTabSelected = true;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Only the child at the unselected tab's position is notified, through
                // notifyFragmentHidden.
                for (int i = 0; i < fragments.size(); i++) {
                    if (i == tab.getPosition()) {
                        notifyFragmentHidden(i);
                    }
                }
                if (tab.getCustomView() != null) {
                    TextView unSelectText = tab.getCustomView().findViewById(R.id.title);
                    Typeface tf = Typeface.create("sans-serif-regular", Typeface.NORMAL);
                    unSelectText.setTypeface(tf);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.setAdapter(pagerAdapter);
        // The title array is chosen by the same switch as initMomentTab. Its order must match
        // fragments, because tab i selects page i.
        if (isMomentTabEnabled()) {
            tabTitles = getResources().getStringArray(R.array.main_page_first_tab);
        } else {
            tabTitles = getResources().getStringArray(R.array.main_page_first_tab2);
        }
        for (int i = 0; i < tabTitles.length; i++) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.main_new_recommend_tab_custom_view_with_tag, null);
            TextView titleView = v.findViewById(R.id.title);
            titleView.setText(tabTitles[i]);

            // The tab whose title equals the video_template string is selected as it is added.
            // That fires onTabSelected while hasTabSelected is still false, so this selection is
            // not reported.
            TabLayout.Tab tab = tabLayout.newTab().setCustomView(v).setTag(Integer.valueOf(i));
            tabLayout.addTab(tab, getResources().getString(R.string.video_template).contentEquals(titleView.getText()));
            // 给tab添加点击监听
            if (tab.getCustomView() != null) {
                // The click listener goes on the tab's parent view, and the parent's tag holds the
                // title, which tabClickListener maps back to an index.
                View parentView = (View) tab.getCustomView().getParent();
                parentView.setTag(tabTitles[i]);
                parentView.setOnClickListener(tabClickListener);
            }
        }

        // Posted so that it runs after layout, when the header and tab bar heights are known.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                // 加载记忆数据
                MemoryData data = IntentDataHolder.getInstance().popExtra("main_page_memory_data", MemoryData.class);
                if (isMomentTabEnabled() && data != null) {
                    Fragment momentTabFragment = fragments.get(0);
                    if (momentTabFragment instanceof MyMomentFragment) {
                        MyMomentFragment myMomentFragment = (MyMomentFragment) momentTabFragment;
                        myMomentFragment.setMomentTag(extraInfo);
                        viewPager.setCurrentItem(0);
                        myMomentFragment.onMemoryDataLoaded(data);
                    }
                }
                // The container can slide up by the header's height. The root grows by the same
                // amount, so the content still fills the screen when slid up; for example, a 2000
                // px root with a 400 px header becomes 2400 px.
                int distance = headView.getHeight();
                int tabBarHeight = tabLayout.getHeight();
                slideContainer.setSlideDistance(distance);
                slideContainer.setSlideBarHeight(tabBarHeight);
                // 总高度计算 = 所有子布局高度 + slide distance
                rootView.measure(0, 0);
                ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
                layoutParams.height = rootView.getHeight() + distance;
                rootView.setLayoutParams(layoutParams);
                slideContainer.setOnSlideLayoutTopListener(new SlideFrameLayout.OnSlideLayoutTopListener() {
                    @Override
                    public void onTopReached() {
                        getMainActivity().setBackToTopState(true);
                    }

                    @Override
                    public void onBottomReached() {
                        getMainActivity().setBackToTopState(false);
                    }

                    @Override
                    public void onSlideProgress(float offset) {
                        headView.setAlpha(offset);
                    }
                });
                // The topic label is requested only now, once tab custom views exist to carry its
                // tag.
                loadTopicLabel();
            }
        });
    }

    private void hideTipsLayout() {
        // Acts only while the guide tip is showing. It dismisses that tip through refreshUi, hides
        // the overlay and hides the activity's make-same cover.
        if (guideTipView != null && guideTipView.isTipShowing() && tipsLayout != null) {

            refreshUi();
            tipsLayout.setVisibility(View.GONE);

            if (getMainActivity() != null) {
                getMainActivity().getMakeSameVideoCover().setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        // pendingRefresh is set only when a reminder is due, storage permission is granted and
        // this fragment is hidden.
        if (SystemUtils.shouldRemind() && PermissionUtils.hasStoragePermissions(getContext()) && isHidden()) {
            pendingRefresh = true;
        }
        // Update info and all view model data are requested again on every resume, so the header
        // labels follow the latest responses.
        requestUpdateNewInfo();
        viewModel.refreshAll();
    }

    private void initGuideTips(View rootView) {
        tipsLayout = rootView.findViewById(R.id.rl_tips_layout);
        tipsLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        View mainPageButtonAiCreate = tipsLayout.findViewById(R.id.main_page_button_ai_create);
        SuitableSizeG2TextView pageButtonText = tipsLayout.findViewById(R.id.main_page_button_manual_create_text);
        SuitableSizeG2TextView pageButtonDescriptText = tipsLayout.findViewById(R.id.main_page_button_manual_create_text_description);
        ImageView pageButtonImage = tipsLayout.findViewById(R.id.main_page_button_manual_create_text_pic);

        SuitableSizeG2TextView aiPageButtonText = tipsLayout.findViewById(R.id.main_page_button_ai_create_text);
        SuitableSizeG2TextView aiPageButtonDescriptText = tipsLayout.findViewById(R.id.main_page_button_ai_create_text_description);
        ImageView aiImageView = tipsLayout.findViewById(R.id.main_page_button_ai_create_text_pic);

        // Chinese locales show image artwork on the create buttons, and other locales show the
        // title and description texts instead. The manual create views are null-checked; the AI
        // create views are used directly.
        if (SystemUtils.isChineseLocale()) {
            aiImageView.setVisibility(View.VISIBLE);
            aiPageButtonText.setVisibility(View.GONE);
            aiPageButtonDescriptText.setVisibility(View.GONE);

            if (pageButtonImage != null) {
                pageButtonImage.setVisibility(View.VISIBLE);
            }
            if (pageButtonText != null) {
                pageButtonText.setVisibility(View.GONE);
            }
            if (pageButtonDescriptText != null) {
                pageButtonDescriptText.setVisibility(View.GONE);
            }
        } else {
            aiImageView.setVisibility(View.GONE);
            aiPageButtonText.setVisibility(View.VISIBLE);
            aiPageButtonDescriptText.setVisibility(View.VISIBLE);

            if (pageButtonImage != null) {
                pageButtonImage.setVisibility(View.GONE);
            }
            if (pageButtonText != null) {
                pageButtonText.setVisibility(View.VISIBLE);
            }
            if (pageButtonDescriptText != null) {
                pageButtonDescriptText.setVisibility(View.VISIBLE);
            }
        }


        ConstraintLayout.LayoutParams llParams = (ConstraintLayout.LayoutParams) tipsLayout.getLayoutParams();
        // Moves the overlay below the status bar by adding its height to the existing top margin.
        // requireNonNull throws if the fragment has no context here.
        llParams.topMargin = WindowUtils.getStatusBarHeight(Objects.requireNonNull(getContext())) + llParams.topMargin;
        tipsLayout.setLayoutParams(llParams);
        // Guide bubble anchored to the AI create button in the overlay, with its arrow inset by
        // dp_12. Its close button dismisses the bubble and overlay and reports
        // "confirm_guide_tip".
        guideTipView = new CommonTipView(getContext(), 102, mainPageButtonAiCreate, 1);
        int tipViewMargin = (int) getResources().getDimension(R.dimen.dp_12);
        guideTipView.updateArrowMargin(tipViewMargin, 0, true);
        guideTipView.setCloseVisible(true);
        guideTipView.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissGuideTip();
                reportSelectEvent("confirm_guide_tip", "", "", "", "");
            }
        });
        cutSameTemplateCover = rootView.findViewById(R.id.main_cut_same_template_cover);
    }

    /**
     * Tab taps report "click" with the tab's tag type, then slide the container up by its full
     * slide distance. When the tap also selects a new tab, onTabSelected sees tabSelectFromUser
     * false and skips its "slide" report.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            tabSelectFromUser = false;
            String tabName = (String) view.getTag();
            int index = indexOfTab(tabName);
            if (index >= 0) {
                String tabTagType = getTabTagType(index);
                reportTabSelect(tabName, "click", tabTagType);
            }
            slideContainer.slideTo(-slideContainer.getSlideDistance());
        }
    };

    /**
     * Linear search by title, returning -1 when the title is absent; the caller then sends no
     * report.
     */
    private int indexOfTab(String tag) {
        for (int i = 0; i < tabTitles.length; i++) {
            if (tabTitles[i].equals(tag)) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Tag state for reports. Tab 0 or 2 showing the new_word tag gives "1", and any other
     * non-empty tag text gives "2". Other tabs, a missing custom view or an empty tag give "0";
     * for example, tab 2 showing a topic label returns "2".
     */
    private String getTabTagType(int tabIndex) {
        if (tabIndex == 2 || tabIndex == 0) {
            TabLayout.Tab tab = tabLayout.getTabAt(tabIndex);
            if (tab != null && tab.getCustomView() != null) {
                View tabTagView = tab.getCustomView();
                RelativeLayout tabTagLayout = tabTagView.findViewById(R.id.tab_tag_layout);
                SuitableSizeG2TextView tagName = tabTagView.findViewById(R.id.tab_tag);
                String tabTag = (String) tagName.getText();
                if (!TextUtil.isEmpty(tabTag)) {
                    if (getResources().getString(R.string.new_word).equals(tabTag)) {
                        return "1";
                    } else {
                        return "2";
                    }
                }
            }
        }
        return "0";
    }


    /**
     * Each subscription is bound to this fragment's lifecycle and stops with it.
     */
    private void observeLiveData() {
        LiveDataBus.getInstance().withType("list_scroll_status", Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isVisible) {
                handleScrollStatus(isVisible);
            }

            private void handleScrollStatus(Boolean isVisible) {
                // Scroll events move the banner only while it is showing an activity.
                if (!bannerVisible) {
                    return;
                }
                // true debounces a re-show by 500 ms, replacing any pending one. false cancels a
                // pending re-show, releases the tip and slides the banner away. Example: true,
                // false, true in quick succession leaves one re-show 500 ms after the last true.
                if (isVisible) {
                    uiHandler.removeMessages(UI_REFRESH);
                    uiHandler.sendEmptyMessageDelayed(UI_REFRESH, 500);
                } else {
                    uiHandler.removeMessages(UI_REFRESH);
                    bannerTipView.dismissAndRelease();
                    hideBannerAnimated();
                }
            }
        });

        LiveDataBus.getInstance().withType("template_play_exp_id", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String expId) {
                handleTemplatePlayExpId(expId);
            }

            private void handleTemplatePlayExpId(String expId) {
                // Empty ids are ignored, so the previous id is kept.
                if (!TextUtil.isEmpty(expId)) {
                    experienceId = expId;
                }
            }
        });

        LiveDataBus.getInstance().withType("notify_template_layout_top", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String data) {
                handleLayoutTopNotify(data);
            }

            private void handleLayoutTopNotify(String data) {
                //此处不作处理
            }
        });

        LiveDataBus.getInstance().withType("my_moment_red", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                handleMyMomentRed(s);
            }

            private void handleMyMomentRed(String s) {
                Debugger.logDebug(TAG, "LiveDataBus MY_MOMENT_RED ");
                // The new_word tag is put on tab 0 only while another tab is selected, and
                // selecting tab 0 clears it in onTabSelected. The show time is saved in either
                // case.
                if (selectedTabIndex != 0) {
                    //视频工作tab显示 点红
                    TabLayout.Tab tab = tabLayout.getTabAt(0);
                    if (tab != null && tab.getCustomView() != null) {
                        View tabTagView = tab.getCustomView();
                        RelativeLayout tabTagLayout = tabTagView.findViewById(R.id.tab_tag_layout);
                        SuitableSizeG2TextView tagName = tabTagView.findViewById(R.id.tab_tag);
                        tagName.setText(getResources().getString(R.string.new_word));
                        tabTagLayout.setVisibility(View.VISIBLE);
                    }
                }
                PrefUtils.setLong(context,"my_monet_red_show_time",System.currentTimeMillis());

            }
        });
    }

    /**
     * 点击页签时数据上报
     *
     * @param tabName  页签名
     * @param operType 操作类型（滑动，下划线点击）
     */
    private void reportTabSelect(String tabName, String operType, String isMark) {
        // tab_type is always "0".
        StatisticsEvent event = statistics.createEvent("tab_select");
        event.putParam("tab_id", tabName);
        event.putParam("oper_type", operType);
        event.putParam("is_mark", isMark);
        event.putParam("tab_type", "0");
        // The A/B bean, when present, overrides the ids kept from live data. Empty values are sent
        // as empty strings.
        AbTestResponseBean innerBean = CommonStatisticsKey.getInstance().getAbTestBean(TEMPLATE_EXPERIENCE);
        if (innerBean != null) {
            experienceId = innerBean.getExpItemId();
            experienceParameter = innerBean.getExpParam();
        }
        event.putParam("experience_id", TextUtils.isEmpty(experienceId) ? "" : experienceId);
        event.putParam("experience_parameter", !TextUtils.isEmpty(experienceParameter) ? experienceParameter : "");
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    @Override
    public void onClick(View v) {
        if (ClickUtil.isFastClick()) {
            Debugger.logWarn(TAG, "onClick() isDoubleClick v = " + v);
            return;
        }
        // A banner image click needs a loaded activity, storage permission when the host is
        // MainActivity, a non-empty link and a visible image. It opens the link, marks the tip as
        // shown, dismisses the banner and guide tips, clears the badge and reports the click.
        if (v.getId() == R.id.banner_activity_image) {
            if (userActivity == null) {
                return;
            }
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                if (!((MainActivity) getActivity()).hasStoragePermission()) {
                    Debugger.logDebug(TAG, "onClick,storage perTemplateRecyclerAdaptermission not allowed");
                    return;
                }
            }
            if (!TextUtils.isEmpty(userActivity.getHomeLink()) && bannerImage.getVisibility() == View.VISIBLE) {
                iconUrl = userActivity.getHomeIconUrl();
                iconId = userActivity.getId();
                Debugger.logDebug(TAG, "onClick, result:" + BridgeDeeplinkUtil.jumpUrl(userActivity.getHomeLink(), getContext(), userActivity.getHomeName(), ""));

                VideoUtils.saveBoolean(getContext(), "has_show_banner_activity_tips", true);
                registerListeners();
                refreshUi();
                clearActivityBadge(userActivity.getId());
                // 上报广告位点击点击数据
                reportSelectEvent("activity", "", "", buildActivityInfoKey(userActivity), "");
            }
        } else if (v.getId() == R.id.banner_activity_image_close) {
            if (userActivity == null) {
                return;
            }
            // 上报广告位点击点击数据
            iconUrl = userActivity.getHomeIconUrl();
            iconId = userActivity.getId();
            this.bannerTipView.dismissAndRelease();
            // The saved id keeps later loads of this activity hidden (see showUserActivityView and
            // showBannerAnimated). The banner is then hidden at once, without animation.
            PrefUtils.setUserActivityId(getActivity(), userActivity.getId());
            bannerLayout.setVisibility(View.GONE);
            reportSelectEvent("icon_close", "", "", buildActivityInfoKey(userActivity), "");
        }
    }


    /**
     * Hides the badge view at once. The AsyncDbCommand then writes isShowBadge 0 for the entity
     * with this id and returns it.
     */
    private void clearActivityBadge(final int id) {
        if (pointBadgeView != null) {
            pointBadgeView.setVisibility(View.GONE);
        }
        new AsyncDbCommand() {

            @Override
            protected Object executeQuery() {
                return queryActivity();
            }

            protected UserActivityEntity queryActivity() {
                UserActivityEntity data = UserActivityTableHelper.getInstance().getEntityById(id);
                data.setIsShowBadge(0);
                UserActivityTableHelper.getInstance().update(data);
                return data;
            }
        }.execute();
    }

    /**
     * Requests the activity with the application context, and the result arrives in
     * userActivityListener. Nothing is requested while the activity is finishing, and the image
     * then stays unclickable.
     */
    private void loadUserActivity() {
        bannerImage.setClickable(false);
        if (getActivity() != null && !getActivity().isFinishing()) {
            ShowUserActivityHelper.getInstance().loadActivity(getActivity().getApplicationContext(), userActivityListener, 0);
        }
    }

    /**
     * Fresh results report the activity exposure and cached ones do not. With no activity the
     * image is hidden and made clickable, and any badge and banner tip are removed.
     */
    private ShowUserActivityHelper.OnloadingActivityEntityListener userActivityListener = new ShowUserActivityHelper.OnloadingActivityEntityListener() {

        @Override
        public void onActivityLoaded(UserActivityEntity data) {
            showUserActivityView(data, true);
        }

        @Override
        public void onNoActivity() {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    bannerImage.setClickable(true);
                    bannerImage.setImageBitmap(null);
                    bannerImage.setVisibility(View.GONE);
                    if (pointBadgeView != null) {
                        pointBadgeView.setVisibility(View.GONE);
                    }
                    registerListeners();
                }
            });
        }

        @Override
        public void onCachedActivityLoaded(UserActivityEntity data) {
            showUserActivityView(data, false);
        }
    };

    /**
     * Stops both animators, then releases the guide bubble and hides the overlay. tipsLayout must
     * already be set by initGuideTips.
     */
    private void dismissGuideTip() {
        if (tipAnimator != null) {
            tipAnimator.cancel();
        }
        if (guideAnimator != null) {
            guideAnimator.cancel();
        }
        if (guideTipView != null) {
            guideTipView.dismissAndRelease();
        }
        tipsLayout.setVisibility(View.GONE);
    }

    /**
     * Any other position does nothing except clear the pending click.
     */
    private void handleCreateClick(int position) {
        if (position == 0) {
            openMaterialPicker(false);
            refreshUi();
        } else if (position == 1) {
            openMaterialPicker(true);
            refreshUi();
        }
        clickPending = false;
    }

    private void openMaterialPicker(boolean isAiCreate) {
        if (getMainActivity() == null) {
            return;
        }
        if (isAiCreate) {
            String tag = "";
            // The tag records which header label was showing: "new_tag" for the update label,
            // "story_tag" for the story label. Opening AI create with the update label saves its
            // version, which stops handleTemplateResource from showing that version again, and
            // clears the label.
            if (headView.isLabelVisible()) {
                if (getString(R.string.editor_ai_template_update).compareTo(headView.getLabelText()) == 0) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        PrefUtils.setLong(activity, "template_label_version", templateLabelVersion);
                    }
                    headView.setLabel(false, "");
                    tag = "new_tag";
                } else if (getString(R.string.main_page_wonderful_story).compareTo(headView.getLabelText()) == 0) {
                    tag = "story_tag";
                }
            }
            reportSelectEvent("ai_create", "new", "false", "", tag);
        } else {
            reportSelectEvent("manual_create", "new", "false", "", "");
        }
        Intent intent = new Intent();
        intent.setClass(getMainActivity(), MaterialPickerActivity.class);
        intent.putExtra("From AI Editor Choose", isAiCreate);
        intent.putExtra("From Editor Choose", !isAiCreate);
        if (isAiCreate) {
            // Label counts and the recommend strategy are attached only for AI create.
            viewModel.attachLabels();
            intent.putExtra("main_fragment_label_map", viewModel.getLabelCounts());
            intent.putExtra("recommend_strategy", viewModel.getLabelSource());
        }
        // Request code 1. Statistics keys are cleared right after the picker starts.
        startActivityForResult(intent, 1);
        VideoUtils.clearStatisticsKeys();
    }

    private void observeResources() {
        viewModel.getUpdateNewLiveData().observe(this, this::handleTemplateResource);
        viewModel.getConsentLiveData().observe(this, this::handleStoryResource);
    }

    /**
     * Sets the header label from update beans, and the first "template" bean decides. A positive
     * status with an unseen createTime shows the update label: saved version 100 and createTime
     * 200 show it, while createTime 100 leaves the label as it was. The first "story" bean is
     * checked only when the update label is not showing; a positive status asks the view model to
     * observe the story, and only handleStoryResource sets the story label.
     */
    private void handleTemplateResource(Resource<List<UpdateNewBean>> resource) {
        // Missing or empty data clears the label.
        if (resource == null || resource.data == null || resource.data.isEmpty()) {
            headView.setLabel(false, "");
            return;
        }
        List<UpdateNewBean> updateNewBeans = resource.data;
        for (UpdateNewBean updateNewBean : updateNewBeans) {
            if (!TextUtils.equals(updateNewBean.getKey(), "template")) {
                continue;
            }
            if (updateNewBean.getStatus() > 0) {
                long lastVersion = (getActivity() != null) ? PrefUtils.getLong(getActivity(), "template_label_version", 0L) : 0L;
                if (lastVersion != updateNewBean.getCreateTime()) {
                    templateLabelVersion = updateNewBean.getCreateTime();
                    headView.setLabel(true, getString(R.string.editor_ai_template_update));
                    reportLabelExpose("new_tag");
                }
            } else {
                headView.setLabel(false, "");
            }
            break;
        }
        if (TextUtils.equals(headView.getLabelText(), getString(R.string.editor_ai_template_update)) && headView.isLabelVisible()) {
            return;
        }
        for (UpdateNewBean updateNewBean : updateNewBeans) {
            if (!TextUtils.equals(updateNewBean.getKey(), "story")) {
                continue;
            }
            if (updateNewBean.getStatus() > 0) {
                viewModel.observeWonderfulStory();
            } else {
                headView.setLabel(false, "");
            }
            break;
        }
    }

    /**
     * A null result leaves the label unchanged. true shows the story label and reports its
     * exposure, and false clears the label.
     */
    private void handleStoryResource(Resource<Boolean> resource) {
        if (resource == null || resource.data == null) {
            return;
        }
        Debugger.logDebug(TAG, "checkStoryLabel, result : " + resource.data);
        if (resource.data) {
            headView.setLabel(true, getString(R.string.main_page_wonderful_story));
            reportLabelExpose("story_tag");
        } else {
            headView.setLabel(false, "");
        }
    }

    /**
     * Out-of-range indexes such as -1 or fragments.size() do nothing, and only IFragment children
     * are notified.
     */
    private void notifyFragmentVisible(int position, boolean isInited) {
        if (position < 0 || position > fragments.size() - 1) {
            return;
        }
        Fragment fragment = fragments.get(position);
        if (fragment instanceof IFragment) {
            ((IFragment) fragment).onVisibilityChanged(isInited);
        }
    }

    /**
     * The hidden notification calls initView on IFragment children, which is the same hook this
     * fragment's own initView uses to report stay duration.
     */
    private void notifyFragmentHidden(int position) {
        if (position < 0 || position > fragments.size() - 1) {
            return;
        }
        Fragment fragment = fragments.get(position);
        if (fragment instanceof IFragment) {
            ((IFragment) fragment).initView();
        }
    }

    /**
     * Fetches the red-dot response on an io thread and handles it on the main thread. Errors are
     * only logged.
     */
    private void loadTopicLabel() {
        mTemplateProvider.getRedDot().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Consumer<RedDotResponse>() {
            @Override
            public void accept(RedDotResponse result) throws Exception {
                handleRedDot(result);
            }

            private void handleRedDot(RedDotResponse result) throws Exception {
                if (result == null) {
                    return;
                }
                TopicLabelVO topicLabelVO = result.getTopicLabelVO();
                if (topicLabelVO == null) {
                    return;
                }
                String label = topicLabelVO.getTopicLabel();
                Debugger.logDebug(TAG, "getTopicLabel: from web label:" + label);
                // A server label that differs from the saved one is stored and marked unread, so
                // it shows. A label already read is dropped, and the time rule below decides
                // instead.
                if (!TextUtils.isEmpty(label)) {
                    // 获得缓存标签
                    String savedLabel = VideoUtils.getString(context, SPECIAL_TOPIC_LABEL, "");
                    Debugger.logDebug(TAG, "getTopicLabel, lastTopicLabel:" + savedLabel);
                    boolean isSameLabel = label.equals(savedLabel);
                    Debugger.logDebug(TAG, "getTopicLabel, isSame:" + isSameLabel);
                    if (!isSameLabel) {
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                        editor.putString(SPECIAL_TOPIC_LABEL, label);
                        editor.putBoolean(IS_READ_SPECIAL_LABEL, false);
                        editor.apply();
                    } else {
                        boolean isRead = VideoUtils.getBoolean(context, IS_READ_SPECIAL_LABEL, false);
                        Debugger.logDebug(TAG, "getTopicLabel, isRead:" + isRead);
                        if (isRead) {
                            label = "";
                        }

                    }
                }
                // Time rule: new_word shows when the server update time is later than the last
                // click in the special tab by less than 604800000 ms. If no click was ever saved
                // (0), it also shows when the update lies in the past by less than that span.
                // Example: local 1000 and server 5000 show it; local 5000 and server 1000 do not.
                if (TextUtils.isEmpty(label)) {
                    long localTime = VideoUtils.getLong(getContext(), "last_click_time_in_special", 0L);
                    long serverTime = topicLabelVO.getUpdateTime();
                    boolean isShow = (serverTime > localTime) && (serverTime - localTime < 604800000L);
                    if (localTime == 0) {
                        long now = System.currentTimeMillis();
                        isShow = isShow || (now > serverTime && now - serverTime < 604800000L);
                    }
                    if (isShow) {
                        label = getResources().getString(R.string.new_word);
                    }
                }
                Debugger.logDebug(TAG, "getTopicLabel, result:" + label);
                // The label goes on tab 2. getTabAt returns null when there are fewer than three
                // tabs, and nothing is shown then.
                if (!TextUtils.isEmpty(label)) {
                    TabLayout.Tab tab = tabLayout.getTabAt(2);
                    if (tab != null && tab.getCustomView() != null) {
                        Debugger.logDebug(TAG, "getTopicLabel, tab label visible.");
                        View tabTagView = tab.getCustomView();
                        RelativeLayout tabTagLayout = tabTagView.findViewById(R.id.tab_tag_layout);
                        SuitableSizeG2TextView tagName = tabTagView.findViewById(R.id.tab_tag);
                        tagName.setText(label);
                        tabTagLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable result) throws Exception {
                handleLoadError(result);
            }

            private void handleLoadError(Throwable result) throws Exception {
                Debugger.logDebug(TAG, "getTopicLabel, error:" + result.getMessage());
            }
        });
    }

    /**
     * Reports exposure of a header label, with the item serialized as JSON of type ai_tag. All
     * common parameters are added, except entries with a null key.
     */
    private void reportLabelExpose(String label) {
        StatisticsEvent event = statistics.createEvent("expose");
        LabelInfo labelInfo = new LabelInfo();
        labelInfo.setItemId(label);
        labelInfo.setItemType("ai_tag");
        event.putParam("item", JsonUtil.toJson(labelInfo));
        Map<String, String> map = CommonStatisticsKey.getInstance().getCommonParams();
        if (map != null && !map.isEmpty()) {
            for (Map.Entry<String, String> param : map.entrySet()) {
                String key = param.getKey();
                String value = param.getValue();
                if (key != null) {
                    event.putParam(key, value);
                }
            }
        }
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * An inner class, so it can call getContext. Each connectivity broadcast posts the current
     * network state on notice_net_change.
     */
    public class NetWorkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean netWorkState = NetworkUtils.isNetworkActive(getContext());
            LiveDataBus.getInstance().with("notice_net_change").postValue(netWorkState);
        }
    }

    /**
     * Teardown unregisters the receiver, drops handler messages, stops identification, dismisses
     * both tips, stops the animators, hides the cover and detaches the manager listeners.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterNetworkReceiver();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (viewModel != null) {
            viewModel.stopIdentify();
        }
        registerListeners();
        refreshUi();
        if (tipAnimator != null) {
            tipAnimator.cancel();
        }
        if (bannerAnimator != null) {
            bannerAnimator.removeAllUpdateListeners();
            bannerAnimator.cancel();
        }
        if (guideAnimator != null) {
            guideAnimator.cancel();
        }
        releaseResources();
        VideoUtils.saveBoolean(getContext(), "has_show_not_wifi_toast", false);
        UserActivityManager.getInstance().setListener(null);
        VersionUpdateManager.getInstance().removeClearListener(this);
    }

    /**
     * Called when the host tab's selection changes. On selection, a pending create click is
     * replayed and the moment fragment is told; on deselection, the pending click is dropped.
     */
    @Override
    public void onTabSelectedChanged(boolean isSelected) {
        if (isSelected && clickPending) {
            handleCreateClick(clickedPosition);
        }
        if (isSelected) {
            if (myMomentFragment != null) {
                myMomentFragment.onCompleteModeChanged(isSelected);
            }
        } else {
            clickPending = false;
        }
    }

    /**
     * Both refresh hooks forward to the selected child and restart the stay-duration clock.
     */
    @Override
    public void refreshData() {
        notifyFragmentVisible(selectedTabIndex, false);
        lastExposureTime = System.currentTimeMillis();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        notifyFragmentVisible(selectedTabIndex, visible);
        lastExposureTime = System.currentTimeMillis();
    }

    /**
     * On leaving the page, hides the current child, reports stay durations above 50 ms and flushes
     * cached exposures under this instance's page key. Example: exposed at 10000 ms and left at
     * 10030 ms gives 30 ms, so no duration event is sent.
     */
    @Override
    public void initView() {
        notifyFragmentHidden(selectedTabIndex);
        // 上报页面停留时长事件
        long pageDuration = System.currentTimeMillis() - lastExposureTime;
        if (pageDuration > 50) {
            StatisticsEvent event = statistics.createEvent("duration");
            event.putParam("page_duration", String.valueOf(pageDuration));
            statistics.dispatchReport(new BaseStatistic.EventReport(event));
        }
        ExposureManager.getInstance(getActivity()).uploadCachedExposure(getPageKey());
    }

    @Override
    public void onPageShown() {
    }


    @Override
    public String getPageId() {
        return getClass().getSimpleName();
    }

    /**
     * Joins the class name with hashCode, so each instance keys its own cached exposures.
     */
    @Override
    public String getPageKey() {
        return getPageId() + "-" + hashCode();
    }


    /**
     * Posts go_to_top and slides the container back to its default position.
     */
    @Override
    public void loadData() {
        LiveDataBus.getInstance().with("main_new_create_fragment_go_to_top").setValue("");
        slideContainer.slideToDefault();
    }

    /**
     * Only dismisses and releases the guide tip; other methods call this for exactly that.
     */
    @Override
    public void refreshUi() {
        if (guideTipView != null) {
            guideTipView.dismissAndRelease();
        }
    }

    /**
     * Only dismisses and releases the banner tip; the banner code calls this for exactly that.
     */
    @Override
    public void registerListeners() {
        if (bannerTipView != null) {
            bannerTipView.dismissAndRelease();
        }
    }

    /**
     * Only hides the make-same template cover.
     */
    @Override
    public void releaseResources() {
        if (cutSameTemplateCover != null) {
            cutSameTemplateCover.setVisibility(View.GONE);
        }
    }

    /**
     * New intents go through the deeplink path, so their data uri can switch pages.
     */
    @Override
    public void onIntentReceived(Intent intent) {
        Uri uri = intent.getData();
        handleDeeplink(uri);
    }

    private void initPlaceholderView(View view) {

    }

    /**
     * Switches to the template page (index 1 with the moment tab), asks the activity to show the
     * create tab and forwards the sub-tab choice to the template fragment. It then reports an
     * "enter" event built from the uri. Without a MainActivity host, only the page switch and the
     * report happen.
     */
    @Override
    public void onAssignTab(String firstTabName, boolean firstTabDefaultTop, Uri assignedTabUri) {
        viewPager.setCurrentItem(isMomentTabEnabled() ? 1 : 0, true); // 切换到视频模板 tab
        if (getMainActivity() != null) {
            getMainActivity().switchTab("select_create_tab");
            // fragments.get(0) is the fallback for when there is no moment tab.
            Fragment fragment = fragments.get(0);
            if (isMomentTabEnabled() && fragments.size() > 1) {
                fragment = fragments.get(1);
            }
            if (fragment instanceof MainVideoTemplateFragment) {
                ((MainVideoTemplateFragment) fragment).selectTab(firstTabName, firstTabDefaultTop, assignedTabUri);
            }
        } else {
            Debugger.logDebug(TAG, "getMainActivity() is null");
        }

        StatisticsEvent event = statistics.createEvent("enter");
        applyEnterParams(assignedTabUri, event);
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Fixed to true, so the moment page sits at index 0 and the template page at index 1.
     */
    private boolean isMomentTabEnabled() {
        return true;
    }

    /**
     * Does the same as the memory-data branch in initTabs: tags the moment page, switches to it,
     * then hands it the data.
     */
    public void showMemoryMoment(MemoryData data, String tag) {
        if (!isMomentTabEnabled()) {
            return;
        }
        Fragment momentTabFragment = fragments.get(0);
        if (momentTabFragment instanceof MyMomentFragment) {
            MyMomentFragment myMomentFragment = (MyMomentFragment) momentTabFragment;
            myMomentFragment.setMomentTag(tag);
            viewPager.setCurrentItem(0);
            myMomentFragment.onMemoryDataLoaded(data);
        }
    }

    /**
     * Serves the fixed fragments list. Item ids are each fragment's hashCode, which
     * FragmentPagerAdapter uses to tag and find existing instances in the manager.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager;

        public ViewPagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
            fragmentManager = fm;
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
            return fragments.get(position).hashCode();
        }

        /**
         * Fragments that are removed or not added report POSITION_NONE, so the pager drops them.
         */
        @Override
        public int getItemPosition(Object object) {
            Fragment fragment = (Fragment) object;
            if (fragment.isAdded() && fragments.contains(object)) {
                return fragments.indexOf(object);
            } else {
                return POSITION_NONE;
            }
        }

        /**
         * super may return a fragment already in the manager under the same item id. If that is
         * not the instance held in fragments, the list's instance is added and returned instead.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            Fragment newFragment = fragments.get(position);
            if (fragment == newFragment) {
                return fragment;
            }
            fragmentManager.beginTransaction().add(container.getId(), newFragment).commitAllowingStateLoss();
            return newFragment;
        }

        /**
         * Fragments no longer in the list are removed unless state is already saved; listed
         * fragments get the default detach.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Fragment fragment = (Fragment) object;
            if (!fragments.contains(fragment)) {
                if (!isStateSaved()) {
                    fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
            } else {
                super.destroyItem(container, position, object);
            }
        }

        /**
         * Returning null means the adapter saves no state of its own.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    /**
     * Returns null when the host is not MainActivity.
     */
    private MainActivity getMainActivity() {
        if (activity instanceof MainActivity) {
            return (MainActivity) activity;
        }
        return null;
    }

    /**
     * Joins five activity fields with "*"; for example, name A, link L, icon U, content C and flag
     * 1 give "A*L*U*C*1". A null entity gives "".
     */
    private String buildActivityInfoKey(UserActivityEntity entity) {
        if (entity == null) {
            return "";
        }
        return entity.getActivityName() + "*" + entity.getHomeLink() + "*" + entity.getHomeIconUrl() + "*" + entity.getHomeContent() + "*" + entity.getRedPointFlag();
    }

    /**
     * Builds a "select" report and leaves out empty arguments. iconValue is attached only under
     * item id "close" or "activity", so an "icon_close" report is sent without it.
     */
    private void reportSelectEvent(String itemId, String valueSelect, String isException, String iconValue, String isFeed) {
        // isFeed is not part of this emptiness check.
        if (TextUtils.isEmpty(itemId) && TextUtils.isEmpty(valueSelect) && TextUtils.isEmpty(isException) && TextUtils.isEmpty(iconValue)) {
            //选中事件为空的无意义上报
            return;
        }
        StatisticsEvent event = statistics.createEvent("select");
        if (!TextUtils.isEmpty(itemId)) {
            event.putParam("item_id", itemId);
        }

        if (!TextUtils.isEmpty(valueSelect)) {
            event.putParam("value_select", valueSelect);
        }

        if (!TextUtils.isEmpty(isException)) {
            event.putParam("is_exception", isException);
        }

        if (!TextUtils.isEmpty(iconValue)) {
            if (itemId.equals("close")) {
                event.putParam("icon_tip_close_value", iconValue);
            }
            if (itemId.equals("activity")) {
                event.putParam("icon_click_value", iconValue);
            }
        }
        if (!TextUtils.isEmpty(isFeed)) {
            event.putParam("ai_tag", isFeed);
        }
        // icon_url and icon_id carry the last banner click's values, or null and 0 before any
        // click.
        event.putParam("icon_url", iconUrl);
        event.putIntParam("icon_id", iconId);
        AbTestResponseBean innerBean = CommonStatisticsKey.getInstance().getAbTestBean(TEMPLATE_EXPERIENCE);
        if (innerBean != null) {
            experienceId = innerBean.getExpItemId();
            experienceParameter = innerBean.getExpParam();
        }
        event.putParam("experience_id", TextUtils.isEmpty(experienceId) ? "" : experienceId);
        event.putParam("experience_parameter", !TextUtils.isEmpty(experienceParameter) ? experienceParameter : "");
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Registered in onViewCreated and unregistered in onDestroy, using the fragment's context. The
     * receiver instance is created once and reused.
     */
    public void registerNetworkReceiver() {
        if (networkReceiver == null) {
            networkReceiver = new NetWorkStateReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        getContext().registerReceiver(networkReceiver, intentFilter);
    }

    public void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            getContext().unregisterReceiver(networkReceiver);
        }
    }
}
