/*
 * Holds one tab's red-dot state: a size, the tab id, the click state and a version flag. It has
 * getters and setters only, with no checks or derived values.
 */
package com.coloros.videoeditor.template.pojo;

/**
 * 红点点击Bean
 */

public class RedDotClickMapBean {

    private int mSize;
    private String mTabId;
    /**
     * 点击状态
     */
    private int    mTabClickState;
    private String mTabVersionFalg;

    public int getSize() {
        return mSize;
    }

    public void setSize(int size) {
        this.mSize = size;
    }

    public String getTabId() {
        return mTabId;
    }

    public void setTabId(String tabId) {
        this.mTabId = tabId;
    }

    public int getTabClickState() {
        return mTabClickState;
    }

    public void setTabClickState( int clickState) {
        this.mTabClickState = clickState;
    }

    public String getTabVersionFalg() {
        return mTabVersionFalg;
    }

    public void setTabVersionFalg(String flag) {
        mTabVersionFalg = flag;
    }
}
