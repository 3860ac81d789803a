/*
 * Lazily created singleton that forwards every cache call to one ICacheProcessor, chosen on first
 * use: MmkvCacheProcessor when isOverseaUser held at class load, otherwise the no-op processor.
 * release only calls clear, so later calls reuse the same processor.
 */
package com.coloros.videoeditor.portrait;

import android.content.Context;

import com.coloros.common.utils.SystemUtils;
import com.coloros.videoeditor.portrait.base.CacheMattingInfo;
import com.coloros.videoeditor.portrait.base.MattingMaskWrapper;
import com.coloros.videoeditor.portrait.base.MmkvCacheProcessor;

/**
 * 维护人像抠图的缓存、磁盘资源清理
 */
class MattingCacheManager {
    /**
     * Read once when the class loads, so later changes never switch processors.
     */
    private static final boolean cacheEnabled = SystemUtils.isOverseaUser();
    private Context appContext;
    private volatile ICacheProcessor processor;

    private static class Holder {
        private static MattingCacheManager instance = new MattingCacheManager();
    }
    public static MattingCacheManager getInstance(){
        return Holder.instance;
    }

    private MattingCacheManager() {
    }

    void init(Context context) {
        this.appContext = context.getApplicationContext();
        // appContext is set first, so a processor created by this call receives the application
        // context.
        getProcessor().init(appContext);
    }

    /**
     * 当前任务是否已经有缓存
     */
    boolean isCached(DetectParams params, CacheMattingInfo.SectionInfo section, DetectType detectType) {
        return getProcessor().isCached(params, section, detectType);
    }

    /**
     * 缓存当前任务参数
     */
    void cacheParams(DetectParams params) {
        getProcessor().cacheParams(params);
    }

    /**
     * 释放当前缓存处理器的资源
     */
    void release() {
        // Reads the field directly, so release never creates a processor just to clear it.
        if (null != processor) {
            processor.clear();
        }
    }

    /**
     * 清理缓存
     */
    void cleanCache(int cleanDays) {
        getProcessor().cleanCache(cleanDays);
    }

    /**
     * 获取缓存的mask数据
     *
     * @return MattingMaskWrapper
     */
    public MattingMaskWrapper fetchMask(DetectParams params, DetectType detectype) {
        return getProcessor().fetchMask(params, detectype);
    }

    private ICacheProcessor getProcessor() {
        if (null == processor) {
            if (cacheEnabled) {
                processor = new MmkvCacheProcessor(appContext);
            } else {
                processor = new EmptyCacheProcessor();
            }
        }
        return processor;
    }

    static String toCacheKey(String src) {
        // Null maps to null; startDetect appends the type id, so a null path would give a key
        // starting with "null".
        return null == src ? null : MmkvCacheProcessor.md5(src);
    }
}
