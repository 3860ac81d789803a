/*
 * A single no-argument hook that switches the source away from its cache.
 */
package com.heytap.heymedia.player.datasource;

/**
 * A data source that can stop using its cache and read straight from upstream.
 */
public interface DataSourceFallback {
    void fallback();
}
