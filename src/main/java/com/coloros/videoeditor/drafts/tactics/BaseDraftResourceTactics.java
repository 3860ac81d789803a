package com.coloros.videoeditor.drafts.tactics;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.editor.pojo.drafs.DraftInfo;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.interfaces.IAssetManager;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;

import java.util.HashMap;
import java.util.List;

/**
 * 草稿资源基类策略
 */
public abstract class BaseDraftResourceTactics<ClassType> {
    /**
     * 是否使能
     */
    public boolean enabled = false;

    /**
     * 资源管理对象
     */
    protected IAssetManager assetManager;

    /**
     * The asset manager is taken from the global engine context with the application context, so
     * every tactic holds one as soon as it is constructed.
     */
    public BaseDraftResourceTactics() {
        assetManager = EditorEngineGlobalContext.getInstance()
                .getAssetManager(AppUtil.getInstance().getAppGlobal().getContext());
    }

    /**
     * 检测草稿资源
     *
     * @param draftInfo 草稿信息
     * @return 检测结果
     */
    public final List<ClassType> getResources(DraftInfo draftInfo) {
        // Final entry point. The subclass decides what counts as a resource, and an empty list
        // means nothing has to be fetched for this draft.
        return checkResources(draftInfo);
    }

    /**
     * 开始下载草稿资源接口
     *
     * @param resourceInfo 资源信息
     * @param listener     下载过程中数据回调
     */
    public final void startDownload(ClassType resourceInfo, FileDownloadListener listener) {
        Debugger.logDebug("BaseDraftResourceTactics", "startDownLoadResource type: " + getResourceType());
        // The listener goes to the subclass as given, and the subclass reports success or failure
        // through it.
        downloadResource(resourceInfo, listener);
    }

    /**
     * 安装草稿资源
     *
     * @param timeline 时间轴
     * @param resourceFilePath 资源文件路径
     * @param output 安装输出结果
     * @return 0 为成功
     */
    public int startInstall(ITimeline timeline, String resourceFilePath, StringBuilder output) {
        // -1 is the result when the path is null or empty. In that case installResource is never
        // called, so subclasses only ever receive a non-empty path.
        int ret = -1;
        Debugger.logDebug("BaseDraftResourceTactics", "startInstallResourceSync type: " + getResourceType());
        if (!TextUtil.isEmpty(resourceFilePath)) {
            ret = installResource(timeline,  resourceFilePath, output);
        }

        return ret;
    }

    /**
     * 安装草稿资源
     *
     * @param timeline 时间轴
     * @param resourceFilePath 资源文件路径
     * @param output 安装输出结果
     * @return 0 为成功
     */
    protected abstract int installResource(ITimeline timeline, String resourceFilePath, StringBuilder output);

    /**
     * 开始替换草稿资源
     *
     * @param draftInfo 草稿信息对象
     * @param replaceMap 资源信息 <资源, 新路径>
     */
    public final boolean startReplace(DraftInfo draftInfo, HashMap<ClassType, String> replaceMap) {
        Debugger.logDebug("BaseDraftResourceTactics", "startReplaceResource type: " + getResourceType());
        // A false result means the subclass stopped replacing early. Some of the draft's entries
        // may already point at new paths.
        return replaceResource(draftInfo, replaceMap);
    }

    /**
     * 获取资源类型
     *
     * @return 资源类型
     */
    public abstract String getResourceType();

    /**
     * 检测草稿资源
     *
     * @param draftInfo 草稿项信息
     * @return 检测结果
     */
    protected abstract List<ClassType> checkResources(DraftInfo draftInfo);

    /**
     * 下载草稿资源
     *
     * @param resourceInfo 资源信息
     * @param listener 下载过程中回调
     */
    protected abstract void downloadResource(ClassType resourceInfo, FileDownloadListener listener);

    /**
     * 开始替换草稿资源
     * @param draftInfo 草稿信息对象
     * @param replaceMap 资源信息 <资源, 新路径>
     */
    protected abstract boolean replaceResource(DraftInfo draftInfo, HashMap<ClassType, String> replaceMap);
}
