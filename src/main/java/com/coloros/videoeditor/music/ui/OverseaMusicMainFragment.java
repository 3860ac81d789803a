/*
 * Hosts a tabbed music screen: a TabLayout sits above a ViewPager, and its pages come from the
 * shared fragments list, with tab titles and statistics keys in the parallel tabInfos list.
 * onViewCreated builds the three fixed tabs and their pages. It then wires pager and tab listeners
 * so each follows the other, and finally observes the music-library view model and calls load.
 * When a successful response holds a category with a positive task id, showContent appends a
 * fourth tab and page, at most once. Tab touches set a flag so that only touch-driven selections
 * are reported to statistics, and they notify the list pages that they are being left or entered.
 */
package com.coloros.videoeditor.music.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.Status;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.editor.data.music.CategoryVO;
import com.coloros.videoeditor.editor.data.music.MusicMapCategory;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.music.data.category.MusicLibraryResponseData;
import com.coloros.videoeditor.resource.manager.MusicFavoriteManager;
import com.coloros.videoeditor.resource.manager.NarratorFavoriteManager;
import com.coloros.videoeditor.viewmodel.OverseaTabMusicViewModel;
import com.google.android.material.tabs.TabLayout;
import com.pribelio.statistic.impl.OverseaMaterialLibraryStatistics;

import java.util.ArrayList;
import java.util.List;

/**
 * 新音乐界面（国际版）
 *
 */
public class OverseaMusicMainFragment extends Fragment {

    /**
     * Log tag passed to every Debugger call in this fragment.
     */
    private static final String TAG = "OverseaMainMusicFragment";

    // 上面的Tab栏
    private TabLayout tabLayout;

    // viewPager
    private ViewPager viewPager;
    /**
     * Reads its pages straight from the fragments list, so that list must already hold the pages
     * when the adapter is attached.
     */
    private CoverPagerAdapter pagerAdapter;

    private OverseaMaterialLibraryStatistics statistics;

    /**
     * Index i here, tab i in the TabLayout and page i in fragments describe the same tab. The tab
     * statistics look up tabKey by the selected position.
     */
    private List<TabInfo> tabInfos = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Set on ACTION_UP of a tab touch and cleared at the end of every onTabSelected. A category
     * report is therefore sent only when the selection follows a touch, not when a pager swipe
     * selects the tab.
     */
    private boolean tabTouched;

    /**
     * Once true, showContent returns early, so the limit tab is added at most once even if the
     * live data reports success again.
     */
    private boolean limitTabAdded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.oversea_fragment_main_material_music, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created before the listeners are registered, because onTabSelected uses it to report tab
        // clicks.
        statistics = new OverseaMaterialLibraryStatistics(getContext());

        // 初始化界面
        initViews(view);

        // 设置点击事件监听
        setupListeners();

        // Both favorite managers are initialized on every view creation, before the view model
        // load starts.
        MusicFavoriteManager.getInstance().initialize();
        NarratorFavoriteManager.getInstance().init();

        // Observed last, because a success result can append a tab and call notifyDataSetChanged
        // on pagerAdapter, which therefore must already exist.
        observeViewModel();
    }

    private void initViews(View view) {
        tabLayout = view.findViewById(R.id.tl_oversea_fragment_main_music_tab);
        viewPager = view.findViewById(R.id.vp_oversea_fragment_main_music);
        // addTabs fills fragments before the adapter is created, so getCount returns 3 on the
        // first attach.
        addTabs();

        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is moved to resumed;
        // the other pages stay at most started.
        pagerAdapter = new CoverPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        viewPager.setAdapter(pagerAdapter);
    }

    private void addTabs() {

        // The keys "library", "favorites" and "import" are the tabKey values sent with tab click
        // statistics.
        tabInfos.add(new TabInfo("library", getString(R.string.editor_music_library)));
        tabInfos.add(new TabInfo("favorites", getString(R.string.editor_collect)));
        tabInfos.add(new TabInfo("import", getString(R.string.editor_video_music_import_music)));

        LayoutInflater layoutInflater = LayoutInflater.from(tabLayout.getContext());

        for (int i = 0; i < tabInfos.size(); i++) {

            TabInfo cur = tabInfos.get(i);

            // Each tab uses the same custom layout, and its title goes into tv_tab_type.
            View tabItemView = layoutInflater.inflate(R.layout.oversea_theme_video_custom_view, tabLayout, false);
            TabLayout.Tab tab = tabLayout.newTab().setCustomView(tabItemView);
            TextView tvTabType = tabItemView.findViewById(R.id.tv_tab_type);
            tvTabType.setText(cur.title);
            tabLayout.addTab(tab);
            // The tab's index is captured so the touch listener knows which page is being entered.
            final int tabIndex = i;
            // Returns false so TabLayout still handles the touch and selects the tab. At ACTION_UP
            // that selection has not happened yet, so getSelectedTabPosition still gives the tab
            // being left.
            tab.view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        tabTouched = true;

                        if (fragments == null) {
                            return false;
                        }
                        // The tab being left is told through onTabChanged(currentPosition, -1).
                        // This happens only if its page is a BaseNetMusicFragment with a current
                        // list fragment.
                        int currentPosition = tabLayout.getSelectedTabPosition();
                        if (currentPosition >= 0 && currentPosition < fragments.size()) {
                            // getItem returns the existing entry in fragments, so the notified
                            // page is the live instance.
                            Fragment fragment = pagerAdapter.getItem(currentPosition);
                            if (fragment instanceof BaseNetMusicFragment) {
                                MusicListFragment tabFragment = ((BaseNetMusicFragment) fragment).getCurrentFragment();
                                if (tabFragment != null) {
                                    tabFragment.onTabChanged(currentPosition, -1);
                                }
                            }
                        }

                        // The tab being entered gets onSelected on its current list fragment. The
                        // index is checked against fragments because pages and tabs are added
                        // separately.
                        if (tabIndex < fragments.size()) {
                            Fragment fragment = pagerAdapter.getItem(tabIndex);
                            if (fragment instanceof BaseNetMusicFragment) {
                                MusicListFragment tabFragment = ((BaseNetMusicFragment) fragment).getCurrentFragment();
                                if (tabFragment != null) {
                                    tabFragment.onSelected();
                                }
                            }
                        }
                    }

                    return false;
                }
            });
        }

        fragments.add(new OverseaMusicTabFragment());
        fragments.add(new OverseaCollectMusicFragment());
        fragments.add(new OverseaImportMusicFragment());

        viewPager.setCurrentItem(0);
    }

    private void observeViewModel() {
        // ViewModelProviders.of(this) scopes the view model to this fragment, so this load runs
        // separately from the one in each page's own view model.
        OverseaTabMusicViewModel viewModel = ViewModelProviders.of(this).get(OverseaTabMusicViewModel.class);
        viewModel.getLiveData().observe(this, new Observer<Resource<MusicLibraryResponseData>>() {
            @Override
            public void onChanged(Resource<MusicLibraryResponseData> bean) {
                handleResource(bean);
            }

            public void handleResource(Resource<MusicLibraryResponseData> resource) {
                Debugger.logDebug(TAG, "onChanged bean:" + resource);

                Status status = resource.status;
                MusicLibraryResponseData data = resource.data;
                // Only SUCCESS is acted on here; LOADING, EMPTY and ERROR results are ignored by
                // this fragment.
                if (status == Status.SUCCESS) {
                    showContent(resource);
                }
            }
        });

        // Triggers the fetch after the observer is registered, so the result reaches
        // handleResource.
        viewModel.load();
    }

    private void setupListeners() {


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                Debugger.logDebug(TAG, "onPageSelected position:" + i);
                // Keeps the tab in step with a swiped page. It returns when the two already match,
                // which stops onTabSelected and onPageSelected from driving each other again. A
                // negative value means no tab is selected, and nothing is changed then.
                int position = tabLayout.getSelectedTabPosition();
                if (position == i) {
                    return;
                }

                if (position < 0) {
                    return;
                }

                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    tabLayout.selectTab(tab);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Moves the pager to the selected tab without smooth scrolling. The resulting
                // onPageSelected then sees equal positions and returns.
                int position = tabLayout.getSelectedTabPosition();
                Debugger.logDebug(TAG, "onTabSelected position:" + position);
                int item = viewPager.getCurrentItem();
                if (item != position) {
                    viewPager.setCurrentItem(position, false);
                }

                // Reports the tab's key and position only when a touch preceded the selection and
                // the position has a TabInfo.
                if (tabTouched) {
                    if (tabInfos.size() > position) {
                        // 点击tab埋点
                        statistics.reportMusicCategory(tabInfos.get(position).tabKey, position);
                    }
                }
                tabTouched = false;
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
     * Adds a "limit" tab when any category has a task. It returns at the first missing level:
     * data, category map, or an empty list. Example: task ids 0, 0, 7 stop the scan at 7, and a
     * tab is appended at index 3 after the three fixed ones.
     */
    private void showContent(Resource<MusicLibraryResponseData> resource) {

        MusicLibraryResponseData bean = resource.data;
        if (bean == null) {
            Debugger.logDebug(TAG, "showContent bean null");
            return;
        }

        MusicMapCategory musicMapCategory = bean.getCategory();
        if (musicMapCategory == null) {
            Debugger.logDebug(TAG, "showContent musicMapCategory null");
            return;
        }

        List<CategoryVO> categoryVOList = musicMapCategory.getCategoryVOList();
        if (categoryVOList == null || categoryVOList.size() == 0) {
            Debugger.logDebug(TAG, "showContent categoryVOList null");
            return;
        }

        // Returns if an earlier success already added the tab; a second response never adds
        // another one.
        if (limitTabAdded) {
            return;
        }
        for (CategoryVO category : categoryVOList) {
            if (category.getMaterialTaskId() > 0) {
                limitTabAdded = true;
                break;
            }
        }

        if (limitTabAdded) {
            tabInfos.add(new TabInfo("import", getString(R.string.limit)));
            LayoutInflater layoutInflater = LayoutInflater.from(tabLayout.getContext());
            // Index of the just-added TabInfo; after the three fixed tabs this is 3. It is
            // captured by the touch listener below.
            int tabIndex = tabInfos.size() - 1;
            TabInfo cur = tabInfos.get(tabIndex);

            View tabItemView = layoutInflater.inflate(R.layout.oversea_theme_video_custom_view, tabLayout, false);
            TabLayout.Tab tab = tabLayout.newTab().setCustomView(tabItemView);
            TextView tvTabType = tabItemView.findViewById(R.id.tv_tab_type);
            tvTabType.setText(cur.title);
            tabLayout.addTab(tab);
            Debugger.logDebug(TAG, "index" + tabIndex);
            // Same touch handling as the fixed tabs: it notifies the page being left, then the
            // page being entered.
            tab.view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        tabTouched = true;

                        if (fragments == null) {
                            return false;
                        }
                        int currentPosition = tabLayout.getSelectedTabPosition();
                        if (currentPosition >= 0 && currentPosition < fragments.size()) {
                            Fragment fragment = pagerAdapter.getItem(currentPosition);
                            if (fragment instanceof BaseNetMusicFragment) {
                                MusicListFragment tabFragment = ((BaseNetMusicFragment) fragment).getCurrentFragment();
                                if (tabFragment != null) {
                                    tabFragment.onTabChanged(currentPosition, -1);
                                }
                            }
                        }

                        if (tabIndex < fragments.size()) {
                            Fragment fragment = pagerAdapter.getItem(tabIndex);
                            if (fragment instanceof BaseNetMusicFragment) {
                                MusicListFragment tabFragment = ((BaseNetMusicFragment) fragment).getCurrentFragment();
                                if (tabFragment != null) {
                                    tabFragment.onSelected();
                                }
                            }
                        }
                    }

                    return false;
                }
            });

            // The page is appended before notifyDataSetChanged, so getCount grows to 4 together
            // with the tab count.
            fragments.add(new OverseaLimitMusicTabFragment());
            pagerAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Pages come from the outer fragments list by index. Pages are shown and hidden with fragment
     * transactions instead of being detached.
     */
    private class CoverPagerAdapter extends FragmentPagerAdapter {

        private FragmentManager fragmentManager;

        public CoverPagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
            this.fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Every instantiation commits a show transaction, so a page hidden by destroyItem
            // becomes visible again when the pager brings it back.
            fragmentManager.beginTransaction().show(fragment).commit();
            return fragment;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // super is not called, so the fragment is not detached or removed; it is only hidden
            // through its own transaction.
            Fragment fragment = fragments.get(position);
            fragmentManager.beginTransaction().hide(fragment).commit();
        }
    }

    /**
     * Holds the statistics key and the displayed title for one tab.
     */
    static final class TabInfo {
        String tabKey;
        String title;

        public TabInfo(String tabKey, String title) {
            this.tabKey = tabKey;
            this.title = title;
        }
    }
}
