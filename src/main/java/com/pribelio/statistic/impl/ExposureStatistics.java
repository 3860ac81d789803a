/*
 * Exposure statistics whose page identity is set for each use. The constructor passes the type
 * "null", and setPageInfo then overwrites the inherited type, page ids and start time. After that,
 * reports carry those timestamps and page ids.
 */
package com.pribelio.statistic.impl;

import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;

/**
 * 曝光相关数据上报类
 */
public class ExposureStatistics extends BaseStatistic {
    public ExposureStatistics() {
        super("null");
    }

    /**
     * Replaces all four inherited values at once, so one instance can be pointed at another page
     * before its next report.
     */
    public void setPageInfo(String statisticType, String pageId, String prePageId, long startTimestamp) {
        this.statisticType = statisticType;
        this.pageId = pageId;
        this.prePageId = prePageId;
        this.startTimestamp = startTimestamp;
    }

    @Override
    public void dispatchReport(EventReport report) {
        if (null != report && null != report.event) {
            StatisticsEvent event = report.event;
            event.putParam("start_timestamp", String.valueOf(startTimestamp));
            event.putParam("client_timestamp", String.valueOf(report.timestamp));
            event.putParam("pre_page_id", prePageId);
            event.putParam("page_id", pageId);
            event.reportIfSupported(context, report.immediate);
        }
    }
}
