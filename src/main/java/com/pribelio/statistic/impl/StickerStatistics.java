/*
 * Sticker statistic with type code 111 that attaches video_id, is_story and edit_type to every
 * event. The setters return this so calls can be chained, and the dispatch adds the common
 * timestamps and pre_page_id.
 */
package com.pribelio.statistic.impl;

import com.coloros.common.utils.Debugger;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;

public class StickerStatistics extends BaseStatistic {
    private String videoId = "";
    private String isStory = "";
    /**
     * Defaults to "manual_create" until setEditType replaces it.
     */
    private String editType = "manual_create";

    public StickerStatistics() {
        super("111");
    }

    public StickerStatistics setVideoId(String videoId) {
        Debugger.logDebug("BaseStatistic", "setVideoId, videoId: " + videoId);
        this.videoId = videoId;
        return this;
    }

    public StickerStatistics setEditType(String editType) {
        this.editType = editType;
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
                .putParam("is_story", isStory)
                .putParam("edit_type", editType);
        statisticsEvent.reportIfSupported(context, eventReport.immediate);
    }
}
