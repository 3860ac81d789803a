/*
 * RecyclerView item holder that shows one template: its title, a zero-padded "current / total"
 * counter, a cover image and, for non-builtin templates, an ExoPlayer streaming the template video
 * over HTTP. bindData drives it. A builtin item releases the player and stops. The selected
 * position loads its video and pauses other items' players, while any other position shows its
 * cover and drops its player. playerListener turns playback states into view visibility and writes
 * a play-type code into the entity at currentPosition. The lifecycle callbacks pause, resume and
 * release the player once the holder is registered as a LifecycleObserver.
 */
package com.coloros.videoeditor.templateoperation.viewholder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.ui.CommonCircleProgressBar;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.templateoperation.TemplateOperationActivity;
import com.coloros.videoeditor.templateoperation.data.VideoTemplateEntity;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import java.util.List;

/**
 * 模板ViewHolder
 */
public class TemplateOperationViewHolder extends RecyclerView.ViewHolder implements LifecycleObserver {

    private PlayerView playerView;

    private ImageView coverImage;

    private CommonCircleProgressBar loadingProgress;

    private Button playButton;

    private SuitableSizeG2TextView templateTitleView;

    private SuitableSizeG2TextView currentIndexView;

    private SuitableSizeG2TextView totalIndexView;

    private LinearLayout indexLayout;

    private LinearLayout loadingAgainLayout;

    private ExoPlayer exoPlayer;

    private Context context;

    /**
     * Set by onPlayerError; while it is true, the next tap on the video surface reloads the video
     * instead of toggling play and pause.
     */
    private boolean playFailed = false;

    /**
     * True after playback ends and cleared when playback runs again; while it is true, buffering
     * neither hides the play button nor schedules the loading spinner.
     */
    private boolean ended = false;

    /**
     * True only when onPause stopped a player that was playing, so onResume restarts playback only
     * in that case.
     */
    private boolean pausedByLifecycle = false;

    /**
     * Set when the user pauses or the video ends; the next ready-but-paused state shows the play
     * button once and clears the flag.
     */
    private boolean pendingResume = false;

    /**
     * Index of the bound item inside videoTemplates; the listener's playType writes and the
     * reported item ids all use it.
     */
    private int currentPosition;

    private List<VideoTemplateEntity> videoTemplates;

    /**
     * Message 0 is posted with a one-second delay when buffering starts and shows the spinner;
     * reaching the playing state removes it, so short stalls never show the spinner. The
     * no-argument Handler binds to the looper of the thread that constructs the holder.
     */
    private Handler loadingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                loadingProgress.setVisibility(View.VISIBLE);
                loadingAgainLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 在线模板项ViewHolder
     *
     * @param context Context
     * @param itemView View
     */
    public TemplateOperationViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        playerView = itemView.findViewById(R.id.video_view);
        coverImage = itemView.findViewById(R.id.image_view);
        loadingProgress = itemView.findViewById(R.id.loading_progress);
        playButton = itemView.findViewById(R.id.play_button);
        templateTitleView = itemView.findViewById(R.id.template_title);
        currentIndexView = itemView.findViewById(R.id.current_index);
        totalIndexView = itemView.findViewById(R.id.total_index);
        indexLayout = itemView.findViewById(R.id.index_layout);
        loadingAgainLayout = itemView.findViewById(R.id.loading_again);
    }

    /**
     * Builds a progressive ExtractorMediaSource over an HTTP data source with a fixed user agent;
     * a new factory is created on each call.
     */
    private MediaSource createMediaSource(Uri uri) {
        String userAgent = "exoplayer-codelab";
        ExtractorMediaSource.Factory mediaSourceFactory = new ExtractorMediaSource.Factory(
                new DefaultHttpDataSourceFactory(userAgent));
        return mediaSourceFactory.createMediaSource(uri);
    }

    /**
     * 绑定数据
     *
     * @param templates 模板列表
     * @param position 当前索引
     * @param currentPosition 上次的索引
     */
    public void bindData(List<VideoTemplateEntity> templates, int position, int currentPosition) {
        // Keeps the list reference so the player listener can later write play-type codes into the
        // same entities.
        videoTemplates = templates;
        this.currentPosition = position;
        templateTitleView.setText(templates.get(position).getTemplateTitle());
        // Resets the bound item's playType to "0" on every bind; the listener then overwrites it
        // as playback changes state.
        videoTemplates.get(this.currentPosition).setPlayType("0");
        // Pads to two digits: position 8 shows "09", while position 9 shows "10". Likewise a list
        // of 9 shows "09" and a list of 10 shows "10".
        if (position < 9) {
            currentIndexView.setText("0" + (position + 1));
        } else {
            currentIndexView.setText(String.valueOf(position + 1));
        }
        if (templates.size() <= 9) {
            totalIndexView.setText("0" + templates.size());
        } else {
            totalIndexView.setText(String.valueOf(templates.size()));
        }
        indexLayout.setVisibility(View.VISIBLE);
        // Builtin items return here, before the cover image, click listeners and video are set up,
        // so those views keep whatever an earlier bind left in them.
        if (templates.get(position).getBuiltIn()) {
            Debugger.logDebug("TemplateOperationViewHolder", "bindData, is builtin");
            if (exoPlayer != null) {
                exoPlayer.release();
                exoPlayer = null;
            }
            return;
        }
        // Loads the banner as a GIF into the cover, showing the default template background
        // drawable until it is ready.
        ImageLoader.getInstance().loadGifWithListener(context, templates.get(position).getTemplateBannerUrl(),
                context.getDrawable(R.drawable.template_video_default_bg), new ImageLoader.OnBitmapDownloadListener() {
                    @Override
                    public void onResourceReady(Drawable drawable) {
                        coverImage.setImageDrawable(drawable);
                    }
                });

        playButton.setVisibility(View.GONE);
        // The player is reused across binds of this holder; the listener is attached only when the
        // player is created, so it is never registered twice.
        if (exoPlayer == null) {
            exoPlayer = ExoPlayerFactory.newSimpleInstance(context,
                    new DefaultTrackSelector(),
                    new DefaultLoadControl());

            playerView.setPlayer(exoPlayer);
            exoPlayer.setPlayWhenReady(true);
            exoPlayer.addListener(playerListener);
        }

        playerView.getVideoSurfaceView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After a playback error, a tap on the video retries loading the same position and
                // shows the spinner instead of toggling playback.
                if (playFailed) {
                    playFailed = false;
                    loadVideo(templates, position);
                    loadingProgress.setVisibility(View.VISIBLE);
                    loadingAgainLayout.setVisibility(View.GONE);
                } else {
                    togglePlayState();
                }
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayState();
            }
        });
        // The retry layout reloads the video and reports a "reload" event; the context must be a
        // TemplateOperationActivity or the cast throws.
        loadingAgainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadVideo(templates, position);
                loadingAgainLayout.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.VISIBLE);
                ((TemplateOperationActivity) context).reportEvent("reload",
                        ((TemplateOperationActivity) context)
                                .buildItemId(TemplateOperationViewHolder.this.currentPosition), "");
            }
        });
        Debugger.logDebug("TemplateOperationViewHolder", "bindData ,position= " + position
                + ", lastPosition= " + currentPosition);
        // The item is loaded and played only when its position equals the selected position passed
        // in by the caller.
        if (position == currentPosition) {
            loadVideo(templates, position);
            // 将当前播放器存入列表，并暂停其他仍在播放的播放器
            templates.get(position).setExoPlayer(exoPlayer);
            for (int index = 0; index < templates.size(); index++) {
                ExoPlayer player = templates.get(index).getExoPlayer();
                if (player == null) {
                    continue;
                }
                // Only players that are ready and set to play are paused; buffering, idle or
                // already paused players are left untouched.
                if (index != position && player.getPlaybackState() == Player.STATE_READY && player.getPlayWhenReady()) {
                    player.setPlayWhenReady(false);
                }
            }
        } else {
            coverImage.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);
            loadingAgainLayout.setVisibility(View.GONE);
            playFailed = false;
            // The player is non-null here because builtin items returned earlier and the block
            // above creates one when it is missing.
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    /**
     * Needs a non-null exoPlayer. A null URL returns without preparing, so the spinner or retry
     * state stays as it was; prepare resets the position but keeps the player state.
     */
    private void loadVideo(List<VideoTemplateEntity> templates, int position) {
        String videoUrl = templates.get(position).getTemplateVideoUrl();
        if (videoUrl == null) {
            return;
        }
        MediaSource mediaSource = createMediaSource(Uri.parse(videoUrl));
        exoPlayer.prepare(mediaSource, true, false);
    }

    private Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Player.EventListener.super.onPlayerError(error);
            Debugger.logDebug("TemplateOperationViewHolder", "onPlayerError error =" + error.toString());
            ScreenUtils.showToast(context, R.string.template_operation_download_failed);
            loadingProgress.setVisibility(View.GONE);
            loadingAgainLayout.setVisibility(View.VISIBLE);
            playFailed = true;
            // 播放失败
            videoTemplates.get(currentPosition).setPlayType("3");
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Player.EventListener.super.onPlayerStateChanged(playWhenReady, playbackState);
            Debugger.logDebug("TemplateOperationViewHolder", "playbackState =" + playbackState
                    + ",playWhenReady =" + playWhenReady);
            // Playing: cover and controls are hidden, repeat mode is set back to off (0) to undo
            // the repeat-one set at the end, and the pending spinner message is cancelled.
            if (playWhenReady && (playbackState == Player.STATE_READY)) {
                ended = false;
                coverImage.setVisibility(View.GONE);
                exoPlayer.setRepeatMode(0);
                loadingProgress.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                loadingAgainLayout.setVisibility(View.GONE);
                loadingHandler.removeMessages(0);
                videoTemplates.get(currentPosition).setPlayType("1");
            } else if (playbackState == Player.STATE_READY) {
                loadingProgress.setVisibility(View.GONE);
                if (pendingResume) {
                    playButton.setVisibility(View.VISIBLE);
                    pendingResume = false;
                }
                loadingAgainLayout.setVisibility(View.GONE);
                videoTemplates.get(currentPosition).setPlayType("2");
            } else if (playbackState == Player.STATE_ENDED) {
                loadingProgress.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                exoPlayer.seekTo(0L);
                exoPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);
                pendingResume = true;
                coverImage.setVisibility(View.VISIBLE);
                exoPlayer.setPlayWhenReady(false);
                ended = true;
            } else if (playbackState == Player.STATE_BUFFERING) {
                // 缓冲超过1秒时显示加载进度
                videoTemplates.get(currentPosition).setPlayType("4");
                if (!ended) {
                    playButton.setVisibility(View.GONE);
                    loadingHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    };

    /**
     * 暂停/播放
     */
    private void togglePlayState() {
        // Ignored when there is no player or while it is buffering. Otherwise it flips
        // playWhenReady, shows or hides the play button and reports a "suspend" or "play" event.
        if (exoPlayer == null) {
            Debugger.logDebug("TemplateOperationViewHolder", "changPlayState,mExoPlayer is null");
            return;
        }
        if (exoPlayer.getPlaybackState() == Player.STATE_BUFFERING) {
            return;
        }
        // Marks a user pause, so the ready-but-paused state that follows keeps the play button
        // shown.
        if (exoPlayer.getPlayWhenReady()) {
            pendingResume = true;
        }
        exoPlayer.setPlayWhenReady(!exoPlayer.getPlayWhenReady());
        if (!exoPlayer.getPlayWhenReady()) {
            playButton.setVisibility(View.VISIBLE);
            ((TemplateOperationActivity) context).reportEvent("suspend",
                    ((TemplateOperationActivity) context).buildItemId(currentPosition), "");
        } else {
            playButton.setVisibility(View.GONE);
            ((TemplateOperationActivity) context).reportEvent("play",
                    ((TemplateOperationActivity) context).buildItemId(currentPosition), "");
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        Debugger.logDebug("TemplateOperationViewHolder", "onPause");
        if (exoPlayer != null && exoPlayer.getPlayWhenReady()) {
            exoPlayer.setPlayWhenReady(false);
            pausedByLifecycle = true;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        Debugger.logDebug("TemplateOperationViewHolder", "onResume");
        if (exoPlayer != null && pausedByLifecycle) {
            exoPlayer.setPlayWhenReady(true);
        }
        pausedByLifecycle = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        Debugger.logDebug("TemplateOperationViewHolder", "onDestroy");
        if (exoPlayer != null) {
            exoPlayer.removeListener(playerListener);
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;

            loadingHandler.removeCallbacksAndMessages(null);
        }
    }
}
