/*
 * Sets up an EGL display, an RGBA8888 config, a GLES 2 context shared with the caller's context,
 * and a window surface over a given Surface, then draws textures onto that surface with a
 * GL2DCanvas. setup must run first, on the thread that will render, because it makes the context
 * current. Each render call draws one texture, stamps the frame with a presentation time and swaps
 * buffers. release destroys the surface and context and terminates the display.
 */
package com.coloros.videoeditor.camera.model.record;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.camera.model.preview.drawer.GL2DCanvas;

public class EGLHelper {
    private static final String TAG = "EGLHelper";

    private EGLDisplay display;
    private EGLConfig config;
    private EGLContext eglContext;
    private EGLSurface eglSurface;
    private GL2DCanvas canvas;
    private long lastTimestamp = -1;

    public void setup(Context context, EGLContext eglContext, int width, int height,
            Surface surface) {

        // The order is fixed: each step reads what the previous one stored in a field, so the
        // display comes first, then the config, then the context.
        initDisplay();

        chooseConfig(display);

        createContext(eglContext);

        //创建一个surface
        createSurface(surface);

        //绑定EGLSurface和EGLContext到当前线程中
        if (!EGL14.eglMakeCurrent(display, eglSurface, eglSurface, this.eglContext)) {
            throw new RuntimeException("egl make cur surface failed");
        }

        // The canvas compiles its program in its constructor, so it is created only after the
        // context is current.
        canvas = new GL2DCanvas(context);
        canvas.setViewport(width, height, 0, 0);
    }

    private void initDisplay() {
        //设置显示设备
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("get display failed");
        }

        // Passing null for the version arrays skips reporting the EGL major and minor versions.
        if (!EGL14.eglInitialize(display, null, 0, null, 1)) {
            throw new RuntimeException("EGL init failed");
        }
    }

    private void chooseConfig(EGLDisplay display) {
        // 设置显示属性
        int[] attributes = {
                EGL14.EGL_BUFFER_SIZE, 32,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_NONE
        };

        // 从系统中获取满足的EGL属性的显示配置
        EGLConfig[] configs = new EGLConfig[1];
        int[] configNum = new int[1];
        // Only one matching config is requested, and the first slot is used as the config.
        if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, configs.length, configNum,
                0)) {
            throw new RuntimeException("choose EGL config failed");
        }
        config = configs[0];
    }

    private void createContext(EGLContext eglContext) {
        //创建上下文
        int[] contexts = new int[]{
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL14.EGL_NONE
        };

        // Passing the caller's context as the share context lets textures created there be sampled
        // in this context.
        this.eglContext = EGL14.eglCreateContext(display, config, eglContext, contexts, 0);
        if (this.eglContext == EGL14.EGL_NO_CONTEXT) {
            throw new RuntimeException("create context failed");
        }
    }

    public void render(int textureId, long timestamp) {
        //绑定EGLSurface和EGLContext到当前线程中
        if (!EGL14.eglMakeCurrent(display, eglSurface, eglSurface, eglContext)) {
            throw new RuntimeException("egl make cur surface failed");
        }

        //渲染
        canvas.drawFrame(textureId);
        Debugger.logVerbose(TAG, "render: timestamp:" + timestamp);
        // lastTimestamp starts at -1, so the first frame logs a start and later frames log the gap
        // from the previous timestamp, for example about 33333333 ns at 30 fps.
        if (lastTimestamp <= -1) {
            Debugger.logVerbose(TAG, "render:  start:");
        } else {
            Debugger.logVerbose(TAG, "render:  gap:" + (timestamp - lastTimestamp));
        }
        lastTimestamp = timestamp;

        // Sets the frame's presentation time in nanoseconds before the swap, so the consumer of
        // the Surface receives that time with the frame.
        EGLExt.eglPresentationTimeANDROID(display, eglSurface, timestamp);

        //交换缓冲区
        EGL14.eglSwapBuffers(display, eglSurface);
    }

    public void createSurface(Surface surface) {
        //创建EGLSurface
        int[] surfaceAttr = new int[]{
                EGL14.EGL_NONE
        };

        eglSurface = EGL14.eglCreateWindowSurface(display, config, surface, surfaceAttr, 0);
        if (eglSurface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("egl create surface failed");
        }
    }

    public void release() {
        EGL14.eglDestroySurface(display, eglSurface);
        EGL14.eglMakeCurrent(display, eglSurface, eglSurface, eglContext);

        EGL14.eglDestroyContext(display, eglContext);
        EGL14.eglReleaseThread();
        EGL14.eglTerminate(display);
    }
}
