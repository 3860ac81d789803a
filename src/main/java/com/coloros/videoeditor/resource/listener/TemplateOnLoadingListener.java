package com.coloros.videoeditor.resource.listener;

import com.coloros.videoeditor.resource.room.entity.AiTabEntity;

import java.util.List;

/**
 * 加载完成回调
 *
 */
public interface TemplateOnLoadingListener<T> extends OnLoadingListener<T> {

    /**
     * 模板加载完成的回调
     *
     * @param result    错误码
     * @param templates 模板集合
     * @param tabs      模板顶部tab选项
     */
    void onTemplateLoadingFinish(int result, List<T> templates, List<AiTabEntity> tabs);
}
