/*
 * Timing statistic whose dispatchReport stamps each event with the inherited start timestamp, the
 * report's client timestamp and the inherited page ids. It then reports the event through the
 * inherited context, using the report's immediate flag.
 */
package com.pribelio.consumer;

import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;

/**
 * 自定义耗时类统计汇报
 * 本统计类主要应用与自定义的耗时类统计
 */
public class TimeConsumingStatistics extends BaseStatistic {

    public TimeConsumingStatistics() {
        super("126");
    }

    @Override
    public void dispatchReport(EventReport eventReport) {
        // Reports without an event are dropped.
        if (eventReport == null || eventReport.event == null) {
            return;
        }
        StatisticsEvent event = eventReport.event;
        event.putParam("start_timestamp", String.valueOf(startTimestamp));
        event.putParam("client_timestamp", String.valueOf(eventReport.timestamp));
        event.putParam("pre_page_id", prePageId);
        event.putParam("page_id", pageId);
        event.reportIfSupported(context, eventReport.immediate);
    }
}
