/*
 * Builds and drives a two-axis scrolling editor view: a horizontal scroller holds a track
 * container, which holds a vertical scroller for extra content rows, while a time ruler, an add
 * button and a span image sit on top and follow the container's top margin. Callers set a
 * timeline, add track and content views, then call scrollToTime; the layout starts invisible and
 * is only shown from the idle handler that scrollToTime queues. The container's top margin
 * switches between an expanded and a collapsed value depending on whether content rows exist, and
 * every method that changes it also moves the ruler and add button. Multi-finger touches are
 * intercepted and turned into a clamped zoom scale written to ZoomUtil and reported to an
 * IClipScaleListener.
 */
package com.coloros.videoeditor.engine.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.engine.R;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;

import java.util.ArrayList;

public class ZoomInOutLayout extends FrameLayout implements OnDragDropListener {

    /**
     * These dp sizes are converted to pixels once, when the class loads, through the global app
     * context, so that context must be available before this class is first used.
     */
    private static final int sideTextOffset =
            ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getAppContext(), 47f);
    /**
     * Top margin of the track container when no content rows exist; the ruler sits directly above
     * it and the add button is centred on the first track row below it.
     */
    private static final int expandedTopMargin =
            ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getAppContext(), 58f);
    /**
     * Top margin used once at least one content row exists, which pulls the tracks and the ruler
     * upward.
     */
    private static final int collapsedTopMargin =
            ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getAppContext(), 23f);
    private static final int addButtonSize =
            ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getAppContext(), 28f);
    private static final int addButtonRightMargin =
            ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getAppContext(), 24f);
    private static final int timelineHeight =
            ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getAppContext(), 14.34f);
    private static final int spanUnusedMargin =
            ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getAppContext(), 4f);
    private static final int spanTopMargin =
            ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getAppContext(), 6f);
    private static final int beatTopOffset =
            ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getAppContext(), 3f);
    private static final int pipTopOffset =
            ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getAppContext(), 4f);

    /**
     * Span image height while there are no content rows; with rows it becomes MATCH_PARENT, or
     * 90dp when expanded.
     */
    private static final int spanHeight =
            ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getAppContext(), 70f);

    private TimelineView timelineView;
    private Button addButton;
    private ImageView spanImage;
    private ZoomInOutScrollView scrollView;
    private ZoomInOutFrameLayout contentLayout;
    private ZoomInOutHorizontalScrollView horizontalScrollView;
    private ZoomInOutFrameLayout trackContainer;
    private OnScrollingListener scrollingListener;
    /**
     * Idle handler queued by scrollToTime and not yet run; a scroll event removes it so a queued
     * jump cannot override a newer scroll position.
     */
    private MessageQueue.IdleHandler pendingIdleHandler;
    /**
     * Views added with addTrackView, kept in the same order they were added; the getter returns
     * this live list, not a copy.
     */
    private ArrayList<View> mainTrackCacheViews = new ArrayList<>();
    private IClipScaleListener clipScaleListener;
    /**
     * Pinch state: isScaleUp is the current pinch direction, and currentScale with
     * initialPinchDistance is the base the scale is computed from; both are re-based whenever the
     * direction flips.
     */
    private boolean isScaleUp;
    private float currentScale = 1F;
    private float initialPinchDistance;
    private float lastPinchDistance;
    private EditTimelineTrailView beatTrailView;
    private PipSelector pipSelector;
    private TextView soundLabel;
    private OnMainTrackIconClickListener mainTrackIconClickListener;
    /**
     * Lazily inflated end-of-timeline view; a non-null tag means it was hidden by
     * setTailViewVisible(true), and updateTailView then leaves it alone.
     */
    private View tailView;

    private ITimeline timeline;
    /**
     * Scaled pixel length of the timeline at the zoom in effect when setTimeline ran; it is not
     * recomputed when the zoom changes.
     */
    private long timelineWidth;
    private boolean zoomEnabled = true;

    /**
     * Reached only through the wrapper installed by setOnTouchListener, and only for events with
     * more than one pointer. Down and pointer-up are left unconsumed, while move events are always
     * consumed.
     */
    private View.OnTouchListener pinchTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    return false;
                case MotionEvent.ACTION_POINTER_UP:
                    return false;
                case MotionEvent.ACTION_MOVE:
                    // Scale is base scale times the ratio of the current spread to the base
                    // spread: base 1.0, base distance 100px, now 150px gives 1.5.
                    if (event.getPointerCount() > 1 && zoomEnabled) {
                        float newDis = getPointerDistance(event);
                        // When the pinch turns around, the last spread and the current zoom become
                        // the new base, so reversing continues smoothly from the current scale
                        // instead of jumping back toward the start value.
                        if (newDis < lastPinchDistance) {
                            if (isScaleUp) {
                                initialPinchDistance = lastPinchDistance;
                                currentScale = ZoomUtil.getInstance().getScale();
                            }
                            isScaleUp = false;
                        } else {
                            if (!isScaleUp) {
                                initialPinchDistance = lastPinchDistance;
                                currentScale = ZoomUtil.getInstance().getScale();
                            }
                            isScaleUp = true;
                        }
                        lastPinchDistance = newDis;
                        float scale = (currentScale * newDis / initialPinchDistance);
                        // Clamped to the range 0.1 to 10; for example a spread of 100px growing to
                        // 1200px from scale 1.0 gives 12, which is stored as 10.
                        if (scale > 10F) {
                            scale = 10F;
                        } else if (scale < 0.1F) {
                            scale = 0.1F;
                        }
                        ZoomUtil.getInstance().setScale(scale);
                        if (clipScaleListener != null) {
                            clipScaleListener.onScaleChanged(scale);
                        }
                    }
                    return true;
                default:
                    break;
            }
            return false;
        }
    };

    public ZoomInOutLayout(Context context) {
        super(context);
        initLayout(context);
    }

    /**
     * Builds the view hierarchy once; the order of addView calls sets z-order, so the add button,
     * ruler and span image added after the horizontal scroller are drawn above it.
     */
    private void initLayout(Context context) {
        // Stays invisible until the idle handler from scrollToTime has scrolled to the requested
        // position, so the first frame never shows the wrong offset.
        setVisibility(INVISIBLE);

        // Forced left-to-right so margins, gravity and scroll offsets keep the same meaning in
        // right-to-left locales.
        setLayoutDirection(LAYOUT_DIRECTION_LTR);

        scrollView = new ZoomInOutScrollView(context);
        horizontalScrollView = new ZoomInOutHorizontalScrollView(context);
        contentLayout = new ZoomInOutFrameLayout(context);
        trackContainer = new ZoomInOutFrameLayout(context);

        horizontalScrollView.setOverScrollMode(OVER_SCROLL_NEVER);
        horizontalScrollView.setVerticalScrollBarEnabled(false);
        horizontalScrollView.setHorizontalScrollBarEnabled(false);
        horizontalScrollView.setFillViewport(true);
        ViewGroup.MarginLayoutParams headerViewLayoutParams =
                new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        addView(horizontalScrollView, headerViewLayoutParams);

        addButton = new Button(context);
        addButton.setBackgroundResource(R.drawable.editor_drawable_add_button_selector);
        FrameLayout.LayoutParams addBtnLayoutParam =
                new FrameLayout.LayoutParams(addButtonSize, addButtonSize);
        addBtnLayoutParam.gravity = Gravity.RIGHT;
        addBtnLayoutParam.rightMargin = addButtonRightMargin;
        // Centres the button vertically on the first expanded track row: the track's top plus half
        // of the track height minus the button size. The same expression is recomputed wherever
        // the container margin changes.
        addBtnLayoutParam.topMargin =
                expandedTopMargin + ((ClipViewFactory.getExpandedTrackHeight() - addButtonSize) >> 1);
        addView(addButton, addBtnLayoutParam);
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainTrackIconClickListener != null) {
                    mainTrackIconClickListener.onTrackAdd();
                }
            }
        });

        timelineView = new TimelineView(context);
        LayoutParams timelineLayoutParam =
                new LayoutParams(LayoutParams.MATCH_PARENT, timelineHeight);
        // The ruler ends exactly where the track container begins.
        timelineLayoutParam.topMargin = expandedTopMargin - timelineHeight;
        addView(timelineView, timelineLayoutParam);
        timelineView.setAlpha(0.7F);

        spanImage = new ImageView(context);
        spanImage.setImageResource(R.drawable.editor_time_line_span);
        // Opting out of force-dark keeps the span image's own colours when the system dark theme
        // is applied; the call exists only from Android Q.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            spanImage.setForceDarkAllowed(false);
        }
        LayoutParams spanImageParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                spanHeight);
        spanImageParams.topMargin = spanTopMargin;
        spanImageParams.gravity = Gravity.CENTER;
        addView(spanImage, spanImageParams);

        headerViewLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        headerViewLayoutParams.topMargin = expandedTopMargin;
        horizontalScrollView.addView(trackContainer, headerViewLayoutParams);

        scrollView.setOverScrollMode(OVER_SCROLL_NEVER);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setFillViewport(true);
        // At least two track rows plus one separator tall, so the vertical area keeps its height
        // even with little content.
        scrollView.setMinimumHeight((ClipViewFactory.getExpandedTrackHeight() << 1) +
                ClipViewFactory.getSeparatorHeight());
        ViewGroup.MarginLayoutParams trackLayoutParams =
                new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        // Content rows start below the first track row and its separator, leaving that row free
        // for views added directly to trackContainer.
        trackLayoutParams.topMargin =
                ClipViewFactory.getExpandedTrackHeight() + ClipViewFactory.getSeparatorHeight();
        trackContainer.addView(scrollView, trackLayoutParams);

        ViewGroup.MarginLayoutParams contentParams =
                new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        scrollView.addView(contentLayout, contentParams);

        setClickable(true);
        // Splitting is turned off here and on both scrollers so that a second finger goes to the
        // same child as the first, keeping both pointers of a pinch in one event stream.
        setMotionEventSplittingEnabled(false);
        horizontalScrollView.setMotionEventSplittingEnabled(false);
        scrollView.setMotionEventSplittingEnabled(false);
    }

    /**
     * The horizontal scroller gets a wrapper, while the vertical scroller receives the listener
     * directly and may therefore receive null.
     */
    public void setOnScrollingListener(OnScrollingListener listener) {
        scrollingListener = listener;
        horizontalScrollView.setOnScrollingListener(new OnScrollingListener() {
            @Override
            public void onScrollTo(long scrollTo, boolean fromUser, boolean animateTo) {
                if (scrollingListener != null) {
                    scrollingListener.onScrollTo(scrollTo, fromUser, animateTo);
                }
                // Keeps the ruler's horizontal offset equal to the tracks' offset so the time
                // marks line up with the clips.
                timelineView.scrollTo((int) scrollTo, 0);
                if (pendingIdleHandler != null) {
                    Looper.getMainLooper().getQueue().removeIdleHandler(pendingIdleHandler);
                    pendingIdleHandler = null;
                }
            }

            @Override
            public void onScrollStart() {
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
        });
        scrollView.setOnScrollingListener(scrollingListener);
    }

    /**
     * Requires a timeline to be set, because it is read without a null check. The tail view is
     * shown only when the main track has no tail clip and the view was not suppressed through its
     * tag.
     */
    public void updateTailView() {
        // 主轨道没有视频时，不开放tailView
        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            return;
        }
        boolean isContainTailClip = videoTrack.isContainTailClip();
        if (!isContainTailClip) {
            if (tailView != null) {
                // 主轨道集合中包含了tailView，但是不显示
                if (tailView.getTag() != null) {
                    return;
                }
                FrameLayout.LayoutParams params =
                        (FrameLayout.LayoutParams) tailView.getLayoutParams();
                // Half a screen width of leading space plus the scaled duration puts the view's
                // left edge exactly at the end of the timeline. For example, with a 1080px screen
                // and 3000px of timeline, it is 540 + 3000 = 3540.
                params.leftMargin = (int)
                        ((ScreenUtils.getScreenWidth() >> 1) +
                                ZoomUtil.getInstance().timeToScaledPixels(timeline.getDuration()));
                tailView.setVisibility(VISIBLE);
            } else {
                // Inflated without a parent; layout params are supplied when it is added to
                // trackContainer.
                tailView = LayoutInflater.from(getContext())
                        .inflate(R.layout.engine_timeline_editor_tail_view, null);
                FrameLayout.LayoutParams params =
                        new FrameLayout.LayoutParams(
                                (int) ZoomUtil.getInstance()
                                        .timeToScaledPixels(2000000L),
                                ClipViewFactory.getExpandedTrackHeight());
                params.leftMargin = (int)
                        ((ScreenUtils.getScreenWidth() >> 1) +
                                ZoomUtil.getInstance().timeToScaledPixels(timeline.getDuration()));
                trackContainer.addView(tailView, params);
                tailView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mainTrackIconClickListener != null) {
                            mainTrackIconClickListener.onTrackRemove();
                            // The tag is cleared only when a listener exists to receive the remove
                            // event.
                            tailView.setTag(null);
                        }
                    }
                });
            }
        } else {
            if (tailView != null) {
                tailView.setVisibility(GONE);
            }
        }
    }

    /**
     * Needs a timeline when showing. The selector is created once and placed just below the first
     * track row; a non-null tag set by setPipSelectorState(true) keeps it hidden and stops the
     * refresh.
     */
    public void showPipSelector(boolean show) {
        if (show) {
            if (pipSelector == null) {
                pipSelector = new PipSelector(getContext());
                MarginLayoutParams pipSelectorParams =
                        new MarginLayoutParams(LayoutParams.WRAP_CONTENT,
                                getResources().getDimensionPixelSize(R.dimen.edit_time_edit_timeline_pip_selector_height));
                pipSelectorParams.topMargin =
                        ClipViewFactory.getExpandedTrackHeight() + pipTopOffset;
                trackContainer.addView(pipSelector, pipSelectorParams);
                pipSelector.setOnItemClickedListener(new PipSelector.OnItemClickedListener() {
                    @Override
                    public void onItemClicked(IVideoClip item) {
                        if (mainTrackIconClickListener != null) {
                            mainTrackIconClickListener.onClipIconClick(item);
                        }
                    }
                });
            }
            if (pipSelector.getTag() != null) {
                return;
            }
            pipSelector.setVisibility(VISIBLE);
            // The visible range is derived from the timeline duration and the current
            // pixels-per-unit ratio, so it must be refreshed again after a zoom or timeline
            // change.
            pipSelector.setVisibleRange(timeline.getDuration(), ZoomUtil.getInstance()
                    .getUnitPixelRatio());
            pipSelector.setScreenWidth(ScreenUtils.getScreenWidth());
            pipSelector.setTimeLine(timeline);
        } else {
            if (pipSelector != null) {
                pipSelector.setVisibility(GONE);
            }
        }
    }

    /**
     * Same lazy-create and tag-suppression pattern as showPipSelector; inserted at index 0 so it
     * draws beneath the other track container children.
     */
    public void showBeatTrailView(boolean show) {
        if (show) {
            if (beatTrailView == null) {
                beatTrailView = new EditTimelineTrailView(getContext(), true);
                MarginLayoutParams params = new MarginLayoutParams(LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.editor_music_beat_dot_size));
                params.topMargin = ClipViewFactory.getExpandedTrackHeight() + beatTopOffset;
                trackContainer.addView(beatTrailView, 0, params);
            }
            if (beatTrailView.getTag() != null) {
                return;
            }
            beatTrailView.setVisibility(VISIBLE);
            beatTrailView.setPixelPerMicrosecond(ZoomUtil.getInstance().getUnitPixelRatio());
            beatTrailView.setTimeLine(timeline);
            beatTrailView.setSpanPadding(ScreenUtils.getScreenWidth());
        } else {
            if (beatTrailView != null) {
                beatTrailView.setVisibility(GONE);
            }
        }
    }

    /**
     * Expanded gives a fixed 90dp; otherwise the height is spanHeight while contentLayout is empty
     * and fills the parent once rows exist.
     */
    public void updateSpanHeight(boolean isExpanded) {
        int defaultHeight = contentLayout.getChildCount() == 0 ?
                spanHeight : LayoutParams.MATCH_PARENT;
        int expandHeight = isExpanded ? (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 90f,
                getContext().getResources().getDisplayMetrics()) : defaultHeight;
        spanImage.getLayoutParams().height = expandHeight;
        requestLayout();
    }

    /**
     * Index 0 places track views under overlays such as the pip selector that were added later;
     * the cache list records them in insertion order.
     */
    public void addTrackView(View child, ViewGroup.MarginLayoutParams params) {
        trackContainer.addView(child, 0, params);
        mainTrackCacheViews.add(child);
    }

    public void removeTrackView(View child) {
        trackContainer.removeView(child);
        mainTrackCacheViews.remove(child);
    }

    public ArrayList<View> getMainTrackCacheViews() {
        return mainTrackCacheViews;
    }

    /**
     * Returns an unstarted animator that the caller must start. When content rows exist both
     * endpoints are collapsedTopMargin, so the animation does not move anything.
     */
    public Animator createExpandAnimator(boolean forward) {
        if (trackContainer == null) {
            return null;
        }
        final ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) trackContainer.getLayoutParams();
        ValueAnimator topMarginAnimator;
        if (forward) {
            topMarginAnimator = ValueAnimator.ofInt(collapsedTopMargin,
                    contentLayout.getChildCount() > 0 ? collapsedTopMargin : expandedTopMargin);
        } else {
            topMarginAnimator = ValueAnimator.ofInt(
                    contentLayout.getChildCount() > 0 ? collapsedTopMargin : expandedTopMargin,
                    collapsedTopMargin);
        }
        topMarginAnimator.addUpdateListener(
                animation -> applyAnimatedTopMargin(params, animation));
        topMarginAnimator.setInterpolator(new DecelerateInterpolator());

        return topMarginAnimator;
    }

    /**
     * Moves the container, ruler and add button together from one animated value, keeping the
     * ruler above and the button centred on the first row during the animation.
     */
    private void applyAnimatedTopMargin(android.view.ViewGroup.MarginLayoutParams params, android.animation.ValueAnimator animation) {
        params.topMargin = (int) animation.getAnimatedValue();
        LayoutParams timelineLayoutParam =
                (LayoutParams) timelineView.getLayoutParams();
        timelineLayoutParam.topMargin = params.topMargin - timelineHeight;
        LayoutParams addBtnLayoutParam =
                (LayoutParams) addButton.getLayoutParams();
        addBtnLayoutParam.topMargin =
                params.topMargin + ((ClipViewFactory.getExpandedTrackHeight() - addButtonSize) >> 1);
    }

    /**
     * Always applies the collapsed margin, whatever the content count, and requests layout so the
     * change shows at once.
     */
    public void collapseTrack(int expandPosition) {
        if (trackContainer == null) {
            return;
        }
        if (!(trackContainer.getLayoutParams() instanceof MarginLayoutParams)) {
            return;
        }
        MarginLayoutParams params = (MarginLayoutParams) trackContainer.getLayoutParams();
        params.topMargin = collapsedTopMargin;
        LayoutParams timelineLayoutParam =
                (LayoutParams) timelineView.getLayoutParams();
        timelineLayoutParam.topMargin = params.topMargin - timelineHeight;
        LayoutParams addBtnLayoutParam =
                (LayoutParams) addButton.getLayoutParams();
        addBtnLayoutParam.topMargin =
                params.topMargin + ((ClipViewFactory.getExpandedTrackHeight() - addButtonSize) >> 1);
        requestLayout();
    }

    /**
     * Recomputes the same margins as addContentView and removeContentView from the current content
     * count, without requesting a layout pass.
     */
    public void refreshTopMargins() {
        MarginLayoutParams params =
                (MarginLayoutParams) trackContainer.getLayoutParams();
        params.topMargin = contentLayout.getChildCount() > 0 ?
                collapsedTopMargin : expandedTopMargin;
        LayoutParams timelineLayoutParam =
                (LayoutParams) timelineView.getLayoutParams();
        timelineLayoutParam.topMargin = params.topMargin - timelineHeight;
        LayoutParams addBtnLayoutParam =
                (LayoutParams) addButton.getLayoutParams();
        addBtnLayoutParam.topMargin =
                params.topMargin + ((ClipViewFactory.getExpandedTrackHeight() - addButtonSize) >> 1);
    }

    /**
     * The first content row collapses the header. The margin check stops later additions from
     * resetting the span height and requesting layout again.
     */
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        contentLayout.addView(view, params);
        MarginLayoutParams layoutParams = (MarginLayoutParams) trackContainer.getLayoutParams();
        if (layoutParams.topMargin != collapsedTopMargin) {
            layoutParams.topMargin = collapsedTopMargin;
            LayoutParams addBtnLayoutParam =
                    (LayoutParams) addButton.getLayoutParams();
            addBtnLayoutParam.topMargin =
                    layoutParams.topMargin
                            + ((ClipViewFactory.getExpandedTrackHeight() - addButtonSize) >> 1);
            LayoutParams timelineLayoutParam =
                    (LayoutParams) timelineView.getLayoutParams();
            timelineLayoutParam.topMargin = layoutParams.topMargin - timelineHeight;
            spanImage.getLayoutParams().height = LayoutParams.MATCH_PARENT;
            requestLayout();
        }
    }

    /**
     * All work is posted, so it runs on the view's thread after pending work; a label created once
     * keeps its first click handler, which captures that first call's text, colours and icons.
     */
    public void setSoundLabel(final String text,
                              final ColorStateList normalTextColor,
                              final ColorStateList selectedTextColor,
                              final Drawable iconMute, final Drawable iconUnmute,
                              final boolean muted) {
        post(() -> {
            boolean isMuted = muted;
            if (soundLabel == null) {
                soundLabel = new TextView(getContext());
                soundLabel.setBackgroundResource(R.drawable.editor_item_background);
                soundLabel.setGravity(Gravity.CENTER_HORIZONTAL);
                soundLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getContext().getResources()
                                .getDimension(R.dimen.editor_sound_icon_text_size));
                LayoutParams params =
                        new LayoutParams(ClipViewFactory.getExpandedTrackHeight(),
                                ClipViewFactory.getExpandedTrackHeight());
                // Ends the square label 47dp to the left of the screen centre, which is where the
                // timeline starts at scroll position 0.
                params.leftMargin = (ScreenUtils.getScreenWidth() >> 1) - sideTextOffset;
                trackContainer.addView(soundLabel, 0, params);
                // Clicking reports the toggled state, then calls setSoundLabel with the negated
                // selection, which posts another update that swaps colour and icon.
                soundLabel.setOnClickListener(view -> {
                    if (mainTrackIconClickListener != null) {
                        mainTrackIconClickListener.onTrackExpandChanged(!view.isSelected());
                    }
                    setSoundLabel(text, normalTextColor,
                            selectedTextColor, iconMute, iconUnmute, !view.isSelected());
                });
            }
            // A negative Z puts the label behind its siblings when they overlap.
            soundLabel.setTranslationZ(-1f);
            soundLabel.setSelected(isMuted);
            soundLabel.setText(text);
            soundLabel.setCompoundDrawablePadding(
                    getContext().getResources().getDimensionPixelSize(R.dimen.music_mute_compound_padding));
            soundLabel.setPadding(0, getContext().getResources().getDimensionPixelSize(
                    R.dimen.editor_sound_text_margin_bottom), 0, 0);

            if (isMuted) {
                soundLabel.setTextColor(selectedTextColor);
                // setCompoundDrawables uses each drawable's existing bounds, so the icons passed
                // in need bounds set or they draw with zero size.
                soundLabel.setCompoundDrawables(null, iconMute, null, null);
            } else {
                soundLabel.setTextColor(normalTextColor);
                soundLabel.setCompoundDrawables(null, iconUnmute, null, null);
            }
        });
    }

    /**
     * Removal is tried on both containers so the view is detached wherever it was added. After
     * that, the margin, span height, ruler and button are recalculated from the remaining row
     * count.
     */
    public void removeContentView(View view) {
        contentLayout.removeView(view);
        trackContainer.removeView(view);
        MarginLayoutParams layoutParams = (MarginLayoutParams) trackContainer.getLayoutParams();
        if (contentLayout.getChildCount() == 0) {
            layoutParams.topMargin = expandedTopMargin;
            spanImage.getLayoutParams().height = spanHeight;
        } else {
            layoutParams.topMargin = collapsedTopMargin;
        }
        LayoutParams addBtnLayoutParam =
                (LayoutParams) addButton.getLayoutParams();
        addBtnLayoutParam.topMargin =
                layoutParams.topMargin
                        + ((ClipViewFactory.getExpandedTrackHeight() - addButtonSize) >> 1);
        LayoutParams timelineLayoutParam =
                (LayoutParams) timelineView.getLayoutParams();
        timelineLayoutParam.topMargin = layoutParams.topMargin - timelineHeight;
        requestLayout();
    }

    public ScrollView getScrollView() {
        return scrollView;
    }

    public HorizontalScrollView getHorizontalScrollView() {
        return horizontalScrollView;
    }

    public void scrollHorizontalTo(int x) {
        horizontalScrollView.scrollTo(x, 0);
    }

    public void smoothScrollHorizontalTo(int x) {
        horizontalScrollView.smoothScrollTo(x, 0);
    }

    public void scrollHorizontalStart(int x) {
        horizontalScrollView.smoothScrollToX(x);
    }

    public void scrollHorizontalEnd(int x) {
        horizontalScrollView.scrollToX(x);
    }

    public void smoothScrollVerticalTo(int y) {
        scrollView.smoothScrollTo(0, y);
    }

    /**
     * The width is computed at call time, while the child updates are posted, so they run after
     * the current layout work. The posted runnable reads the field again when it runs, not the
     * argument.
     */
    public void setTimeline(final ITimeline timeline) {
        this.timeline = timeline;
        if (this.timeline == null) {
            return;
        }
        timelineWidth = ZoomUtil.getInstance().timeToScaledPixels(this.timeline.getDuration());
        post(new Runnable() {
            @Override
            public void run() {
                timelineView.setTimelineDuration(ZoomInOutLayout.this.timeline.getDuration());
                timelineView.postInvalidate();
                if (pipSelector != null) {
                    pipSelector.setVisibleRange(ZoomInOutLayout.this.timeline.getDuration(),
                            ZoomUtil.getInstance().getUnitPixelRatio());
                    pipSelector.setScreenWidth(ScreenUtils.getScreenWidth());
                    pipSelector.setTimeLine(ZoomInOutLayout.this.timeline);
                }
                if (beatTrailView != null) {
                    beatTrailView.setTimeLine(ZoomInOutLayout.this.timeline);
                    beatTrailView.setSpanPadding(ScreenUtils.getScreenWidth());
                }
                if (tailView != null) {
                    FrameLayout.LayoutParams params =
                            (FrameLayout.LayoutParams) tailView.getLayoutParams();
                    params.leftMargin = (int)
                            ((ScreenUtils.getScreenWidth() >> 1) +
                                    ZoomUtil.getInstance().timeToScaledPixels(
                                            ZoomInOutLayout.this.timeline.getDuration()));
                    tailView.setLayoutParams(params);
                }

                if (soundLabel != null) {
                    LayoutParams params =
                            (LayoutParams) soundLabel.getLayoutParams();
                    params.leftMargin = (ScreenUtils.getScreenWidth() >> 1) - sideTextOffset;
                    soundLabel.setLayoutParams(params);
                }

                // Minimum and maximum widths are both the screen width plus the timeline length,
                // so half a screen of padding exists on each side. For example, 1080 + 3000 =
                // 4080, with the timeline spanning 540 to 3540.
                contentLayout.setMinimumWidth(
                        (int) (ScreenUtils.getScreenWidth() + timelineWidth));
                contentLayout.setMaxWidth(
                        (int) (ScreenUtils.getScreenWidth() + timelineWidth));
                trackContainer.setMinimumWidth(
                        (int) (ScreenUtils.getScreenWidth() + timelineWidth));
                trackContainer.setMaxWidth(
                        (int) (ScreenUtils.getScreenWidth() + timelineWidth));
            }
        });
    }

    /**
     * The value is cast to int and used directly as the horizontal scroll x in pixels. Posting
     * first, then waiting for an idle queue, lets pending layout finish so the scroll lands on
     * measured content.
     */
    public void scrollToTime(final long time, final boolean animate) {
        post(new Runnable() {
            @Override
            public void run() {
                pendingIdleHandler = new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        scrollHorizontalTo((int) time);
                        // This is the point where the layout becomes visible after initLayout hid
                        // it.
                        setVisibility(View.VISIBLE);
                        if (animate && scrollingListener != null) {
                            scrollingListener.onScrollEnd();
                        }
                        pendingIdleHandler = null;
                        // Returning false unregisters the handler after one run.
                        return false;
                    }
                };
                Looper.getMainLooper().getQueue().addIdleHandler(pendingIdleHandler);
            }
        });
    }

    /**
     * Does nothing if the view is detached when the runnable runs, because there is no handler
     * then.
     */
    public void postIdleHandler(final MessageQueue.IdleHandler idleHandler) {
        post(new Runnable() {
            @Override
            public void run() {
                Handler handler = getHandler();
                if (handler == null) {
                    return;
                }
                Looper looper = handler.getLooper();
                // myQueue is static and returns the queue of the thread running this runnable,
                // which is the view's own thread.
                looper.myQueue().addIdleHandler(idleHandler);
            }
        });
    }

    /**
     * A null listener clears touch handling on this view and both scrollers, which also disables
     * pinch zoom. Otherwise the same wrapper goes on all three, so multi-pointer events reach the
     * pinch logic from whichever view receives them.
     */
    @Override
    public void setOnTouchListener(final OnTouchListener touchListener) {
        OnTouchListener listener = null;
        if (touchListener != null) {
            listener = new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getPointerCount() > 1) {
                        return pinchTouchListener.onTouch(v, event);
                    }
                    if (touchListener == null) {
                        return false;
                    }
                    return touchListener.onTouch(v, event);
                }
            };
        }
        super.setOnTouchListener(listener);
        scrollView.setOnTouchListener(listener);
        horizontalScrollView.setOnTouchListener(listener);
    }

    public void setOnMainTrackIconClickListener(final OnMainTrackIconClickListener listener) {
        mainTrackIconClickListener = listener;
    }

    /**
     * Keeps the tracks clear of a navigation bar of the given height at the bottom (0 for none).
     */
    public void updateBottomOffset(int offset) {
        // Negative offsets are clamped to 0; the other paddings are kept.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), Math.max(0, offset));
    }

    /**
     * Only the vertical content area is resized; its layout params come from initLayout, so they
     * are never null.
     */
    public void setContentHeight(int height) {
        ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
        layoutParams.height = height;
        contentLayout.setLayoutParams(layoutParams);
    }

    /**
     * A zero-velocity fling on each scroller replaces any fling in progress.
     */
    public void stopFling() {
        horizontalScrollView.fling(0);
        scrollView.fling(0);
    }

    /**
     * Removes only ClipViewWrapper children of trackContainer, so the pip selector, beat trail,
     * tail view and sound label survive a reset and are reused.
     */
    public void reset() {
        // clear all the ClipViewWrapper
        for (int i = trackContainer.getChildCount() - 1; i >= 0; i--) {
            View child = trackContainer.getChildAt(i);
            if (child instanceof ClipViewWrapper) {
                trackContainer.removeView(child);
            }
        }
        mainTrackCacheViews.clear();
        contentLayout.removeAllViews();
        pendingIdleHandler = null;
        setVisibility(GONE);
        setOnScrollingListener(null);
        setOnTouchListener(null);
        setOnMainTrackIconClickListener(null);
        // Drops every pending callback on the view's handler, including runnables posted by
        // setTimeline, setSoundLabel and scrollToTime.
        Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void setAddButtonVisible(boolean isVisible) {
        if (addButton != null) {
            addButton.setVisibility(isVisible ? GONE : VISIBLE);
        }
    }

    /**
     * Passing false clears the suppression tag and shows the view only when the main track exists
     * and has no tail clip. Passing true sets the tag and hides it, and updateTailView then skips
     * it.
     */
    public void setTailViewVisible(boolean visible) {
        if (!visible) {
            if (tailView != null) {
                tailView.setTag(null);
            }
            if (timeline == null) {
                return;
            }
            IVideoTrack videoTrack = timeline.getVideoTrack(0);
            if (videoTrack == null) {
                return;
            }
            // a tail clip on the main track keeps the tail view as it is
            if (videoTrack.isContainTailClip()) {
                return;
            }
        } else if (tailView != null) {
            // 主轨道集合中包含了tailView，但是不显示
            tailView.setTag(new Object());
        }
        if (tailView != null) {
            tailView.setVisibility(visible ? GONE : VISIBLE);
        }
    }

    /**
     * Passing true tags and hides the trail, and showBeatTrailView then returns early; passing
     * false clears the tag and shows it.
     */
    public void setBeatTrailVisible(boolean visible) {
        if (beatTrailView != null) {
            if (visible) {
                beatTrailView.setTag(new Object());
            } else {
                beatTrailView.setTag(null);
            }
            beatTrailView.setVisibility(visible ? GONE : VISIBLE);
        }
    }

    /**
     * The tag follows visible as in setBeatTrailVisible. The first optional flag decides whether
     * visibility changes too, and it defaults to true when no flags are given.
     */
    public void setPipSelectorState(boolean visible, boolean... tags) {
        if (pipSelector != null) {
            if (visible) {
                pipSelector.setTag(new Object());
            } else {
                pipSelector.setTag(null);
            }

            boolean needHide = true;
            if (tags != null && tags.length > 0) {
                needHide = tags[0];
            }
            if (needHide) {
                pipSelector.setVisibility(visible ? GONE : VISIBLE);
            }
        }
    }

    @Override
    public void onDragOver(ClipViewWrapper srcClipView, int sourceTrackType,
                           int sourceTrackIndex, ClipModel model) {

    }

    @Override
    public void onDrop(ClipViewWrapper srcClipView, int sourceTrackType,
                       int sourceTrackIndex, int targetTrackType,
                       int targetTrackIndex, long startTime, ClipModel model) {

    }

    public void setClipScaleListener(IClipScaleListener l) {
        clipScaleListener = l;
    }

    /**
     * A second finger landing records the starting spread and scale for the pinch listener and
     * starts a scale session. Pointer-down and pointer-up are consumed here, so children never see
     * them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                initialPinchDistance = getPointerDistance(ev);
                lastPinchDistance = initialPinchDistance;
                currentScale = ZoomUtil.getInstance().getScale();
                if (clipScaleListener != null) {
                    clipScaleListener.onScaleStart();
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (clipScaleListener != null) {
                    clipScaleListener.onScaleEnd();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Any multi-pointer event is taken from the children, so moves go to this view's own touch
     * listener and its pinch handling.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getPointerCount() > 1) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Straight-line distance between the first two pointers; the event must contain at least two.
     * For example, dx 30 and dy 40 give 50.
     */
    private float getPointerDistance(MotionEvent ev) {
        float dx = ev.getX(0) - ev.getX(1);
        float dy = ev.getY(0) - ev.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /** While disabled, a pinch does not change the zoom scale. */
    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    public void setHorizontalScrollEnabled(boolean enabled) {
        horizontalScrollView.setScrollEnabled(enabled);
    }

    public void setVerticalScrollEnabled(boolean enabled) {
        scrollView.setScrollEnabled(enabled);
    }
}
