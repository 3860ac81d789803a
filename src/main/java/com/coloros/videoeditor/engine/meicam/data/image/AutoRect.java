package com.coloros.videoeditor.engine.meicam.data.image;

import android.graphics.RectF;

/**
 * Auto rect data
 */

public class AutoRect {
    private static final String TAG = "AutoRect";
    /**
     * Pixel space has its origin at the image's top-left and y pointing down. The ROI returned by
     * getVidioROI uses -1..1 on both axes with y pointing up.
     */
    private static final float RESERVED_SPACE = 14F / 15F;
    private static final float HALF = 2.0F;
    private float mLeft;
    private float mTop;
    private float mRight;
    private float mBottom;
    private float mImgWidth;
    private float mImgHeight;
    private float mCurMakeRatio;
    private float mPointX;
    private float mPointY;
    private float mWidth;
    private float mHeight;
    private RectF mLastStepAutoRect;
    private static final float MIN_ACCURACY = 0.001F;

    public AutoRect() {
        this(0, 0);
    }

    public AutoRect(float imgWidth, float imgHeight) {
        this(0, 0, 0, 0, imgWidth, imgHeight, 0);
    }

    public AutoRect(float imgWidth, float imgHeight, float curMakeRatio) {
        this(0, 0, 0, 0, imgWidth, imgHeight, curMakeRatio);
    }

    /**
     * set() recomputes width, height and the center from the edges, and it also records the result
     * as the last-step rect.
     */
    public AutoRect(float left, float top, float right, float bottom, float imgWidth,
                    float imgHeight, float curMakeRatio) {
        mImgWidth = imgWidth;
        mImgHeight = imgHeight;
        mWidth = right - left;
        mHeight = bottom - top;
        mPointX = left + mWidth / 2.0F;
        mPointY = top + mHeight / 2.0F;
        mCurMakeRatio = curMakeRatio;
        set(left, top, right, bottom);
    }

    /**
     * Builds the crop from a normalized ROI in -1..1 with y pointing up. A null or zero-size ROI
     * gets a default rect instead.
     */
    public AutoRect(RectF rectf, float imgWidth, float imgHeight, float curMakeRatio) {
        mImgWidth = imgWidth;
        mImgHeight = imgHeight;
        mCurMakeRatio = curMakeRatio;
        float left, right, top, bottom;
        if (null == rectf || rectf.right - rectf.left == 0F ||
                rectf.bottom - rectf.top == 0F) {
            // The default is half the image width at the current ratio. If that is too tall, the
            // height becomes half that width. Example: 1000x400 image at ratio 1 gives 500x500,
            // which is too tall, so it becomes 250x250.
            float rectWidth = mImgWidth / 2.0F;
            float rectHeight = rectWidth / mCurMakeRatio;
            if (rectHeight > imgHeight) {
                rectHeight = rectWidth / HALF;
                rectWidth = rectHeight * mCurMakeRatio;
            }
            left = 0.0F;
            top = 0.0F;
            right = rectWidth;
            bottom = rectHeight;
            notifyAutoRect(mCurMakeRatio, left, top, right, bottom);
        } else {
            top = rectf.top;
            left = rectf.left;
            right = rectf.right;
            bottom = rectf.bottom;
            // Maps -1..1 to pixels and flips y. Example: top 0.5 with imgHeight 800 gives (1 -
            // 0.5) / 2 * 800 = 200.
            left = ((left + 1.0F) / HALF) * mImgWidth;
            top = ((1.0F - top) / HALF) * mImgHeight;
            right = ((right + 1.0F) / HALF) * mImgWidth;
            bottom = ((1.0F - bottom) / HALF) * mImgHeight;
            // This is compared against mCurMakeRatio within MIN_ACCURACY. A larger mismatch makes
            // notifyAutoRect discard these edges.
            float ratio = (right - left) / (bottom - top);
            notifyAutoRect(ratio, left, top, right, bottom);
        }
    }

    public void setImgWidth(float imgWidth) {
        mImgWidth = imgWidth;
    }

    public void setImgHeight(float imgHeight) {
        mImgHeight = imgHeight;
    }

    /**
     * Notify auto rect : rect(left, top, right, bottom)
     *
     * @param ratio  rect ratio
     * @param left   left
     * @param top    top
     * @param right  right
     * @param bottom bottom
     * @return Ture indicates successfully otherwise fail
     */
    public boolean notifyAutoRect(float ratio, float left, float top, float right, float bottom) {
        float tmpLeft = 0;
        float tmpTop = 0;
        float tmpRight = 0;
        float tmpBottom = 0;
        float tmpRectHeight;
        float tmpRectWidth;
        // Example: 1920x1080 image at ratio 1 gives 1080x1080, placed at the origin before
        // centering.
        if (Math.abs(ratio - mCurMakeRatio) > MIN_ACCURACY) {
            if (mImgWidth / mImgHeight > mCurMakeRatio) {
                tmpRectHeight = mImgHeight;
                tmpRectWidth = tmpRectHeight * mCurMakeRatio;
            } else {
                tmpRectWidth = mImgWidth;
                tmpRectHeight = tmpRectWidth / mCurMakeRatio;
            }
            tmpLeft = 0;
            tmpTop = 0;
            tmpRight = tmpRectWidth;
            tmpBottom = tmpRectHeight;
        } else {
            tmpLeft = left;
            tmpTop = top;
            tmpRight = right;
            tmpBottom = bottom;
        }
        mHeight = tmpBottom - tmpTop;
        mWidth = tmpRight - tmpLeft;
        set(tmpLeft, tmpTop, tmpRight, tmpBottom);
        return moveTo(mImgWidth / HALF, mImgHeight / HALF);
    }

    /**
     * Adjustment rect
     *
     * @return Ture indicates successfully otherwise fail
     */
    public boolean adjustmentRect() {
        float right;
        float tempBottom;
        if (mCurMakeRatio > 1F) {
            mWidth = mHeight * mCurMakeRatio;
            right = mLeft + mWidth;
            tempBottom = mTop + mHeight;
        } else {
            mHeight = mWidth / mCurMakeRatio;
            right = mLeft + mWidth;
            tempBottom = mTop + mHeight;
        }
        if (isNotCrossingImage(mLeft, mTop, right, tempBottom)) {
            set(mLeft, mTop, right, tempBottom);
            return true;
        }
        return false;
    }

    /**
     * Judging whether it is not beyond the range of the image
     *
     * @param left   left
     * @param top    top
     * @param right  right
     * @param bottom bottom
     * @return yes or no
     */
    private boolean isNotCrossingImage(float left, float top, float right, float bottom) {
        if (left < 0 || right > mImgWidth || bottom > mImgHeight || top < 0) {
            return false;
        }
        return true;
    }

    /**
     * set cur make ratio
     *
     * @param curMakeRatio cur make ratio
     * @return Ture indicates successfully otherwise fail
     */
    public boolean setCurMakeRatio(float curMakeRatio) {
        mCurMakeRatio = curMakeRatio;
        if (mBottom - mTop == 0F && mRight - mLeft == 0F) {
            return false;
        }
        // The image ratio is passed as "ratio". The current edges are kept, only recentered, when
        // the image ratio is within MIN_ACCURACY of the new make ratio. Otherwise the rect is
        // rebuilt at full size.
        float ratio = mImgWidth / mImgHeight;
        return notifyAutoRect(ratio, mLeft, mTop, mRight, mBottom);
    }

    /**
     * Has no image size or ratio, and does not go through set(). The last-step rect stays null
     * until the first set().
     */
    public AutoRect(float left, float top, float right, float bottom) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
        mWidth = right - left;
        mHeight = bottom - top;
        mPointX = left + mWidth / 2.0F;
        mPointY = top + mHeight / 2.0F;
    }

    /**
     * set size and position
     *
     * @param left   left
     * @param top    top
     * @param right  right
     * @param bottom bottom
     */
    public void set(float left, float top, float right, float bottom) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
        mWidth = right - mLeft;
        mHeight = bottom - mTop;
        mPointX = left + mWidth / HALF;
        mPointY = top + mHeight / HALF;
        saveCurrentRectF();
    }

    /**
     * set size and position form other AutoRect
     *
     * @param autoRect autoRect
     */
    public void set(AutoRect autoRect) {
        mLeft = autoRect.mLeft;
        mTop = autoRect.mTop;
        mRight = autoRect.mRight;
        mBottom = autoRect.mBottom;
        mWidth = mRight - mLeft;
        mHeight = mBottom - mTop;
        mPointX = mLeft + mWidth / HALF;
        mPointY = mTop + mHeight / HALF;
        saveCurrentRectF();
    }

    /**
     * Get video Region of Interest(ROI)
     *
     * @return RectF
     */
    public RectF getVidioROI() {
        float left = mLeft;
        float imgWidth = mImgWidth;
        float top = mTop;
        float imgHeight = mImgHeight;
        float left2 = left / imgWidth * HALF - 1F;
        float right = mRight / imgWidth * HALF - 1F;
        float top2 = 1F - top / imgHeight * HALF;
        float bottom = 1F - mBottom / imgHeight * HALF;
        return new RectF(left2, top2, right, bottom);
    }

    /**
     * Smaller rect in equal proportion
     *
     * @param scale rect scal
     * @return Ture indicates successfully otherwise fail
     */
    public boolean smallRectF(float scale) {
        float forSmallW = mWidth * (1.0F - scale);
        float forSmallH = forSmallW / mCurMakeRatio;
        float left = mLeft + forSmallW / 2.0F;
        float right = mRight - forSmallW / 2.0F;
        float top = mTop + forSmallH / HALF;
        float bottom = mBottom - forSmallH / HALF;
        float afterAccuratelyHeight = bottom - top;
        if (afterAccuratelyHeight <= 0) {
            return false;
        }
        // Refused unless the result is within 0.001 of mCurMakeRatio. A rect not already at the
        // make ratio therefore cannot shrink here.
        if (Math.abs((right - left) / afterAccuratelyHeight - mCurMakeRatio) > MIN_ACCURACY) {
            return false;
        }
        if (mRight < mLeft || mBottom < mTop) {
            return false;
        }
        set(left, top, right, bottom);
        return true;
    }

    /**
     * Smaller rect in equal proportion for photo
     *
     * @param minWidth  min width
     * @param minHeight min height
     * @return Ture indicates successfully otherwise fail
     */
    public boolean smallRectF(float minWidth, float minHeight) {
        if (mHeight < minHeight || mWidth < minWidth) {
            return false;
        }
        int compare = Float.compare(mWidth, mImgWidth);
        if (compare == 0) {
            float newWidth = mWidth - minWidth;
            updateOnCenter(newWidth, newWidth / mCurMakeRatio);
        } else {
            float newHeight = mHeight - minHeight;
            updateOnCenter(newHeight * mCurMakeRatio, newHeight);
        }
        set(mLeft, mTop, mRight, mBottom);
        return true;
    }

    /**
     * update mLeft and mRight, mTop and mBottom base center point
     *
     * @param newRateWidth  new rate width
     * @param newRateHeight new rate height
     * @return Ture indicates successfully otherwise fail
     */
    public boolean updateOnCenter(float newRateWidth, float newRateHeight) {
        int comparableRate = Float.compare((newRateWidth / newRateHeight), mCurMakeRatio);
        if (comparableRate == 0) {
            mBottom = mTop + newRateHeight;
            mRight = mLeft + newRateHeight * mCurMakeRatio;
            moveView((mWidth - newRateWidth) / HALF, (mHeight - newRateHeight) / HALF);
        } else if (newRateWidth > newRateHeight) {
            mBottom = mTop + newRateHeight;
            mRight = mLeft + newRateHeight * mCurMakeRatio;
            moveView((mWidth - newRateWidth) / HALF, (mHeight - newRateHeight) / HALF);
        } else {
            mRight = mLeft + newRateWidth;
            mBottom = mTop + newRateWidth / mCurMakeRatio;
            moveView((mWidth - newRateWidth) / HALF, (mHeight - newRateHeight) / HALF);
        }
        return false;
    }

    /**
     * bigger Rect in equal proportion
     *
     * @param defaultWidth  default width
     * @param defaultHeight default height
     * @return Ture indicates successfully otherwise fail
     */
    public boolean bigRectF(float defaultWidth, float defaultHeight) {
        if ((mBottom + defaultHeight > mImgHeight)
                || (mRight + defaultWidth > mImgWidth)) {
            return false;
        }
        mBottom += defaultHeight;
        mRight += defaultWidth;
        if (!moveView(-defaultWidth / HALF, -defaultHeight / HALF)) {
            mBottom -= defaultHeight;
            mRight -= defaultWidth;
            return false;
        }
        set(mLeft, mTop, mRight, mBottom);
        saveCurrentRectF();
        return true;
    }

    /**
     * Moving on the vertical axis to the parent class
     */
    public void moveParentTop() {
        moveView(0, -mTop);
    }

    /**
     * Moving on the vertical axis to the parent class
     */
    public void moveParentBottom() {
        moveView(0, mImgHeight - getBottom());
    }

    /**
     * Moving on the horizontal axis to the left of the parent class
     */
    public void moveParentLeft() {
        moveView(-getLeft(), 0);
    }

    /**
     * Moving on the horizontal axis to the right of the parent class
     */
    public void moveParentRight() {
        moveView(mImgWidth - getRight(), 0);
    }

    /**
     * Moving to the top left of the parent class simultaneously
     */
    public void moveParentTopAndLeft() {
        moveView(-getLeft(), -getTop());
    }

    /**
     * Move to the right and bottom of the parent class simultaneously
     */
    public void moveParentBottomAndRight() {
        moveView(mImgWidth - getRight(), mImgHeight - getBottom());
    }

    /**
     * move to the right and top of the parent class simultaneously
     */
    public void moveParentTopAndRight() {
        moveView(mImgWidth - mRight, -mTop);
    }

    /**
     * move to the left and bottom of the parent class simultaneously
     */
    public void moveParentBottomAndLeft() {
        moveView(-mLeft, mImgHeight - mBottom);
    }

    /**
     * Move to the center of the RectF
     *
     * @param targetAutoRect target auto rect
     * @return Ture indicates successfully otherwise fail
     */
    public boolean moveToCenterInRectF(AutoRect targetAutoRect) {
        if (null != targetAutoRect) {
            return moveTo(targetAutoRect.getPointX(), targetAutoRect.getPointY());
        }
        return false;
    }

    /**
     * move to the center of the parent
     *
     * @return Ture indicates successfully otherwise fail
     */
    public boolean moveToCenterInParent() {
        return moveTo(mImgWidth / HALF, mImgHeight / HALF);
    }

    /**
     * try move to the center of the parent
     *
     * @return Ture indicates successfully otherwise fail
     */
    public boolean tryMoveToCenterInParent() {
        return tryMoveView(mImgWidth / HALF - mPointX, mImgHeight / HALF - mPointY);
    }

    /**
     * move to
     *
     * @param pointX point x
     * @param pointY point y
     * @return Ture indicates successfully otherwise fail
     */
    public boolean moveTo(float pointX, float pointY) {
        return moveView(pointX - mPointX, pointY - mPointY);
    }

    /**
     * whether to try to move center point rect
     *
     * @param deltaX delta x
     * @param deltaY delta y
     * @return Ture indicates successfully otherwise fail
     */
    public boolean tryMoveView(float deltaX, float deltaY) {
        if ((mLeft + deltaX < 0) || (mRight + deltaX > mImgWidth) ||
                (mBottom + deltaY > mImgHeight) || (mTop + deltaY < 0)) {
            return false;
        }
        return true;
    }

    /**
     * move center point rect
     *
     * @param deltaX delta x
     * @param deltaY delta y
     * @return Ture indicates successfully otherwise fail
     */
    public boolean moveView(float deltaX, float deltaY) {
        if (!tryMoveView(deltaX, deltaY)) {
            return false;
        }
        mLeft += deltaX;
        if (mLeft < 0) {
            mLeft = 0;
            mRight = mCurMakeRatio * (mBottom - mTop);
        }
        mRight += deltaX;
        if (mRight > mImgWidth) {
            mRight = mImgWidth;
            mLeft = mRight - mCurMakeRatio * (mBottom - mTop);
        }
        mTop += deltaY;
        if (mTop < 0) {
            mTop = 0;
            mBottom = (mRight - mLeft) / mCurMakeRatio;
        }
        mBottom += deltaY;
        if (mBottom > mImgHeight) {
            mBottom = mImgHeight;
            mTop = mBottom - (mRight - mLeft / mCurMakeRatio);
        }
        mWidth = mRight - mLeft;
        mHeight = mBottom - mTop;
        mPointX = mLeft + mWidth / 2.0F;
        mPointY = mTop + mHeight / 2.0F;
        return true;
    }

    /**
     * Get Left Position
     *
     * @return Left Position
     */
    public float getLeft() {
        return mLeft;
    }

    /**
     * Get Top Position
     *
     * @return Top Position
     */
    public float getTop() {
        return mTop;
    }

    /**
     * Get Right Position
     *
     * @return Right Position
     */
    public float getRight() {
        return mRight;
    }

    /**
     * Get Bottom Position
     *
     * @return Bottom Position
     */
    public float getBottom() {
        return mBottom;
    }

    /**
     * Get PointX Position
     *
     * @return PointX Position
     */
    public float getPointX() {
        return mPointX;
    }

    /**
     * Get PointY Position
     *
     * @return PointY Position
     */
    public float getPointY() {
        return mPointY;
    }

    /**
     * set PointX Position
     */
    public void setPointX(float pointX) {
        mPointX = pointX;
    }

    /**
     * set PointY Position
     */
    public void setPointY(float pointY) {
        mPointY = pointY;
    }

    /**
     * Get width
     *
     * @return width
     */
    public float getWidth() {
        return mWidth;
    }

    /**
     * Get height
     *
     * @return height
     */
    public float getHeight() {
        return mHeight;
    }

    /**
     * Return last step rect after reset
     *
     * @return Ture indicates successfully otherwise fail
     */
    public boolean backLastAutoRect() {
        if (mLastStepAutoRect == null) {
            mLastStepAutoRect = new RectF();
        }
        if (mLastStepAutoRect.right - mLastStepAutoRect.left != 0F
                && mLastStepAutoRect.bottom - mLastStepAutoRect.top != 0F) {
            mLeft = mLastStepAutoRect.left;
            mRight = mLastStepAutoRect.right;
            mTop = mLastStepAutoRect.top;
            mBottom = mLastStepAutoRect.bottom;
            set(mLeft, mTop, mRight, mBottom);
            return true;
        }
        return false;
    }

    /**
     * Save current rect after reset
     */
    private void saveCurrentRectF() {
        if (mLastStepAutoRect == null) {
            mLastStepAutoRect = new RectF();
        }
        if (Float.compare(mLastStepAutoRect.left, mLeft) != 0
                || Float.compare(mLastStepAutoRect.right, mRight) != 0
                || Float.compare(mLastStepAutoRect.bottom, mBottom) != 0
                || Float.compare(mLastStepAutoRect.top, mTop) != 0) {
            mLastStepAutoRect.left = mLeft;
            mLastStepAutoRect.right = mRight;
            mLastStepAutoRect.bottom = mBottom;
            mLastStepAutoRect.top = mTop;
        }
    }

    @Override
    public String toString() {
        return "AutoRect{ mLeft=" + mLeft + ", mTop=" + mTop +
                ", mRight=" + mRight + ", mBottom=" + mBottom +
                ", mImgWidth=" + mImgWidth + ", mImgHeight=" + mImgHeight +
                ", mCurMakeRatio=" + mCurMakeRatio +
                ", mPointX=" + mPointX + ", mPointY=" + mPointY +
                ", mWidth=" + mWidth + ", mHeight=" + mHeight +
                ", mLastStepAutoRect=" + mLastStepAutoRect +
                '}';
    }

    /**
     * Clone autoRect
     *
     * @return new autoRect
     */
    public AutoRect cloneRect() {
        return new AutoRect(mLeft, mTop, mRight, mBottom, mImgWidth, mImgHeight, mCurMakeRatio);
    }
}
