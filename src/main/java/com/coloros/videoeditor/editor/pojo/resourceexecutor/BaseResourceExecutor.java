/*
 * Defines the template each resource executor follows: the public entry points log the type from
 * getResourceType and then delegate to protected do* hooks that subclasses implement. ClassType is
 * the id type returned by the check step and also the key type of the replace map. Resource is the
 * input that the check, install and replace steps read.
 */
package com.coloros.videoeditor.editor.pojo.resourceexecutor;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.editor.pojo.ResourceDownloadInfo;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;

import java.util.HashMap;
import java.util.List;

public abstract class BaseResourceExecutor<ClassType, Resource> {

    private static final String TAG = "BaseResourceExecutor";

    /**
     * Final, like downloadResource and replaceResource, so a subclass cannot skip the logging that
     * runs before each hook.
     */
    public final List<ClassType> checkResource(Resource info) {
        Debugger.logDebug(TAG, "startCheckResource type: " + getResourceType());
        return doCheckResource(info);
    }

    public final void downloadResource(ClassType id, ResourceDownloadInfo<ITimeline> timelineInfo,
                                       FileDownloadListener downloadListener) {
        Debugger.logDebug(TAG, "startDownLoadResource type: " + getResourceType());
        doDownloadResource(id, timelineInfo, downloadListener);
    }

    /**
     * Not final, so subclasses may override it. A path that TextUtil.isEmpty rejects returns -1
     * without calling doInstallResource; any other result comes from the subclass.
     */
    public int installResourceSync(Resource info, String path, StringBuilder errorCode) {
        Debugger.logDebug(TAG, "startInstallResourceSync type: " + getResourceType());
        if (TextUtil.isEmpty(path)) {
            return -1;
        }
        return doInstallResource(info, path, errorCode);
    }

    public final boolean replaceResource(
            Resource resourceDownloadInfo, HashMap<ClassType, String> replaceMap) {
        Debugger.logDebug(TAG, "startReplaceResource type: " + getResourceType());
        return doReplaceResource(resourceDownloadInfo, replaceMap);
    }

    public abstract String getResourceType();
    //check donwload cancel the task
    public abstract boolean cancelDownload(String key);

    /**
     * Scan  resource
     */
    protected abstract List<ClassType> doCheckResource(Resource info);

    /**
     * Download resource
     */
    protected abstract void doDownloadResource(ClassType id, ResourceDownloadInfo<ITimeline> timelineInfo,
                                               FileDownloadListener downloadListener);

    /**
     * Do install resource
     */
    protected abstract int doInstallResource(Resource info, String path, StringBuilder errorCode);

    /**
     * Replace resource pkg id
     */
    protected abstract boolean doReplaceResource(
            Resource resourceDownloadInfo, HashMap<ClassType, String> replaceMap);
}
