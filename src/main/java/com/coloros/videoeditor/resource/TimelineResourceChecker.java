/*
 * Checks a timeline's downloaded template, music and caption styles against a server status list,
 * and strips the ones reported invalid. buildRequest gathers request beans for each resource kind.
 * While doing so it records, in instance fields, which audio clips and captions use each id.
 * performRequest sends the request, and for each response bean updateResource dispatches by type
 * to the template, music or caption updater, which read those fields. buildRequest must therefore
 * run before the matching response arrives, and a new build replaces the maps of any earlier one.
 * fixErrorTimeline is separate: it restores invisible video clips in projects whose id is not
 * after a fixed cutoff time.
 */
package com.coloros.videoeditor.resource;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.networklib.callback.AppResultCallback;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.interfaces.IAudioClip;
import com.coloros.videoeditor.engine.base.interfaces.IAudioTrack;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.utils.TimelineUtil;
import com.coloros.videoeditor.resource.data.HttpResponseData;
import com.coloros.videoeditor.resource.data.ResourceStatusResponseBean;
import com.coloros.videoeditor.resource.data.report.ResourceStatusRequest;
import com.coloros.videoeditor.resource.http.NetServiceApi;
import com.coloros.videoeditor.resource.room.entity.CaptionStyleEntity;
import com.coloros.videoeditor.resource.room.entity.MusicEntity;
import com.coloros.videoeditor.resource.room.helper.CaptionStyleTableHelper;
import com.coloros.videoeditor.resource.room.helper.MusicTableHelper;
import com.coloros.videoeditor.resource.room.helper.TemplateTableHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 主要功能：
 * 检查工程使用的音乐、模板是否有效
 * 如果无效，更新工程模板、音乐id及资源
 **/
public class TimelineResourceChecker extends ResourceChecker<ITimeline> {
    private static String TAG = "TimelineResourceChecker";

    /**
     * Filled by buildRequest and read by updateCaption when the response arrives.
     * It is keyed by the local caption style entity id that was sent in the request. It stays null
     * when the timeline has no captions.
     */
    private HashMap<Integer, ArrayList<BaseCaption>> captionsByStyleId = null;
    /**
     * Filled by buildRequest from the first audio track and read by updateMusic. It is keyed by
     * the song id sent in each type 2 bean. It stays null when that track is missing or has no
     * clips.
     */
    private HashMap<Integer, ArrayList<IAudioClip>> audioClipsByMusicId = null;

    /**
     * Holds the local caption style entity id of the timeline's AI caption style. It is -1 when
     * that style is the default or has no local entity. It is reset on every build and compared by
     * updateCaption.
     */
    private int aiCaptionStyleId = -1;

    @Override
    protected ResourceStatusRequest buildRequest(ITimeline timeline) {
        // Returns null before the maps are reset, so when offline the maps from an earlier build
        // stay in place.
        if (!NetworkUtils.isConnected(BaseApplication.getInstance().getContext())) {
            Debugger.logError(TAG, "Network is not Connected");
            return null;
        }
        ResourceStatusRequest resourceStatusRequest = new ResourceStatusRequest();
        // Beans are added in a fixed order: template (type 1), then music (type 2), then caption
        // styles (type 3).
        addTemplateRequest(timeline, resourceStatusRequest);
        audioClipsByMusicId = null;
        audioClipsByMusicId = collectAudioClipsByMusicId(timeline, resourceStatusRequest);
        captionsByStyleId = null;
        captionsByStyleId = collectCaptionsByStyleId(timeline, resourceStatusRequest);
        return resourceStatusRequest;
    }

    @Override
    protected void performRequest(final ITimeline timeline, ResourceStatusRequest resourceStatusRequest, final ResourceCheckListener<ITimeline> listener) {
        // A null timeline is reported as having no invalid resources, and no request is sent.
        if (timeline == null) {
            Debugger.logError(TAG, "onCheckAndUpdateNetResource, timeline == null");
            if (listener != null) {
                listener.onResourceChecked(timeline, false);
            }
            return;
        }
        if (enabled) {
            Debugger.logDebug(TAG, "onCheckAndUpdateNetResource, resourceStatusRequest: " + resourceStatusRequest.buildJsonRequestParam().toJsonString());
        }
        // An empty bean list means nothing downloadable is in use, so the listener hears false at
        // once and no network call is made.
        if (resourceStatusRequest.getResourceStatusRequestList().size() > 0) {
            NetServiceApi.getResourceStatus(resourceStatusRequest, new AppResultCallback<HttpResponseData<List<ResourceStatusResponseBean>>>() {
                @Override
                public void onSuccess(HttpResponseData<List<ResourceStatusResponseBean>> response) {
                    List<ResourceStatusResponseBean> data = response.getData();
                    if (enabled) {
                        Debugger.logDebug(TAG, "onCheckAndUpdateNetResource, onSuccess data: " + JsonUtil.toJson(data));
                    }
                    // Becomes true if any returned bean has a false status. Example: beans for
                    // template 12 (true) and song 5 (false) give true. Every bean still passes
                    // through updateResource, so both are applied before the listener runs.
                    boolean hasInvalidResource = false;
                    if (data != null && !data.isEmpty()) {
                        for (ResourceStatusResponseBean responseBean : data) {
                            updateResource(timeline, responseBean);
                            if (!responseBean.getStatus()) {
                                hasInvalidResource = true;
                            }
                        }
                    }
                    if (listener != null) {
                        listener.onResourceChecked(timeline, hasInvalidResource);
                    }
                }

                // A failed call leaves the timeline unchanged and reports false, the same result
                // as when nothing is invalid.
                @Override
                public void onError(int code, String msg) {
                    Debugger.logDebug(TAG, "onCheckAndUpdateNetResource, onFailed code: " + code + ", msg: " + msg);
                    if (listener != null) {
                        listener.onResourceChecked(timeline, false);
                    }
                }
            });
        } else if (listener != null) {
            listener.onResourceChecked(timeline, false);
        }
    }

    private HashMap<Integer, ArrayList<IAudioClip>> collectAudioClipsByMusicId(ITimeline timeline, ResourceStatusRequest resourceStatusRequest) {
        HashMap<Integer, ArrayList<IAudioClip>> result = null;
        // Only the first audio track is checked. A missing track or one without clips leaves the
        // result null rather than an empty map.
        IAudioTrack audioTrack = timeline.getAudioTrack(0);
        if (audioTrack != null && audioTrack.getClipCount() > 0) {
            result = new HashMap<>();
            List<IAudioClip> audioClipList = audioTrack.getClipList();
            for (IAudioClip clip : audioClipList) {
                if (!TextUtil.isEmpty(clip.getFilePath())) {
                    MusicEntity entity = MusicTableHelper.getInstance().getEntityByFilePath(clip.getFilePath());
                    // Clips with no local music row, or with a row flagged builtin (1), are
                    // neither sent nor recorded.
                    if (entity == null || entity.getIsBuiltin() == 1) {
                        continue;
                    }
                    // Unlike the caption path, nothing here checks for an existing bean first. Two
                    // clips of the same song therefore add two beans, unless addRequestBean itself
                    // merges them.
                    resourceStatusRequest.addRequestBean(
                            new ResourceStatusRequest.ResourceStatusRequestBean(entity.getSongId(), 2));
                    // Groups clips by song id so that one response reaches every clip using that
                    // song. For example, two clips of song 5 give {5: [clipA, clipB]}.
                    ArrayList<IAudioClip> currentMusicIdList = result.get(entity.getSongId());
                    if (currentMusicIdList == null) {
                        currentMusicIdList = new ArrayList<>();
                    }
                    currentMusicIdList.add(clip);
                    result.put(entity.getSongId(), currentMusicIdList);
                }
            }
        }

        return result;
    }

    private HashMap<Integer, ArrayList<BaseCaption>> collectCaptionsByStyleId(ITimeline timeline, ResourceStatusRequest resourceStatusRequest) {
        HashMap<Integer, ArrayList<BaseCaption>> result = null;
        if (timeline.getCaptionCount() > 0) {
            result = new HashMap<>();
            List<BaseCaption> captionList = timeline.getCaptionList();
            for (BaseCaption caption : captionList) {
                // Captions with no style, or with the default style, have nothing to check.
                if (TextUtil.isEmpty(caption.getCaptionStyleId()) || caption.getCaptionStyleId().equals("defaultCaptionId")) {
                    continue;
                }
                // Looks up the local row by the caption's string style id. The request and the map
                // then use that row's integer id, and updateCaption looks the map up by the
                // response id.
                CaptionStyleEntity styleEntity = CaptionStyleTableHelper.getInstance().getStyleById(caption.getCaptionStyleId());
                Debugger.logDebug(TAG, "dealCaption, styleEntity == null: " + (styleEntity == null));
                if (styleEntity != null) {
                    ResourceStatusRequest.ResourceStatusRequestBean requestBean = new ResourceStatusRequest.ResourceStatusRequestBean(
                            styleEntity.getId(), 3);
                    // contains relies on the bean's equals. A style shared by several captions is
                    // therefore requested once, while all those captions still join its list.
                    if (!resourceStatusRequest.getResourceStatusRequestList().contains(requestBean)) {
                        resourceStatusRequest.addRequestBean(requestBean);
                    }
                    ArrayList<BaseCaption> currentStyleIdList = result.get(styleEntity.getId());
                    if (currentStyleIdList == null) {
                        currentStyleIdList = new ArrayList<>();
                    }
                    currentStyleIdList.add(caption);
                    result.put(styleEntity.getId(), currentStyleIdList);
                }
            }
        }
        // Reset before the AI style is examined, so a stale id from a previous build cannot match
        // a later response.
        aiCaptionStyleId = -1;
        Debugger.logDebug(TAG, "dealCaption, timeline AiCaptionStyleId: " + timeline.getAiCaptionStyleId());
        // The AI caption style is checked even when no caption uses it. Its entity id is recorded
        // in aiCaptionStyleId whether or not a bean for it was already added.
        if (!timeline.getAiCaptionStyleId().equals("defaultCaptionId")) {
            CaptionStyleEntity styleEntity = CaptionStyleTableHelper.getInstance().getStyleById(timeline.getAiCaptionStyleId());
            if (styleEntity != null) {
                aiCaptionStyleId = styleEntity.getId();
                ResourceStatusRequest.ResourceStatusRequestBean requestBean = new ResourceStatusRequest.ResourceStatusRequestBean(
                        styleEntity.getId(), 3);
                if (!resourceStatusRequest.getResourceStatusRequestList().contains(requestBean)) {
                    Debugger.logDebug(TAG, "dealCaption, checkAiCationStyle");
                    resourceStatusRequest.addRequestBean(requestBean);
                }
            }
        }
        return result;
    }

    private void addTemplateRequest(ITimeline timeline, ResourceStatusRequest resourceStatusRequest) {
        // Only positive template ids that are not built in are sent; 0 or a negative id means no
        // template.
        if (timeline.getTemplateId() > 0) {
            if (!TemplateTableHelper.getInstance().isBuiltIn(timeline.getTemplateId())) {
                resourceStatusRequest.addRequestBean(
                        new ResourceStatusRequest.ResourceStatusRequestBean(timeline.getTemplateId(), 1));
            }
        }
    }

    private void updateResource(ITimeline timeline, ResourceStatusResponseBean responseBean) {
        if (responseBean == null) {
            Debugger.logError(TAG, "updateResource responseBean == null");
            return;
        }
        // Null beans and response types other than 1, 2 or 3 leave the timeline unchanged.
        if (responseBean.getType() == 1) {
            updateTemplate(responseBean, timeline);
        } else if (responseBean.getType() == 2) {
            updateMusic(responseBean, timeline, audioClipsByMusicId);
        } else if (responseBean.getType() == 3) {
            updateCaption(responseBean, timeline, captionsByStyleId);
        }
    }

    private void updateCaption(ResourceStatusResponseBean responseBean, ITimeline timeline, HashMap<Integer, ArrayList<BaseCaption>> captionsByStyleId) {
        boolean valid = responseBean.getStatus();
        int id = responseBean.getId();
        Debugger.logDebug(TAG, "updateCaption, captionId: " + id + ", status: " + valid);
        // Null when no captions were collected or none used this id; in that case nothing changes.
        ArrayList<BaseCaption> captionsList = captionsByStyleId == null ? null : captionsByStyleId.get(id);
        // A valid style needs no change. An invalid one sends each caption that used it back to
        // the default style.
        if (!valid && captionsList != null && !captionsList.isEmpty()) {
            for (BaseCaption caption : captionsList) {
                caption.setCaptionStyleId("defaultCaptionId");
            }
            Debugger.logDebug(TAG, "updateCaption, mAiCaptionStyleId: " + aiCaptionStyleId);
            // The AI style is reset only inside this branch, so only when at least one caption
            // with the same id was collected. Example: AI style and captions both on id 7 with
            // status false, so both are reset.
            if (aiCaptionStyleId != -1 && aiCaptionStyleId == id) {
                timeline.setAiCaptionStyleId("defaultCaptionId");
            }
        }

    }

    private void updateMusic(ResourceStatusResponseBean responseBean, ITimeline timeline, HashMap<Integer, ArrayList<IAudioClip>> audioClipsByMusicId) {
        boolean valid = responseBean.getStatus();
        int musicId = responseBean.getId();
        Debugger.logDebug(TAG, "updateMusic, status: " + valid + ", musicId: " + musicId);
        // The clips collected for this song id, or null.
        ArrayList<IAudioClip> clips = audioClipsByMusicId == null ? null : audioClipsByMusicId.get(musicId);
        int audioTrackCount = timeline.getAudioTrackCount();
        Debugger.logDebug(TAG, "updateMusic, audioTrackCount :" + audioTrackCount);
        if (audioTrackCount == 0) return;
        // Works on track 0, the same track that collectAudioClipsByMusicId scanned.
        IAudioTrack audioTrack = timeline.getAudioTrack(0);
        boolean audioChanged = false;
        if (!valid) {
            if (clips != null && !clips.isEmpty()) {
                for (IAudioClip clip : clips) {
                    // The clip list is re-read on each pass and the clip is located with indexOf,
                    // so a clip no longer on the track (index -1) is skipped.
                    List<IAudioClip> audioClipList = audioTrack.getClipList();
                    if (audioClipList != null && !audioClipList.isEmpty()) {
                        int index = audioClipList.indexOf(clip);
                        Debugger.logDebug(TAG, "updateMusic, index: " + index);
                        if (index < 0) {
                            continue;
                        }
                        audioTrack.removeClip(index, false);
                        // After the clip is removed, the entire first audio track is dropped from
                        // the timeline.
                        timeline.removeAudioTrack(0);
                        audioChanged = true;
                        // the whole audio track is gone, so only the first matching clip is handled
                        break;
                    }
                }
            }

            // With the music gone, every video track is unmuted so that its own audio is no longer
            // silenced.
            if (audioChanged) {
                int videoTrackCount = timeline.getVideoTrackCount();
                for (int i = 0; i < videoTrackCount; i++) {
                    IVideoTrack videoTrack = timeline.getVideoTrack(i);
                    if (videoTrack != null) {
                        videoTrack.setMuted(false);
                    }
                }
            }
        }
    }

    private void updateTemplate(ResourceStatusResponseBean responseBean, ITimeline timeline) {
        boolean valid = responseBean.getStatus();
        Debugger.logDebug(TAG, "updateTemplate, status: " + valid + ",responseBean.getId: " + responseBean.getId());
        if (!valid) {
            // An invalid template is dropped from the timeline. Its id is reset to 0, which
            // addTemplateRequest treats as no template, and every sticker effect is removed. The
            // local template row is deleted unless the response id is 0.
            timeline.setTemplateId(0);
            timeline.removeAllStickerEffects();
            if (responseBean.getId() != 0) {
                TemplateTableHelper.getInstance().deleteTemplateById(responseBean.getId());
            }
        }
    }

    /**
     * 修复 2020-07-22 及之前的工程中透明度不大于 0 的视频片段，返回是否有修改
     */
    public boolean fixErrorTimeline(long id, ITimeline timeline) {
        boolean changed = false;
        // SimpleDateFormat parses the cutoff in the device's default time zone, so the exact
        // millisecond boundary depends on that zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startDate = null;
        try {
            startDate = df.parse("2020-07-22 00:00:00");
        } catch (ParseException e) {
            Debugger.logError(TAG, "fixErrorTimeline,e:" + e.getMessage());
        }
        // The id is compared as a millisecond timestamp. Ids at or before the cutoff are repaired,
        // later ones return false, and a failed parse also returns false.
        if (startDate != null && startDate.getTime() >= id) {
            if (TimelineUtil.isVideoTrackEmpty(timeline)) {
                return false;
            }
            // Only clips on the first video track are examined.
            List<IVideoClip> clipList = timeline.getVideoTrackList().get(0).getClipList();
            for (IVideoClip clip : clipList) {
                if (clip != null) {
                    float clipOpacity = clip.getOpacity();
                    // Any opacity at or below zero is set to full opacity. For example, 0 or -0.2
                    // become 1.0, while 0.3 is left unchanged.
                    if (clipOpacity <= 0f) {
                        clip.setOpacity(1.0f);
                        changed = true;
                    }
                }
            }
        }
        return changed;
    }
}
