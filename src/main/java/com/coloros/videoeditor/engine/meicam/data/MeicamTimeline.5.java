package com.coloros.videoeditor.engine.meicam.data;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.UriUtils;
import com.coloros.videoeditor.engine.base.data.BaseVideoFx;
import com.coloros.videoeditor.engine.base.data.Volume;
import com.coloros.videoeditor.engine.base.interfaces.IAudioClip;
import com.coloros.videoeditor.engine.base.interfaces.IAudioTrack;
import com.coloros.videoeditor.engine.base.interfaces.IClip;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.params.AudioClipParams;
import com.coloros.videoeditor.engine.effect.BaseVideoTimelineEffect;
import com.coloros.videoeditor.engine.effect.BaseVideoTrackEffect;
import com.coloros.videoeditor.engine.opeffect.AiCustomEffect;
import com.coloros.videoeditor.engine.opeffect.CustomEffect;
import com.coloros.videoeditor.engine.opeffect.OpMergeEffect;
import com.meicam.sdk.NvsAudioClip;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsCustomVideoFx;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineVideoFx;
import com.meicam.sdk.NvsTrackVideoFx;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoTrack;
import com.daltedor.component.PoseEffectRenderer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MeicamTimeline implements ITimeline {
    private int mHeight;
    /**
     * Transient, so serialization leaves out the SDK object; null until a timeline is bound, and
     * most methods skip Nvs work in that case.
     */
    private transient NvsTimeline mNvsTimeline = null;
    private int mWidth;
    private boolean mNeedCycleMusic = false;
    private ArrayList mTimeLineEffectParmList = new ArrayList();
    private List<MeicamVideoTrack> mVideoTrackList = new ArrayList();
    private List<MeicamAudioTrack> mAudioTrackList = new ArrayList();
    private List<BaseVideoTimelineEffect> mEffectList = new ArrayList();
    private List<BaseVideoFx> mVideoFxList = new ArrayList();

    /**
     * Appends one Nvs audio track per model track, in list order. A track or clip that fails to
     * append is skipped and the rest continue. False is returned only when no timeline is given.
     */
    private boolean rebuildAudioTrack(NvsTimeline nvsTimeline) {
        if (nvsTimeline == null) {
            Debugger.e("MeicamTimeline", "timeline is null!");
            return false;
        }
        Iterator it = mAudioTrackList.iterator();
        while (it.hasNext()) {
            MeicamAudioTrack meicamAudioTrack = (MeicamAudioTrack) it.next();
            NvsAudioTrack appendAudioTrack = nvsTimeline.appendAudioTrack();
            if (appendAudioTrack == null) {
                Debugger.e("MeicamTimeline", "nvsAudioTrack is null!");
            } else {
                meicamAudioTrack.bindNvsObject(appendAudioTrack);
                for (IAudioClip iAudioClip : meicamAudioTrack.getClipList()) {
                    NvsAudioClip addClip = appendAudioTrack.addClip(iAudioClip.getFilePath(), iAudioClip.getInPoint(), iAudioClip.getTrimIn(), iAudioClip.getTrimOut());
                    if (addClip == null) {
                        Debugger.e("MeicamTimeline", "nvsAudioClip is null!");
                    } else {
                        iAudioClip.bindNvsObject(addClip);
                        // Speed and fades are set on the Nvs clip after it has been created from
                        // the model's trim values.
                        addClip.changeSpeed(iAudioClip.getSpeed(), iAudioClip.getKeepAudioPitch());
                        addClip.setFadeInDuration(iAudioClip.getFadeInDuration());
                        addClip.setFadeOutDuration(iAudioClip.getFadeOutDuration());
                    }
                }
            }
        }
        return true;
    }

    /**
     * Uses the track's first clip as a template and repeats it until the timeline duration is
     * covered. When needCycle is false, nothing is changed and true is returned.
     */
    public boolean cycleMusicToTargetTrack(boolean needCycle, IAudioTrack iAudioTrack) {
        if (iAudioTrack == null) {
            Debugger.e("MeicamTimeline", "syncAudioToTargetTrack: audio track is null");
            return false;
        } else if (!needCycle) {
            return true;
        } else {
            List<IAudioClip> clipList = iAudioTrack.getClipList();
            if (clipList.size() == 0) {
                Debugger.e("MeicamTimeline", "There is no audioClip here!");
                return false;
            }
            IAudioClip iAudioClip = clipList.get(0);
            AudioClipParams audioClipParams = new AudioClipParams(iAudioClip.getTrimIn(), iAudioClip.getTrimOut());
            audioClipParams.setFilePath(iAudioClip.getFilePath()).setFileName(iAudioClip.getResourceType()).setFilePath(iAudioClip.getMusicId()).setLabel(iAudioClip.getFileSystemPath());
            IAudioClip meicamAudioClip = new MeicamAudioClip(audioClipParams);
            // Clips are removed only after the template has captured clip 0's values. If a later
            // step returns false, the track is left without its original clips.
            if (!iAudioTrack.removeAllClips()) {
                Debugger.e("MeicamTimeline", "removeAllClips error!");
                return false;
            }
            long duration = getDuration();
            long audioDuration = meicamAudioClip.getDuration();
            long position = 0L;
            // Too short a timeline or source is rejected to avoid appending a run of tiny repeats.
            // At this point the track has already been emptied.
            if (duration < 500 || audioDuration < 1000) {
                Debugger.e("MeicamTimeline", "Too small! maxVideoDuration = " + duration + " audioDuration = " + audioDuration);
                return false;
            }
            while (position < duration) {
                // When the next full copy would reach or pass the timeline end, its trim out is
                // shortened so it ends exactly at the end. Example: trim 0 to 4000 with a duration
                // of 10000 appends copies at 0, 4000 and 8000, and the last copy gets trim out 0 +
                // (10000 - 8000) = 2000. The loop ends only because each appended clip has a
                // positive duration.
                if (((double) ((meicamAudioClip.getTrimOut() - meicamAudioClip.getTrimIn()) + position)) >= ((double) duration)) {
                    audioClipParams.setTrimOut(meicamAudioClip.getTrimIn() + (duration - position));
                }
                IAudioClip appendAudioClip = iAudioTrack.appendAudioClip(audioClipParams);
                if (appendAudioClip == null) {
                    Debugger.e("MeicamTimeline", "audioClip is null!");
                    return false;
                }
                Volume volumeGain = meicamAudioClip.getVolumeGain();
                if (volumeGain == null) {
                    Debugger.e("MeicamTimeline", "audioClipVolume is null!");
                } else {
                    appendAudioClip.setVolumeGain(volumeGain.getLeftGain(), volumeGain.getRightGain());
                }
                appendAudioClip.copyAttachment(iAudioClip);
                appendAudioClip.setMuted(iAudioClip.isMuted());
                appendAudioClip.setDisplayName(iAudioClip.getDisplayName());
                appendAudioClip.setSpeed(meicamAudioClip.getSpeed(), meicamAudioClip.getKeepAudioPitch());
                appendAudioClip.setFadeInDuration(meicamAudioClip.getFadeInDuration());
                appendAudioClip.setFadeOutDuration(meicamAudioClip.getFadeOutDuration());
                position += appendAudioClip.getDuration();
            }
            // The whole timeline's audio fade out is set only when an Nvs timeline is bound.
            if (haveNvsAttach()) {
                this.mNvsTimeline.setAudioFadeOutDuration(1000000L);
            }
            return true;
        }
    }

    @Override
    public boolean syncAudioToVideo() {
        if (!this.mNeedCycleMusic) {
            Debugger.debug("MeicamTimeline", "syncAudioToVideo: needn't cycle music according to video track, just check duration");
            long duration = getDuration();
            for (MeicamAudioTrack meicamAudioTrack : this.mAudioTrackList) {
                // The loop runs backwards so that removing clip i does not shift the indices still
                // to be visited.
                for (int i = meicamAudioTrack.getClipCount() - 1; i >= 0; i--) {
                    IClip clip = meicamAudioTrack.getClip(i);
                    if (clip == null) {
                        continue;
                    }
                    if (clip.getInPoint() >= duration) {
                        meicamAudioTrack.removeClip(i, false);
                        i = meicamAudioTrack.getClipCount() - 1;
                    } else if (clip.getOutPoint() > duration) {
                        long trimOut = clip.getTrimOut();
                        // A clip that would be left shorter than 100000 is removed instead of
                        // trimmed. Example: with a duration of 5000000 and an in point of 4950000,
                        // only 50000 would remain, so the clip is dropped.
                        if (duration - clip.getInPoint() < 100000) {
                            meicamAudioTrack.removeClip(i, false);
                        } else {
                            // The trim out is cut back by the overhang past the timeline end.
                            // Example: an out point of 5300000 on a duration of 5000000 turns a
                            // trim out of 2000000 into 1700000.
                            clip.setTrimOutPoint(trimOut - (clip.getOutPoint() - duration), true);
                        }
                    }
                }
            }
            return true;
        }
        // Nvs audio tracks are cleared before new ones are appended and bound, so the rebuilt
        // clips land on fresh tracks.
        clearAudioTrack(this.mNvsTimeline);
        Iterator it = this.mAudioTrackList.iterator();
        while (it.hasNext()) {
            MeicamAudioTrack meicamAudioTrack = (MeicamAudioTrack) it.next();
            if (haveNvsAttach()) {
                NvsAudioTrack appendAudioTrack = this.mNvsTimeline.appendAudioTrack();
                if (appendAudioTrack == null) {
                    Debugger.e("MeicamTimeline", "nvsAudioTrack is null!");
                    return false;
                }
                meicamAudioTrack.bindNvsObject(appendAudioTrack);
            }
            List<IAudioClip> clipList = meicamAudioTrack.getClipList();
            if (clipList.size() == 0) {
                Debugger.e("MeicamTimeline", "There is no audioClip here!");
            } else {
                // Fades are read from the last clip before all clips are removed. They are later
                // applied only to the new last clip, not to every repeat.
                long fadeInDuration = clipList.get(clipList.size() - 1).getFadeInDuration();
                long fadeOutDuration = clipList.get(clipList.size() - 1).getFadeOutDuration();
                IAudioClip iAudioClip = clipList.get(0);
                AudioClipParams audioClipParams = new AudioClipParams(iAudioClip.getTrimIn(), iAudioClip.getTrimOut());
                audioClipParams.setFilePath(iAudioClip.getFilePath()).setFileName(iAudioClip.getResourceType()).setFilePath(iAudioClip.getMusicId()).setLabel(iAudioClip.getFileSystemPath());
                IAudioClip meicamAudioClip = new MeicamAudioClip(audioClipParams);
                // Attachments and narrator captions are copied onto the template before the clips
                // are removed, so every repeat can inherit them from the template.
                meicamAudioClip.copyAttachment(iAudioClip);
                meicamAudioClip.setNarratorCaptionList(iAudioClip.getNarratorCaptionList());
                if (!meicamAudioTrack.removeAllClips()) {
                    Debugger.e("MeicamTimeline", "removeAllClips error!");
                    return false;
                }
                long duration = getDuration();
                long audioDuration = meicamAudioClip.getDuration();
                long position = 0L;
                // Returning here leaves this track emptied and any later tracks in the list
                // unprocessed.
                if (duration < 500 || audioDuration < 1000) {
                    Debugger.e("MeicamTimeline", "Too small! maxVideoDuration = " + duration + " audioDuration = " + audioDuration);
                    return false;
                }
                while (position < duration) {
                    // Same shortening rule as in cycleMusicToTargetTrack. Example: a span of 3000
                    // on a duration of 7000 gives copies at 0, 3000 and 6000, and the last one is
                    // cut to 1000.
                    if (((double) ((meicamAudioClip.getTrimOut() - meicamAudioClip.getTrimIn()) + position)) >= ((double) duration)) {
                        audioClipParams.setTrimOut(meicamAudioClip.getTrimIn() + (duration - position));
                    }
                    IAudioClip appendAudioClip = meicamAudioTrack.appendAudioClip(audioClipParams);
                    if (appendAudioClip == null) {
                        Debugger.e("MeicamTimeline", "audioClip is null!");
                        return false;
                    }
                    appendAudioClip.setNarratorCaptionList(meicamAudioClip.getNarratorCaptionList());
                    appendAudioClip.copyAttachment(meicamAudioClip);
                    Volume volumeGain = meicamAudioClip.getVolumeGain();
                    if (volumeGain == null) {
                        Debugger.e("MeicamTimeline", "audioClipVolume is null!");
                    } else {
                        appendAudioClip.setVolumeGain(volumeGain.getLeftGain(), volumeGain.getRightGain());
                    }
                    appendAudioClip.setMuted(iAudioClip.isMuted());
                    // The track index comes from the model track's position in the list.
                    appendAudioClip.setTrackIndex(getTrackIndex(meicamAudioTrack));
                    appendAudioClip.setDisplayName(iAudioClip.getDisplayName());
                    appendAudioClip.setSpeed(meicamAudioClip.getSpeed(), meicamAudioClip.getKeepAudioPitch());
                    position += appendAudioClip.getDuration();
                    // Narrator audio is appended once and never repeated, even if it ends before
                    // the timeline does. If it is longer, it is still cut at the timeline end by
                    // the check above.
                    if (TextUtils.equals(meicamAudioClip.getResourceType(), "narrator")) {
                        Debugger.e("MeicamTimeline", "audio type is narrator, break");
                        break;
                    }
                }
                List<IAudioClip> newClipList = meicamAudioTrack.getClipList();
                if (!newClipList.isEmpty()) {
                    IAudioClip lastClip = newClipList.get(newClipList.size() - 1);
                    if (lastClip != null) {
                        lastClip.setFadeInDuration(fadeInDuration);
                        lastClip.setFadeOutDuration(fadeOutDuration);
                    }
                }
                if (haveNvsAttach()) {
                    this.mNvsTimeline.setAudioFadeOutDuration(1000000L);
                }
            }
        }
        return true;
    }

    /**
     * The out time is in + duration. The effect is attached to the Nvs timeline if one is bound;
     * otherwise only the model list holds it until a rebuild.
     */
    @Override
    public BaseVideoTimelineEffect appendEffect(long inTime, long duration, String name, int type) {
        MeicamTimelineEffect meicamTimelineEffect = new MeicamTimelineEffect(name, type);
        meicamTimelineEffect.setInTime(inTime);
        meicamTimelineEffect.setOutTime(inTime + duration);
        addEffectToNvsObject(meicamTimelineEffect);
        this.mEffectList.add(meicamTimelineEffect);
        return meicamTimelineEffect;
    }

    /**
     * Each entry is cast to MeicamTimelineEffect; appendEffect only adds that type. The model list
     * is cleared even when no Nvs timeline is bound.
     */
    public void clearTimelineEffects() {
        if (this.mNvsTimeline != null) {
            for (BaseVideoTimelineEffect baseVideoTimelineEffect : this.mEffectList) {
                this.mNvsTimeline.removeTimelineVideoFx(((MeicamTimelineEffect) baseVideoTimelineEffect).getNvsVideoFx());
            }
        }
        this.mEffectList.clear();
    }

    /**
     * Binds the effect to video track 0 and adds one custom timeline fx per renderer, all sharing
     * the effect's in and out times. Anything that is not a CustomEffect is only logged.
     */
    private void addCustomEffectListToNvs(BaseVideoFx baseVideoFx) {
        List<NvsCustomVideoFx.Renderer> rendererList;
        if (!(baseVideoFx instanceof CustomEffect)) {
            Debugger.e("MeicamTimeline", new StringBuilder("addEffectToNvsObject, meicamTimelineEffect is null:").append(baseVideoFx == null).toString());
            return;
        }
        CustomEffect customEffect = (CustomEffect) baseVideoFx;
        customEffect.setVideoTrack(getVideoTrack(0));
        // An AiCustomEffect supplies its own renderer list.
        if (baseVideoFx instanceof AiCustomEffect) {
            rendererList = ((AiCustomEffect) baseVideoFx).getRendererList();
        } else {
            rendererList = customEffect.getRendererList();
        }
        if (rendererList != null) {
            for (NvsCustomVideoFx.Renderer renderer : rendererList) {
                customEffect.addTimelineFx(this.mNvsTimeline.addCustomTimelineVideoFx(baseVideoFx.getInTime(), baseVideoFx.getOutTime() - baseVideoFx.getInTime(), renderer));
            }
        }
    }

    /**
     * Type 0 is packaged, 1 is builtin, and 2 is custom, using the first renderer of an
     * OpMergeEffect. Any other type leaves the handle null. The handle is always set, so an
     * unbound result is stored as null. When mNvsTimeline is null, nothing is attached.
     */
    private void addEffectToNvsObject(MeicamTimelineEffect meicamTimelineEffect) {
        if (meicamTimelineEffect == null) {
            Debugger.e("MeicamTimeline", "addEffectToNvsObject, meicamTimelineEffect is null");
        } else if (this.mNvsTimeline != null) {
            NvsTimelineVideoFx nvsTimelineVideoFx = null;
            switch (meicamTimelineEffect.getType()) {
                case 0:
                    nvsTimelineVideoFx = this.mNvsTimeline.addPackagedTimelineVideoFx(meicamTimelineEffect.getInTime(), meicamTimelineEffect.getOutTime() - meicamTimelineEffect.getInTime(), meicamTimelineEffect.getInstalledName());
                    break;
                case 1:
                    nvsTimelineVideoFx = this.mNvsTimeline.addBuiltinTimelineVideoFx(meicamTimelineEffect.getInTime(), meicamTimelineEffect.getOutTime() - meicamTimelineEffect.getInTime(), meicamTimelineEffect.getInstalledName());
                    break;
                case 2:
                    Debugger.debug("MeicamTimeline", "addEffectToNvsObject BaseVideoClipEffect.TYPE_CUSTOMER_FX");
                    List<NvsCustomVideoFx.Renderer> renderers = ((OpMergeEffect) meicamTimelineEffect).getRenderers();
                    if (renderers != null && renderers.size() > 0) {
                        nvsTimelineVideoFx = this.mNvsTimeline.addCustomTimelineVideoFx(meicamTimelineEffect.getInTime(), meicamTimelineEffect.getOutTime() - meicamTimelineEffect.getInTime(), renderers.get(0));
                        break;
                    } else {
                        nvsTimelineVideoFx = null;
                        break;
                    }
                default:
                    Debugger.e("MeicamTimeline", "appendEffect , type not found");
                    break;
            }
            meicamTimelineEffect.setNvsVideoFx(nvsTimelineVideoFx);
            // Every created fx gets a filter mask except the builtin "Transform 2D".
            if (!(nvsTimelineVideoFx == null || nvsTimelineVideoFx.getBuiltinTimelineVideoFxName().equals("Transform 2D"))) {
                nvsTimelineVideoFx.setFilterMask(true);
            }
            if (meicamTimelineEffect instanceof MeicamStickerEffect) {
                // Size and translation are scaled by the same factor. Example: a scale of 1.5
                // turns a width of 200 into 300 and transX 40 into 60.
                float originalScale = isOriginalAndNot1080P() ? getOriginalScale() : getResolutionScale();
                MeicamStickerEffect meicamStickerEffect = (MeicamStickerEffect) meicamTimelineEffect;
                meicamStickerEffect.setSize((int) (((float) meicamStickerEffect.getWidth()) * originalScale), (int) (((float) meicamStickerEffect.getHeight()) * originalScale));
                meicamStickerEffect.setTransition(meicamStickerEffect.getTransX() * originalScale, meicamStickerEffect.getTransY() * originalScale);
                meicamStickerEffect.syncPropertyToNvs(getWidth(), getHeight());
            }
        }
    }

    /**
     * Type 2 creates no Nvs fx. Only a MeicamTrackEffect receives the resulting handle.
     */
    private void addEffectToTrackNvsObject(int trackIndex, BaseVideoTrackEffect baseVideoTrackEffect) {
        if (baseVideoTrackEffect == null) {
            Debugger.e("MeicamTimeline", "addEffectToTrackNvsObject, meicamVideoTrackEffect is null");
        } else if (this.mNvsTimeline != null) {
            NvsVideoTrack videoTrackByIndex = this.mNvsTimeline.getVideoTrackByIndex(trackIndex);
            NvsTrackVideoFx nvsTrackVideoFx = null;
            switch (baseVideoTrackEffect.getType()) {
                case 0:
                    nvsTrackVideoFx = videoTrackByIndex.addPackagedTrackVideoFx(baseVideoTrackEffect.getInTime(), baseVideoTrackEffect.getOutTime() - baseVideoTrackEffect.getInTime(), baseVideoTrackEffect.getInstalledName());
                    break;
                case 1:
                    nvsTrackVideoFx = videoTrackByIndex.addBuiltinTrackVideoFx(baseVideoTrackEffect.getInTime(), baseVideoTrackEffect.getOutTime() - baseVideoTrackEffect.getInTime(), baseVideoTrackEffect.getInstalledName());
                    break;
                case 2:
                    break;
                default:
                    Debugger.e("MeicamTimeline", "appendEffect , type not found");
                    break;
            }
            if (baseVideoTrackEffect instanceof MeicamTrackEffect) {
                ((MeicamTrackEffect) baseVideoTrackEffect).setNvsVideoFx(nvsTrackVideoFx);
            }
        }
    }

    /**
     * Only builtin effects (type 1) are created here. Packaged and custom types are left unbound
     * with a null handle.
     */
    private void addFilterEffectToNvsObject(MeicamTimelineEffect meicamTimelineEffect) {
        if (meicamTimelineEffect == null) {
            Debugger.e("MeicamTimeline", "addFilterEffectToNvsObject, meicamTimelineEffect is null");
        } else if (this.mNvsTimeline != null) {
            NvsTimelineVideoFx nvsTimelineVideoFx = null;
            switch (meicamTimelineEffect.getType()) {
                case 0:
                case 2:
                    break;
                case 1:
                    nvsTimelineVideoFx = this.mNvsTimeline.addBuiltinTimelineVideoFx(meicamTimelineEffect.getInTime(), meicamTimelineEffect.getOutTime() - meicamTimelineEffect.getInTime(), meicamTimelineEffect.getInstalledName());
                    break;
                default:
                    Debugger.e("MeicamTimeline", "appendEffect , type not found");
                    break;
            }
            meicamTimelineEffect.setNvsVideoFx(nvsTimelineVideoFx);
            if (nvsTimelineVideoFx != null) {
                nvsTimelineVideoFx.setFilterMask(true);
            }
        }
    }

    private void addAnimatedStickerToNvsObject(MeicamAnimatedSticker meicamAnimatedSticker, float trackIndex) {
        if (meicamAnimatedSticker == null) {
            Debugger.e("MeicamTimeline", "addAnimatedStickerToNvsObject, animatedStickerEffect is null");
        } else if (this.mNvsTimeline != null) {
            meicamAnimatedSticker.setNvsAnimatedSticker(this.mNvsTimeline.addAnimatedSticker(meicamAnimatedSticker.getInTime(), meicamAnimatedSticker.getOutTime() - meicamAnimatedSticker.getInTime(), meicamAnimatedSticker.getInstalledName()));
            // The float track index is truncated to an int.
            meicamAnimatedSticker.setTrackIndex((int) trackIndex);
        }
    }

    /**
     * Order matters here. AI parameters are collected from every type 4 fx before any fx is added,
     * because each AiCustomEffect receives the whole list when it is added. The list is cleared
     * first so that repeated rebuilds do not duplicate entries. The filter is rebuilt last.
     */
    private boolean rebuildTimelineVideoFx(NvsTimeline nvsTimeline) {
        if (nvsTimeline == null) {
            Debugger.e("MeicamTimeline", "timeline is null!");
            return false;
        } else if (this.mNvsTimeline == null) {
            Debugger.e("MeicamTimeline", "rebuildVideoFx, timeline is null!");
            return false;
        } else {
            for (BaseVideoTimelineEffect baseVideoTimelineEffect : this.mEffectList) {
                addEffectToNvsObject((MeicamTimelineEffect) baseVideoTimelineEffect);
            }
            this.mTimeLineEffectParmList.clear();
            int size = this.mVideoFxList.size();
            for (int i = 0; i < size; i++) {
                BaseVideoFx baseVideoFx = this.mVideoFxList.get(i);
                if (baseVideoFx.getType() == 4) {
                    // The fx id is narrowed to int for the renderer parameter.
                    int fxId = (int) baseVideoFx.getFxId();
                    String effectName = baseVideoFx.getEffectName();
                    long inTime = this.mVideoFxList.get(i).getInTime();
                    long outTime = this.mVideoFxList.get(i).getOutTime();
                    PoseEffectRenderer.EffectParam effectParam = new PoseEffectRenderer.EffectParam();
                    Debugger.debug("MeicamTimeline", "rebuildTimelineVideoFx,aieffect id:" + fxId + ", inTime:" + inTime + ", outtime:" + outTime);
                    effectParam.id = fxId;
                    effectParam.inTime = inTime;
                    effectParam.outTime = outTime;
                    effectParam.name = effectName;
                    this.mTimeLineEffectParmList.add(effectParam);
                }
            }
            for (BaseVideoFx videoFx : this.mVideoFxList) {
                if (videoFx instanceof MeicamTimelineEffect) {
                    addEffectToNvsObject((MeicamTimelineEffect) videoFx);
                } else if (videoFx instanceof CustomEffect) {
                    if (videoFx instanceof AiCustomEffect) {
                        ((AiCustomEffect) videoFx).setEffectParamList(this.mTimeLineEffectParmList);
                    }
                    addCustomEffectListToNvs(videoFx);
                }
                // This is a separate check, not an else branch, so an fx that is also a track
                // effect is attached to its video track as well.
                if (videoFx instanceof BaseVideoTrackEffect) {
                    addEffectToTrackNvsObject(((BaseVideoTrackEffect) videoFx).getVideoTrackIndex(), (BaseVideoTrackEffect) videoFx);
                }
            }
            rebuildFilter();
            return true;
        }
    }

    /**
     * Only effects ending after the in point of track 0's tail clip are re-added. AiCustomEffect
     * is skipped, and so is anything that is not a CustomEffect.
     */
    @Override
    public void rebuildCustomVideoFx() {
        if (getVideoTrack(0) != null && getVideoTrack(0).getTailClip() != null) {
            long inPoint = getVideoTrack(0).getTailClip().getInPoint();
            for (BaseVideoFx baseVideoFx : this.mVideoFxList) {
                if (baseVideoFx.getOutTime() <= inPoint) {
                    Debugger.e("MeicamTimeline", "rebuildTailVideoFx, fx not at tail");
                } else if (!(baseVideoFx instanceof AiCustomEffect) && (baseVideoFx instanceof CustomEffect)) {
                    addCustomEffectListToNvs(baseVideoFx);
                }
            }
        }
    }

    /**
     * Only clips on video track 0 get a default background.
     */
    public void rebuildBackground() {
        if (this.mVideoTrackList != null && !this.mVideoTrackList.isEmpty()) {
            for (IVideoClip clip : this.mVideoTrackList.get(0).getClipList()) {
                setDefaultSourceBackground(clip);
            }
        }
    }

    /**
     * trackIndex and clipIndex must be valid indices into the model lists; neither is
     * range-checked before get().
     */
    public void rebuildVideoClip(Context context, int trackIndex, int clipIndex) {
        if (this.mVideoTrackList == null || this.mVideoTrackList.isEmpty()) {
            Debugger.e("MeicamTimeline", "rebuildVideoClip  mVideoTrackList.isEmpty");
            return;
        }
        MeicamVideoTrack meicamVideoTrack = this.mVideoTrackList.get(trackIndex);
        if (meicamVideoTrack.getClipList() == null || meicamVideoTrack.getClipList().isEmpty()) {
            Debugger.e("MeicamTimeline", "rebuildVideoClip  getClipList.isEmpty");
            return;
        }
        NvsVideoTrack nvsVideoTrack = meicamVideoTrack.getNvsVideoTrack();
        if (nvsVideoTrack == null) {
            Debugger.e("MeicamTimeline", "rebuildVideoClip  nvsVideoTrack.isEmpty");
            return;
        }
        MeicamVideoClip meicamVideoClip = (MeicamVideoClip) meicamVideoTrack.getClipList().get(clipIndex);
        // aspect ratio of the timeline, 0 while its size is unset
        float aspectRatio = 0.0F;
        // Width over height, for example 1080 / 1920 = 0.5625. It stays 0 while either side is
        // unset, which avoids division by zero.
        if (this.mHeight != 0 && this.mWidth != 0) {
            aspectRatio = (float) this.mWidth / this.mHeight;
        }
        // The Nvs clip is removed and inserted again at the same index, using the model path from
        // before any URI conversion. The converted path is written only to the model.
        nvsVideoTrack.removeClip(clipIndex, true);
        NvsVideoClip insertClip = nvsVideoTrack.insertClip(meicamVideoClip.getFilePath(), meicamVideoClip.getTrimIn(), meicamVideoClip.getTrimOut(), clipIndex);
        if (insertClip == null) {
            Debugger.e("MeicamTimeline", "rebuildVideoClip  nvsVideoClip.isEmpty");
            return;
        }
        String filePath = meicamVideoClip.getFilePath();
        if (AppUtil.getInstance().getAppGlobal().isUriPathEnabled()) {
            filePath = UriUtils.checkAndGetUriByFilePath(context, filePath, meicamVideoClip.getFileSystemPath());
        }
        // Both the file path and the source path are replaced, but only when the conversion
        // changed the path.
        if (!TextUtils.equals(filePath, meicamVideoClip.getFilePath())) {
            meicamVideoClip.setFilePath(filePath);
            meicamVideoClip.setSrcFilePath(filePath);
        }
        rebuildClip(aspectRatio, trackIndex, meicamVideoTrack, meicamVideoClip, insertClip);
    }
}
