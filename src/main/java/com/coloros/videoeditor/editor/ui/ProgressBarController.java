/*
 * Wraps a CustomVideoView with a play button, a BubbleSeekBar and current and total time labels
 * inflated from progress_bar_controller. bindVideo must come first: it sets the URI and player
 * listeners and disables the controller until onPrepared sets the bar's maximum to the duration.
 * While the video plays, progressUpdater reposts itself about once a second to move the bar and
 * the labels. A user drag stops that loop, pauses and seeks; on release it seeks again, resumes if
 * the video had been playing and restarts the loop. OnProgressbarListener receives progress, seek
 * direction, play-state changes and button clicks.
 */
package com.coloros.videoeditor.editor.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.coloros.common.ui.BubbleSeekBar;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.gallery.video.CustomVideoView;
import com.coloros.videoeditor.main.R;

import java.util.Formatter;
import java.util.Locale;

public class ProgressBarController extends FrameLayout {
    private static final String TAG = "ProgressBarController";

    private CustomVideoView videoView;
    private Context context;

    private ImageButton playButton;
    private BubbleSeekBar progressBar;
    private TextView currentTimeView;
    private TextView durationView;

    /**
     * Seek bar position when the current drag began, compared on release to tell forward seeks
     * from backward ones.
     */
    private long dragStartProgress;
    /**
     * True during a drag; updateProgress does nothing while it is set and the updater stops
     * rescheduling.
     */
    private boolean userDragging;
    /**
     * Whether playback was running when the drag began, so release can restart what the drag
     * paused.
     */
    private boolean resumeAfterSeek;

    private OnProgressbarListener progressListener;

    /**
     * 进度刷新任务
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (videoView == null) {
                return;
            }
            int curPosition = updateProgress(videoView.getCurrentPosition());
            if (progressListener != null) {
                progressListener.onProgressChanged(curPosition);
            }

            if (!userDragging && videoView.isPlaying()) {
                // Reschedules for the next whole second of position, so at 2350 ms the delay is
                // 650 ms; the loop ends once playback pauses or a drag starts, and setPlaying or
                // the end of a drag restarts it.
                postDelayed(progressUpdater, 1000L - (curPosition % 1000));
            }
        }
    };

    /**
     * 播放按钮点击监听器
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (videoView != null) {
                // setPlaying takes the state before the click, so a playing video is paused and a
                // paused one started; the listener then receives the new state.
                setPlaying(videoView.isPlaying());
                if (progressListener != null) {
                    progressListener.onPlayClicked(videoView.isPlaying());
                }
            }
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            onPlaybackCompleted();
        }
    };

    private MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
            Debugger.logDebug(TAG, "onInfo, what : " + what + "; extra : " + extra);
            // Returning true tells MediaPlayer the info event was handled.
            return true;
        }
    };

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            Debugger.logDebug(TAG, "onPrepared, mp.getDuration() = " + mp.getDuration());
            // The controller stays disabled from setVideoView until here; then the bar's range
            // becomes the duration in milliseconds and playback is placed at the start.
            setEnabled(true);
            progressBar.setMax(mp.getDuration());
            videoView.seekTo(0);
            updateProgress(0);
        }
    };

    private BubbleSeekBar.OnSeekBarChangeListener seekBarListener = new BubbleSeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(BubbleSeekBar seekBar, int progress, boolean fromUser) {
            // Only user moves seek the video, each one pausing playback first; once tracking has
            // begun, userDragging makes updateProgress return without touching the labels.
            if (fromUser) {
                Debugger.logDebug(TAG, "onProgressChanged, process: " + progress);
                if (videoView == null) {
                    return;
                }

                if (videoView.isPlaying()) {
                    videoView.pause();
                }

                videoView.seekTo(progress);
                updateProgress(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(BubbleSeekBar seekBar) {
            userDragging = true;
            resumeAfterSeek = videoView != null && videoView.isPlaying();
            // Stopping the updater keeps it from moving the bar under the finger.
            removeCallbacks(progressUpdater);
            dragStartProgress = seekBar.getProgress();
        }

        @Override
        public void onStopTrackingTouch(BubbleSeekBar seekBar) {
            // Cleared first so the updateProgress call below is not skipped.
            userDragging = false;
            int progress = seekBar.getProgress();
            Debugger.logDebug(TAG, "onStopTrackingTouch, process: " + progress);
            if (videoView != null) {
                videoView.seekTo(progress);
                if (resumeAfterSeek) {
                    videoView.start();
                }

                updateProgress(progress);
            }

            updatePlayButton();
            // Posting runs the updater once; it keeps rescheduling only if playback resumed.
            post(progressUpdater);

            if (progressListener != null) {
                // An unchanged position counts as not fast-forward.
                progressListener.onSeekFinished(seekBar.getProgress() > dragStartProgress);
            }
        }
    };

    public ProgressBarController(Context context) {
        this(context, null);
    }

    public ProgressBarController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressBarController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.progress_bar_controller, this);

        playButton = findViewById(R.id.progress_bar_play_icon);
        playButton.requestFocus();
        playButton.setOnClickListener(playClickListener);

        progressBar = findViewById(R.id.progress_bar);
        progressBar.setProgress(0);
        progressBar.setOnSeekBarChangeListener(seekBarListener);

        currentTimeView = findViewById(R.id.progress_bar_current_time);
        durationView = findViewById(R.id.progress_bar_duration);
    }

    public void bindVideo(CustomVideoView videoView, String videoPath) {
        Debugger.logDebug(TAG, "init");
        // The view is assigned before setVideoView, which needs it; if the path yields no URI, the
        // listeners and source are not set.
        this.videoView = videoView;
        setVideoView(VideoUtils.getVideoUriFromPath(context, videoPath));
    }

    private void setVideoView(Uri videoUri) {
        if (videoView == null || videoUri == null) {
            Debugger.logError(TAG, "setVideoView, video path error.");
            return;
        }

        Debugger.logDebug(TAG, "setVideoView," + "videoUri: " + videoUri);
        videoView.setOnCompletionListener(completionListener);
        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnInfoListener(infoListener);
        videoView.setVideoURI(videoUri);
        // Disabled until onPrepared enables it again.
        setEnabled(false);
        updatePlayButton();
    }

    /**
     * Converts milliseconds to MM:SS below one hour and H:MM:SS from one hour up, dropping
     * fractions: 65000 gives 01:05 and 3725000 gives 1:02:05.
     */
    private String formatTime(int timeMs) {
        StringBuilder formatBuilder = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
        long totalSeconds = timeMs / 1000;

        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;

        formatBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Puts the UI and the player back at the start after playback ends; the current-time label
     * gets a fixed string resource instead of a formatted position.
     */
    private void onPlaybackCompleted() {
        if (context != null) {
            currentTimeView.setText(context.getString(R.string.format_time));
            durationView.setText(formatTime(videoView.getDuration()));
        }
        progressBar.setProgress(0);
        playButton.setImageResource(R.drawable.common_button_play);

        if (videoView != null) {
            videoView.seekTo(0);
            if (progressListener != null) {
                progressListener.onPlayingStateChanged(videoView.isPlaying());
            }
        }
    }

    /**
     * 获取当前进度
     *
     * @return progress
     */
    public long getCurProgress() {
        return progressBar.getProgress();
    }

    /**
     * 更新进度条位置
     *
     * @param position 更新位置
     * @return 返回到播放器的位置信息
     */
    public int updateProgress(int position) {
        // Returns 0 and changes nothing while dragging or before a video is bound; otherwise it
        // returns position unchanged, which the updater passes on to the listener.
        if (videoView == null || userDragging) {
            return 0;
        }

        int duration = videoView.getDuration();

        // The bar moves only once a positive duration is known, but both labels are updated
        // anyway.
        if (progressBar != null && duration > 0) {
            progressBar.setProgress(position);
        }

        if (durationView != null) {
            durationView.setText(formatTime(duration));
        }

        if (currentTimeView != null) {
            currentTimeView.setText(formatTime(position));
        }

        return position;
    }

    /**
     * seek VideoView到指定位置并刷新进度条
     *
     * @param position seek位置
     */
    public void seekTo(int position) {
        if (videoView != null) {
            videoView.seekTo(position);
        }

        updateProgress(position);
    }

    /**
     * The argument is the current state, not the target: true pauses and stops the updater, false
     * starts playback and posts it.
     */
    public void setPlaying(boolean isPlaying) {
        if (videoView != null) {
            if (isPlaying) {
                videoView.pause();
                removeCallbacks(progressUpdater);
            } else {
                videoView.start();
                post(progressUpdater);
            }
        }

        updatePlayButton();
    }

    private void updatePlayButton() {
        // The icon follows the player's actual state after the call, not the requested one.
        boolean isPlaying = videoView != null && videoView.isPlaying();
        if (isPlaying) {
            playButton.setImageResource(R.drawable.common_button_pause);
        } else {
            playButton.setImageResource(R.drawable.common_button_play);
        }

        if (progressListener != null) {
            progressListener.onPlayingStateChanged(isPlaying);
        }
    }

    public void setOnProgressbarListener(OnProgressbarListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * onPlayingStateChanged fires from updatePlayButton and from completion, while onPlayClicked
     * fires only from the play button.
     */
    public interface OnProgressbarListener {
        /**
         * 进度更新时被调用
         */
        void onProgressChanged(long seekTime);

        /**
         * 滑动完成时被调用
         *
         * @param isFastForward 判断是否为快进
         */
        void onSeekFinished(boolean isFastForward);

        /**
         * 播放状态刷新时被调用
         *
         * @param isPlaying true为播放中
         */
        void onPlayingStateChanged(boolean isPlaying);

        /**
         * 播放按钮被点击时被调用
         *
         * @param isPlaying true为播放中
         */
        void onPlayClicked(boolean isPlaying);
    }
}
