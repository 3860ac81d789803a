package com.coloros.videoeditor.engine.ui;

/**
 * 处理内容变化的监听器。
 */
public interface IClipChangeListener {

    /**
     * 处理内容变化的可选操作的监听器。
     * @param view 视图容器，内部封装了一个模型ClipModel
     * @param originalVeX 拖动过程中视图View的原始横坐标
     * @param veX 拖动过程中视图View的当前横坐标
     * @param veWidth  视图的宽度
     * @param duration  视图对应的时长
     * @param model ClipModel
     * @return ClipModel 返回新的model
     */
    ClipModel resolveClip(ClipViewWrapper view,
                          int originalVeX, int tlW, int veX, int veWidth,
                          long duration, ClipModel model
    );
    /**
     * 处理内容变化的监听器。
     * @param view 视图容器，内部封装了一个模型ClipModel
     * @param newX 处理后的新横坐标，即视图宽度的起始点位置
     * @param newWidth 处理后的效果的新宽度
     * @param clipModel 新的效果模型
     * @param finalDuration 最终时长
     */
    void onClipChanged(
            ClipViewWrapper view, int newX,
            int newWidth, ClipModel clipModel,
            long finalDuration,
            boolean needRefreshBpTime
    );

}
