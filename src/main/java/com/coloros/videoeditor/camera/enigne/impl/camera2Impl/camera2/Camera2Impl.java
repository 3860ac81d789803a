/*
 * Wraps one Camera2 device and turns its asynchronous open, close, session setup and
 * first-preview-frame steps into blocking calls. Each blocking method closes a ConditionVariable,
 * issues the framework call, then blocks until the matching callback opens it again. Calls are
 * expected in the order openCamera, createSession, startRepeating, then takePicture, with
 * closeOldSession and closeCamera tearing things down. createSession records one
 * OutputConfiguration per surface in an insertion-ordered map, and startRepeating and takePicture
 * later search that map by surface key to pick their targets. Repeating-request events go to the
 * preview callback and still-capture events go to the capture callback; device errors and
 * disconnects open every lock.
 */
package com.coloros.videoeditor.camera.enigne.impl.camera2Impl.camera2;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.OutputConfiguration;
import android.os.ConditionVariable;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;

import com.coloros.videoeditor.camera.enigne.api.CameraParameter;
import com.coloros.videoeditor.camera.enigne.api.CameraUsingSurface;
import com.coloros.videoeditor.camera.enigne.impl.camera2Impl.cameraCase.CaptureCameraCase;
import com.coloros.videoeditor.camera.enigne.impl.camera2Impl.cameraCase.CaseSessionConfig;
import com.coloros.videoeditor.camera.enigne.impl.camera2Impl.cameraCase.VideoCameraCase;
import com.coloros.videoeditor.camera.enigne.util.CameraLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Camera2Impl implements ICamera2 {
    private static final String TAG = "Camera2Impl";
    private Context context;
    private final int cameraId;
    /**
     * Closed before opening or closing the device, and opened by onOpened, onClosed or resetLocks;
     * openCamera and closeCamera block on it.
     */
    private final ConditionVariable cameraOpenLock = new ConditionVariable();
    /**
     * Opened by both onConfigured and onConfigureFailed, so createSession returns in either
     * outcome; captureSession is only replaced on success.
     */
    private final ConditionVariable sessionConfigLock = new ConditionVariable();
    /**
     * Held closed by the first startRepeating of a session until checkFirstRepeating sees a result
     * for that request.
     */
    private final ConditionVariable firstRepeatingLock = new ConditionVariable();
    /**
     * Serialises closeOldSession and stopRepeating around the shared captureSession.
     */
    private final Object lock = new Object();
    /**
     * Written from device callbacks, which run on the handler given to openCamera, and read by the
     * calling threads.
     */
    private volatile CameraDevice cameraDevice = null;
    private CameraCaptureSession captureSession = null;

    /**
     * Created by createSession from the session-mode template; every startRepeating adds targets
     * and settings to this same builder, and closeOldSession drops it.
     */
    private CaptureRequest.Builder requestBuilder = null;
    /**
     * Keys are the surfaces handed to createSession, in their list order; values are the
     * configurations given to the session. An equal key seen twice keeps only the later
     * configuration.
     */
    private LinkedHashMap<CameraUsingSurface, OutputConfiguration> outputConfigurations
            = new LinkedHashMap<>();

    /**
     * Last flash mode passed to setFlashMode, starting as off; takePicture applies it again to
     * each still capture so the photo follows the preview's flash setting.
     */
    private volatile Integer flashMode = CaptureRequest.FLASH_MODE_OFF;
    /**
     * Overwritten from each completed preview result; becomes null if a result lacks the key.
     */
    private volatile Integer afMode = CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
    private volatile Integer aeMode = CaptureRequest.CONTROL_AE_MODE_ON;
    /**
     * hashCode of the first repeating request built in a session; checkFirstRepeating compares
     * incoming results against it and resets it to 0 once matched.
     */
    private int repeatingRequestHash = 0;
    /**
     * Once true, startRepeating no longer waits for a frame; closeCamera and closeOldSession reset
     * it so the next session waits again.
     */
    private boolean firstRepeatingArrived = false;
    //拍照请求
    private Camera2Request request = null;
    private CameraParameter parameter = null;
    /**
     * takePicture stores its handler here and posts failure notifications to it.
     */
    private Handler handler = null;
    /**
     * Outside listeners set through setCallbacks; the internal callbacks forward to them only when
     * they are non-null.
     */
    private CameraDevice.StateCallback deviceStateCallback;
    private CameraCaptureSession.StateCallback sessionStateCallback;
    private Camera2PreviewCallBack previewCallback;
    /**
     * Receives still-capture events; set by setCaptureCallback and replaced by each takePicture
     * with the request's own callback.
     */
    private CaptureCameraCase.CaptureCaseCallback captureCallback;
    private VideoCameraCase.VideoRecordingCallback videoRecordingCallback;
    private CaseSessionConfig sessionConfig;
    /**
     * Internal device listener that records the CameraDevice and releases the open/close wait
     * before any forwarding.
     */
    private CameraDevice.StateCallback deviceCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            // The device is stored before the lock opens, so openCamera's caller sees it as soon
            // as block returns.
            cameraDevice = camera;
            cameraOpenLock.open();
            CameraLog.error(TAG, "onOpened, id:" + cameraId);
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // Opens every lock so a thread blocked in openCamera, createSession or startRepeating
            // returns instead of waiting on a device that is gone.
            resetLocks();
            if (null != deviceStateCallback) {
                deviceStateCallback.onDisconnected(camera);
            }
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            CameraLog.error(TAG, "onError errorCode: " + error);
            // Clearing the device makes getCameraId return -1 and makes closeCamera skip the close
            // call.
            cameraDevice = null;
            resetLocks();
            if (null != deviceStateCallback) {
                deviceStateCallback.onError(camera, error);
            }
        }

        @Override
        public void onClosed(CameraDevice camera) {
            CameraLog.error(TAG, "onClosed cameraId: " + cameraId);
            cameraDevice = null;
            // This is what lets closeCamera return after calling cameraDevice.close().
            cameraOpenLock.open();
        }
    };

    /**
     * Passed to capture() in takePicture, so it reports still-capture events; each one goes to
     * captureCallback when one is set.
     */
    private CameraCaptureSession.CaptureCallback repeatingCaptureCallback =
            new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureStarted(CameraCaptureSession session,
                                             CaptureRequest request, long timestamp,
                                             long frameNumber) {
                    if (null != captureCallback) {
                        captureCallback.onCaptureStarted(request, timestamp, frameNumber);
                    }
                }

                @Override
                public void onCaptureCompleted(CameraCaptureSession session,
                                               CaptureRequest request, TotalCaptureResult result) {
                    if (null != captureCallback) {
                        captureCallback.onCaptureCompleted(request, result);
                    }
                }

                @Override
                public void onCaptureFailed(CameraCaptureSession session,
                                            CaptureRequest request, CaptureFailure failure) {
                    if (null != captureCallback) {
                        captureCallback.onCaptureFailed(request, failure);
                    }
                }

                @Override
                public void onCaptureProgressed(CameraCaptureSession session,
                                                CaptureRequest request, CaptureResult partialResult) {
                    if (null != captureCallback) {
                        captureCallback.onCaptureProgressed(request, partialResult);
                    }
                }

                @Override
                public void onCaptureSequenceCompleted(CameraCaptureSession session,
                                                       int sequenceId, long frameNumber) {

                    if (null != captureCallback) {
                        captureCallback.onCaptureSequenceCompleted(sequenceId, frameNumber);
                    }
                }

                @Override
                public void onCaptureSequenceAborted(CameraCaptureSession session,
                                                     int sequenceId) {
                    if (null != captureCallback) {
                        captureCallback.onCaptureSequenceAborted(sequenceId);
                    }
                }

                @Override
                public void onCaptureBufferLost(CameraCaptureSession session,
                                                CaptureRequest request, Surface target,
                                                long frameNumber) {
                    if (null != captureCallback) {
                        captureCallback.onCaptureBufferLost(request, target, frameNumber);
                    }
                }

            };

    /**
     * Internal session listener that stores the configured session and releases createSession
     * before forwarding to sessionStateCallback.
     */
    private CameraCaptureSession.StateCallback sessionCallback =
            new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // Stored before the lock opens so createSession's caller can use
                    // captureSession right away.
                    captureSession = session;
                    sessionConfigLock.open();
                    CameraLog.error(TAG, "onConfigured");
                    if (null != sessionStateCallback) {
                        sessionStateCallback.onConfigured(session);
                    }
                }


                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    // If configuration fails, captureSession stays as it was; after
                    // closeOldSession that is null, and startRepeating then returns false.
                    sessionConfigLock.open();
                    CameraLog.error(TAG, "onConfigureFailed");
                    if (null != sessionStateCallback) {
                        sessionStateCallback.onConfigureFailed(session);
                    }
                }

                @Override
                public void onReady(CameraCaptureSession session) {
                    CameraLog.verbose(TAG, "onReady");
                    if (null != sessionStateCallback) {
                        sessionStateCallback.onReady(session);
                    }
                    CameraLog.verbose(TAG, "onReady");
                }

                @Override
                public void onActive(CameraCaptureSession session) {
                    if (null != sessionStateCallback) {
                        sessionStateCallback.onActive(session);
                    }
                }

                @Override
                public void onCaptureQueueEmpty(CameraCaptureSession session) {
                    if (null != sessionStateCallback) {
                        sessionStateCallback.onCaptureQueueEmpty(session);
                    }
                }


                @Override
                public void onSurfacePrepared(CameraCaptureSession session, Surface surface) {
                    if (null != sessionStateCallback) {
                        sessionStateCallback.onSurfacePrepared(session, surface);
                    }
                }
            };

    /**
     * getCameraId reports the id stored here, while openCamera opens and logs the id passed to it.
     */
    public Camera2Impl(Context context, int cameraId) {
        this.context = context;
        this.cameraId = cameraId;
    }

    /**
     * Blocks the calling thread until onOpened, onClosed, onError or onDisconnected opens
     * cameraOpenLock. Because the callbacks run on the given handler, calling this on that
     * handler's own thread would never return. If the camera service is unavailable, it logs and
     * returns without opening anything; exceptions from CameraManager.openCamera reach the caller.
     */
    @Override
    public void openCamera(int cameraId, Handler handler) throws CameraAccessException,
            SecurityException {
        CameraManager cameraManager = (CameraManager) context
                .getSystemService(Context.CAMERA_SERVICE);
        if (null == cameraManager) {
            CameraLog.error(TAG, "openCamera fail, null == cameraManager, id:" + cameraId);
            return;
        }
        CameraLog.error(TAG, "openCamera, start cameraId: " + cameraId);
        // The lock may still be open from an earlier open or close, and block would then return at
        // once.
        cameraOpenLock.close();
        cameraManager.openCamera(String.valueOf(cameraId),
                deviceCallback, handler);
        cameraOpenLock.block();
    }

    @Override
    public void release() {

    }

    /**
     * With a device held, blocks until onClosed or an error opens the lock; with none, it only
     * resets the first-frame flag.
     */
    @Override
    public void closeCamera() {
        if (null != cameraDevice) {
            CameraLog.error(TAG, "closeCamera");
            cameraOpenLock.close();
            cameraDevice.close();
            cameraOpenLock.block();
        }
        // Reset so that startRepeating waits for the first frame again after a reopen.
        firstRepeatingArrived = false;
    }

    /**
     * Rebuilds the output map and the request builder, then blocks until the session is configured
     * or fails. Requires an open device, since cameraDevice is used without a check.
     */
    @Override
    public void createSession(CaseSessionConfig sessionConfig, CameraParameter parameter, Handler
            handler) throws Exception {
        CameraLog.info(TAG, "createSession start");
        List<CameraUsingSurface> surfaceList = sessionConfig.getSurfaces();
        // Only a null list is rejected; an empty list is not checked here.
        if (null == surfaceList) {
            throw new IllegalArgumentException("createSession,no valid surface");
        }
        this.sessionConfig = sessionConfig;
        outputConfigurations.clear();
        OutputConfiguration outputConfiguration = null;
        for (CameraUsingSurface cameraUsingSurface : surfaceList) {
            // The preview surface may not exist yet; in that case a deferred configuration is made
            // from its size and surface class, and startRepeating later attaches the real surface
            // and finalizes it.
            if (cameraUsingSurface.getSurfaceKey().equals("surface_for_preview")) {
                if (cameraUsingSurface.getSurface() != null) {
                    outputConfiguration = new OutputConfiguration(cameraUsingSurface
                            .getSurface());
                } else {
                    outputConfiguration = new OutputConfiguration(cameraUsingSurface
                            .getSurfaceSize(), CameraUsingSurface.getSurfaceClass
                            (cameraUsingSurface.getSurfaceType()));
                }
            } else {
                // All other surfaces must already have a Surface at this point.
                outputConfiguration = new OutputConfiguration(cameraUsingSurface
                        .getSurface());
            }
            outputConfigurations.put(cameraUsingSurface, outputConfiguration);
        }
        // The config's session mode is used as the request template.
        requestBuilder = cameraDevice.createCaptureRequest(sessionConfig.getSessionMode());
        if (null != parameter) {
            // A parameter the builder rejects is only logged, so session creation still goes
            // ahead.
            try {
                parameter.applyTo(requestBuilder);
            } catch (IllegalArgumentException e) {
                CameraLog.error(TAG, e.getMessage());
            }
        }
        // Closed right before the call so block waits for this session's callback and not an
        // earlier opening.
        sessionConfigLock.close();
        cameraDevice.createCaptureSessionByOutputConfigurations(new ArrayList<OutputConfiguration>
                (outputConfigurations.values()), sessionCallback, handler);
        CameraLog.error(TAG, "createSession X");
        // Released by onConfigured, onConfigureFailed or resetLocks; the same handler-thread
        // caveat as openCamera applies.
        sessionConfigLock.block();
    }


    /**
     * Closes the session and drops the builder; startRepeating then returns false until
     * createSession runs again.
     */
    @Override
    public void closeOldSession() {
        CameraLog.error(TAG, "closeOldSession start");
        synchronized (lock) {
            if (null != captureSession) {
                captureSession.close();
                captureSession = null;
            }
            requestBuilder = null;
            firstRepeatingArrived = false;
        }
    }


    /**
     * Stops the repeating (preview) request of the current session, if any.
     */
    @Override
    public void stopRepeating() {
        synchronized (lock) {
            if (null != captureSession) {
                try {
                    captureSession.stopRepeating();
                } catch (CameraAccessException | IllegalStateException e) {
                    CameraLog.error(TAG, "stopRepeating failed: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Returns false when there is no session, no preview entry, or still no preview surface.
     * Returns true once the repeating request is sent; on the first call of a session, it also
     * waits until that request's first result or failure arrives.
     */
    @Override
    public boolean startRepeating(Camera2Request request, CameraParameter parameter, Handler
            handler) {
        CameraLog.verbose(TAG, "setRepeating");
        try {
            if (null == captureSession) {
                return false;
            }
            List<OutputConfiguration> newOutputConfigs = new ArrayList<>();
            Collection<Surface> surfaceCollection = new ArrayList<>();
            Set<Map.Entry<CameraUsingSurface, OutputConfiguration>> outputConfigurationSet =
                    outputConfigurations.entrySet();
            // 添加preview surface
            CameraUsingSurface previewCameraUsingSurface = findSurfaceByUsage("surface_for_preview");
            if (null == previewCameraUsingSurface) {
                return false;
            }
            OutputConfiguration previewOutputConfiguration = outputConfigurations.get
                    (previewCameraUsingSurface);
            if (null == previewOutputConfiguration) {
                return false;
            }
            // Handles the deferred preview case: the surface is attached if it now exists, and the
            // configuration is queued for finalizing. For example, a configuration created from a
            // size only gets its surface on the first call with one; later calls find getSurface
            // non-null and skip this step.
            if (previewOutputConfiguration.getSurface() == null) {
                if (previewCameraUsingSurface.getSurface() != null) {
                    previewOutputConfiguration.addSurface(previewCameraUsingSurface.getSurface());
                }
                newOutputConfigs.add(previewOutputConfiguration);
            }
            if (null == previewOutputConfiguration.getSurface()) {
                return false;
            }
            requestBuilder.addTarget(previewOutputConfiguration.getSurface());
            surfaceCollection.add(previewOutputConfiguration.getSurface());
            Size previewSize = previewCameraUsingSurface.getSurfaceSize();
            // Finalize only when a deferred configuration has just been given its surface.
            if (newOutputConfigs.size() > 0) {
                captureSession.finalizeOutputConfigurations(newOutputConfigs);
            }

            // The tag travels with the built request, so result callbacks can recognise which
            // Camera2Request it came from.
            if (null != request) {
                requestBuilder.setTag(request);
            }


            if (null != parameter) {
                parameter.applyTo(requestBuilder);
                // Routed through setFlashMode so the matching AE mode is also set and the mode is
                // remembered for takePicture.
                if (parameter.hasKey(CaptureRequest.FLASH_MODE)) {
                    setFlashMode(parameter.getValue(CaptureRequest.FLASH_MODE).intValue(), requestBuilder);
                }
            }
            CaptureRequest request2Config = requestBuilder.build();
            // The lock is closed and the hash recorded before setRepeatingRequest, so a result
            // that arrives at once is still matched.
            if (!firstRepeatingArrived) {
                firstRepeatingLock.close();
                repeatingRequestHash = request2Config.hashCode();
            }
            captureSession.setRepeatingRequest(request2Config, previewCaptureCallback, handler);
            if (!firstRepeatingArrived) {
                // Waits for checkFirstRepeating or resetLocks; later calls in the same session
                // return without waiting.
                firstRepeatingLock.block();
            }
            return true;
        } catch (IllegalStateException e) {
            CameraLog.error(TAG, "setRepeating,IllegalStateException：" + e.getMessage());
            return false;
        } catch (CameraAccessException e) {
            CameraLog.error(TAG, "setRepeating,CameraAccessException：" + e.getMessage());
            // An access error is treated as a service error: onError clears the device, opens all
            // locks and notifies deviceStateCallback.
            deviceCallback.onError(cameraDevice, CameraDevice.StateCallback.ERROR_CAMERA_SERVICE);
            return false;
        }
    }


    /**
     * Stores the mode and sets FLASH_MODE together with a matching AE mode: FLASH_MODE_SINGLE
     * pairs with always-flash AE, while off and torch keep AE on. A null value is ignored; any
     * other value is stored but leaves the builder untouched.
     */
    private void setFlashMode(Integer value, CaptureRequest.Builder requestBuilder) {
        CameraLog.debug(TAG, "setFlashMode, value: " + value);
        if (null == value) {
            return;
        }
        flashMode = value;
        switch (value) {
            case CaptureRequest.FLASH_MODE_OFF:
                requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest
                        .CONTROL_AE_MODE_ON);
                break;
            case CaptureRequest.FLASH_MODE_SINGLE:
                requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_SINGLE);
                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest
                        .CONTROL_AE_MODE_ON_ALWAYS_FLASH);
                break;
            case CaptureRequest.FLASH_MODE_TORCH:
                requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest
                        .CONTROL_AE_MODE_ON);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a still capture that targets the picture surface and, if present, the preview
     * surface; its events reach captureCallback through repeatingCaptureCallback. Failures are
     * never thrown: they are posted to the given handler as onCaptureFailed(null, null), and that
     * also covers a missing session or device. The request must be non-null.
     */
    @Override
    public void takePicture(Camera2Request request, CameraParameter parameter, Handler handler) {
        CameraLog.debug(TAG, "takePicture");
        this.handler = handler;
        this.parameter = parameter;
        this.request = request;
        // This replaces any callback set by setCaptureCallback, so both the failure paths below
        // and the capture events go to this request's callback.
        this.captureCallback = request.captureCallback;
        try {
            CaptureRequest.Builder builder = cameraDevice.createCaptureRequest
                    (CameraDevice.TEMPLATE_STILL_CAPTURE);
            CameraUsingSurface pictureCameraUsingSurface = findSurfaceByUsage("surface_for_picture");
            if (null == pictureCameraUsingSurface || pictureCameraUsingSurface.getSurface() == null) {
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        captureCallback.onCaptureFailed(null, null);
                    }
                });
                return;
            }
            builder.addTarget(pictureCameraUsingSurface.getSurface());
            CameraUsingSurface previewCameraUsingSurface = findSurfaceByUsage("surface_for_preview");
            if (null != previewCameraUsingSurface && previewCameraUsingSurface.getSurface() != null) {
                builder.addTarget(previewCameraUsingSurface.getSurface());
            }
            builder.setTag(request);
            if (null != parameter) {
                parameter.applyTo(builder);
                // These defaults (quality 100, orientation 90) apply only when a parameter is
                // given but lacks the key; with a null parameter, neither is set.
                if (!parameter.hasKey(CaptureRequest.JPEG_QUALITY)) {
                    builder.set(CaptureRequest.JPEG_QUALITY, (byte) 100);
                }
                if (!parameter.hasKey(CaptureRequest.JPEG_ORIENTATION)) {
                    builder.set(CaptureRequest.JPEG_ORIENTATION, 90);
                }
            }
            // For the three handled modes, this overrides any FLASH_MODE and AE mode set by the
            // parameter with the preview's last flash mode.
            setFlashMode(flashMode, builder);
            captureSession.capture(builder.build(), repeatingCaptureCallback, this.handler);
        } catch (Exception e) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    captureCallback.onCaptureFailed(null, null);
                }
            });
        }
    }

    /**
     * Listener for the repeating preview request; it forwards events to previewCallback and
     * detects the first frame of each session.
     */
    private CameraCaptureSession.CaptureCallback previewCaptureCallback =
            new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureStarted(CameraCaptureSession session, CaptureRequest
                                             request, long timestamp, long frameNumber) {
                    if (null != previewCallback) {
                        previewCallback.onCaptureStarted(request, timestamp, frameNumber);
                    }
                }

                @Override
                public void onCaptureCompleted(CameraCaptureSession session,
                                               CaptureRequest request, TotalCaptureResult result) {
                    // Checked before forwarding, so onRepeatingStarted comes before the first
                    // onCaptureCompleted.
                    checkFirstRepeating(request);
                    if (null != previewCallback) {
                        previewCallback.onCaptureCompleted(request, result);
                    }
                    if (null != result) {
                        afMode = result.get(CaptureResult.CONTROL_AF_MODE);
                        aeMode = result.get(CaptureResult.CONTROL_AE_MODE);
                    }
                }

                @Override
                public void onCaptureFailed(CameraCaptureSession session,
                                            CaptureRequest request, CaptureFailure failure) {
                    // A failed first frame also counts, so startRepeating does not stay blocked
                    // when that frame fails.
                    checkFirstRepeating(request);
                    if (null != previewCallback) {
                        previewCallback.onCaptureFailed(request, failure);
                    }
                }

                @Override
                public void onCaptureProgressed(CameraCaptureSession session,
                                                CaptureRequest request, CaptureResult partialResult) {
                    if (null != previewCallback) {
                        previewCallback.onCaptureProgressed(request, partialResult);
                    }
                }

                @Override
                public void onCaptureSequenceCompleted(CameraCaptureSession session,
                                                       int sequenceId, long frameNumber) {

                    if (null != previewCallback) {
                        previewCallback.onCaptureSequenceCompleted(sequenceId, frameNumber);
                    }
                }

                @Override
                public void onCaptureSequenceAborted(CameraCaptureSession session,
                                                     int sequenceId) {
                    if (null != previewCallback) {
                        previewCallback.onCaptureSequenceAborted(sequenceId);
                    }
                }

                @Override
                public void onCaptureBufferLost(CameraCaptureSession session,
                                                CaptureRequest request, Surface target,
                                                long frameNumber) {
                    if (null != previewCallback) {
                        previewCallback.onCaptureBufferLost(request, target, frameNumber);
                    }
                }

                // Matches on hashCode. The first result whose request hash equals the stored value
                // sets the flag, opens the lock, zeroes the hash and calls onRepeatingStarted;
                // after that, the flag makes every later result skip this.
                private void checkFirstRepeating(CaptureRequest request) {
                    if (repeatingRequestHash == request.hashCode() && !firstRepeatingArrived) {
                        CameraLog.error(TAG, "firstRepeatingArrive");
                        firstRepeatingArrived = true;
                        firstRepeatingLock.open();
                        repeatingRequestHash = 0;
                        if (null != previewCallback) {
                            previewCallback.onRepeatingStarted(request);
                        }
                    }
                }
            };


    /**
     * Replaces all three listeners; a null listener means its events are dropped.
     */
    @Override
    public void setCallbacks(CameraDevice.StateCallback deviceStateCallback, CameraCaptureSession
            .StateCallback sessionStateCallback, Camera2PreviewCallBack previewCallback) {
        this.deviceStateCallback = deviceStateCallback;
        this.sessionStateCallback = sessionStateCallback;
        this.previewCallback = previewCallback;
    }

    @Override
    public void setCaptureCallback(CaptureCameraCase.CaptureCaseCallback captureCallback) {
        this.captureCallback = captureCallback;
    }

    @Override
    public void setVideoRecordingCallback(VideoCameraCase.VideoRecordingCallback videoRecordingCallback) {
        this.videoRecordingCallback = videoRecordingCallback;
    }

    @Override
    public int getCameraId() {
        // -1 while no device is held: never opened, closed, or after an error.
        return null == cameraDevice ? -1 : cameraId;
    }

    @Override
    public CameraDevice getCameraDevice() {
        return cameraDevice;
    }

    /**
     * Opening an already open ConditionVariable has no effect, so calling this repeatedly is
     * harmless.
     */
    private void resetLocks() {
        cameraOpenLock.open();
        sessionConfigLock.open();
        firstRepeatingLock.open();
    }

    /**
     * Linear search over the keys in insertion order; the first match wins, and null is returned
     * when none matches or before any createSession.
     */
    private CameraUsingSurface findSurfaceByUsage(String usage) {
        for (CameraUsingSurface usingSurface : outputConfigurations.keySet()) {
            if (usingSurface.getSurfaceKey().equals(usage)) {
                return usingSurface;
            }
        }
        return null;
    }
}
