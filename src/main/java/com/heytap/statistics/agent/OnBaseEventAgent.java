/*
 * Checks CustomEvent, FacetEvent and GeneralEvent objects and turns each valid one into a
 * BaseEventBean queued on RecordThread. Custom and facet events get an "ekv" body built with their
 * extras map; general events get an "event" body without extras. saveEventBean reads the bean's
 * tag and ID back out of the built body. The strategy manager then uses source code, tag and ID to
 * decide whether the bean is real-time. Invalid events are only logged, and only when debug
 * logging is on.
 */
package com.heytap.statistics.agent;

import android.content.Context;

import com.heytap.statistics.data.BaseEventBean;
import com.heytap.statistics.event.CustomEvent;
import com.heytap.statistics.event.FacetEvent;
import com.heytap.statistics.event.GeneralEvent;
import com.heytap.statistics.provider.JsonProvider;
import com.heytap.statistics.upload.StrategyManager;
import com.heytap.statistics.upload.thread.RecordThread;
import com.heytap.statistics.util.LogUtil;
import com.heytap.statistics.util.StatTimeUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc   : 主要处理OnBase CustomEvent GeneralEvent的事件
 *
 */

public class OnBaseEventAgent {

    /**
     * 记录 CustomEvent 事件类型
     * @param context context
     * @param customEvent CustomEvent 事件数据
     */
    public static void recordCustomEvent(Context context, CustomEvent customEvent) {
        // validate() returns a string. Only a case-insensitive "true" passes; null or any other
        // text, such as an error message, takes the logging branch.
        String valid = "true";
        if (valid.equalsIgnoreCase(customEvent.validate())) {
            // The event's priority becomes the app id (source code), and its category becomes the
            // event ID passed to the JSON builder.
            sendFacetEventWithMap(context, customEvent.getPriority(), customEvent.getName(),
                    customEvent.getCategory(), customEvent.getType(),
                    customEvent.getTimestamp(),
                    customEvent.getExtras());
        } else {
            if (LogUtil.isDebugEnabled()) {
                // validate() is called a second time here to put its message in the log.
                LogUtil.logDebug("OnBaseEventAgent", "Invalid event data--%s", customEvent.validate());
            }
        }
    }

    /**
     * 记录 FacetEvent 事件类型
     * @param context context
     * @param facetEvent FacetEvent 事件数据
     */
    public static void recordFacetEvent(Context context, FacetEvent facetEvent) {
        String valid = "true";
        if (valid.equalsIgnoreCase(facetEvent.validate())) {
            // Goes through the same EKV path as custom events, so both kinds end up as "ekv"
            // beans.
            sendFacetEvent(context, facetEvent.getPriority(), facetEvent.getName(),
                    facetEvent.getCategory(), facetEvent.getType(),
                    facetEvent.getTimestamp(),
                    facetEvent.getExtras());
        } else {
            if (LogUtil.isDebugEnabled()) {
                LogUtil.logDebug("OnBaseEventAgent", "Invalid event data--%s", facetEvent.validate());
            }
        }
    }

    /**
     * 记录 GeneralEvent 事件类型
     * @param context context
     * @param generalEvent GeneralEvent 事件数据
     */
    public static void recordGeneralEvent(Context context, GeneralEvent generalEvent) {
        String valid = "true";
        if (valid.equalsIgnoreCase(generalEvent.validate())) {
            // General events carry no extras map and use the plain "event" body format.
            sendGeneralEvent(context, generalEvent.getPriority(), generalEvent.getName(),
                    generalEvent.getCategory(), generalEvent.getType(),
                    generalEvent.getTimestamp());
        } else {
            if (LogUtil.isDebugEnabled()) {
                LogUtil.logDebug("OnBaseEventAgent", "Invalid event data--%s", generalEvent.validate());
            }
        }
    }

    private static void sendGeneralEvent(Context context, int sourceCode, String eventName, String eventCategory,
                                         int type, long timestamp) {
        // 普通事件使用原数据格式
        sendCustomEvent(context, sourceCode, eventName, eventCategory, type, timestamp);
    }

    // EKV事件
    private static void sendFacetEvent(Context context, int sourceCode, String eventName, String eventCategory,
                                       int type, long timestamp, Map<String,String> extras) {
        // 面板事件使用EKV方式
        sendEkvEvent(context, sourceCode, eventName, eventCategory, extras, timestamp);
    }

    /**
     * Passes its arguments straight to sendEkvEvent, exactly like sendFacetEvent.
     */
    private static void sendFacetEventWithMap(Context context, int appId, String eventName,
                                             String eventID, int type, long timestamp, Map<String, String> map) {
        // 自定义事件使用EKV方式
        sendEkvEvent(context, appId, eventName, eventID, map, timestamp);
    }

    private static void sendCustomEvent(Context context, int appid, String eventName,
                                        String eventID, int type, long timestamp) {
        // The body receives two times: the current time from StatTimeUtil as a string, and the
        // caller's event timestamp.
        JSONObject body = JsonProvider.buildEventObject(context, appid, eventName, eventID, type, String.valueOf(StatTimeUtil.getCurrentTime()), timestamp);
        saveEventBean(context, appid,"event", body);
    }

    private static void sendEkvEvent(Context context, int appid, String eventName,
                                     String eventID, Map<String, String> labels, long timestamp) {
        // Unlike the plain path, the extras map goes into the body. The current time is not added
        // here.
        JSONObject body = JsonProvider.buildEventObjectWithMap(context, appid, eventName, eventID, labels, timestamp);
        saveEventBean(context, appid,"ekv", body);
    }

    private static void saveEventBean(Context context, int sourceCode, String type, JSONObject body) {
        // This is the moment the bean is captured, which is separate from the event timestamp
        // inside the body.
        long time = System.currentTimeMillis();
        String key = null;
        String extra = null;

        // If the builder returned null, key and extra stay null, and the bean is still queued with
        // a null body.
        if (body != null) {
            try {
                // eventTag is read first. If eventID is then missing, getString throws after key
                // is already set, so the bean keeps a tag but a null extra.
                key = body.getString("eventTag");
                extra = body.getString("eventID");
            } catch (JSONException e) {
                LogUtil.logError("OnBaseEventAgent", "JsonObject error: " + e);
            }
        }

        BaseEventBean baseEventbean = new BaseEventBean(type, body, time, key, extra);
        baseEventbean.setSourceCode(sourceCode);

        // The real-time flag later sets the bean's type code: 17 when true, 9 when false.
        boolean isRealTime = StrategyManager.getInstance(context).isRealtimeDataNeeded(sourceCode, key, extra);
        baseEventbean.setRealTime(isRealTime);

        RecordThread.addRecord(context, baseEventbean);
    }

}
