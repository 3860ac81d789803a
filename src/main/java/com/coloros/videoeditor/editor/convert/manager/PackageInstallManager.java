/*
 * Runs asset package installs on an IAssetManager one at a time, with tasks waiting in a queue and
 * the installing flag keeping a second install from starting. addInstallTask queues a task and
 * calls checkCanDoInstall. That method makes the oldest queued task current and has doInstall call
 * installAsset. The result arrives either as that call's return code or later through the
 * IAssetProcessListener callbacks. Both paths end in onInstallResult, which notifies the task's
 * listener, drops the task and posts a handler message that starts the next one.
 */
package com.coloros.videoeditor.editor.convert.manager;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.editor.convert.data.InstallTaskInfo;
import com.coloros.videoeditor.editor.convert.interfaces.PackageInstallListener;
import com.coloros.videoeditor.engine.base.interfaces.IAssetManager;
import com.coloros.videoeditor.engine.base.interfaces.IAssetProcessListener;

import java.lang.ref.WeakReference;
import java.util.Vector;

public class PackageInstallManager<T> implements IAssetProcessListener {

    private static final String TAG =
        PackageInstallManager.class.getSimpleName();

    /**
     * May be null; checkCanDoInstall then starts nothing, so added tasks only accumulate.
     */
    protected IAssetManager assetManager = null;

    /**
     * The running task stays in this queue until onInstallResult removes it.
     */
    private Vector<InstallTaskInfo<T>> taskQueue = new Vector<>();
    private InstallTaskInfo<T> currentTask = null;
    private PackageInstallHandler handler = null;
    /**
     * True from the moment doInstall calls installAsset until onInstallResult runs; while set,
     * checkCanDoInstall starts nothing.
     */
    private boolean installing = false;

    /**
     * The no-argument Handler constructor binds to the calling thread's Looper, so construction
     * needs a thread that has one, and queue advancement later runs on that thread.
     */
    public PackageInstallManager(IAssetManager assetManager) {
        this.assetManager = assetManager;
        handler = new PackageInstallHandler(this);
        bindAssetProcessCallback();
    }


    /**
     * Returns true when the task was queued, not installed. An empty path or null type is rejected
     * at once, and the listener gets success false with code 2 and the given id text.
     */
    public boolean addInstallTask(T task, String assetPackageFilePath,
                                  String strLicenseFile, Integer type,
                                  StringBuilder assetPackageId,
                                  PackageInstallListener<T> install) {

        if (TextUtils.isEmpty(assetPackageFilePath) || type == null) {
            Debugger.e(TAG, "addInstallTask. Param invalid!!! t:" + task +
                " assetPackageFilePath:" + assetPackageFilePath + " type:" + type);
            if (install != null) {
                install.onPackageInstalled(task, false,
                     assetPackageId != null ? assetPackageId.toString() : null, 2);
            }
            return false;
        }

        InstallTaskInfo<T> installTaskInfo = new InstallTaskInfo<T>(
                    task, assetPackageFilePath,
                    strLicenseFile, type,
                    assetPackageId, install);

        this.taskQueue.add(installTaskInfo);

        // Starts the task now if nothing is installing; otherwise it waits until the running
        // install finishes and the handler re-checks the queue.
        checkCanDoInstall();
        return true;
    }

    /**
     * Binding the asset manager callback.
     */
    public void bindAssetProcessCallback() {
        if (this.assetManager != null) {
            this.assetManager.setAssetProcessCallback(this);
        }
    }

    /**
     * Unregisters the engine callback, so bindAssetProcessCallback must be called again before
     * install results can arrive; currentTask is left as it was.
     */
    public void reset() {
        Debugger.debug(TAG, "reset");
        if (this.assetManager != null) {
            this.assetManager.setAssetProcessCallback(null);
        }

        this.taskQueue.clear();
        handler.removeCallbacksAndMessages(null);
        installing = false;
    }

    @Override
    public void onAssetInstalled(String id, String path, int type,
                                 int errorCode) {
        Debugger.e(TAG, "onFinishAssetPackageInstallation: error:" + errorCode
                    + ",assetPackageId:" + id);

        // Codes 0 and 2 count as success; the engine-supplied id is passed on, not the task's
        // builder.
        if (errorCode == 2 || errorCode == 0)
        {
            onInstallResult(true, id, errorCode);
        }else {
            onInstallResult(false, id, errorCode);
        }
    }

    @Override
    public void onAssetInstallFailed(String id, String path, int type,
                                     int errorCode) {
        Debugger.e(TAG, "onFinishAssetPackageUpgrading: error:" + errorCode
            + ",assetPackageId:" + id);
        // Same mapping as onAssetInstalled, so code 0 or 2 still reports success here.
        if (errorCode == 2 || errorCode == 0)
        {
            onInstallResult(true, id, errorCode);
        }else {
            onInstallResult(false, id, errorCode);
        }
    }


    /**
     * The do-while(false) acts as a breakable block; true is returned only when this call started
     * an install.
     */
    protected boolean checkCanDoInstall() {
        boolean ret = false;

        do {
            // Step 1. Check installing.
            if (this.installing) {
                Debugger.debug(TAG, "onCheckCanDoInstall. Installing. Will return false.");
                break;
            }
            // Step 2. Check asset manager and task queue.
            ret = (this.assetManager != null) && !this.taskQueue.isEmpty();
            if (!ret) {
                Debugger.debug(TAG,
                    "onCheckCanDoInstall, mIAssetManager == null or mInstallTaskVector is not empty."
                        + "Will return false.");
                break;
            }

            // Step 3. Check do task.
            this.currentTask = null;
            // The first non-null entry is the oldest, so installs run in the order they were
            // added.
            for (InstallTaskInfo<T> task : this.taskQueue) {
                if (task != null) {
                    this.currentTask = task;
                    break;
                }
            }

            ret = this.currentTask != null;

            Debugger.debug(TAG, "onCheckCanDoInstall, ret:" + ret);
            if (ret) {
                doInstall();
            }
        } while (false);

        return ret;
    }

    protected void doInstall() {
        int errorCode = -1;

        do {
            if (this.currentTask == null) {
                Debugger.debug(TAG, "onDoInstall, installTaskInfo == null");
                break;
            }

            T task = this.currentTask.getTask();
            String assetPackageFilePath = this.currentTask.getAssetPackageFilePath();
            String strLicenseFile = this.currentTask.getLicenseFilePath();
            Integer type = this.currentTask.getType();
            StringBuilder assetPackageId = this.currentTask.getAssetPackageId();
            // A missing id builder is replaced, giving installAsset a buffer to fill and keeping
            // the toString calls below from failing on null.
            if (assetPackageId == null) {
                assetPackageId = new StringBuilder();
            }
            // Set before installAsset, so a callback or new task arriving during the call cannot
            // start a second install.
            this.installing = true;

            errorCode = this.assetManager.installAsset(assetPackageFilePath,
                    strLicenseFile, type, assetPackageId);
            Debugger.debug(TAG, "onDoInstall, errorCode: " + errorCode
                + " type:" + type
                + " assetPackageFilePath:" + assetPackageFilePath);
            // Codes 0 and 3 keep installing set and wait for an engine callback. Code 2 means
            // already installed and is reported as success now. Any other code is reported as
            // failure now, which also advances the queue.
            if (errorCode == 0 || errorCode == 3) {
                // Installing. Do nothing
            } else if (errorCode == 2) {
                Debugger.debug(TAG, "onInstall: already installed. id is : " + assetPackageId);
                //Already installed.
                onInstallResult(true, assetPackageId.toString(), errorCode);
            } else {
                onInstallResult(false, assetPackageId.toString(), errorCode);
            }
        } while (false);
    }

    protected void onInstallResult(boolean ret, String assetPackageId, int errorCode) {
        Debugger.debug(TAG,
                "onInstallResult success:" + ret + " assetPackageId:" + assetPackageId);

        do {
            // With no current task nothing is notified, but installing is still cleared so the
            // queue does not stall.
            if (this.currentTask == null) {
                Debugger.debug(TAG, "onDoInstall, installTaskInfo == null");
                this.installing = false;
                break;
            }
            T task = this.currentTask.getTask();
            PackageInstallListener<T> install = this.currentTask.getPackageInstallListener();
            if (install != null) {
                install.onPackageInstalled(task, ret, assetPackageId, errorCode);
            }

            // Remove the finished task.
            taskQueue.remove(this.currentTask);

            this.installing = false;

            // Posting instead of calling checkCanDoInstall directly defers the next install until
            // this call and the listener callback have returned.
            handler.sendEmptyMessage(0);
        } while (false);
    }


    /**
     * Static and holding the manager weakly, so pending messages do not keep it alive; a message
     * arriving after the manager is collected does nothing.
     */
    private static class PackageInstallHandler extends Handler {

        private WeakReference<PackageInstallManager> managerRef = null;

        public PackageInstallHandler(PackageInstallManager manager) {
            managerRef = new WeakReference<PackageInstallManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PackageInstallManager manager = managerRef.get();

            if (msg == null || manager == null) {
                return;
            }

            switch (msg.what) {

                case 0:
                    manager.checkCanDoInstall();
                    break;

                default:
                    break;
            }

        }
    }
}
