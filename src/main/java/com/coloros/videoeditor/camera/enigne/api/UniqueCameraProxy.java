/*
 * Forwards each IUniqueCamera call unchanged to the wrapped delegate and adds no behavior of its
 * own. CameraEngine wraps a Camera2Unit in it.
 */
package com.coloros.videoeditor.camera.enigne.api;

import android.content.Context;
import android.os.Handler;

import com.coloros.videoeditor.camera.enigne.api.callback.UniqueCameraStateCallback;

/**
 * UniqueCamera ProxyWrapper
 */
public final class UniqueCameraProxy implements IUniqueCamera {

    private IUniqueCamera delegate = null;

    /**
     * The delegate must be non-null. Nothing here checks it, so a null delegate fails with a
     * NullPointerException on the first forwarded call.
     */
    public UniqueCameraProxy(final IUniqueCamera delegate) {
        this.delegate = delegate;
    }

    @Override
    public void connect(final Context context, final UniqueCameraConnectListener connectListener) {
         this.delegate.connect(context, connectListener);
    }

    @Override
    public void close() {
        this.delegate.close();
    }

    @Override
    public CameraRepository getRepository() {
        return this.delegate.getRepository();
    }

    @Override
    public void addStateCallback(final String CameraId, UniqueCameraStateCallback callback, final Handler handler) {
        this.delegate.addStateCallback(CameraId, callback, handler);
    }
}
