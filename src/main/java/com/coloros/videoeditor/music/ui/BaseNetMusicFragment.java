/*
 * Hosts a tab strip over a ViewPager of music list pages and fills both from categories that a
 * presenter loads. Resuming or unhiding with no pages, or tapping the load view, calls
 * requestCategory. It checks the in-flight flag and the network, then asks the presenter, which
 * answers through showCategories or showError. showCategories calls showCategoryTabs, where
 * subclasses can add tabs with their pages through addLibraryTab or addBaseTab, then selects the
 * default tab. Tab i and pager page i both map to fragments.get(i), and currentTabIndex and
 * selectedIndex track which page is current.
 */
package com.coloros.videoeditor.music.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.ui.DataLoadView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.base.BaseFragment;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.music.AudioPlayerWrapper;
import com.coloros.videoeditor.music.MusicLibraryContract;
import com.coloros.videoeditor.music.data.category.BaseCategoryInfo;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 配乐库基础UI框架Fragment
 *
 */
public abstract class BaseNetMusicFragment extends BaseFragment implements
            MusicLibraryContract.View,IMusicFavoriteClickListener,MusicListFragment.MusicFragmentListener {

    /**
     * Log tag passed to every Debugger call in this class.
     */
    private static final String TAG = "BaseNetMusicFragment";

    protected TabLayout tabLayout;// Tab装饰层
    private DataLoadView dataLoadView;// 无网或失败
    protected View tabContainer;// Tab装饰容器
    protected View favoriteTipLayout;

    private ViewPager viewPager;// 内容展示层
    /**
     * Tab last selected through the tab listener or selectCurrentTab; getCurrentFragment and the
     * activate and deactivate methods read it as an index into fragments.
     */
    private int currentTabIndex = 0;
    /**
     * Set just before the presenter call and cleared in showCategories, showError and onDestroy,
     * so resume, unhide and retry taps cannot start a second request while one is pending.
     */
    private boolean requestInFlight = false;
    private MusicLibraryContract.Presenter mPresenter;
    private ViewPagerAdapter viewPagerAdapter;
    /**
     * Pages in the order their tabs were appended; the pager adapter reads it for page count and
     * content.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Pager page last selected, kept so the page-change listener can tell the page being left that
     * it lost focus.
     */
    private int selectedIndex;

    /**
     * 标识库音乐的tab样式
     */
    private boolean isLibraryTabStyle = false;

    /**
     * Delete/rename dialog of the subclasses; closed when another tab is selected.
     */
    protected CustomAlertDialog dialog;

    /**
     * The layout is not attached here, because the fragment manager attaches the returned view
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recommend_music, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Wires the load view, pager and tab listeners, then adds placeholder tabs until categories
     * arrive.
     */
    protected void initViews(final View view) {
        tabLayout = view.findViewById(R.id.recommend_music_tab);
        tabContainer = view.findViewById(R.id.recommend_tab_layout);
        favoriteTipLayout = view.findViewById(R.id.music_favorite_tip_layout);
        dataLoadView = (DataLoadView) view.findViewById(R.id.music_unavailable_layout);
        // A retry tap goes through requestCategory, so the in-flight and network checks still
        // apply.
        dataLoadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCategory();
            }
        });
        View tabViewContainer = view.findViewById(R.id.music_tab_bg);
        // In right-to-left layouts the tab background is swapped for a mirrored drawable.
        if (ScreenUtils.isLayoutRtl(getContext())) {
            tabViewContainer.setBackgroundResource(R.drawable.music_tab_layout_bg_rtl);
        }
        viewPager = (ViewPager) view.findViewById(R.id.recommend_music_pager);
        // isCompactLayout is false here, so the pager gets the dp_80 bottom padding unless a
        // subclass overrides it.
        if (isCompactLayout()) {
            viewPager.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.dp_12));
        } else {
            viewPager.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.dp_80));
        }
        if (viewPager != null) {
            // With this behavior only the page on screen reaches the resumed state; the others
            // stay started.
            viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            viewPager.setAdapter(viewPagerAdapter);
            // The base listener keeps the tab strip in step with swipes, and this override first
            // notifies the page being left. Example: swiping from page 1 to page 2 calls
            // getFragment(1).onTabChanged(-1, 1), then sets selectedIndex to 2.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {
                @Override
                public void onPageSelected(int position) {
                    if (selectedIndex != position) {
                        MusicListFragment musicListFragment = getFragment(selectedIndex);
                        if (musicListFragment != null) {
                            musicListFragment.onTabChanged(-1, selectedIndex);
                        }
                    }
                    selectedIndex = position;
                    // The super call moves the tab indicator and selects the matching tab, which
                    // then runs onTabSelected.
                    super.onPageSelected(position);
                }
            });
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Placeholder tabs use ImageView custom views, so selecting one is ignored; only
                // TextView tabs made by addTab go on.
                if (!(tab.getCustomView() instanceof TextView)) {
                    Debugger.logDebug(TAG,"onTabSelected, tab data error.");
                    return;
                }
                // false jumps straight to the page with no smooth scroll.
                viewPager.setCurrentItem(tab.getPosition(),false);
                // Only base-style tabs get their typeface switched here.
                if (!isLibraryTabStyle) {
                    updateTabTypeface(tab.getPosition());
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // currentTabIndex still holds the previous tab at this point, so
                // activateCurrentFragment resets playback on that tab's page; the index is updated
                // on the next line.
                activateCurrentFragment();
                currentTabIndex = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (!(tab.getCustomView() instanceof TextView)) {
                    Debugger.logDebug(TAG,"onTabSelected, tab data error.");
                    return;
                }
                // Casts the page at the same index, which relies on each TextView tab having a
                // page at its position in fragments.
                MusicListFragment fragment = (MusicListFragment) fragments.get(tab.getPosition());
                fragment.reportMoreMusicClick();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Six placeholder tabs are shown until showCategoryTabs removes all tabs.
        int count = 6;
        // The placeholders have no pages, so getFragment returns null for their positions until
        // real tabs replace them.
        for (int i = 0; i < count; i++) {
            ImageView iconView = (ImageView)LayoutInflater.from(view.getContext())
                    .inflate(R.layout.editor_library_tab_custom_view, null);
            iconView.setImageResource(R.drawable.icon_sticker_category_default);
            TabLayout.Tab tab = tabLayout.newTab().setCustomView(iconView);
            tabLayout.addTab(tab);
            bindTabTouchListener(tab);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Categories load only while no pages exist; once pages exist, resuming does not reload
        // them.
        if (fragments.size() <= 0) {
            requestCategory();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Same check as onResume, for when the fragment is shown again after being hidden.
        if (!hidden && fragments.size() <= 0) {
            requestCategory();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the flag so a request left unanswered does not keep blocking new ones.
        requestInFlight = false;
    }

    /**
     * With no network it shows the no-network view without setting the flag, so a later retry can
     * try again. With no presenter it skips the network check and builds tabs from a null list.
     */
    private void requestCategory() {
        if (requestInFlight) {
            Debugger.logDebug(TAG, "requestCategory, last loading not finish");
            return;
        }
        if (mPresenter != null) {
            if (!NetworkUtils.isConnected(getContext())) {
                Debugger.logError(TAG, "requestCategory, network error.");
                viewPager.setVisibility(View.GONE);
                dataLoadView.setVisibility(View.VISIBLE);
                dataLoadView.showNoNetwork();
                return;
            }
            requestInFlight = true;
            mPresenter.requestCategory();
        } else {
            showCategoryTabs(null);
            selectCurrentTab();
        }
    }

    /**
     * Removes every tab, the placeholders included, and swaps the load view for the pager.
     * Overriding methods get the category list, which is null when no presenter is set.
     */
    protected void showCategoryTabs(List<BaseCategoryInfo> categoryInfoList) {
        tabLayout.removeAllTabs();
        viewPager.setVisibility(View.VISIBLE);
        dataLoadView.setVisibility(View.GONE);
    }

    /**
     * notifyDataSetChanged comes first so the adapter counts the pages just added. selectedIndex
     * is set to the default tab before the pager moves, so the page-change listener sees no change
     * and notifies no page.
     */
    private void selectCurrentTab() {
        viewPagerAdapter.notifyDataSetChanged();
        currentTabIndex = getDefaultTabIndex();
        TabLayout.Tab tab = tabLayout.getTabAt(currentTabIndex);
        tabLayout.selectTab(tab);
        selectedIndex = currentTabIndex;
        viewPager.setCurrentItem(selectedIndex);
    }

    /**
     * The listener runs before the tab's own click handling, so on lift currentTabIndex still
     * names the selected tab and that page gets onTabChanged. Returning false lets the click still
     * select the tab.
     */
    private void bindTabTouchListener(TabLayout.Tab tab) {
        tab.view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //处理tabItem抬起场景
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    int position = currentTabIndex;
                    MusicListFragment listFragment = getCurrentFragment();
                    if (listFragment != null) {
                        listFragment.onTabChanged(-1, position);
                    }
                }
                return false;
            }
        });
    }

    /**
     * 添加配乐库样式的tab
     */
    protected void addLibraryTab(int index,String category, String title) {
        // The flag is shared by all tabs, so the style of the last tab added decides whether
        // typefaces are switched.
        isLibraryTabStyle = true;
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.music_library_tab_custom_view,null);
        addTab(index,category, title, (TextView)layout);
    }

    protected void addBaseTab(int index,String category, String title) {
        isLibraryTabStyle = false;
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.music_base_tab_custom_view,null);
        addTab(index,category, title, (TextView)layout);
    }


    /**
     * 添加tab及其对应的音乐列表页
     */
    protected void addTab(int index,String category, String title, TextView tabItemView) {
        // Subclass hook that runs on the tab view before its title is set.
        prepareTabView(tabItemView);
        tabItemView.setText(title);
        TabLayout.Tab tab = tabLayout.newTab().setCustomView(tabItemView);
        tabLayout.addTab(tab);
        bindTabTouchListener(tab);

        ArrayList<String> musicPathList = null;
        boolean isRecommendMusic = false;
        if (getArguments() != null) {
            musicPathList = getArguments().getStringArrayList("music_path_list");
            isRecommendMusic = getArguments().getBoolean("is_narrator", false);
        }
        MusicListFragment fragment = MusicListFragment.newInstance(index,category,title,
                musicPathList, isRecommendMusic, this);
        fragment.setFromEditor(isCompactLayout());
        fragment.setSourceTag(sourceTag);
        fragment.setSourceName(sourceName);
        fragment.setPosition(position);
        fragment.setMusicSelectListener(musicSelectListener);
        fragment.setEditorEngine(editorEngine);
        fragment.setFavoriteClickListener(this);
        fragments.add(fragment);
    }

    /**
     * Pauses the music the current list is playing.
     */
    public void pausePlay() {
        // Pauses through the shared AudioPlayerWrapper using the current page's player id; does
        // nothing if no page exists at currentTabIndex.
        MusicListFragment listFragment = getCurrentFragment();
        if (listFragment != null) {
            AudioPlayerWrapper.getInstance().pause(listFragment.getPlayerId());
        }
    }

    public MusicListFragment getCurrentFragment() {
        return getFragment(currentTabIndex);
    }

    /**
     * Returns null for any index outside fragments. Example: with only placeholder tabs fragments
     * is empty, so getFragment(0) is null.
     */
    public MusicListFragment getFragment(int position){
        if (fragments == null){
            return null;
        }
        if (position >= 0 && position<fragments.size()){
            return (MusicListFragment)fragments.get(position);
        }
        return null;
    }

    /**
     * instantiateItem shows the page and destroyItem only hides it without calling super, so pages
     * scrolled away stay attached with their views. The transactions run at once and still go
     * through after state is saved.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager;
        public ViewPagerAdapter(FragmentManager fm,int behavior) {
            super(fm,behavior);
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
            fragmentManager.beginTransaction()
                    .show(fragment)
                    .commitNowAllowingStateLoss();
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Fragment fragment = fragments.get(position);
            fragmentManager.beginTransaction()
                    .hide(fragment)
                    .commitNowAllowingStateLoss();
        }
    }

    /**
     * Gives the selected TextView tab a medium typeface and every other TextView tab a regular
     * one, skipping placeholder tabs.
     */
    private void updateTabTypeface(int selectTabIndex){
        for (int index = 0; index < tabLayout.getTabCount();index++){
            TabLayout.Tab tab = tabLayout.getTabAt(index);
            if (tab != null && tab.getCustomView() instanceof TextView){

                if (selectTabIndex == index){
                    ((TextView)tab.getCustomView()).setTypeface(Typeface.create("sans-serif-medium",Typeface.NORMAL));
                }else {
                    ((TextView)tab.getCustomView()).setTypeface(Typeface.create("sans-serif-regular",Typeface.NORMAL));
                }
            }
        }
    }

    /**
     * Tab and page index that selectCurrentTab selects once tabs are built; it must be a valid tab
     * position.
     */
    protected abstract int getDefaultTabIndex();

    public void activateCurrentFragment() {
        // Only an upper bound check is made; currentTabIndex is expected to be zero or more.
        if (fragments.size() > currentTabIndex) {
            MusicListFragment listFragment = (MusicListFragment) fragments.get(currentTabIndex);
            listFragment.resetPlaybackState();
        }
    }

    public void deactivateCurrentFragment() {
        if (fragments.size() > currentTabIndex) {
            MusicListFragment listFragment = (MusicListFragment) fragments.get(currentTabIndex);
            // Clears the pending downloads of the page at currentTabIndex, if that page exists.
            listFragment.clearPendingDownloads();
        }
    }

    @Override
    public void showCategories(List<BaseCategoryInfo> categoryInfoList) {
        // The flag is cleared before the checks below, so a response dropped because the fragment
        // is detached or its state is saved still allows a new request.
        requestInFlight = false;
        if(!isAdded()){
            Debugger.logError(TAG,"onCategoryFinish, fragment is not add");
            return;
        }

        if(isStateSaved()){
            Debugger.logError(TAG,"onCategoryError, fragment is state saved");
            return;
        }

        // A null or empty list shows the no-music message instead of tabs.
        if(categoryInfoList == null || categoryInfoList.size() <= 0) {
            Debugger.logError(TAG,"music category is null");
            viewPager.setVisibility(View.GONE);
            dataLoadView.setVisibility(View.VISIBLE);
            dataLoadView.showNoData(getString(R.string.editor_more_music_no_music));
            return;
        }

        showCategoryTabs(categoryInfoList);
        selectCurrentTab();
    }

    @Override
    public void showError(int errorType) {
        // As in showCategories, the flag is cleared first, and the failure view appears only while
        // the fragment is added and its state is not saved.
        requestInFlight = false;
        Debugger.logDebug(TAG, "onCategoryError, code = " + errorType);
        if (!isAdded()) {
            Debugger.logError(TAG,"onCategoryError, fragment is not add");
            return;
        }

        if(isStateSaved()){
            Debugger.logError(TAG,"onCategoryError, fragment is state saved");
            return;
        }
        viewPager.setVisibility(View.GONE);
        dataLoadView.setVisibility(View.VISIBLE);
        dataLoadView.showLoadFailed();
    }

    @Override
    public void setPresenter(MusicLibraryContract.Presenter presenter) {
        // Without a presenter, requestCategory builds tabs from a null list instead of loading
        // categories.
        mPresenter = presenter;
    }

    /**
     * Empty hook that subclasses can override to style a tab view before addTab uses it.
     */
    protected void prepareTabView(View tabView) {

    }

    @Override
    public void onFavoriteClick() {

    }

    @Override
    public void onFavoriteStateChanged(boolean favorite) {

    }

    /**
     * Subclasses return true to get the smaller pager padding; the value is also passed to each
     * page through setFromEditor.
     */
    protected boolean isCompactLayout() {
        return false;
    }

}
