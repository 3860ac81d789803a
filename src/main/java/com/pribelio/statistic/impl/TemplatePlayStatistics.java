/*
 * Template-play statistic with type code 117 that adds the common timestamps and pre_page_id to
 * each non-null event it dispatches.
 */
package com.pribelio.statistic.impl;

import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;

/**
 * 模板播放
 */
public class TemplatePlayStatistics extends BaseStatistic {
    public TemplatePlayStatistics() {
        super("117");
    }

    @Override
    public void dispatchReport(EventReport eventReport) {
        // A null report or event is dropped silently.
        if (eventReport == null || eventReport.event == null) {
            return;
        }
        StatisticsEvent statisticsEvent = eventReport.event;
        statisticsEvent.putParam("start_timestamp", String.valueOf(startTimestamp))
                .putParam("client_timestamp", String.valueOf(eventReport.timestamp))
                .putParam("pre_page_id", prePageId);
        statisticsEvent.reportIfSupported(context,eventReport.immediate);
    }
}
