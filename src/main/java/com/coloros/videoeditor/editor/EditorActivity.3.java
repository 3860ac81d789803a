package com.coloros.videoeditor.editor;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.lifecycle.Observer;

import com.coloros.common.FolderConstants;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.ui.CommonTipView;
import com.coloros.common.ui.HorizontalListView;
import com.coloros.common.ui.NodeSeekBar;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.ui.anim.BezierInterpolator;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PrefUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.base.BaseActivity;
import com.coloros.videoeditor.editor.convert.TemplateConvert;
import com.coloros.videoeditor.editor.operation.AiCacheSaveHelper;
import com.coloros.videoeditor.editor.operation.OperationSaveHelper;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.editor.state.EditorMontageState;
import com.coloros.videoeditor.editor.state.EditorMusicTrackState;
import com.coloros.videoeditor.editor.state.EditorPreviewState;
import com.coloros.videoeditor.editor.state.EditorStateManager;
import com.coloros.videoeditor.editor.state.EditorTemplateState;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.PlayAndPauseButton;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorBaseUIController;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorPreviewUIController;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.interfaces.IAudioClip;
import com.coloros.videoeditor.engine.base.interfaces.ISeekingListener;
import com.coloros.videoeditor.engine.base.interfaces.IStreamingEngineListener;
import com.coloros.videoeditor.engine.base.interfaces.IVideoPlayerListener;
import com.coloros.videoeditor.engine.ui.ClipModel;
import com.coloros.videoeditor.engine.ui.ClipViewWrapper;
import com.coloros.videoeditor.engine.ui.TimelineViewModel;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.manager.MusicInTemplateManager;
import com.coloros.videoeditor.util.StatisticsHelper;
import com.garberex.responsiveui.config.ResponsiveUIConfig;
import com.garberex.responsiveui.config.UIConfig;
import com.heytap.nearx.uikit.widget.seekbar.NearSeekBar;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AiEditorStatistics;
import com.pribelio.statistic.impl.EditorStatistics;
import com.pribelio.statistic.impl.MyMomentStatistics;
import java.lang.reflect.Field;
import java.util.List;

public class EditorActivity extends BaseActivity implements View.OnClickListener, EditorStateContext,
        AiCacheSaveHelper.IAiCacheCallback, OperationSaveHelper.OperationSaveListener,
        EditorStateManager.OnMonitorStateChangeForShowMaterialSelectListener, EditorTemplateState.TemplateListener,
        EditorControlView.OnCaptionListener, EditorControlView.OnFaceStickerListener, EditorControlView.OnPipListener,
        EditorControlView.OnStickerListener, EditorControlView.OnUISeekingTimelineListener,
        EditorEngine.ITimelineChangedListener, ISeekingListener, IStreamingEngineListener, IVideoPlayerListener {

    public static final String TAG = "EditorActivity_TAG";

    /**
     * Message code for hiding the music tip. Dismissing the tip also removes it from the queue.
     */
    private static final int HIDE_MUSIC_TIP = 5;

    protected boolean isPaused = false;

    protected boolean isInitialized = false;

    public boolean aiModeEnabled;

    /**
     * whether to play automatically after entering
     */
    public boolean autoPlay = true;

    public boolean autoPlay2 = true;

    protected EditorControlView editorControlView;

    protected SuitableSizeG2TextView backTextView;

    private LinearLayout topLayout;
    private LinearLayout centerLayout;
    private LinearLayout bottomLayout;
    private ImageView backImageView;
    private ImageView actionImageView;
    private LinearLayout playControlLayout;
    private SuitableSizeG2TextView currentTimeText;
    private PlayAndPauseButton playPauseButton;
    private SuitableSizeG2TextView totalTimeText;
    private String stateTag;
    private NodeSeekBar nodeSeekBar;

    /**
     * editorEngine
     */
    protected EditorEngine editorEngine;

    protected AiEditorStatistics aiEditorStatistics;

    /**
     * editor statistics
     */
    protected EditorStatistics editorStatistics;

    protected boolean isAiEditor;

    protected String aiCacheStackId = null;

    protected boolean isSeeking = false;

    protected boolean exportToAlbumOnly = false;

    protected boolean hasUnsavedChanges = false;

    protected boolean isAlbumShareClick = false;

    protected boolean isTemplateMode;

    protected TemplateConvert templateConvert = null;

    private String currentCaptionId = null;
    private boolean hasShownGuide = false;

    BaseCaption currentCaption = null;

    private BezierInterpolator enterInterpolator = new BezierInterpolator(0.0, 0.0, 0.05000000074505806, 1.0, false);
    private BezierInterpolator exitInterpolator = new BezierInterpolator(0.20000000298023224, 0.0, 1.0, 1.0, false);

    private EditViewModel editViewModel;

    /**
     * expId
     */
    protected String expId;

    /**
     *  expParam
     */
    protected String expParam;

    private EditorActivityPanelWrapper panelWrapper;
    private boolean crashAbnormal;

    /**
     * 判断屏幕大小变化
     */
    private void initUiConfigObserver() {
        ResponsiveUIConfig.getDefault(this).getUiConfig().observe(this, new Observer<UIConfig>() {

            // LiveData delivers the current value as soon as it is observed, and this flag skips
            // that first delivery. Only later fold or unfold changes cause a refresh.
            boolean isFirstCall = true;

            @Override
            public void onChanged(UIConfig uiConfig) {
                handleUiConfig(uiConfig);
            }
            public void handleUiConfig(UIConfig uiConfig) {
                Debugger.logDebug(TAG,"onChanged uiConfig");
                // A music track state on top is resumed. Otherwise the montage timeline under the
                // preview state is refreshed, if one exists.
                EditorBaseState state = editorControlView.getEditorStateManager().getTopState();
                if(state instanceof EditorMusicTrackState) {
                    if((FolderConstants.isUnfolded() || FolderConstants.isFolded()) && !isFirstCall) {
                        ((EditorMusicTrackState) state).onResume(true);
                    }
                } else {
                    state = editorControlView.getEditorStateManager().getPreviewState();
                    if(state instanceof EditorPreviewState) {
                        if((FolderConstants.isUnfolded() || FolderConstants.isFolded()) && !isFirstCall) {
                            EditorMontageState montageState = ((EditorPreviewState) state).getMontageState();
                            if(montageState != null) {
                                montageState.refreshTimelineView();
                            }
                        }
                    }
                }
                isFirstCall = false;
            }
        });
    }

    /**
     * 埋点：进入编辑页
     */
    protected void reportEnterEvent() {
        // Nothing is reported until the AI statistics object exists. The other statistics object
        // is used on the same path without its own check.
        if(aiEditorStatistics == null) {
            return;
        }
        aiEditorStatistics.setPrePageId(aiCacheStackId);
        editorStatistics.setPrePageId(aiCacheStackId);
        // "1080P" is reported when no resolution preference has been saved.
        String ratio = VideoUtils.getString3(this, "pref_choose_resolution_ratio", "1080P");
        if(isAiEditor) {
            //amiEditor enter
            StatisticsEvent event = aiEditorStatistics.createEvent("enter");
            event.putParam("resolution_ratio_auto", ratio);
            event.putParam("template_id", StatisticsHelper.getTemplateIdString(editorEngine.getTimeline()));
            event.putParam("experience_id", expId);
            event.putParam("experience_parameter", expParam);
            // The moment id is sent only for the AI editor. Source params are sent only for the
            // normal editor.
            event.putParam("moment_detail", MyMomentStatistics.getMomentId());
            aiEditorStatistics.dispatchReport(new BaseStatistic.EventReport(event, true));
        } else {
            //editor enter
            StatisticsEvent event = editorStatistics.createEvent("enter");
            event.putParam("template_id", StatisticsHelper.getTemplateIdString(editorEngine.getTimeline()));
            event.putParam("resolution_ratio_auto", ratio);
            event.putParam("experience_id", expId);
            event.putParam("experience_parameter", expParam);
            fillSourceParams(editorStatistics,event);
            editorStatistics.dispatchReport(new BaseStatistic.EventReport(event, true));
        }
    }

    private void observeCrashAbnormal(){
        LiveDataBus.getInstance().with("crash_abnormal", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                handleCrash(s);
            }
            public void handleCrash(String s){
                // Only the normal editor records an abnormal exit and saves a draft. The AI editor
                // ignores the crash event.
                if(!isAiEditor) {
                    crashAbnormal = true;
                    PrefUtils.saveDraftAbnormalExit(EditorActivity.this, crashAbnormal);
                    saveDraft(false, true);
                }
            }
        });
    }

    private void initMattingChecker() {
        // The observer is registered before matting starts, so no status from the start is missed.
        editViewModel.initMatting().getMattingStatus().observe(this, this::handleMattingStatus);
        boolean isDraft = isFromDraft(getIntent());
        Debugger.logDebug(TAG, "initMattingAndStartCheckDraft,fromDraft startMattingChecker,isDraft:"+isDraft+", mIsAiEditor:"+isAiEditor);
        // Matting starts automatically only for a draft opened in the normal editor.
        if(isDraft && !isAiEditor) {
            editViewModel.startMatting(editorEngine.getTimeline());
        }
    }

    private void handleMattingStatus(EditViewModel.MattingStatus mattingStatus) {
        switch (mattingStatus.status) {
            case SUCCESS:
                hideMattingProgress();
                // A toast is shown only when requested, and its text depends on whether anything
                // was found.
                if(mattingStatus.needToast) {
                    ScreenUtils.showToast(EditorActivity.this, mattingStatus.hasResult ? R.string.image_matting_success : R.string.recognize_nothing);
                }
                break;
            case STOP:
                hideMattingProgress();
                break;
            case LOADING:
                updateMattingProgress(mattingStatus.clip, mattingStatus.progress);
                break;
            default:
                break;
        }
    }

    @Override
    public void animateTimeline(final boolean present, final TimelineViewModel viewModel, final List<Animator> playAnims,
                                final List<Animator> pauseAnims, final int from) {
        if (panelWrapper != null) {
            // Uses the same split on 0, 3 and other values as setCurrentTab.
            if (from == 0) {
                panelWrapper.showCaptionPanel(playAnims, pauseAnims, from);
            } else if(from == 3) {
                panelWrapper.showTrackView(present, viewModel, playAnims, pauseAnims, from);
            } else {
                panelWrapper.showPanel(present,viewModel, playAnims, pauseAnims, from);
            }
        }
    }

    @Override
    public void setCurrentTab(int tabId) {
        if (panelWrapper != null) {
            if(tabId == 0) {
                panelWrapper.collapseTrackView(tabId);
            } else if(tabId == 3){
                panelWrapper.restoreTrackViewAnim(tabId);
            }else {
                panelWrapper.hidePanel(tabId);
            }
        }
    }

    @Override
    public EditorActivityPanelWrapper getActivityPanelWrapper() {
        return panelWrapper;
    }

    @Override
    public int getCurrentTabIndex() {
        // Returns 0 until the view model exists.
        if(editViewModel != null) {
            return editViewModel.getMattingState();
        }
        return 0;
    }

    @Override
    public boolean isLoading() {
        // This is true only for oversea users while the preview is not playing. It also requires
        // that no export is running, or that the timeline is locked during export.
        return SystemUtils.isOverseaUser() && !isPreviewPlaying() && (!isExporting() || (isExporting() && isTimelineLocked()));
    }

    private RelativeLayout bottomPanel2;
    private SuitableSizeG2TextView fadeInProgressText;
    private SuitableSizeG2TextView fadeOutProgressText;
    private NearSeekBar fadeInSeekBar;
    private NearSeekBar fadeOutSeekBar;
    private ValueAnimator fadeInAnimator;
    private ValueAnimator fadeOutAnimator;

    /**
     * init fade control layout
     */
    private void initFadeLayout() {
        bottomPanel2 = (RelativeLayout) findViewById(R.id.rl_editor_fade_layout);
        bottomPanel2.setOnClickListener(new View.OnClickListener() {
            // This empty listener takes clicks so they do not pass through the panel.
            @Override
            public void onClick(View v) {
                // consumes clicks so they do not reach the views below
            }
        });
        findViewById(R.id.editor_fade_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFadeCancel();
            }
        });
        findViewById(R.id.editor_fade_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFadeDone();
            }
        });

        fadeInProgressText = (SuitableSizeG2TextView) findViewById(R.id.tv_editor_fade_in_progress);
        fadeOutProgressText = (SuitableSizeG2TextView) findViewById(R.id.tv_editor_fade_out_progress);
        // Labels stay invisible until the user touches a bar.
        fadeInProgressText.setAlpha(0f);
        fadeOutProgressText.setAlpha(0f);

        fadeInSeekBar = (NearSeekBar) findViewById(R.id.skb_editor_fade_in);
        fadeOutSeekBar = (NearSeekBar) findViewById(R.id.skb_editor_fade_out);

        fadeInSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateFadeLabel(fadeInSeekBar, fadeInProgressText);
                // With no music track state on top, only the label moves and the clip is left
                // unchanged.
                EditorMusicTrackState state = getMusicTrackState();
                if(state == null) {
                    return;
                }
                // The clip range always takes the fade-in value first and the fade-out value
                // second, whichever bar changed.
                state.updateClipRange(progress, fadeOutSeekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Cancels a running hide so it does not overwrite the full alpha while the user
                // drags.
                cancelFadeInAnimation();
                fadeInProgressText.setAlpha(1f);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Posted so the label is placed again after the final progress has been applied
                // and laid out.
                fadeInSeekBar.post(new Runnable() {
                    @Override
                    public void run() {
                        updateFadeLabel(fadeInSeekBar, fadeInProgressText);
                    }
                });
                // After release, playback jumps to the edited edge so the fade can be heard. The
                // label then fades away.
                seekToFadeEdge(true);
                startFadeInHide();
            }
        });

        fadeOutSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateFadeLabel(fadeOutSeekBar, fadeOutProgressText);
                EditorMusicTrackState state = getMusicTrackState();
                if(state == null) {
                    return;
                }
                state.updateClipRange(fadeInSeekBar.getProgress(), progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                cancelFadeOutAnimation();
                fadeOutProgressText.setAlpha(1f);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                fadeOutSeekBar.post(new Runnable() {
                    @Override
                    public void run() {
                        updateFadeLabel(fadeOutSeekBar, fadeOutProgressText);
                    }
                });
                seekToFadeEdge(false);
                startFadeOutHide();
            }
        });

        // The fade panel starts hidden. showFadeLayout is the only place here that shows it.
        bottomPanel2.setVisibility(View.GONE);
    }

    private void startFadeInHide() {
        // The label fades from fully shown to hidden over 2 seconds. The field keeps the animator
        // so the next touch can cancel it.
        fadeInAnimator = ValueAnimator.ofFloat(1f, 0f);
        fadeInAnimator.setDuration(2 * 1000);
        fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float alpha = (float) valueAnimator.getAnimatedValue();
                fadeInProgressText.setAlpha(alpha);
            }
        });
        fadeInAnimator.start();
    }

    private void cancelFadeInAnimation() {
        if(fadeInAnimator != null) {
            fadeInAnimator.cancel();
            fadeInAnimator = null;
        }
    }

    private void startFadeOutHide() {
        fadeOutAnimator = ValueAnimator.ofFloat(1f, 0f);
        fadeOutAnimator.setDuration(2 * 1000);
        fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float alpha = (float) valueAnimator.getAnimatedValue();
                fadeOutProgressText.setAlpha(alpha);
            }
        });
        fadeOutAnimator.start();
    }

    private void cancelFadeOutAnimation() {
        if(fadeOutAnimator != null) {
            fadeOutAnimator.cancel();
            fadeOutAnimator = null;
        }
    }

    private void seekToFadeEdge(boolean isFadeIn) {
        EditorPreviewState previewState = getPreviewState();
        if(previewState == null) {
            return;
        }
        EditorPreviewUIController uiController = (EditorPreviewUIController) previewState.getUiController();
        TimelineViewModel timelineViewModel = (TimelineViewModel) uiController.getTimelineViewModelRef().get();
        if(timelineViewModel == null) {
            return;
        }
        ClipViewWrapper clipViewWrapper = timelineViewModel.getSelectedWrapper();
        if(clipViewWrapper == null){
            return;
        }
        ClipModel clipModel = clipViewWrapper.getRelativeData();
        if(clipModel == null) {
            return;
        }
        if(clipModel.getClip() == null) {
            return;
        }
        long startTime = clipModel.getInPoint();
        long duration = clipModel.getClip().getDuration();
        long endTime = startTime + duration;
        // A fade-out is at most half the clip long, so playback from the midpoint to the end
        // covers it. For example, an in point of 2,000,000 and a duration of 10,000,000 give a
        // fade-in range of 2,000,000 to 12,000,000 and a fade-out range of 7,000,000 to
        // 12,000,000.
        long seekTime = isFadeIn ? startTime : startTime + duration/2;
        editorEngine.setTrimRange(seekTime, endTime);
    }

    private void updateFadeLabel(NearSeekBar seekBar, SuitableSizeG2TextView label) {
        label.setText(VideoUtils.formatDuration((long) seekBar.getProgress()));
        seekBar.post(new Runnable() {
            @Override
            public void run() {
                // This is posted so the label width reflects the text just set. The label is
                // centred on the right edge of the progress rect: a right edge of 300 and a width
                // of 80 give a start margin of 260.
                int xOffset = (int) (getThumbCenter(seekBar) - label.getWidth() / 2);
                ((RelativeLayout.LayoutParams) label.getLayoutParams()).setMarginStart(xOffset);
                label.requestLayout();
            }
        });
    }

    /**
     * Reads the widget's private "mProgressRect" field by reflection and uses its right edge as
     * the thumb centre. If the field is missing, not accessible or null, the result is 0, which
     * puts the label half its width before the start.
     */
    private float getThumbCenter(NearSeekBar seekBar) {
        Class thumbClass = seekBar.getClass();
        try {
            Field field = thumbClass.getDeclaredField("mProgressRect");
            field.setAccessible(true);
            RectF rectF = (RectF) field.get(seekBar);
            if(rectF == null) {
                return 0f;
            }
            return rectF.right;
        } catch (IllegalAccessException | NoSuchFieldException e) {
            Debugger.logError(TAG, "getThumbCenter error! msg = " + e.getMessage());
        }
        return 0f;
    }

    /**
     * Cancel hides the clip menu, while Done shows it again.
     */
    private void onFadeCancel() {
        EditorMusicTrackState state = getMusicTrackState();
        if(state != null) {
            state.hideClipMenu();
        }
        showFadeLayout(false);
    }

    private void onFadeDone() {
        EditorMusicTrackState state = getMusicTrackState();
        if(state != null) {
            state.showClipMenu();
        } else {
            // Without a music track state on top, Done leaves the fade layout shown.
            return;
        }
        showFadeLayout(false);
    }

    public void showFadeLayout(boolean show) {
        // The fade panel and the normal bottom layout are never visible together.
        bottomLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        bottomPanel2.setVisibility(show ? View.VISIBLE : View.GONE);
        if(show){
            // While fades are edited, the control view takes the fixed fade bar height. It is
            // restored on hide only when a music track state is on top.
            ViewGroup.LayoutParams params = editorControlView.getLayoutParams();
            int height = getResources().getDimensionPixelSize(R.dimen.editor_music_fade_bottom_container_bar_height);
            Debugger.logDebug(TAG, "showFadeLayout height = " + height);
            params.height = height;
            editorControlView.requestLayout();
        }
        EditorMusicTrackState state = getMusicTrackState();
        if(state != null){
            if(!show){
                editorControlView.adjustLayoutHeight(state, ScreenUtils.isNavigationBarShown(), false);
            }
            state.onSubMenuDone(show);
        }
        EditorPreviewState previewState = getPreviewState();
        if(previewState != null) {
            // Preview UI enablement follows the show flag directly.
            previewState.setUiEnabled(show);
        }
    }

    public boolean isFadeLayoutShowing() {
        return bottomPanel2.getVisibility() == View.VISIBLE;
    }

    public void updateFadeSeekBars(IAudioClip audioClip) {
        // A null clip leaves both bars and labels unchanged.
        if(audioClip == null) {
            return;
        }
        long durationUs = audioClip.getDuration();
        // Cap at 20,000,000 us so each fade is at most 10,000,000 us, which also keeps the int
        // casts below in range.
        durationUs = durationUs > 20000000L ? 20000000L : durationUs;
        // Each fade may cover at most half the clip, so fade in plus fade out never overlap. For
        // example, a 30,000,000 us clip is capped to 20,000,000, giving a max of 10,000,000, and
        // an 8,000,000 us clip gives 4,000,000.
        int maxProgress = (int) (durationUs / 2);
        Debugger.logDebug(TAG, "updateFadeSeekBarMaxProgress maxProgress = " + maxProgress);
        fadeInSeekBar.setMax(maxProgress);
        fadeOutSeekBar.setMax(maxProgress);

        long fadeInDurationUs = audioClip.getFadeInDuration();
        long fadeOutDurationUs = audioClip.getFadeOutDuration();
        Debugger.logDebug(TAG, "updateFadeSeekBarMaxProgress fadeInDuration = " + fadeInDurationUs + ", fadeOutDuration = " + fadeOutDurationUs);
        // Fade durations are in the same microsecond unit as the bar range.
        fadeInSeekBar.setProgress((int) fadeInDurationUs);
        fadeOutSeekBar.setProgress((int) fadeOutDurationUs);

        updateFadeLabel(fadeInSeekBar, fadeInProgressText);
        updateFadeLabel(fadeOutSeekBar, fadeOutProgressText);
    }

    /**
     * Returns null unless the top state is the music track state, so callers must check.
     */
    private EditorMusicTrackState getMusicTrackState() {
        EditorBaseState state = editorControlView.getEditorStateManager().getTopState();
        if(state instanceof EditorMusicTrackState){
            return (EditorMusicTrackState) state;
        }
        return null;
    }

    /**
     * Returns null unless the preview state has the expected type.
     */
    private EditorPreviewState getPreviewState() {
        EditorBaseState state = editorControlView.getEditorStateManager().getPreviewState();
        if(state instanceof EditorPreviewState){
            return (EditorPreviewState) state;
        }
        return null;
    }

    private CommonTipView musicTipView;
    private boolean hasMusicTrack = false;

    /**
     * This is -1 until it is set. Only a value of 1 takes the template music path in
     * checkMusicTip.
     */
    private int compileSourceType = -1;

    /**
     * 如果模板音乐是新收藏的，展示引导
     */
    private void checkMusicTip() {
        // When true, the resolution tip is shown at the end of this method. The newly collected
        // music path leaves it false and shows that tip when the music tip is dismissed instead.
        boolean showTipNow = false;
        if (!isAiEditor) {
            // This path always shows the resolution tip right away. The icon is loaded only when a
            // current template music entity exists.
            if(compileSourceType == 1) {
                MusicInTemplateManager musicInTemplateManager = MusicInTemplateManager.getInstance();
                if(musicInTemplateManager.getCurrentEntity() != null) {
                    EditorStateManager stateManager = editorControlView.getEditorStateManager();
                    EditorBaseUIController uiController = stateManager.getPreviewState().getUiController();
                    if(uiController instanceof EditorPreviewUIController) {
                        ((EditorPreviewUIController) uiController).loadIconDrawable(1);
                    }
                }
                showTipNow = true;
            } else if (MusicInTemplateManager.getInstance().isTemplateMusicNewCollect()) {
                hasMusicTrack = true;
                final HorizontalListView listView = (HorizontalListView) findViewById(R.id.editor_preview_tab);
                listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself so the tip is placed only once, on the first
                        // layout.
                        listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        for (int index = 0; index < listView.getChildCount(); index++) {
                            View view = listView.getChildAt(index);
                            if (view instanceof TextView) {
                                String tv = ((TextView)view).getText().toString();
                                // The music tab is found by comparing its label text, so the tip
                                // attaches only to a child whose text matches.
                                if(getResources().getString(R.string.preview_tab_music).equals(tv)){
                                    musicTipView = new CommonTipView(EditorActivity.this, 104);
                                    musicTipView.setText(getResources().getString(R.string.editor_music_tip_go_use));
                                    musicTipView.showTipView(view);
                                    musicTipView.getPopupWindow().setOutsideTouchable(true);
                                    musicTipView.getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            // Dismissing early drops the pending auto-hide message
                                            // so it does not act on a closed tip.
                                            messageHandler.removeMessages(HIDE_MUSIC_TIP);
                                            showResolutionTip();
                                        }
                                    });
                                    break;
                                }
                            }
                        }
                    }
                });
                // The music tip is hidden automatically after 3 seconds.
                messageHandler.sendEmptyMessageDelayed(HIDE_MUSIC_TIP, 3000L);
            } else {
                showTipNow = true;
            }
        } else if (!MusicInTemplateManager.getInstance().isAiTemplateMusicNew()) {
            showTipNow = true;
        }
        if (!showTipNow) {
            return;
        }
        showResolutionTip();
    }

}
