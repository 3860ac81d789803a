/*
 * Runs the camera's open, session, preview and close steps as a state machine on one handler
 * thread. Public calls only post messages to CameraStateHandler, whose handleMessage checks
 * deviceState before each step. A multi-step action is therefore queued as several messages that
 * run in order, each one allowed only by the state the previous one left behind. Device and
 * session events are forwarded through the two framework callbacks to the Camera2StateCallback
 * supplied at open time, while the wrapped camera gets callbackHandler for its own callbacks. A
 * synchronous closeCamera waits on closeCondition until the queued close steps have run.
 */
package com.coloros.videoeditor.camera.enigne.impl.camera2Impl.camera2;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.coloros.videoeditor.camera.enigne.api.CameraParameter;
import com.coloros.videoeditor.camera.enigne.impl.camera2Impl.cameraCase.CaseSessionConfig;
import com.coloros.videoeditor.camera.enigne.util.CameraLog;

/**
 * Drives one camera through its device and session states. Every state change runs
 * on a dedicated state thread, camera callbacks are delivered on a separate callback thread.
 */
public final class LifeStateCamera2Impl implements ILifeStateCamera2 {
    /**
     * Wrapped camera that performs the actual open, session, repeating and close calls; after
     * construction every call to it runs on the state thread, directly in a handled message or
     * through runOrPost.
     */
    private ICamera2 camera2;
    /**
     * Used in thread names and as the fallback id in error and close events; replaced by the id
     * carried in each open-device message.
     */
    private int cameraId;
    /**
     * One combined state for device, session and preview, starting at closed; it is written only
     * through setDeviceState on the state thread, while takePicture reads it from the caller's
     * thread.
     */
    private int deviceState = STATE_DEVICE_CLOSED;
    private CameraStateHandler stateHandler = null;
    private Handler callbackHandler = null;
    /**
     * Receiver for forwarded events, set by prepareCamera from each open request; while it is null
     * every framework event is dropped.
     */
    private Camera2StateCallback stateCallback = null;

    private static final String TAG = "LifeStateCamera2Impl";
    private static final String ACTION_TAKE_PICTURE = "takePicture";
    private static final String ACTION_START_RECORDING = "startRecording";
    /**
     * State values are used only in equality tests and for log names, so their numeric order
     * carries no meaning.
     */
    private static final int STATE_DEVICE_OPENING = 0;
    private static final int STATE_DEVICE_OPENED = 1;
    private static final int STATE_DEVICE_CLOSING = 2;
    private static final int STATE_DEVICE_CLOSED = 3;
    private static final int STATE_SESSION_CREATING = 4;
    private static final int STATE_SESSION_CONFIGURED = 5;
    private static final int STATE_SESSION_CONFIGURED_FAILED = 6;
    private static final int STATE_SESSION_CLOSING = 7;
    private static final int STATE_SESSION_CLOSED = 8;
    private static final int STATE_PREVIEW_REPEATING = 9;
    private static final int STATE_PREVIEW_RECEIVING = 10;
    private static final int STATE_PREVIEW_STOPPING = 11;

    /**
     * Message codes for CameraStateHandler: the open, close and switch entry messages clear or
     * prune the queue first, and the others are single steps gated on deviceState.
     */
    private final static int MSG_OPEN_CAMERA_REAL = 1;
    private final static int MSG_OPEN_CAMERA_DEVICE = 2;
    private final static int MSG_CREATE_CAPTURE_SESSION = 3;
    private final static int MSG_CLOSE_CAMERA_PRE = 4;
    private final static int MSG_CLOSE_CAMERA_DEVICE = 5;
    private final static int MSG_CLOSE_CAPTURE_SESSION = 6;
    private final static int MSG_SET_REPEATING = 7;
    private final static int MSG_PRE_CLOSE_SESSION = 8;
    private final static int MSG_SWITCH_CAPTURE_SESSION = 9;

    /**
     * A synchronous close closes this before posting, and it is opened by a runnable queued behind
     * the close steps, so block returns once those steps have run.
     */
    private final ConditionVariable closeCondition = new ConditionVariable();

    /**
     * Passes session configure results straight on to stateCallback; the handler's own state
     * changes do not wait for these events.
     */
    private CameraCaptureSession.StateCallback sessionStateCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession session) {
            if (stateCallback != null) {
                stateCallback.onSessionConfigured(session);
            }
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            if (stateCallback != null) {
                stateCallback.onSessionConfigureFailed(session);
            }
        }
    };

    private CameraDevice.StateCallback deviceStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            if (stateCallback != null) {
                stateCallback.onCameraOpened(camera);
            }
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            if (stateCallback != null) {
                stateCallback.onCameraDisconnected(camera.getId());
            }
        }

        // When called with a null camera, as the state handler does after a failed open, the id
        // falls back to this instance's cameraId.
        @Override
        public void onError(CameraDevice camera, int error) {
            if (stateCallback != null) {
                String id = String.valueOf(cameraId);
                if (camera != null) {
                    id = camera.getId();
                }
                stateCallback.onCameraError(id, error);
            }
        }

        // The state handler calls this with null after closing the device, so the id again comes
        // from cameraId.
        @Override
        public void onClosed(CameraDevice camera) {
            if (stateCallback != null) {
                String id = String.valueOf(cameraId);
                if (camera != null) {
                    id = camera.getId();
                }
                stateCallback.onCameraClosed(id);
            }
        }
    };

    /**
     * Each instance starts two named HandlerThreads, one whose looper runs CameraStateHandler and
     * one whose handler is given to the wrapped camera for callbacks, keeping those callbacks off
     * the thread that changes state.
     */
    public LifeStateCamera2Impl(Context context, int cameraId) {
        this.cameraId = cameraId;
        this.camera2 = new Camera2Impl(context, this.cameraId);

        HandlerThread stateThread = new HandlerThread(this.cameraId + " State Thread");
        stateThread.start();
        this.stateHandler = new CameraStateHandler(stateThread.getLooper());
        HandlerThread callbackThread = new HandlerThread(this.cameraId + " Callback Thread");
        callbackThread.start();
        this.callbackHandler = new Handler(callbackThread.getLooper());
    }

    @Override
    public void openCamera(final Camera2Msg camera2Msg) {
        Message msg = stateHandler.obtainMessage();
        msg.what = MSG_OPEN_CAMERA_REAL;
        msg.obj = camera2Msg;
        stateHandler.sendMessage(msg);
    }

    @Override
    public void closeCamera(boolean isSync) {
        if (isSync) {
            // Reset before posting so that block cannot return because of an earlier open of the
            // condition.
            closeCondition.close();
        }
        Message msg = stateHandler.obtainMessage();
        msg.what = MSG_CLOSE_CAMERA_PRE;
        if (isSync) {
            msg.arg1 = 1;
        }
        stateHandler.sendMessage(msg);
        if (isSync) {
            closeCondition.block();
        }
    }

    @Override
    public void switchCaptureSession(final CaseSessionConfig config, final CameraParameter cameraParameter) {
        Message msg = stateHandler.obtainMessage();
        msg.what = MSG_SWITCH_CAPTURE_SESSION;
        Camera2Msg msgInfo = new Camera2Msg();
        msgInfo.sessionConfig = config;
        msgInfo.parameter = cameraParameter;
        msg.obj = msgInfo;
        stateHandler.sendMessage(msg);
    }

    @Override
    public void setRepeating(final Camera2Request request, final CameraParameter parameter) {
        Message msg = stateHandler.obtainMessage();
        msg.what = MSG_SET_REPEATING;
        Camera2Msg repeatMsg = new Camera2Msg();
        repeatMsg.request = request;
        repeatMsg.parameter = parameter;
        msg.obj = repeatMsg;
        stateHandler.sendMessage(msg);
    }

    /**
     * Queues a stop of the repeating request, which acts only while preview is receiving and
     * leaves the session configured.
     */
    public void quitRequest() {
        Message msg = stateHandler.obtainMessage();
        msg.what = MSG_PRE_CLOSE_SESSION;
        stateHandler.sendMessage(msg);
    }

    @Override
    public void updateParameter(CameraParameter parameter) {
        Message msg = stateHandler.obtainMessage();
        msg.what = MSG_SET_REPEATING;
        Camera2Msg repeatMsg = new Camera2Msg();
        repeatMsg.parameter = parameter;
        msg.obj = repeatMsg;
        stateHandler.sendMessage(msg);
    }

    @Override
    public void takePicture(final Camera2Request request, final CameraParameter parameter) {
        if (STATE_PREVIEW_RECEIVING != deviceState) {
            abortRequest(request, ACTION_TAKE_PICTURE);
            return;
        }
        stateHandler.runOrPost(new Runnable() {
            @Override
            public void run() {
                camera2.takePicture(request, parameter, callbackHandler);
            }
        });
    }

    /**
     * Reports a request refused because of the state; a take-picture request gets onCaptureFailed
     * with null arguments on its own handler, and nothing is notified when the request or its
     * handler is null.
     */
    private void abortRequest(final Camera2Request request, String tag) {
        CameraLog.error(TAG, "abort, The " + tag + " cannot be continued because "
                + "mDeviceState is: " + getStateName(deviceState));
        if (request != null && request.handler != null) {
            switch (tag) {
                case ACTION_TAKE_PICTURE:
                    request.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (request.captureCallback != null) {
                                request.captureCallback.onCaptureFailed((CaptureRequest) null, (CaptureFailure) null);
                            }
                        }
                    });
                    break;
                case ACTION_START_RECORDING:
                    request.handler.post(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Open-device step; arg1 carries the id, and the step does anything only while the state is
     * closed.
     */
    private void openCameraDevice(int cameraId) {
        Message msg = stateHandler.obtainMessage();
        msg.what = MSG_OPEN_CAMERA_DEVICE;
        msg.arg1 = cameraId;
        stateHandler.sendMessage(msg);
    }

    /**
     * Create-session step, acted on only from device opened, session closed or session configure
     * failed.
     */
    private void createCaptureSession(final Camera2Msg camera2Msg) {
        Message msg = stateHandler.obtainMessage();
        msg.what = MSG_CREATE_CAPTURE_SESSION;
        msg.obj = camera2Msg;
        stateHandler.sendMessage(msg);
    }

    private void closeCameraDevice() {
        Message msg = stateHandler.obtainMessage();
        msg.what = MSG_CLOSE_CAMERA_DEVICE;
        stateHandler.sendMessage(msg);
    }

    /**
     * Chooses among three paths by comparing with the wrapped camera's last id. Same id, not -1,
     * and device opened: the current device is reported as opened again without reopening. Last id
     * -1: open directly. Otherwise the close steps are queued first and the open after them; the
     * open step then runs only if those steps brought the state back to closed.
     */
    private void openCameraReal(final int cameraId) {
        CameraLog.debug(TAG, "openCameraReal, cameraId: " + cameraId
                + ", cameraState: " + deviceState);
        int lastId = camera2.getCameraId();
        if (cameraId == lastId && cameraId != -1 && deviceState == STATE_DEVICE_OPENED) {
            CameraLog.debug(TAG, "openCameraReal, quick reopen");
            deviceStateCallback.onOpened(camera2.getCameraDevice());
        } else if (-1 == lastId) {
            CameraLog.debug(TAG, "openCameraReal, normal open");
            openCameraDevice(cameraId);
        } else {
            CameraLog.debug(TAG, "openCameraReal, close then open");
            closeCameraDecision();
            openCameraDevice(cameraId);
        }
    }

    /**
     * With a live session it queues stop-repeating, close-session and create steps in that order;
     * from preview receiving, for example, they move the state to session configured, then session
     * closed, then through creating to configured. Without a session only the create step is
     * queued, and in other states nothing is queued.
     */
    private void createCameraSessionReal(Camera2Msg msg) {
        CameraLog.debug(TAG, "createCameraSessionReal");
        if (needRecreateSession(msg.sessionConfig)) {
            CameraLog.debug(TAG, "createCameraSessionReal, "
                    + "old session doesn't match, close then create new");
            quitRequest();
            closeCaptureSession();
            createCaptureSession(msg);
        } else if ((STATE_DEVICE_OPENED == deviceState)
                || (STATE_SESSION_CLOSED == deviceState)
                || (STATE_SESSION_CONFIGURED_FAILED == deviceState)) {
            CameraLog.debug(TAG, "createCameraSessionReal, no old session create new");
            createCaptureSession(msg);
        }
    }

    /**
     * True for every state that holds a live session, whatever the config.
     */
    private boolean needRecreateSession(CaseSessionConfig config) {
        return (STATE_SESSION_CONFIGURED == deviceState
                || STATE_PREVIEW_REPEATING == deviceState
                || STATE_PREVIEW_RECEIVING == deviceState
                || STATE_PREVIEW_STOPPING == deviceState);
    }

    /**
     * Queues only the close steps the current state needs; since the queue runs in order and each
     * step checks the state, from preview receiving they go to session configured, then session
     * closed, then device closed. States not listed here queue nothing.
     */
    private void closeCameraDecision() {
        CameraLog.debug(TAG, "closeCameraDecision");
        if ((STATE_DEVICE_OPENED == deviceState)
                || (STATE_SESSION_CLOSED == deviceState)
                || (STATE_SESSION_CONFIGURED_FAILED == deviceState)) {
            CameraLog.error(TAG, "closeCameraDecision, quick close");
            closeCameraDevice();
        } else if (STATE_SESSION_CONFIGURED == deviceState) {
            CameraLog.error(TAG, "closeCameraDecision, normal close");
            closeCaptureSession();
            closeCameraDevice();
        } else if (deviceState == STATE_DEVICE_OPENING) {
            // No message is queued here; the state is only set to session closed, one of the
            // states the close-device step accepts.
            setDeviceState(STATE_SESSION_CLOSED);
        } else if (STATE_PREVIEW_RECEIVING == deviceState) {
            CameraLog.error(TAG, "closeCameraDecision, close need clean");
            quitRequest();
            closeCaptureSession();
            closeCameraDevice();
        }
    }

    /**
     * The only place deviceState is written; each transition is logged by name.
     */
    private void setDeviceState(int state) {
        CameraLog.debug(TAG, "setDeviceState, cameraId: " + cameraId + ", mDeviceState: " + getStateName(deviceState)
                + " -> " + getStateName(state));
        this.deviceState = state;
    }

    private void closeCaptureSession() {
        Message msg = stateHandler.obtainMessage();
        msg.what = MSG_CLOSE_CAPTURE_SESSION;
        stateHandler.sendMessage(msg);
    }

    /**
     * Installs the callbacks from an open request before the open path runs, so they serve that
     * open and every later step until the next open.
     */
    private void prepareCamera(Camera2Msg msg) {
        stateCallback = msg.stateCallback;
        camera2.setCaptureCallback(msg.captureCallback);
        camera2.setVideoRecordingCallback(msg.videoRecordingCallback);
        camera2.setCallbacks(deviceStateCallback, sessionStateCallback, msg.previewCallback);
    }

    /**
     * Runs on the state thread; transitional states such as opening, closing or creating are set
     * and replaced within a single handled message.
     */
    public class CameraStateHandler extends Handler {

        protected Looper looper = null;

        public CameraStateHandler(Looper looper) {
            super(looper);
            this.looper = looper;
        }

        /**
         * Runs the task at once when already on this handler's looper, otherwise posts it to the
         * end of the queue.
         */
        public void runOrPost(Runnable runnable) {
            if (Looper.myLooper() == this.looper) {
                runnable.run();
            } else {
                super.post(runnable);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            CameraLog.verbose(TAG, "handleMessage, what: " + msgToString(msg.what));
            switch (msg.what) {
                case MSG_OPEN_CAMERA_REAL:
                    // Clears every queued message and runnable so an earlier request's steps
                    // cannot run after this open.
                    stateHandler.removeCallbacksAndMessages(null);
                    Camera2Msg camera2Msg = (Camera2Msg) msg.obj;
                    prepareCamera(camera2Msg);
                    openCameraReal(camera2Msg.cameraId);
                    break;
                case MSG_OPEN_CAMERA_DEVICE:
                    try {
                        // Ignored unless the device is closed, which is how an open queued behind
                        // close steps waits for them.
                        if (STATE_DEVICE_CLOSED == deviceState) {
                            setDeviceState(STATE_DEVICE_OPENING);
                            cameraId = msg.arg1;
                            camera2.openCamera(cameraId, callbackHandler);
                            CameraLog.debug(TAG, "deal msg, openCamera, cameraId: " + cameraId);
                            // Marked opened as soon as the open call returns, and reported with a
                            // null device, which reaches stateCallback as is.
                            setDeviceState(STATE_DEVICE_OPENED);
                            deviceStateCallback.onOpened(null);

                        }
                    } catch (SecurityException | CameraAccessException
                            | IllegalArgumentException e) {
                        CameraLog.error(TAG, "handleMessage,open camera exception\uff1a" + e.getMessage());
                        // A failed open returns to closed and is reported as a device error with a
                        // null camera, so the id comes from cameraId.
                        setDeviceState(STATE_DEVICE_CLOSED);
                        deviceStateCallback.onError(null, CameraDevice.StateCallback.ERROR_CAMERA_DEVICE);

                    }
                    break;
                case MSG_CLOSE_CAMERA_PRE:
                    // Dropping queued steps first means the close decision works from the current
                    // state alone.
                    stateHandler.removeCallbacksAndMessages(null);
                    closeCameraDecision();
                    // Posted after closeCameraDecision has queued its steps, so the condition
                    // opens only after they have run.
                    if (msg.arg1 == 1) {
                        this.post(new Runnable() {
                            @Override
                            public void run() {
                                closeCondition.open();
                            }
                        });
                    }
                    break;
                case MSG_CLOSE_CAMERA_DEVICE:
                    // Allowed only with no live session: device opened, session closed or session
                    // configure failed.
                    if ((STATE_DEVICE_OPENED == deviceState)
                            || (STATE_SESSION_CLOSED == deviceState)
                            || (STATE_SESSION_CONFIGURED_FAILED == deviceState)) {
                        setDeviceState(STATE_DEVICE_CLOSING);
                        camera2.closeCamera();
                        setDeviceState(STATE_DEVICE_CLOSED);
                        deviceStateCallback.onClosed(null);
                    }
                    break;
                case MSG_SWITCH_CAPTURE_SESSION:
                    // Pending session and repeating steps are removed before deciding, so a newer
                    // switch replaces the queued steps of an earlier one; repeating messages
                    // queued by any caller at this point are removed as well.
                    stateHandler.removeMessages(MSG_PRE_CLOSE_SESSION);
                    stateHandler.removeMessages(MSG_SET_REPEATING);
                    stateHandler.removeMessages(MSG_CLOSE_CAPTURE_SESSION);
                    stateHandler.removeMessages(MSG_CREATE_CAPTURE_SESSION);
                    createCameraSessionReal((Camera2Msg) msg.obj);
                    break;
                case MSG_CLOSE_CAPTURE_SESSION:
                    // Only a configured session without an active repeating request is closed;
                    // from preview receiving the stop-repeating step has to run first.
                    if (STATE_SESSION_CONFIGURED == deviceState) {
                        setDeviceState(STATE_SESSION_CLOSING);
                        camera2.closeOldSession();
                        setDeviceState(STATE_SESSION_CLOSED);
                        if (sessionStateCallback != null) {
                            sessionStateCallback.onClosed(null);
                        }
                    }
                    break;
                case MSG_SET_REPEATING:
                    // From session configured, a true result leaves preview receiving and a false
                    // one returns to session configured, where another repeating request is still
                    // accepted.
                    if (STATE_SESSION_CONFIGURED == deviceState
                            || STATE_PREVIEW_RECEIVING == deviceState) {
                        setDeviceState(STATE_PREVIEW_REPEATING);
                        Camera2Msg repeatMsg = (Camera2Msg) msg.obj;
                        boolean result = camera2.startRepeating(repeatMsg.request, repeatMsg.parameter, callbackHandler);
                        if (result) {
                            setDeviceState(STATE_PREVIEW_RECEIVING);
                        } else {
                            setDeviceState(STATE_SESSION_CONFIGURED);
                        }
                    }
                    break;
                case MSG_PRE_CLOSE_SESSION:
                    // Stops only a receiving preview and returns to session configured, the state
                    // that close-session and set-repeating accept.
                    if (STATE_PREVIEW_RECEIVING == deviceState) {
                        setDeviceState(STATE_PREVIEW_STOPPING);
                        camera2.stopRepeating();
                        setDeviceState(STATE_SESSION_CONFIGURED);
                    }
                    break;
                case MSG_CREATE_CAPTURE_SESSION:
                    // Same gate as closing the device: the states with no live session.
                    if ((STATE_SESSION_CLOSED == deviceState)
                            || (STATE_DEVICE_OPENED == deviceState)
                            || (STATE_SESSION_CONFIGURED_FAILED == deviceState)) {
                        try {
                            setDeviceState(STATE_SESSION_CREATING);
                            Camera2Msg createMsg = (Camera2Msg) msg.obj;
                            if (STATE_SESSION_CREATING == deviceState) {
                                camera2.createSession(createMsg.sessionConfig, createMsg.parameter, callbackHandler);
                                // Set to configured as soon as createSession returns, without
                                // waiting for onConfigured.
                                setDeviceState(STATE_SESSION_CONFIGURED);
                            }
                        } catch (Exception e) {
                            // Any exception leaves session configure failed, from which a new
                            // create or a device close is still accepted.
                            setDeviceState(STATE_SESSION_CONFIGURED_FAILED);
                            CameraLog.error(TAG, "handleMessage,MSG_CREATE_CAPTURE_SESSION exception\uff1a" + e.getMessage());
                        }
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Unknown values give null; the preview-stopping state is logged as request_stopping.
     */
    private String getStateName(int type) {
        String state = null;
        switch (type) {
            case STATE_DEVICE_OPENING:
                state = "device_opening";
                break;
            case STATE_DEVICE_OPENED:
                state = "device_opened";
                break;
            case STATE_DEVICE_CLOSING:
                state = "device_closing";
                break;
            case STATE_DEVICE_CLOSED:
                state = "device_closed";
                break;
            case STATE_SESSION_CREATING:
                state = "session_creating";
                break;
            case STATE_SESSION_CONFIGURED:
                state = "session_configured";
                break;
            case STATE_SESSION_CONFIGURED_FAILED:
                state = "session_configured_failed";
                break;
            case STATE_SESSION_CLOSING:
                state = "session_closing";
                break;
            case STATE_SESSION_CLOSED:
                state = "session_closed";
                break;
            case STATE_PREVIEW_REPEATING:
                state = "preview_repeating";
                break;
            case STATE_PREVIEW_RECEIVING:
                state = "preview_receiving";
                break;
            case STATE_PREVIEW_STOPPING:
                state = "request_stopping";
                break;
            default:
                break;
        }
        return state;
    }

    /**
     * Log names only; unknown codes give null and the pre-close-session message is logged as
     * quit_request.
     */
    private String msgToString(int type) {
        String state = null;
        switch (type) {
            case MSG_OPEN_CAMERA_REAL:
                state = "open_camera";
                break;
            case MSG_OPEN_CAMERA_DEVICE:
                state = "open_camera_device";
                break;
            case MSG_CREATE_CAPTURE_SESSION:
                state = "create_capture_session";
                break;
            case MSG_CLOSE_CAMERA_PRE:
                state = "close_camera";
                break;
            case MSG_CLOSE_CAMERA_DEVICE:
                state = "close_camera_device";
                break;
            case MSG_CLOSE_CAPTURE_SESSION:
                state = "close_capture_session";
                break;
            case MSG_SET_REPEATING:
                state = "set_repeating";
                break;
            case MSG_PRE_CLOSE_SESSION:
                state = "quit_request";
                break;
            case MSG_SWITCH_CAPTURE_SESSION:
                state = "switch_capture_session";
                break;
            default:
                break;
        }
        return state;
    }
}
