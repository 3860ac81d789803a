/*
 * Hosts the camera controls: it inflates a layout, wires the re-record, switch-camera, import and
 * shutter buttons to itself, and adds two mode tabs whose selection switches the shutter between
 * picture and record states. applyStatus sets control visibility, shutter colours and the stored
 * progress for each shutter type, and onClick reads the current type back from the shutter view to
 * decide which OnIconClickListener callback to fire. Recording time is shown as elapsed over total
 * and mirrored as shutter progress, with recordProgress holding the time finished before the
 * current segment. Every touch that lands on the view is consumed.
 */
package com.coloros.cameratemplate.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coloros.cameratemplate.utils.CommonUtil;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.camera.R;
import com.coloros.videoeditor.camera.enigne.util.CameraLog;

/**
 * 拍摄UI控制界面
 *
 */

public class CameraControllerView extends RelativeLayout implements View.OnClickListener {

    private ImageView reRecordButton;
    private ImageView switchCameraButton;
    private ImageView mediaImportButton;
    private CameraShutterView shutterView;
    private CameraModelView modelView;
    private LinearLayout recordTimeLayout;
    private TextView recordTimeText;

    //录制视频预览界面操做事件监听
    private OnIconClickListener iconClickListener;

    //录制的总时长
    private long totalRecordTime;
    //录制时间已有的时长,设置到View上的
    private long recordProgress;

    public CameraControllerView(Context context) {
        this(context, null);
    }

    public CameraControllerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CameraControllerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * Always returns true, so touches on this panel, including its empty areas, are not passed to
     * views behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return true;
    }

    private void initViews(Context context) {

        LayoutInflater.from(context).inflate(R.layout.camera_control_ui_view, this);

        mediaImportButton = findViewById(R.id.btn_media_import);
        modelView = findViewById(R.id.mode_layout);
        recordTimeLayout = findViewById(R.id.record_time_layout);
        recordTimeText = findViewById(R.id.record_time);
        reRecordButton = findViewById(R.id.btn_re_record);
        switchCameraButton = findViewById(R.id.btn_switch_camera);
        shutterView = findViewById(R.id.btn_record_control);

        // All four clicks go through onClick, which tells them apart by view id.
        reRecordButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        shutterView.setOnClickListener(this);
        mediaImportButton.setOnClickListener(this);

        // Starts in the picture layout, with re-record hidden and import shown.
        reRecordButton.setVisibility(View.GONE);
        mediaImportButton.setVisibility(View.VISIBLE);

        initTabs(context);
    }

    private void initTabs(Context context) {
        TextView modeTakePicture = (TextView) LayoutInflater.from(context).inflate(com.coloros.videoeditor.camera.R.layout.camera_tab, null);
        modeTakePicture.setText(R.string.album_name_photos);
        modeTakePicture.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

        TextView modeRecordVideo = (TextView) LayoutInflater.from(context).inflate(com.coloros.videoeditor.camera.R.layout.camera_tab, null);
        modeRecordVideo.setText(R.string.camera_video);
        modeRecordVideo.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

        // mode 0: take picture, mode 1: record video
        modelView.addItem(modelView.newItem().setView(modeTakePicture).setModeCode(0).setSelected(true));
        modelView.addItem(modelView.newItem().setView(modeRecordVideo).setModeCode(1));

        // Maps the selected tab's code to a shutter state before notifying the listener, so the
        // listener sees the controls already in the new state.
        modelView.setOnModeChangeListener(new CameraModelView.OnModeChangeListener() {
            @Override
            public void onModeChanged(CameraModelView.ModeItem item, int oldMode) {
                int modeCode = item.getModeCode();
                if (modeCode == 0) {
                    applyStatus(CameraShutterView.Type.PICTURE);
                } else if (modeCode == 1) {
                    applyStatus(CameraShutterView.Type.RECORD);
                }

                if (iconClickListener != null) {
                    iconClickListener.onModeChanged(modeCode);
                }

            }
        });

        // Matches the controls to the tab marked selected above.
        applyStatus(CameraShutterView.Type.PICTURE);
    }

    public void setMode(int modeCode) {
        if (modelView != null) {
            modelView.selectMode(modeCode);
        }
    }

    public ImageView getMediaImportIcon() {
        return mediaImportButton;
    }

    public CameraShutterView getShutterView() {
        return shutterView;
    }

    /**
     * Shows finished time plus the current segment, capped at the total. For example, with
     * recordProgress 3000 and total 5000, recordTime 1500 shows 4500 of 5000, while recordTime
     * 2500 shows 5000.
     */
    public void setCurRecordTime(long recordTime) {
        recordTime = recordProgress + recordTime;

        if (recordTime > totalRecordTime) {
            recordTime = totalRecordTime;
        }

        recordTimeText.setText(CommonUtil.formatSeconds(recordTime) + "/" + CommonUtil.formatSeconds(totalRecordTime));
        shutterView.setProgress((int) recordTime);
    }

    /**
     * Sets the time already finished, treating negatives as 0, and redraws the label and the
     * shutter without any current segment.
     */
    public void setRecordProgress(long progress) {
        recordProgress = progress;
        if (progress < 0) {
            recordProgress = 0;
        }

        recordTimeText.setText(CommonUtil.formatSeconds(recordProgress) + "/" + CommonUtil.formatSeconds(totalRecordTime));
        shutterView.setProgress((int) recordProgress);
    }

    /**
     * Resets the label to zero of the new total and makes the total the shutter's maximum, so
     * progress values share one scale.
     */
    public void setTotalRecordTime(long totalRecordTime) {
        this.totalRecordTime = totalRecordTime;
        recordTimeText.setText(CommonUtil.formatSeconds(0L) + "/" + CommonUtil.formatSeconds(totalRecordTime));
        shutterView.setMax((int) totalRecordTime);
    }


    /**
     * Dims the shutter rather than disabling it: the shutter click still arrives, and onClick
     * checks the import button's enabled flag set here to show a toast instead of acting.
     */
    public void setShutterEnable(boolean isEnable) {
        shutterView.setAlpha(isEnable ? 1f : 0.3f);
        mediaImportButton.setEnabled(isEnable);
    }

    /**
     * Returns the time finished before the current segment, which RECORD_PAUSE captures or
     * setRecordProgress sets, and which PICTURE and RECORD reset to 0.
     */
    public long getFinishRecordProgress() {
        return recordProgress;
    }

    public CameraShutterView.Type getCameraStatus() {
        return shutterView.getType();
    }

    /**
     * PICTURE and RECORD show the mode tabs and import button, fill the shutter to its maximum and
     * reset recordProgress. RECORDING hides the side buttons and tabs and shows the timer.
     * RECORD_PAUSE shows the timer and the re-record button and stores the shutter's progress as
     * finished time. The type is stored on the shutter last, and onClick reads it from there.
     */
    public void applyStatus(CameraShutterView.Type status) {
        // Shown first for every state; RECORDING hides it again through hideControls.
        switchCameraButton.setVisibility(View.VISIBLE);
        switch (status) {
            case PICTURE:
                recordTimeLayout.setVisibility(View.GONE);
                modelView.setVisibility(View.VISIBLE);
                reRecordButton.setVisibility(View.GONE);
                mediaImportButton.setVisibility(View.VISIBLE);
                shutterView.setBgColor(getContext().getColor(R.color.transparent));
                shutterView.setProgressColor(getContext().getColor(R.color.white));
                shutterView.setProgress(shutterView.getMax());
                recordProgress = 0;
                this.setBackgroundColor(getContext().getResources().getColor(R.color.camera_control_default_background));
                break;
            case RECORD:
                recordTimeLayout.setVisibility(View.GONE);
                modelView.setVisibility(View.VISIBLE);
                reRecordButton.setVisibility(View.GONE);
                mediaImportButton.setVisibility(View.VISIBLE);
                shutterView.setBgColor(getContext().getColor(R.color.record_control_shape_color));
                shutterView.setProgressColor(getContext().getColor(R.color.white));
                shutterView.setProgress(shutterView.getMax());
                recordProgress = 0;
                this.setBackgroundColor(getContext().getResources().getColor(R.color.camera_control_default_background));
                break;
            case RECORDING:
                this.hideControls();
                modelView.setVisibility(View.GONE);
                recordTimeLayout.setVisibility(View.VISIBLE);
                shutterView.setBgColor(getContext().getColor(R.color.camera_shutter_bgcolor));
                shutterView.setProgressColor(getContext().getColor(R.color.white));
                this.setBackgroundColor(getContext().getResources().getColor(R.color.transparent_background));
                break;
            case RECORD_PAUSE:
                modelView.setVisibility(View.GONE);
                recordTimeLayout.setVisibility(View.VISIBLE);
                reRecordButton.setVisibility(View.VISIBLE);
                mediaImportButton.setVisibility(View.GONE);
                shutterView.setBgColor(getContext().getColor(R.color.camera_shutter_bgcolor));
                shutterView.setProgressColor(getContext().getColor(R.color.white));
                // Pausing is where a segment's time becomes finished time, so later
                // setCurRecordTime calls add to it.
                recordProgress = shutterView.getProgress();
                this.setBackgroundColor(getContext().getResources().getColor(R.color.transparent_background));
                break;
            default:
                break;
        }

        shutterView.setType(status);
    }

    public void hideControls() {
        reRecordButton.setVisibility(View.GONE);
        switchCameraButton.setVisibility(View.GONE);
        mediaImportButton.setVisibility(View.GONE);
    }

    public void setOnIconClickListener(OnIconClickListener iconClickListener) {
        this.iconClickListener = iconClickListener;
    }

    @Override
    public void onClick(View v) {

        // Fast repeat clicks on the same view id are dropped before any state check.
        if (ClickUtil.isFastClick(v.getId())) {
            CameraLog.error("CameraControllerView", "onClick, double click, return;");
            return;
        }
        // In PICTURE or RECORD the re-record button acts as delete or import, and in RECORD_PAUSE
        // it asks for a retake; in RECORDING it does nothing.
        if (v.getId() == R.id.btn_re_record) {
            switch (shutterView.getType()) {
                case PICTURE:
                case RECORD:
                    if (iconClickListener != null) {
                        iconClickListener.onDeleteOrImport();
                    }
                    break;
                case RECORD_PAUSE:
                    if (iconClickListener != null) {
                        iconClickListener.onRetakeRecording();
                    }
                    break;
                default:
                    break;
            }
        } else if (v.getId() == R.id.btn_switch_camera) {
            if (iconClickListener != null) {
                iconClickListener.onSwitchCamera();
            }
        } else if (v.getId() == R.id.btn_record_control) {
            // A disabled import button means the shutter is blocked through setShutterEnable, so
            // the toast replaces every shutter action.
            if (!mediaImportButton.isEnabled()) {
                ScreenUtils.showToast(getContext(), R.string.camera_template_delete_retake);
                return;
            }
            // The shutter takes a picture, starts recording (false), stops recording while it
            // runs, or resumes after a pause (true).
            switch (shutterView.getType()) {
                case PICTURE:
                    if (iconClickListener != null) {
                        iconClickListener.onShutterPressed();
                    }
                    break;
                case RECORD:
                    if (iconClickListener != null) {
                        iconClickListener.onRecordToggled(false);
                    }
                    break;
                case RECORDING:
                    if (iconClickListener != null) {
                        iconClickListener.onRecordStopped();
                    }
                    break;
                case RECORD_PAUSE:
                    if (iconClickListener != null) {
                        iconClickListener.onRecordToggled(true);
                    }
                    break;
                default:
                    break;
            }
        } else if (v.getId() == R.id.btn_media_import) {
            if (mediaImportButton.isEnabled()) {
                if (iconClickListener != null) {
                    iconClickListener.onDeleteOrImport();
                }
            } else {
                ScreenUtils.showToast(getContext(), R.string.camera_template_delete_retake);
            }
        }
    }

    /**
     * Callbacks fired by this view. isResume is true only when the shutter is pressed in
     * RECORD_PAUSE, and onModeChanged receives 0 for picture or 1 for record.
     */
    public interface OnIconClickListener {
        void onSwitchCamera();

        void onDeleteOrImport();

        void onShutterPressed();

        void onRecordToggled(boolean isResume);

        void onRecordStopped();

        void onModeChanged(int modeCode);

        void onRetakeRecording();

    }

}
