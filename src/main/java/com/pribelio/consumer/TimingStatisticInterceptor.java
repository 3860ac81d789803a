/*
 * OkHttp interceptor that times each call from before proceed until the response returns. It then
 * dispatches a "port" event with the elapsed milliseconds and the request URL through the given
 * statistics.
 */
package com.pribelio.consumer;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.TimeUtil;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TimingStatisticInterceptor implements Interceptor {
    private TimeConsumingStatistics statistics;

    public TimingStatisticInterceptor(TimeConsumingStatistics statistics) {
        this.statistics = statistics;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (TimeUtil.isOfflinePeriod()) {
            // During the offline period the chain is not proceeded and null is returned.
            return null;
        }

        Request request = chain.request();

        long startNs = System.nanoTime();

        Response response = null;
        if (chain != null) {
            try {
                response = chain.proceed(request);
            } catch (Exception e) {
                Debugger.logDebug("TimingStatisticInterceptor", "<-- HTTP FAILED: " + e);
                // The exception is rethrown after logging, so a failed call produces no timing
                // event.
                throw e;
            }
        }

        if (statistics != null) {
            // toMillis truncates, so 1,999,999 ns elapsed is reported as 1.
            long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);
            StatisticsEvent event = statistics.createEvent("port");
            event.putParam("port_duration", String.valueOf(tookMs));
            // The URL is taken from the request that the response carries.
            event.putParam("port_name", response.request().url().toString());
            statistics.dispatchReport(new BaseStatistic.EventReport(event));
        }

        return response;
    }
}
