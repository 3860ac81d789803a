/*
 * Shows a horizontally scrolling strip of thumbnails for the first video track of a timeline, with
 * a cover RecyclerView and a handle mask kept in step with the strip's scroll offset. setTimeline
 * builds one thumbnail description per clip, sets the pixel scale and half-screen paddings, and
 * rebuilds the cover adapter. Once the strip reports its data loaded, the view scrolls to the
 * requested start time. Scroll offsets and timeline times are converted by walking the clips in
 * order, each drawn at least 500000 time units wide. Touch down, touch up, every scroll change and
 * a polled settle are reported to one OnScrollChangeListener.
 */
package com.coloros.videoeditor.editor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.engine.base.interfaces.IClip;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.ui.HandleMaskView;
import com.coloros.videoeditor.engine.ui.MultiThumbnailSequenceView;
import com.coloros.videoeditor.engine.ui.adapter.EditorTimeCoverAdapter;
import com.coloros.videoeditor.engine.utils.TimelineUtil;
import com.coloros.videoeditor.main.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class VideoFrameView extends FrameLayout {
    private static final String TAG = "VideoFrameView";
    private ITimeline timeline;
    /**
     * Timeline length captured in setTimeline; times reported on scroll or touch up that exceed it
     * are pulled back to duration - 10.
     */
    long duration;
    private Context context;
    MultiThumbnailSequenceView thumbnailSequenceView;
    private RecyclerView coverRecyclerView;
    private EditorTimeCoverAdapter coverAdapter;
    private double pixelPerMicrosecond;
    /**
     * Content x of the handle's left edge; minus the strip's scrollX it gives the mask's first
     * space, e.g. 400 - 150 = 250.
     */
    private int handleStartX;
    /**
     * Scroll x seen by the previous onScrollChanged, starting at 0; the cover list is scrolled
     * only when the new x differs from it.
     */
    private int lastPosition;
    VideoFrameView.OnScrollChangeListener scrollChangeListener;
    /**
     * Strip scroll x recorded at ACTION_DOWN and compared on ACTION_UP to decide backLeft.
     */
    int touchDownScrollX;
    /**
     * Time passed to setTimeline; the strip scrolls to it once its thumbnail data has loaded.
     */
    private long startPosition;
    private View timeLineSpanImage;
    private HandleMaskView handleMaskView;
    private SuitableSizeG2TextView gifHideText;

    /**
     * Times passed here come from lengthToTimePosition; backLeft is true when the strip ended left
     * of where the finger went down, and onScrollSettled fires only after the strip's scroller has
     * stayed finished for a run of polls.
     */
    public interface OnScrollChangeListener {
        void onTouchDown();

        void onTouchUp(long position, boolean backLeft);

        void onScroll(long position);

        void onScrollSettled(long position);
    }

    private boolean scrollLimited = false;

    /**
     * Recomputes the mask's first space from the current scroll and refreshes the last-clip hide
     * width, both of which depend on handleStartX.
     */
    public void setHandleStartX(int handleStartX) {
        this.handleStartX = handleStartX;
        int firstSpace = this.handleStartX - thumbnailSequenceView.getScrollX();
        handleMaskView.setFirstSpace(firstSpace);
        updateLastClipScroll();
    }

    public void setScrollLimited(boolean scrollLimited) {
        this.scrollLimited = scrollLimited;
        if (thumbnailSequenceView != null) {
            thumbnailSequenceView.setScrollLimited(scrollLimited);
        }
    }

    public VideoFrameView(Context context) {
        this(context, null);
    }

    public VideoFrameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context);
    }
    /**
     * Caps the strip's scroll at the full thumbnail width less the padding difference; e.g. width
     * 1000, start padding 100, end padding 300 gives 800. The long result is cast to int.
     */
    public void updateMaxScrollX(int startPadding, int endPadding) {
        long maxScrollX = thumbnailSequenceView.getContentAllThumbnailWidth()
                - (endPadding - startPadding);
        Debugger.logDebug(TAG, "updateSpanFramePos maxScrollX:" + maxScrollX);
        thumbnailSequenceView.setMaxScrolledPos((int) maxScrollX);
    }

    public void updateScrollX() {
        thumbnailSequenceView.updateScrollX();
    }

    public int getContentAllThumbnailWidth() {
        return thumbnailSequenceView == null ? 0 : thumbnailSequenceView.getContentAllThumbnailWidth();
    }

    /**
     * Inflates the layout and looks up its children before anything else touches them; the mask
     * starts hidden. The 500000 minimum show duration matches the floor in durationToLength, so
     * strip and cover widths agree for short clips.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.video_frame_view, this);
        thumbnailSequenceView = (MultiThumbnailSequenceView) findViewById(R.id.multi_thumbnail_sequence_view);
        coverRecyclerView = (RecyclerView) findViewById(R.id.cover_recycler_view);
        timeLineSpanImage = findViewById(R.id.time_line_span_image);
        handleMaskView = (HandleMaskView) findViewById(R.id.mask_handle);
        gifHideText = (SuitableSizeG2TextView) findViewById(R.id.gif_hide_text);
        handleMaskView.setVisibility(GONE);
        thumbnailSequenceView.setMinSequenceShowDuration(500000L);
        setupListeners();
        // With a dimension of 150 px this gives 150 / 1000000 / 1.5 = 0.0001 px per unit, so
        // 1000000 units draw as 100 px.
        pixelPerMicrosecond = getResources().getDimensionPixelSize(
                R.dimen.edit_timeline_view_size_for_compute) / 1000000.0f / 1.5;
    }

    /**
     * Width left after the handle start, e.g. 1200 - 400 = 800; skipped until a timeline is set,
     * since the content width depends on it.
     */
    private void updateLastClipScroll() {
        if (timeline != null) {
            long allWidth = thumbnailSequenceView.getContentAllThumbnailWidth();
            int maskLastClipHide = (int) allWidth - handleStartX;
            handleMaskView.setLastClipScrollX(maskLastClipHide);
        }
    }

    public void setMaskVisible(boolean visible) {
        handleMaskView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setGifHidekVisible(boolean visible) {
        gifHideText.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Scroll conversions return 0 until this has run. Thumbnail descriptors go in before the scale
     * and paddings, and covers are rebuilt last because the cover adapter reads the strip's
     * paddings.
     */
    public void setTimeline(ITimeline timeline, long position) {
        this.timeline = timeline;
        duration = timeline.getDuration();
        startPosition = position;

        // Half the screen width on each side lets either end of the content scroll to the middle
        // when the strip spans the screen.
        int padding = ScreenUtils.getScreenWidth()/2;

        ArrayList<MultiThumbnailSequenceView.ThumbnailSequenceDesc> thumbnailSequenceDescArray =
                buildThumbnailSequenceDescs(timeline);
        thumbnailSequenceView.setThumbnailSequenceDescArray(thumbnailSequenceDescArray);

        thumbnailSequenceView.setPixelPerMicrosecond(pixelPerMicrosecond);
        thumbnailSequenceView.setStartPadding(padding);
        thumbnailSequenceView.setEndPadding(padding);
        thumbnailSequenceView.setThumbnailAspectRatio(1.0f);
        thumbnailSequenceView.setThumbnailImageFillMode(1);

        setupCoverRecyclerView(timeline);
    }

    /**
     * Returns null when the timeline has no first video track and an empty list when its clip list
     * is null; null clips are skipped, so there can be fewer entries than clips. Every entry asks
     * for key-frame thumbnails from a video rather than a still image.
     */
    private ArrayList<MultiThumbnailSequenceView.ThumbnailSequenceDesc>
    buildThumbnailSequenceDescs(ITimeline timeline) {
        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            return null;
        }
        List<IVideoClip> clipList = videoTrack.getClipList();
        ArrayList<MultiThumbnailSequenceView.ThumbnailSequenceDesc> thumbnailSequenceDescArray =
                new ArrayList<>();
        if (clipList != null) {
            int clipSize =  videoTrack.getClipList().size();
            for (int i =0; i< clipSize; i++) {
                IVideoClip clip = clipList.get(i);
                if (clip == null) {
                    continue;
                }
                MultiThumbnailSequenceView.ThumbnailSequenceDesc thumbnailSequenceDesc =
                        new MultiThumbnailSequenceView.ThumbnailSequenceDesc();
                thumbnailSequenceDesc.filePath = clip.getFilePath();
                thumbnailSequenceDesc.trimIn = clip.getTrimIn();
                thumbnailSequenceDesc.trimOut = clip.getTrimOut();
                thumbnailSequenceDesc.inPoint = clip.getInPoint();
                thumbnailSequenceDesc.outPoint = clip.getOutPoint();

                thumbnailSequenceDesc.stillImage = false;
                thumbnailSequenceDesc.keyFrameOnly = true;
                thumbnailSequenceDescArray.add(thumbnailSequenceDesc);
            }
        }
        return thumbnailSequenceDescArray;
    }

    /**
     * On first use installs a horizontal LinearLayoutManager without item animations; otherwise,
     * after the fresh adapter is set, the list is scrolled by the strip's scrollX to line up with
     * the strip again.
     */
    private void setupCoverRecyclerView(ITimeline timeline) {
        if (timeline == null) {
            Debugger.logError(TAG, "Timeline is null when init and add covers");
            return;
        }
        final EditorTimeCoverAdapter editorTimeCoverAdapter =
                (EditorTimeCoverAdapter) coverRecyclerView.getAdapter();
        if (editorTimeCoverAdapter == null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

            coverRecyclerView.setLayoutManager(linearLayoutManager);
            coverRecyclerView.setItemAnimator(null);
            refreshCovers();
        } else {
            refreshCovers();
            coverRecyclerView.scrollBy(thumbnailSequenceView.getScrollX(), 0);
        }
    }

    /**
     * Wires the strip's scroll callback to the mask, the cover list and the outside listener, and
     * installs the touch listener that reports down, up and settle.
     */
    private void setupListeners() {
        thumbnailSequenceView.setOnScrollChangeListenser(
                new MultiThumbnailSequenceView.OnScrollChangeListener() {
                    @Override
                    public void onScrollChanged(MultiThumbnailSequenceView view, int currentScrollX,
                                  int lastScrollX) {
                        // Same first-space formula as setHandleStartX, so the mask follows the
                        // handle as the strip moves.
                        int scrollX = thumbnailSequenceView.getScrollX();
                        int firstSpace = handleStartX - scrollX;
                        handleMaskView.setFirstSpace(firstSpace);
                        handleMaskView.setCurrScrollX(scrollX);
                        handleMaskView.updateMasks();

                        long currentTime = lengthToTimePosition(currentScrollX);
                        // Scrolls the covers by the same pixel delta the strip moved, keeping both
                        // lists aligned.
                        if (lastPosition >= 0 && lastPosition != currentScrollX) {
                            coverRecyclerView.scrollBy(currentScrollX - lastScrollX, 0);
                        }
                        lastPosition = currentScrollX;
                        if (scrollChangeListener != null) {
                            // Clamped to 10 below duration so the listener never receives a time
                            // past the end.
                            if (currentTime > duration) {
                                currentTime = duration - 10;
                            }
                            scrollChangeListener.onScroll(currentTime);
                        }
                    }
                });
        thumbnailSequenceView.setOnTouchListener(new StripTouchListener(this));
    }

    /**
     * Reports touch down and touch up to the outer listener and starts a SettlePoll after each up;
     * idleTicks counts consecutive polls that found the scroller finished and is shared by every
     * poll posted from this listener.
     */
    private static class StripTouchListener implements View.OnTouchListener {
        int idleTicks;
        final VideoFrameView frameView;

        StripTouchListener(final VideoFrameView frameView) {
            this.frameView = frameView;
            this.idleTicks = 0;
        }

        @Override
        public boolean onTouch(final View view, final MotionEvent motionEvent) {
            final int action = motionEvent.getAction();
            handleAction:
            {
                // Only ACTION_DOWN and ACTION_UP are handled; every other action passes
                // through untouched.
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action != MotionEvent.ACTION_UP) {
                        break handleAction;
                    }
                } else {
                    if (this.frameView.scrollChangeListener != null) {
                        this.frameView.scrollChangeListener.onTouchDown();
                    }
                    this.frameView.touchDownScrollX = this.frameView.thumbnailSequenceView.getScrollX();
                    break handleAction;
                }
                // Compares the final scroll with the scroll at touch down; equal offsets give
                // false.
                final boolean backLeft = this.frameView.thumbnailSequenceView.getScrollX() < this.frameView.touchDownScrollX;
                if (this.frameView.scrollChangeListener != null) {
                    long lengthToTimePosition = this.frameView.lengthToTimePosition(this.frameView.thumbnailSequenceView.getScrollX());
                    if (lengthToTimePosition > this.frameView.duration) {
                        lengthToTimePosition = this.frameView.duration - 10L;
                    }
                    this.frameView.scrollChangeListener.onTouchUp(lengthToTimePosition, backLeft);
                }
                this.idleTicks = 0;
                view.post(new SettlePoll(this, view));
            }
            // Returning false leaves the event to the strip, so its own drag and fling still
            // happen.
            return false;
        }
    }

    private static class SettlePoll implements Runnable {
        final StripTouchListener touchListener;
        final View target;

        SettlePoll(final StripTouchListener touchListener, final View target) {
            this.touchListener = touchListener;
            this.target = target;
        }

        /**
         * Polls every 40 ms. A poll that finds the scroller moving resets idleTicks; one that
         * finds it finished increments it, and only once idleTicks exceeds 20 is onScrollSettled
         * sent and polling stopped. From a stopped strip that is the 22nd poll, about 21 × 40 =
         * 840 ms after the up. The settled time is not clamped to duration.
         */
        @Override
        public void run() {
            if (this.touchListener.frameView.isSequenceScrollerFinished()) {
                if (touchListener.idleTicks > 20) {
                    final long settledPosition = touchListener.frameView
                            .lengthToTimePosition(this.touchListener.frameView.thumbnailSequenceView.getScrollX());
                    if (this.touchListener.frameView.scrollChangeListener != null) {
                        this.touchListener.frameView.scrollChangeListener.onScrollSettled(settledPosition);
                    }
                } else {
                    touchListener.idleTicks++;
                    this.target.postDelayed(this, 40L);
                }
            } else {
                touchListener.idleTicks = 0;
                this.target.postDelayed(this, 40L);
            }
        }
    }

    /**
     * Reads the private mScroller field declared on the strip's superclass and calls its
     * isFinished by reflection. Any lookup or call failure leaves the result false, which
     * SettlePoll treats as still scrolling, so it keeps polling.
     */
    final boolean isSequenceScrollerFinished() {
        Class classThumbnailSequenceView = MultiThumbnailSequenceView.class.getSuperclass();
        Field field;
        boolean isFinished = false;
        try {
            field = classThumbnailSequenceView.getDeclaredField("mScroller");
            field.setAccessible(true);
            final Object objectScroller = field.get(thumbnailSequenceView);
            Method methodIsFinished = field.getType().getMethod("isFinished");
            methodIsFinished.setAccessible(true);
            isFinished = (Boolean) methodIsFinished.invoke(objectScroller);
        } catch (final NoSuchFieldException e1) {
            e1.printStackTrace();
        } catch (final IllegalAccessException e2) {
            e2.printStackTrace();
        } catch (final NoSuchMethodException e3) {
        } catch (final InvocationTargetException e4) {
            e4.printStackTrace();
        }

        return isFinished;
    }

    /**
     * Converts the time to a content x via timePositionToLength, which gives 0 before a timeline
     * is set.
     */
    public void scrollToTime(long position) {
        Debugger.logDebug(TAG, "scrollTo, position : " + position);
        if (thumbnailSequenceView != null) {
            int pos = timePositionToLength(position);
            thumbnailSequenceView.scrollTo(pos, 0);
        }
    }

    /**
     * Scrolls to startPosition only after the strip has loaded its thumbnail data.
     */
    private class SequenceLoad implements MultiThumbnailSequenceView.OnSequenceLoadDataListener {
        @Override
        public void onDataLoaded() {
            scrollToTime(startPosition);
        }
    }

    /**
     * Builds a new adapter on every call from the first track's clips, the strip's paddings and
     * the shared scale. When the track is empty or its clip list is null it returns early and
     * keeps the old adapter.
     */
    private void refreshCovers() {
        if (TimelineUtil.isVideoTrackEmpty(timeline)) {
            return;
        }
        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            Debugger.logError(TAG, " When refresh the timeline cover the videoTrack is null");
            return;
        }
        List<IVideoClip> clipList = videoTrack.getClipList();
        if (clipList == null) {
            Debugger.logError(TAG, " When refresh the timeline cover the clipList is null");
            return;
        }
        coverAdapter = new EditorTimeCoverAdapter(getContext(),
                                thumbnailSequenceView.getStartPadding(),
                                thumbnailSequenceView.getEndPadding(), clipList, pixelPerMicrosecond);
        coverAdapter.setMuteIconVisible(false);
        // The minimum cover width is 500000 units in pixels, the same floor durationToLength
        // applies, so each cover matches its strip segment.
        coverAdapter.setMinWidth(durationToPixels(500000L));
        coverAdapter.setEditable(hasExistTailClip());
        thumbnailSequenceView.setOnScrollLoaderData(new SequenceLoad());
        coverRecyclerView.setAdapter(coverAdapter);
    }

    /**
     * Returns false for a missing timeline, track or clip list, so the covers stay non-editable.
     */
    private boolean hasExistTailClip() {
        if (timeline == null) {
            Debugger.logError(TAG, "hasExistTailClip: timeline is null");
            return false;
        }
        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            Debugger.logError(TAG, "hasExistTailClip: video track is null");
            return false;
        }
        List<IVideoClip> clips = videoTrack.getClipList();
        if (clips == null || clips.size() == 0) {
            Debugger.logError(TAG, "hasExistTailClip: clips == null");
            return false;
        }
        IVideoClip tailClip = clips.get(clips.size() - 1);
        // clip type 1 marks the tail clip
        return tailClip.getClipType() == 1;
    }

    /**
     * Walks the clips in order, adding each full display width while the remaining time exceeds
     * that clip's duration, then adds the proportional share of the clip holding the time. With
     * clips of 2000000 and 3000000 at 0.0001 px per unit (200 and 300 px), time 2500000 gives 200
     * + 300 × 500000 / 3000000 = 250. A time exactly on a boundary stays in the earlier clip, a
     * time past the end gives the total width, and zero or negative gives 0.
     */
    private int timePositionToLength(long position) {
        IVideoTrack videoTrack = getCurrentVideoTrack();
        if (videoTrack == null) {
            Debugger.logError(TAG, "timelinePositionToLength getCurrentVideoTrack is null");
            return 0;
        }
        if (position<= 0) {
            return 0;
        }
        int length = 0;
        long currentPosition = position;
        int count = videoTrack.getClipCount();
        for (int i = 0; i< count; i++) {
            IClip clip = videoTrack.getClip(i);
            // A null clip counts as duration 0, which durationToLength still draws at the
            // 500000-unit minimum width.
            long duration = clip == null ? 0 : clip.getDuration();
            long correspondingClipDisplayLength = durationToLength(duration);

            if (currentPosition > duration) {
                length += correspondingClipDisplayLength;
                currentPosition -= duration;
            } else {
                // Stops here because a zero-duration clip would make the division below divide by
                // zero.
                if (duration == 0) {
                    break;
                }
                long partialLength =  correspondingClipDisplayLength * currentPosition / duration;
                length += partialLength;
                break;
            }
        }
        return length;
    }

    /**
     * Inverse walk: adds each clip's full duration while that clip ends at or before x, then
     * interpolates inside the clip containing x. With the same two clips, x 250 gives 2000000 +
     * 3000000 × 50 / 300 = 2500000. Null clips are skipped, and an x at or past the total width
     * returns the sum of the durations.
     */
    long lengthToTimePosition(int length) {
        IVideoTrack videoTrack = getCurrentVideoTrack();
        if (timeline == null || videoTrack == null) {
            return 0;
        }
        long position = 0;
        int currentPixel = 0;
        int clipCount = videoTrack.getClipCount();
        for (int i = 0; i< clipCount; i++) {
            IVideoClip currentClip = (IVideoClip) videoTrack.getClip(i);
            if (currentClip == null) {
                continue;
            }
            long clipDuration = currentClip.getDuration();
            long correspondingClipDisplayLength = durationToLength(clipDuration);
            if (currentPixel + correspondingClipDisplayLength > length) {
                if (correspondingClipDisplayLength == 0) {
                    break;
                }
                long micro = clipDuration * (length - currentPixel) / correspondingClipDisplayLength;
                position += micro;
                break;
            } else {
                position += clipDuration;
                currentPixel += correspondingClipDisplayLength;
            }
        }
        return position;
    }

    /**
     * Sets the mask's second space and redraws it at the strip's current scroll.
     */
    public void updateSecondSpace(int secondSpace) {
        handleMaskView.setSecondSpace(secondSpace);
        handleMaskView.setCurrScrollX(thumbnailSequenceView.getScrollX());
        handleMaskView.updateMasks();
    }

    /**
     * Floors durations at 500000 so very short clips stay wide enough to see; at 0.0001 px per
     * unit a 200000-unit clip draws as 50 px, not 20.
     */
    private int durationToLength(long duration) {
        if (duration <= 500000L) {
            duration = 500000L;
        }
        return durationToPixels(duration);
    }

    /**
     * Rounds half up to the nearest pixel, e.g. 125.6 becomes 126 and 125.4 becomes 125.
     */
    private int durationToPixels(long microSecond) {
        return (int) (Math.floor(0.5d + (((double) microSecond) * pixelPerMicrosecond)));
    }

    /**
     * Returns null when TimelineUtil reports the timeline's video track empty; both conversion
     * methods then return 0.
     */
    private IVideoTrack getCurrentVideoTrack() {

        if (TimelineUtil.isVideoTrackEmpty(timeline)) {
            Debugger.logError(TAG, "getCurrentVideoTrack: timeline is null ");
            return null;
        }
        return timeline.getVideoTrack(0);
    }

    public void setTimeLineHide(boolean hide ) {
        if (hide) {
            timeLineSpanImage.setVisibility(GONE);
        } else {
            timeLineSpanImage.setVisibility(VISIBLE);
        }
    }

    /**
     * Swaps in a new horizontal layout manager whose horizontal scrolling follows the flag.
     * Turning touch off also limits the strip and sets its maximum scroll to 0; turning it back on
     * only lifts the limit and leaves that maximum as it was.
     */
    public void setIsTouch(boolean istouch) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return istouch;
            }
        };
        coverRecyclerView.setLayoutManager(linearLayoutManager);
        if (istouch) {
            thumbnailSequenceView.setScrollLimited(false);
        } else {
            thumbnailSequenceView.setScrollLimited(true);
            thumbnailSequenceView.setMaxScrolledPos(0);
        }
    }

    public RecyclerView getCoverRecyclerView() {
        return coverRecyclerView;
    }

    public void setScrollChangeListener(VideoFrameView.OnScrollChangeListener scrollChangeListener) {
        this.scrollChangeListener = scrollChangeListener;
    }
}
