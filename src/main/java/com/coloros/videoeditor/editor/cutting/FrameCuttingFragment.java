/*
 * Lets the user choose a crop rectangle and an inverse flag for one video clip, then hands the
 * result back to the hosting activity. onViewCreated wires the views and builds a private preview
 * timeline in initPlayViewData. That step copies the clip and restores ratio, inverse flag and
 * rectangle from any existing type 8 mask effect. On the preview's first layout that changes its
 * size, updateCropLayout fits the video into the window, applies the rectangle and makes the
 * preview visible. Aspect ratio, mirror, reset and drags update the shared fields ratioType,
 * ratioLabel, inverseRegion and cutRect, and most actions report a clip statistic. Finish stores
 * these fields as IntentCutData in IntentDataHolder and sets RESULT_OK.
 */
package com.coloros.videoeditor.editor.cutting;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.IntentDataHolder;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.base.BaseFragment;
import com.coloros.videoeditor.editor.data.IconTextMenuData;
import com.coloros.videoeditor.editor.ui.EditorAspectRatioAdjustView;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.ui.TimelinePlayViewController;
import com.coloros.videoeditor.main.R;
import com.pribelio.statistic.StatManager;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.ClipStatistics;

/**
 * Rect cut fragment.
 */
public class FrameCuttingFragment extends BaseFragment implements View.OnClickListener,
    TimelinePlayViewController.OnEditExtractListener, TimelinePlayViewController.OnPlayViewClickListener {
    private static final String TAG = "FrameCuttingFragment";
    private EditorCutRectView cutRectView;
    private TimelineCuttingPrewView playView;
    private EditorAspectRatioAdjustView aspectRatioAdjustView;
    private View mirrorView;
    private View resetView;
    /**
     * Crop rectangle in a -1..1 space whose top is 1 and bottom is -1, so (-1, 1, 1, -1) is the
     * whole frame; resetCut restores the same value.
     */
    private RectF cutRect = new RectF();
    private IVideoClip clip;
    /**
     * Inverse flag of the mask cut effect; it is returned in the result and shown on the preview.
     */
    private boolean inverseRegion;
    /**
     * Height over width of the chosen ratio, e.g. 9/16 for 16:9; applyAspectRatio uses it to size
     * the content box.
     */
    private float ratio = 1.0f;
    // 0: 1:1, 1: 4:3, 2: 3:4, 3: 16:9, 4: 9:16, 5: original / free
    private int ratioType = 5;
    private CustomAlertDialog resetDialog;
    private long position;
    /**
     * Label used in statistics; "-1" stands for free or original.
     */
    private String ratioLabel = "-1";
    private ClipStatistics clipStatistics;
    /**
     * Reported as is_pip, inverted.
     */
    private boolean inMainTrack = true;
    /**
     * Kept in a field so onDestroyView can remove a pending post of it.
     */
    private Runnable layoutRunnable = () -> refreshPreview();

    /**
     * Called by the activity before the fragment is committed. The main-track flag is read now
     * because initPlayViewData later points clip at the copy on the preview timeline.
     */
    void setClip(IVideoClip videoClip) {
        this.clip = videoClip;
        if (this.clip != null) {
            inMainTrack = clip.isInMainTrack();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Timeline time at which initPlayViewData loads the preview.
            position = args.getLong("timeline_extra_position", 0);
        }
        cutRect.set(-1, 1, 1, -1);
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup,
        final Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_editor_cut_rect, viewGroup, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        clipStatistics = new ClipStatistics();
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        view.findViewById(R.id.iv_finish).setOnClickListener(this);
        mirrorView = view.findViewById(R.id.tv_mirror);
        resetView = view.findViewById(R.id.tv_reset);
        resetView.setOnClickListener(this);
        mirrorView.setOnClickListener(this);
        aspectRatioAdjustView = view.findViewById(R.id.aspect_ratio_adjust_view);
        aspectRatioAdjustView.setUp(1);
        aspectRatioAdjustView.setOnIconClickListener(new EditorAspectRatioAdjustView.OnIconClickListener() {
            @Override
            public void onIconClick(final View view, final int pos, final Object data) {
                // Taps whose data is null are ignored.
                IconTextMenuData iconTextMenuData = (IconTextMenuData)data;
                if (iconTextMenuData != null) {
                    applyAspectRatio(iconTextMenuData);
                }
            }
        });
        // initViews must run first because initPlayViewData uses cutRectView and playView.
        // setAspectRatio comes after it so that a ratio restored from an existing mask is the one
        // selected.
        initViews(view);
        initPlayViewData();
        aspectRatioAdjustView.setAspectRatio(ratioType);

        clipStatistics.setPageId(this.getClass().getSimpleName());
        // The previous page is the channel stored for the hosting activity's class name, possibly
        // null.
        clipStatistics.setPrePageId(
            StatManager.getInstance().getChannelOrNull(activity.getClass().getSimpleName()));
        clipStatistics.initWithStartTime(activity, AppLaunchStatistics.getInstance().getStartTimestamp());
        if (activity instanceof FrameCuttingActivity) {
            // Sent as a string, "-1" when the intent had no video id.
            clipStatistics.setVideoId("" + ((FrameCuttingActivity)activity).getVideoId());
        }
        playView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom,
                final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
                // The listener removes itself, so only the first layout pass is handled.
                playView.removeOnLayoutChangeListener(this);
                // The crop is sized only when the preview's size changed; a preview without an
                // engine has no timeline, so it returns here and stays invisible.
                if ((right - left) != (oldRight - oldLeft) || (bottom - top) != (oldBottom - oldTop)) {
                    if (!playView.hasEngine()) {
                        Debugger.logError(TAG, "onLayoutChange mPlayView no Ready");
                        return;
                    }
                    final Size windowSize = playView.getPreviewWindowSize();
                    playView.setViewSize(windowSize.getWidth(), windowSize.getHeight());
                    // Posted so the crop layout runs after the current layout pass, using the
                    // window size read here.
                    playView.post(() -> updateCutRect(windowSize));
                }
                // Also posted when the size did not change, so the frame at the current position
                // is shown.
                playView.post(layoutRunnable);
            }

            private void updateCutRect(final Size windowSize) {
                // The clip's cut tailor size; if null, updateCropLayout falls back to the clip's
                // width and height.
                Size videoSize = clip.getCuttedTailorSize();
                updateCropLayout(false, videoSize, windowSize, cutRect);
            }
        });
    }

    /**
     * Maps the tapped item to ratioType, ratio and ratioLabel and reports it. For a fixed ratio it
     * then computes a content box inside the preview window. clipRatio is window aspect times
     * ratio: above 1 the width shrinks, otherwise the height does. Example: window 1080x1920 with
     * 16:9 gives clipRatio 1080*0.5625/1920 = 0.316, so the box is 1080x607. A 1920x1080 window
     * with 3:4 gives 2.37, so the box is 810x1080.
     */
    private void applyAspectRatio(final IconTextMenuData iconTextMenuData) {
        if (clip != null && playView != null && iconTextMenuData != null) {
            if (iconTextMenuData.getTextResId() == R.string.editor_text_aspect_ratio_adjust_16v9) {
                ratioType = 3;
                ratio = 9.0f / 16.0f;
                ratioLabel = "16:9";
            } else if (iconTextMenuData.getTextResId() == R.string.editor_text_aspect_ratio_adjust_3v4) {
                ratioType = 2;
                ratio = 4.0f / 3.0f;
                ratioLabel = "3:4";
            } else if (iconTextMenuData.getTextResId() == R.string.editor_text_aspect_ratio_adjust_4v3) {
                ratioType = 1;
                ratio = 3.0f / 4.0f;
                ratioLabel = "4:3";
            } else if (iconTextMenuData.getTextResId() == R.string.editor_text_aspect_ratio_adjust_1v1) {
                ratioType = 0;
                ratio = 1.0f;
                ratioLabel = "1:1";
            } else if (iconTextMenuData.getTextResId() == R.string.editor_text_aspect_ratio_adjust_original
                || iconTextMenuData.getTextResId() == R.string.editor_video_tailor_ratio_free) {
                // Original and free share type 5; ratio stays as it was because the box is not
                // applied for this type.
                ratioType = 5;
                ratioLabel = "-1";
            } else {
                // Any item not matched above is treated as 9:16.
                ratioType = 4;
                ratioLabel = "9:16";
                ratio = 16.0f / 9.0f;
            }

            StatisticsEvent event = createStatisticsEvent();
            event.putParam("oper_type", "clip");
            event.putParam("clip_type", ratioLabel);
            clipStatistics.report(event);

            Size originSize = playView.getPreviewWindowSize();

            float clipRatio = Math.abs(originSize.getWidth() * 1.0f * ratio / originSize.getHeight());
            int newWidth = originSize.getWidth();
            int newHeight = originSize.getHeight();
            if (Float.compare(clipRatio, 1.0f) > 0) {
                newWidth = (int)(originSize.getWidth() * (1.0f / clipRatio));
            } else if (Float.compare(clipRatio, 1.0f) <= 0) {
                newHeight = (int)(originSize.getHeight() * clipRatio);
            }
            // The box is applied only when setAspectMode returns true and the type is not free.
            if (cutRectView.setAspectMode(ratioType)) {
                if (ratioType == 5) {
                    return;
                }
                // Copies captured by the callback lambda.
                int finalNewWidth = newWidth;
                int finalNewHeight = newHeight;
                // adjustRoiByExtract returns a rectangle for the new ratio and calls back to
                // resize the crop view's content. A non-null rectangle is laid out with the box as
                // the video size, so updateCropLayout fits that box into the window.
                RectF rectF = playView.adjustRoiByExtract(ratioType,
                    newWidth, newHeight, () -> setCutRectSize(finalNewWidth, finalNewHeight));
                if (rectF != null) {
                    updateCropLayout(false, new Size(newWidth, newHeight), originSize, rectF);
                }
            }
        }
    }

    /**
     * Runs as the callback from adjustRoiByExtract; skipped once the crop view is gone.
     */
    private void setCutRectSize(final int newWidth, final int newHeight) {
        if (cutRectView != null) {
            cutRectView.setContentSize(newWidth, newHeight);
        }
    }

    /**
     * Removes a pending preview refresh and unregisters the preview as the lifecycle observer
     * added in initViews. It also closes an open reset dialog.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (playView != null) {
            if (layoutRunnable != null) {
                playView.removeCallbacks(layoutRunnable);
            }
            getLifecycle().removeObserver(playView);
        }
        if (resetDialog != null && resetDialog.isShowing()) {
            resetDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (aspectRatioAdjustView != null) {
            aspectRatioAdjustView.clearLoadCallback();
        }
        // Stops the engine and releases its context for this activity.
        if (editorEngine != null) {
            editorEngine.stop();
            editorEngine.releaseContext(activity);
        }
    }

    /**
     * Called by the activity on back; it only reports a cancel with the current ratio and inverse
     * flag.
     */
    void cancel() {
        trackOperation(true);
    }

    @Override
    public void onClick(final View view) {
        int viewId = view.getId();
        // Close reports a cancel and finishes without setting a result.
        if (viewId == R.id.iv_close) {
            trackOperation(true);
            activity.finish();
        } else if (viewId == R.id.tv_mirror) {
            // Mirror and reset are ignored while the crop rectangle is being dragged.
            if (cutRectView != null && cutRectView.isDragging()) {
                return;
            }
            StatisticsEvent event = createStatisticsEvent();
            event.putParam("oper_type", "mirror");
            clipStatistics.report(event);
            toggleMirror();
        } else if (viewId == R.id.tv_reset) {
            if (cutRectView != null && cutRectView.isDragging()) {
                return;
            }
            showResetDialog();
        } else if (viewId == R.id.iv_finish) {
            // Finish copies cutRect into IntentCutData together with the inverse flag and ratio
            // type. It stores that under "data_extra_videoclip_rectf" for the caller and returns
            // RESULT_OK.
            trackOperation(false);
            IntentCutData intentCutData = new IntentCutData(cutRect);
            intentCutData.inverseRegion = inverseRegion;
            intentCutData.ratioType = ratioType;
            IntentDataHolder.getInstance().putExtra("data_extra_videoclip_rectf",
                intentCutData);
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    /**
     * Binds the crop overlay to the preview and reports a clip statistic when a drag ends. The
     * preview is registered as a lifecycle observer and receives this fragment's edit and click
     * listeners. Of those callbacks, only onEditRectChanged acts.
     */
    protected void initViews(final View view) {
        playView = view.findViewById(R.id.template_play_view);
        // Hidden until applyCutRect shows it after the first crop layout.
        playView.setVisibility(View.INVISIBLE);
        cutRectView = view.findViewById(R.id.view_cut_rect);
        cutRectView.bind(playView, new EditorCutRectView.OnDragListener() {
            @Override
            public void onDragEnd(final int pos) {
                StatisticsEvent event = createStatisticsEvent();
                event.putParam("oper_type", "clip");
                event.putParam("clip_type", ratioLabel);
                clipStatistics.report(event);
            }
        });
        getLifecycle().addObserver(playView);
        playView.setEditTouchListener(this);
        playView.setOnPlayViewClickListener(this);
    }

    /**
     * Fits videoSize into windowSize while keeping its aspect. The side where the video is
     * relatively wider fills the window. Example: window 1080x1920 (0.5625) and video 1920x1080
     * (1.78) give width 1080 and height 1080*1080/1920 = 607. A zero video dimension falls back to
     * the window's size. The crop rectangle is applied only after the preview has taken the new
     * size.
     */
    private void updateCropLayout(final boolean resetCutRect, Size videoSize,
        final Size windowSize, final RectF rectF) {
        int videoWidth;
        int videoHeight;
        // A null size falls back to the clip's own width and height.
        if (videoSize == null) {
            videoWidth = clip.getWidth();
            videoHeight = clip.getHeight();
            videoSize = new Size(videoWidth, videoHeight);
        } else {
            videoWidth = videoSize.getWidth();
            videoHeight = videoSize.getHeight();
        }

        float windowRatio = (windowSize.getWidth() * 1.0f) /
            (windowSize.getHeight() * 1.0f);
        float tailorRatio = (videoWidth * 1.0f) / (videoHeight * 1.0f);

        int finalWidth;
        int finalHeight;

        if (windowRatio < tailorRatio) {
            finalWidth = windowSize.getWidth();
            if (videoSize.getWidth() != 0) {
                finalHeight = videoSize.getHeight() * finalWidth / videoSize.getWidth();
            } else {
                finalHeight = windowSize.getHeight();
            }
        } else {
            finalHeight = windowSize.getHeight();
            if (videoSize.getHeight() != 0) {
                finalWidth = videoSize.getWidth() * finalHeight / videoSize.getHeight();
            } else {
                finalWidth = windowSize.getWidth();
            }
        }
        playView.setPreviewViewSize(finalWidth, finalHeight, () -> applyCutRect(finalWidth, finalHeight, rectF));
    }

    /**
     * Places rectF in the final-size preview box, then shows the preview if it is still hidden.
     */
    private void applyCutRect(final int finalWidth, final int finalHeight, final RectF rectF) {
        if (cutRectView != null) {
            cutRectView.applyCropRect(finalWidth, finalHeight, rectF);
        }
        if (playView.getVisibility() != View.VISIBLE) {
            playView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Builds the preview timeline. It makes a copy of the clip with rotation 0 and restores the
     * type, label, inverse flag and rectangle from an existing mask effect. It strips keyframes
     * and effects from the copy and appends a fresh clip with the same files, trim and size on a
     * new track. The result gets the original cut size and speed, is capped at 1080 on its long
     * side and carries a mask effect with the inverse flag. Afterwards clip points at the preview
     * clip, so mirror and reset change only that one.
     */
    private void initPlayViewData() {
        if (editorEngine == null) {
            Debugger.logError(TAG, "initPlayViewData: editorEngine is null ");
            // Creates and initializes an engine when the fragment has none; onDestroy stops and
            // releases it.
            editorEngine = EditorEngineGlobalContext.getInstance().createEditorEngine();
            editorEngine.initialize(activity);
        }
        ITimeline timelineNow = editorEngine.createTimeline(true);
        if (timelineNow == null) {
            Debugger.logError(TAG, "initPlayViewData:  create timeline  failed ");
            return;
        }
        timelineNow.setNeedPicMove(false);
        IVideoClip videoClip = clip.clone();
        videoClip.setExtraVideoRotation(0);
        // 8: mask cut effect
        BaseVideoClipEffect maskCutEffect = videoClip.getRawEffectByType(8);

        if (maskCutEffect != null) {
            inverseRegion = maskCutEffect.isInverseRegion();
            // The effect's play type uses the same 0..5 codes as ratioType.
            ratioType = maskCutEffect.getEffectPlayType();
            if (ratioType == 3) {
                ratioLabel = "16:9";

            } else if (ratioType == 2) {
                ratioLabel = "3:4";
            } else if (ratioType == 1) {
                ratioLabel = "4:3";
            } else if (ratioType == 0) {
                ratioLabel = "1:1";
            } else if (ratioType == 5) {
                ratioLabel = "-1";
            } else if (ratioType == 4) {
                ratioLabel = "9:16";
            }
            cutRectView.setAspectMode(ratioType);
            // Copies the effect's stored edges into a new RectF.
            if (maskCutEffect.getCutRectF() != null) {
                cutRect = new RectF(maskCutEffect.getCutRectF().mLeft, maskCutEffect.getCutRectF().mTop,
                    maskCutEffect.getCutRectF().mRight, maskCutEffect.getCutRectF().mBottom);
            }
        }
        // Cut size and speed are read from the original clip before clip is replaced by the copy.
        Size cutSize = clip.getCuttedTailorSize();
        double speed = clip.getSpeed();
        videoClip.removeAllKeyFrame();
        videoClip.removeAllEffect();
        clip = videoClip;
        IVideoTrack videoTrack = timelineNow.appendVideoTrack();
        if (videoTrack == null) {
            Debugger.logError(TAG, "initPlayViewData :timelineNow appendVideoTrack failed ");
            return;
        }
        IVideoClip videoClipNow = videoTrack.appendVideoClip(videoClip.getFilePath(),
            videoClip.getSrcFilePath(), 1, false, videoClip.getTrimIn(),
            videoClip.getTrimOut(), videoClip.getWidth(), videoClip.getHeight(), videoClip.getFileSystemPath());

        if (videoClipNow == null) {
            Debugger.logError(TAG, "initPlayViewData :timelineNow appendVideoClip failed ");
            return;
        }
        // Without a cut size, the new clip keeps its own.
        if (cutSize != null) {
            videoClipNow.setCuttedTailorSize(cutSize.getWidth(), cutSize.getHeight());
        }
        videoClipNow.setSpeed(speed);
        clip = videoClipNow;
        videoClipNow.setImageMotionAnimationEnabled(false);
        videoClipNow.setAutoRecognizeRoI(false);
        videoClipNow.setImageMotionMode(2);
        // Fits and limits the file size, then scales the long side down to 1080, keeping the
        // aspect in integer math. Example: 1920x1080 becomes 1080x607.
        Size fileSize = videoClip.getFileVideoSize();
        Size fitSize = VideoUtils.getFitVideoSize(fileSize.getWidth(), fileSize.getHeight(), false);
        fitSize = VideoUtils.limitVideoSize(fitSize, 1080, fileSize.getWidth(), fileSize.getHeight(),
            false);
        int width = fitSize.getWidth();
        int height = fitSize.getHeight();
        if (width > 0 && height > 0) {
            if (width >= height) {
                if (width > 1080) {
                    //width > height
                    height = height * 1080 / width;
                    width = 1080;
                }
            }
            if (height > width) {
                if (height > 1080) {
                    //height > width
                    width = width * 1080 / height;
                    height = 1080;
                }
            }
        }
        // A side that scaled to zero falls back to the fitted value, e.g. 1500x1 would become
        // 1080x0 and the height returns to 1.
        if (width <= 0) {
            width = fitSize.getWidth();
        }
        if (height <= 0) {
            height = fitSize.getHeight();
        }
        Debugger.logDebug(TAG, "initPlayViewData, getWidth:" + fitSize.getWidth()
            + ", fileSize.getHeight:" + fitSize.getHeight());
        fitSize = VideoUtils.alignSizeUp(width, height);
        timelineNow.setVideoSize(fitSize.getWidth(), fitSize.getHeight());
        // Uses the copy's rotation, which was set to 0 above.
        videoClipNow.setExtraVideoRotation(videoClip.getExtraVideoRotation());
        videoClipNow.setEnableVideoClipROI(false);

        // clip is now the preview clip. An existing type 8 effect takes the inverse flag;
        // otherwise a "Mask Cut" effect covering the clip's whole duration is appended with it.
        maskCutEffect = clip.getRawEffectByType(8);
        if (maskCutEffect != null) {
            maskCutEffect.isInverseRegion();
            maskCutEffect.setInverseRegion(inverseRegion);
        } else {
            BaseVideoClipEffect videoClipEffect = clip.appendEffect("Mask Cut",
                2, 0, clip.getDuration(),
                0, true, 0, 8);
            videoClipEffect.setInverseRegion(inverseRegion);
        }

        playView.loadTimeline(editorEngine, timelineNow, position);
    }

    /**
     * The dialog is built once and reused on later taps; its neutral text color is set again after
     * each show.
     */
    private void showResetDialog() {
        if (resetDialog == null) {
            resetDialog = CustomAlertDialog.createDeleteDialog(activity, 5);
            resetDialog.setNeutralTextColor(activity.getColor(R.color.exit_color));
            resetDialog.setMessage(R.string.editor_video_tailor_reset_tips)
                .setNeutralButton(R.string.editor_video_tailor_reset_confirm, new DialogInterface.OnClickListener() {
                    // Confirm runs resetCut; cancel only closes the dialog.
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        resetCut();
                    }

                }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // ignore
                }
            });
        }
        resetDialog.show();
        resetDialog.setNeutralTextColor(activity.getColor(R.color.exit_color));

    }

    /**
     * Reports the label and inverse flag from before the reset, even when there is no clip or
     * preview. It then removes the preview clip's mask effect and returns to free type with the
     * full-frame rectangle. The crop is laid out again at the clip's own size, the video is fitted
     * to the view and the inverse flag is cleared.
     */
    private void resetCut() {
        StatisticsEvent event = createStatisticsEvent();
        event.putParam("oper_type", "reset");
        event.putParam("clip_detail", ratioLabel + "*" + (inverseRegion ? "1" : "0"));
        clipStatistics.report(event);
        if (clip == null) {
            return;
        }
        if (playView == null) {
            return;
        }
        int videoWidth = clip.getWidth();
        int videoHeight = clip.getHeight();
        BaseVideoClipEffect maskCutEffect = clip.getRawEffectByType(8);
        if (maskCutEffect != null) {
            clip.removeRawEffect(maskCutEffect);
        }
        Size windowSize = playView.getPreviewWindowSize();
        ratioType = 5;
        ratioLabel = "-1";
        cutRectView.setAspectMode(ratioType);
        aspectRatioAdjustView.setCurrentAspectRatio(0);
        cutRect = new RectF(-1, 1, 1, -1);
        updateCropLayout(true, new Size(videoWidth, videoHeight), windowSize, cutRect);
        playView.fitVideoToView();
        inverseRegion = false;

    }

    /**
     * Flips the inverse flag of the preview clip's mask effect. Without one, it appends a
     * full-length "Mask Cut" effect with inverse set. The new flag is copied into inverseRegion
     * and the preview, and the engine seeks to its current position.
     */
    private void toggleMirror() {
        if (clip == null) {
            return;
        }
        BaseVideoClipEffect maskCutEffect = clip.getRawEffectByType(8);
        if (maskCutEffect != null) {
            maskCutEffect.setInverseRegion(!maskCutEffect.isInverseRegion());
        } else {
            maskCutEffect = clip.appendEffect("Mask Cut", 2,
                0, clip.getDuration(), 0, true, 0, 8);
            maskCutEffect.setInverseRegion(true);
        }
        inverseRegion = maskCutEffect.isInverseRegion();
        if (editorEngine != null) {
            editorEngine.seekTimeline(editorEngine.getTimelineCurrentPosition(), 0);
        }
        if (playView != null) {
            playView.setInverseRegion(inverseRegion);
        }
    }

    /**
     * The click and edit callbacks below take no action here, and onEditIntercept always returns
     * false.
     */
    @Override
    public void onClick() {
        //NA
    }

    @Override
    public void onEditDrag(final float dx, final float dy) {
        //NA
    }

    @Override
    public boolean onEditIntercept(final float dx, final float dy, final float vy, final float vx) {
        //NA
        return false;
    }

    @Override
    public void onEditStart() {
        //NA
    }

    @Override
    public void onEditEnd() {
        //NA
    }

    /**
     * Keeps the latest rectangle reported by the preview; finish copies it into the result.
     */
    @Override
    public void onEditRectChanged(final RectF rectF) {
        cutRect = rectF;
    }

    /**
     * Every event gets is_pip, which is "true" only when the clip is not in the main track.
     */
    private StatisticsEvent createStatisticsEvent() {
        StatisticsEvent event = clipStatistics.createEvent("clip");
        event.putParam("is_pip", inMainTrack ? "false" : "true");
        return event;
    }

    /**
     * Runs as layoutRunnable after the preview's first layout.
     */
    private void refreshPreview() {
        if (playView != null) {
            playView.seekToCurrentPosition();
        }
    }

    /**
     * clip_detail is the ratio label and inverse flag joined by "*", e.g. "16:9*1" or "-1*0".
     */
    private void trackOperation(boolean cancel) {
        StatisticsEvent event = createStatisticsEvent();
        event.putParam("oper_type", cancel ? "cancel" : "complete");
        event.putParam("clip_detail", ratioLabel + "*" + (inverseRegion ? "1" : "0"));
        clipStatistics.report(event);
    }

}
