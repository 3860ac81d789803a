/*
 * Bridges a ZoomInOutLayout timeline view and the editor. It holds the per-track ClipModel lists,
 * creates, reuses and positions a ClipViewWrapper for each clip, and answers the wrappers' and
 * layout's callbacks for dragging, edge trimming, selection, scrolling and pinch scaling.
 * updateClips posts a layout pass that rebuilds clipViewMap; after that, onScrollTo adds and
 * recycles main-track views one clip at a time. A trim runs onAdjustStart or onAdjustEnd to gather
 * snap points, then clampLeftEdge or clampRightEdge on each move, then onLeftEdgeMoved or
 * onRightEdgeMoved to commit. Snapping uses the edgePoints collected during layout plus the
 * scroll-centre time, and isDragging holds back scroll-driven selection changes while views move.
 */
package com.coloros.videoeditor.engine.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.lifecycle.MutableLiveData;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.engine.base.data.BaseKeyFrameInfo;
import com.coloros.videoeditor.engine.base.data.BaseVideoFx;
import com.coloros.videoeditor.engine.base.interfaces.IClip;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.meicam.data.MeicamVideoClip;
import com.coloros.videoeditor.engine.meicam.data.MeicamVideoTrack;
import com.coloros.videoeditor.engine.utils.KeyFrameUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class TimelineViewModel implements OnDragDropListener, OnSelectListener, OnScrollingListener,
        OnMainTrackIconClickListener, IClipViewParent, OnClipAdjustLeftAndRight, IClipScaleListener {
    /**
     * Minimum clip length kept by clampRightEdge (clampLeftEdge uses the same value as a literal).
     * It is also the padding added to each side of a snap range in collectSnapPoints and the base
     * of snapDistance, which is this value divided by the current zoom scale.
     */
    private static final int EDGE_MIN_DURATION = 100000;
    /**
     * collectSnapPoints merges two snap points closer than this, keeping only the first one it
     * meets.
     */
    private static final int NEARBY = 50000;

    /**
     * Timeline view driven by this model. Views are added, removed and scrolled through it, and
     * most deferred work is posted to its message queue, which runs tasks in posting order.
     */
    private ZoomInOutLayout timelineLayout;

    //左右边缘的吸附点集合
    private ArrayList<Long> leftSnapPoints;
    /**
     * leftSnapPoints above is rebuilt by onAdjustStart and read by clampLeftEdge; this list is
     * rebuilt by onAdjustEnd and read by clampRightEdge. For a main-track clip each one holds just
     * the current scroll time.
     */
    private ArrayList<Long> rightSnapPoints;
    /**
     * In and out points of every clip, gathered by layoutClips and extended after trims and drops.
     * The dragged clip's own edges are removed before a drag or trim so it cannot snap to itself.
     * Duplicates are allowed, and remove(Long) drops one occurrence only.
     */
    private ArrayList<Long> edgePoints;

    //磁吸距离
    private int snapDistance;
    /**
     * Latches that make snapToPoints vibrate once when an edge enters a snap range. Each one
     * clears as soon as a snap test for its side finds no point in range, so the next entry
     * vibrates again. snapDistance above is recomputed from the zoom scale at each drag or trim
     * start.
     */
    private boolean leftVibrated = false;
    private boolean rightVibrated = false;
    /**
     * Fetched through the application context in the constructor; snapToPoints and onDragOver
     * check hasVibrator before each vibration.
     */
    private Vibrator vibrator;

    /**
     * Null until the first posted update task runs setTimeline, and null again after release.
     * layoutClips, getClipBounds, clampRightEdge, onAdjustEnd and createClipWrapper read its
     * duration.
     */
    private ITimeline mITimeline;

    /**
     * Maps track index to clip list, with index 0 as the main track. The array is the caller's own
     * object: getClipBoundsWithOffset and onDrop insert, remove and renumber entries in it
     * directly.
     */
    private SparseArray<ArrayList<ClipModel>> clipTracks;
    /**
     * Told about committed trims through onClipChanged (true for the left edge, false for the
     * right). onDrop asks it to resolve the dropped clip, and drops are ignored while it is null.
     */
    private IClipChangeListener clipChangeListener;
    /**
     * selectListener is the primary target: only it answers onSelectAt, canSelect and onDeselect.
     * onSelect goes to it first and then to each entry of this list.
     */
    private List<OnSelectListener> selectListeners;
    private OnSelectListener selectListener;
    /**
     * Maps each clip model to its view. Values are weak so views the layout drops can be
     * collected, which is why readers check get() for null. layoutClips replaces the whole content
     * on each pass, and scrolling adds and removes main-track entries.
     */
    private HashMap<ClipModel, WeakReference<ClipViewWrapper>> clipViewMap;
    /**
     * One bitmap array per media path, shared by every type-1 wrapper showing that path, so
     * thumbnails written for one view are seen by the others. It is held weakly: once nothing else
     * references the array it may be collected, and a fresh empty one is then made.
     */
    private HashMap<String, WeakReference<SparseArray<Bitmap>>> thumbnailCache;
    /**
     * Gets begin and done from onAdjustStart and onAdjustEnd, and tick and seek times from
     * onAdjustProgress and onAdjustFinish. While it is null, progress and finish do nothing.
     */
    private OnClipAdjustListener clipAdjustListener;

    private OnMainTrackIconClickListener mainTrackIconClickListener;
    /**
     * Published on trims. dragType 1 marks a non-main-track trim starting at an edge (isStart true
     * for the left, false for the right); dragType 2 marks an edge move being committed. setValue
     * must run on the main thread.
     */
    private MutableLiveData<DragState> dragState = new MutableLiveData<>();
    private List<OnScrollingListener> scrollingListeners = new ArrayList<>();
    /**
     * Number of track rows a dragged clip may snap to vertically in getClipBounds; 1 means only
     * the main track is shown.
     */
    private int trackCount = 7;
    private OnScrollingListener scrollingListener;
    /**
     * The last posted update and selection tasks. Each new updateClips or updateSelection call
     * removes the one still queued, so a burst of calls results in a single pass with the latest
     * arguments.
     */
    private Runnable pendingUpdateTask;
    private Runnable pendingSelectTask;

    /**
     * Main-track clips that bound the range currently given views. layoutClips sets them from the
     * visible window, and updateVisibleClips moves them one clip at a time as the view scrolls.
     * When either is null there are no main-track views and updateVisibleClips does nothing.
     */
    private ClipModel firstMainClip;
    private ClipModel lastMainClip;

    /**
     * Set when a trim starts at either edge, a pinch scale starts or updateSelection is called.
     * Trims and selection updates clear it 250 ms after the scroll they start (non-main trims
     * clear it at once), and onScaleEnd clears it directly. While it is set, selectClipIndexAt
     * returns -1, onScrollTo keeps the selection, and layoutClips does not scroll.
     */
    private boolean isDragging;
    private IClipScaleListener clipScaleListener;

    /**
     * Current key-frame and panel-cover state. setKeyFrameMode and setPanelCoverVisible push these
     * to every live wrapper, and new wrappers are given them when created.
     */
    private boolean keyFrameEnabled;
    private boolean panelCoverVisible;
    /**
     * Panel mode: set by enterPanelMode while the editor's bottom panel is shown. The per-kind
     * flags say which clips stay selectable in that mode (see updateTrackLayout).
     */
    private boolean panelCompact;
    /**
     * Which clip kinds stay selectable in panel mode; isClipKindInPanel reads them and the setters
     * below write them.
     */
    private boolean videoTrackInPanel;
    private boolean audioTrackInPanel;
    private boolean captionTrackInPanel;
    private boolean effectTrackInPanel;
    /**
     * Passed with keyFrameEnabled to setAdjustMode; -1 until setKeyFrameMode is called.
     */
    private int keyFrameMode;

    /**
     * Value published through dragState: the edge (isStart), the phase of the trim (dragType) and
     * the clip involved.
     */
    public static class DragState {
        public boolean isStart;
        public int dragType;
        public ClipModel clip;

        public DragState(boolean isStart, int dragType, ClipModel clip) {
            this.isStart = isStart;
            this.dragType = dragType;
            this.clip = clip;
        }
    }

    /**
     * Sets defaults, attaches to the layout and watches for taps on empty timeline area. The
     * layout's main-track icon, scroll and scale callbacks are routed to this object.
     */
    public TimelineViewModel(ZoomInOutLayout layout) {
        isDragging = false;
        keyFrameEnabled = true;
        panelCoverVisible = false;
        keyFrameMode = -1;
        clipTracks = new SparseArray<>();
        selectListeners = new ArrayList<>();
        clipViewMap = new HashMap<>();
        thumbnailCache = new HashMap<>();
        vibrator = (Vibrator) AppUtil.getInstance().getAppGlobal().getContext().getSystemService(Context.VIBRATOR_SERVICE);
        edgePoints = new ArrayList<>();
        timelineLayout = layout;
        timelineLayout.setVisibility(View.VISIBLE);
        // Touch handler with per-gesture state: the down position and time are kept so the up
        // event can tell a tap from a drag.
        timelineLayout.setOnTouchListener(new View.OnTouchListener() {
            private float x;
            private float y;
            private long start;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        x = event.getX();
                        y = event.getY();
                        start = SystemClock.elapsedRealtime();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A tap is an up event within 200 ms of the down and under 10 pixels away
                        // on each axis, and it is consumed. If the track can expand nothing else
                        // happens; otherwise the selection is cleared unless the panel cover is
                        // visible. Any other event returns false so it keeps flowing.
                        if (SystemClock.elapsedRealtime() - start < 200 && Math.abs(event.getX() - x) < 10 && Math.abs(event.getY() - y) < 10) {
                            if (mainTrackIconClickListener != null && mainTrackIconClickListener.canExpandTrack()) {
                                return true;
                            }
                            if (!panelCoverVisible) {
                                onSelect(null, false, null);
                            }
                            return true;
                        }
                        break;
                }
                return false;
            }
        });
        timelineLayout.setOnMainTrackIconClickListener(this);
        timelineLayout.setOnScrollingListener(this);
        timelineLayout.setClipScaleListener(this);
    }

    /**
     * Initial load without the clone tips; it takes the same deferred path as updateClips.
     */
    public void setClipData(SparseArray<ArrayList<ClipModel>> clips, ITimeline timeline, long scrollTime) {
        updateClips(clips, timeline, scrollTime, false);
    }

    public MutableLiveData<DragState> getDragState() {
        return dragState;
    }

    public void scrollToStart() {
        timelineLayout.collapseTrack(0);
    }

    /**
     * Stores the new track lists at once but defers the timeline change and view layout to a
     * posted task. The layout therefore runs after pending UI work, and repeated calls collapse
     * because only the last queued task survives.
     */
    public void updateClips(SparseArray<ArrayList<ClipModel>> clips, ITimeline timeline, long time, boolean updateCloneTips) {
        //取消尚未执行的刷新
        if (pendingUpdateTask != null) {
            timelineLayout.removeCallbacks(pendingUpdateTask);
        }
        clipTracks = clips;
        //重新刷新layout
        pendingUpdateTask = new Runnable() {
            @Override
            public void run() {
                setTimeline(timeline);
                layoutClips(time, updateCloneTips);
            }
        };
        // Runs a zero-velocity fling ahead of the update task; the queue runs posted tasks in
        // order, so the fling comes first.
        timelineLayout.post(new Runnable() {
            @Override
            public void run() {
                // 在异步方法中执行 fling(0)
                timelineLayout.getHorizontalScrollView().fling(0);
            }
        });
        timelineLayout.post(pendingUpdateTask);
    }

    /**
     * Full layout pass. For each clip it records snap edges, restores the selection and gives a
     * view to every non-main clip and to main-track clips inside the visible window, reusing a
     * live wrapper when its drawer matches the clip type. Views not reused are then removed,
     * clipViewMap is replaced by this pass's map, the selection is re-applied and, unless a drag
     * is in progress, the view scrolls to time.
     */
    private void layoutClips(long time, boolean updateCloneTips) {
        firstMainClip = null;
        lastMainClip = null;
        // currentTime is clamped to the timeline duration and defines the visible window;
        // focusTime keeps the unclamped value for key-frame tests.
        currentTime = time;
        if (currentTime > mITimeline.getDuration()) {
            currentTime = mITimeline.getDuration();
        }
        focusTime = time;
        // The visible window spans half a screen of time on each side of currentTime. Example: a
        // screen width of 1080 gives 540 pixels each way, converted to time at the current zoom.
        long vStart = currentTime - ZoomUtil.getInstance().pixelsToScaledTime(ScreenUtils.getScreenWidth() >> 1);
        long vEnd = currentTime + ZoomUtil.getInstance().pixelsToScaledTime(ScreenUtils.getScreenWidth() >> 1);
        HashMap<ClipModel, WeakReference<ClipViewWrapper>> refWrappers = new HashMap<>();
        ClipViewWrapper selectWrapper = null;
        //主轨道clip最大长度
        int maxWidth = (int) ZoomUtil.getInstance().timeToScaledPixels(mITimeline.getDuration());
        // Starts true and turns false once any clip of type 3 or 8 is seen; the result is passed
        // to showBeatTrailView.
        boolean hasSpecialClip = true;
        //裁剪吸附用时间点清除
        edgePoints.clear();
        // The old selection is matched by value (track, in point, adjusted duration) rather than
        // by identity, because the new lists may hold different model objects. selectedClip stays
        // null if nothing matches.
        ClipModel tmpSelect = selectedClip;
        selectedClip = null;
        // Copy of the main-track views currently in the layout. Each reused view is struck off,
        // and the ones left are removed after the loop.
        ArrayList<View> unusedClipViews = (ArrayList<View>) timelineLayout.getMainTrackCacheViews().clone();
        //从上往下遍历轨道
        int top = 0;
        // hasClip stays true once any clip has been seen. From then on each track adds its last
        // view height plus a separator to top, which becomes the content height; a track whose
        // clips got no view adds only the separator.
        boolean hasClip = false;
        // Tracks are walked from the highest key down; the keys need not be contiguous.
        for (int i = clipTracks.size() - 1; i >= 0; i--) {
            int trackIndex = clipTracks.keyAt(i);
            ArrayList<ClipModel> clips = clipTracks.get(trackIndex);
            int clipSize = clips.size();
            int currentHeight = 0;
            for (int index = 0; index < clipSize; index++) {
                ClipModel clip = clips.get(index);
                if (clip.getType() == 3 || clip.getType() == 8) {
                    hasSpecialClip = false;
                }
                if (tmpSelect != null && tmpSelect.getTrackIndex() == trackIndex
                        && tmpSelect.getInPoint() == clip.getInPoint()
                        && tmpSelect.getAdjustDuration() == clip.getAdjustDuration()) {
                    selectedClip = clip;
                }
                // Edges are recorded for every clip, visible or not, so snapping also works
                // against clips that have no view.
                edgePoints.add(clip.getInPoint());
                edgePoints.add(clip.getInPoint() + clip.getAdjustDuration());

                //判断是否需要显示,此时只处理主轨道
                if (trackIndex != 0 || (clip.getInPoint() <= vEnd && (clip.getInPoint() + clip.getAdjustDuration()) >= vStart)) {
                    ClipViewWrapper wrapper = null;
                    WeakReference<ClipViewWrapper> ref = clipViewMap.get(clip);
                    if (ref != null) {
                        wrapper = ref.get();
                    }
                    // Reuse path: the weakly held wrapper is still alive and its drawer matches
                    // the clip type, so it keeps its view and is only updated.
                    if (wrapper != null && ClipViewFactory.isClipViewMatch(wrapper.getClipViewDraw(), clip.getType())) {
                        unusedClipViews.remove(wrapper);
                        if (trackIndex == 0 && firstMainClip == null) {
                            firstMainClip = clip;
                        }
                        if (trackIndex == 0) {
                            lastMainClip = clip;
                        }

                        if (wrapper.isSelected()) {
                            selectWrapper = wrapper;
                        }
                        wrapper.setTrackIndex(trackIndex);
                        wrapper.setClipInTrackIndex(index);
                        wrapper.refreshIcons(clipSize);
                        wrapper.setSelectable(clip.isEnabled());
                        wrapper.setHandlesHidden(clip.isReversed());
                        refWrappers.put(clip, new WeakReference<>(wrapper));
                        // 已经处理过了，但是如果不在遍历到的map中
                        // 说明，clipViews过多需要把一些clipView去掉
                        clipViewMap.remove(clip);
                        // Type-1 clips share a thumbnail array per media path. A live cached array
                        // is reused; otherwise a new empty one is installed and cached.
                        if (clip.getType() == 1) {
                            WeakReference<SparseArray<Bitmap>> thumbs = thumbnailCache.get(clip.getPath());
                            if (thumbs != null && thumbs.get() != null) {
                                wrapper.setThumbnails(thumbs.get());
                            } else {
                                SparseArray<Bitmap> bitmaps = new SparseArray<>();
                                wrapper.setThumbnails(bitmaps);
                                thumbnailCache.put(clip.getPath(), new WeakReference<>(bitmaps));
                            }
                        }
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) wrapper.getLayoutParams();
                        int width = Math.min((int) ZoomUtil.getInstance().timeToScaledPixels(clip.getAdjustDuration()), maxWidth);
                        int height = ClipViewFactory.getTrackHeight(clip.isMainTrack());
                        currentHeight = height;
                        int intervalDistance = ClipViewFactory.getSeparatorHeight();
                        // Content is padded by half a screen, so time 0 sits under the centre line
                        // at scroll 0. Example: a screen width of 1080 and an in point at 200
                        // pixels give left 740.
                        int left = (int) (ZoomUtil.getInstance().timeToScaledPixels(clip.getInPoint()) + (ScreenUtils.getScreenWidth() >> 1));
                        int top1;
                        // The main track has its own container, so its top is 0; track n (from 1
                        // up) sits n-1 rows down. Example: separator 8 and height 40 put track 3
                        // at top 96.
                        if (trackIndex == 0) {
                            top1 = 0;
                        } else {
                            top1 = (intervalDistance + height) * (trackIndex - 1);
                        }
                        // Layout params are rewritten only when width, top margin or left changed;
                        // the title is refreshed in both cases.
                        if (width != wrapper.getContentWidth()
                                || top1 != lp.topMargin
                                || left != wrapper.getContentMarginLeft()) {
                            wrapper.updateLayoutParams(lp, width, left, top1);
                            wrapper.setLayoutParams(lp);
                            wrapper.refreshTitle();
                        } else {
                            wrapper.refreshTitle();
                        }
                    } else {
                        if (trackIndex == 0 && firstMainClip == null) {
                            firstMainClip = clip;
                        }
                        if (trackIndex == 0) {
                            lastMainClip = clip;
                        }

                        // Only main-track views come from the recycle stack, which holds views
                        // removed during scrolling; resetState clears their previous use first.
                        if (trackIndex == 0 && !recycledWrappers.isEmpty()) {
                            wrapper = recycledWrappers.pop();
                            wrapper.resetState();
                        } else {
                            wrapper = new ClipViewWrapper(timelineLayout.getContext());
                        }
                        wrapper.setTrackIndex(trackIndex);
                        wrapper.setClipInTrackIndex(index);
                        wrapper.setClipViewDraw(ClipViewFactory.createClipView(clip.getType()));
                        if (clip.getType() == 1) {
                            WeakReference<SparseArray<Bitmap>> r = thumbnailCache.get(clip.getPath());
                            if (r != null && r.get() != null) {
                                wrapper.setThumbnails(r.get());
                            } else {
                                SparseArray<Bitmap> bs = new SparseArray<>();
                                wrapper.setThumbnails(bs);
                                thumbnailCache.put(clip.getPath(), new WeakReference<>(bs));
                            }
                        }
                        wrapper.setRelativeData(clip);
                        wrapper.setClipViewParent(this);
                        wrapper.setOnSelectListener(this);
                        wrapper.setOnDragDropListener(this);
                        wrapper.setOnClipAdjustLeftAndRight(this);
                        wrapper.setOnMainTrackIconClickListener(this);
                        wrapper.refreshIcons(clipSize);
                        wrapper.refreshTitle();
                        wrapper.setHandlesHidden(clip.isReversed());
                        int width = Math.min((int) ZoomUtil.getInstance().timeToScaledPixels(clip.getAdjustDuration()), maxWidth);
                        int height = ClipViewFactory.getTrackHeight(clip.isMainTrack());
                        currentHeight = height;
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
                        int left = (int) (ZoomUtil.getInstance().timeToScaledPixels(clip.getInPoint()) + (ScreenUtils.getScreenWidth() >> 1));
                        if (trackIndex == 0) {
                            // Main-track edit mode is 54, or 38 for type 9. A disabled clip loses
                            // the bit with value 2, giving 52 or 36.
                            int editMode = 54;
                            if (clip.getType() == 9) {
                                editMode = 38;
                            }
                            if (!clip.isEnabled()) {
                                editMode &= ~2;
                            }
                            wrapper.setEditMode(editMode);
                            wrapper.updateLayoutParams(lp, width, left, 0);
                            // Main-track views go into the track container and are raised; views
                            // on other tracks go into the content container at their row.
                            timelineLayout.addTrackView(wrapper, lp);
                            wrapper.bringToFront();
                        } else {
                            wrapper.updateLayoutParams(lp, width, left, (trackIndex - 1) * (ClipViewFactory.getSeparatorHeight() + height));
                            timelineLayout.addContentView(wrapper, lp);
                        }
                        // Type 11 gets edit mode 82 on any track. It is set after the main-track
                        // value, so it overrides that value.
                        if (clip.getType() == 11) {
                            wrapper.setEditMode(82);
                        }
                        // New wrappers take the current key-frame and panel-cover state, matching
                        // what setKeyFrameMode and setPanelCoverVisible applied to the existing
                        // ones.
                        wrapper.setAdjustMode(keyFrameEnabled, keyFrameMode);
                        wrapper.setPanelCoverVisible(panelCoverVisible);

                        refWrappers.put(clip, new WeakReference<>(wrapper));
                    }
                }
                hasClip = true;
            }
            if (hasClip) {
                top += (currentHeight + ClipViewFactory.getSeparatorHeight());
            }
        }
        //校准主轨道的标签
        timelineLayout.updateTailView();
        timelineLayout.showBeatTrailView(hasSpecialClip);
        timelineLayout.showPipSelector(updateCloneTips);

        //更新容器高度
        timelineLayout.setContentHeight(top);
        for (View view : unusedClipViews) {
            timelineLayout.removeTrackView(view);
        }
        //移除本次没有用到的clipView
        clipViewMap.keySet().forEach(clipModel -> {
            WeakReference<ClipViewWrapper> reference = clipViewMap.get(clipModel);
            if (reference != null) {
                ClipViewWrapper wrapper = reference.get();
                if (wrapper != null) {
                    timelineLayout.removeContentView(wrapper);
                    if (clipModel.isMainTrack()) {
                        View tipView = (View) wrapper.getTag();
                        if (tipView != null) {
                            timelineLayout.removeContentView(tipView);
                            wrapper.setTag(null);
                        }
                    }
                }
            }
        });
        // !important操作
        clipViewMap.clear();//清空所有的数据
        // The map now holds only the views kept or created in this pass, so later lookups see
        // nothing stale.
        clipViewMap.putAll(refWrappers);

        if (selectWrapper != null) {
            selectWrapper.bringToFront();
        }
        // Re-applies the carried-over selection through the posted selectClipAt, which also picks
        // a key frame near focusTime.
        if (selectedClip != null) {
            selectClipAt(selectedClip.getTrackIndex(), selectedClip.getClipIndex(), true);
        }
        // The scroll position is left alone while dragging; a negative time also skips scrolling.
        if (!isDragging) {
            if (time >= 0) {
                long scrollX = ZoomUtil.getInstance().timeToScaledPixels(time);
                timelineLayout.scrollToTime(scrollX, true);
            }
        }
    }

    //拖拽矫正
    @Override
    public Rect getClipBoundsWithOffset(ClipViewWrapper dragView, Rect rect, int newTrackIndex) {
        // Drop check and model move for a clip dragged to a row. The start time is read from
        // rect.left. If the clip would overlap a clip on the target track by more than 10000 at
        // either end, null rejects the drop. Otherwise the model is removed from its source list
        // and inserted into the target list in in-point order, clip indexes are renumbered and
        // live wrappers updated, and rect is returned unchanged. clipTracks is changed in place.
        SparseArray<ArrayList<ClipModel>> clipSparseArray = clipTracks;
        //把要拖出来的片段放到新的位置
        int paddingLeft = ScreenUtils.getScreenWidth() >> 1;
        // Example: with a screen width of 1080, rect.left 940 gives the time of 400 pixels at the
        // current zoom.
        long start = ZoomUtil.getInstance().pixelsToScaledTime(rect.left - paddingLeft);

        int index = clipSparseArray.indexOfKey(newTrackIndex);
        Debugger.e("TimelineViewModel", "checkDragPosition clipSparseArray.size = " + clipSparseArray.size() + ", newTrackIndex = " + newTrackIndex + ", index = " + index);

        ArrayList<ClipModel> toTrackClips = null;
        if (index >= 0) {
            toTrackClips = clipSparseArray.valueAt(index);
            if (toTrackClips != null) {
                for (int i = 0; i < toTrackClips.size(); i++) {
                    ClipModel nearByClip = toTrackClips.get(i);
                    // Three overlap cases are tested: the neighbour covers the start, covers the
                    // end, or lies inside the dragged span. A hit is rejected only if it survives
                    // shrinking the dragged span by 10000 at each end. Example: a neighbour from 0
                    // to 500000 and a drag of 100000 at 495000 overlap by 5000, but with the start
                    // moved to 505000 no case holds, so the drop is allowed.
                    if (nearByClip != null && nearByClip != dragView.getRelativeData()) {
                        //相交检测
                        if ((nearByClip.getInPoint() <= start && nearByClip.getInPoint() + nearByClip.getAdjustDuration() > start) ||
                                (nearByClip.getInPoint() < start + dragView.getRelativeData().getAdjustDuration() && nearByClip.getInPoint() + nearByClip.getAdjustDuration() >= start + dragView.getRelativeData().getAdjustDuration())
                                || (start <= nearByClip.getInPoint() && start + dragView.getRelativeData().getAdjustDuration() >= nearByClip.getInPoint() + nearByClip.getAdjustDuration())) {
                            //相交且超出容差范围
                            if ((nearByClip.getInPoint() <= start + 10000L && nearByClip.getInPoint() + nearByClip.getAdjustDuration() > start + 10000L) ||
                                    (nearByClip.getInPoint() < start + dragView.getRelativeData().getAdjustDuration() - 10000L && nearByClip.getInPoint() + nearByClip.getAdjustDuration() >= start + dragView.getRelativeData().getAdjustDuration() - 10000L) ||
                                    (start + 10000L <= nearByClip.getInPoint() && start + dragView.getRelativeData().getAdjustDuration() >= nearByClip.getInPoint() + nearByClip.getAdjustDuration() - 10000L)) {
                                return null;
                            }
                        }
                    }
                }
            }
        }

        //需要补空的轨道. 比如3轨道的clip放到了5轨道，手动加入四轨道
        for (int i = 0; i < newTrackIndex; i++) {
            ArrayList<ClipModel> clips = clipSparseArray.get(i);
            if (clips == null) {
                clips = new ArrayList<>();
                clipSparseArray.put(i, clips);
            }
        }
        int dragViewTrackIndex = dragView.getTrackIndex();
        //dragView在它原来轨道clip中源移除，刷新Index
        index = clipSparseArray.indexOfKey(dragViewTrackIndex);
        if (index < 0) {
            //非法检测
            return null;
        }
        ArrayList<ClipModel> fromTrackClips = clipSparseArray.valueAt(index);
        //源数组中移除
        fromTrackClips.remove(dragView.getRelativeData());
        //从源轨道取走之后，需要shift它后续所有的clip
        for (int i = 0; i < fromTrackClips.size(); i++) {
            // The whole source list is renumbered from 0, so clip indexes stay equal to list
            // positions.
            ClipModel subClip = fromTrackClips.get(i);
            subClip.setClipIndex(i);
            ClipViewWrapper wrapper = clipViewMap.get(subClip).get();
            // 刷新
            if (wrapper != null) {
                wrapper.setClipInTrackIndex(i);
            }
        }
        if (toTrackClips != null) {
            // newInsertIndex becomes the position of the first clip starting after the drop time,
            // and that clip and every later one move up one index. If no clip starts later, the
            // dragged clip is appended.
            int newInsertIndex = -1;
            //shift后续的clip index
            for (int j = 0; j < toTrackClips.size(); j++) {
                ClipModel nearByClip = toTrackClips.get(j);
                if (nearByClip != null) {
                    if (newInsertIndex < 0) {
                        if (nearByClip.getInPoint() > start) {
                            newInsertIndex = j;
                            //找到dragView真实的新oldIndex 即放入位置
                            dragView.setTrackIndex(newTrackIndex);
                            dragView.setClipInTrackIndex(newInsertIndex);
                        }
                    }
                    if (newInsertIndex >= 0) {
                        nearByClip.setClipIndex(j + 1);
                        //找到wrapper 更新它的oldIndex
                        ClipViewWrapper wrapper = clipViewMap.get(nearByClip).get();
                        //刷新
                        if (wrapper != null) {
                            wrapper.setClipInTrackIndex(j + 1);
                        }
                    }
                }
            }
            ClipModel oldDragModel = dragView.getRelativeData();
            if (newInsertIndex == -1) {
                //把放在了最后
                dragView.setTrackIndex(newTrackIndex);
                newInsertIndex = toTrackClips.size();
                dragView.setClipInTrackIndex(newInsertIndex);
                oldDragModel.setClipIndex(newInsertIndex);
            }
            //移动index到正确位置
            toTrackClips.add(newInsertIndex, oldDragModel);
        } else {
            //该轨道需要新生成
            ArrayList<ClipModel> newTrackClips = new ArrayList<>();
            // No list existed for the target key, so a new track is created holding only the
            // dragged model, at index 0.
            ClipModel oldDragModel = dragView.getRelativeData();
            oldDragModel.setTrackIndex(newTrackIndex);
            oldDragModel.setClipIndex(0);
            newTrackClips.add(oldDragModel);

            //变更
            dragView.setTrackIndex(newTrackIndex);
            dragView.setClipInTrackIndex(0);
            clipSparseArray.put(newTrackIndex, newTrackClips);
        }
        return rect;
    }

    /**
     * Constrains a dragged clip's rectangle. Horizontally it is kept between time 0 and the
     * timeline end, or else snapped to nearby edges. Vertically it is rounded to the nearest track
     * row and kept within trackCount rows. The rect is modified and returned.
     */
    @Override
    public Rect getClipBounds(ClipViewWrapper dragView, Rect rect) {
        int paddingLeft = ScreenUtils.getScreenWidth() >> 1;
        // scrollMax is the pixel x of the timeline end, including the half-screen padding.
        int scrollMax = (int) (paddingLeft + ZoomUtil.getInstance().timeToScaledPixels(mITimeline.getDuration()));
        if (rect.left < paddingLeft) {
            //左边界检测
            rect.left = paddingLeft;
            rect.right = rect.left + dragView.getContentWidth();
        } else if (rect.right > scrollMax) {
            rect.right = scrollMax;
            rect.left = rect.right - dragView.getContentWidth();
        } else {
            // 移动状态下，提供吸附功能
            long milliseconds = ZoomUtil.getInstance().pixelsToScaledTime(rect.left - (ScreenUtils.getScreenWidth() >> 1));
            long left = dragView.getRelativeData().getInPoint();
            long duration = dragView.getRelativeData().getAdjustDuration();
            long rightOut = mITimeline.getDuration() - duration;
            ZoomUtil zoomUtil = ZoomUtil.getInstance();
            long newLeft = left;
            // Left edge: candidate in points lie between 0 and rightOut, the latest in point that
            // still fits the clip before the timeline end. The offset from the model's in point is
            // snapped against them.
            ArrayList<Long> leftSnapPoints = collectSnapPoints(0, rightOut);
            long leftOffset = milliseconds - newLeft;
            //左边缘吸附
            long finalOffset = snapToPoints(leftSnapPoints, newLeft, leftOffset, true);
            newLeft += finalOffset;
            newLeft = zoomUtil.timeToScaledPixels(newLeft);
            rect.left = (int) (newLeft + (ScreenUtils.getScreenWidth() >> 1));

            //右边缘吸附，吸附到时以右边缘的结果为准
            long rightOffset = 0 + duration;
            ArrayList<Long> rightSnapPoints = collectSnapPoints(rightOffset, rightOut + duration);
            finalOffset = snapToPoints(rightSnapPoints, left + duration, leftOffset, false);
            if (leftOffset != finalOffset) {
                newLeft = left + finalOffset;
                newLeft = ZoomUtil.getInstance().timeToScaledPixels(newLeft);
                rect.left = (int) (newLeft + (ScreenUtils.getScreenWidth() >> 1));
            }
        }

        //接下来处理vertical Offset的四舍五入，吸附到最近的轨道
        int y = (rect.top + ((ClipViewFactory.getSeparatorHeight() + ClipViewFactory.getDefaultTrackHeight()) >> 1)) / (ClipViewFactory.getSeparatorHeight() + ClipViewFactory.getDefaultTrackHeight());
        // Row snapping: adding half a row before the integer division rounds to the nearest row.
        // Example: separator 8 and height 40 make a row of 48; top 70 gives (70+24)/48 = 1, so top
        // becomes 48.
        y *= (ClipViewFactory.getSeparatorHeight() + ClipViewFactory.getDefaultTrackHeight());
        rect.top = y;
        rect.bottom = rect.top + ClipViewFactory.getDefaultTrackHeight();
        // tail is the bottom of the last allowed row. With trackCount 7 and the sizes above it is
        // 48*7-8 = 328.
        int tail = (ClipViewFactory.getSeparatorHeight() + ClipViewFactory.getDefaultTrackHeight()) * trackCount - ClipViewFactory.getSeparatorHeight();
        if (rect.top < 0) {
            rect.top = 0;
            rect.bottom = rect.top + ClipViewFactory.getDefaultTrackHeight();
        } else if (rect.bottom > tail) {
            rect.bottom = tail;
            rect.top = rect.bottom - ClipViewFactory.getDefaultTrackHeight();
        }
        return rect;
    }

    /**
     * Live feedback while an edge moves, given only when clipAdjustListener is set. For a
     * main-track clip, the views of the clips before it are shifted by offset divided by the
     * clip's speed, placed handleWidth left of that time, and relaid out. On other tracks the
     * listener gets a tick time one pixel's worth past the moved in point. Example: speed 2 and
     * offset 100000 shift by 50000.
     */
    @Override
    public void onAdjustProgress(ClipViewWrapper dragView, long offset) {
        SparseArray<ArrayList<ClipModel>> clipSparseArray = clipTracks;

        if (clipAdjustListener != null) {
            ClipModel relativeData = dragView.getRelativeData();
            //重置主轨道前面item的位置
            if (relativeData.isMainTrack()) {
                ArrayList<ClipModel> mainTrack = clipSparseArray.get(0);
                if (mainTrack != null) {
                    for (int i = relativeData.getClipIndex() - 1; i >= 0; i--) {
                        ClipModel nearTrackClip = mainTrack.get(i);
                        WeakReference<ClipViewWrapper> ref = clipViewMap.get(nearTrackClip);
                        if (ref != null) {
                            ClipViewWrapper w = ref.get();
                            ClipModel model = w.getRelativeData();
                            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) w.getLayoutParams();
                            lp.leftMargin = (int) (((ScreenUtils.getScreenWidth() >> 1)) + ZoomUtil.getInstance().timeToScaledPixels((long) (model.getInPoint() + offset / relativeData.getSpeed()))) - ClipViewWrapper.handleWidth;
                        }
                    }
                    timelineLayout.requestLayout();
                }
            } else {
                clipAdjustListener.onAdjustTick((long) (relativeData.getInPoint() + offset / relativeData.getSpeed() + ZoomUtil.getInstance().pixelsToScaledTime(1L)));
            }
        }
    }

    /**
     * Right-edge counterpart. Main-track clips after the trimmed one are shifted by offset divided
     * by the speed, and other tracks report a seek time one pixel's worth before the new out
     * point. Nothing happens without clipAdjustListener, or when the main track list is missing.
     */
    @Override
    public void onAdjustFinish(ClipViewWrapper dragView, long offset) {
        SparseArray<ArrayList<ClipModel>> clipSparseArray = clipTracks;

        if (clipAdjustListener != null) {
            ClipModel relativeData = dragView.getRelativeData();
            //重置主轨道后面item的位置
            if (relativeData.isMainTrack()) {
                ArrayList<ClipModel> mainTrack = clipSparseArray.get(0);
                if (mainTrack == null) {
                    return;
                }
                for (int i = relativeData.getClipIndex() + 1; i < mainTrack.size(); i++) {
                    ClipModel nearTrackClip = mainTrack.get(i);
                    WeakReference<ClipViewWrapper> ref = clipViewMap.get(nearTrackClip);
                    if (ref != null) {
                        ClipViewWrapper w = ref.get();
                        if (w == null) {
                            continue;
                        }
                        ClipModel model = w.getRelativeData();
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) w.getLayoutParams();
                        lp.leftMargin = (int) (((ScreenUtils.getScreenWidth() >> 1)) + ZoomUtil.getInstance().timeToScaledPixels((long) (model.getInPoint() + offset / relativeData.getSpeed()))) - ClipViewWrapper.handleWidth;
                    }
                }
                timelineLayout.requestLayout();
            } else {
                clipAdjustListener.onAdjustSeek((long) ((relativeData.getInPoint() + relativeData.getAdjustDuration()) + offset / relativeData.getSpeed() - ZoomUtil.getInstance().pixelsToScaledTime(1L)));
            }
        }
    }

    /**
     * Commits a left-edge trim: trim in grows by offset, while timeline positions move by
     * offset/speed. Non-main clips of the listed types update their duration, in point, underlying
     * clip and effect directly; other non-main types hand the trim to the clip's setTrimInPoint.
     * The new in point becomes a snap edge and the view scrolls to it. Main-track video clips only
     * set the image trim in. Notification, scrolling, isDragging release, icon refresh and
     * dragState follow.
     */
    @Override
    public void onLeftEdgeMoved(ClipViewWrapper dragView, long offset) {
        ClipModel clip = dragView.getRelativeData();
        long newTrimIn = clip.getTrimIn() + offset;
        clip.setTrimIn(newTrimIn);

        if (!clip.isMainTrack()) {
            if (clip.getType() == 2
                    || clip.getType() == 6
                    || clip.getType() == 5
                    || clip.getType() == 12
                    || clip.getType() == 7
                    || clip.getType() == 4
                    || clip.getType() == 10
                    || clip.getType() == 11) {
                if (clip.getType() != 11) {
                    // Example: offset 200000 at speed 2 moves the in point later by 100000 and
                    // shortens the real duration by 100000; type 11 keeps its real duration.
                    clip.setRealDuration((long) (clip.getRealDuration() - offset / clip.getSpeed()));
                }
                clip.setInPoint((long) (clip.getInPoint() + offset / clip.getSpeed()));
                if (clip.getType() == 2) {
                    //视频类型如果改变InPoint需要刷新Meicam移动持续入点
                    MeicamVideoClip meicamClip = (MeicamVideoClip) clip.getClip();
                    long inPoint = (long) (meicamClip.getInPoint() + offset / clip.getSpeed());
                    ((MeicamVideoTrack) mITimeline.getVideoTrack(clip.getTrackIndex())).changeInPoint(clip.getClipIndex(), inPoint);
                    meicamClip.setTrimIn(meicamClip.getTrimIn() + offset);
                    meicamClip.setInPoint(inPoint);
                }
                BaseVideoFx effect = clip.getVideoFx();
                if (effect != null) {
                    effect.setInTime((long) (effect.getInTime() + offset / clip.getSpeed()));
                }
            } else {
                // Other types let the underlying clip apply the trim and copy its resulting in
                // point back to the model.
                if (clip.getClip() != null) {
                    clip.getClip().setTrimInPoint(newTrimIn, clip.isMainTrack());
                    clip.setInPoint(clip.getClip().getInPoint());
                }
            }
            edgePoints.add(clip.getInPoint());
            // One pixel past the in point, so the scroll lands just inside the trimmed clip's
            // start.
            int position = (int) ZoomUtil.getInstance().timeToScaledPixels(clip.getInPoint()) + 1;
            timelineLayout.scrollHorizontalStart(position);
        } else {
            if (clip.getType() == 2) {
                if (clip.getClip() instanceof IVideoClip) {
                    ((IVideoClip) clip.getClip()).setImageTrimIn(newTrimIn);
                }
            }
        }

        Debugger.e("TimelineViewModel", "inPoint = " + clip.getInPoint()
                + ", trimIn = " + clip.getTrimIn() + ", trimOut = " + clip.getTrimOut()
                + ", adjustDuration = " + clip.getAdjustDuration()
                + ", realDuration" + clip.getRealDuration());
        //更新UI
        if (clipChangeListener != null) {
            clipChangeListener.onClipChanged(dragView, dragView.getTrackIndex(), dragView.getClipInTrackIndex(), clip, offset, true);
        }

        if (clip.isMainTrack()) {
            // For main-track clips the scroll waits for a posted task and then an idle moment, so
            // it runs after the messages already queued. isDragging is cleared 250 ms after that
            // scroll starts, so onScrollTo and selectClipIndexAt ignore the scroll it causes.
            timelineLayout.post(new Runnable() {
                @Override
                public void run() {
                    timelineLayout.postIdleHandler(new MessageQueue.IdleHandler() {
                        @Override
                        public boolean queueIdle() {
                            //更新像素偏移至片段前端
                            int position = (int) ZoomUtil.getInstance().timeToScaledPixels(clip.getInPoint()) + 1;
                            fitScrollPosition(position);
                            timelineLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isDragging = false;
                                }
                            }, 250);
                            return false;
                        }
                    });
                }
            });
        } else {
            isDragging = false;
        }

        // Redraws the icons of the trimmed clip's view, then publishes the committed trim.
        refreshClipWrapperAt(clip);
        dragState.setValue(new DragState(true, 2, clip));
    }

    /**
     * Commits a right-edge trim: trim out grows by offset. Non-main clips of the listed types
     * extend the real duration and effect out time by offset/speed and the underlying clip's trim
     * out by offset; other non-main types hand the new trim out to setTrimOutPoint. The new out
     * point becomes a snap edge and the view scrolls one pixel inside it. Main-track clips only
     * get the notification, the deferred scroll and the refresh.
     */
    @Override
    public void onRightEdgeMoved(ClipViewWrapper dragView, long offset) {
        ClipModel clip = dragView.getRelativeData();
        long newTrimOut = clip.getTrimOut() + offset;
        clip.setTrimOut(newTrimOut);
        if (!clip.isMainTrack()) {
            if (clip.getType() == 2
                    || clip.getType() == 6
                    || clip.getType() == 5
                    || clip.getType() == 12
                    || clip.getType() == 7
                    || clip.getType() == 4
                    || clip.getType() == 10
                    || clip.getType() == 11) {
                if (clip.getType() != 11) {
                    clip.setRealDuration((long) (clip.getRealDuration() + offset / clip.getSpeed()));
                }
                if (clip.getClip() != null) {
                    clip.getClip().setTrimOutPoint(clip.getClip().getTrimOut() + offset, clip.isMainTrack());
                }
                BaseVideoFx effect = clip.getVideoFx();
                if (effect != null) {
                    effect.setOutTime((long) (effect.getOutTime() + offset / clip.getSpeed()));
                }
            } else {
                if (clip.getClip() != null) {
                    clip.getClip().setTrimOutPoint(newTrimOut, clip.isMainTrack());
                    clip.setInPoint(clip.getClip().getInPoint());
                }
            }

            edgePoints.add(clip.getInPoint() + clip.getAdjustDuration());
            int position = (int) ZoomUtil.getInstance().timeToScaledPixels(clip.getInPoint() + clip.getAdjustDuration()) - 1;
            timelineLayout.scrollHorizontalStart(position);
        }

        Debugger.e("TimelineViewModel", "inPoint = " + clip.getInPoint()
                + ", trimIn = " + clip.getTrimIn() + ", trimOut = " + clip.getTrimOut()
                + ", adjustDuration = " + clip.getAdjustDuration()
                + ", realDuration" + clip.getRealDuration());
        //更新UI
        if (clipChangeListener != null) {
            clipChangeListener.onClipChanged(dragView, dragView.getTrackIndex(), dragView.getClipInTrackIndex(), clip, offset, false);
        }
        if (clip.isMainTrack()) {
            timelineLayout.post(new Runnable() {
                @Override
                public void run() {
                    timelineLayout.postIdleHandler(new MessageQueue.IdleHandler() {
                        @Override
                        public boolean queueIdle() {
                            //更新像素偏移至片段末端
                            int position = (int) ZoomUtil.getInstance().timeToScaledPixels(clip.getInPoint() + clip.getAdjustDuration()) - 1;
                            fitScrollPosition(position);
                            timelineLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isDragging = false;
                                }
                            }, 250);
                            return false;
                        }
                    });
                }
            });
        } else {
            isDragging = false;
        }

        refreshClipWrapperAt(clip);
        dragState.setValue(new DragState(false, 2, clip));
    }

    public void setClipChangeListener(IClipChangeListener clipChangeListener) {
        this.clipChangeListener = clipChangeListener;
    }

    /**
     * Posted selection by exact in point. A negative track or time re-applies performSelect to the
     * current selection; otherwise the first clip on the track whose in point equals time is
     * selected through its wrapper. A clip without a live view ends the search with no change.
     */
    public void selectClipAtTime(int trackIndex, long time, boolean isSelected) {
        timelineLayout.post(new Runnable() {
            @Override
            public void run() {
                SparseArray<ArrayList<ClipModel>> clipSparseArray = clipTracks;
                if (trackIndex < 0 || time < 0) {
                    if (selectedClip != null) {
                        WeakReference<ClipViewWrapper> ref = clipViewMap.get(selectedClip);
                        if (ref == null) {
                            return;
                        }
                        ClipViewWrapper wrapper = ref.get();
                        if (wrapper != null) {
                            wrapper.performSelect(isSelected);
                        }
                    }
                } else {
                    ArrayList<ClipModel> clips = clipSparseArray.get(trackIndex);
                    if (clips != null) {
                        for (ClipModel clip : clips) {
                            if (time == clip.getInPoint()) {
                                WeakReference<ClipViewWrapper> ref = clipViewMap.get(clip);
                                if (ref == null) {
                                    return;
                                }
                                ClipViewWrapper wrapper = ref.get();
                                if (wrapper != null) {
                                    wrapper.performSelect(isSelected);
                                }
                                return;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * selectedClip is the clip treated as selected; selectedKeyFrameTime is the in point of the
     * selected key frame, or -1 when there is none; focusTime is the time under the centre line,
     * set by layoutClips and onScrollTo.
     */
    private ClipModel selectedClip;
    private long selectedKeyFrameTime = -1L;
    private long focusTime;

    /**
     * Posted selection by track and list index. The selection is cleared at once and set again
     * only when the task finds the clip with a live view. Before the select, the first key frame
     * near focusTime becomes selectedKeyFrameTime; if none is near, the previous value is kept.
     */
    public void selectClipAt(int trackIndex, int index, boolean isOnlySelect) {
        selectedClip = null;
        timelineLayout.post(new Runnable() {
            @Override
            public void run() {
                SparseArray<ArrayList<ClipModel>> clipSparseArray = clipTracks;
                if (trackIndex < 0 || index < 0) {
                    if (selectedClip != null) {
                        WeakReference<ClipViewWrapper> ref = clipViewMap.get(selectedClip);
                        if (ref == null) {
                            return;
                        }
                        ClipViewWrapper wrapper = ref.get();
                        if (wrapper != null) {
                            wrapper.performSelect(isOnlySelect);
                        }
                    }
                } else {
                    ArrayList<ClipModel> clips = clipSparseArray.get(trackIndex);
                    if (clips != null && index < clips.size()) {
                        ClipModel clip = clips.get(index);
                        if (clip != null) {
                            WeakReference<ClipViewWrapper> ref = clipViewMap.get(clip);
                            if (ref == null) {
                                return;
                            }
                            if (clip.getClip() != null) {
                                List<BaseKeyFrameInfo> keyFrameInfoList = clip.getClip().getKeyFrameList();
                                if (keyFrameInfoList != null && keyFrameInfoList.size() > 0) {
                                    for (BaseKeyFrameInfo keyFrameInfo : keyFrameInfoList) {
                                        // Both sides are clip-relative: the focus offset from the
                                        // clip's in point is compared with the key frame's offset
                                        // from the trim in. Example: in point 1000000 and focus
                                        // 1300000 give 300000, and a key frame at 800000 with trim
                                        // in 500000 also gives 300000; KeyFrameUtil decides
                                        // whether they count as near at the current zoom.
                                        if (KeyFrameUtil.isNearInZoomView(focusTime - clip.getInPoint(), keyFrameInfo.getInPoint() - clip.getTrimIn())) {
                                            selectedKeyFrameTime = keyFrameInfo.getInPoint();
                                            break;
                                        }
                                    }
                                }
                            }
                            ClipViewWrapper wrapper = ref.get();
                            if (wrapper != null) {
                                wrapper.setSelectKeyframeInPoint(selectedKeyFrameTime);
                                wrapper.performSelect(isOnlySelect);
                            }
                            selectedClip = clip;
                        }
                    }
                }
            }
        });
    }

    /**
     * Entry point for selection changes from wrappers and from empty-area taps (wrapper null).
     * Wrappers with selection disabled are ignored. Otherwise selectedClip follows isSelect, and
     * the primary listener is told before the added ones.
     */
    @Override
    public void onSelect(ClipViewWrapper wrapper, boolean isSelect, ClipModel clip) {
        if (wrapper != null && !wrapper.isSelectEnabled()) {
            return;
        }
        if (isSelect) {
            selectedClip = clip;
        } else {
            selectedClip = null;
        }

        if (selectListener != null) {
            selectListener.onSelect(wrapper, isSelect, clip);
        }
        for (OnSelectListener listener : selectListeners) {
            listener.onSelect(wrapper, isSelect, clip);
        }
    }

    /**
     * Only the primary listener answers; the result is false when none is set.
     */
    @Override
    public boolean onSelectAt(ClipViewWrapper wrapper, boolean multiTouch, ClipModel clip, float x) {
        if (selectListener != null) {
            return selectListener.onSelectAt(wrapper, multiTouch, clip, x);
        }
        return false;
    }

    /**
     * A wrapper with selection disabled is refused before the listener is asked, and having no
     * listener also means false.
     */
    @Override
    public boolean canSelect(ClipViewWrapper wrapper, ClipModel clip) {
        if (wrapper != null && !wrapper.isSelectEnabled()) {
            return false;
        }
        if (selectListener != null) {
            return selectListener.canSelect(wrapper, clip);
        }
        return false;
    }

    @Override
    public void onDeselect(ClipViewWrapper wrapper, ClipModel clip) {
        if (selectListener != null) {
            selectListener.onDeselect(wrapper, clip);
        }
    }

    //限制左边缘的拖动偏移
    @Override
    public long clampLeftEdge(ClipViewWrapper dragView, long offset) {
        // Limits a proposed left-edge offset; a positive offset moves the edge right and shortens
        // the clip. Rightward moves snap and then keep at least 100000 of duration. Leftward moves
        // on the main track snap and stop where trim in would reach 0. On other tracks they stop
        // at the previous clip's out point or at the limit set by the smaller of trim in and in
        // point, whichever is closer. 10000 acts as a tolerance in these checks.
        SparseArray<ArrayList<ClipModel>> clipSparseArray = clipTracks;

        //避免无效计算
        if (offset == 0) {
            return offset;
        }

        long finalOffset = offset;
        ClipModel dragClip = dragView.getRelativeData();

        //左边界裁剪右移
        if (finalOffset > 0) {
            finalOffset = snapToPoints(leftSnapPoints, dragClip.getInPoint(), finalOffset, true);
            //保证时长不小于最小时长
            if ((dragClip.getAdjustDuration() - finalOffset - 10000L) <= 100000L) {
                finalOffset = dragClip.getAdjustDuration() - 100000L;
            }
            return finalOffset;
        }

        //左边界裁剪左移
        if (dragClip.isMainTrack()) {
            finalOffset = snapToPoints(leftSnapPoints, dragClip.getInPoint(), finalOffset, true);
            //入点不能小于0
            if ((dragClip.getTrimIn() + dragClip.getSpeed() * finalOffset) - 10000.0 <= 0) {
                finalOffset = (long) -(dragClip.getTrimIn() / dragClip.getSpeed());
            }
            return finalOffset;
        }

        int index = clipSparseArray.indexOfKey(dragClip.getTrackIndex());
        if (index < 0) {
            return finalOffset;
        }
        ArrayList<ClipModel> trackClips = clipSparseArray.valueAt(index);
        if (trackClips != null) {
            ClipModel preTrackClip = null;
            //寻找左侧邻居
            if (dragClip.getClipIndex() >= 1) {
                for (ClipModel nearbyClip : trackClips) {
                    if (nearbyClip.getClipIndex() == (dragClip.getClipIndex() - 1)) {
                        preTrackClip = nearbyClip;
                        break;
                    }
                }
            }
            // leftWindow is how far this edge may move left: the smaller of the clip's trim in and
            // its in point.
            long leftWindow = Math.min(dragClip.getTrimIn(), dragClip.getInPoint());
            if (preTrackClip != null) {
                //与前片段出点之间的距离
                long lastTrackIn = dragClip.getInPoint() - (preTrackClip.getInPoint() + preTrackClip.getAdjustDuration());
                // When the gap to the previous clip's out point is within leftWindow, the
                // neighbour is the limit. A move reaching it aligns the in point to that out
                // point, and a shorter one is snapped. Example: gap 30000 and offset -50000 give
                // -30000.
                if (leftWindow >= lastTrackIn) {
                    //判断移动后的入点是否会和前方片段发生碰撞
                    if (lastTrackIn + offset <= 0) {
                        //对齐入点和前片段出点
                        finalOffset = (preTrackClip.getInPoint() + preTrackClip.getAdjustDuration()) - dragClip.getInPoint();
                    } else {
                        finalOffset = snapToPoints(leftSnapPoints, dragClip.getInPoint(), finalOffset, true);
                    }
                } else if (leftWindow >= 0) {
                    if (leftWindow + offset <= 0) {
                        finalOffset = -leftWindow;
                    } else {
                        finalOffset = snapToPoints(leftSnapPoints, dragClip.getInPoint(), finalOffset, true);
                    }
                }
            } else {
                // No left neighbour: the offset is snapped first and then kept within leftWindow.
                finalOffset = snapToPoints(leftSnapPoints, dragClip.getInPoint(), finalOffset, true);
                if (leftWindow + finalOffset <= 0) {
                    finalOffset = -leftWindow;
                }
            }
        }
        return finalOffset;
    }

    //限制右边缘的拖动偏移
    @Override
    public long clampRightEdge(ClipViewWrapper dragView, long offset) {
        // Limits a proposed right-edge offset; a positive offset lengthens the clip. Shrinking
        // snaps and keeps at least EDGE_MIN_DURATION. Lengthening a main-track clip snaps and,
        // except for type 2, stops where trim out reaches the media length. Lengthening on other
        // tracks stops at the next clip's in point, the timeline end or the end of the media,
        // whichever limit applies first.
        SparseArray<ArrayList<ClipModel>> clipSparseArray = clipTracks;
        //避免无效计算
        if (offset == 0) {
            return offset;
        }
        //吸附
        long finalOffset = offset;
        ClipModel dragClip = dragView.getRelativeData();

        if (finalOffset < 0) {
            long rightIn = dragClip.getInPoint() + dragClip.getAdjustDuration();
            finalOffset = snapToPoints(rightSnapPoints, rightIn, finalOffset, false);
            // Example: duration 180000 and offset -75000 give 95000 after the tolerance, which is
            // at or below 100000, so the offset becomes -80000.
            if (dragClip.getAdjustDuration() + finalOffset - 10000L <= EDGE_MIN_DURATION) {
                //持续时间保底
                finalOffset = EDGE_MIN_DURATION - dragClip.getAdjustDuration();
            }
            return finalOffset;
        } else {
            if (dragClip.isMainTrack()) {
                long rightIn = dragClip.getInPoint() + dragClip.getAdjustDuration();
                finalOffset = snapToPoints(rightSnapPoints, rightIn, finalOffset, false);
                // Type 2 main-track clips return the snapped offset without the media-length
                // check.
                if (dragClip.getType() == 2) {
                    return finalOffset;
                }
                //防止出点超过素材的实际时长
                if (dragClip.getRealDuration() * dragClip.getSpeed() - dragClip.getTrimOut() - 10000.0 <= finalOffset * dragClip.getSpeed()) {
                    // Trim out may reach realDuration*speed. Example: real duration 1000000, speed
                    // 1, trim out 900000 and offset 95000: the 100000 of room minus the 10000
                    // tolerance is 90000, at or below 95000, so the offset becomes 100000.
                    finalOffset = (long) ((dragClip.getRealDuration() * dragClip.getSpeed() - dragClip.getTrimOut()) / dragClip.getSpeed());
                }
                return finalOffset;
            }
        }
        {
            // Reached only when a non-main clip is lengthened, because the two earlier branches
            // return.
            int index = clipSparseArray.indexOfKey(dragClip.getTrackIndex());
            if (index < 0) {
                return finalOffset;
            }
            ArrayList<ClipModel> trackClips = clipSparseArray.valueAt(index);
            if (trackClips != null) {
                ClipModel nextTrackClip = null;
                //寻找右侧邻居
                int nextIndex = dragClip.getClipIndex() + 1;
                if (nextIndex < trackClips.size()) {
                    for (ClipModel nearbyClip : trackClips) {
                        if (nearbyClip.getClipIndex() == nextIndex) {
                            nextTrackClip = nearbyClip;
                            break;
                        }
                    }
                }
                //剩余可延长的时长
                long rightPos = dragClip.getRealDuration() - dragClip.getTrimOut();
                // rightPos is the media left after trim out. When the gap to the next clip is no
                // larger than its magnitude, the gap is the limit; otherwise the media is, and a
                // negative rightPos returns the offset unchanged. Example: gap 40000, rightPos
                // 100000 and offset 60000 give 40000.
                if (nextTrackClip != null) {
                    //与后片段入点之间的距离
                    long nextLeft = (nextTrackClip.getInPoint()) - (dragClip.getInPoint() + dragClip.getAdjustDuration());
                    if (Math.abs(rightPos) >= nextLeft) {
                        //需要判断右移的距离可不可以在当前空间内
                        if (nextLeft - finalOffset <= 0) {
                            finalOffset = nextLeft;
                        } else {
                            long rightIn = dragClip.getInPoint() + dragClip.getAdjustDuration();
                            finalOffset = snapToPoints(rightSnapPoints, rightIn, finalOffset, false);
                        }
                    } else {
                        if (rightPos < 0) {
                            return finalOffset;
                        }
                        if (finalOffset <= rightPos) {
                            long rightIn = dragClip.getInPoint() + dragClip.getAdjustDuration();
                            finalOffset = snapToPoints(rightSnapPoints, rightIn, finalOffset, false);
                        } else {
                            finalOffset = rightPos;
                        }
                    }
                } else {
                    //右侧没有片段，只需要考虑到时间轴末尾的空间
                    long nextWindow = mITimeline.getDuration() - (dragClip.getInPoint() + dragClip.getAdjustDuration());
                    // Same rules, with the distance to the timeline end in place of the gap to the
                    // next clip.
                    if (Math.abs(rightPos) >= nextWindow) {
                        //需要判断右移的距离可不可以在当前空间内
                        if (nextWindow - finalOffset <= 0) {
                            finalOffset = nextWindow;
                        } else {
                            long rightIn = dragClip.getInPoint() + dragClip.getAdjustDuration();
                            finalOffset = snapToPoints(rightSnapPoints, rightIn, finalOffset, false);
                        }
                    } else {
                        if (rightPos < 0) {
                            return finalOffset;
                        }
                        if (finalOffset <= rightPos) {
                            long rightIn = dragClip.getInPoint() + dragClip.getAdjustDuration();
                            finalOffset = snapToPoints(rightSnapPoints, rightIn, finalOffset, false);
                        } else {
                            finalOffset = rightPos;
                        }
                    }
                }
            }
        }
        return finalOffset;
    }

    @Override
    public void onAdjustStart(ClipViewWrapper dragView) {
        isDragging = true;
        snapDistance = (int) (EDGE_MIN_DURATION / ZoomUtil.getInstance().getScale());
        ClipModel dragClip = dragView.getRelativeData();
        edgePoints.remove(Long.valueOf(dragClip.getInPoint()));
        if (clipAdjustListener != null)
            clipAdjustListener.onAdjustBegin();
        if (dragClip.isMainTrack()) {
            //附近的裁剪点仅屏幕中心
            leftSnapPoints = new ArrayList<>();
            leftSnapPoints.add(getScrollTime());
            return;
        }
        leftSnapPoints = collectSnapPoints(0, dragClip.getInPoint() + dragClip.getAdjustDuration());
        dragState.setValue(new DragState(true, 1, dragClip));
    }

    @Override
    public void onAdjustEnd(ClipViewWrapper dragView) {
        // Right-edge counterpart: it removes one copy of the out point, and non-main clips collect
        // points from the wrapper's in point to the timeline end.
        isDragging = true;
        snapDistance = (int) (EDGE_MIN_DURATION / ZoomUtil.getInstance().getScale());
        ClipModel dragClip = dragView.getRelativeData();
        edgePoints.remove(Long.valueOf(dragClip.getInPoint() + dragClip.getAdjustDuration()));
        if (clipAdjustListener != null)
            clipAdjustListener.onAdjustDone();
        if (dragClip.isMainTrack()) {
            //附近的裁剪点仅屏幕中心
            rightSnapPoints = new ArrayList<>();
            rightSnapPoints.add(getScrollTime());
            return;
        }
        rightSnapPoints = collectSnapPoints(dragView.getInPoint(), mITimeline.getDuration());
        dragState.setValue(new DragState(false, 1, dragClip));
    }

    //收集范围内的吸附点，相互靠得太近的点只保留一个
    public ArrayList<Long> collectSnapPoints(long min, long max) {
        // Widens [min, max] by EDGE_MIN_DURATION on each side. It keeps the edge points in range
        // in edgePoints order, dropping any within NEARBY of one already kept, then adds the
        // scroll time under the same rules. Example: 1000000, 1030000 and 1200000, all in range,
        // yield 1000000 and 1200000.
        min -= EDGE_MIN_DURATION;
        max += EDGE_MIN_DURATION;
        ArrayList<Long> points = new ArrayList<>();
        boolean allow = true;
        for (Long e : edgePoints) {
            allow = true;
            if (e >= min && e <= max) {

                for (Long point : points) {
                    if (Math.abs(point - e) <= NEARBY) {
                        allow = false;
                        break;
                    }
                }

                if (allow) {
                    points.add(e);
                }
            }
        }

        long time = getScrollTime();
        if (time >= min && time <= max) {
            allow = true;
            for (Long point : points) {
                if (Math.abs(point - time) <= NEARBY) {
                    allow = false;
                    break;
                }
            }

            if (allow) {
                points.add(time);
            }
        }

        return points;
    }

    /**
     * Returns the offset that puts start+offset exactly on the first point within snapDistance, or
     * the offset unchanged. Example: start 1000000, offset 180000, point 1200000 and snapDistance
     * 50000 give 200000. The side's vibrated flag makes the 100 ms vibration fire once per entry
     * into a snap range.
     */
    public long snapToPoints(ArrayList<Long> points, long start, long offset, boolean isLeft) {
        long selfX = start + offset;
        boolean vibrated = isLeft ? leftVibrated : rightVibrated;
        for (long baseX : points) {
            if (selfX <= baseX + snapDistance && selfX >= baseX - snapDistance) {
                //x轴吸附
                //震动
                if (vibrator.hasVibrator() && !vibrated) {
                    vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                    if (isLeft) {
                        leftVibrated = true;
                    } else {
                        rightVibrated = true;
                    }
                }
                return baseX - start;
            }
        }
        // set vibrate false
        if (isLeft) {
            leftVibrated = false;
        } else {
            rightVibrated = false;
        }
        return offset;
    }

    @Override
    public void onDragOver(ClipViewWrapper wrapper, int newTrackIndex, int insertClipIndex, ClipModel dragClip) {
        snapDistance = (int) (EDGE_MIN_DURATION / ZoomUtil.getInstance().getScale());
        if (vibrator.hasVibrator()) {
            vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        }
        edgePoints.remove(Long.valueOf(dragClip.getInPoint()));
        edgePoints.remove(Long.valueOf(dragClip.getInPoint() + dragClip.getAdjustDuration()));
    }

    @Override
    public void onDrop(ClipViewWrapper wrapper, int oldTrackIndex, int newTrackIndex, int oldClipIndex, int newClipIndex, long scrollTime, ClipModel dragClip) {
        SparseArray<ArrayList<ClipModel>> clipSparseArray = clipTracks;

        if (clipChangeListener != null) {
            //swap
            int realDragTrackIndex = clipSparseArray.indexOfKey(newTrackIndex);
            if (realDragTrackIndex < 0) {
                return;
            }
            //需要在swap的时候判断重叠
            ArrayList<ClipModel> realTrackClips = clipSparseArray.valueAt(realDragTrackIndex);
            if (newClipIndex > 0) {
                ClipModel leftClip = realTrackClips.get(newClipIndex - 1);
                // Example: a left neighbour starting at 0 and lasting 2000000, with a drop at
                // 1990000, moves the drop time to 2010000.
                if (leftClip != null && (leftClip.getInPoint() + leftClip.getAdjustDuration()) >= scrollTime) {
                    scrollTime = leftClip.getInPoint() + leftClip.getAdjustDuration() + 10000L;
                }
            }
            ClipModel newClip = clipChangeListener.resolveClip(wrapper, oldTrackIndex, newTrackIndex, oldClipIndex, newClipIndex, scrollTime, dragClip);
            if (newClip == null) {
                Debugger.e("TimelineViewModel", "error position");
                return;
            }
            newClip.setTrackIndex(newTrackIndex);
            // remove(int) removes by position here, not by object.
            realTrackClips.remove(newClipIndex);
            realTrackClips.add(newClipIndex, newClip);

            //校准wrapper
            wrapper.setRelativeData(newClip);

            //替换
            clipViewMap.remove(dragClip);
            clipViewMap.put(newClip, new WeakReference<>(wrapper));
            //smooth
            wrapper.post(new Runnable() {
                @Override
                public void run() {
                    timelineLayout.smoothScrollVerticalTo(wrapper.getTop());
                }
            });

            edgePoints.add(newClip.getInPoint());
            edgePoints.add(newClip.getInPoint() + newClip.getAdjustDuration());
        }
    }

    public void setSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Smooth scroll that puts the time one pixel past the centre line.
     */
    public void scrollToTime(long newTime) {
        timelineLayout.smoothScrollHorizontalTo((int) ZoomUtil.getInstance().timeToScaledPixels(newTime) + 1);
    }

    /**
     * Posted reselection by track and exact in point. isDragging stays set until 250 ms after the
     * task runs, so the scrolls it triggers neither drop the selection in onScrollTo nor change
     * the sub-selection. The task marks each live wrapper selected or not, brings the selected
     * clip into view and picks its key frame near focusTime.
     */
    public void updateSelection(int selectTrack, long selectPTS, boolean isSelect) {
        isDragging = true;
        selectedClip = null;
        //取消之前的任务
        if (pendingSelectTask != null) {
            timelineLayout.removeCallbacks(pendingSelectTask);
        }
        pendingSelectTask = new Runnable() {
            @Override
            public void run() {
                SparseArray<ArrayList<ClipModel>> clipSparseArray = clipTracks;
                int trackCount = clipSparseArray.size();
                for (int i = 0; i < trackCount; i++) {
                    ArrayList<ClipModel> clips = clipSparseArray.get(i);

                    if (clips != null) {
                        for (ClipModel clip : clips) {
                            WeakReference<ClipViewWrapper> ref = clipViewMap.get(clip);
                            if (ref == null) {
                                continue;
                            }
                            ClipViewWrapper wrapper = ref.get();
                            if (wrapper != null) {
                                // A clip is selected only when its track, exact in point and
                                // isSelect all match, so with isSelect false every wrapper is
                                // deselected.
                                final boolean selected = clip.getTrackIndex() == selectTrack && clip.getInPoint() == selectPTS && isSelect;
                                //主视图自己滚动
                                if (selected) {
                                    // The view scrolls horizontally only when the clip lies wholly
                                    // on one side of the centre, to one pixel inside its nearer
                                    // end; main-track clips jump there and others scroll smoothly.
                                    if (clip.isMainTrack()) {
                                        if (selectPTS > getScrollTime()) {
                                            timelineLayout.scrollHorizontalStart((int) ZoomUtil.getInstance().timeToScaledPixels(selectPTS) + 1);
                                        } else if (selectPTS + clip.getAdjustDuration() < getScrollTime()) {
                                            timelineLayout.scrollHorizontalStart((int) ZoomUtil.getInstance().timeToScaledPixels(selectPTS + clip.getAdjustDuration()) - 1);
                                        }
                                    } else {
                                        if (selectPTS > getScrollTime()) {
                                            timelineLayout.smoothScrollHorizontalTo((int) ZoomUtil.getInstance().timeToScaledPixels(selectPTS) + 1);
                                        } else if (selectPTS + clip.getAdjustDuration() < getScrollTime()) {
                                            timelineLayout.smoothScrollHorizontalTo((int) ZoomUtil.getInstance().timeToScaledPixels(selectPTS + clip.getAdjustDuration()) - 1);
                                        }
                                    }
                                    selectedClip = clip;
                                }
                                if (!isSelect) {
                                    selectedClip = null;
                                }

                                wrapper.setSelectState(selected);
                                if (selected) {
                                    final ClipViewWrapper finalWrapper = wrapper;

                                    timelineLayout.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            finalWrapper.bringToFront();

                                            ScrollView scrollView = timelineLayout.getScrollView();
                                            Rect rect = new Rect();
                                            // getLocalVisibleRect is false when the wrapper is
                                            // fully off screen, which scrolls to its top.
                                            // Otherwise delta is the hidden height, and the scroll
                                            // view moves by it toward the hidden side. Example:
                                            // height 40 with 25 visible gives delta 15.
                                            if (finalWrapper.getLocalVisibleRect(rect)) {
                                                int delta = finalWrapper.getHeight() - (rect.bottom - rect.top);
                                                if (delta > 0) {
                                                    if (finalWrapper.getBottom() > rect.bottom + scrollView.getScrollY()) {
                                                        //底部掉出
                                                        scrollView.smoothScrollBy(0, delta);
                                                    } else if (finalWrapper.getTop() < rect.top + scrollView.getScrollY()) {
                                                        //顶部掉出
                                                        scrollView.smoothScrollBy(0, -delta);
                                                    }
                                                }
                                            } else {
                                                scrollView.smoothScrollTo(0, finalWrapper.getTop());
                                            }
                                        }
                                    });
                                } else if (clip.isMainTrack()) {
                                    wrapper.bringToFront();
                                }
                                //选中片段的关键帧与焦点位置重合时，选中该关键帧
                                if (selectedClip != null && selectedClip.getClip() != null) {
                                    List<BaseKeyFrameInfo> keyFrameInfoList = selectedClip.getClip().getKeyFrameList();
                                    if (keyFrameInfoList != null && keyFrameInfoList.size() > 0) {
                                        for (BaseKeyFrameInfo keyFrameInfo : keyFrameInfoList) {
                                            if (KeyFrameUtil.isNearInZoomView(focusTime - selectedClip.getInPoint(), keyFrameInfo.getInPoint() - selectedClip.getTrimIn())) {
                                                selectedKeyFrameTime = keyFrameInfo.getInPoint();
                                                break;
                                            }
                                        }
                                    }
                                }
                                // Every live wrapper gets the current selectedKeyFrameTime, which
                                // this task does not reset at its start.
                                wrapper.setSelectKeyframeInPoint(selectedKeyFrameTime);
                                wrapper.refreshSelectState();
                            }
                        }
                    }
                }
                //清除滚动状态
                timelineLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isDragging = false;
                    }
                }, 250);
            }
        };
        timelineLayout.post(pendingSelectTask);
    }

    /**
     * Only scrolls the vertical scroll view to the clip view's top; nothing is redrawn.
     */
    public void refreshClipWrapper(ClipModel model) {
        WeakReference<ClipViewWrapper> ref = clipViewMap.get(model);
        if (ref != null) {
            ClipViewWrapper clipViewWrapper = ref.get();
            if (clipViewWrapper != null) {
                timelineLayout.getScrollView().smoothScrollTo(0, clipViewWrapper.getTop());
            }
        }
    }

    /**
     * Keeps the model and the layout on the same timeline; relayoutClips calls it again with the
     * current timeline after a zoom change.
     */
    private void setTimeline(ITimeline timeline) {
        mITimeline = timeline;
        timelineLayout.setTimeline(mITimeline);
    }

    public void setTrackCount(int trackCount) {
        this.trackCount = trackCount;
    }

    /**
     * True when the timeline is set to show the main track alone (a track count of 1).
     */
    public boolean isViewOnlyMainTrack() {
        return trackCount == 1;
    }

    /**
     * Time under the centre line: because of the half-screen padding, scroll x maps straight to
     * timeline time at the current zoom.
     */
    public long getScrollTime() {
        int currentPosition = timelineLayout.getHorizontalScrollView().getScrollX();
        return ZoomUtil.getInstance().pixelsToScaledTime(currentPosition);
    }

    public void setTrackStyle(String textLabel, ColorStateList textColor, ColorStateList mutedTextColor,
                              Drawable iconDrawable, Drawable mutedIconDrawable, boolean soundMuted) {
        timelineLayout.setSoundLabel(textLabel, textColor, mutedTextColor, iconDrawable, mutedIconDrawable, soundMuted);
    }

    public void setClipAdjustListener(OnClipAdjustListener l) {
        clipAdjustListener = l;
    }

    public void setScrollingListener(OnScrollingListener l) {
        scrollingListener = l;
    }

    /**
     * A listener that is already registered is not added again, so each one is called once per
     * scroll.
     */
    public void addScrollingListener(OnScrollingListener l) {
        if (!scrollingListeners.contains(l)) {
            scrollingListeners.add(l);
        }
    }

    public void removeScrollingListener(OnScrollingListener l) {
        if (scrollingListeners.contains(l)) {
            scrollingListeners.remove(l);
        }
    }

    public void addSelectListener(OnSelectListener l) {
        if (!selectListeners.contains(l)) {
            selectListeners.add(l);
        }
    }

    public void removeSelectListener(OnSelectListener l) {
        if (selectListeners.contains(l)) {
            selectListeners.remove(l);
        }
    }

    public void setMainTrackIconClickListener(OnMainTrackIconClickListener l) {
        mainTrackIconClickListener = l;
    }

    /**
     * lastScrollX is taken before the jump, so the next onScrollTo sees the scroll direction from
     * the old position.
     */
    public void scrollToPosition(int newScrollX) {
        lastScrollX = timelineLayout.getHorizontalScrollView().getScrollX();
        timelineLayout.scrollHorizontalTo(newScrollX);
    }

    public void fitScrollPosition(int value) {
        lastScrollX = timelineLayout.getHorizontalScrollView().getScrollX();
        timelineLayout.smoothScrollHorizontalTo(value);
    }

    public void setTimelineVisible(boolean visible) {
        timelineLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void resetLayout() {
        timelineLayout.stopFling();
    }

    /**
     * Called as the bottom panel opens: scrolling stops and the panel's layout mode is kept for
     * updateTrackLayout.
     */
    public void enterPanelMode(boolean compact, int mode) {
        panelCompact = compact;
        timelineLayout.stopFling();
    }

    public void setVideoTrackInPanel(boolean inPanel) {
        videoTrackInPanel = inPanel;
    }

    public void setAudioTrackInPanel(boolean inPanel) {
        audioTrackInPanel = inPanel;
    }

    public void setCaptionTrackInPanel(boolean inPanel) {
        captionTrackInPanel = inPanel;
    }

    public void setEffectTrackInPanel(boolean inPanel) {
        effectTrackInPanel = inPanel;
    }

    /**
     * Uses the compact flag stored by enterPanelMode or by the last two-argument call.
     */
    public void updateTrackLayout(boolean inPanel) {
        updateTrackLayout(inPanel, panelCompact);
    }

    /**
     * Lays the tracks out for the panel (collapsed track area, only clips of the kinds flagged in
     * panel selectable) or back for the normal editor.
     */
    public void updateTrackLayout(boolean inPanel, boolean compact) {
        // The enabled state is stored on the models as well as the views. layoutClips reads
        // isEnabled for selectability and main-track edit mode, so the state survives a relayout.
        panelCompact = compact;
        for (int i = clipTracks.size() - 1; i >= 0; i--) {
            ArrayList<ClipModel> clips = clipTracks.valueAt(i);
            if (clips == null) {
                continue;
            }
            for (ClipModel clip : clips) {
                boolean selectable = !inPanel || isClipKindInPanel(clip.getType());
                clip.setEnabled(selectable);
                WeakReference<ClipViewWrapper> ref = clipViewMap.get(clip);
                if (ref != null && ref.get() != null) {
                    ref.get().setSelectable(selectable);
                }
            }
        }
        if (inPanel) {
            timelineLayout.collapseTrack(0);
        } else {
            timelineLayout.refreshTopMargins();
            timelineLayout.requestLayout();
        }
    }

    /**
     * Maps clip types to the panel flags: 1, 2 and 9 to video; 3 and 8 to audio; 5, 7 and 12 to
     * caption; any other type to effect.
     */
    private boolean isClipKindInPanel(int clipType) {
        switch (clipType) {
            case 1:
            case 2:
            case 9:
                return videoTrackInPanel;
            case 3:
            case 8:
                return audioTrackInPanel;
            case 5:
            case 7:
            case 12:
                return captionTrackInPanel;
            default:
                return effectTrackInPanel;
        }
    }

    /**
     * Main-track icon callbacks from wrappers and the layout are forwarded to
     * mainTrackIconClickListener when it is set.
     */
    @Override
    public void onTrackIconClick(int leftRight, int direction) {
        if (mainTrackIconClickListener != null) {
            mainTrackIconClickListener.onTrackIconClick(leftRight, direction);
        }
    }

    @Override
    public void onTrackAdd() {
        if (mainTrackIconClickListener != null) {
            mainTrackIconClickListener.onTrackAdd();
        }
    }

    @Override
    public void onTrackExpandChanged(boolean expand) {
        if (mainTrackIconClickListener != null) {
            mainTrackIconClickListener.onTrackExpandChanged(expand);
        }
    }

    @Override
    public void onTrackRemove() {
        if (mainTrackIconClickListener != null) {
            mainTrackIconClickListener.onTrackRemove();
        }
    }

    @Override
    public void onClipIconClick(IVideoClip clip) {
        if (mainTrackIconClickListener != null) {
            mainTrackIconClickListener.onClipIconClick(clip);
        }
    }

    @Override
    public boolean canExpandTrack() {
        return mainTrackIconClickListener != null && mainTrackIconClickListener.canExpandTrack();
    }

    /**
     * Scroll x at the previous onScrollTo, scroll start or programmatic scroll; updateVisibleClips
     * compares it with the new value to tell the direction.
     */
    private int lastScrollX = 0;

    //更新主轨道上每个片段的子选中状态
    public int selectClipIndexAt(long scrollTime) {
        //拖拽中不处理
        if (isDragging) {
            // Returns -1 while dragging, so the sub-selection does not follow scrolls caused by
            // trims, scaling or selection updates.
            return -1;
        }
        ArrayList<ClipModel> managedClips = clipTracks.get(0);
        if (managedClips == null) {
            return -1;
        }

        // Marks the main-track view whose span holds scrollTime (start inclusive, end exclusive)
        // as sub-selected and returns its clip index; the last clip also matches any time past its
        // start. The method returns 0 when no live view matches and stops with -1 at the first
        // live view that is not ready. A hit on a clip other than selectedClip clears the
        // selection and key frame. Example: clips from 0 to 1000000 and from 1000000 to 2500000
        // with scrollTime 2500000 pick the second through the last-clip rule.
        int returnIndex = 0;
        for (int i = 0, len = managedClips.size(); i < len; i++) {
            ClipModel model = managedClips.get(i);
            WeakReference<ClipViewWrapper> ref = clipViewMap.get(model);
            if (ref == null) {
                continue;
            }

            ClipViewWrapper wrapper = ref.get();
            if (wrapper != null) {
                if (!wrapper.isReady()) {
                    return -1;
                }
                //选择命中
                if (model.getInPoint() <= scrollTime && (model.getInPoint() + model.getAdjustDuration()) > scrollTime) {
                    wrapper.setSubSelected(true);
                    returnIndex = model.getClipIndex();
                    wrapper.bringToFront();
                    if (selectedClip != model) {
                        selectedClip = null;
                        selectedKeyFrameTime = -1;
                        wrapper.setSelectKeyframeInPoint(-1L);
                    }
                } else if (model.getInPoint() <= scrollTime && i == len - 1) {
                    //边界处理
                    wrapper.setSubSelected(true);
                    returnIndex = model.getClipIndex();
                    wrapper.bringToFront();
                    if (selectedClip != model) {
                        selectedClip = null;
                        selectedKeyFrameTime = -1;
                        wrapper.setSelectKeyframeInPoint(-1L);
                    }
                } else {
                    wrapper.setSubSelected(false);
                }

                wrapper.refreshSelectState();
            }
        }
        return returnIndex;
    }

    /**
     * Main-track wrappers detached by scrolling; createClipWrapper and layoutClips reuse them
     * instead of constructing new ones.
     */
    private Stack<ClipViewWrapper> recycledWrappers = new Stack<>();

    //滚动时按需创建和回收主轨道的clipView
    private void updateVisibleClips(int oldScrollX, int newScrollX) {
        // Moves the window of main-track views by at most one clip at each end per call. Scrolling
        // forward, the next clip gets a view once the last view's left margin reaches the
        // viewport's right edge, and the first view is recycled once the second ends more than
        // half a screen left of the viewport; equal or backward positions mirror this. At least
        // two views are kept. Example: width 1080 and scroll 2000 add a view when the last left
        // margin is at most 3080 and recycle when the second ends at or before 1460.
        if (firstMainClip == null || lastMainClip == null) {
            return;
        }
        ArrayList<ClipModel> managedClips = clipTracks.get(0);
        if (managedClips == null) {
            return;
        }
        int trackSize = managedClips.size();
        ClipViewWrapper wrapper = null;
        if (oldScrollX < newScrollX) { // 向左滑动
            //检测最后一个item是否进入可见范围，进入则创建下一个
            int lastIndex = lastMainClip.getClipIndex();
            int nextIndex = lastIndex + 1;
            if (trackSize <= nextIndex) {
                return;
            }
            ClipModel nextModel = managedClips.get(nextIndex);
            WeakReference<ClipViewWrapper> ref = clipViewMap.get(lastMainClip);
            if (ref != null) {
                wrapper = ref.get();
                if (wrapper != null && ((ViewGroup.MarginLayoutParams) wrapper.getLayoutParams()).leftMargin <= (newScrollX + ScreenUtils.getScreenWidth())) {
                    createClipWrapper(0, nextIndex, nextModel, trackSize);//移动到主轨道上
                    lastMainClip = nextModel;
                }
            }

            //检测第二个item的右端是否移出可见范围
            int firstIndex = firstMainClip.getClipIndex();
            if (firstIndex >= lastIndex - 1) {
                return;
            }
            nextIndex = firstIndex + 1;
            if (nextIndex >= trackSize) {
                return;
            }
            nextModel = managedClips.get(nextIndex);
            ref = clipViewMap.get(nextModel);
            if (ref != null) {
                wrapper = ref.get();
                if (wrapper != null && (((ViewGroup.MarginLayoutParams) wrapper.getLayoutParams()).leftMargin + wrapper.getWidth() <= (newScrollX - (ScreenUtils.getScreenWidth() >> 1)))) {
                    //废弃掉第一个，加入下一个
                    ref = clipViewMap.get(firstMainClip);
                    if (ref != null) {
                        wrapper = ref.get();
                        if (wrapper != null) {
                            if (removeClipWrapper(firstMainClip, wrapper)) {
                                recycledWrappers.push(wrapper);
                            }
                        }
                    }
                    firstMainClip = nextModel;
                }
            }

        } else {// 向右滑动
            int firstIndex = firstMainClip.getClipIndex();
            if (firstIndex == 0 || firstIndex > trackSize) {
                return;
            }
            int prevIndex = firstIndex - 1;
            if (prevIndex >= trackSize) {
                return;
            }
            ClipModel prevModel = managedClips.get(prevIndex);
            WeakReference<ClipViewWrapper> ref = clipViewMap.get(firstMainClip);
            if (ref != null) {
                wrapper = ref.get();
                if (wrapper != null && (((ViewGroup.MarginLayoutParams) wrapper.getLayoutParams()).leftMargin + wrapper.getWidth() > (newScrollX - (ScreenUtils.getScreenWidth() >> 1)))) {
                    createClipWrapper(0, prevIndex, prevModel, trackSize);//移动到主轨道上
                    firstMainClip = prevModel;
                }
            }

            //检测倒数第二个item的左端是否移出可见范围
            int lastIndex = lastMainClip.getClipIndex();
            if (lastIndex <= firstIndex + 1) {
                return;
            }
            prevIndex = lastIndex - 1;
            if (prevIndex >= trackSize) {
                return;
            }
            prevModel = managedClips.get(prevIndex);
            ref = clipViewMap.get(prevModel);
            if (ref != null) {
                wrapper = ref.get();
                if (wrapper != null && (((ViewGroup.MarginLayoutParams) wrapper.getLayoutParams()).leftMargin > (newScrollX + ScreenUtils.getScreenWidth()))) {
                    //废弃掉最后一个
                    ref = clipViewMap.get(lastMainClip);
                    if (ref != null) {
                        wrapper = ref.get();
                        if (wrapper != null) {
                            if (removeClipWrapper(lastMainClip, wrapper)) {
                                recycledWrappers.push(wrapper);
                            }
                        }
                    }
                    lastMainClip = prevModel;
                }
            }
        }

    }

    /**
     * Builds a main-track view on demand for updateVisibleClips, reusing a recycled wrapper unless
     * it still has a parent. Width, left and edit mode follow the rules in layoutClips. Only for
     * track index 0 is the view attached to the layout; for any other index it is only registered
     * in clipViewMap.
     */
    public void createClipWrapper(int trackIndex, int index, ClipModel clip, int trackSize) {
        int maxWidth = (int) ZoomUtil.getInstance().timeToScaledPixels(mITimeline.getDuration());
        ClipViewWrapper wrapper;
        if (recycledWrappers.isEmpty()) {
            wrapper = new ClipViewWrapper(timelineLayout.getContext());
        } else {
            wrapper = recycledWrappers.pop();
            wrapper.resetState();
            //校验wrapper没有父布局
            if (wrapper.getParent() != null) {
                wrapper = new ClipViewWrapper(timelineLayout.getContext());
            }
        }
        wrapper.setTrackIndex(trackIndex);
        wrapper.setClipInTrackIndex(index);
        wrapper.setClipViewDraw(ClipViewFactory.createClipView(clip.getType()));
        if (clip.getType() == 1) {
            WeakReference<SparseArray<Bitmap>> r = thumbnailCache.get(clip.getPath());
            if (r != null && r.get() != null) {
                wrapper.setThumbnails(r.get());
            } else {
                SparseArray<Bitmap> bs = new SparseArray<>();
                wrapper.setThumbnails(bs);
                thumbnailCache.put(clip.getPath(), new WeakReference<>(bs));
            }
        }
        wrapper.setRelativeData(clip);
        wrapper.setClipViewParent(this);
        wrapper.setOnSelectListener(this);
        wrapper.setOnDragDropListener(this);
        wrapper.setOnClipAdjustLeftAndRight(this);
        wrapper.setOnMainTrackIconClickListener(this);
        wrapper.refreshIcons(trackSize);
        wrapper.refreshTitle();
        int width = Math.min((int) ZoomUtil.getInstance().timeToScaledPixels(clip.getAdjustDuration()), maxWidth);
        int height = ClipViewFactory.getTrackHeight(clip.isMainTrack());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        int left = (int) (ZoomUtil.getInstance().timeToScaledPixels(clip.getInPoint()) + (ScreenUtils.getScreenWidth() >> 1));

        if (trackIndex == 0) {
            int editMode = 54;
            if (clip.getType() == 9) {
                editMode = 38;
            }
            if (!clip.isEnabled()) {
                editMode &= ~2;
            }
            wrapper.setHandlesHidden(clip.isReversed());
            wrapper.setEditMode(editMode);
            wrapper.setAdjustMode(keyFrameEnabled, keyFrameMode);
            wrapper.setPanelCoverVisible(panelCoverVisible);
            wrapper.updateLayoutParams(lp, width, left, 0);
            timelineLayout.addTrackView(wrapper, lp);
            wrapper.bringToFront();
        }
        clipViewMap.put(clip, new WeakReference<>(wrapper));
    }

    /**
     * Detaches main-track views only; false tells the caller not to recycle the wrapper.
     */
    public boolean removeClipWrapper(ClipModel clip, ClipViewWrapper wrapper) {
        if (clip == null || wrapper == null || clip.getTrackIndex() != 0) {
            return false;
        }
        timelineLayout.removeTrackView(wrapper);
        clipViewMap.remove(clip);
        return true;
    }

    @Override
    public void onScrollTo(long scrollX, boolean fromDrag, boolean fromUser) {
        updateVisibleClips(lastScrollX, (int) scrollX);
        lastScrollX = (int) scrollX;
        if (scrollingListener != null) {
            scrollingListener.onScrollTo(scrollX, fromDrag, fromUser);
        }
        if (scrollingListeners != null) {
            for (OnScrollingListener l : scrollingListeners) {
                l.onScrollTo(scrollX, fromDrag, fromUser);
            }
        }
        long focusPts = ZoomUtil.getInstance().pixelsToScaledTime(scrollX);
        focusTime = focusPts;
        if (!isDragging) {
            if (selectedClip != null && selectedClip.getTrackIndex() == 0 &&
                    ((selectedClip.getInPoint() + selectedClip.getAdjustDuration()) < focusPts || selectedClip.getInPoint() > focusPts)) {
                WeakReference<ClipViewWrapper> ref = clipViewMap.get(selectedClip);
                if (ref != null) {
                    ClipViewWrapper wrapper = ref.get();
                    if (wrapper != null) {
                        wrapper.setSelectState(false);
                        if (selectListener != null) {
                            selectListener.onSelect(wrapper, false, selectedClip);
                        }
                    }
                }
                selectedClip = null;
            }
        }
        //关键帧碰撞
        if (selectedClip != null && selectedClip.getClip() != null && selectedClip.getClip().getKeyFrameList() != null) {
            //判断焦点是否在关键帧上
            List<BaseKeyFrameInfo> keyFrameInfoList = new ArrayList<>(selectedClip.getClip().getKeyFrameList());
            // The list is copied, so sorting leaves the clip's own order untouched. User scrolls
            // sort by in point descending and others ascending, so when several key frames are
            // near the centre, the latest or the earliest respectively is tried first.
            if (keyFrameInfoList.size() > 0) {
                selectedKeyFrameTime = (long) -1;
                if (fromUser) {
                    Collections.sort(keyFrameInfoList, new Comparator<BaseKeyFrameInfo>() {
                        @Override
                        public int compare(BaseKeyFrameInfo o1, BaseKeyFrameInfo o2) {

                            return (int) (o2.getInPoint() - o1.getInPoint());
                        }
                    });
                } else {
                    Collections.sort(keyFrameInfoList, new Comparator<BaseKeyFrameInfo>() {
                        @Override
                        public int compare(BaseKeyFrameInfo o1, BaseKeyFrameInfo o2) {

                            return (int) (o1.getInPoint() - o2.getInPoint());

                        }
                    });
                }
                for (int i = 0; i < keyFrameInfoList.size(); i++) {
                    BaseKeyFrameInfo keyFrameInfo = keyFrameInfoList.get(i);
                    if (KeyFrameUtil.isNearInZoomView(focusPts - selectedClip.getInPoint(), keyFrameInfo.getInPoint() - selectedClip.getTrimIn())) {
                        if (!(i + 1 < keyFrameInfoList.size()
                                && KeyFrameUtil.isNearInZoomView(focusPts - selectedClip.getInPoint(), keyFrameInfoList.get(i + 1).getInPoint() - selectedClip.getTrimIn())
                                && selectedKeyFrameTime == keyFrameInfo.getInPoint())) {
                            selectedKeyFrameTime = keyFrameInfo.getInPoint();
                            break;
                        }
                    }
                }
            }
        }
        //通知所有片段
        for (Map.Entry<ClipModel, WeakReference<ClipViewWrapper>> entry : clipViewMap.entrySet()) {
            WeakReference<ClipViewWrapper> ref = entry.getValue();
            if (ref != null) {
                ClipViewWrapper wrapper = ref.get();
                if (wrapper != null) {
                    wrapper.setSelectKeyframeInPoint(selectedKeyFrameTime);
                    wrapper.refreshSelectState();
                }
            }
        }
    }

    @Override
    public void onScrollStart() {
        // Resets lastScrollX to the actual position, so the first onScrollTo of this scroll
        // compares against where it began.
        lastScrollX = timelineLayout.getHorizontalScrollView().getScrollX();
        if (scrollingListener != null) {
            scrollingListener.onScrollStart();
        }
    }

    @Override
    public void onScrollEnd() {
        if (scrollingListener != null) {
            scrollingListener.onScrollEnd();
        }
    }

    /**
     * Like updateTrackLayout but for one track: the flag is set on the models too, so later
     * layouts keep it.
     */
    public void setClipsSelectable(int trackIndex, boolean selectable) {
        ArrayList<ClipModel> clips = clipTracks.get(trackIndex);
        if (clips == null) {
            return;
        }
        int trackSize = clips.size();
        for (int i = 0; i < trackSize; i++) {
            ClipModel clip = clips.get(i);
            clip.setEnabled(selectable);
            WeakReference<ClipViewWrapper> ref = clipViewMap.get(clip);
            if (ref != null) {
                ClipViewWrapper wrapper = ref.get();
                if (wrapper != null) {
                    wrapper.setSelectable(selectable);
                }
            }
        }
    }


    /**
     * Clears the tracks, view map and thumbnail cache, resets the layout and drops the single
     * listeners, the timeline and the selection.
     */
    public void release() {
        clipTracks.clear();
        clipViewMap.clear();
        thumbnailCache.clear();
        timelineLayout.reset();
        scrollingListener = null;
        mainTrackIconClickListener = null;
        clipAdjustListener = null;
        selectListener = null;
        clipChangeListener = null;
        mITimeline = null;
        selectedClip = null;
    }

    /**
     * Time under the centre, saved by layoutClips (clamped) and by onScaleStart; relayoutClips and
     * onScaleEnd scroll back to it at the new zoom.
     */
    private long currentTime;


    public void setClipScaleListener(IClipScaleListener clipScaleListener) {
        this.clipScaleListener = clipScaleListener;
    }

    /**
     * Saves the centre time before the zoom changes and holds back scroll-driven selection until
     * onScaleEnd.
     */
    @Override
    public void onScaleStart() {
        //记录当前位置点
        currentTime = ZoomUtil.getInstance().pixelsToScaledTime(timelineLayout.getHorizontalScrollView().getScrollX());
        isDragging = true;

        if (clipScaleListener != null) {
            clipScaleListener.onScaleStart();
        }
    }

    @Override
    public void onScaleChanged(float scaleFactor) {
        // Views are relaid out at the new scale before the listener hears of the change.
        relayoutClips();

        if (clipScaleListener != null) {
            clipScaleListener.onScaleChanged(scaleFactor);
        }
    }

    @Override
    public void onScaleEnd() {
        // Returns to the saved time converted with the final scale, so the centre stays on the
        // same moment.
        isDragging = false;
        //恢复原位
        timelineLayout.scrollHorizontalTo((int) ZoomUtil.getInstance().timeToScaledPixels(currentTime));
        if (clipScaleListener != null) {
            clipScaleListener.onScaleEnd();
        }
    }

    /**
     * Re-lays out at the current zoom without recreating views. It scrolls to currentTime and lets
     * updateVisibleClips add or drop one main-track view in each direction by passing a
     * half-screen move forward and then backward. It then recomputes width and left for every live
     * view, keeping its top margin, and raises the selected view last so it draws on top.
     */
    public void relayoutClips() {
        SparseArray<ArrayList<ClipModel>> clipSparseArray = clipTracks;
        setTimeline(mITimeline);
        int newScrollX = (int) ZoomUtil.getInstance().timeToScaledPixels(currentTime);
        //恢复滚动
        timelineLayout.scrollHorizontalEnd(newScrollX);
        updateVisibleClips(newScrollX, newScrollX + (ScreenUtils.getScreenWidth() >> 1));
        updateVisibleClips(newScrollX, newScrollX - (ScreenUtils.getScreenWidth() >> 1));

        for (int i = clipSparseArray.size() - 1; i >= 0; i--) {
            int trackIndex = clipSparseArray.keyAt(i);
            ArrayList<ClipModel> clips = clipSparseArray.get(trackIndex);
            int clipSize = clips.size();
            for (int index = 0; index < clipSize; index++) {
                ClipModel clip = clips.get(index);
                WeakReference<ClipViewWrapper> ref = clipViewMap.get(clip);
                ClipViewWrapper wrapper = null;
                if (ref != null) {
                    wrapper = ref.get();
                }

                if (wrapper != null) {
                    //更新布局
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) wrapper.getLayoutParams();
                    int width = (int) ZoomUtil.getInstance().timeToScaledPixels(clip.getAdjustDuration());
                    int left = (int) (ZoomUtil.getInstance().timeToScaledPixels(clip.getInPoint()) + (ScreenUtils.getScreenWidth() >> 1));
                    wrapper.updateLayoutParams(lp, width, left, lp.topMargin);
                    wrapper.setLayoutParams(lp);
                    wrapper.updateIcons(clipSize, true);
                    wrapper.bringToFront();
                }
            }
        }
        if (selectedClip != null) {
            WeakReference<ClipViewWrapper> ref = clipViewMap.get(selectedClip);
            ClipViewWrapper clipViewWrapper = null;
            if (ref != null) {
                clipViewWrapper = ref.get();
            }
            if (clipViewWrapper != null) {
                clipViewWrapper.bringToFront();
            }
        }
    }

    /**
     * Sets the reversed flag on every main-track model and hides the views' handles to match.
     * layoutClips hides handles from the same flag, so the state survives relayouts.
     */
    public void setMainTrackSelectable(boolean selectable) {
        ArrayList<ClipModel> clips = clipTracks.get(0);
        if (clips != null) {
            for (ClipModel clip : clips) {
                clip.setReversed(selectable);
                WeakReference<ClipViewWrapper> ref = clipViewMap.get(clip);
                if (ref != null) {
                    ClipViewWrapper wrapper = ref.get();
                    if (wrapper != null) {
                        wrapper.setHandlesHidden(selectable);
                    }
                }
            }
        }
    }

    /**
     * Stored so views created later get it too; live views are updated now.
     */
    public void setPanelCoverVisible(boolean visible) {
        this.panelCoverVisible = visible;
        clipViewMap.forEach((clip, ref) -> applyPanelCover(visible, clip, ref));
    }

    private static void applyPanelCover(boolean visible, ClipModel clip, WeakReference<ClipViewWrapper> ref) {
        if (ref == null || ref.get() == null) {
            return;
        }
        ref.get().setPanelCoverVisible(visible);
    }

    public void setHorizontalScrollEnabled(boolean enabled) {
        timelineLayout.setHorizontalScrollEnabled(enabled);
    }

    public void setVerticalScrollEnabled(boolean enabled) {
        timelineLayout.setVerticalScrollEnabled(enabled);
    }

    public void setZoomEnabled(boolean enabled) {
        timelineLayout.setZoomEnabled(enabled);
    }

    public void setGesturesEnabled(boolean enabled, boolean... disableZoom) {
        timelineLayout.setPipSelectorState(enabled, disableZoom);
    }

    public void setTimelineLocked(boolean locked) {
        timelineLayout.updateSpanHeight(locked);
    }

    public void setKeyFrameMode(boolean enabled, int i) {
        keyFrameEnabled = enabled;
        keyFrameMode = i;
        clipViewMap.forEach((clip, ref) -> {
            applyKeyFrameMode(clip, ref);
        });
    }

    private void applyKeyFrameMode(ClipModel clip, WeakReference<ClipViewWrapper> ref) {
        if (ref == null || ref.get() == null) {
            return;
        }
        ref.get().setAdjustMode(keyFrameEnabled, keyFrameMode);
    }

    /**
     * Returns the main-track clip with a live view whose span contains pts (end exclusive); the
     * last clip also matches any pts past its start. The loop keeps the last match, and null means
     * no live view matched.
     */
    public ClipModel getClipAt(long pts) {
        ArrayList<ClipModel> clips = clipTracks.get(0);
        if (clips == null) {
            return null;
        }
        int trackSize = clips.size();
        ClipModel returnModel = null;
        for (int i = 0; i < trackSize; i++) {
            ClipModel clip = clips.get(i);
            WeakReference<ClipViewWrapper> ref = clipViewMap.get(clip);
            if (ref != null) {
                ClipViewWrapper wrapper = ref.get();
                if (wrapper != null && ((clip.getInPoint() <= pts && (clip.getInPoint() + clip.getAdjustDuration()) > pts) || (clip.getInPoint() <= pts && i == trackSize - 1))) {
                    returnModel = clip;
                }
            }
        }
        return returnModel;
    }

    public boolean isKeyFrameEnabled() {
        return keyFrameEnabled;
    }

    public boolean isPanelCoverVisible() {
        return panelCoverVisible;
    }

    /**
     * Only types 1 and 2 whose underlying clip is an IVideoClip count; anything else gives null.
     */
    public ClipModel getSelectedVideoClip() {
        if (selectedClip == null) {
            return null;
        }
        if (selectedClip.getType() == 1 || selectedClip.getType() == 2) {
            IClip clip = selectedClip.getClip();
            if (clip != null && clip instanceof IVideoClip) {
                return selectedClip;
            }
        }

        return null;
    }

    public ClipModel getSelectedClip() {
        return selectedClip;
    }

    public long getSelectedKeyFrameTime() {
        return selectedKeyFrameTime;
    }

    /**
     * Also marks the key frame on the selected clip's live view, if there is one.
     */
    public void setSelectedKeyFrameTime(long time) {
        selectedKeyFrameTime = time;
        if (getSelectedWrapper() != null) {
            getSelectedWrapper().setSelectKeyframeInPoint(time);
        }
    }

    /**
     * Finds the model by identity across the tracks and refreshes its view's icons. A model not
     * found in the tracks finds no view, and nothing happens.
     */
    public void refreshClipWrapperAt(ClipModel model) {
        if (model == null) {
            return;
        }
        ClipModel existModel = null;
        for (int i = clipTracks.size() - 1; i >= 0; i--) {
            int trackIndex = clipTracks.keyAt(i);
            ArrayList<ClipModel> clips = clipTracks.get(trackIndex);
            if (clips != null) {
                if (existModel != null) {
                    break;
                }
                int trackSize = clips.size();
                for (int index = 0; index < trackSize; index++) {
                    ClipModel clip = clips.get(index);
                    if (model == clip) {
                        existModel = clip;
                        break;
                    }

                }
            }
        }
        WeakReference<ClipViewWrapper> ref = clipViewMap.get(existModel);
        if (ref != null && ref.get() != null) {
            ref.get().refreshIcons(ref.get().getClipInTrackIndex());
        }
    }

    public ClipViewWrapper getSelectedWrapper() {
        if (selectedClip != null) {
            WeakReference<ClipViewWrapper> ref = clipViewMap.get(selectedClip);
            if (ref != null) {
                return ref.get();
            }
        }
        return null;
    }
}
