package com.coloros.videoeditor.engine.meicam.data;

import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PhoneUtils;
import com.coloros.videoeditor.engine.base.interfaces.IAssetManager;
import com.coloros.videoeditor.engine.base.interfaces.IAssetProcessListener;
import com.meicam.sdk.NvsAssetPackageManager;
import com.meicam.sdk.NvsStreamingContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Meicam asset manager.
 */
public class MeicamAssetManager implements IAssetManager, NvsAssetPackageManager.AssetPackageManagerCallback {

    private static final String TAG = "MeicamAssetManager";
    private IAssetProcessListener mAssetProcessListener;
    private NvsAssetPackageManager mAssetPackageManager;
    private NvsStreamingContext mStreamingContext;
    private List<IAssetProcessListener> mAssetProcessListenerList = new ArrayList<>();

    /**
     * Registers itself as the SDK callback so that installation results reach the listeners below.
     * release() undoes this.
     */
    public MeicamAssetManager() {
        mStreamingContext = NvsStreamingContext.getInstance();
        mAssetPackageManager = mStreamingContext.getAssetPackageManager();
        mAssetPackageManager.setCallbackInterface(this);
    }

    /**
     * Installs, or upgrades if a newer version is given, the asset at the file path.
     *
     * @param path        The path for the file.
     * @param params      The parameter for load resource.
     * @param returnValue The asset type.
     * @param id          Receives the asset package id.
     * @return int: Return the result, 13 for an empty path or a missing type.
     */
    @Override
    public int installAsset(String path, String params, Integer returnValue, StringBuilder id) {
        int returnFlag;

        // Checked before any SDK call. 13 is returned as is.
        if (TextUtils.isEmpty(path) || returnValue == null) {
            return 13;
        }

        String assetPackageId = mAssetPackageManager.getAssetPackageIdFromAssetPackageFilePath(path);
        int status = mAssetPackageManager.getAssetPackageStatus(assetPackageId, returnValue);
        // Status 0 is the only case treated as needing a plain install. needInstall uses the same
        // test.
        if (status == 0) {
            // installAssetSync passes true in this position instead of false.
            returnFlag = mAssetPackageManager.installAssetPackage(path, params, returnValue, false, id);
        } else {
            // Upgrades only when the package file carries a higher version than the one
            // registered. An equal or lower version goes through installAssetPackage again.
            boolean exceedVersion = mAssetPackageManager.getAssetPackageVersion(getAssetPackageIdFromAssetPackageFilePath(path), returnValue) < mAssetPackageManager.getAssetPackageVersionFromAssetPackageFilePath(path);
            if (exceedVersion) {
                returnFlag = mAssetPackageManager.upgradeAssetPackage(path, params, returnValue, false, id);
            } else {
                returnFlag = mAssetPackageManager.installAssetPackage(path, params, returnValue, false, id);
            }
        }
        return returnFlag;
    }

    /**
     * Uninstalls an asset.
     *
     * @param path        The asset to uninstall.
     * @param returnValue The asset type.
     * @return int: Returns the result, 13 for an empty path or a missing type.
     */
    public int uninstallAsset(String path, Integer returnValue) {
        if (TextUtils.isEmpty(path) || returnValue == null) {
            return 13;
        }
        return mAssetPackageManager.uninstallAssetPackage(path, returnValue);
    }

    /**
     * Installs the asset synchronously.
     *
     * @param path        The path for asset.
     * @param params      Parameter for load asset.
     * @param returnValue The asset type.
     * @param id          Receives the asset package id.
     * @return int: Returns the result, 13 for an empty path or a missing type.
     */
    @Override
    public int installAssetSync(String path, String params, Integer returnValue, StringBuilder id) {
        if (TextUtils.isEmpty(path) || returnValue == null) {
            return 13;
        }

        int returnFlag = mAssetPackageManager.installAssetPackage(path, params, returnValue, true, id);
        return returnFlag;
    }

    /**
     * Gets assets id by file path.
     *
     * @param assetPackageFilePath The package file path for asset.
     * @return String: Returns the id of the asset.
     */
    private String getAssetPackageIdFromAssetPackageFilePath(String assetPackageFilePath) {
        return mAssetPackageManager.getAssetPackageIdFromAssetPackageFilePath(assetPackageFilePath);
    }

    /**
     * Sets the asset installation callback.
     *
     * @param assetProcessListener assetProcessListener Interface.
     */
    @Override
    public void setAssetProcessCallback(IAssetProcessListener assetProcessListener) {
        mAssetProcessListener = assetProcessListener;
    }

    @Override
    public void addAssetProcessCallback(IAssetProcessListener assetProcessListener) {
        // Duplicates and null are accepted. A listener added twice is notified twice, and null
        // entries are skipped when notifying.
        mAssetProcessListenerList.add(assetProcessListener);
    }

    /**
     * Releases the asset installation callbacks.
     */
    public void release() {
        // Detaches from the SDK and drops all listeners. Afterwards mAssetPackageManager is null,
        // so the manager must not be used for installs.
        if (null != mAssetPackageManager) {
            mAssetPackageManager.setCallbackInterface(null);
            mAssetPackageManager = null;
        }
        mAssetProcessListener = null;
        mAssetProcessListenerList.clear();
    }

    /**
     * Registers the font at path.
     *
     * @param filepath The file path from which to register the font.
     * @return String: Returns the result of the streaming context, or null if there is none.
     */
    @Override
    public String registerFontByFilePath(String filepath) {
        if (mStreamingContext == null) {
            Debugger.logError(TAG, "createVideoFrameRetriever, mNvsStreamingContext == null");
            return null;
        }
        return mStreamingContext.registerFontByFilePath(filepath);
    }

    /**
     * Check whether or not resources need to be installed.
     *
     * @param path  The path for resource file.
     * @param type  The install type.
     * @return boolean: Returns the result.
     */
    @Override
    public boolean needInstall(String path, int type) {
        String assetId = mAssetPackageManager.getAssetPackageIdFromAssetPackageFilePath(path);
        int status = mAssetPackageManager.getAssetPackageStatus(assetId, type);
        return status == 0;
    }

    /**
     * Gets the id.
     *
     * @param filePath The path for resource file.
     * @return String: Returns the id.
     */
    @Override
    public String getIdByPath(String filePath) {
        return mAssetPackageManager.getAssetPackageIdFromAssetPackageFilePath(filePath);
    }

    /**
     * Check whether or not the resource is required assets type.
     *
     * @param assetId   The asset package id.
     * @param assetType The resource type.
     * @return boolean: Returns the result.
     */
    public static boolean isRequiredAssetType(String assetId, Integer assetType) {
        NvsStreamingContext context = NvsStreamingContext.getInstance();
        if (context == null) {
            return false;
        }
        // The default caption id matches when the type equals the phone's version tier, without
        // consulting the installed packages.
        if (TextUtils.equals(assetId, "defaultCaptionId")) {
            int tier = PhoneUtils.getVersionTier();
            if (assetType == tier) {
                return true;
            }
        }
        // Otherwise the id must appear among the installed packages of that type. The method
        // returns false when no streaming context exists.
        NvsAssetPackageManager assetPackageManager = context.getAssetPackageManager();
        if (assetPackageManager != null) {
            List<String> assetPackageIdList = assetPackageManager.getAssetPackageListOfType(assetType);
            if (assetPackageIdList != null) {
                for (String id : assetPackageIdList) {
                    if (TextUtils.equals(id, assetId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Forwards a finished installation to the listeners.
     */
    @Override
    public void onFinishAssetPackageInstallation(String assetId, String filePath, int assetType, int result) {
        // The single listener is notified first, then every added listener in order of addition.
        if (null != mAssetProcessListener) {
            mAssetProcessListener.onAssetInstalled(assetId, filePath, assetType, result);
        }

        for (IAssetProcessListener listener : mAssetProcessListenerList) {
            if (null != listener) {
                listener.onAssetInstalled(assetId, filePath, assetType, result);
            }
        }
    }

    /**
     * Forwards a finished upgrade to the listeners.
     */
    @Override
    public void onFinishAssetPackageUpgrading(String assetId, String filePath, int assetType, int result) {
        if (null != mAssetProcessListener) {
            mAssetProcessListener.onAssetInstallFailed(assetId, filePath, assetType, result);
        }

        for (IAssetProcessListener listener : mAssetProcessListenerList) {
            if (null != listener) {
                listener.onAssetInstallFailed(assetId, filePath, assetType, result);
            }
        }
    }
}
