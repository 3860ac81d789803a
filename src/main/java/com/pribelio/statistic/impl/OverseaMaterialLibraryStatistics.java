/*
 * Builds and sends analytics events for the material library screens: enter, click, duration,
 * load, exposure and item-click events. Each event is filled with parameters and passed to
 * dispatchReport, which adds the shared timestamps and page ids before reporting. Most report
 * methods first reset the shared statisticType field to 118 (116 for exposure) and only then call
 * createEvent. The per-feature helpers for font, effect, sticker, template, AI template and music
 * funnel into a few core builders, mainly createClickEventWithType, reportDuration and reportLoad.
 * Start times set through the setters act as baselines for duration and load measurements, while
 * sourceFunction and functionType are consumed by the next click event built.
 */
package com.pribelio.statistic.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.OverseaMaterialLibraryStatisticsHelper;
import com.pribelio.statistic.StatisticsEvent;

/**
 * OverseaMaterialLibraryStatistics for oversea
 */
public class OverseaMaterialLibraryStatistics extends BaseStatistic {

    /**
     * Wall-clock milliseconds taken at construction, handed to initWithStartTime and used as the
     * baseline when reportDuration gets durationType 0.
     */
    private final long createTime;

    /**
     * Baseline for durationType 1, which the tab and category duration reports use; it stays 0
     * until setPageStartTime is called.
     */
    private long pageStartTime;

    /**
     * Baseline for any durationType other than 0 or 1, which the item ("loop") duration reports
     * use.
     */
    private long operStartTime;

    /**
     * Baseline that reportLoad subtracts from the report timestamp to produce oper_duration.
     */
    private long loadStartTime;

    /**
     * Sent as first_tab_id on exposure events, and only when it is non-null.
     */
    private String firstTabId;

    /**
     * Simple class name of the hosting Activity, sent as page_id; it stays null when the context
     * is not an Activity.
     */
    private String activityPageId;

    /**
     * One-shot value sent as function_type by the next createClickEventWithType call that reaches
     * the item branch (oper types other than 0, 1 and 3), then cleared to null.
     */
    private String functionType;

    /**
     * One-shot source code of the next click event, sent as source_function and then cleared;
     * 0 means none.
     */
    private int sourceFunction;
    public OverseaMaterialLibraryStatistics(Context context) {
        // Passes type code 118 to the base class; the report methods below still reassign
        // statisticType before building each event.
        super("118");
        createTime = System.currentTimeMillis();
        // Passes createTime, so the base initialization and the durationType 0 baseline share a
        // single instant.
        initWithStartTime(context, createTime);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activityPageId = activity.getClass().getSimpleName();
            Bundle extras = activity.getIntent().getExtras();
            // Without extras the constructor stops here, and prePageId keeps whatever the base
            // initialization gave it.
            if (extras == null) return;
            // Replaces any earlier prePageId with the oversea_page_id extra; Bundle.getString
            // gives null when that key is absent.
            prePageId = extras.getString("oversea_page_id");
        }
    }

    public void setFirstTabId(String firstTabId) {
        this.firstTabId = firstTabId;
    }

    public void setFunctionType(String functionType) {
        this.functionType = functionType;
    }

    public void setSourceFunction(int sourceFunction) {
        this.sourceFunction = sourceFunction;
    }

    public void setPageStartTime(long pageStartTime) {
        this.pageStartTime = pageStartTime;
    }

    public void setOperStartTime(long operStartTime) {
        this.operStartTime = operStartTime;
    }

    public void setLoadStartTime(long loadStartTime) {
        this.loadStartTime = loadStartTime;
    }

    @Override
    public void dispatchReport(EventReport eventReport) {
        // Null reports and null events are dropped silently, not thrown.
        if (eventReport == null || eventReport.event == null) {
            return;
        }
        StatisticsEvent statisticsEvent = eventReport.event;
        // Adds the common parameters to every event from this class; page_id comes from
        // activityPageId, so it is null for non-Activity contexts.
        statisticsEvent.putParam("start_timestamp", String.valueOf(startTimestamp))
                .putParam("client_timestamp", String.valueOf(eventReport.timestamp))
                .putParam("pre_page_id", prePageId)
                .putParam("page_id", activityPageId);
        statisticsEvent.reportIfSupported(context, eventReport.immediate);
    }
    /**
     * Enter event where pageType becomes function, materialId becomes function_category, tabId
     * becomes enter_type, and enterSource is added as enter_source.
     */
    public void reportEnterWithSource(String pageType, String materialId, String tabId, String enterSource) {
        // Reset before createEvent because other methods here, such as reportExposure, change this
        // shared field.
        statisticType = "118";
        StatisticsEvent statisticsEvent = createEvent("enter");
        statisticsEvent.putParam("function", pageType);
        statisticsEvent.putParam("function_category", materialId);
        statisticsEvent.putParam("enter_type", tabId);
        statisticsEvent.putParam("enter_source", enterSource);

        dispatchReport(new EventReport(statisticsEvent));
    }

    // 进入按钮上报
    public void reportEnterLocked(String pageType, String materialId, String tabId, boolean isLocked) {
        statisticType = "118";
        StatisticsEvent statisticsEvent = createEvent("enter");
        statisticsEvent.putParam("function", pageType);
        statisticsEvent.putParam("function_category", materialId);
        statisticsEvent.putParam("enter_type", tabId);
        // is_locked is sent as the text "true" or "false".
        statisticsEvent.putParam("is_locked", String.valueOf(isLocked));

        dispatchReport(new EventReport(statisticsEvent));
    }

    // 重载方法：funType 传 null
    public void reportClick(int operType, String functionId, String functionCategory,
                            int functionCategoryPosition, String functionItemId, int functionIdPosition, int isMark) {
        // Always reports is_locked as false and boxes the int isMark; passes no funType, so
        // fun_type is never added on this path.
        reportClickInternal(operType, functionId, functionCategory, functionCategoryPosition,
                functionItemId, functionIdPosition, false, isMark, null);
    }

    public void reportClickWithMark(int operType, String functionId, String functionCategory,
                                    int functionCategoryPosition, String functionItemId, int functionIdPosition, boolean isLocked, Integer isMark) {
        // Like reportClick, but the caller supplies isLocked and a nullable isMark; a null isMark
        // means is_mark is left out.
        reportClickInternal(operType, functionId, functionCategory, functionCategoryPosition,
                functionItemId, functionIdPosition, isLocked, isMark, null);
    }

    // 核心方法：支持传 funType（仅 template 场景生效）
    private void reportClickInternal(int operType, String functionId, String functionCategory,
                                     int functionCategoryPosition, String functionItemId, int functionIdPosition,
                                     boolean isLocked, Integer isMark, String funType) {
        // Builds the event first and then dispatches it, so the one-shot sourceFunction and
        // functionType are consumed even if the dispatch drops the event.
        StatisticsEvent statisticsEvent = createClickEventWithType(operType, functionId, functionCategory,
                functionCategoryPosition, functionItemId, functionIdPosition, isLocked, isMark, funType);
        reportClickEvent(statisticsEvent);
    }

    /**
     * Dispatches an event built earlier, for example by createClickEvent, so a caller can add its
     * own parameters before sending.
     */
    public void reportClickEvent(StatisticsEvent statisticsEvent) {
        Debugger.logDebug("OverseaMaterialLibraryStatistics", "reportClickEvent mLogTag:" + statisticType);
        dispatchReport(new EventReport(statisticsEvent));
    }

    /**
     * Builds but does not send a click event, with isLocked false and no funType; reportClickEvent
     * sends it.
     */
    public StatisticsEvent createClickEvent(int operType, String functionId, String functionCategory,
                 int functionCategoryPosition, String functionItemId, int functionIdPosition, int isMark) {
        return createClickEventWithType(operType, functionId, functionCategory,
                functionCategoryPosition, functionItemId, functionIdPosition, false, isMark, null);
    }

    // 核心 StatisticsEvent 构造方法
    public StatisticsEvent createClickEventWithType(int operType, String functionId, String functionCategory,
                                             int functionCategoryPosition, String functionItemId, int functionIdPosition,
                                             boolean isLocked, Integer isMark, String funType) {
        // Parameters are added in stages, with an early return per oper type. For example,
        // reportStickerSelect("cat", 3, "s12", 5, true, 1) yields oper_type=2, is_locked=true,
        // is_mark=1, function=sticker, function_id=s12, function_position=5, function_category=cat
        // and function_category_position=3, plus function_type if one is pending.
        statisticType = "118";
        Debugger.logDebug("OverseaMaterialLibraryStatistics", "createClickEvent mLogTag:" + statisticType);
        StatisticsEvent statisticsEvent = createEvent("click");
        statisticsEvent.putParam("oper_type", String.valueOf(operType));
        // Clearing it to 0 here means the source code is attached to exactly one click event.
        if (sourceFunction != 0) {
            statisticsEvent.putParam("source_function", String.valueOf(sourceFunction));
            sourceFunction = 0;
        }
        // is_locked is sent only for oper types 0, 1 and 2; type 3 and all other values skip it.
        if (operType == 0 || operType == 1 || operType == 2) {
            statisticsEvent.putParam("is_locked", String.valueOf(isLocked));
        }
        // oper_type 3 不上报公共参数
        if (operType == 3) {
            // A type-3 event carries only oper_type, plus source_function when one was pending;
            // any oper type other than 0 to 3 falls through to the full item branch below.
            return statisticsEvent;
        }
        // isMark 为 null 或 -1 时不上报
        if (isMark != null && isMark != -1) {
            statisticsEvent.putParam("is_mark", String.valueOf(isMark));
        }
        // 公共参数，如template
        statisticsEvent.putParam("function", functionId);
        // Type 0 (an open action) stops after function, so any category and item values passed in
        // are not sent.
        if (operType == 0) {
            return statisticsEvent;
        }
        // category上报
        if (operType == 1) {
            // Type 1 (a category click) adds only the category name and its position.
            statisticsEvent.putParam("function_category", functionCategory);
            statisticsEvent.putParam("function_category_position", String.valueOf(functionCategoryPosition));
            return statisticsEvent;
        }
        // fun_type（仅 template 场景）
        if ("template".equals(functionId) && !TextUtils.isEmpty(funType)) {
            statisticsEvent.putParam("fun_type", funType);
        }
        // select下面的上报Item_Id
        statisticsEvent.putParam("function_id", functionItemId);
        statisticsEvent.putParam("function_position", String.valueOf(functionIdPosition));
        statisticsEvent.putParam("function_category", functionCategory);
        statisticsEvent.putParam("function_category_position", String.valueOf(functionCategoryPosition));
        // Consumed here so that function_type goes out on a single item-level click.
        if (functionType != null) {
            statisticsEvent.putParam("function_type", functionType);
            functionType = null;
        }
        return statisticsEvent;
    }

    /*---------------------------------------   字体上报 --------------------------------------- */
    /**
     * 打开字体
     */
    public void reportFontOpen() {
        // Trace: oper_type=0, is_locked=false, is_mark skipped because it is -1, function=font,
        // then a return; the "not_report" placeholders are never sent.
        reportClick(0, "font", "not_report", -1, "not_report", -1, -1);
    }

    /**
     * 字体勾选
     */
    public void reportFontSelect(String functionCategory, int functionCategoryPosition,
                                 String functionItemId, int functionPosition) {
        // Type 2 sends the full item parameter set, with is_mark left out because it is -1.
        reportClick(2, "font", functionCategory, functionCategoryPosition, functionItemId, functionPosition, -1);
    }

    /*---------------------------------------   特效上报 --------------------------------------- */
    /**
     * 特效勾选
     */
    public void reportEffectSelect(String functionCategory, int functionCategoryPosition,
                                   String functionItemId, int functionPosition) {
        reportClick(2, "effect", functionCategory, functionCategoryPosition, functionItemId, functionPosition, -1);
    }

    /**
     * 特效分类点击
     */
    public void reportEffectCategory(String functionCategory, int functionCategoryPosition) {
        // Type 1 sends function_category and its position; "not_report" and -1 for the item are
        // not sent.
        reportClick(1, "effect", functionCategory, functionCategoryPosition, "not_report", -1, -1);
    }

    /**
     * 打开特效
     */
    public void reportEffectOpen() {
        reportClick(0, "effect", "not_report", -1, "not_report", -1, -1);
    }

    /*---------------------------------------   贴纸上报 --------------------------------------- */
    /**
     * 贴纸选择
     */
    public void reportStickerSelect(String functionCategory, int functionCategoryPosition,
                                    String functionItemId, int functionPosition, boolean isLocked, Integer isNew) {
        // isNew is sent as is_mark unless it is null or -1.
        reportClickWithMark(2, "sticker", functionCategory, functionCategoryPosition, functionItemId, functionPosition, isLocked, isNew);
    }

    /**
     * 贴纸分类按钮
     */
    public void reportStickerCategory(String functionCategory, int functionCategoryPosition,
                                      boolean isLocked, int isNew) {
        // The int isNew is boxed for reportClickWithMark, so passing -1 leaves is_mark out.
        reportClickWithMark(1, "sticker", functionCategory,
                functionCategoryPosition, "not_report", -1, isLocked, isNew);
    }

    /**
     * 打开贴纸
     */
    public void reportStickerOpen(Integer isNew) {
        // isNew is unboxed into reportClick's int parameter, so a null value throws a
        // NullPointerException.
        reportClick(0, "sticker", "not_report", -1, "not_report", -1, isNew);
    }

    /*---------------------------------------   AI营销模版上报 --------------------------------------- */
    /**
     * AI营销模版开关按钮
     */
    public void reportAiTemplateOpen() {
        reportClick(0, "ai_template", "not_report", -1, "not_report", -1, -1);
    }

    /*---------------------------------------   音乐上报 --------------------------------------- */
    /**
     * 音乐开关按钮
     */
    public void reportMusicOpen() {
        reportClick(0, "music",
                "not_report", -1, "not_report", -1, -1);
    }

    /**
     * AI营销模版单个Item
     */
    public void reportAiTemplateSelect(String functionCategory, int functionCategoryPosition,
                                       String functionItemId, int functionPosition) {
        reportClick(2, "ai_template",
                functionCategory, functionCategoryPosition, functionItemId, functionPosition, -1);
    }

    /**
     * 音乐单个Item
     */
    public void reportMusicSelect(String functionCategory, int functionCategoryPosition,
                                  String functionItemId, int functionPosition) {
        reportClick(2, "music",
                functionCategory, functionCategoryPosition, functionItemId, functionPosition, -1);
    }

    /**
     * AI营销模版分类点击
     */
    public void reportAiTemplateCategory(String functionCategory, int functionCategoryPosition) {
        // Goes through reportClickWithMark with isLocked false and isMark -1, which gives the same
        // parameters as a reportClick with -1.
        reportClickWithMark(1, "ai_template",
                functionCategory, functionCategoryPosition, "not_report", -1, false, -1);
    }

    /**
     * 音乐分类点击
     */
    public void reportMusicCategory(String functionCategory, int functionCategoryPosition) {
        reportClickWithMark(1, "music",
                functionCategory, functionCategoryPosition, "not_report", -1, false, -1);
    }

    /*---------------------------------------   模版上报 --------------------------------------- */
    /**
     * 模版点击勾选（支持传入 fun_type）
     */
    public void reportTemplateSelect(String functionCategory, int functionCategoryPosition,
                                     String functionItemId, int functionPosition, Integer isNew, String funType) {
        // Calls reportClickInternal directly because it is the only way to pass funType on the
        // reporting path.
        reportClickInternal(2, "template",
                functionCategory, functionCategoryPosition, functionItemId, functionPosition, false, isNew, funType);
    }

    /**
     * 模版分类点击
     */
    public void reportTemplateCategory(String functionCategory, int functionCategoryPosition, int isNew) {
        // The int isNew is boxed and sent as is_mark unless it is -1.
        reportClick(1, "template", functionCategory, functionCategoryPosition, "not_report", -1, isNew);
    }

    /**
     * 打开模版
     */
    public void reportTemplateOpen(int isNew) {
        reportClick(0, "template", "not_report", -1, "not_report", -1, isNew);
    }

    /*---------------------------------------   界面停留报表  --------------------------------------- */
    public void reportDuration(int durationType, String functionId, String functionCategoryId,
                               int changeType) {
        // Reset before createEvent because reportExposure switches this shared field to 116.
        statisticType = "118";
        Debugger.logDebug("OverseaMaterialLibraryStatistics", "reportDuration");
        StatisticsEvent statisticsEvent = createEvent("duration");
        // The EventReport is created before the duration is computed, because its timestamp serves
        // as the end point.
        EventReport eventReport = new EventReport(statisticsEvent);
        long duration;
        // durationType 0 measures from createTime, 1 from pageStartTime, and anything else from
        // operStartTime; for example, pageStartTime 1000 and timestamp 4500 give duration 3500 for
        // type 1.
        if (durationType == 0) {
            duration = eventReport.timestamp - createTime;
        } else if (durationType == 1) {
            duration = eventReport.timestamp - pageStartTime;
        } else {
            duration = eventReport.timestamp - operStartTime;
        }
        // A zero or negative difference leaves duration out, while the rest of the event is still
        // sent.
        if (duration > 0) {
            statisticsEvent.putParam("duration", String.valueOf(duration));
        }
        statisticsEvent.putParam("duration_type", String.valueOf(durationType))
                .putParam("function", functionId)
                .putParam("function_category", functionCategoryId);
        //非必传项
        if (changeType == -1) {
            dispatchReport(eventReport);
            return;
        }
        statisticsEvent.putParam("swip_type", String.valueOf(changeType));
        dispatchReport(eventReport);
    }


    /*---------------------------------------   字体界面停留报表 --------------------------------------- */
    /**
     * 字体tab点击
     */
    public void reportFontCategory(String functionCategoryId) {
        // durationType 1 measures from pageStartTime.
        reportDuration(1, "font", functionCategoryId, -1);
    }

    /*---------------------------------------   特效界面停留报表 --------------------------------------- */
    /**
     * 特效tab点击
     */
    public void reportEffectTab(String functionCategoryId) {
        // durationType 1 measures from pageStartTime.
        reportDuration(1, "effect", functionCategoryId, -1);
    }

    /**
     * 特效loop点击
     */
    public void reportEffectItem(String functionCategoryId) {
        // durationType 2 measures from operStartTime.
        reportDuration(2, "effect", functionCategoryId, -1);
    }

    /*---------------------------------------   模版界面停留报表 --------------------------------------- */
    /**
     * 模版tab点击
     */
    public void reportTemplateTab(String functionCategoryId) {
        // durationType 1 measures from pageStartTime.
        reportDuration(1, "template", functionCategoryId, -1);
    }

    /**
     * AI营销模版tab点击
     */
    public void reportAiTemplateTab(String functionCategoryId) {
        // durationType 1 measures from pageStartTime.
        reportDuration(1, "ai_template", functionCategoryId, -1);
    }

    /**
     * 模版loop点击
     */
    public void reportTemplateItem(String functionCategoryId) {
        // durationType 2 measures from operStartTime.
        reportDuration(2, "template", functionCategoryId, -1);
    }

    /*---------------------------------------   贴纸界面停留报表 --------------------------------------- */
    /**
     * 贴纸tab点击
     */
    public void reportStickerTab(String functionCategoryId) {
        // durationType 1 measures from pageStartTime.
        reportDuration(1, "sticker", functionCategoryId, -1);
    }

    /**
     * 贴纸loop点击
     */
    public void reportStickerItem(String functionCategoryId) {
        // durationType 2 measures from operStartTime.
        reportDuration(2, "sticker", functionCategoryId, -1);
    }

    /**
     * AI营销模版loop点击
     */
    public void reportAiTemplateItem(String functionCategoryId) {
        // durationType 2 measures from operStartTime.
        reportDuration(2, "ai_template", functionCategoryId, -1);
    }

    /*---------------------------------------   素材库停留页面标签 --------------------------------------- */
    /**
     * 素材库界面停留时长
     */
    public void reportMaterialPageDuration() {
        // Level 0 arrives as swip_type=0 on a duration measured from createTime.
        reportMaterialDurationByType(0);
    }

    /**
     * 素材库分类tab界面停留时长
     */
    public void reportMaterialTabDuration() {
        // Level 1 arrives as swip_type=1 on a duration measured from createTime.
        reportMaterialDurationByType(1);
    }

    /**
     * 素材库子分类tab界面停留时长
     */
    public void reportMaterialSubTabDuration() {
        // Level 2 arrives as swip_type=2 on a duration measured from createTime.
        reportMaterialDurationByType(2);
    }

    /**
     * 素材库停留页面所在层级
     *
     * @param type page 0 ，tab 1，subtab 2
     */
    public void reportMaterialDurationByType(int type) {
        // Function and category come from the shared helper singleton; if either one is null, only
        // a debug line is logged and nothing is reported.
        String function = OverseaMaterialLibraryStatisticsHelper.getInstance().getPageId();
        if (function == null) {
            Debugger.logDebug("OverseaMaterialLibraryStatistics", "reportDurationByMaterialLibraryPage function == null");
            return;
        }
        String foregroundCategoryId = OverseaMaterialLibraryStatisticsHelper.getInstance().getMaterialId();
        if (foregroundCategoryId == null) {
            Debugger.logDebug("OverseaMaterialLibraryStatistics", "reportDurationByMaterialLibraryPage foregroundCategoryId == null");
            return;
        }
        // Always uses durationType 0, which measures from createTime, and passes the level as
        // changeType so it is sent as swip_type.
        reportDuration(0, function, foregroundCategoryId, type);
    }


    /*---------------------------------------   资源加载报表 --------------------------------------- */
    public void reportLoad(String functionId, String functionCategoryId, int operType, boolean noEndMore,
                           long clipNumber, boolean isSuccess) {
        statisticType = "118";
        Debugger.logDebug("OverseaMaterialLibraryStatistics", "reportLoad");
        // The EventReport is created right away, so its timestamp ends the loadStartTime
        // measurement.
        StatisticsEvent statisticsEvent = createEvent("load");
        EventReport eventReport = new EventReport(statisticsEvent);
        statisticsEvent.putParam("function", functionId);
        statisticsEvent.putParam("is_success", String.valueOf(isSuccess));
        long duration = eventReport.timestamp - loadStartTime;
        // oper_duration is left out when the difference is zero or negative.
        if (duration > 0) {
            statisticsEvent.putParam("oper_duration", String.valueOf(duration));
        }
        // Font loads never carry function_category, so reportFontLoad's "not_report" is never
        // sent.
        if (!"font".equals(functionId)) {
            statisticsEvent.putParam("function_category", functionCategoryId);
        }
        // Only the exact id "template" adds oper_page and is_bottom, so the values that
        // reportAiTemplateLoad passes for these are not sent.
        if ("template".equals(functionId)) {
            statisticsEvent.putParam("oper_page", String.valueOf(clipNumber));
            statisticsEvent.putParam("is_bottom", String.valueOf(noEndMore));
        }
        statisticsEvent.putParam("oper_type", String.valueOf(operType));
        dispatchReport(eventReport);
    }

    public void reportFontLoad(boolean isSuccess) {
        // oper_type is 0, and the false and -1 arguments are not sent because the function is not
        // "template".
        reportLoad("font", "not_report",
                0, false, -1, isSuccess);
    }

    public void reportEffectLoad(String functionCategory, boolean isSuccess) {
        reportLoad("effect", functionCategory,
                0, false, -1, isSuccess);
    }

    public void reportStickerLoad(String functionCategory, boolean isSuccess) {
        reportLoad("sticker", functionCategory,
                0, false, -1, isSuccess);
    }

    public void reportTemplateLoad(String functionCategory, int operType, boolean isBottom,
                                   long clipNumber, boolean isSuccess) {
        // isBottom becomes noEndMore and is sent as is_bottom, and clipNumber is sent as
        // oper_page.
        reportLoad("template", functionCategory, operType, isBottom, clipNumber, isSuccess);
    }

    public void reportAiTemplateLoad(String functionCategory, int operType, boolean isBottom,
                                     long clipNumber, boolean isSuccess) {
        // function_category and oper_type are sent, but isBottom and clipNumber are not, because
        // of the exact "template" check.
        reportLoad("ai_template", functionCategory, operType, isBottom, clipNumber, isSuccess);
    }

    /*---------------------------------------曝光上报-----------------------------------------*/
    public void reportExposure(String itemType, String itemName) {
        // Uses type code 116 and leaves statisticType set to it until another method here resets
        // it.
        statisticType = "116";
        Debugger.logDebug("OverseaMaterialLibraryStatistics", "reportExposure");
        StatisticsEvent statisticsEvent = createEvent("expose");
        statisticsEvent.putParam("item", itemName)
                .putParam("page_id", activityPageId)
                .putParam("item_type", itemType);
        // first_tab_id is sent only after setFirstTabId has been given a non-null value.
        if (firstTabId != null) {
            statisticsEvent.putParam("first_tab_id", firstTabId);
        }

        dispatchReport(new EventReport(statisticsEvent));
    }

    public void reportItemClick(int operType, String item, String functionId, String functionCategory) {
        // Does not reset statisticType, so the event is built under whatever type the previous
        // report method left; functionCategory is sent as function_id.
        StatisticsEvent statisticsEvent = createEvent("click");
        statisticsEvent.putParam("oper_type", String.valueOf(operType))
                .putParam("item_id", item)
                .putParam("function", functionId)
                .putParam("function_id", functionCategory);
        dispatchReport(new EventReport(statisticsEvent));
    }

    // 点击事件构造，不上报 function_type
    public StatisticsEvent createClickEventWithoutFunctionType(int operType, String functionId, String functionCategory,
                                                               int functionCategoryPosition, String functionItemId, int functionIdPosition,
                                                               boolean isLocked, Integer isMark, String funType) {
        // Same parameter staging as createClickEventWithType, except that it neither reads nor
        // clears sourceFunction or functionType, so both stay pending for the next call of that
        // method.
        statisticType = "118";
        Debugger.logDebug("OverseaMaterialLibraryStatistics", "reportClickEvent");
        StatisticsEvent statisticsEvent = createEvent("click");
        statisticsEvent.putParam("oper_type", String.valueOf(operType));
        if (operType == 0 || operType == 1 || operType == 2) {
            statisticsEvent.putParam("is_locked", String.valueOf(isLocked));
        }
        if (operType == 3) {
            return statisticsEvent;
        }
        if (isMark != null && isMark != -1) {
            statisticsEvent.putParam("is_mark", String.valueOf(isMark));
        }
        statisticsEvent.putParam("function", functionId);
        if (operType == 0) {
            return statisticsEvent;
        }
        if (operType == 1) {
            statisticsEvent.putParam("function_category", functionCategory);
            statisticsEvent.putParam("function_category_position", String.valueOf(functionCategoryPosition));
            return statisticsEvent;
        }
        if ("template".equals(functionId) && !TextUtils.isEmpty(funType)) {
            statisticsEvent.putParam("fun_type", funType);
        }
        statisticsEvent.putParam("function_id", functionItemId);
        statisticsEvent.putParam("function_position", String.valueOf(functionIdPosition));
        statisticsEvent.putParam("function_category", functionCategory);
        statisticsEvent.putParam("function_category_position", String.valueOf(functionCategoryPosition));
        return statisticsEvent;
    }


}
