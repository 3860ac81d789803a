/*
 * Reports story events whose type depends on the action. Each report method first sets
 * statisticType, then creates a named event, adds its own parameters and passes it to the
 * inherited report method. dispatchReport adds the start and client timestamps and the previous
 * page id, sends the event and writes it to the debug log as JSON.
 */
package com.pribelio.statistic.impl;

import com.coloros.common.utils.Debugger;
import com.google.gson.Gson;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;

import java.util.Map;

public class WonderfulStoryStatistics extends BaseStatistic {


    public WonderfulStoryStatistics() {
        super("null");
    }

    public void reportMediaSelect(String operType) {
        // statisticType is a field shared by all the report methods, so each one sets it right
        // before report() for the event to go out under that action's type.
        statisticType = "102";
        StatisticsEvent event = createEvent("media_select");
        event.putParam("oper_type", operType);
        this.report(event);
    }

    public void reportExpose(String selectCount) {
        statisticType = "116";
        StatisticsEvent event = createEvent("expose");
        event.putParam("item", selectCount);
        this.report(event);
    }

    public void reportClick(String itemId, String storyId) {
        // itemId is sent under the "oper_type" key, next to the story id.
        statisticType = "109";
        StatisticsEvent event = createEvent("click");
        event.putParam("oper_type", itemId);
        event.putParam("story_id", storyId);
        this.report(event);
    }

    public void reportHighlightAssert(Map<String, Boolean> map) {
       statisticType = "108";
        StatisticsEvent event = createEvent("highlight_assert");
        // The map is serialised into one JSON string parameter: a map of key "a" to true becomes
        // {"a":true}.
        event.putParam("delivery_story_info", new Gson().toJson(map));
        this.report(event);
    }


    @Override
    public void dispatchReport(EventReport eventReport) {
        // Events are stamped and sent only when both the report and its event are non-null.
        if (eventReport != null && eventReport.event != null) {
            StatisticsEvent event = eventReport.event;
            event.putParam("start_timestamp", String.valueOf(startTimestamp));
            event.putParam("client_timestamp", String.valueOf(eventReport.timestamp));
            event.putParam("pre_page_id", prePageId);
            event.reportIfSupported(context, eventReport.immediate);
            // Logged after the hand-off, so the JSON includes the stamped timestamps and page id.
            Debugger.logDebug("WonderfulStoryStatistics", "event details = " + new Gson().toJson(event));
        }
    }
}
