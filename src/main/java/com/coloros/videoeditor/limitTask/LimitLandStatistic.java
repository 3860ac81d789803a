/*
 * Reports limit-task unlock events. Before handing each event off through reportIfSupported, it
 * stamps the event with the start and client timestamps, the previous page id, the page key as
 * enter source, and the unlock material id.
 */
package com.coloros.videoeditor.limitTask;

import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;

public class LimitLandStatistic extends BaseStatistic {

    /**
     * Both start empty, so the event parameters get an empty string rather than null unless a
     * setter is given null.
     */
    private String unlockMaterialId = "";
    private String unlockSource = "";

    public LimitLandStatistic() {
        super("125");
    }

    public void setUnlockMaterialId(String unlockMaterialId) {
        this.unlockMaterialId = unlockMaterialId;
    }

    public String getUnlockSource() {
        return unlockSource;
    }

    public void setUnlockSource(String unlockSource) {
        this.unlockSource = unlockSource;
    }

    /**
     * A null report or a report without an event is dropped silently. The unlock source is stored
     * by this class but never written into the event.
     */
    @Override
    public void dispatchReport(EventReport eventReport) {
        if (eventReport == null || eventReport.event == null) {
            return;
        }

        final StatisticsEvent event = eventReport.event;

        event.putParam("start_timestamp", String.valueOf(startTimestamp));
        event.putParam("client_timestamp", String.valueOf(eventReport.timestamp));
        event.putParam("pre_page_id", prePageId);
        event.putParam("enter_source", pageKey);
        event.putParam("unlock_material_id", unlockMaterialId);

        event.reportIfSupported(context, eventReport.immediate);
    }
}
