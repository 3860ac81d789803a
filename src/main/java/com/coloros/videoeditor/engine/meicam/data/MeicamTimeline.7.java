package com.coloros.videoeditor.engine.meicam.data;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Pair;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PhoneUtils;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.data.BaseSticker;
import com.coloros.videoeditor.engine.base.data.BaseVideoFx;
import com.coloros.videoeditor.engine.base.data.CaptionStyleConfig;
import com.coloros.videoeditor.engine.base.data.NarratorCaptionEntity;
import com.coloros.videoeditor.engine.base.interfaces.IAssetManager;
import com.coloros.videoeditor.engine.base.interfaces.IAudioClip;
import com.coloros.videoeditor.engine.base.interfaces.IAudioTrack;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.ITrack;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.base.params.CaptionParams;
import com.coloros.videoeditor.engine.effect.BaseVideoTimelineEffect;
import com.coloros.videoeditor.engine.utils.TimelineUtil;
import com.meicam.sdk.NvsAudioClip;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineAnimatedSticker;
import com.meicam.sdk.NvsTimelineCaption;
import com.meicam.sdk.NvsTimelineCompoundCaption;
import com.meicam.sdk.NvsTimelineVideoFx;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class MeicamTimeline implements ITimeline {

    private static final String TAG = "MeicamTimeline";
    private static final int DEFAULT_FONT_SIZE = 17;
    private static final String DEFAULT_CAPTION_ID = "defaultCaptionId";

    private boolean mNeedCycleMusic = false;
    private int mAiCacheStackId = 0;
    /**
     * Starts as DEFAULT_CAPTION_ID until a style id is set.
     */
    private String mAiCaptionStyleId = DEFAULT_CAPTION_ID;
    /**
     * Marked transient, so serialization skips the SDK timeline and the field is null in a
     * deserialized copy.
     */
    private transient NvsTimeline mNvsTimeline;

    private List<MeicamVideoTrack> mVideoTrackList = new ArrayList<>();
    private List<MeicamAudioTrack> mAudioTrackList = new ArrayList<>();
    private List<BaseCaption> mCaptionList = new ArrayList<>();
    private List<BaseSticker> mAnimatedStickerList = new ArrayList<>();
    private List<BaseVideoTimelineEffect> mEffectList = new ArrayList<>();
    private List<BaseVideoFx> mVideoFxList = new ArrayList<>();
    private List<BaseVideoFx> mFilterFxList = new ArrayList<>();
    private List<BaseVideoFx> mFaceStickerList = new ArrayList<>();
    private boolean mSkipAudio = false;

    /**
     * Each NVS clip's in point is copied into the model clip before the NVS tracks are dropped.
     * With a null timeline the in points are still synced and only the track removal is skipped.
     */
    private void clearAudioTrack(NvsTimeline nvstimeline) {
        for (MeicamAudioTrack audiotrack : mAudioTrackList) {
            int clipCount = audiotrack.getClipCount();
            for (int index = 0; index < clipCount; index++) {
                IAudioClip clip = (IAudioClip) audiotrack.getClip(index);
                if (clip instanceof MeicamAudioClip) {
                    // restore the in point from the NVS clip
                    MeicamAudioClip meicamAudioClip = (MeicamAudioClip) clip;
                    NvsAudioClip nvsAudioClip = meicamAudioClip.getNvsAudioClip();
                    if (nvsAudioClip != null) {
                        meicamAudioClip.setInPoint(nvsAudioClip.getInPoint());
                    }
                }
            }
        }

        // Remove audio track from timeline
        if (nvstimeline == null) {
            Debugger.logError(TAG, "timeline is null!");
            return;
        }
        // Remove from the last index down so that each removal does not shift the tracks still to
        // be removed.
        for (int i = nvstimeline.audioTrackCount() - 1; i >= 0; i--) {
            nvstimeline.removeAudioTrack(i);
        }
    }

    private void clearTimelineVideoFx(NvsTimeline timeline) {
        if (timeline == null) {
            Debugger.logError(TAG, "timeline is null!");
            return;
        }
        NvsTimelineVideoFx timelineVideoFx = timeline.getFirstTimelineVideoFx();
        // Each remove call returns the next effect, so the loop ends on null once the timeline has
        // none left. The caption and sticker clearers below work the same way.
        while (timelineVideoFx != null) {
            timelineVideoFx = timeline.removeTimelineVideoFx(timelineVideoFx);
        }
    }

    /**
     * Remove previous filter on the timeline
     */
    private void clearFilter() {
        if (mNvsTimeline == null) {
            Debugger.logError(TAG, "timeline is null!");
            return;
        }
        Debugger.logDebug(TAG,"clearFilter");

        // Only the NVS effects are removed; mFilterFxList keeps its entries so rebuildFilter can
        // add them back.
        for (BaseVideoFx videoFx : mFilterFxList) {
            if (videoFx instanceof MeicamTimelineEffect) {
                MeicamTimelineEffect timelineEffect = (MeicamTimelineEffect) videoFx;
                if (mNvsTimeline != null) {
                    mNvsTimeline.removeTimelineVideoFx(timelineEffect.getNvsVideoFx());
                }
            }
        }
    }

    /**
     * Re add filter on the timeline
     */
    private void rebuildFilter() {
        Debugger.logDebug(TAG,"rebuildFilter");
        for (BaseVideoFx videoFx : mFilterFxList) {
            if (videoFx instanceof MeicamTimelineEffect) {
                // videoFx and timelineEffect are the same object, so the path and strength are
                // read from it and set on it again after it is re-added.
                MeicamTimelineEffect timelineEffect = (MeicamTimelineEffect) videoFx;
                addFilterEffectToNvsObject(timelineEffect);
                timelineEffect.setStringValue("Data File Path", videoFx.getStringValue("Data File Path"));
                timelineEffect.setStrength(videoFx.getStrength());
            }
        }
    }

    /**
     * Clear must run before rebuild. Rebuilding alone would add a second NVS effect for each
     * filter, and the other order would remove the filters just added.
     */
    public void syncFilterToTimeline() {
        clearFilter();
        rebuildFilter();
    }

    private void clearCaption(NvsTimeline timeline) {
        if (timeline == null) {
            Debugger.logError(TAG, "timeline is null!");
            return;
        }
        NvsTimelineCaption timelineCaption = timeline.getFirstCaption();
        while (timelineCaption != null) {
            timelineCaption = timeline.removeCaption(timelineCaption);
        }

        NvsTimelineCompoundCaption timelineCompoundCaption = timeline.getFirstCompoundCaption();
        while (timelineCompoundCaption != null) {
            timelineCompoundCaption = timeline.removeCompoundCaption(timelineCompoundCaption);
        }
    }

    private void clearAnimatedSticker(NvsTimeline timeline) {
        if (timeline == null) {
            Debugger.logError(TAG, "clearAnimatedSticker: timeline is null!");
            return;
        }
        NvsTimelineAnimatedSticker timelineAnimatedSticker = timeline.getFirstAnimatedSticker();
        while (timelineAnimatedSticker != null) {
            timelineAnimatedSticker = timeline.removeAnimatedSticker(timelineAnimatedSticker);
        }
    }

    @Override
    public int getAiCacheStackId() {
        return mAiCacheStackId;
    }

    @Override
    public void setAiCacheStackId(int aiCacheStackId) {
        Debugger.logDebug(TAG, "setAiCacheStackId: " + aiCacheStackId);
        mAiCacheStackId = aiCacheStackId;
    }

    @Override
    public String getAiCaptionStyleId() {
        return mAiCaptionStyleId;
    }

    @Override
    public void setAiCaptionStyleId(String styleId) {
        mAiCaptionStyleId = styleId;
    }

    public List<BaseVideoTimelineEffect> getVideoTimeLineEffects() {
        return mEffectList;
    }

    @Override
    public List<BaseSticker> getAnimatedStickers() {
        return mAnimatedStickerList;
    }

    @Override
    public List<BaseVideoFx> getVideoFxs() {
        return mVideoFxList;
    }

    @Override
    public List<BaseVideoFx> getFaceStickerList() {
        return mFaceStickerList;
    }

    /**
     * Returns a sorted copy in ascending in time; mFaceStickerList itself is not reordered. Null
     * entries compare as equal.
     */
    public List<BaseVideoFx> getFaceStickerListSort() {
        List<BaseVideoFx> faceStickerSortedList = new ArrayList<>(mFaceStickerList);
        faceStickerSortedList.sort(new Comparator<BaseVideoFx>() {
            @Override
            public int compare(BaseVideoFx o1, BaseVideoFx o2) {
                if (o1 == null || o2 == null) {
                    return 0;
                }
                return (int) (o1.getInTime() - o2.getInTime());
            }
        });
        return faceStickerSortedList;
    }

    @Override
    public List<BaseVideoFx> getFilterVideoFxs() {
        return mFilterFxList;
    }

    /**
     * Set caption style corresponding to captionStyleId
     */
    @Override
    public BaseCaption setCaptionStyle(BaseCaption caption, String captionStyleId) {
        // On bad arguments, or when appending fails further down, the original caption is returned
        // and kept.
        if (caption == null || captionStyleId == null) {
            Debugger.logError(TAG, "setCaptionStyle: invalid params");
            return caption;
        }
        BaseCaption newCaption = null;
        // check caption style, set different style by is compound or not
        if (MeicamAssetManager.isRequiredAssetType(captionStyleId, PhoneUtils.getVersionTier())) {
            // style is caption
            newCaption = appendCaption(new CaptionParams(caption.getInTime(), caption.getOutTime()) {
                @Override
                public String text() {
                    return caption.getText();
                }

                @Override
                public long inTime() {
                    return caption.getInTime();
                }

                @Override
                public long outTime() {
                    return caption.getOutTime();
                }

                @Override
                public String captionStyleId() {
                    return captionStyleId;
                }

                @Override
                public int captionType() {
                    return caption.getCaptionType();
                }

                @Override
                public long subtitleId() {
                    return caption.getCaptionId();
                }

                @Override
                public float zValue() {
                    return caption.getZValue();
                }

                @Override
                public String fontFamily() {
                    return caption.getFontFamily();
                }

                @Override
                public String fontId() {
                    return caption.getFontID();
                }

                @Override
                public String textColor() {
                    return caption.getTextColor();
                }
            });
        } else {
            // style is compound caption
            newCaption = appendCompoundCaption(0, caption.getText(), caption.getInTime(),
                caption.getOutTime(), captionStyleId, caption.getCaptionType(), caption.getCaptionId(),
                caption.getZValue(), 0);
        }

        if (newCaption == null) {
            return caption;
        }

        // copy caption properties to the new caption
        Object spanAttach = caption.getAttachment("span_attach");
        if (spanAttach != null) {
            newCaption.setAttachment("span_attach", spanAttach);
        }
        Object trimDownAddCaption = caption.getAttachment("trimDownAddCaption");
        if (trimDownAddCaption != null) {
            newCaption.setAttachment("trimDownAddCaption", trimDownAddCaption);
        }

        newCaption.setClipAffinityEnabled(caption.getClipAffinityEnabled());
        newCaption.setExtraValue(caption.getExtraValue());
        newCaption.setIsFromAiTemplate(caption.isFromAiTemplate());
        newCaption.setLimitLength(caption.getLimitLength());
        newCaption.setScaleX(caption.getScaleX());
        newCaption.setScaleY(caption.getScaleY());
        newCaption.setTranslation(caption.getTranslation());
        newCaption.rotateCaption(caption.getRotation());
        newCaption.setIsUseAllClipExceptTail(caption.getIsUseAllClipExceptTail());
        newCaption.setFontSize(caption.getFontSize());
        newCaption.setInAnimationId(caption.getInAnimationId());
        newCaption.setInAnimationPackageId(caption.getInAnimationPackageId());
        newCaption.setInAnimationDuration(caption.getInAnimationDuration());
        newCaption.setSoundEffectPath(caption.getSoundEffectPath());
        newCaption.setToneId(caption.getToneId());
        newCaption.setTextReadId(caption.getTextReadId());

        // update old caption with new caption, caption's index not change in mCaptionList
        int captionIndex = mCaptionList.indexOf(caption);
        if (captionIndex >= 0 && captionIndex < mCaptionList.size()) {
            mCaptionList.set(captionIndex, newCaption);
            mCaptionList.remove(mCaptionList.size() - 1);
        }

        // remove old caption and use new caption instead;
        removeCaption(caption);
        return newCaption;
    }

    @Override
    public void setNeedCycleMusic(boolean needCycleMusic) {
        mNeedCycleMusic = needCycleMusic;
    }

    @Override
    public boolean getNeedCycleMusic() {
        return mNeedCycleMusic;
    }

    @Override
    public void setSkipAudio(boolean isSkipAudio) {
        mSkipAudio = isSkipAudio;
    }

    @Override
    public boolean getSkipAudio() {
        return mSkipAudio;
    }

    /**
     * Returns -1 when the track is not in its list or is neither an audio nor a video track.
     */
    @Override
    public int getTrackIndex(ITrack iTrack) {
        int index = -1;
        if (iTrack instanceof IAudioTrack) {
            if (mAudioTrackList == null) {
                Debugger.logError(TAG, "mAudioTrackList is null!");
                return index;
            }
            index = mAudioTrackList.indexOf(iTrack);
        } else if (iTrack instanceof IVideoTrack) {
            if (mVideoTrackList == null) {
                Debugger.logError(TAG, "mVideoTrackList is null!");
                return index;
            }
            index = mVideoTrackList.indexOf(iTrack);
        }
        return index;
    }

    @Override
    public List<BaseCaption> addNarratorCaption(List<NarratorCaptionEntity> captionEntities, IAudioClip iAudioClip,
                                                long duration, boolean needChangeModifyTime, boolean needCreateNew) {
        // Returns null for empty input or a null clip. Otherwise it returns a list, which is empty
        // when every caption falls outside the clip.
        if (captionEntities == null || captionEntities.isEmpty()) {
            Debugger.logError(TAG, "addNarratorCaption captionEntities is null!");
            return null;
        }
        if (iAudioClip == null) {
            Debugger.logError(TAG, "addNarratorCaption captionEntities is null!");
            return null;
        }
        List<BaseCaption> captionList = new ArrayList<>();
        // A new id per call tags the clip and every caption made here, which is how
        // getNarratorCaption and removeNarratorCaption find them later.
        String categoryId = UUID.randomUUID().toString();
        iAudioClip.setAttachment("category_id", categoryId);
        long narratorStartTime;
        long narratorEndTime;
        long inPoint = iAudioClip.getInPoint();
        long trimIn = iAudioClip.getTrimIn();
        long trimOut = iAudioClip.getTrimOut();
        long clipStartTime = inPoint;
        // The clip covers [inPoint, inPoint + trimOut - trimIn]. For example, inPoint 1000, trimIn
        // 200 and trimOut 700 give 1000..1500.
        long clipEndTime = inPoint + trimOut - trimIn;
        // The entity list is stored on the clip only when needChangeModifyTime is false.
        if (!needChangeModifyTime) {
            // update the narration-subtitle list.
            iAudioClip.setNarratorCaptionList(captionEntities);
        }
        for (NarratorCaptionEntity captionEntity : captionEntities) {
            narratorStartTime = captionEntity.getStartTime();
            narratorStartTime = TimelineUtil.convertDuration(this, narratorStartTime);
            narratorEndTime = captionEntity.getEndTime();
            narratorEndTime = TimelineUtil.convertDuration(this, narratorEndTime);
            List<NarratorCaptionEntity.CaptionStyle> entityCaptionStyles = captionEntity.getCaptionStyles();
            if (entityCaptionStyles == null || entityCaptionStyles.isEmpty()) {
                continue;
            }
            Pair<Float, Float> captionSizePair = null;
            for (int index = 0; index < entityCaptionStyles.size(); index++) {
                NarratorCaptionEntity.CaptionStyle entityCaptionStyle = entityCaptionStyles.get(index);
                // Narrator times are converted and offset by the clip's trim. For example, inPoint
                // 1000, trimIn 200 and narrator start 300 give a caption start of 1100.
                long captionStartTime = iAudioClip.getInPoint() + narratorStartTime - iAudioClip.getTrimIn();
                long captionEndTime = captionStartTime + narratorEndTime;
                // Captions wholly outside the clip are skipped. Partly overlapping ones are
                // clamped, so a start of 900 becomes 1000.
                if (captionEndTime < clipStartTime || captionStartTime > clipEndTime) {
                    continue;
                }
                if (captionEndTime > clipEndTime) {
                    captionEndTime = clipEndTime;
                }
                if (captionStartTime < clipStartTime) {
                    captionStartTime = clipStartTime;
                }

                boolean hasSubTitle = entityCaptionStyles.size() > 1;
                // The count is taken before each style's caption is appended, so a subtitle's
                // value already includes its main caption.
                int captionSize = getCaptionCount();
                CaptionStyleConfig config = entityCaptionStyle.getStyleConfig();
                if (config != null) {
                    String styleAssertName = entityCaptionStyle.getAssetDir() + File.separator + config.getFileName();
                    // The install check is only logged; the caption is appended whether or not the
                    // style needs installing.
                    int assetType = styleAssertName.contains(".compoundcaption") ? 7 : 2;
                    IAssetManager iAssetManager =
                            EditorEngineGlobalContext.getInstance().getAssetManager(NvsStreamingContext.getContext());
                    boolean isInstall = !iAssetManager.needInstall(styleAssertName, assetType);
                    Debugger.logDebug(TAG, "addNarratorCaption, caption style : "
                            + entityCaptionStyle.getStyleId() + "; install status : " + isInstall);
                }
                CaptionParams caption = new CaptionParams(captionStartTime, captionEndTime);
                caption.withText(entityCaptionStyle.getText()).withCaptionStyleId(entityCaptionStyle.getStyleId());
                // The subtitle id is the style's position in the entity's style list.
                caption.withCaptionType(entityCaptionStyle.getCaptionType()).withSubtitleId(index).withZValue(0);
                caption.withFontFamily("").withFontId("").withTextColor("");

                BaseCaption baseCaption = appendCaption(caption);
                // This handles a null caption itself, so it may run before the null check.
                // needChangeModifyTime is stored as the preview flag.
                setNarratorCaptionExtraData(baseCaption, categoryId, needChangeModifyTime);
                if (baseCaption == null) {
                    continue;
                }
                captionList.add(baseCaption);
                baseCaption.setHaveSubTitle(hasSubTitle);
                baseCaption.setRelativeClipStart(narratorStartTime);
                baseCaption.setDuration(duration);
                // Mark the number of captions before adding this set
                baseCaption.setExtraValue(captionSize);
                // not support clip affinity
                baseCaption.setClipAffinityEnabled(false);
                baseCaption.setCaptionType(entityCaptionStyle.getCaptionType());
                baseCaption.setDefaultFontSize(entityCaptionStyle.getDefaultFontSize());
                entityCaptionStyle.setCaption(baseCaption);
                // Only index 1 becomes the subtitle, stacked on the size pair returned for the
                // main caption. Any other index takes the main-caption branch with a null pair.
                if (index == 1 && hasSubTitle) {
                    // subtitle: placed relative to the position of the main caption
                    captionSizePair = setDefaultCaptionPosition(baseCaption, hasSubTitle, captionSizePair);
                    baseCaption.setCaptionType(5);
                    entityCaptionStyle.setCaptionPosition(captionSizePair);
                } else {
                    // main caption: scaled down and placed by the aspect ratio of the timeline
                    baseCaption.setScaleX(0.8f);
                    baseCaption.setScaleY(0.8f);
                    captionSizePair = setDefaultCaptionPosition(baseCaption, hasSubTitle, null);
                    baseCaption.setCaptionType(4);
                    entityCaptionStyle.setCaptionPosition(captionSizePair);
                }
            }
        }
        return captionList;
    }

    @Override
    public void removeNarratorCaption() {
        List<BaseCaption> captionList = getCaptionList();
        if (captionList == null || captionList.isEmpty()) {
            return;
        }
        // Any caption carrying a category id is removed, whatever its caption type.
        for (BaseCaption baseCaption : captionList) {
            if (baseCaption.getAttachment("category_id") != null) {
                removeCaption(baseCaption);
            }
        }
    }

    private void removeTailCaption() {
        BaseCaption caption = getTailCaption();
        if (caption == null) {
            return;
        }
        removeCaption(caption);
    }

    /**
     * Scans from the end, so the last caption of type 3 is returned.
     */
    private BaseCaption getTailCaption() {
        if (mCaptionList == null || mCaptionList.isEmpty()) {
            return null;
        }
        for (int index = mCaptionList.size() - 1; index >= 0; index--) {
            BaseCaption baseCaption = mCaptionList.get(index);
            if (baseCaption.getCaptionType() == 3) {
                return baseCaption;
            }
        }
        return null;
    }

    private void setNarratorCaptionExtraData(BaseCaption baseCaption, String categoryId, boolean isPreview) {
        if (baseCaption == null) {
            return;
        }
        // Only types 4 and 5 are tagged, so other captions are never matched by category later.
        if (baseCaption.getCaptionType() == 4
                || baseCaption.getCaptionType() == 5) {
            baseCaption.setAttachment("is_narrator", true);
            baseCaption.setAttachment("category_id", categoryId);
            baseCaption.setAttachment("is_preview", isPreview);
        }
    }

    /**
     * set default position
     *
     * @return first is the bottom offset, second is the caption height
     */
    private Pair<Float, Float> setDefaultCaptionPosition(BaseCaption caption, boolean hasSubTitle,
                                                         Pair<Float, Float> captionSizePair) {
        if (caption == null) {
            return null;
        }
        List<PointF> captionVertices = caption.getBoundingRectangleVertices();
        caption.setBackBounding(captionVertices);
        float captionSize = DEFAULT_FONT_SIZE;
        // Caption height is the y gap between the first two vertices; with fewer than four
        // vertices it falls back to DEFAULT_FONT_SIZE.
        if (captionVertices != null && captionVertices.size() >= 4) {
            captionSize = captionVertices.get(0).y - captionVertices.get(1).y;
        }
        float captionY = 0;
        // A main caption sits at the ratio-based bottom. A subtitle sits at the main caption's
        // bottom plus its height. Any other type, or a subtitle without a pair, uses 0.
        if (caption.getCaptionType() == 4) {// main title style
            captionY += getCaptionBottom(hasSubTitle);
        } else if (caption.getCaptionType() == 5 && captionSizePair != null) {
            captionY = captionSizePair.first + captionSizePair.second;
        }
        int height = getHeight();
        PointF point = null;
        // With a non-positive height no translation is set, but the pair is still returned.
        if (height > 0) {
            // captionY / height * height equals captionY, so y = -height / 2 + captionY +
            // captionSize / 2. For example, height 1920, captionY 56 and size 40 give -884.
            point = new PointF(0, -getHeight() * 1.0f / 2 + captionY / height * getHeight() + captionSize / 2);
            caption.setTranslation(point);
        }
        if (point != null) {
            caption.setBackupTranslation(point);
        }
        return new Pair<>(captionY, captionSize);
    }


    /**
     * Get position by ratio
     */
    public float getCaptionBottom(boolean hasSubTitle) {
        // A zero height gives an infinite or NaN ratio that matches no preset, so 17 is returned.
        // For example, 1920x1080 gives about 1.7778, which returns 25, or 26 with a subtitle.
        float ratio = getWidth() * 1.0f / getHeight();
        if (Math.abs(ratio - 1.7777778f) < 0.01f) { // 16:9
            return hasSubTitle ? 26 : 25;
        } else if (Math.abs(ratio - 1.3333334f) < 0.01f) { // 4:3
            return hasSubTitle ? 19 : 18;
        } else if (Math.abs(ratio - 1.0f) < 0.01f) { // 1:1
            return hasSubTitle ? 25 : 23;
        } else if (Math.abs(ratio - 0.75f) < 0.01f) { // 3:4
            return hasSubTitle ? 40 : 36;
        } else if (Math.abs(ratio - 0.5625f) < 0.01f) { // 9:16
            return hasSubTitle ? 60 : 56;
        } else if (Math.abs(ratio - 2.3333333f) < 0.01f) { // 7:3
            return 40;
        } else if (Math.abs(ratio - 0.42857143f) < 0.01f) { // 3:7
            return 80;
        } else {
            return 17;
        }
    }

    /**
     * Get the narrator captions bound to the specified audio clip
     */
    private List<BaseCaption> getNarratorCaption(IAudioClip iAudioClip) {
        // Returns null when the clip has no non-empty string category id or there are no captions.
        // Otherwise it returns the matching type 4 and 5 captions, possibly none.
        if (iAudioClip == null) {
            return null;
        }
        Object tag = iAudioClip.getAttachment("category_id");
        if (tag == null) {
            return null;
        }
        String categoryId = null;
        if (tag instanceof String) {
            categoryId = (String) tag;
        }
        if (TextUtils.isEmpty(categoryId)) {
            return null;
        }
        List<BaseCaption> captionList = getCaptionList();
        if (captionList == null || captionList.isEmpty()) {
            Debugger.logError(TAG, "getNarratorCaption: captionList is null");
            return null;
        }
        List<BaseCaption> targetCaptionList = new ArrayList<>();
        for (BaseCaption caption : captionList) {
            if (caption.getCaptionType() == 4
                    || caption.getCaptionType() == 5) {
                Object captionCategoryIdTag = caption.getAttachment("category_id");
                if (captionCategoryIdTag != null && captionCategoryIdTag instanceof String) {
                    String captionCategoryId = String.valueOf(captionCategoryIdTag);
                    if (categoryId.equals(captionCategoryId)) {
                        targetCaptionList.add(caption);
                    }
                }
            }
        }
        return targetCaptionList;
    }

    /**
     * Delete all old subtitles under the audio
     */
    private void deleteOldNarratorCaption(List<BaseCaption> oldCaptionList) {
        if (oldCaptionList == null || oldCaptionList.isEmpty()) {
            return;
        }
        // The loop walks the list it was given, not mCaptionList.
        for (BaseCaption caption : oldCaptionList) {
            removeCaption(caption);
        }
    }
}
