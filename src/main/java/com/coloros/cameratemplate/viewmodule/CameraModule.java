/*
 * Drives one camera through the camera engine for a camera screen and publishes its events as
 * LiveData. openCamera connects the engine once and registers stateCallback for the camera key.
 * onCameraOpened keeps the device and configures the preview, capture and video cases;
 * onSessionConfigured then applies the flash, installs the preview callback and posts state 0.
 * Picture, recording and focus calls need a configured device and otherwise return early. On pause
 * the camera is closed but the opened flag is kept, so that resume reopens it with the last key,
 * ratio and flash.
 */
package com.coloros.cameratemplate.viewmodule;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.util.Size;
import android.view.Gravity;
import android.view.Surface;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.coloros.cameratemplate.preview.FocusManager;
import com.coloros.cameratemplate.viewmodule.message.CameraStateMsg;
import com.coloros.cameratemplate.viewmodule.message.SinglePictureMsg;
import com.coloros.cameratemplate.viewmodule.message.SwitchCameraMsg;
import com.coloros.common.utils.ContextUtil;
import com.coloros.videoeditor.camera.enigne.CameraCharacteristicsOwner;
import com.coloros.videoeditor.camera.enigne.CameraEngine;
import com.coloros.videoeditor.camera.enigne.CameraEngineConstant;
import com.coloros.videoeditor.camera.enigne.api.CameraUsingSurface;
import com.coloros.videoeditor.camera.enigne.api.IUniqueCamera;
import com.coloros.videoeditor.camera.enigne.api.IUniqueCameraDevice;
import com.coloros.videoeditor.camera.enigne.api.callback.UniqueCameraPictureCallback;
import com.coloros.videoeditor.camera.enigne.api.callback.UniqueCameraPreviewCallback;
import com.coloros.videoeditor.camera.enigne.api.callback.UniqueCameraRecordingCallback;
import com.coloros.videoeditor.camera.enigne.api.callback.UniqueCameraStateCallback;
import com.coloros.videoeditor.camera.enigne.api.config.CameraDeviceConfig;
import com.coloros.videoeditor.camera.enigne.api.config.CaptureCaseConfig;
import com.coloros.videoeditor.camera.enigne.api.config.PreviewCaseConfig;
import com.coloros.videoeditor.camera.enigne.api.config.VideoCaseConfig;
import com.coloros.videoeditor.camera.enigne.util.CameraLog;
import com.coloros.videoeditor.camera.enigne.util.CameraUtil;
import com.coloros.videoeditor.camera.model.preview.ICameraPreview;
import com.coloros.videoeditor.camera.model.record.VideoModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * The camera of a camera screen: connects the camera engine, opens the camera under a key
 * ("rear_main", "front_main"), feeds the preview, takes pictures and records clips, and reports
 * through LiveData: camera state (0 opened, 1 closed, 2 error), pictures (0 shutter, 2 saved,
 * 3 failed), recording (1 started, 4 stopped, 5 tick, with the recorded milliseconds) and camera
 * switches (0 switched). It follows the lifecycle it is created with: it closes the camera on pause
 * and opens it again on resume.
 */
public class CameraModule implements LifecycleObserver {

    private static final String TAG = "CameraModule";

    /**
     * True only from a configured session until the next close, error, failed configuration or
     * camera switch.
     */
    public boolean cameraArrived = false;

    private final ICameraPreview cameraPreview;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MutableLiveData<CameraStateMsg> cameraStateData = new MutableLiveData<>();
    private final MutableLiveData<SinglePictureMsg> singlePictureData = new MutableLiveData<>();
    private final MutableLiveData<Pair<Integer, Long>> recordingData = new MutableLiveData<>();
    private final MutableLiveData<SwitchCameraMsg> switchCameraData = new MutableLiveData<>();
    /**
     * An inner-class instance, so the countdown can call takePicture on this module.
     */
    private final TimerSnapShot timerSnapShot = new TimerSnapShot();

    private IUniqueCamera uniqueCamera;
    private IUniqueCameraDevice cameraDevice;
    private Disposable connectDisposable;
    private VideoModule videoModule;
    private CameraUsingSurface previewSurface;
    /**
     * The key, flash and ratio are remembered so that onResume reopens the camera with the same
     * settings; these defaults apply until openCamera is called.
     */
    private String cameraKey = "rear_main";
    private String flashMode = "off";
    private CameraEngineConstant.CameraRatio ratio = CameraEngineConstant.CameraRatio.RATIO_16_9;
    /**
     * True while the screen wants the camera open; onPause preserves it across closeCamera.
     */
    private boolean opened = false;
    /**
     * Set by the first preview result after a session opens; cleared on close and on switch.
     */
    private boolean previewArrived = false;
    private int orientation = 0;

    private CameraModule(ICameraPreview preview) {
        cameraPreview = preview;
    }

    /**
     * The module is added as an observer before it is returned, so it follows pause and resume
     * until unbind removes it.
     */
    public static CameraModule create(Lifecycle lifecycle, ICameraPreview preview) {
        CameraModule module = new CameraModule(preview);
        lifecycle.addObserver(module);
        return module;
    }

    public void unbind(Lifecycle lifecycle) {
        lifecycle.removeObserver(this);
        // Cancels any countdown, then closes the camera and releases the engine and the video
        // module.
        timerSnapShot.cancel();
        closeCamera();
        if (videoModule != null) {
            videoModule.release();
            videoModule = null;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onResume() {
        // Reopens only when the camera was wanted before the pause and no device is held.
        if (opened && cameraDevice == null) {
            openCamera(cameraKey, ratio, flashMode);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onPause() {
        timerSnapShot.cancel();
        // An active recording is stopped before the camera it uses is closed.
        if (videoModule != null && videoModule.isActive()) {
            videoModule.stopRecording(true);
        }
        // closeCamera clears opened, so the flag is saved and restored; that restored flag is what
        // lets onResume reopen the camera.
        boolean wasOpened = opened;
        closeCamera();
        opened = wasOpened;
    }

    public MutableLiveData<CameraStateMsg> getCameraStateData() {
        return cameraStateData;
    }

    public MutableLiveData<SinglePictureMsg> getSinglePictureData() {
        return singlePictureData;
    }

    public MutableLiveData<Pair<Integer, Long>> getRecordingData() {
        return recordingData;
    }

    public MutableLiveData<SwitchCameraMsg> getSwitchCameraData() {
        return switchCameraData;
    }

    public TimerSnapShot getTimerSnapShot() {
        return timerSnapShot;
    }

    public String getCameraKey() {
        return cameraKey;
    }

    public String getFlashMode() {
        return flashMode;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public boolean isPreviewArrived() {
        return previewArrived;
    }

    private Context getContext() {
        return ContextUtil.getAppContext();
    }

    /** Connects the engine (once) and opens the camera of the key. */
    public void openCamera(final String key, CameraEngineConstant.CameraRatio cameraRatio, String flash) {
        // Saved first so that a connection still in progress, whose callback reads cameraKey, uses
        // this call's key.
        cameraKey = key;
        ratio = cameraRatio;
        flashMode = flash;
        opened = true;
        // The engine is already connected, so only the state callback for the key is registered.
        if (uniqueCamera != null) {
            uniqueCamera.addStateCallback(key, stateCallback, mainHandler);
            return;
        }
        // A connection is already pending; its callback will register the key just stored, so this
        // call only changes which key opens.
        if (connectDisposable != null && !connectDisposable.isDisposed()) {
            return;
        }
        connectDisposable = CameraEngine.connectUniqueCamera(getContext())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(camera -> {
                    uniqueCamera = camera;
                    // Uses the field rather than key, so the latest key requested during the
                    // connection wins.
                    uniqueCamera.addStateCallback(cameraKey, stateCallback, mainHandler);
                }, throwable -> {
                    CameraLog.error(TAG, "openCamera, connect failed: " + throwable);
                    // A failed connection is reported as state 2 for the requested key.
                    cameraStateData.setValue(new CameraStateMsg(2, cameraKey));
                });
    }

    private void closeCamera() {
        opened = false;
        cameraArrived = false;
        previewArrived = false;
        // Disposing a pending connection keeps a late result from registering a camera after the
        // close.
        if (connectDisposable != null) {
            connectDisposable.dispose();
            connectDisposable = null;
        }
        if (cameraDevice != null) {
            cameraDevice.setPreviewEnabled(false);
            cameraDevice = null;
        }
        if (cameraPreview != null) {
            cameraPreview.destroyPreviewSurface();
        }
        // The engine is released only when a connection was actually made.
        if (uniqueCamera != null) {
            uniqueCamera.close();
            uniqueCamera = null;
            CameraEngine.release();
        }
    }

    /** Opens the other camera; false while recording or when no camera is open. */
    public boolean switchCamera(String key, String flash) {
        // Refuses during a recording and before the engine is connected.
        if (uniqueCamera == null || (videoModule != null && videoModule.isActive())) {
            return false;
        }
        if (cameraDevice != null) {
            // Drops the old device; the new one arrives through onCameraOpened for the new key.
            // The ratio stays unchanged.
            cameraDevice.setPreviewEnabled(false);
            cameraDevice = null;
        }
        cameraArrived = false;
        previewArrived = false;
        cameraKey = key;
        flashMode = flash;
        uniqueCamera.addStateCallback(key, stateCallback, mainHandler);
        // Reported at once, before the new camera opens; state 0 on cameraStateData follows once
        // its session is configured.
        switchCameraData.setValue(new SwitchCameraMsg(0));
        return true;
    }

    public boolean isFlashAvailable(String key) {
        CameraCharacteristics characteristics = getCharacteristics(key);
        if (characteristics == null) {
            return false;
        }
        Boolean available = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        // A missing value counts as no flash.
        return available != null && available;
    }

    /** "off", "on" (fires on capture) or "torch". */
    public void setFlashMode(String mode) {
        flashMode = mode;
        applyFlashMode();
    }

    private void applyFlashMode() {
        // Without an open device that has a flash, the mode is only remembered;
        // onSessionConfigured applies it later.
        if (cameraDevice == null || !isFlashAvailable(cameraKey)) {
            return;
        }
        if ("torch".equals(flashMode)) {
            cameraDevice.setParameter(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            cameraDevice.setParameter(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
        } else if ("on".equals(flashMode)) {
            // The on mode leaves the flash off for the preview and lets auto-exposure fire it on
            // still captures.
            cameraDevice.setParameter(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
            cameraDevice.setParameter(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
        } else {
            // Any other string, including "off" or an unknown value, turns the flash off and keeps
            // plain auto-exposure.
            cameraDevice.setParameter(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            cameraDevice.setParameter(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
        }
    }

    private CameraCharacteristics getCharacteristics(String key) {
        if (uniqueCamera == null || uniqueCamera.getRepository() == null) {
            return null;
        }
        // The repository may map the key to a camera id; when no id is mapped, the key itself is
        // used.
        String cameraId = uniqueCamera.getRepository().getString(key);
        CameraCharacteristicsOwner owner = uniqueCamera.getRepository().getCharacteristics(cameraId != null ? cameraId : key);
        return owner == null ? null : owner.characteristics;
    }

    /** Focuses and meters at a tap on the preview (view coordinates). */
    public void focusAt(float x, float y, int surfaceWidth, int surfaceHeight, int indicatorWidth) {
        CameraCharacteristics characteristics = getCharacteristics(cameraKey);
        if (cameraDevice == null || characteristics == null || surfaceWidth <= 0 || surfaceHeight <= 0) {
            return;
        }
        Rect active = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        if (active == null) {
            return;
        }
        // The sensor is landscape while the preview is portrait: x on screen runs along the
        // sensor's height, y along its width.
        int centerX = (int) (y / surfaceHeight * active.width());
        int centerY = (int) ((1f - x / surfaceWidth) * active.height());
        // Half the indicator's size scaled to sensor units. Example: indicator 200 gives 200*4000
        // = 800000, /1920 = 416, /2 = 208. The value is at least 1, so the region is never empty.
        int half = Math.max(1, indicatorWidth * active.width() / surfaceHeight / 2);
        // Clamped to the active array, so near an edge the region shrinks instead of moving.
        Rect region = new Rect(Math.max(0, centerX - half), Math.max(0, centerY - half),
                Math.min(active.width(), centerX + half), Math.min(active.height(), centerY + half));
        MeteringRectangle[] regions = new MeteringRectangle[]{
                new MeteringRectangle(region, MeteringRectangle.METERING_WEIGHT_MAX)};
        // The same region is used for both autofocus and auto-exposure; the AF mode is chosen from
        // the camera's characteristics.
        FocusManager.getInstance().requestFocus(cameraDevice, regions, regions,
                FocusManager.getInstance().chooseAfMode(characteristics));
    }

    /** Takes a picture into dir; the saved file comes as a SinglePictureMsg of state 2. */
    public void takePicture(final String dir) {
        // Needs a device whose capture case has been configured.
        if (cameraDevice == null || cameraDevice.getCaptureCase() == null) {
            CameraLog.error(TAG, "takePicture, camera is not ready");
            return;
        }
        // The JPEG orientation is fixed when the picture is requested, so rotating the device
        // afterwards does not change it.
        final int jpegOrientation = uniqueCamera == null ? 0
                : CameraUtil.getJpegOrientation(uniqueCamera.getRepository(), cameraKey, orientation);
        cameraDevice.getCaptureCase().takePicture(new UniqueCameraPictureCallback() {
            @Override
            public void onShutter(long timestamp) {
                // The shutter is reported as state 0; setValue is done through mainHandler because
                // LiveData's setValue requires the main thread.
                mainHandler.post(() -> singlePictureData.setValue(new SinglePictureMsg(0)));
            }

            @Override
            public void onImageAvailable(CameraPictureImage image) {
                // The file is written before posting; msg is state 2 with the path, or state 3 on
                // failure.
                final SinglePictureMsg msg = savePicture(dir, image, jpegOrientation);
                mainHandler.post(() -> singlePictureData.setValue(msg));
            }
        }, mainHandler);
    }

    private SinglePictureMsg savePicture(String dir, UniqueCameraPictureCallback.CameraPictureImage image,
                                         int jpegOrientation) {
        File folder = new File(dir);
        // The folder is missing and cannot be created, so state 3 is returned.
        if (!folder.exists() && !folder.mkdirs()) {
            return new SinglePictureMsg(3);
        }
        // The file name is the current time in milliseconds.
        File file = new File(folder, System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(image.getData());
        } catch (IOException e) {
            CameraLog.error(TAG, "savePicture failed: " + e);
            return new SinglePictureMsg(3);
        }
        SinglePictureMsg msg = new SinglePictureMsg(2);
        msg.picturePath = file.getAbsolutePath();
        // The bytes are written as they were delivered; the JPEG orientation travels only as text
        // in pictureTag, for example "90".
        msg.pictureTag = String.valueOf(jpegOrientation);
        return msg;
    }

    /** Records at most duration milliseconds into dir/fileName. */
    public void startRecording(String dir, String fileName, long duration) {
        // previewSurface is set in configureDevice, so recording needs a device that has been
        // configured.
        if (cameraDevice == null || previewSurface == null) {
            CameraLog.error(TAG, "startRecording, camera is not ready");
            return;
        }
        // Created lazily and reused across recordings; dropped when a new device opens and on
        // unbind.
        if (videoModule == null) {
            videoModule = new VideoModule(cameraPreview, true, cameraDevice,
                    uniqueCamera.getRepository(), cameraKey);
        }
        if (cameraPreview != null) {
            // Tells the preview it is recording until a status-4 result clears the flag.
            cameraPreview.setRecording(true);
        }
        videoModule.startRecord(previewSurface, orientation, dir, fileName, duration,
                new UniqueCameraRecordingCallback() {
                    @Override
                    public void onRecordingResult(final CameraRecordingResult result) {
                        // Status 4 clears the preview's recording flag; every status, including
                        // the 5 ticks, is forwarded as a (status, timestamp) pair.
                        if (result.status == 4 && cameraPreview != null) {
                            cameraPreview.setRecording(false);
                        }
                        mainHandler.post(() -> recordingData.setValue(
                                new Pair<>(result.status, result.timestamp)));
                    }
                });
    }

    public void stopRecord() {
        // Does nothing when no recording was ever started.
        if (videoModule != null) {
            videoModule.stopRecording(false);
        }
    }

    /**
     * One callback serves every key; openCamera and switchCamera register it.
     */
    private final UniqueCameraStateCallback stateCallback = new UniqueCameraStateCallback() {
        @Override
        public void onCameraOpened(IUniqueCameraDevice device) {
            cameraDevice = device;
            // A VideoModule bound to the old device is released so the next recording builds one
            // for this device.
            if (videoModule != null) {
                videoModule.release();
                videoModule = null;
            }
            configureDevice(device);
        }

        @Override
        public void onCameraClosed(String cameraId) {
            cameraArrived = false;
            previewArrived = false;
            // Closed and disconnected both report state 1 with the id the engine passes, not the
            // key.
            mainHandler.post(() -> cameraStateData.setValue(new CameraStateMsg(1, cameraId)));
        }

        @Override
        public void onCameraDisconnected(String cameraId) {
            onCameraClosed(cameraId);
        }

        @Override
        public void onCameraError(String cameraId, CameraErrorResult result) {
            // Only cameraArrived is cleared here; previewArrived is left as it was.
            cameraArrived = false;
            mainHandler.post(() -> cameraStateData.setValue(new CameraStateMsg(2, cameraId)));
        }

        @Override
        public void onSessionConfigured(String sessionId) {
            // The session is ready: flash is applied now because applyFlashMode needs the device,
            // and the preview callback lets previewArrived become true.
            cameraArrived = true;
            applyFlashMode();
            if (cameraDevice != null) {
                cameraDevice.setPreviewCallback(previewCallback);
            }
            // State 0 carries cameraKey, while close and error carry the engine's id.
            mainHandler.post(() -> cameraStateData.setValue(new CameraStateMsg(0, cameraKey)));
        }

        @Override
        public void onSessionConfigureFailed(String sessionId) {
            cameraArrived = false;
            mainHandler.post(() -> cameraStateData.setValue(new CameraStateMsg(2, cameraKey)));
        }
    };

    private final UniqueCameraPreviewCallback previewCallback = new UniqueCameraPreviewCallback() {
        @Override
        public void onPreviewResult(CameraPreviewResult result) {
            // Every preview result also goes to FocusManager so it can follow the autofocus state
            // behind focusAt.
            previewArrived = true;
            FocusManager.getInstance().updateAfState(result);
        }
    };

    private void configureDevice(IUniqueCameraDevice device) {
        // One size serves the preview, capture and video cases.
        Size previewSize = choosePreviewSize();
        Surface surface = cameraPreview == null ? null : cameraPreview.createSurface(previewSize);
        previewSurface = new CameraUsingSurface(surface, previewSize, 2, "preview");
        CameraDeviceConfig config = new CameraDeviceConfig(cameraKey);
        config.setPreviewCases(Collections.singletonList(new PreviewCaseConfig.Builder()
                .setPreviewSize(previewSize).setCameraUsingSurface(previewSurface).build()));
        config.setCaptureCases(Collections.singletonList(new CaptureCaseConfig.Builder()
                .setRatio(ratio).setPictureSize(previewSize).build()));
        // No separate video surface is requested; the video case uses the preview size.
        config.setVideoCases(Collections.singletonList(new VideoCaseConfig.Builder()
                .setNeedVideoSurface(false).setVideoSize(previewSize).build()));
        device.configure(config);
    }

    private Size choosePreviewSize() {
        List<Size> sizes = new ArrayList<>();
        if (uniqueCamera != null && uniqueCamera.getRepository() != null) {
            String cameraId = uniqueCamera.getRepository().getString(cameraKey);
            // Sizes supported for SurfaceTexture outputs, looked up by camera id or, failing that,
            // by key.
            List<Size> supported = uniqueCamera.getRepository().getSizesByClass(
                    cameraId != null ? cameraId : cameraKey, SurfaceTexture.class);
            if (supported != null) {
                sizes.addAll(supported);
            }
        }
        // Picks the supported size closest to the ratio; 1920x1080 is used when no sizes are known
        // or none is chosen.
        Size size = sizes.isEmpty() ? null : CameraUtil.getOptimalPreviewSize(sizes, CameraUtil.getRatioValue(ratio));
        return size != null ? size : new Size(1920, 1080);
    }

    /**
     * The countdown before a timed shot: shows the seconds left over the preview, then takes the
     * picture.
     */
    public class TimerSnapShot {
        private CountDownTimer timer;
        private TextView countView;
        private ViewGroup container;
        /**
         * started stays true from start until reset; finished is set by onFinish or by cancel;
         * isRunning needs started and not finished.
         */
        private boolean started = false;
        private boolean finished = false;

        public boolean isStarted() {
            return started;
        }

        public boolean isFinished() {
            return finished;
        }

        public boolean isRunning() {
            return started && !finished;
        }

        /** Starts a countdown of the given seconds over the container. */
        public void start(int seconds, Activity activity, ViewGroup previewContainer, int deviceOrientation) {
            // Cancels any earlier countdown and removes its view first, so only one countdown runs
            // at a time.
            reset();
            started = true;
            finished = false;
            container = previewContainer;
            if (activity != null && previewContainer != null) {
                countView = new TextView(activity);
                countView.setTextSize(64);
                countView.setTextColor(0xFFFFFFFF);
                countView.setGravity(Gravity.CENTER);
                // Counter-rotated by the device orientation so the digits read upright.
                countView.setRotation(-deviceOrientation);
                countView.setText(String.valueOf(seconds));
                previewContainer.addView(countView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // Ticks once a second over seconds*1000 ms; the long literal keeps the product from
            // overflowing int.
            timer = new CountDownTimer(seconds * 1000L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (countView != null) {
                        // Rounds up the seconds left: 2400 ms shows 3, 1000 ms shows 1.
                        countView.setText(String.valueOf((millisUntilFinished + 999) / 1000));
                    }
                }

                @Override
                public void onFinish() {
                    finished = true;
                    removeCountView();
                    // Shoots into CameraConstant.cameraDir; without a ready camera, takePicture
                    // only logs.
                    takePicture(com.coloros.cameratemplate.CameraConstant.cameraDir);
                }
            }.start();
        }

        /** Stops a running countdown without shooting. */
        public void cancel() {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            removeCountView();
            // Set even when nothing ran, so isFinished is true after any cancel while isStarted
            // keeps its value.
            finished = true;
        }

        public void reset() {
            cancel();
            // Runs after cancel has set finished, so both flags end false.
            started = false;
            finished = false;
        }

        private void removeCountView() {
            if (countView != null && container != null) {
                container.removeView(countView);
            }
            // Cleared even when no container was known, so a later call never removes a stale
            // view.
            countView = null;
        }
    }
}
