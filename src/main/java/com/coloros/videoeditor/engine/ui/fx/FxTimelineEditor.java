/*
 * Keeps the selected video fx of an ITimeline and adds, copies, deletes and reselects fx on it,
 * while converting timeline times to pixel lengths. Lengths follow the clip layout of video track
 * 0: each clip gets the pixel width of its own duration, raised to at least MIN_CLIP_DURATION, and
 * a time is mapped by walking the clips in order. Copied fx get the lowest of 30 track indices
 * whose fx do not overlap them in time. Changes are reported to the effect listener with the
 * earlier selection's index as a string. setup must run before the editing methods, because they
 * use the engine and timeline it stores.
 */
package com.coloros.videoeditor.engine.ui.fx;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.R;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseVideoFx;
import com.coloros.videoeditor.engine.base.interfaces.IClip;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.utils.TimelineUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FxTimelineEditor extends RelativeLayout {
    private static final String TAG = "FxTimelineEditor";
    /**
     * Times are divided by this to count whole seconds, so the constants below are 0.1 s for
     * MINIMUM_EFFECT_DURATION and 0.5 s for MIN_CLIP_DURATION.
     */
    private static final long SECOND_IN_US = 1000000L;
    private static final long MINIMUM_EFFECT_DURATION = 100000L;
    /**
     * Floor used when turning a clip's duration into a width, so a clip shorter than 0.5 s gets
     * the same width as a 0.5 s clip.
     */
    private static final long MIN_CLIP_DURATION = 500000L;
    private static final double HALF_PIXEL_UNIT = 0.5;
    /**
     * Upper bound on the track indices that findFreeTrackIndex tries; indices run from 0 to 29.
     */
    private static final int MAX_FX_TRACK_NUM = 30;
    private int mTimelineWidth;
    /**
     * Pixels per time unit, set once in computeScale from a dimension resource.
     */
    private double mPixelScale;
    private EditorEngine mEditorEngine;

    private long mTimelineDuration;
    private boolean mIsSeeking = true;
    private boolean mDefaultScrollSet = false;
    private int mStartTimeLineOffset;
    private BaseVideoFx mSelectedFx;
    private FxTimelineEditor.OnScrollChangeListener mScrollListener;
    private OnSequenceFirstScrollCallback mFirstScrollCallback;
    private int mMinItemWidth;
    private OnItemDragListener itemDragListener;
    private OnTrackFullListener trackFullListener;
    private OnSelectStateChangedListener selectStateListener;
    private OnDragEndListener dragEndListener;
    private OnEffectChangeListener effectChangeListener;
    private OnSaveTimelineListener saveTimelineListener;

    private OnMuteClickListener mMuteListener;
    private ITimeline mTimeline;

    private int mMaxTrackCount = 3;
    private int mTrackIndex;

    public interface OnScrollChangeListener {
        void onScrollChanged(long timelinePosition);
    }

    public interface OnTrackFullListener {
    }

    public interface OnItemDragListener {
    }

    public interface OnDragEndListener {
    }

    public interface OnMuteClickListener {
    }

    public interface OnSequenceFirstScrollCallback {
        void onFirstScroll();
    }

    public void setMuteListener(OnMuteClickListener muteListener) {
        mMuteListener = muteListener;
    }

    private int mScrollPosition = 0;

    public interface OnSelectStateChangedListener {
        void onSelectStateChanged(boolean selected);
    }

    public interface OnEffectChangeListener {
        void onEffectAdded(BaseVideoFx fx, String index);

        void onEffectCopied(BaseVideoFx fx, String index);

        void onEffectDeleted(BaseVideoFx fx, String index);
    }

    public interface OnSaveTimelineListener {
    }

    public FxTimelineEditor(Context context) {
        super(context);
        init(context);
    }

    public FxTimelineEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setup(EditorEngine engine, ITimeline timeline, int trackIndex, int timelineIndex) {
        mEditorEngine = engine;
        mTimeline = timeline;
        mTimelineDuration = mTimeline.getDuration();
        mTrackIndex = trackIndex;
        List<String> timeStampsList = new ArrayList<>();
        // Builds one label per whole second, from 0 up to and including the floor of the duration;
        // a 2.5 s timeline gives three labels.
        for (int i = 0; i <= mTimelineDuration / SECOND_IN_US; i++) {
            timeStampsList.add(i + "''");
        }
        // initTracks reads mTimeline, so it must follow the assignment above; the widths below
        // also depend on the video track of the new timeline.
        initTracks();
        mMinItemWidth = timelinePositionToLength(MINIMUM_EFFECT_DURATION);
        mTimelineWidth = timelinePositionToLength(mTimeline.getDuration());
    }

    public void setIsSeekingTimeline(boolean isSeek) {
        this.mIsSeeking = isSeek;
    }

    public void setDefaultScrollPosition(long timelinePosition,
            FxTimelineEditor.OnSequenceFirstScrollCallback callback) {
        mDefaultScrollSet = true;
        mStartTimeLineOffset = timelinePositionToLength(timelinePosition);

        Debugger.logDebug(TAG, "setDefaultScrollPosition,mStartTimeLineOffset"
            + ":" + mStartTimeLineOffset);
        // A null callback keeps any callback set earlier instead of clearing it.
        if (callback != null) {
            mFirstScrollCallback = callback;
        }
    }

    public void setOnScrollListener(FxTimelineEditor.OnScrollChangeListener scrollListener) {
        mScrollListener = scrollListener;
    }

    private int getSequenceWidth() {
        return timelinePositionToLength(mTimelineDuration);
    }

    public int timeToPixel(long time) {
        // Rounds half up: at 0.0001 px per microsecond, 1,234,567 gives 123.4567 + 0.5, which
        // floors to 123.
        return (int) Math.floor(time * mPixelScale
                + HALF_PIXEL_UNIT);
    }

    private void init(Context context) {
        setupTouch(context);

        computeScale();
    }

    private void setupTouch(Context context) {
        setMotionEventSplittingEnabled(false);
    }

    private int getMinClipShownWidth() {
        return timeToPixel(MIN_CLIP_DURATION);
    }

    private void computeScale() {
        // The scale is the dimension's pixel size per 1,000,000 time units, divided by 1.5. A 150
        // px dimension gives 0.0001 px per microsecond, so one second spans 100 px.
        mPixelScale = getResources().getDimensionPixelSize(
                R.dimen.edit_timeline_view_size_for_compute)
                / 1E06F
                / 1.5;
    }

    private void initTracks() {
        Debugger.logDebug(TAG, "initTracksWrapperView,");
        // With no timeline or no fx, this returns before the selection is reset, so any existing
        // selection stays.
        if (mTimeline == null || mTimeline.getVideoFxs() == null || mTimeline.getVideoFxs().size()
                == 0) {
            Debugger.logDebug(TAG, "initTracksWrapperView, data null");
            return;
        }
        resetSelectedFx();
        List<BaseVideoFx> videoFxes = mTimeline.getVideoFxs();

        Debugger.logDebug(TAG, "getData(),videoFxes.size():" + videoFxes.size());

        for (int i = 0; i < videoFxes.size(); i++) {
            BaseVideoFx videoFx = videoFxes.get(i);
            long duration = videoFx.getOutTime()
                    - videoFx.getInTime();
            int compRes = duration < MINIMUM_EFFECT_DURATION ? -1
                : duration == MINIMUM_EFFECT_DURATION ? 0
                    : 1;
        }
    }

    private void resetSelectedFx() {
        mSelectedFx = null;
    }

    public void setOnSaveTimelineListener(OnSaveTimelineListener listener) {
        saveTimelineListener = listener;
        return;
    }

    public void setOnTrackFullListener(OnTrackFullListener listener) {
        trackFullListener = listener;
    }

    public void setOnSelectStateChangedListener(OnSelectStateChangedListener listener) {
        selectStateListener = listener;

    }

    public void setOnItemDragListener(OnItemDragListener listener) {
        itemDragListener = listener;
    }

    public void setOnDragEndListener(OnDragEndListener listener) {
        dragEndListener = listener;
    }

    /**
     * Collects x positions in pixels: the start, the playhead, the timeline end, then the in and
     * out point of every clip on track 0. The list is not sorted and can repeat values, for
     * example when a clip's in point equals the previous clip's out point. Returns null until
     * setup has provided an engine and a timeline.
     */
    public ArrayList<Integer> getAllXFromVideoTrack() {
        if (mEditorEngine == null || mTimeline == null) {
            return null;
        }
        ArrayList<Integer> xLocations = new ArrayList<Integer>();
        xLocations.add(0);
        xLocations.add(timelinePositionToLength(mEditorEngine
                .getCurrentPosition()));
        xLocations.add(timelinePositionToLength(mTimeline.getDuration()));
        IVideoTrack videoTrack = mTimeline.getVideoTrack(0);
        if (videoTrack == null) {
            return  xLocations;
        }
        for (int i = 0; i < videoTrack.getClipCount(); i++) {
            IClip clip = videoTrack.getClip(i);
            xLocations.add(timelinePositionToLength(clip.getInPoint()));
            xLocations.add(timelinePositionToLength(clip.getOutPoint()));
        }

        return xLocations;
    }

    /**
     * Replaces the timeline and refreshes its duration and width, then lets updateItem bring the
     * selection in line; a null timeline is ignored.
     */
    public void updateTimeline(ITimeline timeline) {

        if (timeline == null) {
            return;
        }
        mTimeline = timeline;
        mTimelineDuration = mTimeline.getDuration();
        mTimelineWidth = timelinePositionToLength(mTimeline.getDuration());

        List<String> timeStampsList = new ArrayList<>();
        for (int i = 0; i <= mTimelineDuration / SECOND_IN_US; i++) {
            timeStampsList.add(i + "''");
        }

        updateItem(timeline);
    }

    public long pixelToTime(int pixel) {
        // Inverse of timeToPixel, with the same half-up rounding; at 0.0001 px per microsecond,
        // one pixel is 10,000 microseconds.
        return (long) Math.floor(pixel / mPixelScale
                + HALF_PIXEL_UNIT);
    }

    private IVideoTrack getCurrentVideoTrack() {
        // With no video track, every length computed from it is 0.
        if (TimelineUtil.isVideoTrackEmpty(mTimeline)) {
            Debugger.logDebug(TAG, "getCurrentVideoTrack: timeline is null ");
            return null;
        }
        return mTimeline.getVideoTrack(0);
    }

    /**
     * Walks the clips of track 0. While the position lies past a clip, it subtracts that clip's
     * duration and adds the clip's full pixel width; in the clip that holds the position it adds a
     * proportional share and stops. Example at 0.0001 px/us: clips of 2 s and 0.2 s have widths
     * 200 and 50, the 0.2 s clip being widened to 0.5 s. A position of 2.1 s leaves 0.1 s after
     * the first clip and adds 50 × 0.1 / 0.2 = 25, for 225. A position past the last clip returns
     * the sum of all widths.
     */
    public int timelinePositionToLength(long timelinePosition) {
        Debugger.logDebug(TAG, "timelinePositionToLength,timelinePosition:"
                + timelinePosition);
        IVideoTrack videoTrack = getCurrentVideoTrack();
        if (videoTrack == null) {
            Debugger.logDebug(TAG, "timelinePositionToLength" +
                    " getCurrentVideoTrack is null");
            return 0;
        }
        if (timelinePosition <= 0) {
            return 0;
        }
        int result = 0;
        int clipCount = videoTrack.getClipCount();
        long newTimelinePosition = timelinePosition;
        for (int i = 0; i < clipCount; i++) {
            IClip currentClip = videoTrack.getClip(i);
            long clipDuration = 0;
            // A null clip counts as zero time but still adds the minimum width, because the
            // remaining position stays above zero and so is always past it.
            if (currentClip != null) {
                clipDuration = currentClip.getDuration();
            } else {
                clipDuration = 0;
            }
            int clipLength = durationToLength(clipDuration);
            if (newTimelinePosition > clipDuration) {
                newTimelinePosition -= clipDuration;
                result += clipLength;
            } else {
                if (clipDuration == 0) {
                    return result;
                }
                // The product is computed in long because newTimelinePosition is long, and the
                // division truncates toward zero.
                result += (int) (clipLength * newTimelinePosition / clipDuration);
                break;
            }
        }

        Debugger.logDebug(TAG, "timelinePositionToLength,result:" + result);

        return result;
    }

    private int durationToLength(long duration) {
        // Raises any duration below MIN_CLIP_DURATION to that value before converting, so a clip's
        // width is never below getMinClipShownWidth.
        return timeToPixel(duration > MIN_CLIP_DURATION ?
                duration : MIN_CLIP_DURATION);
    }

    public void updateItem(ITimeline timeline) {
        Debugger.logDebug(TAG, "updateItem,");
        // With no fx, the selection is cleared and mTimeline is left as it was. Otherwise the
        // timeline and its duration are taken over and the selection is kept; mTimelineWidth is
        // not recomputed here.
        if (timeline == null || timeline.getVideoFxs() == null || timeline.getVideoFxs()
                .size() == 0) {
            deselectItem(null, true);
            resetSelectedFx();
            return;
        }

        mTimeline = timeline;

        mTimelineDuration = mTimeline.getDuration();

        List<BaseVideoFx> videoFxes = mTimeline.getVideoFxs();

        if (videoFxes == null || videoFxes.size() == 0) {
            return;
        }
        Debugger.logDebug(TAG, "updateItemUndo, videoFxs size:"
                + videoFxes.size());

        for (int i = 0; i < videoFxes.size(); i++) {
            BaseVideoFx videoFx = videoFxes.get(i);
            long duration = videoFx.getOutTime()
                    - videoFx.getInTime();
            int compRes = duration < MINIMUM_EFFECT_DURATION ? -1
                : duration == MINIMUM_EFFECT_DURATION ? 0
                    : 1;
        }
        return;
    }

    /**
     * After an undo, selects the fx at index in the new timeline's fx list. The selection is
     * cleared first, so an index out of range leaves nothing selected and the listener is told
     * false. An index in range selects that fx, and the listener is told true.
     */
    public void updateItemUndo(ITimeline timeline, int index) {
        Debugger.logDebug(TAG, "updateItemUndo,index:" + index);
        if (timeline == null || timeline.getVideoFxs() == null || timeline.getVideoFxs()
                .size() == 0) {
            Debugger.logDebug(TAG, "updateItemUndo, data null");
            deselectItem(null, true);
            resetSelectedFx();
            return;
        }
        resetSelectedFx();
        mTimeline = timeline;
        mTimelineDuration = mTimeline.getDuration();

        List<BaseVideoFx> videoFxes = mTimeline.getVideoFxs();

        if (videoFxes == null || videoFxes.size() == 0) {
            Debugger.logDebug(TAG, "updateItemUndo, videoFxes empty");
            return;
        }

        if (index >= 0 && index < videoFxes.size()) {
            mSelectedFx = videoFxes.get(index);
        }
        if (mSelectedFx == null) {
            Debugger.logDebug(TAG, "updateItemUndo, not found index" + index);
            notifySelectStateChanged(false);
            return;
        } else {
            selectItemByView(mSelectedFx, false);
        }
        return;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        Debugger.logDebug(TAG, "onVisibilityChanged,"  + changedView + ",visibility:"
                + visibility);
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            // Only clears the itemAdded flag set by addItem, once the view is shown again while an
            // fx is selected.
            if (mSelectedFx != null && itemAdded == true) {
                itemAdded = false;
            }
        }
    }

    private boolean itemAdded = false;

    /**
     * Moves the fx to start at the playhead while keeping its length, then selects it: an fx at
     * 3.0–3.5 s with the playhead at 1.2 s becomes 1.2–1.7 s. A null fx, or one shorter than
     * MINIMUM_EFFECT_DURATION, is ignored.
     */
    public void addItem(BaseVideoFx baseVideoFx, boolean isDefaultFx) {
        Debugger.logDebug(TAG, "addItem,");
        if (baseVideoFx == null) {
            return;
        }
        long eachDuration = baseVideoFx.getOutTime() - baseVideoFx.getInTime();
        if (eachDuration < MINIMUM_EFFECT_DURATION) {
            return;
        }
        itemAdded = true;
        long currentTime = getCurrentTime();
        baseVideoFx.setInTime(currentTime);
        baseVideoFx.setOutTime(currentTime + eachDuration);

        // Index of the earlier selection, read before selectItemByView replaces it; it is -1 when
        // nothing was selected or the fx is no longer found.
        int selectedPosition = -1;
        if (mSelectedFx != null) {
            selectedPosition = getItemIndex(mSelectedFx);
        }
        selectItemByView(baseVideoFx, false);

        // Only default fx are reported to the effect listener, with the index passed as a string.
        if (isDefaultFx == true) {
            if (effectChangeListener != null) {
                effectChangeListener.onEffectAdded(baseVideoFx,
                        selectedPosition + "");
            }
        }
    }

    private void notifySelectStateChanged(boolean isSelected) {
        if (selectStateListener != null) {
            selectStateListener.onSelectStateChanged(isSelected);
        }

    }

    /**
     * Adds a copy of the selected fx right after it on the timeline, with the same length and name
     * fields, on the first free track. Returns null when nothing is selected, the copy would be
     * too short, no track is free, or addVideoFx fails.
     */
    public BaseVideoFx copyItem(BaseVideoFx baseVideoFx,
            boolean isDefaultEffect) {
        Debugger.logDebug(TAG, "copyItem,mSelectedFx" + mSelectedFx);
        if (mSelectedFx == null) {
            return null;
        }
        int selectedPosition = getItemIndex(mSelectedFx);
        // Example: a selected fx at 1.0–1.5 s on a 1.8 s timeline gives a target of 1.5–2.0 s, cut
        // to 1.5–1.8 s. That 0.3 s passes the check below, but on a 1.55 s timeline the 0.05 s
        // copy is rejected.
        long targetInPoint = mSelectedFx.getOutTime();
        long targetOutPoint = targetInPoint + mSelectedFx.getOutTime()
                - mSelectedFx.getInTime();

        long timelineDuration = mTimeline.getDuration();
        if (targetOutPoint > timelineDuration) {

            targetOutPoint = timelineDuration;
        }
        // Rejects a copy that, after cutting at the timeline end, is shorter than 0.1 s.
        if (targetOutPoint - targetInPoint < MINIMUM_EFFECT_DURATION) {

            return null;
        }

        // With no fx excluded, every existing fx, the original included, counts as occupying its
        // track.
        int trackIndex = findFreeTrackIndex(targetInPoint, targetOutPoint, null);
        if (trackIndex == -1) {
            return null;
        }
        BaseVideoFx baseVideoFxCopy = mTimeline.addVideoFx(mSelectedFx.getName(),
                mSelectedFx.getFxId(), mSelectedFx.getType(), targetInPoint,
                targetOutPoint, mSelectedFx.getZhName(), mSelectedFx.getChName(),
                mSelectedFx.getEnName(), mSelectedFx.getEffectName());
        if (baseVideoFxCopy != null) {

            Debugger.logDebug(TAG, "copyItem,addVideoFx success");
            baseVideoFxCopy.setTrackIndex(trackIndex);
            selectItemByView(baseVideoFxCopy, false);
            // seek one pixel past the start of the copy
            mEditorEngine.seekTo(targetInPoint + pixelToTime(1), 0);
            if (isDefaultEffect == true) {
                if (effectChangeListener != null) {
                    // selectItemByView has already made the copy mSelectedFx, so the listener
                    // receives the copy together with the original's index.
                    effectChangeListener.onEffectCopied(mSelectedFx,
                            selectedPosition + "");
                }
            }
            mSelectedFx = baseVideoFxCopy;
            return baseVideoFxCopy;
        } else {

            Debugger.logDebug(TAG, "copyItem,addVideoFx fail");
            return null;
        }
    }

    /**
     * Removes whichever fx is currently selected, then clears the selection.
     */
    public void deleteItem(BaseVideoFx baseVideoFx, boolean isDefaultEffect) {
        Debugger.logDebug(TAG, "deleteItem,mSelectedFx" + mSelectedFx);
        if (mSelectedFx == null) {
            return;
        }
        // The index is read before removal, so it still gives the fx's slot in the list. The
        // listener also receives the fx before clearSelectedItem drops it at the end.
        int selectedPosition = getItemIndex(mSelectedFx);
        mTimeline.removeVideoFx(mSelectedFx);
        mEditorEngine.seekTo(mEditorEngine.getCurrentPosition(), 0);
        if (isDefaultEffect == true) {
            if (effectChangeListener != null) {
                effectChangeListener.onEffectDeleted(mSelectedFx,
                        selectedPosition + "");
            }
        }
        clearSelectedItem();
    }

    /**
     * Matches by fx id, track index, in time and out time rather than by reference. A different
     * object with equal fields therefore matches, and when several fx share all four fields, the
     * first one in the list is the match.
     */
    private boolean isSameFx(BaseVideoFx currentBaseVideoFx,
            BaseVideoFx baseVideoFx) {
        if (currentBaseVideoFx == null || baseVideoFx == null) {
            Debugger.logDebug(TAG, "getIfSameBaseVideoFx,null");
            return false;
        }
        if (currentBaseVideoFx.getFxId() == baseVideoFx
                .getFxId()
                && currentBaseVideoFx.getTrackIndex() == baseVideoFx
                        .getTrackIndex()
                && currentBaseVideoFx.getInTime() == baseVideoFx
                        .getInTime()
                && currentBaseVideoFx.getOutTime() == baseVideoFx
                        .getOutTime()) {
            Debugger.logDebug(TAG, "getIfSameBaseVideoFx,return true");
            return true;
        }
        Debugger.logDebug(TAG, "getIfSameBaseVideoFx,not same");
        return false;
    }

    /**
     * Returns the lowest index from 0 to 29 on which no fx other than excludeFx overlaps [inPoint,
     * outPoint); fx that only touch at an end do not count. Example: with one fx at 1.0–2.0 s on
     * track 0, a request for 2.0–2.5 s gets 0, and a request for 1.5–2.5 s gets 1. Returns -1 when
     * there is no timeline or all 30 indices are taken.
     */
    public int findFreeTrackIndex(long inPoint, long outPoint,
            BaseVideoFx excludeFx) {
        if (mTimeline != null) {
            List<BaseVideoFx> videoFxes = mTimeline.getVideoFxs();
            for (int i = 0; i < MAX_FX_TRACK_NUM; i++) {
                boolean isFound = true;
                for (Iterator<BaseVideoFx> iterator = videoFxes.iterator(); iterator.hasNext(); ) {
                    BaseVideoFx baseVideoFx = iterator.next();
                    // Compared by reference, so an fx whose own range is being checked does not
                    // block itself.
                    if (baseVideoFx == excludeFx) {
                        continue;
                    }
                    int trackIndex = baseVideoFx.getTrackIndex();
                    if (trackIndex == i
                            && baseVideoFx.getInTime() < outPoint
                            && baseVideoFx.getOutTime() > inPoint) {
                        isFound = false;

                        break;
                    }
                }
                if (isFound == true) {
                    return i;
                }
            }
        }
        return -1;
    }

    public BaseVideoFx getCurrentSelectItem() {
        return mSelectedFx;
    }

    public void setCurrentSelectItem(BaseVideoFx currentBaseVideoFx) {
        mSelectedFx = currentBaseVideoFx;
    }

    /**
     * Returns the position of the first fx that matches by isSameFx, or -1 when there is no
     * timeline, no fx or no match.
     */
    private int getItemIndex(BaseVideoFx baseVideoFx) {
        if (mTimeline == null || mTimeline.getVideoFxs() == null || mTimeline.getVideoFxs()
                .size() == 0) {
            Debugger.logDebug(TAG, "getItemIndex, data null");
            return -1;
        }

        List<BaseVideoFx> videoFxes = mTimeline.getVideoFxs();

        for (int i = 0; i < videoFxes.size(); i++) {
            boolean sameBaseVideoFx = isSameFx(videoFxes.get(i),
                    baseVideoFx);
            if (sameBaseVideoFx == true) {
                Debugger.logDebug(TAG, "getItemIndex, return " + i);
                return i;
            }
        }
        return -1;
    }

    /**
     * Sets the selection and notifies the listener with true; a null fx returns before either
     * happens.
     */
    public void selectItemByView(BaseVideoFx baseVideoFx,
            boolean isSeekToCurrentPosition) {

        Debugger.logDebug(TAG, "selectItemByView,start");

        if (baseVideoFx == null) {

            return;
        }
        mSelectedFx = baseVideoFx;
        notifySelectStateChanged(true);
        return;

    }

    public void clearSelectedItem() {

        Debugger.logDebug(TAG, "clearSelectItem,");
        if (mSelectedFx != null) {
            mSelectedFx = null;
        }
    }

    /**
     * Clears the selection whatever the arguments; unlike updateItemUndo, it does not notify the
     * select listener.
     */
    public void deselectItem(BaseVideoFx baseVideoFx,
            boolean isSeekToCurrentPosition) {
        Debugger.logDebug(TAG, "clearSelectItem,mSelectedFx" + mSelectedFx);
        clearSelectedItem();
    }

    public void onSeek(long position) {
    }

    public void setMuteButtonState(boolean isChecked) {
    }

    /**
     * Reads the engine's playhead, so setup must have set mEditorEngine first.
     */
    private long getCurrentTime() {
        long result = mEditorEngine.getCurrentPosition();
        Debugger.logDebug(TAG, "getCurrentTime,result:" + result);
        return result;
    }

    public void setOnEffectChangeListener(
            OnEffectChangeListener listener) {
        effectChangeListener = listener;
    }
}
