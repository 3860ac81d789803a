/*
 * Lets a factory's caller switch cached data sources on or off.
 */
package com.heytap.heymedia.player.datasource;

public interface DataSourceFactoryCache {

    void setUseCache(boolean useCache);

}
