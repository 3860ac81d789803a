/*
 * Holds SDK settings chosen through a Builder. applyConfig copies them into BaseSettingConfig's
 * static fields, where the data beans and other SDK code read them. applyConfig also sets debug
 * logging and installs either the caller's property callback or a temperature broadcast receiver.
 * It starts NearMe statistics when that option is enabled. The Builder offers setters only for
 * switch, debug and NearMe, so the other fields always keep their Builder defaults.
 */
package com.heytap.statistics.config;

import android.content.Context;

import com.heytap.statistics.IPropertyCallback;
import com.heytap.statistics.NearMeStatistics;
import com.heytap.statistics.helper.PropertyHelper;
import com.heytap.statistics.helper.TemperatureBroadcastReceiver;
import com.heytap.statistics.storage.PreferenceHandler;
import com.heytap.statistics.util.LogUtil;

/**
 * SDK配置信息
 *
 */

public class SDKConfig {
    /**
     * These fields are copied once in the constructor. Changing the Builder after build() does not
     * affect a config that was already built.
     */
    private boolean isSwitchOn;
    private boolean isDebug;
    private boolean isCtaCheckPass;
    private boolean isNearMeEnabled;
    private final IPropertyCallback propertyCallback;
    private boolean isTimeSwitchOn;
    private boolean isCloseImei;
    private boolean isFirstUseOutOpenId;

    private SDKConfig(SDKConfig.Builder builder) {
        isSwitchOn = builder.switchOn;
        isDebug = builder.debug;
        isCtaCheckPass = builder.ctaCheckPass;
        isNearMeEnabled = builder.nearMeEnabled;
        propertyCallback = builder.propertyCallback;
        isTimeSwitchOn = builder.timeSwitchOn;
        isCloseImei = builder.closeImei;
        isFirstUseOutOpenId = builder.firstUseOutOpenId;
    }

    public void applyConfig(Context context) {
        LogUtil.setDebugEnabled(isDebug);
        BaseSettingConfig.sIsSwitchOn = isSwitchOn;
        BaseSettingConfig.sIsCtaCheckPass = isCtaCheckPass;
        // Timestamp reporting needs both the config flag and a positive sampling check. When the
        // flag is false, shouldSample is not called at all because of the short-circuit &&.
        BaseSettingConfig.sIsTimeSwitchOn = isTimeSwitchOn && PreferenceHandler.shouldSample(context);
        BaseSettingConfig.sIsCloseImeI = isCloseImei;
        BaseSettingConfig.sFirstUseOutOpenId = isFirstUseOutOpenId;
        LogUtil.logDebug("SDKConfig","update sIsSwitchOn:" + BaseSettingConfig.sIsSwitchOn + ", sIsCtaCheckPass:" +
                BaseSettingConfig.sIsCtaCheckPass + ", sIsTimeSwitchOn:" + BaseSettingConfig.sIsTimeSwitchOn +
        ", sIsCloseImeI:" + BaseSettingConfig.sIsCloseImeI + ", sFirstUseOutOpenId:" + BaseSettingConfig.sFirstUseOutOpenId);
        // Exactly one of the two runs: a supplied callback replaces registering the temperature
        // receiver.
        if (propertyCallback != null) {
            PropertyHelper.getInstance().setCallback(propertyCallback);
        } else {
            TemperatureBroadcastReceiver.register(context);
        }


        // NearMe is on by default in the Builder, so it starts unless setNearMeEnabled(false) was
        // called.
        if (isNearMeEnabled) {
            NearMeStatistics.initNearMe(context);
        }
    }

    /**
     * Defaults: statistics on, debug off, CTA check passed, NearMe on, no callback, time switch
     * off, IMEI collection not closed, first use of out open id on.
     */
    public static class Builder {
        private boolean switchOn = true;
        private boolean debug = false;
        private boolean ctaCheckPass = true;
        private boolean nearMeEnabled = true;
        private IPropertyCallback propertyCallback = null;
        private boolean timeSwitchOn = false;
        private boolean closeImei = false;
        private boolean firstUseOutOpenId = true;

        public SDKConfig.Builder setSwitchOn(boolean switchOn) {
            this.switchOn = switchOn;
            return this;
        }

        public SDKConfig.Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public SDKConfig.Builder setNearMeEnabled(boolean nearMeEnabled) {
            this.nearMeEnabled = nearMeEnabled;
            return this;
        }


        public SDKConfig build() {
            return new SDKConfig(this);
        }
    }
}
