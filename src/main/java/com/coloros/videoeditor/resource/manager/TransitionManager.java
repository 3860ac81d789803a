/*
 * Seeds the transition table from a bundled config and installs the bundled transition packages
 * into the editing engine. checkUpdate decides whether the builtin rows need loading, and
 * checkBuiltinTransition parses the config file and writes its entries to the table.
 * installTransitions registers an asset callback, counts the packages under the transition assets
 * folder, installs each one and registers each installed value with the engine's filter manager.
 * The install loop and the asset callback share the pending count in mTransitionListSize through
 * notifyItemProcessed, which tells the stored listener when the count reaches zero. The network
 * query and the filtering and paging hooks of the base class return null here.
 */
package com.coloros.videoeditor.resource.manager;

import android.content.Context;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.File;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.IAssetManager;
import com.coloros.videoeditor.engine.base.interfaces.IAssetProcessListener;
import com.coloros.videoeditor.engine.base.interfaces.IVideoFilterManager;
import com.coloros.videoeditor.resource.data.BaseResourceBean;
import com.coloros.videoeditor.resource.room.entity.TransitionEntity;
import com.coloros.videoeditor.resource.room.helper.TransitionTableHelper;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TransitionManager extends
        BaseResourceManager<TransitionEntity, List<BaseResourceBean>> {

    /**
     * Config path made of the transition folder name and transition.cfg, passed to
     * parseBuiltinConfig by checkBuiltinTransition.
     */
    private static final String CONFIG_PATH =
            "transition" + File.SEPARATOR + "transition.cfg";

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile TransitionManager instance;

    /**
     * Listener of the latest installTransitions call; each call replaces it, and
     * notifyItemProcessed reads it when the pending count reaches zero.
     */
    private InstallTranstionListener mInstallTranstionListener;

    /**
     * Packages still waiting to be processed: set to the package count in installTransitions and
     * lowered by one per processed package in notifyItemProcessed.
     */
    private int mTransitionListSize;

    private TransitionManager() {
        super(3, "key_transition_last_request_time");
    }

    /**
     * Checks for null once without the lock and again inside it, so later callers skip
     * synchronization and at most one instance is built.
     */
    public static TransitionManager getInstance() {
        if (instance == null) {
            synchronized (TransitionManager.class) {
                if (instance == null) {
                    instance = new TransitionManager();
                }
            }
        }
        return instance;
    }

    /**
     * When isFlagOne is false the builtin check is skipped and true is returned; otherwise the
     * result of loading builtin transitions is returned, with isRefresh forcing a reload even when
     * builtin rows already exist.
     */
    @Override
    public boolean checkUpdate(boolean isRefresh) {
        // need check builtin resource
        if (!isFlagOne()) {
            return true;
        }
        return checkBuiltinTransition(isRefresh);
    }

    /**
     * Every branch returns null, so no network query string is produced for transitions;
     * needRequestNetwork is still evaluated when isFlagTwo holds.
     */
    @Override
    public String buildQueryString(Map<String, String> params, boolean isRefresh) {

        if (!isFlagTwo()) {
            return null;
        }

        if (needRequestNetwork()) {
            return null;
        }
        return null;
    }

    @Override
    protected List<TransitionEntity> filterResources(List<TransitionEntity> entities) {
        return null;
    }

    @Override
    protected List<TransitionEntity> pageResources(List<TransitionEntity> entities,
            int totalPages) {
        return null;
    }

    @Override
    public List<TransitionEntity> getResourceList() {
        return TransitionTableHelper.getInstance().getAll();
    }

    @Override
    protected List<TransitionEntity> filterResourcesByType(List<TransitionEntity> entities,
            int type) {
        return null;
    }

    /**
     * Loads the bundled config into the table when forced or when the table holds no builtin rows;
     * otherwise it returns true at once. For example, with five builtin rows and isForce false,
     * nothing is read.
     */
    private boolean checkBuiltinTransition(boolean isForce) {
        if (isForce || TransitionTableHelper.getInstance().getAllBuiltinSize() <= 0) {
            String json = parseBuiltinConfig(CONFIG_PATH);
            // An empty or unread config is reported as failure and the table is left as it is.
            if (TextUtil.isEmpty(json)) {
                Debugger.logError("TransitionManager", "checkBuiltinTransition parseBuiltinConfig failed!");
                return false;
            }

            List<TransitionEntity> entities = JsonUtil.fromJsonType(json,
                    new TypeToken<List<TransitionEntity>>() {
                    });
            // A config that parses to no entries clears the builtin rows, so the table matches the
            // empty config, and still counts as success.
            if (entities == null || entities.isEmpty()) {
                TransitionTableHelper.getInstance().deleteAllBuiltin();
                return true;
            }

            // A null id list from insertAll is the failure signal; the filterResources call that
            // follows returns null here and its result is not used.
            List<Long> ids = TransitionTableHelper.getInstance().insertAll(entities);
            if (ids != null) {
                filterResources(entities);
                return true;
            } else {
                Debugger.logError("TransitionManager", "checkBuiltinTransition insertAll failed!");
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    protected void applyParams(Map<String, String> params) {
    }

    /**
     * Installs each bundled package whose name ends with videotransition and calls
     * onInstallFinished when all are processed or when installing cannot go on. The listener goes
     * into a field because the asset callback and notifyItemProcessed report completion through
     * it.
     */
    public void installTransitions(final EditorEngine editorEngine,
            final InstallTranstionListener listener) {
        mInstallTranstionListener = listener;
        final Context context = BaseApplication.getInstance().getContext();
        IAssetManager assetManager =
                EditorEngineGlobalContext.getInstance().getAssetManager(context);
        // Without an asset manager nothing can be installed, so completion is reported at once.
        if (assetManager == null) {
            Debugger.logError("TransitionManager", "asset manager is null");
            if (listener != null) {
                listener.onInstallFinished();
            }
            return;
        }

        // Registered before the install loop so it is in place for every installAsset call below.
        assetManager.setAssetProcessCallback(new IAssetProcessListener() {

            @Override
            public void onAssetInstalled(String assetValue, String assetPackageName, int type,
                    int reason) {
                Debugger.logDebug("TransitionManager",
                        "onFinishAssetPackageInstallation result = " + reason);
                // Reasons 0 and 2 count as success, the same codes the install loop accepts; a
                // type 1 value is then registered with the filter manager and counted as
                // processed.
                if (reason == 0 || reason == 2) {
                    IVideoFilterManager filterManager = editorEngine.getFilterManager();
                    if (filterManager == null) {
                        Debugger.logError("TransitionManager", "Installation filterManager is null");
                        // insure the mTransitionListSize decrease
                        notifyItemProcessed();
                    } else {

                        // Only type 1 results are registered and counted in this branch.
                        if (type == 1) {
                            filterManager.setFilterValue(assetValue, 0);
                            notifyItemProcessed();
                        }
                    }
                } else {
                    // insure the mTransitionListSize decrease
                    // if install failed trigger notifyItemProcessed
                    Debugger.logError("TransitionManager", "failed to install package " + assetPackageName);
                    notifyItemProcessed();

                }
            }

            // Same handling as onAssetInstalled: success reasons 0 and 2 register a type 1 value,
            // and each failure still lowers the pending count so the finish callback can fire.
            @Override
            public void onAssetInstallFailed(String assetValue, String assetPackageName, int type,
                    int reason) {
                Debugger.logDebug("TransitionManager",
                        "onFinishAssetPackageUpgrading result = " + reason);
                if (reason == 0 || reason == 2) {
                    IVideoFilterManager filterManager = editorEngine.getFilterManager();
                    if (filterManager == null) {
                        Debugger.logError("TransitionManager", "Upgrading filterManager is null");
                        // insure the mTransitionListSize decrease
                        notifyItemProcessed();
                    } else {
                        if (type == 1) {
                            filterManager.setFilterValue(assetValue, 0);
                            notifyItemProcessed();
                        }
                    }
                } else {
                    Debugger.logError("TransitionManager", "failed to upgrade package " + assetPackageName);
                    // insure the mTransitionListSize decrease
                    // if install failed trigger notifyItemProcessed
                    notifyItemProcessed();

                }
            }
        });
        try {
            // The listing of the transition assets folder may be null, in which case the package
            // count stays zero.
            String[] list = context.getAssets().list("transition");
            List<String> transList = new ArrayList<String>();
            if (list != null) {
                for (String fileName : list) {
                    if (ResourceUtils.endsWithSuffix(fileName, "videotransition")) {
                        transList.add(fileName);
                    }
                }
            }
            // The count is set before any install so each processed package, from the loop or the
            // callback, subtracts from the full total; three packages start it at 3, and the third
            // one processed brings it to 0.
            mTransitionListSize = transList.size();
            Debugger.logDebug("TransitionManager", "total mTransitionListSize = " + mTransitionListSize);
            // With no packages, notifyItemProcessed would never run, so the listener is told
            // directly.
            if (mTransitionListSize == 0 && mInstallTranstionListener
                    != null) {
                mInstallTranstionListener.onInstallFinished();
                Debugger.logError("TransitionManager", "mTransitionListSize is 0 ");
            } else {
                for (String fileName : transList) {
                    int result;
                    StringBuilder outName = new StringBuilder();
                    // Installs with type 1; on success outName receives the installed value, which
                    // is then registered with the filter manager.
                    result = assetManager.installAsset("assets:/transition/" + fileName,
                            null, 1, outName);
                    Debugger.logDebug("TransitionManager",
                            "installAssetPackage result = " + result);
                    // results other than 0 and 2 are failures
                    if (result == 0 || result
                            == 2) {
                        IVideoFilterManager filterManager = editorEngine.getFilterManager();
                        // A missing filter manager ends the loop early and reports completion, so
                        // packages after this one are not installed.
                        if (filterManager == null) {
                            Debugger.logError("TransitionManager", "filterManager is null ");
                            if (mInstallTranstionListener != null) {
                                mInstallTranstionListener.onInstallFinished();
                            }
                            return;
                        }
                        filterManager.setFilterValue(outName.toString(), 0);
                        notifyItemProcessed();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fires onInstallFinished only on the call that brings the count to exactly zero; with 2
     * pending, the first call leaves 1 and the second fires the listener.
     */
    private void notifyItemProcessed() {
        --mTransitionListSize;
        Debugger.logDebug("TransitionManager", "mTransitionListSize = " + mTransitionListSize);
        if (mTransitionListSize == 0) {
            if (mInstallTranstionListener != null) {
                mInstallTranstionListener.onInstallFinished();
            }
        }
    }


    /**
     * Receives onInstallFinished from installTransitions when its pending count reaches zero or
     * when it stops early.
     */
    public interface InstallTranstionListener {

        void onInstallFinished();
    }
}
