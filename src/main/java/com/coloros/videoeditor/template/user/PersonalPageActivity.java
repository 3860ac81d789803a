/*
 * Shows another user's personal page: a collapsing app bar holding PersonalInfoHeaderView, a top
 * bar that fades in as the bar collapses, and two TemplateListFragment tabs, templates and
 * tutorials, in a ViewPager. onCreate's order matters. Injection comes before readIntentAndBind
 * reads the provider, statistics exist before the header receives them, and the intent is read
 * before the fragments take soloopId as an argument. The fragments are built before setupTabs
 * attaches the adapter. Enter, tab-select, tab-duration and page-duration events go through
 * PersonalPageStatistic, each filled by fillEventParams. A LiveDataBus message can collapse the
 * app bar.
 */
package com.coloros.videoeditor.template.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.common.base.BaseCommonActivity;
import com.coloros.common.base.IFragment;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.mvvm.LiveRxStreams;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.Status;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.widget.CustomTopBar;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.TemplateListFragment;
import com.coloros.videoeditor.template.pojo.TypeVideoCntVO;
import com.coloros.videoeditor.template.repository.TemplateRepository;
import com.coloros.videoeditor.user._api.IUserInfoProvider;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatManager;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.PersonalPageStatistic;

import java.util.ArrayList;
import java.util.List;

public class PersonalPageActivity extends BaseCommonActivity {

    private CustomTopBar topBar;
    private PersonalInfoHeaderView headerView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private TemplateListFragment templateFragment;
    private TemplateListFragment tutorialFragment;
    /**
     * Index of the page the pager last switched to, used by switchTab to skip repeats.
     */
    private int currentTabIndex = 0;
    private String avatarUrl, soloopId, username;
    private int userType;
    private AppBarLayout appBarLayout;
    private PersonalPageStatistic statistics;
    /**
     * Package-private so the ARouter injector can assign it during onCreate.
     */
    IUserInfoProvider mUserInfoProvider;

    private String enterSourceTab;
    private String enterSource;
    /**
     * Set on each onResume and used as the start of the page duration, and of a tab duration when
     * no tab has been selected yet.
     */
    private long resumeTime;
    private long pauseTime;
    /**
     * Stays 0 until the user first selects a tab, and the tab-duration report checks for that 0.
     */
    private long tabSelectTime;
    private long tabUnselectTime;
    private List<PersonalTabInfo> tabInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before readIntentAndBind, which calls mUserInfoProvider.
        ARouter.getInstance().inject(this);
        ScreenUtils.setTransparentBars(getWindow(), true);
        setContentView(R.layout.activity_personal_page);
        initStatistics();
        initTopBarAndPager();
        readIntentAndBind();
        initAppBar();
        createFragments();
        setupTabs();
        observeAppBarToTop();
    }

    private void observeAppBarToTop(){
        // The observer is tied to this activity's lifecycle, and any string posted on the key
        // collapses the bar; the value itself does not change the result.
        LiveDataBus.getInstance().with("personal_page_appbar_to_top", String.class).observe(this, new Observer<String>(){

            @Override
            public void onChanged(String o) {
                scrollAppBarToTop(o);
            }

            public void scrollAppBarToTop(String flag) {
                CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
                CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
                if (behavior instanceof AppBarLayout.Behavior) {
                    AppBarLayout.Behavior appBarLayoutBehavior = (AppBarLayout.Behavior) behavior;
                    // An offset equal to minus the total scroll range fully collapses the bar. For
                    // a range of 600 the offset becomes -600.
                    appBarLayoutBehavior.setTopAndBottomOffset(- appBarLayout.getTotalScrollRange());
                }
            }

        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (templateFragment != null && templateFragment.isVisible()) {
            templateFragment.initView();
        }
        if (tutorialFragment != null && tutorialFragment.isVisible()){
            tutorialFragment.initView();
        }
    }

    private void initStatistics(){
        statistics = new PersonalPageStatistic(getClass().getSimpleName());
        // The page's start time comes from the app-launch timestamp, and the previous page id
        // comes from a channel lookup keyed by this class's simple name.
        statistics.initWithStartTime(this, AppLaunchStatistics.getInstance().getStartTimestamp());

        final String prePageId = StatManager.getInstance().getChannelOrNull(getClass().getSimpleName());
        statistics.setPrePageId(prePageId);
    }

    private void initTopBarAndPager() {
        topBar = findViewById(R.id.personal_tool_bar);
        topBar.setTitleGravity(Gravity.CENTER);
        topBar.setOperationCallback(new CustomTopBar.OperationCallback() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onFeaturesClick() {
            }
        });
        headerView = findViewById(R.id.personal_header_view);
        headerView.setStatistics(statistics);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.viewpager);
        // The first listener keeps the tab indicator in step with swipes. The second sends page
        // changes to switchTab.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switchTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * A missing user-type extra defaults to 0, which hides the label. Missing strings come back as
     * null, and the header setters skip them when empty.
     */
    private void readIntentAndBind() {
        // 获取传递过来的数据并绑定显示
        Intent intent = getIntent();
        avatarUrl = intent.getStringExtra("source_user_avatar");
        soloopId = intent.getStringExtra("source_user_soloop_id");
        username = intent.getStringExtra("source_username");
        userType = intent.getIntExtra("source_user_type", 0);
        enterSourceTab = intent.getStringExtra("enter_source_tab");
        enterSource = intent.getStringExtra("enter_source");

        headerView.setPersonalName(username);
        headerView.setPersonalSoloopId(soloopId);
        headerView.setAvatarUrl(avatarUrl);
        headerView.setIntelligentLabelVisibilityByType(userType);
        // The header gets the signed-in id so its own click reports can fill soloop_id, is_logined
        // and is_owner.
        headerView.setUserSoloopId(mUserInfoProvider.getUserInfo().getSoloopId());

        topBar.setTitle(username);
        // This comes last because the enter report reads the fields set above.
        reportEnter();
    }

    private void initAppBar() {
        appBarLayout = findViewById(R.id.app_bar_layout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Alpha is the share of the scroll range already collapsed, clamped to 0 to 1.
                // With a range of 300, an offset of -150 gives 0.5 and -300 gives 1.
                float alpha = Math.abs(verticalOffset * 1.0F / appBarLayout.getTotalScrollRange());
                if (alpha < 0) {
                    alpha = 0;
                }
                if (alpha > 1) {
                    alpha = 1;
                }
                topBar.setBackGroundAlpha(alpha);
                topBar.setTitleAlpha(alpha);
            }
        });
    }

    /**
     * Every tab is added before the selection listener is registered, so selecting the first tab
     * by default sends no tab_select report. The offscreen limit equals the tab count, so both
     * pages stay alive, and BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the current one.
     */
    public void setupTabs() {
        initTabInfos();
        viewPager.setOffscreenPageLimit(tabInfos.size());
        currentTabIndex = 0;
        for (int i = 0; i < tabInfos.size(); i++) {
            TextView tabView = (TextView) LayoutInflater.from(this).inflate(R.layout.personal_tab_custom_view, null);
            tabView.setText(tabInfos.get(i).getTitle());
            TabLayout.Tab tab = tabLayout.newTab().setCustomView(tabView);
            tab.setTag(tabInfos.get(i).getTag());
            tabLayout.addTab(tab, currentTabIndex == i);
        }
        viewPager.setAdapter(new PersonalPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabSelectTime = System.currentTimeMillis();
                // Moving the pager also fires onPageSelected, which reaches switchTab.
                viewPager.setCurrentItem(tab.getPosition());
                // Tab tags map to report ids: "template_fragment" to "template_tab",
                // "tutorial_fragment" to "tutorial_tab", anything else to "".
                String tabId = "template_fragment".equals(tab.getTag()) ?
                        "template_tab" : "tutorial_fragment".equals(tab.getTag()) ?
                        "tutorial_tab" : "";
                StatisticsEvent event = statistics.createEvent("tab_select");
                event.putParam("tab_id", tabId);
                fillEventParams(event);
                statistics.dispatchReport(new BaseStatistic.EventReport(event));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Tab positions index straight into fragments, so the fragment order must match
                // the order of tabInfos.
                final Fragment fragment = fragments.get(tab.getPosition());
                if (fragment instanceof IFragment) {
                    final IFragment iFragment = (IFragment) fragment;
                    iFragment.initView();
                }
                tabUnselectTime = System.currentTimeMillis();
                String tabId = "template_fragment".equals(tab.getTag()) ?
                        "template_tab" : "tutorial_fragment".equals(tab.getTag()) ?
                        "tutorial_tab" : "";
                StatisticsEvent event = statistics.createEvent("tab_duration");
                event.putParam("tab_id",tabId);
                // Before any selection the duration runs from the last onResume. For example,
                // resume at 10000 and unselect at 14500 gives 4500, and after a select at 12000 it
                // gives 2500.
                event.putParam("page_duration"
                        , String.valueOf(0L == tabSelectTime ?
                                tabUnselectTime - resumeTime:
                                tabUnselectTime - tabSelectTime));
                fillEventParams(event);
                statistics.dispatchReport(new BaseStatistic.EventReport(event));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * The list order sets the tab positions. The titles start in their quantity-1 form, and
     * updateTabCounts can later replace them with text that includes a count.
     */
    private void initTabInfos(){
        tabInfos = new ArrayList<>();
        //设置template tab
        tabInfos.add(new PersonalTabInfo(getResources().getQuantityString(R.plurals.make_same_video_template, 1), "template_fragment"));
        //设置tutorial tab
        tabInfos.add(new PersonalTabInfo(getResources().getQuantityString(R.plurals.make_same_video_tutorial, 1), "tutorial_fragment"));
    }

    /**
     * Both fragments get the same soloop_id and differ by tabType (0 for templates, 1 for
     * tutorials) and by key_personal_tab_type, which matches the tab tags. They are added in tab
     * order.
     */
    private void createFragments() {
        int totalTabHeight = tabLayout.getHeight();
        fragments = new ArrayList<>();
        if (templateFragment == null) {
            templateFragment = new TemplateListFragment();
            Bundle args = new Bundle();
            args.putString("soloop_id", soloopId);
            args.putBoolean("isDefaultPage", false);
            args.putInt("tabType", 0);
            args.putBoolean("clickable", false);
            args.putString("key_from", "from_personal_page");
            args.putString("key_personal_tab_type", "template_fragment");
            args.putInt("totalTabHeight", totalTabHeight);
            templateFragment.setArguments(args);
            fragments.add(templateFragment);
        }
        if (tutorialFragment == null){
            tutorialFragment = new TemplateListFragment();
            Bundle args = new Bundle();
            args.putString("soloop_id", soloopId);
            args.putBoolean("isDefaultPage", false);
            args.putInt("tabType", 1);
            args.putString("key_from", "from_personal_page");
            args.putBoolean("clickable", false);
            args.putString("key_personal_tab_type", "tutorial_fragment");

            args.putInt("totalTabHeight", totalTabHeight);
            tutorialFragment.setArguments(args);
            fragments.add(tutorialFragment);
        }
    }

    /**
     * Repeated indexes are ignored. Every change calls refreshData on templateFragment and records
     * the new index. When this is called from onPageSelected, the pager is already at the index.
     */
    private void switchTab(int index) {
        if (currentTabIndex != index) {
            viewPager.setCurrentItem(index, true);
            templateFragment.refreshData();
            currentTabIndex = index;
        }
    }

    /**
     * A linear scan of the tabs that returns null for an empty tag or when no tab matches.
     */
    private TabLayout.Tab findTabByTag(String tabTag){
        if (TextUtils.isEmpty(tabTag))
            return null;
        for (int i = 0; i < tabLayout.getTabCount(); i++){
            if (tabTag.equals(tabLayout.getTabAt(i).getTag())){
                return tabLayout.getTabAt(i);
            }
        }
        return null;
    }

    /**
     * Each title becomes the plural form for its count followed by the number, for example the
     * form for 3 plus " 3". A missing tab, or one whose custom view is not a TextView, is skipped.
     */
    private void updateTabCounts(int templateCount, int tutorialCount){
        TabLayout.Tab templateTab = findTabByTag("template_fragment");
        if (null != templateTab && templateTab.getCustomView() instanceof  TextView){
            String templateTabText = getResources().getQuantityString(R.plurals.make_same_video_template, templateCount)
                    + " " + templateCount;
            ((TextView)(templateTab.getCustomView())).setText(templateTabText);
        }
        TabLayout.Tab tutorialTab = findTabByTag("tutorial_fragment");
        if (null == tutorialTab){
            return;
        }
        if (tutorialTab.getCustomView() instanceof  TextView){
            String tutorialTabText = getResources().getQuantityString(R.plurals.make_same_video_tutorial, tutorialCount)
                    + " "  + tutorialCount;
            ((TextView)(tutorialTab.getCustomView())).setText(tutorialTabText);
        }
    }


    public void loadTypeCounts() {
        // The repository stream is wrapped as LiveData, so results arrive only while this
        // activity's lifecycle allows.
        final LiveData<Resource<List<TypeVideoCntVO>>> liveData = LiveRxStreams.toLiveData(TemplateRepository.getInstance().fetchTypeVideoCounts(soloopId, false));
        liveData.observe(this, new Observer<Resource<List<TypeVideoCntVO>>>() {
            @Override
            public void onChanged(Resource<List<TypeVideoCntVO>> listResource) {
                if (listResource.status == Status.SUCCESS) {
                    Debugger.logDebug("PersonalPageActivity", "onChanged, status is success");
                    if (listResource.data != null) {
                        List<TypeVideoCntVO> typeVideoCntVOList = listResource.data;
                        // Counts are picked by type: 0 for templates and 1 for tutorials. A type
                        // that is missing stays 0, and a later entry of the same type overwrites
                        // an earlier one. For example, [{type 1, count 5}] gives 0 and 5. Each
                        // count is cast to int.
                        if (typeVideoCntVOList.size() > 0) {
                            int templateCount = 0;
                            int tutorialCount = 0;
                            for (int i = 0; i < typeVideoCntVOList.size(); i++) {
                                TypeVideoCntVO videoCntVO = typeVideoCntVOList.get(i);
                                if (videoCntVO.getType() == 0) {
                                    templateCount = (int) videoCntVO.getCount();
                                }
                                if (videoCntVO.getType() == 1) {
                                    tutorialCount = (int) videoCntVO.getCount();
                                }
                            }
                            updateTabCounts(templateCount, tutorialCount);
                            StatisticsEvent event = statistics.createEvent("enter");
                            event.putParam("template_cnt", String.valueOf(templateCount));
                            event.putParam("tutorial_cnt", String.valueOf(tutorialCount));
                            statistics.dispatchReport(new BaseStatistic.EventReport(event));
                        }
                    } else {
                        Debugger.logDebug("PersonalPageActivity", "onChanged, status is success but data is null");
                    }
                } else if (listResource.status == Status.EMPTY || listResource.status == Status.ERROR) {
                    // EMPTY and ERROR are only logged, and any other status is ignored.
                    Debugger.logDebug("PersonalPageActivity", "onChanged, status is not success");
                }
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is the baseline for both the page-duration and the first tab-duration reports.
        resumeTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseTime = System.currentTimeMillis();
        StatisticsEvent event = statistics.createEvent("duration");
        // Time visible in ms is the pause time minus the last resume time.
        event.putParam("page_duration", String.valueOf((pauseTime - resumeTime)));
        fillEventParams(event);
        event.putParam("is_talent", String.valueOf(userType));
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The enter-source parameters are added only when the intent carried non-empty values.
     */
    private void reportEnter(){
        StatisticsEvent event = statistics.createEvent("enter");
        event.putParam("is_talent", String.valueOf(userType));
        fillEventParams(event);
        if(!TextUtils.isEmpty(enterSource)) {
            event.putParam("enter_source",enterSource);
        }
        if(!TextUtils.isEmpty(enterSourceTab)) {
            event.putParam("enter_source_tab",enterSourceTab);
        }
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * The signed-in id is read from the provider on every call, so the report reflects the current
     * login. is_logined is true when that id is not "", and is_owner is true when it equals the
     * viewed soloopId, for example "123" and "123".
     */
    public void fillEventParams(StatisticsEvent event){
        event.putParam("is_talent", String.valueOf(userType));
        event.putParam("viewee_soloop_id" , soloopId);
        event.putParam("soloop_id" , mUserInfoProvider.getUserInfo().getSoloopId());
        event.putParam("is_logined", String.valueOf(!mUserInfoProvider.getUserInfo().getSoloopId().equals("")));
        event.putParam("is_owner", String.valueOf(soloopId.equals(mUserInfoProvider.getUserInfo().getSoloopId())));
    }

    /**
     * Pages are shown and hidden rather than destroyed. destroyItem only hides its fragment and
     * skips super, so the fragment stays attached, and instantiateItem shows it again after super
     * returns it.
     */
    private class PersonalPagerAdapter extends FragmentPagerAdapter {

        private FragmentManager fragmentManager;

        public PersonalPagerAdapter(FragmentManager fm, int behavior) {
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
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // commitAllowingStateLoss lets the transaction commit even after the activity has
            // saved its state.
            fragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss();
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Fragment fragment = fragments.get(position);
            fragmentManager.beginTransaction().hide(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Holds one tab's title and its tag. The tag is compared with the fragment key strings in the
     * tab listeners and in findTabByTag.
     */
    public class PersonalTabInfo{
        private CharSequence title;
        private String tag;

        PersonalTabInfo(CharSequence title, String tag){
            this.title = title;
            this.tag = tag;
        }

        public CharSequence getTitle() {
            return title;
        }

        public String getTag() {
            return tag;
        }
    }

}
