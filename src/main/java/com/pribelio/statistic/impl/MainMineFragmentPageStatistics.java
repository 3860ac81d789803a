/*
 * Page statistics whose reports carry timestamps and the previous and current page ids. The
 * no-argument constructor uses its own type code, while subclasses such as DraftStatistics pass
 * theirs through the second constructor.
 */
package com.pribelio.statistic.impl;

import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;

/**
 * 我的页面统计类模板
 */
public class MainMineFragmentPageStatistics extends BaseStatistic {

    public MainMineFragmentPageStatistics() {
        super("119");
    }

    public MainMineFragmentPageStatistics(String statisticType) {
        super(statisticType);
    }

    /**
     * A null report or event is skipped. Unlike MainPageStatistics, this adds page_id.
     */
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
