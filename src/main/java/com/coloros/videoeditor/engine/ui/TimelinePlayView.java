/*
 * Hosts the editor engine's preview, a seek bar with time labels, play/pause and centre-play
 * icons, and a pan/pinch gesture layer for the first video clip of the loaded timeline. setEngine
 * attaches the preview container to the engine, and setTimeline or loadTimeline must come after
 * it: they hand the timeline to the engine, cache its duration and first clip, and sync the seek
 * bar and labels. Playback is driven through engine trim ranges, and each play-state change
 * refreshes the icons. The setPreviewSize methods size the view, set the crop rectangle and post
 * updateVideoRect to rebuild the video rectangle. Gestures then move and scale that rectangle
 * inside the crop, push the transform to the clip, re-seek, and report the crop as a normalized
 * region to the edit listener.
 */
package com.coloros.videoeditor.engine.ui;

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
import com.coloros.videoeditor.engine.R;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class TimelinePlayView extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = "TimelinePlayView";
    /**
     * Static flag shared by all instances; when true, gesture and sizing steps log their
     * rectangles as JSON.
     */
    private static boolean debugEnabled = false;
    private RelativeLayout playWindow;
    private EditorCaptionEditRectView captionRectView;
    private RelativeLayout controlLayout;
    private BubbleSeekBar seekBar;
    private SuitableSizeG2TextView timeTextView;
    private SuitableSizeG2TextView durationTextView;
    private ImageView pausePlayButton;
    private ImageView pauseImage;
    private View centerPlayImage;
    private ITimeline timeline;
    /**
     * Timeline length in microseconds, as formatTime reads it; it drives progress, the labels,
     * ratio seeks and play ranges.
     */
    private long duration;
    private EditorEngine editorEngine;
    private TimelinePlayViewController.OnEditExtractListener editExtractListener;
    private TimelinePlayViewController.OnPlayViewClickListener playViewClickListener;
    private float downX;
    private float downY;
    private boolean useCenterPlay = false;
    private boolean useControl = true;
    /**
     * Cumulative zoom sent to the clip transform; it starts at 1 and pinching caps it at 5.
     */
    private float currentScale = 1.0f;
    /**
     * Translation in engine units sent to the clip: translatePoint times scaleX, and for Y the
     * negated translatePoint.y times scaleY, because view Y grows downward.
     */
    private float translateX = 0.0f;
    private float translateY = 0.0f;
    /**
     * Finger spacing at the last pinch step; after each applied move it is reset to the end
     * spacing, so each ratio is relative to the previous event, not to the gesture start.
     */
    private double twoFingerStartLength;
    private double twoFingerEndLength;
    /**
     * Path length of the current single-finger gesture in view pixels; on ACTION_UP a value under
     * 10 counts as a tap.
     */
    private double moveDistance = 0;
    /**
     * Set once two pointers are seen and kept until an ACTION_UP or a fresh one-pointer
     * ACTION_DOWN, so the one-finger events left over after a pinch do not pan the video.
     */
    private boolean isTwoFingerMode = false;
    private PointF twoFingerStartPoint = new PointF();
    /**
     * Running total of the clamped drag distance in view pixels, the source of translateX and
     * translateY.
     */
    private PointF translatePoint = new PointF();
    private PointF lastPoint = new PointF(0, 0);
    /**
     * On-screen bounds of the scaled, panned video in coordinates whose origin is the view centre;
     * clampVideoRect keeps it covering extractRect.
     */
    private RectF videoRect = new RectF();
    private RectF tempRect = new RectF();
    /**
     * Crop window in the same centred coordinates; only its size is kept, so it is always
     * symmetric about the origin.
     */
    private RectF extractRect = new RectF();
    /**
     * Reused result object of toStandardRoi; each call overwrites the values a caller received
     * earlier.
     */
    private RectF standardRoiRect = new RectF();
    /**
     * Created on the constructing thread's looper; used to defer updateVideoRect until after new
     * layout params are set.
     */
    private Handler handler = new Handler();
    private IVideoClip videoClip = null;
    /**
     * Scratch map from edge key (1 left, 2 top, 3 right, 4 bottom) to the current gap between that
     * edge of videoRect and of extractRect.
     */
    private Map<Integer, Float> distanceMap = new HashMap<>();
    /**
     * Engine units per view pixel, measured in updateVideoRect by unscaling two points 100 pixels
     * apart; both stay 1 until that succeeds.
     */
    private float scaleY = 1.0f;
    private float scaleX = 1.0f;
    /**
     * Frame at time 0 cached by showCover; a new timeline or cleanCover drops it.
     */
    private Bitmap cover = null;

    /**
     * All three constructors end in initView, so the child views and listeners exist before any
     * public method is called.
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

    /**
     * Removes every child of the preview container.
     */
    public void clearPlayWindow() {
        playWindow.removeAllViews();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Debugger.logDebug(TAG, "onLayout, l:" + l + ",t:" + t + ", r:" + r + ",b:" + b);
    }

    /**
     * Inflates the layout, looks up the child views and wires the touch, click and seek listeners;
     * the last step turns the centre play icon off and clears the play-window click listener.
     */
    private void initView() {
        inflate(getContext(), R.layout.timeline_play_view, this);
        playWindow = findViewById(R.id.template_play_window);
        captionRectView = findViewById(R.id.edit_caption_rect_view);
        pauseImage = findViewById(R.id.template_pause_image);
        playWindow.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent m) {
                // Without an edit listener, touches are not consumed, so the play window's click
                // listener, when set, can still fire.
                if (editExtractListener == null) {
                    return false;
                }
                int pointerCount = m.getPointerCount();
                // Gestures with three or more pointers are ignored entirely.
                if (pointerCount > 2) {
                    return false;
                }
                // A new one-finger press ends any earlier pinch mode so the gesture can pan.
                if ((m.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                    if (pointerCount == 1) {
                        isTwoFingerMode = false;
                    }
                }
                // Every event that carries exactly two pointers goes to the pinch handler,
                // including a second finger's ACTION_POINTER_UP, which that handler ignores.
                if (pointerCount == 2) {
                    isTwoFingerMode = true;
                    handleTwoFingerTouch(m);
                } else {
                    handleSingleTouch(m);
                }
                // Consuming the event keeps the window's own click handling from running, so
                // handleSingleTouch detects taps itself from moveDistance.
                return true;
            }
        });

        controlLayout = findViewById(R.id.template_play_control);
        centerPlayImage = findViewById(R.id.template_center_play_image);
        // The centre icon neither clicks nor consumes touches, so taps on it fall through to the
        // play window beneath.
        centerPlayImage.setClickable(false);
        centerPlayImage.setOnTouchListener((view, motionEvent) -> false);
        seekBar = findViewById(R.id.template_play_seek_bar);
        seekBar.setProgress(0);
        pausePlayButton = findViewById(R.id.template_play_pause_view);
        timeTextView = findViewById(R.id.time_txt_view);
        durationTextView = findViewById(R.id.duration_txt_view);
        pausePlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Debugger.logDebug(TAG, "onClick position = " + getCurrentPosition());
                togglePlayPause();
                updatePlayPauseButton();
            }
        });

        seekBar.setOnSeekBarChangeListener(new BubbleSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, boolean fromUser) {
                // Seeks only while the bar reports a user drag, so progress set from code does not
                // move playback.
                if (seekBar.isTracking()) {
                    double ratio = bubbleSeekBar.getProgress() / (double) bubbleSeekBar.getMax();
                    seekByRatio(ratio);
                    updateTimeText(getCurrentPosition());
                }
            }
            @Override
            public void onStartTrackingTouch(BubbleSeekBar bubbleSeekBar) {

            }
            @Override
            public void onStopTrackingTouch(BubbleSeekBar bubbleSeekBar) {
                // Releasing at the very end rewinds to 0, resets the bar and label, and stops; any
                // other release seeks there and toggles, which starts playback from that point
                // when stopped and stops it if it was playing.
                if (seekBar.getProgress() == seekBar.getMax()) {
                    seekTo(0);
                    seekBar.setProgress(0);
                    updateTimeText(0);
                    stopPlay();
                    updatePlayPauseButton();
                } else {
                    double ratio = seekBar.getProgress() / (double) seekBar.getMax();
                    seekByRatio(ratio);
                    togglePlayPause();
                    updatePlayPauseButton();
                }
            }
        });
        setUseCenterPlayState(false);
    }

    /**
     * 获取封面帧
     */
    public Bitmap getCover() {
        return cover;
    }

    /**
     * 将时间线加载到引擎并更新当前时间线
     */
    public void applyTimeline(ITimeline timelineObject) {
        // Without an engine nothing is loaded. The stored timeline is whatever the engine reports
        // afterwards, and unlike loadTimeline this leaves duration, the cached clip, the cover and
        // the seek bar untouched.
        if (!hasEngine()) {
            return;
        }
        editorEngine.loadTimeline(timelineObject, false);
        timeline = editorEngine.getTimeline();
    }

    public int getMaxProgress() {
        return seekBar.getMax();
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    /**
     * Maps the engine's play state onto the icons: the control button shows pause while playing,
     * and the centre icon shows only when centre play is enabled and playback is stopped;
     * otherwise it is forced gone.
     */
    public void updatePlayPauseButton() {
        if (useControl) {
            if (pausePlayButton == null) {
                Debugger.logError(TAG, "updatePlayPauseBt mPausePlayBtn is null");
                return;
            }

            if (isPlaying()) {
                pausePlayButton.setImageResource(R.drawable.common_button_pause);
            } else {
                pausePlayButton.setImageResource(R.drawable.common_button_play);
            }
        }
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
     * Converts microseconds to a zero-padded minutes:seconds string, rounding to the nearest
     * second; for example 61,600,000 gives 61.6 + 0.5 = 62.1, truncated to 62, which is "01:02".
     * At 100 minutes or more the minute part takes more than two digits.
     */
    public static String formatTime(long mDuration) {
        /* 微秒转换为秒并四舍五入 */
        float timeFloat = mDuration / 1e6f + 0.5f;
        int timeInt = (int) timeFloat;

        int min = timeInt / 60;
        int sec = timeInt % 60;
        return "" + (min / 10) + (min % 10) + ":" + (sec / 10) + (sec % 10);
    }

    /**
     * Overlays the engine's current frame on the preview; when the grab returns null the overlay
     * is hidden instead.
     */
    public void showPauseImage() {
        if (editorEngine != null && pauseImage != null) {
            Bitmap bitmap = editorEngine.grabImage();
            Debugger.logDebug(TAG, "showPauseImage" + " bitmap null" + (bitmap == null));
            if (bitmap != null) {
                pauseImage.setImageBitmap(bitmap);
                pauseImage.setVisibility(VISIBLE);
            } else {
                pauseImage.setVisibility(GONE);
            }
        }
    }

    /**
     * 置封面帧为暂停帧
     */
    public void showCover() {
        // Grabs the frame at time 0 at the view's width only once per timeline and reuses it; if
        // that grab fails the overlay keeps its current state.
        if (editorEngine == null || pauseImage == null) {
            return;
        }
        if (cover == null && timeline != null) {
            cover = timeline.grabImageFromTimeline(0, getWidth());
        }
        Debugger.logDebug(TAG, "showCover" + " bitmap null" + (cover == null));
        if (cover != null) {
            pauseImage.setImageBitmap(cover);
            pauseImage.setVisibility(VISIBLE);
        }
    }

    /**
     * 清理封面帧
     */
    public void cleanCover() {
        Debugger.logDebug(TAG, "cleanCover");
        if (pauseImage == null) {
            return;
        }
        // Dropping the cached cover makes the next showCover grab a fresh frame.
        cover = null;
        pauseImage.setImageBitmap(null);
        pauseImage.setVisibility(GONE);
    }

    public void hidePauseImage() {
        // Clears the bitmap reference only while the overlay is visible.
        if (pauseImage.getVisibility() == VISIBLE) {
            Debugger.logDebug(TAG, "hidePauseImage start");
            pauseImage.setImageBitmap(null);
            pauseImage.setVisibility(GONE);
        }
    }

    public void updateTimeText(long time) {
        // With the controls disabled the labels are neither shown nor updated.
        if (!useControl) {
            return;
        }
        timeTextView.setText(formatTime(time));
        durationTextView.setText(formatTime(getDuration()));
    }

    /**
     * Passing null only clears the engine; otherwise the preview container is attached to it and
     * playback is seeked to 0.
     */
    public void setEngine(EditorEngine engine) {
        Debugger.logDebug(TAG, "setEngine");
        editorEngine = engine;
        if (editorEngine == null) {
            return;
        }
        editorEngine.setPreviewView(playWindow);
        seekTo(0);
    }

    public EditorEngine getEngine() {
        return editorEngine;
    }

    public boolean hasEngine() {
        return editorEngine != null;
    }

    public void setTimeline(final ITimeline timeline) {
        // WARNING: need call after setEngine
        loadTimeline(timeline, 0);
    }

    /**
     * Does nothing when either the timeline or the engine is null. On success it stores the
     * timeline, drops the old cover, caches duration and the first clip, then seeks to position
     * and syncs the label and bar; on failure all cached state stays as before.
     */
    public void loadTimeline(final ITimeline newTimeline, long position) {
        if (newTimeline == null) {
            Debugger.logError(TAG, "timeline is null");
            return;
        }
        if (editorEngine == null) {
            Debugger.logError(TAG, "mEditorEngine is null");
            return;
        }
        editorEngine.play();
        if (editorEngine.trySetTimeline(newTimeline)) {
            Debugger.logDebug(TAG, "setTimeline successful");
            timeline = newTimeline;
            cover = null;
            duration = timeline.getDuration();
            // The first clip of video track 0 is cast to IVideoClip; it is the only clip the pan
            // and pinch gestures transform.
            videoClip = (IVideoClip) timeline.getVideoTrack(0).getClip(0);
            if (debugEnabled) {
                Debugger.logDebug(TAG, "setTimeline, start roi:" + JsonUtil.toJson(videoClip.getStartROI()));
            }
            seekTo(position);
            updateTimeText(position);
            setProgressByPosition(position);
        } else {
            Debugger.logError(TAG, "setTime line false !");
        }
    }

    /**
     * Replaces the cached length used for progress, labels, ratio seeks and play ranges until the
     * next successful loadTimeline.
     */
    public void setDuration(long mDuration) {
        duration = mDuration;
    }

    public boolean isPlaying() {
        if (editorEngine == null) {
            return false;
        }
        return editorEngine.isPlaying();
    }

    public void setProgressByPosition(long position) {
        // A non-positive duration would divide by zero or give a negative progress, so the bar is
        // left unchanged.
        if (getDuration() <= 0) {
            return;
        }

        long pos = position;
        // Rounds to the nearest step; for example position 2,500,000 of 10,000,000 with a maximum
        // of 100 gives 25.5, which becomes 25.
        int progress = (int) (pos / (float) getDuration()
                * getMaxProgress() + 0.5f);
        setProgress(progress);
    }


    public long getDuration() {
        return duration;
    }

    public void startFromPosition(long startTime) {
        startPlayRange(startTime, duration);
    }

    /**
     * Stops the engine first, then sets the trim range; no separate start call follows, which is
     * also how togglePlayPause resumes playback. The icons are refreshed last.
     */
    public void startPlayRange(long startTime, long endTime) {
        Debugger.logDebug(TAG, "start,startTime:" + startTime + ", endTime:" + endTime);
        if (editorEngine == null) {
            Debugger.logError(TAG, "start,editorEngine is null");
            return;
        }
        editorEngine.stop();
        editorEngine.setTrimRange(startTime, endTime);
        updatePlayPauseButton();
    }

    public void stopPlay() {
        Debugger.logDebug(TAG, "stop");
        // Stops only while the engine reports playing, but refreshes the icons in every case.
        if (isPlaying() && editorEngine != null) {
            editorEngine.stop();
        }
        updatePlayPauseButton();
    }

    public void togglePlayPause() {
        if (isPlaying()) {
            stopPlay();
        } else {
            if (editorEngine != null) {
                // Within 40,000 microseconds of the end, playback restarts from 0 instead; for
                // example duration 5,000,000 at position 4,980,000 leaves 20,000, so the whole
                // range plays. The early return is covered because startPlayRange refreshes the
                // icons itself.
                if (duration - editorEngine.getCurrentPosition() < 40000) {
                    startPlayRange(0, duration);
                    return;
                }
                // Otherwise playback runs from the current position to the end of the timeline.
                editorEngine.setTrimRange(editorEngine.getCurrentPosition(), duration);
            }
        }

        updatePlayPauseButton();
    }

    /**
     * Like togglePlayPause but with a caller-chosen range and no near-end restart.
     */
    public void togglePlayRange(long startTime, long endTime) {
        if (isPlaying()) {
            stopPlay();
        } else {
            if (editorEngine != null) {
                editorEngine.setTrimRange(startTime, endTime);
            }
        }
        updatePlayPauseButton();
    }

    public void seekByRatio(double ratio) {
        // Ratio is expected in 0 to 1; for example 0.5 of 8,000,000 seeks to 4,000,000, truncated
        // toward zero.
        seekTo((long) (duration * ratio));
    }

    public void seekTo(long position) {
        if (editorEngine == null) {
            return;
        }
        editorEngine.seekTo(position, 0);
    }

    /**
     * The gesture handlers call this after changing the clip transform, seeking to the same
     * position so the engine shows the current frame again.
     */
    public void seekToCurrent() {
        if (editorEngine == null) {
            return;
        }
        seekTo(getCurrentPosition());
    }

    public Size getPreviewWindowSize() {
        Debugger.logDebug(TAG, "getPreviewWindowSize getWidth:" + getWidth() + ", getHeight:" + getHeight());
        return new Size(getWidth(), getHeight());
    }

    /**
     * Mode 1 matches neither special mode, so sizing follows the video's ratio index.
     */
    public static Size calculatePreviewSize(Size videoSize, int maxWidth, int maxHeight) {
        return calculatePreviewSizeByMode(1, videoSize, maxWidth, maxHeight);
    }

    /**
     * 按模式和视频比例类型计算预览窗口大小
     */
    public static Size calculatePreviewSizeByMode(int mode, Size videoSize, int maxWidth, int maxHeight) {
        int ratio = 3;
        int viewWidth = 0;
        int viewHeight = 0;
        if (mode == 2) {
            viewHeight = maxHeight;
            viewWidth = (int) (maxHeight * ((float) videoSize.getWidth() / videoSize.getHeight()));
        } else if (mode == 3) {
            viewHeight = (int) (maxWidth * ((float) videoSize.getHeight() / videoSize.getWidth()));
            viewWidth = maxWidth;
        } else {
            // A null video size keeps index 3, which falls to the last branch: full width and
            // 0.5625 of it as height.
            if (videoSize != null) {
                ratio = VideoUtils.getRatioIndex(videoSize.getWidth(), videoSize.getHeight(), false);
            }
            Debugger.logDebug(TAG, "getPreviewViewAspectRatio, ratio:" + ratio);
            if (ratio == 0) {
                // Index 0 gives a square whose side is the smaller maximum.
                viewHeight = maxHeight < maxWidth ? maxHeight : maxWidth;
                viewWidth = viewHeight;
            } else if (ratio == 1) {
                viewHeight = (int) (maxWidth * 0.75f);
                viewWidth = maxWidth;
            } else if (ratio == 2) {
                viewHeight = maxHeight;
                viewWidth = (int) (viewHeight * 0.75f);
            } else if (ratio == 4) {
                viewHeight = maxHeight;
                viewWidth = (int) (viewHeight * 0.5625f);
            } else if (ratio == 5 || ratio == 6) {
                // Indexes 5 and 6 fit the video's exact aspect; for example 1920 by 1080 (1.78)
                // into 1080 by 1440 (0.75) is wider than the box, so width is 1080 and height is
                // 1080 × 1080 / 1920 = 607.
                float videoRatio = (videoSize.getWidth() * 1f) / videoSize.getHeight();
                float viewRatio = (1f * maxWidth) / maxHeight;
                Debugger.logDebug(TAG, "setPreviewViewSize, videoRatio: " + videoRatio + ", viewRatio:" + viewRatio);
                if (videoRatio > viewRatio) {
                    viewWidth = maxWidth;
                    viewHeight = (int) (viewWidth * ((float) videoSize.getHeight() / videoSize.getWidth()));
                } else {
                    viewHeight = maxHeight;
                    viewWidth = (int) (viewHeight * ((float) videoSize.getWidth() / videoSize.getHeight()));
                }
            } else {
                viewHeight = (int) (maxWidth * 0.5625f);
                viewWidth = maxWidth;
            }
        }
        Debugger.logDebug(TAG, "getPreviewViewAspectRatio,ratio:" + ratio +
                ",width:" + viewWidth + ",height:" + viewHeight);
        return new Size(viewWidth, viewHeight);
    }

    /**
     * 设置播放窗口大小,
     * 内部使用当前的mCurrentScale值,
     * 并以计算出的窗口大小设置播放框
     */
    public void setPreviewSize(Size videoSize, int maxWidth, int maxHeight) {
        // The crop covers the whole computed window. It is set before resizing so that the posted
        // updateVideoRect clamps against the new crop.
        Size size = calculatePreviewSize(videoSize, maxWidth, maxHeight);
        setExtractReign(new Rect(0, 0, size.getWidth(), size.getHeight()));
        resizeView(size.getWidth(), size.getHeight());
    }

    /**
     * Same sequence as setPreviewSize but with an explicit mode, returning the computed size to
     * the caller.
     */
    public Size setPreviewSizeAndGet(int mode, Size videoSize, int maxWidth, int maxHeight) {
        Size size = calculatePreviewSizeByMode(mode, videoSize, maxWidth, maxHeight);
        setExtractReign(new Rect(0, 0, size.getWidth(), size.getHeight()));
        resizeView(size.getWidth(), size.getHeight());
        return size;
    }

    /**
     * 设置播放窗口大小,
     * 内部使用当前的mCurrentScale值,
     * 内部调用setExtractRegin方法
     *
     * @param videoSize  视频宽高
     * @param maxWidth   最大宽度
     * @param maxHeight  最大高度
     * @param extractRect 播放框大小
     */
    public void setPreviewSizeWithRect(Size videoSize, int maxWidth, int maxHeight, Rect extractRect) {
        // setExtractReign clamps the fields of the Rect passed in, so the caller's object may be
        // changed.
        setExtractReign(extractRect);
        Size size = calculatePreviewSize(videoSize, maxWidth, maxHeight);
        resizeView(size.getWidth(), size.getHeight());
    }

    /**
     * Requires layout params to exist, so the view must already be in a parent. The video-rect
     * rebuild is posted so it runs on a later message of the handler's thread.
     */
    public void resizeView(int viewWidth, int viewHeight) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = viewWidth;
        layoutParams.height = viewHeight;
        setLayoutParams(layoutParams);
        handler.post(() -> updateVideoRect(viewWidth, viewHeight));
    }

    /**
     * Sizes the video to cover the view while keeping the engine's aspect. Taller video scales to
     * the view width; wider video scales to the view height. For example engine 1920 by 1080 in a
     * view of 1080 by 1440 gives 2560 by 1440, and at scale 1 the rect spans -1280 to 1280 by -720
     * to 720.
     */
    private void updateVideoRect(int viewWidth, int viewHeight) {
        float videoRatio = (float) editorEngine.getWidth() / (float) editorEngine.getHeight();
        float viewRatio = (float) viewWidth / (float) viewHeight;
        int fixTimelineWidth;
        int fixTimelineHeight;
        Debugger.logDebug(TAG, "setPreviewViewSize, videoRatio: " + videoRatio + ", viewWidth:" + viewWidth +
                ", viewHeight:" + viewHeight + ", viewRatio:" + viewRatio);
        if (videoRatio < viewRatio) {
            fixTimelineHeight = viewWidth * editorEngine.getHeight() / editorEngine.getWidth();
            fixTimelineWidth = viewWidth;
        } else {
            fixTimelineWidth = viewHeight * editorEngine.getWidth() / editorEngine.getHeight();
            fixTimelineHeight = viewHeight;
        }
        int scaleWidth = (int) (fixTimelineWidth * currentScale);
        int scaleHeight = (int) (fixTimelineHeight * currentScale);
        // Unscaling two points 100 pixels apart yields engine units per pixel on each axis; if
        // either result is null, the previous factors stay in use.
        PointF p1 = new PointF(0, 0);
        PointF p2 = new PointF(100, 100);
        PointF p3 = editorEngine.unscalePoint(p1);
        PointF p4 = editorEngine.unscalePoint(p2);
        if (p3 != null && p4 != null) {
            scaleX = Math.abs(p4.x - p3.x) / 100f;
            scaleY = Math.abs(p4.y - p3.y) / 100f;
        }
        // The rect is rebuilt centred on the origin, whatever the earlier pans, and then clamped
        // against the crop.
        videoRect.left = -1f * scaleWidth * 0.5f;
        videoRect.right = 1f * scaleWidth * 0.5f;
        videoRect.top = -1f * scaleHeight * 0.5f;
        videoRect.bottom = 1f * scaleHeight * 0.5f;
        clampVideoRect();
        if (debugEnabled) {
            Debugger.logDebug(TAG, "setPreviewViewSize, viewWidth: " + viewWidth +
                    ", viewHeight: " + viewHeight +
                    ", setPreviewViewSize mXScale: " + scaleX +
                    ", mScaleY: " + scaleY + ",mEditorEngine.getWidth:" + editorEngine.getWidth() +
                    ", mEditorEngine.getHeight:" + editorEngine.getHeight() + ", mCurrentScale: " +
                    currentScale + ", fixTimelineWidth:" + scaleWidth + ", fixTimelineHeight:" + scaleHeight +
            "\n, mVideoRect:" + JsonUtil.toJson(videoRect) + "\n, mExtractRect:" + JsonUtil.toJson(extractRect));
        }
    }
    /**
     * 获取引擎当前播放进度
     *
     * @return 时间戳
     */
    public long getCurrentPosition() {
        if (editorEngine == null) {
            return 0;
        }
        return editorEngine.getCurrentPosition();
    }

    public void setCenterIconResource(int resId) {
        centerPlayImage.setBackgroundResource(resId);
    }

    /**
     * 如果需要暂停时的播放按钮,则主动设定该属性为true
     * 默认不显示暂停时的播放按钮
     */
    public void setUseCenterPlayState(boolean use) {
        Debugger.logDebug(TAG, "setUseCenterPlayState isUseCenterPlay:" + use);
        useCenterPlay = use;
        if (!useCenterPlay) {
            centerPlayImage.setVisibility(GONE);
            playWindow.setOnClickListener(null);
        } else {
            centerPlayImage.setVisibility(VISIBLE);
            playWindow.setOnClickListener(this);
        }
    }

    /**
     * 是否使用控制控件
     * 默认为使用播放控制控件
     */
    public void setUseControl(boolean use) {
        // Hiding the controls also makes updateTimeText a no-op and stops updatePlayPauseButton
        // from touching the control button.
        useControl = use;
        if (!useControl) {
            controlLayout.setVisibility(GONE);
        } else {
            controlLayout.setVisibility(VISIBLE);
        }
    }

    public boolean isUseControl() {
        return useControl;
    }

    public void setEditTouchListener(TimelinePlayViewController.OnEditExtractListener l) {
        editExtractListener = l;
    }

    @Override
    public void onClick(View view) {
        // Only clicks on the play window are forwarded; that listener is registered only while
        // centre play is on.
        if (view.getId() == R.id.template_play_window) {
            if (playViewClickListener != null) {
                playViewClickListener.onClick();
            }
        }
    }
    /**
     * Pinch-to-zoom about the video rect's centre, limited so the video keeps covering the crop
     * and the total scale stays at or below 5. ACTION_POINTER_DOWN records the starting finger
     * spacing; each ACTION_MOVE turns the spacing change into a scale ratio, corrects it, and
     * applies it to the rect, the clip transform and the listener.
     */
    private void handleTwoFingerTouch(MotionEvent m) {
        if ((m.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
            float dx = m.getX(0) - m.getX(1);
            float dy = m.getY(0) - m.getY(1);
            twoFingerStartLength = Math.sqrt(dx * dx + dy * dy);
            twoFingerStartPoint.set(dx, dy);
        } else if ((m.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
            float dx = m.getX(0) - m.getX(1);
            float dy = m.getY(0) - m.getY(1);
            twoFingerEndLength = Math.sqrt(dx * dx + dy * dy);
            // Coincident fingers would give a zero ratio, so the event is skipped.
            if (twoFingerEndLength == 0) {
                return;
            }
            double currentScale = twoFingerEndLength / twoFingerStartLength;
            // An unchanged spacing needs no work.
            if (Double.compare(currentScale, 1) == 0) {
                return;
            }
            float finallyScale = (float) (this.currentScale * currentScale);
            float scaleWidth = (float) (videoRect.width() * currentScale * 0.5);
            float scaleHeight = (float) (videoRect.height() * currentScale * 0.5);
            float tempLeft = videoRect.centerX() - scaleWidth;
            float tempRight = videoRect.centerX() + scaleWidth;
            float tempTop = videoRect.centerY() - scaleHeight;
            float tempBottom = videoRect.centerY() + scaleHeight;
            if (debugEnabled) {
                Debugger.logDebug(TAG, "twoFingerTouch, tempLeft:" + tempLeft + ",tempRight: " + tempRight + ", tempTop: " + tempTop + ", tempBottom:" + tempBottom + ", mTwoFingerEndLength: " + twoFingerEndLength + "\n, currentScale:" +
                        currentScale + ", scaleWidth:" + scaleWidth + ", tempRight" + tempRight +
                        "\n scaleNext:" + finallyScale + ",currentScale:" + currentScale + ",mTwoFingerEndLength:" + twoFingerEndLength +
                        "\n,mExtractRect: " + JsonUtil.toJson(extractRect) + "\n,mVideoRect: " + JsonUtil.toJson(videoRect));
            }
            float leftExpectDistance = tempLeft - extractRect.left;
            float rightExpectDistance = tempRight - extractRect.right;
            float topExpectDistance = tempTop - extractRect.top;
            float bottomExpectDistance = tempBottom - extractRect.bottom;
            // The proposed rect would stop covering the crop on at least one side: its left or top
            // edge would move inside the crop's, or its right or bottom edge would move inside
            // from the other side.
            if (leftExpectDistance > 0 || rightExpectDistance < 0 ||
                    topExpectDistance > 0 || bottomExpectDistance < 0) {
                distanceMap.clear();
                if (leftExpectDistance > 0) {
                    float distance = Math.abs(videoRect.left - extractRect.left);
                    distanceMap.put(1, distance);
                }
                if (rightExpectDistance < 0) {
                    float distance = Math.abs(videoRect.right - extractRect.right);
                    distanceMap.put(3, distance);
                }
                if (topExpectDistance > 0) {
                    float distance = Math.abs(videoRect.top - extractRect.top);
                    distanceMap.put(2, distance);
                }
                if (bottomExpectDistance < 0) {
                    float distance = Math.abs(videoRect.bottom - extractRect.bottom);
                    distanceMap.put(4, distance);
                }
                // The map holds at least one entry here because the enclosing condition matched at
                // least one side; the side with the smallest current gap decides the corrected
                // ratio.
                Optional<Map.Entry<Integer, Float>> min = distanceMap.entrySet().stream().min(Comparator.comparing(Map.Entry::getValue));
                float minDirection = min.get().getKey().intValue();
                float minDistance = min.get().getValue().floatValue();
                // The ratio becomes size / (size + 2 × gap); for example a width of 1200 with a
                // left gap of 100 gives 1200 / 1400 ≈ 0.857, and clampVideoRect then snaps any
                // edge still inside the crop.
                if (minDirection == 1) {
                    currentScale = videoRect.width() / (videoRect.width() + (minDistance * 2));
                } else if (minDirection == 3) {
                    currentScale = videoRect.width() / (videoRect.width() + (minDistance * 2));
                } else if (minDirection == 2) {
                    currentScale = videoRect.height() / (videoRect.height() + (minDistance * 2));
                } else if (minDirection == 4) {
                    currentScale = videoRect.height() / (videoRect.height() + (minDistance * 2));
                }
                finallyScale = (float) (this.currentScale * currentScale);
                // The end spacing is recomputed from the corrected ratio, so the next move is
                // measured from the spacing that was actually applied.
                twoFingerEndLength = twoFingerStartLength * currentScale;
                if (debugEnabled) {
                    Debugger.logDebug(TAG, "twoFingerTouch, leftExpectDistance:" + leftExpectDistance + ",rightExpectDistance: " + rightExpectDistance + "\n, topExpectDistance: " + topExpectDistance + ", bottomExpectDistance:" + bottomExpectDistance + "\n, minDistance:" +
                            minDistance + ", minDirection:" + minDirection + ", mCurrentScale:" + this.currentScale + ", mTwoFingerEndLength:" + twoFingerEndLength + ", mTwoFingerStartLength:" + twoFingerStartLength +
                            ", scaleNext:" + finallyScale + "\n,mDistanceMap: " + JsonUtil.toJson(distanceMap));
                }
                if (twoFingerEndLength < 0) {
                    Debugger.logError(TAG, "twoFingerTouch, mTwoFingerEndLength less 0");
                    return;
                }
            }
            // Cap at 5: for example a stored scale of 4 and a ratio of 1.5 would give 6, so the
            // ratio becomes 1.25 and the scale 5.
            if (Float.compare(finallyScale, 5) > 0) {
                currentScale = 5 / this.currentScale;
                finallyScale = 5;
            }
            scaleVideoRect(currentScale);
            this.currentScale = finallyScale;
            if (debugEnabled) {
                Debugger.logDebug(TAG, "twoFingerTouch, finally mCurrentScale:" + this.currentScale + ", mVideoRect:" + JsonUtil.toJson(videoRect));
            }
            // The clip gets the new scale with the current translation, the frame is re-seeked,
            // and the listener receives the scale and the crop as a normalized region.
            if (videoClip != null) {
                videoClip.setTransformEffectValue(this.currentScale, 0, translateX, translateY);
                seekToCurrent();
                if (editExtractListener != null) {
                    editExtractListener.onEditDrag(this.currentScale, 0);
                    editExtractListener.onEditRectChanged(toStandardRoi(extractRect));
                }
            }
            // Makes the next ratio incremental relative to this event.
            twoFingerStartLength = twoFingerEndLength;
        }
    }

    /**
     * Scales the rect about its own centre, then clamps it to the crop.
     */
    private void scaleVideoRect(double currentScale) {
        float realScaleWidth = (float) (videoRect.width() * currentScale * 0.5);
        float realScaleHeight = (float) (videoRect.height() * currentScale * 0.5);
        float videoRectCenterX = videoRect.centerX();
        float videoRectCenterY = videoRect.centerY();
        videoRect.left = videoRectCenterX - realScaleWidth;
        videoRect.right = videoRectCenterX + realScaleWidth;
        videoRect.top = videoRectCenterY - realScaleHeight;
        videoRect.bottom = videoRectCenterY + realScaleHeight;
        clampVideoRect();
        if (debugEnabled) {
            Debugger.logDebug(TAG, "updateVideoRectByScale,realScaleWidth:" + realScaleWidth + ", realScaleHeight:" + realScaleHeight);
        }
    }

    /**
     * The crop is centred on the origin, so an edge nearer the origin than the matching crop edge
     * lies inside the crop and is snapped out to it; for example a crop left of -500 and a video
     * left of -480 makes the left -500. Only the offending edge moves, so the rect can change
     * size.
     */
    private void clampVideoRect() {
        if (Math.abs(videoRect.left) < Math.abs(extractRect.left)) {
            videoRect.left = extractRect.left;
        }
        if (Math.abs(videoRect.top) < Math.abs(extractRect.top)) {
            videoRect.top = extractRect.top;
        }
        if (Math.abs(videoRect.right) < Math.abs(extractRect.right)) {
            videoRect.right = extractRect.right;
        }
        if (Math.abs(videoRect.bottom) < Math.abs(extractRect.bottom)) {
            videoRect.bottom = extractRect.bottom;
        }
    }

    /**
     * Shifts the rect by a drag delta that handleSingleTouch has already limited, then clamps it
     * as a safeguard.
     */
    private void translateVideoRect(float distanceX, float distanceY) {
        videoRect.left += distanceX;
        videoRect.right += distanceX;
        videoRect.top += distanceY;
        videoRect.bottom += distanceY;
        clampVideoRect();
        if (debugEnabled) {
            Debugger.logDebug(TAG, "updateVideoRectByTranslate, mVideoRect:" + JsonUtil.toJson(videoRect));
        }
    }
    /**
     * 设置播放框
     *
     * @param extractRects 将原有基于整个播放窗口截取的视频区域修改为指定的view大小
     */
    public void setExtractReign(Rect extractRects) {
        if (extractRects.top < playWindow.getTop()) {
            extractRects.top = playWindow.getTop();
        }
        if (extractRects.bottom > playWindow.getBottom()) {
            extractRects.bottom = playWindow.getBottom();
        }
        if (extractRects.left < playWindow.getLeft()) {
            extractRects.left = playWindow.getLeft();
        }
        if (extractRects.right > playWindow.getRight()) {
            extractRects.right = playWindow.getRight();
        }
        extractRect.left = extractRects.width() * -1.f * 0.5f;
        extractRect.right = extractRects.width() * 1.f * 0.5f;
        extractRect.top = extractRects.height() * -1.f * 0.5f;
        extractRect.bottom = extractRects.height() * 1.f * 0.5f;
        Debugger.logDebug(TAG, "setExtractReign, mExtractRect:" + extractRect);
    }

    /**
     * One-finger pan of the video within the crop, plus tap detection. After a pinch, events are
     * ignored until the finger lifts. The raw action is compared, which matches only for
     * one-pointer events.
     */
    private void handleSingleTouch(MotionEvent m) {
        if (isTwoFingerMode) {
            if (m.getAction() == MotionEvent.ACTION_UP) {
                isTwoFingerMode = false;
            }
            return;
        }
        switch (m.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // onTouch returns early when there is no edit listener, so it is set on this path.
                editExtractListener.onEditStart();
                downX = m.getX();
                downY = m.getY();
                moveDistance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Delta from the previous point. The point is advanced only when a clip exists, so
                // without one the delta keeps growing from the original press.
                float distanceX = m.getX() - downX;
                float distanceY = m.getY() - downY;
                lastPoint.set(downX, downY);
                moveDistance += Math.sqrt(Math.pow((m.getX() - lastPoint.x), 2) + Math.pow((m.getY() - lastPoint.y), 2));
                if (debugEnabled) {
                    Debugger.logDebug(TAG, "action move, x:" + distanceX + ",y:" + distanceY +
                            "\n, mVideoRect:" + JsonUtil.toJson(videoRect) + "\n, mExtractRect:" + JsonUtil.toJson(extractRect));
                }
                float leftDistance = extractRect.left - videoRect.left;
                float rightDistance = extractRect.right - videoRect.right;
                float topDistance = extractRect.top - videoRect.top;
                float bottomDistance = extractRect.bottom - videoRect.bottom;
                // Each axis is limited to the gap between the video and crop edges in the
                // direction of travel; for example a video left of -600 and a crop left of -500
                // leave 100, so a rightward drag of 150 is cut to 100.
                if (distanceX > 0) {
                    float xRealDistance = Math.abs(leftDistance);
                    if (Math.abs(distanceX) > xRealDistance) {
                        if (leftDistance < 0) {
                            distanceX = -xRealDistance;
                        } else {
                            distanceX = xRealDistance;
                        }
                    }
                } else {
                    float xRealDistance = Math.abs(rightDistance);
                    if (Math.abs(distanceX) > xRealDistance) {
                        if (rightDistance > 0) {
                            distanceX = xRealDistance;
                        } else {
                            distanceX = -xRealDistance;
                        }
                    }
                }
                if (distanceY > 0) {
                    float yRealDistance = Math.abs(topDistance);
                    if (Math.abs(distanceY) > yRealDistance) {
                        if (topDistance < 0) {
                            distanceY = -yRealDistance;
                        } else {
                            distanceY = yRealDistance;
                        }
                    }
                } else {
                    float yRealDistance = Math.abs(bottomDistance);
                    if (Math.abs(distanceY) > yRealDistance) {
                        if (bottomDistance > 0) {
                            distanceY = yRealDistance;
                        } else {
                            distanceY = -yRealDistance;
                        }
                    }
                }
                if (debugEnabled) {
                    Debugger.logDebug(TAG, "action_move, real x:" + distanceX + ", real y:" + distanceY);
                }
                // The clamped delta is accumulated in pixels and converted to engine units, with Y
                // negated for the engine's upward axis.
                translatePoint.x += distanceX;
                translatePoint.y += distanceY;
                translateX = translatePoint.x * scaleX;
                translateY = -translatePoint.y * scaleY;
                if (videoClip != null) {
                    videoClip.setTransformEffectValue(currentScale, 0, translateX, translateY);
                    seekToCurrent();
                    translateVideoRect(distanceX, distanceY);
                    if (editExtractListener != null) {
                        // The listener gets the pixel delta and the translation with Y flipped
                        // back to view orientation, followed by the crop as a normalized region.
                        editExtractListener.onEditIntercept(distanceX, distanceY, translateX, -translateY);
                        editExtractListener.onEditRectChanged(toStandardRoi(extractRect));
                    }
                    downX = m.getX();
                    downY = m.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (editExtractListener != null) {
                    editExtractListener.onEditEnd();
                }
                // The touch listener consumes the gesture, so a press that moved less than 10
                // pixels is reported here as a click.
                if (moveDistance < 10 && playViewClickListener != null) {
                    playViewClickListener.onClick();
                }
                moveDistance = 0;
                break;

            default:
                break;
        }
    }

    /**
     * 设置播放框对应的绘制点
     *
     * @param array 绘制点列表
     */
    public void setDrawRect(List<PointF> array) {
        if (captionRectView != null) {
            captionRectView.setDrawRect(array, true);
        }
    }

    public void setDrawRectVisible(int visibility) {
        // Visibility is changed only when it differs from the current state.
        if (captionRectView != null && captionRectView.getVisibility() != visibility) {
            captionRectView.setVisibility(visibility);
        }
    }

    /**
     * Expresses a rect relative to the video rect's centre, divided by its half sizes, with Y
     * flipped so up is positive; a crop inside the video maps into -1 to 1. For example a video of
     * -1000 to 1000 by -600 to 600 and a crop of -500 to 500 by -300 to 300 give left -0.5, right
     * 0.5, top 0.5, bottom -0.5.
     */
    private RectF toStandardRoi(RectF srcRect) {
        float offsetX = videoRect.centerX();
        float offsetY = videoRect.centerY();
        tempRect.set(srcRect);
        tempRect.left -= offsetX;
        tempRect.right -= offsetX;
        tempRect.top -= offsetY;
        tempRect.bottom -= offsetY;
        standardRoiRect.left = tempRect.left / (videoRect.width() * 0.5f);
        standardRoiRect.top = -tempRect.top / (videoRect.height() * 0.5f);
        standardRoiRect.right = tempRect.right / (videoRect.width() * 0.5f);
        standardRoiRect.bottom = -tempRect.bottom / (videoRect.height() * 0.5f);
        if (debugEnabled) {
            Debugger.logDebug(TAG, "getStandardRoiRegion, mStandardRoiRect:" + JsonUtil.toJson(standardRoiRect));
        }
        return standardRoiRect;
    }

    public void setOnPlayViewClickListener(TimelinePlayViewController.OnPlayViewClickListener l) {
        playViewClickListener = l;
    }

    /**
     * Uses equals on the stored timeline; with none stored the answer is false.
     */
    public boolean isCurrentTimeline(ITimeline timeline) {
        if (this.timeline != null) {
            return this.timeline.equals(timeline);
        }
        return false;
    }

    /** True while the play controls (time, progress, pause) are shown. */
    public boolean isControlVisible() {
        return controlLayout != null && controlLayout.getVisibility() == VISIBLE;
    }
}
