/*
 * Central switchboard for debug settings. It loads the labels of the settings dialogs from
 * resources, reads a numbered environment choice and several on/off switches from stored integers
 * through VideoUtils, and turns the chosen environment into a server host and a request signature.
 * The singleton keeps the last resolved host and whether MSP was started. getHost recomputes the
 * host on every call, so a changed environment takes effect on the next request.
 * copyEnvironmentToClipboard maps a numeric index to an app-global value and shows it in a toast.
 */
package com.coloros.common.environment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import com.coloros.common.R;
import com.coloros.common.base.BaseApplication;
import com.coloros.common.msp.MspUtils;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.EncryptUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.VideoUtils;

public class EnvironmentManager {
    /**
     * These static arrays are filled at class initialization, so BaseApplication must already have
     * a context the first time this class is touched, or loading the class fails.
     */
    private static final String[] settingDialogItems = BaseApplication.getAppContext().getApplicationContext().getResources().getStringArray(R.array.soloop_setting_dialog_items);
    private static final String[] environmentDialogItems = BaseApplication.getAppContext().getApplicationContext().getResources().getStringArray(R.array.soloop_environment_dialog_items);
    private static final String[] heytapAccountEnvironmentDialogItems = BaseApplication.getAppContext().getApplicationContext().getResources().getStringArray(R.array.soloop_heytap_account_environment_dialog_items);
    private static final String[] loginSdkEnvironmentDialogItems = BaseApplication.getAppContext().getApplicationContext().getResources().getStringArray(R.array.soloop_login_sdk_environment_dialog_items);
    private static final String[] capturePackageDialogItems = BaseApplication.getAppContext().getApplicationContext().getResources().getStringArray(R.array.soloop_capture_package_dialog_items);
    private static final String[] logSwitchDialogItems = BaseApplication.getAppContext().getApplicationContext().getResources().getStringArray(R.array.soloop_log_switch_dialog_items);
    private static final String[] chromeDebugSwitchDialogItems = BaseApplication.getAppContext().getApplicationContext().getResources().getStringArray(R.array.soloop_chrome_debug_switch_dialog_items);
    private static final String[] statisticsDebugSwitchDialogItems = BaseApplication.getAppContext().getApplicationContext().getResources().getStringArray(R.array.soloop_statistics_debug_switch_dialog_items);
    private static final String[] upgradeSelfSwitchDialogItems = BaseApplication.getAppContext().getApplicationContext().getResources().getStringArray(R.array.soloop_upgrade_self_switch_dialog_items);
    private static final String[] userInfoDialogItems = BaseApplication.getAppContext().getApplicationContext().getResources().getStringArray(R.array.soloop_user_info_dialog_items);
    private static final String[] abTestItems = BaseApplication.getAppContext().getApplicationContext().getResources().getStringArray(R.array.soloop_abtest_items);
    private static final String[] downloadItems = BaseApplication.getAppContext().getApplicationContext().getResources().getStringArray(R.array.soloop_download_items);

    private static volatile EnvironmentManager instance = null;

    /**
     * Last host picked by resolveHost; it is overwritten on each getHost call and read only there.
     */
    private String host = "";
    /**
     * Guards initMsp so MspUtils.init runs at most once per instance.
     */
    private boolean mspInitialized;

    private EnvironmentManager() {
    }

    public static EnvironmentManager getInstance() {
        if (instance == null) {
            synchronized (EnvironmentManager.class) {
                if (instance == null) {
                    instance = new EnvironmentManager();
                }
            }
        }
        return instance;
    }

    public static String[] getSettingDialogItems() {
        return settingDialogItems;
    }

    public static String[] getEnvironmentDialogItems() {
        return environmentDialogItems;
    }

    public static String[] getHeytapAccountEnvironmentDialogItems() {
        return heytapAccountEnvironmentDialogItems;
    }

    public static String[] getLoginSdkEnvironmentDialogItems() {
        return loginSdkEnvironmentDialogItems;
    }

    public static String[] getCapturePackageDialogItems() {
        return capturePackageDialogItems;
    }

    public static String[] getLogSwitchDialogItems() {
        return logSwitchDialogItems;
    }

    public static String[] getChromeDebugSwitchDialogItems() {
        return chromeDebugSwitchDialogItems;
    }

    public static String[] getStatisticsDebugSwitchDialogItems() {
        return statisticsDebugSwitchDialogItems;
    }

    public static String[] getUpgradeSelfSwitchDialogItems() {
        return upgradeSelfSwitchDialogItems;
    }

    public static String[] getUserInfoDialogItems() {
        return userInfoDialogItems;
    }

    public static String[] getAbTestItems() {
        return abTestItems;
    }

    public static String[] getDownloadItems() {
        return downloadItems;
    }

    /**
     * Re-reads the debug mode, then reads the stored environment; the returned value is dropped,
     * so that call only logs it.
     */
    public void refreshEnvironment() {
        Debugger.refreshDebugMode();
        getSoloopEnvironment();
    }

    /**
     * Resolves afresh instead of trusting the cached field, so a new environment choice is picked
     * up immediately.
     */
    public String getHost() {
        resolveHost();
        Debugger.logDebug("EnvironmentManager", "host:" + host);
        return host;
    }

    /**
     * The signature is EncryptUtils.md5HexOfStrings over the app id, the timestamp string and the
     * app key, in that order, then lower-cased; for example, timestamp 12345 is passed as "12345".
     */
    public String generateSignature(long timestamp) {
        String appKey = AppUtil.getInstance().getAppGlobal().getConfigValue("com.coloros.videoeditor.serverKey");
        // A compatible build in a test environment signs with the light-UI key instead of the
        // server key.
        if (SystemUtils.isCompatible() && EnvironmentManager.getInstance().isTestEnvironment()) {
            appKey = AppUtil.getInstance().getAppGlobal().getConfigValue("com.coloros.videoeditor.serverLightUIKey");
        }
        String signature = EncryptUtils.md5HexOfStrings(AppUtil.getInstance().getAppGlobal().getAppId(), String.valueOf(timestamp), appKey);
        return signature.toLowerCase();
    }

    /**
     * Reads the index stored under "soloop_setting_environment", falling back to 0 or 1 from
     * getDefaultEnvironment. resolveHost maps 2 to 7 to specific hosts, and isTestEnvironment
     * treats 0 and 1 as test.
     */
    public int getSoloopEnvironment() {
        final int defaultValue = getDefaultEnvironment();
        int soloopEnvironment = VideoUtils.getInt(BaseApplication.getAppContext().getApplicationContext(),
                "soloop_setting_environment", defaultValue);
        Debugger.logDebug("EnvironmentManager", "soloopEnvironment:" + soloopEnvironment);
        return soloopEnvironment;
    }

    public int getDefaultEnvironment() {
        final int defaultValue;
        // Oversea-default devices default to 0 and others to 1; isTestEnvironment counts both as
        // test, so whenever this default is used the result is a test environment.
        if (SystemUtils.isOverseaDefault()) {
            defaultValue = 0;
        } else {
            defaultValue = 1;
        }
        Debugger.logDebug("EnvironmentManager", "defaultValue: " + defaultValue);
        return defaultValue;
    }

    public int getAbTestSetting() {
        // The A/B test and download settings fall back to 0 when nothing else is stored.
        return VideoUtils.getInt(BaseApplication.getAppContext().getApplicationContext(), "soloop_setting_ab_test_setting", 0);
    }

    public int getDownloadSetting() {
        return VideoUtils.getInt(BaseApplication.getAppContext().getApplicationContext(), "soloop_setting_download_setting", 0);
    }

    /**
     * Calls through getInstance rather than this, which is the same singleton. Any value other
     * than 0 or 1, such as 4, counts as non-test.
     */
    public boolean isTestEnvironment() {
        int environment = getInstance().getSoloopEnvironment();
        return environment == 0 || environment == 1;
    }

    /**
     * Each switch below is off when its stored integer is 0, which is also the fallback, and on
     * for any other value, such as 1 or -1.
     */
    public boolean isLogSwitchOn() {
        int logSwitch = VideoUtils.getInt(BaseApplication.getAppContext().getApplicationContext(), "soloop_setting_log_switch", 0);
        Debugger.logDebug("EnvironmentManager", "logSwitch:" + logSwitch);
        return logSwitch != 0;
    }

    public boolean isChromeDebugSwitchOn() {
        int chromeSwitch = VideoUtils.getInt(BaseApplication.getAppContext().getApplicationContext(), "soloop_setting_chrome_debug_switch", 0);
        Debugger.logDebug("EnvironmentManager", "chromeSwitch:" + chromeSwitch);
        return chromeSwitch != 0;
    }

    public boolean isStatisticsDebugSwitchOn() {
        int statisticsSwitch = VideoUtils.getInt(BaseApplication.getAppContext().getApplicationContext(), "soloop_setting_statistics_debug_switch", 0);
        Debugger.logDebug("EnvironmentManager", "statisticsSwitch:" + statisticsSwitch);
        return statisticsSwitch != 0;
    }

    public boolean isUpgradeSelfSwitchOn() {
        int upgradeSelfSwitch = VideoUtils.getInt(BaseApplication.getAppContext().getApplicationContext(), "soloop_setting_upgrade_self_switch", 0);
        Debugger.logDebug("EnvironmentManager", "upgradeSelfSwitch:" + upgradeSelfSwitch);
        return upgradeSelfSwitch != 0;
    }

    /**
     * MSP starts only when the app's user mode is not supported. The flag is set before init, so
     * an init that throws is not retried.
     */
    public void initMsp() {
        if (!AppUtil.getInstance().getAppGlobal().getUserMode().isUserModeSupported()) {
            if (!mspInitialized) {
                mspInitialized = true;
                MspUtils.init();
            }
        }
    }

    /**
     * Index 0 to 5 selects the app id, device id, channel id, user id, token or ap id in that
     * order; any other index copies nothing and shows no toast.
     */
    public void copyEnvironmentToClipboard(int environment) {
        switch (environment) {
            case 0:
                copyToClipboard(AppUtil.getInstance().getAppGlobal().getAppId());
                break;
            case 1:
                copyToClipboard(AppUtil.getInstance().getAppGlobal().getDeviceId());
                break;
            case 2:
                copyToClipboard(AppUtil.getInstance().getAppGlobal().getChannelId());
                break;
            case 3:
                copyToClipboard(AppUtil.getInstance().getAppGlobal().getUserId());
                break;
            case 4:
                copyToClipboard(AppUtil.getInstance().getAppGlobal().getToken());
                break;
            case 5:
                copyToClipboard(AppUtil.getInstance().getAppGlobal().getApId());
                break;
        }
    }

    /**
     * Without a clipboard service nothing is copied and no toast appears; otherwise the toast
     * shows the localized prefix followed by the copied value.
     */
    private void copyToClipboard(String string) {
        ClipboardManager clipboard = (ClipboardManager) BaseApplication.getAppContext().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clip = ClipData.newPlainText("EnvironmentManager", string);
            clipboard.setPrimaryClip(clip);
            String toast = BaseApplication.getAppContext().getApplicationContext().getString(R.string.has_copied_to_clipboard) + ": " + string;
            ScreenUtils.showToast(BaseApplication.getAppContext().getApplicationContext(), toast, Toast.LENGTH_LONG);
        }
    }

    /**
     * Compatible builds pick the host from the stored environment; other builds ignore it and
     * choose by region.
     */
    private void resolveHost() {
        if (SystemUtils.isCompatible()) {
            int soloopEnvironment = getSoloopEnvironment();
            switch (soloopEnvironment) {
                // For example, environment 4 selects serverHost, while 0, 1 or any index outside 2
                // to 7 falls through to serverLightUI in the default branch.
                case 2:
                    host = AppUtil.getInstance().getAppGlobal().getConfigValue("com.coloros.videoeditor.serverPreHost");
                    break;
                case 3:
                    host = AppUtil.getInstance().getAppGlobal().getConfigValue("com.coloros.videoeditor.serverPreHostExp");
                    break;
                case 4:
                    host = AppUtil.getInstance().getAppGlobal().getConfigValue("com.coloros.videoeditor.serverHost");
                    break;
                case 5:
                    host = AppUtil.getInstance().getAppGlobal().getConfigValue("com.coloros.videoeditor.serverHostExp");
                    break;
                case 6:
                    host = AppUtil.getInstance().getAppGlobal().getConfigValue("com.coloros.videoeditor.serverHostEu");
                    break;
                case 7:
                    host = AppUtil.getInstance().getAppGlobal().getConfigValue("com.coloros.videoeditor.serverHostIndia");
                    break;
                default:
                    host = AppUtil.getInstance().getAppGlobal().getConfigValue("com.coloros.videoeditor.serverLightUI");
                    break;
            }
        } else {
            // Oversea is checked before India, so a user matching both gets serverHost; a user
            // matching neither gets serverHostExp.
            if (SystemUtils.isOverseaUser()) {
                host = AppUtil.getInstance().getAppGlobal().getConfigValue("com.coloros.videoeditor.serverHost");
            } else if (SystemUtils.isIndia()) {
                host = AppUtil.getInstance().getAppGlobal().getConfigValue("com.coloros.videoeditor.serverHostIndia");
            } else {
                host = AppUtil.getInstance().getAppGlobal().getConfigValue("com.coloros.videoeditor.serverHostExp");
            }
        }
    }
}
