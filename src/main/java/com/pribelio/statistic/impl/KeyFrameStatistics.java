/*
 * Keyframe statistics that hold a video id and a template id, set through chained setters. Both
 * are written into each report together with timestamps, previous page and story flag.
 */
package com.pribelio.statistic.impl;

import android.content.Context;

import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;

/**
 * 关键帧相关数据上报类
 */
public class KeyFrameStatistics extends BaseStatistic {

    /*video_id 视频id*/
    private String videoId = "";
    /*template_id_auto 模板id(自动化)*/
    private String templateId = "";
    /*reserved 预留字段*/
    private String reserved = "";
    /*is_story 是否story模板*/
    private String isStory = "";

    public KeyFrameStatistics() {
        super("105");
    }

    /**
     * Only delegates to the base method; no extra state is set up here.
     */
    @Override
    public void initWithStartTime(Context context, long startTimestamp) {
        super.initWithStartTime(context, startTimestamp);
    }

    /**
     * 设置视频id
     * @param videoId 视频id
     */
    public KeyFrameStatistics setVideoId(String videoId) {
        // Returns this so that the template setter can be chained after it.
        this.videoId = videoId;
        return this;
    }

    /**
     * 设置模板id
     * @param templateId 模板id
     */
    public KeyFrameStatistics setTemplateId(String templateId) {
        this.templateId = templateId;
        return this;
    }

    /**
     * A null report or event is skipped. The template id is sent under template_id_auto, and
     * is_story carries the field as held, empty by default.
     */
    @Override
    public void dispatchReport(EventReport report) {
        if (null != report && null != report.event) {
            StatisticsEvent event = report.event;
            event.putParam("start_timestamp", String.valueOf(startTimestamp));
            event.putParam("client_timestamp", String.valueOf(report.timestamp));
            event.putParam("pre_page_id", prePageId);
            event.putParam("video_id", videoId);
            event.putParam("is_story", isStory);
            event.putParam("template_id_auto", templateId);
            event.reportIfSupported(context, report.immediate);
        }
    }
}
