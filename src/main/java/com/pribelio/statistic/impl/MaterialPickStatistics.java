/*
 * Statistics for picking media. Setters fill the enter page, template, album, experience and
 * unlocked material values. dispatchReport writes the fields that are always sent and adds each
 * optional one only when it holds a value. An event can also be parked on the instance through
 * setStatisticsEvent for a caller to fetch later. addSourceParams only writes source keys onto an
 * event and leaves reporting to the caller.
 */
package com.pribelio.statistic.impl;

import android.content.Context;

import com.coloros.common.utils.TextUtil;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;

/**
 * 添加媒体相关数据上报类
 *
 */
public class MaterialPickStatistics extends BaseStatistic {
    /**
     * Held only for callers; dispatchReport works on the report's own event, not on this one.
     */
    private StatisticsEvent statisticsEvent;
    //进入页面
    private String enterPage = "null";

    /**
     * Defaults to the text "null", so template_id is sent with that text until a template is set.
     * Only assigning a Java null drops the key.
     */
    private String templateId = "null";
    //解锁素材id
    private long unlockMaterialId = 0;
    /**
     * Sent as experience_id only when it is non-empty.
     */
    private String experienceId = "";
    //相册id
    private String albumId = "";

    public MaterialPickStatistics(){
        super("102");
    }

    public StatisticsEvent getStatisticsEvent() {
        return statisticsEvent;
    }

    public void setStatisticsEvent(StatisticsEvent statisticsEvent) {
        this.statisticsEvent = statisticsEvent;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getEnterPage() {
        return enterPage;
    }

    public void setUnlockMaterialId(long unlockMaterialId) {
        this.unlockMaterialId = unlockMaterialId;
    }

    public void setExperienceId(String experienceId) {
        this.experienceId = experienceId;
    }

    public void setEnterPage(String enterPage) {
        this.enterPage = enterPage;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    @Override
    public void initWithStartTime(Context context, long startTimestamp) {
        super.initWithStartTime(context, startTimestamp);
    }

    @Override
    public void dispatchReport(EventReport report) {
        if (null != report && null != report.event) {
            StatisticsEvent event = report.event;
            // pre_page_id and enter_page are always written; enter_page defaults to the text
            // "null".
            event.putParam("start_timestamp", String.valueOf(startTimestamp));
            event.putParam("client_timestamp", String.valueOf(report.timestamp));
            event.putParam("pre_page_id", prePageId);
            event.putParam("enter_page", enterPage);
            // page_id, experience_id and album_id are each added only when TextUtil does not
            // report them empty.
            if (!TextUtil.isEmpty(pageId)) {
                event.putParam("page_id", pageId);
            }
            if (!TextUtil.isEmpty(experienceId)) {
                event.putParam("experience_id", experienceId);
            }
            if (!TextUtil.isEmpty(albumId)) {
                event.putParam("album_id", albumId);
            }
            // A positive material id adds both the id and enter_source set to unlock_material. The
            // default 0, or any negative value, adds neither. Example: 25 gives unlock_material_id
            // "25".
            if (unlockMaterialId > 0) {
                event.putParam("unlock_material_id", String.valueOf(unlockMaterialId));
                event.putParam("enter_source", "unlock_material");
            }
            if (null != templateId) {
                event.putParam("template_id", templateId);
            }
            event.reportIfSupported(context, report.immediate);
        }
    }

    /**
     * 添加来源相关的内部参数
     * @param event 事件
     * @param sourcePage 来源页面
     * @param sourceFunction 来源功能
     * @param sourceFunctionCategory 来源功能类别
     * @param sourceFunctionId 来源功能id
     * @param sourceFunctionCategoryPosition 来源功能类别具体位置
     * @param sourceFunctionPosition 来源功能具体位置
     */
    public void addSourceParams(StatisticsEvent event, String sourcePage, String sourceFunction,
                                String sourceFunctionCategory, String sourceFunctionId,
                                String sourceFunctionCategoryPosition, String sourceFunctionPosition) {
        // Puts the six source values on the given event and sends nothing. It reads no field of
        // this object, so any instance gives the same result.
        event.putParam("source_page", sourcePage);
        event.putParam("source_function", sourceFunction);
        event.putParam("source_function_category", sourceFunctionCategory);
        event.putParam("source_function_id", sourceFunctionId);
        event.putParam("source_function_category_position", sourceFunctionCategoryPosition);
        event.putParam("source_function_position", sourceFunctionPosition);
    }
}
