package com.coloros.common.ui.recycleview;

/**
 * 加载监听的接口
 */
public interface OnLoadListener {
}
