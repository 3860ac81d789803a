/*
 * One statistics event, holding a business type, an event id, an ext-info string and a map of
 * string parameters filled through the chained put methods. report forwards to reportIfSupported
 * with the global application context. reportIfSupported only writes a debug log line, so the
 * parameters go no further from here.
 */
package com.pribelio.statistic;

import android.content.Context;
import android.util.Log;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.user._api.IUserInfoProvider;

import java.util.HashMap;

public class StatisticsEvent {
    protected HashMap<String, String> params = new HashMap<>();
    protected String                  eventId = null;
    protected String                  statisticType = null;
    protected String                  extInfo = null;
    protected String                  pageId = null;
    protected IUserInfoProvider       userInfoProvider = null;

    public StatisticsEvent(String businessTpe, String eventId, String extInfo) {
        this.eventId = eventId;
        statisticType = businessTpe;
        this.extInfo = extInfo;
    }

    public StatisticsEvent putParam(String key, String value) {
        // Pairs with an empty key or value are skipped with an error log instead of being stored;
        // a later put with the same key overwrites the earlier value.
        if (TextUtil.isEmpty(key) || TextUtil.isEmpty(value)) {
            Debugger.logError("StatisticsEvent", "put, key or value is null");
            return this;
        }
        params.put(key, value);
        return this;
    }

    /**
     * Numbers go through putParam as decimal strings, e.g. 42 becomes "42"; that string is never
     * empty, so the number is stored whenever the key is non-empty.
     */
    public StatisticsEvent putIntParam(String key, int value) {
        return putParam(key, String.valueOf(value));
    }

    public StatisticsEvent putLongParam(String key, long value) {
        return putParam(key, String.valueOf(value));
    }

    public String getParam(String key) {
        if (TextUtil.isEmpty(key)) {
            Debugger.logError("StatisticsEvent", "get, key is null");
            return null;
        }
        return params.get(key);
    }

    public void report() {
        // Uses the global application context and the non-immediate path.
        reportIfSupported(AppUtil.getInstance().getAppGlobal().getAppContext(), false);
    }

    public void reportIfSupported(Context context, boolean immediate) {
        // Does nothing beyond this log line; context, immediate, params and ext info are not read.
        Log.d("StatisticsEvent", " min version do not report");
    }
}
