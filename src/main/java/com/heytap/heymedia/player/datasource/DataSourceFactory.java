/*
 * Contract for building a DataSource from a path, optionally with a MediaSpec.
 */
package com.heytap.heymedia.player.datasource;

import com.heytap.heymedia.player.MediaSpec;

public interface DataSourceFactory {

    DataSource create(String path);

    DataSource create(String path, MediaSpec mediaSpec);

}
