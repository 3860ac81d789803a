/*
 * Handles transitions, which are read from the app's bundled assets rather than downloaded. The
 * check step lists the transition assets only when the timeline uses a transition, and download
 * reports each key back at once as if finished. Install registers the asset under the transition
 * asset folder, while verification, cancel and path lookup return fixed values.
 */
package com.coloros.videoeditor.editor.pojo.resourceexecutor;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.videoeditor.editor.pojo.ResourceDownloadInfo;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TransitionResourceExecutor extends BaseTimelineResourceExecutor {

    @Override
    protected int doInstallResource(Object downloadInfo, String transitionName, StringBuilder assetDefinition) {
        // The untyped base-class argument is cast here; passing anything other than a
        // ResourceDownloadInfo throws ClassCastException.
        return installAsset((ResourceDownloadInfo) downloadInfo, transitionName, assetDefinition);
    }

    @Override
    public String queryResourcePath(Object transitionName) {
        return getFilePath((String) transitionName);
    }

    @Override
    protected void doDownloadResource(Object key, ResourceDownloadInfo downloadInfo, FileDownloadListener downloadListener) {
        notifyDownloaded((String) key, downloadInfo, downloadListener);
    }

    @Override
    protected boolean doReplaceResource(Object downloadInfo, HashMap replaceMap) {
        return verifyResource((ResourceDownloadInfo<ITimeline>) downloadInfo, (HashMap<String, String>) replaceMap);
    }

    @Override
    public boolean cancelDownload(String key) {
        return true;
    }

    @Override
    protected List<String> doCheckResource(Object downloadInfo) {
        return listTransitionAssets((ResourceDownloadInfo<ITimeline>) downloadInfo);
    }

    protected int installAsset(ResourceDownloadInfo<ITimeline> downloadInfo, String transitionName, StringBuilder assetDefinition) {
        // For a name such as x.videotransition, the path becomes
        // assets:/transition/x.videotransition. A fresh StringBuilder is passed, so the caller's
        // assetDefinition stays untouched, and 0 is returned whatever the install does.
        String assetPath = "assets:/transition/" + transitionName;
        assetManager.installAsset(assetPath, null, 1, new StringBuilder());
        return 0;
    }

    protected void notifyDownloaded(String key, ResourceDownloadInfo<ITimeline> downloadInfo, FileDownloadListener downloadListener) {
        if (downloadListener != null) {
            // No fetch happens: the key is handed straight back through onErrorMessage, the
            // callback the other executors here use to report a ready resource.
            downloadListener.onErrorMessage(key);
        }
    }

    @Override
    public String getResourceType() {
        return "transition";
    }

    protected boolean verifyResource(ResourceDownloadInfo<ITimeline> checkoutInfo, HashMap<String, String> replaceMap) {
        return true;
    }

    public String getFilePath(String transitionName) {
        // No file path is resolved for transitions here; the result is always empty.
        return "";
    }

    protected List<String> listTransitionAssets(ResourceDownloadInfo<ITimeline> checkoutInfo) {
        ArrayList<String> assetList = new ArrayList<>();
        // A null timeline yields an empty list.
        ITimeline timeline = checkoutInfo.timeline;
        if (timeline == null) {
            return assetList;
        }
        boolean hasTransition = false;
        // One track with a transition is enough to stop scanning; if no track has one, the asset
        // folder is never read.
        for (int i = 0; i < timeline.getVideoTrackCount(); i++) {
            if (timeline.getVideoTrack(i).getTransitionCount() > 0) {
                hasTransition = true;
                break;
            }
        }
        if (!hasTransition) {
            return assetList;
        }
        try {
            // Only names ending with videotransition are kept. On IOException the result stays
            // empty, because matches are added to it only after the loop finishes.
            String[] transitionAssetList = BaseApplication.getAppContext().getAssets().list("transition");
            List<String> obtain = new ArrayList<>();
            if (transitionAssetList != null) {
                for (String assetName : transitionAssetList) {
                    if (ResourceUtils.endsWithSuffix(assetName, "videotransition")) {
                        obtain.add(assetName);
                    }
                }
            }
            assetList.addAll(obtain);
        } catch (IOException ignored) {
        }
        return assetList;
    }
}
