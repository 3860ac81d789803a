package com.coloros.videoeditor.engine.meicam.data;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.UriUtils;
import com.coloros.common.utils.Utils;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.data.BaseTransition;
import com.coloros.videoeditor.engine.base.data.Volume;
import com.coloros.videoeditor.engine.base.interfaces.IEffectManager;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.effect.BaseStoryBoardVideoClipEffect;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.effect.BaseVideoTimelineEffect;
import com.coloros.videoeditor.engine.opeffect.CustomClipEffect;
import com.coloros.videoeditor.engine.utils.CollectionUtils;
import com.meicam.sdk.NvsCustomVideoFx;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoFx;
import com.meicam.sdk.NvsVideoResolution;
import com.meicam.sdk.NvsVideoTrack;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 描述 时间线对象，是项目的基础
 */
public class MeicamTimeline implements ITimeline {
    private int mWidth;

    private int mHeight;

    /**
     * 音视频轨道集合
     */
    private List<MeicamVideoTrack> mVideoTrackList = new ArrayList<>();

    /*
     * 字幕集合
     */
    private List<BaseCaption> mCaptionList = new ArrayList<>();
    private boolean mIsRemoveTailCaption = false;
    private String mTailCaptionText;

    // 最后一个clip添加的特效
    private List<BaseVideoTimelineEffect> mTailClipEffectList = new ArrayList<>();

    /**
     * Calls changeVideoSize only when the timeline has no resolution yet or its size differs from
     * the stored one, so an unchanged size causes no resize.
     */
    private void rebuildSize(NvsTimeline nvsTimeline) {
        Debugger.logDebug("MeicamTimeline", "rebuildSize:width = " + mWidth + ",mHeight" + mHeight);
        NvsVideoResolution nvsVideoResolution = nvsTimeline.getVideoRes();
        if (nvsVideoResolution == null) {
            nvsTimeline.changeVideoSize(mWidth, mHeight);
        } else {
            if (nvsVideoResolution.imageWidth != mWidth || nvsVideoResolution.imageHeight != mHeight) {
                nvsTimeline.changeVideoSize(mWidth, mHeight);
            }
        }
    }

    @Override
    public float getCurMakeRatio() {
        // A zero dimension returns 1.0 instead of dividing by zero. For example, 1080 x 1920 gives
        // 0.5625.
        if (mHeight == 0 || mWidth == 0) {
            return 1.0F;
        }
        return mWidth / (float) mHeight;
    }

    public String getTailCaptionText() {
        return mTailCaptionText;
    }

    @Override
    public void setTailCaptionText(String tailCaptionText) {
        mTailCaptionText = tailCaptionText;

        // Null marks the tail caption as removed. Non-null text never clears the flag, so once set
        // it stays true in this class.
        if (null == tailCaptionText) {
            mIsRemoveTailCaption = true;
        }
    }

    @Override
    public void removeTailCaptionData() {
        // The text is cleared before the early return, so it ends up null even when there are no
        // captions.
        mTailCaptionText = null;

        if (mCaptionList == null || mCaptionList.isEmpty()) {
            return;
        }
        // Scans from the end and removes only the last caption of type 3, then stops. Earlier
        // captions of that type stay in the list.
        for (int i = mCaptionList.size() - 1; i >= 0; i--) {
            BaseCaption captionData = mCaptionList.get(i);
            // 3 为片尾字幕
            if (captionData.getCaptionType() == 3) {
                mCaptionList.remove(captionData);
                return;
            }
        }
    }

    /**
     * Stops with false at the first null timeline, track or clip. Tracks and clips already
     * appended stay on the NVS timeline.
     */
    private boolean rebuildVideoTrack(Context context, NvsTimeline nvsTimeline) {
        if (nvsTimeline == null) {
            Debugger.logError("MeicamTimeline", "timeline is null!");
            return false;
        }
        // 获取当前制作比例
        float ratio = 0;
        // The ratio stays 0 when either dimension is 0. Only the first data track receives it.
        if (mHeight != 0 && mWidth != 0) {
            ratio = mWidth / (float) mHeight;
            if (mVideoTrackList.size() > 0) {
                mVideoTrackList.get(0).setCurMakeRatio(ratio);
            }
        }

        MeicamVideoTrack meicamVideoTrack = null;
        NvsVideoTrack nvsVideoTrack = null;
        for (int i = 0; i < mVideoTrackList.size(); i++) {
            meicamVideoTrack = mVideoTrackList.get(i);
            nvsVideoTrack = nvsTimeline.appendVideoTrack();
            if (nvsVideoTrack == null) {
                Debugger.logError("MeicamTimeline", "nvsVideoTrack is null!");
                return false;
            }

            // 音量为0时改为静音并恢复增益
            Volume volume = meicamVideoTrack.getVolumeGain();
            // Only the left channel is checked. A zero left volume becomes mute, and the gain is
            // reset to 1.0 so the muted track keeps unity gain.
            if (volume != null && volume.getLeftVolume() == 0.0F) {
                meicamVideoTrack.setMuted(true);
                meicamVideoTrack.setVolumeGain(1.0F, 1.0F);
            }

            // 绑定对象
            meicamVideoTrack.bindNvsObject(nvsVideoTrack);
            List<? extends IVideoClip> videoClipList = meicamVideoTrack.getClipList();
            Debugger.logDebug("MeicamTimeline", "videoClipList size:" + videoClipList.size() + "");
            // 添加所有片段
            for (IVideoClip videoClip : videoClipList) {
                String filePath = videoClip.getFilePath();
                // Under scoped storage, paths outside the app files directory are resolved through
                // UriUtils. App-private files keep their plain path.
                if (AppUtil.getInstance().getAppGlobal().isScopedStorage() && !filePath.startsWith(FileUtil.getFilesDirPath())) {
                    filePath = UriUtils.checkAndGetUriByFilePath(context, filePath, videoClip.getFileSystemPath());
                }
                // Writes back only when the path changed, and sets both file path and source path
                // so the two stay equal.
                if (!TextUtils.equals(filePath, videoClip.getFilePath())) {
                    videoClip.setFilePath(filePath);
                    videoClip.setSrcFilePath(filePath);
                }
                NvsVideoClip nvsVideoClip;
                if (nvsVideoTrack.getIndex() == 0) {
                    // 轨道索引0时，调用NvsVideoTrack.appendClip(filePath, trimIn, trimOut)，第0轨自动排列
                    nvsVideoClip = nvsVideoTrack.appendClip(filePath, videoClip.getTrimIn(), videoClip.getTrimOut());
                } else {
                    // 轨道索引大于0时，调用NvsVideoTrack.addClip(filePath, inPoint, trimIn, trimOut)，使用指定位置
                    nvsVideoClip = nvsVideoTrack.addClip(filePath, videoClip.getInPoint(), videoClip.getTrimIn(), videoClip.getTrimOut());
                }

                Debugger.logDebug("MeicamTimeline", "rebuildVideoTrack nvsVideoTrack clipCount: " + nvsVideoTrack.getClipCount() + "    SrcFilePath  " + videoClip.getSrcFilePath()
                        + "    FilePath: " + videoClip.getFilePath() + "    ReversePath: " + videoClip.getReversePath() + "    ReverseSourceFilePath: " + videoClip.getReverseSourceFilePath());

                if (nvsVideoClip == null) {
                    Debugger.logError("MeicamTimeline", "NvsVideoClip is null!, trimIn = " + videoClip.getTrimIn() + ",trimOut = " + videoClip.getTrimOut());
                    return false;
                }
                // Passes the loop index as the track index. rebuildClip sets the clip's stored
                // track index separately through indexOf.
                rebuildClip(ratio, i, meicamVideoTrack, videoClip, nvsVideoClip);
            }

            // 添加转场
            for (int j = 0; j < nvsVideoTrack.getClipCount(); j++) {
                BaseTransition baseTransition = null;
                baseTransition = meicamVideoTrack.getTransition(j);
                if (baseTransition == null) {
                    nvsVideoTrack.setBuiltinTransition(j, "");
                    continue;
                }
                if (!(baseTransition instanceof MeicamVideoTransition)) {
                    Debugger.logError("MeicamTimeline", "transition is not MeicamVideoTransition class!");
                    continue;
                }

                MeicamVideoTransition meicamVideoTransition = (MeicamVideoTransition) baseTransition;
                if (meicamVideoTransition.getType() == 0) {
                    nvsVideoTrack.setPackagedTransition(j, meicamVideoTransition.getName());
                } else {
                    nvsVideoTrack.setBuiltinTransition(j, meicamVideoTransition.getName());
                }
            }

            // Tail-clip effects are retimed to span the tail clip. If the track reports a tail
            // clip but returns none, the effect list is emptied.
            if (meicamVideoTrack.isContainTailClip()) {
                IVideoClip videoClip = meicamVideoTrack.getTailClip();
                if (videoClip != null) {
                    for (int j = 0; j < mTailClipEffectList.size(); j++) {
                        mTailClipEffectList.get(j).setInTime(videoClip.getInPoint());
                        mTailClipEffectList.get(j).setOutTime(videoClip.getOutPoint());
                    }
                } else {
                    mTailClipEffectList.clear();
                }
            }
        }
        return true;
    }

    /**
     * 重新构建video clip
     *
     * @param ratio            宽高比
     * @param trackIndex       轨道索引
     * @param meicamVideoTrack 轨道数据
     * @param videoClip        剪辑数据
     * @param nvsVideoClip     nvs剪辑
     */
    private void rebuildClip(float ratio, int trackIndex, MeicamVideoTrack meicamVideoTrack, IVideoClip videoClip, NvsVideoClip nvsVideoClip) {
        // indexOf uses equals, so a track that appears twice resolves to its first position.
        videoClip.setTrackIndex(mVideoTrackList.indexOf(meicamVideoTrack));
        List<BaseVideoClipEffect> videoClipEffectList = videoClip.getEffectList();
        if (null != videoClipEffectList) {
            // Only storyboard effects with effect type 1 have Trans X and Trans Y rescaled, by the
            // original scale or the resolution scale depending on the flag. For example, 100 with
            // a scale of 0.5 becomes 50.
            boolean entity = isOriginalAndNot1080P();
            for (BaseVideoClipEffect videoClipEffect : videoClipEffectList) {
                if (!(videoClipEffect instanceof BaseStoryBoardVideoClipEffect)) {
                    continue;
                }
                if (videoClipEffect.getEffectType() != 1) {
                    continue;
                }

                Map<String, Float> localFloatParams = ((BaseStoryBoardVideoClipEffect) videoClipEffect).getLocalFloatParams();
                for (Map.Entry<String, Float> floatParam : localFloatParams.entrySet()) {
                    String key = floatParam.getKey();
                    float value = floatParam.getValue();
                    if (key.equals("Trans X") || key.equals("Trans Y")) {
                        value *= entity ? getOriginalScale() : getResolutionScale();
                    }
                    videoClipEffect.setLocalFloatValue(floatParam.getKey(), value);
                }
            }
        }

        videoClip.bindNvsObject(nvsVideoClip);
        // Pan and scan is applied only to NVS clips of type 0.
        if (nvsVideoClip.getType() == 0) {
            Debugger.logDebug("MeicamTimeline", "rebuildVideoTrack,setPanAndScan,MeicamTimeline");
            nvsVideoClip.setPanAndScan(videoClip.getPan(), videoClip.getScan());
        }

        // 设置图片运动模式
        if (videoClip.getVideoType() == 1) {
            videoClip.startTranseFromImage(ratio, isNeedPicMove());
            Debugger.logDebug("MeicamTimeline", "rebuildVideoTrack,setImageMotionMode");
            nvsVideoClip.setImageMotionMode(videoClip.getImageMotionMode());
            nvsVideoClip.setImageMotionAnimationEnabled(videoClip.getImageMotionAnimationEnabled());
        }
        // 启动 Smart ROI 以裁剪 clip 的画面。根据已探测到的视频 roi 特征来动态裁剪画面
        nvsVideoClip.enableVideoClipROI(videoClip.isEnableVideoClipROI());

        // 设置定位裁剪（非均匀缩放变换）
        nvsVideoClip.setImageMotionROI(videoClip.getStartROI(), videoClip.getEndROI());

        // 变速
        nvsVideoClip.changeSpeed(videoClip.getSpeed(), videoClip.getKeepAudioPitch());
        // 设置不透明度
        nvsVideoClip.setOpacity(videoClip.getOpacity());
        // 混合模式
        nvsVideoClip.setBlendingMode(videoClip.getBlendingMode());

        // 设置视频剪辑附加旋转
        nvsVideoClip.setExtraVideoRotation(videoClip.getExtraVideoRotation());

        // 填充模式
        if (videoClip.isFillPadding()) {
            Debugger.logDebug("MeicamTimeline", "rebuildVideoTrack index:" + videoClip.getDuration());
            nvsVideoClip.setClipWrapMode(2);
        }

        // 添加未上屏特效
        List<BaseVideoClipEffect> videoClipEffects = videoClip.getRawEffectList();
        for (BaseVideoClipEffect bcEffect : videoClipEffects) {
            NvsVideoFx videoFx = null;
            boolean isMeicamEffect = bcEffect instanceof MeicamVideoClipEffect;
            // Only Meicam and custom effects are accepted. Type 2 casts to CustomClipEffect, so an
            // effect of type 2 must be one.
            if (!isMeicamEffect && (!(bcEffect instanceof CustomClipEffect))) {
                Debugger.logError("MeicamTimeline", "bcEffect is not MeicamVideoClipEffect or CustomClipEffect class!");
                continue;
            }
            int effectType = bcEffect.getType();

            switch (effectType) {
                case 0:
                    videoFx = nvsVideoClip.appendRawPackagedFx(bcEffect.getName());
                    break;
                case 1:
                    videoFx = nvsVideoClip.appendRawBuiltinFx(bcEffect.getName());
                    break;
                case 2:
                    CustomClipEffect customEffect = (CustomClipEffect) bcEffect;
                    customEffect.setVideoClip(videoClip);
                    customEffect.setVideoClipType(videoClip.getVideoType());
                    List<NvsCustomVideoFx.Renderer> customRenderList = customEffect.getRendererList();
                    if (customRenderList != null) {
                        for (NvsCustomVideoFx.Renderer render : customRenderList) {
                            customEffect.addFx(nvsVideoClip.appendRawCustomFx(render));
                        }
                    }
                    break;
            }
            // Case 2 leaves videoFx null, so custom effects always reach this branch after their
            // fx were already stored through addFx.
            if (null == videoFx) {
                Debugger.logError("MeicamTimeline", "videoFx is null!");
                continue;
            }

            if (isMeicamEffect) {
                ((MeicamVideoClipEffect) bcEffect).setNvsVideoFx(videoFx);
            }
        }

        if (videoClipEffectList != null) {
            // 添加上屏特效
            for (BaseVideoClipEffect bcEffect : videoClipEffectList) {
                boolean isMeicamEffect = bcEffect instanceof MeicamVideoClipEffect;
                if (!isMeicamEffect && (!(bcEffect instanceof CustomClipEffect))) {
                    Debugger.logError("MeicamTimeline", "effect is not MeicamVideoClipEffect or CustomClipEffect class!");
                    continue;
                }
                // Property effects share the clip's single property fx instead of appending a new
                // fx. Play type 1 goes to the second property and anything else to the first.
                // Clips that are not MeicamVideoClip get neither.
                if (bcEffect.isPropertyEffect()) {
                    nvsVideoClip.enablePropertyVideoFx(true);
                    NvsVideoFx propertyVideoFx = nvsVideoClip.getPropertyVideoFx();
                    if (propertyVideoFx == null) {
                        Debugger.logError("MeicamTimeline", "rebuildClip, propertyVideoFx is null");
                        // Returning here also skips the remaining effects and the track-0
                        // background step for this clip.
                        return;
                    }
                    if (videoClip instanceof MeicamVideoClip) {
                        if (bcEffect.getEffectPlayType() == 1) {
                            ((MeicamVideoClip) videoClip).addSecondProperty(propertyVideoFx, bcEffect);
                        } else {
                            ((MeicamVideoClip) videoClip).addFirstProperty(propertyVideoFx, bcEffect);
                        }
                    }
                    continue;
                }

                NvsVideoFx videoFx = null;
                int effectType = bcEffect.getType();
                switch (effectType) {
                    case 0:
                        videoFx = nvsVideoClip.appendPackagedFx(bcEffect.getName());
                        break;
                    case 1:
                        videoFx = nvsVideoClip.appendBuiltinFx(bcEffect.getName());
                        break;
                    case 2:
                        CustomClipEffect customEffect = (CustomClipEffect) bcEffect;
                        customEffect.setVideoClip(videoClip);
                        customEffect.setVideoClipType(videoClip.getVideoType());
                        // Effect type 7 is timed from fractions of the clip duration. For example,
                        // duration 10,000,000, offset 0.2 and percentage 0.5 give in = inPoint +
                        // 2,000,000 and out = in + 5,000,000.
                        if (bcEffect.getEffectType() == 7) {
                            long duration = (long) (videoClip.getDuration() * customEffect.getDurationPercentage());
                            long offset = (long) (videoClip.getDuration() * customEffect.getClipOffset());
                            bcEffect.setInTime(videoClip.getInPoint() + offset);
                            bcEffect.setOutTime(bcEffect.getInTime() + duration);
                        }

                        List<NvsCustomVideoFx.Renderer> customRenderList = customEffect.getRendererList();
                        if (customRenderList != null) {
                            for (NvsCustomVideoFx.Renderer render : customRenderList) {
                                customEffect.addFx(nvsVideoClip.appendCustomFx(render));
                            }
                        }
                        break;
                }
                if (videoFx == null) {
                    Debugger.logError("MeicamTimeline", "videoFx is null!");
                    continue;
                }

                if (isMeicamEffect) {
                    ((MeicamVideoClipEffect) bcEffect).setNvsVideoFx(videoFx);
                }

                // Transform 2D reapplies its region, either once per keyframe time or as one
                // static region.
                boolean isTransform2D = bcEffect.getName().equals("Transform 2D");
                if (isTransform2D) {
                    bcEffect.setRegional(bcEffect.isRegional());
                    bcEffect.setIgnoreBackground(bcEffect.getIgnoreBackground());

                    if (bcEffect.hasKeyframe()) {
                        HashMap<Long, float[]> keyframeRegions = bcEffect.getTimeRegions();
                        if (keyframeRegions != null) {
                            for (Map.Entry<Long, float[]> regionValue : keyframeRegions.entrySet()) {
                                bcEffect.setRegionAtTime(regionValue.getValue(), regionValue.getKey());
                            }
                        }
                    } else {
                        float[] region = bcEffect.getRegion();
                        bcEffect.setRegion(region);
                    }
                } else if (bcEffect.getEffectType() != 0) {
                    bcEffect.setFilterMask(true);
                    if (TextUtils.equals("Mask Generator", bcEffect.getName())) {
                        bcEffect.setRegional(bcEffect.isRegional());
                        bcEffect.setIgnoreBackground(bcEffect.getIgnoreBackground());
                        bcEffect.setInverseRegion(bcEffect.isInverseRegion());
                        bcEffect.setRegionInfo(bcEffect.getRegionInfo());
                        bcEffect.setRegionalFeatherWidth(bcEffect.getRegionalFeatherWidth());
                    }
                }

                boolean entity = isOriginalAndNot1080P();
                // Keyframed effects set every float value at its own time. Otherwise each value is
                // set once.
                if (bcEffect.hasKeyframe()) {
                    Map<String, HashMap<Long, Float>> timeFloatParams = bcEffect.getTimeFloatParams();
                    for (Map.Entry<String, HashMap<Long, Float>> floatParam : timeFloatParams.entrySet()) {
                        String noPropertyKey = floatParam.getKey();
                        HashMap<Long, Float> mKeyFrameInfoList = floatParam.getValue();
                        for (Map.Entry<Long, Float> keyFrameInfo : mKeyFrameInfoList.entrySet()) {
                            long key = keyFrameInfo.getKey();
                            float value = keyFrameInfo.getValue();
                            if ((isTransform2D && noPropertyKey.equals("Trans X")) || noPropertyKey.equals("Trans Y")) {
                                // When the flag is set, X uses the width-based picture-in-picture
                                // scale and Y the height-based one. Otherwise both use the shared
                                // resolution scale.
                                value *= entity ? (noPropertyKey.equals("Trans X") ? getPipResolutionScale(mWidth) : getPipResolutionScale(mHeight)) : getResolutionScale();
                            }
                            videoFx.setFloatValAtTime(floatParam.getKey(), value, key);
                        }
                    }
                } else {
                    Map<String, Float> cameraFloatParams = bcEffect.getFloatParams();
                    for (Map.Entry<String, Float> floatParam : cameraFloatParams.entrySet()) {
                        String key = floatParam.getKey();
                        float value = floatParam.getValue();
                        if ((isTransform2D && key.equals("Trans X")) || key.equals("Trans Y")) {
                            value *= entity ? (key.equals("Trans X") ? getPipResolutionScale(mWidth) : getPipResolutionScale(mHeight)) : getResolutionScale();
                        }
                        videoFx.setFloatVal(floatParam.getKey(), value);
                    }
                }

                Map<String, String> stringParams = bcEffect.getStringParams();
                for (Map.Entry<String, String> floatParam : stringParams.entrySet()) {
                    videoFx.setStringVal(floatParam.getKey(), floatParam.getValue());
                }

                Map<String, Boolean> booleanParams = bcEffect.getBooleanParams();
                for (Map.Entry<String, Boolean> floatParam : booleanParams.entrySet()) {
                    videoFx.setBooleanVal(floatParam.getKey(), floatParam.getValue());
                }

                // Strength is applied as filter intensity to Meicam effects except Transform 2D
                // and Storyboard.
                if (isMeicamEffect) {
                    String effectName = bcEffect.getName();
                    if (!"Transform 2D".equals(effectName)
                            && !"Storyboard".equals(effectName)) {
                        videoFx.setFilterIntensity(((MeicamVideoClipEffect) bcEffect).mStrength);
                    }
                }
            }
        }

        // The background is added only for track-0 clips, after all other effects of the clip.
        if (trackIndex == 0) {
            setDefaultSourceBackground(videoClip);
        }

    }

    /**
     * Replaces every effect-type-1 effect with a single background. It is either a clone of the
     * existing main one, rebuilt for the current timeline and clip sizes, or a new one from the
     * effect manager. Type-0 effects are removed and re-added as cartoon effects before the
     * background is appended. For sub type 3 the background's sub effects are not appended.
     */
    public void setDefaultSourceBackground(IVideoClip videoClip) {
        if (videoClip == null) {
            return;
        }
        BaseVideoClipEffect backgroundEffect = removeSourceBackground(videoClip);
        if (backgroundEffect == null) {
            IEffectManager effectManager = EditorEngineGlobalContext.getInstance().getEffectManager();
            if (effectManager == null) {
                Debugger.logError("MeicamTimeline", "setDefaultSourceBackground, effectManager is null");
                return;
            }
            backgroundEffect = effectManager.createEffect(getWidth(), getHeight(), videoClip.getDuration());
        } else {
            float[] region = null;
            BaseVideoClipEffect transform2D = videoClip.getEffect("Transform 2D");
            if (transform2D != null) {
                region = transform2D.getRegion();
            }
            if (backgroundEffect instanceof BaseStoryBoardVideoClipEffect) {
                // With a zero timeline size this returns without appending anything. The type-1
                // effects removed above are not put back.
                if (getWidth() != 0 && getHeight() != 0) {
                    BaseStoryBoardVideoClipEffect backGround = (BaseStoryBoardVideoClipEffect) backgroundEffect;
                    int clipWidth;
                    int clipHeight;
                    Map<String, String> localOnlyMap;
                    if (region != null) {
                        clipWidth = (int) Math.abs(region[2] - region[0]);
                        clipHeight = (int) Math.abs(region[3] + region[1]);
                    } else {
                        clipWidth = videoClip.getWidth();
                        clipHeight = videoClip.getHeight();
                        localOnlyMap = videoClip.getLocalOnlyMap();
                        // Template width and height override the clip size only when they parse to
                        // positive integers. The "0" default keeps the clip's own size.
                        if (localOnlyMap != null && !localOnlyMap.isEmpty()) {
                            String width = localOnlyMap.getOrDefault("extra_tamplateclip_width", "0");
                            String height = localOnlyMap.getOrDefault("extra_tamplateclip_height", "0");
                            Integer clipWidthRule = Utils.stringToInteger(width);
                            if (clipWidthRule != null && clipWidthRule > 0) {
                                clipWidth = clipWidthRule;
                            }

                            Integer clipHeightRule = Utils.stringToInteger(height);
                            if (clipHeightRule != null && clipHeightRule > 0) {
                                clipHeight = clipHeightRule;
                            }
                        }
                    }

                    backGround.buildEffectParam(backGround.getDirPath(), backGround.getSourceFileName(), backGround.getEffectStrength(), getWidth(), getHeight(),
                            clipWidth, clipHeight, videoClip.getDuration(), videoClip.getExtraVideoRotation(), backGround.getSubType(),
                            videoClip.hasKeyframeEffect());
                } else {
                    Debugger.logError("MeicamTimeline", "setDefaultSourceBackground, width or height divide_by_zero");
                    return;
                }
            }
        }

        if (backgroundEffect instanceof BaseStoryBoardVideoClipEffect) {
            if (((BaseStoryBoardVideoClipEffect) backgroundEffect).getSubType() == 3) {
                List<BaseVideoClipEffect> cartoonEffects = getCartoonEffect(videoClip);
                if (!CollectionUtils.isEmpty(cartoonEffects)) {
                    for (BaseVideoClipEffect item : cartoonEffects) {
                        videoClip.addCartoonEffect(item);
                    }
                }
                videoClip.appendStoryBoardFx(backgroundEffect);
            } else {
                List<BaseVideoClipEffect> list = backgroundEffect.getSubEffectList();
                for (BaseVideoClipEffect item : list) {
                    videoClip.appendStoryBoardFx(item);
                }
                List<BaseVideoClipEffect> cartoonEffects = getCartoonEffect(videoClip);
                if (!CollectionUtils.isEmpty(cartoonEffects)) {
                    for (BaseVideoClipEffect item : cartoonEffects) {
                        videoClip.addCartoonEffect(item);
                    }
                }
                videoClip.appendStoryBoardFx(backgroundEffect);
            }
        }
    }

    /**
     * Removes all effect-type-1 effects and returns a clone of the last main one, or null if there
     * is none. The clone must be a MeicamBackgroundStoryboard for the cast to succeed.
     */
    private BaseVideoClipEffect removeSourceBackground(IVideoClip videoClip) {
        BaseVideoClipEffect backgroundEffect = null;
        List<BaseVideoClipEffect> list = videoClip.getEffectList();
        if (CollectionUtils.isEmpty(list)) {
            return backgroundEffect;
        }
        for (BaseVideoClipEffect effect : list) {
            if (effect.getEffectType() == 1) {
                if (effect.isMainEffect()) {
                    backgroundEffect = (MeicamBackgroundStoryboard) effect.clone();
                }
                videoClip.removeEffect(effect);
            }
        }
        return backgroundEffect;

    }

    /**
     * Removes and returns all effect-type-0 effects. Returns null when the clip has no effects, so
     * callers test with CollectionUtils.isEmpty.
     */
    private List<BaseVideoClipEffect> getCartoonEffect(IVideoClip videoClip) {
        List<BaseVideoClipEffect> cartoonEffect = null;
        List<BaseVideoClipEffect> list = videoClip.getEffectList();
        if (CollectionUtils.isEmpty(list)) {
            return cartoonEffect;
        }
        cartoonEffect = new ArrayList<>();
        for (BaseVideoClipEffect effect : list) {
            if (effect.getEffectType() == 0) {
                cartoonEffect.add(effect);
                videoClip.removeEffect(effect);
            }
        }
        return cartoonEffect;

    }

}
