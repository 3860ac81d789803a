/*
 * Shows a recommended song as a card beside the editor's bottom bar, lets the user preview it on
 * the editor timeline, download it and apply it as the project's music. The constructor binds the
 * card views and builds a MusicEntity from the first Music in the list. show() slides the card in;
 * togglePlayback() and downloadMusic() drive preview and download through the shared
 * FileDownloadListener; apply() or dismissTip() animate the card away and end in detachView().
 * Flags such as isDownloaded, isApply, isPlaying, isFresh and isDismiss are shared between these
 * paths and the download callbacks, and lifecycle events decide whether the final apply runs at
 * once or waits in pendingTask. Nested types carry the recommendation request and response and a
 * ViewModel that fetches the list.
 */
package com.coloros.videoeditor.editor.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.networklib.callback.AppResultCallback;
import com.coloros.common.networklib.param.BaseOkhttpRequestParam;
import com.coloros.common.networklib.param.TextRequestParam;
import com.coloros.common.ui.RoundProgressView;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.EncryptUtils;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.webservice.EncryptKeyHolder;
import com.coloros.videoeditor.editor.operation.OperationSaveHelper;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.IAVFileInfo;
import com.coloros.videoeditor.engine.base.interfaces.IAudioClip;
import com.coloros.videoeditor.engine.base.interfaces.IAudioTrack;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.params.AudioClipParams;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.music.strategy.MusicNextPageStrategy;
import com.coloros.videoeditor.resource.data.HttpResponseData;
import com.coloros.videoeditor.resource.http.NetServiceApi;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.resource.listener.OnMusicLoadingListener;
import com.coloros.videoeditor.resource.manager.MusicManager;
import com.coloros.videoeditor.resource.room.entity.MusicEntity;
import com.coloros.videoeditor.user.UserInfoHelper;
import com.coloros.videoeditor.user.pojo.UserInfo;
import com.coloros.videoeditor.util.PickerUtils;
import com.google.gson.annotations.SerializedName;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.BackStageStatistics;
import com.pribelio.statistic.impl.EditorStatistics;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Implements LifecycleObserver so onResume and onPause can gate the final apply step. It is not a
 * View itself; it drives the card found inside the layout passed to the constructor.
 */
public class MusicRecommendTipView implements LifecycleObserver {
    /**
     * Target scale for the card as it flies to the bottom bar: both axes shrink from 1.0 to 0.28
     * of full size while the card fades out.
     */
    private static final float ANIMATION_SIMPLE_VALUE = 0.28f;
    private static final float MUSIC_INFO_TRANS_DIS = 80f;
    /**
     * Width in dp that apply() narrows the card to; converted to pixels with dpToPx before each
     * use.
     */
    private static final int MUSIC_RECOMMEND_MIN_WIDTH = 63;
    private static final int MUSIC_RECOMMEND_MUASIC_INFO_DURATION = 167;
    /**
     * Duration in ms of the fly-out curve and of the card's scale and fade that run alongside it.
     */
    private static final int MUSIC_RECOMMEND_PATH_DURATION = 650;
    /**
     * One full turn of the cover takes 8000 ms while a preview plays.
     */
    private static final int MUSIC_RECOMMEND_ROTATION_DURATION = 8000;
    private static final int MUSIC_RECOMMEND_TRANS_DURATION = 500;
    private static final String TAG = "MusicRecommendTipView";
    /**
     * Joins picked labels into the tags string sent with the recommendation request, for example
     * sea||sun.
     */
    private static final String TAG_PICKER_LABELS_SEPARATOR = "||";

    /**
     * Screen Y of the bottom bar's vertical centre, set in bindViews; the fly-out curve ends at
     * this height.
     */
    private int anchorY = 0;
    /**
     * Holds the final apply step when an apply animation ends while the host is not resumed.
     * onResume runs it; onPause and onDestroy discard it.
     */
    private Runnable pendingTask;

    private View mApply;
    private View mClose;
    private View mLayout;
    private ViewGroup mMusicRecommendLayout;

    private ImageView mController;
    private ImageView mCover;
    private TextView mLabel;
    private TextView mName;

    private List<Music> mMusicList;
    private MusicEntity mMusicEntity;
    private WeakReference<EditorControlView> mViewRef;
    /**
     * Whether the preview is playing as this view last set it or was told through setPlaying;
     * togglePlayback uses it to choose between play and pause.
     */
    private boolean isPlaying = false;
    /**
     * True once the song file is local, either found in bindViews or reported by onComplete; it
     * decides whether play and apply can skip the download.
     */
    private boolean isDownloaded = false;
    private boolean isFresh = true; // 是否新鲜的关闭，新鲜的指用户还没有进行播放操作
    /**
     * Set once apply() starts a download; a later dismissTip then slides the card out in 134 ms
     * instead of 500 ms.
     */
    private boolean isQuickDismiss = false;
    /**
     * Once true, isShowing returns false, so a second dismissTip is ignored and a download that
     * completes afterwards skips its apply or play step.
     */
    private boolean isDismiss = false;  // 是否已被关闭

    private View.OnClickListener mListener;
    private IMusicRecommendListener mRecommendListener;

    /**
     * Only ever switched from false to true by downloadMusic, so once an apply has started, every
     * later completion or failure is handled as part of applying.
     */
    private boolean isApply = false;
    private boolean isRtl;
    /**
     * Cover rotation, created on the first playback, then paused and resumed rather than
     * recreated, and cancelled in detachView.
     */
    private ObjectAnimator mAnimator;
    /**
     * Counts each switch into playing in togglePlayback; buildStatisticsEvent reports it and
     * derives close_value and apply_value from it.
     */
    private int mPlayCount = 0;
    /**
     * elapsedRealtime at show(); buildStatisticsEvent subtracts it to report how long the card was
     * shown.
     */
    private long mShowTime = 0;
    private RoundProgressView mProgressView;

    /**
     * Set when the song lookup starts. It blocks a second lookup while the first is in flight. It
     * is reset when the lookup or the download fails.
     */
    private boolean loading = false; // 是否已经开始请求资源url了
    /**
     * True between ON_RESUME and ON_PAUSE. It starts false, so an apply that finishes before the
     * first ON_RESUME reaches this observer is stored in pendingTask instead of running.
     */
    private boolean resume = false;
    /**
     * Shared download callback used by downloadMusic, both for real downloads and, when the song
     * is already local, as a direct onComplete call. Every view change is posted through
     * mProgressView so it runs on the UI thread whichever thread calls back.
     */
    private FileDownloadListener listener = new FileDownloadListener() {
        @Override
        public void onProgress(int progress) {
            mProgressView.post(new Runnable() {
                @Override
                public void run() {
                    mProgressView.setProgress(progress);
                }
            });
        }

        @Override
        public void onComplete(String path) {
            mProgressView.post(new Runnable() {
                @Override
                public void run() {
                    // The flag and icons are updated before the isDismiss check, so a download
                    // that finishes after the card was closed still records the song as local.
                    isDownloaded = true;
                    mController.setImageResource(R.drawable.music_recommend_play);
                    mProgressView.setVisibility(View.GONE);
                    mController.setVisibility(View.VISIBLE);

                    if (isDismiss) {
                        return;
                    }

                    // A download started from apply() flies the card into the bottom bar and then
                    // adds the song; a download started from the play control goes straight into
                    // preview playback.
                    if (isApply) {
                        Animator cardAnimation = playOutAnimation();
                        cardAnimation.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Applies only while resumed; otherwise the same steps are stored
                                // and run from onResume, and the stored task clears pendingTask
                                // itself when it finishes.
                                if (resume) {
                                    ScreenUtils.showToast(
                                            AppUtil.getInstance().getAppGlobal().getApplication(),
                                            R.string.music_recommend_add_success);
                                    if (mRecommendListener != null) {
                                        mRecommendListener.onRecommendAction("apply");
                                    }
                                    applyMusicToTimeline(true);
                                    detachView();
                                } else {
                                    pendingTask = new Runnable() {
                                        @Override
                                        public void run() {
                                            ScreenUtils.showToast(
                                                    AppUtil.getInstance().getAppGlobal().getApplication(),
                                                    R.string.music_recommend_add_success);
                                            if (mRecommendListener != null) {
                                                mRecommendListener.onRecommendAction("apply");
                                            }
                                            applyMusicToTimeline(true);
                                            detachView();
                                            pendingTask = null;
                                        }
                                    };
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        cardAnimation.start();
                    } else {
                        // isDownloaded is true by now, so togglePlayback starts the rotation and
                        // adds the song to the timeline for preview instead of downloading again.
                        togglePlayback();
                    }
                }
            });
        }

        @Override
        public void onFailed(int errCode) {
            Debugger.e(TAG, "download error, errCode = " + errCode);
            // Error code 3 is dropped right after logging: loading and the progress view are left
            // unchanged.
            if (errCode == 3) {
                return;
            }
            // Clearing loading lets a later downloadMusic call start a fresh lookup.
            loading = false;
            mProgressView.post(new Runnable() {
                @Override
                public void run() {
                    mProgressView.setVisibility(View.GONE);
                    mController.setVisibility(View.VISIBLE);
                    mController.setImageResource(R.drawable.icon_music_download);

                    // A failed apply shows a toast and slides the card away; dismissTip(false)
                    // makes the listener receive close rather than no_apply.
                    if (isApply) {
                        ScreenUtils.showToast(
                                AppUtil.getInstance().getAppGlobal().getApplication(),
                                R.string.music_recommend_add_failed);
                        dismissTip(false);
                    }
                }
            });
        }

        @Override
        public void onErrorMessage(String errMsg) {

        }
    };

    /**
     * Undoes preview changes on the timeline: removes every clip on audio track 0, stops the
     * engine, sets the music id to -1 and turns skipAudio off, then resyncs audio to video.
     * Returns quietly if the editor view, engine or timeline is gone. dismissTip calls it so a
     * previewed song is taken off the timeline when the card closes.
     */
    public void clearMusicTrack() {
        if (mViewRef == null) {
            return;
        }

        EditorControlView editorControlView = mViewRef.get();
        if (editorControlView == null) {
            return;
        }

        EditorEngine engine = editorControlView.getEditorEngine();
        if (engine == null) {
            return;
        }

        ITimeline timeline = engine.getTimeline();
        if (timeline == null) {
            Debugger.e(TAG, "timeline is null");
            return;
        }

        IAudioTrack audioTrack = timeline.getAudioTrack(0);
        if (audioTrack != null) {
            audioTrack.removeAllClips();
        }
        engine.stop();
        timeline.setMusicId(-1);
        timeline.setSkipAudio(false);

        // Called last, after clips and flags are updated; applyMusicToTimeline and
        // playMusicOnTimeline finish their edits the same way.
        timeline.syncAudioToVideo();
    }

    /**
     * Slides the card in from the start edge by animating its start margin from minus its own
     * width to 0 over 500 ms; for a 900 px card the margin runs -900 to 0. It reads getWidth, so
     * show() posts it to run after the card is laid out.
     */
    private Animator createShowAnimator() {
        ValueAnimator animator = ValueAnimator.ofInt(-mMusicRecommendLayout.getWidth(), 0);
        animator.setDuration(MUSIC_RECOMMEND_TRANS_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int margin = (int) ((Integer) animation.getAnimatedValue());
                if (mMusicRecommendLayout != null) {
                    ViewGroup.MarginLayoutParams params =
                            (ViewGroup.MarginLayoutParams) mMusicRecommendLayout.getLayoutParams();
                    params.setMarginStart(margin);
                    mMusicRecommendLayout.setLayoutParams(params);
                }
            }
        });
        animator.setInterpolator(createInterpolator());

        return animator;
    }

    /**
     * Mirror of the show animation: the start margin runs from 0 to minus the card width, taking
     * 134 ms after a download-on-apply has begun and 500 ms otherwise.
     */
    private Animator createDismissAnimator() {
        ValueAnimator animator = ValueAnimator.ofInt(0, -mMusicRecommendLayout.getWidth());
        animator.setDuration(isQuickDismiss ? 134 : 500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int margin = (int) ((Integer) animation.getAnimatedValue());
                if (mMusicRecommendLayout != null) {
                    ViewGroup.MarginLayoutParams params =
                            (ViewGroup.MarginLayoutParams) mMusicRecommendLayout.getLayoutParams();
                    params.setMarginStart(margin);
                    mMusicRecommendLayout.setLayoutParams(params);
                }

            }
        });
        animator.setInterpolator(createInterpolator());

        return animator;
    }

    /**
     * Narrows the card from its current width to 63 dp over 500 ms while the apply button, label,
     * name and controller fade out over 167 ms. apply() uses it when the song still has to be
     * downloaded; the card then stays narrow with the progress view until onComplete flies it out.
     */
    private Animator createExpandAnimator() {
        ValueAnimator animator = ValueAnimator.ofInt(
                mMusicRecommendLayout.getWidth(),
                ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getApplication(), MUSIC_RECOMMEND_MIN_WIDTH));
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (mMusicRecommendLayout != null) {
                    ViewGroup.LayoutParams params = mMusicRecommendLayout.getLayoutParams();
                    params.width = (int) ((Integer) animation.getAnimatedValue());
                    mMusicRecommendLayout.setLayoutParams(params);
                }
            }
        });
        animator.setInterpolator(createInterpolator());

        Animator applyAnimator = createFadeAnimator(mApply,
                1.0f,
                0.0f,
                MUSIC_RECOMMEND_MUASIC_INFO_DURATION);


        int musicTransDistance = ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getApplication(), MUSIC_INFO_TRANS_DIS);
        // The info slides toward the start edge: negative X in left-to-right layouts, positive in
        // right-to-left. For example, 80 dp at a density of 3 is 240 px, giving -240 in a
        // left-to-right layout.
        musicTransDistance *= isRtl ? 1 : -1;
        Animator applyTransAnimator = createTranslateAnimator(mApply,
                0,
                musicTransDistance,
                MUSIC_RECOMMEND_MUASIC_INFO_DURATION);

        // The shift by 2 moves label and name a quarter of the apply button's distance, -60 px in
        // the example above.
        Animator labelTraAnimator = createTranslateAnimator(mLabel,
                0,
                musicTransDistance >> 2,
                MUSIC_RECOMMEND_MUASIC_INFO_DURATION);

        Animator lableAnimator = createFadeAnimator(mLabel,
                1.0f,
                0.0f,
                MUSIC_RECOMMEND_MUASIC_INFO_DURATION);

        Animator nameTransAnimator = createTranslateAnimator(mName,
                0,
                musicTransDistance >> 2,
                MUSIC_RECOMMEND_MUASIC_INFO_DURATION);

        Animator nameAnimator = createFadeAnimator(mName,
                1.0f,
                0.0f,
                MUSIC_RECOMMEND_MUASIC_INFO_DURATION);

        Animator controllerAnimator = createFadeAnimator(mController,
                1.0f,
                0.0f,
                MUSIC_RECOMMEND_MUASIC_INFO_DURATION);
        // All parts start together; the set ends with its longest child, the 500 ms width change.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator, applyAnimator, applyTransAnimator, labelTraAnimator,
                lableAnimator, nameAnimator, nameTransAnimator, controllerAnimator);

        return animatorSet;
    }

    /**
     * Builds the fly-out that onComplete runs after a download-on-apply: the progress view, inner
     * layout and close button fade in 167 ms while the whole card scales to 0.28, fades to 0 and
     * travels along a curve to the bottom bar over 650 ms. The caller starts it and adds the apply
     * step as its end listener.
     */
    public Animator playOutAnimation() {
        Animator downloadAnim = createFadeAnimator(mProgressView, 1.0f, 0.0f, MUSIC_RECOMMEND_MUASIC_INFO_DURATION);

        Animator layoutFade = createFadeAnimator(mLayout, 0.8f, 0.0f, MUSIC_RECOMMEND_MUASIC_INFO_DURATION);

        Animator closeAnimation = createFadeAnimator(mClose, 0.8f, 0.0f, MUSIC_RECOMMEND_MUASIC_INFO_DURATION);

        Animator fadeAnimator = createScaleAnimator(mMusicRecommendLayout,
                1.0f,
                ANIMATION_SIMPLE_VALUE,
                MUSIC_RECOMMEND_PATH_DURATION);

        Animator layoutFadeAnim = createFadeAnimator(mMusicRecommendLayout, 1.0f, 0, MUSIC_RECOMMEND_PATH_DURATION);

        // The values 1 and 0 are never used: the evaluator below ignores them, returns startValue
        // and moves the card as a side effect, using only the interpolated fraction.
        ValueAnimator pathAnimator = ValueAnimator.ofFloat(1.0f, 0);
        // Field initialisers run once, when this evaluator is created, so the start, control and
        // end points are fixed from the card's position at build time. Start is the cover centre,
        // end is the screen's horizontal middle at anchorY, and the control point sits 180 dp from
        // the start edge and 60 dp above the start.
        pathAnimator.setEvaluator(new TypeEvaluator() {
            // 起点X坐标
            float startX = (mCover.getWidth() >> 1)
                    + ((ViewGroup.MarginLayoutParams) mCover.getLayoutParams()).getMarginStart();
            // 起点Y坐标
            float startY = mMusicRecommendLayout.getY() + mCover.getY() + (mCover.getHeight() >> 1);

            float endX = ScreenUtils.getScreenWidth() >> 1;

            float endY = anchorY;

            float midX = ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getApplication(), 180);

            float midY = startY - ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getApplication(), 60);

            float imgY = mCover.getY() + (mCover.getHeight() >> 1);

            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                // 根据传入的比例，计算X、Y坐标
                // 采用贝塞尔曲线算法计算出fraction时间点View的位置坐标
                float percent = 1.0f - fraction;
                // Quadratic Bezier: (1-t)^2 times start plus 2(1-t)t times control plus t^2 times
                // end. At t = 0.5 with startX 100, midX 540 and endX 540 this gives 25 + 270 + 135
                // = 430.
                float curX = (float) (Math.pow(percent, 2) * startX
                        + 2 * percent * fraction * midX
                        + Math.pow(fraction, 2) * endX);
                float curY = (float) (Math.pow(percent, 2) * startY
                        + 2 * percent * fraction * midY
                        + Math.pow(fraction, 2) * endY);
                // After detachView has nulled the card, any remaining frames do nothing.
                if (mMusicRecommendLayout == null) {
                    return startValue;
                }
                ViewGroup.MarginLayoutParams lp =
                        (ViewGroup.MarginLayoutParams) mMusicRecommendLayout.getLayoutParams();
                // Both offsets are relative: the start margin moves the cover centre by curX -
                // startX, and subtracting imgY, the cover centre's offset inside the card, places
                // the cover centre exactly at curY.
                lp.setMarginStart((int) (curX - startX));
                mMusicRecommendLayout.setLayoutParams(lp);
                mMusicRecommendLayout.setY(curY - imgY);
                return startValue;
            }
        });
        pathAnimator.setDuration(MUSIC_RECOMMEND_PATH_DURATION);
        pathAnimator.setInterpolator(createInterpolator());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(downloadAnim, layoutFade, closeAnimation, layoutFadeAnim, fadeAnimator, pathAnimator);

        return animatorSet;
    }

    /**
     * Combines the narrowing of createExpandAnimator with the fly-out of playOutAnimation for a
     * song that is already local. Width change and info fades run first; the scale, fade and curve
     * start after 317 ms, once the 167 ms fades are over. The inner layout and close button fade
     * from 0.8 over 500 ms.
     */
    private Animator createDelayedApplyAnimator() {
        ValueAnimator animator = ValueAnimator.ofInt(
                mMusicRecommendLayout.getWidth(),
                ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getApplication(), MUSIC_RECOMMEND_MIN_WIDTH));
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (mMusicRecommendLayout != null) {
                    ViewGroup.LayoutParams params = mMusicRecommendLayout.getLayoutParams();
                    params.width = (int) ((Integer) animation.getAnimatedValue());
                    mMusicRecommendLayout.setLayoutParams(params);
                }
            }
        });
        animator.setInterpolator(createInterpolator());

        Animator applyAnimator = createFadeAnimator(mApply, 1.0f, 0.0f, MUSIC_RECOMMEND_MUASIC_INFO_DURATION);


        int musicTransDistance = ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getApplication(), MUSIC_INFO_TRANS_DIS);
        musicTransDistance *= isRtl ? 1 : -1;
        Animator applyTransAnimator = createTranslateAnimator(mApply,
                0,
                musicTransDistance,
                MUSIC_RECOMMEND_MUASIC_INFO_DURATION);

        Animator labelTraAnimator = createTranslateAnimator(mLabel,
                0,
                musicTransDistance >> 2,
                MUSIC_RECOMMEND_MUASIC_INFO_DURATION);

        Animator lableAnimator = createFadeAnimator(mLabel,
                1,
                0,
                MUSIC_RECOMMEND_MUASIC_INFO_DURATION);

        Animator nameTransAnimator = createTranslateAnimator(mName,
                0,
                musicTransDistance >> 2,
                MUSIC_RECOMMEND_MUASIC_INFO_DURATION);

        Animator nameAnimator = createFadeAnimator(mName,
                1,
                0,
                MUSIC_RECOMMEND_MUASIC_INFO_DURATION);

        Animator controllerAnimator = createFadeAnimator(mController,
                1,
                0,
                MUSIC_RECOMMEND_MUASIC_INFO_DURATION);

        Animator downloadAnim = createFadeAnimator(mLayout, 0.8f, 0.0f, MUSIC_RECOMMEND_TRANS_DURATION);

        Animator closeAnimation = createFadeAnimator(mClose, 0.8f, 0.0f, MUSIC_RECOMMEND_TRANS_DURATION);

        Animator fadeAnimator = createScaleAnimator(mMusicRecommendLayout,
                1.0f,
                ANIMATION_SIMPLE_VALUE,
                MUSIC_RECOMMEND_PATH_DURATION);
        fadeAnimator.setStartDelay(317);

        Animator layoutFadeAnim = createFadeAnimator(mMusicRecommendLayout,
                1.0f,
                0,
                MUSIC_RECOMMEND_PATH_DURATION);
        layoutFadeAnim.setStartDelay(317);

        // Same curve evaluation as in playOutAnimation, with its points captured when this method
        // runs rather than when the delayed curve begins.
        ValueAnimator pathAnimator = ValueAnimator.ofFloat(1.0f, 0);
        pathAnimator.setEvaluator(new TypeEvaluator() {
            // 起点X坐标
            float startX = (mCover.getWidth() >> 1)
                    + ((ViewGroup.MarginLayoutParams) mCover.getLayoutParams()).getMarginStart();
            // 起点Y坐标
            float startY = mMusicRecommendLayout.getY() + mCover.getY() + (mCover.getHeight() >> 1);

            float endX = ScreenUtils.getScreenWidth() >> 1;

            float endY = anchorY;

            float midX = ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getApplication(), 180);

            float midY = startY - ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getApplication(), 60);

            float imgY = mCover.getY() + (mCover.getHeight() >> 1);

            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                // 根据传入的比例，计算X、Y坐标
                // 采用贝塞尔曲线算法计算出fraction时间点View的位置坐标
                float percent = 1.0f - fraction;
                float curX = (float) (Math.pow(percent, 2) * startX
                        + 2 * percent * fraction * midX
                        + Math.pow(fraction, 2) * endX);
                float curY = (float) (Math.pow(percent, 2) * startY
                        + 2 * percent * fraction * midY
                        + Math.pow(fraction, 2) * endY);
                if (mMusicRecommendLayout == null) {
                    return startValue;
                }
                ViewGroup.MarginLayoutParams lp =
                        (ViewGroup.MarginLayoutParams) mMusicRecommendLayout.getLayoutParams();
                lp.setMarginStart((int) (curX - startX));
                mMusicRecommendLayout.setLayoutParams(lp);
                mMusicRecommendLayout.setY(curY - imgY);
                return startValue;
            }
        });
        pathAnimator.setDuration(MUSIC_RECOMMEND_PATH_DURATION);
        pathAnimator.setInterpolator(createInterpolator());
        pathAnimator.setStartDelay(317);
        // The set ends after 317 + 650 = 967 ms, and only then does apply() run its end listener
        // that adds the song.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator, applyAnimator, applyTransAnimator,
                lableAnimator, labelTraAnimator, nameAnimator, nameTransAnimator,
                controllerAnimator, downloadAnim, closeAnimation, layoutFadeAnim, fadeAnimator, pathAnimator);

        return animatorSet;
    }


    /**
     * @param view     需要进行缩放的view.
     * @param fromSize 缩放的起, fromSize = toSize 的时候就是普通动画
     * @param toSize   缩放的始末, fromSize = toSize 的时候就是普通动画
     * @param duration 动画时长
     * @return Animator object
     */
    private Animator createScaleAnimator(View view, float fromSize, float toSize, int duration) {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", fromSize, toSize);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", fromSize, toSize);
        AnimatorSet scaleAnimatorSet = new AnimatorSet();
        scaleAnimatorSet.playTogether(scaleXAnimator, scaleYAnimator);
        scaleAnimatorSet.setDuration(duration);
        scaleAnimatorSet.setInterpolator(createInterpolator());

        return scaleAnimatorSet;
    }

    /**
     * Creates a fade animation that fade from a given start alpha to the given end alpha
     * for the specified UI
     *
     * @param from      Starting transparency, value between 0 - 1.0f
     * @param to        Ending transparency, value between 0 - 1.0f
     * @param duration  animation duration
     * @param mPadViews The view to perform the animation.
     */
    private Animator createFadeAnimator(View mPadViews, float from, float to, int duration) {
        Animator animator = ObjectAnimator.ofFloat(
                mPadViews, "alpha", from, to);
        animator.setDuration(duration);
        animator.setInterpolator(createInterpolator());

        return animator;
    }

    /**
     * Animates translationX between the given pixel offsets with the shared curve; the int
     * arguments are widened to float.
     */
    private Animator createTranslateAnimator(View view, int from, int to, int duration) {
        Animator mAnimator = ObjectAnimator.ofFloat(view, "translationX", from, to);
        mAnimator.setInterpolator(createInterpolator());

        return mAnimator;
    }

    /**
     * Linear and restarting from 0 after 360, so the cover turns at one constant speed without a
     * visible jump between turns.
     */
    private ObjectAnimator createRotationAnimator(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", 0, 360);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setDuration(MUSIC_RECOMMEND_ROTATION_DURATION);
        return animator;
    }

    /**
     * Every caller gets its own instance; the cubic control points (0.3, 0) and (0.2, 1) ease both
     * in and out.
     */
    private PathInterpolator createInterpolator() {
        return new PathInterpolator(0.3f, 0f, 0.2f, 1f);
    }

    /**
     * Payload of the recommendation response; Gson fills songs from the songs key. The list may be
     * null or empty, and fetchRecommendations then posts nothing.
     */
    public static class MusicListResponseData {

        @SerializedName(value = "songs")
        public List<Music> songs;

        public List<Music> getSongs() {
            return songs;
        }
    }

    /**
     * 推荐音乐请求格式
     */
    public static class MusicRecommendRequest {

        @SerializedName(value = "ssoid")
        public String ssoid = "";  // 用户ID

        @SerializedName(value = "imei")
        public String imei = "";  // imei码

        @SerializedName(value = "oaid")
        public String oaid = "";  // oaid

        @SerializedName(value = "ua")
        public String ua = "";  // User-Agent

        @SerializedName(value = "tags")
        public String tags = "";  // 标签

        /**
         * Arguments are stored as given, replacing the empty defaults; fetchRecommendations passes
         * empty strings in place of a null imei or tags.
         */
        public MusicRecommendRequest(String ssoid, String imei, String oaid, String userAgent, String tags) {
            this.ssoid = ssoid;
            this.imei = imei;
            this.oaid = oaid;
            this.ua = userAgent;
            this.tags = tags;
        }


        /**
         * Serialises this request to JSON and encrypts it with AES/CTR/NoPadding under the shared IV,
         * Base64-encoded. Returns null if encryption fails.
         */
        public BaseOkhttpRequestParam buildRequestParam() {
            // Gson writes the SerializedName keys, so the JSON carries ssoid, imei, oaid, ua and
            // tags.
            String requestParam = JsonUtil.toJson(this);
            Debugger.d("MusicRecommendRequest", "buildJsonRequestParam, requestParam : " + requestParam);
            byte[] encryptData = EncryptUtils.encryptAesToBase64(
                    requestParam.getBytes(StandardCharsets.UTF_8),
                    EncryptUtils.base64Decode(EncryptKeyHolder.getAesKey().getBytes(StandardCharsets.UTF_8)),
                    "AES/CTR/NoPadding",
                    EncryptUtils.getIvKeyBytes()
            );
            if (encryptData == null) {
                Debugger.e("MusicRecommendRequest", " buildJsonRequestParam.encryptData == null");
                return null;
            }
            try {
                // Base64 output is ASCII, so reading it as UTF-8 gives the same text; UTF-8 is
                // always supported, so the catch does not run in practice.
                return new TextRequestParam(new String(encryptData, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return null;
        }

    }

    /**
     * One recommended song as returned by the service. songId and songType arrive as strings and
     * are parsed to int in bindViews; a value that does not parse hides the card.
     */
    public static class Music {

        @SerializedName(value = "songCoverUrl")
        public String songCoverUrl; // 封面URL

        @SerializedName(value = "songName")
        public String songName;  // 歌曲名称

        @SerializedName(value = "songUrl")
        public String songUrl; // 可下载的url

        /**
         * 音乐ID
         */
        @SerializedName(value = "songId")
        public String songId;

        // 音乐详细类型
        @SerializedName(value = "songType")
        public String songType;

    }

    /**
     * Receives apply after a successful apply, no_apply or close when the card slides away.
     */
    public interface IMusicRecommendListener {

        void onRecommendAction(String action);
    }

    /**
     * Holds the recommendation list in LiveData inside a ViewModel, so it outlives configuration
     * changes of the activity; observers get the list once fetchRecommendations posts it.
     */
    public static class MusicRecommendViewModel extends ViewModel {

        public MutableLiveData<List<Music>> musicLiveData = new MutableLiveData<>();

        /**
         * Falls back to the application's AndroidViewModelFactory when no factory is given. The
         * provider is scoped to the activity's ViewModelStore, so every caller using the same
         * activity gets the same model.
         */
        public static ViewModelProvider obtainProvider(FragmentActivity activity,
                                                       ViewModelProvider.Factory factory) {
            if (factory == null) {
                factory = ViewModelProvider.AndroidViewModelFactory.getInstance(
                        AppUtil.getInstance().getAppGlobal().getApplication());
            }
            return new ViewModelProvider(activity.getViewModelStore(), factory);
        }

        /**
         * Registers a login-status listener, then asks UserInfoHelper to load account info; the
         * listener starts the fetch with the user's ssoid when logged in and with an empty id
         * otherwise.
         */
        public void requestRecommendations() {
            Debugger.d(TAG, "getMusicRecommendList");

            UserInfoHelper.getInstance().addUserInfoListener(new UserInfoHelper.
                    OnUserInfoStatusChangeListener() {
                @Override
                public void userLoginStatus(boolean isLogin, UserInfo userInfo) {
                    if (isLogin) {
                        fetchRecommendations(userInfo.getSsoid());
                    } else {
                        fetchRecommendations("");
                    }
                }
            });
            UserInfoHelper.getInstance().loadAccountInfo();
        }

        /**
         * Collects picked labels and a device identifier, reports the identifier to statistics,
         * then sends the request; only a non-empty song list reaches musicLiveData.
         */
        private void fetchRecommendations(String userId) {
            String tags = buildPickerLabel();

            String imei = "";
            // Below Android O the id comes from getDeviceId, from O up to below Q from getImei; on
            // Q and later no lookup is made and imei stays empty.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                final TelephonyManager manager = ((TelephonyManager)
                        AppUtil.getInstance().getAppGlobal().getApplication().getSystemService(Context.TELEPHONY_SERVICE));
                int phoneCount = manager.getPhoneCount();
                // Takes the first slot with a non-empty value; if none has one, imei keeps the
                // last slot's return, which may be null and is sent as an empty string.
                for (int i = 0; i < phoneCount; i++) {
                    imei = manager.getDeviceId(i);
                    if (!TextUtils.isEmpty(imei)) {
                        // 只要有一个不为空就 break
                        break;
                    }
                }
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    final TelephonyManager manager = ((TelephonyManager)
                            AppUtil.getInstance().getAppGlobal().getApplication().getSystemService(Context.TELEPHONY_SERVICE));
                    int count = manager.getPhoneCount();
                    for (int i = 0; i < count; i++) {
                        imei = manager.getImei(i);
                        if (!TextUtils.isEmpty(imei)) {
                            break;
                        }
                    }
                }
            }

            // A statistics event is sent on every fetch; an empty or null imei is reported as the
            // text null, and has_permission is always sent as false.
            Context appContext = AppUtil.getInstance().getAppGlobal().getApplication().getApplicationContext();
            BackStageStatistics backStageStatistics = new BackStageStatistics();
            backStageStatistics.initWithStartTime(appContext, AppLaunchStatistics.getInstance().getStartTimestamp());


            StatisticsEvent statisticsEvent =
                    backStageStatistics.createEvent("music_rec_imei");
            statisticsEvent.putParam("imei",
                    TextUtils.isEmpty(imei) ? "null" : imei);
            statisticsEvent.putParam("has_permission", "false");
            backStageStatistics.dispatchReport(new BaseStatistic.EventReport(statisticsEvent));

            // oaid and ua are always sent empty.
            MusicRecommendRequest request = new MusicRecommendRequest(
                    userId,
                    imei == null ? "" : imei,
                    "",
                    "",
                    tags == null ? "" : tags
            );
            NetServiceApi.getRecommendSongs(request, new AppResultCallback<HttpResponseData<MusicListResponseData>>() {
                @Override
                public void onSuccess(final HttpResponseData<MusicListResponseData> responseData) {
                    MusicListResponseData data = responseData == null ? null : responseData.getData();
                    List<Music> lists = data == null ? null : data.getSongs();
                    Debugger.d(TAG, "getMusicRecommendList success, list = " + (lists == null ? null : lists.size()));
                    // A null response, missing data or an empty list is only logged; musicLiveData
                    // is left unchanged.
                    if (lists == null || lists.isEmpty()) {
                        return;
                    }
                    Debugger.d(TAG, "getMusicRecommendList postValue");
                    // onCleared sets musicLiveData to null, so a response that arrives after the
                    // model is cleared is dropped here.
                    if (musicLiveData == null) {
                        return;
                    }
                    // postValue can be called from a background thread; observers receive the list
                    // later on the main thread.
                    musicLiveData.postValue(data.getSongs());
                }

                @Override
                public void onError(int errorCode, String msg) {
                    // Failures are only logged; observers get no value and no retry is made.
                    Debugger.d(TAG, "getMusicRecommendList failed, code = " + errorCode + ", message = " + msg);
                }
            });
        }

        /**
         * 获取用户所选标签
         *
         * @return PickerLabel
         */
        private String buildPickerLabel() {
            // Example: labels sea, sun, sea and an empty one build sea||sun||, which is trimmed to
            // sea||sun. Returns null when no item was picked or no label is non-empty.
            final StringBuilder str = new StringBuilder();
            String pickerLabel = null;
            List<PickerUtils.PickerItemInfo> itemInfos = PickerUtils.getPickedItems();
            if (itemInfos != null) {
                for (PickerUtils.PickerItemInfo itemInfo : itemInfos) {
                    List<String> labelNames = itemInfo.labelNames;
                    if (labelNames != null && !labelNames.isEmpty()) {
                        for (String value : labelNames) {
                            if (TextUtils.isEmpty(value)) {
                                continue;
                            }
                            // A label is skipped when it already appears between separators or at
                            // the very start. With sea||sun|| built, a second sea is skipped
                            // because sea|| is at index 0, while un is kept because un|| only
                            // appears at index 1.
                            if (!str.toString().contains(TAG_PICKER_LABELS_SEPARATOR + value
                                    + TAG_PICKER_LABELS_SEPARATOR) &&
                                    str.toString().indexOf(value + TAG_PICKER_LABELS_SEPARATOR) != 0) {
                                str.append(value).append(TAG_PICKER_LABELS_SEPARATOR);
                            }
                        }
                    }
                }
                // Drops the final separator; an empty builder leaves pickerLabel null.
                if (!TextUtils.isEmpty(str.toString()) && str.toString().endsWith(TAG_PICKER_LABELS_SEPARATOR)) {
                    pickerLabel = str.toString().substring(0,
                            str.toString().lastIndexOf(TAG_PICKER_LABELS_SEPARATOR));
                }
            }
            Debugger.d(TAG, "getPickerLabel, picker label : " + pickerLabel);
            return pickerLabel;
        }

        @Override
        protected void onCleared() {
            // Nulling the LiveData makes late network callbacks skip their post.
            super.onCleared();
            musicLiveData = null;
        }
    }

    /**
     * mLayout is a container holding the card; the card is found by id inside it and every later
     * lookup is relative to the card. The RTL check decides which way the info slides during
     * apply.
     */
    public MusicRecommendTipView(ViewGroup mLayout, List<Music> mMusicList,
                                 WeakReference<EditorControlView> mViewRef, View.OnClickListener listener,
                                 IMusicRecommendListener mRecommendListener) {
        this.mMusicRecommendLayout = (ViewGroup) mLayout.findViewById(R.id.music_recommend_tip_layout);
        this.mMusicList = mMusicList;
        this.mViewRef = mViewRef;
        this.mListener = listener;
        this.mRecommendListener = mRecommendListener;
        this.isRtl = ScreenUtils.isLayoutRtl(mMusicRecommendLayout.getContext());
        bindViews(mMusicRecommendLayout);
    }

    private void bindViews(View view) {
        // The bottom bar is looked up from the root view because it lies outside the card; without
        // it the card is hidden and binding stops.
        View anchorView = (view.getRootView()).findViewById(R.id.editor_id_bottom_bar_container);
        if (anchorView == null) {
            mMusicRecommendLayout.setVisibility(View.GONE);
            return;
        }
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // Places the card a fixed dimension above the bottom bar's top edge in screen coordinates.
        mMusicRecommendLayout.setY(location[1] - AppUtil.getInstance().getAppGlobal().getApplication().getResources().
                getDimension(R.dimen.music_recommend_tip_layout_distance_between_bottom_bar));
        // Example: a bar whose top is at 2000 px and whose height is 200 px gives anchorY = 2100.
        anchorY = location[1] + (anchorView.getHeight() >> 1);

        // 绑定视图
        mClose = view.findViewById(R.id.music_recommend_close);
        mApply = view.findViewById(R.id.music_recommend_apply);
        mCover = view.findViewById(R.id.music_recommend_music_cover);
        mName = view.findViewById(R.id.music_recommend_music_name);
        mLabel = view.findViewById(R.id.music_recommend_label);
        mLayout = view.findViewById(R.id.music_recommend_layout);
        mController = view.findViewById(R.id.music_recommend_controller);
        mProgressView = view.findViewById(R.id.music_download_progress);

        // 绑定监听器
        mClose.setOnClickListener(mListener);
        mApply.setOnClickListener(mListener);
        mController.setOnClickListener(mListener);
        mLayout.setOnClickListener(mListener);

        if (mMusicList == null) {
            mMusicRecommendLayout.setVisibility(View.GONE);
            return;
        }
        // Only the first song is used; the list is expected to hold at least one element.
        Music music = mMusicList.get(0);
        if (music == null) {
            mMusicRecommendLayout.setVisibility(View.GONE);
            return;
        }

        // 构建Music实体
        try {
            // parseInt throws NumberFormatException for null or non-numeric text, which the catch
            // below turns into a hidden card.
            int songId = Integer.parseInt(music.songId);
            int songType = Integer.parseInt(music.songType);
            mMusicEntity = MusicManager.getInstance().queryMusicById(songId);
            // Three cases: a stored, downloaded entity is reused and marked local; a stored entity
            // not yet downloaded is reused; no entity gives a new one. In each case the server's
            // id, type, URL and name overwrite its fields.
            if (mMusicEntity != null && mMusicEntity.isDownloaded()) {
                // 本地已经有下载完毕的版本
                isDownloaded = true;
                mController.setImageResource(R.drawable.music_recommend_play);
            } else if (mMusicEntity == null) {
                mMusicEntity = new MusicEntity();
            }
            mMusicEntity.setSongId(songId);
            mMusicEntity.setSongType(songType);
            mMusicEntity.setFileUrl(music.songUrl);
            mMusicEntity.setZhName(music.songName);
        } catch (NumberFormatException e) {
            Debugger.d(TAG, "songId error, songId = " + music.songId);
            mMusicRecommendLayout.setVisibility(View.GONE);
            return;
        }

        // The cover loads asynchronously; the result is posted to the UI thread and set both on
        // the cover and as the inner layout's drawable, which requires mLayout to be a
        // BlurFrameLayout.
        ImageLoader.getInstance().loadWithListener(mMusicRecommendLayout.getContext(), music.songCoverUrl, new ImageLoader.OnBitmapDownloadListener() {
            @Override
            public void onResourceReady(final Drawable drawable) {
                mCover.post(new Runnable() {
                    @Override
                    public void run() {
                        mCover.setImageDrawable(drawable);
                        ((BlurFrameLayout) mLayout).setDrawable(drawable);
                    }
                });
            }
        });

        mName.setText(music.songName);
        mName.setSelected(true);
        mLabel.setSelected(true);
    }

    /**
     * Visible and not yet dismissed; returns false after detachView because the card reference is
     * then null.
     */
    public boolean isShowing() {
        return mMusicRecommendLayout != null
                && mMusicRecommendLayout.getVisibility() == View.VISIBLE && !isDismiss;
    }

    /**
     * True only when the song is local and the user has pressed play at least once, since only
     * togglePlayback clears isFresh.
     */
    public boolean isPreviewed() {
        return isDownloaded && !isFresh;
    }

    /**
     * Lets the host mirror engine playback in the card. When the song is not local it only resets
     * the icon to download; before the first press of play it changes nothing. Otherwise it
     * updates the icon and starts, resumes or pauses the cover rotation.
     */
    public void setPlaying(boolean playing) {
        if (!isDownloaded) {
            mController.setImageResource(R.drawable.icon_music_download);
            return;
        }
        if (isFresh) {
            return;
        }
        isPlaying = playing;
        mController.setImageResource(isPlaying ? R.drawable.music_recommend_pause : R.drawable.music_recommend_play);
        if (isPlaying) {
            if (mAnimator != null) {
                mAnimator.resume();
            } else {
                mAnimator = createRotationAnimator(mCover);
                mAnimator.start();
            }
        } else {
            if (mAnimator != null) {
                mAnimator.pause();
            }
        }

    }

    /**
     * Replaces audio track 0 with the local song, cut to the timeline length, and sets the
     * timeline's music id and the clip's display name. true keeps the original audio and records
     * an undo step; false skips the original audio for a preview. Returns early if the engine has
     * no file info for the song.
     */
    private void applyMusicToTimeline(boolean isSelected) {
        if (mViewRef == null) {
            return;
        }

        EditorControlView editorControlView = mViewRef.get();
        if (editorControlView == null) {
            return;
        }

        EditorEngine engine = editorControlView.getEditorEngine();
        if (engine == null) {
            return;
        }

        ITimeline timeline = engine.getTimeline();
        if (timeline == null) {
            Debugger.e(TAG, "timeline is null");
            return;
        }

        // Applying keeps the original audio alongside the music; previewing skips it.
        timeline.setSkipAudio(!isSelected);

        IAudioTrack audioTrack = timeline.getAudioTrack(0);
        if (audioTrack == null) {
            audioTrack = timeline.appendAudioTrack();
        }

        // 添加AudioClip
        engine.stop();
        audioTrack.removeAllClips();
        IAVFileInfo info = engine.getFileInfo(mMusicEntity.getFilePath());
        if (info == null) {
            Debugger.e(TAG, "av file info is null");
            return;
        }
        long duration = info.getDuration();
        // A song longer than the timeline is cut to the timeline's length; a shorter song keeps
        // its own length.
        duration = duration > engine.getTimeline().getDuration() ?
                engine.getTimeline().getDuration() : duration;
        AudioClipParams params = new AudioClipParams(0, duration);
        params.setFilePath(mMusicEntity.getFilePath()).
                setType("music").
                setMusicId(mMusicEntity.getSongId()).
                setSystemFilePath(mMusicEntity.getSystemFilePath());
        IAudioClip audioClip = audioTrack.appendAudioClip(params);

        timeline.setMusicId(mMusicEntity.getSongId());
        if (audioClip != null) {
            audioClip.setDisplayName(mMusicEntity.getZhName());
        }

        timeline.syncAudioToVideo();

        // Applying marks the project modified and saves an undo step. Playback then starts from 0
        // when the save helper holds an undo step.
        if (isSelected) {
            engine.setReady(true);
            OperationSaveHelper operationSaveHelper = editorControlView.getOperationSaveHelper();
            if (operationSaveHelper != null) {
                operationSaveHelper.save(AppUtil.getInstance().getAppGlobal().getApplication().
                        getString(R.string.editor_text_music_undo));
                // When the save helper exists but reports no undo step, neither the icon nor the
                // trim range is changed.
                if (operationSaveHelper.canUndo()) {
                    mController.setImageResource(R.drawable.music_recommend_pause);
                    engine.setTrimRange(0, timeline.getDuration());
                }
            } else {
                mController.setImageResource(R.drawable.music_recommend_pause);
                engine.setTrimRange(0, timeline.getDuration());
            }
        } else {
            mController.setImageResource(R.drawable.music_recommend_pause);
            engine.setTrimRange(0, timeline.getDuration());
        }
    }

    /**
     * Resumes preview after a pause. Does nothing while the engine is playing. If track 0 already
     * has a clip it only sets the pause icon and a trim range from the current position; otherwise
     * it rebuilds the clip as applyMusicToTimeline does, without touching undo state.
     */
    private void playMusicOnTimeline() {
        if (mViewRef == null) {
            return;
        }
        EditorControlView mEditorControlView = mViewRef.get();
        if (mEditorControlView == null) {
            return;
        }
        EditorEngine engine = mEditorControlView.getEditorEngine();
        if (engine == null) {
            return;
        }

        if (engine.isPlaying()) {
            return;
        }

        ITimeline timeline = engine.getTimeline();
        if (timeline == null) {
            Debugger.e(TAG, "timeline is null");
            return;
        }

        // 跳过Timeline中原声部分
        timeline.setSkipAudio(true);

        // 获取AudioTrack
        IAudioTrack audioTrack = timeline.getAudioTrack(0);
        if (audioTrack == null) {
            audioTrack = timeline.appendAudioTrack();
        }

        // 判断是否已经有音频clip
        if (!audioTrack.getClipList().isEmpty()) {
            long currPos = engine.getCurrentPosition();
            // Positions within 40000 of the end restart at 0. With a duration of 10,000,000,
            // position 9,980,000 becomes 0 while 5,000,000 is kept.
            currPos = currPos >= timeline.getDuration() - 40000 ? 0 : currPos;
            mController.setImageResource(R.drawable.music_recommend_pause);
            engine.setTrimRange(currPos, timeline.getDuration());
            return;
        }

        // 添加AudioClip
        audioTrack.removeAllClips();
        IAVFileInfo info = engine.getFileInfo(mMusicEntity.getFilePath());
        if (info == null) {
            Debugger.e(TAG, "av file info is null");
            return;
        }
        long duration = info.getDuration();
        duration = duration > engine.getTimeline().getDuration() ?
                engine.getTimeline().getDuration() : duration;
        AudioClipParams params = new AudioClipParams(0, duration);
        params.setFilePath(mMusicEntity.getFilePath()).
                setType("music").
                setMusicId(mMusicEntity.getSongId()).
                setSystemFilePath(mMusicEntity.getSystemFilePath());
        audioTrack.appendAudioClip(params);

        // 设置musicId
        if (timeline != null) {
            timeline.setMusicId(mMusicEntity.getSongId());

        }

        timeline.syncAudioToVideo();

        // 修改按钮，并且播放视频
        mController.setImageResource(R.drawable.music_recommend_pause);
        long currPos = engine.getCurrentPosition();
        currPos = currPos >= timeline.getDuration() - 40000 ? 0 : currPos;

        engine.setTrimRange(currPos, timeline.getDuration());
    }

    /**
     * Acts only while the engine is playing: switches the icon to play and stops the engine.
     * show() calls it so editor playback halts when the card appears.
     */
    private void pauseMusicOnTimeline() {
        if (mViewRef == null) {
            return;
        }
        EditorControlView mEditorControlView = mViewRef.get();
        if (mEditorControlView == null) {
            return;
        }
        EditorEngine engine = mEditorControlView.getEditorEngine();
        if (engine == null) {
            return;
        }

        if (!engine.isPlaying()) {
            return;
        }
        mController.setImageResource(R.drawable.music_recommend_play);
        engine.stop();
    }


    /**
     * Ignored unless showing. Marks the card dismissed, removes every click listener so no tap
     * acts during the slide-out, takes preview music off the timeline, then slides the card out.
     * At the end it hides the card, reports no_apply when isAdding is true and close otherwise,
     * and detaches.
     */
    public void dismissTip(final boolean isAdding) {
        if (!isShowing()) {
            return;
        }
        isDismiss = true;
        mClose.setOnClickListener(null);
        mApply.setOnClickListener(null);
        mController.setOnClickListener(null);
        mLayout.setOnClickListener(null);
        clearMusicTrack();
        Animator dismissAnimator = createDismissAnimator();
        dismissAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mMusicRecommendLayout != null) {
                    mMusicRecommendLayout.setVisibility(View.GONE);
                }
                if (mRecommendListener != null) {
                    mRecommendListener.
                            onRecommendAction(isAdding ? "no_apply" : "close");
                }
                detachView();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        dismissAnimator.start();
    }

    /**
     * Downloads the song, or reuses it when it is already local by calling onComplete directly.
     * Otherwise it shows the progress view and, unless a lookup is running, fetches the first page
     * for this song id, picks the entity with the same id and hands it to MusicManager with the
     * shared listener.
     */
    public void downloadMusic(boolean apply) {
        if (!isApply) {
            isApply = apply;
        }
        if (isDownloaded) {
            listener.onComplete(mMusicEntity.getFilePath());
            return;
        }
        mProgressView.setVisibility(View.VISIBLE);
        mController.setVisibility(View.GONE);
        // A repeated call still switches to the progress view but starts no second request.
        if (loading) {
            return;
        }
        loading = true;
        MusicNextPageStrategy.getInstance().requestFirstPage(mMusicEntity.getSongId(), new OnMusicLoadingListener<Object, MusicEntity>() {
            @Override
            public void onLoadingFinish(int errCode, Object header, List<MusicEntity> body) {
                // errCode 1 with a body counts as success. A matching entity replaces mMusicEntity
                // with the server's version; if none matches, the entity built in bindViews is
                // downloaded instead.
                if (errCode == 1 && body != null) {
                    for (MusicEntity musicEntity : body) {
                        if (musicEntity.getSongId() == mMusicEntity.getSongId()) {
                            mMusicEntity = musicEntity;
                            break;
                        }
                    }
                    if (mMusicEntity == null) {
                        listener.onFailed(138);
                        return;
                    }

                    MusicManager.getInstance().downloadMusic(mMusicEntity, listener);
                } else {
                    // Any other result fails with code 138; onFailed resets loading as well.
                    listener.onFailed(138);
                    loading = false;
                }
            }

            @Override
            public void onLoadingError(int errCode) {
                listener.onFailed(errCode);
                loading = false;
            }
        });
    }


    /**
     * Posts the slide-in so the card is laid out first, pauses editor playback, and records the
     * show time for the duration statistic.
     */
    public void show() {
        mMusicRecommendLayout.post(new Runnable() {
            @Override
            public void run() {
                createShowAnimator().start();
            }
        });
        pauseMusicOnTimeline();
        mShowTime = SystemClock.elapsedRealtime();
    }

    /**
     * Removes the listeners from the apply button, controller and inner layout but keeps the close
     * button active. A local song runs the combined shrink-and-fly animation and then applies;
     * otherwise the card shrinks, downloadMusic(true) starts, and onComplete later runs the
     * fly-out and the apply.
     */
    public void apply() {
        mApply.setOnClickListener(null);
        mController.setOnClickListener(null);
        mLayout.setOnClickListener(null);
        if (isDownloaded) {
            Animator animator = createDelayedApplyAnimator();
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Same resume gate as the download path: apply now, or store the steps for
                    // onResume.
                    if (resume) {
                        ScreenUtils.showToast(
                                AppUtil.getInstance().getAppGlobal().getApplication(),
                                R.string.music_recommend_add_success);
                        if (mRecommendListener != null) {
                            mRecommendListener.onRecommendAction("apply");
                        }
                        applyMusicToTimeline(true);
                        detachView();
                    } else {
                        pendingTask = new Runnable() {
                            @Override
                            public void run() {
                                ScreenUtils.showToast(
                                        AppUtil.getInstance().getAppGlobal().getApplication(),
                                        R.string.music_recommend_add_success);
                                if (mRecommendListener != null) {
                                    mRecommendListener.onRecommendAction("apply");
                                }
                                applyMusicToTimeline(true);
                                detachView();
                                pendingTask = null;
                            }
                        };
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        } else {
            Animator animator = createExpandAnimator();
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Passing true marks the download as part of applying, so onComplete flies the
                    // card out and onFailed dismisses it.
                    downloadMusic(true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
            // Set right after the shrink starts, so a failed download or a later close slides the
            // card out in 134 ms.
            isQuickDismiss = true;
        }
    }


    /**
     * Final teardown: cancels the cover rotation, removes the card from its parent and drops the
     * editor, click and recommend listener references. Afterwards isShowing returns false, and the
     * null check makes a second call do nothing.
     */
    public void detachView() {
        if (mMusicRecommendLayout == null) {
            return;
        }
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        final ViewGroup parent = (ViewGroup) mMusicRecommendLayout.getParent();
        parent.removeView(mMusicRecommendLayout);
        mMusicRecommendLayout = null;
        mViewRef = null;
        mListener = null;
        mRecommendListener = null;
    }


    /**
     * Entry point for the play control. Clears isFresh, then downloads if needed, and onComplete
     * calls back here to start playing. The first play creates the rotation and builds the preview
     * clip; later plays resume the rotation and call playMusicOnTimeline. Pause pauses both, and
     * every switch into playing adds one to mPlayCount.
     */
    public void togglePlayback() {
        isFresh = false;
        if (!isDownloaded) {
            downloadMusic(false);
            return;
        }
        if (!isPlaying) {
            if (mAnimator == null) {
                mAnimator = createRotationAnimator(mCover);
                mAnimator.start();
                applyMusicToTimeline(false);
            } else {
                mAnimator.resume();
                playMusicOnTimeline();
            }
            isPlaying = true;
            mPlayCount++;
        } else {
            if (mAnimator != null) {
                mAnimator.pause();
            }
            pauseMusicOnTimeline();
            isPlaying = false;
        }
    }

    /**
     * The isApply parameter, not the field, decides apply_value: applied after playing gives 0,
     * applied unplayed 2, not applied after playing 1, neither 3. close_value is 1 when the song
     * was played. Returns null without statistics or without a first song.
     */
    public StatisticsEvent buildStatisticsEvent(EditorStatistics editorStatistics, boolean isApply) {
        if (editorStatistics == null) {
            return null;
        }
        Music music = mMusicList.get(0);
        if (music == null) {
            return null;
        }
        StatisticsEvent statisticsEvent = editorStatistics.getClipStatistics()
                .createEvent("recommend_assistant");
        statisticsEvent.putParam("music_name", music.songName);
        statisticsEvent.putParam("play_cnt", String.valueOf(mPlayCount));
        statisticsEvent.putParam("duration_value",
                String.valueOf(SystemClock.elapsedRealtime() - mShowTime));
        statisticsEvent.putParam("close_value", String.valueOf(mPlayCount > 0 ? 1 : 0));
        statisticsEvent.putParam("apply_value",
                isApply ? mPlayCount > 0 ? "0" : "2" : mPlayCount > 0 ? "1" : "3");
        return statisticsEvent;
    }

    /**
     * 等onResume后执行上一次执行中断的操作
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        // resume is set before the task runs, and the task nulls pendingTask itself once it has
        // applied.
        resume = true;
        if (pendingTask != null) {
            pendingTask.run();
        }

    }

    /**
     * Clears resume so any animation that ends from now on stores its apply in pendingTask, and
     * discards a task still waiting.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        pendingTask = null;
        resume = false;
    }

    /**
     * Discards a waiting apply so it never runs after the host is destroyed; the card itself is
     * not detached here.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        pendingTask = null;
    }

}
