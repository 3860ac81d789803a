/*
 * Singleton recorder for type "100" that tracks how the app was launched: the launching package, a
 * channel derived from it, and an external URL and position. Other recorders call buildExtJson
 * through BaseStatistic.createEvent, so the channel state here becomes the ext info of every event
 * they create. BaseStatistic.initWithContext also reads this singleton's start timestamp.
 * initWithPackage sets channel and package outright, while setPackageName changes the channel only
 * under the rules below.
 */
package com.pribelio.statistic.impl;

import android.content.Context;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.TextUtil;
import com.coloros.statistics.dcs.NearMeStatistics;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;

import java.util.HashMap;

public class AppLaunchStatistics extends BaseStatistic {

    private static volatile AppLaunchStatistics sInstance;
    private String                              defaultUrl;
    private String                              extPosition;
    private String                              extUrl;
    private String                              channel     = "null";
    private String                              packageName = "null";

    private AppLaunchStatistics() {
        super("100");
    }

    public static AppLaunchStatistics getInstance() {
        if (sInstance == null) {
            synchronized (AppLaunchStatistics.class) {
                if (sInstance == null) {
                    sInstance = new AppLaunchStatistics();
                }
            }
        }
        return sInstance;
    }

    public void setPackageName(String pkg) {
        if (TextUtil.isEmpty(pkg)) {
            return;
        }
        packageName = pkg;
        // Both mcs package names become com.heytap.mcs for the channel comparison, while
        // packageName keeps the raw value.
        if (pkg.equals("com.heytap.mcs") || pkg.equals("com.coloros.mcs")) {
            pkg = "com.heytap.mcs";
        }
        if (channel == null) {
            channel = "null";
        }
        // Channel is replaced only when it is unset ("null") or already equals the normalized
        // package. For example, channel "null" with pkg "com.coloros.mcs" becomes
        // "com.heytap.mcs", but channel "com.a" with pkg "com.b" stays "com.a".
        if ("null".equals(channel) || channel.equals(pkg)) {
            channel = pkg;
        }
    }

    /**
     * The package that launched the app, "null" until one is set.
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * The launch channel, "null" until one is set.
     */
    public String getChannel() {
        return channel;
    }

    public String buildExtJson() {
        HashMap<String, String> finalMap = new HashMap<>();
        // With channel "null" the result is the JSON of an empty map; for the launcher channel
        // only ext_channel is included, without url or position.
        if (!"null".equals(channel)) {
            finalMap.put("ext_channel", channel);
            if ("com.oppo.launcher".equals(channel)) {
                return toJson(finalMap);
            }
            if (!TextUtil.isEmpty(extUrl)) {
                finalMap.put("ext_url", extUrl);
            }
            if (!TextUtil.isEmpty(extPosition)) {
                finalMap.put("ext_position", extPosition);
            }
        }
        return toJson(finalMap);
    }

    public void setDefaultUrl(String url) {
        defaultUrl = url;
        // The default fills extUrl only while extUrl is empty, so once a default has been applied,
        // later calls with a different default do not replace it.
        if (TextUtil.isEmpty(extUrl)) {
            extUrl = defaultUrl;
        }
    }

    public void setExtPosition(String extPosition) {
        this.extPosition = extPosition;
    }

    public String toJson(HashMap<String, String> data) {
        // Trims the JSON and removes newline characters, so the ext string is a single line.
        String json = JsonUtil.toJson(data).trim();
        json = json.replace("\n", "");
        return json;
    }

    public AppLaunchStatistics initWithPackage(Context context, String packageName, long startTimestamp) {
        initNearMeStatistics();
        // Overwrites channel unconditionally, unlike setPackageName.
        channel = packageName;
        this.packageName = packageName;
        super.initWithStartTime(context, startTimestamp);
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
            // package_name carries the channel rather than packageName, so normalized mcs names
            // are what gets reported.
            event.putParam("package_name", channel);
            event.reportIfSupported(context, baseStatistic.immediate);
        }
    }

    private void initNearMeStatistics() {
        NearMeStatistics.setDebugMode(Debugger.isDebugMode());
    }
}
