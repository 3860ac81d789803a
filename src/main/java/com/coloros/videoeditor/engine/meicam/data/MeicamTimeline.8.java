package com.coloros.videoeditor.engine.meicam.data;

import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Size;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.data.BaseCaptionTemplate;
import com.coloros.videoeditor.engine.base.data.BaseCloudEffectInfo;
import com.coloros.videoeditor.engine.base.data.BaseSticker;
import com.coloros.videoeditor.engine.base.data.BaseVideoFx;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.effect.BaseVideoTimelineEffect;
import com.coloros.videoeditor.engine.utils.PropertyUtils;
import com.meicam.sdk.NvsTimeline;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Timeline data over an NvsTimeline; caption and sticker tracks are numbered from 1, and effects
 * left on track 0 are ignored by the track grouping below.
 */
public class MeicamTimeline implements ITimeline {

    private boolean mIsNeedPicMove = true;
    /**
     * Stays -1 until setCurrentAspectRatio is called.
     */
    private int mCurrentAspectRatio = -1;

    private List<MeicamVideoTrack> mVideoTrackList = new ArrayList<>();
    private List<BaseCaption> mCaptionList = new ArrayList<>();
    private List<BaseSticker> mAnimatedStickerList = new ArrayList<>();
    private List<BaseVideoFx> mVideoFxList = new ArrayList<>();
    private List<BaseVideoFx> mFilterFxList = new ArrayList<>();
    private List<BaseCaptionTemplate> mCaptionTemplateList = new ArrayList<>();

    /**
     * Transient, so Java serialization leaves it out. While it is null, the getLast*ZValue helpers
     * return 0 and getCaptionAndStickerList comes back empty.
     */
    private transient NvsTimeline mNvsTimeline;

    private int mOriginalWidth;
    private int mOriginalHeight;
    private String mResolution;

    @Override
    public boolean isNeedPicMove() {
        return mIsNeedPicMove;
    }

    /**
     * Only the track at index 0 counts as the main track.
     */
    @Override
    public boolean isMainTrack(IVideoTrack track) {
        return getTrackIndex(track) == 0;
    }

    /**
     * Lookup intervals are half-open, [in, out): at position == out the effect no longer matches.
     * The first match in list order wins, and zValue must equal the sticker's z exactly.
     */
    @Override
    public BaseSticker getAnimatedStickersByTimelinePosition(long timelinePositon, float zValue) {
        for (BaseSticker stickerObject : mAnimatedStickerList) {
            float stickerZValue = stickerObject.getZValue();
            float stickerInPoint = stickerObject.getInTime();
            float stickerOutPoint = stickerObject.getOutTime();
            if (zValue == stickerZValue && stickerInPoint <= timelinePositon && stickerOutPoint > timelinePositon) {
                return stickerObject;
            }
        }
        return null;
    }

    public BaseVideoFx getFaceStickersByTimelinePosition(long timelinePositon) {
        for (BaseVideoFx faceSticker : getFaceStickerList()) {
            float stickerInPoint = faceSticker.getInTime();
            float stickerOutPoint = faceSticker.getOutTime();
            if (stickerInPoint <= timelinePositon && stickerOutPoint > timelinePositon) {
                return faceSticker;
            }
        }
        return null;
    }

    /**
     * Highest sticker track index, never below 0, since it starts at 0 and only rises.
     */
    public float getLastAnimatedStickerZValue() {
        float zValue = 0;
        if (mNvsTimeline != null) {
            for (BaseSticker animatedSticker : mAnimatedStickerList) {
                float temp = animatedSticker.getTrackIndex();
                if (temp > zValue) {
                    zValue = temp;
                }
            }
        }
        return zValue;
    }

    @Override
    public BaseCaption getCaptionByTimelinePosition(long timelinePositon, float zValue) {
        for (BaseCaption captionObject : mCaptionList) {
            float captionZValue = captionObject.getZValue();
            float captionInPoint = captionObject.getInTime();
            float captionOutPoint = captionObject.getOutTime();
            if (zValue == captionZValue && captionInPoint <= timelinePositon && captionOutPoint > timelinePositon) {
                return captionObject;
            }
        }
        return null;
    }

    /**
     * Picks the first grouped track where a new item of the given duration fits at
     * timelinePosition. If none fits, it returns one past the last track visited. An empty map
     * gives 1, and a gap track with an empty list is taken at once.
     */
    @Override
    public float getCanAddCaptionOrStickerTrackIndex(long timelinePosition, long duration) {
        HashMap<Integer, List<BaseVideoTimelineEffect>> captionAndStickerList = getCaptionAndStickerList();
        if (captionAndStickerList.isEmpty()) {
            return 1;
        }
        int canAddTrackIndex = 1;
        for (Map.Entry<Integer, List<BaseVideoTimelineEffect>> entry : captionAndStickerList.entrySet()) {
            List<BaseVideoTimelineEffect> effectList = entry.getValue();
            if (effectList.isEmpty()) {
                return entry.getKey();
            }
            // A free position is not enough; the next effect on the track must start at least
            // duration later. Example: position 1000, duration 3000, next in-time 5000 gives 5000
            // - 1000 = 4000 >= 3000, so the track fits.
            BaseVideoTimelineEffect currentCaption = getBaseEffectByTimelinePosition(effectList, timelinePosition, entry.getKey());
            if (currentCaption == null) {
                // This takes the first effect after the position, so it relies on the list being
                // sorted by in-time, which getCaptionAndStickerList does.
                BaseVideoTimelineEffect nextCaption = getNextBaseEffectByTimelinePosition(effectList, timelinePosition);
                if (nextCaption == null) {
                    return entry.getKey();
                } else if (nextCaption.getInTime() - timelinePosition >= duration) {
                    return entry.getKey();
                }
            }
            canAddTrackIndex = entry.getKey();
        }
        return canAddTrackIndex + 1;
    }

    @Override
    public BaseCaptionTemplate getCaptionTemplateByTimelinePosition(long timelinePositon, float zValue) {
        for (BaseCaptionTemplate captionTemplate : mCaptionTemplateList) {
            float captionZValue = captionTemplate.getTrackIndex();
            float captionInPoint = captionTemplate.getInTime();
            float captionOutPoint = captionTemplate.getOutTime();
            if (zValue == captionZValue && captionInPoint <= timelinePositon && captionOutPoint > timelinePositon) {
                return captionTemplate;
            }
        }
        return null;
    }

    @Override
    public void setNeedPicMove(boolean isNeedPicMove) {
        mIsNeedPicMove = isNeedPicMove;
    }

    private BaseVideoTimelineEffect getBaseEffectByTimelinePosition(List<BaseVideoTimelineEffect> effectList, long timelinePosition, int zValue) {
        for (BaseVideoTimelineEffect captionObject : effectList) {
            int captionZValue = captionObject.getTrackIndex();
            float captionInPoint = captionObject.getInTime();
            float captionOutPoint = captionObject.getOutTime();
            if (zValue == captionZValue && captionInPoint <= timelinePosition && captionOutPoint > timelinePosition) {
                return captionObject;
            }
        }
        return null;
    }

    private BaseVideoTimelineEffect getNextBaseEffectByTimelinePosition(List<BaseVideoTimelineEffect> effectList, long timelinePosition) {
        if (!effectList.isEmpty()) {
            for (BaseVideoTimelineEffect captionObject : effectList) {
                if (captionObject.getInTime() > timelinePosition) {
                    return captionObject;
                }
            }
        }
        return null;
    }

    public float getLastCaptionZValue() {
        float zValue = 0;
        if (mNvsTimeline != null) {
            for (BaseCaption timelineCaption : mCaptionList) {
                float temp = timelineCaption.getTrackIndex();
                if (temp > zValue) {
                    zValue = temp;
                }
            }
        }
        return zValue;
    }

    public float getLastCaptionTemplateZValue() {
        float zValue = 0;
        if (mNvsTimeline != null) {
            for (BaseCaptionTemplate timelineCaption : mCaptionTemplateList) {
                float temp = timelineCaption.getTrackIndex();
                if (temp > zValue) {
                    zValue = temp;
                }
            }
        }
        return zValue;
    }

    /**
     * Builds a map from track index (1..highest) to the captions, stickers and caption templates
     * on that track, each list sorted by in-time. A kind whose highest index is 0 adds nothing.
     */
    @Override
    public HashMap<Integer, List<BaseVideoTimelineEffect>> getCaptionAndStickerList() {
        HashMap<Integer, List<BaseVideoTimelineEffect>> captionAndStickerList = new HashMap<>();
        if (!mCaptionList.isEmpty()) {
            int captionZValue = (int) getLastCaptionZValue();
            if (captionZValue != 0) {
                putBaseVideoTimelineEffectByZ(captionZValue, captionAndStickerList, mCaptionList);
            }
        }
        if (!mAnimatedStickerList.isEmpty()) {
            int stickerZValue = (int) getLastAnimatedStickerZValue();
            if (stickerZValue != 0) {
                putBaseVideoTimelineEffectByZ(stickerZValue, captionAndStickerList, mAnimatedStickerList);
            }
        }
        if (!mCaptionTemplateList.isEmpty()) {
            int captionTemplateZValue = (int) getLastCaptionTemplateZValue();
            if (captionTemplateZValue != 0) {
                putBaseVideoTimelineEffectByZ(captionTemplateZValue, captionAndStickerList, mCaptionTemplateList);
            }
        }
        for (Map.Entry<Integer, List<BaseVideoTimelineEffect>> entry : captionAndStickerList.entrySet()) {
            // Null elements compare as equal, so they stay where the sort leaves them rather than
            // throwing.
            entry.getValue().sort((o1, o2) -> {
                if (o1 != null && o2 != null) {
                    return (int) (o1.getInTime() - o2.getInTime());
                } else {
                    return 0;
                }
            });
        }
        return captionAndStickerList;
    }

    @Override
    public BaseVideoTimelineEffect getVideoTimelineEffectFromMap(float trackIndex, int selectIndex) {
        HashMap<Integer, List<BaseVideoTimelineEffect>> timelineEffectList = getCaptionAndStickerList();
        if (timelineEffectList.isEmpty()) {
            return null;
        }
        List<BaseVideoTimelineEffect> effectInfoList = timelineEffectList.get((int) trackIndex);
        if (effectInfoList != null && !effectInfoList.isEmpty()) {
            if (effectInfoList.size() <= selectIndex) {
                return null;
            }
            effectInfoList.sort((o1, o2) -> {
                if (o1 != null && o2 != null) {
                    return (int) (o1.getInTime() - o2.getInTime());
                } else {
                    return 0;
                }
            });
            return effectInfoList.get(selectIndex);
        } else {
            return null;
        }
    }

    /**
     * Raises every sticker and caption by one track, so the track they used lowest no longer holds
     * them. Caption templates are not moved.
     */
    @Override
    public void captionAndStickerMoveToNextTrackForAI() {
        for (BaseSticker stickerObject : mAnimatedStickerList) {
            int dstZValue = stickerObject.getTrackIndex() + 1;
            stickerObject.setTrackIndex(dstZValue);
        }
        for (BaseCaption captionObject : mCaptionList) {
            int dstZValue = captionObject.getTrackIndex() + 1;
            captionObject.setTrackIndex(dstZValue);
        }
    }

    /**
     * Creates an entry for every index from 1 to captionZValue, so tracks in between exist as
     * empty lists. Items are appended to the list already stored in the map, which lets captions,
     * stickers and templates share a track's list.
     */
    private void putBaseVideoTimelineEffectByZ(int captionZValue, HashMap<Integer,
            List<BaseVideoTimelineEffect>> captionAndStickerList, List list) {
        for (int i = 1; i <= captionZValue; ++i) {
            if (!captionAndStickerList.containsKey(i)) {
                captionAndStickerList.put(i, new ArrayList<>());
            }
            List<BaseVideoTimelineEffect> captionList = captionAndStickerList.get(i);
            if (captionList == null) {
                captionList = new ArrayList<>();
            }
            captionList.addAll(getVideoTimelineEffectFromCaptionByZ(list, i));
        }
    }

    /**
     * Elements of any other type are skipped. The int track index is compared with the float
     * zValue.
     */
    private List<BaseVideoTimelineEffect> getVideoTimelineEffectFromCaptionByZ(List list, float zValue) {
        List<BaseVideoTimelineEffect> baseTimelineEffectList = new ArrayList<>();
        for (Object baseObject : list) {
            if (baseObject instanceof BaseCaption) {
                BaseCaption captionObject = (BaseCaption) baseObject;
                // caption types 4, 5 and 3 are not placed on caption tracks
                if (captionObject.getCaptionType() != 4
                    && captionObject.getCaptionType() != 5
                    && captionObject.getCaptionType() != 3) {
                    if (captionObject.getTrackIndex() == zValue) {
                        baseTimelineEffectList.add(captionObject);
                    }
                }
            } else if (baseObject instanceof BaseSticker) {
                BaseSticker captionObject = (BaseSticker) baseObject;
                if (captionObject.getTrackIndex() == zValue) {
                    baseTimelineEffectList.add(captionObject);
                }
            } else if (baseObject instanceof BaseCaptionTemplate) {
                BaseCaptionTemplate captionObject = (BaseCaptionTemplate) baseObject;
                if (captionObject.getTrackIndex() == zValue) {
                    baseTimelineEffectList.add(captionObject);
                }
            }
        }
        return baseTimelineEffectList;
    }

    @Override
    public List<String> getTimelineEffectInfo() {
        List<String> idList = new ArrayList<>();
        for (MeicamVideoTrack videoTrack : mVideoTrackList) {
            if (videoTrack == null) {
                continue;
            }
            List<IVideoClip> videoClipList = videoTrack.getClipList();
            if (videoClipList == null) {
                continue;
            }
            for (int index = 0; index < videoClipList.size(); ++index) {
                IVideoClip videoClip = videoClipList.get(index);
                if (videoClip.getCloudEffectList() != null && videoClip.getCloudEffectList().size() > 0) {
                    for (BaseCloudEffectInfo effectInfo : videoClip.getCloudEffectList()) {
                        // Both bounds are exclusive: ids 101 to 199 get one tag, and every other
                        // id gets the other.
                        if (effectInfo.getCloudEffectId() > 100 && effectInfo.getCloudEffectId() < 200) {
                            idList.add("tx_3dgy");
                        } else {
                            idList.add("tx_fgh");
                        }
                    }
                }
                BaseVideoClipEffect portraitEffect = videoClip.getRawEffect("AI Portrait");
                if (portraitEffect != null) {
                    if (portraitEffect.getEffectType() == 5) {
                        idList.add("tx_kx");
                    } else if (portraitEffect.getEffectType() == 6) {
                        idList.add("tx_kt");
                    }
                }
                if (videoClip.getRawEffectByType(8) != null) {
                    if (videoClip.getCuttedTailorSize() != null) {
                        idList.add("tx_cj");
                    }
                }
                if (videoClip.hasFaceStickerEffect()) {
                    idList.add("tx_rltz");
                }
                if ((videoClip.getKeyFrameList() != null && videoClip.getKeyFrameList().size() > 0)) {
                    idList.add("tx_gjz");
                }
                for (BaseVideoClipEffect videoClipEffect : videoClip.getEffectList()) {
                    if (TextUtils.equals("Mask Generator", videoClipEffect.getName())) {
                        idList.add("tx_mb");
                    }
                    if (videoClipEffect.getEffectType() == 3) {
                        // Checked from the top down, so an id above 20000 gets only the first tag
                        // and 10028 to 20000 get the second; 10027 and below add nothing.
                        if (videoClipEffect.getEffectId() > 20000) {
                            idList.add("lj_pd_2");
                        } else if (videoClipEffect.getEffectId() > 10027) {
                            idList.add("lj_pd");
                        }
                    }
                    if (videoClipEffect.getEffectType() == 0) {
                        if (videoClipEffect.getType() == 1) {
                            if (PropertyUtils.isPropertyXml(videoClipEffect.getStringValue("Xml File Path"))) {
                                idList.add("tx_dh");
                            }
                        }
                    }
                }
                // The transition is looked up with the clip's own index in the track.
                if (videoTrack.getTransition(index) != null) {
                    if (videoTrack.getTransition(index).getTransitionId() > 10023L) {
                        idList.add("tx_zc");
                    }
                }
            }
        }
        for (BaseVideoFx baseVideoFx : mFilterFxList) {
            if (TextUtils.equals(baseVideoFx.getName(), "Lut")) {
                if (baseVideoFx.getType() == 1) {
                    idList.add("lj_nz_lut");
                }
            }
            // Same banding as the clip effects: above 20000, then 10028 to 20000.
            if (baseVideoFx.getFxId() > 20000L) {
                idList.add("lj_tl_2");
            } else if (baseVideoFx.getFxId() > 10027L) {
                idList.add("lj_tl");
            }
        }
        for (BaseCaption caption : mCaptionList) {
            if (!TextUtils.equals(caption.getFontID(), "-1")) {
                idList.add("zt_hz");
            }
            if (!TextUtils.equals(caption.getCaptionStyleId(), "defaultCaptionId")) {
                idList.add("zt_ys");
            }
            if (!TextUtils.isEmpty(caption.getInAnimationPackageId())) {
                idList.add("zt_dh_rc");
            }
        }
        // Only one template tag is added: the versioned one if any template has version 2 or
        // higher.
        if (!mCaptionTemplateList.isEmpty()) {
            boolean is2Version = false;
            for (BaseCaptionTemplate captionTemplate : mCaptionTemplateList) {
                if (captionTemplate.getVersion() >= 2) {
                    is2Version = true;
                    break;
                }
            }
            if (is2Version) {
                idList.add("zt_mb_2");
            } else {
                idList.add("zt_mb");
            }
        }
        for (BaseVideoFx baseVideoFx : mVideoFxList) {
            if (baseVideoFx.getType() == 4) {
                idList.add("tx_ai_zdy");
            }
            if (baseVideoFx.getType() == 2) {
                idList.add("tx_zdy");
            }
        }
        // An empty list is returned as is, without logging.
        if (!idList.isEmpty()) {
            idList = idList.stream().distinct().collect(Collectors.toList());
            Debugger.logDebug("MeicamTimeline", "effect list size:" + idList.size() + ", list:" + Arrays.toString(idList.toArray()));
        }
        return idList;
    }

    @Override
    public float getCaptionFontSizeFromTimelineSize(int timelineWidth, int timelineHeight) {
        return (timelineWidth > timelineHeight ? timelineHeight : timelineWidth) / 1080f * 64;
    }

    /**
     * Same scaling with a base of 80, e.g. 720 on the short side gives ≈ 53.3.
     */
    public float getOldCaptionFontSizeFromTimelineSize(int timelineWidth, int timelineHeight) {
        return (timelineWidth > timelineHeight ? timelineHeight : timelineWidth) / 1080f * 80;
    }

    /**
     * Same scaling with a base of 48, e.g. 720 on the short side gives 32.
     */
    public float getUpdateCaptionFontSizeFromTimelineSize(int timelineWidth, int timelineHeight) {
        return (timelineWidth > timelineHeight ? timelineHeight : timelineWidth) / 1080f * 48;
    }

    /**
     * Returns the smallest scale over all captions, so every caption fits; a null or empty list
     * gives 0. The first caption always sets the value, even when it is larger than 0.
     */
    private float getFontScale(List<BaseCaption> captionRangeList, int captionBottom) {
        float fontScaleInFrame = 0;
        if (captionRangeList != null && captionRangeList.size() > 0) {
            for (int index = 0; index < captionRangeList.size(); index++) {
                BaseCaption captionObject = captionRangeList.get(index);
                float captionHeight;
                float captionWidth;
                List<PointF> pointFList = captionObject.getBoundingRectangleVertices();
                // Height comes from vertices 0 and 1, width from vertices 3 and 0. With fewer than
                // four vertices the width falls back to getCaptionBottom(false) and the height to
                // 0, so the height cap becomes 1.
                if (pointFList != null && pointFList.size() >= 4) {
                    captionHeight = Math.abs(pointFList.get(0).y - pointFList.get(1).y);
                    captionWidth = Math.abs(pointFList.get(3).x - pointFList.get(0).x);
                } else {
                    captionWidth = getCaptionBottom(false);
                    captionHeight = 0;
                }
                // Example: default font size 1 and width 1260 give 1 * (1260 / 2520) * 30 = 15.
                float systemFontSize = captionObject.getDefaultFontSize() * (getWidth() * 1.f / 2520f) * 30;
                // A zero width or height turns its ratio into 1 instead of dividing by zero.
                float scale = captionWidth > 0 ? captionBottom / captionWidth : 1;
                float maxFontSize = captionHeight > 0 ? systemFontSize / captionHeight : 1;
                // The fit-to-width scale is capped by the size ratio.
                if (scale > maxFontSize) {
                    scale = maxFontSize;
                }
                if (scale < fontScaleInFrame || index == 0) {
                    fontScaleInFrame = scale;
                }
            }
        }
        return fontScaleInFrame;
    }

    public int getCurrentAspectRatio() {
        return mCurrentAspectRatio;
    }

    @Override
    public Size getOriginalSize() {
        return new Size(mOriginalWidth, mOriginalHeight);
    }

    /**
     * A null size is ignored and the previous size is kept; the initial size is 0x0.
     */
    @Override
    public void setOriginalSize(Size originalSize) {
        if (originalSize != null) {
            mOriginalWidth = originalSize.getWidth();
            mOriginalHeight = originalSize.getHeight();
        }
    }

    public String getNodeResolution() {
        return mResolution;
    }

    @Override
    public void setNodeResolution(String resolution) {
        // A null resolution is ignored and the previous value is kept.
        if (resolution != null) {
            mResolution = resolution;
        }
    }

    @Override
    public void setCurrentAspectRatio(int currentAspectRatio) {
        mCurrentAspectRatio = currentAspectRatio;
    }

    /**
     * Only video fx of type 4 get the progress; all others are left alone.
     */
    public void seekTo(long progress) {
        int size = mVideoFxList.size();
        Debugger.logDebug("MeicamTimeline", "SeekTo len:" + size + ", progress:" + progress);
        for (int i = 0; i < size; i++) {
            if (mVideoFxList.get(i).getType() == 4) {
                mVideoFxList.get(i).seekTo(progress);
            }
        }
    }

    public BaseVideoFx addFaceSticker(String stickerPath, long inTime, int index, long duration, long position,
            String stickerId, String extra) {
        return null;
    }

    public void rebuildTailCaption() {
    }
}
