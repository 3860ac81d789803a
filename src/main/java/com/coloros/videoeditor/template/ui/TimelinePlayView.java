/*
 * Hosts the editor engine's preview inside a layout that also holds a seek bar, a play/pause
 * button, time labels, an optional centre play icon and a paused-frame overlay, and it lets the
 * user pan and pinch-zoom the video behind a fixed extraction frame. setEngine has to come before
 * setTimeline and the sizing calls, because every engine call is skipped while no engine is set.
 * setPreviewSize* sizes the play window, then on the next handler turn derives mVideoRect from the
 * engine's frame size. Touch gestures update mVideoRect, write scale and translation to the first
 * video clip, and report the frame as a normalised rectangle through the edit listener. Times are
 * microseconds on the engine timeline, shifted by timeOffset when only a sub-range is shown.
 */
package com.coloros.videoeditor.template.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.coloros.common.ui.BubbleSeekBar;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.ui.EditorCaptionEditRectView;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.viewmodel.TimelinePlayViewController;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Registers itself as the play window's click listener only while the centre play icon is in use;
 * see setUseCenterPlayState.
 */
public class TimelinePlayView extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = "TimelinePlayView";

    /**
     * Static switch that turns on the verbose JSON dumps of the rectangles in the touch and layout
     * code.
     */
    private static boolean debug = false;

    private RelativeLayout playWindow;
    private EditorCaptionEditRectView captionEditRectView;
    private ImageView pauseImage;
    private TemplateExtractHighlightLayout extractHighlightLayout;

    private EditorEngine editorEngine;
    private ITimeline timeline;
    /**
     * Length of the playable range in microseconds; formatTime, the progress mapping and the
     * near-end check in togglePlayPause all read it.
     */
    private long duration;
    /**
     * Start of the shown range on the engine timeline, so engine position minus timeOffset is the
     * time shown to the user.
     */
    private long timeOffset;

    private RelativeLayout playControl;
    private BubbleSeekBar seekBar;
    private ImageView playPauseView;
    private SuitableSizeG2TextView timeTextView;
    private SuitableSizeG2TextView durationTextView;

    private View centerPlayImage;
    private View playWindowContainer;

    private TimelinePlayViewController.OnPlayViewClickListener mPlayViewClickListener;
    private TimelinePlayViewController.OnEditExtractListener mEditExtractListener;

    private float mLastTouchX;
    private float mLastTouchY;
    /**
     * Total finger path in pixels during one single-finger gesture; under 10 at ACTION_UP the
     * gesture counts as a tap.
     */
    private double mMoveDistance = 0;
    /**
     * Finger spread that the next pinch move is compared against; it is reset after every applied
     * step, so each step scales incrementally.
     */
    private double mTwoFingerStartLength;
    private double mTwoFingerEndLength;
    /**
     * Cumulative zoom written to the clip, capped at 5.0 in handleTwoFingerTouch and also applied
     * to the fitted size in fitVideoRect.
     */
    private float mCurrentScale = 1.0f;
    /**
     * Horizontal pan in engine units, derived from mDragOffset.x times mScaleX.
     */
    private float mTranslateX = 0f;

    private boolean useCenterPlay = false;
    private boolean useControl = true;
    private boolean autoPlay = true;
    /**
     * Engine units per view pixel on each axis, measured in fitVideoRect and used to convert drag
     * pixels into clip translation.
     */
    private float mScaleY = 1.0f;
    private float mScaleX = 1.0f;
    private float mTranslateY = 0f;
    // 双指放大缩小
    private boolean mTwoFingerMode = false;
    private PointF mTwoFingerStartPoint = new PointF();
    // 单指移动
    private PointF mDragOffset = new PointF();
    /**
     * Holds the previous touch point so that each move adds its straight-line length to
     * mMoveDistance.
     */
    private PointF mLastMovePoint = new PointF(0, 0);
    // 视频画面区域
    private RectF mVideoRect = new RectF();
    // 选区
    private RectF mTempRoiRect = new RectF();
    // 提取选区
    private RectF mExtractRect = new RectF();
    // 返回选区
    private RectF mStandardRoiRect = new RectF();

    /**
     * Defers fitVideoRect from applyPreviewSize, and runs on the looper of the thread that built
     * the view.
     */
    private Handler handler = new Handler();

    /**
     * First clip of video track 0, set by setTimeline; pan and zoom are written to it, and while
     * it is null the gestures change nothing on screen.
     */
    private IVideoClip videoClip = null;

    // 双指缩放时记录 mVideoRect 各边到 mExtractRect 的距离, 取最小的距离修正缩放比例
    private Map<Integer, Float> mDistanceMap = new HashMap<>();

    /**
     * All three constructors run initView, so the child views exist before any setter is called.
     */
    public TimelinePlayView(Context context) {
        super(context);
        initView();
    }

    public TimelinePlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TimelinePlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void clearPlayWindow() {
        playWindow.removeAllViews();
    }

    /**
     * Inflates the layout, looks up the children, and wires the touch, click and seek listeners;
     * the highlight layout starts hidden and the centre icon starts off.
     */
    private void initView() {
        inflate(getContext(), R.layout.template_play_view, this);
        playWindow = findViewById(R.id.template_play_window);
        captionEditRectView = findViewById(R.id.edit_caption_rect_view);
        extractHighlightLayout = findViewById(R.id.extract_highlight_view);
        extractHighlightLayout.setVisibility(GONE);
        pauseImage = findViewById(R.id.template_pause_image);
        // 编辑框的一些操作
        playWindow.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With no edit listener the window does not consume touches, so the click listener
                // set by setUseCenterPlayState can still fire.
                if (mEditExtractListener == null) {
                    return false;
                }
                int pointCount = event.getPointerCount();
                // Three or more pointers are ignored and not consumed.
                if (pointCount > 2) {
                    return false;
                }
                // 第一只手指按下，则双指模式关闭
                if (((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)
                        && pointCount == 1) {
                    mTwoFingerMode = false;
                }
                // 两只手指,触发缩放事件
                if (pointCount == 2) {
                    mTwoFingerMode = true;
                    handleTwoFingerTouch(event);
                } else {
                    handleSingleTouch(event);
                }
                // Consuming the event keeps the rest of the gesture here, but it also stops the
                // view's own click handling; handleSingleTouch therefore reports taps itself.
                return true;
            }
        });
        playControl = findViewById(R.id.template_play_control);
        centerPlayImage = findViewById(R.id.template_center_play_image);
        // The icon is not clickable and its touch listener returns false, so touches on it go to
        // the play window underneath.
        centerPlayImage.setClickable(false);
        centerPlayImage.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        playWindowContainer = findViewById(R.id.template_play_window_container);
        seekBar = findViewById(R.id.template_play_seek_bar);
        seekBar.setProgress(0);
        // 播放暂停按钮
        playPauseView = findViewById(R.id.template_play_pause_view);
        timeTextView = findViewById(R.id.time_txt_view);
        durationTextView = findViewById(R.id.duration_txt_view);
        // Toggles the engine first, then reads the new engine state to pick the button icon.
        playPauseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Debugger.logDebug(TAG, "onClick position = " + getCurrentPosition());
                togglePlayPause();
                updatePlayPauseState();
            }
        });
        seekBar.setOnSeekBarChangeListener(new BubbleSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, boolean fromUser) {
                // Seeks only while the user is dragging, so setProgress calls from playback
                // updates do not feed back into a seek. Example: progress 250 of max 1000 with
                // duration 8,000,000 and offset 2,000,000 seeks to 4,000,000, and the label shows
                // 2,000,000, which is "00:02".
                if (seekBar.isTracking()) {
                    double percentProgress = (double) bubbleSeekBar.getProgress()
                            / bubbleSeekBar.getMax();
                    seekToFraction(percentProgress);
                    updateTimeText(getCurrentPosition() - timeOffset);
                }
            }

            @Override
            public void onStartTrackingTouch(BubbleSeekBar bubbleSeekBar) {
            }

            @Override
            public void onStopTrackingTouch(BubbleSeekBar bubbleSeekBar) {
                // Without autoPlay the video stays paused wherever it was dropped, and only the
                // icon is synced.
                if (!autoPlay) {
                    // 同步播放按钮状态
                    updatePlayPauseState();
                    return;
                }
                // A release at the very end seeks the engine to position 0, resets the bar and
                // label, and stops instead of playing.
                if (seekBar.getProgress() == seekBar.getMax()) {
                    seekTo(0);
                    seekBar.setProgress(0);
                    updateTimeText(0);
                    stopPlay();
                    updatePlayPauseState();
                } else {
                    // Otherwise it seeks to the released fraction and toggles: a paused engine
                    // gets a trim range from there to the end, and a playing one is stopped.
                    double percentProgress = (double) seekBar.getProgress() / seekBar.getMax();
                    seekToFraction(percentProgress);
                    togglePlayPause();
                    updatePlayPauseState();
                }
            }
        });
        // Starts with the centre icon hidden and no click listener on the play window.
        setUseCenterPlayState(false);
    }

    public int getMaxProgress() {
        return seekBar.getMax();
    }

    public boolean isSeeking() {
        return seekBar.isTracking();
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    /**
     * 重置时间偏移量
     */
    public void resetTimeOffset() {
        timeOffset = 0;
    }

    /**
     * 同步播放状态，修改playPauseView的播放和暂停按钮
     */
    public void updatePlayPauseState() {
        // Icons come from the engine's live state, so call this after any play, stop or seek that
        // may change it.
        if (useControl) {
            if (playPauseView == null) {
                Debugger.logError(TAG, "updatePlayPauseBt mPausePlayBtn is null");
                return;
            }
            if (isPlaying()) {
                playPauseView.setImageResource(R.drawable.common_button_pause);
            } else {
                playPauseView.setImageResource(R.drawable.common_button_play);
            }
        }
        // When used, the centre icon shows only while paused; otherwise it is kept hidden.
        if (useCenterPlay) {
            if (isPlaying()) {
                centerPlayImage.setVisibility(GONE);
            } else {
                centerPlayImage.setVisibility(VISIBLE);
            }
        } else {
            if (centerPlayImage.getVisibility() != GONE) {
                centerPlayImage.setVisibility(GONE);
            }
        }
    }

    /**
     * Rounds microseconds to whole seconds and prints two-digit minutes and seconds. Example:
     * 125,600,000 µs gives 125.6 + 0.5, which is 126 s, then 2 min 6 s, so "02:06"; minutes of 100
     * or more print three digits.
     */
    public static String formatTime(long time) {
        int totalSec = (int) (time / (float) 1000000 + 0.5f);
        int min = totalSec / 60;
        int sec = totalSec % 60;

        return "" + (min / 10) + (min % 10) + ":" + (sec / 10) + (sec % 10);
    }

    /**
     * Overlays the engine's current frame as a still image; when the grab returns null the overlay
     * is hidden instead. Nothing happens without an engine.
     */
    public void showPauseImage() {
        if (editorEngine != null && pauseImage != null) {
            Bitmap bitmap = editorEngine.grabImage();
            Debugger.logDebug(TAG, "showPauseImage bitmap null" + (bitmap == null));
            if (bitmap != null) {
                pauseImage.setImageBitmap(bitmap);
                pauseImage.setVisibility(View.VISIBLE);
            } else {
                pauseImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Drops the bitmap reference as well as hiding the overlay.
     */
    public void hidePauseImage() {
        Debugger.logDebug(TAG, "hidePauseImage start");
        pauseImage.setImageBitmap(null);
        pauseImage.setVisibility(View.GONE);
    }

    /**
     * Does nothing while the control bar is off; the duration label is rewritten on every call.
     */
    public void updateTimeText(long position) {
        if (!useControl) {
            return;
        }
        timeTextView.setText(formatTime(position));
        durationTextView.setText(formatTime(getDuration()));
    }

    /**
     * Passing null only clears the field; a non-null engine gets the play window as its preview
     * view and is sought to 0.
     */
    public void setEngine(EditorEngine editorEngine) {
        Debugger.logDebug(TAG, "setEngine");
        this.editorEngine = editorEngine;
        if (this.editorEngine == null) {
            return;
        }
        this.editorEngine.setPreviewView(playWindow);
        seekTo(0);
    }

    public boolean hasEngine() {
        return editorEngine != null;
    }

    /**
     * Needs both a timeline and an engine set earlier. It starts the engine, then hands over the
     * timeline, and it stores the timeline even when trySetTimeline reports failure.
     */
    public void setTimeline(final ITimeline timeline, long position, long durationUs) {
        if (timeline == null) {
            Debugger.logError(TAG, "timeline is null");
            return;
        }
        if (editorEngine == null) {
            Debugger.logError(TAG, "mEditorEngine is null");
            return;
        }
        editorEngine.play();
        boolean res = editorEngine.trySetTimeline(timeline);
        if (res) {
            Debugger.logDebug(TAG, "setTimeline successful");
        } else {
            Debugger.logError(TAG, "setTime line false !");
        }
        this.timeline = timeline;
        this.duration = durationUs;
        // A non-positive duration falls back to the timeline's own length.
        if (duration <= 0) {
            duration = this.timeline.getDuration();
        }
        // Takes the first clip of the first video track as the target for pan and zoom, so the
        // timeline needs at least one video clip here.
        this.videoClip = (IVideoClip) this.timeline.getVideoTrack(0).getClip(0);
        if (debug) {
            Debugger.logDebug(TAG, "setTimeline, start roi:" + JsonUtil.toJson(this.videoClip.getStartROI()));
        }
        // Position is used as an absolute engine time for the seek and as-is for the label and
        // bar.
        seekTo(position);
        updateTimeText(position);
        setProgressByPosition(position);
    }

    public boolean isPlaying() {
        if (editorEngine == null) {
            return false;
        }
        return editorEngine.isPlaying();
    }

    /**
     * Maps a position onto the seek bar, rounded to the nearest step. Example: 3,000,000 of
     * 12,000,000 with max 1000 gives 250; a duration of zero or less leaves the bar unchanged.
     */
    public void setProgressByPosition(long currentPosition) {
        long duration = getDuration();
        if (duration <= 0) {
            return;
        }
        int pos = (int) ((float) currentPosition / duration * getMaxProgress() + 0.5f);
        setProgress(pos);
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Plays from startTime to duration; timeOffset is not added to the end.
     */
    public void playFrom(long startTime) {
        startPlayRange(startTime, duration);
    }

    /**
     * Stops the engine before setting the new trim range, then refreshes the icons.
     */
    public void startPlayRange(long startTime, long endTime) {
        Debugger.logDebug(TAG, "start,startTime:" + startTime + ", endTime:" + endTime);
        if (editorEngine == null) {
            Debugger.logError(TAG, "start,editorEngine is null");
            return;
        }
        editorEngine.stop();
        editorEngine.setTrimRange(startTime, endTime);
        updatePlayPauseState();
    }

    public void stopPlay() {
        Debugger.logDebug(TAG, "stop");
        if (editorEngine != null) {
            editorEngine.stop();
        }
        updatePlayPauseState();
    }

    /**
     * Stops when playing. When paused and less than 40,000 µs remain before duration + timeOffset,
     * the whole range is restarted; otherwise playback goes from the current position to the range
     * end. Example: duration 10,000,000, offset 0, position 9,970,000 leaves 30,000, so the range
     * restarts from 0.
     */
    public void togglePlayPause() {
        if (isPlaying()) {
            stopPlay();
        } else {
            if (editorEngine == null) {
                return;
            }
            // 距结束不足 40ms 时，从起始位置重新播放
            if ((duration + timeOffset) - editorEngine.getCurrentPosition() < 40000) {
                startPlayRange(timeOffset, duration + timeOffset);
            } else {
                editorEngine.setTrimRange(
                        editorEngine.getCurrentPosition(), duration + timeOffset);
            }
        }
    }

    /**
     * Fraction 0 to 1 of the range, shifted by timeOffset into engine time; the product is
     * truncated to a whole microsecond.
     */
    public void seekToFraction(double fraction) {
        seekTo((long) (duration * fraction) + timeOffset);
    }

    public void seekTo(long position) {
        if (editorEngine != null) {
            editorEngine.seekTo(position, 0);
        }
    }
    /**
     * The offset is stored only when an engine exists, so without an engine a later seekToFraction
     * keeps the old offset.
     */
    public void seekWithOffset(long position, long timeOffset) {
        if (editorEngine != null) {
            editorEngine.seekTo(position, 0);
            this.timeOffset = timeOffset;
        }
    }

    /**
     * 在当前位置重新seek，刷新画面
     */
    public void refreshPosition() {
        if (editorEngine == null) {
            return;
        }
        seekTo(getCurrentPosition());
    }

    /**
     * 获取播放窗口尺寸
     *
     * @return 播放窗口尺寸
     */
    public Size getPreviewWindowSize() {
        // Reads the container's laid-out size, so it is 0 x 0 before the first layout pass.
        Debugger.logDebug(TAG, "getPreviewWindowSize mPlayWindowContainer getWidth:" + playWindowContainer.getWidth() +
                ", getHeight:" + playWindowContainer.getHeight());
        return new Size(playWindowContainer.getWidth(), playWindowContainer.getHeight());
    }

    public TemplateExtractHighlightLayout getExtractLayout() {
        return extractHighlightLayout;
    }

    /**
     * 计算预览窗口尺寸
     *
     * @param outputSize     工程输出的大小，影响着层级窗口的适配
     * @param windowWidth    窗口宽度
     * @param windowHeight   窗口高度
     */
    public static Size computePreviewSize(Size outputSize,
                                          int windowWidth, int windowHeight) {
        // 按工程画幅比例适配
        int mode = 1;
        // Mode 1 matches no explicit case in computePreviewSizeByMode, so the aspect-index default
        // branch is used.
        return computePreviewSizeByMode(mode, outputSize, windowWidth, windowHeight);
    }

    /**
     * 计算预览窗口尺寸
     *
     * @param outputSize     工程输出的大小，影响着层级窗口的适配
     * @param windowWidth    窗口宽度
     * @param windowHeight   窗口高度
     */
    public static Size computePreviewSizeForRatio(int mode, Size outputSize,
                                                  int windowWidth, int windowHeight) {
        int width = windowWidth;
        int height = windowHeight;
        float ratio = VideoUtils.getRatioIndex(outputSize.getWidth(), outputSize.getHeight(), false);
        // Window aspect divided by output aspect. Example: window 1080x1200 and output 1920x1080
        // gives 1080·1080/1200 = 972, and 972/1920 ≈ 0.51, which is below 1, so the height becomes
        // 1080·1080/1920 = 607; a result of exactly 1 keeps the window size.
        float scale = (windowWidth * 1.0f * outputSize.getHeight() / windowHeight) /
                outputSize.getWidth();
        Debugger.logDebug(TAG, "getPreviewViewAspectRatio, scale:" + scale);
        if (Float.compare(scale, 1f) > 0) {
            // 预览窗口宽高比大于工程宽高比，则固定高,宽根据工程的宽高比来计算
            width = (int) (windowHeight * ((float) outputSize.getWidth() / outputSize.getHeight()));
        } else if (Float.compare(scale, 1f) < 0) {
            // 预览窗口宽高比小于工程宽高比，则固定宽,高根据工程的宽高比来计算
            height = (int) (windowWidth * ((float) outputSize.getHeight() / outputSize.getWidth()));
        }
        Debugger.logDebug(TAG, "getPreviewViewAspectRatio,ratio:" + ratio + ",width:" + width + ",height:" + height);
        return new Size(width, height);
    }

    /**
     * 计算预览窗口尺寸
     *
     * @param outputSize     工程输出的大小，影响着层级窗口的适配
     * @param windowWidth    窗口宽度
     * @param windowHeight   窗口高度
     */
    public static Size computePreviewSizeByMode(int mode, Size outputSize,
                                                int windowWidth, int windowHeight) {
        int width = windowWidth;
        int height = windowHeight;
        // Index used when outputSize is null, which then takes the 0.5625 branch below.
        int ratio = 3;
        // 提供适配不同的策略
        switch (mode) {
            // Every mode other than 2 and 3, including the 1 passed by computePreviewSize, lands
            // here.
            default:
                // 按工程画幅比例适配
                if (outputSize != null) {
                    ratio = VideoUtils.getRatioIndex(outputSize.getWidth(), outputSize.getHeight(), false);
                }
                Debugger.logDebug(TAG, "getPreviewViewAspectRatio, ratio:" + ratio);
                switch (ratio) {
                    case 0:
                        // Makes a square from the shorter window side. Example: 1080x1500 becomes
                        // 1080x1080.
                        if (windowHeight < windowWidth) {
                            width = windowHeight;
                        } else {
                            height = windowWidth;
                        }
                        break;
                    case 1:
                        // Height becomes three quarters of the width, so 1080 gives 810.
                        height = (int) (windowWidth * 0.75f);
                        break;
                    case 2:
                        // Width becomes three quarters of the height.
                        width = (int) (windowHeight * 0.75f);
                        break;
                    case 3:
                        // Height becomes 0.5625 of the width, so 1080 gives 607 after truncation.
                        height = (int) (windowWidth * 0.5625f);
                        break;
                    case 4:
                        // Width becomes 0.5625 of the height.
                        width = (int) (windowHeight * 0.5625f);
                        break;
                    case 6:
                    case 5:
                        // Fits the exact output aspect inside the window. Example: output
                        // 1000x2000 (0.5) in a 1080x1200 window (0.9) keeps the height and sets
                        // the width to 1200·0.5 = 600.
                        float videoScale = (float)outputSize.getWidth() * 1.0f / outputSize.getHeight();
                        float viewScale = (float) width * 1.0f / height;
                        Debugger.logDebug(TAG, "setPreviewViewSize, videoRatio: " + videoScale +
                                ", viewRatio:" + viewScale);
                        if (videoScale > viewScale) {
                            height = (int) (width * ((float) outputSize.getHeight() / outputSize.getWidth()));
                        } else {
                            width = (int) (height * ((float) outputSize.getWidth() / outputSize.getHeight()));
                        }
                        break;
                    default:
                        // Any other index is treated like index 3.
                        height = (int) (windowWidth * 0.5625f);
                        break;
                }
                break;
            case 2:
                // 以高为准适配
                width = (int) (windowHeight * ((float) outputSize.getWidth() / outputSize.getHeight()));
                break;
            case 3:
                // 以宽为准适配
                height = (int) (windowWidth * ((float) outputSize.getHeight() / outputSize.getWidth()));
                break;
        }

        Debugger.logDebug(TAG, "getPreviewViewAspectRatio,ratio:" + ratio + ",width:" + width + ",height:" + height);
        return new Size(width, height);
    }

    /**
     *根据视频尺寸和窗口宽高设置预览图大小
     * @param size        视频尺寸
     * @param windowWidth 窗口宽度
     * @param windowHeight 窗口高度
     */
    public void setPreviewSize(Size size, int windowWidth,
                               int windowHeight) {
        // The frame is set to the full preview size before the window is resized. Only the width
        // and height of the rect matter, because setExtractReign centres the frame on the origin.
        Size previewSize = computePreviewSize(size, windowWidth, windowHeight);
        setExtractReign(new Rect(0,
                0,
                previewSize.getWidth(),
                previewSize.getHeight()));
        applyPreviewSize(previewSize.getWidth(), previewSize.getHeight());
    }

    public void setPreviewSizeWithRect(Size size, int windowWidth,
                               int windowHeight,Rect rect) {
        // The caller's rect sets the frame; it is clamped and mutated by setExtractReign.
        setExtractReign(rect);
        Size previewSize = computePreviewSize(size, windowWidth, windowHeight);
        applyPreviewSize(previewSize.getWidth(), previewSize.getHeight());
    }

    public void setPreviewSizeByMode(int mode, Size size, int windowWidth,
                               int windowHeight,Rect rect) {
        setExtractReign(rect);
        Size previewSize = computePreviewSizeByMode(mode, size, windowWidth, windowHeight);
        applyPreviewSize(previewSize.getWidth(), previewSize.getHeight());
    }

    /**
     * Needs an engine, because the deferred fitVideoRect divides by its frame size. Posting to the
     * handler runs the fit after this call returns rather than inside it.
     */
    public void applyPreviewSize(int width, int height) {
        if (editorEngine == null) {
            return;
        }
        ViewGroup.LayoutParams lp = playWindow.getLayoutParams();
        lp.width = width;
        lp.height = height;
        // 设置播放界面画幅比例
        playWindow.setLayoutParams(lp);
        handler.post(() -> {
            fitVideoRect(width, height);
        });
    }


    /**
     * Letterboxes the engine frame inside the view, multiplies by the current zoom, and centres
     * mVideoRect on the origin, so an earlier pan is not kept in the rectangle. Example: a
     * 1920x1080 engine in a 1080x1080 view fits to 1080x607; at zoom 2 that is 2160x1214, giving
     * (-1080, -607, 1080, 607).
     */
    private void fitVideoRect(int viewWidth, int viewHeight) {
        int fixTimelineWidth = 0;
        int fixTimelineHeight = 0;

        float videoScale = (float)editorEngine.getWidth() * 1.0f / editorEngine.getHeight();
        float viewScale = (float) viewWidth * 1.0f / viewHeight;

        Debugger.logDebug(TAG, "setPreviewViewSize, videoRatio: " + videoScale +
                ", viewRatio:" + viewScale);
        if (videoScale > viewScale) {
            fixTimelineHeight = editorEngine.getHeight() * viewWidth / editorEngine.getWidth();
            fixTimelineWidth = viewWidth;
        } else {
            fixTimelineWidth = editorEngine.getWidth() * viewHeight / editorEngine.getHeight();
            fixTimelineHeight = viewHeight;
        }
        fixTimelineWidth = (int) (fixTimelineWidth * mCurrentScale);
        fixTimelineHeight = (int) (fixTimelineHeight * mCurrentScale);

        // 计算视频坐标与视图像素的比例，用于将像素移动距离转换为偏移量
        PointF p1 = new PointF(0, 0);
        PointF p2 = new PointF(100f, 100f);
        p1 = editorEngine.unscalePoint(p1);
        p2 = editorEngine.unscalePoint(p2);
        if (p1 != null && p2 != null) {
            mScaleX = Math.abs((p2.x - p1.x)) / 100.0f;
            mScaleY = Math.abs((p2.y - p1.y)) / 100.0f;
        }
        mVideoRect.left = -fixTimelineWidth * 0.5f;
        mVideoRect.right = fixTimelineWidth * 0.5f;
        mVideoRect.top = -fixTimelineHeight * 0.5f;
        mVideoRect.bottom = fixTimelineHeight * 0.5f;

        // 限制在选取框内
        clampVideoRect();

        if (debug) {
            Debugger.logDebug(TAG, "setPreviewViewSize, viewWidth: " + viewWidth +
                    ", viewHeight: " + viewHeight +
                    ", setPreviewViewSize mXScale: " + mScaleX + ", mScaleY: " + mScaleY +
                    ",mEditorEngine.getWidth:" + editorEngine.getWidth() +
                    ", mEditorEngine.getHeight:" + editorEngine.getHeight() +
                    ", mCurrentScale: " + mCurrentScale +
                    ", fixTimelineWidth:" + fixTimelineWidth +
                    ", fixTimelineHeight:" + fixTimelineHeight +
                    "\n, mVideoRect:" + JsonUtil.toJson(mVideoRect) +
                    "\n, mExtractRect:" + JsonUtil.toJson(mExtractRect));
        }
    }

    /**
     * Absolute engine time, or 0 without an engine.
     */
    public long getCurrentPosition() {
        if (editorEngine == null) {
            return 0;
        }

        return editorEngine.getCurrentPosition();
    }

    /**
     * 设置拖动进度条结束后是否自动播放
     * @param autoPlay              是否需要自动播放
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * 设置是否使用中央播放按钮
     * @param isUseCenterPlay       是否使用中央播放按钮
     */
    public void setUseCenterPlayState(boolean isUseCenterPlay) {
        Debugger.logDebug(TAG, "setUseCenterPlayState isUseCenterPlay:" + isUseCenterPlay);
        this.useCenterPlay = isUseCenterPlay;
        if (!useCenterPlay) {
            // 中央播放按钮和整个播放界面的点击事件都不响应
            centerPlayImage.setVisibility(GONE);
            playWindow.setOnClickListener(null);
        } else {
            centerPlayImage.setVisibility(VISIBLE);
            playWindow.setOnClickListener(this);
        }
    }

    /**
     * 设置播放列表本身是否需要进度条
     * @param isUseControl     播放器是否需要
     */
    public void setUseControl(boolean isUseControl) {
        // Hiding the bar also turns updateTimeText and the icon update into no-ops.
        this.useControl = isUseControl;
        if (!useControl) {
            playControl.setVisibility(GONE);
        } else {
            playControl.setVisibility(VISIBLE);
        }
    }

    public boolean isUseControl() {
        return useControl;
    }


    /**
     * Setting a listener turns on pan and zoom handling; null turns it off again.
     */
    public void setEditTouchListener(TimelinePlayViewController.OnEditExtractListener listener) {
        mEditExtractListener = listener;
    }

    // 点击事件
    @Override
    public void onClick(View view) {
        // 当前播放界面被点击
        if (view.getId() == R.id.template_play_window) {
            if (mPlayViewClickListener != null) {
                mPlayViewClickListener.onPlayViewClick();
            }
        }
    }

    /**
    双指缩放
      */
    private void handleTwoFingerTouch(MotionEvent event) {
        double rectScale; // 本次手势的相对缩放比例
        float currentScale;
        if (((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN)) {
            // 计算两指起始距离
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            mTwoFingerStartLength = Math.sqrt(x * x + y * y);
            mTwoFingerStartPoint.set(x, y);
        } else if (((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE)) {
            // 计算当前距离
            float x = (event.getX(0) - event.getX(1));
            float y = (event.getY(0) - event.getY(1));
            mTwoFingerEndLength = Math.sqrt(x * x + y * y);
            // A zero spread would give a zero ratio, so the move is dropped.
            if (mTwoFingerEndLength == 0) {
                return;
            }
            // Example: a spread going from 200 px to 220 px gives 1.1; with mCurrentScale 1.5 the
            // target becomes 1.65.
            rectScale = mTwoFingerEndLength / mTwoFingerStartLength;
            // 过滤缩放比例为 1 的情况
            if (Double.compare(rectScale, 1.0f) == 0) {
                return;
            }
            currentScale = (float) (mCurrentScale * rectScale);
            // Candidate rectangle scaled around the current centre, used only to test whether it
            // would still cover the frame.
            float scaleWidth = (float) (mVideoRect.width() * rectScale * 0.5);
            float scaleHeight = (float) (mVideoRect.height() * rectScale * 0.5);
            float tempLeft = mVideoRect.centerX() - scaleWidth;
            float tempRight = mVideoRect.centerX() + scaleWidth;
            float tempTop = mVideoRect.centerY() - scaleHeight;
            float tempBottom = mVideoRect.centerY() + scaleHeight;

            if (debug) {
                Debugger.logDebug(TAG, "twoFingerTouch, tempLeft:" + tempLeft +
                        ",tempRight: " + tempRight +
                        ", tempTop: " + tempTop + ", tempBottom:" + tempBottom +
                        ", mTwoFingerEndLength: " + mTwoFingerEndLength +
                        "\n, currentScale:" + rectScale + ", scaleWidth:" + scaleWidth +
                        ", tempRight" + tempRight +
                        "\n scaleNext:" + currentScale + ",currentScale:" + rectScale +
                        ",mTwoFingerEndLength:" + mTwoFingerEndLength +
                        "\n,mExtractRect: " + JsonUtil.toJson(mExtractRect) +
                        "\n,mVideoRect: " + JsonUtil.toJson(mVideoRect));
            }

            float leftExpectDistance = tempLeft - mExtractRect.left;
            float rightExpectDistance = tempRight - mExtractRect.right;
            float topExpectDistance = tempTop - mExtractRect.top;
            float bottomExpectDistance = tempBottom - mExtractRect.bottom;
            // 边界控制，不能小于Extract框
            if (leftExpectDistance > 0 || rightExpectDistance < 0 || topExpectDistance > 0 ||
                    bottomExpectDistance < 0 ) {

                mDistanceMap.clear();

                // 方向: 1 左, 2 上, 3 右, 4 下
                if (leftExpectDistance > 0) {
                    float distance = Math.abs(mVideoRect.left - mExtractRect.left);
                    mDistanceMap.put(1, distance);
                }
                if (rightExpectDistance < 0) {
                    float distance = Math.abs(mVideoRect.right - mExtractRect.right);
                    mDistanceMap.put(3, distance);
                }
                if (topExpectDistance > 0) {
                    float distance = Math.abs(mVideoRect.top - mExtractRect.top);
                    mDistanceMap.put(2, distance);
                }
                if (bottomExpectDistance < 0) {
                    float distance = Math.abs(mVideoRect.bottom - mExtractRect.bottom);
                    mDistanceMap.put(4, distance);
                }
                Optional<Map.Entry<Integer, Float>> optional = mDistanceMap.entrySet().stream()
                        .min(Comparator.comparing(Map.Entry::getValue));
                // The map always has at least one entry here, because the put conditions repeat
                // the enclosing test.
                float minDirection = optional.get().getKey();
                float minDistance = optional.get().getValue();
                if (minDirection == 1) {
                    float scaleHorizontal = mVideoRect.width() / (mVideoRect.width() + 2 * minDistance);
                    rectScale = scaleHorizontal;
                } else if (minDirection == 3) {
                    float scaleHorizontal = mVideoRect.width() / (mVideoRect.width() + 2 * minDistance);
                    rectScale = scaleHorizontal;
                } else if (minDirection == 2) {
                    float scaleVertical = mVideoRect.height() / (mVideoRect.height() + 2 * minDistance);
                    rectScale = scaleVertical;
                } else if (minDirection == 4) {
                    float scaleVertical = mVideoRect.height() / (mVideoRect.height() + 2 * minDistance);
                    rectScale = scaleVertical;
                }
                currentScale = (float) (mCurrentScale * rectScale);
                // The spread is rescaled to match the corrected ratio, so the next move measures
                // from it.
                mTwoFingerEndLength = mTwoFingerStartLength * rectScale;
                if (debug) {
                    Debugger.logDebug(TAG, "twoFingerTouch, leftExpectDistance:" + leftExpectDistance +
                            ",rightExpectDistance: " + rightExpectDistance +
                            "\n, topExpectDistance: " + topExpectDistance + ", bottomExpectDistance:" +
                            bottomExpectDistance +
                            "\n, minDistance:" + minDistance + ", minDirection:" + minDirection +
                            ", mCurrentScale:" + mCurrentScale + ", mTwoFingerEndLength:" +
                            mTwoFingerEndLength +
                            ", mTwoFingerStartLength:" + mTwoFingerStartLength + ", scaleNext:" +
                            currentScale +
                            "\n,mDistanceMap: " + JsonUtil.toJson(mDistanceMap));
                }
                if (mTwoFingerEndLength < 0) {
                    Debugger.logError(TAG, "twoFingerTouch, mTwoFingerEndLength less 0");
                    return;
                }
            }
            // 缩放比例最大为 5 倍
            if (Float.compare(currentScale, 5.0f) > 0) {
                currentScale = 5.0f;
                rectScale = currentScale / mCurrentScale;
            }
            // The rectangle is scaled before mCurrentScale changes, because the ratio is relative
            // to the old scale.
            scaleVideoRect(rectScale);
            mCurrentScale = currentScale;
            if (debug) {
                Debugger.logDebug(TAG, "twoFingerTouch, finally mCurrentScale:" + mCurrentScale +
                        ", mVideoRect:" + JsonUtil.toJson(mVideoRect));
            }
            if (videoClip != null) {
                // Writes the new zoom together with the existing pan, then re-seeks so the frame
                // redraws; nothing is written or reported without a clip.
                videoClip.setTransformEffectValue(mCurrentScale, 0,
                        mTranslateX, mTranslateY);
                refreshPosition();
                if (mEditExtractListener != null) {
                    mEditExtractListener.onMove(mCurrentScale, 0);
                    mEditExtractListener.onRectChanged(toStandardRoi(mExtractRect));
                }
            }
            // Makes the next move relative to this one; without it the ratio would be applied
            // again on every move.
            mTwoFingerStartLength = mTwoFingerEndLength;
        }
    }

    /**
    以中心点按比例缩放 mVideoRect
     */
    private void scaleVideoRect(double rectScale) {
        float realScaleWidth = (float) (mVideoRect.width() * rectScale * 0.5);
        float realScaleHeight = (float) (mVideoRect.height() * rectScale * 0.5);
        float centerX = mVideoRect.centerX();
        float centerY = mVideoRect.centerY();
        mVideoRect.left = centerX - realScaleWidth;
        mVideoRect.right = centerX + realScaleWidth;
        mVideoRect.top = centerY - realScaleHeight;
        mVideoRect.bottom = centerY + realScaleHeight;
        // 限制在选取框内
        clampVideoRect();
        if (debug) {
            Debugger.logDebug(TAG, "updateVideoRectByScale,realScaleWidth:" + realScaleWidth +
                    ", realScaleHeight:" + realScaleHeight);
        }
    }

    /**
    从四个方向限制，不能小于选取框
     */
    private void clampVideoRect() {
        if (Math.abs(mVideoRect.left) < Math.abs(mExtractRect.left)) {
            mVideoRect.left = mExtractRect.left;
        }
        if (Math.abs(mVideoRect.top) < Math.abs(mExtractRect.top)) {
            mVideoRect.top = mExtractRect.top;
        }
        if (Math.abs(mVideoRect.right) < Math.abs(mExtractRect.right)) {
            mVideoRect.right = mExtractRect.right;
        }
        if (Math.abs(mVideoRect.bottom) < Math.abs(mExtractRect.bottom)) {
            mVideoRect.bottom = mExtractRect.bottom;
        }
    }


    /**
     * Shifts all four edges by the pixel delta, then clamps to the frame.
     */
    private void translateVideoRect(float translateX, float translateY) {
        mVideoRect.left += translateX;
        mVideoRect.right += translateX;
        mVideoRect.top += translateY;
        mVideoRect.bottom += translateY;
        clampVideoRect();
        if (debug) {
            Debugger.logDebug(TAG, "updateVideoRectByTranslate, mVideoRect:" +
                    JsonUtil.toJson(mVideoRect));
        }
    }

    /**
     * Clamps the rect to the play window's current bounds in parent coordinates, writing into the
     * caller's Rect, and keeps only its size as a frame centred on the origin. Example: 900x600
     * gives (-450, -300, 450, 300).
     */
    public void setExtractReign(Rect rect) {
        if (rect.top < playWindow.getTop()) {
            rect.top = playWindow.getTop();
        }
        if (rect.bottom > playWindow.getBottom()) {
            rect.bottom = playWindow.getBottom();
        }
        if (rect.left < playWindow.getLeft()) {
            rect.left = playWindow.getLeft();
        }
        if (rect.right > playWindow.getRight()) {
            rect.right = playWindow.getRight();
        }
        mExtractRect.left = rect.width() * -1 * 0.5f;
        mExtractRect.right = rect.width() * 1 * 0.5f;
        mExtractRect.top = rect.height() * -1 * 0.5f;
        mExtractRect.bottom = rect.height() * 1 * 0.5f;
        Debugger.logDebug(TAG, "setExtractReign, mExtractRect:" + mExtractRect);
    }

    /**
     *处理单指移动事件，去更新texture
     **/
    private void handleSingleTouch(MotionEvent event) {
        if (mTwoFingerMode) {
            // action_up 或者最后一只抬起，则退出twoFinger模式
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mTwoFingerMode = false;
            }
            return;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // No null check here, because onTouch returns before this point when the edit
                // listener is null.
                mEditExtractListener.onEditStart();
                mLastTouchX = event.getX();
                mLastTouchY = event.getY();
                mMoveDistance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // 本次移动的位移
                float x = event.getX() - mLastTouchX;
                float y = event.getY() - mLastTouchY;
                mLastMovePoint.set(mLastTouchX, mLastTouchY);
                // Adds the raw, unclamped move length to the tap detection.
                mMoveDistance += Math.sqrt(Math.pow(event.getX() - mLastMovePoint.x, 2) +
                        Math.pow(event.getY() - mLastMovePoint.y, 2));
                if (debug) {
                    Debugger.logDebug(TAG, "action move, x:" + x + ",y:" + y +
                            "\n, mVideoRect:" + JsonUtil.toJson(mVideoRect) +
                            "\n, mExtractRect:" + JsonUtil.toJson(mExtractRect));
                }
                // 位移的边界处理,不能小于拷贝区
                float distanceX = mExtractRect.left - mVideoRect.left;
                float distanceRight = mExtractRect.right - mVideoRect.right;
                float distanceTop = mExtractRect.top - mVideoRect.top;
                float distanceBottom = mExtractRect.bottom - mVideoRect.bottom;
                if (x > 0) {
                    // 不能向右移动太多,超过边界
                    if (Math.abs(x) > Math.abs(distanceX)) {
                        if (distanceX < 0) {
                            x = -Math.abs(distanceX);
                        } else {
                            x = Math.abs(distanceX);
                        }
                    }
                } else {
                    // 不能向左移动太多
                    if (Math.abs(x) > Math.abs(distanceRight)) {
                        if (distanceRight > 0) {
                            x = Math.abs(distanceRight);
                        } else {
                            x = -Math.abs(distanceRight);
                        }
                    }
                }
                // The same limit on the vertical axis uses the top and bottom gaps.
                if (y > 0) {
                    // 不能向下移动太多,超过边界
                    if (Math.abs(y) > Math.abs(distanceTop)) {
                        if (distanceTop < 0) {
                            y = -Math.abs(distanceTop);
                        } else {
                            y = Math.abs(distanceTop);
                        }
                    }
                } else {
                    // 不能向上移动太多
                    if (Math.abs(y) > Math.abs(distanceBottom)) {
                        if (distanceBottom > 0) {
                            y = Math.abs(distanceBottom);
                        } else {
                            y = -Math.abs(distanceBottom);
                        }
                    }
                }
                if (debug) {
                    Debugger.logDebug(TAG, "action_move, real x:" + x + ", real y:" + y);
                }
                // 累计拖动偏移
                mDragOffset.x += x;
                mDragOffset.y += y;
                mTranslateX = mDragOffset.x * mScaleX;
                // 屏幕坐标 y 向下为正，转换时取反
                mTranslateY = -mDragOffset.y * mScaleY;
                if (videoClip != null) {
                    videoClip.setTransformEffectValue(mCurrentScale, 0,
                            mTranslateX, mTranslateY);
                    refreshPosition();
                    // The rectangle moves by the same clamped delta that went into mDragOffset, so
                    // the two stay in step.
                    translateVideoRect(x, y);
                    if (mEditExtractListener != null) {
                        // The listener gets the pixel delta and the translation with y turned back
                        // to screen direction, followed by the frame in normalised coordinates.
                        mEditExtractListener.onRectDragged(x, y, mTranslateX, -mTranslateY);
                        mEditExtractListener.onRectChanged(toStandardRoi(mExtractRect));
                    }
                    mLastTouchX = event.getX();
                    mLastTouchY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mEditExtractListener != null) {
                    mEditExtractListener.onEditEnd();
                }
                // 移动距离很小时视为点击
                if (mMoveDistance < 10) {
                    if (mPlayViewClickListener != null) {
                        mPlayViewClickListener.onPlayViewClick();
                    }
                }
                mMoveDistance = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Forwards the points to the caption edit overlay when it exists.
     */
    public void setDrawRect(List<PointF> rect) {
        if (captionEditRectView != null) {
            captionEditRectView.setDrawRect(rect, true);
        }
    }

    /**
     * Changes visibility only when it differs from the current value.
     */
    public void setDrawRectVisible(int visiable) {
        if (captionEditRectView != null && captionEditRectView.getVisibility() !=
                visiable) {
            captionEditRectView.setVisibility(visiable);
        }
    }

    /**
        将选区转换为以 mVideoRect 中心为原点、y 轴向上的归一化坐标
     */
    private RectF toStandardRoi(RectF rect) {
        float centerX = mVideoRect.centerX();
        float centerY = mVideoRect.centerY();
        mTempRoiRect.set(rect);
        mTempRoiRect.left -= centerX;
        mTempRoiRect.right -= centerX;
        mTempRoiRect.top -= centerY;
        mTempRoiRect.bottom -= centerY;
        mStandardRoiRect.left = mTempRoiRect.left / (mVideoRect.width() * 0.5f);
        mStandardRoiRect.top = -mTempRoiRect.top / (mVideoRect.height() * 0.5f);
        mStandardRoiRect.right = mTempRoiRect.right / (mVideoRect.width() * 0.5f);
        mStandardRoiRect.bottom = -mTempRoiRect.bottom / (mVideoRect.height() * 0.5f);
        if (debug) {
            Debugger.logDebug(TAG, "getStandardRoiRegion, mStandardRoiRect:" +
                    JsonUtil.toJson(mStandardRoiRect));
        }
        return mStandardRoiRect;
    }

    /**
     * Called from onClick in centre-play mode and from tap detection in handleSingleTouch.
     */
    public void setOnPlayViewClickListener(TimelinePlayViewController.OnPlayViewClickListener listener) {
        mPlayViewClickListener = listener;
    }
}
