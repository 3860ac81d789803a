/*
 * Abstract page snapshot for exposure reporting. The constructor copies ids and the start
 * timestamp from a BaseStatistic, and the page id and key from an IStatistics. Subclasses supply
 * the exposure list, which is read only when ExposureManager handles the delayed message.
 */
package com.pribelio.exposure;

import com.pribelio.exposure.bean.ExposureInfo;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.IStatistics;

import java.util.List;

/**
 * 页面曝光类，里面包含有该页面的曝光控件
 */
public abstract class ExposurePage{

    private String prePageId;
    private String pageId;
    private long startTimestamp;

    /**
     * 入栈页面id
     */
    private String currentPageId;
    /**
     * 当前页面和入栈页面唯一标识，防止同对页面重复上报
     */
    private String pageKey;

    /**
     * 默认1s后上报
     */
    private long delay;

    /**
     * Set by ExposureManager on every send before the page is queued.
     */
    private boolean uploadNow;

    public ExposurePage(BaseStatistic statistic, IStatistics currentPage) {
        // The default delay is 1000 ms.
        this(statistic, currentPage, 1000L);
    }

    public ExposurePage(BaseStatistic statistic, IStatistics currentPage, long delay) {
        this.delay = delay;

        // prePageId holds the statistic's type and pageId its pre-page id; ExposureTransfer later
        // copies these into the bean's request id and device id fields.
        prePageId = statistic.getStatisticType();
        pageId = statistic.getPrePageId();
        startTimestamp = statistic.getStartTimestamp();

        currentPageId = currentPage.getPageId();
        pageKey = currentPage.getPageKey();
    }

    public String getPrePageId() {
        return prePageId;
    }

    public String getCurrentPageId() {
        return currentPageId;
    }

    public String getPageKey() {
        return pageKey;
    }

    public String getPageId() {
        return pageId;
    }

    /**
     * 开始时间戳
     */
    public long getStartTimestamp() {
        return startTimestamp;
    }

    /**
     * 获取曝光实体类，由子类实现
     */
    public abstract List<ExposureInfo> getExposureInfos();

    public long getDelay() {
        return delay;
    }

    public boolean isUploadNow() {
        return uploadNow;
    }

    public void setUploadNow(boolean uploadNow) {
        this.uploadNow = uploadNow;
    }
}
