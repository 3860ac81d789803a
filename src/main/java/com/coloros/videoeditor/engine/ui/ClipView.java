package com.coloros.videoeditor.engine.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.view.View;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.ScreenUtils;

/**
 * ClipView, clips to a rounded rect, then draws through IClipViewDraw
 */
public class ClipView extends View {
    /**
     * Computed once at class load from the app context, which must already exist when ClipView is
     * first loaded.
     */
    public static final int leftInset = ScreenUtils.dpToPx(
            AppUtil.getInstance().getAppGlobal().getAppContext(), 2.0F);
    private static final int defaultCornerRadius = ScreenUtils.dpToPx(
            AppUtil.getInstance().getAppGlobal().getAppContext(), 4.0F);
    private int cornerRadius = defaultCornerRadius;
    private Path clipPath;
    private IClipViewDraw drawer;
    private ClipViewWrapper wrapper;

    public ClipView(Context context) {
        super(context);
        initClipPath();
    }

    /**
     * init clip path
     */
    private void initClipPath() {
        if (clipPath == null) {
            clipPath = new Path();
        }
    }

    /**
     * set corners' corner radius
     * @param corner corner radius
     */
    public void setCorner(int corner) {
        cornerRadius = corner;
    }

    /**
     * bind the drawer and its wrapper
     * @param drawer draws the clip content
     * @param wrapper wrapper passed to the drawer
     */
    public void bindDrawer(IClipViewDraw drawer, ClipViewWrapper wrapper) {
        this.drawer = drawer;
        this.wrapper = wrapper;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        clipPath.reset();
        // The inset shrinks with zoom but never exceeds 2 dp; for example, 6 px at scale 0.5 gives
        // 3.
        int leftCorner = (int) Math.min(leftInset,
                leftInset * ZoomUtil.getInstance().getScale());
        // Rebuilt on each draw because the canvas size and zoom can change between frames.
        clipPath.addRoundRect(leftCorner, 0, canvas.getWidth() - leftCorner,
                (float) canvas.getHeight(), cornerRadius, cornerRadius, Path.Direction.CW);
        // Clipping is set before the drawer runs, so its output stays inside the rounded rect.
        canvas.clipPath(clipPath);
        if (drawer != null) {
            drawer.drawClip(canvas, wrapper);
        }
    }
}
