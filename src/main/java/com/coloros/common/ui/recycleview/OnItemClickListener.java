package com.coloros.common.ui.recycleview;

/**
 * OnItemClick的点击事件
 */
public interface OnItemClickListener {

    /**
     * item点击的实现方法
     *
     * @param wrappedPosition 点击的item的position
     */
    void onItemClick(int wrappedPosition);

}
