/*
 * Loads the bundled SDK configuration list from an asset file and stores it in the SDK config
 * table. importBuiltinConfig reads the JSON through readEntityListFromFile, which opens the asset
 * with the application's AssetManager and parses it with JsonUtil into the requested generic type.
 * It then inserts every entry through SDKConfigTableHelper. Read and parse errors are logged and
 * turn into a null result.
 */
package com.coloros.common.sdkconfig;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.room.entity.SDKConfigEntity;
import com.coloros.common.room.helper.SDKConfigTableHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public class SDKConfigManager {
    private static volatile SDKConfigManager instance;
    /**
     * Path relative to the assets root, for example "sdk/sdk_config.cfg" where the separator is
     * "/".
     */
    private static final String configPath = "sdk" + File.separator + "sdk_config.cfg";

    public static SDKConfigManager getInstance() {
        if (instance == null) {
            synchronized (SDKConfigManager.class) {
                if (instance == null) {
                    instance = new SDKConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns false only when insertAll fails. A missing, unreadable or empty file still returns
     * true after clear. Passing reImport as false skips the import only when getCount is above 0.
     */
    public boolean importBuiltinConfig(boolean reImport) {
        if (!reImport && SDKConfigTableHelper.getInstance().getCount() > 0) {
            return true;
        }

        List<SDKConfigEntity> builtinList = readEntityListFromFile(configPath, new TypeToken<List<SDKConfigEntity>>() {
        });
        // A null list here means the asset could not be opened or parsed. Either way it counts as
        // success, not as a failed import.
        if (builtinList == null || builtinList.isEmpty()) {
            Debugger.logError(TAG, "checkBuiltinFilter builtinList is null or empty!");
            SDKConfigTableHelper.getInstance().clear();
            return true;
        }

        // insertAll returns null only when the DAO threw, which makes this the single failure
        // path.
        List<Long> ids = SDKConfigTableHelper.getInstance().insertAll(builtinList);
        if (ids == null) {
            Debugger.logError(TAG, "checkBuiltinFilter insertAll failed!");
            return false;
        }

        return true;
    }

    /**
     * read Entitys From file.
     *
     * @param assetsPath assets file path
     */
    protected <T> T readEntityListFromFile(String assetsPath, TypeToken<? extends T> type) {
        if (TextUtils.isEmpty(assetsPath)) {
            Debugger.logError(TAG, "readEntityListFromFile, assetsPath is null");
            return null;
        }

        // BaseApplication's instance is used as the Context for asset access, so this needs the
        // application to exist.
        Context context = (Context) BaseApplication.getInstance();
        if (context == null) {
            Debugger.logError(TAG, "readEntityListFromFile, context is null");
            return null;
        }

        // a failure while closing the stream keeps the already parsed result
        T result = null;
        // try-with-resources closes the asset stream whether parsing succeeds or throws.
        try (InputStream localInputStream = context.getAssets().open(assetsPath)) {
            result = JsonUtil.fromStream(localInputStream, type);
        } catch (Exception e) {
            Debugger.logErrorWithThrowable(TAG, "readEntitysFromFile: ", e);
        }

        return result;
    }

    /**
     * Private, so the only instance comes from getInstance.
     */
    private SDKConfigManager() {
    }

    private static final String TAG = "SDKConfigManager";
}
