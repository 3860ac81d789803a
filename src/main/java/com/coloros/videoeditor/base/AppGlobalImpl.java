/*
 * Provides the app-wide IAppGlobal services: device and account ids, manifest and package lookups,
 * preference-backed strings, the user mode and a network listener. The ids follow one path.
 * loadIds fetches them from StdIDSDK on the thread pool into fields and base64 preference entries.
 * Each getter then returns its field, or reloads the field from those entries when it is empty.
 * The app id has its own chain of preference, private file and new random UUID. Every save is
 * posted to MainSwitchHandler, and initUserMode must run before anything that reads userMode,
 * including the network callbacks it registers.
 */
package com.coloros.videoeditor.base;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.callbacks.IAppGlobal;
import com.coloros.common.networklib.utils.MainSwitchHandler;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.userMode.IUserMode;
import com.coloros.common.utils.ContextUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.EncryptUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.Utils;
import com.coloros.videoeditor.user.UserInfoHelper;
import com.coloros.videoeditor.util.CleanCacheUtils;
import com.coloros.videoeditor.userMode.UserMode;
import com.oplus.stdid.sdk.StdIDSDK;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.UUID;

public class AppGlobalImpl implements IAppGlobal {
    private static final String EXTERNAL_SAVE_FILE_NAME = "UUID.INFO";
    private static final String KEY_ID = "UUID";
    private static final String TAG = "AppGlobalImpl";
    private final BaseApplication application;
    /**
     * The constructor always replaces this with the package name plus ".global", so the initial
     * value is never used for a lookup.
     */
    private String prefsName = "com.coloros.videoeditor";
    /**
     * Cached app id, filled lazily by getAppId while holding the instance lock.
     */
    private String uuid;
    private String regId = null;
    private BroadcastReceiver networkStateReceiver = null;
    private ConnectivityManager.NetworkCallback networkCallback = null;
    /**
     * True only between a registration in registerNetworkListener and releaseNetworkCallback; it
     * keeps the listener from being unregistered twice, which the platform rejects.
     */
    private boolean registered = false;
    private UserMode userMode;
    /**
     * Written by the loadIds job on a pool thread and read by getChannelId; volatile makes that
     * write visible to other threads.
     */
    private volatile String openId;
    private String guid;
    private String auid;
    private String ouid;
    private String apid;
    /**
     * Overwritten on every getMetaData call, so it only holds the last bundle read.
     */
    private Bundle metaData;
    /**
     * Set and read through setTemplateId and getTemplateId only, with no persistence.
     */
    private volatile String templateId;

    public AppGlobalImpl(BaseApplication application) {
        this.application = application;
        // For a package named com.example this gives "com.example.global", the one preference file
        // every id below is read from and written to.
        prefsName = application.getPackageName() + ".global";
        ContextUtil.init(application);
    }

    public void initUserMode() {
        // userMode is created before the listener is registered because the listener's callbacks
        // call getAppVersion, which reads userMode.
        userMode = new UserMode(application);
        registerNetworkListener();
    }

    /**
     * Runs on the thread pool and returns at once. Fields are filled only when StdIDSDK.isSupported() is
     * true; otherwise the getters fall back to saved values. Each save skips empty results, so an
     * empty value never replaces a stored one.
     */
    public void loadIds(Context appContext) {
        getThreadPool().submit(new ThreadPool.Job<Object>() {
            @Override
            public Object run(ThreadPool.JobContext jc) {
                // Initializes the SDK at most once per process, using its isInit flag, before
                // isSupported is queried.
                if (!StdIDSDK.isInit) {
                    StdIDSDK.init(appContext);
                }
                if (StdIDSDK.isSupported()) {
                    // The ids are fetched one after another in this order, and each field is set
                    // before its save is posted.
                    ouid = StdIDSDK.getOUID(getBaseApplication());
                    Debugger.logDebug(TAG, "getOuid: OUID:" + ouid);
                    saveOuid(ouid);

                    openId = StdIDSDK.getDUID(getBaseApplication());
                    Debugger.logDebug(TAG, "getOpenId: OPEN_ID:" + openId);
                    saveOpenId(openId);

                    guid = StdIDSDK.getGUID(getBaseApplication());
                    Debugger.logDebug(TAG, "getGuid: GUID:" + guid);
                    saveGuid(guid);

                    apid = StdIDSDK.getAPID(getBaseApplication());
                    Debugger.logDebug(TAG, "getApId: APID:" + apid);
                    saveApid(apid);

                    auid = StdIDSDK.getAUID(getBaseApplication());
                    Debugger.logDebug(TAG, "getAuId: AUID:" + auid);
                    saveAuid(auid);
                }
                // loadIds ignores the job's future, so the result is just null.
                return null;
            }
        });
    }

    @Override
    public String getTemplateId() {
        return templateId;
    }

    @Override
    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public BaseApplication getBaseApplication() {
        return application;
    }

    @Override
    public Application getApplication() {
        return getBaseApplication();
    }

    @Override
    public String getMetaData(String key) {
        try {
            // The manifest meta-data is read again on every call. The result is null when the
            // package lookup fails, when the app has no meta-data, or when the key is absent or
            // not a string.
            PackageInfo package_info = application.getPackageManager().getPackageInfo(
                    application.getPackageName(), PackageManager.GET_META_DATA);
            metaData = package_info.applicationInfo.metaData;
            if (metaData != null) {
                return metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public synchronized String getAppId() {
        // The lookup chain is the cached field, then the "UUID" preference, then the UUID.INFO
        // properties file in the app's private files directory, and last a new random UUID. Any
        // value found past the preference is copied back into it. Being synchronized, concurrent
        // first calls cannot create two different random ids.
        if (TextUtils.isEmpty(uuid)) {
            uuid = getBaseApplication().getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                    .getString(KEY_ID, "");
            if (TextUtils.isEmpty(uuid)) {
                Properties properties = new Properties();
                FileInputStream stream = null;
                try {
                    // A missing file throws FileNotFoundException, which lands in the catch and
                    // falls through to creating a new id.
                    stream = application.openFileInput(EXTERNAL_SAVE_FILE_NAME);
                    properties.load(stream);
                    // For a file holding the line UUID=abc this returns "abc"; a file without that
                    // key returns null, which the check below treats as empty.
                    uuid = properties.getProperty(KEY_ID);
                    if (!TextUtils.isEmpty(uuid)) {
                        saveUuid(uuid);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Utils.closeQuietly(stream);
                }
                if (TextUtils.isEmpty(uuid)) {
                    // A new random id is a 36-character string of five hyphen-separated hex
                    // groups.
                    uuid = UUID.randomUUID().toString();
                    saveUuid(uuid);
                }
            }
        }
        return uuid;
    }

    /**
     * Saves the UUID to the shared preferences asynchronously.
     *
     * @param uuid uuid
     */
    private void saveUuid(final String uuid) {
        // Because the write is posted, the preference may still be unwritten when getAppId
        // returns; the in-memory uuid answers reads in the meantime.
        MainSwitchHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sp =
                        getBaseApplication().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(KEY_ID, uuid);
                editor.apply();
            }
        });
    }

    @Override
    public String getAppVersion() {
        Debugger.logDebug(TAG, "checkRegId");
        // Returns null and leaves the listener alone when the build is oversea default or user
        // mode is supported. Otherwise it unregisters the network listener and returns regId.
        if (SystemUtils.isOverseaDefault() || userMode.isUserModeSupported()) {
            Debugger.logDebug(TAG, "checkRegId isBuildCNPkg or isFirstEntry");
            return null;
        } else {
            // releaseNetworkCallback checks registered, so only the first call through here
            // unregisters and later calls just return regId.
            releaseNetworkCallback();
            return regId;
        }
    }

    @Override
    public synchronized String getDeviceId() {
        // Returns ouid from memory, or else the decoded "OUID" preference. An empty result stays
        // "" and is not treated as cached, so the next call reads the preference again.
        if (TextUtils.isEmpty(ouid)) {
            ouid = loadSavedOuid();
        }
        return ouid;
    }

    @Override
    public String getUserId() {
        // Same fallback for guid from the "GUID" entry, but this getter is not synchronized,
        // unlike getDeviceId.
        if (TextUtils.isEmpty(guid)) {
            guid = loadSavedGuid();
        }
        return guid;
    }

    private String loadSavedOuid() {
        SharedPreferences sp = getBaseApplication().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Reads the base64 text written by saveOuid and decodes it back through UTF-8. A missing
        // entry yields "" rather than null.
        String id = sp.getString("OUID", "");
        if (TextUtils.isEmpty(id)) {
            Debugger.logError(TAG, "getSavedOuid: OUID = null ");
            return "";
        } else {
            id = EncryptUtils.base64DecodeToString(id.getBytes(StandardCharsets.UTF_8));
            Debugger.logDebug(TAG, "getSavedOuid: OUID:" + id);
            return id;
        }
    }

    private void saveOuid(final String ouid) {
        if (TextUtils.isEmpty(ouid)) {
            return;
        }
        MainSwitchHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sp =
                        getBaseApplication().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // Stored as base64 of the UTF-8 bytes, the form loadSavedOuid decodes.
                editor.putString("OUID", EncryptUtils.base64EncodeToString(ouid.getBytes(StandardCharsets.UTF_8)));
                editor.apply();
            }
        });
    }

    private String loadSavedGuid() {
        SharedPreferences sp = getBaseApplication().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Mirror of loadSavedOuid for the "GUID" entry.
        String id = sp.getString("GUID", "");
        if (TextUtils.isEmpty(id)) {
            Debugger.logError(TAG, "getSavedGuid: GUID = null ");
            return "";
        } else {
            id = EncryptUtils.base64DecodeToString(id.getBytes(StandardCharsets.UTF_8));
            Debugger.logDebug(TAG, "getSavedGuid: GUID:" + id);
            return id;
        }
    }

    private void saveGuid(final String guid) {
        if (TextUtils.isEmpty(guid)) {
            return;
        }
        MainSwitchHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sp =
                        getBaseApplication().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("GUID", EncryptUtils.base64EncodeToString(guid.getBytes(StandardCharsets.UTF_8)));
                editor.apply();
            }
        });
    }

    private String loadSavedAuid() {
        SharedPreferences sp = getBaseApplication().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Mirror of loadSavedOuid for the "AUID" entry.
        String id = sp.getString("AUID", "");
        if (TextUtils.isEmpty(id)) {
            Debugger.logError(TAG, "getSavedAuId: AUID = null ");
            return "";
        } else {
            id = EncryptUtils.base64DecodeToString(id.getBytes(StandardCharsets.UTF_8));
            Debugger.logDebug(TAG, "getSavedAuId: AUID:" + id);
            return id;
        }
    }

    private void saveAuid(final String auid) {
        if (TextUtils.isEmpty(auid)) {
            return;
        }
        MainSwitchHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sp =
                        getBaseApplication().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("AUID", EncryptUtils.base64EncodeToString(auid.getBytes(StandardCharsets.UTF_8)));
                editor.apply();
            }
        });
    }

    @Override
    public String getToken() {
        // Returns auid, reloading it from the "AUID" entry while it is empty; like getUserId, it
        // is not synchronized.
        if (TextUtils.isEmpty(auid)) {
            auid = loadSavedAuid();
        }
        return auid;
    }

    @Override
    public synchronized String getApId() {
        // Returns apid, reloading it from the "APID" entry while it is empty.
        if (TextUtils.isEmpty(apid)) {
            apid = loadSavedApid();
        }
        return apid;
    }

    private String loadSavedApid() {
        SharedPreferences sp = getBaseApplication().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String id = sp.getString("APID", "");
        if (TextUtils.isEmpty(id)) {
            Debugger.logError(TAG, "getSavedApId: APID = null ");
            return "";
        } else {
            id = EncryptUtils.base64DecodeToString(id.getBytes(StandardCharsets.UTF_8));
            Debugger.logDebug(TAG, "getSavedApId: APID:" + id);
            return id;
        }
    }

    /**
     * Save apid.
     *
     * @param apid apid
     */
    private void saveApid(final String apid) {
        if (TextUtils.isEmpty(apid)) {
            return;
        }
        MainSwitchHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sp =
                        getBaseApplication().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("APID", EncryptUtils.base64EncodeToString(apid.getBytes(StandardCharsets.UTF_8)));
                editor.apply();
            }
        });
    }

    @Override
    public synchronized String getChannelId() {
        // Returns openId, reloading it from the "openId" entry while it is empty.
        if (TextUtils.isEmpty(openId)) {
            openId = loadSavedOpenId();
        }
        return openId;
    }

    private String loadSavedOpenId() {
        SharedPreferences sp = getBaseApplication().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String id = sp.getString("openId", "");
        if (TextUtils.isEmpty(id)) {
            Debugger.logError(TAG, "getSavedOpenId: OPEN_ID = null ");
            return "";
        } else {
            id = EncryptUtils.base64DecodeToString(id.getBytes(StandardCharsets.UTF_8));
            Debugger.logDebug(TAG, "getSavedOpenId: OPEN_ID:" + id);
            return id;
        }
    }

    private void saveOpenId(final String openId) {
        if (TextUtils.isEmpty(openId)) {
            return;
        }
        MainSwitchHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sp =
                        getBaseApplication().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // Unlike the other ids, this entry's key is the lower-case "openId", which
                // loadSavedOpenId must match exactly.
                editor.putString("openId",
                        EncryptUtils.base64EncodeToString(openId.getBytes(StandardCharsets.UTF_8)));
                editor.apply();
            }
        });
    }

    @Override
    public ThreadPool getThreadPool() {
        // Uses the BaseApplication singleton rather than the application passed to the
        // constructor.
        return BaseApplication.getInstance().getThreadPool();
    }

    @Override
    public boolean isDebug() {
        // Decided only by the running API level: true on Q (API 29) and above.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q;
    }

    @Override
    public boolean isAppInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        boolean installed = true;
        try {
            // GET_ACTIVITIES only affects what the returned PackageInfo holds. installed stays
            // true unless the lookup throws NameNotFoundException.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            Debugger.logDebug(TAG, e.getMessage());
            installed = false;
        }
        return installed;
    }

    @Override
    public long getPackageVersionCode(Context context, String packageName) {
        long version = 0L;
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            // On P and above, getLongVersionCode puts versionCodeMajor in the high 32 bits above
            // versionCode; before P only the int versionCode exists. A package that is not found
            // leaves version at 0.
            version = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P
                    ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Debugger.logError(TAG, "getAPPVersionByPagName" + e.getMessage());
        }
        return version;
    }

    @Override
    public void exitApplication() {
        // Kills this process at once, so no activity or application shutdown callbacks run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void registerNetworkListener() {
        // Oversea default builds register nothing and leave registered false, so
        // releaseNetworkCallback returns at once for them.
        if (SystemUtils.isOverseaDefault()) {
            Debugger.logDebug(TAG, "initRegId isBuildCNPkg");
            return;
        }

        networkStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Debugger.logDebug(TAG, "mNetWorkStateReceiver. onReceive "
                        + (intent != null ? intent.getAction() : null));
                // On API 21 and above the NetworkCallback is registered instead of this receiver,
                // so the receiver does no work there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Debugger.logDebug(TAG, "mNetWorkStateReceiver. onReceive SDK_INT:"
                            + Build.VERSION.SDK_INT + " >= 21");
                    return;
                }
                ConnectivityManager connectivityManager = (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Any connected network counts, and the loop stops at the first one found.
                NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
                boolean isConnected = false;
                if (networkInfos != null) {
                    for (NetworkInfo info : networkInfos) {
                        if (info != null && info.isConnected()) {
                            isConnected = true;
                            break;
                        }
                    }
                }
                if (isConnected) {
                    Debugger.logDebug(TAG, "mNetWorkStateReceiver. is connected. to checkRegId");
                    getAppVersion();
                }
            }
        };

        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                Debugger.logDebug(TAG, "networkCallback. onAvailable network:" + network);
                // getAppVersion called here may unregister this same callback, so it usually fires
                // only until the first non-oversea check passes.
                getAppVersion();
            }
        };

        if (application != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    application.getSystemService(Context.CONNECTIVITY_SERVICE);
            // There are three paths by API level. O and above follow the default network, 21 to 25
            // use a NetworkRequest built with no extra settings, and older releases listen for the
            // CONNECTIVITY_ACTION broadcast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                connectivityManager.registerDefaultNetworkCallback(networkCallback);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                connectivityManager.registerNetworkCallback(
                        new NetworkRequest.Builder().build(), networkCallback);
            } else {
                IntentFilter intentFilter =
                        new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                application.registerReceiver(networkStateReceiver, intentFilter);
            }
            registered = true;
        }
    }

    protected void releaseNetworkCallback() {
        if (!registered) {
            Debugger.logDebug(TAG, "releaseNetworkCallback. not registeredNetworkCallback. to return");
            return;
        }
        Debugger.logDebug(TAG, "releaseNetworkCallback to really releaseNetworkCallback");

        if (application != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    application.getSystemService(Context.CONNECTIVITY_SERVICE);
            //unregister network callback
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } else {
                application.unregisterReceiver(networkStateReceiver);
            }
            // Cleared only after unregistering, so a second call returns early instead of
            // unregistering twice.
            registered = false;
        }
    }

    @Override
    public String getBaseUrl() {
        // This and the two getters below return the named preference string through SystemUtils,
        // or "" when none is saved.
        return SystemUtils.getPreferenceString(application, "buuid", "");
    }

    @Override
    public String getAppKey() {
        return SystemUtils.getPreferenceString(application, "session", "");
    }

    @Override
    public String getSessionId() {
        return SystemUtils.getPreferenceString(application, "feed_session", "");
    }

    @Override
    public String getRegion() {
        // Country taken from the user info currently held by UserInfoHelper.
        return UserInfoHelper.getInstance().getUserInfo().getCountry();
    }

    @Override
    public IUserMode getUserMode() {
        return userMode;
    }

    @Override
    public void clearCache() {
        CleanCacheUtils.getInstance().clearAllCache();
    }

    /**
     * Unauthorized on the first entry of this version, before the statement is accepted: the same
     * check that gates the main page style request and the ids, tracking and licences at start.
     */
    @Override
    public AuthorizationChecker getAuthorizationChecker() {
        return () -> getUserMode().isUserModeSupported();
    }
}
