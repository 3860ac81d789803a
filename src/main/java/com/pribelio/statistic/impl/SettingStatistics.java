/*
 * Overrides event dispatch for the settings screen so that each event carries just the two
 * timestamps and pre_page_id.
 */
package com.pribelio.statistic.impl;

import com.pribelio.statistic.StatisticsEvent;

public class SettingStatistics extends MainPageStatistics{
    @Override
    public void dispatchReport(EventReport eventReport) {
        // A null report or event is skipped without sending anything.
        if (eventReport != null && eventReport.event != null) {
            StatisticsEvent statisticsEvent = eventReport.event;
            statisticsEvent.putParam("start_timestamp", String.valueOf(startTimestamp))
                    .putParam("client_timestamp", String.valueOf(eventReport.timestamp))
                    .putParam("pre_page_id", prePageId);
            statisticsEvent.reportIfSupported(context, eventReport.immediate);
        }
    }
}
