/*
 * Lets the user pick which stretch of a newly picked clip will replace a timeline clip of fixed
 * length, with a looping preview. onViewCreated first builds a one-clip timeline from the
 * arguments and the picker's first item (initData). Only if that succeeds does it wire the play
 * view, the extract strip and statistics. The extract strip asks for a preview timeline through
 * getTimelineForRange, which also binds the engine to the play view. Trim and drag callbacks then
 * reposition playback through playExtractVideo, which loops over the first clip's trim range. The
 * select button hands the first clip info to OnClickListener, and closing, sliding and selecting
 * each send a "replace" statistics event.
 */
package com.coloros.videoeditor.picker;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.ui.EditClipExtractView;
import com.coloros.videoeditor.engine.ui.ExtractHighlightSpanView;
import com.coloros.videoeditor.engine.ui.ReplaceExtractHighlightLayout;
import com.coloros.videoeditor.engine.ui.TimelinePlayView;
import com.coloros.videoeditor.engine.ui.TimelinePlayViewController;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.util.PickerUtils;
import com.heytap.mediascanner.engine.summary.data.SummaryResultClip;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.MaterialReplaceStatistics;

import java.util.ArrayList;
import java.util.List;

public class MaterialReplaceFragment extends BasePlayFragment implements TimelinePlayViewController.OnEditExtractListener {
    private static final String TAG = "MaterialReplaceFragment";
    private static final String STATISTIC_PAGE_ID = "MaterialPickerActivity";
    private static final String REPLACE_TYPE_IMAGE = "image";
    private static final String REPLACE_TYPE_VIDEO = "video";

    /**
     * Set by the host through setListener; handleClick calls it without a null check, so it must
     * be set before the select button can be tapped.
     */
    private OnClickListener mOnClickListener;
    /**
     * Built by initData from the first picked item. bindViews, the range callback and the preview
     * all read it, so those run only after initData has returned true.
     */
    private IVideoClip mExtractVideoClip;
    /**
     * Taken from the first clip info's start ROI when the clip info list is filled or a preview
     * timeline is built, and replaced by each onEditRectChanged.
     */
    private RectF mCurrentRoiRecF = new RectF();
    /**
     * Incremented once per dropped trim gesture in onTrimUpdate.
     */
    private int mSlideCount = 0;
    /**
     * Incremented in onEditEnd only when onEditIntercept claimed the gesture since the last
     * onEditStart.
     */
    private int mDragCount = 0;
    /**
     * Read from the arguments and forced onto the picked item as its duration; statistics report
     * it divided by 1000.
     */
    private long mVideoDuration;
    private EditClipExtractView mClipExtractView;
    private ReplaceExtractHighlightLayout mHightLightLayout;
    /**
     * Reset by onEditStart and set by onEditIntercept, so it tells onEditEnd whether the gesture
     * moved anything.
     */
    private boolean mIsMoving = false;
    /**
     * True when playback was running as an edit started, so onEditEnd resumes it.
     */
    private boolean mNeedPause = false;
    /**
     * Both the before and after replace types in statistics are derived from this value.
     */
    private int mVideoType;
    private long mVideoId;
    private MaterialReplaceStatistics mStatistics;

    public interface OnClickListener {
        void onGenerate(Bundle bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.replace_clip_edit_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Needs mExtractVideoClip, so onViewCreated calls it only after initData succeeds. The preview
     * group has zero width and height before layout, so preview sizing waits for the first global
     * layout.
     */
    protected void bindViews(View view) {
        mHightLightLayout = view.findViewById(R.id.replace_extract_highlight_view);
        TimelinePlayView playView = view.findViewById(R.id.replace_play_view);
        View previewViewGroup = view.findViewById(R.id.replace_preview_viewgroup);
        playViewController.setPlayView(playView);
        playViewController.setUseControl(false);
        playViewController.setEditExtractListener(this);
        playViewController.setOnPlayViewClickListener(this);
        Size fileVideoSize = mExtractVideoClip.getFileVideoSize();
        Debugger.logDebug(TAG, " fileVideoSize:" + fileVideoSize.toString());
        previewViewGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int viewPreviewGroupWidth = previewViewGroup.getWidth();
                int viewPreviewGroupHeight = previewViewGroup.getHeight();
                Size viewPreviewGroupSize = new Size(viewPreviewGroupWidth, viewPreviewGroupHeight);

                // The ratio is set first, and the post below defers setupPreview so
                // getHighLightRegin reads a region laid out for the video's aspect.
                mHightLightLayout.setRatio(fileVideoSize);
                mHightLightLayout.post(() -> setupPreview(playView, fileVideoSize, viewPreviewGroupSize));
                // Removing the listener makes sizing run once; otherwise every later layout pass
                // would resize the preview and restart playback.
                previewViewGroup.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            private void setupPreview(TimelinePlayView playView, Size fileVideoSize, Size viewPreviewGroupSize) {
                playView.setPreviewSizeWithRect(fileVideoSize, viewPreviewGroupSize.getWidth(), viewPreviewGroupSize.getHeight(), mHightLightLayout.getHighLightRegin());
                // The edit-extract listener set in bindViews stays set once the preview is set
                // up, so onEditStart, onEditEnd and onEditIntercept keep firing for later
                // gestures.
                playViewController.setEditExtractListener(MaterialReplaceFragment.this);
                // The highlight layout is hidden once its region has been used to size the
                // preview.
                mHightLightLayout.setVisibility(View.GONE);
                // Passing true starts playback from the clip's trim-in.
                playExtractVideo(true);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On failure closeFragment runs before mStatistics exists, so the "close" event it tries
        // to report is skipped.
        if (!initData(getArguments())) {
            closeFragment();
            return;
        }
        bindViews(view);
        initView(view);
        mStatistics = new MaterialReplaceStatistics();
        mStatistics.initWithStartTime(getContext(), AppLaunchStatistics.getInstance().getStartTimestamp());
        mStatistics.setPrePageId(STATISTIC_PAGE_ID);
    }

    /**
     * Returns false on a missing bundle, an empty or null picker list, a null first item or a
     * timeline without a first clip. The caller then closes the fragment.
     */
    private boolean initData(Bundle bundle) {
        if (bundle == null) {
            Debugger.logDebug(TAG, "bundle null");
            return false;
        }
        // A missing key yields 0 here, and that 0 becomes the picked item's duration below.
        mVideoDuration = bundle.getLong("material_replace_duration");
        mVideoType = bundle.getInt("editor_video_type");//1 = image, otherwise video
        mVideoId = bundle.getLong("editor_video_id");
        ArrayList<PickerUtils.PickerItemInfo> pickedItemInfoList = PickerUtils.getPickedItems();
        if (pickedItemInfoList == null || pickedItemInfoList.isEmpty()) {
            return false;
        }
        PickerUtils.PickerItemInfo info = pickedItemInfoList.get(0);
        if (info == null) {
            return false;
        }
        //Reset the duration of the replacement material according to the
        // duration of the material to be replaced in the timeline.
        pickedItemInfoList.remove(info);
        info.duration = mVideoDuration;
        pickedItemInfoList.add(info);
        // Only clip 0 of track 0 is kept from the built timeline.
        ITimeline timeline = PickerUtils.buildTimelineFirstSize(pickedItemInfoList, false);
        if (timeline != null) {
            IVideoTrack videoTrack = timeline.getVideoTrack(0);
            if (videoTrack != null) {
                mExtractVideoClip = (IVideoClip) videoTrack.getClip(0);
            }
        }
        if (mExtractVideoClip == null) {
            Debugger.logError(TAG, "initData clip empty");
            return false;
        }
        return true;
    }

    private void initView(View view) {
        Debugger.logDebug(TAG, "initView");
        backButton.setBackground(getResources().getDrawable(R.drawable.editor_actionbar_back_arrow));
        generateButton.setText(R.string.material_select);
        generateButton.setBackground(null);
        generateButton.setTextColor(getResources().getColor(R.color.enter_main_activity_text_color));
        mClipExtractView = view.findViewById(R.id.edit_extract_view);
        initExtractClipInfoList(mExtractVideoClip);
        // Trimming stays off here and canStartTrim returns false, so the user can only slide a
        // window of fixed length.
        mClipExtractView.setAllowTrim(false);
        mClipExtractView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Layouts that keep the same width are ignored. The first layout, going from 0 to
                // a real width, still sets up extract clip 0.
                if (oldRight - oldLeft == right - left) {
                    return;
                }
                Debugger.logDebug(TAG, " init the EditClipExtractView and spanView");
                mClipExtractView.setExtractClip(0);
            }
        });
        mClipExtractView.setExtractClipChooseListener(new EditClipExtractView.ExtractClipChooseListener() {
            @Override
            public ITimeline getTimelineForRange(int currentIndex, long start, long end) {
                Debugger.logDebug(TAG, "onClipChoose");
                if (editorEngine == null) {
                    Debugger.logError(TAG, "onClipChange: editorEngine is null ");
                    return null;
                }
                ITimeline timeline = editorEngine.createTimeline(true);
                if (timeline == null) {
                    Debugger.logError(TAG, "onClipChange:  create timeline  failed ");
                    return null;
                }
                timeline.setNeedPicMove(false);
                IVideoClip extractVideoClip = mExtractVideoClip;
                IVideoTrack videoTrack = timeline.appendVideoTrack();
                double clipSpeed = extractVideoClip.getSpeed();
                if (videoTrack == null) {
                    Debugger.logError(TAG, "onClipChange :timelineNow appendVideoTrack failed ");
                    return null;
                }
                // Video type 1 is treated as an image and gets the clip's own duration. A video
                // instead spans its whole file duration.
                int clipType = (extractVideoClip.getVideoType() == 1) ? 1 : 0;
                IVideoClip extractClip;
                if (clipType == 1) {
                    // image
                    extractClip = videoTrack.appendVideoClip(extractVideoClip.getFilePath(),
                            extractVideoClip.getSrcFilePath(), 1,
                            false, 0, extractVideoClip.getDuration(),
                            extractVideoClip.getWidth(), extractVideoClip.getHeight(), extractVideoClip.getFileSystemPath());
                } else {
                    extractClip = videoTrack.appendVideoClip(extractVideoClip.getFilePath(),
                            extractVideoClip.getSrcFilePath(), 0,
                            false, 0, extractVideoClip.getFileDuration(),
                            extractVideoClip.getWidth(), extractVideoClip.getHeight(), extractVideoClip.getFileSystemPath());
                }
                if (extractClip == null) {
                    Debugger.logError(TAG, "onClipChange :timelineNow appendVideoClip failed ");
                    return null;
                }
                // Only a video keeps the source speed. An image has motion animation and ROI
                // recognition turned off and motion mode 2 set.
                if (clipType == 0) {
                    extractClip.setSpeed(clipSpeed);
                } else {
                    extractClip.setImageMotionAnimationEnabled(false);
                    extractClip.setAutoRecognizeRoI(false);
                    extractClip.setImageMotionMode(2);
                }
                Size timelineSize = extractVideoClip.getFileVideoSize();
                // The timeline size comes from the file size's ratio index, then a size for that
                // ratio with 1080 passed in, then alignSizeDown.
                int ratioIndex = VideoUtils.getRatioIndex(timelineSize.getWidth(), timelineSize.getHeight(), false);
                Size fileSize = VideoUtils.getVideoSizeFromAspectRatio(ratioIndex, 1080,
                        timelineSize.getWidth(), timelineSize.getHeight(), false);
                Debugger.logDebug(TAG, "onClipChange, getWidth:" + fileSize.getWidth() + ", fileSize.getHeight:" + fileSize.getHeight());
                Size size = VideoUtils.alignSizeDown(fileSize.getWidth(), fileSize.getHeight());
                timeline.setVideoSize(size.getWidth(), size.getHeight());

                extractClip.setExtraVideoRotation(extractVideoClip.getExtraVideoRotation());
                extractClip.setEnableVideoClipROI(true);
                RectF startRegion = mExtractVideoClip.getStartROI();
                // Without a start ROI the rectangle (-1, 1, 1, -1) is used, the same one set as
                // the motion ROI below.
                if (startRegion == null) {
                    startRegion = new RectF(-1.0F, 1.0F, 1.0F, -1.0F);
                }
                Debugger.logDebug(TAG, "onClipChange startRegion:" + JsonUtil.toJson(startRegion));
                // Writing into the first clip info makes handleClick pass this region back with
                // the selection.
                if (getFirstClipInfo() != null) {
                    getFirstClipInfo().startROI.set(startRegion);
                }
                mCurrentRoiRecF.set(startRegion);
                RectF roi = new RectF(-1.0F, 1.0F, 1.0F, -1.0F);
                // This sets the motion ROI on mExtractVideoClip itself, not on the clip just
                // appended to the preview timeline.
                extractVideoClip.setImageMotionROI(roi, roi);
                //bindEngine
                playViewController.bindEngine(editorEngine, timeline);
                if (clipType != 0) {
                    playViewController.setUseCenterPlayState(false);
                } else {
                    playViewController.setUseCenterPlayState(true);
                }
                return timeline;
            }

            @Override
            public List<SummaryResultClip> getSummaryClips(String videoPath, long duration) {
                return null;
            }
        });

        mClipExtractView.setOnExtractSpanHandListener(new ExtractHighlightSpanView.ExtractHandActionListener() {
            @Override
            public boolean canStartTrim() {
                return false;
            }

            @Override
            public void onTrimUpdate(boolean handDrop, int left, int right, boolean hasImgMoved) {
                // While the hand is still down, only the clip info is read. On drop the slide is
                // counted and trim values are updated from the margins. Either way playback
                // restarts from trim-in and a "slide" event is sent.
                if (!handDrop) {
                    mClipExtractView.getClipInfo(mClipExtractView.getCurrentClipIndex());
                } else {
                    mSlideCount++;
                    mClipExtractView.updateClipInfoByMargin(mClipExtractView.getCurrentClipIndex(), left, right);
                }
                playExtractVideo(true);
                reportOperation("slide");
            }

            @Override
            public void onTrimInChanged(long newTime, boolean useful) {
                // The seek always happens for live feedback. Trim-in and the start position change
                // only when the value is useful.
                playViewController.seekTo(newTime);
                if (useful) {
                    mClipExtractView.updateClipTrimIn(mClipExtractView.getCurrentClipIndex(), newTime);
                    playViewController.setStartPosition(newTime);
                }
            }

            @Override
            public void onTrimOutChanged(long newTime, boolean useful) {
                if (useful) {
                    mClipExtractView.updateClipTrimOut(mClipExtractView.getCurrentClipIndex(), newTime);
                }
            }

            @Override
            public void onTrimRangeChanged(long leftTime, long mRightTime, boolean useful) {
                // Same pattern as onTrimInChanged: seek always, but update trim and start position
                // only when useful.
                playViewController.seekTo(leftTime);
                if (useful) {
                    mClipExtractView.updateClipTrim(mClipExtractView.getCurrentClipIndex(), leftTime, mRightTime);
                    playViewController.setStartPosition(leftTime);
                }
            }
        });
    }

    private ArrayList<EditClipExtractView.ExtractClipInfo> getExtractClipInfoList() {
        return mClipExtractView.getExtractClipInfos();
    }

    /**
     * Returns null when the list is missing or empty; every caller works on the first clip only.
     */
    private EditClipExtractView.ExtractClipInfo getFirstClipInfo() {
        ArrayList<EditClipExtractView.ExtractClipInfo> list = getExtractClipInfoList();
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.get(0);
    }

    /**
     * The argument is the wanted state: true resumes from the current position without jumping
     * back to trim-in.
     */
    private void togglePlaybackState(boolean isPlaying) {
        if (isPlaying) {
            playExtractVideo(false);
        } else {
            playViewController.pausePlayback();
        }
    }

    /**
     * Converts the trim range to timeline time by dividing by speed. Example: trimIn 2,000,000,
     * trimOut 6,000,000, speed 2 give start 1,000,000 and end 3,000,000. A current position of
     * 2,970,000 is past 3,000,000 - 40,000, so playback restarts at 1,000,000.
     */
    private void playExtractVideo(boolean restartPlay) {
        final EditClipExtractView.ExtractClipInfo clipInfo = getFirstClipInfo();
        if (clipInfo == null) {
            Debugger.logError(TAG, "get clip info failed");
            return;
        }
        if (editorEngine == null) {
            Debugger.logError(TAG, "playExtractVideo editorEngine is null.");
            return;
        }
        long nowTime = editorEngine.getCurrentPosition();
        // A clip speed of 0 would divide to infinity here; the long cast would then clamp it.
        long start = (long) (clipInfo.trimIn / clipInfo.clipSpeed);

        if (restartPlay) {
            nowTime = start;
        }
        final long end = (long) (clipInfo.trimOut / clipInfo.clipSpeed);
        // Positions within 40000 of the end count as finished, so resuming there loops back to
        // start instead of playing a tiny tail.
        if (nowTime >= end - 40000L) {
            //when in the end time,should reStart
            Debugger.logDebug(TAG, "playExtractVideo, reStart point:" + start);
            nowTime = start;
        }
        playViewController.setRange(nowTime, end);
    }

    private void initExtractClipInfoList(IVideoClip videoClip) {
        if (mClipExtractView != null) {
            // setClipInfo fills the strip's clip info list, and the first entry's start ROI is
            // copied into mCurrentRoiRecF.
            mClipExtractView.setClipInfo(videoClip);
            if (getFirstClipInfo() != null) {
                mCurrentRoiRecF.set(getFirstClipInfo().startROI);
            }
            Debugger.logDebug(TAG, "initExtractClipInfoList,mCurrentRoiRecF:" + mCurrentRoiRecF);
        }
    }

    @Override
    public void onPlayProgress(long currentPosition) {
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
    }

    @Override
    public void onPlayPause() {
        // A pause from the play view restarts the range from trim-in.
        playExtractVideo(true);
    }

    @Override
    public void initStatistics() {
        // Pauses and refreshes the position, then sets the range from trim-in again.
        playViewController.pausePlayback();
        playViewController.refreshPosition();
        playExtractVideo(true);
    }

    @Override
    public void onPlayComplete() {
    }

    @Override
    protected void handleClick(View v) {
        // The first clip info, which may be null, is sent under "extractInfo" before the "tick"
        // event.
        if (v.getId() == R.id.replace_edit_generate) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("extractInfo", getFirstClipInfo());
            mOnClickListener.onGenerate(bundle);
            reportOperation("tick");
        } else if (v.getId() == R.id.replace_edit_back) {
            closeFragment();
        }
    }

    private void closeFragment() {
        // The event is reported before leaving. If the fragment is detached, only the report
        // happens.
        reportOperation("close");
        Activity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    public void setListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    @Override
    public void onEditStart() {
        // Playback is remembered and paused for the whole gesture.
        mNeedPause = playViewController.isPlaying();
        playViewController.pausePlayback();
        mIsMoving = false;
    }

    @Override
    public void onEditEnd() {
        // Resumes from where the gesture paused instead of jumping back to trim-in.
        if (mNeedPause) {
            playExtractVideo(false);
        }
        if (mIsMoving) {
            mDragCount += 1;
        }
    }

    @Override
    public void onEditDrag(float x, float y) {
    }

    @Override
    public boolean onEditIntercept(float x, float y, float width, float height) {
        // Claims every gesture and marks it as moving, so the matching onEditEnd counts one drag.
        mIsMoving = true;
        return true;
    }

    @Override
    public void onClick() {
        boolean playing = playViewController.isPlaying();
        Debugger.logDebug(TAG, "onPlayWindowClick,isPlaying:" + playing);
        // Passes the opposite of the current state, so a tap while playing pauses and a tap while
        // paused resumes.
        togglePlaybackState(!playing);
    }

    @Override
    public void onEditRectChanged(RectF recF) {
        mCurrentRoiRecF.set(recF);
    }

    /**
     * Does nothing until onViewCreated has created mStatistics. Before and after types both come
     * from mVideoType, so they are always equal.
     */
    private void reportOperation(String operType) {
        if (mStatistics != null) {
            StatisticsEvent event = mStatistics.createEvent("replace");
            event.putParam("video_id", String.valueOf(mVideoId));
            // Integer division truncates, so 2,500,999 is reported as "2500".
            event.putParam("clip_duration", String.valueOf(mVideoDuration / 1000L));
            event.putParam("replace_type_before", mVideoType == 1 ? REPLACE_TYPE_IMAGE : REPLACE_TYPE_VIDEO);
            event.putParam("replace_type_after", mVideoType == 1 ? REPLACE_TYPE_IMAGE : REPLACE_TYPE_VIDEO);
            event.putParam("oper_type", operType);
            mStatistics.dispatchReport(new BaseStatistic.EventReport(event));
        }
    }
}
