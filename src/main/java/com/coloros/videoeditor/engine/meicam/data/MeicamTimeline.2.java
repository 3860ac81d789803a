package com.coloros.videoeditor.engine.meicam.data;

import android.graphics.PointF;
import android.text.TextUtils;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PhoneUtils;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.data.BaseCaptionTemplate;
import com.coloros.videoeditor.engine.base.data.BaseSticker;
import com.coloros.videoeditor.engine.base.data.BaseVideoFx;
import com.coloros.videoeditor.engine.base.data.BaseWaterMark;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.params.CaptionParams;
import com.coloros.videoeditor.engine.effect.BaseVideoEffect;
import com.coloros.videoeditor.engine.effect.BaseVideoTimelineEffect;
import com.coloros.videoeditor.engine.effect.BaseVideoTrackEffect;
import com.coloros.videoeditor.engine.opeffect.AiCustomEffect;
import com.coloros.videoeditor.engine.opeffect.CustomEffect;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineCaption;
import com.meicam.sdk.NvsTimelineCompoundCaption;
import com.meicam.sdk.NvsTimelineVideoFx;
import com.meicam.sdk.NvsVideoResolution;
import com.meicam.sdk.NvsVideoTrack;
import com.daltedor.component.PoseEffectRenderer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the Java-side lists of captions, stickers, effects, templates and watermarks in step with
 * the engine timeline they are attached to.
 */
public class MeicamTimeline implements ITimeline {
    /**
     * Holds the parameters of the remaining type-4 effects; rebuilt whenever an AI custom effect
     * is removed.
     */
    private ArrayList<PoseEffectRenderer.EffectParam> mTimeLineEffectParmList = new ArrayList<>();
    /**
     * Transient, so it is not serialized and can be null after a restore. That is why most calls
     * check it before use.
     */
    private transient NvsTimeline mNvsTimeline;
    // 用于记录字幕集合
    private List<BaseCaption> mCaptionList = new ArrayList<>();

    private List<BaseSticker> mAnimatedStickerList = new ArrayList<>();

    private List<BaseVideoTimelineEffect> mTailClipEffectList = new ArrayList<>();

    private List<BaseVideoFx> mVideoFxList = new ArrayList<>();

    private List<BaseVideoFx> mFilterFxList = new ArrayList<>();
    // 字幕模板
    private List<BaseCaptionTemplate> mCaptionTemplateList = new ArrayList<>();
    // 水印
    private List<BaseWaterMark> mWatermarkList = new ArrayList<>();

    /**
     * 在时间线某个轨道上添加视频特效
     */
    @Override
    public BaseVideoFx addTrackVideoFx(int trackIndex, String videoFxName, long duration,
                                       int trackType, long inPoint, long outPoint,
                                       String rawName, String curLanguageName, String enName) {
        // The duration argument doubles as the effect id. An entry in mVideoFxList with the same
        // in time, out time and id is re-attached to the track and returned as is, so it is never
        // listed twice.
        long trackFxId = duration;
        for (BaseVideoFx baseVideoFx : mVideoFxList) {
            if ((baseVideoFx.getInTime() == inPoint)
                    && (baseVideoFx.getOutTime() == outPoint)
                    && (baseVideoFx.getFxId() == duration)) {
                addEffectToTrackNvsObject(trackIndex, (BaseVideoTrackEffect) baseVideoFx);
                return baseVideoFx;
            }
        }
        BaseVideoTrackEffect trackEffect = new MeicamTrackEffect(videoFxName, trackType);
        trackEffect.setInTime(inPoint);
        trackEffect.setOutTime(outPoint);
        trackEffect.setFxId(trackFxId);
        // 添加轨道特效时要设置属于哪条轨道
        trackEffect.setTrackIndex(trackIndex);
        trackEffect.setZhName(rawName);
        trackEffect.setChName(curLanguageName);
        trackEffect.setEnName(enName);

        addEffectToTrackNvsObject(trackIndex, trackEffect);
        mVideoFxList.add(trackEffect);
        return trackEffect;
    }


    @Override
    public void addTailClipSticker(String effectName, int translationX, int translationY, int width, int height, long inTime, long outTime, int factor, int type) {
        // Only types 0 (plain sticker effect) and 2 (animated sticker) are handled; any other type
        // adds nothing.
        if (type == 0) {
            Debugger.debug("MeicamTimeline", " addTailSticker MeicamStickerEffect");
            MeicamStickerEffect stickerEffect = new MeicamStickerEffect(effectName);
            stickerEffect.setSize(translationX, translationY);
            stickerEffect.setTransition(width, height);
            stickerEffect.setInTime(inTime);
            stickerEffect.setOutTime(outTime);
            stickerEffect.setRepeatType(factor);
            addEffectToNvsObject(stickerEffect);
            mTailClipEffectList.add(stickerEffect);
        } else if (type == 2) {
            Debugger.debug("MeicamTimeline", " addTailClipSticker MeicamAnimatedStickerEffect");
            MeicamAnimatedSticker animatedSticker = new MeicamAnimatedSticker(effectName);
            animatedSticker.setTranslation(new PointF(width, height));
            animatedSticker.setInTime(inTime);
            animatedSticker.setOutTime(outTime);
            // The animated sticker is added at index 0 and kept in the tail list, not in
            // mAnimatedStickerList.
            addAnimatedStickerToNvsObject(animatedSticker, 0);
            mTailClipEffectList.add(animatedSticker);
        }
    }

    @Override
    public void removeAllTailStickerEffects(boolean isRemoveAll) {
        int size = mTailClipEffectList.size();
        for (int i = 0; i < size; i++) {
            BaseVideoEffect videoEffect = mTailClipEffectList.get(i);
            if (videoEffect instanceof MeicamStickerEffect) {
                BaseVideoEffect mMeicamVideoEffect = mTailClipEffectList.get(i);
                MeicamTimelineEffect stickerEffect = (MeicamTimelineEffect) mMeicamVideoEffect;
                if (mNvsTimeline != null) {
                    mNvsTimeline.removeTimelineVideoFx(stickerEffect.getNvsVideoFx());
                }
            } else if (videoEffect instanceof MeicamAnimatedSticker) {
                MeicamAnimatedSticker meicamAniStickerEffect = (MeicamAnimatedSticker) mTailClipEffectList.get(i);
                if (mNvsTimeline != null)
                    mNvsTimeline.removeAnimatedSticker(meicamAniStickerEffect.getNvsAnimatedSticker());
            }
        }
        // Engine objects are detached in every case, but the Java list is cleared only when
        // isRemoveAll is false. With true the entries remain in mTailClipEffectList.
        if (!isRemoveAll) {
            mTailClipEffectList.clear();
        }
    }


    @Override
    public void removeAnimatedSticker(BaseSticker effect) {
        // Anything other than a MeicamAnimatedSticker is ignored and stays in the list.
        if (effect instanceof MeicamAnimatedSticker) {
            MeicamAnimatedSticker mMeicamAniStickerEffect = (MeicamAnimatedSticker) effect;
            if (mNvsTimeline != null)
                mNvsTimeline.removeAnimatedSticker(mMeicamAniStickerEffect.getNvsAnimatedSticker());
            mAnimatedStickerList.remove(mMeicamAniStickerEffect);
        }
    }


    @Override
    public void removeVideoFx(BaseVideoFx videoFx) {
        if (videoFx instanceof MeicamTimelineEffect) {
            MeicamTimelineEffect meicamVideoFx = (MeicamTimelineEffect) videoFx;
            if (mNvsTimeline != null)
                mNvsTimeline.removeTimelineVideoFx(meicamVideoFx.getNvsVideoFx());
            mVideoFxList.remove(videoFx);
        } else if (videoFx instanceof CustomEffect) {
            CustomEffect customEffect = (CustomEffect) videoFx;
            if (customEffect.getTimelineFxList() != null) {
                for (NvsTimelineVideoFx nvsTimelineVideoFx : customEffect.getTimelineFxList()) {
                    mNvsTimeline.removeTimelineVideoFx(nvsTimelineVideoFx);
                }
            }
            mVideoFxList.remove(videoFx);
            // After an AI effect is removed, the parameter list is rebuilt from the remaining
            // effects of type 4 only. The field's own list is cleared, refilled and passed on; no
            // copy is made here.
            if (videoFx instanceof AiCustomEffect) {
                // 重建剩余时间线特效的参数列表
                int length = mVideoFxList.size();
                mTimeLineEffectParmList.clear();
                for (int i = 0; i < length; i++) {
                    if (mVideoFxList.get(i).getType() == 4) {
                        // The id is narrowed from long to int, so ids above Integer.MAX_VALUE
                        // change value.
                        int effectId = (int) mVideoFxList.get(i).getFxId();
                        String effectName = mVideoFxList.get(i).getEffectName();
                        long inTime = mVideoFxList.get(i).getInTime();
                        long outTime = mVideoFxList.get(i).getOutTime();
                        PoseEffectRenderer.EffectParam param = new PoseEffectRenderer.EffectParam();
                        param.id = effectId;
                        param.inTime = inTime;
                        param.outTime = outTime;
                        param.name = effectName;
                        mTimeLineEffectParmList.add(param);
                    }
                }
                ((AiCustomEffect) videoFx).setEffectParamList(mTimeLineEffectParmList);
            }
        }
    }

    @Override
    public void removeFilterVideoFx(BaseVideoFx videoFx) {
        // Only Meicam timeline effects are handled; any other filter stays in mFilterFxList.
        if (videoFx instanceof MeicamTimelineEffect) {
            MeicamTimelineEffect meicamVideoFx = (MeicamTimelineEffect) videoFx;
            if (mNvsTimeline != null)
                mNvsTimeline.removeTimelineVideoFx(meicamVideoFx.getNvsVideoFx());
            mFilterFxList.remove(videoFx);
        }
    }

    @Override
    public void removeCaptionTemplate(BaseCaptionTemplate captionTemplate) {
        // A null template is ignored. Otherwise its sticker and its own captions are detached from
        // the engine before the template leaves the list.
        if (captionTemplate == null)
            return;
        BaseSticker baseSticker = captionTemplate.getSticker();
        if (baseSticker instanceof MeicamAnimatedSticker) {
            MeicamAnimatedSticker meicamAnimatedSticker = (MeicamAnimatedSticker) baseSticker;
            if (mNvsTimeline != null)
                mNvsTimeline.removeAnimatedSticker(meicamAnimatedSticker.getNvsAnimatedSticker());
        }
        List<BaseCaption> baseCaptionList = captionTemplate.getCaptionList();
        if (baseCaptionList != null) {
            for (BaseCaption baseCaption : baseCaptionList) {
                if (baseCaption instanceof MeicamCaption) {
                    MeicamCaption meicamCaption = (MeicamCaption) baseCaption;
                    if (mNvsTimeline != null)
                        mNvsTimeline.removeCaption(meicamCaption.getNvsCaption());
                }
            }
        }
        mCaptionTemplateList.remove(captionTemplate);
    }

    @Override
    public void removeWatermark(BaseWaterMark waterMark) {
        Debugger.error("MeicamTimeline", "removeWatermark");
        // Engine objects are detached only when a timeline exists, but the watermark always leaves
        // the list.
        if (mNvsTimeline != null) {
            if (waterMark instanceof MeicamStickerWatermark) {
                BaseVideoTimelineEffect videoFx = waterMark.getSticker();
                if (videoFx instanceof MeicamTimelineEffect) {
                    MeicamTimelineEffect meicamVideoFx = (MeicamTimelineEffect) videoFx;
                    NvsTimelineVideoFx nvsVideoFx = meicamVideoFx.getNvsVideoFx();
                    if (nvsVideoFx != null) {
                        mNvsTimeline.removeTimelineVideoFx(nvsVideoFx);
                    }
                }
            }

            if (waterMark instanceof MeicamCaptionWatermark) {
                BaseCaption baseCaption = waterMark.getCaption();
                if (baseCaption instanceof MeicamCaption) {
                    MeicamCaption meicamCaption = (MeicamCaption) baseCaption;
                    if (meicamCaption.getNvsCaption() != null) {
                        mNvsTimeline.removeCaption(meicamCaption.getNvsCaption());
                    }
                }
            }
        }
        mWatermarkList.remove(waterMark);
    }

    @Override
    public void removeTrackVideoFx(BaseVideoFx videoFx, int trackIndex, boolean removeFromList) {
        // A negative track index returns at once, so the entry also stays in the list even when
        // removeFromList is true.
        if (trackIndex < 0) {
            return;
        }
        if (videoFx instanceof MeicamTrackEffect) {
            MeicamTrackEffect meicamTrackEffect = (MeicamTrackEffect) videoFx;
            if (mNvsTimeline != null) {
                NvsVideoTrack videoTrack = mNvsTimeline.getVideoTrackByIndex(trackIndex);
                if (videoTrack != null) {
                    videoTrack.removeTrackVideoFx(meicamTrackEffect.getNvsVideoFx());
                }
            }
        } else if (videoFx instanceof CustomEffect) {
            CustomEffect customEffect = (CustomEffect) videoFx;
        }
        // With removeFromList false only the engine effect is detached. The entry stays in
        // mVideoFxList, so a later addTrackVideoFx with the same in time, out time and id
        // re-attaches that same object.
        if (removeFromList) {
            mVideoFxList.remove(videoFx);
        }
    }

    public void removeTrackVideoFx(BaseVideoFx videoFx, int trackIndex) {
        removeTrackVideoFx(videoFx, trackIndex, true);
    }

    @Override
    public void removeAllStickerEffects() {
        clearStickerEffects();
    }


    @Override
    public List<BaseSticker> getStickersByTimelinePosition(long timelinePosition) {
        ArrayList<BaseSticker> effectList = new ArrayList<>();
        List<BaseSticker> animatedStickers = getAnimatedStickers();
        for (int i = 0; i < animatedStickers.size(); i++) {
            BaseSticker baseSticker = animatedStickers.get(i);
            // The sticker covers its in time but not its out time. With in 0 and out 1000,
            // position 1000 is excluded.
            if (baseSticker != null && baseSticker.getInTime() <= timelinePosition
                    && baseSticker.getOutTime() > timelinePosition) {
                effectList.add(baseSticker);
            }
        }
        return effectList;
    }

    @Override
    public List<BaseCaptionTemplate> getCaptionTemplatesByTimelinePosition(long timelinePosition) {
        ArrayList<BaseCaptionTemplate> captionTemplateList = new ArrayList<>();
        for (BaseCaptionTemplate captionTemplate : mCaptionTemplateList) {
            // Same half-open range as stickers: the in time is included and the out time is
            // excluded.
            if (captionTemplate != null && captionTemplate.getInTime() <= timelinePosition
                    && captionTemplate.getOutTime() > timelinePosition) {
                captionTemplateList.add(captionTemplate);
            }
        }
        return captionTemplateList;
    }

    @Override
    public List<BaseCaptionTemplate> getCaptionTemplateList() {
        // Returns a new list, so callers can change it without touching this timeline's list; the
        // items themselves are shared.
        return new ArrayList<>(mCaptionTemplateList);
    }

    @Override
    public List<BaseWaterMark> getWatermarkList() {
        return new ArrayList<>(mWatermarkList);
    }

    @Override
    public List<BaseCaption> getCaptionList() {
        return new ArrayList<>(mCaptionList);
    }

    @Override
    public List<BaseCaption> getCaptionListWithCaptionTemplate() {
        // Free captions come first, then each template's captions in template order.
        List<BaseCaption> list = new ArrayList<>(mCaptionList);
        for (BaseCaptionTemplate captionTemplate : mCaptionTemplateList) {
            if (captionTemplate != null && !captionTemplate.getCaptionList().isEmpty()) {
                list.addAll(captionTemplate.getCaptionList());
            }
        }
        return list;
    }

    /**
     * Builds a caption without touching the timeline or mCaptionList. Asset type 7 makes it a
     * compound caption. zValue is cut to an int track index, e.g. 2.9 becomes 2.
     */
    public BaseCaption createCaption(String captionText, long inPoint, long outPoint, String captionStyle, int captionType, long id, float zValue) {
        BaseCaption captionTmp;
        if (MeicamAssetManager.isRequiredAssetType(captionStyle, 7)) {
            captionTmp = new MeicamCompoundCaption();
        } else {
            captionTmp = new MeicamCaption();
        }
        captionTmp.setText(captionText);
        captionTmp.setInTime(inPoint);
        captionTmp.setOutTime(outPoint);
        captionTmp.setCaptionStyleId(captionStyle);
        captionTmp.setCaptionId(id);
        captionTmp.setOriginText(captionText);
        captionTmp.setCaptionType(captionType);
        captionTmp.setTrackIndex((int) zValue);
        fillCaptionLimitLength(captionTmp, captionType);
        return captionTmp;
    }

    @Override
    public BaseCaption appendCaption(CaptionParams params) {
        BaseCaption captionTmp = addCaption(params);
        if (captionTmp != null) {
            // Only a successfully built caption is recorded; a rejected range leaves the list
            // unchanged.
            mCaptionList.add(captionTmp);
        }
        return captionTmp;
    }

    /**
     * Builds a caption and its engine object but leaves mCaptionList alone. appendCaption is the
     * variant that also records it.
     */
    public BaseCaption addCaption(CaptionParams params) {
        String captionText = params.text();
        long inPoint = params.inTime();
        long outPoint = params.outTime();
        String captionStyle = params.captionStyleId();
        int captionType = params.captionType();
        long id = params.subtitleId();
        float zValue = params.zValue();
        String fontFamily = params.fontFamily();
        String fontId = params.fontId();
        String textColor = params.textColor();
        // Negative times or an empty or reversed range are rejected with null; an out time equal
        // to the in time counts as empty.
        if (inPoint < 0 || outPoint < 0 || (outPoint <= inPoint)) {
            Debugger.error("MeicamTimeline", "appendCaption:trim info is wrong");
            return null;
        }
        MeicamCaption meicamCaption = new MeicamCaption();
        // Without a timeline the caption is still built and returned, just with no engine object
        // behind it.
        if (mNvsTimeline != null) {
            NvsTimelineCaption nvsTimelineCaption;
            // From version 12200 on, every type except 4 and 5 uses a modular caption, which takes
            // no style id. Types 4 and 5, and all types on older versions, pass the style, with
            // "defaultCaptionId" mapped to an empty style.
            if (PhoneUtils.isVersionAtLeast12200() &&
                    (captionType != 4 && captionType != 5)) {
                // The engine takes a start and a length. For example, in 1000 and out 3000 give
                // length 2000.
                nvsTimelineCaption = mNvsTimeline.addModularCaption(captionText, inPoint, outPoint - inPoint);
            } else {
                nvsTimelineCaption = mNvsTimeline.addCaption(captionText, inPoint,
                        outPoint - inPoint, TextUtils.equals(captionStyle, "defaultCaptionId") ? "" : captionStyle);
            }
            if (nvsTimelineCaption != null) {
                NvsVideoResolution resolution = mNvsTimeline.getVideoRes();
                if (resolution != null) {
                    nvsTimelineCaption.setFontSize(getCaptionFontSizeFromTimelineSize(resolution.imageWidth, resolution.imageHeight));
                    nvsTimelineCaption.setBold(false);
                }
                meicamCaption.setNvsCaption(nvsTimelineCaption);
                meicamCaption.setTrackIndex((int) zValue);
            }
        }
        meicamCaption.setCaptionType(captionType);
        meicamCaption.setText(captionText);
        meicamCaption.setInTime(inPoint);
        meicamCaption.setOutTime(outPoint);
        meicamCaption.setOriginText(captionText);
        meicamCaption.setCaptionStyleId(captionStyle);
        meicamCaption.setCaptionId(id);
        // The extra value is the caption count before this caption is listed, because addCaption
        // itself never adds to mCaptionList.
        int len = getCaptionCount();
        meicamCaption.setExtraValue(len);
        if (PhoneUtils.isVersionAtLeast12200() && (captionType != 4
                && captionType != 5)) {
            meicamCaption.setFontFamily(fontFamily);
            meicamCaption.setFontID(fontId);
            // Opaque white is not stored as a colour, so the caption keeps whatever default it
            // already has.
            if (!TextUtils.equals(textColor, "#FFFFFFFF")) {
                meicamCaption.setTextColor(textColor);
            }
        }
        // Types 0 and 2 do not follow clips; every other type does.
        meicamCaption.setClipAffinityEnabled(captionType != 0 &&
                captionType != 2);
        fillCaptionLimitLength(meicamCaption, captionType);
        return meicamCaption;
    }

    @Override
    public BaseCaption appendCompoundCaption(int id, String captionText, long inPoint, long outPoint, String captionStyle, int captionType, long subtitleId, float zValue, int stickerId) {
        if (inPoint < 0 || outPoint < 0 || (outPoint <= inPoint)) {
            Debugger.error("MeicamTimeline", "appendCaption:trim info is wrong");
            return null;
        }
        MeicamCompoundCaption meicamCompoundCaption = new MeicamCompoundCaption(stickerId);
        // The text is set on slot id both in the wrapper and in the engine caption.
        meicamCompoundCaption.setText(id, captionText, true);
        meicamCompoundCaption.setInTime(inPoint);
        meicamCompoundCaption.setOutTime(outPoint);
        meicamCompoundCaption.setOriginText(captionText);
        meicamCompoundCaption.setCaptionStyleId(captionStyle);
        if (mNvsTimeline != null) {
            NvsTimelineCompoundCaption nvsTimelineCaption = mNvsTimeline.addCompoundCaption(inPoint, outPoint - inPoint, captionStyle);
            if (nvsTimelineCaption != null) {
                nvsTimelineCaption.setText(id, captionText);
                meicamCompoundCaption.setNvsCompoundCaption(nvsTimelineCaption);
                meicamCompoundCaption.setTrackIndex((int) zValue);
            }
        }
        meicamCompoundCaption.setCaptionId(subtitleId);
        meicamCompoundCaption.setCaptionType(captionType);
        int len = getCaptionCount();
        meicamCompoundCaption.setExtraValue(len);
        meicamCompoundCaption.setClipAffinityEnabled(captionType != 0 &&
                captionType != 2);
        fillCaptionLimitLength(meicamCompoundCaption, captionType);
        // The compound caption is listed even when no engine object could be created.
        mCaptionList.add(meicamCompoundCaption);
        return meicamCompoundCaption;
    }

    /**
     * Length limits by type: 0 gets 100, 1 (AI) gets 15, 2 gets 2, and any other type gets 100.
     */
    private void fillCaptionLimitLength(BaseCaption caption, int captionType) {
        switch (captionType) {
            case 0:
                caption.setLimitLength(100);
                break;
            case 1:
                //AI字幕默认15个字符
                caption.setLimitLength(15);
                break;
            case 2:
                caption.setLimitLength(2);
                break;
            default:
                caption.setLimitLength(100);
                break;
        }
    }

    @Override
    public void sortCaption() {
        if (mCaptionList != null) {
            // Captions are ordered by in time, earliest first. Collections.sort is stable, so
            // captions with equal in times keep their list order.
            Collections.sort(mCaptionList, new Comparator<BaseCaption>() {
                @Override
                public int compare(BaseCaption lhs, BaseCaption rhs) {
                    if (lhs.getInTime() > rhs.getInTime()) {
                        return 1;
                    } else if (lhs.getInTime() == rhs.getInTime()) {
                        return 0;
                    } else {
                        return -1;
                    }

                }
            });

        }
    }

    @Override
    public boolean removeCaption(BaseCaption caption) {
        // A null caption counts as removed.
        if (caption == null) {
            return true;
        }
        // The caption leaves the list even when engine removal fails. The result reports only the
        // engine side.
        mCaptionList.remove(caption);
        return removeNvsCaption(caption);
    }

    private boolean removeNvsCaption(BaseCaption caption) {
        if (caption instanceof MeicamCaption) {
            MeicamCaption meicamCaption = (MeicamCaption) caption;
            if (mNvsTimeline != null) {
                mNvsTimeline.removeCaption(meicamCaption.getNvsCaption());
                return true;
            }
        } else if (caption instanceof MeicamCompoundCaption) {
            MeicamCompoundCaption meicamCompoundCaption = (MeicamCompoundCaption) caption;
            if (mNvsTimeline != null) {
                mNvsTimeline.removeCompoundCaption(meicamCompoundCaption.getNvsCompoundCaption());
                return true;
            }
        }
        // False means there is no timeline or the caption is neither a plain nor a compound Meicam
        // caption.
        return false;
    }

    @Override
    public int getAICaptionSize() {
        int size = 0;
        if (mCaptionList != null && mCaptionList.size() > 0) {
            for (int i = 0; i < mCaptionList.size(); i++) {
                BaseCaption baseCaption = mCaptionList.get(i);
                // Only non-null captions of type 1 (AI) are counted.
                if (baseCaption != null && baseCaption.getCaptionType() == 1) {
                    size++;
                }
            }
        }
        return size;
    }

    @Override
    public List<BaseCaption> getAllAiCaptions() {
        List<BaseCaption> lists = new ArrayList<>();
        if (mCaptionList != null) {
            for (BaseCaption baseCaption : mCaptionList) {
                if (baseCaption.getCaptionType() == 1) {
                    lists.add(baseCaption);
                }
            }
        }
        return lists;
    }


    @Override
    public void clearAICaption() {
        if (mCaptionList != null && mCaptionList.size() > 0) {
            // The iterator's remove is used so deleting during the walk does not throw
            // ConcurrentModificationException.
            Iterator<BaseCaption> iterator = mCaptionList.iterator();
            while (iterator.hasNext()) {
                BaseCaption caption = iterator.next();
                if (caption.getCaptionType() == 1) {
                    if (mNvsTimeline != null) {
                        if (caption instanceof MeicamCaption) {
                            mNvsTimeline.removeCaption(((MeicamCaption) caption).getNvsCaption());
                        } else if (caption instanceof MeicamCompoundCaption) {
                            mNvsTimeline.removeCompoundCaption(((MeicamCompoundCaption) caption).getNvsCompoundCaption());
                        }
                        // A caption leaves the list only when a timeline exists. With a null
                        // timeline this method removes nothing.
                        iterator.remove();
                    }
                }
            }
        }
    }

    public void trimTouchDownRemoveCaption(long inPoint, long outPoint) {
        if (inPoint < 0 || outPoint < 0 || (outPoint <= inPoint)) {
            Debugger.error("MeicamTimeline", "trimTouchDownRemoveCaption :inTime or outTIme info is wrong");
            return;
        }
        if (mCaptionList != null && mCaptionList != null && mCaptionList.size() > 0) {
            for (int i = 0; i < mCaptionList.size(); i++) {
                BaseCaption caption = mCaptionList.get(i);
                if(caption == null || caption.getCaptionType() == 1){
                    // Only AI captions (type 1) lying wholly inside the range are affected, bounds
                    // inclusive. They are detached from the engine but stay in mCaptionList.
                    if(caption != null && caption.getInTime() >= inPoint && caption.getOutTime() <= outPoint){
                        if (mNvsTimeline != null) {
                            if (caption instanceof MeicamCaption) {
                                mNvsTimeline.removeCaption(((MeicamCaption) caption).getNvsCaption());
                            } else if (caption instanceof MeicamCompoundCaption) {
                                mNvsTimeline.removeCompoundCaption(((MeicamCompoundCaption) caption).getNvsCompoundCaption());
                            }
                        }
                    }
                }
            }
        }
    }
}
