/*
 * Shows a horizontally paged preview of the themes loaded by ThemePlayViewModel, lets the user
 * pick an aspect ratio, and opens MaterialPickerActivity with the chosen theme. onCreate reads the
 * intent extras, binds the views, subscribes to the view model's theme list and loading flag, and
 * then asks it to load. When themes arrive, the list scrolls to the theme passed in and marks that
 * page selected in ThemePlayAdapter. That selected position is the shared state behind the current
 * view holder, the aspect-ratio resize, the theme id in statistics and the use button. A one-time
 * slide guide covers the list, and a touch outside the list, a finger lift on the list or the
 * "know" button hides it.
 */
package com.coloros.videoeditor.theme;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Size;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.coloros.common.ui.DataLoadView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.oversea.main.OverSeaMainActivity;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.picker.MaterialPickerActivity;
import com.coloros.videoeditor.resource.room.entity.ThemeEntity;
import com.coloros.videoeditor.theme.aspectratio.AspectRatio;
import com.coloros.videoeditor.theme.aspectratio.AspectRatioAdjustView;
import com.pribelio.statistic.StatisticDataHelper;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.ThemePlayStatistics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 作用：精彩模板-试看页面
 */
public class ThemePlayActivity extends AppCompatActivity {
    private static final String TAG = "ThemePlayActivity_TAG";

    private RelativeLayout fixedArea;
    private Button useButton;
    private LottieAnimationView slideGuideAnimation;
    private ThemePlayGuideView guideView;
    private AspectRatioAdjustView aspectRatioAdjustView;
    /**
     * Default ratio until the user picks one in AspectRatioAdjustView; useTheme passes it to the
     * picker and stores it in StatisticDataHelper.
     */
    private AspectRatio aspectRatio = AspectRatio.ASPECT_RATIO_1_1;
    private LinearLayout loadingLayout;
    private DataLoadView dataLoadView;
    private ThemePlayRecyclerView recyclerView;
    private PagerSnapHelper snapHelper;
    private LinearLayoutManager layoutManager;
    private ThemePlayAdapter adapter;
    /**
     * Theme passed in the intent; it picks the starting page and is the fallback id in onResume,
     * and stays null when the extra is missing or is not a ThemeEntity.
     */
    private ThemeEntity themeEntity;
    private ThemePlayStatistics statistics;
    /**
     * Decides the oversea flag in loadData and is handed to the statistics object.
     */
    private String prePageId;
    /**
     * These six source fields are copied into every statistics event by addSourceParams and
     * forwarded unchanged to the picker intent.
     */
    private String sourcePage;
    private String sourceFunction;
    private String sourceFunctionCategory;
    private String sourceFunctionId;
    private String sourceFunctionCategoryPosition;
    private String sourceFunctionPosition;
    private ThemePlayViewModel viewModel;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.setTransparentBars(getWindow(), true);
        setContentView(R.layout.activity_theme_play);
        // The view model is obtained before the views and observers are set up, because the
        // observers and loadData call it directly.
        viewModel = ViewModelProviders.of(this).get(ThemePlayViewModel.class);
        initIntentExtras();
        // Views are bound before observing, because the LiveData callbacks change their visibility
        // and the adapter.
        initViews();
        observeViewModel();
        requestData();
        // Statistics is created here, before onResume and onStop use it; the aspect-ratio listener
        // only uses it later, on a click.
        statistics = new ThemePlayStatistics();
        statistics.initWithContext(this);
        statistics.setPrePageId(prePageId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();
        statistics.setStartTime(System.currentTimeMillis());
        // When the adapter has no selected theme yet, getCurrentThemeId returns 0 and the theme
        // from the intent supplies the id instead; if both are missing, 0 is reported.
        int currentThemeId = getCurrentThemeId();
        if (currentThemeId == 0 && themeEntity != null) {
            currentThemeId = themeEntity.getThemeId();
        }
        StatisticsEvent event = statistics.createEvent("enter");
        addSourceParams(event);
        statistics.reportSample(currentThemeId, event);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Unlike onResume there is no fallback to the intent theme, so 0 is reported when no page
        // is selected.
        StatisticsEvent event = statistics.createEvent("duration");
        addSourceParams(event);
        statistics.reportDuration(getCurrentThemeId(), event);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewModel.clear();
        // 关闭页面时，隐藏引导
        hideGuide();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears the ratio that useTheme put into StatisticDataHelper; the back button in
        // initViews does the same after finish.
        StatisticDataHelper.getInstance().remove("key_aspect_ratio");
    }

    private void initIntentExtras() {
        Intent intent = getIntent();
        Serializable serializable = intent.getSerializableExtra("key_theme_entity");
        // Only a ThemeEntity payload is kept; any other or missing extra leaves themeEntity null.
        if (serializable instanceof ThemeEntity) {
            this.themeEntity = (ThemeEntity) serializable;
        }

        // Missing string extras come back null and are passed on as null to events and the picker.
        sourcePage = intent.getStringExtra("source_page");
        sourceFunction = intent.getStringExtra("source_function");
        sourceFunctionCategory = intent.getStringExtra("source_function_category");
        sourceFunctionId = intent.getStringExtra("source_function_id");
        sourceFunctionCategoryPosition =
                intent.getStringExtra("source_function_category_position");
        sourceFunctionPosition = intent.getStringExtra("source_function_position");

        prePageId = intent.getStringExtra("pre_page_id");
    }

    private void requestData() {
        loadData();
    }

    private void loadData() {
        String oversea = OverSeaMainActivity.class.getSimpleName();
        Debugger.logDebug(TAG, "loadData mPrePageId = " + prePageId);
        // The flag is 1 only when prePageId equals the simple name of OverSeaMainActivity; any
        // other value, null included, gives 0, and equals is called on the constant so null is
        // harmless.
        int isOversea = oversea.equals(prePageId) ? 1 : 0;
        viewModel.loadThemes(isOversea);
    }

    private void observeViewModel() {
        viewModel.getThemes().observe(this, new Observer<List<ThemeEntity>>() {
            @Override
            public void onChanged(List<ThemeEntity> themes) {
                // A null list is treated as a load failure and an empty list as no content; both
                // hide the list and leave dataLoadView, whose click retries loadData.
                if (themes == null) {
                    showLoadError();
                    return;
                }

                if (themes.isEmpty()) {
                    showEmptyState();
                    return;
                }

                // The error view is hidden and the list shown before new data is set, so a
                // successful retry replaces the error or empty state.
                dataLoadView.setVisibility(View.GONE);
                fixedArea.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.setThemes(themes);

                // Posted so the list has been laid out; only then does its global visible rect
                // give the area in which the guide lets touches through.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        Rect rect = new Rect();
                        recyclerView.getGlobalVisibleRect(rect);
                        guideView.setDispatchArea(rect);

                        // Page of the theme from the intent in the loaded list, as reported by the
                        // view model; the list jumps there without animation.
                        final int index = viewModel.indexOfTheme(themeEntity);
                        Debugger.logDebug(TAG, "getData onChanged, index = " + index);
                        recyclerView.scrollToPosition(index);
                        // Selection is set in a further post, after the scroll has been applied,
                        // so the selected page's view can be found when the guide pauses it.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setSelectedPosition(index);
                                showGuideIfNeeded();
                            }
                        });
                    }
                });
            }
        });

        viewModel.getLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                Debugger.logDebug(TAG, "getLoading onChanged = " + loading);
                // A null value counts as not loading; hiding the spinner leaves the other views as
                // the themes observer last set them.
                if (loading != null && loading) {
                    showLoadingState();
                } else {
                    hideLoadingState();
                }
            }
        });
    }

    private void showGuideIfNeeded() {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // The view model's flag is cleared after the guide starts, so a later theme
                // reload, such as a retry, does not play it again.
                if (viewModel.isNeedShowGuideAnimator()) {
                    showSlideGuide();
                    viewModel.setNeedShowGuideAnimator(false);
                }
            }
        });
    }

    private void showLoadingState() {
        // While loading, the list, the fixed controls and the error view are all hidden so only
        // the spinner shows.
        recyclerView.setVisibility(View.GONE);
        fixedArea.setVisibility(View.GONE);
        dataLoadView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void hideLoadingState() {
        loadingLayout.setVisibility(View.GONE);
    }

    private void showLoadError() {
        recyclerView.setVisibility(View.GONE);
        fixedArea.setVisibility(View.GONE);
        // This state stays until a non-empty list arrives and hides dataLoadView again.
        dataLoadView.showNoNetwork();
    }

    private void showEmptyState() {
        recyclerView.setVisibility(View.GONE);
        fixedArea.setVisibility(View.GONE);
        dataLoadView.showNoData(getString(R.string.oversea_main_content_upping));
    }

    private void initViews() {
        fixedArea = findViewById(R.id.rl_theme_play_fixed_area);

        findViewById(R.id.btn_theme_play_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Same cleanup as onBackPressed, since this button finishes the page without going
                // through it.
                StatisticDataHelper.getInstance().remove("key_aspect_ratio");
            }
        });

        aspectRatioAdjustView = findViewById(R.id.aspect_ratio_adjust_view_theme_play);
        aspectRatioAdjustView.setOnAspectRatioSelectedListener(new AspectRatioAdjustView.OnAspectRatioSelectedListener() {
            @Override
            public void onAspectRatioSelected(AspectRatio aspectRatio) {
                // The field is written first because updateAspectRatio reads it.
                ThemePlayActivity.this.aspectRatio = aspectRatio;
                updateAspectRatio();
                StatisticsEvent event = statistics.createEvent("click");
                addSourceParams(event);
                // Reported against the currently selected theme, or 0 when none is selected.
                statistics.reportPicAdjust(getCurrentThemeId(), event);
            }
        });

        useButton = findViewById(R.id.btn_theme_play_use);
        useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useTheme();
            }
        });

        initRecyclerView();

        dataLoadView = findViewById(R.id.data_load_view_theme_play);
        dataLoadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the error or empty view reloads with the same oversea flag.
                loadData();
            }
        });

        loadingLayout = findViewById(R.id.ll_theme_play_loading_layout);

        guideView = findViewById(R.id.rl_theme_play_guide_view);
        // A touch down outside the list area on the guide overlay hides the guide.
        guideView.setTouchEventListener(new ThemePlayGuideView.TouchEventListener() {
            @Override
            public void onOutsideTouch() {
                hideGuide();
            }
        });
        slideGuideAnimation = findViewById(R.id.iv_theme_play_slide_left_guide);
        findViewById(R.id.btn_theme_play_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideGuide();
            }
        });
    }

    private void updateAspectRatio() {
        Size aspectRatioSize = aspectRatio.getVideoAspectRatioSize();
        // The adapter keeps the size for later binds without notifying, so the already-bound
        // current page is resized directly below.
        adapter.setThumbnailSize(aspectRatioSize);
        ThemePlayViewHolder holder = getCurrentViewHolder();
        if (holder == null) {
            return;
        }
        holder.setTargetSize(aspectRatioSize);
    }

    private ThemePlayViewHolder getCurrentViewHolder() {
        // Returns null when the selected page has no view at the moment, for example before the
        // list has been laid out.
        View view = layoutManager.findViewByPosition(adapter.getSelectedPosition());
        if (view == null) {
            return null;
        }
        ThemePlayViewHolder holder = (ThemePlayViewHolder) recyclerView.getChildViewHolder(view);
        if (holder == null) {
            return null;
        }
        return holder;
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.rv_theme_play);
        adapter = new ThemePlayAdapter(this, new ArrayList<ThemeEntity>());
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // With no item animator, the notifyItemChanged calls made on selection rebind pages
        // without a change animation.
        recyclerView.setItemAnimator(null);
        snapHelper = new PagerSnapHelper();
        // Snapping makes each fling settle on a single page, and that page becomes the selection
        // once scrolling goes idle.
        snapHelper.attachToRecyclerView(recyclerView);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        View snapView = snapHelper.findSnapView(layoutManager);
                        if (snapView == null) {
                            break;
                        }
                        // Positions outside the adapter range, such as -1 for a view without an
                        // adapter position, are ignored.
                        int position = recyclerView.getChildAdapterPosition(snapView);
                        Debugger.logDebug(TAG, " onScrollStateChanged " + " position = " +
                                position);
                        if (position < 0 || position >= adapter.getItemCount()) {
                            break;
                        }
                        // Returning when the page is already selected avoids setSelectedPosition,
                        // which would rebind the old position even when it is unchanged.
                        if (adapter.getSelectedPosition() == position) {
                            return;
                        }
                        adapter.setSelectedPosition(position);
                        break;
                    default:
                        break;
                }
            }
        });

        // Lifting a finger from the list hides the guide.
        recyclerView.setOnEventListener(new ThemePlayRecyclerView.OnEventListener() {
            @Override
            public void onTouchEnd() {
                hideGuide();
            }
        });
    }

    private void useTheme() {
        // Uses the page selected in the list, not the theme from the intent, so swiping changes
        // which template is used.
        ThemeEntity themeEntity = adapter.getSelectedTheme();
        if (themeEntity == null) {
            Debugger.logError(TAG, "useTheme themeEntity is null");
            return;
        }
        Intent intent = new Intent(this, MaterialPickerActivity.class);
        intent.putExtra("From AI Editor Choose", true);
        // The picker gets the template id, the chosen ratio, the from-theme-play marker and the
        // same source fields that statistics events carry.
        intent.putExtra("key_template_id", themeEntity.getTemplateId());
        intent.putExtra("key_aspect_ratio", aspectRatio.getVideoAspectRatio());
        intent.putExtra("key_from_theme_play", true);
        intent.putExtra("source_page", sourcePage);
        intent.putExtra("source_function", sourceFunction);
        intent.putExtra("source_function_category", sourceFunctionCategory);
        intent.putExtra("source_function_id", sourceFunctionId);
        intent.putExtra("source_function_category_position",
                sourceFunctionCategoryPosition);
        intent.putExtra("source_function_position", sourceFunctionPosition);
        // The theme id is sent as a string under "sample_id".
        intent.putExtra("sample_id", String.valueOf(themeEntity.getThemeId()));

        Debugger.logDebug(TAG, "mCurrentAspectRatio = " + aspectRatio);
        startActivity(intent);

        // Stored only after the picker is started; back navigation from this page removes it
        // again.
        StatisticDataHelper.getInstance().put("key_aspect_ratio", aspectRatio);
    }

    private void showSlideGuide() {
        // The current page is kept from pausing while the guide plays, and pausing is allowed
        // again when the animation ends or is cancelled.
        setCurrentHolderEnabled(false);
        guideView.setVisibility(View.VISIBLE);
        slideGuideAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                setCurrentHolderEnabled(true);
                guideView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                setCurrentHolderEnabled(true);
                guideView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        slideGuideAnimation.playAnimation();
    }

    private void hideGuide() {
        // hideGuide works even when nothing is playing, because it also hides the overlay and
        // re-enables pausing itself instead of relying only on the cancel callback.
        slideGuideAnimation.cancelAnimation();
        guideView.setVisibility(View.GONE);
        setCurrentHolderEnabled(true);
    }

    private void setCurrentHolderEnabled(boolean canPause) {
        ThemePlayViewHolder holder = getCurrentViewHolder();
        if (holder != null) {
            // The boolean is passed straight to the holder as its can-pause setting.
            holder.setCanPause(canPause);
        }
    }

    private int getCurrentThemeId() {
        ThemeEntity selectedTheme = adapter.getSelectedTheme();
        if (selectedTheme == null) {
            Debugger.logError(TAG, "getCurrentThemeId themeEntity is null");
            // 0 stands for no selected theme, and onResume tests for it to fall back to the intent
            // theme.
            return 0;
        }
        return selectedTheme.getThemeId();
    }

    private void addSourceParams(StatisticsEvent event) {
        // These are the same keys and values that useTheme puts into the picker intent.
        event.putParam("source_page", sourcePage);
        event.putParam("source_function", sourceFunction);
        event.putParam("source_function_category", sourceFunctionCategory);
        event.putParam("source_function_id", sourceFunctionId);
        event.putParam("source_function_category_position",
                sourceFunctionCategoryPosition);
        event.putParam("source_function_position", sourceFunctionPosition);
    }
}
