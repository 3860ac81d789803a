/*
 * Implements a horizontal video-editor timeline. A scrolling thumbnail sequence view drives cover,
 * transition, label, picture-in-picture and trail rows that follow its scroll position. Scroll
 * offsets in pixels and timeline positions in microseconds are converted clip by clip, and each
 * clip is drawn at a width set by its duration, with short clips widened to a minimum width. The
 * scroll listener keeps the rows aligned, updates the selected clip index and reports the current
 * time while the user is scrolling. Touch interception turns taps into clip selection, transition
 * clicks, add-button clicks or out-of-range callbacks, and a delayed message turns a nearly still
 * press into a long press in preview mode. Behaviour is keyed to mTimelineState being "preview" or
 * "editor", and most lookups return null, -1 or 0 until a timeline with a non-empty video track
 * has been set.
 */
package com.coloros.videoeditor.engine.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.engine.R;
import com.coloros.videoeditor.engine.base.interfaces.IClip;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.ui.adapter.EditorTimeCoverAdapter;
import com.coloros.videoeditor.engine.ui.adapter.EditorTimeTransitionAdapter;
import com.coloros.videoeditor.engine.utils.TimelineUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Selection, scroll and touch state here is shared by the scroll listener, the touch listener,
 * onInterceptTouchEvent and the handlers. The handlers are created in field initializers, so they
 * bind to the looper of the thread that constructs the view.
 */
public class EditTimelineView extends RelativeLayout {
    private static final String TAG = "EditTimelineView";
    private EditTimelineSpanView mTimeSpanView;
    private RelativeLayout mContainer;
    private LinearLayout mLinearLayout;
    private Button mButtonAdd;
    private EditorTimeCoverAdapter mCoverAdapter;
    private EditorTimeTransitionAdapter mTransitionAdapter;
    private EditTimelineRecyclerView mCoverRecyclerview;
    private EditTimelineRecyclerView mTransitionRecyclerView;
    private TextView mTextSpanText;
    private EditTimelineTrailView mEditViewTrail;
    private OnTimelineScrollViewListener mOnTimelineScrollViewListener;
    private ThumbnailLoadFinishListener mThumbnailLoadFinishListener;

    /**
     * The sequence view whose scrollX is the master position; every other row is scrolled to match
     * it in the scroll listener.
     */
    private MultiThumbnailSequenceView mMTSV;
    private PipSelector mPipSelector;
    private int mHalfScreenWidth = ScreenUtils.getScreenWidth() / 2;
    /**
     * Set in initView, which the constructor runs, so the pixel/time conversions below have a
     * non-zero scale once construction finishes.
     */
    private double mPixelsPerMicrosecond = 0;
    private double mPixelsPerSecond = 0;
    private int mTextMarginLeft;
    private ITimeline mTimeline;
    private boolean mScrollPressed = false;
    /**
     * Index into the current video track; it is changed by the scroll listener and by editor-mode
     * taps, and getCurrentClip clamps it into range.
     */
    private int mSelectClipIndex;
    private boolean mAligningMiddle = false;
    private List<Long> mClipStamp = new ArrayList<>();
    private String mRestrictString;
    /**
     * Added to the touch x when a touch is turned into a content offset; it starts at 0.
     */
    private int mTouchScrollX = 0;
    private ArrayList<MultiThumbnailSequenceView.ThumbnailSequenceDesc> mThumbNailArray = new ArrayList<>();
    /**
     * Pixel start and end of each clip by index, read through getClipSpan for the duration label
     * and the span view.
     */
    private List<Pair<Integer, Integer>> mClipPositionList = new ArrayList<>();

    /**
     * True only while an editor tap is changing the selection, so the scroll events caused by
     * scrollToClip do not recompute the index a second time.
     */
    private boolean mClipChanged = false;
    /**
     * Summed horizontal drift of move events from the down x; a long press is dropped once this
     * exceeds 10 pixels.
     */
    private int mMissPixel = 0;
    /**
     * Timeline position at ACTION_DOWN; the long press needs the position to stay within 1000
     * microseconds of it.
     */
    private long mDuraLastUp = 0;
    /**
     * Set by any ACTION_MOVE after the down; the long-press handler returns early while it is
     * false.
     */
    private boolean mMove = false;
    private int mMarginLeft = 0;
    private boolean mIgnoreCurrentIndexChange = false;

    private boolean mUpDateText = false;
    private float mX1;
    private int mBottom = getResources().getDimensionPixelSize(R.dimen.engine_edit_timeline_view_hand_width);
    /**
     * In editor mode, a scroll that is not finger-driven uses at least this time when it looks up
     * the clip index.
     */
    private long mSpanChangeStamp;
    /**
     * One-shot flag; updateTimeOffsets clears it the first time it runs.
     */
    private boolean mNeedDoOffsetChange = false;
    private boolean mHasRemovedPreView = false;
    private int mSubSeconds;
    private int mNextSeconds;
    private boolean mAddressBar = true;
    private boolean mPreviewable;
    private boolean mAddEnable = true;
    private boolean mThumbnailSpread = false;
    private boolean mHasCachePic = true;
    private Handler mHandler = new Handler();
    private int mHandlerAddHeight;
    private OnScrollPosChangeListener mOnScrollPosChangeListener;
    private String mTimelineState;
    private OnSelectItemListener mOnSelectItemListener;
    private OnAddTailClickListener mOnAddTailClickListener;
    private OnPipSelectorClickListener mOnPipSelectorClickListener;
    private OnMuteClickListener mOnMuteClickListener;
    private OnCustomTouchEvent mCustomOnTouchListener;
    private View mCenterView;
    private IVideoClip mVideoClip;
    private int mSpanOffset = 0;
    private int mTrackIndex;
    /**
     * While true, scrolling does not change the selection; the next ACTION_DOWN clears it and
     * drops every callback posted to mHandler.
     */
    private boolean mPendingSelect;
    /**
     * A pixel width that is turned into a time tolerance around clip boundaries when a tap is
     * checked against transitions.
     */
    private int mCutToButtonHeight = getResources().getDimensionPixelSize(
            R.dimen.edit_timeline_preview_cut_to_button_height);
    private boolean mNeedShowPipTab = false;
    /**
     * Default 500,000 microseconds (0.5 s). Clips shorter than this are laid out at this
     * duration's width.
     */
    private long mMinClipShownDuration = 500 * 1000;
    // Handles the delayed long-press message posted on ACTION_DOWN in preview mode.
    private Handler mHandlerLongTime = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10086) {
                // Looks up the clip under the x recorded at ACTION_DOWN; a press outside every
                // clip does nothing.
                int index = getClipIndexAtX(mX1);
                if (index < 0) {
                    return;
                }
                // The press counts only if at least one move event arrived and the summed drift is
                // at most 10 pixels. The next check also requires the timeline position to have
                // moved by no more than 1000 microseconds since the press.
                if (!mMove || mMissPixel > 10) {
                    return;
                }
                if (Math.abs(getNowTime() - mDuraLastUp) > 1000) {
                    return;
                }
                if (mOnSelectItemListener != null) {
                    // Scrolling stays disabled so the drag that follows a long press does not
                    // scroll the timeline; the touch listener enables it again on the next
                    // ACTION_DOWN.
                    mMTSV.setScrollEnabled(false);
                    mOnSelectItemListener.onClipLongPressed(index);
                    Vibrator vib = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    if (vib != null) {
                        // A 70 ms vibration as feedback for the long press.
                        vib.vibrate(70);
                    }
                }
            }
        }
    };
    /**
     * Together with mHandlerAddHeight, sets the add-button hit band at the right edge: x from
     * screenWidth - mMarginLeftAdd - mHandlerAddHeight to screenWidth - mMarginLeftAdd.
     */
    private int mMarginLeftAdd;
    private boolean mFirstInit = false;
    /**
     * Last scrollX seen by the scroll listener; the follower rows are scrolled by a delta only
     * when the new value differs from it.
     */
    private int mLastScrollX;

    public EditTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The pip-tab attribute has to be read before initView, which uses it to decide whether
        // the PipSelector is shown; the TypedArray is recycled in finally even if reading fails.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EditTimelineView);
        try {
            this.mNeedShowPipTab = ta.getBoolean(R.styleable.EditTimelineView_need_show_pip_tab, false);
        } finally {
            ta.recycle();
        }

        initView(context);
    }

    public void setOnMuteClickListener(OnMuteClickListener listener) {
        this.mOnMuteClickListener = listener;
    }

    public void setMuteButtonState(boolean isMute) {
        if (mCoverAdapter != null) {
            mCoverAdapter.setMuteChecked(isMute);
        }
    }

    public void setMuteButtonVisible(boolean visible) {
        if (mCoverAdapter != null) {
            mCoverAdapter.setMuteIconVisible(visible);
        }

    }

    public void setCoverButtonStyle(String tag, ColorStateList textColor, ColorStateList textColorChecked,
                                    Drawable imgBg, Drawable imgCheckedBg) {
        if (mCoverAdapter != null) {
            mCoverAdapter.setMuteStyle(tag, textColor, textColorChecked, imgBg, imgCheckedBg);
        }
    }

    /**
     * Keeps the field, the sequence view and the cover adapter in step. Because durationToWidth
     * reads the field, every pixel/time conversion changes with it: with the 500,000 µs default, a
     * 200,000 µs clip is laid out as wide as a 500,000 µs one.
     */
    public void setMinSequenceShowDuration(long duration) {
        this.mMinClipShownDuration = duration;
        if (this.mMTSV != null) {
            this.mMTSV.setMinSequenceShowDuration(duration);
        }
        if (this.mCoverAdapter != null) {
            this.mCoverAdapter.setMinWidth(timeToPixels(duration));
        }
    }

    /**
     * Places the label at the selected clip's left edge in on-screen terms: clip start + margin -
     * scrollX + mSpanOffset, never left of the margin. With start 300, margin 16, scroll 250 and
     * offset 0 the padding is 66; with scroll 400 it would be -84 and is clamped to 16.
     */
    private void moveDurationText() {
        Pair<Integer, Integer> position = getClipSpan(mSelectClipIndex);
        if (position == null) {
            Debugger.logError(TAG, "moveDurationText,selectedPosition == null:" + mSelectClipIndex);
            return;
        }

        int left = position.first + mTextMarginLeft - mMTSV.getScrollX() + mSpanOffset;
        if (left < mTextMarginLeft) {
            left = mTextMarginLeft;
        }
        mTextSpanText.setPadding(left, 0, 0, 0);
    }

    private void initView(Context context) {
        // Applies the default minimum before it is pushed to the sequence view, so the view and
        // this class start from the same value.
        mMinClipShownDuration = 500 * 1000;
        View view = LayoutInflater.from(context).inflate(
                R.layout.engine_timeline_editor_view, this);

        mMTSV = view.findViewById(R.id.edit_multi_thumbnail_sequence_view);
        mMTSV.setMinSequenceShowDuration(mMinClipShownDuration);
        mContainer = view.findViewById(R.id.edit_timeline_view_container_relative);
        mLinearLayout = view.findViewById(
                R.id.edit_timeline_view_linear_layout);
        mButtonAdd = view.findViewById(R.id.edit_timeline_view_add_button);
        mCoverRecyclerview = view.findViewById(R.id.edit_timeline_view_cover_recycler);
        mTransitionRecyclerView = view.findViewById(R.id.edit_timeline_view_trans_recycler);
        mTextSpanText = view.findViewById(R.id.edit_timeline_view_text);
        mTextMarginLeft = (int) context.getResources().
                getDimension(R.dimen.edit_timeline_view_span_text_margin);
        mEditViewTrail = view.findViewById(R.id.edit_timeline_trail_view);
        mPipSelector = view.findViewById(R.id.edit_pip_selector);
        if (mNeedShowPipTab) {
            mPipSelector.setVisibility(VISIBLE);
        } else {
            mPipSelector.setVisibility(GONE);
        }
        mButtonAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSelectItemListener != null) {
                    // The add click is refused once video track 0 holds 200 or more clips. A
                    // restriction toast is shown and the button is left enabled.
                    if (!TimelineUtil.isVideoTrackEmpty(mTimeline)
                            && mTimeline.getVideoTrack(0).getClipList().size() >= 200) {
                        ScreenUtils.showToast(
                                getContext(), mRestrictString, Toast.LENGTH_SHORT);
                        setAddButtonEnabled(true);
                        return;
                    }
                    // The button is disabled only when the listener reports that it accepted the
                    // click; setAddButtonEnabled must be called to enable it again.
                    if (mOnSelectItemListener.onAddClick(v)) {
                        setAddButtonEnabled(false);
                    }
                }
            }
        });
        // The scale is the dimension divided by 1.5 per second, and further divided by 1,000,000
        // per microsecond. A 90 px dimension gives 60 px per second and 0.00006 px per
        // microsecond.
        mPixelsPerMicrosecond = context.getResources().getDimensionPixelSize(
                R.dimen.edit_timeline_view_size_for_compute) / 1000000f / 1.5;
        mPixelsPerSecond = context.getResources().getDimensionPixelOffset(
                R.dimen.edit_timeline_view_size_for_compute) / 1.5;
        mMarginLeftAdd = getResources().getDimensionPixelOffset(R.dimen.edit_ic_time_edit_add_margin_start);
        mHandlerAddHeight = getResources().getDimensionPixelOffset(R.dimen.edit_ic_time_edit_add_height);
        mMTSV.setOnScrollChangeListenser(new MultiThumbnailSequenceView.OnScrollChangeListener() {
            @Override
            public void onScrollChanged(MultiThumbnailSequenceView view, int scrollX, int oldScrollX) {
                // Scrolling with no video content is ignored entirely, including the listener
                // callbacks further down.
                if (TimelineUtil.isVideoTrackEmpty(mTimeline)) {
                    return;
                }
                // In preview mode, when the view is not previewable, any scroll shows the
                // transition row again.
                if (TextUtils.equals(mTimelineState, "preview") && !mPreviewable) {
                    mTransitionRecyclerView.setVisibility(View.VISIBLE);
                }
                // The time is derived from the sequence view's current scrollX through the padded
                // clip widths, not from the scrollX argument.
                long pts = getNowTime();
                // Cover and, in preview, transition rows are scrolled by the same delta so they
                // stay aligned; an unchanged scrollX skips this so a delta is not applied twice.
                if (mLastScrollX >= 0 && mLastScrollX != scrollX) {
                    if (mNeedDoOffsetChange) {
                        updateTimeOffsets(pts);
                    }
                    int deltaX = scrollX - oldScrollX;
                    mCoverRecyclerview.scrollBy(deltaX, 0);
                    if (TextUtils.equals(mTimelineState, "preview")) {
                        mTransitionRecyclerView.scrollBy(deltaX, 0);
                    }
                }
                mLastScrollX = scrollX;
                // Drag direction 23 means the span is being dragged from its start.
                if (TextUtils.equals(mTimelineState, "editor")) {
                    if (!mAligningMiddle
                            && (getTimelineTimeSpan() == null
                            || getTimelineTimeSpan().getDragDirection() == 23)) {
                        // In editor mode the label row follows only when middle alignment is off
                        // and either there is no span view or the span has that drag direction.
                        mLinearLayout.scrollTo(scrollX, 0);
                    }
                } else {
                    mLinearLayout.scrollTo(scrollX, 0);
                }
                // The pip selector and the trail view take the absolute scrollX rather than a
                // delta.
                if (mPipSelector != null) {
                    mPipSelector.scrollContent(scrollX, 0);
                }
                if (mEditViewTrail != null) {
                    mEditViewTrail.scrollToOffset(scrollX, 0);
                }
                // Decides whether this scroll may move the selection. Preview allows it unless a
                // tap selection is in progress or index changes are being ignored. Editor also
                // needs drag direction 23 and no removed preview. Any other state does not allow
                // it.
                boolean isCurrentIndexChange;
                if (TextUtils.equals(mTimelineState, "preview")) {
                    isCurrentIndexChange = !mClipChanged && !mIgnoreCurrentIndexChange;
                } else if (TextUtils.equals(mTimelineState, "editor")) {
                    isCurrentIndexChange = !mClipChanged && getTimelineTimeSpan().getDragDirection() == 23
                            && !mIgnoreCurrentIndexChange && !mHasRemovedPreView;
                } else {
                    isCurrentIndexChange = false;
                }
                if (isCurrentIndexChange) {
                    // In editor mode, a scroll that is not finger-driven looks up the clip at
                    // mSpanChangeStamp when that is later than the scroll position.
                    if (!mScrollPressed && TextUtils.equals(mTimelineState, "editor") && mSpanChangeStamp > pts) {
                        pts = mSpanChangeStamp;
                    }
                    int clipIndex = getClipIndexAtTime(pts);
                    Debugger.logDebug(TAG, "onScrollChanged  stamp:  " + pts + "  clipIndex: " + clipIndex
                            + "  mSelectClipIndex:  " + mSelectClipIndex);
                    if (clipIndex < 0) {
                        return;
                    }
                    int oldSelectedIndex = mSelectClipIndex;
                    // The selection changes only to a different index with no pending select.
                    // onSelectedIndexChanged runs before the listener hears the new index, so the
                    // adapter, span and label are already updated when it does.
                    if (clipIndex != mSelectClipIndex && !mPendingSelect) {
                        mSelectClipIndex = clipIndex;
                        onSelectedIndexChanged(oldSelectedIndex, mSelectClipIndex);
                        if (mOnScrollPosChangeListener != null) {
                            mOnScrollPosChangeListener.onClipSelected(mSelectClipIndex);
                        }
                    }
                }
                // The label is repositioned on every scroll, whether or not the selection changed.
                moveDurationText();
                if (mOnTimelineScrollViewListener != null) {
                    mOnTimelineScrollViewListener.onScroll(mMTSV, scrollX, oldScrollX);
                }
                // Time is reported only while mScrollPressed is set, which the touch listener sets
                // on down and move and clears once the scroller settles, so programmatic scrolls
                // are not echoed back as seeks.
                if (!mScrollPressed) {
                    return;
                }
                if (mOnScrollPosChangeListener != null) {
                    // Clamps the time to 10,000 µs before the end: with a 5,000,000 µs timeline,
                    // 4,995,000 is reported as 4,990,000.
                    if (pts > mTimeline.getDuration() - 10000) {
                        pts = mTimeline.getDuration() - 10000;
                    }
                    mOnScrollPosChangeListener.onTimeChanged(pts);

                }
            }
        });

        mMTSV.setOnTouchListener(new OnTouchListener() {
            // Counts consecutive polls that found the scroller finished.
            private int count = 0;
            // Polls the scroller after ACTION_UP until the fling has stayed finished long enough.
            Handler mHandlerTimeline = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    View v = (View) msg.obj;

                    switch (msg.what) {
                        // After ACTION_UP the scroller is polled every 40 ms, and any poll that
                        // finds it still moving resets the count. The pressed state ends on the
                        // first finished poll after more than 20 finished ones, about 840 ms after
                        // the scroller stops.
                        case -100001:
                            if (isScrollerFinished()) {
                                if (count > 20) {
                                    // Clears the pressed state and notifies onScrollStopped.
                                    resetScrollPressed();
                                } else {
                                    count++;
                                    Message message = mHandlerTimeline.obtainMessage(-100001, v);
                                    mHandlerTimeline.sendMessageDelayed(message, 40);
                                }

                            } else {
                                count = 0;
                                Message message = mHandlerTimeline.obtainMessage(-100001, v);
                                mHandlerTimeline.sendMessageDelayed(message, 40);
                            }
                            break;
                        default:
                            break;
                    }
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The custom listener sees every event first but cannot consume it.
                if (mCustomOnTouchListener != null) {
                    mCustomOnTouchListener.onCustomTouch(v, event);
                }
                // A down enables scrolling again after a long press may have disabled it, marks
                // the scroll as pressed and cancels any pending poll; a move does the same apart
                // from enabling scrolling.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mMTSV.setScrollEnabled(true);
                    setScrollPressed(true);
                    mHandlerTimeline.removeMessages(-100001);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    setScrollPressed(true);
                    mHandlerTimeline.removeMessages(-100001);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Each ACTION_UP starts counting from zero and polls immediately.
                    count = 0;
                    Message message = mHandlerTimeline.obtainMessage(-100001, v);
                    mHandlerTimeline.sendMessageDelayed(message, 0);
                }
                // Returning false leaves the sequence view to handle its own scrolling and
                // flinging.
                return false;
            }
        });
        mPipSelector.setOnItemClickedListener(new PipSelector.OnItemClickedListener() {
            @Override
            public void onItemClicked(IVideoClip clip) {
                if (mOnPipSelectorClickListener != null) {
                    mOnPipSelectorClickListener.onPipClicked(clip);
                }
            }
        });
    }

    public void setTrackIndex(int trackIndex) {
        this.mTrackIndex = trackIndex;
    }

    public void setOnCustomTouchEvent(OnCustomTouchEvent listener) {
        this.mCustomOnTouchListener = listener;
    }

    public void setAddButtonEnabled(boolean enabled) {
        Debugger.logDebug(TAG, "enableAddMaterial: " + enabled);
        mButtonAdd.setEnabled(enabled);
    }

    public void setCenterView(View v) {
        this.mCenterView = v;
    }

    /**
     * At position 0, when the view is not previewable, this only shows the transition row.
     * Otherwise mSubSeconds becomes the pixel offset of pts within its current second and
     * mNextSeconds the next whole second. For pts 2,400,000 and 60 px/s that is remainder 400,000
     * µs, so 24 px, and next second 3.
     */
    private void updateTimeOffsets(long pts) {
        mNeedDoOffsetChange = false;
        if (pts == 0 && !mPreviewable) {
            mTransitionRecyclerView.setVisibility(View.VISIBLE);
            return;
        }
        mSubSeconds = (int) (pts / 1000000L);
        mSubSeconds = (int) ((int) (pts - mSubSeconds * 1000000L)
                * mPixelsPerSecond / 1000000.0);
        mNextSeconds = (int) (pts / 1000000L) + 1;
    }

    /**
     * Called from the scroller poll and also from the ACTION_UP branch of onInterceptTouchEvent.
     */
    private void resetScrollPressed() {
        setScrollPressed(false);
        if (mOnScrollPosChangeListener != null) {
            mOnScrollPosChangeListener.onScrollStopped();
        }
    }

    public void setTimeline(ITimeline timeline) {
        // An empty or null timeline is logged but still stored; track lookups then return null, -1
        // or 0.
        if (TimelineUtil.isVideoTrackEmpty(timeline)) {
            Debugger.logError("EditTimelineView", "setTimeline: timeline is null");
        }
        this.mTimeline = timeline;
    }

    public void setEditTrailViewVisibility(int visibility) {
        if (mEditViewTrail != null) {
            mEditViewTrail.setVisibility(visibility);
        }
    }

    public void setShowThumbnailSpreadVisibility(boolean visibility) {
        mThumbnailSpread = visibility;
        mHasCachePic = false;
    }

    public String getTimelineState() {
        return this.mTimelineState;
    }

    public void setIgnoreCurrentIndexChange(boolean flag) {
        this.mIgnoreCurrentIndexChange = flag;
    }

    public int getMultiThumbnailSequenceViewScrollX() {
        return mMTSV.getScrollX();
    }

    /**
     * Builds one descriptor for each clip that is non-null and has a bound object. Clips failing
     * either check are skipped, so list positions can differ from clip indices. Null is returned
     * for no track or zero clips, while an empty list means every clip was skipped.
     */
    private ArrayList<MultiThumbnailSequenceView.ThumbnailSequenceDesc> getThumbNailArray() {

        IVideoTrack videoTrack = getCurrentVideoTrack();
        if (videoTrack == null) {
            Debugger.logError(TAG, "getThumbNailArray: video Track is null");
            return null;
        }
        int clipCount = videoTrack.getClipList().size();
        if (clipCount == 0) {
            Debugger.logError(TAG, "getThumbNailArray: clipCount is 0");
            return null;
        }
        ArrayList<MultiThumbnailSequenceView.ThumbnailSequenceDesc> thumbNailArray = new ArrayList<>();
        for (int index = 0; index < clipCount; index++) {
            IVideoClip videoClip = videoTrack.getClipList().get(index);
            if (videoClip == null) {
                Debugger.logError(TAG, "getThumbNailArray: videoClip is null!");
            } else if (!videoClip.haveBindObj()) {
                Debugger.logError(TAG, "getThumbNailArray: videoClip have not bindNvsObj");
            } else {
                MultiThumbnailSequenceView.ThumbnailSequenceDesc desc =
                        new MultiThumbnailSequenceView.ThumbnailSequenceDesc();
                desc.filePath = videoClip.getFilePath();
                desc.trimIn = videoClip.getTrimIn();
                desc.trimOut = videoClip.getTrimOut();
                desc.inPoint = videoClip.getInPoint();
                desc.outPoint = videoClip.getOutPoint();
                Debugger.logDebug(TAG, "getThumbNailArray: trimIn" + videoClip.getTrimIn()
                        + " InPoint: " + videoClip.getInPoint() + "  OutPoint: " + videoClip.getOutPoint()
                        + " srcFilePath:  " + videoClip.getSrcFilePath());
                // Each descriptor is marked as non-image with reverse set, whatever the clip's own
                // type.
                desc.isImage = false;
                desc.reverse = true;
                thumbNailArray.add(desc);
            }
        }
        return thumbNailArray;
    }

    private String getClipDurationText(IVideoClip clip) {
        // Clips of type 2 get an empty label; all other types show their formatted duration.
        return clip.getClipType() != 2 ? formatDuration(clip.getDuration()) : "";
    }

    /**
     * Negative indices are rejected before anything is touched. In editor mode the span view moves
     * to the new clip's pixel range, and trimming is turned off for clips of type 1.
     */
    private void onSelectedIndexChanged(int before, int after) {
        if (before < 0 || after < 0) {
            Debugger.logError(TAG, "index of before or after is invalid." + "before=" + before + " after=" + after);
            return;
        }
        mCoverAdapter.refreshSelection(before, after);
        IVideoClip clipAfter = getClipAt(after);
        if (TextUtils.equals(mTimelineState, "editor")) {
            if (clipAfter != null && mTimeSpanView != null) {
                Pair<Integer, Integer> position = getClipSpan(after);
                if (position != null) {
                    mTimeSpanView.setSpanRange(position.first, position.second);
                    boolean allowClipTiRename = clipAfter.getClipType() != 1;
                    mTimeSpanView.setAllowTrim(allowClipTiRename);
                } else {
                    Debugger.logError(TAG, "refreshPreviewTimeSpanChanged currentPosition got null");
                }
            }
        }
        if (clipAfter != null) {
            mTextSpanText.setText(getClipDurationText(clipAfter));
        }
    }

    /**
     * Under 60 s the duration has one decimal, so 12,340,000 µs gives "12.3s". The decimal
     * separator follows the default locale because String.format is used without one. From 60 s
     * on, timecode is used.
     */
    private String formatDuration(long us) {
        final double s = us / 1000000.0D;
        if (s < 60.0) {
            return String.format("%.1fs", s);
        } else {
            return formatTimecode(us);
        }
    }

    /**
     * Created on first use and reused; formatTimecode clears it before building each string.
     */
    private StringBuilder mTimeBuilder;

    /**
     * Truncates to whole seconds. Hours appear only when non-zero, minutes are zero-padded and
     * appear only when non-zero, and seconds are always two digits. 75 s gives "01:15" and 3,725 s
     * gives "1:02:05".
     */
    private String formatTimecode(long us) {
        if (mTimeBuilder == null) {
            mTimeBuilder = new StringBuilder();
        } else {
            mTimeBuilder.setLength(0);
        }
        us /= 1000000;
        long hours = us / 3600;
        long min = us % 3600 / 60;
        long sec = us % 60;
        if (hours != 0) {
            mTimeBuilder.append(hours);
            mTimeBuilder.append(":");
        }
        if (min != 0) {
            if (min < 10) {
                mTimeBuilder.append(0);
                mTimeBuilder.append(min);
                mTimeBuilder.append(":");
            } else {
                mTimeBuilder.append(min);
                mTimeBuilder.append(":");
            }
        }
        if (sec < 10) {
            mTimeBuilder.append(0);
        }
        mTimeBuilder.append(sec);
        return mTimeBuilder.toString();
    }

    private int getMinClipShownWidth() {
        return timeToPixels(mMinClipShownDuration);
    }

    private Pair<Integer, Integer> getClipSpan(int index) {
        // An empty list or any out-of-range index gives null, so callers must handle a missing
        // span.
        if (index >= mClipPositionList.size() || index < 0) {
            return null;
        }
        return mClipPositionList.get(index);
    }

    /**
     * Returns null for no track or an index outside the clip list, instead of throwing.
     */
    private IVideoClip getClipAt(int index) {
        IVideoTrack videoTrack = getCurrentVideoTrack();
        if (videoTrack == null) {
            return null;
        }
        int clipCount = videoTrack.getClipList().size();
        if (index < 0 || index >= clipCount) {
            return null;
        }
        return videoTrack.getClipList().get(index);
    }

    public IVideoClip getCurrentClip() {
        IVideoTrack videoTrack = getCurrentVideoTrack();
        if (videoTrack == null) {
            Debugger.logError(TAG, "getCurrentClip: videoTrack is null");
            return null;
        }
        // The clamped index is written back, so a stale index changes the selection itself: 7 with
        // five clips becomes 4.
        if (mSelectClipIndex < 0) {
            mSelectClipIndex = 0;
        } else if (mSelectClipIndex >= videoTrack.getClipList().size()) {
            mSelectClipIndex = videoTrack.getClipList().size() - 1;
        }
        return videoTrack.getClipList().get(mSelectClipIndex);
    }

    private EditTimelineSpanView getTimelineTimeSpan() {
        return mTimeSpanView;
    }

    /**
     * Intercepts only in editor mode, with a span view present, when cancelPendingDrag returns
     * true and the track has content. Because of short-circuit order, cancelPendingDrag is called
     * only in editor mode.
     */
    private boolean shouldInterceptTouch() {
        boolean shouldIntercept = false;
        if (getTimelineTimeSpan() == null) {
            return shouldIntercept;
        }

        shouldIntercept = TextUtils.equals(mTimelineState, "editor")
                && getTimelineTimeSpan().cancelPendingDrag()
                && !TimelineUtil.isVideoTrackEmpty(mTimeline);
        return shouldIntercept;
    }

    /**
     * Wall-clock time of the last down, or of any unhandled action; ACTION_UP compares against it
     * to tell a tap.
     */
    private long mClickTime = 0;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When this returns true the rest of the gesture goes to this view's onTouchEvent, and
        // none of the bookkeeping below runs.
        if (shouldInterceptTouch()) {
            Debugger.logDebug(TAG, "onInterceptTouchEvent: checkInterceptTouchEvent = true");
            return true;
        }
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Each down resets the long-press tracking and records both the timeline position
                // and the touch x.
                mMove = false;
                mMissPixel = 0;
                mDuraLastUp = getNowTime();
                mClickTime = System.currentTimeMillis();
                mX1 = ev.getX();
                // A new touch cancels a pending select and every callback posted to mHandler.
                if (mPendingSelect) {
                    mPendingSelect = false;
                    mHandler.removeCallbacksAndMessages(null);
                }
                mHandlerLongTime.removeCallbacksAndMessages(null);
                // A long press is scheduled only in preview mode and only when the view-local x
                // lies outside the add-button band.
                if ((ev.getX() < ScreenUtils.getScreenWidth() - mHandlerAddHeight - mMarginLeftAdd ||
                        ev.getX() > ScreenUtils.getScreenWidth() - mMarginLeftAdd) && TextUtils.equals(mTimelineState, "preview")) {
                    mHandlerLongTime.sendEmptyMessageDelayed(10086, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                mMove = true;
                // Each move adds its distance from the down x, not from the previous move. Three
                // moves 4 px away already sum to 12 px and block the long press.
                mMissPixel += Math.abs(ev.getX() - mX1);
                break;
            case MotionEvent.ACTION_UP:
                // Every up ends the pressed state and cancels a pending long press before the tap
                // checks run.
                resetScrollPressed();
                mHandlerLongTime.removeCallbacksAndMessages(null);
                long nowClickTime = System.currentTimeMillis();
                // A press held longer than the tap timeout is not handled as a tap.
                if (nowClickTime - mClickTime > ViewConfiguration.getTapTimeout()) {

                    Debugger.logDebug(TAG, "onInterceptTouchEvent: clickTime is too short "
                            + (nowClickTime - mClickTime));
                    break;
                }

                // Taps on the pip selector are left to it.
                if (mPipSelector != null && mPipSelector.containsPoint(ev.getRawX(), ev.getRawY())) {
                    break;
                }
                int[] location = new int[2];
                mContainer.getLocationInWindow(location);
                // A preview-mode tap inside the add band clicks the add button when it is enabled
                // and the view is not previewable; the tap goes no further either way.
                if (ev.getRawX() >= (ScreenUtils.getScreenWidth() - mMarginLeftAdd - mHandlerAddHeight) &&
                        ev.getRawX() <= (ScreenUtils.getScreenWidth() - mMarginLeftAdd) && TextUtils.equals(mTimelineState, "preview")) {
                    if (mButtonAdd.isEnabled() && !mPreviewable) {
                        mButtonAdd.performClick();
                    }
                    break;
                }
                // Turns the raw x into a content offset from the container's left edge: raw x 500
                // with the container at 40 and mTouchScrollX 0 gives 460.
                int scrollX = (int) (ev.getRawX() + mTouchScrollX - location[0]);
                // Left of the content, out-of-range is reported only when the tap is also left of
                // the mute icon in the head holder at position 0.
                if (scrollX < 0) {
                    RecyclerView.ViewHolder vh = mCoverRecyclerview.findViewHolderForAdapterPosition(0);
                    if (vh instanceof EditorTimeCoverAdapter.HeadHolder) {
                        int[] loc1 = new int[2];
                        ((EditorTimeCoverAdapter.HeadHolder) vh).muteIcon.getLocationOnScreen(loc1);
                        float x = ev.getRawX() - loc1[0];
                        if (x < 0) {
                            if (mOnSelectItemListener != null) {
                                mOnSelectItemListener.onOutOfRange();
                            }
                        }
                    }
                    Debugger.logDebug(TAG, "onInterceptTouchEvent: scrollX " + scrollX +
                            "   " + ev.getRawX());
                    break;
                }
                IVideoTrack videoTrack = getCurrentVideoTrack();
                if (videoTrack == null) {
                    break;
                }
                // Taps past the summed padded width of all clips are reported as out of range.
                if (isScrollBeyondEnd(scrollX)) {
                    if (mOnSelectItemListener != null) {
                        mOnSelectItemListener.onOutOfRange();
                    }
                    Debugger.logDebug(TAG, "onInterceptTouchEvent: scrollX is too big " + scrollX);
                    break;
                }
                long clickPos = scrollXToTime(scrollX);
                // A position past the timeline duration is dropped without a callback.
                if (mTimeline != null && clickPos > mTimeline.getDuration()) {
                    Debugger.logDebug(TAG, "onInterceptTouchEvent: clickPos is too big " +
                            clickPos + "   " + mTimeline.getDuration());
                    break;
                }
                int index = getClipIndexAtTime(clickPos);
                if (index < 0) {
                    Debugger.logDebug(TAG, "onInterceptTouchEvent: index " + index);
                    break;
                }

                // In preview mode, a tap near a clip boundary that has a transition goes to
                // onTransitionClicked, only when not previewable, and onItemSelected is skipped.
                if (TextUtils.equals(mTimelineState, "preview")) {
                    int transIndex = getTransitionClipIndex(clickPos, index, videoTrack);
                    boolean hasTrans = mTransitionAdapter != null && mTransitionAdapter.hasTransitionAfter(transIndex);
                    if (transIndex >= 0 && hasTrans) {
                        if (!mPreviewable) {
                            mOnSelectItemListener.onTransitionClicked(transIndex);
                        }
                        break;
                    }
                }

                // In editor mode the clip is looked up again from the raw x. Re-tapping the
                // selected clip stops here. Otherwise mClipChanged stays set across the selection
                // and the scroll, so the scroll listener does not pick the index itself.
                if (TextUtils.equals(mTimelineState, "editor")) {
                    long time = getTimeAtX(ev.getRawX());
                    IVideoClip videoClip = videoTrack.getClipByTimelinePostion(time);
                    if (videoClip == null) {
                        Debugger.logError(TAG, "scrollViewWhenClick: videoClip is null,time = " + time);
                        break;
                    }
                    int currentIndex = videoTrack.getClipIndex(videoClip);
                    if (currentIndex == mSelectClipIndex) {
                        break;
                    }
                    mClipChanged = true;
                    onSelectedIndexChanged(mSelectClipIndex, index);
                    int before = mSelectClipIndex;
                    mSelectClipIndex = index;
                    if (mOnScrollPosChangeListener != null) {
                        mOnScrollPosChangeListener.onClipSelected(mSelectClipIndex);
                    }
                    // The previous index decides which edge of the clip scrollToClip scrolls to.
                    scrollToClip(currentIndex, before);
                    mClipChanged = false;
                }
                Debugger.logDebug(TAG, "onInterceptTouchEvent: mOnSelectItemListener "
                        + (mOnSelectItemListener != null) + "    index:" + index);
                // Reached by preview taps that missed a transition and by editor taps that changed
                // the selection.
                if (mOnSelectItemListener != null) {
                    mOnSelectItemListener.onItemSelected(index);
                }
                break;
            default:
                // Any other action cancels the long press and restarts the tap clock before
                // default interception.
                mHandlerLongTime.removeCallbacksAndMessages(null);
                mClickTime = System.currentTimeMillis();
                return super.onInterceptTouchEvent(ev);
        }

        // Returning false lets children keep receiving the gesture.
        return false;
    }

    /**
     * Returns -1 with no content or when x lies left of the content start.
     */
    private int getClipIndexAtX(float x) {
        if (TimelineUtil.isVideoTrackEmpty(mTimeline)) {
            return -1;
        }
        long time = getTimeAtX(x);
        if (time >= 0) {
            return getClipIndexAtTime(time);
        }
        return -1;
    }

    /**
     * Returns -1 for a point left of the container's content start; otherwise the time mapped
     * through the padded clip widths.
     */
    private long getTimeAtX(float x) {
        int[] location = new int[2];
        mContainer.getLocationInWindow(location);
        long time = -1;
        int scrollX = (int) (x + mTouchScrollX - location[0]);
        if (scrollX >= 0) {
            time = scrollXToTime(scrollX);
        }
        return time;
    }

    /**
     * Moving to an earlier clip scrolls to its last microsecond (outPoint - 1), moving to a later
     * one scrolls to its inPoint, and the same index does nothing. The listener gets the target
     * time clamped to 10,000 µs before the end.
     */
    private void scrollToClip(int currentIndex, int before) {
        IVideoTrack videoTrack = getCurrentVideoTrack();
        if (videoTrack == null) {
            Debugger.logError(TAG, "scrollViewWhenClick: videoTrack is null");
            return;
        }

        IVideoClip videoClip = (IVideoClip) videoTrack.getClip(currentIndex);
        if (videoClip == null) {
            Debugger.logError(TAG,
                    "scrollViewWhenClick: videoClip is null,index = " + currentIndex);
            return;
        }
        long timelinePostion = videoClip.getInPoint();
        if (currentIndex < before) {
            timelinePostion = videoClip.getOutPoint() - 1;
        } else if (currentIndex > before) {
            // keep the in point of the clip
        } else {
            return;
        }
        int scrollX = timePositionToLength(timelinePostion);
        mMTSV.scrollTo(scrollX, 0);
        if (mOnScrollPosChangeListener != null) {
            if (mTimeline != null) {
                long needPosition = timelinePostion;
                if (needPosition > mTimeline.getDuration() - 10000) {
                    needPosition = mTimeline.getDuration() - 10000;
                }
                mOnScrollPosChangeListener.onTimeChanged(needPosition);
            }
        }
    }

    /**
     * Returns -1 when there is no track or no clip at that time.
     */
    private int getClipIndexAtTime(long time) {
        IVideoTrack videoTrack = getCurrentVideoTrack();
        if (videoTrack == null) {
            Debugger.logError(TAG, "getClipIndexByTime: videoTrack is null");
            return -1;
        }
        IVideoClip videoClip = videoTrack.getClipByTimelinePostion(time);
        if (videoClip != null) {
            return videoTrack.getClipIndex(videoClip);
        }

        return -1;
    }

    /**
     * Returns the index of the clip whose following transition was hit, or -1. The tolerance is
     * half the cut-to button width, converted to time, on each side of a boundary. With a
     * tolerance of 400,000 and clip 2 spanning 3,000,000 to 6,000,000: 5,900,000 gives 2,
     * 3,100,000 gives 1, and 4,500,000 gives -1. The last clip and -1 are filtered out.
     */
    private int getTransitionClipIndex(long playTime, int clipIndex, IVideoTrack videoTrack) {
        int transPositionAt = -1;
        if (clipIndex >= 0
                && clipIndex < videoTrack.getClipCount()) {
            IVideoClip vcBefore = (IVideoClip) videoTrack.getClip(clipIndex);
            if (vcBefore == null) {
                Debugger.logError(TAG, "video clip is null");
            } else {
                transPositionAt = clipIndex;
                long offectL = pixelsToTime(mCutToButtonHeight);
                long outPoint = vcBefore.getOutPoint();
                if (playTime < outPoint - offectL / 2) {
                    if (playTime <= vcBefore.getInPoint() + offectL / 2) {
                        transPositionAt = clipIndex - 1;
                    } else {
                        transPositionAt = -1;
                    }
                }
                if (transPositionAt < 0 || transPositionAt >= videoTrack.getClipCount() - 1) {
                    transPositionAt = -1;
                }
            }
        }
        return transPositionAt;
    }

    public void setScrollPressed(boolean scrollPressed) {
        mScrollPressed = scrollPressed;
    }

    public boolean getScrollPressed() {
        return mScrollPressed;
    }

    public long pixelsToTime(int pixels) {
        // Both conversions round half up. At 0.00006 px per µs, 30 px converts to 500,000 µs and
        // back to 30 px.
        return (long) Math.floor(pixels / mPixelsPerMicrosecond + 0.5);
    }

    public int timeToPixels(long time) {
        return (int) Math.floor(time * mPixelsPerMicrosecond + 0.5);
    }

    /**
     * Walks the clips, subtracting each duration and adding its padded width, then interpolates
     * inside the clip that holds the position. With a 500,000 minimum, clips of 300,000 and
     * 2,000,000 µs and 0.00006 px/µs, position 800,000 gives 30 + 500,000 × 120 / 2,000,000 = 60.
     * A position past the end gives the total width.
     */
    private int timePositionToLength(long timelinePositin) {
        IVideoTrack videoTrack = getCurrentVideoTrack();
        if (videoTrack == null) {
            Debugger.logError(TAG, "timelinePositionToLength getCurrentVideoTrack is null");
            return 0;
        }
        if (timelinePositin <= 0) {
            return 0;
        }
        int tScrollLength = 0;
        int c = videoTrack.getClipCount();
        for (int i = 0; i < c; i++) {
            IClip clip = videoTrack.getClip(i);
            long clipDuration = 0;
            if (clip != null) {
                clipDuration = clip.getDuration();
            }
            long childScrollLength = durationToWidth(clipDuration);
            if (timelinePositin <= clipDuration) {
                tScrollLength = (int) (tScrollLength + timelinePositin * childScrollLength / clipDuration);
                break;
            }
            timelinePositin -= clipDuration;
            tScrollLength += childScrollLength;
        }
        return tScrollLength;
    }

    /**
     * Applies the minimum shown duration before converting, so every clip is at least
     * getMinClipShownWidth pixels wide.
     */
    private int durationToWidth(long duration) {
        if (duration <= mMinClipShownDuration) {
            duration = mMinClipShownDuration;
        }
        return timeToPixels(duration);
    }

    /**
     * Returns true when there is no timeline or track, so taps then count as out of range.
     * Otherwise it compares the offset with the sum of the padded clip widths.
     */
    private boolean isScrollBeyondEnd(int scrollX) {
        IVideoTrack videoTrack = getCurrentVideoTrack();
        if (mTimeline == null || videoTrack == null) {
            return true;
        }
        int clipCount = videoTrack.getClipCount();
        long tScrollLength = 0;
        for (int i = 0; i < clipCount; i++) {
            IClip clip = videoTrack.getClip(i);
            long childScrollLength = durationToWidth(clip.getDuration());
            tScrollLength += childScrollLength;
        }
        return scrollX > tScrollLength;
    }

    /**
     * The inverse of timePositionToLength. In the example above, offset 60 passes the 30 px first
     * clip (300,000 µs) and lands 30 px into the 120 px second clip, giving 300,000 + 500,000 =
     * 800,000. Inside a widened short clip, time spreads proportionally over the wider width.
     * Offsets past the end give the total duration, and missing content gives 0.
     */
    private long scrollXToTime(int scrollX) {
        IVideoTrack videoTrack = getCurrentVideoTrack();
        if (mTimeline == null || videoTrack == null) {
            return 0;
        }

        long clipTimelinePosition = 0;
        int tScrollLength = 0;
        int clipCount = videoTrack.getClipCount();
        for (int i = 0; i < clipCount; i++) {
            IClip clip = videoTrack.getClip(i);
            long clipDuration = clip.getDuration();
            long childScrollLength = durationToWidth(clipDuration);
            if (scrollX > tScrollLength + childScrollLength) {
                tScrollLength += childScrollLength;
                clipTimelinePosition += clipDuration;
            } else {
                clipTimelinePosition += (scrollX - tScrollLength) * clipDuration / childScrollLength;
                break;
            }
        }
        return clipTimelinePosition;
    }

    private long getNowTime() {
        int scrollX = mMTSV.getScrollX();
        return scrollXToTime(scrollX);
    }

    /**
     * Uses mTrackIndex, while getClipSize and the add-button limit read track 0.
     */
    public IVideoTrack getCurrentVideoTrack() {
        if (TimelineUtil.isVideoTrackEmpty(mTimeline)) {
            Debugger.logError(TAG, "getCurrentVideoTrack: timeline is null ");
            return null;
        }
        return mTimeline.getVideoTrack(mTrackIndex);
    }

    public int getClipSize() {
        if (TimelineUtil.isVideoTrackEmpty(mTimeline)) {
            Debugger.logError(TAG, "getCurrentVideoTrack: timeline is null ");
            return 0;
        }
        IVideoTrack videoTrack = mTimeline.getVideoTrack(0);
        if (videoTrack == null) {
            return 0;
        }
        return videoTrack.getClipCount();
    }

    // Reads the private scroller of the parent scroll view to tell whether scrolling has ended.
    private boolean isScrollerFinished() {
        // The field is looked up on the direct superclass, since getDeclaredField does not search
        // further up. Any reflection failure leaves the result false, which the poll treats as a
        // scroller still moving.
        Class<?> cls = MultiThumbnailSequenceView.class.getSuperclass();
        boolean res = false;
        try {
            Field field = cls.getDeclaredField("mScroller");
            field.setAccessible(true);
            Object obj = field.get(mMTSV);
            Method sMethod = field.getType().getMethod("isFinished");
            sMethod.setAccessible(true);
            Object[] objects = null;
            res = (boolean) sMethod.invoke(obj, objects);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * While true, editor-mode scrolling does not move the label row.
     */
    public void setAligningMiddle(boolean state) {
        this.mAligningMiddle = state;
    }

    public void setOnSelectItemListener(OnSelectItemListener listener) {
        this.mOnSelectItemListener = listener;
    }

    public void setOnAddTailClickListener(OnAddTailClickListener listener) {
        this.mOnAddTailClickListener = listener;
    }

    public void setOnPipSelectorClickListener(OnPipSelectorClickListener listener) {
        this.mOnPipSelectorClickListener = listener;
    }

    public int getSelectClipIndex() {
        return mSelectClipIndex;
    }

    /**
     * Returns the clip given to setSelectClip, which is kept apart from mSelectClipIndex.
     */
    public IVideoClip getSelectClip() {
        return mVideoClip;
    }

    public void setSelectClip(IVideoClip materialClip) {
        this.mVideoClip = materialClip;
    }

    public void setOnScrollChangeListener(OnScrollPosChangeListener listener) {
        this.mOnScrollPosChangeListener = listener;
    }

    public void setMaxCountString(String str) {
        this.mRestrictString = str;
    }

    public void setOnTimelineScrollViewListener(OnTimelineScrollViewListener listener) {
        this.mOnTimelineScrollViewListener = listener;
    }

    public void setThumbnailLoadFinishListener(ThumbnailLoadFinishListener listener) {
        this.mThumbnailLoadFinishListener = listener;
    }

    /**
     * onTimeChanged gets microseconds clamped 10,000 µs before the end. onClipSelected gets the
     * new index from scrolling or editor taps. onScrollStopped comes after the pressed state ends.
     */
    public interface OnScrollPosChangeListener {
        void onTimeChanged(long pts);

        void onClipSelected(int position);

        void onScrollStopped();
    }

    public interface ThumbnailLoadFinishListener {
    }

    public interface OnAddTailClickListener {

    }

    public interface OnPipSelectorClickListener {
        void onPipClicked(IVideoClip clip);
    }

    public interface OnMuteClickListener {

    }

    public interface OnTimelineScrollViewListener {
        /**
         * The view argument is the thumbnail sequence view that scrolled.
         */
        void onScroll(Object view, int scrollX, int oldScrollX);
    }

    public interface OnCustomTouchEvent {
        void onCustomTouch(View v, MotionEvent event);
    }

    /**
     * A true result from onAddClick disables the add button. onOutOfRange covers taps left of the
     * content or past its end.
     */
    public interface OnSelectItemListener {
        boolean onAddClick(View view);

        void onItemSelected(int index);

        void onTransitionClicked(int index);

        void onClipLongPressed(int index);

        void onOutOfRange();
    }
}
