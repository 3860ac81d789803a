/*
 * Draws its image through a BitmapShader clipped to a circle (shape 0) or a rounded rectangle
 * (shape 1), with an optional black stroke. Each time a drawable is set, setupShader turns it into
 * a bitmap and a clamped shader. onDraw then scales and offsets that shader with a matrix and
 * fills the shape with it. For the circle, onMeasure makes the view square and stores the size and
 * radius that onDraw uses; for the rectangle, onSizeChanged builds the fill and border rectangles.
 */
package com.coloros.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.coloros.common.R;
import com.coloros.common.utils.ColorSupportUtil;
import com.coloros.common.utils.Debugger;

public class RoundImageView extends ImageView {

    /**
     * 0 draws a circle and 1 a rounded rectangle; onDraw draws nothing for any other value.
     */
    private int shapeType = 0;
    private Context context = null;
    private boolean hasBorder = false;
    private int roundRadius = 0;
    private RectF roundRect = null;
    private Paint fillPaint = null;
    private Paint borderPaint = null;
    private Matrix matrix = null;
    private BitmapShader shader = null;
    private int size = 0;
    private float radius = 0;
    private Bitmap bitmap = null;
    private RectF borderRect = null;
    /**
     * Read once at the end of construction, so later scale type changes are not seen by onDraw.
     */
    private ScaleType scaleType = ScaleType.FIT_CENTER;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        matrix = new Matrix();
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        this.context = context;
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(2);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.BLACK);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
        // The corner radius defaults to 1 dp converted to pixels.
        roundRadius = array.getDimensionPixelSize(R.styleable.RoundImageView_imageRadius,
                (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        shapeType = array.getInt(R.styleable.RoundImageView_imageShape, 0);
        hasBorder = array.getBoolean(R.styleable.RoundImageView_hasBorderStroke, false);
        setupShader(getDrawable());
        array.recycle();
        scaleType = getScaleType();
    }

    public void setHasBorder(boolean hasBorder) {
        this.hasBorder = hasBorder;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Content size inside the padding, used only by the rectangle's scale and by the crop
        // offset.
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        if (bitmap != null) {
            int bw = bitmap.getWidth();
            int bh = bitmap.getHeight();
            float scale = 1.0f;
            float dx = 0;
            float dy = 0;
            switch (shapeType) {
                case 0:
                    int min = Math.min(bw, bh);
                    // Scales the shorter bitmap side to the square's size: a 400x300 bitmap in a
                    // 200 px circle gives 200 / 300 = 0.667.
                    scale = size * 1.0f / min;
                    break;
                case 1:
                    float scaleX = vw * 1.0f / bw;
                    float scaleY = vh * 1.0f / bh;
                    // The larger of the two ratios makes the bitmap cover the whole content area
                    // and crops the other side.
                    scale = Math.max(scaleX, scaleY);
                    break;
                default:
                    break;
            }

            if (ScaleType.CENTER_CROP == scaleType) {
                boolean isWidthAbHeight = bw > bh;
                // Centers only along the longer bitmap side, and only when that side exceeds the
                // content size. With scale 0.667 and vw 200 as above, dx = (200 - 266.7) / 2 =
                // -33.3. Other scale types keep the bitmap at the top left.
                if (isWidthAbHeight && bw > vw) {
                    dx = (vw - bw * scale) / 2f;
                } else if (!isWidthAbHeight && bh > vh) {
                    dy = (vh - bh * scale) / 2f;
                }
            }

            matrix.setScale(scale, scale);
            matrix.postTranslate(dx, dy);
            if (shader != null) {
                shader.setLocalMatrix(matrix);
                fillPaint.setShader(shader);
            }
        }
        switch (shapeType) {
            case 0:
                if (hasBorder) {
                    // The circle is centred at (radius, radius) from the view's corner, not from
                    // the padding. The stroke sits half a pixel inside the fill edge.
                    canvas.drawCircle(radius, radius, radius, fillPaint);
                    canvas.drawCircle(radius, radius, radius - .5f, borderPaint);
                } else {
                    canvas.drawCircle(radius, radius, radius, fillPaint);
                }
                break;
            case 1:
                // Built here when onSizeChanged ran while the shape was not 1, for example after
                // setType switched to the rectangle.
                if (roundRect == null || borderRect == null) {
                    roundRect = new RectF(0, 0, getWidth(), getHeight());
                    borderRect = new RectF(1, 1, getWidth() - 1, getHeight() - 1);
                }
                if (hasBorder) {
                    canvas.drawPath(ColorSupportUtil.getRoundRectPath(roundRect, roundRadius), fillPaint);
                    canvas.drawPath(ColorSupportUtil.getRoundRectPath(roundRect, roundRadius), fillPaint);
                    // The border rectangle is inset 1 px on each side with a radius 1 px smaller,
                    // matching the 2 px stroke centred on that line.
                    canvas.drawPath(ColorSupportUtil.getRoundRectPath(borderRect, roundRadius - 1.0f), borderPaint);
                } else {
                    canvas.drawPath(ColorSupportUtil.getRoundRectPath(roundRect, roundRadius), fillPaint);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (shapeType == 1) {
            roundRect = new RectF(0, 0, getWidth(), getHeight());
            borderRect = new RectF(1, 1, getWidth() - 1, getHeight() - 1);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (shapeType == 0) {
            // Warns when both sides are non-zero and differ, then squares the view on the larger
            // side: 120 x 80 becomes 120 x 120 with radius 60.
            if (Math.min(getMeasuredHeight(), getMeasuredWidth()) != 0
                    && getMeasuredHeight() != getMeasuredWidth()) {
                Debugger.logWarn("RoundImageView",
                        "onMeasure, warning! w need equals to h, mType = " + shapeType
                        + ", mw = " + getMeasuredWidth() + ", mh = " + getMeasuredHeight());
            }
            size = Math.max(getMeasuredHeight(), getMeasuredWidth());
            radius = size / 2f;
            setMeasuredDimension(size, size);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        setupShader(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // A drawable loaded again from the same resource is passed to setupShader.
        setupShader(context.getDrawable(resId));
    }

    private void setupShader(Drawable newDrawable) {
        Drawable drawable = getDrawable();
        // If either drawable is null, the previous bitmap and shader are dropped, as for a view
        // that never had an image.
        if (drawable == null || newDrawable == null) {
            bitmap = null;
            shader = null;
            fillPaint.setShader(null);
            return;
        }
        // The drawable passed in is used when it differs from the one the ImageView holds.
        drawable = drawable == newDrawable ? drawable : newDrawable;
        bitmap = drawableToBitmap(drawable);
        if (bitmap != null) {
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        }
    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is used directly. Any other drawable is rendered once into
        // a new ARGB_8888 bitmap at its intrinsic size, which must be positive for createBitmap to
        // succeed.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int height = drawable.getIntrinsicHeight();
        int width = drawable.getIntrinsicWidth();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public void setType(int type) {
        // This only redraws; the square measurement for shape 0 applies from the next measure
        // pass.
        if (this.shapeType != type) {
            this.shapeType = type;
            invalidate();
        }
    }

    public void setRoundRadius(int roundRadius) {
        this.roundRadius = roundRadius;
        invalidate();
    }
}
