/*
 * Filter feature statistics that add timestamps, previous page, video id and story flag to each
 * report. EditorStatistics keeps one instance and feeds it the video id, previous page and start
 * time.
 */
package com.pribelio.statistic.impl;

import com.coloros.common.utils.Debugger;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;

/**
 * 滤镜相关数据上报类
 */
public class FilterStatistics extends BaseStatistic {
    private String videoId = "";
    private String isStory = "";

    public FilterStatistics() {
        super("114");
    }

    public FilterStatistics setVideoId(String videoId) {
        Debugger.logDebug("BaseStatistic", "setVideoId" + ", videoId: " + videoId);
        this.videoId = videoId;
        return this;
    }

    @Override
    public void dispatchReport(EventReport report) {
        // report.event is read without a null check, so callers must pass a non-null report that
        // holds an event.
        StatisticsEvent event = report.event;
        event.putParam("start_timestamp", String.valueOf(startTimestamp));
        event.putParam("client_timestamp", String.valueOf(report.timestamp));
        event.putParam("pre_page_id", prePageId);
        event.putParam("video_id", videoId);
        event.putParam("is_story", isStory);
        event.reportIfSupported(context, report.immediate);
    }

}
