/*
 * Handles the filter resources of a draft: it finds the filter ids a draft's timeline uses,
 * downloads filters not yet on the device, and writes new file paths into the timeline afterwards.
 * checkResources only scans drafts whose entity is a BaseWorksOrDraftEntity with a version code
 * below 12800. collectFilterIds walks both the timeline-level filter effects and every clip effect
 * of type 3, filling in missing effect ids from their file paths as it goes. replaceResource then
 * takes a map from filter id to new path and writes each path into the "Data File Path" value of
 * the matching effects.
 */
package com.coloros.videoeditor.drafts.tactics;

import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.editor.pojo.drafs.BaseWorksOrDraftEntity;
import com.coloros.videoeditor.editor.pojo.drafs.DraftInfo;
import com.coloros.videoeditor.engine.base.data.BaseVideoFx;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.resource.manager.FilterManager;
import com.coloros.videoeditor.resource.room.entity.FilterEntity;
import com.coloros.videoeditor.resource.room.helper.FilterTableHelper;
import com.coloros.videoeditor.story.data.BaseProjectEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 草稿滤镜资源策略
 */
public class FilterTactics extends BaseDraftResourceTactics<Integer> {
    /**
     * The resource key is the filter id; the existence checks and the download are done in
     * downloadFilterResource.
     */
    @Override
    protected void downloadResource(Integer id, FileDownloadListener listener) {
        downloadFilterResource(id, listener);
    }

    @Override
    protected List<Integer> checkResources(DraftInfo draftInfo) {
        Debugger.logDebug("FilterTactics", "checkResource ResourceType:" + getResourceType());
        // Stays empty for newer drafts and other entity types, so callers get an empty list of
        // filters to fetch, never null.
        List<Integer> resourceIdList = new ArrayList<>();

        BaseProjectEntity entity = draftInfo.getEntity();
        // Only drafts saved with a version code below 12800 are scanned; any other draft reports
        // no filter resources.
        if (entity instanceof BaseWorksOrDraftEntity
                && ((BaseWorksOrDraftEntity) entity).getDraftVersionCode() < 12800) {
            resourceIdList.addAll(collectFilterIds(draftInfo.timeline));
        }

        return resourceIdList;
    }

    /**
     * Skips the download when the filter file is already available. That is either a bundled path
     * starting with "assets:/" that exists in the "filter" asset folder, or a path that exists on
     * disk. In both cases the path is handed back through listener.onErrorMessage and
     * downloadFilterById is not called. When the table has no entry for the id, the download
     * always starts.
     */
    protected void downloadFilterResource(Integer id, FileDownloadListener listener) {
        FilterEntity entity = FilterTableHelper.getInstance().getFilterById(id);
        if (entity != null) {
            String path = entity.getFilePath();
            if (!TextUtils.isEmpty(path) && path.startsWith("assets:/") &&
                    FileUtil.hasAssetFile("filter", path)) {
                listener.onErrorMessage(path);
                return;
            }

            if (FileUtil.isPathExists(path)) {
                listener.onErrorMessage(path);
                return;
            }
        }

        Debugger.logDebug("FilterTactics", "downLoadResource, filter id : " + id);
        FilterManager.getInstance().downloadFilterById(id, listener);
    }

    /**
     * The string is passed through unchanged: a non-empty value is appended to output. The result
     * is 0 in every case, even for an empty value, so startInstall returns non-zero only when it
     * skips this method because the path is empty.
     */
    @Override
    protected int installResource(ITimeline timeline, String resourceId, StringBuilder output) {
        int ret = 0;
        if (!TextUtils.isEmpty(resourceId)) {
            output.append(resourceId);
        } else {
            Debugger.logError("FilterTactics", "installResourceSync: filter path is null");
        }
        return ret;
    }

    /**
     * 从时间轴中获取所有的filter id
     *
     * @param timeline 时间轴
     * @return filter id列表
     */
    private ArrayList<Integer> collectFilterIds(ITimeline timeline) {
        // Ids are kept in order of first appearance with duplicates removed. For example, timeline
        // filter ids 7, 7 and 0 followed by one clip filter with id 9 give [7, 9], since ids of 0
        // or less are dropped.
        ArrayList<Integer> resIdList = new ArrayList<>();
        List<BaseVideoFx> videoFxList = timeline.getFilterVideoFxs();
        if (videoFxList != null && !videoFxList.isEmpty()) {
            for (BaseVideoFx fx : videoFxList) {
                // getFxId is cast to int, so timeline filter ids are compared as ints with the
                // clip effect ids and with the replaceMap keys.
                int id = (int) fx.getFxId();
                if (id > 0 && !resIdList.contains(id)) {
                    resIdList.add(id);
                }
            }
        }

        int videoTrackCount = timeline.getVideoTrackCount();
        for (int i = 0; i < videoTrackCount; i++) {
            List<IVideoClip> videoClipList = timeline.getVideoTrack(i).getClipList();
            if (videoClipList != null && videoClipList.size() > 0) {
                for (int j = 0; j < videoClipList.size(); j++) {
                    List<BaseVideoClipEffect> list = videoClipList.get(j).getEffectList();
                    if (list != null && !list.isEmpty()) {
                        for (BaseVideoClipEffect baseVideoClipEffect : list) {
                            // 类型 3 为滤镜特效
                            if (baseVideoClipEffect != null && baseVideoClipEffect.getEffectType() == 3) {
                                int effectId = baseVideoClipEffect.getEffectId();
                                String filePath = baseVideoClipEffect.getStringValue("Data File Path");
                                // An effect with no stored id is looked up by its file path; the
                                // result is kept only if it comes back positive.
                                if (effectId <= 0 && !TextUtil.isEmpty(filePath)) {
                                    effectId = FilterManager.getInstance().getFilterIdByPath(filePath);
                                }

                                if (effectId > 0) {
                                    // The resolved id is written back onto the effect, so this
                                    // scan also changes the draft's timeline.
                                    baseVideoClipEffect.setEffectId(effectId);
                                    if (!resIdList.contains(effectId)) {
                                        resIdList.add(effectId);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        Debugger.logDebug("FilterTactics", "getFilterIdlist,ids size :" + resIdList.size());
        return resIdList;
    }

    @Override
    protected boolean replaceResource(DraftInfo draftInfo, HashMap replaceMap) {
        // A null map reports failure at once, before any effect is touched.
        if (replaceMap == null) {
            Debugger.logDebug("FilterTactics", "startReplaceResource  replaceMap == null");
            return false;
        }

        List<BaseVideoFx> fxList = draftInfo.timeline.getFilterVideoFxs();
        if (fxList != null && !fxList.isEmpty()) {
            for (BaseVideoFx filter : fxList) {
                // The lookup key is the boxed int filter id, matching the Integer ids that
                // checkResources returns.
                String path = (String) replaceMap.get((int) filter.getFxId());
                Debugger.logDebug("FilterTactics", "replaceResource filter list pkgId: " + path
                        + ",filter.getFxId:" + filter.getFxId());
                // Any filter without a new path stops the whole replace with false. Filters
                // handled earlier in the loop keep the path already written to them.
                if (TextUtil.isEmpty(path)) {
                    return false;
                }
                filter.setStringValue("Data File Path", path);
            }
        } else {
            Debugger.logDebug("FilterTactics", "updateResource fxList empty");
        }

        List videoTrackList = draftInfo.timeline.getVideoTrackList();
        if (videoTrackList != null) {
            for (IVideoTrack videoTrack : (List<IVideoTrack>) videoTrackList) {
                List<IVideoClip> clipList = videoTrack.getClipList();
                if (clipList == null) {
                    continue;
                }
                for (IVideoClip videoClip : clipList) {
                    List<BaseVideoClipEffect> effectList = videoClip.getEffectList();
                    if (effectList == null) {
                        continue;
                    }
                    for (BaseVideoClipEffect effect : effectList) {
                        int effectId = effect.getEffectId();
                        String filePath = effect.getStringValue("Data File Path");
                        // Unlike the collect pass, the id is resolved from the path for effects of
                        // any type, before the type 3 check below.
                        if (effectId <= 0 && !TextUtil.isEmpty(filePath)) {
                            effect.setEffectId(FilterManager.getInstance().getFilterIdByPath(filePath));
                        }

                        // Only filter effects (type 3) with a positive id need a path from the
                        // map; other effects are left as they are.
                        if (effect.getEffectType() == 3 && effect.getEffectId() > 0) {
                            String path = (String) replaceMap.get(effect.getEffectId());
                            Debugger.logDebug("FilterTactics", "replaceResource clip list pkgId : " + path
                                    + ",effect.getEffectId():" + effect.getEffectId());
                            if (TextUtil.isEmpty(path)) {
                                return false;
                            }
                            effect.setStringValue("Data File Path", path);
                        }
                    }
                }
            }
        }
        return true;
    }

    @Override
    public String getResourceType() {
        return "filter";
    }
}
