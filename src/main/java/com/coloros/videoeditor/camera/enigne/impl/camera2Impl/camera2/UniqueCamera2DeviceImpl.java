/*
 * Exposes one camera through the public device interface by building on a LifeStateCamera2Impl.
 * openCamera hands it two adapters: deviceCallback turns device and session events into
 * UniqueCameraStateCallback calls with ids mapped through cameraRepository, and previewCallback
 * routes preview events to the callback stored on each request's tag. configure collects surfaces
 * from the capture, preview and video cases into one session config and creates the shared
 * Camera2ParameterBuilder that the setters and cases then use, so it has to run before any
 * parameter or preview call. Every camera action is queued on the life-state camera and completes
 * asynchronously.
 */
package com.coloros.videoeditor.camera.enigne.impl.camera2Impl.camera2;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

import com.coloros.videoeditor.camera.enigne.api.CameraParameter;
import com.coloros.videoeditor.camera.enigne.api.CameraRepository;
import com.coloros.videoeditor.camera.enigne.api.IUniqueCameraDevice;
import com.coloros.videoeditor.camera.enigne.api.IUniqueCaptureCase;
import com.coloros.videoeditor.camera.enigne.api.IUniqueVideoCase;
import com.coloros.videoeditor.camera.enigne.api.callback.UniqueCameraPreviewCallback;
import com.coloros.videoeditor.camera.enigne.api.callback.UniqueCameraStateCallback;
import com.coloros.videoeditor.camera.enigne.api.config.CameraDeviceConfig;
import com.coloros.videoeditor.camera.enigne.impl.camera2Impl.cameraCase.CaptureCameraCase;
import com.coloros.videoeditor.camera.enigne.impl.camera2Impl.cameraCase.CaseSessionConfig;
import com.coloros.videoeditor.camera.enigne.impl.camera2Impl.cameraCase.VideoCameraCase;
import com.coloros.videoeditor.camera.enigne.util.CameraLog;

public class UniqueCamera2DeviceImpl implements IUniqueCameraDevice {

    private static final String TAG = "UniqueCamera2DeviceImpl";

    private ILifeStateCamera2 lifeStateCamera;

    /**
     * Passed unchanged to the life-state camera and to both cases.
     */
    private int cameraId = -1;

    private CameraRepository cameraRepository;

    /**
     * Set by openCamera; events that arrive while it is null are only logged.
     */
    private UniqueCameraStateCallback cameraStateCallback;

    private CaptureCameraCase captureCase;

    private VideoCameraCase videoCase;

    /**
     * Created anew by each configure, so values set before a configure are not carried over;
     * shared with the capture and video cases.
     */
    private Camera2ParameterBuilder parameterBuilder;

    /**
     * Kept across setPreviewCallback calls so that a null callback reuses the last adapter;
     * cleared by closeCamera.
     */
    private UniqueCamera2PreviewAdapter previewAdapter;

    public UniqueCamera2DeviceImpl(Context context, int cameraId, CameraRepository cameraRepository) {
        this.cameraId = cameraId;
        this.cameraRepository = cameraRepository;
        lifeStateCamera = new LifeStateCamera2Impl(context, this.cameraId);
    }

    /**
     * Records the caller's callback and sends the id plus both adapters; the capture and
     * video-recording callbacks of the message stay unset.
     */
    public void openCamera(UniqueCameraStateCallback cameraStateCallback) {
        Camera2Msg camera2Msg = new Camera2Msg();
        camera2Msg.cameraId = cameraId;
        this.cameraStateCallback = cameraStateCallback;
        camera2Msg.stateCallback = deviceCallback;
        camera2Msg.previewCallback = previewCallback;
        lifeStateCamera.openCamera(camera2Msg);
    }

    @Override
    public void configure(CameraDeviceConfig config) {
        CameraLog.debug(TAG, "configure");
        CaseSessionConfig caseSessionConfig = new CaseSessionConfig();
        parameterBuilder = new Camera2ParameterBuilder();
        CameraParameter parameter = buildDefaultParameter();
        if (!config.getCaptureCases().isEmpty()) {
            captureCase = new CaptureCameraCase(cameraId, lifeStateCamera, cameraRepository);
            caseSessionConfig.addSurfaces(captureCase.createUsingSurfaces(config));
        }
        if (!config.getPreviewCases().isEmpty()) {
            caseSessionConfig.addSurface(config.getPreviewCases().get(0).cameraUsingSurface);
        }

        if (!config.getVideoCases().isEmpty()) {
            videoCase = new VideoCameraCase(cameraId, lifeStateCamera, cameraRepository);
            boolean needSurface = config.getVideoCases().get(0).needVideoSurface;
            if (needSurface) {
                caseSessionConfig.addSurfaces(videoCase.createUsingSurfaces(config));
                caseSessionConfig.setSessionMode(3);
            }
        }
        lifeStateCamera.switchCaptureSession(caseSessionConfig, parameter);
        if (null != captureCase) {
            captureCase.setParameterBuilder(parameterBuilder);
        }
        if (null != videoCase) {
            videoCase.setParameterBuilder(parameterBuilder);
        }
    }

    /**
     * Default parameters request continuous-picture autofocus, a value the builder keeps for later
     * builds.
     */
    private CameraParameter buildDefaultParameter() {
        parameterBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
        return parameterBuilder.build();
    }

    @Override
    public <T> void setParameter(CaptureRequest.Key<T> key, T value) {
        parameterBuilder.set(key, value);
        CameraParameter parameter = parameterBuilder.build();
        lifeStateCamera.updateParameter(parameter);
    }

    @Override
    public <T> void setRequestParameter(CaptureRequest.Key<T> key, T value) {
        CameraLog.debug(TAG, "setRequestParameter, key:" + key + ", vaule:" + value);
        parameterBuilder.set(key, value);
    }

    @Override
    public void setPreviewCallback(UniqueCameraPreviewCallback previewCallback) {
        CameraLog.debug(TAG, "setPreviewCallback");
        Camera2Request request = new Camera2Request();
        if (null != previewCallback) {
            previewAdapter = new UniqueCamera2PreviewAdapter(previewCallback);
        }
        request.previewCallback = previewAdapter;
        lifeStateCamera.setRepeating(request, parameterBuilder.build());
    }

    /**
     * true starts the repeating preview request again with the current parameters and callback;
     * false closes the camera without waiting.
     */
    @Override
    public void setPreviewEnabled(boolean enable) {
        if (enable) {
            setPreviewCallback(null);
        } else {
            closeCamera(false);
        }
    }

    /**
     * The close is only queued while the adapter is cleared at once, so a later
     * setPreviewEnabled(true) restarts preview without a preview callback until setPreviewCallback
     * receives a new one.
     */
    public void closeCamera(boolean isSync) {
        lifeStateCamera.closeCamera(isSync);
        if (null != previewAdapter) {
            previewAdapter = null;
        }
    }

    @Override
    public IUniqueVideoCase getVideoCase() {
        return videoCase;
    }

    @Override
    public IUniqueCaptureCase getCaptureCase() {
        return captureCase;
    }

    /**
     * Forwards device and session events to the public callback, mapping framework ids through
     * cameraRepository; each event is dropped while no callback is set.
     */
    private Camera2StateCallback deviceCallback = new Camera2StateCallback() {

        @Override
        public void onCameraOpened(CameraDevice camera) {
            super.onCameraOpened(camera);
            CameraLog.debug(TAG, "onCameraOpened,mCameraStateCallBack null:" + (null == cameraStateCallback));
            if (null != cameraStateCallback) {
                cameraStateCallback.onCameraOpened(UniqueCamera2DeviceImpl.this);
            }
        }

        @Override
        public void onCameraClosed(String cameraId) {
            super.onCameraClosed(cameraId);
            CameraLog.debug(TAG, "onCameraClosed");
            if (null != cameraStateCallback) {
                cameraStateCallback.onCameraClosed(cameraRepository.mapCameraId(cameraId));
            }
        }

        @Override
        public void onCameraDisconnected(String cameraId) {
            super.onCameraDisconnected(cameraId);
            CameraLog.debug(TAG, "onCameraDisconnected");
            if (null != cameraStateCallback) {
                cameraStateCallback.onCameraDisconnected(cameraRepository.mapCameraId(cameraId));
            }
        }

        @Override
        public void onCameraError(String cameraId, int error) {
            super.onCameraError(cameraId, error);
            CameraLog.debug(TAG, "onCameraError, errorCode:" + error);
            if (null != cameraStateCallback) {
                UniqueCameraStateCallback.CameraErrorResult cameraErrorResult = new UniqueCameraStateCallback.CameraErrorResult();
                cameraErrorResult.errorCode = error;
                // The message is just the error code as text.
                cameraErrorResult.errorMessage = String.valueOf(error);

                cameraStateCallback.onCameraError(cameraRepository.mapCameraId(cameraId),
                        cameraErrorResult);
            }
        }

        @Override
        public void onSessionConfigured(CameraCaptureSession session) {
            super.onSessionConfigured(session);
            CameraLog.debug(TAG, "onSessionConfigured");
            if (null != cameraStateCallback) {
                // An empty id is reported when the session is null.
                String sessionId = "";
                if (null != session) {
                    sessionId = cameraRepository.mapCameraId(session.getDevice().getId());
                }
                cameraStateCallback.onSessionConfigured(sessionId);
            }

        }

        @Override
        public void onSessionConfigureFailed(CameraCaptureSession session) {
            CameraLog.debug(TAG, "onSessionConfigureFail");
            if (null != cameraStateCallback) {
                String sessionId = "";
                if (null != session) {
                    sessionId = cameraRepository.mapCameraId(session.getDevice().getId());
                }
                cameraStateCallback.onSessionConfigureFailed(sessionId);
            }
        }
    };

    /**
     * One shared callback serves all repeating requests: each event goes to the
     * Camera2PreviewCallBack stored on the request's tag when that tag is a Camera2Request, and
     * requests with any other tag are ignored.
     */
    private Camera2PreviewCallBack previewCallback = new Camera2PreviewCallBack() {

        @Override
        public void onRepeatingStarted(CaptureRequest request) {
            super.onRepeatingStarted(request);
            CameraLog.debug(TAG, "onFirstFrameArrived");
            if (request.getTag() instanceof Camera2Request) {
                Camera2Request camera2Request = (Camera2Request) request.getTag();
                Camera2PreviewCallBack callBack = camera2Request.previewCallback;
                if (null != callBack) {
                    callBack.onRepeatingStarted(request);
                }
            }
        }

        @Override
        public void onCaptureStartedTimestamp(CaptureRequest request, long timestamp) {
            super.onCaptureStartedTimestamp(request, timestamp);
            if (request.getTag() instanceof Camera2Request) {
                Camera2Request camera2Request = (Camera2Request) request.getTag();
                Camera2PreviewCallBack callBack = camera2Request.previewCallback;
                if (null != callBack) {
                    callBack.onCaptureStartedTimestamp(request, timestamp);
                }
            }
        }

        @Override
        public void onCaptureCompleted(CaptureRequest request, TotalCaptureResult result) {
            super.onCaptureCompleted(request, result);
            if (request.getTag() instanceof Camera2Request) {
                Camera2Request camera2Request = (Camera2Request) request.getTag();
                Camera2PreviewCallBack callBack = camera2Request.previewCallback;
                if (null != callBack) {
                    callBack.onCaptureCompleted(request, result);
                }
            }
        }

        @Override
        public void onCaptureFailed(CaptureRequest request, CaptureFailure failure) {
            super.onCaptureFailed(request, failure);
            if (request.getTag() instanceof Camera2Request) {
                Camera2Request camera2Request = (Camera2Request) request.getTag();
                Camera2PreviewCallBack callBack = camera2Request.previewCallback;
                if (null != callBack) {
                    callBack.onCaptureFailed(request, failure);
                }
            }
        }
    };

}
