/*
 * Lets the user pan and pinch-zoom a video behind a fixed crop frame, and reports the framed area
 * as a normalized region. All geometry is in view pixels around the frame's center: extractRect is
 * the frame, videoRect is the displayed video, and initialVideoRect is the video at scale 1 as
 * sized by setPreviewViewSize. setPreviewViewSize needs a prior setViewSize or
 * getPreviewWindowSize to store the view size. Touches on the play window go to single-finger drag
 * or two-finger pinch handling. These keep videoRect covering the frame, convert pixel moves to
 * engine units with scaleRatioX/Y, push scale and translation into the first clip, re-seek to
 * redraw and notify the edit listener. getStandardRoiRegion expresses the frame relative to the
 * video's center and half size, and adjustRoiByExtract maps that stored region onto a new frame
 * size.
 */
package com.coloros.videoeditor.editor.cutting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.lifecycle.LifecycleObserver;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.ui.TimelinePlayViewController;
import com.coloros.videoeditor.main.R;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * 选框预览View
 */
public class TimelineCuttingPrewView extends RelativeLayout implements View.OnClickListener, LifecycleObserver {
    private final static String TAG = "TimelineCuttingPrewView";
    // 日志开关
    private static boolean verboseLog = false;
    /**
     * Cached view size, filled by setViewSize or getPreviewWindowSize; setPreviewViewSize and
     * adjustRoiByExtract read it, so it is 0 until one of those has run.
     */
    private int viewHeight;
    private int viewWidth;
    private RelativeLayout playWindow;
    /**
     * Path length in pixels of the current single-finger gesture; a total under 10 at ACTION_UP is
     * treated as a tap.
     */
    private double moveDistance = 0d;
    /**
     * Video rectangle at scale 1 with no translation; applyTransform rebuilds videoRect from it
     * and adjustRoiByExtract restores videoRect to it.
     */
    private RectF initialVideoRect = new RectF();
    /**
     * Crop frame centered on the origin, so left and top are negative and right and bottom
     * positive; the clamping code compares edges by absolute value and relies on this layout.
     */
    private RectF extractRect = new RectF();
    /**
     * Current video rectangle in the same origin-centered pixel space; after each update its edges
     * are pushed outward so that no side lies inside extractRect.
     */
    private RectF videoRect = new RectF();
    /**
     * Accumulated scale relative to initialVideoRect; pinch and applyTransform keep it within 0.1
     * to 8, while fitVideoToView multiplies it without that clamp.
     */
    private float currentScale = 1.0f;
    /**
     * Engine-space translation sent to the clip together with translateY; Y grows upward, because
     * a finger moving down subtracts from it.
     */
    private float translateX = 0.0f;
    private float lastTouchX;
    private float lastTouchY;
    private boolean hasStarted = false;
    private boolean enabled = true;
    private EditorEngine editorEngine;
    private ITimeline timeline;
    /**
     * Engine units per view pixel on each axis, set by updateScaleRatio; they stay 1 until the
     * engine can map points.
     */
    private float scaleRatioY = 1.0f;
    private float scaleRatioX = 1.0f;
    private float translateY = 0.0f;
    private TimelinePlayViewController.OnPlayViewClickListener playViewClickListener;
    // 双指缩放相关变量
    private boolean twoFingerMode = false;
    /**
     * Finger distance the next move is measured against; it is replaced after each applied step,
     * so scaling compounds event by event.
     */
    private double twoFingerStartLength;
    private double twoFingerEndLength;
    private PointF twoFingerVector = new PointF();
    private PointF lastMovePoint = new PointF(0, 0);
    private TimelinePlayViewController.OnEditExtractListener editExtractListener;
    /**
     * Scratch rectangle for getStandardRoiRegion.
     */
    private RectF tempRoiRect = new RectF();
    /**
     * The same object getStandardRoiRegion returns, so each call overwrites what earlier callers
     * received; adjustRoiByExtract and setInverseRegion read its last value.
     */
    private RectF standardRoiRect = new RectF();
    private Handler handler = new Handler();
    private long duration;
    private IVideoClip videoClip = null;
    /**
     * Keys 1 left, 2 top, 3 right, 4 bottom, each mapping to the current gap between that video
     * edge and the frame edge, only for sides a pinch step would uncover.
     */
    private Map<Integer, Float> distanceMap = new HashMap();
    /**
     * Set by setPreviewViewSize when the view width is matched and the height overflows;
     * fitVideoToView then fits by height.
     */
    private boolean fitByHeight = false;
    /**
     * Seeded at ACTION_DOWN from the current translation; each drag move adds to it in engine
     * units.
     */
    private PointF totalTranslation = new PointF();
    /**
     * Makes the first applyTransform that has both a clip and an engine stop the engine exactly
     * once.
     */
    private boolean layoutPrepared = false;
    private Bitmap cover = null;

    /**
     * Each constructor inflates the layout and wires the touch handling through initView.
     */
    public TimelineCuttingPrewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public TimelineCuttingPrewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TimelineCuttingPrewView(Context context) {
        super(context);
        initView();
    }

    public void clearPlayWindow() {
        playWindow.removeAllViews();
    }

    /**
     * The engine must be set before the timeline, because setTimelineAt returns early without one;
     * requestLayout then schedules a new measure and layout pass.
     */
    public void loadTimeline(EditorEngine engine, ITimeline timeline, long position) {
        clearPlayWindow();
        setEngine(engine);
        setVisibility(VISIBLE);
        setTimelineAt(timeline, position);
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Debugger.d(TAG, "onLayout, l:" + l + ",t:" + t + ", r:" + r + ",b:" + b);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ev.getPointerCount();
        return super.onInterceptTouchEvent(ev);
    }

    private void initView() {
        // The inflated play window hosts the engine preview and receives all gesture input.
        inflate(getContext(), R.layout.timeline_cut_preview_view, this);
        playWindow = (RelativeLayout) findViewById(R.id.template_play_window);
        playWindow.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent touchEvent) {
                // Without an edit listener, events are not consumed; handleSingleTouch relies on
                // this for its unchecked onEditStart call.
                if (editExtractListener == null) {
                    return false;
                }
                int pointerCount = touchEvent.getPointerCount();
                // Three or more fingers are neither handled nor consumed.
                if (pointerCount > 2) {
                    return false;
                }
                // A fresh one-finger down clears any pinch mode left over, so a new drag is
                // handled.
                if ((touchEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN && pointerCount == 1) {
                    twoFingerMode = false;
                }
                // Once two pointers are seen, twoFingerMode stays set, and handleSingleTouch
                // ignores the rest of the gesture until ACTION_UP.
                if (pointerCount == 2) {
                    twoFingerMode = true;
                    handleTwoFingerTouch(touchEvent);
                } else {
                    handleSingleTouch(touchEvent);
                }
                // INFO: 返回true调用者不会将事件交给下一层级接受,如果要下一层处理Touch事件,这里返回false
                return true;
            }
        });

    }

    public Bitmap getCover() {
        return cover;
    }

    /**
     * 给出EditorEngine对象
     */
    public void setEngine(EditorEngine engine) {
        // Registers playWindow as the engine's preview surface and seeks to 0; passing null only
        // clears the field.
        Debugger.d(TAG, "setEngine");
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
        return (editorEngine != null);
    }

    /**
     * 设置时间线，预览从0开始播放
     */
    public void setTimeline(ITimeline timeline) {
        setTimelineAt(timeline, 0);
    }

    /**
     * 设置时间线，预览从position开始播放
     */
    public void setTimelineAt(ITimeline timeline, long position) {
        if (timeline == null) {
            Debugger.e(TAG, "timeline is null");
            return;
        }
        if (editorEngine == null) {
            Debugger.e(TAG, "mEditorEngine is null");
            return;
        }
        // Playback is started before trySetTimeline. On success the timeline, its duration and its
        // first clip are cached, cover is cleared and the engine seeks to position; on failure the
        // previous timeline and clip stay in place.
        editorEngine.play();
        if (editorEngine.trySetTimeline(timeline)) {
            Debugger.d(TAG, "setTimeline successful");
            this.timeline = timeline;
            cover = null;
            duration = this.timeline.getDuration();
            // Requires at least one clip on video track 0, and it must be an IVideoClip; every
            // transform in this view goes to this clip only.
            videoClip = (IVideoClip) this.timeline.getVideoTrack(0).getClip(0);
            if (verboseLog) {
                Debugger.d(TAG, "setTimeline, start roi:" + JsonUtil.toJson(videoClip.getStartROI()));
            }
            seekTo(position);
        } else {
            Debugger.e(TAG, "setTime line false !");
        }
    }

    public long getDuration() {
        return duration;
    }

    /**
     * 将时间线定位到指定位置
     */
    public void seekTo(long position) {
        if (editorEngine == null) {
            return;
        }
        editorEngine.seekTo(position, 0);
    }

    public void seekToCurrentPosition() {
        if (editorEngine == null) {
            return;
        }
        // Re-seeking to the current position is how each transform change becomes visible in the
        // preview.
        seekTo(getCurrentPosition());
    }

    /**
     * 获取预览窗口宽高
     */
    public Size getPreviewWindowSize() {
        Debugger.d(TAG, "getPreviewWindowSize getWidth:" + getWidth()
                + ", getHeight:" + getHeight());
        // Also caches the measured size for the fitting code; before the first layout both values
        // are 0.
        viewWidth = getWidth();
        viewHeight = getHeight();
        return new Size(viewWidth, viewHeight);
    }

    /**
     * 设置预览窗口宽高
     *
     * @param width 预览窗口宽
     * @param height 预览窗口高
     */
    public void setViewSize(int width, int height) {
        // Requires the view to already have layout params; the cached size changes immediately,
        // before the new layout pass runs.
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = width;
        lp.height = height;
        setLayoutParams(lp);
        viewWidth = width;
        viewHeight = height;
    }

    public void setPreviewViewSize(int viewWidth, int viewHeight, Runnable callback) {
        // The parameters shadow the cached fields: the frame uses the passed size, while the fit
        // below uses the cached this.viewWidth and this.viewHeight.
        setExtractRegion(viewWidth, viewHeight);
        currentScale = 1f;
        // 将视频显示视窗最大化
        float videoRatio = editorEngine.getWidth() * 1.0f / editorEngine.getHeight();
        float viewRatio = this.viewWidth * 1.0f / this.viewHeight;
        Debugger.d(TAG, "setPreviewViewSize, videoRatio: " + videoRatio
                + ", viewWidth:" + this.viewWidth + ", viewHeight:" + this.viewHeight
                + ", viewRatio:" + viewRatio);

        int width, height;
        // The video is sized to cover the view. Relatively taller video matches the width and
        // overflows in height; otherwise the height is matched. Example: an engine size of
        // 1080x1920 in a 1000x1000 view gives 0.5625 < 1, so width is 1000 and height is
        // 1920*1000/1080 = 1777 by integer division.
        if (videoRatio < viewRatio) {
            fitByHeight = true;
            width = this.viewWidth;
            height = editorEngine.getHeight() * this.viewWidth / editorEngine.getWidth();
        } else {
            fitByHeight = false;
            height = this.viewHeight;
            width = editorEngine.getWidth() * this.viewHeight / editorEngine.getHeight();
        }
        width = (int) (width * currentScale);
        height = (int) (height * currentScale);
        // 相对于框的区域
        videoRect.left = -width * 0.5f;
        videoRect.right = width * 0.5f;
        videoRect.top = -height * 0.5f;
        videoRect.bottom = height * 0.5f;
        // Saved before clamping, so initialVideoRect can be smaller than the frame when the video
        // does not cover it.
        initialVideoRect.set(videoRect);
        clampVideoRectToExtract();

        // Posted to the handler, so the scale ratios and the callback run on a later turn of the
        // looper of the thread that built the view, not during this call.
        handler.post(() -> updateScaleRatio(callback));
    }

    /**
     * Maps two view points 100 pixels apart on each axis through unscalePoint and divides the
     * engine-space span by 100. Example: (0,0) to (-1,1) and (100,100) to (-0.8,0.8) give 0.002
     * per pixel. If either mapping is null the old ratios remain; the callback runs in both cases.
     */
    private void updateScaleRatio(Runnable callable) {
        // 计算预览坐标与引擎坐标之间的大小比例关系
        PointF leftTop = new PointF(0, 0);
        PointF rightBottom = new PointF(100, 100);
        PointF leftTopScale = editorEngine.unscalePoint(leftTop);
        PointF rightBottomScale = editorEngine.unscalePoint(rightBottom);
        if (leftTopScale != null && rightBottomScale != null) {
            scaleRatioX = Math.abs(rightBottomScale.x - leftTopScale.x) / 100.0f;
            scaleRatioY = Math.abs(rightBottomScale.y - leftTopScale.y) / 100.0f;
        }
        if (callable != null) {
            callable.run();
        }
    }

    /**
     * Returns 0 when no engine is set.
     */
    public long getCurrentPosition() {
        if (editorEngine == null) {
            return 0;
        }
        return editorEngine.getCurrentPosition();
    }

    public void setEditTouchListener(TimelinePlayViewController.OnEditExtractListener listener) {
        editExtractListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Forwards only clicks whose view id is the play window.
        if (v.getId() == R.id.template_play_window) {
            if (playViewClickListener != null) {
                playViewClickListener.onClick();
            }
        }
    }

    /**
     * Pointer-down records the start distance, and each move scales by the ratio of end to start
     * distance. The local currentScale is this step's factor, while this.currentScale is the
     * accumulated total.
     */
    private void handleTwoFingerTouch(MotionEvent event) {
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
            // INFO: 第一根手指第二根手指之间的距离
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            // INFO：计算二维向量的模
            twoFingerStartLength = Math.sqrt((x * x) + (y * y));
            twoFingerVector.set(x, y);
        } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            twoFingerEndLength = Math.sqrt((x * x) + (y * y));
            // Coincident fingers yield no step.
            if (twoFingerEndLength == 0) {
                return;
            }
            // INFO: 计算两根手指模比例
            double currentScale = twoFingerEndLength / twoFingerStartLength;
            // An unchanged distance means no scale change, so nothing is pushed or reported.
            if (Double.compare(currentScale, 1.0) == 0) {
                return;
            }
            float scaleNext = (float) (this.currentScale * currentScale);
            // The candidate rectangle is scaled around the current center only to test frame
            // coverage before the step is committed.
            float scaleWidth = (float) ((videoRect.width() * currentScale) * 0.5f);
            float scaleHeight = (float) ((videoRect.height() * currentScale) * 0.5f);
            float tempLeft = (videoRect.centerX() - scaleWidth);
            float tempRight = (videoRect.centerX() + scaleWidth);
            float tempTop = (videoRect.centerY() - scaleHeight);
            float tempBottom = (videoRect.centerY() + scaleHeight);
            if (verboseLog) {
                Debugger.d(TAG, "twoFingerTouch, tempLeft:" + tempLeft
                        + ",tempRight: " + tempRight
                        + ", tempTop: " + tempTop
                        + ", tempBottom:" + tempBottom
                        + ", mTwoFingerEndLength: " + twoFingerEndLength
                        + "\n, currentScale:" + currentScale
                        + ", scaleWidth:" + scaleWidth
                        + ", tempRight" + tempRight
                        + "\n scaleNext:" + scaleNext
                        + ",currentScale:" + currentScale
                        + ",mTwoFingerEndLength:" + twoFingerEndLength
                        + "\n,mExtractRect: " + JsonUtil.toJson(extractRect)
                        + "\n,mVideoRect: " + JsonUtil.toJson(videoRect));
            }
            // A positive left or top gap, or a negative right or bottom gap, means that candidate
            // edge would fall inside the frame and leave it partly uncovered.
            float leftExpectDistance = tempLeft - extractRect.left;
            float rightExpectDistance = tempRight - extractRect.right;
            float topExpectDistance = tempTop - extractRect.top;
            float bottomExpectDistance = tempBottom - extractRect.bottom;
            // 超过选框边界，修正scaleNext值
            if (leftExpectDistance > 0.0f || rightExpectDistance < 0.0f ||
                    topExpectDistance > 0.0f || bottomExpectDistance < 0.0f) {
                distanceMap.clear();
                // 计算视频框到extractRect的距离
                if (leftExpectDistance > 0f) {
                    float distance = Math.abs(videoRect.left - extractRect.left);
                    distanceMap.put(1, distance);
                }
                if (rightExpectDistance < 0) {
                    float distance = Math.abs(videoRect.right - extractRect.right);
                    distanceMap.put(3, distance);
                }
                if (topExpectDistance > 0f) {
                    float distance = Math.abs(videoRect.top - extractRect.top);
                    distanceMap.put(2, distance);
                }
                if (bottomExpectDistance < 0f) {
                    float distance = Math.abs(videoRect.bottom - extractRect.bottom);
                    distanceMap.put(4, distance);
                }

                // The smallest current gap picks the correction: w/(w+2d) on a horizontal side,
                // h/(h+2d) on a vertical one. Example: width 1000 and gap 50 give 1000/1100 ≈
                // 0.909.
                Optional<Map.Entry<Integer, Float>> min = distanceMap.entrySet()
                    .stream().min(Comparator.comparing(TimelineCuttingPrewView::getDistanceValue));
                // 获取最小距离
                float minDistance = min.get().getValue();
                // 获取最小距离对应Map中的索引值
                float minDescIndex = min.get().getKey();
                if (minDescIndex == 1) {
                    currentScale = videoRect.width() / (videoRect.width() + 2f * minDistance);
                } else if (minDescIndex == 3) {
                    currentScale = videoRect.width() / (videoRect.width() + 2f * minDistance);
                } else if (minDescIndex == 2) {
                    currentScale = videoRect.height() / (videoRect.height() + 2f * minDistance);
                } else if (minDescIndex == 4) {
                    currentScale = videoRect.height() / (videoRect.height() + 2f * minDistance);
                }
                scaleNext = (float) (this.currentScale * currentScale);
                // The end length is rewritten to match the corrected factor, so the next move is
                // measured against this adjusted distance rather than the real finger spacing.
                twoFingerEndLength = twoFingerStartLength * currentScale;
                if (verboseLog) {
                    Debugger.d(TAG, "twoFingerTouch, leftExpectDistance:" + leftExpectDistance
                            + ",rightExpectDistance: " + rightExpectDistance
                            + "\n, topExpectDistance: " + topExpectDistance
                            + ", bottomExpectDistance:" + bottomExpectDistance
                            + "\n, minDistance:" + minDistance
                            + ", minDirection:" + minDescIndex
                            + ", mCurrentScale:" + this.currentScale
                            + ", mTwoFingerEndLength:" + twoFingerEndLength
                            + ", mTwoFingerStartLength:" + twoFingerStartLength
                            + ", scaleNext:" + scaleNext + "\n,mDistanceMap: " + JsonUtil.toJson(distanceMap));
                }
                if (twoFingerEndLength < 0) {
                    Debugger.e(TAG, "twoFingerTouch, mTwoFingerEndLength less 0");
                    return;
                }
            }
            // The total scale is capped to 0.1..8, and at a cap the step factor is recomputed.
            // Example: total 6 and step 1.5 give 9 > 8, so the step becomes 8/6 ≈ 1.333 and the
            // total becomes 8.
            if (Float.compare(scaleNext, 8.0f) > 0) {
                currentScale = 8.0f / this.currentScale;
                scaleNext = 8.0f;
            } else if (Float.compare(0.1f, scaleNext) > 0) {
                currentScale = 0.1f / this.currentScale;
                scaleNext = 0.1f;
            }
            // The rectangle is scaled and clamped, and only then is the new total stored; the clip
            // gets that total with the current translations.
            updateVideoRectByScale(currentScale);
            this.currentScale = scaleNext;
            if (verboseLog) {
                Debugger.d(TAG, "twoFingerTouch, finally mCurrentScale:" + this.currentScale + ", mVideoRect:" + JsonUtil.toJson(videoRect));
            }
            // Without a clip, videoRect and the scale still change but nothing is pushed to the
            // engine or reported.
            if (videoClip != null) {
                videoClip.setTransformEffectValue(this.currentScale, 0.0f, translateX, translateY);
                seekToCurrentPosition();
                if (editExtractListener != null) {
                    editExtractListener.onEditDrag(this.currentScale, 0);
                    editExtractListener.onEditRectChanged(getStandardRoiRegion(extractRect));
                }
            }
            // Makes the next move incremental from this one.
            twoFingerStartLength = twoFingerEndLength;
        }
    }

    /**
     * Comparator key for the raw entries of distanceMap; the cast assumes Float values, which is
     * all the map ever holds.
     */
    private static Float getDistanceValue(Map.Entry e) {
        return (Float) e.getValue();
    }

    /**
     * If the video covers the whole view, the callback runs, the listener is told, null is
     * returned and videoRect is untouched. Otherwise the last normalized region is scaled onto
     * initialVideoRect pixels, reshaped to realWidth:realHeight and shrunk to fit inside
     * initialVideoRect. videoRect is then reset, and the region is returned normalized again; the
     * callback does not run on that path.
     */
    public RectF adjustRoiByExtract(int videoWidth, int realWidth, int realHeight, Runnable callable) {
        setExtractRegion(realWidth, realHeight);
        // INFO: 视频框完全覆盖View，不截取视频
        if (videoRect.left <= -viewWidth * 0.5f && videoRect.right >= viewWidth * 0.5f &&
            videoRect.top <= -viewHeight * 0.5f && videoRect.bottom >= viewHeight * 0.5f) {
            if (callable != null) {
                callable.run();
            }
            if (editExtractListener != null) {
                editExtractListener.onEditDrag(currentScale, 0);
                editExtractListener.onEditRectChanged(getStandardRoiRegion(extractRect));
            }
            return null;
        }
        // Works on a copy, but the final getStandardRoiRegion call overwrites standardRoiRect
        // anyway.
        RectF standardRoi = new RectF(standardRoiRect);
        // Normalized values times the initial half sizes give pixels. In normalized form top lies
        // above bottom, so height() is negative and abs is taken. Example: half width 500 and left
        // -0.5 give -250.
        float standardRoiX = initialVideoRect.width() * 0.5f * standardRoi.left;
        float standardRoiY = initialVideoRect.height() * 0.5f * standardRoi.top;
        float standardRoiWidth = Math.abs(initialVideoRect.width() * 0.5f * standardRoi.width());
        float standardRoiHeight = Math.abs(initialVideoRect.height() * 0.5f * standardRoi.height());
        // 关于Y值乘以-1的理解：View坐标系和W3C的标准坐标系Y负方向相反，所以转置
        standardRoi.set(standardRoiX, -standardRoiY, standardRoiX + standardRoiWidth, -standardRoiY + standardRoiHeight);
        // A zero-size region returns null without resetting videoRect.
        if (standardRoiHeight == 0 || standardRoiWidth == 0) {
            return null;
        }
        // ratio is the region's height/width divided by realHeight/realWidth. Example: a 200x100
        // region with a 1600x900 target gives 100*1600/900/200 ≈ 0.889.
        float ratio = standardRoiHeight * realWidth / realHeight / standardRoiWidth;
        // 根据ratio值调整选框
        if (Float.compare(ratio, 100.0f) > 0) {
            ratio = 100.0f / ratio;
            float width = standardRoi.width() / ratio;
            standardRoi.set(standardRoi.centerX() - width * 0.5f, standardRoi.top,
                            standardRoi.centerX() + width * 0.5f, standardRoi.bottom);
        } else {
            float height = standardRoi.height() / ratio;
            standardRoi.set(standardRoi.left, standardRoi.centerY() - height * 0.5f,
                            standardRoi.right, standardRoi.centerY() + height * 0.5f);
        }
        // 选框超出初始视频框时向内收缩
        if (standardRoi.left < initialVideoRect.left) {
            float wMove = initialVideoRect.left - standardRoi.left;
            float hMove = ((wMove * realHeight) / realWidth);
            standardRoi.left += wMove;
            standardRoi.right -= wMove;
            standardRoi.top += hMove;
            standardRoi.bottom -= hMove;
        }
        if (standardRoi.right > initialVideoRect.right) {
            float wMove = (standardRoi.right - initialVideoRect.right);
            float hMove = ((wMove * realHeight) / realWidth);
            standardRoi.right -= wMove;
            standardRoi.left += wMove;
            standardRoi.top += hMove;
            standardRoi.bottom -= hMove;
        }
        if (standardRoi.top < initialVideoRect.top) {
            float hMove = (initialVideoRect.top - standardRoi.top);
            float wMove = ((hMove * realWidth) / realHeight);
            standardRoi.top += hMove;
            standardRoi.bottom -= hMove;
            standardRoi.left += wMove;
            standardRoi.right -= wMove;
        }
        if (standardRoi.bottom > initialVideoRect.bottom) {
            float hMove = (standardRoi.bottom - initialVideoRect.bottom);
            float wMove = ((hMove * realWidth) / realHeight);
            standardRoi.top += hMove;
            standardRoi.bottom -= hMove;
            standardRoi.left += wMove;
            standardRoi.right -= wMove;
        }
        // 将videoRect重置到初始状态
        videoRect.set(initialVideoRect);
        // INFO: 返回标准化后的roi
        return getStandardRoiRegion(standardRoi);
    }

    /**
     * Scales about the current center and then clamps; if a step would shrink the rectangle past
     * the frame, the offending edges are pinned, so the rectangle can end up off-center around its
     * old center.
     */
    private void updateVideoRectByScale(double scale) {
        float scaleWidth = (float) ((videoRect.width() * scale) * 0.5f);
        float scaleHeight = (float) ((videoRect.height() * scale) * 0.5f);
        float centerX = videoRect.centerX();
        float centerY = videoRect.centerY();
        videoRect.left = centerX - scaleWidth;
        videoRect.right = centerX + scaleWidth;
        videoRect.top = centerY - scaleHeight;
        videoRect.bottom = centerY + scaleHeight;
        clampVideoRectToExtract();
        if (verboseLog) {
            Debugger.d(TAG, "updateVideoRectByScale,"
                    + "realScaleWidth:" + scaleWidth + ", realScaleHeight:" + scaleHeight);
        }
    }

    // 视频框各边不小于选框对应边
    private void clampVideoRectToExtract() {
        // Absolute-value comparison assumes the origin lies inside both rectangles. An edge nearer
        // the center than the matching frame edge is moved onto it; example: left -450 with frame
        // left -500 becomes -500.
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

    // 更新VideoRect位移并修正边界
    private PointF translateVideoRect(float dx, float dy) {
        // For each direction of motion, the delta is cut so the trailing edge stops exactly on the
        // frame edge, or is cut to that same point if the edge would cross the origin. Example:
        // left -600, frame left -500, dx 150 would give -450, so dx becomes 100. The delta
        // actually applied is returned.
        PointF real = new PointF(dx, dy);
        if ((Math.abs(videoRect.left + dx) < Math.abs(extractRect.left) || videoRect.left + dx >= 0)
                && dx > 0) {
            dx = extractRect.left - videoRect.left;
        }
        if ((Math.abs(videoRect.top + dy) < Math.abs(extractRect.top) || videoRect.top + dy >= 0)
                && dy > 0) {
            dy = extractRect.top - videoRect.top;
        }
        if ((Math.abs(videoRect.right + dx) < Math.abs(extractRect.right) || videoRect.right + dx <= 0)
                && dx < 0) {
            dx = extractRect.right - videoRect.right;
        }
        if ((Math.abs(videoRect.bottom + dy) < Math.abs(extractRect.bottom) || videoRect.bottom + dy <= 0)
                && dy < 0) {
            dy = extractRect.bottom - videoRect.bottom;
        }
        real.set(dx, dy);
        videoRect.left += dx;
        videoRect.right += dx;
        videoRect.top += dy;
        videoRect.bottom += dy;
        clampVideoRectToExtract();
        if (verboseLog) {
            Debugger.d(TAG, "updateVideoRectByTranslate, mVideoRect:" + JsonUtil.toJson(videoRect));
        }
        return real;
    }

    /**
     * Returns the internal rectangles themselves, so writes by a caller change this view's state.
     */
    public RectF getVideoRect(boolean initial) {
        if (initial) {
            return initialVideoRect;
        } else {
            return videoRect;
        }
    }

    /**
     * Centered on the origin; example: 1080x1080 gives edges at ±540.
     */
    public void setExtractRegion(float realWidth, float realHeight) {
        extractRect.left = -1.0f * realWidth * 0.5f;
        extractRect.right = 1.0f * realWidth * 0.5f;
        extractRect.top = -1.0f * realHeight * 0.5f;
        extractRect.bottom = 1.0f * realHeight * 0.5f;
        Debugger.d(TAG, "setExtractReign, mExtractRect:" + extractRect);
    }

    /**
     * Absolute rather than incremental: videoRect is rebuilt from initialVideoRect at the clamped
     * scale. x and y, with Y up, are multiplied by the scale; example: scale 2 and x 10 request 20
     * view pixels. The engine translation is then derived from the delta translateVideoRect
     * allowed, with Y flipped back.
     */
    public void applyTransform(float scale, Float x, Float y) {
        // 每次scale都是基于原始比例scale值100%的缩放
        currentScale = 1;
        float scaleNext = currentScale * scale;
        if (Float.compare(scaleNext, 8.0f) > 0) {
            scaleNext = 8.0f;
        } else if (Float.compare(0.1f, scaleNext) > 0) {
            scaleNext = 0.1f;
        }

        videoRect.set(initialVideoRect);
        currentScale = scaleNext;
        updateVideoRectByScale(currentScale);

        if (x != null && y != null) {
            translateX = x * currentScale * scaleRatioX;
            translateY = y * currentScale * scaleRatioY;
            // INFO: 此处Y坐标取负值的原因：修正坐标系转换带来的极性差异
            PointF realDistance = translateVideoRect(x * currentScale, -y * currentScale);
            translateX = realDistance.x * scaleRatioX;
            translateY = -realDistance.y * scaleRatioY;
        }

        if (videoClip != null) {
            // 设置videoClip效果，用于缩放和平移
            videoClip.setTransformEffectValue(currentScale, 0, translateX, translateY);
            // Only the first call that has both a clip and an engine stops it.
            if (!layoutPrepared) {
                if (editorEngine != null) {
                    editorEngine.stop();
                    layoutPrepared = true;
                }
            }
            // 调用定位到当前时间，实现预览按比缩放后的视频帧
            seekToCurrentPosition();
            // 通知Roi更新最新值
            if (editExtractListener != null && x != null && y != null) {
                // 传递滑动值在此处
                editExtractListener.onEditIntercept(x, y, translateX, -translateY);
            }
            // The listener hears onEditIntercept first when x and y are given, then onEditDrag,
            // then onEditRectChanged.
            if (editExtractListener != null) {
                // 传递放大因子
                editExtractListener.onEditDrag(currentScale, 0f);
                editExtractListener.onEditRectChanged(getStandardRoiRegion(extractRect));
            }
        }
    }

    /**
     * Only reached from the play window listener after its non-null listener check, which is why
     * onEditStart at ACTION_DOWN has no check of its own.
     */
    private void handleSingleTouch(MotionEvent event) {
        // 双指操作结束后，不执行单指滑动
        if (twoFingerMode) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // 重置单/多指模式切换标志位.
                twoFingerMode = false;
            }
            return;
        }
        // getAction is not masked here, so pointer-down and pointer-up events fall to default.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A drag adds onto the translation that was in place when the gesture started.
                totalTranslation.set(translateX, translateY);
                editExtractListener.onEditStart();
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                moveDistance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // The delta is measured from the last processed point, and moveDistance adds its
                // unclamped length.
                float x = event.getX() - lastTouchX;
                float y = event.getY() - lastTouchY;
                lastMovePoint.set(lastTouchX, lastTouchY);
                moveDistance += Math.sqrt(Math.pow(event.getX() - lastMovePoint.x, 2)
                        + Math.pow(event.getY() - lastMovePoint.y, 2));
                if (verboseLog) {
                    Debugger.d(TAG, "action move, x:" + x
                            + ",y:" + y
                            + "\n, mVideoRect:" + JsonUtil.toJson(videoRect)
                            + "\n, mExtractRect:" + JsonUtil.toJson(extractRect));
                }
                // INFO: Step_1: 防止视频框一次滑动跨过选框边界，以边框值，控制极限值
                float left = extractRect.left - videoRect.left;
                // Each gap is the farthest the video can move toward that side before its opposite
                // edge reaches the frame. Example: a left gap of 30 with a finger move of 50 cuts
                // x to 30.
                float right = extractRect.right - videoRect.right;
                float top = extractRect.top - videoRect.top;
                float bottom = extractRect.bottom - videoRect.bottom;
                if (x > 0) {
                    if (Math.abs(x) > Math.abs(left)) {
                        x = left < 0 ? -Math.abs(left) : Math.abs(left);
                    }
                } else {
                    if (Math.abs(x) > Math.abs(right)) {
                        x = (right > 0) ? Math.abs(right) : -Math.abs(right);
                    }
                }
                if (y > 0) {
                    if (Math.abs(y) > Math.abs(top)) {
                        y = top < 0 ? -Math.abs(top) : Math.abs(top);
                    }
                } else {
                    if (Math.abs(y) > Math.abs(bottom)) {
                        y = (!(bottom > 0)) ? -Math.abs(bottom) : Math.abs(bottom);
                    }
                }
                if (verboseLog) {
                    Debugger.d(TAG, "action_move, real x:" + x + ", real y:" + y);
                }
                // View Y grows downward while engine Y grows upward, hence the subtraction;
                // scaleRatioX/Y convert pixels to engine units.
                totalTranslation.x += x * scaleRatioX;
                totalTranslation.y -= y * scaleRatioY;
                translateX = totalTranslation.x;
                translateY = totalTranslation.y;
                if (videoClip != null) {
                    videoClip.setTransformEffectValue(currentScale, 0, translateX, translateY);
                    seekToCurrentPosition();
                    // The rectangle moves after the clip update, and the delta translateVideoRect
                    // adjusts is not fed back into the translation here.
                    translateVideoRect(x, y);
                    if (editExtractListener != null ) {
                        editExtractListener.onEditIntercept(x, y, translateX, -translateY);
                        editExtractListener.onEditRectChanged(getStandardRoiRegion(extractRect));
                    }
                    // 对x和y重新赋值
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (editExtractListener != null) {
                    editExtractListener.onEditEnd();
                }
                // A total path under 10 pixels counts as a tap and goes to the play view click
                // listener.
                if (moveDistance < 10) {
                    if (playViewClickListener != null) {
                        playViewClickListener.onClick();
                    }
                }
                moveDistance = 0;
                break;
            default:
                break;
        }
    }

    void setInverseRegion(boolean invert) {
        // Shifts the video horizontally by its width times the last normalized region's center x;
        // example: width 1200 and center 0.25 give 300 pixels. translateX grows by the requested
        // moveX times scaleRatioX.
        float moveX = videoRect.width() * standardRoiRect.centerX();
        translateVideoRect(moveX, 0f);
        translateX +=scaleRatioX * moveX;
        if (videoClip != null) {
            videoClip.setTransformEffectValue(currentScale, 0, translateX, translateY);
            seekToCurrentPosition();
            if (editExtractListener != null) {
                editExtractListener.onEditIntercept(moveX, 0, translateX, -translateY);
                editExtractListener.onEditDrag(currentScale, 0f);
                editExtractListener.onEditRectChanged(getStandardRoiRegion(extractRect));
            }
        }
    }

    public void fitVideoToView() {
        if (videoRect.height() == 0 || videoRect.width() == 0) {
            return;
        }
        // The factor is computed from the current videoRect and multiplied into whatever scale
        // is already there, and the translation is reset to 0.
        float fitScale;
        if (fitByHeight) {
            // Example: with fitByHeight, a 1000-pixel-high view and a 1777-pixel videoRect give
            // ≈0.563; the rectangle is scaled about its own center and then clamped.
            fitScale = getHeight() / videoRect.height();
        } else {
            fitScale = getWidth() / videoRect.width();
        }
        currentScale *= fitScale;
        translateX = 0.0f;
        translateY = 0.0f;
        updateVideoRectByScale(fitScale);

        if (videoClip != null) {
            // 设置videoClip效果，用于缩放和平移
            videoClip.setTransformEffectValue(currentScale, 0, translateX, translateY);
            // 调用定位到当前时间，实现预览按比缩放后的视频帧
            seekToCurrentPosition();
        }
        if (editExtractListener != null) {
            editExtractListener.onEditRectChanged(getStandardRoiRegion(extractRect));
        }
    }

    /**
     * The frame is shifted to the video's center and divided by the half sizes, with Y negated.
     * Example: video (-600,-400,600,400) and frame (-500,-300,500,300) give left -0.833, top 0.75,
     * right 0.833, bottom -0.75.
     */
    public RectF getStandardRoiRegion(RectF region) {
        float centerX = videoRect.centerX();
        float centerY = videoRect.centerY();
        // 将region值统一转移到以视频框中心为原点
        tempRoiRect.set(region);
        tempRoiRect.left -= centerX;
        tempRoiRect.right -= centerX;
        tempRoiRect.top -= centerY;
        tempRoiRect.bottom -= centerY;

        // 按视频框半宽/半高归一化，Y方向符号转置
        standardRoiRect.left = tempRoiRect.left / (videoRect.width() * 0.5f);
        standardRoiRect.top = -tempRoiRect.top / (videoRect.height() * 0.5f);
        standardRoiRect.right = tempRoiRect.right / (videoRect.width() * 0.5f);
        standardRoiRect.bottom = -tempRoiRect.bottom / (videoRect.height() * 0.5f);
        if (verboseLog) {
            Debugger.d(TAG, "getStandardRoiRegion, mStandardRoiRect:" + JsonUtil.toJson(standardRoiRect));
        }
        return standardRoiRect;
    }

    public void setOnPlayViewClickListener(TimelinePlayViewController.OnPlayViewClickListener listener) {
        // The listener is called for taps in handleSingleTouch and for play window clicks in
        // onClick.
        playViewClickListener = listener;
    }
}
