/*
 * Creates a SurfaceTexture bound to a given GL texture name and a Surface over it. Each
 * frame-available event is forwarded to native code through a stored pointer, on a handler thread
 * that belongs to this instance. The mSurface monitor serializes that callback against release.
 * The volatile released flag lets the callback and updateTexImage skip work after release.
 * updateTexImage latches the newest frame and its transform matrix, returning 0 on success or
 * after release, and -1 when the update throws.
 */
package com.heytap.heymedia.util;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.heytap.heymedia.player.log.Logger;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 内部构造SurfaceTexture，Native层持有Surface。使用完后，线程安全地释放SurfaceTexture和Surface。
 * release与setOnFrameAvailableListener的回调运行在不同线程，回调时资源可能已被释放，因此以mSurface加锁。
 */
public class SurfaceWrapper {
    /**
     * Gives each callback thread a distinct name suffix: hm-dec-cb0, hm-dec-cb1 and so on.
     */
    private static final AtomicInteger ID = new AtomicInteger(0);

    public final SurfaceTexture mSurfaceTexture;
    public final Surface mSurface;
    private final float[] mTexMat = new float[16];

    private volatile boolean released = false; // 防范：onFrame回调线程mSurfaceTexture已经被释放
    private final long mCallbackNativePtr; // 内部实现了onFrameAvailable，主要是通知C++层有帧数据
    private final Handler handler;  // 回调handler

    /**
     * 构造Surface。
     *
     * @param callbackNativePtr 用于回调C++层用于通知有新帧数据，仅仅通知
     * @param texName           纹理名称
     */
    public SurfaceWrapper(long callbackNativePtr, int texName) {
        mSurfaceTexture = new SurfaceTexture(texName);
        mSurface = new Surface(mSurfaceTexture);

        mCallbackNativePtr = callbackNativePtr;

        // Each wrapper starts its own thread, and release quits its looper.
        HandlerThread thread = new HandlerThread("hm-dec-cb" + ID.getAndIncrement());
        thread.start();
        handler = new Handler(thread.getLooper());
        mSurfaceTexture.setOnFrameAvailableListener(surfaceTexture -> {
            // Holding the lock across the check and the native call means release cannot free the
            // surfaces between them.
            synchronized (mSurface) {
                if (released) {
                    return;
                }
                nativeOnFrameAvailable(mCallbackNativePtr);
            }
        }, handler);
    }

    public void release() {
        // mSurface object is the real lock to avoid crash
        synchronized (mSurface) {
            if (!released) {
                // The flag is set before the surfaces are freed. Any callback that gets the lock
                // afterwards returns without calling native code.
                released = true;
                mSurfaceTexture.release();
                mSurface.release();

                // Quitting the looper ends the thread and drops any frame callbacks still queued.
                // A second release does nothing because of the flag.
                handler.getLooper().quit();
            }

        }
    }

    public int updateTexImage() {
        // After release the call does nothing and reports success as 0.
        if (released) {
            return 0;
        }
        try {
            mSurfaceTexture.updateTexImage();
            // Copies the 4x4 texture transform of the frame just latched into mTexMat, overwriting
            // the previous one.
            mSurfaceTexture.getTransformMatrix(mTexMat);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("SurfaceWrapper", "update tex image failed: " + e);
            return -1;
        }
    }

    private native void nativeOnFrameAvailable(long nativePtr);

    public static native void nativeInit();
}
