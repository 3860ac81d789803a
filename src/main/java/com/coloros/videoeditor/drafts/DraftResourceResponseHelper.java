/*
 * Rewrites a draft timeline in place according to a resource-status response that lists forbidden
 * resource ids per category. applyForbiddenResources runs one helper per category. Captions keep
 * their place but have their style, font or in-animation reset. Stickers, video fxs, filters,
 * face-sticker effects, background effects and audio clips with a forbidden id are removed, and
 * template captions are dropped unconditionally. Most helpers iterate a copy of a timeline or clip
 * list so that removing items does not disturb the loop.
 */
package com.coloros.videoeditor.drafts;

import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.data.BaseSticker;
import com.coloros.videoeditor.engine.base.data.BaseVideoFx;
import com.coloros.videoeditor.engine.base.interfaces.IAudioClip;
import com.coloros.videoeditor.engine.base.interfaces.IAudioTrack;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseStoryBoardVideoClipEffect;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.resource.data.ResourceStatusResponseBeanV2;
import com.coloros.videoeditor.resource.manager.FilterManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Called to apply forbidden function on draft timeline.
 */
public class DraftResourceResponseHelper {
    /**
     * A null timeline or response makes this a no-op; each helper handles a null or empty id list
     * on its own, so categories absent from the response are skipped.
     */
    public static void applyForbiddenResources(ITimeline timeline,
                                               ResourceStatusResponseBeanV2 responseBean) {
        if (timeline == null || responseBean == null) {
            return;
        }
        resetForbiddenSubtitleStyles(timeline, responseBean);
        resetForbiddenFonts(timeline, responseBean);
        removeForbiddenDecals(timeline, responseBean);
        removeForbiddenSpecialEffects(timeline, responseBean);
        removeForbiddenBackgrounds(timeline, responseBean);
        removeForbiddenAudio(timeline, responseBean);
        removeForbiddenSubtitleAnimations(timeline, responseBean);
        removeForbiddenFilters(timeline, responseBean);
        removeForbiddenFaceStickers(timeline, responseBean);
        // Runs even when the response forbids nothing.
        removeTemplateCaptions(timeline);
    }

    private static void removeTemplateCaptions(ITimeline timeline) {
        // The copy keeps removeCaption from changing the list being iterated.
        List<BaseCaption> baseCaptions = new ArrayList<>(timeline.getCaptionList());
        for (BaseCaption caption : baseCaptions) {
            // Caption type 3 is removed whether or not anything in the response matches.
            if (caption.getCaptionType() == 3) {
                timeline.removeCaption(caption);
            }
        }
    }

    private static void resetForbiddenSubtitleStyles(ITimeline timeline,
                                                     ResourceStatusResponseBeanV2 responseBean) {
        final ArrayList<String> captionStyleList = responseBean.getForbidSubtitleIdList();
        if (captionStyleList != null && captionStyleList.size() > 0) {
            // The caption list is copied again for every forbidden style id; captions are only
            // edited here, so each pass sees the same captions.
            for (String subtitle : captionStyleList) {
                List<BaseCaption> captionList = new ArrayList<>();
                captionList.addAll(timeline.getCaptionList());
                if (captionList.size() > 0) {
                    for (BaseCaption cap : captionList) {
                        // Comparing from the forbidden id means a caption with a null style id
                        // simply does not match.
                        if (subtitle.equals(cap.getCaptionStyleId())) {
                            cap.setCaptionStyleId("defaultCaptionId");
                        }
                    }
                }
            }
        }
    }

    private static void resetForbiddenFonts(ITimeline timeline,
                                            ResourceStatusResponseBeanV2 responseBean) {
        final ArrayList<Integer> fontList = responseBean.getForbidFontIdList();
        if (fontList != null && fontList.size() > 0) {
            for (Integer font : fontList) {
                List<BaseCaption> captionList = new ArrayList<>();
                captionList.addAll(timeline.getCaptionList());
                if (captionList.size() > 0) {
                    for (BaseCaption cap : captionList) {
                        // Captions from an AI template keep their font.
                        if (cap.isFromAiTemplate()) {
                            continue;
                        }
                        // Ids are compared as text: forbidden font 12 matches a caption whose font
                        // ID is the string "12".
                        if (String.valueOf(font).equals(cap.getFontID())) {
                            // reset
                            cap.setFontID("-1");
                            cap.setFontFamily("");
                            cap.setFontPath("");
                        }
                    }
                }
            }
        }
    }

    private static void removeForbiddenSubtitleAnimations(ITimeline timeline,
                                                          ResourceStatusResponseBeanV2 responseBean) {
        // Only in-animations are cleared. For each forbidden id, every caption using it is reset.
        final ArrayList<Integer> forbidSubtitleAnimationIds = responseBean.getForbidSubtitleAnimationIdList();
        if (forbidSubtitleAnimationIds == null || forbidSubtitleAnimationIds.size() <= 0) {
            return;
        }
        // The live list is used without a copy because this method only edits captions and never
        // removes them.
        List<BaseCaption> baseCaptions = timeline.getCaptionList();
        if (baseCaptions == null) {
            return;
        }
        for (Integer animationId : forbidSubtitleAnimationIds) {
            for (BaseCaption baseCaption : baseCaptions) {
                if (baseCaption.getInAnimationId() == animationId) {
                    // Id, duration and package id are cleared together, leaving the caption with
                    // no in-animation.
                    baseCaption.setInAnimationId(-1);
                    baseCaption.setInAnimationDuration(0);
                    baseCaption.setInAnimationPackageId(null);
                }
            }
        }
    }

    private static void removeForbiddenDecals(ITimeline timeline,
                                              ResourceStatusResponseBeanV2 responseBean) {
        final ArrayList<Integer> decalsList = responseBean.getForbidDecalIdList();
        if (decalsList != null && decalsList.size() > 0) {
            for (Integer decal : decalsList) {
                List<BaseSticker> stickerList = new ArrayList<>();
                stickerList.addAll(timeline.getAnimatedStickers());
                if (stickerList.size() > 0) {
                    for (BaseSticker sticker : stickerList) {
                        // Stickers from an AI template are kept even when their id is forbidden.
                        if (sticker.isFromAiTemplate()) {
                            continue;
                        }
                        if (sticker.getStickerId() == decal) {
                            timeline.removeAnimatedSticker(sticker);
                        }
                    }
                }
            }
        }

    }

    private static void removeForbiddenSpecialEffects(ITimeline timeline,
                                                      ResourceStatusResponseBeanV2 responseBean) {
        final ArrayList<Integer> specialEffectList = responseBean.getForbidSpecialEffectIdList();
        if (specialEffectList != null && specialEffectList.size() > 0) {
            for (Integer specialEffect : specialEffectList) {
                List<BaseVideoFx> videoFxList = new ArrayList<>();
                // Copied per forbidden id so that removeVideoFx cannot change the list while it is
                // iterated.
                videoFxList.addAll(timeline.getVideoFxs());
                if (videoFxList.size() > 0) {
                    for (BaseVideoFx fx : videoFxList) {
                        // Unlike decals, video fxs have no AI-template exemption; every fx whose
                        // id matches is removed.
                        if (fx.getFxId() == specialEffect) {
                            timeline.removeVideoFx(fx);
                        }
                    }
                }
            }
        }
    }

    private static void removeForbiddenFaceStickers(ITimeline timeline,
                                                    ResourceStatusResponseBeanV2 responseBean) {
        final ArrayList<Integer> faceStickerList = responseBean.getForbidFaceStickerList();
        if (faceStickerList == null || faceStickerList.size() <= 0) {
            return;
        }
        // Only the first video track is scanned for face stickers.
        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        final List<IVideoClip> videoClips = videoTrack.getClipList();
        if (videoClips == null || videoClips.size() <= 0) {
            return;
        }
        for (int index = 0; index < videoClips.size(); index++) {
            List<BaseVideoClipEffect> effects = videoClips.get(index).getEffectList();
            if (effects == null || effects.isEmpty()) {
                continue;
            }
            // The copy keeps removeEffect on the clip from disturbing this loop.
            List<BaseVideoClipEffect> effectList = new ArrayList<>();
            effectList.addAll(effects);
            for (BaseVideoClipEffect effect : effectList) {
                if (effect == null) {
                    continue;
                }
                // Effect type 7 marks a face sticker here, and contains matches ids by value; the
                // clip is fetched again through the track at the same index to remove the effect.
                if (effect.getEffectType() == 7 && faceStickerList.contains(effect.getEffectId())) {
                    ((IVideoClip) videoTrack.getClip(index)).removeEffect(effect);
                }
            }
        }
    }

    /**
     * For each forbidden filter id, first removes matching timeline filter fxs, then scans every
     * clip on every video track for type-3 filter effects with the same id.
     */
    private static void removeForbiddenFilters(ITimeline timeline,
                                               ResourceStatusResponseBeanV2 responseBean) {
        if (responseBean.getForbidFilterIdList() != null) {
            for (Integer filterId : responseBean.getForbidFilterIdList()) {
                // Skipping null ids also keeps the later == comparisons, which unbox filterId at
                // least against the int effectId, from throwing.
                if (filterId == null) {
                    continue;
                }
                // Re-read for each filter id, since the previous id may already have removed
                // entries.
                List<BaseVideoFx> filterVideoFxs = timeline.getFilterVideoFxs();
                List<BaseVideoFx> videoFxList = new ArrayList<>();
                videoFxList.addAll(filterVideoFxs);
                for (BaseVideoFx fx : videoFxList) {
                    if (fx == null) {
                        continue;
                    }
                    if (fx.getFxId() == filterId) {
                        timeline.removeFilterVideoFx(fx);
                    }
                }

                // Unlike face stickers and backgrounds, filters are searched on every video track.
                for (int index = 0; index < timeline.getVideoTrackCount(); index++) {
                    IVideoTrack videoTrack = timeline.getVideoTrack(index);
                    final List<IVideoClip> videoClips = videoTrack.getClipList();
                    if (videoClips == null || videoClips.size() <= 0) {
                        continue;
                    }
                    for (int videoIndex = 0; videoIndex < videoClips.size(); videoIndex++) {
                        List<BaseVideoClipEffect> effects = videoClips.get(videoIndex).getEffectList();
                        if (effects == null || effects.isEmpty()) {
                            continue;
                        }
                        List<BaseVideoClipEffect> effectList = new ArrayList<>();
                        effectList.addAll(effects);
                        for (BaseVideoClipEffect effect : effectList) {
                            if (effect == null) {
                                continue;
                            }
                            if (effect.getEffectType() == 3) {
                                int effectId = effect.getEffectId();
                                String dataIdPath = effect.getStringValue("Data File Path");
                                // Effects stored without a positive id are resolved through their
                                // data file path; for example, id 0 with a path that FilterManager
                                // maps to 42 is removed when 42 is forbidden.
                                if (effectId <= 0 && !TextUtil.isEmpty(dataIdPath)) {
                                    effectId = FilterManager.getInstance().getFilterIdByPath(dataIdPath);
                                }
                                if (effectId == filterId) {
                                    ((IVideoClip) videoTrack.getClip(videoIndex)).removeEffect(effect);
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    private static void removeForbiddenBackgrounds(ITimeline timeline,
                                                   ResourceStatusResponseBeanV2 responseBean) {
        // Forbidden background ids and animation ids are merged, so an id from either list is
        // checked against both type-1 storyboard effects and type-0 clip effects.
        ArrayList<Integer> totalBackgroundResList = new ArrayList<>();

        if (responseBean.getForbidBackgroundResIdList() != null) {
            totalBackgroundResList.addAll(responseBean.getForbidBackgroundResIdList());
        }
        if (responseBean.getForbidAnimationIdList() != null) {
            totalBackgroundResList.addAll(responseBean.getForbidAnimationIdList());
        }

        if (totalBackgroundResList.size() > 0) {
            for (Integer bgId : totalBackgroundResList) {
                if (bgId == null) {
                    continue;
                }

                // Only the first video track is scanned; with no tracks, every id is skipped.
                if (timeline.getVideoTrackList() == null || timeline.getVideoTrackList().size() <= 0) {
                    continue;
                }

                IVideoTrack videoTrack = timeline.getVideoTrackList().get(0);
                final List<IVideoClip> videoClips = videoTrack.getClipList();
                if (videoClips == null || videoClips.size() <= 0) {
                    continue;
                }

                for (int index = 0; index < videoClips.size(); index++) {
                    List<BaseVideoClipEffect> effects = videoClips.get(index).getEffectList();
                    if (effects == null || effects.isEmpty()) {
                        continue;
                    }
                    // Iterating a copy keeps the removal below from affecting the loop.
                    for (BaseVideoClipEffect effect : new ArrayList<>(effects)) {
                        if (effect == null) {
                            continue;
                        }
                        if (effect.getEffectType() == 1) {
                            // On each pass, every type-1 storyboard effect is pointed at the color
                            // background asset; only the reset of the effect id to 0 depends on a
                            // match.
                            if (effect instanceof BaseStoryBoardVideoClipEffect) {
                                effect.setStringValue("Resource Dir", "assets:/bg/color");
                                if (effect.getEffectId() == bgId) {
                                    effect.setEffectId(0);
                                }
                                BaseStoryBoardVideoClipEffect storyBoardVideoClipEffect = (BaseStoryBoardVideoClipEffect) effect;
                                storyBoardVideoClipEffect.setSubType(1);
                                storyBoardVideoClipEffect.setDirPath("assets:/bg/color");
                                storyBoardVideoClipEffect.setSourceFileName("5.png");
                                storyBoardVideoClipEffect.setIndex(4);
                            }
                        } else if (effect.getEffectType() == 0) {
                            // A type-0 effect with the forbidden id is removed through the clip
                            // fetched from the track at the same index.
                            if (effect.getEffectId() == bgId) {
                                ((IVideoClip) videoTrack.getClip(index)).removeEffect(effect);
                            }
                        }
                    }
                }

            }
        }
    }

    private static void removeForbiddenAudio(ITimeline timeline,
                                             ResourceStatusResponseBeanV2 responseBean) {
        final ArrayList<Integer> forbidSongIdList = responseBean.getForbidSongIdList();
        final ArrayList<Integer> forbidSoundEffectIdList = responseBean.getForbidSoundEffectIdList();
        // Song and sound-effect ids share one list, and each id is matched against the music id of
        // every clip on every audio track.
        final ArrayList<Integer> totalAudioResIdList = new ArrayList<>();
        if (forbidSongIdList != null) {
            totalAudioResIdList.addAll(forbidSongIdList);
        }
        if (forbidSoundEffectIdList != null) {
            totalAudioResIdList.addAll(forbidSoundEffectIdList);
        }

        if (totalAudioResIdList.size() > 0) {
            for (Integer resId : totalAudioResIdList) {
                // Tracks are re-read for every id, so earlier removals are reflected.
                List<? extends IAudioTrack> audioTrackList = timeline.getAudioTrackList();
                if (audioTrackList != null && audioTrackList.size() > 0) {
                    for (int index = 0; index < audioTrackList.size(); index++) {
                        IAudioTrack audioTrack = audioTrackList.get(index);
                        final List<IAudioClip> audioClipList = audioTrack.getClipList();
                        if (audioClipList != null) {
                            for (IAudioClip audioClip : audioClipList) {
                                if (audioClip.getMusicId() == resId) {
                                    // The clip is removed by its own clip index, not by its
                                    // position in this loop.
                                    audioTrack.removeClip(audioClip.getClipIndex(), false);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
