/*
 * Page statistics whose reports carry start and client timestamps and the previous page id, but no
 * page id. extraParam is held for subclasses and is not read here.
 */
package com.pribelio.statistic.impl;

import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;

/**
 * 主页统计类模板
 */
public class MainPageStatistics extends BaseStatistic {
    protected String extraParam = "";

    public MainPageStatistics() {
        super("101");
    }

    @Override
    public void dispatchReport(EventReport report) {
        // Nothing is sent for a null report or event.
        if (null != report && null != report.event) {
            StatisticsEvent event = report.event;
            event.putParam("start_timestamp", String.valueOf(startTimestamp));
            event.putParam("client_timestamp", String.valueOf(report.timestamp));
            event.putParam("pre_page_id", prePageId);
            event.reportIfSupported(context, report.immediate);
        }
    }
}
