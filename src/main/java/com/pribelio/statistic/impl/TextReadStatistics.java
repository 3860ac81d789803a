/*
 * Builds and sends type "105" report events for one video. A caller sets the video id through the
 * chainable setter. Each dispatched report then gets the start timestamp, its own client
 * timestamp, the previous page id, and this object's video and story fields before it is sent.
 */
package com.pribelio.statistic.impl;

import com.coloros.common.utils.Debugger;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;

public class TextReadStatistics extends BaseStatistic {

    private String videoId = "";
    private String isStory = "";

    public TextReadStatistics() {
        super("105");
    }

    /**
     * Returns this object so the setter can be chained before reporting; the id stays in place for
     * every later dispatch until it is set again.
     */
    public TextReadStatistics setVideoId(String id){
        Debugger.logDebug("BaseStatistic", "setVideoId, videoId: " + id);
        videoId = id;
        return this;
    }

    @Override
    public void dispatchReport(EventReport eventReport) {
        // Expects a non-null report with a non-null event, since the first putParam dereferences
        // it without a check.
        StatisticsEvent event = eventReport.event;
        event.putParam("start_timestamp", String.valueOf(startTimestamp));
        event.putParam("client_timestamp", String.valueOf(eventReport.timestamp));
        event.putParam("pre_page_id", prePageId);
        event.putParam("video_id", videoId);
        event.putParam("is_story", isStory);
        event.reportIfSupported(context, eventReport.immediate);
    }
}
