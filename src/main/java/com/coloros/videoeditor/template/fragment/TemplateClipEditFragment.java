/*
 * Shows one template clip for editing. For a video, the user picks which time span of the source
 * fills the clip and pans a crop rectangle over the frame; for an image, only the crop can be
 * panned. onViewCreated reads the clip's location from the fragment arguments, finds the clip in
 * the engine timeline, and then wires up the play view and the extract strip. The strip's chooser
 * callback builds a separate preview timeline that holds the whole source file. Trim, crop and
 * drag callbacks keep clipStartPosition, currentRoiRect and the drag counters current. Finish and
 * cancel both swap this fragment for TemplatePreviewFragment and report trim statistics; finishing
 * a clip with a portrait type can run matting first, behind a loading dialog.
 */
package com.coloros.videoeditor.template.fragment;

import android.content.DialogInterface;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import com.coloros.common.data.EditableVideoClipInfo;
import com.coloros.common.mvvm.Status;
import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.utils.CustomDialogHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.SLRectF;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.ui.EditClipExtractView;
import com.coloros.videoeditor.engine.ui.ExtractHighlightSpanView;
import com.coloros.videoeditor.portrait.DetectType;
import com.coloros.videoeditor.portrait.MattingEffectHelper;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.edit.TemplateEditActivity;
import com.coloros.videoeditor.template.statistic.TemplateEditStatistics;
import com.coloros.videoeditor.template.ui.TemplateExtractHighlightLayout;
import com.coloros.videoeditor.template.ui.TimelinePlayView;
import com.coloros.videoeditor.template.viewmodel.TemplateEditViewModel;
import com.coloros.videoeditor.template.viewmodel.TimelinePlayViewController;
import com.heytap.mediascanner.engine.summary.data.SummaryResultClip;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 模板编辑界面
 */
public class TemplateClipEditFragment extends BaseTemplatePlayFragment
        implements TimelinePlayViewController.OnEditExtractListener {
    private static final String TAG = "TemplateClipEditFragment";
    /**
     * Extract提取控件
     */
    private EditClipExtractView extractView;
    /**
     * 当前视频的全图ROI
     */
    private RectF currentRoiRect = new RectF();
    /**
     * The clip being edited, looked up in the engine's timeline by initData. Both updateViewState
     * and initView read it without a null check, so initData must find the clip before they run.
     */
    private IVideoClip videoClip;
    /**
     * Arguments describing the clip: its track and clip index, target size, timeline size, scale
     * type and portrait type. It is passed unchanged to the preview fragment on finish.
     */
    private EditableVideoClipInfo editableVideoClipInfo;
    /**
     * Counts trim-in updates from the extract strip's handles, reported as track_drag_cnt.
     */
    private int trackDragCount = 0;
    /**
     * Counts edit gestures that included at least one rectangle drag, reported as clip_drag_cnt.
     */
    private int clipDragCount = 0;
    /**
     * Set by onRectDragged and cleared by onEditStart, so it records whether the current gesture
     * moved the rectangle.
     */
    private boolean userDragged = false;
    /**
     * Playing state captured at onEditStart, so onEditEnd only reapplies the play range if
     * playback was running before the gesture.
     */
    private boolean wasPlaying = false;
    /**
     * Start of the chosen span in the source, set from the chooser time or a trim range change.
     * Progress reports are shifted by this value, and initStatistics seeks back to it.
     */
    private long clipStartPosition = 0L;
    private ImageView finishButton;
    private ImageView cancelButton;
    private String oapsUrl;
    private boolean fromTemplateGuide;
    private String keyFrom;
    private String feedId;
    /**
     * Loading dialog shown while matting runs. It is created lazily once and reused on later
     * finish taps.
     */
    private CustomAlertDialog mattingDialog;
    private TemplateEditStatistics statistics;
    /**
     * Wall-clock time when matting started; elapsed milliseconds are reported on success or
     * cancel.
     */
    private long mattingStartTime;
    private String cameraStartFrom;

    /**
     * Inflates the layout without attaching it; the fragment manager adds the returned view to the
     * container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.template_clip_edit_fragment, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Connects the shared play controller to this layout's play view. User controls are disabled
     * for images, and autoplay is off. Rectangle edit callbacks reach this fragment only when the
     * clip has no portrait type. Sizing of the highlight region is deferred to the first layout
     * callback.
     */
    @Override
    protected void updateViewState(View root, boolean portraitMode) {
        TimelinePlayView playView = root.findViewById(R.id.template_play_view);
        timelinePlayViewController.setPlayView(playView);
        timelinePlayViewController.setUseControlEnabled(!videoClip.isImage());
        timelinePlayViewController.setAutoPlay(false);
        if (videoClip.getPortraitType() == null
                || videoClip.getPortraitType() == DetectType.NONE) {
            timelinePlayViewController.setEditExtractListener(this);
        } else {
            timelinePlayViewController.setEditExtractListener(null);
        }
        timelinePlayViewController.setPlayViewClickListener(this);
        // One-shot listener that sizes the extract overlay and preview once the play view's real
        // size is known.
        playView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removed on its first callback, whether or not the size changed, so later
                // relayouts never resize the preview again.
                playView.removeOnLayoutChangeListener(this);
                // Acts only if width or height actually changed. If the first callback reports the
                // same size, the highlight is never laid out and playExtractVideo is not called
                // from here.
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    if (!playView.hasEngine()) {
                        Debugger.logError(TAG, "onLayoutChange playView no Ready");
                        return;
                    }

                    TemplateExtractHighlightLayout extractLayout = playView.getExtractLayout();
                    if (extractLayout == null) {
                        Debugger.logError(TAG, "onLayoutChange extractLayout is null");
                        return;
                    }
                    // The overlay is shown before its ratio is set, so it can take part in the
                    // next layout pass.
                    extractLayout.setVisibility(View.VISIBLE);
                    Size fileSize = videoClip.getFileVideoSize();
                    int extractSizeWidth = editableVideoClipInfo.getWidth();
                    int extractSizeHeight = editableVideoClipInfo.getHeight();
                    int extractAspectRatio = VideoUtils.getRatioIndex(extractSizeWidth,
                            extractSizeHeight, false);
                    int fileAspectRatio = VideoUtils.getRatioIndex(fileSize.getWidth(),
                            fileSize.getHeight(), false);

                    Debugger.logDebug(TAG, "onLayoutChange,clipTimelineWidth:" + extractSizeWidth
                            + ",clipTimelineHeight:" + extractSizeHeight + ", fileVideoSize:"
                            + fileSize.toString());

                    Size previewWindowSize = playView.getPreviewWindowSize();
                    Size timelineViewSize = playView.getPreviewWindowSize();
                    float timelineWidth = editableVideoClipInfo.getTimelineWidth();
                    float timelineHeight = editableVideoClipInfo.getTimelineHeight();
                    final Size extractWindowSize = new Size((int) timelineWidth, (int) timelineHeight);
                    // Scale type 0 frames the overlay to the source file's own size; any other
                    // scale type frames it to the template timeline size, truncated to whole
                    // pixels.
                    final Size currentSize = editableVideoClipInfo.getScaleType() == 0 ? fileSize :
                            extractWindowSize;
                    // Sets the highlight region's aspect from the chosen size.
                    // layoutExtractHighlight later reads that region back through
                    // getHighLightRegin.
                    extractLayout.setRatio(currentSize);

                    // Posted rather than called inline, so it runs on a later turn of the main
                    // loop, after the layout request from setRatio. Note that extractWindowSize is
                    // passed as the timelineViewSize parameter and previewWindowSize as
                    // windowSize.
                    extractLayout.post(() ->
                            layoutExtractHighlight(extractAspectRatio, fileAspectRatio,
                                    playView, fileSize, previewWindowSize,
                                    extractLayout, timelineWidth, timelineHeight, extractWindowSize, currentSize));
                }
            }

            // Picks how the source frame is scaled into the preview window relative to the
            // highlight region, then starts the span preview. Scale type 0 shows the whole file
            // and turns off rectangle editing; every other scale type chooses among four sizing
            // cases below.
            private void layoutExtractHighlight(int extractAspectRatio, int fileAspectRatio,
                    TimelinePlayView playView, Size fileSize, Size windowSize,
                    TemplateExtractHighlightLayout extractLayout, float timelineWidth,
                    float timelineHeight, Size timelineViewSize, Size currentSize) {

                Debugger.logDebug(TAG, "onLayoutChange extractAspectRatio " + extractAspectRatio
                        + ", fileAspectRatio: " + fileAspectRatio + ", scaleType:" +
                        editableVideoClipInfo.getScaleType());
                if (editableVideoClipInfo.getScaleType() == 0) {
                    playView.setPreviewSizeWithRect(fileSize, windowSize.getWidth(),
                            windowSize.getHeight(),
                            extractLayout.getHighLightRegin());
                    // With scale type 0 there is nothing to crop, so rectangle edit callbacks are
                    // detached regardless of portrait type.
                    timelinePlayViewController.setEditExtractListener(null);
                } else {
                    // Example: a 1920x1080 file gives about 1.778; a 1080x1920 template timeline
                    // gives 0.5625, so the first branch is skipped.
                    float fileVideoSizeRatio = (float) fileSize.getWidth() / (float) fileSize.getHeight();
                    float clipTimelineSizeRatio = timelineWidth / timelineHeight;
                    Debugger.logDebug(TAG, "onLayoutChange, fileSizeRatio:" + fileVideoSizeRatio
                            + ", extractSizeRatio: " + clipTimelineSizeRatio);
                    // Same aspect ratio for the file and the template: the preview is sized to the
                    // timeline size.
                    if (VideoUtils.compareFloat(fileVideoSizeRatio, clipTimelineSizeRatio) == 0) {
                        playView.setPreviewSizeWithRect(timelineViewSize, windowSize.getWidth(),
                                windowSize.getHeight(),
                                extractLayout.getHighLightRegin());
                    } else if (VideoUtils.compareFloat(clipTimelineSizeRatio, 1.0f) == 0 &&
                            VideoUtils.getOrientationType(fileAspectRatio) == 1) {
                        playView.setPreviewSizeWithRect(timelineViewSize, windowSize.getWidth(),
                                windowSize.getHeight(),
                                extractLayout.getHighLightRegin());
                    } else if (VideoUtils.getOrientationType(fileAspectRatio)
                            == VideoUtils.getOrientationType(extractAspectRatio)) {
                        // Both sides share an orientation type. For types other than 2, the
                        // smaller-ratio timeline size is used when the template is narrower than
                        // the file, otherwise the file size; for type 2 the choice is reversed.
                        // Example: a file ratio of 1.778 and a template ratio of 1.333 with type 1
                        // selects timelineViewSize.
                        Size mediaSize = (VideoUtils.getOrientationType(fileAspectRatio) != 2) ?
                                (clipTimelineSizeRatio < fileVideoSizeRatio ? timelineViewSize :
                                        fileSize) :
                                (clipTimelineSizeRatio < fileVideoSizeRatio ? fileSize :
                                        timelineViewSize);

                        // Mode 2 is passed when the framed size is taller than wide, mode 3
                        // otherwise, including square.
                        playView.setPreviewSizeByMode(
                                currentSize.getWidth() < currentSize.getHeight() ? 2 : 3, mediaSize,
                                windowSize.getWidth(), windowSize.getHeight(),
                                extractLayout.getHighLightRegin());
                    } else {
                        // Orientations differ: only the highlight region is set, and the preview
                        // takes the full window size.
                        playView.setExtractReign(extractLayout.getHighLightRegin());
                        playView.applyPreviewSize(windowSize.getWidth(),
                                windowSize.getHeight());
                    }

                    // After any branch, the preview is sized again to the overlay's own width and
                    // height, overriding the window size applied just above.
                    playView.applyPreviewSize(extractLayout.getWidth(), extractLayout.getHeight());
                    // Re-evaluated here because scale type 0 detaches the listener; clips with a
                    // portrait type never receive rectangle edits.
                    if (videoClip.getPortraitType() != null && videoClip.getPortraitType() !=
                            DetectType.NONE) {
                        timelinePlayViewController.setEditExtractListener(null);
                    } else {
                        timelinePlayViewController.setEditExtractListener(TemplateClipEditFragment.this);
                    }

                    // Seeks again to the current position so the engine renders the current frame
                    // under the new preview size.
                    editorEngine.seekTo(editorEngine.getCurrentPosition(), 0);
                }
                // Runs for every scale type, restricting playback to the first clip info's span.
                playExtractVideo();

            }
        });
    }

    /**
     * Order matters: initData must fill videoClip and editableVideoClipInfo before updateViewState
     * and initView read them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData(getArguments());
        updateViewState(view, true);
        initView(view);
    }

    /**
     * Pulls launch options from the arguments and resolves the clip in the engine's current
     * timeline. It returns early, leaving fields unset, when the bundle, the clip info or the clip
     * is missing. Statistics are fetched only once a clip is found.
     */
    private void initData(Bundle args) {
        if (args == null) {
            Debugger.logDebug(TAG, "bundle null");
            return;
        }
        editableVideoClipInfo = (EditableVideoClipInfo) args.getSerializable("template_video_clip_info");
        oapsUrl = args.getString("oaps_url");
        fromTemplateGuide = args.getBoolean("from_template_guide", false);
        keyFrom = args.getString("key_from");
        feedId = args.getString("template_feed_id");
        cameraStartFrom = args.getString("template_camera_start_from", "");
        if (editableVideoClipInfo == null) {
            Debugger.logError(TAG, "initData editableVideoClipInfo null");
            return;
        }
        ITimeline orgTimelineNow = editorEngine.getTimeline();
        if (orgTimelineNow != null) {
            Debugger.logDebug(TAG, "initData, trackIndex: " + editableVideoClipInfo.getTrackIndex()
                    + ", clipIndex:" + editableVideoClipInfo.getClipIndex());
            // Uses the stored track and clip indices as given; the track returned by getVideoTrack
            // is dereferenced without a check.
            videoClip = (IVideoClip) orgTimelineNow.getVideoTrack(editableVideoClipInfo.getTrackIndex()).getClip(editableVideoClipInfo.getClipIndex());
        }
        if (videoClip == null) {
            Debugger.logError(TAG, "initData clip empty");
            return;
        }
        statistics = viewModel.getStatistics();
    }

    /**
     * Buttons route to onClick. An image hides the extract strip and gets a single still-preview
     * timeline. A video gets the strip in fixed-length mode (trimming off), plus listeners for
     * span choice and handle movement.
     */
    private void initView(View view) {
        //初始化View控件
        Debugger.logDebug(TAG, "initView");
        finishButton = view.findViewById(R.id.template_clip_edit_finish);
        cancelButton = view.findViewById(R.id.template_clip_edit_cancel);
        finishButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        extractView = view.findViewById(R.id.edit_extract_view);
        if (videoClip.isImage()) {
            extractView.setVisibility(View.GONE);
            initPlayViewData();
        } else {
            extractView.setVisibility(View.VISIBLE);
            initExtractClipInfoList(videoClip);
            // With trimming disallowed, the handles move the whole span rather than change its
            // length; canStartTrim below also returns false.
            extractView.setAllowTrim(false);
            //extractView宽度发生变化时，初始化extractView
            extractView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Only width changes matter; choosing clip 0 then triggers getTimelineForRange
                    // via the chooser listener.
                    if (oldRight - oldLeft != right - left) {
                        Debugger.logDebug(TAG, " init the EditClipExtractView and spanView");
                        //默认选择第一个片段进行编辑
                        extractView.setExtractClip(0);
                    }
                }
            });
            extractView.setExtractClipChooseListener(new EditClipExtractView.ExtractClipChooseListener() {
                @Override
                public ITimeline getTimelineForRange(int itemPos, long time, long endTime) {
                    Debugger.logDebug(TAG, "onClipChoose");
                    if (editorEngine == null) {
                        Debugger.logError(TAG, "onClipChange: editorEngine is null ");
                        return null;
                    }
                    //创建一个新的timeline
                    ITimeline timelineNow = editorEngine.createTimeline(true);
                    if (timelineNow == null) {
                        Debugger.logError(TAG, "onClipChange:  create timeline  failed ");
                        return null;
                    }
                    timelineNow.setNeedPicMove(false);
                    // A clone is used so the template's own clip is never modified by the preview
                    // timeline.
                    IVideoClip appendClip = videoClip.clone();
                    IVideoTrack track = timelineNow.appendVideoTrack();
                    double cloneVideoClipSpeed = appendClip.getSpeed();
                    if (track == null) {
                        Debugger.logError(TAG, "onClipChange :timelineNow appendVideoTrack failed ");
                        return null;
                    }
                    // Appends the whole source file, from 0 to its full file duration, so the user
                    // can slide the span anywhere. The speed is copied separately on the next
                    // step.
                    IVideoClip newClip = track.appendVideoClip(appendClip.getFilePath(), appendClip.getSrcFilePath(), 0, false, 0, appendClip.getFileDuration(), appendClip.getWidth(), appendClip.getHeight(), appendClip.getFileSystemPath());
                    if (newClip == null) {
                        Debugger.logError(TAG, "onClipChange :timelineNow appendVideoClip failed ");
                        return null;
                    }
                    newClip.setSpeed(cloneVideoClipSpeed);
                    //设置timeline的宽高
                    Size fileSize = appendClip.getFileVideoSize();
                    int fileAspectRatio = VideoUtils.getRatioIndex(fileSize.getWidth(),
                            fileSize.getHeight(), false);
                    // The preview size is derived from the file's aspect-ratio index with the
                    // constant 1080, then aligned down by VideoUtils so the timeline gets sizes it
                    // accepts.
                    Size videoSizeFromAspectRatio = VideoUtils.getVideoSizeFromAspectRatio(fileAspectRatio, 1080, fileSize.getWidth(), fileSize.getHeight(), false);
                    Debugger.logDebug(TAG, "onClipChange, getWidth:" + videoSizeFromAspectRatio.getWidth()
                            + ", fileSize.getHeight:" + videoSizeFromAspectRatio.getHeight());
                    Size alignSize = VideoUtils.alignSizeDown(videoSizeFromAspectRatio.getWidth(), videoSizeFromAspectRatio.getHeight());
                    timelineNow.setVideoSize(alignSize.getWidth(), alignSize.getHeight());
                    //设置视频旋转角度
                    newClip.setExtraVideoRotation(appendClip.getExtraVideoRotation());
                    newClip.setEnableVideoClipROI(true);
                    RectF rectF = null;
                    // The starting crop comes from the clip's effect of type 8, when that effect
                    // carries a cut rectangle.
                    BaseVideoClipEffect clipEffect = videoClip.getRawEffectByType(8);
                    if (clipEffect != null) {
                        SLRectF startROI = clipEffect.getCutRectF();
                        if (startROI != null) {
                            rectF = new RectF(startROI.mLeft, startROI.mTop, startROI.mRight, startROI.mBottom);
                        }
                    }
                    //没有裁切区域时使用全图区域
                    if (rectF == null) {
                        // Full frame in the engine's normalized coordinates: left -1, top 1, right
                        // 1, bottom -1, so top is greater than bottom.
                        rectF = new RectF(-1.0f, 1.0f, 1.0f, -1.0f);
                    }
                    Debugger.logDebug(TAG, "onClipChange startRegion:" + JsonUtil.toJson(rectF));
                    // The same starting rectangle is written into the strip's first clip info and
                    // into currentRoiRect, so finish returns it even if the user never drags.
                    if (getFirstExtractClipInfo() != null) {
                        getFirstExtractClipInfo().startROI.set(rectF);
                    }
                    currentRoiRect.set(rectF);


                    RectF regin = new RectF(-1.0f, 1.0f, 1.0f, -1.0f);
                    // Applied to the clone appendClip, not to newClip, which is the clip that was
                    // added to the timeline.
                    appendClip.setImageMotionROI(regin, regin);
                    clipStartPosition = time;
                    // Span length in source time. If the clip's duration times its speed fits
                    // inside it, the clip's own duration is used instead. Example: span 0 to
                    // 8,000,000 with duration 5,000,000 at speed 1 gives 5,000,000 ≤ 8,000,000, so
                    // clipTime becomes 5,000,000; at speed 2 the product 10,000,000 exceeds it, so
                    // 8,000,000 stays.
                    long clipTime = endTime - time;
                    if ((appendClip.getDuration() * appendClip.getSpeed()) <= clipTime) {
                        clipTime = appendClip.getDuration();
                    }

                    timelinePlayViewController.setSourceAt(editorEngine, timelineNow, clipTime);
                    timelinePlayViewController.setUseCenterPlayState(false);
                    return timelineNow;
                }

                @Override
                public List<SummaryResultClip> getSummaryClips(String videoPath, long duration) {
                    // No summary clips are offered, so the strip gets null here.
                    return null;
                }
            });
            extractView.setOnExtractSpanHandListener(new ExtractHighlightSpanView.ExtractHandActionListener() {
                @Override
                public void onTrimUpdate(boolean trimIn, int leftMargin, int rightMargin, boolean isFling) {

                    if (trimIn) {
                        trackDragCount++;
                        extractView.updateClipInfoByMargin(extractView.getCurrentClipIndex(), leftMargin, rightMargin);
                    } else {
                        extractView.getClipInfo(extractView.getCurrentClipIndex());
                    }

                    playExtractVideo();
                }

                @Override
                public void onTrimOutChanged(long usTIme, boolean fling) {
                }


                @Override
                public void onTrimInChanged(long usTIme, boolean fling) {
                }

                // Negative starts are clamped to 0, for example -300 becomes 0. The clamped value
                // becomes clipStartPosition, and the player seeks there.
                @Override
                public void onTrimRangeChanged(long trimStart, long trimEnd, boolean resetPlayerPosition) {
                    trimStart = trimStart < 0 ? 0 : trimStart;
                    clipStartPosition = trimStart;
                    timelinePlayViewController.seekWithDuration(0, trimStart);
                }

                @Override
                public boolean canStartTrim() {
                    return false;
                }
            });
        }

    }

    /**
     * Builds a still-image preview timeline. Unlike the video path, it appends the clip's own
     * duration with 1 as the third argument, turns off motion animation and automatic ROI, and
     * sets motion mode 2. It returns early on any engine failure, leaving no source set.
     */
    private void initPlayViewData() {
        if (editorEngine == null) {
            Debugger.logError(TAG, "initPlayViewData: editorEngine is null ");
            return;
        }
        //创建一个新的timeline
        ITimeline timelineNow = editorEngine.createTimeline(true);
        if (timelineNow == null) {
            Debugger.logError(TAG, "initPlayViewData:  create timeline  failed ");
            return;
        }
        timelineNow.setNeedPicMove(false);
        IVideoClip appendClip = videoClip.clone();
        IVideoTrack track = timelineNow.appendVideoTrack();
        if (track == null) {
            Debugger.logError(TAG, "initPlayViewData :timelineNow appendVideoTrack failed ");
            return;
        }
        IVideoClip newClip = track.appendVideoClip(appendClip.getFilePath(), appendClip.getSrcFilePath(), 1, false, 0, appendClip.getDuration(), appendClip.getWidth(), appendClip.getHeight(), appendClip.getFileSystemPath());
        if (newClip == null) {
            Debugger.logError(TAG, "initPlayViewData :timelineNow appendVideoClip failed ");
            return;
        }
        newClip.setImageMotionAnimationEnabled(false);
        newClip.setAutoRecognizeRoI(false);
        newClip.setImageMotionMode(2);
        //设置timeline的宽高
        Size fileSize = appendClip.getFileVideoSize();
        int fileAspectRatio = VideoUtils.getRatioIndex(fileSize.getWidth(),
                fileSize.getHeight(), false);
        Size videoSizeFromAspectRatio = VideoUtils.getVideoSizeFromAspectRatio(fileAspectRatio, 1080, fileSize.getWidth(), fileSize.getHeight(), false);
        Debugger.logDebug(TAG, "initPlayViewData, getWidth:" + videoSizeFromAspectRatio.getWidth()
                + ", fileSize.getHeight:" + videoSizeFromAspectRatio.getHeight());
        Size alignSize = VideoUtils.alignSizeDown(videoSizeFromAspectRatio.getWidth(), videoSizeFromAspectRatio.getHeight());
        timelineNow.setVideoSize(alignSize.getWidth(), alignSize.getHeight());
        //设置视频旋转角度
        newClip.setExtraVideoRotation(appendClip.getExtraVideoRotation());
        newClip.setEnableVideoClipROI(true);
        RectF rectF = null;
        BaseVideoClipEffect clipEffect = videoClip.getRawEffectByType(8);
        if (clipEffect != null) {
            SLRectF startROI = clipEffect.getCutRectF();
            if (startROI != null) {
                rectF = new RectF(startROI.mLeft, startROI.mTop, startROI.mRight, startROI.mBottom);
            }
        }

        // Without a type 8 cut rectangle, currentRoiRect keeps its earlier value, which is an
        // empty rectangle unless onRectChanged has already run.
        if (rectF != null) {
            if (getFirstExtractClipInfo() != null) {
                getFirstExtractClipInfo().startROI.set(rectF);
            }
            currentRoiRect.set(rectF);
        }
        RectF regin = new RectF(-1.0f, 1.0f, 1.0f, -1.0f);
        appendClip.setImageMotionROI(regin, regin);
        timelinePlayViewController.setSource(editorEngine, timelineNow);
        timelinePlayViewController.setUseCenterPlayState(false);
    }

    private ArrayList<EditClipExtractView.ExtractClipInfo> getExtractClipInfos() {
        return extractView.getExtractClipInfos();
    }

    /**
     * Returns null when the strip has no list or an empty one. Every caller treats index 0 as the
     * clip being edited.
     */
    private EditClipExtractView.ExtractClipInfo getFirstExtractClipInfo() {
        ArrayList<EditClipExtractView.ExtractClipInfo> clipInfos = getExtractClipInfos();
        if (clipInfos == null || clipInfos.size() == 0) {
            return null;
        }
        return clipInfos.get(0);
    }


    /**
     * Limits playback to the first clip info's span: trimIn to trimIn plus clipDuration. Example:
     * trimIn 2,000,000 with clipDuration 3,000,000 plays 2,000,000 to 5,000,000. Skipped when
     * there is no clip info or engine.
     */
    private void playExtractVideo() {
        EditClipExtractView.ExtractClipInfo extractClipInfo = getFirstExtractClipInfo();
        if (extractClipInfo == null) {
            Debugger.logError(TAG, "get clip info failed");
            return;
        }
        if (editorEngine == null) {
            Debugger.logError(TAG, "playExtractVideo editorEngine is null.");
            return;
        }

        long startTime = extractClipInfo.trimIn;
        long endTime = startTime + extractClipInfo.clipDuration;
        timelinePlayViewController.setPlayRange(startTime, endTime);

    }

    /**
     * Sends one trimvideo event with both drag counts and whether the user confirmed.
     * is_recom_material is true only when keyFrom equals template_match exactly, including when
     * keyFrom is null.
     */
    private void reportTrimStatistics(boolean isTick, int clipCutTimes, int trackCutTimes) {
        if (statistics == null) {
            return;
        }
        StatisticsEvent event = statistics.createEvent("trimvideo");
        event.putParam("track_drag_cnt", String.valueOf(trackCutTimes));
        event.putParam("clip_drag_cnt", String.valueOf(clipCutTimes));
        event.putParam("is_tick", isTick ? "true" : "false");
        if ("template_match".equals(keyFrom)) {
            event.putParam("is_recom_material", "true");
        } else {
            event.putParam("is_recom_material", "false");
        }
        fillEventExtra(event);
        statistics.dispatchReport(new BaseStatistic.EventReport(event, false));
    }

    /**
     * Adds position, tab and experience fields only when the host is a TemplateEditActivity with a
     * non-empty tab id. Empty experience values are sent as empty strings rather than being
     * omitted.
     */
    private void fillEventExtra(StatisticsEvent event) {
        if (activity instanceof TemplateEditActivity) {
            TemplateEditActivity templateEditActivity = (TemplateEditActivity) activity;
            if (TextUtils.isEmpty(templateEditActivity.getTabId())) {
                return;
            }
            event.putParam("position",
                    String.valueOf(templateEditActivity.getPosition()));
            event.putParam("tab_id", templateEditActivity.getTabId());
            String experienceId = templateEditActivity.getExperienceId();
            String experienceParameter = templateEditActivity.getExperienceParameter();
            event.putParam("experience_id", TextUtils.isEmpty(experienceId) ? "" : experienceId);
            event.putParam("experience_parameter", TextUtils.isEmpty(experienceParameter) ? "" : experienceParameter);
        }
    }

    /**
     * 初始化ExtractClipInfo列表
     */
    private void initExtractClipInfoList(IVideoClip clip) {
        if (extractView != null) {
            extractView.setClipInfo(clip);
            if (getFirstExtractClipInfo() != null) {
                // Seeds currentRoiRect from the strip's first entry, so a finish with no crop
                // changes returns the strip's own starting rectangle.
                currentRoiRect.set(getFirstExtractClipInfo().startROI);
            }
            Debugger.logDebug(TAG, "initExtractClipInfoList,mCurrentRoiRecF:" + currentRoiRect);
        }
    }

    @Override
    public void onPlayProgress(long currentTime) {
        if (timelinePlayViewController.isPlaying() && !timelinePlayViewController.isEditing()) {
            currentTime -= clipStartPosition;
            currentTime = currentTime < 0 ? currentTime + clipStartPosition : currentTime;
            timelinePlayViewController.setPlayProgress(currentTime);
            timelinePlayViewController.setProgressPosition(currentTime);
        }
    }

    @Override
    public void onPlayReady() {
        TemplatePreviewFragment templateDialog = new TemplatePreviewFragment();
        FragmentManager manager = activity.getSupportFragmentManager();
        Bundle args = new Bundle();
        args.putBoolean("key_replace_by_template_clip_edit_fragment", true);
        args.putString("key_from", TemplateClipEditFragment.class.getSimpleName());
        args.putString("oaps_url", oapsUrl);
        args.putBoolean("from_template_guide", fromTemplateGuide);
        args.putString("template_feed_id", feedId);
        args.putString("template_camera_start_from", cameraStartFrom);
        templateDialog.setArguments(args);
        ((TemplateEditActivity) getActivity()).setPreviewFragment(templateDialog);
        manager.beginTransaction()
                .setCustomAnimations(R.anim.custom_bottom_dialog_enter
                        , R.anim.custom_bottom_dialog_exit)
                .remove(this)
                .replace(R.id.template_edit_container, templateDialog)
                .show(templateDialog)
                .commitAllowingStateLoss();
        reportTrimStatistics(false, clipDragCount, trackDragCount);
    }

    @Override
    public void initStatistics() {
        timelinePlayViewController.pausePlayer();
        timelinePlayViewController.seekWithDuration(0, clipStartPosition);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.template_clip_edit_finish) {
            if (editableVideoClipInfo.getPortraitType() > 0) {
                EditClipExtractView.ExtractClipInfo extractClipInfo = getFirstExtractClipInfo();
                if ((!videoClip.isImage() && videoClip.getPortraitType() != null && videoClip.getPortraitType().getId() > 0)
                        || (extractClipInfo != null && videoClip.getTrimIn() != extractClipInfo.trimIn)) {
                    if (activity != null) {
                        // Observers tied to the host activity are cleared before a new one is
                        // added, so observers from earlier finish taps do not also react.
                        viewModel.getMattingStatus().removeObservers(getActivity());
                        viewModel.getMattingStatus().observe(activity, new Observer() {
                            @Override
                            public void onChanged(Object resource) {
                                handleMattingStatus((TemplateEditViewModel.MattingStatus) resource);
                            }

                            public void handleMattingStatus(TemplateEditViewModel.MattingStatus status) {
                                // Only SUCCESS is handled; other statuses leave the dialog open
                                // until the user cancels it.
                                if (status.status == Status.SUCCESS) {
                                    dismissMattingDialog();
                                    String singleTime = String.valueOf(System.currentTimeMillis() - mattingStartTime);
                                    reportKeying("trimVideo", singleTime, buildMediaDetail(true), 1, "complete");
                                    returnToPreview(false);
                                }
                            }
                        });

                        // Matting runs on a clone trimmed to the chosen span, leaving videoClip's
                        // own trim points unchanged.
                        IVideoClip clip = videoClip.clone();
                        EditClipExtractView.ExtractClipInfo info = extractClipInfo;
                        clip.setTrimInPoint(info.trimIn, false);
                        clip.setTrimOutPoint(info.trimOut, false);
                        showMattingDialog();
                        //启动人物或人像检测
                        DetectType type = DetectType.HeadAi;
                        if (DetectType.Matting.getId() == editableVideoClipInfo.getPortraitType()) {
                            type = DetectType.Matting;
                        }
                        mattingStartTime = System.currentTimeMillis();
                        viewModel.startMatting(clip, type);
                    }
                } else {
                    returnToPreview(false);
                }
            } else {
                returnToPreview(false);
            }
        } else if (view.getId() == R.id.template_clip_edit_cancel) {
            onPlayReady();
        }
    }

    /**
     * Stops playback and hands the chosen span and crop to a new preview fragment. For an image, a
     * fresh clip info is built from the clip; for a video, the strip's first entry is used. Either
     * way, currentRoiRect overwrites its startROI. removePortraitEffect is true only from the
     * matting cancel path.
     */
    private void returnToPreview(boolean removePortraitEffect) {
        if (timelinePlayViewController != null) {
            timelinePlayViewController.stopPlayback();
        }
        TemplatePreviewFragment templateDialog = new TemplatePreviewFragment();
        EditClipExtractView.ExtractClipInfo extractClipInfo;
        if (videoClip.isImage()) {
            extractClipInfo = new EditClipExtractView.ExtractClipInfo(videoClip);
        } else {
            extractClipInfo = getFirstExtractClipInfo();
        }
        if (extractClipInfo != null) {
            extractClipInfo.startROI.set(currentRoiRect);
        }
        Bundle args = new Bundle();
        args.putParcelable("extractInfo", extractClipInfo);
        args.putSerializable("template_video_clip_info", editableVideoClipInfo);
        args.putBoolean("key_replace_by_template_clip_edit_fragment", true);
        args.putBoolean("key_remove_portrait_template_clip_edit_fragment", removePortraitEffect);
        args.putString("oaps_url", oapsUrl);
        args.putBoolean("from_template_guide", fromTemplateGuide);
        args.putString("template_feed_id", feedId);
        args.putString("template_camera_start_from", cameraStartFrom);
        templateDialog.setArguments(args);
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            ((TemplateEditActivity) fragmentActivity).setPreviewFragment(templateDialog);
        }
        manager.beginTransaction()
                .setCustomAnimations(R.anim.custom_bottom_dialog_enter
                        , R.anim.custom_bottom_dialog_exit)
                .remove(this)
                .replace(R.id.template_edit_container, templateDialog)
                .show(templateDialog)
                .commitAllowingStateLoss();
        // Reported with is_tick true, unlike the cancel path in onPlayReady.
        reportTrimStatistics(true, clipDragCount, trackDragCount);
    }

    private void showMattingDialog() {
        // Created once with a cancel handler. Cancelling stops matting, reports a cancel event and
        // returns to the preview, asking it to remove the portrait effect.
        if (mattingDialog == null) {
            mattingDialog = CustomDialogHelper.createLoadingDialog(getContext(),
                    getResources().getString(R.string.under_matting), new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            MattingEffectHelper.getInstance().stopMatting();
                            dismissMattingDialog();
                            String singleTime = String.valueOf(System.currentTimeMillis() - mattingStartTime);
                            reportKeying("trimVideo", singleTime, buildMediaDetail(false), 1, "cancel ");
                            returnToPreview(true);
                        }
                    });
        }
        mattingDialog.show();
    }

    private void dismissMattingDialog() {
        if (mattingDialog != null && mattingDialog.isShowing()) {
            mattingDialog.dismiss();
        }
    }

    /**
     * Joins media kind, file duration, detection kind and outcome with asterisks. Example: a video
     * with file duration 5000, head detection and success gives video*5000*head*true.
     */
    private String buildMediaDetail(boolean isSuccess) {
        StringBuilder mediaDetail = new StringBuilder();
        mediaDetail.append(videoClip.isImage() ? "image" : "video")
                .append("*").append(videoClip.getFileDuration()).append("*")
                .append(DetectType.Matting.getId() == editableVideoClipInfo.getPortraitType() ?
                        "portrait" : "head")
                .append("*").append(isSuccess);
        Debugger.logDebug(TAG, "getMediaDetail:" + mediaDetail.toString());
        return mediaDetail.toString();
    }

    @Override
    public void onEditStart() {
        wasPlaying = timelinePlayViewController.isPlaying();
        timelinePlayViewController.pausePlayer();
        userDragged = false;
    }

    @Override
    public void onEditEnd() {
        if (wasPlaying) {
            playExtractVideo();
        }

        if (userDragged) {
            clipDragCount++;
        }
    }

    @Override
    public boolean onRectDragged(float dragX, float dragY, float rawX, float rawY) {
        userDragged = true;
        return true;
    }

    @Override
    public void onPlayViewClick() {
        boolean isPlayerPlaying = timelinePlayViewController.isPlaying();
        Debugger.logDebug(TAG, "onPlayWindowClick,isPlaying:" + isPlayerPlaying);
        if (!isPlayerPlaying) {
            return;
        }
        timelinePlayViewController.pausePlayer();
    }

    @Override
    public void onPlayStateChanged(boolean isPlay) {

    }

    @Override
    public String getPageId() {
        return this.getClass().getSimpleName();
    }

    @Override
    public TemplateEditStatistics getStatistics() {
        return statistics;
    }

    @Override
    public void onRectChanged(RectF rectF) {
        currentRoiRect.set(rectF);
        Debugger.logDebug(TAG, "onUpdateExtractRoiRegion,mCurrentRoiRecF:" + currentRoiRect);
    }

    @Override
    public void onMove(float dragX, float dragY) {
    }

    @Override
    public void onPlayPause() {

    }

    @Override
    public void onPlayComplete() {

    }
}
