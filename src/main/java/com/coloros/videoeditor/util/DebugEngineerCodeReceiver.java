/*
 * Listens for an engineer-mode broadcast that carries an order code. For recognised codes, it
 * schedules a message on its own Handler that zips app data into the external cache directory.
 * onReceive checks the action and the code, then replaces any pending message of the same kind, so
 * repeated broadcasts collapse into one run. handleMessage shows a start toast, runs the zip on
 * the application thread pool, and posts the result toast back through the same Handler, so both
 * toasts run on the Handler's thread.
 */
package com.coloros.videoeditor.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.ZipUtil;

import java.io.File;

public class DebugEngineerCodeReceiver extends BroadcastReceiver {

    /**
     * Created with no Looper argument, so it is bound to the Looper of the thread that constructs
     * the receiver. All messages and result toasts run on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Debugger.logDebug("DebugEngineerCodeReceiver", "handleMessage, msg.what:" + msg.what);
            switch (msg.what) {
                // Zips the databases folder under the app data directory into databases.zip. The
                // zip runs on the thread pool so the Handler thread is not blocked.
                case 104: // MSG_DUMP_DB_MODE
                    Debugger.logDebug("DebugEngineerCodeReceiver", "MSG_DUMP_DB_MODE");
                    ScreenUtils.showToast(BaseApplication.getInstance().getContext(), "export database start");
                    BaseApplication.getInstance().getThreadPool().submit(new ThreadPool.Job<Object>() {
                        @Override
                        public Object run(ThreadPool.JobContext jc) {
                            String targetZipPath = FileUtil.getExternalCacheDirPath() + java.io.File.separator + "databases.zip";
                            boolean isZipSuccess = ZipUtil.zipFolder(
                                    BaseApplication.getInstance().getDataDir() + File.separator + "databases", targetZipPath);
                            // Posting back moves the result toast off the pool thread and onto the
                            // Handler's thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    String toastText = isZipSuccess ? "export database success" : "export database fail";
                                    ScreenUtils.showToast(BaseApplication.getInstance().getContext(), toastText);
                                }
                            });
                            return null;
                        }
                    });
                    break;
                // Follows the same pattern for the files directory. The target name data.zip is
                // fixed, so repeated exports write to the same path.
                case 107: // MSG_DATA_EXPORT
                    Debugger.logDebug("DebugEngineerCodeReceiver", "MSG_DATA_EXPORT");
                    ScreenUtils.showToast(BaseApplication.getInstance().getContext(), "export data start");
                    BaseApplication.getInstance().getThreadPool().submit(new ThreadPool.Job<Object>() {
                        @Override
                        public Object run(ThreadPool.JobContext jc) {
                            String targetZipPath = FileUtil.getExternalCacheDirPath() + java.io.File.separator + "data.zip";
                            boolean isZipSuccess = ZipUtil.zipFolder(FileUtil.getFilesDirPath(), targetZipPath);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    String toastText = isZipSuccess ? "export data finish" : "export data fail";
                                    ScreenUtils.showToast(BaseApplication.getInstance().getContext(), toastText);
                                }
                            });
                            return null;
                        }
                    });
                    break;
                // Follows the same pattern for the cache directory, written to cache.zip under the
                // external cache directory.
                case 106: // MSG_CACHE_EXPORT
                    Debugger.logDebug("DebugEngineerCodeReceiver", "MSG_CACHE_EXPORT");
                    ScreenUtils.showToast(BaseApplication.getInstance().getContext(), "export cache start");
                    BaseApplication.getInstance().getThreadPool().submit(new ThreadPool.Job<Object>() {
                        @Override
                        public Object run(ThreadPool.JobContext jc) {
                            String targetZipPath = FileUtil.getExternalCacheDirPath() + java.io.File.separator + "cache.zip";
                            boolean isZipSuccess = ZipUtil.zipFolder(FileUtil.getCacheDirPath(), targetZipPath);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    String toastText = isZipSuccess ? "export cache finish" : "export cache fail";
                                    ScreenUtils.showToast(BaseApplication.getInstance().getContext(), toastText);
                                }
                            });
                            return null;
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        Debugger.logWarn("DebugEngineerCodeReceiver", "onReceive, action = " + action);
        // Any other action is ignored. The code arrives in the order string extra.
        if ("com.oppo.engineermode.EngineerModeMain".equals(action)) {
            String extraCode = intent.getStringExtra("order");
            Debugger.logDebug("DebugEngineerCodeReceiver", "onReceive, extraCode = " + extraCode);
            // A null, empty or unlisted code returns early. A listed code with no case in the
            // switch below reaches default and does nothing.
            if (TextUtils.isEmpty(extraCode) || !isKnownCode(extraCode)) {
                return;
            }
            switch (extraCode) {
                // Calling removeMessages before each send debounces repeated broadcasts. Two
                // broadcasts 300 ms apart leave only the second message, which runs 1000 ms after
                // it, 1300 ms after the first. Database export uses a delay of 0, so it is only
                // deduplicated against a message still in the queue.
                case "*#20222018#":
                    handler.removeMessages(105);
                    handler.sendEmptyMessageDelayed(105, 1000L);
                    break;
                case "*#722521#":
                    handler.removeMessages(106);
                    handler.sendEmptyMessageDelayed(106, 1000L);
                    break;
                case "*#722522#":
                    handler.removeMessages(107);
                    handler.sendEmptyMessageDelayed(107, 1000L);
                    break;
                case "*#722632#":
                    handler.removeMessages(104);
                    handler.sendEmptyMessageDelayed(104, 0L);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Acts as the whitelist checked before the switch. It lists more codes than the switch
     * handles.
     */
    private boolean isKnownCode(String code) {
        return "*#20222017#".equals(code)
                || "*#722688#".equals(code)
                || "*#722666#".equals(code)
                || "*#722632#".equals(code)
                || "*#20222018#".equals(code)
                || "*#722521#".equals(code)
                || "*#722522#".equals(code);
    }
}
