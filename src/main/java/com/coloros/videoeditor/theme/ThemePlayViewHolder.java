/*
 * Shows one theme as a list item: cover, theme name, avatar and user name, plus a video played on
 * a player taken from MediaPlayerWrapper.getInstance() when the host lifecycle reaches ON_START.
 * bindData fills the views and, when the item is visible, attaches this holder's state listener
 * and starts the video; the listener callbacks then update playState and switch the cover, loading
 * spinner and play button. Host lifecycle events pause, resume or release playback, and taps on
 * the play button or the player area toggle playback based on playState. The static listenerOwner
 * records which holder's listener is on the player, so a holder going invisible detaches only its
 * own listener. setTargetSize animates the hole in HoleBackgroundView to a new size over 200 ms.
 */
package com.coloros.videoeditor.theme;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.Size;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.MediaPlayer.IMediaPlayerStateListener;
import com.coloros.common.utils.MediaPlayer.MediaErrorBean;
import com.coloros.common.utils.MediaPlayer.MediaPlayerState;
import com.coloros.common.utils.MediaPlayer.MediaPlayerWrapper;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.room.entity.ThemeEntity;
import com.google.android.exoplayer2.ui.PlayerView;
import com.heytap.nearx.uikit.widget.NearRoundImageView;

/***********************************************************
 ** Description: 主题播放
 ****************************************************************/
public class ThemePlayViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, LifecycleEventObserver {

    private static final String TAG = "ThemePlayViewHolder_TAG";

    /**
     * Playback states written by the listener callbacks and showNoNetwork and read by
     * togglePlayState, which handles STARTED, BUFFERING and ERROR specially and treats every other
     * value as "not playing".
     */
    private static final int STATE_UNKNOWN = 0;
    private static final int STATE_STARTED = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_BUFFERING = 3;
    private static final int STATE_ERROR = 4;
    private static final int STATE_PLAY_END = 5;

    /**
     * The animator counts from 1 to this value, and each value divided by it gives the
     * interpolation fraction, e.g. 50 / 100 = 0.5.
     */
    private static final int ANIMATOR_MAX_VALUE = 100;
    private static final long ANIMATOR_MAX_DURATION = 200;

    private SuitableSizeG2TextView themeNameView;
    private NearRoundImageView avatarView;
    private SuitableSizeG2TextView userNameView;
    private ConstraintLayout playerContainer;
    private PlayerView playerView;
    private ImageView coverView;
    private HoleBackgroundView holeBackgroundView;
    private Button playButton;
    private View loadingView;

    private Context context;
    /**
     * Zero size until bindData or setTargetSize supplies the real target.
     */
    private Size targetSize = new Size(0, 0);
    /**
     * Assigned only in onHostStart, so it stays null until the host lifecycle has reached
     * ON_START.
     */
    private MediaPlayerWrapper mediaPlayer;

    /// 暂停标志：判断播放是否已被用户暂停
    private boolean pausedByUser = false;
    /// 暂停允许：判断用户是否可触发暂停
    private boolean canPause = true;
    private int playState = STATE_UNKNOWN;
    /// The holder whose listener is currently set on the shared player
    private static ThemePlayViewHolder listenerOwner = null;
    /**
     * Hole-size animator; each updateHoleAnimation call replaces it, and cancelAnimator cancels it
     * and sets it to null.
     */
    private ValueAnimator animator;
    ///< 播放监听器
    private IMediaPlayerStateListener playerStateListener = new IMediaPlayerStateListener() {

        @Override
        public void onPrepared() {

        }

        @Override
        public void onPreparing() {

        }

        @Override
        public void onStateChanged(boolean playWhenReady) {

        }

        // Hides the cover once frames are playing so the video is no longer covered, and clears
        // the spinner and play button.
        @Override
        public void onPlaying() {
            Debugger.logDebug(TAG, "PlayerStateListener onPlaying");
            setPlayState(STATE_STARTED);
            setCoverVisible(false);
            setLoadingVisible(false);
            setPlayButtonVisible(false);
        }

        // Shows the play button so the user can resume; the cover keeps whatever visibility it
        // already had.
        @Override
        public void onPaused() {
            Debugger.logDebug(TAG, "PlayerStateListener onPause");
            setPlayState(STATE_PAUSED);
            setLoadingVisible(false);
            setPlayButtonVisible(true);
        }

        // While buffering, togglePlayState ignores taps, so the play button is hidden and the
        // spinner shown instead.
        @Override
        public void onBufferStart() {
            Debugger.logDebug(TAG, "PlayerStateListener onBuffering");
            setPlayState(STATE_BUFFERING);
            setLoadingVisible(true);
            setPlayButtonVisible(false);
        }

        @Override
        public void onBufferEnd() {

        }

        @Override
        public void onFirstFrameRendered() {

        }

        // Loops the clip: sets repeat-one mode, seeks back to the start and plays again.
        @Override
        public void onCompleted() {
            Debugger.logDebug(TAG, "PlayerStateListener onCompletion ");
            if (mediaPlayer == null) {
                return;
            }

            //循环播放处理
            setPlayState(STATE_PLAY_END);
            mediaPlayer.setRepeatMode(MediaPlayerState.RepeatMode.REPEAT_MODE_ONE);
            mediaPlayer.seekTo(0L);
            mediaPlayer.play();
        }

        @Override
        public void onSeekFinished() {
            Debugger.logDebug(TAG, "PlayerStateListener onSeekComplete ");
        }

        // Every error is reported as no network and leaves playState at STATE_ERROR, so the next
        // tap calls retry instead of toggling.
        @Override
        public void onError(MediaErrorBean error) {
            Debugger.logError(TAG, "PlayerStateListener onError, error = " + error);
            showNoNetwork();
        }

    };

    /**
     * The player container and the play button both route to onClick; controller auto-show is
     * turned off so the player's built-in controls do not pop up on their own.
     */
    public ThemePlayViewHolder(final Context context, final View itemView) {
        super(itemView);
        this.context = context;

        /// 标题栏
        themeNameView = itemView.findViewById(R.id.tv_item_theme_play_theme_name);
        avatarView = itemView.findViewById(R.id.iv_item_theme_play_avatar);
        userNameView = itemView.findViewById(R.id.tv_iv_item_theme_play_user_name);

        /// 视频视图
        playerContainer = itemView.findViewById(R.id.cl_item_theme_play_player_view_container);
        playerContainer.setOnClickListener(this);

        /// 视图
        playerView = itemView.findViewById(R.id.player_view_item_theme_play);
        playerView.setControllerAutoShow(false);
        coverView = itemView.findViewById(R.id.iv_item_theme_play_cover);
        holeBackgroundView = itemView.findViewById(R.id.hole_background_view);
        playButton = itemView.findViewById(R.id.btn_item_theme_play_play);
        playButton.setOnClickListener(this);

        /// 加载动画
        loadingView = itemView.findViewById(R.id.pb_item_theme_play_loading_view);
    }

    /**
     * Shared by player errors and an empty video URL: sets STATE_ERROR, shows a toast, hides the
     * spinner and shows the play button so a tap can retry.
     */
    private void showNoNetwork() {
        setPlayState(STATE_ERROR);
        ScreenUtils.showToast(context, context.getResources().getString(R.string.template_operation_no_network));
        setLoadingVisible(false);
        setPlayButtonVisible(true);
    }

    public int getPlayState() {
        return playState;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    /**
     * Resets canPause and pausedByUser on each bind because holders are reused across items. When
     * visibleToUser is true, it stops the shared player, attaches this holder's listener and
     * claims listenerOwner before playing, and it relies on mediaPlayer having been set by
     * onHostStart.
     */
    public void bindData(ThemeEntity item, Size targetSize, boolean visibleToUser) {
        Debugger.logDebug(TAG, "bindData, visible = " + visibleToUser);
        setCoverVisible(true);
        /// 默认允许暂停
        canPause = true;
        pausedByUser = false;

        /// 构建标题：缩略图，主题名，用户头像，用户名
        ImageLoader.getInstance().loadUrl(context, item.getCoverUrl(), coverView);
        themeNameView.setText(item.getThemeName());
        ImageLoader.getInstance().loadUrl(context, item.getSourceAvatarUrl(), avatarView);
        userNameView.setText(item.getSourceUserName());

        /// 开始播放
        if (visibleToUser) {
            setLoadingVisible(true);
            mediaPlayer.stop();
            mediaPlayer.setStateListener(playerStateListener);
            listenerOwner = this;
            String videoUrl = item.getVideoUrl();
            if (TextUtils.isEmpty(videoUrl)) {
                Debugger.logError(TAG, "videoUrl is empty");
                showNoNetwork();
            } else {
                mediaPlayer.play(context, playerView, videoUrl);
            }
        } else {
            // The view, and the listener when it is this holder's, are detached so that player
            // callbacks no longer change this holder's views or state.
            playerView.setPlayer(null);
            // The ownership check keeps another holder's listener in place: if holder B was bound
            // visible after A, A going invisible does not remove B's listener.
            if (mediaPlayer != null && listenerOwner == this) {
                mediaPlayer.setStateListener(null);
                listenerOwner = null;
            }
        }

        /// 镂空背景
        setTargetSize(targetSize);
    }

    /**
     * Stores the new target and immediately starts the hole animation toward it.
     */
    public void setTargetSize(final Size targetSize) {
        this.targetSize = targetSize;
        updateHoleAnimation();
    }

    /**
     * False makes onClick ignore taps until the next bindData sets it back to true.
     */
    public void setCanPause(boolean canPause) {
        this.canPause = canPause;
    }

    /**
     * Runs only if this holder is added as an observer of a lifecycle; ON_START obtains the
     * player, and ON_CREATE and ON_STOP are ignored.
     */
    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        switch (event) {
            case ON_START:
                onHostStart();
                break;
            case ON_RESUME:
                onHostResume();
                break;
            case ON_PAUSE:
                onHostPause();
                break;
            case ON_DESTROY:
                onHostDestroy();
                break;
            default:
                break;
        }
    }

    /***
     * 监听生命周期START事件
     */
    private void onHostStart() {
        Debugger.logDebug(TAG, "onActivityStart");
        mediaPlayer = MediaPlayerWrapper.getInstance();
    }

    /***
     * 监听生命周期RESUME事件
     */
    private void onHostResume() {
        Debugger.logDebug(TAG, "onActivityResume");
        // A user pause survives the host going through pause and resume, so returning to the
        // screen does not restart a video the user stopped.
        if (pausedByUser) {
            return;
        }
        resumePlayback();
    }

    /***
     * 恢复播放
     */
    private void resumePlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.setPlayWhenReady(true);
        }
    }

    /***
     * 监听生命周期PAUSE事件
     */
    private void onHostPause() {
        Debugger.logDebug(TAG, "onActivityPause");
        pausePlayback();
    }

    /***
     * 暂停播放
     */
    private void pausePlayback() {
        // Pauses only while the player reports itself active.
        if (mediaPlayer != null && mediaPlayer.isActive()) {
            mediaPlayer.pause();
        }
    }

    /***
     * 监听生命周期DESTROY事件
     */
    private void onHostDestroy() {
        Debugger.logDebug(TAG, "onActivityDestroy");
        // The listener is removed before release so it gets no callbacks during teardown, and the
        // view is detached from the released player; the hole animation is cancelled too.
        listenerOwner = null;
        if (mediaPlayer != null) {
            mediaPlayer.setStateListener(null);
            mediaPlayer.release();
            playerView.setPlayer(null);
        }
        cancelAnimator();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_item_theme_play_play || id == R.id.cl_item_theme_play_player_view_container) {
            Debugger.logDebug(TAG, "click play, mCanPause = " + canPause);
            if (canPause) {
                togglePlayState();
            }
        }
    }

    /**
     * Decides by playState: BUFFERING does nothing, ERROR calls retry, STARTED pauses and records
     * a user pause, and any other state clears the user pause and flips playWhenReady to the
     * opposite of isActive().
     */
    private void togglePlayState() {
        if (mediaPlayer == null) {
            Debugger.logError(TAG, "changePlayState mMediaPlayer is null");
            return;
        }

        if (getPlayState() == STATE_BUFFERING) {
            Debugger.logError(TAG, "changePlayState state = STATE_BUFFERING");

        } else if (getPlayState() == STATE_ERROR) {
            mediaPlayer.retry();
        } else {
            if (getPlayState() == STATE_STARTED) {
                pausePlayback();
                pausedByUser = true;
            } else {
                pausedByUser = false;
                mediaPlayer.setPlayWhenReady(!mediaPlayer.isActive());
            }
        }
    }

    private void setLoadingVisible(boolean visible) {
        loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setPlayButtonVisible(boolean visible) {
        playButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setCoverVisible(boolean visible) {
        coverView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void updateHoleAnimation() {
        // Cancelling first makes onAnimationCancel snap the hole to the previous end size, so the
        // start size read below is that end size and not a value from mid-animation.
        cancelAnimator();

        //计算开始大小
        Size startSize = holeBackgroundView.getHoleSize();

        //计算结束大小
        Size endSize = holeBackgroundView.calculateSize(targetSize);

        int startWidth = startSize.getWidth();
        int startHeight = startSize.getHeight();
        int endWidth = endSize.getWidth();
        int endHeight = endSize.getHeight();
        // Same start and end sizes mean nothing to animate, and no animator is created.
        if (startWidth == endWidth && startHeight == endHeight) {
            return;
        }

        final IntEvaluator intEvaluator = new IntEvaluator();
        animator = ValueAnimator.ofInt(1, ANIMATOR_MAX_VALUE);
        animator.setDuration(ANIMATOR_MAX_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Example: from 100x200 to 300x200, value 50 gives fraction 0.5 and the
                // IntEvaluator gives width 100 + 0.5 * 200 = 200, height 200.
                float fraction = ((int) valueAnimator.getAnimatedValue()) / (float) ANIMATOR_MAX_VALUE;
                final int width = intEvaluator.evaluate(fraction, startWidth, endWidth);
                final int height = intEvaluator.evaluate(fraction, startHeight, endHeight);
                holeBackgroundView.setHoleSize(new Size(width, height));
            }

        });
        animator.addListener(new AnimatorListenerAdapter() {

            // Both end and cancel set the exact end size, so the hole never stays at a rounded
            // in-between size.
            @Override
            public void onAnimationEnd(Animator animation) {
                holeBackgroundView.setHoleSize(new Size(endWidth, endHeight));
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                holeBackgroundView.setHoleSize(new Size(endWidth, endHeight));
            }

        });
        animator.start();
    }

    /**
     * Cancelling fires the listeners that set the end size; setting the field to null lets the
     * next updateHoleAnimation start fresh.
     */
    private void cancelAnimator() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
