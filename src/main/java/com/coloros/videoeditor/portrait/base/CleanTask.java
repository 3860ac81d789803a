/*
 * Trims the per-type matting caches so each keeps at most maxCount stores. For Matting and HeadAi
 * it reads the JSON list of store ids from the index store, wipes and drops the entries at the
 * front of the list beyond the limit, and writes the shortened list back. start runs this on the
 * application thread pool. The static busy flag, shared by every instance, makes a second start
 * return without scheduling while a cleanup is running.
 */
package com.coloros.videoeditor.portrait.base;

import android.content.Context;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.thread.Future;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.coloros.videoeditor.portrait.DetectType;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CleanTask implements Runnable {

    private int maxCount;
    private Future<Object> job;
    private Context context;
    /**
     * Static, so separate CleanTask instances see the same running state.
     */
    private static AtomicBoolean busy = new AtomicBoolean(false);

    /**
     * 清理任务
     * @param context 上下文
     * @param maxCount 最大数量
     */
    CleanTask(Context context, int maxCount) {
        this.context = context;
        this.maxCount = maxCount;
    }

    /**
     * 任务开始
     */
    void start() {
        Debugger.logDebug("CleanTask", "start called, mIsBusy=" + busy.get());
        if (busy.get()) {
            return;
        }
        busy.set(true);
        // The job clears busy only after run returns, so calls to start during the cleanup return
        // early.
        job = BaseApplication.getInstance().getThreadPool().submit(new ThreadPool.Job<Object>() {
            @Override
            public Object run(ThreadPool.JobContext jc) {
                CleanTask.this.run();
                busy.set(false);
                return null;
            }
        });

    }

    /**
     * 清理超出最大数量的缓存
     */
    @Override
    public void run() {
        List<DetectType> typeList = new ArrayList<>();
        typeList.add(DetectType.Matting);
        typeList.add(DetectType.HeadAi);
        for (DetectType type : typeList) {
            MMKV mmkv = MmkvCacheProcessor.openCacheInfo(context, type);
            List<String> keys = null;
            if (mmkv != null) {
                String text = mmkv.decodeString(MmkvCacheProcessor.JSON_KEY);
                Debugger.logDebug("CleanTask", "run text=" + text);
                if (text != null) {
                    keys = JsonUtil.fromJsonType(text, new TypeToken<List<String>>() {
                    });
                }

                if (keys != null && (!keys.isEmpty()) && keys.size() > maxCount) {
                    // Counts down so that remove(i) never shifts an index still to be visited.
                    // Example: 10 ids and maxCount 6 give i from 3 down to 0, which removes ids 0
                    // to 3 and leaves 6.
                    for (int i = keys.size() - maxCount - 1; i >= 0; --i) {
                        String mmapId = keys.remove(i);
                        if (mmapId == null) {
                            continue;
                        }
                        // Each removed id names an MMKV store in this type's cache directory. Its
                        // memory and disk contents are cleared before it is closed.
                        MMKV store = MMKV.mmkvWithID(mmapId, MmkvCacheProcessor.cachePath(context, type));
                        if (store != null) {
                            store.clearMemoryCache();
                            store.clearAll();
                            store.close();
                        }
                    }
                }

                // The list is written back even when nothing was removed, and commit flushes it.
                if (keys != null) {
                    mmkv.encode(MmkvCacheProcessor.JSON_KEY, JsonUtil.toJson(keys));
                    mmkv.commit();
                }
            }
        }
    }
}
