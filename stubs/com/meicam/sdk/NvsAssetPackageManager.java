/* Stand-in for the Meishe video engine's com.meicam.sdk.NvsAssetPackageManager (a renderer no registry
 * serves): the register of installed asset packages (fx, captions, stickers, transitions...). A package
 * file is named <id>.<version>.<ext>, or <id>.<ext> for version 1 ("assets:/<name>" names a file of the
 * app's assets); installing checks the file is there and records its id, type and version; the package's
 * contents are not read. No licence is taken as valid, so a licence passed in is not used. */
package com.meicam.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every install or upgrade is settled before the call returns, so getAssetPackageStatus only ever
 * answers READY or NOTINSTALLED. A package never shows the INSTALLING or UPGRADING status, which
 * the engine's status set provides for work still pending. With synchronous false, the same final
 * result is both returned and later posted to the callback on the main looper.
 */
public class NvsAssetPackageManager {
    public static final int ASSET_PACKAGE_TYPE_VIDEOFX = 0;
    public static final int ASSET_PACKAGE_TYPE_VIDEOTRANSITION = 1;
    public static final int ASSET_PACKAGE_TYPE_CAPTIONSTYLE = 2;
    public static final int ASSET_PACKAGE_TYPE_ANIMATEDSTICKER = 3;
    public static final int ASSET_PACKAGE_TYPE_THEME = 4;
    public static final int ASSET_PACKAGE_TYPE_CAPTURESCENE = 5;
    public static final int ASSET_PACKAGE_TYPE_ARSCENE = 6;
    public static final int ASSET_PACKAGE_TYPE_COMPOUND_CAPTION = 7;

    public static final int ASSET_PACKAGE_MANAGER_ERROR_NO_ERROR = 0;
    public static final int ASSET_PACKAGE_MANAGER_ERROR_NAME = 1;
    public static final int ASSET_PACKAGE_MANAGER_ERROR_ALREADY_INSTALLED = 2;
    public static final int ASSET_PACKAGE_MANAGER_ERROR_WORKING_INPROGRESS = 3;
    public static final int ASSET_PACKAGE_MANAGER_ERROR_NOT_INSTALLED = 4;
    public static final int ASSET_PACKAGE_MANAGER_ERROR_IMPROPER_STATUS = 5;
    public static final int ASSET_PACKAGE_MANAGER_ERROR_UPGRADE_VERSION = 12;

    public static final int ASSET_PACKAGE_STATUS_NOTINSTALLED = 0;
    public static final int ASSET_PACKAGE_STATUS_INSTALLING = 1;
    public static final int ASSET_PACKAGE_STATUS_READY = 2;
    public static final int ASSET_PACKAGE_STATUS_UPGRADING = 3;

    private static final class Installed {
        final int type;
        final int version;

        Installed(int type, int version) {
            this.type = type;
            this.version = version;
        }
    }

    static final String ASSETS_PREFIX = "assets:/";

    private final Map<String, Installed> mInstalled = new HashMap<>();
    private AssetPackageManagerCallback mCallback;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    NvsAssetPackageManager() {
    }

    public void setCallbackInterface(AssetPackageManagerCallback callback) {
        mCallback = callback;
    }

    public String getAssetPackageIdFromAssetPackageFilePath(String assetPackageFilePath) {
        if (assetPackageFilePath == null) {
            return "";
        }
        String name = new File(assetPackageFilePath).getName();
        int dot = name.indexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    public int getAssetPackageVersionFromAssetPackageFilePath(String assetPackageFilePath) {
        if (assetPackageFilePath == null) {
            return 0;
        }
        String[] parts = new File(assetPackageFilePath).getName().split("\\.");
        if (parts.length >= 3) {
            try {
                return Integer.parseInt(parts[1]);
            } catch (NumberFormatException ignored) {
                // no version part
            }
        }
        return 1;
    }

    /**
     * Installs a package: synchronously the answer is the result; otherwise the result also reaches the
     * callback on the main thread. The id goes into assetPackageId.
     */
    public int installAssetPackage(String assetPackageFilePath, String licenseFilePath, int type, boolean synchronous,
            StringBuilder assetPackageId) {
        String id = getAssetPackageIdFromAssetPackageFilePath(assetPackageFilePath);
        if (assetPackageId != null) {
            assetPackageId.setLength(0);
            assetPackageId.append(id);
        }
        int result;
        if (assetPackageFilePath == null || id.isEmpty() || !isPackageFile(assetPackageFilePath)) {
            result = ASSET_PACKAGE_MANAGER_ERROR_NAME;
        } else if (mInstalled.containsKey(id)) {
            result = ASSET_PACKAGE_MANAGER_ERROR_ALREADY_INSTALLED;
        } else {
            mInstalled.put(id, new Installed(type, getAssetPackageVersionFromAssetPackageFilePath(assetPackageFilePath)));
            result = ASSET_PACKAGE_MANAGER_ERROR_NO_ERROR;
        }
        if (!synchronous) {
            final int error = result;
            mHandler.post(() -> {
                if (mCallback != null) {
                    mCallback.onFinishAssetPackageInstallation(id, assetPackageFilePath, type, error);
                }
            });
        }
        return result;
    }

    /** Replaces an installed package by a newer version of it. */
    public int upgradeAssetPackage(String assetPackageFilePath, String licenseFilePath, int type, boolean synchronous,
            StringBuilder assetPackageId) {
        String id = getAssetPackageIdFromAssetPackageFilePath(assetPackageFilePath);
        if (assetPackageId != null) {
            assetPackageId.setLength(0);
            assetPackageId.append(id);
        }
        Installed installed = mInstalled.get(id);
        int version = getAssetPackageVersionFromAssetPackageFilePath(assetPackageFilePath);
        int result;
        if (assetPackageFilePath == null || !isPackageFile(assetPackageFilePath)) {
            result = ASSET_PACKAGE_MANAGER_ERROR_NAME;
        } else if (installed == null) {
            result = ASSET_PACKAGE_MANAGER_ERROR_NOT_INSTALLED;
        } else if (version <= installed.version) {
            result = ASSET_PACKAGE_MANAGER_ERROR_UPGRADE_VERSION;
        } else {
            mInstalled.put(id, new Installed(type, version));
            result = ASSET_PACKAGE_MANAGER_ERROR_NO_ERROR;
        }
        if (!synchronous) {
            final int error = result;
            mHandler.post(() -> {
                if (mCallback != null) {
                    mCallback.onFinishAssetPackageUpgrading(id, assetPackageFilePath, type, error);
                }
            });
        }
        return result;
    }

    /** True when the package file is there: a file, or with "assets:/" a file of the app's assets. */
    static boolean isPackageFile(String path) {
        if (!path.startsWith(ASSETS_PREFIX)) {
            return new File(path).isFile();
        }
        Context context = NvsStreamingContext.getAppContext();
        if (context == null) {
            return false;
        }
        try (InputStream in = context.getAssets().open(path.substring(ASSETS_PREFIX.length()))) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public int uninstallAssetPackage(String assetPackageId, int type) {
        Installed installed = mInstalled.get(assetPackageId);
        if (installed == null || installed.type != type) {
            return ASSET_PACKAGE_MANAGER_ERROR_NOT_INSTALLED;
        }
        mInstalled.remove(assetPackageId);
        return ASSET_PACKAGE_MANAGER_ERROR_NO_ERROR;
    }

    public int getAssetPackageStatus(String assetPackageId, int type) {
        Installed installed = mInstalled.get(assetPackageId);
        return installed != null && installed.type == type ? ASSET_PACKAGE_STATUS_READY
                : ASSET_PACKAGE_STATUS_NOTINSTALLED;
    }

    public int getAssetPackageVersion(String assetPackageId, int type) {
        Installed installed = mInstalled.get(assetPackageId);
        return installed != null && installed.type == type ? installed.version : 0;
    }

    public List<String> getAssetPackageListOfType(int type) {
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, Installed> entry : mInstalled.entrySet()) {
            if (entry.getValue().type == type) {
                ids.add(entry.getKey());
            }
        }
        return ids;
    }

    public interface AssetPackageManagerCallback {
        void onFinishAssetPackageInstallation(String assetPackageId, String assetPackageFilePath, int assetPackageType,
                int error);

        void onFinishAssetPackageUpgrading(String assetPackageId, String assetPackageFilePath, int assetPackageType,
                int error);
    }
}
