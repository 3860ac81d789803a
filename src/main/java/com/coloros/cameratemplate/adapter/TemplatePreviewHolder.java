/*
 * Shows one template card and drives video playback on it. bind fills the cover image, title, clip
 * count and duration from a VideoFeedVO. startPlayback then attaches the player from
 * MediaPlayerWrapper.getInstance() to the card's PlayerView, and playerListener switches the
 * cover, spinner and retry views as the player reports states; stopPlayback puts the cover back
 * and drops the player. The static muted flag is shared by all holders, so a volume choice on one
 * card carries to the next one started. Activity lifecycle callbacks pause, resume and release
 * playback, and taps are published on LiveDataBus channels or reported to the view model.
 */
package com.coloros.cameratemplate.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.cameratemplate.utils.TextureVideoViewOutlineProvider;
import com.coloros.cameratemplate.viewmodule.CameraPreviewViewModel;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.ui.CommonCircleProgressBar;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.MediaPlayer.IMediaPlayerStateListener;
import com.coloros.common.utils.MediaPlayer.MediaErrorBean;
import com.coloros.common.utils.MediaPlayer.MediaPlayerState;
import com.coloros.common.utils.MediaPlayer.MediaPlayerWrapper;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.NumberFormatUtil;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.camera.R;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;
import com.google.android.exoplayer2.ui.PlayerView;

import org.json.JSONArray;
import org.json.JSONException;

public class TemplatePreviewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
        LifecycleObserver {

    private Context context;
    private PlayerView playerView;
    private ImageView coverView;
    private FrameLayout cardView;
    private View itemView;
    private VideoFeedVO videoFeed;
    private TextView titleText;
    private TextView durationText;
    private TextView clipCountText;
    private ImageView volumeIcon;
    private LinearLayout infoLayout;
    private CommonCircleProgressBar loadingProgress;
    /**
     * True when retry was shown through setRetryVisible rather than by a player error; it decides
     * what a tap on the retry layout does.
     */
    private boolean retryVisible;
    private LinearLayout retryLayout;
    private int position;
    private ImageView maskView;
    private MediaPlayerWrapper mediaPlayer;
    /**
     * Shared by every holder and read in startPlayback, so the mute state carries across cards;
     * the adapter resets it to true.
     */
    public static boolean muted = true;
    private CameraPreviewViewModel viewModel;
    private TextureVideoViewOutlineProvider outlineProvider;
    /**
     * Set when onPause paused a playing video, so onResume restarts only playback it interrupted.
     */
    private boolean pausedByLifecycle = false;

    public TemplatePreviewHolder(View v, Context context, CameraPreviewViewModel viewModel) {
        super(v);
        this.context = context;
        itemView = v;
        cardView = v.findViewById(R.id.card_view);
        playerView = v.findViewById(R.id.video_view);
        coverView = v.findViewById(R.id.card_cover);
        titleText = v.findViewById(R.id.txt_title);
        durationText = v.findViewById(R.id.txt_duration);
        clipCountText = v.findViewById(R.id.clip_count);
        volumeIcon = v.findViewById(R.id.img_volume);
        infoLayout = v.findViewById(R.id.information_layout);
        loadingProgress = v.findViewById(R.id.loading_progress);
        retryLayout = v.findViewById(R.id.layout_retry);
        maskView = v.findViewById(R.id.mask_bg);
        retryLayout.setOnClickListener(this);
        volumeIcon.setOnClickListener(this);
        cardView.setOnClickListener(this);
        this.viewModel = viewModel;
        // The video and the cover are clipped by one outline provider built from the dp_10
        // dimension, so switching between them keeps the same shape.
        outlineProvider = new TextureVideoViewOutlineProvider(this.context.getResources().getDimensionPixelSize(R.dimen.dp_10 ));
        playerView.setOutlineProvider(outlineProvider);
        playerView.setClipToOutline(true);
        coverView.setOutlineProvider(outlineProvider);
        coverView.setClipToOutline(true);
    }

    public void bind(final VideoFeedVO videoFeed, int position) {
        // Placeholder cards are bound with null and keep their inflated look.
        if (videoFeed == null) {
            return;
        }
        this.position = position;
        this.videoFeed = videoFeed;
        infoLayout.setVisibility(View.VISIBLE);
        // Each bind resets the card to idle, with cover and info shown, video hidden, and spinner
        // and retry gone, because a recycled holder may still show another card's state.
        playerView.setVisibility(View.INVISIBLE);
        volumeIcon.setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.GONE);

        if (null != this.coverView) {
            // The local placeholder is set first so a recycled card does not keep the previous
            // cover while the new one loads.
            coverView.setImageResource(R.drawable.item_preview_bg);
            coverView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadWithPlaceholderAndError(this.context,
                    videoFeed.getCoverFileUrl(), coverView,
                    R.drawable.item_preview_bg, R.drawable.item_preview_bg);
        }
        titleText.setText(videoFeed.getTitle());
        try {
            // The clip count is the length of the JSON array in the editable clip string; for
            // example, three entries pick the plural form for 3. An empty string counts as 0, and
            // invalid JSON leaves the earlier text in place.
            if (!TextUtils.isEmpty(videoFeed.getEditableClip())) {
                JSONArray jsonArray = new JSONArray(videoFeed.getEditableClip());
                clipCountText.setText(this.context.getResources().getQuantityString(R.plurals.main_page_template_clip_size,
                        jsonArray.length(), jsonArray.length()));
            } else {
                clipCountText.setText(this.context.getResources().getQuantityString(R.plurals.main_page_template_clip_size,
                        0, 0));
            }
        } catch (JSONException e) {
        }
        // The duration shown comes from getUploadState, which onPrepared fills in from the player
        // while it is still 0.
        durationText.setText(this.context.getResources().getString(R.string.template_screening_time_s,
                NumberFormatUtil.formatCompact(videoFeed.getUploadState(), true)));
    }

    /**
     * Player callbacks; most return early when mediaPlayer is null, so states that arrive after
     * stopPlayback leave the card unchanged.
     */
    public IMediaPlayerStateListener playerListener = new IMediaPlayerStateListener() {
        @Override
        public void onPlaying() {
            if (mediaPlayer == null) {
                return;
            }
            // Hiding the cover reveals the video, and removing message 0 keeps a pending spinner
            // from appearing once playback runs.
            coverView.setVisibility(View.INVISIBLE);
            loadingProgress.setVisibility(View.GONE);
            retryLayout.setVisibility(View.GONE);
            showHandler.removeMessages(0);
            reportEvent("auto_play");
        }

        @Override
        public void onPrepared() {
            // Only a feed with no known duration is updated. The player duration is multiplied by
            // 1000 before VideoUtils.toSeconds, and the result is stored back so later binds show
            // it without playing.
            if (videoFeed.getUploadState() == 0) {
                int duration = (int) VideoUtils.toSeconds(mediaPlayer.getDuration() * 1000L);
                durationText.setText(context.getResources().getString(R.string.template_screening_time_s,
                        NumberFormatUtil.formatCompact(duration, true)));
                videoFeed.setUploadState(duration);
            }
        }

        @Override
        public void onIdle() {
        }

        @Override
        public void onBufferStart() {
            if (mediaPlayer == null) {
                return;
            }
            retryLayout.setVisibility(View.GONE);
            // The spinner appears only if buffering lasts 500 ms; onPlaying and onStopped remove
            // the message, so short stalls show nothing.
            showHandler.sendEmptyMessageDelayed(0, 500);
        }

        @Override
        public void onPaused() {
        }

        public void onStopped() {
            if (mediaPlayer == null) {
                return;
            }
            retryLayout.setVisibility(View.GONE);
            coverView.setVisibility(View.VISIBLE);
            showHandler.removeMessages(0);
        }

        @Override
        public void onCompleted() {
            if (mediaPlayer == null) {
                return;
            }
        }

        @Override
        public void onBufferEnd() {
            if (mediaPlayer == null) {
                return;
            }
            // Playback continues as soon as buffering ends.
            mediaPlayer.setPlayWhenReady(true);
        }

        public void onReleased() {

        }

        @Override
        public void onError(MediaErrorBean mediaErrorBean) {
            // Retry is shown while retryVisible stays false, so a tap on it calls
            // mediaPlayer.retry.
            retryLayout.setVisibility(View.VISIBLE);
            ScreenUtils.showToast(context, context.getResources().getString(R.string.page_retry_for_network_abnormal));
        }

        @Override
        public void onLoadingChanged(boolean loading) {

        }
    };

    private void reportEvent(String type) {
        if (viewModel != null) {
            viewModel.reportItemClick(type);
        }
    }

    public View getItemView() {
        return itemView;
    }

    public void applyAlpha(float alpha) {
        // Maps alpha 0.8 to 1.0 onto 0 to 1 for the overlay views and the inverse for the mask:
        // alpha 0.9 gives 0.5 for both, and 1.0 shows the overlays fully with no mask.
        float ratio = (alpha - 0.8f) / 0.2f;
        titleText.setAlpha(ratio);
        volumeIcon.setAlpha(ratio);
        infoLayout.setAlpha(ratio);
        retryLayout.setAlpha(ratio);
        maskView.setAlpha(1 - ratio);
    }

    public void setRetryVisible(boolean visible) {
        retryVisible = visible;
        if (retryVisible) {
            retryLayout.setVisibility(View.VISIBLE);
        } else {
            retryLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns 0 when no player is attached, for example after stopPlayback.
     */
    public Long getPlaybackPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        } else {
            return 0L;
        }

    }

    public void startPlayback() {
        // bind must have run with data first, so placeholders never play.
        if (videoFeed == null) {
            return;
        }
        mediaPlayer = MediaPlayerWrapper.getInstance();
        // Clears whatever player the view held before play attaches one to it.
        playerView.setPlayer( null);
        playerView.setVisibility(View.VISIBLE);

        mediaPlayer.play(context,playerView, videoFeed.getVideoFileUrl());
        // The listener, repeat mode and volume are set after play; volume follows the shared muted
        // flag, 0 when muted and 100 otherwise.
        mediaPlayer.setStateListener(playerListener);
        mediaPlayer.setRepeatMode(MediaPlayerState.RepeatMode.REPEAT_MODE_ALL);
        if (TemplatePreviewHolder.muted) {
            // 当前视频muted状态
            mediaPlayer.setVolume(0.0f);
            volumeIcon.setImageResource(R.drawable.volume_off);
        } else {
            mediaPlayer.setVolume(100.0f);
            volumeIcon.setImageResource(R.drawable.volume_on);
        }
    }

    public void stopPlayback() {
        if (mediaPlayer == null) {
            return;
        }
        coverView.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.GONE);
        // stop is called only while the player is playing.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        playerView.setPlayer(null);
        playerView.setVisibility(View.INVISIBLE);

        // Clearing the listener and the field turns later player callbacks and volume taps on this
        // card into no-ops until startPlayback runs again.
        mediaPlayer.setStateListener(null);
        mediaPlayer = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_retry) {
            // 判断网络是否连接
            if (!NetworkUtils.isConnected(context)) {
                ScreenUtils.showToast(context, R.string.editor_caption_network_failed);
                Debugger.logError("TemplatePreviewHolder", "no network connect, return");
                return;
            }

            // A retry shown by a player error is retried in place; one shown through
            // setRetryVisible is hidden, and an empty value is posted on retry_cameranet.
            if (!retryVisible) {
                if (mediaPlayer != null) {
                    mediaPlayer.retry();
                }
            } else {
                setRetryVisible(false);
                LiveDataBus.getInstance().getChannel("retry_cameranet").setValue("");
            }
        } else if (v.getId() == R.id.img_volume) {
            if (mediaPlayer == null) {
                return;
            }
            // Toggles the shared flag, so holders started later inherit the new state; the event
            // reported matches the state after the toggle.
            if (muted) {
                mediaPlayer.setVolume(100.0f);
                volumeIcon.setImageResource(R.drawable.volume_on);
                muted = false;
            } else {
                mediaPlayer.setVolume(0.0f);
                volumeIcon.setImageResource(R.drawable.volume_off);
                muted = true;
            }
            if (muted) {
                reportEvent("volume_off");
            } else {
                reportEvent("volume_on");
            }
        } else if (v.getId() == R.id.card_view) {
            // Publishes this card's bound position on click_scroll.
            LiveDataBus.getInstance().getChannel("click_scroll").setValue(position);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        // Restarts only a player that onPause stopped.
        if ((mediaPlayer != null) && !mediaPlayer.isPlaying() && pausedByLifecycle) {
            mediaPlayer.play();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            pausedByLifecycle = true;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        Debugger.logDebug("TemplatePreviewHolder", "onDestroy");
        // The view and listener are detached before the player is released.
        if (mediaPlayer != null) {
            playerView.setPlayer(null);
            mediaPlayer.setStateListener(null);
            mediaPlayer.release();
        }
    }

    /**
     * Created with the looper of the thread that constructs the holder; message 0, posted with a
     * delay by onBufferStart, shows the loading spinner.
     */
    private Handler showHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    loadingProgress.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };
}
