/*
 * Picture-in-picture statistic with type code 115 that tags every event with the common
 * timestamps, pre_page_id, video_id and is_story.
 */
package com.pribelio.statistic.impl;

import com.coloros.common.utils.Debugger;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;

public class PictureInPictureStatistics extends BaseStatistic {
    private String videoId = "";
    private String isStory = "";

    public PictureInPictureStatistics() {
        super("115");
    }

    /**
     * Returns this so that it can be chained with other setup calls; the video id is also written
     * to the debug log.
     */
    public PictureInPictureStatistics setVideoId(String videoId) {
        Debugger.logDebug("BaseStatistic", "setVideoId, videoId: " + videoId);
        this.videoId = videoId;
        return this;
    }

    @Override
    public void dispatchReport(EventReport eventReport) {
        // There is no null check here, so callers must pass a non-null report with a non-null
        // event.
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
