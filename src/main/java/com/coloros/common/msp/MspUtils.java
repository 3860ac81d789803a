/*
 * Starts the SDK agent and the account SDK with the application context, and works out once
 * whether the account SDK reports no upgrade.
 */
package com.coloros.common.msp;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.utils.TextUtil;
import com.heytap.msp.sdk.AccountSdk;
import com.heytap.msp.sdk.SdkAgent;

public class MspUtils {

    private static String upgradeFlag;

    public static void init() {
        SdkAgent.init(BaseApplication.getAppContext().getApplicationContext());
        AccountSdk.init(BaseApplication.getAppContext().getApplicationContext(), false);
    }

    public static boolean isNotUpgraded() {
        // The answer is cached as the text "true" or "false", which is never empty, so hasUpgrade
        // is queried only on the first call.
        if (TextUtil.isEmpty(upgradeFlag)) {
            // 只查询一次，结果缓存
            upgradeFlag = String.valueOf(!AccountSdk.hasUpgrade());
        }
        return Boolean.parseBoolean(upgradeFlag);
    }
}
