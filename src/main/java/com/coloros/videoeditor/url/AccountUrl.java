/*
 * Holds the agreement and list URLs as constants computed once when the class loads: the privacy
 * and user agreement paths from app config are appended to the environment host, while the
 * third-party SDK and data collection URLs use the config values unchanged.
 */
package com.coloros.videoeditor.url;

import com.coloros.common.environment.EnvironmentManager;
import com.coloros.common.utils.AppUtil;

public class AccountUrl {
    /**
     * Read once at class initialisation, so a later environment switch does not change these
     * constants.
     */
    public static final String BASE_URL = EnvironmentManager.getInstance().getHost();
    /**
     * 隐私政策
     */
    public static final String PRIVACY_AGREEMENT_URL = BASE_URL + AppUtil.getInstance().getAppGlobal().getConfigValue("com.oplus.videoeditor.privacyAgreementExp");

    /**
     * 用户协议
     */
    public static final String USER_AGREEMENT_URL = BASE_URL + AppUtil.getInstance().getAppGlobal().getConfigValue("com.oplus.videoeditor.userAgreementExp");

    /**
     * 第三方SDK清单
     */
    public static final String THIRD_PARTY_URL = AppUtil.getInstance().getAppGlobal().getConfigValue("com.oplus.videoeditor.thridExp");

    /**
     * 信息收集清单
     */
    public static final String COLLECT_USER_INFO_URL = AppUtil.getInstance().getAppGlobal().getConfigValue("com.oplus.videoeditor.collect_user_infoExp");

}
