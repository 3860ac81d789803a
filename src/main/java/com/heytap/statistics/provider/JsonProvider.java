package com.heytap.statistics.provider;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.statistics.NearMeStatistics;
import com.heytap.statistics.config.BaseSettingConfig;
import com.heytap.statistics.data.AppLogBean;
import com.heytap.statistics.data.AppStartBean;
import com.heytap.statistics.data.BalanceCountBean;
import com.heytap.statistics.data.BaseEventBean;
import com.heytap.statistics.data.CommonBean;
import com.heytap.statistics.data.DownloadActionBean;
import com.heytap.statistics.data.ExceptionBean;
import com.heytap.statistics.data.PageVisitBean;
import com.heytap.statistics.data.SpecialAppStartBean;
import com.heytap.statistics.data.StatisticBean;
import com.heytap.statistics.data.UserActionBean;
import com.heytap.statistics.storage.PreferenceHandler;
import com.heytap.statistics.upload.OidModel;
import com.heytap.statistics.upload.StrategyManager;
import com.heytap.statistics.util.AccountUtil;
import com.heytap.statistics.util.ApkInfoUtil;
import com.heytap.statistics.util.CollectionUtils;
import com.heytap.statistics.util.LogUtil;
import com.heytap.statistics.util.NetInfoUtil;
import com.heytap.statistics.util.StatTimeUtil;
import com.heytap.statistics.util.StatisticsUtil;
import com.heytap.statistics.util.SystemInfoUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonProvider {

    private static final String TAG = "JsonProvider";

    private static JSONObject buildHeadInfo(Context context, int appId) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("model", SystemInfoUtil.getModel());
        json.put("postTime", String.valueOf(StatTimeUtil.getCurrentTime()));
        json.put("osVersion", SystemInfoUtil.getOsVersion());
        json.put("androidVersion", SystemInfoUtil.getAndroidVersion());
        String channel = NearMeStatistics.getChannel(context, appId);
        json.put("channel", channel);
        json.put("region", SystemInfoUtil.getRegion(context));
        json.put("romVersion", SystemInfoUtil.getRomVersion());
        json.put("access", NetInfoUtil.getAccessType(context));
        json.put("sdkVersion", 54043);
        json.put("appPackage", context.getPackageName());
        json.put("brand", SystemInfoUtil.getBrand(context));
        json.put("localId", SystemInfoUtil.getLocalId(context));

        if (StrategyManager.getInstance(context).isEuropeRegion()) {
            OidModel model = StrategyManager.getInstance(context).getOidModel();
            if (!StatisticsUtil.isAndroidQOrLater() && model != null) {
                json.put("clientID", BaseSettingConfig.sStringConfig == null ? model.getOid() : BaseSettingConfig.sStringConfig);
            }
        } else {
            if (!BaseSettingConfig.sIsCloseImeI) {
                json.put("imei", BaseSettingConfig.sStringConfig == null ? SystemInfoUtil.getImei(context) : BaseSettingConfig.sStringConfig);
            }
        }
        if(StatisticsUtil.isAndroidQOrLater()){
            json.put("multi_user_id", SystemInfoUtil.getMultiUserId(context));
        }
        //兼顾拆分前的openId
        String[] openIds = StatisticsUtil.splitByComma(PreferenceHandler.getOpenId(context));
        boolean isOldGuids = openIds != null && openIds.length == 3 ? true : false;
        String guid, duid, ouid;
        if (BaseSettingConfig.sFirstUseOutOpenId && isOldGuids) {
            guid = StatisticsUtil.nullToEmpty(openIds[0]);
            duid = StatisticsUtil.nullToEmpty(openIds[1]);
            ouid = StatisticsUtil.nullToEmpty(openIds[2]);
        } else {
            guid = StatisticsUtil.nullToEmpty(StdidManager.getInstance().getGuid());
            duid = StatisticsUtil.nullToEmpty(StdidManager.getInstance().getDuid());
            ouid = StatisticsUtil.nullToEmpty(StdidManager.getInstance().getOuid());
        }
        json.put("guid", guid);
        json.put("duid", duid);
        json.put("ouid", ouid);
        json.put("statUId", StatIdManager.getInstance().getDeviceUid());
        return json;
    }

    private static JSONObject buildCarrierHead(Context context, int appId) {
        JSONObject result = null;
        try {
            if (appId == Integer.MAX_VALUE) {
                appId = ApkInfoUtil.getAppCode(context);
            }
            result = buildHeadInfo(context, appId);
            String carrier = SystemInfoUtil.getCarrierInfo(context);
            result.put("carrier", carrier);
        } catch (JSONException t) {
            LogUtil.logError(TAG, t);
        }
        return result == null ? new JSONObject() : result;
    }

    private static JSONObject buildDefaultHead(Context context) {
        return buildAppHead(context, ApkInfoUtil.getAppCode(context));
    }

    private static JSONObject buildAppHead(Context context, int appId) {
        try {
            JSONObject json = buildHeadInfo(context, appId);
            String carrier = SystemInfoUtil.getCarrier(context);
            json.put("carrier", carrier);
            json.put("appId", appId);
            json.put("appVersion", ApkInfoUtil.getVersionName(context));
            String ssoid = AccountUtil.getAccount(context);
            json.put("ssoid", ssoid);
            json.put("clientTime", String.valueOf(StatTimeUtil.getCurrentTime()));

            return json;
        } catch (JSONException t) {
            LogUtil.logError(TAG, t);
        }
        return new JSONObject();
    }


    public static JSONObject buildEventObject(Context context, int appId, String eventId, String eventTag,
                                              int eventCount, String eventTime, long duration) {
        JSONObject json = new JSONObject();
        try {
            json.put("eventID", eventId);
            json.put("eventCount", eventCount);
            json.put("eventTime", eventTime);
            addEventTime(json);
            json.put("appId", appId);
            json.put("appVersion", ApkInfoUtil.getVersionName(context));
            json.put("access", NetInfoUtil.getAccessType(context));
            // 添加统一字段statSId
            json.put("statSId", StatIdManager.getInstance().getStatId());

            if (!TextUtils.isEmpty(eventTag)) {
                json.put("eventTag", eventTag);
            }
            if (duration != 0) {
                json.put("duration", duration);
            }
        } catch (Exception t) {
            LogUtil.logError(TAG, t);
        }
        return json;
    }

    public static JSONObject buildEventObjectWithMap(Context context, int appId, String eventTag,
                                                     String eventID, Map<String, String> eventMap, long duration) {
        JSONObject json = new JSONObject();
        try {
            json.put("eventID", eventID);
            json.put("eventTag", eventTag);
            String eventTime = StatTimeUtil.getFormattedTime();
            json.put("eventTime", eventTime);
            addEventTime(json);
            json.put("appId", appId);
            json.put("appVersion", ApkInfoUtil.getVersionName(context));
            json.put("duration", duration);
            json.put("access", NetInfoUtil.getAccessType(context));
            // 添加统一字段statSId
            json.put("statSId", StatIdManager.getInstance().getStatId());

            if (!CollectionUtils.isMapEmpty(eventMap)) {
                String statSIdKey = "statSId";
                for (String key : eventMap.keySet()) {
                    if (statSIdKey.equals(key)) {
                        LogUtil.logWarn(TAG,
                                "SDK_LOG通道不允许添加key为\"statSId\"的字段，因为statSId属于内部字段，eventMap = %s", eventMap.toString());
                    } else {
                        json.put(key, eventMap.get(key));
                    }
                }
            }
        } catch (Exception t) {
            LogUtil.logError(TAG, t);
        }
        return json;
    }

    public static String packExceptionReport(Context context, List<ExceptionBean> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("head", buildDefaultHead(context));
            json.put("body", buildExceptionArray(context, list));
        } catch (Exception t) {
            LogUtil.logError(TAG, t);
        }
        return json.toString();
    }

    private static JSONArray buildExceptionArray(Context context, List<ExceptionBean> list) {
        JSONArray result = new JSONArray();
        try {
            for (ExceptionBean bean : list) {
                JSONObject json = new JSONObject();
                long time = bean.getEventTime();
                json.put("exception", bean.getBody());
                json.put("count", bean.getCount());
                json.put("time", StatTimeUtil.formatTime(time));
                addLongEventTime(json, time);
                json.put("appId", ApkInfoUtil.getAppCode(context));
                json.put("app_version", bean.getAppVersion());
                addRequestTime(json, bean);
                result.put(json);
            }
        } catch (Exception t) {
            LogUtil.logError(TAG, t);
        }
        return result;
    }

    public static String packAppLogReport(Context context, List<AppLogBean> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("head", buildDefaultHead(context));
            json.put("body", buildAppLogObject(list));
        } catch (Exception t) {
            LogUtil.logError(TAG, t);
        }
        return json.toString();
    }


    public static class JsonPackInfo {
        public JSONObject json = new JSONObject();
        public int count = 0;
    }

    public static JsonPackInfo packEventReport(Context context, int appId, List<BaseEventBean> list) {
        JsonPackInfo info = new JsonPackInfo();
        try {
            info.json.put("head", buildAppHead(context, appId));
        } catch (JSONException ignore) {
        }
        JSONObject otherBody = new JSONObject();
        for (BaseEventBean one : list) {
            if (one.getBody() == null) {
                continue;
            }
            JSONArray bodArray = otherBody.optJSONArray(one.getEventType());
            if (bodArray == null) {
                bodArray = new JSONArray();
                try {
                    otherBody.putOpt(one.getEventType(), bodArray);
                } catch (JSONException ignore) {
                }
            }
            info.count += 1;
            bodArray.put(one.getRequestTimeBody());
        }
        try {
            info.json.put("body", otherBody);
        } catch (JSONException ignore) {
        }
        return info;
    }

    private static JSONObject buildAppLogObject(List<AppLogBean> list) {
        JSONObject body = new JSONObject();
        try {
            for (AppLogBean bean : list) {
                String type = bean.getLogType();
                JSONObject json = bean.getRequestTimeBody();
                JSONArray array;
                if (body.has(type)) {
                    array = body.getJSONArray(type);
                    array.put(json);
                } else {
                    array = new JSONArray();
                    array.put(json);
                }
                body.put(type, array);
            }
        } catch (Exception t) {
            LogUtil.logError(TAG, t);
            body = null;
        }
        return body;
    }

    public static String packPageVisitReport(Context context, List<PageVisitBean> list) {
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        String result = null;
        JSONObject json = new JSONObject();
        try {
            json.put("head", buildDefaultHead(context));
            JSONObject body = buildPageVisitObject(list);
            if (body != null) {
                json.put("body", body);
                result = json.toString();
            }
        } catch (Exception t) {
            LogUtil.logError(TAG, t);
        }
        return result;
    }

    private static JSONObject buildPageVisitObject(List<PageVisitBean> list) {
        JSONObject body = null;
        try {
            body = new JSONObject();
            for (PageVisitBean bean : list) {
                String type = bean.getVisitType();
                JSONObject json = bean.getRequestTimeBody();
                addLongEventTime(json, bean.getTime());
                JSONArray array;
                if (body.has(type)) {
                    array = body.getJSONArray(type);
                    array.put(json);
                } else {
                    array = new JSONArray();
                    array.put(json);
                }
                body.put(type, array);
            }
        } catch (Exception t) {
            body = null;
            LogUtil.logError(TAG, t);
        }
        return body;
    }

    public static String packAppStartReport(Context context, List<AppStartBean> list) {
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        String result = null;
        JSONObject json = new JSONObject();
        try {
            json.put("head", buildDefaultHead(context));
            JSONArray array = buildAppStartArray(list);
            if (array != null) {
                json.put("body", array);
                result = json.toString();
            }
        } catch (Exception t) {
            LogUtil.logError(TAG, t);
        }
        return result;
    }

    private static JSONArray buildAppStartArray(List<AppStartBean> list) {
        JSONArray result = null;
        try {
            result = new JSONArray();
            for (AppStartBean bean : list) {
                JSONObject json = new JSONObject();
                json.put("ssoid", bean.getSsoid());
                String registerid = bean.getRegId();
                if (!TextUtils.isEmpty(registerid)) {
                    json.put("regId", registerid);
                }
                json.put("loginTime", bean.getTime());
                addLongEventTime(json, StatTimeUtil.adjustTime(Long.parseLong(bean.getTime()), true));

                StatIdManager statIdManager = StatIdManager.getInstance();
                json.put("logMap", "statSId" + '\u0002' + statIdManager.getStatId());

                addRequestTime(json, bean);
                result.put(json);
            }
        } catch (Exception t) {
            result = null;
            LogUtil.logError(TAG, t);
        }
        return result;
    }

    public static String packUserActionReport(Context context, List<UserActionBean> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("head", buildDefaultHead(context));
            json.put("body", buildUserActionArray(list));
        } catch (Exception t) {
            LogUtil.logError(TAG, t);
        }
        return json.toString();
    }


    public static String packDownloadActionReport(Context context, List<DownloadActionBean> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("head", buildDefaultHead(context));
            json.put("body", buildDownloadActionArray(list));
            LogUtil.logWarn("XXXXXXX", "head__" + buildDefaultHead(context).toString());
            LogUtil.logWarn("XXXXXXX", "body__" + buildDownloadActionArray(list).toString());
        } catch (Exception t) {
            LogUtil.logError(TAG, t);
        }
        return json.toString();
    }

    private static JSONArray buildUserActionArray(List<UserActionBean> list) {
        JSONArray result = new JSONArray();
        try {
            for (UserActionBean bean : list) {
                JSONObject json = new JSONObject();
                json.put("actionCode", bean.getActionId());
                json.put("actionAmount", bean.getAmount());
                json.put("actionTime", bean.getActionDate());

                addRequestTime(json, bean);
                result.put(json);
            }
        } catch (Exception t) {
            LogUtil.logError(TAG, t);
        }
        return result;
    }

    private static JSONArray buildDownloadActionArray(List<DownloadActionBean> list) {
        JSONArray result = new JSONArray();
        try {
            for (DownloadActionBean bean : list) {
                JSONObject json = new JSONObject();

                json.put("network", bean.getNetwork());
                json.put("appVersion", bean.getAppVersion());
                json.put("eventID", bean.getEventId());
                json.put("eventTime", bean.getEventTime());
                json.put("downSeqId", bean.getDownSeqId());
                json.put("preDownStatus", bean.getPreDownStatus());
                json.put("downStatus", bean.getDownStatus());
                json.put("downType", bean.getDownType());
                json.put("vipOpen", bean.getVipOpen());
                json.put("sourceName", bean.getSourceName());
                json.put("sourceVersion", bean.getSourceVersion());
                json.put("fileUrl", bean.getFileUrl());
                json.put("fileSize", bean.getFileSize());
                json.put("fileName", bean.getFileName());
                json.put("fileType", bean.getFileType());
                json.put("downTime", bean.getDownTime());
                json.put("downSize", bean.getDownSize());
                json.put("duration", bean.getDuration());
                json.put("reason", bean.getReason());
                json.put("isStart", bean.getIsStart());

                addRequestTime(json, bean);
                result.put(json);
            }
        } catch (Exception t) {
            LogUtil.logError(TAG, t);
        }
        return result;
    }

    // 定制应用启动信息
    public static String packSpecialAppStartReport(Context context, SpecialAppStartBean bean) {
        if (bean == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("head", buildSpecialAppStartHead(context, bean));
            json.put("body", buildSpecialAppStartArray(bean));
        } catch (Exception t) {
            LogUtil.logError(TAG, t);
        }
        return json.toString();
    }

    private static Object buildSpecialAppStartHead(Context context, SpecialAppStartBean bean) {
        JSONObject head = null;
        try {
            int appId = bean.getSourceCode();
            if (appId == Integer.MAX_VALUE) {
                appId = ApkInfoUtil.getAppCode(context);
            }
            head = buildHeadInfo(context, appId);
            head.put("romVersion", "");
            head.remove("androidVersion");
            String carrier = SystemInfoUtil.getCarrier(context);
            head.put("carrier", carrier);
            head.put("appId", appId);
            String ssoid = AccountUtil.getAccount(context);
            head.put("ssoid", ssoid);
            head.put("clientTime", String.valueOf(StatTimeUtil.getCurrentTime()));
            head.put("appVersion", ApkInfoUtil.getVersionName(context));
        } catch (JSONException t) {
            LogUtil.logError(TAG, t);
        }
        return head == null ? new JSONObject() : head;
    }

    private static Object buildSpecialAppStartArray(SpecialAppStartBean bean) {
        JSONArray result = new JSONArray();
        try {
            JSONObject json = new JSONObject();
            json.put("ssoid", bean.getSsoid());
            String registerid = bean.getRegId();
            if (!TextUtils.isEmpty(registerid)) {
                json.put("regId", registerid);
            }
            json.put("loginTime", bean.getTime());
            addLongEventTime(json, StatTimeUtil.adjustTime(Long.parseLong(bean.getTime()), false));

            StatIdManager statIdManager = StatIdManager.getInstance();
            json.put("logMap", "statSId" + '\u0002' + statIdManager.getStatId());

            addRequestTime(json, bean);
            result.put(json);
        } catch (Exception t) {
            LogUtil.logError(TAG, t);
        }
        return result;
    }


    public static String packCommonReport(Context context, int appId, List<CommonBean> list) {
        LogUtil.logDebug(TAG, "packCommonInfo begin");
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            for (CommonBean bean : list) {
                JSONObject obj = StatisticsUtil.parseJsonObject(bean.getBody());
                addRequestTime(obj, bean);
                array.put(obj);
            }
            json.put("head", buildCarrierHead(context, appId));
            json.put("body", array);
        } catch (JSONException e) {
            LogUtil.logError(TAG, e);
            return null;
        }
        return json.toString();
    }

    public static String packChecksum(Context context, int appId, String checksum) {
        JSONObject json = new JSONObject();
        try {
            json.put("checksum", checksum);
        } catch (JSONException e) {
            LogUtil.logWarn(TAG, "JSONException: " + e);
        }
        return json.toString();
    }

    public static String packDeviceInfo(Context context, int channel) {
        JSONObject json = new JSONObject();
        try {
            if (channel == 15) {
                json.put("imei", SystemInfoUtil.getImei(context));
                int appCode = ApkInfoUtil.getAppCode(context);
                json.put("appId", String.valueOf(appCode));
                JSONObject info = new JSONObject();
                info.put("model", SystemInfoUtil.getModel());
                info.put("board", SystemInfoUtil.getBoard());
                json.put("info", info);
            } else if (channel == 16) {
                OidModel model = StrategyManager.getInstance(context).getOidModel();
                if (model != null) {
                    json.put("id", model.getOid());
                    json.put("ts", model.getTimestamp());
                }
            }
        } catch (JSONException e) {
            LogUtil.logWarn(TAG, "JSONException: " + e);
        }
        return json.toString();
    }

    public static String buildCommonBody(Context context, int appid, String logTag,
                                         String eventID, Map<String, String> eventMap) {
        String result = "";

        try {
            if(eventMap == null) {
                eventMap = new HashMap<>();
            }
            JSONObject json = new JSONObject();
            String appPackage = context.getPackageName();

            json.put("appPackage", appPackage);
            String appName = ApkInfoUtil.getAppName(context);
            json.put("appName", appName);
            String appVersion = ApkInfoUtil.getVersionName(context);
            json.put("appVersion", appVersion);
            String ssoid = AccountUtil.getAccount(context);
            json.put("ssoid", ssoid);
            json.put("appId", appid);

            json.put("logTag", logTag);
            json.put("eventID", eventID);
            String eventTime = StatTimeUtil.getFormattedTime();
            json.put("eventTime", eventTime);
            addEventTime(json);

            synchronized (eventMap) {
                String statSIdKey = "statSId";
                if (eventMap.containsKey(statSIdKey)) {
                    LogUtil.logWarn(TAG,
                            "统一通道不允许添加key为\"statSId\"的字段，因为statSId属于内部字段，eventMap = %s",
                            eventMap.toString());
                }
                // 添加统一字段statSId
                eventMap.put(statSIdKey, StatIdManager.getInstance().getStatId());

                StringBuilder sb = new StringBuilder();

                for (String key : eventMap.keySet()) {
                    sb.append(key);
                    sb.append('\u0002');
                    sb.append(eventMap.get(key));
                    sb.append('\u0001');
                }
                sb.deleteCharAt(sb.length() - 1);
                json.put("logMap", sb.toString());
            }

            result = json.toString();
            LogUtil.logDebug(TAG, "getCommonBody result: %s", result);
        } catch (Exception t) {
            LogUtil.logWarn(TAG, "getCommonBody Exception: %s", t);
        }
        return result;

    }

    public static String packBalanceReport(Context context, List<BalanceCountBean> list) {
        JSONObject json = new JSONObject();
        if (list == null || list.isEmpty()) {
            return null;
        }
        JSONArray array = new JSONArray();
        try {
            for (BalanceCountBean bean : list) {
                array.put(bean.toJsonObject());
            }
            json.put("head", buildCarrierHead(context, ApkInfoUtil.getAppCode(context)));
            json.put("body", array);
        } catch (Exception e) {
        }
        return json.toString();
    }

    /**
     * NOTE: 时间开关打开时, 向日志中添加本地上报时间.
     */
    private static void addRequestTime(JSONObject json, StatisticBean bean) {
        try {
            if (BaseSettingConfig.sIsTimeSwitchOn) {
                json.put("request_upload_time", StatTimeUtil.getCurrentTime());
            }
        } catch (JSONException e) {
            LogUtil.logWarn(TAG, "addRequestTime error : " + e.getMessage());
        }
    }

    /**
     * NOTE: 时间开关打开时, 向日志的body中添加本地事件发生时间.
     */
    private static void addEventTime(JSONObject json) {
        try {
            if (BaseSettingConfig.sIsTimeSwitchOn) {
                json.put("event_time_long", StatTimeUtil.getCurrentTime());
            }
        } catch (JSONException ex) {
            LogUtil.logWarn(TAG, "addLongEventTime Exception: %s", ex);
        }
    }

    private static void addLongEventTime(JSONObject json, long time) {
        try {
            if (BaseSettingConfig.sIsTimeSwitchOn && time > 0) {
                json.put("event_time_long", time);
            }
        } catch (JSONException ex) {
            LogUtil.logWarn(TAG, "addLongEventTime Exception: %s", ex);
        }
    }
}
