/*
 * Draws a small filled circle badge that is twice its radius on each side, with its radius, color
 * and isDefault flag taken from XML attributes or defaults. The constructor reads the attributes,
 * then applyLayout sets top-right FrameLayout params and a circular background. attachToTargetView
 * first detaches the badge and then places it over another view. It either joins the target's
 * existing FrameLayout parent or swaps a new FrameLayout into the target's slot, holding both the
 * target and the badge.
 */
package com.coloros.videoeditor.base.publics.push.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.main.R;

/**
 * @description : 红点view
 */

public class PointBadgeView extends View {


    private float radius = 0;
    private int color = 0;
    private boolean showByDefault = true;

    public PointBadgeView(Context context) {
        this(context, null);
    }

    public PointBadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public PointBadgeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PointBadgeView, defStyle, 0);
        try {
            // Radius falls back to the default dimen and color to the theme red; recycling in
            // finally frees the TypedArray even if a lookup throws.
            radius = typedArray.getDimensionPixelSize(R.styleable.PointBadgeView_radius, getResources().getDimensionPixelOffset(R.dimen.point_badge_radius_default));
            color = typedArray.getInt(R.styleable.PointBadgeView_color, getResources().getColor(R.color.video_editor_theme_red));
            showByDefault = typedArray.getBoolean(R.styleable.PointBadgeView_isDefault, true);
        } finally {
            typedArray.recycle();
        }
        applyLayout();

    }

    private void applyLayout() {
        // Params are replaced only when they are not already FrameLayout ones and isDefault is
        // true; wrap_content with right|top gravity pins the badge to the top-right corner once it
        // sits in a FrameLayout.
        if (!(getLayoutParams() instanceof FrameLayout.LayoutParams) && showByDefault) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
            setLayoutParams(layoutParams);
        }
        setBackground(color);
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces the size super chose with a square of side twice the radius, ignoring the
        // parent's specs; the cast applies before doubling, so a radius of 4.6 gives 8 by 8
        // pixels.
        setMeasuredDimension((int) radius * 2, (int) radius * 2);
    }

    public void setBackground(int color) {
        // A full 360-degree arc, filled, covers an oval inscribed in the view's bounds, which is a
        // circle because onMeasure keeps the view square; each call installs a new drawable.
        ArcShape shape = new ArcShape(0, -360);
        ShapeDrawable draw = new ShapeDrawable(shape);
        draw.getPaint().setColor(color);
        draw.getPaint().setAntiAlias(true);
        draw.getPaint().setStyle(Paint.Style.FILL);
        setBackground(draw);
    }

    public void attachToTargetView(View targetView, boolean isNew) {
        //先从布局中移除
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }

        if (null == targetView) {
            return;
        }

        //如果targetView的parent是FrameLayout,则选择添加直接省去新建流程
        if (targetView.getParent() instanceof FrameLayout && !isNew) {
            ((FrameLayout) targetView.getParent()).addView(this);
        } else {
            //新建FrameLayout,并在targetview的父布局中替换,完成添加
            if (targetView.getParent() instanceof ViewGroup) {
                ViewGroup parentContainer = (ViewGroup) targetView.getParent();
                // Index and layout params are read before removal so the new FrameLayout takes the
                // target's exact slot and size, and removal comes first because adding a view that
                // still has a parent throws IllegalStateException.
                int index = parentContainer.indexOfChild(targetView);
                parentContainer.removeView(targetView);
                FrameLayout badgeContainer = new FrameLayout(getContext());
                ViewGroup.LayoutParams lp = targetView.getLayoutParams();
                badgeContainer.setLayoutParams(lp);
                targetView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                parentContainer.addView(badgeContainer, index, lp);
                badgeContainer.addView(targetView);
                badgeContainer.addView(this);
            } else {
                if (targetView.getParent() == null) {
                    Debugger.logError("PointBadgeView", "attachToTargetView,ParentView is needed");
                    return;
                }
            }
        }
    }

    /**
     * Defaults to reusing a FrameLayout parent rather than wrapping the target in another one.
     */
    public void attachToTargetView(View targetView) {
        attachToTargetView(targetView, false);
    }
}
