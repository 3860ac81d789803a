/*
 * Draws an outline around the selected picture-in-picture clip over a video preview and turns
 * touch gestures on it into transform edits. updatePipData fits the clip's source frame into the
 * live window and stores its unrotated corners and anchor point on the clip. updateFromClip or
 * hitTestClip then rotate, scale and offset those corners into pipRectPoints and pipOffset, which
 * onDraw strokes. One-finger drags pass a snap check and a two-step smoothed applyTranslate, and
 * two-finger gestures go through applyRotateScale; both write Rotation, Scale and Trans values
 * back into the clip's transform effect, dropping its keyframes if it has any. Taps, drag start
 * and drag end go to the OnEditTouchEventListener, which must be set for any touch to be handled,
 * and setLiveWindowSize must come before updatePipData because the layout is measured against it.
 */
package com.coloros.videoeditor.engine.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.Size;
import android.view.MotionEvent;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.engine.R;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseKeyFrameInfo;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.utils.KeyFrameUtil;
import com.coloros.videoeditor.engine.utils.PipUtil;

import java.util.ArrayList;
import java.util.List;

public class EditorPipEditRectView extends IntercepableBaseView {
    /**
     * Returned by hitArea when the touch falls inside the outlined quad; handleSingleTouch
     * compares downHitArea against the same value written as a literal.
     */
    private static final int CLIP_INSIDE_AREA_RECT = 784;

    /**
     * Returned by hitArea for touches outside the quad and whenever no quad is known, so a tap
     * with no outline counts as an outside tap.
     */
    private static final int OUTSIDE_AREA = 800;

    /**
     * Largest difference between video and canvas aspect ratios that updatePipData still treats as
     * matching when deciding whether an image in pip mode 5 or 6 fills the whole window.
     */
    private static final float RATIO_CHECK = 0.025F;

    private static final String TAG = "EditorPipEditRectView";

    /**
     * Four corners of the outline after rotation and scale, relative to pipOffset, in the order
     * left-top, left-bottom, right-bottom, right-top; null means nothing is drawn and every touch
     * counts as outside.
     */
    private List<PointF> pipRectPoints;
    private IVideoClip currentClip;
    /**
     * Position of the outline within the live window in pixels: the clip's anchor point plus its
     * scaled translation.
     */
    private PointF pipOffset;
    private OnEditTouchEventListener editTouchListener;
    /**
     * Path length in pixels gathered over one drag; it is reset only on ACTION_UP and decides
     * whether the release counts as a tap.
     */
    private double moveDistance = 0.0D;
    /**
     * Finger spacing at the previous two-finger event; each move divides the new spacing by it, so
     * scale is applied step by step.
     */
    private double lastPinchDistance;
    private double pinchDistance;
    private int downHitArea = 0;
    private long touchDownTime;
    private EditorEngine editorEngine;
    /**
     * Snapshot taken after each transform edit and handed to onDragEnd, then cleared; it stays
     * null if the gesture edited nothing.
     */
    private IVideoClip clonedClip;
    private float touchY;


    private PointF smoothPoint = new PointF(0.0F, 0.0F);
    /**
     * Vector between the two fingers at the previous event, used to measure the change in angle.
     */
    private PointF pinchVector = new PointF();
    private Paint strokePaint;
    private int strokeColor;

    private Path rectPath = new Path();
    private int strokeWidth;
    private int liveWindowWidth = 0;
    private int liveWindowHeight = 0;
    /**
     * Margin between the view and the centred live window, set in onMeasure; touches are shifted
     * by it into live-window coordinates and the path is shifted back by it when drawing.
     */
    private float offsetY = 0.0F;
    private float offsetX = 0.0F;

    /**
     * Rotation degrees collected from small gesture steps that have not yet changed the stored
     * angle.
     */
    private float rotationAccum = 0.0F;
    /**
     * Pixels per translation unit of the transform effect: pixel offsets are divided by it before
     * being stored, and stored values are multiplied by it for drawing.
     */
    private float pipScale = 1.0F;

    /**
     * Finger coordinate recorded when the frame snapped to the anchor on that axis; 0 means no
     * lock, and while set it replaces the drag start point so the frame stays put until the finger
     * leaves the snap band.
     */
    private float lockedX = 0.0F;
    private float lockedY = 0.0F;

    /**
     * True from the second finger down until the last finger lifts, so leftover single-finger
     * events do not start a drag.
     */
    private boolean isTwoFinger = false;
    private boolean touchable = true;

    /**
     * Pip mode of the cached layout in updatePipData; it stays -1 until a full layout has run.
     */
    private int pipMode = -1;

    public EditorPipEditRectView(Context context) {
        this(context, null);
    }

    public EditorPipEditRectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditorPipEditRectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    /**
     * Without an engine, keyframed values are sampled at time 0 instead of at the playhead.
     */
    public void setEngine(EditorEngine engine) {
        this.editorEngine = engine;
    }

    /**
     * Reads stroke width and colour from the styled attributes, falling back to 1.3 dp and the
     * theme yellow, and recycles the TypedArray in finally so it is released even if a lookup
     * throws.
     */
    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        this.strokePaint = new Paint();
        this.strokePaint.setAntiAlias(true);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EditorPipEditRectView, defStyleAttr, 0);
        try {
            this.strokeWidth = typedArray.getDimensionPixelOffset(R.styleable.EditorPipEditRectView_strokeWidth, ScreenUtils.dpToPx(context, 1.3F));

            this.strokeColor = typedArray.getColor(R.styleable.EditorPipEditRectView_strokeColor, getContext().getColor(R.color.engine_editor_theme_yellow));

        } finally {
            typedArray.recycle();
        }

        this.strokePaint.setColor(this.strokeColor);
        this.strokePaint.setStrokeWidth(ScreenUtils.dpToPx(context, 1.3F));

        this.strokePaint.setStyle(Paint.Style.STROKE);
    }


    /**
     * Forgets the selected clip and its outline, so later drags change nothing until a clip is
     * chosen again.
     */
    public void clearClip() {
        this.currentClip = null;
        this.pipRectPoints = null;
        this.pipOffset = null;
        invalidate();
    }

    /**
     * When false, onTouchEvent declines every event.
     */
    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }


    public void setOnEditTouchListener(OnEditTouchEventListener listener) {
        this.editTouchListener = listener;
    }

    /**
     * Dropping the corners makes onDraw and hitArea ignore the old outline until updateFromClip or
     * hitTestClip rebuilds it for the new size.
     */
    public void setLiveWindowSize(int width, int height) {
        this.liveWindowWidth = width;
        this.liveWindowHeight = height;
        this.pipRectPoints = null;
        invalidate();
    }

    public int getLiveWindowHeight() {
        return liveWindowHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Centres the live window in the view with integer division, for example a 1080 px view
        // around a 1000 px window gives (1080 - 1000 + 1) / 2 = 40.
        this.offsetX = (getMeasuredWidth() - liveWindowWidth + 1) / 2;
        this.offsetY = (getMeasuredHeight() - liveWindowHeight + 1) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Fewer than four corners cannot form the quad, so nothing is drawn.
        if (this.pipRectPoints == null || this.pipRectPoints.size() < 4) {
            return;
        }

        this.rectPath.reset();

        // Each corner is pulled 1.7 px inward for the unrotated corner order left-top,
        // left-bottom, right-bottom, right-top, so the stroke sits inside the frame edge.
        this.rectPath.moveTo(this.pipRectPoints.get(0).x + 1.7F, this.pipRectPoints.get(0).y + 1.7F);
        this.rectPath.lineTo(this.pipRectPoints.get(1).x + 1.7F, this.pipRectPoints.get(1).y - 1.7F);
        this.rectPath.lineTo(this.pipRectPoints.get(2).x - 1.7F, this.pipRectPoints.get(2).y - 1.7F);
        this.rectPath.lineTo(this.pipRectPoints.get(3).x - 1.7F, this.pipRectPoints.get(3).y + 1.7F);

        // The path is built in clip-local coordinates, so it is shifted by both the view margin
        // and the outline offset before drawing.
        float tempX = this.offsetX;
        float tempY = this.offsetY;
        if (this.pipOffset != null) {
            tempX += this.pipOffset.x;
            tempY += this.pipOffset.y;
        }

        this.rectPath.offset(tempX, tempY);
        this.rectPath.close();
        canvas.drawPath(this.rectPath, this.strokePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // When shouldIntercept reports true the event is left unconsumed and no gesture handler
        // sees it.
        if (shouldIntercept(event)) {
            return false;
        }
        // Without a listener every edit callback would have nowhere to go, so touches are
        // declined.
        if (!(this.touchable && this.editTouchListener != null)) {
            Debugger.logDebug(TAG, "onTouchEvent: mIsTouchable:" + this.touchable);
            return false;
        }

        int pointerCount = event.getPointerCount();
        // Three or more fingers are not handled and the event is left for other views.
        if (pointerCount > 2) {
            return false;
        }

        // A fresh single-finger down clears any two-finger state left from an earlier gesture.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN
                && pointerCount == 1) {
            this.isTwoFinger = false;
        }

        if (pointerCount == 2) {

            this.isTwoFinger = true;
            handleTwoFingerTouch(event);
        } else {

            handleSingleTouch(event);
        }
        return true;
    }


    /**
     * A second finger down records the starting spacing and vector, and each later move turns the
     * change since the previous event into a scale ratio and an angle delta.
     */
    private void handleTwoFingerTouch(MotionEvent event) {
        int actionMask = event.getAction() & MotionEvent.ACTION_MASK;

        // 5 is MotionEvent.ACTION_POINTER_DOWN, raised when the second finger touches.
        if (actionMask == 5) {

            float dx = event.getX(0) - event.getX(1);
            float dy = event.getY(0) - event.getY(1);
            this.lastPinchDistance = Math.sqrt((dx * dx + dy * dy));
            pinchVector.set(dx, dy);
        } else if (actionMask == MotionEvent.ACTION_MOVE) {

            float dx = event.getX(0) - event.getX(1);
            float dy = event.getY(0) - event.getY(1);

            // Both angles come from atan2 over the finger vector, so their difference is the turn
            // since the last move; for example 30 degrees then 32 gives a delta of 2.
            float oldDegree = (float) Math.toDegrees(Math.atan2(pinchVector.x, pinchVector.y));
            float newDegree = (float) Math.toDegrees(Math.atan2(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)));

            pinchDistance = Math.sqrt((dx * dx + dy * dy));
            // A spacing of 200 px before and 220 px now gives a scale of 1.1 for this step only.
            float scale = (float) (pinchDistance / lastPinchDistance);


            float deltaDegree = newDegree - oldDegree;
            Debugger.logDebug(TAG, "twoFingerTouch, newDegree:" + newDegree + ", oldDegree:" + oldDegree);
            // Deltas under 0.1 degree are sent as zero, so a pure pinch does not drift in angle.
            applyRotateScale(scale, Math.abs(deltaDegree) < 0.1F ? 0.0F : deltaDegree);

            // Storing the current spacing and vector makes the next move measure from here.
            lastPinchDistance = pinchDistance;
            pinchVector.set(dx, dy);
        }
    }

    private void handleSingleTouch(MotionEvent event) {
        // After a pinch the remaining finger is ignored; its release ends the gesture with the
        // snapshot from the last rotate or scale.
        if (this.isTwoFinger) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                this.isTwoFinger = false;
                this.editTouchListener.onDragEnd(new PointF(event.getX() - this.offsetX, event.getY() - this.offsetY), this.clonedClip);
                this.clonedClip = null;
            }
            return;
        }

        // The previous touch is kept so that a move refused by the snap check can restore it.
        float oldX = this.touchX;
        float oldY = touchY;

        this.touchX = event.getX() - this.offsetX;
        this.touchY = event.getY() - this.offsetY;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Down resets the snap locks and rotation accumulator, and records the time and
                // hit area that decide on release whether this was a tap.
                this.touchDownTime = System.currentTimeMillis();
                this.rotationAccum = 0.0F;
                this.lockedX = 0.0F;
                this.lockedY = 0.0F;
                this.downHitArea = hitArea(this.touchX, touchY);
                this.anchorPoint.set(this.touchX, this.touchY);
                this.editTouchListener.onDragStart(new PointF(this.touchX, this.touchY));
                return;

            case MotionEvent.ACTION_MOVE:
                // The snap check gets the midpoint between anchor and finger, the point the first
                // half-step moves to; if it refuses, that axis keeps its previous coordinate.
                if (!checkSnapX(this.anchorPoint.x, (this.anchorPoint.x + this.touchX) / 2.0F)) {
                    this.touchX = oldX;
                }

                if (!checkSnapY(this.anchorPoint.y, (this.anchorPoint.y + this.touchY) / 2.0F)) {
                    this.touchY = oldY;
                }

                // Only a move that changed at least one axis is applied and counted toward the tap
                // distance.
                if (Float.compare(this.touchX, oldX) != 0 || Float.compare(this.touchY, oldY) != 0) {
                    // The whole distance from anchor to finger is counted, even though the frame
                    // moves in two halves.
                    this.moveDistance += Math.sqrt(Math.pow((this.touchX - this.anchorPoint.x), 2.0D) + Math.pow((this.touchY - this.anchorPoint.y), 2.0D));


                    // The step is split: the frame moves to the midpoint at once and 8 ms later to
                    // wherever the finger is then, for example anchor (100, 100) and finger (120,
                    // 100) move 10 px now and the rest later.
                    this.smoothPoint.set((this.anchorPoint.x + this.touchX) / 2.0F, (this.anchorPoint.y + this.touchY) / 2.0F);
                    applyTranslate(this.anchorPoint, this.smoothPoint);

                    this.anchorPoint.set(this.smoothPoint.x, this.smoothPoint.y);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Reads touchX and touchY when it runs, so a move that arrived during
                            // the delay is included.
                            EditorPipEditRectView.this.smoothPoint.set(EditorPipEditRectView.this.touchX, EditorPipEditRectView.this.touchY);
                            EditorPipEditRectView.this.applyTranslate(EditorPipEditRectView.this.anchorPoint, EditorPipEditRectView.this.smoothPoint);
                            EditorPipEditRectView.this.anchorPoint.set(EditorPipEditRectView.this.touchX, EditorPipEditRectView.this.touchY);
                        }
                    }, 8L);
                }
                return;

            case MotionEvent.ACTION_UP:
                int hitResult = hitArea(this.touchX, this.touchY);
                final PointF tapPoint = new PointF(this.touchX, this.touchY);

                // A release counts as a tap when the finger moved under 10 px in total, ends in
                // the area it started in, and lasted under 500 ms.
                if (this.moveDistance < 10.0D
                        && this.downHitArea == hitResult
                        && System.currentTimeMillis() - this.touchDownTime < 500L) {
                    // 784 and 800 are the values of CLIP_INSIDE_AREA_RECT and OUTSIDE_AREA.
                    if (this.downHitArea == 784) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EditorPipEditRectView.this.dispatchInsideTap();
                            }
                        }, 10L);
                    } else if (this.downHitArea == 800) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EditorPipEditRectView.this.dispatchOutsideTap(tapPoint);
                            }
                        }, 10L);
                    }
                }
                // Drag end is sent after every release, tap or not, and is posted with the same 10
                // ms delay after any tap callback, so it runs after it.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EditorPipEditRectView.this.dispatchDragEnd(tapPoint);
                    }
                }, 10L);
                // Clearing here starts the next gesture's tap distance at zero.
                this.moveDistance = 0.0D;
                return;
        }
    }


    private void dispatchInsideTap() {
        this.editTouchListener.onInsideTap();
    }

    private void dispatchOutsideTap(PointF tapPoint) {
        this.editTouchListener.onOutsideTap(tapPoint);
    }

    /**
     * The snapshot is consumed so a later release cannot report it again.
     */
    private void dispatchDragEnd(PointF tapPoint) {
        this.editTouchListener.onDragEnd(tapPoint, this.clonedClip);
        this.clonedClip = null;
    }

    /**
     * Tests a live-window point against the current quad; the corners are offset by pipOffset
     * only, because callers have already removed the view margin.
     */
    private int hitArea(float x, float y) {
        if (this.pipRectPoints == null || this.pipRectPoints.size() < 4) {
            return OUTSIDE_AREA;
        }

        RectF rectBounds = new RectF();
        Path clipRectPath = new Path();
        clipRectPath.moveTo(this.pipRectPoints.get(0).x, this.pipRectPoints.get(0).y);
        clipRectPath.lineTo(this.pipRectPoints.get(1).x, this.pipRectPoints.get(1).y);
        clipRectPath.lineTo(this.pipRectPoints.get(2).x, this.pipRectPoints.get(2).y);
        clipRectPath.lineTo(this.pipRectPoints.get(3).x, this.pipRectPoints.get(3).y);
        if (this.pipOffset != null) {
            clipRectPath.offset(this.pipOffset.x, this.pipOffset.y);
        }

        clipRectPath.close();
        // Region.setPath needs a clip region, so the quad's own bounds are used; the bounds and
        // the point are truncated to whole pixels.
        clipRectPath.computeBounds(rectBounds, true);
        Region region = new Region();
        region.setPath(clipRectPath, new Region((int) rectBounds.left, (int) rectBounds.top, (int) rectBounds.right, (int) rectBounds.bottom));
        return region.contains((int) x, (int) y) ? CLIP_INSIDE_AREA_RECT : OUTSIDE_AREA;
    }

    private void clearPipRect() {
        this.pipRectPoints = null;
        invalidate();
    }

    /**
     * Rebuilds the outline from the clip's transform effect: with keyframes the values are sampled
     * at the engine position minus the clip's in point, otherwise the static values are used.
     */
    public void updateFromClip(IVideoClip clip) {
        this.currentClip = clip;
        if (this.currentClip == null) {
            Debugger.logError(TAG, "drawClipRectView videoClip is null");
            clearPipRect();
            return;
        }

        PointF clipAdsorbRectPoint = this.currentClip.getPipAdsorbPointF();

        BaseVideoClipEffect transFormEffect = getClipEffect(this.currentClip);

        // Without an anchor point or transform effect the outline cannot be placed, so it is
        // cleared.
        if (clipAdsorbRectPoint == null || transFormEffect == null) {
            Debugger.logError(TAG, "getCurrentPipPointFList transform effect or adsorbPointF is null");
            clearPipRect();
            return;
        }

        float mRotate = 0.0F;
        float mScaleX = 0.0F;
        float mPositionX = 0.0F;
        float mPositionY = 0.0F;
        if (transFormEffect.hasKeyframe()) {
            long currentTime = (this.editorEngine != null) ? (this.editorEngine.getCurrentPosition() - clip.getInPoint()) : 0L;

            mRotate = transFormEffect.getFloatValAtTime("Rotation", currentTime);
            mScaleX = transFormEffect.getFloatValAtTime("Scale X", currentTime);
            mPositionX = transFormEffect.getFloatValAtTime("Trans X", currentTime);
            mPositionY = transFormEffect.getFloatValAtTime("Trans Y", currentTime);
        } else {
            mRotate = this.currentClip.getTransFormFloatValue(transFormEffect, "Rotation");
            mScaleX = this.currentClip.getTransFormFloatValue(transFormEffect, "Scale X");

            mPositionX = this.currentClip.getTransFormFloatValue(transFormEffect, "Trans X");
            mPositionY = this.currentClip.getTransFormFloatValue(transFormEffect, "Trans Y");
        }

        // Only Scale X is read, so the outline is scaled the same on both axes.
        this.pipRectPoints = PipUtil.rotateScaledPoints(clip.getPipInitPointFList(), mRotate, mScaleX);
        // Translation units become pixels through pipScale; Trans Y is subtracted because screen y
        // grows downward, so a positive Trans Y lifts the frame.
        float offsetX = clipAdsorbRectPoint.x + mPositionX * this.pipScale;
        float offsetY = clipAdsorbRectPoint.y - mPositionY * this.pipScale;

        this.pipOffset = new PointF(offsetX, offsetY);
        invalidate();
    }

    /**
     * Checks whether a live-window point lands on the clip's frame and, on a hit, makes that clip
     * current and draws its outline; it reads only the static transform values, even for keyframed
     * clips.
     */
    public boolean hitTestClip(IVideoClip clip, PointF touchPoint) {
        if (clip == null) {
            return false;
        }
        BaseVideoClipEffect transFormEffect = getClipEffect(clip);

        if (transFormEffect == null) {
            Debugger.logError(TAG, "getClipRectPath transform effect is null");
            return false;
        }

        float rotate = clip.getTransFormFloatValue(transFormEffect, "Rotation");
        float scale = clip.getTransFormFloatValue(transFormEffect, "Scale X");

        List<PointF> targetPoints = PipUtil.rotateScaledPoints(clip.getPipInitPointFList(), rotate, scale);
        // Fewer than four corners cannot be hit, so the clip is reported as missed.
        if (targetPoints == null || targetPoints.size() < 4) {
            Debugger.logError(TAG, "isDrawRectByPointF, get pip rect list failed");
            return false;
        }


        float translateX = clip.getTransFormFloatValue(transFormEffect, "Trans X") * this.pipScale;
        float translateY = clip.getTransFormFloatValue(transFormEffect, "Trans Y") * this.pipScale;
        PointF clipAdsorbRectPoint1 = clip.getPipAdsorbPointF();

        // Same placement rule as updateFromClip: anchor plus scaled Trans X, anchor minus scaled
        // Trans Y.
        translateX += clipAdsorbRectPoint1.x;
        translateY = clipAdsorbRectPoint1.y - translateY;

        PointF offsetPoint = new PointF(translateX, translateY);
        RectF rectBounds = new RectF();
        Path clipRectPath = new Path();
        clipRectPath.moveTo(targetPoints.get(0).x, (targetPoints.get(0)).y);
        clipRectPath.lineTo(targetPoints.get(1).x, (targetPoints.get(1)).y);
        clipRectPath.lineTo(targetPoints.get(2).x, (targetPoints.get(2)).y);
        clipRectPath.lineTo(targetPoints.get(3).x, (targetPoints.get(3)).y);
        clipRectPath.offset(translateX, translateY);
        clipRectPath.close();
        clipRectPath.computeBounds(rectBounds, true);
        Region region = new Region();
        region.setPath(clipRectPath, new Region((int) rectBounds.left, (int) rectBounds.top, (int) rectBounds.right, (int) rectBounds.bottom));

        // A null point is a miss, and a miss leaves the current outline unchanged.
        if (touchPoint != null && region.contains((int) touchPoint.x, (int) touchPoint.y)) {
            this.pipOffset = offsetPoint;
            this.pipRectPoints = targetPoints;
            this.currentClip = clip;
            invalidate();
            return true;
        }
        return false;
    }

    /**
     * Computes where the clip's untransformed frame sits in the live window and stores its corners
     * and anchor point on the clip for later rotation and offset; work is skipped when the clip
     * already has both and neither pip mode nor scale changed since the last full run.
     */
    public void updatePipData(IVideoClip videoClip, float scale, int pipMode) {


        if (videoClip == null) {
            return;
        }

        if (!(videoClip.getPipAdsorbPointF() == null
                || videoClip.getPipInitPointFList() == null
                || this.pipMode != pipMode
                || this.pipScale != scale)) {
            return;
        }


        // A non-main-track clip without a Transform 2D effect is given starting transform values
        // before the layout is measured.
        if (!videoClip.isInMainTrack()) {
            if (videoClip.getEffect("Transform 2D") == null) {
                videoClip.setTransformEffectValue(0.8F, 0.0F, 0.0F, 0.0F);
            }
        }

        List<PointF> pipPointList = new ArrayList<>();
        PointF adsorbRectPoint = new PointF(0.0F, 0.0F);
        float rectRight = this.liveWindowWidth;
        float rectBottom = this.liveWindowHeight;
        // Comparing canvas and video ratios chooses between filling the window, fitting the width
        // and fitting the height.
        float canvasRatio = liveWindowWidth / (float) liveWindowHeight;
        Size videoSize = videoClip.getFileVideoSize();
        // A missing size or zero height would make the ratio meaningless, so the clip is left as
        // it was; pipMode and pipScale are not cached either, so the next call tries again.
        if (videoSize == null || videoSize.getHeight() == 0) {
            return;
        }
        float videoWidth = videoSize.getWidth();
        float videoHeight = videoSize.getHeight();
        // Extra rotations 1 and 3 swap width and height before the ratio is taken.
        if (videoClip.getExtraVideoRotation() == 1 || videoClip.getExtraVideoRotation() == 3) {
            videoWidth = videoSize.getHeight();
            videoHeight = videoSize.getWidth();
        }

        float videoRatio = videoWidth / videoHeight;
        // An image fills the whole window when it sits in the main track with motion mode 2, or
        // when pip mode is 5 or 6 and its ratio is within RATIO_CHECK of the canvas; && binds
        // tighter than ||, so the ratio test applies only to the pip-mode case.
        boolean isMainImageCrop = videoClip.isImage()
                && (
                (videoClip.isInMainTrack() && videoClip.getImageMotionMode() == 2)
                        || (
                        pipMode == 5
                                || pipMode == 6
                ) && Math.abs(videoRatio - canvasRatio) < RATIO_CHECK
        );

        Debugger.logDebug(TAG, "updateClipPipData clip scan:" + videoClip.getScan());
        if (videoClip.getScan() == 1 || isMainImageCrop) {
            rectRight = this.liveWindowWidth;
            rectBottom = this.liveWindowHeight;
            adsorbRectPoint.x = 0.0F;
            adsorbRectPoint.y = 0.0F;
        } else if (canvasRatio < videoRatio) {
            rectBottom = rectRight / videoRatio;
            adsorbRectPoint.x = 0.0F;
            adsorbRectPoint.y = (this.liveWindowHeight - rectBottom + 1.0F) / 2.0F;


        } else {
            // Otherwise the full height is kept and the frame is centred horizontally, for example
            // a 1000x500 window and a 16:9 video give width about 888.9 and left about 56.1.
            rectRight = this.liveWindowHeight * videoRatio;
            adsorbRectPoint.x = (this.liveWindowWidth - rectRight + 1.0F) / 2.0F;
            adsorbRectPoint.y = 0.0F;

        }

        // A cropped size shrinks the frame along one axis and centres it: a crop as wide as the
        // video keeps the width and scales the height, any other crop rebuilds the width from the
        // height.
        Size cuttedSize = videoClip.getCuttedTailorSize();
        float left = 0.0F;
        float top = 0.0F;
        if (cuttedSize != null) {
            if (cuttedSize.getWidth() == videoWidth) {
                // For example a 1000 px wide frame with a 1920x800 crop gets height 1000 * 800 /
                // 1920 = 416.7, centred within the fitted height.
                float cuttedHeight = cuttedSize.getHeight() * rectRight / cuttedSize.getWidth();
                top = (rectBottom - cuttedHeight) / 2.0F;
                rectBottom = cuttedHeight + top;
            } else {
                float cuttedWidth = cuttedSize.getWidth() * rectBottom / cuttedSize.getHeight();
                left = (rectRight - cuttedWidth) / 2.0F;
                rectRight = cuttedWidth + left;
            }
        }

        PointF pointLeftTop = new PointF(left, top);
        PointF pointRightTop = new PointF(rectRight, top);
        PointF pointRightBottom = new PointF(rectRight, rectBottom);
        PointF pointLeftBottom = new PointF(left, rectBottom);

        // Stored as left-top, left-bottom, right-bottom, right-top; the corner insets in onDraw
        // rely on this order.
        pipPointList.add(pointLeftTop);
        pipPointList.add(pointLeftBottom);
        pipPointList.add(pointRightBottom);
        pipPointList.add(pointRightTop);

        videoClip.setPipInitPointFList(pipPointList);
        videoClip.setPipAdsorbPointF(adsorbRectPoint);
        // The cache keys are written only after a complete layout.
        this.pipMode = pipMode;
        this.pipScale = scale;
    }


    /**
     * Applies one pinch step to the current clip; a keyframed clip is sampled at the current time,
     * stripped of keyframes and given that translation as static values so it keeps its position,
     * and rotation and scale are then written as static values too.
     */
    public void applyRotateScale(float scale, float deltaDegree) {
        float rotate = 0.0F;
        float scaleValue = 0.0F;

        if (this.currentClip == null) {
            Debugger.logError(TAG, "calculatePipPointFList VideoClip is null");
            clearPipRect();
            return;
        }
        BaseVideoClipEffect transFormEffect = getClipEffect(this.currentClip);
        if (transFormEffect == null) {
            Debugger.logError(TAG, "getCurrentPipPointFList transform effect is null");
            clearPipRect();
            return;
        }
        float translatePointX = 0.0F;
        float translatePointY = 0.0F;

        if (transFormEffect.hasKeyframe()) {
            long currentTime = (this.editorEngine == null) ? 0L
                    : (this.editorEngine.getCurrentPosition() - this.currentClip.getInPoint());

            rotate = transFormEffect.getFloatValAtTime("Rotation", currentTime);
            scaleValue = transFormEffect.getFloatValAtTime("Scale X", currentTime);
            translatePointX = transFormEffect.getFloatValAtTime("Trans X", currentTime);
            translatePointY = transFormEffect.getFloatValAtTime("Trans Y", currentTime);

            transFormEffect.removeAllKeyframe();
            this.currentClip.setTransFormFloatValue(transFormEffect, "Trans X", translatePointX);
            this.currentClip.setTransFormFloatValue(transFormEffect, "Trans Y", translatePointY);
        } else {
            rotate = this.currentClip.getTransFormFloatValue(transFormEffect, "Rotation");
            scaleValue = this.currentClip.getTransFormFloatValue(transFormEffect, "Scale X");
        }

        float tempRotation = rotate;

        // Steps of 180 degrees or more are logged and not added to the rotation.
        if (Math.abs(deltaDegree) < 180.0F) {

            this.rotationAccum += deltaDegree;
            rotate += this.rotationAccum;
        } else {
            Debugger.logError(TAG, "rotate data error");
        }
        // While snapToRightAngle returns the stored angle, small steps keep building in
        // rotationAccum; once the written angle differs from the stored one, the accumulator
        // starts over.
        rotate = PipUtil.snapToRightAngle(rotate, 0.5F);
        if (rotate != tempRotation) {
            this.rotationAccum = 0.0F;
        }

        // The product is clamped to the range 0.1 to 10, for example a stored 8 times a step of
        // 1.5 gives 12, stored as 10.
        scaleValue *= scale;
        if (scaleValue < 0.1F) {
            scaleValue = 0.1F;
        }
        if (scaleValue > 10.0F) {
            scaleValue = 10.0F;
        }

        Debugger.logDebug(TAG, TAG + ", calculatePipPointFList, degree:" + rotate);
        this.currentClip.setTransFormFloatValue(transFormEffect, "Rotation", rotate);
        this.currentClip.setTransFormFloatValue(transFormEffect, "Scale X", scaleValue);
        // Scale Y gets the same value, so pinching keeps the aspect ratio.
        this.currentClip.setTransFormFloatValue(transFormEffect, "Scale Y", scaleValue);

        this.pipRectPoints = PipUtil.rotateScaledPoints(this.currentClip.getPipInitPointFList(), rotate, scaleValue);
        // The snapshot holds this edit and is what onDragEnd later receives.
        this.clonedClip = this.currentClip.clone();
        if (this.editTouchListener != null) {
            this.editTouchListener.onRotateScale(scaleValue, rotate, transFormEffect);
        }
        invalidate();
    }


    /**
     * Live-window point where the last translation step ended; each drag step is measured from
     * here.
     */
    private PointF anchorPoint = new PointF(0.0F, 0.0F);
    /**
     * Last touch x in live-window coordinates, paired with touchY.
     */
    private float touchX;

    /**
     * Decides whether the x part of a drag step may go ahead: steps toward the anchor, or with no
     * clip or effect, always pass, and a step away passes only if the scaled Trans X plus the step
     * ends at least 15 px from the anchor, so a frame resting near it resists small pulls.
     */
    private boolean checkSnapX(float originX, float currentX) {
        if (this.currentClip == null) {
            return true;
        }

        BaseVideoClipEffect transform = getClipEffect(this.currentClip);

        if (transform == null) {
            return true;
        }

        // While a snap lock is held the step is measured from the lock point, as in
        // applyTranslate.
        float adjustedOriginX = (this.lockedX != 0.0F) ? this.lockedX : originX;
        float thresholdX = currentX - adjustedOriginX;

        float currentTransX = getTransValue("Trans X");

        PointF positionPoint = this.currentClip.getPipAdsorbPointF();
        currentTransX *= this.pipScale;

        boolean oppositeMovement =
                (currentTransX < 0.0F && thresholdX >= 0.0F) || (currentTransX > 0.0F && thresholdX <= 0.0F);

        if (oppositeMovement) {
            return true;
        }

        // The anchor x added here is subtracted again below, so only offset plus step is tested:
        // an offset of 5 px and a step of 3 px away give 8, which is refused.
        float newTransX = currentTransX + thresholdX;
        float newPixelX = newTransX + positionPoint.x;
        return Math.abs(newPixelX - positionPoint.x) >= 15.0F;
    }

    /**
     * Same rule for y with the signs flipped, because a positive Trans Y moves the frame up while
     * a positive screen step moves down.
     */
    private boolean checkSnapY(float originY, float currentY) {
        if (this.currentClip == null) {
            return true;
        }

        BaseVideoClipEffect transform = getClipEffect(this.currentClip);

        if (transform == null) {
            return true;
        }

        float adjustedOriginY = (this.lockedY != 0.0F) ? this.lockedY : originY;
        float thresholdY = currentY - adjustedOriginY;

        float currentTransY = getTransValue("Trans Y");

        PointF positionPoint = this.currentClip.getPipAdsorbPointF();
        currentTransY *= this.pipScale;

        boolean oppositeMovement =
                (currentTransY < 0.0F && thresholdY <= 0.0F) || (currentTransY > 0.0F && thresholdY >= 0.0F);

        if (oppositeMovement) {
            return true;
        }

        // The anchor y cancels as well: an offset of 5 and an upward step of 3 px give 5 + 3 = 8,
        // which is refused.
        float newTransY = currentTransY - thresholdY;
        float newPixelY = newTransY - positionPoint.y;
        return Math.abs(newPixelY + positionPoint.y) >= 15.0F;
    }

    /**
     * Reads one transform value for the current clip, sampled at the engine position relative to
     * the clip's in point when keyframed, otherwise the static value; 0 when there is no clip or
     * effect.
     */
    private float getTransValue(String key) {
        if (this.currentClip == null) {
            return 0.0F;
        }
        BaseVideoClipEffect effect = getClipEffect(this.currentClip);

        if (effect == null) {
            return 0.0F;
        }

        float value = 0.0F;
        if (effect.hasKeyframe()) {
            long currentTime = (this.editorEngine != null)
                    ? (this.editorEngine.getCurrentPosition() - this.currentClip.getInPoint())
                    : 0L;

            value = effect.getFloatValAtTime(key, currentTime);
        } else {
            value = this.currentClip.getTransFormFloatValue(effect, key);
        }

        return value;
    }

    /**
     * Moves the current clip by the step from startPoint to endPoint in live-window pixels, snaps
     * each axis to the anchor when within 2 px, stores the result as Trans X and Trans Y and
     * reports the new outline offset.
     */
    public void applyTranslate(PointF startPoint, PointF endPoint) {
        float currentTransX = 0.0F;
        float currentTransY = 0.0F;

        if (this.currentClip == null) {
            return;
        }

        BaseVideoClipEffect transform = getClipEffect(this.currentClip);
        // With no effect the outline goes back to the live window's top-left corner.
        if (transform == null) {
            Debugger.logError(TAG, "calculateTranslatePointF transform effect is null");
            this.pipOffset = new PointF(0.0F, 0.0F);
            invalidate();
            return;
        }

        // While an axis is locked the step is measured from the finger position where the lock
        // began, not from the previous point.
        float refX = (this.lockedX != 0.0F) ? this.lockedX : startPoint.x;
        float refY = (this.lockedY != 0.0F) ? this.lockedY : startPoint.y;

        float deltaX = endPoint.x - refX;
        float deltaY = endPoint.y - refY;

        // A keyframed clip is flattened: translation is sampled at the current time, rotation and
        // scale come from a keyframe at the playhead or else from sampled values, then all
        // keyframes are removed and rotation and scale are kept as static values.
        if (transform.hasKeyframe()) {
            float rotation = 0, scaleX = 0, scaleY = 0;

            long currentTime = (this.editorEngine != null)
                    ? (this.editorEngine.getCurrentPosition() - this.currentClip.getInPoint()) : 0L;

            currentTransX = transform.getFloatValAtTime("Trans X", currentTime);
            currentTransY = transform.getFloatValAtTime("Trans Y", currentTime);

            BaseKeyFrameInfo baseKeyFrameInfo = (this.editorEngine != null)
                    ? KeyFrameUtil.findKeyFrameAt(this.currentClip, this.editorEngine.getCurrentPosition()) : null;
            if (baseKeyFrameInfo != null) {
                rotation = baseKeyFrameInfo.getRotation();
                scaleX = baseKeyFrameInfo.getScaleX();
                scaleY = baseKeyFrameInfo.getScaleY();
            } else {
                rotation = transform.getFloatValAtTime("Rotation", currentTime);
                scaleX = transform.getFloatValAtTime("Scale X", currentTime);
                scaleY = transform.getFloatValAtTime("Scale Y", currentTime);
            }
            transform.removeAllKeyframe();

            this.currentClip.setTransFormFloatValue(transform, "Rotation", rotation);
            this.currentClip.setTransFormFloatValue(transform, "Scale X", scaleX);
            this.currentClip.setTransFormFloatValue(transform, "Scale Y", scaleY);
        } else {
            currentTransX = this.currentClip.getTransFormFloatValue(transform, "Trans X");
            currentTransY = this.currentClip.getTransFormFloatValue(transform, "Trans Y");
        }

        // Stored values are scaled to pixels and the step added; y is subtracted because screen y
        // grows downward.
        float newTransX = currentTransX * this.pipScale + deltaX;
        float newTransY = currentTransY * this.pipScale - deltaY;

        PointF pipAdsorbPointF = this.currentClip.getPipAdsorbPointF();

        float updatedTransX = newTransX + pipAdsorbPointF.x;
        float updatedTransY = newTransY - pipAdsorbPointF.y;

        Debugger.logDebug(TAG, "calculateTranslatePointF TranX" + updatedTransX + "  TranY:" + updatedTransY);


        // updatedTransX minus the anchor x is just newTransX, so x snaps when the pixel offset is
        // within 2 px of zero; a finger locked at x 300 holds the frame until it passes 302 or
        // 298, when the offset becomes that distance and the lock clears.
        if (Math.abs(updatedTransX - pipAdsorbPointF.x) <= 2.0F) {
            updatedTransX = pipAdsorbPointF.x;
            if (this.lockedX == 0.0F) {
                this.lockedX = endPoint.x;
            }
            newTransX = 0.0F;
        } else {
            this.lockedX = 0.0F;
        }


        // The anchor y cancels the same way, so y snaps when newTransY is within 2 px of zero.
        if (Math.abs(updatedTransY + pipAdsorbPointF.y) <= 2.0F) {
            updatedTransY = -pipAdsorbPointF.y;
            if (this.lockedY == 0.0F) {
                this.lockedY = endPoint.y;
            }
            newTransY = 0.0F;
        } else {
            this.lockedY = 0.0F;
        }

        // Pixel offsets go back to effect units, and snapped axes store exactly 0.
        newTransX /= this.pipScale;
        newTransY /= this.pipScale;

        this.currentClip.setTransFormFloatValue(transform, "Trans X", newTransX);
        this.currentClip.setTransFormFloatValue(transform, "Trans Y", newTransY);

        // The offset is the anchor plus the pixel translation with y flipped back to screen
        // direction, matching the placement in updateFromClip.
        PointF offset = new PointF(updatedTransX, -updatedTransY);
        this.clonedClip = this.currentClip.clone();

        if (this.editTouchListener != null) {
            this.editTouchListener.onTranslate(offset, transform);
        }

        this.pipOffset = offset;
        invalidate();
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    /**
     * Every transform read and write in this view goes through this lookup, so a clip without the
     * effect is not edited.
     */
    private BaseVideoClipEffect getClipEffect(IVideoClip clip) {
        return IVideoClip.getTransformEffect(clip);
    }

    /**
     * onDragEnd receives the snapshot from the last edit, which may be null when the gesture
     * changed nothing.
     */
    public interface OnEditTouchEventListener {
        void onInsideTap();

        void onOutsideTap(PointF point);

        void onRotateScale(float scale, float rotation, BaseVideoClipEffect effect);

        void onDragStart(PointF touchPoint);

        void onDragEnd(PointF touchPoint, IVideoClip clip);

        void onTranslate(PointF translatePoint, BaseVideoClipEffect effect);
    }
}
