/*
 * Shows a video in a list item over a cover image, with a play/pause button and a loading spinner,
 * and drives it through the player returned by HeyMediaPlayerWrapper.getInstance(). play binds
 * that player to this view's TextureView and registers this view's state listener. The listener's
 * callbacks then call setButtonStatus, which sets the visibility of the button, spinner and cover
 * and passes a playing flag to the registered OnPlayAndPauseOnClickListener. Clicks on the button
 * are only handed to that listener, so the caller decides whether to play, pause or resume.
 */
package com.coloros.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.coloros.common.R;
import com.coloros.common.networklib.utils.MainSwitchHandler;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.MediaPlayer.HeyMediaPlayerWrapper;
import com.coloros.common.utils.MediaPlayer.IMediaPlayerStateListener;
import com.coloros.common.utils.MediaPlayer.MediaErrorBean;
import com.coloros.common.utils.TextUtil;

public class RecyclerViewPlayView extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = "RecyclerViewPlayView";

    /**
     * play treats this player as shared between views: it checks which TextureView the player is
     * bound to and which view last called play.
     */
    private HeyMediaPlayerWrapper mediaPlayer = HeyMediaPlayerWrapper.getInstance();
    private View rootView;
    private RoundImageView coverImageView;
    private CommonCircleProgressBar loadingView;
    private ImageView playAndPauseView;
    private TextureView textureView;
    private OnPlayAndPauseOnClickListener playAndPauseListener;
    /**
     * Null until the first setButtonStatus call, and set only there.
     */
    private VideoPlayStatus playStatus;
    private IMediaPlayerStateListener playerStateListener = new IMediaPlayerStateListener() {
        @Override
        public void onIdle() {
            // Idle after playing is shown as completion; idle reached from any other status leaves
            // the views unchanged.
            if (playStatus == VideoPlayStatus.STATUS_PLAYING) {
                setButtonStatus(VideoPlayStatus.STATUS_COMPLETE);
            }
        }

        @Override
        public void onPrepared() {
            // Playback starts as soon as the source is prepared, so no separate play call is
            // needed after play(url).
            mediaPlayer.play();
        }

        @Override
        public void onBufferStart() {
            setButtonStatus(VideoPlayStatus.STATUS_LOADING);
        }

        @Override
        public void onBufferEnd() {

        }

        @Override
        public void onPlaying() {
            // The playing layout, which hides the cover, is applied 200 ms after the player
            // reports playing, so the cover stays on screen for that interval.
            MainSwitchHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setButtonStatus(VideoPlayStatus.STATUS_PLAYING);
                }
            }, 200);
        }

        @Override
        public void onPaused() {
            setButtonStatus(VideoPlayStatus.STATUS_PAUSE);
        }

        @Override
        public void onCompleted() {
            setButtonStatus(VideoPlayStatus.STATUS_COMPLETE);
        }

        @Override
        public void onError(MediaErrorBean error) {
            Debugger.logError(TAG, "error:" + error.getErrorMessage());
            setButtonStatus(VideoPlayStatus.STATUS_ERROR);
        }
    };

    public RecyclerViewPlayView(Context context) {
        this(context, null);
    }

    public RecyclerViewPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RecyclerViewPlayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    public RoundImageView getRoundImageView() {
        return coverImageView;
    }

    public void setRoundImageView(RoundImageView coverImageView) {
        this.coverImageView = coverImageView;
    }

    public CommonCircleProgressBar getProgressBar() {
        return loadingView;
    }

    public void setProgressBar(CommonCircleProgressBar progressBar) {
        this.loadingView = progressBar;
    }

    public ImageView getImageView() {
        return playAndPauseView;
    }

    public void setImageView(ImageView playAndPauseView) {
        this.playAndPauseView = playAndPauseView;
    }

    public void play(String url) {
        // A URL that TextUtil.isEmpty rejects is ignored and leaves the player and the views
        // unchanged.
        if (TextUtil.isEmpty(url)) {
            return;
        }

        // When the player is bound to another TextureView, that playback is stopped and the view
        // that last called play is reset to its completed look, so the previous item shows its
        // cover and play icon again.
        if (!mediaPlayer.isCurrentView(textureView)) {
            mediaPlayer.stop();
            if (mediaPlayer.getRecyclerViewPlayView() != null) {
                mediaPlayer.getRecyclerViewPlayView().setButtonStatus(VideoPlayStatus.STATUS_COMPLETE);
            }
        }
        mediaPlayer.playInView(getContext(), textureView, url);
        mediaPlayer.setScaleTypeCenterCrop();
        mediaPlayer.setRecyclerViewPlayView(this);
        mediaPlayer.setStateListener(playerStateListener);
    }

    public VideoPlayStatus getPlayStatus() {
        return playStatus;
    }

    /**
     * Maps a status to the visibility of the three child views, and only STATUS_PLAYING reports
     * true to onPlayStateChanged. STATUS_PRE_PLAYING is stored but changes no views and calls no
     * listener. The views stored in the fields are used as they are, so the setters above redirect
     * these updates to other views.
     */
    public void setButtonStatus(VideoPlayStatus status) {
        Debugger.logError(TAG, "setButtonStatus, status =" + status);
        this.playStatus = status;
        switch (status) {
            case STATUS_PAUSE:
                playAndPauseView.setVisibility(View.VISIBLE);
                playAndPauseView.setImageResource(R.drawable.music_play);
                loadingView.setVisibility(View.GONE);
                coverImageView.setVisibility(View.GONE);
                if (playAndPauseListener != null) {
                    playAndPauseListener.onPlayStateChanged(false);
                }
                break;

            case STATUS_COMPLETE:
                playAndPauseView.setVisibility(View.VISIBLE);
                playAndPauseView.setImageResource(R.drawable.music_play);
                loadingView.setVisibility(View.GONE);
                coverImageView.setVisibility(View.VISIBLE);
                if (playAndPauseListener != null) {
                    playAndPauseListener.onPlayStateChanged(false);
                }
                break;

            // INVISIBLE rather than GONE keeps the cover's space in the layout while the video
            // shows.
            case STATUS_PLAYING:
                playAndPauseView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                coverImageView.setVisibility(View.INVISIBLE);
                if (playAndPauseListener != null) {
                    playAndPauseListener.onPlayStateChanged(true);
                }
                break;

            case STATUS_LOADING:
                playAndPauseView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                coverImageView.setVisibility(View.VISIBLE);
                if (playAndPauseListener != null) {
                    playAndPauseListener.onPlayStateChanged(false);
                }
                break;

            case STATUS_ERROR:
                playAndPauseView.setVisibility(View.VISIBLE);
                playAndPauseView.setImageResource(R.drawable.music_play_retry);
                loadingView.setVisibility(View.GONE);
                coverImageView.setVisibility(View.VISIBLE);
                if (playAndPauseListener != null) {
                    playAndPauseListener.onPlayStateChanged(false);
                }
                break;
            default:
                break;
        }
    }


    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public void resume() {
        mediaPlayer.play();
    }

    public void pause() {
        mediaPlayer.pause();
    }

    /**
     * Acts only while the player reports playing; a paused player is left as it is, and the
     * buttons keep their paused look.
     */
    public void stop() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            setButtonStatus(VideoPlayStatus.STATUS_COMPLETE);
        }
    }

    /**
     * Releases the player, clears its state listener and shows the cover and play icon again.
     */
    public void release() {
        mediaPlayer.release();
        mediaPlayer.setStateListener(null);
        setButtonStatus(RecyclerViewPlayView.VideoPlayStatus.STATUS_COMPLETE);
    }

    public enum VideoPlayStatus {
        STATUS_LOADING, STATUS_PLAYING, STATUS_ERROR, STATUS_COMPLETE, STATUS_PAUSE, STATUS_PRE_PLAYING,
    }

    private void initViews() {
        // Inflated with this view as parent, so the layout's views become children of this
        // RelativeLayout.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.recycler_play_view, this);
        coverImageView = rootView.findViewById(R.id.cover_image_view);
        playAndPauseView = rootView.findViewById(R.id.play_and_pause);
        // Only the inflated button gets this click listener; a view passed to setImageView does
        // not.
        playAndPauseView.setOnClickListener(this);
        textureView = rootView.findViewById(R.id.play_view);
        loadingView = rootView.findViewById(R.id.loading_view);
    }

    public void setProgressBarVisible(int visible) {
        loadingView.setVisibility(visible);
    }

    @Override
    public void onClick(View v) {
        // Clicks that ClickUtil reports as too fast are dropped before they reach the listener.
        if (ClickUtil.isFastClick()) {
            Debugger.logDebug(TAG, "double click.");
            return;
        }

        int resId = v.getId();
        if (resId == R.id.play_and_pause) {
            if (playAndPauseListener != null) {
                playAndPauseListener.onPlayAndPauseClick();
            }
        }
    }

    public void setPlayAndPauseOnClickListener(OnPlayAndPauseOnClickListener listener) {
        this.playAndPauseListener = listener;
    }

    public interface OnPlayAndPauseOnClickListener {
        void onPlayAndPauseClick();
        void onPlayStateChanged(boolean isPlaying);
    }
}
