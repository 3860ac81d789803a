/*
 * Hosts a tabbed pager of theme-video cover pages. It asks a ThemeVideoViewModel for a feed and
 * observes the resulting Resource, turning each status into the loading indicator, an empty or
 * error view, or a rebuilt tab row with one sub-fragment per tab. Tab selection and pager paging
 * follow each other through two listeners, and a touch flag on tab views separates user taps from
 * programmatic selection for category statistics. Connectivity broadcasts are funnelled through a
 * Handler, which retries a pending failed load and asks the visible page to reload. The first load
 * starts in onResume, and the enter event is reported at most once, from showContent or from a
 * delayed message.
 */
package com.coloros.videoeditor.themevideo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.Status;
import com.coloros.common.ui.DataLoadView;
import com.coloros.common.ui.LoadingIndicatorView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.room.entity.AiTabEntity;
import com.coloros.videoeditor.resource.room.entity.ThemeEntity;
import com.coloros.videoeditor.themevideo.pojo.ThemeVideoFeedBean;
import com.coloros.videoeditor.themevideo.viewmodel.ThemeVideoViewModel;
import com.google.android.material.tabs.TabLayout;
import com.pribelio.statistic.OverseaMaterialLibraryStatisticsHelper;
import com.pribelio.statistic.impl.OverseaMaterialLibraryStatistics;

import java.util.ArrayList;
import java.util.List;

public class ThemeVideoCoverMainFragment extends Fragment {
    private static final String TAG = "ThemeVideoCoverMainFragment";
    /**
     * Message codes for networkHandler: the first is posted by the connectivity receiver, the
     * second from onResume to report the page entry.
     */
    private static final int MSG_WHAT_NET_STATE_CHANGE = 17;
    private static final int MSG_REPORT_ENTER = 18;

    private DataLoadView dataLoadView;
    private LoadingIndicatorView loadingIndicator;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private View themeLayout;
    private ThemeVideoViewModel viewModel;
    private LiveData<Resource<ThemeVideoFeedBean>> feedLiveData;
    /**
     * True only while dataLoadView shows the load-failed view; the click listener reloads only in
     * that state, and every observed resource resets it first.
     */
    private boolean showingRetry;
    private List<AiTabEntity> tabEntities;
    private ThemeVideoFeedBean feedBean;
    /**
     * Backs the pager adapter directly: showContent clears and refills it, so its size is the page
     * count.
     */
    private List<ThemeVideoCoverSubFragment> subFragments = new ArrayList<>();
    private VideoCoverPagerAdapter pagerAdapter;
    private NetWorkStateReceiver networkReceiver;
    /**
     * Tab to open: -1 until updateTabList rebuilds the tabs, then 0 or the position whose id
     * matches queryTabId.
     */
    private int selectedTabIndex = -1;

    /**
     * Cleared after every non-LOADING result and set by the first network message after that, so
     * only that message can trigger a pending retry.
     */
    private boolean networkConnected;
    /**
     * Set when a load fails with no connection and no themes on screen; the network handler
     * reloads only while it is true, and any non-error result clears it.
     */
    private boolean pendingRetry;
    /**
     * Makes onResume start the feed load only on its first call.
     */
    private boolean hasRequestedOnResume;

    private String enterTabId;
    /**
     * Set on ACTION_UP by tabTouchListener and cleared by the next onTabSelected, so only taps on
     * a tab report the category statistic.
     */
    private boolean tabTouched;
    private List<ThemeEntity> themeList;
    /**
     * Limits reportEnterEvent to one report per fragment instance, whether it is called from
     * showContent or from the delayed message.
     */
    private boolean enterReported;
    /**
     * Taken from the tabid query parameter of the oaps_url argument; the tab with this id becomes
     * the initial selection.
     */
    private String queryTabId;
    private OverseaMaterialLibraryStatistics statistics;
    private String enterType;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Debugger.logDebug(TAG, "onCreateView");
        return inflater.inflate(R.layout.oversea_fragment_main_material_theme, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Created first because loadData, onResume and the listeners all record times or events on
        // it.
        statistics = new OverseaMaterialLibraryStatistics(getContext());
        Debugger.logDebug(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // bindViews must run before setupListeners, which attaches listeners to those views;
        // initArguments runs before onResume's first load, so queryTabId is known when the tabs
        // are built.
        bindViews(view);
        setupListeners();
        initArguments();
        registerNetworkReceiver();
    }

    /**
     * getArguments() is dereferenced directly, so the fragment must be created with an arguments
     * Bundle. A missing or empty oaps_url leaves queryTabId null, which makes updateTabList select
     * the first tab.
     */
    private void initArguments() {
        Bundle arguments = getArguments();
        String uriString = arguments.getString("oaps_url");
        Debugger.logDebug(TAG, "initData uriString:" + uriString);
        if (!TextUtils.isEmpty(uriString)) {
            Uri oapsUri = Uri.parse(uriString);
            // For example, a url ending in ?tabid=abc gives queryTabId "abc".
            queryTabId = oapsUri.getQueryParameter("tabid");
        }
        enterType = arguments.getString("oversea_enter_type", "");
    }

    /**
     * Reports only when the shared helper's page id is ai_template. If showContent has not set
     * enterTabId yet, it falls back to the tab at selectedTabIndex when that index is valid;
     * otherwise the report goes out with a null tab id.
     */
    private void reportEnterEvent() {
        if (OverseaMaterialLibraryStatisticsHelper.getInstance().getPageId().equals("ai_template")
                && !enterReported) {
            enterReported = true;
            if (enterTabId == null && selectedTabIndex != -1 &&
                    tabEntities != null && tabEntities.size() > selectedTabIndex) {
                enterTabId = tabEntities.get(selectedTabIndex).getTabId();
            }
            Debugger.logDebug(TAG, "reportEnterEvent mEnterTabId:" + enterTabId);
            statistics.reportEnterLocked("ai_template",enterTabId,enterType,false);
        }
    }

    /**
     * Stamps the start time before the request so the statistics object can time the load; the
     * result arrives later through feedLiveData.
     */
    private void loadData() {
        statistics.setLoadStartTime(System.currentTimeMillis());
        viewModel.load();
    }

    private void bindViews(View view) {
        viewPager = view.findViewById(R.id.vp_oversea_fragment_main_theme);
        tabLayout = view.findViewById(R.id.tl_oversea_fragment_main_theme_tab);
        themeLayout = view.findViewById(R.id.rl_oversea_fragment_main_theme_layout);
        dataLoadView = view.findViewById(R.id.dlv_fragment_main_theme);
        loadingIndicator = view.findViewById(R.id.theme_video_indicator);

        View viewCover = view.findViewById(R.id.view_cover);
        // In right-to-left layouts the cover view is mirrored by rotating it 180 degrees around
        // the Y axis.
        if (ScreenUtils.isLayoutRtl(getActivity())) {
            viewCover.setRotationY(180);
        }
    }

    private void setupListeners() {
        // Scoped to this fragment, and the observer below is tied to the fragment's lifecycle.
        viewModel = ViewModelProviders.of(this).get(ThemeVideoViewModel.class);
        feedLiveData = viewModel.getLiveData();
        feedLiveData.observe(this, new Observer() {

            @Override
            public void onChanged(Object resource) {
                handleResource((Resource<ThemeVideoFeedBean>) resource);
            }

            // SUCCESS builds content, EMPTY shows the empty message, LOADING only shows the
            // spinner, and ERROR either keeps existing themes or shows a failure view. A load
            // result is reported for every status except LOADING.
            public void handleResource(Resource<ThemeVideoFeedBean> resource) {
                Debugger.logDebug(TAG, "onChanged bean:" + resource);
                showingRetry = false;
                dataLoadView.setVisibility(View.GONE);
                Status status = resource.status;
                ThemeVideoFeedBean bean = resource.data;
                if (status == Status.SUCCESS) {
                    showContent(resource);
                    reportLoadResult(bean, true);
                } else if (status == Status.EMPTY) {
                    showEmptyState();
                    reportLoadResult(bean, true);
                } else if (status == Status.LOADING) {
                    showLoading();
                } else if (status == Status.ERROR) {
                    reportLoadResult(bean, false);
                    // When themes from an earlier success are on screen, the error is not shown
                    // and no retry is scheduled, so the old content stays.
                    if (themeList != null && themeList.size() != 0) {
                        pendingRetry = false;
                    } else {
                        FragmentActivity activity = getActivity();
                        // Returning here also skips the flag updates at the end of the method.
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        // If a connection exists but the load failed, a tap-to-retry view is
                        // shown. With no connection, the no-network view sets pendingRetry so the
                        // next connectivity broadcast reloads.
                        if (NetworkUtils.isConnected(activity)) {
                            showingRetry = true;
                            showNetworkError();
                        } else {
                            showLoadError();
                        }
                    }
                }
                // Each settled result re-arms the network handler, so the next connectivity
                // message counts as a fresh connection.
                if (status != Status.LOADING) {
                    networkConnected = false;
                }
                if (status != Status.ERROR) {
                    pendingRetry = false;
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Debugger.logDebug(TAG, "onPageSelected position:" + position);
                // Brings the tab row in line after a swipe. It is skipped when the tab already
                // matches, which ends the round trip with onTabSelected, and when no tab is
                // selected yet.
                final int selectedPos = tabLayout.getSelectedTabPosition();
                if (selectedPos == position) {
                    return;
                }
                if (selectedPos < 0) {
                    return;
                }
                TabLayout.Tab tab = tabLayout.getTabAt(position);
                if (tab != null) {
                    tabLayout.selectTab(tab);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Reads the position from the layout. It ignores positions beyond the adapter's
                // page count and clears tabTouched after every accepted selection, so programmatic
                // selections never report a category.
                final int position = tabLayout.getSelectedTabPosition();
                Debugger.logDebug(TAG, "onTabSelected position:" + position);
                if (pagerAdapter.getCount() <= position) {
                    return;
                }
                if (tabTouched && tabEntities.size() > position) {
                    statistics.reportAiTemplateCategory(tabEntities.get(position).getTabId(), position);
                }
                tabTouched = false;
                // Switches without animation and only when the page differs, so onPageSelected
                // then finds a matching tab and returns early.
                if (viewPager.getCurrentItem()!= position) {
                    viewPager.setCurrentItem(position, false);
                }
            }
        });

        // Taps reload only in the load-failed state; the empty and no-network views ignore them.
        dataLoadView.setOnClickListener(v -> {
            if (showingRetry) {
                loadData();
            }
        });
    }

    /**
     * Only network-sourced feeds are reported; a null bean or one loaded from local storage
     * produces no load statistic.
     */
    private void reportLoadResult(ThemeVideoFeedBean bean, boolean success) {
        if (bean != null && !bean.getFromLocal()) {
            statistics.reportTemplateLoad(enterTabId,0,false,0,success);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page and operation timers restart on every resume.
        statistics.setPageStartTime(System.currentTimeMillis());
        statistics.setOperStartTime(System.currentTimeMillis());

        if (!enterReported) {
            // Schedules the enter report 360 ms later while it is unsent; if showContent reports
            // first, enterReported makes the delayed call do nothing.
            networkHandler.sendEmptyMessageDelayed(MSG_REPORT_ENTER, 360L);
        }

        if (!hasRequestedOnResume) {
            hasRequestedOnResume = true;
            loadData();
        }
        final int selectedPos = tabLayout.getSelectedTabPosition();
        // Records the selected tab's id as the current material id in the shared helper; skipped
        // before any tabs exist.
        if (selectedPos != -1 && tabEntities != null && tabEntities.size() != 0) {
            OverseaMaterialLibraryStatisticsHelper.getInstance()
                    .setMaterialId(tabEntities.get(selectedPos).getTabId());
        }
    }

    /**
     * Shows the no-network view and marks a retry as pending for the network handler.
     */
    private void showLoadError() {
        loadingIndicator.setVisibility(View.GONE);
        dataLoadView.setVisibility(View.VISIBLE);
        dataLoadView.showNoNetwork();
        pendingRetry = true;
    }

    /**
     * The caller sets showingRetry, so taps on this view reload through the click listener.
     */
    private void showNetworkError() {
        dataLoadView.setVisibility(View.VISIBLE);
        dataLoadView.showLoadFailed();
        loadingIndicator.setVisibility(View.GONE);
    }


    private void showLoading() {
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the pager and the tab row, leaving only the no-data message.
     */
    private void showEmptyState() {
        loadingIndicator.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        themeLayout.setVisibility(View.GONE);
        dataLoadView.setVisibility(View.VISIBLE);
        dataLoadView.showNoData(getString(R.string.oversea_main_content_upping));
    }

    /**
     * A null bean falls back to the empty state; otherwise tabs are rebuilt if they changed, and
     * pages are always rebuilt.
     */
    private void showContent(Resource<ThemeVideoFeedBean> resource) {
        loadingIndicator.setVisibility(View.GONE);

        ThemeVideoFeedBean bean = resource.data;
        if (bean == null) {
            showEmptyState();
            return;
        }
        List<AiTabEntity> tabList = bean.getTabList();
        updateTabList(tabList);
        // Recreated if null, then cleared, so every success rebuilds the page list from scratch.
        if (subFragments == null) {
            subFragments = new ArrayList<>();
        }
        subFragments.clear();
        themeList = bean.getThemeVideoList();
        Debugger.logDebug(TAG, "showContent mThemeVideoList.size():" + themeList.size());
        // With no tabs, a single page without a tab id is shown at category position 0.
        if (tabList == null || tabList.size() == 0) {
            Debugger.logDebug(TAG, "showContent tabList empty");
            ThemeVideoCoverSubFragment fragment = ThemeVideoCoverSubFragment.newInstance();
            fragment.setCategoryPosition(0);
            subFragments.add(fragment);
        } else {
            // Picks the page that gets the already-loaded theme list: selectedTabIndex, else the
            // layout's selection, else 0. For example, if the query id matches the third tab,
            // index 2 gets themeList and the other pages get only their tab id. Null entries are
            // skipped, so later pages shift while their category position keeps the list index.
            int dataPosition = selectedTabIndex;
            if (dataPosition == -1) {
                dataPosition = tabLayout.getSelectedTabPosition();
            }
            if (dataPosition == -1) {
                dataPosition = 0;
            }
            Debugger.logDebug(TAG, "showContent tabList size:" + tabList.size());
            for (int i = 0; i < tabList.size(); i++) {
                AiTabEntity entity = tabList.get(i);
                if (entity != null) {
                    ThemeVideoCoverSubFragment fragment;
                    if (i == dataPosition) {
                        fragment = ThemeVideoCoverSubFragment.newInstance(entity.getTabId(), themeList);
                    } else {
                        fragment = ThemeVideoCoverSubFragment.newInstance(entity.getTabId());
                    }
                    fragment.setCategoryPosition(i);
                    subFragments.add(fragment);
                }
            }
            // Posted so it runs after the new tabs are added; selecting the tab fires
            // onTabSelected, which moves the pager.
            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    TabLayout.Tab tab = tabLayout.getTabAt(selectedTabIndex);
                    tabLayout.selectTab(tab);
                }
            });
            if (tabEntities.size() > selectedTabIndex) {
                enterTabId = tabEntities.get(selectedTabIndex).getTabId();
            }
            Debugger.logDebug(TAG, "showContent mEnterTabId:" + enterTabId);
            reportEnterEvent();
        }
        // The first success creates the adapter, and later ones notify it so getCount reads the
        // rebuilt subFragments again; only the visible page is resumed.
        if (pagerAdapter == null) {
            pagerAdapter = new VideoCoverPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            viewPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.notifyDataSetChanged();
        }
        // Replaces the copy made in updateTabList with the bean's own list.
        tabEntities = tabList;
        feedBean = bean;
    }

    /**
     * Rebuilds the row only if the new list differs in size or in a pair of entries under equals;
     * a pair with a null on either side counts as equal. A null or empty list hides the tab area
     * and leaves the existing tabs in place.
     */
    private void updateTabList(List<AiTabEntity> tabList) {
        if (tabList == null || tabList.size() == 0) {
            Debugger.logDebug(TAG, "updateTabList tabList empty");
            themeLayout.setVisibility(View.GONE);
            return;
        }
        themeLayout.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
        boolean same = tabEntities != null && tabEntities.size() == tabList.size();
        if (same) {
            for (int i = 0; i < tabEntities.size(); i++) {
                AiTabEntity newEntity = tabList.get(i);
                AiTabEntity oldEntity = tabEntities.get(i);
                if (oldEntity == null) {
                    continue;
                }
                if (newEntity == null) {
                    continue;
                }
                if (!oldEntity.equals(newEntity)) {
                    same = false;
                    break;
                }
            }
        }

        if (!same) {
            Debugger.logDebug(TAG, "showContent tabList not same,update tab");
            // tabEntities becomes a copy of the new list, and the old list is cleared before it is
            // dropped.
            List<AiTabEntity> tmpList = new ArrayList<>(tabList);
            if (tabEntities != null) {
                tabEntities.clear();
            }
            tabEntities = tmpList;

            tabLayout.removeAllTabs();
            // Starts at 0; the loop moves it to the last tab whose id equals queryTabId.
            selectedTabIndex = 0;
            boolean defaultChoice = TextUtils.isEmpty(queryTabId);
            for (int i = 0; i < tabEntities.size(); i++) {
                AiTabEntity entity = tabEntities.get(i);
                if (entity == null) {
                    continue;
                }
                View view = LayoutInflater.from(tabLayout.getContext())
                        .inflate(R.layout.oversea_theme_video_custom_view, tabLayout, false);
                TabLayout.Tab tab = tabLayout.newTab().setCustomView(view);
                TextView tvTabType = view.findViewById(R.id.tv_tab_type);
                String tabName = "";
                // The label follows the locale: simplified Chinese, then traditional Chinese,
                // otherwise the English name.
                if (ResourceUtils.isSimplifiedChinese()) {
                    tabName = entity.getZnName();
                } else if (ResourceUtils.isTraditionalChinese()) {
                    tabName = entity.getCnName();
                } else {
                    tabName = entity.getEnName();
                }
                tvTabType.setText(tabName);

                if (defaultChoice) {
                    // Every tab is added unselected; the selection is posted later from
                    // showContent.
                    tabLayout.addTab(tab, false);
                } else {
                    if (queryTabId.equals(entity.getTabId())) {
                        selectedTabIndex = i;
                    }
                    tabLayout.addTab(tab,false);
                }
            }

            // Touch listeners are attached in a post after the tabs are added, and each tab view
            // shares tabTouchListener.
            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < tabLayout.getTabCount(); i++) {
                        TabLayout.Tab tab = tabLayout.getTabAt(i);
                        if (null == tab) {
                            Debugger.logError(TAG, "updateTabList tab == null");
                            continue;
                        }
                        tab.view.setOnTouchListener(tabTouchListener);
                    }
                }
            });
        }
    }

    /**
     * Returns false so the tab still handles the touch and selects itself; the flag is set on
     * ACTION_UP, before the resulting selection callback.
     */
    private View.OnTouchListener tabTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_UP){
                Debugger.logDebug(TAG,"onTouch tab");
                tabTouched = true;
            }
            return false;
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        Debugger.logDebug(TAG, "onPause");
        // Reports the tab being left; skipped when there are no tabs or the selection is out of
        // range.
        int selectedTabPosition = tabLayout.getSelectedTabPosition();
        if (tabEntities == null || tabEntities.size() <= selectedTabPosition || selectedTabPosition < 0) {
            return;
        }
        final AiTabEntity tabEntity = tabEntities.get(selectedTabPosition);
        final String tabId = tabEntity.getTabId();
        statistics.reportAiTemplateTab(tabId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending handler messages are dropped so no delayed enter report or network message runs
        // after destruction.
        viewModel.cancelRequest();
        unregisterNetworkReceiver();
        networkHandler.removeCallbacksAndMessages(null);
    }

    /*
    注册网络广播
     */
    public void registerNetworkReceiver() {
        // The receiver is reused across registrations, and the filter covers only connectivity
        // changes.
        if (networkReceiver == null) {
            networkReceiver = new NetWorkStateReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getContext().registerReceiver(networkReceiver, filter);
    }

    public void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            // Paired with the registration in onViewCreated; skipped if no receiver was ever
            // created.
            getContext().unregisterReceiver(networkReceiver);
        }
    }

    /**
     * Uses the looper of the thread that constructs the fragment. The first network message after
     * a settled load sets networkConnected and reloads if a retry is pending; every network
     * message calls reloadIfNoNetwork on the current page.
     */
    private Handler networkHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_WHAT_NET_STATE_CHANGE) {
                Debugger.logDebug(TAG, "onReceive NetWorkStateReceiver net connected");
                if (!networkConnected) {
                    networkConnected = true;
                    if (pendingRetry) {
                        loadData();
                    }
                }
                if (pagerAdapter != null && viewPager != null) {
                    final int pos = viewPager.getCurrentItem();
                    if (pos < pagerAdapter.getCount()) {
                        // getItem returns the instance straight from subFragments.
                        Fragment fragment = pagerAdapter.getItem(pos);
                        if (fragment instanceof ThemeVideoCoverSubFragment) {
                            ((ThemeVideoCoverSubFragment) fragment).reloadIfNoNetwork();
                        }
                    }
                }
            } else if (msg.what == MSG_REPORT_ENTER) {
                reportEnterEvent();
            }
            // Returning true marks every message as handled.
            return true;
        }
    });

    class NetWorkStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Debugger.logDebug(TAG, "onReceive NetWorkStateReceiver,getData:" + intent.getData());
            // The intent is not inspected; every connectivity broadcast becomes a state-change
            // message.
            networkHandler.sendEmptyMessage(MSG_WHAT_NET_STATE_CHANGE);
        }

    }

    /**
     * Pages come straight from subFragments, so the count and items follow that list. Pages are
     * attached and detached rather than removed, so each page keeps its instance. destroyItem
     * detaches the fragment it is given.
     */
    private class VideoCoverPagerAdapter extends FragmentPagerAdapter {

        /**
         * Kept for the adapter's own attach and detach transactions.
         */
        private FragmentManager fragmentManager;

        public VideoCoverPagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
            fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            return subFragments.get(position);
        }

        @Override
        public int getCount() {
            return subFragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // After the superclass returns the fragment, a separate transaction attaching it is
            // committed right away.
            fragmentManager.beginTransaction().attach(fragment).commit();
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Fragment fragment = (Fragment) object;
            // Commits its own detach instead of calling the superclass, so the instance stays with
            // the manager for reattachment.
            fragmentManager.beginTransaction().detach(fragment).commit();
        }
    }
}
