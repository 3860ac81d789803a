package com.coloros.common.ui.recycleview;

/**
 * 构造pulltoload加载时候显示的角标
 */
public abstract class LoadFooterCreator {
}
