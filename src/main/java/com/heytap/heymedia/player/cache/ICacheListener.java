/*
 * Callbacks for one pre-cache run of a URL. A start is followed by a finish or an error. An error
 * can also arrive with no start before it.
 */
package com.heytap.heymedia.player.cache;

/**
 * Hears how pre-caching of a URL goes.
 */
public interface ICacheListener {
    void onCacheStart(String url);

    /**
     * @param startOffset first byte cached by this run
     * @param endOffset   byte after the last one cached by this run
     * @param fullSize    the resource's length, or -1 when unknown
     * @param cacheSize   bytes of the resource now in the cache
     */
    void onCacheFinish(String url, long startOffset, long endOffset, long fullSize, long cacheSize);

    void onCacheError(String url, int errorCode, String extra);
}
