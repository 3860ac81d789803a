package com.coloros.videoeditor.engine.base.interfaces;

import com.coloros.videoeditor.engine.base.data.BaseTransition;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;

/**
 * 滤镜，转场接口定义
 */

public interface IVideoFilterManager {
    /**
     * 获取转场效果
     *
     * @param tranCheck 转场标识
     * @return 转场效果对象
     */
    BaseTransition getTransition(String tranCheck);

    /**
     * 获取滤镜效果
     *
     * @param fxCheck 滤镜标识
     * @return 滤镜效果对象
     */
    BaseVideoClipEffect getFilterEffect(String fxCheck);

    /**
     * 设置滤镜参数值
     *
     * @param paramName 需要修改的参数
     * @param paramValue 参数值
     */
    void setFilterValue(String paramName, int paramValue);
}
