/*
 * Hands out one shared camera, created on first use, to one client at a time. connectUniqueCamera
 * runs on a new thread and delivers its result on the Android main thread. A busy flag guards the
 * shared instance: markIdle lets the next subscriber reuse it, and release closes it and clears
 * the slot so the next subscription builds a fresh one.
 */
package com.coloros.videoeditor.camera.enigne;

import android.content.Context;

import com.coloros.videoeditor.camera.enigne.api.IUniqueCamera;
import com.coloros.videoeditor.camera.enigne.api.UniqueCameraProxy;
import com.coloros.videoeditor.camera.enigne.impl.camera2Impl.Camera2Unit;
import com.coloros.videoeditor.camera.enigne.util.CameraLog;
import com.coloros.videoeditor.camera.enigne.util.CameraUtil;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * external Camera Api Engine
 *
 * obtain {@link #uniqueCamera} for camera command
 */
public class CameraEngine{

    // uniqueCamera
    public volatile static IUniqueCamera uniqueCamera = null;

    // busy state
    public volatile static boolean busy = false;

    /**
     * If a camera already exists and is busy, the subscriber gets an error. If it exists and is
     * idle, the subscriber gets it and the flag turns busy again. Otherwise a new proxy is built
     * and the result is emitted only once connect reports onConnected.
     */
    public static final Single<IUniqueCamera> connectUniqueCamera(final Context context) {
        return Single.create(new SingleOnSubscribe<IUniqueCamera>() {
            @Override
            public void subscribe(final SingleEmitter<IUniqueCamera> emitter) throws Exception {
                if (uniqueCamera != null) {
                    if (busy) {
                        emitter.onError(new Throwable("UniqueCamera isBusying"));
                    } else {
                        emitter.onSuccess(uniqueCamera);
                        markBusy();
                    }
                } else {

                    CameraUtil.initScreenSize(context);
                    // The flag is set before uniqueCamera is assigned. A subscriber that sees the
                    // new instance therefore also sees it as busy and fails fast instead of
                    // sharing a half-connected camera.
                    markBusy();
                    uniqueCamera = new UniqueCameraProxy(new Camera2Unit());
                    uniqueCamera.connect(context, new IUniqueCamera.UniqueCameraConnectListener() {

                        @Override
                        public void onConnected() {
                            CameraLog.debug("CameraEngine","connectUniqueCamera,onConnectSuccess");
                            markBusy();
                            emitter.onSuccess(uniqueCamera);
                        }
                    });
                }

            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    public static void markIdle() {
        busy = false;
    }

    public static void markBusy() {
        busy = true;
    }

    /**
     * After this the next connectUniqueCamera call builds and connects a new Camera2Unit rather
     * than failing as busy.
     */
    public static void release() {
        if (uniqueCamera != null){
            uniqueCamera.close();
        }
        uniqueCamera = null;

        markIdle();
    }
}
