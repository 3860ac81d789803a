/*
 * Supplies concrete actions whose handleResult turns the JSON from EngineStatistic into a
 * backstage report, built with createEvent from the target's tag and operation. The music variant
 * also treats the target's data as an audio file path and attaches that file's audio stream
 * details.
 */
package com.coloros.videoeditor.engine.satistics;

import com.coloros.common.utils.TextUtil;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.BackStageStatistics;

public class EngineStatisticHandler {
    public static class DefaultStatisticAction<T> extends
            EngineStatistic.EngineStatisticAction<String, T> {
        public DefaultStatisticAction(int actionType,
                EngineStatistic.EngineStatisticTarget<String> target, T info) {
            super(actionType, target, info);
        }

        @Override
        public void handleResult(String result) {
            // An empty or null result sends nothing, e.g. one from an unknown action type or from
            // a file whose info could not be read.
            if (TextUtil.isEmpty(result)) {
                return;
            }
            StatisticsEvent event = EngineStatistic.createEvent(target.eventTag, result, target.functionOper);
            BackStageStatistics.getInstance().dispatchReport(new BaseStatistic.EventReport(event));
        }
    }

    public static class MusicEditFailedStatisticAction<T> extends DefaultStatisticAction<T> {

        public MusicEditFailedStatisticAction(int actionType, EngineStatistic.EngineStatisticTarget<String> target,
                T info ) {
            super(actionType, target, info);
        }

        @Override
        public void handleResult(String result) {
            if (TextUtil.isEmpty(result)) {
                return;
            }
            StatisticsEvent event = EngineStatistic.createEvent(target.eventTag, result, target.functionOper);
            // music_info is omitted when the path is empty or its file info cannot be read.
            String musicInfo = EngineStatistic.getInstance().getMusicAudioInfo(target.data);
            if (musicInfo != null) {
                event.putParam("music_info", musicInfo);
            }
            BackStageStatistics.getInstance().dispatchReport(new BaseStatistic.EventReport(event));
        }
    }

}
