/*
 * Keeps a stack of AI caption caches, each tagged with an id one above the entry beneath it, so
 * callers can save snapshots and roll back to an earlier id. The bottom entry is an empty cache
 * with id 0, and pop never removes it. Every method synchronizes on the instance.
 */
package com.coloros.videoeditor.editor.operation;

import androidx.core.util.Pair;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.editor.data.AiCaptionsCache;

import java.util.Stack;

/**
 * 以递增 id 保存 AI 字幕缓存的栈
 */
public class AiCacheSaveHelper {
    private Stack<Pair<Integer, AiCaptionsCache>> cacheStack = new Stack<>();

    public AiCacheSaveHelper() {
        //添加一个默认的原始状态
        cacheStack.add(new Pair<>(0, new AiCaptionsCache()));
    }

    public interface IAiCacheCallback {
        AiCaptionsCache getCache();
        int saveCache(AiCaptionsCache cacheBean);
    }

    /**
     * A null cache leaves the stack unchanged and returns the current top id. Otherwise the new id
     * is one above the top: with top id 3 it pushes id 4 and returns 4.
     */
    public synchronized int push(AiCaptionsCache cacheBean) {
        int topStackId = getTopStackId();
        Debugger.logDebug("AiCacheSaveHelper", "pushAiCache: topStackId : " + topStackId
                + ",push cacheBean is : " + cacheBean);
        if (cacheBean == null) {
            return getTopStackId();
        }
        int tempId = topStackId+1;
        cacheStack.push(new Pair<>(tempId,cacheBean));
        Debugger.logDebug("AiCacheSaveHelper", "pushAiCache: push success : " + tempId);
        return tempId;
    }

    /**
     * Removes every entry whose id is above the argument. With ids 0,1,2,3, pop(1) leaves 0,1, and
     * pop(-1) leaves only the bottom entry.
     */
    public synchronized void pop(int id) {
        Debugger.logDebug("AiCacheSaveHelper", "popAiCache : " + id + " ,topStackId : " + getTopStackId());
        // 保留栈底的默认状态，弹出 id 大于给定值的缓存
        while (cacheStack.size() > 1 && (cacheStack.peek().first > id)) {
            cacheStack.pop();
        }
        Debugger.logDebug("AiCacheSaveHelper", "popAiCache: topStackId : " + getTopStackId());
    }

    private synchronized int getTopStackId() {
        if (cacheStack.isEmpty()) {
            return 0;
        }
        return cacheStack.peek().first;
    }

    public synchronized AiCaptionsCache getTopCache() {
        return cacheStack.peek().second;
    }
}
