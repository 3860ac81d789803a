package com.heytap.statistics.upload;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseIntArray;

import com.heytap.nearx.track.encrypt.EncryptedSharedPreferences;
import com.heytap.statistics.helper.BalanceOfCountHelper;
import com.heytap.statistics.helper.ContextGetter;
import com.heytap.statistics.helper.JsonObject;
import com.heytap.statistics.storage.PreferenceHandler;
import com.heytap.statistics.util.ApkInfoUtil;
import com.heytap.statistics.util.LogUtil;
import com.heytap.statistics.util.StatTimeUtil;
import com.heytap.statistics.util.StatisticsUtil;
import com.heytap.statistics.util.SystemInfoUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StrategyManager {

    private static final String TAG = "StrategyManager";
    private static volatile StrategyManager sInstance;
    private Context context;
    private Set<String> dataFilterSet = new HashSet<>();
    private Set<String> realTimeDataSet = new HashSet<>();
    private Set<String> specialLogTagSet = new HashSet<>();
    /**
     * 区域配置，包含当前地区则不上传数据
     */
    private Set<String> regionFilterSet = new HashSet<>();

    private int secretKeyId;
    private String secretKey;
    private String hostName;
    /**
     * 一次请求上传最多数据数量
     */
    private int limit = 100;
    private int keepDataDuration = 128;
    private int uploadPeriod = 5;
    private AbsRegionJudge regionJudge;
    private int appPauseTimeout = 30000;

    private OidModel oidModel;

    private SparseIntArray updatePeriods = new SparseIntArray();

    /**
     * 请求被拦截的时间
     */
    private long netBlockTime;
    /**
     * 请求重试时间
     */
    private long netBlockRetryTime;
    /**
     * 打点时间采样比例
     */
    private int timeSampleRatio = 50;
    EncryptedSharedPreferences sharedPrefs = new EncryptedSharedPreferences("sp_config_" + ContextGetter.getContext().getPackageName(), ContextGetter.getContext());
    private static final Object lock = new Object();
    /**
     * 多上传信息配置
     */
    private boolean multiUploadHostConfig;

    private StrategyManager(Context context) {
        this.context = context.getApplicationContext();
        dataFilterSet = PreferenceHandler.getStringSet(this.context, "data_filter", dataFilterSet);
        realTimeDataSet = PreferenceHandler.getStringSet(this.context, "realtime_data", realTimeDataSet);
        specialLogTagSet = PreferenceHandler.getStringSet(this.context, "special_logtag", specialLogTagSet);
        //海外版配置
        regionFilterSet = PreferenceHandler.getStringSet(this.context, "regionFilter_new", regionFilterSet);
        limit = PreferenceHandler.getInt(this.context, "limit", limit);
        uploadPeriod = PreferenceHandler.getInt(this.context, "uploadPeriod", uploadPeriod);
        updatePeriods.put(13, PreferenceHandler.getInt(this.context, "dataConfigUpdatePeriod", 12));
        updatePeriods.put(14, PreferenceHandler.getInt(this.context, "globalConfigUpdatePeriod", 12));
        updatePeriods.put(12, PreferenceHandler.getInt(this.context, "keyConfigUpdatePeriod", 12));

        keepDataDuration = PreferenceHandler.getInt(this.context, "keepDataDuration", keepDataDuration);
        netBlockTime = PreferenceHandler.getLong(this.context, "last_net_block_time", 0);
        String key = sharedPrefs.getString("sk", "");
        if (!TextUtils.isEmpty(key)) {
            secretKey = key;
        }
        secretKeyId = PreferenceHandler.getInt(this.context, "sk_id", 0);
        timeSampleRatio = PreferenceHandler.getInt(this.context, "time_sample_ratio", 50);
        appPauseTimeout = PreferenceHandler.getInt(this.context, "appPauseTimeout", appPauseTimeout);
        hostName = PreferenceHandler.getString(this.context, "hostName", "");
        multiUploadHostConfig = PreferenceHandler.getBoolean(this.context, "has_multi_upload_host_config", false);

        regionJudge = (SystemInfoUtil.isOrDevice() || SystemInfoUtil.isOrCompatDevice() ? new ORRegionJudge(this.context) : new OneRegionJudge(this.context));
        if (!StatisticsUtil.isAndroidQOrLater()) {
            oidModel = new OidModel(this.context);
        }
    }

    public static StrategyManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (StrategyManager.class) {
                if (sInstance == null) {
                    sInstance = new StrategyManager(context);
                }
            }
        }
        return sInstance;
    }

    public int isDataNeeded(int appId, int storeType, String logTag, final String eventID) {
        if (appId == Integer.MAX_VALUE) {
            appId = ApkInfoUtil.getAppCode(context);
        }
        int result = 1;
        if (regionJudge.getEurope() && !isForeignDataNeeded(storeType)) {
            LogUtil.logDebug(TAG, "isDataNeeded: false, appId: %s, type: %s, logTag: %s, eventID: %s, Region Forbid", appId, storeType, logTag, eventID);
            return 0;
        }
        switch (storeType) {
            case 2:
            case 8:
                result = 0;
                break;
            case 10:
            case 11:
                result = isCommonDataNeeded(appId, logTag, eventID);
                break;
            default:
                result = 1;
                break;
        }
        LogUtil.logDebug(TAG, "isDataNeeded: %s, appId: %s, type: %s, logTag: %s, eventID: %s", result, appId, storeType, logTag, eventID);
        return result;
    }

    /**
     * 区域配置为空，或不包含当前地区时，需要继续处理数据
     */
    private boolean isForeignDataNeeded(int storeType) {
        synchronized (lock) {
            if (regionFilterSet.isEmpty()) {
                LogUtil.logDebug(TAG, "region config is empty, isForeignDataNeeded true");
                return true;
            }
            return !regionFilterSet.contains(SystemInfoUtil.getRegion(context));
        }
    }

    /**
     * 跟新数据配置策略
     * 1、黑名单，有一个命中直接跳过
     * 2、特殊LogTag，应该装到一个表里面，key为logTag
     * 3、白名单
     */
    public void updateDataConfigs(final JSONObject event) throws JSONException {
        synchronized (lock) {
            Set<String> dataSet = new HashSet<>();
            Set<String> realTimeSet = new HashSet<>();
            Set<String> specialTagSet = new HashSet<>();
            JsonObject eventJson = JsonObject.wrap(event);
            // 获取总校验值
            String checkSum = eventJson.getString("checksum");
            // 获取配置中的事件数组和规则对象
            JSONArray events = eventJson.getJsonArray("events");
            JSONObject rules = eventJson.getJsonObject("rules");
            JsonObject rulesJson = null;
            if (rules != null) {
                rulesJson = JsonObject.wrap(rules);
            }
            // 判断是否被appID黑名单拦截
            for (int i = 0; i < events.length(); ++i) {
                JSONObject eventObj = events.getJSONObject(i);
                JsonObject eventObjJson = JsonObject.wrap(eventObj);
                String eventId = eventObjJson.getString("appID");
                boolean appBlocked = false;
                JSONObject globalRuleObj = null;
                JsonObject globalRuleObjJson = null;
                if (rulesJson != null && (globalRuleObj = rulesJson.getJsonObject(eventId)) != null) {
                    globalRuleObjJson = JsonObject.wrap(globalRuleObj);
                }
                JSONArray appBlacklist = null;
                if (globalRuleObjJson != null) {
                    appBlacklist = globalRuleObjJson.getJsonArray("APP");
                }
                if (appBlacklist != null) {
                    for (int j = 0; j < appBlacklist.length(); j++) {
                        JSONObject objChild = appBlacklist.getJSONObject(j);
                        JsonObject objChildJson = JsonObject.wrap(objChild);
                        if (eventId.equals(objChildJson.getString("appid")) || "-1".equals(objChildJson.getString("appid"))) {
                            appBlocked = true;
                            LogUtil.logDebug(TAG, "blocked by appid blacklist: %s", objChildJson.toString());
                            break;
                        }
                    }
                }
                if (appBlocked) {
                    continue;
                }
                // 以策略组为单位做判断
                JSONArray businesses = eventObjJson.getJsonArray("businesses");
                JSONArray evcateBlacklist = null;
                JSONArray idBlacklist = null;
                if (globalRuleObjJson != null) {
                    evcateBlacklist = globalRuleObjJson.getJsonArray("EVCate");
                }

                for (int k = 0; k < businesses.length(); k++) {
                    JSONObject businessObj = businesses.getJSONObject(k);
                    JsonObject businessObjJson = JsonObject.wrap(businessObj);
                    String evcate = businessObjJson.getString("evcate");
                    boolean businessBlocked = false;
                    // 判断是否被evcate黑名单拦截
                    if (evcateBlacklist != null) {
                        for (int l = 0; l < evcateBlacklist.length(); l++) {
                            JSONObject objChild = evcateBlacklist.getJSONObject(l);
                            JsonObject objChildJson = JsonObject.wrap(objChild);
                            if (evcate.equals(objChildJson.getString("evcate")) && eventId.equals(objChildJson.getString("appid"))) {
                                businessBlocked = true;
                                LogUtil.logDebug(TAG, "blocked by evcate blacklist: %s", objChildJson.toString());
                                break;
                            }
                        }
                    }
                    if (businessBlocked) {
                    } else {
                        int storeType = businessObjJson.getInt("store_type");
                        if (storeType == 1) {
                            specialTagSet.add(evcate);
                        }
                        JSONArray eventTrackingConfigs = businessObjJson.getJsonArray("eventTrackings");
                        if (globalRuleObjJson != null) {
                            idBlacklist = globalRuleObjJson.getJsonArray("EVID");
                        }
                        // 直接以EVID为维度做判断
                        for (int l = 0; l < eventTrackingConfigs.length(); l++) {
                            JSONObject configObj = eventTrackingConfigs.getJSONObject(l);
                            JsonObject configObjJson = JsonObject.wrap(configObj);
                            int trigger = configObjJson.getInt("trigger");
                            String evid = configObjJson.getString("evid");
                            boolean evidBlocked = false;
                            // 判断是否被EVID黑名单拦截
                            if (idBlacklist != null) {
                                for (int m = 0; m < idBlacklist.length(); m++) {
                                    JSONObject objChild = idBlacklist.getJSONObject(m);
                                    JsonObject objChildJson = JsonObject.wrap(objChild);
                                    if (evid.equals(objChildJson.getString("evid")) && evcate.equals(objChildJson.getString("evcate")) && eventId.equals(objChildJson.getString("appid"))) {
                                        evidBlocked = true;
                                        LogUtil.logDebug(TAG, "blocked by EVID blacklist: %s", objChildJson.toString());
                                        break;
                                    }
                                }
                            }
                            if (evidBlocked) {
                                continue;
                            }
                            // 加入到白名单
                            if (evcate != null && evid != null) {
                                StringBuilder sb = new StringBuilder();
                                sb.append(eventId).append("\u0001").append(evcate).append("\u0001").append(evid);
                                dataSet.add(sb.toString());
                                if (trigger == 0) {
                                    realTimeSet.add(sb.toString());
                                }
                            }
                        }
                    }
                }
            }
            if (dataSet.isEmpty()) {// 保护
                LogUtil.logDebug(TAG, "insert a fake data to indicate dcs has received config successfully");
                dataSet.add("country_blocked_indicator");
            }
            LogUtil.logDebug(TAG, "updateDataConfigs end dataFilterSet: %s, realTimeDataSet: %s, specialLogTagSet: %s", dataSet, realTimeSet, specialTagSet);
            PreferenceHandler.putStringSet(context, "data_filter", dataSet);
            PreferenceHandler.putStringSet(context, "realtime_data", realTimeSet);
            PreferenceHandler.putStringSet(context, "special_logtag", specialTagSet);
            PreferenceHandler.putString(context, "config_checksum13", checkSum);

            specialLogTagSet = specialTagSet;
            realTimeDataSet = realTimeSet;
            dataFilterSet = dataSet;
        }
    }

    /**
     * 更新secretKey
     */
    public void updateSecretKey(JSONObject event) throws JSONException {
        JsonObject eventJson = JsonObject.wrap(event);
        // 获取总校验值
        String checkSum = eventJson.getString("checksum");
        // 获取secretKeyID
        secretKeyId = eventJson.getInt("secretKeyID");
        timeSampleRatio = eventJson.getIntOrDefault("timeSampleRatio", timeSampleRatio);
        // 获取secretKey
        secretKey = eventJson.getString("secretKey");
        PreferenceHandler.putString(context, "config_checksum12", checkSum);
        PreferenceHandler.putInt(context, "sk_id", secretKeyId);
        PreferenceHandler.putInt(context, "time_sample_ratio", timeSampleRatio);
        if (!TextUtils.isEmpty(secretKey)) {
            sharedPrefs.putString("sk", secretKey);
        }
    }

    public void updateGlobalConfig(JSONObject event) throws JSONException {
        JsonObject eventJson = JsonObject.wrap(event);
        // 获取总校验值
        String checkSum = eventJson.getString("checksum");
        JsonObject confJson = JsonObject.wrap(eventJson.getJsonObject("conf"));
        LogUtil.logDebug(TAG, "updateGlobalConfig config: %s", confJson);

        uploadPeriod = confJson.getInt("uploadPeriod");
        appPauseTimeout = confJson.getInt("appPauseTimeout");
        keepDataDuration = confJson.getInt("keepDataDuration");
        limit = confJson.getInt("limit");
        int updatePeriod13 = confJson.getInt("dataConfigUpdatePeriod");
        int updatePeriod14 = confJson.getInt("globalConfigUpdatePeriod");
        int updatePeriod12 = confJson.getInt("keyConfigUpdatePeriod");

        updateUploadHost(confJson);

        long balance = confJson.getLong("interval");
        addBalanceCount(balance);
        synchronized (lock) {
            updatePeriods.put(13, updatePeriod13);
            updatePeriods.put(14, updatePeriod14);
            updatePeriods.put(12, updatePeriod12);

            Set<String> regionSet = new HashSet<>();
            String regions = confJson.getString("regionFilter");
            if (!TextUtils.isEmpty(regions)) {
                String[] regionArr = regions.split("&");
                if (regionArr.length > 0) {
                    regionSet.addAll(Arrays.asList(regionArr));
                }
                PreferenceHandler.putStringSet(context, "regionFilter_new", regionSet);
                regionFilterSet = regionSet;
            }
        }

        PreferenceHandler.putInt(context, "uploadPeriod", uploadPeriod);
        PreferenceHandler.putInt(context, "appPauseTimeout", appPauseTimeout);
        PreferenceHandler.putInt(context, "dataConfigUpdatePeriod", updatePeriod13);
        PreferenceHandler.putInt(context, "globalConfigUpdatePeriod", updatePeriod14);
        PreferenceHandler.putInt(context, "keyConfigUpdatePeriod", updatePeriod12);
        PreferenceHandler.putString(context, "hostName", hostName);
        PreferenceHandler.putInt(context, "keepDataDuration", keepDataDuration);
        PreferenceHandler.putInt(context, "limit", limit);
        PreferenceHandler.putString(context, "config_checksum14", checkSum);
    }

    public boolean isMultiUploadHostConfig() {
        return multiUploadHostConfig;
    }

    private void addBalanceCount(long interval) {
        if (interval <= 0) {
            return;
        }
        //剩余可入库的条数
        BalanceOfCountHelper countHelper = BalanceOfCountHelper.getInstance(context);
        countHelper.setBanSpaceIfNeeded(interval);
    }

    private int isCommonDataNeeded(final int appId, String logTag, String eventID) {
        if (dataFilterSet.isEmpty()) {
            LogUtil.logDebug(TAG, "data config is empty, isCommonDataNeeded false");
            return -1;
        }
        String commonLevelId = buildFilterKey(logTag, eventID);
        String highLevelId = buildFullKey(appId, logTag, eventID);
        synchronized (lock) {
            if (dataFilterSet.contains(commonLevelId) || dataFilterSet.contains(highLevelId)) {
                LogUtil.logDebug(TAG, "isCommonDataNeeded return true");
                return 1;
            } else {
                return 0;
            }
        }
    }

    public boolean isRealtimeDataNeeded(final int appId, String logTag, String eventID) {
        String commonLevelId = buildFilterKey(logTag, eventID);
        String highLevelId = buildFullKey(appId, logTag, eventID);
        synchronized (lock) {
            return realTimeDataSet.contains(commonLevelId) || realTimeDataSet.contains(highLevelId);
        }
    }

    private String buildFilterKey(String logTag, String eventID) {
        StringBuilder sb = new StringBuilder();
        sb.append(logTag).append("\u0001").append(eventID);
        return sb.toString();
    }

    private String buildFullKey(final int appId, String logTag, String eventID) {
        StringBuilder sb = new StringBuilder();
        sb.append(appId).append("\u0001").append(logTag).append("\u0001").append(eventID);
        return sb.toString();
    }

    public String getType(String logTag) {
        LogUtil.logDebug(TAG, "getType logTag: %s", logTag);
        StringBuilder sb = new StringBuilder();
        sb.append("common");
        synchronized (lock) {
            if (specialLogTagSet.contains(logTag)) {
                sb.append(logTag);
            } else {
                sb.append("0");
            }
        }
        LogUtil.logDebug(TAG, "getType result: %s", sb.toString());
        return sb.toString();
    }

    public String getSecretKey() {
        return secretKey;
    }

    public int getSecretKeyId() {
        return secretKeyId;
    }

    public int getAppPauseTimeout() {
        return appPauseTimeout;
    }

    public int getUploadPeriod() {
        return uploadPeriod;
    }

    public int getUpdatePeriod(int sortType) {
        if (updatePeriods.indexOfKey(sortType) >= 0) {
            return updatePeriods.get(sortType);
        } else {
            return 12;
        }
    }

    public long getKeepDataDuration() {
        return keepDataDuration * DateUtils.HOUR_IN_MILLIS;
    }

    public String getHostName() {
        return hostName;
    }

    public OidModel getOidModel() {
        return oidModel;
    }

    public boolean isEuropeRegion() {
        return regionJudge.getWxVersion();
    }

    public boolean isWxRegion() {
        return regionJudge.getEurope();
    }

    public boolean isInRegion() {
        return regionJudge.getInVersion();
    }

    void setNetBlockTime(long netBlockTime) {
        this.netBlockTime = netBlockTime;
        PreferenceHandler.putLong(context, "last_net_block_time", this.netBlockTime);
        if (netBlockTime > 0L && this.netBlockRetryTime == 0L) {
            netBlockRetryTime = 720000L
                    + ((long) (Math.random()
                    * 2880000L));
            LogUtil.logDebug(TAG, "重试时间mNetBlockRetryTime = %s", netBlockRetryTime);
        }
    }

    public boolean shouldRetryNetBlock() {
        if (StatTimeUtil.getCurrentTime() - this.netBlockTime >= netBlockRetryTime) {
            setNetBlockTime(0L);
            return true;
        }
        return false;
    }

    private void updateUploadHost(JsonObject config) throws JSONException {
        String host = null;
        if (config.isMissing("uploadHost")) {
            multiUploadHostConfig = false;
        } else {
            multiUploadHostConfig = true;
            String uploadHostJson = config.getString("uploadHost");
            JSONObject jsonObject = new JSONObject(uploadHostJson);
            JsonObject jsonObjectWrap = JsonObject.wrap(jsonObject);

            String region;
            if (SystemInfoUtil.isIndiaBuild(context) && regionJudge.getInVersion()) {
                region = "IN";
            } else {
                //国家码
                region = SystemInfoUtil.getRegion(context);
            }

            if (!TextUtils.isEmpty(region)) {
                //国家对应的上传地址
                JSONArray countryArray = jsonObjectWrap.getJsonArray(region.toUpperCase());
                if (countryArray != null && countryArray.length() > 0) {
                    host = countryArray.getString(0);
                }

                if (TextUtils.isEmpty(host)) {
                    String key;
                    //没取到说明服务端未配，获取区域上传地址
                    if (regionJudge.getWxVersion()) {
                        key = "eDefault";
                    } else if (regionJudge.getEurope()) {
                        key = "wDefault";
                    } else {
                        key = "cDefault";
                    }
                    host = jsonObjectWrap.getString(key);
                }
            }
        }

        if (TextUtils.isEmpty(host)) {
            //老版本，没有给出国内版上传地址
            if (regionJudge.isOtherRegion()) {
                host = config.getString("hostName");
            }
        }
        hostName = host;
        PreferenceHandler.putBoolean(context, "has_multi_upload_host_config", multiUploadHostConfig);
    }
}
