/*
 * Process-wide holder of the current material library page state: page key, material id and type,
 * page id and tab position. It also holds the recorder to report with and an enabled switch. The
 * nested holder class creates the single instance on the first getInstance call, and the JVM's
 * class initialization makes that creation thread-safe. Fields are plain and unsynchronized, so
 * readers see whatever the last setter stored.
 */
package com.pribelio.statistic;

import com.pribelio.statistic.impl.OverseaMaterialLibraryStatistics;

/**
 * 海外素材库埋点辅助类
 */
public class OverseaMaterialLibraryStatisticsHelper {
    private String pageKey;
    private String materialId;
    private int materialType;
    private String pageId;
    /** Position of the selected category tab. */
    private int currentTabPosition;
    private OverseaMaterialLibraryStatistics statistics;
    private boolean enabled = true;
    private boolean reportEnabled = true;

    private OverseaMaterialLibraryStatisticsHelper() {
    }

    /**
     * Loaded only on first access, giving lazy creation without explicit locks.
     */
    private static class Holder {
        private static final OverseaMaterialLibraryStatisticsHelper INSTANCE = new OverseaMaterialLibraryStatisticsHelper();
    }

    public static OverseaMaterialLibraryStatisticsHelper getInstance() {
        return Holder.INSTANCE;
    }

    public String getPageKey() {
        return pageKey;
    }

    public void setPageKey(String pageKey) {
        this.pageKey = pageKey;
    }

    public String getMaterialId() {
        return materialId;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public int getMaterialType() {
        return materialType;
    }

    public void setMaterialType(int materialType) {
        this.materialType = materialType;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public int getCurrentTabPosition() {
        return currentTabPosition;
    }

    public void setCurrentTabPosition(int currentTabPosition) {
        this.currentTabPosition = currentTabPosition;
    }

    public OverseaMaterialLibraryStatistics getStatistics() {
        return statistics;
    }

    public void setStatistics(OverseaMaterialLibraryStatistics statistics) {
        this.statistics = statistics;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Leaves pageKey and currentTabPosition untouched, and sets materialType to -1 rather than 0,
     * which is its value before any reset.
     */
    public void reset() {
        this.pageId = null;
        this.materialId = null;
        this.materialType = -1;
        this.statistics = null;
        this.enabled = true;
    }
}
