/*
 * Records when each image URL's download started and reports finished downloads as
 * "image_download" timing events. A single lazily created instance owns a TimeConsumingStatistics,
 * which is seeded with the app launch timestamp when the instance is built. Callers mark a start
 * time for a URL and later read or consume it to work out the duration. They then pass that
 * duration and an ImageLoadStatus to reportDownload, which fills the event and dispatches it.
 */
package com.pribelio.consumer;

import com.coloros.common.utils.AppUtil;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AppLaunchStatistics;

import java.util.HashMap;
import java.util.Map;

public class ImageDownloadStatisticsHelper {

    private static volatile ImageDownloadStatisticsHelper instance;
    /**
     * Start time per URL; a URL keeps its first mark until consumeStartTime removes it.
     */
    private Map<String, Long> timestamps = new HashMap<>();
    private TimeConsumingStatistics timingStatistics;

    private ImageDownloadStatisticsHelper() {
        initStatistics();
    }

    private void initStatistics() {
        timingStatistics = new TimeConsumingStatistics();
        timingStatistics.initWithStartTime(AppUtil.getInstance().getAppGlobal().getApplication().getApplicationContext(),
                AppLaunchStatistics.getInstance().getStartTimestamp());
    }

    public static ImageDownloadStatisticsHelper getInstance() {
        if (instance == null) {
            synchronized (ImageDownloadStatisticsHelper.class) {
                if (instance == null) {
                    instance = new ImageDownloadStatisticsHelper();
                }
            }
        }
        return instance;
    }

    public void markStartTime(String url, long time) {
        // Later marks for the same URL are ignored, so marking 100 and then 250 leaves 100 as the
        // start time.
        if (!timestamps.containsKey(url)) {
            timestamps.put(url, time);
        }
    }

    public long getStartTime(String url) {
        Long time = timestamps.get(url);
        // -1 means no start time is recorded for this URL.
        return time == null ? -1L : time;
    }

    public long consumeStartTime(String url) {
        // Removing the entry lets the next markStartTime for this URL be stored again.
        Long time = timestamps.remove(url);
        return time == null ? -1L : time;
    }

    public void reportDownload(String url, long useTime, int position, String functionId, String function,
                               String function_category, ImageLoadStatus status, String errorInfo) {
        StatisticsEvent event = timingStatistics.createEvent("image_download");
        event.putParam("page_id", url);
        event.putParam("function", function);
        event.putParam("function_id", functionId);
        event.putParam("function_position", String.valueOf(position));
        event.putParam("function_category", function_category);
        event.putParam("download_duration", String.valueOf(useTime));
        // Only FAIL adds a fail reason, and a null status throws NullPointerException here.
        switch (status) {
            case SUCCESS:
                event.putParam("download_status", "success");
                break;
            case FAIL:
                event.putParam("download_status", "fail");
                event.putParam("download_fail_reason", errorInfo);
                break;
            case CANCEL:
                event.putParam("download_status", "cancel");
                break;
        }
        timingStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    public enum ImageLoadStatus {
        SUCCESS, FAIL, CANCEL
    }
}
