/*
 * Binds one full-screen template feed item to its card views and drives its video through a
 * MediaPlayerWrapper, while also observing the host lifecycle. bindData fills the title, intro,
 * author and clip-count views from the item's landing page. Only for the item at the current
 * screen position does it start the video and register a fresh PlayerStateListener; other items
 * just show a cover image. Player callbacks keep the play state in the item's sortIndex, switch
 * the spinner, play button, reload layout and cover, and push statistic states and events to
 * TemplateMultipleActivity. Taps and lifecycle callbacks read that state and the item's selected
 * and loaded flags to decide whether to pause, resume or retry. The context must be a
 * TemplateMultipleActivity, since many paths cast it without a check.
 */
package com.coloros.videoeditor.templateoperation.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.ui.CommonCircleProgressBar;
import com.coloros.common.ui.RoundImageView;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.MediaPlayer.IMediaPlayerStateListener;
import com.coloros.common.utils.MediaPlayer.MediaErrorBean;
import com.coloros.common.utils.MediaPlayer.MediaPlayerState;
import com.coloros.common.utils.MediaPlayer.MediaPlayerWrapper;
import com.coloros.common.utils.NumberFormatUtil;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;
import com.coloros.videoeditor.templateoperation.TemplateMultipleActivity;
import com.coloros.videoeditor.templateoperation.adapter.TemplateMultipleAdapter;
import com.coloros.videoeditor.templateoperation.data.MultipleTemplateBean;
import com.google.android.exoplayer2.ui.PlayerView;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements LifecycleObserver so the ON_PAUSE, ON_RESUME and ON_DESTROY handlers below can run
 * with a host lifecycle; this class never adds itself to a Lifecycle.
 */
public class TemplateMultipleViewHolder extends RecyclerView.ViewHolder implements LifecycleObserver {
    private static final String TAG = "TemplateMultipleViewHolder";

    /**
     * Holds the pPosition passed to bindData (the screen position), not the item's own adapter
     * position; the no-video cover callback compares against it.
     */
    private int position;
    private CardView cardView;
    private PlayerView playerView;
    private ImageView coverImage;
    private CommonCircleProgressBar loadingProgress;
    private Button playButton;
    /**
     * The adapter item last bound. Its sortIndex, selected, loaded, visible and tag fields carry
     * the playback state that the handler, click listeners and lifecycle callbacks read. It stays
     * null until the first bindData that has a landing page.
     */
    private TemplateMultipleAdapter.ItemInfo itemInfo;
    private ImageView volumeButton;
    private Context context;
    /**
     * Replaced on every on-screen bind, so each bind's PlayerStateListener starts with a fresh
     * delayElapsed flag.
     */
    private IMediaPlayerStateListener playerStateListener;
    /**
     * Fetched from MediaPlayerWrapper.getInstance() in bindData; it is null before then, which is
     * why several paths check it.
     */
    private MediaPlayerWrapper mediaPlayer;
    /**
     * True between onPause and onResume; onPlaying reads it to pause again when playback starts
     * while the host is paused.
     */
    private boolean lifecyclePaused;

    private SuitableSizeG2TextView titleText;
    private SuitableSizeG2TextView introText;
    private SuitableSizeG2TextView userNameText;
    private RoundImageView avatarImage;
    private SuitableSizeG2TextView usageText;
    private LinearLayout reloadLayout;
    private SuitableSizeG2TextView clipNumberText;
    private LinearLayout introLayout;
    private View userInfoLayout;
    private RelativeLayout volumeLayout;

    /**
     * 上一个播放状态
     */
    private String statisticState = "0";

    /**
     * Time of the last onBufferStart, used by onPlaying to report how long playback was stuck;
     * buffering marks that such a report is still pending.
     */
    private long bufferStartTime;
    /**
     * Runs the 500 ms timer that sets delayElapsed; bindData's no-video branch and onDestroy drop
     * all its pending callbacks. The no-argument Handler binds to the looper of the thread that
     * builds the holder.
     */
    private Handler delayHandler = new Handler();
    private boolean buffering;

    /**
     * Receives every statistic state change; it must be non-null because setStatisticState calls
     * it without a check.
     */
    private OnStatisticStateListener statisticListener;

    /**
     * 设置简介框是否显示
     *
     * @param visible 是否现实
     */
    public void setIntroductionVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the introduction's space in the layout.
        if (visible) {
            introLayout.setVisibility(View.VISIBLE);
        } else {
            introLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 构造 视图持有者
     *
     * @param context   TemplateMultipleActivity
     * @param itemView  单个视频界面
     * @param listener 统计状态监听器
     */
    public TemplateMultipleViewHolder(Context context, View itemView, OnStatisticStateListener listener) {
        super(itemView);
        this.context = context;
        // Looks up every child view once, so binds and callbacks reuse the same references.
        playerView = itemView.findViewById(R.id.video_view);
        coverImage = itemView.findViewById(R.id.image_view);
        loadingProgress = itemView.findViewById(R.id.loading_progress);
        playButton = itemView.findViewById(R.id.play_button);

        reloadLayout = itemView.findViewById(R.id.loading_again);
        volumeButton = itemView.findViewById(R.id.volume_state);

        titleText = itemView.findViewById(R.id.introduction_title);
        introText = itemView.findViewById(R.id.introduction_content);

        userNameText = itemView.findViewById(R.id.template_multiple_user_name);
        avatarImage = itemView.findViewById(R.id.template_multiple_user_avatar);

        usageText = itemView.findViewById(R.id.templates_template_usage_amount);

        cardView = itemView.findViewById(R.id.card_view);
        clipNumberText = itemView.findViewById(R.id.template_multiple_clip_number_text);

        introLayout = itemView.findViewById(R.id.ll_template_multiple_introduction);
        userInfoLayout = itemView.findViewById(R.id.layout_user_info);

        volumeLayout = itemView.findViewById(R.id.rl_volume);

        this.statisticListener = listener;
    }

    /**
     * Stops the player rather than pausing it, so a video started by bindData does not follow an
     * old one that is still running.
     */
    private void pauseIfPlaying() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    /**
     * Handles two internal messages. Message 0 is posted 800 ms after a buffer start and removed
     * by onPlaying, so the spinner appears only when buffering outlasts that delay. If the item is
     * paused (play state 2), message 0 re-asserts play-when-ready instead. Message 1 is sent by
     * onPlaying while the host is paused; it pauses the player and marks the item as paused.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (getPlayState() == 2) {
                        mediaPlayer.setPlayWhenReady(true);
                        return;
                    }
                    loadingProgress.setVisibility(View.VISIBLE);
                    reloadLayout.setVisibility(View.GONE);
                    break;
                case 1:
                    if (mediaPlayer != null) {
                        // Pauses only when the item has a video URL and the wrapper is attached to
                        // this holder's view, so other playback is left alone.
                        if (itemInfo != null && !TextUtils.isEmpty(itemInfo.tag) && mediaPlayer.isAttachedTo
                                (playerView)) {
                            mediaPlayer.pause();
                            Debugger.logDebug("TemplateMultipleViewHolder", "mMediaPlayer pause");
                        } else {
                            Debugger.logDebug("TemplateMultipleViewHolder", "onPause not need pause video");
                        }
                    }
                    if (itemInfo != null) {//remember paused
                        itemInfo.selected = true;
                    }
                    if (playButton != null) {//show pause
                        playButton.setVisibility(View.VISIBLE);
                    }
                    loadingProgress.setVisibility(View.GONE);

                    // Stores the same play state 2 that onPaused sets, so later taps and message 0
                    // treat the item as paused.
                    itemInfo.sortIndex = 2;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 绑定数据
     *
     * @param itemInfo   当前item数据
     * @param position   当前位置
     * @param pPosition  屏幕显示的位置
     * @param introVisiable 简介是否出现
     */
    public void bindData(TemplateMultipleAdapter.ItemInfo itemInfo, int position, int pPosition, boolean introVisiable) {
        Debugger.logDebug(TAG, "bindData position:" + position + ",currPosition:" + pPosition);
        // Nothing is rebound when the landing page is missing; position, itemInfo and the views
        // keep whatever the previous bind left.
        MultipleTemplateBean.LandingPageInfo landingPageInfo = itemInfo.landingPage;
        if (null == landingPageInfo) {
            return;
        }
        // The field keeps the screen position rather than the item position, so later callbacks
        // can tell whether this holder has since been bound for another screen position.
        this.position = pPosition;
        this.itemInfo = itemInfo;

        mediaPlayer = MediaPlayerWrapper.getInstance();
        int type = landingPageInfo.getLandingPageType();
        Object payload = landingPageInfo.getPayload();

        String videoUrl = null;
        String coverUrl = landingPageInfo.getCoverUrl();

        boolean isShowUserInfoLayout = false;

        String userAvatarUrl = null;
        String userNameStr = null;

        // Type 20 carries a VideoFeedVO payload and is the only type that shows author info, usage
        // count and clip count. Types 4, 5, 9, 11 and 21 take the video URL straight from the
        // landing page. Any other type leaves videoUrl null and is treated as cover-only below.
        switch (type) {
            case 20:
                isShowUserInfoLayout = true;
                VideoFeedVO videoFeedVO = (VideoFeedVO) payload;
                userNameStr = videoFeedVO.getSourceUserName();
                userAvatarUrl = videoFeedVO.getSourceAvatarUrl();
                try {
                    if (clipNumberText != null) {
                        // The clip count prefers getEditableClipSize. When that is 0, it counts
                        // the entries of the getEditableClip JSON array, so an array of three
                        // entries gives 3. With neither, it shows 0.
                        int quantity = videoFeedVO.getEditableClipSize();
                        if (quantity != 0) {
                            clipNumberText.setText(context.getResources().getQuantityString(R.plurals.main_page_template_clip_size,
                                    quantity, quantity));
                        } else if (videoFeedVO.getEditableClip() != null) {
                            JSONArray editableClipArray = new JSONArray(videoFeedVO.getEditableClip());
                            clipNumberText.setText(context.getResources().getQuantityString(R.plurals.main_page_template_clip_size,
                                    editableClipArray.length(), editableClipArray.length()));
                        } else {
                            clipNumberText.setText(context.getResources().getQuantityString(R.plurals.main_page_template_clip_size,
                                    0, 0));
                        }
                        // Color.parseColor throws IllegalArgumentException on an unknown colour
                        // format; the catch below then leaves the current text colour.
                        if (!TextUtil.isEmpty(((TemplateMultipleActivity) context).getTitleTextColor())) {
                            clipNumberText.setTextColor(Color.parseColor(((TemplateMultipleActivity) context).getTitleTextColor()));
                        }
                    }
                } catch (JSONException e) {
                    Debugger.logDebug("TemplateMultipleViewHolder", e.getMessage());
                } catch (IllegalArgumentException e) {
                    Debugger.logDebug("TemplateMultipleViewHolder", "IllegalArgumentException e.getMessage =" + e.getMessage());
                }

                videoUrl = videoFeedVO.getVideoFileUrl();
                usageText.setText(context.getResources().getString(R.string.main_page_template_use_times,
                        NumberFormatUtil.formatCount(videoFeedVO.getUsage())));
                break;
            case 4:
            case 5:
            case 9:
            case 11:
            case 21:
                videoUrl = landingPageInfo.getVideoUrl();
                break;
            default:
                break;
        }
        // Other types hide the author info and usage count with INVISIBLE, which keeps their space
        // in the layout.
        if (isShowUserInfoLayout) {
            userInfoLayout.setVisibility(View.VISIBLE);
            usageText.setVisibility(View.VISIBLE);
            if (userNameText != null) {
                // Name and colour are set only when a name exists; with an empty name, the text
                // from an earlier bind remains.
                if (!TextUtils.isEmpty(userNameStr)) {
                    userNameText.setText(userNameStr);
                    try {
                        if (!TextUtil.isEmpty(((TemplateMultipleActivity) context).getTitleTextColor())) {
                            userNameText.setTextColor(Color.parseColor(((TemplateMultipleActivity) context).getTitleTextColor()));
                        }
                    } catch (IllegalArgumentException e) {
                        Debugger.logDebug("TemplateMultipleViewHolder", "IllegalArgumentException e.getMessage =" + e.getMessage());
                    }
                }
                if (avatarImage != null) {
                    // The avatar URL is loaded whenever the view exists, even when the name is
                    // empty.
                    ImageLoader.getInstance().loadUrl(context, userAvatarUrl, avatarImage);
                }
            }
        } else {
            userInfoLayout.setVisibility(View.INVISIBLE);
            usageText.setVisibility(View.INVISIBLE);
        }

        // tag holds the video URL, or null for cover-only types; onPause, onDestroy and message 1
        // touch the player only when it is non-empty.
        itemInfo.tag = videoUrl;
        Debugger.logDebug(TAG, "bindData,position:" + position + ",title:" + landingPageInfo.getTitle());
        if (titleText != null) {
            titleText.setText(landingPageInfo.getTitle());
            try {
                if (((TemplateMultipleActivity) context).getTitleTextColor() != null) {
                    titleText.setTextColor(Color.parseColor(((TemplateMultipleActivity) context).getTitleTextColor()));
                }
            } catch (IllegalArgumentException e) {
                Debugger.logDebug("TemplateMultipleViewHolder", "IllegalArgumentException e.getMessage =" + e.getMessage());
            }
        }
        String introStr = landingPageInfo.getContent();
        if (introText != null) {
            // The intro shows only when it has text and the caller asks for it; otherwise GONE
            // collapses it.
            if (!TextUtil.isEmpty(introStr) && introVisiable) {
                introText.setText(introStr);
                introText.setVisibility(View.VISIBLE);
                try {
                    if (((TemplateMultipleActivity) context).getTitleTextColor() != null) {
                        introText.setTextColor(Color.parseColor(((TemplateMultipleActivity) context).getTitleTextColor()));
                    }
                } catch (IllegalArgumentException e) {
                    Debugger.logDebug("TemplateMultipleViewHolder", "IllegalArgumentException e.getMessage =" + e.getMessage());
                }
            } else {
                introText.setVisibility(View.GONE);
            }
        }
        playerView.setControllerAutoShow(true);
        if (loadingProgress != null) {
            loadingProgress.setVisibility(View.GONE);
        }
        playButton.setVisibility(View.GONE);
        // Click listeners are set again on every bind so they capture this bind's item and URL.
        this.volumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the item's visible flag to muteVolume, where true mutes, and enables
                // activity scaling when the flag is false; the flag itself is not changed here.
                muteVolume(itemInfo.visible);
                ((TemplateMultipleActivity) context).setScaleEnabled(!itemInfo.visible);
            }
        });
        // Copied into a final local because videoUrl is reassigned above and so cannot be captured
        // by the listener.
        final String videoUrl1 = videoUrl;
        reloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (context instanceof TemplateMultipleActivity) {
                    ((TemplateMultipleActivity) context).
                            reportEvent(getStatisticState(), "reload", "", "");
                }
                // loadVideo returns at once for a null URL, so on cover-only items the reload tap
                // only reports the event.
                loadVideo(videoUrl1);
            }
        });

        // Cancels any cover load still in flight for this ImageView before a new one starts for
        // the recycled holder.
        ImageLoader.getInstance().cancelLoad(context, coverImage);
        // Only the item at the current screen position plays video; every other bound item shows a
        // cover image.
        if (position == pPosition) {
            pauseIfPlaying();
            introLayout.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(videoUrl)) {
                volumeLayout.setVisibility(View.VISIBLE);
                coverImage.setVisibility(View.VISIBLE);
                // resetCoverImage sets the tag to coverUrl first, and every load callback compares
                // the URL with the tag. A result that arrives after the holder was rebound to
                // another cover is therefore dropped.
                resetCoverImage(coverImage, coverUrl);
                ImageLoader.getInstance().loadGifWithListener(this.context, coverUrl, context.getDrawable(R.drawable
                        .template_video_default_bg), new ImageLoader.OnBitmapDownloadListener() {
                    @Override
                    public void onResourceReady(Drawable drawable) {
                        if (coverUrl != null && coverUrl.equals(coverImage.getTag())) {
                            coverImage.setImageDrawable(drawable);
                        }
                    }
                });

                // Detaches the view from any previous player before the wrapper is asked to play
                // the new URL into it.
                playerView.setPlayer(null);
                mediaPlayer.play(context, playerView, videoUrl);

                // Volume is applied after play from the item's visible flag, where true means
                // sound on.
                applyVolumeState(itemInfo.visible);
                // Each on-screen bind gets its own listener tied to this item, registered with
                // whole-playlist repeat.
                playerStateListener = new PlayerStateListener(itemInfo);
                mediaPlayer.setRepeatMode(MediaPlayerState.RepeatMode.REPEAT_MODE_ALL);
                mediaPlayer.setStateListener(playerStateListener);
                // Tapping the video toggles playback: an active player gets false, which pauses,
                // and an inactive one gets true. A suspend event is reported only in play state 1,
                // which onPlaying sets. After an error, retryPlay retries instead of toggling.
                playerView.getVideoSurfaceView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (1 == getPlayState() && context instanceof TemplateMultipleActivity) {
                            ((TemplateMultipleActivity) context).reportEvent(getStatisticState(), "", "suspend", "");
                        }
                        if (mediaPlayer != null) {
                            retryPlay(!mediaPlayer.isActive());
                        }
                    }
                });


                // The play button reports a play event and passes true to retryPlay.
                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (context instanceof TemplateMultipleActivity) {
                            ((TemplateMultipleActivity) context).reportEvent(getStatisticState(), "", "play", "");
                        }
                        retryPlay(true);
                    }
                });


                // The cover is reset and requested again with a listener that differs only by
                // logging GIF results; the same tag check guards it.
                resetCoverImage(coverImage, coverUrl);
                ImageLoader.getInstance().loadGifWithListener(this.context, coverUrl, this.context.getDrawable(R.drawable
                        .template_video_default_bg), new ImageLoader.OnBitmapDownloadListener() {

                    @Override
                    public void onResourceReady(Drawable drawable) {
                        if (coverUrl != null && coverUrl.equals(coverImage.getTag())) {
                            if (drawable instanceof GifDrawable) {
                                Debugger.logDebug(TAG, "bindData coverImage");
                            }
                            coverImage.setImageDrawable(drawable);
                        }
                    }
                });
            } else {
                // Cover-only items get no volume control. Pending delayElapsed timers are dropped,
                // and the statistic state is 4 until the cover arrives.
                coverImage.setVisibility(View.VISIBLE);
                volumeLayout.setVisibility(View.GONE);
                delayHandler.removeCallbacksAndMessages(null);
                setStatisticState("4");
                resetCoverImage(coverImage, coverUrl);
                ImageLoader.getInstance().loadGifWithListener(this.context, coverUrl, this.context.getDrawable(R.drawable
                        .template_video_default_bg), new ImageLoader.OnBitmapDownloadListener() {

                    @Override
                    public void onResourceReady(Drawable drawable) {
                        if (coverUrl != null && coverUrl.equals(coverImage.getTag())) {
                            if (drawable instanceof GifDrawable) {
                                Debugger.logDebug(TAG, "bindData GifDrawable");

                                GifDrawable gifDrawable = (GifDrawable) drawable;
                                // A loop count of -1 makes Glide's GifDrawable loop forever, and
                                // the drawable is started if not already running, so the animated
                                // cover stands in for the video.
                                gifDrawable.setLoopCount(-1);
                                if (!gifDrawable.isRunning()) {
                                    gifDrawable.start();
                                }
                            }
                            // State 5 marks the cover as shown for statistics.
                            setStatisticState("5");
                            coverImage.setImageDrawable(drawable);
                        }
                    }

                    @Override
                    public void onStart() {
                        // only report when the holder is still bound to the same position
                        if (TemplateMultipleViewHolder.this.position == pPosition) {
                            setStatisticState("3");
                            reportEvent("3", "load_fail");
                        }
                    }
                });
            }
        } else {
            // Off-screen items hide the introduction but keep its space, and get no volume control
            // or player.
            introLayout.setVisibility(View.INVISIBLE);
            volumeLayout.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(videoUrl)) {
                coverImage.setVisibility(View.VISIBLE);
            }
            resetCoverImage(coverImage, coverUrl);
            ImageLoader.getInstance().loadGifWithListener(this.context, coverUrl, this.context.getDrawable(R.drawable
                    .template_video_default_bg), new ImageLoader.OnBitmapDownloadListener() {

                @Override
                public void onResourceReady(Drawable drawable) {
                    if (coverUrl != null && coverUrl.equals(coverImage.getTag())) {
                        coverImage.setImageDrawable(drawable);
                        // GIF covers are stopped off screen, so only the current item animates.
                        if (drawable instanceof GifDrawable) {
                            Debugger.logDebug(TAG, "bindData stop gif");
                            ((GifDrawable) drawable).stop();
                        }
                    }
                }
            });

        }
    }

    /**
     * The view's tag records the cover URL last set. The placeholder is applied only when the URL
     * changes or the tag is not a String: tag "a" with coverUrl "b" resets the image, while the
     * same URL keeps the image already shown. A null coverUrl leaves image and tag untouched.
     */
    private void resetCoverImage(ImageView mImageView, String coverUrl) {
        if (coverUrl == null) {
            return;
        }
        boolean resetCover = false;
        Object tag = mImageView.getTag();
        if (tag instanceof String) {
            if (!coverUrl.equals((String) tag)) {
                resetCover = true;
                Debugger.logDebug("TemplateMultipleViewHolder", "tryClearImage url changed");
            }
        } else {
            resetCover = true;
        }
        if (resetCover) {
            mImageView.setImageResource(R.drawable.template_multiple_video_default_bg);
        }
        mImageView.setTag(coverUrl);
    }

    /**
     * 界面上报数据
     *
     * @param status      状态
     * @param tunnelName 标签名字
     */
    public void reportEvent(String status, String tunnelName) {
        ((TemplateMultipleActivity) context).reportEvent(status, "", tunnelName, "");
    }

    /**
     * 界面上报详细的数据
     *
     * @param status       状态
     * @param tunnelName  标签名字
     * @param duration     持续时间
     * @param errorCode   错误码
     * @param errorMessage 错误信息
     */
    public void reportEventDetailed(String status, String tunnelName, String duration, String errorCode, String errorMessage) {
        ((TemplateMultipleActivity) context).reportEventDetail(status, "", tunnelName, "",
                duration, errorCode, errorMessage, "");
    }

    /**
     * Maps true to the off icon and volume 0, and false to the on icon and volume 100, the reverse
     * of applyVolumeState for the same argument.
     */
    private void muteVolume(boolean mute) {
        if (mute) {
            this.volumeButton.setImageResource(R.drawable.icon_volume_off);
            mediaPlayer.setVolume(0.0F);
        } else {
            this.volumeButton.setImageResource(R.drawable.icon_volume_on);
            mediaPlayer.setVolume(100.0F);
        }
    }

    /**
     * Maps true to sound on at volume 100 and false to silence; bindData and loadVideo pass the
     * item's visible flag.
     */
    private void applyVolumeState(boolean soundOn) {
        if (soundOn) {
            this.volumeButton.setImageResource(R.drawable.icon_volume_on);
            mediaPlayer.setVolume(100.0F);
        } else {
            this.volumeButton.setImageResource(R.drawable.icon_volume_off);
            mediaPlayer.setVolume(0.0F);
        }
    }

    /**
     * Used by the reload button. It hides the reload layout and shows the spinner until onPlaying
     * or onError hides it. It then replays the URL with the same repeat mode and volume as
     * bindData; no new state listener is set here.
     */
    private void loadVideo(String videoPath) {
        if (videoPath == null) {
            return;
        }
        reloadLayout.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.VISIBLE);
        mediaPlayer.play(context, playerView, videoPath);
        mediaPlayer.setRepeatMode(MediaPlayerState.RepeatMode.REPEAT_MODE_ALL);
        applyVolumeState(itemInfo.visible);
    }

    /**
     * One instance per on-screen bind. It keeps the item it was created for, while the views it
     * updates are the holder's.
     */
    class PlayerStateListener implements IMediaPlayerStateListener {
        TemplateMultipleAdapter.ItemInfo itemInfo;

        public PlayerStateListener(TemplateMultipleAdapter.ItemInfo itemInfo) {
            this.itemInfo = itemInfo;
        }

        @Override
        public void onPlaying() {
            Debugger.logDebug("TemplateMultipleViewHolder", "onPlaying");

            // If playback starts while the host is paused, message 1 pauses it again through the
            // handler.
            if (lifecyclePaused) {
                messageHandler.sendEmptyMessage(1);
            }
            if (playButton != null) {
                playButton.setVisibility(View.GONE);
            }
            loadingProgress.setVisibility(View.GONE);
            // Removes the pending 800 ms spinner message, so a short buffer never shows the
            // spinner.
            messageHandler.removeMessages(0);
            reloadLayout.setVisibility(View.GONE);
            // Clears the error flag read by retryPlay and the completion flag set by onCompleted.
            this.itemInfo.loaded = false;
            this.itemInfo.played = false;
            setPlayState(1);
            setStatisticState("1");
            coverImage.setVisibility(View.GONE);
            // Reports a stuck event with the buffering time: buffer start at 1000 ms and playing
            // at 1750 ms gives "750". It is skipped when the activity's playing flag is set, and
            // that flag is cleared right after in either case.
            if (buffering && !((TemplateMultipleActivity) context).isPlaying()) {
                reportEventDetailed("4",
                        "stuck", String.valueOf(System.currentTimeMillis() - bufferStartTime), "", "");
                buffering = false;
            }
            ((TemplateMultipleActivity) context).setPlaying(false);
        }

        @Override
        public void onFirstFrameRendered() {
        }

        /**
         * Set 500 ms after a buffer start; until then onPrepared reports auto_play. It belongs to
         * one listener, so each on-screen bind starts with it false.
         */
        boolean delayElapsed = false;

        @Override
        public void onPrepared() {
            Debugger.logDebug("TemplateMultipleViewHolder", "onPrepared");
            if (!delayElapsed) {
                reportEvent("", "auto_play");
            }
            coverImage.setVisibility(View.GONE);
        }

        @Override
        public void onStateChanged(boolean playWhenReady) {
        }

        @Override
        public void onPreparing() {
            Debugger.logDebug("TemplateMultipleViewHolder", "onPreparing");
        }

        @Override
        public void onBufferStart() {
            // Starts timing for the stuck report and schedules both the delayElapsed timer and the
            // 800 ms spinner message.
            bufferStartTime = System.currentTimeMillis();
            buffering = true;
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    delayElapsed = true;
                }
            }, 500);
            Debugger.logDebug("TemplateMultipleViewHolder", "onBuffering");
            if (playButton != null) {
                playButton.setVisibility(View.GONE);
            }
            messageHandler.sendEmptyMessageDelayed(0, 800);
            // Play state 3 makes changePlayState ignore taps until a later callback changes the
            // state.
            setPlayState(3);
            setStatisticState("4");
        }

        @Override
        public void onBufferEnd() {
            Debugger.logDebug("TemplateMultipleViewHolder", "onBufferFinished" + lifecyclePaused);
        }

        @Override
        public void onPaused() {
            Debugger.logDebug("TemplateMultipleViewHolder", "onPause");
            if (playButton != null) {
                // Showing the play button here and setting play state 2 lets message 0 resume
                // rather than show the spinner.
                playButton.setVisibility(View.VISIBLE);
            }
            loadingProgress.setVisibility(View.GONE);
            setPlayState(2);
            setStatisticState("2");
        }

        @Override
        public void onCompleted() {
            // Returns early when no player was ever fetched; otherwise it sets play state 5, marks
            // the item played and shows the play button.
            if (mediaPlayer == null) {
                return;
            }
            Debugger.logDebug("TemplateMultipleViewHolder", "onCompletion");
            setPlayState(5);
            itemInfo.played = true;
            playButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSeekFinished() {
            Debugger.logDebug("TemplateMultipleViewHolder", "onSeekComplete");
            // Resumes playback once a seek completes.
            mediaPlayer.setPlayWhenReady(true);
        }

        @Override
        public void onError(MediaErrorBean mediaErrorBean) {
            Debugger.logDebug("TemplateMultipleViewHolder", "onError");
            setStatisticState("3");

            // loaded true makes the next video tap or play press call retry on the player instead
            // of toggling.
            this.itemInfo.loaded = true;
            loadingProgress.setVisibility(View.GONE);
            reloadLayout.setVisibility(View.VISIBLE);
            if (reloadLayout != null) {
                reloadLayout.setVisibility(View.VISIBLE);
            }
            ScreenUtils.showToast(context, context.getResources().getString(R.string.page_retry_for_network_abnormal));
            setPlayState(4);
            setStatisticState("3");
            reportEvent("3", "load_fail");
            // Joins code and message as code||message. The joined string goes into the
            // error-message slot when the activity's playing flag is set, which is then cleared,
            // and into the error-code slot otherwise.
            String errorMessage = mediaErrorBean.getErrorCode() + "||" + mediaErrorBean.getErrorMessage();
            if (((TemplateMultipleActivity) context).isPlaying()) {
                ((TemplateMultipleActivity) context).setPlaying(false);
                reportEventDetailed("3", "load_fail", "", "", errorMessage);
            } else {
                reportEventDetailed("3", "load_fail", "", errorMessage, "");
            }
        }

        /**
         * 设置播放状态
         *
         * @param state 播放状态
         */
        public void setPlayState(int state) {
            // State lives in the item's sortIndex, so it stays with the item across rebinds. The
            // values set are 1 by onPlaying, 2 by onPaused or message 1, 3 by onBufferStart, 4 by
            // onError and 5 by onCompleted.
            this.itemInfo.sortIndex = state;
        }
    }

    public int getPlayState() {
        // Needs bindData to have set itemInfo first.
        return itemInfo.sortIndex;
    }

    /**
     * 更新播放状态
     *
     * @param state 当前状态
     */
    public void setStatisticState(String state) {
        // Stores the state and forwards it to the listener; the stored value travels with reload,
        // suspend and play events. Values set here: 1 playing, 2 paused, 3 error or cover load
        // start, 4 buffering or cover-only bind, 5 cover shown.
        statisticState = state;
        statisticListener.onStatisticState(state);
    }

    /**
     * 获取统计数据中的状态
     *
     * @return statisticState
     */
    public String getStatisticState() {
        return statisticState;
    }

    /**
     * Ignores requests while buffering (state 3) or while the item is marked selected, which
     * onPause and message 1 set and onResume clears; otherwise it sets play-when-ready.
     */
    private void changePlayState(boolean playWhenReady) {
        if (mediaPlayer == null) {
            Debugger.logError(TAG, "changPlayState mMediaPlayer == null");
            return;
        }
        if (getPlayState() == 3) {
            Debugger.logDebug(TAG, "changPlayState state buffering");
            return;
        }
        if (this.itemInfo.selected) {
            Debugger.logDebug(TAG, "changPlayState paused");
            return;
        }
        mediaPlayer.setPlayWhenReady(playWhenReady);
    }

    private void retryPlay(boolean playWhenReady) {
        // After an error (loaded true), the flag is cleared and the player retries whatever the
        // argument; otherwise the request goes through changePlayState.
        if (itemInfo.loaded) {
            Debugger.logDebug(TAG, "retry mIsPlayError");
            itemInfo.loaded = false;
            mediaPlayer.retry();
        } else {
            Debugger.logDebug(TAG, "retry changPlayState playWhenReady:" + playWhenReady);
            changePlayState(playWhenReady);
        }
    }

    /**
     * pause时控制暂停
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        Debugger.logDebug(TAG, "Lifecycle onPause");
        // lifecyclePaused lets onPlaying re-pause playback that starts after this point.
        lifecyclePaused = true;

        if (mediaPlayer != null && mediaPlayer.isActive()) {
            // Pauses only an active player attached to this holder's view with a video URL bound,
            // so holders off screen leave the player alone.
            if (itemInfo != null && !TextUtils.isEmpty(itemInfo.tag) && mediaPlayer.isAttachedTo(playerView)) {
                mediaPlayer.pause();
            } else {
                Debugger.logDebug(TAG, "onPause not need pause video");
            }
        }

        if (itemInfo != null) {
            // selected blocks changePlayState until onResume clears it.
            itemInfo.selected = true;
        }
    }

    /**
     * Resume时恢复屏幕上正在播放的视频
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        Debugger.logDebug(TAG, "Lifecycle onResume");
        lifecyclePaused = false;
        if (itemInfo != null) {
            // A paused item shows its cover again on resume; playback is not restarted here.
            if (itemInfo.selected) {
                coverImage.setVisibility(View.VISIBLE);
            }
            itemInfo.selected = false;
        }
    }

    /**
     * destroy时销毁当前数据
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        Debugger.logDebug(TAG, "onDestroy");
        if (mediaPlayer != null) {
            // Releases the player only when it is attached to this holder with a video URL bound,
            // removing this holder's state listener before release.
            if (itemInfo != null && !TextUtils.isEmpty(itemInfo.tag) && mediaPlayer.isAttachedTo(playerView)) {
                mediaPlayer.setStateListener(null);
                this.mediaPlayer.release();
            } else {
                Debugger.logDebug(TAG, "onDestroy  not need release video");
            }
        }
        // The view is detached from its player and the pending delayElapsed timers are dropped in
        // every case.
        playerView.setPlayer(null);
        delayHandler.removeCallbacksAndMessages(null);

    }

    /**
     * 状态监听器
     */
    public interface OnStatisticStateListener {
        /**
         * 监听播放状态
         * @param state 播放状态
         */
        void onStatisticState(String state);
    }

}
