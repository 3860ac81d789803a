/*
 * A single hook that discards cached data stored under the given key.
 */
package com.heytap.heymedia.player.datasource;

/**
 * A data source that keeps what it reads in a cache, which can be dropped for a key.
 */
public interface DataSourceCache {
    void removeCache(String key);
}
