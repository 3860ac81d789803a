/*
 * Shows a tabbed pager of template list fragments for the camera and tracks how the user leaves it
 * for statistics. The view model loads a feed, and each status it posts picks one view state:
 * content, empty, loading, load failed or no network. On success, showVideoFeed rebuilds one tab,
 * title, id and fragment per feed tab, hands them to the pager adapter and selects the tab the
 * feed names. Page changes then tell the old fragment it was hidden and the new one it was shown.
 * Back, home, toolbar navigation, tab clicks, bus messages and lifecycle callbacks update shared
 * interaction flags that go out with reported events and with the load-time report in onStop.
 */
package com.coloros.cameratemplate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.coloros.cameratemplate.viewmodule.CameraTemplateViewModel;
import com.coloros.common.base.IFragment;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.Status;
import com.coloros.common.router.FragmentUtils;
import com.coloros.common.ui.CommonToolBar;
import com.coloros.common.ui.DataLoadView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.camera.R;
import com.coloros.videoeditor.template.pojo.VideoFeed;
import com.coloros.videoeditor.template.pojo.VideoTabVO;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class CameraTemplateActivity extends CameraPermissionActivity {
    private static final String TAG = "CameraTemplateActivity";

    private CameraTemplateViewModel viewModel;
    private LiveData<Resource<VideoFeed>> feedData;

    private CommonToolBar toolBar;
    private RelativeLayout recommendTabLayout;
    private ImageView tabLoading;
    private TabLayout tabLayout;
    private RelativeLayout contentLayout;
    private RelativeLayout loadingViewLayout;
    private LinearLayout loadingView;
    private DataLoadView dataLoadView;
    private ViewPager viewPager;

    private String expId;
    private String expParam;
    private ViewPagerAdapter pagerAdapter;
    /**
     * Index of the selected page, taken from the feed's tab id and then kept by the page listener
     * so the previous fragment can be told it was hidden.
     */
    private int currentTabIndex;
    /**
     * Kept parallel with tabTitles and fragments: entry i of each list belongs to the same tab,
     * and showVideoFeed clears and refills all three together.
     */
    private ArrayList<String> tabIds = new ArrayList<>();
    private List<String> tabTitles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Stays null until registerHomeWatcher runs, and unregisterHomeWatcher skips the call while it
     * is null.
     */
    private HomeWatcherReceiver homeWatcher = null;
    /**
     * Reset on every onStart and passed to reportLoadTime in onStop, so each report covers one
     * visible period.
     */
    private long startTime;
    /**
     * Cleared by a tab click so the page change that follows is not reported a second time as a
     * slide; onPageSelected sets it back to true.
     */
    private boolean slideEnabled = true;
    /**
     * False until the first onPageSelected callback, so that first selection is never reported as
     * a slide.
     */
    private boolean pageSettled = false;
    /**
     * Only ever set to true in this class, so after the first interaction every later report
     * carries true.
     */
    private boolean isOperated = false;
    /**
     * Set to 0 by a template play click and to 1 by back, home, toolbar navigation and each onStop
     * report.
     */
    private int swipeType = 0;
    private String startFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_template);
        ScreenUtils.setTransparentBars(getWindow(), true);

        // Must run first, because the statistics, the listeners and initData all dereference
        // viewModel.
        initViewModel();
        initPageStatistics();
        initToolBar();
        initViews();
        observeMessages();
        initData();
        // Runs after initData, so the feed observer and the camera extras are already in place
        // when loading starts.
        reloadData();
        requestStoragePermission();
        // Paired with unregisterHomeWatcher in onDestroy.
        registerHomeWatcher(this);
    }

    private void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(CameraTemplateViewModel.class);
    }

    private void initPageStatistics() {
        viewModel.startStatistics(this, getPageId());
    }

    private void initToolBar() {
        toolBar = findViewById(R.id.tb_material_picker);
        setSupportActionBar(toolBar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolBar.tintNavigationIconDrawable(getResources().getColor(R.color.white));
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before leaving, so the onStop report that follows records a back-style exit.
                swipeType = 1;
                onBackPressed();
                viewModel.reportEvent("exit", isOperated);
            }
        });
        toolBar.applyTopMargin();
    }

    private void initViews() {
        recommendTabLayout = findViewById(R.id.recommend_tab_layout);
        tabLoading = findViewById(R.id.tab_loading);
        tabLayout = findViewById(R.id.tablayout);
        contentLayout = findViewById(R.id.content_layout);
        loadingViewLayout = findViewById(R.id.loading_view_layout);
        loadingView = findViewById(R.id.loading_view);
        dataLoadView = findViewById(R.id.data_load_view);
        viewPager = findViewById(R.id.viewpager);

        // This listener keeps the tab indicator in step with swipes; the one below handles
        // reporting and fragment visibility.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Example: a tab click clears slideEnabled, so the page change it causes skips the
                // slide report, and slideEnabled is set back to true further down for later
                // swipes.
                if (slideEnabled && pageSettled) {
                    viewModel.reportItemClick(tabIds, position, "slide");
                }
                // When the same page is selected again, only the show call below runs, so
                // refreshData can run without an initView before it.
                if (currentTabIndex != position) {
                    notifyFragmentHidden(currentTabIndex);
                    currentTabIndex = position;
                }
                notifyFragmentShown(position);
                slideEnabled = true;
                pageSettled = true;
                isOperated = true;
            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Switches pages without a scroll animation, so only the target page gets an
                // onPageSelected callback.
                viewPager.setCurrentItem(tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        dataLoadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the error or empty view retries the load.
                reloadData();
                viewModel.reportEvent("reload", isOperated);
            }
        });

        dataLoadView.setSettingListener(v -> {
            isOperated = true;
            viewModel.reportEvent("setup", isOperated);
        });
    }

    private void initData() {
        try {
            // Stored on the view model's cameraInfo, which is later put into every tab fragment's
            // arguments; a missing id becomes 0.
            viewModel.cameraInfo.cameraType = getIntent().getIntExtra("template_camera_id", 0);
            viewModel.cameraInfo.cameraMode = getIntent().getStringExtra("template_camera_mode");
            startFrom = getIntent().getStringExtra("template_camera_start_from");
        } catch (Exception e) {
            Debugger.logError(TAG, "initData,e.getMessage =" + e.getMessage());
        }

        feedData = viewModel.getLiveData();
        // Each posted status picks the view state; a SUCCESS resource carries the feed that builds
        // the tabs.
        feedData.observe(this, new Observer() {
            @Override
            public void onChanged(Object object) {
                Resource<VideoFeed> resource = (Resource<VideoFeed>) object;
                if (resource.status == Status.SUCCESS) {
                    showContent();
                    showVideoFeed(resource.data);
                } else if (resource.status == Status.EMPTY) {
                    showEmpty();
                } else if (resource.status == Status.LOADING) {
                    showLoading();
                } else if (resource.status == Status.ERROR) {
                    // An error that arrives while the activity is finishing is ignored, so no
                    // failure view is shown on a closing page.
                    if (isFinishing()) {
                        return;
                    }
                    // With a connection the failure is shown as a load error; without one, as no
                    // network.
                    if (NetworkUtils.isConnected(CameraTemplateActivity.this)) {
                        showLoadFailed();
                    } else {
                        showNoNetwork();
                    }
                }
            }
        });
    }

    private void observeMessages() {
        LiveDataBus.getInstance().getChannel("statement_message", String.class)
                .observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(String object) {
                        String message = object;
                        // exit_app closes the page, while request_permissions retries the load and
                        // asks for storage permission again.
                        if ("exit_app".equals(message)) {
                            finish();
                        } else if ("request_permissions".equals(message)) {
                            reloadData();
                            requestStoragePermission();
                        }
                    }
                });

        LiveDataBus.getInstance().getChannel("click_template_play", String.class)
                .observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(String object) {
                        // A play click counts as interaction and as a non-back exit for the next
                        // onStop report.
                        swipeType = 0;
                        isOperated = true;
                    }
                });
    }

    /**
     * Each of these five methods sets the same group of views; only content shows the pager, and
     * the others use loadingViewLayout for a spinner or a dataLoadView message.
     */
    private void showContent() {
        viewPager.setVisibility(View.VISIBLE);
        recommendTabLayout.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
        tabLoading.setVisibility(View.GONE);
        loadingViewLayout.setVisibility(View.GONE);
    }

    private void showEmpty() {
        viewPager.setVisibility(View.GONE);
        recommendTabLayout.setVisibility(View.GONE);
        loadingViewLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        dataLoadView.showNoData(getString(R.string.make_same_video_no_template));
    }

    private void showLoading() {
        viewPager.setVisibility(View.GONE);
        recommendTabLayout.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.GONE);
        tabLoading.setVisibility(View.VISIBLE);
        loadingViewLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        // Hiding dataLoadView here also stops onResume from reloading while a load is already
        // running.
        dataLoadView.setVisibility(View.GONE);
    }

    private void showLoadFailed() {
        viewPager.setVisibility(View.GONE);
        recommendTabLayout.setVisibility(View.GONE);
        loadingViewLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        dataLoadView.showLoadFailed();
    }

    private void showNoNetwork() {
        viewPager.setVisibility(View.GONE);
        recommendTabLayout.setVisibility(View.GONE);
        loadingViewLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        dataLoadView.showNoNetwork();
    }

    private void reloadData() {
        viewModel.load();
    }

    private void showVideoFeed(VideoFeed videoFeed) {
        expId = videoFeed.getExpId();
        expParam = videoFeed.getExpParam();
        String tabId = videoFeed.getTabId();
        List<VideoTabVO> tabList = videoFeed.getTabList();

        // Keeps every tab's page alive; with 4 tabs the limit is 4.
        viewPager.setOffscreenPageLimit(tabList.size());
        currentTabIndex = 0;

        // Measured once per feed from the current header height plus the status bar, and passed to
        // every fragment as totalTabHeight.
        int tabHeight = recommendTabLayout.getHeight() + ScreenUtils.getStatusBarHeight();
        // The three parallel lists are cleared together so their indexes stay aligned with the new
        // feed.
        fragments.clear();
        tabTitles.clear();
        tabIds.clear();
        for (int i = 0; i < tabList.size(); i++) {
            String tabTitle = tabList.get(i).getName();
            tabTitles.add(tabTitle);
            TextView tabCustomView = (TextView) LayoutInflater.from(this).
                    inflate(R.layout.main_recommend_tab_custom_view, null);
            tabCustomView.setText(tabTitle);
            Typeface typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
            tabCustomView.setTypeface(typeface);

            Bundle bundle = new Bundle();
            tabIds.add(tabList.get(i).getTabId());
            // The tab matching the feed's tab id is added selected and its index recorded; every
            // other tab is added unselected.
            if (tabId != null && tabId.equals(tabList.get(i).getTabId())) {
                bundle.putBoolean("isDefaultPage", false);
                currentTabIndex = i;

                TabLayout.Tab curTab = tabLayout.newTab().setCustomView(tabCustomView);
                tabLayout.addTab(curTab, true);
                if (curTab != null && curTab.getCustomView() != null) {
                    // The custom view's parent is the tab's clickable view; tagging it with i lets
                    // tabClickListener report which tab was tapped.
                    View tabLayout = (View) curTab.getCustomView().getParent();
                    tabLayout.setTag(i);
                    tabLayout.setOnClickListener(tabClickListener);
                }
            } else {
                bundle.putBoolean("isDefaultPage", false);
                TabLayout.Tab curTab = tabLayout.newTab().setCustomView(tabCustomView);
                tabLayout.addTab(curTab, false);
                if (curTab != null && curTab.getCustomView() != null) {
                    View tabLayout = (View) curTab.getCustomView().getParent();
                    tabLayout.setTag(i);
                    tabLayout.setOnClickListener(tabClickListener);
                }
            }
            bundle.putString("tabId", tabList.get(i).getTabId());
            bundle.putInt("totalTabHeight", tabHeight);
            bundle.putInt("tabType", tabList.get(i).getTabType());
            bundle.putString("key_from", "from_make_camera_video");
            // Experiment values are added only when non-empty, so fragments see no key rather than
            // an empty string.
            if (!TextUtils.isEmpty(expId)) {
                bundle.putString("expId", expId);
            }
            if (!TextUtils.isEmpty(expParam)) {
                bundle.putString("expParam", expParam);
            }
            bundle.putSerializable("template_camera_info", viewModel.cameraInfo);
            bundle.putString("template_camera_start_from", startFrom);
            Fragment fragment = FragmentUtils.getTemplateListFragment(bundle);
            fragments.add(fragment);
        }

        tabLayout.setupWithViewPager(viewPager);
        // The adapter is created on the first feed and reused on later loads, where
        // notifyDataSetChanged picks up the new lists; BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets
        // only the current page reach the resumed state.
        if (pagerAdapter == null) {
            pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(),
                    FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            pagerAdapter.setData(fragments, tabTitles);
            viewPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.setData(fragments, tabTitles);
            pagerAdapter.notifyDataSetChanged();
        }

        // With a tab id, its index is looked up in tabIds; otherwise the pager goes to
        // currentTabIndex, which is 0 here.
        if (!TextUtil.isEmpty(tabId)){
            viewPager.setCurrentItem(findTabIndex(tabId));
        } else {
            viewPager.setCurrentItem(currentTabIndex);
        }
    }

    /**
     * Example: with tabIds [a, b, c], "b" gives 1 and stores it; "z" gives -1, so only a debug
     * line is logged and the stored index is returned unchanged.
     */
    private int findTabIndex(String tabId) {
        int index = tabIds.indexOf(tabId);
        if (index >= 0 && index <= fragments.size() - 1) {
            currentTabIndex = index;
        } else {
            Debugger.logDebug(TAG, "tab not found");
        }
        return currentTabIndex;
    }

    private void notifyFragmentShown(int index) {
        // Out-of-range indexes, including any index while the list is empty, are ignored.
        if (index < 0 || index > fragments.size() - 1) {
            return;
        }

        Fragment fragment = fragments.get(index);
        // Only fragments implementing IFragment are told they are shown; refreshData is the call
        // for that.
        if (fragment instanceof IFragment) {
            ((IFragment) fragment).refreshData();
        }
    }

    private void notifyFragmentHidden(int index) {
        if (index < 0 || index > fragments.size() - 1) {
            return;
        }
        Fragment fragment = fragments.get(index);
        // A page being left gets initView, the counterpart to refreshData in notifyFragmentShown.
        if (fragment instanceof IFragment) {
            ((IFragment) fragment).initView();
        }
    }

    public static class ViewPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments = new ArrayList<>();
        private List<String> titles = new ArrayList<>();
        private FragmentManager fragmentManager;

        public ViewPagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
            fragmentManager = fm;
        }

        /**
         * Copies into the adapter's own lists, so the activity clearing its lists for the next
         * feed does not change what the adapter serves until setData is called again.
         */
        public void setData(List<Fragment> fragments, List<String> titles) {
            this.fragments.clear();
            this.titles.clear();
            this.fragments.addAll(fragments);
            this.titles.addAll(titles);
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
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // A page that was hidden in destroyItem is made visible again when it comes back into
            // range.
            fragmentManager.beginTransaction().show(fragment).commit();
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Fragment fragment = fragments.get(position);
            fragmentManager.beginTransaction().hide(fragment).commit();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions past the title list yield an empty title instead of an index error.
            if(position >= titles.size())
                return "";
            return titles.get(position);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both views are visible only while an empty, error or no-network message is shown, so
        // returning to the page retries the load in those states.
        if (loadingViewLayout.getVisibility() == View.VISIBLE && dataLoadView.getVisibility() == View.VISIBLE) {
            reloadData();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Debugger.logDebug(TAG, "onStop mSwipType : " + swipeType + " mIsoper:" + isOperated);
        // Reports the visible time since onStart with the current flags, then sets swipeType to 1,
        // so the next stop also reports 1 unless a play click sets 0 again.
        viewModel.reportLoadTime(startTime, swipeType, isOperated);
        swipeType = 1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onCreate.
        unregisterHomeWatcher(this);
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Tells the page listener that the coming page change came from a click, so it is
            // reported once here as "click" and not again as "slide".
            slideEnabled = false;
            isOperated = true;
            // The tag is the tab's index, set in showVideoFeed.
            int clickIndex = (Integer) view.getTag();
            viewModel.reportItemClick(tabIds, clickIndex, "click");
        }
    };

    // Marks the page as left when the system dialogs are closed by the home key
    public class HomeWatcherReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                // Only a close caused by the home key marks the exit; other reasons are ignored.
                if ("homekey".equals(reason)) {
                    swipeType = 1;
                }
            }
        }
    }

    private void registerHomeWatcher(Context context) {
        homeWatcher = new HomeWatcherReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(homeWatcher, filter);
    }

    private void unregisterHomeWatcher(Context context) {
        if (homeWatcher != null) {
            context.unregisterReceiver(homeWatcher);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home presses mark the exit before the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            swipeType = 1;
        }
        return super.onKeyDown(keyCode, event);
    }
}
