/*
 * Statistics for the drafts page. It reuses the parent's type-taking constructor with its own type
 * code. Each report is tagged with start and client timestamps plus the previous and current page
 * ids.
 */
package com.pribelio.statistic.impl;

import com.pribelio.statistic.StatisticsEvent;

/**
 * 草稿箱统计页
 */
public class DraftStatistics extends MainMineFragmentPageStatistics {
    public DraftStatistics() {
        super("103");
    }

    @Override
    public void dispatchReport(EventReport report) {
        // A null report or a null event sends nothing.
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
