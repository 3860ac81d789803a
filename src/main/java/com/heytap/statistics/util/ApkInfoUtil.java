/*
 * Reads and caches app facts for statistics: the display label, version name, release channel and
 * an integer app code. Label and version are kept in static fields after the first successful
 * PackageManager lookup. Channel and app code check PreferenceHandler first and fall back to an
 * asset file or to manifest meta-data, and the channel result is written back to preferences.
 * Lookups swallow errors and return a default or the cached value.
 */
package com.heytap.statistics.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;

import com.heytap.statistics.helper.ContextGetter;
import com.heytap.statistics.storage.PreferenceHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ApkInfoUtil {

    private static String appName = null;
    private static String versionName = null;
    private static int appCodeStatus = -1;
    private static final String TAG = "ApkInfoUtil";
    private static final String CHANNEL_FILE_NAME = "channel";
    /**
     * Integer.MAX_VALUE marks an app code that has not been found yet; any other value is returned
     * straight from memory.
     */
    private static int appCode = Integer.MAX_VALUE;
    public static String getAppName(Context context) {
        // A failed lookup leaves appName null, so the next call tries again; getVersionName below
        // works the same way.
        if (null == appName) {
            try {
                PackageManager pm = context.getPackageManager();
                appName = pm.getPackageInfo(context.getPackageName(), 0).applicationInfo.loadLabel(pm).toString();
            } catch (Exception e) {
                LogUtil.logError(e);
            }
        }
        return appName;
    }

    public static String getVersionName(Context context) {
        if (null == versionName) {
            try {
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception e) {
                LogUtil.logError(TAG, e);
            }
        }
        return versionName;
    }

    //get release channel code from assets
    public static String getChannel(Context context) {
        String channelCode = "1";
        String channel = PreferenceHandler.getChannel(context);
        // The preference holds "_channel_default" until a channel has been resolved; after that
        // the stored value is returned without opening the asset.
        if(!channel.equals("_channel_default")){
            return channel;
        }
        InputStream in = null;
        ByteArrayOutputStream outData = null;
        try {
            outData = new ByteArrayOutputStream();
            in = context.getAssets().open(CHANNEL_FILE_NAME);
            if (null != in) {
                byte[] buffer = new byte[256];
                int readIndex;
                while ((readIndex = in.read(buffer)) != -1) {
                    outData.write(buffer, 0, readIndex);
                    outData.flush();
                }
                // The asset holds Base64 text, and decoding and trimming it gives the channel; a
                // missing asset or bad Base64 throws into the catch below and leaves "1".
                byte[] data = Base64.decode(outData.toByteArray(), Base64.DEFAULT);
                channel = new String(data).trim();
            }
            // An asset that decodes to blank text also keeps the default "1".
            if (!TextUtils.isEmpty(channel)) {
                channelCode = channel;
            }
        } catch (Exception e) {
            //keep the default channel code
        } finally {
            if (outData != null) {
                try {
                    outData.close();
                } catch (IOException e) {
                    //do nothing
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    //do nothing
                }
            }
        }
        // The default is stored too, so a missing asset is read only once.
        PreferenceHandler.setChannel(context, channelCode);
        return channelCode;
    }
    public static int getAppCode(Context context) {
        if (null == context) {
            context = ContextGetter.getContext();
        }
        // Values read from the manifest stay in memory only; a MAX_VALUE result is not cached, so
        // each later call repeats the preference and manifest lookups.
        if (appCode != Integer.MAX_VALUE) {
            return appCode;
        }
        appCode = PreferenceHandler.getAppCode(context);
        if (Integer.MAX_VALUE != appCode) {
            LogUtil.logInfo(TAG, "Get appcode is: %s", appCode);
            return appCode;
        }

        LogUtil.logInfo(TAG, "Pref not set appcode or is invalid, appcode will read from Manefest.xml!!!");
        ApplicationInfo appInfo = null;
        String sPkgName = context.getPackageName();
        try {
            appInfo = context.getPackageManager().getApplicationInfo(sPkgName,
                    PackageManager.GET_META_DATA);
            if (null == appInfo) {
                appCode = Integer.MAX_VALUE;
            } else {
                if (null == appInfo.metaData) {
                    appCode = Integer.MAX_VALUE;
                } else {
                    // Bundle.getInt returns 0 when the key is absent, so a manifest without
                    // AppCode yields 0 rather than MAX_VALUE and skips the error log below.
                    appCode = appInfo.metaData.getInt("AppCode");
                }
            }
        } catch (Exception e) {
            //do nothing
        }
        if(appCode == Integer.MAX_VALUE){
            LogUtil.logError(TAG, "AppCode not set in AndroidManifest.xml !please read the document of NearMeStatistics SDK.");
        }
        LogUtil.logInfo(TAG, "AppCode read from Manefest.xml is: %s", appCode);
        return appCode;
    }
}
