/*
 * Checks whether the resources a saved draft uses are still available from the server, downloads
 * and installs replacements, and migrates old caption styles to new ones. checkResourceStatus
 * walks the draft's timeline to build one ResourceStatusRequestV2. It sends the request through
 * MainModuleRepository on an IO thread and reports needDownload, needInstall and needReplace to
 * the check listener on the main thread. downloadResources runs the tactics registered in init,
 * installing each fetched file into the timeline and replacing resources once a tactic's files
 * have all been handled. updateCaptions asks for new subtitle and font styles for the captions'
 * style ids, downloads them through MyFileDownloadListener and hands the resulting id maps to the
 * caption listener, while reset and clearResources cancel work and drop listeners.
 */
package com.coloros.videoeditor.drafts.provider;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.File;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.PhoneUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.oversea.main.pojo.SubtitleVO;
import com.coloros.videoeditor.drafts._api.IDraftResourceProvider;
import com.coloros.videoeditor.drafts.entity.DraftNewCaptionInfo;
import com.coloros.videoeditor.drafts.tactics.BaseDraftResourceTactics;
import com.coloros.videoeditor.drafts.tactics.FilterTactics;
import com.coloros.videoeditor.editor.pojo.ICheckResourceStatusListener;
import com.coloros.videoeditor.editor.pojo.IDraftResourceDownloadListener;
import com.coloros.videoeditor.editor.pojo.IUpdateCaptionListener;
import com.coloros.videoeditor.editor.pojo.TemplateDraftInfo;
import com.coloros.videoeditor.editor.pojo.drafs.BaseWorksOrDraftEntity;
import com.coloros.videoeditor.editor.pojo.drafs.DraftInfo;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.data.BaseSticker;
import com.coloros.videoeditor.engine.base.data.BaseVideoFx;
import com.coloros.videoeditor.engine.base.interfaces.IAssetProcessListener;
import com.coloros.videoeditor.engine.base.interfaces.IAudioClip;
import com.coloros.videoeditor.engine.base.interfaces.IAudioTrack;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.music.data.base.CaptionStyleConfig;
import com.coloros.videoeditor.repository.MainModuleRepository;
import com.coloros.videoeditor.resource.data.NewSubtitleResponseBean;
import com.coloros.videoeditor.resource.data.ResourceStatusResponseBeanV2;
import com.coloros.videoeditor.resource.data.report.ResourceStatusRequestV2;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.resource.manager.CaptionStyleManager;
import com.coloros.videoeditor.resource.manager.DownloadManager;
import com.coloros.videoeditor.resource.manager.FilterManager;
import com.coloros.videoeditor.resource.room.entity.CaptionStyleEntity;
import com.coloros.videoeditor.resource.room.entity.TemplateEntity;
import com.coloros.videoeditor.resource.room.helper.MusicTableHelper;
import com.coloros.videoeditor.resource.room.helper.TemplateTableHelper;
import com.coloros.videoeditor.util.CaptionUtils;
import com.google.gson.reflect.TypeToken;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds one pending request disposable and one listener of each kind, so each new call overwrites
 * whatever the previous call of the same kind stored.
 */
public class DraftResourceProvider implements IDraftResourceProvider {
    private static final String TAG = "DraftResourceProvider";
    /**
     * Subscription of the latest server query, either the resource status check or the new
     * subtitle lookup; reset disposes it so a late response no longer reaches its consumers.
     */
    private Disposable requestDisposable;
    /**
     * Cleared at the start of every check, so after a call it holds at most the one request built
     * by that call.
     */
    private ArrayList<ResourceStatusRequestV2> statusRequests = new ArrayList<>();
    private ICheckResourceStatusListener checkListener;
    private IUpdateCaptionListener captionListener;
    private IDraftResourceDownloadListener downloadListener;
    /**
     * 正在下载的资源在本地的路径
     */
    private String currentCaptionPath = null;
    /**
     * Number of resources of the current tactic that have reached onErrorMessage; it is compared
     * with the tactic's resource count to detect that every file has been handled.
     */
    private int activeDownloadCount = 0;
    /**
     * Local paths of downloads that reported onComplete; being copy-on-write, reset can remove
     * entries while iterating over them without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<String> downloadingPaths = new CopyOnWriteArrayList<>();
    /**
     * Tactics keyed by name; the LinkedHashMap keeps iteration in registration order, which is the
     * order both the status check and downloadResources visit them.
     */
    private HashMap<String, BaseDraftResourceTactics<?>> downloadTactics = new LinkedHashMap<>();
    /**
     * Style ids of the captions being migrated, in caption order with duplicates kept; index i
     * lines up with the i-th entries of the new subtitle response.
     */
    private ArrayList<String> captionStyleIds = new ArrayList<>();
    /**
     * Maps an old caption style id to the subtitle id of its replacement style from the response.
     */
    private Map<String, String> subtitleIdMap = new HashMap<>();
    /**
     * Maps an old caption style id to the id of the replacement font entity.
     */
    private Map<String, Integer> fontIdMap = new HashMap<>();
    /**
     * Maps a font entity id to its local font file path; the value is an empty string until that
     * font's download finishes, and stays empty if no font file is found.
     */
    private Map<Integer, String> fontEntityIdMap = new HashMap<>();

    @Override
    public void init(Context context) {
        // Only the filter tactic is registered, so downloadResources and the needReplace check in
        // queryResourceStatus deal only with filter resources.
        downloadTactics.put("filter", new FilterTactics());
    }

    @Override
    public void checkResourceStatus(int order, DraftInfo draftInfo, ITimeline iTimeline, ICheckResourceStatusListener checkListener) {
        // The listener is stored before any validation so the failures below can be reported to
        // it.
        this.checkListener = checkListener;
        // Clearing here means a repeated check sends only this call's request, never one left from
        // an earlier call.
        statusRequests.clear();
        ResourceStatusRequestV2 request = new ResourceStatusRequestV2();
        request.setDraftsOrder(order);
        // With no listener there is no one to report to, so nothing is queried and no failure is
        // signalled.
        if (this.checkListener == null) {
            return;
        }
        // A null timeline or draft is reported as a failure with a fixed message, and no request
        // is queued.
        if (iTimeline == null) {
            this.checkListener.onCheckFailed("iTimeline is null");
            return;
        }
        if (draftInfo == null) {
            this.checkListener.onCheckFailed("info is null");
            return;
        }
        if (draftInfo.getEntity() instanceof BaseWorksOrDraftEntity) {
            BaseWorksOrDraftEntity baseWorksOrDraftEntity = draftInfo.getEntity();
            // Draft types 1 and 4 report only the template, their filters and the entry channel;
            // the template id is sent only when that template is absent from the local template
            // table, otherwise null is set.
            if (baseWorksOrDraftEntity.getDraftType() == 1 || baseWorksOrDraftEntity.getDraftType() == 4) {
                request.setTemplateId(validateTemplateId(iTimeline.getTemplateId()));
                request.setFilterIdList(collectFilterIds(iTimeline));
                int getAiTemplateEnterType = baseWorksOrDraftEntity.getAiTemplateEnterType();
                //未赋值时默认使用渠道2
                if (getAiTemplateEnterType == 0) {
                    request.setSourceChannel(2);
                } else {
                    request.setSourceChannel(getAiTemplateEnterType);
                }
                Debugger.logDebug(TAG, "checkResourceStatus getAiTemplateEnterType:" + getAiTemplateEnterType);
            } else if (baseWorksOrDraftEntity.getDraftType() == 2) {
                request.setFeedId(getFeedId(draftInfo));
            } else {
                request.setDecalIdList(collectDecalIds(iTimeline.getAnimatedStickers()));
                if (baseWorksOrDraftEntity.getCaptionVersion() != 0) {
                    setCaptionIds(request, iTimeline.getCaptionList());
                }
                request.setSpecialEffectIdList(collectSpecialEffectIds(iTimeline.getVideoFxs()));
                setVideoEffectIds(request, iTimeline.getVideoTrackList());
                request.setFilterIdList(collectFilterIds(iTimeline));
                setAudioIds(request, iTimeline.getAudioTrackList());
                request.setSubtitleAnimationIdList(collectInAnimationIds(iTimeline.getCaptionList()));
                request.setFaceStickerList(collectFaceStickerIds(iTimeline));
            }
            // The request is queued only after every check has passed; queryResourceStatus answers
            // asynchronously through the listener.
            statusRequests.add(request);
            queryResourceStatus(statusRequests, draftInfo);
        } else {
            // Entities that are not BaseWorksOrDraftEntity end the check with an empty failure
            // message.
            this.checkListener.onCheckFailed("");
        }
    }

    /**
     * Gathers positive filter ids without duplicates, first from the timeline-level filter
     * effects, then from clip effects of type 3 on every video track, so a filter used in both
     * places appears once in first-seen order.
     */
    private ArrayList<Integer> collectFilterIds(ITimeline iTimeline) {
        ArrayList<Integer> filterList = new ArrayList<>();
        //时间线中的滤镜资源
        List<BaseVideoFx> filterVideoFxs = iTimeline.getFilterVideoFxs();
        if (filterVideoFxs != null && !filterVideoFxs.isEmpty()) {
            for (BaseVideoFx baseVideoFx : filterVideoFxs) {
                // The fx id is narrowed to int; ids of zero or below are treated as no filter and
                // skipped.
                int filterId = (int) baseVideoFx.getFxId();
                if (filterId > 0 && !filterList.contains(filterId)) {
                    filterList.add(filterId);
                }
            }
        }
        //片段中的滤镜资源
        for (int index = 0; index < iTimeline.getVideoTrackCount(); index++) {
            List<IVideoClip> clips = iTimeline.getVideoTrack(index).getClipList();
            if (clips != null && clips.size() > 0) {
                for (int i = 0; i < clips.size(); i++) {
                    List<BaseVideoClipEffect> effectList = clips.get(i).getEffectList();
                    if (effectList == null || effectList.isEmpty()) {
                        continue;
                    }
                    for (BaseVideoClipEffect effect : effectList) {
                        if (effect == null || effect.getEffectType() != 3) {
                            continue;
                        }
                        int filterId = effect.getEffectId();
                        String path = effect.getStringValue("Data File Path");
                        // A clip filter without a positive id is resolved by its data file path
                        // through FilterManager; if that lookup also gives no positive id, the
                        // filter is left out. For example effect ids 5, 0 (path mapping to 8) and
                        // 5 again give [5, 8].
                        if (filterId <= 0 && !TextUtil.isEmpty(path)) {
                            filterId = FilterManager.getInstance().getFilterIdByPath(path);
                        }
                        if (filterId > 0 && !filterList.contains(filterId)) {
                            filterList.add(filterId);
                        }
                    }
                }
            }
        }
        return filterList;
    }

    /**
     * Returns null rather than an empty list when there are no stickers, and keeps one entry per
     * sticker, duplicates included, each sticker id narrowed to int.
     */
    private ArrayList<Integer> collectDecalIds(List<BaseSticker> animatedStickerList) {
        ArrayList<Integer> decalIds = null;
        if (animatedStickerList != null && animatedStickerList.size() > 0) {
            decalIds = new ArrayList<>();
            for (int index = 0; index < animatedStickerList.size(); index++) {
                decalIds.add((int) animatedStickerList.get(index).getStickerId());
            }
        }
        return decalIds;
    }

    @Override
    public void updateCaptions(List<BaseCaption> captionList, IUpdateCaptionListener captionListener) {
        reset();
        this.captionListener = captionListener;
        if (captionList == null || captionList.size() <= 0) {
            return;
        }
        // Clearing happens after the empty-list return, so an empty call leaves the maps from the
        // previous update in place.
        captionStyleIds.clear();
        subtitleIdMap.clear();
        fontIdMap.clear();
        fontEntityIdMap.clear();
        for (BaseCaption caption : captionList) {
            String captionStyleId = caption.getCaptionStyleId();
            // Empty ids and the default caption id are skipped and not sent; duplicates are kept
            // so positions keep matching the styled captions in order.
            if (!(TextUtil.isEmpty(captionStyleId)
                    || captionStyleId.equals("defaultCaptionId"))) {
                captionStyleIds.add(captionStyleId);
                new DraftNewCaptionInfo().setText(captionStyleId);
            }
        }
        // When every caption was skipped, queryNewSubtitles answers at once with the just-cleared
        // maps.
        queryNewSubtitles(captionStyleIds);
    }

    /**
     * Sets subtitle and font id lists on the request, both null when there are no captions;
     * neither list is de-duplicated.
     */
    private void setCaptionIds(ResourceStatusRequestV2 request, List<BaseCaption> captionList) {
        ArrayList<String> subtitleIdList = null;
        ArrayList<Integer> fontIdList = null;
        if (captionList != null && captionList.size() > 0) {
            subtitleIdList = new ArrayList<>();
            fontIdList = new ArrayList<>();
            for (int index = 0; index < captionList.size(); index++) {
                BaseCaption caption = captionList.get(index);
                String captionStyleId = caption.getCaptionStyleId();
                Integer fontId = -1;
                // The font id is stored on the caption as a string; a value such as "12" gives 12,
                // while a non-numeric value is logged and leaves -1, which the check below drops
                // together with zero.
                String fontID = caption.getFontID();
                if (!TextUtil.isEmpty(fontID)) {
                    try {
                        fontId = Integer.valueOf(fontID);
                    } catch (Exception e) {
                        Debugger.logError(TAG, e.getMessage());
                    }
                }
                if (!(TextUtil.isEmpty(captionStyleId)
                        || captionStyleId.equals("defaultCaptionId"))) {
                    subtitleIdList.add(captionStyleId);
                }
                if (fontId > 0) {
                    fontIdList.add(fontId);
                }
            }
        }
        request.setSubtitleIdList(subtitleIdList);
        request.setFontIdList(fontIdList);
    }

    /**
     * Keeps the in-animation id of each caption whose id is not -1 and whose package id is
     * non-empty; ids repeat when captions share an animation, and an empty list is returned rather
     * than null.
     */
    private ArrayList<Integer> collectInAnimationIds(List<BaseCaption> captionList) {
        ArrayList<Integer> animationIdList = new ArrayList<>();
        if (captionList != null && captionList.size() > 0) {
            for (BaseCaption caption : captionList) {
                if (caption.getInAnimationId() != -1
                        && !TextUtils.isEmpty(caption.getInAnimationPackageId())) {
                    animationIdList.add(caption.getInAnimationId());
                }
            }
        }
        return animationIdList;
    }


    /**
     * Collects distinct positive ids of clip effects of type 7 across all video tracks, in
     * first-seen order; unlike the decal list it is never null.
     */
    private ArrayList<Integer> collectFaceStickerIds(ITimeline iTimeline) {
        ArrayList<Integer> faceIdList = new ArrayList<>();
        for (int i = 0; i < iTimeline.getVideoTrackCount(); i++) {
            List<IVideoClip> clips = iTimeline.getVideoTrack(i).getClipList();
            if (clips != null && clips.size() > 0) {
                for (int clipIndex = 0; clipIndex < clips.size(); clipIndex++) {
                    List<BaseVideoClipEffect> effectList = clips.get(clipIndex).getEffectList();
                    if (effectList == null || effectList.isEmpty()) {
                        continue;
                    }
                    for (BaseVideoClipEffect effect : effectList) {
                        if (effect == null || effect.getEffectType() != 7) {
                            continue;
                        }
                        int faceStickerId = effect.getEffectId();
                        if (faceStickerId > 0 && !faceIdList.contains(faceStickerId)) {
                            faceIdList.add(faceStickerId);
                        }
                    }
                }
            }
        }
        return faceIdList;
    }

    /**
     * Like collectDecalIds, returns null for no effects and otherwise one int-narrowed id per
     * timeline video fx, duplicates kept.
     */
    private ArrayList<Integer> collectSpecialEffectIds(List<BaseVideoFx> videoFxList) {
        ArrayList<Integer> specialEffectIds = null;
        if (videoFxList != null && videoFxList.size() > 0) {
            specialEffectIds = new ArrayList<>();
            for (int index = 0; index < videoFxList.size(); index++) {
                specialEffectIds.add((int) videoFxList.get(index).getFxId());
            }
        }
        return specialEffectIds;
    }

    /**
     * Only the first video track is scanned: effects of type 1 with a positive id go to the
     * background list and type 0 to the in/out animation list, without de-duplication. Each list
     * is set on the request only when non-empty, otherwise that field is left unset here.
     */
    private void setVideoEffectIds(ResourceStatusRequestV2 request, List<? extends IVideoTrack> videoTrackList) {
        if (videoTrackList != null && videoTrackList.size() > 0) {
            ArrayList<Integer> backgroundIds = new ArrayList<>();
            ArrayList<Integer> inOutResIds = new ArrayList<>();
            List<IVideoClip> clips = videoTrackList.get(0).getClipList();
            if (clips != null && clips.size() > 0) {
                for (int i = 0; i < clips.size(); i++) {
                    List<BaseVideoClipEffect> globalEffects = clips.get(i).getEffectList();
                    if (globalEffects == null || globalEffects.isEmpty()) {
                        continue;
                    }
                    for (int effectIndex = 0; effectIndex < globalEffects.size(); effectIndex++) {
                        BaseVideoClipEffect globalEffect = globalEffects.get(effectIndex);
                        if (globalEffect.getEffectType() == 1 && globalEffect.getEffectId() > 0) {
                            backgroundIds.add(globalEffect.getEffectId());
                        } else if (globalEffect.getEffectType() == 0 && globalEffect.getEffectId() > 0) {
                            inOutResIds.add(globalEffect.getEffectId());
                        }
                    }
                }
            }
            if (backgroundIds.size() > 0) {
                request.setBackgroundResIdList(backgroundIds);
            }
            if (inOutResIds.size() > 0) {
                request.setAnimationIdList(inOutResIds);
            }

        }
    }

    /**
     * Walks every clip of every audio track and keeps music ids that are positive and not built in
     * according to MusicTableHelper; "narrator" clips go to the sound effect list, "music" clips
     * to the song list, and any other resource type is dropped.
     */
    private void setAudioIds(ResourceStatusRequestV2 request, List<? extends IAudioTrack> audioTrackList) {
        if (audioTrackList != null && audioTrackList.size() > 0) {
            ArrayList<Integer> musicList = new ArrayList<>();
            ArrayList<Integer> rhythmList = new ArrayList<>();
            for (int i = 0; i < audioTrackList.size(); i++) {
                List<IAudioClip> audioClipList = audioTrackList.get(i).getClipList();
                if (audioClipList != null) {
                    for (int clipIndex = 0; clipIndex < audioClipList.size(); clipIndex++) {
                        IAudioClip audioClip = audioClipList.get(clipIndex);
                        int musicId = audioClip.getMusicId();
                        boolean isBuiltInMusic = MusicTableHelper.getInstance().isBuiltIn(musicId);
                        // For example clips with id 0, id 7 as music and id 9 as a built-in
                        // narrator give songs [7] and no sound effect list at all.
                        if (!(musicId <= 0 || isBuiltInMusic)) {
                            if ("narrator".equals(audioClip.getResourceType())) {
                                rhythmList.add(audioClip.getMusicId());
                            } else if ("music".equals(audioClip.getResourceType())) {
                                musicList.add(audioClip.getMusicId());
                            }
                        }
                    }
                }
            }
            if (musicList.size() > 0) {
                request.setSongIdList(musicList);
            }
            if (rhythmList.size() > 0) {
                request.setSoundEffectIdList(rhythmList);
            }

        }
    }

    /**
     * Returns the id only when the template is missing locally, so the server is asked about it;
     * an installed template gives null and is not checked.
     */
    private Integer validateTemplateId(Integer templateId) {
        if (!isTemplateInstalled(templateId)) {
            return templateId;
        } else {
            return null;
        }
    }

    /**
     * Reads the feed id from the entity's template draft JSON for draft type 2; returns null when
     * any piece is missing or when a file named after the feed id exists under the same_template/
     * assets.
     */
    private String getFeedId(DraftInfo draftInfo) {
        if (draftInfo.getEntity() == null || !(draftInfo.getEntity() instanceof BaseWorksOrDraftEntity)) {
            Debugger.logError(TAG, "getFeedIdProcess  ProjectEntity is null or is not BaseWorksOrDraftEntity");
        } else {
            BaseWorksOrDraftEntity worksOrDraftEntity = draftInfo.getEntity();
            if (worksOrDraftEntity.getDraftType() == 2) {
                String aiTemplateIdJson = worksOrDraftEntity.getTemplateDraftInfo();
                if (!TextUtil.isEmpty(aiTemplateIdJson)) {
                    TemplateDraftInfo templateDraftInfo = JsonUtil.fromJson(aiTemplateIdJson, TemplateDraftInfo.class);
                    if (templateDraftInfo != null && !TextUtil.isEmpty(templateDraftInfo.getFeedId())) {
                        boolean is = FileUtil.hasAssetFile("same_template/", String.valueOf(templateDraftInfo.getFeedId()));
                        if (is) {
                            return null;
                        } else {
                            return templateDraftInfo.getFeedId();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Sends the queued request and, on the main thread, turns the response into three flags for
     * the check listener. Only the first response element is read; a null or empty response leaves
     * the server flags false and passes null as the response.
     */
    private void queryResourceStatus(final ArrayList<ResourceStatusRequestV2> list, final DraftInfo draftInfo) {
        Debugger.logDebug(TAG, "list :" + JsonUtil.toJson(list));
        requestDisposable = MainModuleRepository.getInstance()
                .queryResourceStatus(list)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ResourceStatusResponseBeanV2>>() {
                    @Override
                    public void accept(List<ResourceStatusResponseBeanV2> responseBean) throws Exception {
                        boolean needDownload = false;
                        boolean needInstall = false;
                        boolean needReplace = false;
                        ResourceStatusResponseBeanV2 resourceStatusResponse = null;
                        if (responseBean != null && responseBean.size() > 0) {
                            resourceStatusResponse = responseBean.get(0);
                            // A non-empty forbid list of any of these eleven resource kinds sets
                            // needDownload.
                            if (!isListEmpty(resourceStatusResponse.getForbidAnimationIdList())
                                    || !isListEmpty(resourceStatusResponse.getForbidDecalIdList())
                                    || !isListEmpty(resourceStatusResponse.getForbidSongIdList())
                                    || !isListEmpty(resourceStatusResponse.getForbidSoundEffectIdList())
                                    || !isListEmpty(resourceStatusResponse.getForbidSpecialEffectIdList())
                                    || !isListEmpty(resourceStatusResponse.getForbidSubtitleIdList())
                                    || !isListEmpty(resourceStatusResponse.getForbidBackgroundResIdList())
                                    || !isListEmpty(resourceStatusResponse.getForbidFontIdList())
                                    || !isListEmpty(resourceStatusResponse.getForbidSubtitleAnimationIdList())
                                    || !isListEmpty(resourceStatusResponse.getForbidFilterIdList())
                                    || !isListEmpty(resourceStatusResponse.getForbidFaceStickerList())) {
                                needDownload = true;
                            }
                            // A forbidden template id above zero or a non-empty forbidden feed id
                            // needs both installing and downloading.
                            if (resourceStatusResponse.getForbidTemplateId() != null && resourceStatusResponse.getForbidTemplateId() > 0) {
                                needInstall = true;
                                needDownload = true;
                            }
                            if (!TextUtil.isEmpty(resourceStatusResponse.getForbidFeedId())) {
                                needInstall = true;
                                needDownload = true;
                            }
                        }
                        // needReplace comes from local data, independent of the server answer: a
                        // tactic that finds resources in the draft is marked enabled, and a draft
                        // with old-style captions also needs replacement.
                        if (!downloadTactics.isEmpty() && draftInfo != null) {
                            for (Map.Entry<String, BaseDraftResourceTactics<?>> entry : downloadTactics.entrySet()) {
                                BaseDraftResourceTactics<?> tactics = entry.getValue();
                                List<?> resources = tactics.getResources(draftInfo);
                                tactics.enabled = !(resources == null || resources.isEmpty());
                                if (tactics.enabled) {
                                    needReplace = true;
                                }
                            }
                            if (hasOldCaptionStyle(draftInfo)) {
                                needReplace = true;
                            }
                        }
                        // The listener field is read when the response arrives, so a listener
                        // dropped by clearResources in the meantime gets no result.
                        if (checkListener != null) {
                            checkListener.onCheckResult(needDownload, needInstall, needReplace, resourceStatusResponse);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Debugger.logError(TAG, "Callback, fail: msg = " + throwable.getMessage());
                        // Any error from the query or from the consumer above is reported with its
                        // message as a failed check.
                        if (checkListener != null) {
                            checkListener.onCheckFailed(throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * 检测草稿箱中的作品是否有旧的字幕样式
     *
     * @return true:旧的字幕样式,false：不是旧的字幕样式
     */
    private boolean hasOldCaptionStyle(DraftInfo draftInfo) {
        boolean hasOldCaption = false;
        if (draftInfo.getEntity() == null || !(draftInfo.getEntity() instanceof BaseWorksOrDraftEntity)) {
            Debugger.logError(TAG, "checkOldCaptionStyle  ProjectEntity is null or is not BaseWorksOrDraftEntity");
        } else {
            BaseWorksOrDraftEntity worksOrDraftEntity = draftInfo.getEntity();
            List<BaseCaption> captions = draftInfo.timeline.getCaptionList();
            // Only caption version 0 counts; the first caption whose type is neither 4 nor 5 and
            // whose style id is not the default one marks the draft as having an old style.
            if (worksOrDraftEntity.getCaptionVersion() == 0 && captions != null && captions.size() > 0) {
                for (BaseCaption caption : captions) {
                    if (caption.getCaptionType() == 4
                            || caption.getCaptionType() == 5
                            || "defaultCaptionId".equals(caption.getCaptionStyleId())) {
                        continue;
                    }
                    hasOldCaption = true;
                    break;
                }
            }
        }
        return hasOldCaption;
    }

    /**
     * Logs the type and starts the tactic's download; a null tactic starts nothing and its
     * listener is never called.
     */
    private <T> void downloadResource(BaseDraftResourceTactics<T> tactics, String type, T resource, FileDownloadListener fileDownloadListener) {
        Debugger.logDebug(TAG, "downloadResource type:" + type);
        if (tactics != null) {
            tactics.startDownload(resource, fileDownloadListener);
        }
    }

    @Override
    public void downloadResources(DraftInfo draftInfo, IDraftResourceDownloadListener downloadListener) {
        reset();
        this.downloadListener = downloadListener;
        HashMap<Object, String> installAssetResult = new HashMap<>();
        Debugger.logDebug(TAG, "downResource");
        for (Map.Entry<String, BaseDraftResourceTactics<?>> entry : downloadTactics.entrySet()) {
            BaseDraftResourceTactics tactics = entry.getValue();
            List resources = tactics.getResources(draftInfo);
            tactics.enabled = !(resources == null || resources.isEmpty());
            int length = resources.size();
            // The counter restarts for each tactic, so completion is judged per tactic against
            // that tactic's resource count; for a tactic with 3 resources, onSuccess fires when
            // the third file has been handled.
            activeDownloadCount = 0;
            if (tactics.enabled) {
                for (Object resource : resources) {
                    String type = tactics.getResourceType();
                    FileDownloadListener fileDownloadListener = new FileDownloadListener() {
                        private String downloadPath;

                        @Override
                        public void onComplete(String path) {
                            Debugger.logDebug(TAG, "downResource onStart");
                            downloadPath = path;
                            downloadingPaths.add(downloadPath);
                        }

                        @Override
                        public void onProgress(int progress) {
                            Debugger.logDebug(TAG, "downResource,progress " + progress);
                        }

                        @Override
                        public void onErrorMessage(String destFilePath) {
                            StringBuilder errorMsg = new StringBuilder();
                            tactics.startInstall(draftInfo.timeline, destFilePath, errorMsg);
                            installAssetResult.put(resource, errorMsg.toString());
                            activeDownloadCount++;
                            Debugger.logDebug(TAG, "onFinish，destFilePath:" + destFilePath);
                            if (activeDownloadCount == length) {
                                tactics.startReplace(draftInfo, installAssetResult);
                                if (DraftResourceProvider.this.downloadListener != null) {
                                    DraftResourceProvider.this.downloadListener.onSuccess(draftInfo.timeline);
                                }
                            }
                        }

                        @Override
                        public void onFailed(int errCode) {
                            Debugger.logError(TAG, "onError,errCode:" + errCode);
                            if (installAssetResult.size() > 0) {
                                tactics.startReplace(draftInfo, installAssetResult);
                            }
                            if (DraftResourceProvider.this.downloadListener != null) {
                                DraftResourceProvider.this.downloadListener.onProgress(errCode);
                            }
                        }
                    };

                    downloadResource(tactics, type, resource, fileDownloadListener);
                }
            }
        }
    }

    /**
     * Asks the server for new subtitle and font styles matching the given old style ids and
     * answers through the caption listener on the main thread. A null or empty id list reports the
     * current maps at once without a request.
     */
    private void queryNewSubtitles(final ArrayList<String> subtitleRequests) {
        if (subtitleRequests == null || subtitleRequests.size() == 0) {
            if (captionListener != null) {
                captionListener.onCaptionUpdated(subtitleIdMap, fontIdMap, fontEntityIdMap);
            }
            return;
        }

        requestDisposable = MainModuleRepository.getInstance()
                .queryNewSubtitles(subtitleRequests)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<NewSubtitleResponseBean>() {
                    @Override
                    public void accept(NewSubtitleResponseBean responseBean) throws Exception {
                        // A null response ends the flow with no callback at all.
                        if (responseBean == null) {
                            return;
                        }
                        // When neither list has entries there is nothing to download, so the maps
                        // are reported as they are; otherwise the listener is called later from
                        // the download listeners.
                        if (isListEmpty(responseBean.getFontIdList())
                                && isListEmpty(responseBean.getColorSubtitleIdList())) {
                            if (captionListener != null) {
                                captionListener.onCaptionUpdated(subtitleIdMap, fontIdMap, fontEntityIdMap);
                            }
                        } else {
                            applySubtitleResults(responseBean, subtitleRequests);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed lookup is reported as progress -1 rather than as a caption
                        // update.
                        Debugger.logError(TAG, "NewSubtitleByOldSubtitle,Callback, fail: msg = " + throwable.getMessage());
                        if (captionListener != null) {
                            captionListener.onProgress(-1);
                        }
                    }
                });
    }

    /**
     * Treats null the same as an empty list.
     */
    private boolean isListEmpty(List<?> dataList) {
        return dataList == null ? true : dataList.size() == 0;
    }

    /**
     * Matches response entries to requested style ids by position: entry i of each response list
     * belongs to subtitleRequests.get(i), and entries past the end of the request list or with a
     * non-positive id are ignored. Subtitle entries become type 2 entities, font entries type 3
     * entities, and each starts a download.
     */
    private void applySubtitleResults(NewSubtitleResponseBean responseBean, ArrayList<String> subtitleRequests) {
        ArrayList<SubtitleVO> subtitleList = responseBean.getColorSubtitleIdList();
        if (subtitleList != null && subtitleList.size() > 0) {
            for (int i = 0; i < subtitleList.size(); i++) {
                if (subtitleList.get(i).getId() > 0) {
                    CaptionStyleEntity entity = buildCaptionStyleEntity(subtitleList.get(i), Integer.parseInt("2"));
                    if (i < subtitleRequests.size()) {
                        subtitleIdMap.put(subtitleRequests.get(i), entity.getSubtitleId());
                        // The style id passed comes from captionStyleIds, which is the same list
                        // updateCaptions handed in as subtitleRequests, so the index guard above
                        // covers it too.
                        CaptionStyleManager.getInstance().downloadFile(entity, 2, new MyFileDownloadListener(entity, captionStyleIds.get(i)));
                    }
                }
            }
        }
        List<SubtitleVO> fontList = responseBean.getFontIdList();
        if (fontList != null && fontList.size() > 0) {
            for (int i = 0; i < fontList.size(); i++) {
                if (fontList.get(i).getId() > 0) {
                    CaptionStyleEntity entity = buildCaptionStyleEntity(fontList.get(i), Integer.parseInt("3"));
                    if (i < subtitleRequests.size()) {
                        // For requests ["a", "b"] and a font list with ids 0 and 31, only "b" maps
                        // to 31, and fontEntityIdMap holds 31 with an empty path until that font
                        // arrives.
                        fontIdMap.put(subtitleRequests.get(i), entity.getId());
                        fontEntityIdMap.put(entity.getId(), "");
                        CaptionStyleManager.getInstance().downloadFile(entity, 2, new MyFileDownloadListener(entity, captionStyleIds.get(i)));
                    }
                }
            }
        }
    }

    @Override
    public void clearResources() {
        resetCurrentCaption(currentCaptionPath);
        checkListener = null;
        captionListener = null;
        downloadListener = null;
    }

    @Override
    public void reset() {
        // Iteration runs over a snapshot of the copy-on-write list, so removing each path inside
        // the loop is allowed.
        for (String path : downloadingPaths) {
            DownloadManager.cancelTaskAndBackground(path);
            downloadingPaths.remove(path);
        }
        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
        }
        currentCaptionPath = null;
    }

    private void removeDownloadingPath(String downloadingPath) {
        downloadingPaths.remove(downloadingPath);
    }

    /**
     * Clears the field before untracking the passed path; callers pass the field itself, so the
     * old value is still available as the parameter.
     */
    private void resetCurrentCaption(String currentCaptionPath) {
        this.currentCaptionPath = null;
        removeDownloadingPath(currentCaptionPath);
    }

    /**
     * Resolves the downloaded font directory to its font file and records that path under the
     * entity id. Only the download whose path equals the current caption path calls the listener,
     * after which that path is cleared so later completions do not report again.
     */
    private void onCaptionFontDownloaded(CaptionStyleEntity entity, String stylePath) {
        int id = entity.getId();
        String fontPath = findCaptionResource(getRendererPath(entity.getDirFilePath()), false);
        fontEntityIdMap.put(id, fontPath);
        if (stylePath.equals(currentCaptionPath)) {
            if (captionListener != null) {
                captionListener.onCaptionUpdated(subtitleIdMap, fontIdMap, fontEntityIdMap);
            }
            resetCurrentCaption(currentCaptionPath);
        }
    }

    /**
     * Installs a downloaded subtitle style package into the editor engine. The process callback is
     * registered on the shared asset manager before installAsset runs, and both outcomes set it
     * back to null; when the style path is the current caption path, the listener receives the
     * maps and the path is cleared.
     */
    private void installCaptionAsset(CaptionStyleEntity entity, String stylePath) {
        final String dirPath = getFontPath(entity.getDirFilePath());
        // With no resolvable style directory nothing is installed and the caption listener is not
        // called for this style.
        if (!TextUtils.isEmpty(dirPath)) {
            EditorEngineGlobalContext.getInstance().getAssetManager(AppUtil.getInstance().getAppGlobal().getContext())
                    .setAssetProcessCallback(new IAssetProcessListener() {
                        @Override
                        public void onAssetInstalled(String assetPackageId, String filePath, int assetType, int errorCode) {
                            Debugger.logError(TAG, "onFinishAssetPackageInstallation: error:" + errorCode + ",assetPackageId:" + assetPackageId);
                            // If the listener was dropped by clearResources, only the callback is
                            // removed and nothing is reported.
                            if (captionListener == null) {
                                EditorEngineGlobalContext.getInstance().getAssetManager(AppUtil.getInstance().getAppGlobal().getContext()).setAssetProcessCallback(null);
                                return;
                            }
                            if (stylePath.equals(currentCaptionPath)) {
                                captionListener.onCaptionUpdated(subtitleIdMap, fontIdMap, fontEntityIdMap);
                                resetCurrentCaption(currentCaptionPath);
                            }
                            EditorEngineGlobalContext.getInstance().getAssetManager(AppUtil.getInstance().getAppGlobal().getContext()).setAssetProcessCallback(null);
                        }

                        @Override
                        public void onAssetInstallFailed(String assetPackageId, String filePath, int assetType, int errorCode) {
                            Debugger.logError(TAG, "onFinishAssetPackageUpgrading: error:" + errorCode + ",assetPackageId:" + assetPackageId);
                            if (captionListener == null) {
                                EditorEngineGlobalContext.getInstance().getAssetManager(AppUtil.getInstance().getAppGlobal().getContext()).setAssetProcessCallback(null);
                                return;
                            }
                            // A failed install is reported the same way as a success, so the
                            // caption update still completes with whatever maps exist.
                            if (stylePath.equals(currentCaptionPath)) {
                                captionListener.onCaptionUpdated(subtitleIdMap, fontIdMap, fontEntityIdMap);
                                resetCurrentCaption(currentCaptionPath);
                            }
                            EditorEngineGlobalContext.getInstance().getAssetManager(AppUtil.getInstance().getAppGlobal().getContext()).setAssetProcessCallback(null);
                        }
                    });
            StringBuilder errorMsg = new StringBuilder();
            String filePath = findCaptionResource(dirPath, true);
            // The engine asset type comes from the file's caption SDK version, except compound
            // caption files, which are installed as type 7.
            int type = CaptionUtils.getCaptionSdkVersion(filePath);
            if (filePath.contains(".compoundcaption")) {
                type = 7;
            }
            // The install result is only logged; completion reaches the listener through the
            // callback registered above.
            Debugger.logDebug(TAG, "error:" + EditorEngineGlobalContext.getInstance().getAssetManager(AppUtil.getInstance().getAppGlobal().getContext()).installAsset(filePath, null, type, errorMsg) + "，filePath:" + filePath);
        }
    }

    /**
     * Scans every template row for a matching id; a null or empty table means the template is not
     * installed.
     */
    private boolean isTemplateInstalled(Integer templateId) {
        List<TemplateEntity> templateEntityList = TemplateTableHelper.getInstance().getAll();
        if (templateEntityList != null && templateEntityList.size() > 0) {
            for (int index = 0; index < templateEntityList.size(); index++) {
                if (templateEntityList.get(index).getTemplateId() == templateId.intValue()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * When PhoneUtils.isVersionAtLeast12200() holds the directory is returned as is; otherwise the
     * subtitle style name from the directory's config.json is appended. An empty path or a missing
     * or unreadable config gives null.
     */
    public String getFontPath(String path) {
        if (PhoneUtils.isVersionAtLeast12200()) {
            return path;
        } else {
            if (!TextUtils.isEmpty(path)) {
                CaptionStyleConfig config = null;
                try (InputStream inputStream = new FileInputStream(path + File.SEPARATOR + "config.json");) {
                    config = JsonUtil.fromStream(inputStream, new TypeToken<CaptionStyleConfig>() {
                    });
                } catch (Exception ex) {
                    Debugger.logErrorWithThrowable(TAG, "getFontPath: ", ex);
                }
                if (config != null) {
                    return path + File.SEPARATOR + config.getSubtitleStyleName();
                }
            }
            return null;
        }
    }

    /**
     * Same lookup as getFontPath, but on the config.json branch it appends the config's font name
     * rather than the subtitle style name.
     */
    public String getRendererPath(String path) {
        if (PhoneUtils.isVersionAtLeast12200()) {
            return path;
        } else {
            if (!TextUtils.isEmpty(path)) {
                CaptionStyleConfig config = null;
                try (InputStream inputStream = new FileInputStream(path + File.SEPARATOR + "config.json")) {
                    config = JsonUtil.fromStream(inputStream, new TypeToken<CaptionStyleConfig>() {
                    });
                } catch (Exception ex) {
                    Debugger.logErrorWithThrowable(TAG, "getFontPath: ", ex);
                }
                if (config != null) {
                    return path + File.SEPARATOR + config.getFontName();
                }
            }
            return null;
        }
    }

    /**
     * Returns the first file in the directory whose name contains .captionrenderer when isRender
     * is true, or .ttf, .otf or .TTF otherwise, in listFiles order. If filePath is itself a file,
     * listFiles gives null and filePath is returned when it already carries one of those
     * extensions, so dir/font.ttf from getRendererPath comes back unchanged.
     */
    private String findCaptionResource(String filePath, boolean isRender) {
        String output = filePath;
        if (TextUtil.isEmpty(filePath)) {
            Debugger.logError(TAG, "applyCaptionFont: fontPath is null");
            return "";
        }
        Debugger.logDebug(TAG, "   getFilePath :" + filePath);
        java.io.File dir = new java.io.File(filePath);
        java.io.File[] files = dir.listFiles();
        if (files != null) {
            for (java.io.File file : files) {
                if (isRender) {
                    if (file.getName().contains(".captionrenderer")) {
                        output = file.getAbsolutePath();
                        break;
                    }
                } else if (file.getName().contains(".ttf") || file.getName().contains(".otf") || file.getName().contains(".TTF")) {
                    output = file.getAbsolutePath();
                    break;
                }
            }
        }
        // Without a match, output is still the bare directory path, which this check turns into an
        // empty string.
        if (!output.contains(".captionrenderer") && !output.contains(".ttf") && !output.contains(".otf") && !output.contains(".TTF")) {
            return "";
        }
        return output;
    }

    /**
     * Builds an entity in download state 0 from the server style, carrying its id, subtitle id,
     * icon and style URLs and the given type, 2 for subtitle styles and 3 for fonts.
     */
    private CaptionStyleEntity buildCaptionStyleEntity(SubtitleVO style, int subtitleType) {
        CaptionStyleEntity entity = new CaptionStyleEntity();
        entity.setDownloadState(0);
        entity.setId(style.getId());
        entity.setEnIconUrl(style.getEnIconPath());
        entity.setIconUrl(style.getIconPath());
        entity.setStyleUrl(style.getStylePath());
        entity.setSubtitleType(subtitleType);
        entity.setSubtitleId(style.getSubtitleId());
        return entity;
    }

    /**
     * Ties one caption style entity to its download and routes the finished file to asset
     * installation or font lookup according to the entity's subtitle type.
     */
    private class MyFileDownloadListener implements FileDownloadListener {
        private CaptionStyleEntity captionEntity;
        private String styleId;
        private String downloadPath;

        private MyFileDownloadListener(CaptionStyleEntity captionEntity, String styleId) {
            this.captionEntity = captionEntity;
            this.styleId = styleId;
        }

        @Override
        public void onComplete(String filePath) {
            // The latest download to report onComplete becomes the current caption path, so only
            // the handler whose path equals it calls the caption listener.
            downloadingPaths.add(filePath);
            this.downloadPath = filePath;
            currentCaptionPath = filePath;
        }

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onErrorMessage(String filePath) {
            if (captionEntity.getSubtitleType() == Integer.parseInt("2")) {
                installCaptionAsset(captionEntity, downloadPath);
            } else if (captionEntity.getSubtitleType() == Integer.parseInt("3")) {
                onCaptionFontDownloaded(captionEntity, downloadPath);
            }
        }

        @Override
        public void onFailed(int errCode) {
            // A failed download is only untracked and logged; the caption listener is not told.
            removeDownloadingPath(downloadPath);
            Debugger.logError(TAG, "errCode:" + errCode);
        }
    }
}
