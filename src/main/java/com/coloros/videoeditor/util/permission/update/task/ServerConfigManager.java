/*
 * Acts as a poll task that fetches privacy popup data from MainModuleRepository on each round,
 * stores it as JSON, and then reports any pending popup statistics. Static helpers read and write
 * one private SharedPreferences file under three keys: the popup JSON, a recorded version number,
 * and a pending statistics string. isNeedUpdateSecrecy compares the stored popup's policy version
 * with the recorded version. The pause and network callbacks do nothing.
 */
package com.coloros.videoeditor.util.permission.update.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.repository.MainModuleRepository;
import com.coloros.videoeditor.util.permission.update.SecrecyPopUpVO;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.PopupWindowStatistics;

/**
 * 负责隐私弹窗数据相关逻辑
 */
public class ServerConfigManager implements PollTaskExecutor.IPollTask {
    /**
     * 当前类名标识
     */
    private static final String TAG = "ServerConfigManager";

    private static final String KEY_SECRECY_UP_VO_SP = "secrecyPopUpVO_SP";
    private static final String KEY_SECRECY_UP_VO = "secrecyPopUpVO";
    private static final String KEY_SECRECY_UP_VERSION = "secrecyPopUpVersion";
    private static final String KEY_SECRECY_MAP_JSON = "mapJson";
    /**
     * Created lazily; getInstance is synchronized so that concurrent first calls share one
     * instance.
     */
    private static ServerConfigManager sInstance;

    public static synchronized ServerConfigManager getInstance() {
        if (sInstance == null) {
            sInstance = new ServerConfigManager();
        }
        return sInstance;
    }

    /**
     * Storage and statistics reporting happen only in the success consumer, after a response
     * arrives; the response is serialized back to JSON before it is stored.
     */
    @Override
    public void onPollTime() {
        //从服务端获取云控下发的接口弹窗信息
        MainModuleRepository.getInstance().getSecrecyPopUp().subscribe(response -> {
            // 保存弹窗数据到sp中
            putData(JsonUtil.toJson(response));
            // 上报弹窗统计信息
            plainToPopStatistics();
        });
    }

    /**
     * 读取隐私弹窗数据
     *
     * @return 隐私弹窗数据的 json 字符串
     */
    public static String getData() {
        // Returns an empty string when nothing has been stored yet.
        return AppUtil.getInstance().getAppGlobal().getContext().getSharedPreferences(KEY_SECRECY_UP_VO_SP, Context.MODE_PRIVATE).getString(KEY_SECRECY_UP_VO, "");
    }

    /**
     * 保存隐私弹窗数据
     *
     * @param data 隐私弹窗数据的 json 字符串
     */
    private void putData(String data) {
        // An empty serialized response leaves the previously stored popup data in place.
        if (TextUtil.isEmpty(data)) {
            return;
        }
        SharedPreferences.Editor sharedPreferences = AppUtil.getInstance().getAppGlobal().getContext().getSharedPreferences(KEY_SECRECY_UP_VO_SP, Context.MODE_PRIVATE).edit();
        sharedPreferences.putString(KEY_SECRECY_UP_VO, data);
        // commit writes to disk synchronously on the calling thread, the poll worker when called
        // from onPollTime.
        sharedPreferences.commit();
    }

    /**
     * 获取隐私弹窗数据版本
     *
     * @return 版本号
     */
    public static int getVersion() {
        // Defaults to 0, so before any putVersion call, any stored policy version above 0 counts
        // as newer.
        return AppUtil.getInstance().getAppGlobal().getContext().getSharedPreferences(KEY_SECRECY_UP_VO_SP, Context.MODE_PRIVATE).getInt(KEY_SECRECY_UP_VERSION, 0);
    }

    /**
     * 记录弹窗数据版本
     *
     * @param version 版本号
     */
    public static void putVersion(int version) {
        SharedPreferences.Editor sharedPreferences = AppUtil.getInstance().getAppGlobal().getContext().getSharedPreferences(KEY_SECRECY_UP_VO_SP, Context.MODE_PRIVATE).edit();
        sharedPreferences.putInt(KEY_SECRECY_UP_VERSION, version);
        sharedPreferences.commit();
    }

    /**
     * 获取上次记录的最后需要上传的键值对
     *
     * @return 键值对字符串
     */
    public static String getMapValue() {
        // Expected format: segments separated by ";", each holding comma-separated "key:value"
        // pairs, as parsed in plainToPopStatistics.
        return AppUtil.getInstance().getAppGlobal().getContext().getSharedPreferences(KEY_SECRECY_UP_VO_SP, Context.MODE_PRIVATE).getString(KEY_SECRECY_MAP_JSON, "");
    }

    /**
     * 保存需要统计的键值对，便于进行最终统计
     *
     * @param val 键值对字符串
     */
    public static void putMapValue(String val) {
        SharedPreferences.Editor sharedPreferences = AppUtil.getInstance().getAppGlobal().getContext().getSharedPreferences(KEY_SECRECY_UP_VO_SP, Context.MODE_PRIVATE).edit();
        sharedPreferences.putString(KEY_SECRECY_MAP_JSON, val);
        sharedPreferences.commit();
    }


    /**
     * 键值对转换为需要进行统计的数据，给统计层上报使用
     */
    public void plainToPopStatistics() {
        // Builds one "popup" event and dispatches a report for each ";" segment, with
        // private_auth_type set to 2. For example, "k1:v1,k2:v2" yields params k1=v1 and k2=v2
        // plus private_auth_type and one report. A pair that does not split into exactly two
        // parts, such as "k1" or "a:b:c", is dropped.
        try {
            PopupWindowStatistics popupWindowStatistics = new PopupWindowStatistics();
            popupWindowStatistics.initWithContext(BaseApplication.getAppContext().getApplicationContext());
            StatisticsEvent event = popupWindowStatistics.createEvent("popup");
            String value = getMapValue();
            if (!TextUtil.isEmpty(value)) {
                String[] keyValue = value.split(";");
                if (keyValue != null) {
                    for (String s : keyValue) {
                        if (!TextUtil.isEmpty(s)) {
                            String[] mapValue = s.split(",");
                            if (mapValue != null) {
                                for (String keyVal : mapValue) {
                                    String[] val = keyVal.split(":");
                                    if (val != null && val.length == 2) {
                                        String key = val[0];
                                        String oval = val[1];
                                        event.putParam(key, oval);
                                    }
                                }
                            }
                        }
                        event.putParam("private_auth_type", "2");
                        BaseStatistic.EventReport report = new BaseStatistic.EventReport(event);
                        popupWindowStatistics.dispatchReport(report);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even after an exception, so the stored pairs are cleared and not reported again
            // on the next poll, even if dispatching failed.
            putMapValue("");
        }
    }

    /**
     * 根据保存的数据判断是否需要弹出隐私弹窗
     *
     * @return 是否需要弹出隐私弹窗
     */
    public static boolean isNeedUpdateSecrecy() {
        // Returns true only when the popup flag is 1 and the policy version is strictly greater
        // than the recorded one; for example, a recorded version of 3 with a policy of 4 gives
        // true, while a policy of 3 gives false. Unparseable data that yields null gives false.
        SecrecyPopUpVO response = JsonUtil.fromJson(getData(), SecrecyPopUpVO.class);
        if (response != null) {
            int IsPopUp = response.getIsPopUp();
            int policyVersion = response.getPolicyVersion();
            int version = getVersion();
            if (IsPopUp == 1 && policyVersion > version) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPollPaused() {

    }

    @Override
    public void onNetworkChanged(boolean available, int type) {

    }

}
