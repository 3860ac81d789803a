/*
 * Hosts the overseas sticker library: a tab strip paired with a view pager of category fragments,
 * with statistics reported on tab and lifecycle changes. When the view is created it builds two
 * fixed tabs (all and collection), reads the requested category id from the arguments or from a
 * deep-link uri, and observes a shared category view model that may append a single limit tab.
 * categoryList and fragments are parallel lists indexed by tab position; both the tab listener and
 * the pager adapter read them. When the presenter delivers categories, the list is replaced and a
 * tab matching the requested id is selected on a later frame, which also sends the initial
 * exposure report.
 */
package com.coloros.videoeditor.oversea;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.Status;
import com.coloros.common.ui.DataLoadView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.VideoUtils;
import com.coloros.oversea.category.base.viewmodel.EffectCategoryViewModel;
import com.coloros.oversea.category.sticker.StickerCategoryFragment;
import com.coloros.oversea.category.sticker.StickerCategoryLimitFragment;
import com.coloros.oversea.category.sticker.StickerCategoryViewModel;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.data.HttpResponseData;
import com.coloros.videoeditor.resource.manager.StickerManager;
import com.coloros.videoeditor.resource.room.entity.StickerEntity;
import com.coloros.videoeditor.sticker.IStickerContract;
import com.coloros.videoeditor.sticker.OnStickerListener;
import com.coloros.videoeditor.sticker.OverseaStickerListFragment;
import com.coloros.videoeditor.sticker.StickerPresenter;
import com.coloros.videoeditor.sticker.data.StickerCategoryBean;
import com.coloros.videoeditor.sticker.data.StickerResponseData;
import com.coloros.videoeditor.util.StatisticsHelper;
import com.google.android.material.tabs.TabLayout;
import com.pribelio.statistic.IStatistics;
import com.pribelio.statistic.OverseaMaterialLibraryStatisticsHelper;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.OverseaMaterialLibraryStatistics;

import java.util.ArrayList;
import java.util.List;

public class MainCreateStickerFragment extends Fragment implements
        IStickerContract.View, IStatistics {
    private static final String TAG = "MainCreateStickerFragment";
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Indexed by tab position. It starts with the all and collect entries and is replaced as a
     * whole in onCategoriesLoaded.
     */
    private List<StickerCategoryBean> categoryList = new ArrayList<>();
    /**
     * Pages served by ViewPagerAdapter; its size is the adapter count, so each add must be
     * followed by notifyDataSetChanged.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private DataLoadView dataLoadView;
    private IStickerContract.Presenter presenter;
    private OverseaMaterialLibraryStatistics statistics;
    /**
     * Guards selectDefaultTab against re-entry; the posted runnable in onCategoriesLoaded clears
     * it just before each selection.
     */
    private boolean tabSelecting = false;
    /**
     * Records the unselected placeholder drawable used for the category with id 0; it is only
     * written in this class.
     */
    private int startIconRes;
    private FragmentActivity activity;
    private ViewPagerAdapter pagerAdapter;
    private Context context;
    /**
     * Requested category id from the arguments or deep link, with -1 meaning none.
     * selectDefaultTab matches it against bean ids.
     */
    private int categoryId;
    private boolean messageRemindOpen;
    private String enterType;
    // 页面处于resume状态时才上报tab选中
    private boolean resumed = false;
    /**
     * Set when the default tab's category has a positive task id and showTaskIcon 0. Nothing sets
     * it back to false, so once true it stays true for this instance.
     */
    private boolean limitCategorySelected = false;
    private boolean firstLoad = true;

    // Currently selected category ID for enter report
    private int selectedCategoryId = -1;
    private List<StickerCategoryBean> pendingCategories = new ArrayList<>();
    /**
     * Once true, processCategoryResource returns at once, so at most one limit tab is ever
     * appended.
     */
    private boolean hasLimitCategory = false;

    /**
     * 获取当前显示的fragment下标
     */
    public int getCurrentPosition() {
        // viewPager is assigned in onViewCreated, so calling this any earlier throws a
        // NullPointerException.
        return viewPager.getCurrentItem();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's own layout params are not applied.
        return inflater.inflate(R.layout.oversea_fragment_main_sticker_layout, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StickerManager.getInstance().syncCollections();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = view.getContext();
        activity = getActivity();
        presenter = new StickerPresenter(this);
        initStatistics(view.getContext());
        // Statistics must exist before bindViews, because adding the first tab makes TabLayout
        // select it, and the selection listener calls statistics.setOperStartTime.
        bindViews(view);
        initArguments();
        observeCategories();
    }


    private void initStatistics(Context context) {
        statistics = new OverseaMaterialLibraryStatistics(context);
        statistics.initWithStartTime(context, AppLaunchStatistics.getInstance().getStartTimestamp());
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            statistics.setPrePageId(StatisticsHelper.getPrePageIdOf(fragmentActivity.getClass().getSimpleName()));
        }
    }

    private void initArguments() {
        Bundle bundle = getArguments();
        // getArguments() must not be null here, or this throws. -1 means no category was passed,
        // so the deep-link uri is tried next.
        categoryId = bundle.getInt("oversea_sticker_category_id", -1);
        if (-1 == categoryId) {
            String uriString = bundle.getString("oaps_url");
            Debugger.logDebug(TAG, "initData uriString:" + uriString);
            if (!TextUtils.isEmpty(uriString)) {
                Uri uri = Uri.parse(uriString);
                // A tabid query value of 12 gives categoryId 12; a value that is missing or not
                // numeric leaves it at -1.
                String tabIdString = uri.getQueryParameter("tabid");
                if (tabIdString != null) {
                    Debugger.logDebug(TAG, "initData tabid:" + tabIdString);
                    try {
                        int id = Integer.parseInt(tabIdString);
                        categoryId = id;
                    } catch (Exception e) {
                        Debugger.logWarn(TAG, "initData number format err");
                    }
                }
            }
        }
        // Falls back to an empty enter type when the key is absent.
        enterType = getArguments().getString("oversea_enter_type", "");
    }

    private void observeCategories() {
        EffectCategoryViewModel model =
                ViewModelProviders.of(getActivity()).get(StickerCategoryViewModel.class);
        model.getLiveData().observe(this, resource -> handleResource((Resource) resource));
        model.load();
    }

    private void handleResource(Resource resource) {
        processCategoryResource(resource);
    }


    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        statistics.setPageStartTime(System.currentTimeMillis());
        statistics.setOperStartTime(System.currentTimeMillis());
    }

    private void bindViews(View view) {
        tabLayout = view.findViewById(R.id.sticker_library_tab);
        viewPager = view.findViewById(R.id.sticker_library_pager);
        dataLoadView = view.findViewById(R.id.sticker_unavailable_layout);
        messageRemindOpen = VideoUtils.getBoolean(getContext(),
                "pref_open_message_remind", true);
        setupTabs();
    }

    private void setupTabs() {
        // Pager swipes move the tab indicator; the tab listener below moves the pager the other
        // way.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves every touch to the pager's normal handling.
                return false;
            }
        });
        // With this behavior only the current page's fragment reaches the resumed state; the other
        // pages stay started.
        pagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // false switches pages without the smooth scroll animation.
                viewPager.setCurrentItem(tab.getPosition(), false);
                if (categoryList == null) {
                    return;
                }

                StickerCategoryBean categoryBean = categoryList.get(tab.getPosition());
                if (categoryBean == null) {
                    return;
                }

                // The operation start time is reset on every selection, even when the report below
                // is skipped.
                statistics.setOperStartTime(System.currentTimeMillis());
                // Selections made while the page is not resumed, such as the automatic first-tab
                // selection during setupTabs or a selection before onResume, are not reported.
                if (!resumed) {
                    return;
                }
                String curCategoryId = getSelectedCategoryKey();
                if (curCategoryId == null) {
                    return;
                }
                OverseaMaterialLibraryStatisticsHelper.getInstance().setMaterialId(curCategoryId);
                OverseaMaterialLibraryStatisticsHelper.getInstance().setCurrentTabPosition(tab.getPosition());
                // A category counts as a task when its task id is positive and showTaskIcon is 0.
                // For example, taskId 5 with showTaskIcon 0 gives true, while showTaskIcon 1 gives
                // false.
                boolean isTaskId = categoryBean.getTaskId() > 0 && categoryBean.getShowTaskIcon() == 0;
                Debugger.logDebug(TAG, "onTabSelected end:" + tab.getPosition());
                statistics.reportStickerCategory(String.valueOf(categoryBean.getId()), tab.getPosition(),
                        isTaskId, -1);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Only tabs whose custom view root is a RelativeLayout or LinearLayout get their
                // icon reset to the unselected look.
                if (tab.getCustomView() instanceof RelativeLayout || tab.getCustomView() instanceof LinearLayout) {
                    ImageView iv = tab.getCustomView().findViewById(R.id.iv_sticker_tab_view);
                    StickerCategoryBean categoryInfo = categoryList.get(tab.getPosition());
                    if (iv != null) {
                        // The category with id 0 loads its icon path with the start placeholder;
                        // every other category loads its thumbnail url with the default sticker
                        // icon.
                        if (categoryInfo.getId() == 0) {
                            ImageLoader.getInstance().loadWithPlaceholderAndError(context, categoryInfo.getIconPath(),
                                    iv,
                                    R.drawable.editor_tab_start_unselect,
                                    R.drawable.editor_tab_start_unselect);
                            startIconRes = R.drawable.editor_tab_start_unselect;
                        } else {
                            ImageLoader.getInstance().loadWithPlaceholderAndError(context,
                                    categoryList.get(tab.getPosition()).getThumbnailUrl(),
                                    iv,
                                    R.drawable.icon_sticker_category_default,
                                    R.drawable.icon_sticker_category_default);
                        }
                    }
                }

                // Exposure is reported for the tab being left, and only when a page fragment
                // exists at that position.
                int position = tab.getPosition();
                if (position < fragments.size()) {
                    StickerCategoryBean bean = categoryList.get(position);
                    reportCategory(String.valueOf(bean.getId()));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Index 0 is the all category and index 1 the collect category; the loop pairs each one
        // with a tab and a page fragment at the same index.
        categoryList.add(StickerManager.createAllCategory());
        categoryList.add(StickerManager.createCollectCategory());

        for (int i = 0; i < categoryList.size(); i++) {
            final StickerCategoryBean category = categoryList.get(i);
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.oversea_sticker_custom_view, null);
            TabLayout.Tab tab = tabLayout.newTab();
            // The first addTab also selects that tab, so the selection listener runs here while
            // resumed is still false.
            tabLayout.addTab(tab.setCustomView(view));
            ((TextView) view.findViewById(R.id.tv_tab_type)).setText(category.getCategoryName());
            Fragment fragment = null;
            // Index 0 shows the all-categories fragment; index 1 shows the collection list for the
            // collect category id with 0L as its second argument.
            if (i == 0) {
                fragment = new StickerCategoryFragment();
            } else if (i == 1) {
                fragment = OverseaStickerListFragment.newInstance(category.getId(), 0L);
                ((OverseaStickerListFragment) fragment).setStickerListener(new OnStickerListener() {
                    @Override
                    public void onStickerDownloaded(StickerEntity entity, int tabId) {
                        // The reported position is the currently selected tab, not this category's
                        // index.
                        int position = tabLayout.getSelectedTabPosition();
                        int tabType = tabId;
                        boolean isTaskId = category.getTaskId() > 0 && category.getShowTaskIcon() == 0;
                        // The entity's own task flags are checked only when the category's are
                        // false. For example, a category with task id 0 and an entity with taskId
                        // 3 and showTaskIcon 0 gives true.
                        isTaskId = isTaskId ? isTaskId : entity.getTaskId() > 0 && entity.getIsShowTaskIcon() == 0;
                        // Any positive subscript type is reported as 3, and none as 0.
                        int subscriptType = entity.getSubscriptType() > 0 ? 3 : 0;
                        statistics.reportStickerSelect(String.valueOf(entity.getCategoryId()), position,
                                String.valueOf(entity.getStickerId()), tabType,
                                isTaskId, subscriptType);
                    }

                    @Override
                    public void onStickerDownloadProgress(StickerEntity entity, int tabId) {
                        int position = tabLayout.getSelectedTabPosition();
                        int tabType = tabId;
                        boolean isTaskId = category.getTaskId() > 0 && category.getShowTaskIcon() == 0;
                        isTaskId = isTaskId ? isTaskId : entity.getTaskId() > 0 && entity.getIsShowTaskIcon() == 0;
                        int subscriptType = entity.getSubscriptType() > 0 ? 3 : 0;
                        // Download progress is reported as a click event of type 4 on the sticker
                        // page, with the entity's favorite state added as an extra parameter.
                        StatisticsEvent event = statistics.createClickEventWithType(4,
                                "sticker",
                                String.valueOf(entity.getCategoryId()),
                                position, String.valueOf(entity.getStickerId()),
                                tabType, isTaskId, subscriptType, null);
                        event.putParam("is_favorite", String.valueOf(entity.isFavorited()));
                        statistics.report(event);
                    }
                }); // 我的收藏fragment回调对item的操作
            }
            fragments.add(fragment);
        }

        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
        // Once the fixed tabs exist, the no-data view is hidden and the pager is shown.
        dataLoadView.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // resumed is cleared before reporting, so tab changes made while paused are not reported.
        resumed = false;
        String curCategoryId = getSelectedCategoryKey();
        if (curCategoryId == null) {
            return;
        }
        // Pausing reports the current tab's category as a sticker item event.
        statistics.reportStickerItem(curCategoryId);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        String curCategoryId = getSelectedCategoryKey();
        if (curCategoryId == null) {
            return;
        }

        // When the page is hidden it reports the same as a pause; when it is shown again it
        // restores the shared helper's material id to the current tab.
        if (hidden) {
            statistics.reportStickerItem(curCategoryId);
        } else {
            OverseaMaterialLibraryStatisticsHelper.getInstance().setMaterialId(curCategoryId);
        }
    }

    private String getSelectedCategoryKey() {
        // tabLayout is null before bindViews runs, so callers get null and skip reporting.
        if (tabLayout == null) {
            return null;
        }

        // getSelectedTabPosition returns -1 when no tab is selected, which makes this method
        // return null.
        int position = tabLayout.getSelectedTabPosition();

        String curCategoryId = null;
        if (position >= 0) {
            // This relies on categoryList lining up with tab positions.
            curCategoryId = String.valueOf(categoryList.get(position).getId());
        }

        return curCategoryId;
    }


    private void processCategoryResource(Resource<List<StickerCategoryBean>> resource) {
        if (resource == null) {
            Debugger.logError(TAG, "processData resource == null");
            return;
        }

        Status status = resource.status;
        List<StickerCategoryBean> categoryInfo = resource.data;

        // A resource with no data, such as one still loading, is ignored.
        if (status == null || categoryInfo == null) {
            Debugger.logError(TAG, "processData status == null");
            return;
        }


        // Returning before the scan means the limit tab is added only once, however many times the
        // live data emits.
        if (hasLimitCategory) {
            return;
        }

        for (StickerCategoryBean category : categoryInfo) {
            // One category with a positive limit type is enough to add the tab.
            if (category.getLimitType() > 0) {
                hasLimitCategory = true;
                break;
            }
        }

        if (hasLimitCategory) {
            // The limit tab is appended last, so its tab, category and page fragment all share the
            // index size - 1.
            categoryList.add(StickerManager.createLimitCategory());
            int position = categoryList.size() - 1;
            StickerCategoryBean category = categoryList.get(position);
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.oversea_sticker_custom_view, null);
            TabLayout.Tab tab = tabLayout.newTab();
            tabLayout.addTab(tab.setCustomView(view));
            ((TextView) view.findViewById(R.id.tv_tab_type)).setText(category.getCategoryName());

            // Adding the page at the same index as the new tab keeps fragments parallel to
            // categoryList.
            fragments.add(new StickerCategoryLimitFragment());
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setPresenter(IStickerContract.Presenter presenter) {

    }

    @Override
    public void onCategoriesLoaded(List<StickerCategoryBean> categories) {
        // The load is reported as a success before the list is checked, so an empty result also
        // counts as a successful load.
        statistics.reportStickerLoad("", true);
        if (categories != null && categories.size() > 0) {
            Debugger.logDebug(TAG, "onCategoryFinish categoryList:" + categories);
            // The new list replaces the fixed entries outright. The tabs are not rebuilt here, and
            // selectDefaultTab looks tabs up by index in the new list.
            categoryList = categories;
            fragments.clear();
            // Selection is posted to run after the current frame; tabSelecting is cleared inside
            // the runnable so the guard lets this selection through.
            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    tabSelecting = false;
                    selectDefaultTab();
                }
            });

        } else {
            Debugger.logError(TAG, "sticker category is null");
            viewPager.setVisibility(View.GONE);
            // getString needs the fragment to be attached, so the no-data message is only shown
            // while it is added.
            if (isAdded()) {
                dataLoadView.showNoData(getString(R.string.oversea_text_no_sticker));
            }
        }
    }

    @Override
    public void onListError(int tabId, HttpResponseData<StickerResponseData> response) {
    }

    @Override
    public void onStickerListLoaded(List data, HttpResponseData<StickerResponseData> response) {
    }

    @Override
    public void onTabSelected(int code) {
        // Reports a failed category load and swaps the pager for the failure view.
        Debugger.logDebug(TAG, "onCategoryError, code = " + code);
        statistics.reportStickerLoad("", false);
        viewPager.setVisibility(View.GONE);
        dataLoadView.showLoadFailed();
    }

    @Override
    public void onTabUnselected(int tabId) {

    }

    public void reportCategory(String categoryId) {
        statistics.reportExposure("sticker", categoryId);
    }

    private void reportInitialExposure() {
        // Sent only while the shared helper's page id is "sticker". getPageId() must not
        // return null.
        if (OverseaMaterialLibraryStatisticsHelper.getInstance()
                .getPageId().equals("sticker")) {
            // selectedCategoryId is still -1 here if no default selection has set it.
            statistics.reportEnterLocked("sticker",
                    String.valueOf(selectedCategoryId), enterType,
                    limitCategorySelected);
        }
    }

    private void selectDefaultTab() {
        // A selection already in progress makes later calls return until the flag is cleared
        // again.
        if (tabSelecting) {
            return;
        }
        if (categoryList == null || categoryList.size() == 0) {
            return;
        }
        tabSelecting = true;
        int index = 0;
        int selectIndex = -1;
        Debugger.logDebug(TAG, "selectTab mTitckerCategoryId:" + categoryId);
        for (; index < categoryList.size(); index++) {
            StickerCategoryBean bean;
            // For example, with categoryId 7 and ids [0, 3, 7], selectIndex becomes 2. If
            // categoryId is -1 or matches no id, the fallback below picks index 0.
            if ((bean = categoryList.get(index)) != null && bean.getId() == categoryId) {
                selectIndex = index;
                selectedCategoryId = categoryList.get(index).getId();
                if (bean.getTaskId() > 0 && bean.getShowTaskIcon() == 0) {
                    limitCategorySelected = true;
                }
                break;
            }
        }
        if (selectIndex == -1) {
            selectIndex = 0;
            selectedCategoryId = categoryList.get(0).getId();
            if (categoryList.get(0).getTaskId() > 0 && categoryList.get(0).getShowTaskIcon() == 0) {
                limitCategorySelected = true;
            }
        }
        Debugger.logError(TAG, "defaultSelectedTabPosition = " + selectIndex);
        // If the chosen index has no tab, for example when the list has more entries than tabs,
        // nothing is selected and no exposure is reported.
        TabLayout.Tab tab = tabLayout.getTabAt(selectIndex);
        if (tab == null) {
            return;
        }
        // Selecting runs the tab listener, which moves the pager and reports the category if the
        // page is resumed.
        tab.select();
        reportInitialExposure();
    }

    @Override
    public String getPageId() {
        return getClass().getSimpleName();
    }

    @Override
    public String getPageKey() {
        // Appending the identity hash gives each instance its own key even though they share the
        // class-based page id.
        return getPageId() + "-" + hashCode();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the shared material library helper and clears the sticker cache when this
        // fragment is destroyed.
        OverseaMaterialLibraryHelper.getInstance().reset();
        StickerManager.getInstance().clearCache();
    }

    /**
     * The page count and page fragments come straight from the outer fragments list, so each
     * change to that list needs notifyDataSetChanged.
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
        public Object instantiateItem(ViewGroup container, int position) {
            // The fragment from super is attached in its own transaction, but only while the
            // activity is neither finishing nor destroyed.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                fragmentManager.beginTransaction().attach(fragment).commit();
            } else {
                Debugger.logError(TAG, "instantiateItem, activity is destroyed");
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                // Detaches the fragment found at this position in the list, not the object passed
                // in.
                Fragment fragment = fragments.get(position);
                fragmentManager.beginTransaction().detach(fragment).commit();
            } else {
                Debugger.logError(TAG, "instantiateItem, activity is destroyed");
            }
        }
    }
}
