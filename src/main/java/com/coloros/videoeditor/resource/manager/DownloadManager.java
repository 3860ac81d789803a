/*
 * Base for resource download managers. Static helpers run one file download through NetServiceApi
 * and relay progress, the saved path and failures to a FileDownloadListener. Each instance keeps a
 * per-resource progress map and broadcasts download events on a LocalBroadcastManager under the
 * action name given to its constructor. Subclasses call sendProgress, sendDownloadState or the
 * related variants, which both broadcast and update the map, and isInProgress and getProgress read
 * that map under the instance lock. cancelAll cancels every NetTaskManager task and sets
 * hasBeenCancelled, which makes setProgress drop updates. The static pause, resume and restart
 * helpers apply cancel and clear across the music and template managers.
 */
package com.coloros.videoeditor.resource.manager;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.networklib.base.task.NetTaskManager;
import com.coloros.common.networklib.callback.AppResultCallback;
import com.coloros.common.networklib.callback.ProgressListener;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.videoeditor.background.BackgroundDownloadManager;
import com.coloros.videoeditor.cartoon.CartoonResponseBean;
import com.coloros.videoeditor.music.data.base.NarratorListBean;
import com.coloros.videoeditor.resource.data.HttpResponseData;
import com.coloros.videoeditor.resource.http.NetServiceApi;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.sticker.data.StickerListBean;
import com.coloros.videoeditor.template.TemplateManager;
import com.coloros.videoeditor.videofx.data.FxListBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public abstract class DownloadManager {
    private static final String TAG = "DownloadManagerNew";
    /**
     * Intent action used for every broadcast this instance sends, so receivers can tell which
     * manager an event came from.
     */
    private String actionName;
    /**
     * Last known progress per resource id: 0 to 99 means downloading, 100 means done and -1 means
     * failed. An absent id was never tracked, and getProgress reports it as -1 as well.
     */
    private Map<Integer, Integer> progressByResource = new HashMap<>();
    /**
     * Assigned only when BaseApplication's instance is a Context; every send method broadcasts
     * through it.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Once true, setProgress ignores all updates; cancelAll is what sets it here.
     */
    protected boolean hasBeenCancelled = false;

    public DownloadManager(String actionName) {
        this.actionName = actionName;
        BaseApplication application = BaseApplication.getInstance();
        if (application instanceof Context) {
            localBroadcastManager =
                    LocalBroadcastManager.getInstance((Context) application);
        }
    }

    /** 使用默认超时下载 */
    public static String downloadWithDefaultTimeouts(
            String url, String saveFilePath, FileDownloadListener listener) {
        // Without a connection the listener gets code 3 and the method returns an empty string, so
        // no network request is made.
        boolean isNetConnected =
                NetworkUtils.isConnected(AppUtil.getInstance().getAppGlobal().getContext());
        // 网络未连接
        if (!isNetConnected) {
            if (null != listener) {
                listener.onFailed(3);
            }
            return "";
        }
        // All three timeouts are the string 60000, keyed by name; downloadFile forwards the map
        // unchanged to NetServiceApi.
        Map<String, String> timeoutParams = new HashMap<String, String>();
        timeoutParams.put("connect_timeout", "60000");
        timeoutParams.put("read_timeout", "60000");
        timeoutParams.put("write_timeout", "60000");
        return DownloadManager.downloadFile(url, saveFilePath, timeoutParams, listener);
    }

    /* ------------------------------------  开始监听下载  -------------------------------------- */

    public static String downloadFile(
            String url, String saveFilePath, Map<String, String> timeoutParams, FileDownloadListener listener) {
        // The string NetServiceApi returns is handed back to the caller unchanged, while the
        // callbacks below turn network events into listener calls.
        String result =
                NetServiceApi.downloadFile(
                        url,
                        saveFilePath,
                        timeoutParams,
                        new ProgressListener() {
                            @Override
                            public void onProgress(
                                    long progress, long total, boolean done) {
                                if (null != listener) {
                                    // Converts bytes to a whole percentage: 512 of 2048 gives 0.25
                                    // * 100 = 25. The 1f factor forces float math, so 512 / 2048
                                    // is not truncated to 0 by integer division.
                                    float fetchPercent = progress * 1f / total * 100f;
                                    listener.onProgress((int) fetchPercent);
                                }
                            }
                        },
                        new AppResultCallback<File>() {
                            @Override
                            public void onSuccess(File file) {
                                if (null != listener) {
                                    // Success reports the saved file's absolute path through
                                    // onErrorMessage, not onComplete. FaceStickerManager relies
                                    // on this callback to receive the path.
                                    listener.onErrorMessage(file.getAbsolutePath());
                                }
                            }

                            @Override
                            public void onError(int errCode, String errMsg) {
                                if (null != listener) {
                                    // Logged only when a listener is present.
                                    Debugger.logError(TAG, "downloadNormal onFailed errorCode: " + errCode + " msg:" + errMsg);
                                    listener.onFailed(errCode);
                                }
                            }
                        });
        if (null != listener) {
            // onComplete gets the value NetServiceApi returned, separately from the success and
            // error callbacks.
            listener.onComplete(result);
        }
        return result;
    }

    /* ------------------------------------  结束监听下载  -------------------------------------- */

    /**
     * 取消指定的下载任务及后台下载
     */
    public static void cancelTaskAndBackground(String flagUrl) {
        // Besides the task keyed by flagUrl, this also cancels every background download, not only
        // the one for that URL.
        NetTaskManager.getInstance().cancelTask(flagUrl, true);
        BackgroundDownloadManager.getInstance().cancelAll();
    }

    /**
     * 发送下载事件
     *
     * @param state      下载条目状态
     * @param code       下载错误code
     * @param type       资源分类
     * @param resourceId 下载资源id
     */
    protected void sendDownloadState(
            int state, int code, int type, int resourceId) {
        // Extras carry state, code, type and resource id. After the broadcast, state 2 records
        // progress 100 and state 4 marks the resource failed; other states leave the map
        // unchanged.
        Intent result = new Intent(actionName);
        result.putExtra("download_state", state);
        result.putExtra("download_code", code);
        result.putExtra("download_resource_id", resourceId);
        result.putExtra("download_type", type);
        localBroadcastManager.sendBroadcast(result);
        if (state == 2) {
            // 下载完成
            setProgress(resourceId, 100);
        } else if (state == 4) {
            // 下载失败
            markFailed(resourceId);
        }
    }

    /**
     * 获取贴纸接口请求
     */
    protected void requestStickerList(String url,
                                      int page,
                                      AppResultCallback<HttpResponseData<StickerListBean>> callback) {
        NetServiceApi.getStickerList(url, page, callback);
    }

    /**
     * 获取特效列表接口请求
     */
    protected String requestFilterList(String url,
                                       int page,
                                       AppResultCallback<HttpResponseData<FxListBean>> callback) {
        return NetServiceApi.getFxList(url, page, callback);
    }

    /**
     * 请求动漫资源
     */
    protected void requestCartoonList(String url,
                                      int page,
                                      AppResultCallback<HttpResponseData<CartoonResponseBean>> callback) {
        NetServiceApi.getCartoonList(url, page, callback);
    }

    /**
     * 请求解说列表资源
     */
    protected void requestNarratorList(String url,
                                       int page,
                                       AppResultCallback<HttpResponseData<NarratorListBean>> callback) {
        NetServiceApi.getNarratorList(url, page, callback);
    }

    /**
     * 发送不带关联资源的下载事件
     *
     * @param state      下载条目状态
     * @param code       下载错误code
     * @param resourceId 下载资源id
     */
    protected void sendDownloadStateWithoutRelated(int state, int code, int resourceId) {
        // Uses -1 as the related id to mean that no related resource exists.
        sendDownloadStateWithRelated(state, code, resourceId, -1);
    }

    /**
     * 发送带关联资源的下载事件
     *
     * @param state          下载条目状态
     * @param code           下载错误code
     * @param resourceId     下载资源id
     * @param relatedeventId 被关联的资源id
     */
    protected void sendDownloadStateWithRelated(
            int state, int code, int resourceId, int relatedeventId) {
        // Same flow as sendDownloadState, but the intent carries download_relate_id instead of
        // download_type.
        Intent result = new Intent(actionName);
        result.putExtra("download_state", state);
        result.putExtra("download_code", code);
        result.putExtra("download_resource_id", resourceId);
        result.putExtra("download_relate_id", relatedeventId);
        localBroadcastManager.sendBroadcast(result);
        if (state == 2) {
            setProgress(resourceId, 100);
        } else if (state == 4) {
            markFailed(resourceId);
        }
    }

    /**
     * 进度变化时发送
     *
     * @param resourceId       下载资源id
     * @param progress 进度值（当进度值小于等于0，会发送一次开始下载操作）
     */
    protected void sendProgress(int resourceId, int progress) {
        // For a progress of 0 or less, a state 8 start event goes out first and the regular state
        // 1 progress event follows. sendProgress(id, 0) therefore broadcasts twice and records 0.
        if (progress <= 0) {
            Intent beginIntent = new Intent(actionName);
            beginIntent.putExtra("download_state", 8);
            beginIntent.putExtra("download_resource_id", resourceId);
            beginIntent.putExtra("download_progress", progress);
            localBroadcastManager.sendBroadcast(beginIntent);
        }

        // Recorded before the progress broadcast; dropped after cancelAll.
        setProgress(resourceId, progress);

        Intent result = new Intent(actionName);
        result.putExtra("download_state", 1);
        result.putExtra("download_resource_id", resourceId);
        result.putExtra("download_progress", progress);
        localBroadcastManager.sendBroadcast(result);
    }

    /**
     * 是否正在下载中（进度在0到100之间）
     */
    protected synchronized boolean isInProgress(int resourceId) {
        Integer progress = progressByResource.get(resourceId);
        // The range check excludes -1 (failed) and 100 (done), and an unknown id returns false.
        return progress != null && progress < 100 && progress >= 0;
    }

    /**
     * 标记为失败
     */
    public synchronized void markFailed(int resourceId) {
        // Only ids already in the map are marked. An untracked id stays absent, so getProgress
        // returns -1 for it in either case.
        if (progressByResource.containsKey(resourceId)) {
            progressByResource.put(resourceId, -1);
        }
    }

    public synchronized void setProgress(
            int resourceId, int progress) {
        // While cancelled, every update is dropped, including the 100 that sendDownloadState
        // writes on completion.
        if (!hasBeenCancelled) {
            progressByResource.put(resourceId, progress);
        }
    }

    public synchronized int getProgress(int resourceId) {
        Integer progress = progressByResource.get(resourceId);
        // Returns -1 both for unknown ids and for failed ones, so callers cannot tell the two
        // apart.
        return progress == null ? -1 : progress;
    }

    /**
     * 从assets/**.cfg文件中读取对应的信息
     *
     * @param folderName 文件夹名
     * @param configPath assets中的文件路径
     */
    protected String readAssetText(String folderName, String configPath) {
        Context context = (Context) BaseApplication.getInstance();
        if (context == null) {
            Debugger.logError(TAG, "context is null");
            return null;
        }

        if (configPath == null) {
            Debugger.logError(TAG, "parseBuiltinConfig configPath is null");
            return null;
        }

        // folderName is used only for this existence check. The stream is opened from configPath
        // alone, so configPath must be the full path inside assets.
        if (!FileUtil.hasAssetFile(folderName, configPath)) {
            Debugger.logError(TAG, "asset filePath find error :" + configPath);
            return null;
        }

        InputStreamReader reader = null;
        BufferedReader bufferedReader = null;
        try {
            reader = new InputStreamReader(context.getAssets().open(configPath), "UTF-8");
            bufferedReader = new BufferedReader(reader);
            StringBuffer buffer = new StringBuffer();
            String line;
            // Each line gets a trailing newline, so the result always ends with one, and an empty
            // file yields an empty string.
            while ((line = bufferedReader.readLine()) != null) {
                buffer.append(line).append("\n");
            }

            return buffer.toString();
        } catch (Exception e) {
            // Any read failure is logged, and the method falls through to the final return null
            // once the finally block has run.
            Debugger.logErrorWithThrowable(TAG, "parseBuiltinConfig, e:", e);
        } finally {
            // The buffered reader is closed first, then the underlying reader, and a failure to
            // close either one is logged separately.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {

                    Debugger.logErrorWithThrowable(TAG, "parseBuiltinConfig.close bufferedReader, e:", e);
                }
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    Debugger.logErrorWithThrowable(TAG, "parseBuiltinConfig.close reader, e:", e);
                }
            }
        }

        return null;
    }

    /**
     * The flag check makes repeat calls no-ops. The cancel covers every NetTaskManager task, not
     * only the ones started by this manager.
     */
    public void cancelAll() {
        if (!hasBeenCancelled) {
            hasBeenCancelled = true;
            Debugger.logDebug(TAG, "cancelDownloadTask");
            NetTaskManager.getInstance().cancelAll(true);
        }
    }

    public static void cancelNetTask(String flagUrl, boolean mainThread) {
        NetTaskManager.getInstance().cancelTask(flagUrl, mainThread);
    }

    public synchronized void clearProgress() {
        Debugger.logDebug(TAG, "clearDownloadInfo");
        progressByResource.clear();
    }

    /**
     * Holds a URL, a target path and a listener of the subclass's chosen listener type; the
     * constructor leaves the listener null for the creator to assign.
     */
    public static abstract class DownLoadTask<T extends FileDownloadListener> {
        public String url;
        public String savePath;
        public T listener;

        public DownLoadTask(String url, String savePath) {
            this.url = url;
            this.savePath = savePath;
        }
    }

    /**
     * Cancels downloads in the music, template and music-in-template managers without clearing
     * their recorded progress.
     */
    public static void pauseAllResources() {
        MusicManager.getInstance().cancelAll();
        TemplateManager.getInstance().cancelDownloadTask();
        MusicInTemplateManager.getInstance().cancelAll();
    }

    /**
     * Clears recorded progress in the same three managers; it starts no download.
     */
    public static void resumeAllResources() {
        MusicManager.getInstance().clearProgress();
        TemplateManager.getInstance().clearDownloadInfo();
        MusicInTemplateManager.getInstance().clearProgress();
    }

    /**
     * Cancelling first stops running tasks before their progress is wiped.
     */
    public static void restartAllResources() {
        pauseAllResources();
        resumeAllResources();
    }
}
