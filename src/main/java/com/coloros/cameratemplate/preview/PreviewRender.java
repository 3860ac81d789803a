/*
 * Draws the camera preview on a GLSurfaceView's GL thread and, while recording, passes each drawn
 * texture to an encoder surface on a separate thread. The camera writes into the Surface from
 * createPreviewSurface. onFrameAvailable flags a frame and requests a render, and onDrawFrame
 * draws it through cameraCanvas into an intermediate texture, shows that with canvas2d and may
 * post it to the codec thread. Layout needs both preview and view sizes, so whichever of
 * onSurfaceChanged or createPreviewSurface runs second builds the texture and viewports. State
 * shared across threads is guarded by this object's lock.
 */
package com.coloros.cameratemplate.preview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.videoeditor.camera.enigne.util.CameraLog;
import com.coloros.videoeditor.camera.model.preview.ICameraPreview;
import com.coloros.videoeditor.camera.model.preview.drawer.CameraCanvas;
import com.coloros.videoeditor.camera.model.preview.drawer.GL2DCanvas;
import com.coloros.videoeditor.camera.model.record.EGLHelper;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PreviewRender implements SurfaceTexture.OnFrameAvailableListener, GLSurfaceView.Renderer {
    private final String tag = "PreviewRender";
    private final GLSurfaceView glView;
    private Context context;

    /**
     * One GL texture name that the SurfaceTexture is attached to for each draw; 0 or null means
     * not ready.
     */
    private int[] textureIds;
    private EGLHelper eglHelper;
    private CameraCanvas cameraCanvas;
    private GL2DCanvas canvas2d;
    /**
     * Kept across preview restarts so the camera keeps writing into the same Surface until
     * destroyPreviewSurface.
     */
    private SurfaceTexture surfaceTexture;
    private Surface previewSurface;
    private EGLContext eglContext;
    /**
     * Filled from the SurfaceTexture each frame and handed to cameraCanvas.
     */
    private volatile float[] transformMatrix = new float[16];
    /**
     * -1 marks an unknown size; layout code checks for values above 0 before using them.
     */
    private volatile int previewWidth = -1;
    private volatile int previewHeight = -1;
    private volatile int viewWidth = -1;
    private volatile int viewHeight = -1;

    private Handler codecHandler;
    private HandlerThread codecThread;
    /**
     * Set by onFrameAvailable and cleared when the surface or the drawers go away; isFrameReady
     * requires it.
     */
    private volatile boolean frameAvailable = false;
    private volatile boolean recording = false;
    /**
     * SurfaceTexture timestamp of the last drawn frame, reused as the recording frame time and in
     * dump file names.
     */
    private long timestamp = 0;

    // debug fps
    private int frameCount;
    private long fpsWindowStart;
    private int recordFrameCount;
    private long recordFpsWindowStart;

    public PreviewRender(GLSurfaceView glView) {
        this.glView = glView;
        context = this.glView.getContext();
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        CameraLog.debug(tag, "onSurfaceCreated");
        // surface恢复时，指示当前没有可以刷新
        frameAvailable = false;
        // Built here because their GL programs need the context that is current on this thread
        // now.
        cameraCanvas = new CameraCanvas(context);
        canvas2d = new GL2DCanvas(context);
        // Kept so createRecordSurface can pass the preview's GL context to the encoder's EGL
        // setup.
        eglContext = EGL14.eglGetCurrentContext();

        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        CameraLog.debug(tag, "onSurfaceChanged");
        // Locked because createPreviewSurface may set the preview size on another thread at the
        // same time.
        synchronized (this) {
            viewWidth = width;
            viewHeight = height;
            if (previewHeight > 0 && previewWidth > 0) {
                // The preview's height is matched against the view's width and its width against
                // the view's height. Taking the larger ratio makes the scaled image fit on both
                // axes: a 1920x1080 preview in a 1080x2340 view gives ratios 1.0 and 0.82, so max
                // is 1.0.
                float max = Math.max((float) previewHeight / viewWidth, (float) previewWidth / viewHeight);
                int startYOffset = 0;

                if (glView instanceof ICameraPreview) {
                    // 根据预览高度和视图高度进行换算屏幕显示Surface的宽高
                    startYOffset = ((ICameraPreview)glView).getStartYOffset();
                }

                // Continuing the example: 1080x1920 on screen.
                int screenSurfaceWidth = (int) (previewHeight / max);
                int screenSurfaceHeight = (int) (previewWidth / max);
                // Whatever height the image and startYOffset leave is the vertical offset: 2340 -
                // 1920 - 200 = 220 for a 200 px offset.
                int screenY = viewHeight - (int) (previewWidth / max) - startYOffset;

                CameraLog.debug(tag, "onSurfaceChanged,screenSurfaceWidth:" + screenSurfaceWidth + ", "
                        + "screenSurfaceHeight:" + screenSurfaceHeight + ", "
                        + "screenY:" + screenY + ", max:" + max + ", "
                        + "startYOffset:" + startYOffset + ", "
                        + "mViewWidth:" + viewWidth + ", mViewHeight:" + viewHeight);

                // glGenTextures needs the GL context current, which holds here in this callback.
                textureIds = new int[1];
                GLES20.glGenTextures(textureIds.length, textureIds, 0);

                // The camera pass draws at origin 0,0; only the screen pass uses the vertical
                // offset.
                cameraCanvas.setViewport(screenSurfaceWidth, screenSurfaceHeight, 0, 0);
                canvas2d.setViewport(screenSurfaceWidth, screenSurfaceHeight, 0, screenY);

                // 重置FPS统计
                fpsWindowStart = System.currentTimeMillis();
                recordFpsWindowStart = fpsWindowStart;
                frameCount = 0;
                recordFrameCount = frameCount;
            } else {
                Debugger.logError(tag, "onSurfaceChanged, preview has not init");
            }
        }
    }

    /**
     * 创建预览Surface
     *
     * @param previewSize 预览尺寸
     * @return Surface
     */
    public synchronized Surface createPreviewSurface(Size previewSize) {
        CameraLog.debug(tag, "createPreviewSurface");
        if (surfaceTexture == null) {
            CameraLog.debug(tag, "createPreviewSurface, createSurface");
            // Built detached from any GL texture, which is why onDrawFrame attaches and detaches
            // it for every frame.
            surfaceTexture = new SurfaceTexture(false);
            surfaceTexture.setOnFrameAvailableListener(this);
            previewSurface = new Surface(surfaceTexture);
        }

        // Stored before the view check so a later onSurfaceChanged can finish the layout if the
        // view is not sized yet.
        previewWidth = previewSize.getWidth();
        previewHeight = previewSize.getHeight();

        // Camera buffers take the requested preview size; the scaling for the screen happens only
        // in the viewports.
        surfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
        // Only once the view is sized; otherwise onSurfaceChanged lays things out when it arrives.
        if (viewWidth > 0 && viewHeight > 0) {
            int startYOffset = 0;

            if (glView instanceof ICameraPreview) {
                startYOffset = ((ICameraPreview) glView).getStartYOffset();
            }

            float max = Math.max((float) previewHeight / viewWidth, (float) previewWidth / viewHeight);
            int screenSurfaceWidth = (int) (previewHeight / max);
            int screenSurfaceHeight = (int) (previewWidth / max);
            int screenY = viewHeight - (int) (previewWidth / max) - startYOffset;

            CameraLog.debug(tag, "createPreviewSurface,screenSurfaceWidth:" + screenSurfaceWidth + ", "
                    + "screenSurfaceHeight:" + screenSurfaceHeight + ", "
                    + "max:" + max + ", "
                    + "screenY:" + screenY + ", "
                    + "startYOffset:" + startYOffset + ", "
                    + "mViewWidth:" + viewWidth + ", "
                    + "mViewHeight:" + viewHeight);

            // 在OpenGL线程中，创建textureViewId
            glView.queueEvent(() -> initCanvases(screenSurfaceWidth, screenSurfaceHeight, screenY));
        } else {
            CameraLog.error(tag, "createPreviewSurface,not init view");
        }

        return previewSurface;
    }

    /**
     * Runs on the GL thread and repeats the texture and viewport setup of onSurfaceChanged,
     * including the FPS window reset.
     */
    private void initCanvases(int screenSurfaceWidth, int screenSurfaceHeight, int screenY) {
        synchronized (PreviewRender.this) {
            textureIds = new int[1];
            GLES20.glGenTextures(textureIds.length, textureIds, 0);
            cameraCanvas.setViewport(screenSurfaceWidth, screenSurfaceHeight, 0, 0);
            canvas2d.setViewport(screenSurfaceWidth, screenSurfaceHeight, 0, screenY);

            fpsWindowStart = System.currentTimeMillis();
            recordFpsWindowStart = fpsWindowStart;
            frameCount = 0;
            recordFrameCount = frameCount;
        }

        CameraLog.debug(tag, "createPreviewSurface prepare x");
    }

    /**
     * 销毁预览Surface
     */
    public void destroyPreviewSurface() {
        // Releases under the lock so a draw in progress never uses a released SurfaceTexture.
        synchronized (this) {
            if (surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
            }
            if (previewSurface != null) {
                previewSurface.release();
                previewSurface = null;
            }
        }

        // Resetting the preview size makes the next onSurfaceChanged skip layout until a new
        // preview surface is created.
        frameAvailable = false;
        previewWidth = -1;
        previewHeight = -1;
        CameraLog.debug(tag, "destroyPreviewSurface");
    }

    /**
     * 释放绘制器
     */
    public void releaseDrawers() {
        synchronized (this) {
            if (cameraCanvas != null) {
                cameraCanvas.releaseProgram();
            }
            if (canvas2d != null) {
                canvas2d.releaseProgram();
            }
        }

        frameAvailable = false;
        // With the view size unknown, createPreviewSurface will not queue canvas setup until
        // onSurfaceChanged runs again.
        viewHeight = -1;
        viewWidth = -1;
    }

    /**
     * 当前是否有可刷新的Frame：1）有新的外部纹理数据 2）OpenGL的纹理Id为有效范围，才允许渲染
     *
     * @return 是否允许渲染
     */
    protected boolean isFrameReady() {
        synchronized (this) {
            // Texture names from glGenTextures are above 0, so 0 means the texture was never
            // created. The lock is re-entrant, so the call from onDrawFrame, which already holds
            // it, does not block.
            return surfaceTexture != null && textureIds != null && textureIds.length > 0 && textureIds[0] > 0
                    && frameAvailable;
        }
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        synchronized (this) {
            // 每次渲染前清屏，保证根据透明度显示 view 下层的背景界面效果
            GLES20.glClearColor(0, 0, 0, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            // Clearing before the check leaves the view transparent rather than stale when there
            // is nothing to draw.
            if (!isFrameReady()) {
                // 当没有可用刷新的帧时，直接返回
                return;
            }

            // Attach, update and detach happen within one draw because the SurfaceTexture is owned
            // by no GL context in between.
            surfaceTexture.attachToGLContext(textureIds[0]);
            surfaceTexture.updateTexImage();
            // getTimestamp is in nanoseconds and travels with the frame to the encoder.
            timestamp = surfaceTexture.getTimestamp();
            surfaceTexture.getTransformMatrix(transformMatrix);

            // 设置变换矩阵
            cameraCanvas.setMatrix(transformMatrix);
            // 绘制相机纹理
            int resultTextureId = cameraCanvas.drawFrame(textureIds[0]);
            // Reads the intermediate texture after the camera pass, at cameraCanvas's size, before
            // it is shown.
            if (PreviewUtils.dumpEnabled) {
                PreviewUtils.saveFrame(resultTextureId,cameraCanvas.getWidth(),
                        cameraCanvas.getHeight(), FileUtil.getExternalFilesDirPath(),
                        "preview" + timestamp + ".png");
            }
            // 后解绑
            surfaceTexture.detachFromGLContext();

            // 绘制到屏幕
            canvas2d.drawFrame(resultTextureId);

            // Debug
            frameCount++;
            // Counts frames in windows of at least 1000 ms and restarts the count at each window.
            long now = System.currentTimeMillis();
            if (now - fpsWindowStart >= 1000L) {
                frameCount = 0;
                fpsWindowStart = now;
            }

            // Also needs eglHelper, so frames drawn before createRecordSurface finishes or after
            // stopRecording releases it are skipped.
            if (recording && eglHelper != null) {
                final long frameTimestamp = timestamp;
                // The texture id and timestamp are captured for the codec thread, which takes the
                // same lock so it does not render while the GL thread changes shared state.
                codecHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (PreviewRender.this) {
                            if (eglHelper != null) {
                                eglHelper.render(resultTextureId, frameTimestamp);
                                // Debug
                                recordFrameCount++;
                                long recordNow = System.currentTimeMillis();
                                if (recordNow - recordFpsWindowStart >= 1000L) {
                                    recordFrameCount = 0;
                                    recordFpsWindowStart = recordNow;
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Only sets the flag; the draw itself happens later on the GL thread through
        // requestRender.
        if (!frameAvailable) {
            frameAvailable = true;
        }
        // 会驱动 gl 在子线程绘制
        glView.requestRender();
    }

    /**
     * 停止录像
     */
    public void stopRecording() {
        // Cleared first so onDrawFrame stops posting frames; the release is queued behind render
        // tasks already posted, because one handler runs its tasks in order.
        recording = false;

        if (codecHandler != null) {
            codecHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (eglHelper != null) {
                        eglHelper.release();
                        eglHelper = null;
                    }
                }
            });
        }
    }

    /**
     * 设置录像
     * 如果处于录像模式，才进行渲染
     *
     * @param recording 是否录像
     */
    public synchronized void setRecordingState(boolean recording) {
        CameraLog.debug(tag, "changeRecordingState mRecording: " + this.recording + ",-->" + recording);
        this.recording = recording;
    }

    /**
     * 创建录像Surface
     *
     * @param recordSurface 录像surface
     */
    public void createRecordSurface(Surface recordSurface) {
        // A previous encoder thread is told to quit once its queued tasks are done before a new
        // one is created.
        if (codecThread != null) {
            codecThread.quitSafely();
        }

        // Blocks the caller until the codec thread has set up EGL and turned recording on, so the
        // first frame after return can be encoded.
        ConditionVariable conditionVariable = new ConditionVariable();
        codecThread = new HandlerThread("elgCodec");
        codecThread.start();
        codecHandler = new Handler(codecThread.getLooper());

        codecHandler.post(new Runnable() {
            @Override
            public void run() {
                eglHelper = new EGLHelper();
                // 旋转90，宽、高对调
                int width = previewHeight;
                int height = previewWidth;
                eglHelper.setup(glView.getContext(), eglContext, width, height, recordSurface);
                recording = true;
                conditionVariable.open();
                CameraLog.debug(tag, "createRecordSurface, initEgl x");
            }
        });

        // Waits with no timeout; it returns only when the posted setup reaches open().
        conditionVariable.block();
    }
}
