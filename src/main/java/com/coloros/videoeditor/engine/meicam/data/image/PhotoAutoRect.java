/*
 * Computes a start and an end rectangle inside a source photo so a video clip can pan or zoom
 * across it. The constructor records the image size, output aspect ratio and duration, then picks
 * a motion type, either from a category code or at random weighted by the image's shape. init()
 * sizes a centred crop with the output ratio. run() then pushes the start and end rectangles apart
 * in opposite directions, or scales one of them, until a distance derived from the duration is
 * reached or a move is refused. referenceFaceRect() can shift both toward a face rectangle,
 * changeSize() repeats init, run and the face shift for a new ratio, and getStartROI/getEndROI
 * read the result.
 */
package com.coloros.videoeditor.engine.meicam.data.image;

import android.graphics.RectF;

import com.coloros.common.utils.Debugger;

import java.util.Random;

/**
 * 自动创建ROI
 */
public class PhotoAutoRect {
    private static final String TAG = "PhotoAutoRect";
    /**
     * Only used as the category value 10 in convertImageTransformType.
     */
    private static final int TEN = 10;
    // 1000000=1秒
    private static final float ONESECOND = 1000000f;
    // 1/10 变速比例
    private static final float TEN_PRECENT = 0.1f;
    // 最小移动步长 （10px）
    private static final int MIN_STEP = 10;
    // 最小移动步长为占图片宽高的比例
    private static final float MIN_STEP_PRECENT = 0.05f;
    /**
     * Fraction of an image side the crop keeps when it must leave a margin, e.g. 0.8 * 1000 px
     * height gives an 800 px crop height.
     */
    private static final float RESERVED_SPACE = 0.8f;
    // 小比例
    private static final float SMALL_SCALE = 0.85f;
    private static final int ZERO = 0;
    private static final int ONE = 1;
    private static final int TWO = 2;
    private static final int THREE = 3;
    private static final int FOUR = 4;
    private static final int FIVE = 5;
    private static final int SIX = 6;
    private static final int SEVEN = 7;
    private static final int EIGHT = 8;
    private static final int NINE = 9;
    /**
     * 4/3
     */
    private final static float BIG_WIDTH = 4 / 3f;
    /**
     * 3/4
     */
    private final static float BIG_HEIGHT = 3 / 4f;
    /**
     * 16/9
     */
    private final static float LARGE_WIDTH = 16 / 9f;

    /**
     * 9/16
     */
    private final static float LARGE_HEIGHT = 9 / 16f;

    /**
     * 16/9
     */
    private final static float GREAT_WIDTH = 1.78f;
    // 2
    private static final float HALF = 2f;
    // 最小camera移动比例30%
    private static final float MIN_MOVE_PERCENT = 0.3f;
    // 最小移动时间
    private static final float MIN_MOVE_TIME = 0.5f;

    // 最小相似度
    private static final float MIN_SIMILARITY = 0.01f;

    /**
     * Motion applied between the start and the end rectangle; run() has one case for every value.
     */
    public enum TransformType {
        // 从左显示到右边
        LEFT_TO_RIGHT,
        // 从右到左
        RIGHT_TO_LEFT,
        // 从上边显示到下边
        TOP_TO_BOTTOM,
        // 从下边显示到上边
        BOTTOM_TO_TOP,
        // 放大选择齐
        ENLARGE,
        // 缩小选择齐
        REDUCE,
        // 左上角到右下
        TOPLEFT_TO_BOTTOMRIGHT,
        // 右上角到左下
        TOPRIGHT_TO_BOTTOMLEFT,
        // 右下到左上
        BOTTOMRIGHT_TO_TOPLEFT,
        // 左下到右上
        BOTTOMLEFT_TO_TOPRIGHT
    }

    /**
     * Chosen once in the constructor before init(), because init() and run() both branch on it.
     */
    private TransformType mTransformType;
    /**
     * 源素材的宽
     */
    private float mImgWidth;
    /**
     * 源素材的高
     */
    private float mImgHeight;
    /**
     * Crop size computed by init(); together with mCenterHeight it always follows mCurMakeRatio,
     * since each branch derives one side from the other.
     */
    private float mCenterWidth;
    private float mCenterHeight;
    /**
     * 源图的比例
     */
    private float mImageRatio;
    /**
     * Output width/height ratio; changeSize() replaces it and pushes it into all three AutoRects.
     */
    private float mCurMakeRatio;
    /**
     * Ten percent of the duration in seconds, used by run() as a fraction of an image side, e.g.
     * 3,000,000 µs gives 0.3.
     */
    private float mDistanceRadio;
    /**
     * Duration in seconds; below MIN_MOVE_TIME, run() and changeSize() keep the start and end
     * rectangles identical.
     */
    private float mDuration;
    private Random mRandom;
    private AutoRect mStartAutoRect;
    private AutoRect mEndAutoRect;
    /**
     * Built from the caller's ROI; init() may move it vertically, and referenceFaceRect()
     * recentres it on the face.
     */
    private AutoRect mFinalAutoRect;
    /**
     * Face rectangle from the last referenceFaceRect() call, kept so changeSize() can apply it
     * again after regenerating the path.
     */
    private AutoRect mFaceAutoRect;
    private boolean mIsFaceCheck;
    /**
     * Weighted pool for randomType(): REDUCE appears four times among 13 entries, so it is drawn
     * with probability 4/13, and every other type with 1/13.
     */
    private TransformType[] mRandomTransformType = {
            TransformType.LEFT_TO_RIGHT,
            TransformType.RIGHT_TO_LEFT,
            TransformType.TOP_TO_BOTTOM,
            TransformType.BOTTOM_TO_TOP,
            TransformType.ENLARGE,
            TransformType.REDUCE,
            TransformType.TOPLEFT_TO_BOTTOMRIGHT,
            TransformType.TOPRIGHT_TO_BOTTOMLEFT,
            TransformType.BOTTOMRIGHT_TO_TOPLEFT,
            TransformType.BOTTOMLEFT_TO_TOPRIGHT,
            TransformType.REDUCE,
            TransformType.REDUCE,
            TransformType.REDUCE
    };


    /**
     * Throws if either side is zero, which also keeps mImageRatio from dividing by zero. Order
     * matters: ratio, random source and rectangles exist before the type is picked, and the type
     * is set before init(), which reads it. run() is not called here, so until it is, start and
     * end are the same centred crop.
     */
    public PhotoAutoRect(int width, int height, float outWHRatio,
                         int catrgory, RectF handleROIRect, boolean autoSetTransFrom,
                         float duration) throws Exception {
        if (width != 0 && height != 0) {
            mRandom = new Random();
            mImgHeight = height;
            mImgWidth = width;
            mImageRatio = mImgWidth / mImgHeight;
            // Duration arrives in microseconds, e.g. 2,000,000 gives mDuration 2 and
            // mDistanceRadio 0.2.
            mDistanceRadio = TEN_PRECENT * duration / ONESECOND;
            mDuration = duration / ONESECOND;
            mCurMakeRatio = outWHRatio;
            mFinalAutoRect = new AutoRect(handleROIRect, mImgWidth, mImgHeight, mCurMakeRatio);
            mStartAutoRect = new AutoRect(mImgWidth, mImgHeight, mCurMakeRatio);
            mEndAutoRect = new AutoRect(mImgWidth, mImgHeight, mCurMakeRatio);
            mIsFaceCheck = false;
            if (autoSetTransFrom) {
                autoSetTransFrom();
            } else {
                mTransformType = convertImageTransformType(catrgory);
            }
            init();
        } else {
            throw new Exception("width  is not 0 or height is not 0");
        }
    }

    /**
     * Returns false without changing anything if any rectangle is missing or has a zero side.
     * Otherwise it rebuilds the whole path for the new ratio: init() recentres start and end,
     * run() moves them again, and a previously applied face shift is replayed. During that replay,
     * a duration under half a second makes the end a copy of the start.
     */
    public boolean changeSize(float newizeRatio, long duration) {
        if (null == mStartAutoRect
                || null == mFinalAutoRect
                || null == mEndAutoRect
                || mStartAutoRect.getWidth() == 0 || mStartAutoRect.getHeight() == 0
                || mFinalAutoRect.getWidth() == 0 || mFinalAutoRect.getHeight() == 0
                || mEndAutoRect.getWidth() == 0 || mEndAutoRect.getHeight() == 0) {
            return false;
        }
        Debugger.logInfo(TAG, "changeSize   " + newizeRatio);
        setDuration(duration);
        mCurMakeRatio = newizeRatio;
        mFinalAutoRect.setCurMakeRatio(newizeRatio);
        mStartAutoRect.setCurMakeRatio(newizeRatio);
        mEndAutoRect.setCurMakeRatio(newizeRatio);
        init();
        run();
        if (mIsFaceCheck && null != mFaceAutoRect) {
            referenceFaceRect(mFaceAutoRect, isLessMinMoveTime());
        }
        return true;
    }

    public void setDuration(long duration) {
        setDuration(duration, false);
    }

    /**
     * Recomputes both duration-derived values. With run true it calls run() directly, and run()
     * starts from the rectangles' current positions; only init() recentres them first.
     */
    public void setDuration(long duration, boolean run) {
        mDuration = duration / ONESECOND;
        mDistanceRadio = (TEN_PRECENT * duration) / ONESECOND;
        if (run) {
            run();
        }
    }

    /**
     * 是否少于最小移动时间
     *
     * @return 真：小于，假：大于等于
     */
    private boolean isLessMinMoveTime() {
        return mDuration < MIN_MOVE_TIME;
    }

    public float getCurMakeRatio() {
        return mCurMakeRatio;
    }

    /**
     * 参考人脸，调整区域位置
     */
    public boolean referenceFaceRect(AutoRect faceAutoRect, boolean change) {
        if ((Math.abs(faceAutoRect.getPointX() - mStartAutoRect.getWidth() / HALF) < 0
                && Math.abs(faceAutoRect.getPointY() - mEndAutoRect.getHeight() / HALF) < 0)
        ) {
            return false;
        }
        mFinalAutoRect.moveToCenterInRectF(faceAutoRect);
        // The sign comes from comparing the face point with the start rectangle's point, so the
        // step always heads from the start toward the face.
        float moveX = faceAutoRect.getPointX() - mStartAutoRect.getPointX() > 0 ? mImgWidth : -mImgWidth;
        moveX = MIN_SIMILARITY * moveX;
        float moveY = faceAutoRect.getPointY() - mStartAutoRect.getPointY() > 0 ? mImgHeight : -mImgHeight;
        moveY = MIN_SIMILARITY * moveY;
        if (change) {
            mEndAutoRect = mStartAutoRect.cloneRect();
        }
        // X轴移动
        while (mStartAutoRect.tryMoveView(moveX, 0) && mEndAutoRect.tryMoveView(moveX, 0)) {
            // A stop band of two steps keeps the walk from overshooting and stepping back and
            // forth around the face point.
            if (Math.abs(mStartAutoRect.getPointX() - faceAutoRect.getPointX()) < Math.abs(moveX * HALF)) {
                break;
            }
            // tryMoveView gating the loop and moveView failing both end the walk, so neither
            // rectangle moves alone.
            if (!mStartAutoRect.moveView(moveX, 0) || !mEndAutoRect.moveView(moveX, 0)) {
                break;
            }
        }
        // Y轴移动
        while (mStartAutoRect.tryMoveView(0, moveY) && mEndAutoRect.tryMoveView(0, moveY)) {
            if (Math.abs(mStartAutoRect.getPointY() - faceAutoRect.getPointY()) < Math.abs(moveY * HALF)) {
                break;
            }
            if (!mStartAutoRect.moveView(0, moveY) || !mEndAutoRect.moveView(0, moveY)) {
                break;
            }
        }

        // Stored so changeSize() re-applies the face shift after rebuilding start and end.
        mFaceAutoRect = faceAutoRect;
        mIsFaceCheck = true;
        return true;
    }

    /**
     * android image  animateType  to VideoImage  TransformType
     * 视频动画方向
     * 将 移动方向 转成 VideoImage 变形方向
     */
    private TransformType convertImageTransformType(int category) {
        TransformType reslult;
        switch (category) {
            case ZERO:
                reslult = TransformType.ENLARGE;
                break;
            case ONE:
                reslult = TransformType.RIGHT_TO_LEFT;
                break;
            case TWO:
                reslult = TransformType.LEFT_TO_RIGHT;
                break;
            case THREE:
                reslult = TransformType.BOTTOM_TO_TOP;
                break;
            case FOUR:
                reslult = TransformType.TOP_TO_BOTTOM;
                break;
            case FIVE:
                reslult = TransformType.TOPLEFT_TO_BOTTOMRIGHT;
                break;
            case SIX:
                reslult = TransformType.BOTTOMLEFT_TO_TOPRIGHT;
                break;
            case SEVEN:
                reslult = TransformType.TOPRIGHT_TO_BOTTOMLEFT;
                break;
            case EIGHT:
                reslult = TransformType.BOTTOMRIGHT_TO_TOPLEFT;
                break;
            case NINE:
                reslult = TransformType.ENLARGE;
                break;
            case TEN:
                reslult = TransformType.REDUCE;
                break;
            default:
                reslult = TransformType.REDUCE;
                break;
        }

        return reslult;
    }

    /**
     * 创建的camera是否不为倾斜方向移动
     * 横竖移动 true ，倾斜 false
     */
    public boolean isNotSlanting() {
        return !((mTransformType == TransformType.BOTTOMLEFT_TO_TOPRIGHT)
                || (mTransformType == TransformType.BOTTOMRIGHT_TO_TOPLEFT)
                || (mTransformType == TransformType.TOPLEFT_TO_BOTTOMRIGHT)
                || (mTransformType == TransformType.TOPRIGHT_TO_BOTTOMLEFT));
    }

    /**
     * 是否为垂直方向移动camera
     */
    public boolean isVertical() {
        return mTransformType == TransformType.BOTTOM_TO_TOP
                || mTransformType == TransformType.TOP_TO_BOTTOM;

    }

    public boolean isHorizontal() {
        return mTransformType == TransformType.LEFT_TO_RIGHT
                || mTransformType == TransformType.RIGHT_TO_LEFT;

    }

    /**
     * 初始化 值
     */
    public void init() {
        // 源图片的宽高比例----编辑区域的宽高比例(1.是否与源图的宽高比例一致)
        if (Math.abs(mImageRatio - mCurMakeRatio) <= MIN_SIMILARITY) {
            mCenterHeight = RESERVED_SPACE * mImgHeight;  //紫色区域高，源图高*0.8
            mCenterWidth = mCenterHeight * mCurMakeRatio;  //紫色区域宽

        } else if (mImageRatio > GREAT_WIDTH && isHorizontal()) {
            //超宽的要特别处理(源图很宽，且方向是横向的)
            mCenterHeight = mImgHeight;  //紫色区域高无空白，源图高
            mCenterWidth = mCenterHeight * mCurMakeRatio;  //紫色区域宽

        } else if (mImageRatio > 1) { //源图的宽大于高，横向为主
            if (isHorizontal()) {   //如果是横向的，创建对应方向的camera
                mCenterHeight = mImgHeight;  //紫色区域高无空白，源图高
                mCenterWidth = mCenterHeight * mCurMakeRatio;  //计算出紫色区域宽
                // Example: a 1200x1000 image with output 16/9 gives width 1777.8, which is at
                // least 1200, so the width becomes 960 and the height 540.
                if (mCenterWidth >= mImgWidth) {//如果紫色区域宽超过源图宽，则收缩成源图0.8
                    mCenterWidth = mImgWidth * RESERVED_SPACE;
                    mCenterHeight = mCenterWidth / mCurMakeRatio;
                }

            } else { //如果是竖向的，创建对应方向的camera
                mCenterHeight = RESERVED_SPACE * mImgHeight;  //预留空间
                mCenterWidth = mCenterHeight * mCurMakeRatio;
                if (mCenterWidth >= mImgWidth) {
                    mCenterWidth = mImgWidth * RESERVED_SPACE;//预留空间
                    mCenterHeight = mCenterWidth / mCurMakeRatio;
                }
            }

        } else if (mImageRatio >= BIG_HEIGHT && isVertical()) { //源图是高高的
            //超高的要特别处理
            mCenterWidth = mImgWidth;
            mCenterHeight = mCenterWidth / mCurMakeRatio;
            if (mCenterHeight >= mImgHeight) {
                //高比较高，得预留空间
                mCenterHeight = mImgHeight * RESERVED_SPACE;//预留空间
                mCenterWidth = mCenterHeight * mCurMakeRatio;
            }

        } else if (mImageRatio < BIG_HEIGHT && isNotSlanting()) { //如果不是斜着的
            //横竖长宽比例不一致 的图片处理
            if (mImgWidth / mCurMakeRatio < mImgHeight) {  // 按照编辑区域长宽比设置camera的长宽，在源图片上移动
                if (isVertical()) {  //如果是竖向的
                    mCenterWidth = mImgWidth;
                    mCenterHeight = mCenterWidth / mCurMakeRatio;
                } else {
                    mCenterWidth = RESERVED_SPACE * mImgWidth;
                    mCenterHeight = mCenterWidth / mCurMakeRatio;
                }
            } else if (mImgWidth / mCurMakeRatio > mImgHeight) {
                mCenterHeight = RESERVED_SPACE * mImgHeight;
                mCenterWidth = mCenterHeight * mCurMakeRatio;
            }

        } else {
            //其它类型
            mCenterWidth = RESERVED_SPACE * mImgWidth;
            mCenterHeight = mCenterWidth / mCurMakeRatio;
            if (mCenterHeight >= mImgHeight) {
                mCenterHeight = RESERVED_SPACE * mImgHeight;
                mCenterWidth = mCenterHeight * mCurMakeRatio;
            }
        }

        //竖向的长图，把构图的重心点移到高度的30%处
        if (mImageRatio < 1) {  //长图
            // Only the final rectangle is moved here; start and end are set from the crop size
            // below.
            mFinalAutoRect.moveTo(mFinalAutoRect.getPointX(), MIN_MOVE_PERCENT * mImgHeight);
        }
        //放大和缩小时按编辑区域比例铺满源图
        if (mTransformType == TransformType.ENLARGE || mTransformType == TransformType.REDUCE) {
            if (mImageRatio > mCurMakeRatio) {
                mCenterHeight = mImgHeight;
                mCenterWidth = mCenterHeight * mCurMakeRatio;
            } else {
                mCenterWidth = mImgWidth;
                mCenterHeight = mCenterWidth / mCurMakeRatio;
            }
        }
        //如果超过原图则缩小
        if (mCenterWidth > mImgWidth) {
            mCenterWidth = mImgWidth * RESERVED_SPACE;
            mCenterHeight = mCenterWidth / mCurMakeRatio;
        }

        if (mCenterHeight > mImgHeight) {
            mCenterHeight = mCenterHeight * RESERVED_SPACE;
            mCenterWidth = mCenterHeight * mCurMakeRatio;
        }

        // Centres the crop: e.g. a 1000x800 image with an 800x640 crop gives corners (100, 80) and
        // (900, 720).
        float strtX = (mImgWidth - mCenterWidth) / HALF; //根据区域大小，内移 保持中心区域
        float endX = strtX + mCenterWidth;
        float strtY = (mImgHeight - mCenterHeight) / HALF;
        float endY = strtY + mCenterHeight;

        mStartAutoRect.set(strtX, strtY, endX, endY);
        // Start and end begin identical; run() is what separates them.
        mEndAutoRect.set(strtX, strtY, endX, endY);
    }

    /**
     * 根据图片大小获取合适的动画方向
     */
    private void autoSetTransFrom() {
        //源图比例 和 最终的视频比例一致时随机选择
        if (Float.compare(mImageRatio, mCurMakeRatio) == 0) {
            mTransformType = randomType();
        } else {
            if (mImageRatio <= LARGE_HEIGHT) {
                //超长动画方式（太长，只能在竖直的方向上滑动）
                mTransformType = TransformType.BOTTOM_TO_TOP;
            } else if (mImageRatio < BIG_HEIGHT) { //很高
                if (mRandom.nextInt(2) != 1) {
                    mTransformType = TransformType.BOTTOM_TO_TOP;
                } else {
                    mTransformType = TransformType.REDUCE;
                }
            } else if (mImageRatio <= BIG_WIDTH) { //很宽
                mTransformType = randomType();

            } else if (mImageRatio < LARGE_WIDTH) {
                switch (mRandom.nextInt(5)) {  //移动的方式只包括横向或保持都可以
                    case 0:
                        mTransformType = TransformType.LEFT_TO_RIGHT;
                        break;
                    case 1:
                        mTransformType = TransformType.RIGHT_TO_LEFT;
                        break;
                    case 2:
                        mTransformType = TransformType.ENLARGE;
                        break;
                    case 3:
                        mTransformType = TransformType.REDUCE;
                        break;
                    default:
                        mTransformType = TransformType.REDUCE;
                        break;
                }

            } else {
                //超宽，移动的方式只包括横向或保持都可以
                switch (mRandom.nextInt(5)) {
                    case 0:
                        mTransformType = TransformType.LEFT_TO_RIGHT;
                        break;
                    case 1:
                        mTransformType = TransformType.RIGHT_TO_LEFT;
                        break;
                    default:
                        break;
                }
            }
        }

        if (mTransformType == null) {
            mTransformType = TransformType.REDUCE;
        }
    }

    /**
     * Draws uniformly over the weighted array, so repeated entries raise their odds.
     */
    public TransformType randomType() {
        int randomNumber = mRandom.nextInt(mRandomTransformType.length);
        return mRandomTransformType[randomNumber];
    }

    /**
     * 根据比例生成练习，并且移动时候不转出屏幕外
     */
    public void run() {
        //移动参数
        float distanceX = 0;
        float distanceY = 0;
        float doubleMove = 0;
        // Portrait images base the distance on width, others on height. Example: width 1000 and
        // 0.3 give distanceX 300 and a 30 px step. The step is capped at 5% of that side, so 1.0
        // would give 100 px, clamped to 50.
        if (mImageRatio < 1) {
            distanceX = mDistanceRadio * mImgWidth;  //按照宽度比例来计算移动距离
            // 最小移动步长为小边的一定比例
            doubleMove = TEN_PRECENT * distanceX;
            distanceY = distanceX;
            if (doubleMove >= MIN_STEP_PRECENT * mImgWidth || doubleMove <= ZERO) {
                doubleMove = MIN_STEP_PRECENT * mImgWidth;
            }
        } else {
            distanceY = mDistanceRadio * mImgHeight;
            // 最小移动步长为小边的一定比例
            doubleMove = TEN_PRECENT * distanceY;
            distanceX = distanceY;
            if (doubleMove >= MIN_STEP_PRECENT * mImgHeight || doubleMove <= ZERO) {
                doubleMove = MIN_STEP_PRECENT * mImgHeight;
            }
        }

        // A zero duration would give zero distances, and the loops would stop at once, so a 10 px
        // minimum is used instead.
        if (distanceX == ZERO) {
            distanceX = MIN_STEP;
        }
        if (distanceY == ZERO) {
            distanceY = MIN_STEP;
        }
        //根据动画变形虚拟初始camera和结束camera位置，确保NV变形移到正确的位置
        switch (mTransformType) {
            case LEFT_TO_RIGHT:
                //从屏幕左边移动到右边
                while (mStartAutoRect.tryMoveView(-doubleMove, 0) && mEndAutoRect.tryMoveView(doubleMove, 0)
                        && isNotHorizontalOutDistance(distanceX)) {
                    if (! (mStartAutoRect.moveView(-doubleMove, 0) && mEndAutoRect.moveView(doubleMove, 0))) {
                        break;
                    }
                }
                break;
            case RIGHT_TO_LEFT:
                //从屏幕右边移动到左边
                while (mStartAutoRect.tryMoveView(doubleMove, 0) && mEndAutoRect.tryMoveView(-doubleMove, 0)
                        && isNotHorizontalOutDistance(distanceX)) {
                    if (! (mStartAutoRect.moveView(doubleMove, 0) && mEndAutoRect.moveView(-doubleMove, 0))) {
                        break;
                    }
                }
                break;
            case TOP_TO_BOTTOM:
                //从上边移动到下边
                while (mStartAutoRect.tryMoveView(0, -doubleMove) && mEndAutoRect.tryMoveView(0, doubleMove)
                        && isNotVerticalOutDistance(distanceY)) {
                    if (! (mStartAutoRect.moveView(0, -doubleMove) && mEndAutoRect.moveView(0, doubleMove))) {
                        break;
                    }
                }
                break;
            case BOTTOM_TO_TOP:
                //从下边移动到上边
                while (mStartAutoRect.tryMoveView(0, doubleMove) && mEndAutoRect.tryMoveView(0, -doubleMove)
                        && isNotVerticalOutDistance(distanceY)) {
                    if (! (mStartAutoRect.moveView(0, doubleMove) && mEndAutoRect.moveView(0, -doubleMove))) {
                        break;
                    }
                }
                break;
            // The end is scaled by 0.85 while the start keeps the full crop. If that call returns
            // false, the overload with twice the distances is tried instead.
            case ENLARGE:
                // 先缩小，再放大
                if (!mEndAutoRect.smallRectF(SMALL_SCALE)) {
                    mEndAutoRect.smallRectF(HALF * distanceX, HALF * distanceY);
                }
                break;
            // Mirror of ENLARGE: the start is scaled and the end keeps the full crop.
            case REDUCE:
                if (!mStartAutoRect.smallRectF(SMALL_SCALE)) {
                    mStartAutoRect.smallRectF(HALF * distanceX, HALF * distanceY);
                }
                break;

            case TOPLEFT_TO_BOTTOMRIGHT:
                // 从屏幕的左上角移动到屏幕的右下角
                while (mStartAutoRect.tryMoveView(0, -doubleMove) && mEndAutoRect.tryMoveView(0, doubleMove)
                        && isNotVerticalOutDistance(distanceY)) {
                    if (!(mStartAutoRect.moveView(0, -doubleMove) && mEndAutoRect.moveView(0, doubleMove))) {
                        break;
                    }
                }
                while (mStartAutoRect.tryMoveView(-doubleMove, 0) && mEndAutoRect.tryMoveView(doubleMove, 0)
                        && isNotHorizontalOutDistance(distanceX)) {
                    if (!(mStartAutoRect.moveView(-doubleMove, 0) && mEndAutoRect.moveView(doubleMove, 0))) {
                        break;
                    }
                }
                break;
            case TOPRIGHT_TO_BOTTOMLEFT:
                // 从屏幕的右上角移动到屏幕的左下角
                while (mStartAutoRect.tryMoveView(0, -doubleMove) && mEndAutoRect.tryMoveView(0, doubleMove)
                        && isNotVerticalOutDistance(distanceY)) {
                    if (!(mStartAutoRect.moveView(0, -doubleMove) && mEndAutoRect.moveView(0, doubleMove))) {
                        break;
                    }
                }
                while (mStartAutoRect.tryMoveView(doubleMove, 0) && mEndAutoRect.tryMoveView(-doubleMove, 0)
                        && isNotHorizontalOutDistance(distanceX)) {
                    if (!(mStartAutoRect.moveView(doubleMove, 0) && mEndAutoRect.moveView(-doubleMove, 0))) {
                        break;
                    }
                }
                break;
            case BOTTOMRIGHT_TO_TOPLEFT:
                // 从屏幕的右下角移动到屏幕的左上角
                while (mStartAutoRect.tryMoveView(0, doubleMove) && mEndAutoRect.tryMoveView(0, -doubleMove)
                        && isNotVerticalOutDistance(distanceY)) {
                    if (!(mStartAutoRect.moveView(0, doubleMove) && mEndAutoRect.moveView(0, -doubleMove))) {
                        break;
                    }
                }
                while (mStartAutoRect.tryMoveView(doubleMove, 0) && mEndAutoRect.tryMoveView(-doubleMove, 0)
                        && isNotHorizontalOutDistance(distanceX)) {
                    if (!(mStartAutoRect.moveView(doubleMove, 0) && mEndAutoRect.moveView(-doubleMove, 0))) {
                        break;
                    }
                }
                break;
            case BOTTOMLEFT_TO_TOPRIGHT:

                // 从屏幕的左下角移动到屏幕的右上角
                while (mStartAutoRect.tryMoveView(0, doubleMove) && mEndAutoRect.tryMoveView(0, -doubleMove)
                        && isNotVerticalOutDistance(distanceY)) {
                    if (!(mStartAutoRect.moveView(0, doubleMove) && mEndAutoRect.moveView(0, -doubleMove))) {
                        break;
                    }
                }

                while (mStartAutoRect.tryMoveView(-doubleMove, 0) && mEndAutoRect.tryMoveView(doubleMove, 0)
                        && isNotHorizontalOutDistance(distanceX)) {
                    if (!(mStartAutoRect.moveView(-doubleMove, 0) && mEndAutoRect.moveView(doubleMove, 0))) {
                        break;
                    }
                }
                break;
            default:
                if (mImageRatio < 1) {
                    mStartAutoRect.moveParentTop();
                    mEndAutoRect.moveParentBottom();
                } else {
                    mStartAutoRect.moveParentLeft();
                    mEndAutoRect.moveParentRight();
                }
                break;
        }
        // Clips shorter than 0.5 s get no motion: the end becomes a copy of the start, discarding
        // the moves above.
        if (isLessMinMoveTime()) {
            mEndAutoRect = mStartAutoRect.cloneRect();
        }

        // Logs the achieved gap between start and end points only for panning types, where that
        // gap is meaningful.
        if (!isScale()) {
            Debugger.logInfo(TAG, "  mTransformType  " +
                    mTransformType
                    + " mImgWidth  "
                    + mImgWidth + "    +" + "mImgHeight   "
                    + mImgHeight + "+"
                    + "   distanceX  "
                    + Math.abs(mStartAutoRect.getPointX() - mEndAutoRect.getPointX()) + "   "
                    + "distanceY "
                    + Math.abs(mStartAutoRect.getPointY() - mEndAutoRect.getPointY()) + "  ");
        }
    }

    public boolean isScale() {
        return mTransformType == TransformType.ENLARGE || mTransformType == TransformType.REDUCE;
    }

    /**
     * 是否未超过移动范围
     */
    private boolean isNotVerticalOutDistance(float distanceY) {
        return !(Math.abs(mStartAutoRect.getPointY() - mEndAutoRect.getPointY()) >= Math.abs(distanceY));
    }

    private boolean isNotHorizontalOutDistance(float distanceX) {
        return !(Math.abs(mStartAutoRect.getPointX() - mEndAutoRect.getPointX()) >= Math.abs(distanceX));
    }

    /**
     * 获取初始位置
     */
    public RectF getStartROI() {
        return mStartAutoRect.getVidioROI();
    }

    /**
     * 获取结束位置
     */
    public RectF getEndROI() {
        return mEndAutoRect.getVidioROI();
    }

}
