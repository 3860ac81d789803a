/*
 * Draws a centred row of page-indicator dots, using one bitmap for the dot at the current position
 * and another for the rest. onMeasure decodes both dot bitmaps and fixes the strip height and gap,
 * so it must run before drawing. onDraw rebuilds an offscreen strip only when the count or
 * position has changed since the last rebuild, rendering through one Canvas shared by all
 * instances. It then draws that strip near the bottom of the view. setTotalCount does not
 * invalidate, so callers set the count before setCurrentPosition, which does.
 */
package com.coloros.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.coloros.common.R;

/**
 * PagerPoint.
 */
public class PagerPointView extends View {
    /**
     * Shared by every instance and pointed at each new strip bitmap with setBitmap before drawing.
     */
    private static final Canvas sCanvas;

    static {
        sCanvas = new Canvas();
    }

    /**
     * Captured once from getWidth() on the first rebuild and kept afterwards.
     */
    private int mWidth = 0;

    /**
     * Strip height from measureHeight: dot height plus 1, capped by the spec size.
     */
    private int mHeight = 0;

    private int mCount;

    private int mLevel;

    private int mGap;

    private Paint mPaint;

    private Context mContext;

    private Bitmap mChecked;

    private Bitmap mUnChecked;

    /**
     * Offscreen strip holding the last rendered dots; onDraw copies it to the view.
     */
    private Bitmap mTmpBitmap;

    /**
     * Count and level as of the last rebuild. Both start at 0, so while count and level are still
     * 0 no strip is built.
     */
    private int mOldCount;

    private int mOldLevel;

    public PagerPointView(final Context context) {
        super(context);
        mPaint = new Paint();
        this.mContext = context;
    }

    public PagerPointView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        this.mContext = context;
    }

    public PagerPointView(final Context context, final AttributeSet attrs,
                          final int defStyle) {
        super(context, attrs, defStyle);
        mPaint = new Paint();
        this.mContext = context;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec,
                             final int heightMeasureSpec) {
        // The measured size stays View's default; this only prepares drawing state. Each pass
        // decodes both dot bitmaps again.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        initBitmap(mContext);
        mHeight = measureHeight(heightMeasureSpec);
        mGap = mContext.getResources().getDimensionPixelOffset(
                R.dimen.pager_point_gap);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
    }

    /**
     * All three modes give the same value, min(dot height + 1, spec size); a 20 px dot with size
     * 100 gives 21.
     */
    private int measureHeight(final int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);
        int returnValue = 0;
        if (mode == MeasureSpec.EXACTLY) {
            returnValue = Math.min(mChecked.getHeight() + 1, size);
        } else if (mode == MeasureSpec.AT_MOST) {
            returnValue = Math.min(mChecked.getHeight() + 1, size);
        } else if (mode == MeasureSpec.UNSPECIFIED) {
            returnValue = Math.min(mChecked.getHeight() + 1, size);
        }
        return returnValue;
    }

    private void initBitmap(final Context context) {
        mChecked = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.pager_point_select);
        mUnChecked = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.pager_point_unselect);
    }

    /**
     * setTotalCount.
     *
     * @param count count
     */
    public void setTotalCount(final int count) {
        // The new count is drawn only on the next invalidation, such as setCurrentPosition.
        mCount = count;
    }

    /**
     * 设置当前位置.
     *
     * @param postion 当前位置
     */
    public void setCurrentPosition(final int postion) {
        // Positions are compared with dot indices 0 to count − 1; a value outside that range draws
        // every dot unchecked.
        mLevel = postion;
        invalidate();
    }

    /**
     * 判断是否需要刷新.
     *
     * @return 是否需要刷新
     */
    public boolean isNotNeedRefresh() {
        return mOldCount == mCount && mOldLevel == mLevel;
    }

    /**
     * Frees the previous strip first; on OutOfMemoryError the rebuild is abandoned.
     */
    private void drawBitmap() {
        if (mTmpBitmap != null) {
            mTmpBitmap.recycle();
        }
        if (mWidth == 0) {
            mWidth = getWidth();
        }
        try {
            mTmpBitmap = Bitmap.createBitmap(mWidth, mHeight,
                    Bitmap.Config.ARGB_8888);
            sCanvas.setBitmap(mTmpBitmap);
            drawBitmap(sCanvas);
        } catch (OutOfMemoryError e) {
            return;
        }
    }

    private void drawBitmap(final Canvas canvas) {
        // 如果bitmap回收了，则重新初始化
        if (mChecked == null || mChecked.isRecycled()) {
            mChecked = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.pager_point_select);
        }
        if (mUnChecked == null || mUnChecked.isRecycled()) {
            mUnChecked = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.pager_point_unselect);
        }
        // Each dot slot is 5 px wider than the dot bitmap. isEven is true when mCount is odd, and
        // then the middle dot sits on centerWidth; otherwise the gap between the two inner dots
        // does.
        int imgwidth = mChecked.getWidth() + 5;
        int countHalf = mCount / 2;
        int centerWidth = mWidth / 2;
        int x;
        boolean isEven = mCount % 2 != 0;

        // 中点左边的点
        for (int i = 0; i < countHalf; i++) {
            if (isEven) {
                // 奇数点
                x = (centerWidth - mGap * (countHalf - i)
                        - (countHalf - i - 1) * imgwidth) - (imgwidth / 2);
            } else {
                // 偶数点
                x = centerWidth - mGap * (countHalf - i - 1)
                        - (countHalf - i - 1) * imgwidth - (mGap / 2);
            }

            // Every left-hand position is moved one more slot width to the left.
            x = x - imgwidth;
            // 绘制点
            if (i == mLevel) {
                canvas.drawBitmap(mChecked, x, 0, mPaint);
            } else {
                canvas.drawBitmap(mUnChecked, x, 0, mPaint);
            }
        }
        // 处理中点(如果mCount为奇数)
        if (isEven) {
            x = centerWidth - imgwidth / 2;
            if (countHalf == mLevel) {
                canvas.drawBitmap(mChecked, x, 0, mPaint);
            } else {
                canvas.drawBitmap(mUnChecked, x, 0, mPaint);
            }
        }
        // 中点右边的点
        for (int i = isEven ? countHalf + 1 : countHalf; i < mCount; i++) {
            // Example for an even count of 4 with centerWidth 100, mGap 10 and slot 25: i = 2
            // gives x = 105 and i = 3 gives 140, a step of mGap plus one slot.
            if (isEven) {
                // 奇数
                x = centerWidth + mGap * (i - countHalf)
                        + (i - countHalf - 1) * imgwidth + imgwidth / 2;
            } else {
                // 偶数
                x = centerWidth + (i - countHalf) * mGap
                        + (i - countHalf) * imgwidth + (mGap / 2);
            }
            if (i == mLevel) {
                canvas.drawBitmap(mChecked, x, 0, mPaint);
            } else {
                canvas.drawBitmap(mUnChecked, x, 0, mPaint);
            }
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (!isNotNeedRefresh()) {
            drawBitmap();
            mOldCount = mCount;
            mOldLevel = mLevel;
        }
        if (mTmpBitmap != null) {
            // The strip's top is the measured height minus the strip height and
            // banner_pointer_margin_bottom; 200 − 21 − 16 gives 163.
            canvas.drawBitmap(mTmpBitmap, 0, getMeasuredHeight() - mHeight
                    - getContext().getResources().getDimension(R.dimen.banner_pointer_margin_bottom),
                    mPaint);
        }
    }

    /**
     * 回收资源.
     */
    public void recycle() {
        // 回收bitmap
        if (mChecked != null && !mChecked.isRecycled()) {
            // A null field makes drawBitmap(Canvas) decode the dot again on the next rebuild.
            mChecked.recycle();
            mChecked = null;
        }
        if (mUnChecked != null && !mUnChecked.isRecycled()) {
            mUnChecked.recycle();
            mUnChecked = null;
        }
        // With mTmpBitmap null, onDraw draws nothing until the count or position changes and
        // triggers a rebuild.
        if (mTmpBitmap != null && !mTmpBitmap.isRecycled()) {
            mTmpBitmap.recycle();
            mTmpBitmap = null;
        }

    }
}
