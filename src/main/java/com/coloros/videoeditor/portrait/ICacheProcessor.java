/*
 * Contract for a matting cache: initialise it once with a context, look up or record a task by its
 * DetectParams, fetch the stored mask, clear it on release and purge entries by a day count.
 */
package com.coloros.videoeditor.portrait;

import android.content.Context;

import com.coloros.videoeditor.portrait.base.CacheMattingInfo;
import com.coloros.videoeditor.portrait.base.MattingMaskWrapper;

public interface ICacheProcessor {
    void init(Context context);
    boolean isCached(DetectParams params, CacheMattingInfo.SectionInfo section, DetectType detectype);
    void cacheParams(DetectParams params);
    void clear();

    void cleanCache(int day);
    MattingMaskWrapper fetchMask(DetectParams params, DetectType detectype);

}
