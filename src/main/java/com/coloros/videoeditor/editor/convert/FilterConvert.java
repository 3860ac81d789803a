/*
 * Applies filter requests from a parsed timeline to the editing engine, either on single video
 * clips or as timeline-wide filter effects. startTasks walks the request's video tracks and its
 * filter list, registers each item as a task and sends it through install, which picks
 * installToClip or installToTimeline by the clip's runtime type. Both paths look up the filter's
 * stored entity by id and, when it is missing or not downloaded, download it by that id first.
 * They then add a "Lut" effect and report through onApplyResult. mFilterManager is set in
 * startTasks and read later by addFilterToClip, possibly from a download callback, so startTasks
 * must run before any install.
 */
package com.coloros.videoeditor.editor.convert;

import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoFilterManager;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.resource.manager.FilterManager;
import com.coloros.videoeditor.resource.room.entity.FilterEntity;
import com.coloros.videoeditor.resource.room.helper.FilterTableHelper;
import com.pribelio.requestconverter.data.Resource;
import com.pribelio.requestconverter.data.clip.Clip;
import com.pribelio.requestconverter.data.clip.FilterClip;
import com.pribelio.requestconverter.data.clip.VideoClip;
import com.pribelio.requestconverter.data.networkdata.FilterItemOfCategoryBean;
import com.pribelio.requestconverter.data.track.VideoTrack;

import java.util.List;

/**
 * Filter Converter.
 *
 */

public class FilterConvert extends BaseConverter<Clip, Void> {
    private static final String TAG = "FilterConvert";

    /**
     * Engine filter manager captured by startTasks; addFilterToClip fails with code 390 while it
     * is null.
     */
    private IVideoFilterManager mFilterManager;

    @Override
    public void startTasks() {
        Debugger.logDebug(TAG, "onConvert. start");
        // Both the request timeline and the engine timeline are needed; if either is null the
        // whole conversion ends with failure code 390 before any task is started.
        if (mTimeLine == null || mITimeline == null) {
            Debugger.logError(TAG, "onConvert. mTimeLine == null or mITimeline == null");
            checkAllTasksFinished(true, null, false, 390);
            return;
        }
        List<VideoTrack> videoTrackList = mTimeLine.getVideoTrackList();
        // An empty or null track list is not an error: the conversion finishes successfully with
        // nothing to do.
        if (videoTrackList == null || videoTrackList.isEmpty()) {
            checkAllTasksFinished(true, null, true, 0);
            return;
        }
        mFilterManager = mEditorEngine.getFilterManager();
        if (mFilterManager == null) {
            Debugger.logError(TAG, "onConvert. mIVideoFilterManager == null");
            checkAllTasksFinished(true, null, false, 390);
            return;
        }
        // realClipCnt counts items that actually go on to install or report; it only feeds the log
        // below, and the final result does not depend on it.
        int realClipCnt = 0;
        int trackCnt = videoTrackList.size();
        for (int trackIndex = 0; trackIndex < trackCnt; trackIndex++) {
            VideoTrack videoTrack = videoTrackList.get(trackIndex);
            if (videoTrack != null) {
                List<VideoClip> videoClipList = videoTrack.getVideoClipList();
                if (videoClipList != null && !videoClipList.isEmpty()) {
                    int videoClipCnt = videoClipList.size();
                    for (int clipIndex = 0; clipIndex < videoClipCnt; clipIndex++) {
                        VideoClip videoClip = videoClipList.get(clipIndex);
                        // Only clips that carry a filter bean become tasks; each one is registered
                        // and then installed with no destination path.
                        if (videoClip != null && videoClip.getFilter() != null) {
                            onTaskStarted(videoClip);
                            realClipCnt++;
                            install(videoClip, null);
                        }
                    }
                }
            }
        }
        // Every timeline-level entry, even a null one, is registered as a task first. A null
        // entry, or one whose resource fails checkResource, is then completed with code 390 and
        // skipped.
        for (FilterClip filterClip : mTimeLine.getFilterList()) {
            onTaskStarted(filterClip);
            if (filterClip == null || !checkResource(filterClip.getResource())) {
                Debugger.logError(TAG, "onConvert. filterClip == null");
                onTaskCompleted(filterClip, 390);
                continue;
            }
            realClipCnt++;
            // A filter clip without detail has nothing to install, so it is reported as a
            // successful result straight away.
            if (filterClip.getDetail() == null) {
                onApplyResult(filterClip, null, true, 0);
            } else {
                install(filterClip, null);
            }
        }
        if (realClipCnt == 0) {
            Debugger.logError(TAG, "onConvert. realClipCnt == 0");
        }
        // Runs once after every item has been dispatched; installs that wait on a download may
        // report through onApplyResult after this call.
        checkAllTasksFinished(true, null, true, 0);
        Debugger.logDebug(TAG, "onConvert. end");
    }

    @Override
    protected boolean checkResource(Resource resource) {
        // A resource passes only if the base check passes, its type is FILTER and its access type
        // is BUILT_IN; any other access type, such as URL, fails here.
        boolean result = super.checkResource(resource)
                && resource.getResourceType() == Resource.ResourceType.FILTER
                && resource.getAccessType() == Resource.AccessType.BUILT_IN;
        if (!result) {
            Debugger.logError(TAG, "onCheckResourceTypeAndAccessType. failed!");
        }
        return result;
    }

    @Override
    protected void install(Clip clip, String destFilePath) {
        // Dispatches by runtime type; anything other than a VideoClip or FilterClip, including
        // null, reports a failure with no clip attached.
        Debugger.logError(TAG, "onInstall. clip:" + clip + " destFilePath:" + destFilePath);
        if (clip instanceof VideoClip) {
            installToClip((VideoClip) clip, destFilePath);
        } else if (clip instanceof FilterClip) {
            installToTimeline((FilterClip) clip, destFilePath);
        } else {
            onApplyResult(null, null, false, 390);
        }
    }

    /**
     * Installs filter to video clip in video track.
     */
    protected void installToClip(final VideoClip clip, final String destFilePath) {
        // A null clip or a clip without a filter bean fails with code 390 and no clip in the
        // result.
        if (clip == null || clip.getFilter() == null) {
            Debugger.logError(TAG, "onInstallToClip. videoClip == null or filter == null");
            onApplyResult(null, null, false, 390);
            return;
        }
        FilterItemOfCategoryBean filter = clip.getFilter();
        // The local filter table decides the path: an entity that is present and marked downloaded
        // is applied at once; otherwise the filter is first downloaded by the same id.
        FilterEntity filterEntity = FilterTableHelper.getInstance().getFilterById(filter.getId());
        if (filterEntity != null && filterEntity.isDownloaded()) {
            addFilterToClip(clip, destFilePath, filterEntity);
        } else {
            Debugger.logError(TAG, "onInstallToClip. filterEntity is null or not download .");
            // After the download, onErrorMessage receives a path and looks up the entity by it
            // with getFilterByName before applying it. onFailed reports code 390 whatever retCode
            // was, and onProgress and onComplete do nothing.
            FilterManager.getInstance().downloadFilterById(filter.getId(), new FileDownloadListener() {
                @Override
                public void onErrorMessage(String remotePath) {
                    FilterEntity filterEntity
                            = FilterManager.getInstance().getFilterByName(remotePath);
                    if (filterEntity == null) {
                        Debugger.logError(TAG, "onInstallToClip.onFinish, filterEntity is null");
                        onApplyResult(clip, destFilePath, false, 390);
                        return;
                    }
                    addFilterToClip(clip, destFilePath, filterEntity);
                }

                @Override
                public void onFailed(int retCode) {
                    Debugger.logError(TAG,
                            "onInstallToClip.onError, errCode is:" + retCode);
                    onApplyResult(clip, destFilePath, false,
                            390);
                }

                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onComplete(String filePath) {
                }

            });
        }
    }

    /**
     * Add filter to video clip in video track.
     */
    private void addFilterToClip(VideoClip clip, String destFilePath, FilterEntity filterEntity) {
        String filePath = filterEntity.getFilePath();
        // Needs the engine filter manager from startTasks and a non-empty file path on the entity;
        // if either is missing, this clip ends with code 390.
        if (mFilterManager == null || TextUtils.isEmpty(filePath)) {
            Debugger.logError(TAG, "onInstallToClip. mIVideoFilterManager == null or "
                    + "filePath is empty");
            onApplyResult(clip, destFilePath, false, 390);
            return;
        }
        IVideoTrack iVideoTrack = null;
        // The request clip's track index selects the engine track; an exception from the lookup is
        // logged and handled like a missing track.
        try {
            iVideoTrack = mITimeline.getVideoTrack(clip.getTrackIndex());
        } catch (Exception e) {
            Debugger.logError(TAG, "addFilterToClip. getVideoTrack e:" + e);
        }
        if (iVideoTrack == null) {
            Debugger.logError(TAG, "addFilterToClip. iVideoTrack == null");
            onApplyResult(clip, destFilePath, false, 390);
            return;
        }
        List<IVideoClip> iVideoClipList = iVideoTrack.getClipList();
        // The clip's position in its track must be a valid index into the engine track's clips:
        // with 3 engine clips, positions 0 to 2 pass and 3 fails.
        if (iVideoClipList == null || iVideoClipList.isEmpty()
                || iVideoClipList.size() <= clip.getClipIndexInTrack()) {
            Debugger.logError(TAG, "addFilterToClip. target clip not exist");
            onApplyResult(clip, destFilePath, false, 390);
            return;
        }
        IVideoClip iVideoClip = iVideoClipList.get(clip.getClipIndexInTrack());
        if (iVideoClip == null) {
            Debugger.logError(TAG, "addFilterToClip. iVideoClip == null");
            onApplyResult(clip, destFilePath, false, 390);
            return;
        }
        // A new "Lut" effect is obtained from the engine filter manager for each clip.
        BaseVideoClipEffect newFilter = mFilterManager.getFilterEffect("Lut");
        if (newFilter == null) {
            Debugger.logError(TAG, "addFilterToClip. newFilter == null");
            onApplyResult(clip, destFilePath, false, 390);
            return;
        }
        // Existing filter effects are removed first and the new effect is inserted at the position
        // removeFilterEffects returns, so this filter replaces earlier ones; its names, data path
        // and strength are set after insertion.
        int index = removeFilterEffects(iVideoClip);
        iVideoClip.insertEffect(index, newFilter);
        newFilter.setEffectType(3);
        newFilter.setZhName(filterEntity.getZhName());
        newFilter.setChName(filterEntity.getChName());
        newFilter.setEnName(filterEntity.getEnName());
        // The entity's file path becomes the effect's "Data File Path" value, and strength comes
        // from the request's filter bean.
        newFilter.setStringValue("Data File Path", filePath);
        newFilter.setStrength(clip.getFilter().getStrength());
        Debugger.logDebug(TAG, "addFilterToClip. installed one filter.");
        // The success result carries the entity's file path, not destFilePath.
        onApplyResult(clip, filePath, true, 0);
    }

    /**
     * Installs filter to timeline.
     */
    protected void installToTimeline(final FilterClip clip, final String destFilePath) {
        // A null clip or a missing detail fails with code 390 and no clip in the result.
        if (clip == null) {
            Debugger.logError(TAG, "onInstallToTimeline. clip == null");
            onApplyResult(null, null, false, 390);
            return;
        }
        FilterItemOfCategoryBean filter = clip.getDetail();
        if (filter == null) {
            Debugger.logError(TAG, "onInstallToTimeline. filter == null");
            onApplyResult(null, null, false, 390);
            return;
        }
        // Same lookup-or-download flow as installToClip, ending in addFilterToTimeline instead.
        FilterEntity filterEntity = FilterTableHelper.getInstance().getFilterById(filter.getId());
        if (filterEntity != null && filterEntity.isDownloaded()) {
            addFilterToTimeline(clip, destFilePath, filterEntity);
        } else {
            Debugger.logError(TAG, "onInstallToTimeline, filterEntity is null or not download .");
            FilterManager.getInstance().downloadFilterById(filter.getId(), new FileDownloadListener() {
                @Override
                public void onErrorMessage(String remotePath) {
                    FilterEntity filterEntity
                            = FilterManager.getInstance().getFilterByName(remotePath);
                    if (filterEntity == null) {
                        Debugger.logError(TAG, "onInstallToTimeline.onFinish, filterEntity is null");
                        onApplyResult(clip, destFilePath, false, 390);
                        return;
                    }
                    addFilterToTimeline(clip, destFilePath, filterEntity);
                }

                @Override
                public void onFailed(int retCode) {
                    Debugger.logError(TAG,
                            "onInstallToTimeline.onError, errCode is:" + retCode);
                    onApplyResult(clip, destFilePath, false,
                            390);
                }

                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onComplete(String filePath) {
                }
            });
        }
    }

    /**
     * Add filter to timeline.
     */
    private void addFilterToTimeline(FilterClip clip, String destFilePath, FilterEntity filterEntity) {
        String filePath = filterEntity.getFilePath();
        if (TextUtils.isEmpty(filePath)) {
            Debugger.logError(TAG, "onInstallToTimeline. filePath is empty");
            onApplyResult(clip, destFilePath, false, 390);
            return;
        }
        // prepareClipTime is called before the start time and duration are read to build the
        // effect's range.
        prepareClipTime(clip);
        // The timeline filter spans from the clip's start to start plus duration: a clip starting
        // at 2000 with duration 500 ends at 2500. The returned effect gets the request clip's
        // track index.
        mITimeline.addFilterFx("Lut",
                clip.getDetail().getId(), 1, filePath,
                clip.getDetail().getStrength(),
                clip.getStartTimeInTimeLine(),
                (clip.getStartTimeInTimeLine() + clip.getDuration()),
                filterEntity.getZhName(),
                filterEntity.getChName(),
                filterEntity.getEnName()).setTrackIndex(clip.getTrackIndex());
        Debugger.logDebug(TAG, "addFilterToTimeline. installed one filter.");
        onApplyResult(clip, filePath, true, 0);
    }

    /**
     * Remove filter from video clip.
     *
     * @param videoClip video clip
     * @return position of last Effect
     */
    public int removeFilterEffects(IVideoClip videoClip) {
        int index = 0;
        List<BaseVideoClipEffect> effects = videoClip.getEffectList();
        // Scans by index, removes each non-null filter effect and remembers its loop index, so for
        // effects [A, filter, B] the result is 1; with no filter effect the result stays 0.
        for (int i = 0; i < effects.size(); i++) {
            BaseVideoClipEffect effect = effects.get(i);
            if (effect != null) {
                if (effect.isFilterEffect()) {
                    videoClip.removeEffect(effect);
                    index = i;
                }
            }
        }
        // A clip with a face sticker effect always gets 1, overriding the scan result.
        if (videoClip.hasFaceStickerEffect()) {
            index = 1;
        }
        return index;
    }
}
