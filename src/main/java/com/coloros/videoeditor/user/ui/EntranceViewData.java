/*
 * Holds one entrance unit's view id, title and count text, with empty defaults, so IntelligentView
 * can bind them onto an inflated unit layout.
 */
package com.coloros.videoeditor.user.ui;

/**
 * 实体类：数据单元
 */
class EntranceViewData {
    private int viewId = 0; //容器id
    private String title = ""; //标题
    /**
     * Kept as text because the count is converted with String.valueOf before binding; 12 becomes
     * "12".
     */
    private String unitCount = ""; //数字

    public int getViewId() {
        return viewId;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUnitCount() {
        return unitCount;
    }

    public void setUnitCount(String unitCount) {
        this.unitCount = unitCount;
    }
}
