/*
 * A cache processor that stores nothing: isCached always answers false and fetchMask always
 * returns null, so every detection runs afresh; MattingCacheManager picks it when caching is
 * disabled.
 */
package com.coloros.videoeditor.portrait;

import android.content.Context;

import com.coloros.videoeditor.portrait.base.CacheMattingInfo;
import com.coloros.videoeditor.portrait.base.MattingMaskWrapper;

public class EmptyCacheProcessor implements ICacheProcessor {
    @Override
    public void init(Context context) {

    }

    @Override
    public boolean isCached(DetectParams params, CacheMattingInfo.SectionInfo section, DetectType detectype) {
        return false;
    }

    @Override
    public void cacheParams(DetectParams params) {

    }

    @Override
    public void clear() {

    }

    @Override
    public void cleanCache(int day) {

    }

    @Override
    public MattingMaskWrapper fetchMask(DetectParams params, DetectType detectype) {
        return null;
    }
}
