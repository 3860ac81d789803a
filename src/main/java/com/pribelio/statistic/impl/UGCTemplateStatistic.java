/*
 * Sends type "125" events through one lazily created shared instance. Each event gets timestamps,
 * the previous page id and the current page id before it is sent. The class also carries a public
 * text field that starts empty.
 */
package com.pribelio.statistic.impl;

import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;

public class UGCTemplateStatistic extends BaseStatistic {

    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile UGCTemplateStatistic instance;

    public String text = "";

    public UGCTemplateStatistic() {
        super("125");
    }

    public static UGCTemplateStatistic getInstance() {
        // The unlocked check avoids taking the lock once the instance exists. The second check
        // inside the lock stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (UGCTemplateStatistic.class) {
                if (instance == null) {
                    instance = new UGCTemplateStatistic();
                }
            }
        }
        return instance;
    }

    @Override
    public void dispatchReport(EventReport eventReport) {
        if (eventReport != null && eventReport.event != null) {
            StatisticsEvent event = eventReport.event;
            event.putParam("start_timestamp", String.valueOf(startTimestamp));
            event.putParam("client_timestamp", String.valueOf(eventReport.timestamp));
            event.putParam("pre_page_id", prePageId);
            // Unlike the sibling statistics, this event also carries the current page id.
            event.putParam("page_id", pageId);
            event.reportIfSupported(context, eventReport.immediate);
        }
    }
}
