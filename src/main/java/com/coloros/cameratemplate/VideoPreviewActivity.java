/*
 * Plays a recorded template clip, or the whole recorded template, inside a playback range and lets
 * the user confirm, go back or reshoot. Timelines arrive through IntentDataHolder and the rest
 * comes from intent extras; initData wires them into an editor engine and a TimelinePlayView. For
 * a whole preview with several clips, a media picker lists the clips. Playback progress drives the
 * time label and the picker selection, and tapping a picker item replays from that clip. finish()
 * releases the engine, and each user action is reported through TemplateCaptureStatistic.
 */
package com.coloros.cameratemplate;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.cameratemplate.statistic.TemplateCaptureStatistic;
import com.coloros.cameratemplate.template.BaseTemplateMediaImportPicker;
import com.coloros.cameratemplate.template.TemplateImportPicker;
import com.coloros.cameratemplate.utils.CommonUtil;
import com.coloros.common.base.BaseCommonActivity;
import com.coloros.common.data.EditableVideoClipInfo;
import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.File;
import com.coloros.common.utils.IntentDataHolder;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.camera.R;
import com.coloros.videoeditor.editor.pojo.SimplePickerItem;
import com.coloros.videoeditor.editor.pojo.template.TemplateInfo;
import com.coloros.videoeditor.editor.pojo.template.TemplateMediaPickerData;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.IAVFileInfo;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoPlayerListener;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.ui.TimelinePlayView;
import com.coloros.videoeditor.engine.ui.TimelinePlayViewController;
import com.coloros.videoeditor.template.pojo.TemplateFeedInfo;
import com.google.gson.reflect.TypeToken;
import com.pribelio.statistic.IActivityStatistics;
import com.pribelio.statistic.StatisticsEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * the VideoPreviewActivity for template
 */
public class VideoPreviewActivity extends BaseCommonActivity
        implements View.OnClickListener, BaseTemplateMediaImportPicker.MaterialPickerListener, IVideoPlayerListener, IActivityStatistics {

    private static final String TAG = "VideoPreviewActivity";
    /**
     * Custom result code sent back to the caller when the user leaves the whole preview by going
     * back, or confirms a reshoot in the exit dialog.
     */
    private static final int RESULT_FOR_PREVIEW_EXIT = 0xC9;

    /**
     * 视频片段播放区域
     */
    private TimelinePlayView playView;
    /**
     * 视频片段播放 时间
     */
    private TextView playTimeText;
    /**
     * 选中键
     */
    private ImageView confirmButton;
    /**
     * 编辑界面传入的时间线模型
     */
    private ITimeline timeline;

    /**
     * 编辑前的时间线
     */
    private ITimeline templateTimeline;
    /**
     * 视频编辑引擎
     */
    private EditorEngine editorEngine;

    /**
     * 选择导入媒体控件
     */
    private TemplateImportPicker importPicker;

    /**
     * 可编辑字幕列表
     */
    private ArrayList<Integer> editableCaptionIndexes;
    /**
     * true为重拍,false表示拍摄结束进入预览
     */
    private boolean isRetake = false;

    /**
     * Template data copied from templateFeedInfo in initData; scaleType and templateId are passed
     * on to the picker's TemplateInfo.
     */
    private String templateId;
    private int scaleType;
    private boolean keepVoice;
    /**
     * Track and clip positions of the template's editable clips, parsed from the
     * "template_video_clip_info_list" JSON extra; they are used to mute, list and delete clips.
     */
    private List<EditableVideoClipInfo> clipInfoList;
    private TemplateFeedInfo templateFeedInfo;
    private String templateVideoLocalPath = "";

    /**
     * Playback range passed to startPlayRange and togglePlayRange; both default to 0 when the
     * extras are absent.
     */
    private long startTime;
    private long endTime;

    private SuitableSizeG2TextView backButton;
    /**
     * True for a preview of the whole template: the back button shows and the re-record button
     * hides; false reverses both.
     */
    private boolean isWhole;
    private ImageView reRecordButton;

    /**
     * Position of the previewed clip, -1 when the extra is absent; trackClick adds clip fields
     * only when it is 0 or more.
     */
    private int clipIndex;
    private long clipDuration;
    private TemplateCaptureStatistic statistic = new TemplateCaptureStatistic();
    private String clipExtraInfo = "";

    /**
     * Created on the first showExitDialog call and reused afterwards.
     */
    private CustomAlertDialog alertDialog;
    private String templateVideoClipInfoJson;
    private boolean isFromSlide;
    private String startFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // View lookups come before initEditorEngine and initData, because initData sets visibility
        // on backButton and reRecordButton and hands the engine to playView.
        super.onCreate(savedInstanceState);
        ScreenUtils.setTransparentBars(getWindow(), false);
        setContentView(R.layout.activity_video_preview);
        backButton = findViewById(R.id.action_bar_back);
        backButton.setOnClickListener(this);
        playTimeText = findViewById(R.id.play_time_text);
        confirmButton = findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(this);
        reRecordButton = findViewById(R.id.btn_re_record);
        reRecordButton.setOnClickListener(this);
        playView = findViewById(R.id.play_view);
        playView.setUseControl(false);
        playView.setUseCenterPlayState(true);
        playView.setOnPlayViewClickListener(new TimelinePlayViewController.OnPlayViewClickListener() {
            @Override
            public void onClick() {
                // A position of 0 is read as playback not yet started, so the toggle begins at
                // startTime instead of the start of the timeline.
                long currentPosition = playView.getCurrentPosition();
                if (currentPosition == 0) {
                    currentPosition = startTime;
                }
                // isPlaying is read before the toggle, so a tap on a playing view is reported as
                // "stop_video".
                trackClick(playView.isPlaying() ? "stop_video" : "play_video");
                playView.togglePlayRange(currentPosition, endTime);
            }
        });
        initEditorEngine();
        initData();
    }

    private void initData() {
        statistic.initWithContext(AppUtil.getInstance().getAppGlobal().getContext());
        statistic.setPageId(getPageId());
        // Both timelines are popped, so each is taken out of the holder by this screen;
        // goToTemplateEdit later puts clones back under the same keys.
        timeline = IntentDataHolder.getInstance().popExtra("data_timeline", ITimeline.class);
        templateTimeline = IntentDataHolder.getInstance().popExtra("key_template_timeline", ITimeline.class);

        templateFeedInfo = getIntent().getParcelableExtra("key_template_info");
        if (templateFeedInfo != null) {
            if (templateFeedInfo.editAbleCaptionList != null) {
                editableCaptionIndexes = new ArrayList<>();
                editableCaptionIndexes.addAll(templateFeedInfo.editAbleCaptionList);
            }


            templateVideoClipInfoJson = getIntent().getStringExtra("template_video_clip_info_list");
            clipInfoList = JsonUtil.fromJsonType(templateVideoClipInfoJson,
                    new TypeToken<List<EditableVideoClipInfo>>() {
                    });
            templateId = templateFeedInfo.templateId;
            keepVoice = templateFeedInfo.keepVoice;
            templateVideoLocalPath = templateFeedInfo.templateVideoLocalPath;
            scaleType = templateFeedInfo.scaleType;
            statistic.setTemplateId(templateId);
        } else {
            // finish() only schedules the close, so the lines below still run with the template
            // fields left at their defaults.
            Debugger.logError(TAG, "initData,mTemplateFeedInfo null");
            finish();
        }
        isRetake = getIntent().getBooleanExtra("template_camera_retake", false);
        startTime = getIntent().getLongExtra("start_time", 0);
        endTime = getIntent().getLongExtra("end_time", 0);
        isWhole = getIntent().getBooleanExtra("is_whole", false);
        backButton.setVisibility(isWhole ? View.VISIBLE : View.GONE);
        clipIndex = getIntent().getIntExtra("clip_index", -1);
        clipDuration = getIntent().getLongExtra("clip_duration", 0);
        clipExtraInfo = getIntent().getStringExtra("template_camera_clip_extra_info");
        reRecordButton.setVisibility(isWhole ? View.GONE : View.VISIBLE);
        isFromSlide = getIntent().getBooleanExtra("is_from_slide", true);
        startFrom = getIntent().getStringExtra("template_camera_start_from");
        if (timeline != null) {
            // 播放区域尺寸变化时重新适配预览大小
            playView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Only a real change in width or height triggers re-fitting; a move that keeps
                    // the same size does nothing.
                    if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                        if (!playView.hasEngine()) {
                            Debugger.logError(TAG, "onLayoutChange playView no Ready");
                            return;
                        }
                        // The preview is fitted from the timeline's own dimensions into the
                        // current window size of the play view.
                        Size fileVideoSize = new Size(timeline.getWidth(), timeline.getHeight());
                        Debugger.logDebug(TAG, " fileVideoSize:" + fileVideoSize.toString());
                        Size displayWindowSize = playView.getPreviewWindowSize();
                        playView.setPreviewSize(fileVideoSize, displayWindowSize.getWidth(), displayWindowSize.getHeight());
                    }
                }
            });
            playTimeText.setText(CommonUtil.formatSeconds(0));
            // Registering the listener is what makes onPlayProgress update the time label and the
            // picker selection.
            editorEngine.addVideoPlayerListener(this);
            playView.setEngine(editorEngine);
            // Muting runs on the timeline clips before the timeline is set on the view and the
            // range starts playing.
            closeClipVoice();
            playView.setTimeline(timeline);
            Debugger.logDebug(TAG, "initData, play start time : " + startTime + "; end time : " + endTime);
            playView.startPlayRange(startTime, endTime);

            // The picker is built only when a timeline exists, after playback has been started.
            setupMediaPicker();
        }
    }

    private void closeClipVoice() {
        // When the template keeps the original sound, no clip is muted.
        if (keepVoice) {
            Debugger.logError(TAG, "closeClipVoice, keep voice true");
            return;
        }
        if (clipInfoList == null || clipInfoList.isEmpty()) {
            Debugger.logError(TAG, "closeClipVoice mClipList,empty");
            return;
        }
        for (EditableVideoClipInfo tempClipInfo : clipInfoList) {
            // Each listed clip is looked up by track then clip index; a missing track or clip is
            // logged and skipped, so one bad entry does not stop the rest from being muted.
            IVideoTrack videoTrack = timeline.getVideoTrack(tempClipInfo.getTrackIndex());
            if (videoTrack == null) {
                Debugger.logError(TAG, "closeClipVoice track is null!");
                continue;
            }
            IVideoClip clip = (IVideoClip) videoTrack.getClip(tempClipInfo.getClipIndex());
            if (clip == null) {
                Debugger.logError(TAG, "closeClipVoice, clip is null!");
                continue;
            }

            clip.setMuted(true);
        }
    }

    private void setupMediaPicker() {
        // 仅在整段预览且有多个片段时显示mediaPicker
        if (!isWhole || clipInfoList == null || clipInfoList.size() <= 1) {
            return;
        }
        // The picker receives a clone of the timeline rather than the instance being played.
        importPicker = new TemplateImportPicker(this, new TemplateInfo(timeline.clone(), templateId, templateVideoClipInfoJson, scaleType));
        importPicker.init(this);
        importPicker.setDeletable(false);
        importPicker.setOnMediaSelectListener(new BaseTemplateMediaImportPicker.OnMediaSelectListener() {
            @Override
            public void onMediaSelected(int index, SimplePickerItem item) {
                // Playback is stopped first so the new range starts from the picked clip. For
                // example, an item whose startTime is 4000 plays from 4000 to endTime.
                if (playView.isPlaying()) {
                    playView.stopPlay();
                }
                TemplateMediaPickerData pickerData = (TemplateMediaPickerData) importPicker.getPickerData().get(index);
                long startMs = pickerData.startTime;
                Debugger.logDebug(TAG, "onMediaItemClick start time :"+startMs);
                playView.startPlayRange(startMs, endTime);
                trackClick("clip_click");
            }

            @Override
            public void onMediaSelectedWithFlag(int index, SimplePickerItem item, boolean selected) {
            }

            @Override
            public void onSelectionConfirmed(List<SimplePickerItem> selectedItemList) {
            }
        });
    }

    /**
     * Returns false without touching the picker when the path is empty, the engine is released or
     * the picker was not created; otherwise returns addSelectedItem's result.
     */
    private boolean addMedia(String videoPath, int type) {
        if (TextUtils.isEmpty(videoPath)) {
            Debugger.logError(TAG, "addMedia, videoPath empty");
            return false;
        }
        if (editorEngine == null) {
            Debugger.logError(TAG, "addMedia, mEditorEngine null");
            return false;
        }
        if (importPicker == null) {
            Debugger.logError(TAG, "addMedia, mTemplateImportPicker null");
            return false;
        }
        //generate simplePickerItem
        IAVFileInfo avFileInfo = editorEngine.getFileInfo(videoPath);
        SimplePickerItem item = new SimplePickerItem(videoPath, videoPath, type,
                avFileInfo.getDuration(), avFileInfo.getVideoWidth(), avFileInfo.getVideoHeidht());
        // The item's file system path is the same as its source path.
        item.needConvert = false;
        item.fileSystemPath = videoPath;
        return importPicker.addSelectedItem(item);

    }

    /**
     * 初始化编辑引擎
     */
    private void initEditorEngine() {
        // The engine may be null; every later use of editorEngine checks for null first.
        editorEngine = EditorEngineGlobalContext.getInstance().createEditorEngine();
        if (editorEngine != null) {
            editorEngine.initialize(this);
            editorEngine.prepare();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops whenever the screen is paused.
        if (playView != null && playView.isPlaying()) {
            playView.stopPlay();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A whole preview with exactly one clip asks before leaving; a whole preview with any
        // other clip count returns RESULT_FOR_PREVIEW_EXIT at once; a single-clip preview just
        // closes.
        if (isWhole) {
            if (clipInfoList != null && clipInfoList.size() == 1) {
                showExitDialog(true, false);
            } else {
                setResult(RESULT_FOR_PREVIEW_EXIT);
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.confirm_button) {
            // In a whole preview, confirm either returns to the retake caller or opens the
            // template editor; in a clip preview it only closes this screen.
            if (isWhole) {
                goToTemplateEdit(isRetake);
            } else {
                finish();
            }
            // Tracking runs after finish; statistic is not released there, so the event is still
            // reported.
            trackClick("confirm");
        } else if (view.getId() == R.id.action_bar_back) {
            onBackPressed();
            trackClick("back");
        } else if (view.getId() == R.id.btn_re_record) {
            showExitDialog(false, true);
            trackClick("reshoot_video");
        }
    }

    private void goToTemplateEdit(boolean isReTake) {
        // A retake returns RESULT_OK and closes without opening the editor, because the caller
        // already holds the edit session.
        if (isReTake) {
            // 重拍时回传RESULT_OK
            setResult(Activity.RESULT_OK);
        }
        Debugger.logDebug(TAG, "goToTemplateEdit, isRetake:" + isReTake);
        if (isReTake) {
            finish();
            return;
        }

        if (templateFeedInfo != null) {
            templateFeedInfo.videoId = String.valueOf(System.currentTimeMillis());
        }
        // 存入时间线
        IntentDataHolder.getInstance().putExtra("data_timeline", timeline.clone());
        IntentDataHolder.getInstance().putExtra("key_template_timeline", templateTimeline.clone());
        ARouter.getInstance().build("/template/edit")
                .withParcelable("key_template_info", templateFeedInfo)
                .withString("template_video_id", String.valueOf(System.currentTimeMillis()))
                .withInt("key_template_source", 2)
                .withString("template_video_clip_info_list", templateVideoClipInfoJson)
                .withBoolean("is_from_slide", isFromSlide)
                .withString("template_camera_start_from", startFrom)
                .navigation(VideoPreviewActivity.this);
        // The editor is opened before this screen closes; finish then releases the engine.
        finish();
    }

    @Override
    public void finish() {
        // The listener is removed before the engine is released so no progress callback reaches
        // this screen afterwards. Nulling editorEngine makes later finish calls skip this block.
        if (editorEngine != null) {
            editorEngine.removeVideoPlayerListener(this);
            editorEngine.play();
            editorEngine.setDisplayMode(1);
            editorEngine.releaseContext(this);
            editorEngine = null;
        }

        super.finish();
    }

    private void showExitDialog(final boolean isFromBack, boolean isReTakeClip) {
        if (playView.isPlaying()) {
            playView.stopPlay();
        }
        if (alertDialog == null) {
            // The message and both handlers are set only when the dialog is first created; later
            // calls only show it again.
            alertDialog = CustomAlertDialog.createDeleteDialog(this, 5);
            alertDialog.setMessage(isReTakeClip ? R.string.camera_template_re_take_clip : R.string.camera_template_return_retake);
            alertDialog.setPositiveButton(R.string.dialog_ok_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    // The caller receives the previewed clip's position under
                    // "template_camera_preview_retake_index" together with
                    // RESULT_FOR_PREVIEW_EXIT.
                    intent.putExtra("template_camera_preview_retake_index", clipIndex);
                    setResult(RESULT_FOR_PREVIEW_EXIT, intent);
                    if (timeline != null && clipInfoList != null && clipInfoList.size() > 0) {
                        // This local clipIndex hides the field. It is the clip index of the first
                        // entry in clipInfoList, and is used only to find the clip whose source
                        // file may be deleted.
                        int trackIndex = clipInfoList.get(0).getTrackIndex();
                        int clipIndex = clipInfoList.get(0).getClipIndex();
                        IVideoTrack videoTrack = timeline.getVideoTrack(trackIndex);
                        if (videoTrack != null) {
                            IVideoClip videoClip = (IVideoClip) videoTrack.getClip(clipIndex);
                            if (videoClip == null) {
                                finish();
                                return;
                            }
                            File file = new File(videoClip.getSrcFilePath());
                            Debugger.logDebug(TAG, "showDialog, file path:" + videoClip.getSrcFilePath());
                            // The source file is deleted only if it exists and its path starts
                            // with CameraConstant.cameraDir, so files outside that directory are
                            // kept.
                            if (file.exists() && videoClip.getSrcFilePath().startsWith(CameraConstant.cameraDir)) {
                                file.delete();
                            }

                        }
                    }
                    finish();
                    trackClick(isFromBack ? "back_confirm" : "reshoot_confirm");
                }
            }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    trackClick(isFromBack ? "back_cancel" : "reshoot_cancel");
                }
            });
        }
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    @Override
    public void onPlayProgress(long progress) {
        // The label shows time elapsed since startTime. For example, progress 5000 with startTime
        // 2000 gives (5000 - 2000) / 1000 = 3, passed to formatSeconds.
        playTimeText.setText(CommonUtil.formatSeconds((progress - startTime) / 1000));
        if (importPicker == null) {
            return;
        }
        List<Integer> selectionList = new ArrayList<>();
        for (int i = 0; i < importPicker.getPickerData().size(); i++) {
            long start = ((TemplateMediaPickerData) importPicker.getPickerData().get(i)).startTime;
            long end = ((TemplateMediaPickerData) importPicker.getPickerData().get(i)).endTime;
            // Both bounds are strict, so a progress exactly on a boundary selects no item. With
            // items [0, 4000] and [4000, 9000], progress 4000 selects none and 4500 selects index
            // 1. Overlapping ranges can select several items.
            if (progress > start && progress < end) {
                selectionList.add(i);
            }
        }
        importPicker.setSelection(selectionList);
    }

    @Override
    public void initStatistics() {
        // Resets playback to the start, refreshes the play/pause button and clears any picker
        // selection.
        playView.seekTo(0);
        playView.updatePlayPauseButton();
        if (importPicker != null) {
            importPicker.setSelection(new ArrayList<Integer>());
        }
    }

    @Override
    public void onPlayStateChanged(boolean isStart) {

    }

    @Override
    public void onPlayComplete() {

    }

    @Override
    public void onPlayPause() {

    }

    @Override
    public void onPlayPositionChanged(long time, boolean completed) {

    }

    @Override
    public void onPlayerError(int codeType, String message) {

    }

    @Override
    public void onPlayerInfo(int codeType, String message) {

    }

    @Override
    public void onPickerInitFinish(View view) {
        ((ViewGroup) this.findViewById(R.id.custom_control_container)).addView(view);
        view.setVisibility(View.VISIBLE);
        // Clips are added in clipInfoList order. A missing track is skipped, and so is a null
        // clip, so such entries add no picker item.
        for (EditableVideoClipInfo tempClipInfo : clipInfoList) {
            IVideoTrack videoTrack = timeline.getVideoTrack(tempClipInfo.getTrackIndex());
            if (videoTrack == null) {
                continue;
            }
            IVideoClip clip = (IVideoClip) videoTrack.getClip(tempClipInfo.getClipIndex());
            if (clip != null) {
                addMedia(clip.getSrcFilePath(), clip.getVideoType());
            }
        }
        if (importPicker != null) {
            // After filling the picker, no item is selected and the list is scrolled to the first
            // item.
            importPicker.setSelection(new ArrayList<Integer>());
            importPicker.scrollToItem(0);
        }
    }

    @Override
    public void setPageId(String preId) {
        statistic.setPrePageId(preId);
        StatisticsEvent event = statistic.createEvent("enter");
        // Retake takes precedence: a retake reports "edit_clip_enter" even in a whole preview.
        // Otherwise whole previews report "finish_shoot_enter" and clip previews
        // "preview_clip_enter".
        event.putParam("enter_type", isRetake ? "edit_clip_enter" : isWhole ? "finish_shoot_enter" : "preview_clip_enter");
        event.putParam("position", String.valueOf(templateFeedInfo.position));
        event.putParam("tab_id", templateFeedInfo.tabId);
        event.putParam("is_from_slide", String.valueOf(isFromSlide));
        statistic.reportWithFlag(event, true);
    }

    @Override
    public void setStartTimestamp(long startTimestamp) {
        StatisticsEvent event = statistic.createEvent("duration");
        // The received value is reported as page_duration unchanged.
        event.putParam("page_duration", String.valueOf(startTimestamp));
        event.putParam("is_from_slide", String.valueOf(isFromSlide));
        statistic.reportWithFlag(event, true);
    }

    @Override
    public String getPageId() {
        return getClass().getSimpleName();
    }

    @Override
    public String getPageKey() {
        // Adding hashCode gives each instance of this screen its own key while the page id stays
        // the class name.
        return getPageId() + "-" + hashCode();
    }

    private void trackClick(String itemId) {
        if (statistic == null) {
            return;
        }
        StatisticsEvent event = statistic.createEvent("click");
        event.putParam("item_id", itemId);
        // Clip fields are added only for a real clip position. The duration is divided by 1000
        // with integer division, so 4500 is reported as "4".
        if (clipIndex >= 0) {
            event.putParam("clip_position", String.valueOf(clipIndex));
            event.putParam("clip_duration", String.valueOf(clipDuration / 1000));
        }
        statistic.report(event);
    }
}
