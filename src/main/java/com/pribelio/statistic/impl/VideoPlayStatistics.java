/*
 * Sends type "101" events. The dispatch step adds the start timestamp, the report's client
 * timestamp and the previous page id to each event, then sends it. Reports carrying no event are
 * skipped.
 */
package com.pribelio.statistic.impl;

import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;

public class VideoPlayStatistics extends BaseStatistic {

    public VideoPlayStatistics() {
        super("101");
    }

    @Override
    public void dispatchReport(EventReport eventReport) {
        // Both the report and its event must be present, or nothing is sent.
        if (eventReport != null && eventReport.event != null) {
            StatisticsEvent event = eventReport.event;
            event.putParam("start_timestamp", String.valueOf(startTimestamp));
            event.putParam("client_timestamp", String.valueOf(eventReport.timestamp));
            event.putParam("pre_page_id", prePageId);
            event.reportIfSupported(context, eventReport.immediate);
        }
    }
}
