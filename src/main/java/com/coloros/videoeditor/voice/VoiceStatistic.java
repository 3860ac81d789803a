/*
 * Holds voice-template context (topic label, word info and template ids) and attaches it, along
 * with timestamps and the previous page id, to each statistics event it dispatches. A timing
 * helper is started from the app-launch timestamp at construction and exposed through a getter.
 * The setters and the id formatter turn empty input into the literal "null". Label and word info
 * that were never set are reported as empty strings.
 */
package com.coloros.videoeditor.voice;

import android.text.TextUtils;

import com.coloros.common.utils.AppUtil;
import com.pribelio.consumer.TimeConsumingStatistics;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AppLaunchStatistics;

import java.util.ArrayList;
import java.util.List;

/**
 * Statistic for voice templates.
 */
public class VoiceStatistic extends BaseStatistic {

    private String topicLabel = "";
    private String wordInfo = "";
    private List<Integer> templateIds = new ArrayList<>();
    private TimeConsumingStatistics timeConsumingStatistics = new TimeConsumingStatistics();

    public VoiceStatistic() {
        super("125");
        timeConsumingStatistics.initWithStartTime(AppUtil.getInstance()
                .getAppGlobal()
                .getAppContext(), AppLaunchStatistics.getInstance().getStartTimestamp());
    }

    public TimeConsumingStatistics getTimeConsumingStatistics(){
        return timeConsumingStatistics;
    }

    public void setWordInfo(String wordInfo) {
        if (TextUtils.isEmpty(wordInfo)) {
            this.wordInfo = "null";
        } else {
            this.wordInfo = wordInfo;
        }
    }

    public void setTopicLabel(String topicLabel) {
        if (TextUtils.isEmpty(topicLabel)) {
            this.topicLabel = "null";
        } else {
            this.topicLabel = topicLabel;
        }
    }

    public void setTemplateIds(List<Integer> templateIds) {
        // A null list keeps the previous ids. Otherwise the ids are copied into this object's own
        // list, so later changes to the caller's list do not reach the reports.
        if (templateIds != null) {
            this.templateIds.clear();
            this.templateIds.addAll(templateIds);
        }
    }

    /**
     * Places "||" only between neighbours: [3, 7, 12] gives "3||7||12", [5] gives "5", and an
     * empty list gives "null".
     */
    private String getTemplateIdString(){
        if(templateIds.isEmpty()){
            return "null";
        }else{
            StringBuilder stringBuilder = new StringBuilder();
            for (int index = 0; index < templateIds.size();index++){
                stringBuilder.append(templateIds.get(index));
                if(index < templateIds.size()-1){
                    stringBuilder.append("||");
                }
            }
            return stringBuilder.toString();
        }
    }

    @Override
    public void dispatchReport( EventReport eventReport) {
        // A report without an event is ignored, with nothing logged or sent.
        if (eventReport == null || eventReport.event == null) {
            return;
        }
        StatisticsEvent event = eventReport.event;
        event.putParam("start_timestamp", String.valueOf(startTimestamp));
        event.putParam("client_timestamp", String.valueOf(eventReport.timestamp));
        event.putParam("pre_page_id", prePageId);
        event.putParam("topic_label", topicLabel);
        event.putParam("word_info", wordInfo);
        event.putParam("template_id", getTemplateIdString());
        // The report's immediate flag is passed through, and whether the event goes out is left to
        // reportIfSupported.
        event.reportIfSupported(context, eventReport.immediate);
    }
}
