/*
 * Base fragment for camera screens that handles the shared lifecycle and the capture actions.
 * onCreateView receives the timeline handed over through IntentDataHolder and creates and prepares
 * an editor engine. The final onViewCreated keeps the screen on, then calls the subclass hooks in
 * a fixed order: initViews, createPreview, CameraModule.create with that preview, initObservers,
 * then initData. takePhoto and toggleRecord either start the module's timer snapshot or act at
 * once. A recording's media info is pushed onto mediaStack before recording starts. onDestroyView
 * unbinds the module, clears the keep-screen-on flag, and releases the engine.
 */
package com.coloros.cameratemplate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.coloros.cameratemplate.ui.CameraControllerView;
import com.coloros.cameratemplate.ui.CameraShutterView;
import com.coloros.cameratemplate.viewmodule.CameraModule;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.IntentDataHolder;
import com.coloros.videoeditor.camera.model.preview.ICameraPreview;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.template.pojo.CameraTemplatePickData;

import java.io.File;
import java.util.Stack;

public abstract class BaseCameraFragment extends Fragment implements ActivityCompat.OnRequestPermissionsResultCallback {

    protected String cameraKey = "rear_main";
    protected CameraModule cameraModule;
    protected ICameraPreview cameraPreview;
    protected String flashMode = "off";
    protected int lensIndex = 0;
    protected int cameraIndex = 0;
    protected EditorEngine editorEngine;
    /**
     * Captured media in capture order, with the latest on top; startRecord pushes onto it.
     */
    protected Stack<CameraTemplatePickData.CameraMediaInfo> mediaStack = new Stack<>();

    protected CameraControllerView controllerView;
    /**
     * Must be positive before startRecord will record; subclasses set it.
     */
    protected long recordDuration;
    protected ITimeline timeline;
    /**
     * Tracks the pause state: onPause sets it and onResume clears it.
     */
    protected boolean paused = false;
    protected boolean ready = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Runs before initEditor and before the layout is inflated, so the timeline is available
        // to the later hooks.
        timeline = IntentDataHolder.getInstance().popExtra("data_timeline", ITimeline.class);
        initEditor();
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @CallSuper
    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            Window window = getActivity().getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
        initViews(view, savedInstanceState);
        cameraPreview = createPreview();
        cameraModule = CameraModule
                .create(getLifecycle(), cameraPreview);
        initObservers();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onDestroyView() {
        Debugger.logDebug("BaseCameraFragment", "onDestroyView");

        // Relies on cameraModule having been set in onViewCreated.
        cameraModule.unbind(getLifecycle());
        if (getActivity() != null) {
            Window window = getActivity().getWindow();
            if (window != null) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

        if (editorEngine != null) {
            // The engine is played and its display mode set before releaseContext; it is then
            // nulled so a second call skips this block.
            editorEngine.play();
            // 设置预览画幅
            editorEngine.setDisplayMode(1);
            editorEngine.releaseContext(getActivity());
            editorEngine = null;
        }

        super.onDestroyView();
    }

    /**
     * 创建Editor Engine
     */
    private void initEditor() {
        // The factory may return null, and then initialize and prepare are skipped; initialize
        // must come before prepare.
        editorEngine = EditorEngineGlobalContext.getInstance().createEditorEngine();
        if (editorEngine != null) {
            editorEngine.initialize(getActivity());
            editorEngine.prepare();
        }
    }

    // get layout ID
    public abstract int getLayoutId();

    // init views, called in {@code onViewCreated}
    protected abstract void initViews(View root, Bundle savedState);

    // create preview, called in {@code onViewCreated}
    public abstract ICameraPreview createPreview();

    // container passed to the timer snapshot
    public abstract ViewGroup getPreviewContainer();

    // observe the camera module, called in {@code onViewCreated} before initData
    public abstract void initObservers();

    // init data
    protected abstract void initData();

    public void takePhoto(int timerValue) {
        // A positive timer starts a countdown through the timer snapshot instead of shooting now.
        // A countdown that started but has not finished is reset first, so it starts over.
        if (timerValue > 0) {
            if (cameraModule.getTimerSnapShot().isStarted() && !cameraModule.getTimerSnapShot().isFinished()) {
                cameraModule.getTimerSnapShot().reset();
            }
            cameraModule.getTimerSnapShot().start(cameraIndex, getActivity(), getPreviewContainer(),
                    cameraModule.getOrientation());
        } else {
            // With no timer, the picture is written straight to the shared camera directory.
            cameraModule.takePicture(CameraConstant.cameraDir);
        }
    }

    /**
     * Mirrors takePhoto: a positive timer starts the same countdown, and zero or less records now.
     */
    public void toggleRecord(int timerValue) {
        if (timerValue > 0) {
            if (cameraModule.getTimerSnapShot().isStarted() && !cameraModule.getTimerSnapShot().isFinished()) {
                cameraModule.getTimerSnapShot().reset();
            }
            cameraModule.getTimerSnapShot().start(cameraIndex, getActivity(), getPreviewContainer(),
                    cameraModule.getOrientation());
        } else {
            startRecord();
        }
    }

    private void startRecord() {
        // Refuses to record unless recordDuration is positive, and then pushes nothing onto
        // mediaStack.
        if (recordDuration <= 0) { // duration must > 0
            Debugger.logError("BaseCameraFragment", "startRecord, duration < 0");
            return;
        }
        //to record.
        String fileName = System.currentTimeMillis() + ".mp4";
        CameraTemplatePickData.CameraMediaInfo currentInfo = new CameraTemplatePickData.CameraMediaInfo(
                CameraConstant.cameraDir
                        + File.separator + fileName, true);
        // Pushed before recording starts, with the same directory and file name passed to
        // startRecording below.
        mediaStack.push(currentInfo);
        cameraModule.startRecording(CameraConstant.cameraDir, fileName, recordDuration);
        // Resets the progress to 0 of the total before switching the shutter to RECORDING.
        controllerView.setTotalRecordTime(recordDuration);
        controllerView.setCurRecordTime(0L);
        Debugger.logDebug("BaseCameraFragment",
                " BaseCamera change to recording");
        controllerView.applyStatus(CameraShutterView.Type.RECORDING);
    }
}
