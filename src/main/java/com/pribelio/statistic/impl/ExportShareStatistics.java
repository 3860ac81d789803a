/*
 * Statistics for the export and share page. Instances add timestamps, previous page, video id and
 * story flag to each report. Static fields hold the revision status, share flag and selected
 * duration for the whole process, and these can be read and written without an instance.
 * appendItem is a static helper that builds an item list string by appending one encoded entry per
 * call.
 */
package com.pribelio.statistic.impl;

import com.coloros.common.utils.Debugger;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;

/**
 * 导出页分享页相关数据上报类
 */
public class ExportShareStatistics extends BaseStatistic {
    /**
     * Static, so every instance and caller share one value. It starts as "no_revised" until
     * setRevisedStatus changes it.
     */
    private static String revisedStatus = "no_revised";
    private String videoId = "";
    private String isStory = "";
    /**
     * Both this and selectedDuration are static and process-wide, and both start as "0".
     */
    private static String shareFlag = "0";
    private static String selectedDuration = "0";

    public ExportShareStatistics() {
        super("107");
    }

    public ExportShareStatistics setVideoId(String videoId) {
        Debugger.logDebug("BaseStatistic", "setVideoId" + ", videoId: " + videoId);
        this.videoId = videoId;
        return this;
    }

    /**
     * A null report or event is skipped. Otherwise the event is sent with the report's own
     * timestamp as client_timestamp.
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
            event.reportIfSupported(context, report.immediate);
        }
    }

    public static String getRevisedStatus() {
        return revisedStatus;
    }

    public static void setRevisedStatus(String status) {
        revisedStatus = status;
    }


    /**
     * The duration option last chosen in the editor, in whole seconds ("0" for the default one).
     */
    public static void recordSelectedDuration(String duration) {
        selectedDuration = duration;
    }

    public static String getShareFlag() {
        return shareFlag;
    }

    public static void setShareFlag(String shareFlag) {
        ExportShareStatistics.shareFlag = shareFlag;
    }

    /**
     * 将item对象添加到item_list里
     * @param singleStringBuilder 要添加的item list
     * @param itemTime 添加item的时间
     * @param oldTime 上一个item的时间
     * @param itemName 添加item的名称
     * @return 是否添加成功，true：成功 false：失败
     */
    public static boolean appendItem(StringBuilder singleStringBuilder, float itemTime, float oldTime, String itemName) {
        // A null builder returns false and nothing is appended.
        if (null == singleStringBuilder) {
            return false;
        }
        // Each entry is oldTime times 100, then itemTime, then the name, with * between them and
        // || at the end. Example: oldTime 1.5, itemTime 2.0 and name a append 150.0*2.0*a||.
        // Repeated calls on one builder concatenate entries.
        singleStringBuilder.append(oldTime * 100);
        singleStringBuilder.append("*");
        singleStringBuilder.append(itemTime);
        singleStringBuilder.append("*");
        singleStringBuilder.append(itemName);
        singleStringBuilder.append("||");
        return true;
    }
}
