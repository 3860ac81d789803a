/*
 * Hosts a material library screen in which a TabLayout and a ViewPager of fragments are kept in
 * step, and usage statistics are reported as the user moves between tabs. onCreate sets up
 * statistics and a close-system-dialogs receiver, then builds the toolbar, which ends by calling
 * initData to create fragments, load tab names and build the tabs. Tab type codes come either from
 * the intent extras or from a view model load. setupTabs maps those codes to fragments, titles and
 * keys, and picks the first selected tab from a URI "function" parameter or an int extra. The tab
 * listener records the page id on every selection but reports an "open" event only when a touch
 * set tabClicked. A LiveDataBus channel drives the sticker red dot.
 */
package com.coloros.videoeditor.template;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

import com.coloros.common.base.BaseCommonActivity;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.Status;
import com.coloros.common.router.FragmentUtils;
import com.coloros.common.service.ComponentServiceFactory;
import com.coloros.common.service.IMainModuleService;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PrefUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.template.viewmodel.OverseaUnderTakeViewModel;
import com.google.android.material.tabs.TabLayout;
import com.pribelio.statistic.IStatistics;
import com.pribelio.statistic.OverseaMaterialLibraryStatisticsHelper;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.OverseaMaterialLibraryStatistics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 海外素材库 Activity
 */
public class UndertakeMaterialActivity extends BaseCommonActivity implements IStatistics {
    private static final String TAG = "UndertakeMaterialActivity";

    private RelativeLayout defaultToolBar;
    private TabLayout tabLayout;
    /**
     * Assigned in setupToolBarViews; setupTabs gives it the adapter and initial page, and the tab
     * listener and onTabMarkChanged read its current item.
     */
    public ViewPager viewPager;
    /**
     * Shown as the title unless the main module service returns a non-empty library title.
     */
    private String defaultTitle = "Template Library";
    private ImageView backArrow;
    private SuitableSizeG2TextView titleView;

    /**
     * Parallel to tabTitles: entry i of each belongs to the same page. setupTabs fills both, and
     * MyFragmentAdapter holds these same list objects.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> tabTitles = new ArrayList<>();

    /**
     * Defaults that loadTabNames replaces with service names when those are non-empty. The tab
     * listener and onTabMarkChanged identify tabs by comparing the shown title text with these
     * strings.
     */
    private String templateTabName = "Template";
    private String fontTabName = "Font";
    private String effectTabName = "Effect";
    private String stickerTabName = "Sticker";
    /**
     * Has no default; loadTabNames sets it to whatever the service returns.
     */
    private String aiTemplateName;
    /**
     * loadTabNames always overwrites this default with the service value, even an empty one.
     */
    private String musicTabName = "Library";

    private Fragment fontFragment;
    private Fragment effectFragment;
    private Fragment stickerFragment;
    private Fragment aiTemplateFragment;
    private Fragment musicFragment; //音乐库 tab fragment

    /**
     * Title of the selected tab, set by setupTabs and by each onTabSelected; isTemplateTabSelected
     * compares it with templateTabName.
     */
    private String currentTabName;
    /**
     * Slot i holds the statistics key for position i of the filtered type-code list. Codes that
     * setupTabs does not map leave their slot null.
     */
    private String[] tabKeys = new String[5];//每个位置对应的页面key数组

    private OverseaMaterialLibraryStatistics statistics;

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private HomeAndRecentKeyEventBroadcastReceiver homeKeyReceiver;

    /**
     * Observed only when the intent carries no tab list; see loadTabList.
     */
    private LiveData<Resource<List<Integer>>> templateListLiveData;
    private OverseaUnderTakeViewModel viewModel;
    private FragmentPagerAdapter pagerAdapter;
    private View toolBar;
    // 忽略第一次 OnTabSelectedListener 回调
    private boolean ignoreNextTabSelect = true;
    /**
     * Read from the tab mark bundle, and stored in prefs once the user sees the sticker tab or its
     * red dot is hidden.
     */
    private String stickerMarkVersion;
    /**
     * Kept in a field so onDestroy can remove the same observer from the bus channel.
     */
    private Observer<Bundle> markObserver;
    //  用于标注是否是手动点击Tab切换
    private boolean tabClicked = false;
    private boolean initialized = true;


    /**
     * Statistics are created before the helper receives them. initToolBar runs before
     * observeTabMark because onTabMarkChanged reads tabLayout and viewPager, which that step
     * assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debugger.logDebug(TAG, "onCreate,getTaskId:" + getTaskId());
        initStatistics(this);
        OverseaMaterialLibraryStatisticsHelper.getInstance().setStatistics(statistics);

        ScreenUtils.setTransparentBars(getWindow(), false);
        ScreenUtils.setStatusBarColor(getWindow(), getColor(R.color.bg_oversea_material_library));

        setContentView(R.layout.activity_undertake_material);

        homeKeyReceiver = new HomeAndRecentKeyEventBroadcastReceiver();
        // On a close-system-dialogs broadcast, the receiver reports the sub-tab duration if the
        // reason extra is "homekey".
        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        initToolBar();
        observeTabMark();
    }

    /**
     * Used only when the intent lacks a tab list. The observer is tied to this activity's
     * lifecycle, and results flow into onResourceChanged.
     */
    private void loadTabList() {
        viewModel = ViewModelProviders.of(this).get(OverseaUnderTakeViewModel.class);
        templateListLiveData = viewModel.getLiveData();
        templateListLiveData.observe(this, this::onResourceChanged);
    }

    /**
     * A SUCCESS result builds the tabs from its data; any other status closes the activity.
     */
    private void onResourceChanged(Resource<List<Integer>> resource) {
        if (resource.status == Status.SUCCESS) {
            setupTabs(resource.data);
        } else {
            finish();
        }
    }

    /**
     * Must run after loadTabList, which assigns viewModel.
     */
    private void requestTabList() {
        viewModel.load();
    }

    private void observeTabMark() {
        markObserver = this::onTabMarkChanged;
        LiveDataBus.getInstance().getChannel("notify_tab_show_mark",
                Bundle.class).observe(this, markObserver);
    }

    /**
     * Finds the first tab whose title equals stickerTabName and stops there. If that page is not
     * the current one, the red dot is shown; if it is, the version is stored as seen at once. A
     * null bundle is ignored, tabs without a custom view are skipped, and a missing version key
     * yields "".
     */
    private void onTabMarkChanged(Bundle info) {
        if (info != null) {
            stickerMarkVersion = info.getString("sticker_mark_version_json", "");
            int tabCount = tabLayout.getTabCount();
            for (int i = 0; i < tabCount; i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab == null) {
                    continue;
                }
                View tabView = tab.getCustomView();
                if (tabView == null) {
                    continue;
                }
                //Sticker的Tab显示小红点
                TextView tvTabname = tabView.findViewById(R.id.tv_tab_name);
                View viewTabRedDot = tabView.findViewById(R.id.view_red_dot);
                if (tvTabname.getText().equals(stickerTabName)) {
                    if (viewPager.getCurrentItem() != tab.getPosition()) {//当前没在选中的页面
                        viewTabRedDot.setVisibility(View.VISIBLE);
                    } else {//当前就在Sticker的Tab页面
                        PrefUtils.setStickerTabMarkVersion(this, stickerMarkVersion);
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Debugger.logDebug(TAG, "onNewIntent");
    }

    /**
     * The start time comes from the app launch statistics, and the previous page id is this
     * activity's simple class name (see getPageId).
     */
    private void initStatistics(Context context) {
        statistics = new OverseaMaterialLibraryStatistics(context);
        statistics.initWithStartTime(context, AppLaunchStatistics.getInstance().getStartTimestamp());
        statistics.setPrePageId(getPageId());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        finish();
        statistics.reportMaterialSubTabDuration();
    }

    private void initToolBar() {
        // init ToolBar
        toolBar = findViewById(R.id.undertake_tool_bar);
        setupToolBarViews(toolBar);
    }

    /**
     * Wires the back arrow, mirrored in RTL layouts, and the title. The sp_18 dimension is already
     * resolved to pixels, so COMPLEX_UNIT_PX applies it without scaling it again. The two
     * listeners keep pager and tabs in step in both directions. initData runs last, so the tab
     * listener is in place before any tab is added.
     */
    private void setupToolBarViews(View view) {
        defaultToolBar = findViewById(R.id.undertake_default_tool_bar);
        backArrow = findViewById(R.id.undertake_back_arrow);
        backArrow.setOnClickListener(this::onBackClicked);

        if (ScreenUtils.isLayoutRtl(this)) {
            backArrow.setRotationY(180);
        }
        titleView = findViewById(R.id.undertake_tool_head_title);
        String titleFromService = ComponentServiceFactory.getInstance().getMainModuleService().getLibraryTitle(this);
        if (!TextUtil.isEmpty(titleFromService)) {
            defaultTitle = titleFromService;
        }
        titleView.setText(defaultTitle);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_18));
        tabLayout = findViewById(R.id.tl_under_take);
        viewPager = findViewById(R.id.vp_under_take);

        // Swiping the pager selects the matching tab. That fires onTabSelected with tabClicked
        // false, so a swipe updates the page id but reports no open event.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The first callback comes from the first addTab(tab, true) in setupTabs. It only
                // clears the flag, so nothing is recorded before setupTabs chooses the real
                // selection.
                if (ignoreNextTabSelect) {
                    ignoreNextTabSelect = false;
                    return;
                }

                int index = tab.getPosition();
                viewPager.setCurrentItem(index, false);
                OverseaMaterialLibraryStatisticsHelper.getInstance().setEnabled(false);

                TabLayout.Tab currentTab = tabLayout.getTabAt(tab.getPosition());
                if (currentTab == null) {
                    return;
                }

                View currentTabView = currentTab.getCustomView();
                if (currentTabView == null) {
                    return;
                }

                if(!tabClicked){
                    Debugger.logDebug(TAG,"initToolbar mTabClicked false");
                }

                TextView currentTabTitleTextView = currentTabView.findViewById(R.id.tv_tab_name);
                View currentTabRedDotView = currentTabView.findViewById(R.id.view_red_dot);

                // Read from the custom view, so the chain below matches the display names that
                // loadTabNames set, not type codes.
                currentTabName = currentTabTitleTextView.getText().toString();

                // 统计
                statistics.setPageStartTime(System.currentTimeMillis());
                viewPager.setCurrentItem(tab.getPosition(), false);

                if (templateTabName.equals(currentTabName)) {
                    int badgeCount = getBadgeCount(currentTabRedDotView);
                    if (tabClicked) {
                        statistics.reportTemplateOpen(badgeCount);
                    }
                    OverseaMaterialLibraryStatisticsHelper.getInstance().setPageId("template");
                } else if (fontTabName.equals(currentTabName)) {
                    if (tabClicked) {
                        statistics.reportFontOpen();
                    }
                    OverseaMaterialLibraryStatisticsHelper.getInstance().setPageId("font");
                } else if (stickerTabName.equals(currentTabName)) {
                    //Sticker的Tab消除小红点
                    int hasFlag = hideRedDot(currentTabRedDotView);
                    if (tabClicked) {
                        statistics.reportStickerOpen(hasFlag);
                    }
                    OverseaMaterialLibraryStatisticsHelper.getInstance().setPageId("sticker");
                } else if (effectTabName.equals(currentTabName)) {
                    if (tabClicked) {
                        statistics.reportEffectOpen();
                    }
                    OverseaMaterialLibraryStatisticsHelper.getInstance().setPageId("effect");
                } else if (aiTemplateName.equals(currentTabName)) {
                    if (tabClicked) {
                        statistics.reportAiTemplateOpen();
                    }
                    OverseaMaterialLibraryStatisticsHelper.getInstance().setPageId("ai_template");
                } else if (musicTabName.equals(currentTabName)) {
                    if (tabClicked) {
                        statistics.reportMusicOpen();
                    }
                    OverseaMaterialLibraryStatisticsHelper.getInstance().setPageId("music");
                }
                // Cleared so that the next selection caused by a swipe or by code is not counted
                // as a click.
                tabClicked = false;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                int index = tab.getPosition();
                viewPager.setCurrentItem(index, false);
            }
        });

        initData();
    }

    private void onBackClicked(View v) {
        finish();
        statistics.reportMaterialTabDuration();
    }

    // 如果小红点存在，消除
    // 然后更新版本号
    private int hideRedDot(View redDotView) {
        int hasStickerRedDot = 0;
        if (redDotView.getVisibility() == View.VISIBLE) {
            redDotView.setVisibility(View.GONE);
            PrefUtils.setStickerTabMarkVersion(this, stickerMarkVersion);
            hasStickerRedDot = 2;
        }
        return hasStickerRedDot;
    }

    /**
     * Returns -1 for any view, so reportTemplateOpen always receives -1.
     */
    private int getBadgeCount(View redDotView) {
        return -1;
    }

    /**
     * Maps a URI "function" value to the type codes used in setupTabs; for example, "font" gives
     * 2, matching list entry 2. Unknown values give -1.
     */
    private int tabIndexForFunction(String function) {
        int index = -1;
        switch (function) {
            case "effect":
                index = 4;
                break;
            case "template":
                index = 1;
                break;
            case "font":
                index = 2;
                break;
            case "sticker":
                index = 3;
                break;
            case "theme":
                index = 6;
                break;
            default:
                break;
        }
        return index;
    }

    /**
     * Fragments and names must exist before setupTabs uses them. A list in the extras is used
     * directly; otherwise the list is loaded through the view model. With no extras at all, no
     * tabs are built.
     */
    private void initData() {
        initFragments();
        loadTabNames();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            ArrayList<Integer> tabIndexList = bundle.getIntegerArrayList("oversea_homepage_title_list");
            if (tabIndexList == null) {
                loadTabList();
                requestTabList();
            } else {
                setupTabs(tabIndexList);
            }
        }
    }

    /**
     * Fills fragments, tabTitles and tabKeys from the type codes, builds custom tab views, selects
     * the initial tab and attaches the adapter.
     */
    private void setupTabs(List<Integer> tabIndexList) {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }

        // 去掉类型为 1 的 Tab
        Iterator<Integer> iterator = tabIndexList.iterator();
        // Removes entries equal to 1 from the caller's list in place. The null check avoids
        // unboxing a null Integer.
        while (iterator.hasNext()) {
            Integer i = iterator.next();
            if (i != null && i == 1) {
                iterator.remove();
            }
        }

        // Holds the type code of the tab to select first. Example: an oaps_url with
        // function=sticker gives 3. A missing or unknown function gives 0, which matches no mapped
        // code, so selectedPos stays 0.
        int location;

        String uriString = bundle.getString("oaps_url");
        if (!TextUtils.isEmpty(uriString)) {
            Uri uri = Uri.parse(uriString);
            String function = uri.getQueryParameter("function");
            Debugger.logDebug(TAG, "initData uriString:" + uriString + ",function:" + function);
            if (function != null) {
                location = tabIndexForFunction(function);
            } else {
                location = -1;
            }
            if (location == -1) {
                location = 0;
            }
        } else {
            // Bundle.getInt yields 0 when the key is absent, and a value of 5 is treated as code
            // 2, the font tab.
            location = bundle.getInt("oversea_homepage_more_click");
            if (location == 5) {
                location = 2;
            }
        }

        // Codes 2, 3, 4, 6 and 7 each add one fragment and title; other codes add nothing but
        // still take index i. Example: with codes [2, 3, 7] and location 3, selectedPos becomes 1.
        int size = tabIndexList.size();
        int selectedPos = 0;
        for (int i = 0; i < size; i++) {
            if (tabIndexList.get(i) == 2) {
                // font
                fragments.add(fontFragment);
                tabTitles.add(fontTabName);
                tabKeys[i] = "font";
            } else if (tabIndexList.get(i) == 3) {
                // sticker
                fragments.add(stickerFragment);
                tabTitles.add(stickerTabName);
                tabKeys[i] = "sticker";
            } else if (tabIndexList.get(i) == 4) {
                // special effect
                fragments.add(effectFragment);
                tabTitles.add(effectTabName);
                tabKeys[i] = "effect";
            } else if (tabIndexList.get(i) == 6) {
                // ai template
                fragments.add(aiTemplateFragment);
                tabTitles.add(aiTemplateName);
                tabKeys[i] = "ai_template";
            } else if (tabIndexList.get(i) == 7) {
                // music
                fragments.add(musicFragment);
                tabTitles.add(musicTabName);
                tabKeys[i] = "music";
            }

            if (location == tabIndexList.get(i)) {
                selectedPos = i;
            }
        }

        for (int i = 0; i < tabTitles.size(); i++) {
            //设置每个页卡自定义的布局
            View view = LayoutInflater.from(this).inflate(R.layout.oversea_tablayout_custom_view, null);
            TextView tabTitleView = view.findViewById(R.id.tv_tab_name);
            tabTitleView.setText(tabTitles.get(i));
            tabTitleView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            TabLayout.Tab tab = tabLayout.newTab().setCustomView(view);
            view.setOnTouchListener(tabTouchListener);
            tabLayout.addTab(tab, true);
        }
        TabLayout.Tab selectedTab = tabLayout.getTabAt(selectedPos);
        if (selectedTab != null) {
            selectedTab.select();
        }

        // Posted so it runs after the tabs exist as views. It gives each tab's own view the same
        // listener, so a touch anywhere on a tab, not only on its custom view, sets tabClicked.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                // 为每个 Tab 的 view 设置 OnTouchListener
                for (int j = 0; j < tabLayout.getTabCount(); j++) {
                    TabLayout.Tab tab = tabLayout.getTabAt(j);
                    if (tab == null) {
                        Debugger.logError(TAG, "initViewPagerData tab == null");
                        continue;
                    }
                    tab.view.setOnTouchListener(tabTouchListener);
                }
            }
        });

        // A null or empty key is skipped by reportPageSource.
        reportPageSource(tabKeys[selectedPos]);
        // An offscreen limit equal to the page count keeps every page's fragment alive once it is
        // created.
        pagerAdapter = new MyFragmentAdapter(getSupportFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setCurrentItem(selectedPos);
        // Set here because the pager's first page may not raise a tab callback that updates
        // currentTabName.
        CharSequence currentTabTitle = pagerAdapter.getPageTitle(selectedPos);
        if (currentTabTitle != null) {
            currentTabName = currentTabTitle.toString();
        }
    }

    private void reportPageSource(String key) {
        if (!TextUtil.isEmpty(key)) {
            OverseaMaterialLibraryStatisticsHelper.getInstance().setPageKey(key);
        }
    }

    /**
     * Each fragment is created once and kept on later calls. Every fragment receives the same
     * intent extras.
     */
    private void initFragments() {
        if (fontFragment == null) {
            fontFragment = FragmentUtils.getOverseaFontFragment(getIntent().getExtras());
        }
        if (effectFragment == null) {
            effectFragment = FragmentUtils.getOverseaSpecialFragment(getIntent().getExtras());
        }
        if (stickerFragment == null) {
            stickerFragment = FragmentUtils.getOverseaStickerFragment(getIntent().getExtras());
        }
        if (aiTemplateFragment == null) {
            aiTemplateFragment = FragmentUtils.getOverseaThemeFragment(getIntent().getExtras());
        }
        if (musicFragment == null) {
            musicFragment = FragmentUtils.getOverseaMusicFragment(getIntent().getExtras());
        }
    }

    /**
     * A non-empty service name overrides the matching default.
     */
    private void loadTabNames() {
        IMainModuleService service = ComponentServiceFactory.getInstance().getMainModuleService();
        String templateTab = service.getTemplateTabName(this);
        String effectTab = service.getEffectTabName(this);
        String fontTab = service.getFontTabName(this);
        String stickerTab = service.getStickerTabName(this);
        aiTemplateName = service.getAiTemplateTabName(this);
        musicTabName = service.getMusicTabName(this);
        if (!TextUtil.isEmpty(templateTab)) {
            templateTabName = templateTab;
        }

        if (!TextUtil.isEmpty(effectTab)) {
            effectTabName = effectTab;
        }

        if (!TextUtil.isEmpty(fontTab)) {
            fontTabName = fontTab;
        }

        if (!TextUtil.isEmpty(stickerTab)) {
            stickerTabName = stickerTab;
        }
    }

    /**
     * Returns false until both names are known.
     */
    public boolean isTemplateTabSelected() {
        if (templateTabName != null && currentTabName != null) {
            return templateTabName.equals(currentTabName);
        }
        return false;
    }

    /**
     * Undoes what onCreate set up: the receiver, the shared statistics helper state and the bus
     * observer.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(homeKeyReceiver);

        OverseaMaterialLibraryStatisticsHelper.getInstance().reset();

        LiveDataBus.getInstance().getChannel("notify_tab_show_mark",
                Bundle.class).removeObserver(markObserver);
    }

    @Override
    public String getPageId() {
        return this.getClass().getSimpleName();
    }

    /**
     * The hash code makes keys differ between instances of this activity.
     */
    @Override
    public String getPageKey() {
        return this.getPageId() + "-" + this.hashCode();
    }

    /**
     * Returns false, so the touch still reaches the tab's own handling. ACTION_UP is seen here
     * before the click selects the tab, so onTabSelected already sees tabClicked as true.
     */
    private View.OnTouchListener tabTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                Debugger.logDebug(TAG, "onTouch tab");
                tabClicked = true;
            }
            return false;
        }
    };

    /**
     * Broadcasts without an action, or without a reason extra, are ignored.
     */
    class HomeAndRecentKeyEventBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            Debugger.logDebug("HomeAndRecentKeyEventBroadcastReceiver", "action = " + action);

            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra("reason");
                if (reason == null) {
                    return;
                }
                Debugger.logDebug("HomeAndRecentKeyEventBroadcastReceiver", "reason = " + reason);
                if ("homekey".equals(reason)) {
                    statistics.reportMaterialSubTabDuration();
                }
            }

        }
    }

    // 每个 item 创建和销毁时，都对对应的 fragment 提交一次事务
    public class MyFragmentAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager;
        private List<Fragment> fragments;
        private List<String> tabTitles;

        /**
         * Keeps the activity's own lists rather than copies, so changes to them show through
         * getItem, getCount and getPageTitle.
         */
        public MyFragmentAdapter(FragmentManager fm, List<Fragment> fragments, List<String> tabTitles) {
            // With this behaviour, only the current page's fragment is moved to resumed.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            fragmentManager = fm;
            this.fragments = fragments;
            this.tabTitles = tabTitles;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        // return tab title
        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }

        /**
         * After the default attach, the fragment is also shown, since destroyItem only hides it.
         * No transaction runs while finishing or destroyed. commitAllowingStateLoss avoids an
         * exception if the state has already been saved.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (isFinishing()) {
                Debugger.logError(TAG, "instantiateItem, activity isFinishing");
                return fragment;
            }
            if (isDestroyed()) {
                Debugger.logError(TAG, "instantiateItem, activity isDestroyed");
                return fragment;
            }
            fragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss();
            return fragment;
        }

        /**
         * Does not call the default, which would remove the fragment's view. Instead it hides the
         * fragment for instantiateItem to show again, and does nothing while finishing or
         * destroyed.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (isFinishing()) {
                Debugger.logError(TAG, "destroyItem, activity isFinishing");
                return;
            }
            if (isDestroyed()) {
                Debugger.logError(TAG, "destroyItem, activity isDestroyed");
                return;
            }
            Fragment fragment = fragments.get(position);
            fragmentManager.beginTransaction().hide(fragment).commitAllowingStateLoss();
        }
    }
}
