/*
 * Singleton that configures the NearX tracking SDK. initNearxTrack first sets the SDK debug mode
 * from the user-mode check. Unless told to skip, it then chooses the TEST or RELEASE environment
 * and calls NearxTrackHelper.init with an ApkBuildInfo whose callbacks supply the package name,
 * app key, area code, channel and open id. registerLifecycle attaches a
 * StatActivityLifecycleCallback to the application. The channel kept here is separate from the one
 * kept by AppLaunchStatistics.
 */
package com.pribelio.statistic;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.coloros.common.environment.EnvironmentManager;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.SystemUtils;
import com.heytap.baselib.utils.ClientIdUtils;
import com.heytap.nearx.track.ApkBuildInfo;
import com.heytap.nearx.track.NearxTrackHelper;
import com.heytap.nearx.track.OpenId;
import com.heytap.nearx.track.TrackAreaCode;
import com.heytap.nearx.track.internal.common.TrackEnv;
import com.heytap.nearx.track.internal.utils.LogLevel;
import com.pribelio.statistic.lifecycle.StatActivityLifecycleCallback;

public class StatManager {
    private static String TAG = "StatManager";
    private static volatile StatManager sInstance;
    private String channel = "";
    private String appKey = "";
    private OpenId openId;

    private boolean debugMode = false;

    /**
     * 禁止外部初始化
     */
    private StatManager() {
    }

    /**
     * Double-checked locking; because sInstance is volatile, a second thread never sees a partly
     * constructed object.
     */
    public static StatManager getInstance() {
        if (sInstance == null) {
            synchronized (StatManager.class) {
                if (sInstance == null) {
                    sInstance = new StatManager();
                }
            }
        }
        return sInstance;
    }

    public void registerLifecycle(Application application) {
        application.registerActivityLifecycleCallbacks(new StatActivityLifecycleCallback());
    }

    public String getChannelOrNull(String defaultValue) {
        // Returns the string "null" when the stored channel equals defaultValue ignoring case; for
        // example, channel "Store" with default "store" gives "null". Any other channel is
        // returned as is.
        return channel.equalsIgnoreCase(defaultValue) ? "null" : channel;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        synchronized (this) {
            this.channel = channel;
        }
    }

    public void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }

    public void initNearxTrack(Context context, boolean skipInitTrack) {
        if (context == null) {
            Debugger.logDebug(TAG, "initNearxTrackHelper, context is null");
            return;
        }
        // When the user-mode check passes, SDK debug mode is turned off, otherwise on. This runs
        // even when skipInitTrack is true.
        if (AppUtil.getInstance().getAppGlobal().getUserMode().isUserModeSupported()) {
            Debugger.logDebug(TAG, "initNearxTrackHelper, isFirstEnter");
            NearxTrackHelper.setDebugMode(false);
        } else {
            NearxTrackHelper.setDebugMode(true);
        }

        // Returning here applies only the debug-mode setting above and leaves the SDK
        // uninitialized.
        if (skipInitTrack) {
            return;
        }

        boolean shouldTest = EnvironmentManager.getInstance().isStatisticsDebugSwitchOn();
        NearxTrackHelper.TrackConfig.Builder configBuilder;
        // The TEST environment with verbose logs is used only when the system is compatible and
        // the statistics debug switch is on; every other combination uses RELEASE with logging
        // off.
        if (SystemUtils.isCompatible() && shouldTest) {
            configBuilder = new NearxTrackHelper.TrackConfig.Builder().setEnv(TrackEnv.TEST).setLogLevel(LogLevel.LEVEL_VERBOSE);
        } else {
            configBuilder = new NearxTrackHelper.TrackConfig.Builder().setEnv(TrackEnv.RELEASE).setLogLevel(LogLevel.LEVEL_NONE);
        }
        // The cast requires context to be the Application object itself; any other Context type
        // throws ClassCastException.
        NearxTrackHelper.init((Application) context, configBuilder.build(new ApkBuildInfo() {
            @Override
            public String getPackageName() {
                // Falls back to "" so the SDK never receives a null package name.
                String applicationId = ClientIdUtils.getClientId(context);
                if (!TextUtils.isEmpty(applicationId)) {
                    return applicationId;
                }
                return "";
            }

            @Override
            public String getAppKey() {
                return ClientIdUtils.getClientIdMap(context).get("localId");
            }

            @Override
            public TrackAreaCode getAreaCode() {
                // India is checked first, so an Indian device gets SA whatever the overseas check
                // says; otherwise overseas gives CN and everything else gives SEA.
                if (SystemUtils.isIndia()) {
                    return TrackAreaCode.SA;
                } else if (SystemUtils.isOverseaUser()) {
                    return TrackAreaCode.CN;
                } else {
                    return TrackAreaCode.SEA;
                }
            }

            @Override
            public String getChannel() {
                // Prefers the persisted region; when it is empty, uses the country code of the
                // resources' configured locale.
                String persistRegion = SystemUtils.getPersistRegion();
                if (!TextUtils.isEmpty(persistRegion)) {
                    return persistRegion;
                }
                return context.getResources().getConfiguration().locale.getCountry();
            }

            @Override
            public OpenId getOpenId() {
                // Built on the first request and cached in the StatManager field, so later changes
                // to the global ids are not picked up.
                if (openId == null) {
                    String udid = AppUtil.getInstance().getAppGlobal().getUserId();
                    String usertoken = AppUtil.getInstance().getAppGlobal().getChannelId();
                    String ssoid = AppUtil.getInstance().getAppGlobal().getDeviceId();
                    openId = new OpenId(udid, usertoken, ssoid);
                }
                return openId;
            }

            @Override
            public String getVersionName() {
                return null;
            }
        }));
    }
}
