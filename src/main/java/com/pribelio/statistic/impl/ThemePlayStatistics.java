/*
 * Reports play events of type "117". A caller records a start time, then sends picture-adjust,
 * sample or duration events, each tagged with a sample id. The first two go through the inherited
 * report method. reportDuration builds its own EventReport and calls dispatchReport directly,
 * which stamps timestamps and the previous page id, sends the event and logs it as JSON.
 */
package com.pribelio.statistic.impl;

import com.coloros.common.utils.Debugger;
import com.google.gson.Gson;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;

public class ThemePlayStatistics extends BaseStatistic {

    /**
     * Start of the measured span, subtracted from the report timestamp in reportDuration; it stays
     * zero until setStartTime is called.
     */
    private long startTime = 0L;

    public ThemePlayStatistics() {
        super("117");
    }

    public void setStartTime(long time) {
        this.startTime = time;
    }

    public void reportPicAdjust(int id, StatisticsEvent statisticsEvent) {
        // The type is set on every call, so the event goes out as "117" whatever statisticType
        // held before.
        statisticType = "117";
        statisticsEvent.putParam("item_id", "pic_adjust");
        statisticsEvent.putParam("sample_id", String.valueOf(id));
        this.report(statisticsEvent);
    }

    public void reportSample(int id, StatisticsEvent se) {
        statisticType = "117";
        se.putParam("sample_id", String.valueOf(id));
        this.report(se);
    }

    /**
     * The duration is the new EventReport's timestamp minus startTime: a start time of 1000 and a
     * report timestamp of 4500 give "3500". If setStartTime was never called, the raw timestamp is
     * sent.
     */
    public void reportDuration(int id, StatisticsEvent statisticsEvent) {
        statisticType = "117";
        EventReport eventReport = new EventReport(statisticsEvent);
        statisticsEvent.putParam("duration", String.valueOf(eventReport.timestamp - startTime));
        statisticsEvent.putParam("sample_id", String.valueOf(id));
        this.dispatchReport(eventReport);
    }

    @Override
    public void dispatchReport(EventReport eventReport) {
        // Reports with no event are skipped rather than sent.
        if (eventReport != null && eventReport.event != null) {
            StatisticsEvent event = eventReport.event;
            event.putParam("start_timestamp", String.valueOf(startTimestamp));
            event.putParam("client_timestamp", String.valueOf(eventReport.timestamp));
            event.putParam("pre_page_id", prePageId);
            event.reportIfSupported(context, eventReport.immediate);
            // Serialises the whole event with Gson for the debug log after it has been handed off.
            Debugger.logDebug("ThemePlayStatistics", "event details = " + new Gson().toJson(event));
        }
    }
}
