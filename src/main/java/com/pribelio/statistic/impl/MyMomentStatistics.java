/*
 * Moment page statistics. reportDuration and reportEnter each build a "moment" event with an
 * item_id, attach A/B experiment info when present, and send it through dispatchReport.
 * dispatchReport adds timestamps, previous page, video id, story flag and template id. A
 * process-wide moment id is kept in a static field with static accessors.
 */
package com.pribelio.statistic.impl;

import com.coloros.common.data.AbTestResponseBean;
import com.coloros.common.utils.CommonStatisticsKey;
import com.coloros.common.utils.JsonUtil;
import com.google.gson.reflect.TypeToken;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;

import java.util.Map;

/**
 * 该类用于我的moment页面数据上报
 */
public class MyMomentStatistics extends BaseStatistic {
    private String videoId = "";
    private String isStory = "";
    private String templateId = "";

    /**
     * Static and unset until setMomentId runs, so getMomentId returns null before then.
     */
    private static String momentId;

    public MyMomentStatistics() {
        super("101");
    }

    /**
     * 上报时长
     * @param duration 时长
     * @param isMoneyMomentPage 是否moment页面
     */
    public void reportDuration(long duration, boolean isMoneyMomentPage){
        // The duration is sent as decimal text, e.g. 1500 becomes "1500", and is_moment is sent as
        // "true" or "false".
        StatisticsEvent event = createEvent("moment");
        event.putParam("item_id", "duration");
        event.putParam("item_value", duration + "");
        event.putParam("is_moment", isMoneyMomentPage ? "true" : "false");
        addExperienceInfo(event);
        dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * 上报入口信息
     * @param refreshTime 刷新时间
     * @param isMoneyMomentPage 是否moment页面
     * @param from 入口参数json
     */
    public void reportEnter(long refreshTime, boolean isMoneyMomentPage, String from){
        StatisticsEvent event = createEvent("moment");
        event.putParam("item_id", "enter");
        event.putParam("is_moment", isMoneyMomentPage ? "true" : "false");
        // from is parsed as a JSON object of string values, and each entry is copied onto the
        // event as its own parameter. Example: {"a":"b"} adds parameter a with value b. When
        // parsing yields null, no entries are added.
        Map<String, String> data = JsonUtil.fromJsonType(from, new TypeToken<Map<String, String>>() {});
        if (data != null) {
            for(String key : data.keySet()){
                event.putParam(key, data.get(key));
            }
        }
        addExperienceInfo(event);
        dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * 添加实验分组id和实验分组参数
     * @param event 统计事件
     */
    static void addExperienceInfo(StatisticsEvent event) {
        // Looks up the experiment response under a fixed key; when there is none, the event gets
        // no experience keys. The method is package-private and static, so other classes in this
        // package can reuse it.
        AbTestResponseBean abTestResponseBean = CommonStatisticsKey.getInstance().getAbTestResponse("V38Adjustment");
        if (abTestResponseBean != null) {
            event.putParam("experience_id", abTestResponseBean.getExpItemId());
            event.putParam("experience_parameter", abTestResponseBean.getExpParam());
        }
    }

    /**
     * 设置moment id
     * @param momentId moment id
     */
    public static void setMomentId(String momentId) {
        MyMomentStatistics.momentId = momentId;
    }

    /**
     * 获取moment id
     * @return moment id
     */
    public static String getMomentId() {
        return momentId;
    }

    @Override
    public void dispatchReport(EventReport report) {
        // The report and its event must be non-null. The common fields are put after the caller's
        // own parameters.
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
