/*
 * Runs the video effects library panel: it loads effect categories from the VideoFxManager cache
 * or through the presenter, builds one tab and one FxListFragment per category, and applies the
 * picked effect either to the timeline from the position captured at construction or to a single
 * clip. Clip mode is chosen by setTrackPosition, which should run before createView because
 * createView and populateTabs read isClipMode. The currentEffect field holds the one applied
 * effect: deleteLastFx removes it before a new one is installed, and startToPreview and
 * onPlayPause read it. Type 0 effects go through the asset manager and are added either at once or
 * later in onAssetInstalled. destroyView unregisters observers and listeners, stops playback,
 * seeks back to the start position and hands the effect to OnThumbnailListener.
 */
package com.coloros.videoeditor.editor.ui.uicontroller;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.coloros.common.event.LiveDataBus;
import com.coloros.common.ui.DataLoadView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.oversea.main.pojo.MaterialTaskBean;
import com.coloros.oversea.main.viewmodel.MaterialTaskManage;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseVideoFx;
import com.coloros.videoeditor.engine.base.interfaces.IAssetManager;
import com.coloros.videoeditor.engine.base.interfaces.IAssetProcessListener;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoPlayerListener;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.effect.BaseVideoEffect;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.oversea.OverseaMaterialLibraryHelper;
import com.coloros.videoeditor.resource.manager.VideoFxManager;
import com.coloros.videoeditor.resource.room.entity.FxEntity;
import com.coloros.videoeditor.user.UserInfoHelper;
import com.coloros.videoeditor.videofx.FxListFragment;
import com.coloros.videoeditor.videofx.FxPresenter;
import com.coloros.videoeditor.videofx.IFxContract;
import com.coloros.videoeditor.videofx.data.FxCategoryBean;
import com.coloros.videoeditor.videofx.data.FxResponseData;
import com.google.android.material.tabs.TabLayout;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.VideoFxStatistics;

import java.util.ArrayList;
import java.util.List;

/**
 * Fx library panel ui controller.
 */
public class EditorFxLibraryUIController extends EditorBaseUIController implements IAssetProcessListener,
        IVideoPlayerListener, IFxContract.View {

    private static final String TAG = "EditorFxLibraryUIController";

    private ImageView cancelIcon;

    private ImageView downIcon;

    private TabLayout tabLayout;

    private ViewPager viewPager;

    private DataLoadView dataLoadView;

    /**
     * Holds one fragment per category tab, in the same order as categoryList, but only for
     * categories built while the editor engine was present. It can therefore be shorter than the
     * tab count, which is why callers check indices against its size.
     */
    private List<FxListFragment> fragmentList = new ArrayList<>();

    private List<FxCategoryBean> categoryList = new ArrayList<>();

    private ViewPagerAdapter pagerAdapter;

    private IFxContract.Presenter presenter;

    /**
     * Playhead position read when the controller is built. It is the start of every timeline
     * effect and the position playback seeks back to when a clip effect is cleared or the panel is
     * destroyed.
     */
    private long fxStartTime = 0;

    /**
     * The single effect this panel has applied: a BaseVideoFx in timeline mode or a
     * BaseVideoClipEffect in clip mode, and null when none is applied.
     */
    private BaseVideoEffect currentEffect;

    private OnThumbnailListener thumbnailListener;

    /**
     * Track and clip indices default to -1, which keeps the panel in timeline mode until
     * setTrackPosition supplies real values.
     */
    private int trackIndex = -1;

    private int clipIndex = -1;

    /**
     * Passed unchanged to every FxListFragment created in populateTabs.
     */
    private int sourceType = 0;

    private boolean isClipMode = false;

    /**
     * Set to true by the cancel icon and false by the confirm icon, then passed as the second
     * argument of onEffectTrackRequested in destroyView.
     */
    private boolean keepEffectOnExit = false;

    private Observer<FxEntity> installObserver;

    private Observer<String> destroyObserver;

    /**
     * Instantiates a new Editor fx ui controller.
     *
     * @param context           the context
     * @param container         the container
     * @param editorBaseState   the editor base state
     * @param thumbnailListener the thumbnail listener
     */
    public EditorFxLibraryUIController(Context context, ViewGroup container,
                                       EditorBaseState editorBaseState, OnThumbnailListener thumbnailListener) {
        // The engine listener and fxStartTime are only set when both the state and its engine
        // exist, so fxStartTime stays 0 otherwise.
        super(context, container, editorBaseState);
        // The presenter field is only assigned in setPresenter, and loadCategories skips the
        // network request while it is null.
        new FxPresenter(this);
        isAnimated = true;
        this.thumbnailListener = thumbnailListener;
        if (editorBaseState != null && editorBaseState.getEditorEngine() != null) {
            editorBaseState.getEditorEngine().addVideoPlayerListener(this);
            fxStartTime = editorBaseState.getEditorEngine().getCurrentPosition();
        }
        keepEffectOnExit = false;
        // Listens for install messages posted on the bus. The handler first removes every observer
        // of that channel for the activity, so at most one message is handled, and it installs the
        // effect only when the helper reports the secondary slot as set.
        LiveDataBus.get()
                .with("notice_local_fx_install_message", FxEntity.class)
                .observe((EditorActivity) this.context, installObserver = new Observer<FxEntity>() {

                    @Override
                    public void onChanged(FxEntity fxEntity) {
                        onInstallMessage(fxEntity);
                    }

                    public void onInstallMessage(FxEntity fxEntity) {
                        // Stop observing after the first message.
                        LiveDataBus.get().with("notice_local_fx_install_message", FxEntity.class).removeObservers((EditorActivity) EditorFxLibraryUIController.this.context);
                        if (OverseaMaterialLibraryHelper.getInstance().isSecondarySet()) {
                            installFx(fxEntity);
                        }
                    }
                });

        // A message on this channel tears the panel down through destroyView, which also
        // unregisters both bus observers.
        LiveDataBus.get()
                .with("notice_local_fx_destroy_ui_controller_message", String.class)
                .observe((EditorActivity) this.context, destroyObserver = new Observer<String>() {

                    @Override
                    public void onChanged(String entity) {
                        onDestroyMessage(entity);
                    }

                    public void onDestroyMessage(String entity) {
                        // Stop observing after the first message.
                        LiveDataBus.get().with("notice_local_fx_destroy_ui_controller_message", FxEntity.class).removeObservers((EditorActivity) EditorFxLibraryUIController.this.context);
                        destroyView();
                    }
                });
    }

    @Override
    public int getMenuLayoutId() {
        return R.layout.editor_fx_library_menu_layout;
    }

    @Override
    public int getSubMenuLayoutId() {
        return 0;
    }

    @Override
    public int getBottomBarLayoutId() {
        return 0;
    }

    @Override
    public void createView() {
        super.createView();
        Debugger.logDebug(TAG, "createView");
        // The container must already hold the inflated menu layout from getMenuLayoutId, or these
        // lookups return null.
        cancelIcon = container.findViewById(R.id.icon_fx_library_cancel);
        downIcon = container.findViewById(R.id.icon_fx_library_down);
        // Cancel marks the effect to be kept on exit and asks the listener to close. No statistics
        // are sent.
        cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (thumbnailListener != null) {
                    keepEffectOnExit = true;
                    thumbnailListener.onCancelRequested();
                }
            }
        });
        // Confirm clears the keep flag, asks the listener to close, and reports the applied effect
        // even when no listener is set.
        downIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (thumbnailListener != null) {
                    keepEffectOnExit = false;
                    thumbnailListener.onConfirmRequested();
                }
                reportFxTick();
            }
        });
        View archView = container.findViewById(R.id.fx_library_tab_bg_right);
        // In right-to-left layouts the tab strip's trailing background is swapped for a mirrored
        // drawable.
        if (ScreenUtils.isLayoutRtl(context)) {
            archView.setBackgroundResource(R.drawable.sticker_tab_layout_bg_right_rtl);
        }
        tabLayout = container.findViewById(R.id.fx_library_tab);
        viewPager = container.findViewById(R.id.fx_library_pager);
        dataLoadView = container.findViewById(R.id.fx_unavailable_layout);
        // Tapping the error or no-network view retries loading the categories.
        dataLoadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadCategories();
            }
        });
        // Swipes move the tab selection here, and tabSelectedListener moves the pager the other
        // way, so the two stay in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // With this behavior only the visible page's fragment is resumed; the adapter serves pages
        // straight from fragmentList.
        pagerAdapter = new ViewPagerAdapter(((FragmentActivity) context).getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        // Clip mode shows the cancel icon and centers the tabs.
        if (isClipMode) {
            cancelIcon.setVisibility(View.VISIBLE);
            tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        }
        // Cached categories build the real tabs at once. Otherwise five placeholder icon tabs with
        // no indicator are shown until showCategories clears them with removeAllTabs.
        categoryList = VideoFxManager.getInstance().getCategories();
        if (categoryList != null && categoryList.size() > 0) {
            Debugger.logDebug(TAG, "createView, category data from cache");
            populateTabs();
        } else {
            tabLayout.setSelectedTabIndicatorHeight(0);
            // In clip mode the placeholder strip gets a start margin so it lines up with the real
            // tabs that populateTabs lays out later.
            if (isClipMode && tabLayout.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tabLayout.getLayoutParams();
                params.leftMargin = (int) context.getResources().getDimension(R.dimen.editor_fx_library_tab_padding_end);
                tabLayout.setLayoutParams(params);
            }
            for (int index = 0; index < 5; index++) {
                ImageView customView = (ImageView) LayoutInflater.from(context).inflate(R.layout.editor_library_tab_custom_view, null);
                customView.setImageResource(R.drawable.icon_sticker_category_default);
                tabLayout.addTab(tabLayout.newTab().setCustomView(customView));
            }
        }
    }

    /**
     * Selects the tab whose category id matches the helper's primary effect. It returns without
     * selecting when the list or effect is null, when primary is not set, or when no category
     * matches. Example: category ids [7, 12, 30] and a primary effect in category 12 give position
     * 1, so tab 1 is selected and tabSelectedListener moves the pager to page 1.
     */
    private void selectDefaultTab() {
        if (null == categoryList) {
            Debugger.logError(TAG, "mFxCategoryList = null");
            return;
        }

        FxEntity fxEntity = OverseaMaterialLibraryHelper.getInstance().getPrimaryFx();
        if (null == fxEntity) {
            Debugger.logError(TAG, "fxEntity = null");
            return;
        }

        if (!OverseaMaterialLibraryHelper.getInstance().isPrimarySet()) {
            Debugger.logError(TAG, "isPrimarySet = false");
            return;
        }

        int id = fxEntity.getCategoryId();
        int defaultSelectedTabPosition = -1;
        for (int i = 0; i < categoryList.size(); i++) {
            if (categoryList.get(i).getId() == id) {
                defaultSelectedTabPosition = i;
                break;
            }
        }

        if (defaultSelectedTabPosition == -1) {
            Debugger.logError(TAG, "defaultSelectedTabPosition = " + defaultSelectedTabPosition);
            return;
        }

        Debugger.logError(TAG, "defaultSelectedTabPosition = " + defaultSelectedTabPosition);

        TabLayout.Tab tab = tabLayout.getTabAt(defaultSelectedTabPosition);

        if (null == tab) {
            return;
        }

        tab.select();
    }

    @Override
    public void showBottomViews(boolean isActivityResume) {
        super.showBottomViews(isActivityResume);
        // Runs on every show. loadCategories returns at once when the manager cache is non-empty,
        // so a network request is only made when no categories are cached.
        loadCategories();
    }

    /**
     * Has three outcomes: cached data means do nothing, no connection means show the no-network
     * view in place of the pager, otherwise ask the presenter, whose result arrives in
     * showCategories or loadIconDrawable.
     */
    private void loadCategories() {
        List<FxCategoryBean> list = VideoFxManager.getInstance().getCategories();
        if (list != null && list.size() > 0) {
            return;
        }
        if (!NetworkUtils.isConnected(context)) {
            Debugger.logError(TAG, "loadData, network error.");
            viewPager.setVisibility(View.GONE);
            dataLoadView.setVisibility(View.VISIBLE);
            dataLoadView.showNoNetwork();
            return;
        }
        Debugger.logDebug(TAG, "loadCategory, load category data from net");
        if (presenter != null) {
            presenter.loadCategories();
        }
    }

    @Override
    public void hideBottomViews(boolean isActivityPause) {
        super.hideBottomViews(isActivityPause);
        // Placeholder tabs have no fragments, so the selected position is checked against
        // fragmentList before clearing that fragment's pending effect.
        if (tabLayout.getSelectedTabPosition() < fragmentList.size()) {
            fragmentList.get(tabLayout.getSelectedTabPosition()).clearPendingFx();
        }
    }

    @Override
    public void initStatistics() {
        if (context instanceof EditorActivity) {
            ((EditorActivity) context).setBottomPanelState(false, true);
        }
    }

    @Override
    public void destroyView() {
        // Observers and the tab listener are removed first so no later message or tab event
        // reaches a torn-down panel.
        super.destroyView();
        LiveDataBus.get().with("notice_local_fx_install_message", FxEntity.class).removeObserver(installObserver);
        LiveDataBus.get().with("notice_local_fx_destroy_ui_controller_message", String.class).removeObserver(destroyObserver);
        if (tabLayout != null) {
            tabLayout.removeOnTabSelectedListener(tabSelectedListener);
        }
        // Fragment removal is only committed while the activity is alive; commitAllowingStateLoss
        // lets it run after state has been saved.
        if ((context instanceof EditorActivity)
                && !((EditorActivity) context).isFinishing()
                && !((EditorActivity) context).isDestroyed()) {
            for (FxListFragment fxListFragment : fragmentList) {
                ((FragmentActivity) context)
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .remove(fxListFragment)
                        .commitAllowingStateLoss();
            }
        }

        IAssetManager assetManager = EditorEngineGlobalContext
                .getInstance()
                .getAssetManager(context);
        if (assetManager != null) {
            // Clearing the asset callback stops later installs from reaching onAssetInstalled on
            // this controller.
            assetManager.setAssetProcessCallback(null);
        } else {
            Debugger.logError(TAG, "destroyView, getAssetManager got null");
        }

        // With a state present, playback stops and returns to fxStartTime before the effect is
        // handed over. A missing engine returns early and skips the listener call.
        if (state != null) {
            EditorEngine editorEngine = state.getEditorEngine();
            if (editorEngine == null) {
                Debugger.logError(TAG, "destroyView, editorEngine is null");
                return;
            }
            state.getEditorEngine().removeVideoPlayerListener(this);
            editorEngine.stop();
            editorEngine.seekTo(fxStartTime, 0);
            if (context instanceof EditorActivity) {
                ((EditorActivity) context).setBottomPanelState(true, false);
            }
            if (thumbnailListener != null) {
                Debugger.logDebug(TAG, "destroyView, add fx track.");
                // In clip mode the listener is called even when currentEffect is null; in timeline
                // mode it is called only when an effect exists.
                if (isClipMode) {
                    thumbnailListener.onEffectTrackRequested(currentEffect, keepEffectOnExit);
                } else {
                    if (currentEffect != null) {
                        thumbnailListener.onEffectTrackRequested(currentEffect, keepEffectOnExit);
                    }
                }
            }
        }
    }

    public void removeBottomViews() {
        // Restores the bottom panel to the same state as initStatistics, but only when an effect
        // is applied.
        if (currentEffect != null && context instanceof EditorActivity) {
            ((EditorActivity) context).setBottomPanelState(false, true);
        }
    }

    private void populateTabs() {
        // Sets the strip's insets. In clip mode both sides use the end dimension as margins.
        // Otherwise, with five or more categories the insets become padding inside the strip, and
        // with fewer they become margins. Example, left-to-right timeline mode: 6 categories give
        // left padding from the start dimension and right padding from the end dimension with zero
        // margins, while 3 categories put those values into the margins.
        if (tabLayout.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tabLayout.getLayoutParams();
            int leftPadding = 0, rightPadding = 0;
            if (ScreenUtils.isLayoutRtl(context)) {
                leftPadding = (int) context.getResources().getDimension(R.dimen.editor_fx_library_tab_padding_end);
                rightPadding = isClipMode ? (int) context.getResources().getDimension(R.dimen.editor_fx_library_tab_padding_end) :
                        (int) context.getResources().getDimension(R.dimen.editor_fx_library_tab_padding_start);
            } else {
                leftPadding = isClipMode ? (int) context.getResources().getDimension(R.dimen.editor_fx_library_tab_padding_end) :
                        (int) context.getResources().getDimension(R.dimen.editor_fx_library_tab_padding_start);
                rightPadding = (int) context.getResources().getDimension(R.dimen.editor_fx_library_tab_padding_end);

            }
            if (isClipMode) {
                tabLayout.setPadding(0, 0, 0, 0);
                params.leftMargin = leftPadding;
                params.rightMargin = rightPadding;
            } else if (categoryList.size() >= 5) {
                tabLayout.setPadding(leftPadding, 0, rightPadding, 0);
                params.leftMargin = 0;
                params.rightMargin = 0;
            } else {
                tabLayout.setPadding(0, 0, 0, 0);
                params.leftMargin = leftPadding;
                params.rightMargin = rightPadding;
            }
            tabLayout.setLayoutParams(params);
        }
        tabLayout.setSelectedTabIndicatorHeight((int) context.getResources().getDimension(R.dimen.editor_music_recommend_tab_indicator_height));

        for (int i = 0; i < categoryList.size(); i++) {
            final FxCategoryBean category = categoryList.get(i);
            View v = LayoutInflater.from(context).inflate(R.layout.music_recommend_tab_task_view, null);
            TextView textView = v.findViewById(com.coloros.videoeditor.main.R.id.tv_title);
            ImageView iconView = v.findViewById(com.coloros.videoeditor.main.R.id.iv_sticker_tab_task_icon);
            // The tab label uses the simplified Chinese, traditional Chinese or English name,
            // following the device language.
            if (ResourceUtils.isSimplifiedChinese()) {
                textView.setText(categoryList.get(i).getZhName());
            } else if (ResourceUtils.isTraditionalChinese()) {
                textView.setText(categoryList.get(i).getChName());
            } else {
                textView.setText(categoryList.get(i).getEnName());
            }

            //处理Task任务逻辑
            boolean showTaskIcon = false;
            // The icon shows only for a category with a stored task. Status 1 shows it only once
            // the countdown is at or below 0, status 3 hides it, and any other status shows it. A
            // task id above 0 with no stored task hides it.
            if (category.getOverseasTaskId() > 0) {
                MaterialTaskBean mtb = MaterialTaskManage.getInstance().getTask(category.getOverseasTaskId());
                if (mtb == null) {
                    iconView.setVisibility(View.GONE);
                } else {
                    if (1 == mtb.getTaskStatus()) {
                        if (mtb.getCountDownTime() <= 0) {
                            iconView.setVisibility(View.VISIBLE);
                            showTaskIcon = true;
                        } else {
                            iconView.setVisibility(View.GONE); //隐藏气泡
                        }
                    } else if (3 == mtb.getTaskStatus()) {
                        iconView.setVisibility(View.GONE); //隐藏气泡
                    } else {
                        iconView.setVisibility(View.VISIBLE);
                        showTaskIcon = true;
                    }
                }
            } else {
                iconView.setVisibility(View.GONE);
            }

            tabLayout.addTab(tabLayout.newTab().setCustomView(v));
            // A fragment is built only when the engine exists, and it receives the engine's
            // current position at build time. Without an engine the tab is added with no page
            // behind it.
            if (state.getEditorEngine() != null) {
                // The loop variable changes on each pass, so the flag is copied into a final local
                // for the fragment factory.
                final boolean taskIconShown = showTaskIcon;
                FxListFragment fxListFragment = FxListFragment.newInstance(categoryList.get(i).getId(),
                        state.getEditorEngine().getCurrentPosition(), isClipMode, sourceType, category.getOverseasTaskId(), taskIconShown);
                fxListFragment.setEditorEngine(state.getEditorEngine());
                fxListFragment.setOnVideoFxListener(new FxListFragment.OnVideoFxListener() {
                    @Override
                    public void onFxSelected(FxEntity fxEntity) {
                        pauseOtherFragments();
                        deleteLastFx();
                        installFx(fxEntity);
                        reportFxClick(fxEntity, category);
                    }

                    @Override
                    public void onFxCleared() {
                        if (context instanceof EditorActivity) {
                            ((EditorActivity) context).setBottomPanelState(false, false);
                        }
                        deleteLastFx();
                    }

                    @Override
                    public void onFxExposed(List<FxEntity> fxEntities) {
                        reportFxExposure(fxEntities, category);
                    }

                    @Override
                    public boolean isDurationAllowed(long duration) {
                        if (thumbnailListener != null) {
                            return thumbnailListener.canPreviewAt(duration);
                        }
                        return false;
                    }

                    @Override
                    public int getDefaultEffectId() {
                        int defaultEffect = 0;
                        if (currentEffect instanceof BaseVideoFx) {
                            defaultEffect = (int) ((BaseVideoFx) currentEffect).getFxId();
                        } else if (currentEffect instanceof BaseVideoClipEffect) {
                            defaultEffect = ((BaseVideoClipEffect) currentEffect).getEffectId();
                        }
                        return defaultEffect;
                    }

                    @Override
                    public void onTaskDialogChanged(boolean show) {
                        reportItemClick(category, show);
                    }
                });
                fragmentList.add(fxListFragment);
            }
        }
        // After all tabs exist, the adapter refreshes its page count from fragmentList, the pager
        // replaces the load view, and the default tab is selected.
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
        dataLoadView.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        selectDefaultTab();
    }

    /**
     * Calls resetSelection on every fragment except the one under the selected tab.
     */
    private void pauseOtherFragments() {
        for (int i = 0; i < fragmentList.size(); i++) {
            if (tabLayout.getSelectedTabPosition() != i) {
                fragmentList.get(i).resetSelection();
            }
        }
    }

    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            // Leaving a tab drops that fragment's pending effect; placeholder tabs have no
            // fragment and are skipped.
            if (tab.getPosition() < fragmentList.size()) {
                fragmentList.get(tab.getPosition()).clearPendingFx();
            }
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Placeholder tabs carry a plain ImageView, so only tabs whose custom view is a
            // RelativeLayout move the pager.
            if (!(tab.getCustomView() instanceof RelativeLayout) || categoryList.size() < tab.getPosition()) {
                Debugger.logError(TAG, "onTabSelected, tab data error.");
                return;
            }
            // The page change is not animated.
            viewPager.setCurrentItem(tab.getPosition(), false);
            updateTabTypeface(tab.getPosition());
            if (categoryList != null) {
                // Reports the category id of the selected tab, not its position.
                reportCategoryClick(String.valueOf(categoryList.get(tab.getPosition()).getId()));
            }
        }
    };

    /**
     * Gives the selected tab's title a medium font and every other title a regular one; tabs with
     * no title view are skipped.
     */
    private void updateTabTypeface(int currentTab) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab == null) {
                continue;
            }

            TextView tabTextView = tab.getCustomView().findViewById(R.id.tv_title);
            if (tabTextView == null) {
                continue;
            }
            if (currentTab == i) {
                tabTextView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            } else {
                tabTextView.setTypeface(Typeface.create("sans-serif-regular", Typeface.NORMAL));
            }
        }
    }

    /**
     * Removes the applied effect: in clip mode through clearClipEffect on the selected clip,
     * otherwise by removing it from the timeline. currentEffect is left unchanged when there is no
     * engine or timeline.
     */
    private void deleteLastFx() {
        if (currentEffect != null) {
            EditorEngine editorEngine = state.getEditorEngine();
            if (editorEngine == null) {
                Debugger.logError(TAG, "deleteLastFx, editorEngine is null");
                return;
            }
            ITimeline timeline = editorEngine.getTimeline();
            if (timeline == null) {
                Debugger.logError(TAG, "deleteLastFx, timeline is null");
                return;
            }
            if (isClipMode) {
                clearClipEffect(getSelectedClip());
                currentEffect = null;
            } else {
                timeline.removeVideoFx((BaseVideoFx) currentEffect);
                currentEffect = null;
            }
        }
    }

    /**
     * 保存特效的多个任务
     *
     * @param categoryBeans 特效分类列表
     */
    public void saveMaterialTasks(List<FxCategoryBean> categoryBeans) {
        if (categoryBeans != null) {
            for (FxCategoryBean category : categoryBeans) {
                if (category.getOverseasTaskId() > 0 && MaterialTaskManage.getInstance().getTask(category.getOverseasTaskId()) == null) {
                    MaterialTaskBean mtb = JsonUtil.fromJson(category.getTaskJson(), MaterialTaskBean.class);
                    if (mtb != null) {
                        if (!UserInfoHelper.getInstance().getUserInfo().isGuest()) {
                            mtb.setAccountId(UserInfoHelper.getInstance().getUserInfo().getSsoid());
                        } else {
                            mtb.setAccountId("");
                        }
                        MaterialTaskManage.getInstance().saveTask(mtb);
                    }
                }
            }
        }
    }

    @Override
    public void showCategories(List<FxCategoryBean> categories) {
        // Tasks are saved before populateTabs because that method reads them back to decide each
        // tab's task icon. The tabs and fragments are cleared first so placeholders or earlier
        // pages are not kept.
        if (categories != null && categories.size() > 0) {
            Debugger.logDebug(TAG, "onCategoryFinish" + categories.toString());
            saveMaterialTasks(categories);
            categoryList = categories;
            tabLayout.removeAllTabs();
            fragmentList.clear();
            populateTabs();
        } else {
            Debugger.logError(TAG, "sticker category is null");
            // A null or empty result replaces the pager with the no-content message.
            viewPager.setVisibility(View.GONE);
            dataLoadView.setVisibility(View.VISIBLE);
            dataLoadView.showNoData(context.getString(R.string.editor_text_read_no_content));
        }
    }

    @Override
    public void showFxs(List<FxEntity> fxList, FxResponseData fxResponseData) {

    }

    @Override
    public void loadIconDrawable(int code) {
        Debugger.logDebug(TAG, "onCategoryError, code = " + code);
        viewPager.setVisibility(View.GONE);
        dataLoadView.setVisibility(View.VISIBLE);
        dataLoadView.showLoadFailed();
    }

    @Override
    public void setPresenter(IFxContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Reports the applied effect as "fxId||categoryId" after looking it up by the id read
     * according to its type. Example: effect 105 in category 12 gives "105||12". It does nothing
     * when no effect is applied or the lookup fails.
     */
    private void reportFxTick() {
        if (currentEffect == null) {
            Debugger.logError(TAG, "onFxTickStatistics, not select fx.");
            return;
        }
        long fxId = -1;
        if (currentEffect instanceof BaseVideoFx) {
            fxId = ((BaseVideoFx) currentEffect).getFxId();
        } else if (currentEffect instanceof BaseVideoClipEffect) {
            fxId = ((BaseVideoClipEffect) currentEffect).getEffectId();
        }
        FxEntity fxEntity = VideoFxManager.getInstance().queryFxById((int) fxId);
        if (fxEntity == null) {
            Debugger.logError(TAG, "onFxTickStatistics, fx is null.");
            return;
        }
        VideoFxStatistics videoFxStatistics = getStateContext().getEditorStatistics().getVideoFxStatistics();
        StatisticsEvent event = videoFxStatistics.createEvent("effect_click");
        event.putParam("effect_tick", fxEntity.getFxId() + "||" + fxEntity.getCategoryId());
        videoFxStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    private void reportCategoryClick(String tabPosition){
        VideoFxStatistics videoFxStatistics = getStateContext().getEditorStatistics().getVideoFxStatistics();
        StatisticsEvent event = videoFxStatistics.createEvent("effect_click");
        event.putParam("category_tab_id", tabPosition);
        videoFxStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * The flag chooses the item value: true sends "to_do_task" and false sends "mask_oper", along
     * with the category id and task id.
     */
    private void reportItemClick(FxCategoryBean category, boolean isItem) {
        VideoFxStatistics videoFxStatistics = getStateContext().getEditorStatistics().getVideoFxStatistics();
        StatisticsEvent event = videoFxStatistics.createEvent("effect_click");
        event.putParam("effect_type", String.valueOf(category.getId()));
        event.putLongParam("task_id", category.getOverseasTaskId());
        if (isItem) {
            event.putParam("item_id", "to_do_task");
        } else {
            event.putParam("item_id", "mask_oper");
        }

        videoFxStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    private void reportFxClick(FxEntity fxEntity,FxCategoryBean category) {
        if (fxEntity == null) {
            Debugger.logError(TAG, "onFxClickStatistics, fx is null.");
            return;
        }
        VideoFxStatistics videoFxStatistics = getStateContext().getEditorStatistics().getVideoFxStatistics();
        StatisticsEvent event = videoFxStatistics.createEvent("effect_click");
        event.putParam("effect_type", String.valueOf(fxEntity.getCategoryId()))
                .putParam("effect_name", String.valueOf(fxEntity.getFxId()));
        // Task status is added only for task categories, and passing tab id 0 leaves tab_id out of
        // the event.
        if (category != null && category.getOverseasTaskId() > 0) {
            reportTaskStatus(event, category.getOverseasTaskId(), 0);
        }
        videoFxStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    private void reportPreview(long fxId) {
        VideoFxStatistics videoFxStatistics = getStateContext().getEditorStatistics().getVideoFxStatistics();
        StatisticsEvent event = videoFxStatistics.createEvent("effect_click");
        event.putParam("preview_effect", String.valueOf(fxId));
        videoFxStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Install fx.
     *
     * @param fxEntity the fx entity
     */
    public void installFx(FxEntity fxEntity) {
        if (fxEntity == null) {
            Debugger.logError(TAG, "installFx, fx is null");
            return;
        }
        IAssetManager assetManager = EditorEngineGlobalContext
                .getInstance()
                .getAssetManager(context);
        if (assetManager == null) {
            Debugger.logError(TAG, "installFx, getAssetManager got null");
            return;
        }
        if (state.getEditorEngine() == null) {
            Debugger.logError(TAG, "installFx, editorEngine is null");
            return;
        }
        if (fxEntity.getFxType() == 0) {
            assetManager.setAssetProcessCallback(this);
            StringBuilder errorReporter = new StringBuilder();
            int installStatus = assetManager.installAsset(fxEntity.getFilePath(), null,
                    0, errorReporter);
            if (fxEntity.getFxId() == 0) {
                installStatus = 2;
            }
            if (installStatus == 2) {
                if (isClipMode) {
                    addFxToClip(VideoFxManager.getInstance().getFxNameFromPath(fxEntity.getFilePath()), fxEntity);
                } else {
                    addFxToTimeline(VideoFxManager.getInstance().getFxNameFromPath(fxEntity.getFilePath()), fxEntity);
                }
            }
        } else if (fxEntity.getFxType() == 2 || fxEntity.getFxType() == 4) {
            if (isClipMode) {
                addFxToClip(fxEntity.getFilePath(), fxEntity);
            } else {
                addFxToTimeline(fxEntity.getFilePath(), fxEntity);
            }
        }
    }

    /**
     * Resolves the clip at trackIndex and clipIndex as set by setTrackPosition, returning null
     * when the engine, timeline or track is missing.
     */
    private IVideoClip getSelectedClip() {
        EditorEngine editorEngine = state.getEditorEngine();
        if (editorEngine == null) {
            Debugger.logError(TAG, "addFxToClip, editorEngine is null");
            return null;
        }
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "addFxToClip, timeline is null");
            return null;
        }
        IVideoTrack videoTrack = timeline.getVideoTrack(trackIndex);
        if (videoTrack == null) {
            Debugger.logError(TAG, "addFxToClip, videoTrack is null! mTrackIndex: " + trackIndex);
            return null;
        }
        return (IVideoClip) videoTrack.getClip(clipIndex);
    }

    /**
     * Replaces the clip's type 2 effect with a new one spanning the clip from 0 to its duration.
     * The names, id, play mode and full strength are copied from the entity, and play mode 1 also
     * turns on "Stretch Time". currentEffect is assigned even when insertion returns null, and
     * preview covers the clip's in and out points.
     */
    private void addFxToClip(String packageId, FxEntity fxEntity) {
        IVideoClip videoClip = getSelectedClip();
        if (videoClip == null) {
            Debugger.logError(TAG, "addFxToClip, clip is null");
            return;
        }
        clearClipEffect(videoClip);
        if (packageId != null && fxEntity != null) {
            BaseVideoClipEffect effect = videoClip.insertEffect(packageId, fxEntity.getFxType(), 0,
                    videoClip.getDuration(), trackIndex, true, 2, 0, fxEntity.getSpecialEffectsPlayMode());
            if (effect != null) {
                effect.setChName(fxEntity.getChName());
                effect.setZhName(fxEntity.getZhName());
                effect.setEnName(fxEntity.getEnName());
                effect.setEffectId(fxEntity.getFxId());
                effect.setSpecialEffectsPlayMode(fxEntity.getSpecialEffectsPlayMode());
                effect.setStrength(1.0f);
                if (1 == fxEntity.getSpecialEffectsPlayMode()) {
                    effect.setBooleanVal("Stretch Time", true);
                }
            }
            currentEffect = effect;
            previewVideoFx(videoClip.getInPoint(), videoClip.getOutPoint(), fxEntity.getFxId());
        }
    }

    private void clearClipEffect(IVideoClip videoClip) {
        if (videoClip == null) {
            Debugger.logError(TAG, "deleteClipEffect clip is null! mTrackIndex: " + trackIndex + " mClipIndex: " + clipIndex);
            return;
        }
        BaseVideoClipEffect clearEffect = null;
        List<BaseVideoClipEffect> baseVideoClipEffects = videoClip.getEffectList();
        // Only the first effect of type 2 is removed; the others are only logged.
        for (BaseVideoClipEffect baseVideoClipEffect : baseVideoClipEffects) {
            Debugger.logDebug(TAG, "addFxToClip: getEffectId " + baseVideoClipEffect.getEffectId() +
                    "  getName " + baseVideoClipEffect.getName() +
                    "  getEffectType " + baseVideoClipEffect.getEffectType() +
                    "  getInTime " + baseVideoClipEffect.getInTime() +
                    "  getOutTime " + baseVideoClipEffect.getOutTime() +
                    "  getType " + baseVideoClipEffect.getType() +
                    "  getTrackIndex " + baseVideoClipEffect.getTrackIndex()
            );
            if (baseVideoClipEffect.getEffectType() == 2) {
                clearEffect = baseVideoClipEffect;
                break;
            }
        }
        if (clearEffect != null) {
            videoClip.removeEffect(clearEffect);
            currentEffect = null;
            // After removal the playhead returns to the panel's start position.
            state.getEditorEngine().seekTo(fxStartTime, 0);
        } else {
            Debugger.logError(TAG, "clearEffect is null! Nothing to delete.");
        }


    }

    private void addFxToTimeline(String packageId, FxEntity fxEntity) {
        EditorEngine editorEngine = state.getEditorEngine();
        if (editorEngine == null) {
            Debugger.logError(TAG, "addFxToTimeline, editorEngine is null");
            return;
        }
        ITimeline timeline = editorEngine.getTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "addFxToTimeline, timeline is null");
            return;
        }
        Debugger.logDebug(TAG, "addFxToTimeline, package id : " + packageId);
        // The effect runs from fxStartTime for the entity duration scaled by 1000, capped at the
        // timeline end. Example: start 2,000,000 and duration 3000 give 5,000,000, which becomes
        // 4,000,000 on a timeline that long.
        long endTime = fxStartTime + fxEntity.getDuration() * 1000L;
        if (endTime > timeline.getDuration()) {
            endTime = timeline.getDuration();
        }
        currentEffect = timeline.addVideoFx(packageId, fxEntity.getFxId(), fxEntity.getFxType(),
                fxStartTime, endTime, fxEntity.getZhName(), fxEntity.getChName(),
                fxEntity.getEnName(), fxEntity.getEffectName());
        startToPreview();
        // Posts the new effect with setValue, which LiveData only allows on the main thread.
        LiveDataBus.get()
                .with("notice_local_fx_add_to_track_message", BaseVideoEffect.class)
                .setValue(currentEffect);
    }

    /**
     * Start to preview.
     */
    public void startToPreview() {
        if (currentEffect == null) {
            Debugger.logDebug(TAG, "startToPreview, fx is null.");
            return;
        }
        if (currentEffect instanceof BaseVideoFx) {
            BaseVideoFx baseVideoFx = (BaseVideoFx) currentEffect;
            previewVideoFx(baseVideoFx.getInTime(), baseVideoFx.getOutTime(), baseVideoFx.getFxId());
        } else if (currentEffect instanceof BaseVideoClipEffect) {
            BaseVideoClipEffect baseVideoClipEffect = (BaseVideoClipEffect) currentEffect;
            IVideoClip videoClip = getSelectedClip();
            if (videoClip == null) {
                Debugger.logError(TAG, "startToPreview, videoClip is null. mTrackIndex: " + trackIndex + "  mClipIndex: " + clipIndex);
                return;
            }
            previewVideoFx(videoClip.getInPoint(), videoClip.getOutPoint(), baseVideoClipEffect.getEffectId());
        }
    }

    private void previewVideoFx(long inTime, long outTime, long fxId) {
        EditorEngine engine = state.getEditorEngine();
        if (engine == null) {
            Debugger.logError(TAG, "previewVideoFx, engine is null");
            return;
        }
        Debugger.logDebug(TAG, "previewVideoFx, play start time : " + inTime + "; end time : " + outTime);
        // The trim range limits playback to the effect's span. The bottom panel is set to (false,
        // false) and the preview is reported.
        engine.setTrimRange(inTime, outTime);
        if (context instanceof EditorActivity) {
            ((EditorActivity) context).setBottomPanelState(false, false);
        }
        reportPreview(fxId);
    }

    @Override
    public void onPlayComplete() {

    }

    /**
     * When playback pauses within 1,000,000 of the effect's end, the bottom panel returns to
     * (false, true). Example: end 5,000,000 and position 4,200,000 give 800,000, which restores
     * it; position 3,500,000 gives 1,500,000, which does not.
     */
    @Override
    public void onPlayPause() {
        if (currentEffect == null) {
            return;
        }
        EditorEngine engine = state.getEditorEngine();
        if (engine == null) {
            Debugger.logError(TAG, "onStopped, engine is null");
            return;
        }
        long position = engine.getCurrentPosition();

        if (currentEffect instanceof BaseVideoFx) {
            BaseVideoFx baseVideoFx = (BaseVideoFx) currentEffect;
            Debugger.logDebug(TAG, "onStopped, fx out time : " + baseVideoFx.getOutTime() + "; timeline position : " + position);
            if (baseVideoFx.getOutTime() - position <= 1000000L) {
                if (context instanceof EditorActivity) {
                    ((EditorActivity) context).setBottomPanelState(false, true);
                }
            }

        } else if (currentEffect instanceof BaseVideoClipEffect) {
            IVideoClip videoClip = getSelectedClip();
            if (videoClip == null) {
                Debugger.logError(TAG, "onStopped, videoClip is null");
                return;
            }
            Debugger.logDebug(TAG, "onStopped, fx out time : " + videoClip.getOutPoint() + "; timeline position : " + position);
            if (videoClip.getOutPoint() - position <= 1000000L) {
                if (context instanceof EditorActivity) {
                    ((EditorActivity) context).setBottomPanelState(false, true);
                }
            }
        }
    }

    @Override
    public void onPlayStateChanged(boolean playing) {

    }


    @Override
    public void onPlayProgress(long stamp) {

    }

    @Override
    public void onPlayPositionChanged(long currentPosition, boolean isPlaying) {

    }

    @Override
    public void onPlayerInfo(int infoCode, String infoMsg) {

    }

    @Override
    public void onPlayerError(int errorCode, String errorMsg) {

    }

    /**
     * Finishes an asynchronous asset install: on error 0 the effect is added using the reported id
     * and the entity looked up by file path. Any other error code is only logged.
     */
    @Override
    public void onAssetInstalled(String id, String filePath, int type, int error) {
        Debugger.logDebug(TAG, "onFinishAssetPackageInstallation, id : " + id + ", file path : " + filePath + ", type : " + type + ", error : " + error);
        if (error == 0) {
            if (isClipMode) {
                addFxToClip(id, VideoFxManager.getInstance().queryFxByName(filePath));
            } else {
                addFxToTimeline(id, VideoFxManager.getInstance().queryFxByName(filePath));
            }
        }
    }

    @Override
    public void onAssetInstallFailed(String id, String filePath, int type, int error) {

    }

    /**
     * Joins the exposed effect ids with "||" and no trailing separator, for example [3, 8, 15]
     * becomes "3||8||15". Task categories also report task status with the category id as tab id,
     * and an empty or null list is only logged.
     */
    private void reportFxExposure(List<FxEntity> fxEntities, FxCategoryBean category) {
        if (fxEntities != null && fxEntities.size() > 0) {
            VideoFxStatistics videoFxStatistics = getStateContext().getEditorStatistics().getVideoFxStatistics();
            StatisticsEvent event = videoFxStatistics.createEvent("effect_click");
            StringBuilder exposeIndexes = new StringBuilder();
            for (int i = 0; i < fxEntities.size(); i++) {
                exposeIndexes.append(fxEntities.get(i).getFxId());
                if (i != fxEntities.size() - 1) {
                    exposeIndexes.append("||");
                }
            }
            if (category != null && category.getOverseasTaskId() > 0) {
                reportTaskStatus(event, category.getOverseasTaskId(), category.getId());
            }
            event.putParam("expose_effects", exposeIndexes.toString());
            videoFxStatistics.dispatchReport(new BaseStatistic.EventReport(event));
        } else {
            Debugger.logError(TAG, "onFxExposeStatistics, fx is null");
        }
    }

    @Override
    public void onFxError(int code) {

    }

    /**
     * Adds task_status 1 when the stored task has status 3 and 0 otherwise, plus tab_id when it is
     * non-zero. Nothing is added when the task id is not positive or the task is not stored.
     */
    private void reportTaskStatus(StatisticsEvent event, long taskId, long tabId) {
        if (taskId > 0) {
            MaterialTaskBean mtb = MaterialTaskManage.getInstance().getTask(taskId);
            if (mtb != null) {
                int taskStatus = (3 == mtb.getTaskStatus()) ? 1 : 0;
                event.putIntParam("task_status", taskStatus);
                if (tabId != 0) {
                    event.putLongParam("tab_id", tabId);
                }
            }
        }
    }

    /**
     * Sets track position.
     *
     * @param trackIndex the track index
     * @param clipIndex  the clip index
     * @param sourceType the source type
     */
    public void setTrackPosition(int trackIndex, int clipIndex, int sourceType) {
        this.trackIndex = trackIndex;
        this.clipIndex = clipIndex;
        this.sourceType = sourceType;
        // Clip mode needs both indices set: (0, 2) selects clip mode, while (-1, 2) or (-1, -1)
        // keep timeline mode.
        if (trackIndex != -1 && clipIndex != -1) {
            this.isClipMode = true;
        } else {
            this.isClipMode = false;
        }
    }

    /**
     * Serves pages from fragmentList and shows or hides fragments instead of removing them, so a
     * fragment keeps its state when its page leaves the window. Both methods skip transactions
     * once the activity is finishing or destroyed.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {

        private FragmentManager fragmentManager;

        /**
         * Instantiates a new View pager adapter.
         *
         * @param fragmentManager the fragment manager
         * @param behavior        the behavior
         */
        public ViewPagerAdapter(FragmentManager fragmentManager, int behavior) {
            super(fragmentManager, behavior);
            this.fragmentManager = fragmentManager;
        }

        @Override
        public Fragment getItem(int i) {
            return fragmentList.get(i);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment f = (Fragment) super.instantiateItem(container, position);
            if ((context instanceof EditorActivity) &&
                    (((EditorActivity) context).isFinishing()
                            || ((EditorActivity) context).isDestroyed())) {
                Debugger.logError(TAG, "instantiateItem, activity is destroyed");
                return f;
            }
            // The base class attaches the fragment; showing it here undoes the hide that
            // destroyItem applied earlier.
            fragmentManager.beginTransaction().show(f).commit();
            return f;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if ((context instanceof EditorActivity) &&
                    (((EditorActivity) context).isFinishing()
                            || ((EditorActivity) context).isDestroyed())) {
                Debugger.logError(TAG, "instantiateItem, activity is destroyed");
                return;
            }
            // The fragment is only hidden; the base destroyItem is not called, so it stays
            // attached until destroyView removes it.
            Fragment f = fragmentList.get(position);
            fragmentManager.beginTransaction().hide(f).commit();
        }
    }

    /**
     * The interface On thumbnail listener.
     */
    public interface OnThumbnailListener {

        /**
         * On effect track requested.
         *
         * @param effect     the effect
         * @param cancelEdit the cancel edit
         */
        void onEffectTrackRequested(BaseVideoEffect effect, boolean cancelEdit);

        /**
         * Can preview at boolean.
         *
         * @param position the position
         * @return the boolean
         */
        boolean canPreviewAt(long position);

        /**
         * On confirm requested.
         */
        void onConfirmRequested();

        /**
         * On cancel requested.
         */
        void onCancelRequested();
    }
}
