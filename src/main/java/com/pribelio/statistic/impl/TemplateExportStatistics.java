/*
 * Template-export statistic with type code 120 that tags every event with video_id and is_story,
 * both set through chainable setters that also write to the debug log. The dispatch adds the
 * common timestamps and pre_page_id.
 */
package com.pribelio.statistic.impl;

import com.coloros.common.utils.Debugger;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;

public class TemplateExportStatistics extends BaseStatistic {
    private String videoId = "";
    private String isStory = "";

    public TemplateExportStatistics() {
        super("120");
    }

    public TemplateExportStatistics setVideoId(String videoId) {
        Debugger.logDebug("BaseStatistic", "setVideoId, videoId: " + videoId);
        this.videoId = videoId;
        return this;
    }

    /**
     * Returns this for chaining; until it is called, is_story is sent as an empty string.
     */
    public TemplateExportStatistics setIsStory(String isStory) {
        Debugger.logDebug("BaseStatistic", "setIsStory, isStory: " + isStory);
        this.isStory = isStory;
        return this;
    }

    @Override
    public void dispatchReport(EventReport eventReport) {
        // There is no null check, so a null report or null event throws.
        StatisticsEvent statisticsEvent = eventReport.event;
        statisticsEvent.putParam("start_timestamp",
                        String.valueOf(startTimestamp))
                .putParam("client_timestamp",
                        String.valueOf(eventReport.timestamp))
                .putParam("pre_page_id", prePageId)
                .putParam("video_id", videoId)
                .putParam("is_story", isStory);
        statisticsEvent.reportIfSupported(context, eventReport.immediate);
    }
}
