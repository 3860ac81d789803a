/*
 * Runs uploads of stored statistics on a background thread, one upload type per queued Integer.
 * uploadData skips queuing while StrategyManager reports the network as blocked, and otherwise
 * adds the type to the shared instance, recreating it if it has quit. TaskThread ignores equal
 * items already waiting, so repeated requests for one type collapse into a single pending upload.
 * Each task checks connectivity and a property flag before calling the UploadModel method for its
 * type. The thread quits after two idle minutes.
 */
package com.heytap.statistics.upload.thread;

import android.content.Context;

import com.heytap.statistics.helper.BalanceOfCountHelper;
import com.heytap.statistics.helper.PropertyHelper;
import com.heytap.statistics.upload.StrategyManager;
import com.heytap.statistics.upload.UploadModel;
import com.heytap.statistics.util.LogUtil;
import com.heytap.statistics.util.NetInfoUtil;

public class UploadThread extends TaskThread<Integer> {// that means it will upload data as the type in queue

    private static volatile UploadThread instance;
    private static final Object instanceLock = new Object();
    private static boolean uploadPaused = false;
    private UploadModel<UploadThread> uploadModel = new UploadModel<>(this);
    private Context context;

    private UploadThread(Context context) {
        super("HttpThread");
        this.context = context;
    }

    /**
     * delay reaches addTask but only takes effect when no send message is pending. For example,
     * calling uploadData(ctx, 2, 5000) twice in a row queues type 2 once, and the second delay is
     * ignored.
     */
    public static void uploadData(Context context, Integer uploadType, long delay) {

        if (!StrategyManager.getInstance(context).shouldRetryNetBlock()) {
            LogUtil.logDebug("UploadThread", "The net is blocking, disable upload now, try a moment");
            return;
        }
        try {
            // If the instance quit between getInstance and addTask, addTask throws. The second
            // getInstance then sees it as dead and starts a new thread.
            getInstance(context).addTask(uploadType, delay);
        } catch (Exception e) {
            // 线程可能刚退出，重新获取后再添加一次
            getInstance(context).addTask(uploadType, delay);
        }
    }

    /**
     * Created and started under instanceLock, and replaced whenever the previous instance is null
     * or dead.
     */
    private static UploadThread getInstance(Context context) {
        synchronized (instanceLock) {
            if (instance == null || instance.isDead()) {
                Context appContext = context.getApplicationContext();
                instance = new UploadThread(appContext);
                instance.start();
            }
            return instance;
        }
    }

    @Override
    protected void handleTask(Integer uploadType) {
        // Null is rejected here because the switch in upload unboxes the Integer.
        if (uploadType != null) {
            upload(uploadType);
        }
    }

    /**
     * Returns 0 when there is no network, the property check fails, the type is unlisted or the
     * upload throws. Otherwise it returns the count from the matching UploadModel method. Type
     * 1000 also returns 0, since its boolean result is only logged.
     */
    private int upload(Integer uploadType) {
        LogUtil.logDebug("UploadThread", "uploadData type: %s", uploadType);
        if (!NetInfoUtil.isNetworkConnected(context)) {
            LogUtil.logDebug("UploadThread", "uploadData net not connected");
            return 0;
        }

        if (PropertyHelper.getInstance().isPropertyDanger()) {
            LogUtil.logDebug("UploadThread", "Property is  danger , not upload data");
            return 0;
        }

        int uploadResult = 0;
        try {
            switch (uploadType) {
                case 1:
                    uploadResult = uploadModel.uploadAppStarts(context);
                    break;
                case 2:
                    uploadResult = uploadModel.uploadUserActions(context);
                    break;
                case 3:
                    uploadResult = uploadModel.uploadPageVisits(context);
                    break;
                case 4:
                    uploadResult = uploadModel.uploadAppLogs(context);
                    break;
                case 5:
                    uploadResult = uploadModel.uploadExceptions(context);
                    break;
                case 7:
                    uploadResult = uploadModel.uploadSpecialAppStarts(context);
                    break;
                case 8:
                    uploadResult = uploadModel.uploadDownloadActions(context);
                    break;
                case 9:
                    uploadResult = uploadModel.uploadBaseEvents(context, false);
                    break;
                case 10:
                    uploadResult = uploadModel.uploadCommonInfo(context, false);
                    break;
                case 11:
                    uploadResult = uploadModel.uploadCommonInfo(context, true);
                    break;
                case 17:
                    uploadResult = uploadModel.uploadBaseEvents(context, true);
                    break;
                case 1000:
                    // 对账数据上报
                    BalanceOfCountHelper balanceOfCountHelper = BalanceOfCountHelper.getInstance(context);
                    // Balance counts are sent only when BalanceOfCountHelper reports pending data.
                    if (balanceOfCountHelper.hasPendingBalanceCount(context)) {
                        boolean uploadBalance = uploadModel.uploadBalanceCounts(context);
                        LogUtil.logDebug("UploadThread", "上报对账数据: %s", uploadBalance);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Errors are logged so the thread keeps draining the remaining upload types.
            LogUtil.logError("UploadThread", e);
        }
        return uploadResult;
    }

    @Override
    protected void onQuit() {
        super.onQuit();
        // Cleared under instanceLock so the next uploadData call builds a new thread instead of
        // reusing this one.
        synchronized (instanceLock) {
            context = null;
            instance = null;
        }
    }

    @Override
    protected long getIdleTimeout() {
        // 120000 ms, after which an empty queue lets the thread quit.
        return 120 * 1000;
    }

}
