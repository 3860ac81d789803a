package com.coloros.videoeditor.engine.ui;

/**
 * 选择监听
 */
public interface OnSelectListener {
    /**
     * 是否可以选择 Clip
     *
     * @param wrapper  Clip 包装类
     * @param clipModel Clip 数据
     * @return 是否可以选中
     */
    boolean canSelect(ClipViewWrapper wrapper, ClipModel clipModel);

    /**
     * 选择
     *
     * @param wrapper  Clip 包装类
     * @param isChoose  是否选择
     * @param clipModel Clip 对象
     */
    void onSelect(ClipViewWrapper wrapper, boolean isChoose, ClipModel clipModel);

    /**
     * 按压时选择
     * @param wrapper Clip 包装类
     * @param isChoose 是否选择
     * @param clipModel Clip 数据
     * @param leftAdjust 选择左边距
     * @return 默认处理结束
     */
    default boolean onSelectAt(ClipViewWrapper wrapper, boolean isChoose, ClipModel clipModel, float leftAdjust){
        // Returning false reports the press as not handled here. Implementations override this to
        // handle a press at a left offset.
        return false;
    }

    /**
     * 取消选择
     *
     * @param wrapper  Clip 包装类
     * @param clipModel Clip 信息
     */
    void onDeselect(ClipViewWrapper wrapper, ClipModel clipModel);


}
