/*
 * Stores an exception in the statistics database only when the upload strategy accepts its type
 * for this app's code.
 */
package com.heytap.statistics.agent;

import android.content.Context;

import com.heytap.statistics.data.ExceptionBean;
import com.heytap.statistics.storage.StatisticsDBHandler;
import com.heytap.statistics.upload.StrategyManager;
import com.heytap.statistics.util.ApkInfoUtil;
import com.heytap.statistics.util.SettingUtil;

public class ExceptionAgent {

    /**
     * 记录异常，策略允许时保存到数据库
     * @param context context
     * @param exceptionBean exceptionBean
     */
    public static void recordException(Context context, ExceptionBean exceptionBean) {
        // Runs before the strategy lookup, so any config update it makes takes effect ahead of
        // that check.
        SettingUtil.checkConfigUpdate(context);
        // getType() is the bean's type code, which is 5 for an ExceptionBean.
        int ifUploadProcessStrategy = StrategyManager.getInstance(context).isDataNeeded(ApkInfoUtil.getAppCode(context), exceptionBean.getType(), null, null);
        // Any other result drops the exception without storing it.
        if (ifUploadProcessStrategy == 1) {
            StatisticsDBHandler.addException(context, exceptionBean);
        }
    }


}
