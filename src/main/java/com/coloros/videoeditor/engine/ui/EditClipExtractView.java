/*
 * Shows one media clip as a strip of seven thumbnails with a highlighted span for choosing its
 * trim range, plus optional suggested-range marks. Callers load clips with setClipInfo or
 * setTrackClips, then pick one with setExtractClip. That asks the ExtractClipChooseListener for a
 * timeline and calls updateEditView, which derives the time-per-pixel scale from the clip's file
 * duration and the thumbnail container width, then requests thumbnails, rebuilds the marks and
 * places the span. Thumbnails arrive later through iconCallback, which matches stamps against the
 * current clip; the generator exists only while the view is attached. The updateClip* methods edit
 * the stored ExtractClipInfo entries in place and recompute clipDuration as trimmed length divided
 * by speed.
 */
package com.coloros.videoeditor.engine.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.engine.R;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.heytap.mediascanner.engine.summary.data.SummaryResultClip;
import com.meicam.sdk.NvsIconGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 视频片段提取视图
 */
public class EditClipExtractView extends RelativeLayout {

    // tag
    private static final String TAG = "EditClipExtractView";
    // 所有片段的提取信息
    public ArrayList<ExtractClipInfo> clipInfoList = new ArrayList<>();
    // 缩略图生成器
    public NvsIconGenerator iconGenerator = null;
    /**
     * Pixels per time unit of the current clip's speed-adjusted file length. It is set by
     * updateEditView and left unchanged when the file duration is 0.
     */
    private double pixelPerMicrosecond;
    /**
     * The span over the thumbnails that shows and edits the trim range; updateExtractSpanView
     * configures it.
     */
    private ExtractHighlightSpanView highlightSpanView;
    // 缩略图显示窗口
    private ImageView[] thumbnailViews = new ImageView[7];
    // 缩略图容器
    private ViewGroup thumbnailContainer;
    // AI推荐提取的标记view
    private AiExtractMarkView markView;
    /**
     * Supplies timelines and summary clips. While it is null, setExtractClip gets no timeline and
     * redraws nothing, and createMarkViews clears every mark.
     */
    private ExtractClipChooseListener chooseListener;
    // 当前编辑的clipIndex
    public int currentClipIndex = -1;
    // 每个像素代表的真实时长
    private long timePerPixel;
    // 只有一个片段的时候，才允许根据片段属性来判断是否可剪辑
    private boolean allowTrim = true;
    // 是否显示标记view
    private boolean showMarkView = true;

    /**
     * announce if show mark view
     *
     * @param showMarkView isShow
     */
    public void setShowExtractMarkView(boolean showMarkView) {
        // Only refreshMarkView and createMarkViews read this flag, and they only ever make the
        // mark view visible; setting it false does not hide a mark view already shown.
        this.showMarkView = showMarkView;
    }

    /**
     * Places each bitmap against whichever clip is current when it arrives, not the clip it was
     * requested for.
     */
    private NvsIconGenerator.IconCallback iconCallback = new NvsIconGenerator.IconCallback() {

        @Override
        public void onIconReady(Bitmap bitmap, long stamp, long streamId) {
            // Drops the bitmap when the current index is past the end of the list, as happens if
            // the list shrank after the request.
            if (clipInfoList != null && currentClipIndex >= clipInfoList.size()) {
                Debugger.logError(TAG, "onIconReady , mCurrentClipIndex = " + currentClipIndex);
                return;
            }
            ExtractClipInfo clipInfo = clipInfoList.get(currentClipIndex);
            if (clipInfo.isImage()) {
                // 图片的所有缩略图相同
                for (int i = 0; i < 7; i++) {
                    thumbnailViews[i].setImageBitmap(bitmap);
                }
            } else {
                // For a video, the request stamp selects one of the seven slots; a stamp that is
                // not among the current clip's stamps gives -1 and the bitmap is ignored.
                int index = getImageIndexByStamp(stamp);
                if (index >= 0) {
                    thumbnailViews[index].setImageBitmap(bitmap);
                }
            }
        }
    };

    /**
     * extract and edit clip extract interface
     *
     * @param context  context
     * @param attrs    attribute set
     * @param defStyle style
     */
    public EditClipExtractView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The layout must be inflated before initViews, which looks up every child by id.
        inflate(context, R.layout.engine_clip_extract_view, this);
        initViews();
    }

    /**
     * clip extract view
     *
     * @param context context
     * @param attrs   attribute set
     */
    public EditClipExtractView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * clip extract view
     *
     * @param context context
     */
    public EditClipExtractView(Context context) {
        this(context, null);
    }

    /**
     * initView
     */
    private void initViews() {
        thumbnailContainer = findViewById(R.id.thumbnail_view_container);
        // Slot order follows ExtractClipInfo.thumbnailStamps, earliest stamp first, which
        // iconCallback relies on when mapping a stamp to a slot.
        thumbnailViews[0] = findViewById(R.id.editor_extract_im_view0);
        thumbnailViews[1] = findViewById(R.id.editor_extract_im_view1);
        thumbnailViews[2] = findViewById(R.id.editor_extract_im_view2);
        thumbnailViews[3] = findViewById(R.id.editor_extract_im_view3);
        thumbnailViews[4] = findViewById(R.id.editor_extract_im_view4);
        thumbnailViews[5] = findViewById(R.id.editor_extract_im_view5);
        thumbnailViews[6] = findViewById(R.id.editor_extract_im_view6);

        markView = findViewById(R.id.editor_extract_mark_view);
        int markOffset = markView.getMarginOffset();
        int stackViewWidth = markView.getMarkTabSize();
        // Width is the screen width minus the offset on both sides plus one tab, and the left
        // margin steps back half a tab, so half a tab overhangs each end of the offset region. For
        // example, a 1080 px screen, 40 px offset and 20 px tab give width 1020 and left margin
        // 30. Height -2 is WRAP_CONTENT.
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth() - markOffset * 2 + stackViewWidth, -2);
        Debugger.logDebug(TAG, "initView, mMarginOffset:" + markOffset + ", mMarkTabSize: " + stackViewWidth);
        layoutParams.leftMargin = markOffset - stackViewWidth / 2;
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        markView.setLayoutParams(layoutParams);

        highlightSpanView = findViewById(R.id.editor_extract_span_view);
        markView.setAiExtractMarkListener(new AiExtractMarkView.AiExtractMarkListener() {
            @Override
            public void onTimeMarkClick(long startTime, long endTime) {
                if (highlightSpanView != null) {
                    // Picking a mark copies its range into the current clip's trim, then turns the
                    // start time into a pixel offset using the same speed and timePerPixel scale
                    // the span uses.
                    updateClipTrim(currentClipIndex, startTime, endTime);
                    int start = (int) (startTime / getCurrentClipSpeed() / timePerPixel);
                    highlightSpanView.moveTo(start);
                }
            }
        });
        // Stays hidden until a clip is shown through refreshMarkView.
        markView.setVisibility(INVISIBLE);

    }

    /**
     * 是否当个轨道只有一个片段且允许编辑范围裁剪
     *
     * @param isTrim true 允许裁剪，false 不允许裁剪
     */
    public void setAllowTrim(boolean isTrim) {
        Debugger.logDebug(TAG, "setAllowTrim: " + isTrim);
        allowTrim = isTrim;
        // State 2 when exactly one clip is loaded and trimming is allowed, otherwise state 1.
        highlightSpanView.setState(isSingleClipTrimmable() ? 2 : 1);
    }

    /**
     * Gives the span view the clip's range and the current scale, then places it. updateEditView
     * must first have set pixelPerMicrosecond and timePerPixel for this clip.
     */
    private void updateExtractSpanView(ExtractClipInfo clipInfo, ITimeline timeline) {
        long inPoint = clipInfo.trimIn;// 剪辑片段起始位置
        long outPoint = clipInfo.clipDuration + inPoint;

        // Negative or empty ranges are rejected and the span keeps its previous state.
        if (!(inPoint >= 0 && outPoint >= 0 && inPoint < outPoint)) {
            Debugger.logError(TAG, "updateExtractSpanView error in out point");
            return;
        }
        // 最小范围对应的像素
        int minSpaPixel = (int) Math.floor(100000L * pixelPerMicrosecond + 0.5);
        // The span may shrink to the pixel width of 100000 time units, rounded half up (at 0.001
        // px per unit, 100.5 floors to 100), and grow to the full container width.
        int maxSpaPixel = thumbnailContainer.getWidth();
        highlightSpanView.setTimeline(timeline);
        highlightSpanView.setMinSpanPixel(minSpaPixel);
        highlightSpanView.setMaxSpanPixel(maxSpaPixel);
        highlightSpanView.setInPoint(inPoint);
        highlightSpanView.setOutPoint(outPoint);
        highlightSpanView.setPixelPerMicrosecond(pixelPerMicrosecond);
        highlightSpanView.refreshTimeRange();
        int totalWidth;
        // When the clip at its speed would run past the end of the file, the width comes from
        // fileDuration times speed over timePerPixel; otherwise it is clipDuration over
        // timePerPixel, e.g. 2,000,000 / 5000 = 400 px.
        if (clipInfo.clipDuration * clipInfo.clipSpeed > clipInfo.fileDuration) {
            totalWidth = (int) (clipInfo.fileDuration * clipInfo.clipSpeed / timePerPixel);
        } else {
            totalWidth = (int) (clipInfo.clipDuration / timePerPixel);
        }
        // At least 10 px, so a very short range stays visible.
        int extractWidth = Math.max(totalWidth, 10);// 选中的范围
        // The trim start is divided by speed to get timeline time, then by timePerPixel: trimIn
        // 2,000,000 at speed 2 and 5000 per pixel gives 200 px.
        int offSetX = (int) (clipInfo.trimIn / clipInfo.clipSpeed / timePerPixel);// 选中的起点坐标
        highlightSpanView.updateView(isSingleClipTrimmable(), offSetX, extractWidth, clipInfo.clipSpeed);
    }


    /**
     * 是否当前轨道只有一个片段且允许编辑范围裁剪
     *
     * @return true 允许裁剪，false 不允许裁剪
     */
    public boolean isSingleClipTrimmable() {
        // allowTrim alone is not enough: with two or more clips loaded this is always false.
        return (clipInfoList.size() == 1) && allowTrim;
    }

    /**
     * get all clips tmp config
     *
     * @return extract info about each clips
     */
    public ArrayList<ExtractClipInfo> getExtractClipInfos() {
        // Returns the live list, so changes made by callers change this view's state.
        return clipInfoList;
    }

    /**
     * listen trim info change
     *
     * @param listener interface
     */
    public void setOnExtractSpanHandListener(ExtractHighlightSpanView.ExtractHandActionListener listener) {
        if (highlightSpanView != null) {
            // The same object receives both change events and hand-action events.
            highlightSpanView.setOnChangeListener(listener);
            highlightSpanView.setExtractHandActionListener(listener);
        }
    }

    /**
     * get clip extract info by position
     *
     * @param clipIndex position index
     * @return clip extract info
     */
    public ExtractClipInfo getClipInfo(int clipIndex) {
        if (!isClipIndexValid(clipIndex)) {
            Debugger.logError(TAG, "isClipIndexValid mClipList is empty");
            return null;
        }
        // Returns the stored entry itself rather than a copy.
        return clipInfoList.get(clipIndex);

    }

    /**
     * get current edit clip position
     *
     * @return position index
     */
    public int getCurrentClipIndex() {
        return currentClipIndex;
    }

    /**
     * query is can use this position?
     *
     * @param clipIndex position index
     * @return true can use
     */
    public boolean isClipIndexValid(int clipIndex) {
        // An empty list and an out-of-range index are logged differently, but both return false.
        if (clipInfoList.isEmpty()) {
            Debugger.logError(TAG, "isClipIndexValid mClipList is empty");
            return false;
        }
        if (clipIndex < 0 || clipIndex >= clipInfoList.size()) {
            Debugger.logError(TAG, "isClipIndexValid clipIndex is out of size,"
                    + " clipIndex = " + clipIndex + ", size = " + clipInfoList.size());
            return false;
        }
        return true;
    }

    /**
     * set extract clip info
     *
     * @param clipIndex clip index
     */
    public void setExtractClip(int clipIndex) {
        if (!isClipIndexValid(clipIndex)) {
            Debugger.logError(TAG, "setExtractClip: is " + "clipIndex invalid" + ",clipIndex:" + clipIndex);
            return;
        }
        Debugger.logDebug(TAG, "setExtractClip clipIndex:" + clipIndex);
        // The index is stored before the timeline is fetched, so it changes even when no timeline
        // comes back and nothing is redrawn.
        this.currentClipIndex = clipIndex;
        ITimeline timeline = null;
        ExtractClipInfo clipInfo = clipInfoList.get(clipIndex);
        if (chooseListener != null) {
            // If the clip at its speed is longer than the source file, the requested range ends at
            // trimIn plus fileDuration times speed instead of trimOut; trimIn 0, fileDuration
            // 3,000,000 and speed 2 give an end of 6,000,000.
            if (clipInfo.fileDuration < clipInfo.clipDuration * clipInfo.clipSpeed) {
                timeline = chooseListener.getTimelineForRange(clipIndex, clipInfo.trimIn,
                        (long) (clipInfo.trimIn + clipInfo.fileDuration * clipInfo.clipSpeed));
            } else {
                timeline = chooseListener.getTimelineForRange(clipIndex, clipInfo.trimIn, clipInfo.trimOut);
            }
        }
        // A null timeline, including the case with no listener set, skips the redraw.
        if (timeline != null) {
            updateEditView(clipIndex, timeline);
        }
    }

    /**
     * updata clip info by edit clip view margin
     *
     * @param clipIndex   postion
     * @param marginLeft  left margin
     * @param marginRight right margin
     * @return clip info with in out point
     */
    public ExtractClipInfo updateClipInfoByMargin(int clipIndex, int marginLeft, int marginRight) {
        if (!isClipIndexValid(clipIndex)) {
            Debugger.logError(TAG, "updateClipInfo: is clipIndex invalid");
            return null;
        }
        Debugger.logDebug(TAG, "updateClipInfo,marginLeft:" + marginLeft + ", mTimePerPixel " + timePerPixel);
        ExtractClipInfo clipInfo = clipInfoList.get(clipIndex);
        long trimDuration = clipInfo.trimOut - clipInfo.trimIn;
        // Keeps the trim length and moves only the start: left margin in pixels times timePerPixel
        // times speed, the inverse of the offset in updateExtractSpanView. 200 px at 5000 per
        // pixel and speed 2 gives trimIn 2,000,000.
        long trimIn = (long) (marginLeft * timePerPixel * clipInfo.clipSpeed);
        long trimOut = trimIn + trimDuration;
        return updateClipTrim(clipIndex, trimIn, trimOut);
    }

    /**
     * modify clip info in point
     *
     * @param clipIndex clip index
     * @param inPoint   in point
     * @return clip in/out point info
     */
    public ExtractClipInfo updateClipTrimIn(int clipIndex, long inPoint) {
        if (!isClipIndexValid(clipIndex)) {

            Debugger.logError(TAG, "updateClipInfo: is clipIndex invalid");
            return null;
        }
        ExtractClipInfo clipInfo = clipInfoList.get(clipIndex);
        // Negative starts clamp to 0, and clipDuration is recomputed against the unchanged
        // trimOut.
        clipInfo.trimIn = Math.max(inPoint, 0L);
        clipInfo.clipDuration = (long) ((double) (clipInfo.trimOut - clipInfo.trimIn) / clipInfo.clipSpeed);
        Debugger.logDebug(TAG,
                "updateClipInfoStartTime,trimIn:" + clipInfo.trimIn + ",trimOut:" + clipInfo.trimOut);
        return clipInfo;
    }

    /**
     * modify out point
     *
     * @param clipIndex clip index
     * @param trimOut   out point
     * @return info
     */
    public ExtractClipInfo updateClipTrimOut(int clipIndex, long trimOut) {
        if (!isClipIndexValid(clipIndex)) {

            Debugger.logError(TAG, "updateClipInfo: is clipIndex invalid");
            return null;
        }
        ExtractClipInfo clipInfo = clipInfoList.get(clipIndex);
        // An end past the file is clamped to fileDuration; the start is left as it is.
        if (trimOut >= clipInfo.fileDuration) {
            trimOut = clipInfo.fileDuration;
        }
        clipInfo.trimOut = trimOut;
        clipInfo.clipDuration = (long) ((double) (trimOut - clipInfo.trimIn) / clipInfo.clipSpeed);
        Debugger.logDebug(TAG,
                "updateClipInfoStartTime,trimIn:" + clipInfo.trimIn + ",trimOut:" + clipInfo.trimOut);
        return clipInfo;
    }

    /**
     * modify in out point
     *
     * @param clipIndex clip index
     * @param trimIn    in point
     * @param trimOut   out
     * @return clip info with in/out
     */
    public ExtractClipInfo updateClipTrim(int clipIndex, long trimIn, long trimOut) {
        if (!isClipIndexValid(clipIndex)) {

            Debugger.logError(TAG, "updateClipInfo: is clipIndex invalid");
            return null;
        }
        ExtractClipInfo clipInfo = clipInfoList.get(clipIndex);
        clipInfo.trimIn = trimIn;
        clipInfo.trimOut = trimOut;
        // The cast truncates: 0..3,000,000 at speed 1.5 gives clipDuration 2,000,000.
        clipInfo.clipDuration = (long) ((double) (trimOut - trimIn) / clipInfo.clipSpeed);
        Debugger.logDebug(TAG, "updateClipInfo,trimIn:" + clipInfo.trimIn + ",trimOut:" + clipInfo.trimOut);
        return clipInfo;
    }

    /**
     * replace the old clip when add new one
     *
     * @param clipIndex replace clip index
     * @param videoClip new clip
     * @param trimOut   new clip trim out point
     * @return new info
     */
    public ExtractClipInfo replaceClipInfo(int clipIndex, IVideoClip videoClip, long trimOut) {
        if (!isClipIndexValid(clipIndex)) {
            Debugger.logError(TAG, "replaceClipInfo: is clipIndex invalid");
            return null;
        }
        // The replacement is built from the new clip with a trim range that starts at 0 and ends
        // at trimOut.
        ExtractClipInfo newClipInfo = ExtractClipInfo.createClipInfo(videoClip, 0, trimOut);
        Debugger.logDebug(TAG, "replaceClipInfo, videoClip srcfile: " + videoClip.getSrcFilePath());
        clipInfoList.set(clipIndex, newClipInfo);
        return newClipInfo;
    }

    /**
     * 更新当前视图
     *
     * @param clipIndex clipIndex
     * @param timeline  当前效果
     */
    public void updateEditView(int clipIndex, ITimeline timeline) {

        // Width 0 means the view has not been laid out yet; the scale below depends on the
        // container width, so drawing waits for layout.
        if (getWidth() == 0) {
            Debugger.logError(TAG, "EditClipView has not init ,width = 0");
            return;
        }
        if (!isClipIndexValid(clipIndex)) {
            Debugger.logError(TAG, "EditClipView: is clipIndex invalid");
            return;
        }
        ExtractClipInfo clipInfo = clipInfoList.get(clipIndex);
        long fileDuration = clipInfo.fileDuration;// 文件时长
        long srcFileDuration = clipInfo.trimOut - clipInfo.trimIn;// 已截取的时长
        long timeLineDuration = (long) (fileDuration / clipInfo.clipSpeed);
        // The scale uses the whole file in timeline time, not the trimmed length: a 10,000,000
        // file at speed 2 lasts 5,000,000, and a 1000 px container gives 5000 per pixel. Long
        // division truncates, so a timeline shorter than the container's pixel width gives 0.
        timePerPixel = timeLineDuration / thumbnailContainer.getWidth();
        // With a zero file duration the previous pixelPerMicrosecond is kept instead of becoming
        // infinite or NaN; the example above gives 0.001.
        if (fileDuration != 0) {
            pixelPerMicrosecond = ((double) thumbnailContainer.getWidth()) / timeLineDuration;
        }
        Debugger.logDebug(TAG, "updateEdit ClipExtractView,fileDuration:" + fileDuration + ", clipSpeed:"
                + clipInfo.clipSpeed + ",clipDuration:" + srcFileDuration + ",timelineFileDuration:"
                + timeLineDuration + ",clipIndex:" + clipIndex + ",getWidth:" + thumbnailContainer.getWidth()
                + ",mPixelPerMicrosecond:" + pixelPerMicrosecond);

        // generate thumbnail to image view.
        for (int i = 0; i < 7; i++) {
            // Requests the seven thumbnails by precomputed stamp. iconCallback places the results
            // against currentClipIndex, so they only land correctly when clipIndex equals it.
            // Nothing is requested while the view is detached, because iconGenerator is null then.
            if (iconGenerator != null) {
                iconGenerator.getIcon(clipInfo.mediaFilePath, clipInfo.thumbnailStamps[i], 1);
            }
        }

        // Marks are rebuilt after timePerPixel is set, because createMarkViews hands that scale to
        // the mark view.
        refreshMarkView(clipInfo);
        updateSpanView(clipInfo, timeline);
    }

    private void refreshMarkView(ExtractClipInfo clipInfo) {

        createMarkViews(clipInfo);
        if (showMarkView) {
            markView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 创建AI推荐提取的view
     *
     * @param clipInfo clipInfo
     */
    private void createMarkViews(ExtractClipInfo clipInfo) {
        // An image gets no marks: existing marks are removed and the listener is not asked.
        if (clipInfo.mediaType == 1) {
            Debugger.logError(TAG, "createMarkView, is Image return");
            markView.removeAllViews();
            return;
        }

        // The summary query covers the clip's trimmed length; a null answer or a missing listener
        // clears the marks.
        if (chooseListener == null || chooseListener.getSummaryClips(clipInfo.mediaSrcFilePath,
                clipInfo.trimOut - clipInfo.trimIn) == null) {
            Debugger.logError(TAG, "createMarkView, ,empty summary result return");
            markView.removeAllViews();
            return;
        }
        List<SummaryResultClip> resultClips = chooseListener.getSummaryClips(clipInfo.mediaSrcFilePath,
                clipInfo.trimOut - clipInfo.trimIn);
        if (showMarkView) {
            markView.setVisibility(View.VISIBLE);
        }
        markView.setTimePerPixel(timePerPixel);
        markView.removeAllViews();
        // An empty result clears the marks but leaves the visibility set just above.
        if (resultClips == null || resultClips.isEmpty()) {
            return;
        }
        for (SummaryResultClip result : resultClips) {
            boolean isCliped = false;
            // For a reversed clip the trim points are mirrored against the file duration before
            // comparing; fileDuration 10,000,000 with trim 2,000,000..5,000,000 compares against
            // 8,000,000 and 5,000,000.
            if (clipInfo.isReverse) {
                isCliped = isTimeRangeClose(result.startTime, result.endTime, clipInfo.fileDuration - clipInfo.trimIn,
                        clipInfo.fileDuration - clipInfo.trimOut);
            } else {
                isCliped = isTimeRangeClose(result.startTime, result.endTime, clipInfo.trimIn, clipInfo.trimOut);
            }
            // Each mark is flagged as matching the current trim when both of its ends fall within
            // the tolerance.
            markView.addTimeMarkView(result, clipInfo, isCliped);
        }

    }

    /**
     * UI范围误差
     *
     * @param aStartTime aStartTime
     * @param aEndTime   aEndTime
     * @param bStartTime bStartTime
     * @param bEndTime   bEndTime
     * @return 是否相同
     */
    public boolean isTimeRangeClose(long aStartTime, long aEndTime, long bStartTime, long bEndTime) {
        long minSpan = 40 * 1000;
        // Both ends must differ by strictly less than 40000: starts 1,000,000 and 1,030,000 with
        // ends 3,000,000 and 2,970,000 count as close, but a gap of exactly 40000 does not.
        return (Math.abs(aStartTime - bStartTime) < minSpan && Math.abs(aEndTime - bEndTime) < minSpan);
    }

    /**
     * Every path ends in updateExtractSpanView, except the trimmed-video path when timePerPixel is
     * 0; the branches differ only in the checks and logging before that call.
     */
    private void updateSpanView(ExtractClipInfo clipInfo, ITimeline timeline) {
        if (clipInfo.mediaType == 1) {
            Debugger.logDebug(TAG, "updateSpanView,current extract clip is image");
            updateExtractSpanView(clipInfo, timeline);
        } else {
            // 40000 是UI范围最小误差
            if (clipInfo.fileDuration - clipInfo.clipDuration < 40000L) {
                Debugger.logDebug(TAG, "updateSpanView, current extract clip's duration " + " clipDuration = "
                        + "fileDuration = " + clipInfo.clipDuration);
                updateExtractSpanView(clipInfo, timeline);
            } else {
                Debugger.logDebug(TAG,
                        "current extract clip is video and duration < srcFileDuration, " + "clipDuration = "
                                + clipInfo.clipDuration + "fileDuration = " + clipInfo.fileDuration
                                + ",trimIn: " + clipInfo.trimIn);
                // make sure timePerPixel > 0
                if (timePerPixel == 0) {
                    // Returns without touching the span, so it keeps its previous placement.
                    Debugger.logError(TAG, "mTimePerPixel = 0 ,fileDuration =  " + clipInfo.fileDuration);
                    return;
                }
                int contentFrameWidth = Math.max((int) (clipInfo.clipDuration / timePerPixel), 10);
                int marginLeft = (int) (clipInfo.trimIn / clipInfo.clipSpeed / timePerPixel);
                Debugger.logDebug(TAG, "current extract contentFrameWidth =  " + contentFrameWidth + "  marginLeft"
                        + " =  " + marginLeft);
                updateExtractSpanView(clipInfo, timeline);
            }
        }
    }

    /**
     * use stamp to get thumbnail index
     *
     * @param streamId video stamp
     * @return index
     */
    public int getImageIndexByStamp(long streamId) {
        // Matches against the current clip's stamps, whichever clip the request was made for.
        if (!isClipIndexValid(currentClipIndex)) {
            Debugger.logError(TAG, "getImageIndexByStamp: is clipIndex invalid");
            return -1;
        }
        ExtractClipInfo clipInfo = clipInfoList.get(currentClipIndex);

        for (int i = 0; i < 7; i++) {
            // A bitmap is placed only if its stamp equals one of the seven requested values
            // exactly.
            if (clipInfo.thumbnailStamps[i] == streamId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * get clip file duration
     *
     * @return file info
     */
    public long getCurrentClipFileDuration() {

        if (!isClipIndexValid(currentClipIndex)) {
            Debugger.logError(TAG, "getCurrentClipFileDuration: is clipIndex invalid");
            // -1 marks an invalid current index.
            return -1;
        }
        ExtractClipInfo clipInfo = clipInfoList.get(currentClipIndex);
        return clipInfo.fileDuration;

    }

    /**
     * get timeline duration for one pixel
     *
     * @return time duration
     */
    public long getTimePerPixel() {
        // Stays 0 until updateEditView has run for a clip.
        return timePerPixel;
    }

    /**
     * get clip speed
     *
     * @return speed
     */
    public double getCurrentClipSpeed() {
        if (!isClipIndexValid(currentClipIndex)) {
            Debugger.logError(TAG, "getCurrentClipSpeed: is clipIndex invalid");
            // Returns -1.0 when no clip is current; onTimeMarkClick divides by this value.
            return -1.0;
        }
        ExtractClipInfo clipInfo = clipInfoList.get(currentClipIndex);
        return clipInfo.clipSpeed;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (iconGenerator != null) {
            // Pending thumbnail work is cancelled before the generator is released and dropped, so
            // updateEditView requests nothing until the next attach.
            iconGenerator.cancelTask(0);
        }
        if (iconGenerator != null) {
            iconGenerator.release();
            iconGenerator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            // A new generator is created on every attach and wired to iconCallback; none is
            // created in layout-editor preview mode.
            iconGenerator = new NvsIconGenerator();
            iconGenerator.setIconCallback(iconCallback);
        }
    }

    /**
     * set single clip info
     *
     * @param videoClip clip object
     */
    public void setClipInfo(IVideoClip videoClip) {
        // Replaces any earlier list; a null clip leaves the list empty, so every index then fails
        // isClipIndexValid.
        clipInfoList.clear();
        if (videoClip == null) {
            Debugger.logError(TAG, "getThumbNailArray: video Track is null");
            return;
        }
        ExtractClipInfo clipInfo = new ExtractClipInfo(videoClip);
        clipInfoList.add(clipInfo);
    }

    /**
     * set track info
     *
     * @param videoTrack track
     */
    public void setTrackClips(IVideoTrack videoTrack) {
        // Clears the list first, so a null or empty track leaves no clips loaded.
        clipInfoList.clear();
        if (videoTrack == null) {
            Debugger.logError(TAG, "getThumbNailArray: video Track is null");
            return;
        }
        int clipCount = videoTrack.getClipList().size();
        if (clipCount == 0) {
            Debugger.logError(TAG, "getThumbNailArray: clipCount is 0");
            return;
        }
        for (int i = 0; i < clipCount; i++) {
            IVideoClip videoClip = videoTrack.getClipList().get(i);
            if (videoClip == null) {
                Debugger.logError(TAG, "getThumbNailArray: videoClip is null!");
                continue;
            }
            // Null entries and clips whose getClipType() is 1 are left out, so a list index can
            // differ from the clip's index in the track.
            if (videoClip.getClipType() != 1) {
                ExtractClipInfo clipInfo = new ExtractClipInfo(videoClip);
                clipInfoList.add(clipInfo);
            }
        }
    }

    /**
     * set listener
     *
     * @param listener interface
     */
    public void setExtractClipChooseListener(ExtractClipChooseListener listener) {
        chooseListener = listener;
    }

    /**
     * listener interface
     */
    public interface ExtractClipChooseListener {

        /**
         * get the data for ai video
         *
         * @param path     material
         * @param duration duration for the mark
         * @return marks on timeline
         */
        List<SummaryResultClip> getSummaryClips(String path, long duration);

        /**
         * get effect show on timeline
         *
         * @param index   clip index
         * @param inPoint in
         * @param outPoint out
         * @return new timeline
         */
        ITimeline getTimelineForRange(int index, long inPoint, long outPoint);
    }

    /**
     * 剪辑视频片段需要的一些宿主信息
     *
     */
    public static class ExtractClipInfo implements Parcelable {
        /**
         * Rebuilds entries through the Parcel constructor, which must read fields in exactly the
         * order writeToParcel writes them.
         */
        public static final Creator<ExtractClipInfo> CREATOR = new Creator<ExtractClipInfo>() {
            @Override
            public ExtractClipInfo createFromParcel(Parcel source) {
                return new ExtractClipInfo(source);
            }

            @Override
            public ExtractClipInfo[] newArray(int size) {
                return new ExtractClipInfo[size];
            }
        };
        /**
         * 片段的入点和出点
         */
        public long inPoint;
        public long outPoint;
        /**
         * 媒体类型，1 表示图片
         */
        public int mediaType;
        // 片段filePath
        public String mediaFilePath;
        // 素材路径
        public String mediaSrcFilePath;
        // 缩略图时间戳
        public long[] thumbnailStamps;
        // 片段在素材中的截取时间
        public long trimIn;
        public long trimOut;

        public float thumbnailAspectRatio = 0;
        // 是否倒放
        public boolean isReverse = false;
        // 片段时长（时间戳）
        public long clipDuration;
        // 文件时长（时间戳）
        public long fileDuration;
        // 片段播放速率
        public double clipSpeed;
        public RectF startROI;
        // 片段宽高
        public int width;
        public int height;
        public float photoMakeRatio;
        // ken burn endRoi.
        public RectF endROI;

        // 是否需要转换
        public boolean needConvert;
        // 原始视频素材文件路径
        public String fileSystemPath;

        public ExtractClipInfo(Parcel in) {
            // Reads follow writeToParcel's order field for field; a null start ROI becomes
            // RectF(-1, 1, 1, -1), the same default the clip constructor uses.
            mediaType = in.readInt();
            mediaFilePath = in.readString();
            mediaSrcFilePath = in.readString();
            inPoint = in.readLong();
            outPoint = in.readLong();
            trimIn = in.readLong();
            trimOut = in.readLong();
            thumbnailAspectRatio = in.readFloat();
            isReverse = in.readInt() != 0;
            fileDuration = in.readLong();
            clipDuration = in.readLong();
            thumbnailStamps = in.createLongArray();
            clipSpeed = in.readDouble();
            startROI = in.readParcelable(RectF.class.getClassLoader());
            if (startROI == null) {
                startROI = new RectF(-1, 1, 1, -1);
            }
            width = in.readInt();
            height = in.readInt();
            photoMakeRatio = in.readFloat();
            endROI = in.readParcelable(RectF.class.getClassLoader());
            fileSystemPath = in.readString();
            needConvert = in.readInt() != 0;
        }

        public ExtractClipInfo(IVideoClip videoClip) {
            long trimDuration = videoClip.getTrimOut() - videoClip.getTrimIn();
            // mediaType is set first because every isImage() call below reads it. For an image,
            // the in and trim points start at 0 and the file duration is taken as the trimmed
            // length, so the thumbnail stamps spread over that length.
            mediaType = videoClip.getVideoType();
            mediaFilePath = videoClip.getFilePath();
            mediaSrcFilePath = videoClip.getSrcFilePath();
            inPoint = isImage() ? 0L : videoClip.getInPoint();
            outPoint = isImage() ? trimDuration : videoClip.getOutPoint();
            trimIn = isImage() ? 0L : videoClip.getTrimIn();
            trimOut = isImage() ? trimDuration : videoClip.getTrimOut();
            fileDuration = isImage() ? trimDuration : videoClip.getFileDuration();
            clipDuration = videoClip.getDuration();
            isReverse = videoClip.isReversePlay();
            // Must run after fileDuration is set, because the stamps are derived from it.
            initThumbnailStamps(fileDuration);
            clipSpeed = videoClip.getSpeed();
            startROI = videoClip.getStartROI();
            if (startROI == null) {
                startROI = new RectF(-1, 1, 1, -1);
            }
            width = videoClip.getWidth();
            height = videoClip.getHeight();
            // photoMakeRatio stays 0 when the clip has no auto rect.
            if (videoClip.getPhotoAutoRect() != null) {
                photoMakeRatio = videoClip.getPhotoAutoRect().getCurMakeRatio();
            }
            endROI = videoClip.getEndROI();
            if (endROI == null) {
                endROI = new RectF(-1, 1, 1, -1);
            }
            fileSystemPath = videoClip.getFileSystemPath();
            needConvert = videoClip.needConvert();
        }

        /**
         * 生成ClipInfo
         *
         * @param videoClip 视频片段
         * @param trimIn    片段的截取起点
         * @param trimOut   片段的截取终点
         * @return ClipInfo，截取点非法时返回null
         */
        public static ExtractClipInfo createClipInfo(IVideoClip videoClip, long trimIn, long trimOut) {
            // Negative points and empty or inverted ranges return null.
            if (trimIn < 0 || trimOut < 0 || trimOut <= trimIn) {
                Debugger.logError(TAG, "newInstance trim error");
                return null;
            }
            ExtractClipInfo instance = new ExtractClipInfo(videoClip);
            instance.trimIn = trimIn;
            instance.trimOut = trimOut;
            // The in and out points are set to the trim range, overriding the values the clip
            // constructor copied.
            instance.inPoint = trimIn;
            instance.outPoint = trimOut;
            // For example, 0..4,000,000 at speed 2 gives clipDuration 2,000,000.
            instance.clipDuration = (long) ((double) (trimOut - trimIn) / instance.clipSpeed);

            return instance;
        }

        public boolean isImage() {
            return mediaType == 1;
        }

        private void initThumbnailStamps(long fileDuration) {
            thumbnailStamps = new long[7];
            // 按文件时长均分，计算每张缩略图的时间戳
            for (int i = 0; i < 7; i++) {
                // Seven evenly spaced stamps starting at 0: a 7,000,000 file gives 0, 1,000,000
                // ... 6,000,000, so the last stamp falls one seventh short of the end. Multiplying
                // before dividing keeps the truncation to the final division.
                long trimIn = i * fileDuration / 7L;
                thumbnailStamps[i] = trimIn;
            }
        }

        @Override
        public String toString() {
            // The ROI, size and conversion fields are not included.
            return "ExtractClipInfo{" + "mediaType=" + mediaType + ", mediaFilePath='" + mediaFilePath + '\''
                    + ", mediaSrcFilePath='" + mediaSrcFilePath + '\'' + ", inPoint=" + inPoint + ", outPoint="
                    + outPoint + ", trimIn=" + trimIn + ", trimOut=" + trimOut + ", thumbnailAspectRatio="
                    + thumbnailAspectRatio + ", isReverse=" + isReverse + ", fileDuration=" + fileDuration
                    + ", clipDuration=" + clipDuration + ", thumbnailSequenceStampList="
                    + Arrays.toString(thumbnailStamps) + ", clipSpeed=" + clipSpeed + '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the Parcel constructor's reads; adding a field means
            // changing both in the same place.
            dest.writeInt(mediaType);
            dest.writeString(mediaFilePath);
            dest.writeString(mediaSrcFilePath);
            dest.writeLong(inPoint);
            dest.writeLong(outPoint);
            dest.writeLong(trimIn);
            dest.writeLong(trimOut);
            dest.writeFloat(thumbnailAspectRatio);
            dest.writeInt(isReverse ? 1 : 0);
            dest.writeLong(fileDuration);
            dest.writeLong(clipDuration);
            dest.writeLongArray(thumbnailStamps);
            dest.writeDouble(clipSpeed);
            dest.writeParcelable(startROI, startROI.hashCode());
            dest.writeInt(width);
            dest.writeInt(height);
            dest.writeFloat(photoMakeRatio);
            dest.writeParcelable(endROI, endROI.hashCode());
            dest.writeString(fileSystemPath);
            dest.writeInt(needConvert ? 1 : 0);
        }
    }
}
