/*
 * Type "104" recorder for the generate click. Callers fill the guest package, user type, template,
 * click result, fail type and import source through chained setters. reportClickGenerate then
 * builds a click_generate event from them, and dispatchReport adds the common timestamps, previous
 * page, video, auto template and story fields. Values stay on the instance between reports, so one
 * click's values carry into the next unless a setter replaces them.
 */
package com.pribelio.statistic.impl;

import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;

public class ClickGenerateStatistics extends BaseStatistic {

    // 作品ID
    private String videoId           = "";
    // 自动模板ID
    private String templateIdAuto    = "";
    // 是否Story album相关
    private String isStory           = "";
    // 来源包名
    private String guestPackageName  = "";
    private String clickResult       = "";
    private int    userType          = 0;
    /**
     * Defaults to 0, which adds no fail_reason.
     */
    private int    failType;
    private String templateId;
    private String importSource;

    public ClickGenerateStatistics() {
        super("104");
    }

    public ClickGenerateStatistics setVideoId(String videoId) {
        this.videoId = videoId;
        return this;
    }

    public ClickGenerateStatistics setTemplateIdAuto(String templateIdAuto) {
        this.templateIdAuto = templateIdAuto;
        return this;
    }

    public ClickGenerateStatistics setClickResult(String clickResult) {
        this.clickResult = clickResult;
        return this;
    }

    public ClickGenerateStatistics setUserType(int userType) {
        this.userType = userType;
        return this;
    }

    public ClickGenerateStatistics setGuestPackageName(String guestPackageName) {
        this.guestPackageName = guestPackageName;
        return this;
    }

    public ClickGenerateStatistics setFailType(int failType) {
        this.failType = failType;
        return this;
    }

    public ClickGenerateStatistics setTemplateId(String templateId) {
        this.templateId = templateId;
        return this;
    }

    public ClickGenerateStatistics setImportSource(String importSource) {
        this.importSource = importSource;
        return this;
    }

    /**
     * 填充公共参数后上报事件
     *
     * @param baseStatistic 统计数据
     */
    @Override
    public void dispatchReport(EventReport baseStatistic) {
        if (baseStatistic != null && baseStatistic.event != null) {
            StatisticsEvent event = baseStatistic.event;
            event.putParam("start_timestamp", String.valueOf(startTimestamp));
            event.putParam("client_timestamp", String.valueOf(baseStatistic.timestamp));
            event.putParam("pre_page_id", prePageId);
            event.putParam("video_id", videoId);
            event.putParam("template_id_auto", templateIdAuto);
            event.putParam("is_story", isStory);
            event.reportIfSupported(context, baseStatistic.immediate);
        }
    }

    public void reportClickGenerate() {
        StatisticsEvent event = createEvent("click_generate");
        event.putParam("guest_package_name", guestPackageName);
        // userType defaults to 0, so user_type "0" is sent when setUserType was never called.
        event.putParam("user_type", String.valueOf(userType));
        event.putParam("template_id", templateId);
        event.putParam("click_result", clickResult);
        // Any click result other than the exact string "sucess" counts as a failure. On failure,
        // fail types 1 and 2 add fail_reason "0" and other fail types add nothing; only the
        // success path adds import_source.
        if (!"sucess".equals(clickResult)) {
            if (failType == 1 || failType == 2) {
                event.putParam("fail_reason", "0");
            }
        } else {
            event.putParam("import_source", importSource);
        }
        // Calls dispatchReport directly with an EventReport stamped now and not immediate, the
        // same wrapper report would build.
        dispatchReport(new EventReport(event));
    }
}
