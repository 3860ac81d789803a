/*
 * Previews a finished work and lets the user reopen it for editing. onCreate runs initView,
 * initData and initPlayer in that order. The work is looked up by the "worksPath" intent extra,
 * and its output URI is played through MediaPlayerWrapper. Meanwhile WorksViewModel loads the
 * matching draft, and its parsed timeline supplies the duration and size. A Handler loop refreshes
 * the time text and seek bar every 100 ms. The playing flag keeps the wanted state across pauses,
 * seeks and lifecycle changes, and OpenEditPageHelper callbacks report statistics and set a
 * refreshType result for the calling screen.
 */
package com.coloros.videoeditor.drafts.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.coloros.common.event.LiveDataBus;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.Status;
import com.coloros.common.networklib.utils.MainSwitchHandler;
import com.coloros.common.ui.BubbleSeekBar;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.MediaPlayer.IMediaPlayerStateListener;
import com.coloros.common.utils.MediaPlayer.MediaErrorBean;
import com.coloros.common.utils.MediaPlayer.MediaPlayerState;
import com.coloros.common.utils.MediaPlayer.MediaPlayerWrapper;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.base.BaseActivity;
import com.coloros.videoeditor.base.editorproject.BaseEditorProjectLoader;
import com.coloros.videoeditor.base.room.helper.WorksHelper;
import com.coloros.videoeditor.drafts.entity.DraftItem;
import com.coloros.videoeditor.drafts.loader.WorksProjectLoader;
import com.coloros.videoeditor.drafts.manager.OpenEditPageHelper;
import com.coloros.videoeditor.drafts.manager.WorksDataManager;
import com.coloros.videoeditor.drafts.viewmodel.WorksViewModel;
import com.coloros.videoeditor.editor.data.AiCaptionsCache;
import com.coloros.videoeditor.editor.pojo.drafs.BaseWorksOrDraftEntity;
import com.coloros.videoeditor.editor.pojo.drafs.DraftInfo;
import com.coloros.videoeditor.editor.pojo.drafs.WorksEntity;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.data.ResourceStatusResponseBeanV2;
import com.coloros.videoeditor.util.PickerUtils;
import com.google.android.exoplayer2.ui.PlayerView;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.MainMineFragmentPageStatistics;

import java.util.ArrayList;
import java.util.List;

public class WorksPreviewPageActivity extends BaseActivity
        implements DialogInterface.OnDismissListener, View.OnClickListener,
        BubbleSeekBar.OnSeekBarChangeListener, BaseEditorProjectLoader.ProjectDataListener,
        OpenEditPageHelper.OpenEditPageListener<DraftInfo> {
    private static final String TAG = "WorksPreviewPageActivity";
    /**
     * The only message the handler acts on; each tick posts the next one while playback runs.
     */
    private static final int MSG_UPDATE_PROGRESS = 0x04;

    private String worksPath = "";
    private MainMineFragmentPageStatistics statistics;
    private WorksViewModel worksViewModel;
    private PlayerView playerView;
    private ImageView centerPlayPauseImage;
    private ImageView playPauseImage;
    private BubbleSeekBar seekBar;
    private TextView timeText;
    private TextView durationText;

    private boolean resourceLoaded = false;
    private WorksEntity worksEntity;
    private OpenEditPageHelper openEditPageHelper;

    private String worksOutputUri = null;

    private ITimeline timeline = null;
    private long duration;
    /**
     * Last position read from the player on a progress tick, in the same units as
     * getCurrentPosition.
     */
    long currentPosition = 0L;

    /**
     * The wanted play state, not the player's own state: pausing for lifecycle, seek drags or
     * dialogs leaves it unchanged so playback can resume later.
     */
    private boolean playing = false;
    private MediaPlayerWrapper mediaPlayer;
    private IMediaPlayerStateListener playerStateListener;

    private long mediaDuration = 0;
    /**
     * Sent back in the activity result: 0 unless the draft was marked (1) or deleted (2).
     */
    private int refreshType = 0;
    private Handler handler = null;

    private String resolutionRatio;
    private String draftProjectPath;
    private List<DraftInfo> draftInfos;
    private DraftInfo selectedDraftInfo;
    private int width = 0;
    private int height = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.setTransparentBars(getWindow(), false);
        initView(savedInstanceState);
        initData();
        initPlayer();
    }

    private void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_works_preview_page);
        View playContainer = findViewById(R.id.play_container);
        ImageView backImg = findViewById(R.id.back_img);
        ImageView editImg = findViewById(R.id.edit_img);
        playerView = findViewById(R.id.player_view);
        centerPlayPauseImage = findViewById(R.id.center_play_pause_image);
        playPauseImage = findViewById(R.id.play_pause_img);
        timeText = findViewById(R.id.time_txt_view);
        durationText = findViewById(R.id.duration_txt_view);
        seekBar = findViewById(R.id.seek_bar);
        backImg.setOnClickListener(this);
        editImg.setOnClickListener(this);
        playContainer.setOnClickListener(this);
        centerPlayPauseImage.setOnClickListener(this);
        playPauseImage.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        // Each MSG_UPDATE_PROGRESS tick reads the player position, updates the text and seek bar,
        // and posts the next tick 100 ms later. The loop therefore runs until removeMessages or
        // releasePlayer clears it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    default:
                        break;
                    case MSG_UPDATE_PROGRESS:
                        // Ends the loop once the player has been released, since no further tick
                        // is posted.
                        if (mediaPlayer == null) {
                            return;
                        }
                        currentPosition = mediaPlayer.getCurrentPosition();
                        // The position is multiplied by 1000 before formatting, the same scaling
                        // onPrepared applies to the duration text.
                        String time = VideoUtils.formatClock(currentPosition * 1000, true);
                        timeText.setText(time);
                        handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 100);
                        // This setProgress is not from the user, so onProgressChanged ignores it
                        // and no seek follows.
                        seekBar.setProgress((int) currentPosition);
                        break;
                }
            }
        };
    }

    private void initData() {
        statistics = new MainMineFragmentPageStatistics();
        statistics.initWithStartTime(this, AppLaunchStatistics.getInstance().getStartTimestamp());
        statistics.setPrePageId(WorksPreviewPageActivity.class.getSimpleName());

        worksPath = getIntent().getStringExtra("worksPath");
        // A missing extra or an unknown path leaves worksEntity null; draftProjectPath and
        // worksOutputUri then stay unset, and initPlayer returns without creating a player.
        worksEntity = WorksHelper.getInstance().getWork(worksPath);
        if (worksEntity == null) {
            Debugger.logError(TAG, "initData mWorksEntity == null");
        } else {
            draftProjectPath = worksEntity.getDraftProjectPath();
            worksOutputUri = worksEntity.getOutputUri();
            Debugger.logError(TAG, "initData draftProjectPath:" + draftProjectPath);
        }
        draftInfos = new ArrayList<>();
        worksViewModel = ViewModelProviders.of(this).get(WorksViewModel.class);
        worksViewModel.init(this);
        // The works path also serves as the search keyword, so the loaded list is filtered to this
        // work.
        worksViewModel.setSearchKeyword(worksPath);
        worksViewModel.getItemUpdateLiveData().observe(this, new Observer<Resource<DraftItem>>() {
            @Override
            public void onChanged(Resource<DraftItem> draftItemResource) {

            }
        });
        worksViewModel.getLiveData().observe(this, new Observer<Resource<List<DraftItem>>>() {
            @Override
            public void onChanged(Resource<List<DraftItem>> draftItemResource) {
                // Each list result selects the view model's current draft and starts parsing it;
                // the parse result arrives through getDraftParseLiveData below.
                selectedDraftInfo = worksViewModel.getCurrentDraftInfo();
                worksViewModel.parseDraftInfo(selectedDraftInfo);
            }
        });
        worksViewModel.getDraftParseLiveData().observe(this, new Observer<Resource<DraftItem>>() {
            @Override
            public void onChanged(Resource<DraftItem> parseRes) {
                // resourceLoaded is true only for a non-null SUCCESS result; the timeline values
                // below are read for any result whose entity type matches.
                resourceLoaded = (parseRes != null) && parseRes.status == Status.SUCCESS;
                if (selectedDraftInfo.getEntity() instanceof BaseWorksOrDraftEntity) {
                    timeline = selectedDraftInfo.timeline;
                    if (timeline != null) {
                        duration = timeline.getDuration();
                        height = timeline.getHeight();
                        width = timeline.getWidth();
                    }
                }
            }
        });
        worksViewModel.load();
        // Reports the opening of the preview with the work id, or an empty id when the work was
        // not found.
        reportEvent("", worksEntity == null ? "" : String.valueOf(worksEntity.getId()), "");
        resolutionRatio = VideoUtils.getString(this, "pref_choose_resolution_ratio", "1080P");
    }

    @Override
    public List getProjects() {
        return draftInfos;
    }

    private void initPlayer() {
        if (TextUtils.isEmpty(worksOutputUri)) {
            Debugger.logError(TAG, "initPlayer mWorksOutputUriStr is empty");
            return;
        }
        // Set before the player exists, so onResume and onDismiss start playback. With no URI the
        // method has already returned and playing stays false.
        playing = true;
        mediaPlayer = MediaPlayerWrapper.newInstance();
        playerStateListener = new IMediaPlayerStateListener() {
            @Override
            public void onIdle() {

            }

            @Override
            public void onPrepared() {
                // The seek bar's maximum is set to this duration, so a progress value equals a
                // position in the player's units; see onProgressChanged.
                mediaDuration = mediaPlayer.getDuration();

                MainSwitchHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        seekBar.setMax((int) mediaDuration);
                        durationText.setText(VideoUtils.formatTime(mediaDuration * 1000));
                        // Pending ticks are removed first, so only one progress loop runs if ticks
                        // were already queued.
                        handler.removeMessages(MSG_UPDATE_PROGRESS);
                        handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 100);
                    }
                });
            }

            @Override
            public void onBufferStart() {

            }

            @Override
            public void onPlaying() {

            }

            @Override
            public void onPaused() {

            }

            @Override
            public void onCompleted() {
                // At the end of the video, playback rewinds to the start and shows the paused
                // state. It also clears playing, so onResume does not restart it.
                seekTo(0);
                setPlaying(false, false);
            }

            @Override
            public void onError(MediaErrorBean mediaErrorBean) {
                Debugger.logError(TAG, "onError" + mediaErrorBean.getErrorMessage());
            }
        };
        mediaPlayer.setStateListener(playerStateListener);

        // Repeat is off, so onCompleted is reached at the end instead of the video looping.
        MediaPlayerState.RepeatMode mode = MediaPlayerState.RepeatMode.REPEAT_MODE_OFF;
        mediaPlayer.playWithRepeat(this, playerView, worksOutputUri, mode);
    }

    /**
     * Starts the player and the tick loop only when the player is not already playing, so repeated
     * calls post no extra ticks. The icons are updated even when there is no player. Only user
     * actions are reported, as "click_center_play".
     */
    private void startPlayback(boolean isUserOperated) {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.play();
            handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 100);
        }
        centerPlayPauseImage.setVisibility(View.GONE);
        playPauseImage.setImageResource(R.drawable.common_button_pause);
        if (isUserOperated) {
            reportEvent("click_center_play", "", "");
        }
    }

    /**
     * Ticks are removed first so the time text stops where the player paused. The playing flag is
     * never changed here; only setPlaying changes it.
     */
    private void pausePlayback(boolean isUserOperated) {
        handler.removeMessages(MSG_UPDATE_PROGRESS);
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        centerPlayPauseImage.setVisibility(View.VISIBLE);
        playPauseImage.setImageResource(R.drawable.common_button_play);
        if (isUserOperated) {
            reportEvent("click_pause", "", "");
        }
    }

    private void togglePlayPause() {
        setPlaying(!playing, true);
    }

    private void setPlaying(boolean playing, boolean isUserOperated) {
        this.playing = playing;
        if (this.playing) {
            startPlayback(isUserOperated);
        } else {
            pausePlayback(isUserOperated);
        }
    }

    private void seekTo(long timeMs) {
        Debugger.logDebug(TAG, "seekTo time:" + timeMs);
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(timeMs);
        }
    }

    /**
     * Every queued message is cleared before release so no tick reads a released player. The
     * listener is detached so later player callbacks do not reach this activity.
     */
    private void releasePlayer() {
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.setStateListener(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (playing) {
            startPlayback(false);
        }

        if (openEditPageHelper != null) {
            openEditPageHelper.resetDealingState();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses without touching playing, so onResume restores playback that was running before.
        pausePlayback(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_img) {
            onBackPressed();
        } else if (id == R.id.edit_img) {
            gotoEditPage();
            reportEvent("edit", "", "");
        } else if (id == R.id.center_play_pause_image || id == R.id.play_pause_img || id == R.id.play_container) {
            // The center icon, the bottom play button and the whole video area all toggle playback
            // the same way.
            togglePlayPause();
        }
    }

    @Override
    public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, boolean fromUser) {
        // Only the user's drags seek; the progress loop's own setProgress calls return here.
        if (!fromUser) {
            Debugger.logDebug(TAG, "onProgressChanged not fromUser");
            return;
        }
        int percent = bubbleSeekBar.getProgress();
        // Maps progress to a position as duration * progress / max, in double. With max set to a
        // duration of 20000 in onPrepared, progress 5000 gives 20000 * 5000 / 20000 = 5000.
        // Without a player the target is 0.
        double pos = mediaPlayer == null ? 0 : (double) mediaPlayer.getDuration() * percent;
        seekTo((long) (pos / bubbleSeekBar.getMax()));
    }

    @Override
    public void onStartTrackingTouch(BubbleSeekBar bubbleSeekBar) {
        // Pausing during the drag stops the tick loop from moving the bar under the finger; it is
        // reported as a user pause.
        pausePlayback(true);
    }

    @Override
    public void onStopTrackingTouch(BubbleSeekBar bubbleSeekBar) {
        Debugger.logDebug(TAG, "onStopTrackingTouch");
        int percent = bubbleSeekBar.getProgress();
        double pos = mediaPlayer == null ? 0 : (double) mediaPlayer.getDuration() * percent;
        seekTo((long) (pos / bubbleSeekBar.getMax()));
        reportEvent("swipet", "", "");
        // Re-applies the playing flag kept from before the drag, so a video that was playing
        // resumes and a paused one stays paused.
        setPlaying(playing, false);
    }

    private void gotoEditPage() {
        // selectedDraftInfo is set only after the view model delivers a draft list, so a tap
        // before that only logs.
        if (selectedDraftInfo == null) {
            Debugger.logError(TAG, "gotoEditPage mSelectedDraftInfo == null");
            return;
        }

        // The helper is created on first use and then reused, which lets onResume reset the same
        // instance.
        if (openEditPageHelper == null) {
            openEditPageHelper = new OpenEditPageHelper();
            openEditPageHelper.initWithArgs(this, new WorksProjectLoader(),
                    getString(R.string.can_not_edit_the_works_again),
                    getString(R.string.works_delete_content_can_not_edit));

            openEditPageHelper.setPageListener(this);
        }
        openEditPageHelper.openEditPage(selectedDraftInfo, "works");
    }

    @Override
    public void onEditFinished() {
        reportEvent("", "", "success");
    }

    @Override
    public void onStatusChanged(int newStatus) {
        String errType = "";
        switch (newStatus) {
            default:
                break;
            // Status 2 is reported as "fail" and 3 as "update"; any other status sends an empty
            // edit status.
            case 2:
                errType = "fail";
                break;
            case 3:
                errType = "update";
                break;
        }
        reportEvent("", "", errType);
    }

    @Override
    public void onDraftDeleted(DraftInfo draftInfo) {
        refreshType = 2;
        // Screens observing "deleted_works" on LiveDataBus receive the deleted draft before this
        // page closes.
        LiveDataBus.getInstance().with("deleted_works", DraftInfo.class).postValue(draftInfo);
        setRefreshResult();
        finish();
    }

    @Override
    public boolean onReadyToEdit(DraftInfo draftInfo, ITimeline project, AiCaptionsCache captionsCache,
                                 List<PickerUtils.PickerItemInfo> replacedImageList, ResourceStatusResponseBeanV2 v2Bean) {
        // Only drafts backed by a WorksEntity can be updated through WorksDataManager; anything
        // else refuses the edit with false.
        if (draftInfo == null || !(draftInfo.getEntity() instanceof WorksEntity)) {
            Debugger.logError(TAG, "onUpdate draftInfo is null, or it's Entity is not WorksEntity");
            return false;
        }

        return WorksDataManager.getInstance().updateDraftInfoWithResource((WorksEntity) draftInfo.getEntity(),
                project, captionsCache, replacedImageList, v2Bean);
    }

    @Override
    public void onDraftMarked(DraftInfo draftInfo) {
        // A marked draft keeps the page open; only the result is updated so the caller can
        // refresh.
        refreshType = 1;
        setRefreshResult();
    }

    private void setRefreshResult() {
        Intent intent = new Intent();
        intent.putExtra("refreshType", refreshType);
        // The result code is always RESULT_OK; the caller tells outcomes apart by the refreshType
        // extra.
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A result set here after finish() no longer reaches the caller, so refreshType changes
        // also set it at once.
        setRefreshResult();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing here also stops the progress loop, so no tick runs after the activity is gone.
        releasePlayer();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back press is reported after the default handling, and then finish is called.
        reportEvent("click_back", "", "");
        finish();
    }

    private void reportEvent(String operType, String videoId, String status) {
        // Does nothing before initData has created statistics. Unused fields are sent as empty
        // strings, so every event carries all three params.
        if (statistics != null) {
            StatisticsEvent event = statistics.createEvent("work_preview");
            event.putParam("oper_type", operType);
            event.putParam("video_id", videoId);
            event.putParam("edit_status", status);
            statistics.dispatchReport(new BaseStatistic.EventReport(event));
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Playback resumes when a dialog is dismissed, but only while the activity is alive and
        // the playing flag is set.
        if (isFinishing() || isDestroyed()) {
            Debugger.logError(TAG, "onDismiss isFinishing or isDestroyed");
        } else {
            if (playing) {
                startPlayback(false);
            }
        }
    }
}
