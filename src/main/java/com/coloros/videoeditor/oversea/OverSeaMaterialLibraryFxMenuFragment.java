/*
 * Hosts the overseas effect material library: a tab strip and a view pager with one category
 * fragment per effect category. Categories come from the VideoFxManager cache when it has them.
 * Otherwise FxPresenter fetches them over the network and answers through showCategories, or
 * through loadIconDrawable on failure. Both paths rebuild the tabs and the fragments together, so
 * categoryList, the tabs and categoryFragments share the same indices. Tab selection and page
 * swipes keep each other in sync, and the lifecycle callbacks report statistics for the selected
 * category on entry, tab change, pause and hide.
 */
package com.coloros.videoeditor.oversea;

import android.app.Activity;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.coloros.common.ui.DataLoadView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.manager.VideoFxManager;
import com.coloros.videoeditor.resource.room.entity.FxEntity;
import com.coloros.videoeditor.videofx.FxPresenter;
import com.coloros.videoeditor.videofx.IFxContract;
import com.coloros.videoeditor.videofx.data.FxCategoryBean;
import com.coloros.videoeditor.videofx.data.FxResponseData;
import com.google.android.material.tabs.TabLayout;
import com.pribelio.statistic.OverseaMaterialLibraryStatisticsHelper;
import com.pribelio.statistic.impl.OverseaMaterialLibraryStatistics;

import java.util.ArrayList;
import java.util.List;

public class OverSeaMaterialLibraryFxMenuFragment extends Fragment implements IFxContract.View {
    private static final String TAG = "OverSeaMaterialLibraryFxMenuFragment_TAG";
    private View coverView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private DataLoadView dataLoadView;
    private ViewPagerAdapter pagerAdapter;
    private IFxContract.Presenter presenter;
    private Activity activity;
    private List<FxCategoryBean> categoryList = new ArrayList<>();
    /**
     * Holds one fragment for each entry of categoryList, at the same index; the pager adapter
     * serves its pages straight from this list.
     */
    private List<OverseaFxCategoryFragment> categoryFragments = new ArrayList<>();
    /**
     * Set once the entry statistics have been sent, so rebuilding the tabs does not send them
     * again.
     */
    private boolean statisticsReported = false;
    /**
     * Limits the default tab choice to the first category list that is built; later reloads keep
     * whichever tab is current.
     */
    private boolean defaultTabSelected = false;
    /**
     * False while a network request is pending. onResume resyncs the pager only after categories
     * or an error have arrived.
     */
    private boolean categoryLoadFinished = false;
    /**
     * True between onResume and onPause. Tab selections made outside that window report no
     * statistics.
     */
    private boolean resumed = false;
    private OverseaMaterialLibraryStatistics statistics;
    private String enterType;
    /**
     * Category id requested through the tabid query parameter. It stays 0 when the parameter is
     * absent or never parses.
     */
    private int tabId;
    private boolean statisticsFlag = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.oversea_fragment_material_library_fx_menu, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        statistics = new OverseaMaterialLibraryStatistics(getContext());
        activity = getActivity();
        parseArguments();
        initViews(view);
        parseArguments();
        // The presenter reaches this view through setPresenter, which must happen before loadData;
        // otherwise no network request is made.
        new FxPresenter(this);
        loadData();
    }

    /**
     * Reads the entry type, which defaults to an empty string, and the category id from the tabid
     * query parameter of the oaps_url argument. For example, a url ending in ?tabid=12 sets tabId
     * to 12. The fragment must have arguments, because getArguments() is dereferenced without a
     * check.
     */
    private void parseArguments() {
        enterType = getArguments().getString("oversea_enter_type", "");
        String oversea_url = getArguments().getString("oaps_url");
        Debugger.logDebug(TAG, "initData uriString:" + oversea_url);
        if (!TextUtils.isEmpty(oversea_url)) {
            Uri uri = Uri.parse(oversea_url);
            String tabidString = uri.getQueryParameter("tabid");
            if (null != tabidString) {
                Debugger.logDebug(TAG, "initData tabid:" + tabidString);
                try {
                    tabId = Integer.parseInt(tabidString);
                } catch (Exception e) {
                    Debugger.logWarn(TAG, "initData number format err");
                }
            }
        }
    }


    @Override
    public void onResume() {
        // An empty list means the first load failed or has not answered yet, so the load is tried
        // again. When categories are already shown, the pager returns to the selected tab without
        // animation, and that category becomes the current statistics material id.
        super.onResume();
        resumed = true;
        // Restarts both timers so that durations reported later count from this resume.
        statistics.setPageStartTime(System.currentTimeMillis());
        statistics.setOperStartTime(System.currentTimeMillis());
        if (categoryList.isEmpty()) {
            loadData();
        } else if (categoryLoadFinished) {
            int selectedPosition = tabLayout.getSelectedTabPosition();
            if (selectedPosition == -1) {
                return;
            }
            viewPager.setCurrentItem(selectedPosition, false);
            int categoryId = getSelectedCategoryId();
            if (categoryId == -1) {
                return;
            }
            OverseaMaterialLibraryStatisticsHelper.getInstance().setMaterialId(String.valueOf(categoryId));
        }
    }

    @Override
    public void onPause() {
        // Sends an exit report for the category on screen. Nothing is reported before categories
        // exist.
        super.onPause();
        Debugger.logDebug(TAG, "onPause");
        resumed = false;
        int categoryId = getSelectedCategoryId();
        if (categoryId == -1) {
            Debugger.logDebug(TAG, "onPause no categoryId");
            return;
        }
        reportCategoryExit(String.valueOf(categoryId));
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding is treated like leaving the selected category, and showing again makes that
        // category the current material id. This mirrors onPause and onResume for a fragment
        // swapped by show and hide.
        super.onHiddenChanged(hidden);
        int categoryId = getSelectedCategoryId();
        if (categoryId == -1) {
            return;
        }
        if (hidden) {
            reportCategoryExit(String.valueOf(categoryId));

        } else {
            OverseaMaterialLibraryStatisticsHelper.getInstance().setMaterialId(String.valueOf(categoryId));
        }
    }

    /**
     * Returns -1 when there are no categories, no tab is selected, the selected index is past the
     * end of the list, or the entry is null. Otherwise it returns the id of the category at the
     * selected tab, which relies on the tabs and categoryList sharing indices.
     */
    private int getSelectedCategoryId() {
        if (categoryList == null || categoryList.size() == 0) {
            return -1;
        }
        int selectedPosition = tabLayout.getSelectedTabPosition();
        if (selectedPosition == -1) {
            return -1;
        }
        if (selectedPosition >= categoryList.size()) {
            return -1;
        }
        FxCategoryBean category = categoryList.get(selectedPosition);
        if (category == null) {
            return -1;
        }
        return category.getId();
    }

    @Override
    public void showCategories(List<FxCategoryBean> categories) {
        // Presenter callback for a finished category request. For a null or empty list, the
        // no-effect message is shown only while the fragment is added, because getString needs an
        // attached fragment.
        categoryLoadFinished = true;
        if (categories == null || categories.size() <= 0) {
            Debugger.logError(TAG, "categoryList is null");
            viewPager.setVisibility(View.GONE);
            if (isAdded()) {
                dataLoadView.showNoData(getString(R.string.oversea_text_no_effect));
            }
            return;
        }
        Debugger.logDebug(TAG, "onCategoryFinish");
        this.categoryList = categories;
        tabLayout.removeAllTabs();
        categoryFragments.clear();
        buildTabs();
        // Selecting the default tab is deferred to a later message on the tab layout's queue,
        // after this rebuild has returned.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                selectDefaultTab();
            }
        });
    }

    /**
     * Example: with tabId 7 and category ids 3, 7 and 9, tab 1 is selected. If no id matches,
     * tabId becomes the first category's id and the method returns without calling select.
     */
    private void selectDefaultTab(){
        if (defaultTabSelected) return;
        if (categoryList == null || categoryList.size() == 0) {
            return;
        }
        defaultTabSelected = true;
        Debugger.logDebug(TAG, "selectTab mFxCategoryList:" + categoryList);
        int defaultSelectedTabPosition = -1;
        for (int i = 0; i < categoryList.size(); i++) {
            if (categoryList.get(i).getId() == tabId) {
                tabId = categoryList.get(i).getId();
                defaultSelectedTabPosition = i;
                break;
            }
        }
        if (defaultSelectedTabPosition == -1) {
            defaultSelectedTabPosition = 0;
            tabId = categoryList.get(defaultSelectedTabPosition).getId();
            return;
        }

        Debugger.logDebug(TAG, "selectTab defaultSelectedTabPosition = " + defaultSelectedTabPosition);
        TabLayout.Tab tab = tabLayout.getTabAt(defaultSelectedTabPosition);
        if (tab == null) {
            return;
        }
        tab.select();
    }

    @Override
    public void onFxError(int errCode) {
        //unused here
    }

    @Override
    public void loadIconDrawable(int errCode) {
        // Presenter error callback for the category request. It marks loading as finished and
        // shows the load-failed view, whose click listener retries.
        Debugger.logDebug(TAG, "onCategoryError, code = " + errCode);
        categoryLoadFinished = true;
        viewPager.setVisibility(View.GONE);
        dataLoadView.showLoadFailed();
    }

    @Override
    public void setPresenter(IFxContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showFxs(List<FxEntity> list, FxResponseData fxResponseData) {
        //unused here
    }

    /**
     * Cached categories are built and a default tab is chosen at once, without the presenter.
     * Otherwise an offline device gets the no-network view, and an online one starts a request
     * whose answer arrives in showCategories or loadIconDrawable. If setPresenter has not run yet,
     * no request is made.
     */
    private void loadData() {
        List<FxCategoryBean> categories = VideoFxManager.getInstance().getCategories();
        if (categories != null && categories.size() > 0) {
            Debugger.logDebug(TAG, "load category data from cache");
            categoryList = categories;
            tabLayout.removeAllTabs();
            categoryFragments.clear();
            buildTabs();
            selectDefaultTab();
            return;
        }
        if (!NetworkUtils.isConnected(activity)) {
            Debugger.logError(TAG, "load category data network error.");
            viewPager.setVisibility(View.GONE);
            dataLoadView.showNoNetwork();
        } else {
            Debugger.logDebug(TAG, "load category data from net");
            if (presenter != null) {
                categoryLoadFinished = false;
                presenter.loadCategories();
            }
        }
    }

    private void initViews(View view) {
        dataLoadView = (DataLoadView) view.findViewById(R.id.oversea_fragment_material_library_fx_menu_data_load_view);
        // Tapping the no-data, failed or offline state retries the whole load.
        dataLoadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        coverView = view.findViewById(R.id.oversea_fragment_material_cover);
        // Mirrors the cover horizontally for right-to-left layouts.
        if (ScreenUtils.isLayoutRtl(getActivity())) {
            coverView.setRotationY(180);
        }
        tabLayout = (TabLayout) view.findViewById(R.id.tl_oversea_fragment_material_library_fx_menu_tab);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                OverseaMaterialLibraryStatisticsHelper.getInstance().getPageId();
                // Ignores selections that fire while the tabs are being rebuilt, before the
                // matching fragments have been added.
                if (categoryFragments.isEmpty()) {
                    return;
                }
                final int position = tab.getPosition();
                View customView = tab.getCustomView();
                if (customView instanceof TextView && categoryList.size() >= position) {
                    // Switches the page without animation. Statistics follow only while the
                    // fragment is resumed and the helper is enabled; the category id then becomes
                    // the material id, and the operation timer restarts.
                    viewPager.setCurrentItem(position, false);
                    updateTabTypeface(position);
                    if (!resumed) {
                        return;
                    }
                    if (!OverseaMaterialLibraryStatisticsHelper.getInstance().isEnabled()) {
                        return;
                    }
                    FxCategoryBean category = categoryList.get(position);
                    statistics.reportEffectCategory(String.valueOf(category.getId()), position);
                    statistics.setOperStartTime(System.currentTimeMillis());
                    OverseaMaterialLibraryStatisticsHelper.getInstance().setMaterialId(String.valueOf(category.getId()));

                } else {
                    Debugger.logError(TAG, "onTabSelected, tab data error.");
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // The outgoing category fragment clears its position stack and reports its item
                // statistics before the new tab takes over.
                int position = tab.getPosition();
                if (position < categoryFragments.size()) {
                    OverseaFxCategoryFragment fragment = categoryFragments.get(position);
                    if (fragment != null) {
                        fragment.clearPositionStack();

                        int categoryId = fragment.getCategoryId();
                        reportFragmentStatistics(categoryId);
                    }
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        viewPager = (ViewPager) view.findViewById(R.id.vp_oversea_fragment_material_library_fx_menu);
        // A page swipe selects the matching tab, and onTabSelected moves the pager, so both always
        // stay on the same index.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Only the fragment of the visible page reaches the resumed state; the other pages stay at
        // started.
        pagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        viewPager.setAdapter(pagerAdapter);
    }

    private void reportFragmentStatistics(int categoryId) {
        statistics.reportEffectItem(String.valueOf(categoryId));
    }

    private void reportCategoryExit(String categoryId) {
        if (statistics == null) {
            return;
        }
        statistics.reportEffectTab(String.valueOf(categoryId));
    }

    /**
     * Rebuilds one tab and one category fragment per category, in order, so index i of
     * categoryList, the tabs and categoryFragments all match. The tab layout stays invisible
     * during the rebuild, and the load view is hidden once the pages exist. Callers must pass a
     * non-empty categoryList, because reportInitialStatistics reads its first entry.
     */
    private void buildTabs() {
        tabLayout.setVisibility(View.INVISIBLE);
        tabLayout.removeAllTabs();
        for (int i = 0; i < categoryList.size(); i++) {
            TextView customItem = (TextView) LayoutInflater.from(activity).inflate(R.layout.oversea_secondary_tab_custom_view, null);
            if (ResourceUtils.isSimplifiedChinese()) {
                customItem.setText(categoryList.get(i).getZhName());
            } else if (ResourceUtils.isTraditionalChinese()) {
                customItem.setText(categoryList.get(i).getChName());
            } else {
                customItem.setText(categoryList.get(i).getEnName());
            }
            tabLayout.addTab(tabLayout.newTab().setCustomView(customItem));
            OverseaFxCategoryFragment fragment = OverseaFxCategoryFragment.newInstance(categoryList.get(i).getId(), i);
            categoryFragments.add(fragment);
        }
        pagerAdapter.notifyDataSetChanged();
        dataLoadView.setVisibility(View.GONE);
        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        reportInitialStatistics();
    }

    private void reportInitialStatistics() {
        // Sends the entry report once per fragment instance, and only when the statistics page key
        // is "effect", using the first category's id.
        if (statisticsReported) return;
        statisticsReported = true;
        String pageId = OverseaMaterialLibraryStatisticsHelper.getInstance().getPageKey();
        if (pageId.equals("effect")) {
            statistics.reportEnterLocked("effect", String.valueOf(categoryList.get(0).getId()),
                    enterType, statisticsFlag);
        }
    }

    private void updateTabTypeface(int selectedPosition) {
        // The selected tab's text uses a medium sans-serif face, and every other tab uses regular.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null && tab.getCustomView() instanceof TextView) {
                if (selectedPosition == i) {
                    ((TextView) tab.getCustomView()).setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                } else {
                    ((TextView) tab.getCustomView()).setTypeface(Typeface.create("sans-serif-regular", Typeface.NORMAL));
                }
            }
        }
    }

    /**
     * Serves pages from categoryFragments. When a page leaves, its fragment is hidden instead of
     * removed, and it is shown again when the page is instantiated.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager;

        private ViewPagerAdapter(FragmentManager fm, int behavior) {
            super(fm,behavior);
            this.fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            return categoryFragments.get(position);
        }

        @Override
        public int getCount() {
            return categoryFragments.size();
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment)super.instantiateItem(container, position);
            // While the activity is finishing or destroyed, no transaction is committed and the
            // fragment is returned as it is.
            if(activity.isFinishing()) {
                Debugger.logError(TAG, "instantiateItem, activity isFinishing");
                return fragment;
            }
            if(activity.isDestroyed()) {
                Debugger.logError(TAG, "instantiateItem, activity isDestroyed");
                return fragment;
            }
            fragmentManager.beginTransaction().show(fragment).commit();
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if(activity.isFinishing()) {
                Debugger.logError(TAG, "destroyItem, activity isFinishing");
                return;
            }
            if(activity.isDestroyed()) {
                Debugger.logError(TAG, "destroyItem, activity isDestroyed");
                return;
            }
            // Looks up the fragment by position in categoryFragments rather than using the object
            // argument.
            Fragment fragment = categoryFragments.get(position);
            fragmentManager.beginTransaction().hide(fragment).commit();
        }
    }
}
