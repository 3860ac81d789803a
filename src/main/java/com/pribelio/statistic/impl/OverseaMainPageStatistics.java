/*
 * Page statistics like MainPageStatistics but with their own type code. Reports carry timestamps
 * and the previous page id.
 */
package com.pribelio.statistic.impl;

import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;

/**
 * 海外版主页统计
 */
public class OverseaMainPageStatistics extends BaseStatistic {
    protected String extraParam = "";

    public OverseaMainPageStatistics() {
        super("123");
    }

    @Override
    public void dispatchReport(EventReport report) {
        if (null != report && null != report.event) {
            StatisticsEvent event = report.event;
            event.putParam("start_timestamp", String.valueOf(startTimestamp));
            // client_timestamp is the clock reading at dispatch time, not report.timestamp as in
            // the sibling classes.
            event.putParam("client_timestamp", String.valueOf(System.currentTimeMillis()));
            event.putParam("pre_page_id", prePageId);
            event.reportIfSupported(context, report.immediate);
        }
    }

}
