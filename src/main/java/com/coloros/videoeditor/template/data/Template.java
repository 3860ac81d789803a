/*
 * Holds one editing template: Gson fills the fields that carry serialized names, and the entity
 * and music are set afterwards because both are transient. The template applies itself to a
 * timeline through one shared pipeline. That pipeline installs every strategy's effects, strips
 * earlier template elements and re-cuts the first video track to music points, either directly or
 * through a UserSegmentSelector. It then sets the video size, applies the strategies against the
 * entity, trims captions and stickers to the new duration, and adds blur backgrounds, an optional
 * tail clip and music. The full and music-only applies work on the timeline returned by clone(),
 * while the resolution and clip-change paths edit the passed timeline in place. Strategies are
 * applied only when both the strategy list and the entity are set.
 */
package com.coloros.videoeditor.template.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Size;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.background.data.BackgroundData;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.data.BaseSticker;
import com.coloros.videoeditor.engine.base.interfaces.IAudioClip;
import com.coloros.videoeditor.engine.base.interfaces.IAudioTrack;
import com.coloros.videoeditor.engine.base.interfaces.IClip;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.base.params.AudioClipParams;
import com.coloros.videoeditor.engine.effect.BaseStoryBoardVideoClipEffect;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.room.entity.TemplateEntity;
import com.coloros.videoeditor.resource.room.helper.TemplateTableHelper;
import com.coloros.videoeditor.template.UserSegmentSelector;
import com.coloros.videoeditor.template.strategy.TemplateStrategy;
import com.coloros.videoeditor.util.PickerUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 整个模板
 * 包含了Template Entity, 每个模板所对应的音乐，以及所有的模板策略
 */
public class Template {
    private static final String TAG = "FixedTemplate";

    /**
     * 固定比例时使用的分辨率基准
     */
    private static final int TARGET_SIZE = 1080;

    /**
     * 该模板的全部策略
     */
    @SerializedName("strategy")
    private ArrayList<TemplateStrategy> strategyList;

    /**
     * Serialized flag read by applyRatio: only when true is the timeline resized from ratio,
     * otherwise ratio has no effect on the video size.
     */
    @SerializedName("fix_ratio")
    private boolean fixedRatio = false;

    /**
     * 模板对应的 id
     */
    @SerializedName("id")
    private int id;

    /**
     * 模板音频对应的 id
     */
    @SerializedName("music")
    private int musicId;

    /**
     * 模板的推荐信息
     */
    @SerializedName("recommendInfo")
    private TemplateRecommendInfo recommendInfo;

    /**
     * Transient, so Gson neither reads nor writes it; it must be set through setMusicInfo before
     * cut points, clip trimming or template music are available, and copyFrom shares the same
     * reference.
     */
    private transient MusicInfo musicInfo;

    /**
     * Transient database row for this template; applyStrategies does nothing while it is null,
     * getTemplateId, getEffectiveCategory and the built-in checks fall back without it, and
     * getName requires it to be set.
     */
    private transient TemplateEntity entity;

    /**
     * Ratio code passed to VideoUtils.getResolutionSize together with TARGET_SIZE; it takes effect
     * only while fixedRatio is true.
     */
    @SerializedName("ratio")
    private int ratio;

    /**
     * 模板对应的音乐是否可以循环
     */
    @SerializedName("isCycled")
    private boolean cycled;

    /**
     * Template 的分类
     */
    private String category;

    /**
     * 获取模板在资源库中的id
     * @return id
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMusicId(int musicId) {
        this.musicId  = musicId;
    }

    public int getMusicId() {
        return musicId;
    }

    public boolean isLastCategory() {
        // Same test as isRecent: exact, case-sensitive match on "last", so a null category gives
        // false.
        return "last".equals(category);
    }

    public boolean isCategoryEmpty() {
        return TextUtils.isEmpty(category);
    }

    /**
     * 获取策略列表
     * @return 获取模板的所有策略列表
     */
    public ArrayList<TemplateStrategy> getStrategyList() {
        return strategyList;
    }

    public ArrayList<TemplateStrategy> getUniqueStrategies() {
        // Filters the strategies down to those that still need a download, without repeating a
        // resource; a new list is returned, strategyList itself is left unchanged, and a null list
        // yields an empty result.
        ArrayList<TemplateStrategy> uniqueStrategies = new ArrayList<>();
        if (strategyList == null) {
            return uniqueStrategies;
        }
        HashMap<String, List<String>> categoryMap = new HashMap<>();
        String lastStrategyKey = "";
        for (TemplateStrategy strategy : strategyList) {
            // A compound caption whose key equals the key of the last compound caption kept is
            // dropped before the download check, so two compound captions with key A keep only the
            // first, even with other strategies between them.
            if ("compound_caption".equals(strategy.getCategory())
                    && strategy.getResourceKey().equals(lastStrategyKey)) {
                continue;
            }
            // Strategies that need no download never reach the result and never record their key,
            // so they cannot block a later strategy with the same key.
            if (!strategy.needsDownload()) {
                continue;
            }
            // Only a compound caption that passed both checks moves lastStrategyKey, so a dropped
            // one never changes what the next compound caption is compared with.
            if ("compound_caption".equals(strategy.getCategory())) {
                lastStrategyKey = strategy.getResourceKey();
            }
            // categoryMap records, per category, the keys already kept; a repeated key in the same
            // category is logged and dropped, while an empty key is never recorded, so such
            // strategies always pass. Example: stickers with keys X, X, Y give X and Y, and a
            // filter with key X is still kept because it is another category.
            if (categoryMap.containsKey(strategy.getCategory())) {
                List<String> strategyResourceKeyList = categoryMap.get(strategy.getCategory());
                String strategyResourceKey = strategy.getResourceKey();
                if (!TextUtils.isEmpty(strategyResourceKey)) {
                    if (strategyResourceKeyList.contains(strategyResourceKey)) {
                        Debugger.logInfo(TAG, strategy.getCategory()
                                                        + " :repeat materialId:" + strategyResourceKey);
                        continue;
                    }
                    strategyResourceKeyList.add(strategyResourceKey);
                    categoryMap.put(strategy.getCategory(), strategyResourceKeyList);
                }

            } else {
                // The first strategy of a category starts its key list; when its key is empty the
                // category is not entered, so the next strategy of that category also lands in
                // this branch.
                ArrayList<String> strategyResourceKeyList = new ArrayList<>();
                String strategyResourceKey = strategy.getResourceKey();
                if (!TextUtils.isEmpty(strategyResourceKey)) {
                    strategyResourceKeyList.add(strategyResourceKey);
                    categoryMap.put(strategy.getCategory(), strategyResourceKeyList);
                }
            }
            uniqueStrategies.add(strategy);
        }
        return uniqueStrategies;
    }

    /**
     * 设置策略列表
     * @param strategyList 策略列表
     */
    public void setStrategyList(ArrayList<TemplateStrategy> strategyList) {
        this.strategyList = strategyList;
    }

    /**
     * 获取模板的推荐信息
     * @return 模板的推荐信息
     */
    public TemplateRecommendInfo getRecommendInfo() {
        return recommendInfo;
    }

    /**
     * 设置模板的推荐信息
     * @param recommendInfo 模板的推荐信息
     */
    public void setRecommendInfo(TemplateRecommendInfo recommendInfo) {
        this.recommendInfo = recommendInfo;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    /**
     * 获取模板比例
     * @return 模板比例
     */
    public int getRatio() {
        return ratio;
    }
    /**
     * 设置模板的音乐信息
     * @param musicInfo 模板的音乐信息
     */
    public void setMusicInfo(MusicInfo musicInfo) {
        this.musicInfo = musicInfo;
    }

    /**
     * 获取模板的音乐信息
     * @return 获取模板的音乐信息
     */
    public MusicInfo getMusicInfo() {
        return musicInfo;
    }

    public List<Long> getMusicPoints() {
        // Returns the music's cut points, or null when no music info is set; the apply methods
        // hand this list to the selector or to applyToTimelineWithPoints.
        if (musicInfo != null) {
            return musicInfo.getCutPointList();
        }
        return null;
    }

    /**
     * 获取标记, 是否需要将工程宽高设置为模板比例
     * @return true时应用模板比例
     */
    public boolean isFixedRatio() {
        return fixedRatio;
    }

    public String getEffectiveCategory() {
        // An explicit category wins; otherwise the entity's AI tab id is used, with "all" when
        // that id is empty, and null comes back only when both the category and the entity are
        // missing.
        if (TextUtils.isEmpty(category)) {
            if (entity != null) {
                String effectiveCategory = entity.getAiTabId();
                return TextUtils.isEmpty(effectiveCategory) ? "all" : effectiveCategory;
            }
            return null;
        }
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    /**
     * A copy shown in the recent ("last") block of the template list.
     */
    public boolean isRecent() {
        return "last".equals(category);
    }

    /**
     * Neither a recommend copy nor a recent copy.
     */
    public boolean isNormalTemplate() {
        // True for a null category and for every category other than "last" and "recommend".
        return !isRecent() && !"recommend".equals(category);
    }

    /**
     * Re-reads the entity's download state from the template table; an unknown id leaves it as is.
     */
    public void updateState() {
        if (entity != null) {
            int downloadState = TemplateTableHelper.getInstance().getDownloadStateById(entity.getTemplateId());
            if (downloadState != -1) {
                entity.setDownloadState(downloadState);
            }
        }
    }

    /**
     * 将所有视频剪辑点，音乐信息（如果无音乐，则在母工程中新建音轨，添加音乐），
     * 所有子策略，全部应用到母工程上
     * @param currentTimeline 母工程
     * @param userSegmentSelector UserSegmentSelector
     * @return 应用结果
     */
    public ITimeline applyToTimeline(ITimeline currentTimeline, UserSegmentSelector userSegmentSelector) {
        // Full apply using the music's own cut points and this template's music, with no tail
        // clip.
        return applyToTimelineWithPoints(currentTimeline, userSegmentSelector, getMusicPoints(), false, false);
    }

    public ITimeline applyToTimelineWithMusicOption(ITimeline currentTimeline,
            UserSegmentSelector userSegmentSelector, boolean appendTailClip) {
        // Same as applyToTimeline, except that the caller decides whether the tail clip is
        // appended.
        return applyToTimelineWithPoints(currentTimeline, userSegmentSelector, getMusicPoints(), false, appendTailClip);
    }

    /**
     * 使用指定的模板策略 将所有视频剪辑点，音乐信息（如果无音乐，则在母工程中新建音轨，添加音乐），
     * 所有子策略，全部应用到母工程上
     * @param currentTimeline 原生成的母工程
     * @param userSegmentSelector UserSegmentSelector
     * @param usePointList 策略使用的点list
     * @param useDefaultMusic true: 不应用此模板的音乐, false使用此模板对应的音乐
     * @param appendTailClip true: 添加片尾
     * @return 生成的工程. 失败时为null
     */
    public ITimeline applyToTimelineWithPoints(ITimeline currentTimeline, UserSegmentSelector userSegmentSelector,
                                               List<Long> usePointList, boolean useDefaultMusic, boolean appendTailClip) {
        // A null timeline returns null before any effect is installed or anything is cloned.
        if (currentTimeline == null) {
            Debugger.logError(TAG, "applyToTimeline, currentTimeline is null");
            return null;
        }
        Debugger.logDebug(TAG, "applyToTimeline, skipMusicPoints = " + useDefaultMusic
                                           + ",musicPointList:" + usePointList
                                           + ",useDefaultMusic:" + useDefaultMusic);

        // Runs before the timeline is touched, so every strategy has had installEffects called
        // with the current entity ahead of its applyTo call further down.
        installEffects();

        // 移除当前工程模板相关的所有effect
        ITimeline newTimeline = currentTimeline.clone();
        // All later steps change the timeline returned by clone(); currentTimeline is read again
        // only at the end, as the source of the audio mute and gain settings.
        newTimeline.removeTemplateElements(false);

        // With a selector the clips are re-chosen against usePointList and isCycled(); a null
        // result keeps the stripped clone as it is. Without a selector, the music's own cut points
        // trim the existing clips and usePointList is not used.
        if (userSegmentSelector != null) {
            ITimeline timelineFromSelector = userSegmentSelector.reselectClipsForTemplate(
                usePointList, this, newTimeline, isCycled());
            if (timelineFromSelector != null) {
                newTimeline = timelineFromSelector;
            }
        } else {
            // 使用模板点
            applyClipPoints(newTimeline);
        }

        // 对视频应用Ratio
        applyRatio(newTimeline);

        // The movie step runs after applyRatio, so for movie-state entities the size taken from
        // the first picked item replaces any fixed-ratio size; it needs both a selector and an
        // entity.
        TemplateEntity entity = getEntity();
        if (userSegmentSelector != null && entity != null) {
            if (entity.getIsMovieState()) {
                // 按第一个素材的尺寸设置工程宽高
                applyMovieRatio(newTimeline, userSegmentSelector);
            }
        }

        // apply 所有策略
        applyStrategies(newTimeline, false);

        // 校正Caption时间
        fixCaptionTimes(newTimeline);
        // 校正贴纸时间
        fixStickerTimes(newTimeline);
        // 将模板信息存储到母工程中
        newTimeline.setTemplateId(getTemplateId());

        // The recommend info's point type is stored, or -1 when there is none; the resolution and
        // clip-change paths use the same rule.
        int musicPointType = recommendInfo == null ? -1 : recommendInfo.getPointType();
        newTimeline.setMusicPointType(musicPointType);

        // 应用模糊背景
        applyBlurBackground(newTimeline);

        // The tail clip is appended after the blur background loop and before the music, so the
        // audio sync in applyMusicPoints runs on a track that already ends with the tail.
        if (appendTailClip) {
            addTailClip(newTimeline);
        }

        // 将音乐放到音轨上。
        if (!useDefaultMusic) {
            // When useDefaultMusic is true the template music is not placed, and the cycle flag
            // and audio sync from applyMusicPoints are not set here.
            applyMusicPoints(newTimeline);
        }

        // 保持原工程音轨的静音和音量设置
        copyAudioVolume(currentTimeline, newTimeline);


        return newTimeline;
    }

    private void copyAudioVolume(ITimeline currentTimeline, ITimeline newTimeline) {
        // Copies mute and left/right gain from the first audio track of the incoming timeline onto
        // every audio track of the new one, including a track appended for the template music;
        // nothing changes when the incoming timeline has no first audio track.
        IAudioTrack mainAudioTrack = currentTimeline.getAudioTrack(0);
        List<IAudioTrack> newAudioTrackList = (List<IAudioTrack>) newTimeline.getAudioTrackList();
        if (mainAudioTrack != null && newAudioTrackList != null) {
            for (IAudioTrack newTrack : newAudioTrackList) {
                if (newTrack != null) {
                    newTrack.setMuted(mainAudioTrack.isMuted());
                    newTrack.setVolumeGain(mainAudioTrack.getVolumeGain().getLeftVolume(),
                            mainAudioTrack.getVolumeGain().getRightVolume());
                }
            }
        }
    }

    public boolean isMusicTemplate() {
        // False when no entity is set; otherwise the entity decides.
        if (entity == null) {
            return false;
        }
        return entity.isMusicTemplate();
    }

    /**
     * 单独apply音乐策略, 需要根据时长做裁剪
     * @param currentTimeline timeline
     * @param userSegmentSelector UserSegmentSelector
     * @return 应用结果
     */
    public ITimeline applyMusicStrategyToTimeline(ITimeline currentTimeline,
                                                  UserSegmentSelector userSegmentSelector, boolean isCreateTimeline, long duration, boolean useOriginalMusic) {
        // Music-only re-apply: it returns null for a null timeline, otherwise works on a clone,
        // re-cuts the clips, sets the music and runs only sticker strategies. Unlike the full
        // apply it leaves the video size, template id and audio volumes as they are.
        if (currentTimeline == null) {
            Debugger.logError(TAG, "applyMusicStrategyToTimeline, currentTimeline is null");
            return null;
        }
        Debugger.logDebug(TAG, "applyMusicStrategyToTimeline, duration = " + duration
            + ", userSegmentSelector = " + userSegmentSelector);
        installEffects();

        // 移除模板相关的element
        ITimeline newTimeline = currentTimeline.clone();
        newTimeline.removeTemplateElements(true);

        if (userSegmentSelector != null) {
            ITimeline timeline = null;
            // isCreateTimeline picks the selector call: true re-selects clips to fill duration
            // against the music points, while false re-selects against the points with cycling
            // always passed as true, whatever isCycled() returns.
            if (isCreateTimeline) {
                timeline = userSegmentSelector.reselectClipsForFixDuration(
                    getMusicPoints(), duration, this, newTimeline);
            } else {
                // 使用模板RD点
                timeline = userSegmentSelector.reselectClipsForTemplate(getMusicPoints(),
                    this, newTimeline, true);
            }
            if (timeline != null) {
                newTimeline = timeline;
            }
        } else {
            // 使用模板点
            applyClipPoints(newTimeline);
        }

        // 使用原音乐时只裁剪音乐
        if (useOriginalMusic) {
            // When the current music is kept, only its out point is reset; otherwise the template
            // music replaces the clips on audio track 0. In both branches music cycling is turned
            // on and the audio is synced to the video.
            trimMusicClip(newTimeline, duration);
        } else {
            // 应用音乐
            applyMusicPoints(newTimeline);
        }

        // Transform effects are removed from every clip on the first video track before the
        // sticker strategies run; this line requires that track to exist.
        List<IVideoClip> clipList = newTimeline.getVideoTrack(0).getClipList();
        for (IVideoClip videoClip : clipList) {
            videoClip.removeTransformEffect();
        }
        // apply 所有策略
        applyStrategies(newTimeline, true);

        // 校正Caption时间
        fixCaptionTimes(newTimeline);
        // 校正贴纸时间
        fixStickerTimes(newTimeline);

        // A fixed point type of 3 is stored here, instead of the recommend info's type used by the
        // other apply paths.
        newTimeline.setMusicPointType(3);

        // 应用模糊背景
        applyBlurBackground(newTimeline);
        return newTimeline;
    }

    /**
     * 裁剪音乐
     * @param timeline timeline
     * @param duration  duration
     */
    public void trimMusicClip(ITimeline timeline, long duration) {
        // Only the first clip of the first audio track is trimmed. While its path still equals the
        // template music's path, the out point becomes the template music's duration; otherwise it
        // becomes the clip's own file duration.
        IAudioTrack audioTrack = timeline.getAudioTrack(0);
        if (audioTrack != null) {
            IAudioClip audioClip = (IAudioClip) audioTrack.getClip(0);
            if (audioClip != null) {
                // 音乐仍是模板的音乐时使用模板音乐的时长
                long oldDuration = audioClip.getFileDuration();
                long fileDuration = (musicInfo != null && !TextUtils.isEmpty(musicInfo.getFilePath())
                        && musicInfo.getFilePath().equals(audioClip.getFilePath()))? musicInfo.getDuration()
                        : oldDuration;
                audioClip.setTrimOutPoint(fileDuration, false);
            }
        }
        // Cycling and sync are set even when there is no audio track or clip to trim.
        timeline.setNeedCycleMusic(true);
        timeline.syncAudioToVideo();
    }

    /**
     * 更改分辨率时, returns 生成的工程.
     * @param currentTimeline 原生成的母工程
     * @return 生成的工程. 失败时为null
     */
    public ITimeline applyForResolutionChange(ITimeline currentTimeline) {
        // Edits currentTimeline in place and returns that same object; the clip selection is kept,
        // and only the template elements are rebuilt with sticker strategies.
        Debugger.logDebug(TAG, "applyForResolutionChange");
        if (currentTimeline == null) {
            Debugger.logError(TAG, "applyForResolutionChange, currentTimeline is null");
            return null;
        }

        // Read before removeTemplateElements, so the existing compound caption texts can be copied
        // by index onto the captions that the strategies rebuild.
        List<BaseCaption> oldCaptionList = currentTimeline.getCaptionList();

        installEffects();

        // 移除模板相关的element
        currentTimeline.removeTemplateElements(true);

        // As in the other partial paths, transform effects are dropped from every main-track clip,
        // and getVideoTrack(0) must not be null.
        List<IVideoClip> clipList = currentTimeline.getVideoTrack(0).getClipList();
        for (IVideoClip videoClip : clipList) {
            videoClip.removeTransformEffect();
        }

        // apply 所有策略
        applyStrategies(currentTimeline, true);

        // 恢复合成字幕的文字
        updateCompoundCaptions(oldCaptionList, currentTimeline);

        // 校正Caption时间
        fixCaptionTimes(currentTimeline);
        // 校正贴纸时间
        fixStickerTimes(currentTimeline);

        currentTimeline.setTemplateId(getTemplateId());
        int musicPointType = recommendInfo == null ? -1 : recommendInfo.getPointType();
        currentTimeline.setMusicPointType(musicPointType);

        return currentTimeline;
    }

    /**
     * 切分片段时, returns 生成的工程.
     * @param currentTimeline 原生成的母工程
     * @return 生成的工程. 失败时为null
     */
    public ITimeline applyForClipChange(ITimeline currentTimeline, boolean generateThumbnail) {
        // In-place variant for split clips: all sticker effects are removed before the template
        // elements. generateThumbnail is passed to applyStrategies as isCreateTimeline, so true
        // restricts the pass to sticker strategies and false applies every strategy.
        if (currentTimeline == null) {
            Debugger.logError(TAG, "applyForClipChange, currentTimeline is null");
            return null;
        }

        installEffects();

        // 移除所有的贴纸特效
        currentTimeline.removeAllStickerEffects();

        // 移除模板相关的element
        currentTimeline.removeTemplateElements(true);

        List<IVideoClip> clipList = currentTimeline.getVideoTrack(0).getClipList();
        for (IVideoClip videoClip : clipList) {
            videoClip.removeTransformEffect();
        }

        // apply 所有策略
        applyStrategies(currentTimeline, generateThumbnail);

        // 校正Caption时间
        fixCaptionTimes(currentTimeline);

        // 校正贴纸时间
        fixStickerTimes(currentTimeline);
        currentTimeline.setTemplateId(getTemplateId());
        int musicPointType = recommendInfo == null ? -1 : recommendInfo.getPointType();
        currentTimeline.setMusicPointType(musicPointType);

        return currentTimeline;
    }

    /**
     * 调整字幕的入点和出点时间
     * @param timeline 原生成的母工程
     */
    private void fixCaptionTimes(ITimeline timeline) {
        // Null captions and captions of type 1 are left alone. With a duration of 10000, a non-AI
        // caption that must fit the timeline becomes 0 to 10000, one starting at 12000 is removed,
        // and one spanning 8000 to 15000 is cut to end at 10000.
        for (int i = 0; i < timeline.getCaptionCount(); i++) {
            BaseCaption caption = timeline.getCaption(i);
            if (caption == null || caption.getCaptionType() == 1) {
                continue;
            }
            // 非AI模板且需要适配时长的字幕铺满整个时间线, 其余字幕裁剪到时间线时长内
            if (!caption.isFromAiTemplate() && caption.isNeedFixTimeline()) {
                caption.setInTime(0);
                caption.setOutTime(timeline.getDuration());
            } else {
                if (caption.getInTime() >= timeline.getDuration()) {
                    timeline.removeCaption(caption);
                    // Steps i back after a removal so the caption that now sits at index i is
                    // checked next; getCaptionCount is read again on each pass.
                    i--;
                } else if (caption.getInTime() < timeline.getDuration()
                           && caption.getOutTime() > timeline.getDuration()) {
                    caption.setOutTime(timeline.getDuration());
                }
            }
        }
    }

    /**
     * 更新合成字幕
     * @param oldList 原字幕列表
     * @param newTimeline 新建的timeline
     */
    private void updateCompoundCaptions(List<BaseCaption> oldList, ITimeline newTimeline) {
        // Pairs captions by position: a compound caption at index i in the new timeline takes its
        // texts from oldList[i] when that caption is also compound, one text for each track of the
        // new caption. The loop stops at the first compound caption whose index is past the end of
        // oldList.
        Debugger.logDebug(TAG,"updateCompundCaptions");
        if (oldList == null || newTimeline == null) {
            Debugger.logError(TAG, "updateCompundCaptions,oldList:" + oldList
                                      + ",timeline:" + newTimeline);
            return;
        }
        if (oldList.size() == 0) {
            return;
        }
        for (int i = 0; i < newTimeline.getCaptionCount(); i++) {
            BaseCaption newCaption = newTimeline.getCaption(i);
            if (newCaption != null && newCaption.isCompoundCaption()) {
                if (i >= oldList.size()) {
                    break;
                }
                BaseCaption oldCaption = oldList.get(i);
                if (oldCaption != null && oldCaption.isCompoundCaption()) {
                    for (int j = 0; j < newCaption.getCompoundCaptionTrackCount(); j++) {
                        newCaption.setText(j, oldCaption.getText(j));
                    }
                }
            }
        }
    }

    /**
     * 固定贴纸时间、裁剪过长的贴纸
     * @param timeline timeline
     */
    private void fixStickerTimes(ITimeline timeline) {
        // Applies the same in/out rules as the caption pass to animated stickers, without a type
        // exemption; a null sticker list leaves the timeline unchanged.
        if (timeline.getAnimatedStickers() == null) {
            return;
        }
        // 复制列表, 遍历时可以移除贴纸
        List<BaseSticker> originedAnimatedStickers = new CopyOnWriteArrayList<>(timeline.getAnimatedStickers());
        for (BaseSticker sticker : originedAnimatedStickers) {
            // 非AI模板且需要适配时长的贴纸铺满整个时间线, 其余贴纸裁剪到时间线时长内
            if (!sticker.isFromAiTemplate() && sticker.isNeedFixTimeline()) {
                sticker.setInTime(0);
                sticker.setOutTime(timeline.getDuration());
            } else {
                if (sticker.getInTime() >= timeline.getDuration()) {
                    timeline.removeAnimatedSticker(sticker);
                } else if (sticker.getInTime() < timeline.getDuration()
                            && sticker.getOutTime() > timeline.getDuration()) {
                    sticker.setOutTime(timeline.getDuration());
                }
            }
        }
    }

    private void applyRatio(ITimeline timeline) {
        Debugger.logDebug(TAG, "apply Ratio :" + timeline.getWidth() + "," + timeline.getHeight()
                + ",mIsFixedRatio = " + fixedRatio);
        // Only fixed-ratio templates change the size, which comes from ratio and a base of 1080
        // through VideoUtils; a null result leaves the timeline size as it was.
        if (!fixedRatio) {
            return;
        }

        Size targetRatioSize = VideoUtils.getResolutionSize(ratio, TARGET_SIZE);
        if (targetRatioSize == null) {
            Debugger.logError(TAG, "getResolutionFromAspectRatio failed!");
            return;
        }
        Debugger.logDebug(TAG, "applyRatio,apply Ratio :" + targetRatioSize.getWidth() + ","
                                        + targetRatioSize.getHeight());
        timeline.setVideoSize(targetRatioSize.getWidth(), targetRatioSize.getHeight());
    }

    /**
     * 电影模板
     * @param newTimeline 应用好模板的母工程
     * @param userSegmentSelector UserSegmentSelector
     */
    private void applyMovieRatio(ITimeline newTimeline, UserSegmentSelector userSegmentSelector) {
        // Sizes the timeline from the first picked item only; an empty or null picker list, an
        // unknown item size or a null result from getSizeForRatio leaves the current size in
        // place.
        if (newTimeline == null) {
            Debugger.logError(TAG, "applyMovieTemplate timeline is null!");
            return;
        }
        List<PickerUtils.PickerItemInfo> pickerItemList = userSegmentSelector.getPickerItemList();
        if (pickerItemList == null || pickerItemList.isEmpty()) {
            return;
        }
        PickerUtils.PickerItemInfo pickerItemInfo = pickerItemList.get(0);
        Size pickerItemSize = PickerUtils.getVideoSize(pickerItemInfo, true, false);
        if (pickerItemSize == null) {
            return;
        }
        Size ratioSize = VideoUtils.getSizeForRatio(pickerItemSize);

        if (ratioSize == null) {
            Debugger.logError(TAG, "getResolutionFromAspectRatio failed!");
            return;
        }
        Debugger.logDebug(TAG, "applyMovieTemplate ,apply Ratio :" + ratioSize.getWidth()
            + "," + ratioSize.getHeight());
        newTimeline.setVideoSize(ratioSize.getWidth(), ratioSize.getHeight());
    }

    public void installEffects() {
        // Each strategy is passed the current entity, which may still be null; a null strategy
        // list only logs a warning.
        if (strategyList != null) {
            Debugger.logDebug(TAG, "installEffects, mStrategyList.size = " + strategyList.size());
            for (TemplateStrategy strategy : strategyList) {
                strategy.installEffects(entity);
            }
        } else {
            Debugger.logWarn(TAG, "installEffects, mStrategyList is null.");
        }
    }

    /**
     * 将音乐的打点信息以及音乐本身设置到母工程中. 如果母工程没有音轨，则新建音轨。
     * @param newTimeline 母工程
     */
    public void applyMusicPoints(ITimeline newTimeline) {
        // Uses audio track 0 and appends a track when there is none, so the timeline gets an audio
        // track even when no music can be placed; the cycle flag and sync are set either way.
        IAudioTrack audioTrack = newTimeline.getAudioTrack(0);
        if (audioTrack == null) {
            audioTrack = newTimeline.appendAudioTrack();
        }
        applyMusicToTrack(audioTrack);
        newTimeline.setNeedCycleMusic(true);
        // 同步音频与视频时长
        newTimeline.syncAudioToVideo();
    }

    private void applyMusicToTrack(IAudioTrack audioTrack) {
        // The music is checked before anything is removed, so existing audio clips are cleared
        // only when a replacement file path is known.
        if (musicInfo == null || TextUtils.isEmpty(musicInfo.getFilePath())) {
            Debugger.logDebug(TAG, "applyMusicPoints , musicInfo or path is null" + musicInfo);
            return;
        }
        // 之前如果有audio, 删除掉之前的audio
        audioTrack.removeAllClips();

        // Parameters are built from 0 and the music's duration, with the fixed file name "music",
        // the song id and an empty label.
        AudioClipParams ap = new AudioClipParams(0, musicInfo.getDuration());
        ap.setFilePath(musicInfo.getFilePath())
                .setFileName("music")
                .setMusicId(musicInfo.getSongId())
                .setLabel("");
        IAudioClip audioClip = audioTrack.appendAudioClip(ap);
        if (audioClip == null) {
            Debugger.logDebug(TAG, "applyMusicPoints , appendAudioClip is failed!");
            return;
        }
        // Index 0 means simplified Chinese, 1 traditional Chinese and 2 any other language, which
        // selects the Zh, Ch or En music name as the clip's display name.
        int language = ResourceUtils.isSimplifiedChinese() ? 0 : (ResourceUtils.isTraditionalChinese() ? 1 : 2);
        switch (language) {
            case 0:
                audioClip.setDisplayName(musicInfo.getZhName());
                break;
            case 1:
                audioClip.setDisplayName(musicInfo.getChName());
                break;
            case 2:
                audioClip.setDisplayName(musicInfo.getEnName());
                break;
        }
    }

    /**
     * 将从 cutMusicPoints 读取到的打点时间应用到视频轨上
     * @param timeline 待应用打点的视频数据
     */
    private void applyClipPoints(ITimeline timeline) {
        // Trims each clip on track 0 so that it ends on the next cut point, measured from the
        // start of the track: a clip's length is the point minus the time already used, less
        // cycleOffset once the points have wrapped. Nothing changes without music info, a point
        // list or a first video track.
        long start = System.currentTimeMillis();
        if (musicInfo == null) {
            Debugger.logDebug(TAG, "applyClipPoints , music info is null");
            return;
        }

        List<Long> pointList = musicInfo.getCutPointList();
        if (pointList == null) {
            Debugger.logDebug(TAG, "applyClipPoints , pointList is null");
            return;
        }

        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            Debugger.logDebug(TAG, "applyClipPoints , videoTrack is null");
            return;
        }

        int clipCount = videoTrack.getClipCount();
        // 点的数量
        int pointCount = pointList.size();
        // 音乐循环时累计的偏移
        long cycleOffset = 0;
        // 当前要处理的点的下标
        int pointIndex = 0;
        // 已处理clip的总时长
        long totalClipDuration = 0;
        // Example with points 1000, 2500 and 4000, cycling on, four clips and a track longer than
        // every point: clip 0 gets 1000, and clip 1 gets 2500 minus 1000, so 1500. Clip 2 gets
        // 1500, after which the index reaches 3 and wraps to 0 with cycleOffset 4000. Clip 3 then
        // gets 1000 minus (4000 minus 4000), so 1000.
        for (int i = 0; i < clipCount; i++) {
            IClip videoClip = videoTrack.getClip(i);
            if (videoClip == null) {
                continue;
            }

            long clipDuration = 0;
            // Without cycling, once the points run out each remaining clip is asked for its
            // current length.
            if (pointIndex < pointList.size()) {
                clipDuration = pointList.get(pointIndex) - (totalClipDuration - cycleOffset);
            } else {
                // 点已用完，保持clip原时长
                clipDuration = videoClip.getDuration();
            }
            // The clip's actual duration after trimming is added, not the requested one, so a
            // short video that cannot reach its point makes the next clip longer; for example,
            // 1200 instead of 1500 asks 1800 of the next clip to reach 4000.
            totalClipDuration += trimClipToPoint((IVideoClip) videoClip, clipDuration);
            pointIndex = advanceMusicPointIndex(videoTrack, pointList, pointIndex);

            // 开启了音乐循环才进行音乐打点循环
            if (isCycled() && pointCount > 0 && pointIndex >= pointCount) {
                pointIndex %= pointCount;
                // 循环时加上最后一个点的时间
                cycleOffset += pointList.get(pointCount - 1);
            }
        }
        Debugger.logDebug(TAG,
            "applyClipPoints, cost time = " + (System.currentTimeMillis() - start));
    }

    /**
     * 使用DU点的时候前移下标
     * @param videoTrack originVideoTrack
     * @param pointList originPointList
     * @param startIndex pointToDeal
     * @return new pointToDeal
     */
    public static int advanceMusicPointIndex(IVideoTrack videoTrack, List<Long> pointList, int startIndex) {
        // Moves to the next point only when the whole track's getDuration is longer than the point
        // before startIndex; index 0 moves whenever the track has any duration. An index already
        // past the last point is returned unchanged, so with three points, 3 stays 3.
        int pointIndex = startIndex;

        long oldTrackDuration = videoTrack.getDuration();
        if (startIndex == 0) {
            if (oldTrackDuration > 0) {
                pointIndex++;
            }
        } else if (startIndex <= pointList.size() - 1) {
            // 轨道时长超过上一个点时才前移
            if (oldTrackDuration > pointList.get(startIndex - 1)) {
                pointIndex++;
            }
        }

        return pointIndex;
    }

    /**
     * Sets the clip's trim so that its length is the requested duration, limited by the file for
     * video clips, and returns the clip's resulting duration; a null clip contributes 0.
     */
    private long trimClipToPoint(IVideoClip videoClip, long duration) {
        if (videoClip == null) {
            return 0;
        }

        // 时长不大于0时使用最小时长
        final long minClipDuration = 500L;
        // A zero or negative request, as happens when earlier clips have already passed the point,
        // becomes 500.
        long targetDuration = duration <= 0 ? minClipDuration : duration;

        // set trim out point for clip.
        long inPoint = videoClip.getTrimIn();
        long maxDuration = videoClip.getFileDuration();
        // File type 0 is shortened to its file length; type 1 gets no upper bound and can be
        // stretched to any length; other types keep the file length as a bound but their target is
        // not shortened first.
        if (videoClip.getFileType() == 0 && maxDuration < targetDuration) {
            // video
            targetDuration = maxDuration;
        } else if (videoClip.getFileType() == 1) {
            // image
            maxDuration = Long.MAX_VALUE;
        }

        long outPoint = targetDuration + inPoint;

        // When the window runs past the end of the file it slides back: a file of 5000 with
        // trim-in 4000 and a target of 2000 gives out 6000, so in becomes 3000 and out 5000. A
        // 1500 video asked for 2000 with trim-in 200 ends as 0 to 1500.
        if (outPoint > maxDuration) {
            inPoint = inPoint - (outPoint - maxDuration);
            videoClip.setTrimInPoint(inPoint, true);
            outPoint = maxDuration;
        }

        videoClip.setTrimOutPoint(outPoint, true);

        return videoClip.getDuration();
    }

    private void applyStrategies(ITimeline newTimeline,
                                 boolean isCreateTimeline) {
        // Needs both the list and the entity, because each strategy is applied against the entity;
        // with isCreateTimeline true only sticker strategies run, in list order.
        if (strategyList == null) {
            Debugger.logError(TAG, "applyStrategies, but mStrategyList is null");
            return;
        }
        if (entity == null) {
            Debugger.logError(TAG, "mTemplateEntity is null, we have no file path");
            return;
        }
        for (TemplateStrategy strategy : strategyList) {
            if (isCreateTimeline && !strategy.isSticker()) {
                continue;
            }
            strategy.applyTo(newTimeline, entity);
        }
    }


    /**
     * 获取模板对应的entity
     * @return 模板对应的entity
     */
    public TemplateEntity getEntity() {
        return entity;
    }

    public void setEntity(TemplateEntity entity) {
        this.entity = entity;
    }

    public String getName() {
        // Requires an entity, and picks the localized name in the same language order that the
        // music display name uses.
        if (ResourceUtils.isSimplifiedChinese()) {
            return entity.getZhName();
        } else if (ResourceUtils.isTraditionalChinese()) {
            return entity.getChName();
        } else {
            return entity.getEnName();
        }
    }

    public int getTemplateId() {
        // -1 stands for no entity, and isValidTemplateId treats that value as invalid.
        return entity == null ? -1 : entity.getTemplateId();
    }

    public static boolean isValidTemplateId(int index) {
        return index != -1;
    }

    public boolean isMovieState() {
        return entity == null ? false : entity.getIsMovieState();
    }

    public boolean isCycled() {
        return cycled;
    }

    @Override
    public String toString() {
        // category and fixedRatio are not part of this text.
        return "Template{"
                       + "id:" + id
                       + ", musicId:" + musicId
                       + ", ratio:" + ratio
                       + ", entity:" + entity
                       + ", mmMusicInfo:" + musicInfo
                       + ", strategyList:=" + strategyList + "}";
    }

    /**
     * 复制Template
     * @param model 被复制对象
     */
    public void copyFrom(Template model) {
        // Copies references, so both templates share the same strategy list, entity, music info
        // and recommend info objects afterwards; category is not copied, and a null or same-object
        // argument is ignored.
        if (model == null) {
            return;
        }
        if (this == model) {
            return;
        }
        this.entity = model.entity;
        this.musicInfo = model.musicInfo;
        this.id = model.id;
        this.musicId = model.musicId;
        this.strategyList = model.strategyList;
        this.ratio = model.ratio;
        this.cycled = model.cycled;
        this.recommendInfo = model.recommendInfo;
        this.fixedRatio = model.fixedRatio;
    }

    public boolean isBuiltIn() {
        if (entity == null) {
            return false;
        }
        return entity.isBuiltIn();
    }

    public boolean isDownloadable() {
        // Not the inverse of isBuiltIn: both return false when no entity is set.
        return entity != null && !entity.isBuiltIn();
    }

    private boolean applyBlurBackground(ITimeline timeline) {
        // One BackgroundData with type 3 and strength 100 is reused for every clip, each sized
        // against the timeline's width and height; clips of type 1 are skipped. It returns false
        // only when there is no first video track.
        BackgroundData backgroundData = new BackgroundData();
        backgroundData.setSourceDir("");
        backgroundData.setPicId(-1);
        backgroundData.setStrength(100);
        backgroundData.setOperateData(100);
        backgroundData.setBackgroundType(3);

        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            Debugger.logError(TAG, "applyBlurBackgroundToTimeline: mainTrack is null");
            return false;
        }
        int clipCount = videoTrack.getClipCount();
        for (int i = 0; i < clipCount; i++) {
            IVideoClip videoClip = (IVideoClip) videoTrack.getClip(i);
            // 片尾不加背景
            if (videoClip.getClipType() != 1) {
                applyBackground(timeline.getWidth(), timeline.getHeight(), backgroundData, videoClip);
            }
        }
        return true;
    }

    public boolean applyBackgroundToClip(int width, int height, IVideoClip currentClip) {
        // Uses the same settings as applyBlurBackground, but for one clip and an output size given
        // by the caller; it returns applyBackground's result.
        BackgroundData backgroundData = new BackgroundData();
        backgroundData.setSourceDir("");
        backgroundData.setPicId(-1);
        backgroundData.setStrength(100);
        backgroundData.setOperateData(100);
        backgroundData.setBackgroundType(3);
        return applyBackground(width, height, backgroundData, currentClip);
    }

    private boolean applyBackground(int width, int height, BackgroundData backgroundData, IVideoClip videoClip) {
        // The effect returned by setDefaultSourceBackground must be a storyboard effect; otherwise
        // false is returned and nothing is appended to the clip.
        if (videoClip == null || backgroundData == null) {
            return false;
        }

        BaseVideoClipEffect videoClipEffect = videoClip.setDefaultSourceBackground();
        if (!(videoClipEffect instanceof BaseStoryBoardVideoClipEffect)) {
            Debugger.logError(TAG, "applyBackground, type error background:" + videoClipEffect);
            return false;
        }

        BaseStoryBoardVideoClipEffect background = (BaseStoryBoardVideoClipEffect) videoClipEffect;
        List<BaseVideoClipEffect> subEffectList = background.getSubEffectList();
        if (subEffectList != null) {
            // Existing sub effects are cleared so that the rebuilt background starts with none.
            subEffectList.clear();
        }

        background.setEffectId(backgroundData.getPicId());
        background.setSubType(backgroundData.getBackgroundType());
        background.setIndex(backgroundData.getOperateData());


        // The clip's own size is used unless a cut tailor size is set, in which case that size
        // takes its place.
        int clipWidth = videoClip.getWidth();
        int clipHeight = videoClip.getHeight();
        Size size = videoClip.getCuttedTailorSize();
        if (size != null) {
            clipWidth = size.getWidth();
            clipHeight = size.getHeight();
        }

        // Clips with keyframe effects hand the effect to addKeyframeEffect with the output size;
        // the others build parameters from the background data, output size, clip size, duration
        // and extra rotation.
        if (videoClip.hasKeyframeEffect()) {
           videoClip.addKeyframeEffect(videoClipEffect, width, height);
        } else {
            background.buildEffectParam(backgroundData.getSourceDir(), backgroundData.getSourcePath(),
                    backgroundData.getStrength(), width, height, clipWidth, clipHeight, videoClip.getDuration(),
                    videoClip.getExtraVideoRotation(), backgroundData.getBackgroundType(), videoClip.hasKeyframeEffect());
        }
        // 标记为背景Effect
        background.setBooleanVal("No Background", true);
        videoClip.appendStoryBoardFx(background);
        return true;
    }

    /**
     * Sizes the square tail sticker from the tail_sticker_size dimension, scaled by shortSide and
     * the timeline's ratio index; ratio index 4 also gets a negative offsetY from
     * tail_effect_vertical_offset, while every other index gets 0. Any other shortSide, or a ratio
     * index other than 0, 1 or 2, keeps the unscaled size.
     */
    private void addTailSticker(ITimeline currentTimeline, long inPoint, long outPoint, int shortSide) {
        // 布局使用该比例
        int ratioIndex = VideoUtils.getRatioIndex(currentTimeline.getWidth(),
            currentTimeline.getHeight(), true);
        // 源文件size
        Context context = AppUtil.getInstance().getAppGlobal().getContext();
        int stickerWidth = context.getResources().getDimensionPixelSize(R.dimen.tail_sticker_size);
        int stickerHeight = context.getResources().getDimensionPixelSize(R.dimen.tail_sticker_size);
        // 比例下标为4时贴纸向上偏移
        int offsetY = ratioIndex == 4
            ? -context.getResources().getDimensionPixelSize(R.dimen.tail_effect_vertical_offset) : 0;
        // Multiplying before dividing keeps integer precision; with a 300 px dimension, index 0
        // gives 300*1080/1920 = 168, indexes 1 and 2 give 225, and the 720 branch uses the same
        // factors through 720/1280 and 960/1280.
        if (shortSide == 1080) {
            // 根据短边调整贴纸size
            if (ratioIndex == 0) {
                stickerWidth = context.getResources().getDimensionPixelSize(R.dimen.tail_sticker_size)
                                   * 1080
                                   / 1920;
                stickerHeight = context.getResources().getDimensionPixelSize(R.dimen.tail_sticker_size)
                                    * 1080
                                    / 1920;
            } else if (ratioIndex == 2) {
                stickerWidth = context.getResources().getDimensionPixelSize(R.dimen.tail_sticker_size)
                                   * 1440
                                   / 1920;
                stickerHeight = context.getResources().getDimensionPixelSize(R.dimen.tail_sticker_size)
                                    * 1440
                                    / 1920;
            } else if (ratioIndex == 1) {
                stickerWidth = context.getResources().getDimensionPixelSize(R.dimen.tail_sticker_size)
                                   * 1440
                                   / 1920;
                stickerHeight = context.getResources().getDimensionPixelSize(R.dimen.tail_sticker_size)
                                    * 1440
                                    / 1920;
            }
        } else if (shortSide == 720) {
            // 根据短边调整贴纸size
            if (ratioIndex == 0) {
                stickerWidth = context.getResources().getDimensionPixelSize(R.dimen.tail_sticker_size)
                                   * 720
                                   / 1280;
                stickerHeight = context.getResources().getDimensionPixelSize(R.dimen.tail_sticker_size)
                                    * 720
                                    / 1280;
            } else if (ratioIndex == 2) {
                stickerWidth = context.getResources().getDimensionPixelSize(R.dimen.tail_sticker_size)
                                   * 960
                                   / 1280;
                stickerHeight = context.getResources().getDimensionPixelSize(R.dimen.tail_sticker_size)
                                    * 960
                                    / 1280;
            } else if (ratioIndex == 1) {
                stickerWidth = context.getResources().getDimensionPixelSize(R.dimen.tail_sticker_size)
                                   * 960
                                   / 1280;
                stickerHeight = context.getResources().getDimensionPixelSize(R.dimen.tail_sticker_size)
                                    * 960
                                    / 1280;
            }
        }
        // add tail sticker at last
        currentTimeline.addTailClipSticker("assets:/tail_logo.caf",
                stickerWidth,
            stickerHeight,
                0,
            offsetY,
                inPoint,
                outPoint,
                2,
                0);
    }

    /**
     * Scans back from the end for the last clip of type 1; when one is found it is removed along
     * with every tail sticker effect, otherwise nothing changes.
     */
    private void removeTailClip(ITimeline newTimeline) {
        if (newTimeline == null) {
            Debugger.logError(TAG, "removeTailClip: timeline is null");
            return;
        }
        IVideoTrack videoTrack = newTimeline.getVideoTrack(0);
        if (videoTrack == null) {
            Debugger.logError(TAG, "removeTailClip: video track is null");
            return;
        }

        List<IVideoClip> clips = videoTrack.getClipList();
        if (clips == null || clips.size() == 0) {
            Debugger.logError(TAG, "removeTailClip: clips == null");
            return;
        }

        int clipCount = clips.size();
        int clipIndex = -1;
        for (int i = clipCount - 1; i >= 0; i--) {
            IVideoClip videoClip = clips.get(i);
            if (videoClip.getClipType() == 1) {
                clipIndex = i;
                break;
            }
        }

        Debugger.logDebug(TAG, "removeTailClip, clipIndex:" + clipIndex);
        if (clipIndex != -1) {
            // remove clip
            videoTrack.removeTailClip(clipIndex, false);
            // remove tail sticker
            newTimeline.removeAllTailStickerEffects(false);
        }
    }

    /**
     * A tail reported by the track is removed first; if getTailClip still returns one, it is
     * returned without a new sticker. Otherwise a new tail clip is added with the logo sticker
     * spanning its in and out points, always sized for a short side of 1080. Null is returned when
     * the timeline, the track or the new clip is missing.
     */
    public IVideoClip addTailClip(ITimeline newTimeline) {
        if (newTimeline == null) {
            Debugger.logError(TAG, "addTailClip: timeline is null");
            return null;
        }

        IVideoTrack videoTrack = newTimeline.getVideoTrack(0);
        if (videoTrack == null) {
            Debugger.logError(TAG, "addTailClip: video track is null");
            return null;
        }

        // 先移除已有的片尾
        if (videoTrack.isContainTailClip()) {
            removeTailClip(newTimeline);
        }

        // check
        IVideoClip tailClip = videoTrack.getTailClip();
        if (tailClip != null) {
            Debugger.logError(TAG, "addTailClip: tailClip has exist");
            return tailClip;
        }
        // add tail clip
        IVideoClip clip = videoTrack.addTailClip();
        if (clip == null) {
            Debugger.logError(TAG, "addTailClip: addTailClip is null");
            return null;
        }

        // add tail sticker
        addTailSticker(newTimeline, clip.getInPoint(),
                clip.getOutPoint(), 1080);

        return clip;
    }
}
