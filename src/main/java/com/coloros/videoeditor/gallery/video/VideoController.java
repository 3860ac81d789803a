/*
 * Drives an on-screen playback controller for a CustomVideoView. It binds a play/pause button, a
 * seek bar, time labels, a center play image and optional guide buttons from a root view, then
 * routes touch, key, seek-bar and MediaPlayer callbacks into playback actions. A Handler queues
 * the deferred work: a progress refresh every 500 ms while the controller is showing and the video
 * plays, auto-hide after a timeout, a reset after completion, and a debounced keep-screen-on
 * update. The mode passed to initialize selects per-mode behavior. initialize must run before the
 * show, hide and toggle methods, because they dereference the views it binds.
 */
package com.coloros.videoeditor.gallery.video;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.coloros.common.ui.BubbleSeekBar;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.gallery.R;
import com.coloros.videoeditor.gallery.timeline.MaterialPreviewAdapter;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

/**
 * The {@link VideoController} is designed to display the media controller of video,
 * and manage the actions for play, pause, stop, resume, and on/off display.
 */
public class VideoController implements View.OnAttachStateChangeListener, LifecycleObserver {

    /**
     * Tag passed to every Debugger log call in this class.
     */
    private static final String TAG = "VideoController";
    /**
     * Handler message codes; MSG_HIDE_DELAY_TIME is instead a delay in milliseconds, used as the
     * usual auto-hide timeout.
     */
    private static final int MSG_HIDE = 1;
    private static final int MSG_UPDATE_PROGRESS = 2;
    private static final int MSG_UPDATE_WINDOWFLAGS = 7;
    private static final int MSG_RESET_PLAYBACK = 5;
    private static final int MSG_HIDE_CONTROLLER = 6;
    private static final int MSG_HIDE_DELAY_TIME = 3000;
    /**
     * Handled the same as MSG_HIDE_CONTROLLER: both simply hide the controller.
     */
    private static final int SYSTEM_UI_CHANGE = 4;
    /**
     * Used by formatTime when the duration has an hour part, e.g. 3,725,000 ms gives "1:02:05";
     * durations under an hour use the two-field form, e.g. 65,000 ms gives "01:05".
     */
    private static final String TIME_STRING_WITH_HOURS = "%d:%02d:%02d";
    private static final String TIME_STRING_WITHOUT_HOURS = "%02d:%02d";

    /**
     * Mini preview keeps the control layout visible on hide, hides the turn button, toggles
     * playback on single tap and releases the player on pause.
     */
    private static final int MODE_MINI_PREVIEW = 1;

    /**
     * Mode with the guide buttons for creating a video.
     */
    private static final int MODE_ALL_ORIENTATION_MODE = 2;

    /**
     * Landscape mode wires the center play image and auto-starts on prepare, like the
     * all-orientation mode.
     */
    private static final int MODE_LANDSCAPE_MODE = 4;
    /**
     * Interval in milliseconds between progress refreshes while playing.
     */
    private static final int LOAD_PROGRESS_TIME = 500;
    /**
     * Starts true because bindViews makes the control layout visible right away.
     */
    private boolean showing = true;
    private BubbleSeekBar seekBar;
    private View controlLayout;
    private LinearLayout guideButton;
    private LinearLayout guideAiCreateButton;
    private LinearLayout guideManualCreateButton;
    private TextView aiCreateText;
    private TextView manualCreateText;
    private TextView currentTimeText;
    private TextView durationText;
    private CustomVideoView videoView;
    private GestureDetector gestureDetector;
    private View rootView;
    private ImageButton turnButton;
    private ImageView centerPlayImage;
    /**
     * Set by initialize and cleared by onPause, so a prepare that completes after the host paused
     * does not auto-start playback.
     */
    private boolean resumeOnPrepare = false;
    /**
     * Updated on every progress refresh and in onPause; onResume seeks back to it only in
     * all-orientation mode.
     */
    private int savedPosition = 0;
    /**
     * While true, updateProgress returns 0 without touching the views and the progress loop stops
     * rescheduling itself.
     */
    private boolean userSeeking;
    /**
     * Shared buffer behind formatter; formatTime empties it before each use.
     */
    private StringBuilder formatBuilder;
    private Formatter formatter;
    private Context context;
    private static final int PLAY_STATE_IDEL = -1;
    private static final int PLAY_STATE_PLAYING = 1;
    private static final int PLAY_STATE_PAUSE = 2;
    private static final int PLAY_STATE_COMPLETED = 4;
    /**
     * Written by togglePlayPause, the center play click and completion; togglePlayPause derives
     * its return value from it rather than from the player.
     */
    private int playState = PLAY_STATE_IDEL;
    private Uri videoUri = null;
    /**
     * When true, the video view stays at alpha 0 until the player reports that rendering started.
     */
    private boolean initGone = false;
    private MaterialPreviewAdapter.OnPreviewViewOperationListener previewListener;
    private int mode;

    /**
     * Held weakly so the controller does not keep the listener alive; in mini preview mode the
     * prepared callback dereferences this reference, so setCallPreparedListener must be called
     * before the video prepares.
     */
    private WeakReference<CallPreparedListener> preparedListenerRef;

    /**
     * A prepared listener used to notify users when the video already prepared for play.
     */
    public interface CallPreparedListener {
        /**
         * Prepare is ready.
         */
        void onReady();
    }

    /**
     * A guide click listener used to notify users when the guide button clicked.
     */
    public interface OnVideoGuideClickListener {
        /**
         * onAiCreateClick
         */
        void onAiCreateClick();

        /**
         * onManualCreateClick
         */
        void onManualCreateClick();
    }
    /**
     * May be null, in which case guide button clicks do nothing.
     */
    private OnVideoGuideClickListener guideClickListener;

    /**
     * Construct of video controller with {@link Context}
     * @param context the context of activity.
     */
    public VideoController(Context context) {
        // Only stores the context; it must be an Activity, because release and the window-flag
        // message cast it to get the Window.
        this.context = context;
    }

    /**
     * callPreparedListener listener to check if the video ready to play
     * @param callPreparedListener the listener, held weakly.
     */
    public void setCallPreparedListener(CallPreparedListener callPreparedListener) {
        preparedListenerRef = new WeakReference<>(callPreparedListener);
    }


    /**
     * Initialize with {@link CustomVideoView}, {@link View} root and {@link Uri} of the video.
     * @param view the {@link CustomVideoView}
     * @param rootView the rootView which displays controller buttons
     * @param uri the uri of the video
     * @param type the type of video to play
     * @param initGone is the view initGone or not
     */
    public void initialize(CustomVideoView view, View rootView, Uri uri, int type,
                           boolean initGone) {
        // Views are bound before setVideoUri runs, because setVideoUri enables controls and
        // updates the play button icon, and the icon update dereferences turnButton.
        Debugger.logDebug(TAG, "init");
        this.videoView = view;
        this.rootView = rootView;
        // Lets onViewAttachedToWindow re-apply the hidden alpha whenever the video view is
        // attached again.
        videoView.addOnAttachStateChangeListener(this);
        mode = type;
        this.initGone = initGone;
        // Every touch on the root goes through the gesture detector built below; key events go to
        // keyListener.
        this.rootView.setOnTouchListener(touchListener);
        this.rootView.setOnKeyListener(keyListener);
        bindViews(this.rootView);
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setOnDoubleTapListener(doubleTapListener);
        // Lets the first prepare auto-start playback in all-orientation or landscape mode.
        resumeOnPrepare = true;
        setVideoUri(uri);
    }

    /**
     * Looks up the controller views by id. The guide buttons exist only in all-orientation mode,
     * and their labels are resolved by string name in the context's package rather than through R.
     */
    private void bindViews(View root) {
        if (mode == MODE_ALL_ORIENTATION_MODE) {
            guideButton = root.findViewById(R.id.ll_video_guide_button);
            if (guideButton.getVisibility() != View.VISIBLE) {
                guideButton.setVisibility(View.VISIBLE);
            }
            guideAiCreateButton = root.findViewById(R.id.ll_video_guide_button_ai_create);
            guideManualCreateButton = root.findViewById(R.id.ll_video_guide_button_manual_create);
            aiCreateText = root.findViewById(R.id.tv_video_guide_ai_create);
            int aiStringId = context.getResources().getIdentifier("main_page_intelligent_into_video",
                    "string", context.getPackageName());
            aiCreateText.setText(aiStringId);
            manualCreateText = root.findViewById(R.id.tv_video_guide_manual_create);
            int manualStringId = context.getResources().getIdentifier("main_page_manual_edit",
                    "string", context.getPackageName());
            manualCreateText.setText(manualStringId);

            guideAiCreateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (guideClickListener != null) {
                        guideClickListener.onAiCreateClick();
                    }
                }
            });

            guideManualCreateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (guideClickListener != null) {
                        guideClickListener.onManualCreateClick();
                    }
                }
            });
        }

        controlLayout = root.findViewById(R.id.control_layout);
        turnButton = root.findViewById(R.id.btn_main_page_video_turn);
        // turnButton is looked up optionally here; in mini preview mode it starts gone and
        // playback is driven by taps instead.
        if (turnButton != null) {
            turnButton.requestFocus();
            turnButton.setOnClickListener(playClickListener);
            if (mode == MODE_MINI_PREVIEW) {
                turnButton.setVisibility(View.GONE);
            }
        }
        seekBar = root.findViewById(R.id.main_page_progressbar);
        centerPlayImage = root.findViewById(R.id.center_play_image);
        // The center image starts gone in all three known modes. Only landscape and mini preview
        // attach its click listener and reset the seek bar to 0.
        if (mode == MODE_ALL_ORIENTATION_MODE) {
            centerPlayImage.setVisibility(View.GONE);
        } else if (mode == MODE_LANDSCAPE_MODE  || mode == MODE_MINI_PREVIEW) {
            centerPlayImage.setVisibility(View.GONE);
            centerPlayImage.setOnClickListener(centerPlayClickListener);
            seekBar.setProgress(0);
        }
        // Shown at start to match the initial showing value of true.
        controlLayout.setVisibility(View.VISIBLE);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        currentTimeText = root.findViewById(R.id.main_page_video_current_time);
        durationText = root.findViewById(R.id.main_page_video_duration);

        // Formats times with the default locale's digits.
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
    }

    /**
     * Sets the listener notified of preview operations and head layout visibility changes.
     * @param listener the {@link MaterialPreviewAdapter.OnPreviewViewOperationListener}
     */
    public void setPreviewListener(MaterialPreviewAdapter.OnPreviewViewOperationListener listener) {
        previewListener = listener;
    }

    /**
     * Registers the completion, prepared and info listeners before setting the URI, so callbacks
     * from the new source reach this controller. Controls stay disabled until onPrepared enables
     * them.
     */
    private void setVideoUri(Uri uri) {
        if (videoView == null) {
            return;
        }
        videoUri = uri;
        Debugger.logDebug(TAG, "setVideoView,videoUri: " + videoUri);
        videoView.setOnCompletionListener(completionListener);
        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnInfoListener(infoListener);
        videoView.setVideoURI(videoUri);
        // Hides the view so the first frames stay invisible until MEDIA_INFO_VIDEO_RENDERING_START
        // restores alpha to 1.
        if (initGone) {
            videoView.setAlpha(0.0f);
        }
        setControlsEnabled(false);
        updatePlayButton();
    }

    /**
     * Show the controller on screen without a hide timeout.
     */
    public void showPersistent() {
        // A timeout of 0 schedules no hide and also leaves any MSG_HIDE posted by an earlier call
        // in the queue, so that earlier hide still fires.
        showWithTimeout(0);
    }

    /**
     * Only ever disables the turn button, never re-enables it. The catch keeps the button enabled
     * when canPause() cannot be linked at runtime.
     */
    private void updatePauseState() {
        try {
            if (turnButton != null && videoView != null && !videoView.canPause()) {
                turnButton.setEnabled(false);
            }
        } catch (IncompatibleClassChangeError ex) {
            // Keep the button enabled when canPause() is unavailable.
        }
    }

    /**
     * Show the controller on screen. While the center play image is gone it
     * goes away automatically after the given timeout; 0 keeps it shown.
     * @param timeout the delay in milliseconds before hiding the controller.
     */
    public void showWithTimeout(int timeout) {
        // Refreshes the progress views at once, then posts MSG_UPDATE_PROGRESS to start the
        // refresh loop. The loop keeps going only while the controller is showing and the video
        // plays.
        Debugger.logDebug(TAG, "show, mShowing :" + isShowing());
        showing = true;
        updateProgress();
        turnButton.requestFocus();
        updatePauseState();
        updatePlayButton();
        if (previewListener != null) {
            previewListener.setHeadLayoutVisibility(true);
        }

        if (controlLayout.getVisibility() != View.VISIBLE) {
            controlLayout.setVisibility(View.VISIBLE);
        }
        if (mode == MODE_ALL_ORIENTATION_MODE) {
            if (guideButton != null && guideButton.getVisibility() != View.VISIBLE) {
                guideButton.setVisibility(View.VISIBLE);
            }
        }
        handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);

        // Auto-hide is scheduled only while the center play image is gone; with it visible the
        // controller stays up. Example: showWithTimeout(3000) with the image gone drops any
        // pending MSG_HIDE and posts a new one 3000 ms later. The handler then hides only outside
        // all-orientation mode, or when the player is null or playing.
        if (centerPlayImage.getVisibility() == View.GONE) {
            Message msg = handler.obtainMessage(MSG_HIDE);
            if (timeout != 0) {
                handler.removeMessages(MSG_HIDE);
                handler.sendMessageDelayed(msg, timeout);
            }
        }
    }

    /**
     * Check if the mShowing is true.
     * @return true if the controller is showing
     */
    public boolean isShowing() {
        return showing;
    }

    /**
     * Hide the video controller
     */
    public void hide() {
        // Stops the progress loop first so no refresh runs against hidden views.
        Debugger.logDebug(TAG, "hide,mShowing :" + isShowing());
        showing = false;
        handler.removeMessages(MSG_UPDATE_PROGRESS);
        // Mini preview keeps the control layout on screen; only the flag and the head layout
        // change.
        if (null != controlLayout && mode != MODE_MINI_PREVIEW) {
            controlLayout.setVisibility(View.GONE);
        }
        if (mode == MODE_ALL_ORIENTATION_MODE) {
            if (guideButton != null && guideButton.getVisibility() != View.GONE) {
                guideButton.setVisibility(View.GONE);
            }
        }
        if (previewListener != null) {
            previewListener.setHeadLayoutVisibility(false);
        }
    }

    /**
     * onResume
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        Debugger.logDebug(TAG, "onResume, mPosition: " + savedPosition);
        // Only all-orientation mode restores the position saved in onPause; other modes keep the
        // player wherever it is.
        if (videoView != null && mode == MODE_ALL_ORIENTATION_MODE) {
            videoView.seekTo(savedPosition);
            updateProgress();
        }
    }

    /**
     * onPause.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        if (videoView != null) {
            // Mini preview frees the player entirely on pause. Other modes save the position,
            // pause, and leave the controller visible with no timeout.
            if (mode == MODE_MINI_PREVIEW) {
                onDestroy();
            } else {
                savedPosition = videoView.getCurrentPosition();
                videoView.pause();
                updatePlayButton();
                showPersistent();
            }
        }
        Debugger.logDebug(TAG, "onPause, mPosition: " + savedPosition);
        // Cleared on every pause, so a later prepare does not auto-start.
        resumeOnPrepare = false;
    }

    /**
     * onDestroy.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // After this, videoView and context are null. Queued handler messages then see the nulls:
        // the window-flag message returns early and updateProgress returns 0.
        if (videoView != null) {
            videoView.releasePlayer();
            videoView.removeOnAttachStateChangeListener(this);
        }
        videoView = null;
        context = null;
        Debugger.logDebug(TAG, "onDestroy");
    }

    /**
     * Start video playback, and show the controller's buttons.
     */
    public void startPlayback() {
        // A timeout of 0 keeps the controller showing until something hides it.
        startAndShow(0);
    }

    /**
     * Start and show.
     * @param timeout the time out
     */
    private void startAndShow(int timeout) {
        if (videoView != null) {
            videoView.start();
            showWithTimeout(timeout);
        }
    }

    /**
     * Reset video playback, and show the controller's buttons.
     */
    public void resetPlayback() {
        // Runs from the handler after completion. It resets the labels to the zero-time resource
        // and the duration, rewinds the bar and the player, and hides the controller.
        // All-orientation mode then re-shows the guide and control layouts.
        if (context != null) {
            currentTimeText.setText(context.getString(R.string.format_time));
            durationText.setText(formatTime(videoView.getDuration()));
        }
        seekBar.setProgress(0);
        turnButton.setImageResource(R.drawable.common_button_play);
        hide();
        if (mode == MODE_ALL_ORIENTATION_MODE) {
            if (guideButton != null && controlLayout != null) {
                guideButton.setVisibility(View.VISIBLE);
                controlLayout.setVisibility(View.VISIBLE);
            }
        }
        if (videoView != null) {
            videoView.seekTo(0);
        }

        // Other modes show the center play image and hide the turn button. Because the image is
        // now visible, the 3000 ms argument schedules no auto-hide.
        if (mode != MODE_ALL_ORIENTATION_MODE) {
            centerPlayImage.setVisibility(View.VISIBLE);
            turnButton.setVisibility(View.GONE);
            showWithTimeout(MSG_HIDE_DELAY_TIME);
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds using integer division. Trace for
     * 3,725,000: second=3725, seconds=5, min=62, minutes=2, hours=1, giving "1:02:05". A negative
     * input above -1000, such as -1, truncates to 0 and formats as "00:00".
     */
    private String formatTime(int duration) {
        final long second = duration / 1000L;
        final long seconds = second % 60L;
        final long min = second / 60L;
        final long minutes = min % 60L;
        final long hours = min / 60L;
        // Formatter appends to formatBuilder, so it must be emptied or the new time would follow
        // the previous one.
        formatBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format(TIME_STRING_WITH_HOURS,
                    hours, minutes, seconds).toString();
        } else {
            return formatter.format(TIME_STRING_WITHOUT_HOURS,
                    minutes, seconds).toString();
        }
    }

    /**
     * Reads the player's position and duration in milliseconds. The seek bar max is set to the
     * duration in onPrepared, so the position maps directly to the bar. The bar is skipped when
     * the duration is not positive, but the labels are still written.
     */
    private int updateProgress() {
        if (null == videoView || userSeeking) {
            return 0;
        }
        int position = videoView.getCurrentPosition();
        savedPosition = position;
        int duration = videoView.getDuration();

        if (seekBar != null) {
            if (duration > 0) {
                seekBar.setProgress(position);
            }
        }

        if (durationText != null) {
            durationText.setText(formatTime(duration));
        }
        if (currentTimeText != null) {
            currentTimeText.setText(formatTime(position));
        }

        return position;
    }

    /**
     * Update the play button's image by the playing state.
     */
    private void updatePlayButton() {
        // The icon follows the player's real isPlaying state, not playState.
        if (videoView != null && videoView.isPlaying()) {
            turnButton.setImageResource(R.drawable.common_button_pause);
        } else {
            turnButton.setImageResource(R.drawable.common_button_play);
        }
        updateWindowFlags();
    }

    /**
     * Update window flags for preventing the system from sleeping.
     */
    public void updateWindowFlags() {
        // Debounces the keep-screen-on update: calls within 50 ms of each other collapse into a
        // single message that reads the playing state when it runs.
        if (handler != null) {
            handler.removeMessages(MSG_UPDATE_WINDOWFLAGS);
            handler.sendEmptyMessageDelayed(MSG_UPDATE_WINDOWFLAGS, 50L);
        }
    }

    /**
     * Removes pending messages and clears the keep-screen-on flag.
     */
    public void release() {
        // Drops every pending message, including the hide, the progress loop and the reset. It
        // then clears keep-screen-on directly, since the window-flag message that would have done
        // it is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (context != null) {
            Window wd = ((Activity) context).getWindow();
            if (wd != null) {
                wd.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * togglePlayPause
     * @return true if playback is running afterwards
     */
    public boolean togglePlayPause() {
        // Pauses a playing video or starts a stopped one. It shows the center image on pause and
        // hides it on start, in mini preview only, and tells previewListener onPlayClick on pause
        // or onConfirm on start. The result comes from playState: with a null videoView the state
        // is unchanged, so after completion the call returns false.
        boolean result = false;
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
                setCenterPlayVisibility(View.VISIBLE);
                playState = PLAY_STATE_PAUSE;
                if (previewListener != null) {
                    previewListener.onPlayClick();
                }
            } else {
                videoView.start();
                setCenterPlayVisibility(View.GONE);
                playState = PLAY_STATE_PLAYING;
                if (previewListener != null) {
                    previewListener.onConfirm();
                }
            }
        }
        updatePlayButton();
        if (playState == PLAY_STATE_PLAYING) {
            result = true;
        }
        return result;
    }

    /**
     * Only mini preview lets play toggling change the center image; other modes manage it in reset
     * and click handlers.
     */
    private void setCenterPlayVisibility(int visibility) {
        if (mode == MODE_MINI_PREVIEW) {
            centerPlayImage.setVisibility(visibility);
        }
    }

    /**
     * Set video controller's buttons enable status.
     * @param enabled true if enabled, otherwise false
     */
    public void setControlsEnabled(boolean enabled) {
        if (turnButton != null) {
            turnButton.setEnabled(enabled);
        }

        if (seekBar != null) {
            seekBar.setEnabled(enabled);
        }
    }

    /**
     * occur when video play finished
     */
    public void onPlaybackCompleted() {
        // Posts the reset instead of running it inline, so resetPlayback runs from the handler
        // after the completion callback returns.
        playState = PLAY_STATE_COMPLETED;
        handler.sendEmptyMessage(MSG_RESET_PLAYBACK);
    }

    /**
     * onDown returns true so the touch listener consumes ACTION_DOWN and the view keeps receiving
     * the rest of the gesture, which tap and double-tap detection need.
     */
    private GestureDetector.OnGestureListener gestureListener =
            new GestureDetector.OnGestureListener() {
                @Override
                public boolean onDown(MotionEvent motionEvent) {
                    Debugger.logDebug(TAG, "onDown: mShowing: " + showing);
                    return true;
                }

                @Override
                public void onShowPress(MotionEvent motionEvent) {

                }

                @Override
                public boolean onSingleTapUp(MotionEvent motionEvent) {
                    return false;
                }

                @Override
                public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float distanceX,
                                        float distanceY) {
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent motionEvent) {

                }

                @Override
                public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float velocityX,
                                       float velocityY) {
                    return false;
                }
            };

    private GestureDetector.OnDoubleTapListener doubleTapListener =
            new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                    Debugger.logDebug(TAG, "onSingleTapUp: mShowing: " + showing);
                    // While showing, a confirmed tap whose raw coordinates fall inside
                    // controlLayout's left, top, right and bottom bounds is consumed with no
                    // action, leaving it to the controls there.
                    if (isShowing() && motionEvent.getRawX() > controlLayout.getLeft()
                            && motionEvent.getRawX() < controlLayout.getRight()
                            && motionEvent.getRawY() > controlLayout.getTop()
                            && motionEvent.getRawY() < controlLayout.getBottom()) {
                        return true;
                    }
                    // Mini preview toggles playback and keeps the controller up. Other modes
                    // toggle visibility: a playing video gets the 3000 ms auto-hide, a paused one
                    // stays shown.
                    if (mode == MODE_MINI_PREVIEW) {
                        if (videoView != null) {
                            togglePlayPause();
                            showPersistent();
                        }
                    } else {
                        if (isShowing()) {
                            hide();
                        } else {
                            if (videoView != null && videoView.isPlaying()) {
                                showWithTimeout(MSG_HIDE_DELAY_TIME);
                            } else {
                                showPersistent();
                            }
                        }
                    }
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent motionEvent) {
                    // Only all-orientation mode toggles playback on double tap; other modes still
                    // consume the event.
                    if (mode == MODE_ALL_ORIENTATION_MODE) {
                        togglePlayPause();
                        if (videoView != null && videoView.isPlaying()) {
                            showWithTimeout(MSG_HIDE_DELAY_TIME);
                        } else {
                            showPersistent();
                        }
                    }
                    return true;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent motionEvent) {
                    return false;
                }
            };

    private MediaPlayer.OnCompletionListener completionListener =
            new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    onPlaybackCompleted();
                }
            };

    private MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
            // The first rendered frame makes a video hidden by initGone visible.
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                Debugger.logDebug(TAG, "onInfo, rending start");
                if (videoView != null) {
                    videoView.setAlpha(1.0f);
                }
            }
            // Reports every info event as handled, whatever its code.
            return true;
        }
    };

    private MediaPlayer.OnPreparedListener preparedListener =
            new MediaPlayer.OnPreparedListener() {
                // Enables the controls and sizes the seek bar to the duration in milliseconds. It
                // then either auto-starts with a 3000 ms hide, in all-orientation or landscape
                // mode while resumeOnPrepare holds, or, in mini preview, tells the weakly held
                // listener that playback is ready.
                public void onPrepared(MediaPlayer mediaPlayer) {
                    Debugger.logDebug(TAG, "onPrepared, mp.getDuration() = "
                            + mediaPlayer.getDuration());
                    setControlsEnabled(true);
                    seekBar.setMax(mediaPlayer.getDuration());
                    updateProgress();
                    if (resumeOnPrepare
                            && (mode == MODE_ALL_ORIENTATION_MODE
                            || mode == MODE_LANDSCAPE_MODE)) {
                        startAndShow(MSG_HIDE_DELAY_TIME);
                    } else {
                        if (mode == MODE_MINI_PREVIEW && preparedListenerRef.get() != null) {
                            preparedListenerRef.get().onReady();
                        }
                    }
                }
            };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Consumption follows the detector, which depends on onDown returning true.
            if (gestureDetector.onTouchEvent(motionEvent)) {
                return true;
            }
            return false;
        }
    };

    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Acts only on the first down of a key press, ignoring repeats and key-up, but the
            // handled keys are still consumed on those events.
            boolean uniqueDown = event.getRepeatCount() == 0
                    && event.getAction() == KeyEvent.ACTION_DOWN;
            switch (keyCode) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_SPACE:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
                    if (uniqueDown) {
                        togglePlayPause();
                        showWithTimeout(MSG_HIDE_DELAY_TIME);
                        turnButton.requestFocus();
                    }
                    return true;
                }
                case KeyEvent.KEYCODE_MEDIA_PLAY: {
                    if (uniqueDown && videoView != null && !videoView.isPlaying()) {
                        videoView.start();
                        updatePlayButton();
                        showWithTimeout(MSG_HIDE_DELAY_TIME);
                    }
                    return true;
                }
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_STOP: {
                    if (uniqueDown && videoView != null && videoView.isPlaying()) {
                        videoView.pause();
                        updatePlayButton();
                        showWithTimeout(MSG_HIDE_DELAY_TIME);
                    }
                    return true;
                }
                // Not consumed, so volume and camera keys keep their normal system handling.
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_MUTE:
                case KeyEvent.KEYCODE_CAMERA: {
                    return false;
                }
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_MENU: {
                    if (uniqueDown) {
                        hide();
                    }
                    return true;
                }
                default:
                    break;
            }
            // Any other key shows the controller with the 3000 ms auto-hide but is not consumed.
            showWithTimeout(MSG_HIDE_DELAY_TIME);
            return false;
        }
    };

    private BubbleSeekBar.OnSeekBarChangeListener seekBarListener =
            new BubbleSeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress,
                                              boolean fromUser) {
                    // Only user drags act. The video is paused and moved to the dragged position,
                    // the labels are refreshed once, and the auto-hide restarts at 3000 ms. The
                    // refresh does not loop, because the video is paused.
                    if (fromUser) {
                        Debugger.logDebug(TAG, "onProgressChanged, process: " + progress);
                        if (videoView != null) {
                            if (videoView.isPlaying()) {
                                videoView.pause();
                            }
                            centerPlayImage.setVisibility(View.GONE);
                            videoView.seekTo(progress);
                            handler.removeMessages(MSG_UPDATE_PROGRESS);
                            handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                            handler.removeMessages(MSG_HIDE);
                            handler.sendEmptyMessageDelayed(MSG_HIDE, MSG_HIDE_DELAY_TIME);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(BubbleSeekBar bubbleSeekBar) {
                }

                @Override
                public void onStopTrackingTouch(BubbleSeekBar bubbleSeekBar) {
                    // On release, seeks to the final bar position and resumes playback if it is
                    // not playing.
                    int progress = bubbleSeekBar.getProgress();
                    Debugger.logDebug(TAG, "onStopTrackingTouch, process: " + progress);
                    if (videoView != null) {
                        videoView.seekTo(progress);
                        if (!videoView.isPlaying()) {
                            videoView.start();
                        }
                    }
                    // Landscape mode with the turn button gone, as after resetPlayback, falls to
                    // the else branch. It hides the controller and swaps the center image for the
                    // turn button. Every other case restarts the progress loop and the 3000 ms
                    // auto-hide.
                    if (mode == MODE_ALL_ORIENTATION_MODE
                            || turnButton.getVisibility() != View.GONE
                            || mode == MODE_MINI_PREVIEW) {
                        handler.removeMessages(MSG_UPDATE_PROGRESS);
                        handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                        updatePlayButton();
                        handler.removeMessages(MSG_HIDE);
                        handler.sendEmptyMessageDelayed(MSG_HIDE, MSG_HIDE_DELAY_TIME);
                    } else {
                        hide();
                        turnButton.setVisibility(View.VISIBLE);
                        updatePlayButton();
                        centerPlayImage.setVisibility(View.GONE);
                    }

                    // previewListener is told onDeleteClick after every finished seek gesture.
                    if (previewListener != null) {
                        previewListener.onDeleteClick();
                    }
                }
            };

    /**
     * Created while the controller is constructed, so it uses the constructing thread's looper;
     * every message runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE:
                    // In all-orientation mode a paused video keeps its controls; the hide applies
                    // only while playing or once the player is gone.
                    if (mode != MODE_ALL_ORIENTATION_MODE || videoView == null
                            || videoView.isPlaying()) {
                        hide();
                    }
                    break;
                case MSG_UPDATE_PROGRESS:
                    updateProgress();
                    // Reschedules itself every 500 ms only while not seeking, still showing and
                    // still playing. Any of these turning false ends the loop until
                    // showWithTimeout or a seek posts it again.
                    if (!userSeeking && isShowing() && videoView != null && videoView.isPlaying()) {
                        msg = obtainMessage(MSG_UPDATE_PROGRESS);
                        sendMessageDelayed(msg, LOAD_PROGRESS_TIME);
                    }
                    break;
                case MSG_RESET_PLAYBACK:
                    resetPlayback();
                    break;
                case MSG_UPDATE_WINDOWFLAGS:
                    // Skipped after onDestroy cleared the context.
                    if (context == null) {
                        return;
                    }
                    Window wd = ((Activity) context).getWindow();
                    if (wd != null) {
                        // Keeps the screen on only while the video is actually playing at the
                        // moment the message runs.
                        if (videoView != null && videoView.isPlaying()) {
                            wd.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        } else {
                            wd.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                    }
                    break;
                case MSG_HIDE_CONTROLLER:
                case SYSTEM_UI_CHANGE:
                    hide();
                    break;
                default:
                    break;
            }
        }
    };

    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles playback, then picks the show mode from the result: playing auto-hides after
            // 3000 ms, paused stays shown.
            if (videoView != null) {
                togglePlayPause();
                if (videoView.isPlaying()) {
                    showWithTimeout(MSG_HIDE_DELAY_TIME);
                } else {
                    showPersistent();
                }
            }
        }
    };

    private View.OnClickListener centerPlayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Starts playback and hides the controller. Outside mini preview it brings back the
            // turn button; mini preview shows the controller persistently instead. It then tells
            // previewListener onCancel and refreshes keep-screen-on.
            if (videoView != null) {
                videoView.start();
                playState = PLAY_STATE_PLAYING;
                hide();
                if (mode != MODE_MINI_PREVIEW) {
                    turnButton.setVisibility(View.VISIBLE);
                } else {
                    showPersistent();
                }
                centerPlayImage.setVisibility(View.GONE);
                if (previewListener != null) {
                    previewListener.onCancel();
                }
                updateWindowFlags();
            }
        }
    };

    @Override
    public void onViewAttachedToWindow(View v) {
        // Each attach resets alpha to 0 while initGone is set; the view becomes visible again only
        // on the next rendering-start info event.
        Debugger.logDebug(TAG, "onViewAttachedToWindow mNeedInitGone" + initGone);
        if (initGone) {
            if (videoView != null) {
                videoView.setAlpha(0.0f);
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {

    }

    /**
     * Replaces any previous guide listener; passing null makes guide clicks do nothing.
     */
    public void setGuideClickListener(OnVideoGuideClickListener listener) {
        guideClickListener = listener;
    }
}
