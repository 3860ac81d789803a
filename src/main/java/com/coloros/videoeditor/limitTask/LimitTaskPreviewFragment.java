/*
 * Shows a limit task's preview in one of two forms: if the task has a video URL it plays that
 * video in a PlayerView, otherwise it loads the GIF or still image into an ImageView. The task
 * info comes in as a Serializable argument from newInstance and is read in onViewCreated. onResume
 * then runs loadData, which checks connectivity before binding. The player state listener records
 * playState and playError and switches the play button, volume toggle, spinner, reload view and
 * cover image. Click handlers read that state to pause, resume, rewind or retry. Load progress is
 * reported through the optional OnLimitPreviewLoadListener as start, loaded or failed.
 */
package com.coloros.videoeditor.limitTask;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.ui.CommonCircleProgressBar;
import com.coloros.common.ui.DataLoadView;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.MediaPlayer.IMediaPlayerStateListener;
import com.coloros.common.utils.MediaPlayer.MediaErrorBean;
import com.coloros.common.utils.MediaPlayer.MediaPlayerState;
import com.coloros.common.utils.MediaPlayer.MediaPlayerWrapper;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.videoeditor.base.BaseFragment;
import com.coloros.videoeditor.main.R;
import com.google.android.exoplayer2.ui.PlayerView;

/**
 * The Fragment class to show the preview of a limit task, as video or image.
 *
 */
public class LimitTaskPreviewFragment extends BaseFragment implements
        View.OnClickListener {

    private static final String TAG = "LimitTaskPreviewFragment";
    /**
     * Bundle key under which newInstance stores the LimitTaskInfo and onViewCreated reads it back.
     */
    private static final String EXTRA_TASK_INFO = "limit_task_info";

    private PlayerView playerView;
    private View cardView;
    private ImageView imageView;
    private Button playButton;
    private ImageView volumeStateView;
    private CommonCircleProgressBar progressBar;
    private View container;
    /**
     * Null until bindData takes the video path; onPause, onDestroy, updateVolume, setPlayWhenReady
     * and the card click check for that before using it.
     */
    private MediaPlayerWrapper mediaPlayer;
    private LimitTaskInfo taskInfo;
    private DataLoadView unavailableLayout;
    private LinearLayout reloadLayout;

    private static final int STATE_UNKNOWN = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_BUFFERING = 3;
    private static final int STATE_ERROR = 4;
    private static final int STATE_COMPLETED = 5;
    /**
     * Holds the last state reported by the player listener; only STATE_BUFFERING is ever compared,
     * by setPlayWhenReady, to drop play requests while buffering.
     */
    private int playState = STATE_UNKNOWN;
    private OnLimitPreviewLoadListener loadListener;
    /**
     * Set by onError and cleared by retryPlay, which then restarts through stop2 instead of only
     * changing playWhenReady.
     */
    private boolean playError = false;
    /**
     * Mirrors player events into playState, playError and view visibility; the callbacks with
     * empty bodies change nothing.
     */
    private IMediaPlayerStateListener playerStateListener = new IMediaPlayerStateListener() {
        @Override
        public void onPreparing() {
        }

        @Override
        public void onPrepared() {
        }

        @Override
        public void onPlaying() {
            Debugger.logDebug(TAG, "onPlaying");
            // Running playback means the preview is visible, so the cover image, spinner, play
            // button and reload view are hidden and only the volume toggle stays.
            playState = STATE_PLAYING;
            volumeStateView.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            reloadLayout.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            if (loadListener != null) {
                loadListener.onLoaded();
            }
        }

        @Override
        public void onPaused() {
            playState = STATE_PAUSED;
            playButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onCompleted() {
            Debugger.logDebug(TAG, "onPause");
            // The play button comes back so a tap can play again; setPlayWhenReady rewinds to 0
            // once the position has reached the duration.
            playState = STATE_COMPLETED;
            if (playButton != null) {
                playButton.setVisibility(View.VISIBLE);
            }
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onFirstFrameRendered() {
        }


        @Override
        public void onSeekFinished() {
            Debugger.logDebug(TAG, "onSeekComplete");
        }

        @Override
        public void onBufferStart() {
            playState = STATE_BUFFERING;
        }

        @Override
        public void onBufferEnd() {
        }

        @Override
        public void onError(MediaErrorBean bean) {
            // The reload view shown here leads to playVideo, while the play button leads to
            // retryPlay, which sees playError and calls stop2.
            playState = STATE_ERROR;
            playError = true;
            progressBar.setVisibility(View.GONE);
            if (reloadLayout != null) {
                reloadLayout.setVisibility(View.VISIBLE);
            }
            if (loadListener != null) {
                loadListener.onLoadFailed();
            }
        }

        @Override
        public void onStateChanged(boolean playWhenReady) {
        }
    };

    private void retryPlay(boolean isPlay) {
        // isPlay only matters when no error is pending; after an error the flag is cleared and
        // stop2 is called whatever isPlay is.
        Debugger.logDebug(TAG, "retry，mIsPlayError：" + playError);
        if (playError) {
            playError = false;
            mediaPlayer.stop2();
        } else {
            Debugger.logDebug(TAG, "retry changPlayState playWhenReady:" + isPlay);
            setPlayWhenReady(isPlay);
        }
    }

    /**
     * Get the instance of self.
     */
    public static LimitTaskPreviewFragment newInstance(LimitTaskInfo info) {
        LimitTaskPreviewFragment fragment = new LimitTaskPreviewFragment();
        Bundle bundle = new Bundle();
        // Arguments are kept by Android when it recreates the fragment, so the task info survives
        // that as long as LimitTaskInfo stays Serializable.
        bundle.putSerializable(EXTRA_TASK_INFO, info);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sticker_preview, container, false);
    }

    public void setLoadListener(OnLimitPreviewLoadListener listener) {
        this.loadListener = listener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Debugger.logDebug(TAG, "onViewCreated");
        // initViews must run here because loadData in onResume uses unavailableLayout and
        // container without null checks.
        initViews(view);
        if (getArguments() != null) {
            taskInfo = (LimitTaskInfo) getArguments().getSerializable(EXTRA_TASK_INFO);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to the fragment checks the network again and binds
        // the preview again.
        loadData();
    }

    private void loadData() {
        boolean isNetWorkEnable = NetworkUtils.isConnected(
                AppUtil.getInstance().getAppGlobal().getContext());
        Debugger.logDebug(TAG, "loadData,netWorkEnable:" + isNetWorkEnable);
        // With no connection only the no-network view shows; with one, binding happens only if
        // taskInfo was found in the arguments.
        if (isNetWorkEnable) {
            unavailableLayout.setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);
            if (taskInfo != null) {
                bindData(taskInfo);
            }
        } else {
            unavailableLayout.setVisibility(View.VISIBLE);
            unavailableLayout.showNoNetwork();
            container.setVisibility(View.GONE);
        }
    }

    private void playVideo() {
        // Returns early when there is no task or no video URL, so a reload tap on the image path
        // does nothing.
        if (taskInfo == null
                || TextUtils.isEmpty(taskInfo.getTaskVideoUrl())) {
            return;
        }
        if (!TextUtils.isEmpty(taskInfo.getTaskVideoUrl())) {
            reloadLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // Uses REPEAT_MODE_ALL here, then stop2 on the existing player, and reports
            // onLoadStart again so the listener can show loading.
            mediaPlayer.setRepeatMode(MediaPlayerState.RepeatMode.REPEAT_MODE_ALL);
            mediaPlayer.stop2();
            if (loadListener != null) {
                loadListener.onLoadStart();
            }
        }
    }

    private void updateVolume() {
        if (mediaPlayer != null) {
            // A volume of 0 or less counts as muted; e.g. a volume of 0 gives isMute true, and
            // updateVolumeIcon then sets 100 with icon_volume_on, so each tap flips between 0 and
            // 100.
            boolean isMute = !(mediaPlayer.getVolume() > 0);
            Debugger.logDebug(TAG, "updateVideoVolumeImg,isMute:" + isMute);
            updateVolumeIcon(isMute);
        }
    }

    private void updateVolumeIcon(boolean isMute) {
        if (mediaPlayer == null) {
            return;
        }
        // The icon shows the state being switched to: isMute true means sound is being turned on.
        volumeStateView.setImageResource(isMute ? R.drawable.icon_volume_on :
                R.drawable.icon_volume_off);
        mediaPlayer.setVolume(isMute ? 100.0f : 0.0f);
    }

    private void bindData(LimitTaskInfo info) {
        // A video URL takes priority; after it the GIF URL is used, and the still image URL only
        // when the GIF URL is empty.
        if (!TextUtils.isEmpty(info.getTaskVideoUrl())) {
            mediaPlayer = MediaPlayerWrapper.getInstance();
            playerView.setVisibility(View.VISIBLE);
            mediaPlayer.setStateListener(playerStateListener);
            mediaPlayer.play(getContext(), playerView, info.getTaskVideoUrl());
            mediaPlayer.setRepeatMode(MediaPlayerState.RepeatMode.REPEAT_MODE_ONE);
            // Passing false sets the volume to 0 with icon_volume_off, so the video starts silent.
            updateVolumeIcon(false);
            if (loadListener != null) {
                loadListener.onLoadStart();
            }
        } else {
            String imgUrl = info.getTaskGifUrl();
            if (TextUtils.isEmpty(imgUrl)) {
                imgUrl = info.getTaskImgUrl();
            }
            if (loadListener != null) {
                loadListener.onLoadStart();
            }
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadGifWithListener(getContext(), imgUrl,
                    getContext().getDrawable(R.drawable.template_video_default_bg),
                    new ImageLoader.OnBitmapDownloadListener() {
                        @Override
                        public void onResourceReady(Drawable resource) {
                            // GIFs are set to loop forever and started if not already running;
                            // other drawables are shown as they arrive.
                            if (resource instanceof GifDrawable) {
                                Debugger.logDebug(TAG, "bindData GifDrawable");
                                ((GifDrawable) resource).setLoopCount(GifDrawable.LOOP_FOREVER);
                                if (!((GifDrawable) resource).isRunning()) {
                                    ((GifDrawable) resource).start();
                                }
                            }
                            imageView.setImageDrawable(resource);
                            if (loadListener != null) {
                                loadListener.onLoaded();
                            }
                        }


                        @Override
                        public void onError(Exception e) {
                            // On failure the default background replaces the placeholder content
                            // and the listener gets onLoadFailed.
                            imageView.setImageDrawable(imageView.getContext().getDrawable(R.drawable.template_video_default_bg));
                            if (loadListener != null) {
                                loadListener.onLoadFailed();
                            }
                        }
                    });
        }
    }

    private void initViews(View view) {
        unavailableLayout = view.findViewById(R.id.task_preview_unavailable_layout);
        container = view.findViewById(R.id.task_preview_container);
        cardView = view.findViewById(R.id.preview_card_view);
        playerView = view.findViewById(R.id.video_play_view);
        imageView = view.findViewById(R.id.image_view);
        playButton = view.findViewById(R.id.sticker_play_button);
        volumeStateView = view.findViewById(R.id.sticker_volume_state);
        progressBar = view.findViewById(R.id.loading_progress);
        reloadLayout = view.findViewById(R.id.loading_again);

        // Initial state: only the image view is visible; the player view stays hidden until
        // bindData takes the video path.
        playerView.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        volumeStateView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        playButton.setOnClickListener(this);
        volumeStateView.setOnClickListener(this);
        cardView.setOnClickListener(this);
        reloadLayout.setOnClickListener(this);
    }

    /**
     * Set the value of PlayWhenReady into the player, restarting from the
     * beginning when playback has reached the end.
     */
    private void setPlayWhenReady(boolean playWhenReady) {
        if (mediaPlayer == null) {
            Debugger.logError(TAG, "setPlayWhenReady mMediaPlayer == null");
            return;
        }
        // Requests made while buffering are dropped, not queued, so a tap during buffering has no
        // effect.
        if (getPlayState() == STATE_BUFFERING) {
            Debugger.logDebug(TAG, "setPlayWhenReady state buffering");
            return;
        }
        // E.g. position 10000 and duration 10000 seeks to 0L first, so a finished clip plays again
        // from its start.
        if (mediaPlayer.getCurrentPosition() >= mediaPlayer.getDuration()) {
            mediaPlayer.seekTo(0L);
        }
        mediaPlayer.setPlayWhenReady(playWhenReady);
    }

    private int getPlayState() {
        return playState;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses only when playback is requested, leaving a player that is already paused alone.
        if (mediaPlayer != null
                && mediaPlayer.getPlayWhenReady()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            // The listener is detached before release so later player callbacks no longer touch
            // this fragment's views.
            mediaPlayer.setStateListener(null);
            mediaPlayer.release();
        }
        playerView = null;
    }

    @Override
    public void onClick(View v) {
        // The play button retries, the volume view toggles sound, the reload view restarts through
        // playVideo, and a card tap toggles pause and resume.
        if (v.getId() == R.id.sticker_play_button) {
            Debugger.logDebug(TAG, "onClick, play");
            retryPlay(true);
        } else if (v.getId() == R.id.sticker_volume_state) {
            updateVolume();
        } else if (v.getId() == R.id.loading_again) {
            playVideo();
        } else if (v.getId() == R.id.preview_card_view) {
            // On the image path no player exists, so a card tap does nothing.
            if (mediaPlayer == null) {
                return;
            }
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else {
                setPlayWhenReady(true);
            }
        }
    }
}
