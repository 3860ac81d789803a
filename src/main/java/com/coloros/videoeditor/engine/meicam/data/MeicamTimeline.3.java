package com.coloros.videoeditor.engine.meicam.data;

import android.content.Context;
import android.text.TextUtils;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.data.BaseSticker;
import com.coloros.videoeditor.engine.base.data.BaseVideoFx;
import com.coloros.videoeditor.engine.base.data.BaseWaterMark;
import com.coloros.videoeditor.engine.base.interfaces.IAudioClip;
import com.coloros.videoeditor.engine.base.interfaces.IAudioTrack;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseVideoEffect;
import com.coloros.videoeditor.engine.effect.BaseVideoTimelineEffect;
import com.coloros.videoeditor.engine.opeffect.CustomClipEffect;
import com.coloros.videoeditor.engine.opeffect.CustomEffect;
import com.coloros.videoeditor.engine.opeffect.OpMergeEffect;
import com.google.gson.Gson;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineCaption;
import com.meicam.sdk.NvsTimelineCompoundCaption;
import com.meicam.sdk.NvsTimelineVideoFx;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Serializable model of an edit that can be pushed into an NvsTimeline. The lists hold the editing
 * state, and rebuildTimeline replays them onto the engine timeline. Changes made while a timeline
 * is attached update both sides.
 */
public class MeicamTimeline implements ITimeline {

    private List<MeicamVideoTrack> mVideoTrackList = new ArrayList<>();
    private List<BaseCaption> mCaptionList = new ArrayList<>();
    private List<BaseSticker> mAnimatedStickerList = new ArrayList<>();
    private List<BaseVideoTimelineEffect> mEffectList = new ArrayList<>();
    private List<BaseVideoFx> mVideoFxList = new ArrayList<>();

    private List<BaseVideoFx> mFilterFxList = new ArrayList<>();

    private List<BaseWaterMark> mWatermarkList = new ArrayList<>();

    /**
     * Transient, so Gson skips it. A clone or deserialized copy has no engine timeline until
     * rebuildTimeline attaches one, and every engine call below is guarded by a null check.
     */
    transient private NvsTimeline mNvsTimeline;
    private String mMusicPath;
    private int mTemplateId = -1;
    private int mMusicId = -1;
    private int mMusicPointType = -1;
    private int mRecommendTemplateId = -1;
    private boolean mAICaptionsVisible = false;
    private boolean mNeedRecognizeAiCaption = false;
    private boolean mSkipAudio = false;
    private boolean mNeedChangeTimeline = false;
    private boolean mNeedAdaptationResolution = false;

    private String mTailCaptionText;

    /**
     * 删除在trimTouchDown中添加的、完全落在新入点和出点之间的AI字幕
     */
    public void trimTouchUpRemoveCaption(long newInPoint,long newOutPoint) {
       // Equal in and out points count as invalid, as do negative ones, so an empty range removes
       // nothing.
       if (newInPoint < 0 || newOutPoint < 0 || newOutPoint <= newInPoint) {
           Debugger.logError("MeicamTimeline", "trimTouchUpRemoveCaption :inTime or outTIme info is wrong");
           return;
       }
        //普通字幕
        for (NvsTimelineCaption caption = mNvsTimeline.getFirstCaption(); caption != null; ) {
            // Fetch the next caption before a possible removal, because the removed caption can no
            // longer be used to step to its neighbour.
            NvsTimelineCaption nextCaption = mNvsTimeline.getNextCaption(caption);
            Object attachment = caption.getAttachment("trimDownAddCaption");
            // Only captions tagged during trimTouchDown and lying wholly inside the range are
            // removed, with both ends inclusive. Captions that straddle either boundary stay.
            if (attachment != null && attachment.equals("AICaption") && caption.getInPoint() >= newInPoint && caption.getOutPoint() <= newOutPoint) {
                mNvsTimeline.removeCaption(caption);
            }
            caption = nextCaption;
        }
        //复合字幕
        for (NvsTimelineCompoundCaption caption = mNvsTimeline.getFirstCompoundCaption(); caption != null;) {
            NvsTimelineCompoundCaption captionNext = mNvsTimeline.getNextCaption(caption);
            Object attachment = caption.getAttachment("trimDownAddCaption");
            if (attachment != null && attachment.equals("AICaption") && caption.getInPoint() >= newInPoint && caption.getOutPoint() <= newOutPoint) {
                mNvsTimeline.removeCompoundCaption(caption);
            }
            caption = captionNext;
        }
    }

    /**
     * 修改与之对应的ai字幕的inTime & outTime
     * @param startIindex 从该索引后开始改
     * @param captureIntervea 减少的时间
     */
    @Override
    public void reduceCaptionInAndOutTime(int startIindex, long captureIntervea) {
        // Allows startIindex == size, in which case the loop does nothing. Only captions of type 1
        // are shifted, with no clamp at zero. For example, with an interval of 500, in 2000 and
        // out 3000 become 1500 and 2500.
        if (mCaptionList != null && startIindex >= 0 && mCaptionList.size() >= startIindex) {
            for (int i = startIindex; i < mCaptionList.size(); i++) {
                BaseCaption baseCaption = mCaptionList.get(i);
                if(baseCaption.getCaptionType() == 1){
                    baseCaption.setInTime(baseCaption.getInTime()-captureIntervea);
                    baseCaption.setOutTime(baseCaption.getOutTime()-captureIntervea);
                    Debugger.logDebug("MeicamTimeline", "reduceCaptionInAndOutTime: "+i+","+baseCaption.getInTime()+","+baseCaption.getOutTime());
                }
            }
        }
     }

    /**
     * 修改与之对应的ai字幕的inTime & outTime
     * @param startIindex 从该索引后开始改
     * @param addIntervea 增加时间
     */
    @Override
    public void addCaptionInAndOutTime(int startIindex, long addIntervea) {
        // Same bounds as reduceCaptionInAndOutTime, with the interval added instead of subtracted.
        if (mCaptionList != null && startIindex >= 0 && mCaptionList.size() >= startIindex) {
            for (int i = startIindex; i < mCaptionList.size(); i++) {
                BaseCaption baseCaption = mCaptionList.get(i);
                if (baseCaption.getCaptionType() == 1) {
                    baseCaption.setInTime(baseCaption.getInTime() + addIntervea);
                    baseCaption.setOutTime(baseCaption.getOutTime() + addIntervea);
                    Debugger.logDebug("MeicamTimeline", "addCaptionInAndOutTime: " + i + "," + baseCaption.getInTime() + "," + baseCaption.getOutTime());
                }
            }
        }
    }


    /**
     * 重新设置人脸贴纸的inTime和outTime
     */

    public void refreshFaceStickerInAndOutTime(){
        // Only the first video track is visited. Any clip effect of type 7 must be a
        // CustomClipEffect, or the cast throws.
        IVideoTrack videoTrack = getVideoTrack(0);
        if (videoTrack == null) {
            Debugger.logError("MeicamTimeline", "refreshFaceStickerInAndOutTime videoTrack == null");
            return;
        }
        for (IVideoClip clip : videoTrack.getClipList()) {
            CustomClipEffect customClipEffect = (CustomClipEffect) clip.getEffectByType(7);
            if (customClipEffect != null) {
                // Each effect's own in and out times are written back unchanged, so whatever the
                // setters apply runs again on the current values.
                customClipEffect.setInTime(customClipEffect.getInTime());
                customClipEffect.setOutTime(customClipEffect.getOutTime());
            }
        }
    }

    @Override
    public BaseCaption getCaption(int index) {
        if (index < 0) {
            Debugger.logError("MeicamTimeline", "getCaption index is less than zero");
            return null;
        } else if (index >= mCaptionList.size()) {
            Debugger.logError("MeicamTimeline", "getCaption index is " + index + ", but size is " + mCaptionList.size());
            return null;
        } else {
            return mCaptionList.get(index);
        }
    }

    @Override
    public int getCaptionCount() {
        return mCaptionList.size();
    }

    private boolean haveNvsAttach() {
        return mNvsTimeline != null;
    }

    @Override
    public MeicamTimeline clone() {
        // With mSkipAudio set, this clears the clips of audio track 0 on this timeline itself
        // before serializing. The original loses them too, not only the copy.
        if (mSkipAudio) {
            IAudioTrack audioTrack = getAudioTrack(0);
            if (audioTrack != null) {
                audioTrack.removeAllClips();
            }
        }
        Gson gson = EditorEngineGlobalContext.getInstance().getGson();
        MeicamTimeline newTimeline = null;
        try {
            // Deep copy through a JSON round trip. Only fields Gson serializes survive, so the
            // engine timeline is never copied.
            newTimeline = gson.fromJson(gson.toJson(this), this.getClass());
        } catch (Exception ex) {
            Debugger.logError("MeicamTimeline", "clone error ：" + ex);
        }
        // Never returns null. If serialization fails, the caller gets an empty timeline instead of
        // a partial copy.
        return newTimeline == null ? new MeicamTimeline() : newTimeline;
    }

    /**
     * Entries of any other effect class are left in the list untouched.
     */
    public void removeEffect(BaseVideoTimelineEffect baseVideoTimelineEffect) {
        if (!(baseVideoTimelineEffect instanceof MeicamTimelineEffect)) {
            Debugger.logError("MeicamTimeline", "removeEffect baseVideoTimelineEffect is not MeicamTimelineEffect "+baseVideoTimelineEffect);
            return;
        }

        mEffectList.remove(baseVideoTimelineEffect);
        MeicamTimelineEffect meicamTimelineEffect = (MeicamTimelineEffect) baseVideoTimelineEffect;
        if (mNvsTimeline != null) {
            mNvsTimeline.removeTimelineVideoFx(meicamTimelineEffect.getNvsVideoFx());
        }
    }

    /**
     * The entry at index must be a MeicamTimelineEffect, or the cast throws after it has already
     * been removed from the list.
     */
    private void removeEffect(int index) {
        MeicamTimelineEffect meicamTimelineEffect = (MeicamTimelineEffect) mEffectList.remove(index);
        if (mNvsTimeline != null) {
            mNvsTimeline.removeTimelineVideoFx(meicamTimelineEffect.getNvsVideoFx());
        }
    }

    private void clearStickerEffects() {
        // The index advances only when nothing was removed, since a removal shifts the next item
        // into slot i.
        for (int i = 0; i < mAnimatedStickerList.size(); ) {
            BaseSticker baseSticker = mAnimatedStickerList.get(i);
            if (baseSticker instanceof MeicamAnimatedSticker) {
                if (!((MeicamAnimatedSticker) baseSticker).isFromAiTemplate()) {
                    i++;
                    continue;
                }
                MeicamAnimatedSticker meicamAnimatedSticker = (MeicamAnimatedSticker) mAnimatedStickerList.remove(i);
                if (mNvsTimeline != null) {
                    mNvsTimeline.removeAnimatedSticker(meicamAnimatedSticker.getNvsAnimatedSticker());
                }
            } else {
                i++;
            }
        }
        // Sticker and merge effects are removed whatever their origin, not only those from an AI
        // template.
        for (int i = 0; i < mEffectList.size(); ) {
            BaseVideoEffect baseVideoEffect = mEffectList.get(i);
            if (baseVideoEffect instanceof MeicamStickerEffect || baseVideoEffect instanceof OpMergeEffect) {
                removeEffect(i);
            } else {
                i++;
            }
        }
    }

    private void clearTimelineFxes() {
        if (mVideoFxList == null) {
            return;
        }
        // Removal goes through the iterator to avoid a ConcurrentModificationException. AI
        // template entries of other classes are kept.
        Iterator<BaseVideoFx> it = mVideoFxList.iterator();
        BaseVideoFx baseVideoFx;
        MeicamTimelineEffect meicamTimelineEffect;
        while (it.hasNext()) {
            baseVideoFx = it.next();
            if (baseVideoFx != null && baseVideoFx.isFromAiTemplate()) {
                if (baseVideoFx instanceof MeicamTimelineEffect) {
                    meicamTimelineEffect = (MeicamTimelineEffect) baseVideoFx;
                    if (mNvsTimeline != null) {
                        mNvsTimeline.removeTimelineVideoFx(meicamTimelineEffect.getNvsVideoFx());
                    }
                    it.remove();
                } else if (baseVideoFx instanceof CustomEffect) {
                    CustomEffect customEffect = (CustomEffect) baseVideoFx;
                    if (customEffect.getTimelineFxList() != null) {
                        for (NvsTimelineVideoFx timelineVideoFx : customEffect.getTimelineFxList()) {
                            if (mNvsTimeline != null && timelineVideoFx != null) {
                                mNvsTimeline.removeTimelineVideoFx(timelineVideoFx);
                            }
                        }
                    }
                    it.remove();
                }
            }
        }
    }

    /**
     * 删除timeline上所有特效及转场
     */
    public void clearAllEffectAndTransitions() {
        // With no video track, the method returns before any sticker, effect, audio or caption
        // cleanup.
        if (mVideoTrackList == null || mVideoTrackList.isEmpty()) {
            return;
        }
        MeicamVideoTrack videoTrack = mVideoTrackList.get(0);
        // Only the first video track has its transitions, clip effects and tailor sizes reset.
        videoTrack.removeAllTransitions();
        int count = videoTrack.getClipCount();
        for (int i = 0; i < count; i++) {
            MeicamVideoClip clip = (MeicamVideoClip) videoTrack.getClip(i);
            if (clip != null) {
                clip.removeAllEffect();
                clip.setCuttedTailorSize(0, 0);
            }
        }

        mEffectList.clear();

        //删除动画贴纸
        for (int i = 0; i < mAnimatedStickerList.size();) {
            BaseSticker baseSticker = mAnimatedStickerList.get(i);
            if (baseSticker instanceof MeicamAnimatedSticker && ((MeicamAnimatedSticker) baseSticker).isFromAiTemplate()) {
                MeicamAnimatedSticker meicamAnimatedSticker = (MeicamAnimatedSticker) mAnimatedStickerList.remove(i);
                if (mNvsTimeline != null) {
                    mNvsTimeline.removeAnimatedSticker(meicamAnimatedSticker.getNvsAnimatedSticker());
                }
            }else {
                i++;
            }
        }

        //删除时间线特效
        for (int i = 0; i < mVideoFxList.size(); ) {
            BaseVideoFx fx = mVideoFxList.get(i);
            if (fx instanceof MeicamTimelineEffect && ((MeicamTimelineEffect) fx).isFromAiTemplate()) {
                MeicamTimelineEffect effect = (MeicamTimelineEffect) mVideoFxList.remove(i);
                if (mNvsTimeline != null) {
                    mNvsTimeline.removeTimelineVideoFx(effect.getNvsVideoFx());
                }
            } else {
                i++;
            }
        }

        //删除滤镜
        for (int i = 0; i < mFilterFxList.size(); ) {
            BaseVideoFx fx = mFilterFxList.get(i);
            if (fx instanceof MeicamTimelineEffect && ((MeicamTimelineEffect) fx).isFromAiTemplate()) {
                MeicamTimelineEffect effect = (MeicamTimelineEffect) mFilterFxList.remove(i);
                if (mNvsTimeline != null) {

                    mNvsTimeline.removeTimelineVideoFx(effect.getNvsVideoFx());
                }
            } else {
                i++;
            }
        }

        //去除音频轨道
        for (int i = getAudioTrackCount() - 1; i >= 0; i--) {
            IAudioTrack audioTrack = getAudioTrack(i);
            if (audioTrack != null) {
                removeAudioTrack(i);
            }
        }

        //去除画外音字幕
        List<BaseCaption> captionList = getNarratorCaption(this);
        if (captionList != null && !captionList.isEmpty()) {
            for (BaseCaption narratorCaption: captionList) {
                removeCaption(narratorCaption);
            }
        }

    }

    /**
     * Returns null, not an empty list, when the timeline is null or has no captions. Otherwise it
     * collects captions of type 4 or 5.
     */
    private List<BaseCaption> getNarratorCaption(ITimeline iTimeline) {
        if (iTimeline == null) {
            Debugger.logError("MeicamTimeline", "getNarratorCaption: current timeline is null");
            return null;
        }

        List<BaseCaption> captionList = iTimeline.getCaptionList();
        if (captionList == null || captionList.isEmpty()) {
            Debugger.logError("MeicamTimeline", "getNarratorCaption: captionList is null");
            return null;
        }
        List<BaseCaption> narratorList = new ArrayList<>();
        for (BaseCaption caption : captionList) {
            if (caption.getCaptionType() == 4 || caption.getCaptionType() == 5) {
                narratorList.add(caption);
            }
        }
        return narratorList;
    }

    @Override
    public void setTemplateId(int templateId) {
        mTemplateId = templateId;
    }

    @Override
    public int getTemplateId() {
        return mTemplateId;
    }

    @Override
    public void setMusicId(int musicId) {
        mMusicId = musicId;
    }

    @Override
    public int getMusicId() {
        return mMusicId;
    }

    @Override
    public void setMusicPointType(int musicPointType) {
        mMusicPointType = musicPointType;
        Debugger.logDebug("MeicamTimeline", "setMusicPointType:" + musicPointType);
    }

    @Override
    public int getMusicPointType() {
        return mMusicPointType;
    }

    @Override
    public boolean isNeedRecognizeAiCaption() {
        return mNeedRecognizeAiCaption;
    }

    @Override
    public void setNeedRecognizeAiCaption(boolean needRecognizeAiCaption) {
        Debugger.logDebug("MeicamTimeline", "setNeedRecognizeAiCaption: " + needRecognizeAiCaption);
        mNeedRecognizeAiCaption = needRecognizeAiCaption;
    }

    @Override
    public void setRecommendTemplateId(int templateId) {
        mRecommendTemplateId = templateId;
    }

    @Override
    public int getRecommendTemplateId() {
        return mRecommendTemplateId;
    }

    /**
     * With keepMusic, audio tracks and clip-level effects survive, and only sticker effects and AI
     * template timeline effects go. Either way, AI template captions are removed afterwards. The
     * template id and music point type are reset to -1, but the music id is kept.
     */
    @Override
    public void removeTemplateElements(boolean keepMusic) {
        if (keepMusic) {
            clearStickerEffects();
            clearTimelineFxes();
        } else {
            clearAllEffectAndTransitions();
        }
        // Null entries are skipped and stay in the list.
        for (int i = 0; i < mCaptionList.size(); ) {
            BaseCaption baseCaption = mCaptionList.get(i);
            if (baseCaption == null || !baseCaption.isFromAiTemplate()) {
                i++;
                continue;
            }
            BaseCaption caption = mCaptionList.remove(i);
            if (caption != null) {
                if (mNvsTimeline != null) {
                    if (caption instanceof MeicamCaption) {
                        mNvsTimeline.removeCaption(((MeicamCaption) caption).getNvsCaption());
                    } else if (caption instanceof MeicamCompoundCaption) {
                        mNvsTimeline.removeCompoundCaption(((MeicamCompoundCaption) caption).getNvsCompoundCaption());
                    }
                }
            }
        }
        setTemplateId(-1);
        setMusicPointType(-1);
    }

    @Override
    public boolean removeFromCaptionList(BaseCaption baseCaption) {
        // Always reports true, whether or not the caption was present. The engine caption is not
        // touched.
        mCaptionList.remove(baseCaption);
        return true;
    }

    @Override
    public void setAiCaptionVisible(boolean bShow) {
        mAICaptionsVisible = bShow;
    }

    @Override
    public boolean getAiCaptionsVisible() {
        return mAICaptionsVisible;
    }

    /**
     * Prefers the file path of the first clip on audio track 0. It falls back to the stored
     * mMusicPath when that track, its clips or the path are missing or empty.
     */
    @Override
    public String getMusicPath() {
        IAudioTrack baseAudioTrack = getAudioTrack(0);
        if (baseAudioTrack == null) {
            return mMusicPath;
        }
        List<IAudioClip> clipList = baseAudioTrack.getClipList();
        if (clipList == null || clipList.isEmpty()) {
            return mMusicPath;
        }
        if (!TextUtil.isEmpty(clipList.get(0).getFilePath())) {
            return clipList.get(0).getFilePath();
        }
        return mMusicPath;
    }

    @Override
    public ArrayList<String> getMusicPathList() {
        ArrayList<String> musicPaths = new ArrayList<String>();
        int count = getAudioTrackCount();
        for (int i = 0; i < count; i++) {
            IAudioTrack baseAudioTrack = getAudioTrack(i);
            if (baseAudioTrack != null) {
                int clipCount = baseAudioTrack.getClipCount();
                for (int j = 0; j < clipCount; j++) {
                    // Every clip is assumed to be a MeicamAudioClip. Its path is added even when
                    // null.
                    MeicamAudioClip meicamAudioClip = (MeicamAudioClip) baseAudioTrack.getClip(j);
                    if (meicamAudioClip != null) {
                        musicPaths.add(meicamAudioClip.getFilePath());
                    }
                }
            }
        }
        return musicPaths;
    }


    @Override
    public void setMusicPath(String path) {
        mMusicPath = path;
    }

    /**
     * The flags apply only for the duration of this rebuild and are reset to false even when it
     * fails.
     */
    public boolean rebuildTimeline(Context context, NvsTimeline timeline, boolean needChangeTimeline, boolean needToAdaptionResolution) {
        mNeedChangeTimeline = needChangeTimeline;
        mNeedAdaptationResolution = needToAdaptionResolution;
        boolean ret = rebuildTimeline(context, timeline);
        mNeedChangeTimeline = false;
        mNeedAdaptationResolution = false;
        return ret;
    }

    public boolean rebuildTimeline(Context context, NvsTimeline timeline) {
        if (timeline == null) {
            Debugger.logError("MeicamTimeline", "timeline is null!");
            return false;
        }
        // Attached before rebuilding, so a failing step leaves this model holding a cleared,
        // partly rebuilt engine timeline.
        mNvsTimeline = timeline;
        clearTimeline(mNvsTimeline);
        rebuildSize(mNvsTimeline);
        if (!rebuildVideoTrack(context, mNvsTimeline)) {
            return false;
        }
        if (!rebuildAudioTrack(mNvsTimeline)) {
            return false;
        }
        if (!rebuildCaption(mNvsTimeline, getCaptionList())) {
            return false;
        }
        if (!rebuildAnimatedSticker(mNvsTimeline)) {
            return false;
        }
        if (!rebuildCaptionTemplate(mNvsTimeline)) {
            return false;
        }
        if (!rebuildTailClipSticker(mNvsTimeline)) {
            return false;
        }
        if (!TextUtils.isEmpty(mTailCaptionText)) {
            // The result of the tail caption rebuild does not affect the return value.
            rebuildTailCaption();
        }
        if (!rebuildTimelineVideoFx(mNvsTimeline)) {
            return false;
        }
        // Runs after the captions and stickers are rebuilt, because it removes watermark captions
        // already added and adds them again.
        if (!rebuildWaterMark(mNvsTimeline)) {
            return false;
        }
        // Set only when every step succeeded, in the engine timeline's own time units.
        mNvsTimeline.setAudioFadeOutDuration(1000000L);
        return true;
    }

    private boolean rebuildWaterMark(NvsTimeline timeline) {
        if (timeline == null) {
            Debugger.logError("MeicamTimeline", "rebuildWaterMark is null!");
            return false;
        }
        if (mNvsTimeline == null) {
            Debugger.logError("MeicamTimeline", "rebuildWaterMark, timeline is null!");
            return false;
        }
        Debugger.logDebug("MeicamTimeline", "rebuildWaterMark");
        List<BaseCaption> caps = new ArrayList<>();
        for (BaseWaterMark waterMark : mWatermarkList) {
            if (waterMark instanceof MeicamCaptionWatermark) {
                BaseCaption cap = waterMark.getCaption();
                // Watermark captions of type 1 are left out while AI captions are hidden.
                if (cap.getCaptionType() == 1 && !mAICaptionsVisible) {
                    continue;
                }
                caps.add(cap);
                // The existing engine caption is removed first so that rebuildCaption does not add
                // a duplicate.
                removeNvsCaption(cap);
            } else if (waterMark instanceof MeicamStickerWatermark) {
                BaseVideoTimelineEffect cap = waterMark.getSticker();
                Debugger.logDebug("MeicamTimeline", "rebuildWaterMark");
                if (cap instanceof MeicamTimelineEffect) {
                    MeicamTimelineEffect sticker = (MeicamTimelineEffect) cap;

                    if (mNvsTimeline != null && sticker.getNvsVideoFx() != null) {
                        // The previous engine effect is dropped before the sticker is added again,
                        // so only one copy exists.
                        mNvsTimeline.removeTimelineVideoFx(sticker.getNvsVideoFx());
                    }

                    addEffectToNvsObject(sticker);
                }
            }
        }

        if (!caps.isEmpty()) {
            rebuildCaption(timeline, caps);
        }
        return true;
    }

}
