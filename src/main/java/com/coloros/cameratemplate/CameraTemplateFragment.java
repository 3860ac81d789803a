/*
 * Drives a template-guided camera screen that switches between a slide mode, which hosts a child
 * CameraSlideFragment, and a shoot mode, where photos or video segments are captured into the clip
 * slots of a template. Captured media goes from the camera module's LiveData observers into
 * onMediaRecorded and then into the TemplateImportPicker. Once every editable clip is filled, a
 * cloned timeline gets its clips replaced and VideoPreviewActivity is launched with it.
 * Multi-segment recordings are tracked in mediaStack and recordingMap and merged by
 * composeAllVideo through the editor engine before they are added. isShooting and startMode gate
 * most callbacks, and enterShootMode runs initData so the picker exists before media arrives.
 */
package com.coloros.cameratemplate;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.cameratemplate.preview.FocusManager;
import com.coloros.cameratemplate.preview.PreviewSurfaceView;
import com.coloros.cameratemplate.setting.CameraMenuOption;
import com.coloros.cameratemplate.setting.SettingDataAdapter;
import com.coloros.cameratemplate.setting.SettingMenuOptionGroup;
import com.coloros.cameratemplate.setting.SettingPreference;
import com.coloros.cameratemplate.statistic.TemplateCaptureStatistic;
import com.coloros.cameratemplate.template.BaseTemplateMediaImportPicker;
import com.coloros.cameratemplate.template.TemplateImportPicker;
import com.coloros.cameratemplate.template.TemplatePreviewWatcher;
import com.coloros.cameratemplate.ui.CameraCaptureAnimation;
import com.coloros.cameratemplate.ui.CameraControllerView;
import com.coloros.cameratemplate.ui.CameraShutterView;
import com.coloros.cameratemplate.ui.FocusIndicatorRotateLayout;
import com.coloros.cameratemplate.ui.HorizontalProgressDialog;
import com.coloros.cameratemplate.utils.TextureVideoViewOutlineProvider;
import com.coloros.cameratemplate.viewmodule.TemplateCameraModule;
import com.coloros.cameratemplate.viewmodule.message.CameraStateMsg;
import com.coloros.cameratemplate.viewmodule.message.SinglePictureMsg;
import com.coloros.cameratemplate.viewmodule.message.SwitchCameraMsg;
import com.coloros.common.data.CameraInfo;
import com.coloros.common.data.EditableClipInfo;
import com.coloros.common.data.EditableVideoClipInfo;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.ui.CommonTipView;
import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.ui.DragViewLayout;
import com.coloros.common.ui.EventDecorView;
import com.coloros.common.ui.HorizontalListView;
import com.coloros.common.utils.AnimationUtils;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.IntentDataHolder;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.camera.R;
import com.coloros.videoeditor.camera.enigne.CameraEngineConstant;
import com.coloros.videoeditor.camera.enigne.util.CameraUtil;
import com.coloros.videoeditor.camera.model.preview.ICameraPreview;
import com.coloros.videoeditor.editor._api.IMaterialPickerProvider;
import com.coloros.videoeditor.editor.pojo.SimplePickerItem;
import com.coloros.videoeditor.editor.pojo.template.TemplateInfo;
import com.coloros.videoeditor.editor.pojo.template.TemplateMediaPickerData;
import com.coloros.videoeditor.editor.pojo.template.TemplateReplaceHelper;
import com.coloros.videoeditor.engine.base.interfaces.IAVFileInfo;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.ITimelineCompileListener;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.gallery.video.CustomVideoView;
import com.coloros.videoeditor.template.pojo.CameraTemplatePickData;
import com.coloros.videoeditor.template.pojo.CameraTemplatePickData.CameraMediaInfo;
import com.coloros.videoeditor.template.pojo.TemplateFeedInfo;
import com.google.gson.reflect.TypeToken;
import com.heytap.nearx.uikit.widget.NearPopTipView;
import com.pribelio.statistic.StatisticsEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * template camera fragment
 */
public class CameraTemplateFragment extends BaseCameraFragment implements SettingDataAdapter.OnSettingChangListener,
        BaseTemplateMediaImportPicker.MaterialPickerListener, BaseTemplateMediaImportPicker.OnMediaSelectListener {

    private static final String TAG = "CameraTemplateFragment";
    /**
     * Request code for launching VideoPreviewActivity outside retake mode. Retake launches use 200
     * instead.
     */
    private static final int RESULT_CODE_START_PREVIEW = 201;
    /**
     * Request code for the material picker started from onDeleteOrImport. An OK result reads the
     * picked items from mIMaterialPickerProvider and imports the first one.
     */
    private static final int RESULT_CODE_START_ALBUM = 801;

    /**
     * Set by ARouter.inject at the start of initViews from the "/material/api" route.
     * onActivityResult reads picker items from it, so the injection has to happen before any album
     * result can arrive.
     */
    IMaterialPickerProvider mIMaterialPickerProvider;

    /**
     * Recorded video segments, keyed by file path. Insertion order matters: composeAllVideo
     * appends segments in key order, so a LinkedHashMap keeps the merged video in recording order.
     * It is cleared after a single-segment finish, after a merge, on abandon and on
     * "clip_retake_all".
     */
    private LinkedHashMap<String, CameraMediaInfo> recordingMap = new LinkedHashMap<>();

    /**
     * Shown while several segments are merged. It is built only if absent and nulled in
     * onCompileResult, so each merge gets a fresh dialog.
     */
    private HorizontalProgressDialog composeProgressDialog;
    /**
     * Path of the finished clip. For one segment it is that segment's file; for a merge it is a
     * new timestamped mp4 under the external files dir that composeAllVideo creates before
     * exporting.
     */
    private String composedVideoPath;
    private Toast toast;

    private CameraSlideFragment cameraSlideFragment;

    private CameraInfo cameraInfo;
    private String templateId;
    private ArrayList<Integer> captionIds;
    private String editableClipJson;
    /**
     * Copied from templateFeedInfo in initData and passed to TemplateInfo and
     * TemplateReplaceHelper.replaceFile when slots are filled.
     */
    private int scaleType = 0;
    /**
     * Parsed from editableClipJson. Its size is the number of slots the user must fill, and it
     * decides when preview opens: with size 1, preview opens after one capture.
     */
    private List<EditableClipInfo> editableClipList;
    /**
     * When true, preview is started with request code 200, and an OK result finishes the host
     * activity while handing back retakeItem.
     */
    private boolean isRetake = false;
    private TemplateFeedInfo templateFeedInfo;
    private FrameLayout proviewLayout;
    private String templateVideoPath = "";

    private String startFrom;
    /**
     * Plays the guide video. initData adds it as a lifecycle observer of the activity, and
     * onDestroyView removes and releases it.
     */
    private TemplatePreviewWatcher templateWatcher = new TemplatePreviewWatcher();

    /**
     * Main-thread handler used only to hide the record-next-clip tip after a delay.
     */
    private Handler uiHandler = new Handler();

    /**
     * True in shoot mode. Capture actions and the picture and camera-state observers return early
     * while it is false.
     */
    private boolean isShooting = false;
    /**
     * 10 means the screen was reached through the slide screen, and 11 means it was opened
     * directly with a template. Mode 11 makes back finish the activity and sends is_from_slide as
     * false to statistics and to preview.
     */
    private int startMode = 10;

    /**
     * Slot whose guide segment is looped and whose length sets recordDuration. Only
     * updateCurRecordDuration assigns it, and only with a position inside editableClipList.
     */
    private int curRecordIndex;
    private NearPopTipView nearTipView;
    private CommonTipView commonTipView;
    private TemplateCaptureStatistic captureStatistic;
    private SettingPreference settingPreference;
    private FocusIndicatorRotateLayout focusIndicatorLayout;
    private PreviewSurfaceView previewView;
    private EventDecorView rootEventView;
    private ViewGroup controlPanel;
    private CustomAlertDialog recordAgainDialog;
    private CustomAlertDialog abandonDialog;
    private CameraCaptureAnimation captureAnimation;
    private HorizontalListView settingListView;
    private SettingDataAdapter settingAdapter;
    private SettingMenuOptionGroup settingMenuGroup;
    private TemplateImportPicker mTemplateImportPicker;

    /**
     * Packs the arguments that initViews, initData and initSlideFragment read later. A null
     * templateFeedInfo makes initViews start in slide mode; a non-null one starts shoot mode and
     * the guide video at once.
     */
    public static CameraTemplateFragment newInstance(CameraInfo cameraInfo,
          TemplateFeedInfo templateFeedInfo,
          boolean isRetake, String startFrom, boolean ready) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("template_camera_is_not_permission", ready);
        bundle.putSerializable("template_camera_info", cameraInfo);
        bundle.putParcelable("key_template_info", templateFeedInfo);
        bundle.putBoolean("template_camera_retake", isRetake);
        bundle.putString("template_camera_start_from", startFrom);
        CameraTemplateFragment templateFragment = new CameraTemplateFragment();
        templateFragment.setArguments(bundle);
        return templateFragment;
    }

    private ViewGroup templateVideoLayout;
    private ImageView templateVolumeView;
    private CustomVideoView guideVideoView;
    private TextView recordTimeTitle;
    private View pickerView;
    private float templateScale;
    private ImageView overAnimationImage;

    /**
     * Posted 5000 ms after the record-next-clip tip appears. onDestroyView removes it so it cannot
     * run after the views are gone.
     */
    private Runnable hideTipRunnable = new Runnable() {
        @Override
        public void run() {
            dismissTipViews();
        }
    };

    /**
     * Cancels any toast still showing when the fragment pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        initEditor();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_template_camera;
    }

    @Override
    public ICameraPreview createPreview() {
        return previewView;
    }

    @Override
    public ViewGroup getPreviewContainer() {
        return rootEventView;
    }

    /**
     * Each resume re-shows the shoot controls when shooting, installs tap-to-focus, rebinds the
     * editor engine to the activity and asks setupPreviewCallback to restart the guide loop.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateControlVisibility();
        previewView.setTouchListener(new PreviewSurfaceView.OnSurfaceTouchListener() {
            @Override
            public void onSurfaceTouch(float x, float y) {
                // Focus is skipped on the front camera and until preview frames have arrived; only
                // the log records the ignored tap.
                if (!TextUtils.equals(cameraKey, "front_main") && cameraModule.isPreviewArrived()) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) focusIndicatorLayout.getLayoutParams();
                    int indicatorWidth = focusIndicatorLayout.getWidth();
                    int indicatorHeight = focusIndicatorLayout.getHeight();
                    int surfaceWidth = previewView.getWidth();
                    int surfaceHeight = previewView.getHeight();
                    // Centres the indicator on the tap and clamps it inside the surface. Example
                    // with an indicator of 100x100 on a 1080x1920 surface and a tap at x=50,
                    // y=900: the value named leftMargin is clamp(850, 0, 1820) = 850 and becomes
                    // the top margin, while the value named topMargin is clamp(0, 0, 980) = 0 and
                    // becomes the start margin.
                    int leftMargin = CameraUtil.clamp((int) (y - indicatorHeight / 2),
                            0, surfaceHeight - indicatorHeight);
                    int topMargin = CameraUtil.clamp((int) (x - indicatorWidth / 2),
                            0, surfaceWidth - indicatorWidth);
                    FragmentActivity activity = getActivity();
                    // In a right-to-left layout the start margin counts from the right edge, so
                    // the position is mirrored. With the numbers above, 1080 - 0 - 100 gives 980.
                    if (activity != null && ScreenUtils.isLayoutRtl(activity)) {
                        layoutParams.setMarginStart(surfaceWidth - topMargin - indicatorWidth);
                    } else {
                        layoutParams.setMarginStart(topMargin);
                    }
                    layoutParams.topMargin = leftMargin;
                    focusIndicatorLayout.requestLayout();
                    focusIndicatorLayout.show();
                    cameraModule.focusAt(x, y, surfaceWidth, surfaceHeight, indicatorWidth);
                } else {
                    Debugger.e(TAG, "onSingleTapUp, camera is FRONT or preview is not arrived .");
                }
            }
        });
        if (editorEngine != null) {
            editorEngine.bindContext(getActivity());
        }
        setupPreviewCallback();
    }

    /**
     * Resolves views, injects the routed field and wires listeners. It then picks the starting
     * mode from the arguments: a template enters shoot mode and starts the guide video, otherwise
     * slide mode is entered.
     */
    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // Runs first so mIMaterialPickerProvider is filled before anything can start the material
        // picker.
        ARouter.getInstance().inject(this);
        rootEventView = view.findViewById(R.id.camera_root_view);
        rootEventView.setEventListener(new EventDecorView.TouchEventListener() {
            @Override
            public void dispatchEvent(MotionEvent event) {
                // Any touch-down anywhere on the root dismisses open tips.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dismissTipViews();
                }
            }
        });
        previewView = view.findViewById(R.id.preview_view);
        controllerView = (CameraControllerView) view.findViewById(R.id.camera_control);
        focusIndicatorLayout = view.findViewById(R.id.focus_indicator_rotate_layout);
        controlPanel = view.findViewById(R.id.camera_control_panel);
        // Returning true consumes every touch on the control panel, so touches on it end there.
        controlPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        templateVideoLayout = rootEventView.findViewById(R.id.template_video_layout);
        templateVolumeView = rootEventView.findViewById(R.id.template_video_volume);

        FocusManager.getInstance().setIndicator(focusIndicatorLayout);
        initSettingView(view);
        if (editorEngine != null) {
            editorEngine.addTimelineCompileListener(compileListener);
        }
        controllerView.setOnIconClickListener(iconClickListener);
        proviewLayout = view.findViewById(R.id.proview_layout);
        overAnimationImage = view.findViewById(R.id.over_animation_img);
        guideVideoView = view.findViewById(R.id.guide_video);

        startFrom = getArguments().getString("template_camera_start_from");
        ready = getArguments().getBoolean("template_camera_is_not_permission");

        // Runs after previewView is resolved, because the layout reads its start Y offset.
        initTemplateLayout();

        observeBackCamera();

        if (getArguments() == null) {
            startMode = 10;
            enterSlideMode();
        } else {
            templateFeedInfo = (TemplateFeedInfo) getArguments()
                    .getParcelable("key_template_info");
            if (templateFeedInfo == null) {
                startMode = 10;
                enterSlideMode();
            } else {
                startMode = 11;
                enterShootMode();
                initTemplateWatcher();
            }
        }
    }

    /**
     * Places the draggable guide window and rounds its corners. templateScale = 200/340, about
     * 0.588, scales the window's corner radius here. The hand-off animation in playOverAnimation
     * also ends at this scale.
     */
    private void initTemplateLayout() {
        templateScale = 200.0f / 340.0f;
        ViewGroup.LayoutParams layoutParams = templateVideoLayout.getLayoutParams();
        // Positioning applies only when the parent is a DragViewLayout. The window starts padding
        // away from the right edge and padding below the preview's top offset. Drags are bounded
        // by that offset at the top and by the control area's bottom margin.
        if (layoutParams instanceof DragViewLayout.DragLayoutParams) {
            int padding = getResources().getDimensionPixelOffset(R.dimen.camera_template_watcher_padding);
            int videoWidth = getResources().getDimensionPixelOffset(R.dimen.camera_template_watcher_preview_width);
            DragViewLayout.DragLayoutParams dragParams = (DragViewLayout.DragLayoutParams) layoutParams;
            dragParams.setMarginStart(ScreenUtils.getScreenWidth() - padding - videoWidth);
            dragParams.topMargin = previewView.getStartYOffset() + padding;
            dragParams.dragTop = previewView.getStartYOffset();
            dragParams.dragBottom = getResources().getDimensionPixelOffset(R.dimen.camera_control_layout_margin_bottom);
            templateVideoLayout.setLayoutParams(layoutParams);
        }

        // The guide window's radius is scaled down by templateScale, while the hand-off image
        // keeps the full dp_10 radius.
        templateVideoLayout.setOutlineProvider(new TextureVideoViewOutlineProvider(
                getContext().getResources().getDimensionPixelSize(R.dimen.dp_10)
                        * templateScale));
        templateVideoLayout.setClipToOutline(true);

        overAnimationImage.setOutlineProvider(new TextureVideoViewOutlineProvider(
                getContext().getResources().getDimensionPixelSize(R.dimen.dp_10)));
        overAnimationImage.setClipToOutline(true);
    }

    /**
     * Both tips are nulled after dismissal, so a second call does nothing.
     */
    private void dismissTipViews() {
        if (nearTipView != null) {
            nearTipView.dismiss();
            nearTipView = null;
        }
        if (commonTipView != null) {
            commonTipView.dismiss();
            commonTipView = null;
        }
    }

    /**
     * Only cancels the current toast. showToast calls it before a new one and onPause calls it on
     * leaving.
     */
    public void initEditor() {
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * Only the first picked item is imported. A null or empty list returns false without touching
     * the picker.
     */
    private boolean dealGalleryMediaImport(List<SimplePickerItem> list) {
        if (list == null || list.isEmpty()) {
            Debugger.e(TAG, "dealGalleryMediaImport error, currentPickerList empty");
            return false;
        }
        SimplePickerItem item = list.get(0);
        return addPickerItem(item, false);
    }

    /**
     * Builds the top settings bar from the template menu XML and restores the timer delay.
     */
    private void initSettingView(View view) {
        settingListView = view.findViewById(R.id.camera_setting_list);
        captureAnimation = new CameraCaptureAnimation(rootEventView);
        settingMenuGroup = new SettingMenuOptionGroup(getActivity(), R.xml.template_camera_menu);
        settingPreference = new SettingPreference();
        // The timer delay comes from preferences with "0" when unset. Integer.parseInt throws
        // NumberFormatException if the stored text is not a number.
        cameraIndex = Integer.parseInt(settingPreference.getString("camera_key_timer", "0"));
        Debugger.d(TAG, "initSettingView, mDelayTime:" + cameraIndex);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) settingListView.getLayoutParams();
        if (params == null) {
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.height = getResources().getDimensionPixelOffset(R.dimen.camera_setting_height);
        // Flash always starts off here, whatever value is stored in preferences.
        flashMode = "off";
        // Pushes the settings bar below the status bar.
        params.topMargin = ScreenUtils.getStatusBarHeight();
        settingListView.setLayoutParams(params);
        settingListView.setOverScrollEnable(false);
        settingAdapter = new SettingDataAdapter(getActivity(), settingPreference, settingMenuGroup.getOptions());
        settingAdapter.setOnSettingChangListener(this);
        settingListView.setAdapter(settingAdapter);
    }


    /**
     * Creates the child slide fragment once and subscribes to "into_camerashoot", which delivers a
     * bundle when a template is chosen there. The handler restores the timeline saved under
     * "data_timeline", replaces this fragment's arguments with the bundle, resets to the rear
     * camera, enters shoot mode and plays the hand-off animation. setArguments comes before
     * enterShootMode because initData reads the new template from the arguments.
     */
    private void initSlideFragment() {
        if (getArguments() != null) {
            cameraInfo = (CameraInfo) getArguments().getSerializable("template_camera_info");
        }
        if (cameraSlideFragment == null) {
            cameraSlideFragment = CameraSlideFragment.newInstance(cameraInfo, startFrom, ready);
            getChildFragmentManager().beginTransaction().add(R.id.proview_layout, cameraSlideFragment).commit();
            // The observer uses the activity as its lifecycle owner, so it follows the activity's
            // lifecycle rather than this fragment's view.
            LiveDataBus.get().with("into_camerashoot", Bundle.class).observe(getActivity(), new Observer() {
                @Override
                public void onChanged(Object bundle) {
                    onIntoCamera((Bundle) bundle);
                }

                public void onIntoCamera(Bundle bundle) {
                    Debugger.d(TAG, ":" + bundle);
                    restoreTimeline();
                    setArguments(bundle);
                    resetCameraState();
                    enterShootMode();
                    playOverAnimation(bundle);
                }
            });
        }
    }

    /**
     * Handles "back_camera" events that are true. A screen opened directly (mode 11) finishes. In
     * shoot mode reached from the slide screen, picked media is dropped, the rear camera is
     * reopened at 16:9 with flash off, and slide mode returns. In slide mode the event changes
     * nothing.
     */
    private void observeBackCamera() {
        LiveDataBus.get().with("back_camera", Boolean.class)
                .observe(getActivity(), new Observer() {
                    @Override
                    public void onChanged(Object backCamera) {
                        onBackCamera((Boolean) backCamera);
                    }

                    public void onBackCamera(Boolean backCamera) {
                        if (backCamera) {
                            if (startMode == 11) {
                                Activity act = getActivity();
                                if (act != null) {
                                    act.finish();
                                }
                            } else if (isShooting) {
                                if (mTemplateImportPicker != null) {
                                    mTemplateImportPicker.removeAllMedia();
                                }
                                cameraKey = "rear_main";
                                flashMode = "off";
                                cameraModule.openCamera(cameraKey, CameraEngineConstant.CameraRatio.RATIO_16_9, flashMode);
                                enterSlideMode();
                            }
                        }
                    }
                });
    }

    /**
     * Reads the template from the arguments and builds or reloads the picker from a clone of the
     * current timeline. enterShootMode calls it each time shoot mode starts. It returns early with
     * no activity or no timeline, and arguments without a template finish the activity.
     */
    protected void initData() {
        Debugger.d(TAG, "initData,getArguments() != null " + (getArguments() != null));
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.getLifecycle().addObserver(templateWatcher);

        // The capture statistic comes from the activity-scoped TemplateCameraModule, so it is
        // shared with other fragments of the same activity.
        captureStatistic = ViewModelProviders.of(activity).get(TemplateCameraModule.class).getCaptureStatistic();
        if (getArguments() != null) {
            cameraInfo = (CameraInfo) getArguments().getSerializable("template_camera_info");
            templateFeedInfo = (TemplateFeedInfo) getArguments().getParcelable("key_template_info");
            if (templateFeedInfo != null) {
                editableClipJson = templateFeedInfo.editAbleClipList;
                Debugger.d(TAG, "initData,clip json : " + editableClipJson);
                captionIds = new ArrayList<>();
                if (templateFeedInfo.editAbleCaptionList != null) {
                    captionIds.addAll(templateFeedInfo.editAbleCaptionList);
                }
                editableClipList = JsonUtil.fromJsonType(editableClipJson, new TypeToken<List<EditableClipInfo>>() {});
                templateId = templateFeedInfo.templateId;
                scaleType = templateFeedInfo.scaleType;
                isRetake = getArguments().getBoolean("template_camera_retake");
            } else {
                Debugger.e(TAG, "initData,mTemplateFeedInfo null");
                activity.finish();
            }
        }
        if (cameraInfo != null) {
            Debugger.d(TAG, "onInitView, mCameraInfo:" + cameraInfo.toString());
            cameraKey = "rear_main";
            // Shutter mode 1 for a "video" camera mode, 0 for anything else.
            controllerView.setMode("video".equals(cameraInfo.cameraMode) ? 1 : 0);
        } else {
            Debugger.d(TAG, "onInitView, mCameraInfo null");
        }
        if (timeline == null) {
            Debugger.e(TAG, "initData,mTimeline null");
            return;
        }

        // The first call builds the picker and registers the retake-all observer. Later calls only
        // load the new template into the existing picker, so the observer is registered once per
        // picker.
        if (mTemplateImportPicker == null) {
            mTemplateImportPicker = new TemplateImportPicker(getActivity(),
                    new TemplateInfo(timeline.clone(), templateId, editableClipJson, scaleType));
            mTemplateImportPicker.init(this);
            mTemplateImportPicker.setOnMediaSelectListener(this);
            // On "clip_retake_all", recorded segments are forgotten, a recording or paused shutter
            // goes back to idle record, and every picker slot is emptied.
            LiveDataBus.get().with("clip_retake_all").observe(this, new Observer<Object>() {
                @Override
                public void onChanged(Object o) {
                    if (!recordingMap.isEmpty()) {
                        Debugger.d(TAG, "onChanged, clear recording map");
                        recordingMap.clear();
                    }
                    if (controllerView.getCameraStatus() == CameraShutterView.Type.RECORDING
                            || controllerView.getCameraStatus() == CameraShutterView.Type.RECORD_PAUSE) {
                        Debugger.d(TAG, "onChanged, change status to record");
                        controllerView.applyStatus(CameraShutterView.Type.RECORD);
                    }
                    List<TemplateMediaPickerData<SimplePickerItem>> medias = mTemplateImportPicker.getPickerData();
                    if (medias != null) {
                        // Walks from the last slot to the first, reading each entry before
                        // removing it.
                        for (int i = medias.size() - 1; i >= 0; i--) {
                            TemplateMediaPickerData<SimplePickerItem> data = medias.get(i);
                            mTemplateImportPicker.removeMediaItem(i);
                            // Only files whose path starts with CameraConstant.cameraDir are
                            // deleted, so media imported from elsewhere stays on disk.
                            if (data != null && data.data != null && data.data.srcFilePath.startsWith(CameraConstant.cameraDir)){
                                FileUtil.deleteFile(new com.coloros.common.utils.File(data.data.srcFilePath));
                            }
                        }
                    }
                }
            });
        } else {
            mTemplateImportPicker.loadTemplate(
                    new TemplateInfo(timeline.clone(), templateId, editableClipJson,
                            scaleType), this);
        }
    }

    /**
     * Starts the guide video for the template held in the arguments. An empty local path returns
     * before the guide window is made visible. On first use the prepared and info listeners are
     * wired and the video is prepared muted-off (false is passed through); later calls only swap
     * the path.
     */
    private void initTemplateWatcher() {
        if (getArguments() != null) {
            templateFeedInfo = (TemplateFeedInfo) getArguments()
                    .getParcelable("key_template_info");
            if (templateFeedInfo != null) {
                templateVideoPath = templateFeedInfo.templateVideoLocalPath;
                if (TextUtils.isEmpty(templateVideoPath)) {
                    Debugger.e(TAG, "initTemplateWatcher, path empty return");
                    return;
                }
                Debugger.d(TAG, "initData,path:" + templateVideoPath);
                if (templateWatcher.getVideoView() == null) {
                    templateWatcher.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            Debugger.d(TAG, "onPrepared");
                            templateVolumeView.setVisibility(View.VISIBLE);
                            setupPreviewCallback();
                        }
                    });
                    guideVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            Debugger.d(TAG, "onInfo, what:" + what);
                            // Once the first video frame renders, the hand-off still image is
                            // hidden and dragging of the guide window is enabled. enterSlideMode
                            // turns dragging off again.
                            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                overAnimationImage.setVisibility(View.INVISIBLE);
                                if (!switchDragEnable(templateVideoLayout, true)) {
                                    Debugger.e(TAG, "initTemplateWatcher switchEnableDrag failed");
                                }
                            }
                            return true;
                        }
                    });
                    templateWatcher.prepareVideo(getContext(), guideVideoView, templateVideoPath, false);

                    templateVideoLayout.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                    templateVolumeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            toggleVolume();
                        }
                    });
                } else {
                    templateWatcher.setVideoPath(templateVideoPath);
                }
                templateVideoLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Flips mute on the watcher. The icon shows the new state, so muting sets volume_off and
     * unmuting sets volume_on.
     */
    private void toggleVolume() {
        TemplatePreviewWatcher watcher = templateWatcher;
        if (watcher != null) {
            boolean isMute = watcher.isMute();
            templateVolumeView.setImageResource(!isMute ? R.drawable.volume_off : R.drawable.volume_on);
            templateWatcher.setMute(!isMute);
        }
    }

    /**
     * Queues a check on the watcher's handler. Looping of the current slot starts only if the
     * fragment is added, not being removed, not paused, in shoot mode, the video is prepared and
     * the preview setting is "on". Both onResume and the prepared listener call this, so either
     * order of resume and preparation can start playback.
     */
    private void setupPreviewCallback() {
        templateWatcher.runOnHandler(new Runnable() {
            @Override
            public void run() {
                if (!isRemoving() && isAdded() && !paused && isShooting && templateWatcher.isPrepared()) {
                    if (settingAdapter != null && settingAdapter.getOptionValue(
                            "camera_key_template_preview").equals("on")) {
                        startPlayClip(curRecordIndex, false);
                    }
                } else {
                    Debugger.e(TAG, "onPrepared, error");
                }
            }
        });
    }

    /**
     * Reports a click tied to one clip position. camera_mode follows lensIndex, rear_front follows
     * cameraKey, and clip_duration is the picker duration divided by 1000, so 3,000,000 is sent as
     * "3000".
     */
    private void reportClipStatistic(String itemId, int position) {
        if (captureStatistic == null) {
            return;
        }
        StatisticsEvent event = captureStatistic.createEvent("click");
        event.putParam("item_id", itemId)
                .putParam("camera_mode", lensIndex == 0 ? "photo_mode" : "video_mode");
        if (!TextUtils.isEmpty(cameraKey)) {
            event.putParam("rear_front",
                    "front_main".equals(cameraKey) ? "front" : "rear");
        }
        event.putParam("clip_position", String.valueOf(position));
        if (mTemplateImportPicker != null) {
            event.putParam("clip_duration",
                    String.valueOf(mTemplateImportPicker.getDuration(position) / 1000L));
        }
        if (startMode == 10) {
            event.putParam("is_from_slide", String.valueOf(true));
        } else {
            event.putParam("is_from_slide", String.valueOf(false));
        }
        captureStatistic.report(event);
    }

    /**
     * Reports a click for the picker's selected position. clip_cnt is added only when non-empty,
     * and callers pass "" when they have no count.
     */
    private void reportClickStatistic(String itemId, String clipCount) {
        if (captureStatistic == null) {
            return;
        }
        StatisticsEvent event = captureStatistic.createEvent("click");
        event.putParam("item_id", itemId)
                .putParam("camera_mode", lensIndex == 0 ? "photo_mode" : "video_mode");
        if (!TextUtils.isEmpty(cameraKey)) {
            event.putParam("rear_front",
                    "front_main".equals(cameraKey) ? "front" : "rear");
        }
        if (!TextUtils.isEmpty(clipCount)) {
            event.putParam("clip_cnt", clipCount);
        }
        if (mTemplateImportPicker != null) {
            int position = mTemplateImportPicker.getSelectedPosition();
            event.putParam("clip_position", String.valueOf(position));
            event.putParam("clip_duration",
                    String.valueOf(mTemplateImportPicker.getDuration(position) / 1000L));
        }
        if (startMode == 10) {
            event.putParam("is_from_slide", String.valueOf(true));
        } else {
            event.putParam("is_from_slide", String.valueOf(false));
        }
        captureStatistic.report(event);
    }


    /**
     * Loops the guide video over one slot's segment. A position at or beyond the item count, or a
     * hidden guide window, does nothing. The loop runs from endTime/1000 to totalDuration/1000:
     * endTime 2,000,000 and totalDuration 9,000,000 give 2000 to 9000. needUpdateAttribute is
     * passed through to the watcher unchanged.
     */
    private void startPlayClip(int position, boolean needUpdateAttribute) {
        Debugger.d(TAG, "startPlayClip, curRecordIndex:" + position);
        if (mTemplateImportPicker != null && mTemplateImportPicker.getPickerData() != null
                && mTemplateImportPicker.getItemCount() > position
                && templateVideoLayout != null && templateVideoLayout.getVisibility() == View.VISIBLE) {
            TemplateMediaPickerData mediaPickerData = mTemplateImportPicker.getPickerData().get(position);
            Debugger.d(TAG, "startPlayClip, mediaPickerData != null:" + (mediaPickerData != null));
            if (mediaPickerData != null) {
                int begin = (int) (mediaPickerData.endTime / 1000L);
                int end = (int) (mediaPickerData.totalDuration / 1000L);
                templateWatcher.startLooperPlay(begin, end, needUpdateAttribute);
            }
        }
    }

    /**
     * Back handling in priority order. A running timer snapshot is cancelled, an active recording
     * blocks back, a missing picker leaves at once, and content that would be lost asks for
     * confirmation first.
     */
    public void handleBackAction() {
        if (cameraModule.getTimerSnapShot() != null && cameraModule.getTimerSnapShot().isRunning()) {
            cameraModule.getTimerSnapShot().cancel();
            Debugger.e(TAG, "onBackPressed, is TimerSnapshot return");
            return;
        }
        if (controllerView.getCameraStatus() == CameraShutterView.Type.RECORDING) {
            Debugger.e(TAG, "onBackPressed, is recording return");
            return;
        }
        if (mTemplateImportPicker == null) {
            backToSlideOrFinish();
            return;
        }
        // && binds tighter than ||, so any recorded segment opens the dialog, while picked items
        // open it only in shoot mode.
        if (recordingMap != null && recordingMap.size() > 0
                || mTemplateImportPicker.getSelectedItems() != null
                && !mTemplateImportPicker.getSelectedItems().isEmpty() && isShooting) {
            showAbandonDialog();
        } else {
            backToSlideOrFinish();
        }
    }

    /**
     * Mode 11 always finishes the activity. Coming from the slide screen, shoot mode clears picked
     * media, resets the camera and returns to slide mode, and slide mode itself finishes.
     */
    private void backToSlideOrFinish() {
        if (startMode == 11) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        } else if (isShooting) {
            if (mTemplateImportPicker != null) {
                mTemplateImportPicker.removeAllMedia();
            }
            resetCameraState();
            enterSlideMode();
        } else {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * The dialog is built once and reused. Confirming deletes every recorded segment before
     * leaving; cancelling only reports the choice.
     */
    private void showAbandonDialog() {
        if (abandonDialog == null) {
            abandonDialog = CustomAlertDialog.createTwoButtonDialog(getActivity());
            abandonDialog.setCanceledOnTouchOutside(false);
            abandonDialog.setTitle(R.string.camera_abandon_cur_content_tips);
            abandonDialog.setPositiveButton(R.string.dialog_ok_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    List<SimplePickerItem> selectedItems;
                    int size;
                    if (mTemplateImportPicker != null
                            && (selectedItems = mTemplateImportPicker.getSelectedItems()) != null) {
                        size = selectedItems.size();
                    } else {
                        size = 0;
                    }
                    // The picked-item count is read before cleanup and leaving, so the statistic
                    // reflects the content being discarded (0 without a picker).
                    cleanRecordStack();
                    backToSlideOrFinish();
                    reportClickStatistic("back_confirm", String.valueOf(size));
                }
            }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    reportClickStatistic("back_cancel", "");
                }
            });
        }
        if (!abandonDialog.isShowing()) {
            abandonDialog.show();
        }
    }

    /**
     * Only ever shows the settings bar and controls, and only in shoot mode; it never hides them.
     * The record-time title is visible only in video mode (lensIndex 1) with a single-slot picker,
     * and is gone otherwise.
     */
    private void updateControlVisibility() {
        if (settingListView != null && isShooting) {
            settingListView.setVisibility(View.VISIBLE);
        }
        if (controlPanel != null && isShooting) {
            controlPanel.setVisibility(View.VISIBLE);
        }
        if (controllerView != null && isShooting) {
            controllerView.setVisibility(View.VISIBLE);
        }
        if (lensIndex == 1 && mTemplateImportPicker != null && mTemplateImportPicker.getItemCount() == 1) {
            if (recordTimeTitle != null) {
                recordTimeTitle.setVisibility(View.VISIBLE);
            }
            return;
        }
        if (recordTimeTitle != null) {
            recordTimeTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Undoes the registrations made in initViews, initObservers and initData, and releases the
     * guide player and the pending tip callback.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (editorEngine != null) {
            editorEngine.removeTimelineCompileListener(compileListener);
        }
        cameraModule.getCameraStateData().removeObservers(this);
        cameraModule.getSinglePictureData().removeObservers(this);
        cameraModule.getRecordingData().removeObservers(this);
        cameraModule.getSwitchCameraData().removeObservers(this);
        LiveDataBus.get().with("clip_retake_all").removeObservers(this);
        FocusManager.getInstance().setIndicator((FocusIndicatorRotateLayout) null);
        FocusManager.getInstance().removeCallbacks();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.getLifecycle().removeObserver(templateWatcher);
        }
        TemplatePreviewWatcher watcher = templateWatcher;
        if (watcher != null) {
            watcher.release();
        }
        uiHandler.removeCallbacks(hideTipRunnable);
    }

    /**
     * Connects the camera module's LiveData to this fragment with the fragment as owner.
     * Camera-state and picture events are ignored outside shoot mode; recording events are handled
     * in any mode.
     */
    @Override
    public void initObservers() {
        cameraModule.getCameraStateData().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onCameraStateChanged((CameraStateMsg) o);
            }

            public void onCameraStateChanged(CameraStateMsg msg) {
                Debugger.d(TAG, "cameraStateEvent, onChanged\uff0cmsgState:" + msg.state);
                if (!isShooting) {
                    return;
                }
                // State 0 logs as a camera open. The flash option is enabled and selectable only
                // if that camera reports flash.
                if (msg.state == 0) {
                    boolean flashAvailable = cameraModule.isFlashAvailable(msg.message);
                    Debugger.d(TAG,
                            "cameraStateEvent, camera open:" + msg.message + ",flash isAvailable:" + flashAvailable);
                    settingAdapter.setOptionState("camera_key_flash", flashAvailable, flashAvailable);
                }
            }
        });
        cameraModule.getSinglePictureData().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onPictureChanged((SinglePictureMsg) o);
            }

            public void onPictureChanged(SinglePictureMsg msg) {
                Debugger.d(TAG, "onChanged,singlePictureMsg.msgState:" + msg.state);
                if (!isShooting) {
                    return;
                }
                int state = msg.state;
                // State 0 plays the shutter animation. State 2 carries the saved photo path, which
                // is sent to onMediaRecorded as a non-video item tagged with the current lens.
                if (state == 0) {
                    captureAnimation.playCaptureAnimation();
                } else if (state == 2) {
                    onMediaRecorded(new CameraMediaInfo(msg.picturePath, false, "front_main".equals(cameraKey)));
                }
            }
        });
        cameraModule.getRecordingData().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onRecordingChanged((Pair) o);
            }

            public void onRecordingChanged(Pair<Integer, Long> pair) {
                int state = pair.first.intValue();
                // State 1: recording started. The panel background turns transparent and the
                // timer, preview and flash options are locked, while back stays listed.
                if (state == 1) {
                    Debugger.d(TAG, "recording_start, recordTime : " + String.valueOf(pair.second));
                    controlPanel.setBackground(getResources().getDrawable(R.color.transparent));
                    if (settingAdapter != null) {
                        settingAdapter.setOptionState("camera_key_timer", false, false);
                        settingAdapter.setOptionState("camera_key_template_preview", false, false);
                        settingAdapter.setOptionState("camera_key_flash", false, false);
                        settingAdapter.setOptionState("camera_key_back", true, false);
                    }
                    if (mTemplateImportPicker != null) {
                        Debugger.d(TAG, "recording_start, mRecordingMap.empty:" + recordingMap.isEmpty());
                        // Guide looping restarts with attribute update only for the first segment,
                        // when no segment has been recorded yet.
                        if (recordingMap.isEmpty()) {
                            startPlayClip(mTemplateImportPicker.getSelectedPosition(), true);
                        } else {
                            startPlayClip(mTemplateImportPicker.getSelectedPosition(), false);
                        }
                    }
                } else if (state == 4) {
                    settingAdapter.setOptionState("camera_key_timer", true, true);
                    settingAdapter.setOptionState("camera_key_template_preview", true, true);
                    settingAdapter.setOptionState("camera_key_back", true, true);
                    settingAdapter.setOptionState("camera_key_flash",
                            cameraModule.isFlashAvailable(cameraKey),
                            cameraModule.isFlashAvailable(cameraKey));
                    CameraMediaInfo lastVideo = mediaStack.peek();
                    if (lastVideo == null) {
                        Debugger.e(TAG, "onChanged,recording stop lastVideo == null");
                        return;
                    }
                    lastVideo.isFront = "front_main".equals(cameraKey);
                    lastVideo.duration = pair.second.longValue();
                    recordingMap.put(lastVideo.filePath, lastVideo);
                    Debugger.d(TAG, "onChanged, RECORDING_STOP record time :" + String.valueOf(pair.second)
                            + "; progress : " + controllerView.getFinishRecordProgress());
                    if (pair.second.longValue() + controllerView.getFinishRecordProgress() >= recordDuration) {
                        if (recordingMap.size() > 1) {
                            controllerView.applyStatus(CameraShutterView.Type.RECORD_PAUSE);
                            if (composeProgressDialog == null) {
                                composeProgressDialog = new HorizontalProgressDialog.Builder()
                                        .setMessage(getString(R.string.camera_composing_video))
                                        .showDialog(getActivity());
                            }
                            // Several segments are merged; the result arrives in
                            // compileListener.onCompileResult.
                            composeAllVideo();
                        } else {
                            controllerView.applyStatus(CameraShutterView.Type.RECORD);
                            controlPanel.setBackground(getResources()
                                    .getDrawable(R.color.camera_control_default_background));
                            // A single segment is used as is, so the segment bookkeeping is
                            // cleared before it is handed to the picker.
                            composedVideoPath = lastVideo.filePath;
                            mediaStack.clear();
                            recordingMap.clear();
                            onMediaRecorded(new CameraMediaInfo(composedVideoPath, true,
                                    "front_main".equals(cameraKey)));
                        }
                    } else {
                        controllerView.applyStatus(CameraShutterView.Type.RECORD_PAUSE);
                    }
                } else if (state == 5) {
                    Debugger.d(TAG, "onChanged, recordTime : " + String.valueOf(pair.second));
                    Debugger.d(TAG, " CameraTemplateFra change to recording");
                    controllerView.applyStatus(CameraShutterView.Type.RECORDING);
                    controllerView.setCurRecordTime(pair.second.longValue());
                }
            }
        });
        cameraModule.getSwitchCameraData().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onSwitchCameraChanged((SwitchCameraMsg) o);
            }

            public void onSwitchCameraChanged(SwitchCameraMsg msg) {
                Debugger.d(TAG, "onChanged, SwitchCameraMsg:" + msg.state);
            }
        });
    }

    /**
     * Shutter and control-bar actions. Capture actions are refused outside shoot mode or while the
     * abandon dialog is showing.
     */
    private CameraControllerView.OnIconClickListener iconClickListener = new CameraControllerView.OnIconClickListener() {

        @Override
        public void onShutterPressed() {
            if (!isShooting || (abandonDialog != null && abandonDialog.isShowing())) {
                Debugger.e(TAG, "onTackPicture, mIsShoot is not Shoot");
                return;
            }
            // cameraIndex is the timer delay selected in settings.
            takePhoto(cameraIndex);
            reportClickStatistic("start_record", "");
        }

        // Starts a recording, or continues a paused one with another segment.
        @Override
        public void onRecordToggled(boolean isContinue) {
            if (!cameraModule.cameraArrived) {
                Debugger.e(TAG, "onStartRecord, camera is not arrived");
                return;
            }
            if (!isShooting || (abandonDialog != null && abandonDialog.isShowing())) {
                Debugger.e(TAG, "onStartRecord, mIsShoot is not Shoot");
                return;
            }
            // Continuing adds a segment limited to the time left. Example: recordDuration 5000
            // minus progress 3200 gives 1800; zero or less refuses. The file is pushed onto
            // mediaStack before recording starts so the stop event can find it.
            if (isContinue) {
                long remainDuration = recordDuration
                        - controllerView.getFinishRecordProgress();
                if (remainDuration <= 0) {
                    Debugger.e(TAG, "onStartRecord, duration < 0");
                    return;
                }
                String name = System.currentTimeMillis() + ".mp4";
                mediaStack.push(new CameraMediaInfo(
                        FileUtil.getExternalFilesDirPath() + File.separator + name, true));
                cameraModule.startRecording(FileUtil.getExternalFilesDirPath(), name, remainDuration);
                reportClickStatistic("continue_video", "");
            } else {
                toggleRecord(cameraIndex);
                reportClickStatistic("start_record", "");
            }
        }

        // Stopping also pauses the guide video so it does not run ahead of the capture.
        @Override
        public void onRecordStopped() {
            cameraModule.stopRecord();
            templateWatcher.pause();
            reportClickStatistic("suspend_video", "");
        }

        // Toggles rear to front, and anything else to rear. cameraKey changes only when the switch
        // succeeds, but the statistic reports the requested lens.
        @Override
        public void onSwitchCamera() {
            String currentKey = cameraKey;
            String tempKey;
            if (!TextUtil.isEmpty(currentKey) && currentKey.equals("rear_main")) {
                tempKey = "front_main";
            } else {
                tempKey = "rear_main";
            }
            if (cameraModule.switchCamera(tempKey, flashMode)) {
                cameraKey = tempKey;
            }
            reportClickStatistic("rear_main".equals(tempKey) ? "rear_mode"
                    : "front_mode", "");
        }

        // Asks before deleting the last recorded segment. The dialog is built once.
        @Override
        public void onRetakeRecording() {
            if (recordAgainDialog == null) {
                recordAgainDialog = CustomAlertDialog.createDeleteDialog(getActivity(), 5);
                recordAgainDialog.setCanceledOnTouchOutside(false);
                recordAgainDialog.setMessage(R.string.camera_record_again_last_video_tips);
                recordAgainDialog.setPositiveButton(R.string.dialog_ok_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Pops the newest segment, rewinds the shutter progress by its duration
                        // and deletes its file. Example: progress 4000 with a 1500 segment leaves
                        // 2500. A popped entry that is not in recordingMap is dropped with no
                        // other change.
                        CameraMediaInfo pickerItem = mediaStack.pop();
                        if (pickerItem != null && !TextUtils.isEmpty(pickerItem.filePath)
                                && recordingMap.containsKey(pickerItem.filePath)){
                            CameraMediaInfo lastVideo = recordingMap.get(pickerItem.filePath);
                            long duration = lastVideo == null ? 0 : lastVideo.duration;
                            long progress = controllerView.getFinishRecordProgress() - duration;
                            Debugger.d(TAG, "delete last video path : " + pickerItem + "; duration : " + duration
                                    + "; position : " + progress);
                            controllerView.setRecordProgress(progress);
                            File file = new File(pickerItem.filePath);
                            if (file.exists()) {
                                file.delete();
                            }
                            recordingMap.remove(pickerItem.filePath);
                            // When no segment remains, or progress reaches zero or below, the
                            // shutter and panel return to the idle record state.
                            if (recordingMap.isEmpty() || progress <= 0) {
                                recordingMap.clear();
                                controllerView.applyStatus(CameraShutterView.Type.RECORD);
                                controlPanel.setBackground(getResources().getDrawable(R.color.camera_control_default_background));
                            }
                            if (mTemplateImportPicker != null) {
                                startPlayClip(mTemplateImportPicker.getSelectedPosition(), true);
                            }
                            reportClickStatistic("delete_confirm", "");
                        }
                    }
                }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        reportClickStatistic("delete_cancel", "");
                    }
                });
            }
            if (!recordAgainDialog.isShowing()) {
                recordAgainDialog.show();
            }
        }

        // Records photo (0) or video (1) mode. The time title shows in video mode only for a
        // single-slot picker and hides in photo mode.
        @Override
        public void onModeChanged(int index) {
            lensIndex = index;
            if (lensIndex == 1 && mTemplateImportPicker != null
                    && mTemplateImportPicker.getItemCount() == 1) {
                if (recordTimeTitle != null) {
                    recordTimeTitle.setVisibility(View.VISIBLE);
                }
            } else if (lensIndex == 0 && recordTimeTitle != null) {
                recordTimeTitle.setVisibility(View.GONE);
            }
            reportClickStatistic("mode_change", "");
        }

        // Opens the material picker for the current slot with a time limit of that slot's
        // startTime.
        @Override
        public void onDeleteOrImport() {
            Debugger.d(TAG, "gotoMaterialPicker");
            if (mTemplateImportPicker == null || mTemplateImportPicker.getPickerData() == null) {
                Debugger.e(TAG, "gotoMaterialPicker,error list do not init");
                return;
            }
            // List.get throws IndexOutOfBoundsException if curRecordIndex is outside the picker
            // list.
            TemplateMediaPickerData data = mTemplateImportPicker.getPickerData().get(curRecordIndex);

            Postcard postcard = ARouter.getInstance().build("/material/activity")
                    .withString("template_feed_id", templateId)
                    .withBoolean("material_need_time_limit", true)
                    .withLong("material_replace_duration", data.startTime)
                    .withInt("from_where_to_pickmaterials", 2)
                    .withBoolean("Import Clip", true);
            // completion resolves the route's destination class, so a plain Intent can be started
            // for result with code 801.
            LogisticsCenter.completion(postcard);
            Intent intent = new Intent(getActivity(), postcard.getDestination());
            intent.putExtras(postcard.getExtras());
            startActivityForResult(intent, RESULT_CODE_START_ALBUM);
            reportClickStatistic("gallery_import", "");
        }
    };

    /**
     * Receives the merge export that composeAllVideo starts.
     */
    private ITimelineCompileListener compileListener = new ITimelineCompileListener() {
        @Override
        public void onCompileStart() {
            Debugger.d(TAG, "onCompileFinished");
        }

        @Override
        public void onCompileProgress(float progress) {

        }

        @Override
        public void onCompileCancel() {
            Debugger.d(TAG, "onCompileFailed");
        }

        @Override
        public void onCompileError(int progress) {
            Debugger.d(TAG, "onCompileProgress, progress: " + progress);
            if (composeProgressDialog != null) {
                composeProgressDialog.updateProgress(progress);
            }
        }

        // Ends a merge. The dialog closes, the shutter and panel reset, and the segment
        // bookkeeping is cleared even on cancel, but only a completed merge is added to the
        // picker.
        @Override
        public void onCompileResult(boolean isCanceled) {
            Debugger.d(TAG, "onCompileCompleted, isCanceled: " + isCanceled);
            if (composeProgressDialog != null) {
                composeProgressDialog.dismiss();
                composeProgressDialog = null;
            }
            controllerView.applyStatus(CameraShutterView.Type.RECORD);
            controlPanel.setBackground(getResources().getDrawable(R.color.camera_control_default_background));
            final CameraMediaInfo mediaInfo = new CameraMediaInfo(composedVideoPath, true);
            mediaInfo.isCompose = true;
            // Deletes every segment file. The merged clip is marked front-camera if any of its
            // segments was.
            recordingMap.entrySet().forEach(new Consumer<Map.Entry<String, CameraMediaInfo>>() {
                @Override
                public void accept(Map.Entry<String, CameraMediaInfo> stringCameraMediaInfoEntry) {
                    File file = new File(stringCameraMediaInfoEntry.getKey());
                    if (file.exists()) {
                        file.delete();
                    }
                    if (stringCameraMediaInfoEntry.getValue().isFront) {
                        mediaInfo.isFront = true;
                    }
                }
            });
            recordingMap.clear();
            mediaStack.clear();
            if (!isCanceled) {
                onMediaRecorded(mediaInfo);
            }
        }
    };

    /**
     * Adds captured media to the picker and decides the next step. With a single-slot template,
     * preview opens at index 0. With all slots filled, the whole template previews at index -1.
     * Otherwise the next slot becomes current and its guide loops. Example: 3 editable clips with
     * 2 selected continues, and the third capture opens preview.
     */
    private void onMediaRecorded(CameraMediaInfo mediaInfo) {
        Debugger.d(TAG, "addAndDealMedia,videoPath:" + mediaInfo.toString());
        boolean added = addMediaToPicker(mediaInfo);
        if (!added) {
            Debugger.d(TAG, "addAndDealMedia add error");
            return;
        }
        if (editableClipList.size() == 1) {
            gotoPreviewActivity(timeline,
                    mTemplateImportPicker.getSelectedItems(), true,
                    0, 0);
        } else if (mTemplateImportPicker.getSelectedItems().size() == editableClipList.size()) {
            gotoPreviewActivity(timeline,
                    mTemplateImportPicker.getSelectedItems(), true,
                    0, -1);
        } else {
            updateCurRecordDuration();
            startPlayClip(curRecordIndex, true);
            final FragmentActivity context = getActivity();
            // The next-clip tip appears only once: a saved flag suppresses it afterwards, and
            // hideTipRunnable closes it after 5000 ms.
            if (context != null && !VideoUtils.getBoolean(context,
                    "has_show_camera_record_guide_tips", false)) {
                commonTipView = new CommonTipView(context, 104);
                commonTipView.setText(getResources().getString(R.string.camera_record_next_clip));
                commonTipView.showTipView(controllerView.getShutterView());
                commonTipView.getPopupWindow().setOutsideTouchable(true);
                uiHandler.removeCallbacks(hideTipRunnable);
                uiHandler.postDelayed(hideTipRunnable, 5000);
                VideoUtils.saveBoolean(context, "has_show_camera_record_guide_tips", true);
            }
        }
    }

    /**
     * Adds a gallery item to the picker. Preview opens when the current slot is the last one or
     * every slot is filled; otherwise the next slot becomes current. Example with 3 clips:
     * curRecordIndex 1 and 2 selected continues, while curRecordIndex 2 opens preview.
     */
    private boolean addPickerItem(SimplePickerItem simplePickItem, boolean needUpdateAttribute) {
        if (simplePickItem == null || TextUtils.isEmpty(simplePickItem.path)) {
            Debugger.e(TAG, "addAndDealMedia simplePickItem error");
            return false;
        }
        Debugger.d(TAG, "addAndDealMedia,simplePickItem videoPath:" + simplePickItem.path);
        boolean added = mTemplateImportPicker.addSelectedItem(simplePickItem);
        if (!added) {
            Debugger.d(TAG, "addAndDealMedia add error");
            return false;
        }
        // The guide loop restarts only when the caller asks; the gallery path passes false.
        if (curRecordIndex != editableClipList.size() - 1
                && mTemplateImportPicker.getSelectedItems().size() != editableClipList.size()) {
            updateCurRecordDuration();
            if (needUpdateAttribute) {
                startPlayClip(curRecordIndex, true);
            }
        } else {
            gotoPreviewActivity(timeline,
                    mTemplateImportPicker.getSelectedItems(), true,
                    0, -1);
        }
        return true;
    }

    /**
     * Wraps camera output for the picker using file info from the engine. Videos get type 0 and
     * photos type 1, with the duration and size the engine reports. It returns false on null info,
     * an empty path, or a missing engine or picker.
     */
    private boolean addMediaToPicker(CameraMediaInfo info) {
        if (info == null) {
            Debugger.e(TAG, "addMedia, cameraMediaInfo == null");
            return false;
        }
        if (TextUtils.isEmpty(info.filePath)) {
            Debugger.e(TAG, "addMedia, videoPath empty");
            return false;
        }
        if (editorEngine == null) {
            Debugger.e(TAG, "addMedia, mEditorEngine null");
            return false;
        }
        if (mTemplateImportPicker == null) {
            Debugger.e(TAG, "addMedia, mTemplateImportPicker null");
            return false;
        }
        IAVFileInfo fileInfo = editorEngine.getFileInfo(info.filePath);
        CameraTemplatePickData cameraTemplatePickData = new CameraTemplatePickData(info.filePath, info.filePath,
                info.isVideo ? 0 : 1, fileInfo.getDuration(), fileInfo.getVideoWidth(),
                fileInfo.getVideoHeidht());
        cameraTemplatePickData.needConvert = false;
        cameraTemplatePickData.fileSystemPath = info.filePath;
        cameraTemplatePickData.cameraMediaInfo = info;
        return mTemplateImportPicker.addSelectedItem(cameraTemplatePickData);
    }

    /**
     * Cancels the previous toast so a new one replaces it, then shows a custom view near the top,
     * offset by dp_60.
     */
    public void showToast(Context mContext, String text) {
        initEditor();
        View mToastView = LayoutInflater.from(getActivity()).inflate(R.layout.toast_clear_layout, null);
        TextView toastTxt = mToastView.findViewById(R.id.toast_txt);
        toastTxt.setText(text);
        toast = new Toast(getActivity());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, mContext.getResources().getDimensionPixelOffset(R.dimen.dp_60));
        toast.setView(mToastView);
        toast.show();
    }

    /**
     * A timer change updates cameraIndex. If the adapter's option still holds a different value,
     * it is synced and the method returns before reporting, so the statistic is sent only once
     * both agree. A flash change goes to the camera module, and flashMode reads back the mode the
     * module actually holds.
     */
    @Override
    public void onPreferenceChanged(String key, String value) {
        Debugger.d(TAG, "onSettingValueChange,key:" + key + ",value:" + value);
        switch (key) {
            case "camera_key_timer":
                cameraIndex = Integer.parseInt(value);
                if (settingAdapter != null) {
                    List<CameraMenuOption> timeOptions = settingAdapter.getItems();
                    int delayPos = settingAdapter.indexOfOption(key);
                    if (timeOptions != null && timeOptions.size() > delayPos
                            && timeOptions.get(delayPos) != null) {
                        CameraMenuOption timeOption = timeOptions.get(delayPos);
                        if (!value.equalsIgnoreCase(timeOption.getCurrentValue())) {
                            timeOption.setCurrentValue(value);
                            settingAdapter.notifyItemChanged(delayPos);
                            return;
                        }
                    }
                }
                // Only delays 0, 3 and 10 have statistic names; other values report nothing.
                if ("0".equals(value)) {
                    reportClickStatistic("timer_off", "");
                } else if ("3".equals(value)) {
                    reportClickStatistic("timer_on_3s", "");
                } else if ("10".equals(value)) {
                    reportClickStatistic("timer_on_10s", "");
                }
                break;
            case "camera_key_flash":
                cameraModule.setFlashMode(value);
                flashMode = cameraModule.getFlashMode();
                if (getContext() == null) {
                    break;
                }
                if (value.equals("torch")) {
                    showToast(getActivity(), getResources().getString(R.string.camera_flash_torch_open));
                    reportClickStatistic("flash_on", "");
                } else if (value.equals("off")) {
                    showToast(getActivity(), getResources().getString(R.string.camera_flash_torch_close));
                    reportClickStatistic("flash_off", "");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Back runs the full back handling. The preview toggle zooms the guide window out of, or back
     * into, the toggle item on screen.
     */
    @Override
    public void onOptionSelected(String key, String value) {
        Debugger.d(TAG, "onItemClick,key:" + key + ",value:" + value);
        switch (key) {
            case "camera_key_back":
                handleBackAction();
                reportClickStatistic("back", "");
                break;
            case "camera_key_template_preview":
                if (templateWatcher == null) {
                    return;
                }
                int targetPos = settingAdapter.indexOfOption("camera_key_template_preview");
                if (targetPos < 0) {
                    Debugger.e(TAG, "onItemClick, targetPos failed. targetPos = " + targetPos);
                    return;
                }
                // An animation already in progress is only logged; the click still proceeds.
                if (templateWatcher != null && templateWatcher.isAnimating()) {
                    Debugger.e(TAG, "onItemClick, failed. isAnimRunning");
                }
                if (settingListView.getLayoutManager() == null) {
                    Debugger.e(TAG, "onItemClick, failed. manager null");
                    return;
                }
                // The on-screen settings item supplies the rectangle the zoom starts from or ends
                // at; if the item is not laid out, nothing happens.
                View view = settingListView.getLayoutManager().findViewByPosition(targetPos);
                if (view == null) {
                    Debugger.e(TAG, "onItemClick, failed. itemView == null");
                    return;
                }
                if (value.equals("off")) {
                    playTemplateExitAnimation(view);
                    reportClickStatistic("preview_template_off", "");
                } else {
                    playTemplateEnterAnimation(view);
                    reportClickStatistic("preview_template_on", "");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Zooms the guide window out from the settings item's screen rectangle, then loops the current
     * slot when the zoom ends.
     */
    private void playTemplateEnterAnimation(View view) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        templateWatcher.startZoomIn(rect, templateVideoLayout, new AnimationUtils.OnAnimationListener() {
            @Override
            public void onAnimationStart() {

            }

            @Override
            public void onAnimationEnd() {
                startPlayClip(curRecordIndex, false);
            }

            @Override
            public void onAnimationUpdate(float value) {

            }
        });
    }

    /**
     * Zooms the guide window back into the settings item and pauses playback when the zoom ends.
     */
    private void playTemplateExitAnimation(View view) {
        Rect targetRect = new Rect();
        view.getGlobalVisibleRect(targetRect);
        templateWatcher.startZoomOut(targetRect, templateVideoLayout, new AnimationUtils.OnAnimationListener() {
            @Override
            public void onAnimationStart() {

            }

            @Override
            public void onAnimationEnd() {
                templateWatcher.pause();
            }

            @Override
            public void onAnimationUpdate(float value) {

            }
        });
    }

    /**
     * Merges recorded segments into one mp4. Each path in recordingMap is appended at the running
     * offset, so durations 2000 and 3000 give offsets 0 and 2000. The first readable segment sets
     * the output size at 30 fps, swapping width and height when rotation is 1 or 3, so 1920x1080
     * becomes 1080x1920. Segments the engine cannot read are skipped.
     */
    private void composeAllVideo() {
        if (editorEngine != null) {
            ITimeline timeline = editorEngine.createTimeline(true);
            if (timeline == null) {
                Debugger.e(TAG, "composeAllVideo, timeline is null");
                return;
            }
            IVideoTrack videoTrack = timeline.appendVideoTrack();
            if (videoTrack == null) {
                Debugger.e(TAG, "composeAllVideo, videoTrack is null");
                return;
            }
            boolean isFirst = true;
            int offset = 0;
            for (String key : recordingMap.keySet()) {
                IAVFileInfo info = editorEngine.getFileInfo(key);
                if (info == null) {
                    continue;
                }
                long duration = info.getDuration();
                int videoWidth = info.getVideoWidth();
                int videoHeidht = info.getVideoHeidht();
                videoTrack.addVideoClip(key, key, 0,
                        false, 0, duration, videoWidth, videoHeidht, key, offset);
                offset += info.getDuration();
                if (isFirst) {
                    int imgWidth = info.getVideoWidth();
                    int imgHeight = info.getVideoHeidht();
                    int videoRotation = info.getVideoRotation();
                    if (videoRotation == 1 || videoRotation == 3) {
                        imgWidth = info.getVideoHeidht();
                        imgHeight = info.getVideoWidth();
                    }
                    Debugger.d(TAG, "composeAllVideo, imgWidth:" + imgWidth);
                    final Size size = new Size(imgWidth, imgHeight);
                    // setTimeline takes the format from the timeline, so the segment format is set
                    // after it; exportVideo reads the height from the engine.
                    editorEngine.setTimeline(timeline);
                    editorEngine.setVideoFormat(30,
                            size.getWidth(), size.getHeight());
                    final ITimeline recordTimeline = editorEngine.getTimeline();
                    if (recordTimeline == null) {
                        Debugger.d(TAG, "failed to initTimeline for timeline is null");
                        return;
                    }
                    recordTimeline.setVideoSize(size.getWidth(), size.getHeight());
                    isFirst = false;
                }
            }

            // A timestamped name gives each merge a new file; onCompileResult hands this path to
            // the picker.
            composedVideoPath = FileUtil.getExternalFilesDirPath()
                    + File.separator + System.currentTimeMillis() + ".mp4";

            Debugger.d(TAG, "composeAllVideo, output path : " + composedVideoPath + ", getHeight:"
                    + editorEngine.getHeight());

            editorEngine.exportVideo(0, timeline.getDuration(), editorEngine.getHeight(), composedVideoPath,
                    1024);
        }
    }

    /**
     * Item sent back through IntentDataHolder when a retake preview returns OK.
     */
    private SimplePickerItem retakeItem;

    /**
     * Builds the preview timeline from timeline.clone() and launches VideoPreviewActivity. For the
     * whole template, the duration is the full timeline and the clip JSON comes from all selected
     * items. For one clip, the duration is its duration plus start. Each editable clip is replaced
     * with its picked media, or with a placeholder image of the slot's length when empty.
     */
    private void gotoPreviewActivity(ITimeline timeline,
                                     List<SimplePickerItem> list, boolean entireTemplate,
                                     long start, int index) {
        if (timeline == null) {
            Debugger.e(TAG, "gotoPreviewActivity, timeline is null");
            return;
        }
        ITimeline previewTimeline = timeline.clone();
        long duration = 0;
        EditableVideoClipInfo specifiedClipInfo = null;
        TemplateInfo templateInfo = null;
        if (entireTemplate) {
            templateInfo = mTemplateImportPicker.buildTemplateInfo(list);
            duration = previewTimeline.getDuration();
        } else if (list != null && !list.isEmpty()){
            SimplePickerItem mediaPickerData = list.get(0);
            duration = mediaPickerData.duration + start;
        }

        if (editableClipList != null) {
            for (EditableClipInfo clipInfo : editableClipList) {
                for (TemplateMediaPickerData<SimplePickerItem> data : mTemplateImportPicker.getPickerData()) {
                    // Picker entries carry the track and clip index in their width and height
                    // fields; the first match ends the inner loop.
                    if (clipInfo.getTrackIndex() == data.width
                            && clipInfo.getClipIndex() == data.height) {
                        if (data.data != null) {
                            specifiedClipInfo = TemplateReplaceHelper.replaceFile(clipInfo, previewTimeline, clipInfo.getTrackIndex(),
                                    clipInfo.getClipIndex(), data.data, scaleType);
                        } else {
                            long clipDuration = 0;
                            IVideoTrack track = previewTimeline.getVideoTrack(clipInfo.getTrackIndex());
                            if (track != null) {
                                IVideoClip clip = (IVideoClip) track.getClip(clipInfo.getClipIndex());
                                if (clip != null) {
                                    clipDuration = clip.getDuration();
                                }
                            }
                            // An empty slot is filled with the bundled placeholder image, sized to
                            // the preview timeline and lasting the original clip's length.
                            SimplePickerItem item = new SimplePickerItem("assets:/default_clip.png",
                                    "assets:/default_clip.png",
                                    0, clipDuration, previewTimeline.getWidth(),
                                    previewTimeline.getHeight());
                            TemplateReplaceHelper.replaceFile(clipInfo, previewTimeline, clipInfo.getTrackIndex(),
                                    clipInfo.getClipIndex(), item, scaleType);
                        }
                        break;
                    }
                }
            }
        }

        // Both timelines travel through IntentDataHolder instead of the intent; restoreTimeline
        // reads "data_timeline" back.
        IntentDataHolder.getInstance().putExtra("data_timeline", previewTimeline);
        IntentDataHolder.getInstance().putExtra("key_template_timeline", this.timeline.clone());

        if (getActivity() != null) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), VideoPreviewActivity.class);
            intent.putExtra("key_template_info", templateFeedInfo);
            intent.putExtra("start_time", start);
            intent.putExtra("end_time", duration);
            intent.putExtra("is_whole", entireTemplate);
            intent.putExtra("template_camera_start_from", startFrom);
            if (entireTemplate) {
                intent.putExtra("template_video_clip_info_list",
                        templateInfo.replacedClipsJson);
                IntentDataHolder.getInstance().putExtra("template_camera_clip_extra_info",
                        mTemplateImportPicker.getPickerData());
            } else {
                if (specifiedClipInfo != null) {
                    intent.putExtra("template_video_clip_info_list",
                            JsonUtil.toJson(Collections.singletonList(specifiedClipInfo)));
                }
            }
            intent.putExtra("clip_index", index);
            // clip_duration is sent only for a real slot index; -1 for the whole template omits
            // it.
            if (index >= 0 && mTemplateImportPicker != null) {
                intent.putExtra("clip_duration", mTemplateImportPicker.getDuration(index));
            }
            if (startMode == 10) {
                intent.putExtra("is_from_slide", true);
            } else {
                intent.putExtra("is_from_slide", false);
            }
            // Retake launches use request code 200 and remember the first item so an OK result can
            // hand it back.
            if (isRetake) {
                intent.putExtra("template_camera_retake", true);
                if (list != null && !list.isEmpty()) {
                    retakeItem = list.get(0);
                }
                startActivityForResult(intent, 200);
            } else {
                startActivityForResult(intent, RESULT_CODE_START_PREVIEW);
            }
        }
    }

    /**
     * Three outcomes. An OK from the material picker imports the first picked item. A result code
     * of 201 either disables the shutter when there is no data, or empties the slot the user chose
     * to redo. An OK for request 200 stores the retaken item and finishes the activity with OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Debugger.d(TAG, "onActivityResult,requestCode :" + requestCode
                + ", resultCode:" + resultCode);
        if (requestCode == RESULT_CODE_START_ALBUM
                && resultCode == Activity.RESULT_OK) {
            dealGalleryMediaImport(mIMaterialPickerProvider.getPickerItems());
        } else if (resultCode == RESULT_CODE_START_PREVIEW) {
            if (data == null) {
                controllerView.setShutterEnable(false);
                mTemplateImportPicker.setDoneButtonVisibility(0);
            } else {
                if (mTemplateImportPicker == null) {
                    return;
                }
                int index = 0;
                // A single-slot template always redoes slot 0; otherwise the slot comes from the
                // extra, where -1 means nothing to redo.
                if (editableClipList.size() > 1) {
                    index = data.getIntExtra("template_camera_preview_retake_index", -1);
                }
                if (index < 0) {
                    return;
                }
                TemplateMediaPickerData mediaPickerData = mTemplateImportPicker
                        .getPickerData().get(index);
                Debugger.e(TAG, "initData, onChanged, remove ,index:" + index);
                if (mediaPickerData != null) {
                    mTemplateImportPicker.removeMediaItem(index);
                } else {
                    Debugger.e(TAG, "initData, onChanged, error ,not find clip:" + index);
                }
            }
        } else if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            IntentDataHolder.getInstance().putExtra("template_camera_retake_path", retakeItem);
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    /**
     * Pops exactly as many entries as the stack held at the start. Each one found in recordingMap
     * has its file deleted and its entry removed, and when the map empties the shutter and panel
     * return to idle. Entries not in the map are popped without deleting anything.
     */
    public void cleanRecordStack() {
        int size = mediaStack.size();

        for (int i = 0; i < size; i++) {
            if (!mediaStack.empty()) {
                CameraMediaInfo pickerItem = mediaStack.pop();
                if (pickerItem != null && !TextUtils.isEmpty(pickerItem.filePath)
                        && recordingMap.containsKey(pickerItem.filePath)) {
                    File file = new File(pickerItem.filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                    recordingMap.remove(pickerItem.filePath);
                    if (recordingMap.isEmpty()) {
                        recordingMap.clear();
                        controllerView.applyStatus(CameraShutterView.Type.RECORD);
                        controlPanel.setBackground(getResources().getDrawable(R.color.camera_control_default_background));
                    }
                }
            }
        }

        Debugger.d(TAG, "cleanRecordStack" + mediaStack.size());
    }


    /**
     * Called when the picker's view is ready. The view is added to the control container only
     * once. Multi-slot templates show the strip; a single slot hides it and shows the time to
     * record, where a startTime of 5,000,000 shows 5. Slot 0 is always selected and recordDuration
     * refreshed.
     */
    @Override
    public void onPickerInitFinish(View view) {
        if (pickerView == null) {
            pickerView = view;
            ViewGroup viewparent = (ViewGroup) controlPanel
                    .findViewById(R.id.custom_control_container);
            viewparent.addView(view);
        }
        if (mTemplateImportPicker.getItemCount() > 1) {
            view.setVisibility(View.VISIBLE);
            if (recordTimeTitle != null) {
                recordTimeTitle.setVisibility(View.GONE);
            }
        } else {
            int time = (int) (mTemplateImportPicker.getPickerData().get(0).startTime / 1000000L);
            recordTimeTitle = controlPanel.findViewById(R.id.record_time_title);
            recordTimeTitle.setText(String.format(getString(R.string.camera_need_to_record_duration), time));
            if (lensIndex == 1) {
                recordTimeTitle.setVisibility(View.VISIBLE);
            }
            view.setVisibility(View.INVISIBLE);
        }
        mTemplateImportPicker.setSelectedPosition(0);
        updateCurRecordDuration();
    }

    /**
     * Tapping a filled slot previews that clip alone. The item's duration is set to the slot's
     * startTime, and the preview starts at the slot's endTime.
     */
    @Override
    public void onMediaSelected(int position, SimplePickerItem pickerItem) {
        Debugger.d(TAG, "onMediaItemClick position:" + position);
        if (pickerItem == null) {
            Debugger.e(TAG, "onMediaItemClick, item is null");
            return;
        }
        List<SimplePickerItem> simplePickItems = new ArrayList<>();
        pickerItem.duration = mTemplateImportPicker.getPickerData().get(position).startTime;
        simplePickItems.add(pickerItem);
        long start = mTemplateImportPicker.getPickerData().get(position).endTime;
        Debugger.d(TAG, "onMediaItemClick start time :" + start);
        gotoPreviewActivity(timeline,
                simplePickItems, false, start,
                position);
        reportClipStatistic("clip_click", position);
    }

    /**
     * Refreshes the current slot and recordDuration and hides the done button. When flagged, it
     * restarts the guide at the selected slot and reports a deletion.
     */
    @Override
    public void onMediaSelectedWithFlag(int position, SimplePickerItem simplePickItem, boolean needUpdateAttribute) {
        Debugger.d(TAG, "onMediaItemUnSelected position:" + position + ", isDeleteClick:" + needUpdateAttribute);
        updateCurRecordDuration();
        mTemplateImportPicker.setDoneButtonVisibility(8);
        if (needUpdateAttribute) {
            int index = mTemplateImportPicker.getSelectedPosition();
            Debugger.d(TAG, "onMediaItemUnSelected getCurrentIndex:" + index);
            startPlayClip(index, true);
            reportClickStatistic("delete_clip", "");
        }
    }

    /**
     * The done action previews the whole template with index -1.
     */
    @Override
    public void onSelectionConfirmed(List<SimplePickerItem> list) {
        Debugger.d(TAG, "onMediaImport");
        gotoPreviewActivity(timeline,
                mTemplateImportPicker.getSelectedItems(), true,
                0, -1);
    }

    /**
     * Makes the picker's selection current if it lies in 0 to editableClipList.size() - 1.
     * recordDuration becomes the slot's startTime / 1000, so 5,000,000 gives 5000, and the shutter
     * is enabled. Without a timeline the index still updates but recordDuration does not.
     */
    private void updateCurRecordDuration() {
        int pos = mTemplateImportPicker.getSelectedPosition();
        if (pos < 0 || pos > editableClipList.size() - 1) {
            Debugger.e(TAG, "updateCurRecordDuration, index invalid");
            return;
        }
        curRecordIndex = pos;
        if (timeline == null) {
            Debugger.e(TAG, "updateCurRecordDuration, timeline is null");
            return;
        }
        Debugger.d(TAG, "updateCurRecordIndex, mCurRecordIndex:" + curRecordIndex);
        recordDuration = mTemplateImportPicker.getPickerData().get(curRecordIndex).startTime / 1000L;
        controllerView.setShutterEnable(true);
    }

    /**
     * Reads back the timeline that gotoPreviewActivity stored under "data_timeline".
     */
    public void restoreTimeline() {
        timeline = IntentDataHolder.getInstance().
                popExtra("data_timeline", ITimeline.class);
    }

    /**
     * Returns the camera to the rear lens. In shoot mode the flash is forced off; otherwise the
     * stored flash preference is applied. flashMode then mirrors whatever the module holds.
     */
    public void resetCameraState() {
        if (cameraModule != null) {
            if (!cameraModule.getCameraKey().equals("rear_main")) {
                if (isShooting) {
                    //相机预览状态下，显示的是前摄，不用管闪光灯的可用状态，直接将相机切换为后摄，旧闪光灯默认为off
                    if (cameraModule.switchCamera("rear_main", "off")) {
                        cameraKey = "rear_main";
                    }
                } else {
                    String flashmode = settingPreference.getString("camera_key_flash", "off");
                    if (cameraModule.switchCamera("rear_main", flashmode)) {
                        cameraKey = "rear_main";
                    }
                }
            } else {
                if (isShooting) {
                    //相机处于预览状态，显示的是后摄，相机没有切换的话，也直接将闪光模式调为off
                    cameraModule.setFlashMode("off");
                } else {
                    // Outside shoot mode on the rear lens, the flash option is re-enabled before
                    // the stored preference is applied.
                    settingAdapter.setOptionState("camera_key_flash", true, true);
                    String flashMode = settingPreference.getString("camera_key_flash", "off");
                    cameraModule.setFlashMode(flashMode);
                }
            }
            flashMode = cameraModule.getFlashMode();
        }
    }


    /**
     * Hides the shoot controls and the guide window and shows the slide container. It resumes the
     * slide preview, stops guide playback, disables dragging and creates the slide fragment if
     * absent.
     */
    public void enterSlideMode() {
        isShooting = false;
        settingListView.setVisibility(View.GONE);
        controlPanel.setVisibility(View.INVISIBLE);
        templateVideoLayout.setVisibility(View.INVISIBLE);
        overAnimationImage.setVisibility(View.INVISIBLE);
        proviewLayout.setVisibility(View.VISIBLE);
        // The empty listener makes the container consume clicks.
        proviewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        if (cameraSlideFragment != null) {
            cameraSlideFragment.resumePreview();
        }
        if (templateWatcher.getVideoView() != null) {
            templateWatcher.stop();
        }
        if (!switchDragEnable(templateVideoLayout, false)) {
            Debugger.e(TAG, "onProviewMode switchEnableDrag failed");
        }
        initSlideFragment();
    }

    /**
     * Sets enableDrag and reapplies the params so the layout sees the change. It returns false
     * when the view is null or not in a DragViewLayout.
     */
    private boolean switchDragEnable(View view, boolean dragEnable) {
        if (view == null) {
            Debugger.e(TAG, "switchDragEnable view == null");
            return false;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (!(layoutParams instanceof DragViewLayout.DragLayoutParams)) {
            Debugger.e(TAG, "switchDragEnable layoutParams is not DragLayoutParams");
            return false;
        }
        ((DragViewLayout.DragLayoutParams) layoutParams).enableDrag = dragEnable;
        view.setLayoutParams(layoutParams);
        return true;
    }

    /**
     * The reverse of enterSlideMode. The picker strip and time title stay hidden until
     * onPickerInitFinish shows them, and initData runs last to load the template from the current
     * arguments.
     */
    public void enterShootMode() {
        isShooting = true;
        settingListView.setVisibility(View.VISIBLE);
        controlPanel.setVisibility(View.VISIBLE);
        if (pickerView != null) {
            pickerView.setVisibility(View.INVISIBLE);
        }
        if (recordTimeTitle != null) {
            recordTimeTitle.setVisibility(View.GONE);
        }
        proviewLayout.setVisibility(View.GONE);
        if (cameraSlideFragment != null) {
            cameraSlideFragment.pausePreview();
        }
        initData();
    }

    /**
     * With preview "on", animates a still of the guide video from where the slide screen showed it
     * into the guide window, and starts the guide video at the end if still shooting. With preview
     * "off", only the video path is updated.
     */
    public void playOverAnimation(Bundle bundle) {
        if (bundle != null && settingAdapter.getOptionValue(
                "camera_key_template_preview").equals("on")) {
            //拿到传过来的动画数据，放到相应位置执行动画，然后初始化模板水印
            float viewScaleInfo = bundle.getFloat("viewscaleinfo", 1.0f);
            int viewX = bundle.getInt("viewxlotioninfo", 0);
            int viewY = bundle.getInt("viewylotioninfo", 0);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) overAnimationImage.getLayoutParams();
            layoutParams.topMargin = viewY;
            if (getActivity() != null && ScreenUtils.isLayoutRtl(getActivity())) {
                layoutParams.rightMargin = viewX;
            } else {
                layoutParams.leftMargin = viewX;
            }
            overAnimationImage.setLayoutParams(layoutParams);
            overAnimationImage.setScaleX(viewScaleInfo);
            overAnimationImage.setScaleY(viewScaleInfo);
            AnimatorSet animatorSet = new AnimatorSet();
            overAnimationImage.setPivotX(overAnimationImage.getWidth() / 2);
            overAnimationImage.setPivotY(overAnimationImage.getHeight() / 2);
            int[] location = new int[2];
            templateVideoLayout.getLocationOnScreen(location);
            // The offset moves the image's centre onto the window's centre. Example: window at
            // (800, 200) sized 340x600 and image at (100, 400) sized 200x360 give offsetX = 970 -
            // 200 = 770 and offsetY = 500 - 580 = -80.
            int offsetX = location[0] + templateVideoLayout.getWidth() / 2
                    - (viewX + overAnimationImage.getWidth() / 2);
            int offsetY = location[1] + templateVideoLayout.getHeight() / 2
                    - (viewY + overAnimationImage.getHeight() / 2);
            templateFeedInfo = (TemplateFeedInfo) getArguments()
                    .getParcelable("key_template_info");
            templateVideoPath = templateFeedInfo.templateVideoLocalPath;
            Long currentPosition = getArguments()
                    .getLong("viewcurrentpositioninfo", 0L);
            Debugger.d(TAG, "onOverAnimationMode" + currentPosition);
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            Bitmap bitmap = null;
            try {
                retriever.setDataSource(templateVideoPath);
                // getFrameAtTime takes microseconds, so the millisecond position is multiplied by
                // 1000. A failed read leaves the bitmap null and the image blank.
                bitmap = retriever.getFrameAtTime(currentPosition * 1000L);
            } catch (RuntimeException e) {
                Debugger.e(TAG, "mmr read frame error：" + e.getMessage());
            }
            overAnimationImage.setImageBitmap(bitmap);
            overAnimationImage.setVisibility(View.VISIBLE);
            try {
                retriever.close();
            } catch (Exception e) {
                Debugger.d(TAG, "mmr close error：" + e.getMessage());
            }
            ObjectAnimator translateXAnimator = ObjectAnimator.ofFloat(overAnimationImage,
                    "translationX", 0, offsetX).setDuration(300);
            ObjectAnimator translateYAnimator = ObjectAnimator.ofFloat(overAnimationImage,
                    "translationY", 0, offsetY).setDuration(300);
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(overAnimationImage,
                    "scaleX", viewScaleInfo,
                    templateScale).setDuration(300);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(overAnimationImage,
                    "scaleY", viewScaleInfo,
                    templateScale).setDuration(300);
            animatorSet.playTogether(translateXAnimator, translateYAnimator, scaleXAnimator, scaleYAnimator);
            animatorSet.start();

            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The guide starts only if shoot mode is still active and the activity is not
                    // finishing.
                    if (isShooting && getActivity() != null && !getActivity().isFinishing()) {
                        initTemplateWatcher();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else if (bundle != null && settingAdapter.getOptionValue(
                "camera_key_template_preview").equals("off")) {
            // Uses the templateFeedInfo already held rather than the bundle's.
            if (templateFeedInfo != null && !TextUtil.isEmpty(templateFeedInfo.templateVideoLocalPath)) {
                templateVideoPath = templateFeedInfo.templateVideoLocalPath;
                templateWatcher.setVideoPath(templateVideoPath);
            }

        }
    }
}
