/*
 * Holds three boolean flags in one lazily created instance shared by the whole process; scrolled
 * and pending can only be written here, while topRecorded can be both written and read.
 */
package com.coloros.common.ui;

public class MainRecyclerViewTopRecord {
    private boolean scrolled;           // 主界面列表是否滚动过
    private boolean pending;            // 等待显示的标志
    private boolean topRecorded;        // 标志是否已经显示在列表顶部过了

    /**
     * volatile together with the locked second null check yields exactly one instance; the flags
     * themselves are unsynchronized.
     */
    private static volatile MainRecyclerViewTopRecord instance;

    public static MainRecyclerViewTopRecord getInstance() {
        if (instance == null) {
            synchronized (MainRecyclerViewTopRecord.class) {
                if (instance == null) {
                    instance = new MainRecyclerViewTopRecord();
                }
            }
        }
        return instance;
    }

    public void setScrolled(boolean scrolled) {
        this.scrolled = scrolled;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public boolean getTopRecorded() {
        return topRecorded;
    }

    public void setTopRecorded(boolean topRecorded) {
        this.topRecorded = topRecorded;
    }
}
