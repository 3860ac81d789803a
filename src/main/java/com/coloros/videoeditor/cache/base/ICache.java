/*
 * Marker type with no methods; CacheManager stores its caches by it.
 */
package com.coloros.videoeditor.cache.base;

public interface ICache {
}
