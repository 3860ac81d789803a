/*
 * Provides shared plumbing for resource managers that fetch, filter and page lists of T.
 * Subclasses supply the list, filter, paging, update-check and query-building logic. Each instance
 * keeps a bit set of feature flags and a preference key fixed at construction. The base class
 * itself throttles network requests per key through stored timestamps. It also wraps NetServiceApi
 * file downloads into FileDownloadListener callbacks and reads bundled asset files as UTF-8 text.
 */
package com.coloros.videoeditor.resource.manager;

import android.content.Context;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.networklib.callback.AppResultCallback;
import com.coloros.common.networklib.callback.ProgressListener;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.resource.http.NetServiceApi;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

public abstract class BaseResourceManager<T, U> {
    private static final String TAG = "BaseResourceManager";

    /**
     * Feature bits fixed at construction: isFlagOne tests bit 0x1 and isFlagTwo tests bit 0x2.
     */
    private int flags;

    /**
     * Preference key under which needRequestNetwork stores the last allowed request time, so each
     * key is throttled independently of the others.
     */
    private String cacheKey;

    protected BaseResourceManager(int functionFlag, String key) {
        flags = functionFlag;
        cacheKey = key;
    }

    /**
     * Runs the subclass update check without forcing it.
     */
    public boolean needsUpdate() {
        return checkUpdate(false);
    }

    protected abstract List<T> getResourceList();

    protected abstract boolean checkUpdate(boolean bForceCheck);

    protected abstract List<T> filterResources(List<T> cartoonList);

    protected abstract List<T> filterResourcesByType(List<T> cartoonList, int type);

    protected abstract List<T> pageResources(List<T> cartoonList, int pageSize);

    protected boolean isFlagOne() {
        return (flags & 0x1) == 0x1;
    }

    protected boolean isFlagTwo() {
        return (flags & 0x2) == 0x2;
    }

    public static boolean lacksFlagOne(int functionFlags) {
        return lacksFlag(functionFlags, 0x1);
    }

    public static boolean lacksFlagTwo(int functionFlags) {
        return lacksFlag(functionFlags, 0x2);
    }

    /**
     * True unless every bit of checkFlag is set, e.g. functionFlags 0x1 with checkFlag 0x3 gives
     * 0x1 != 0x3, so true; a zero checkFlag always gives false.
     */
    protected static boolean lacksFlag(int functionFlags, int checkFlag) {
        return (functionFlags & checkFlag) != checkFlag;
    }

    protected abstract void applyParams(Map<String, String> pageParams);

    /**
     * Public entry that always passes isCheckHide as true; the two-argument form is protected.
     */
    public String buildQueryString(Map<String, String> pageParams) {
        return buildQueryString(pageParams, true);
    }

    protected abstract String buildQueryString(Map<String, String> pageParams, boolean isCheckHide);

    /**
     * Returns true only when more than 30000 ms have passed since the stored time. A missing value
     * reads as 0, so the first call for a key returns true. A null application context yields
     * false, which suppresses the request.
     */
    protected boolean needRequestNetwork() {
        Context context = (Context) BaseApplication.getInstance();
        if (context == null) {
            Debugger.logError(TAG, "context is null");
            return false;
        }
        long lastRequestTime = VideoUtils.getLong(context, cacheKey, 0L);
        long currentTime = System.currentTimeMillis();
        // Request the network at most once every 30 seconds per key
        if ((currentTime - lastRequestTime) > 30000L) {
            // The timestamp is stored before the caller makes its request, so a request that later
            // fails still blocks further requests for the next 30 seconds.
            VideoUtils.saveLong(context, cacheKey, currentTime);
            return true;
        }
        Debugger.logDebug(TAG, "needRequestNetWork,currentTime: " + currentTime + ",lastRequestTime: " + lastRequestTime);
        return false;
    }

    /**
     * On success the listener's onErrorMessage receives the downloaded file's absolute path.
     * onComplete then always receives the return value of NetServiceApi.downloadFile.
     */
    protected String downloadFile(String requestUrl, String destFilePath, FileDownloadListener listener) {
        String result = NetServiceApi.downloadFile(requestUrl, destFilePath, new ProgressListener() {
            @Override
            public void onProgress(long currentBytes, long contentLength, boolean done) {
                if (listener != null) {
                    // Percentage is computed in float and truncated, e.g. 512 of 2048 bytes gives
                    // 0.25 * 100 = 25.
                    listener.onProgress((int)(currentBytes * 1.0f / contentLength * 100.0f));
                }
            }
        }, new AppResultCallback<File>() {
            @Override
            public void onSuccess(File file) {
                if (listener != null) {
                    listener.onErrorMessage(file.getAbsolutePath());
                }
            }

            @Override
            public void onError(int code, String message) {
                if (listener != null) {
                    listener.onFailed(code);
                }
            }
        });
        if (listener != null) {
            listener.onComplete(result);
        }
        return result;
    }

    /**
     * Returns the asset's text with a newline appended after every line, including the last, so
     * lines a and b give "a\nb\n". It returns null for a missing context, a null path or any read
     * error, and an empty string for an empty asset.
     */
    protected String parseBuiltinConfig(String configPath) {
        Context context = (Context) BaseApplication.getInstance();
        if (context == null) {
            Debugger.logError(TAG, "context is null");
            return null;
        }
        if (configPath == null) {
            Debugger.logError(TAG, "parseBuiltinConfig configPath is null");
            return null;
        }
        InputStreamReader reader = null;
        BufferedReader bufferedReader = null;
        try {
            reader = new InputStreamReader(context.getAssets().open(configPath), "UTF-8");
            bufferedReader = new BufferedReader(reader);
            StringBuffer builder = new StringBuffer();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line).append("\n");
            }
            return builder.toString();
        } catch (Exception ex) {
            Debugger.logErrorWithThrowable(TAG,"parseBuiltinConfig, e:", ex);
            return null;
        } finally {
            // Each close is guarded on its own, so a failure closing one reader is logged and does
            // not skip closing the other.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ex) {
                    Debugger.logErrorWithThrowable(TAG, "parseBuiltinConfig.close bufferedReader, e:", ex);
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ex) {
                    Debugger.logErrorWithThrowable(TAG, "parseBuiltinConfig.close reader, e:", ex);
                }
            }
        }
    }
}
