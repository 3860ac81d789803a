/*
 * Records one app start per call. It builds an AppStartBean from the current account and time,
 * adds the stored regId only when a preference marks it as changed, and queues the bean on
 * RecordThread.
 */
package com.heytap.statistics.agent;

import android.content.Context;

import com.heytap.statistics.data.AppStartBean;
import com.heytap.statistics.storage.PreferenceHandler;
import com.heytap.statistics.upload.thread.RecordThread;
import com.heytap.statistics.util.AccountUtil;
import com.heytap.statistics.util.LogUtil;
import com.heytap.statistics.util.StatTimeUtil;

/**
 * desc   : 应用启动统计
 */

public class AppStartAgent {
    /**
     * 记录应用启动，regId 变化时一并记录新的 regId
     * @param context context
     */
    public static void recordAppStart(Context context) {
        LogUtil.logInfo("DCS", "====recordAppStart====");
        AppStartBean appStartBean = new AppStartBean(AccountUtil.getAccount(context), String.valueOf(StatTimeUtil.getCurrentTime()));
        // The flag is cleared straight after the regId is copied. Only the first start after a
        // change carries the regId; later starts keep the bean's empty default.
        if (PreferenceHandler.isRegidChange(context)) {
            appStartBean.setRegId(PreferenceHandler.getRegid(context));
            PreferenceHandler.setRegidChange(context, false);
        }
        RecordThread.addRecord(context, appStartBean);
    }
}
