/*
 * Camera preview view: it sets up a PreviewRender on an OpenGL ES 2.0 GLSurfaceView that redraws
 * only on request, and implements ICameraPreview by passing preview-surface, recording and layout
 * calls to that renderer. The camera side gets its Surface through createSurface, and recording is
 * started by setRecordOutput and stopped by stop. Touch-down positions go to an optional listener,
 * which is how taps reach the rest of the camera code.
 */
package com.coloros.cameratemplate.preview;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Size;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.camera.R;
import com.coloros.videoeditor.camera.enigne.util.CameraLog;
import com.coloros.videoeditor.camera.model.preview.ICameraPreview;

public class PreviewSurfaceView extends GLSurfaceView implements View.OnTouchListener, ICameraPreview {
    private final String tag = "PreviewSurfaceView";
    private PreviewRender renderer;
    private OnSurfaceTouchListener touchListener;
    private int flags = 0;
    private int retryCount = 0;

    public PreviewSurfaceView(Context context) {
        super(context);
        initView();
    }

    public PreviewSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // 设置上下文为 OpenGL 2.0 版本
        setEGLContextClientVersion(2);
        renderer = new PreviewRender(this);
        setRenderer(renderer);
        // 按需渲染，由新的预览帧驱动
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        setOnTouchListener(this);
    }

    @Override
    public Surface createSurface(Size previewSize) {
        return renderer.createPreviewSurface(previewSize);
    }

    @Override
    public void surfaceCreated(final SurfaceHolder previewHolder) {
        super.surfaceCreated(previewHolder);
    }

    @Override
    public void destroyPreviewSurface() {
        CameraLog.debug(tag, "destroyPreviewSurface");
        renderer.destroyPreviewSurface();
    }

    /**
     * Frames are drawn on demand as the camera delivers them; this asks for the next one.
     */
    @Override
    public void start() {
        requestRender();
    }

    @Override
    public void stop() {
        // Only ends recording; the preview keeps drawing.
        renderer.stopRecording();
    }

    @Override
    public void setRecording(boolean recording) {
        renderer.setRecordingState(recording);
    }

    @Override
    public void setRecordOutput(Surface surface) {
        renderer.createRecordSurface(surface);
    }

    @Override
    public int getStartYOffset() {
        // Status bar height plus the camera setting bar height; PreviewRender subtracts this when
        // placing the image vertically.
        return ScreenUtils.getStatusBarHeight() + getResources().getDimensionPixelOffset(R.dimen.camera_setting_height);
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder previewHolder) {
        CameraLog.debug(tag, "surfaceDestroyed");
        // After the base class handles the surface loss, the renderer forgets the view size so
        // layout waits for the next onSurfaceChanged.
        super.surfaceDestroyed(previewHolder);
        renderer.releaseDrawers();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 事件按下
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            CameraLog.debug(tag, "onTouch, x : " + event.getX() + "; y : " + event.getY());

            if (touchListener != null) {
                touchListener.onSurfaceTouch(event.getX(), event.getY());
            }
        }
        // Returns true for every event, so this view consumes the whole gesture.
        return true;
    }

    /**
     * 设置触摸监听器
     *
     * @param listener 触摸监听器
     */
    public void setTouchListener(OnSurfaceTouchListener listener) {
        touchListener = listener;
    }

    /**
     * 定义一个 Surface 的touch监听器
     */
    public interface OnSurfaceTouchListener {
        /**
         * 触摸屏幕回调
         *
         * @param x x 坐标
         * @param y y 坐标
         */
        void onSurfaceTouch(float x, float y);
    }
}
