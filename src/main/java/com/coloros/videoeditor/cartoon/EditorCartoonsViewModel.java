/*
 * Applies enter, exit or combined animation effects to one selected video clip, downloading
 * missing resources and reporting statistics along the way. The UI calls init and setClipModel
 * first, then onItemClick. A downloaded entry goes to addCartoon, which uses
 * addCartoonToTimelineUseXml when a storyboard file matches the timeline aspect ratio. Otherwise
 * it installs an asset package and uses addCartoonToTimeline. Both routes attach an effect to the
 * clip, set the engine preview range and publish the chosen length through the progress LiveData;
 * applyProgress re-applies with a slider value. The methods share the field clip, cartoonType, the
 * per-id download map and two reused progress objects, and many of them return early when the
 * engine or clip is null.
 */
package com.coloros.videoeditor.cartoon;

import android.text.TextUtils;
import android.util.SparseArray;

import androidx.lifecycle.MutableLiveData;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.base.BaseViewModel;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.oversea.main.pojo.MainPageCoverInfoBean;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.IAssetManager;
import com.coloros.videoeditor.engine.base.interfaces.IAssetProcessListener;
import com.coloros.videoeditor.engine.base.interfaces.IClip;
import com.coloros.videoeditor.engine.base.interfaces.IEffectManager;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseStoryBoardVideoClipEffect;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.meicam.data.MeicamBackgroundStoryboard;
import com.coloros.videoeditor.engine.ui.ClipModel;
import com.coloros.videoeditor.engine.ui.TimelineViewModel;
import com.coloros.videoeditor.engine.utils.CollectionUtils;
import com.coloros.videoeditor.engine.utils.StoryBoardUtils;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.resource.manager.CartoonManager;
import com.coloros.videoeditor.resource.room.entity.CartoonEntity;
import com.coloros.videoeditor.resource.room.helper.CartoonTableHelper;
import com.coloros.videoeditor.util.StatisticsHelper;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.CartoonStatistics;
import com.pribelio.statistic.impl.EditorStatistics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Besides the view-model base, implements IAssetProcessListener so that addCartoon can register
 * this instance as the callback for asset package installs.
 */
public class EditorCartoonsViewModel
        extends BaseViewModel<MainPageCoverInfoBean>
        implements IAssetProcessListener {

    /**
     * Holds the last applied effect length in seconds and its play type. One instance is mutated
     * and set again on the holder, so observers receive the same object each time. The 0.1 default
     * equals the lower bound the add methods clamp to.
     */
    static class ProgressLiveData {
        float durationSeconds = 0.1f;
        int playType;
    }

    /**
     * Reused download state published to the list UI: progress is 0 to 100, or -1 after a failure,
     * and position is the list index. isBlocked is true when checkDuration refused to add the
     * effect.
     */
    static class DownloadProgress {
        int progress;
        int position;
        int playType;
        boolean isBlocked = false;
    }

    /**
     * Set by resetStartTime; reportDurationStatistics reports the milliseconds elapsed since then
     * as animation_duration.
     */
    private long startTimeMillis;

    /**
     * Last known download progress per cartoon id. onItemClick treats a value from 0 to 99 as a
     * download in flight and ignores repeat clicks on that item; a missing entry or 100 lets a new
     * download start.
     */
    private SparseArray<Integer> downloadProgressById = new SparseArray<>();
    /**
     * Cartoon entities keyed by cartoon id, filled by cacheCartoon and cacheCartoons;
     * findCartoonByPlayType maps an effect id on the clip back to its entity here.
     */
    private SparseArray<CartoonEntity> cartoonEntities = new SparseArray<>();
    private ProgressLiveData progressLiveData = new ProgressLiveData();
    /**
     * Starts out holding progressLiveData, so an observer sees the 0.1 s default before any effect
     * has been applied.
     */
    private MutableLiveData<ProgressLiveData> progressLiveDataHolder = new MutableLiveData<>(
            progressLiveData);
    private DownloadProgress downloadProgress = new DownloadProgress();
    private MutableLiveData<DownloadProgress> downloadProgressLiveData = new MutableLiveData<>();

    private EditorEngine engine;
    /**
     * The clip taken from clipModel in setClipModel; getSelectedClip returns it whatever timeline
     * is passed, so every effect edit targets this clip.
     */
    private IVideoClip clip;
    private EditorStatistics statistics;
    private ClipModel clipModel;

    // 播放类型：0 入场，1 出场，2 组合
    private int cartoonType = 2;
    /**
     * Becomes true when a non-zero list item is clicked, and false after the none item (position
     * 0) or resetStartTime; nudgePlayhead does nothing while it is false.
     */
    private boolean isCartoonSelected = false;

    /**
     * Must run before the statistics and timeline methods, because reportAnimationStatistics and
     * reportDurationStatistics call engine and statistics directly.
     */
    void init(EditorEngine editorEngine, EditorStatistics editorStatistics) {
        engine = editorEngine;
        statistics = editorStatistics;
    }

    void cacheCartoon(CartoonEntity entity) {
        // An entity whose id is already cached replaces the earlier one.
        cartoonEntities.put(entity.getCartoonId(), entity);
    }

    /**
     * Copies every key and value pair into the cache, overwriting entries with the same id; a null
     * array changes nothing.
     */
    void cacheCartoons(SparseArray<CartoonEntity> array) {
        if (array != null) {
            for (int i = 0, size = array.size(); i < size; i++) {
                cartoonEntities.put(array.keyAt(i), array.get(array.keyAt(i)));
            }
        }
    }

    /**
     * Casts the model's clip to IVideoClip. A null model clears clip, after which the
     * clip-dependent methods return null, 0 or -1 instead of editing.
     */
    void setClipModel(ClipModel model) {
        clipModel = model;
        if (clipModel != null) {
            clip = (IVideoClip) clipModel.getClip();
        } else {
            clip = null;
        }
    }

    /**
     * Starts a new timing window for reportDurationStatistics and clears the selection flag.
     */
    void resetStartTime() {
        startTimeMillis = System.currentTimeMillis();
        isCartoonSelected = false;
    }

    /**
     * Changes which slot getCartoonEffect and findCartoonByPlayType look up; 2 (combined) makes
     * them ignore the enter/exit argument.
     */
    public void setCartoonType(int cartoonType) {
        this.cartoonType = cartoonType;
    }

    /**
     * In point of the clip set by setClipModel, or 0 without one.
     */
    long getClipStartTime() {
        return clip == null ? 0 : clip.getInPoint();
    }

    /**
     * Resolves the play type first: in combined mode (2) it stays 2, otherwise isEnter picks 0 or
     * 1. For example, cartoonType 0 with isEnter false looks for type 1. It then returns the
     * cached entity for the matching effect's id, or null when the clip has no such effect or the
     * id is not cached.
     */
    CartoonEntity findCartoonByPlayType(boolean isEnter) {
        if (clipModel == null || clipModel.getClip() == null) {
            return null;
        }
        int playType = cartoonType;
        if (playType != 2) {
            if (isEnter) {
                playType = 0;
            } else {
                playType = 1;
            }
        }
        List<BaseVideoClipEffect> list = ((IVideoClip) clipModel.getClip()).getEffectList();
        // Scans from the end so that the most recently appended matching main effect wins;
        // getCartoonEffect scans forward instead.
        for (int i = list.size() - 1; i >= 0; i--) {
            BaseVideoClipEffect effect = list.get(i);
            // Effect type 0 marks the cartoon effects that both add methods create; the background
            // storyboard effects read elsewhere use type 1.
            if (effect.getEffectType() == 0
                    && effect.isMainEffect()
                    && effect.getEffectPlayType() == playType) {
                return cartoonEntities.get(effect.getEffectId());
            }
        }
        return null;
    }

    public MutableLiveData<ProgressLiveData> getProgressLiveData() {
        return progressLiveDataHolder;
    }

    public MutableLiveData<DownloadProgress> getDownloadProgressLiveData() {
        return downloadProgressLiveData;
    }

    @Override
    public void load() {
        resultLiveData.postValue(Resource.empty());
    }

    /**
     * Resets the shared progress object to 0 for this position and publishes it before the
     * download starts. Here and in the listener, values go out through setValue, which LiveData
     * permits only on the main thread.
     */
    public void downloadCartoon(CartoonEntity entity, int position, TimelineViewModel viewModel) {
        downloadProgress.playType = entity.getPlayType();
        downloadProgress.isBlocked = false;
        downloadProgress.position = position;
        downloadProgress.progress = 0;
        downloadProgressLiveData.setValue(downloadProgress);
        downloadProgressById.put(entity.getCartoonId(), 0);
        CartoonManager.getInstance().download(entity, new FileDownloadListener() {
            @Override
            public void onProgress(int progress) {
                // Records the per-id progress that onItemClick checks to ignore repeated clicks
                // while this cartoon downloads.
                downloadProgressById.put(entity.getCartoonId(), progress);
                downloadProgress.playType = entity.getPlayType();
                downloadProgress.position = position;
                downloadProgress.progress = progress;
                downloadProgress.isBlocked = false;
                downloadProgressLiveData.setValue(downloadProgress);
            }

            @Override
            public void onComplete(String filePath) {
            }

            @Override
            public void onErrorMessage(String path) {
                // This callback is where a finished download gets applied. It reloads all cartoons
                // from the table, appends the none entry and replaces the manager cache. Then it
                // checks that the entity's id exists in the refreshed cache, and only then adds
                // the cartoon to the clip and clears its progress entry.
                List<CartoonEntity> allEntities =
                        CartoonTableHelper.getInstance().getAllCartoons();
                if (allEntities != null) {
                    allEntities.add(CartoonManager.getInstance()
                            .createNoneCartoon(BaseApplication.getAppContext()));
                    CartoonManager.getInstance().setCache(allEntities);
                }
                if (CartoonManager.getInstance().getCartoonById(entity.getCartoonId()) == null) {
                    Debugger.logError(TAG,
                            "resourceId:" + entity.getCartoonId() + " is invalid");
                    return;
                }
                Debugger.logDebug(TAG, "startDownloadCartoon, onFinish path : " + path);
                addCartoon(entity, viewModel);
                downloadProgressById.remove(entity.getCartoonId());
            }

            @Override
            public void onFailed(int code) {
                Debugger.logDebug(TAG, "startDownloadCartoon, onError code : " + code);
                // Publishes -1 for the item's position so the list can show the failure. It also
                // removes the id, so a later click starts a fresh download, and reports click
                // status 2.
                downloadProgress.position = position;
                downloadProgress.progress = -1;
                downloadProgressLiveData.setValue(downloadProgress);
                downloadProgress.isBlocked = false;
                downloadProgressById.remove(entity.getCartoonId());
                ScreenUtils.showToast(BaseApplication.getAppContext(),
                        R.string.editor_music_download_failed);
                reportClickStatistics(statistics, engine, entity, 2);
            }
        });
    }

    /**
     * 如果编辑器正在播放则停止播放
     */
    void pauseEngineIfPlaying() {
        // Does nothing without an engine or when playback is already stopped; effect edits call
        // this first.
        if (engine == null) {
            return;
        }

        if (!engine.isPlaying()) {
            return;
        }

        engine.stop();
    }

    private static final String TAG = "EditorCartoonsViewModel";

    /**
     * Null when init has not supplied an engine; most lookups below turn that into a null clip and
     * an early return.
     */
    ITimeline getCurrentTimeline() {
        if (engine == null) {
            Debugger.logError(TAG, "getCurrentTimeLine, editorEngine is null");
            return null;
        }

        return engine.getTimeline();
    }

    /**
     * Returns 0 without an engine, which nudgePlayhead treats as the start of the timeline.
     */
    long getCurrentPosition() {
        if (engine == null) {
            return 0;
        }

        return engine.getCurrentPosition();
    }

    /**
     * 已选中特效时，将播放位置向前或向后移动 100000
     */
    void nudgePlayhead() {
        // Seeks 100000 units, which is 0.1 s under the 1000000-per-second conversion used below.
        // It moves forward when at or before 0 and backward otherwise. For example, position 0
        // goes to 100000 and position 250000 goes to 150000.
        if (engine == null) {
            return;
        }
        if (!isCartoonSelected) {
            return;
        }

        if (getCurrentPosition() <= 0) {
            engine.seekTo((long) (getCurrentPosition() + 1.0f * 100000), 0);
        } else {
            engine.seekTo((long) (getCurrentPosition() - 1.0f * 100000), 0);
        }
    }

    IVideoClip getSelectedClip(ITimeline timeline) {
        // The timeline is only null-checked. The returned clip is always the field set by
        // setClipModel, never a clip looked up in that timeline.
        if (timeline == null) {
            Debugger.logError(TAG, "getSelectClip: timeline is null");
            return null;
        }

        // 强制使用当前需要添加特效的视频片段
        return clip;
    }

    /**
     * Caps a length at 500000 (0.5 s): 800000 becomes 500000 and 300000 stays. Negative input such
     * as -1 passes through unchanged.
     */
    private long clampDuration(long duration) {
        return duration < 500000.0f ? duration : 500000L;
    }

    /**
     * Returns -1 when there is no clip. The range and conflict checks subtract from or compare
     * against this value, so -1 makes every conflict check fail.
     */
    long getClipDuration(ITimeline timeline) {
        IClip clip = getSelectedClip(timeline);
        if (clip != null) {
            return clip.getDuration();
        }

        return -1;
    }

    // 移除选中片段上指定播放类型的动画特效
    private void removeCartoonFromTrack(int playType) {
        // Needs a video track for the clip before it edits. It removes only effects of the given
        // play type, so clicking the none item clears just the slot of that entity's type.
        IVideoTrack videoTrack = getVideoTrack();
        if (videoTrack == null) {
            Debugger.logError(TAG, "removeClipIndexCartoon, IVideoTrack is null");
            return;
        }

        IVideoClip selectClip = getSelectedClip(getCurrentTimeline());
        removeCartoonEffects(selectClip, playType);
    }

    /**
     * Clears every effect that cannot coexist with a new one of this play type. Adding enter (0)
     * removes 0 and 2 but keeps exit (1); adding combined (2) removes 2, 0 and 1. So enter and
     * exit may coexist, while combined excludes both.
     */
    private void resetCartoonEffects(int playType) {
        IVideoTrack videoTrack = getVideoTrack();
        if (videoTrack == null) {
            Debugger.logError(TAG, "removeClipIndexCartoon, IVideoTrack is null");
            return;
        }

        IVideoClip selectClip = getSelectedClip(getCurrentTimeline());
        removeCartoonEffects(selectClip, playType);
        if (playType != 2) {
            removeCartoonEffects(selectClip, 2);
        } else {
            removeCartoonEffects(selectClip, 0);
            removeCartoonEffects(selectClip, 1);
        }
    }

    public IVideoTrack getVideoTrack() {
        ITimeline timeline = getCurrentTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "canCartoonUseVideoTrack, ITimeline is null");
            return null;
        }

        IVideoClip clip = getSelectedClip(timeline);
        if (clip == null) {
            Debugger.logError(TAG, "canCartoonUseVideoTrack, IClip is null");
            return null;
        }
        // The track is chosen by the clip's own track index, not by a fixed track number.
        return timeline.getVideoTrack(clip.getTrackIndex());
    }

    /**
     * Matches on effect type 0 and play type only, so effects that are not main effects are
     * removed as well, unlike the lookups that require isMainEffect.
     */
    private void removeCartoonEffects(IVideoClip clip, int playType) {
        if (clip == null) {
            Debugger.logError(TAG, "removeCartoonToTimeline, IVideoClip is null");
            return;
        }
        final List<BaseVideoClipEffect> effectList = clip.getEffectList();
        // Walks from the end so that, if removeEffect shrinks this same list, the indices still to
        // be visited stay valid.
        for (int i = effectList.size() - 1; i >= 0; i--) {
            BaseVideoClipEffect tempEffect = effectList.get(i);
            if (tempEffect.getEffectType() == 0
                    && tempEffect.getEffectPlayType() == playType) {
                clip.removeEffect(tempEffect);
            }
        }
    }

    /**
     * Rebuilds a background storyboard from the story and transition attachments of the clip's
     * subtype-3 storyboard effect and appends it to the clip. It returns without change when no
     * such attachments are found. It runs after cartoon effects are removed for the none item.
     */
    private void addBackgroundStoryboard() {
        IVideoClip clip = getSelectedClip(getCurrentTimeline());
        if (clip == null) {
            return;
        }
        Map<String, Object> bgStoryMap = getBackgroundStoryMap(clip);
        if (CollectionUtils.isEmpty(bgStoryMap)) {
            return;
        }

        String bgStory = (String) bgStoryMap.get("background_story");
        String bgTrans = (String) bgStoryMap.get("background_trans");
        // Either string may be null when its attachment was absent; both are passed through to the
        // description and to the attachments.
        String describerStr = StoryBoardUtils.insertTrackXml(bgStory, bgTrans);
        MeicamBackgroundStoryboard backgroundStoryboard = new MeicamBackgroundStoryboard();
        backgroundStoryboard.setStringValue("Description String", describerStr);
        backgroundStoryboard.setAttachment("background_story", bgStory);
        backgroundStoryboard.setAttachment("background_trans", bgTrans);
        clip.appendStoryBoardFx(backgroundStoryboard);
    }

    /**
     * Returns null for a null clip or an empty effect list. When no type-1 effect of subtype 3
     * exists, it returns an empty map. Otherwise it returns the non-null attachments of the first
     * such storyboard and stops there. It casts each type-1 effect to
     * BaseStoryBoardVideoClipEffect, which type-1 effects must therefore be.
     */
    private Map<String, Object> getBackgroundStoryMap(IVideoClip videoClip) {
        if (videoClip == null) {
            return null;
        }

        List<BaseVideoClipEffect> effectList = videoClip.getEffectList();
        if (CollectionUtils.isEmpty(effectList)) {
            return null;
        }

        Map<String, Object> bgStoryMap = new HashMap<>();
        for (BaseVideoClipEffect effect : effectList) {
            if (effect.getEffectType() == 1) {
                BaseStoryBoardVideoClipEffect storyboard =
                        (BaseStoryBoardVideoClipEffect) effect;
                if (storyboard.getSubType() == 3) {
                    Object bgStory =
                            effect.getAttachment("background_story");
                    if (bgStory != null) {
                        bgStoryMap.put("background_story", bgStory);
                    }

                    Object bgTrans =
                            effect.getAttachment("background_trans");
                    if (bgTrans != null) {
                        bgStoryMap.put("background_trans", bgTrans);
                    }
                    break;
                }
            }
        }
        return bgStoryMap;
    }

    /**
     * Turns a slider value in seconds into a length with ×1000000 and caps it: at 60000000 for
     * clips longer than that, otherwise at the clip length. For example, 2.5 on a 1500000 clip
     * gives 2500000, capped to 1500000, and 70 on a 90000000 clip gives 60000000. With no clip the
     * cap is -1, which the add methods treat as no length. It expects a cached entity for the
     * current play type.
     */
    void applyProgress(float progress, boolean isEnter) {
        CartoonEntity cartoonEntity = findCartoonByPlayType(isEnter);
        long duration = getClipDuration(getCurrentTimeline());
        long winSize = (long) (progress * 1000000f);
        if (duration > 6.0E7f) {
            winSize = Math.min(winSize, 60000000L);
        } else {
            winSize = Math.min(winSize, duration);
        }

        Debugger.logDebug(TAG,
                "onStopTrackingTouch progress = " + progress + ", duration=" + winSize);

        // 更新特效之前，首先暂停编辑器
        pauseEngineIfPlaying();

        // Prefers the storyboard XML route when a file matches the timeline ratio; otherwise it
        // derives the package id from the entity's file path.
        String xmlFilePath = getXmlFilePath(cartoonEntity);
        BaseVideoClipEffect effect = null;
        if (!TextUtils.isEmpty(xmlFilePath)) {
            effect = addCartoonToTimelineUseXml(cartoonEntity, xmlFilePath, winSize);
        } else {
            String cartoonId =
                CartoonManager.getInstance().getCartoonIdFromPath(cartoonEntity.getFilePath());
            effect = addCartoonToTimeline(cartoonId, cartoonEntity, winSize);
        }
        // Reports even when no effect was created; adjust_value is then just the separator.
        reportAnimationStatistics(effect);
    }

    /**
     * Seeks to the position the engine already reports; onItemClick calls it after removing
     * effects for the none item.
     */
    public void seekToCurrentPosition() {
        if (engine != null) {
            engine.seekTo(engine.getCurrentPosition(), 0);
        }
    }

    /**
     * Position 0 is the none entry: it clears the selection, removes effects of the entity's play
     * type and restores the background storyboard. Any other position marks a selection. A
     * downloaded entity is reported with status 3 and added. A missing one is downloaded unless
     * the device is offline, both URLs are empty, or a download for its id is already between 0
     * and 99.
     */
    public void onItemClick(int position, CartoonEntity curEntity,
            TimelineViewModel timelineViewModel) {
        if (curEntity == null) {
            Debugger.logDebug(TAG, "click item start download cartoon entity is null");
            return;
        }

        // 添加或者删除特效之前应当首先暂停编辑器
        pauseEngineIfPlaying();

        int playType = curEntity.getPlayType();
        if (position == 0) {
            isCartoonSelected = false;
            removeCartoonFromTrack(playType);
            addBackgroundStoryboard();
            seekToCurrentPosition();
            return;
        }

        isCartoonSelected = true;
        if (curEntity.isDownloaded()) {
            reportClickStatistics(statistics, engine, curEntity, 3);
            addCartoon(curEntity, timelineViewModel);
        } else {
            // The offline branch shows the same download-failed toast that onFailed uses, without
            // starting a download.
            if (BaseApplication.getAppContext() != null && !NetworkUtils.isConnected(
                    BaseApplication.getAppContext())) {
                // 无网络且没有下载会显示网络请求失败
                Debugger.logError(TAG, "onItemViewClick, network error");
                ScreenUtils.showToast(BaseApplication.getAppContext(),
                        R.string.editor_music_download_failed);
                return;
            }
            if (BaseApplication.getAppContext() != null && NetworkUtils.isConnected(
                    BaseApplication.getAppContext())
                    && TextUtil.isEmpty(curEntity.getIconUrl()) && TextUtil.isEmpty(
                    curEntity.getFileUrl())) {
                // url为空时不下载
                return;
            }
            Debugger.logDebug(TAG, "onItemViewClick, start to download cartoon");
            int progress = -1;
            // An id with no entry keeps -1 and downloads; an entry of 100 also downloads again,
            // because only 0 to 99 counts as in flight.
            if (downloadProgressById.get(curEntity.getCartoonId()) != null) {
                progress = downloadProgressById.get(curEntity.getCartoonId());
            }
            if (progress >= 0 && progress < 100) {
                Debugger.logDebug(TAG, "onItemViewClick, Cartoon is downloading");
                return;
            }
            downloadProgressById.put(curEntity.getCartoonId(), 0);
            downloadCartoon(curEntity, position, timelineViewModel);
        }
    }

    /**
     * The XML route first runs checkDuration and, on refusal, publishes isBlocked without adding.
     * It then sizes the effect with generateDuration, but keeps the existing length when the same
     * cartoon already fills the current slot. The other route clears conflicting effects and
     * installs the package. Both routes end by refreshing the clip wrapper unless they returned
     * early.
     */
    private void addCartoon(CartoonEntity curEntity, TimelineViewModel viewModel) {
        Debugger.logError(TAG, "addCartoon, entity");
        if (curEntity == null) {
            Debugger.logError(TAG, "addCartoon, entity is null");
            return;
        }
        String xmlFilePath = getXmlFilePath(curEntity);
        Debugger.logDebug(TAG, "addCartoon, xmlFilePath is:" + xmlFilePath);
        if (!TextUtils.isEmpty(xmlFilePath)) {
            if (!checkDuration(curEntity.getPlayType())) {
                downloadProgress.isBlocked = true;
                downloadProgressLiveData.setValue(downloadProgress);
                return;
            }
            long duration = generateDuration(curEntity);

            // 如果该特效曾经被点击选中过，而且应用过
            BaseVideoClipEffect currentEffect = getCartoonEffect(null);
            if (currentEffect != null
                    && currentEffect.getEffectId() == curEntity.getCartoonId()) {
                // Re-clicking an applied cartoon keeps the length the user last set instead of the
                // computed default.
                duration = currentEffect.getEffectPlayDuration();
            }
            Debugger.logError(TAG, "addCartoon duration:" + duration);
            // A negative length falls back to the clip length, capped at 500000 for a clip length
            // of 0 or more and left at -1 when there is no clip. For example, a clip of 400000
            // with an existing 500000 exit effect gives min(500000, -100000) in generateDuration,
            // and this branch replaces that with 400000.
            if (duration < 0) {
                // clamp duration, in case duration is invalid
                // duration < 0 could be -1 if no proper duration assigned
                duration = clampDuration(getClipDuration(getCurrentTimeline()));
            }
            addCartoonToTimelineUseXml(curEntity, xmlFilePath, duration);
        } else {
            IAssetManager assetManager =
                EditorEngineGlobalContext.getInstance().getAssetManager(
                    BaseApplication.getAppContext());
            if (assetManager == null) {
                Debugger.logError(TAG, "addCartoon, getAssetManager got null");
                return;
            }
            if (engine == null) {
                Debugger.logError(TAG, "addCartoonToTimeline, editorEngine is null");
                return;
            }

            resetCartoonEffects(curEntity.getPlayType());
            // Registers this instance so onAssetInstalled receives the install result for the
            // package.
            assetManager.setAssetProcessCallback(this);

            StringBuilder downloadedPackagePath = new StringBuilder();

            int installState = assetManager.installAsset(curEntity.getFilePath(), null,
                    0, downloadedPackagePath);

            // On install state 2 the cartoon is added at once; when the manager reports a
            // successful install through the callback, onAssetInstalled performs the same capped
            // add.
            if (2 == installState) {
                // The entity length is multiplied by 1000 and capped at the clip length. For
                // example, 800 becomes 800000, and on a 600000 clip it is capped to 600000.
                long duartion = curEntity.getDuration() * 1000L;
                duartion = duartion > clip.getDuration() ? clip.getDuration() : duartion;
                String cartoonId = CartoonManager.getInstance().getCartoonIdFromPath(
                        curEntity.getFilePath());
                addCartoonToTimeline(cartoonId, curEntity, duartion);
            }
        }
        if (viewModel != null) {
            viewModel.refreshClipWrapper(clipModel);
        }
    }

    /**
     * Returns 0 with no clip. Combined and any other type get the full clip length, uncapped.
     * Enter and exit get the clip length capped at 500000 and are then shortened so both fit
     * together. For example, a 700000 clip with a 300000 exit effect gives enter min(500000,
     * 400000) = 400000.
     */
    private long generateDuration(CartoonEntity curEntity) {
        if (clip == null) {
            return 0;
        }
        long duration = clip.getDuration();
        switch (curEntity.getPlayType()) {
            case 0:
                duration = clampDuration(duration);
                BaseVideoClipEffect exitEffect =
                        getCartoonEffectByType(1);
                if (exitEffect != null) {
                    // enterDur + exitDur <= clipDur
                    // enterDur <= clipDur - exitDur
                    duration = Math.min(duration,
                            getClipDuration(getCurrentTimeline()) - exitEffect
                                    .getEffectPlayDuration());
                }
                break;
            case 1:
                duration = clampDuration(duration);
                BaseVideoClipEffect enterEffect =
                        getCartoonEffectByType(0);
                if (enterEffect != null) {
                    // enterDur + exitDur <= clipDur
                    // exitDur <= clipDur - enterDur
                    duration = Math.min(duration,
                            getClipDuration(getCurrentTimeline()) - enterEffect
                                    .getEffectPlayDuration());
                }
                break;
            default:
                break;
        }
        Debugger.logDebug(TAG, "generateDuration cartoonType:" + curEntity.getPlayType()
                + "; duration:" + duration);

        return duration;
    }

    /**
     * 根据当前时间线的宽高比查找特效的 xml 文件路径
     */
    String getXmlFilePath(CartoonEntity curEntity) {
        if (curEntity == null) {
            Debugger.logError(TAG, "getXmlFilePath, cartoon error");
            return null;
        }
        ITimeline timeline = getCurrentTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "getXmlFilePath, currentTimeLine is null");
            return null;
        }
        float ratio = 1.0f * timeline.getWidth() / timeline.getHeight();
        return StoryBoardUtils.findFilterFile(curEntity.getDirPath(), ratio);
    }

    /**
     * A null argument uses cartoonType as it is. A non-null argument picks 0 or 1 only outside
     * combined mode; for example, cartoonType 1 with true looks for type 0, while cartoonType 2
     * stays 2. Returns the first matching main effect in list order.
     */
    BaseVideoClipEffect getCartoonEffect(Boolean isEnterAnimation) {
        int playType = cartoonType;
        IVideoClip clip = getSelectedClip(getCurrentTimeline());
        if (clip == null) {
            Debugger.logError(TAG, "getCartoonEffect: video is null");
            return null;
        }
        List<BaseVideoClipEffect> clipEffectList = clip.getEffectList();
        if (clipEffectList == null) {
            Debugger.logDebug(TAG, "getCartoonEffect:clipEffectList is null");
            return null;
        }

        if (isEnterAnimation != null && playType != 2) {
            playType = isEnterAnimation ? 0 : 1;
        }

        for (BaseVideoClipEffect effect : clipEffectList) {
            if (effect == null) {
                continue;
            }
            if (effect.getEffectType() == 0 && effect
                    .isMainEffect() && effect.getEffectPlayType() == playType) {
                return effect;
            }
        }

        return null;
    }

    /**
     * Refuses exit (1) when the existing enter effect plus 100000 exceeds the clip length, and
     * refuses enter (0) symmetrically against the existing exit effect, showing a toast either
     * way. For example, a 1000000 clip with a 950000 enter effect blocks exit, since 1050000
     * exceeds 1000000. Combined is always accepted.
     */
    boolean checkDuration(int playType) {
        Debugger.logDebug(TAG, "checkDuration " + playType);

        if (playType == 1) {
            BaseVideoClipEffect exitCartoonEffect =
                    getCartoonEffectByType(0);
            if (exitCartoonEffect != null && exitCartoonEffect
                    .getEffectPlayDuration() + 100000.0f
                    > getClipDuration(getCurrentTimeline())) {
                ScreenUtils.showToast(BaseApplication.getAppContext(),
                        R.string.tip_duration_fill_enter);
                return false;
            }
        } else if (playType == 0) {
            BaseVideoClipEffect enterCartoonEffect =
                    getCartoonEffectByType(1);
            if (enterCartoonEffect != null && enterCartoonEffect
                    .getEffectPlayDuration() + 100000.0f
                    > getClipDuration(getCurrentTimeline())) {
                ScreenUtils.showToast(BaseApplication.getAppContext(),
                        R.string.tip_duration_fill_out);
                return false;
            }
        }
        Debugger.logDebug(TAG, "checkDuration return true");
        return true;
    }

    /**
     * Same lookup as getCartoonEffect but with an explicit play type, independent of cartoonType;
     * the first matching main effect wins.
     */
    BaseVideoClipEffect getCartoonEffectByType(int playType) {
        IVideoClip clip = getSelectedClip(getCurrentTimeline());
        if (clip == null) {
            Debugger.logError(TAG, "getCartoonEffect: video is null");
            return null;
        }
        List<BaseVideoClipEffect> clipEffectList = clip.getEffectList();
        if (clipEffectList == null) {
            Debugger.logDebug(TAG, "getCartoonEffect:clipEffectList is null");
            return null;
        }

        for (BaseVideoClipEffect effect : clipEffectList) {
            if (effect == null) {
                continue;
            }
            if (effect.getEffectType() == 0 && effect
                    .isMainEffect() && effect.getEffectPlayType() == playType) {
                return effect;
            }
        }
        return null;
    }

    /**
     * Builds a property effect from the XML path and resource dir, then places it on the clip by
     * play type after clearing conflicting effects. It sets the preview range and publishes the
     * length in seconds. It returns null without changes for a placeholder clip (type 2) or a
     * missing engine, timeline, clip or effect manager.
     */
    private BaseVideoClipEffect addCartoonToTimelineUseXml(CartoonEntity cartoon,
            String path, long duration) {
        if (cartoon == null) {
            Debugger.logError(TAG, "addCartoonToTimelineUseXml, cartoon error");
            return null;
        }
        if (engine == null) {
            Debugger.logError(TAG, "addCartoonToTimelineUseXml, editorEngine is null");
            return null;
        }
        ITimeline timeline = getCurrentTimeline();
        if (timeline == null) {
            Debugger.logError(TAG, "addCartoonToTimelineUseXml, ITimeline is null");
            return null;
        }
        IVideoClip clip = getSelectedClip(timeline);
        if (clip == null) {
            Debugger.logError(TAG, "addCartoonToTimelineUseXml, IVideoClip is null");
            return null;
        }
        if (clip.getClipType() == 2) {
            Debugger.logError(TAG, "addCartoonToTimelineUseXml, this is placeholder clip");
            return null;
        }

        IEffectManager effectManager =
                EditorEngineGlobalContext.getInstance().getEffectManager();
        if (effectManager == null) {
            Debugger.logError(TAG, "addCartoonToTimelineUseXml, effectManager is null");
            return null;
        }

        // set Property Effect
        BaseVideoClipEffect cartoonEffect =
                effectManager.getEffectByNameAndType("Property", 1);
        cartoonEffect.setEffectId(cartoon.getCartoonId());
        cartoonEffect.setEffectType(0);
        cartoonEffect.setEffectPlayType(cartoon.getPlayType());
        cartoonEffect.setAttachment("effect_name", cartoon.getChName());

        // A positive length is converted to seconds. A length of 0 or less falls back to 0.1 s for
        // enter or exit and to the clip length in seconds for combined. The size is then clamped
        // to 0.1 to 60 s. Under 0.1 s the stored length becomes 0; for example, 50000 gives 0.05,
        // so the size shows 0.1 while the effect stores 0.
        float durationSize = 0;
        if (duration > 0) {
            durationSize = duration / 1000000f;
        } else {
            if (cartoon.getPlayType() != 2) {
                durationSize = 0.1f;
            } else {
                durationSize = clip.getDuration() * 1.0f / 1000000f;
            }
        }

        if (durationSize > 60.0f) {
            durationSize = 60.0f;
            duration = 60000000L;
        }
        if (durationSize < 0.1f) {
            durationSize = 0.1f;
            duration = 0;
        }

        Debugger.logDebug(TAG,
                "addCartoonToTimelineUseXml, duration is " + duration + ",size=" + durationSize);

        // Carries the first-applied length of the same cartoon over to the new effect. For
        // example, a first apply at 500000 stores "500000", and a later slider change to 800000
        // keeps "500000"; a different cartoon records its own length.
        BaseVideoClipEffect oldCartoonEffect =
                getCartoonEffectByType(cartoon.getPlayType());
        // cartoon durations for the first time
        if (oldCartoonEffect != null && oldCartoonEffect.getEffectId() == cartoon.getCartoonId()) {
            String firstDurationStr =
                    oldCartoonEffect.getSatisticsMaps().get("_cartoon_duration_first");
            if (firstDurationStr != null) {
                cartoonEffect.getSatisticsMaps().put("_cartoon_duration_first", firstDurationStr);
            }
        }
        if (cartoonEffect.getSatisticsMaps().get("_cartoon_duration_first") == null) {
            cartoonEffect.getSatisticsMaps().put("_cartoon_duration_first",
                    duration + "");
        }

        cartoonEffect.setStringValue("Xml File Path", path);
        cartoonEffect.setStringValue("Resource Dir", cartoon.getDirPath());

        cartoonEffect.setEffectPlayDuration(duration);
        cartoonEffect.setIsPropertyEffect(true);

        // Effect times come from getTrimIn and getTrimOut, while the preview range uses getInPoint
        // and getOutPoint. Combined ends 10000 before trimIn plus length, and enter's preview
        // starts 10000 after the in point. For example, trimIn 0 with a combined length of 500000
        // gives an effect from 0 to 490000.
        switch (cartoon.getPlayType()) {
            case 2:
                resetCartoonEffects(cartoon.getPlayType());
                cartoonEffect.setInTime(clip.getTrimIn());
                cartoonEffect.setOutTime(clip.getTrimIn() + duration - 10000);
                clip.addCartoonEffect(cartoonEffect);
                engine.setTrimRange(clip.getInPoint(),
                        clip.getInPoint() + duration - 10000);
                break;

            case 1:
                resetCartoonEffects(cartoon.getPlayType());
                cartoonEffect.setInTime(clip.getTrimOut() - duration);
                cartoonEffect.setOutTime(clip.getTrimOut());
                clip.addCartoonEffect(cartoonEffect);
                engine.setTrimRange(clip.getOutPoint() - duration, clip.getOutPoint());
                break;

            case 0:
                resetCartoonEffects(cartoon.getPlayType());
                long fxEnterOutTime = clip.getTrimIn() + duration;
                cartoonEffect.setInTime(clip.getTrimIn());
                cartoonEffect.setOutTime(fxEnterOutTime);
                clip.addCartoonEffect(cartoonEffect);
                engine.setTrimRange(clip.getInPoint() + 10000,
                        clip.getInPoint() + duration);

                break;
            default:
        }

        // Mutates and re-sets the shared object, so observers read the play type and seconds of
        // this latest apply.
        progressLiveData.playType = cartoon.getPlayType();
        progressLiveData.durationSeconds = durationSize;
        progressLiveDataHolder.setValue(progressLiveData);
        return cartoonEffect;
    }

    /**
     * Adds an installed package effect by its id, with the same length normalization as the XML
     * route. Effect times and preview range both use the clip's in and out points, with no 10000
     * offsets, and no first-duration statistic is recorded. It does not clear conflicting effects
     * itself; addCartoon's package route does that before installing.
     */
    BaseVideoClipEffect addCartoonToTimeline(String cartoonId, CartoonEntity cartoon,
            long duration) {
        if (TextUtil.isEmpty(cartoonId) || cartoon == null) {
            Debugger.logError(TAG, "addCartoonToTimeline, cartoon error");
            return null;
        }
        if (engine == null) {
            Debugger.logError(TAG, "canCartoonUseVideoTrack, editorEngine is null");
            return null;
        }
        IVideoTrack videoTrack = getVideoTrack();
        if (videoTrack == null) {
            Debugger.logError(TAG, "removeClipIndexCartoon, IVideoTrack is null");
            return null;
        }

        IVideoClip clip = getSelectedClip(getCurrentTimeline());
        if (clip == null) {
            Debugger.logError(TAG, "removeCartoonToTimeline, IVideoClip is null");
            return null;
        }

        IEffectManager effectManager =
                EditorEngineGlobalContext.getInstance().getEffectManager();
        if (effectManager == null) {
            Debugger.logError(TAG, "applyTo error, effectManager is null");
            return null;
        }
        BaseVideoClipEffect cartoonEffect = effectManager
                .getEffectByNameAndType(cartoonId, 0);
        if (cartoonEffect == null) {
            Debugger.logError(TAG, "effectManager get cartoonEffect is null");
            return null;
        }
        cartoonEffect.setEffectId(cartoon.getCartoonId());
        cartoonEffect.setEffectType(0);
        cartoonEffect.setEffectPlayType(cartoon.getPlayType());
        cartoonEffect.setAttachment("effect_name", cartoon.getChName());

        float durationSize = 0;
        if (duration > 0) {
            durationSize = duration / 1000000f;
        } else {
            if (cartoon.getPlayType() != 2) {
                durationSize = 0.1f;
            } else {
                durationSize = clip.getDuration() * 1.0f / 1000000f;
            }
        }

        if (durationSize > 60.0f) {
            durationSize = 60.0f;
            duration = 60000000L;
        }
        if (durationSize < 0.1f) {
            durationSize = 0.1f;
            duration = 0;
        }
        cartoonEffect.setEffectPlayDuration(duration);
        cartoonEffect.setIsPropertyEffect(true);

        // Exit is anchored to the out point: in point 2000000, out point 5000000 and length 500000
        // give an effect from 4500000 to 5000000.
        switch (cartoon.getPlayType()) {
            case 2:
                cartoonEffect.setInTime(clip.getInPoint());
                cartoonEffect.setOutTime(clip.getInPoint() + duration);
                clip.addCartoonEffect(cartoonEffect);
                engine.setTrimRange(clip.getInPoint(), clip.getInPoint() + duration);
                break;

            case 1:
                long fxExitInTime = clip.getOutPoint() - duration;
                cartoonEffect.setInTime(fxExitInTime);
                cartoonEffect.setOutTime(clip.getOutPoint());
                clip.addCartoonEffect(cartoonEffect);
                engine.setTrimRange(fxExitInTime, clip.getOutPoint());
                break;

            case 0:
                long fxEnterOutTime = clip.getInPoint() + duration;
                cartoonEffect.setInTime(clip.getInPoint());
                cartoonEffect.setOutTime(fxEnterOutTime);
                clip.addCartoonEffect(cartoonEffect);
                engine.setTrimRange(clip.getInPoint(), fxEnterOutTime);
                break;
            default:
        }
        progressLiveData.playType = cartoon.getPlayType();
        progressLiveData.durationSeconds = durationSize;
        progressLiveDataHolder.setValue(progressLiveData);
        return cartoonEffect;
    }

    @Override
    public void onAssetInstalled(String id, String filePath, int type, int error) {
        Debugger.logDebug(TAG,
                "onFinishAssetPackageInstallation, id : " + id + ", file path : " + filePath
                        + ", type : " + type + ", error : " + error);
        if (error == 0) {
            CartoonEntity cartoon = CartoonManager.getInstance().getCartoonByKey(filePath);
            long duartion = cartoon.getDuration() * 1000L;
            duartion = duartion > clip.getDuration() ? clip.getDuration() : duartion;
            addCartoonToTimeline(id, cartoon, duartion);
        }
    }

    @Override
    public void onAssetInstallFailed(String id, String filePath, int type, int error) {
        // do nothing
    }

    /**
     * Sends one animation event whose adjust_value is "name*length", for example "Fade*500000", or
     * just "*" when no effect was created.
     */
    void reportAnimationStatistics(BaseVideoClipEffect clipEffect) {
        ITimeline timeline = engine.getTimeline();
        if (timeline == null) {
            return;
        }
        final StringBuilder animationParams = new StringBuilder();
        if (clipEffect != null) {
            animationParams.append(clipEffect.getAttachment("effect_name"));
        }
        animationParams.append("*");
        if (clipEffect != null) {
            animationParams.append(clipEffect.getEffectPlayDuration());
        }
        CartoonStatistics statistics = this.statistics.getCartoonStatistics();
        StatisticsEvent event = statistics.createEvent("animation");
        event.putParam("template_id",
                StatisticsHelper.getTemplateId(timeline));
        event.putParam("adjust_value", animationParams.toString());
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Joins each entity as "id*playType" with "||" between them, so ids 3 and 7 of type 0 give
     * "3*0||7*0". Category is enter, exit or combine for cartoonType 0, 1 or 2, and other values
     * add none. A null or empty list sends nothing and only logs.
     */
    public static void reportExposeStatistics(EditorStatistics statistics, EditorEngine engine,
            List<CartoonEntity> entityList, int cartoonType) {
        String oper = "expose";
        if (entityList != null && entityList.size() > 0) {
            CartoonStatistics cartoonStatistics = statistics.getCartoonStatistics();
            StatisticsEvent event =
                    cartoonStatistics.createEvent("animation");
            StringBuilder exposeBuilder = new StringBuilder();
            for (int i = 0; i < entityList.size(); i++) {
                exposeBuilder.append(entityList.get(i).getCartoonId());
                exposeBuilder.append("*");
                exposeBuilder.append(entityList.get(i).getPlayType());
                if (i != entityList.size() - 1) {
                    exposeBuilder.append("||");
                }
            }
            if (cartoonType == 0) {
                event.putParam("animation_category", "enter");
            }
            if (cartoonType == 1) {
                event.putParam("animation_category", "exit");
            }
            if (cartoonType == 2) {
                event.putParam("animation_category", "combine");
            }
            event.putParam("oper_type", oper);
            event.putParam("animation_expose", exposeBuilder.toString());
            event.putParam("template_id",
                    StatisticsHelper.getTemplateId(engine.getTimeline()));
            cartoonStatistics.dispatchReport(new BaseStatistic.EventReport(event));
        } else {
            Debugger.logError(TAG, "onCartoonExposeStatistics, cartoon is null");
        }
    }

    /**
     * animation_status carries the caller's code: this class passes 3 when a downloaded item is
     * clicked and 2 when its download fails. The category follows the entity's play type.
     */
    public static void reportClickStatistics(EditorStatistics statistics, EditorEngine engine,
            CartoonEntity cartoon, int statistics_status) {
        if (cartoon == null) {
            Debugger.logDebug(TAG, "statistics cartoon select is null");
            return;
        }
        CartoonStatistics cartoonStatistics = statistics.getCartoonStatistics();
        StatisticsEvent event =
                cartoonStatistics.createEvent("animation");
        if (cartoon.getPlayType() == 0) {
            event.putParam("animation_category", "enter");
        }
        if (cartoon.getPlayType() == 1) {
            event.putParam("animation_category", "exit");
        }
        if (cartoon.getPlayType() == 2) {
            event.putParam("animation_category", "combine");
        }
        event.putParam("animation_name", cartoon.getCartoonId() + "");
        event.putParam("oper_type", "click_animation");
        event.putParam("animation_status",
                String.valueOf(statistics_status));
        event.putParam("template_id",
                StatisticsHelper.getTemplateId(engine.getTimeline()));
        cartoonStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Walks every clip on video track 0 and, for each type-0 effect, appends "||id*length", then
     * "*first" when recorded, then "*playType". For example, id 5, length 500000, first 300000 and
     * type 0 give "||5*500000*300000*0". Because the separator is written before each entry,
     * tick_value begins with it whenever any effect is found.
     */
    void reportDurationStatistics(boolean isTickBtnClicked) {
        ITimeline timeline = engine.getTimeline();
        if (timeline == null) {
            return;
        }
        IVideoTrack iVideoTrack = timeline.getVideoTrack(0);
        if (iVideoTrack == null) {
            return;
        }
        List<IVideoClip> videoClipList = iVideoTrack.getClipList();
        if (videoClipList != null && videoClipList.size() != 0) {
            int size = videoClipList.size();
            StringBuilder cartoonDur = new StringBuilder();
            for (int i = 0; i < size; i++) {
                IVideoClip iVideoClip = videoClipList.get(i);
                List<BaseVideoClipEffect> videoClipEffectList = iVideoClip.getEffectList();
                // Each clip's effect list is read without a null check, so clips on this track
                // must return a list.
                for (int j = 0; j < videoClipEffectList.size(); j++) {
                    BaseVideoClipEffect videoClipEffect = videoClipEffectList.get(j);
                    if (videoClipEffect == null) {
                        continue;
                    }
                    if (videoClipEffect.getEffectType() == 0) {
                        cartoonDur.append("||");
                        cartoonDur.append(videoClipEffect.getEffectId());
                        cartoonDur.append("*");
                        cartoonDur.append(videoClipEffect.getEffectPlayDuration());
                        String firstDurationStr = videoClipEffect.getSatisticsMaps().get("_cartoon_duration_first");
                        if (firstDurationStr != null) {
                            cartoonDur.append("*");
                            cartoonDur.append(firstDurationStr);
                        }
                        cartoonDur.append("*");
                        cartoonDur.append(videoClipEffect.getEffectPlayType());
                    }
                }
            }
            if (!TextUtil.isEmpty(cartoonDur.toString()) && cartoonDur.toString()
                    .endsWith("||")) {
                int cartoonDurIndex = cartoonDur.toString().lastIndexOf("||");
                if (cartoonDurIndex > 0) {
                    cartoonDur.delete(cartoonDurIndex, cartoonDur.length());
                }
            }
            long end = System.currentTimeMillis();
            // Milliseconds since resetStartTime: a reset followed by a report 12000 ms later sends
            // "12000".
            final long adjustTime = end - startTimeMillis;
            CartoonStatistics cartoonStatistics = statistics.getCartoonStatistics();
            StatisticsEvent event =
                    cartoonStatistics.createEvent("animation");
            event.putParam("is_tick",
                    isTickBtnClicked ? "true"
                            : "false");
            event.putParam("tick_value", cartoonDur.toString());

            // oper_type is added only when the tick button closed the panel; otherwise is_tick
            // alone carries "false".
            if (isTickBtnClicked) {
                event.putParam("oper_type", "tick");
            }

            event.putParam("animation_duration", String.valueOf(adjustTime));
            event.putParam("template_id",
                    StatisticsHelper.getTemplateId(timeline));
            cartoonStatistics.dispatchReport(new BaseStatistic.EventReport(event));
        }
    }
}
