/*
 * Narrows the executor template to timeline resources, whose input is a ResourceDownloadInfo
 * wrapping an ITimeline, and adds a lookup of where a downloaded resource lives.
 */
package com.coloros.videoeditor.editor.pojo.resourceexecutor;

import com.coloros.common.utils.AppUtil;
import com.coloros.videoeditor.editor.pojo.ResourceDownloadInfo;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.interfaces.IAssetManager;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;

/**
 * Base time resource execution class
 *
 */
public abstract class BaseTimelineResourceExecutor<ClassType> extends
        BaseResourceExecutor<ClassType, ResourceDownloadInfo<ITimeline>> {

    /**
     * Resolved once per executor instance at construction, using the application context.
     * Subclasses use it for asset installs and font registration.
     */
    protected IAssetManager assetManager =
            EditorEngineGlobalContext.getInstance().getAssetManager(
                    AppUtil.getInstance().getAppGlobal().getContext());

    /**
     * Gets resource path
     */
    public abstract String queryResourcePath(ClassType id);
}
