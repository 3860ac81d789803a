/*
 * Shows one template or tutorial feed item in a full-screen pager and turns taps on it into
 * play/pause, like, music collect, match and use-template actions. The holder fills its views from
 * a VideoFeedVO in bindItemCount and drives the player returned by
 * HeyMediaPlayerWrapper.getInstance() through playerListener. A Handler runs the timed UI work,
 * keyed by message code: loading spinner, keep-screen-on flag, tap dispatch, control fade, and
 * progress and buffer ticks. Most of this work first checks that the holder's position is the
 * activity's current page. Using a template runs checkTemplateAvailable, then a cloud-effect
 * consent chain, then either opens the material picker or downloads and parses the timeline file
 * and hands it to the resource provider, whose result reaches resourceDownloadListener. Lifecycle
 * callbacks pause, resume and release the player and network receiver, and nearly every step
 * reports statistics through the activity.
 */
package com.coloros.videoeditor.template.viewholder;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModelProviders;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.common.data.CameraInfo;
import com.coloros.common.data.EditableClipInfo;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.Status;
import com.coloros.common.repository.CommonRepository;
import com.coloros.common.repository.DownloadFileListener;
import com.coloros.common.router.ActivityUtils;
import com.coloros.common.ui.BubbleSeekBar;
import com.coloros.common.ui.CommonCircleProgressBar;
import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.ui.RoundImageView;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.BridgeDeeplinkUtil;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.ColorSupportUtil;
import com.coloros.common.utils.CommonStatisticsKey;
import com.coloros.common.utils.CustomDialogHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.IntentDataHolder;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.MediaPlayer.HeyMediaPlayerWrapper;
import com.coloros.common.utils.MediaPlayer.IMediaPlayer;
import com.coloros.common.utils.MediaPlayer.IMediaPlayerStateListener;
import com.coloros.common.utils.MediaPlayer.MediaErrorBean;
import com.coloros.common.utils.MediaPlayer.MediaPlayerState;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.NumberFormatUtil;
import com.coloros.common.utils.PrefUtils;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.Utils;
import com.coloros.common.utils.VideoUtils;
import com.coloros.common.utils.permission.PermissionUtils;
import com.coloros.videoeditor.editor._api.IResourceProvider;
import com.coloros.videoeditor.editor.pojo.IResourceDownloadListener;
import com.coloros.videoeditor.editor.pojo.ResourceDownloadInfo;
import com.coloros.videoeditor.editor.pojo.ResourceDownloadResult;
import com.coloros.videoeditor.editor.pojo.template.TemplateMaterialClipInfo;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.TemplatePlayActivity;
import com.coloros.videoeditor.template.pojo.TemplateFeedInfo;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;
import com.coloros.videoeditor.template.ui.TemplatePlayLayout;
import com.coloros.videoeditor.template.user.PersonalPageActivity;
import com.coloros.videoeditor.template.viewmodel.TemplatePlayViewModel;
import com.coloros.videoeditor.user._api.IUserInfoProvider;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.heytap.nearx.uikit.widget.NearPopTipView;
import com.heytap.nearx.uikit.widget.progress.NearInstallLoadProgress;
import com.heytap.nearx.uikit.widget.snackbar.NearSnackBar;
import com.pribelio.statistic.bean.GlobalStatisticBean;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The context is cast to TemplatePlayActivity in the constructor and in almost every method, so
 * the holder only works when built with that activity. It is also a LifecycleObserver, so
 * onResume, onPause and onDestroy run only if it is registered with that activity's lifecycle.
 */
public class TemplatePlayViewHolder extends BaseTypeViewHolder<VideoFeedVO> implements View.OnClickListener,
        LifecycleObserver {
    private String videoUrl;
    /**
     * Set by playerListener.onError and cleared by onPlaying or by a restart. While it is set, the
     * next play-button tap or message 2 reloads videoUrl instead of toggling playback.
     */
    private boolean playError;
    private String tabId;
    /**
     * Non-null only while registered, from onResume until onPause or onDestroy.
     * registerNetworkReceiver checks it so that a second onResume does not register a second
     * receiver.
     */
    private NetWorkStateReceiver networkStateReceiver;
    private VideoFeedVO videoFeedVO;
    /**
     * Code from updateResourceState ("0" to "3"), recomputed on each bind and sent with every
     * click report.
     */
    private String resourceState;
    /**
     * Adapter position from the last bindItemCount. The handler and the lifecycle methods compare
     * it with the activity's current position, so off-screen holders ignore their messages and
     * lifecycle events.
     */
    private int itemPosition;
    private List<VideoFeedVO> videoFeedList;
    /**
     * True after a user pause in togglePlay or retryUse. onPaused shows the play button only when
     * this is true, onSeekFinished picks state 2 instead of 1, and onPause skips needResume for a
     * user pause unless the player is still loading.
     */
    private boolean userPaused;
    /**
     * True from the start of downloadTemplate until the file or provider stage reports back.
     * reportDownloadInterrupt uses it to decide whether to send an elapsed download time.
     */
    private boolean downloading;
    /**
     * Wall-clock start of downloadTemplate. Every download report subtracts it to get the
     * duration.
     */
    private long downloadStartTime;
    private CameraInfo cameraInfo;
    private OnEventListener onEventListener;
    private CustomAlertDialog alertDialog;
    private CustomAlertDialog retryDialog;
    /**
     * Subscription of the user or auto download started by downloadTemplate. cancelDownload
     * disposes it together with preloadDisposable.
     */
    private Disposable downloadDisposable;
    private Disposable preloadDisposable;
    /**
     * Guide animation from showUseTemplateGuide. hideUseTemplateGuide cancels it only while it is
     * running.
     */
    private AnimatorSet guideAnimatorSet;
    private NearPopTipView guidePopTipView;
    /**
     * Set in bindItemCount from HeyMediaPlayerWrapper.getInstance(), so it is null until the first
     * bind. Many paths null-check it for that reason.
     */
    private IMediaPlayer<TextureView> mediaPlayer;
    /**
     * Set in playVideo. onPlaying logs the first-frame wait against it.
     */
    private long loadStartTime;
    /**
     * Set after a template hands off to the next screen. onPause clears it when the activity is
     * not exiting.
     */
    private boolean templateUsed;
    /**
     * playPosition, playDuration, playProgress and statisticsTime are snapshots taken by
     * updatePlayStatistics. playPosition is also set by onPlaying and goes into its first play
     * report.
     */
    private long playPosition;
    private long playDuration;
    private String playProgress;
    private long statisticsTime;
    /**
     * togglePlay and onResume set pauseStartTime. togglePlay adds each resumed pause to
     * pausedDuration, so pausing at 10,000 ms and resuming at 13,500 ms adds 3,500.
     * updatePlayStatistics subtracts the total from the play time.
     */
    private long pauseStartTime;
    private long pausedDuration;
    /**
     * Reported download stage: onProgress sets "0", onSuccess "1", onFail "2", and preloadTemplate
     * "3" when the provider already has the resources, or "1" when it does not.
     */
    private String downloadState;
    /**
     * Time of the previous tap on the control layout. The next tap compares against it to detect a
     * double tap within 300 ms.
     */
    private long lastClickTime;
    /**
     * liked is the state shown now and initialLiked the state at bind time. likeCount is the
     * displayed count, updated optimistically on each toggle before the server answer.
     * likeStatusQueried is set after a guest's favorite query has been started.
     */
    private boolean liked;
    private boolean initialLiked;
    private int likeCount;
    private boolean likeStatusQueried;
    /**
     * Created lazily in showDoubleClickLikeAnim to choose between the two double-tap animations.
     */
    private Random random;
    /**
     * Last buffered and played positions pushed to the seek bar. Messages 7 and 4 skip
     * setBufferProgress and setProgress when the position has not changed. playVideo resets both
     * to 0.
     */
    private long lastBufferedPosition;
    private long lastProgressPosition;
    /**
     * firstPlaySuccess is set when the first onPlaying after playVideo arrives. firstLoadingTime
     * is the milliseconds from playVideo to that frame, or to the first error, and goes into later
     * reports.
     */
    private boolean firstPlaySuccess;
    private long firstLoadingTime;
    /**
     * The "music added" snack bar from the last successful collect. dismissSnackBar closes it when
     * the music is removed.
     */
    private NearSnackBar snackBar;
    /**
     * Holds the latest music-state query or add-music subscription, and is replaced on each of
     * them. onDestroy disposes whichever is current.
     */
    private Disposable musicDisposable;
    /**
     * buffering is true between onBufferStart and onBufferEnd, and bufferStartTime is the start of
     * that stall. onBufferEnd reports the stall only when a start was actually seen.
     */
    private boolean buffering;
    private long bufferStartTime;
    /**
     * Passed to the camera screen in onSuccess when the holder was opened from the camera flow.
     */
    private String cameraStartFrom;
    /**
     * Tells onResume to restart playback. onPause sets it when playback was not user-paused or was
     * still loading, and bindItemCount sets it when it pauses for a pending slide.
     */
    private boolean needResume = false;
    /**
     * Reset to true on each onResume. The first broadcast after registration is skipped, so the
     * mobile-data toast only appears for later network changes.
     */
    private boolean firstNetworkChange = true;
    /**
     * True from onPause until the end of onResume. togglePlay does nothing while it is set, and
     * onSuccess does not open the next screen for a user download.
     */
    private boolean paused = false;
    /**
     * Player state as set here: 0 after playVideo, 1 playing, 2 paused, 3 preparing or buffering,
     * 4 error, 5 completed. togglePlay pauses only in state 1 and ignores taps in state 3.
     */
    private int playState = 0;
    /**
     * firstPlay is true from playVideo until the first onPlaying or onError, which sends the
     * one-off first-play report. completed is set by onCompleted so a buffer stall after a loop
     * ends is not reported.
     */
    private boolean firstPlay = true;
    private boolean completed = false;
    /**
     * Pool of finished double-tap animation views. Each one is returned after its animation ends
     * and reused by the next double tap. The list is a CopyOnWriteArrayList.
     */
    private List<LottieAnimationView> likeAnimViewPool = new CopyOnWriteArrayList<>();
    /**
     * True when the download was started through setAutoDownload. The button then shows no
     * progress, a no-network failure opens the retry dialog, and reports use the "auto_download"
     * event.
     */
    private boolean autoDownload = false;
    /**
     * Reset to false at each downloadTemplate. While it is true, the download success and failure
     * paths return without notifying or reporting.
     */
    private Boolean downloadCanceled = false;
    /**
     * Called from checkTemplateAvailable when a template needs a newer app.
     */
    private OnTemplateNeedNewerVersionApkListener needNewerVersionApkListener = null;
    /**
     * Id of the collected music record, or -1 when the template's music is not collected.
     * collectTemplateMusic removes when it is positive and adds otherwise.
     */
    private Long musicId = -1L;
    /**
     * Holds the cloud-effect check started by checkAndUseTemplate. onDestroy clears it so a
     * pending consent result no longer reaches useTemplate.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Created without a Looper argument, so it uses the looper of the thread that builds the
     * holder. Each message code starts a piece of timed UI work, and several codes re-post
     * themselves to form ticks.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // Message 0 is posted 800 ms after onPreparing or onBufferStart. onPlaying,
                // onBufferEnd, onPaused and onError remove it, so the spinner only shows when
                // loading lasts longer than 800 ms.
                case 0:
                    TemplatePlayViewHolder.this.loadingProgress.setVisibility(View.VISIBLE);
                    break;
                // Message 1 comes from scheduleScreenFlag 50 ms after a state change. By then the
                // state set right after the call has landed.
                case 1:
                    {
                        Window window = ((TemplatePlayActivity) TemplatePlayViewHolder.this.context).getWindow();
                        if (window != null) {
                            // keep the screen on only while the video is playing
                            if (TemplatePlayViewHolder.this.mediaPlayer != null
                                    && TemplatePlayViewHolder.this.getPlayState() == 1) {
                                // Every state other than 1, including paused, buffering and
                                // error, clears it.
                                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                break;
                            }
                            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                        break;
                    }
                // Message 2 is the delayed single tap on the control layout for non-tutorial
                // types. The control-layout branch of onClick removes it when a second tap turns
                // the gesture into a double tap.
                case 2:
                    if (TemplatePlayViewHolder.this.playError) {
                        TemplatePlayViewHolder.this.playError = false;
                        if (TemplatePlayViewHolder.this.mediaPlayer != null) {
                            TemplatePlayViewHolder.this.mediaPlayer.playUrlInView(TemplatePlayViewHolder.this.context,
                                    TemplatePlayViewHolder.this.videoUrl, TemplatePlayViewHolder.this.textureView);
                        }
                        break;
                    }
                    // With no earlier error, the single tap toggles play and pause.
                    TemplatePlayViewHolder.this.togglePlay();
                    break;
                // Message 3 is the delayed single tap for the tutorial type. It shows the controls
                // if they are hidden, or hides them if they are shown.
                case 3:
                    {
                        // Pages other than the current one drop the message. This same check
                        // guards messages 4, 5 and 7.
                        if (TemplatePlayViewHolder.this.itemPosition
                                != ((TemplatePlayActivity) TemplatePlayViewHolder.this.context).getCurrentPosition()) {
                            return;
                        }
                        // Removing the pending auto-hide before showing gives the controls a fresh
                        // 3-second timer each time.
                        TemplatePlayViewHolder.this.handler.removeMessages(5);
                        if (TemplatePlayViewHolder.this.controlLayout.getVisibility() == View.VISIBLE) {
                            TemplatePlayViewHolder.this.setControlLayoutVisible(false);
                            break;
                        }
                        TemplatePlayViewHolder.this.setControlLayoutVisible(true);
                        TemplatePlayViewHolder.this.handler.sendEmptyMessageDelayed(5, 3000L);
                        break;
                    }
                // Message 4 is the position tick. It re-posts itself every 300 ms until it is
                // removed (on pause, on onPause, or when a seek starts) or until the page stops
                // being current, because the early return skips the re-post.
                case 4:
                    {
                        if (TemplatePlayViewHolder.this.itemPosition
                                != ((TemplatePlayActivity) TemplatePlayViewHolder.this.context).getCurrentPosition()) {
                            return;
                        }
                        // The player position is scaled by 1000 before formatting, the same
                        // scaling onPrepared applies to the duration.
                        String positionText = VideoUtils.formatClock(
                                TemplatePlayViewHolder.this.mediaPlayer.getCurrentPosition() * 1000L, true);
                        TemplatePlayViewHolder.this.playPositionView.setText(positionText);
                        // Skipped while the user drags the seek bar, so the tick does not move the
                        // thumb under the finger.
                        if (TemplatePlayViewHolder.this.progressBar != null
                                && !TemplatePlayViewHolder.this.progressBar.isTracking()) {
                            long currentPosition = TemplatePlayViewHolder.this.mediaPlayer.getCurrentPosition();
                            long duration = TemplatePlayViewHolder.this.mediaPlayer.getDuration();
                            // For example, 15,000 of 60,000 gives progress 25. A zero duration
                            // before preparation is skipped rather than used as the divisor.
                            if (currentPosition != TemplatePlayViewHolder.this.lastProgressPosition && duration > 0L) {
                                TemplatePlayViewHolder.this.progressBar
                                        .setProgress((int) ((float) currentPosition / duration * 100.0F));
                                TemplatePlayViewHolder.this.lastProgressPosition = currentPosition;
                            }
                        }
                        TemplatePlayViewHolder.this.handler.sendEmptyMessageDelayed(4, 300L);
                        break;
                    }
                // Message 5 is the 3-second auto-hide for the tutorial controls.
                // setControlLayoutVisible does nothing for other types.
                case 5:
                    if (TemplatePlayViewHolder.this.itemPosition
                            != ((TemplatePlayActivity) TemplatePlayViewHolder.this.context).getCurrentPosition()) {
                        return;
                    }
                    TemplatePlayViewHolder.this.setControlLayoutVisible(false);
                    break;
                // Message 6 is posted by setAutoDownload, so retryUse runs after the work that is
                // already queued.
                case 6:
                    TemplatePlayViewHolder.this.retryUse();
                    break;
                // Message 7 is the buffer tick for the tutorial seek bar. It starts in onPrepared
                // and re-posts every 300 ms while the page is current.
                case 7:
                    {
                        if (TemplatePlayViewHolder.this.itemPosition
                                != ((TemplatePlayActivity) TemplatePlayViewHolder.this.context).getCurrentPosition()) {
                            return;
                        }
                        long bufferedPosition = TemplatePlayViewHolder.this.mediaPlayer.getBufferedPosition();
                        long duration = TemplatePlayViewHolder.this.mediaPlayer.getDuration();
                        if (bufferedPosition != TemplatePlayViewHolder.this.lastBufferedPosition && duration > 0L) {
                            int bufferProgress = (int) ((float) bufferedPosition / duration * 100.0F);
                            // 99% or more is shown as full. For example, 59,500 of 60,000 is 99,
                            // which is drawn as 100, so the buffer bar ends flush with the track.
                            int shownProgress = bufferProgress >= 99 ? 100 : bufferProgress;
                            TemplatePlayViewHolder.this.lastBufferedPosition = bufferedPosition;
                            TemplatePlayViewHolder.this.progressBar.setBufferProgress(shownProgress);
                        }
                        TemplatePlayViewHolder.this.handler.sendEmptyMessageDelayed(7, 300L);
                        break;
                    }
                default:
                    break;
            }
        }
    };
    /**
     * The one listener this holder installs on the player in bindItemCount and onResume. Each
     * callback updates views, playState and the statistics fields, and many of them report through
     * the activity.
     */
    public IMediaPlayerStateListener playerListener = new IMediaPlayerStateListener() {
        @Override
        public void onPlaying() {
            // Stops the first-play report from dereferencing a player that was never bound.
            if (TemplatePlayViewHolder.this.mediaPlayer == null) {
                return;
            }
            if (TemplatePlayViewHolder.this.playButton != null) {
                TemplatePlayViewHolder.this.playButton.setVisibility(View.GONE);
            }
            if (TemplatePlayViewHolder.this.onEventListener != null) {
                TemplatePlayViewHolder.this.onEventListener.onPlayPrepared();
            }
            // Starts the position tick, which re-posts itself every 300 ms until it is removed.
            TemplatePlayViewHolder.this.handler.sendEmptyMessage(4);
            // Repeat is turned off, so the loop happens in onCompleted, which calls play() itself
            // and counts the pass in savedPage.
            TemplatePlayViewHolder.this.mediaPlayer.setRepeatMode(MediaPlayerState.RepeatMode.REPEAT_MODE_OFF);
            TemplatePlayViewHolder.this.handler.removeMessages(0);
            TemplatePlayViewHolder.this.loadingProgress.setVisibility(View.GONE);
            TemplatePlayViewHolder.this.playError = false;
            TemplatePlayViewHolder.this.completed = false;
            // Scheduled before setPlayState(1). The 50 ms delay means the handler reads the new
            // state.
            TemplatePlayViewHolder.this.scheduleScreenFlag();
            TemplatePlayViewHolder.this.setPlayState(1);
            TemplatePlayViewHolder holder = TemplatePlayViewHolder.this;
            holder.playPosition = holder.mediaPlayer.getCurrentPosition();
            // Only the first onPlaying after playVideo reports event "5". playVideo set the
            // activity's pause time to the moment of the call, so firstLoadingTime is the wait
            // from the page change to the first frame.
            if (TemplatePlayViewHolder.this.firstPlay) {
                TemplatePlayViewHolder.this.firstPlay = false;
                ((TemplatePlayActivity) TemplatePlayViewHolder.this.context).setPlayStartTime(System.currentTimeMillis());
                Debugger.logDebug("TemplatePlayViewHolder",
                        "firstLoadingTime:" + (System.currentTimeMillis() - TemplatePlayViewHolder.this.loadStartTime));
                TemplatePlayViewHolder.this.firstPlaySuccess = true;
                TemplatePlayViewHolder.this.firstLoadingTime = System.currentTimeMillis()
                        - ((TemplatePlayActivity) TemplatePlayViewHolder.this.context).getPauseTime();
                ((TemplatePlayActivity) TemplatePlayViewHolder.this.context)
                        .reportPlayEvent(TemplatePlayViewHolder.this.type == 0 ? "template_page" : "tutorial_page",
                        TemplatePlayViewHolder.this.videoFeedVO.getFeedId(),
                        String.valueOf(TemplatePlayViewHolder.this.firstLoadingTime), "5",
                        String.valueOf(TemplatePlayViewHolder.this.playPosition), "true", "", "", "");
            }
        }

        @Override
        public void onPrepared() {
            Debugger.logDebug("TemplatePlayViewHolder", "Prepared");
            // The duration text uses the same scaling as the position tick, so the two labels
            // match.
            TemplatePlayViewHolder.this.playDurationView
                    .setText(VideoUtils.formatTime(TemplatePlayViewHolder.this.mediaPlayer.getDuration() * 1000L));
            if (TemplatePlayViewHolder.this.playButton != null) {
                TemplatePlayViewHolder.this.playButton.setVisibility(View.GONE);
            }
            TemplatePlayViewHolder.this.loadingProgress.setVisibility(View.GONE);
            // The tutorial type shows its controls and starts the buffer tick once media is ready.
            // The template type keeps them hidden.
            if (TemplatePlayViewHolder.this.controlLayout != null && TemplatePlayViewHolder.this.type == 1) {
                TemplatePlayViewHolder.this.controlLayout.setVisibility(View.VISIBLE);
                TemplatePlayViewHolder.this.handler.sendEmptyMessage(7);
                TemplatePlayViewHolder.this.setPlayIcons(true);
            }
        }

        @Override
        public void onPreparing() {
            Debugger.logDebug("TemplatePlayViewHolder", "Preparing");
            // State 3 makes togglePlay ignore taps until playback starts.
            TemplatePlayViewHolder.this.setPlayState(3);
            TemplatePlayViewHolder.this.handler.sendEmptyMessageDelayed(0, 800L);
        }

        @Override
        public void onBufferStart() {
            Debugger.logDebug("TemplatePlayViewHolder", "onBufferStarted");
            // Records the start of the stall so onBufferEnd can report its length.
            TemplatePlayViewHolder.this.buffering = true;
            TemplatePlayViewHolder.this.bufferStartTime = System.currentTimeMillis();
            TemplatePlayViewHolder.this.setPlayState(3);
            if (TemplatePlayViewHolder.this.playButton != null) {
                TemplatePlayViewHolder.this.playButton.setVisibility(View.GONE);
            }
            TemplatePlayViewHolder.this.handler.sendEmptyMessageDelayed(0, 800L);
        }

        @Override
        public void onBufferEnd() {
            Debugger.logDebug("TemplatePlayViewHolder", "onBufferFinished");
            long bufferTime = System.currentTimeMillis() - TemplatePlayViewHolder.this.bufferStartTime;
            // Reports a stall (event "4") only after the first frame, not after a completed loop,
            // and only if a buffer start was seen. For example, a start at 5,000 and an end at
            // 6,200 reports 1200.
            if (!TemplatePlayViewHolder.this.firstPlay && !TemplatePlayViewHolder.this.completed
                    && TemplatePlayViewHolder.this.buffering) {
                Debugger.logDebug("TemplatePlayViewHolder", "onBufferFinished bufferTime =" + bufferTime);
                ((TemplatePlayActivity) TemplatePlayViewHolder.this.context)
                        .reportPlayEvent(TemplatePlayViewHolder.this.type == 0 ? "template_page" : "tutorial_page",
                        TemplatePlayViewHolder.this.videoFeedVO.getFeedId(),
                        String.valueOf(TemplatePlayViewHolder.this.firstLoadingTime), "4",
                        String.valueOf(TemplatePlayViewHolder.this.mediaPlayer == null ? ""
                        : Long.valueOf(TemplatePlayViewHolder.this.mediaPlayer.getCurrentPosition())), "", "",
                        String.valueOf(bufferTime), "");
            }
            // A buffer end always counts as playing, even if no start was seen.
            TemplatePlayViewHolder.this.buffering = false;
            TemplatePlayViewHolder.this.setPlayState(1);
            TemplatePlayViewHolder.this.handler.removeMessages(0);
            TemplatePlayViewHolder.this.loadingProgress.setVisibility(View.GONE);
            TemplatePlayViewHolder.this.scheduleScreenFlag();
        }

        @Override
        public void onPaused() {
            Debugger.logDebug("TemplatePlayViewHolder", "Paused");
            if (TemplatePlayViewHolder.this.playButton != null) {
                // The big play button appears only for a pause the user made while the activity is
                // not exiting. Pauses from the lifecycle or a slide leave it hidden.
                if (!((TemplatePlayActivity) TemplatePlayViewHolder.this.context).isExiting()
                        && TemplatePlayViewHolder.this.userPaused) {
                    TemplatePlayViewHolder.this.playButton.setVisibility(View.VISIBLE);
                } else {
                    TemplatePlayViewHolder.this.playButton.setVisibility(View.GONE);
                }
            }
            TemplatePlayViewHolder.this.handler.removeMessages(0);
            TemplatePlayViewHolder.this.loadingProgress.setVisibility(View.GONE);
            TemplatePlayViewHolder.this.setPlayState(2);
            TemplatePlayViewHolder.this.scheduleScreenFlag();
        }

        @Override
        public void onCompleted() {
            Debugger.logDebug("TemplatePlayViewHolder", "Completed");
            // Restarting right away makes playback loop. savedPage counts completed passes, and
            // updatePlayStatistics reports progress "1" once it is above 0.
            TemplatePlayViewHolder.this.mediaPlayer.play();
            TemplatePlayViewHolder.this.setPlayState(5);
            TemplatePlayViewHolder.this.completed = true;
            ((TemplatePlayActivity) TemplatePlayViewHolder.this.context)
                    .setSavedPage(((TemplatePlayActivity) TemplatePlayViewHolder.this.context).getSavedPage() + 1);
        }

        @Override
        public void onSeekFinished() {
            Debugger.logDebug("TemplatePlayViewHolder", "onSeekComplete");
            // The position tick resumes 300 ms after the seek. The state follows userPaused, so a
            // seek while paused stays paused.
            TemplatePlayViewHolder.this.handler.sendEmptyMessageDelayed(4, 300L);
            if (TemplatePlayViewHolder.this.userPaused) {
                TemplatePlayViewHolder.this.setPlayState(2);
            } else {
                TemplatePlayViewHolder.this.setPlayState(1);
            }
        }

        @Override
        public void onError(MediaErrorBean bean) {
            Debugger.logError("TemplatePlayViewHolder",
                    "Error errorcode=" + bean.getErrorCode() + ", errorMessage =" + bean.getErrorMessage());
            // With playError set, the next tap on the play button reloads the URL instead of
            // toggling.
            TemplatePlayViewHolder.this.playError = true;
            TemplatePlayViewHolder.this.loadingProgress.setVisibility(View.GONE);
            TemplatePlayViewHolder.this.handler.removeMessages(0);
            if (TemplatePlayViewHolder.this.playButton != null) {
                TemplatePlayViewHolder.this.playButton.setVisibility(View.VISIBLE);
            }
            ScreenUtils.showToast(TemplatePlayViewHolder.this.context,
                    TemplatePlayViewHolder.this.context.getResources().getString(R.string.page_retry_for_network_abnormal));
            TemplatePlayViewHolder.this.setPlayState(4);
            TemplatePlayViewHolder.this.setPlayIcons(false);
            String errorInfo = bean.getErrorCode() + "||" + bean.getErrorMessage();
            // A failure before any frame is reported once as event "8" with success "false". Later
            // failures go out as event "4", with the error code and message in the last field.
            if (TemplatePlayViewHolder.this.firstPlay) {
                TemplatePlayViewHolder.this.firstPlay = false;
                TemplatePlayViewHolder.this.firstLoadingTime = System.currentTimeMillis()
                        - ((TemplatePlayActivity) TemplatePlayViewHolder.this.context).getPauseTime();
                Debugger.logError("TemplatePlayViewHolder",
                        "onError, code:" + bean.getErrorCode() + ", msg:" + bean.getErrorMessage());
                ((TemplatePlayActivity) TemplatePlayViewHolder.this.context)
                        .reportPlayEvent(TemplatePlayViewHolder.this.type == 0 ? "template_page" : "tutorial_page",
                        TemplatePlayViewHolder.this.videoFeedVO.getFeedId(),
                        String.valueOf(TemplatePlayViewHolder.this.firstLoadingTime), "8",
                        String.valueOf(TemplatePlayViewHolder.this.playPosition), "false", errorInfo, "", "");
            } else {
                ((TemplatePlayActivity) TemplatePlayViewHolder.this.context)
                        .reportPlayEvent(TemplatePlayViewHolder.this.type == 0 ? "template_page" : "tutorial_page",
                        TemplatePlayViewHolder.this.videoFeedVO.getFeedId(),
                        String.valueOf(TemplatePlayViewHolder.this.firstLoadingTime), "4",
                        String.valueOf(TemplatePlayViewHolder.this.mediaPlayer == null ? ""
                        : Long.valueOf(TemplatePlayViewHolder.this.mediaPlayer.getCurrentPosition())), "", "",
                        "", errorInfo);
            }
        }

        @Override
        public void onFirstFrameRendered() {
            Debugger.logDebug("TemplatePlayViewHolder", "onFirstSampleRendered");
            // The cover image set in bindItemCount stays visible until the first frame is drawn.
            TemplatePlayViewHolder.this.coverView.setVisibility(View.GONE);
        }

        @Override
        public void onStateChanged(boolean isPlaying) {}
    };
    /**
     * Receives the provider's download results through ResourceDownloadListener, and directly from
     * useTemplate when a cached result exists. onDestroy sets it to null so late callbacks are
     * dropped.
     */
    private IResourceDownloadListener<ITimeline> resourceDownloadListener = new IResourceDownloadListener<ITimeline>() {
        @Override
        public void onProgress(int progress) {
            // Progress is drawn on the button only for downloads the user started. Auto downloads
            // stay silent there.
            if (TemplatePlayViewHolder.this.useTemplateButton != null && !TemplatePlayViewHolder.this.autoDownload) {
                TemplatePlayViewHolder.this.useTemplateButton.setState(NearInstallLoadProgress.DEFAULT_INSTALLING);
                TemplatePlayViewHolder.this.useTemplateButton.setProgress(progress);
                TemplatePlayViewHolder.this.useTemplateButton.setTextId(R.string.template_downing);
            }
            if (TemplatePlayViewHolder.this.alertDialog != null) {
                TemplatePlayViewHolder.this.alertDialog.setProgress(progress);
            }
            TemplatePlayViewHolder.this.downloadState = "0";
        }

        @Override
        public void onSuccess(ResourceDownloadResult<ITimeline> result) {
            if (TemplatePlayViewHolder.this.alertDialog != null) {
                TemplatePlayViewHolder.this.alertDialog.dismiss();
            }
            // A user download that finishes while the activity is paused opens nothing. The alert
            // dialog is still dismissed first.
            if (TemplatePlayViewHolder.this.paused && !TemplatePlayViewHolder.this.autoDownload) {
                Debugger.logDebug("TemplatePlayViewHolder", "onResourceUpdateSuccess isPause");
                return;
            }
            // If the user swiped to another page after starting the download, the result is
            // dropped instead of opening a template the user no longer sees.
            if (((TemplatePlayActivity) TemplatePlayViewHolder.this.context).getDownloadPosition()
                    != ((TemplatePlayActivity) TemplatePlayViewHolder.this.context).getCurrentPosition()) {
                Debugger.logDebug("TemplatePlayViewHolder",
                        "onResourceUpdateSuccess current position is not download position");
                return;
            }
            // The feed is taken from the activity's current position, which the check above has
            // just matched to the download position.
            VideoFeedVO vo = TemplatePlayViewHolder.this.videoFeedList
                    .get(((TemplatePlayActivity) TemplatePlayViewHolder.this.context).getCurrentPosition());
            ((TemplatePlayActivity) TemplatePlayViewHolder.this.context).setPendingSlide(true);
            TemplatePlayViewHolder.this.downloadState = "1";
            // The parsed timeline reaches the next screen through IntentDataHolder under
            // "data_timeline" rather than through the intent.
            IntentDataHolder.getInstance().putExtra("data_timeline", result.data);
            if ("from_make_camera_video".equals(TemplatePlayViewHolder.this.from)) {
                Bundle bundle = new Bundle();
                // The shoot type overrides the camera mode only when it is known. The camera path
                // relies on cameraInfo having been set through setCameraInfo.
                if (vo.getmShootType() != null && !"unknown".equals(vo.getmShootType())) {
                    TemplatePlayViewHolder.this.cameraInfo.cameraMode = vo.getmShootType();
                }
                TemplateFeedInfo info = new TemplateFeedInfo(vo.getFeedId(), vo.getEditableClip(),
                        vo.getEditableCaption());
                info.tabId = TemplatePlayViewHolder.this.tabId;
                info.position = TemplatePlayViewHolder.this.getAdapterPosition();
                info.keepVoice = false;
                info.scaleType = TemplatePlayViewHolder.this.videoFeedVO.getScaleType();
                // For the camera flow the provider's result message is the local template video
                // path. useTemplate only reuses a cached result on this path when that message is
                // non-empty.
                info.templateVideoLocalPath = result.message;
                bundle.putSerializable("template_camera_info", TemplatePlayViewHolder.this.cameraInfo);
                bundle.putParcelable("key_template_info", info);
                bundle.putString("template_camera_start_from", TemplatePlayViewHolder.this.cameraStartFrom);
                ActivityUtils.openCameraActivity(TemplatePlayViewHolder.this.context, bundle);
            } else {
                // Opens the material screen through ARouter with the feed and the activity's
                // statistics context. It also turns off the activity's auto download so returning
                // does not restart it.
                TemplatePlayActivity activity = (TemplatePlayActivity) TemplatePlayViewHolder.this.context;
                ARouter.getInstance().build("/material/activity").withBoolean("from_template_material", true)
                        .withString("template_feed_id", vo.getFeedId()).withSerializable("template_video_feed_vo", vo)
                        .withString("template_edit_clip_info", vo.getEditableClip())
                        .withBoolean("template_keep_voice", vo.isKeepVoice())
                        .withIntegerArrayList("template_edit_caption_info", (ArrayList) vo.getEditableCaption())
                        .withBoolean("video_feed_from_bridge",
                        ((TemplatePlayActivity) TemplatePlayViewHolder.this.context).isFromVideoFeedBridge())
                        .withBoolean("cover_is_dynamic", !TextUtil.isEmpty(vo.getGifCoverFileUrl()))
                        .withString("oaps_url",
                        String.valueOf(((TemplatePlayActivity) TemplatePlayViewHolder.this.context).getOapsUri()))
                        .withInt("template_scale_type", TemplatePlayViewHolder.this.videoFeedVO.getScaleType())
                        .withString("key_from", TemplatePlayViewHolder.this.from)
                        .withInt("key_ad_float_id", TemplatePlayViewHolder.this.adFloatId)
                        .withInt("key_position", TemplatePlayViewHolder.this.itemPosition)
                        .withString("key_tab_id", activity.getTabId())
                        .withString("expId", activity.getExpId()).withString("expParam", activity.getExpParam())
                        .withString("key_act_id", activity.getActId())
                        .withString("source_page", activity.getSourcePage())
                        .withString("source_function", activity.getSourceFunction())
                        .withString("source_function_category", activity.getSourceFunctionCategory())
                        .withString("source_function_id", activity.getSourceFunctionId())
                        .withString("source_function_category_position", activity.getSourceFunctionCategoryPosition())
                        .withString("source_function_position", activity.getSourceFunctionPosition())
                        .withSerializable("global_statistic_bean", activity.getGlobalStatisticBean()).navigation();
                ((TemplatePlayActivity) TemplatePlayViewHolder.this.context).setNeedAutoDownload(false);
                // Records a use of the template through the repository; the result is only logged.
                CommonRepository.getInstance().observeText(vo.getFeedId(), vo.getSourceSoloopId())
                        .observe((TemplatePlayActivity) TemplatePlayViewHolder.this.context,
                        resource -> logUseStatistics(resource));
                ((TemplatePlayActivity) TemplatePlayViewHolder.this.context)
                        .reportClickEvent("click_cnt",
                        String.valueOf(TemplatePlayViewHolder.this.mediaPlayer == null ? ""
                        : Long.valueOf(TemplatePlayViewHolder.this.mediaPlayer.getCurrentPosition())),
                        TemplatePlayViewHolder.this.downloadState,
                        String.valueOf(((TemplatePlayActivity) TemplatePlayViewHolder.this.context).getSavedPage()),
                        TemplatePlayViewHolder.this.resourceState, TemplatePlayViewHolder.this.liked, "success", "");
            }
            TemplatePlayViewHolder.this.templateUsed = true;
        }

        private void logUseStatistics(Resource resource) {
            // SUCCESS and EMPTY count as success, ERROR is logged with its message, and LOADING is
            // ignored.
            if (resource.status != Status.SUCCESS && resource.status != Status.EMPTY) {
                if (resource.status == Status.ERROR) {
                    Debugger.logError("TemplatePlayViewHolder", "useStatistics error:" + resource.message);
                }
            } else {
                Debugger.logDebug("TemplatePlayViewHolder", "useStatistics success");
            }
        }

        @Override
        public void onFail(String message) {
            if (TemplatePlayViewHolder.this.alertDialog != null) {
                TemplatePlayViewHolder.this.alertDialog.dismiss();
            }
            // An auto download that failed for lack of network offers a retry dialog. Every other
            // failure shows a toast.
            if (!NetworkUtils.isConnected(TemplatePlayViewHolder.this.context) && TemplatePlayViewHolder.this.autoDownload) {
                TemplatePlayViewHolder.this.showRetryNetworkDialog();
            } else {
                ScreenUtils.showToast(TemplatePlayViewHolder.this.context,
                        TemplatePlayViewHolder.this.context.getResources().getString(R.string.template_down_fail));
            }
            // The button is re-enabled and reset, because useTemplate disabled it when the
            // download started.
            if (TemplatePlayViewHolder.this.useTemplateButton != null) {
                TemplatePlayViewHolder.this.useTemplateButton.setEnabled(true);
                TemplatePlayViewHolder.this.useTemplateButton.setTextId(R.string.template_use_template);
                TemplatePlayViewHolder.this.useTemplateButton.setState(NearInstallLoadProgress.DEFAULT_UNINSTALL);
            }
            TemplatePlayViewHolder.this.downloadState = "2";
        }
    };
    /**
     * Page type: 0 reports as "template_page" and 1 as "tutorial_page". 1 also enables the
     * tutorial controls and seek ticks, and 3 turns off the double-tap like.
     */
    private int type;
    /**
     * Passed on to the material picker and material screen with every use.
     */
    private int adFloatId;
    /**
     * Source tag. "from_make_camera_video" sends a used template to the camera instead of the
     * material flow, and "from_make_specia_video" adds the special statistics bean.
     */
    private String from;
    protected Context context;
    private TextureView textureView;
    private Button playButton;
    private ImageView tutorialPlayView;
    private ImageView tutorialPauseView;
    private CommonCircleProgressBar loadingProgress;
    protected SuitableSizeG2TextView clipNumberView;
    private SuitableSizeG2TextView useCountView;
    protected RoundImageView userAvatarView;
    private SuitableSizeG2TextView templateTitleView;
    private SuitableSizeG2TextView userNameView;
    private SuitableSizeG2TextView templateContentView;
    private TemplatePlayLayout controlLayoutView;
    protected NearInstallLoadProgress useTemplateButton;
    private View statusBgView;
    private SuitableSizeG2TextView foreignClipNumberView;
    private SuitableSizeG2TextView foreignClipNumberTextView;
    private SuitableSizeG2TextView foreignUseCountView;
    private SuitableSizeG2TextView foreignUseCountTextView;
    private View useCountSplitView;
    private ImageView collectMusicView;
    private View snackBarBgView;
    protected ImageView likeImage;
    private LottieAnimationView singleLikeView;
    private LottieAnimationView singleUnlikeView;
    protected SuitableSizeG2TextView likeNumView;
    private ImageView coverView;
    private SuitableSizeG2TextView playPositionView;
    private SuitableSizeG2TextView playDurationView;
    protected LinearLayout controlLayout;
    private RelativeLayout tutorialUserLayout;
    private LinearLayout tagLabelLayout;
    private SuitableSizeG2TextView tagLabelTextView;
    private View guideCircleView;
    private BubbleSeekBar progressBar;
    private LinearLayout matchLayout;
    private ImageView matchView;
    private TemplatePlayViewModel viewModel;
    private IUserInfoProvider userInfoProvider;

    /**
     * Looks up every view once. A layout may lack several of them, which is why later code
     * null-checks playButton, the tutorial icons, clipNumberView and others.
     */
    public TemplatePlayViewHolder(Context context, View view, int type, int adFloatId, String from) {
        super(view);
        this.type = type;
        this.adFloatId = adFloatId;
        this.from = from;
        this.context = context;
        this.textureView = (TextureView) view.findViewById(R.id.video_view);
        this.playButton = (Button) view.findViewById(R.id.play_button);
        this.tutorialPlayView = (ImageView) view.findViewById(R.id.tutorial_play);
        this.tutorialPauseView = (ImageView) view.findViewById(R.id.tutorial_pause);
        this.loadingProgress = (CommonCircleProgressBar) view.findViewById(R.id.loading_progress);
        this.clipNumberView = (SuitableSizeG2TextView) view.findViewById(R.id.clip_number);
        this.useCountView = (SuitableSizeG2TextView) view.findViewById(R.id.use_count);
        this.userAvatarView = (RoundImageView) view.findViewById(R.id.user_avatar);
        this.templateTitleView = (SuitableSizeG2TextView) view.findViewById(R.id.template_title);
        this.userNameView = (SuitableSizeG2TextView) view.findViewById(R.id.user_name);
        this.templateContentView = (SuitableSizeG2TextView) view.findViewById(R.id.template_content);
        this.controlLayoutView = (TemplatePlayLayout) view.findViewById(R.id.control_layout_view);
        this.useTemplateButton = (NearInstallLoadProgress) view.findViewById(R.id.use_template);
        this.statusBgView = view.findViewById(R.id.status_bg_view);
        // The status-bar strip stays hidden but is sized to the status bar height below.
        this.statusBgView.setVisibility(View.GONE);
        this.foreignClipNumberView = (SuitableSizeG2TextView) view.findViewById(R.id.foreign_clip_number);
        this.foreignClipNumberTextView = (SuitableSizeG2TextView) view.findViewById(R.id.foreign_clip_number_text);
        this.foreignUseCountView = (SuitableSizeG2TextView) view.findViewById(R.id.foreign_use_count);
        this.foreignUseCountTextView = (SuitableSizeG2TextView) view.findViewById(R.id.foreign_use_count_text);
        this.useCountSplitView = view.findViewById(R.id.use_count_spilt);
        this.collectMusicView = (ImageView) view.findViewById(R.id.iv_template_collect_music);
        this.snackBarBgView = view.findViewById(R.id.view_bg_snackbar);
        this.snackBarBgView.setVisibility(View.GONE);
        this.likeImage = (ImageView) view.findViewById(R.id.template_play_like_img);
        this.singleLikeView = (LottieAnimationView) view.findViewById(R.id.template_play_single_like);
        this.singleUnlikeView = (LottieAnimationView) view.findViewById(R.id.template_play_single_unlike);
        this.likeNumView = (SuitableSizeG2TextView) view.findViewById(R.id.template_play_like_num);
        this.coverView = (ImageView) view.findViewById(R.id.cover_view);
        this.playPositionView = (SuitableSizeG2TextView) view.findViewById(R.id.play_position);
        this.playDurationView = (SuitableSizeG2TextView) view.findViewById(R.id.play_duration);
        this.controlLayout = (LinearLayout) view.findViewById(R.id.control_layout);
        this.tutorialUserLayout = (RelativeLayout) view.findViewById(R.id.tutorial_user_layout);
        this.tagLabelLayout = (LinearLayout) view.findViewById(R.id.tag_label_layout);
        this.tagLabelTextView = (SuitableSizeG2TextView) view.findViewById(R.id.tag_label_text);
        this.guideCircleView = view.findViewById(R.id.guide_circle);
        this.progressBar = (BubbleSeekBar) view.findViewById(R.id.custom_progress);
        this.matchLayout = (LinearLayout) view.findViewById(R.id.template_match_layout);
        this.matchView = (ImageView) view.findViewById(R.id.template_match);
        // The view model is scoped to the activity, so all holders share one
        // TemplatePlayViewModel.
        this.viewModel = ViewModelProviders.of((TemplatePlayActivity) this.context).get(TemplatePlayViewModel.class);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.statusBgView.getLayoutParams();
        layoutParams.height = ScreenUtils.getStatusBarHeight();
        this.statusBgView.setLayoutParams(layoutParams);
        TemplatePlayLayout templatePlayLayout = this.controlLayoutView;
        if (templatePlayLayout != null) {
            templatePlayLayout.setOnClickListener(this);
        }
        NearInstallLoadProgress useButton = this.useTemplateButton;
        if (useButton != null) {
            useButton.setOnClickListener(this);
        }
        ImageView playView = this.tutorialPlayView;
        if (playView != null) {
            playView.setOnClickListener(this);
        }
        ImageView pauseView = this.tutorialPauseView;
        if (pauseView != null) {
            pauseView.setOnClickListener(this);
        }
        Button button = this.playButton;
        if (button != null) {
            button.setOnClickListener(this);
        }
        ImageView collectView = this.collectMusicView;
        if (collectView != null) {
            collectView.setOnClickListener(this);
            // The collect-music icon stays hidden until loadMusicCollectState finds a stored
            // record for the template's music.
            this.collectMusicView.setVisibility(View.GONE);
        }
        LinearLayout linearLayout = this.matchLayout;
        if (linearLayout != null) {
            linearLayout.setOnClickListener(this);
        }
        // The button is tinted with the accent colours for its normal, progress and text states.
        NearInstallLoadProgress tintedButton = this.useTemplateButton;
        if (tintedButton != null) {
            tintedButton.setThemeColor(this.context.getResources().getColor(R.color.main_yellow_color));
            this.useTemplateButton.setSecondaryThemeColor(this.context.getResources().getColor(R.color.template_use_lead_color));
            this.useTemplateButton.setBtnTextColor(this.context.getResources().getColor(R.color.bt_text_black_color));
        }
        // Looked up through ARouter here. isLogin looks it up again if it is null.
        this.userInfoProvider = (IUserInfoProvider) ARouter.getInstance().build("/mine/api").navigation();
    }

    /**
     * Must be called before a camera-flow template succeeds, because onSuccess writes the shoot
     * type into this object.
     */
    public void setCameraInfo(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    /**
     * The flag is set before message 6 is posted, so the retryUse it triggers runs with
     * auto-download progress and failure handling.
     */
    public void setAutoDownload(boolean autoDownload) {
        this.autoDownload = autoDownload;
        this.handler.sendEmptyMessage(6);
    }

    /**
     * Returns the provider's getUserInfo().isGuest() answer. initLikeState, like and dislike
     * branch on it, and the no-network guards before a like toggle apply only when it is true.
     */
    public boolean isLogin() {
        IUserInfoProvider provider = this.userInfoProvider;
        if (provider != null) {
            return provider.getUserInfo().isGuest();
        }
        this.userInfoProvider = (IUserInfoProvider) ARouter.getInstance().build("/mine/api").navigation();
        return this.userInfoProvider.getUserInfo().isGuest();
    }

    public int getPlayState() {
        return this.playState;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    /**
     * Does nothing with no player, while preparing or buffering (state 3), or while the activity
     * is paused. State 1 pauses, and every other state, including completed or error, resumes.
     */
    private void togglePlay() {
        if (this.mediaPlayer == null) {
            return;
        }
        if (getPlayState() == 3) {
            return;
        }
        if (this.paused) {
            return;
        }
        if (getPlayState() == 1) {
            // The pause start is recorded so the resume branch can add this pause to
            // pausedDuration.
            this.pauseStartTime = System.currentTimeMillis();
            this.userPaused = true;
            this.handler.removeMessages(4);
            this.mediaPlayer.pause();
            setPlayIcons(false);
        } else {
            this.userPaused = false;
            // For example, a pause at 20,000 ms and a resume at 24,000 ms add 4,000 to
            // pausedDuration.
            long pauseTime = System.currentTimeMillis() - this.pauseStartTime;
            this.pausedDuration += pauseTime;
            this.handler.sendEmptyMessage(4);
            this.mediaPlayer.play();
            setPlayIcons(true);
        }
        // Any toggle restarts the 3-second auto-hide of the tutorial controls.
        this.handler.removeMessages(5);
        this.handler.sendEmptyMessageDelayed(5, 3000L);
        // playState changes only through listener callbacks, so the state sent here is whatever
        // they have set by the time this line runs.
        String state = getPlayState() == 1 ? "1" : "0";
        ((TemplatePlayActivity) this.context)
                .reportPlayEvent(this.type == 0 ? "template_page" : "tutorial_page", this.videoFeedVO.getFeedId(), "",
                state, String.valueOf(this.mediaPlayer.getCurrentPosition()), "", "", "", "");
    }

    /**
     * Shows exactly one of the tutorial play and pause icons: pause while playing, play otherwise.
     */
    private void setPlayIcons(boolean playing) {
        ImageView playView = this.tutorialPlayView;
        if (playView != null) {
            if (playing) {
                playView.setVisibility(View.GONE);
            } else {
                playView.setVisibility(View.VISIBLE);
            }
        }
        ImageView pauseView = this.tutorialPauseView;
        if (pauseView != null) {
            if (playing) {
                pauseView.setVisibility(View.VISIBLE);
            } else {
                pauseView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Out-of-range positions are ignored. For a valid one, the method resets the views, starts or
     * stops playback, fills texts and counts, and rebinds every click and seek listener.
     */
    @Override
    public void bindItemCount(List<VideoFeedVO> list, int position, int lastPosition) {
        if (position >= 0 && position <= list.size() - 1) {
            // Pending download state from an earlier bind is cleared. downloadState is not reset
            // here; playVideo and preloadTemplate set it.
            this.downloading = false;
            this.videoFeedVO = list.get(position);
            this.videoFeedList = list;
            initLikeState();
            this.itemPosition = position;
            NearInstallLoadProgress nearInstallLoadProgress = this.useTemplateButton;
            if (nearInstallLoadProgress != null) {
                nearInstallLoadProgress.setTextId(R.string.template_use_template);
                this.useTemplateButton.setState(NearInstallLoadProgress.DEFAULT_UNINSTALL);
            }
            this.loadingProgress.setVisibility(View.GONE);
            Button button = this.playButton;
            if (button != null) {
                button.setVisibility(View.GONE);
            }
            this.playPositionView.setText(this.context.getText(R.string.template_format_time));
            this.playDurationView.setText(this.context.getText(R.string.template_format_time));
            // Controls are shown first and then hidden again for the tutorial type. onPrepared
            // shows them once media is ready.
            setControlLayoutVisible(true);
            LinearLayout layout = this.controlLayout;
            if (layout != null && this.type == 1) {
                layout.setVisibility(View.GONE);
            }
            Debugger.logDebug("TemplatePlayViewHolder", " position =" + position + ", lastPosition =" + lastPosition);
            updateResourceState();
            this.videoUrl = this.videoFeedVO.getVideoFileUrl();
            this.coverView.setVisibility(View.VISIBLE);
            this.mediaPlayer = HeyMediaPlayerWrapper.getInstance();
            // Only the holder bound at the page being shown restarts the player with its own URL.
            // Other holders just show their cover. An empty URL detaches the listener so stale
            // callbacks do not reach this holder.
            if (position == lastPosition) {
                this.mediaPlayer.stop();
                if (!TextUtil.isEmpty(this.videoUrl)) {
                    this.mediaPlayer.setStateListener(this.playerListener);
                    this.mediaPlayer.playInView(this.context, this.textureView, this.videoUrl);
                    // The tutorial controls auto-hide 3 seconds after playback is requested.
                    this.handler.sendEmptyMessageDelayed(5, 3000L);
                } else {
                    this.mediaPlayer.setStateListener((IMediaPlayerStateListener) null);
                }
            }
            // A pending slide (for example, after a use-template tap) or a paused activity keeps
            // the new video paused and marks it for onResume.
            if (((TemplatePlayActivity) this.context).isPendingSlide() || this.paused) {
                this.mediaPlayer.pause();
                ((TemplatePlayActivity) this.context).setPendingSlide(false);
                this.needResume = true;
            }
            ImageLoader.getInstance().loadUrl(this.context, this.videoFeedVO.getCoverFileUrl(), this.coverView);
            try {
                if (this.clipNumberView != null) {
                    int editableClipSize = this.videoFeedVO.getEditableClipSize();
                    // The editable clip count is cached on the feed. A zero count is recomputed
                    // from the JSON array each time, and a parse failure leaves the text
                    // unchanged. For example, a three-element array shows the three-clip plural
                    // and caches 3.
                    if (editableClipSize == 0) {
                        if (this.videoFeedVO.getEditableClip() != null) {
                            JSONArray jsonArray = new JSONArray(this.videoFeedVO.getEditableClip());
                            this.clipNumberView.setText(this.context.getResources()
                                    .getQuantityString(R.plurals.main_page_template_clip_size, jsonArray.length(),
                                    Integer.valueOf(jsonArray.length())));
                            this.videoFeedVO.setEditableClipSize(jsonArray.length());
                        } else {
                            this.clipNumberView.setText(this.context.getResources()
                                    .getQuantityString(R.plurals.main_page_template_clip_size, 0, Integer.valueOf(0)));
                        }
                    } else {
                        this.clipNumberView.setText(this.context.getResources()
                                .getQuantityString(R.plurals.main_page_template_clip_size, editableClipSize,
                                Integer.valueOf(editableClipSize)));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (this.userAvatarView != null) {
                ImageLoader.getInstance()
                        .loadWithDrawables(this.context, this.videoFeedVO.getSourceAvatarUrl(), this.userAvatarView,
                        this.context.getResources().getDrawable(R.drawable.template_default_avatar),
                        this.context.getResources().getDrawable(R.drawable.template_default_avatar));
                // Listeners are recreated on every bind, so they always read the fields of the
                // current item.
                this.userAvatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TemplatePlayViewHolder.this.openPersonalPage("play_head");
                        ((TemplatePlayActivity) TemplatePlayViewHolder.this.context)
                                .reportClickEvent("head_picture", "", "", "", "", "", "",
                                String.valueOf(TemplatePlayViewHolder.this.mediaPlayer == null ? ""
                                : Long.valueOf(TemplatePlayViewHolder.this.mediaPlayer.getCurrentPosition())),
                                TemplatePlayViewHolder.this.downloadState,
                                String.valueOf(((TemplatePlayActivity) TemplatePlayViewHolder.this.context).getSavedPage()),
                                TemplatePlayViewHolder.this.resourceState, TemplatePlayViewHolder.this.liked);
                    }
                });
            }
            SuitableSizeG2TextView nameView = this.userNameView;
            if (nameView != null) {
                nameView.setText(this.videoFeedVO.getSourceUserName());
                this.userNameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TemplatePlayViewHolder.this.openPersonalPage("play_nickname");
                        ((TemplatePlayActivity) TemplatePlayViewHolder.this.context)
                                .reportClickEvent("nickname", "", "", "", "", "", "",
                                String.valueOf(TemplatePlayViewHolder.this.mediaPlayer == null ? ""
                                : Long.valueOf(TemplatePlayViewHolder.this.mediaPlayer.getCurrentPosition())),
                                TemplatePlayViewHolder.this.downloadState,
                                String.valueOf(((TemplatePlayActivity) TemplatePlayViewHolder.this.context).getSavedPage()),
                                TemplatePlayViewHolder.this.resourceState, TemplatePlayViewHolder.this.liked);
                    }
                });
                if (TextUtils.isEmpty(this.videoFeedVO.getSourceUserName())) {
                    this.userNameView.setVisibility(View.GONE);
                } else {
                    this.userNameView.setVisibility(View.VISIBLE);
                }
            }
            if (this.useCountView != null) {
                // A zero or negative usage hides the count and its separator.
                if (this.videoFeedVO.getUsage() > 0) {
                    this.useCountView.setVisibility(View.VISIBLE);
                    this.useCountView.setText(this.context.getResources()
                            .getString(R.string.main_page_template_use_times,
                            NumberFormatUtil.formatCount(this.videoFeedVO.getUsage())));
                } else {
                    this.useCountView.setVisibility(View.GONE);
                    View splitView = this.useCountSplitView;
                    if (splitView != null) {
                        splitView.setVisibility(View.GONE);
                    }
                }
            }
            SuitableSizeG2TextView contentView = this.templateContentView;
            if (contentView != null) {
                contentView.setText(this.videoFeedVO.getDescription());
                if (TextUtils.isEmpty(this.videoFeedVO.getDescription())) {
                    this.templateContentView.setVisibility(View.GONE);
                } else {
                    this.templateContentView.setVisibility(View.VISIBLE);
                }
            }
            SuitableSizeG2TextView titleView = this.templateTitleView;
            if (titleView != null) {
                titleView.setText(this.videoFeedVO.getTitle());
                if (TextUtils.isEmpty(this.videoFeedVO.getTitle())) {
                    this.templateTitleView.setVisibility(View.GONE);
                } else {
                    this.templateTitleView.setVisibility(View.VISIBLE);
                }
                // Without a description, the title gets a type-specific bottom margin to fill the
                // gap.
                if (TextUtils.isEmpty(this.videoFeedVO.getDescription())) {
                    ViewGroup.MarginLayoutParams marginLayoutParams =
                            (ViewGroup.MarginLayoutParams) this.templateTitleView.getLayoutParams();
                    int holderType = this.type;
                    if (holderType == 0) {
                        marginLayoutParams.bottomMargin = (int) this.context.getResources()
                                .getDimension(R.dimen.template_same_content_margin_bottom);
                    } else if (holderType == 1) {
                        marginLayoutParams.bottomMargin = (int) this.context.getResources()
                                .getDimension(R.dimen.template_teach_content_margin_bottom);
                    }
                    this.templateTitleView.setLayoutParams(marginLayoutParams);
                }
            }
            if (this.tagLabelLayout != null) {
                // The tag appears only when both the text and the jump URL are present.
                if (!TextUtils.isEmpty(this.videoFeedVO.getTag()) && !TextUtils.isEmpty(this.videoFeedVO.getTagUrl())) {
                    this.tagLabelLayout.setVisibility(View.VISIBLE);
                    SuitableSizeG2TextView tagTextView = this.tagLabelTextView;
                    if (tagTextView != null) {
                        tagTextView.setText(this.videoFeedVO.getTag());
                    }
                    this.tagLabelLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String tagUrl = TemplatePlayViewHolder.this.videoFeedVO.getTagUrl();
                            Debugger.logDebug("TemplatePlayViewHolder", "binddata, jumpUrl =" + tagUrl);
                            if (!TextUtils.isEmpty(tagUrl)) {
                                // A tap with no connection shows a toast and does nothing else,
                                // not even the report.
                                if (!NetworkUtils.isConnected(TemplatePlayViewHolder.this.context)) {
                                    ScreenUtils.showToast(TemplatePlayViewHolder.this.context,
                                            R.string.template_operation_no_network);
                                    return;
                                }
                                // This exact value opens the operation screen in the app. Any
                                // other URL goes to the deep-link helper with "inner_app_jump"
                                // set.
                                if (tagUrl.equals("enter_template_operation_activity")) {
                                    ARouter.getInstance().build("/TemplateOperation/activity").navigation();
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("inner_app_jump", true);
                                    Debugger.logDebug("TemplatePlayViewHolder",
                                            "onClick, result:"
                                            + BridgeDeeplinkUtil.jumpUrl(tagUrl, TemplatePlayViewHolder.this.context, bundle));
                                }
                                ((TemplatePlayActivity) TemplatePlayViewHolder.this.context)
                                        .reportClickEvent("tag_click", "", "", "", "", "", "",
                                        String.valueOf(TemplatePlayViewHolder.this.mediaPlayer == null ? ""
                                        : Long.valueOf(TemplatePlayViewHolder.this.mediaPlayer.getCurrentPosition())),
                                        TemplatePlayViewHolder.this.downloadState,
                                        String.valueOf(((TemplatePlayActivity) TemplatePlayViewHolder.this.context).getSavedPage()),
                                        TemplatePlayViewHolder.this.resourceState, TemplatePlayViewHolder.this.liked,
                                        TemplatePlayViewHolder.this.videoFeedVO.getTag(),
                                        TemplatePlayViewHolder.this.videoFeedVO.getTagUrl(),
                                        TemplatePlayViewHolder.this.videoFeedVO.getTagId());
                            }
                        }
                    });
                } else {
                    this.tagLabelLayout.setVisibility(View.GONE);
                }
            }
            // The template type shows separate number and label views for non-Chinese languages.
            // The clip count follows the same zero-means-parse rule as above, but does not cache
            // the result.
            if (this.type == 0 && !ResourceUtils.isChineseLanguage()) {
                try {
                    if (this.foreignClipNumberView != null && this.foreignClipNumberTextView != null) {
                        int editableClipSize = this.videoFeedVO.getEditableClipSize();
                        if (editableClipSize == 0) {
                            if (this.videoFeedVO.getEditableClip() != null) {
                                JSONArray jsonArray = new JSONArray(this.videoFeedVO.getEditableClip());
                                this.foreignClipNumberView.setText(String.valueOf(jsonArray.length()));
                                this.foreignClipNumberTextView.setText(this.context.getResources()
                                        .getQuantityString(R.plurals.main_page_snippet, jsonArray.length(),
                                        Integer.valueOf(jsonArray.length())));
                            } else {
                                this.foreignClipNumberView.setText("0");
                                this.foreignClipNumberTextView.setText(this.context.getResources()
                                        .getQuantityString(R.plurals.main_page_snippet, 0, Integer.valueOf(0)));
                            }
                        } else {
                            this.foreignClipNumberView.setText(String.valueOf(editableClipSize));
                            this.foreignClipNumberTextView.setText(this.context.getResources()
                                    .getQuantityString(R.plurals.main_page_snippet, editableClipSize,
                                    Integer.valueOf(editableClipSize)));
                        }
                    }
                    if (this.foreignUseCountView != null && this.foreignUseCountTextView != null) {
                        if (this.videoFeedVO.getUsage() > 0) {
                            this.foreignUseCountView.setText(String.valueOf(this.videoFeedVO.getUsage()));
                            this.foreignUseCountTextView.setText(this.context.getResources()
                                    .getQuantityString(R.plurals.main_page_usage_amount, this.videoFeedVO.getUsage(),
                                    Integer.valueOf(this.videoFeedVO.getUsage())));
                        } else {
                            // No usage hides the foreign count pair and the separator.
                            if (this.useCountSplitView != null) {
                                this.useCountSplitView.setVisibility(View.GONE);
                            }
                            this.foreignUseCountView.setVisibility(View.GONE);
                            this.foreignUseCountTextView.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            BubbleSeekBar seekBar = this.progressBar;
            if (seekBar != null) {
                seekBar.setOnSeekBarChangeListener(new BubbleSeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStartTrackingTouch(BubbleSeekBar bar) {
                        // Dragging stops both the auto-hide and the position tick, so neither
                        // fights the user's thumb.
                        TemplatePlayViewHolder.this.handler.removeMessages(5);
                        TemplatePlayViewHolder.this.handler.removeMessages(4);
                    }

                    @Override
                    public void onStopTrackingTouch(BubbleSeekBar bar) {
                        int progress = bar.getProgress();
                        // For example, duration 60,000, progress 25 and max 100 give a seek to
                        // 15,000. The computation runs in double so the multiplication cannot
                        // overflow an int.
                        long seekPosition = (long) ((double) (TemplatePlayViewHolder.this.mediaPlayer.getDuration() * progress)
                                / TemplatePlayViewHolder.this.progressBar.getMax());
                        TemplatePlayViewHolder.this.mediaPlayer.seekTo(seekPosition);
                        // The position tick is not restarted here; onSeekFinished restarts it.
                        TemplatePlayViewHolder.this.handler.sendEmptyMessageDelayed(5, 3000L);
                    }

                    @Override
                    public void onProgressChanged(BubbleSeekBar bar, int progress, boolean fromUser) {}
                });
            }
            LinearLayout matchEntryLayout = this.matchLayout;
            if (matchEntryLayout != null) {
                // Match is hidden by default and becomes visible and clickable only when the
                // feed's match info reports success.
                matchEntryLayout.setVisibility(View.INVISIBLE);
                ImageLoader.getInstance().loadCenterCrop(this.context, "file:///android_asset/webp/magic_ball.webp", this.matchView);
                if (this.videoFeedVO.getMatchStrategInfo() != null) {
                    if (!this.videoFeedVO.getMatchStrategInfo().mIsMatchSuccess) {
                        this.matchLayout.setVisibility(View.INVISIBLE);
                        this.matchLayout.setEnabled(false);
                        this.matchLayout.setClickable(false);
                    } else {
                        this.matchLayout.setVisibility(View.VISIBLE);
                        this.matchLayout.setEnabled(true);
                        this.matchLayout.setClickable(true);
                    }
                } else {
                    this.matchLayout.setVisibility(View.INVISIBLE);
                    this.matchLayout.setEnabled(false);
                    this.matchLayout.setClickable(false);
                }
            }
            // The music icon state is loaded last, once videoFeedVO is set for this item.
            loadMusicCollectState();
        }
    }

    /**
     * Only templates with a music URL get the icon. The query runs on the io scheduler and its
     * result is handled on the main thread. Each call replaces musicDisposable.
     */
    private void loadMusicCollectState() {
        if (this.collectMusicView != null) {
            if (!TextUtils.isEmpty(this.videoFeedVO.getMusicUrl())) {
                this.musicDisposable = ((TemplatePlayActivity) this.context).getResourceProvider()
                        .observeFeedInfo(this.videoFeedVO).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(map -> onMusicStateLoaded((Map) map), e -> onMusicStateError(e));
            } else {
                this.collectMusicView.setVisibility(View.GONE);
            }
        }
    }

    private void onMusicStateLoaded(Map map) throws Exception {
        Debugger.logDebug("TemplatePlayViewHolder", "mIvCollectMusic next maps " + map);
        // A positive "_id" marks the music as collected. Any other id resets musicId to -1 and
        // shows the add icon. A null map also shows the add icon but does not change visibility.
        if (map != null) {
            this.musicId = (Long) map.get("_id");
            this.collectMusicView.setVisibility(View.VISIBLE);
            Long id = this.musicId;
            if (id != null && id > 0L) {
                this.collectMusicView.setImageResource(R.drawable.icon_template_music_added);
            } else {
                this.musicId = -1L;
                this.collectMusicView.setImageResource(R.drawable.icon_template_music_add);
            }
        } else {
            this.collectMusicView.setImageResource(R.drawable.icon_template_music_add);
        }
    }

    private void onMusicStateError(Throwable e) throws Exception {
        Debugger.logError("TemplatePlayViewHolder", "mIvCollectMusic error " + e);
        this.collectMusicView.setImageResource(R.drawable.icon_template_music_add);
    }

    /**
     * Same checks as a tap on use, but a success opens the material picker directly, without the
     * cloud-effect check or a download. A failure reports the check code.
     */
    private void retryUse() {
        String result = checkTemplateAvailable(true);
        if (!"success".equals(result)) {
            TemplatePlayActivity activity = (TemplatePlayActivity) this.context;
            IMediaPlayer<TextureView> player = this.mediaPlayer;
            activity.reportClickEvent("use_template", String.valueOf(player == null ? "" : Long.valueOf(player.getCurrentPosition())),
                    this.downloadState, String.valueOf(((TemplatePlayActivity) this.context).getSavedPage()),
                    this.resourceState, this.liked, "fail", result);
            return;
        }
        IMediaPlayer<TextureView> player = this.mediaPlayer;
        if (player != null) {
            player.pause();
        }
        // Leaving the page paused by the user, so onResume does not restart the video under the
        // picker.
        this.needResume = false;
        this.userPaused = true;
        openMaterialPicker(this.videoFeedVO);
    }

    private void openPersonalPage(String enterSource) {
        // When the activity is not clickable, opening the author page finishes the activity
        // instead of opening a new screen.
        if (((TemplatePlayActivity) this.context).isClickable()) {
            Intent intent = new Intent();
            intent.setClass(this.context, PersonalPageActivity.class);
            intent.putExtra("source_user_avatar", this.videoFeedVO.getSourceAvatarUrl());
            intent.putExtra("source_username", this.videoFeedVO.getSourceUserName());
            intent.putExtra("source_user_soloop_id", this.videoFeedVO.getSourceSoloopId());
            intent.putExtra("source_user_type", this.videoFeedVO.getSourceUserType());
            intent.putExtra("enter_source", enterSource);
            this.context.startActivity(intent);
        } else {
            ((TemplatePlayActivity) this.context).finish();
        }
    }

    /**
     * Maps the feed to a report code. Upload state 0 gives "0", then resource status 1 gives "1",
     * 0 gives "3" and 2 gives "2". Any other status keeps the code from the previous bind.
     */
    private void updateResourceState() {
        if (this.videoFeedVO.getUploadState() == 0) {
            this.resourceState = "0";
        } else if (this.videoFeedVO.getVideoResourceStatus() == 1) {
            this.resourceState = "1";
        } else if (this.videoFeedVO.getVideoResourceStatus() == 0) {
            this.resourceState = "3";
        } else if (this.videoFeedVO.getVideoResourceStatus() == 2) {
            this.resourceState = "2";
        }
    }

    /**
     * For guests, loadFavoriteStatus is observed, and its answer overwrites liked and the item's
     * status. The item's own status is applied right away in the meantime. For logged-in users,
     * status 0 and 1 set liked, status 2 keeps the value from the previous bind, and any other
     * status clears it. A liked item whose count is 0 or less is shown with 1. initialLiked
     * records the state at bind time.
     */
    private void initLikeState() {
        // The like image listener is rebound on each bind, like the other per-item listeners.
        this.likeImage.setOnClickListener(this);
        this.likeStatusQueried = false;
        if (this.videoFeedVO != null) {
            if (!isLogin()) {
                this.liked = false;
                this.viewModel.loadFavoriteStatus(this.videoFeedVO.getFeedId()).observe((TemplatePlayActivity) this.context,
                        new Observer() {
                    @Override
                    public void onChanged(Object o) {
                        handleLikeStatus((Resource<Boolean>) o);
                    }

                    public void handleLikeStatus(Resource<Boolean> resource) {
                        // The data field is unboxed directly, so the observed Resource must always
                        // carry a Boolean.
                        if (!resource.data.booleanValue()) {
                            TemplatePlayViewHolder.this.liked = false;
                            TemplatePlayViewHolder.this.videoFeedVO.setLikeStatus(0);
                        } else {
                            TemplatePlayViewHolder.this.liked = true;
                            TemplatePlayViewHolder.this.videoFeedVO.setLikeStatus(1);
                        }
                        TemplatePlayViewHolder.this.updateLikeIcon();
                    }
                });
                if (this.videoFeedVO.getLikeStatus() == 0) {
                    this.liked = false;
                } else if (this.videoFeedVO.getLikeStatus() == 1) {
                    this.liked = true;
                    if (this.videoFeedVO.getLikeCount() <= 0) {
                        this.videoFeedVO.setLikeCount(1);
                    }
                }
                this.likeStatusQueried = true;
            } else if (this.videoFeedVO.getLikeStatus() == 0) {
                this.liked = false;
            } else if (this.videoFeedVO.getLikeStatus() == 1) {
                this.liked = true;
                if (this.videoFeedVO.getLikeCount() <= 0) {
                    this.videoFeedVO.setLikeCount(1);
                }
            } else if (this.videoFeedVO.getLikeStatus() != 2) {
                this.liked = false;
            }
            // The count is read after the bump above, so a liked item never shows the plain "like"
            // label.
            this.likeCount = this.videoFeedVO.getLikeCount();
            updateLikeCount();
        } else {
            this.likeCount = 0;
            this.liked = false;
            // With no feed, the count shows the label text instead of a number.
            this.likeNumView.setText(this.context.getResources().getString(R.string.template_like));
        }
        updateLikeIcon();
        // Records the bind-time state after the icon reflects it.
        this.initialLiked = this.liked;
    }

    /**
     * A liked state shows the like animation at its last frame. An unliked state hides both
     * animations, leaving the static likeImage underneath.
     */
    private void updateLikeIcon() {
        Debugger.logDebug("TemplatePlayViewHolder", "mIsLiked" + this.liked);
        if (this.liked) {
            this.singleUnlikeView.setVisibility(View.GONE);
            this.singleLikeView.setVisibility(View.VISIBLE);
            this.singleLikeView.setProgress(1.0F);
        } else {
            this.singleUnlikeView.setVisibility(View.GONE);
            this.singleLikeView.setVisibility(View.GONE);
        }
    }

    /**
     * Only the tutorial type has the control bar and user row. Other types ignore this call.
     */
    protected void setControlLayoutVisible(boolean visible) {
        if (this.type == 1) {
            if (visible) {
                this.controlLayout.setVisibility(View.VISIBLE);
                this.tutorialUserLayout.setVisibility(View.VISIBLE);
            } else {
                this.controlLayout.setVisibility(View.GONE);
                this.tutorialUserLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Listens for connectivity changes while the page is in the foreground. Registration happens
     * once per onResume and is guarded by the field.
     */
    private void registerNetworkReceiver() {
        if (this.networkStateReceiver == null) {
            this.networkStateReceiver = new NetWorkStateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            this.context.registerReceiver(this.networkStateReceiver, intentFilter);
        }
    }

    /**
     * Clearing the field lets the next onResume register again.
     */
    private void unregisterNetworkReceiver() {
        NetWorkStateReceiver receiver = this.networkStateReceiver;
        if (receiver != null) {
            this.context.unregisterReceiver(receiver);
            this.networkStateReceiver = null;
        }
    }

    public String getTabId() {
        return this.tabId;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    public VideoFeedVO getFeedVo() {
        return this.videoFeedVO;
    }

    public void setCameraStartFrom(String cameraStartFrom) {
        this.cameraStartFrom = cameraStartFrom;
    }

    /**
     * Only the current page reacts. It resets the play-time baseline and pausedDuration, registers
     * the receiver, and then either rebinds the player or resumes it.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        if (this.itemPosition != ((TemplatePlayActivity) this.context).getCurrentPosition()) {
            return;
        }
        Debugger.logDebug("TemplatePlayViewHolder", "onResume " + getPlayState());
        ((TemplatePlayActivity) this.context).setPlayStartTime(System.currentTimeMillis());
        this.pausedDuration = 0L;
        ((TemplatePlayActivity) this.context).setPendingSlide(false);
        this.firstNetworkChange = true;
        registerNetworkReceiver();
        // The second-version guide flag is stored once storage permission has been granted.
        if (PermissionUtils.hasStoragePermissions(this.context)) {
            VideoUtils.saveBoolean(this.context, "has_show_main_user_guide_tips_second_ver", true);
        }
        IMediaPlayer player = this.mediaPlayer;
        if (player != null && player.getView() != this.textureView) {
            // the shared player is bound to another view, rebind it to this one
            if (!TextUtil.isEmpty(this.videoUrl)) {
                this.mediaPlayer.setStateListener(this.playerListener);
                this.mediaPlayer.playInView(this.context, this.textureView, this.videoUrl);
            }
            // A rebind starts playback fresh, so any pending resume and user pause are dropped and
            // the position tick restarts.
            this.needResume = false;
            this.userPaused = false;
            this.handler.sendEmptyMessage(4);
        } else {
            IMediaPlayer<TextureView> player2 = this.mediaPlayer;
            // Plays only when onPause or bindItemCount asked for a resume. Otherwise the video
            // stays paused and the pause clock starts from now.
            if (player2 != null && this.needResume) {
                player2.play();
                this.needResume = false;
                this.handler.sendEmptyMessage(4);
            } else {
                this.pauseStartTime = System.currentTimeMillis();
            }
        }
        // The use button is reset because a download started before the pause may have left it
        // disabled or showing progress.
        NearInstallLoadProgress nearInstallLoadProgress = this.useTemplateButton;
        if (nearInstallLoadProgress != null) {
            nearInstallLoadProgress.setTextId(R.string.template_use_template);
            this.useTemplateButton.setState(NearInstallLoadProgress.DEFAULT_UNINSTALL);
            this.useTemplateButton.setEnabled(true);
        }
        // Cleared last, so togglePlay and onSuccess treat the activity as running only after the
        // resume work is done.
        this.paused = false;
    }

    /**
     * Only the current page reacts. It pauses the player, stops the position tick, unregisters the
     * receiver and marks the activity paused.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        if (this.itemPosition != ((TemplatePlayActivity) this.context).getCurrentPosition()) {
            return;
        }
        Debugger.logDebug("TemplatePlayViewHolder", "onPause " + getPlayState());
        if (this.mediaPlayer != null) {
            // A video that was playing, or still loading when the user paused it, is marked to
            // resume. A plain user pause is not.
            if (!this.userPaused || getPlayState() == 3) {
                this.needResume = true;
            }
            this.mediaPlayer.pause();
            this.handler.removeMessages(4);
        }
        unregisterNetworkReceiver();
        this.paused = true;
        // When the video was already paused, pausedDuration is replaced by the length of that
        // pause, counted from pauseStartTime.
        if (getPlayState() == 2) {
            this.pausedDuration = System.currentTimeMillis() - this.pauseStartTime;
        }
        System.currentTimeMillis();
        ((TemplatePlayActivity) this.context).getPauseTime();
        // An exit flag from the activity is consumed here. Otherwise a template-used flag is
        // cleared.
        if (((TemplatePlayActivity) this.context).isExiting()) {
            ((TemplatePlayActivity) this.context).setExiting(false);
        } else if (this.templateUsed) {
            this.templateUsed = false;
        }
    }

    /**
     * Detaches and releases the player, clears pending handler messages and the cloud-effect
     * subscription, drops the download listener, clears the provider cache and disposes the music
     * subscription.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        Debugger.logDebug("TemplatePlayViewHolder", "onDestroy");
        this.compositeDisposable.clear();
        IMediaPlayer<TextureView> player = this.mediaPlayer;
        if (player != null) {
            // The listener is detached before release, so callbacks fired during release do not
            // reach this holder.
            player.setStateListener((IMediaPlayerStateListener) null);
            this.mediaPlayer.release();
        }
        unregisterNetworkReceiver();
        // Removing every message stops the position and buffer ticks and any pending dispatch
        // after destruction.
        this.handler.removeCallbacksAndMessages(null);
        this.resourceDownloadListener = null;
        ((TemplatePlayActivity) this.context).getResourceProvider().clearCache();
        Disposable disposable = this.musicDisposable;
        if (disposable != null && !disposable.isDisposed()) {
            this.musicDisposable.dispose();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        int tutorialPlayId = R.id.tutorial_play;
        Object empty = "";
        // The tutorial play icon and the play button share the last branch. Every other id is
        // dispatched by the chain below.
        if (id != tutorialPlayId && id != R.id.play_button) {
            if (id == R.id.tutorial_pause) {
                togglePlay();
            } else if (id == R.id.control_layout_view) {
                long currentTimeMillis = System.currentTimeMillis();
                int what;
                // The tutorial type uses message 3 (toggle controls) and the others message 2
                // (toggle play). The message is removed first, so a second tap cancels the pending
                // single tap.
                if (this.type == 1) {
                    what = 3;
                } else {
                    what = 2;
                }
                this.handler.removeMessages(what);
                // a second tap within 300 ms counts as a double click and likes the template
                if (currentTimeMillis - this.lastClickTime > 300L) {
                    this.handler.sendEmptyMessageDelayed(what, 300L);
                } else {
                    // Type 3 ignores double taps. The returns here and below also skip the
                    // lastClickTime update and the click-bus post.
                    if (this.type == 3) {
                        return;
                    }
                    // forUse is false, so a template still under review (resource status 0) blocks
                    // the like, while material status checks that only apply to using do not.
                    if (!"success".equals(checkTemplateAvailable(false))) {
                        return;
                    }
                    // The heart animation plays at the tap's raw position on every double tap,
                    // even when the item is already liked.
                    showDoubleClickLikeAnim((int) this.controlLayoutView.getRawX(), (int) this.controlLayoutView.getRawY());
                    if (!this.liked) {
                        TemplatePlayActivity activity = (TemplatePlayActivity) this.context;
                        IMediaPlayer<TextureView> player = this.mediaPlayer;
                        // Event "2" is a double-tap like and "3" a double tap on an already liked
                        // item.
                        activity.reportClickEvent("praise", "", "", "", "", "2", "",
                                String.valueOf(player == null ? "" : Long.valueOf(player.getCurrentPosition())),
                                this.downloadState, String.valueOf(((TemplatePlayActivity) this.context).getSavedPage()),
                                this.resourceState, this.liked);
                        // This check comes after the report, so an offline tap is still reported
                        // before the toast.
                        if (!NetworkUtils.isConnected(this.context) && isLogin()) {
                            Context toastContext = this.context;
                            ScreenUtils.showToast(toastContext,
                                    toastContext.getResources().getString(R.string.data_load_fail_for_retry), 0);
                            Debugger.logDebug("TemplatePlayViewHolder", "onClick, no net work");
                            return;
                        }
                        this.liked = true;
                        this.singleUnlikeView.setVisibility(View.GONE);
                        this.singleLikeView.setVisibility(View.VISIBLE);
                        this.singleLikeView.playAnimation();
                        this.likeCount++;
                        updateLikeCount();
                        showLikeGuide();
                        if (this.videoFeedVO != null) {
                            like("2");
                            this.videoFeedVO.setLikeStatus(1);
                            // The count is clamped before it is saved on the feed and broadcast to
                            // other pages.
                            if (this.likeCount < 0) {
                                this.likeCount = 0;
                            }
                            this.videoFeedVO.setLikeCount(this.likeCount);
                            OnEventListener listener = this.onEventListener;
                            if (listener != null) {
                                listener.onLikeChanged(this.videoFeedVO, this.liked);
                            }
                            LiveDataBus.getInstance().with("notice_template_like_num_change").setValue(this.videoFeedVO);
                        }
                    } else {
                        TemplatePlayActivity activity = (TemplatePlayActivity) this.context;
                        IMediaPlayer<TextureView> player = this.mediaPlayer;
                        activity.reportClickEvent("praise", "", "", "", "", "3", "",
                                String.valueOf(player == null ? "" : Long.valueOf(player.getCurrentPosition())),
                                this.downloadState, String.valueOf(((TemplatePlayActivity) this.context).getSavedPage()),
                                this.resourceState, this.liked);
                    }
                }
                // The tap time is updated after a single or double tap, so a quick third tap
                // counts as another double tap.
                this.lastClickTime = currentTimeMillis;
            } else if (id == R.id.use_template) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                // A tap on use is always a user download, so progress shows on the button and
                // failures show a toast.
                this.autoDownload = false;
                Context activityContext = this.context;
                ((TemplatePlayActivity) activityContext)
                        .setDownloadPosition(((TemplatePlayActivity) activityContext).getCurrentPosition());
                ((TemplatePlayActivity) this.context).setPendingSlide(true);
                ((TemplatePlayActivity) this.context).setNeedAutoDownload(false);
                // Statistics are snapshotted before the use events are reported.
                updatePlayStatistics();
                int currentPosition = ((TemplatePlayActivity) this.context).getCurrentPosition();
                // A stale current position beyond the list reports failure code "6" and stops.
                if (currentPosition >= this.videoFeedList.size()) {
                    TemplatePlayActivity activity = (TemplatePlayActivity) this.context;
                    IMediaPlayer<TextureView> player = this.mediaPlayer;
                    activity.reportClickEvent("use_template",
                            String.valueOf(player != null ? Long.valueOf(player.getCurrentPosition()) : empty),
                            this.downloadState, String.valueOf(((TemplatePlayActivity) this.context).getSavedPage()),
                            this.resourceState, this.liked, "fail", "6");
                    return;
                }
                VideoFeedVO vo = this.videoFeedList.get(currentPosition);
                String result = checkTemplateAvailable(true);
                if (!"success".equals(result)) {
                    TemplatePlayActivity activity = (TemplatePlayActivity) this.context;
                    IMediaPlayer<TextureView> player = this.mediaPlayer;
                    activity.reportClickEvent("use_template",
                            String.valueOf(player != null ? Long.valueOf(player.getCurrentPosition()) : empty),
                            this.downloadState, String.valueOf(((TemplatePlayActivity) this.context).getSavedPage()),
                            this.resourceState, this.liked, "fail", result);
                    return;
                }
                // Checks passed. The cloud-effect consent chain decides whether useTemplate runs.
                checkAndUseTemplate(vo);
            } else if (id == R.id.template_play_like_img) {
                // Uses the same like checks as a double tap.
                if (!"success".equals(checkTemplateAvailable(false))) {
                    return;
                }
                // The report is sent before the toggle and carries the old state: "1" for unliking
                // and "0" for liking.
                if (this.liked) {
                    TemplatePlayActivity activity = (TemplatePlayActivity) this.context;
                    IMediaPlayer<TextureView> player = this.mediaPlayer;
                    activity.reportClickEvent("praise", "", "", "", "", "1", "",
                            String.valueOf(player == null ? "" : Long.valueOf(player.getCurrentPosition())),
                            this.downloadState, String.valueOf(((TemplatePlayActivity) this.context).getSavedPage()),
                            this.resourceState, this.liked);
                } else {
                    TemplatePlayActivity activity = (TemplatePlayActivity) this.context;
                    IMediaPlayer<TextureView> player = this.mediaPlayer;
                    activity.reportClickEvent("praise", "", "", "", "", "0", "",
                            String.valueOf(player == null ? "" : Long.valueOf(player.getCurrentPosition())),
                            this.downloadState, String.valueOf(((TemplatePlayActivity) this.context).getSavedPage()),
                            this.resourceState, this.liked);
                }
                if (!NetworkUtils.isConnected(this.context) && isLogin()) {
                    Context toastContext = this.context;
                    ScreenUtils.showToast(toastContext,
                            toastContext.getResources().getString(R.string.data_load_fail_for_retry), 0);
                    Debugger.logDebug("TemplatePlayViewHolder", "onClick, no net work");
                    return;
                }
                // The UI toggles optimistically. The server request below only reports its success
                // or failure and never rolls the UI back.
                if (this.liked) {
                    this.liked = false;
                    this.singleLikeView.setVisibility(View.GONE);
                    this.singleUnlikeView.setVisibility(View.VISIBLE);
                    this.singleUnlikeView.playAnimation();
                    this.likeCount--;
                } else {
                    showLikeGuide();
                    this.liked = true;
                    this.singleUnlikeView.setVisibility(View.GONE);
                    this.singleLikeView.setVisibility(View.VISIBLE);
                    this.singleLikeView.playAnimation();
                    this.likeCount++;
                }
                updateLikeCount();
                if (this.liked) {
                    like("0");
                    this.videoFeedVO.setLikeStatus(1);
                } else {
                    dislike("1");
                    this.videoFeedVO.setLikeStatus(0);
                }
                // For example, unliking at count 0 shows the label and saves 0, never -1.
                if (this.likeCount < 0) {
                    this.likeCount = 0;
                }
                this.videoFeedVO.setLikeCount(this.likeCount);
                OnEventListener listener = this.onEventListener;
                if (listener != null) {
                    listener.onLikeChanged(this.videoFeedVO, this.liked);
                }
                LiveDataBus.getInstance().with("notice_template_like_num_change").setValue(this.videoFeedVO);
            } else if (id == R.id.template_match_layout) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                if (!"success".equals(checkTemplateAvailable(true))) {
                    return;
                }
                // Match info may have gone stale since bind, so a failed match hides the entry and
                // shows a toast.
                if (this.videoFeedVO.getMatchStrategInfo() != null && this.videoFeedVO.getMatchStrategInfo().mIsMatchSuccess) {
                    ((TemplatePlayActivity) this.context).startMatch(this.videoFeedVO);
                } else {
                    ScreenUtils.showToast(this.context, R.string.material_deleted);
                    setMatchVisible(false);
                }
            } else if (id == R.id.iv_template_collect_music) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                collectTemplateMusic();
            }
        } else if (this.playError) {
            // A play-button tap after an error reloads the URL instead of toggling.
            this.playError = false;
            this.mediaPlayer.playUrlInView(this.context, this.videoUrl, this.textureView);
        } else {
            togglePlay();
        }
        // Every click that reaches the end is broadcast on the "click_templateplay" channel.
        LiveDataBus.getInstance().with("click_templateplay").setValue("");
    }

    /**
     * Templates with a part time list, outside the camera flow, open the material picker directly.
     * All others need the timeline: a cached provider result is reused, otherwise the file is
     * downloaded. In that case the button stays disabled until success or failure resets it.
     */
    private void useTemplate(VideoFeedVO vo) {
        boolean fromCamera = "from_make_camera_video".equals(this.from);
        Object empty = "";
        if (!fromCamera && vo.getPartTimeList() != null && vo.getPartTimeList().size() != 0) {
            TemplatePlayActivity activity = (TemplatePlayActivity) this.context;
            IMediaPlayer<TextureView> player = this.mediaPlayer;
            activity.reportClickEvent("use_template",
                    String.valueOf(player != null ? Long.valueOf(player.getCurrentPosition()) : empty),
                    this.downloadState, String.valueOf(((TemplatePlayActivity) this.context).getSavedPage()),
                    this.resourceState, this.liked, "success", "");
            openMaterialPicker(vo);
        } else {
            TemplatePlayActivity activity = (TemplatePlayActivity) this.context;
            IMediaPlayer<TextureView> player = this.mediaPlayer;
            activity.reportClickEvent("use_template",
                    String.valueOf(player != null ? Long.valueOf(player.getCurrentPosition()) : empty),
                    this.downloadState, String.valueOf(((TemplatePlayActivity) this.context).getSavedPage()),
                    this.resourceState, this.liked, "", "");
            if (vo.getPartTimeList() == null) {
                Debugger.logDebug("TemplatePlayViewHolder", "partTimeList is null");
            }
            // Without storage permission the method stops here and leaves the button as it was.
            if (!((TemplatePlayActivity) this.context).checkStoragePermission()) {
                return;
            }
            NearInstallLoadProgress button = this.useTemplateButton;
            if (button != null) {
                button.setProgress(0);
            }
            ((TemplatePlayActivity) this.context).getResourceProvider().clearCache();
            ResourceDownloadResult result = ((TemplatePlayActivity) this.context).getResourceProvider()
                    .getDownloadResult(vo.getFeedId());
            if (result != null && result.data != null) {
                Debugger.logDebug("TemplatePlayViewHolder", "onClick, result already download");
                // The camera flow reuses a cached result only if it carries the local video path
                // in its message. The material flow reuses any result with data.
                if (!"from_make_camera_video".equals(this.from)
                        || "from_make_camera_video".equals(this.from) && !TextUtils.isEmpty(result.message)) {
                    this.resourceDownloadListener.onSuccess(result);
                    return;
                }
            }
            if (!NetworkUtils.isConnected(this.context)) {
                ScreenUtils.showToast(this.context, R.string.template_operation_no_network);
                NearInstallLoadProgress button2 = this.useTemplateButton;
                if (button2 != null) {
                    button2.setState(NearInstallLoadProgress.DEFAULT_UNINSTALL);
                }
                return;
            }
            // The download uses the activity's current position, which indexes the feed list when
            // the file is parsed.
            downloadTemplate(vo.getTimelineContent(), ((TemplatePlayActivity) this.context).getCurrentPosition());
            NearInstallLoadProgress button2 = this.useTemplateButton;
            if (button2 != null) {
                button2.setEnabled(false);
            }
        }
    }

    /**
     * Runs the cloud-effect check. true proceeds to useTemplate, and false resets the use button.
     */
    private void checkAndUseTemplate(VideoFeedVO vo) {
        this.compositeDisposable.add(checkCloudEffectTips(vo).subscribe(confirmed -> {
            onCloudEffectChecked(vo, confirmed);
        }));
    }

    private void onCloudEffectChecked(VideoFeedVO vo, Boolean confirmed) throws Exception {
        if (confirmed) {
            useTemplate(vo);
        } else {
            NearInstallLoadProgress button = this.useTemplateButton;
            if (button != null) {
                button.setState(NearInstallLoadProgress.DEFAULT_UNINSTALL);
            }
        }
    }

    /**
     * Passes at once when consent is stored. Otherwise it parses the editable clips and asks for
     * consent only if a clip has a cloud effect.
     */
    private Single<Boolean> checkCloudEffectTips(VideoFeedVO vo) {
        return Single.just(Boolean.valueOf(PrefUtils.isTemplateCartoonAgreement(this.context))).flatMap(agreed -> {
            return onCloudEffectPrefLoaded(vo, agreed);
        });
    }

    private SingleSource<Boolean> onCloudEffectPrefLoaded(VideoFeedVO vo, Boolean agreed) throws Exception {
        Debugger.logDebug("TemplatePlayViewHolder", "checkCloudEffectTips aBoolean:" + agreed);
        boolean booleanValue = agreed;
        Boolean passed = true;
        if (booleanValue) {
            return Single.just(passed);
        }
        // A null or empty clip list counts as having no cloud effect.
        List list = JsonUtil.fromJsonType(vo.getEditableClip(), new TypeToken<ArrayList<EditableClipInfo>>() {});
        if (list != null && list.size() != 0) {
            boolean isCloudEffect = false;
            for (EditableClipInfo info : (List<EditableClipInfo>) list) {
                if (info.hasCloudEffect()) {
                    isCloudEffect = true;
                    break;
                }
            }
            Debugger.logDebug("TemplatePlayViewHolder", "checkCloudEffectTips isCloudEffect:" + isCloudEffect);
            if (!isCloudEffect) {
                return Single.just(passed);
            }
            // Reads guest mode lazily, at subscription time, and then decides between the login
            // check and the consent dialog.
            return Single.create((SingleOnSubscribe<Boolean>) emitter -> {
                emitGuestMode(emitter);
            }).flatMap(guestMode -> {
                return onGuestModeChecked(guestMode);
            });
        }
        return Single.just(passed);
    }

    /**
     * Guest mode means the user mode is not locked to complete mode (no consent given yet).
     */
    private static void emitGuestMode(SingleEmitter<Boolean> emitter) throws Exception {
        emitter.onSuccess(!AppUtil.getInstance().getAppGlobal().getUserMode().isUserModeLocked());
    }

    /**
     * Guests go through the user-mode check and their result is passed on. Other users see the
     * consent dialog, which is dismissed after the Single ends.
     */
    private SingleSource<Boolean> onGuestModeChecked(Boolean guestMode) throws Exception {
        Debugger.logDebug("TemplatePlayViewHolder", "checkCloudEffectTips isGuestMode:" + guestMode);
        if (guestMode) {
            return AppUtil.getInstance().getAppGlobal().getUserMode().checkUserModeAsync(this.context, "template")
                    .map(loginResult -> {
                        return onLoginResult(loginResult);
                    });
        }
        return Single.create((SingleOnSubscribe<Boolean>) emitter -> {
            showCloudEffectDialog(emitter);
        }).doAfterTerminate(() -> {
            dismissCloudEffectDialog();
        });
    }

    /**
     * A successful user-mode check counts as consent and is stored, so the next use skips the
     * dialog.
     */
    private Boolean onLoginResult(Boolean loginResult) throws Exception {
        if (loginResult) {
            PrefUtils.setTemplateCartoonAgreement(this.context, true);
        }
        return loginResult;
    }

    /**
     * Reuses the alertDialog field that the download listener also dismisses. The dialog cannot be
     * cancelled, so only its two buttons resolve the emitter. Opening it reports an exposure
     * ("0").
     */
    private void showCloudEffectDialog(SingleEmitter<Boolean> emitter) throws Exception {
        if (this.alertDialog == null) {
            this.alertDialog = CustomAlertDialog.createProgressDialog(this.context);
        }
        this.alertDialog.setCanceledOnTouchOutside(false);
        this.alertDialog.setCancelable(false);
        this.alertDialog.setTitle(R.string.user_notice);
        this.alertDialog.setMessage(R.string.comic_cloud_tips);
        this.alertDialog.setProgressVisible(false);
        this.alertDialog.setPositiveButton(R.string.sure_use_network,
                (DialogInterface.OnClickListener) (dialog, which) -> onCloudEffectConfirm(emitter, dialog, which))
                .setNegativeButton(R.string.dialog_cancel_text, (dialog, which) -> onCloudEffectCancel(emitter, dialog, which));
        this.alertDialog.show();
        ((TemplatePlayActivity) this.context).reportPopupClick("cartoon_auth_page", "", "0");
    }

    /**
     * The field is set to null so the next request builds a fresh dialog. Consent is stored before
     * true is emitted.
     */
    private void onCloudEffectConfirm(SingleEmitter<Boolean> emitter, DialogInterface dialog, int which) {
        this.alertDialog.dismiss();
        this.alertDialog = null;
        PrefUtils.setTemplateCartoonAgreement(this.context, true);
        ((TemplatePlayActivity) this.context).reportPopupClick("cartoon_auth_page", "true", "1");
        emitter.onSuccess(true);
    }

    /**
     * The button is reset because the use flow stops here. false reaches onCloudEffectChecked,
     * which resets it again.
     */
    private void onCloudEffectCancel(SingleEmitter<Boolean> emitter, DialogInterface dialog, int which) {
        this.alertDialog.dismiss();
        this.alertDialog = null;
        NearInstallLoadProgress button = this.useTemplateButton;
        if (button != null) {
            button.setEnabled(true);
            this.useTemplateButton.setTextId(R.string.template_use_template);
            this.useTemplateButton.setState(NearInstallLoadProgress.DEFAULT_UNINSTALL);
        }
        ((TemplatePlayActivity) this.context).reportPopupClick("cartoon_auth_page", "false", "1");
        emitter.onSuccess(false);
    }

    /**
     * Runs after termination and only acts if the field still holds a showing dialog. After either
     * button the field is already null.
     */
    private void dismissCloudEffectDialog() throws Exception {
        CustomAlertDialog dialog = this.alertDialog;
        if (dialog != null && dialog.isShowing()) {
            this.alertDialog.dismiss();
        }
    }

    /**
     * Shown once: the flag becomes false after the first like on devices that support guides.
     */
    private void showLikeGuide() {
        if (VideoUtils.getBoolean(this.context, "is_show_like_guide", true) && SystemUtils.isGuideSupported()) {
            CustomDialogHelper.createLikeGuideDialog(this.context).show();
            VideoUtils.saveBoolean(this.context, "is_show_like_guide", false);
        }
    }

    /**
     * A positive musicId removes the collected music (mode 2). Otherwise the music is added (mode
     * 1) with the current id. Both calls run on the io scheduler and handle results on the main
     * thread.
     */
    public void collectTemplateMusic() {
        IResourceProvider provider = ((TemplatePlayActivity) this.context).getResourceProvider();
        if (provider == null) {
            return;
        }
        long id = this.musicId;
        Object empty = "";
        if (id > 0L) {
            TemplatePlayActivity activity = (TemplatePlayActivity) this.context;
            IMediaPlayer<TextureView> player = this.mediaPlayer;
            activity.reportClickEvent("cancel_addmusic", "", "", "", "", "", "",
                    String.valueOf(player != null ? Long.valueOf(player.getCurrentPosition()) : empty), this.downloadState,
                    String.valueOf(((TemplatePlayActivity) this.context).getSavedPage()), this.resourceState, this.liked);
            provider.observeSummaryProgress(2, this.musicId.longValue(), this.videoFeedVO).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.Observer() {
                @Override
                public void onNext(Object o) {
                    // Removal clears the stored id, so the next tap adds again.
                    handleNext((Long) o);
                }

                public void handleNext(Long value) {
                    TemplatePlayViewHolder.this.musicId = -1L;
                }

                @Override
                public void onError(Throwable e) {
                    // Errors show the same "removed" message as success.
                    ScreenUtils.showToast(TemplatePlayViewHolder.this.context, R.string.template_play_music_remove);
                }

                @Override
                public void onComplete() {
                    // On completion of the removal, the icon returns to the add state and any
                    // "added" snack bar closes.
                    TemplatePlayViewHolder.this.dismissSnackBar();
                    TemplatePlayViewHolder.this.collectMusicView.setImageResource(R.drawable.icon_template_music_add);
                    ScreenUtils.showToast(TemplatePlayViewHolder.this.context, R.string.template_play_music_remove);
                }

                @Override
                public void onSubscribe(Disposable disposable) {}
            });
        } else {
            TemplatePlayActivity activity = (TemplatePlayActivity) this.context;
            IMediaPlayer<TextureView> player = this.mediaPlayer;
            activity.reportClickEvent("add_music", "", "", "", "", "", "",
                    String.valueOf(player != null ? Long.valueOf(player.getCurrentPosition()) : empty), this.downloadState,
                    String.valueOf(((TemplatePlayActivity) this.context).getSavedPage()), this.resourceState, this.liked);
            provider.observeSummaryProgress(1, this.musicId.longValue(), this.videoFeedVO).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.Observer() {
                @Override
                public void onNext(Object o) {
                    handleNext((Long) o);
                }

                @Override
                public void onSubscribe(Disposable disposable) {
                    // The add subscription replaces musicDisposable, so onDestroy can dispose it.
                    TemplatePlayViewHolder.this.musicDisposable = disposable;
                }

                public void handleNext(Long value) {
                    // The new record id lets the next tap remove it and is passed to the picker
                    // from the snack bar action.
                    TemplatePlayViewHolder.this.musicId = value;
                }

                @Override
                public void onError(Throwable e) {
                    Debugger.logError("TemplatePlayViewHolder", "userTemplateMusic remove error: " + e);
                }

                @Override
                public void onComplete() {
                    TemplatePlayViewHolder.this.collectMusicView.setImageResource(R.drawable.icon_template_music_added);
                    TemplatePlayViewHolder holder = TemplatePlayViewHolder.this;
                    // The snack bar is anchored to the use button, lasts 3000 ms and is lifted by
                    // 48dp.
                    holder.snackBar = ColorSupportUtil.makeSnackBar(holder.useTemplateButton,
                            TemplatePlayViewHolder.this.context.getResources()
                            .getString(R.string.template_play_music_add_hide), 3000,
                            (int) TemplatePlayViewHolder.this.context.getResources().getDimension(R.dimen.dp_48));
                    TemplatePlayViewHolder.this.snackBar.setAction(R.string.template_play_music_go_use, view -> openMusicPicker(view));
                    TemplatePlayViewHolder.this.snackBar.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                        // Captures the snack bar current at creation, so on detach the listener
                        // removes itself from that bar even if the field points to a newer one.
                        final NearSnackBar attachedSnackBar =
                                new WeakReference<>(TemplatePlayViewHolder.this.snackBar).get();

                        @Override
                        public void onViewAttachedToWindow(View view) {
                            if (TemplatePlayViewHolder.this.snackBarBgView != null) {
                                // The dimmed background follows the snack bar: shown while
                                // attached and hidden on detach.
                                TemplatePlayViewHolder.this.snackBarBgView.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onViewDetachedFromWindow(View view) {
                            if (TemplatePlayViewHolder.this.snackBarBgView != null) {
                                TemplatePlayViewHolder.this.snackBarBgView.setVisibility(View.GONE);
                            }
                            NearSnackBar bar = attachedSnackBar;
                            if (bar != null) {
                                bar.removeOnAttachStateChangeListener(this);
                            }
                        }
                    });
                    if (TemplatePlayViewHolder.this.snackBarBgView != null) {
                        TemplatePlayViewHolder.this.snackBarBgView.setVisibility(View.VISIBLE);
                    }
                    TemplatePlayViewHolder.this.snackBar.show();
                    ((TemplatePlayActivity) TemplatePlayViewHolder.this.context)
                            .reportClickEvent("usemusic_expose", "", "", "", "", "", "",
                            String.valueOf(TemplatePlayViewHolder.this.mediaPlayer == null ? ""
                            : Long.valueOf(TemplatePlayViewHolder.this.mediaPlayer.getCurrentPosition())),
                            TemplatePlayViewHolder.this.downloadState,
                            String.valueOf(((TemplatePlayActivity) TemplatePlayViewHolder.this.context).getSavedPage()),
                            TemplatePlayViewHolder.this.resourceState, TemplatePlayViewHolder.this.liked);
                }

                private void openMusicPicker(View view) {
                    // Opens the picker through its action string, in music mode
                    // (from_where_to_pickmaterials 1), with the collected record id.
                    Intent intent = new Intent("com.coloros.videoeditor.picker.MaterialPickerActivity");
                    intent.putExtra("template_video_feed_vo", TemplatePlayViewHolder.this.videoFeedVO);
                    intent.putExtra("key_db_primkey_id", TemplatePlayViewHolder.this.musicId);
                    intent.putExtra("key_from", TemplatePlayViewHolder.this.from);
                    intent.putExtra("from_where_to_pickmaterials", 1);
                    TemplatePlayViewHolder.this.context.startActivity(intent);
                    ((TemplatePlayActivity) TemplatePlayViewHolder.this.context)
                            .reportClickEvent("use_music", "", "", "", "", "", "",
                            String.valueOf(TemplatePlayViewHolder.this.mediaPlayer == null ? ""
                            : Long.valueOf(TemplatePlayViewHolder.this.mediaPlayer.getCurrentPosition())),
                            TemplatePlayViewHolder.this.downloadState,
                            String.valueOf(((TemplatePlayActivity) TemplatePlayViewHolder.this.context).getSavedPage()),
                            TemplatePlayViewHolder.this.resourceState, TemplatePlayViewHolder.this.liked);
                }
            });
        }
    }

    /**
     * Builds the picker intent with the feed, its part times and editable data, plus the
     * activity's statistics context. It then records the use and sets templateUsed.
     */
    private void openMaterialPicker(VideoFeedVO vo) {
        TemplatePlayActivity activity = (TemplatePlayActivity) this.context;
        TemplateMaterialClipInfo info = new TemplateMaterialClipInfo(vo.getFeedId(), JsonUtil.toJson(vo.getPartTimeList()),
                vo.getTimelineContent());
        info.resourceUrl = vo.getResourceUrl();
        info.videoFileUrl = vo.getVideoFileUrl();
        Intent intent = new Intent("com.coloros.videoeditor.picker.MaterialPickerActivity");
        intent.putExtra("from_template_material", true);
        intent.putExtra("key_template_material_clip_info", info);
        intent.putExtra("template_video_feed_vo", vo);
        intent.putExtra("template_feed_id", vo.getFeedId());
        intent.putExtra("template_edit_clip_info", vo.getEditableClip());
        intent.putExtra("template_keep_voice", vo.isKeepVoice());
        intent.putExtra("template_edit_caption_info", (ArrayList) vo.getEditableCaption());
        intent.putExtra("video_feed_from_bridge", ((TemplatePlayActivity) this.context).isFromVideoFeedBridge());
        intent.putExtra("cover_is_dynamic", !TextUtil.isEmpty(vo.getGifCoverFileUrl()));
        intent.putExtra("from_unlock_material", ((TemplatePlayActivity) this.context).isFromUnlockMaterial());
        intent.putExtra("unlock_material_id", ((TemplatePlayActivity) this.context).getUnlockMaterialId());
        intent.putExtra("limitTaskId", ((TemplatePlayActivity) this.context).getTaskInfo());
        intent.putExtra("oaps_url", String.valueOf(((TemplatePlayActivity) this.context).getOapsUri()));
        intent.putExtra("template_scale_type", this.videoFeedVO.getScaleType());
        intent.putExtra("key_from", this.from);
        intent.putExtra("key_ad_float_id", this.adFloatId);
        intent.putExtra("key_position", this.itemPosition);
        intent.putExtra("key_tab_id", activity.getTabId());
        intent.putExtra("expId", activity.getExpId());
        intent.putExtra("expParam", activity.getExpParam());
        intent.putExtra("key_act_id", activity.getActId());
        intent.putExtra("source_page", activity.getSourcePage());
        intent.putExtra("source_function", activity.getSourceFunction());
        intent.putExtra("source_function_category", activity.getSourceFunctionCategory());
        intent.putExtra("source_function_id", activity.getSourceFunctionId());
        intent.putExtra("source_function_category_position", activity.getSourceFunctionCategoryPosition());
        intent.putExtra("source_function_position", activity.getSourceFunctionPosition());
        intent.putExtra("global_statistic_bean", activity.getGlobalStatisticBean());
        // enter_source is "slide_enter" when the page was entered by sliding, otherwise "normal"
        // when the activity is clickable, otherwise "mypage_enter".
        intent.putExtra("enter_source",
                ((TemplatePlayActivity) this.context).isSlideEnter() ? "slide_enter"
                : ((TemplatePlayActivity) this.context).isClickable() ? "normal" : "mypage_enter");
        // Special videos replace the activity's statistics bean with one built from the feed's
        // special id and function.
        if ("from_make_specia_video".equals(this.from) && !TextUtil.isEmpty(vo.getSpecialId())) {
            GlobalStatisticBean globalStatisticBean = new GlobalStatisticBean();
            globalStatisticBean.setActionId(vo.getSpecialId());
            globalStatisticBean.setMutiTemplateId(vo.getSpecialId());
            globalStatisticBean.setEnterSource(vo.getMaterialFunction());
            intent.putExtra("global_statistic_bean", globalStatisticBean);
            intent.putExtra("muti_template_id", vo.getSpecialId());
        }
        this.context.startActivity(intent);
        CommonRepository.getInstance().observeText(vo.getFeedId(), vo.getSourceSoloopId())
                .observe((TemplatePlayActivity) this.context, resource -> logUseStatistics(resource));
        IMediaPlayer<TextureView> player = this.mediaPlayer;
        activity.reportClickEvent("click_cnt", String.valueOf(player == null ? "" : Long.valueOf(player.getCurrentPosition())),
                this.downloadState, String.valueOf(((TemplatePlayActivity) this.context).getSavedPage()),
                this.resourceState, this.liked, "success", "");
        this.templateUsed = true;
    }

    /**
     * Same status handling as the copy inside resourceDownloadListener.
     */
    private static void logUseStatistics(Resource resource) {
        if (resource.status != Status.SUCCESS && resource.status != Status.EMPTY) {
            if (resource.status == Status.ERROR) {
                Debugger.logError("TemplatePlayViewHolder", "useStatistics error:" + resource.message);
            }
        } else {
            Debugger.logDebug("TemplatePlayViewHolder", "useStatistics success");
        }
    }

    /**
     * Called when a page becomes current. With slide true it first reports a "slide" event from
     * the counters, then resets progress, statistics and first-play tracking and starts the
     * preload. It does not touch the player.
     */
    public void playVideo(int position, boolean slide) {
        if (slide) {
            updatePlayStatistics();
            TemplatePlayActivity activity = (TemplatePlayActivity) this.context;
            IMediaPlayer<TextureView> player = this.mediaPlayer;
            String currentPosition = String.valueOf(player == null ? "" : Long.valueOf(player.getCurrentPosition()));
            String state = this.downloadState;
            String savedPage = String.valueOf(((TemplatePlayActivity) this.context).getSavedPage());
            String resState = this.resourceState;
            boolean isLiked = this.liked;
            long loadingTime = this.firstLoadingTime;
            // When no frame ever played, firstLoadingTime is still 0, so the time since the
            // activity's pause time is reported instead.
            activity.reportClickEvent("slide", "", "", "", "", "", "", currentPosition, state, savedPage, resState, isLiked,
                    String.valueOf(loadingTime <= 0L
                    ? System.currentTimeMillis() - ((TemplatePlayActivity) this.context).getPauseTime() : loadingTime),
                    this.firstPlaySuccess ? "true" : "false");
        }
        ((TemplatePlayActivity) this.context).setPauseTime(System.currentTimeMillis());
        BubbleSeekBar bubbleSeekBar = this.progressBar;
        if (bubbleSeekBar != null) {
            bubbleSeekBar.setProgress(0);
            this.progressBar.setBufferProgress(0);
            this.lastBufferedPosition = 0L;
            this.lastProgressPosition = 0L;
        }
        ((TemplatePlayActivity) this.context).setPlayStartTime(0L);
        this.pausedDuration = 0L;
        this.playState = 0;
        ((TemplatePlayActivity) this.context).setSavedPage(0);
        this.firstPlay = true;
        this.firstPlaySuccess = false;
        this.completed = false;
        this.loadStartTime = System.currentTimeMillis();
        ((TemplatePlayActivity) this.context).getResourceProvider().clearCache();
        // The preload only updates downloadState. It does not open anything.
        preloadTemplate(this.videoFeedVO.getTimelineContent(), position);
        Debugger.logDebug("TemplatePlayViewHolder", "playVideo, mVideoFeedVO=" + this.videoFeedVO);
        Debugger.logDebug("TemplatePlayViewHolder", "playVideo, position=" + position);
        NearInstallLoadProgress nearInstallLoadProgress = this.useTemplateButton;
        if (nearInstallLoadProgress != null) {
            nearInstallLoadProgress.setEnabled(true);
        }
        // Records a play through the view model; the result is only logged.
        this.viewModel.loadTemplateUrl(this.videoFeedVO.getFeedId())
                .observe((TemplatePlayActivity) this.context, resource -> logPlayStatistics(resource));
    }

    private static void logPlayStatistics(Resource resource) {
        if (resource.status == Status.SUCCESS) {
            Debugger.logDebug("TemplatePlayViewHolder", "playStatistics success");
        } else if (resource.status == Status.ERROR) {
            Debugger.logError("TemplatePlayViewHolder", "playStatistics error:" + resource.message);
        }
    }

    /**
     * Returns "success" or a failure code, and on failure shows a toast and resets the button.
     * forUse adds the material check and skips the under-review check. For example, material
     * status 0 with resource status 1 passes. Status 89 with forUse gives "1" and a toast, and any
     * other positive status asks for a newer app.
     */
    private String checkTemplateAvailable(boolean forUse) {
        if (forUse && this.videoFeedVO.getMaterialStatus() > 0) {
            if (this.videoFeedVO.getMaterialStatus() != 89) {
                OnTemplateNeedNewerVersionApkListener listener = this.needNewerVersionApkListener;
                if (listener != null) {
                    listener.onNeedNewerVersion(getTabId(), this.videoFeedVO.getFeedId());
                }
            } else {
                ScreenUtils.showToast(this.context, R.string.template_not_available);
            }
            NearInstallLoadProgress button = this.useTemplateButton;
            if (button != null) {
                button.setState(NearInstallLoadProgress.DEFAULT_UNINSTALL);
            }
            return "1";
        }
        if (this.videoFeedVO.getMaterialStatus() < 0) {
            ScreenUtils.showToast(this.context, R.string.use_template_resource_not_available);
            NearInstallLoadProgress button = this.useTemplateButton;
            if (button != null) {
                button.setState(NearInstallLoadProgress.DEFAULT_UNINSTALL);
            }
            return "2";
        }
        // The upload check applies only when the activity asks for upload state.
        if (((TemplatePlayActivity) this.context).isUseUpdateState() && this.videoFeedVO.getUploadState() == 0) {
            ScreenUtils.showToast(this.context, R.string.use_template_upload_retry);
            NearInstallLoadProgress button = this.useTemplateButton;
            if (button != null) {
                button.setState(NearInstallLoadProgress.DEFAULT_UNINSTALL);
            }
            return "3";
        }
        // Only likes are blocked for a template under review; using one is allowed.
        if (!forUse && this.videoFeedVO.getVideoResourceStatus() == 0) {
            ScreenUtils.showToast(this.context, R.string.use_template_review_retry);
            NearInstallLoadProgress button = this.useTemplateButton;
            if (button != null) {
                button.setState(NearInstallLoadProgress.DEFAULT_UNINSTALL);
            }
            return "4";
        }
        if (this.videoFeedVO.getVideoResourceStatus() == 2) {
            ScreenUtils.showToast(this.context, R.string.use_template_review_fail);
            NearInstallLoadProgress button = this.useTemplateButton;
            if (button != null) {
                button.setState(NearInstallLoadProgress.DEFAULT_UNINSTALL);
            }
            return "5";
        }
        return "success";
    }

    /**
     * When isLogin() is false, the feed is passed to updateVideoFeed first. The result of
     * loadTemplateTitle is reported as success or fail with praiseType. LOADING is ignored, and
     * the report reads liked at callback time.
     */
    private void dislike(String praiseType) {
        if (!isLogin()) {
            this.viewModel.updateVideoFeed(this.videoFeedVO);
        }
        this.viewModel.loadTemplateTitle(this.videoFeedVO.getFeedId()).observe((TemplatePlayActivity) this.context,
                new Observer() {
            @Override
            public void onChanged(Object o) {
                handleResult((Resource<String>) o);
            }

            public void handleResult(Resource<String> resource) {
                Status status = resource.status;
                Status errorStatus = Status.ERROR;
                Object empty = "";
                if (status == errorStatus) {
                    Debugger.logDebug("TemplatePlayViewHolder", "dislike error");
                    ((TemplatePlayActivity) TemplatePlayViewHolder.this.context)
                            .reportClickEvent("praise", "", "", "", "", praiseType, "fail",
                            String.valueOf(TemplatePlayViewHolder.this.mediaPlayer != null
                            ? Long.valueOf(TemplatePlayViewHolder.this.mediaPlayer.getCurrentPosition()) : empty),
                            TemplatePlayViewHolder.this.downloadState,
                            String.valueOf(((TemplatePlayActivity) TemplatePlayViewHolder.this.context).getSavedPage()),
                            TemplatePlayViewHolder.this.resourceState, TemplatePlayViewHolder.this.liked);
                } else if (resource.status != Status.LOADING) {
                    Debugger.logDebug("TemplatePlayViewHolder", "dislike success");
                    ((TemplatePlayActivity) TemplatePlayViewHolder.this.context)
                            .reportClickEvent("praise", "", "", "", "", praiseType, "success",
                            String.valueOf(TemplatePlayViewHolder.this.mediaPlayer != null
                            ? Long.valueOf(TemplatePlayViewHolder.this.mediaPlayer.getCurrentPosition()) : empty),
                            TemplatePlayViewHolder.this.downloadState,
                            String.valueOf(((TemplatePlayActivity) TemplatePlayViewHolder.this.context).getSavedPage()),
                            TemplatePlayViewHolder.this.resourceState, TemplatePlayViewHolder.this.liked);
                }
            }
        });
    }

    /**
     * Mirror of dislike: when isLogin() is false the feed goes to submitVideoFeed, and the
     * loadTemplateCover result is reported.
     */
    private void like(String praiseType) {
        if (!isLogin()) {
            this.viewModel.submitVideoFeed(this.videoFeedVO);
        }
        this.viewModel.loadTemplateCover(this.videoFeedVO.getFeedId()).observe((TemplatePlayActivity) this.context,
                new Observer() {
            @Override
            public void onChanged(Object o) {
                handleResult((Resource<String>) o);
            }

            public void handleResult(Resource<String> resource) {
                Status status = resource.status;
                Status errorStatus = Status.ERROR;
                Object empty = "";
                if (status == errorStatus) {
                    Debugger.logDebug("TemplatePlayViewHolder", "like error");
                    ((TemplatePlayActivity) TemplatePlayViewHolder.this.context)
                            .reportClickEvent("praise", "", "", "", "", praiseType, "fail",
                            String.valueOf(TemplatePlayViewHolder.this.mediaPlayer != null
                            ? Long.valueOf(TemplatePlayViewHolder.this.mediaPlayer.getCurrentPosition()) : empty),
                            TemplatePlayViewHolder.this.downloadState,
                            String.valueOf(((TemplatePlayActivity) TemplatePlayViewHolder.this.context).getSavedPage()),
                            TemplatePlayViewHolder.this.resourceState, TemplatePlayViewHolder.this.liked);
                } else if (resource.status != Status.LOADING) {
                    Debugger.logDebug("TemplatePlayViewHolder", "like success");
                    ((TemplatePlayActivity) TemplatePlayViewHolder.this.context)
                            .reportClickEvent("praise", "", "", "", "", praiseType, "success",
                            String.valueOf(TemplatePlayViewHolder.this.mediaPlayer != null
                            ? Long.valueOf(TemplatePlayViewHolder.this.mediaPlayer.getCurrentPosition()) : empty),
                            TemplatePlayViewHolder.this.downloadState,
                            String.valueOf(((TemplatePlayActivity) TemplatePlayViewHolder.this.context).getSavedPage()),
                            TemplatePlayViewHolder.this.resourceState, TemplatePlayViewHolder.this.liked);
                }
            }
        });
    }

    /**
     * A zero or negative count shows the "like" label instead of a number.
     */
    private void updateLikeCount() {
        int count = this.likeCount;
        if (count > 0) {
            this.likeNumView.setText(NumberFormatUtil.formatCount(count));
        } else {
            this.likeNumView.setText(this.context.getResources().getString(R.string.template_like));
        }
    }

    /**
     * Takes a finished view from the pool or builds one with a random choice of two animations.
     * The view is centred horizontally on x with its top a fixed margin above y, added to the
     * control layout and played.
     */
    private void showDoubleClickLikeAnim(int x, int y) {
        LottieAnimationView view;
        if (this.likeAnimViewPool.size() > 0) {
            view = this.likeAnimViewPool.remove(0);
        } else {
            view = new LottieAnimationView(this.context);
            if (this.random == null) {
                this.random = new Random();
            }
            if (this.random.nextBoolean()) {
                view.setAnimation(R.raw.template_double_click_like);
            } else {
                view.setAnimation(R.raw.template_double_click_like2);
            }
            view.setImageAssetsFolder("lottie/");
            LottieAnimationView animView = view;
            // Only new views get this listener, and it stays with them. Each run's end removes the
            // view and returns it to the pool.
            view.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    TemplatePlayViewHolder.this.controlLayoutView.removeView(animView);
                    TemplatePlayViewHolder.this.likeAnimViewPool.add(animView);
                }

                @Override
                public void onAnimationCancel(Animator animator) {}

                @Override
                public void onAnimationRepeat(Animator animator) {}

                @Override
                public void onAnimationStart(Animator animator) {}
            });
        }
        int width = this.context.getResources()
                .getDimensionPixelOffset(R.dimen.template_play_double_like_anim_width);
        int height = this.context.getResources()
                .getDimensionPixelOffset(R.dimen.template_play_double_like_anim_height);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.topMargin = y
                - this.context.getResources().getDimensionPixelOffset(R.dimen.template_play_double_like_anim_margin_top);
        params.leftMargin = x - width / 2;
        this.controlLayoutView.addView(view, params);
        view.playAnimation();
    }

    /**
     * Event name for download reports, chosen by autoDownload.
     */
    private String getDownloadEvent() {
        if (this.autoDownload) {
            return "auto_download";
        }
        return "download";
    }

    /**
     * Two stages: the timeline file is fetched into the cache directory (cache path plus
     * timelineContent), then parsed and handed to the provider, whose callbacks come back through
     * ResourceDownloadListener.
     */
    private void downloadTemplate(String timelineContent, int position) {
        this.downloadCanceled = false;
        File templateFile = new File(FileUtil.getCacheDirPath() + timelineContent);
        Debugger.logDebug("TemplatePlayViewHolder", "downloadTemplate timelineContent:" + timelineContent);
        this.downloadStartTime = System.currentTimeMillis();
        this.downloading = true;
        this.downloadDisposable = CommonRepository.getInstance().downloadFile(timelineContent, templateFile.getAbsolutePath(),
                new DownloadFileListener() {
            @Override
            public void onSuccess(String path) {
                ResourceDownloadInfo info = TemplatePlayViewHolder.this.buildResourceDownloadInfo(templateFile, position);
                // A file that cannot be parsed ends the attempt without a callback or report.
                if (info == null) {
                    TemplatePlayViewHolder.this.downloading = false;
                    return;
                }
                ((TemplatePlayActivity) TemplatePlayViewHolder.this.context).getResourceProvider()
                        .download(info, new ResourceDownloadListener(TemplatePlayViewHolder.this));
            }

            @Override
            public void onFailure(String message) {
                Debugger.logError("TemplatePlayViewHolder", "downloadTemplate msg:" + message);
                if (TemplatePlayViewHolder.this.downloadCanceled) {
                    return;
                }
                ((TemplatePlayActivity) TemplatePlayViewHolder.this.context)
                        .reportClickEvent(TemplatePlayViewHolder.this.getDownloadEvent(), "", "", "", "", "", "",
                        String.valueOf(TemplatePlayViewHolder.this.mediaPlayer == null ? ""
                        : Long.valueOf(TemplatePlayViewHolder.this.mediaPlayer.getCurrentPosition())),
                        TemplatePlayViewHolder.this.downloadState,
                        String.valueOf(((TemplatePlayActivity) TemplatePlayViewHolder.this.context).getSavedPage()),
                        TemplatePlayViewHolder.this.resourceState, TemplatePlayViewHolder.this.liked, "fail",
                        String.valueOf(System.currentTimeMillis() - TemplatePlayViewHolder.this.downloadStartTime), "",
                        position, TemplatePlayViewHolder.this.videoFeedVO.getFeedId(), "", "", "", "", "", "", "");
                // The failure is handed to the listener through the handler, so onFail runs on the
                // handler's thread; the report above runs on the callback's own thread.
                TemplatePlayViewHolder.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (TemplatePlayViewHolder.this.resourceDownloadListener != null) {
                            TemplatePlayViewHolder.this.resourceDownloadListener.onFail(message);
                        }
                    }
                });
                TemplatePlayViewHolder.this.downloading = false;
            }

            @Override
            public void onProgress(int progress) {}
        });
    }

    /**
     * Provider failure: clears downloading, notifies the listener, then reports with the elapsed
     * time.
     */
    private void onResourceDownloadFail(String message) {
        if (this.downloadCanceled) {
            return;
        }
        this.downloading = false;
        IResourceDownloadListener<ITimeline> listener = this.resourceDownloadListener;
        if (listener != null) {
            listener.onFail(message);
        }
        TemplatePlayActivity activity = (TemplatePlayActivity) this.context;
        String event = getDownloadEvent();
        IMediaPlayer<TextureView> player = this.mediaPlayer;
        activity.reportClickEvent(event, "", "", "", "", "", "", String.valueOf(player == null ? "" : Long.valueOf(player.getCurrentPosition())),
                this.downloadState, String.valueOf(((TemplatePlayActivity) this.context).getSavedPage()), this.resourceState,
                this.liked, "fail", String.valueOf(System.currentTimeMillis() - this.downloadStartTime), "",
                ((TemplatePlayActivity) this.context).getCurrentPosition(), this.videoFeedVO.getFeedId(),
                "", "", "", "", "", "", "");
    }

    /**
     * Provider success: the listener runs before the report, so a downloadState set to "1" by
     * onSuccess is what gets reported.
     */
    private void onResourceDownloadSuccess(ResourceDownloadResult result) {
        if (this.downloadCanceled) {
            return;
        }
        this.downloading = false;
        IResourceDownloadListener<ITimeline> listener = this.resourceDownloadListener;
        if (listener != null) {
            listener.onSuccess(result);
        }
        TemplatePlayActivity activity = (TemplatePlayActivity) this.context;
        String event = getDownloadEvent();
        IMediaPlayer<TextureView> player = this.mediaPlayer;
        activity.reportClickEvent(event, "", "", "", "", "", "", String.valueOf(player == null ? "" : Long.valueOf(player.getCurrentPosition())),
                this.downloadState, String.valueOf(((TemplatePlayActivity) this.context).getSavedPage()), this.resourceState,
                this.liked, "success", String.valueOf(System.currentTimeMillis() - this.downloadStartTime), "",
                ((TemplatePlayActivity) this.context).getCurrentPosition(), this.videoFeedVO.getFeedId(),
                "", "", "", "", "", "", "");
    }

    /**
     * Reuses one dialog. Retry works only when connected, and otherwise shows a toast and keeps
     * the dialog open.
     */
    private void showRetryNetworkDialog() {
        if (this.retryDialog == null) {
            this.retryDialog = CustomAlertDialog.createProgressDialog(this.context);
        }
        this.retryDialog.setCanceledOnTouchOutside(false);
        this.retryDialog.setTitle(R.string.retry_network);
        this.retryDialog.setProgressVisible(false);
        this.retryDialog.setPositiveButton(R.string.compile_video_fail_tips_retry_button_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (NetworkUtils.isConnected(TemplatePlayViewHolder.this.context)) {
                    TemplatePlayViewHolder.this.retryDialog.dismiss();
                    TemplatePlayViewHolder.this.retryUse();
                } else {
                    ScreenUtils.showToast(TemplatePlayViewHolder.this.context,
                            TemplatePlayViewHolder.this.context.getResources()
                            .getString(R.string.template_operation_no_network));
                }
            }
        }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TemplatePlayViewHolder.this.retryDialog.dismiss();
            }
        });
        this.retryDialog.show();
    }

    /**
     * Fetches the same file as downloadTemplate when a page starts, to learn whether the provider
     * already holds the resources. Failures are silent and downloading is not set.
     */
    private void preloadTemplate(String timelineContent, int position) {
        File templateFile = new File(FileUtil.getCacheDirPath() + timelineContent);
        this.preloadDisposable = CommonRepository.getInstance().downloadFile(timelineContent, templateFile.getAbsolutePath(),
                new DownloadFileListener() {
            @Override
            public void onSuccess(String path) {
                ResourceDownloadInfo info = TemplatePlayViewHolder.this.buildResourceDownloadInfo(templateFile, position);
                if (info == null) {
                    return;
                }
                if (((TemplatePlayActivity) TemplatePlayViewHolder.this.context).getResourceProvider().isDownloaded(info)) {
                    TemplatePlayViewHolder.this.downloadState = "3";
                } else {
                    TemplatePlayViewHolder.this.downloadState = "1";
                }
            }

            @Override
            public void onProgress(int progress) {}

            @Override
            public void onFailure(String message) {}
        });
    }

    /**
     * Parses the file with the engine's Gson into an ITimeline. A JsonSyntaxException retries
     * through parseTimelineFallback, and any other failure returns null. position must index
     * videoFeedList, whose item supplies the URLs and editable clips.
     */
    private ResourceDownloadInfo<ITimeline> buildResourceDownloadInfo(File file, int position) {
        StringBuilder builder = new StringBuilder();
        InputStreamReader reader = null;
        ITimeline timeline;
        try {
            reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            timeline = EditorEngineGlobalContext.getInstance().getGson().fromJson(reader, ITimeline.class);
        } catch (Exception e) {
            Debugger.logError("TemplatePlayViewHolder", e.getMessage());
            timeline = null;
            if (e instanceof JsonSyntaxException) {
                // The fallback reopens the file itself; the reader passed here is only a
                // placeholder it overwrites.
                timeline = parseTimelineFallback(null, reader, null, builder, file);
            }
        } finally {
            Utils.closeQuietly(reader);
        }
        if (timeline == null) {
            Debugger.logError("TemplatePlayViewHolder", "downloadNormalReal timeline == null");
            return null;
        }
        ResourceDownloadInfo info = new ResourceDownloadInfo<>();
        VideoFeedVO vo = this.videoFeedList.get(position);
        Debugger.logDebug("TemplatePlayViewHolder", "downloadNormalReal getResourceUrl" + vo.getResourceUrl());
        info.timeline = timeline;
        info.feed = vo;
        info.resourceUrl = vo.getResourceUrl();
        info.videoFileUrl = vo.getVideoFileUrl();
        info.isFromCamera = "from_make_camera_video".equals(this.from);
        info.feedId = vo.getFeedId();
        info.editableClipInfos = JsonUtil.fromJsonType(vo.getEditableClip(), new TypeToken<ArrayList<EditableClipInfo>>() {});
        return info;
    }

    /**
     * Parses the timeline again after dropping the compound caption text maps from the caption list.
     */
    private ITimeline parseTimelineFallback(ITimeline timeline, InputStreamReader reader, BufferedReader bufferedReader,
            StringBuilder builder, File file) {
        // Lines are joined without separators, which keeps the JSON valid.
        InputStreamReader fileReader = reader;
        BufferedReader lineReader = bufferedReader;
        try {
            fileReader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            lineReader = new BufferedReader(fileReader);
            while (true) {
                String line = lineReader.readLine();
                if (line == null) {
                    break;
                }
                builder.append(line);
            }
            JSONObject object = new JSONObject(builder.toString());
            // A missing caption list throws, is logged, and leaves the timeline argument (null
            // here) as the result.
            JSONArray jsonArray = object.getJSONArray("mCaptionList");
            if (jsonArray != null) {
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    jsonArray.getJSONObject(i).remove("mCompoundCaptionTextMap");
                }
            }
            timeline = EditorEngineGlobalContext.getInstance().getGson().fromJson(object.toString(), ITimeline.class);
        } catch (Exception e) {
            Debugger.logDebug("TemplatePlayViewHolder", e.getMessage());
        } finally {
            Utils.closeQuietly(fileReader);
            Utils.closeQuietly(lineReader);
            Debugger.logDebug("TemplatePlayViewHolder", "onNumberFormatExceptionProcess finally,");
        }
        return timeline;
    }

    /**
     * Replacing any pending message coalesces state changes within 50 ms into one keep-screen-on
     * check.
     */
    private void scheduleScreenFlag() {
        Handler screenHandler = this.handler;
        if (screenHandler != null) {
            screenHandler.removeMessages(1);
            this.handler.sendEmptyMessageDelayed(1, 50L);
        }
    }

    /**
     * "interrupted" and a duration are sent only while a download is running. Otherwise both
     * fields are empty.
     */
    public void reportDownloadInterrupt(String event) {
        updatePlayStatistics();
        boolean isDownloading = this.downloading;
        String empty = "";
        String downloadTime;
        if (isDownloading) {
            downloadTime = String.valueOf(System.currentTimeMillis() - this.downloadStartTime);
        } else {
            downloadTime = "";
        }
        TemplatePlayActivity activity = (TemplatePlayActivity) this.context;
        IMediaPlayer<TextureView> player = this.mediaPlayer;
        activity.reportClickEvent(event, "", "", "", "", "", "", String.valueOf(player == null ? "" : Long.valueOf(player.getCurrentPosition())),
                this.downloadState, String.valueOf(((TemplatePlayActivity) this.context).getSavedPage()), this.resourceState,
                this.liked, !TextUtils.isEmpty(downloadTime) ? "interrupted" : empty, "", downloadTime, this.itemPosition,
                this.videoFeedVO.getFeedId(), "", "", "", "", this.firstPlaySuccess ? "true" : "false", "", "");
    }

    /**
     * Snapshots position and duration and pushes progress, duration and play time to
     * CommonStatisticsKey. For example, 15,000 of 60,000 with savedPage 0 gives "0.250". Any
     * completed loop gives "1", and a zero duration gives "0".
     */
    private void updatePlayStatistics() {
        IMediaPlayer<TextureView> player = this.mediaPlayer;
        if (player == null) {
            return;
        }
        this.playPosition = player.getCurrentPosition();
        this.playDuration = this.mediaPlayer.getDuration();
        DecimalFormat format = new DecimalFormat("0.000");
        if (this.playDuration > 0L && ((TemplatePlayActivity) this.context).getSavedPage() == 0) {
            this.playProgress = format.format((float) this.playPosition / this.playDuration);
        } else if (((TemplatePlayActivity) this.context).getSavedPage() > 0) {
            this.playProgress = "1";
        } else {
            this.playProgress = "0";
        }
        this.statisticsTime = System.currentTimeMillis();
        CommonStatisticsKey.getInstance().setPlayProgress(this.playProgress);
        CommonStatisticsKey.getInstance().setVideoDuration(String.valueOf(this.playDuration));
        long playStartTime = ((TemplatePlayActivity) this.context).getPlayStartTime();
        if (playStartTime == 0L) {
            CommonStatisticsKey.getInstance().setPlayTime(String.valueOf(0));
        } else {
            // For example, start 1,000, now 31,000 and 5,000 paused give 25,000. A start of 0
            // (reset by playVideo, not yet set again) reports 0.
            CommonStatisticsKey.getInstance().setPlayTime(String.valueOf(this.statisticsTime - playStartTime - this.pausedDuration));
        }
    }

    /**
     * Stops both the user download and the preload. Callbacks already delivered are not undone.
     */
    public void cancelDownload() {
        Disposable download = this.downloadDisposable;
        if (download != null && !download.isDisposed()) {
            this.downloadDisposable.dispose();
        }
        Disposable preload = this.preloadDisposable;
        if (preload != null && !preload.isDisposed()) {
            this.preloadDisposable.dispose();
        }
    }

    /**
     * Reports the time since the activity's pause time as a home-out duration, plus a click event
     * with the same fallback for loading time as playVideo.
     */
    public void reportHomeOut() {
        updatePlayStatistics();
        long duration = System.currentTimeMillis() - ((TemplatePlayActivity) this.context).getPauseTime();
        if (this.videoFeedVO != null) {
            ((TemplatePlayActivity) this.context)
                    .reportDurationEvent(this.type == 0 ? "template_page" : "tutorial_page", this.videoFeedVO.getFeedId(),
                    "home_out", String.valueOf(duration), this.downloadState);
            TemplatePlayActivity activity = (TemplatePlayActivity) this.context;
            IMediaPlayer<TextureView> player = this.mediaPlayer;
            String currentPosition = String.valueOf(player == null ? "" : Long.valueOf(player.getCurrentPosition()));
            String state = this.downloadState;
            String savedPage = String.valueOf(((TemplatePlayActivity) this.context).getSavedPage());
            String resState = this.resourceState;
            boolean isLiked = this.liked;
            long loadingTime = this.firstLoadingTime;
            activity.reportClickEvent("home_out", "", "", "", "", "", "", currentPosition, state, savedPage, resState, isLiked,
                    String.valueOf(loadingTime <= 0L
                    ? System.currentTimeMillis() - ((TemplatePlayActivity) this.context).getPauseTime() : loadingTime),
                    this.firstPlaySuccess ? "true" : "false");
        }
    }

    /**
     * Runs three infinite one-second animators together: the circle fades out while it grows from
     * 0 to full size. A tip appears at the use button and does not close on outside touches.
     */
    public void showUseTemplateGuide() {
        View circleView = this.guideCircleView;
        if (circleView != null) {
            circleView.setVisibility(View.VISIBLE);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this.guideCircleView, "alpha", new float[]{1.0F, 0.0F});
            alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            alphaAnimator.setRepeatMode(ObjectAnimator.RESTART);
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this.guideCircleView, "scaleX", new float[]{0.0F, 1.0F});
            scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            scaleXAnimator.setRepeatMode(ObjectAnimator.RESTART);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this.guideCircleView, "scaleY", new float[]{0.0F, 1.0F});
            scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            scaleYAnimator.setRepeatMode(ObjectAnimator.RESTART);
            this.guideAnimatorSet = new AnimatorSet();
            this.guideAnimatorSet.setDuration(1000L);
            this.guideAnimatorSet.playTogether(alphaAnimator, scaleXAnimator, scaleYAnimator);
            this.guideAnimatorSet.start();
            this.guidePopTipView = new NearPopTipView(((TemplatePlayActivity) this.context).getWindow(), 1);
            this.guidePopTipView.setContent(this.context.getResources().getString(R.string.same_template_guide_use_template_tip));
            this.guidePopTipView.showAtView(this.useTemplateButton);
            this.guidePopTipView.setDismissOnTouchOutside(false);
        }
    }

    /**
     * Rebuilds the guide only if it is showing.
     */
    public void refreshUseTemplateGuide() {
        View circleView = this.guideCircleView;
        if (circleView != null && circleView.getVisibility() == View.VISIBLE) {
            hideUseTemplateGuide();
            showUseTemplateGuide();
        }
    }

    /**
     * Acts only while the animation runs. If it has stopped, the circle and tip are left as they
     * are.
     */
    public void hideUseTemplateGuide() {
        AnimatorSet animatorSet = this.guideAnimatorSet;
        if (animatorSet != null && animatorSet.isRunning()) {
            this.guideAnimatorSet.cancel();
            View circleView = this.guideCircleView;
            if (circleView != null) {
                circleView.setVisibility(View.GONE);
            }
            NearPopTipView popTipView = this.guidePopTipView;
            if (popTipView != null) {
                popTipView.dismiss();
            }
        }
    }

    public void setOnEventListener(OnEventListener onEventListener) {
        this.onEventListener = onEventListener;
    }

    public void setOnTemplateNeedNewerVersionApkListener(OnTemplateNeedNewerVersionApkListener listener) {
        this.needNewerVersionApkListener = listener;
    }

    /**
     * Hidden means INVISIBLE, not GONE, so the layout keeps its space, and the entry is disabled
     * as well as unclickable.
     */
    public void setMatchVisible(boolean visible) {
        if (visible) {
            this.matchLayout.setVisibility(View.VISIBLE);
            this.matchLayout.setEnabled(true);
            this.matchLayout.setClickable(true);
        } else {
            this.matchLayout.setVisibility(View.INVISIBLE);
            this.matchLayout.setEnabled(false);
            this.matchLayout.setClickable(false);
        }
    }

    public View getIvStartMatch() {
        return this.matchView;
    }

    public void dismissSnackBar() {
        NearSnackBar bar = this.snackBar;
        if (bar != null) {
            bar.dismiss();
        }
    }

    /**
     * Reloads the music icon only when the event concerns this holder's feed.
     */
    public void refreshMusicCollectState(String feedId) {
        VideoFeedVO vo = this.videoFeedVO;
        if (vo != null && TextUtils.equals(vo.getFeedId(), feedId)) {
            loadMusicCollectState();
        }
    }

    /**
     * Called from checkTemplateAvailable for a positive material status other than 89.
     */
    public interface OnTemplateNeedNewerVersionApkListener {
        void onNeedNewerVersion(String tabId, String feedId);
    }

    /**
     * onPlayPrepared fires on every onPlaying, and onLikeChanged after each like toggle from a tap
     * or double tap.
     */
    public interface OnEventListener {
        void onPlayPrepared();

        void onLikeChanged(VideoFeedVO videoFeedVO, boolean liked);
    }

    /**
     * Holds the holder weakly, so a running provider download does not keep it alive. Progress
     * goes to resourceDownloadListener; success and failure go to the holder methods, which check
     * downloadCanceled.
     */
    private static class ResourceDownloadListener implements IResourceDownloadListener {
        private WeakReference<TemplatePlayViewHolder> holderReference;

        private ResourceDownloadListener(TemplatePlayViewHolder holder) {
            this.holderReference = new WeakReference<>(holder);
        }

        @Override
        public void onProgress(int progress) {
            WeakReference<TemplatePlayViewHolder> reference = this.holderReference;
            if (reference != null && reference.get() != null && this.holderReference.get().resourceDownloadListener != null) {
                this.holderReference.get().resourceDownloadListener.onProgress(progress);
            }
        }

        @Override
        public void onSuccess(ResourceDownloadResult result) {
            WeakReference<TemplatePlayViewHolder> reference = this.holderReference;
            if (reference != null && reference.get() != null) {
                this.holderReference.get().onResourceDownloadSuccess(result);
            }
        }

        @Override
        public void onFail(String message) {
            WeakReference<TemplatePlayViewHolder> reference = this.holderReference;
            if (reference != null && reference.get() != null) {
                this.holderReference.get().onResourceDownloadFail(message);
            }
            // Logged even when the holder is gone and nothing else is notified.
            Debugger.logError("TemplatePlayViewHolder", "onResourceUpdateFail:" + message);
        }
    }

    /**
     * Non-static, so it reads and updates the holder's fields. It shows the mobile-data toast and
     * stores the shown flag on every mobile connection except the first broadcast after
     * registration.
     */
    public class NetWorkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "connectivity" is the Context.CONNECTIVITY_SERVICE name. Without that service the
            // broadcast is ignored, firstNetworkChange included.
            if ((ConnectivityManager) context.getSystemService("connectivity") == null) {
                return;
            }
            if (NetworkUtils.isMobileConnected(TemplatePlayViewHolder.this.context)
                    && !TemplatePlayViewHolder.this.firstNetworkChange) {
                ScreenUtils.showToast(TemplatePlayViewHolder.this.context,
                        TemplatePlayViewHolder.this.context.getResources().getString(R.string.page_using_data_network_tips));
                VideoUtils.saveBoolean(TemplatePlayViewHolder.this.context, "has_show_not_wifi_toast", true);
            }
            TemplatePlayViewHolder.this.firstNetworkChange = false;
        }
    }
}
