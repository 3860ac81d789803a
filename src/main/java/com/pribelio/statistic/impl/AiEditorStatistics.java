/*
 * Recorder for type "110" events. Before passing each event on, it stamps it with the start and
 * client timestamps, the previous page, the video, the template, the picture size and the A/B test
 * values. setVideoId, setTemplateIdAuto and dispatchReport lock the instance, so a dispatch never
 * runs in the middle of those two setters; setExperienceId and setPicSizeAuto do not lock.
 */
package com.pribelio.statistic.impl;

import android.content.Context;

import com.coloros.common.config.CommonConfigMgr;
import com.coloros.common.utils.TextUtil;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;

public class AiEditorStatistics extends BaseStatistic {

    // 作品ID
    private String videoId           = "";
    // 自动模板ID
    private String templateIdAuto    = "";
    // 图片尺寸大小
    private String picSizeAuto       = "";
    // 是否Story album相关
    private String isStory           = "";
    // 实验ID
    private String experienceId      = "";

    public AiEditorStatistics() {
        super("110");
    }

    @Override
    public void initWithStartTime(Context context, long startTimestamp) {
        super.initWithStartTime(context, startTimestamp);
    }

    public synchronized AiEditorStatistics setVideoId(String videoId) {
        this.videoId = videoId;
        return this;
    }

    public void setExperienceId(String experienceId) {
        this.experienceId = experienceId;
    }

    public synchronized AiEditorStatistics setTemplateIdAuto(String templateIdAuto) {
        this.templateIdAuto = templateIdAuto;
        return this;
    }

    @Override
    public BaseStatistic setPrePageId(String pageId) {
        super.setPrePageId(pageId);
        return this;
    }

    public void setPicSizeAuto(String picSizeAuto) {
        this.picSizeAuto = picSizeAuto;
    }

    /**
     * 填充公共参数后上报事件
     *
     * @param baseStatistic 统计数据
     */
    @Override
    public synchronized void dispatchReport(EventReport baseStatistic) {
        // Null reports, and reports without an event, are ignored silently.
        if (baseStatistic != null && baseStatistic.event != null) {
            StatisticsEvent event = baseStatistic.event;
            event.putParam("start_timestamp", String.valueOf(startTimestamp));
            event.putParam("client_timestamp", String.valueOf(baseStatistic.timestamp));
            event.putParam("pre_page_id", prePageId);
            event.putParam("video_id", videoId);
            event.putParam("is_story", isStory);
            event.putParam("template_id_auto", templateIdAuto);
            event.putParam("pic_size_auto", picSizeAuto);
            // test_type is 0 when the feature "ai_editor_ab_test_rnd_result" is enabled and 1
            // otherwise.
            event.putIntParam("test_type", CommonConfigMgr.getInstance().isFeatureEnabled("ai_editor_ab_test_rnd_result") ? 0 : 1);
            // experience_id is added only once set; putParam would also skip an empty value, so
            // this check mainly avoids its error log.
            if (!TextUtil.isEmpty(experienceId)) {
                event.putParam("experience_id", experienceId);
            }
            event.reportIfSupported(context, baseStatistic.immediate);
        }
    }
}
