package com.coloros.videoeditor.editor.data;

/**
 * 编辑菜单的数据基类
 */
public class BaseMenuData {

    /**
     * 资源id
     */
    protected int resId;

    /**
     * menu的状态
     */
    protected int state = 0;

    /**
     * 构造方法
     *
     * @param resId 资源id
     */
    public BaseMenuData(int resId) {
        // state keeps its default 0. There is no setter here, so only subclasses change it.
        this.resId = resId;
    }

    /**
     * 获取资源id
     *
     * @return 资源id
     */
    public int getResId() {
        return resId;
    }

}
