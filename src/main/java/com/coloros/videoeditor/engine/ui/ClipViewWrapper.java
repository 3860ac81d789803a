/*
 * Hosts one clip on a timeline track: a drawn body (ClipView), a left and a right trim handle, a
 * corner overlay and, on main-track clips, small cut-icon views centred on the boundaries with
 * neighbouring clips. Touches on the body become taps that select, long presses that drag and drop
 * the clip, or long presses that deselect. Touches on the handles resize the clip and report trim
 * deltas to an adjust listener. The editMode bit mask gates each gesture; showing the panel cover
 * strips the adjust, drag and deselect bits and keeps the earlier mask in savedEditMode so hiding
 * the cover can restore it. Layout is kept in the wrapper's MarginLayoutParams, where width is the
 * content width plus two handle widths and leftMargin sits one handle width left of the content.
 */
package com.coloros.videoeditor.engine.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.engine.R;

/**
 * The wrapper is also the touch listener of its own body and handles; onTouch tells them apart by
 * view type and by the handle ids set in initViews.
 */
public class ClipViewWrapper extends FrameLayout implements View.OnTouchListener {

    /**
     * Left margin at the start of a handle gesture, or as committed by a finished trim or by
     * updateLayoutParams; each left-handle event adds its pixel delta to this base, so a move is
     * measured from the gesture's start and not from the previous event.
     */
    private int storedLeftMargin;

    /**
     * Elapsed-realtime time of the body's ACTION_DOWN; reset to Long.MAX_VALUE after each gesture
     * so that "now - pressTime" goes negative and every "> 500" long-press test fails until the
     * next press.
     */
    private long pressTime = Long.MAX_VALUE;
    /**
     * For body gestures these hold the view-local press point; the handle path reuses downX for
     * the raw screen X of its press.
     */
    private float downX;
    private float downY;

    /**
     * Raw selection flag; isSelected() also requires MODE_SELECTABLE, so this may be true while
     * isSelected() reports false.
     */
    private boolean selected = false;
    /**
     * True from the start of a long-press drag until UP, CANCEL or a slide-dismiss ends it; while
     * true every non-zero body move is forwarded to onDragMove.
     */
    private boolean dragging = false;

    /**
     * True while the left handle is being moved; cleared on that handle's UP or CANCEL, and read
     * through isTrimming().
     */
    private boolean trimming = false;
    /**
     * Trim-in that the latest left-handle event would give: the model's trim-in plus that event's
     * speed-scaled time delta.
     */
    private long adjustTrimIn;

    /**
     * Set once a gesture has been handled (deselect long press, CANCEL or UP) so later MOVE events
     * return at once; ACTION_DOWN clears it, as does an UP that finds it set.
     */
    private boolean gestureConsumed = false;
    /**
     * Time of the last accepted tap; a tap within 500 ms of it can force the state to selected
     * through canSelect.
     */
    private long lastClickTime = 0;

    /**
     * Default mask: selectable, draggable and adjustable, with sub-select, deselect and
     * slide-dismiss off; for example 0x02 | 0x08 | 0x10 = 0x1A. resetState restores the same
     * value.
     */
    private int editMode = MODE_SELECTABLE |
            MODE_DRAG |
            MODE_ADJUST;

    /**
     * While true, the adjust, drag and deselect bits are stripped from editMode, cut icons are
     * hidden and selection shows only the corner overlay.
     */
    private boolean panelCoverVisible = false;
    /**
     * Read only for taps while the cover is visible: when false, taps on track 0 report nothing
     * and taps on other tracks report only selection, never deselection.
     */
    private boolean trimEnabled = true;
    /**
     * Mask restored whenever the cover is hidden; written by setEditMode and by applyPanelState on
     * the transition to a visible cover, so it never holds the stripped mask.
     */
    private int savedEditMode = editMode;

    /**
     * Selection visuals for cover mode: both handles stay hidden either way and only the corner
     * switches, to the main-track corner when selected. When the cover is not visible it does
     * nothing, not even record the state.
     */
    private void updateSelectVisuals(boolean select) {
        if (panelCoverVisible) {
            if (!select) {
                leftHandle.setVisibility(GONE);
                rightHandle.setVisibility(GONE);
                cornerView.setVisibility(GONE);
            } else {
                leftHandle.setVisibility(GONE);
                rightHandle.setVisibility(GONE);
                cornerView.setImageResource(R.drawable.edit_timeline_corner_main_track);
                cornerView.setVisibility(VISIBLE);
            }
            this.selected = select;
        }
    }

    /**
     * Bits combined in editMode; every test masks a single bit, so the flags are set and cleared
     * independently of each other.
     */
    public static final int MODE_ADJUST = 0x10;
    public static final int MODE_SELECTABLE = 0x02;
    public static final int MODE_SUB_SELECTABLE = 0x04;
    public static final int MODE_DRAG = 0x08;
    public static final int MODE_DESELECTABLE = 0x20;
    public static final int MODE_SLIDE_DISMISS = 0x40;

    private Runnable longPressRunnable = new Runnable() {
        // Posted 500 ms after a body press so a drag can start with the finger held still. It
        // checks the elapsed time and dragging again so it does not restart a drag already begun
        // from a MOVE. Starting a drag clears selection and reports onSelect(false).
        @Override
        public void run() {
            if ((editMode & MODE_DRAG) == MODE_DRAG &&
                    (SystemClock.elapsedRealtime() - pressTime > 500) &&
                    !dragging) {
                if (dragListener != null) {
                    dragListener.onDragStart();
                }
                dragging = true;
                selected = false;
                if (selectListener != null) {
                    selectListener.onSelect(ClipViewWrapper.this, false, clipModel);
                }
            }
        }
    };

    private ImageView leftHandle;
    private ImageView rightHandle;
    private ImageView cornerView;
    private ClipView clipView;
    /**
     * Cut-icon views are created lazily by updateIcons and removed again when the clip is first or
     * last in its track, so each access checks them for null.
     */
    private View leftCutView;
    private View rightCutView;

    /**
     * 21 dp in pixels, resolved once from the application context when the class loads;
     * subtracting half of it centres an icon on an edge.
     */
    private static final int cutIconSize = ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getContext(), 21f);

    private ClipModel clipModel;
    private OnSelectListener selectListener;
    private OnDragDropListener dragDropListener;
    private IClipViewDraw clipViewDraw;
    private IClipViewParent clipViewParent;
    /**
     * 15 dp in pixels; each handle takes this width on one side, so the wrapper is the content
     * width plus twice this, for example 300 + 2 * 45 = 390 px.
     */
    public static final int handleWidth = ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getContext(), 15f);
    /**
     * Reported as the source track on drop, and compared with 0 to limit cover-mode taps.
     */
    private int trackIndex;         // 轨道索引
    private int clipInTrackIndex;   // 当前clip在所在轨道中的位置；

    private OnClipAdjustLeftAndRight adjustListener;

    private int contentWidth;
    /**
     * Bitmaps keyed by int, only held here for callers and dropped on detach.
     */
    private SparseArray<Bitmap> thumbnails;
    private long keyframeInPoint;
    /**
     * When true, cut icons stay hidden on deselect as well; set through setHandlesHidden.
     */
    private boolean handlesHidden;

    public ClipViewWrapper(Context context) {
        // Only the children are built here; model, drawer, parent and listeners are set later by
        // the owner.
        super(context);
        initViews();
    }

    /**
     * Children are added as body, left handle, corner, right handle, which is also their drawing
     * order, so the corner draws over the body. Body and corner are inset by handleWidth on both
     * sides to cover only the content, and every overlay starts GONE.
     */
    private void initViews() {
        leftHandle = new ImageView(getContext());
        rightHandle = new ImageView(getContext());

        leftHandle.setImageResource(R.drawable.engine_preview_sub_track_left_hand);
        rightHandle.setImageResource(R.drawable.engine_preview_sub_track_right_hand);
        leftHandle.setScaleType(ImageView.ScaleType.FIT_XY);
        rightHandle.setScaleType(ImageView.ScaleType.FIT_XY);
        // onTouch matches these ids (100 left, 101 right) to choose which edge to trim, so they
        // must stay distinct.
        leftHandle.setId(100);
        rightHandle.setId(101);
        leftHandle.setOnTouchListener(this);
        rightHandle.setOnTouchListener(this);

        clipView = new ClipView(getContext());

        clipView.setOnTouchListener(this);
        FrameLayout.LayoutParams clipViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        clipViewParams.leftMargin = clipViewParams.rightMargin = handleWidth;
        addView(clipView, clipViewParams);

        FrameLayout.LayoutParams leftHandleParams = new FrameLayout.LayoutParams(handleWidth,
                ViewGroup.LayoutParams.MATCH_PARENT);
        leftHandleParams.gravity = Gravity.LEFT;
        addView(leftHandle, leftHandleParams);

        cornerView = new ImageView(getContext());
        cornerView.setImageResource(R.drawable.edit_drawable_corner_white);

        FrameLayout.LayoutParams cornerViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        cornerViewParams.leftMargin = cornerViewParams.rightMargin = handleWidth;
        addView(cornerView, cornerViewParams);

        FrameLayout.LayoutParams rightHandleParams = new FrameLayout.LayoutParams(handleWidth,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rightHandleParams.gravity = Gravity.RIGHT;
        addView(rightHandle, rightHandleParams);

        leftHandle.setVisibility(GONE);
        rightHandle.setVisibility(GONE);
        cornerView.setVisibility(GONE);
    }

    public void resetState() {
        // Restores the default flags and mask for reuse; savedEditMode, listeners, model and child
        // visibility are left as they are.
        selected = false;
        dragging = false;
        trimming = false;
        gestureConsumed = false;
        editMode = MODE_SELECTABLE | MODE_DRAG | MODE_ADJUST;
        handlesHidden = false;
        panelCoverVisible = false;
        trimEnabled = true;
    }

    public void setEditMode(int editMode) {
        // Sets the live mask and the saved one together, so a later hiding of the cover restores
        // this mask; if the cover is showing, the new mask is live at once, stripped bits
        // included, until applyPanelState runs again.
        this.editMode = editMode;
        savedEditMode = this.editMode;
    }

    public void setClipViewParent(IClipViewParent clipViewParent) {
        this.clipViewParent = clipViewParent;
    }

    public void refreshTitle() {
        // The file path is the drawn title; a null or empty path resets the drawer and redraws,
        // otherwise the drawer gets the path with the current trim range. clipModel must be set.
        String title = clipModel.getFilePath();
        if (TextUtils.isEmpty(title)) {
            if (clipViewDraw != null) {
                clipViewDraw.reset();
                clipView.postInvalidate();
            }
        } else {
            if (clipViewDraw != null) {
                clipViewDraw.drawClipText(this, title,
                        clipModel.getTrimIn(),
                        clipModel.getTrimOut());
            }
        }
    }

    public void setSubSelected(boolean subSelected) {
        // Applies only with MODE_SUB_SELECTABLE. Asking to sub-select a clip that is already
        // selected does nothing; otherwise full selection is cleared first and the corner shows
        // the main-track image, or is hidden and reset to gray for layer index 9, white for
        // others.
        if ((editMode & MODE_SUB_SELECTABLE) != MODE_SUB_SELECTABLE) {
            return;
        }
        if (selected & subSelected) {
            return;
        }
        // Hides the handles and may show the cut icons again; inside setSelectState this is
        // skipped when MODE_SELECTABLE is off.
        setSelectState(false);
        if (subSelected) {
            cornerView.setImageResource(R.drawable.edit_timeline_corner_main_track);
            cornerView.setVisibility(VISIBLE);
        } else {
            if (clipModel != null && clipModel.getLayerIndex() == 9) {
                cornerView.setImageResource(R.drawable.edit_drawable_corner_gray);
            } else {
                cornerView.setImageResource(R.drawable.edit_drawable_corner_white);
            }
            cornerView.setVisibility(GONE);
        }
    }

    /**
     * 刷新icon
     */
    public void refreshIcons(int total) {
        // Passes isActive as false, so layer-9 clips get their gray handle and corner images
        // applied again.
        updateIcons(total, false);
    }

    /**
     * 更新图标
     *
     * @param total    片段总数
     * @param isActive 是否是激活时调用
     */
    public void updateIcons(int total, boolean isActive) {
        // Clips fall into three kinds: layer index 9 gets a left cut icon at the content start and
        // no right one; video clips get a left icon unless first in the track and a right icon at
        // the content end unless last; other clips only get sub-track handle images and keep any
        // cut views they have. Nothing happens without a model.
        if (clipModel != null) {
            if (clipModel.getLayerIndex() == 9) {
                if (!isActive) {
                    leftHandle.setImageResource(R.drawable.engine_preview_main_track_left_hand_gray);
                    rightHandle.setImageResource(R.drawable.engine_preview_main_track_right_hand_gray);
                    cornerView.setImageResource(R.drawable.edit_drawable_corner_gray);
                }
                if (leftCutView == null) {
                    leftCutView = new View(getContext());
                    FrameLayout.LayoutParams cutParams = new FrameLayout.LayoutParams(cutIconSize, cutIconSize);
                    // Centres the icon on the boundary between the left handle and the content:
                    // with handleWidth 45 and an icon of 63 the margin is 45 - 31 = 14, so the
                    // icon spans 14..77 around x = 45.
                    cutParams.leftMargin = handleWidth - (cutIconSize >> 1);
                    // Centres the icon vertically in the main-track height; the shift halves the
                    // leftover space.
                    cutParams.topMargin = (ClipViewFactory.getTrackHeight(true) - cutIconSize) >> 1;
                    addView(leftCutView, cutParams);
                    leftCutView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clicks are ignored while the cover is visible; otherwise the
                            // listener gets the indexes of the clips on either side of this clip's
                            // start, (index - 1, index). The listener is called without a null
                            // check, so it is to be set before icons are shown.
                            if (!panelCoverVisible) {
                                mainTrackIconClickListener.onTrackIconClick(clipInTrackIndex - 1, clipInTrackIndex);
                            }
                        }
                    });
                }
                if (rightCutView != null) {
                    removeView(rightCutView);
                    rightCutView.setOnClickListener(null);
                    rightCutView = null;
                }

                int icResId = R.drawable.edit_ic_time_edit_cutto;
                // The model tag is read as an Integer bit set: bit 0x01 chooses the "on" icon for
                // the left cut, and bit 0x02 does the same for the right cut further down.
                Integer trackAttribute = (Integer) clipModel.getTag();
                if (trackAttribute != null && (trackAttribute & 0x01) == 0x01) {
                    icResId = R.drawable.edit_ic_time_edit_cut_to_on;
                }
                leftCutView.setBackgroundResource(icResId);
            } else if (clipModel.isVideoClip()) {
                leftHandle.setImageResource(R.drawable.engine_preview_main_track_left_hand);
                rightHandle.setImageResource(R.drawable.engine_preview_main_track_right_hand);
                // The last clip in the track has no right neighbour, so its right cut icon is
                // removed along with its click listener.
                if (clipInTrackIndex == total - 1) {
                    if (rightCutView != null) {
                        removeView(rightCutView);
                        rightCutView.setOnClickListener(null);
                        rightCutView = null;
                    }
                } else {
                    if (rightCutView == null) {
                        rightCutView = new View(getContext());
                        FrameLayout.LayoutParams cutParams = new FrameLayout.LayoutParams(cutIconSize, cutIconSize);
                        // Places the icon on the content's right edge: handleWidth plus the scaled
                        // pixel width of the effective duration minus half the icon, for example
                        // 45 + 300 - 31 = 314.
                        cutParams.leftMargin = (int) (handleWidth + ZoomUtil.getInstance().timeToScaledPixels(clipModel.getEffectiveDuration()) - (cutIconSize >> 1));
                        cutParams.topMargin = (ClipViewFactory.getTrackHeight(true) - cutIconSize) >> 1;
                        addView(rightCutView, cutParams);
                        rightCutView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!panelCoverVisible) {
                                    mainTrackIconClickListener.onTrackIconClick(clipInTrackIndex, clipInTrackIndex + 1);
                                }
                            }
                        });
                    }

                    // The margin is computed again on every call so an existing icon follows
                    // changes in duration or zoom.
                    FrameLayout.LayoutParams cutParams = (FrameLayout.LayoutParams) rightCutView.getLayoutParams();
                    cutParams.leftMargin = (int) (handleWidth + ZoomUtil.getInstance().timeToScaledPixels(clipModel.getEffectiveDuration()) - (cutIconSize >> 1));
                    int icResId = R.drawable.edit_ic_time_edit_cutto;
                    Integer trackAttribute = (Integer) clipModel.getTag();
                    if (trackAttribute != null && (trackAttribute & 0x02) == 0x02) {
                        icResId = R.drawable.edit_ic_time_edit_cut_to_on;
                    }
                    rightCutView.setBackgroundResource(icResId);
                }

                // The first clip in the track has no left neighbour, so its left cut icon is
                // removed.
                if (clipInTrackIndex == 0) {
                    if (leftCutView != null) {
                        removeView(leftCutView);
                        leftCutView.setOnClickListener(null);
                        leftCutView = null;
                    }
                } else {
                    if (leftCutView == null) {
                        leftCutView = new View(getContext());
                        int icResId = R.drawable.edit_ic_time_edit_cutto;
                        Integer trackAttribute = (Integer) clipModel.getTag();
                        if (trackAttribute != null && (trackAttribute & 0x01) == 0x01) {
                            icResId = R.drawable.edit_ic_time_edit_cut_to_on;
                        }
                        leftCutView.setBackgroundResource(icResId);
                        FrameLayout.LayoutParams cutParams = new FrameLayout.LayoutParams(cutIconSize, cutIconSize);
                        cutParams.leftMargin = handleWidth - (cutIconSize >> 1);
                        cutParams.topMargin = (ClipViewFactory.getTrackHeight(true) - cutIconSize) >> 1;
                        addView(leftCutView, cutParams);
                        leftCutView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!panelCoverVisible) {
                                    mainTrackIconClickListener.onTrackIconClick(clipInTrackIndex - 1, clipInTrackIndex);
                                }
                            }
                        });
                    }
                    int icResId = R.drawable.edit_ic_time_edit_cutto;
                    Integer trackAttribute = (Integer) clipModel.getTag();
                    if (trackAttribute != null && (trackAttribute & 0x01) == 0x01) {
                        icResId = R.drawable.edit_ic_time_edit_cut_to_on;
                    }
                    leftCutView.setBackgroundResource(icResId);
                }
            } else {
                leftHandle.setImageResource(R.drawable.engine_preview_sub_track_left_hand);
                rightHandle.setImageResource(R.drawable.engine_preview_sub_track_right_hand);
            }
            // Applies the cover state again without saving the mask, which also hides any cut icon
            // just added while the cover shows, and then redraws the body.
            applyPanelState(false);
        }
    }

    public long getSelectKeyframeInPoint() {
        // Plain holder for a keyframe point chosen by the caller; nothing in this view reads it.
        return keyframeInPoint;
    }

    public void setSelectKeyframeInPoint(long keyframeInPoint) {
        this.keyframeInPoint = keyframeInPoint;
    }

    public void setPanelCoverVisible(boolean visible) {
        // Passes !wasVisible, so the mask is saved only on the change from hidden to shown; a
        // repeated call while shown would otherwise save the stripped mask over the real one. A
        // selected clip is then redrawn in cover style.
        boolean wasVisible = panelCoverVisible;
        panelCoverVisible = visible;
        applyPanelState(!wasVisible);
        if (visible && isSelected()) {
            updateSelectVisuals(selected);
        }
    }

    public void setAdjustMode(boolean trimEnabled, int attachDrawType) {
        // trimEnabled is read by cover-mode taps; the draw type goes into the model and
        // applyPanelState sets it back to -1 once the cover is hidden.
        this.trimEnabled = trimEnabled;
        if (clipModel != null) {
            clipModel.setAttachDrawType(attachDrawType);
        }
    }

    private void applyPanelState(boolean storePreviousMode) {
        // Hidden cover: restore the saved mask and reset the draw type. Visible cover: hide cut
        // icons, save the mask when asked, then clear adjust, deselect and drag; for example 0x3A
        // (selectable, drag, adjust, deselect) becomes 0x02.
        if (!panelCoverVisible) {
            editMode = savedEditMode;
            if (clipModel != null) {
                clipModel.setAttachDrawType(-1);
            }
        } else {
            if (leftCutView != null) {
                leftCutView.setVisibility(GONE);
            }
            if (rightCutView != null) {
                rightCutView.setVisibility(GONE);
            }

            if (storePreviousMode) {
                savedEditMode = editMode;
            }
            editMode = editMode & ~MODE_ADJUST;
            editMode = editMode & ~MODE_DESELECTABLE;
            editMode = editMode & ~MODE_DRAG;
        }
        invalidateClip();
    }

    public void setRelativeData(ClipModel clipModel) {
        // Setting the same model again is a no-op; nothing is redrawn here, so callers follow with
        // updateIcons or refreshTitle.
        if (this.clipModel == clipModel) {
            return;
        }
        this.clipModel = clipModel;
    }

    public ClipModel getRelativeData() {
        return clipModel;
    }

    public void setClipViewDraw(IClipViewDraw clipViewDraw) {
        // The drawer is also bound to the body view, which draws through it.
        this.clipViewDraw = clipViewDraw;
        clipView.bindDrawer(clipViewDraw, this);
    }

    public IClipViewDraw getClipViewDraw() {
        return clipViewDraw;
    }

    public void setOnClipAdjustLeftAndRight(OnClipAdjustLeftAndRight adjustListener) {
        this.adjustListener = adjustListener;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        // The listener is stored only while MODE_SELECTABLE is set at call time; otherwise the
        // call is ignored and any earlier listener stays, so the mode is set before the listener.
        if ((editMode & MODE_SELECTABLE) == MODE_SELECTABLE) {
            this.selectListener = listener;
        }
    }

    public void setOnDragDropListener(OnDragDropListener listener) {
        this.dragDropListener = listener;
    }

    /**
     * Internal drag handler driven by onTouch; originalBounds keeps the frame at drag start, for
     * the drop-time offset and for snapping back.
     */
    private com.coloros.videoeditor.engine.ui.OnDragListener dragListener = new com.coloros.videoeditor.engine.ui.OnDragListener() {
        private Rect originalBounds = new Rect();

        // Without a parent nothing happens. The parent is told not to intercept so it cannot take
        // over the moves, the wrapper is raised above its siblings, the drag-drop listener hears
        // the start, and the view turns half transparent.
        @Override
        public void onDragStart() {
            ViewParent parent = ClipViewWrapper.this.getParent();
            if (parent == null) {
                return;
            }
            parent.requestDisallowInterceptTouchEvent(true);
            originalBounds.left = ClipViewWrapper.this.getLeft();
            originalBounds.top = ClipViewWrapper.this.getTop();
            originalBounds.right = ClipViewWrapper.this.getRight();
            originalBounds.bottom = ClipViewWrapper.this.getBottom();

            bringToFront();

            if (dragDropListener != null) {
                dragDropListener.onDragOver(ClipViewWrapper.this, trackIndex, clipInTrackIndex, clipModel);
            }
            setAlpha(0.5f);
        }

        // Shifts the current frame by the deltas, narrows it to the content rectangle, lets
        // clipViewParent (which must be set) constrain it, widens it back by both handles and
        // places it with layout(); the layout params stay as they were until onDragEnd writes
        // them.
        @Override
        public void onDragMove(float deltaX, float deltaY) {
            int l = (int) (ClipViewWrapper.this.getLeft() + deltaX);
            int r = (int) (ClipViewWrapper.this.getRight() + deltaX);
            int t = (int) (ClipViewWrapper.this.getTop() + deltaY);
            int b = (int) (ClipViewWrapper.this.getBottom() + deltaY);

            Rect bounds = new Rect(l, t, r, b);
            bounds.left += handleWidth;
            bounds.right = bounds.left + getContentWidth();
            bounds = clipViewParent.getClipBounds(ClipViewWrapper.this, bounds);
            bounds.left -= handleWidth;
            bounds.right += handleWidth;

            ClipViewWrapper.this.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
        }

        // Builds the shifted content rectangle, lets the parent constrain it, works out the target
        // track and asks for final bounds. When those exist they are committed and the drop is
        // reported; otherwise, or without parent or drawer, the view returns to its starting
        // margins.
        @Override
        public void onDragEnd(float deltaX, float deltaY) {
            ViewParent parent = ClipViewWrapper.this.getParent();
            if (parent == null) {
                return;
            }
            parent.requestDisallowInterceptTouchEvent(false);
            Debugger.logError("ClipViewWrapper", "onDragEnd");
            setAlpha(1f);
            ViewGroup.MarginLayoutParams drop = (ViewGroup.MarginLayoutParams) getLayoutParams();
            if (clipViewParent != null && clipViewDraw != null) {
                Rect origin = new Rect((int) (ClipViewWrapper.this.getLeft() + deltaX),
                        (int) (ClipViewWrapper.this.getTop() + deltaY),
                        (int) (ClipViewWrapper.this.getRight() + deltaX),
                        (int) (ClipViewWrapper.this.getBottom() + deltaY));

                origin.left += handleWidth;
                origin.right = origin.left + getContentWidth();
                Rect bounds = clipViewParent.getClipBounds(ClipViewWrapper.this, origin);

                final int oldTrackIndex = trackIndex;
                final int oldClipInTrackIndex = clipInTrackIndex;
                // 计算出新的轨道位置
                int indexOfTracks = bounds.top / (ClipViewFactory.getDefaultTrackHeight() + ClipViewFactory.getSeparatorHeight()) + 1;

                // The existing comment's track number is the top divided by one row (track height
                // plus separator) plus one, for example top 320 with rows of 156 gives 2 + 1 = 3.
                // newBounds.left is the content's left, which updateLayoutParams turns into a
                // wrapper margin.
                Rect newBounds = clipViewParent.getClipBoundsWithOffset(ClipViewWrapper.this, bounds, indexOfTracks);
                if (newBounds != null) {
                    updateLayoutParams(drop, getContentWidth(), newBounds.left, newBounds.top);
                    ClipViewWrapper.this.setLayoutParams(drop);
                    if (dragDropListener != null) {
                        // Wrapper shift in pixels since drag start, turned into time and added to
                        // the clip's in-point, then floored at 0: a shift of -120 px at 1000 units
                        // per pixel with in-point 50000 gives -70000, reported as 0.
                        long time = newBounds.left - handleWidth - originalBounds.left;
                        time = ZoomUtil.getInstance().pixelsToScaledTime(time) + getInPoint();
                        time = time < 0 ? 0 : time;
                        // trackIndex and clipInTrackIndex are read after getClipBoundsWithOffset,
                        // so an update made through their setters during that call reaches the
                        // listener as the new position.
                        dragDropListener.onDrop(ClipViewWrapper.this, oldTrackIndex, trackIndex, oldClipInTrackIndex, clipInTrackIndex, time, clipModel);
                    }
                    return;
                }
            }

            // Only the margins go back; the width is left as is.
            drop.leftMargin = originalBounds.left;
            drop.topMargin = originalBounds.top;
            ClipViewWrapper.this.setLayoutParams(drop);
        }
    };


    public void setOnMainTrackIconClickListener(OnMainTrackIconClickListener mainTrackIconClickListener) {
        this.mainTrackIconClickListener = mainTrackIconClickListener;
    }

    private OnMainTrackIconClickListener mainTrackIconClickListener;

    /**
     * Two paths: events from the body run the select, drag and deselect state machine, and events
     * from a handle run the trim logic below.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        if (view instanceof ClipView) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    pressTime = SystemClock.elapsedRealtime();
                    gestureConsumed = false;
                    // 延时
                    postDelayed(longPressRunnable, 500);
                    // DOWN is consumed so the rest of the gesture is delivered here.
                    return true;
                case MotionEvent.ACTION_MOVE: {
                    if (gestureConsumed) {
                        return true;
                    }
                    float deltaX = event.getX() - downX;
                    float deltaY = event.getY() - downY;

                    // Deselect fires on a press held past 500 ms that stays within 10 px on both
                    // axes; it is tested before the drag check, so with both bits set it takes
                    // that MOVE.
                    if ((editMode & MODE_DESELECTABLE) == MODE_DESELECTABLE &&
                            SystemClock.elapsedRealtime() - pressTime > 500 &&
                            Math.abs(deltaX) < 10 &&
                            Math.abs(deltaY) < 10) {
                        if (selectListener != null) {
                            selectListener.onDeselect(this, clipModel);
                        }
                        gestureConsumed = true;
                        return true;
                    }

                    // In slide-dismiss mode vertical offsets beyond 15 px are zeroed, so a drag
                    // does not follow them.
                    if ((editMode & MODE_SLIDE_DISMISS) == MODE_SLIDE_DISMISS &&
                            Math.abs(deltaY) > 15) {
                        deltaY = 0;
                    }

                    // 长按拖拽
                    if ((editMode & MODE_DRAG) == MODE_DRAG &&
                            (SystemClock.elapsedRealtime() - pressTime > 500) &&
                            Math.abs(deltaX) < 10) {
                        // A drag starts from MOVE once the press is held past 500 ms with under 10
                        // px of horizontal travel, in case the delayed runnable has not yet fired.
                        if (!dragging) {
                            if (dragListener != null) {
                                dragListener.onDragStart();
                            }
                            dragging = true;
                            selected = false;
                            if (selectListener != null) {
                                selectListener.onSelect(this, false, clipModel);
                            }
                        }
                    } else {
                        // Any other move cancels the pending long press; a drag already running is
                        // not stopped, since dragging stays true and the block below still moves
                        // it.
                        Handler handler = getHandler();
                        if (handler != null) {
                            handler.removeCallbacks(longPressRunnable);
                        }
                    }

                    if (dragging) {
                        if (deltaX != 0 || deltaY != 0) {
                            if (dragListener != null) {
                                dragListener.onDragMove(deltaX, deltaY);
                            }
                        }
                        return true;
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    // A running drag is ended through onDragEnd with the final deltas, then the
                    // gesture is marked consumed.
                    if (!gestureConsumed && dragging) {
                        dragging = false;
                        if ((editMode & MODE_DRAG) == MODE_DRAG &&
                                SystemClock.elapsedRealtime() - pressTime > 500) {
                            float deltaX = event.getX() - downX;
                            float deltaY = event.getY() - downY;
                            if (dragListener != null) {
                                dragListener.onDragEnd(deltaX, deltaY);
                            }
                        }
                    }

                    pressTime = Long.MAX_VALUE;
                    downX = 0;
                    downY = 0;
                    gestureConsumed = true;
                    return true;
                }
                case MotionEvent.ACTION_UP: {
                    float deltaX = event.getX() - downX;
                    float deltaY = event.getY() - downY;
                    // The gesture was already handled, so only the state is reset and the flag
                    // cleared for the next press.
                    if (gestureConsumed) {
                        pressTime = Long.MAX_VALUE;
                        downX = 0;
                        downY = 0;
                        gestureConsumed = false;
                        return true;
                    }

                    // A slide-dismiss swipe ends any drag with zero deltas and skips selection
                    // entirely.
                    if ((editMode & MODE_SLIDE_DISMISS) == MODE_SLIDE_DISMISS &&
                            Math.abs(deltaY) > 15) {
                        if (dragging) {
                            dragging = false;
                            if (dragListener != null) {
                                dragListener.onDragEnd(0, 0);
                            }
                        }
                        pressTime = Long.MAX_VALUE;
                        downX = 0;
                        downY = 0;
                        dragging = false;
                        return true;
                    }

                    // onSelectAt gets the tap's x first; returning true means it handled the tap
                    // and nothing else runs.
                    if (selectListener != null && selectListener.onSelectAt(this, selected, clipModel, event.getX())) {
                        return true;
                    }

                    // 非长按点击选中
                    if ((editMode & MODE_SELECTABLE) == MODE_SELECTABLE &&
                            (SystemClock.elapsedRealtime() - pressTime < 200) &&
                            Math.abs(deltaX) < 10 &&
                            Math.abs(deltaY) < 10) {
                        // A tap is under 200 ms and under 10 px on both axes. It toggles the flag,
                        // but a tap within 500 ms of the previous one is forced to selected if
                        // canSelect allows: a tap at 1000 selects, one at 1300 toggles off and is
                        // forced back on.
                        selected = !selected;
                        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                            if (selectListener != null &&
                                    selectListener.canSelect(this, clipModel))
                                selected = true;
                        }

                        // Reporting: with no cover every tap is reported; with the cover and
                        // trimEnabled likewise; with the cover and trimming off only selections on
                        // tracks other than 0 are reported.
                        if (!panelCoverVisible) {
                            if (selectListener != null) {
                                selectListener.onSelect(this, selected, clipModel);
                            }
                        } else {
                            if (trimEnabled) {
                                if (selectListener != null) {
                                    selectListener.onSelect(this, selected, clipModel);
                                }
                            } else {
                                if (trackIndex != 0) {
                                    if (selected) {
                                        if (selectListener != null) {
                                            selectListener.onSelect(this, selected, clipModel);
                                        }
                                    }
                                }
                            }
                        }

                        pressTime = Long.MAX_VALUE;
                        downX = 0;
                        downY = 0;
                        dragging = false;

                        lastClickTime = SystemClock.elapsedRealtime();

                        return true;
                    }

                    // A press that was neither a tap nor handled above ends any drag with the
                    // final deltas.
                    if (dragging) {
                        dragging = false;
                        // 如果长按拖拽
                        if ((editMode & MODE_DRAG) == MODE_DRAG &&
                                SystemClock.elapsedRealtime() - pressTime > 500) {
                            if (dragListener != null) {
                                dragListener.onDragEnd(deltaX, deltaY);
                            }

                        }
                    }
                    pressTime = Long.MAX_VALUE;
                    downX = 0;
                    downY = 0;
                    gestureConsumed = true;
                    return true;
                }
            }

            // Body moves that did not drag fall through to the wrapper's own onTouchEvent.
            return super.onTouchEvent(event);
        }

        // The handle path needs an adjust listener, MODE_ADJUST and a parent; the parent stops
        // intercepting for the trim gesture and is released on UP or CANCEL.
        if (adjustListener == null)
            return false;

        if ((editMode & MODE_ADJUST) != MODE_ADJUST) {
            return false;
        }

        ViewParent parent = getParent();
        if (parent == null)
            return false;
        parent.requestDisallowInterceptTouchEvent(true);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        // Smallest content width in pixels: 100000 time units at the current zoom, the same limit
        // the trim range keeps below.
        long minWidth = ZoomUtil.getInstance().timeToScaledPixels(100000L);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Screen X is used because the handle itself moves during the gesture; DOWN also
                // tells the listener which edge was pressed, id 101 through onAdjustEnd and id 100
                // through onAdjustStart.
                downX = event.getRawX();
                storedLeftMargin = layoutParams.leftMargin;
                switch (view.getId()) {
                    case 101:
                        adjustListener.onAdjustEnd(this);
                        break;
                    case 100:
                        adjustListener.onAdjustStart(this);
                        break;
                    default:
                }
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float deltaX = event.getRawX() - downX;

                // No net movement returns here, so an UP or CANCEL at the press point reaches
                // neither the edge-moved callbacks nor the release of the parent below.
                if (deltaX == 0)
                    return false;

                switch (view.getId()) {
                    case 100: {
                        trimming = true;
                        // contentWidth holds the full wrapper width, so this is the content left
                        // after the move; if it falls below minWidth, deltaX is reduced to leave
                        // exactly minWidth: with 390, minWidth 50 and handles of 45, a delta of
                        // 280 would leave 20, so it becomes 390 - 50 - 90 = 250.
                        int left = (int) (contentWidth - deltaX - (handleWidth << 1));
                        if (left < minWidth) {
                            deltaX = contentWidth - minWidth - (handleWidth << 1);
                        }
                        // Pixels become time, the listener clamps that time, and it is turned back
                        // into pixels so the layout matches the clamped value.
                        long deltaTime = ZoomUtil.getInstance().pixelsToScaledTime((long) deltaX);
                        deltaTime = adjustListener.clampLeftEdge(this, deltaTime);
                        long adjustPixels = ZoomUtil.getInstance().timeToScaledPixels(deltaTime);

                        // Width shrinks by as much as the margin grows, so the right edge stays
                        // where it was.
                        layoutParams.width = (int) (contentWidth - adjustPixels);
                        layoutParams.leftMargin = (int) (storedLeftMargin + adjustPixels);
                        // The timeline delta is scaled by speed into a source-time delta, keeping
                        // at least 100000 of trim range: with trim 0..500000 a delta of 450000
                        // leaves 50000, so it becomes 400000.
                        deltaTime = (long) (deltaTime * clipModel.getSpeed());
                        if (clipModel.getTrimOut() - (clipModel.getTrimIn() + deltaTime) < 100000L) {
                            deltaTime = (clipModel.getTrimOut() - clipModel.getTrimIn()) - 100000L;
                        }

                        if (clipViewDraw != null) {
                            clipViewDraw.drawClipText(this, clipModel.getFilePath(),
                                    clipModel.getTrimIn() + deltaTime,
                                    clipModel.getTrimOut());
                        }
                        adjustTrimIn = clipModel.getTrimIn() + deltaTime;
                        adjustListener.onAdjustProgress(this, deltaTime);

                        // On release a video clip's margin puts its content start at half the
                        // screen width, and the listener gets the final left-edge delta.
                        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            if (clipModel.isVideoClip()) {
                                layoutParams.leftMargin = (ScreenUtils.getScreenWidth() >> 1) - handleWidth;
                            }
                            trimming = false;
                            adjustListener.onLeftEdgeMoved(this, deltaTime);
                            invalidateClip();
                        }
                    }
                    break;
                    case 101: {
                        // New content width after the move; below minWidth, deltaX is set to leave
                        // exactly minWidth: with 390, minWidth 50 and a delta of -280 it becomes
                        // 50 + 90 - 390 = -250.
                        int width = (int) (contentWidth + deltaX - (handleWidth << 1));
                        if (width < minWidth) {
                            deltaX = minWidth + (handleWidth << 1) - contentWidth;
                        }
                        long deltaTime = ZoomUtil.getInstance().pixelsToScaledTime((long) deltaX);
                        deltaTime = adjustListener.clampRightEdge(this, deltaTime);
                        long adjustPixels = ZoomUtil.getInstance().timeToScaledPixels(deltaTime);

                        // Only the width changes, so the left edge stays in place.
                        layoutParams.width = (int) (contentWidth + adjustPixels);
                        deltaTime = (long) (deltaTime * clipModel.getSpeed());
                        if (clipModel.getTrimOut() + deltaTime - clipModel.getTrimIn() < 100000L) {
                            deltaTime = 100000L - clipModel.getTrimOut();
                            deltaTime = clipModel.getTrimIn() + deltaTime;
                        }

                        if (clipViewDraw != null) {
                            clipViewDraw.drawClipText(this, clipModel.getFilePath(),
                                    clipModel.getTrimIn(), clipModel.getTrimOut() + deltaTime);
                        }
                        // The right-edge delta goes through onAdjustFinish on every event of the
                        // gesture; onRightEdgeMoved runs only on release.
                        adjustListener.onAdjustFinish(this, deltaTime);

                        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            adjustListener.onRightEdgeMoved(this, deltaTime);
                            invalidateClip();
                        }
                    }
                    break;
                    default:
                        break;
                }

                // Applied on every event so the wrapper follows the finger.
                setLayoutParams(layoutParams);

                // On release the new width and margin become the base for the next trim, and the
                // parent may intercept again.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    contentWidth = layoutParams.width;
                    storedLeftMargin = layoutParams.leftMargin;
                    parent.requestDisallowInterceptTouchEvent(false);
                }

                return true;

            default:
        }
        return false;
    }

    public long getInPoint() {
        // clipModel must be set; there is no null check.
        return clipModel.getInPoint();
    }

    public void setClipInTrackIndex(int clipInTrackIndex) {
        this.clipInTrackIndex = clipInTrackIndex;
    }

    public int getClipInTrackIndex() {
        return clipInTrackIndex;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public void setSelectState(boolean state) {
        // Does nothing without MODE_SELECTABLE, and goes to the cover-style visuals while the
        // cover shows. Deselecting hides the overlays and shows cut icons again unless they are
        // hidden; selecting shows handles and corner (gray for layer index 9, white otherwise) and
        // hides the cut icons. The listener is not told; performSelect or setSelectedAndNotify do
        // that.
        if ((editMode & MODE_SELECTABLE) != MODE_SELECTABLE) {
            return;
        }
        if (panelCoverVisible) {
            updateSelectVisuals(state);
            return;
        }
        if (!state) {
            leftHandle.setVisibility(GONE);
            rightHandle.setVisibility(GONE);
            cornerView.setVisibility(GONE);
            if (leftCutView != null && !handlesHidden) {
                leftCutView.setVisibility(VISIBLE);
            }
            if (rightCutView != null && !handlesHidden) {
                rightCutView.setVisibility(VISIBLE);
            }
        } else {
            leftHandle.setVisibility(VISIBLE);
            rightHandle.setVisibility(VISIBLE);
            cornerView.setVisibility(VISIBLE);
            if (clipModel != null && clipModel.getLayerIndex() == 9) {
                cornerView.setImageResource(R.drawable.edit_drawable_corner_gray);
            } else {
                cornerView.setImageResource(R.drawable.edit_drawable_corner_white);
            }
            if (leftCutView != null) {
                leftCutView.setVisibility(GONE);
            }
            if (rightCutView != null) {
                rightCutView.setVisibility(GONE);
            }
        }
        this.selected = state;
    }

    public int getContentWidth() {
        // Wrapper width minus both handles, for example 390 - 90 = 300; the layout params must be
        // margin params with a set width.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        return layoutParams.width - (handleWidth << 1);
    }

    public int getContentMarginLeft() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        // Screen-side x of the content's left edge inside the parent: the wrapper margin plus one
        // handle.
        return layoutParams.leftMargin + handleWidth;
    }

    /**
     * 计算成员需要的布局参数
     */
    public void updateLayoutParams(ViewGroup.MarginLayoutParams layoutParams, int clipWidth, int leftMargin, int topMargin) {
        // Takes the content width and content left and stores the wrapper width and wrapper margin
        // as the trim base: content 300 at 500 with handles of 45 gives width 390 and margin 455.
        // Only the params object is filled; the caller applies it.
        contentWidth = (handleWidth << 1) + clipWidth;
        storedLeftMargin = leftMargin - handleWidth;

        layoutParams.width = contentWidth;
        layoutParams.leftMargin = storedLeftMargin;
        layoutParams.topMargin = topMargin;
    }

    /**
     * A set flag is reported as false while MODE_SELECTABLE is off.
     */
    @Override
    public boolean isSelected() {
        return selected && isSelectable();
    }

    public boolean isTrimming() {
        return trimming;
    }

    public long getAdjustTrimIn() {
        return adjustTrimIn;
    }

    public void setSelectable(boolean selectable) {
        // When clearing, the visuals are deselected before the bit goes, because setSelectState
        // does nothing without it; clearing an already cleared bit returns early. Only the live
        // mask changes, not savedEditMode.
        if (selectable){
            editMode |= MODE_SELECTABLE;
        } else {
            if ((editMode & MODE_SELECTABLE) == 0)
                return;
            setSelectState(false);
            editMode &= ~MODE_SELECTABLE;
        }
    }

    public boolean isSelectable() {
        return (editMode & MODE_SELECTABLE) == MODE_SELECTABLE;
    }

    public boolean canSubSelect() {
        return (editMode & MODE_SUB_SELECTABLE) == MODE_SUB_SELECTABLE;
    }


    /**
     * Drops the thumbnail reference and resets the drawer so it holds no state for a detached
     * view.
     */
    @Override
    protected void onDetachedFromWindow() {
        thumbnails = null;
        if (clipViewDraw != null) {
            clipViewDraw.reset();
        }
        super.onDetachedFromWindow();
    }

    public SparseArray<Bitmap> getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(SparseArray<Bitmap> thumbnails) {
        this.thumbnails = thumbnails;
    }

    public void invalidateClip() {
        // postInvalidate queues the redraw on the UI thread, so this can be called from other
        // threads.
        clipView.postInvalidate();
    }

    public void setHandlesHidden(boolean hidden) {
        // Cut icons are visible only when neither hidden nor selected; the flag also keeps
        // setSelectState from showing them on deselect.
        handlesHidden = hidden;
        int visibility = hidden || isSelected() ? GONE : VISIBLE;
        if (leftCutView != null) {
            leftCutView.setVisibility(visibility);
        }
        if (rightCutView != null) {
            rightCutView.setVisibility(visibility);
        }
    }

    public void setSelectedAndNotify(boolean selected) {
        // Sets the flag and notifies without checking the mode and without touching handles or
        // corner.
        this.selected = selected;
        if (selectListener != null) {
            selectListener.onSelect(this, this.selected, clipModel);
        }
    }

    /**
     * Selects or deselects as a tap does: the handles follow the state and the listener hears of it.
     */
    public void performSelect(boolean selected) {
        // The visuals go first and may be skipped without MODE_SELECTABLE, while the flag and the
        // listener are updated regardless.
        setSelectState(selected);
        setSelectedAndNotify(selected);
    }

    /** Applies the current selection state to the handles again. */
    public void refreshSelectState() {
        // Useful after a cover change or icon rebuild, when child visibility may no longer match
        // the flag.
        setSelectState(selected);
    }

    public boolean isSelectEnabled() {
        // Same result as isSelectable().
        return isSelectable();
    }

    /** Ready once it shows a clip. */
    public boolean isReady() {
        return clipModel != null;
    }
}
