package com.coloros.videoeditor.editor._api;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.coloros.videoeditor.editor.pojo.IResourceDownloadListener;
import com.coloros.videoeditor.editor.pojo.ResourceDownloadInfo;
import com.coloros.videoeditor.editor.pojo.ResourceDownloadResult;
import com.coloros.videoeditor.editor.pojo.template.TemplateResourceSetHelper;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;

import io.reactivex.Observable;

import java.util.Map;

/**
 * ARouter service for resources described by ResourceDownloadInfo over ITimeline. It checks
 * whether they are downloaded, builds request sets, downloads with a listener and clears the
 * cache. It also exposes summary progress and feed info as RxJava Observables for a VideoFeedVO.
 */
public interface IResourceProvider extends IProvider {
    /**
     * 获取下载结果
     *
     * @return ResourceDownloadResult 下载结果
     */
    ResourceDownloadResult<ITimeline> getDownloadResult(String filePath);

    /**
     * @param feed 视频详情实体
     */
    Observable<Long> observeSummaryProgress(int state, long duration, VideoFeedVO feed);

    /**
     * @param feed 视频详情实体
     */
    Observable<Map<String, Object>> observeFeedInfo(VideoFeedVO feed);

    /**
     * 判断资源类是否已经被下载
     *
     * @param resourceInfo 资源类
     * @return true 已下载， false 未下载
     */
    boolean isDownloaded(ResourceDownloadInfo<ITimeline> resourceInfo);

    /**
     * 清除缓存
     */
    void clearCache();

    /**
     * 构造资源包
     *
     * @param resourceInfo 资源类
     * @return 资源包
     */
    TemplateResourceSetHelper.ResourceRequestSet buildRequestSet(ResourceDownloadInfo<ITimeline> resourceInfo);

    /**
     * 开始下载
     *
     * @param resourceInfo 资源类
     * @param callback     资源下载监听
     */
    void download(ResourceDownloadInfo<ITimeline> resourceInfo, IResourceDownloadListener callback);

}
