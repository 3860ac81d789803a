/*
 * Shows a template list that can be filtered by category tab, clip count and duration. onCreate
 * reads a preselected tab id from the intent, subscribes to the view model's feed-query LiveData
 * and places the template list fragment in its container. When the query succeeds, the tab, clip
 * and duration lists get a default selection and become rows of selectable chips. Tapping a chip
 * updates that group's selected index, value and text fields, restyles the group, rewrites the
 * summary text and passes the three selected values to the fragment. The condition panel slides
 * over the list with translation animations; the filter button toggles it, and any list scroll
 * event on the event bus closes it.
 */
package com.coloros.videoeditor.template.templatefilter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.coloros.common.base.BaseCommonActivity;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.Status;
import com.coloros.common.router.FragmentUtils;
import com.coloros.common.ui.CommonToolBar;
import com.coloros.common.ui.DataLoadView;
import com.coloros.common.ui.LightLoadLayout;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.WindowUtils;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.TemplateListFragment;
import com.coloros.videoeditor.template.templatefilter.feedquery.Clip;
import com.coloros.videoeditor.template.templatefilter.feedquery.Duration;
import com.coloros.videoeditor.template.templatefilter.feedquery.FeedListQueryVo;
import com.coloros.videoeditor.template.templatefilter.feedquery.Tab;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.TemplateStatistics;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter state lives in fields shared by the LiveData observer, the chip click handlers and
 * updateFilterText. Each group keeps a data list, a list of chip views in the same order, and a
 * selected index, value and text.
 */
public class TemplateFilterActivity extends BaseCommonActivity implements View.OnClickListener {
    private static final String CLICK_SORT = "click_sort";
    private static final String ENTER = "enter";
    /**
     * These bundle keys, with KEY_FROM and KEY_TAB_ID below, name the arguments that
     * addFilterFragment hands to the template list fragment.
     */
    private static final String KEY_CPLIP_INTERVAL = "clipInterval";
    private static final String KEY_DURATION_INTERVAL = "durationInterval";
    private static final String KEY_FROM = "key_from";
    private static final String KEY_FROM_TEMPLATE_FILTER = "from_template_filter";
    private static final String KEY_TAB_ID = "tabId";
    private static final String TAG = "TemplateFilterActivity";
    /**
     * True while the condition panel is open. It starts true, so the first post-layout pass in
     * initConditionViews pushes the list down by the panel height. Only toggleFilter changes it.
     */
    private boolean filterShown = true;
    /**
     * Holds only the non-empty groups, in the order tabs, clips, durations. A group whose list is
     * null or empty is skipped, so a group's position here is not fixed. Chip click handlers index
     * into it by group and item.
     */
    private ArrayList<List<?>> conditionLists = new ArrayList<>();
    private LinearLayout conditionLayout;
    /**
     * Set once the chip rows are built, so later successful loads, such as after a retry, do not
     * inflate them again.
     */
    private boolean conditionsInitialized;
    private List<Tab> tabList = new ArrayList<>();
    private List<Clip> clipList = new ArrayList<>();
    private List<Duration> durationList = new ArrayList<>();
    /**
     * Values compared with each item's getClicked(). The selected item carries selectedState and
     * every other item carries unselectedState.
     */
    private int selectedState = 1;
    private int unselectedState = 0;
    private View titleView;
    private ImageView filterImage;
    private SuitableSizeG2TextView filterTextView;
    private SuitableSizeG2TextView filterView;
    private LinearLayout loadingLayout;
    private LightLoadLayout loadingView;
    private FrameLayout fragmentContainer;
    /**
     * Joins the parts of the summary text. The click report receives the summary with this
     * separator replaced by "*".
     */
    private String separator = " · ";
    /**
     * Index of each group's default item. It is zero, so the first tab, clip and duration start
     * selected, and an index equal to it counts as no filter in updateFilterText.
     */
    private int initialPosition = 0;
    /**
     * Interval strings of the default clip and duration. They are filled when a load succeeds and
     * are meant as fragment arguments.
     */
    private String clipInterval = "";
    private String durationInterval = "";
    /**
     * Values chosen by tapping a chip. The getters and TemplateListFragment.updateFilter receive
     * them, and a group never tapped contributes an empty string.
     */
    private String selectedClipValue = "";
    private String selectedDurationValue = "";
    private String selectedTabValue = "";
    /**
     * Starts as the intent's selected_tab_id. processData replaces it with the first tab's id when
     * it is empty or "2".
     */
    private String selectedTabId;
    private int pendingPosition = 0;
    /**
     * Chip views per group, appended in item order by initConditionViews, so index j matches index
     * j of tabList, clipList or durationList. refreshSelectedStates depends on this alignment.
     */
    private ArrayList<SuitableSizeG2TextView> tabViews = new ArrayList<>();
    private ArrayList<SuitableSizeG2TextView> clipViews = new ArrayList<>();
    private ArrayList<SuitableSizeG2TextView> durationViews = new ArrayList<>();
    /**
     * Chip labels of the current selection, read by updateFilterText. The clip and duration labels
     * stay empty until a chip in that group is tapped. The tab label is also set by processData.
     */
    private String selectedClipText = "";
    private String selectedTabText = "";
    private String selectedDurationText = "";
    /**
     * Selected position in each group. updateFilterText decides which parts to show by comparing
     * these with initialPosition.
     */
    private int selectedClipIndex = 0;
    private int selectedTabIndex = 0;
    private int selectedDurationIndex = 0;
    private CommonToolBar toolBar;
    private DataLoadView dataLoadView;
    private TemplateFilterClassViewModel viewModel;
    /**
     * Feed-query stream from the view model. Each Resource it delivers is handled by processData
     * in the observer set up in loadData.
     */
    private LiveData<Resource<FeedListQueryVo>> feedListData;
    private TemplateStatistics statistics;
    /**
     * The fragment placed in the container. Chip taps call updateFilter on it only when it is a
     * TemplateListFragment.
     */
    private Fragment filterFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags and the status bar color are applied before super.onCreate and
        // setContentView, so content is laid out full screen under the status bar. setupViews then
        // offsets the toolbar by the status bar height.
        ScreenUtils.setFullScreenLayout(getWindow());
        ScreenUtils.setStatusBarColor(getWindow(), getColor(R.color.soloop_main_color_black));
        ScreenUtils.setStatusBarContentColor(getWindow(), 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_filter);
        statistics = new TemplateStatistics(TAG);
        statistics.initWithStartTime(this, AppLaunchStatistics.getInstance().getStartTimestamp());
        statistics.setPrePageId(getClass().getSimpleName());
        // The statistics object must exist before this call, because reportClickEvent builds its
        // event from it.
        reportClickEvent("combobox", "", "");
        // initView must run before loadData, because the observer writes into the views it looks
        // up. initData runs before reportEnterEvent, so the enter event carries the intent's tab
        // id.
        initView();
        initData();
        reportEnterEvent();
        // LiveData delivers to an observer only once the activity is at least started, so
        // processData has not run when addFilterFragment builds its bundle. That bundle carries
        // the intent's tab id and the still-empty clip and duration intervals.
        loadData();
        setupViews();
        addFilterFragment();
        observeListScroll();
    }

    private void initView() {
        Debugger.logDebug(TAG, "initView");
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        loadingView = (LightLoadLayout) findViewById(R.id.loading_view);
        conditionLayout = (LinearLayout) findViewById(R.id.template_filter_condition);
        toolBar = (CommonToolBar) findViewById(R.id.template_filter_toolbar);
        dataLoadView = (DataLoadView) findViewById(R.id.template_filter_data_load_view);
        fragmentContainer = (FrameLayout) findViewById(R.id.template_filter_fragment_condition);
        titleView = findViewById(R.id.classify_filter_title);
        // Returning true consumes every touch on the title strip, so taps do not reach the views
        // beneath it.
        titleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        titleHeight = titleView.getHeight();
        filterTextView = findViewById(R.id.classify_filter_text);
        filterView = (SuitableSizeG2TextView) findViewById(R.id.classify_filter);
        filterImage = (ImageView) findViewById(R.id.classify_show_filter_image);
        // Non-Chinese locales hide the text button and use a different icon pair. toggleFilter
        // repeats the same locale choice, so both places must change together.
        if (!ResourceUtils.isChineseLanguage()) {
            filterView.setVisibility(View.GONE);
            filterImage.setImageResource(R.drawable.filter_open);
        } else {
            filterView.setVisibility(View.VISIBLE);
            filterView.setTextColor(getColor(R.color.main_yellow_color));
            filterImage.setImageResource(R.drawable.icon_hide_filter_select);
        }
        // The text button and the icon both toggle the panel through onClick.
        filterView.setOnClickListener(this);
        filterImage.setOnClickListener(this);
    }

    private void initData() {
        Debugger.logDebug(TAG, "initData");
        Intent intent = getIntent();
        // processData falls back to the first tab when this id is empty or "2".
        selectedTabId = intent.getStringExtra("selected_tab_id");
    }

    private void loadData() {
        Debugger.logDebug(TAG, "loadData");
        // ViewModelProviders.of(this) returns the same view model for this activity each time, so
        // a retry through onClick reuses it and calls load() again.
        viewModel = ViewModelProviders.of(this).get(TemplateFilterClassViewModel.class);
        feedListData = viewModel.getLiveData();
        // The observer maps each Resource status to a load state. On SUCCESS it rebuilds
        // conditionLists and marks default selections before the chips are built.
        feedListData.observe(this, new Observer() {
            @Override
            public void onChanged(Object data) {
                processData((Resource<FeedListQueryVo>) data);
            }

            public void processData(Resource<FeedListQueryVo> vo) {
                if (vo.status == Status.SUCCESS) {
                    // Clearing first keeps a later successful load from appending duplicate
                    // groups.
                    if (conditionLists.size() > 0) {
                        conditionLists.clear();
                    }
                    showLoadState("HavaDataState");
                    tabList = vo.data.getTabs();
                    if (tabList == null || tabList.size() <= 0) {
                        Debugger.logDebug(TAG, "loadData:mTabList is null");
                    } else {
                        // Tabs with id "2" are removed, and the index is stepped back so the
                        // element shifted into slot i is not skipped.
                        for (int i = 0; i < tabList.size(); i++) {
                            Tab tab = tabList.get(i);
                            if ("2".equals(tab.getTabId())) {
                                tabList.remove(i);
                                i--;
                            }
                            // With no usable preselected id, the tab at initialPosition becomes
                            // the selection and its id replaces selectedTabId. selectedTabValue is
                            // left unchanged, so the fragment gets no tab value until a tab is
                            // tapped. Example: tab ids 5 and 7 with an empty selectedTabId mark
                            // tab 5 selected and set selectedTabId to 5. Tab 7 is then unselected
                            // through the id comparison below.
                            if (TextUtil.isEmpty(selectedTabId) || "2".equals(selectedTabId)) {
                                if (initialPosition == i) {
                                    tab.setClicked(selectedState);
                                    selectedTabId = tab.getTabId();
                                    selectedTabIndex = i;
                                    selectedTabText = tabList.get(i).getTabName();
                                } else {
                                    tab.setClicked(unselectedState);
                                }
                            } else if (selectedTabId.equals(tab.getTabId())) {
                                tab.setClicked(selectedState);
                                selectedTabId = tab.getTabId();
                                selectedTabIndex = i;
                                selectedTabValue = selectedTabId;
                                selectedTabText = tabList.get(i).getTabName();
                            } else {
                                tab.setClicked(unselectedState);
                            }
                        }
                        conditionLists.add(tabList);
                    }
                    clipList = vo.data.getClips();
                    if (clipList == null || clipList.size() <= 0) {
                        Debugger.logDebug(TAG, "loadData:mClipList is null");
                    } else {
                        // Clips have no preselection. The item at initialPosition is selected, and
                        // its interval is stored in clipInterval.
                        for (int i = 0; i < clipList.size(); i++) {
                            Clip clip = clipList.get(i);
                            if (initialPosition == i) {
                                clip.setClicked(selectedState);
                                clipInterval = clip.getClipInterval();
                                selectedClipIndex = i;
                            } else {
                                clip.setClicked(unselectedState);
                            }
                        }
                        conditionLists.add(vo.data.getClips());
                    }
                    durationList = vo.data.getDurations();
                    if (durationList == null || durationList.size() <= 0) {
                        Debugger.logDebug(TAG, "loadData:mDurationList is null");
                    } else {
                        // Durations follow the same rule: the first item is selected, and its
                        // interval is stored in durationInterval.
                        for (int i = 0; i < durationList.size(); i++) {
                            Duration duration = durationList.get(i);
                            if (initialPosition == i) {
                                duration.setClicked(selectedState);
                                selectedDurationIndex = i;
                                durationInterval = duration.getDurationInterval();
                            } else {
                                duration.setClicked(unselectedState);
                            }
                        }
                        conditionLists.add(durationList);
                    }
                    // initConditionViews builds chips only on its first successful call. An empty
                    // label makes updateFilterText refresh the summary without sending a click
                    // report.
                    initConditionViews();
                    updateFilterText("");
                    Debugger.logDebug(TAG, "loadData:" + Status.SUCCESS);
                } else if (vo.status == Status.EMPTY) {
                    showLoadState("DataEmpty");
                    Debugger.logDebug(TAG, "loadData:" + Status.EMPTY);
                } else if (vo.status == Status.LOADING) {
                    showLoadState("loadDataState");
                    Debugger.logDebug(TAG, "loadData:" + Status.LOADING);
                } else if (vo.status == Status.ERROR) {
                    // An error is shown as no network when the device is offline, and as a load
                    // failure otherwise.
                    if (NetworkUtils.isConnected(TemplateFilterActivity.this)) {
                        showLoadState("DataError");
                        Debugger.logDebug(TAG, "loadData:" + Status.ERROR + "showError");
                    } else {
                        showLoadState("NoNetWork");
                        Debugger.logDebug(TAG, "loadData:" + Status.ERROR + "showNoNetwork");
                    }
                }
            }
        });
        viewModel.load();
    }

    private void observeListScroll() {
        // Any event on list_scroll_status, true or false, closes the panel if it is open. The
        // Boolean value itself is never read.
        LiveDataBus.getInstance().with("list_scroll_status", Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean data) {
                processScrollStatus(data);
            }

            public void processScrollStatus(Boolean scrolling) {
                if (filterShown) {
                    toggleFilter(false);
                }
            }
        });
    }

    private void setupViews() {

        Debugger.logDebug(TAG, "operatingView");
        if (toolBar != null) {
            // The toolbar becomes the action bar, with an up arrow whose click runs onBackPressed.
            setSupportActionBar(toolBar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            toolBar.tintNavigationIconDrawable(getResources().getColor(R.color.white_85));
            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            // Because the window is laid out full screen, the toolbar needs a top margin as tall
            // as the status bar. Above Q it takes the top system inset each time insets are
            // applied; on Q and below it uses the status bar height once.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                toolBar.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                        int height = insets.getSystemWindowInsets().top;
                        setToolbarTopMargin(height);
                        return insets;
                    }
                });

            } else {
                setToolbarTopMargin(WindowUtils.getStatusBarHeight(this));
            }
        }
        // The data-load view becomes a retry target, handled in onClick.
        if (dataLoadView != null && viewModel != null) {
            dataLoadView.setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View v) {
        // Either filter control flips the panel to the opposite of its current state.
        if (v.getId() == R.id.classify_filter || v.getId() == R.id.classify_show_filter_image) {
            toggleFilter(!filterShown);
        } else if (v.getId() == R.id.template_filter_data_load_view) {
            // When ClickUtil.isFastClick reports a repeat tap, the retry is ignored, so load() is
            // not called twice in quick succession.
            if (ClickUtil.isFastClick()) {
                Debugger.logWarn(TAG, "onClick() isDoubleClick view = " + v);
                return;
            }
            loadData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingView != null) {
            loadingView.hideLightning();
        }
    }

    /**
     * Slides the panel and the list together over 250 ms. Showing moves the panel to translationY
     * 0 and pushes the list down by the panel's measured height; hiding moves the panel up by its
     * own height and returns the list to 0. Example: with a 300px panel, showing gives panel 0 and
     * list 300, and hiding gives panel -300 and list 0. filterShown is set first, so callers see
     * the new state while the animation runs.
     */
    public void toggleFilter(boolean show) {
        filterShown = show;
        // All four animators are built on every call, but only the pair for the requested
        // direction is started.
        ObjectAnimator translationYShow = createTranslationAnimator(true, conditionLayout);
        ObjectAnimator translationYHide = createTranslationAnimator(false, conditionLayout);
        ObjectAnimator templateListTranslationYHide =
                ObjectAnimator.ofFloat(fragmentContainer, "translationY", conditionLayout.getMeasuredHeight());
        ObjectAnimator templateListTranslationYShow =
                ObjectAnimator.ofFloat(fragmentContainer, "translationY", 0);
        if (show) {
            translationYShow.setDuration(250);
            templateListTranslationYHide.setDuration(250);
            translationYShow.start();
            templateListTranslationYHide.start();
            filterView.setTextColor(getColor(R.color.main_yellow_color));
            if (ResourceUtils.isChineseLanguage()) {
                filterImage.setImageResource(R.drawable.icon_hide_filter_select);
            } else {
                filterImage.setImageResource(R.drawable.filter_open);
            }
            // Only the placeholder wording is swapped between its open and closed forms. A summary
            // of chosen filters is left as it is.
            if (TextUtils.equals(filterTextView.getText(), getString(R.string.related_content))) {
                filterTextView.setText(R.string.click_to_screen_out);
                filterTextView.setAlpha(0.3f);
            }
        } else {
            translationYHide.setDuration(250);
            templateListTranslationYShow.setDuration(250);
            translationYHide.start();
            templateListTranslationYShow.start();
            filterView.setTextColor(getColor(R.color.white));
            if (ResourceUtils.isChineseLanguage()) {
                filterImage.setImageResource(R.drawable.icon_show_filter);
            } else {
                filterImage.setImageResource(R.drawable.filter_display);
            }
            if (TextUtils.equals(filterTextView.getText(), getString(R.string.click_to_screen_out))) {
                filterTextView.setText(R.string.related_content);
                filterTextView.setAlpha(0.3f);
            }
        }
    }


    /**
     * reverse true targets translationY 0, the open position. false targets the negative measured
     * height, moving the view fully above its laid-out top. The height is read at call time, so a
     * view not yet measured gives 0.
     */
    public ObjectAnimator createTranslationAnimator(boolean reverse, View viewGroup) {
        if (reverse) {
            return ObjectAnimator.ofFloat(viewGroup, "translationY", 0);
        }
        return ObjectAnimator.ofFloat(viewGroup, "translationY", -(viewGroup.getMeasuredHeight()));
    }


    private int titleHeight;

    /**
     * The cast requires the toolbar to be a direct child of a RelativeLayout. The params are set
     * back so the new margin triggers a relayout.
     */
    private void setToolbarTopMargin(int margin) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toolBar.getLayoutParams();
        params.topMargin = margin;
        toolBar.setLayoutParams(params);
    }

    /**
     * 初始化筛选条件视图
     */
    private void initConditionViews() {
        // The body runs to completion at most once. The flag is set only after the null and empty
        // checks, so an early call with no data still lets a later success build the rows.
        if (conditionsInitialized) {
            return;
        }

        if (conditionLayout == null) {
            Debugger.logError(TAG, "initCondition: mTemplateFilterCondition=null");
            return;
        }
        // Existing children are removed before the rows are first built.
        conditionLayout.removeAllViews();
        if (conditionLists == null || conditionLists.size() <= 0) {
            return;
        }
        conditionsInitialized = true;
        int margins = (int) getResources().getDimension(R.dimen.dp_12);
        int tabMarginTop = (int) getResources().getDimension(R.dimen.dp_3_33);
        int lastMarginBottom = (int) getResources().getDimension(R.dimen.dp_20);
        for (int i = 0; i < conditionLists.size(); i++) {// 控制多组筛选
            final View templateFilterView = LayoutInflater.from(this).inflate(R.layout.template_filter_condition_item, null);
            final LinearLayout linearLayout = templateFilterView.findViewById(R.id.filter_condition_item);
            RelativeLayout templateItem = templateFilterView.findViewById(R.id.template_filter_item);
            final HorizontalScrollView horizontalScrollView = templateFilterView.findViewById(R.id.filter_condition);
            // The first group gets the small top margin, middle groups the regular top margin, and
            // the last group also a bottom margin. A single group takes the first branch and so
            // gets no bottom margin.
            if (initialPosition == i) {
                setItemTopMargin(templateItem, tabMarginTop);
            } else if (i < conditionLists.size() - 1) {
                setItemTopMargin(templateItem, margins);
            } else {
                setItemMargins(templateItem, margins, lastMarginBottom);
            }
            // Each item is inflated into a chip. The item's type decides the label binder, the
            // initial styling and which view list the chip joins; the tag holds its index in the
            // group.
            for (int j = 0; j < conditionLists.get(i).size(); j++) {   //控制每组筛选里相应的筛选条件
                View conditionView = LayoutInflater.from(this).inflate(R.layout.filter_condition_item, null);
                final LinearLayout llCondition = conditionView.findViewById(R.id.ll_condition);
                SuitableSizeG2TextView tvCondition = conditionView.findViewById(R.id.tv_condition);
                tvCondition.setTag(j);
                if (conditionLists.get(i).get(j) instanceof Clip) {
                    bindClipText((Clip) conditionLists.get(i).get(j), tvCondition);
                    if (selectedState == ((Clip) conditionLists.get(i).get(j)).getClicked()) {
                        setItemSelected(tvCondition, true);
                    } else {
                        setItemSelected(tvCondition, false);
                    }
                    clipViews.add(tvCondition);
                } else if (conditionLists.get(i).get(j) instanceof Tab) {
                    bindTabText((Tab) conditionLists.get(i).get(j), tvCondition, j);
                    if (selectedState == ((Tab) conditionLists.get(i).get(j)).getClicked()) {
                        setItemSelected(tvCondition, true);
                        // The preselected tab is centred in its row after layout.
                        scrollToView(horizontalScrollView, llCondition);
                    } else {
                        setItemSelected(tvCondition, false);
                    }
                    tabViews.add(tvCondition);
                } else if (conditionLists.get(i).get(j) instanceof Duration) {
                    bindDurationText((Duration) conditionLists.get(i).get(j), tvCondition);
                    if (selectedState == ((Duration) conditionLists.get(i).get(j)).getClicked()) {
                        setItemSelected(tvCondition, true);
                    } else {
                        setItemSelected(tvCondition, false);
                    }
                    durationViews.add(tvCondition);
                }
                // The group index and item index are captured for the click handler. The handler
                // marks only item itemIndex of that group as clicked and clears the rest.
                final int groupIndex = i;
                final int itemIndex = j;

                // A final copy of the chip is captured so the click handler can read its label and
                // restyle the group.
                final SuitableSizeG2TextView textView = tvCondition;
                tvCondition.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickUtil.isFastClick()) {
                            Debugger.logWarn(TAG, "onClick() isDoubleClick view = " + templateFilterView);
                            return;
                        }
                        // The handler reselects within the activity's clipList, tabList or
                        // durationList field rather than within conditionLists, then writes that
                        // list back into the group slot. The tapped index gets selectedState, and
                        // every other item in that list is cleared.
                        if (null != conditionLists && conditionLists.size() > 0) {
                            if (conditionLists.get(groupIndex).get(itemIndex) instanceof Clip) {
                                for (int i = 0; i < clipList.size(); i++) {
                                    Clip clip = clipList.get(i);
                                    if (i == itemIndex) {
                                        clip.setClicked(selectedState);
                                        selectedClipIndex = i;
                                        selectedClipValue = clip.getClipInterval();
                                    } else {
                                        clip.setClicked(unselectedState);
                                    }
                                }
                                // The chip's displayed label becomes this group's part of the
                                // summary.
                                selectedClipText = textView.getText().toString();
                                conditionLists.set(groupIndex, clipList);
                                refreshSelectedStates(clipList, textView);
                            } else if (conditionLists.get(groupIndex).get(itemIndex) instanceof Tab) {
                                for (int i = 0; i < tabList.size(); i++) {
                                    Tab tab = tabList.get(i);
                                    if (i == itemIndex) {
                                        tab.setClicked(selectedState);
                                        selectedTabIndex = i;
                                        selectedTabValue = tab.getTabId();
                                    } else {
                                        tab.setClicked(unselectedState);
                                    }
                                }
                                conditionLists.set(groupIndex, tabList);
                                selectedTabText = textView.getText().toString();
                                refreshSelectedStates(tabList, textView);
                            } else if (conditionLists.get(groupIndex).get(itemIndex) instanceof Duration) {
                                for (int i = 0; i < durationList.size(); i++) {
                                    Duration duration = durationList.get(i);
                                    if (i == itemIndex) {
                                        duration.setClicked(selectedState);
                                        selectedDurationIndex = i;
                                        selectedDurationValue = duration.getDurationInterval();
                                    } else {
                                        duration.setClicked(unselectedState);
                                    }
                                }
                                conditionLists.set(groupIndex, durationList);
                                selectedDurationText = textView.getText().toString();
                                refreshSelectedStates(durationList, textView);
                            }
                            // A chip clipped at either edge of the window is centred in its row.
                            if (!isViewFullyVisible(llCondition)) {
                                scrollToView(horizontalScrollView, llCondition);
                            }
                        }
                        // A non-empty label makes updateFilterText send a click report. The
                        // fragment then receives the three current values, with an empty string
                        // for any group never tapped.
                        updateFilterText(textView.getText().toString());
                        if (filterFragment instanceof TemplateListFragment) {
                            ((TemplateListFragment) filterFragment).updateFilter(selectedClipValue, selectedTabValue,
                                    selectedDurationValue);
                        }
                    }
                });
                linearLayout.addView(conditionView);
            }
            conditionLayout.addView(templateFilterView);
            titleView.setVisibility(View.VISIBLE);

            // Posted so it runs after layout, when conditionLayout has a measured height. The list
            // is pushed down by that height to sit below the open panel, and the loading views
            // fade out. One runnable is posted per group, and each reads the height at the moment
            // it runs.
            conditionLayout.post(new Runnable() {
                @Override
                public void run() {
                    fragmentContainer.setTranslationY(conditionLayout.getMeasuredHeight());
                    hideLoadingAnimated();
                }
            });
        }
    }

    /**
     * Overseas users always see the tab name. For other users, the tab at position 0 shows the
     * all_material_folder string instead of its name.
     */
    private void bindTabText(Tab data, TextView tv, int position) {
        if (SystemUtils.isOverseaUser()) {
            tv.setText(data.getTabName());
        } else {
            if (position == 0) {
                tv.setText(R.string.all_material_folder);
            } else {
                tv.setText(data.getTabName());
            }
        }
    }

    /**
     * Overseas users see the clip name. Otherwise the interval is read as "min,max". Equal bounds
     * use the single-count plural; a max of exactly 10000 uses the greater plural, with min - 1 as
     * its number; a max above min uses the between plural, keyed on max. Examples: "3,3" gives the
     * plural for 3, "5,10000" passes 4, and "2,5" passes 2 and 5. If max is below min, no text is
     * set.
     */
    private void bindClipText(Clip data, TextView tv) {
        if (SystemUtils.isOverseaUser()) {
            tv.setText(data.getClipName());
        } else {
            String clipInterval = data.getClipInterval();
            // An empty interval is labelled with the all_material_folder string.
            if (TextUtil.isEmpty(clipInterval)) {
                tv.setText(R.string.all_material_folder);
            } else {
                try {
                    String[] clip = clipInterval.split(",");
                    int min = Integer.parseInt(clip[0]);
                    int max = Integer.parseInt(clip[1]);
                    if (min == max) {
                        tv.setText(getResources().getQuantityString(R.plurals.template_screening_clip, min, min));
                    } else if (max == 10000) {
                        tv.setText(getResources().getQuantityString(R.plurals.template_clip_size_greater, min, min - 1));
                    } else if (max > min) {
                        tv.setText(getResources().getQuantityString(R.plurals.template_clip_size_between, max, min, max));
                    }
                } catch (Exception e) {
                    tv.setText(data.getClipName());
                }
            }
        }
    }

    /**
     * Overseas users see the duration name. Otherwise each bound of "min,max" is divided by
     * 1,000,000 with integer truncation. Equal values use template_screening_time_s, a max of
     * exactly 300 uses the greater wording, and a max above min uses the between wording. Filipino
     * gets plain strings, other locales get plurals. Example: "5000000,15000000" gives 5 and 15
     * and the between text, and "1500000,1500000" truncates to 1 and 1.
     */
    private void bindDurationText(Duration data, TextView tv) {
        if (SystemUtils.isOverseaUser()) {
            tv.setText(data.getDurationName());
        } else {
            String durationInterval = data.getDurationInterval();
            if (TextUtil.isEmpty(durationInterval)) {
                tv.setText(R.string.all_material_folder);
            } else {
                try {
                    String[] duration = durationInterval.split(",");
                    // min is parsed as an int and max as a long, so a min outside the int range
                    // throws and falls back to the duration name, as does a malformed string.
                    int min = Integer.parseInt(duration[0]) / 1000000;
                    int max = (int) (Long.parseLong(duration[1]) / 1000000);
                    if (min == max) {
                        tv.setText(getResources().getString(R.string.template_screening_time_s, String.valueOf(min)));
                    } else if (max == 300) {
                        if (SystemUtils.isFilipino()) {
                            tv.setText(getResources().getString(R.string.template_duration_greaters, min));
                        } else {
                            tv.setText(getResources().getQuantityString(R.plurals.template_duration_greater, min, min));
                        }
                    } else if (max > min) {
                        if (SystemUtils.isFilipino()) {
                            tv.setText(getResources().getString(R.string.template_duration_betweens, min, max));
                        } else {
                            tv.setText(getResources().getQuantityString(R.plurals.template_duration_between, max, min, max));
                        }
                    }
                } catch (Exception e) {
                    tv.setText(data.getDurationName());
                }
            }
        }
    }

    /**
     * Uses the view's position in the window. The view counts as fully visible only when its left
     * edge is past 0 and the window width minus that edge exceeds its width. Example: a window of
     * 1080, left 900 and width 200 gives 180, which is not more than 200, so the result is false.
     * A view at left 0 is also reported as not fully visible.
     */
    private boolean isViewFullyVisible(View view) {
        Display display = getWindowManager().getDefaultDisplay();
        int windowWidth = display.getWidth(); // 手机屏幕的宽度
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int left = location[0];
        // 判断必须是左边距>0 并且 屏幕宽度-左边距>view宽度
        return windowWidth - left > view.getWidth() && left > 0;
    }

    /**
     * Replaces the item's layout params with new wrap-content LinearLayout params, dropping any
     * size or margins set by the layout, and sets only the top margin. A null view is ignored.
     */
    private void setItemTopMargin(RelativeLayout view, int margin) {
        if (view != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, margin, 0, 0);
            view.setLayoutParams(params);
        }
    }

    /**
     * Same as setItemTopMargin, but also sets a bottom margin. It is used only for the last group,
     * so the panel ends with extra space.
     */
    private void setItemMargins(RelativeLayout view, int top, int bottom) {
        if (view != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, top, 0, bottom);
            view.setLayoutParams(params);
        }
    }

    /**
     * Switches between the loaded, loading and failure views by state name, and returns early if
     * the container or the data-load view is missing. The loaded state does not hide the loading
     * views; hideLoadingAnimated does that once the chips are laid out.
     */
    private void showLoadState(String state) {
        if (fragmentContainer == null || dataLoadView == null) {
            return;
        }
        if ("HavaDataState".equals(state)) {
            fragmentContainer.setVisibility(View.VISIBLE);
            dataLoadView.setVisibility(View.GONE);
        } else if ("loadDataState".equals(state)) {
            fragmentContainer.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingLayout.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            dataLoadView.setVisibility(View.VISIBLE);
            fragmentContainer.setVisibility(View.GONE);
            if ("DataError".equals(state)) {
                dataLoadView.showLoadFailed();
            } else if ("NoNetWork".equals(state)) {
                dataLoadView.showNoNetwork();
            } else if ("DataEmpty".equals(state)) {
                dataLoadView.showNoData(getString(R.string.no_eligible_content));
            }
        }
    }

    /**
     * Fades the loading container and its indicator over 250 ms.
     */
    private void hideLoadingAnimated() {
        // 淡出加载动画
        loadingLayout.setAlpha(1f);
        loadingLayout.animate()
                .alpha(0f)
                .setDuration(250)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // At the end, each view is set to GONE and its alpha restored to 1, so a
                        // later loading state shows it fully opaque.
                        loadingLayout.setVisibility(View.GONE);
                        loadingLayout.setAlpha(1f);
                    }
                });
        loadingView.setAlpha(1f);
        loadingView.animate()
                .alpha(0f)
                .setDuration(250)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        loadingView.setVisibility(View.GONE);
                        loadingView.setAlpha(1f);

                    }
                });
    }

    /**
     * Builds the summary from whichever groups differ from initialPosition, joined by separator.
     * With none, the placeholder depends on whether the panel is open. Example: tab index 2, clip
     * index 0 and duration index 1 give the tab name, " · " and selectedDurationText. The tab part
     * is read from tabList by selectedTabIndex, except when all three differ, where
     * selectedTabText is used.
     */
    private void updateFilterText(String clickFilter) {
        if (filterTextView != null) {
            if (initialPosition == selectedClipIndex && initialPosition == selectedTabIndex
                    && initialPosition == selectedDurationIndex) {//没有筛选
                filterTextView.setText(filterShown ? R.string.click_to_screen_out : R.string.related_content);
                filterTextView.setAlpha(0.3f);
            } else if (initialPosition == selectedClipIndex && initialPosition == selectedTabIndex
                    && initialPosition != selectedDurationIndex) {// 只筛选时长
                filterTextView.setText(selectedDurationText);
                filterTextView.setAlpha(1f);
            } else if (initialPosition == selectedClipIndex && initialPosition != selectedTabIndex
                    && initialPosition == selectedDurationIndex) {// 只筛选类目
                filterTextView.setText(tabList.get(selectedTabIndex).getTabName());
                filterTextView.setAlpha(1f);
            } else if (initialPosition != selectedClipIndex && initialPosition == selectedTabIndex
                    && initialPosition == selectedDurationIndex) {//只筛选片段
                filterTextView.setText(selectedClipText);
                filterTextView.setAlpha(1f);
            } else if (initialPosition != selectedClipIndex && initialPosition != selectedTabIndex
                    && initialPosition == selectedDurationIndex) {//筛选类目和片段
                filterTextView.setText(tabList.get(selectedTabIndex).getTabName() + separator + selectedClipText);
                filterTextView.setAlpha(1f);
            } else if (initialPosition == selectedClipIndex && initialPosition != selectedTabIndex
                    && initialPosition != selectedDurationIndex) {//筛选类目和时长
                filterTextView.setText(tabList.get(selectedTabIndex).getTabName() + separator + selectedDurationText);
                filterTextView.setAlpha(1f);
            } else if (initialPosition != selectedClipIndex && initialPosition == selectedTabIndex
                    && initialPosition != selectedDurationIndex) {//筛选片段和时长
                filterTextView.setText(selectedClipText + separator + selectedDurationText);
                filterTextView.setAlpha(1f);
            } else {
                filterTextView.setText(selectedTabText + separator + selectedClipText + separator + selectedDurationText);
                filterTextView.setAlpha(1f);
            }
            // A click report is sent only when the call comes from a chip with its label. The load
            // path passes "" and sends nothing.
            String allText = filterTextView.getText().toString();
            if (!TextUtil.isEmpty(allText) && !TextUtil.isEmpty(clickFilter)) {
                reportClickEvent(CLICK_SORT, clickFilter, allText.replace(separator, "*"));
            }
        }
    }

    /**
     * Posted so the child has been laid out. It scrolls so the child's centre, taken from its x
     * within its parent, lines up with the screen centre. Example: x 600, width 200 and screen
     * 1080 give 700 - 540 = 160. HorizontalScrollView.scrollTo clamps to its scroll range, so a
     * negative result leaves the row at its start.
     */
    private void scrollToView(final HorizontalScrollView horizontalScrollView, final LinearLayout child) {
        horizontalScrollView.post(new Runnable() {
            @Override
            public void run() {
                Display display = getWindowManager().getDefaultDisplay();
                int screenWidth = display.getWidth();
                int childScrollX = (int) child.getX() + child.getWidth() / 2;
                int dy = childScrollX - screenWidth / 2;
                horizontalScrollView.scrollTo(dy, 0);
            }
        });
    }

    /**
     * Restyles each chip from its item's clicked state. The item's type picks the view list and
     * its index picks the chip, so this depends on the view lists holding chips in the same order
     * as the data lists.
     */
    private void refreshSelectedStates(List<?> conditions, SuitableSizeG2TextView selectedView) {
        for (int j = 0; j < conditions.size(); j++) {
            if (conditions.get(j) instanceof Tab) {
                if (((Tab) conditions.get(j)).getClicked() == selectedState) {
                    setItemSelected(tabViews.get(j), true);
                } else {
                    setItemSelected(tabViews.get(j), false);
                }
            } else if (conditions.get(j) instanceof Clip) {
                if (((Clip) conditions.get(j)).getClicked() == selectedState) {
                    setItemSelected(clipViews.get(j), true);
                } else {
                    setItemSelected(clipViews.get(j), false);
                }

            } else if (conditions.get(j) instanceof Duration) {
                if (((Duration) conditions.get(j)).getClicked() == selectedState) {
                    setItemSelected(durationViews.get(j), true);
                } else {
                    setItemSelected(durationViews.get(j), false);
                }
            }
        }
    }

    /**
     * Selected chips get the compile button background with black text; unselected chips get the
     * editor item background with white text.
     */
    private void setItemSelected(SuitableSizeG2TextView v, boolean isSelected) {
        if (isSelected) {
            v.setBackground(getDrawable(R.drawable.template_compile_button_background));
            v.setTextColor(getColor(R.color.soloop_black));
        } else {
            v.setBackground(getDrawable(R.drawable.editor_button_item_background));
            v.setTextColor(getColor(R.color.white));
        }
    }

    /**
     * Every event carries item_id. click_sort_name and sort_name are added only when param is
     * non-empty, as they are for chip taps.
     */
    private void reportClickEvent(String id, String param, String allText) {
        final StatisticsEvent event = statistics.createEvent("click");
        event.putParam("item_id", id);
        if (!TextUtil.isEmpty(param)) {
            event.putParam("click_sort_name", param);
            event.putParam("sort_name", allText);
        }
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }


    /**
     * tab_id is the value initData read from the intent, because this runs before any load result
     * replaces it.
     */
    private void reportEnterEvent() {
        final StatisticsEvent event = statistics.createEvent(ENTER);
        event.putParam("tab_id", selectedTabId);
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Packs the source marker, the two intervals and the tab id into a bundle and places the
     * resulting fragment with replace, so only one list fragment occupies the container. commit()
     * schedules the transaction rather than running it at once.
     */
    private void addFilterFragment() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_FROM, KEY_FROM_TEMPLATE_FILTER);
        bundle.putString(KEY_CPLIP_INTERVAL, clipInterval);
        bundle.putString(KEY_DURATION_INTERVAL, durationInterval);
        bundle.putString(KEY_TAB_ID, selectedTabId);
        filterFragment = FragmentUtils.getTemplateListFragment(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.template_filter_fragment_condition, filterFragment).commit();
    }

    /**
     * Returns the clip value set by chip taps, empty until a clip is tapped.
     */
    public String getSelectedClipValue() {
        return selectedClipValue;
    }

    /**
     * Returns the tab value, set by chip taps or by processData when a preselected id matches a
     * tab.
     */
    public String getSelectedTabValue() {
        return selectedTabValue;
    }

    /**
     * Returns the duration value set by chip taps, empty until a duration is tapped.
     */
    public String getSelectedDurationValue() {
        return selectedDurationValue;
    }
}
