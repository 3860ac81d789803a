/*
 * Full-screen player that reads a video link from the launching intent and hands it, together with
 * the video view and a controller dialog's view, to a VideoController registered as a lifecycle
 * observer. Audio focus is requested in onResume and given back in onPause. The controller's guide
 * buttons open MaterialPickerActivity in AI or manual mode, either at once or from
 * onStoragePermissionResult after a grant. Statistics events are sent on entry, on picker launch
 * and on destroy.
 */
package com.coloros.videoeditor;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PrefUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.base.BaseActivity;
import com.coloros.videoeditor.gallery.video.CustomVideoControllerDialog;
import com.coloros.videoeditor.gallery.video.CustomVideoView;
import com.coloros.videoeditor.gallery.video.VideoController;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.picker.MaterialPickerActivity;
import com.coloros.videoeditor.util.StatisticsHelper;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.VideoPlayStatistics;

public class VideoPlayActivity extends BaseActivity implements VideoController.OnVideoGuideClickListener {

    private CustomVideoView videoView;
    private VideoController videoController;
    private View controllerView;
    private Uri videoUri = null;
    private CustomVideoControllerDialog controllerDialog;
    private String topicSource;
    private String publishActionId;
    /**
     * Read from the from_publish extra; it picks the player type, the enter_source value and which
     * events onDestroy reports.
     */
    boolean isFromPublish;
    private VideoPlayStatistics statistics;
    /**
     * Kept so onPause abandons the same request onResume made; each resume replaces it.
     */
    private AudioFocusRequest audioFocusRequest = null;
    /**
     * Set once either picker starts; it suppresses the exit event in onDestroy.
     */
    private boolean launchedPicker = false;
    /**
     * Remembers which button was pressed so a later permission grant launches the matching picker.
     */
    private boolean aiCreateRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.setTransparentBars(getWindow(), false);
        setContentView(R.layout.activity_video);
        statistics = new VideoPlayStatistics();
        // Event timing is based on the app launch timestamp, and the previous page id comes from
        // StatisticsHelper.
        statistics.initWithStartTime(this, AppLaunchStatistics.getInstance().getStartTimestamp());
        String prePageId = StatisticsHelper.getPrePageIdOf(VideoPlayActivity.class.getSimpleName());
        statistics.setPrePageId(prePageId);
        // The video view and controller view must exist before initPlayer passes them to the
        // controller.
        initVideoView();
        initPlayer();
        //上报进入play页面埋点
        reportEvent("advert_video_enter");
    }

    @Override
    protected void onResume() {
        Debugger.logDebug("VideoPlayActivity", "onResume");
        AudioManager audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
        if (audioManager != null) {
            //need to request audio focus for the activity to get it, to play the task.
            audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                            .build())
                    .build();
            audioManager.requestAudioFocus(audioFocusRequest);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        Debugger.logDebug("VideoPlayActivity", " onPause");
        AudioManager audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
        if (audioFocusRequest != null && audioManager != null) {
            //when leave background, should abandon audio focus.
            audioManager.abandonAudioFocusRequest(audioFocusRequest);
        }
        super.onPause();
    }

    private void initVideoView() {
        //视频播放容器
        videoView = (CustomVideoView) findViewById(R.id.main_page_video_view);
        //视频播放控制器View
        controllerDialog = CustomVideoControllerDialog.create(this);
        //显示视频底部
        controllerDialog.show();
        controllerView = controllerDialog.getControllerView();
    }

    private void initPlayer() {
        videoController = new VideoController(this);
        Intent intent =  getIntent();
        videoController.setGuideClickListener(this);
        if (intent != null && intent.getExtras() != null) {
            // The URI is read only when the intent carries extras. Otherwise, or when the link is
            // absent, videoUri stays null when it is handed to the controller.
            String uriString = intent.getStringExtra("video_uri");
            if (uriString != null) {
                videoUri = Uri.parse(uriString);
            }
        }
        videoView.setVideoController(videoController);
        // When these extras are absent, the reads fall back to false and null, so reportEvent then
        // sends null action_id and topic_source.
        isFromPublish = getIntent().getBooleanExtra("from_publish",false);
        publishActionId = getIntent().getStringExtra("publish_action_id");
        topicSource = getIntent().getStringExtra("topic_source");
        //从发布器跳转过来的type为 4，普通地址点播跳转过来的type为2
        int type = isFromPublish ? 4 : 2;
        videoController.initialize(videoView, controllerView, videoUri, type, isFromPublish);
        // Registered after initialize, so the controller receives the activity's lifecycle events
        // with its views already set.
        getLifecycle().addObserver(videoController);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog so it doesn't outlive the activity, then sets the come-from
        // preference back to 0 after a picker launch set it to 1.
        if (null != controllerDialog) {
            controllerDialog.dismiss();
            controllerDialog = null;
        }
        PrefUtils.setCompileActivityComeFrom(this, 0);
        // The exit event is sent only when no picker was opened; publish launches instead send
        // advert_video through reportEvent with the publish parameters.
        if (!launchedPicker && !isFromPublish) {
            reportAdvertEvent("exit");
        }
        if (isFromPublish) {
            reportEvent("advert_video");
        }
    }

    @Override
    public void onAiCreateClick() {
        // Records the AI path before the permission check, so a later grant starts the AI picker;
        // without permission nothing else happens here.
        aiCreateRequested = true;
        if (!hasStoragePermission()) {
            Debugger.logDebug("VideoPlayActivity","onClick,storage permission not allowed");
            return;
        }
        startAiPicker();
    }

    @Override
    public void onManualCreateClick() {
        // Same as the AI click, but for the manual path.
        aiCreateRequested = false;
        if (!hasStoragePermission()) {
            Debugger.logDebug("VideoPlayActivity","onClick,storage permission not allowed");
            return;
        }
        startManualPicker();
    }

    /**
     * Launches the picker with the From AI Editor Choose extra set to true, records the launch and
     * the come-from value 1, and reports ai_create.
     */
    private void startAiPicker() {
        Intent intent = new Intent(this, MaterialPickerActivity.class);
        intent.putExtra("From AI Editor Choose", true);
        startActivity(intent);
        launchedPicker = true;
        PrefUtils.setCompileActivityComeFrom(this, 1);
        reportAdvertEvent("ai_create");
    }

    /**
     * Manual counterpart: the extra is false and the reported item is manual_create.
     */
    private void startManualPicker() {
        Intent intent = new Intent(this, MaterialPickerActivity.class);
        intent.putExtra("From AI Editor Choose", false);
        startActivity(intent);
        launchedPicker = true;
        PrefUtils.setCompileActivityComeFrom(this, 1);
        reportAdvertEvent("manual_create");
    }

    @Override
    protected void onStoragePermissionResult(boolean isGranted) {
        Debugger.logDebug("VideoPlayActivity","onPermissionResult:" + isGranted);
        if (isGranted) {
            if (aiCreateRequested) {
                startAiPicker();
            } else {
                startManualPicker();
            }
        } else {
            if (videoController != null) {
                videoController.togglePlayPause();
            }
        }
    }

    /**
     * Events sent from here carry the entry source (topic_in for publish launches, normal
     * otherwise), the publish action id and the topic source.
     */
    public void reportEvent(String event) {
        StatisticsEvent eventSubmit = statistics.createEvent(event);
        eventSubmit.putParam("enter_source", isFromPublish ? "topic_in" : "normal");
        eventSubmit.putParam("action_id", publishActionId);
        eventSubmit.putParam("topic_source", topicSource);
        statistics.dispatchReport(new BaseStatistic.EventReport(eventSubmit));
    }

    /**
     * Always sends an advert_video event whose only added parameter is item_id, such as exit,
     * ai_create or manual_create.
     */
    public void reportAdvertEvent(String itemId) {
        StatisticsEvent eventSubmit = statistics.createEvent("advert_video");
        eventSubmit.putParam("item_id", itemId);
        statistics.dispatchReport(new BaseStatistic.EventReport(eventSubmit));
    }
}
