/*
 * Adds a bottom tab layer over the inherited editor views, which offers more edit, reselect
 * material and template recommendation, and keeps the editor control view, preview icon row and
 * bottom bar hidden until more edit is chosen. onCreate builds the extra views, wires their click
 * listeners, reads the template id and picture ratio used for statistics, and keeps bottom margins
 * matched to the navigation bar. The recommendation sheet moves the shared template menu view from
 * its original parent into an overlay, then moves it back on done or cancel; cancel also reapplies
 * the previously confirmed template. Reselecting material opens a picker for a result, and on
 * return the clips on video track 0 are replaced and the picture list is refreshed. Each tab
 * action also dispatches a click statistics event built from shared fields.
 */
package com.coloros.videoeditor.ui.main.moments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.coloros.common.ui.HorizontalListView;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.ui.anim.BezierInterpolator;
import com.coloros.common.ui.animation.EditorAnimationUtils;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.state.AiEditorExtractState;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.editor.state.EditorStateManager;
import com.coloros.videoeditor.editor.state.EditorTemplateState;
import com.coloros.videoeditor.editor.ui.adapter.TemplateMenuDataAdapter;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorTemplateUIController;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.picker.MaterialPickerActivity;
import com.coloros.videoeditor.template.data.Template;
import com.coloros.videoeditor.util.PickerUtils;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AppLaunchStatistics;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的时刻承接activity
 */
public class MyMomentUndertakeActivity extends EditorActivity {
    // 防止重复点击
    private long lastClickTime = 0L;
    /**
     * Last known navigation bar visibility; the layout listener compares against it so margins are
     * updated only when the visibility flips.
     */
    private boolean showNavigationBar = false;
    // 更多编辑、选取素材、AI推荐tab所在父参数
    private LinearLayout bottomTabLayout = null;
    // 新增的渐隐后的新布局
    private RelativeLayout recommendLayout;
    /**
     * Hidden on create and shown by checkMusicTip; the preview view is then laid out above it.
     */
    private LinearLayout previewIconLayout = null;
    // 更多编辑
    private RelativeLayout moreEditLayout;
    // 选取素材tab
    private RelativeLayout pickMaterialLayout;
    // AI推荐tab
    private RelativeLayout templateRecommendTab;
    // 弹窗取消
    private SuitableSizeG2TextView cancelButton;
    // 弹窗确定
    private SuitableSizeG2TextView doneButton;
    // 推荐模板menu
    private RelativeLayout templateMenuLayout;
    // 推荐模板menu原来的底部边距
    private int savedBottomMargin = 0;
    /**
     * Holds the cancel and done buttons; its id is the anchor for the ABOVE rule that onFadeDone
     * puts on the template menu.
     */
    private RelativeLayout recommendContentLayout;
    // 回退箭头
    private SuitableSizeG2TextView backButton2;
    /**
     * Stays -1 when startFadeInHide finds no engine or timeline; sent as template_id_auto in every
     * statistics event.
     */
    private int templateId = -1;
    // 打点用，素材选取是开始时间
    protected long startTimestamp = 0;
    // 打点用，统计图片尺寸
    protected String picSize = "";
    // 打开推荐弹窗时选中的模板，取消时恢复
    private Template restoreTemplate;
    /**
     * Horizontal list inside the bottom tab layer that MyMomentTimeLineUIController fills and
     * refreshes.
     */
    private HorizontalListView pictureList;
    /**
     * Receives play progress from onPlayProgress and refreshes its list after the done button and
     * after material reselection.
     */
    private MyMomentTimeLineUIController timelineController;
    // 推荐模板menu原来的父布局
    private ViewGroup templateMenuParent;
    /**
     * Preview container; its click listener toggles play and pause until checkMusicTip swaps in a
     * no-op listener.
     */
    public RelativeLayout previewContainer2;
    /**
     * Layout params of the inherited preview view; checkMusicTip adds an ABOVE rule to them.
     */
    RelativeLayout.LayoutParams previewLayoutParams;
    /**
     * Centered pause overlay built in code; shown on pause while more edit is off and hidden when
     * playback starts.
     */
    private RelativeLayout pauseLayout;
    /**
     * Once true, back goes to the base editor handling and the pause overlay is no longer shown.
     */
    public boolean moreEditShown = false;
    /**
     * Set by onFadeDone and cleared by cancel and done, so back closes an open recommendation
     * sheet before anything else.
     */
    private boolean templateRecommendShown = false;
    private RelativeLayout editorRootLayout;


    /**
     * Base handling runs first, then the same position is forwarded so the picture list follows
     * playback.
     */
    @Override
    public void onPlayProgress(long position) {
        super.onPlayProgress(position);
        timelineController.onPlayProgress(position);
    }

    /**
     * super.onCreate must run first because actionBar, editorControlView, previewView and
     * editorEngine come from the base activity. The navigation bar flag is read before
     * initFadeLayout, which uses it for margins. Listeners are wired only after the views they
     * reference exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showNavigationBar = ScreenUtils.isNavigationBarShown();
        initFadeLayout();
        startFadeOutHide();
        startFadeInHide();
        cancelFadeInAnimation();
    }

    /**
     * 初始化控件
     */
    private void initFadeLayout() {
        // Reuses the back view from the base action bar; its click is routed to onBackPressed in
        // startFadeOutHide.
        backButton2 = (SuitableSizeG2TextView) actionBar.findViewById(R.id.action_bar_back);
        editorControlView.setVisibility(View.GONE);
        previewIconLayout = (LinearLayout) findViewById(R.id.ll_preview_icon_layout);
        previewIconLayout.setVisibility(View.GONE);
        bottomBarView.setVisibility(View.GONE);
        // 底下渐隐布局
        editorRootLayout = (RelativeLayout) findViewById(R.id.editor_root_view);
        // Inflating with the root but without attaching gives RelativeLayout params, which lets
        // the cast and ALIGN_PARENT_BOTTOM rule below work before the view is added explicitly.
        bottomTabLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.mymoment_bottom_tab_layout, editorRootLayout, false);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomTabLayout.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        editorRootLayout.addView(bottomTabLayout);

        moreEditLayout = (RelativeLayout) bottomTabLayout.findViewById(R.id.mymoment_undertake_more_edit);
        pickMaterialLayout = (RelativeLayout) bottomTabLayout.findViewById(R.id.mymoment_undertake_pick_material);
        templateRecommendTab = (RelativeLayout) bottomTabLayout.findViewById(R.id.mymoment_undertake_template_recommend);
        templateMenuLayout = (RelativeLayout) editorRootLayout.findViewById(R.id.template_menu_layout);

        // 新增推荐布局层
        recommendLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.my_moment_template_recommend, editorRootLayout, false);
        recommendLayout.setVisibility(View.GONE);
        recommendContentLayout = (RelativeLayout) recommendLayout.findViewById(R.id.my_moment_template_recommend_rl);
        cancelButton = (SuitableSizeG2TextView) recommendContentLayout.findViewById(R.id.cancel_choose_button);
        doneButton = (SuitableSizeG2TextView) recommendContentLayout.findViewById(R.id.pick_done_button);
        // The original parent is kept so onFadeCancel can put the menu back after it has been
        // moved into the overlay.
        templateMenuParent = (ViewGroup) templateMenuLayout.getParent();

        pictureList = (HorizontalListView) bottomTabLayout.findViewById(R.id.my_moment_picture_horizontal_list);
        timelineController = new MyMomentTimeLineUIController(this, pictureList, editorEngine);
        previewLayoutParams = (RelativeLayout.LayoutParams) previewView.getLayoutParams();
        //设置加载视频预览布局距离头部、创建发现控件间距
        previewContainer2 = (RelativeLayout) editorRootLayout.findViewById(R.id.preview_container_rl);
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) previewContainer2.getLayoutParams();
        // Leaves 72dp under the preview for the tab layer; checkMusicTip sets this back to 0.
        layoutParams1.bottomMargin = (int) getResources().getDimension(R.dimen.dp_72);
        // 视频暂停模块布局
        pauseLayout = new RelativeLayout(this);
        // Starts invisible so nothing covers the preview until a pause is reported.
        pauseLayout.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams pauseLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pauseLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        pauseLayout.setLayoutParams(pauseLayoutParams);
        previewContainer2.addView(pauseLayout);
        //播放暂停背景视频圆角矩形图片
        ImageView pauseBgImageView = new ImageView(this);
        pauseBgImageView.setImageResource(R.drawable.my_moment_video_pause_recycle_bg);
        // Background drawn at 40% opacity so the video stays visible behind the play triangle.
        pauseBgImageView.setAlpha(0.4f);
        pauseLayout.addView(pauseBgImageView);
        //播放暂停中间三角图片
        int triangleW = (int) getResources().getDimension(R.dimen.dp_14);
        int triangleH = (int) getResources().getDimension(R.dimen.dp_17);
        ImageView triangleImageView = new ImageView(this);
        triangleImageView.setImageResource(R.drawable.my_moment_video_pause_triangle);
        pauseLayout.addView(triangleImageView);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(triangleW, triangleH);
        layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        triangleImageView.setLayoutParams(layoutParams2);
        //设置底部布局距离边框高度.解决系统虚拟按键遮挡
        if (showNavigationBar) {
            int navigationBarHeight = ScreenUtils.getNavigationBarHeightIfShown();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomTabLayout.getLayoutParams();
            params.bottomMargin = navigationBarHeight;
            params = (RelativeLayout.LayoutParams) recommendLayout.getLayoutParams();
            params.bottomMargin = navigationBarHeight;
        }
    }

    /**
     * 渐显布局初始
     */
    private void startFadeInHide() {
        // A draft reads the recommended template id and any other launch reads the template id.
        // Without an engine or timeline, templateId stays -1, picSize stays empty and
        // startTimestamp stays 0.
        boolean isEditorFromDraft = getIntent().getBooleanExtra("editor_from_draft", false);
        if (editorEngine != null && editorEngine.getCurrentTimeline() != null) {
            if (isEditorFromDraft) {
                templateId = editorEngine.getCurrentTimeline().getRecommendTemplateId();
            } else {
                templateId = editorEngine.getCurrentTimeline().getTemplateId();
            }
            picSize = VideoUtils.getRatioLabel(editorEngine.getVideoWidth(), editorEngine.getVideoHeight());
            startTimestamp = AppLaunchStatistics.getInstance().getStartTimestamp();
        }
    }

    /**
     * 处理屏幕旋转、预览状态布局设置
     */
    private void cancelFadeInAnimation() {
        // 设置底部布局距离边框高度.屏幕旋转、回桌面
        if (bottomTabLayout != null && recommendLayout != null) {
            // Runs on every layout pass of the tab layer, for example after rotation or a return
            // from the home screen. If the bar goes from hidden to shown, the flag flips to true
            // and both bottom margins are set to the height returned at that moment. Passes where
            // visibility has not changed leave the margins untouched.
            bottomTabLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    boolean showNavigationNow = ScreenUtils.isNavigationBarShown();
                    boolean navigationBarVisibilityChanged = showNavigationNow != showNavigationBar;
                    if (navigationBarVisibilityChanged) {
                        showNavigationBar = showNavigationNow;
                        Debugger.logDebug(" MyMomentUndertakeActivity", "onLayout navigationBarVisibilityChanged sShowNavigationBar=" + showNavigationBar);
                        int navigationBarHeight = ScreenUtils.getNavigationBarHeightIfShown();
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomTabLayout.getLayoutParams();
                        params.bottomMargin = navigationBarHeight;
                        params = (RelativeLayout.LayoutParams) recommendLayout.getLayoutParams();
                        params.bottomMargin = navigationBarHeight;
                    }
                }
            });
        }
    }

    /**
     * 渐隐布局中各个控件的监听
     */
    private void startFadeOutHide() {
        //更多编辑
        moreEditLayout.setOnClickListener(this::onMoreEditClick);
        //预览区域点击播放暂停
        getPreviewState();
        //选择取素材
        pickMaterialLayout.setOnClickListener(this::onPickMaterialClick);
        //AI推荐tab
        templateRecommendTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AI推荐点击打点
                reportTemplateRecommendClick();
                // The menu is moved into the overlay before the adapter and tab are synced, so the
                // sync acts on the visible menu.
                onFadeDone();
                if (getEditorState() instanceof EditorTemplateState) {
                    EditorTemplateState editorTemplateState = (EditorTemplateState) getEditorState();
                    EditorTemplateUIController editorTemplateController = (EditorTemplateUIController) editorTemplateState.uiController;
                    if (editorTemplateController != null && editorTemplateController.getMenuDataAdapter() != null) {
                        // 选择头图弹窗，记录当前选择template
                        restoreTemplate = editorTemplateController.getCurrentTemplate();
                        //设置选中时的Template
                        editorTemplateController.getMenuDataAdapter().setCurrentIndex(((EditorTemplateUIController) editorTemplateState.uiController).getSelectedIndex());
                        //选中当前类型
                        editorTemplateController.selectTab(editorTemplateController.getSelectedTabId());
                    }
                }
            }
        });
        //AI推荐取消
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelFadeOutAnimation();
            }
        });
        //AI推荐确定
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On done, the current template becomes the new restore point, which a later
                // cancel compares against.
                if (getEditorState() instanceof EditorTemplateState) {
                    EditorTemplateState editorTemplateState = (EditorTemplateState) getEditorState();
                    restoreTemplate = ((EditorTemplateUIController) editorTemplateState.uiController).getCurrentTemplate();
                    // 打点使用
                    updateResolutionAsync(((EditorTemplateUIController) editorTemplateState.uiController).getCurrentTemplate().getId());
                }
                // 刷新时间轴列表
                timelineController.updateDataList();
                onFadeCancel();
                templateRecommendShown = false;
            }
        });
        //顶部返回箭头
        backButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // A clickable overlay absorbs taps so they don't reach the tab layer or preview beneath
        // it.
        recommendLayout.setClickable(true);
    }

    /**
     * 更多编辑跳转后页面打点
     */
    private void onMoreEditClick(View view) {
        //设置activity可更多编辑
        observeCrashAbnormal();
        // Reports the more_edit event first, then switches to the full editor layout. The flag
        // changes back behavior and suppresses the pause overlay from then on.
        checkMusicTip();
        moreEditShown = true;
    }

    /**
     * 选取素材跳转后页面打点
     */
    private void onPickMaterialClick(View view) {
        // Debounces taps within 500 ms. A tap at 1000 records 1000; a tap at 1300 is 300 ms later
        // and is ignored; a tap at 1600 is accepted.
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        // 素材选取点击时打点
        reportMediaTrimClick();
        loadSelectedResolution();
    }

    /**
     * AI推荐后点击取消，取消选中状态。按钮重置
     */
    private void cancelFadeOutAnimation() {
        // Reports template_unsave before restoring. The restore is skipped when nothing was
        // recorded or when the same template object is still current, because the check compares
        // references rather than equality.
        initMattingChecker();
        // 如果选择模板时选择了其他模板，退出时需要恢复成之前点击确定时的模板
        if (editorEngine != null && editorEngine.getCurrentTimeline() != null) {
            if (getEditorState() instanceof EditorTemplateState) {
                EditorTemplateState editorTemplateState = (EditorTemplateState) getEditorState();
                Debugger.logDebug(" MyMomentUndertakeActivity", "mRestoreTemplate:" + restoreTemplate + "current:" + ((EditorTemplateUIController) editorTemplateState.uiController).getCurrentTemplate());
                if (restoreTemplate != null && restoreTemplate != ((EditorTemplateUIController) editorTemplateState.uiController).getCurrentTemplate()) {
                    TemplateMenuDataAdapter templateMenuDataAdapter = ((EditorTemplateUIController) editorTemplateState.uiController).getMenuDataAdapter();
                    //调用恢复接口
                    editorTemplateState.applyTemplate(restoreTemplate, false);
                }
            }
        }
        onFadeCancel();
        templateRecommendShown = false;
    }

    /**
     * 底部AI推荐取消，其它tab恢复原样
     */
    private void onFadeCancel() {
        // Detaching and reattaching are deferred to the end of the animation, so the menu stays
        // inside the overlay while it animates away.
        EditorAnimationUtils.OnEditorAnimationListener listener = new EditorAnimationUtils.OnEditorAnimationListener() {
            @Override
            public void onAnimationFinished() {
                //隐藏推荐布局
                recommendLayout.setVisibility(View.GONE);
                // 从新布局中移除，确保与上层节点无关联性
                if (((View) templateMenuLayout.getParent()).getId() == recommendLayout.getId()) {
                    recommendLayout.removeView(templateMenuLayout);
                }
                if (templateMenuLayout.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) templateMenuLayout.getLayoutParams();
                    // Undoes what onFadeDone changed: restores the saved margin and drops the
                    // ABOVE anchor, which points at a view that is absent from the original
                    // parent.
                    layoutParams.bottomMargin = savedBottomMargin;
                    layoutParams.removeRule(RelativeLayout.ABOVE);
                }
                // 从新布局中移除后，其父节点为空，将一层节点添加回去
                if (templateMenuLayout.getParent() == null) {
                    // addView without an index appends the menu as the last child of its original
                    // parent.
                    templateMenuParent.addView(templateMenuLayout);
                }
            }
        };
        animateView(recommendLayout, false, listener);
    }

    /**
     * Plays a translation and a fade on the view together over 300 ms with no delay, both using
     * the same Bezier curve. With isFadeOut true, the translation runs from fadeDistance to 0;
     * with false, it runs from 0 to fadeDistance. For example, if the dimension resolves to 60 px,
     * showing the sheet slides it from 60 to 0. The listener may be null, as onFadeDone passes.
     * toggleUpIconRotation is also called on each show and hide.
     */
    protected void animateView(final View view, final boolean isFadeOut, EditorAnimationUtils.OnEditorAnimationListener
            listener) {
        int fadeDistance = (int) getResources().getDimension(R.dimen.editor_action_bar_animation_fade_distance);
        BezierInterpolator interpolator;
        int from = 0;
        int to = 0;
        if (isFadeOut) {
            interpolator = new BezierInterpolator(0.2f, 0.0, 1.0, 1.0, false);
            from = fadeDistance;
        } else {
            interpolator = new BezierInterpolator(0.0, 0.0, 0.05f, 1.0, false);
            to = fadeDistance;
        }

        int animationDuration = 300;
        ArrayList<Animator> animatorList = new ArrayList<>();
        ObjectAnimator translationAnimator = EditorAnimationUtils.createTranslationAnimator(view,
                true, from, to, animationDuration);
        translationAnimator.setInterpolator(interpolator);
        ObjectAnimator alphaAnimator = EditorAnimationUtils.createFadeAnimator(view, isFadeOut,
                animationDuration);
        alphaAnimator.setInterpolator(interpolator);
        animatorList.add(translationAnimator);
        animatorList.add(alphaAnimator);
        EditorAnimationUtils.playAnimatorsTogether(animatorList, animationDuration, 0, listener);
        toggleUpIconRotation();
    }

    /**
     * 底部AI推荐被点击
     */
    private void onFadeDone() {
        //先将推荐menu父布局从一层布局中移除
        templateMenuParent.removeView(templateMenuLayout);
        //设置新布局显示
        recommendLayout.setVisibility(View.VISIBLE);
        if (templateMenuLayout.getParent() == null) {
            recommendLayout.addView(templateMenuLayout);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) templateMenuLayout.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.my_moment_template_recommend_rl);
        // The margin is saved before it is zeroed, so onFadeCancel can put back the value the menu
        // had in its original parent.
        savedBottomMargin = layoutParams.bottomMargin;
        layoutParams.bottomMargin = 0;
        templateMenuLayout.setVisibility(View.VISIBLE);
        // On the first call the overlay has no parent yet and is attached to the root just below;
        // later calls reuse the attached overlay.
        animateView(recommendLayout, true, null);
        // 添加到一层布局中
        if (recommendLayout.getParent() == null) {
            // 添加到一层布局
            editorRootLayout.addView(recommendLayout);
        }
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) recommendLayout.getLayoutParams();
        // Pins the overlay to the bottom of the root, above the navigation bar margin set in
        // initFadeLayout.
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        templateRecommendShown = true;
    }

    /**
     * 重新选取素材后重建时间轴片段
     */
    private void getMusicTrackState() {
        // Runs after material reselection. When the preview state is a template state, its extract
        // state receives the new duration of video track 0 and rebuilds the tail clip. The picture
        // list is refreshed in every case, even when no state or track is found.
        EditorStateManager editorStateManager = editorControlView.getEditorStateManager();
        if (editorStateManager != null) {
            EditorBaseState editorBaseState = editorStateManager.getPreviewState();
            if (editorBaseState instanceof EditorTemplateState) {
                EditorTemplateState mEditorTemplateState = (EditorTemplateState) editorBaseState;
                AiEditorExtractState extractState = mEditorTemplateState.getOrCreateExtractState();
                if (extractState != null) {
                    IVideoTrack videoTrack = editorEngine.getCurrentTimeline().getVideoTrack(0);
                    if (videoTrack != null) {
                        extractState.onTimeUpdated(videoTrack.getDuration(),false);
                        extractState.rebuildTailClip();
                        Debugger.logDebug(" MyMomentUndertakeActivity","[rebuildTimeLineClip]");
                    }
                }
            }
        }
        timelineController.updateDataList();
    }

    /**
     * 视频播放暂停
     */
    private void getPreviewState() {
        // Before more edit, tapping the preview toggles playback through initWorkThread.
        previewContainer2.setOnClickListener(this::activity_onPreviewClick);
    }

    private void activity_onPreviewClick(View view) {
        initWorkThread();
    }


    /**
     * Reads getRotation from the engine and pauses when it returns 3; any other value starts
     * playback.
     */
    public void initWorkThread() {
        int currentEngineState = editorEngine.getRotation();
        Debugger.logDebug(" MyMomentUndertakeActivity", "mLiveWindow [onclick] currentEngineState" + currentEngineState);
        if (currentEngineState == 3) {
            editorEngine.pause();
        } else {
            editorEngine.play();
        }
    }


    /**
     * 更多编辑时显示编辑界面
     */
    private void checkMusicTip() {
        //显示顶部和其他界面
        previewIconLayout.setVisibility(View.VISIBLE);
        editorControlView.setVisibility(View.VISIBLE);
        initResolutionSeekBar();
        // 添加更多编辑时activity相关动画
        ObjectAnimator alpha = ObjectAnimator.ofFloat(previewContainer2, "alpha", 0f, 1f);
        alpha.setDuration(300);
        alpha.start();
        //滑动控制条视频预览界距离
        previewLayoutParams.addRule(RelativeLayout.ABOVE, previewIconLayout.getId());
        //隐藏渐隐页面布局
        bottomTabLayout.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) previewContainer2.getLayoutParams();
        layoutParams1.bottomMargin = 0;
        bottomBarView.setVisibility(View.VISIBLE);
        //设置播放图层不可见
        pauseLayout.setVisibility(View.GONE);
    }

    /**
     * 更多编辑时预览区域点击不做处理
     */
    private void initResolutionSeekBar() {
        // A static no-op listener replaces the toggle so taps on the preview do nothing in more
        // edit mode.
        previewContainer2.setOnClickListener(MyMomentUndertakeActivity::onPlayAndPauseClick);
    }

    private static void onPlayAndPauseClick(View v) {

    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // An open recommendation sheet is closed and its template restored first. Otherwise the
        // activity finishes unless more edit is on, in which case the base editor handles back.
        if (templateRecommendShown) {
            cancelFadeOutAnimation();
            templateRecommendShown = false;
        } else if (!moreEditShown) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 900, the code loadSelectedResolution starts
        // the picker with, is handled.
        if (resultCode != RESULT_OK || requestCode != 900) {
            return;
        }

        Debugger.logDebug(" MyMomentUndertakeActivity", "REQUEST_CODE_MY_MOMENT_RESELECT_MATERIAL");
        if (data == null) {
            Debugger.logError(" MyMomentUndertakeActivity", "data is null");
            return;
        }
        // The flag is set before the picked list is checked, so it stays set even if the method
        // returns early because the list is empty.
        isAiEditor = true;
        // The new clips come from PickerUtils' picked list; the intent data is only checked for
        // null.
        if (PickerUtils.getPickedItems().isEmpty()) {
            Debugger.logError(" MyMomentUndertakeActivity", "picker list is empty");
            return;
        }
        EditorBaseState editorBaseState = editorControlView.getEditorStateManager().getTopState();
        //获取当前的timeline
        ITimeline currentTimeline = editorEngine.getCurrentTimeline();
        if (currentTimeline == null) {
            Debugger.logError(" MyMomentUndertakeActivity", "timeline is null");
            return;
        }
        userSegmentSelector.setPickerItemList(PickerUtils.getPickedItems());
        // 此处不能让列表震动
        if (previewView != null) {
            previewView.setIgnoreAnimat(true);
        }
        IVideoTrack videoTrack = currentTimeline.getVideoTrack(0);
        // The old track duration is read before the clips are cleared, then passed to
        // importPickedClips.
        long videoTrackDuration = videoTrack.getDuration();
        // Any tail clip is removed through the top state before the track is emptied and refilled.
        if (editorBaseState != null && editorBaseState.hasTailClip()) {
            editorBaseState.removeTailClip(true);
        }
        videoTrack.removeAllClips();
        importPickedClips(currentTimeline, videoTrack, videoTrackDuration);
        // Once the new clips are in, the tail clip is rebuilt and the picture list refreshed.
        getMusicTrackState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 跳转素材选取界面重新选取素材
     */
    private void loadSelectedResolution() {
        // Passes the current source paths of video track 0 so the picker can preselect them. Empty
        // paths are skipped and duplicates are kept once, in clip order; for example, clips a, b,
        // a and an empty path give [a, b].
        Intent intent = new Intent();
        intent.setClass(this, MaterialPickerActivity.class);
        // 表明从素材选取界面过来的
        intent.putExtra("From Reselect Material", true);
        // 用取消pickermaterial界面是否从编辑器界面跳转过去做区分
        intent.putExtra("from_where_to_pickmaterials", 9);
        intent.putExtra("import_add_is_from_ai", true);
        ArrayList<String> media = new ArrayList<>();
        if (editorEngine.getCurrentTimeline() != null && editorEngine.getCurrentTimeline().getVideoTrack(0) != null) {
            IVideoTrack videoTrack = editorEngine.getCurrentTimeline().getVideoTrack(0);
            List<IVideoClip> mediaList = videoTrack.getClipList();
            if (mediaList == null) {
                Debugger.logDebug(" MyMomentUndertakeActivity", "[jumpToMaterialPickerActivity] error ClipList == null");
                // With a null clip list nothing is launched; the tap is only logged.
                return;
            }
            for (IVideoClip media1 : mediaList) {
                if (media1.getSrcFilePath().isEmpty()) {
                    continue;
                }
                if (!media.contains(media1.getSrcFilePath())) {
                    media.add(media1.getSrcFilePath());
                }
            }
            intent.putStringArrayListExtra("select_media_path_list", media);
            // Request code 900 is the one onActivityResult checks for.
            startActivityForResult(intent, 900);
        } else {
            Debugger.logDebug(" MyMomentUndertakeActivity", "[jumpToMaterialPickerActivity] error " + "CurrentTimeline = " + editorEngine.getCurrentTimeline() + "or " + "VideoTrack is empty");
        }
    }

    /**
     * 视频播放时修改图层和显示
     */
    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        // This only hides the overlay. Showing it is left to onPlayPause.
        super.onPlayStateChanged(isPlaying);
        if (isPlaying) {
            pauseLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 视频暂停时修改图层和显示
     */
    @Override
    public void onPlayPause() {
        super.onPlayPause();
        // The overlay appears on pause only while more edit is off, since checkMusicTip hides it
        // for the full editor.
        if (pauseLayout != null && !moreEditShown) {
            pauseLayout.setVisibility(View.VISIBLE);
        }
    }

    // AI推荐点击打点
    public void reportTemplateRecommendClick() {
        // Each report method builds the shared event with its own item id and dispatches it at
        // once.
        editorStatistics.dispatchReport(new BaseStatistic.EventReport(reportTotalDuration("template_recommend")));

    }

    // 素材选取点击时打点
    public void reportMediaTrimClick() {
        editorStatistics.dispatchReport(new BaseStatistic.EventReport(reportTotalDuration("media_trim")));
    }

    // 更多编辑打点
    public void observeCrashAbnormal() {
        editorStatistics.dispatchReport(new BaseStatistic.EventReport(reportTotalDuration("more_edit")));
    }

    // 点击确定打点
    public void updateResolutionAsync(int model) {
        // The model argument is not used; the event carries item id template_save.
        editorStatistics.dispatchReport(new BaseStatistic.EventReport(reportTotalDuration("template_save")));

    }

    // 取消AI按钮打点
    public void initMattingChecker() {
        editorStatistics.dispatchReport(new BaseStatistic.EventReport(reportTotalDuration("template_unsave")));
    }

    /**
     * 全链路埋点
     */
    private StatisticsEvent reportTotalDuration(String item_id) {
        // Builds a funcKey_click event from activity state: the request id, the previous page
        // name, templateId, the current time, startTimestamp, picSize, the launch channel (sent as
        // both startup and hop source) and the experiment fields. template_id carries the current
        // template's category, or null when there is no current template. The export ratio comes
        // from a stored preference that defaults to 1080P.
        StatisticsEvent statisticsEvent = editorStatistics.createEvent("funcKey_click");
        statisticsEvent
                .putParam("video_id", String.valueOf(aiRequestId)) //当前编辑视频唯一ID
                .putParam("pre_page_id", getStatPageName()) //上一页面ID
                .putIntParam("template_id_auto", templateId)  //当前模板ID
                .putParam("client_timestamp", String.valueOf(System.currentTimeMillis())) //埋点时间戳
                .putParam("start_timestamp", String.valueOf(startTimestamp)) //素材选取开始时间戳
                .putParam("template_id", getCurrentTemplate() == null ? null : getCurrentTemplate().getCategory())  //当前模板类型
                .putParam("item_id", item_id)  //点击的子模块ID
                .putParam("pic_size_auto", picSize)  //素材选取的画面尺寸
                .putParam("startup_source", AppLaunchStatistics.getInstance().getChannel()) //编辑器启动源头
                .putParam("hop_source", AppLaunchStatistics.getInstance().getChannel())
                .putParam("experience_id", expId) //实验体ID
                .putParam("experience_parameter", expParam) //实验体参数
                .putParam("resolution_ratio_auto", VideoUtils.getString(this, "pref_auto_resolution_ratio", "1080P"));  //导出比例
        return statisticsEvent;
    }
}
