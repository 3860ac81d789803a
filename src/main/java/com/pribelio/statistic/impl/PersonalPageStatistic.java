/*
 * Template statistic for a personal page whose page id comes from the caller and is sent as
 * page_id with every event.
 */
package com.pribelio.statistic.impl;

import com.pribelio.statistic.StatisticsEvent;

public class PersonalPageStatistic extends TemplateStatistics {
    public PersonalPageStatistic(String pageId) {
        // The implicit super() runs TemplateStatistics' no-argument constructor, which uses type
        // code 122, before the page id is stored.
        this.templatePageId = pageId;
    }

    @Override
    public void dispatchReport(EventReport eventReport) {
        // Null reports and null events are ignored; every other event gets the timestamps,
        // pre_page_id and the stored page id.
        if (eventReport != null && eventReport.event != null) {
            StatisticsEvent statisticsEvent = eventReport.event;
            statisticsEvent.putParam("start_timestamp", String.valueOf(startTimestamp))
                    .putParam("client_timestamp", String.valueOf(eventReport.timestamp))
                    .putParam("pre_page_id", prePageId)
                    .putParam("page_id", templatePageId);
            statisticsEvent.reportIfSupported(context, eventReport.immediate);
        }
    }
}
