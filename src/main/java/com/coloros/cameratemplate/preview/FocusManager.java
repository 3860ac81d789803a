/*
 * Process-wide helper for tap-to-focus on a camera device: it chooses an AF mode, writes AF/AE
 * regions and the AF start trigger into the device's request, and cancels a locked focus later.
 * afState is fed by updateAfState from preview results and decides whether cancelling sends
 * anything to the device. A shared indicator view shows focus progress: full opacity on request,
 * half after 2 s, reset 1 s after that, all timed on one Handler.
 */
package com.coloros.cameratemplate.preview;

import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.Handler;
import android.view.View;

import com.coloros.cameratemplate.ui.FocusIndicatorRotateLayout;
import com.coloros.videoeditor.camera.enigne.api.IUniqueCameraDevice;
import com.coloros.videoeditor.camera.enigne.api.callback.UniqueCameraPreviewCallback;
import com.coloros.videoeditor.camera.enigne.util.CameraLog;

/**
 * 聚焦管理工具类
 */
public class FocusManager {
    /**
     * Double-checked locking; volatile keeps a second thread from seeing a half-built instance.
     */
    private static volatile FocusManager instance = null;
    private FocusIndicatorRotateLayout indicator;
    /**
     * Changed only by updateAfState, so until the first preview result arrives a cancel only
     * resets the indicator.
     */
    private int afState = CaptureResult.CONTROL_AF_STATE_INACTIVE;
    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance, and
     * throws if that thread has none; every indicator task runs on that thread.
     */
    private Handler handler = new Handler();

    private Runnable hideIndicatorTask = new Runnable() {
        @Override
        public void run() {
            if (indicator != null) {
                indicator.resetIndicator();
            }
        }
    };

    private Runnable showIndicatorTask = new Runnable() {
        @Override
        public void run() {
            if (indicator != null) {
                // Dims the indicator once focus has had 2 s; removing any queued hide first keeps
                // a single hide task pending.
                indicator.setAlpha(0.5f);
                // 1s 后消失
                handler.removeCallbacks(hideIndicatorTask);
                handler.postDelayed(hideIndicatorTask, 1000);
            }
        }
    };

    private FocusManager() {
    }

    public static FocusManager getInstance() {
        if (instance == null) {
            synchronized (FocusManager.class) {
                if (instance == null) {
                    instance = new FocusManager();
                }
            }
        }
        return instance;
    }

    /**
     * 设置聚焦指示器的 UI 类
     *
     * @param indicator 聚焦指示器的 UI 类
     */
    public void setIndicator(FocusIndicatorRotateLayout indicator) {
        this.indicator = indicator;
    }

    /**
     * 选择聚焦模式
     *
     * @return 返回支持的聚焦模式，使用自动聚焦模式优先
     */
    public int chooseAfMode(CameraCharacteristics characteristics) {
        int[] afList = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        if (afList == null) {
            return CameraMetadata.CONTROL_AF_MODE_AUTO;
        }

        // AUTO wins wherever it appears in the list; otherwise the device's first listed mode is
        // used.
        for (int af : afList) {
            if (af == CameraMetadata.CONTROL_AF_MODE_AUTO) {
                //优先使用自动聚焦模式
                return CameraMetadata.CONTROL_AF_MODE_AUTO;
            }
        }

        CameraLog.info("FocusManager",
                "not support af mode:" + CameraMetadata.CONTROL_AF_MODE_AUTO
                        + " use mode:" + afList[0]);
        return afList[0];
    }

    /**
     * 计算默认的中心聚焦区域
     *
     * @param characteristics 相机特性
     * @return 中心聚焦区域
     */
    public Rect computeCenterRect(CameraCharacteristics characteristics) {
        Rect activeRect = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        Rect regionRect = new Rect();
        if (activeRect != null) {
            int centerX = activeRect.width() / 2;
            int centerY = activeRect.height() / 2;
            int halfWidth = activeRect.width() / 2;
            int halfHeight = activeRect.height() / 2;

            // The center equals the half size, so the rect spans the whole active array in its own
            // coordinates: a 4000x3000 array gives centerX 2000 and halfWidth 2000, hence (0, 0,
            // 4000, 3000).
            regionRect.set(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
        }

        return regionRect;
    }

    /**
     * 请求聚焦
     *
     * @param afRegions 聚焦区域
     * @param aeRegions 测光区域
     * @param afMode 自动聚焦模式
     * @param device 获取相机信息的类
     */
    public void requestFocus(IUniqueCameraDevice device, MeteringRectangle[] afRegions,
                             MeteringRectangle[] aeRegions, int afMode) {
        if (device == null) {
            CameraLog.error("FocusManager", "requestFocus, camera device is null.");
            return;
        }

        // Full opacity marks a focus in progress; showIndicatorTask lowers it later.
        if (indicator != null) {
            indicator.setAlpha(1.0f);
        }

        // 设置参数
        device.setRequestParameter(CaptureRequest.CONTROL_AF_MODE, afMode);
        device.setRequestParameter(CaptureRequest.CONTROL_AF_REGIONS, afRegions);
        device.setRequestParameter(CaptureRequest.CONTROL_AE_REGIONS, aeRegions);
        // The trigger is set last, after mode and regions, so one request carries the complete
        // focus setup.
        device.setRequestParameter(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);

        // 请求聚焦
        device.setPreviewCallback(null);

        // Clearing both tasks before posting restarts the timeline on every tap: 2 s to half
        // opacity, then 1 s more to reset.
        handler.removeCallbacks(showIndicatorTask);
        handler.removeCallbacks(hideIndicatorTask);
        handler.postDelayed(showIndicatorTask, 2000);
    }

    /**
     * 更新 AF 状态
     *
     * @param result 回调的聚焦状态
     */
    public void updateAfState(UniqueCameraPreviewCallback.CameraPreviewResult result) {
        // Expects the result to carry CONTROL_AF_STATE; the stored value gates
        // cancelFocusInternal.
        afState = result.getValue(CaptureResult.CONTROL_AF_STATE);
    }

    /**
     * 主动取消自动聚焦
     *
     * @param device 获取相机信息类
     */
    public void cancelAutoFocus(IUniqueCameraDevice device) {
        // Same path as resetAutoFocus; the two names only tell the caller's intent apart.
        cancelFocusInternal(device);
    }

    /**
     * 被动取消自动聚焦
     *
     * @param device 获取相机信息类
     */
    public void resetAutoFocus(IUniqueCameraDevice device) {
        cancelFocusInternal(device);
    }

    /**
     * 取消聚焦
     *
     * @param device 获取相机信息类
     */
    private void cancelFocusInternal(IUniqueCameraDevice device) {
        // 聚焦锁定时取消聚焦
        if ((CameraMetadata.CONTROL_AF_STATE_FOCUSED_LOCKED == afState
                || CameraMetadata.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState)
                && device != null) {
            // Runs only for the two locked AF states: it cancels the trigger, returns to
            // continuous-picture AF with auto exposure on, and then calls
            // setPreviewCallback(null).
            device.setRequestParameter(CaptureRequest.CONTROL_AF_TRIGGER,
                    CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
            device.setRequestParameter(CaptureRequest.CONTROL_AF_MODE,
                    CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            device.setRequestParameter(CaptureRequest.CONTROL_AE_MODE,
                    CameraMetadata.CONTROL_AE_MODE_ON);
            device.setPreviewCallback(null);
        }

        // Runs whether or not the device was touched, so the indicator clears even when focus
        // never locked.
        if (indicator != null && indicator.getVisibility() == View.VISIBLE) {
            // 聚焦指示器可见时，隐藏
            indicator.resetIndicator();
        }
    }

    /**
     * 清除所有回调
     */
    public void removeCallbacks() {
        // A null token removes every pending show and hide task posted to this handler.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
