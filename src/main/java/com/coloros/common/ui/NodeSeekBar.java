/*
 * Draws a horizontal seek bar with a rounded track, an optional progress fill, evenly spaced
 * labelled nodes and a circular thumb, and snaps to the nearest node when a drag ends. Progress
 * runs from 0 to max, and setNodeList derives stepValue, the progress gap between nodes, and
 * measures the label drawn at the right end. onLayout fixes the track rectangle, its usable length
 * and the first node's x; onDraw and the touch handlers use these to map progress to x and back. A
 * touch down jumps progress to the finger, moves add relative deltas, and up or cancel snap and
 * notify the listener. When the configuration is right-to-left and RTL support is enabled, the
 * mapping is mirrored.
 */
package com.coloros.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.coloros.common.R;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.TextUtil;

import java.util.ArrayList;

public class NodeSeekBar extends View {
    private final String tag = "NodeSeekBar";
    private Context context;
    private Paint thumbPaint;
    private Paint progressPaint;
    private Paint bgPaint;
    private Paint textPaint;
    private Paint selectedTextPaint;
    private Paint innerThumbPaint;
    private float thumbRadius;
    private float nodeRadius;
    private float innerRadius;
    private float bgRadius;
    /**
     * A value of 0 skips drawing the progress fill in onDraw.
     */
    private int progressColor = 0; // 进度条颜色
    private int textSize;

    /**
     * Origin for drag deltas; onTouchMove moves it only when progress actually changes.
     */
    private float touchDownX;
    /**
     * Set by onStartTracking after an accepted down; moves and ups are ignored while it is false.
     */
    private boolean isTracking = false;

    private RectF trackRect = new RectF();
    private RectF progressRect = new RectF();

    private int unselectColor; // 未选择文本颜色
    private int selectColor; // 选择文本颜色

    /**
     * When true, onStopTracking rounds progress to the nearest node.
     */
    private boolean spring = true;
    /**
     * Mirroring needs both this attribute and an RTL layout direction.
     */
    private boolean rtlSupported = false;
    private boolean needMinHeight = true;
    private boolean needInnerThumbRadius = false; // 是否需要内部滑块半径

    private int max = 100;
    private int progress; // 当前进度值
    private int padding;
    private int textOffset;
    private int thumbColor;
    private int nodeColor;
    private int innerColor;
    private int bgColor;
    /**
     * Recomputed by setNodeList as max / (size - 1) with integer division: max 100 and 4 nodes
     * give 33, so index 3 maps to progress 99.
     */
    private int stepValue = 100; // 节点之间的进度值

    private ArrayList<NodeInfo> nodeList;
    private OnSeekBarChangeListener listener;

    private float firstNodeX; // 第一个节点的x轴坐标(在从左至右布局中剩余节点从左至右均匀分布)

    private float trackLength; // 进度条总长度 = 两头节点的x轴坐标差

    private float progressX; // 拖动的滑块中心点x轴
    private float progressStartX; // 进度条起点的x轴坐标
    /**
     * Node index from the last snap or setSelectPosition; the RTL drawing colours middle nodes by
     * it, while left-to-right drawing colours them by progress.
     */
    private int selectedPosition;
    /**
     * Used to right-align the end label so its right edge sits at trackLength + thumbRadius +
     * nodeRadius.
     */
    private float lastTextWidth; // 最后一个节点文字的宽度(从右至左布局中取第一个节点的文字)

    public NodeSeekBar(Context context) {
        this(context, null);
    }

    public NodeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NodeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.NodeSeekBar, defStyleAttr, 0);

        // Fallbacks: padding of 16 and text offset of 80 are raw pixels, the other sizes and
        // colours come from resources, and the default progress is 50 of max 100.
        try {
            // defaults
            padding = a.getDimensionPixelSize(R.styleable.NodeSeekBar_nodeSeekBarPadding, 16);
            textOffset = a.getDimensionPixelSize(
                    R.styleable.NodeSeekBar_nodeTextPaddingSeekBar,
                    80);
            thumbColor = a.getColor(R.styleable.NodeSeekBar_nodeThumbColor, context.getResources().getColor(R.color.white));
            nodeColor = a.getColor(R.styleable.NodeSeekBar_nodeColor, context.getResources().getColor(R.color.soloop_yellow));
            innerColor = a.getColor(R.styleable.NodeSeekBar_nodeInnerColor,
                    context.getResources().getColor(R.color.editor_node_seek_bar_inner_thumb_color));
            thumbRadius = a.getDimensionPixelSize(R.styleable.NodeSeekBar_nodeThumbsRadius,
                    (int) context.getResources().getDimension(R.dimen.editor_node_seek_bar_thumb_radius));
            nodeRadius = a.getDimensionPixelSize(R.styleable.NodeSeekBar_nodeRadius,
                    (int) context.getResources().getDimension(R.dimen.editor_node_seek_bar_node_radius));
            innerRadius = a.getDimensionPixelSize(R.styleable.NodeSeekBar_nodeInnerRadius,
                    (int) context.getResources().getDimension(R.dimen.editor_node_seek_bar_node_inner_radius));
            bgColor = a.getColor(R.styleable.NodeSeekBar_nodeSeekBarBgColor, context.getResources().getColor(
                    R.color.editor_node_seek_bar_background_color));
            progressColor =
                    a.getColor(
                            R.styleable.NodeSeekBar_nodeSeekBarProgressColor,
                            context.getResources().getColor(R.color.soloop_yellow));
            bgRadius = a.getDimensionPixelSize(R.styleable.NodeSeekBar_nodeSeekBarBgRadius, (int) context.getResources().getDimension(
                    R.dimen.editor_node_seek_bar_background_radius));
            rtlSupported = a.getBoolean(R.styleable.NodeSeekBar_supportNodeRtl, false);
            needMinHeight = a.getBoolean(R.styleable.NodeSeekBar_nodeNeedMinHeight, true);
            needInnerThumbRadius = a.getBoolean(R.styleable.NodeSeekBar_nodeNeedInnerThumbRadius, false);
            progress = a.getInteger(R.styleable.NodeSeekBar_nodeDefaultProgress, 50);

            textSize = a.getDimensionPixelSize(R.styleable.NodeSeekBar_nodeTextSize, (int) context.getResources().getDimension(
                    R.dimen.editor_node_seek_bar_text_size));
            unselectColor = a.getColor(R.styleable.NodeSeekBar_nodeSeekBarUnSelectColor,
                    context.getResources().getColor(R.color.editor_node_seek_bar_un_select_color));
            selectColor = a.getColor(R.styleable.NodeSeekBar_nodeSeekBarSelectColor,
                    context.getResources().getColor(R.color.editor_node_seek_bar_select_color));
        } finally {
            // The TypedArray is recycled in finally so it is released even if a lookup throws.
            a.recycle();
        }
        // Paints are built after the attributes are read because they capture these colours and
        // the text size.
        initPaints();
    }

    /**
     * selectedTextPaint also fills node circles that are reached, and bgPaint fills unreached
     * ones, so these colours double as node colours.
     */
    private void initPaints() {
        thumbPaint = new Paint();
        thumbPaint.setAntiAlias(true);
        thumbPaint.setDither(true);
        thumbPaint.setColor(thumbColor);

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setDither(true);
        bgPaint.setColor(bgColor);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setDither(true);
        progressPaint.setColor(progressColor);

        selectedTextPaint = new Paint();
        selectedTextPaint.setAntiAlias(true);
        selectedTextPaint.setDither(true);
        selectedTextPaint.setColor(selectColor);
        selectedTextPaint.setTextSize(textSize);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setColor(unselectColor);
        textPaint.setTextSize(textSize);

        innerThumbPaint = new Paint();
        innerThumbPaint.setAntiAlias(true);
        innerThumbPaint.setDither(true);
        innerThumbPaint.setColor(innerColor);
    }

    /**
     * Width is taken as given. The minimum height is the thumb diameter plus twice padding plus
     * view padding: thumb radius 12 and padding 16 give 24 + 32 = 56. With needMinHeight, this
     * replaces any non-EXACTLY height and any EXACTLY height below 56.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = Math.round((thumbRadius) * 2) + (padding * 2) + getPaddingTop() + getPaddingBottom();
        if (needMinHeight && (MeasureSpec.EXACTLY != heightMode || measuredHeight < height)) {
            measuredHeight = height;
        }
        setMeasuredDimension(width, measuredHeight);
    }

    /**
     * Both sides return the physical left and right padding whatever the direction; mirroring is
     * done through firstNodeX and the progress maths instead.
     */
    private int getStart() {
        return this.getPaddingLeft();
    }

    private int getEnd() {
        return this.getPaddingRight();
    }

    /**
     * The end nodes are inset by thumbRadius so the thumb fits at either end, and the track is
     * widened by bgRadius past them. Width 400, no padding and thumb radius 12 give trackLength
     * 376, with the first node at x 12, or at 388 when mirrored. The vertical centre is padding +
     * thumbRadius.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        float bgLeft = getStart() + thumbRadius - bgRadius;
        float bgRight = getWidth() - getEnd() - thumbRadius + bgRadius;
        float bgTop = padding + thumbRadius;
        trackLength = getWidth() - getEnd() - thumbRadius * 2 - getStart();

        trackRect.set(bgLeft, bgTop - bgRadius, bgRight, bgTop + bgRadius);
        if(isNodeLayoutRtl()) {
            firstNodeX = getStart() + thumbRadius + trackLength;
        } else {
            firstNodeX = getStart() + thumbRadius;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw order is track, fill, nodes, then thumb, so the thumb covers any node under it.
        canvas.drawRoundRect(trackRect, bgRadius, bgRadius, bgPaint);

        // progressX is recomputed from progress on every draw: progress 50, max 100 and
        // trackLength 376 give 12 + 188 = 200 left-to-right, and 388 - 188 = 200 mirrored.
        if(isNodeLayoutRtl()) {
            progressX = firstNodeX - progress * trackLength/max;
            progressStartX = getStart() + thumbRadius + trackLength;
        } else {
            progressX = firstNodeX + progress * trackLength/max;
            progressStartX = trackRect.left;
        }
        if(progressColor != 0) {
            progressRect.set(progressStartX, trackRect.top, progressX, trackRect.bottom);
            canvas.drawRoundRect(progressRect, bgRadius, bgRadius, progressPaint);
        }

        // With fewer than two nodes only the thumb is drawn.
        if(nodeList == null || nodeList.size() <= 1) {
            canvas.drawCircle(progressX, trackRect.centerY(), thumbRadius, thumbPaint);
            return;
        }
        if(isNodeLayoutRtl()) {
            drawNodes(canvas);
        } else {
            // The first node always uses the reached colour and the last always uses the
            // background colour. The first label starts at the node's left edge, and the last is
            // right-aligned using lastTextWidth.
            for (int i = 0; i < nodeList.size(); i++) {
                String text = nodeList.get(i).getText();
                if (i == 0) { //第一个节点
                    canvas.drawCircle(firstNodeX, trackRect.centerY(), nodeRadius, selectedTextPaint);
                    canvas.drawCircle(firstNodeX, trackRect.centerY(), innerRadius, innerThumbPaint);
                    if(selectedPosition == i) {
                        canvas.drawText(text, firstNodeX - nodeRadius,
                                trackRect.centerY() + textOffset - nodeRadius,
                                selectedTextPaint);
                    } else {
                        canvas.drawText(text, firstNodeX - nodeRadius,
                                trackRect.centerY() + textOffset - nodeRadius,
                                textPaint);
                    }
                } else if (i == nodeList.size() - 1) { //最后一个节点
                    canvas.drawCircle(firstNodeX + trackLength, trackRect.centerY(), nodeRadius, bgPaint);
                    canvas.drawCircle(firstNodeX + trackLength, trackRect.centerY(), innerRadius, innerThumbPaint);
                    if(selectedPosition == i) {
                        canvas.drawText(text, trackLength + thumbRadius + nodeRadius - lastTextWidth,
                                trackRect.centerY() + textOffset - nodeRadius,
                                selectedTextPaint);
                    } else {
                        canvas.drawText(text, trackLength + thumbRadius + nodeRadius - lastTextWidth,
                                trackRect.centerY() + textOffset - nodeRadius,
                                textPaint);
                    }
                } else {
                    // Middle node i sits at progress stepValue * i. Its circle turns to the
                    // reached colour once progress reaches it, but its label is highlighted only
                    // on an exact match.
                    int percent = Math.round(stepValue * i);
                    if(progress < percent) {
                        canvas.drawCircle(firstNodeX + trackLength * percent/max, trackRect.centerY(), nodeRadius, bgPaint);
                        canvas.drawCircle(firstNodeX + trackLength * percent/max, trackRect.centerY(), innerRadius, innerThumbPaint);
                        canvas.drawText(text, percent * trackLength/max - thumbRadius,
                                trackRect.centerY() - nodeRadius + textOffset, textPaint);
                    } else if(progress == percent) {
                        canvas.drawCircle(firstNodeX + trackLength * percent/max, trackRect.centerY(), nodeRadius, selectedTextPaint);
                        canvas.drawCircle(firstNodeX + trackLength * percent/max, trackRect.centerY(), innerRadius, innerThumbPaint);
                        canvas.drawText(text, percent * trackLength/max - thumbRadius,
                                trackRect.centerY() - nodeRadius + textOffset, selectedTextPaint);
                    } else { // 属于progress > percent 的情况
                        canvas.drawCircle(firstNodeX + trackLength * percent/max, trackRect.centerY(), nodeRadius, selectedTextPaint);
                        canvas.drawCircle(firstNodeX + trackLength * percent/max, trackRect.centerY(), innerRadius, innerThumbPaint);
                        canvas.drawText(text, percent * trackLength/max - thumbRadius,
                                trackRect.centerY() - nodeRadius + textOffset, textPaint);
                    }
                }
            }
        }
        // The thumb is drawn last so it overlaps nodes and labels.
        canvas.drawCircle(progressX, trackRect.centerY(), thumbRadius, thumbPaint);
    }

    /**
     * Mirrored counterpart of the node loop in onDraw: the first node sits at the right end with
     * the measured label right-aligned, and the last sits at the left end with its label at x 0.
     * Middle nodes are coloured by comparing their index with selectedPosition, not progress.
     */
    public void drawNodes(Canvas canvas) {
        for(int i = 0; i < nodeList.size(); i++) {
            String text = nodeList.get(i).getText();
            if(i == 0) {
                canvas.drawCircle(firstNodeX, trackRect.centerY(), nodeRadius, selectedTextPaint);
                canvas.drawCircle(firstNodeX, trackRect.centerY(), innerRadius, innerThumbPaint);
                if(selectedPosition == i) {
                    canvas.drawText(text,
                            trackLength + thumbRadius + nodeRadius - lastTextWidth,
                            trackRect.centerY() + textOffset - nodeRadius,
                            selectedTextPaint);
                } else {
                    canvas.drawText(text,
                            trackLength + thumbRadius + nodeRadius - lastTextWidth,
                            trackRect.centerY() + textOffset - nodeRadius,
                            textPaint);

                }
            } else if(i == nodeList.size() - 1) {
                canvas.drawCircle(firstNodeX - trackLength, trackRect.centerY(), nodeRadius, bgPaint);
                canvas.drawCircle(firstNodeX - trackLength, trackRect.centerY(), innerRadius, innerThumbPaint);
                if(selectedPosition == i) {
                    canvas.drawText(text, 0,
                            trackRect.centerY() + textOffset - nodeRadius,
                            selectedTextPaint);
                } else {
                    canvas.drawText(text, 0,
                            trackRect.centerY() + textOffset - nodeRadius,
                            textPaint);
                }
            } else {
                // Middle positions are counted from the left: max 100 and 3 nodes give stepValue
                // 50, so index 1 gets percent 50 and x = thumbRadius + trackLength / 2.
                int percent = max - Math.round(stepValue * i);
                if(selectedPosition < i) {
                    canvas.drawCircle(thumbRadius + trackLength * percent/max, trackRect.centerY(), nodeRadius, bgPaint);
                    canvas.drawCircle(thumbRadius + trackLength * percent/max, trackRect.centerY(), innerRadius, innerThumbPaint);
                    canvas.drawText(text, percent * trackLength/max - thumbRadius,
                            trackRect.centerY() - nodeRadius + textOffset, textPaint);
                } else if(selectedPosition == i) {
                    canvas.drawCircle(thumbRadius + trackLength * percent/max, trackRect.centerY(), nodeRadius, selectedTextPaint);
                    canvas.drawCircle(thumbRadius + trackLength * percent/max, trackRect.centerY(), innerRadius, innerThumbPaint);
                    canvas.drawText(text, percent * trackLength/max - thumbRadius,
                            trackRect.centerY() - nodeRadius + textOffset, selectedTextPaint);
                } else { // 属于selectedPosition > i 的情况
                    canvas.drawCircle(thumbRadius + trackLength * percent/max, trackRect.centerY(), nodeRadius, selectedTextPaint);
                    canvas.drawCircle(thumbRadius + trackLength * percent/max, trackRect.centerY(), innerRadius, innerThumbPaint);
                    canvas.drawText(text, percent * trackLength/max - thumbRadius,
                            trackRect.centerY() - nodeRadius + textOffset, textPaint);
                }
            }
        }
    }

    /**
     * A disabled view consumes nothing. A down is accepted only within 40 px above or below the
     * track; returning false there stops the rest of that gesture from reaching this view. Every
     * other handled event returns true.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getY() < trackRect.top - 40 || event.getY() > trackRect.bottom + 40) {
                    return false;
                } else {
                    onTouchDown(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isTracking) {
                    onTouchMove(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isTracking) {
                    onStopTracking();
                    setPressed(false);
                }
                break;
        }
        return true;
    }

    /**
     * Maps the finger to progress: x 200, start 0, thumb radius 12 and trackLength 376 give
     * round(100 * 188 / 376) = 50, and mirrored 100 - 50 = 50. Clamping is needed because touches
     * past the end nodes map outside 0..max. isTracking is cleared first and set again by
     * startDragging.
     */
    private void onTouchDown(MotionEvent event) {
        isTracking = false;
        touchDownX = event.getX();
        if(isNodeLayoutRtl()) {
            progress = max - Math.round(max * (event.getX() - getStart() - thumbRadius) / trackLength);
        } else {
            progress = Math.round(max * (event.getX() - getStart() - thumbRadius)/trackLength);
        }
        progress = clampProgress(progress);
        startDragging();
    }

    /**
     * Marks the view pressed, sets tracking and notifies the listener, then stops the parent from
     * intercepting so a scrolling container cannot take over the drag.
     */
    private void startDragging() {
        setPressed(true);
        onStartTracking();
        requestDisallowParentIntercept();
    }

    /**
     * Adds a relative delta rather than recomputing from absolute x. With trackLength 376 and max
     * 100, a 2 px move rounds to 1 unit and advances the origin, while a 1 px move rounds to 0 and
     * keeps the origin, so small moves add up. Mirroring flips the delta's sign.
     */
    private void onTouchMove(MotionEvent event) {
        float x = event.getX();
        float dx = x - touchDownX;
        if (isNodeLayoutRtl()) {
            dx = -dx;
        }
        int newProgress = progress + Math.round((dx / trackLength) * max);
        newProgress = clampProgress(newProgress);
        int oldProgress = progress;
        progress = newProgress;
        invalidate();
        if(oldProgress != progress) {
            touchDownX = x;
            if (listener != null) {
                listener.onProgressChanged(this, progress, true);
            }
        }
    }

    /**
     * Lists with fewer than two nodes are rejected and the previous list is kept. The list is held
     * by reference. stepValue is derived only here from the current max, so 5 nodes with max 100
     * give 25.
     */
    public void setNodeList(ArrayList<NodeInfo> list) {
        if (list == null || list.size() <= 1) {
            Debugger.e(tag, "nodeList is null or size <= 1");
            return;
        }
        nodeList = list;
        getLastNodeTextBaseInfo();
        stepValue = max/(nodeList.size() - 1);
        invalidate();
    }

    private void requestDisallowParentIntercept() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Clamps to the range 0..max.
     */
    private int clampProgress(int proposedProgress) {
        return Math.max(0, Math.min(proposedProgress, max));
    }

    void onStartTracking() {
        isTracking = true;
        if (listener != null) {
            listener.onStartTrackingTouch(this);
        }
    }

    /**
     * Snaps by remainder: with stepValue 25, progress 60 leaves 10, which is below 12, giving
     * index 2 and progress 50, while 63 leaves 13, giving index 3. The stepValue > 0 check avoids
     * dividing by zero when max is smaller than size - 1. With a listener and list, onNodeSelected
     * fires in setProgress and again below.
     */
    void onStopTracking() {
        isTracking = false;
        if(spring && stepValue > 0) {
            if (progress % stepValue < stepValue/2) {
                selectedPosition = progress / stepValue;
            } else {
                selectedPosition = progress / stepValue + 1;
            }
            setSelectPosition(selectedPosition);
        }
        if (listener != null) {
            listener.onStopTrackingTouch(this);
            if(nodeList != null && nodeList.size() > selectedPosition) {
                listener.onNodeSelected(this, selectedPosition,nodeList.get(selectedPosition));
            }
        }
    }

    public void setIsSpring(boolean spring) {
        this.spring = spring;
    }

    /**
     * Does nothing when there is no list or the index is at or past its size; otherwise progress
     * becomes index * stepValue.
     */
    public void setSelectPosition(int selectPosition) {
        if (nodeList == null || nodeList.size() <= selectPosition) {
            return;
        }
        selectedPosition = selectPosition;
        int value = Math.round(stepValue * selectPosition);
        setProgress(value);
    }

    /**
     * Negative values are ignored and larger ones are clamped to max. onProgressChanged fires only
     * on a real change, with fromUser false, but onNodeSelected fires on every call once a list is
     * set.
     */
    public void setProgress(int newProgress) {
        if (newProgress < 0) {
            return;
        }
        boolean isProgressChanged;
        int oldProgress = progress;
        progress = Math.max(0, Math.min(newProgress, max));
        if (oldProgress != progress) {
            isProgressChanged = true;
        } else {
            isProgressChanged = false;
        }
        if (isProgressChanged && listener != null) {
            listener.onProgressChanged(this, progress, false);
        }
        if(listener != null && nodeList != null && nodeList.size() > selectedPosition) {
            listener.onNodeSelected(this, selectedPosition,nodeList.get(selectedPosition));
        }
        invalidate();
    }

    /**
     * Negative values become 0 and progress is pulled down to the new max; stepValue keeps the
     * value derived from the old max.
     */
    public void setMax(int newMax) {
        if (newMax < 0) {
            newMax = 0;
        }
        if (newMax != max) {
            max = newMax;
            if (progress > max) {
                progress = max;
            }
        }
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    public int getNodeListSize() {
        if (nodeList == null) {
            return 0;
        }
        return nodeList.size();
    }

    /**
     * Returns the stored list itself, or a new empty list when none is set.
     */
    public ArrayList<NodeInfo> getNodeList() {
        if (nodeList == null) {
            return new ArrayList<NodeInfo>();
        } else {
            return nodeList;
        }
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        listener = l;
    }

    public boolean isNodeLayoutRtl() {
        return context != null && context.getResources() != null
                && context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL && rtlSupported;
    }

    /**
     * Returns 0 with fewer than two nodes. Otherwise it returns the first index whose text equals
     * nodeText, or the last index when none matches. nodeText must be non-null once a list is set,
     * since equals is called on it.
     */
    public int indexOfNode(String nodeText) {
        if(nodeList != null && nodeList.size() > 1) {
            for(int i = 0; i < nodeList.size(); i++) {
                if(nodeText.equals(nodeList.get(i).getText())) {
                    return i;
                }
            }
        } else {
            return 0;
        }
        return nodeList.size() - 1;
    }

    /**
     * Measures, with the selected paint, the label drawn at the right end: the last node
     * left-to-right and the first node when mirrored. Empty text leaves the previous width in
     * place.
     */
    protected void getLastNodeTextBaseInfo() {
        if(nodeList == null || nodeList.size() == 0) {
            return;
        }
        String text = nodeList.get(nodeList.size() - 1).getText();
        if(isNodeLayoutRtl()) {
            text = nodeList.get(0).getText();
        }
        if(TextUtil.isEmpty(text)) {
            return;
        }
        Rect rect = new Rect();
        selectedTextPaint.getTextBounds(text, 0, text.length(), rect);
        lastTextWidth = rect.width();
    }

    /**
     * fromUser is true only for drag moves; programmatic setProgress reports false.
     */
    public interface OnSeekBarChangeListener {
        void onProgressChanged(NodeSeekBar seekBar, int progress, boolean fromUser);
        void onStartTrackingTouch(NodeSeekBar seekBar);
        void onNodeSelected(NodeSeekBar seekBar, int index, NodeInfo nodeInfo);
        void onStopTrackingTouch(NodeSeekBar seekBar);
    }

    /**
     * Plain holder; the seek bar reads only text, for drawing, measuring and lookup, and index has
     * no getter.
     */
    public static class NodeInfo {
        private String text; // 显示文本
        private String subText;
        private String description;
        private int index;

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getSubText() {
            return subText;
        }

        public void setSubText(String subText) {
            this.subText = subText;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }
}
